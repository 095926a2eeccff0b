/*
 * Mutable pair of a thread id and string metadata; Lombok generates the accessors, equality and
 * the constructor.
 */
package com.draralio.threads.manager.service;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Map;

@Data
@AllArgsConstructor
public class ThreadMetaInfo {
    private long threadId;
    private Map<String, String> meta;
}
