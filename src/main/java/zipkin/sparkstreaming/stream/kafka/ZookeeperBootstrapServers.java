/*
 * Looks up Kafka broker addresses from the registrations brokers keep in ZooKeeper. Each call to
 * get opens a new session and waits for it to connect. It then lists the children of /brokers/ids,
 * parses each child's JSON data into a host:port string, and closes the session when the try block
 * exits.
 */
package zipkin.sparkstreaming.stream.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.auto.value.AutoValue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooKeeper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.apache.zookeeper.Watcher.Event.KeeperState.SyncConnected;

@AutoValue
public abstract class ZookeeperBootstrapServers implements BootstrapServers {
  public static Builder newBuilder() {
    return new AutoValue_ZookeeperBootstrapServers.Builder();
  }

  @AutoValue.Builder
  public interface Builder {
    Builder connect(String connect);

    Builder sessionTimeout(int sessionTimeout);

    ZookeeperBootstrapServers build();
  }

  abstract String connect();

  abstract int sessionTimeout();

  @Override public List<String> get() {
    CountDownLatch connected = new CountDownLatch(1);
    // The watcher only counts the latch down once the session reaches SyncConnected, which is what
    // lets the await below return early.
    try (ZooKeeper zookeeper = new ZooKeeper(connect(), sessionTimeout(), event -> {
      if (event.getState() == SyncConnected) connected.countDown();
    })) {
      // The await result is not checked, so if the timeout expires before connecting, execution
      // still goes on to the reads below.
      connected.await(sessionTimeout(), MILLISECONDS);
      ObjectMapper mapper = new ObjectMapper();
      List<String> result = new ArrayList<>();
      // Passing false registers no watch, so this is a one-time snapshot of the registered broker
      // ids.
      for (String id : zookeeper.getChildren("/brokers/ids", false)) {
        JsonNode broker = mapper.readTree(zookeeper.getData("/brokers/ids/" + id, false, null));
        result.add(broker.get("host").asText() + ":" + broker.get("port").asInt());
      }
      return result;
    } catch (IOException | KeeperException | InterruptedException e) {
      // Checked ZooKeeper, IO and interrupt failures are rethrown unchecked, with the connect
      // string in the message.
      throw new IllegalStateException("Could not read Kafka brokers from ZooKeeper " + connect(), e);
    }
  }
}
