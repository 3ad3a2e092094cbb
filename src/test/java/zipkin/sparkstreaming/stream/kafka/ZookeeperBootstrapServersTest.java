package zipkin.sparkstreaming.stream.kafka;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashSet;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.apache.zookeeper.CreateMode.PERSISTENT;
import static org.apache.zookeeper.ZooDefs.Ids.OPEN_ACL_UNSAFE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ZookeeperBootstrapServersTest {
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  static ServerCnxnFactory zookeeper;
  static String connect;

  /** Starts a ZooKeeper server on loopback, on a free port. */
  static ServerCnxnFactory startZookeeper(File dir) throws Exception {
    ServerCnxnFactory factory =
        ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
    factory.startup(new ZooKeeperServer(dir, dir, 2000));
    return factory;
  }

  @BeforeClass public static void start() throws Exception {
    zookeeper = startZookeeper(folder.newFolder());
    connect = "127.0.0.1:" + zookeeper.getLocalPort();
  }

  @AfterClass public static void stop() {
    zookeeper.shutdown();
  }

  @Test public void get_listsBrokersRegisteredByKafka() throws Exception {
    try (ZooKeeper client = new ZooKeeper(connect, 10000, event -> {})) {
      client.create("/brokers", null, OPEN_ACL_UNSAFE, PERSISTENT);
      client.create("/brokers/ids", null, OPEN_ACL_UNSAFE, PERSISTENT);
      for (int id : asList(1, 2)) {
        String broker = "{\"version\":5,\"host\":\"kafka-" + id + "\",\"port\":909" + id
            + ",\"endpoints\":[\"PLAINTEXT://kafka-" + id + ":909" + id + "\"]}";
        client.create("/brokers/ids/" + id, broker.getBytes(UTF_8), OPEN_ACL_UNSAFE, PERSISTENT);
      }
    }

    BootstrapServers servers =
        ZookeeperBootstrapServers.newBuilder().connect(connect).sessionTimeout(10000).build();

    assertEquals(new HashSet<>(asList("kafka-1:9091", "kafka-2:9092")), new HashSet<>(servers.get()));
  }

  @Test public void get_namesConnectStringWhenZookeeperFails() {
    String noBrokers = connect + "/no-brokers";
    BootstrapServers servers =
        ZookeeperBootstrapServers.newBuilder().connect(noBrokers).sessionTimeout(10000).build();

    IllegalStateException e = assertThrows(IllegalStateException.class, servers::get);
    assertTrue(e.getMessage(), e.getMessage().contains(noBrokers));
  }
}
