/*
 * Base authenticator that holds the step entity and the execution settings. Each hook returns null
 * here, meaning there is nothing to add, so the class contributes nothing to a request unless a
 * subclass overrides the hooks.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepRequestAuthenticator {
    private static final Logger log = LogManager.getLogger(APIStepRequestAuthenticator.class);

    protected final APIStepEntity apiStepEntity;
    protected final APIStepExecutionSettings executionSettings;
    public static final String AUTHORIZATION = "Authorization";

    public APIStepRequestAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        this.apiStepEntity = apiStepEntity;
        this.executionSettings = executionSettings;
        // The overridable hook runs from the constructor, so subclass processing happens before
        // any subclass field is assigned. Each authenticator built on an entity rewrites that
        // entity's values again.
        this.processAuthenticationDetails();
    }

    protected void processAuthenticationDetails() {
        //No data to process
    }

    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        return null;
    }

    public CredentialsProvider getCredentialsProvider() {
        return null;
    }

    public APIStepRequestParameter getAuthenticationQueryParameter() {
        return null;
    }

    public APIStepAuthenticationType getAuthenticatorType() {
        return apiStepEntity.getAuthenticationType();
    }

    /**
     * Host and port for credential scoping come from the step URL; a URL without an explicit port
     * gives -1. A malformed URL is logged and rethrown as an unchecked exception.
     */
    protected AuthScope getAuthScope() {
        URL url;
        try {
            url = new URL(apiStepEntity.getUrl());
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return new AuthScope(url.getHost(), url.getPort());
    }
}
