package com.ibm.tklm.migration.ekm21;

class Password$PasswordMask extends Thread {
	final Password password;
	
    Password$PasswordMask(Password password) {
		this.password = password;
	}

	/** Used to stop the masking thread */
    private volatile boolean done = false;

    /** The string of text that masks any keyboard input */
    private static final String maskText;

	static {
		final char[] encoded = "".toCharArray();
		for (int i = 0, length = encoded.length; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0: {
					key = 0x35;
					break;
				}
				case 1: {
					key = 0x2C;
					break;
				}
				case 2: {
					key = 0x3F;
					break;
				}
				case 3: {
					key = 0x42;
					break;
				}
				default: {
					key = 0x5E;
				}
			}
			encoded[i] ^= key;
		}
		maskText = new String(encoded).intern();
	}
	
    /** A flag used to enable/disable printing of the mask text to the console */
    private boolean mask = false;

    /**
     * Begin masking keyboard input.
     */
    @Override
    public void run() {

        int priority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        try {
            while(!done) {
                if (mask) {
                    System.out.print(maskText);
                    try {
                        Thread.currentThread().sleep(1);
                    }
                    catch(InterruptedException ie) {
                    }
                }
            }
        }
        finally {
            Thread.currentThread().setPriority(priority);
        }
    }

    /**
     * Does nothing.
     */
    public void destroy()
    {
        // Do nothing
    }
    
    void setDone(boolean done) {
		this.done = done;
	}

	void setMask(boolean mask) {
		this.mask = mask;
	}
}
