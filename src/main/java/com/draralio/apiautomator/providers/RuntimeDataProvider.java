/*
 * Reads and writes named runtime variables on a remote server over HTTP for the current run. One
 * shared instance from getInstance holds the server base URL, the driver session id and an
 * environment settings map. All three must be set through the setters before either public method
 * is called, because both methods read envSettings for the jwtApiKey bearer token and the envRunId
 * query value. getRuntimeData sends a GET to a per-name status URL and turns every failure into an
 * empty RuntimeVariableDTO, while storeRuntimeVariable sends a PUT with a RuntimeEntity body and
 * rethrows failures as unchecked exceptions.
 */
package com.draralio.apiautomator.providers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.dto.RuntimeVariableDTO;
import com.draralio.apiautomator.entity.RuntimeEntity;
import com.draralio.apiautomator.http.WebAppHttpClient;
import com.draralio.apiautomator.http.response.HttpResponse;

import java.net.URISyntaxException;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@EqualsAndHashCode
@ToString
public class RuntimeDataProvider {
  private static final Logger log = LogManager.getLogger(RuntimeDataProvider.class);


  @Getter
  @Setter
  private String cloudServerUrl;

  @Getter
  @Setter
  private String driverSessionId;

  @Getter
  @Setter
  private Map<String, String> envSettings;

  /**
   * Base path shared by every URL builder below; cloudServerUrl is prepended only after the path
   * and query have been encoded.
   */
  @Getter
  private final String runtimeDataUri = "/api/agents/run_time_data";
  @Getter
  private final String BEARER = "Bearer";

  @Getter
  private final String QUERY_PARAM_ENV_RESULT_ID = "environmentResultId";
  @Getter
  private final String DRIVER_SESSION_ID = "sessionId";
  /**
   * Created lazily on the first getInstance call and returned on every later call, so settings
   * applied to it are seen by all callers.
   */
  private static RuntimeDataProvider _instance = null;

  public static RuntimeDataProvider getInstance() {
    if (_instance == null)
      _instance = new RuntimeDataProvider();

    return _instance;
  }


  /**
   * The query is built from envRunId plus the session id. For example, name " myVar ", envRunId 42
   * and session s1 give cloudServerUrl +
   * /api/agents/run_time_data/myVar/with_status?environmentResultId=42&sessionId=s1. A 404, a null
   * name or a null envSettings all end in the catch below, which logs the error and returns a new
   * empty DTO instead of throwing.
   */
  public RuntimeVariableDTO getRuntimeData(String name) {
    try(WebAppHttpClient httpClient = new WebAppHttpClient()) {
      String authHeader = BEARER + " " + envSettings.get("jwtApiKey");
      MultiValueMap<String, String> queryParams = getDefaultQueryParams();
      queryParams.add(DRIVER_SESSION_ID, driverSessionId);
      String runtimeDataURL = runtimeDataWithStatusURL(name.trim(), queryParams);
      HttpResponse<RuntimeVariableDTO> response = httpClient.get(runtimeDataURL, new TypeReference<RuntimeVariableDTO>() {
      }, authHeader);
      if (response.getStatusCode() == HttpStatus.NOT_FOUND.value())
        throw new Exception("Runtime data not found : " + name);
      return response.getResponseEntity();
    } catch (Exception e) {
      log.error(e, e);
      return new RuntimeVariableDTO();
    }
  }

  /**
   * Unlike the read path, the session id travels in the request body rather than the query. Any
   * failure, including a null name, is logged and rethrown as a RuntimeException.
   */
  public void storeRuntimeVariable(String name, String value) {
    try(WebAppHttpClient httpClient = new WebAppHttpClient()) {
      String authHeader = BEARER + " " + envSettings.get("jwtApiKey");
      RuntimeEntity entity = getRuntimeEntity(name, value);
      MultiValueMap<String, String> queryParams = getDefaultQueryParams();
      String runTimeNewDataURL = runTimeNewDataURL(queryParams);
      HttpResponse<Object> response = httpClient.put(runTimeNewDataURL, entity, null, authHeader);
      log.debug("Saved Runtime variable. Response code = " + response.getStatusCode() + " , Response text = " + response.getResponseText());
    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      throw new RuntimeException(e.getLocalizedMessage(), e);
    }
  }

  private RuntimeEntity getRuntimeEntity(String name, String value) {
    RuntimeEntity entity = new RuntimeEntity();
    entity.setName(name.trim());
    entity.setValue(value);
    entity.setSessionId(driverSessionId);
    return entity;
  }

  private String runtimeDataURL(String parameterName, MultiValueMap<String, String> queryParams) throws URISyntaxException {
    String uri = runtimeDataUri + "/" + parameterName;
    final UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri)
      .queryParams(queryParams).build().encode();
    return cloudServerUrl + uriComponents.toUriString();
  }

  private String runtimeDataWithStatusURL(String parameterName, MultiValueMap<String, String> queryParams) throws URISyntaxException {
    String uri = runtimeDataUri + "/" + parameterName + "/with_status";
    final UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri)
      .queryParams(queryParams).build().encode();
    return cloudServerUrl + uriComponents.toUriString();
  }

  private String runTimeNewDataURL(MultiValueMap<String, String> queryParams) throws URISyntaxException {
    String uri = runtimeDataUri + "/variable";
    final UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri)
      .queryParams(queryParams).build().encode();
    return cloudServerUrl + uriComponents.toUriString();
  }


  /**
   * A fresh map is built on each call, so the sessionId that getRuntimeData adds never reaches the
   * URL used by storeRuntimeVariable.
   */
  private MultiValueMap<String, String> getDefaultQueryParams() {
    String envRunId = envSettings.get("envRunId");
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
    queryParams.add(QUERY_PARAM_ENV_RESULT_ID, envRunId);
    return queryParams;
  }


}
