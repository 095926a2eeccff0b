/*
 * Resolves runtime variables for API steps. replaceAllRuntimeVariables scans text for $|name|
 * tokens and fetches each value either from a caller-supplied mock map or from a
 * RuntimeDataProvider configured from the execution settings. Each lookup sets isDataEncrypted for
 * that variable, and addEncryptedRuntimeVariables reads the flag right afterwards to decide
 * whether the token goes into the passwords list, so the two calls must stay in that order.
 * Encrypted provider values are passed to recordSecret, and storeRuntimeVariable writes new values
 * through the same provider.
 */
package com.draralio.apiautomator.handlers;

import com.draralio.apiautomator.dto.RuntimeVariableDTO;
import com.draralio.apiautomator.providers.RuntimeDataProvider;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RuntimeDataHandler {
  private static final Logger log = LogManager.getLogger(RuntimeDataHandler.class);
  private final RuntimeDataProvider runtimeDataProvider;
  private final APIStepExecutionSettings executionSettings;
  /**
   * Unlike the other handlers, this flag describes only the most recent lookup and is overwritten
   * each time.
   */
  public boolean isDataEncrypted;

  public RuntimeDataHandler(APIStepExecutionSettings executionSettings) {
    this.executionSettings = executionSettings;
    // The URL, session id and env settings are read from the settings only here, at construction.
    this.runtimeDataProvider = getRuntimeDataProvider(executionSettings);
  }

  public String replaceAllRuntimeVariables(String nlpString, List<String> passwords, Map<String, String> mockRuntimeData) {
    log.debug("Replacing all the runtime variables in NLP String = " + nlpString);
    if (nlpString == null) {
      return null;
    }
    while (true) {
      int startIndex = nlpString.indexOf("$|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing runtime variables = " + nlpString);
        return nlpString;
      }
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String originalVariableName = nlpString.substring(startIndex, endIndex + 1).strip();
      String runtimeVariableName = nlpString.substring(startIndex + 2, endIndex);
      runtimeVariableName = runtimeVariableName.strip();

      // Must run before addEncryptedRuntimeVariables, which decides from the isDataEncrypted value
      // set by this lookup; swapping the two calls would use the previous variable's flag.
      String runtimeDataValue = getRuntimeDataValue(runtimeVariableName, mockRuntimeData);
      addEncryptedRuntimeVariables(runtimeVariableName, originalVariableName, passwords);
      // A mock entry mapped to null, or a null provider value, stops resolution here and returns
      // the string with this token left in.
      if (runtimeDataValue == null) {
        log.error("Runtime variable not found - " + runtimeVariableName);
        return nlpString;
      }
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, runtimeDataValue);
    }
  }

  private RuntimeDataProvider getRuntimeDataProvider(APIStepExecutionSettings executionSettings) {
    RuntimeDataProvider runtimeDataProvider = new RuntimeDataProvider();
    runtimeDataProvider.setCloudServerUrl(executionSettings.getCloudServerUrl());
    runtimeDataProvider.setDriverSessionId(executionSettings.getDriverSessionId());
    runtimeDataProvider.setEnvSettings(executionSettings.getEnvSettings());
    return runtimeDataProvider;
  }

  public String getRuntimeDataValue(String runtimeVariableName, Map<String, String> mockRuntimeData) {
    // A key present in the mock map wins even if its value is null, and mock values are always
    // treated as unencrypted.
    if(mockRuntimeData != null && mockRuntimeData.containsKey(runtimeVariableName)) {
      this.isDataEncrypted = false;
      return mockRuntimeData.get(runtimeVariableName);
    }
    RuntimeVariableDTO runtimeVariableDTO = runtimeDataProvider.getRuntimeData(runtimeVariableName);
    // A missing encryption marker on the DTO counts as unencrypted.
    this.isDataEncrypted = runtimeVariableDTO.getIsEncrypted() != null ? runtimeVariableDTO.getIsEncrypted() : false;
    String runtimeValue = Optional.ofNullable(runtimeVariableDTO.getValue()).orElse(null);
    if (isDataEncrypted) {
      executionSettings.recordSecret(runtimeValue);
    }
    return runtimeValue;
  }

  public void storeRuntimeVariable(String key, String value){
    runtimeDataProvider.storeRuntimeVariable(key, value);
  }

  private void addEncryptedRuntimeVariables(String runtimeVariableName, String originalVariableName, List<String> passwords){
    // Does nothing without a list; otherwise the full token, such as "$|authToken|", is recorded.
    if(passwords == null || runtimeVariableName == null) return;
    if(isDataEncrypted){
      passwords.add(originalVariableName);
    }
  }
}
