/*
 * Streams the named file into the caller's output stream in 8192-byte chunks. Any read or write
 * failure becomes a KLMException that carries the download action, the file name and the cause.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.FileTransferServiceSpi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file's bytes into the caller's stream.
 */
public class FileTransferServiceImpl implements FileTransferServiceSpi {

	private static final String className = FileTransferServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();

	@Override
	public void getFileDataInOutputStream(String fileName, OutputStream outputstream) throws KLMException {
		debug.entry("server", className, "getFileDataInOutputStream");
		byte[] buf = new byte[8192];
		// Try-with-resources closes the file on every path, including a failed write. The caller's
		// output stream is neither flushed nor closed here.
		try (InputStream in = new FileInputStream(fileName)) {
			int n;
			// read returns -1 only at end of file. Writing just the first n bytes means a short
			// final read, e.g. 100 bytes, sends no stale bytes from the previous chunk.
			while ((n = in.read(buf)) != -1) {
				outputstream.write(buf, 0, n);
			}
		} catch (IOException e) {
			debug.trace("server", className, "getFileDataInOutputStream", e);
			throw new KLMException("CTGKM3462E", new Object[] { "download", fileName }, e);
		}
		// Not reached when an exception is thrown.
		debug.exit("server", className, "getFileDataInOutputStream");
	}
}
