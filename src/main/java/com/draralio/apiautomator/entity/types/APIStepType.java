/*
 * Enumerates the eight request kinds an API step can be, from REST to SOQL.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepType {
    REST,
    GRAPHQL,
    WEBSOCKET,
    SSE,
    SOCKET_IO,
    MQTT,
    SF_API,
    SOQL
}
