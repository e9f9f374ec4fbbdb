/*
 * Adapts one ReentrantReadWriteLock to the KLMLock type. getReadLock and getWriteLock each hand
 * out a single shared KLMLock, made lazily under the pair's monitor. That lock's tryLock waits up
 * to getTimeout() seconds and, on failure, throws KLMLockException carrying the pair's name. A
 * holder must unlock through the same object and from the same thread, or ReentrantReadWriteLock
 * throws IllegalMonitorStateException.
 */
package com.ibm.tklm.server.api.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.ibm.tklm.common.exception.KLMLockException;

/**
 * A named read/write lock pair: many readers or one writer, each waiting at most the
 * KLMLock timeout.
 */
public class KLMLockPair {

    private final String name;
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private KLMLock readLock = null;
    private KLMLock writeLock = null;

    /**
     * The two KLMLock objects are made on first request, not here: the pairs are built while
     * KLMLock is still initialising its static fields.
     */
    public KLMLockPair(String name) {
        this.name = name;
    }

    public synchronized KLMLock getReadLock() {
        if (readLock == null) {
            readLock = new PairLock(rwLock.readLock());
        }
        return readLock;
    }

    public synchronized KLMLock getWriteLock() {
        if (writeLock == null) {
            writeLock = new PairLock(rwLock.writeLock());
        }
        return writeLock;
    }

    private class PairLock extends KLMLock {
        private final Lock lock;

        PairLock(Lock lock) {
            this.lock = lock;
        }

        public void tryLock() throws KLMLockException {
            boolean locked;
            try {
                // getTimeout() is read on every attempt. As with any ReentrantReadWriteLock, a
                // thread that holds only the read lock cannot take the write lock, so that call
                // waits the full timeout and then fails.
                locked = lock.tryLock(getTimeout(), TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the interruption is then reported the same
                // way as a timeout.
                Thread.currentThread().interrupt();
                locked = false;
            }
            if (!locked) {
                throw new KLMLockException(name);
            }
        }

        public void unlock() {
            lock.unlock();
        }
    }
}
