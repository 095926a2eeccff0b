/*
 * Runs one Salesforce API step and records the outcome in a TestStepResultDTO. It first processes
 * the step's Salesforce details with a mock or real processor, then builds the request with its
 * own constructRequest. The include methods there fill in a Salesforce URL, headers, query
 * parameters, body, authenticator and advanced settings. The call goes through an
 * APIStepHttpClient opened on the URL with query parameters and is chosen by request type in
 * executeRestCall, after which the response is size-checked, validated and stored with its
 * variables. Failures pass through handleException, which marks the step failed when
 * GlobalExceptionHandler throws. The finally block here only logs.
 */
package com.draralio.apiautomator.executors;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepParametersEntity;
import com.draralio.apiautomator.entity.types.APIExecutionType;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.entity.types.APIStepBodyType;
import com.draralio.apiautomator.exception.GlobalExceptionHandler;
import com.draralio.apiautomator.exception.DraralioAPIException;
import com.draralio.apiautomator.http.APIStepHttpClient;
import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.authenticator.APIStepRequestSalesforceAuthenticator;
import com.draralio.apiautomator.request.body.SalesforceAPIRequestBody;
import com.draralio.apiautomator.request.parameter.SalesforceAPIStepRequestParameter;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.request.sfAPIDetails.SalesforceAPIStepDetailsProcessor;
import com.draralio.apiautomator.request.sfAPIDetails.mockSfApiDetails.MockSalesforceAPIStepDetailsProcessor;
import com.draralio.apiautomator.request.url.APIStepRequestURL;
import com.draralio.apiautomator.request.url.SalesforceAPIStepRequestURL;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.APIStepHttpClientRequestService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesforceAPIStepExecutor extends APIStepExecutor {
  private static final Logger log = LogManager.getLogger(SalesforceAPIStepExecutor.class);

  public SalesforceAPIStepExecutor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public TestStepResultDTO run() {
    log.info("Running SalesforceAPIStepExecutor");
    TestStepResultDTO testStepResultDTO = new TestStepResultDTO();
    APIStepHttpRequest apiStepHttpRequest;
    try {
      // Detail processing shares the construction try, so a failure in it is reported the same way
      // as a failure to build the request: a fresh step DTO, the handled error, and an early
      // return.
      processSalesforceAPIStepDetails();
      apiStepHttpRequest = constructRequest();
    } catch (Exception e) {
      log.error("Failed to construct request", e);
      testStepResultDTO.setApiStepResultDTO(createResultDTO(apiStepEntity));
      handleException(e, testStepResultDTO);
      return testStepResultDTO;
    }

    APIStepResultDTO apiStepResultDTO = createResultDTO(apiStepEntity);
    testStepResultDTO.setApiStepResultDTO(apiStepResultDTO);

    APIStepAdvancedSettings httpClientAdvancedSettings = apiStepHttpRequest.getAdvancedSettings();

    log.debug("Creating Http Client with Advanced Settings");
    String requestUrl = APIStepHttpClientRequestService.getURLWithQueryParams(apiStepHttpRequest);

    // The client is opened on the URL with query parameters appended and is closed by
    // try-with-resources before the catch and finally blocks run.
    try (APIStepHttpClient httpClient = new APIStepHttpClient(requestUrl, httpClientAdvancedSettings)) {
      APIStepHttpResponse<String> response = executeRestCall(httpClient, apiStepHttpRequest);

      log.info("Verifying the response size");
      // Each step runs only if the previous one did not throw, so variables and the stored
      // response reflect a response that passed the size check and validation.
      verifyResponseSize(response);

      log.info("Validating API response");
      validateAPIResponse(response, testStepResultDTO);

      log.info("Storing runtime variables");
      storeRuntimeResponseVariables(response, testStepResultDTO);

      log.info("Storing response in metadata");
      setAPIResponseInResult(response, testStepResultDTO);

    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      // A timeout above 120 that still expired is reported with a fixed message, for example 200;
      // with no timeout or a lower one, the original exception is handled.
      if (e instanceof SocketTimeoutException && httpClientAdvancedSettings.getRequestTimeout() != null && httpClientAdvancedSettings.getRequestTimeout() > 120) {
        handleException(new DraralioAPIException("Request exceeded the set timeout duration."), testStepResultDTO);
        return testStepResultDTO;
      }
      handleException(e, testStepResultDTO);
    } catch (StackOverflowError err) {
      handleException(new DraralioAPIException("Unexpected Error while Running API Step - " + err.getMessage()), testStepResultDTO);
    } finally {
      log.info("Completed processing REST API request");
    }
    return testStepResultDTO;
  }

  /**
   * Dispatches on the step's request type. A null type throws NullPointerException inside the
   * switch, which run catches, and an unlisted type returns null.
   */
  public APIStepHttpResponse<String> executeRestCall(APIStepHttpClient httpClient, APIStepHttpRequest apiStepHttpRequest) throws IOException {
    switch (apiStepEntity.getRequestType()) {
      case GET:
        return httpClient.get(apiStepHttpRequest);
      case POST:
        return httpClient.post(apiStepHttpRequest);
      case PUT:
        return httpClient.put(apiStepHttpRequest);
      case PATCH:
        return httpClient.patch(apiStepHttpRequest);
      case DELETE:
        return httpClient.delete(apiStepHttpRequest);
      case HEAD:
        return httpClient.head(apiStepHttpRequest);
      case TRACE:
        return httpClient.trace(apiStepHttpRequest);
      case CONNECT:
        return httpClient.connect(apiStepHttpRequest);
      case OPTIONS:
        return httpClient.options(apiStepHttpRequest);
      default:
        return null;

    }
  }

  /**
   * Replaces the inherited request building so the URL, parameters, body and authenticator come
   * from the Salesforce-specific builders; headers and advanced settings still use the inherited
   * include methods.
   */
  @Override
  protected APIStepHttpRequest constructRequest() {
    APIStepHttpRequest request = new APIStepHttpRequest();
    includeRequestUrl(request);
    includeRequestHeaders(request);
    includeQueryParameters(request);
    includeRequestBody(request);
    includeRequestAuthentication(request);
    includeAdvancedSettings(request);
    return request;
  }

  /**
   * The URL is built from the step and execution settings by SalesforceAPIStepRequestURL rather
   * than taken directly from the entity.
   */
  protected void includeRequestUrl(APIStepHttpRequest request) {
    APIStepRequestURL apiStepRequestURL = new SalesforceAPIStepRequestURL(apiStepEntity, executionSettings);
    request.setUrl(apiStepRequestURL);
  }

  /**
   * A null body type leaves the request with no body. Only SALESFORCE_API_BODY produces one; any
   * other type is logged and also leaves the body unset.
   */
  protected void includeRequestBody(APIStepHttpRequest request) {
    if (apiStepEntity.getBodyType() == null)
      return;

    // The constant is on the left of equals, so a null type would compare false rather than throw.
    if (APIStepBodyType.SALESFORCE_API_BODY.equals(apiStepEntity.getBodyType()))
      request.setRequestBody(new SalesforceAPIRequestBody(apiStepEntity, executionSettings));

    else log.info("Unsupported body type: {}", apiStepEntity.getBodyType());
  }

  /**
   * Parameters come from the step's Salesforce parameter list; a null or empty list sets no query
   * parameters.
   */
  protected void includeQueryParameters(APIStepHttpRequest request) {
    List<SalesforceAPIStepParametersEntity> parameterEntities = apiStepEntity.getSalesforceAPIStepParameterDetails();
    if (parameterEntities == null || parameterEntities.isEmpty())
      return;
    SalesforceAPIStepRequestParameter requestParameters = new SalesforceAPIStepRequestParameter(apiStepEntity, executionSettings);
    request.setQueryParameters(requestParameters.processParameters());
  }

  /**
   * Delegates to getExecutionRequestAuthentication, which subclasses can override.
   */
  protected void includeRequestAuthentication(APIStepHttpRequest request) {
    getExecutionRequestAuthentication(request);
  }

  protected void getExecutionRequestAuthentication(APIStepHttpRequest request) {
    // An authenticator is set only for SALESFORCE_CONNECTION; any other type, including null,
    // leaves the request without one.
    if (APIStepAuthenticationType.SALESFORCE_CONNECTION.equals(apiStepEntity.getAuthenticationType())) {
      request.setAuthenticator(new APIStepRequestSalesforceAuthenticator(apiStepEntity, executionSettings));
    }
  }

  /**
   * GlobalExceptionHandler reports a failure by throwing; that message and FAILURE are written to
   * the result. If it returns normally, the result is not changed.
   */
  protected void handleException(Exception e, TestStepResultDTO testStepResultDTO) {
    try {
      new GlobalExceptionHandler(apiStepEntity.getUrl()).handleException(e);
    } catch (Exception ex) {
      setFailureResult(testStepResultDTO, ex.getLocalizedMessage());
    }
  }

  protected void setFailureResult(TestStepResultDTO testStepResultDTO, String errorMsg) {
    testStepResultDTO.setMessage(errorMsg);
    testStepResultDTO.setResult(ResultConstant.FAILURE);
  }

  /**
   * Without Salesforce step details there is nothing to process, and construction continues with
   * the entity as it is.
   */
  protected void processSalesforceAPIStepDetails() {
    SalesforceAPIStepDetailsEntity stepDetails = apiStepEntity.getSalesforceAPIStepDetails();
    if (stepDetails == null) return;

    // MOCK_TEST selects the mock processor. Any other execution type, null included since the
    // constant is compared first, uses the real processor.
    if (APIExecutionType.MOCK_TEST.equals(apiStepEntity.getExecutionType())) {
      new MockSalesforceAPIStepDetailsProcessor(apiStepEntity, executionSettings).processStepDetails(stepDetails);
    } else {
      new SalesforceAPIStepDetailsProcessor(apiStepEntity, executionSettings).processStepDetails(stepDetails);
    }
  }
}
