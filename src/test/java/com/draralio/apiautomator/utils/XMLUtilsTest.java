package com.draralio.apiautomator.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The XML compare modes and schema check that entire-body XML verifications rest on. */
class XMLUtilsTest {
  static final String SCHEMA = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>"
      + "<xs:complexType><xs:sequence><xs:element name='b' type='xs:int'/></xs:sequence></xs:complexType>"
      + "</xs:element></xs:schema>";

  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "STRICT         | <a x='1'><b>1</b><c>2</c></a> | <a x='1'> <b>1</b> <c>2</c> </a>   | true",
      "STRICT         | <a><b>1</b></a>               | <a><b>1</b><c>2</c></a>             | false",
      "STRICT         | <a x='1'><b>1</b></a>         | <a x='2'><b>1</b></a>               | false",
      "STRICT_ORDER   | <a><b>1</b><c>2</c></a>       | <a><b>1</b><d/><c>2</c></a>         | true",
      "STRICT_ORDER   | <a><b>1</b><c>2</c></a>       | <a><c>2</c><b>1</b></a>             | false",
      "LENIENT        | <a><c>2</c><b>1</b></a>       | <a x='9'><b>1</b><d/><c>2</c></a>   | true",
      "LENIENT        | <a><b>1</b></a>               | <a><b>2</b></a>                     | false",
      "NON_EXTENSIBLE | <a><c>2</c><b>1</b></a>       | <a><b>1</b><c>2</c></a>             | true",
      "NON_EXTENSIBLE | <a><b>1</b></a>               | <a><b>1</b><c>2</c></a>             | false",
      "SCHEMA         | SCHEMA                        | <a><b>5</b></a>                     | true",
      "SCHEMA         | SCHEMA                        | <a><b>five</b></a>                  | false",
      "LENIENT        | <a><b>1</b></a>               | not xml                             | false"})
  void compareModes(String mode, String expected, String actual, boolean matches) {
    assertEquals(matches, XMLUtils.validateXMLBodyWithConditionType(mode, "SCHEMA".equals(expected) ? SCHEMA : expected, actual));
  }
}
