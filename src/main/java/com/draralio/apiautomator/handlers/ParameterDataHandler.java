/*
 * Resolves test data profile parameters for API steps. replaceAllParameterVariables scans text for
 * @|name| tokens and fetches each value from the test data profiles listed in the shared execution
 * settings. Each profile entry carries a row index, and the value is taken from the data set whose
 * position equals that index; the first entry that yields a non-null value wins. Parameters named
 * in the profile's password list are decrypted, passed to recordSecret and reported through the
 * passwords list and the isDataEncrypted flag, and a parameter found in no profile raises a
 * RuntimeException.
 */
package com.draralio.apiautomator.handlers;

import com.draralio.apiautomator.entity.testdata.APIStepTestDataProfileDetailsEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataProfileEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataSetEntity;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterDataHandler {
  private static final Logger log = LogManager.getLogger(ParameterDataHandler.class);
  private final APIStepExecutionSettings executionSettings;
  /**
   * Becomes true once any password parameter is decrypted or reported; this class never sets it
   * back to false.
   */
  public boolean isDataEncrypted;

  public ParameterDataHandler(APIStepExecutionSettings executionSettings) {
    this.executionSettings = executionSettings;
  }

  /**
   * Uses the same token walk as the other handlers: the leftmost "@|" and the next bar delimit a
   * name. For example, "user=@|login|" yields the token "@|login|" and the key "login", and the
   * string is rescanned from the start after each replacement.
   */
  public String replaceAllParameterVariables(String nlpString, List<String> passwords) {
    log.debug("Replacing all the parameter variables in NLP String = {}", nlpString);
    if (nlpString == null) {
      return null;
    }

    while (true) {
      int startIndex = nlpString.indexOf("@|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing parameter variables = {}", nlpString);
        return nlpString;
      }
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String originalVariableName = nlpString.substring(startIndex, endIndex + 1).strip();
      String parameterVariableName = nlpString.substring(startIndex + 2, endIndex);
      parameterVariableName = parameterVariableName.strip();
      // This call throws when no profile has the parameter, so resolution of the whole string
      // stops here before any value lookup.
      addEncryptedParameterVariables(parameterVariableName, originalVariableName, passwords);
      String parameterDataValue = getParameterDataValue(parameterVariableName);
      if (parameterDataValue == null) {
        log.error("Parameter variable not found - {}", parameterVariableName);
        return nlpString;
      }
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, parameterDataValue);
    }
  }

  /**
   * Repeats the profile walk of getParameterDataValue so that the password check uses the same
   * profile that supplies the value; only that first matching profile's password list is
   * consulted.
   */
  private void addEncryptedParameterVariables(String parameterName, String variableName, List<String> passwords){
    log.debug("Adding password test-data keys by traversing through the TestDataProfileDetailsEntities");
    List<APIStepTestDataProfileDetailsEntity> detailsEntities = executionSettings.getTestDataProfileEntityList();
    for (APIStepTestDataProfileDetailsEntity details : detailsEntities) {
      Integer testDataIndex = details.getTestDataIndex();
      String testDataValue = processParameterDataValue(parameterName, details.getTestDataProfileEntity(), testDataIndex);
      if (testDataValue != null) {
        addIfEncryptedPassword(details.getTestDataProfileEntity(), parameterName, variableName, passwords);
        log.debug("Found parameter test-data value");
        return;
      }
    }
    // Reached only when every profile entry returned null for this name.
    throw new RuntimeException(String.format("Test Step is Failed Because TestData parameter \"<b>%s</b>\" is not found with in selected Test Data Profile.", parameterName));
  }


  public String getParameterDataValue(String parameterName) {
    log.debug("Getting parameter test-data value by traversing through the TestDataProfileDetailsEntities");
    List<APIStepTestDataProfileDetailsEntity> detailsEntities = executionSettings.getTestDataProfileEntityList();
    // Entries are tried in list order, and an empty list goes straight to the exception.
    for (APIStepTestDataProfileDetailsEntity details : detailsEntities) {
      Integer testDataIndex = details.getTestDataIndex();
      String testDataValue = processParameterDataValue(parameterName, details.getTestDataProfileEntity(), testDataIndex);
      if (testDataValue != null) {
        log.debug("Found parameter test-data value");
        return testDataValue;
      }
    }
    throw new RuntimeException(String.format("Test Step is Failed Because TestData parameter \"<b>%s</b>\" is not found with in selected Test Data Profile.", parameterName));
  }


  /**
   * Returns null for any gap (no profile, no data sets, no set at the requested position, or no
   * entry for the name), so the caller moves on to the next profile.
   */
  private String processParameterDataValue(String parameterName, APIStepTestDataProfileEntity testDataProfileEntity, Integer testDataIndex) {
    log.debug("Processing test data of type TDP");
    if(testDataProfileEntity == null) return null;
    List<APIStepTestDataSetEntity> testDataSets = testDataProfileEntity.getTestDataSets();
    if (testDataSets == null || testDataSets.isEmpty()) {
      return null;
    }

    // Objects.equals lets a null index match a set whose position is also null; an index of 2
    // matches only a set at position 2.
    Optional<APIStepTestDataSetEntity> testDataSet = testDataSets.stream()
        .filter(entity -> Objects.equals(entity.getPosition(), testDataIndex))
        .findFirst();

    if(testDataSet.isEmpty()) return null;

    Map<String, Object> testDataSetRow = testDataSet.get().getData();



    Object testDataValueObject = testDataSetRow.get(parameterName);
    if (testDataValueObject == null) {
      return null;
    }
    // Non-string cells are converted with String.valueOf, so an Integer 42 becomes "42".
    String testDataValue = String.valueOf(testDataValueObject);

    // Decryption and recordSecret run on each lookup, including the one made through
    // addEncryptedParameterVariables.
    if (isPasswordType(testDataProfileEntity, parameterName)) {
      isDataEncrypted = true;
      String decryptedValue = new EncryptDecryptService().decrypt(testDataValue);
      executionSettings.recordSecret(decryptedValue);
      return decryptedValue;
    }
    return testDataValue;
  }

  public void addIfEncryptedPassword(APIStepTestDataProfileEntity testDataProfileEntity, String parameterName, String variableName, List<String> passwords){
    // A null list or profile makes this do nothing; otherwise the raw token, not the bare name, is
    // added.
    if(passwords == null || testDataProfileEntity == null) return;
    if(isPasswordType(testDataProfileEntity, parameterName)) {
      isDataEncrypted = true;
      passwords.add(variableName);
    }
  }

  /**
   * Membership uses an exact List.contains on the profile's passwords, and a null list means there
   * are no passwords.
   */
  private boolean isPasswordType(APIStepTestDataProfileEntity testDataProfileEntity, String variableName) {
    List<String> passwords = testDataProfileEntity.getPasswords();
    return passwords != null && passwords.contains(variableName);
  }

}
