/*
 * Bundles a test step's outcome: its API step result, a message, header and body runtime JSON, and
 * a failure category.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.constants.ResultConstant;

import lombok.Data;
import org.json.JSONObject;

@Data
public class TestStepResultDTO {
    private APIStepResultDTO apiStepResultDTO;
    private String message;
    /**
     * Defaults to SUCCESS, so a new instance reports success until setResult changes it.
     */
    private ResultConstant result = ResultConstant.SUCCESS;
    private JSONObject headerRuntimeData;
    private JSONObject bodyRuntimeData;
    private APIStepFailureCategory failureCategory;
}
