/*
 * Record holding the ordered action list that the executors run; Lombok generates a builder for
 * it.
 */
package com.draralio.smart.config;

import com.draralio.smart.actions.SmartAction;

import java.util.List;

import lombok.Builder;

@Builder
public record SmartConfig(List<SmartAction> actions) {
}
