/*
 * Drains queued outbound messages in a loop for a MessageCatalog owner, sharing its pending list,
 * running flag, target, transform and sender. Each pass removes the first message under the
 * pending list's lock, transforms it for the owner's target and sends any non-null result. It then
 * polls the queue size every 500 ms until a message arrives or running turns false. An empty queue
 * at removal is logged, not fatal, and run returns null once running is false.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import java.security.PrivilegedExceptionAction;
import java.util.NoSuchElementException;

class OutboundMessageWorker implements PrivilegedExceptionAction {

	final MessageCatalog owner;
	
	private static final String[] strings = {
			s2(""), 
			s2(""), 
			s2(""), 
			s2(""), 
			s2(""), 
			s2("")
	};
	
	/**
	 * Unlike EkmSpikeService.s2, the char array goes straight to the XOR with no single-character
	 * step. xorFromIndex reduces the index itself, so position 8 uses key 13.
	 */
	private static String s2(String s) {
		return fromXorChars(s.toCharArray());
	}
	
	// XORs every character with a key that repeats every five positions
	private static String fromXorChars(char[] x) {
	    int index = 0;
	    do {
	        x[index] ^= xorFromIndex(index);
	        index++;
	    } while (index < x.length);
	    return new String(x).intern();
	}
	
	/**
	 * Get the xor key for the given index.
	 * @param index the index to use.
	 * @returns the short xor key.
	 */
	private static short xorFromIndex(int index) {
	    index %= 5;
	    switch (index) {
	        case 0:
	            return (short) 3;
	        case 1:
	            return (short) 38;
	        case 2:
	            return (short) 80;
	        case 3:
	            return (short) 13;
	        default:
	            return (short) 73;
	    }
	}

	OutboundMessageWorker(MessageCatalog owner) {
		this.owner = owner;
	}

	@Override
	public Object run() throws Exception {
		// running is checked only here and in the wait loop, so a stop takes effect after the
		// current message is handled.
		while (owner.running) {
			byte[] msg = null;
			try {
				// Locking owner.pending puts this removal and the size checks below on the same
				// monitor.
				synchronized (owner.pending) {
					msg = (byte[]) owner.pending.removeFirst();
				}

				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3], strings[2]);
				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3], msg);
			} catch (NoSuchElementException nse) {
				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3], nse);
			} catch (Exception e) {
				e.printStackTrace();
				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3], e);
			}
			
			// Null and zero-length messages are neither transformed nor sent.
			if (msg!=null && msg.length!=0) {
				byte[] result = owner.transform(owner.target, msg);
				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3],
						strings[1] + owner.target);
				MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3],
						strings[0]);
				if (result != null) {
					MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3], result);
				}
				
				// A null transform result is dropped, and nothing is sent.
				if (result != null)
					owner.sender.sendMsg(result);
			}
			
			int size = 0;
			synchronized (owner.pending) {
				size = owner.pending.size();
			}

			// This loop polls rather than blocks. Each sleep is 500 ms, so a new message can wait
			// up to about half a second, and an interrupt is logged while polling continues.
			while (size == 0 && owner.running) {
				if (size == 0)
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						MessageCatalog.getLogger(owner).trace(strings[5], MessageCatalog.logTag(), strings[3],
								strings[4] + e.getMessage());
					}

				synchronized (owner.pending) {
					size = owner.pending.size();
				}
			}
		}
		return null;
	}

}
