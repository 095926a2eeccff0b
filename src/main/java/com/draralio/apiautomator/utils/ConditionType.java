/*
 * Ways of combining conditions: none, logical AND, logical OR.
 */
package com.draralio.apiautomator.utils;

public enum ConditionType {
   NONE,AND,OR;
}
