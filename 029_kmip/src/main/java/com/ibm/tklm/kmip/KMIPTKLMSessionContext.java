package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.adapter.TKLMDeviceMediaInformation;

import org.apache.log4j.Logger;

/**
 * The KMIPTKLMSessionContext extends KMIPSessionContext. It holds either a
 * TKLMDeviceMediaInformation built from the credential or a ThumbCredential
 * built from the first client certificate.
 */
public class KMIPTKLMSessionContext extends KMIPSessionContext {
	private static Logger logger = Logger.getLogger(KMIPTKLMSessionContext.class.getName());
	protected TKLMDeviceMediaInformation dmi;
	protected com.ibm.tklm.common.vobjects.kmip.ThumbCredential tc;
	
	/**
	 * Leaves dmi and tc null until init is called.
	 */
	public KMIPTKLMSessionContext() {
		
	}
	
	/**
	 * Creates and initializes the session context.
	 * 
	 * @param message The message being processed
	 * @param clientIdentification The client identification
	 */
	public KMIPTKLMSessionContext(KMIPMessage message, KMIPClientIdentification clientIdentification) {
		logger.debug("MSessionContext object");
		init(message, clientIdentification);
	}

	@Override
	public void init(KMIPMessage message, KMIPClientIdentification clientIdentification) {
		// super.init runs first; the branch below reads the inherited credential field.
		super.init(message, clientIdentification);
		logger.debug("Creating a new KMIPKLMSessionContext object");
		// A credential takes precedence. The client certificate is used only when there is no
		// credential.
		if (credential != null) {
			try {
				dmi = new TKLMDeviceMediaInformation(credential);
				logger.debug("There is a device cred set");
			} catch (KMIPException e) {
				logger
						.error(
								"Error parsing DMI from Credential. Setting dmi to null in session context object",
								e);
				// A credential that fails to parse leaves dmi null instead of failing session
				// creation.
				dmi = null;
			}
		} else {
			dmi = null;
			{
				logger.error("Setting the certs");
				// Only the first certificate is used. clientIdentification must be non-null on
				// this path, and a null or empty array leaves tc unset.
				if (clientIdentification.certificates != null && clientIdentification.certificates.length != 0){
					logger.debug("Client certs NOT NULL");
	
					try {
						tc = new com.ibm.tklm.common.vobjects.kmip.ThumbCredential(clientIdentification.certificates[0]);
						logger.debug("Setting the certs done");
					} catch (Exception e) {
						logger.error("Error setting certificate as credential. It is set to null", e);
						tc = null;
					}
				} else {
					logger.error("Client certs NULL or EMPTY");
				}
			}
		}
	}
	
	/**
	 * Returns the device media information that gets constructed from the credential
	 * 
	 * @return The device media information
	 */
	public TKLMDeviceMediaInformation getDeviceMediaInformation() { return dmi; }
	public com.ibm.tklm.common.vobjects.kmip.ThumbCredential getThumbThing() {
		return tc;
	}
}
