/*
 * Drives the Spring-managed APIStepExecutionService end to end against the shared loopback servers
 * and asserts on the returned TestStepResultDTO. Each test writes a step as JSON whose URLs start
 * with BASE, and the URL assertions show that expansion turns BASE into servers.base. It then runs
 * the step with one fixed settings object. Most checks read the echo endpoint's JSON reply, which
 * reports the method, path, query, headers and body the server received. That way one run checks
 * both what was sent and what the service recorded. The settings resolve *|area| to shop, $|tok|
 * to r-77 and @|id| to 42.
 */
package com.draralio.apiautomator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepFailureCategory;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.handlers.EncryptDecryptService;
import com.draralio.apiautomator.service.APIStepExecutionService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** API step jobs B1, B2, B4, B8, B9 through the agent's APIStepExecutionService bean, against a loopback server. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class APIStepExecutionServiceTest {
  /**
   * One mapper parses steps and settings and reads the echo replies.
   */
  static final ObjectMapper JSON = new ObjectMapper();
  /**
   * Held statically, so every test in the class uses the same servers and base URL.
   */
  static final LoopbackServers servers = LoopbackServers.get();

  @Autowired
  APIStepExecutionService service;

  /**
   * BASE markers are expanded before parsing, so a step's URLs and file URLs point at the running
   * server.
   */
  static APIStepEntity step(String json) throws Exception {
    return JSON.readValue(servers.expand(json), APIStepEntity.class);
  }

  /**
   * Parsed anew on every call, so a test may change the returned settings, as the encryption test
   * does, without touching other tests.
   */
  static APIStepExecutionSettings settings() throws Exception {
    return JSON.readValue("""
        {"envSettings": {"jwtApiKey": "k"}, "runtimeTestData": {"tok": "r-77"},
         "environmentTestDataEntity": {"environmentProfileName": "dev",
           "variables": [{"key": "area", "value": "shop", "isEncrypted": false}]},
         "testDataProfileEntityList": [{"testDataIndex": 0, "testDataProfileEntity": {"name": "p",
           "testDataSets": [{"position": 0, "data": {"id": "42"}}]}}]}
        """, APIStepExecutionSettings.class);
  }

  TestStepResultDTO run(String json) throws Exception {
    return service.run(step(json), settings());
  }

  /**
   * Asserts success first, with the service's message as the failure text, so a failed step
   * reports why instead of failing later on a missing response body.
   */
  static JsonNode echo(TestStepResultDTO result) throws Exception {
    assertEquals(ResultConstant.SUCCESS, result.getResult(), result.getMessage());
    return JSON.readTree(result.getApiStepResultDTO().getApiStepResultResponse().getResponseBody());
  }

  @Test
  void restStepSendsEveryMethodWithPlaceholdersHeadersAndQuery() throws Exception {
    // HEAD is tested separately below because its reply has no echo body to parse.
    for (String method : List.of("GET", "POST", "PUT", "PATCH", "DELETE", "OPTIONS")) {
      // The disabled X-Off header must not be sent. The q parameter is added after the URL's own
      // fixed=1.
      TestStepResultDTO result = run("""
          {"stepType": "REST", "executionType": "EXECUTION", "requestType": "%s", "authenticationType": "NO_AUTH",
           "url": "BASE/echo/*|area|/@|id|?fixed=1",
           "headers": [{"headerName": "X-Token", "headerValue": "$|tok|", "headerType": "RAW"},
                       {"headerName": "X-Off", "headerValue": "no", "isDisabled": true}],
           "queryParameters": [{"parameterName": "q", "parameterValue": "pen", "parameterType": "RAW"}]}
          """.formatted(method));
      JsonNode echo = echo(result);
      assertEquals(method, echo.get("method").asText());
      assertEquals("/echo/shop/42", echo.get("path").asText());
      // The URL's own query comes first and the step's query parameters are appended to it.
      assertEquals("fixed=1&q=pen", echo.get("query").asText());
      assertEquals("r-77", echo.get("headers").get("x-token").asText());
      assertTrue(echo.get("headers").path("x-off").isMissingNode());
      APIStepResultDTO dto = result.getApiStepResultDTO();
      // getUrl holds the resolved URL with only its own query, and getOriginalUrl keeps the
      // placeholders as written.
      assertEquals(servers.base + "/echo/shop/42?fixed=1", dto.getUrl());
      assertEquals(servers.base + "/echo/*|area|/@|id|?fixed=1", dto.getOriginalUrl());
      assertEquals(200, dto.getApiStepResultResponse().getStatus());
      assertTrue(dto.getApiStepResultResponse().getResponseSize() > 0);
      assertTrue(dto.getApiStepResultResponse().getResultResponseHeaders().stream()
          .anyMatch(h -> h.getHeaderName().equals("X-served-by") && h.getHeaderValue().equals("loopback")));
    }
    // With encodeUrls the space in the path is encoded, since the echo shows the decoded path. The
    // parameter value x y&z arrives as x%20y%26z, with space as %20 rather than +.
    JsonNode encoded = echo(run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/a b?fixed=1", "advancedSettings": {"encodeUrls": true},
         "queryParameters": [{"parameterName": "q", "parameterValue": "x y&z", "parameterType": "RAW"}]}"""));
    assertEquals("/echo/a b", encoded.get("path").asText());
    assertEquals("fixed=1&q=x%20y%26z", encoded.get("query").asText());
    // A URL that is already encoded is not encoded twice: %2B stays %2B instead of becoming %252B.
    JsonNode alreadyEncoded = echo(run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/a%20b?pre=1%2B1", "advancedSettings": {"encodeUrls": true}}"""));
    assertEquals("/echo/a b", alreadyEncoded.get("path").asText());
    assertEquals("pre=1%2B1", alreadyEncoded.get("query").asText());
    // The %% yields a literal %26 after formatted. Inserting u:p@ after the scheme puts user info
    // in the URL. The query must keep %26, and the credentials must arrive as a Basic
    // authorization header.
    JsonNode userInfo = echo(run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "%s/echo/u?q=a%%26b"}""".formatted(servers.base.replace("://", "://u:p@"))));
    assertEquals("q=a%26b", userInfo.get("query").asText());
    assertEquals("Basic dTpw", userInfo.get("headers").get("authorization").asText());
    // HEAD still yields status 200, and the recorded body is an empty string rather than null.
    TestStepResultDTO head = run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "HEAD", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/h"}""");
    assertEquals(200, head.getApiStepResultDTO().getApiStepResultResponse().getStatus());
    assertEquals("", head.getApiStepResultDTO().getApiStepResultResponse().getResponseBody());
  }

  @Test
  void restStepSendsEachBodyType() throws Exception {
    // The template's one slot takes the body fields of each case.
    String base = """
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "POST", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/body", %s}""";
    assertEquals("", echo(run(base.formatted("\"bodyType\": \"NONE\""))).get("body").asText());

    // Each raw body type maps to the content-type prefix it must produce. startsWith leaves room
    // for a charset parameter.
    Map<String, String> rawTypes = Map.of("TEXT", "text/plain", "JSON", "application/json", "XML", "application/xml",
        "HTML", "text/html", "JAVASCRIPT", "text/javascript");
    for (Map.Entry<String, String> raw : rawTypes.entrySet()) {
      // The @|id| placeholder inside a raw body is resolved too, giving id=42 for every type.
      JsonNode echo = echo(run(base.formatted(
          "\"bodyType\": \"RAW\", \"rawBodyDetails\": {\"type\": \"" + raw.getKey() + "\", \"body\": \"id=@|id|\"}")));
      assertEquals("id=42", echo.get("body").asText());
      assertTrue(echo.get("headers").get("content-type").asText().startsWith(raw.getValue()), raw.getKey());
    }

    // The file part is fetched from fileUrl before sending, and its part takes the file name from
    // the URL's last segment.
    JsonNode form = echo(run(base.formatted("""
        "bodyType": "FORM_DATA", "formDataBodyDetails": [
          {"keyName": "note", "keyValue": "hello", "keyType": "RAW", "keyFormatType": "TEXT"},
          {"keyName": "upload", "keyFormatType": "FILE", "fileUrl": "BASE/files/data.bin"}]""")));
    String multipart = form.get("body").asText();
    assertTrue(form.get("headers").get("content-type").asText().startsWith("multipart/form-data;"));
    assertTrue(multipart.contains("name=\"note\"") && multipart.contains("hello"));
    assertTrue(multipart.contains("name=\"upload\"; filename=\"data.bin\"") && multipart.contains(LoopbackServers.FILE_TEXT));

    // Form values are encoded with + for spaces, unlike the query above. A PARAMETER key type
    // takes the bare name id and resolves it to 42.
    JsonNode urlEncoded = echo(run(base.formatted("""
        "bodyType": "X_WWW_FORM_URL_ENCODED", "urlEncodedFormDataBodyDetails": [
          {"keyName": "a", "keyValue": "1 2", "keyType": "RAW"}, {"keyName": "b", "keyValue": "id", "keyType": "PARAMETER"}]""")));
    assertEquals("a=1+2&b=42", urlEncoded.get("body").asText());
    assertTrue(urlEncoded.get("headers").get("content-type").asText().startsWith("application/x-www-form-urlencoded"));

    // A binary body is the fetched file's bytes as they are, sent as application/octet-stream.
    JsonNode binary = echo(run(base.formatted(
        "\"bodyType\": \"BINARY\", \"binaryBodyDetails\": {\"fileUrl\": \"BASE/files/data.bin\"}")));
    assertEquals(LoopbackServers.FILE_TEXT, binary.get("body").asText());
    assertEquals("application/octet-stream", binary.get("headers").get("content-type").asText());
  }

  /**
   * The empty advancedSettings object is an exact text that the advanced XPath cases below
   * replace.
   */
  static String verifyStep(String path, String verifications) {
    return """
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "BASE%s", "advancedSettings": {}, %s}""".formatted(path, verifications);
  }

  /**
   * Built through the mapper so quotes inside expected values, such as JSON bodies, are escaped
   * correctly.
   */
  static String bodyCheck(String type, String key, String condition, String value) throws Exception {
    return JSON.writeValueAsString(Map.of("verificationType", type, "keyName", key, "keyNameType", "RAW", "conditionType", condition,
        "keyValue", value));
  }

  @Test
  void verificationsPassAndFailWithTheirMessageAndCategory() throws Exception {
    // Every verification kind passes against /json. Price is compared numerically against 1.2,
    // tags as a JSON array, and the schema requires name and price. LENIENT accepts the one-field
    // body that STRICT rejects in the failures below, so lenient matching tolerates extra fields
    // in the response.
    TestStepResultDTO passing = run(verifyStep("/json", """
        "statusResponseSizeVerificationDetails": [
          {"keyName": "RESPONSE_STATUS", "keyValue": "200", "conditionType": "EQUALS"},
          {"keyName": "RESPONSE_TIME", "keyValue": "10000", "conditionType": "LESS_THAN"},
          {"keyName": "RESPONSE_SIZE", "keyValue": "10", "conditionType": "GREATER_THAN"}],
        "responseHeaderVerificationDetails": [
          {"keyName": "Content-type", "keyValue": "json", "conditionType": "CONTAINS"},
          {"keyName": "X-served-by", "keyValue": "^loop.*$", "conditionType": "REGEX"}],
        "responseBodyVerificationDetails": [%s, %s, %s, %s, %s, %s]""".formatted(
        bodyCheck("PATH", "$.name", "EQUALS", "pen"),
        bodyCheck("PATH", "$.price", "GREATER_THAN", "1.2"),
        bodyCheck("PATH", "$.tags", "EQUALS", "[\"a\",\"b\"]"),
        bodyCheck("PATH", "$.name", "IS_NOT_NULL", ""),
        bodyCheck("BODY", "", "LENIENT", "{\"name\": \"pen\"}"),
        bodyCheck("BODY", "", "SCHEMA", "{\"type\": \"object\", \"required\": [\"name\", \"price\"]}"))));
    assertEquals(ResultConstant.SUCCESS, passing.getResult(), passing.getMessage());
    // Besides the overall result, each body verification is recorded with its own SUCCESS result.
    assertTrue(passing.getApiStepResultDTO().getResponseBodyVerificationDetails().stream()
        .allMatch(v -> "SUCCESS".equals(v.getResult())));

    // Path checks on XML and HTML use XPath, including an attribute. The last case loads the
    // expected body from keyValueFileUrl, which points at the same /text resource, so EQUALS
    // holds.
    for (String[] check : new String[][]{
        {"/xml", bodyCheck("PATH", "/order/item", "EQUALS", "pen")},
        {"/xml", bodyCheck("PATH", "/order/@id", "EQUALS", "7")},
        {"/xml", bodyCheck("BODY", "", "LENIENT", "<order><qty>2</qty></order>")},
        {"/html", bodyCheck("PATH", "//h1[@id='t']", "EQUALS", "Hello")},
        {"/text", bodyCheck("BODY", "", "CONTAINS", "plain")},
        {"/text", "{\"verificationType\": \"BODY\", \"conditionType\": \"EQUALS\", \"keyValueFileUrl\": \"BASE/text\"}"}}) {
      TestStepResultDTO result = run(verifyStep(check[0], "\"responseBodyVerificationDetails\": [" + check[1] + "]"));
      assertEquals(ResultConstant.SUCCESS, result.getResult(), check[0] + " " + check[1] + ": " + result.getMessage());
    }
    // These XPath forms, an attribute, a text() node and element text containing a percent sign,
    // are checked with enableAdvancedJSONPathEvaluation switched on through the empty-object
    // replacement.
    for (String[] check : new String[][]{{"//h1/@id", "t"}, {"//h1/text()", "Hello"}, {"//a", "50% up"}}) {
      TestStepResultDTO result = run(verifyStep("/html", "\"responseBodyVerificationDetails\": [" + bodyCheck("PATH", check[0], "EQUALS", check[1])
          + "]").replace("{}", "{\"enableAdvancedJSONPathEvaluation\": true}"));
      assertEquals(ResultConstant.SUCCESS, result.getResult(), check[0] + ": " + result.getMessage());
    }

    // Each key is a verification fragment and each value the exact message it must produce,
    // spacing included. Map.of has no fixed order, so every case runs on its own.
    Map<String, String> failures = Map.of(
        "\"statusResponseSizeVerificationDetails\": [{\"keyName\": \"RESPONSE_STATUS\", \"keyValue\": \"201\", \"conditionType\": \"EQUALS\"}]",
        "Status validation Failed. Expected Status:  201, Actual Status: 200, Condition Type: EQUALS",
        "\"responseHeaderVerificationDetails\": [{\"keyName\": \"X-served-by\", \"keyValue\": \"cloud\", \"conditionType\": \"EQUALS\"}]",
        "Header validation Failed. Expected Header: cloud, Actual Header: loopback, Condition Type: EQUALS",
        "\"responseBodyVerificationDetails\": [" + bodyCheck("PATH", "$.name", "EQUALS", "ink") + "]",
        "JSON path validation failed",
        "\"responseBodyVerificationDetails\": [" + bodyCheck("BODY", "", "STRICT", "{\"name\": \"pen\"}") + "]",
        "JSON body validation failed");
    for (Map.Entry<String, String> failure : failures.entrySet()) {
      TestStepResultDTO result = run(verifyStep("/json", failure.getKey()));
      assertEquals(ResultConstant.FAILURE, result.getResult());
      assertEquals(failure.getValue(), result.getMessage());
      // Every verification failure is categorised as VALIDATION.
      assertEquals(APIStepFailureCategory.VALIDATION, result.getFailureCategory(), failure.getValue());
    }
  }

  @Test
  void mockTestTakesValuesFromTheStepsMockData() throws Exception {
    // In MOCK_TEST mode each placeholder takes the mockData entry matching its name, data type and
    // request part, not the settings. Without mock data, id would give 42 and tok r-77, and the
    // assertions expect m-1 to m-4 instead.
    JsonNode echo = echo(run("""
        {"stepType": "REST", "executionType": "MOCK_TEST", "requestType": "POST", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/@|id|",
         "headers": [{"headerName": "X-Mode", "headerValue": "mode", "headerType": "ENVIRONMENT_VARIABLE"}],
         "queryParameters": [{"parameterName": "t", "parameterValue": "tok", "parameterType": "RUNTIME_VARIABLE"}],
         "bodyType": "X_WWW_FORM_URL_ENCODED",
         "urlEncodedFormDataBodyDetails": [{"keyName": "user", "keyValue": "who", "keyType": "PARAMETER"}],
         "mockData": [
           {"variableName": "id", "dataType": "PARAMETER", "variableType": "URL", "variableValue": "m-1"},
           {"variableName": "mode", "dataType": "ENVIRONMENT_VARIABLE", "variableType": "REQUEST_HEADERS", "variableValue": "m-2"},
           {"variableName": "tok", "dataType": "RUNTIME_VARIABLE", "variableType": "QUERY_PARAMETERS", "variableValue": "m-3"},
           {"variableName": "who", "dataType": "PARAMETER", "variableType": "URL_ENCODED_FORM_DATA", "variableValue": "m-4"}]}
        """));
    assertEquals("/echo/m-1", echo.get("path").asText());
    assertEquals("m-2", echo.get("headers").get("x-mode").asText());
    assertEquals("t=m-3", echo.get("query").asText());
    assertEquals("user=m-4", echo.get("body").asText());
  }

  @Test
  void graphqlStepSendsQueryAndTypedVariables() throws Exception {
    // Variables are typed from the query's declarations, so their string values must be converted
    // per type.
    String query = "query Item($id: Int!, $on: Boolean, $f: Float, $g: Float, $h: Float, $obj: Filter, $name: String) { item(id: $id) { name } }";
    JsonNode echo = echo(run("""
        {"stepType": "GRAPHQL", "executionType": "EXECUTION", "requestType": "POST", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/graphql", "bodyType": "GRAPHQL",
         "graphqlQueryDetails": {"body": "%s"},
         "graphqlVariableDetails": [
           {"keyName": "id", "keyValue": "@|id|", "keyType": "RAW"}, {"keyName": "on", "keyValue": "true", "keyType": "RAW"},
           {"keyName": "f", "keyValue": "1.5", "keyType": "RAW"}, {"keyName": "obj", "keyValue": "{\\"a\\": 1}", "keyType": "RAW"},
           {"keyName": "g", "keyValue": "3", "keyType": "RAW"}, {"keyName": "h", "keyValue": "1.23456789", "keyType": "RAW"},
           {"keyName": "name", "keyValue": "7", "keyType": "RAW"}]}
        """.formatted(query)));
    assertTrue(echo.get("headers").get("content-type").asText().startsWith("application/json"));
    JsonNode body = JSON.readTree(echo.get("body").asText());
    assertEquals(query, body.get("query").asText());
    JsonNode variables = body.get("variables");
    // The parameter placeholder resolves to 42 and, declared Int!, is sent as a JSON integer.
    assertTrue(variables.get("id").isInt() && variables.get("id").asInt() == 42);
    assertTrue(variables.get("on").isBoolean() && variables.get("on").asBoolean());
    assertEquals(1.5, variables.get("f").asDouble());
    // Declared Float, the whole value 3 must still be a JSON number, and 1.23456789 must keep all
    // its digits.
    assertTrue(variables.get("g").isNumber() && variables.get("g").asDouble() == 3);
    assertEquals(1.23456789, variables.get("h").asDouble());
    assertEquals(1, variables.get("obj").get("a").asInt());
    // Declared String, the numeric-looking value 7 stays a JSON string.
    assertTrue(variables.get("name").isTextual());
  }

  @Test
  void refusedConnectionAndUnresolvedRuntimeVariableFailWithTheirMessages() throws Exception {
    // Nothing listens on closedPort, so the step fails with this message and no response object is
    // recorded.
    TestStepResultDTO refused = run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "http://127.0.0.1:%d/x"}""".formatted(servers.closedPort()));
    assertEquals(ResultConstant.FAILURE, refused.getResult());
    assertEquals("Error: Connection timed out. Connect to host '127.0.0.1' failed.", refused.getMessage());
    assertNull(refused.getApiStepResultDTO().getApiStepResultResponse());

    // The runtime variable nope is absent from the settings, so the step fails with a message
    // carrying bold markup around the name.
    TestStepResultDTO unresolved = run("""
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "BASE/items/$|nope|"}""");
    assertEquals(ResultConstant.FAILURE, unresolved.getResult());
    assertTrue(unresolved.getMessage().startsWith("No data available for runtime test data variable <b>nope</b>."),
        unresolved.getMessage());
  }

  /**
   * Produces the format the service is shown to decrypt: AES-GCM under the SHA-256 digest of the
   * key text, a random 12-byte IV and a 128-bit tag. It returns Base64 of the IV followed by
   * ciphertext and tag.
   */
  static String encrypt(String key, String text) throws Exception {
    byte[] iv = new byte[12];
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
        .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
    byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
  }

  @Test
  void encryptedEnvironmentValueIsDecryptedWithTheConfiguredKey() throws Exception {
    String stepJson = """
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "GET", "authenticationType": "NO_AUTH",
         "url": "BASE/echo/secret", "headers": [{"headerName": "X-Secret", "headerValue": "*|pass|", "headerType": "RAW"}]}""";
    APIStepExecutionSettings settings = settings();
    // Variable 0 is renamed to pass and marked encrypted, so *|pass| now needs decryption.
    settings.getEnvironmentTestDataEntity().getVariables().get(0).setKey("pass");
    settings.getEnvironmentTestDataEntity().getVariables().get(0).setIsEncrypted(true);
    settings.getEnvironmentTestDataEntity().getVariables().get(0).setValue(encrypt("test-key", "s3cret-value"));
    // The service reads the key from this system property, and the finally block clears it so no
    // other test sees it.
    System.setProperty(EncryptDecryptService.ENCRYPTION_KEY_PROPERTY, "test-key");
    try {
      assertEquals("s3cret-value", echo(service.run(step(stepJson), settings)).get("headers").get("x-secret").asText());
      // The decrypted value must be recorded in the settings' resolved secrets.
      assertTrue(settings.getResolvedSecrets().contains("s3cret-value"));

      // The same ciphertext under another key must fail the GCM tag check and end the step with
      // this message.
      System.setProperty(EncryptDecryptService.ENCRYPTION_KEY_PROPERTY, "other-key");
      TestStepResultDTO wrongKey = service.run(step(stepJson), settings);
      assertEquals(ResultConstant.FAILURE, wrongKey.getResult());
      assertEquals("Error: Unable to decrypt the encrypted test data value", wrongKey.getMessage());
    } finally {
      System.clearProperty(EncryptDecryptService.ENCRYPTION_KEY_PROPERTY);
    }
  }
}
