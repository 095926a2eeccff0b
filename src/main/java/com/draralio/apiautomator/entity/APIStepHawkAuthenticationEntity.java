/*
 * Holds the Hawk authentication settings of one API step as a plain mutable bean with no logic of
 * its own. Each Hawk value (authId, authKey, user, nonce, ext, app, dlg) is kept alongside a type
 * enum, a function id, a test data function entity and an encryption flag.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepHawkAlgorithm;
import com.draralio.apiautomator.entity.types.APIStepHawkAppType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthIdType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthKeyType;
import com.draralio.apiautomator.entity.types.APIStepHawkDlgType;
import com.draralio.apiautomator.entity.types.APIStepHawkExtType;
import com.draralio.apiautomator.entity.types.APIStepHawkNonceType;
import com.draralio.apiautomator.entity.types.APIStepHawkUserType;
import lombok.Data;

import java.sql.Timestamp;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * nested function entities.
 */
@Data
public class APIStepHawkAuthenticationEntity {
  private Long id;

  private Long apiStepId;

  // Client Id
  private String authId;

  // Secret key
  private String authKey;

  private APIStepHawkAlgorithm algorithm;

  private String user;

  private String nonce;

  private String ext;

  private String app;

  private String dlg;

  private Timestamp timestamp;

  private APIStepHawkAuthIdType authIdType;

  private Long authIdFunctionId;

  /**
   * Both the function id and the full entity are stored, and nothing here keeps them consistent,
   * so callers must set them together.
   */
  private APIStepTestDataFunctionEntity authIdTestDataFunction;

  private APIStepHawkAuthKeyType authKeyType;

  private Long authKeyFunctionId;

  private APIStepTestDataFunctionEntity authKeyTestDataFunction;

  private APIStepHawkUserType userType;

  private APIStepHawkNonceType nonceType;

  private APIStepHawkExtType extType;

  private APIStepHawkAppType appType;

  private APIStepHawkDlgType dlgType;

  private Long userFunctionId;

  private Long nonceFunctionId;

  private Long extFunctionId;

  private Long appFunctionId;

  private Long dlgFunctionId;

  private APIStepTestDataFunctionEntity userTestDataFunction;

  private APIStepTestDataFunctionEntity nonceTestDataFunction;

  private APIStepTestDataFunctionEntity extTestDataFunction;

  private APIStepTestDataFunctionEntity appTestDataFunction;

  private APIStepTestDataFunctionEntity dlgTestDataFunction;

  /**
   * These boxed Booleans start as false so a fresh instance never reports null here, though a
   * setter can still assign null.
   */
  private Boolean isEncryptedAuthId = false;

  private Boolean isEncryptedAuthKey = false;

  private Boolean isEncryptedUser = false;

  private Boolean isEncryptedExt = false;

  private Boolean isEncryptedNonce = false;

  private Boolean isEncryptedDlg = false;

  private Boolean isEncryptedApp = false;

}
