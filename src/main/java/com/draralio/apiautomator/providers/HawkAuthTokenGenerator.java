/*
 * Assembles a Hawk header from a step's stored credentials. generateHawkAuthorizationHeader
 * rebuilds the request URL through getRequestUrl, fills in timestamp, nonce and port defaults, and
 * writes the normalized string, which it hands to mac. The header then carries the same ts, nonce
 * and ext that went into that string. No state is kept between calls.
 */
package com.draralio.apiautomator.providers;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHawkAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.types.APIStepHawkAlgorithm;
import com.draralio.apiautomator.utils.StringUtils;
import com.draralio.apiautomator.utils.URLEncoderUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Builds the Hawk "Authorization" header of a step: the MAC is the Base64 HMAC (SHA-256 or SHA-1, keyed with the
 * auth key) of the Hawk normalized string "hawk.1.header", ts, nonce, method, resource, host, port, hash, ext
 * [, app, dlg], one per line.
 */
public class HawkAuthTokenGenerator {

  public String generateHawkAuthorizationHeader(APIStepEntity apiStepEntity) {
    APIStepHawkAuthenticationEntity hawk = apiStepEntity.getHawkAuthenticationDetails();
    URI uri = URI.create(getRequestUrl(apiStepEntity));
    // Seconds, not milliseconds: a stored 12,345 ms gives ts 12, and with no stored timestamp the
    // current time is used.
    long ts = hawk.getTimestamp() != null ? hawk.getTimestamp().getTime() / 1000 : System.currentTimeMillis() / 1000;
    // Six random characters when no nonce is stored.
    String nonce = StringUtils.isNotEmpty(hawk.getNonce()) ? hawk.getNonce() : StringUtils.generateRandomString(6);
    String resource = (StringUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath())
        + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    // Without an explicit port, https gets 443 and every other scheme gets 80.
    int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
    String ext = hawk.getExt() == null ? "" : hawk.getExt();

    // The empty line is the payload-hash slot, so no body hash is signed and the header has no
    // hash attribute. Backslashes in ext are escaped before newlines so the added escapes are not
    // doubled.
    StringBuilder normalized = new StringBuilder("hawk.1.header\n")
        .append(ts).append('\n').append(nonce).append('\n')
        .append(apiStepEntity.getRequestType().name()).append('\n').append(resource).append('\n')
        .append(uri.getHost().toLowerCase()).append('\n').append(port).append('\n')
        .append('\n')
        .append(ext.replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
    // The app and dlg lines exist only when app is set, with an empty dlg line when dlg is null.
    if (StringUtils.isNotEmpty(hawk.getApp())) {
      normalized.append(hawk.getApp()).append('\n').append(hawk.getDlg() == null ? "" : hawk.getDlg()).append('\n');
    }

    StringBuilder header = new StringBuilder("Hawk id=\"").append(hawk.getAuthId())
        .append("\", ts=\"").append(ts).append("\", nonce=\"").append(nonce).append('"');
    if (StringUtils.isNotEmpty(ext)) {
      // Header escaping differs from the normalized string: here quotes, not newlines, are
      // escaped.
      header.append(", ext=\"").append(ext.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }
    header.append(", mac=\"").append(mac(hawk, normalized.toString())).append('"');
    if (StringUtils.isNotEmpty(hawk.getApp())) {
      header.append(", app=\"").append(hawk.getApp()).append('"');
      if (StringUtils.isNotEmpty(hawk.getDlg())) {
        header.append(", dlg=\"").append(hawk.getDlg()).append('"');
      }
    }
    return header.toString();
  }

  private String mac(APIStepHawkAuthenticationEntity hawk, String normalized) {
    // Any value other than SHA1, including null, selects HMAC-SHA256.
    String algorithm = hawk.getAlgorithm() == APIStepHawkAlgorithm.SHA1 ? "HmacSHA1" : "HmacSHA256";
    try {
      Mac mac = Mac.getInstance(algorithm);
      mac.init(new SecretKeySpec(hawk.getAuthKey().getBytes(StandardCharsets.UTF_8), algorithm));
      return Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Unable to compute the Hawk MAC", e);
    }
  }

  // The URL as the request will send it: the step URL with its enabled query parameters
  private String getRequestUrl(APIStepEntity apiStepEntity) {
    List<APIStepQueryParameterEntity> parameters = apiStepEntity.getQueryParameters() == null
        ? new ArrayList<>() : apiStepEntity.getQueryParameters();
    // Encoding happens only when encodeUrls is exactly TRUE; a missing settings object or a null
    // flag leaves the URL as written.
    boolean encode = apiStepEntity.getAdvancedSettings() != null
        && Boolean.TRUE.equals(apiStepEntity.getAdvancedSettings().getEncodeUrls());
    if (encode) {
      List<NameValuePair> pairs = parameters.stream()
          .map(p -> new BasicNameValuePair(p.getParameterName(), p.getParameterValue()))
          .collect(Collectors.toList());
      return URLEncoderUtils.getEncodedUrl(apiStepEntity.getUrl(), pairs);
    }
    String query = parameters.stream()
        .map(p -> StringUtils.isEmpty(p.getParameterValue()) ? p.getParameterName() : p.getParameterName() + "=" + p.getParameterValue())
        .collect(Collectors.joining("&"));
    return URLEncoderUtils.getNonEncodedUrl(apiStepEntity.getUrl(), query);
  }
}
