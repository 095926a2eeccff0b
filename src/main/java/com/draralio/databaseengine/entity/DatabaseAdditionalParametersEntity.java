/*
 * Lombok data holder for one extra database parameter as a key-value pair.
 */
package com.draralio.databaseengine.entity;

import lombok.Data;

@Data
public class DatabaseAdditionalParametersEntity {
  private String parameterKey;
  private String parameterValue;
}
