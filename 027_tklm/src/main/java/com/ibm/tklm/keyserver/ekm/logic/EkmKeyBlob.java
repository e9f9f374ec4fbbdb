package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PrivateKey;

/**
 * DER encoding and parsing of EKM key blobs. A blob carries either raw key data
 * or a key label, the key algorithm OID, the key blob itself and optionally
 * a wrapped key together with its wrapping algorithm OID.
 */
public class EkmKeyBlob{
	
	public static final int WRAP_NONE 			= 0x0;
	public static final int WRAP_PRIMARY 		= 0x1;
	public static final int WRAP_SECONDARY 		= 0x2;
	
	public static final int KEY_TYPE_A 			= 0x1;
	public static final int KEY_TYPE_B	 		= 0x2;	
	
	// tags
	private final static byte SEQUENCE_TAG		= 0x30;
	private final static byte OID_TAG 			= 0x06;
	private final static byte INTEGER_TAG 		= 0x02;
	private final static byte OCTET_STRING_TAG	= 0x04;
	private final static byte IA5_STRING_TAG	= 0x16;
	
	// arcs of the OIDs for each object
    private static final int[] WRAP_SECONDARY_OID_ARCS					= { }; 
    private static final int[] AES_B_OID_ARCS							= { };	
    private static final int[] AES_A_OID_ARCS							= { };   	
    private static final int[] RSA_OID        							= { };
	private static final int[] WRAP_PRIMARY_OID_ARCS					= { };

	private static ObjectIdentifier wrapOidPrimary;
	private static ObjectIdentifier wrapOidSecondary;
	private static ObjectIdentifier rsaOid;
	private static ObjectIdentifier aesOidA;
	private static ObjectIdentifier aesOidB;
	

	private static final String CLASS_NAME;
	private static KMSDebug debug;
	
	// version only V0 is export to the user
	private int version = 0;

	// wrapping key oid
	private byte[] wrapOidDer;

	// wrapped key
	private byte[] wrappedKey;
	
	// data
	private byte[] rsaOidDer;
	private byte[] cipherOidDer;
	private byte[] keyBlob;	
	private byte rawKeyTag 									= (byte) 0xA0;
	private byte[] keyData;
	private byte labelTag									= (byte) 0xA2;
	private String label;
	
	// key form
    private int keyType;
	private int wrapMode;
	private boolean isRawForm;
	private boolean noWrap;
	
	// private key for the unwrap of the key
	private PrivateKey privateKey;

	private static final String[] messages;

	static {
		// the string table is kept masked and unmasked on class load
		CLASS_NAME = unmask("");
		String[] maskedMessages = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "",
		};
		String[] table = new String[maskedMessages.length];
		for (int index = 0; index < maskedMessages.length; index++) {
			table[index] = unmask(maskedMessages[index]);
		}
		messages = table;

		try{
			wrapOidPrimary		= new ObjectIdentifier(WRAP_PRIMARY_OID_ARCS);
			wrapOidSecondary	= new ObjectIdentifier(WRAP_SECONDARY_OID_ARCS);
			rsaOid				= new ObjectIdentifier(RSA_OID);
			aesOidA				= new ObjectIdentifier(AES_A_OID_ARCS);
			aesOidB				= new ObjectIdentifier(AES_B_OID_ARCS);
		}catch(Exception e){}

		debug = KMSDebug.getInstance();
	}

	/**
	 * Reverses the character mask of a stored string
	 */
	private static String unmask(String masked){
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 15;
					break;
				default:
					mask = 90;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor for the raw form of these objects, carrying the key data
	 * as an OCTET STRING
	 * 
	 * @throws KLMException 
	 */
	public EkmKeyBlob(byte[] alias, int keyForUnwrap, int unwrapMode, PrivateKey keyForUnwrap_jce, byte[] keyData) throws KLMException{

        // debug entry
        if (debug.isOn(messages[3]))
            debug.entry(messages[3], CLASS_NAME, messages[1]);
		
        // check arguments
        if((alias == null) || keyData == null)
    		throw new KLMException(2, 7, messages[5]);
        
        // no unwrapping key is needed when wrapping is off
		if(unwrapMode ==  EkmKeyBlob.WRAP_NONE){

			noWrap      = true;
		}else{

			if(keyForUnwrap_jce == null) {
				throw new KLMException(2, 7, messages[0]);
			}
		}

		// set the unwrap key
		this.privateKey = keyForUnwrap_jce;
		
		try{
			// alias
			this.keyBlob =  new byte[alias.length];
			System.arraycopy(alias, 0, keyBlob, 0, alias.length);

			// data
			this.keyData =  new byte[keyData.length];
			System.arraycopy(keyData, 0, this.keyData, 0, keyData.length);
		}catch(Exception e){

			throw new KLMException(2, 99, e.getMessage());
		}

		// validate the key type
		if(!(keyForUnwrap == EkmKeyBlob.WRAP_PRIMARY || keyForUnwrap == EkmKeyBlob.WRAP_SECONDARY)){
			throw new KLMException(2, 5, messages[4]);
		}
			this.keyType  = keyForUnwrap;
		

		// validate the wrap mode
		if(unwrapMode > EkmKeyBlob.WRAP_SECONDARY){
			throw new KLMException(2, 5, messages[2]);
		}
		this.wrapMode = unwrapMode;
		// set fact that this blob carries raw key data
		this.isRawForm							= true;
		
		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[1]);
	}
	
	/**
	 * Constructor for blobs that carry a key label
	 * 
	 * @throws KLMException 
	 */
	public EkmKeyBlob(byte[] alias, int keyForUnwrap, int unwrapMode, PrivateKey keyForUnwrap_jce, String inLabel) throws KLMException{

        // debug entry
        if (debug.isOn(messages[3]))
            debug.entry(messages[3], CLASS_NAME, messages[1]);

		// check arguments
		if(alias == null || inLabel == null){

    		throw new KLMException(2, 7, messages[5]);			
		}		
		
		// no unwrapping key is needed when wrapping is off
		if(unwrapMode == EkmKeyBlob.WRAP_NONE){
		
				noWrap = true;

		}else{
			
			if(keyForUnwrap_jce == null){
				
				throw new KLMException(2, 7, messages[0]);
			}

		}

		this.privateKey = keyForUnwrap_jce;
		
		try{
			// alias
			this.keyBlob =  new byte[alias.length];
			System.arraycopy(alias, 0, keyBlob, 0, alias.length);
			// data
			this.label						= inLabel;
			
		}catch(Exception e){

			throw new KLMException(2, 99, e.getMessage());
		}

		// validate the key type
		if(!(keyForUnwrap == EkmKeyBlob.WRAP_PRIMARY || keyForUnwrap == EkmKeyBlob.WRAP_SECONDARY)){
			throw new KLMException(2, 5, messages[4]);
		}
		
			this.keyType = keyForUnwrap;
			

		// validate the wrap mode
		if(unwrapMode > EkmKeyBlob.WRAP_SECONDARY){
			throw new KLMException(2, 5, messages[2]);
		}
		
			this.wrapMode = unwrapMode;

		// set fact that this blob carries a label
		this.isRawForm			= false;

        // debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[1]);
	}
	
	/**
	 * Parse constructor for the ASN1 encoded objects
	 * 
	 * @param derEncoded
	 * @param offset
	 * @param len
	 * @throws KLMException 
	 */
	public EkmKeyBlob(byte[] derEncoded, int offset, int len) throws KLMException{

		// check params
		if(derEncoded == null){
			
			throw new KLMException(2, 7, messages[5]);
		}

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[1]);
		
		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[1]);
		
		// parse the internal blob
		parseDer(derEncoded, offset, len);

		return;
	}

	/**
	 * Parse the input raw byte array and fill in the object
	 * 
	 * @param derEncoded
	 * @param offset
	 * @param len
	 * @throws KLMException 
	 */
	private void parseDer(byte[] derEncoded, int offset, int len) throws KLMException{

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[30]);

		ByteArrayInputStream bs = new ByteArrayInputStream(derEncoded, offset, len);

		// read sequence
		byte tagVal = 0;
		byte tagLen = 0;

		// check if this is the main blob (SEQUENCE)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[38]);
		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
			
			throw new KLMException(2, 8, messages[11]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		// check the tag (0)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[14]);
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA0){
			
			throw new KLMException(2, 9, messages[17]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		// make sure the next tag is a sequence
		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
			
			throw new KLMException(2, 8, messages[11]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		
		// check the version tag (0)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[14]);
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA0){
			
			throw new KLMException(2, 9, messages[17]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.INTEGER_TAG){
			
			throw new KLMException(2, 8, messages[20]);
		}

		tagLen = (byte) bs.read();			
		tagVal = (byte) bs.read();

		if((tagVal & 0x000000FF) != this.version){
			
			throw new KLMException(2, 8, messages[23]);
		}

		// check the tag (1)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[26]);
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA1){
			
			throw new KLMException(2, 9, messages[29]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA0){
			
			throw new KLMException(2, 9, messages[17]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		
		// make sure the next tag is a sequence
		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
			
			throw new KLMException(2, 8, messages[11]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA0){
			
			throw new KLMException(2, 9, messages[17]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.INTEGER_TAG){
			
			throw new KLMException(2, 8, messages[20]);
		}

		tagLen = (byte) bs.read();			
		tagVal = (byte) bs.read();

		if((tagVal & 0x000000FF) != this.version){
			
			throw new KLMException(2, 8, messages[23]);
		}

		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA1){
			
			throw new KLMException(2, 9, messages[29]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		// either raw key data or a label follows
		byte choiceTag = (byte) bs.read();
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		if(choiceTag == rawKeyTag){

			// make sure the next tag is a sequence
			tagVal = (byte) bs.read();
			if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
				
				throw new KLMException(2, 8, messages[11]);
			}

			tagLen = (byte) bs.read();
			EkmKeyBlob.readLength(tagLen, bs);

			tagVal = (byte) bs.read();
			if(tagVal != (byte) 0xA0){
				
				throw new KLMException(2, 9, messages[17]);
			}

			tagLen = (byte) bs.read();
			EkmKeyBlob.readLength(tagLen, bs);

			tagVal = (byte) bs.read();
			if(tagVal != EkmKeyBlob.OID_TAG){

				throw new KLMException(2, 9, messages[33]);
			}

			int oidLen = (byte) bs.read() & 0xFF;
			this.rsaOidDer = new byte[oidLen + 2];
			this.rsaOidDer[0] = tagVal;
			this.rsaOidDer[1] = (byte) oidLen;
			bs.read(this.rsaOidDer, 2, oidLen);

			DerInputStream rsaDis = null;

			// parse the key algorithm oid
			try{
				rsaDis = new DerInputStream(this.rsaOidDer);
			}catch(Exception e){}

			ObjectIdentifier rsaOidToCheck;
			try{
				rsaOidToCheck = new ObjectIdentifier(rsaDis);
			}catch(Exception e){

				throw new KLMException(2, 9, messages[37]);
			}

			if(!rsaOidToCheck.equals(rsaOid)){

				throw new KLMException(2, 10, messages[13]);
			}

			// skip the algorithm parameters
			bs.read();
			bs.read();

			tagVal = (byte) bs.read();
			if(tagVal != (byte) 0xA1){
				
				throw new KLMException(2, 9, messages[29]);
			}

			tagLen = (byte) bs.read();
			EkmKeyBlob.readLength(tagLen, bs);

			tagVal = (byte) bs.read();
			if(tagVal != EkmKeyBlob.OCTET_STRING_TAG){
				
				throw new KLMException(2, 9, messages[10]);
			}

			// get the tag length, this depends on the size of the data
			tagLen = (byte) bs.read();
			int dataLen = EkmKeyBlob.readLength(tagLen, bs);
			// if no length bytes are used then the length is <= 127 bytes
			if(dataLen == 0){

				this.keyData = new byte[(tagLen & 0x000000FF)];
				bs.read(this.keyData,0,(tagLen & 0x000000FF));
				
			}else{
				if(dataLen > bs.available()){
					throw new KLMException(2, 8, messages[11]);
				}
				this.keyData = new byte[dataLen];
				bs.read(this.keyData,0,dataLen);
			}

			this.isRawForm = true;

		}else{

			if(choiceTag != labelTag){

				throw new KLMException(2, 12, messages[25]);
			}

			if (debug.isOn(messages[3]))
				debug.trace(messages[3], CLASS_NAME, messages[34], messages[16]);

			tagVal = (byte) bs.read();
			if(tagVal != EkmKeyBlob.IA5_STRING_TAG){
				
				throw new KLMException(2, 11, messages[19]);
			}

			tagLen 								= (byte) bs.read();
			int iLabelLen						= tagLen & 0x000000FF;			
			// variables for labels
			StringBuffer sbLabel 				= null;
			
			try{
				
				// buffer for the keystore label
				sbLabel 							= new StringBuffer(iLabelLen);
				// read the label
				while(iLabelLen-- > 0){
					
					sbLabel.append((char) bs.read());
				}
				this.label 							= new String(sbLabel);
				
			}catch(Exception e){
				
				throw new KLMException(2, 11, messages[22]);			
			}
		}
		
		// key details tag (2)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[28]);
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA2){
			
			throw new KLMException(2, 9, messages[32]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		// make sure the next tag is a sequence
		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
			
			throw new KLMException(2, 8, messages[11]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		
		// read the alg tag (0)
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA0){
			
			throw new KLMException(2, 9, messages[17]);
		}

		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);

		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.OID_TAG){

			throw new KLMException(2, 12, messages[33]);
		}

		int toRead = (byte) bs.read() & 0xFF;
		
		this.cipherOidDer = new byte[toRead + 2];
		this.cipherOidDer[0] = tagVal;
		this.cipherOidDer[1] = (byte) toRead;
		bs.read(this.cipherOidDer, 2, toRead);
		
	    DerInputStream dis = null;
	    
	    // parse the AES oid
	    try{
	    	
	    	dis = new DerInputStream(this.cipherOidDer);		    	
	    }catch(Exception e){}
	    
	    ObjectIdentifier aesOidToCheck;
	    try{
	    	
	    	aesOidToCheck = new ObjectIdentifier(dis);
	    }catch(Exception e){
	    	
			throw new KLMException(2, 13, messages[36]);
	    }

	    // check if this is a supported key algorithm oid
	    if(!(aesOidToCheck.equals(aesOidA) || aesOidToCheck.equals(aesOidB))){
	    	
			throw new KLMException(2, 13, messages[18]);
	    }
		
		
		// read the key blob tag (1)
		tagVal = (byte) bs.read();
		if(tagVal != (byte) 0xA1){
			
			throw new KLMException(2, 9, messages[29]);
		}
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		// skip the algorithm parameters, the third byte is the key tag (3)
		byte tag0Val = (byte) bs.read();
		byte tag1Val = (byte) bs.read();
		byte tag2Val = (byte) bs.read();
		
		// set the key type from the algorithm oid
		if(aesOidToCheck.equals(aesOidA)){
			this.keyType = EkmKeyBlob.KEY_TYPE_B;
			
		}else{
			this.keyType = EkmKeyBlob.KEY_TYPE_A;
		}
		
		
		// check the key blob tag (3)
		if (debug.isOn(messages[3]))
			debug.trace(messages[3], CLASS_NAME, messages[34], messages[9]);
		if(tag2Val != (byte) 0xA3){
			
			throw new KLMException(2, 9, messages[12]);
		}
		
		
		tagLen = (byte) bs.read();
		EkmKeyBlob.readLength(tagLen, bs);
		
		// make sure the internal tag is an OCTET STRING
		tagVal = (byte) bs.read();
		if(tagVal != EkmKeyBlob.OCTET_STRING_TAG){
			
			throw new KLMException(2, 13, messages[15]);
		}
		
		// get the tag length, this is tricky since it depends on the size of the key
		tagLen = (byte) bs.read();
		// parse the length from the tag
		int mkToReadLen = EkmKeyBlob.readLength(tagLen, bs);
		// if no length bytes are used then the length is <= 127 bytes
		if(mkToReadLen == 0){

			// take the len directly from the length byte
			this.keyBlob = new byte[(tagLen & 0x000000FF)];
			// read the key blob
			bs.read(this.keyBlob,0,(tagLen & 0x000000FF));
			
		}else{
			// get the key value bytes
			if(mkToReadLen > bs.available()){
				throw new KLMException(2, 8, messages[11]);
			}
			this.keyBlob = new byte[mkToReadLen];
			// read the key blob
			bs.read(this.keyBlob,0,mkToReadLen);
		}
		
		if(bs.available() != 0){

	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[34], messages[21]);

			// get sequence tag
			tagVal = (byte) bs.read();
			if(tagVal != EkmKeyBlob.SEQUENCE_TAG){
				
				throw new KLMException(2, 8, messages[24]);
			}
			
			tagLen = (byte) bs.read();
			EkmKeyBlob.readLength(tagLen, bs);
			
			// make sure we have a oid tag
			if(tagVal != EkmKeyBlob.OID_TAG){
				throw new KLMException(2, 8, messages[27]);			
			}

			toRead = (byte) bs.read() & 0xFF;
			this.wrapOidDer = new byte[toRead + 2];
			this.wrapOidDer[0] = tagVal;
			this.wrapOidDer[1] = (byte) toRead;
			bs.read(this.wrapOidDer, 2, toRead);

		    // parse the OID from the input stream		    
		    ObjectIdentifier wrapOidToCheck;
		    try{		    	
		    	dis = new DerInputStream(this.wrapOidDer);
		    	wrapOidToCheck = new ObjectIdentifier(dis);
		    }catch(Exception e){

				throw new KLMException(2, 8, messages[31]);		    	
		    }

		    // check if this is a wrapping key oid
		    if(!(wrapOidToCheck == wrapOidPrimary || wrapOidToCheck == wrapOidSecondary)){
		    	
				throw new KLMException(2, 13, messages[18]);		    										
		    }
		    
		    // skip the algorithm parameters, the third byte is the wrapped key tag
			tag0Val = (byte) bs.read();
			tag1Val = (byte) bs.read();
			tag2Val = (byte) bs.read();
			
			// set the wrap mode from the wrapping oid
			if(wrapOidToCheck == wrapOidPrimary){
				this.wrapMode = EkmKeyBlob.WRAP_PRIMARY;
			}else{
				this.wrapMode = EkmKeyBlob.WRAP_SECONDARY;
			}

	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[34], messages[35]);

			// wrapped key data
			if(tag2Val != EkmKeyBlob.OCTET_STRING_TAG){
				
				throw new KLMException(2, 2, messages[8]);
			}

			// get the tag length, this is tricky since it depends on the size of the key
			tagLen = (byte) bs.read();
			// parse the length from the tag
			
			mkToReadLen = EkmKeyBlob.readLength(tagLen, bs);
			// if no length bytes are used then the length is <= 127 bytes
			if(mkToReadLen == 0){

				// take the len directly from the length byte
				this.wrappedKey = new byte[(tagLen & 0x000000FF)];
				// read the wrapped key
				bs.read(this.wrappedKey,0,(tagLen & 0x000000FF));
				
			}else{
				// get the key value bytes
				if(mkToReadLen > bs.available()){
					throw new KLMException(2, 8, messages[11]);
				}
				this.wrappedKey = new byte[mkToReadLen];
				// read the wrapped key
				bs.read(this.wrappedKey,0,mkToReadLen);
			}
			
		}else{
			
			// set default wrap 
			this.wrapMode = EkmKeyBlob.WRAP_NONE;
			this.noWrap = true;		}
		

        // debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[30]);

		return;
	}

	/**
	 * Accessor for the internal key type (A or B)
	 */
	public int getKeyType(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[59]);

		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[60]);

		return keyType;
	}

	/**
	 * Accessor for the internal wrap mode (primary, secondary, none)
	 */
	public int getWrapMode() {

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[42]);

		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[41]);

		return this.wrapMode;
	}

	/**
	 * Accessor for the wrapped key (if any)
	 */
	public byte[] getWrappedKey(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[7]);

		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[6]);

		return wrappedKey;
	}
	
	/**
	 * Accessor for the label (if any)
	 */
	public String getLabel(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[58]);
		
		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[58]);
		
		return this.label;
	}
	
	/**
	 * Accessor for the raw key data (if any)
	 */
	public byte[] getKeyData(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[61]);
		
		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[61]);
		
		return this.keyData;
	}
	
	/**
	 * Accessor for the key blob
	 */
	public byte[] getKeyBlob(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[57]);
		
		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[57]);
		
		return this.keyBlob;
	}
	
	/**
	 * Whether this blob carries raw key data (a label otherwise)
	 */
	public boolean isRawForm(){

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[39]);

		// debug exit
		if (debug.isOn(messages[3]))
			debug.exit(messages[3], CLASS_NAME, messages[40]);
			
		return this.isRawForm;
	}
	
	/**
	 * Encoding routine. This method builds and returns the DER encoding 
	 * of the internal values.
	 */
	public byte[] encode() throws KLMException{

		// debug entry
		if (debug.isOn(messages[3]))
			debug.entry(messages[3], CLASS_NAME, messages[56]);

		try{

			if (debug.isOn(messages[3]))
				debug.trace(messages[3], CLASS_NAME, messages[55], messages[54]);

			// tagged key details
			DerOutputStream keyBlobDer = new DerOutputStream();

			if (debug.isOn(messages[3]))
				debug.trace(messages[3], CLASS_NAME, messages[55], messages[53]);
				
			// sequence containing: version, label or raw data, algorithm, key object
			DerOutputStream keyDetailsSeq = new DerOutputStream();
			DerOutputStream keyDetailsKeyObject = new DerOutputStream();
			
			// first wrap the version
			DerOutputStream versionDer = new DerOutputStream();
			versionDer.putInteger(0);
			keyDetailsKeyObject.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x00), versionDer);

			if (debug.isOn(messages[3]))
				debug.trace(messages[3], CLASS_NAME, messages[55], messages[52]);

			// wrap the label or raw data
			DerOutputStream labelDer 						= new DerOutputStream();
			
			if(this.isRawForm){

		        if (debug.isOn(messages[3]))
		            debug.trace(messages[3], CLASS_NAME, messages[55], messages[51]);

				// wrap the raw data in a seq and a tag
				DerOutputStream algAndRawKeySeq 		= new DerOutputStream();
				
				// inner algorithm
				DerOutputStream algAndRawKeyForm 		= new DerOutputStream();
				algAndRawKeyForm.putOID(rsaOid);
				algAndRawKeyForm.putNull();
				algAndRawKeySeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0xA0), algAndRawKeyForm);
				
				// inner octet string
				DerOutputStream rawKeyBlob				= new DerOutputStream();
				rawKeyBlob.putOctetString(this.keyData);

				// raw key data
				algAndRawKeySeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0xA1), rawKeyBlob);
				
				// wrap the algAndRawKeySeq in a seq
				DerOutputStream tmpOut 					= new DerOutputStream();				
				tmpOut.write(EkmKeyBlob.SEQUENCE_TAG, algAndRawKeySeq);		
				
				labelDer.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0xA0), tmpOut);
				
			}else{

		        if (debug.isOn(messages[3]))
		            debug.trace(messages[3], CLASS_NAME, messages[55], messages[50]);

				// wrap the label
				DerOutputStream labelTmp	= new DerOutputStream();
				labelTmp.putIA5String(this.label);	
				labelDer.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0xA2), labelTmp);
			}
			keyDetailsKeyObject.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x01), labelDer);

	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[55], messages[49]);
				
			DerOutputStream algSeq					    = new DerOutputStream();

			DerOutputStream keyDerTmp					= new DerOutputStream();
			if(this.keyType == EkmKeyBlob.KEY_TYPE_B){
				keyDerTmp.putOID(aesOidA);
			}else{
				
				keyDerTmp.putOID(aesOidB);				
			}			
			
			algSeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x00), keyDerTmp);
			
			// write the null
			DerOutputStream nullDer						= new DerOutputStream();
			nullDer.putNull();
			algSeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x01), nullDer);
			
			// write the alg details in a sequence
			DerOutputStream algSeqDer					= new DerOutputStream();
			algSeqDer.write(EkmKeyBlob.SEQUENCE_TAG, algSeq);
			keyDetailsKeyObject.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x02), algSeqDer);

	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[55], messages[48]);

	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[47], messages[46]);
				
			// now wrap the key blob
			DerOutputStream keyObjDer 					= new DerOutputStream();		
			keyObjDer.putOctetString(this.keyBlob);
			
			keyDetailsKeyObject.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x03), keyObjDer);
			keyDetailsSeq.write(EkmKeyBlob.SEQUENCE_TAG, keyDetailsKeyObject);
			
			keyBlobDer.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0xA0), keyDetailsSeq);
			
	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[55], messages[45]);

			// outer sequence holding the version and the key details
			DerOutputStream blobWrapSeq 				= new DerOutputStream();
			DerOutputStream octetSeq 					= new DerOutputStream();
			
			// version
			DerOutputStream exPortVersion 				= new DerOutputStream();
			exPortVersion.putInteger(0);
			octetSeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x00), exPortVersion);
						
			// write the key details
			octetSeq.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x01), keyBlobDer);

			blobWrapSeq.write(EkmKeyBlob.SEQUENCE_TAG, octetSeq);
						
	        if (debug.isOn(messages[3]))
	            debug.trace(messages[3], CLASS_NAME, messages[55], messages[44]);
			
			// actual wrapped key					
			DerOutputStream wrapSeq						= null;
			// key wrap algorithm
			DerOutputStream keyEncryptAlg 				= null;
			if(!this.noWrap){
				// set the wrapping key algorithm oid
				DerOutputStream wrapKeyAlg 					= new DerOutputStream();
				DerOutputStream keyWrpDer 					= new DerOutputStream();
					
				if(this.wrapMode == EkmKeyBlob.WRAP_PRIMARY){
					keyWrpDer.putOID(wrapOidSecondary);					
				}else{
					keyWrpDer.putOID(wrapOidPrimary);
				}

				// add the key wrap alg
				wrapKeyAlg.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x00), keyWrpDer);
				DerOutputStream nullWrpDer 					= new DerOutputStream();
				nullWrpDer.putNull();
				wrapKeyAlg.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x01), nullWrpDer);
				
				keyEncryptAlg						    	= new DerOutputStream();
				keyEncryptAlg.write(EkmKeyBlob.SEQUENCE_TAG, wrapKeyAlg);
				
				if (debug.isOn(messages[3]))
					debug.trace(messages[3], CLASS_NAME, messages[55], messages[43]);
				// actual wrapped key					
				wrapSeq						    		= new DerOutputStream();					
				wrapSeq.write(this.wrappedKey);
			}
				
			// final wrapping sequence
			DerOutputStream finalSeq				    = new DerOutputStream();

			// wrap it in a tag
			DerOutputStream wrapConten 				    = new DerOutputStream();
			wrapConten.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x00), blobWrapSeq);
			
			// wrap the wrapped key stuff in a tag (only if wrapping is used)
			if(!this.noWrap){
				wrapConten.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x01), keyEncryptAlg);
				wrapConten.write(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte) 0x02), wrapSeq);
			}

			// create the top level sequence
			finalSeq.write(EkmKeyBlob.SEQUENCE_TAG, wrapConten);

	        // debug exit
	        if (debug.isOn(messages[3]))
	            debug.exit(messages[3], CLASS_NAME, messages[56]);
			
			return finalSeq.toByteArray();
			
		}catch(Exception e){
			throw new KLMException(2, 99, e.getMessage());
		}		
	}

	/**
	 * Helper routine to parse the long form of a DER length from the input.
	 * Returns 0 for the short form, where the length is the tag byte itself.
	 * 
	 * @throws KLMException 
	 */
	static int readLength(byte tagLen, InputStream bs) throws KLMException {
		
		int length;
		int intLen = tagLen & 0x000000FF;

		if ((intLen & 0x80) == 0x00) {
			// short form
			return 0;
		}

		intLen &= 0x7f;
			
		if (intLen < 0 || intLen > 4){
			throw new KLMException(2, 8, messages[11]);
		}
				
		try{
				
			length = 0;
				
			while (intLen-- > 0)
				length = (length << 8) + (0x00FF & bs.read());
				
		}catch(Exception e){
			throw new KLMException(2, 8, messages[11]);
		}

		if (length < 0){
			throw new KLMException(2, 8, messages[11]);
		}

		return length;
	}	
}
