/*
 * An unchecked exception whose message is chosen by a variable-type string. Runtime, environment
 * and parameter types get dedicated guidance with HTML markup, and any other type gets a generic
 * sentence. The type strings match the constant names used by the value-source enums, such as
 * RUNTIME_VARIABLE.
 */
package com.draralio.apiautomator.exception;

public class VariableNotFoundException extends RuntimeException {

    public VariableNotFoundException(String variableType, String variableName) {
        super(buildMessage(variableType, variableName));
    }

    private static String buildMessage(String variableType, String variableName) {
        // Matching is exact and case-sensitive; a null variableType throws NullPointerException
        // from the String switch before any message is built.
        switch (variableType) {
            case "RUNTIME_VARIABLE":
                return buildRuntimeVariableMessage(variableName);
            case "ENVIRONMENT_VARIABLE":
                return buildEnvironmentVariableMessage(variableName);
            case "PARAMETER":
                return buildParameterVariableMessage(variableName);
            default:
                return buildGenericMessage(variableType, variableName);
        }
    }

    /**
     * Same text as ExceptionMessages.UNRESOLVED_RUNTIME_VARIABLE_EXCEPTION, built inline rather
     * than taken from that constant.
     */
    private static String buildRuntimeVariableMessage(String variableName) {
        return String.format(
                "No data available for runtime test data variable <b>%s</b>. " +
                        "Refer previous Test Steps in this Test Case or Test Steps in other Test Cases to know the variable names saved by using store(grammar) action Test Steps. " +
                        "Go to <a href=\"https://draralio.com/docs/test-data/types/runtime/\" target=\"_blank\"><b>https://draralio.com/docs/test-data/types/runtime/</b></a> to know more about runtime test data.",
                variableName
        );
    }

    /**
     * Shows the variable name quoted and in bold, then tells the user where to create or select an
     * environment.
     */
    private static String buildEnvironmentVariableMessage(String variableName) {
        return String.format(
                "Environment variable \"<b>%s</b>\" used in one or more Test Steps. " +
                        "Click on Test Development -> Environments menu link to create a new Environments or select the Environments to use in this execution, if already available. " +
                        "Go to <a href=\"https://draralio.com/docs/test-data/types/environment/\" target=\"_blank\">link</a> to know more about Environments.",
                variableName
        );
    }

    private static String buildParameterVariableMessage(String variableName) {
        return String.format(
                "Test Step is Failed Because TestData parameter \"<b>%s</b>\" is not found with in selected Test Data Profile.",
                variableName
        );
    }

    /**
     * Turns the type into readable words, so DATA_GENERATOR becomes data generator; lower-casing
     * uses the default locale.
     */
    private static String buildGenericMessage(String variableType, String variableName) {
        return String.format(
                "Test Step is failed because the type \"<b>%s</b>\" variable \"<b>%s</b>\" is not found.",
                variableType.toLowerCase().replace("_", " "), variableName
        );
    }

}
