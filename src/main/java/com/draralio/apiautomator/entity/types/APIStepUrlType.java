/*
 * Six sources a step URL value can come from, RAW through DATA_GENERATOR.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepUrlType {
    RAW,
    PARAMETER,
    RUNTIME_VARIABLE,
    ENVIRONMENT_VARIABLE,
    RANDOM,
    DATA_GENERATOR
}
