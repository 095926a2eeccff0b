/*
 * Lombok @Data bean for one Salesforce API step data entry, generating getters, setters, equals,
 * hashCode and toString over all fields, with no validation or defaults.
 */
package com.draralio.apiautomator.entity.salesforce;

import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepTestDataFunctionEntity;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataKeyType;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataType;
import lombok.Data;

import java.util.List;

@Data
public class SalesforceAPIStepDataDetailsEntity {

    private Long id;

    private Long apiStepId;

    private SalesforceAPIDataType dataType;

    private String parameterName;

    private String parameterValue;

    private SalesforceAPIDataKeyType parameterType;

    /**
     * The function id and the embedded function object are stored independently, so nothing here
     * keeps them in step.
     */
    private Long functionId;

    private List<APIStepDataGeneratorArgumentsEntity> dataGeneratorArguments;

    private APIStepTestDataFunctionEntity testDataFunction;

    private Long phoneNumberId;

    private Long mailBoxId;

    /**
     * Boolean wrapper, so null is a possible third state besides true and false.
     */
    private Boolean isDisabled;

    private Long salesforceObjectFieldId;

}
