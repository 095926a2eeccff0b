/*
 * Expands data generator placeholders of the form !|Class.function(type:value,...)| inside a
 * string into generated values. The text of each call is parsed into a class, function and
 * positional arguments. The stored function definition is then fetched through
 * CustomFunctionProvider and merged with the parsed arguments into a TestDataFunctionEntity. That
 * entity runs in a DataGeneratorFunctionExecutor, using the server URL, driver session id and
 * environment settings from the shared executionSettings. A second entry point builds the entity
 * from an already stored APIStepTestDataFunctionEntity instead of parsing text. Each call creates
 * its own provider and executor.
 */
package com.draralio.apiautomator.handlers;

import com.draralio.apiautomator.datagenerator.DataGeneratorFunctionExecutor;
import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepTestDataFunctionEntity;
import com.draralio.apiautomator.entity.TestDataFunctionEntity;
import com.draralio.apiautomator.entity.types.CustomFunctionType;
import com.draralio.apiautomator.providers.CustomFunctionProvider;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataGeneratorDataHandler {
  private static final Logger log = LogManager.getLogger(DataGeneratorDataHandler.class);
  private final APIStepExecutionSettings executionSettings;

  public DataGeneratorDataHandler(APIStepExecutionSettings executionSettings) {
    this.executionSettings = executionSettings;
  }


  /**
   * Resolves one placeholder per pass until no "!|" remains or none matches, so a string such as
   * "!||" ends the loop unchanged. Because the body excludes '|' and the closing '|' may not
   * follow '!', nested calls resolve innermost first. For example, "!|A.f(String:!|B.g()|)|" first
   * resolves B.g(), then resolves A.f with B.g's value as its argument.
   */
  public String replaceDataGeneratorVariables(String nlpString) {
    log.debug("Replacing all the data generator variables in NLP String = " + nlpString);
    while (true) {
      if (!nlpString.contains("!|")) {
        break;
      }
      // Matches a data generator placeholder of the form !|...|
      String patternStr = "!\\|([^|]+)(?<!!)\\|";
      Pattern nestedPattern = Pattern.compile(patternStr);
      Matcher matcher = nestedPattern.matcher(nlpString);
      if (matcher.find()) {
        String extractedString = matcher.group(1);
        APIStepDataGeneratorArgumentsEntity dataGeneratorArgument = new APIStepDataGeneratorArgumentsEntity();
        String processedString = getDataGeneratorResultValue(extractedString, dataGeneratorArgument);
        // String.replace substitutes every occurrence of this exact placeholder, so repeated
        // identical placeholders share one generated value.
        nlpString = nlpString.replace("!|" + extractedString + "|", processedString);
      } else {
        break;
      }
    }
    log.debug("NLP String After replacing data generator variables = " + nlpString);
    return nlpString;
  }

  /**
   * Looks up the function by its parsed text and runs it.
   */
  public String getDataGeneratorResultValue(String functionName, APIStepDataGeneratorArgumentsEntity dataGeneratorArgument) {
    Map<String, Object> functionDetails = getAllFunctionDetails(functionName);
    TestDataFunctionEntity testDataFunctionEntity = getTestDataFunctionEntity(functionDetails);
    DataGeneratorFunctionExecutor dataGeneratorFunctionExecutor = new DataGeneratorFunctionExecutor(testDataFunctionEntity, executionSettings.getCloudServerUrl()
      , executionSettings.getDriverSessionId(), executionSettings.getEnvSettings());
    return dataGeneratorFunctionExecutor.getTestData();
  }

  public String getDataGeneratorResultValue(APIStepTestDataFunctionEntity apiStepTestDataFunctionEntity) {
    TestDataFunctionEntity testDataFunctionEntity = getTestDataFunctionEntity(apiStepTestDataFunctionEntity);
    DataGeneratorFunctionExecutor dataGeneratorFunctionExecutor = new DataGeneratorFunctionExecutor(testDataFunctionEntity, executionSettings.getCloudServerUrl()
      , executionSettings.getDriverSessionId(), executionSettings.getEnvSettings());
    return dataGeneratorFunctionExecutor.getTestData();
  }

  /**
   * Copies the stored function fields one to one, except that the argument list is flattened into
   * a name-to-value map.
   */
  private TestDataFunctionEntity getTestDataFunctionEntity(APIStepTestDataFunctionEntity apiStepTestDataFunctionEntity) {
    TestDataFunctionEntity functionEntity = new TestDataFunctionEntity();
    functionEntity.setId(apiStepTestDataFunctionEntity.getId());
    functionEntity.setClassPackage(apiStepTestDataFunctionEntity.getClassPackage());
    functionEntity.setClassName(apiStepTestDataFunctionEntity.getClassName());
    functionEntity.setFunctionName(apiStepTestDataFunctionEntity.getFunctionName());
    functionEntity.setBinaryFileUrl(apiStepTestDataFunctionEntity.getBinaryFileUrl());
    functionEntity.setCustomFunctionType(apiStepTestDataFunctionEntity.getCustomFunctionType());
    functionEntity.setLib(apiStepTestDataFunctionEntity.getLib());
    functionEntity.setIsKibbutzFn(apiStepTestDataFunctionEntity.getIsKibbutzFn());
    functionEntity.setArgumentTypes(apiStepTestDataFunctionEntity.getArgumentTypes());
    functionEntity.setArguments(getArgumentsValueMap(apiStepTestDataFunctionEntity.getArguments()));
    functionEntity.setFixedArguments(apiStepTestDataFunctionEntity.getFixedArguments());
    functionEntity.setHasDataMap(apiStepTestDataFunctionEntity.getHasDataMap());
    return functionEntity;
  }

  private Map<String, String> getArgumentsValueMap(List<APIStepDataGeneratorArgumentsEntity> arguments) {
    Map<String, String> valueMap = new HashMap<>();
    // An empty argument list yields an empty map. With duplicate argument names, HashMap.put keeps
    // the later value.
    if(ListUtils.isEmpty(arguments)) return valueMap;
    for (APIStepDataGeneratorArgumentsEntity argument: arguments) {
      valueMap.put(argument.getArgumentName(), argument.getArgumentValue());
    }
    return valueMap;
  }

  /**
   * Reads the keys returned by the function lookup. A missing key gives a null field, and "type"
   * must be an Integer for the cast to succeed.
   */
  private TestDataFunctionEntity getTestDataFunctionEntity(Map<String, Object> customFunctionDetails) {
    TestDataFunctionEntity functionEntity = new TestDataFunctionEntity();
    functionEntity.setClassPackage((String) customFunctionDetails.get("package"));
    functionEntity.setClassName((String) customFunctionDetails.get("class"));
    functionEntity.setFunctionName((String) customFunctionDetails.get("function"));
    functionEntity.setBinaryFileUrl((String) customFunctionDetails.get("binary_file_url"));
    functionEntity.setCustomFunctionType(CustomFunctionType.getCustomFunctionType((Integer) customFunctionDetails.get("type")));
    functionEntity.setArguments((Map<String, String>) customFunctionDetails.get("args"));
    functionEntity.setArgumentTypes((Map<String, String>) customFunctionDetails.get("args_types"));
    return functionEntity;
  }

  /**
   * Everything comes from the stored definition except "args", which is overwritten with the
   * values parsed from the placeholder. The parsed argument types are not carried over, so the
   * types come from the record's "args_types".
   */
  private Map<String, Object> getAllFunctionDetails(String functionName) {
    Map<String, Object> functionDetails = getFunctionDetails(functionName);
    Map<String, Object> functionDetailsFromDb = getFunctionDetailsFromDb(functionDetails);
    functionDetailsFromDb.put("args", functionDetails.get("args"));
    return functionDetailsFromDb;
  }

  // Parses "Class.function(type:value,...)" into class, function, argument values and argument types
  private Map<String, Object> getFunctionDetails(String functionName) {
    // Expects a trailing ')' and at least one '.' before '('; "a.b.C.f(...)" would yield class "a"
    // and function "b". For "Util.rand(String:abc, int:5)", arg0 is "abc" with type
    // "java.lang.String", and arg1 is "5" with type "int". Values keep any spaces after the ':'
    // and any later colons, while commas always split arguments.
    Map<String, Object> data = new HashMap<>();
    String argumentStr = functionName.substring(functionName.indexOf("(") + 1, functionName.length() - 1);
    String classDetails = functionName.substring(0,functionName.indexOf("("));
    String[] customFunctionDetails = classDetails.split("\\.");
    Map<String,String> argData = new HashMap<>();
    Map<String,String> argTypes = new HashMap<>();
    if(StringUtils.isNotEmpty(argumentStr)){
      String[] argumentsArray = argumentStr.split(",");
      for (int i = 0; i < argumentsArray.length ; i++) {
        argData.put("arg"+i, argumentsArray[i].substring(argumentsArray[i].indexOf(":")+1));
        String type = argumentsArray[i].split(":")[0].trim();
        if(StringUtils.isNotEmpty(type) && type.equals("String")){
          type = "java.lang.String";
        }
        argTypes.put("arg"+i, type.trim());
      }
    }
    data.put("args", argData);
    data.put("argTypes", argTypes);
    data.put("className", customFunctionDetails[0].trim());
    data.put("functionName", customFunctionDetails[1].trim());
    return data;
  }

  private Map<String, Object> getFunctionDetailsFromDb(Map<String, Object> functionDetails) {
    // The provider receives the parsed map, whose keys are className, functionName, args and
    // argTypes.
    CustomFunctionProvider customFunctionProvider = new CustomFunctionProvider(executionSettings.getCloudServerUrl(), executionSettings.getEnvSettings());
    return customFunctionProvider.getCustomFunction(functionDetails);
  }

}
