package com.draralio.apiautomator.settings;

import com.draralio.apiautomator.entity.testdata.APIEnvironmentTestDataEntity;
import com.draralio.apiautomator.entity.testdata.APISalesforceExecutionMetadataEntity;
import com.draralio.apiautomator.entity.testdata.APIStepTestDataProfileDetailsEntity;
import lombok.Data;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Data
public class APIStepExecutionSettings {
  private String cloudServerUrl;
  private String driverSessionId;
  private Map<String, String> envSettings;
  private APIEnvironmentTestDataEntity environmentTestDataEntity;
  private APISalesforceExecutionMetadataEntity salesforceExecutionMetadata;
  private List<APIStepTestDataProfileDetailsEntity> testDataProfileEntityList;
  private Map<String, String> runtimeTestData;
  private Boolean isJsonPathFeatureEnabled = Boolean.FALSE;
  private String codeNavUrl;

  // Secret values resolved during this step, recorded so they can be scrubbed
  // from output. A concurrent set because values may be recorded from several threads.
  private final Set<String> resolvedSecrets = ConcurrentHashMap.newKeySet();

  // Values shorter than this are not recorded.
  private static final int MIN_SCRUBBABLE_LENGTH = 4;

  /**
   * Null values and values under four characters are ignored. For example, "abc" is dropped and
   * "abcd" is kept. Duplicates collapse into one entry.
   */
  public void recordSecret(String value) {
    if (value != null && value.length() >= MIN_SCRUBBABLE_LENGTH) {
      resolvedSecrets.add(value);
    }
  }

  /**
   * Read-only view over the live set, so values recorded later still show through it.
   */
  public Set<String> getResolvedSecrets() {
    return Collections.unmodifiableSet(resolvedSecrets);
  }
}
