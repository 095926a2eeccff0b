/*
 * Stores one named argument value for an entity, found by its type and id, with Lombok-generated
 * accessors.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepEntityType;
import lombok.Data;

@Data
public class APIStepResultDataGeneratorDTO {

  private Long id;
  private APIStepEntityType entityType;
  private Long entityId;
  private String argumentName;
  private String argumentValue;

}
