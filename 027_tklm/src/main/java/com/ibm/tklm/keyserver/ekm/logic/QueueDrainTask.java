/*
 * Runs a worker loop that drains byte-array messages from owner.pending while owner.running stays
 * true. Each message goes to owner.processMessage along with owner.currentValue, and any non-null
 * reply goes to owner.jobQueue.sendMessage. Every read or removal on pending holds its monitor.
 * When the queue is empty, the loop polls its size instead of blocking, and run returns null once
 * running turns false.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import java.security.PrivilegedExceptionAction;
import java.util.NoSuchElementException;

class QueueDrainTask implements PrivilegedExceptionAction {
	final EkmKeyProcessor owner;
	
	private static final String[] strings;
	
	static {
		String[] tmp = new String[6];
		String[] encoded = { "", "", "", "", "", "" };

		for (int i = 0; i < encoded.length; i++)
		{
			// Reverses the XOR encoding of a string constant with a five-byte key.
			char [] xorToCharsTmp = encoded[i].toCharArray();
			int j = 0;
			do
			{
				char c;
				switch (j%5)
				{
				case 0:
					c = 74;
					break;
				case 1:
					c = 102;
					break;
				case 2:
					c = 14;
					break;
				case 3:
					c = 123;
					break;
				default:
					c = 27;
					break;
				}
				xorToCharsTmp[j] ^= c;
				j++;
			} while (j < xorToCharsTmp.length);
			tmp[i] = (new String(xorToCharsTmp).intern());
		}
		strings = tmp;
	}
	
	QueueDrainTask(EkmKeyProcessor processor) {
		owner = processor;
	}

	@Override
	public Object run() throws Exception {
			
		// running is checked only between messages, so a message already taken is still processed
		// and its reply sent before the loop ends.
		while (owner.running) {
			byte[] msg = null;

			try {
				synchronized (owner.pending) {					
					// On an empty list this throws NoSuchElementException, caught below, which
					// leaves msg null so processing is skipped.
					msg = (byte[]) owner.pending.removeFirst();
				}
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4],
						strings[3]);
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4],
						msg);
			} catch (NoSuchElementException exc) {
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4], exc);
			} catch (Exception exc) {
				exc.printStackTrace();
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4], exc);
			}

			// Null or empty arrays are dropped without calling processMessage.
			if (msg != null && msg.length != 0) {
				byte[] resp = owner.processMessage(owner.currentValue, msg);
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4],
						strings[2] + owner.currentValue);
				EkmKeyProcessor.getDebug(owner).trace(
						strings[0], EkmKeyProcessor.getLogSource(),
						strings[4], strings[1]);
				if (resp != null) {
					EkmKeyProcessor.getDebug(owner).trace(
							strings[0], EkmKeyProcessor.getLogSource(),
							strings[4],
							resp);
				}
				if (resp != null) {
					// A null reply means nothing is queued for sending.
					owner.jobQueue.sendMessage(resp);
				}
			}

			int queueSize = 0;

			synchronized (owner.pending) {
				queueSize = owner.pending.size();
			}

			// Because of this sleep interval, a new message or a stop request can wait about half
			// a second before the loop notices it.
			long time = 500;

			// Poll until new messages arrive or the processor stops.
			while (queueSize == 0 && owner.running) {
				if (queueSize == 0) {
					try {
						Thread.sleep(time);
					} catch (InterruptedException exc) {
						EkmKeyProcessor.getDebug(owner).trace(
								strings[0], EkmKeyProcessor.getLogSource(),
								strings[4],
								strings[5] + exc.getMessage());
					}
				}
				synchronized (owner.pending) {
					queueSize = owner.pending.size();
				}
			}
		}

		return null;		
	}
}
