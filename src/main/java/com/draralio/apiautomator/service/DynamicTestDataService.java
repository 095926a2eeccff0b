/*
 * Turns a step's test data into concrete values, either by resolving one value through the handler
 * chosen by its type tag or by substituting every embedded variable in a free-text string through
 * a fixed chain of handlers. Each handler is built fresh on each call from the shared execution
 * settings. The one piece of state kept across calls is the encrypted flag. Any environment,
 * parameter or runtime lookup that reports encrypted data turns it on, and nothing here turns it
 * off again. Data-generator resolution first rewrites the function's arguments in place and only
 * then asks its handler for the result.
 */
package com.draralio.apiautomator.service;

import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepTestDataFunctionEntity;
import com.draralio.apiautomator.handlers.DataGeneratorDataHandler;
import com.draralio.apiautomator.handlers.EnvironmentDataHandler;
import com.draralio.apiautomator.handlers.ParameterDataHandler;
import com.draralio.apiautomator.handlers.RandomDataHandler;
import com.draralio.apiautomator.handlers.RuntimeDataHandler;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicTestDataService {
    private final APIStepExecutionSettings executionSettings;
    private static final Logger log = LogManager.getLogger(DynamicTestDataService.class);
    /**
     * Sticky across calls: it can only go from false to true inside this class, so a caller that
     * reuses an instance must reset it through the setter.
     */
    private boolean isDataEncrypted;

    public DynamicTestDataService(APIStepExecutionSettings executionSettings) {
        this.executionSettings = executionSettings;
    }

    public void setIsDataEncrypted(boolean isDataEncrypted) {
        this.isDataEncrypted = isDataEncrypted;
    }

    public Boolean getIsDataEncrypted() {
        return isDataEncrypted;
    }

    /**
     * Java's string switch throws NullPointerException for a null testDataType. Any unknown tag,
     * and DATA_GENERATOR with no function, returns testData unchanged.
     */
    public String processValueBasedOnTestDataType(String testDataType, String testData,
                                                APIStepTestDataFunctionEntity testDataFunction) {
        switch (testDataType) {
            case "ENVIRONMENT_VARIABLE":
                return processEnvironmentVariableTypes(testData);
            case "PARAMETER":
                return processParameterVariableTypes(testData);
            case "RUNTIME_VARIABLE":
                return processRuntimeVariableTypes(testData);
            case "RANDOM":
                return processRandomVariableTypes(testData);
            case "DATA_GENERATOR":
                if (testDataFunction == null){
                    return testData;
                }
                return processDataGeneratorVariableTypes(testDataFunction);
            default:
                return testData;
        }
    }

    private String processEnvironmentVariableTypes(String keyValue) {
        EnvironmentDataHandler environmentDataHandler = new EnvironmentDataHandler(executionSettings);
        String processedValue = environmentDataHandler.getEnvironmentDataValue(keyValue);

        // The OR keeps an earlier true. If an environment value was encrypted and this one is not,
        // the flag stays true.
        setIsDataEncrypted(isDataEncrypted || environmentDataHandler.isDataEncrypted);

        return processedValue;
    }

    private String processParameterVariableTypes(String keyValue) {
        ParameterDataHandler parameterDataHandler = new ParameterDataHandler(executionSettings);
        String processedValue = parameterDataHandler.getParameterDataValue(keyValue);

        setIsDataEncrypted(isDataEncrypted || parameterDataHandler.isDataEncrypted);

        return processedValue;
    }

    private String processRuntimeVariableTypes(String keyValue) {
        RuntimeDataHandler runtimeDataHandler = new RuntimeDataHandler(executionSettings);
        String processedValue = runtimeDataHandler.getRuntimeDataValue(
                keyValue, executionSettings.getRuntimeTestData()
        );

        setIsDataEncrypted(isDataEncrypted || runtimeDataHandler.isDataEncrypted);

        return processedValue;
    }

    /**
     * The key is parsed as an int, so "8" becomes 8 before the handler call, while "abc" or ""
     * throws NumberFormatException out of this service.
     */
    private String processRandomVariableTypes(String keyValue) {
        return RandomDataHandler.getRandomDataValue(
                Integer.parseInt(keyValue)
        );
    }

    /**
     * Arguments must be resolved before the handler runs, because the handler reads them back from
     * the same function entity after they are overwritten.
     */
    private String processDataGeneratorVariableTypes(APIStepTestDataFunctionEntity testDataFunction) {
        List<APIStepDataGeneratorArgumentsEntity> arguments = testDataFunction.getArguments();
        this.processDataGeneratorArguments(arguments);

        DataGeneratorDataHandler dataGeneratorDataHandler = new DataGeneratorDataHandler(
                executionSettings);

        return dataGeneratorDataHandler.getDataGeneratorResultValue(testDataFunction);
    }

    /**
     * Mutates the argument entities themselves. A second call on the same function would resolve
     * the already-resolved values again.
     */
    private void processDataGeneratorArguments(List<APIStepDataGeneratorArgumentsEntity> arguments) {
        if(ListUtils.isEmpty(arguments)) {
            return;
        }
        for (APIStepDataGeneratorArgumentsEntity argument: arguments) {
            String argumentValue = getProcessedDataGeneratorArgument(argument);

            argument.setArgumentValue(argumentValue);
        }
    }

    private String getProcessedDataGeneratorArgument(APIStepDataGeneratorArgumentsEntity argument) {
        String argumentValue = argument.getArgumentValue();

        // A null value type makes the enum switch throw NullPointerException. Any type without a
        // case returns the raw stored value.
        switch (argument.getArgumentValueType()) {
            case ENVIRONMENT_VARIABLE -> {
                return processEnvironmentVariableTypes(argumentValue);
            }
            case PARAMETER -> {
                return processParameterVariableTypes(argumentValue);
            }
            case RANDOM -> {
                return processRandomVariableTypes(argumentValue);
            }
            case RUNTIME_VARIABLE -> {
                return processRuntimeVariableTypes(argumentValue);
            }
            case RAW -> {
                // RAW values are not looked up as keys. Instead, any variables embedded in them go
                // through the full replacement chain, with no password list.
                argumentValue = handleTestDataStringReplacement(argumentValue, null);
                return argumentValue;
            }
            default -> {
                return argumentValue;
            }
        }
    }

    /**
     * The order is fixed, and each stage works on the previous stage's output. An environment
     * value that contains a parameter placeholder is therefore expanded by the later parameter
     * stage, but a placeholder produced by a later stage is never revisited by an earlier one.
     * Only the first three stages receive the passwords list.
     */
    public String handleTestDataStringReplacement(String testData, List<String> passwords) {
        log.debug("Replacing any dynamic variables in testData {}", testData);
        testData = replaceEnvironmentVariableTypes(testData, passwords);
        testData = replaceParameterVariableTypes(testData, passwords);
        testData = replaceRuntimeVariableTypes(testData, passwords);
        testData = replaceRandomVariableTypes(testData);
        testData = replaceDataGeneratorVariableTypes(testData);

        return testData;
    }

    private String replaceEnvironmentVariableTypes(String keyValue, List<String> passwords) {
        EnvironmentDataHandler environmentDataHandler = new EnvironmentDataHandler(executionSettings);
        String processedValue = environmentDataHandler.replaceAllEnvironmentVariables(keyValue, passwords);

        // Unlike the single-value path, this only ever sets the flag. A handler reporting false
        // leaves a previous true untouched.
        if(environmentDataHandler.isDataEncrypted) {
            setIsDataEncrypted(true);
        }

        return processedValue;
    }

    private String replaceParameterVariableTypes(String keyValue, List<String> passwords) {
        ParameterDataHandler parameterDataHandler = new ParameterDataHandler(executionSettings);
        String processedValue = parameterDataHandler.replaceAllParameterVariables(keyValue, passwords);

        if(parameterDataHandler.isDataEncrypted) {
            setIsDataEncrypted(true);
        }

        return processedValue;
    }

    private String replaceRuntimeVariableTypes(String keyValue, List<String> passwords) {
        RuntimeDataHandler runtimeDataHandler = new RuntimeDataHandler(executionSettings);
        String processedValue = runtimeDataHandler.replaceAllRuntimeVariables(keyValue, passwords, executionSettings.getRuntimeTestData());

        if(runtimeDataHandler.isDataEncrypted) {
            setIsDataEncrypted(true);
        }

        return processedValue;
    }

    private String replaceRandomVariableTypes(String keyValue) {
        return RandomDataHandler.replaceAllRandomVariables(keyValue);
    }

    private String replaceDataGeneratorVariableTypes(String nlpString) {
        DataGeneratorDataHandler dataGeneratorDataHandler = new DataGeneratorDataHandler(executionSettings);

        return dataGeneratorDataHandler.replaceDataGeneratorVariables(nlpString);
    }

}
