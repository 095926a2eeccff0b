/*
 * Exercises the thread manager inside a Spring Boot context on a random port with the property
 * thread.manager.test=true, reaching it both through the injected ThreadManager and through HTTP
 * routes under /tma. When the class is loaded, the global OpenTelemetry is replaced by an SDK
 * whose meter provider feeds an in-memory reader, so the metrics the manager publishes can be read
 * back directly. Tests start tasks that sleep until interrupted, find them in getMeta by their
 * "job" value, and stop or restart them by thread id. Because threads join and leave the managed
 * list asynchronously, most checks poll up to 100 times with 20 ms sleeps, about 2 seconds in
 * total.
 */
package com.draralio.threads.manager;

import com.draralio.threads.manager.event.ThreadCreated;
import com.draralio.threads.manager.service.DefaultThreadManager;
import com.draralio.threads.manager.service.ThreadManager;
import com.draralio.threads.manager.service.ThreadMetaInfo;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.data.MetricData;
import io.opentelemetry.sdk.testing.exporter.InMemoryMetricReader;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "thread.manager.test=true")
class ThreadManagerAgentTest {
    /**
     * Static so that the class's static block can register it and the metrics test can collect
     * from it.
     */
    static final InMemoryMetricReader METRICS = InMemoryMetricReader.create();

    static {
        // GlobalOpenTelemetry.set fails if a global instance already exists, so the global is
        // cleared first.
        GlobalOpenTelemetry.resetForTest();
        GlobalOpenTelemetry.set(OpenTelemetrySdk.builder()
                .setMeterProvider(SdkMeterProvider.builder().registerMetricReader(METRICS).build()).build());
    }

    @Autowired
    ThreadManager threadManager;

    @LocalServerPort
    int port;

    /**
     * Sends a GET to /tma plus the given path, discards the body and returns only the status code.
     */
    private int call(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/tma" + path)).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /** Starts a task that blocks until interrupted; returns its managed meta and a latch that opens when it ends. */
    private ThreadMetaInfo start(boolean virtual, String job, CountDownLatch ended, AtomicBoolean interrupted) throws Exception {
        // The task ends after 60 seconds or on interrupt; either way it counts the latch down, and
        // the flag tells the two cases apart.
        Runnable task = () -> {
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                interrupted.set(true);
            }
            ended.countDown();
        };
        // Copied into a HashMap so the meta handed over is modifiable, unlike the Map.of result.
        Map<String, String> meta = new HashMap<>(Map.of("job", job));
        if (virtual) {
            threadManager.executeVirtualThread(task, meta);
        } else {
            threadManager.execute(task, meta);
        }
        // Returns the first managed entry whose job matches, or fails after about 2 seconds (100 ×
        // 20 ms).
        for (int i = 0; i < 100; i++) {
            for (ThreadMetaInfo info : threadManager.getMeta()) {
                if (job.equals(info.getMeta().get("job"))) {
                    return info;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("thread " + job + " not managed");
    }

    private boolean managed(long id) {
        // True while any managed entry still has this thread id.
        return threadManager.getMeta().stream().anyMatch(m -> m.getThreadId() == id);
    }

    @Test
    void routesInfoStopAndRestartActOnManagedThreads() throws Exception {
        CountDownLatch platformEnded = new CountDownLatch(1);
        AtomicBoolean platformInterrupted = new AtomicBoolean();
        ThreadMetaInfo platform = start(false, "platform-job", platformEnded, platformInterrupted);
        // The manager's meta gains isVirtualThread and thread.id as strings next to the caller's
        // job key.
        assertEquals("false", platform.getMeta().get("isVirtualThread"));
        assertEquals(String.valueOf(platform.getThreadId()), platform.getMeta().get("thread.id"));

        assertEquals(200, call("/thread/info"));
        // Stopping through the route must interrupt the task: the latch opens and the interrupted
        // flag is set.
        assertEquals(200, call("/thread/" + platform.getThreadId() + "/stop"));
        assertTrue(platformEnded.await(5, TimeUnit.SECONDS));
        assertTrue(platformInterrupted.get());

        CountDownLatch virtualEnded = new CountDownLatch(1);
        AtomicBoolean virtualInterrupted = new AtomicBoolean();
        ThreadMetaInfo virtual = start(true, "virtual-job", virtualEnded, virtualInterrupted);
        assertEquals("true", virtual.getMeta().get("isVirtualThread"));
        // A restart interrupts the current run and starts the same job again; the rerun is
        // recognised by its different thread id.
        assertEquals(200, call("/thread/" + virtual.getThreadId() + "/restart"));
        assertTrue(virtualEnded.await(5, TimeUnit.SECONDS));
        assertTrue(virtualInterrupted.get());
        ThreadMetaInfo rerun = null;
        for (int i = 0; i < 100 && rerun == null; i++) {
            Thread.sleep(20);
            rerun = threadManager.getMeta().stream().filter(m -> "virtual-job".equals(m.getMeta().get("job"))
                    && m.getThreadId() != virtual.getThreadId()).findFirst().orElse(null);
        }
        assertNotNull(rerun, "the restarted task runs again");
        // Stopping a managed thread through the API returns true.
        assertTrue(threadManager.stop(rerun.getThreadId()));

        // Waits until all three thread ids have left the managed list.
        for (int i = 0; i < 100 && (managed(platform.getThreadId()) || managed(virtual.getThreadId())
                || managed(rerun.getThreadId())); i++) {
            Thread.sleep(20);
        }
        assertFalse(managed(platform.getThreadId()));
        assertFalse(managed(virtual.getThreadId()));
        assertFalse(managed(rerun.getThreadId()));
        // Once an id is no longer managed, stop and restart both return false.
        assertFalse(threadManager.stop(platform.getThreadId()));
        assertFalse(threadManager.restart(virtual.getThreadId()));
    }

    @Test
    void finishedShortTasksLeaveTheManagedListAndFailuresAreLogged(CapturedOutput output) throws Exception {
        // The failing task's exception text must reach standard output, where
        // OutputCaptureExtension collects it.
        threadManager.execute(() -> {
            throw new IllegalStateException("report job failed");
        }, new HashMap<>(Map.of("job", "short-job")));
        // One hundred short tasks share a latch, so the await returns once every one of them has
        // run.
        CountDownLatch done = new CountDownLatch(100);
        for (int i = 0; i < 100; i++) {
            threadManager.execute(done::countDown, new HashMap<>(Map.of("job", "short-job")));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Finished tasks leave the list asynchronously, so the test polls until no entry carries
        // the short-job value.
        for (int i = 0; i < 100 && threadManager.getMeta().stream().anyMatch(m -> m.getMeta().containsValue("short-job")); i++) {
            Thread.sleep(20);
        }
        assertFalse(threadManager.getMeta().stream().anyMatch(m -> m.getMeta().containsValue("short-job")));
        assertTrue(output.getOut().contains("report job failed"));
    }

    @Test
    void listenersAndOpenTelemetryMetricsSeeNewThreads() throws Exception {
        // A thread-safe list, because the listener may be called from a thread other than the
        // test's.
        List<ThreadCreated> events = new CopyOnWriteArrayList<>();
        ((DefaultThreadManager) threadManager).addThreadListener(e -> events.add((ThreadCreated) e));
        CountDownLatch ended = new CountDownLatch(1);
        ThreadMetaInfo info = start(false, "metric-job", ended, new AtomicBoolean());

        // The creation event is checked as soon as start returns, without any further wait.
        assertTrue(events.stream().anyMatch(e -> e.getThreadMetaInfo().getThreadId() == info.getThreadId()));
        Map<String, MetricData> metrics = new HashMap<>();
        METRICS.collectAllMetrics().forEach(m -> metrics.put(m.getName(), m));
        // The count metric must carry a point tagged with the job whose value is 1; the cpu and
        // memory gauges only need a point with that tag.
        assertTrue(metrics.get("thread.manager.thread.count").getLongSumData().getPoints().stream()
                .anyMatch(p -> p.getAttributes().asMap().containsValue("metric-job") && p.getValue() == 1));
        assertTrue(metrics.get("thread.manager.thread.cpu.nanoseconds").getDoubleGaugeData().getPoints().stream()
                .anyMatch(p -> p.getAttributes().asMap().containsValue("metric-job")));
        assertTrue(metrics.get("thread.manager.thread.memory.bytes").getDoubleGaugeData().getPoints().stream()
                .anyMatch(p -> p.getAttributes().asMap().containsValue("metric-job")));
        // Stopping the thread and awaiting the latch keeps the 60-second task from outliving the
        // test.
        threadManager.stop(info.getThreadId());
        assertTrue(ended.await(5, TimeUnit.SECONDS));
    }
}
