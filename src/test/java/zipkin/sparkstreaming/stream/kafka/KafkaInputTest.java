/*
 * Integration test that starts one embedded ZooKeeper and two Kafka brokers on free ports. Class
 * setup does this once, and all tests share them. Tests check that the ZooKeeper lookup finds both
 * brokers, that kafkaParams reflects the builder values, and that a stream built by the factory
 * delivers message values end to end. The shared values queue carries strings from Spark's batch
 * processing back to the test thread.
 */
package zipkin.sparkstreaming.stream.kafka;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.Time;
import org.apache.spark.SparkConf;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import scala.Option;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

public class KafkaInputTest {
  @ClassRule public static TemporaryFolder folder = new TemporaryFolder();
  static final List<KafkaServer> brokers = new ArrayList<>();
  /**
   * A blocking queue lets the test wait on poll while foreachRDD adds values from Spark's own
   * threads.
   */
  static final BlockingQueue<String> values = new LinkedBlockingQueue<>();
  static ServerCnxnFactory zookeeper;
  static BootstrapServers servers;

  @BeforeClass public static void start() throws Exception {
    File dir = folder.newFolder();
    // Port 0 binds a free port, read back by getLocalPort. At most 10 client connections are
    // allowed.
    zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
    // The same directory holds snapshots and transaction logs. The tick time is 2000 ms.
    zookeeper.startup(new ZooKeeperServer(dir, dir, 2000));
    String connect = "127.0.0.1:" + zookeeper.getLocalPort();
    for (String id : asList("1", "2")) {
      Properties config = new Properties();
      config.put("broker.id", id);
      config.put("zookeeper.connect", connect);
      // Each broker binds a free port and registers that actual port in ZooKeeper, which is what
      // the lookup test expects to read back.
      config.put("listeners", "PLAINTEXT://127.0.0.1:0");
      config.put("log.dirs", folder.newFolder().getPath());
      // The offsets topic's default replication factor needs more brokers than the two started
      // here, so it is lowered to 1.
      config.put("offsets.topic.replication.factor", "1");
      KafkaServer broker =
          new KafkaServer(KafkaConfig.fromProps(config), Time.SYSTEM, Option.empty(), false);
      broker.startup();
      brokers.add(broker);
    }
    servers = ZookeeperBootstrapServers.newBuilder().connect(connect).sessionTimeout(10000).build();
  }

  @AfterClass public static void stop() {
    brokers.forEach(KafkaServer::shutdown);
    zookeeper.shutdown();
  }

  @Test public void zookeeperBootstrapServers_listsRegisteredBrokers() {
    List<String> expected = new ArrayList<>();
    for (KafkaServer broker : brokers) {
      expected.add("127.0.0.1:" + broker.boundPort(ListenerName.normalised("PLAINTEXT")));
    }

    // Sets are compared because the order of ZooKeeper children is not fixed.
    assertEquals(new HashSet<>(expected), new HashSet<>(servers.get()));
  }

  @Test public void kafkaParams() {
    Map<String, String> params = KafkaStreamFactory.newBuilder()
        .topic("zipkin")
        .groupId("sparkstreaming")
        .bootstrapServers(() -> asList("kafka-1:9092", "kafka-2:9092"))
        .build()
        .kafkaParams();

    assertEquals("kafka-1:9092,kafka-2:9092", params.get("bootstrap.servers"));
    assertEquals("sparkstreaming", params.get("group.id"));
    assertEquals(ByteArrayDeserializer.class.getName(), params.get("key.deserializer"));
    assertEquals(ByteArrayDeserializer.class.getName(), params.get("value.deserializer"));
  }

  @Test public void create_streamsMessageValues() throws Exception {
    // The producer finds the brokers through the same ZooKeeper lookup that the stream uses.
    Map<String, Object> client = singletonMap("bootstrap.servers", String.join(",", servers.get()));
    JavaStreamingContext jsc = new JavaStreamingContext(
        new SparkConf().setMaster("local[2]").setAppName("test"), Durations.milliseconds(500));
    try (KafkaProducer<byte[], byte[]> producer =
             new KafkaProducer<>(client, new ByteArraySerializer(), new ByteArraySerializer())) {
      // This message is sent and acknowledged before the stream exists. The new group has no
      // committed offset, so the consumer starts at the latest offset and the first value expected
      // below is "one", not "before".
      producer.send(new ProducerRecord<>("zipkin", "before".getBytes(UTF_8))).get();
      // The stream must be defined before jsc.start, since output operations cannot be added to a
      // started context.
      KafkaStreamFactory.newBuilder().topic("zipkin").groupId("test").bootstrapServers(servers)
          .build()
          .create(jsc)
          .foreachRDD(rdd -> rdd.collect().forEach(value -> values.add(new String(value, UTF_8))));
      jsc.start();
      producer.send(new ProducerRecord<>("zipkin", "one".getBytes(UTF_8)));
      producer.send(new ProducerRecord<>("zipkin", "two".getBytes(UTF_8)));

      // poll returns null after 60 seconds, which fails the assertion instead of hanging.
      assertEquals("one", values.poll(60, SECONDS));
      assertEquals("two", values.poll(60, SECONDS));
    } finally {
      // Stopping in finally releases the Spark context even when an assertion fails.
      jsc.stop();
    }
  }
}
