/*
 * Reads one serialized request from an accepted TLS socket, checks the client version and chooses
 * a request processor from the request id in the payload header. The input stream is limited by a
 * class filter before any object is read. The socket, both object streams and the decoded payload
 * are passed to the chosen processor so it can continue on the same connection. A version mismatch
 * sends an error response and returns null. Any exception or error during reading is traced and
 * rethrown as AgentException.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentRequestProcessorFactory {
	private final static String CLASS_NAME = "AgentRequestProcessorFactory";
	private final static String PLUGIN_NAME = "AGENT";
	
	/**
	 * Shared logger instance; the catch blocks below use it to trace failures before wrapping
	 * them.
	 */
	private static AgentLogger debug = AgentLogger.getInstance();

	public static AgentRequestProcessor getAgentRequestProcessor(SSLSocket clSocket)
			throws AgentException {
		final String methodName = "getAgentRequestProcessor";
		AgentRequestProcessor reqProc = null;

		ObjectInputStream din = null;
		ObjectOutputStream dout = null;
		IAgentClientRequestPayload reqPayload = null;
		String version = null;
		int reqType = -1;
		try {
			// Building the ObjectInputStream reads the serialization header, so this blocks until
			// the client starts writing. The filter must be installed before the first readObject,
			// because setting it after reading has begun throws IllegalStateException.
			din = new ObjectInputStream(clSocket.getInputStream());
			// only the request classes that the agent clients send may be read
			din.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.ibm.tklm.common.agent.client.payload.AgentGenericReqPayload;"
					+ "com.ibm.tklm.common.agent.client.payload.AgentSendFileReqPayload;"
					+ "com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;"
					+ "java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
			// The ObjectOutputStream constructor writes its own stream header to the client at
			// once.
			dout = new ObjectOutputStream(clSocket.getOutputStream());

			// A class outside the filter's allow list ("!*" rejects everything else) makes
			// readObject throw InvalidClassException. An allowed object that does not implement
			// the payload interface fails this cast with ClassCastException. Both cases end in the
			// catch block as AgentException.
			reqPayload = (IAgentClientRequestPayload) din.readObject();
			// A payload whose header is null throws NullPointerException here, which is also
			// wrapped as AgentException.
			version = reqPayload.getRequestHeader().getAgentClientVersion();
			reqType = reqPayload.getRequestHeader().getRequestId();

			// Only the exact string "1.0" is accepted. A null version also takes this branch,
			// because "1.0".equals(null) is false.
			if (!"1.0".equals(version)) {
				// The response header carries version "1.0", status 2 and a readable message, so
				// the client can report why it was refused.
				AgentResponseHeader respHeader = new AgentResponseHeader(
						"1.0",
						2,
						"Unable to serve request, due to Server / Client version mismatch.");
				dout.writeObject(new AgentGenericResPayload(respHeader));
				dout.flush();

				// Callers must handle a null result. This path does not close the socket or the
				// streams.
				return null;
			}

			// Every id from 0 to 30 has its own processor except 3. An id of 3, for example, falls
			// through to the default branch like any unknown id.
			switch (reqType) {
			case 0:
				reqProc = new AgentStopReqProcessor(clSocket, din, dout,
						reqPayload);
				break;
			case 1:
				reqProc = new AgentPortMonRequestProcessor(clSocket, din, dout,
						reqPayload);
				break;
			case 2:
				reqProc = new AgentMonServiceRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 4:
				reqProc = new AgentVersionRequestProcessor(clSocket, din, dout,
						reqPayload);
				break;
			case 5:
				reqProc = new AgentUpdatePrimaryDBServiceRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 6:
				reqProc = new AgentUpdateHADRDBServiceRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 7:
				reqProc = new AgentTakeDBBackupServiceRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 8:
				reqProc = new AgentRestoreDBServiceRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 9:
				reqProc = new AgentStartHADROnDBRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 10:
				reqProc = new AgentStopHADROnDBRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 11:
				reqProc = new AgentSendBackupFileRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 12:
				reqProc = new AgentUpdateWASRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 13:
				reqProc = new AgentGetHADRStatusRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 14:
				reqProc = new AgentSetupHADRRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 15:
				reqProc = new AgentSetupWASForHADRRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 16:
				reqProc = new AgentHADRTakeoverReqProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 17:
				reqProc = new AgentRollforwardEndOfLogsRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 18:
				reqProc = new AgentTransferBackupFileRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 19:
				reqProc = new AgentResetHADRRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 20:
				reqProc = new AgentProxyRequestProcessor(clSocket, din, dout,
						reqPayload);
				break;
			case 21:
				reqProc = new SetupIsolatedServerRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 22:
				reqProc = new AgentDeactivateHADROnDBRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 23:
				reqProc = new AgentActivateHADROnDBRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 24:
				reqProc = new AgentMaintenanceRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 25:
				reqProc = new JoinTheClusterRequestProcessor(clSocket, din,
						dout, reqPayload);
				break;
			case 26:
				reqProc = new ClusterInfoRequestProcessor(clSocket, din, dout,
						reqPayload);
				break;
			case 27:
				reqProc = new AgentUnsetHADRDBServiceRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			case 28:
				reqProc = new AgentGetAllHadrDbStatusRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 29:
				reqProc = new AgentRestoreInitialBackupRequestProcessor(
						clSocket, din, dout, reqPayload);
				break;
			case 30:
				reqProc = new AgentTakeBackupServiceRequestProcessor(clSocket,
						din, dout, reqPayload);
				break;
			// Unknown ids still get a processor, so the client receives a reply through the same
			// streams rather than a closed connection.
			default:
				reqProc = new AgentInvalidRequestProcessor(clSocket, din, dout,
						reqPayload);
				break;
			}
		} catch (Exception ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, ex.getMessage(),
					ex);
			throw new AgentException(ex);
		} catch (Throwable th) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, th.getMessage(),
					th);
			throw new AgentException(th);
		}
		// This is non-null on this path, because every switch branch assigns a processor.
		return reqProc;
	}
}
