/*
 * Registers the REST controller as a Spring bean and hands it whichever ThreadManager bean the
 * context holds, such as the DefaultThreadManager from ThreadManagerAutoConfiguration.
 */
package com.draralio.threads.manager.config;

import com.draralio.threads.manager.controller.ThreadManagerAgentController;
import com.draralio.threads.manager.service.ThreadManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EndpointConfiguration {
    @Bean
    public ThreadManagerAgentController threadManagerAgentController(ThreadManager threadManager) {
        return new ThreadManagerAgentController(threadManager);
    }
}
