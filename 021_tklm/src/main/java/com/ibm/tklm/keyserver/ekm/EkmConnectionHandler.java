package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class EkmConnectionHandler implements Runnable {

	
	public KeyServerManager server;
	CompletionCallback callback;
	
	private SpikeLogic spikeLogic;
	public Transport transport;
	private static String logTag;
	private KMSDebug debug;

	private static final String[] STRINGS;

	static {
		// Decode the packed string table: two packed blocks, each a run of
		// length-prefixed chunks, decoded with their own key
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 28;
		int pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, 123);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = 25;
		pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, 1);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}
		STRINGS = table;
		logTag = STRINGS[6];
	}

	/**
	 * Decodes one chunk of the string table with the given key
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Param trans holds the client connection
	 * Param listener is notified when the handler finishes
	 * Param server holds key materials, password, and config settings
	 */	
	EkmConnectionHandler(CompletionCallback listener,
			Transport trans, KeyServerManager server)
			throws KLMException {

		this.debug = KMSDebug.getInstance();
		callback = null;

		if (trans == null || server == null) {
			throw wrapException(new KLMException(STRINGS[0]));
		}
		
		this.server = server;
		this.transport = trans;
		debug.trace(STRINGS[5],logTag,STRINGS[3],STRINGS[2] + 
				trans.getInetAddress());
		debug.trace(STRINGS[7],logTag,STRINGS[1],STRINGS[4] + trans.getPort());

		this.callback = listener;

	}

	/**
	 * Implements a runnable object to execute
	 */
	@Override
	public void run() {

		try {
			
			spikeLogic = new SpikeLogic(transport, server);						
			spikeLogic.start();
		
		} catch (Exception e) {
			// ignored; the callback is notified in any case
		} 
		
		callback.onComplete();
		
	}
	
	/**
	 * Stops spike from running
	 */
	void stopLogic()
	{
		spikeLogic.dispose();
	}

	/**
	 * Returns the given exception unchanged
	 */
	private static KLMException wrapException(KLMException lc) {

		return lc;
	}
	
}
