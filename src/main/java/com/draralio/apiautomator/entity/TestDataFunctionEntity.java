/*
 * Lombok @Data description of a test-data function, matching the step-level function entity except
 * that arguments is a name-to-value map instead of a list of argument entities.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.CustomFunctionType;
import lombok.Data;

import java.util.Map;

@Data
public class TestDataFunctionEntity {
  private Long id;
  private String classPackage;
  private String className;
  private String functionName;
  private String binaryFileUrl;
  private CustomFunctionType customFunctionType;
  private Integer lib;
  private Map<String, String> arguments;
  private Map<String, String> argumentTypes;
  private Boolean isKibbutzFn = false;
  /**
   * These defaults hold only for new instances; the generated setters can still store null.
   */
  private Boolean fixedArguments = true;
  private Boolean hasDataMap = false;

  // Null-safe view of isKibbutzFn
  public Boolean getKibbutzFn() {
    // False for both null and false, unlike the Lombok getter for the field, which can return
    // null.
    return isKibbutzFn != null && isKibbutzFn;
  }
}
