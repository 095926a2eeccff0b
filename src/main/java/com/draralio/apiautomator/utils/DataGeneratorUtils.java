/*
 * Looks up the data generator arguments attached to an API step by entity type and id.
 */
package com.draralio.apiautomator.utils;

import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepEntity;

import java.util.List;
import java.util.Objects;

public class DataGeneratorUtils {

    /**
     * Scans linearly and returns the first entry that matches both values, or null when none does.
     * The type is compared with equals on the stored value, while the id uses Objects.equals, so a
     * null id matches a null id.
     */
    public static APIStepDataGeneratorArgumentsEntity findDataGeneratorByTypeAndId(APIStepEntity apiStepEntity, Long entityId, String entityType) {
        List<APIStepDataGeneratorArgumentsEntity> dataGeneratorArgumentEntities = apiStepEntity.getDataGeneratorDetails();

        for (APIStepDataGeneratorArgumentsEntity dataGeneratorArgument : dataGeneratorArgumentEntities) {
            if (dataGeneratorArgument.getEntityType().equals(entityType) && Objects.equals(dataGeneratorArgument.getEntityId(), entityId)) {
                return dataGeneratorArgument;
            }
        }
        return null;
    }
}
