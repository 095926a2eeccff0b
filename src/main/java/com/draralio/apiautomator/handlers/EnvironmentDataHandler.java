/*
 * Resolves environment test data for API steps. replaceAllEnvironmentVariables scans text for
 * *|name| tokens and looks up each name in the environment test data held by the shared execution
 * settings. Each lookup first checks that an environment with variables is attached and that the
 * name exists, and throws a RuntimeException otherwise. Encrypted values are decrypted, passed to
 * recordSecret and flagged in isDataEncrypted, and the raw token of each encrypted variable is
 * appended to the caller's passwords list.
 */
package com.draralio.apiautomator.handlers;

import com.draralio.apiautomator.entity.testdata.APIEnvironmentTestDataEntity;
import com.draralio.apiautomator.entity.testdata.APIVariableEntity;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnvironmentDataHandler {
  private static final Logger log = LogManager.getLogger(EnvironmentDataHandler.class);
  private final APIStepExecutionSettings executionSettings;
  /**
   * Set to true whenever this instance decrypts an encrypted value; nothing in this class resets
   * it, so it stays true for later lookups.
   */
  public boolean isDataEncrypted;

  public EnvironmentDataHandler(APIStepExecutionSettings executionSettings) {
    this.executionSettings = executionSettings;
  }

  /**
   * Resolves tokens one at a time, leftmost first, and searches again from the start of the
   * updated string after each replacement. For example, in "GET *|baseUrl|/users" the marker is at
   * index 4 and the closing bar at 13, which gives the token "*|baseUrl|" and the name "baseUrl".
   * A null input returns null, and text with no complete token comes back unchanged.
   */
  public String replaceAllEnvironmentVariables(String nlpString, List<String> passwords) {
    log.debug("Replacing all the environment variables in NLP String = " + nlpString);
    if (nlpString == null) {
      return null;
    }

    while (true) {
      int startIndex = nlpString.indexOf("*|");
      // Stops when there is no marker or the marker has no closing bar, so a dangling "*|" is left
      // in place.
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing environment variables = " + nlpString);
        return nlpString;
      }

      int endIndex = nlpString.indexOf("|", startIndex + 2);
      // The full token, markers included, is what goes into passwords, while the stripped inner
      // name is what gets looked up, so "*| host |" resolves the key "host".
      String originalVariableName = nlpString.substring(startIndex, endIndex + 1).strip();
      String environmentVariableName = nlpString.substring(startIndex + 2, endIndex);
      environmentVariableName = environmentVariableName.strip();
      APIVariableEntity apiVariableEntity = getEnvironmentVariableEntity(environmentVariableName);

      // The token is recorded before the value is fetched, so an encrypted variable is listed even
      // if its value turns out to be null.
      addIfEncryptedPassword(apiVariableEntity, originalVariableName, passwords);
      String environmentDataValue = getEnvironmentDataValue(apiVariableEntity);

      // A missing name already throws inside the lookup, so null here means the stored value
      // itself resolved to null; the string is then returned with this token and all later tokens
      // unresolved.
      if (environmentDataValue == null) {
        log.error("Environment variable not found - " + environmentVariableName);
        return nlpString;
      }
      // The loop ends only when no token remains, so the replacement must remove this token's
      // marker; otherwise the same token would be found again.
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, environmentDataValue);
    }
  }

  /**
   * Looks up a single name with the same validation, decryption and secret recording, but without
   * collecting token names.
   */
  public String getEnvironmentDataValue(String testDataName) {
    APIVariableEntity apiVariableEntity = getEnvironmentVariableEntity(testDataName);
    return getEnvironmentDataValue(apiVariableEntity);
  }

  /**
   * The environment check must come first because the later steps dereference the entity and its
   * variable list.
   */
  private APIVariableEntity getEnvironmentVariableEntity(String testDataName) {
    log.debug("Finding value for environment variable {}", testDataName);
    APIEnvironmentTestDataEntity environmentTestDataEntity =
        executionSettings.getEnvironmentTestDataEntity();
    log.debug("Validating Environment is selected for {}", testDataName);
    validateEnvironmentNotSelected(environmentTestDataEntity);
    List<APIVariableEntity> variableEntities = environmentTestDataEntity.getVariables();
    String environmentName = environmentTestDataEntity.getEnvironmentProfileName();
    log.debug("Validating Environment Variable present for {}", testDataName);
    validateInvalidEnvironmentParameter(variableEntities, testDataName, environmentName);
    log.debug("Finding value for Environment Variable {}", testDataName);
    return getVariableEntityWithTestDataName(variableEntities, testDataName);
  }

  /**
   * Encrypted values are decrypted on every call and the plaintext is handed to recordSecret;
   * plain values are returned as stored.
   */
  private String getEnvironmentDataValue(APIVariableEntity apiVariableEntity) {
    String testDataValue = apiVariableEntity.getValue();
    if (isEncrypted(apiVariableEntity)) {
      isDataEncrypted = true;
      String decryptedValue = new EncryptDecryptService().decrypt(testDataValue);
      executionSettings.recordSecret(decryptedValue);
      return decryptedValue;
    }
    return testDataValue;
  }

  private void addIfEncryptedPassword(APIVariableEntity apiVariableEntity, String variableName, List<String> passwords){
    // If either the list or the entity is null, this does nothing.
    if(passwords == null || apiVariableEntity == null) return;
    if(isEncrypted(apiVariableEntity)) passwords.add(variableName);
  }

  private APIVariableEntity getVariableEntityWithTestDataName(List<APIVariableEntity> variableEntities, String testDataName) throws RuntimeException {
    log.debug("Getting VariableEntity with testDataName as key");
    Optional<APIVariableEntity> variableEntityOptional = variableEntities.stream()
        .filter(entity -> testDataName.equals(entity.getKey()))
        .findFirst();
    return variableEntityOptional.orElseThrow(() -> new RuntimeException("Environment test data variable \" %s \" used in Test Case \" %s \" is not available in the associated Environment \" %s\".  Take a look at the variable names added to the associated Environments and try again with the right variable name(case sensitive)."));
  }

  /**
   * A missing environment and an environment without a variable list are both treated as no
   * environment being selected.
   */
  private void validateEnvironmentNotSelected(APIEnvironmentTestDataEntity environmentTestDataEntity) {
    log.debug("Validating if environment is not selected");
    if (environmentTestDataEntity == null || environmentTestDataEntity.getVariables() == null) {
      throw new RuntimeException("Environment variable type test data used in one or more Test Steps. But there is no Environment created or associated with this Execution. Click on Test Development -> Environments menu link to create a new Environments or select the Environments to use in this execution, if already available. Go to <a href=\"https://docs.example/test-data/types/environment/\" target=\"_blank\">link</a> to know more about Environments.");
    }
  }

  /**
   * Keys match case-sensitively through String.equals; the message names the key, a fixed test
   * case label and the active environment profile.
   */
  private void validateInvalidEnvironmentParameter(List<APIVariableEntity> variableEntities, String testDataName, String environmentName) {
    log.debug("Validating if selected environment doesn't include the specified environment");
    if (!containsKey(variableEntities, testDataName)) {
      String error = String.format("Environment test data variable \" %s \" used in Test Case \" %s \" is not available in the associated Environment \" %s\".  Take a look at the variable names added to the associated Environments and try again with the right variable name(case sensitive).",
          testDataName, "API TestCase", environmentName);
      throw new RuntimeException(error);
    }
  }

  private boolean containsKey(List<APIVariableEntity> variableEntities, String testDataName) {
    log.debug("Validating if variableEntities contains testDataName");
    // A null key counts as absent, so validateInvalidEnvironmentParameter throws for it instead of
    // the stream calling equals on null.
    if (testDataName == null) {
      log.error("testDataName is null so returning false");
      return false;
    }
    return variableEntities.stream()
                .anyMatch(entity -> testDataName.equals(entity.getKey()));
  }

  /**
   * A null entity is treated as not encrypted.
   */
  private boolean isEncrypted(APIVariableEntity apiVariableEntity) {
    return apiVariableEntity != null && apiVariableEntity.getIsEncrypted();
  }
}
