/*
 * Receives a backup file from the connected client and stores it under the data folder of the
 * configuration location. run works out the target folder and file from the request payload and
 * checks the path and the file extension. It replies with status 1 at the first check that fails.
 * Otherwise it sends the stored name back over the socket, then copies raw bytes from the input
 * stream into the file, and finally reports the outcome.
 */
package com.ibm.sklm.agent.processor;

import com.ibm.tklm.common.agent.client.payload.AgentRequestHeader;
import com.ibm.tklm.common.agent.client.payload.AgentSendFileReqPayload;
import com.ibm.tklm.common.agent.client.payload.IAgentClientRequestPayload;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.net.ssl.SSLSocket;

public class AgentTransferBackupFileRequestProcessor extends AgentRequestProcessor {

	private final int BUFFER_SIZE = 8192;
	private AgentSendFileReqPayload agentReqPayload;
	private final int REQUEST_ID = 18;
	
	public AgentTransferBackupFileRequestProcessor(SSLSocket clSocket, ObjectInputStream din, ObjectOutputStream dout, IAgentClientRequestPayload payload) {
		super(clSocket, din,dout, payload );
		this.agentReqPayload = (AgentSendFileReqPayload) payload;
	}
	
	@Override
	public void run() {
		String methodName = "run()";
		debug.entry("AGENT", CLASS_NAME, methodName);
		int retStatus= 0;
		// Set on each early rejection so that the finally block, which still runs after those
		// returns, does not send a second response.
		boolean responseSent = false;
		String message = "";
		byte[] fileBytes = new byte[BUFFER_SIZE];
		int bytesRead = 0;
		FileOutputStream fos=null;
		try {
			
			debug.trace("AGENT", CLASS_NAME, methodName, "receipent folder="+agentReqPayload.getReceipentFolder());

			/*
			 * Validate the data path before performing the operation.
			 */
			File storefilePathFile;
			String datafilePath = TKLMUtil.getConfigLocation()+ File.separatorChar + "data" + File.separatorChar;
			String storefilePath;
			
			// A missing recipient folder falls back to the agent subfolder: folder backup gives
			// <config>/data/backup, and no folder gives <config>/data/agent.
			if (agentReqPayload.getReceipentFolder() == null){
				storefilePath = datafilePath + "agent";
			} else {
				storefilePath = datafilePath + agentReqPayload.getReceipentFolder();
			}

			storefilePathFile = new File(storefilePath);
			
			if (!TKLMUtil.isFileWithinDataFolderPath(storefilePathFile)) {
				message = "CTGKM2997E";
				sendResponse(1,resource.getFormattedString(message,"transfer DB backup file service. Not valid file path."));
				responseSent = true;
				return;
			}
			
			// The folder check runs again after mkdirs, so the directories that now exist on disk
			// are checked too before any file is opened.
			storefilePathFile.mkdirs();
			
			if (!TKLMUtil.isFileWithinDataFolderPath(storefilePathFile)) {
				message = "CTGKM2997E";
				sendResponse(1,resource.getFormattedString(message,"transfer DB backup file service. Not valid file path."));
				responseSent = true;
				return;
			}
			
			String fileName = agentReqPayload.getFileName();
	
			if (!TKLMUtil.isValidFileNameExtension(fileName)) {
				message = "CTGKM2997E";
				sendResponse(1,resource.getFormattedString(message,"transfer DB backup file service. Not valid file extension."));
				responseSent = true;
				return;
			}
			String storefileName = storefilePath + File.separatorChar + fileName;
			File storefile = new File(storefileName);
			
			// The full file path is checked as well, because the file name comes from the request
			// and is joined onto the already checked folder.
			if (!TKLMUtil.isFileWithinDataFolderPath(storefile)) {
				message = "CTGKM2997E";
				sendResponse(1,resource.getFormattedString(message,"transfer DB backup file service. Not valid file path."));
				responseSent = true;
				return;
			}
			
			fos =new FileOutputStream(storefile);
			debug.trace("AGENT", CLASS_NAME, methodName, "storing the file - "+fileName);
			// Before any bytes are read, a request with header type 11 carrying the final file
			// name and folder goes back to the peer.
			AgentRequestHeader reqHeader = new AgentRequestHeader("2.0",11);
			AgentSendFileReqPayload req = new AgentSendFileReqPayload();
			req.setRequestHeader(reqHeader);
			req.setFileName(storefileName);
			req.setFilePath(storefilePath );
			dout.writeObject(req);
			dout.flush();
			// The loop ends only when read returns -1, so the sender must close its side of the
			// stream; each chunk is at most 8192 bytes and is written and flushed at once.
			while((bytesRead=din.read(fileBytes, 0, BUFFER_SIZE))!=-1) {
				debug.trace("AGENT", CLASS_NAME, methodName, " bytesRead="+bytesRead);
				fos.write(fileBytes, 0, bytesRead);
				fos.flush();
			}
			message = "Successfuly received the file";
			debug.trace("AGENT", CLASS_NAME, methodName, "Successfuly received the file");
		} catch (IOException ie) {
			// I/O failures, other exceptions and errors each get their own message key, and all of
			// them set status 1.
			message = "CTGKM2994E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, ie);
			retStatus=1;
		} catch (Exception e) {
			message = "CTGKM2997E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			retStatus=1;
		} catch (Throwable e) {
			message = "CTGKM2996E";
			debug.trace("AGENT", CLASS_NAME, methodName, message, e);
			retStatus=1;
		}finally {
			if (fos!=null) {
			   try {  fos.close();} catch(IOException e) {
				   debug.trace("AGENT", CLASS_NAME, methodName,"Error while trasnfering backup file request", e);
				   retStatus=1;
				   message = "Failed";
			   }
			}
			// One response is sent per request, either an early rejection above or this one,
			// carrying the final status; a failed close also makes it status 1.
			if (!responseSent) {
			  sendResponse(retStatus, resource.getFormattedString(message,"transfer DB backup file service"));
			}
		}
		
		debug.exit("AGENT", CLASS_NAME, methodName);
	}

	@Override
	public int getRequestId() {
		return REQUEST_ID;
	}
}
