/*
 * Streams the contents of a named file into a caller-supplied OutputStream by delegating to the
 * FileTransferServiceSpi; opening and closing the stream are not handled here.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.FileTransferServiceSpi;

import java.io.OutputStream;

public class FileTransferService implements KLMService {

	private FileTransferServiceSpi spi;
	
	public FileTransferService(FileTransferServiceSpi spi) {
		this.spi = spi;
	}
	
	public void getFileDataInOutputStream(String filename, OutputStream outputStream) throws KLMException {
		spi.getFileDataInOutputStream(filename, outputStream);
	}
}
