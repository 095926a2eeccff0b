/*
 * Lombok data holder for an API step's GraphQL body, original body and passwords.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

import java.util.List;

@Data
public class APIStepResultGraphqlQueryDTO {
  private Long id;
  private Long apiStepId;
  private List<String> passwords;
  private String originalBody;
  private String body;
}
