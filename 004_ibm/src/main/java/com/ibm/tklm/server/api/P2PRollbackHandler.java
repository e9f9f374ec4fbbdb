/*
 * Undoes earlier P2P steps on a best-effort basis, removing an imported certificate or a created
 * device through services obtained from ServiceFactory. A KLMException during undo is traced and
 * printed, never rethrown, so the caller cannot tell from a return value whether rollback
 * succeeded.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMUserSession;

public class P2PRollbackHandler {
	
	private DeviceService deviceService;
	private KeyGroupService keyGroupService;
	private PropertyResource resource;
	private CertificateOperationService certOpService;

	/**
	 * Can throw KLMException if ServiceFactory cannot supply a service; field initializers such as
	 * debug run before this body, so debug is ready in both methods.
	 */
	public P2PRollbackHandler() throws KLMException{
		deviceService = ServiceFactory.getDeviceService();
		keyGroupService = ServiceFactory.getKeyGroupService();
		certOpService = ServiceFactory.getCertOperationService();
		resource = new PropertyResource(
				"com.ibm.tklm.messages.");
	}

	private final String CLASS_NAME = getClass().getName();
	protected KMSDebug debug = KMSDebug.getDebug();

	
	public void rollbackCertificateImport(KLMUserSession userSession, KLMCertificate certificate){
		
		debug.entry("klmapi", CLASS_NAME, "rollbackCertificateImport");
		try {
			certOpService.destroyCertificate(userSession, certificate, false);
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "rollbackCertificateImport", "Rollback of CertificateImport failed");
			e.printStackTrace();
		}
		debug.exit("klmapi", CLASS_NAME, "rollbackCertificateImport");
	}
	
	
	public void rollbackDeviceCreation(KLMUserSession userSession, String deviceName){
		debug.entry("klmapi", CLASS_NAME, "rollbackDeviceCreation");
		try {
			// Only KLMException is caught; other runtime exceptions still reach the caller.
			deviceService.deleteP2PDeviceByAliasOne(userSession, deviceName);
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, "rollbackDeviceCreation", "Rollback of DeviceCreation failed");
			e.printStackTrace();
		}
		debug.exit("klmapi", CLASS_NAME, "rollbackDeviceCreation");
	}
}
