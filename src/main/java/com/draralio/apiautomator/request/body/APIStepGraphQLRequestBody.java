/*
 * Builds a JSON body of the form {"query": ..., "variables": {...}}. Test-data placeholders in the
 * query text are replaced first, and its variable declarations are scanned to learn each
 * variable's declared type. Each named variable is then resolved through DynamicTestDataService
 * and becomes a JSON tree, a type-converted value or a plain string. The resolved query,
 * passwords, values and password flags are written back onto the step's entities.
 */
package com.draralio.apiautomator.request.body;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepGraphQLQueryEntity;
import com.draralio.apiautomator.entity.APIStepGraphQLVariableEntity;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.service.GraphqlRequestProcessorService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepGraphQLRequestBody extends APIStepRequestBody {
  private static final Logger log = LogManager.getLogger(APIStepGraphQLRequestBody.class);
  private static final String QUERY = "query";
  private static final String VARIABLES = "variables";

  public APIStepGraphQLRequestBody(
    APIStepEntity apiStepEntity,
    APIStepExecutionSettings executionSettings
  ) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public HttpEntity processBodyEntity() {
    return getProcessedBody();
  }

  private HttpEntity getProcessedBody() {
    Map<String, Object> requestBody = new HashMap<>();
    Map<String, Object> variables = new HashMap<>();
    Map<String, String> variableTypes = new HashMap<>();
    APIStepGraphQLQueryEntity graphqlQueryDetails = apiStepEntity.getGraphqlQueryDetails();
    List<APIStepGraphQLVariableEntity> graphQLVariableDetails = apiStepEntity.getGraphqlVariableDetails();
    graphqlQueryDetails.copyBody();

    DynamicTestDataService queryTestDataService = new DynamicTestDataService(executionSettings);
    List<String> queryPasswords = new ArrayList<>();
    // The replacement fills queryPasswords, which is then stored on the query entity together with
    // the rewritten body.
    String query = queryTestDataService.handleTestDataStringReplacement(graphqlQueryDetails.getBody(), queryPasswords);
    graphqlQueryDetails.setPasswords(queryPasswords);
    graphqlQueryDetails.setBody(query);
    requestBody.put(QUERY, query);

    // Parse the query to extract variables and their types
    Pattern pattern = Pattern.compile("\\$([a-zA-Z_][a-zA-Z0-9_]*)\\s*:\\s*([a-zA-Z_][a-zA-Z0-9_\\[\\]\\!]*)");
    // For example, "query($id: ID!, $tags: [String!])" yields id -> "ID!" and tags -> "[String!]".
    // Declarations are read from the already-substituted query.
    Matcher matcher = pattern.matcher(query);

    while (matcher.find()) {
      String variableName = matcher.group(1);
      String dataType = matcher.group(2);
      variableTypes.put(variableName, dataType);
    }

    // The variables key is added whenever at least one variable entry exists, even if every entry
    // has a null name and the map stays empty.
    if (graphQLVariableDetails.size() > 0) {
        for (APIStepGraphQLVariableEntity variable : graphQLVariableDetails) {
            if (variable.getKeyName() != null) {
                variable.setGraphqlQueryDetails(graphqlQueryDetails);
                DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
                // Each variable is resolved by its key type first, then any placeholders left in
                // the result are replaced, with no password list collected.
                String processedKeyValue = testDataService.processValueBasedOnTestDataType(variable.getKeyType().toString(), variable.getKeyValue().toString(), null);
                processedKeyValue = testDataService.handleTestDataStringReplacement(processedKeyValue, null);
                includeHasPassword(variable, testDataService);
                Object convertedValue;
        // A value shaped like a JSON object or array, judged on either the raw or the processed
        // text, is parsed into a Jackson tree so it is embedded as JSON rather than as a quoted
        // string. Text that fails to parse falls back to the string.
        if (isJsonStructure(processedKeyValue, variable)) {
          try {
            processedKeyValue = testDataService.handleTestDataStringReplacement(processedKeyValue, null);
            convertedValue = new ObjectMapper().readTree(processedKeyValue);
          } catch (JsonProcessingException e) {
            log.error("Error converting nested JSON variable: {}", e.getMessage());
            convertedValue = processedKeyValue;
          }
        } else if (variableTypes.containsKey(variable.getKeyName())) {
          // Otherwise, a variable declared in the query is converted by
          // GraphqlRequestProcessorService using the type string captured above.
          convertedValue = GraphqlRequestProcessorService.convertVariableValue(processedKeyValue, variableTypes.get(variable.getKeyName()));
        } else {
          convertedValue = processedKeyValue;
        }
        variables.put(variable.getKeyName(), convertedValue);
        // The stored key value becomes the converted value's toString, so a parsed tree is written
        // back as its JSON text.
        variable.setKeyValue(convertedValue.toString());
      }
    }
      requestBody.put(VARIABLES, variables);
    }
    ObjectMapper objectMapper = new ObjectMapper();
    String requestBodyJson;
    try {
      requestBodyJson = objectMapper.writeValueAsString(requestBody);
    } catch (JsonProcessingException e) {
      log.error("Error converting request body to JSON: {}", e.getMessage());
      // A serialization failure leaves the step with no body entity instead of throwing.
      return null;
    }
    return new StringEntity(requestBodyJson, ContentType.APPLICATION_JSON);
  }

  private void includeHasPassword(APIStepGraphQLVariableEntity variable, DynamicTestDataService testDataService) {
    if (testDataService.getIsDataEncrypted()) {
      variable.setHasPassword(true);
    }
  }

  private boolean isJsonStructure(String processedKeyValue, APIStepGraphQLVariableEntity variable) {
    String keyValue = variable.getKeyValue().toString();
    return isJsonObject(keyValue) || isJsonArray(keyValue) || isJsonObject(processedKeyValue) || isJsonArray(processedKeyValue);
  }

  private boolean isJsonObject(String value) {
    // The shape checks look only at the first and last characters, so "{x}" counts as an object
    // and the content is not validated here.
    return value.startsWith("{") && value.endsWith("}");
  }

  private boolean isJsonArray(String value) {
    return value.startsWith("[") && value.endsWith("]");
  }

}
