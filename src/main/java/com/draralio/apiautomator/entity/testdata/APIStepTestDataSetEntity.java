/*
 * One test data set for an API step: its position and its named values.
 */
package com.draralio.apiautomator.entity.testdata;

import lombok.Data;

import java.util.Map;

@Data
public class APIStepTestDataSetEntity {
  private Integer position;
  private Map<String, Object> data;
}
