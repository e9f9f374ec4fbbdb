package com.ibm.tklm.keyserver.ekm;

/**
 * A semaphore that extends CountingSemaphore by queueing waiting threads;
 * a released permit is handed to a queued waiter before the count is raised.
 */

public class QueuedSemaphore extends CountingSemaphore {

	public QueuedSemaphore(EkmManager owner, long initialPermits) { 
	    super(owner, initialPermits); 
		context2 = owner;
	}
    
    protected final WaiterQueue waiters = new WaiterQueue(this);
    final EkmManager context2;

    @Override
    public void acquire () throws InterruptedException {
        Waiter w = null;
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            if (permits > 0) {
                --permits; 
                return;
            }
            else {
                w = new Waiter(this);
                waiters.enqueue(w);
            }
        }
        w.waitForPermit(); 
    }

    @Override
    public synchronized void release() {
        for (;;) {
            Waiter w = waiters.dequeue();
            if (w == null) {
                ++permits; 
                return;
            }
            else if (w.signal()) 
                return;
        }
    }
}
