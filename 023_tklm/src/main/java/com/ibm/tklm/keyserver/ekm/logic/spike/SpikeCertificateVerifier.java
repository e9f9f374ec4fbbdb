/*
 * Decides whether a certificate presented by a SPIKE client is trusted, and whether a certificate
 * chain is. The parent CertChecker is asked first; only if it refuses does isTrusted search, as
 * the system identity, for active trusted SPIKEClient certificate records. It loads each record's
 * certificate by alias from the manager's keystore and accepts the input if one of them is its
 * verified issuer or equals it. isTrustedChain walks a chain from the front, calling isTrusted on
 * each entry and checking each signature link with isSignedBy. The manager and certificate service
 * are static fields set by the constructor, so every instance uses whatever the latest
 * construction stored.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.logic.CertChecker;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class SpikeCertificateVerifier extends CertChecker {
   /**
    * Positional table of audit texts: each call below picks its text by index, so reordering
    * entries changes what every call logs.
    */
   private static final String[] strings = {
         decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
   };
   private static String className = SpikeCertificateVerifier.class.getName();
   /**
    * Static and overwritten by each constructor call, so isTrusted on any instance reads the
    * keystore of the most recently supplied manager.
    */
   private static EkmKeyServer ekmManager = null;
   /**
    * Fetched from ServiceFactory on every construction and shared by all instances and subclasses.
    */
   protected static CertificateOperationService certOperationService;

   /**
    * Creates a verifier that checks certificates against the given manager's keystore.
    * 
    * @param manager
    * @throws KLMException
    */
   public SpikeCertificateVerifier(EkmKeyServer manager)
         throws KLMException {
      super(manager);
      audit.entry(strings[0], className, strings[1]);
      ekmManager = manager;
      certOperationService = ServiceFactory.getCertOperationService();
      audit.exit(strings[0], className, strings[1]);
   }
   
   /**
    * check if the cert is trusted by the specific manager
    * 
    * @param certificate
    * @return
    * @throws KLMException
    */
   @Override
   public boolean isTrusted(X509Certificate certificate) throws KLMException {
      final String methodName = strings[6];
      // The parent check is authoritative when it accepts; the SPIKE-specific search below runs
      // only when it returns false.
      boolean isTrusted = super.isTrusted(certificate);
      
      if (isTrusted) {        
         audit.exit(strings[0], className, strings[7], isTrusted);
         return isTrusted;
      } else {
         audit.trace(strings[0], className, methodName, strings[5]);            
         audit.trace(strings[0], className, strings[4],
               certificate.getIssuerDN().toString());

         try {
            EkmKeyManager.getInstance();
            KLMCertificate certSearch = new KLMCertificate();
            KeyStore ks = ekmManager.getKeyStore();
            
            // With no keystore the search is skipped and the method falls through to the final
            // return of false.
            if (ks != null) {

               // Search template: only records of the SPIKEClient device type that are flagged
               // trusted and are in the active state match.
               certSearch.setDeviceType(DefaultDeviceType.SPIKEClient.ordinal());
               certSearch.setTrusted(KLMCertificate.TRUSTED);
               certSearch.setState(KeyState.ACTIVE);

               CertificateSearchAction csAction = new CertificateSearchAction(this, certSearch);
               // The search runs under the system identity, and its untyped result is cast to a
               // collection of certificate records.
               Collection<KLMCertificate> trustedCerts = (Collection<KLMCertificate>) ContextManagerFactory.getInstance().runAsSystem(csAction);
                     
   
               // A null or empty result ends the check at once with false, because isTrusted still
               // holds the parent's answer.
               if (trustedCerts != null && !trustedCerts.isEmpty()) {
                  audit.trace(strings[0], className, methodName,
                        strings[2] + trustedCerts.size());
                  for (KLMCertificate klmCert : trustedCerts) {
                     audit.trace(strings[0], className, strings[17],
                           strings[16] + klmCert.getAlias() + strings[15] + klmCert.getIssuer());
                     // The record's alias is used to load the real certificate from the keystore;
                     // the record's issuer field is only logged.
                     X509Certificate certChainLink = (X509Certificate) ks
                           .getCertificate(klmCert.getAlias());
                     if (certChainLink != null) {
                        // First case: the stored certificate's subject names the input's issuer,
                        // so it is a candidate signer and must pass a signature check.
                        if (certificate.getIssuerX500Principal().equals(
                              certChainLink.getSubjectX500Principal())) {
                           audit.trace(strings[0], className, strings[12],
                                 strings[11] + klmCert.getAlias());
   
                           PublicKey key = certChainLink.getPublicKey();
                           boolean verified = false;
                           try {
                              // verify throws when the signature does not match this key; the
                              // catch below lets the loop try the next candidate.
                              certificate.verify(key);
                              verified = true;
                              audit.exit(strings[0], className, strings[10],
                                    verified);
                              return verified;
                           } catch (Exception e) {
                              // not signed by this issuer; try the next one
                              audit.trace(strings[0], className, strings[10], e);
                           }
                        } else if (certificate.getSubjectX500Principal().equals(
                              certChainLink.getSubjectX500Principal())) {
                           // Second case: same subject, so the stored certificate may be the input
                           // itself; X509Certificate.equals compares encoded forms.
                           audit.trace(strings[0], className, strings[12],
                                 strings[9] + klmCert.getAlias());
   
                           boolean equivalent = false;
                           if (certChainLink.equals(certificate)) {
                              equivalent = true;
                              audit.exit(strings[0], className, strings[8],
                                    equivalent);
                              return equivalent;
                           }
                        }
                     } else {
                        // The record has no certificate under its alias in the keystore, so it is
                        // logged and skipped.
                        audit
                              .trace(strings[0], className, methodName,
                                    strings[14]
                                          + klmCert.getAlias()
                                          + strings[13]);
                     }
                  }
               } else {
                  audit.trace(strings[0], className, methodName,
                        strings[3]);
                  return isTrusted;
               }
            }
         } catch (Exception e) {
            // Failures from the search or keystore access are wrapped in KLMException; signature
            // failures never get here because they are caught inside the loop.
            audit.trace(strings[0], className, strings[10], e);
            e.printStackTrace();
            throw new KLMException(e);
         }
      }
      // Reached when no record matched or the keystore was null; isTrusted is false at this point.
      audit.exit(strings[0], className, methodName, isTrusted);
      return isTrusted;
   }

   /**
    * check if the cert chain is trusted by the specific manager
    * 
    * @param chain
    * @return
    * @throws KLMException
    */
   @Override
   public boolean isTrustedChain(X509Certificate[] chain)
         throws KLMException {
      // Example with [leaf, intermediate, root]: if leaf is untrusted, leaf must be signed by
      // intermediate before intermediate is checked, and so on. An empty chain skips the loop and
      // returns false.
      for (int i = 0; i < chain.length; i++) {
         if (isTrusted(chain[i])) {
            // returns true if one of the cert in the chain can be trusted
            // and every cert before it is signed by its successor
            return true;
         }
         // A broken link ends the walk with false, so a trusted certificate further along is never
         // reached.
         if (i + 1 < chain.length && !isSignedBy(chain[i], chain[i + 1])) {
            return false;
         }
      }
      return false;
   }   

   /**
    * A link holds only if the issuer name matches, the issuer is a CA (getBasicConstraints is -1
    * for non-CA certificates), and bit 5 (keyCertSign) is set whenever key usage is present.
    */
   private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
      if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
         return false;
      }
      boolean[] keyUsage = issuer.getKeyUsage();
      // A null key usage means the extension is absent and is not held against the issuer; a
      // shorter array cannot contain bit 5 and fails.
      if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
         return false;
      }
      try {
         cert.verify(issuer.getPublicKey());
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Gives other classes in this package the class name and an instance's audit logger.
    */
   static String getClassName() {
      return className;
   }

   static KMSDebug getAudit(SpikeCertificateVerifier verifier) {
      return verifier.audit;
   }

   /**
    * XORs each character with one of five keys chosen by its index mod 5 and interns the result;
    * applying the same masks twice restores the input.
    */
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;
      do {
         char ch = chars[i];
         switch (i % 5) {
            case 0:
               ch = (char) (ch ^ 0x11);
               break;
            case 1:
               ch = (char) (ch ^ 0x61);
               break;
            case 2:
               ch = (char) (ch ^ 0x4c);
               break;
            case 3:
               ch = (char) (ch ^ 0x51);
               break;
            default:
               ch = (char) (ch ^ 0x7f);
               break;
         }
         chars[i] = ch;
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
