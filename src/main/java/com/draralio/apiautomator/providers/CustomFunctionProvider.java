/*
 * Fetches a data generator function's description from the cloud server with one authenticated GET
 * and returns the JSON object as a map. Each call opens and closes its own WebAppHttpClient and
 * reads the API key from envSettings at call time. A non-200 status, a null parsed entity or an
 * I/O error each becomes a RuntimeException.
 */
package com.draralio.apiautomator.providers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.http.WebAppHttpClient;
import com.draralio.apiautomator.http.response.HttpResponse;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Looks a data generator function up on the agent's cloud server:
 * GET {cloudServerUrl}/api/agents/custom_functions?className=C&functionName=F with the bearer jwtApiKey,
 * answered with the function's package, class, function, binary_file_url, type and args_types.
 */
public class CustomFunctionProvider {
  private static final Logger log = LogManager.getLogger(CustomFunctionProvider.class);
  private static final String CUSTOM_FUNCTIONS_URI = "/api/agents/custom_functions";
  private static final String BEARER = "Bearer";

  private final String cloudServerUrl;
  private final Map<String, String> envSettings;

  public CustomFunctionProvider(String cloudServerUrl, Map<String, String> envSettings) {
    this.cloudServerUrl = cloudServerUrl;
    this.envSettings = envSettings;
  }

  public Map<String, Object> getCustomFunction(Map<String, Object> functionDetails) {
    // cloudServerUrl is joined as given, so a value that ends in '/' yields '//api/...'; className
    // and functionName are encoded as query values.
    String url = cloudServerUrl + UriComponentsBuilder.fromUriString(CUSTOM_FUNCTIONS_URI)
        .queryParam("className", functionDetails.get("className"))
        .queryParam("functionName", functionDetails.get("functionName"))
        .build().encode().toUriString();
    // try-with-resources closes the client on success and on both failure paths.
    try (WebAppHttpClient httpClient = new WebAppHttpClient()) {
      // The key is read from envSettings on every call rather than stored.
      String authHeader = BEARER + " " + envSettings.get("jwtApiKey");
      HttpResponse<Map<String, Object>> response = httpClient.get(url, new TypeReference<Map<String, Object>>() {
      }, authHeader);
      log.debug("Custom function lookup {} returned {}", url, response.getStatusCode());
      // A 200 whose entity is null still counts as not found, and the server's text is added to
      // the message.
      if (response.getStatusCode() != 200 || response.getResponseEntity() == null) {
        throw new RuntimeException("Data generator function " + functionDetails.get("className") + "."
            + functionDetails.get("functionName") + " not found: " + response.getResponseText());
      }
      return response.getResponseEntity();
    } catch (IOException e) {
      // Logged here with its stack, then rethrown unchecked with the cause kept.
      log.error(e.getLocalizedMessage(), e);
      throw new RuntimeException("Unable to look up the data generator function: " + e.getLocalizedMessage(), e);
    }
  }
}
