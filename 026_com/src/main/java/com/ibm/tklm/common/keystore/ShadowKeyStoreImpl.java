package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKey;

/*
 * 
 * This class is responsible for storing and retrieving certificates and keys 
 * in a ShadowKeyStore.
 * 
 * call update() to connect a different base/primary keystore.
 * call store() to write out updates to the SKS file.
 * call reset() to trash all pending updates.
 * call flush() to update the main KS then write to it disk.
 * 
 * <p/>
 * Properties for this implementation
 * <pre>
 * NONE
 * </pre>
 */
public class ShadowKeyStoreImpl extends AbstractShadowKeyStore implements ShadowKeyStore {

    private String mainLocation;
	private String shadowLocation;
	private File shadowFile = null;
	/**
	 * Static, so every instance shares one lock: a flush in one instance blocks updates in all the
	 * others.
	 */
	private static Object shadowLock = new Object();

	private KeyStore shadow;	
	
	/**
	 * Counts entries already appended to the shadow file across all stored batches, not entries
	 * still pending in memory. doReset sets it back to 0.
	 */
	private int keysInShadowFile = 0; 
	
	//at what point will the flush auto kick in (null or 0 means never).
	private Integer maximumKeysInShadowFileBeforeFlush = null;
	
	/**
	 * Null or a value of 0 or less means no timed flush.
	 */
	private Long millisecondsBeforeFlush = null;
	
	private TimerTask timerTask = null;
		
    /**
     * Mark class for deleting keys.
     */
    private static class DeleteKey implements SecretKey, Serializable {
		/**
		 * Delete marks are recognised on replay only by this type. Keep it serializable with this
		 * serialVersionUID, or marks already in a shadow file will no longer be recognised.
		 */
		static final long serialVersionUID = 12343234534342L;
        byte[] mark = { (byte) 0xde, (byte) 0xad };
        
        // key methods
        public String getAlgorithm() { return "delete"; }

        public byte[] getEncoded() { return mark.clone(); }

        public String getFormat() { return "RAW"; }        
    }
    
    /**
     * One shared instance is written as the key for every deleted alias.
     */
    private static DeleteKey deleteMark = new DeleteKey(); 
    
    static final String CLASSNAME = ShadowKeyStoreImpl.class.getName();
    
    /** 
     * Private writing mode switch, writing mode true means we are writing updates to the shadow Key Store and we can append.
     * writing mode is used internally by the instance to avoid multiple open files appending updates - instead it combines
     * updates and commits them at the first opportunity.
     */
    private boolean isWritingMode = true;

    /** 
     * This sets or turns off writing mode. Whenever the mode changes, the
     * pending shadow updates are written to the shadow file first.
     * 
     * If an exception occurs, the mode does not change.
     *  
     * @param mode - true or false
     */
    private void setWritingMode(boolean mode) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    	// if new mode is different to the entrance mode.
    	if (isWritingMode != mode) {
    		// write out pending shadow updates
    		doStore();
    		// set new mode
    		isWritingMode = mode;
    	}
    }
    
    /**
     * Constructor
     * 
     * @param batchSize - number of keys in the shadow file before the main keystore is flushed. null or 0 means never.
     * @param timer - timer rate in milliseconds.
     * @param location - the path to the keystore file.
     * @param keyStore - the base keystore, must already be loaded.
     * @param pwd - the password needed to access the KeyStore
     * @throws IOException
     */
    public ShadowKeyStoreImpl(Integer batchSize, Long timer, String location, KeyStore keyStore, char[] pwd) throws IOException {
    	String METHOD = "constructor";
		debug.trace("keystore",CLASSNAME,METHOD,"batchUpdateSize=" + batchSize);
    	baseKs = keyStore;
    	updatePassword(pwd);
    	ksBaseFileName = location;
    	try {
			new FileInputStream(ksBaseFileName);
    	} catch (FileNotFoundException fnfe) {
    		// a missing keystore file is ignored here
    	}
    	
    	// assign at this point in the process.
    	this.maximumKeysInShadowFileBeforeFlush = batchSize;
    	// Set before replay so the fields hold the caller's values while the shadow file is
    	// loaded.
    	this.millisecondsBeforeFlush = timer;
    	
    	// Replays any leftover shadow file into the base store, writes the base store to disk and
    	// deletes the shadow file. Failures are swallowed.
    	initShadowKeyStoreImpl(ksBaseFileName, baseKs, pw);
    	// Null becomes 0 because doStore unboxes this field in a comparison, and a null value
    	// would throw NullPointerException there.
    	maximumKeysInShadowFileBeforeFlush = (batchSize == null? 0 : batchSize.intValue());
    	// set up the auto flush mechanism.
    	setUpTimer();
	}

    /**
     * Sets up the shadow file location, replays any existing shadow file into the main
     * KeyStore and starts an empty shadow. Errors are ignored.
     */
    private void initShadowKeyStoreImpl(String location, KeyStore main, char[] pwd) {
    	String METHOD = "initShadowKeyStoreImpl";
    	debug.trace("keystore",CLASSNAME,METHOD,"KeyStore location=" + location);
    	mainLocation = location;
    	// The shadow file sits beside the main file, e.g. "keys.jks" -> "keys.jks.shadow".
    	shadowLocation = mainLocation + ".shadow";
    	shadowFile = new File(shadowLocation);
    	updatePassword(pwd);
    	try {
    		replayShadow(main);
    		// Replay comes first, so the empty shadow created here replaces any shadow left by
    		// replay.
    		shadow = KeyStore.getInstance("jceks");
    		shadow.load(null, pw);
    	} catch (Throwable t) {
    		// ignored
    	}
    }

    public void changePassword(char[] oldpasswd, char[] newpasswd)
		throws KLMException {
    	
    	String METHOD = "changePassword";
		debug.trace("keystore",CLASSNAME,METHOD,"entry");
		
		// Every shadow entry is already in baseKs, so writing the main file under the new password
		// first means the reset loses nothing. The reset also discards records written under the
		// old password.
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			// change the pw of the base file
			try {
				doChangePassword(baseKs, oldpasswd, newpasswd);
				updatePassword(newpasswd);
				writeMainKeyStore(baseKs);
				doReset();
			} catch (Exception e) {
				// Failures are printed and rethrown to the caller.
				e.printStackTrace();
				throw new KLMException(e);
			}
			// now reset the shadow to start writing new records using the new password
			// and write out the changed primary(main) key store. shadow file must be reset.

		}
    }

    public void deleteEntry(String alias) throws KLMException {
		String METHOD = "deleteEntry";
		debug.trace("keystore",CLASSNAME,METHOD,"alias=" + alias);
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			try {
				// Switching mode stores pending sets first. Sets and deletes therefore land in
				// separate appended batches, which replay applies in order.
				setWritingMode(false);
				baseKs.deleteEntry(alias);
	
				// The delete mark goes in under the store password pw.
				shadow.setKeyEntry(alias, deleteMark, pw, null);
			} catch (Throwable t) {
				throw new KLMException(t);
	        }
		}
    }    
	
    /**
	 * Writes the main KeyStore to disk if the shadow file holds updates,
	 * then resets the shadow.
	 * 
	 * @throws KLMException
	 */
    public void flush() throws KLMException {
    	synchronized(ShadowKeyStoreImpl.shadowLock) {
    		try {
    			// Writes nothing unless the shadow file holds records. When it does, the write
    			// also covers unstored updates, since baseKs already has every change.
    			doFlush(baseKs);
    		} catch (Throwable t) {
    			throw new KLMException(t);
    		}
    	}
    }

    public void setCertificateEntry(String alias, Certificate cert) throws KLMException {
		String METHOD = "setCertificateEntry";
		debug.trace("keystore",CLASSNAME,METHOD,"alias=" + alias);
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			try {
				setWritingMode(true);
				// The base store is updated before the shadow; if it throws, the shadow is left
				// unchanged.
				baseKs.setCertificateEntry(alias, cert);
				shadow.setCertificateEntry(alias, cert);
			} catch (Throwable t) {
				throw new KLMException(t);
			}
		}
    }

    public void setKeyEntry(String alias, byte[] key, Certificate[] chain) throws KLMException {
		String METHOD = "setKeyEntry";
		debug.trace("keystore",CLASSNAME,METHOD,"alias=" + alias);
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			try {
				setWritingMode(true);
				baseKs.setKeyEntry(alias, key, chain);
				shadow.setKeyEntry(alias, key, chain);
			} catch (Throwable t) {
				throw new KLMException(t);
			}
		}
    }

    public void setKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KLMException {
		String METHOD = "setKeyEntry";
		debug.trace("keystore",CLASSNAME,METHOD,"alias=" + alias);
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			try {
				setWritingMode(true);
				baseKs.setKeyEntry(alias, key, password, chain);
				shadow.setKeyEntry(alias, key, password, chain);
			} catch (Throwable t) {
				throw new KLMException(t);
			}
		}
    }
    
    /**
     * Merges the entries of a shadow store into the main KeyStore.
     * Delete marks remove the entry from the main KeyStore; other entries
     * are added or replace the existing entry for the alias.
     * 
     * @param main
     * @param shadowStore
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     * @throws NoSuchAlgorithmException
     */
	private final void mergeShadow(KeyStore main, KeyStore shadowStore) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
        String METHOD = "mergeShadow";
		debug.trace("keystore",CLASSNAME,METHOD,"Shadow size=" + shadowStore.size());		
        
        // replay the shadow store by loading it ontop of the main.
        for(Enumeration<String> aliases = shadowStore.aliases(); aliases.hasMoreElements();) {
        	String alias = aliases.nextElement();
        	if (shadowStore.isKeyEntry(alias)) {
        		// Keys are read and stored again under pw, not any per-entry password.
        		Key key = shadowStore.getKey(alias, pw);
        		if (key instanceof DeleteKey) {
        			main.deleteEntry(alias);
        		} else {
        			main.setKeyEntry(alias, key, pw, shadowStore.getCertificateChain(alias));
        		}
        	} else if (shadowStore.isCertificateEntry(alias)) {
        		Certificate cert = shadowStore.getCertificate(alias);
        		main.setCertificateEntry(alias, cert);
        	}
        }	
	}
	
	/**
	 * Update a keyStore with the ShadowKeyStore key entries.
	 * 
	 * @param main
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	
	private final void replayShadow(KeyStore main) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		FileInputStream fis = null;
		try {
			// No shadow file: returns with no flush or reset, so shadow may still be null here.
			fis = new FileInputStream(shadowLocation);
		} catch (Throwable t) {
			//not found exception. just return
			return;
		}
		try {
						
	        // The shadow file holds several jceks streams appended one after another. Each load
	        // reads the next one, and the first exception (end of file or a bad batch) ends the
	        // loop.
	        while (true) {
	        	KeyStore replayedShadow = KeyStore.getInstance("jceks");
	        	replayedShadow.load(fis, pw);
	        	// runs until exception from end of file. also will catch keystore errors
	        	mergeShadow(main, replayedShadow);
	        	// Counting replayed entries makes the doFlush below write main to disk.
	        	keysInShadowFile += replayedShadow.size();
	        }
		} catch (Throwable t) {
			fis.close();
			
			// Runs whether replay ended normally or on an error; the shadow file is always deleted
			// afterwards.
			doFlush(main);
			
			// need to reset the shadow
			doReset();
		}
		return;
	}
	
	private final void writeMainKeyStore(KeyStore mainKS) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		//make sure it is on disk
        String METHOD = "writeMainKeyStore";
		debug.trace("keystore",CLASSNAME,METHOD,"Main KeyStore size=" + mainKS.size());

		// Overwrites the main file in place, using the current pw.
		FileOutputStream fos = new FileOutputStream(this.mainLocation);
		mainKS.store(fos, pw);
		fos.close();
	}
    
    private final void doFlush(KeyStore main) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
       	String METHOD = "doFlush";
    	debug.trace("keystore",CLASSNAME,METHOD,"Main KeyStore size=" + main.size());
    	// only if at least one record
    	if (keysInShadowFile > 0) {
			
			// write this out
			writeMainKeyStore(main);
	        
	        // need to reset the shadow
	        doReset();
    	}
    	
      	debug.trace("keystore",CLASSNAME,METHOD,"Exit");
    }
    
    /**
     * Called when the batch size is reached. 
     * Takes the shadowlock while flushing.
     * 
     */
    void doAsyncFlush() {
		String METHOD = "doAsyncFlush";
		synchronized(shadowLock) {
			debug.trace("keystore",CLASSNAME,METHOD,"Entry");
			try {
				doFlush(baseKs);
	    	} catch (Throwable t) {
	    		// errors are ignored
	    	}
	    	debug.trace("keystore",CLASSNAME,METHOD,"Exit");
		}
    }
    
    /**
     * Resets the shadow.
     * 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    private final void doReset() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException  {
       	String METHOD = "doReset";

    	// A fresh empty in-memory shadow; unstored updates are dropped here.
    	shadow = KeyStore.getInstance("jceks");
        shadow.load(null,pw);
        
        // delete the shadow
        if (shadowFile.exists()) {
        	debug.trace("keystore",CLASSNAME,METHOD, "delete shadow file:" + shadowFile.getCanonicalPath());
            shadowFile.delete();
        }
        // Runs even if the file did not exist.
        keysInShadowFile = 0;
    }

	/**
	 * Synchronized on the instance as well as the caller's shadowLock, so a timer flush and a
	 * direct call never interleave.
	 */
	private final synchronized void doStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException  {
		String METHOD = "doStore";
		if (shadow != null && shadow.size() > 0) {

			// Opened in append mode, so each call adds a complete jceks stream after the earlier
			// ones for replay to read in order.
			FileOutputStream fos = new FileOutputStream(shadowLocation, true);
			shadow.store(fos, pw);
			fos.close();
			
			// Delete marks count toward the flush limit too. For example, 3 sets and 2 deletes
			// stored in separate batches add 5.
			keysInShadowFile += shadow.size();

			// reset
			shadow = KeyStore.getInstance("jceks");
			shadow.load(null,pw);
			
			// We must have reached the limit.
			if (maximumKeysInShadowFileBeforeFlush > 0 && keysInShadowFile >= maximumKeysInShadowFileBeforeFlush) {
	    		
	    		// This call writes the main and resets the shadow - which releases the store of records in shadowfile.
				// The updater is run directly on the current thread.
				Thread updater = new Thread() {
					public void run() {
						// The thread already holds shadowLock, so entering it again here does not
						// block.
						doAsyncFlush();
						// Restarts the timer period after a batch flush.
						setUpTimer();
					}}; 
				
				// run(), not start(), so the flush completes before doStore returns.
				updater.run();
				
			}
	    		
		}
		
	}

	private synchronized void setUpTimer() {
		String METHOD = "setUpTimer";
		debug.trace("keystore",CLASSNAME,METHOD,"entry");
		
		// setup millisecond timer
		if (millisecondsBeforeFlush != null && millisecondsBeforeFlush > 0) {
			debug.trace("keystore",CLASSNAME,METHOD,"timer=" + millisecondsBeforeFlush);
			// kill the old one before starting a new one
			if (timerTask != null) {
				debug.trace("keystore",CLASSNAME,METHOD,"cancel previous timer");
				// Cancels the previous task so only one periodic flush is active.
				timerTask.cancel();
			}
			// keep a reference to it.
			TimerTask tt = new TimedFlush();
			Timer t = new Timer();
			// The first flush comes one period after setup. For example, 60000 flushes at 60 s,
			// then every 60 s.
			t.scheduleAtFixedRate(tt, millisecondsBeforeFlush, millisecondsBeforeFlush);
			timerTask = tt;
		}
	}

	/**
	 * Inner class that runs asyncronously to update the main keystore.
	 * 
	 *
	 */
	private class TimedFlush extends TimerTask {

		
		public void run() {
			String METHOD = "TimedFlush";
			debug.trace("keystore",CLASSNAME,METHOD,"entry");
			
			try {
				// Exceptions are swallowed because an exception escaping a TimerTask would stop
				// its Timer thread.
				flush();
			} catch (Exception e) {
				// ignored
			}
			debug.trace("keystore",CLASSNAME,METHOD,"exit");
		}

		
		
	}


	/* (non-Javadoc)
	 * @see com.ibm.tklm.common.keystore.ShadowKeyStore#store(java.lang.String, char[])
	 */
	public boolean store(String name, char[] password)
			throws IOException, KLMException {
		
		// just throw away the name.
		return store();
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.common.keystore.AbstractShadowKeyStore#updatePending()
	 */
	public synchronized void updatePending() {
		String METHOD = "updatePending";
		// Stops timed flushes until update() or a batch flush sets the timer up again.
		if (timerTask != null) {
			debug.trace("keystore",CLASSNAME,METHOD,"cancel previous timer");
			timerTask.cancel();
		}
		try {
			// Drops pending shadow updates and the shadow file without touching baseKs.
			doReset();
		} catch (Exception e) {
			//ignore this.
		}
	}


	public void update(KeyStore ks) {
		
		// Later flushes write this store; pending shadow records go to disk with it.
		baseKs = ks;
		// this will make the auto timer pick up.
		setUpTimer();
	}

	public void reset() throws IOException, KLMException {
		String METHOD = "reset";
		debug.trace("keystore",CLASSNAME,METHOD,"entry");
		synchronized(ShadowKeyStoreImpl.shadowLock) {
			try {
				doReset();
			} catch (Throwable t) {
				throw new KLMException(t);
			}
		}
	}

	public boolean store() throws KLMException {
		String METHOD="store";
		debug.trace("keystore",CLASSNAME,METHOD,"entry");
    	synchronized(ShadowKeyStoreImpl.shadowLock) {
    		try {
    			// Errors are reported by returning false.
    			doStore();
    		} catch (Throwable t) {
    			return false;
    		}
    	}
    	return true;
	}

	
}
