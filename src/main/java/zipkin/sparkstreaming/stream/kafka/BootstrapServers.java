package zipkin.sparkstreaming.stream.kafka;

import java.util.List;

/**
 * KafkaStreamFactory equals and hashCode use this, so implementations should define value
 * equality.
 */
public interface BootstrapServers {
  /** returns non-empty strings in <code>"host[:port]"</code> format */
  List<String> get();
}
