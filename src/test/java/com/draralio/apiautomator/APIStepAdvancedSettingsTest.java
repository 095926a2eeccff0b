/*
 * Checks redirects, TLS, timeouts, tunnelling and cookies end to end. run fills a REST step JSON
 * template and the Spring service executes it. Each case then reads either the failure message or
 * the JSON from APIStepExecutionServiceTest.echo describing the request the server saw. The
 * servers object is shared by every test in the class.
 */
package com.draralio.apiautomator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.service.APIStepExecutionService;
import com.draralio.apiautomator.service.CookieManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Job B7: the step's advanced settings, through APIStepExecutionService against loopback HTTP/HTTPS servers and a proxy. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class APIStepAdvancedSettingsTest {
  static final LoopbackServers servers = LoopbackServers.get();

  @Autowired
  APIStepExecutionService service;

  /**
   * more is appended raw after advancedSettings inside the object, so it must be empty or start
   * with a comma.
   */
  TestStepResultDTO run(String method, String url, String advancedSettings, String more) throws Exception {
    String json = """
        {"stepType": "REST", "executionType": "EXECUTION", "requestType": "%s", "authenticationType": "NO_AUTH",
         "url": "%s", "advancedSettings": %s %s}""".formatted(method, url, advancedSettings, more);
    return service.run(APIStepExecutionServiceTest.step(json), APIStepExecutionServiceTest.settings());
  }

  TestStepResultDTO run(String url, String advancedSettings) throws Exception {
    return run("GET", url, advancedSettings, "");
  }

  /**
   * Starts with a comma to fit run's template, and adds an Authorization header and a text body
   * for the redirect checks.
   */
  static final String AUTH_AND_BODY = """
      , "headers": [{"headerName": "Authorization", "headerValue": "Bearer t-1", "headerType": "RAW"}],
      "bodyType": "RAW", "rawBodyDetails": {"type": "TEXT", "body": "payload"}""";

  @Test
  void redirectsFollowTheirSettings() throws Exception {
    // Three 302 hops are expected to end at /echo/done, keeping POST, body and Authorization, with
    // the referer naming the last hop, /redirect/1.
    JsonNode kept = APIStepExecutionServiceTest.echo(run("POST", "BASE/redirect/3?status=302", """
        {"followRedirect": true, "maxRedirections": 5, "followOriginalHttpMethodOnRedirect": true,
         "followAuthorizationHeader": true}""", AUTH_AND_BODY));
    assertEquals("/echo/done", kept.get("path").asText());
    assertEquals("POST", kept.get("method").asText());
    assertEquals("payload", kept.get("body").asText());
    assertEquals("Bearer t-1", kept.get("headers").get("authorization").asText());
    assertEquals(servers.base + "/redirect/1?status=302", kept.get("headers").get("referer").asText());

    // Without the keep flags, the redirect is expected to switch to GET and drop the body and
    // Authorization. With removeReferrerOnRedirect it must also send no referer.
    JsonNode changed = APIStepExecutionServiceTest.echo(run("POST", "BASE/redirect/1", """
        {"followRedirect": true, "removeReferrerOnRedirect": true}""", AUTH_AND_BODY));
    assertEquals("GET", changed.get("method").asText());
    assertEquals("", changed.get("body").asText());
    assertTrue(changed.get("headers").path("authorization").isMissingNode());
    assertTrue(changed.get("headers").path("referer").isMissingNode());

    // Three hops against a limit of 2 must fail, with the limit in the message.
    TestStepResultDTO tooMany = run("BASE/redirect/3", "{\"followRedirect\": true, \"maxRedirections\": 2}");
    assertEquals(ResultConstant.FAILURE, tooMany.getResult());
    assertTrue(tooMany.getMessage().contains("Maximum redirects (2) exceeded"), tooMany.getMessage());

    TestStepResultDTO notFollowed = run("BASE/redirect/3", "{\"followRedirect\": false}");
    // When redirects are not followed, the first 302 becomes the step's response status.
    assertEquals(302, notFollowed.getApiStepResultDTO().getApiStepResultResponse().getStatus());

    // Expects the redirect to land on an endpoint reporting clientCertificate none, with SSL
    // verification disabled for it.
    JsonNode otherPort = APIStepExecutionServiceTest.echo(run("BASE/elsewhere", "{\"followRedirect\": true, \"enableSslVerification\": false}"));
    assertEquals("none", otherPort.get("clientCertificate").asText());
  }

  @Test
  void tlsVerificationClientCertificateAndProtocols() throws Exception {
    TestStepResultDTO verified = run("HTTPS_BASE/echo/tls", "{}");
    // Default settings verify the server certificate, and the self-signed loopback server is
    // expected to fail that check.
    assertEquals(ResultConstant.FAILURE, verified.getResult());
    assertEquals("SSL Error: Self signed certificate in certificate chain", verified.getMessage());

    JsonNode unverified = APIStepExecutionServiceTest.echo(run("HTTPS_BASE/echo/tls", "{\"enableSslVerification\": false}"));
    assertEquals("none", unverified.get("clientCertificate").asText());

    String clientCertificate = """
        {"clientCertificates": [{"host": "127.0.0.1", "port": %d, "format": "PFX", "certificateContent": "%s",
          "passphrase": "%s", "caCertificateContent": "%s"}]}""".formatted(
        Integer.parseInt(servers.httpsBase.substring(servers.httpsBase.lastIndexOf(':') + 1)),
        Base64.getEncoder().encodeToString(servers.clientP12), LoopbackServers.PASSWORD,
        Base64.getEncoder().encodeToString(servers.serverCertificate));
    JsonNode withCertificate = APIStepExecutionServiceTest.echo(run("HTTPS_BASE/echo/tls", clientCertificate));
    assertEquals("CN=api-step-client", withCertificate.get("clientCertificate").asText());
    // The same entry with caCertificate as the trusted CA must fail with the expected SSL message.
    TestStepResultDTO unknownExtension = run("HTTPS_BASE/echo/tls", clientCertificate.replace(
        Base64.getEncoder().encodeToString(servers.serverCertificate), Base64.getEncoder().encodeToString(servers.caCertificate)));
    assertEquals(ResultConstant.FAILURE, unknownExtension.getResult());
    assertEquals("SSL Error: unrecognized critical extension(s)", unknownExtension.getMessage());

    // Expects the handshake to need TLSv1.2: disabling it fails, while disabling only TLSv1.3
    // still succeeds.
    TestStepResultDTO noCommonProtocol = run("HTTPS_BASE/echo/tls",
        "{\"enableSslVerification\": false, \"protocolsDisableDuringHandshake\": [\"TLSv1.2\"]}");
    assertEquals(ResultConstant.FAILURE, noCommonProtocol.getResult());
    assertTrue(noCommonProtocol.getMessage().startsWith("SSL Error: "), noCommonProtocol.getMessage());
    APIStepExecutionServiceTest.echo(run("HTTPS_BASE/echo/tls",
        "{\"enableSslVerification\": false, \"protocolsDisableDuringHandshake\": [\"TLSv1.3\"]}"));
  }

  @Test
  void timeoutTunnelAndPerThreadCookies() throws Exception {
    TestStepResultDTO late = run("BASE/slow", "{\"requestTimeout\": 1}");
    assertEquals(ResultConstant.FAILURE, late.getResult());
    assertEquals("Error: Socket timed out. Server took too long to respond.", late.getMessage());

    APIStepExecutionServiceTest.echo(run("HTTPS_BASE/echo/tunnel", """
        {"enableSslVerification": false, "connectTunnelName": "loopback", "connectTunnelHostname": "127.0.0.1",
         "connectTunnelPort": %d}""".formatted(servers.proxyPort)));
    assertEquals(1, servers.proxied.size());
    assertEquals("CONNECT " + servers.httpsBase.substring("https://".length()), servers.proxied.get(0));

    // Clearing first keeps cookies from earlier steps out. Then a cookie set in this thread must
    // come back on the next call in the same thread.
    CookieManager.clear();
    String cookies = "{\"cookieManagement\": true}";
    assertEquals(ResultConstant.SUCCESS, run("BASE/cookie/set", cookies).getResult());
    assertEquals("sid=abc123", APIStepExecutionServiceTest.echo(run("BASE/echo/c", cookies)).get("headers").get("cookie").asText());
    // supplyAsync runs the call on another thread, where the cookie is expected to be absent; the
    // Supplier cannot throw checked exceptions, hence the wrap.
    JsonNode otherThread = CompletableFuture.supplyAsync(() -> {
      try {
        return APIStepExecutionServiceTest.echo(run("BASE/echo/c", cookies));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }).get();
    assertTrue(otherThread.get("headers").path("cookie").isMissingNode());
  }
}
