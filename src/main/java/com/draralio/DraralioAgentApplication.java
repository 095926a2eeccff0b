/*
 * Starts the agent as a Spring Boot application, with auto-configuration and component scanning
 * rooted at this package.
 */
package com.draralio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DraralioAgentApplication {
    public static void main(String[] args) {
        SpringApplication.run(DraralioAgentApplication.class, args);
    }
}
