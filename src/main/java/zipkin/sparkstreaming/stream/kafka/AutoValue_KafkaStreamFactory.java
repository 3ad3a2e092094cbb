/*
 * Computes the inherited kafkaParams() once per instance and caches it; the volatile field with
 * double-checked locking lets concurrent callers see one published map.
 */
package zipkin.sparkstreaming.stream.kafka;

import java.util.Map;

final class AutoValue_KafkaStreamFactory extends $AutoValue_KafkaStreamFactory {

  private volatile Map<String, String> kafkaParams;

  AutoValue_KafkaStreamFactory(
      String topic,
      String groupId,
      BootstrapServers bootstrapServers) {
    super(topic, groupId, bootstrapServers);
  }
  @Override
  Map<String, String> kafkaParams() {
    if (kafkaParams == null) {
      synchronized (this) {
        if (kafkaParams == null) {
          kafkaParams = super.kafkaParams();
          // A null result throws and is not kept as a valid cache, so each later call computes it
          // again.
          if (kafkaParams == null) {
            throw new NullPointerException("kafkaParams() cannot return null");
          }
        }
      }
    }
    return kafkaParams;
  }
}
