/*
 * Represents a KMIP secret-data object whose secret, either a password or seed key bytes, is held
 * only as ciphertext from the EncryptionManager singleton. The setters encrypt incoming text,
 * bytes or a key's encoding and record a type code taken from the Type ordinals. The readers
 * decrypt on demand and return text, raw bytes or a SecretDataSecretKey built with that code. When
 * a setter cannot encrypt, the previously held ciphertext is zeroed and dropped and
 * IllegalStateException is thrown. Alias, keystore id, version, previous state and device type are
 * plain fields.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.kmip.keys.SecretDataSecretKey;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.io.Serializable;
import java.security.Key;
import java.util.Arrays;

public class SecretData extends KMIPObject implements Serializable {

    private static final long serialVersionUID = 2029531161437885738L;
    
    private String alias; 
    /**
     * Only ciphertext lives here, and each reading method decrypts it again.
     */
    private byte [] passwordB;
    private String keyStoreUuid;
    // NOTE THE ORDINALS MATTER, getTypeName and the stored type value rely on this order
    public enum Type{
    	NOTUSED, //0
    	PASSWORD, // 1
    	SEED // 2
    }
    /**
     * -1 means no type has been assigned yet, and getTypeName returns null for it.
     */
    private int type = -1; 
    private int previousState = -1; 
    private int version; 
    
    private int deviceType = -1; 
	
	public int getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

    
    public SecretData() {
    	super();
		objectType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
    }
    
    /**
     * Prints only metadata and the parent's text; neither the secret nor its ciphertext is
     * included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nSecretData [");
        sb.append("\n Alias = " + alias);
        sb.append("\n Type = " + type);
        sb.append("\n Keystore uuid = " + keyStoreUuid);
        sb.append("\n Previous state = " + previousState);
        sb.append("\n Version = " + version);
        sb.append(super.toString());
        sb.append("\n]");
        return sb.toString();
    }
    
    public String getAlias () {
    	return alias;
    }

    public void setAlias (String alias) {
    	this.alias = alias;
    }
    
    public String getKeyStoreId() {
    	return this.keyStoreUuid;
    }
    
    public void setKeyStoreId(String keyStoreUuid) {
    	this.keyStoreUuid = keyStoreUuid;
    }
    
    /**
     * The password is kept encrypted by the encryption manager even while
     * in memory; it is decrypted here and the decrypted bytes are cleared.
     * @return the decrypted password
     */
    public String getKeyPassword () { 	
    	String answer = null;
    	byte [] temp = null;
    	if (passwordB != null) {
    		try {
				temp = EncryptionManager.getInstance().decrypt(passwordB);
			} catch (EncryptionException e1) {
				e1.printStackTrace();
			}
    		try {
    			// UTF-8 matches the first encoding setKeyPassword(String) tries, and the
    			// platform-default fallback matches its second attempt.
    			answer = new String(temp, "UTF-8");    			
    		} catch (Exception e) {
    			answer = new String(temp);
    		} 
    		finally {
    			// Zeroes the decrypted byte copy once the String is built, but the returned String
    			// itself cannot be wiped.
    			Arrays.fill(temp, (byte) 0);
    		}
    	}
    	return answer;    		
    }
    
    /**
     * Unlike getKeyPassword, this hands back the decrypted bytes without zeroing them. It returns
     * null when nothing is stored or when decryption fails, which is only printed.
     */
    public synchronized byte [] getKeyPasswordAsBytes() {
    	
    	byte [] answer = null;
    	
    	if(passwordB != null) {
			try {
				answer = EncryptionManager.getInstance().decrypt(passwordB);
			} catch (EncryptionException e) {
				e.printStackTrace();
			}    		
    	}
    	return answer;    		
    }
    
    /**
     * Type becomes PASSWORD before encryption, so it changes even if encryption then fails. Any
     * exception in the UTF-8 attempt, including an encryption failure, leads to a retry with
     * platform-default bytes. Only an EncryptionException on the retry wipes the old ciphertext
     * and is rethrown as IllegalStateException.
     */
    public void setKeyPassword (String keyPassword) {
		type = Type.PASSWORD.ordinal();
    	try {
    		passwordB = EncryptionManager.getInstance().encrypt( keyPassword.getBytes("UTF-8"));
    	} catch (Exception e) {
    		try {
    			passwordB = EncryptionManager.getInstance().encrypt( keyPassword.getBytes());
			} catch (EncryptionException e1) {
				e1.printStackTrace();
				if (passwordB != null) {
					Arrays.fill(passwordB, (byte)0x00);
					passwordB = null;
				}
				throw new IllegalStateException(e1);
			}
    	}
    }
    
    /**
     * A null or NOTUSED type leaves the current type code untouched. Null or empty bytes wipe and
     * drop any stored ciphertext, so the readers then return null. An encryption failure also
     * wipes the old value before throwing IllegalStateException.
     */
    public void setKeyPassword (byte [] keyPasswordBytes, Type aType) {
    	// if keyPasswordBytes are null, then this will clear the old value
		if(aType != null && aType != Type.NOTUSED) {
			type = aType.ordinal();
		}
    	if( keyPasswordBytes != null && keyPasswordBytes.length != 0) {
			try {
				passwordB = EncryptionManager.getInstance().encrypt( keyPasswordBytes);
			} catch (EncryptionException e) {
				e.printStackTrace();
				if (passwordB != null) {
					Arrays.fill(passwordB, (byte)0x00);
					passwordB = null;
				}
				throw new IllegalStateException(e);
			}    		
    	} else {
    		if(this.passwordB != null) {
    			// clear old value
    			Arrays.fill(passwordB, (byte)0x00);
    			this.passwordB = null;
    		}
    	}
    }
    
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

    /**
     * Decrypts on each call and pairs the plaintext with the current type code; it returns null
     * when nothing is stored or decryption fails.
     */
    public Key getKeyMaterial() {
    	Key answer = null;
    	if (passwordB != null) {
    		try {
				answer = new SecretDataSecretKey (type, EncryptionManager.getInstance().decrypt(passwordB)); 
			} catch (EncryptionException e) {
				e.printStackTrace();
			}
    	}
    	return answer;
    }
    
    /**
     * A null key is ignored and leaves both the type and the stored ciphertext as they were.
     */
    public void setKeyMaterial(Key keyMaterial) {
    	if (keyMaterial != null) {
    		type = Type.SEED.ordinal();
    		try {
				passwordB = EncryptionManager.getInstance().encrypt(keyMaterial.getEncoded());
			} catch (EncryptionException e) {
				e.printStackTrace();
				if (passwordB != null) {
					Arrays.fill(passwordB, (byte)0x00);
					passwordB = null;
				}
				throw new IllegalStateException(e);
			}    		
    	} 
    }
    
	public int getType() {
		return type;
	}

	/**
	 * Maps the stored code back through the enum order: 1 gives "PASSWORD", while -1 or any code
	 * outside 0 to 2 gives null.
	 */
	public String getTypeName() {
		switch(type) {
		case 0:
			return Type.NOTUSED.name();
		case 1:
			return Type.PASSWORD.name();
		case 2:
			return Type.SEED.name();
		default:
			return null;
		}
	}
	
	/**
	 * Accepts any int without checking it against Type, unlike the setters that derive the code
	 * from the enum.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getPreviousState() {
		return previousState;
	}

	public void setPreviousState(int previousState) {
		this.previousState = previousState;
	}
	static public final String NOT_AN_ALIAS = "NOT_AN_ALIAS";
}
