/*
 * Thread that prints maskString to standard output about once a millisecond while mask is true,
 * loops without printing while it is false, and ends once setDone(true) is seen. Its priority is
 * raised to the maximum for the whole loop and restored on exit.
 */
package com.ibm.tklm.migration.ekm21;

@SuppressWarnings({"unused","rawtypes"})
class PasswordMask extends Thread {
		// Volatile, so a setDone call from the prompting thread is seen by the loop in run.
		private volatile boolean done = false;
		private boolean mask = false;

		void setDone(boolean do_) {
			this.done = do_;
		}
		void setMask(boolean mask_) {
			this.mask = mask_;
		}

		public void run() {
			int priority = Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try
			{
				while(done == false) 
				{
					// While mask is false the loop keeps running without sleeping.
					if(mask)
					{
						System.out.print(maskString);
						try
						{
							Thread.currentThread();
							Thread.sleep(1L);
						} catch(InterruptedException e)
						{
						}
					}
				
				}
			} finally
			{
				// Restored in finally, so the priority returns to its old value even if the loop
				// throws.
				Thread.currentThread().setPriority(priority);
			}
		}
		// Overrides Thread.destroy with an empty body, so calling it has no effect.
		public void destroy() {
		}

		private static final String maskString;

		static {
			String s = "";
	        String p = fromXorChars(s.toCharArray());
			maskString = p;		
		}
	
		// Each character is XORed with a key repeating every five positions.
		private static String fromXorChars(char xorData[])
		{
			int k = xorData.length;
			for (int i = 0; i < k; i++)
			{
				int key;
				switch(i % 5)
				{
				case 0:
					key = 93;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 9;
					break;
				}
				xorData[i] = (char)(xorData[i] ^ key);
			}
			return new String(xorData).intern();
		}

	}
