/*
 * Implements a counting semaphore guarded by the object's own monitor. acquire blocks until the
 * count is positive and takes one permit. tryAcquire takes one at once, or waits up to a timeout
 * in milliseconds. release and releasePermits add permits and wake waiting threads. The permit
 * count is the only shared state, and this class reads and changes it only while holding the
 * monitor.
 */
package com.ibm.tklm.keyserver.ekm;

public class CountingSemaphore
{
  protected long permits;
  
  private static final String negativePermitsMessage;

  static
  {
    final int[] masks = {92, 94, 88, 118, 78, 89, 83};
    char[] chars = "".toCharArray();
    int index = 0;
    // each character is XORed with the key and a mask chosen by its position
    do
    {
      chars[index] = (char) (chars[index] ^ (117 ^ masks[index % 7]));
      index++;
    } while (index < chars.length);
    negativePermitsMessage = new String(chars).intern();
  }
  
  public CountingSemaphore(final EkmSessionManager owner, final long permits)
  {
    this.owner = owner;
    this.permits = permits;
  }

  final EkmSessionManager owner;
  
  public void acquire()
      throws InterruptedException
  {
    if (Thread.interrupted ())
    {
      throw new InterruptedException();
    } 
    synchronized (this) 
    { 
      try 
      { 
        while (permits <= 0L)
        {
          // The count is checked again after each wake-up, because another thread may have taken
          // the permit first or the wake-up may be spurious.
          wait(); 
        } 
        --permits;
      } 
      catch (final InterruptedException ie)
      {
        // Passes on a notification this thread may have received before the interrupt, so a
        // released permit can still wake another waiter.
        notify(); 
        throw ie;
      } 
    } 
  }

  public boolean tryAcquire(final long n) throws InterruptedException
  {
    if (Thread.interrupted ())
    {
      throw new InterruptedException();
    } 
    synchronized (this)
    {
      if (permits > 0) 
      { 
        --permits; 
        return true; 
      } 
      if (n <= 0)
      {
        return false; 
      } 
      final long l = System.currentTimeMillis(); 
      long p = n; 
      try 
      { 
        do 
        {
          wait(p); 
          if (permits > 0)
          { 
            --permits; 
            return true; 
          } 
          // The remaining wait is the timeout minus the time already spent. For example, with
          // n=1000 and 300 ms elapsed, p becomes 700; once p reaches zero or less the loop ends
          // and false is returned.
          p = n - (System.currentTimeMillis() - l); 
        } while (p > 0); 
      } 
      catch (final InterruptedException ie)
      {
        notify(); 
        throw ie; 
      } 
    }
    return false; 
  }

  public synchronized void release()
  {
    ++permits; 
    notify();  
  }
  
  public synchronized void releasePermits(final long n) 
  { 
    if (n < 0) 
    {
      throw new IllegalArgumentException(negativePermitsMessage); 
    } 
    permits += n; 
    // Sends one notify per added permit, so up to n waiters wake, each able to take one permit.
    for (long p = 0; p < n; ++p)
    { 
      notify(); 
    } 
  }
  
  public synchronized long availablePermits() 
  { 
    return permits; 
  }
}
