/*
 * Holds one process-wide ShadowKeyStore and creates it on first request by reflection, choosing
 * the implementation from the keystore type and the batch and timer settings. The argument-taking
 * getInstance creates the instance once, and every later call, with any arguments, returns that
 * same object. The no-argument getInstance only reads it, returning null before the first
 * creation. Both are synchronized on the class, so the instance is created at most once.
 */
package com.ibm.tklm.common.keystore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;

/**
 * ShadowKeyStoreFactory class Base ShadowKeyStore factory.
 */
public class ShadowKeyStoreFactory {

	/**
	 * Set once by init and never replaced.
	 */
	private static ShadowKeyStore instance = null;

	/**
	 * return a singleton of the class ShadowKeyStore
	 * 
	 * @param batchSize
	 *            the max numbers of bulk operations that can be deferred.
	 * @param timer
	 *            the max delay between bulk operations If 0, the timer is off.
	 * @param filePath
	 *            location of the batch/timer file
	 * @param keyStore
	 *            the keystore instance
	 * @param keystorePassword
	 *            the keystore password
	 * @return ShadowKeyStore a singleton of ShadowKeyStore class
	 * @throws Exception
	 */
	public static synchronized ShadowKeyStore getInstance(Integer batchSize,
			Long timer, String filePath, KeyStore keyStore,
			char[] keystorePassword) throws Exception {

		// Arguments after the first successful call are ignored; if init throws, instance stays
		// null and the next call tries again.
		if (instance == null) {
			instance = init(batchSize, timer, filePath, keyStore,
					keystorePassword);
		}
		return instance;

	}

	/**
	 * return a singleton of the class ShadowKeyStore
	 * 
	 * @return ShadowKeyStore a singleton of ShadowKeyStore class
	 */
	public static synchronized ShadowKeyStore getInstance() {

		return instance;
	}

	/**
	 * Init the instance
	 * 
	 * @param batchSize
	 *            the max numbers of bulk operations that can be deferred.
	 * @param timer
	 *            the max delay between bulk operations If 0, the timer is off.
	 * @param filePath
	 *            location of the batch/timer file
	 * @param keyStore
	 *            the keystore instance
	 * @param keystorePassword
	 *            the keystore password
	 * @return ShadowKeyStore a singleton of ShadowKeyStore class depending if
	 *         the keystore is jceks type and if batchsize or timer properties
	 *         are set
	 * @exception ClassNotFoundException
	 *                if class could not be found in jars
	 * @exception NoSuchMethodException
	 *                Signals that the constructor doesn't exist
	 * @exception IllegalArgumentException
	 *                Parameters to constructor are of incorrect type
	 * @exception InstantiationException
	 *                If the type is abstract, an interface or an array class
	 * @exception IllegalAccessException
	 *                This JavaVM doesn't allow reflection
	 * @exception InvocationTargetException
	 *                Exceptions thrown by the newInstance function
	 */
	private static ShadowKeyStore init(Integer batchSize, Long timer,
			String filePath, KeyStore keyStore, char[] keystorePassword)
			throws ClassNotFoundException, NoSuchMethodException,
			IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException {

		ShadowKeyStore shadow = null;

		// constructor of the ShadowKeyStore implementation chosen by
		// keystore type and batch size or timer
		Constructor con;

		// The deferring implementation is used only for a JCEKS keystore with batching or a timer
		// enabled. For example, type "jceks" with batchSize 0 and timer 5000 selects
		// ShadowKeyStoreImpl, while type "PKCS12" with batchSize 10 selects ShadowNotKeyStoreImpl.
		// Because of short-circuiting, batchSize and timer are unboxed only for JCEKS, where a
		// null value throws NullPointerException.
		if (keyStore.getType().equalsIgnoreCase("JCEKS")
				&& (batchSize > 0 || timer > 0)) {
			// ShadowKeyStore
			Class c = Class.forName("com.ibm.tklm.common.keystore.ShadowKeyStoreImpl");
			// The parameter types must match the implementation's public constructor exactly and
			// in order, or getConstructor throws NoSuchMethodException.
			// keystorePassword.getClass() is char[], and a null password throws
			// NullPointerException here.
			Class[] argsClass = new Class[] { Integer.class, Long.class,
					String.class, KeyStore.class, keystorePassword.getClass() };
			con = c.getConstructor(argsClass);

			Object[] args = new Object[] { batchSize, timer, filePath,
					keyStore, keystorePassword };
			// Exceptions thrown by the implementation's constructor arrive wrapped in
			// InvocationTargetException.
			shadow = (ShadowKeyStore) con.newInstance(args);

		} else {

			// no batching or timer: use the non-deferring implementation
			Class c = Class.forName("com.ibm.tklm.common.keystore.ShadowNotKeyStoreImpl");
			// This constructor takes no batch size or timer, so those arguments are dropped.
			Class[] argsClass = new Class[] { String.class, KeyStore.class,
					keystorePassword.getClass() };
			con = c.getConstructor(argsClass);

			Object[] args = new Object[] { filePath, keyStore,
					keystorePassword };
			shadow = (ShadowKeyStore) con.newInstance(args);
		}

		return shadow;
	}

}
