/*
 * The same six value sources as the URL kinds, applied to a user name.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepUserNameType {
    RAW,
    PARAMETER,
    RUNTIME_VARIABLE,
    ENVIRONMENT_VARIABLE,
    RANDOM,
    DATA_GENERATOR
}
