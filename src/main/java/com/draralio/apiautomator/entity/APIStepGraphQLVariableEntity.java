/*
 * Mutable GraphQL variable bean whose value may be any object, linked to its query entity;
 * Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepGraphqlDataType;
import lombok.Data;

@Data
public class APIStepGraphQLVariableEntity {
    private Long id;
    private String keyName;
    private Object keyValue;
    private APIStepGraphqlDataType keyType;
    private Boolean isSelected;
    private Boolean hasPassword;
    private APIStepGraphQLQueryEntity graphqlQueryDetails;
}
