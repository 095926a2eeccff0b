/*
 * Nine HTTP request methods a step can send, GET through CONNECT.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepRequestType {
  GET,
  POST,
  PUT,
  PATCH,
  DELETE,
  HEAD,
  TRACE,
  OPTIONS,
  CONNECT,
}
