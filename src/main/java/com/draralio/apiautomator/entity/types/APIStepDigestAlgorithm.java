/*
 * Six digest algorithms, each mapped by getActualValue to its hyphenated wire spelling, for
 * example SHA_512_256_SESS to SHA-512-256-sess.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepDigestAlgorithm {
  MD5,
  MD5_SESS,
  SHA_256,
  SHA_256_SESS,
  SHA_512_256,
  SHA_512_256_SESS;

  public String getActualValue(){
    switch (this) {
      case MD5:
        return "MD5";
      case MD5_SESS:
        return "MD5-sess";
      case SHA_256:
        return "SHA-256";
      case SHA_256_SESS:
        return "SHA-256-sess";
      case SHA_512_256:
        return "SHA-512-256";
      case SHA_512_256_SESS:
        return "SHA-512-256-sess";
      // Every current constant has a case, so null comes back only for constants added later
      // without one.
      default:
        return null;
    }
  }
}
