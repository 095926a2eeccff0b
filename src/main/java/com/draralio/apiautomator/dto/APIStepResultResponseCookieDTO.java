/*
 * Data holder pairing a cookie name and value with a result response id.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

@Data
public class APIStepResultResponseCookieDTO {
    private Long id;
    private Long apiStepResultResponseId;
    private String cookieName;
    private String cookieValue;
}
