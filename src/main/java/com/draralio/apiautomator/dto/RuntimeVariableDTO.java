/*
 * Data holder that pairs a runtime variable's value with whether it is encrypted.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

@Data
public class RuntimeVariableDTO {
  private String value;
  private Boolean isEncrypted;
}
