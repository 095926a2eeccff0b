/*
 * Ten authentication schemes a step can select, including no authentication at all.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepAuthenticationType {
  NO_AUTH,
  BASIC_AUTH,
  BEARER_TOKEN,
  API_KEY,
  OAUTH_2,
  AWS_SIGNATURE,
  DIGEST_AUTH,
  HAWK_AUTH,
  NTLM_AUTH,
  SALESFORCE_CONNECTION
}
