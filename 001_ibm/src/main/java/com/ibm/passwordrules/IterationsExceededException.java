package com.ibm.passwordrules;

/**
 * This exception should be thrown by the generate() method of the PasswordGeneratorInterface when
 * the number of iterations expended by the generator (within a single execution) exceeds a certain
 * limit.
 */
public class IterationsExceededException extends Exception {

	private static final long serialVersionUID = 7805683749358008223L;
	
	/** This is the unique identifier for the error message **/
	public static final String ITERATIONS_EXCEEDED = "com.ibm.passwordrules.ITERATIONS_EXCEEDED";
	
	private int count = 0;

	/**
	 * Creates a new IterationsExceededException object with the indicated number of iterations.
	 * @param count number of iterations performed
	 */
	public IterationsExceededException(int count) {
		// The message is always the fixed ITERATIONS_EXCEEDED key. The iteration count is
		// available only through getCount, so message lookups must read it separately.
		super(ITERATIONS_EXCEEDED, null);
		this.count = count; 
	}
	
	/**
	 * Returns the number of generator iterations performed.
	 * @return number of iterations
	 */
	public int getCount() {
		return count;
	}

}
