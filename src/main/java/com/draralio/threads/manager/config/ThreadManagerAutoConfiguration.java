/*
 * Builds the thread manager on top of VirtualThreadThreadFactory, creates the OpenTelemetry metric
 * listener and registers it with that manager, and pulls in the controller configuration.
 */
package com.draralio.threads.manager.config;

import com.draralio.threads.manager.factory.ThreadFactory;
import com.draralio.threads.manager.factory.VirtualThreadThreadFactory;
import com.draralio.threads.manager.metric.OtelThreadMetricManager;
import com.draralio.threads.manager.service.DefaultThreadManager;
import com.draralio.threads.manager.service.ThreadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(EndpointConfiguration.class)
public class ThreadManagerAutoConfiguration {
    @Bean
    OtelThreadMetricManager otelThreadMetricManager(DefaultThreadManager threadManager) {
        OtelThreadMetricManager otelThreadMetricManager = new OtelThreadMetricManager(threadManager);

        threadManager.addThreadListener(otelThreadMetricManager);
        return otelThreadMetricManager;
    }

    @Bean
    public DefaultThreadManager threadManager() {
        ThreadFactory threadFactory = new VirtualThreadThreadFactory();
        return new DefaultThreadManager(threadFactory);
    }
}
