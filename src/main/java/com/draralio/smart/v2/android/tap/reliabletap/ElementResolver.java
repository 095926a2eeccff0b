/*
 * Lets the tap target's element be looked up, read back and described.
 */
package com.draralio.smart.v2.android.tap.reliabletap;

import org.openqa.selenium.WebElement;

public interface ElementResolver {
    WebElement resolve() throws Exception;
    WebElement current();
    String describe();
}
