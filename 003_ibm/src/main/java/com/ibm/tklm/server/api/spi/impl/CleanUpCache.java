/*
 * Runs a background thread that periodically trims the user cache held by
 * AuthorizationServiceImpl. Each cycle sleeps for the configured interval; if the cache then holds
 * more than 100 entries, the thread removes ids from the front of AuthorizationServiceImpl's id
 * list, together with their cache entries, and then re-reads the interval from configuration. One
 * instance is created when the class loads, and the constructor does not start it, so some caller
 * must. stopThread clears the loop flag, interrupts and joins the thread, and then drops the
 * singleton.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

public class CleanUpCache extends Thread
{
    /**
     * Cleared by setInLoop or stopThread; the loop tests it both before each cycle and right after
     * each sleep.
     */
    boolean inLoop = true;

    /**
     * Default used when the configuration cannot be loaded; otherwise the constructor replaces it
     * with getIntervalTime.
     */
    private long sleepTime = 15 * 60 * 1000; // 15 minutes

    /**
     * Cleanup starts only above the upper limit and trims toward the lower one; for example, 130
     * entries gives 130 - 50 = 80 removals, leaving 50.
     */
    private int cacheUpperLimit = 100;

    private int cacheLowerLimit = 50;

    private static KMSDebug debug = APIUtil.getDebug();

    private Config config;

    private static CleanUpCache singleton = new CleanUpCache();

    public static CleanUpCache getInstance()
    {
        return singleton;
    }

    /**
     * If configuration loading fails, the error is only traced and the 15-minute default stays in
     * effect.
     */
    CleanUpCache()
    {
        try
        {
            config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
            config.init();
            sleepTime = getIntervalTime();
        }
        catch (KLMException ex)
        {
            debug.trace("klmapi", "CleanUpCache", "CleanUpCache()", ex);
        }
    }

    @Override
    public void run()
    {
        debug.entry("klmapi", "CleanUpCache", "run");
        debug.trace("klmapi", "CleanUpCache", "run", "sleep time is " + sleepTime);

        while (inLoop)
        {
            // Suspend the execution for sometime
            try
            {
                // An interrupt from stopThread ends the sleep early; the catch only traces it, and
                // the inLoop test below then leaves the loop.
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException ex)
            {
                debug.trace("klmapi", "CleanUpCache", "run", "CleanUpCache InterruptedException:" + ex.getLocalizedMessage());
            }

            if (!inLoop)
            {
                debug.trace("klmapi", "CleanUpCache", "run", "not inLoop");
                break;
            }

            debug.trace("klmapi", "CleanUpCache", "run", Thread.currentThread().toString() + ", user ids: " + AuthorizationServiceImpl.getUserIds().size() + ", cache size: " + AuthorizationServiceImpl.getUserCache().size());
            debug.trace("klmapi", "CleanUpCache", "run", Thread.currentThread().toString() + ", user ids: " + AuthorizationServiceImpl.getUserIds());
            debug.trace("klmapi", "CleanUpCache", "run", Thread.currentThread().toString() + ", cache: " + AuthorizationServiceImpl.getUserCache());

            // trim the cache down to cacheLowerLimit entries, oldest ids first.
            if (AuthorizationServiceImpl.getUserIds() != null && AuthorizationServiceImpl.getUserCache().size() > cacheUpperLimit)
            {
                debug.trace("klmapi", "CleanUpCache", "run", Thread.currentThread().toString() + " need to clean up");
                // The number to remove is fixed once, from the cache size at the start of the
                // cleanup.
                int neededRemoved = AuthorizationServiceImpl.getUserCache().size() - cacheLowerLimit;

                for (int i = 0; i < neededRemoved; i++)
                {
                    try
                    {
                        // Removing from index 0 shortens the id list on every pass; an exception
                        // here is traced, and that pass still counts toward neededRemoved.
                        String id = (String) AuthorizationServiceImpl.getUserIds().remove(0);
                        debug.trace("klmapi", "CleanUpCache", "run", "user id to be removed: " + id);
                        if (AuthorizationServiceImpl.getUserCache() != null)
                        {
                            if (AuthorizationServiceImpl.getUserCache().remove(id) == null)
                            {
                                debug.trace("klmapi", "CleanUpCache", "run", "user " + id + " has no entry in the cache");
                                // we remove an id from the queue, but did not remove any cache content
                                i--;
                            }
                            else
                            {
                                debug.trace("klmapi", "CleanUpCache", "run", "remove user " + id);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        debug.trace("klmapi", "CleanUpCache", "run", ex);
                    }
                }

                // Re-set the sleep interval
                long time = getIntervalTime();
                // The interval is re-read only after a cleanup, not on cycles where the cache
                // stays under the upper limit.
                if (time != sleepTime)
                {
                    debug.trace("klmapi", "CleanUpCache", "run", "sleep time =" + time);
                    setInterval(time);
                }
                // Log the remaining cache size for debugging
                debug.trace("klmapi", "CleanUpCache", "run", Thread.currentThread().toString() + ", after clean up, users in cache: " + AuthorizationServiceImpl.getUserCache().size() + "cache size " + AuthorizationServiceImpl.getUserCache().size());
            }
            else
            {
                debug.trace("klmapi", "CleanUpCache", "run", "size of cache is " + AuthorizationServiceImpl.getUserCache().size() + ", ids are " + AuthorizationServiceImpl.getUserIds().size() + " , no cleanup action.");
            }
        }

        debug.exit("klmapi", "CleanUpCache", "run");
    }

    // Set the variable for stopping the thread
    public void setInLoop(boolean inLoop)
    {
        this.inLoop = inLoop;
    }

    // Set the sleep time to another number
    public void setInterval(long time)
    {
        sleepTime = time;
    }

    /**
     * Reads pcache.refresh.interval as whole minutes and returns milliseconds, so "5" gives
     * 300000; a missing, negative or unparsable value gives 15 minutes (900000).
     */
    private long getIntervalTime()
    {
        int time = 15;

        try
        {
            String interval = (String) config.get("pcache.refresh.interval");
            debug.trace("klmapi", "CleanUpCache", "getIntervalTime", "get pcache.refresh.interval=" + interval);
            if (interval != null)
            {
                try
                {
                    time = Integer.parseInt(interval);
                    if (time < 0)
                    {
                        time = 15;
                    }
                }
                catch (Exception ex)
                {
                    debug.trace("klmapi", "CleanUpCache", "getIntervalTime", ex);
                    time = 15;
                }
            }
        }
        catch (KLMException ex)
        {
            debug.trace("klmapi", "CleanUpCache", "getIntervalTime", ex);
        }

        return time * 60 * 1000;
    }

    /**
     * Acts only while the thread is alive; otherwise it just traces. In both cases the singleton
     * is set to null at the end, so getInstance returns null afterwards.
     */
    public static void stopThread()
    {
        debug.entry("klmapi", "CleanUpThread", "stopThread");
        if (singleton != null && singleton.isAlive())
        {
            try
            {
                debug.trace("klmapi", "CleanUpThread", "stopThread", "interrupt the thread");
                // The flag alone would not stop a thread that is mid-sleep until the full interval
                // ends, so the thread is also interrupted and then joined.
                singleton.setInLoop(false);
                singleton.interrupt();
                // Wait for the thread to finish
                singleton.join();

                if (singleton.isAlive())
                {
                    debug.trace("klmapi", "CleanUpThread", "stopThread", "thread is still alive, try to interrupt again");
                    singleton.interrupt();
                }
                debug.trace("klmapi", "CleanUpThread", "stopThread", "stopped the thread");
            }
            catch (SecurityException ex)
            {
                debug.trace("klmapi", "CleanUpThread", "stopThread", ex);
            }
            catch (InterruptedException ex)
            {
                debug.trace("klmapi", "CleanUpThread", "stopThread", ex);
            }
        }
        else
        {
            debug.trace("klmapi", "CleanUpThread", "stopThread", "Thread does not exist or is stopped");
        }

        debug.exit("klmapi", "CleanUpThread", "stopThread");
        singleton = null;
    }
}
