/*
 * Turns a Salesforce step's configured parameters into plain request parameters. Disabled entries
 * are removed from the list the step entity returns. Each remaining value is resolved through its
 * test data type and written back to its entity, and the entries are then grouped by name in
 * first-seen order. For SOQL steps, each value also goes through test data string replacement
 * before grouping. Both removeIf and setParameterValue act directly on the step entity's list and
 * entities rather than on copies made here.
 */
package com.draralio.apiautomator.request.parameter;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepParametersEntity;
import com.draralio.apiautomator.entity.types.APIStepType;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataKeyType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;
import lombok.extern.log4j.Log4j2;

@Log4j2
@Data
public class SalesforceAPIStepRequestParameter {
  private final APIStepEntity apiStepEntity;
  private final APIStepExecutionSettings executionSettings;

  public SalesforceAPIStepRequestParameter(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    this.apiStepEntity = apiStepEntity;
    this.executionSettings = executionSettings;
  }

  /**
   * Order matters: each entity's value is resolved before grouping, so the values that get joined
   * are already resolved.
   */
  public List<APIStepRequestParameter> processParameters() {
    List<SalesforceAPIStepParametersEntity> parameterEntities = getActiveParameters();
    return createRequestParameters(parameterEntities);
  }

  private List<SalesforceAPIStepParametersEntity> getActiveParameters() {
    List<SalesforceAPIStepParametersEntity> parameterEntities = apiStepEntity.getSalesforceAPIStepParameterDetails();
    // A step with no configured parameters yields an empty result rather than an error.
    if (parameterEntities == null) {
      return new ArrayList<>();
    }
    // A null isDisabled counts as enabled; only an explicit TRUE removes the entry.
    parameterEntities.removeIf(param -> Boolean.TRUE.equals(param.getIsDisabled()));
    parameterEntities.forEach(this::processParameterValue);
    return parameterEntities;
  }

  private List<APIStepRequestParameter> createRequestParameters(List<SalesforceAPIStepParametersEntity> parameterEntities) {
    LinkedHashMap<String, String> processedDataMap = processSFAPIParameters(parameterEntities);
    List<APIStepRequestParameter> queryParams = new ArrayList<>();
    // Iteration follows the map's insertion order, so output parameters appear in the order their
    // names were first seen.
    for (String key : processedDataMap.keySet()) {
      queryParams.add(new APIStepRequestParameter(key, processedDataMap.get(key)));
    }
    return queryParams;
  }

  public String getParameterizedQuery(String paramValue) {
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    return testDataService.handleTestDataStringReplacement(paramValue, null);
  }

  private LinkedHashMap<String, String> processSFAPIParameters(List<SalesforceAPIStepParametersEntity> parameterEntities) {
    LinkedHashMap<String, String> processedDataMap = new LinkedHashMap<>();
    for (SalesforceAPIStepParametersEntity param : parameterEntities) {
      String paramName = param.getParameterName();
      String paramValue = null;
      // Only SOQL steps get string replacement; every other step type passes the resolved value
      // through unchanged. The step type must be non-null, since equals is called on it.
      if (apiStepEntity.getStepType().equals(APIStepType.SOQL)) {
        log.info("Parameterise SOQL Query via string replacement");
        paramValue = getParameterizedQuery(param.getParameterValue());
      } else {
        paramValue = param.getParameterValue();
      }

      // Values of parameters sharing a name are joined with commas
      String updatedValue = processedDataMap.getOrDefault(paramName, "")
        + (processedDataMap.containsKey(paramName) ? "," : "")
        + paramValue;

      // Worked example: entries a=1, b=2, a=3 produce a="1,3" and b="2", because the comma is
      // added only when the name is already in the map.
      processedDataMap.put(paramName, updatedValue);
    }
    return processedDataMap;
  }

  private void processParameterValue(SalesforceAPIStepParametersEntity queryParameterEntity) {
    String parameterValue = queryParameterEntity.getParameterValue();
    SalesforceAPIDataKeyType parameterType = queryParameterEntity.getParameterType();
    // Uses the same skip rule as APIStepRequestParameter, but a null result is not rejected here;
    // it is stored on the entity exactly as returned.
    if (parameterType == null || StringUtils.isEmpty(parameterValue)) {
      return;
    }
    String processedValue = getProcessedParameterValue(parameterType, parameterValue, queryParameterEntity);
    queryParameterEntity.setParameterValue(processedValue);
  }

  private String getProcessedParameterValue(SalesforceAPIDataKeyType parameterType, String parameterValue,
                                            SalesforceAPIStepParametersEntity queryParameterEntity) {
    // A new service is created for each value from the shared execution settings; unlike the base
    // parameter class, no encryption flag is recorded on the entity.
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    return testDataService.processValueBasedOnTestDataType(parameterType.toString(),
      parameterValue, queryParameterEntity.getTestDataFunction());
  }
}
