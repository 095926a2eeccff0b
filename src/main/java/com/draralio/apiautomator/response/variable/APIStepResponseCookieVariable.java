/*
 * Resolves a COOKIE-type response variable by taking its token as a cookie name, reading the
 * matching value from the response cookies, storing it as a runtime variable and copying name,
 * token and value into a result DTO. Entities of any other variable type give null.
 */
package com.draralio.apiautomator.response.variable;

import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.hc.client5.http.cookie.Cookie;

public class APIStepResponseCookieVariable extends APIStepResponseVariable {
  public APIStepResponseCookieVariable(APIStepEntity apiStepEntity,
                                       TestStepResultDTO testStepResultDTO, APIStepHttpResponse<String> response,
                                       APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, testStepResultDTO, response, executionSettings);
  }

  @Override
  protected APIStepResultResponseVariablesDTO getResponseVariableDTO(APIStepResponseVariablesEntity entity) {
    if (entity.getVariableType() == APIStepResponseVariableType.COOKIE) {
      APIStepResultResponseVariablesDTO dto = APIStepMapper.INSTANCE.mapResponseVariablesDTO(entity);
      String variableName = entity.getVariableName();
      // Unlike the body and header variables, the token is used as stored, with no test data
      // replacement.
      String variableToken = entity.getVariableToken();
      String variableValue = getCookieValueFromResponse(variableToken);
      storeRuntimeVariable(variableName, variableValue);
      dto.setVariableName(variableName);
      dto.setVariableToken(variableToken);
      dto.setVariableValue(variableValue);
      return dto;
    }
    return null;
  }


  /**
   * Name matching is exact and case-sensitive, and every matching cookie counts: values are
   * URL-decoded as UTF-8 and joined with ";". Example: cookies sid=a%20b and sid=c give "a b;c".
   * No cookies at all gives null, while cookies with no matching name give an empty string.
   */
  private String getCookieValueFromResponse(String cookieName) {
    List<Cookie> cookies = response.getResponseCookies();
    if (ListUtils.isEmpty(cookies)) {
      return null;
    }
    return cookies.stream()
      .filter(cookie -> cookie.getName().equals(cookieName))
      .map(cookie -> URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8))
      .collect(Collectors.joining(";"));
  }
}
