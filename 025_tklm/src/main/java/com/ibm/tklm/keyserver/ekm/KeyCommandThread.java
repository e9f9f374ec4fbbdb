/*
 * Runs one key operation on its own thread for an EKMServer and reports the outcome through the
 * server's static setters, its audit log and its error reporting. The constructor only stores the
 * server, the two command arguments and the operation name. run picks a branch by comparing the
 * operation with decoded message strings. A successful command copies the key label from
 * ServerControl onto the server, along with its serial, vault container and key id, and sets the
 * transport or web service status to 1. A failure sets that status to -1, reports a localized
 * error title and traces the exception.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.keyserver.ekm.transport.TransportCommandException;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

class KeyCommandThread extends Thread
{
   private String[] parameters;
   private String alias;
   private String credential;
   private String operation;
   final EKMServer server;
   private static final String[] messages;

   static {
	// Two packed strings, each with its own XOR key, fill the 19 slots. The first call returns the
	// next free index, so the second call continues from there.
	String[] decoded = new String[19];
	int count = unpack("", 10, 35, decoded, 0);
	unpack("", 9, 36, decoded, count);
	messages = decoded;
   }

/**
 * Splits a string of length-prefixed parts and stores each decoded part.
 * @return the next free index in target
 */
private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
	int partLength = firstLength;
	int position = 0;
	while (true) {
		target[count++] = decode(packed.substring(position, position + partLength), key);
		position += partLength;
		if (position >= packed.length()) {
			return count;
		}
		partLength = packed.charAt(position);
		position++;
	}
}

/** Reverses the XOR scrambling of a string constant. */
private static String decode(String encoded, int key) {
	int[] masks = {57, 49, 78, 45, 44, 38, 80};
	char[] chars = encoded.toCharArray();
	for (int index = 0; index < chars.length; index++) {
		chars[index] ^= key ^ masks[index % 7];
	}
	return new String(chars).intern();
}

/**
	 * Constructor for Command Thread
	 * @param server server that receives the results
	 * @param alias first argument of the key command
	 * @param credential second argument of the key command
	 * @param operation operation to run
 */
public KeyCommandThread(EKMServer server, String alias, String credential, String operation) {
	this.server = server;
	this.alias = alias;
	this.credential = credential;
	this.operation = operation;
}

/**
	 * Runs the requested key operation, stores its results on the server and
	 * records success or failure there.
	 */
@Override
public synchronized void run() {
	// The status setters and getters take no server argument, so these statuses are not tied to
	// the server passed in.
	if (operation.equals(messages[15])) { 
		try { 
			ServerControl.runCommand(alias, credential, messages[14]);
			// The label must be stored first, because the serial, vault container and key id are
			// then read back from the label held by the server.
			EKMServer.setKeyLabel(server, ServerControl.getKeyLabel());
			EKMServer.setSerial(server, EKMServer.getKeyLabel(server).getSerial());
			EKMServer.setVaultContainer(server, EKMServer.getKeyLabel(server).getVaultContainer());
			EKMServer.setKeyId(server, EKMServer.getKeyLabel(server).getKeyId());
			EKMServer.setTransportStatus(1);
			server.writeAuditSuccessEvent(EKMServer.getResources(server).getString(messages[1])); 
		} 
		catch (TransportCommandException ex) { 
			EKMServer.setTransportStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[8]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[7],messages[17],messages[2],errorTitle + " " + ex.getMessage()); 
		} 
		catch (Exception ex) { 
			EKMServer.setTransportStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[0]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],ex.getMessage()); 
		} 
		try { 
			// Both catches above and the success path all set the transport status, so this check
			// reflects only the first command of this run.
			if (EKMServer.getTransportStatus() == 1) { 
				ServerControl.runCommand(alias, credential, messages[12]); 
				EKMServer.setWebServiceStatus(1);
				server.writeAuditSuccessEvent(EKMServer.getResources(server).getString(messages[10])); 
			} 
			else {
				// The second command is skipped, but an error is still reported so the caller
				// learns the web service was not started.
				server.reportError(EKMServer.getResources(server).getString(messages[4])); 
			} 
		} 
		catch (TransportException ex) { 
			EKMServer.setWebServiceStatus(-1); 
			String errorTitle = EKMServer.getResources(server).getString(messages[9]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],errorTitle + " " + ex.getMessage()); 
		} 
		catch (Exception ex) { 
			EKMServer.setWebServiceStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[9]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],ex.getMessage()); 
		} 
	} 
	else if (operation.equals(messages[11])) { 
		try { 
			ServerControl.runCommand(alias, credential, messages[11]);
			EKMServer.setKeyLabel(server, ServerControl.getKeyLabel());
			EKMServer.setSerial(server, EKMServer.getKeyLabel(server).getSerial());
			EKMServer.setVaultContainer(server, EKMServer.getKeyLabel(server).getVaultContainer());
			EKMServer.setKeyId(server, EKMServer.getKeyLabel(server).getKeyId());
			EKMServer.setTransportStatus(1);
			server.writeAuditSuccessEvent(EKMServer.getResources(server).getString(messages[6])); 
		} 
		catch (TransportCommandException ex) {
			EKMServer.setTransportStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[0]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],errorTitle + " " + ex.getMessage()); 
		} 
		catch (Exception ex) { 
			EKMServer.setTransportStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[0]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],ex.getMessage()); 
		} 
	} 
	else if (operation.equals(messages[5])) { 
		try { 
			// This branch never sets the transport status itself. It relies on a value of 1 left
			// by an earlier run or another thread.
			if (EKMServer.getTransportStatus() == 1) { 
				ServerControl.runCommand(alias, credential, messages[5]);
				EKMServer.setKeyLabel(server, ServerControl.getKeyLabel()); 
				EKMServer.setSerial(server, EKMServer.getKeyLabel(server).getSerial()); 
				EKMServer.setVaultContainer(server, EKMServer.getKeyLabel(server).getVaultContainer()); 
				EKMServer.setKeyId(server, EKMServer.getKeyLabel(server).getKeyId()); 
				server.writeAuditSuccessEvent(EKMServer.getResources(server).getString(messages[13])); 
				// The status is set after the audit event here. If writing the audit event throws,
				// the catch sets the status to -1 instead.
				EKMServer.setWebServiceStatus(1); 
			} 
			else {
				server.reportError(EKMServer.getResources(server).getString(messages[9])); 
			} 
		} 
		catch (TransportException ex) { 
			EKMServer.setWebServiceStatus(-1); 
			String errorTitle = EKMServer.getResources(server).getString(messages[9]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],errorTitle + " " + ex.getMessage()); 
		} 
		catch (Exception ex) { 
			EKMServer.setWebServiceStatus(-1);
			String errorTitle = EKMServer.getResources(server).getString(messages[9]); 
			server.reportError(errorTitle); 
			EKMServer.getTracer(server).trace(messages[18],messages[16],messages[3],ex); 
		} 
	} 
	} 	
}
