/*
 * Five sources an API value can be taken from, such as parameters.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepAPIValueType {
    RAW,
    PARAMETER,
    RUNTIME_VARIABLE,
    ENVIRONMENT_VARIABLE,
    DATA_GENERATOR
}
