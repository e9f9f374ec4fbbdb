/*
 * Runs as a privileged action that keeps draining the handler's pendingRequests list while the
 * running flag stays true. Each pass removes the first packet under the list's own lock and
 * transforms a non-empty packet with defaultStatusMask. A non-null result is passed to
 * handler.handle. It then polls the list size every 500 ms until an entry appears or running is
 * cleared. Every removal and size check synchronizes on the list object itself.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import java.security.PrivilegedExceptionAction;
import java.util.NoSuchElementException;

class QueueDrainer implements PrivilegedExceptionAction {

	QueueDrainer(EkmRequestHandler h) {
		this.dispatcher = h;
	}

	@Override
	public Object run() throws Exception {
		while (this.dispatcher.running) {
			byte[] packet = null;
			try {
				// If removal throws NoSuchElementException, it is only traced and packet stays
				// null for this pass.
				synchronized (this.dispatcher.pendingRequests) {
					packet = (byte[]) this.dispatcher.pendingRequests
							.removeFirst();
				}
				EkmRequestHandler.getDebug(this.dispatcher).trace(
						stringTable[3], EkmRequestHandler.getTag(),
						stringTable[1], stringTable[0]);
				EkmRequestHandler.getDebug(this.dispatcher).trace(
						stringTable[3], EkmRequestHandler.getTag(),
						stringTable[1], packet);
			} catch (NoSuchElementException nsee) {
				EkmRequestHandler.getDebug(this.dispatcher).trace(stringTable[3],
						EkmRequestHandler.getTag(), stringTable[1], nsee);
			} catch (Exception e) {
				e.printStackTrace();
				EkmRequestHandler.getDebug(this.dispatcher).trace(stringTable[3],
						EkmRequestHandler.getTag(), stringTable[1], e);
			}
			// Null or empty packets skip transformation entirely.
			if ((packet != null) && (packet.length != 0)) {
				byte[] results = this.dispatcher.transform(
						this.dispatcher.defaultStatusMask, packet);
				EkmRequestHandler.getDebug(this.dispatcher).trace(stringTable[3],
						EkmRequestHandler.getTag(), stringTable[1],
						stringTable[5] + this.dispatcher.defaultStatusMask);
				EkmRequestHandler.getDebug(this.dispatcher).trace(stringTable[3],
						EkmRequestHandler.getTag(), stringTable[1], stringTable[4]);

				if (results != null) {
					EkmRequestHandler.getDebug(this.dispatcher).trace(
							stringTable[3], EkmRequestHandler.getTag(),
							stringTable[1], results);
				}
				// A null result from transform means nothing is passed on for that packet.
				if (results != null) {
					this.dispatcher.handler.handle(results);
				}
			}
			int queueLength = 0;
			synchronized (this.dispatcher.pendingRequests) {
				queueLength = this.dispatcher.pendingRequests.size();
			}
			// running is rechecked on every poll, so clearing it ends both loops within about one
			// 500 ms sleep. An interrupt is only traced, and waiting continues.
			while ((queueLength == 0) && (this.dispatcher.running)) {
				if (queueLength == 0) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ie) {
						EkmRequestHandler.getDebug(this.dispatcher)
								.trace(stringTable[3], EkmRequestHandler.getTag(),
										stringTable[1], stringTable[2] + ie.getMessage());
					}
				}
				synchronized (this.dispatcher.pendingRequests) {
					queueLength = this.dispatcher.pendingRequests.size();
				}
			}
		}
		// The action produces no value; it returns only after running becomes false.
		return null;
	}

	final EkmRequestHandler dispatcher;

	// Strings are kept masked and are unmasked when the class is loaded.
	static {
		String[] table = { "", "", "", "", "", "" };
		for (int n = 0; n < table.length; n++) {
			char[] chars = table[n].toCharArray();
			// Each character is XORed with one of five keys chosen by its position mod 5; for
			// example, index 6 gives 6 % 5 = 1, so key 79.
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 42;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			table[n] = new String(chars).intern();
		}
		stringTable = table;
	}

	private static final String[] stringTable;
}
