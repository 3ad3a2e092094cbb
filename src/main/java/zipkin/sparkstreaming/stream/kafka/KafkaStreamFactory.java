/*
 * Builds a Spark direct Kafka stream that yields only the raw value bytes of each record on one
 * topic. The builder collects the topic, consumer group and a source of broker addresses, and
 * create subscribes with the consumer settings from kafkaParams. Because kafkaParams is memoized,
 * the broker source is queried on the first call only, and later calls on the same instance reuse
 * that map.
 */
package zipkin.sparkstreaming.stream.kafka;

import com.google.auto.value.AutoValue;
import com.google.auto.value.extension.memoized.Memoized;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.apache.spark.streaming.kafka010.ConsumerStrategies;
import org.apache.spark.streaming.kafka010.KafkaUtils;
import org.apache.spark.streaming.kafka010.LocationStrategies;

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

  public JavaDStream<byte[]> create(JavaStreamingContext jsc) {
    // PreferConsistent spreads partitions evenly over executors. The params are copied into a
    // mutable Map<String, Object> because Subscribe takes that type, while kafkaParams is an
    // unmodifiable String map. The final map drops record keys.
    return KafkaUtils.createDirectStream(jsc, LocationStrategies.PreferConsistent(),
        ConsumerStrategies.<byte[], byte[]>Subscribe(Collections.singletonList(topic()),
            new LinkedHashMap<String, Object>(kafkaParams())))
        .map(ConsumerRecord::value);
  }

  abstract String topic();

  abstract String groupId();

  abstract BootstrapServers bootstrapServers();

  /**
   * The broker list is joined with commas, so ["kafka-1:9092", "kafka-2:9092"] becomes
   * "kafka-1:9092,kafka-2:9092". Byte-array deserializers match the byte[] key and value types
   * used in create.
   */
  @Memoized Map<String, String> kafkaParams() {
    Map<String, String> result = new LinkedHashMap<>();
    result.put("bootstrap.servers", String.join(",", bootstrapServers().get()));
    result.put("group.id", groupId());
    result.put("key.deserializer", ByteArrayDeserializer.class.getName());
    result.put("value.deserializer", ByteArrayDeserializer.class.getName());
    return Collections.unmodifiableMap(result);
  }
}
