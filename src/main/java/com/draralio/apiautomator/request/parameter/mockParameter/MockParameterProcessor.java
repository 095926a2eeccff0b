/*
 * Builds a query parameter whose value is taken from the step's mock data instead of going through
 * test data processing. The override is invoked from within the superclass constructor, so the
 * mock value is resolved and written to the entity during the super call.
 */
package com.draralio.apiautomator.request.parameter.mockParameter;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepQueryParameterType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class MockParameterProcessor extends APIStepRequestParameter {
  public MockParameterProcessor(APIStepQueryParameterEntity queryParameterEntity, APIStepEntity apiStepEntity,
                                APIStepExecutionSettings executionSettings) {
    super(queryParameterEntity, apiStepEntity, executionSettings);
  }

  @Override
  public String getProcessedParameterValue(APIStepQueryParameterType parameterType, String parameterValue,
                                           APIStepQueryParameterEntity queryParameterEntity,
                                           APIStepEntity apiStepEntity) {
    // Resolves the value against the step's mock data under the query parameter scope.
    // executionSettings goes unused and the password flag is never set, but a null result still
    // makes the superclass constructor throw VariableNotFoundException.
    return MockValueProcessor
      .getProcessedValue(apiStepEntity, parameterValue, parameterType, APIMockDataVariableType.QUERY_PARAMETERS);
  }
}
