/*
 * Request for sending a file: a path, a name, a byte buffer with read and remaining counts, and a
 * recipient folder, on top of the inherited properties. The header lives in this class's own
 * field, and the getter, setter and validate are all overridden to use it, so the superclass
 * header stays null. Those three must be changed together. validate checks only the header, so
 * every file field may be unset and the payload still passes.
 */
package com.ibm.tklm.common.agent.client.payload;

import com.ibm.tklm.common.agent.exception.AgentException;

public class AgentSendFileReqPayload extends AgentGenericReqPayload {

	private static final long serialVersionUID = 1L;
	private AgentRequestHeader requestHeader;
	private String filePath;
	private String fileName;
	private byte[] dataBytes;
	/**
	 * Stored as given; nothing ties this count or the remaining count to the buffer length.
	 */
	private int dataBytesRead;
	private long remainingDataBytes;
	private String receipentFolder;

	public AgentSendFileReqPayload() {

	}

	@Override
	public void validate() throws AgentException {

		if (requestHeader == null)
			throw new AgentException("AgentSendFileReqPayload validation failed, client version value is missing.");

		requestHeader.validate();
	}

	public AgentRequestHeader getRequestHeader() {

		return requestHeader;
	}

	public void setRequestHeader(AgentRequestHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}
	
	public long getRemainingDataBytes() {
		return remainingDataBytes;
	}

	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public void setRemainingDataBytes(long remainingDataBytes) {
		this.remainingDataBytes = remainingDataBytes;
	}
	
	public int getDataBytesRead() {
		return dataBytesRead;
	}

	public void setDataBytesRead(int dataBytesRead) {
		this.dataBytesRead = dataBytesRead;
	}

	public void setReceipentFolder(String loc) {
		receipentFolder = loc;
	}

	public String getReceipentFolder() {
		return receipentFolder;
	}
	
}
