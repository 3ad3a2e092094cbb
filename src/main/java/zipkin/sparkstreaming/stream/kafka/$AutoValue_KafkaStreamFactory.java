/*
 * Holds the three required settings of a KafkaStreamFactory: topic, group id and bootstrap
 * servers. The constructor rejects nulls, and equals, hashCode and toString compare, hash and
 * print instances by those values. The nested Builder collects the settings one setter at a time.
 * Its build() checks that all three are present, then creates the concrete
 * AutoValue_KafkaStreamFactory subclass, which adds cached kafkaParams.
 */
package zipkin.sparkstreaming.stream.kafka;

abstract class $AutoValue_KafkaStreamFactory extends KafkaStreamFactory {

  private final String topic;
  private final String groupId;
  private final BootstrapServers bootstrapServers;

  $AutoValue_KafkaStreamFactory(
      String topic,
      String groupId,
      BootstrapServers bootstrapServers) {
    // Each field is checked before it is assigned, so a constructed instance never holds a null,
    // and equals and hashCode can dereference the fields without checks.
    if (topic == null) {
      throw new NullPointerException("Null topic");
    }
    this.topic = topic;
    if (groupId == null) {
      throw new NullPointerException("Null groupId");
    }
    this.groupId = groupId;
    if (bootstrapServers == null) {
      throw new NullPointerException("Null bootstrapServers");
    }
    this.bootstrapServers = bootstrapServers;
  }

  @Override
  String topic() {
    return topic;
  }

  @Override
  String groupId() {
    return groupId;
  }

  @Override
  BootstrapServers bootstrapServers() {
    return bootstrapServers;
  }

  @Override
  public String toString() {
    return "KafkaStreamFactory{"
        + "topic=" + topic + ", "
        + "groupId=" + groupId + ", "
        + "bootstrapServers=" + bootstrapServers
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so any KafkaStreamFactory with equal topic,
    // groupId and bootstrapServers counts as equal, not only this subclass.
    if (o instanceof KafkaStreamFactory) {
      KafkaStreamFactory that = (KafkaStreamFactory) o;
      return this.topic.equals(that.topic())
          && this.groupId.equals(that.groupId())
          && this.bootstrapServers.equals(that.bootstrapServers());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order equals compares them. h starts at 1 and becomes 1000003,
    // is XORed with topic's hash, and is multiplied again before each later field; int overflow
    // simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= topic.hashCode();
    h *= 1000003;
    h ^= groupId.hashCode();
    h *= 1000003;
    h ^= bootstrapServers.hashCode();
    return h;
  }

  static final class Builder extends KafkaStreamFactory.Builder {
    private String topic;
    private String groupId;
    private BootstrapServers bootstrapServers;
    @Override
    public KafkaStreamFactory.Builder topic(String topic) {
      if (topic == null) {
        throw new NullPointerException("Null topic");
      }
      this.topic = topic;
      return this;
    }
    @Override
    public KafkaStreamFactory.Builder groupId(String groupId) {
      if (groupId == null) {
        throw new NullPointerException("Null groupId");
      }
      this.groupId = groupId;
      return this;
    }
    @Override
    public KafkaStreamFactory.Builder bootstrapServers(BootstrapServers bootstrapServers) {
      if (bootstrapServers == null) {
        throw new NullPointerException("Null bootstrapServers");
      }
      this.bootstrapServers = bootstrapServers;
      return this;
    }
    @Override
    public KafkaStreamFactory build() {
      // Names of unset properties are appended with a leading space, so with topic and groupId
      // unset the message reads "Missing required properties: topic groupId".
      String missing = "";
      if (topic == null) {
        missing += " topic";
      }
      if (groupId == null) {
        missing += " groupId";
      }
      if (bootstrapServers == null) {
        missing += " bootstrapServers";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_KafkaStreamFactory(
          this.topic,
          this.groupId,
          this.bootstrapServers);
    }
  }

}
