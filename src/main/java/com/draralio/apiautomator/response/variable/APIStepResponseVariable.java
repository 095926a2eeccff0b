/*
 * Collects the response variables configured on an API step into the step's result and lets
 * extraction hooks save runtime values. findAndStoreRuntimeVariables drops disabled definitions,
 * makes sure the result holds a variable list, then asks getResponseVariableDTO for one entry per
 * remaining definition. storeRuntimeVariable passes a name and value to a RuntimeDataHandler built
 * from the execution settings.
 */
package com.draralio.apiautomator.response.variable;

import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.handlers.RuntimeDataHandler;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.ObjectMapperService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lombok generates getters, equals, hashCode and toString; every instance field is final, so no
 * setters are produced.
 */
@Data
public class APIStepResponseVariable {
    private static final Logger log = LogManager.getLogger(APIStepResponseVariable.class);
    protected final APIStepEntity apiStepEntity;
    protected final APIStepHttpResponse<String> response;
    protected final TestStepResultDTO testStepResultDTO;
    protected final APIStepExecutionSettings executionSettings;
    protected final ObjectMapperService objectMapperService;

    public APIStepResponseVariable(APIStepEntity apiStepEntity, TestStepResultDTO testStepResultDTO, APIStepHttpResponse<String> response,
                                   APIStepExecutionSettings executionSettings) {
        this.apiStepEntity = apiStepEntity;
        this.testStepResultDTO = testStepResultDTO;
        this.response = response;
        this.executionSettings = executionSettings;
        this.objectMapperService = new ObjectMapperService();
    }

    public void findAndStoreRuntimeVariables() {
        List<APIStepResponseVariablesEntity> details = apiStepEntity.getResponseVariablesDetails();
        if (details == null)
            return;
        // Removes disabled definitions from the entity's own list, not a copy, so later readers of
        // the entity no longer see them; a null flag counts as enabled.
        details.removeIf(obj -> obj.getIsDisabled() != null && obj.getIsDisabled());
        List<APIStepResultResponseVariablesDTO> variablesDTO = testStepResultDTO.getApiStepResultDTO().getResponseVariablesDetails();
        // A list is created and attached when none exists, so entries go into the list the result
        // DTO actually holds.
        variablesDTO = variablesDTO != null ? variablesDTO : new ArrayList<>();
        testStepResultDTO.getApiStepResultDTO().setResponseVariablesDetails(variablesDTO);
        for (APIStepResponseVariablesEntity entity : details) {
            APIStepResultResponseVariablesDTO resultResponseVariablesDTO = getResponseVariableDTO(entity);
            if(resultResponseVariablesDTO != null)
                variablesDTO.add(resultResponseVariablesDTO);
        }
    }

    /**
     * Returns null as written, so the loop above adds nothing unless a subclass overrides this to
     * build an entry.
     */
    protected APIStepResultResponseVariablesDTO getResponseVariableDTO(APIStepResponseVariablesEntity entity) {
        return null;
    }

    protected void storeRuntimeVariable(String name, String value) {
        // A fresh RuntimeDataHandler is built on every call from the shared execution settings.
        new RuntimeDataHandler(executionSettings).storeRuntimeVariable(name, value);
    }
}
