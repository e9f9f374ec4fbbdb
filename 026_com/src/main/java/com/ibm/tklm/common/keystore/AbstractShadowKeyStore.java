/*
 * Puts a java.security.KeyStore behind the ShadowKeyStore operations: nearly every method forwards
 * to baseKs, writes a trace record and rethrows KeyStoreException as KLMException. The class also
 * keeps its own copy of the store password in pw. changePassword re-encrypts each recoverable key
 * entry under the new password and only then replaces pw, erasing the old characters, and finalize
 * erases whatever copy remains. update swaps the underlying store, and baseKs must be set and
 * loaded before the delegating methods are called, because they dereference it directly.
 */
package com.ibm.tklm.common.keystore;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public abstract class AbstractShadowKeyStore implements ShadowKeyStore {
    /**
     * The store every delegating method works on; it is replaced only by update.
     */
    protected KeyStore baseKs;
    /**
     * Private copy of the keystore password; updatePassword replaces it and erases the previous
     * array, and finalize erases the last one.
     */
    protected char [] pw;
    protected String ksBaseFileName;
    /**
     * A single debug instance shared by all instances and subclasses; each trace uses the
     * "keystore" category and the runtime class name.
     */
    static KMSDebug debug = KMSDebug.getInstance();

    public void updatePassword(char[] newpasswd)
    {
		final String METHOD="updatePassword";
		debug.trace("keystore", getClass().getName(), METHOD, "entry");

		// An array whose first char is 0 is treated as already erased, so storing it would lose
		// the real password; the update is refused and the current pw kept. An empty array passes
		// this check and is stored.
		if (null != newpasswd && newpasswd.length > 0 && 0 == newpasswd[0])
		{
			debug.trace("keystore", getClass().getName(), METHOD, "ERROR: New password is zeroed out! Refusing to update.");
			return;
		}
    	
		// The old array is held here so it can be erased only after pw points at the new copy.
		char [] old_password = pw;  // Get old password so we can zero it out.
    	// A copy is stored so the caller may erase its own array without affecting pw; a null
    	// argument clears pw.
    	pw = (null != newpasswd)?copyChars(newpasswd):null;  // Copy in the new password
    	EncryptionManager.eraseChars(old_password);  // Zero out the old password.

    }
    /**
     * Re-encrypts every recoverable key entry of ks, read with oldpasswd,
     * under newpasswd. Key entries that cannot be recovered are skipped.
     */
    protected void doChangePassword(KeyStore ks, char[] oldpasswd, char[] newpasswd)
    throws Exception {
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
		    String alias = aliases.nextElement();
		    if (ks.isKeyEntry(alias)) { // could be a TrustedCertificate
				Key key = null;
				try {
				    key = ks.getKey(alias, oldpasswd);
				}
				catch (UnrecoverableKeyException e) {
				    // ignore - cannot recover the key, so no need to reenter
				    continue;
				}
				// The entry is rewritten under the same alias with the same key and certificate
				// chain, so only the password protecting it changes.
				ks.setKeyEntry(alias, key, newpasswd, ks.getCertificateChain(alias));
		    }
		}
    }

	@Override
	public Enumeration<String> aliases() throws KLMException {
		final String METHOD="aliases";
		debug.trace("keystore", getClass().getName(), METHOD, "entry");

		Enumeration<String> aliases = null;
		try {
		    aliases = baseKs.aliases();
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return aliases;
	}

	@Override
	public void changePassword(char[] oldpasswd, char[] newpasswd) throws KLMException {
		final String METHOD="changePassword";
		debug.trace("keystore", getClass().getName(), METHOD, "entry");
		try {
		    // Keys are re-encrypted before pw is replaced, so if doChangePassword throws,
		    // updatePassword is skipped and pw keeps the old password. Any exception, checked or
		    // unchecked, reaches the caller as KLMException.
		    doChangePassword(baseKs, oldpasswd, newpasswd);
		    updatePassword(newpasswd);  // Now set the internal copy of the password.
		} catch (Exception e) {
		    throw new KLMException(e);
		}
	}

	@Override
	public boolean containsAlias(String alias) throws KLMException {
		final String METHOD="containsAlias";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		boolean result=false;
		try {
		    result = baseKs.containsAlias(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return result;
	}

	@Override
	public void deleteEntry(String alias) throws KLMException {
		final String METHOD="deleteEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		try {
		    baseKs.deleteEntry(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
	}

	@Override
	public void flush() throws KLMException {
	}

	@Override
	public Certificate getCertificate(String alias) throws KLMException {
		final String METHOD="getCertificate";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		Certificate cert=null;
		try {
		    cert = baseKs.getCertificate(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return cert;
	}

	@Override
	public String getCertificateAlias(Certificate cert) throws KLMException {
		final String METHOD="getCertificateAlias";
		debug.trace("keystore", getClass().getName(), METHOD, "entry");

		String certAlias = null;
		try {
		    certAlias = baseKs.getCertificateAlias(cert);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return certAlias;
	}

	@Override
	public Certificate[] getCertificateChain(String alias) throws KLMException {
		final String METHOD="getCertificateChain";
		debug.trace("keystore", getClass().getName(), METHOD, "entry");

		Certificate[] chain = null;
		try {
		    chain = baseKs.getCertificateChain(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return chain;
	}

	@Override
	public Date getCreationDate(String alias) throws KLMException {
		final String METHOD="getCreationDate";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		Date date = null;
		try {
		    date = baseKs.getCreationDate(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return date;
	}

	@Override
	public Key getKey(String alias, char[] password) throws KLMException {
		// Unlike the other accessors this writes no trace, and it catches every exception, so a
		// wrong password (UnrecoverableKeyException) or an unknown algorithm also comes back as
		// KLMException.
		Key key = null;
		try {
		    key = baseKs.getKey(alias, password);
		} catch (Exception e) {
		    throw new KLMException(e);
		}
		return key;
	}

	@Override
	public boolean isCertificateEntry(String alias) throws KLMException {
		final String METHOD="isCertificateEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		boolean isCertEntry = false;
		try {
		    isCertEntry = baseKs.isCertificateEntry(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return isCertEntry;
	}

	@Override
	public boolean isKeyEntry(String alias) throws KLMException {
		final String METHOD="isKeyEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		boolean isCertEntry = false;
		try {
		    isCertEntry = baseKs.isKeyEntry(alias);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
		return isCertEntry;
	}

	@Override
	public void setCertificateEntry(String alias, Certificate cert)
	throws KLMException {
		final String METHOD="setCertificateEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		try {
		    baseKs.setCertificateEntry(alias, cert);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
	}

	@Override
	public void setKeyEntry(String alias, byte[] key, Certificate[] chain)
	throws KLMException {
		final String METHOD="setKeyEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		try {
		    // This form stores key exactly as given, already in protected form under the KeyStore
		    // contract, so no password is applied.
		    baseKs.setKeyEntry(alias, key, chain);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
	}
	@Override
	public void setKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
	throws KLMException {
		final String METHOD="setKeyEntry";
		debug.trace("keystore", getClass().getName(), METHOD, "alias="+alias);

		try {
		    baseKs.setKeyEntry(alias, key, password, chain);
		} catch (KeyStoreException e) {
		    throw new KLMException(e);
		}
	}

	@Override
	public void updatePending()
	{
	}

	@Override
	public void update(KeyStore ks) {
		// Only the store reference changes; pw is left as it is, so it still holds the password
		// set for the earlier store.
		this.baseKs = ks;
	}

	protected char[] copyChars(char[] inputPw) {
		// Returns a new array of the same length, or null for null input, so the caller owns the
		// result and can erase it on its own.
		char[] answer = null;
		if (inputPw != null) {
			answer = new char[inputPw.length];
			System.arraycopy(inputPw, 0, answer, 0, inputPw.length);
		}
		return answer;
	}
	
    /**
     * Makes sure password of in memory keystore is cleared from memory.
     */
	@Override
	protected void finalize() throws Throwable {
		try
		{
			if (pw != null)
			{
				EncryptionManager.eraseChars(pw);
				pw = null;
			}
		}
		finally
		{
			// Runs in finally so the superclass finalizer still executes even if erasing the
			// password throws.
			super.finalize();
		}
	}
	
}
