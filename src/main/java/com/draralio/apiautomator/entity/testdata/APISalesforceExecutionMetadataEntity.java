/*
 * Collects the Salesforce connections available to an execution, keyed by a string.
 */
package com.draralio.apiautomator.entity.testdata;

import com.draralio.apiautomator.entity.salesforce.SalesforceConnectionEntity;
import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

@Data
public class APISalesforceExecutionMetadataEntity {
    /**
     * The map starts empty rather than null, and LinkedHashMap iterates in insertion order.
     */
    private Map<String, SalesforceConnectionEntity> salesforceConnectionsMap = new LinkedHashMap<>();
}
