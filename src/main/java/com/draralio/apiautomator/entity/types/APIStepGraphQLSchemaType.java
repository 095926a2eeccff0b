/*
 * A GraphQL schema is either fetched automatically or not used.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepGraphQLSchemaType {
  AUTO_FETCH,
  NO_SCHEMA
}
