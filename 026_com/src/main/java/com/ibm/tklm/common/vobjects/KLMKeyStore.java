/*
 * Describes a key store by location, type, name, uuid, owning user id and password, plus a version
 * that starts at -1. The password is copied when it is passed to a constructor or setter and again
 * when it is read, so callers never hold the stored array. toString masks the password and
 * finalize overwrites it. The constructors differ in argument order and in whether userId is set.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.EncryptionManager;

import java.io.Serializable;

public class KLMKeyStore implements Serializable {

	private static final long serialVersionUID = -2564880505572773786L;

	protected char[] keyStorePwd;
	protected String keyStoreType;
	protected String keyStoreLocation;
	protected String keyStoreName;
	protected String keyStoreUuid;
	protected String userId;
	
	private int version = -1;


	/**
	 * This and the uuid-first six-argument constructor take the same types in a different order,
	 * so swapping arguments at a call site compiles but fills the wrong fields.
	 */
	public KLMKeyStore(String keyStoreLocation, char[] keyStorePwd, String keyStoreType, String keyStoreUuid, String keyStoreName, String userId ) {
		super();
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePwd = copyChars(keyStorePwd);
		this.keyStoreType = keyStoreType;
		this.keyStoreUuid = keyStoreUuid;
		this.keyStoreName = keyStoreName;
		this.userId = userId;
	}

	/**
	 * Only the uuid is set; the other fields stay null and version stays -1.
	 */
	public KLMKeyStore (String uuid) {
		this.keyStoreUuid = uuid;
	}

	public KLMKeyStore() {
		super();
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public KLMKeyStore(String keyStoreUuid, String keyStoreLocation, char[] keyStorePwd, String keyStoreType, String keyStoreName, String userId) {
		super();
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePwd = copyChars(keyStorePwd);
		this.keyStoreType = keyStoreType;
		this.keyStoreUuid = keyStoreUuid;
		this.keyStoreName = keyStoreName;
		this.userId = userId;
	}

	
	/**
	 * Leaves userId null.
	 */
	public KLMKeyStore(String keyStoreUuid, String keyStoreLocation, char[] keyStorePwd, String keyStoreType, String keyStoreName) {
		super();
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePwd = copyChars(keyStorePwd);
		this.keyStoreType = keyStoreType;
		this.keyStoreUuid = keyStoreUuid;
		this.keyStoreName = keyStoreName;
	}
	
	public char[] getKeyStorePwd() {
		// Each call returns a new copy that the caller may erase without affecting the stored
		// password; null if none was set.
		return copyChars(keyStorePwd);
	}
	
	public void setKeyStorePwd(char[] keyStorePwd) {
		this.keyStorePwd = copyChars(keyStorePwd);
	}
	
	public String getKeyStoreType() {
		return keyStoreType;
	}
	
	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}
	
	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}
	
	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	public String getKeyStoreName() {
		return keyStoreName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public String getKeyStoreUuid() {
		return keyStoreUuid;
	}


	public void setKeyStoreUuid(String keyStoreUuid) {
		this.keyStoreUuid = keyStoreUuid;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("KLMKeyStore [");
		sb.append("\n  uuid = " + keyStoreUuid);
		sb.append("\n  name = " + keyStoreName);
		// The password is shown as a fixed mask, never its contents or length; type and version
		// are not printed.
		sb.append("\n  password = ******");
		sb.append("\n  location = " + keyStoreLocation);
		sb.append("\n  userId = " + userId);

		sb.append("\n]");
		return sb.toString();
	}
	
	   protected char[] copyChars (char[] inputPw)
	   {
	      // Returns a new array with the same characters, or null for null input.
	      char[] answer = null;

	      if (inputPw != null)
	      {
	         answer = new char[inputPw.length];
	         System.arraycopy(inputPw,0,answer,0,inputPw.length);
	      }

	      return answer;
	   }

	   @Override
		protected void finalize() throws Throwable {

			try {
				if (keyStorePwd != null)
				{
					 // Overwrites the stored password, then drops the reference; the finally block
					 // runs the superclass finalizer even if erasing throws.
					 EncryptionManager.eraseChars(keyStorePwd);
					 keyStorePwd = null;
				}
			}
			finally
			{
				super.finalize();
			}
		}
}
