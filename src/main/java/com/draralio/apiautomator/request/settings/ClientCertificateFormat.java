/*
 * Lists client certificate formats: a CRT with a separate key, or PFX.
 */
package com.draralio.apiautomator.request.settings;

public enum ClientCertificateFormat {
	CRT_KEY,
	PFX
}
