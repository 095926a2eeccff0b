/*
 * Publishes OpenTelemetry metrics about the threads the manager runs. A counter is bumped on each
 * ThreadCreated event. At each collection, two gauges read CPU time and allocated bytes from the
 * JVM thread bean for every thread the MetaProvider reports. Each point carries that thread's
 * metadata map as string attributes. The counter is built only in init, so handle relies on init
 * having run before the first event arrives.
 */
package com.draralio.threads.manager.metric;

import com.draralio.threads.manager.event.ThreadCreated;
import com.draralio.threads.manager.event.ThreadEvent;
import com.draralio.threads.manager.listener.ThreadListener;
import com.draralio.threads.manager.service.MetaProvider;
import com.draralio.threads.manager.service.ThreadMetaInfo;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.metrics.LongCounter;
import io.opentelemetry.api.metrics.Meter;

import jakarta.annotation.PostConstruct;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtelThreadMetricManager implements ThreadListener {
    private static final Logger log = LoggerFactory.getLogger(OtelThreadMetricManager.class);

    private final MetaProvider metaProvider;
    private LongCounter numberOfThreads;
    /**
     * Cast to the com.sun.management variant because getThreadAllocatedBytes exists only there; a
     * JVM whose bean is not of that type fails with ClassCastException in the constructor.
     */
    private com.sun.management.ThreadMXBean threadMXBean;

    public OtelThreadMetricManager(MetaProvider metaProvider) {
        this.metaProvider = metaProvider;
        this.threadMXBean = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
    }

    /**
     * Field initializers run before the constructor body, so the meter already exists when init
     * uses it.
     */
    private final Meter meter = GlobalOpenTelemetry
            .meterBuilder("com.draralio.metrics.threading")
            .setInstrumentationVersion("1.0.0")
            .build();

    @PostConstruct
    public void init() {
        numberOfThreads = meter.counterBuilder("thread.manager.thread.count")
                .setDescription("Count the number of threads created via thread manager").setUnit("int")
                .build();

        meter
                .gaugeBuilder("thread.manager.thread.cpu.nanoseconds")
                .setDescription("CPU used by thread")
                .setUnit("ns")
                .buildWithCallback(r -> {
                    List<ThreadMetaInfo> meta = metaProvider.getMeta();
                    meta.forEach(threadMetaInfo -> {
                        long threadId = threadMetaInfo.getThreadId();
                        Map<String, String> metaInfo = threadMetaInfo.getMeta();
                        AttributesBuilder builder = Attributes.builder();
                        metaInfo.forEach((k, v) -> {
                            builder.put(AttributeKey.stringKey(k), v);
                        });
                        // getThreadCpuTime returns -1 for a virtual thread, a thread no longer
                        // alive, or when CPU time measurement is disabled, and that -1 is recorded
                        // as is.
                        long cpuTime = threadMXBean.getThreadCpuTime(threadId);
                        r.record(cpuTime, builder.build());
                    });
                });

        meter
                .gaugeBuilder("thread.manager.thread.memory.bytes")
                .setDescription("Memory allocated by thread")
                .setUnit("bytes")
                .buildWithCallback(r -> {
                    List<ThreadMetaInfo> meta = metaProvider.getMeta();

                    meta.forEach(threadMetaInfo -> {
                        long threadId = threadMetaInfo.getThreadId();
                        Map<String, String> metaInfo = threadMetaInfo.getMeta();
                        AttributesBuilder builder = Attributes.builder();
                        metaInfo.forEach((k, v) -> {
                            builder.put(AttributeKey.stringKey(k), v);
                        });
                        // Likewise -1 when the thread is virtual, is not alive, or allocation
                        // measurement is disabled.
                        long allocatedBytes = threadMXBean.getThreadAllocatedBytes(threadId);
                        r.record(allocatedBytes, builder.build());
                    });
                });
    }


    @Override
    public void handle(ThreadEvent event) {
        if (event instanceof ThreadCreated threadCreated) {
            handleThreadCreated(threadCreated);
        }
    }

    private void handleThreadCreated(ThreadCreated threadCreated) {
        Map<String, String> meta = threadCreated.getThreadMetaInfo().getMeta();
        AttributesBuilder builder = Attributes.builder();
        meta.forEach((k, v) -> {
            builder.put(AttributeKey.stringKey(k), v);
        });
        // The metadata holds thread.id and created.time, so each thread gets its own attribute set
        // and each series holds 1; a restarted task adds another point under its new thread id.
        numberOfThreads.add(1, builder.build());
    }
}
