/*
 * Holds the stored result of one API step as plain fields: request settings, body and
 * authentication details, generated data, verification rules, the captured response and Salesforce
 * step details. It has no logic of its own. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString over every field, so any new field joins those automatically.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.dto.salesforce.SalesforceAPIParameterResultsDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIRequestBodyResultsDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIStepDetailsResultDTO;
import com.draralio.apiautomator.entity.types.APIDataType;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.entity.types.APIStepBodyType;
import com.draralio.apiautomator.entity.types.APIStepRequestType;
import com.draralio.apiautomator.entity.types.APIStepType;
import com.draralio.apiautomator.entity.types.APIStepUrlType;
import lombok.Data;
import lombok.ToString;

import java.util.List;

/**
 * Because equals and hashCode cover every field, including the lists, two results are equal only
 * when all nested DTOs are equal too.
 */
@Data
@ToString
public class APIStepResultDTO {
  private Long id;
  private Long stepId;
  private APIDataType type;
  private APIStepType stepType;
  private APIStepRequestType requestType;
  private String originalUrl;
  private String url;
  private List<String> passwords;
  private APIStepUrlType urlType;
  private Long functionId;
  private String title;
  private List<APIStepResultHeaderDTO> headers;
  private List<APIStepResultQueryParameterDTO> queryParameters;
  /**
   * The body type and the six body detail fields below are separate fields, and this class does
   * not check that only the matching detail is set.
   */
  private APIStepBodyType bodyType;
  private APIStepResultRawBodyDTO rawBodyDetails;
  private List<APIStepResultFormDataBodyDTO> formDataBodyDetails;
  private List<APIStepResultURLEncodedFormDataBodyDTO> urlEncodedFormDataBodyDetails;
  private APIStepResultBinaryBodyDTO binaryBodyDetails;
  private APIStepResultGraphqlQueryDTO graphqlQueryDetails;
  private List<APIStepResultGraphqlVariablesDTO> graphqlVariableDetails;
  /**
   * Eight per-scheme authentication detail fields follow, and none of them is tied to this enum
   * here.
   */
  private APIStepAuthenticationType authenticationType;
  private APIStepResultBasicAuthenticationDTO basicAuthenticationDetails;
  private APIStepResultDigestAuthenticationDTO digestAuthenticationDetails;
  private APIStepResultAwsSignatureAuthenticationDTO awsSignatureAuthenticationDetails;
  private APIStepResultApiKeyAuthenticationDTO apiKeyAuthenticationDetails;
  private APIStepResultBearerAuthenticationDTO bearerAuthenticationDetails;
  private APIStepResultOauth2AuthenticationDTO oauth2AuthenticationDetails;
  private APIStepResultHawkAuthenticationDTO hawkAuthenticationDetails;
  private APIStepResultNtlmAuthenticationDTO ntlmAuthenticationDetails;
  private List<APIStepResultDataGeneratorDTO> dataGeneratorDetails;
  private APIStepResultAdvancedSettingsDTO advancedSettings;
  /**
   * Each verification kind is a list, so one step can carry several checks of that kind.
   */
  private List<APIStepResultStatusResponseSizeVerificationDTO> statusResponseSizeVerificationDetails;
  private List<APIStepResultResponseBodyVerificationDTO> responseBodyVerificationDetails;
  private List<APIStepResultResponseHeaderVerificationDTO> responseHeaderVerificationDetails;
  private List<APIStepResultResponseVariablesDTO> responseVariablesDetails;
  private APIStepResultResponseDTO apiStepResultResponse;
  /**
   * The last three fields keep Salesforce step details, parameters and body entries apart from the
   * generic request fields.
   */
  private SalesforceAPIStepDetailsResultDTO salesforceAPIStepDetails;
  private List<SalesforceAPIParameterResultsDTO> salesforceAPIStepParameterDetails;
  private List<SalesforceAPIRequestBodyResultsDTO> salesforceAPIStepBodyDetails;
}
