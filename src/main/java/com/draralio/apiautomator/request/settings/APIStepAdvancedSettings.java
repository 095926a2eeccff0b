/*
 * Holds a step's advanced request options as a plain data bean. Lombok's @Data generates its
 * getters, setters, equals, hashCode and toString.
 */
package com.draralio.apiautomator.request.settings;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class APIStepAdvancedSettings {
	/**
	 * Boxed Boolean and Integer fields can hold null, which is distinct from false or zero.
	 */
	private Boolean followRedirect;
	private Boolean enableSslVerification;
	private Boolean followOriginalHttpMethodOnRedirect;
	private Boolean followAuthorizationHeader;
	private Boolean removeReferrerOnRedirect;
	private Boolean encodeUrls;
	private Boolean useServerCipher;
	private Integer maxRedirections;
	private List<String> protocolsDisableDuringHandshake;
	private List<String> cipherSuiteSelection;
	private Integer requestTimeout;
	private String connectTunnelName;
	private String connectTunnelHostname;
	private Integer connectTunnelPort;
	private Map<String, String> mockServerHeaders;
	private Boolean enableAdvancedJSONPathEvaluation;
	private Boolean cookieManagement;
	/**
	 * Each entry pairs certificate material with a host and port.
	 */
	private List<ClientCertificateSettings> clientCertificates;

}
