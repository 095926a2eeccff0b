/*
 * Reads the connection name, object name and record id from a step's Salesforce details. It
 * resolves the connection name against the connections map in the execution settings, and yields
 * null when there is no Salesforce metadata or no matching connection.
 */
package com.draralio.apiautomator.service;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceConnectionEntity;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.Optional;

public class SalesforceAPIStepDetailsService {
    private final APIStepEntity apiStepEntity;
    private final APIStepExecutionSettings executionSettings;

    public SalesforceAPIStepDetailsService(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        this.apiStepEntity = apiStepEntity;
        this.executionSettings = executionSettings;
    }

    public SalesforceConnectionEntity getSalesforceConnection() {
        String connectionName = getConnectionName();
        return Optional.ofNullable(executionSettings.getSalesforceExecutionMetadata())
                .map(salesforceExecutionMetadata -> salesforceExecutionMetadata.getSalesforceConnectionsMap().get(connectionName))
                .orElse(null);
    }

    /**
     * Reads the details object directly, so the step must carry Salesforce details here. Optional
     * only wraps the returned object name.
     */
    public String getSalesforceObjectName() {
        return Optional.ofNullable(apiStepEntity.getSalesforceAPIStepDetails().getSalesforceObject())
                .orElse(null);
    }

    public String getRecordId() {
        return Optional.ofNullable(apiStepEntity.getSalesforceAPIStepDetails().getRecordId()).orElse(null);
    }

    /**
     * Returns null when the step has no Salesforce details at all.
     */
    private String getConnectionName() {
        return Optional.ofNullable(apiStepEntity.getSalesforceAPIStepDetails())
                .map(SalesforceAPIStepDetailsEntity::getConnectionName).orElse(null);
    }
}
