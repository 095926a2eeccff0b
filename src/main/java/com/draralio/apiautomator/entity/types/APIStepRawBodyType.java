/*
 * Five raw body formats, each mapped by getContentType to an Apache HttpCore content type whose
 * charset is always UTF-8.
 */
package com.draralio.apiautomator.entity.types;

import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.ContentType;

public enum APIStepRawBodyType {
  TEXT,
  JSON,
  XML,
  HTML,
  JAVASCRIPT;


  public ContentType getContentType(){
    switch (this){
      case TEXT:
        return ContentType.create("text/plain", StandardCharsets.UTF_8);
      case XML:
        return ContentType.create("application/xml", StandardCharsets.UTF_8);
      case HTML:
        return ContentType.create("text/html", StandardCharsets.UTF_8);
      case JAVASCRIPT:
        return ContentType.create("text/javascript", StandardCharsets.UTF_8);
      // JSON has no case of its own and lands here, so application/json is also what any constant
      // added without a case would get.
      default:
        return ContentType.create("application/json", StandardCharsets.UTF_8);
    }
  }
}
