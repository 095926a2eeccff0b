package com.draralio.apiautomator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draralio.StandIn;
import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceLoginMethod;
import com.draralio.apiautomator.service.APIStepExecutionService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** SF_API and SOQL steps through APIStepExecutionService against stubs/salesforce_stub.py. */
@SpringBootTest(classes = APIStepExecutionService.class)
class SalesforceStepTest {
  private static final ObjectMapper JSON = new ObjectMapper();
  private static StandIn stub;
  private static String base;

  @Autowired
  private APIStepExecutionService service;

  @BeforeAll
  static void startStub() throws Exception {
    stub = new StandIn("salesforce_stub.py", "sf@example.com", "secretTOKEN", "client-1", "client-secret", "refresh-1");
    base = stub.url;
    System.setProperty("salesforce.login.url", base);
    System.setProperty("salesforce.test.url", base);
  }

  @AfterAll
  static void stopStub() {
    stub.close();
  }

  /** Username-password login against the production host, OAuth against the sandbox host. */
  private APIStepExecutionSettings settings(SalesforceLoginMethod method, String password) throws Exception {
    return JSON.readValue("""
        {"runtimeTestData": {}, "salesforceExecutionMetadata": {"salesforceConnectionsMap": {"org": {
          "name": "org", "isSandbox": %s, "username": "sf@example.com", "password": "%s", "securityToken": "TOKEN",
          "loginMethod": "%s", "clientId": "client-1", "clientSecret": "client-secret", "refreshToken": "refresh-1",
          "authEndpoint": "%s"}}}}""".formatted(method == SalesforceLoginMethod.OAUTH, password, method, base),
        APIStepExecutionSettings.class);
  }

  private TestStepResultDTO run(String stepType, String requestType, String details, String extra,
                                APIStepExecutionSettings settings) throws Exception {
    APIStepEntity step = JSON.readValue("""
        {"stepType": "%s", "executionType": "EXECUTION", "requestType": "%s", "authenticationType": "SALESFORCE_CONNECTION",
         "salesforceAPIStepDetails": {"connectionName": "org", "connectionType": "RAW"%s}%s}"""
        .formatted(stepType, requestType, details, extra), APIStepEntity.class);
    return service.run(step, settings);
  }

  /** The record id as runtime variable accountId, or through a data generator function reading it. */
  private static final String RUNTIME_ID = ", \"recordId\": \"accountId\", \"recordIdType\": \"RUNTIME_VARIABLE\"";
  private static final String GENERATED_ID = """
      , "recordId": "accountId", "recordIdType": "DATA_GENERATOR", "recordIdTestDataFunction": {"classPackage": "java.lang",
      "className": "String", "functionName": "valueOf", "argumentTypes": {"arg0": "java.lang.Object"},
      "arguments": [{"argumentName": "arg0", "argumentValue": "accountId", "argumentValueType": "RUNTIME_VARIABLE"}]}""";

  private TestStepResultDTO sObject(String requestType, String record, String body, APIStepExecutionSettings settings)
      throws Exception {
    String fields = body == null ? "" : ", \"bodyType\": \"SALESFORCE_API_BODY\", \"salesforceAPIStepBodyDetails\": " + body;
    return run("SF_API", requestType, ", \"salesforceObject\": \"Account\"" + record, fields, settings);
  }

  private TestStepResultDTO soql(String query, APIStepExecutionSettings settings) throws Exception {
    return run("SOQL", "GET", "", """
        , "advancedSettings": {"encodeUrls": true},
        "salesforceAPIStepParameterDetails": [{"parameterName": "q", "parameterValue": "%s", "parameterType": "RAW"}]"""
        .formatted(query), settings);
  }

  private static int status(TestStepResultDTO result) {
    assertEquals(ResultConstant.SUCCESS, result.getResult(), result.getMessage());
    return result.getApiStepResultDTO().getApiStepResultResponse().getStatus();
  }

  private static JsonNode body(TestStepResultDTO result) throws Exception {
    return JSON.readTree(result.getApiStepResultDTO().getApiStepResultResponse().getResponseBody());
  }

  @ParameterizedTest
  @EnumSource(SalesforceLoginMethod.class)
  void createReadUpdateQueryDeleteRecord(SalesforceLoginMethod method) throws Exception {
    APIStepExecutionSettings settings = settings(method, "secret");
    String name = "Acme " + method;

    TestStepResultDTO created = sObject("POST", "", """
        [{"parameterName": "Name", "parameterValue": "%s", "parameterType": "RAW"},
         {"parameterName": "Industry", "parameterValue": "Energy", "parameterType": "RAW"}]""".formatted(name), settings);
    assertEquals(201, status(created));
    String id = body(created).get("id").asText();
    settings.getRuntimeTestData().put("accountId", id);

    TestStepResultDTO read = sObject("GET", RUNTIME_ID, null, settings);
    assertEquals(200, status(read));
    assertEquals(name, body(read).get("Name").asText());

    assertEquals(204, status(sObject("PATCH", GENERATED_ID, """
        [{"parameterName": "Industry", "parameterValue": "Banking", "parameterType": "RAW"}]""", settings)));

    TestStepResultDTO found = soql("SELECT Id, Industry FROM Account WHERE Name = '" + name + "'", settings);
    assertEquals(200, status(found));
    assertEquals(1, body(found).get("totalSize").asInt());
    assertEquals(id, body(found).at("/records/0/Id").asText());
    assertEquals("Banking", body(found).at("/records/0/Industry").asText());

    assertEquals(204, status(sObject("DELETE", RUNTIME_ID, null, settings)));
    assertEquals(404, status(sObject("GET", RUNTIME_ID, null, settings)));
    assertEquals(0, body(soql("SELECT Id FROM Account WHERE Name = '" + name + "'", settings)).get("totalSize").asInt());
  }

  @Test
  void failuresCarrySalesforceMessages() throws Exception {
    TestStepResultDTO wrongPassword = sObject("POST", "", "[]", settings(SalesforceLoginMethod.USERNAME_PASSWORD, "wrong"));
    assertEquals(ResultConstant.FAILURE, wrongPassword.getResult());
    assertTrue(wrongPassword.getMessage().contains("Invalid username, password, security token; or user locked out."),
        wrongPassword.getMessage());

    TestStepResultDTO malformed = soql("SELEC Id FROM Account", settings(SalesforceLoginMethod.USERNAME_PASSWORD, "secret"));
    assertEquals(ResultConstant.FAILURE, malformed.getResult());
    assertTrue(malformed.getMessage().contains("MALFORMED_QUERY"), malformed.getMessage());

    TestStepResultDTO noQuery = run("SOQL", "GET", "", "", settings(SalesforceLoginMethod.USERNAME_PASSWORD, "secret"));
    assertEquals(ResultConstant.FAILURE, noQuery.getResult());
    assertTrue(noQuery.getMessage().contains("MALFORMED_QUERY"), noQuery.getMessage());
  }
}
