/*
 * Mutable holder for every part of one HTTP call: URL, query parameters, headers, body,
 * authenticator, advanced settings and an Apache HttpClient cookie store.
 */
package com.draralio.apiautomator.request;

import com.draralio.apiautomator.request.authenticator.APIStepRequestAuthenticator;
import com.draralio.apiautomator.request.body.APIStepRequestBody;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.request.url.APIStepRequestURL;

import java.util.List;

import lombok.Data;
import org.apache.hc.client5.http.cookie.BasicCookieStore;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and a no-argument constructor for
 * these fields.
 */
@Data
public class APIStepHttpRequest {

    private APIStepRequestURL url;

    private List<APIStepRequestParameter> queryParameters;

    private List<APIStepRequestHeader> headers;

    private APIStepRequestBody requestBody;

    private APIStepRequestAuthenticator authenticator;

    private APIStepAdvancedSettings advancedSettings;

    private BasicCookieStore cookieStore;
}
