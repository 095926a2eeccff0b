/*
 * A key-value variable that counts as unencrypted until isEncrypted is set.
 */
package com.draralio.apiautomator.entity.testdata;

import lombok.Data;

@Data
public class APIVariableEntity {
  private String key;
  private String value;
  private Boolean isEncrypted = false;
}
