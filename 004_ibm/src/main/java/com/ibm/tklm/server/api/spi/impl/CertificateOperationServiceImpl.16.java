package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.security.cert.X509Certificate;

/**
 * Certificate operations backed by the data store; each call checks the caller's permission before
 * it touches any stored certificate.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource( "com.ibm.tklm.messages." );

	private AuthorizationService authService;

	/**
	 * Update the owner of all objects associated with an existing certificate to a new certificate.
	 * 
	 * @param  userSession           The authenticated user session.
	 * @param  existingCertAlias     The alias of a certificate whose owner value will be updated. 
	 *                               This must be an existing certificate.
	 * @param  newCertAlias          An alias for a certificate.
	 * @throws KLMException          Generic error.
	 */
	@Override
	public void updateOwner(KLMUserSession userSession, String existingCertAlias, String newCertAlias) throws KLMException {
		String methodName = "updateOwner()";
		
		debug.entry("server", CLASS_NAME, methodName);
		
		// Runs before any lookup, so a caller without Certificate_Update permission learns nothing
		// about which aliases exist.
		authService.checkPermission(userSession, KLMOperation.Certificate_Update, null);
		
		X509Certificate oldCertMaterial = null;
		ThumbCredential oldThumb = null;
		
		X509Certificate certMaterial = null;
		ThumbCredential newThumb = null;
		
		DataStoreLocal ds = APIUtil.getDataStore();
		
		// Get the existing certificate.
		
		KLMCertificate oldCert = ds.getCertificateMaterialByAlias(existingCertAlias);
		
		if (oldCert == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + existingCertAlias + " not found");
			String messageID = "CTGKM2918E";
			Object[] args = {existingCertAlias};
			debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageID, args));
			throw new KLMException(messageID, args);
		}
		
		oldCertMaterial = oldCert.getCertificateMaterial();
		
		if (oldCertMaterial == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + existingCertAlias + " material not found");
		}
		
		oldThumb = new ThumbCredential(oldCertMaterial);
		
		// Get the new certificate.
		
		KLMCertificate newCert = ds.getCertificateMaterialByAlias(newCertAlias);
		
		// Uses the same message ID as the existing-alias check, with the failing alias as its only
		// argument. The existing alias is checked first, so when both are missing the error names
		// that one.
		if (newCert == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " not found");
			String messageID = "CTGKM2918E";
			Object[] args = {newCertAlias};
			debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageID, args));
			throw new KLMException(messageID, args);
		}
		
		certMaterial = newCert.getCertificateMaterial();
		
		if (certMaterial == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " material not found");
		}
		
		newThumb = new ThumbCredential(certMaterial);
		
		// Only continue if both thumb credentials are present.
		
		if (newThumb != null && oldThumb != null) {
			debug.trace("server", CLASS_NAME, methodName, "Thumb Credential obtained.");
			// Stored owner values are matched on the ThumbCredential string form. This runs only
			// after both aliases resolved, so no owner is changed when either lookup fails.
			ds.updateObjectsOwnerValue(oldThumb.toString(), newThumb.toString());
		} else {
			debug.trace("server", CLASS_NAME, methodName, "Thumb Credential null");
		}
	}
}
