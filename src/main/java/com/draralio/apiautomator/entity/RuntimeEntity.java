/*
 * Lombok data holder for a named value tied to a session.
 */
package com.draralio.apiautomator.entity;

import lombok.Data;

@Data
public class RuntimeEntity {
  private String name;
  private String value;
  private String sessionId;
}
