/*
 * Holds one API step's advanced HTTP request settings as a plain data holder. Lombok's @Data
 * generates its getters, setters, equals, hashCode and toString. The boxed field types let each
 * setting hold null, unlike a primitive.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

import java.util.List;

@Data
public class APIStepResultAdvancedSettingsDTO {
  private Long id;
  private Long apiStepId;
  private Boolean followRedirect;
  private Boolean enableSslVerification;
  private Boolean followOriginalHttpMethodOnRedirect;
  private Boolean followAuthorizationHeader;
  private Boolean removeReferrerOnRedirect;
  private Boolean encodeUrls;
  private Boolean useServerCipher;
  private Integer maxRedirections;
  private List<String> protocolsDisableDuringHandshake;
  private List<String> cipherSuiteSelection;
  private Integer requestTimeout;
  private Boolean enableAdvancedJSONPathEvaluation;
  private Boolean cookieManagement;


}
