/*
 * Holds the digest authentication settings of one API step result as a plain data object. The
 * username, password, realm, quality of protection, nonce, nonce count, client nonce and opaque
 * parameters each have a text value, a type enum, a function id and an encryption flag.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepDigestAlgorithm;
import com.draralio.apiautomator.entity.types.APIStepDigestClientNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceCountType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestOpaqueType;
import com.draralio.apiautomator.entity.types.APIStepDigestQualityOfProtectionType;
import com.draralio.apiautomator.entity.types.APIStepDigestRealmType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString covering every field declared
 * below.
 */
@Data
public class APIStepResultDigestAuthenticationDTO  {
  private Long id;
  /**
   * As a primitive int this reads 0 when never set, whereas the Long id and function ids stay
   * null.
   */
  private int apiStepId;
  private String username;
  private APIStepUserNameType usernameType;
  private Long usernameFunctionId;
  private String password;
  private APIStepPasswordType passwordType;
  private Long passwordFunctionId;
  /**
   * The algorithm is held only as an enum, with no text value, type, function id or encryption
   * flag.
   */
  private APIStepDigestAlgorithm algorithm;
  private String realm;
  private String qualityOfProtection;
  private String nonce;
  private String nonceCount;
  private String clientNonce;
  private String opaque;
  private APIStepDigestRealmType realmType;
  private APIStepDigestNonceType nonceType;
  private APIStepDigestQualityOfProtectionType qualityOfProtectionType;
  private APIStepDigestNonceCountType nonceCountType;
  private APIStepDigestClientNonceType clientNonceType;
  private APIStepDigestOpaqueType opaqueType;
  private Long realmFunctionId;
  private Long nonceFunctionId;
  private Long qualityOfProtectionFunctionId;
  private Long nonceCountFunctionId;
  private Long clientNonceFunctionId;
  private Long opaqueFunctionId;
  /**
   * These flags start as FALSE, so a new object reports false rather than null, though a setter
   * can still store null.
   */
  private Boolean isEncryptedUsername = Boolean.FALSE;
  private Boolean isEncryptedPassword = Boolean.FALSE;
  private Boolean isEncryptedRealm = Boolean.FALSE;
  private Boolean isEncryptedNonce = Boolean.FALSE;
  private Boolean isEncryptedQualityOfProtection = Boolean.FALSE;
  private Boolean isEncryptedNonceCount = Boolean.FALSE;
  private Boolean isEncryptedOpaque = Boolean.FALSE;
  private Boolean isEncryptedClientNonce = Boolean.FALSE;
}
