/*
 * Reports any exception that escapes a thread in this group. It finds the key server tied to the
 * owning session manager and passes the throwable to that server's auditError, together with a
 * message that wraps the thread's description in two strings from a table built at class load.
 */
package com.ibm.tklm.keyserver.ekm;

class ErrorHandlingThreadGroup extends ThreadGroup {
	public ErrorHandlingThreadGroup(final EkmSessionManager owner, final String s) {
		super(s);
		this.owner = owner;
	}


	/**
	 * Replaces ThreadGroup's default handling of exceptions from threads in this group that have
	 * no handler of their own.
	 */
	public void uncaughtException(final Thread t, final Throwable e) { 
		EkmKeyServer s = EkmSessionManager.contextOf(owner); 
		StringBuilder errorMsg = new StringBuilder();

		// The message reads msgs[1], then the thread's description, then msgs[0].
		errorMsg.append(msgs[1]).append(t.toString()).append(msgs[0]); 

		s.auditError(e, errorMsg.toString()); 
	}

	final EkmSessionManager owner;
	
	private static final String[] msgs;
  static {
    String[] strings = new String[2];
    int stringCount = 0;
    final int[] masks = {81, 126, 22, 85, 47, 24, 60};
    // the strings are stored as length-prefixed chunks
    String block = "";
    int blockLength = block.length();
    char chunkLength = '\n';
    int position = -1;
    while (true) {
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (31 ^ masks[index % 7]));
        index++;
      } while (index < chars.length);
      strings[stringCount++] = new String(chars).intern();
      position += chunkLength;
      // Parsing ends once the position passes the block's end, so the number of chunks must match
      // the two table slots.
      if (position < blockLength) {
        chunkLength = block.charAt(position);
      } else {
        break;
      }
    }
    msgs = strings;
  }
}
