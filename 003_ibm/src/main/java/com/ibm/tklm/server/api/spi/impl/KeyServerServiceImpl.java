/*
 * Reports the key server's runtime status. Each status method first checks the KeyServerStatus
 * permission. It then runs a privileged action under a JAAS Subject that reads key store,
 * transport, per-device-type, SPIKE and KMIP state from the shared KSStatusInterface instance and
 * packs it into a TklmKeyServerStatus. The server Subject is obtained once in the constructor and
 * reused. The session-aware variant may instead run under the Subject stored in the HTTP session.
 * Any exception thrown inside the action is unwrapped: KLMException is rethrown unchanged and
 * anything else is wrapped. getSubject is a separate helper that performs a WebSphere JAAS login
 * with a user id and password.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSStatusInterface;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.KeyServerServiceSpi;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpSession;

public class KeyServerServiceImpl extends KeyServerServiceSpi {

	private KMSDebug debug = APIUtil.getDebug();
	private static String CLASS_NAME = KeyServerServiceImpl.class.getName();
	/**
	 * A single status source captured at construction and read by every privileged action below.
	 */
	private KSStatusInterface ksStat = KSStatusInterface.getInstance(); 
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	/**
	 * The server identity used as the default run-as Subject; set once in the constructor and
	 * never replaced afterwards.
	 */
	private Subject subject;

	/**
	 * Without a server Subject no instance is created: the WSSecurityException is traced and
	 * rethrown as KLMException.
	 */
	public KeyServerServiceImpl() throws KLMException {
		try {
			subject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
		} catch (WSSecurityException e) {
			debug.trace("klmapi", KeyServerServiceImpl.class.getSimpleName(), "constructor", e.getMessage());
			throw new KLMException(e);
		}
	}
			
	/**
	 * Returns an instance of TklmKeyServerStatus.
	 */
	@Override
	@SuppressWarnings("unused")
	public TklmKeyServerStatus getKeyServerStatus() throws KLMException {
		// The check is made with a null session and runs before the privileged action is started.
		authService.checkPermission(null, KLMOperation.KeyServerStatus, null);
		TklmKeyServerStatus stat = null;
		try {
			// runAsSpecified runs the action as the server Subject. Because the action is a raw
			// PrivilegedExceptionAction, its Object result has to be cast back to
			// TklmKeyServerStatus.
			stat = (TklmKeyServerStatus) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {
				@Override
				public Object run() throws Exception {
					//Local Key Store status.
					boolean keyStoresInitedStatus = ksStat.getKeyStoresInitializedState();

					//Transport status.
					boolean tcpTransportsInitedStatus = ksStat.getTCPTransportsInitializedState();
					boolean sslTransportsInitedStatus = ksStat.getSSLTransportsInitializedState();
					
					//Device Type statuses.
					Map<Integer, Properties> deviceTypesStatus = new HashMap<Integer, Properties>(3);
					
					// A device type's status is included only when its default type name is
					// neither null nor empty. For example, if LTO's name is "", the map holds no
					// DeviceType_LTO key and ksStat.getLTOStatus is never called.
					if(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_JAG, ksStat.getJagStatus());
					}
					
					if(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_LTO, ksStat.getLTOStatus());
					}
					
					if(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_DS5K, ksStat.getDS5KStatus());
					}
					
					if(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_DISK, ksStat.getDs8kStatus());
					}
					
					if(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName().equals("") ){
						// This key is an enum ordinal, so reordering BaseDeviceFamily changes the
						// key under which this status is reported.
						deviceTypesStatus.put(BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal(), ksStat.getP2pStatus());
					}
					
					if(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal(), ksStat.getGpfsStatus());
					}
					
					//Get the transport properties.
					Properties transportProps = ksStat.getTransportProperties();
					
					//Get the SPIKE properties.
					Properties spikeProperties = ksStat.getSPIKEStatus();
					
					//Get the KMIP properties.
					Properties kmipProperties = ksStat.getKMIPProperties();
					
					// The KMIP status is read last, inside the action, so it is taken under the
					// same Subject as the other values.
					return new TklmKeyServerStatus(keyStoresInitedStatus, tcpTransportsInitedStatus,
							sslTransportsInitedStatus, deviceTypesStatus, transportProps, spikeProperties, kmipProperties, ksStat.getKMIPStatus());
				}
			});
		} catch (PrivilegedActionException ex) {
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", ex);
			// getException returns the checked exception thrown by run. A KLMException reaches the
			// caller as-is; any other exception is wrapped together with the
			// PrivilegedActionException.
			Exception e = ex.getException();
			if (e instanceof KLMException) {
				throw (KLMException) e;
			} else {
				throw new KLMException(ex);
			}
		}
		// The check skips building the status string when klmapi tracing is off.
		if (debug.isOn("klmapi")) {
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", "Returning Key Server status:\n "
					+ (stat == null ? "status is null" : stat.toString()));
		}
		return stat;
	}

	/**
	 * Returns an instance of TklmKeyServerStatus.
	 */
	@Override
	public TklmKeyServerStatus getKeyServerStatus(final KLMUserSession userSession, HttpSession session) throws KLMException {
		// Unlike the no-argument variant, the permission check here uses the caller's session.
		authService.checkPermission(userSession, KLMOperation.KeyServerStatus, null);
		TklmKeyServerStatus stat = null;
		// Grab the Subject from the session
		
		Subject runSubject = subject;
		// When an HTTP session is given, its stored Subject replaces the server Subject. If that
		// attribute is absent, null is passed on to runAsSpecified.
		if (session != null) {
			runSubject = (Subject) session.getAttribute("javax.security.auth.subject");
		}
		
		try {
			// Runs under runSubject, so the status is gathered as the session's identity when one
			// was found.
			stat = (TklmKeyServerStatus) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(runSubject, new PrivilegedExceptionAction() {
				@Override
				public Object run() throws Exception {
					//Local Key Store status.
					boolean keyStoresInitedStatus = ksStat.getKeyStoresInitializedState();

					//Transport status.
					boolean tcpTransportsInitedStatus = ksStat.getTCPTransportsInitializedState();
					boolean sslTransportsInitedStatus = ksStat.getSSLTransportsInitializedState();
					
					//Device Type statuses.
					Map<Integer, Properties> deviceTypesStatus = new HashMap<Integer, Properties>(3);
					
					if(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName().equals("") ){
						// The device getters here receive userSession, while the transport, SPIKE
						// and KMIP reads below do not take it.
						deviceTypesStatus.put(KLMDevice.DeviceType_JAG, ksStat.getJagStatus(userSession));
					}
					
					if(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_LTO, ksStat.getLTOStatus(userSession));
					}
					
					if(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_DS5K, ksStat.getDS5KStatus(userSession));
					}
					
					if(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(KLMDevice.DeviceType_DISK, ksStat.getDs8kStatus(userSession));
					}
					
					if(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal(), ksStat.getP2pStatus(userSession));
					}
					
					if(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName() != null && 
			    			!KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName().equals("") ){
						deviceTypesStatus.put(BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal(), ksStat.getGpfsStatus(userSession));
					}
					
					//Get the transport properties.
					Properties transportProps = ksStat.getTransportProperties();
					
					//Get the SPIKE properties.
					Properties spikeProperties = ksStat.getSPIKEStatus();
					
					//Get the KMIP properties.
					Properties kmipProperties = ksStat.getKMIPProperties();
					
					return new TklmKeyServerStatus(keyStoresInitedStatus, tcpTransportsInitedStatus,
							sslTransportsInitedStatus, deviceTypesStatus, transportProps, spikeProperties, kmipProperties, ksStat.getKMIPStatus());
				}
			});
		} catch (PrivilegedActionException ex) {
			// The unwrapping rule is the same as in the no-argument variant: KLMException passes
			// through and other exceptions are wrapped.
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", ex);
			Exception e = ex.getException();
			if (e instanceof KLMException) {
				throw (KLMException) e;
			} else {
				throw new KLMException(ex);
			}
		}
		if (debug.isOn("klmapi")) {
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", "Returning Key Server status:\n "
					+ (stat == null ? "status is null" : stat.toString()));

		}
		return stat;
	}

	/**
	 * Logs in through the "WSLogin" JAAS configuration using a WebSphere callback handler with a
	 * fixed realm string, and returns the authenticated Subject. The local variable shadows the
	 * field, so the server Subject is left unchanged. A LoginException becomes a KLMException that
	 * keeps its message and cause.
	 */
	public Subject getSubject(String userId, String password) throws KLMException { 
		Subject subject = null; 
		try { 
			final LoginContext ctx = new LoginContext("WSLogin", new WSCallbackHandlerImpl(userId, "target_realm_name", password)); 
			ctx.login(); 
			subject = ctx.getSubject(); 
		} catch (LoginException e) { 
			throw new KLMException(e.getMessage(), e); 
		} 
		return subject; 
	}
	@Override
	@SuppressWarnings("unused")
	public TklmKeyServerStatus getKeyServerStatusForUI() throws KLMException {
		// The permission check uses a null session, as in getKeyServerStatus().
		authService.checkPermission(null, KLMOperation.KeyServerStatus, null);
		TklmKeyServerStatus stat = null;
		try {
			// Runs under the server Subject captured at construction, not a session Subject.
			stat = (TklmKeyServerStatus) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSpecified(subject, new PrivilegedExceptionAction() {
				@Override
				public Object run() throws Exception {
					
					//Local Key Store status.
					boolean keyStoresInitedStatus = ksStat.getKeyStoresInitializedState();

					//Transport status.
					boolean tcpTransportsInitedStatus = ksStat.getTCPTransportsInitializedState();
					boolean sslTransportsInitedStatus = ksStat.getSSLTransportsInitializedState();
					
					//Device Type statuses.
					Map<Integer, Properties> deviceTypesStatus = new HashMap<Integer, Properties>();
					
					//Get the transport properties.
					Properties transportProps = ksStat.getTransportProperties();
					//Get the KMIP properties.
					Properties kmipProperties = ksStat.getKMIPProperties();
					return new TklmKeyServerStatus(keyStoresInitedStatus, tcpTransportsInitedStatus,
							sslTransportsInitedStatus, deviceTypesStatus, transportProps, null, kmipProperties, ksStat.getKMIPStatus());
				}
			});
		} catch (PrivilegedActionException ex) {
			// Traces under the name getKeyServerStatus, then unwraps with the same rule:
			// KLMException is rethrown and anything else is wrapped.
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", ex);
			Exception e = ex.getException();
			if (e instanceof KLMException) {
				throw (KLMException) e;
			} else {
				throw new KLMException(ex);
			}
		}
		// The status string is only built when klmapi tracing is enabled.
		if (debug.isOn("klmapi")) {
			debug.trace("klmapi", CLASS_NAME, "getKeyServerStatus", "Returning Key Server status:\n "
					+ (stat == null ? "status is null" : stat.toString()));
		}
		return stat;

	}
	
}
