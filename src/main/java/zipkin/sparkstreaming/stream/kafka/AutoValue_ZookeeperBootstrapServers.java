/*
 * Holds an immutable connect string and session timeout for ZookeeperBootstrapServers, created
 * only through the nested Builder since the constructor is private. build() requires both values
 * to be set and otherwise throws IllegalStateException naming the missing ones; equals, hashCode
 * and toString work over the two fields.
 */
package zipkin.sparkstreaming.stream.kafka;

final class AutoValue_ZookeeperBootstrapServers extends ZookeeperBootstrapServers {

  private final String connect;
  private final int sessionTimeout;

  private AutoValue_ZookeeperBootstrapServers(
      String connect,
      int sessionTimeout) {
    this.connect = connect;
    this.sessionTimeout = sessionTimeout;
  }

  @Override
  String connect() {
    return connect;
  }

  @Override
  int sessionTimeout() {
    return sessionTimeout;
  }

  @Override
  public String toString() {
    return "ZookeeperBootstrapServers{"
        + "connect=" + connect + ", "
        + "sessionTimeout=" + sessionTimeout
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ZookeeperBootstrapServers) {
      ZookeeperBootstrapServers that = (ZookeeperBootstrapServers) o;
      // Compares against any ZookeeperBootstrapServers through its accessors; connect is non-null
      // here because the builder rejects null.
      return this.connect.equals(that.connect())
          && this.sessionTimeout == that.sessionTimeout();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in the same order equals uses: multiply by 1000003, then XOR;
    // sessionTimeout is XORed in directly as an int.
    int h = 1;
    h *= 1000003;
    h ^= connect.hashCode();
    h *= 1000003;
    h ^= sessionTimeout;
    return h;
  }

  static final class Builder implements ZookeeperBootstrapServers.Builder {
    private String connect;
    /**
     * Boxed so that null can mark a value that was never set; a timeout of 0 still counts as set.
     */
    private Integer sessionTimeout;
    @Override
    public ZookeeperBootstrapServers.Builder connect(String connect) {
      if (connect == null) {
        throw new NullPointerException("Null connect");
      }
      this.connect = connect;
      return this;
    }
    @Override
    public ZookeeperBootstrapServers.Builder sessionTimeout(int sessionTimeout) {
      this.sessionTimeout = sessionTimeout;
      return this;
    }
    @Override
    public ZookeeperBootstrapServers build() {
      String missing = "";
      if (connect == null) {
        missing += " connect";
      }
      if (sessionTimeout == null) {
        missing += " sessionTimeout";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing sessionTimeout cannot meet null here, because build() threw above when it was
      // unset.
      return new AutoValue_ZookeeperBootstrapServers(
          this.connect,
          this.sessionTimeout);
    }
  }

}
