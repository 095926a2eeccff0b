/*
 * Pairs an environment profile name with its list of variable entities.
 */
package com.draralio.apiautomator.entity.testdata;

import lombok.Data;

import java.util.List;

@Data
public class APIEnvironmentTestDataEntity {
  private String environmentProfileName;
  List<APIVariableEntity> variables;
}
