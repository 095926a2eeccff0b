/*
 * Computes the SigV4 headers for one API step at the current UTC time. generateAwsHeaders builds
 * the canonical request from the step's method and its URL, encoded like the sent request when
 * encodeUrls is set. It adds the URL's query merged with the step's query parameters, and a hash
 * of the payload. It then derives the signing key through a chain of HMACs over date, region,
 * service and a fixed terminator, and signs. The private helpers hold the encoding, hashing and
 * hex rules that the string layout depends on.
 */
package com.draralio.apiautomator.providers;

import com.draralio.apiautomator.entity.APIStepAwsSignatureAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.utils.StringUtils;
import com.draralio.apiautomator.utils.URLEncoderUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a step with AWS Signature Version 4: returns the X-Amz-Date, X-Amz-Content-Sha256, optional
 * X-Amz-Security-Token and the "AWS4-HMAC-SHA256 Credential=..., SignedHeaders=..., Signature=..." Authorization
 * header over the canonical request (method, path, sorted query, host and x-amz-* headers, payload hash).
 */
public class AwsAuthTokenGenerator {
  private static final String ALGORITHM = "AWS4-HMAC-SHA256";
  private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

  public Map<String, String> generateAwsHeaders(APIStepEntity apiStepEntity, String payload) {
    APIStepAwsSignatureAuthenticationEntity aws = apiStepEntity.getAwsSignatureAuthenticationDetails();
    // signed as sent: encoded like the request when encodeUrls is on
    boolean encodeUrls = apiStepEntity.getAdvancedSettings() != null
        && Boolean.TRUE.equals(apiStepEntity.getAdvancedSettings().getEncodeUrls());
    // Only the URL's own query is parsed here, so the encoder gets no parameters; the step
    // parameters are added in canonicalQuery.
    URI uri = URI.create(encodeUrls ? URLEncoderUtils.getEncodedUrl(apiStepEntity.getUrl(), new ArrayList<>()) : apiStepEntity.getUrl());
    String amzDate = ZonedDateTime.now(ZoneOffset.UTC).format(AMZ_DATE);
    // The first eight characters are the date, used both in the scope and in the first HMAC key.
    String date = amzDate.substring(0, 8);
    // A null payload is hashed as empty text, so a step with no body signs the SHA-256 of the
    // empty string.
    String payloadHash = hex(sha256(payload == null ? "" : payload));
    // The port appears only when the URL states one, e.g. host:8443; a URL without a port signs
    // the bare host.
    String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();

    // Insertion order already is the lowercase alphabetical order the signature needs, and an
    // added security token also sorts last, so no sort is done.
    Map<String, String> signedHeaders = new LinkedHashMap<>();
    signedHeaders.put("host", host);
    signedHeaders.put("x-amz-content-sha256", payloadHash);
    signedHeaders.put("x-amz-date", amzDate);
    if (StringUtils.isNotEmpty(aws.getSessionToken())) {
      signedHeaders.put("x-amz-security-token", aws.getSessionToken());
    }
    String signedHeaderNames = String.join(";", signedHeaders.keySet());
    // Each line is name:trimmed value plus a newline; with the newline added below, the header
    // block ends in a blank line.
    String canonicalHeaders = signedHeaders.entrySet().stream()
        .map(e -> e.getKey() + ":" + e.getValue().trim() + "\n").collect(Collectors.joining());
    String canonicalRequest = apiStepEntity.getRequestType().name() + "\n"
        + canonicalPath(uri, aws.getServiceName()) + "\n"
        + canonicalQuery(uri, apiStepEntity.getQueryParameters()) + "\n"
        + canonicalHeaders + "\n"
        + signedHeaderNames + "\n"
        + payloadHash;
    // The credential scope date/region/service/aws4_request is reused in the string to sign and in
    // the Authorization header.
    String scope = date + "/" + aws.getRegion() + "/" + aws.getServiceName() + "/aws4_request";
    String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));

    // Each HMAC step is keyed by the previous result: first the date under AWS4 plus the secret,
    // then the region, the service and aws4_request.
    byte[] key = hmac(("AWS4" + aws.getSecretKey()).getBytes(StandardCharsets.UTF_8), date);
    key = hmac(key, aws.getRegion());
    key = hmac(key, aws.getServiceName());
    key = hmac(key, "aws4_request");
    // The signature is the lowercase hex HMAC of the string to sign.
    String signature = hex(hmac(key, stringToSign));

    // Host is signed but not returned here; the request's own Host header has to match the host
    // string above for the signature to hold.
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("X-Amz-Date", amzDate);
    headers.put("X-Amz-Content-Sha256", payloadHash);
    if (StringUtils.isNotEmpty(aws.getSessionToken())) {
      headers.put("X-Amz-Security-Token", aws.getSessionToken());
    }
    headers.put("Authorization", ALGORITHM + " Credential=" + aws.getAccessKey() + "/" + scope
        + ", SignedHeaders=" + signedHeaderNames + ", Signature=" + signature);
    return headers;
  }

  private String canonicalPath(URI uri, String serviceName) {
    // The raw path keeps the URL's own percent escapes.
    String path = uri.getRawPath();
    // A URL with no path signs as '/'.
    if (StringUtils.isEmpty(path)) {
      return "/";
    }
    List<String> segments = new ArrayList<>();
    // A limit of -1 keeps empty segments, so '/a/' splits into '', 'a', '' and rejoins as '/a/'.
    // For S3, '+' is protected as %2B before decoding so it doesn't turn into a space. For other
    // services, a segment sent as a%20b signs as a%2520b.
    for (String segment : path.split("/", -1)) {
      // S3 signs each decoded segment encoded once, other services the segment as sent encoded once more
      segments.add("s3".equals(serviceName)
          ? encode(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8)) : encode(segment));
    }
    return String.join("/", segments);
  }

  private String canonicalQuery(URI uri, List<APIStepQueryParameterEntity> queryParameters) {
    // Example: ?b=2&a=1&a=0 signs as a=0&a=1&b=2; with no query and no step parameters, the line
    // is empty.
    List<String[]> pairs = new ArrayList<>();
    if (uri.getRawQuery() != null) {
      // Pairs are decoded first so that encode gives every name and value one consistent form; a
      // part without '=' gets an empty value.
      for (String part : uri.getRawQuery().split("&")) {
        String[] nameValue = part.split("=", 2);
        pairs.add(new String[]{URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : ""});
      }
    }
    // Step parameters are signed as well, unencoded at this point, next to the URL's own;
    // duplicate names stay as separate pairs.
    if (queryParameters != null) {
      queryParameters.forEach(p -> pairs.add(new String[]{p.getParameterName(),
          p.getParameterValue() == null ? "" : p.getParameterValue()}));
    }
    // sorted by encoded name, then by encoded value
    return pairs.stream().map(p -> new String[]{encode(p[0]), encode(p[1])})
        .sorted(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]))
        .map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
  }

  // RFC 3986 encoding: everything but unreserved characters
  private String encode(String value) {
    StringBuilder encoded = new StringBuilder();
    for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
      // Works on UTF-8 bytes masked to 0-255, so a multi-byte character becomes several escapes:
      // 'é' becomes %C3%A9 and a space becomes %20.
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
        encoded.append(c);
      } else {
        // Uppercase hex, e.g. '/' becomes %2F.
        encoded.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return encoded.toString();
  }

  private byte[] sha256(String value) {
    try {
      // SHA-256 is required on every Java platform, so this checked exception is only rewrapped.
      return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  private byte[] hmac(byte[] key, String data) {
    try {
      // HmacSHA256 is also a required algorithm, so the catch below only rewraps.
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  private String hex(byte[] bytes) {
    // Lowercase hex with two characters per byte, so a 32-byte digest gives 64 characters.
    return HexFormat.of().formatHex(bytes);
  }
}
