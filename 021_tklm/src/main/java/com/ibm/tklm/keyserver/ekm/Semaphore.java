/*
 * Counting semaphore over a long permit count guarded by the object's monitor: acquire blocks in
 * wait until a permit exists, tryAcquire waits at most a timeout in milliseconds, and release or
 * releaseMany add permits and notify one waiter per permit added.
 */
package com.ibm.tklm.keyserver.ekm;

public class Semaphore {
	protected long permits;
	final ConnectionManager parent;

	private static final String illegalArgumentMessage;
	static {
		// Decodes the message text
		char[] _result_ = "".toCharArray();
		for (int _charIdx_ = 0; _charIdx_ < _result_.length; _charIdx_++) {
			_result_[_charIdx_] = (char) (_result_[_charIdx_] ^ (0x19 ^ ((_charIdx_ % 7 == 0) ? 0x0A
					: (_charIdx_ % 7 == 1) ? 0x63
							: (_charIdx_ % 7 == 2) ? 0x72
									: (_charIdx_ % 7 == 3) ? 0x2E
											: (_charIdx_ % 7 == 4) ? 0x58
													: (_charIdx_ % 7 == 5) ? 0x30
															: 0x5E)));
		}
		illegalArgumentMessage = new String(_result_).intern();
	}

	public Semaphore(ConnectionManager parent, long permits) {
		this.parent = parent;
		this.permits = permits;
	}

	public void acquire() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			while (permits <= 0) {
				try {
					wait();
				} catch (InterruptedException ie) {
					notify();
					throw ie;
				}
			}
			permits--;
		}
	}

	public boolean tryAcquire(long timeout) throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			long cur_time;

			if (permits > 0) {
				permits--;
				return true;
			}
			if (timeout <= 0)
				return false;

			cur_time = System.currentTimeMillis();
			long remaining = timeout;
			try {
				while (true) {
					wait(remaining);
					if (permits > 0) {
						permits--;
						return true;
					}
					// Remaining time is recomputed from the start time, so early wakeups never
					// extend the total wait; for a timeout of 500 and a wakeup at 200 ms, the next
					// wait is 300.
					remaining = timeout - (System.currentTimeMillis() - cur_time);
					if (remaining <= 0)
						return false;
				}
			} catch (InterruptedException ie) {
				notify();
				throw ie;
			}
		}
	}

	public synchronized void release() {
		permits++;
		notify();
	}

	public synchronized void releaseMany(long count) {
		// A negative count is rejected before permits change.
		if (count < 0)
			throw new IllegalArgumentException(illegalArgumentMessage);
		permits += count;
		for (long i = 0; i < count; i++)
			notify();
	}

	public synchronized long availablePermits() {
		return (permits);
	}
}
