/*
 * Runnable example that streams a Kafka topic and prints each message value as UTF-8 text. It
 * takes the ZooKeeper connect string from args[0] and the topic from args[1], uses one-second
 * batches, and finds the brokers through ZooKeeper.
 */
package zipkin.sparkstreaming.stream.kafka;

import org.apache.spark.SparkConf;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaStreamingContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The README's example. */
public class KafkaStreamExample {
  public static void main(String[] args) throws InterruptedException {
    JavaStreamingContext jsc = new JavaStreamingContext(
        new SparkConf().setMaster("local[2]").setAppName("example"), Durations.seconds(1));
    KafkaStreamFactory.newBuilder()
        .topic(args[1])
        .groupId("example")
        .bootstrapServers(
            ZookeeperBootstrapServers.newBuilder().connect(args[0]).sessionTimeout(10000).build())
        .build()
        .create(jsc)
        .foreachRDD(rdd -> rdd.collect().forEach(value -> System.out.println(new String(value, UTF_8))));
    jsc.start();
    // This blocks main until the context is stopped or fails, keeping the stream running.
    jsc.awaitTermination();
  }
}
