/*
 * TLS protocol names listed newest first, from TLSv1.3 down to TLSv1.
 */
package com.draralio.apiautomator.http.defaults;

public class HttpClientDefaults {
  public static final String[] DEFAULT_SUPPORTED_TLS_PROTOCOLS = {"TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"};
}
