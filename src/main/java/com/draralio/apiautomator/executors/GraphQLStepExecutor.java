/*
 * Runs one API step against a GraphQL endpoint and records the outcome in a TestStepResultDTO. run
 * builds the request with the inherited constructRequest and opens an APIStepHttpClient on the URL
 * with its query parameters appended. It sends the call through executeGraphQLCall according to
 * the step's request type, then checks the response size, validates it, and stores runtime
 * variables and the response in the result. Every failure, whether from building the request, the
 * HTTP call or post-processing, goes through handleException, which marks the result failed only
 * when GlobalExceptionHandler throws. Once a request exists, temporary body files are removed in a
 * finally block.
 */
package com.draralio.apiautomator.executors;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.exception.GlobalExceptionHandler;
import com.draralio.apiautomator.exception.DraralioAPIException;
import com.draralio.apiautomator.http.APIStepHttpClient;
import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.body.APIStepRequestBody;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.APIStepHttpClientRequestService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GraphQLStepExecutor extends APIStepExecutor {
  private static final Logger log = LogManager.getLogger(GraphQLStepExecutor.class);

  public GraphQLStepExecutor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public TestStepResultDTO run() {
    log.info("Running GraphQLAPIStepExecutor");

    log.info("Creating GraphQL API request");
    TestStepResultDTO testStepResultDTO = new TestStepResultDTO();
    APIStepHttpRequest apiStepHttpRequest;
    try {
      // If construction throws there is no request object, so the method returns before the client
      // block and its temp-file clean-up run.
      apiStepHttpRequest = constructRequest();
    } catch (Exception e) {
      log.error("Failed to construct request", e);
      // The failure path also attaches a fresh step DTO, so the caller finds one on either return
      // path.
      testStepResultDTO.setApiStepResultDTO(createResultDTO(apiStepEntity));
      handleException(e, testStepResultDTO);
      return testStepResultDTO;
    }

    APIStepResultDTO apiStepResultDTO = createResultDTO(apiStepEntity);
    testStepResultDTO.setApiStepResultDTO(apiStepResultDTO);

    APIStepAdvancedSettings graphQLClientAdvancedSettings = apiStepHttpRequest.getAdvancedSettings();
    log.debug("Creating GraphQL Client with Advanced Settings");
    // The client is opened on the full URL with query parameters already appended.
    String requestUrl = APIStepHttpClientRequestService.getURLWithQueryParams(apiStepHttpRequest);

    // try-with-resources closes the client before the catch and finally blocks run, so error
    // handling and clean-up never work with an open client.
    try (APIStepHttpClient graphQLClient = new APIStepHttpClient(requestUrl, graphQLClientAdvancedSettings)) {
      log.info("Executing GraphQL API request");
      APIStepHttpResponse<String> response = executeGraphQLCall(graphQLClient, apiStepHttpRequest);
      log.debug("GraphQL API response = " + response);

      log.info("Verifying the response size");
      // These steps run in a fixed order and any exception skips the rest, so variables and the
      // stored response are saved only after the size check and validation finish without
      // throwing.
      verifyResponseSize(response);

      log.info("Validating API response");
      validateAPIResponse(response, testStepResultDTO);

      log.info("Storing runtime variables");
      storeRuntimeResponseVariables(response, testStepResultDTO);

      log.info("Storing response in metadata");
      setAPIResponseInResult(response, testStepResultDTO);

    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      // A long configured timeout that still expired is reported with a fixed message instead of
      // the raw socket exception; the early return still runs the finally block.
      if (isSocketTimeoutConditionMet(e, graphQLClientAdvancedSettings)) {
        handleException(new DraralioAPIException("Request exceeded the set timeout duration."), testStepResultDTO);
        return testStepResultDTO;
      }
      handleException(e, testStepResultDTO);
    } catch (StackOverflowError err) {
      handleException(new DraralioAPIException("Unexpected Error while Running API Step - " + err.getMessage()), testStepResultDTO);
    } finally {
      // Runs on every exit from the try, including the timeout return, so temp files are cleared
      // whether the call succeeded or not.
      deleteTemporaryFiles(apiStepHttpRequest);
      log.info("Completed processing GraphQL API request");
    }
    return testStepResultDTO;
  }

  /**
   * True only for a SocketTimeoutException with a non-null timeout above 120; for example, 150
   * yields the timeout message, while 60 or null passes the original exception on.
   */
  private boolean isSocketTimeoutConditionMet(Exception e, APIStepAdvancedSettings graphQLClientAdvancedSettings) {
    return e instanceof SocketTimeoutException && graphQLClientAdvancedSettings.getRequestTimeout() != null && graphQLClientAdvancedSettings.getRequestTimeout() > 120;
  }

  /**
   * Maps the step's request type to the matching client call. A null type makes the switch throw
   * NullPointerException, which run catches, and a type outside these nine yields null.
   */
  public APIStepHttpResponse<String> executeGraphQLCall(APIStepHttpClient httpClient, APIStepHttpRequest apiStepHttpRequest) throws IOException {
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
   * GlobalExceptionHandler signals a failure by throwing; that exception's message becomes the
   * step's failure message. If the handler returns normally, the result is left unchanged.
   */
  private void handleException(Exception e, TestStepResultDTO testStepResultDTO) {
    try {
      new GlobalExceptionHandler(apiStepEntity.getUrl()).handleException(e);
    } catch (Exception ex) {
      setFailureResult(testStepResultDTO, ex.getLocalizedMessage());
    }
  }

  private void setFailureResult(TestStepResultDTO testStepResultDTO, String errorMsg) {
    testStepResultDTO.setMessage(errorMsg);
    testStepResultDTO.setResult(ResultConstant.FAILURE);
  }

  /**
   * Deletes each listed temp file and then its parent directory. File.delete removes a directory
   * only when it is empty, so a directory shared by several files goes only once its last file is
   * deleted.
   */
  private void deleteTemporaryFiles(APIStepHttpRequest apiStepHttpRequest) {
    APIStepRequestBody requestBody = apiStepHttpRequest.getRequestBody();
    if (requestBody == null) return;
    List<String> tempFiles = requestBody.getTempFilePathList();
    // No body or an empty path list means nothing to clean.
    if (ListUtils.isEmpty(tempFiles)) return;
    tempFiles.forEach(tempFile -> {
      try {
        File directory = new File(tempFile).getParentFile();
        boolean isDeleted = new File(tempFile).delete();
        log.debug("file = " + tempFile + " , isDeleted = " + isDeleted);
        isDeleted = directory.delete();
        log.debug("Directory = " + directory.getAbsolutePath() + " , isDeleted = " + isDeleted);
      } catch (Exception e) {
        log.error(e.getLocalizedMessage(), e);
      }
    });
  }
}
