/*
 * Builds request headers from mock data. It reuses the base header construction and overrides only
 * the value-resolution step, so the value comes from MockValueProcessor, tagged REQUEST_HEADERS,
 * instead of from the test data service. The base constructor still applies the RAW string
 * replacement and the password flag to this result.
 */
package com.draralio.apiautomator.request.header.mockHeader;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepRequestHeaderType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockRequestHeaderProcessor extends APIStepRequestHeader {

    public MockRequestHeaderProcessor(APIStepHeaderEntity headerEntity, APIStepEntity apiStepEntity,
                                      APIStepExecutionSettings executionSettings) {
        super(headerEntity, apiStepEntity, executionSettings);
    }

    @Override
    public String getProcessedHeaderValue(DynamicTestDataService testDataService, APIStepRequestHeaderType headerType,
                                          String headerValue, APIStepHeaderEntity headerEntity,
                                          APIStepEntity apiStepEntity) {
        // The supplied testDataService and headerEntity are not used here; only the step entity,
        // value and header type reach the mock lookup.
        return MockValueProcessor.getProcessedValue(apiStepEntity, headerValue, headerType, APIMockDataVariableType.REQUEST_HEADERS);
    }
}
