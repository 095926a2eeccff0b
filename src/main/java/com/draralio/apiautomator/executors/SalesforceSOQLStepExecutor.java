/*
 * Runs one Salesforce SOQL API step and always reports the outcome in the returned
 * TestStepResultDTO rather than throwing. It first resolves the step's Salesforce details with a
 * mock or a real processor, depending on the execution type, and then builds the HTTP request. The
 * request is sent through an APIStepHttpClient that is closed when the call ends. The response
 * then passes size, validation and 4xx checks, in that order, before runtime variables and the
 * response body are stored. It works on the apiStepEntity and executionSettings held by the
 * superclass.
 */
package com.draralio.apiautomator.executors;

import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIParameterResultsDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.types.APIExecutionType;
import com.draralio.apiautomator.exception.DraralioAPIException;
import com.draralio.apiautomator.http.APIStepHttpClient;
import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.request.sfAPIDetails.SalesforceSOQLStepDetailsProcessor;
import com.draralio.apiautomator.request.sfAPIDetails.mockSfApiDetails.MockSalesforceAPIStepDetailsProcessor;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.APIStepHttpClientRequestService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;

import java.net.SocketTimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesforceSOQLStepExecutor extends SalesforceAPIStepExecutor {
  private static final Logger log = LogManager.getLogger(SalesforceSOQLStepExecutor.class);

  public SalesforceSOQLStepExecutor(APIStepEntity apiStepEntity,
                                     APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public TestStepResultDTO run() {
    log.info("Running SalesforceSOQLStepExecutor");
    TestStepResultDTO testStepResultDTO = new TestStepResultDTO();
    APIStepHttpRequest apiStepHttpRequest;
    try {
      // If detail processing or request construction throws, the method returns early with a fresh
      // result DTO carrying the error, so no HTTP call is made.
      processSalesforceSOQLStepDetails();
      apiStepHttpRequest = constructRequest();
    } catch (Exception e) {
      log.error("Failed to construct request", e);
      testStepResultDTO.setApiStepResultDTO(createResultDTO(apiStepEntity));
      handleException(e, testStepResultDTO);
      return testStepResultDTO;
    }
    APIStepResultDTO apiStepResultDTO = createResultDTO(apiStepEntity);
    // Only the first query parameter's resolved value is copied, into the first Salesforce
    // parameter detail of the result. This expects that detail list to have an entry whenever the
    // request has query parameters.
    if (ListUtils.isNotEmpty(apiStepHttpRequest.getQueryParameters())) {
      String parsedQueryParameter = apiStepHttpRequest.getQueryParameters().getFirst().getParameterValue();
      apiStepResultDTO.getSalesforceAPIStepParameterDetails().getFirst().setParameterValue(parsedQueryParameter);
    }
    testStepResultDTO.setApiStepResultDTO(apiStepResultDTO);
    APIStepAdvancedSettings httpClientAdvancedSettings = apiStepHttpRequest.getAdvancedSettings();
    log.debug("Creating Http Client with Advanced Settings");
    String requestUrl = APIStepHttpClientRequestService.getURLWithQueryParams(apiStepHttpRequest);
    // Try-with-resources closes the client on every path, including the early returns from the
    // catch blocks.
    try (APIStepHttpClient httpClient = new APIStepHttpClient(requestUrl, httpClientAdvancedSettings)) {
      APIStepHttpResponse<String> response = executeRestCall(httpClient, apiStepHttpRequest);
      log.info("Verifying the response size");
      verifyResponseSize(response);
      log.info("Validating API response");
      validateAPIResponse(response, testStepResultDTO);
      log.info("Verifying if the query is malformed if step type is SOQL");
      // This runs after validateAPIResponse, so a 4xx response is still validated before it
      // becomes an exception for the catch below. Storing variables and the response is then
      // skipped.
      verifyQueryForSOQL(response);
      log.info("Storing runtime variables");
      storeRuntimeResponseVariables(response, testStepResultDTO);
      log.info("Storing response in metadata");
      setAPIResponseInResult(response, testStepResultDTO);
      return testStepResultDTO;
    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      // The custom timeout message applies only to socket timeouts with a configured timeout above
      // 120. For example, a timeout of 180 gives "Request exceeded the set timeout duration.",
      // while a timeout of 60 or null passes the original exception on.
      if (e instanceof SocketTimeoutException && httpClientAdvancedSettings.getRequestTimeout() != null && httpClientAdvancedSettings.getRequestTimeout() > 120) {
        handleException(new DraralioAPIException("Request exceeded the set timeout duration."), testStepResultDTO);
        return testStepResultDTO;
      }
      handleException(e, testStepResultDTO);
      return testStepResultDTO;
    }catch (StackOverflowError err){
      handleException(new DraralioAPIException("Unexpected Error while Running API Step - "+ err.getMessage()), testStepResultDTO);
      return testStepResultDTO;
    }finally {
      log.info("Completed processing REST API request");
    }
  }

  /**
   * Covers 400 through 499 only. A 404 with body "x" throws "Error Occurred (404): x", while 5xx
   * responses pass this check.
   */
  private static void verifyQueryForSOQL(APIStepHttpResponse<String> response) throws DraralioAPIException {
    if (response.getStatusCode() >= 400 && response.getStatusCode()< 500) {
      throw new DraralioAPIException("Error Occurred (" +
        response.getStatusCode() + "): " + response.getResponseText());
    }
  }

  /**
   * A step without Salesforce details is left untouched; MOCK_TEST steps go to the mock processor
   * and all other types to the SOQL processor.
   */
  protected void processSalesforceSOQLStepDetails(){
    SalesforceAPIStepDetailsEntity stepDetails = apiStepEntity.getSalesforceAPIStepDetails();
    if(stepDetails == null)
      return;
    if(APIExecutionType.MOCK_TEST.equals(apiStepEntity.getExecutionType())){
      new MockSalesforceAPIStepDetailsProcessor(apiStepEntity, executionSettings).processStepDetails(stepDetails);
    }else {
      new SalesforceSOQLStepDetailsProcessor(apiStepEntity, executionSettings).processStepDetails(stepDetails);
    }
  }
}
