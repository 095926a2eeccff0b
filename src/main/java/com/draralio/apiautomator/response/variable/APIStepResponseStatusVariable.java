/*
 * Resolves a STATUS-type response variable, whose token names one of the status keys, into the
 * response's status code, size or time as text. The value is then stored as a runtime variable and
 * copied into the result DTO. Entities of any other variable type give null.
 */
package com.draralio.apiautomator.response.variable;

import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import com.draralio.apiautomator.entity.types.APIStepStatusResponseSizeKeyName;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class APIStepResponseStatusVariable extends APIStepResponseVariable {

  public APIStepResponseStatusVariable(APIStepEntity apiStepEntity, TestStepResultDTO testStepResultDTO,
                                       APIStepHttpResponse<String> response, APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, testStepResultDTO, response, executionSettings);
  }

  @Override
  protected APIStepResultResponseVariablesDTO getResponseVariableDTO(APIStepResponseVariablesEntity entity) {
    if (entity.getVariableType() == APIStepResponseVariableType.STATUS) {
      APIStepResultResponseVariablesDTO dto = APIStepMapper.INSTANCE.mapResponseVariablesDTO(entity);
      String variableName = entity.getVariableName();
      // The token is used as stored, with no test data replacement.
      String variableToken = entity.getVariableToken();
      String variableValue = getStatusValueFromResponse(variableToken);
      storeRuntimeVariable(variableName, variableValue);
      dto.setVariableName(variableName);
      dto.setVariableToken(variableToken);
      dto.setVariableValue(variableValue);
      return dto;
    }
    return null;
  }

  private String getStatusValueFromResponse(String statusType) {
    // The token must match an enum constant name exactly, and valueOf throws
    // IllegalArgumentException for any other text, so "response_status" in lower case fails before
    // the switch is reached.
    APIStepStatusResponseSizeKeyName type = APIStepStatusResponseSizeKeyName.valueOf(statusType);
    switch (type) {
      case RESPONSE_STATUS:
        return String.valueOf(response.getStatusCode());
      case RESPONSE_SIZE:
        return String.valueOf(response.getResponseSize());
      case RESPONSE_TIME:
        return String.valueOf(response.getResponseTime());
      // Reached for any constant of the key type other than the three handled above.
      default:
        throw new IllegalArgumentException("Invalid status type: " + statusType);
    }
  }
}
