package com.ibm.tklm.common.util;

import com.ibm.misc.BASE64Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Make SSL Creds
 */
public class CredBuilder {


  // CONSTANTS



 public static final String EMPTY_S = "";
 public static final String DEFAULT_ALG = "SHA5";
 public static final String DEFAULT_PREFIX = "THUMB=";


  // PRIVATE CLASS DATA MEMBERS

  // instances and shared information
  static Object SYNCH_OBJECT = new Object();

  // PUBLIC METHODS


  /**
   * Computes and returns a thumbprint of a user's digital certificate presented during an SSL connection negotiation phase.
   * In this particular method, only thumbprint could be computed.
   * This method takes two parameters:
   * <UL>
   * <LI> An SSLSocket describing the secure connection
   * <LI> A MessageDigest corresponding to the desired digest method
   * </UL>
   *
   * @param sSocket SSL Socket Hanle
   * @param md Message Digest
   * @return String format THUMB=digest
   *
   **/
 public static String getCredsAsThumbString(SSLSocket sSocket,
              MessageDigest md )  {
    // Takes no lock. The caller owns md and must not share it between threads while this runs.
    return getCredsAsString(sSocket,md,"THUMB=");
 }


 /**
  * Computes and returns a thumbprint or thumbprint of a user's digital certificate presented during
  * an SSL connection negotiation phase.  This method takes three parameters:
  * <UL>
  * <LI> An SSLSocket describing the secure connection
  * <LI> A MessageDigest corresponding to the desired digest method
  * <LI> A string containing the preferred prefix (I.E. "THUMB=")
  * </UL>
  *
  * @param sSocket SSL Socket Handle
  * @param md Message Digest
  * @param prefix prefix of the result
  * @return the formatted thumbprint, or an empty string if no peer certificate is available
  */
 public static String getCredsAsString(SSLSocket sSocket,
              MessageDigest md,
              String prefix) {
   String   ans    = EMPTY_S;
   SSLSession session = sSocket.getSession();

   // Runs at most once because of the break. An invalid session skips it and returns an empty
   // string.
   while (session.isValid()) {
     // get peer certificates
     Certificate[] certs = null;
     try  {
        certs =  session.getPeerCertificates();
     }  catch  (Exception e)  {
        // Any failure to get peer certificates, including an unverified peer, yields an empty
        // string rather than an exception.
        return ans;
     }
     // The peer's own certificate comes first in the chain.
     Certificate peerCert = certs[0];
     PublicKey pk = peerCert.getPublicKey();
     BASE64Encoder be = new BASE64Encoder();
     // Clears any partial input left in the caller's digester before hashing.
     md.reset();
     // Only the encoded public key is hashed, not the whole certificate, so certificates reissued
     // with the same key give the same thumbprint.
     byte[] thumbprint = md.digest(pk.getEncoded());
     // A null prefix gives the bare Base64 digest. For example, a 32-byte digest encodes to 44
     // characters, so the result is "THUMB=" plus those 44.
     if (prefix!=null) ans = prefix;
     ans+=be.encode(thumbprint);
    break;
   }
   return ans;

 }

 /**
  * Get the current digester for the mode. This method is not synch safe.
  * One must write the following block:
  * synchronized(CredBuilder.SYNCH_OBJECT) {
  *    do credbuilder operations
  * }
  * BTW - this block is supplied in the method, getCredsAsThumbString !!!
  *
  * @param alg digest algorithm, DEFAULT_ALG when null
  * @return the digester, or null if the algorithm is not available
  **/
 public static  MessageDigest getCredDigester(String alg) {
  MessageDigest md  = null;
  // A null name falls back to DEFAULT_ALG.
  if (alg==null)  alg = DEFAULT_ALG;
  try {
   // Returns null when the algorithm is unavailable, so callers must check before use.
   md = MessageDigest.getInstance(alg);
  }  catch (NoSuchAlgorithmException e)  {
  }
  return md;
 }


 /**
  * Calculates and Formats a Thumbprint as a message digest
  * @param peerCert Certificate - Peer Certificate
  * @param md MessageDigest
  * @param prefix String
  * @return the result of the formatted thumbprint as String
  */
  public static String getCredsAsString(Certificate peerCert,
                MessageDigest md,
                String prefix) {
     String   ans    = EMPTY_S;
     PublicKey pk = peerCert.getPublicKey();
     BASE64Encoder be = new BASE64Encoder();
     md.reset();
     byte[] thumbprint = md.digest(pk.getEncoded());
     if (prefix!=null) ans = prefix;
     ans+=be.encode(thumbprint);
     return ans;
 }


 /**
  * Returns a thumbprint  of a given certifcate
  * @param cert Certificate
  * @return a thumbprint as a String
  */
  public static String getCredsAsThumbString(Certificate cert)  {
    // Serializes with any other code that locks SYNCH_OBJECT.
    synchronized(SYNCH_OBJECT)  {
      MessageDigest md = CredBuilder.getCredDigester("SHA5");
      return getCredsAsString(cert,md,"THUMB=");
    }
 }



 /**
  * Cannot instantiate constructor
  */
 private CredBuilder()  {
 }


}
