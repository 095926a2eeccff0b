/*
 * Records one named argument for a data generator, tied to its owner by entityType and entityId.
 * Lombok's @Data generates the accessors.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepDataGenArgValueType;
import com.draralio.apiautomator.entity.types.APIStepEntityType;
import lombok.Data;

@Data
public class APIStepDataGeneratorArgumentsEntity {

    private Long id;
    private APIStepEntityType entityType;
    private Long entityId;
    private String argumentName;
    private String argumentValue;
    private APIStepDataGenArgValueType argumentValueType;
    /**
     * These ids are boxed Long, so each can hold null when it is unset.
     */
    private Long functionId;
    private Long phoneNumberId;
    private Long mailboxId;

}
