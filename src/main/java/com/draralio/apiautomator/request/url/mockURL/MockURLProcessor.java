/*
 * Resolves placeholder markers in a step's URL into concrete values.
 * handleTestDataStringReplacement runs five passes in a fixed order, each feeding its output to
 * the next: environment "*|name|", parameter "@|name|", runtime "$|name|", random "~|name|" and
 * data generator "!|name|". Every lookup goes through MockValueProcessor.getProcessedValue with
 * the stripped marker name, an APIStepUrlType for the marker kind and APIMockDataVariableType.URL.
 * The passes share no state beyond the entity held by the base class.
 */
package com.draralio.apiautomator.request.url.mockURL;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepUrlType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.url.APIStepRequestURL;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MockURLProcessor extends APIStepRequestURL {
  private static final Logger log = LogManager.getLogger(MockURLProcessor.class);

  public MockURLProcessor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public String getProcessUrl(APIStepEntity apiStepEntity) {
    return handleTestDataStringReplacement();
  }

  /**
   * The order of passes matters. A runtime value that contains "~|x|" is still expanded by the
   * random pass that follows. A parameter value that contains "*|x|" stays literal, because the
   * environment pass has already run.
   */
  public String handleTestDataStringReplacement() {
    String testData = getApiStepEntity().getUrl();
    testData = replaceAllEnvironmentVariables(testData);
    testData = replaceAllParameterVariables(testData);
    testData = replaceAllRuntimeVariables(testData);
    testData = replaceAllRandomVariables(testData);
    testData = replaceDataGeneratorVariables(testData);
    return testData;
  }

  public String replaceAllEnvironmentVariables(String nlpString) {
    log.debug("Replacing all the environment variables in NLP String = " + nlpString);
    if (nlpString == null) {
      return null;
    }
    // Each round searches again from the start of the rewritten string, so a substituted value
    // that itself contains "*|...|" is expanded on the next round. An opening "*|" with no later
    // "|" counts as plain text and ends the loop.
    while (true) {
      int startIndex = nlpString.indexOf("*|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing environment variables = " + nlpString);
        return nlpString;
      }
      // Example: for "a*| host |b", startIndex is 1 and endIndex is the pipe at 9, so the
      // substring is " host " and strip turns it into "host".
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String environmentVariableName = nlpString.substring(startIndex + 2, endIndex);
      environmentVariableName = environmentVariableName.strip();
      String environmentDataValue = MockValueProcessor.getProcessedValue(getApiStepEntity(), environmentVariableName,APIStepUrlType.ENVIRONMENT_VARIABLE, APIMockDataVariableType.URL);
      // A missing variable stops this pass and returns the string as it stands, leaving this
      // marker and any later environment markers unresolved; the following passes still run on the
      // result.
      if (environmentDataValue == null) {
        log.error("Environment variable not found - " + environmentVariableName);
        return nlpString;
      }
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, environmentDataValue);
    }
  }

  public String replaceAllParameterVariables(String nlpString) {
    log.debug("Replacing all the parameter variables in NLP String = {}", nlpString);
    if (nlpString == null) {
      return null;
    }
    // This is the same scan-and-replace loop as the environment pass, keyed on "@|".
    while (true) {
      int startIndex = nlpString.indexOf("@|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing parameter variables = {}", nlpString);
        return nlpString;
      }
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String parameterVariableName = nlpString.substring(startIndex + 2, endIndex);
      parameterVariableName = parameterVariableName.strip();
      String parameterDataValue = MockValueProcessor.getProcessedValue(getApiStepEntity(), parameterVariableName, APIStepUrlType.PARAMETER, APIMockDataVariableType.URL);
      if (parameterDataValue == null) {
        log.error("Parameter variable not found - {}", parameterVariableName);
        return nlpString;
      }
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, parameterDataValue);
    }
  }

  public String replaceAllRuntimeVariables(String nlpString) {
    log.debug("Replacing all the runtime variables in NLP String = " + nlpString);
    if (nlpString == null) {
      return null;
    }
    // This is the same loop keyed on "$|"; a missing runtime value halts only this pass.
    while (true) {
      int startIndex = nlpString.indexOf("$|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing runtime variables = " + nlpString);
        return nlpString;
      }
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String runtimeVariableName = nlpString.substring(startIndex + 2, endIndex);
      runtimeVariableName = runtimeVariableName.strip();
      String runtimeDataValue = MockValueProcessor.getProcessedValue(getApiStepEntity(), runtimeVariableName, APIStepUrlType.RUNTIME_VARIABLE, APIMockDataVariableType.URL);
      if (runtimeDataValue == null) {
        log.error("Runtime variable not found - " + runtimeVariableName);
        return nlpString;
      }
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, runtimeDataValue);
    }
  }

  public String replaceAllRandomVariables(String nlpString) {
    log.debug("Replacing all the random variables in NLP String = " + nlpString);
    if (nlpString == null) {
      return null;
    }
    // This is the same loop keyed on "~|"; each marker is replaced by the value the processor
    // returns for the stripped text between the pipes.
    while (true) {
      int startIndex = nlpString.indexOf("~|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing random variables = " + nlpString);
        return nlpString;
      }
      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String randomString = nlpString.substring(startIndex + 2, endIndex);
      randomString = randomString.strip();
      String randomStringValue = MockValueProcessor.getProcessedValue(getApiStepEntity(), randomString, APIStepUrlType.RANDOM, APIMockDataVariableType.URL);
      nlpString =
          StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, randomStringValue);
    }
  }

  public String replaceDataGeneratorVariables(String nlpString){
    log.debug("Replacing all the data generator variables in NLP String = " + nlpString);
    while (nlpString != null && nlpString.contains("!|")) {
      // The pattern needs at least one non-pipe character after "!|" and a closing pipe not
      // preceded by '!'. So "!||" and "!|abc!|" never match and end the loop through the else
      // branch.
      String patternStr = "!\\|([^|]+)(?<!!)\\|";
      Pattern nestedPattern = Pattern.compile(patternStr);
      Matcher matcher = nestedPattern.matcher(nlpString);
      if(matcher.find()) {
        String extractedString = matcher.group(1);
        String processedString = MockValueProcessor.getProcessedValue(getApiStepEntity(), extractedString, APIStepUrlType.DATA_GENERATOR, APIMockDataVariableType.URL);
        // String.replace substitutes every literal copy of the matched marker at once, so
        // "!|x|/!|x|" needs one lookup and both copies receive the same generated value.
        nlpString = nlpString.replace("!|"+extractedString+"|", processedString);
      } else {
        // an unterminated "!|" would otherwise never be consumed
        break;
      }
    }
    log.debug("NLP String After replacing data generator variables = " + nlpString);
    return nlpString;
  }

}
