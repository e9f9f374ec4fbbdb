package com.ibm.tklm.server.api.lock;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMLockException;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * A lock pair lets many readers in at once, or one writer.
 */
class KLMLockPairTest {

	@Test
	void readersShareAndAWriterExcludesOthers() throws Exception {
		Config.getInstance(Config.DEFAULT_CONFIG_IMPL_CLASS).replace("lock.timeout", "1");
		KLMLockPair pair = new KLMLockPair("TestLockPair");
		KLMLock read = pair.getReadLock();
		KLMLock write = pair.getWriteLock();

		read.tryLock();
		read.tryLock();
		read.unlock();
		read.unlock();

		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		Thread writer = new Thread(() -> {
			try {
				write.tryLock();
				held.countDown();
				done.await();
				write.unlock();
			} catch (Exception e) {
				held.countDown();
			}
		});
		writer.start();
		held.await();
		assertThrows(KLMLockException.class, read::tryLock);
		done.countDown();
		writer.join();
		read.tryLock();
		read.unlock();
	}
}
