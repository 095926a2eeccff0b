/*
 * Supplies a list of metadata for the threads currently tracked.
 */
package com.draralio.threads.manager.service;

import java.util.List;

public interface MetaProvider {
    List<ThreadMetaInfo> getMeta();
}
