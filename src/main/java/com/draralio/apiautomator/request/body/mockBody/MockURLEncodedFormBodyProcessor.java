/*
 * Supplies mock values for a URL-encoded form body. It inherits the URL-encoded body handling and
 * replaces only the per-field value step, which passes the step entity, the key value and its key
 * type to MockValueProcessor, tagged as APIMockDataVariableType.URL_ENCODED_FORM_DATA.
 */
package com.draralio.apiautomator.request.body.mockBody;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepURLEncodedFormDataBodyEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.body.APIStepURLEncodedFormRequestBody;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockURLEncodedFormBodyProcessor extends APIStepURLEncodedFormRequestBody {

    public MockURLEncodedFormBodyProcessor(APIStepEntity apiStepEntity,
                                           APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    public String getProcessedFormValue(String keyValue, APIStepFormKeyType keyValueType, APIStepURLEncodedFormDataBodyEntity formDataBody) {
        // The URL-encoded entity argument is not read, so only the step entity, the key value and
        // its type reach the mock lookup.
        return MockValueProcessor.getProcessedValue(apiStepEntity, keyValue, keyValueType, APIMockDataVariableType.URL_ENCODED_FORM_DATA);
    }
}
