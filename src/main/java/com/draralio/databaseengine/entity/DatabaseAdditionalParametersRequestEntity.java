/*
 * Lombok data holder for one extra parameter key and value in a request.
 */
package com.draralio.databaseengine.entity;

import lombok.Data;

@Data
public class DatabaseAdditionalParametersRequestEntity {
	private String parameterKey;
	private String parameterValue;
}
