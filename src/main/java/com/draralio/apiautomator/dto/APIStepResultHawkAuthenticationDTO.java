/*
 * Carries the Hawk authentication settings of an API step result as a plain data holder. Each of
 * the seven values authId, authKey, user, nonce, ext, app and dlg has a string value, a matching
 * type enum, a function id and an encryption flag. Algorithm and timestamp have only a value.
 */
package com.draralio.apiautomator.dto;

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
 * Lombok generates getters, setters, equals, hashCode and toString over every field. All fields
 * are boxed, so an unset field stays null.
 */
@Data
public class APIStepResultHawkAuthenticationDTO {
  private Long id;
  private Long apiStepId;
  private String authId;
  private String authKey;
  private APIStepHawkAlgorithm algorithm;
  private String user;
  private String nonce;
  private String ext;
  private String app;
  private String dlg;
  private Timestamp timestamp;
  /**
   * Each type field pairs with the same-named value and function id fields.
   */
  private APIStepHawkAuthIdType authIdType;
  private Long authIdFunctionId;
  private APIStepHawkAuthKeyType authKeyType;
  private Long authKeyFunctionId;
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
  /**
   * Boolean wrappers let a flag be null as well as true or false.
   */
  private Boolean isEncryptedAuthId;
  private Boolean isEncryptedAuthKey;
  private Boolean isEncryptedUser;
  private Boolean isEncryptedExt;
  private Boolean isEncryptedNonce;
  private Boolean isEncryptedDlg;
  private Boolean isEncryptedApp;
}
