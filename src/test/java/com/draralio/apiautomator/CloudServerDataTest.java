/*
 * Runs API steps through the Spring-wired APIStepExecutionService against two local endpoints: an
 * in-process HttpServer with fixed /login, /echo and /fn.jar routes, and the cloud server started
 * through StandIn with a JWT key and a functions file. start() builds and serves the custom
 * function jar before writing the functions file that names its URL, then sets the encryption key
 * property that encrypt() mirrors. Each test builds fresh settings pointing at the cloud URL, runs
 * one or more steps and checks the echoed query and X-Echo header, the returned variables,
 * verification results or the cloud server's log.
 */
package com.draralio.apiautomator;

import com.draralio.StandIn;
import com.draralio.DraralioAgentApplication;
import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.APIStepTestDataFunctionEntity;
import com.draralio.apiautomator.entity.testdata.APIEnvironmentTestDataEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataProfileDetailsEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataProfileEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataSetEntity;
import com.draralio.apiautomator.entity.testdata.APIVariableEntity;
import com.draralio.apiautomator.entity.types.APIDataType;
import com.draralio.apiautomator.entity.types.APIExecutionType;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.entity.types.APIStepBodyType;
import com.draralio.apiautomator.entity.types.APIStepDataGenArgValueType;
import com.draralio.apiautomator.entity.types.APIStepQueryParameterType;
import com.draralio.apiautomator.entity.types.APIStepRequestHeaderType;
import com.draralio.apiautomator.entity.types.APIStepRequestType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyVerificationType;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import com.draralio.apiautomator.entity.types.APIStepType;
import com.draralio.apiautomator.entity.types.CustomFunctionType;
import com.draralio.apiautomator.handlers.EncryptDecryptService;
import com.draralio.apiautomator.service.APIStepExecutionService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.settings.CloudApiUrlBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** B5/B6: response variables, test data and the JSON-path service against the cloud server stand-in. */
@SpringBootTest(classes = DraralioAgentApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class CloudServerDataTest {
  /**
   * Sent as jwtApiKey by every settings() call; the first test swaps in another value to see what
   * still resolves without it.
   */
  private static final String JWT = "jwt-test-key";
  /**
   * Local API server on an ephemeral loopback port, shared by all tests and stopped in stop().
   */
  private static HttpServer api;
  private static StandIn cloud;
  private static String apiUrl;
  private static String cloudUrl;
  /**
   * Compiled Greeter jar, served at /fn.jar and named by URL both in the functions file and in the
   * third test's function entity.
   */
  private static byte[] jar;

  @Autowired
  private APIStepExecutionService service;

  @BeforeAll
  static void start() throws Exception {
    Path dir = Files.createTempDirectory("cloud-test");
    jar = buildFunctionJar(dir);
    // Port 0 lets the OS pick a free port, so apiUrl can only be built after start() from the
    // bound address.
    api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    api.createContext("/login", ex -> {
      ex.getResponseHeaders().add("Content-Type", "application/json");
      ex.getResponseHeaders().add("Trace", "tr-9");
      // The cookie value is percent-encoded; the first test expects it stored as c/v.
      ex.getResponseHeaders().add("Set-Cookie", "sid=c%2Fv; Path=/");
      reply(ex, 200, "{\"token\":\"t-42\",\"user\":{\"id\":5,\"tags\":[\"a\",\"b\"]}}".getBytes());
    });
    // Answers the raw query and the X-Echo header joined by one space; either one missing prints
    // as null through string concatenation.
    api.createContext("/echo", ex -> reply(ex, 200, (ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("X-Echo")).getBytes()));
    api.createContext("/fn.jar", ex -> reply(ex, 200, jar));
    api.start();
    apiUrl = "http://127.0.0.1:" + api.getAddress().getPort();

    Path functions = dir.resolve("functions.json");
    // Two generator definitions: a classpath method and the jar method, whose download URL needs
    // apiUrl, which is why this runs after the server starts.
    Files.writeString(functions, "[{\"package\":\"org.apache.commons.lang3\",\"class\":\"StringUtils\",\"function\":\"reverse\",\"type\":1,"
        + "\"args_types\":{\"arg0\":\"java.lang.String\"}},{\"package\":\"fn\",\"class\":\"Greeter\",\"function\":\"greet\",\"type\":4,"
        + "\"binary_file_url\":\"" + apiUrl + "/fn.jar\",\"args_types\":{\"arg0\":\"java.lang.String\",\"arg1\":\"int\"}}]");
    // The cloud server gets the JWT key and the functions file path; the tests read its url and
    // log.
    cloud = new StandIn("cloud_server_stub.py", JWT, functions.toString());
    cloudUrl = cloud.url;
    // The same string encrypt() hashes into its AES key, so values it produces can be decrypted
    // during a run.
    System.setProperty(EncryptDecryptService.ENCRYPTION_KEY_PROPERTY, "test-secret-key");
  }

  @AfterAll
  static void stop() {
    api.stop(0);
    cloud.close();
  }

  @Test
  void responseVariablesStoredByOneStepAreReadByTheNext() {
    APIStepEntity login = step("/login");
    login.setResponseVariablesDetails(new ArrayList<>(List.of(variable(APIStepResponseVariableType.BODY, "token", "$.token"),
        variable(APIStepResponseVariableType.BODY, "uid", "$.user.id"), variable(APIStepResponseVariableType.HEADER, "trace", "Trace"),
        variable(APIStepResponseVariableType.HEADER, "absent", "X-Absent"),
        variable(APIStepResponseVariableType.STATUS, "code", "RESPONSE_STATUS"), variable(APIStepResponseVariableType.COOKIE, "sid", "sid"))));
    APIStepExecutionSettings settings = settings();
    TestStepResultDTO first = service.run(login, settings);
    assertEquals(ResultConstant.SUCCESS, first.getResult(), first.getMessage());
    // The expected order is header values, then status, cookie and body values, not the
    // declaration order; the absent header yields null.
    assertEquals(Arrays.asList("tr-9", null, "200", "c/v", "t-42", "5"), first.getApiStepResultDTO().getResponseVariablesDetails().stream()
        .map(APIStepResultResponseVariablesDTO::getVariableValue).toList());

    // Runtime test data in the settings wins over the uid stored from the login response: u
    // resolves to from-settings, not 5.
    settings.setRuntimeTestData(Map.of("uid", "from-settings"));
    APIStepEntity echo = step("/echo?t=$|token|&u=$|uid|&tr=$|trace|&s=$|code|&c=$|sid|");
    // An unknown $|name| placeholder in a RAW header is expected to stay as written instead of
    // failing the step.
    echo.setHeaders(new ArrayList<>(List.of(header("X-Echo", "$|unknown|", APIStepRequestHeaderType.RAW, null))));
    assertEquals("t=t-42&u=from-settings&tr=tr-9&s=200&c=c/v $|unknown|", body(service.run(echo, settings)));

    APIStepEntity unknown = step("/echo");
    // A RUNTIME_VARIABLE query parameter with no known value must fail the step, with the variable
    // name in the message.
    unknown.setQueryParameters(new ArrayList<>(List.of(parameter("x", "unknown", APIStepQueryParameterType.RUNTIME_VARIABLE))));
    TestStepResultDTO failed = service.run(unknown, settings);
    assertEquals(ResultConstant.FAILURE, failed.getResult());
    assertTrue(failed.getMessage().contains("unknown"), failed.getMessage());

    // With a wrong JWT key the stored $|token| is expected to stay literal, while uid still
    // resolves from the settings' runtime test data.
    settings.getEnvSettings().put("jwtApiKey", "wrong-key");
    APIStepEntity unauthorized = step("/echo?u=$|uid|");
    unauthorized.setHeaders(new ArrayList<>(List.of(header("X-Echo", "$|token|", APIStepRequestHeaderType.RAW, null))));
    assertEquals("u=from-settings $|token|", body(service.run(unauthorized, settings)));
    assertEquals(cloudUrl + "/api/agents/test_data/id/", CloudApiUrlBuilder.getTestDataBaseURL(cloudUrl));
  }

  @Test
  void environmentParameterAndRandomPlaceholders() throws Exception {
    APIStepExecutionSettings settings = settings();
    APIEnvironmentTestDataEntity environment = new APIEnvironmentTestDataEntity();
    // pwd holds an encrypted value that must be decrypted before substitution; region is used as
    // is.
    environment.setVariables(List.of(envVariable("pwd", encrypt("s3cret"), true), envVariable("region", "eu", false)));
    settings.setEnvironmentTestDataEntity(environment);
    APIStepTestDataProfileEntity profile = new APIStepTestDataProfileEntity();
    profile.setTestDataSets(List.of(dataSet(0, "zed"), dataSet(1, "amy")));
    APIStepTestDataProfileDetailsEntity details = new APIStepTestDataProfileDetailsEntity();
    // Index 1 selects the data set at position 1, so the PARAMETER query u resolves to amy, not
    // zed.
    details.setTestDataIndex(1);
    details.setTestDataProfileEntity(profile);
    settings.setTestDataProfileEntityList(List.of(details));

    // *|name| reads environment variables; ~|8| must expand to eight letters or digits, as the
    // regex below requires.
    APIStepEntity echo = step("/echo?p=*|pwd|&r=*|region|&n=~|8|");
    echo.setQueryParameters(new ArrayList<>(List.of(parameter("u", "user", APIStepQueryParameterType.PARAMETER))));
    String body = body(service.run(echo, settings));
    // No X-Echo header is set, so the echoed body ends with null.
    assertTrue(body.matches("p=s3cret&r=eu&n=[A-Za-z0-9]{8}&u=amy null"), body);
    // The decrypted password must be recorded among the settings' resolved secrets.
    assertTrue(settings.getResolvedSecrets().contains("s3cret"));
  }

  @Test
  void dataGeneratorsFromTheClasspathAndFromACustomJar() throws Exception {
    // !|Class.method(type:value,...)| calls a generator inline: reverse of abc gives cba, and
    // greet from the downloaded jar repeats Ann twice.
    APIStepEntity echo = step("/echo?d=!|StringUtils.reverse(String:abc)|&c=!|Greeter.greet(String:Ann,int:2)|");
    APIStepTestDataFunctionEntity function = new APIStepTestDataFunctionEntity();
    function.setClassPackage("fn");
    function.setClassName("Greeter");
    function.setFunctionName("greet");
    function.setBinaryFileUrl(apiUrl + "/fn.jar");
    function.setCustomFunctionType(CustomFunctionType.CustomTestData);
    function.setArgumentTypes(Map.of("arg0", "java.lang.String", "arg1", "int"));
    function.setArguments(List.of(argument("arg0", "Bo"), argument("arg1", "3")));
    // A DATA_GENERATOR header takes its call from the function entity, so greet(Bo, 3) gives
    // BoBoBo.
    echo.setHeaders(new ArrayList<>(List.of(header("X-Echo", "greet", APIStepRequestHeaderType.DATA_GENERATOR, function))));
    assertEquals("d=cba&c=AnnAnn BoBoBo", body(service.run(echo, settings())));

    APIStepExecutionSettings settings = settings();
    APIEnvironmentTestDataEntity environment = new APIEnvironmentTestDataEntity();
    environment.setVariables(List.of(envVariable("pwd", encrypt("s3cret"), true), envVariable("times", "2", false)));
    settings.setEnvironmentTestDataEntity(environment);
    List<APIStepDataGeneratorArgumentsEntity> arguments = List.of(argument("arg0", "pwd"), argument("arg1", "times"));
    // Arguments now name environment variables: pwd decrypts to s3cret and times is 2, so greet
    // returns s3crets3cret.
    arguments.forEach(argument -> argument.setArgumentValueType(APIStepDataGenArgValueType.ENVIRONMENT_VARIABLE));
    function.setArguments(arguments);
    // Dropping the inline query makes the echo start with null.
    echo.setUrl(apiUrl + "/echo");
    TestStepResultDTO secret = service.run(echo, settings);
    assertEquals("null s3crets3cret", body(secret));
    // Feeding an encrypted variable into the generator must flag the header result as holding a
    // password.
    assertEquals(Boolean.TRUE, secret.getApiStepResultDTO().getHeaders().get(0).getHasPassword());
  }

  @Test
  void jsonPathServiceAnswersVerificationsAndLocalEvaluationTakesOverWhenItCannot() throws Exception {
    APIStepExecutionSettings settings = settings();
    // Enabling the feature with codeNavUrl sends JSON-path evaluation to the cloud server's
    // code_nav service.
    settings.setIsJsonPathFeatureEnabled(true);
    settings.setCodeNavUrl(cloudUrl);
    APIStepEntity login = step("/login");
    login.setResponseBodyVerificationDetails(new ArrayList<>(List.of(pathVerification("$.user.tags[1]", "b"),
        pathVerification("$.user.tags.length()", "2"))));
    TestStepResultDTO result = service.run(login, settings);
    assertEquals(ResultConstant.SUCCESS, result.getResult(), result.getMessage());
    String log = Files.readString(cloud.log);
    // The log must hold one json_path call answered 201 and one answered 400 while the step still
    // succeeds, so the path the service rejected was checked locally.
    assertTrue(log.contains("\"POST /code_nav/json_path HTTP/1.1\" 201") && log.contains("\"POST /code_nav/json_path HTTP/1.1\" 400"), log);
  }

  /**
   * Fresh settings per call keep runtime data and environment changes inside one test; the env map
   * is a mutable HashMap because the first test replaces jwtApiKey in it.
   */
  private static APIStepExecutionSettings settings() {
    APIStepExecutionSettings settings = new APIStepExecutionSettings();
    settings.setCloudServerUrl(cloudUrl);
    settings.setDriverSessionId("session-1");
    // nanoTime gives each settings object its own envRunId.
    settings.setEnvSettings(new HashMap<>(Map.of("jwtApiKey", JWT, "envRunId", String.valueOf(System.nanoTime()))));
    return settings;
  }

  /**
   * A REST GET with no auth and no body at apiUrl plus the given path, which may carry an inline
   * query; tests add headers, parameters or variables afterwards.
   */
  private static APIStepEntity step(String path) {
    APIStepEntity step = new APIStepEntity();
    step.setType(APIDataType.STEP);
    step.setStepType(APIStepType.REST);
    step.setExecutionType(APIExecutionType.EXECUTION);
    step.setRequestType(APIStepRequestType.GET);
    step.setAuthenticationType(APIStepAuthenticationType.NO_AUTH);
    step.setBodyType(APIStepBodyType.NONE);
    step.setUrl(apiUrl + path);
    return step;
  }

  /**
   * Asserts success first, showing the service message on failure, then returns the raw response
   * body.
   */
  private static String body(TestStepResultDTO result) {
    assertEquals(ResultConstant.SUCCESS, result.getResult(), result.getMessage());
    return result.getApiStepResultDTO().getApiStepResultResponse().getResponseBody();
  }

  /**
   * The token is a JSON path, header name, cookie name or status token depending on the type, as
   * the first test uses them.
   */
  private static APIStepResponseVariablesEntity variable(APIStepResponseVariableType type, String name, String token) {
    APIStepResponseVariablesEntity variable = new APIStepResponseVariablesEntity();
    variable.setVariableType(type);
    variable.setVariableName(name);
    variable.setVariableToken(token);
    return variable;
  }

  /**
   * function is null for every type except DATA_GENERATOR in these tests.
   */
  private static APIStepHeaderEntity header(String name, String value, APIStepRequestHeaderType type, APIStepTestDataFunctionEntity function) {
    APIStepHeaderEntity header = new APIStepHeaderEntity();
    header.setHeaderName(name);
    header.setHeaderValue(value);
    header.setHeaderType(type);
    header.setTestDataFunction(function);
    return header;
  }

  private static APIStepQueryParameterEntity parameter(String name, String value, APIStepQueryParameterType type) {
    APIStepQueryParameterEntity parameter = new APIStepQueryParameterEntity();
    parameter.setParameterName(name);
    parameter.setParameterValue(value);
    parameter.setParameterType(type);
    return parameter;
  }

  /**
   * Defaults to a RAW value; the third test switches arguments to environment variables
   * afterwards.
   */
  private static APIStepDataGeneratorArgumentsEntity argument(String name, String value) {
    APIStepDataGeneratorArgumentsEntity argument = new APIStepDataGeneratorArgumentsEntity();
    argument.setArgumentName(name);
    argument.setArgumentValue(value);
    argument.setArgumentValueType(APIStepDataGenArgValueType.RAW);
    return argument;
  }

  private static APIVariableEntity envVariable(String key, String value, boolean encrypted) {
    APIVariableEntity variable = new APIVariableEntity();
    variable.setKey(key);
    variable.setValue(value);
    variable.setIsEncrypted(encrypted);
    return variable;
  }

  private static APIStepTestDataSetEntity dataSet(int position, String user) {
    APIStepTestDataSetEntity set = new APIStepTestDataSetEntity();
    set.setPosition(position);
    set.setData(Map.of("user", user));
    return set;
  }

  /**
   * keyName carries the JSON path and keyValue the expected text compared with EQUALS.
   */
  private static APIStepResponseBodyVerificationEntity pathVerification(String path, String expected) {
    APIStepResponseBodyVerificationEntity verification = new APIStepResponseBodyVerificationEntity();
    verification.setVerificationType(APIStepResponseBodyVerificationType.PATH);
    verification.setKeyName(path);
    verification.setKeyNameType("RAW");
    verification.setKeyValue(expected);
    verification.setConditionType(APIStepResponseConditionType.EQUALS);
    return verification;
  }

  // AES/GCM with the SHA-256 digest of the key setting: what EncryptDecryptService decrypts
  private static String encrypt(String value) throws Exception {
    // 12-byte random nonce, the usual GCM size, fresh for each value.
    byte[] iv = new byte[12];
    new SecureRandom().nextBytes(iv);
    byte[] key = MessageDigest.getInstance("SHA-256").digest("test-secret-key".getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
    // Layout of the result before Base64: nonce, then ciphertext with its 128-bit tag appended by
    // GCM.
    byte[] out = new byte[iv.length + sealed.length];
    System.arraycopy(iv, 0, out, 0, iv.length);
    System.arraycopy(sealed, 0, out, iv.length, sealed.length);
    return Base64.getEncoder().encodeToString(out);
  }

  // A custom data generator jar: fn.Greeter.greet(String, int) on an instance
  private static byte[] buildFunctionJar(Path dir) throws Exception {
    Path source = dir.resolve("fn/Greeter.java");
    Files.createDirectories(source.getParent());
    Files.writeString(source, "package fn; public class Greeter { public String greet(String name, int times) { return name.repeat(times); } }");
    // getSystemJavaCompiler is only present on a JDK; run returns 0 when compilation succeeds.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The jar holds no manifest, only the class entry at its package path.
    try (JarOutputStream out = new JarOutputStream(bytes)) {
      out.putNextEntry(new JarEntry("fn/Greeter.class"));
      out.write(Files.readAllBytes(dir.resolve("fn/Greeter.class")));
    }
    return bytes.toByteArray();
  }

  /**
   * Sends the exact body length and closes the exchange; a length of 0 would make HttpServer send
   * a chunked body instead.
   */
  private static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
