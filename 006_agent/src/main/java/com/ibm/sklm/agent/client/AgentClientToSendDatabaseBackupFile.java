/*
 * Sends one backup file to an agent over the connection that the AgentClient superclass opens.
 * processSendFileRequest writes a send-file request object and reads back the server's reply,
 * which gives the target path and name. It stores that path and name in properties, then streams
 * the file's raw bytes in fixed-size chunks on the same object stream. Callers read
 * getTransferFileProperties after the send; before it, the getter returns null.
 */
package com.ibm.sklm.agent.client;

import com.ibm.io.async.Timer;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.client.AgentClient;
import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.AgentSendFileReqPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientResponsePayload;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class AgentClientToSendDatabaseBackupFile extends AgentClient {
	protected static final String CLASS_NAME = AgentClientToSendDatabaseBackupFile.class
			.getName();

	/**
	 * Chunk size for each read from the file and each write to the socket.
	 */
	private final int BUFFER_SIZE = 8192;
	private String filePath = null;
	private String fileName = null;
	private String receipentFolder = null;
	private Properties transferFileProperties = null;

	/**
	 * filePath is the local directory; a null fileName makes processSendFileRequest pick the
	 * latest backup in that directory.
	 */
	public AgentClientToSendDatabaseBackupFile(String ip, int port,	SSLSocketFactory sf,
			String filePath, String fileName) throws Exception {
		super(ip, port, sf);
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public AgentClientToSendDatabaseBackupFile(String ip, int port,	SSLSocketFactory sf,
			String filePath, String fileName, String receipentFolder) throws Exception {
		this(ip, port, sf, filePath, fileName);		
		this.receipentFolder = receipentFolder;		
	}
	
	/**
	 * Leaves filePath, fileName and receipentFolder null, so none is set by this constructor.
	 */
	public AgentClientToSendDatabaseBackupFile(String ip, int port,	SSLSocketFactory socketFactory) throws AgentException {
		super(ip, port, socketFactory);
	}

	public IAgentClientResponsePayload processSendFileRequest()
			throws AgentException {
		final String methodName = "processSendFileRequest(AgentSendFileReqPayload)";
		debug.entry("AGENT", CLASS_NAME, methodName);
		IAgentClientResponsePayload resPayload = null;		
		FileInputStream fin = null;

		// use the latest backup file if no file name was given
		if (fileName == null) {
			// Stores the chosen name in the field, so a later call on the same instance sends the
			// same file.
			fileName = SKLMAgentUtil.getLatestBackupFile(filePath).getName();
		}
		
		File latestDbBackupFile = new File(filePath, fileName);

		ObjectInputStream din = null;
		ObjectOutputStream dout = null;
		
		try {						
			// The output stream is built first because ObjectInputStream's constructor blocks
			// until the peer's stream header arrives.
			dout = new ObjectOutputStream(outs);
			din = new ObjectInputStream(ins);
			// only the reply classes that the agents send may be read
			din.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.ibm.tklm.common.agent.client.payload.AgentSendFileReqPayload;"
					+ "com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;"
					+ "java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
			debug.trace("AGENT", CLASS_NAME, methodName, "Send file request initialised.");

			byte[] fileByteArray = new byte[this.BUFFER_SIZE];

			fin = new FileInputStream(latestDbBackupFile);
			int byteRead = 0;
			long bytesReadSoFar = 0;
			// The length is read once, before sending, and is used only for the remaining-bytes
			// trace.
			long fileByteLength = latestDbBackupFile.length();
			long remainingDataBytes = 0;
			
			debug.trace("AGENT", CLASS_NAME, methodName, "fileByteLength-" + fileByteLength);	
			
			AgentRequestHeader reqHeader = new AgentRequestHeader(
					"1.0",
					18);			
			AgentSendFileReqPayload req = new AgentSendFileReqPayload();
			req.setRequestHeader(reqHeader);
			req.setFileName(fileName);
			req.setFilePath(filePath);
			// Without a recipient folder the request carries none, whatever the payload's default
			// is.
			if(receipentFolder != null){
				req.setReceipentFolder(receipentFolder);
			}
			
			// Still zero here, so the request always carries zero remaining bytes.
			req.setRemainingDataBytes(remainingDataBytes);
			dout.writeObject(req);
			dout.flush();
			
			// The server replies with the target file path and name
			AgentSendFileReqPayload transferFileRes = (AgentSendFileReqPayload)din.readObject();			
			// Keys are "filePath" and "fileName", taken from the server's reply rather than the
			// local values.
			transferFileProperties = new Properties();			
			transferFileProperties.put("filePath", transferFileRes.getFilePath());
			transferFileProperties.put("fileName", transferFileRes.getFileName());
			
			debug.trace("AGENT", CLASS_NAME, methodName, "transferFileProperties-"+transferFileProperties);			
			// The bytes follow the request object raw on the same stream. For example, a
			// 20000-byte file goes as 8192, 8192 and 3616 bytes, and the trace shows 11808, 3616
			// and 0 remaining.
			while ((byteRead = fin.read(fileByteArray, 0, this.BUFFER_SIZE)) != -1) {
				dout.write(fileByteArray, 0, byteRead);
				dout.flush();				
				bytesReadSoFar = bytesReadSoFar + byteRead;
				remainingDataBytes = fileByteLength - bytesReadSoFar;		
				
				debug.trace("AGENT", CLASS_NAME, methodName, "bytesReadSoFar="+bytesReadSoFar+" remainingDataBytes="+remainingDataBytes);	
			}
			
			// Pauses three seconds after the last chunk; no reply is read after the bytes.
			Timer.sleep(3000);			
		} catch (Exception ex) {
			debug.trace("AGENT", CLASS_NAME, methodName,"Error while sending file("+latestDbBackupFile.getName()+") request processing.", ex);			
			// Any failure, including a missing file or a rejected reply class, is wrapped with the
			// file name.
			throw new AgentException (
					"Error while sending file("+latestDbBackupFile.getName()+") request processing.", ex);
		} finally {
			try {
				// Only the file stream is closed here; dout and din are not closed.
				if(fin != null){
					fin.close();
				}				
			} catch (IOException e) {
				debug.trace("AGENT", CLASS_NAME, methodName, "Error while closing FileInputStream", e);
				throw new AgentException("Error while closing FileInputStream", e);
			}			
		}		
		debug.exit("AGENT", CLASS_NAME, methodName);
		// Returns null on success, because resPayload is never assigned.
		return resPayload;
	}

	public Properties getTransferFileProperties() {
		return transferFileProperties;
	}
}
