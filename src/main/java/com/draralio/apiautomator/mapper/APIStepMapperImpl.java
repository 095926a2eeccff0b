/*
 * Converts a stored API step entity, with all its child records, into a tree of result DTOs.
 * mapStep is the entry point. It copies the step's own fields, then hands each nested object or
 * list to a protected helper, and each list helper calls a single-item helper for every element in
 * order. Four single-item mappers, for the three verification kinds and response variables, are
 * public interface methods, and their list helpers call them, so changing one changes both uses.
 * Every mapper returns null for null input, skips null source fields, and builds new DTOs and new
 * lists instead of handing back the entity's own collections.
 */
package com.draralio.apiautomator.mapper;

import com.draralio.apiautomator.dto.APIStepResultAdvancedSettingsDTO;
import com.draralio.apiautomator.dto.APIStepResultApiKeyAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultAwsSignatureAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultBasicAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultBearerAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultBinaryBodyDTO;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.APIStepResultDataGeneratorDTO;
import com.draralio.apiautomator.dto.APIStepResultDigestAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultFormDataBodyDTO;
import com.draralio.apiautomator.dto.APIStepResultGraphqlQueryDTO;
import com.draralio.apiautomator.dto.APIStepResultGraphqlVariablesDTO;
import com.draralio.apiautomator.dto.APIStepResultHawkAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultHeaderDTO;
import com.draralio.apiautomator.dto.APIStepResultNtlmAuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultOauth2AuthenticationDTO;
import com.draralio.apiautomator.dto.APIStepResultQueryParameterDTO;
import com.draralio.apiautomator.dto.APIStepResultRawBodyDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseBodyVerificationDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseHeaderVerificationDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.APIStepResultStatusResponseSizeVerificationDTO;
import com.draralio.apiautomator.dto.APIStepResultURLEncodedFormDataBodyDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIParameterResultsDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIRequestBodyResultsDTO;
import com.draralio.apiautomator.dto.salesforce.SalesforceAPIStepDetailsResultDTO;
import com.draralio.apiautomator.entity.APIStepAdvancedSettingsEntity;
import com.draralio.apiautomator.entity.APIStepApiKeyAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepAwsSignatureAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepBasicAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepBearerAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepBinaryBodyEntity;
import com.draralio.apiautomator.entity.APIStepDataGeneratorArgumentsEntity;
import com.draralio.apiautomator.entity.APIStepDigestAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepFormDataBodyEntity;
import com.draralio.apiautomator.entity.APIStepGraphQLQueryEntity;
import com.draralio.apiautomator.entity.APIStepGraphQLVariableEntity;
import com.draralio.apiautomator.entity.APIStepHawkAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.APIStepNtlmAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.APIStepRawBodyEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.APIStepResponseHeaderVerificationEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.APIStepStatusResponseSizeVerificationEntity;
import com.draralio.apiautomator.entity.APIStepURLEncodedFormDataBodyEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepBodyEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepParametersEntity;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so one instance is shared by everything that injects
 * APIStepMapper. The class declares no fields. Each method works only on its argument and on
 * objects it creates itself, so calls never affect one another through the mapper.
 */
@Component
public class APIStepMapperImpl implements APIStepMapper {

  /**
   * Builds one APIStepResultDTO from the step entity and every child record it holds. Each source
   * field is copied only when non-null, so a null in the entity leaves the DTO field at whatever
   * its constructor set instead of writing null over it. Collections are rebuilt as new lists and
   * nested objects as new DTOs, so the result shares no list instances with the entity. Leaf
   * values are passed to the setters unchanged.
   */
  @Override
  public APIStepResultDTO mapStep(APIStepEntity apiStepEntity) {
    // A null step maps to null rather than to an empty DTO, so callers have to null-check the
    // result before using it.
    if ( apiStepEntity == null ) {
      return null;
    }

    // The DTO is created before any getter is read. If a getter throws partway through, the
    // exception propagates out and no partly filled DTO is returned.
    APIStepResultDTO aPIStepResultDTO = new APIStepResultDTO();

    // The id, types and URLs are assigned as they are. No conversion or validation happens here,
    // so an unexpected type value or a malformed URL reaches the DTO unchanged.
    if ( apiStepEntity.getStepId() != null ) {
      aPIStepResultDTO.setStepId( apiStepEntity.getStepId() );
    }
    if ( apiStepEntity.getStepType() != null ) {
      aPIStepResultDTO.setStepType( apiStepEntity.getStepType() );
    }
    if ( apiStepEntity.getRequestType() != null ) {
      aPIStepResultDTO.setRequestType( apiStepEntity.getRequestType() );
    }
    // The original URL and the URL are copied independently, and neither is derived from the
    // other. If the entity holds only one of them, only that one is set on the DTO.
    if ( apiStepEntity.getOriginalUrl() != null ) {
      aPIStepResultDTO.setOriginalUrl( apiStepEntity.getOriginalUrl() );
    }
    if ( apiStepEntity.getUrl() != null ) {
      aPIStepResultDTO.setUrl( apiStepEntity.getUrl() );
    }
    // The password list is copied into a new ArrayList, which is a shallow copy. Adding or
    // removing entries on the DTO's list later leaves the entity's list untouched, but both lists
    // point at the same element objects. A null list skips the setter, and an empty list produces
    // an empty copy.
    List<String> list = apiStepEntity.getPasswords();
    if ( list != null ) {
      aPIStepResultDTO.setPasswords( new ArrayList<String>( list ) );
    }
    // The URL type is copied as a separate value. Nothing here checks that it matches the form of
    // url or originalUrl.
    if ( apiStepEntity.getUrlType() != null ) {
      aPIStepResultDTO.setUrlType( apiStepEntity.getUrlType() );
    }
    // Only the function id is copied. The function it refers to is not loaded or resolved by this
    // mapper.
    if ( apiStepEntity.getFunctionId() != null ) {
      aPIStepResultDTO.setFunctionId( apiStepEntity.getFunctionId() );
    }
    if ( apiStepEntity.getTitle() != null ) {
      aPIStepResultDTO.setTitle( apiStepEntity.getTitle() );
    }
    // A list helper returns null only when the source list is null, so this test decides whether
    // the setter runs at all. For example, a step with no header list keeps the DTO's default
    // value, while a step with an empty header list gets an empty list set.
    List<APIStepResultHeaderDTO> list1 = aPIStepHeaderEntityListToAPIStepResultHeaderDTOList( apiStepEntity.getHeaders() );
    if ( list1 != null ) {
      aPIStepResultDTO.setHeaders( list1 );
    }
    List<APIStepResultQueryParameterDTO> list2 = aPIStepQueryParameterEntityListToAPIStepResultQueryParameterDTOList( apiStepEntity.getQueryParameters() );
    if ( list2 != null ) {
      aPIStepResultDTO.setQueryParameters( list2 );
    }
    // The body type is copied but does not decide which body details are mapped below. Raw,
    // form-data, URL-encoded, binary and GraphQL details are each copied whenever present. A step
    // whose body type names raw but which still holds form-data rows gets both in the DTO.
    if ( apiStepEntity.getBodyType() != null ) {
      aPIStepResultDTO.setBodyType( apiStepEntity.getBodyType() );
    }
    // For a single nested object, this test only decides whether the setter is called. The helper
    // would also return null for a null argument.
    if ( apiStepEntity.getRawBodyDetails() != null ) {
      aPIStepResultDTO.setRawBodyDetails( aPIStepRawBodyEntityToAPIStepResultRawBodyDTO( apiStepEntity.getRawBodyDetails() ) );
    }
    // Form-data rows are mapped one by one in list order. A null row stays a null entry, as in
    // every list helper.
    List<APIStepResultFormDataBodyDTO> list3 = aPIStepFormDataBodyEntityListToAPIStepResultFormDataBodyDTOList( apiStepEntity.getFormDataBodyDetails() );
    if ( list3 != null ) {
      aPIStepResultDTO.setFormDataBodyDetails( list3 );
    }
    // URL-encoded rows are mapped separately from form-data rows. Each list is taken only from its
    // own getter, so the two never mix.
    List<APIStepResultURLEncodedFormDataBodyDTO> list4 = aPIStepURLEncodedFormDataBodyEntityListToAPIStepResultURLEncodedFormDataBodyDTOList( apiStepEntity.getUrlEncodedFormDataBodyDetails() );
    if ( list4 != null ) {
      aPIStepResultDTO.setUrlEncodedFormDataBodyDetails( list4 );
    }
    if ( apiStepEntity.getBinaryBodyDetails() != null ) {
      aPIStepResultDTO.setBinaryBodyDetails( aPIStepBinaryBodyEntityToAPIStepResultBinaryBodyDTO( apiStepEntity.getBinaryBodyDetails() ) );
    }
    // The step-level GraphQL query is mapped here. Each GraphQL variable below maps its own query
    // reference again, which yields separate DTO instances even when the entity objects are the
    // same.
    if ( apiStepEntity.getGraphqlQueryDetails() != null ) {
      aPIStepResultDTO.setGraphqlQueryDetails( aPIStepGraphQLQueryEntityToAPIStepResultGraphqlQueryDTO( apiStepEntity.getGraphqlQueryDetails() ) );
    }
    // Variables are mapped whether or not a query was present above. A variable list can therefore
    // appear on the DTO without a step-level query.
    List<APIStepResultGraphqlVariablesDTO> list5 = aPIStepGraphQLVariableEntityListToAPIStepResultGraphqlVariablesDTOList( apiStepEntity.getGraphqlVariableDetails() );
    if ( list5 != null ) {
      aPIStepResultDTO.setGraphqlVariableDetails( list5 );
    }
    // Like the body type, the authentication type is copied but does not choose which detail block
    // is mapped. All eight authentication detail objects that are non-null are converted. For
    // instance, a step typed as bearer that still carries basic details yields a DTO with both the
    // basic and the bearer block set.
    if ( apiStepEntity.getAuthenticationType() != null ) {
      aPIStepResultDTO.setAuthenticationType( apiStepEntity.getAuthenticationType() );
    }
    // Credential values are copied as they are stored in the entity, without encryption or
    // decryption. Each helper carries the is-encrypted flags over alongside the values and does
    // not act on them.
    if ( apiStepEntity.getBasicAuthenticationDetails() != null ) {
      aPIStepResultDTO.setBasicAuthenticationDetails( aPIStepBasicAuthenticationEntityToAPIStepResultBasicAuthenticationDTO( apiStepEntity.getBasicAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getDigestAuthenticationDetails() != null ) {
      aPIStepResultDTO.setDigestAuthenticationDetails( aPIStepDigestAuthenticationEntityToAPIStepResultDigestAuthenticationDTO( apiStepEntity.getDigestAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getAwsSignatureAuthenticationDetails() != null ) {
      aPIStepResultDTO.setAwsSignatureAuthenticationDetails( aPIStepAwsSignatureAuthenticationEntityToAPIStepResultAwsSignatureAuthenticationDTO( apiStepEntity.getAwsSignatureAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getApiKeyAuthenticationDetails() != null ) {
      aPIStepResultDTO.setApiKeyAuthenticationDetails( aPIStepApiKeyAuthenticationEntityToAPIStepResultApiKeyAuthenticationDTO( apiStepEntity.getApiKeyAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getBearerAuthenticationDetails() != null ) {
      aPIStepResultDTO.setBearerAuthenticationDetails( aPIStepBearerAuthenticationEntityToAPIStepResultBearerAuthenticationDTO( apiStepEntity.getBearerAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getOauth2AuthenticationDetails() != null ) {
      aPIStepResultDTO.setOauth2AuthenticationDetails( aPIStepOauth2AuthenticationEntityToAPIStepResultOauth2AuthenticationDTO( apiStepEntity.getOauth2AuthenticationDetails() ) );
    }
    if ( apiStepEntity.getHawkAuthenticationDetails() != null ) {
      aPIStepResultDTO.setHawkAuthenticationDetails( aPIStepHawkAuthenticationEntityToAPIStepResultHawkAuthenticationDTO( apiStepEntity.getHawkAuthenticationDetails() ) );
    }
    if ( apiStepEntity.getNtlmAuthenticationDetails() != null ) {
      aPIStepResultDTO.setNtlmAuthenticationDetails( aPIStepNtlmAuthenticationEntityToAPIStepResultNtlmAuthenticationDTO( apiStepEntity.getNtlmAuthenticationDetails() ) );
    }
    // Data generator arguments are mapped as a list. Each entry keeps its own entity type and
    // entity id, copied unchanged.
    List<APIStepResultDataGeneratorDTO> list6 = aPIStepDataGeneratorArgumentsEntityListToAPIStepResultDataGeneratorDTOList( apiStepEntity.getDataGeneratorDetails() );
    if ( list6 != null ) {
      aPIStepResultDTO.setDataGeneratorDetails( list6 );
    }
    // Advanced settings are a single object. Its two string lists are copied into fresh lists
    // inside the helper, so the DTO's lists are separate instances.
    if ( apiStepEntity.getAdvancedSettings() != null ) {
      aPIStepResultDTO.setAdvancedSettings( aPIStepAdvancedSettingsEntityToAPIStepResultAdvancedSettingsDTO( apiStepEntity.getAdvancedSettings() ) );
    }
    // The three verification lists and the response-variable list go through helpers that call
    // this class's public map methods for each element. Any change to those methods therefore also
    // changes how a whole step is mapped.
    List<APIStepResultStatusResponseSizeVerificationDTO> list7 = aPIStepStatusResponseSizeVerificationEntityListToAPIStepResultStatusResponseSizeVerificationDTOList( apiStepEntity.getStatusResponseSizeVerificationDetails() );
    if ( list7 != null ) {
      aPIStepResultDTO.setStatusResponseSizeVerificationDetails( list7 );
    }
    List<APIStepResultResponseBodyVerificationDTO> list8 = aPIStepResponseBodyVerificationEntityListToAPIStepResultResponseBodyVerificationDTOList( apiStepEntity.getResponseBodyVerificationDetails() );
    if ( list8 != null ) {
      aPIStepResultDTO.setResponseBodyVerificationDetails( list8 );
    }
    List<APIStepResultResponseHeaderVerificationDTO> list9 = aPIStepResponseHeaderVerificationEntityListToAPIStepResultResponseHeaderVerificationDTOList( apiStepEntity.getResponseHeaderVerificationDetails() );
    if ( list9 != null ) {
      aPIStepResultDTO.setResponseHeaderVerificationDetails( list9 );
    }
    List<APIStepResultResponseVariablesDTO> list10 = aPIStepResponseVariablesEntityListToAPIStepResultResponseVariablesDTOList( apiStepEntity.getResponseVariablesDetails() );
    if ( list10 != null ) {
      aPIStepResultDTO.setResponseVariablesDetails( list10 );
    }
    // The Salesforce details, parameters and body rows are mapped without looking at stepType.
    // Each is set whenever the entity holds it.
    if ( apiStepEntity.getSalesforceAPIStepDetails() != null ) {
      aPIStepResultDTO.setSalesforceAPIStepDetails( salesforceAPIStepDetailsEntityToSalesforceAPIStepDetailsResultDTO( apiStepEntity.getSalesforceAPIStepDetails() ) );
    }
    // Salesforce parameter rows and body rows come from two different getters and go to two
    // different DTO lists, even though their row mappers read the same set of fields.
    List<SalesforceAPIParameterResultsDTO> list11 = salesforceAPIStepParametersEntityListToSalesforceAPIParameterResultsDTOList( apiStepEntity.getSalesforceAPIStepParameterDetails() );
    if ( list11 != null ) {
      aPIStepResultDTO.setSalesforceAPIStepParameterDetails( list11 );
    }
    List<SalesforceAPIRequestBodyResultsDTO> list12 = salesforceAPIStepBodyEntityListToSalesforceAPIRequestBodyResultsDTOList( apiStepEntity.getSalesforceAPIStepBodyDetails() );
    if ( list12 != null ) {
      aPIStepResultDTO.setSalesforceAPIStepBodyDetails( list12 );
    }

    // For a non-null input the method always returns a new DTO, never null. Any part the entity
    // lacked is left at its constructor value.
    return aPIStepResultDTO;
  }

  /**
   * Public single-item mapper for a response-body verification, also used for each element when
   * mapStep converts the step's list. It copies the key and its types, the compare, condition and
   * data types, the reference ids for function, phone number, mailbox, file upload and stored
   * object, the result with its expected and actual values, and the disabled flag. No id getter is
   * read, so only the owning step id links the DTO to a record.
   */
  @Override
  public APIStepResultResponseBodyVerificationDTO mapResponseBodyVerificationDTO(APIStepResponseBodyVerificationEntity verificationEntity) {
    // Null input yields null. When this mapper runs inside a list helper, that becomes a null
    // element at the same index.
    if ( verificationEntity == null ) {
      return null;
    }

    APIStepResultResponseBodyVerificationDTO aPIStepResultResponseBodyVerificationDTO = new APIStepResultResponseBodyVerificationDTO();

    // apiStepId is read from the verification itself, not taken from the parent step. A
    // verification whose apiStepId differs from its parent's keeps its own value.
    if ( verificationEntity.getApiStepId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setApiStepId( verificationEntity.getApiStepId() );
    }
    if ( verificationEntity.getVerificationType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setVerificationType( verificationEntity.getVerificationType() );
    }
    if ( verificationEntity.getKeyName() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setKeyName( verificationEntity.getKeyName() );
    }
    if ( verificationEntity.getKeyNameType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setKeyNameType( verificationEntity.getKeyNameType() );
    }
    if ( verificationEntity.getKeyValueType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setKeyValueType( verificationEntity.getKeyValueType() );
    }
    // The compare type and the condition type are copied as two separate fields. Neither is
    // inferred from the other.
    if ( verificationEntity.getCompareType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setCompareType( verificationEntity.getCompareType() );
    }
    // All five reference ids are copied independently. The mapper does not decide which of them
    // applies, so several can be set at once.
    if ( verificationEntity.getFileUploadId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setFileUploadId( verificationEntity.getFileUploadId() );
    }
    if ( verificationEntity.getStoredObjectId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setStoredObjectId( verificationEntity.getStoredObjectId() );
    }
    if ( verificationEntity.getFunctionId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setFunctionId( verificationEntity.getFunctionId() );
    }
    if ( verificationEntity.getPhoneNumberId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setPhoneNumberId( verificationEntity.getPhoneNumberId() );
    }
    if ( verificationEntity.getMailBoxId() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setMailBoxId( verificationEntity.getMailBoxId() );
    }
    if ( verificationEntity.getDataType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setDataType( verificationEntity.getDataType() );
    }
    if ( verificationEntity.getConditionType() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setConditionType( verificationEntity.getConditionType() );
    }
    if ( verificationEntity.getKeyValue() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setKeyValue( verificationEntity.getKeyValue() );
    }
    // The result, expected value and actual value are copied together with the setup fields. The
    // DTO reflects whatever outcome the entity last stored, and nothing is recomputed here.
    if ( verificationEntity.getResult() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setResult( verificationEntity.getResult() );
    }
    if ( verificationEntity.getExpectedValue() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setExpectedValue( verificationEntity.getExpectedValue() );
    }
    if ( verificationEntity.getActualValue() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setActualValue( verificationEntity.getActualValue() );
    }
    // A null isDisabled is not turned into false. The setter is skipped and the DTO field stays as
    // constructed.
    if ( verificationEntity.getIsDisabled() != null ) {
      aPIStepResultResponseBodyVerificationDTO.setIsDisabled( verificationEntity.getIsDisabled() );
    }

    return aPIStepResultResponseBodyVerificationDTO;
  }

  /**
   * Follows the same null-skipping pattern as the body verification mapper but reads fewer fields:
   * no verification type, compare type, data type, file upload id or stored object id. It is
   * public and also serves as the per-element mapper for the header verification list in mapStep.
   */
  @Override
  public APIStepResultResponseHeaderVerificationDTO mapResponseHeaderVerificationDTO(APIStepResponseHeaderVerificationEntity verificationEntity) {
    if ( verificationEntity == null ) {
      return null;
    }

    APIStepResultResponseHeaderVerificationDTO aPIStepResultResponseHeaderVerificationDTO = new APIStepResultResponseHeaderVerificationDTO();

    // The owning step id comes from this verification's own field, as in the other verification
    // mappers.
    if ( verificationEntity.getApiStepId() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setApiStepId( verificationEntity.getApiStepId() );
    }
    if ( verificationEntity.getKeyName() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setKeyName( verificationEntity.getKeyName() );
    }
    if ( verificationEntity.getKeyNameType() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setKeyNameType( verificationEntity.getKeyNameType() );
    }
    if ( verificationEntity.getKeyValueType() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setKeyValueType( verificationEntity.getKeyValueType() );
    }
    // Function, phone number and mailbox ids are copied independently. None of them is looked up
    // here.
    if ( verificationEntity.getFunctionId() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setFunctionId( verificationEntity.getFunctionId() );
    }
    if ( verificationEntity.getPhoneNumberId() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setPhoneNumberId( verificationEntity.getPhoneNumberId() );
    }
    if ( verificationEntity.getMailBoxId() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setMailBoxId( verificationEntity.getMailBoxId() );
    }
    if ( verificationEntity.getConditionType() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setConditionType( verificationEntity.getConditionType() );
    }
    if ( verificationEntity.getKeyValue() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setKeyValue( verificationEntity.getKeyValue() );
    }
    // The outcome fields are passed through as stored. A verification that never ran simply has
    // them null, and their setters are skipped.
    if ( verificationEntity.getResult() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setResult( verificationEntity.getResult() );
    }
    if ( verificationEntity.getExpectedValue() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setExpectedValue( verificationEntity.getExpectedValue() );
    }
    if ( verificationEntity.getActualValue() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setActualValue( verificationEntity.getActualValue() );
    }
    if ( verificationEntity.getIsDisabled() != null ) {
      aPIStepResultResponseHeaderVerificationDTO.setIsDisabled( verificationEntity.getIsDisabled() );
    }

    return aPIStepResultResponseHeaderVerificationDTO;
  }

  /**
   * Maps one status or response-size verification. It reads the key name, value type and value,
   * the three reference ids, the condition type, the outcome fields and the disabled flag. Unlike
   * the header and body variants, it reads no key name type. The status/size list helper near the
   * end calls this method for each element.
   */
  @Override
  public APIStepResultStatusResponseSizeVerificationDTO mapResponseStatusSizeVerificationDTO(APIStepStatusResponseSizeVerificationEntity verificationEntity) {
    if ( verificationEntity == null ) {
      return null;
    }

    APIStepResultStatusResponseSizeVerificationDTO aPIStepResultStatusResponseSizeVerificationDTO = new APIStepResultStatusResponseSizeVerificationDTO();

    if ( verificationEntity.getApiStepId() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setApiStepId( verificationEntity.getApiStepId() );
    }
    if ( verificationEntity.getKeyName() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setKeyName( verificationEntity.getKeyName() );
    }
    // The value type and the value are copied separately. No parsing of the value according to its
    // type happens here.
    if ( verificationEntity.getKeyValueType() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setKeyValueType( verificationEntity.getKeyValueType() );
    }
    if ( verificationEntity.getKeyValue() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setKeyValue( verificationEntity.getKeyValue() );
    }
    if ( verificationEntity.getFunctionId() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setFunctionId( verificationEntity.getFunctionId() );
    }
    if ( verificationEntity.getPhoneNumberId() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setPhoneNumberId( verificationEntity.getPhoneNumberId() );
    }
    if ( verificationEntity.getMailBoxId() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setMailBoxId( verificationEntity.getMailBoxId() );
    }
    if ( verificationEntity.getConditionType() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setConditionType( verificationEntity.getConditionType() );
    }
    // The result and the expected and actual values are copied unchanged, so the DTO shows the
    // last stored outcome of this check.
    if ( verificationEntity.getResult() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setResult( verificationEntity.getResult() );
    }
    if ( verificationEntity.getExpectedValue() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setExpectedValue( verificationEntity.getExpectedValue() );
    }
    if ( verificationEntity.getActualValue() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setActualValue( verificationEntity.getActualValue() );
    }
    if ( verificationEntity.getIsDisabled() != null ) {
      aPIStepResultStatusResponseSizeVerificationDTO.setIsDisabled( verificationEntity.getIsDisabled() );
    }

    return aPIStepResultStatusResponseSizeVerificationDTO;
  }

  /**
   * Maps one response variable definition: its type, name, token, value and disabled flag, plus
   * the owning step id. The value is copied as stored. No token is resolved or substituted here.
   * The response-variable list helper calls this method for each element.
   */
  @Override
  public APIStepResultResponseVariablesDTO mapResponseVariablesDTO(APIStepResponseVariablesEntity variablesEntity) {
    if ( variablesEntity == null ) {
      return null;
    }

    APIStepResultResponseVariablesDTO aPIStepResultResponseVariablesDTO = new APIStepResultResponseVariablesDTO();

    if ( variablesEntity.getApiStepId() != null ) {
      aPIStepResultResponseVariablesDTO.setApiStepId( variablesEntity.getApiStepId() );
    }
    if ( variablesEntity.getVariableType() != null ) {
      aPIStepResultResponseVariablesDTO.setVariableType( variablesEntity.getVariableType() );
    }
    if ( variablesEntity.getVariableName() != null ) {
      aPIStepResultResponseVariablesDTO.setVariableName( variablesEntity.getVariableName() );
    }
    // The token and the value are copied as two fields. Nothing checks that the value came from
    // that token.
    if ( variablesEntity.getVariableToken() != null ) {
      aPIStepResultResponseVariablesDTO.setVariableToken( variablesEntity.getVariableToken() );
    }
    if ( variablesEntity.getVariableValue() != null ) {
      aPIStepResultResponseVariablesDTO.setVariableValue( variablesEntity.getVariableValue() );
    }
    // A null isDisabled leaves the DTO's field unset instead of treating the variable as enabled
    // or disabled.
    if ( variablesEntity.getIsDisabled() != null ) {
      aPIStepResultResponseVariablesDTO.setIsDisabled( variablesEntity.getIsDisabled() );
    }

    return aPIStepResultResponseVariablesDTO;
  }

  /**
   * Converts one request header row. Unlike the public verification mappers, it copies the row's
   * own id as well as apiStepId. The hasPassword flag is copied next to the value, and the header
   * value is passed through unchanged whichever way that flag is set.
   */
  protected APIStepResultHeaderDTO aPIStepHeaderEntityToAPIStepResultHeaderDTO(APIStepHeaderEntity aPIStepHeaderEntity) {
    if ( aPIStepHeaderEntity == null ) {
      return null;
    }

    APIStepResultHeaderDTO aPIStepResultHeaderDTO = new APIStepResultHeaderDTO();

    if ( aPIStepHeaderEntity.getId() != null ) {
      aPIStepResultHeaderDTO.setId( aPIStepHeaderEntity.getId() );
    }
    if ( aPIStepHeaderEntity.getApiStepId() != null ) {
      aPIStepResultHeaderDTO.setApiStepId( aPIStepHeaderEntity.getApiStepId() );
    }
    if ( aPIStepHeaderEntity.getDescription() != null ) {
      aPIStepResultHeaderDTO.setDescription( aPIStepHeaderEntity.getDescription() );
    }
    if ( aPIStepHeaderEntity.getHeaderName() != null ) {
      aPIStepResultHeaderDTO.setHeaderName( aPIStepHeaderEntity.getHeaderName() );
    }
    if ( aPIStepHeaderEntity.getHeaderValue() != null ) {
      aPIStepResultHeaderDTO.setHeaderValue( aPIStepHeaderEntity.getHeaderValue() );
    }
    // hasPassword is only carried over. Nothing here masks or hides the header value when it is
    // true.
    if ( aPIStepHeaderEntity.getHasPassword() != null ) {
      aPIStepResultHeaderDTO.setHasPassword( aPIStepHeaderEntity.getHasPassword() );
    }
    // The header type and the function, phone number and mailbox ids below are copied side by
    // side. The mapper never picks one of them to fill in the value.
    if ( aPIStepHeaderEntity.getHeaderType() != null ) {
      aPIStepResultHeaderDTO.setHeaderType( aPIStepHeaderEntity.getHeaderType() );
    }
    if ( aPIStepHeaderEntity.getFunctionId() != null ) {
      aPIStepResultHeaderDTO.setFunctionId( aPIStepHeaderEntity.getFunctionId() );
    }
    if ( aPIStepHeaderEntity.getPhoneNumberId() != null ) {
      aPIStepResultHeaderDTO.setPhoneNumberId( aPIStepHeaderEntity.getPhoneNumberId() );
    }
    if ( aPIStepHeaderEntity.getMailBoxId() != null ) {
      aPIStepResultHeaderDTO.setMailBoxId( aPIStepHeaderEntity.getMailBoxId() );
    }
    if ( aPIStepHeaderEntity.getIsDisabled() != null ) {
      aPIStepResultHeaderDTO.setIsDisabled( aPIStepHeaderEntity.getIsDisabled() );
    }

    return aPIStepResultHeaderDTO;
  }

  /**
   * Builds a new list sized to the source and fills it in source order. A null source returns
   * null, and an empty source returns an empty list. A null element becomes a null entry at the
   * same position: three headers with the middle one null give a DTO list of size three with null
   * at index one. The source list is only read.
   */
  protected List<APIStepResultHeaderDTO> aPIStepHeaderEntityListToAPIStepResultHeaderDTOList(List<APIStepHeaderEntity> list) {
    if ( list == null ) {
      return null;
    }

    // Sizing the ArrayList to list.size() only avoids regrowth while adding. The returned list is
    // an ordinary ArrayList and can still grow or shrink.
    List<APIStepResultHeaderDTO> list1 = new ArrayList<APIStepResultHeaderDTO>( list.size() );
    // Each element goes through the single-item helper, so that helper's null handling applies row
    // by row.
    for ( APIStepHeaderEntity aPIStepHeaderEntity : list ) {
      list1.add( aPIStepHeaderEntityToAPIStepResultHeaderDTO( aPIStepHeaderEntity ) );
    }

    return list1;
  }

  /**
   * Converts one query parameter row, including its own id and apiStepId. The same set of fields
   * is read as in the header helper, under parameter names instead of header names.
   */
  protected APIStepResultQueryParameterDTO aPIStepQueryParameterEntityToAPIStepResultQueryParameterDTO(APIStepQueryParameterEntity aPIStepQueryParameterEntity) {
    if ( aPIStepQueryParameterEntity == null ) {
      return null;
    }

    APIStepResultQueryParameterDTO aPIStepResultQueryParameterDTO = new APIStepResultQueryParameterDTO();

    if ( aPIStepQueryParameterEntity.getId() != null ) {
      aPIStepResultQueryParameterDTO.setId( aPIStepQueryParameterEntity.getId() );
    }
    if ( aPIStepQueryParameterEntity.getApiStepId() != null ) {
      aPIStepResultQueryParameterDTO.setApiStepId( aPIStepQueryParameterEntity.getApiStepId() );
    }
    if ( aPIStepQueryParameterEntity.getDescription() != null ) {
      aPIStepResultQueryParameterDTO.setDescription( aPIStepQueryParameterEntity.getDescription() );
    }
    // The parameter name and value are copied unencoded. Any URL encoding is left to whatever
    // builds the request.
    if ( aPIStepQueryParameterEntity.getParameterName() != null ) {
      aPIStepResultQueryParameterDTO.setParameterName( aPIStepQueryParameterEntity.getParameterName() );
    }
    if ( aPIStepQueryParameterEntity.getParameterValue() != null ) {
      aPIStepResultQueryParameterDTO.setParameterValue( aPIStepQueryParameterEntity.getParameterValue() );
    }
    // As with headers, hasPassword travels with the value without changing it.
    if ( aPIStepQueryParameterEntity.getHasPassword() != null ) {
      aPIStepResultQueryParameterDTO.setHasPassword( aPIStepQueryParameterEntity.getHasPassword() );
    }
    if ( aPIStepQueryParameterEntity.getParameterType() != null ) {
      aPIStepResultQueryParameterDTO.setParameterType( aPIStepQueryParameterEntity.getParameterType() );
    }
    if ( aPIStepQueryParameterEntity.getFunctionId() != null ) {
      aPIStepResultQueryParameterDTO.setFunctionId( aPIStepQueryParameterEntity.getFunctionId() );
    }
    if ( aPIStepQueryParameterEntity.getPhoneNumberId() != null ) {
      aPIStepResultQueryParameterDTO.setPhoneNumberId( aPIStepQueryParameterEntity.getPhoneNumberId() );
    }
    if ( aPIStepQueryParameterEntity.getMailBoxId() != null ) {
      aPIStepResultQueryParameterDTO.setMailBoxId( aPIStepQueryParameterEntity.getMailBoxId() );
    }
    if ( aPIStepQueryParameterEntity.getIsDisabled() != null ) {
      aPIStepResultQueryParameterDTO.setIsDisabled( aPIStepQueryParameterEntity.getIsDisabled() );
    }

    return aPIStepResultQueryParameterDTO;
  }

  /**
   * Same shape as the header list helper: null in gives null out. Otherwise there is one output
   * entry per input entry, in order, including null entries.
   */
  protected List<APIStepResultQueryParameterDTO> aPIStepQueryParameterEntityListToAPIStepResultQueryParameterDTOList(List<APIStepQueryParameterEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultQueryParameterDTO> list1 = new ArrayList<APIStepResultQueryParameterDTO>( list.size() );
    for ( APIStepQueryParameterEntity aPIStepQueryParameterEntity : list ) {
      list1.add( aPIStepQueryParameterEntityToAPIStepResultQueryParameterDTO( aPIStepQueryParameterEntity ) );
    }

    return list1;
  }

  /**
   * Converts the raw body: its type, original body, body and a private copy of its password list.
   * originalBody and body are carried side by side. The mapper does not compare them or derive one
   * from the other.
   */
  protected APIStepResultRawBodyDTO aPIStepRawBodyEntityToAPIStepResultRawBodyDTO(APIStepRawBodyEntity aPIStepRawBodyEntity) {
    if ( aPIStepRawBodyEntity == null ) {
      return null;
    }

    APIStepResultRawBodyDTO aPIStepResultRawBodyDTO = new APIStepResultRawBodyDTO();

    if ( aPIStepRawBodyEntity.getId() != null ) {
      aPIStepResultRawBodyDTO.setId( aPIStepRawBodyEntity.getId() );
    }
    if ( aPIStepRawBodyEntity.getApiStepId() != null ) {
      aPIStepResultRawBodyDTO.setApiStepId( aPIStepRawBodyEntity.getApiStepId() );
    }
    if ( aPIStepRawBodyEntity.getType() != null ) {
      aPIStepResultRawBodyDTO.setType( aPIStepRawBodyEntity.getType() );
    }
    // The passwords get a new ArrayList, so changes to the DTO's list do not reach the raw body
    // entity's list.
    List<String> list = aPIStepRawBodyEntity.getPasswords();
    if ( list != null ) {
      aPIStepResultRawBodyDTO.setPasswords( new ArrayList<String>( list ) );
    }
    // If only one of originalBody and body is set in the entity, only that one is set on the DTO.
    // The other keeps its constructor value.
    if ( aPIStepRawBodyEntity.getOriginalBody() != null ) {
      aPIStepResultRawBodyDTO.setOriginalBody( aPIStepRawBodyEntity.getOriginalBody() );
    }
    if ( aPIStepRawBodyEntity.getBody() != null ) {
      aPIStepResultRawBodyDTO.setBody( aPIStepRawBodyEntity.getBody() );
    }

    return aPIStepResultRawBodyDTO;
  }

  /**
   * Converts one multipart form-data row: key name and value, key type, key format type, content
   * type, the three reference ids, a file upload id and the disabled flag. The mapper does not
   * decide whether keyValue or fileUploadId applies. Both are copied when present.
   */
  protected APIStepResultFormDataBodyDTO aPIStepFormDataBodyEntityToAPIStepResultFormDataBodyDTO(APIStepFormDataBodyEntity aPIStepFormDataBodyEntity) {
    if ( aPIStepFormDataBodyEntity == null ) {
      return null;
    }

    APIStepResultFormDataBodyDTO aPIStepResultFormDataBodyDTO = new APIStepResultFormDataBodyDTO();

    if ( aPIStepFormDataBodyEntity.getId() != null ) {
      aPIStepResultFormDataBodyDTO.setId( aPIStepFormDataBodyEntity.getId() );
    }
    if ( aPIStepFormDataBodyEntity.getApiStepId() != null ) {
      aPIStepResultFormDataBodyDTO.setApiStepId( aPIStepFormDataBodyEntity.getApiStepId() );
    }
    if ( aPIStepFormDataBodyEntity.getDescription() != null ) {
      aPIStepResultFormDataBodyDTO.setDescription( aPIStepFormDataBodyEntity.getDescription() );
    }
    if ( aPIStepFormDataBodyEntity.getKeyName() != null ) {
      aPIStepResultFormDataBodyDTO.setKeyName( aPIStepFormDataBodyEntity.getKeyName() );
    }
    if ( aPIStepFormDataBodyEntity.getKeyValue() != null ) {
      aPIStepResultFormDataBodyDTO.setKeyValue( aPIStepFormDataBodyEntity.getKeyValue() );
    }
    if ( aPIStepFormDataBodyEntity.getHasPassword() != null ) {
      aPIStepResultFormDataBodyDTO.setHasPassword( aPIStepFormDataBodyEntity.getHasPassword() );
    }
    if ( aPIStepFormDataBodyEntity.getKeyType() != null ) {
      aPIStepResultFormDataBodyDTO.setKeyType( aPIStepFormDataBodyEntity.getKeyType() );
    }
    if ( aPIStepFormDataBodyEntity.getKeyFormatType() != null ) {
      aPIStepResultFormDataBodyDTO.setKeyFormatType( aPIStepFormDataBodyEntity.getKeyFormatType() );
    }
    // The content type is copied as stored. No default content type is supplied when it is null.
    if ( aPIStepFormDataBodyEntity.getContentType() != null ) {
      aPIStepResultFormDataBodyDTO.setContentType( aPIStepFormDataBodyEntity.getContentType() );
    }
    if ( aPIStepFormDataBodyEntity.getFunctionId() != null ) {
      aPIStepResultFormDataBodyDTO.setFunctionId( aPIStepFormDataBodyEntity.getFunctionId() );
    }
    if ( aPIStepFormDataBodyEntity.getPhoneNumberId() != null ) {
      aPIStepResultFormDataBodyDTO.setPhoneNumberId( aPIStepFormDataBodyEntity.getPhoneNumberId() );
    }
    if ( aPIStepFormDataBodyEntity.getMailBoxId() != null ) {
      aPIStepResultFormDataBodyDTO.setMailBoxId( aPIStepFormDataBodyEntity.getMailBoxId() );
    }
    // Only the file upload id is copied, never file contents. The upload stays wherever the id
    // points.
    if ( aPIStepFormDataBodyEntity.getFileUploadId() != null ) {
      aPIStepResultFormDataBodyDTO.setFileUploadId( aPIStepFormDataBodyEntity.getFileUploadId() );
    }
    if ( aPIStepFormDataBodyEntity.getIsDisabled() != null ) {
      aPIStepResultFormDataBodyDTO.setIsDisabled( aPIStepFormDataBodyEntity.getIsDisabled() );
    }

    return aPIStepResultFormDataBodyDTO;
  }

  /**
   * Maps form-data rows in order, with one output entry per input entry. A null list returns null,
   * and null rows stay null.
   */
  protected List<APIStepResultFormDataBodyDTO> aPIStepFormDataBodyEntityListToAPIStepResultFormDataBodyDTOList(List<APIStepFormDataBodyEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultFormDataBodyDTO> list1 = new ArrayList<APIStepResultFormDataBodyDTO>( list.size() );
    for ( APIStepFormDataBodyEntity aPIStepFormDataBodyEntity : list ) {
      list1.add( aPIStepFormDataBodyEntityToAPIStepResultFormDataBodyDTO( aPIStepFormDataBodyEntity ) );
    }

    return list1;
  }

  /**
   * Converts one URL-encoded form row. It reads the same key fields as the form-data mapper,
   * except content type, key format type and file upload id, which are not read here.
   */
  protected APIStepResultURLEncodedFormDataBodyDTO aPIStepURLEncodedFormDataBodyEntityToAPIStepResultURLEncodedFormDataBodyDTO(APIStepURLEncodedFormDataBodyEntity aPIStepURLEncodedFormDataBodyEntity) {
    if ( aPIStepURLEncodedFormDataBodyEntity == null ) {
      return null;
    }

    APIStepResultURLEncodedFormDataBodyDTO aPIStepResultURLEncodedFormDataBodyDTO = new APIStepResultURLEncodedFormDataBodyDTO();

    if ( aPIStepURLEncodedFormDataBodyEntity.getId() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setId( aPIStepURLEncodedFormDataBodyEntity.getId() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getApiStepId() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setApiStepId( aPIStepURLEncodedFormDataBodyEntity.getApiStepId() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getDescription() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setDescription( aPIStepURLEncodedFormDataBodyEntity.getDescription() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getKeyName() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setKeyName( aPIStepURLEncodedFormDataBodyEntity.getKeyName() );
    }
    // The key value is copied unencoded. Any form encoding happens elsewhere.
    if ( aPIStepURLEncodedFormDataBodyEntity.getKeyValue() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setKeyValue( aPIStepURLEncodedFormDataBodyEntity.getKeyValue() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getKeyType() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setKeyType( aPIStepURLEncodedFormDataBodyEntity.getKeyType() );
    }
    // hasPassword is copied after keyType here, in a different order from the form-data mapper.
    // The setters are independent, so the order does not affect the result.
    if ( aPIStepURLEncodedFormDataBodyEntity.getHasPassword() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setHasPassword( aPIStepURLEncodedFormDataBodyEntity.getHasPassword() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getFunctionId() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setFunctionId( aPIStepURLEncodedFormDataBodyEntity.getFunctionId() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getPhoneNumberId() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setPhoneNumberId( aPIStepURLEncodedFormDataBodyEntity.getPhoneNumberId() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getMailBoxId() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setMailBoxId( aPIStepURLEncodedFormDataBodyEntity.getMailBoxId() );
    }
    if ( aPIStepURLEncodedFormDataBodyEntity.getIsDisabled() != null ) {
      aPIStepResultURLEncodedFormDataBodyDTO.setIsDisabled( aPIStepURLEncodedFormDataBodyEntity.getIsDisabled() );
    }

    return aPIStepResultURLEncodedFormDataBodyDTO;
  }

  /**
   * Maps URL-encoded rows in order, with the same null, empty and null-element rules as the other
   * list helpers.
   */
  protected List<APIStepResultURLEncodedFormDataBodyDTO> aPIStepURLEncodedFormDataBodyEntityListToAPIStepResultURLEncodedFormDataBodyDTOList(List<APIStepURLEncodedFormDataBodyEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultURLEncodedFormDataBodyDTO> list1 = new ArrayList<APIStepResultURLEncodedFormDataBodyDTO>( list.size() );
    for ( APIStepURLEncodedFormDataBodyEntity aPIStepURLEncodedFormDataBodyEntity : list ) {
      list1.add( aPIStepURLEncodedFormDataBodyEntityToAPIStepResultURLEncodedFormDataBodyDTO( aPIStepURLEncodedFormDataBodyEntity ) );
    }

    return list1;
  }

  /**
   * The binary body carries only its id, the owning step id and a file upload id. File contents
   * are not touched by this mapper.
   */
  protected APIStepResultBinaryBodyDTO aPIStepBinaryBodyEntityToAPIStepResultBinaryBodyDTO(APIStepBinaryBodyEntity aPIStepBinaryBodyEntity) {
    if ( aPIStepBinaryBodyEntity == null ) {
      return null;
    }

    APIStepResultBinaryBodyDTO aPIStepResultBinaryBodyDTO = new APIStepResultBinaryBodyDTO();

    if ( aPIStepBinaryBodyEntity.getId() != null ) {
      aPIStepResultBinaryBodyDTO.setId( aPIStepBinaryBodyEntity.getId() );
    }
    if ( aPIStepBinaryBodyEntity.getApiStepId() != null ) {
      aPIStepResultBinaryBodyDTO.setApiStepId( aPIStepBinaryBodyEntity.getApiStepId() );
    }
    // A null file upload id skips the setter, so a binary body without an upload still maps to a
    // DTO with just its ids.
    if ( aPIStepBinaryBodyEntity.getFileUploadId() != null ) {
      aPIStepResultBinaryBodyDTO.setFileUploadId( aPIStepBinaryBodyEntity.getFileUploadId() );
    }

    return aPIStepResultBinaryBodyDTO;
  }

  /**
   * Converts a GraphQL query body: a shallow copy of its password list plus the original body and
   * the current body. It is called both from mapStep for the step's query and from the variable
   * mapper for each variable's own query reference. Each call returns a new DTO.
   */
  protected APIStepResultGraphqlQueryDTO aPIStepGraphQLQueryEntityToAPIStepResultGraphqlQueryDTO(APIStepGraphQLQueryEntity aPIStepGraphQLQueryEntity) {
    if ( aPIStepGraphQLQueryEntity == null ) {
      return null;
    }

    APIStepResultGraphqlQueryDTO aPIStepResultGraphqlQueryDTO = new APIStepResultGraphqlQueryDTO();

    if ( aPIStepGraphQLQueryEntity.getId() != null ) {
      aPIStepResultGraphqlQueryDTO.setId( aPIStepGraphQLQueryEntity.getId() );
    }
    if ( aPIStepGraphQLQueryEntity.getApiStepId() != null ) {
      aPIStepResultGraphqlQueryDTO.setApiStepId( aPIStepGraphQLQueryEntity.getApiStepId() );
    }
    // The password list gets a new ArrayList, so each query DTO, including each one made for a
    // variable, has a list of its own.
    List<String> list = aPIStepGraphQLQueryEntity.getPasswords();
    if ( list != null ) {
      aPIStepResultGraphqlQueryDTO.setPasswords( new ArrayList<String>( list ) );
    }
    if ( aPIStepGraphQLQueryEntity.getOriginalBody() != null ) {
      aPIStepResultGraphqlQueryDTO.setOriginalBody( aPIStepGraphQLQueryEntity.getOriginalBody() );
    }
    if ( aPIStepGraphQLQueryEntity.getBody() != null ) {
      aPIStepResultGraphqlQueryDTO.setBody( aPIStepGraphQLQueryEntity.getBody() );
    }

    return aPIStepResultGraphqlQueryDTO;
  }

  /**
   * Converts one GraphQL variable and, if it points at a query, maps that query again through the
   * query helper. Each call creates a new query DTO: three variables sharing one query entity
   * yield three distinct query DTOs, plus one more if the step holds that query too. The query
   * helper maps no variables back, so this nesting is one level deep and cannot loop. No apiStepId
   * is read for variables.
   */
  protected APIStepResultGraphqlVariablesDTO aPIStepGraphQLVariableEntityToAPIStepResultGraphqlVariablesDTO(APIStepGraphQLVariableEntity aPIStepGraphQLVariableEntity) {
    if ( aPIStepGraphQLVariableEntity == null ) {
      return null;
    }

    APIStepResultGraphqlVariablesDTO aPIStepResultGraphqlVariablesDTO = new APIStepResultGraphqlVariablesDTO();

    if ( aPIStepGraphQLVariableEntity.getId() != null ) {
      aPIStepResultGraphqlVariablesDTO.setId( aPIStepGraphQLVariableEntity.getId() );
    }
    if ( aPIStepGraphQLVariableEntity.getKeyName() != null ) {
      aPIStepResultGraphqlVariablesDTO.setKeyName( aPIStepGraphQLVariableEntity.getKeyName() );
    }
    if ( aPIStepGraphQLVariableEntity.getKeyValue() != null ) {
      aPIStepResultGraphqlVariablesDTO.setKeyValue( aPIStepGraphQLVariableEntity.getKeyValue() );
    }
    if ( aPIStepGraphQLVariableEntity.getKeyType() != null ) {
      aPIStepResultGraphqlVariablesDTO.setKeyType( aPIStepGraphQLVariableEntity.getKeyType() );
    }
    // isSelected is copied only when non-null. An unselected variable is still mapped; the mapper
    // never filters on this flag.
    if ( aPIStepGraphQLVariableEntity.getIsSelected() != null ) {
      aPIStepResultGraphqlVariablesDTO.setIsSelected( aPIStepGraphQLVariableEntity.getIsSelected() );
    }
    if ( aPIStepGraphQLVariableEntity.getHasPassword() != null ) {
      aPIStepResultGraphqlVariablesDTO.setHasPassword( aPIStepGraphQLVariableEntity.getHasPassword() );
    }
    // The null test skips the setter for a variable with no query. Otherwise the query helper
    // builds a fresh query DTO for this variable alone.
    if ( aPIStepGraphQLVariableEntity.getGraphqlQueryDetails() != null ) {
      aPIStepResultGraphqlVariablesDTO.setGraphqlQueryDetails( aPIStepGraphQLQueryEntityToAPIStepResultGraphqlQueryDTO( aPIStepGraphQLVariableEntity.getGraphqlQueryDetails() ) );
    }

    return aPIStepResultGraphqlVariablesDTO;
  }

  /**
   * Maps variables in order, with one output entry per input entry. A null list returns null, and
   * null elements stay null.
   */
  protected List<APIStepResultGraphqlVariablesDTO> aPIStepGraphQLVariableEntityListToAPIStepResultGraphqlVariablesDTOList(List<APIStepGraphQLVariableEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultGraphqlVariablesDTO> list1 = new ArrayList<APIStepResultGraphqlVariablesDTO>( list.size() );
    for ( APIStepGraphQLVariableEntity aPIStepGraphQLVariableEntity : list ) {
      list1.add( aPIStepGraphQLVariableEntityToAPIStepResultGraphqlVariablesDTO( aPIStepGraphQLVariableEntity ) );
    }

    return list1;
  }

  /**
   * Converts basic authentication details: a username and a password, each with a type and a
   * function id, plus one encryption flag per value.
   */
  protected APIStepResultBasicAuthenticationDTO aPIStepBasicAuthenticationEntityToAPIStepResultBasicAuthenticationDTO(APIStepBasicAuthenticationEntity aPIStepBasicAuthenticationEntity) {
    if ( aPIStepBasicAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultBasicAuthenticationDTO aPIStepResultBasicAuthenticationDTO = new APIStepResultBasicAuthenticationDTO();

    if ( aPIStepBasicAuthenticationEntity.getId() != null ) {
      aPIStepResultBasicAuthenticationDTO.setId( aPIStepBasicAuthenticationEntity.getId() );
    }
    // apiStepId is copied without a null test, unlike the other fields. The DTO always receives
    // the entity's value, replacing whatever its constructor set.
    aPIStepResultBasicAuthenticationDTO.setApiStepId( aPIStepBasicAuthenticationEntity.getApiStepId() );
    if ( aPIStepBasicAuthenticationEntity.getUsername() != null ) {
      aPIStepResultBasicAuthenticationDTO.setUsername( aPIStepBasicAuthenticationEntity.getUsername() );
    }
    if ( aPIStepBasicAuthenticationEntity.getUsernameType() != null ) {
      aPIStepResultBasicAuthenticationDTO.setUsernameType( aPIStepBasicAuthenticationEntity.getUsernameType() );
    }
    if ( aPIStepBasicAuthenticationEntity.getUsernameFunctionId() != null ) {
      aPIStepResultBasicAuthenticationDTO.setUsernameFunctionId( aPIStepBasicAuthenticationEntity.getUsernameFunctionId() );
    }
    // The password is passed through in the form the entity holds. This method never decrypts or
    // masks it.
    if ( aPIStepBasicAuthenticationEntity.getPassword() != null ) {
      aPIStepResultBasicAuthenticationDTO.setPassword( aPIStepBasicAuthenticationEntity.getPassword() );
    }
    if ( aPIStepBasicAuthenticationEntity.getPasswordType() != null ) {
      aPIStepResultBasicAuthenticationDTO.setPasswordType( aPIStepBasicAuthenticationEntity.getPasswordType() );
    }
    if ( aPIStepBasicAuthenticationEntity.getPasswordFunctionId() != null ) {
      aPIStepResultBasicAuthenticationDTO.setPasswordFunctionId( aPIStepBasicAuthenticationEntity.getPasswordFunctionId() );
    }
    // The two encryption flags are copied as stored. They describe the username and password above
    // but are not acted on here.
    if ( aPIStepBasicAuthenticationEntity.getIsUserNameEncrypted() != null ) {
      aPIStepResultBasicAuthenticationDTO.setIsUserNameEncrypted( aPIStepBasicAuthenticationEntity.getIsUserNameEncrypted() );
    }
    if ( aPIStepBasicAuthenticationEntity.getIsPasswordEncrypted() != null ) {
      aPIStepResultBasicAuthenticationDTO.setIsPasswordEncrypted( aPIStepBasicAuthenticationEntity.getIsPasswordEncrypted() );
    }

    return aPIStepResultBasicAuthenticationDTO;
  }

  /**
   * Converts digest authentication details. Besides username and password, it carries realm,
   * nonce, quality of protection, nonce count, client nonce and opaque. Each of those comes as a
   * value, a type, a function id and an encryption flag, while the algorithm is a single value.
   * Every field is copied only when non-null, so any subset may be present.
   */
  protected APIStepResultDigestAuthenticationDTO aPIStepDigestAuthenticationEntityToAPIStepResultDigestAuthenticationDTO(APIStepDigestAuthenticationEntity aPIStepDigestAuthenticationEntity) {
    if ( aPIStepDigestAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultDigestAuthenticationDTO aPIStepResultDigestAuthenticationDTO = new APIStepResultDigestAuthenticationDTO();

    if ( aPIStepDigestAuthenticationEntity.getId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setId( aPIStepDigestAuthenticationEntity.getId() );
    }
    // apiStepId is set unconditionally, as in the basic authentication mapper. The entity's value
    // always replaces the DTO's initial one.
    aPIStepResultDigestAuthenticationDTO.setApiStepId( aPIStepDigestAuthenticationEntity.getApiStepId() );
    if ( aPIStepDigestAuthenticationEntity.getUsername() != null ) {
      aPIStepResultDigestAuthenticationDTO.setUsername( aPIStepDigestAuthenticationEntity.getUsername() );
    }
    if ( aPIStepDigestAuthenticationEntity.getUsernameType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setUsernameType( aPIStepDigestAuthenticationEntity.getUsernameType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getUsernameFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setUsernameFunctionId( aPIStepDigestAuthenticationEntity.getUsernameFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getPassword() != null ) {
      aPIStepResultDigestAuthenticationDTO.setPassword( aPIStepDigestAuthenticationEntity.getPassword() );
    }
    if ( aPIStepDigestAuthenticationEntity.getPasswordType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setPasswordType( aPIStepDigestAuthenticationEntity.getPasswordType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getPasswordFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setPasswordFunctionId( aPIStepDigestAuthenticationEntity.getPasswordFunctionId() );
    }
    // The algorithm is copied as a plain value, with no type or function id alongside it.
    if ( aPIStepDigestAuthenticationEntity.getAlgorithm() != null ) {
      aPIStepResultDigestAuthenticationDTO.setAlgorithm( aPIStepDigestAuthenticationEntity.getAlgorithm() );
    }
    if ( aPIStepDigestAuthenticationEntity.getRealm() != null ) {
      aPIStepResultDigestAuthenticationDTO.setRealm( aPIStepDigestAuthenticationEntity.getRealm() );
    }
    if ( aPIStepDigestAuthenticationEntity.getQualityOfProtection() != null ) {
      aPIStepResultDigestAuthenticationDTO.setQualityOfProtection( aPIStepDigestAuthenticationEntity.getQualityOfProtection() );
    }
    // The nonce and the nonce count are stored values copied as is. Nothing here generates a fresh
    // nonce or increments the count.
    if ( aPIStepDigestAuthenticationEntity.getNonce() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonce( aPIStepDigestAuthenticationEntity.getNonce() );
    }
    if ( aPIStepDigestAuthenticationEntity.getNonceCount() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonceCount( aPIStepDigestAuthenticationEntity.getNonceCount() );
    }
    if ( aPIStepDigestAuthenticationEntity.getClientNonce() != null ) {
      aPIStepResultDigestAuthenticationDTO.setClientNonce( aPIStepDigestAuthenticationEntity.getClientNonce() );
    }
    if ( aPIStepDigestAuthenticationEntity.getOpaque() != null ) {
      aPIStepResultDigestAuthenticationDTO.setOpaque( aPIStepDigestAuthenticationEntity.getOpaque() );
    }
    if ( aPIStepDigestAuthenticationEntity.getRealmType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setRealmType( aPIStepDigestAuthenticationEntity.getRealmType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getNonceType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonceType( aPIStepDigestAuthenticationEntity.getNonceType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getQualityOfProtectionType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setQualityOfProtectionType( aPIStepDigestAuthenticationEntity.getQualityOfProtectionType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getNonceCountType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonceCountType( aPIStepDigestAuthenticationEntity.getNonceCountType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getClientNonceType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setClientNonceType( aPIStepDigestAuthenticationEntity.getClientNonceType() );
    }
    if ( aPIStepDigestAuthenticationEntity.getOpaqueType() != null ) {
      aPIStepResultDigestAuthenticationDTO.setOpaqueType( aPIStepDigestAuthenticationEntity.getOpaqueType() );
    }
    // The function ids for the six digest parameters are copied independently of their types. A
    // function id can be present even where the type does not point to a function.
    if ( aPIStepDigestAuthenticationEntity.getRealmFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setRealmFunctionId( aPIStepDigestAuthenticationEntity.getRealmFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getNonceFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonceFunctionId( aPIStepDigestAuthenticationEntity.getNonceFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getQualityOfProtectionFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setQualityOfProtectionFunctionId( aPIStepDigestAuthenticationEntity.getQualityOfProtectionFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getNonceCountFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setNonceCountFunctionId( aPIStepDigestAuthenticationEntity.getNonceCountFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getClientNonceFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setClientNonceFunctionId( aPIStepDigestAuthenticationEntity.getClientNonceFunctionId() );
    }
    if ( aPIStepDigestAuthenticationEntity.getOpaqueFunctionId() != null ) {
      aPIStepResultDigestAuthenticationDTO.setOpaqueFunctionId( aPIStepDigestAuthenticationEntity.getOpaqueFunctionId() );
    }
    // There are eight encryption flags, one per credential or parameter value. Each is copied only
    // when non-null.
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedUsername() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedUsername( aPIStepDigestAuthenticationEntity.getIsEncryptedUsername() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedPassword() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedPassword( aPIStepDigestAuthenticationEntity.getIsEncryptedPassword() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedRealm() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedRealm( aPIStepDigestAuthenticationEntity.getIsEncryptedRealm() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedNonce() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedNonce( aPIStepDigestAuthenticationEntity.getIsEncryptedNonce() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedQualityOfProtection() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedQualityOfProtection( aPIStepDigestAuthenticationEntity.getIsEncryptedQualityOfProtection() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedNonceCount() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedNonceCount( aPIStepDigestAuthenticationEntity.getIsEncryptedNonceCount() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedOpaque() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedOpaque( aPIStepDigestAuthenticationEntity.getIsEncryptedOpaque() );
    }
    if ( aPIStepDigestAuthenticationEntity.getIsEncryptedClientNonce() != null ) {
      aPIStepResultDigestAuthenticationDTO.setIsEncryptedClientNonce( aPIStepDigestAuthenticationEntity.getIsEncryptedClientNonce() );
    }

    return aPIStepResultDigestAuthenticationDTO;
  }

  /**
   * Converts AWS signature details. Access key, secret key, region, service name and session token
   * each have a value, a type, a function id and an encryption flag, and addTo is a plain value.
   * Every field is copied only when non-null.
   */
  protected APIStepResultAwsSignatureAuthenticationDTO aPIStepAwsSignatureAuthenticationEntityToAPIStepResultAwsSignatureAuthenticationDTO(APIStepAwsSignatureAuthenticationEntity aPIStepAwsSignatureAuthenticationEntity) {
    if ( aPIStepAwsSignatureAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultAwsSignatureAuthenticationDTO aPIStepResultAwsSignatureAuthenticationDTO = new APIStepResultAwsSignatureAuthenticationDTO();

    if ( aPIStepAwsSignatureAuthenticationEntity.getId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setId( aPIStepAwsSignatureAuthenticationEntity.getId() );
    }
    // apiStepId is set without a null test, so the entity's value always replaces the DTO's
    // initial one.
    aPIStepResultAwsSignatureAuthenticationDTO.setApiStepId( aPIStepAwsSignatureAuthenticationEntity.getApiStepId() );
    if ( aPIStepAwsSignatureAuthenticationEntity.getAccessKey() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setAccessKey( aPIStepAwsSignatureAuthenticationEntity.getAccessKey() );
    }
    // The secret key and the session token below are passed through in the form the entity holds.
    // No signing or decryption happens in this mapper.
    if ( aPIStepAwsSignatureAuthenticationEntity.getSecretKey() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSecretKey( aPIStepAwsSignatureAuthenticationEntity.getSecretKey() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getRegion() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setRegion( aPIStepAwsSignatureAuthenticationEntity.getRegion() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getServiceName() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setServiceName( aPIStepAwsSignatureAuthenticationEntity.getServiceName() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getSessionToken() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSessionToken( aPIStepAwsSignatureAuthenticationEntity.getSessionToken() );
    }
    // addTo is copied as stored. This mapper does not decide where the signature goes.
    if ( aPIStepAwsSignatureAuthenticationEntity.getAddTo() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setAddTo( aPIStepAwsSignatureAuthenticationEntity.getAddTo() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getAccessKeyType() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setAccessKeyType( aPIStepAwsSignatureAuthenticationEntity.getAccessKeyType() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getAccessKeyFunctionId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setAccessKeyFunctionId( aPIStepAwsSignatureAuthenticationEntity.getAccessKeyFunctionId() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getSecretKeyType() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSecretKeyType( aPIStepAwsSignatureAuthenticationEntity.getSecretKeyType() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getSecretKeyFunctionId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSecretKeyFunctionId( aPIStepAwsSignatureAuthenticationEntity.getSecretKeyFunctionId() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getRegionType() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setRegionType( aPIStepAwsSignatureAuthenticationEntity.getRegionType() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getServiceNameType() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setServiceNameType( aPIStepAwsSignatureAuthenticationEntity.getServiceNameType() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getSessionTokenType() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSessionTokenType( aPIStepAwsSignatureAuthenticationEntity.getSessionTokenType() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getRegionFunctionId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setRegionFunctionId( aPIStepAwsSignatureAuthenticationEntity.getRegionFunctionId() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getServiceNameFunctionId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setServiceNameFunctionId( aPIStepAwsSignatureAuthenticationEntity.getServiceNameFunctionId() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getSessionTokenFunctionId() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setSessionTokenFunctionId( aPIStepAwsSignatureAuthenticationEntity.getSessionTokenFunctionId() );
    }
    // The five encryption flags follow the five values above, one each, and are copied as stored.
    if ( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedAccessKey() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setIsEncryptedAccessKey( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedAccessKey() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedSecretKey() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setIsEncryptedSecretKey( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedSecretKey() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedRegion() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setIsEncryptedRegion( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedRegion() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedServiceName() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setIsEncryptedServiceName( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedServiceName() );
    }
    if ( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedSessionToken() != null ) {
      aPIStepResultAwsSignatureAuthenticationDTO.setIsEncryptedSessionToken( aPIStepAwsSignatureAuthenticationEntity.getIsEncryptedSessionToken() );
    }

    return aPIStepResultAwsSignatureAuthenticationDTO;
  }

  /**
   * Converts API key authentication: a key and a value, each with a type, a function id and an
   * encryption flag, plus addTo.
   */
  protected APIStepResultApiKeyAuthenticationDTO aPIStepApiKeyAuthenticationEntityToAPIStepResultApiKeyAuthenticationDTO(APIStepApiKeyAuthenticationEntity aPIStepApiKeyAuthenticationEntity) {
    if ( aPIStepApiKeyAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultApiKeyAuthenticationDTO aPIStepResultApiKeyAuthenticationDTO = new APIStepResultApiKeyAuthenticationDTO();

    if ( aPIStepApiKeyAuthenticationEntity.getId() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setId( aPIStepApiKeyAuthenticationEntity.getId() );
    }
    // apiStepId is set unconditionally, as in the other credential mappers apart from OAuth 2.0
    // and Hawk.
    aPIStepResultApiKeyAuthenticationDTO.setApiStepId( aPIStepApiKeyAuthenticationEntity.getApiStepId() );
    if ( aPIStepApiKeyAuthenticationEntity.getApiKey() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiKey( aPIStepApiKeyAuthenticationEntity.getApiKey() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getApiValue() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiValue( aPIStepApiKeyAuthenticationEntity.getApiValue() );
    }
    // addTo is copied as stored. It is not used here to place the key in a header or a query
    // string.
    if ( aPIStepApiKeyAuthenticationEntity.getAddTo() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setAddTo( aPIStepApiKeyAuthenticationEntity.getAddTo() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getApiKeyType() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiKeyType( aPIStepApiKeyAuthenticationEntity.getApiKeyType() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getApiKeyFunctionId() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiKeyFunctionId( aPIStepApiKeyAuthenticationEntity.getApiKeyFunctionId() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getApiValueType() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiValueType( aPIStepApiKeyAuthenticationEntity.getApiValueType() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getApiValueFunctionId() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setApiValueFunctionId( aPIStepApiKeyAuthenticationEntity.getApiValueFunctionId() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getIsEncryptedApiKey() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setIsEncryptedApiKey( aPIStepApiKeyAuthenticationEntity.getIsEncryptedApiKey() );
    }
    if ( aPIStepApiKeyAuthenticationEntity.getIsEncryptedApiValue() != null ) {
      aPIStepResultApiKeyAuthenticationDTO.setIsEncryptedApiValue( aPIStepApiKeyAuthenticationEntity.getIsEncryptedApiValue() );
    }

    return aPIStepResultApiKeyAuthenticationDTO;
  }

  /**
   * Converts bearer authentication: one token with its type, function id and encryption flag.
   */
  protected APIStepResultBearerAuthenticationDTO aPIStepBearerAuthenticationEntityToAPIStepResultBearerAuthenticationDTO(APIStepBearerAuthenticationEntity aPIStepBearerAuthenticationEntity) {
    if ( aPIStepBearerAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultBearerAuthenticationDTO aPIStepResultBearerAuthenticationDTO = new APIStepResultBearerAuthenticationDTO();

    if ( aPIStepBearerAuthenticationEntity.getId() != null ) {
      aPIStepResultBearerAuthenticationDTO.setId( aPIStepBearerAuthenticationEntity.getId() );
    }
    // apiStepId is set without a null test, so the DTO always gets the entity's value.
    aPIStepResultBearerAuthenticationDTO.setApiStepId( aPIStepBearerAuthenticationEntity.getApiStepId() );
    if ( aPIStepBearerAuthenticationEntity.getBearerToken() != null ) {
      aPIStepResultBearerAuthenticationDTO.setBearerToken( aPIStepBearerAuthenticationEntity.getBearerToken() );
    }
    if ( aPIStepBearerAuthenticationEntity.getBearerTokenType() != null ) {
      aPIStepResultBearerAuthenticationDTO.setBearerTokenType( aPIStepBearerAuthenticationEntity.getBearerTokenType() );
    }
    if ( aPIStepBearerAuthenticationEntity.getBearerTokenFunctionId() != null ) {
      aPIStepResultBearerAuthenticationDTO.setBearerTokenFunctionId( aPIStepBearerAuthenticationEntity.getBearerTokenFunctionId() );
    }
    // The encryption flag is copied next to the token. The token itself is passed through
    // unchanged.
    if ( aPIStepBearerAuthenticationEntity.getIsEncryptedToken() != null ) {
      aPIStepResultBearerAuthenticationDTO.setIsEncryptedToken( aPIStepBearerAuthenticationEntity.getIsEncryptedToken() );
    }

    return aPIStepResultBearerAuthenticationDTO;
  }

  /**
   * Converts OAuth 2.0 settings, the largest block here. Grant type, client authentication type,
   * code challenge method and access token expiry time are single values. Callback, authorization,
   * access-token and refresh-token URLs, client id and secret, scope, state, code verifier,
   * username, password, access token and refresh token each come with a type and a function id.
   * Each of these thirteen groups also has an encryption flag, copied at the end.
   */
  protected APIStepResultOauth2AuthenticationDTO aPIStepOauth2AuthenticationEntityToAPIStepResultOauth2AuthenticationDTO(APIStepOauth2AuthenticationEntity aPIStepOauth2AuthenticationEntity) {
    if ( aPIStepOauth2AuthenticationEntity == null ) {
      return null;
    }

    APIStepResultOauth2AuthenticationDTO aPIStepResultOauth2AuthenticationDTO = new APIStepResultOauth2AuthenticationDTO();

    if ( aPIStepOauth2AuthenticationEntity.getId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setId( aPIStepOauth2AuthenticationEntity.getId() );
    }
    // apiStepId is null-checked here, as in the Hawk mapper, unlike the basic, digest, AWS, API
    // key, bearer and NTLM mappers, which copy it unconditionally.
    if ( aPIStepOauth2AuthenticationEntity.getApiStepId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setApiStepId( aPIStepOauth2AuthenticationEntity.getApiStepId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getGrantType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setGrantType( aPIStepOauth2AuthenticationEntity.getGrantType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCallbackUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCallbackUrl( aPIStepOauth2AuthenticationEntity.getCallbackUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCallbackUrlType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCallbackUrlType( aPIStepOauth2AuthenticationEntity.getCallbackUrlType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCallbackUrlFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCallbackUrlFunctionId( aPIStepOauth2AuthenticationEntity.getCallbackUrlFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAuthorizationUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAuthorizationUrl( aPIStepOauth2AuthenticationEntity.getAuthorizationUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAuthorizationUrlType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAuthorizationUrlType( aPIStepOauth2AuthenticationEntity.getAuthorizationUrlType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAuthorizationUrlFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAuthorizationUrlFunctionId( aPIStepOauth2AuthenticationEntity.getAuthorizationUrlFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenUrl( aPIStepOauth2AuthenticationEntity.getAccessTokenUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenUrlType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenUrlType( aPIStepOauth2AuthenticationEntity.getAccessTokenUrlType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenUrlFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenUrlFunctionId( aPIStepOauth2AuthenticationEntity.getAccessTokenUrlFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getClientId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientId( aPIStepOauth2AuthenticationEntity.getClientId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getClientIdType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientIdType( aPIStepOauth2AuthenticationEntity.getClientIdType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getClientIdFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientIdFunctionId( aPIStepOauth2AuthenticationEntity.getClientIdFunctionId() );
    }
    // The client secret is copied in the form the entity holds. Its isEncryptedClientSecret flag
    // is carried over separately further down.
    if ( aPIStepOauth2AuthenticationEntity.getClientSecret() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientSecret( aPIStepOauth2AuthenticationEntity.getClientSecret() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getClientSecretType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientSecretType( aPIStepOauth2AuthenticationEntity.getClientSecretType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getClientSecretFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientSecretFunctionId( aPIStepOauth2AuthenticationEntity.getClientSecretFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getScope() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setScope( aPIStepOauth2AuthenticationEntity.getScope() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getScopeType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setScopeType( aPIStepOauth2AuthenticationEntity.getScopeType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getScopeFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setScopeFunctionId( aPIStepOauth2AuthenticationEntity.getScopeFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getState() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setState( aPIStepOauth2AuthenticationEntity.getState() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getStateType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setStateType( aPIStepOauth2AuthenticationEntity.getStateType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getStateFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setStateFunctionId( aPIStepOauth2AuthenticationEntity.getStateFunctionId() );
    }
    // The client authentication type and the code challenge method are single values with no type
    // or function id.
    if ( aPIStepOauth2AuthenticationEntity.getClientAuthenticationType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setClientAuthenticationType( aPIStepOauth2AuthenticationEntity.getClientAuthenticationType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCodeChallengeMethod() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCodeChallengeMethod( aPIStepOauth2AuthenticationEntity.getCodeChallengeMethod() );
    }
    // The code verifier is copied as stored. No verifier or challenge is generated here.
    if ( aPIStepOauth2AuthenticationEntity.getCodeVerifier() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCodeVerifier( aPIStepOauth2AuthenticationEntity.getCodeVerifier() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCodeVerifierType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCodeVerifierType( aPIStepOauth2AuthenticationEntity.getCodeVerifierType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getCodeVerifierFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setCodeVerifierFunctionId( aPIStepOauth2AuthenticationEntity.getCodeVerifierFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getUsername() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setUsername( aPIStepOauth2AuthenticationEntity.getUsername() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getUsernameType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setUsernameType( aPIStepOauth2AuthenticationEntity.getUsernameType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getUsernameFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setUsernameFunctionId( aPIStepOauth2AuthenticationEntity.getUsernameFunctionId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getPassword() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setPassword( aPIStepOauth2AuthenticationEntity.getPassword() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getPasswordType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setPasswordType( aPIStepOauth2AuthenticationEntity.getPasswordType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getPasswordFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setPasswordFunctionId( aPIStepOauth2AuthenticationEntity.getPasswordFunctionId() );
    }
    // The access token, its type and function id are copied as three fields. None of them is
    // refreshed or validated here.
    if ( aPIStepOauth2AuthenticationEntity.getAccessToken() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessToken( aPIStepOauth2AuthenticationEntity.getAccessToken() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenType( aPIStepOauth2AuthenticationEntity.getAccessTokenType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenFunctionId( aPIStepOauth2AuthenticationEntity.getAccessTokenFunctionId() );
    }
    // The expiry time is copied as stored. It is never compared with the current time here, so an
    // expired token is mapped the same way as a valid one.
    if ( aPIStepOauth2AuthenticationEntity.getAccessTokenExpiryTime() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setAccessTokenExpiryTime( aPIStepOauth2AuthenticationEntity.getAccessTokenExpiryTime() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getRefreshToken() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshToken( aPIStepOauth2AuthenticationEntity.getRefreshToken() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getRefreshTokenType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshTokenType( aPIStepOauth2AuthenticationEntity.getRefreshTokenType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getRefreshTokenFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshTokenFunctionId( aPIStepOauth2AuthenticationEntity.getRefreshTokenFunctionId() );
    }
    // The refresh token URL is a separate field from the access token URL. If it is null, its
    // setter is skipped rather than filled from the other URL.
    if ( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshTokenUrl( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrlType() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshTokenUrlType( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrlType() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrlFunctionId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setRefreshTokenUrlFunctionId( aPIStepOauth2AuthenticationEntity.getRefreshTokenUrlFunctionId() );
    }
    // Thirteen encryption flags follow, one per value group above, each copied only when non-null.
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedCallbackUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedCallbackUrl( aPIStepOauth2AuthenticationEntity.getIsEncryptedCallbackUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedAuthorizationUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedAuthorizationUrl( aPIStepOauth2AuthenticationEntity.getIsEncryptedAuthorizationUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedAccessTokenUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedAccessTokenUrl( aPIStepOauth2AuthenticationEntity.getIsEncryptedAccessTokenUrl() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedClientId() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedClientId( aPIStepOauth2AuthenticationEntity.getIsEncryptedClientId() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedClientSecret() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedClientSecret( aPIStepOauth2AuthenticationEntity.getIsEncryptedClientSecret() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedScope() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedScope( aPIStepOauth2AuthenticationEntity.getIsEncryptedScope() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedState() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedState( aPIStepOauth2AuthenticationEntity.getIsEncryptedState() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedCodeVerifier() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedCodeVerifier( aPIStepOauth2AuthenticationEntity.getIsEncryptedCodeVerifier() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedUsername() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedUsername( aPIStepOauth2AuthenticationEntity.getIsEncryptedUsername() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedPassword() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedPassword( aPIStepOauth2AuthenticationEntity.getIsEncryptedPassword() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedAccessToken() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedAccessToken( aPIStepOauth2AuthenticationEntity.getIsEncryptedAccessToken() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedRefreshToken() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedRefreshToken( aPIStepOauth2AuthenticationEntity.getIsEncryptedRefreshToken() );
    }
    if ( aPIStepOauth2AuthenticationEntity.getIsEncryptedRefreshTokenUrl() != null ) {
      aPIStepResultOauth2AuthenticationDTO.setIsEncryptedRefreshTokenUrl( aPIStepOauth2AuthenticationEntity.getIsEncryptedRefreshTokenUrl() );
    }

    return aPIStepResultOauth2AuthenticationDTO;
  }

  /**
   * Converts Hawk authentication. Auth id, auth key, user, nonce, ext, app and dlg each have a
   * value, a type, a function id and an encryption flag. Algorithm and timestamp are single
   * values.
   */
  protected APIStepResultHawkAuthenticationDTO aPIStepHawkAuthenticationEntityToAPIStepResultHawkAuthenticationDTO(APIStepHawkAuthenticationEntity aPIStepHawkAuthenticationEntity) {
    if ( aPIStepHawkAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultHawkAuthenticationDTO aPIStepResultHawkAuthenticationDTO = new APIStepResultHawkAuthenticationDTO();

    if ( aPIStepHawkAuthenticationEntity.getId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setId( aPIStepHawkAuthenticationEntity.getId() );
    }
    // apiStepId is null-checked here, so a null value leaves the DTO's field as constructed.
    if ( aPIStepHawkAuthenticationEntity.getApiStepId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setApiStepId( aPIStepHawkAuthenticationEntity.getApiStepId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAuthId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthId( aPIStepHawkAuthenticationEntity.getAuthId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAuthKey() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthKey( aPIStepHawkAuthenticationEntity.getAuthKey() );
    }
    // The algorithm is copied as a plain value, with no type, function id or encryption flag.
    if ( aPIStepHawkAuthenticationEntity.getAlgorithm() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAlgorithm( aPIStepHawkAuthenticationEntity.getAlgorithm() );
    }
    if ( aPIStepHawkAuthenticationEntity.getUser() != null ) {
      aPIStepResultHawkAuthenticationDTO.setUser( aPIStepHawkAuthenticationEntity.getUser() );
    }
    if ( aPIStepHawkAuthenticationEntity.getNonce() != null ) {
      aPIStepResultHawkAuthenticationDTO.setNonce( aPIStepHawkAuthenticationEntity.getNonce() );
    }
    if ( aPIStepHawkAuthenticationEntity.getExt() != null ) {
      aPIStepResultHawkAuthenticationDTO.setExt( aPIStepHawkAuthenticationEntity.getExt() );
    }
    if ( aPIStepHawkAuthenticationEntity.getApp() != null ) {
      aPIStepResultHawkAuthenticationDTO.setApp( aPIStepHawkAuthenticationEntity.getApp() );
    }
    if ( aPIStepHawkAuthenticationEntity.getDlg() != null ) {
      aPIStepResultHawkAuthenticationDTO.setDlg( aPIStepHawkAuthenticationEntity.getDlg() );
    }
    // The timestamp is copied as stored. Nothing here fills in the current time when it is
    // missing.
    if ( aPIStepHawkAuthenticationEntity.getTimestamp() != null ) {
      aPIStepResultHawkAuthenticationDTO.setTimestamp( aPIStepHawkAuthenticationEntity.getTimestamp() );
    }
    // The types and function ids for the seven Hawk values are copied field by field. None of them
    // is resolved here.
    if ( aPIStepHawkAuthenticationEntity.getAuthIdType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthIdType( aPIStepHawkAuthenticationEntity.getAuthIdType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAuthIdFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthIdFunctionId( aPIStepHawkAuthenticationEntity.getAuthIdFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAuthKeyType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthKeyType( aPIStepHawkAuthenticationEntity.getAuthKeyType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAuthKeyFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAuthKeyFunctionId( aPIStepHawkAuthenticationEntity.getAuthKeyFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getUserType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setUserType( aPIStepHawkAuthenticationEntity.getUserType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getNonceType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setNonceType( aPIStepHawkAuthenticationEntity.getNonceType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getExtType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setExtType( aPIStepHawkAuthenticationEntity.getExtType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAppType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAppType( aPIStepHawkAuthenticationEntity.getAppType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getDlgType() != null ) {
      aPIStepResultHawkAuthenticationDTO.setDlgType( aPIStepHawkAuthenticationEntity.getDlgType() );
    }
    if ( aPIStepHawkAuthenticationEntity.getUserFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setUserFunctionId( aPIStepHawkAuthenticationEntity.getUserFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getNonceFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setNonceFunctionId( aPIStepHawkAuthenticationEntity.getNonceFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getExtFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setExtFunctionId( aPIStepHawkAuthenticationEntity.getExtFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getAppFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setAppFunctionId( aPIStepHawkAuthenticationEntity.getAppFunctionId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getDlgFunctionId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setDlgFunctionId( aPIStepHawkAuthenticationEntity.getDlgFunctionId() );
    }
    // The seven encryption flags match the seven Hawk values above and are copied as stored.
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedAuthId() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedAuthId( aPIStepHawkAuthenticationEntity.getIsEncryptedAuthId() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedAuthKey() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedAuthKey( aPIStepHawkAuthenticationEntity.getIsEncryptedAuthKey() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedUser() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedUser( aPIStepHawkAuthenticationEntity.getIsEncryptedUser() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedExt() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedExt( aPIStepHawkAuthenticationEntity.getIsEncryptedExt() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedNonce() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedNonce( aPIStepHawkAuthenticationEntity.getIsEncryptedNonce() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedDlg() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedDlg( aPIStepHawkAuthenticationEntity.getIsEncryptedDlg() );
    }
    if ( aPIStepHawkAuthenticationEntity.getIsEncryptedApp() != null ) {
      aPIStepResultHawkAuthenticationDTO.setIsEncryptedApp( aPIStepHawkAuthenticationEntity.getIsEncryptedApp() );
    }

    return aPIStepResultHawkAuthenticationDTO;
  }

  /**
   * Converts NTLM details: username, password, domain and workstation, each with a type, a
   * function id and an encryption flag.
   */
  protected APIStepResultNtlmAuthenticationDTO aPIStepNtlmAuthenticationEntityToAPIStepResultNtlmAuthenticationDTO(APIStepNtlmAuthenticationEntity aPIStepNtlmAuthenticationEntity) {
    if ( aPIStepNtlmAuthenticationEntity == null ) {
      return null;
    }

    APIStepResultNtlmAuthenticationDTO aPIStepResultNtlmAuthenticationDTO = new APIStepResultNtlmAuthenticationDTO();

    if ( aPIStepNtlmAuthenticationEntity.getId() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setId( aPIStepNtlmAuthenticationEntity.getId() );
    }
    // apiStepId is set without a null test, so the entity's value always replaces the DTO's
    // initial one.
    aPIStepResultNtlmAuthenticationDTO.setApiStepId( aPIStepNtlmAuthenticationEntity.getApiStepId() );
    if ( aPIStepNtlmAuthenticationEntity.getUsername() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setUsername( aPIStepNtlmAuthenticationEntity.getUsername() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getUsernameType() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setUsernameType( aPIStepNtlmAuthenticationEntity.getUsernameType() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getUsernameFunctionId() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setUsernameFunctionId( aPIStepNtlmAuthenticationEntity.getUsernameFunctionId() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getPassword() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setPassword( aPIStepNtlmAuthenticationEntity.getPassword() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getPasswordType() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setPasswordType( aPIStepNtlmAuthenticationEntity.getPasswordType() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getPasswordFunctionId() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setPasswordFunctionId( aPIStepNtlmAuthenticationEntity.getPasswordFunctionId() );
    }
    // Workstation and domain are copied independently. The DTO may hold either, both or neither.
    if ( aPIStepNtlmAuthenticationEntity.getWorkstation() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setWorkstation( aPIStepNtlmAuthenticationEntity.getWorkstation() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getDomain() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setDomain( aPIStepNtlmAuthenticationEntity.getDomain() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getDomainType() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setDomainType( aPIStepNtlmAuthenticationEntity.getDomainType() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getDomainFunctionId() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setDomainFunctionId( aPIStepNtlmAuthenticationEntity.getDomainFunctionId() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getWorkstationType() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setWorkstationType( aPIStepNtlmAuthenticationEntity.getWorkstationType() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getWorkstationFunctionId() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setWorkstationFunctionId( aPIStepNtlmAuthenticationEntity.getWorkstationFunctionId() );
    }
    // The flag for the username is read as getIsEncryptedUserName. Its capitalisation differs from
    // the other mappers, but it is copied like every other flag.
    if ( aPIStepNtlmAuthenticationEntity.getIsEncryptedUserName() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setIsEncryptedUserName( aPIStepNtlmAuthenticationEntity.getIsEncryptedUserName() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getIsEncryptedPassword() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setIsEncryptedPassword( aPIStepNtlmAuthenticationEntity.getIsEncryptedPassword() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getIsEncryptedDomain() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setIsEncryptedDomain( aPIStepNtlmAuthenticationEntity.getIsEncryptedDomain() );
    }
    if ( aPIStepNtlmAuthenticationEntity.getIsEncryptedWorkstation() != null ) {
      aPIStepResultNtlmAuthenticationDTO.setIsEncryptedWorkstation( aPIStepNtlmAuthenticationEntity.getIsEncryptedWorkstation() );
    }

    return aPIStepResultNtlmAuthenticationDTO;
  }

  /**
   * Converts one data generator argument: its id, the entity type and entity id it is attached to,
   * and the argument name and value. No apiStepId is read; the link is the stored entityType and
   * entityId pair.
   */
  protected APIStepResultDataGeneratorDTO aPIStepDataGeneratorArgumentsEntityToAPIStepResultDataGeneratorDTO(APIStepDataGeneratorArgumentsEntity aPIStepDataGeneratorArgumentsEntity) {
    if ( aPIStepDataGeneratorArgumentsEntity == null ) {
      return null;
    }

    APIStepResultDataGeneratorDTO aPIStepResultDataGeneratorDTO = new APIStepResultDataGeneratorDTO();

    if ( aPIStepDataGeneratorArgumentsEntity.getId() != null ) {
      aPIStepResultDataGeneratorDTO.setId( aPIStepDataGeneratorArgumentsEntity.getId() );
    }
    if ( aPIStepDataGeneratorArgumentsEntity.getEntityType() != null ) {
      aPIStepResultDataGeneratorDTO.setEntityType( aPIStepDataGeneratorArgumentsEntity.getEntityType() );
    }
    if ( aPIStepDataGeneratorArgumentsEntity.getEntityId() != null ) {
      aPIStepResultDataGeneratorDTO.setEntityId( aPIStepDataGeneratorArgumentsEntity.getEntityId() );
    }
    if ( aPIStepDataGeneratorArgumentsEntity.getArgumentName() != null ) {
      aPIStepResultDataGeneratorDTO.setArgumentName( aPIStepDataGeneratorArgumentsEntity.getArgumentName() );
    }
    // The argument value is copied as stored. No data is generated by this mapper.
    if ( aPIStepDataGeneratorArgumentsEntity.getArgumentValue() != null ) {
      aPIStepResultDataGeneratorDTO.setArgumentValue( aPIStepDataGeneratorArgumentsEntity.getArgumentValue() );
    }

    return aPIStepResultDataGeneratorDTO;
  }

  /**
   * Maps data generator arguments in order. A null list returns null, an empty list stays empty,
   * and null elements stay null.
   */
  protected List<APIStepResultDataGeneratorDTO> aPIStepDataGeneratorArgumentsEntityListToAPIStepResultDataGeneratorDTOList(List<APIStepDataGeneratorArgumentsEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultDataGeneratorDTO> list1 = new ArrayList<APIStepResultDataGeneratorDTO>( list.size() );
    for ( APIStepDataGeneratorArgumentsEntity aPIStepDataGeneratorArgumentsEntity : list ) {
      list1.add( aPIStepDataGeneratorArgumentsEntityToAPIStepResultDataGeneratorDTO( aPIStepDataGeneratorArgumentsEntity ) );
    }

    return list1;
  }

  /**
   * Converts advanced request settings: redirect, SSL, URL-encoding and cipher flags, the
   * redirection limit, the request timeout, JSON path and cookie options, and two string lists.
   * The lists are copied into new ArrayLists. maxRedirections and requestTimeout are copied
   * without any range check.
   */
  protected APIStepResultAdvancedSettingsDTO aPIStepAdvancedSettingsEntityToAPIStepResultAdvancedSettingsDTO(APIStepAdvancedSettingsEntity aPIStepAdvancedSettingsEntity) {
    if ( aPIStepAdvancedSettingsEntity == null ) {
      return null;
    }

    APIStepResultAdvancedSettingsDTO aPIStepResultAdvancedSettingsDTO = new APIStepResultAdvancedSettingsDTO();

    if ( aPIStepAdvancedSettingsEntity.getId() != null ) {
      aPIStepResultAdvancedSettingsDTO.setId( aPIStepAdvancedSettingsEntity.getId() );
    }
    if ( aPIStepAdvancedSettingsEntity.getApiStepId() != null ) {
      aPIStepResultAdvancedSettingsDTO.setApiStepId( aPIStepAdvancedSettingsEntity.getApiStepId() );
    }
    // Each redirect-related flag is copied on its own. Nothing here enforces combinations, such as
    // the redirect sub-options being false when followRedirect is false.
    if ( aPIStepAdvancedSettingsEntity.getFollowRedirect() != null ) {
      aPIStepResultAdvancedSettingsDTO.setFollowRedirect( aPIStepAdvancedSettingsEntity.getFollowRedirect() );
    }
    if ( aPIStepAdvancedSettingsEntity.getEnableSslVerification() != null ) {
      aPIStepResultAdvancedSettingsDTO.setEnableSslVerification( aPIStepAdvancedSettingsEntity.getEnableSslVerification() );
    }
    if ( aPIStepAdvancedSettingsEntity.getFollowOriginalHttpMethodOnRedirect() != null ) {
      aPIStepResultAdvancedSettingsDTO.setFollowOriginalHttpMethodOnRedirect( aPIStepAdvancedSettingsEntity.getFollowOriginalHttpMethodOnRedirect() );
    }
    if ( aPIStepAdvancedSettingsEntity.getFollowAuthorizationHeader() != null ) {
      aPIStepResultAdvancedSettingsDTO.setFollowAuthorizationHeader( aPIStepAdvancedSettingsEntity.getFollowAuthorizationHeader() );
    }
    if ( aPIStepAdvancedSettingsEntity.getRemoveReferrerOnRedirect() != null ) {
      aPIStepResultAdvancedSettingsDTO.setRemoveReferrerOnRedirect( aPIStepAdvancedSettingsEntity.getRemoveReferrerOnRedirect() );
    }
    if ( aPIStepAdvancedSettingsEntity.getEncodeUrls() != null ) {
      aPIStepResultAdvancedSettingsDTO.setEncodeUrls( aPIStepAdvancedSettingsEntity.getEncodeUrls() );
    }
    if ( aPIStepAdvancedSettingsEntity.getUseServerCipher() != null ) {
      aPIStepResultAdvancedSettingsDTO.setUseServerCipher( aPIStepAdvancedSettingsEntity.getUseServerCipher() );
    }
    // maxRedirections is copied unchanged. A zero or any other stored value reaches the DTO as is.
    if ( aPIStepAdvancedSettingsEntity.getMaxRedirections() != null ) {
      aPIStepResultAdvancedSettingsDTO.setMaxRedirections( aPIStepAdvancedSettingsEntity.getMaxRedirections() );
    }
    // The disabled-protocol list is copied into a new ArrayList, so the DTO's list is separate
    // from the entity's. A null list skips the setter, and an empty list gives an empty copy.
    List<String> list = aPIStepAdvancedSettingsEntity.getProtocolsDisableDuringHandshake();
    if ( list != null ) {
      aPIStepResultAdvancedSettingsDTO.setProtocolsDisableDuringHandshake( new ArrayList<String>( list ) );
    }
    // The cipher suite list gets its own new ArrayList, with the same null and empty handling as
    // the protocol list.
    List<String> list1 = aPIStepAdvancedSettingsEntity.getCipherSuiteSelection();
    if ( list1 != null ) {
      aPIStepResultAdvancedSettingsDTO.setCipherSuiteSelection( new ArrayList<String>( list1 ) );
    }
    // The request timeout is copied as stored, with no default applied when it is null.
    if ( aPIStepAdvancedSettingsEntity.getRequestTimeout() != null ) {
      aPIStepResultAdvancedSettingsDTO.setRequestTimeout( aPIStepAdvancedSettingsEntity.getRequestTimeout() );
    }
    if ( aPIStepAdvancedSettingsEntity.getEnableAdvancedJSONPathEvaluation() != null ) {
      aPIStepResultAdvancedSettingsDTO.setEnableAdvancedJSONPathEvaluation( aPIStepAdvancedSettingsEntity.getEnableAdvancedJSONPathEvaluation() );
    }
    if ( aPIStepAdvancedSettingsEntity.getCookieManagement() != null ) {
      aPIStepResultAdvancedSettingsDTO.setCookieManagement( aPIStepAdvancedSettingsEntity.getCookieManagement() );
    }

    return aPIStepResultAdvancedSettingsDTO;
  }

  /**
   * Delegates each element to the public mapResponseStatusSizeVerificationDTO, so overriding that
   * method in a subclass also changes the list mapping. A null source gives null. Otherwise the
   * size and order match the source, and null elements stay null.
   */
  protected List<APIStepResultStatusResponseSizeVerificationDTO> aPIStepStatusResponseSizeVerificationEntityListToAPIStepResultStatusResponseSizeVerificationDTOList(List<APIStepStatusResponseSizeVerificationEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultStatusResponseSizeVerificationDTO> list1 = new ArrayList<APIStepResultStatusResponseSizeVerificationDTO>( list.size() );
    for ( APIStepStatusResponseSizeVerificationEntity aPIStepStatusResponseSizeVerificationEntity : list ) {
      list1.add( mapResponseStatusSizeVerificationDTO( aPIStepStatusResponseSizeVerificationEntity ) );
    }

    return list1;
  }

  /**
   * Delegates each element to the public mapResponseBodyVerificationDTO. A list of two
   * verifications with one null gives a DTO list of size two with one null entry in the same
   * place.
   */
  protected List<APIStepResultResponseBodyVerificationDTO> aPIStepResponseBodyVerificationEntityListToAPIStepResultResponseBodyVerificationDTOList(List<APIStepResponseBodyVerificationEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultResponseBodyVerificationDTO> list1 = new ArrayList<APIStepResultResponseBodyVerificationDTO>( list.size() );
    for ( APIStepResponseBodyVerificationEntity aPIStepResponseBodyVerificationEntity : list ) {
      list1.add( mapResponseBodyVerificationDTO( aPIStepResponseBodyVerificationEntity ) );
    }

    return list1;
  }

  /**
   * Delegates each element to the public mapResponseHeaderVerificationDTO, keeping the source
   * order and size, null entries included.
   */
  protected List<APIStepResultResponseHeaderVerificationDTO> aPIStepResponseHeaderVerificationEntityListToAPIStepResultResponseHeaderVerificationDTOList(List<APIStepResponseHeaderVerificationEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultResponseHeaderVerificationDTO> list1 = new ArrayList<APIStepResultResponseHeaderVerificationDTO>( list.size() );
    for ( APIStepResponseHeaderVerificationEntity aPIStepResponseHeaderVerificationEntity : list ) {
      list1.add( mapResponseHeaderVerificationDTO( aPIStepResponseHeaderVerificationEntity ) );
    }

    return list1;
  }

  /**
   * Delegates each element to the public mapResponseVariablesDTO. A null list returns null, and an
   * empty list returns an empty list.
   */
  protected List<APIStepResultResponseVariablesDTO> aPIStepResponseVariablesEntityListToAPIStepResultResponseVariablesDTOList(List<APIStepResponseVariablesEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<APIStepResultResponseVariablesDTO> list1 = new ArrayList<APIStepResultResponseVariablesDTO>( list.size() );
    for ( APIStepResponseVariablesEntity aPIStepResponseVariablesEntity : list ) {
      list1.add( mapResponseVariablesDTO( aPIStepResponseVariablesEntity ) );
    }

    return list1;
  }

  /**
   * Converts the Salesforce step details: object name and object id, a connection name with its
   * type, function id and variable id, and a record id with its type, function id and variable id.
   * There are no encryption flags in this block.
   */
  protected SalesforceAPIStepDetailsResultDTO salesforceAPIStepDetailsEntityToSalesforceAPIStepDetailsResultDTO(SalesforceAPIStepDetailsEntity salesforceAPIStepDetailsEntity) {
    if ( salesforceAPIStepDetailsEntity == null ) {
      return null;
    }

    SalesforceAPIStepDetailsResultDTO salesforceAPIStepDetailsResultDTO = new SalesforceAPIStepDetailsResultDTO();

    if ( salesforceAPIStepDetailsEntity.getId() != null ) {
      salesforceAPIStepDetailsResultDTO.setId( salesforceAPIStepDetailsEntity.getId() );
    }
    if ( salesforceAPIStepDetailsEntity.getApiStepId() != null ) {
      salesforceAPIStepDetailsResultDTO.setApiStepId( salesforceAPIStepDetailsEntity.getApiStepId() );
    }
    if ( salesforceAPIStepDetailsEntity.getSalesforceObject() != null ) {
      salesforceAPIStepDetailsResultDTO.setSalesforceObject( salesforceAPIStepDetailsEntity.getSalesforceObject() );
    }
    if ( salesforceAPIStepDetailsEntity.getSalesforceObjectId() != null ) {
      salesforceAPIStepDetailsResultDTO.setSalesforceObjectId( salesforceAPIStepDetailsEntity.getSalesforceObjectId() );
    }
    // The connection's name, type, function id and variable id are copied independently. The
    // mapper does not pick the one that applies.
    if ( salesforceAPIStepDetailsEntity.getConnectionName() != null ) {
      salesforceAPIStepDetailsResultDTO.setConnectionName( salesforceAPIStepDetailsEntity.getConnectionName() );
    }
    if ( salesforceAPIStepDetailsEntity.getConnectionType() != null ) {
      salesforceAPIStepDetailsResultDTO.setConnectionType( salesforceAPIStepDetailsEntity.getConnectionType() );
    }
    if ( salesforceAPIStepDetailsEntity.getConnectionFunctionId() != null ) {
      salesforceAPIStepDetailsResultDTO.setConnectionFunctionId( salesforceAPIStepDetailsEntity.getConnectionFunctionId() );
    }
    if ( salesforceAPIStepDetailsEntity.getConnectionVariableId() != null ) {
      salesforceAPIStepDetailsResultDTO.setConnectionVariableId( salesforceAPIStepDetailsEntity.getConnectionVariableId() );
    }
    // The record id and its type, function id and variable id follow the same pattern as the
    // connection fields.
    if ( salesforceAPIStepDetailsEntity.getRecordId() != null ) {
      salesforceAPIStepDetailsResultDTO.setRecordId( salesforceAPIStepDetailsEntity.getRecordId() );
    }
    if ( salesforceAPIStepDetailsEntity.getRecordIdType() != null ) {
      salesforceAPIStepDetailsResultDTO.setRecordIdType( salesforceAPIStepDetailsEntity.getRecordIdType() );
    }
    if ( salesforceAPIStepDetailsEntity.getRecordIdFunctionId() != null ) {
      salesforceAPIStepDetailsResultDTO.setRecordIdFunctionId( salesforceAPIStepDetailsEntity.getRecordIdFunctionId() );
    }
    if ( salesforceAPIStepDetailsEntity.getRecordIdVariableId() != null ) {
      salesforceAPIStepDetailsResultDTO.setRecordIdVariableId( salesforceAPIStepDetailsEntity.getRecordIdVariableId() );
    }

    return salesforceAPIStepDetailsResultDTO;
  }

  /**
   * Converts one Salesforce parameter row: data type, parameter name, value and type, the three
   * reference ids, the disabled flag and the object field id. The body-row mapper below reads the
   * same fields, into a different DTO type.
   */
  protected SalesforceAPIParameterResultsDTO salesforceAPIStepParametersEntityToSalesforceAPIParameterResultsDTO(SalesforceAPIStepParametersEntity salesforceAPIStepParametersEntity) {
    if ( salesforceAPIStepParametersEntity == null ) {
      return null;
    }

    SalesforceAPIParameterResultsDTO salesforceAPIParameterResultsDTO = new SalesforceAPIParameterResultsDTO();

    if ( salesforceAPIStepParametersEntity.getId() != null ) {
      salesforceAPIParameterResultsDTO.setId( salesforceAPIStepParametersEntity.getId() );
    }
    if ( salesforceAPIStepParametersEntity.getApiStepId() != null ) {
      salesforceAPIParameterResultsDTO.setApiStepId( salesforceAPIStepParametersEntity.getApiStepId() );
    }
    if ( salesforceAPIStepParametersEntity.getDataType() != null ) {
      salesforceAPIParameterResultsDTO.setDataType( salesforceAPIStepParametersEntity.getDataType() );
    }
    if ( salesforceAPIStepParametersEntity.getParameterName() != null ) {
      salesforceAPIParameterResultsDTO.setParameterName( salesforceAPIStepParametersEntity.getParameterName() );
    }
    if ( salesforceAPIStepParametersEntity.getParameterValue() != null ) {
      salesforceAPIParameterResultsDTO.setParameterValue( salesforceAPIStepParametersEntity.getParameterValue() );
    }
    if ( salesforceAPIStepParametersEntity.getParameterType() != null ) {
      salesforceAPIParameterResultsDTO.setParameterType( salesforceAPIStepParametersEntity.getParameterType() );
    }
    if ( salesforceAPIStepParametersEntity.getFunctionId() != null ) {
      salesforceAPIParameterResultsDTO.setFunctionId( salesforceAPIStepParametersEntity.getFunctionId() );
    }
    if ( salesforceAPIStepParametersEntity.getPhoneNumberId() != null ) {
      salesforceAPIParameterResultsDTO.setPhoneNumberId( salesforceAPIStepParametersEntity.getPhoneNumberId() );
    }
    if ( salesforceAPIStepParametersEntity.getMailBoxId() != null ) {
      salesforceAPIParameterResultsDTO.setMailBoxId( salesforceAPIStepParametersEntity.getMailBoxId() );
    }
    if ( salesforceAPIStepParametersEntity.getIsDisabled() != null ) {
      salesforceAPIParameterResultsDTO.setIsDisabled( salesforceAPIStepParametersEntity.getIsDisabled() );
    }
    // The object field id is copied as stored. No field metadata is loaded here.
    if ( salesforceAPIStepParametersEntity.getSalesforceObjectFieldId() != null ) {
      salesforceAPIParameterResultsDTO.setSalesforceObjectFieldId( salesforceAPIStepParametersEntity.getSalesforceObjectFieldId() );
    }

    return salesforceAPIParameterResultsDTO;
  }

  /**
   * Maps Salesforce parameter rows in order, with one output entry per input entry. A null source
   * returns null.
   */
  protected List<SalesforceAPIParameterResultsDTO> salesforceAPIStepParametersEntityListToSalesforceAPIParameterResultsDTOList(List<SalesforceAPIStepParametersEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<SalesforceAPIParameterResultsDTO> list1 = new ArrayList<SalesforceAPIParameterResultsDTO>( list.size() );
    for ( SalesforceAPIStepParametersEntity salesforceAPIStepParametersEntity : list ) {
      list1.add( salesforceAPIStepParametersEntityToSalesforceAPIParameterResultsDTO( salesforceAPIStepParametersEntity ) );
    }

    return list1;
  }

  /**
   * Converts one Salesforce request body row, reading the same fields as the parameter row mapper
   * above.
   */
  protected SalesforceAPIRequestBodyResultsDTO salesforceAPIStepBodyEntityToSalesforceAPIRequestBodyResultsDTO(SalesforceAPIStepBodyEntity salesforceAPIStepBodyEntity) {
    if ( salesforceAPIStepBodyEntity == null ) {
      return null;
    }

    SalesforceAPIRequestBodyResultsDTO salesforceAPIRequestBodyResultsDTO = new SalesforceAPIRequestBodyResultsDTO();

    if ( salesforceAPIStepBodyEntity.getId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setId( salesforceAPIStepBodyEntity.getId() );
    }
    if ( salesforceAPIStepBodyEntity.getApiStepId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setApiStepId( salesforceAPIStepBodyEntity.getApiStepId() );
    }
    if ( salesforceAPIStepBodyEntity.getDataType() != null ) {
      salesforceAPIRequestBodyResultsDTO.setDataType( salesforceAPIStepBodyEntity.getDataType() );
    }
    if ( salesforceAPIStepBodyEntity.getParameterName() != null ) {
      salesforceAPIRequestBodyResultsDTO.setParameterName( salesforceAPIStepBodyEntity.getParameterName() );
    }
    if ( salesforceAPIStepBodyEntity.getParameterValue() != null ) {
      salesforceAPIRequestBodyResultsDTO.setParameterValue( salesforceAPIStepBodyEntity.getParameterValue() );
    }
    if ( salesforceAPIStepBodyEntity.getParameterType() != null ) {
      salesforceAPIRequestBodyResultsDTO.setParameterType( salesforceAPIStepBodyEntity.getParameterType() );
    }
    if ( salesforceAPIStepBodyEntity.getFunctionId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setFunctionId( salesforceAPIStepBodyEntity.getFunctionId() );
    }
    if ( salesforceAPIStepBodyEntity.getPhoneNumberId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setPhoneNumberId( salesforceAPIStepBodyEntity.getPhoneNumberId() );
    }
    if ( salesforceAPIStepBodyEntity.getMailBoxId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setMailBoxId( salesforceAPIStepBodyEntity.getMailBoxId() );
    }
    if ( salesforceAPIStepBodyEntity.getIsDisabled() != null ) {
      salesforceAPIRequestBodyResultsDTO.setIsDisabled( salesforceAPIStepBodyEntity.getIsDisabled() );
    }
    if ( salesforceAPIStepBodyEntity.getSalesforceObjectFieldId() != null ) {
      salesforceAPIRequestBodyResultsDTO.setSalesforceObjectFieldId( salesforceAPIStepBodyEntity.getSalesforceObjectFieldId() );
    }

    return salesforceAPIRequestBodyResultsDTO;
  }

  /**
   * Maps Salesforce body rows in order. A null list returns null, an empty list returns an empty
   * list, and null rows stay null entries.
   */
  protected List<SalesforceAPIRequestBodyResultsDTO> salesforceAPIStepBodyEntityListToSalesforceAPIRequestBodyResultsDTOList(List<SalesforceAPIStepBodyEntity> list) {
    if ( list == null ) {
      return null;
    }

    List<SalesforceAPIRequestBodyResultsDTO> list1 = new ArrayList<SalesforceAPIRequestBodyResultsDTO>( list.size() );
    for ( SalesforceAPIStepBodyEntity salesforceAPIStepBodyEntity : list ) {
      list1.add( salesforceAPIStepBodyEntityToSalesforceAPIRequestBodyResultsDTO( salesforceAPIStepBodyEntity ) );
    }

    return list1;
  }
}
