/*
 * Builds a name/value request parameter in one of two ways: from strings that are used as given,
 * or from a stored query parameter entity whose value is first resolved through its test data
 * type. Resolution writes the result back onto the entity and marks the entity as password-bearing
 * when the test data service reports encrypted data. It also rejects a null result. Subclasses can
 * replace the resolution step by overriding getProcessedParameterValue, which the constructor
 * calls.
 */
package com.draralio.apiautomator.request.parameter;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.types.APIStepQueryParameterType;
import com.draralio.apiautomator.exception.VariableNotFoundException;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;
import lombok.Data;

@Data
public class APIStepRequestParameter {
  private String parameterName;
  private String parameterValue;
  private APIStepEntity apiStepEntity;
  private APIStepExecutionSettings executionSettings;

  /**
   * Takes the values as final, so apiStepEntity and executionSettings stay null on objects built
   * this way.
   */
  public APIStepRequestParameter(String parameterName, String parameterValue) {
    this.parameterName = parameterName;
    this.parameterValue = parameterValue;
  }

  public APIStepRequestParameter(APIStepQueryParameterEntity queryParameterEntity, APIStepEntity apiStepEntity,
                                 APIStepExecutionSettings executionSettings) {
    // Both fields are set before resolution because getProcessedParameterValue, and any override
    // of it, reads them while the constructor is still running.
    this.apiStepEntity = apiStepEntity;
    this.executionSettings = executionSettings;
    this.parameterName = queryParameterEntity.getParameterName();
    this.processParameterValue(queryParameterEntity);
    // Read only after processing, because resolution replaces the entity's value in place; reading
    // it first would keep the raw, unresolved text.
    this.parameterValue = queryParameterEntity.getParameterValue();
  }

  private void processParameterValue(APIStepQueryParameterEntity queryParameterEntity) {
    String parameterValue = queryParameterEntity.getParameterValue();
    APIStepQueryParameterType parameterType = queryParameterEntity.getParameterType();
    // Untyped or empty values are kept verbatim; without this guard a null type would fail at
    // toString further down.
    if (parameterType == null || StringUtils.isEmpty(parameterValue)) {
      return;
    }
    String processedParameterValue = getProcessedParameterValue(parameterType, parameterValue, queryParameterEntity, apiStepEntity);
    // A null result means the referenced variable could not be resolved, so construction fails
    // instead of producing a parameter with no value.
    if (processedParameterValue == null) {
      throw new VariableNotFoundException(parameterType.toString(), parameterValue);
    }
    queryParameterEntity.setParameterValue(processedParameterValue);
  }

  private void includeHasPassword(APIStepQueryParameterEntity queryParameterEntity, DynamicTestDataService testDataService) {
    if (queryParameterEntity == null) {
      return;
    }
    // Only ever sets the flag to true; an entity that is already flagged stays flagged even when
    // later data is unencrypted.
    if (testDataService.getIsDataEncrypted()) {
      queryParameterEntity.setHasPassword(true);
    }
  }

  public String getProcessedParameterValue(APIStepQueryParameterType parameterType, String parameterValue,
                                           APIStepQueryParameterEntity queryParameterEntity, APIStepEntity apiStepEntity) {
    // The encryption flag is read from this same service instance after processing, so both calls
    // must use one object.
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    String processedValue = testDataService.processValueBasedOnTestDataType(parameterType.toString(), parameterValue,
      queryParameterEntity.getTestDataFunction());
    includeHasPassword(queryParameterEntity, testDataService);
    return processedValue;
  }
}
