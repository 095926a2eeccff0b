/*
 * Looks up the value of a named mock variable: a RAW value type returns the name unchanged, and
 * any other type is looked up in the step's mock data list.
 */
package com.draralio.apiautomator.handlers.mockDataHandlers;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.request.APIStepMockDataRequest;

import java.util.List;

public class MockValueProcessor {
    public static String getProcessedValue(APIStepEntity apiStepEntity, String name,Object valueType, APIMockDataVariableType type) {
        // The value type is compared only through its string form, so any object whose toString()
        // gives "RAW" takes this path.
        if("RAW".equals(valueType.toString())){
            return name;
        }
        else if (apiStepEntity != null && apiStepEntity.getMockData() != null) {
            List<APIStepMockDataRequest> mockValues = apiStepEntity.getMockData();
            for (APIStepMockDataRequest mockValue : mockValues) {
                // An entry matches only if its name, data type and variable type all equal the
                // inputs. The first match in list order wins, and with no match (or a null entity
                // or mock data list) the method returns null.
                if (mockValue.getVariableName().equals(name)&&mockValue.getDataType().equals(valueType.toString())&&mockValue.getVariableType().equals(type.toString())) {
                    return mockValue.getVariableValue();
                }
            }
        }
        return null;
    }
}
