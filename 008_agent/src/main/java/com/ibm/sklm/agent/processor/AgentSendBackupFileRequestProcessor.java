/*
 * Forwards a file on this server to another agent when request id 11 arrives. run takes the path,
 * an optional file name and the destination host and port from the request properties. It rejects
 * paths outside the data folder and names with an unaccepted extension.
 * AgentClientToSendDatabaseBackupFile then sends the file over an SSL connection built from
 * SKLMAgentUtil.loadSocketfactory. The transfer properties reported by the client go back to the
 * requester with status 0, and the client is closed in finally whatever the outcome.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.sklm.agent.client.AgentClientToSendDatabaseBackupFile;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.payload.AgentGenericResPayload;
import com.ibm.tklm.common.agent.client.payload.AgentResponseHeader;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * AgentSendBackupFileRequestProcessor.java
 * 
 * Request to Agent Sending Backup File.
 *
 */
public class AgentSendBackupFileRequestProcessor extends
		AgentRequestProcessor {

	/**
	 * Matches case 11 in AgentRequestProcessorFactory; getRequestId returns this value.
	 */
	private final int REQUEST_ID = 11;

	public AgentSendBackupFileRequestProcessor(SSLSocket clSocket,
			ObjectInputStream din, ObjectOutputStream dout,
			IAgentClientRequestPayload payload) {
		super(clSocket, din, dout, payload);
	}

	@Override
	public void run() {
		final String methodName = "run()";
		String message = "Send database backup file Services successful";

		debug.entry("AGENT", CLASS_NAME, methodName);

		Properties sendBackupFileproperties = super.payload.getProperties();
		debug.trace("AGENT", CLASS_NAME, methodName, "sendBackupFileproperties="
				+ sendBackupFileproperties);

		String filePath = sendBackupFileproperties
				.getProperty("filePath");

		String fileName = sendBackupFileproperties
				.getProperty("fileName");

		String destinationIp = sendBackupFileproperties
				.getProperty("destinationIp");

		int destinationPort = Integer
				.parseInt(sendBackupFileproperties
						.getProperty("destinationPort"));

		SSLSocketFactory sf = null;
		AgentClientToSendDatabaseBackupFile client = null;
		try {

			// The directory path is checked on its own first. When a file name is given, the
			// combined path is checked as well, because the name can change where the final path
			// points.
			File storefile = new File(filePath);
			if (!TKLMUtil.isFileWithinDataFolderPath(storefile)) {
				message = "CTGKM2997E";
				sendResponse(
						1,
						resource.getFormattedString(message,
								new Object[] { "send DB backup file service. Not valid file path." }));

				return;

			}

			// With no file name, only the directory check applies and the client receives a null
			// name.
			if (fileName != null) {
				storefile = new File(filePath, fileName);
				if (!TKLMUtil.isFileWithinDataFolderPath(storefile)) {
					message = "CTGKM2997E";
					sendResponse(
							1,
							resource.getFormattedString(message,
									new Object[] { "send DB backup file service. Not valid file path." }));

					return;

				}
				
				// The extension check runs only after both path checks pass. Each rejection sends
				// status 1 with the CTGKM2997E text and returns before any connection is opened.
				if (!TKLMUtil.isValidFileNameExtension(fileName)) {
					message = "CTGKM2997E";
					sendResponse(
							1,
							resource.getFormattedString(message,
									new Object[] { "send DB backup file service. Not valid file extension." }));

					return;

				}

			}

			sf = SKLMAgentUtil.loadSocketfactory();

			// The client is assigned before sending so that finally can close it even if
			// processSendFileRequest throws.
			client = new AgentClientToSendDatabaseBackupFile(destinationIp,
					destinationPort, sf, filePath, fileName);

			// send the backup file to the destination agent
			client.processSendFileRequest();

			Properties transferProperties = client
					.getTransferFileProperties();
			debug.trace("AGENT", CLASS_NAME, methodName, "transferProperties="
					+ transferProperties);

			IAgentClientResponsePayload resPayload = null;
			AgentResponseHeader header = null;

			header = new AgentResponseHeader(
					"2.0",
					0, message);
			// Unlike the failure replies, the success payload carries the client's transfer
			// properties back to the requester.
			resPayload = new AgentGenericResPayload(header, transferProperties);

			super.dout.writeObject(resPayload);

			super.dout.flush();

		} catch (Exception e) {
			// Exceptions during checks, setup or transfer use key CTGKM2997E and other throwables
			// use CTGKM2996E; both are sent with status 1.
			message = "CTGKM2997E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			sendResponse(
					1,
					super.resource.getFormattedString(message,
							new Object[] { "send DB backup file service" }));

		} catch (Throwable th) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, th);
			sendResponse(
					1,
					super.resource.getFormattedString(message,
							new Object[] { "send DB backup file service" }));

		} finally {
			// A failure while closing is only traced, so it never replaces a reply that was
			// already sent.
			try {
				if (client != null) {
					client.closeAgentClient();
				}
			} catch (AgentException e) {
				debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			}

		}

	}

	@Override
	public int getRequestId() {
		return this.REQUEST_ID;
	}
}
