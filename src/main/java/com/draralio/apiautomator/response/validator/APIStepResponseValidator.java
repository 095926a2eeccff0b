/*
 * Base for checks that compare a value taken from an HTTP response with an expected text under a
 * chosen condition type. The constructor stores the step, response, result DTO and execution
 * settings, then at once calls the subclass hook processResponseDetails, so subclasses do their
 * work during construction. validateWithConditionType picks a comparison by the runtime type of
 * the actual value, parses both sides into that type, and hands them to a per-type switch. Any
 * condition a type does not support yields false, and null checks are settled before any type is
 * looked at.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.CommonUtils;
import com.draralio.apiautomator.utils.JSONUtils;
import com.draralio.apiautomator.utils.RegexUtils;
import com.draralio.apiautomator.utils.XMLUtils;

import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class APIStepResponseValidator {
  private static final Logger log = LogManager.getLogger(APIStepResponseValidator.class);

  protected final APIStepEntity apiStepEntity;
  protected final APIStepHttpResponse<String> response;
  protected final TestStepResultDTO testStepResultDTO;
  protected final APIStepExecutionSettings executionSettings;

  public APIStepResponseValidator(APIStepEntity apiStepEntity,
                                  APIStepHttpResponse<String> response,
                                  TestStepResultDTO testStepResultDTO,
                                  APIStepExecutionSettings executionSettings) {
    this.apiStepEntity = apiStepEntity;
    this.response = response;
    this.testStepResultDTO = testStepResultDTO;
    this.executionSettings = executionSettings;
    // Runs before the subclass constructor has finished, so an override sees the four fields set
    // here, but any field the subclass declares is still at its default value.
    processResponseDetails();
  }

  protected abstract void processResponseDetails();

  /**
   * Branch order matters: IS_NULL and IS_NOT_NULL are answered first for any actual value, then
   * String, Boolean, Double, Long and Integer are tried in that order. A non-null actual of
   * another numeric class still takes the Double or Long path when CommonUtils.isDoubleValue or
   * isLongValue accepts the expected text, so an Integer actual can be compared as a double or a
   * long before its own branch is reached. An actual of any other type yields false.
   */
  protected boolean validateWithConditionType(APIStepResponseConditionType conditionType,
                                              String expectedResult, Object actualResult) {
    if (isNullOrNotNullCondition(conditionType))
      return validateNullOrNotNullCondition(conditionType, actualResult);
    if (actualResult instanceof String) {
      log.debug("validateStringWithConditionType::" + expectedResult + "::" + actualResult);
      return validateStringWithConditionType(conditionType, expectedResult, actualResult);
    } else if (actualResult instanceof Boolean) {
      return validateBooleanWithConditionType(conditionType, expectedResult, actualResult);
    } else if (actualResult instanceof Double || actualResult != null && CommonUtils.isDoubleValue(expectedResult)) {
      return validateDoubleWithConditionType(conditionType, expectedResult, actualResult);
    } else if (actualResult instanceof Long || actualResult != null && CommonUtils.isLongValue(expectedResult)) {
      return validateLongWithConditionType(conditionType, expectedResult, actualResult);
    } else if (actualResult instanceof Integer) {
      return validateIntegerWithConditionType(conditionType, expectedResult, actualResult);
    } else if (actualResult == null) {
      return validateNullResponse(conditionType, expectedResult);
    }
    return false;
  }

  /**
   * The actual value is turned into text with String.valueOf before any check. EQUALS and
   * NOT_EQUALS ignore surrounding whitespace on both sides, while CONTAINS, NOT_CONTAINS,
   * STARTS_WITH and ENDS_WITH compare the text as is, so expected " ok" matches actual "ok" under
   * EQUALS but is not contained in it.
   */
  private boolean validateStringWithConditionType(APIStepResponseConditionType conditionType, String expectedResult,
                                                  Object actualValue) {
    String actualResult = String.valueOf(actualValue);
    switch (conditionType) {
      case EQUALS:
        log.debug("validateStringWithConditionType::" + actualResult.trim() + "::" + expectedResult.trim());
        return Objects.equals(actualResult.trim(), expectedResult.trim());
      case NOT_EQUALS:
        return !Objects.equals(actualResult.trim(), expectedResult.trim());
      case CONTAINS:
        return actualResult != null && actualResult.contains(expectedResult);
      case NOT_CONTAINS:
        return actualResult != null && !actualResult.contains(expectedResult);
      case ENDS_WITH:
        return actualResult != null && actualResult.endsWith(expectedResult);
      case STARTS_WITH:
        return actualResult != null && actualResult.startsWith(expectedResult);
      case GREATER_THAN:
        return customStringIsGreaterThan(expectedResult,actualResult);
      case LESS_THAN:
        return customStringIsLessThan(expectedResult,actualResult);
      case REGEX:
        return RegexUtils.isPattenMatches(expectedResult, actualResult);
      case STRICT:
      case LENIENT:
      case STRICT_ORDER:
      case NON_EXTENSIBLE:
      case SCHEMA:
        // The body conditions choose a JSON or XML checker by looking only at the expected text,
        // and whatever JSONUtils.isJson rejects is handed to the XML validator.
        if (JSONUtils.isJson(expectedResult)) {
          return JSONUtils.validateJsonBodyWithConditionType(conditionType.name(), expectedResult, actualResult);
        } else {
          return XMLUtils.validateXMLBodyWithConditionType(conditionType.name(), expectedResult, actualResult);
        }
      default:
        return false;
    }
  }

  /**
   * Compares as numbers when commons-lang3 sees both strings as numbers, and otherwise as text by
   * char order. Example: expected "9" and actual "10" give 10 > 9, true, whereas text order alone
   * would put "10" before "9" and give false.
   */
  private boolean customStringIsGreaterThan(String expectedResult, String actualResult) {
    if (NumberUtils.isCreatable(actualResult) && NumberUtils.isCreatable(expectedResult)) {
      try {
        BigDecimal expected = new BigDecimal(expectedResult);
        BigDecimal actual = new BigDecimal(actualResult);
        return actual.compareTo(expected) > 0;
      } catch (Exception e) {
        return actualResult.compareTo(expectedResult) > 0;
      }
    } else {
      return actualResult.compareTo(expectedResult) > 0;
    }
  }

  /**
   * Mirror of customStringIsGreaterThan with the comparison reversed, so expected "9" and actual
   * "10" give false here, not the true that text order would give.
   */
  private boolean customStringIsLessThan(String expectedResult, String actualResult) {
    if (NumberUtils.isCreatable(actualResult) && NumberUtils.isCreatable(expectedResult)) {
      try {
        BigDecimal expected = new BigDecimal(expectedResult);
        BigDecimal actual = new BigDecimal(actualResult);
        return actual.compareTo(expected) < 0;
      } catch (Exception e) {
        return actualResult.compareTo(expectedResult) < 0;
      }
    } else {
      return actualResult.compareTo(expectedResult) < 0;
    }
  }

  /**
   * Both values go through String.valueOf and Integer.parseInt, so any side that is not a plain
   * int, such as "1.5" or a number past the int range, makes the whole check false, even under
   * NOT_EQUALS.
   */
  public boolean validateIntegerWithConditionType(APIStepResponseConditionType conditionType, Object expectedResult,
                                                  Object actualResult) {
    try {
      Integer expected = Integer.parseInt(String.valueOf(expectedResult));
      Integer actual = Integer.parseInt(String.valueOf(actualResult));
      return compareIntegerValuesByType(conditionType, expected, actual);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * The comparisons read as actual against expected, so GREATER_THAN holds when the response value
   * is the larger one.
   */
  private boolean compareIntegerValuesByType(APIStepResponseConditionType conditionType,
                                             Integer expectedResult, Integer actualResult) {
    switch (conditionType) {
      case EQUALS:
        return Objects.equals(actualResult, expectedResult);
      case NOT_EQUALS:
        return !Objects.equals(actualResult, expectedResult);
      case GREATER_THAN:
        return (actualResult > expectedResult);
      case LESS_THAN:
        return (actualResult < expectedResult);
      default:
        return false;
    }
  }

  /**
   * Same parse-then-compare flow as the int check but with Long.parseLong, so a value with a
   * decimal point or one beyond the long range returns false.
   */
  public boolean validateLongWithConditionType(APIStepResponseConditionType conditionType, Object expectedResult,
                                               Object actualResult) {
    try {
      Long expected = Long.parseLong(String.valueOf(expectedResult));
      Long actual = Long.parseLong(String.valueOf(actualResult));

      return compareLongValuesByType(conditionType, expected, actual);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private boolean compareLongValuesByType(APIStepResponseConditionType conditionType,
                                          Long expectedResult, Long actualResult) {
    switch (conditionType) {
      case EQUALS:
        return Objects.equals(actualResult, expectedResult);
      case NOT_EQUALS:
        return !Objects.equals(actualResult, expectedResult);
      case GREATER_THAN:
        return (actualResult > expectedResult);
      case LESS_THAN:
        return (actualResult < expectedResult);
      default:
        return false;
    }
  }

  /**
   * Double.parseDouble also accepts text such as "NaN" and "Infinity". EQUALS goes through
   * Double.equals, under which NaN equals NaN while 0.0 and -0.0 differ.
   */
  private boolean validateDoubleWithConditionType(APIStepResponseConditionType conditionType,
                                                  Object expectedResult, Object actualResult) {
    try {
      Double expected = Double.parseDouble(String.valueOf(expectedResult));
      Double actual = Double.parseDouble(String.valueOf(actualResult));

      return compareDoubleValuesByType(conditionType, expected, actual);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private boolean compareDoubleValuesByType(APIStepResponseConditionType conditionType,
                                            Double expectedResult, Double actualResult) {
    switch (conditionType) {
      case EQUALS:
        return Objects.equals(actualResult, expectedResult);
      case NOT_EQUALS:
        return !Objects.equals(actualResult, expectedResult);
      case GREATER_THAN:
        return (actualResult > expectedResult);
      case LESS_THAN:
        return (actualResult < expectedResult);
      default:
        return false;
    }
  }

  /**
   * Boolean.parseBoolean gives true only for "true" in any letter case and false for everything
   * else, so expected "yes" against an actual false counts as EQUALS.
   */
  private boolean validateBooleanWithConditionType(APIStepResponseConditionType conditionType,
                                                   Object expectedResult, Object actualResult) {
    try {
      Boolean expected = Boolean.parseBoolean(String.valueOf(expectedResult));
      Boolean actual = Boolean.parseBoolean(String.valueOf(actualResult));
      return compareBooleanValuesByType(conditionType, expected, actual);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private boolean compareBooleanValuesByType(APIStepResponseConditionType conditionType,
                                             Object expectedResult, Object actualResult) {
    switch (conditionType) {
      case EQUALS:
        return Objects.equals(actualResult, expectedResult);
      case NOT_EQUALS:
        return !Objects.equals(actualResult, expectedResult);
      default:
        return false;
    }
  }

  /**
   * The expected side may be a real null or the literal text "null"; EQUALS accepts either, and
   * NOT_EQUALS rejects either.
   */
  private boolean validateNullResponse(APIStepResponseConditionType conditionType, Object expectedResult) {
    switch (conditionType) {
      case EQUALS:
        return "null".equals(expectedResult) || expectedResult == null;
      case NOT_EQUALS:
        return !"null".equals(expectedResult) && expectedResult != null;
      case IS_NULL:
        return true;
      default:
        return false;
    }
  }

  private Boolean isNullOrNotNullCondition(APIStepResponseConditionType conditionType) {
    return conditionType == APIStepResponseConditionType.IS_NULL || conditionType == APIStepResponseConditionType.IS_NOT_NULL;
  }

  /**
   * Decides only from whether the actual value is null; the expected text is not consulted.
   */
  private Boolean validateNullOrNotNullCondition(APIStepResponseConditionType conditionType, Object actualResult) {
    switch (conditionType) {
      case IS_NULL:
        return Objects.isNull(actualResult);
      case IS_NOT_NULL:
        return Objects.nonNull(actualResult);
      default:
        return false;
    }
  }
}
