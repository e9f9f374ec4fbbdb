/*
 * Loads a trust keystore from the keystore directory into a static KeyStore that all instances
 * share, and uses it to decide whether X.509 certificates are trusted. The constructor sets the
 * shared audit handle first, because loading reads it to record missing-file, failure and success
 * events. After loading, getPublicKeys exports the public key of each trusted certificate entry.
 * verifyCertificate checks one certificate against those entries, and verifyCertificates walks a
 * chain until one link is trusted or a link is not signed by the next.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class TrustStoreManager
{
  /**
   * Table of text constants; every debug, audit, message and keystore setting below is read from
   * it by index.
   */
  private static final String[] strings;
  static
  {
    // Decodes the obfuscated string table, stored as two groups of length-prefixed parts
    String[] decoded = new String[49];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int partLength = 20;
    int position = -1;
    int base = 64;
    boolean lastGroup = false;
    int[] mask = { 100, 74, 18, 121, 95, 63, 110 };
    while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = (char)(chars[index] ^ (base ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < encodedLength)
      {
        partLength = encoded.charAt(position);
        continue;
      }
      if (lastGroup) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      partLength = 10;
      position = -1;
      base = 83;
      lastGroup = true;
    }
    strings = decoded;
  }

  protected KMSDebug debug = KMSDebug.getInstance();
  /**
   * Static and assigned by the constructor, so it must be set before loadKeyStore runs, which
   * reads it on every path.
   */
  protected static Audit audit = null;
  protected static final String logComponent = strings[8];
  public static final String keystoreFileName = strings[24];
  public static final String keystorePath = strings[11];
  
  public static final String keystoreType = strings[45];
  /**
   * Shared by all instances; it stays null until a load succeeds and is reset to null on any load
   * failure.
   */
  protected static KeyStore keyStore = null;
  protected static final PropertyResource messages = new PropertyResource(strings[18]);
  
  /**
   * Failures are only traced here, so callers never see a load error through this method.
   */
  private void initKeyStore() throws IOException, CertificateException, KLMException
  {
    try
    {
      loadKeyStore();
    }
    catch (Exception e)
    {
      this.debug.trace(strings[39], logComponent, strings[6], e);
    }
  }
  
  private void loadKeyStore()
    throws KLMException
  {
    this.debug.entry(strings[37], strings[17], strings[34]);
    try
    {
      // A store that is already loaded is kept, and this early return also skips the success audit
      // recorded at the end.
      if (keyStore != null) {
        return;
      }
      String keystoreFullName = EncryptionManager.getKeystoreDir() + File.separator + strings[26];
      
      this.debug.trace(strings[39], logComponent, strings[6], strings[21] + keystoreFullName);
      
      File keystoreFile = new File(keystoreFullName);
      
      keyStore = KeyStore.getInstance(strings[12],strings[36]);
      // A missing file is audited on its own, then reported through the thrown exception, which
      // the catch below turns into a load failure.
      if (!keystoreFile.exists())
      {
        this.debug.trace(strings[39], logComponent, strings[32], keystoreFullName);
        try
        {
          if (audit.isOn(strings[31], strings[19]))
          {
            Runtime_Event event = new Runtime_Event(this, strings[25], messages.getString(strings[30]), false);
            
            event.setAuditMsg(keystoreFullName);
            audit.record(event);
          }
        }
        catch (KLMException ignored) {}
        throw new KLMException(strings[48]);
      }
      this.debug.trace(strings[39], logComponent, strings[1], strings[13]);
      
      FileInputStream fis = new FileInputStream(keystoreFullName);
      // The store is opened with the password supplied by TrustStore; a wrong password or a
      // corrupt file lands in the catch below.
      keyStore.load(fis, TrustStore.getPassword());
      fis.close();
      
      this.debug.exit(strings[39], logComponent, strings[27]);
    }
    catch (Exception e)
    {
      // Clearing the field lets a later call try the load again instead of keeping a half-loaded
      // store.
      keyStore = null;
      try
      {
        if (audit.isOn(strings[14], strings[9]))
        {
          Runtime_Event event = new Runtime_Event(this, strings[20], messages.getString(strings[38]), false);
          
          event.setAuditMsg(e.getLocalizedMessage());
          audit.record(event);
        }
      }
      catch (KLMException ignored) {}
      this.debug.trace(strings[39], logComponent, strings[6], e);
      throw new KLMException(strings[33] + e.getLocalizedMessage());
    }
    // This point is reached only after a fresh load, never after the early return for an
    // already-loaded store.
    try
    {
      if (audit.isOn(strings[14], strings[41]))
      {
        Runtime_Event event = new Runtime_Event(this, strings[20], messages.getString(strings[47]), true);
        
        audit.record(event);
      }
    }
    catch (KLMException ignored) {}
    this.debug.exit(strings[39], logComponent, strings[6]);
  }
  
  /**
   * Construction succeeds even when the store cannot be loaded, because every exception is caught
   * and traced.
   */
  public TrustStoreManager(EkmManager keyServerManager)
    throws KLMException
  {
    this.debug.entry(strings[39], logComponent, strings[4]);
    try
    {
      audit = Audit.getInstance();
      
      initKeyStore();
    }
    catch (Exception e)
    {
      this.debug.trace(strings[39], logComponent, strings[44], strings[7] + e);
    }
    this.debug.exit(strings[39], logComponent, strings[16]);
  }
  
  /**
   * Collects the DER-encoded public key of each trusted certificate entry, skipping key entries;
   * for example, a store with two certificate entries and one key entry yields an array of two.
   */
  public byte[][] getPublicKeys()
    throws KeyStoreException
  {
    byte[][] publicKeysByteArray = null;
    try
    {
        Enumeration aliases = keyStore.aliases();
        ArrayList certList = new ArrayList();
        while (aliases.hasMoreElements())
        {
          String alias = (String)aliases.nextElement();
          if (keyStore.isCertificateEntry(alias))
          {
            Certificate nextCert = keyStore.getCertificate(alias);
            PublicKey publicKey = ((X509Certificate)nextCert).getPublicKey();
            
            certList.add(publicKey);
          }
        }
        // When no certificate entries exist the result stays null rather than an empty array.
        if (!certList.isEmpty())
        {
          publicKeysByteArray = new byte[certList.size()][];
          for (int i = 0; i < certList.size(); i++)
          {
            PublicKey currPublicKey = (PublicKey)certList.get(i);
            
            publicKeysByteArray[i] = currPublicKey.getEncoded();
          }
        }
        return publicKeysByteArray;
    }
    catch (KeyStoreException e)
    {
      this.debug.trace(strings[39], logComponent, strings[0], e);
      throw e;
    }
  }
  
  /**
   * An expired or not-yet-valid certificate raises KLMException instead of returning false.
   * Otherwise it is trusted if a stored certificate issued it and the signature checks, or if the
   * same certificate is stored.
   */
  public boolean verifyCertificate(X509Certificate cert)
    throws KLMException
  {
    this.debug.trace(strings[39], logComponent, strings[15], cert.toString());
    
    this.debug.trace(strings[39], logComponent, strings[10], cert.getIssuerDN().toString());
    try
    {
      // Validity is checked against the current time before any store lookup.
      cert.checkValidity();
    }
    catch (CertificateExpiredException e)
    {
      this.debug.trace(strings[39], logComponent, strings[42], e);
      throw new KLMException(strings[23]);
    }
    catch (CertificateNotYetValidException e)
    {
      this.debug.trace(strings[39], logComponent, strings[42], e);
      throw new KLMException(strings[28]);
    }
    try
    {
      Enumeration aliases = keyStore.aliases();
      while (aliases.hasMoreElements())
      {
        String alias = (String)aliases.nextElement();
        if (keyStore.isCertificateEntry(alias))
        {
          X509Certificate storedCert = (X509Certificate)keyStore.getCertificate(alias);
          
          this.debug.trace(strings[39], logComponent, strings[46], alias);
          this.debug.trace(strings[39], logComponent, strings[22], storedCert.toString());
          // Issued by a trusted certificate: check the signature against its key
          if (cert.getIssuerX500Principal().equals(storedCert.getSubjectX500Principal()))
          {
            this.debug.trace(strings[39], logComponent, strings[35], strings[3] + alias);
            PublicKey pubKey = storedCert.getPublicKey(); 
            try
            {
              // A failed signature check is only traced, and the loop goes on to any other entry
              // with the same subject.
              cert.verify(pubKey);
              this.debug.exit(strings[39], logComponent, strings[5], true);
              return true;
            }
            catch (Exception e)
            {
              this.debug.trace(strings[39], logComponent, strings[43], e);
            }
          }
          // Otherwise trusted only if the certificate itself is in the store
          else if (cert.getSubjectX500Principal().equals(storedCert.getSubjectX500Principal()))
          {
            this.debug.trace(strings[39], logComponent, strings[29], strings[2] + alias);
            // Equal subjects alone are not enough; the stored certificate must equal the presented
            // one.
            if (storedCert.equals(cert))
            {
              this.debug.exit(strings[39], logComponent, strings[40], true);
              return true;
            }
          }

        }
        
      }
    }
    catch (Exception e)
    {
      // Store and cast errors inside the loop are wrapped; the signature failures caught above
      // never reach here.
      this.debug.trace(strings[39], logComponent, strings[42], e);
      throw new KLMException(e);
    }
    this.debug.exit(strings[39], logComponent, strings[42], false);
    
    return false;
  }
  
  /**
   * The chain is expected leaf first. For [leaf, intermediate, root], an untrusted leaf moves on
   * to the intermediate only if the intermediate signed the leaf, and so on. An empty array
   * returns false.
   */
  public boolean verifyCertificates(X509Certificate[] certs)
    throws KLMException
  {
    boolean isCertificateTrusted = false;
    // Each step calls verifyCertificate, so an expired certificate reached in the walk throws
    // instead of ending it.
    for (int i = 0; i < certs.length; i++) {
      if (verifyCertificate(certs[i]))
      {
        isCertificateTrusted = true;
        break;
      }
      // The walk stops at the last certificate or at a link whose next certificate did not sign
      // it, leaving the result false.
      if (i + 1 >= certs.length || !isSignedBy(certs[i], certs[i + 1])) {
        break;
      }
    }
    return isCertificateTrusted;
  }
  
  /**
   * Returns true only when the issuer's subject matches the certificate's issuer name, the issuer
   * is a CA, and its key verifies the certificate's signature.
   */
  private boolean isSignedBy(X509Certificate cert, X509Certificate issuer)
  {
    if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
      return false;
    }
    boolean[] keyUsage = issuer.getKeyUsage();
    // getBasicConstraints returns -1 for a non-CA certificate. When key usage is present, index 5
    // is the keyCertSign bit, so an issuer without it is rejected; an absent key-usage extension
    // is not held against it.
    if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
      return false;
    }
    try
    {
      cert.verify(issuer.getPublicKey());
      return true;
    }
    catch (Exception e)
    {
      this.debug.trace(strings[39], logComponent, strings[43], e);
      return false;
    }
  }
}
