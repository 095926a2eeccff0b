/*
 * Picks the executor that matches an API step's type and returns that executor's result. REST,
 * GraphQL, Salesforce API and SOQL steps each get a new executor built from the step and its
 * settings. Every other type is only logged and yields an empty TestStepResultDTO.
 */
package com.draralio.apiautomator.service;

import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.executors.GraphQLStepExecutor;
import com.draralio.apiautomator.executors.RestAPIStepExecutor;
import com.draralio.apiautomator.executors.SalesforceAPIStepExecutor;
import com.draralio.apiautomator.executors.SalesforceSOQLStepExecutor;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class APIStepExecutionService {
    private static final Logger log = LogManager.getLogger(APIStepExecutionService.class);

    public TestStepResultDTO run(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        log.debug("Received API Step execution request with apiStepEntity = " + apiStepEntity);
        // A null step type throws NullPointerException here, because a switch on an enum calls
        // ordinal() on the value.
        switch (apiStepEntity.getStepType()) {
            case REST:
                return new RestAPIStepExecutor(apiStepEntity, executionSettings).run();
            case GRAPHQL:
                return new GraphQLStepExecutor(apiStepEntity, executionSettings).run();
            case SF_API:
                return new SalesforceAPIStepExecutor(apiStepEntity, executionSettings).run();
            case SOQL:
                return new SalesforceSOQLStepExecutor(apiStepEntity, executionSettings).run();
            case SSE:
            case MQTT:
            case SOCKET_IO:
            case WEBSOCKET:
                log.info("API step type not supported yet");
                break;
            default:
                log.error("Invalid API step type");
                break;
        }
        // Reached only for unsupported or unrecognised types; callers get a default-constructed
        // result instead of null.
        return new TestStepResultDTO();
    }
}
