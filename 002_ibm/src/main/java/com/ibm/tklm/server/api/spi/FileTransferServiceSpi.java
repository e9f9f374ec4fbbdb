package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;

import java.io.OutputStream;

/**
 * Writes the file's bytes into a stream that the caller supplies. Any failure is reported only as
 * a KLMException.
 */
public interface FileTransferServiceSpi {

	/**
	 * Transfers the file data in OutputStream.
	 * 
	 * @param fileName path of the file to be transferred
	 * @param outputstream output stream of the file
	 */
	public void getFileDataInOutputStream(String fileName, OutputStream outputstream) throws KLMException;
}
