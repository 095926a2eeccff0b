/*
 * Opens a Salesforce Partner SOAP session through the com.sforce.ws connector and performs the
 * login call. The constructor takes a ConnectorConfig and checks it against the partner API.
 * Unless manual login is set, it either logs in with the configured username and password, or,
 * when a session id is already present, requires a service endpoint. Every call builds a fresh
 * SoapConnection in newConnection, which targets whatever service endpoint the config holds at
 * that moment and registers the static known-header table. The caller's config object is shared
 * and changed in place: a constructor login rewrites its session id and service endpoint.
 */
package com.draralio.apiautomator.service;

import com.sforce.soap.partner.AllOrNoneHeader_element;
import com.sforce.soap.partner.AllowFieldTruncationHeader_element;
import com.sforce.soap.partner.AssignmentRuleHeader_element;
import com.sforce.soap.partner.CallOptions_element;
import com.sforce.soap.partner.ConditionalRequestHeader_element;
import com.sforce.soap.partner.DebuggingHeader_element;
import com.sforce.soap.partner.DebuggingInfo_element;
import com.sforce.soap.partner.DisableFeedTrackingHeader_element;
import com.sforce.soap.partner.DuplicateRuleHeader_element;
import com.sforce.soap.partner.EmailHeader_element;
import com.sforce.soap.partner.LimitInfoHeader_element;
import com.sforce.soap.partner.LocaleOptions_element;
import com.sforce.soap.partner.LoginResponse_element;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.LoginScopeHeader_element;
import com.sforce.soap.partner.Login_element;
import com.sforce.soap.partner.MruHeader_element;
import com.sforce.soap.partner.OwnerChangeOptions_element;
import com.sforce.soap.partner.PackageVersionHeader_element;
import com.sforce.soap.partner.QueryOptions_element;
import com.sforce.soap.partner.SessionHeader_element;
import com.sforce.soap.partner.StreamingEnabledHeader_element;
import com.sforce.soap.partner.UserTerritoryDeleteHeader_element;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.transport.SoapConnection;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SalesforcePartnerConnection {
    private static final Logger log = LogManager.getLogger(SalesforcePartnerConnection.class);

    /**
     * Binds XML to the generated partner classes; the constructor hands it the config so binding
     * follows the same connector settings.
     */
    private TypeMapper typeMapper = new TypeMapper(null, null, false);

    /**
     * The caller's own instance, not a copy, so endpoint and session changes made here are visible
     * through getConfig and to the caller.
     */
    private ConnectorConfig config;
    /**
     * Keyed by header element name; addHeaders copies every entry onto each connection, after the
     * login-specific headers.
     */
    private HashMap<QName,XMLizable> extraHeaders=new HashMap<>();

    /**
     * Left null unless assigned; login attaches this header and callOptionsElement only when they
     * are non-null.
     */
    private LoginScopeHeader_element loginScopeHeaderElement;
    private CallOptions_element callOptionsElement;
    /**
     * Built once at the end of the constructor from the session id the config held then, so a
     * later change to the config's session id is not reflected here.
     */
    private SessionHeader_element sessionHeaderElement;

    /**
     * Element names for the login request and its response, both in the partner namespace; login
     * passes them to send.
     */
    private static final QName login_QName = new QName("urn:partner.soap.sforce.com", "login");
    private static final QName loginResponse_QName = new QName("urn:partner.soap.sforce.com", "loginResponse");

    private static final QName QueryOptions_QName = new QName("urn:partner.soap.sforce.com", "QueryOptions");
    private static final QName AssignmentRuleHeader_QName = new QName("urn:partner.soap.sforce.com", "AssignmentRuleHeader");
    private static final QName DisableFeedTrackingHeader_QName = new QName("urn:partner.soap.sforce.com", "DisableFeedTrackingHeader");
    private static final QName ConditionalRequestHeader_QName = new QName("urn:partner.soap.sforce.com", "ConditionalRequestHeader");
    private static final QName EmailHeader_QName = new QName("urn:partner.soap.sforce.com", "EmailHeader");
    private static final QName LocaleOptions_QName = new QName("urn:partner.soap.sforce.com", "LocaleOptions");
    private static final QName DebuggingHeader_QName = new QName("urn:partner.soap.sforce.com", "DebuggingHeader");
    private static final QName OwnerChangeOptions_QName = new QName("urn:partner.soap.sforce.com", "OwnerChangeOptions");
    private static final QName AllowFieldTruncationHeader_QName = new QName("urn:partner.soap.sforce.com", "AllowFieldTruncationHeader");
    private static final QName LimitInfoHeader_QName = new QName("urn:partner.soap.sforce.com", "LimitInfoHeader");
    private static final QName DebuggingInfo_QName = new QName("urn:partner.soap.sforce.com", "DebuggingInfo");
    private static final QName PackageVersionHeader_QName = new QName("urn:partner.soap.sforce.com", "PackageVersionHeader");
    private static final QName AllOrNoneHeader_QName = new QName("urn:partner.soap.sforce.com", "AllOrNoneHeader");
    private static final QName MruHeader_QName = new QName("urn:partner.soap.sforce.com", "MruHeader");
    private static final QName SessionHeader_QName = new QName("urn:partner.soap.sforce.com", "SessionHeader");
    private static final QName CallOptions_QName = new QName("urn:partner.soap.sforce.com", "CallOptions");
    private static final QName StreamingEnabledHeader_QName = new QName("urn:partner.soap.sforce.com", "StreamingEnabledHeader");
    private static final QName LoginScopeHeader_QName = new QName("urn:partner.soap.sforce.com", "LoginScopeHeader");
    private static final QName UserTerritoryDeleteHeader_QName = new QName("urn:partner.soap.sforce.com", "UserTerritoryDeleteHeader");
    private static final QName DuplicateRuleHeader_QName = new QName("urn:partner.soap.sforce.com", "DuplicateRuleHeader");

    /**
     * Static and filled once at class load, then handed to every SoapConnection so it can map
     * header element names to these binding classes.
     */
    private static HashMap<QName, Class> knownHeaders = new HashMap<>();

    static {
        knownHeaders.put(QueryOptions_QName, QueryOptions_element.class);
        knownHeaders.put(AssignmentRuleHeader_QName, AssignmentRuleHeader_element.class);
        knownHeaders.put(DisableFeedTrackingHeader_QName, DisableFeedTrackingHeader_element.class);
        knownHeaders.put(ConditionalRequestHeader_QName, ConditionalRequestHeader_element.class);
        knownHeaders.put(EmailHeader_QName, EmailHeader_element.class);
        knownHeaders.put(LocaleOptions_QName, LocaleOptions_element.class);
        knownHeaders.put(DebuggingHeader_QName, DebuggingHeader_element.class);
        knownHeaders.put(OwnerChangeOptions_QName, OwnerChangeOptions_element.class);
        knownHeaders.put(AllowFieldTruncationHeader_QName, AllowFieldTruncationHeader_element.class);
        knownHeaders.put(LimitInfoHeader_QName, LimitInfoHeader_element.class);
        knownHeaders.put(DebuggingInfo_QName, DebuggingInfo_element.class);
        knownHeaders.put(PackageVersionHeader_QName, PackageVersionHeader_element.class);
        knownHeaders.put(AllOrNoneHeader_QName, AllOrNoneHeader_element.class);
        knownHeaders.put(MruHeader_QName, MruHeader_element.class);
        knownHeaders.put(SessionHeader_QName, SessionHeader_element.class);
        knownHeaders.put(CallOptions_QName, CallOptions_element.class);
        knownHeaders.put(StreamingEnabledHeader_QName, StreamingEnabledHeader_element.class);
        knownHeaders.put(LoginScopeHeader_QName, LoginScopeHeader_element.class);
        knownHeaders.put(UserTerritoryDeleteHeader_QName, UserTerritoryDeleteHeader_element.class);
        knownHeaders.put(DuplicateRuleHeader_QName, DuplicateRuleHeader_element.class);
    }

    public SalesforcePartnerConnection(ConnectorConfig config) throws ConnectionException {
        this.config = config;
        typeMapper.setConfig(config);

        // Runs before any login, so a config aimed at a non-partner endpoint is rejected without a
        // network call.
        config.verifyPartnerEndpoint();

        // With manual login neither branch runs, and the session header below takes whatever
        // session id the config already holds, which may be null.
        if (!config.isManualLogin()) {
            if(config.getSessionId() == null) {
                // newConnection reads the service endpoint, so it is pointed at the auth endpoint
                // first for the login call, then replaced with the server URL from the result.
                // Swapping these steps would send login to the wrong place.
                config.setServiceEndpoint(config.getAuthEndpoint());
                LoginResult result = login(config.getUsername(), config.getPassword());
                config.setSessionId(result.getSessionId());
                config.setServiceEndpoint(result.getServerUrl());
            } else {
                // An existing session id skips login, so nothing would otherwise supply the
                // endpoint that later connections target.
                if (config.getServiceEndpoint() == null) {
                    throw new ConnectionException("Please set ServiceEndpoint");
                }
            }
        }

        // Built after the login branch so it carries the session id that login just stored.
        sessionHeaderElement = new SessionHeader_element();
        sessionHeaderElement.setSessionId(config.getSessionId());
    }

    /**
     * A new connection per call, reading config.getServiceEndpoint() each time. This is what lets
     * the constructor redirect login by changing the endpoint beforehand.
     */
    private SoapConnection newConnection() {
        SoapConnection soapConnection = new SoapConnection(config.getServiceEndpoint(), "urn:sobject.partner.soap.sforce.com", typeMapper, config);
        soapConnection.setConnection(this);
        soapConnection.setKnownHeaders(knownHeaders);

        return soapConnection;
    }

    /**
     * Sends a single login request and returns its result; the constructor reads the session id
     * and server URL from it.
     */
    public LoginResult login(String username, String password) throws ConnectionException {
        SoapConnection soapConnection = newConnection();

        Login_element request = new Login_element();
        request.setUsername(username);
        request.setPassword(password);

        if (loginScopeHeaderElement != null) {
            soapConnection.addHeader(LoginScopeHeader_QName, loginScopeHeaderElement);
        }

        if (callOptionsElement != null) {
            soapConnection.addHeader(CallOptions_QName, callOptionsElement);
        }

        // Extra headers are added last, after the optional login-scope and call-options headers.
        addHeaders(soapConnection);
        // The request and response carry the password and session id, so only non-secret parts are logged
        log.info("PartnerConnectionRequest for user: "+username);
        log.info("Login QName: "+ login_QName);
        log.info("Login Response QName: "+ loginResponse_QName);
        // The empty string is passed as the SOAP action; the reply is bound to
        // LoginResponse_element and cast.
        LoginResponse_element  response = (LoginResponse_element) soapConnection.send("", login_QName, request, loginResponse_QName, LoginResponse_element.class);
        log.info("Login Response received for user: "+ username);
        return response.getResult();
    }

    /**
     * Iterates a HashMap, so headers are added in no fixed order.
     */
    private void addHeaders(SoapConnection connection) {

        for (Map.Entry<QName, XMLizable> entry : extraHeaders.entrySet()) {
            connection.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the shared instance, including any session id and endpoint written by a constructor
     * login.
     */
    public ConnectorConfig getConfig() {
        return config;
    }
}
