/*
 * Supplies mock values for a form-data request body. It inherits the form-data body handling and
 * replaces only the per-field value step, which passes the step entity, the key value and its key
 * type to MockValueProcessor, tagged as APIMockDataVariableType.FORM_DATA_BODY.
 */
package com.draralio.apiautomator.request.body.mockBody;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepFormDataBodyEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.body.APIStepFormDataRequestBody;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockFormDataBodyProcessor extends APIStepFormDataRequestBody {

    public MockFormDataBodyProcessor(APIStepEntity apiStepEntity,
                                     APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    public String getProcessedFormDataValue(String keyValue, APIStepFormKeyType keyValueType,
                                            APIStepFormDataBodyEntity formDataBody) {
        // The form-data entity argument is not read, so only the step entity, the key value and
        // its type reach the mock lookup.
        return MockValueProcessor.getProcessedValue(apiStepEntity, keyValue, keyValueType, APIMockDataVariableType.FORM_DATA_BODY);
    }
}
