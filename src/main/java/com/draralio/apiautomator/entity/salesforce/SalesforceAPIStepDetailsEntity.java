/*
 * Lombok @Data bean describing a Salesforce API step's target object, connection and record, each
 * value held alongside its source type and optional function or variable reference.
 */
package com.draralio.apiautomator.entity.salesforce;

import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepTestDataFunctionEntity;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPITestDataType;
import lombok.Data;

import java.util.List;

@Data
public class SalesforceAPIStepDetailsEntity {

    private Long id;

    private Long apiStepId;

    private String salesforceObject;

    private Long salesforceObjectId;

    private String connectionName;

    /**
     * The connection is spread over a name, type, function id, variable id, argument list and
     * function object; nothing here enforces which of them are set.
     */
    private SalesforceAPITestDataType connectionType;

    private Long connectionFunctionId;

    private Long connectionVariableId;

    private String recordId;

    /**
     * Record id follows the same pattern as the connection fields above.
     */
    private SalesforceAPITestDataType recordIdType;

    private Long recordIdFunctionId;

    private Long recordIdVariableId;

    /**
     * Neither list has an initializer, so both may be null.
     */
    private List<APIStepDataGeneratorArgumentsEntity> connectionNameDataGeneratorArguments;

    private APIStepTestDataFunctionEntity connectionNameTestDataFunction;

    private List<APIStepDataGeneratorArgumentsEntity> recordIdDataGeneratorArguments;

    private APIStepTestDataFunctionEntity recordIdTestDataFunction;

}
