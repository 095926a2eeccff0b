/*
 * Lombok data holder for an API step's raw request body, with the body's type and a password list.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepRawBodyType;
import lombok.Data;

import java.util.List;

@Data
public class APIStepRawBodyEntity {
  private Long id;
  private Long apiStepId;
  private APIStepRawBodyType type;
  private List<String> passwords;
  private String originalBody;
  private String body;

  /**
   * Saves the current body as originalBody, so reassigning body later leaves that saved text as it
   * was.
   */
  public void copyBody() {
    this.originalBody = this.body;
  }
}
