/*
 * Thin Jackson wrappers: parseJson passes parse errors on to the caller, convertToJsonBasedOnClass
 * logs and returns null, and a static factory gives a separate mapper that reads decimals exactly.
 */
package com.draralio.apiautomator.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectMapperService {
  private static final Logger log = LogManager.getLogger(ObjectMapperService.class);
  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Creates a new mapper on each call; floats are read as BigDecimal, so 0.1 stays exactly 0.1
   * instead of a double approximation.
   */
  public static ObjectMapper getUseDecimalForFloatObjectMapper() {
    return new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
  }

  /**
   * The default mapper makes unknown properties on bean types fail the parse.
   */
  public <T> T parseJson(String json, TypeReference<T> typeReference) throws JsonProcessingException {
    return objectMapper.readValue(json, typeReference);
  }

  // Writes a Map / List value back as JSON text; null when it can't be written
  public String convertToJsonBasedOnClass(Object value) {
    try {
      return objectMapper.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      log.error(e.getLocalizedMessage(), e);
      return null;
    }
  }
}
