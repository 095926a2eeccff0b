/*
 * Holds one GraphQL variable of an API step result: an untyped Object value whose kind is given by
 * keyType, plus its linked query details.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepGraphqlDataType;
import lombok.Data;

@Data
public class APIStepResultGraphqlVariablesDTO {
  private Long id;
  private String keyName;
  private Object keyValue;
  private APIStepGraphqlDataType keyType;
  private Boolean isSelected;
  private Boolean hasPassword;
  private APIStepResultGraphqlQueryDTO graphqlQueryDetails;
}
