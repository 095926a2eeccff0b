/*
 * Decrypts Base64 AES-GCM values and derives the key from the configured secret again on every
 * call. Any decoding, length, key or authentication failure surfaces as one unchecked exception
 * that keeps the cause.
 */
package com.draralio.apiautomator.handlers;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts encrypted test data values: Base64 of a 12-byte IV followed by the AES/GCM cipher text and tag.
 * The AES-256 key is the SHA-256 digest of the setting draralio.encryption.key (system property), else of the
 * environment variable DRARALIO_ENCRYPTION_KEY.
 */
public class EncryptDecryptService {
  public static final String ENCRYPTION_KEY_PROPERTY = "draralio.encryption.key";
  public static final String ENCRYPTION_KEY_ENV = "DRARALIO_ENCRYPTION_KEY";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  public String decrypt(String encryptedValue) {
    try {
      // A Base64 decode failure throws IllegalArgumentException, which the catch below handles.
      ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(encryptedValue));
      byte[] iv = new byte[IV_LENGTH];
      // Reads the first 12 bytes as the IV; input shorter than that throws
      // BufferUnderflowException.
      data.get(iv);
      // Everything after the IV is cipher text with the 16-byte GCM tag at its end, and doFinal
      // checks that tag.
      byte[] cipherText = new byte[data.remaining()];
      data.get(cipherText);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
      // doFinal throws AEADBadTagException, a GeneralSecurityException, when the key is wrong or
      // the data has been altered.
      return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException | BufferUnderflowException e) {
      throw new RuntimeException("Unable to decrypt the encrypted test data value", e);
    }
  }

  private SecretKeySpec getKey() throws GeneralSecurityException {
    // The system property wins, and the environment variable serves only as its fallback default.
    String key = System.getProperty(ENCRYPTION_KEY_PROPERTY, System.getenv(ENCRYPTION_KEY_ENV));
    if (key == null) {
      throw new GeneralSecurityException("No decryption key: set " + ENCRYPTION_KEY_PROPERTY + " or " + ENCRYPTION_KEY_ENV);
    }
    // Hashing always gives 32 bytes whatever the secret's length, so the key is always AES-256.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(digest, "AES");
  }
}
