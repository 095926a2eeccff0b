/*
 * Pairs a step's test data profile with an Integer test data index.
 */
package com.draralio.apiautomator.entity.testdata;

import lombok.Data;

@Data
public class APIStepTestDataProfileDetailsEntity {
  private Integer testDataIndex;
  private APIStepTestDataProfileEntity testDataProfileEntity;
}
