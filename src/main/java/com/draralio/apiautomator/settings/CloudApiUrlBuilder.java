/*
 * Builds absolute URLs for the cloud server's agent API. Each method encodes a fixed path with
 * Spring's UriComponentsBuilder and joins it between the given server URL and a trailing slash,
 * e.g. cloudServerURL + "/api/agents/mail_boxes" + "/". The server URL is concatenated unchanged,
 * so a trailing slash on it yields a double slash.
 */
package com.draralio.apiautomator.settings;

import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CloudApiUrlBuilder {

  private static final String API_BASE_URI="/api/agents";
  private static final String phoneNumberBaseURI=API_BASE_URI+"/phone_numbers";
  private static final String mailBoxBaseURI=API_BASE_URI+"/mail_boxes";
  private static final String mailBoxAliasBaseURI=API_BASE_URI+"/mail_box_alias";
  /**
   * Ends in "/id", so getTestDataBaseURL returns a prefix ending "/test_data/id/".
   */
  private static final String testDataBaseURI=API_BASE_URI+"/test_data/id";


  public static String mailBoxBaseUrl(String cloudServerURL){
    UriComponents uriComponents = UriComponentsBuilder.fromUriString(mailBoxBaseURI).build().encode();
    return cloudServerURL+uriComponents.toUriString()+"/";
  }

  public static String phoneNumberBaseUrl(String cloudServerURL){
    UriComponents uriComponents = UriComponentsBuilder.fromUriString(phoneNumberBaseURI).build().encode();
    return cloudServerURL+uriComponents.toUriString()+ "/";
  }

  public static String mailBoxAliasBaseURL(String cloudServerURL) {
    UriComponents uriComponents = UriComponentsBuilder.fromUriString(mailBoxAliasBaseURI).build().encode();
    return cloudServerURL+uriComponents.toUriString()+"/";
  }

  public static String getTestDataBaseURL(String cloudServerURL){
    UriComponents uriComponents = UriComponentsBuilder.fromUriString(testDataBaseURI).build().encode();
    return cloudServerURL+uriComponents.toUriString()+"/";
  }
}
