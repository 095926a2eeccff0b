/*
 * Checks each authentication type of a REST step by running it through APIStepExecutionService
 * against a JDK HttpServer on a random loopback port, started once before all tests. Each route
 * recomputes or compares what its scheme requires and answers 200 with a confirmation text, or 401
 * with refused. Steps are relaxed JSON with single quotes and unquoted names. PORT is replaced
 * with the server's port, and SECRET with the right secret or with wrong- plus it. The handlers
 * share state across requests: issued digest nonces, issued OAuth tokens, the NTLM server
 * challenge and a count of digest challenges.
 */
package com.draralio.apiautomator;

import com.draralio.apiautomator.dto.APIStepResultResponseDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.service.APIStepExecutionService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Every authentication type of a REST step, run through APIStepExecutionService against loopback servers
 * that check what they receive the way the real scheme does. Each secured case runs with the right secret
 * (the server answers 200 with what it verified) and with a wrong one (the server's 401 is in the result).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class AuthenticationTest {

    /**
     * Created and started once in start and stopped in stop.
     */
    static HttpServer server;
    /**
     * Digest checks accept only nonces they issued. The resource route accepts any token here,
     * whether the token endpoint issued it or it was preloaded.
     */
    static final Set<String> nonces = ConcurrentHashMap.newKeySet(), tokens = ConcurrentHashMap.newKeySet();
    /**
     * Filled once at startup, sent in every Type 2 message and reused to verify the Type 3 reply.
     */
    static final byte[] ntlmChallenge = new byte[8];
    /**
     * Counted so digestAnswersTheServersFirstChallenge can assert the client answered the first
     * challenge without another round.
     */
    static final AtomicInteger digestChallenges = new AtomicInteger();

    @Autowired
    APIStepExecutionService service;

    /**
     * Returns the reply text when the request passes and null when it is refused.
     */
    interface Check { String verify(HttpExchange ex, byte[] body) throws Exception; }

    /** A route answers 200 with what the check returns, or 401 when it returns null. */
    static void route(String path, Check check) {
        // The whole body is read before the check runs, so body hashes can be recomputed. Any
        // exception, such as a missing Authorization header reaching params, counts as a refusal
        // and becomes a 401.
        server.createContext(path, ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String out;
            try { out = check.verify(ex, body); } catch (Exception e) { out = null; }
            byte[] b = (out == null ? "refused" : out).getBytes(UTF_8);
            ex.sendResponseHeaders(out == null ? 401 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which run reads back to replace PORT.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        new Random().nextBytes(ntlmChallenge);
        route("/open", (ex, b) -> "open");
        // The header must equal Basic plus the Base64 of the expected user and password.
        route("/basic", (ex, b) -> ("Basic " + b64("alice:s3cret".getBytes())).equals(auth(ex)) ? "basic alice" : null);
        route("/bearer", (ex, b) -> "Bearer tok-1".equals(auth(ex)) ? "bearer ok" : null);
        route("/key-header", (ex, b) -> "k-1".equals(ex.getRequestHeaders().getFirst("X-Api-Key")) ? "key in header" : null);
        route("/key-query", (ex, b) -> "k-1".equals(query(ex).get("api_key")) ? "key in query" : null);
        route("/digest", AuthenticationTest::digest);
        route("/hawk", AuthenticationTest::hawk);
        route("/aws", AuthenticationTest::aws);
        route("/ntlm", AuthenticationTest::ntlm);
        route("/oauth/token", AuthenticationTest::token);
        route("/oauth/refresh", AuthenticationTest::token);
        // The Bearer prefix is stripped and the token must have been issued or preloaded.
        route("/oauth/resource", (ex, b) -> auth(ex) != null && tokens.contains(auth(ex).replace("Bearer ", "")) ? "oauth ok" : null);
        tokens.addAll(List.of("pkce-token", "implicit-token")); // as issued to the browser flows
        server.start();
    }

    @AfterAll
    static void stop() { server.stop(0); }

    /**
     * Each row gives a display name, the secret, the reply expected with that secret and the step
     * text. A null secret skips the wrong-secret run.
     */
    static Stream<Arguments> steps() {
        return Stream.of(
            Arguments.of("none", null, "open", rest("GET", "/open", "NO_AUTH", "")),
            Arguments.of("basic", "s3cret", "basic alice", rest("GET", "/basic", "BASIC_AUTH",
                "basicAuthenticationDetails:{username:'alice',usernameType:'RAW',password:'SECRET',passwordType:'RAW'}")),
            Arguments.of("bearer", "tok-1", "bearer ok", rest("GET", "/bearer", "BEARER_TOKEN",
                "bearerAuthenticationDetails:{bearerToken:'SECRET',bearerTokenType:'RAW'}")),
            Arguments.of("api key header", "k-1", "key in header", rest("GET", "/key-header", "API_KEY",
                "apiKeyAuthenticationDetails:{apiKey:'X-Api-Key',apiKeyType:'RAW',apiValue:'SECRET',apiValueType:'RAW',addTo:'HEADER'}")),
            Arguments.of("api key query", "k-1", "key in query", rest("GET", "/key-query", "API_KEY",
                "apiKeyAuthenticationDetails:{apiKey:'api_key',apiKeyType:'RAW',apiValue:'SECRET',apiValueType:'RAW',addTo:'QUERY_PARAM'}")),
            Arguments.of("digest", "s3cret", "digest alice", rest("GET", "/digest?x=1", "DIGEST_AUTH", DIGEST)),
            Arguments.of("digest, SHA-256 named as a bare token", "s3cret", "digest alice", rest("GET", "/digest?alg=SHA-256", "DIGEST_AUTH", DIGEST)),
            Arguments.of("digest, answered without a challenge", null, "open", rest("GET", "/open", "DIGEST_AUTH", DIGEST)),
            Arguments.of("hawk", "hawk-key", "hawk ok", rest("GET", "/hawk?page=2", "HAWK_AUTH",
                "hawkAuthenticationDetails:{authId:'hawk-id',authIdType:'RAW',authKey:'SECRET',authKeyType:'RAW',algorithm:'SHA_256',"
                    + "ext:'some-ext',extType:'RAW',app:'app-1',appType:'RAW',dlg:'dlg-1',dlgType:'RAW'}")),
            Arguments.of("aws", "aws-secret", "aws ok", rest("POST", "/aws/items", "AWS_SIGNATURE", AWS)),
            Arguments.of("aws prefixed names, escaped path", "aws-secret", "aws ok", rest("POST",
                "/aws/files/crop%20report.csv?filter=ripe&filter-state=boxed", "AWS_SIGNATURE", AWS)),
            Arguments.of("aws mock-test", "aws-secret", "aws ok", rest("POST", "/aws/items", "AWS_SIGNATURE", AWS
                .replace("secretKeyType:'RAW'", "secretKeyType:'PARAMETER'").replace("'SECRET'", "'awsSecret'")
                + ",mockData:[{variableName:'awsSecret',dataType:'PARAMETER',variableType:'AWS_SIGNATURE',variableValue:'SECRET'}]")
                .replace("'EXECUTION'", "'MOCK_TEST'")),
            Arguments.of("ntlm", "nt-pass", "ntlm CORP\\bob@WS1", rest("GET", "/ntlm", "NTLM_AUTH",
                "ntlmAuthenticationDetails:{username:'bob',usernameType:'RAW',password:'SECRET',passwordType:'RAW',domain:'CORP',domainType:'RAW',"
                    + "workstation:'WS1',workstationType:'RAW'}")),
            Arguments.of("oauth2 client credentials", "csecret", "oauth ok", oauth("CLIENT_CREDENTIAL", "SECRET",
                "clientAuthenticationType:'SEND_AS_HEADER',scope:'read',scopeType:'RAW'")),
            Arguments.of("oauth2 password", "pw1", "oauth ok", oauth("PASSWORD_CREDENTIAL", "csecret",
                "clientAuthenticationType:'SEND_AS_BODY',username:'carol',usernameType:'RAW',password:'SECRET',passwordType:'RAW'")),
            Arguments.of("oauth2 authorization code, refreshed", "rt-1", "oauth ok", oauth("AUTHORIZATION_CODE", "csecret",
                "accessToken:'expired',accessTokenType:'RAW',refreshToken:'SECRET',refreshTokenType:'RAW',"
                    + "refreshTokenUrl:'http://127.0.0.1:PORT/oauth/refresh',refreshTokenUrlType:'RAW'")),
            Arguments.of("oauth2 pkce", "pkce-token", "oauth ok", oauth("AUTHORIZATION_CODE_PKCE", "csecret",
                "accessToken:'SECRET',accessTokenType:'RAW',accessTokenExpiryTime:4102444800000,codeChallengeMethod:'SHA256'")),
            Arguments.of("oauth2 implicit", "implicit-token", "oauth ok", oauth("IMPLICIT", "csecret",
                "accessToken:'SECRET',accessTokenType:'RAW',accessTokenExpiryTime:4102444800000"))
        );
    }

    /**
     * Shared by every digest case. The path of each case decides whether the server uses MD5 or
     * SHA-256.
     */
    static final String DIGEST = "digestAuthenticationDetails:{username:'alice',usernameType:'RAW',password:'SECRET',passwordType:'RAW'}";

    /**
     * The size query parameter and the JSON body both enter the signature. The server also
     * requires size=10 and the session token header.
     */
    static final String AWS = "queryParameters:[{parameterName:'size',parameterValue:'10',parameterType:'RAW'}],"
        + "bodyType:'RAW',rawBodyDetails:{body:'{\"name\":\"box\"}',type:'JSON'},awsSignatureAuthenticationDetails:{"
        + "accessKey:'AKIDEXAMPLE',accessKeyType:'RAW',secretKey:'SECRET',secretKeyType:'RAW',region:'eu-west-1',regionType:'RAW',"
        + "serviceName:'execute-api',serviceNameType:'RAW',sessionToken:'sess-1',sessionTokenType:'RAW',addTo:'HEADER'}";

    /**
     * Details are joined with a comma only when present, so the NO_AUTH step stays valid JSON.
     */
    static String rest(String method, String path, String authType, String details) {
        return "{stepType:'REST',executionType:'EXECUTION',requestType:'" + method + "',url:'http://127.0.0.1:PORT" + path
            + "',authenticationType:'" + authType + "'" + (details.isEmpty() ? "" : "," + details) + "}";
    }

    /**
     * Every OAuth case calls /oauth/resource with the token endpoint as accessTokenUrl. In the
     * client-credentials row the client secret itself is the SECRET marker.
     */
    static String oauth(String grant, String clientSecret, String fields) {
        return rest("GET", "/oauth/resource", "OAUTH_2", "oauth2AuthenticationDetails:{grantType:'" + grant + "',clientId:'cid',clientIdType:'RAW',"
            + "clientSecret:'" + clientSecret + "',clientSecretType:'RAW',accessTokenUrl:'http://127.0.0.1:PORT/oauth/token',accessTokenUrlType:'RAW'," + fields + "}");
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("steps")
    void authenticatesFromRun(String name, String secret, String verified, String step) throws Exception {
        // String.valueOf turns a null secret into null text. Those rows either have no SECRET
        // marker or call /open, which never reads the password.
        APIStepResultResponseDTO ok = run(step.replace("SECRET", String.valueOf(secret)));
        assertEquals(200, ok.getStatus(), ok.getResponseBody());
        assertEquals(verified, ok.getResponseBody());
        // For example s3cret becomes wrong-s3cret, which every check must refuse.
        if (secret != null) {
            APIStepResultResponseDTO refused = run(step.replace("SECRET", "wrong-" + secret));
            assertEquals(401, refused.getStatus());
            assertEquals("refused", refused.getResponseBody());
        }
    }

    @Test
    void digestAnswersTheServersFirstChallenge() throws Exception {
        // Reset because other tests also raise digest challenges and JUnit test order is not
        // fixed. A POST to the same route must draw exactly one challenge.
        digestChallenges.set(0);
        assertEquals("digest alice", run(rest("POST", "/digest?x=1", "DIGEST_AUTH", DIGEST.replace("SECRET", "s3cret"))).getResponseBody());
        assertEquals(1, digestChallenges.get());
    }

    /**
     * Uses empty settings, and returns the response DTO so a 401 is seen as a status rather than a
     * thrown error.
     */
    APIStepResultResponseDTO run(String step) throws Exception {
        APIStepEntity entity = JsonMapper.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
            .build().readValue(step.replace("PORT", String.valueOf(server.getAddress().getPort())), APIStepEntity.class);
        return service.run(entity, new APIStepExecutionSettings()).getApiStepResultDTO().getApiStepResultResponse();
    }

    // ---- the schemes as a server checks them ----

    /** RFC 7616 digest with qop=auth: challenge with a fresh nonce, then check the response hash. */
    static String digest(HttpExchange ex, byte[] body) throws Exception {
        // MD5 unless the query names alg. With alg=SHA-256 the challenge states algorithm=SHA-256
        // unquoted.
        String a = auth(ex), alg = query(ex).getOrDefault("alg", "MD5");
        if (a != null && a.startsWith("Digest ")) {
            Map<String, String> p = params(a);
            // HA1 is the hash of user, realm and password. Any other user gets a placeholder
            // password, so its hash cannot match.
            String ha1 = hex(alg, p.get("username") + ":draralio api:" + ("alice".equals(p.get("username")) ? "s3cret" : "?"));
            String ha2 = hex(alg, ex.getRequestMethod() + ":" + p.get("uri"));
            // The nonce must have been issued and uri must equal the request URI with its query,
            // such as /digest?x=1. The response must equal H(HA1:nonce:nc:cnonce:qop:HA2).
            if (nonces.contains(p.get("nonce")) && ex.getRequestURI().toString().equals(p.get("uri"))
                && hex(alg, ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2).equals(p.get("response")))
                return "digest " + p.get("username");
        }
        // A missing or wrong answer gets a new nonce and challenge, and returning null makes it a
        // 401 that carries the header.
        String nonce = UUID.randomUUID().toString();
        nonces.add(nonce);
        digestChallenges.incrementAndGet();
        ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"draralio api\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"op-1\", algorithm=" + alg);
        return null;
    }

    /** Hawk 1 header scheme: recompute the MAC over the normalized request string. */
    static String hawk(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> p = params(auth(ex));
        // Split into host and port. The Host header sent to this loopback server includes the
        // port, so host[1] exists.
        String[] host = ex.getRequestHeaders().getFirst("Host").split(":");
        // The Hawk 1 normalized string covers timestamp, nonce, method, path with query, lowercase
        // host, port, payload hash and ext. The app and dlg lines appear only when app is present.
        String normalized = "hawk.1.header\n" + p.get("ts") + "\n" + p.get("nonce") + "\n" + ex.getRequestMethod() + "\n" + ex.getRequestURI() + "\n"
            + host[0].toLowerCase() + "\n" + host[1] + "\n" + p.getOrDefault("hash", "") + "\n" + p.getOrDefault("ext", "") + "\n"
            + (p.containsKey("app") ? p.get("app") + "\n" + p.getOrDefault("dlg", "") + "\n" : "");
        // The timestamp must be within 60 seconds of the server clock, and the MAC is Base64
        // HMAC-SHA256 of the normalized string.
        boolean ok = auth(ex).startsWith("Hawk ") && "hawk-id".equals(p.get("id")) && "some-ext".equals(p.get("ext")) && "app-1".equals(p.get("app"))
            && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("ts"))) < 60
            && b64(hmac("HmacSHA256", "hawk-key".getBytes(), normalized)).equals(p.get("mac"));
        return ok ? "hawk ok" : null;
    }

    /** AWS Signature V4: rebuild the canonical request from what arrived (query sorted by name, path encoded once more) and recompute the signature. */
    static String aws(HttpExchange ex, byte[] body) throws Exception {
        String a = auth(ex);
        Map<String, String> p = params(a);
        // Credential holds the access key, then date, region, service and terminator. All four
        // scope parts feed the key-derivation loop below.
        String[] scope = p.get("Credential").split("/", 2), parts = scope[1].split("/");
        String signed = p.get("SignedHeaders"), amzDate = ex.getRequestHeaders().getFirst("X-Amz-Date");
        // Canonical headers follow the SignedHeaders order, with values trimmed and each line
        // ending in a newline.
        String headers = Arrays.stream(signed.split(";")).map(h -> h + ":" + ex.getRequestHeaders().getFirst(h).trim() + "\n").collect(Collectors.joining());
        // Decoded names and values are re-encoded and sorted by name only. filter sorts before
        // filter-state, while sorting whole name=value strings would compare = with - and reverse
        // them.
        String canonicalQuery = query(ex).entrySet().stream().map(e -> awsEncode(e.getKey()) + "=" + awsEncode(e.getValue()))
            .sorted(Comparator.comparing(q -> q.substring(0, q.indexOf('=')))).collect(Collectors.joining("&"));
        // Each raw segment is encoded once more, so crop%20report.csv becomes crop%2520report.csv.
        // The -1 limit keeps the empty first segment and so the leading slash.
        String path = Arrays.stream(ex.getRequestURI().getRawPath().split("/", -1)).map(AuthenticationTest::awsEncode).collect(Collectors.joining("/"));
        // The payload hash is SHA-256 of the bytes that actually arrived.
        String canonical = ex.getRequestMethod() + "\n" + path + "\n" + canonicalQuery + "\n" + headers + "\n" + signed + "\n" + hex("SHA-256", body);
        String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope[1] + "\n" + hex("SHA-256", canonical.getBytes(UTF_8));
        // The signing key is an HMAC chain starting from AWS4 plus the secret over date, region,
        // service and terminator.
        byte[] key = ("AWS4" + "aws-secret").getBytes(UTF_8);
        for (String part : parts) key = hmac("HmacSHA256", key, part);
        boolean ok = a.startsWith("AWS4-HMAC-SHA256 ") && "AKIDEXAMPLE".equals(scope[0]) && parts[0].equals(amzDate.substring(0, 8))
            && "eu-west-1".equals(parts[1]) && "execute-api".equals(parts[2]) && signed.contains("host") && signed.contains("x-amz-date")
            && "sess-1".equals(ex.getRequestHeaders().getFirst("X-Amz-Security-Token")) && "10".equals(query(ex).get("size"))
            && HexFormat.of().formatHex(hmac("HmacSHA256", key, toSign)).equals(p.get("Signature"));
        return ok ? "aws ok" : null;
    }

    /** NTLM: Type 1 gets a Type 2 challenge (with target info, so the client answers NTLMv2); Type 3 is checked. */
    static String ntlm(HttpExchange ex, byte[] body) throws Exception {
        String a = auth(ex);
        // A request without NTLM credentials gets a bare NTLM challenge, which starts the
        // handshake.
        if (a == null || !a.startsWith("NTLM ")) {
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            return null;
        }
        // NTLM fields are little-endian, and the message type sits at offset 8.
        ByteBuffer m = ByteBuffer.wrap(Base64.getDecoder().decode(a.substring(5))).order(ByteOrder.LITTLE_ENDIAN);
        if (m.getInt(8) == 1) {
            byte[] target = "CORP".getBytes(UTF_16LE);
            // The target info holds one domain-name pair (id 2). The four trailing zero bytes of
            // the allocation form the end-of-list entry.
            ByteBuffer info = ByteBuffer.allocate(8 + target.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2).putShort((short) target.length).put(target);
            // Type 2 layout: signature, type 2, target-name buffer at offset 48, flags, the server
            // challenge, eight reserved bytes, then the target-info buffer after the name.
            ByteBuffer t = ByteBuffer.allocate(48 + target.length + info.capacity()).order(ByteOrder.LITTLE_ENDIAN).put("NTLMSSP\0".getBytes(UTF_8)).putInt(2)
                .putShort((short) target.length).putShort((short) target.length).putInt(48).putInt(0x00890205).put(ntlmChallenge).putLong(0)
                .putShort((short) info.capacity()).putShort((short) info.capacity()).putInt(48 + target.length).put(target).put(info.array());
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM " + b64(t.array()));
            return null;
        }
        // Type 3 security buffers sit at 20 (NT response), 28 (domain), 36 (user) and 44
        // (workstation), all UTF-16LE.
        String user = new String(field(m, 36), UTF_16LE), domain = new String(field(m, 28), UTF_16LE), workstation = new String(field(m, 44), UTF_16LE);
        byte[] nt = field(m, 20), ntHash = new byte[16];
        byte[] password = "nt-pass".getBytes(UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(password, 0, password.length);
        md4.doFinal(ntHash, 0);
        // The NT hash is MD4 of the UTF-16LE password, and NTLMv2 keys HMAC-MD5 with it over the
        // uppercased user plus the domain.
        byte[] ntlmV2Hash = hmac("HmacMD5", ntHash, user.toUpperCase() + domain, UTF_16LE);
        // The first 16 bytes of the NT response must equal HMAC-MD5 of the server challenge
        // followed by the client blob after them.
        byte[] blob = Arrays.copyOfRange(nt, 16, nt.length), challengeAndBlob = ByteBuffer.allocate(8 + blob.length).put(ntlmChallenge).put(blob).array();
        boolean ok = m.getInt(8) == 3 && "bob".equals(user) && "CORP".equals(domain) && "WS1".equals(workstation)
            && Arrays.equals(Arrays.copyOf(nt, 16), hmac("HmacMD5", ntlmV2Hash, challengeAndBlob));
        return ok ? "ntlm " + domain + "\\" + user + "@" + workstation : null;
    }

    /** OAuth 2 token and refresh endpoints: client authentication (Basic header or body), then each grant's own fields. */
    static String token(HttpExchange ex, byte[] body) {
        Map<String, String> f = form(body);
        String a = auth(ex);
        // Client credentials come from a Basic header, skipping its six-character prefix, or else
        // from body fields, so both client authentication styles are checked.
        String client = a != null ? new String(Base64.getDecoder().decode(a.substring(6))) : f.get("client_id") + ":" + f.get("client_secret");
        // Checked only after the client matches. A body without grant_type makes the switch throw,
        // which route turns into a 401.
        boolean ok = "cid:csecret".equals(client) && switch (f.get("grant_type")) {
            case "client_credentials" -> "read".equals(f.get("scope"));
            case "password" -> "carol".equals(f.get("username")) && "pw1".equals(f.get("password"));
            // A refresh is accepted only on the refresh route, so the client must use
            // refreshTokenUrl rather than the token URL.
            case "refresh_token" -> "/oauth/refresh".equals(ex.getRequestURI().getPath()) && "rt-1".equals(f.get("refresh_token"));
            default -> false;
        };
        return ok ? issue(f.get("grant_type")) : null;
    }

    /**
     * Each issued token is unique with a grant prefix and is added to the set the resource route
     * checks.
     */
    static String issue(String grant) {
        String token = grant + "-" + UUID.randomUUID();
        tokens.add(token);
        return "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
    }

    // ---- small helpers ----

    static String auth(HttpExchange ex) { return ex.getRequestHeaders().getFirst("Authorization"); }

    /**
     * Collects name=value pairs from Digest, Hawk and Signature V4 headers. Values are quoted, or
     * bare up to a comma or whitespace.
     */
    static Map<String, String> params(String header) {
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return p;
    }

    static Map<String, String> form(byte[] body) { return split(new String(body, UTF_8)); }

    static Map<String, String> query(HttpExchange ex) { return split(ex.getRequestURI().getRawQuery()); }

    /**
     * Null or empty input gives an empty map, a pair without = gets an empty value, and a repeated
     * name keeps its last value.
     */
    static Map<String, String> split(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) p.put(URLDecoder.decode(kv.split("=", 2)[0], UTF_8), URLDecoder.decode(kv.split("=", 2).length > 1 ? kv.split("=", 2)[1] : "", UTF_8));
        return p;
    }

    /**
     * Turns form encoding into strict percent-encoding: space as %20, * as %2A and ~ left bare.
     */
    static String awsEncode(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~"); }

    /**
     * Reads a security buffer: a short length at the given offset and an int payload offset four
     * bytes later.
     */
    static byte[] field(ByteBuffer m, int at) { return Arrays.copyOfRange(m.array(), m.getInt(at + 4), m.getInt(at + 4) + m.getShort(at)); }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    static String hex(String alg, String s) throws Exception { return hex(alg, s.getBytes(UTF_8)); }

    static String hex(String alg, byte[] b) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance(alg).digest(b)); }

    static byte[] hmac(String alg, byte[] key, String data) throws Exception { return hmac(alg, key, data, UTF_8); }

    static byte[] hmac(String alg, byte[] key, String data, java.nio.charset.Charset cs) throws Exception { return hmac(alg, key, data.getBytes(cs)); }

    /**
     * Shared by the Hawk, Signature V4 and NTLM checks, with the algorithm name also naming the
     * key.
     */
    static byte[] hmac(String alg, byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(key, alg));
        return mac.doFinal(data);
    }
}
