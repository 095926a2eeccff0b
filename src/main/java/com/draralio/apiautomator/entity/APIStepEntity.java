/*
 * Holds the full definition of one API step: its target URL, headers and query parameters, a body
 * and an authentication setting, response checks and captured variables, mock data, and
 * Salesforce-specific details. Lombok's @Data generates the accessors, equals, hashCode and
 * toString over every field, and copyURL is the only hand-written behaviour.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepBodyEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepParametersEntity;
import com.draralio.apiautomator.entity.testdata.APISalesforceExecutionMetadataEntity;
import com.draralio.apiautomator.entity.types.APIDataType;
import com.draralio.apiautomator.entity.types.APIExecutionType;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.entity.types.APIStepBodyType;
import com.draralio.apiautomator.entity.types.APIStepRequestType;
import com.draralio.apiautomator.entity.types.APIStepType;
import com.draralio.apiautomator.entity.types.APIStepUrlType;
import com.draralio.apiautomator.request.APIStepMockDataRequest;
import lombok.Data;

import java.util.List;

/**
 * The generated equals and hashCode read every field, including the mutable lists, so an
 * instance's hash changes whenever any of these lists or nested objects is altered.
 */
@Data
public class APIStepEntity {
  private Long id;
  private Long stepId;
  private APIDataType type;
  private APIStepType stepType;
  private APIExecutionType executionType;
  private APIStepRequestType requestType;
  /**
   * Set only by copyURL in this class, so it stays null until that method runs.
   */
  private String originalUrl;
  private String url;
  private List<String> passwords;
  private APIStepUrlType urlType;
  private Long functionId;
  private String title;
  private List<APIStepHeaderEntity> headers;
  private List<APIStepQueryParameterEntity> queryParameters;
  /**
   * Each kind of body has its own field below, from rawBodyDetails to graphqlVariableDetails,
   * beside this type value.
   */
  private APIStepBodyType bodyType;
  private APIStepRawBodyEntity rawBodyDetails;
  private List<APIStepFormDataBodyEntity> formDataBodyDetails;
  private List<APIStepURLEncodedFormDataBodyEntity> urlEncodedFormDataBodyDetails;
  private APIStepBinaryBodyEntity binaryBodyDetails;
  private APIStepGraphQLQueryEntity graphqlQueryDetails;
  private List<APIStepGraphQLVariableEntity> graphqlVariableDetails;
  /**
   * Each authentication scheme has its own details field, from basic through NTLM, beside this
   * type value.
   */
  private APIStepAuthenticationType authenticationType;
  private APIStepBasicAuthenticationEntity basicAuthenticationDetails;
  private APIStepDigestAuthenticationEntity digestAuthenticationDetails;
  private APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails;
  private APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails;
  private APIStepBearerAuthenticationEntity bearerAuthenticationDetails;
  private APIStepOauth2AuthenticationEntity oauth2AuthenticationDetails;
  private APIStepHawkAuthenticationEntity hawkAuthenticationDetails;
  private APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails;
  private List<APIStepDataGeneratorArgumentsEntity> dataGeneratorDetails;
  private APIStepAdvancedSettingsEntity advancedSettings;
  private List<APIStepStatusResponseSizeVerificationEntity> statusResponseSizeVerificationDetails;
  private List<APIStepResponseBodyVerificationEntity> responseBodyVerificationDetails;
  private List<APIStepResponseHeaderVerificationEntity> responseHeaderVerificationDetails;
  private List<APIStepResponseVariablesEntity> responseVariablesDetails;
  private List<APIStepMockDataRequest> mockData;

  /**
   * The Salesforce group sits apart from the generic request fields above.
   */
  private SalesforceAPIStepDetailsEntity salesforceAPIStepDetails;
  private List<SalesforceAPIStepBodyEntity> salesforceAPIStepBodyDetails;
  private List<SalesforceAPIStepParametersEntity> salesforceAPIStepParameterDetails;
  private APISalesforceExecutionMetadataEntity salesforceExecutionMetadata;

  /**
   * Overwrites originalUrl with the current url, null included, so a second call after url changes
   * discards the earlier snapshot.
   */
  public void copyURL() {
    this.originalUrl = this.url;
  }
}
