/*
 * Adds device media information, built from the header credential, to the session context. When
 * the header carries no credential, it derives one from the thumbprint of the client's first
 * certificate. The constructor runs the base no-argument constructor for the instance ID and then
 * this class's init.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.common.util.CredBuilder;
import com.ibm.tklm.kmip.adapter.TKLMDeviceMediaInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;

import org.apache.log4j.Logger;

public class KMIPTKLMSessionContext extends KMIPSessionContext {

	private static Logger logger = Logger.getLogger(KMIPTKLMSessionContext.class.getName());

	protected TKLMDeviceMediaInformation dmi;

	public KMIPTKLMSessionContext() {
		super();
	}

	public KMIPTKLMSessionContext(KMIPMessage message, KMIPClientIdentification clientID) {
		super();
		logger.debug("MSessionContext object");
		init(message, clientID);
	}

	@Override
	public void init(KMIPMessage message, KMIPClientIdentification clientID) {
		// Must run first: it fills credential from the header, and that value picks the branch
		// below.
		super.init(message, clientID);
		
		// Additional steps for TKLM session beyond normal KMIPSessionContext.
		logger.debug("Creating a new KMIPKLMSessionContext object");

		// Device media information is built only from a credential taken from the header. A
		// credential made below from a certificate leaves dmi null.
		if (credential != null) {
			try {
				// A parse failure is logged and leaves dmi null; the session object is still
				// built.
				dmi = new TKLMDeviceMediaInformation(credential);
			} catch (KMIPException e) {
				logger.error("Error parsing DMI from Credential. Setting dmi to null in session context object", e);
				dmi = null;
			}
		}
		else {
			dmi = null;
			logger.error("Setting the certs");
			// This path reads clientID.certificates, so clientID must be non-null here. With no
			// certificates, credential stays null and init returns early.
			if((clientID.certificates == null) || (clientID.certificates.length == 0)) {
				logger.error("Client certs NULL or EMPTY");
				return;
			}
			else {
				logger.error("Client certs NOT NULL");
			}
			try {
				// Only the first certificate is used: its CredBuilder thumbprint string is encoded
				// as UTF-8 and wrapped as a credential of type 4. Any exception leaves credential
				// null.
				byte[] certThumbprint = CredBuilder.getCredsAsThumbString(clientID.certificates[0]).getBytes("UTF-8");
				credential = new KMIPCredential(4, certThumbprint);
				logger.error("Setting the certs done");
			}
			catch(Exception e) {
				logger.error("Error setting certificate as credential. It is set to null", e);
			}
		}
	}

	public TKLMDeviceMediaInformation getDeviceMediaInformation() {
		return dmi;
	}
}
