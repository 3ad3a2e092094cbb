package zipkin.sparkstreaming.stream.kafka;

import java.util.Map;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class KafkaStreamFactoryTest {

  @Test public void kafkaParams() {
    Map<String, String> params = KafkaStreamFactory.newBuilder()
        .topic("zipkin")
        .groupId("zipkin-sparkstreaming")
        .bootstrapServers(() -> asList("kafka-1:9092", "kafka-2:9092"))
        .build()
        .kafkaParams();

    assertEquals("kafka-1:9092,kafka-2:9092", params.get("bootstrap.servers"));
    assertEquals("zipkin-sparkstreaming", params.get("group.id"));
    assertEquals(ByteArrayDeserializer.class.getName(), params.get("key.deserializer"));
    assertEquals(ByteArrayDeserializer.class.getName(), params.get("value.deserializer"));
  }
}
