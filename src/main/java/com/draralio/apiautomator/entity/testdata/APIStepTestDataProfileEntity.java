/*
 * Describes a named test data profile with its data sets and a list of password strings.
 */
package com.draralio.apiautomator.entity.testdata;

import lombok.Data;

import java.util.List;

@Data
public class APIStepTestDataProfileEntity {
  private String name;
  private List<APIStepTestDataSetEntity> testDataSets;
  private List<String> passwords;
}
