package com.ibm.tklm.server.api.spi.impl;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.server.api.AliasHandleService;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.crypto.SecretKey;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {
	private DataStoreLocal store = null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static AliasHandleService aliasService = null;	
	/**
	 * Check order matters. Both device types must exist, and keys in any key group are refused. A
	 * CONFLICTED source is refused. An UNKNOWN source may go only to the DS8K or TS3592 families
	 * or to the SSL instance. Any other change of base family is refused. The source family then
	 * decides the rest.
	 */
	private void validateKeyMove(KLMUserSession user, KLMKey key, int deviceTypeTarget) throws KLMException {
		debug.serviceEntry("klmapi", className, "validateKeyMove");
		
		// --------------------------------------------------------------------------------------------------
		//					Device Type validation check
		// --------------------------------------------------------------------------------------------------
		int deviceType = key.getDeviceType();
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);		
		KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
		
		int baseFamily = -1;
		int devTypeInt = -1;
		
		// -- If either device type is NULL, then exception
		if ( devTypeSrc == null || devTypeTarg == null ) {
			throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg } );
		}
		
		baseFamily = devTypeSrc.getBaseDeviceFamily();
		devTypeInt = devTypeSrc.getInstanceId();
		
		
		// --------------------------------------------------------------------------------------------------
		//			Checking KeyGroups and Moving keys of device type Conflicted
		// --------------------------------------------------------------------------------------------------
		// Check KeyGroups
		if( key.getKeyGroupIDs() != null && !key.getKeyGroupIDs().isEmpty() ) {
			throw new KLMException("CTGKM1163E", new Object[] { key.getAlias() } );
		}
		
		if( key.getKeyGroupIDs() != null && !key.getKeyGroupIDs().isEmpty() ) {
			throw new KLMException("CTGKM1163E", new Object[] { key.getAlias() } );
		}
		
		// Conflicted
		if( devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal() )
			throw new KLMException("CTGKM1156E" , new Object[] { key.getAlias() }  );
		else if ( devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
			if( devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() &&
					devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() &&
					devTypeTarg.getInstanceId() != KLMDeviceType.DefaultDeviceType.SSL.ordinal() )
			throw new KLMException("CTGKM1157E", new Object[] {KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(), 
					KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), 
					KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() } );
		}
		
		// Only an UNKNOWN source may cross base families; it was already limited to the allowed
		// targets above.
		if ( devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() ) {
			if ( devTypeSrc.getInstanceId() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {
				debug.trace("klmapi", className, "validateKeyMove", "Not an unknown device");
				throw new KLMException("CTGKM1129E");
			}
			debug.trace("klmapi", className, "validateKeyMove", "Is an unknown device");
		}
		
		if ( baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "DS8K type valid");
			return;
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal() ) {
			// An LTO key cannot move while it is the device type's default symmetricKeySet
			// (case-insensitive match) or while any device references it.
			debug.trace("klmapi", className, "validateKeyMove", "LTO type valid");
			Properties devTypeProps = devTypeSrc.getExtendedProperties();
			String alias = null;
			if( devTypeProps != null )
				alias = devTypeProps.getProperty("symmetricKeySet");
			if ( alias != null && alias.equalsIgnoreCase(key.getAlias())) { 
				debug.trace("klmapi", className, "validateKeyMove", "default symmetricKeySet:" + alias);
				throw new KLMException("CTGKM1123E");
			}
			
			// Check number of Devices used
			debug.trace("klmapi", className, "validateCertMove", "Checking number of Devices used");
			int count = countDevicesReferencingKey(user, key);
			if ( count > 0 ) {
				debug.trace("klmapi", className, "validateCertMove", "Numenumber of Devices used" + count);
				throw new KLMException("CTGKM1124E");
			}
			
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "TS3592 type valid");
			return;
		} else if ( baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() ) {
			// valid
			debug.trace("klmapi", className, "validateKeyMove", "DS5000 type valid");
			return;
		}
		
		return;
	}

	@Override
	public void adoptKey(KLMUserSession user, KLMKey oldKey, KLMKey newKey) throws KLMException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void deletKey(KLMUserSession user, KLMKey key) throws KLMException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteKey(KLMUserSession user, String uuid) throws KLMException {
		throw new UnsupportedOperationException();
	}
	
	private boolean isAlias( String alias ) {
		@SuppressWarnings("unused")
		int len = alias.length();
		debug.trace("klmapi", className, "isAlias", "check if this is an alias or alias range: " + alias);
		if ( alias.contains("-") )
			return false;
		else
			return true;
	}
	/**
	 * An input without "-" is a single alias. Otherwise it is a range that is parsed, validated
	 * and expanded, and generate or export decides which counter check applies.
	 */
	private String[] parseAlias ( String alias, String operationType ) throws KLMException {
		String aliases[] = null;
		if ( isAlias(alias) ) {
			aliases = new String[1];
			aliases[0] = alias;
		} else {
			debug.trace("klmapi", className, "parseAlias", "try to parse as an alias range: " + alias);		
			String parsed[] = parseAliasRange( alias );
			BigInteger[] range = validatePrefixRange ( parsed[0], parsed[1], parsed[2] ); // prefix, start and end
			aliases = composeAliases ( parsed[0], range[0], range[1],operationType );
		}
		return aliases;
	}
	
	/**
	 * Each key gets its alias both as the alias field and as a KMIP TEXT name, and all keys share
	 * the given device type.
	 */
	private KLMKey[] constructKLMKeys ( String[] aliases, KLMKeyStore klmStore, int deviceType ) throws KLMException {
		// The template comes from getSymKeyTemplate, so every key in the batch uses the same
		// algorithm, size and type.
		TemplateServiceImpl tsi = new TemplateServiceImpl();
		final KLMKeyTemplate keyTemplate = getSymKeyTemplate();
		KLMKey[] klmKeys = new KLMKey[aliases.length];
		
		Date currentDate = new Date();
		long currentTime = currentDate.getTime();
		for ( int i=0; i<klmKeys.length; i++ ) {
			klmKeys[i] = fillInWithSecretKeyTemplate(keyTemplate, currentDate, currentTime);
			klmKeys[i].setAlias(aliases[i]);
			Name kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, aliases[i]));
			klmKeys[i].addName(kmipName);
			klmKeys[i].setDeviceType(deviceType);
		}
		
		return klmKeys;
	}
	
	/**
	 * All dates derive from the caller's currentTime, so every key of one batch gets identical
	 * initial, activation and deactivation dates.
	 */
	private KLMKey fillInWithSecretKeyTemplate( 
			final KLMKeyTemplate keyTemplate, Date currentDate, long currentTime ) {
		debug.entry("klmapi", className, "fillInWithSecretKeyTemplate");

		KLMKey result = new KLMKey();

		int keyActivationDays = keyTemplate.getActivationDays();
		// Retirement days count from activation, not from now. For example, activation 30 and
		// retirement 365 give deactivation 395 days from now.
		int keyRetirementDays = keyTemplate.getRetirementDays() + keyActivationDays;

		Date keyActivationDate = null;
		Date keyRetirementDate = null; // default has no deactivation date

		if (keyActivationDays > 0) {
			// The 1000L makes the millisecond product a long. 30 days is 2,592,000,000 ms, which
			// is above the int maximum of 2,147,483,647.
			keyActivationDate = new Date(currentTime + (keyActivationDays * 24 * 60 * 60 * 1000L));
		} else {
			// Zero or negative activation days mean the key is active immediately.
			keyActivationDate = TKLMUtil.formatDateToUTC(currentDate);
		}

		// A non-positive sum leaves the deactivation date null.
		if (keyRetirementDays > 0) {
			keyRetirementDate = new Date(currentTime + (keyRetirementDays * 24 * 60 * 60 * 1000L));
		}

		String algorithm = keyTemplate.getKeyAlg("IBMJCE");
		int keysize = keyTemplate.getKeysize();

		result.setActivationDate(keyActivationDate);
		result.setAlgorithm(algorithm);
		result.setInitialDate(currentDate);
		result.setLength(keysize);
		result.setDeactivationDate(keyRetirementDate);
		result.setType(keyTemplate.getKeyType());
		result.setFresh(true);
		debug.exit("klmapi", className, "fillInWithSecretKeyTemplate, return klmkey: " + result);
		return result;
	}
	

	/**
	 * The prefix is lower-cased before the AliasHandle lookup and the counter update, so ranges
	 * are tracked per lower-case prefix. Returns null when validation yields false, as for an
	 * export with an unknown prefix.
	 */
	private String[] composeAliases (
			String prefix,
			BigInteger start,
			BigInteger end,
			String operationType	
	) throws KLMException 
	{
		final String methodname = "composeAliases";
		debug.entry("klmstoreapi", className, methodname, 
				new Object[] {prefix, start, end, operationType});
		boolean result = false;
		String[] stringArray =null;
		prefix = prefix.toLowerCase();
		if ( operationType.equalsIgnoreCase("generate")){
			result=validateAliasRangeForGenerateFromKMTAliasHandle(prefix, start);
			debug.trace("klmapi", className, "composeAliases", "Generate result  : " + result);
		}else if ( operationType.equalsIgnoreCase("export")){
			result=validateAliasRangeForExportFromKMTAliasHandle(prefix, end);
			debug.trace("klmapi", className, "composeAliases", "Export result  : " + result);
		}
		if (result) {
			int numberOfKeys = end.intValue() - start.intValue();
			long startVal = start.longValue();
			debug.trace("klmapi", className, "composeAliases", "startVal  : " + startVal);
			long endVal = end.longValue();
			debug.trace("klmapi", className, "composeAliases", "endVal  : " + endVal);
			stringArray =AliasFactory.getInstance().composeAliasesForPrefixRange(prefix, startVal, endVal);
		}
		// Generate stores the range end as the new counter offset for the prefix. For example,
		// after generating abc001-abc00A the offset is 10. A later generate must then start at 0B
		// (11) or above, and an export may end at 0A at most.
		if ( operationType.equalsIgnoreCase("generate")){
		// persist the end of the range as the counter offset of this prefix
		long staticCounterOffset = end.intValue();
		aliasService.setAliasHandleCounterOffset(prefix,staticCounterOffset );
		debug.trace("klmapi", className, "composeAliases", "generated aliases with InstanceId and set CounterOIffset");		
		}
		debug.exit("klmstoreapi", className, methodname, 
				new Object[] {prefix, start, end, operationType});
		
		return stringArray;
	}

	private boolean validateAliasRangeForGenerateFromKMTAliasHandle(String prefix, BigInteger start) throws KLMException{
		debug.trace("klmapi", className, "validateAliasRangeForGenerateFromKMTAliasHandle", "Prefix : " + prefix);
		boolean result=true;
		long starLong=start.longValue();
		//check if the processed prefix is in the KMT Alias Handle
		AliasHandle aliasHandle=aliasService.getAliasHandleByPrefix(prefix);
		debug.trace("klmapi", className, "validateAliasRangeForGenerateFromKMTAliasHandle", "AliasHandle : " + aliasHandle);
		//if the prefix does not exist in AliasHandle table then the range requested is valid
		if(aliasHandle == null)
		{
			return result;
		}
		long counterOffSet=aliasHandle.getCounterOffset();
		//the range being generated is valid only if its beginning is above the counter offset of the prefix in the KMT table
		if(counterOffSet >= starLong)
		{
			//the range being generated overlaps an existing range
			throw new KLMException("CTGKM3016E");
		}
		else
			return result;
	}
	private boolean validateAliasRangeForExportFromKMTAliasHandle(String prefix, BigInteger end) throws KLMException{
		debug.trace("klmapi", className, "validateAliasRangeForExportFromKMTAliasHandle", "Prefix : " + prefix);
		boolean result=true;
		long endLong=end.longValue();
		//check if the processed prefix is in the KMT Alias Handle
		AliasHandle aliasHandle=aliasService.getAliasHandleByPrefix(prefix);
		debug.trace("klmapi", className, "validateAliasRangeForExportFromKMTAliasHandle", "AliasHandle : " + aliasHandle);
		//if the prefix does not exist in AliasHandle table then nothing can be exported
		if(aliasHandle == null)
		{
			return false;
		}
		
		long counterOffSet=aliasHandle.getCounterOffset();
		//the range being exported is valid only if its end is <= counter offset of the prefix in the KMT table
		if(endLong > counterOffSet)
		{
			//the range being exported goes beyond the generated range
			throw new KLMException("CTGKM3017E");
			
		}
		else
			return result;
	}

	private void byte2hex(byte b, StringBuffer buf) {
		  char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		                      '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		  // Masking with 0xf0 before shifting avoids sign extension on negative bytes, so 0xA5
		  // gives "A5".
		  int high = ((b & 0xf0) >> 4);
		  int low = (b & 0x0f);
		  buf.append(hexChars[high]);
		  buf.append(hexChars[low]);
	}

	private void bytes2hex(byte[] bytes, StringBuffer buf) {
		for (byte b : bytes) {
			byte2hex(b, buf);
		}
	}
	
	private SecretKey[] doGenBatchSecretKey( int numberOfKeys, String keyAlgName, int keysize, final KLMKeyStore klmStore ) throws KLMException
	{
		Crypto crypto = new Crypto( klmStore );
		SecretKey result[] = crypto.generateSecretKeys( keyAlgName, keysize, numberOfKeys );
		
		return result;
		
	}
	
	/**
	 * Splits "abc100-1FF" into {"abc", "100", "1FF"}. The first three characters of the first
	 * token are the prefix, and the rest is the hex start. StringTokenizer skips empty tokens, so
	 * a leading or doubled "-" shifts the parts.
	 */
	private String[] parseAliasRange( String aliasRange ) {
		String delim = "-";
		final String results[] = {"", "", ""}; //prefix, start, end
		final StringTokenizer parser = new StringTokenizer( aliasRange, delim );
		
		//get the prefix and the starting number
		String prefix = "";
		if ( parser.hasMoreTokens() ) {
			prefix = parser.nextToken();
		}
		
		//get the ending number
		if ( parser.hasMoreTokens() )
			results[2] = parser.nextToken();
		
		if ( prefix != null ) {
			results[0] = prefix.substring(0, 3);
			results[1] = prefix.substring(3);
		}

		debug.trace("klmapi", className, "parseAliasRange", "after parsing, get alias in three parts: " + results[0] + " " + results[1] + " " + results[2]);
		
		return results;
	}
	
	/**
	 * The alias prefix must be alphabetic, and both bounds must be non-empty hex with end >=
	 * start. Each bound must fit in 64 unsigned bits. For example, "FFFFFFFFFFFFFFFF" passes.
	 * "10000000000000000" gives 01 in the first of nine bytes and fails with CTGKM0406E. Eighteen
	 * or more significant hex digits exceed nine bytes and fail with CTGKM0404E.
	 */
	private BigInteger[] validatePrefixRange( String aliasName, String beginStr, String endStr ) throws KLMException {
		BigInteger range[] = {null, null};
		if( !APIUtil.isAlphabetic(aliasName) ) {
			throw new KLMException( "CTGKM0401E", new Object[] { aliasName } );
		}
		if( beginStr == null || beginStr.equals("") || endStr == null || endStr.equals("") ) {
			throw new KLMException( "CTGKM0402E", new Object[] { beginStr, endStr } );
		} else {
			byte[] s = new byte[]{0,0,0,0,0,0,0,0,0};
			byte[] e = new byte[]{0,0,0,0,0,0,0,0,0};
			
			byte[] s_small = new byte[9];
			byte[] e_small = new byte[9];

			// isCharHex knows only upper-case digits, so the strings are upper-cased for the
			// check. BigInteger below parses the original text, which also accepts lower case.
			isStringHex( beginStr.toUpperCase() );
			isStringHex( endStr.toUpperCase() );
			
			range[0] = new BigInteger(beginStr, 16); //range_begin
			s_small = range[0].toByteArray(); //s
			range[1] = new BigInteger(endStr, 16); //range_end
			e_small = range[1].toByteArray(); //e

			// toByteArray adds a leading zero sign byte when the top bit is set, so a full 8-byte
			// value comes back as 9 bytes.
			if ( s_small.length > s.length || e_small.length > e.length ) { // at most 9 bytes, sign byte included
				throw new KLMException("CTGKM0404E");
			}
			
			if( range[1].compareTo( range[0] ) < 0 ) {
				throw new KLMException("CTGKM0405E");
			}
			
			// to align beginning (first) bits to 0
			System.arraycopy(s_small, 0, s, s.length - s_small.length, s_small.length);
			System.arraycopy(e_small, 0, e, e.length - e_small.length, e_small.length);
			
			// After right-aligning into nine bytes, a non-zero first byte means the value needs
			// more than 64 bits.
			if( s[0] != 0 || e[0] != 0 )
				throw new KLMException("CTGKM0406E");
		}
		
		return range;
	}
	
	private void isStringHex(String s) throws KLMException {
		
		for ( int i = 0; i < s.length(); i++ ) {
			char ch = s.charAt(i);
			
			if( !isCharHex(ch) ) {
				throw new KLMException("CTGKM0407E");
			}
		}
	}
	
	private boolean isCharHex(char ch) {
		
		// Only upper-case digits match here.
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		for ( int i = 0; i < hexChars.length; i++ ) {
			
			if( ch == hexChars[i] ) {
				return true;
			}
		}
		
		return false;
	}


	private PublicKey getPublicKey ( String keyAlias, KLMKeyStore keystore ) throws KLMException {
		debug.entry("klmapi", className, "getPublicKey");
		PublicKey pubKey = null;
		
		// The catch also wraps the CTGKM0408E thrown when no certificate is found, so callers see
		// CTGKM0581E with it as the cause.
		try {
			debug.trace("klmapi", className, "getPublicKey", "Call meta data to get certificate material, keystore name is " + keystore.getKeyStoreName() + "key alias is " + keyAlias);
			KLMCertificate klmCert = store.getCertificateMaterialByAlias( keyAlias );
			
			if( klmCert == null ) {
				throw new KLMException("CTGKM0408E", new Object[] { keyAlias } );
			}
			
			pubKey = klmCert.getCertificateMaterial().getPublicKey();
			
		} catch ( Exception ex ) {
			debug.trace("klmapi", className, "getPublicKey", ex);
			throw new KLMException ( "CTGKM0581E", ex );
		}
		
		debug.exit("klmapi", className, "getPublicKey");
		
		return pubKey;
	}

	/**
	 * The file is created or truncated, and records are appended in the order of the aliases
	 * array. Any failing alias stops the loop with its exception.
	 */
	private void doExportSecretKey ( String[] aliases, PublicKey pubKey, final KLMKeyStore keyStore, String fileName ) throws KLMException {
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream( fileName );
		} catch ( IOException ex ) {
			debug.trace("klmapi", className, "doExportSecretKey", ex);
			throw new KLMException("CTGKM0409E", new Object[] { fileName } );
		}
		
		Crypto crypto = new Crypto( keyStore );
		
		for (String alias : aliases) {
			exportSecretKeyToOutputStream( alias, pubKey, keyStore, fs, crypto );
		}
		
		try {
			fs.close();
		} catch (IOException e) {
			// ignore exception
		}

	}
	
	/**
	 * Writes one record: a 4-byte big-endian length, one tag byte, then the DER body
	 * (GeneralString alias, GeneralString algorithm, OctetString of the key encrypted under
	 * pubKey).
	 */
	private void exportSecretKeyToOutputStream ( String alias, PublicKey pubKey, final KLMKeyStore keyStore, OutputStream os, Crypto crypto ) throws KLMException {
		SecretKey skey = getSecretKey ( alias, keyStore );
		if (skey == null) {
			throw new KLMException("CTGKM0565E", new Object[] { alias } );
		}
		
		
		byte[] cipherkey = crypto.encryptKey(pubKey, skey);
		DerOutputStream derData = new DerOutputStream();
		byte tag;
		try {
			derData.putGeneralString(alias);
			derData.putGeneralString(skey.getAlgorithm());
			derData.putOctetString(cipherkey);
			// The length covers the tag byte plus the DER body, but not the 4 length bytes
			// themselves. A 100-byte body gives 101, written as 00 00 00 65.
			int len = derData.toByteArray().length + 1;
			tag = getDerTag();
			
			os.write( toByte4FromInt( len ) );
			os.write( tag );
			os.write( derData.toByteArray() );
		} catch ( IOException ex ) {
			debug.trace("klmapi", className, "exportSecretKeyToOutputStream", ex);
			throw new KLMException("CTGKM0410E");
		}
	}
	
	/**
	 * Big-endian. Each cast keeps the low 8 bits, so 300 becomes 00 00 01 2C.
	 */
	private final byte[] toByte4FromInt( int length ) {
		return new byte[]{
			(byte)( ( length ) >> 24 ),
			(byte)( ( length ) >> 16 ),
			(byte)( ( length ) >> 8 ),
			(byte)( length )
			};
	}
	
	private byte getDerTag() {
		// Context-specific class, constructed form, tag number 0, giving the byte 0xA0.
		return DerValue.createTag((byte) 0x80, true, (byte) 0);
	}
	
	private SecretKey getSecretKey ( String alias, KLMKeyStore keyStore ) throws KLMException {
		debug.entry("klmapi", className, "getSecretKey");
		SecretKey skey = null;
		KLMKey klmKey = null;
		
		try {
            KLMKey[] arrKlmKey = store.getKeyMaterialByAlias( alias, null ); 
            if (arrKlmKey != null && arrKlmKey.length > 0){
            	klmKey = arrKlmKey[0]; // only the first match is used
            }
		} catch ( Exception ex ) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException ( "CTGKM0581E", ex );
		}
		
		// An empty or null lookup result is reported as not found, separately from lookup
		// failures, which are wrapped as CTGKM0581E.
		if( klmKey == null )
			throw new KLMException("CTGKM0565E", new Object[] { alias } );
		
		try {
			skey = (SecretKey) klmKey.getKeyMaterial();
		} catch ( ClassCastException ex ) {
			debug.trace("klmapi", className, "getSecretKey", ex);
			throw new KLMException( "CTGKM0411E", new Object[] { alias });
		}

		debug.exit("klmapi", className, "getSecretKey");
		return skey;
	}

}
