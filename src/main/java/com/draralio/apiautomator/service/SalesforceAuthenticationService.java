/*
 * Obtains a Salesforce session token for one stored connection. It uses either a SOAP partner
 * login with username plus password and security token, or an OAuth refresh-token grant posted as
 * a form. The sandbox flag picks the test host over the login host for both routes, and system
 * properties can replace either host. The OAuth route writes back to the shared credential: a
 * rotated refresh token and the returned instance URL. It returns null on any non-200 status or
 * I/O or parse failure instead of throwing.
 */
package com.draralio.apiautomator.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sforce.soap.partner.LoginResult;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;
import com.draralio.apiautomator.entity.salesforce.SalesforceConnectionEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceLoginMethod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesforceAuthenticationService {
    private static final Logger log = LogManager.getLogger(SalesforceAuthenticationService.class);

    // Login hosts; the system properties point them elsewhere (e.g. a stand-in)
    private final String LOGIN_HOST = System.getProperty("salesforce.login.url", "https://login.salesforce.com");

    private final String TEST_HOST = System.getProperty("salesforce.test.url", "https://test.salesforce.com");

    /**
     * Instance initializers run in declaration order, and Java forbids forward references here.
     * The derived endpoint fields must therefore stay below the host fields they concatenate.
     */
    private final String LOGIN_SERVICE_ENDPOINT = LOGIN_HOST + "/services/Soap/u/58.0";

    private final String TEST_SERVICE_ENDPOINT = TEST_HOST + "/services/Soap/u/58.0";

    private final String SALESFORCE_PROD_AUTHORIZATION_TOKEN_ENDPOINT = LOGIN_HOST + "/services/oauth2/token";

    private final String SALESFORCE_SANDBOX_AUTHORIZATION_TOKEN_ENDPOINT = TEST_HOST + "/services/oauth2/token";

    /**
     * Mutable and shared with the caller. getOauthAccessToken updates its refresh token and auth
     * endpoint in place.
     */
    protected SalesforceConnectionEntity credential;

    public SalesforceAuthenticationService(SalesforceConnectionEntity credential) {
        this.credential = credential;
    }

    /**
     * Only USERNAME_PASSWORD takes the SOAP route, and every other login method goes to OAuth. A
     * null login method throws NullPointerException on equals.
     */
    public String getSessionID() throws ConnectionException {
        if (credential.getLoginMethod().equals(SalesforceLoginMethod.USERNAME_PASSWORD)) {
            return getUsernamePasswordSessionId();
        }
        return getOauthAccessToken();
    }

    public String getUsernamePasswordSessionId() throws ConnectionException {
        ConnectorConfig partnerConfig = getConnectorConfig();
        // Logs the username and endpoints but not the password.
        log.debug("Salesforce connector config. Username: {}, AuthEndpoint: {}, ServiceEndpoint: {}",
                partnerConfig.getUsername(),
                partnerConfig.getAuthEndpoint(), partnerConfig.getServiceEndpoint());
        SalesforcePartnerConnection partnerConnection = new SalesforcePartnerConnection(partnerConfig);
        LoginResult loginResult = partnerConnection.login(partnerConfig.getUsername(), partnerConfig.getPassword());
        return loginResult.getSessionId();
    }

    public ConnectorConfig getConnectorConfig() {
        ConnectorConfig config = new ConnectorConfig();
        config.setUsername(credential.getUsername());
        // Salesforce expects the security token appended directly to the password, e.g. "secret"
        // and "TOK" give "secretTOK".
        config.setPassword(credential.getPassword() + credential.getSecurityToken());
        config.setPrettyPrintXml(true);
        // Manual login stops the connector from logging in when the connection is built, so the
        // explicit login call in getUsernamePasswordSessionId is the only one.
        config.setManualLogin(true);
        if (credential.getIsSandbox()) {
            config.setAuthEndpoint(TEST_SERVICE_ENDPOINT);
            config.setServiceEndpoint(TEST_SERVICE_ENDPOINT);
        } else {
            config.setAuthEndpoint(LOGIN_SERVICE_ENDPOINT);
            config.setServiceEndpoint(LOGIN_SERVICE_ENDPOINT);
        }
        return config;
    }

    public String getOauthAccessToken() {
        String tokenEndpoint = SALESFORCE_PROD_AUTHORIZATION_TOKEN_ENDPOINT;
        if (credential.getIsSandbox()) {
            tokenEndpoint = SALESFORCE_SANDBOX_AUTHORIZATION_TOKEN_ENDPOINT;
        }
        HttpPost httpPost = new HttpPost(tokenEndpoint);
        HttpEntity httpEntity = new UrlEncodedFormEntity(
                getNameValuePairs(),
                StandardCharsets.UTF_8
        );
        httpPost.setEntity(httpEntity);
        // Try-with-resources closes both the response and the client, including on the error
        // paths.
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {

            String responseBody = EntityUtils.toString(httpResponse.getEntity());

            if (httpResponse.getCode() == 200) {
                ObjectMapperService objectMapperService = new ObjectMapperService();
                HashMap<String, String> result = new HashMap<>();
                // When the body is null, result stays empty and the method returns a null access
                // token despite the 200 status.
                if (responseBody != null) {
                    result = objectMapperService.parseJson(responseBody, new TypeReference<>() {
                    });
                }

                // Salesforce can rotate the refresh token; keep the new value in memory.
                String newRefreshToken = result.get("refresh_token");
                // Only a present, different value replaces the stored token. This keeps later
                // refreshes working after the server rotates it.
                if (newRefreshToken != null && !newRefreshToken.equals(credential.getRefreshToken())) {
                    log.info("Salesforce returned a rotated refresh token for connection: {} — updating in memory", credential.getName());
                    credential.setRefreshToken(newRefreshToken);
                }

                if (result.get("instance_url") != null) {
                    // The org-specific instance URL is kept on the credential as its auth
                    // endpoint.
                    credential.setAuthEndpoint(result.get("instance_url"));
                }
                return result.get("access_token");
            } else {
                log.error("Failed to retrieve oauth token from salesforce. Status: {}", httpResponse.getCode());
            }
        } catch (IOException e) {
            log.error("IO error fetching Salesforce OAuth token for connection: {}", credential.getName(), e);
        } catch (ParseException e) {
            log.error("Parse error reading Salesforce OAuth token response for connection: {}", credential.getName(), e);
        }
        return null;
    }

    /**
     * The grant type is fixed to refresh_token, so the OAuth route needs a stored refresh token.
     * It sends whatever value the credential holds now, including one rotated by an earlier call.
     */
    private List<NameValuePair> getNameValuePairs() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("client_id", credential.getClientId()));
        nameValuePairs.add(new BasicNameValuePair("client_secret", credential.getClientSecret()));
        nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
        nameValuePairs.add(new BasicNameValuePair("refresh_token", credential.getRefreshToken()));
        return nameValuePairs;
    }
}
