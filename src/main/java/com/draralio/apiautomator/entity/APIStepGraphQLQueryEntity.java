/*
 * Mutable bean for a GraphQL query of an API step, with Lombok's @Data generating accessors,
 * equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepGraphQLSchemaType;
import lombok.Data;

import java.util.List;

@Data
public class APIStepGraphQLQueryEntity {
    private Long id;
    private Long apiStepId;
    private List<String> passwords;
    private String originalBody;
    private String body;
    private Long variablesId;
    private APIStepGraphQLSchemaType schema;
    private Long functionId;

    /**
     * Call before editing body to keep the earlier text in originalBody.
     */
    public void copyBody() {
        this.originalBody = this.body;
    }
}
