/*
 * Carries one client certificate's host, port, format and raw byte content, with Lombok generating
 * the accessors.
 */
package com.draralio.apiautomator.request.settings;

import lombok.Data;

@Data
public class ClientCertificateSettings {
	private String host;
	private Integer port;
	private ClientCertificateFormat format;
	private byte[] certificateContent;
	private byte[] privateKeyContent;
	private String passphrase;
	private byte[] caCertificateContent;

}
