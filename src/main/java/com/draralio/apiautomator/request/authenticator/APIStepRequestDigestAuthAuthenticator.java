/*
 * Resolves HTTP Digest parameters for an API step and builds the Authorization header that answers
 * a server challenge. processAuthenticationDetails rewrites up to eight fields of the step's
 * digest entity in place. Each field goes through DynamicTestDataService when its type is set, and
 * a per-field encryption flag is recorded. getDigestAuthHeader takes each parameter from the
 * entity and falls back to the value parsed from the challenge text when the entity field is null;
 * it then computes the response hash from those values. getBasicCredentialProvider offers the same
 * username and password as Apache HttpClient credentials.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepDigestAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepDigestClientNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceCountType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestOpaqueType;
import com.draralio.apiautomator.entity.types.APIStepDigestQualityOfProtectionType;
import com.draralio.apiautomator.entity.types.APIStepDigestRealmType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.RegexUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;

public class APIStepRequestDigestAuthAuthenticator extends APIStepRequestAuthenticator {
    private static final String ENTITY_TYPE = "APIStepRequestDigestAuthentication";
    private static final String DIGEST = "Digest";

    public APIStepRequestDigestAuthAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }


    /**
     * The eight steps touch separate fields, and each skips its field when the matching type is
     * null. Algorithm is not among them; it is only read when the header is built.
     */
    @Override
    protected void processAuthenticationDetails() {
        APIStepDigestAuthenticationEntity digestAuthenticationDetails = apiStepEntity.getDigestAuthenticationDetails();
        processUsername(digestAuthenticationDetails);
        processPassword(digestAuthenticationDetails);
        processRealm(digestAuthenticationDetails);
        processNonce(digestAuthenticationDetails);
        processQualityOfProtection(digestAuthenticationDetails);
        processNonceCount(digestAuthenticationDetails);
        processClientNonce(digestAuthenticationDetails);
        processOpaque(digestAuthenticationDetails);
    }

    /**
     * Pattern shared by all eight process methods: read the value and its type, leave the value
     * untouched when the type is null, and otherwise store the resolved value back into the
     * entity.
     */
    private void processUsername(APIStepDigestAuthenticationEntity digestAuthenticationDetails) {
        String username = digestAuthenticationDetails.getUsername();
        APIStepUserNameType usernameType = digestAuthenticationDetails.getUsernameType();
        if (usernameType == null) {
            return;
        }
        digestAuthenticationDetails.setUsername(
                getProcessUsername(digestAuthenticationDetails, username, usernameType));
    }

    /**
     * Each getProcess method creates its own service and passes it the type's string form, the raw
     * value and the field's test-data function. It then copies that service's encryption flag onto
     * the matching field of the entity.
     */
    public String getProcessUsername(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String username, APIStepUserNameType usernameType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(usernameType.toString(), username, digestAuthenticationDetails.getUsernameTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedUsername(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processPassword(APIStepDigestAuthenticationEntity digestAuthenticationDetails) {
        String password = digestAuthenticationDetails.getPassword();
        APIStepPasswordType passwordType = digestAuthenticationDetails.getPasswordType();
        if (passwordType == null) {
            return;
        }
        digestAuthenticationDetails.setPassword(
                getProcessPassword(digestAuthenticationDetails, password, passwordType));
    }

    public String getProcessPassword(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String password, APIStepPasswordType passwordType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(passwordType.toString(), password, digestAuthenticationDetails.getPasswordTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedPassword(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processRealm(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String realm = digestAuthenticationDetails.getRealm();
        APIStepDigestRealmType realmType = digestAuthenticationDetails.getRealmType();
        if (realmType == null) {
            return;
        }
        digestAuthenticationDetails.setRealm(
                getProcessRealm(digestAuthenticationDetails, realm, realmType));
    }

    public String getProcessRealm(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String realm, APIStepDigestRealmType realmType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(realmType.toString(), realm, digestAuthenticationDetails.getRealmTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedRealm(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String nonce = digestAuthenticationDetails.getNonce();
        APIStepDigestNonceType nonceType = digestAuthenticationDetails.getNonceType();
        if (nonceType == null) {
            return;
        }
        digestAuthenticationDetails.setNonce(
                getProcessNonce(digestAuthenticationDetails, nonce, nonceType));
    }

    public String getProcessNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String nonce, APIStepDigestNonceType nonceType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(nonceType.toString(), nonce, digestAuthenticationDetails.getNonceTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedNonce(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processQualityOfProtection(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String qualityOfProtection = digestAuthenticationDetails.getQualityOfProtection();
        APIStepDigestQualityOfProtectionType qualityOfProtectionType = digestAuthenticationDetails.getQualityOfProtectionType();
        if (qualityOfProtectionType == null) {
            return;
        }
        digestAuthenticationDetails.setQualityOfProtection(
                getProcessQualityOfProtection(digestAuthenticationDetails, qualityOfProtection, qualityOfProtectionType));
    }

    public String getProcessQualityOfProtection(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String qualityOfProtection, APIStepDigestQualityOfProtectionType qualityOfProtectionType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(qualityOfProtectionType.toString(), qualityOfProtection, digestAuthenticationDetails.getQualityOfProtectionTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedQualityOfProtection(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processNonceCount(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String nonceCount = digestAuthenticationDetails.getNonceCount();
        APIStepDigestNonceCountType nonceCountType = digestAuthenticationDetails.getNonceCountType();
        if (nonceCountType == null) {
            return;
        }
        digestAuthenticationDetails.setNonceCount(
                getProcessNonceCount(digestAuthenticationDetails, nonceCount, nonceCountType));
    }

    public String getProcessNonceCount(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String nonceCount, APIStepDigestNonceCountType nonceCountType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(nonceCountType.toString(), nonceCount, digestAuthenticationDetails.getNonceCountTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedNonceCount(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processClientNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String clientNonce = digestAuthenticationDetails.getClientNonce();
        APIStepDigestClientNonceType clientNonceType = digestAuthenticationDetails.getClientNonceType();
        if (clientNonceType == null) {
            return;
        }
        digestAuthenticationDetails.setClientNonce(
                getProcessClientNonce(digestAuthenticationDetails, clientNonce, clientNonceType));
    }

    public String getProcessClientNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String clientNonce, APIStepDigestClientNonceType clientNonceType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(clientNonceType.toString(), clientNonce, digestAuthenticationDetails.getClientNonceTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedClientNonce(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processOpaque(APIStepDigestAuthenticationEntity digestAuthenticationDetails){
        String opaque = digestAuthenticationDetails.getOpaque();
        APIStepDigestOpaqueType opaqueType = digestAuthenticationDetails.getOpaqueType();
        if (opaqueType == null) {
            return;
        }
        digestAuthenticationDetails.setOpaque(
                getProcessOpaque(digestAuthenticationDetails, opaque, opaqueType));
    }

    public String getProcessOpaque(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String opaque, APIStepDigestOpaqueType opaqueType){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(opaqueType.toString(), opaque, digestAuthenticationDetails.getOpaqueTestDataFunction());
        digestAuthenticationDetails.setIsEncryptedOpaque(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    /**
     * Builds an Apache HttpClient credentials provider from the digest username and password under
     * the scope returned by getAuthScope. The password must be non-null, because it is converted
     * to a char array.
     */
    public BasicCredentialsProvider getBasicCredentialProvider(){
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        String user = apiStepEntity.getDigestAuthenticationDetails().getUsername();
        String password = apiStepEntity.getDigestAuthenticationDetails().getPassword();
        credentialsProvider.setCredentials(
                getAuthScope(),
                new UsernamePasswordCredentials(user, password.toCharArray()));
        return credentialsProvider;
    }

    public String getDigestAuthHeader(String authenticateHeader, String method, String requestUri) {
        APIStepDigestAuthenticationEntity digestAuthenticationDetails = apiStepEntity.getDigestAuthenticationDetails();
        // The username is always the first parameter and is never taken from the challenge.
        StringBuilder digestHeader = new StringBuilder(DIGEST).append(" ");
        digestHeader.append("username=\"").append(digestAuthenticationDetails.getUsername()).append("\", ");

        // Entity values take priority over the challenge: a null realm falls back to the realm
        // parsed from authenticateHeader. Realm is always appended, whereas every later parameter
        // is appended only when non-empty and starts with a comma.
        String realm = digestAuthenticationDetails.getRealm() != null ?
                digestAuthenticationDetails.getRealm() : extractValue("realm", authenticateHeader);
        digestHeader.append("realm=\"").append(realm).append("\"");

        String nonce = digestAuthenticationDetails.getNonce() != null ?
                digestAuthenticationDetails.getNonce() : extractValue("nonce", authenticateHeader);
        if(StringUtils.isNotEmpty(nonce)){
            digestHeader.append(", nonce=\"").append(nonce).append("\"");
        }

        String qop = digestAuthenticationDetails.getQualityOfProtection() != null ?
                digestAuthenticationDetails.getQualityOfProtection() : extractValue("qop", authenticateHeader);
        // When the server offers several qop options, the header picks auth. For example,
        // auth,auth-int contains a comma and becomes auth, while a single value such as auth-int
        // is kept. qop and nc are written without quotes.
        qop = qop != null && qop.contains(",") ? "auth" : qop;
        if(StringUtils.isNotEmpty(qop)){
            digestHeader.append(", qop=").append(qop);
        }

        String nc = digestAuthenticationDetails.getNonceCount() != null ?
                digestAuthenticationDetails.getNonceCount() : extractValue("nc", authenticateHeader);
        // With qop present, an empty nonce count becomes 00000001; without qop, nc stays as
        // resolved and may be omitted.
        nc = StringUtils.isEmpty(nc) && StringUtils.isNotEmpty(qop) ? "00000001" : nc;
        if(StringUtils.isNotEmpty(nc)){
            digestHeader.append(", nc=").append(nc);
        }

        String cNonce = digestAuthenticationDetails.getClientNonce() != null ? digestAuthenticationDetails.getClientNonce() : extractValue("cnonce", authenticateHeader);
        // With qop present and no client nonce configured or found in the challenge, a random
        // 16-character string is generated, so repeated calls can produce different cnonce and
        // response values.
        cNonce = StringUtils.isEmpty(cNonce) && StringUtils.isNotEmpty(qop) ? StringUtils.generateRandomString(16) : cNonce;
        if(StringUtils.isNotEmpty(cNonce)){
            digestHeader.append(", cnonce=\"").append(cNonce).append("\"");
        }

        String opaque = digestAuthenticationDetails.getOpaque() != null ? digestAuthenticationDetails.getOpaque() : extractValue("opaque", authenticateHeader);
        if(StringUtils.isNotEmpty(opaque)){
            digestHeader.append(", opaque=\"").append(opaque).append("\"");
        }

        // A configured algorithm is written using its enum's actual value; otherwise the
        // challenge's algorithm is echoed.
        String algorithm = digestAuthenticationDetails.getAlgorithm() != null ?
                digestAuthenticationDetails.getAlgorithm().getActualValue() : extractValue("algorithm", authenticateHeader);
        if(StringUtils.isNotEmpty(algorithm)){
            digestHeader.append(", algorithm=").append(algorithm);
        }

        // The uri parameter is added only when non-empty, but requestUri always feeds HA2 below.
        if(StringUtils.isNotEmpty(requestUri)){
            digestHeader.append(", uri=\"").append(requestUri).append("\"");
        }

        // Maps the header algorithm to a MessageDigest name: no algorithm means MD5, the -sess
        // suffix is dropped, and SHA-512-256 becomes SHA-512/256. Example: SHA-512-256-sess
        // becomes SHA-512/256.
        String hashAlgorithm = algorithm == null ? "MD5" : algorithm.replace("-sess", "").replace("SHA-512-256", "SHA-512/256");
        String ha1 = hash(hashAlgorithm, digestAuthenticationDetails.getUsername() + ":" + realm + ":" + digestAuthenticationDetails.getPassword());
        // For -sess variants, HA1 is hashed again with the nonce and client nonce, so the session
        // key depends on this exchange's cnonce.
        ha1 = algorithm != null && algorithm.endsWith("-sess") ? hash(hashAlgorithm, ha1 + ":" + nonce + ":" + cNonce) : ha1;
        String ha2 = hash(hashAlgorithm, method + ":" + requestUri);
        // With qop, the response also covers nc, cnonce and qop, for example 00000001:abc:auth:,
        // placed between the nonce and HA2. Without qop, only HA1:nonce:HA2 is hashed.
        String qopPart = StringUtils.isNotEmpty(qop) ? nc + ":" + cNonce + ":" + qop + ":" : "";
        // The response is the hex hash of HA1, nonce, the optional qop part and HA2, joined by
        // colons, using the same algorithm as HA1 and HA2.
        digestHeader.append(", response=\"").append(hash(hashAlgorithm, ha1 + ":" + nonce + ":" + qopPart + ha2)).append("\"");

        // snonce and message are only echoed from the challenge; they have no entity fields and
        // take no part in the hash.
        String sNonce = extractValue("snonce",authenticateHeader);
        if(StringUtils.isNotEmpty(sNonce)){
            digestHeader.append(", snonce=\"").append(sNonce).append("\"");
        }

        String message = extractValue("message",authenticateHeader);
        if(StringUtils.isNotEmpty(message)){
            digestHeader.append(", message=\"").append(message).append("\"");
        }

        return digestHeader.toString();
    }

    /**
     * Returns the digest as lowercase hex. An algorithm name that MessageDigest does not recognise
     * raises a checked security exception, which is rethrown unchecked so header building stops.
     */
    private String hash(String algorithm, String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private String extractValue(String key, String authenticateHeader) {
        // Matches key= followed by an optional opening quote. After a quote, the lookbehind branch
        // captures up to the next quote, so realm="a b, c" yields a b, c. Without a quote, the
        // value ends at the first space or comma, so nc=00000001, yields 00000001.
        String regex = key + "=\"?((?<=\")[^\"]*|[^\\s,]+)";
        return RegexUtils.extractValue(regex, authenticateHeader);
    }
}
