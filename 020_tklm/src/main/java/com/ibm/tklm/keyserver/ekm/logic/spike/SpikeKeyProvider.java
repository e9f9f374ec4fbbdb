package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.codec.ClientConfig;
import com.ibm.tklm.keyserver.ekm.codec.EkmException;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Implementation of ClientConfig interface.
 */

public class SpikeKeyProvider
  implements ClientConfig
{
  private EkmCrypto backend;
  private EkmKeyServer provider;
  private com.ibm.tklm.common.config.Config config;
  private com.ibm.tklm.common.debug.KMSDebug debug;
  private static String tag;
  String keyAlias;
  private SpikeCertificateValidator certHelper;

  /**
   * Class constructor.
   *
   * Stores the backend and key server, reads the config and creates the SPIKE certificate validator.
   */

  public SpikeKeyProvider(EkmCrypto backend, EkmKeyServer provider)
    throws KLMException
  {
    debug = KMSDebug.getInstance();
    this.backend = backend;
    this.provider = provider;
    this.config = provider.getConfig();

    this.certHelper = new SpikeCertificateValidator(provider); 
  }

  @Override
  public int getRefreshInterval()
  {
    try {
      String value = (String) config.get(strings[7]);
      if (null == value)
        return 5 * 60;
      return (new Integer(value)).intValue() * 60;
    } catch (Exception e) {
      return 5 * 60;
    }
  }

  @Override
  public int getRetryInterval()
  {
    try {
      String value = (String) config.get(strings[15]);
      if (null == value)
        return 5 * 60;
      return (new Integer(value)).intValue() * 60;
    } catch (Exception e) {
      return 5 * 60;
    }
  }
  
  /**
   * Certificate Validation Method
   */
  public int validateCertificate( java.security.cert.Certificate cert ) {

    // 0 = trusted, 3 = not trusted, 1 = validation error
    int cert_status = 0;
	
    try {
      if ( ! certHelper.isTrusted( (X509Certificate) cert ) ) {
        cert_status = 3;
      }
    } catch (KLMException e) {
      cert_status = 1;
    }

    return cert_status;
  }

  @Override
  public int validateCertificateChain( java.security.cert.Certificate[] certChain )
  {
    // 0 = trusted, 3 = not trusted, 1 = validation error
    int cert_status = 0;
	
    try
    {
      if ( ! this.certHelper.isAnyTrusted( (X509Certificate[]) certChain ) )
      {
        cert_status = 3;
      }
    }
    catch ( KLMException e )
    {
      cert_status = 1;
    }

    return cert_status;
  }

  /**
   * Importing Client Method
   */
  @Override
  public java.security.cert.Certificate[] loadCertificates( byte[][] serialNumber )
    throws Exception
  {
    try {
      this.keyAlias = (String) config.get(strings[17]);
      if (keyAlias == null) {
        throw new KLMException(strings[4]);
      }
    } catch (Exception e) {
      throw e;
    }

    return backend.getCertificateByAlias( this.keyAlias );
  }

  /**
   * Get Client Info Method
   */
  @Override
  public ArrayList getCertificateList()
    throws Exception
  {
    byte[][] certTags = this.certHelper.getCertificateTags();

    return this.backend.digestEach( certTags );
  }
  
  /**
   * Data Decryption Method
   */
  @Override
  public byte[] decryptData( String keyType, byte[] keyHandle, byte[] keyTag, byte[] digestBits, byte[] iv )
    throws Exception
  {
    debug.entry(strings[16], tag, strings[21]);

    String algorithm = keyType;
    if (keyType.indexOf("") != -1)
      algorithm = keyType.substring(0, keyType.indexOf(""));

    debug.trace(strings[16], tag, strings[0], strings[1] + keyType + 
      strings[19] + algorithm);

    return backend.encrypt( keyType , keyHandle , algorithm , keyTag , digestBits , iv );
  }

  /**
   * Data Encryption Method
   */
  @Override
  public byte[] encryptData( String keyType, byte[] keyHandle, byte[] keyTag, byte[] encryptedBits, byte[] iv )
    throws Exception
  {
    debug.entry(strings[13], tag, strings[8]);

    String algorithm = keyType;
    if (keyType.indexOf("") != -1)
      algorithm = keyType.substring(0, keyType.indexOf(""));

    debug.trace(strings[16], tag, strings[10], strings[14] + keyType + 
      strings[2] + algorithm);
     
    return backend.decrypt( keyType, keyHandle, algorithm, keyTag, encryptedBits, iv );
  }

  /**
   * Decrypt Block Method
   */
  @Override
  public byte[] decryptBlock( String keyType, byte[] keyTag, byte[] encryptedBits, int modulusBits, int exponentBits )
    throws Exception
  {
    return backend.computeMac(keyType,keyTag,encryptedBits,modulusBits,exponentBits);
  }

  /**
   * Key Wrap Method
   */
  @Override
  public byte[] wrapKey( String keyType, byte[] digestBits, Certificate alias ) throws Exception
  {
    try
    {
      if ( this.keyAlias == null ) throw new Exception( strings[20] );
    }
    catch (Exception e)
    {
      throw e;
    }

    debug.trace(strings[16], tag, strings[5], strings[1] + keyType);

    return backend.sign( this.keyAlias, keyType, digestBits, alias, provider .getPassword() );
  }

  /**
   * Verify Signature Method
   */
  @Override
  public boolean verifySignature( String sigAlgorithm, byte[] multipleData, byte[] sigBits, PublicKey publicKey )
    throws Exception
  {
    return backend.verifySignature( publicKey , sigAlgorithm , sigBits , multipleData );
  }

  /**
   * Secret Key Service Method
   */
  @Override
  public javax.crypto.SecretKey createSecretKey( byte[] keyBytes, String algorithm )
    throws Exception
  {
    debug.entry(strings[16], tag, strings[9] + algorithm);
    return new SecretKeySpec( keyBytes, algorithm );
  }

  /**
   * Check Issuer Method
   *
   * Only name type 9 (X.500 principal) is compared against the certificate issuer.
   */
  @Override
  public boolean checkIssuer( byte nameType, byte[] nameBits, Certificate certificate )
    throws Exception
  {
    debug.entry(strings[16], tag, strings[23]);
    boolean b = true;

    if ( nameType == 9 )
    {
      X500Principal x500Principal = 
        ((X509Certificate) certificate).getIssuerX500Principal();

      X500Principal nameX500 = null;
      try {
        nameX500 = new X500Principal(nameBits);
      } catch (IllegalArgumentException e) {
        debug.trace(strings[16], tag, strings[11], e);
        throw new EkmException(strings[12], 
          (byte) 116, 
          99);
      }

      if ( ! x500Principal.equals( nameX500 ) ) b = false;
    }

    return b;
  }

  /**
   * Decodes the length-prefixed entries of a packed string table into out,
   * starting at index count, and returns the next free index.
   */
  private static int unpack( String packed, int firstLength, int key, String[] out, int count )
  {
    int length = packed.length();
    int segmentLength = firstLength;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0: mask = 14; break;
          case 1: mask = 105; break;
          case 2: mask = 15; break;
          case 3: mask = 40; break;
          case 4: mask = 89; break;
          case 5: mask = 18; break;
          default: mask = 68; break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      out[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= length)
        return count;
      segmentLength = packed.charAt(pos);
    }
  }

  private static final String logPrefix;
  private static final String defaultAlias;
  private static final String algorithm;
  private static final String[] strings;

  static {
    String[] table = new String[24];
    int count = unpack("", '\u0007', 126, table, 0);
    unpack("", '%', 23, table, count);
    strings = table;
    logPrefix = strings[3];
    algorithm = strings[22];
    defaultAlias = strings[6];
    tag = strings[18];
  }
}
