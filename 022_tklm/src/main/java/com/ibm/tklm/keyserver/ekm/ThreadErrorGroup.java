/*
 * A thread group that sends any exception left uncaught by one of its threads to the owning
 * manager's key server context to be logged.
 */
package com.ibm.tklm.keyserver.ekm;

class ThreadErrorGroup
	extends java.lang.ThreadGroup
    {
	public ThreadErrorGroup(TransportManager owner, String name)
	{
	    super(name);
	    this.owner = owner;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	    {
	    	EkmKeyServer context = TransportManager.contextOf(owner);
	    	// The message wraps the thread's toString between the two decoded entries.
	    	context.logThrowable(e, messages[0]+t.toString()+messages[1]);
	    }

	final TransportManager owner;
	static private final String[] messages;

	// Splits the encoded literal into length-prefixed chunks and decodes each one.
	static
	{
	    // The table holds exactly two slots, so the literal must split into at most two chunks.
	    String[] table = new String[2];
	    String packed = "";
	    int count = 0;
	    // This is the first chunk's length; each later chunk's length is read from the char just
	    // before it.
	    int length = 17;
	    int pos = 0;
	    while (true)
	    {
		char[] chars = packed.substring(pos, pos + length).toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
		    int mask;
		    switch (i % 7)
		    {
			case 0:
			    mask = 95;
			    break;
			case 1:
			    mask = 17;
			    break;
			case 2:
			    mask = 124;
			    break;
			case 3:
			    mask = 35;
			    break;
			case 4:
			    mask = 110;
			    break;
			case 5:
			    mask = 68;
			    break;
			default:
			    mask = 86;
			    break;
		    }
		    // Each char is XORed with 55 combined with a mask that cycles every 7 positions within
		    // the chunk.
		    chars[i] = (char) (chars[i] ^ (55 ^ mask));
		}
		table[count++] = new String(chars).intern();
		pos += length;
		if (pos >= packed.length())
		{
		    break;
		}
		length = packed.charAt(pos);
		pos++;
	    }
	    messages = table;
	}
    }
