/*
 * Replaces each ~|n| token in a string with n random alphanumeric characters generated by
 * commons-lang RandomStringUtils.
 */
package com.draralio.apiautomator.handlers;

import com.draralio.apiautomator.utils.StringUtils;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RandomDataHandler {
  private static final Logger log = LogManager.getLogger(RandomDataHandler.class);

  /**
   * nlpString must not be null, because indexOf is called on it directly. For example, "id-~| 6 |"
   * yields "id-" followed by six random letters and digits. The stripped inner text must parse as
   * an int, or Integer.parseInt throws NumberFormatException.
   */
  public static String replaceAllRandomVariables(String nlpString) {
    log.debug("Replacing all the random variables in NLP String = " + nlpString);

    while (true) {
      int startIndex = nlpString.indexOf("~|");
      if (startIndex == -1 || nlpString.indexOf("|", startIndex + 2) == -1) {
        log.debug("NLP String After replacing random variables = " + nlpString);
        return nlpString;
      }

      int endIndex = nlpString.indexOf("|", startIndex + 2);
      String randomStringLength = nlpString.substring(startIndex + 2, endIndex);
      randomStringLength = randomStringLength.strip();
      String randomString = getRandomDataValue(Integer.parseInt(randomStringLength));
      nlpString = StringUtils.replaceTextBetweenIndexes(startIndex, endIndex, nlpString, randomString);
    }
  }

  /**
   * A length of zero gives an empty string, and a negative length makes RandomStringUtils throw
   * IllegalArgumentException.
   */
  public static String getRandomDataValue(int length) {
    return RandomStringUtils.randomAlphanumeric(length);
  }
}
