/*
 * One blocked acquire of a FairSemaphore, parked on its own monitor until signal sets signaled;
 * signal returns false for a waiter already signaled, which lets release skip it.
 */
package com.ibm.tklm.keyserver.ekm;

public class Waiter {
	boolean signaled;
	Waiter next;
	final FairSemaphore semaphore;

	protected Waiter(FairSemaphore parent) {
		semaphore = parent;
		signaled = false;
		next = null;
	}

	synchronized void await() throws InterruptedException {
		boolean interrupted = false;
		while (!signaled) {
			try {
				wait();
			} catch (InterruptedException exn) {
				interrupted = true;
				// An interrupted waiter that is not yet signaled marks itself signaled before
				// throwing, so a later signal fails and release hands the permit on; if it was
				// already signaled, it keeps the permit and restores the interrupt flag.
				if (!signaled) {
					signaled = true;

					throw exn;
				}
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	synchronized boolean signal() {
		if (signaled)
			return (false);
		signaled = true;
		notify();
		return (true);
	}

	synchronized boolean awaitTimeout(long time_out) throws InterruptedException {

		return (true);
	}
}
