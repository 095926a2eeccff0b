/*
 * Holds one response header as a name and value, tied to its parent response through
 * apiStepResultResponseId.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

@Data
public class APIStepResultResponseHeaderDTO {

   private Long id;

   private Long apiStepResultResponseId;

   private String headerName;

   private String headerValue;
}
