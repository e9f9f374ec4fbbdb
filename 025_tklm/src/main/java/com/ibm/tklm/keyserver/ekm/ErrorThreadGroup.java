/*
 * Routes exceptions that escape threads of this group to the owning manager's logger. The logged
 * text puts the thread's description between two message strings, which are decoded once when the
 * class loads.
 */
package com.ibm.tklm.keyserver.ekm;

class ErrorThreadGroup extends ThreadGroup 
{
    final EkmManager context;
private static final String[] messages;

	static {
		String[] decoded = new String[2];
		unpack("", 10, decoded, 0);
		messages = decoded;
	}

	/** Splits a string of length-prefixed parts and stores each decoded part. */
	private static void unpack(String packed, int firstLength, String[] target, int count) 
	{
		int partLength = firstLength;
		int position = 0;
		while (true) {
			target[count++] = decode(packed.substring(position, position + partLength));
			position += partLength;
			if (position >= packed.length()) {
				return;
			}
			// After the first part, each part is preceded by one char whose code is that part's
			// length.
			partLength = packed.charAt(position);
			position++;
		}
	}

	/** Reverses the XOR scrambling of a string constant. */
	private static String decode(String encoded) 
	{
		int[] masks = {1, 43, 123, 36, 119, 118, 111};
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			// XOR is its own inverse, so applying the key and the mask for the char's position
			// modulo 7 restores the stored text.
			chars[index] ^= 120 ^ masks[index % 7];
		}
		return new String(chars).intern();
	}

	public ErrorThreadGroup(EkmManager owner, String threadGroupNameEKM) 
	{
		super(threadGroupNameEKM);
		context = owner;
	}
    @Override
    public void uncaughtException(Thread t, Throwable e) 
    {
	    	// messages[1] precedes the thread's text and messages[0] follows it.
	    	EkmManager.ownerOf(context).logThrowable(e, messages[1]+t.toString()+messages[0]);
	}
}
