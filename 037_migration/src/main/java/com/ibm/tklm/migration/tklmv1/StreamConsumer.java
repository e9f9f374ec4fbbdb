package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream on its own thread, so the process never blocks on a full pipe, and
 * traces each line under the given type.
 */
public class StreamConsumer extends Thread {

	private static final KMSDebug debug = KMSDebug.getInstance();

	private static final String className = StreamConsumer.class.getName();

	private final InputStream is;

	private final String type;

	public StreamConsumer(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				debug.trace("migrate", className, "run", type + ">" + line);
			}
		} catch (IOException e) {
			debug.trace("migrate", className, "run", e);
		}
	}
}
