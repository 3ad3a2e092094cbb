package zipkin.sparkstreaming.stream.kafka;

import com.google.auto.value.AutoValue;
import com.google.auto.value.extension.memoized.Memoized;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

/** Streams the message values of a Kafka topic into Spark Streaming. */
@AutoValue
public abstract class KafkaStreamFactory {
  public static Builder newBuilder() {
    return new AutoValue_KafkaStreamFactory.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder topic(String topic);

    public abstract Builder groupId(String groupId);

    public abstract Builder bootstrapServers(BootstrapServers bootstrapServers);

    public abstract KafkaStreamFactory build();
  }

  abstract String topic();

  abstract String groupId();

  abstract BootstrapServers bootstrapServers();

  /** The Kafka consumer parameters */
  @Memoized Map<String, String> kafkaParams() {
    Map<String, String> result = new LinkedHashMap<>();
    result.put("bootstrap.servers", String.join(",", bootstrapServers().get()));
    result.put("group.id", groupId());
    result.put("key.deserializer", ByteArrayDeserializer.class.getName());
    result.put("value.deserializer", ByteArrayDeserializer.class.getName());
    return Collections.unmodifiableMap(result);
  }
}
