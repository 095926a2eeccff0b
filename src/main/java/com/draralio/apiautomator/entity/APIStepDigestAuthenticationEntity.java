/*
 * Holds one API step's Digest authentication settings as a plain mutable bean. Username, password,
 * realm, nonce, quality of protection, nonce count, client nonce and opaque each come as a string
 * value with a matching type enum, an optional function id, a test-data function entity and an
 * encryption flag.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepDigestAlgorithm;
import com.draralio.apiautomator.entity.types.APIStepDigestClientNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceCountType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestOpaqueType;
import com.draralio.apiautomator.entity.types.APIStepDigestQualityOfProtectionType;
import com.draralio.apiautomator.entity.types.APIStepDigestRealmType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates accessors, toString, equals and hashCode over every field, including id, so
 * changing a field changes the hash of an instance already held in a hash-based collection.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class APIStepDigestAuthenticationEntity {
  private Long id;
  /**
   * Unlike the boxed id, this is a primitive int, so an unset step id reads as 0 rather than null.
   */
  private int apiStepId;
  private String username;
  private APIStepUserNameType usernameType;
  private Long usernameFunctionId;
  private APIStepTestDataFunctionEntity usernameTestDataFunction;
  private String password;
  private APIStepPasswordType passwordType;
  private Long passwordFunctionId;
  private APIStepTestDataFunctionEntity passwordTestDataFunction;
  /**
   * Algorithm is the one digest parameter with no raw string, type enum, function id or encryption
   * flag of its own.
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
  private APIStepTestDataFunctionEntity realmTestDataFunction;
  private APIStepTestDataFunctionEntity nonceTestDataFunction;
  private APIStepTestDataFunctionEntity qualityOfProtectionTestDataFunction;
  private APIStepTestDataFunctionEntity nonceCountTestDataFunction;
  private APIStepTestDataFunctionEntity opaqueTestDataFunction;
  private APIStepTestDataFunctionEntity clientNonceTestDataFunction;
  /**
   * The flags start as false but are boxed Booleans, so a setter can still store null.
   */
  private Boolean isEncryptedUsername = false;
  private Boolean isEncryptedPassword = false;
  private Boolean isEncryptedRealm = false;
  private Boolean isEncryptedNonce = false;
  private Boolean isEncryptedQualityOfProtection = false;
  private Boolean isEncryptedNonceCount = false;
  private Boolean isEncryptedOpaque = false;
  private Boolean isEncryptedClientNonce = false;
}
