/*
 * Carries one recorded response of an API step result, including its status, timing, size,
 * cookies, headers and body, with Lombok-generated accessors.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

import java.util.List;

@Data
public class APIStepResultResponseDTO {
   private Long id;

   private Long apiStepResultId;

   private Integer status;

   private Long responseTime;

   private Long responseSize;

   private List<APIStepResultResponseCookieDTO> resultResponseCookies;

   private List<APIStepResultResponseHeaderDTO> resultResponseHeaders;

   private String responseBody;
}
