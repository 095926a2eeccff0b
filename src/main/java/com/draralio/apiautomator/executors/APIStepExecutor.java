/*
 * Runs one API test step: subclasses implement run and call the protected helpers to build the
 * HTTP request, check the response and record the outcome. constructRequest fills a new request
 * from the step entity in a fixed order: URL, headers, query parameters, body, authentication,
 * advanced settings, then cookie store. Whenever the step's execution type is MOCK_TEST it picks
 * mock processor classes. Once a response arrives, validateAPIResponse runs the status/size,
 * header and body checks, storeRuntimeResponseVariables pulls out variables,
 * setAPIResponseInResult copies the response into the result DTO, and saveCookies passes the
 * response cookies to CookieManager. The step entity and execution settings given to the
 * constructor are the only state, and every helper reads them.
 */
package com.draralio.apiautomator.executors;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepFailureCategory;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseCookieDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseDTO;
import com.draralio.apiautomator.dto.APIStepResultResponseHeaderDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepAdvancedSettingsEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.APIStepQueryParameterEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.types.APIDataType;
import com.draralio.apiautomator.entity.types.APIExecutionType;
import com.draralio.apiautomator.entity.types.APIStepRawBodyType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyVerificationType;
import com.draralio.apiautomator.exception.DraralioAPIException;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.authenticator.APIStepRequestAWSSignatureAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestApiKeyAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestBasicAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestBearerTokenAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestDigestAuthAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestHAWKAuthAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestNoAuthAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestNtlmAuthenticator;
import com.draralio.apiautomator.request.authenticator.APIStepRequestOAuth2Authenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestAWSSignatureAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestApiKeyAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestBasicAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestBearerTokenAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestDigestAuthAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestHAWKAuthAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestNtlmAuthenticator;
import com.draralio.apiautomator.request.authenticator.mockAuthenticator.MockAPIStepRequestOAuth2Authenticator;
import com.draralio.apiautomator.request.body.APIStepBinaryRequestBody;
import com.draralio.apiautomator.request.body.APIStepFormDataRequestBody;
import com.draralio.apiautomator.request.body.APIStepGraphQLRequestBody;
import com.draralio.apiautomator.request.body.APIStepNoneRequestBody;
import com.draralio.apiautomator.request.body.APIStepRawRequestBody;
import com.draralio.apiautomator.request.body.APIStepURLEncodedFormRequestBody;
import com.draralio.apiautomator.request.body.mockBody.MockFormDataBodyProcessor;
import com.draralio.apiautomator.request.body.mockBody.MockURLEncodedFormBodyProcessor;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.request.header.mockHeader.MockRequestHeaderProcessor;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.request.parameter.mockParameter.MockParameterProcessor;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.request.url.APIStepRequestURL;
import com.draralio.apiautomator.request.url.mockURL.MockURLProcessor;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.response.validator.APIStepResponseBodyHTMLValidator;
import com.draralio.apiautomator.response.validator.APIStepResponseBodyJSONValidator;
import com.draralio.apiautomator.response.validator.APIStepResponseBodyTextValidator;
import com.draralio.apiautomator.response.validator.APIStepResponseBodyXMLValidator;
import com.draralio.apiautomator.response.validator.APIStepResponseHeaderValidator;
import com.draralio.apiautomator.response.validator.APIStepResponseStatusResponseSizeValidator;
import com.draralio.apiautomator.response.variable.APIStepResponseBodyVariable;
import com.draralio.apiautomator.response.variable.APIStepResponseCookieVariable;
import com.draralio.apiautomator.response.variable.APIStepResponseHeaderVariable;
import com.draralio.apiautomator.response.variable.APIStepResponseStatusVariable;
import com.draralio.apiautomator.service.CookieManager;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.CommonUtils;
import com.draralio.apiautomator.utils.JSONUtils;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for step executors. Each instance is bound to one step entity and one set of
 * execution settings, and it holds no other instance state between calls.
 */
public abstract class APIStepExecutor {

	private static final Logger log = LogManager.getLogger(APIStepExecutor.class);

	/**
	 * Step definition that every builder, validator and variable extractor reads. Its execution
	 * type decides whether mock or real processors are built.
	 */
	protected final APIStepEntity apiStepEntity;
	/**
	 * Passed unchanged to almost every request part, validator and variable extractor built here.
	 * The no-auth authenticator and the none-body are the exceptions.
	 */
	protected final APIStepExecutionSettings executionSettings;

	public APIStepExecutor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
		this.apiStepEntity = apiStepEntity;
		this.executionSettings = executionSettings;
	}

	/**
	 * Subclasses combine the protected helpers into one run and return the step result. Any
	 * exception they do not handle reaches the caller.
	 */
	public abstract TestStepResultDTO run() throws Exception;

	/**
	 * The order matters: authentication reads the request body for AWS signing, so the body must
	 * be set first. The cookie store reads both the URL and the advanced settings, so it must come
	 * last.
	 */
	protected APIStepHttpRequest constructRequest() {
		APIStepHttpRequest request = new APIStepHttpRequest();
		includeRequestUrl(request);
		includeRequestHeaders(request);
		includeQueryParameters(request);
		includeRequestBody(request);
		includeRequestAuthentication(request);
		includeAdvancedSettings(request);
		includeCookieStore(request);
		return request;
	}

	/**
	 * Chooses the mock URL processor for MOCK_TEST steps and the plain URL builder for every other
	 * execution type. A URL is always set, so includeCookieStore and saveCookies can read it
	 * later.
	 */
	private void includeRequestUrl(APIStepHttpRequest request) {
		APIStepRequestURL apiStepRequestURL = null;
		if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
			apiStepRequestURL = new MockURLProcessor(apiStepEntity, executionSettings);
		} else {
			apiStepRequestURL = new APIStepRequestURL(apiStepEntity, executionSettings);
		}
		request.setUrl(apiStepRequestURL);
	}

	/**
	 * Builds one header object per enabled header that has a name. When the entity has no header
	 * list it returns early and leaves the request's headers unset.
	 */
	protected void includeRequestHeaders(APIStepHttpRequest request) {
		List<APIStepRequestHeader> headers = new ArrayList<>();
		List<APIStepHeaderEntity> headerEntities = apiStepEntity.getHeaders();
		if (headerEntities == null)
			return;
		// removeIf works on the entity's own list, so disabled headers are also gone for any later
		// reader of the entity. A null flag counts as enabled, and only an explicit true removes
		// an entry.
		headerEntities.removeIf(obj -> obj.getIsDisabled()!=null && obj.getIsDisabled());
		for (APIStepHeaderEntity headerEntity : headerEntities) {
			// Rows with an empty name are skipped, but they stay in the entity's list.
			if (StringUtils.isEmpty(headerEntity.getHeaderName()))
				continue;
			if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
				headers.add(new MockRequestHeaderProcessor(headerEntity, apiStepEntity, executionSettings));
			} else {
				headers.add(new APIStepRequestHeader(headerEntity, apiStepEntity, executionSettings));
			}
		}
		request.setHeaders(headers);
	}

	/**
	 * Follows the same pattern as includeRequestHeaders, but for query parameters. A null list
	 * returns early and leaves the request's parameters unset.
	 */
	private void includeQueryParameters(APIStepHttpRequest request) {
		List<APIStepRequestParameter> queryParams = new ArrayList<>();
		List<APIStepQueryParameterEntity> queryParameterEntities = apiStepEntity.getQueryParameters();
		if (queryParameterEntities == null)
			return;
		// Changes the entity's parameter list in place. Only entries whose disabled flag is
		// explicitly true are dropped.
		queryParameterEntities.removeIf(obj -> obj.getIsDisabled()!=null && obj.getIsDisabled());
		for (APIStepQueryParameterEntity queryParameterEntity : queryParameterEntities) {
			if (StringUtils.isEmpty(queryParameterEntity.getParameterName()))
				continue;
			if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
				queryParams.add(new MockParameterProcessor(queryParameterEntity, apiStepEntity, executionSettings));
			} else {
				queryParams.add(new APIStepRequestParameter(queryParameterEntity, apiStepEntity, executionSettings));
			}
		}
		request.setQueryParameters(queryParams);
	}

	/**
	 * A null body type leaves the request without a body. That matters to the AWS signature
	 * branch, which then signs a null payload.
	 */
	private void includeRequestBody(APIStepHttpRequest request) {
		if (apiStepEntity.getBodyType() == null)
			return;
		switch (apiStepEntity.getBodyType()) {
			// NONE, RAW, BINARY and GRAPHQL use the same body class in mock and real runs. Only
			// the two form encodings below switch to mock processors.
			case NONE:
				request.setRequestBody(new APIStepNoneRequestBody(apiStepEntity));
				break;
			case RAW:
				request.setRequestBody(new APIStepRawRequestBody(apiStepEntity, executionSettings));
				break;
			case BINARY:
				request.setRequestBody(new APIStepBinaryRequestBody(apiStepEntity, executionSettings));
				break;
			// Multipart form bodies need their own mock processor when the step runs as MOCK_TEST.
			case FORM_DATA:
				if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
					request.setRequestBody(new MockFormDataBodyProcessor(apiStepEntity, executionSettings));
				} else {
					request.setRequestBody(new APIStepFormDataRequestBody(apiStepEntity, executionSettings));
				}
				break;
			// URL-encoded form bodies also switch to a mock processor under MOCK_TEST.
			case X_WWW_FORM_URL_ENCODED:
				if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
					request.setRequestBody(new MockURLEncodedFormBodyProcessor(apiStepEntity, executionSettings));
				} else {
					request.setRequestBody(new APIStepURLEncodedFormRequestBody(apiStepEntity, executionSettings));
				}
				break;
			case GRAPHQL:
				request.setRequestBody(new APIStepGraphQLRequestBody(apiStepEntity, executionSettings));
				break;
			default:
				//We are supporting all type.Do nothing
				break;
		}
	}

	/**
	 * Only MOCK_TEST and EXECUTION steps get an authenticator. Any other execution type leaves the
	 * request with none.
	 */
	private void includeRequestAuthentication(APIStepHttpRequest request) {
		switch (apiStepEntity.getExecutionType()) {
			case MOCK_TEST:
				getMockRequestAuthentication(request);
				break;
			case EXECUTION:
				getExecutionRequestAuthentication(request);
				break;
			default:
                //We are supporting all type.Do nothing
                break;
		}
	}

	/**
	 * Mock-mode counterpart of getExecutionRequestAuthentication, with the same cases. NO_AUTH
	 * uses the same real no-auth authenticator in both modes.
	 */
	private void getMockRequestAuthentication(APIStepHttpRequest request) {
		switch (apiStepEntity.getAuthenticationType()) {
			case NO_AUTH:
				request.setAuthenticator(new APIStepRequestNoAuthAuthenticator(apiStepEntity));
				break;
			case BASIC_AUTH:
				request.setAuthenticator(
						new MockAPIStepRequestBasicAuthenticator(apiStepEntity, executionSettings));
				break;
			case API_KEY:
				request.setAuthenticator(new MockAPIStepRequestApiKeyAuthenticator(apiStepEntity, executionSettings));
				break;
			case BEARER_TOKEN:
				request.setAuthenticator(
						new MockAPIStepRequestBearerTokenAuthenticator(apiStepEntity, executionSettings));
				break;
			case OAUTH_2:
				request.setAuthenticator(new MockAPIStepRequestOAuth2Authenticator(apiStepEntity, executionSettings));
				break;
			case DIGEST_AUTH:
				request.setAuthenticator(
						new MockAPIStepRequestDigestAuthAuthenticator(apiStepEntity, executionSettings));
				break;
			case HAWK_AUTH:
				request.setAuthenticator(
						new MockAPIStepRequestHAWKAuthAuthenticator(apiStepEntity, executionSettings));
				break;
			// The signing authenticator needs the body text, so the body entity's content is read
			// as UTF-8. A missing body or entity gives a null payload.
			case AWS_SIGNATURE:
				String payload = null;
				if (request.getRequestBody() != null
						&& request.getRequestBody().getBodyEntity() != null) {
					try {
						payload = IOUtils.toString(request.getRequestBody().getBodyEntity().getContent(),
								StandardCharsets.UTF_8);
					} catch (IOException e) {
						// A failed read is only logged, so signing goes ahead with a null payload
						// and the step is not failed here.
						log.error(e.getLocalizedMessage(), e);
					}
				}
				request.setAuthenticator(new MockAPIStepRequestAWSSignatureAuthenticator(
						apiStepEntity, executionSettings, payload));
				break;
			case NTLM_AUTH:
				request.setAuthenticator(
						new MockAPIStepRequestNtlmAuthenticator(apiStepEntity, executionSettings));
				break;
			default:
                //We are supporting all type.Do nothing
                break;
		}

	}

	/**
	 * Maps each authentication type to its real authenticator. Every type except NO_AUTH also gets
	 * the execution settings.
	 */
	private void getExecutionRequestAuthentication(APIStepHttpRequest request) {
		switch (apiStepEntity.getAuthenticationType()) {
			case NO_AUTH:
				request.setAuthenticator(new APIStepRequestNoAuthAuthenticator(apiStepEntity));
				break;
			case BASIC_AUTH:
				request.setAuthenticator(
						new APIStepRequestBasicAuthenticator(apiStepEntity, executionSettings));
				break;
			case API_KEY:
				request.setAuthenticator(
						new APIStepRequestApiKeyAuthenticator(apiStepEntity, executionSettings));
				break;
			case BEARER_TOKEN:
				request.setAuthenticator(
						new APIStepRequestBearerTokenAuthenticator(apiStepEntity, executionSettings));
				break;
			case OAUTH_2:
				request.setAuthenticator(new APIStepRequestOAuth2Authenticator(apiStepEntity, executionSettings));
				break;
			case DIGEST_AUTH:
				request.setAuthenticator(
						new APIStepRequestDigestAuthAuthenticator(apiStepEntity, executionSettings));
				break;
			case HAWK_AUTH:
				request.setAuthenticator(
						new APIStepRequestHAWKAuthAuthenticator(apiStepEntity, executionSettings));
				break;
			// Uses the same payload handling as the mock branch: the body entity's content read as
			// UTF-8, or null when there is no body entity.
			case AWS_SIGNATURE:
				String payload = null;
				if (request.getRequestBody() != null && request.getRequestBody().getBodyEntity()!=null) {
					try {
						payload = IOUtils.toString(request.getRequestBody().getBodyEntity().getContent(), StandardCharsets.UTF_8);
					} catch (IOException e) {
						// The IOException is only logged, and the authenticator is still built
						// with a null payload.
						log.error(e.getLocalizedMessage(), e);
					}
				}
				request.setAuthenticator(
						new APIStepRequestAWSSignatureAuthenticator(apiStepEntity, executionSettings, payload));
				break;
			case NTLM_AUTH:
				request.setAuthenticator(
						new APIStepRequestNtlmAuthenticator(apiStepEntity, executionSettings));
				break;
			default:
                //We are supporting all type.Do nothing
                break;
		}
	}

	/**
	 * A request always gets a non-null settings object. When the entity has no advanced settings,
	 * every field keeps the object's defaults. That is why isCookieManagementEnabled only has to
	 * handle a null flag after this runs.
	 */
	protected void includeAdvancedSettings(APIStepHttpRequest request) {
		APIStepAdvancedSettingsEntity settings = apiStepEntity.getAdvancedSettings();
		APIStepAdvancedSettings advancedSettings = new APIStepAdvancedSettings();
		if (settings != null) {
			advancedSettings.setFollowRedirect(settings.getFollowRedirect());
			advancedSettings.setEnableSslVerification(settings.getEnableSslVerification());
			advancedSettings.setFollowOriginalHttpMethodOnRedirect(
					settings.getFollowOriginalHttpMethodOnRedirect());
			advancedSettings.setFollowAuthorizationHeader(settings.getFollowAuthorizationHeader());
			advancedSettings.setRemoveReferrerOnRedirect(settings.getRemoveReferrerOnRedirect());
			advancedSettings.setEncodeUrls(settings.getEncodeUrls());
			advancedSettings.setUseServerCipher(settings.getUseServerCipher());
			advancedSettings.setMaxRedirections(settings.getMaxRedirections());
			advancedSettings.setProtocolsDisableDuringHandshake(settings.getProtocolsDisableDuringHandshake());
			advancedSettings.setCipherSuiteSelection(settings.getCipherSuiteSelection());
			advancedSettings.setRequestTimeout(settings.getRequestTimeout());
			advancedSettings.setConnectTunnelName(settings.getConnectTunnelName());
			advancedSettings.setConnectTunnelHostname(settings.getConnectTunnelHostname());
			advancedSettings.setConnectTunnelPort(settings.getConnectTunnelPort());
			advancedSettings.setMockServerHeaders(settings.getMockServerHeaders());
			advancedSettings.setEnableAdvancedJSONPathEvaluation(settings.getEnableAdvancedJSONPathEvaluation());
			// This flag decides whether includeCookieStore and saveCookies do anything at all.
			advancedSettings.setCookieManagement(settings.getCookieManagement());
			advancedSettings.setClientCertificates(settings.getClientCertificates());
		}
		request.setAdvancedSettings(advancedSettings);
	}

	/**
	 * Needs the URL and advanced settings already on the request. The store is looked up by the
	 * full URL string that the URL processor produces.
	 */
	protected void includeCookieStore(APIStepHttpRequest request) {
		if(!isCookieManagementEnabled(request))
			return;
		String url = request.getUrl().getUrl();
		request.setCookieStore(CookieManager.getCookieStoreForUrl(url));
	}

	/**
	 * The three checks all write into the same result DTO, in this order: status/time/size, then
	 * headers, then body.
	 */
	protected void validateAPIResponse(APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
		validateResponseStatusTimeSize(response, testStepResultDTO);
		validateHeader(response, testStepResultDTO);
		log.debug("Triggering validate response body - {}", testStepResultDTO);
		validateResponseBody(response, testStepResultDTO);
	}

	private void validateResponseStatusTimeSize(APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
		new APIStepResponseStatusResponseSizeValidator(apiStepEntity, response, testStepResultDTO, executionSettings).validate();
	}

	private void validateHeader(APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
		new APIStepResponseHeaderValidator(apiStepEntity, response, testStepResultDTO, executionSettings).validate();
	}

	/**
	 * Does nothing when the step defines no body verifications. Otherwise the Content-Type from
	 * the response headers picks the validator. The first verification entry can switch it to
	 * JSON, and every verification is then handled by that one validator.
	 */
	private void validateResponseBody(APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
		List<APIStepResponseBodyVerificationEntity> verificationDetails = apiStepEntity.getResponseBodyVerificationDetails();
		if (CollectionUtils.isEmpty(verificationDetails)) {
			return;
		}
		Map<String, String> headers = response.getHeadersMap();
		APIStepRawBodyType contentType = CommonUtils.getContentTypeFromResponseHeaders(headers);
		log.debug("validateResponseBody content type - {}", contentType);
		// Example: the response header gives TEXT, the first verification is of type PATH, and the
		// body is {"id":1}. The type becomes JSON and the JSON validator runs instead of the text
		// validator.
		contentType = getValidContentTypeBasedOnResponse(verificationDetails.get(0), response, contentType);
		switch (contentType) {
			case JSON:
				new APIStepResponseBodyJSONValidator(apiStepEntity, response, testStepResultDTO, executionSettings)
						.validate();
				break;
			case XML:
				log.debug("Calling APIStepResponseBodyXMLValidator...");
				log.debug("Calling APIStepResponseBodyXMLValidator with apiStepEntity verification details - {}", 
						apiStepEntity.getResponseBodyVerificationDetails());
				log.debug("Calling APIStepResponseBodyXMLValidator with response - {}", response);
				new APIStepResponseBodyXMLValidator(apiStepEntity, response, testStepResultDTO, executionSettings)
						.validate();
				break;
			case HTML:
				new APIStepResponseBodyHTMLValidator(apiStepEntity, response, testStepResultDTO, executionSettings)
						.validate();
				break;
			case TEXT:
				new APIStepResponseBodyTextValidator(apiStepEntity, response, testStepResultDTO, executionSettings)
		.validate();
				break;
		// Content types without a validator are only logged, so the result is left as the earlier
		// checks set it.
		default:
			//We are supporting all type.Do nothing
			log.debug("No validator found for content type - {}", contentType);
			break;
	}
		log.info("Done with validating API Response Body");
	}

	/**
	 * The variable list is reset first, so a rerun does not keep old entries. Headers, status,
	 * cookies and body are then extracted in that order.
	 */
	protected void storeRuntimeResponseVariables(APIStepHttpResponse<String> response,
			TestStepResultDTO testStepResultDTO) {
		try {
			testStepResultDTO.getApiStepResultDTO().setResponseVariablesDetails(new ArrayList<>());
			storeHeaderRuntimeResponseVariables(response, testStepResultDTO);
			storeStatusRuntimeResponseVariables(response, testStepResultDTO);
			storeCookieRuntimeResponseVariables(response, testStepResultDTO);
			storeBodyRuntimeResponseVariables(response, testStepResultDTO);
		} catch (Exception e) {
			testStepResultDTO.setMessage("Failed to store variable - " + e.getLocalizedMessage());
			testStepResultDTO.setResult(ResultConstant.FAILURE);
			testStepResultDTO.setFailureCategory(APIStepFailureCategory.RUNTIME_VARIABLE_STORE);
		}
	}

	/**
	 * Fills a new response DTO and replaces any earlier one on the result. Headers must be set
	 * before cookies, because the cookie step appends to the header list that the header step
	 * creates.
	 */
	protected void setAPIResponseInResult(APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
		APIStepResultDTO apiStepResultDTO = testStepResultDTO.getApiStepResultDTO();
		APIStepResultResponseDTO resultResponseDTO = new APIStepResultResponseDTO();
		resultResponseDTO.setStatus(response.getStatusCode());
		resultResponseDTO.setResponseSize(response.getResponseSize());
		resultResponseDTO.setResponseTime(response.getResponseTime());

		setResultResponseHeaders(resultResponseDTO, response);
		setResultResponseCookies(resultResponseDTO, response);

		resultResponseDTO.setResponseBody(response.getResponseText());
		apiStepResultDTO.setApiStepResultResponse(resultResponseDTO);
	}

	/**
	 * Copies every header except a key that exactly equals "Set-Cookie". Cookies are added back
	 * one row per value by setResultResponseCookies. The header list is set only when the map has
	 * entries.
	 */
	private void setResultResponseHeaders(APIStepResultResponseDTO resultResponseDTO,
			APIStepHttpResponse<String> response) {
		List<APIStepResultResponseHeaderDTO> resultResponseHeaderDTOS = new ArrayList<>();
		Map<String, String> headers = response.getHeadersMap();
		if (MapUtils.isNotEmpty(headers)) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// The match is case-sensitive, so a key in any other casing is copied through as
				// an ordinary header.
				if (entry.getKey().equals("Set-Cookie")) {
					continue;
				}
				APIStepResultResponseHeaderDTO apiStepResultResponseHeaderDTO = new APIStepResultResponseHeaderDTO();
				apiStepResultResponseHeaderDTO.setHeaderName(entry.getKey());
				apiStepResultResponseHeaderDTO.setHeaderValue(entry.getValue());
				resultResponseHeaderDTOS.add(apiStepResultResponseHeaderDTO);
			}
			resultResponseDTO.setResultResponseHeaders(resultResponseHeaderDTOS);
		}
	}

	/**
	 * Each raw cookie string becomes one cookie row and one "Set-Cookie" header row. Example: two
	 * cookies add two cookie rows and two extra header rows.
	 */
	private void setResultResponseCookies(APIStepResultResponseDTO resultResponseDTO,
			APIStepHttpResponse<String> response) {
		List<APIStepResultResponseCookieDTO> resultResponseCookiesDTOS = new ArrayList<>();
		List<APIStepResultResponseHeaderDTO> resultResponseHeaderDTOS = new ArrayList<>();
		List<String> cookiesMap = response.getCookiesAsList();
		if (ListUtils.isNotEmpty(cookiesMap)) {
			for (String cookie : cookiesMap) {
				APIStepResultResponseCookieDTO apiStepResultResponseCookieDTO = new APIStepResultResponseCookieDTO();
				apiStepResultResponseCookieDTO.setCookieName("Set-Cookie");
				apiStepResultResponseCookieDTO.setCookieValue(cookie);
				resultResponseCookiesDTOS.add(apiStepResultResponseCookieDTO);

				APIStepResultResponseHeaderDTO apiStepResultResponseHeaderDTO = new APIStepResultResponseHeaderDTO();
				apiStepResultResponseHeaderDTO.setHeaderName("Set-Cookie");
				apiStepResultResponseHeaderDTO.setHeaderValue(cookie);
				resultResponseHeaderDTOS.add(apiStepResultResponseHeaderDTO);
			}
			// Appends to the list that setResultResponseHeaders created earlier, so cookies show
			// up as headers after the ordinary ones.
			resultResponseDTO.getResultResponseHeaders().addAll(resultResponseHeaderDTOS);
			resultResponseDTO.setResultResponseCookies(resultResponseCookiesDTOS);
		}

	}

	/**
	 * Each extractor writes into the result DTO's response-variable list, which
	 * storeRuntimeResponseVariables has just reset.
	 */
	private void storeHeaderRuntimeResponseVariables(APIStepHttpResponse<String> response,
			TestStepResultDTO testStepResultDTO) {
		new APIStepResponseHeaderVariable(apiStepEntity, testStepResultDTO, response, executionSettings)
				.findAndStoreRuntimeVariables();
	}

	private void storeStatusRuntimeResponseVariables(APIStepHttpResponse<String> response,
			TestStepResultDTO testStepResultDTO) {
		new APIStepResponseStatusVariable(apiStepEntity, testStepResultDTO, response, executionSettings)
				.findAndStoreRuntimeVariables();
	}

	private void storeCookieRuntimeResponseVariables(APIStepHttpResponse<String> response,
			TestStepResultDTO testStepResultDTO) {
		new APIStepResponseCookieVariable(apiStepEntity, testStepResultDTO, response, executionSettings)
				.findAndStoreRuntimeVariables();
	}

	private void storeBodyRuntimeResponseVariables(APIStepHttpResponse<String> response,
			TestStepResultDTO testStepResultDTO) {
		new APIStepResponseBodyVariable(apiStepEntity, testStepResultDTO, response, executionSettings)
				.findAndStoreRuntimeVariables();
	}

	/**
	 * Uses the entity passed as the argument, which hides the field, not this executor's own
	 * entity. The mapped DTO is tagged as a step result.
	 */
	protected APIStepResultDTO createResultDTO(APIStepEntity apiStepEntity) {
		APIStepResultDTO apiStepResultDTO = APIStepMapper.INSTANCE.mapStep(apiStepEntity);
		apiStepResultDTO.setType(APIDataType.STEP_RESULT);
		return apiStepResultDTO;
	}

	/**
	 * Applies only to MOCK_TEST steps. The limit is 3 × 1024 × 1024 = 3,145,728 bytes, so a
	 * response of 3,145,729 bytes throws and one of exactly 3,145,728 passes. Real executions have
	 * no limit here.
	 */
	protected void verifyResponseSize(APIStepHttpResponse<String> response)
			throws DraralioAPIException {
		if (apiStepEntity.getExecutionType() == APIExecutionType.MOCK_TEST) {
			long maxSize = 3 * 1024 * 1024;
			if (response.getResponseSize() > maxSize) {
				throw new DraralioAPIException("Inspection is not supported for responses larger than 3MB.");
			}
		}
	}

	/**
	 * Returns the header-derived type unchanged unless the entry is a PATH verification and the
	 * body parses as JSON. A null entry also leaves the type unchanged.
	 */
	private APIStepRawBodyType getValidContentTypeBasedOnResponse(
			APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response,
			APIStepRawBodyType contentType) {
		if (verificationEntity != null
				&& APIStepResponseBodyVerificationType.PATH == verificationEntity.getVerificationType()
				&& JSONUtils.isJson(response.getResponseText())) {
			contentType = APIStepRawBodyType.JSON;
		}
		return contentType;
	}

	/**
	 * Returns false when the request has no advanced settings or the cookie-management flag is
	 * null. Only an explicit true enables cookie handling.
	 */
	private Boolean isCookieManagementEnabled(APIStepHttpRequest request) {
		APIStepAdvancedSettings advancedSettings = request.getAdvancedSettings();
		if(advancedSettings != null && advancedSettings.getCookieManagement() !=null )
			return advancedSettings.getCookieManagement();
		return false;
	}

	/**
	 * Stores the response's parsed cookies under the request's URL string, the same key
	 * includeCookieStore uses to look up the store. It does nothing when cookie management is off.
	 */
	protected void saveCookies(APIStepHttpRequest request, APIStepHttpResponse<String> response) {
		if(!isCookieManagementEnabled(request))
			return;
		String url = request.getUrl().getUrl();
		List<Cookie> cookies = response.getResponseCookies();
		CookieManager.setCookiesForURL(url, cookies);
	}
	
}
