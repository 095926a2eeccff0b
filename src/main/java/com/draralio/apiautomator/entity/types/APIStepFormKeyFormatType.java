/*
 * A form key holds text, a file, or a file URL.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepFormKeyFormatType {
  TEXT,
  FILE,
  FILE_URL
}
