/*
 * Resolves a HEADER-type response variable from a token of the form Name or Name[index]. The name
 * comes from the token after test data replacement and the index from the raw token. Without an
 * index the header map gives the value; with one, the raw header list is filtered by name and the
 * entry at that position is taken. A value shorter than 65000 characters is stored as a runtime
 * variable and put into the result DTO, and a longer one becomes null.
 */
package com.draralio.apiautomator.response.variable;

import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.Header;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseHeaderVariable extends APIStepResponseVariable {
  private static final Logger log = LogManager.getLogger(APIStepResponseHeaderVariable.class);

  public APIStepResponseHeaderVariable(APIStepEntity apiStepEntity, TestStepResultDTO testStepResultDTO,
                                       APIStepHttpResponse<String> response,
                                       APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, testStepResultDTO, response, executionSettings);
  }

  @Override
  protected APIStepResultResponseVariablesDTO getResponseVariableDTO(APIStepResponseVariablesEntity entity) {
    if (entity.getVariableType() == APIStepResponseVariableType.HEADER) {
      APIStepResultResponseVariablesDTO dto = APIStepMapper.INSTANCE.mapResponseVariablesDTO(entity);
      DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
      String variableName = entity.getVariableName();
      String variableToken = testDataService.handleTestDataStringReplacement(entity.getVariableToken(), null);
      variableToken = variableToken != null ? getHeaderTokenName(variableToken) : variableToken;
      // The index is read from the entity's original token, not the replaced one, so the brackets
      // have to be present in the stored token itself.
      Integer responseHeaderIndex = getTokenIndexFromResponseHeader(entity.getVariableToken());
      String variableValue = getHeaderValueFromResponse(variableToken, responseHeaderIndex);
      variableValue = variableValue != null && variableValue.length() < 65000 ? variableValue : null;
      storeRuntimeVariable(variableName, variableValue);
      dto.setVariableName(variableName);
      dto.setVariableToken(variableToken);
      dto.setVariableValue(variableValue);
      return dto;
    }
    return null;
  }

  /**
   * Takes the text between the first "[" and the next "]". For "X-Id[2]" that is 2, a token with
   * no brackets gives -1, and non-numeric text between the brackets throws NumberFormatException.
   */
  private Integer getTokenIndexFromResponseHeader(String variableToken) {
    String variableIndexStr = StringUtils.substringBetween(variableToken, "[", "]");
    int variableIndex = -1;
    if (variableIndexStr != null) {
      variableIndex = Integer.parseInt(variableIndexStr);
    }
    return variableIndex;
  }

  /**
   * Keeps the part before the first "[", so "X-Id[2]" becomes "X-Id" and a token without brackets
   * is returned whole.
   */
  private String getHeaderTokenName(String variableTokenWithIndex) {
    return StringUtils.split(variableTokenWithIndex, "[")[0];
  }

  private String getHeaderValueFromResponse(String headerName, int index) {
    if (index == -1) {
      return response.getHeadersMap().get(headerName);
    }
    List<Header> matchedHeaders = Arrays.stream(response.getResponseHeaders())
      .filter(header -> header.getName().equals(headerName))
      .collect(Collectors.toList());

    // Positions count only headers whose name matches exactly, case included. For Set-Cookie, an
    // index past those headers is tried again against the response's cookie list before an
    // out-of-range index throws.
    if (index >= matchedHeaders.size()) {
      if("Set-Cookie".equals(headerName)) {
        List<String> cookies = response.getCookiesAsList();
        if(index >= cookies.size())
          throw new RuntimeException(String.format("Invalid index %d for header '%s'", index, headerName));
        return cookies.get(index);
      }
      throw new RuntimeException(String.format("Invalid index %d for header '%s'", index, headerName));
    } else {
      return matchedHeaders.get(index).getValue();
    }
  }
}
