/*
 * Lombok data holder pairing a connection status with its message.
 */
package com.draralio.databaseengine.dto;

import lombok.Data;

@Data
public class ConnectionErrorMessageDTO {
  private String status;
  private String message;
}
