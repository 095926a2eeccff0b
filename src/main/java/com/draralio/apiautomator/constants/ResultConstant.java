/*
 * Two-valued outcome marker: a result either succeeded or failed.
 */
package com.draralio.apiautomator.constants;

public enum ResultConstant {
    SUCCESS,
    FAILURE
}
