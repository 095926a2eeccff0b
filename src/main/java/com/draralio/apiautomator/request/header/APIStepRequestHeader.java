/*
 * Holds one request header as a name and value pair. The entity-based constructor resolves the
 * stored value through DynamicTestDataService according to the header type. For RAW headers it
 * then runs a second string-replacement pass. It marks the entity as holding a password when the
 * service reports encrypted data, writes the result back into the entity, and copies it into
 * headerValue. getProcessedHeaderValue is the overridable resolution step.
 */
package com.draralio.apiautomator.request.header;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.types.APIStepRequestHeaderType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import lombok.Data;
import lombok.extern.log4j.Log4j2;

@Log4j2
@Data
public class APIStepRequestHeader {

    private String headerName;
    private String headerValue;
    private APIStepEntity apiStepEntity;
    private APIStepExecutionSettings executionSettings;

    /**
     * Takes the name and value as given, with no processing; apiStepEntity and executionSettings
     * stay null.
     */
    public APIStepRequestHeader(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }


    public APIStepRequestHeader(APIStepHeaderEntity headerEntity, APIStepEntity apiStepEntity,
                                APIStepExecutionSettings executionSettings) {
        this.apiStepEntity = apiStepEntity;
        this.executionSettings = executionSettings;
        this.headerName = headerEntity.getHeaderName();
        // This must run before the value is read, because processing writes its result back into
        // headerEntity; reading first would keep the unprocessed value.
        processHeaderValue(headerEntity);
        this.headerValue = headerEntity.getHeaderValue();
    }

    private void processHeaderValue(APIStepHeaderEntity headerEntity) {
        String headerValue = headerEntity.getHeaderValue();
        APIStepRequestHeaderType headerType = headerEntity.getHeaderType();
        // A header with no type or an empty value is left unchanged, and no service is created for
        // it.
        if (headerType == null || StringUtils.isEmpty(headerValue))
            return;
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = getProcessedHeaderValue(testDataService, headerType, headerValue, headerEntity, apiStepEntity);
        // RAW headers get a second string-replacement pass on top of the type-based result.
        if (headerType == APIStepRequestHeaderType.RAW)
            processedValue = testDataService.handleTestDataStringReplacement(processedValue, null);
        // This uses the same service instance that just processed the value, and it only ever sets
        // hasPassword to true, never clears it.
        includeHasPassword(headerEntity, testDataService);
        headerEntity.setHeaderValue(processedValue);
    }

    private void includeHasPassword(APIStepHeaderEntity headerEntity, DynamicTestDataService testDataService) {
        if (headerEntity != null && testDataService.getIsDataEncrypted()) {
            headerEntity.setHasPassword(true);
        }
    }

    /**
     * Public and overridable so subclasses can change how the value is resolved. Because the
     * constructor calls it, an override runs before the subclass constructor body. The
     * apiStepEntity argument is not used here.
     */
    public String getProcessedHeaderValue(DynamicTestDataService testDataService, APIStepRequestHeaderType headerType,
                                          String headerValue, APIStepHeaderEntity headerEntity, APIStepEntity apiStepEntity) {
        return testDataService.processValueBasedOnTestDataType(headerType.toString(), headerValue, headerEntity.getTestDataFunction());
    }
}
