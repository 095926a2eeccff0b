/*
 * Builds request URLs in three ways. One encodes a typed URL through the URI multi-argument
 * constructor and appends parameters. Another appends a raw query string unchanged, and a third
 * decodes percent escapes.
 */
package com.draralio.apiautomator.utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URIBuilder;

public class URLEncoderUtils {

    // Percent-encodes the URL's parts and appends the query parameters encoded; existing %XX escapes are kept as typed
    public static String getEncodedUrl(String url, List<NameValuePair> queryParameters) {
        try {
            URL parsed = new URL(url);
            // The multi-argument constructor escapes illegal characters, such as a space into %20,
            // but also turns an existing % into %25.
            URI encoded = new URI(parsed.getProtocol(), parsed.getAuthority(), parsed.getPath(), parsed.getQuery(), parsed.getRef());
            // The regex then undoes %25 before two hex digits: a typed a%20b becomes a%2520b here
            // and is turned back into a%20b.
            return new URIBuilder(encoded).addParameters(queryParameters).build().toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getNonEncodedUrl(String url, String queryParameters) {
        if (StringUtils.isEmpty(queryParameters)) {
            return url;
        }
        // Uses '&' when the URL already has a query, e.g. /x?a=1 plus b=2 gives /x?a=1&b=2.
        return url + (url.contains("?") ? "&" : "?") + queryParameters;
    }

    public static String getURLDecodedString(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
