/*
 * Migrates EKM settings held in a Properties map into the server. The constructor stores the
 * connection and the map, then calls init, which loads the configuration file into Config. migrate
 * first turns the symmetric key set property into a key group through
 * migrateSymmetricKeySetProeprty and stores the result in symKeySet. It then copies the listed
 * keys into the configuration file, clamping two numeric ones to 1..120, and writes device type
 * extended properties that read symKeySet. getJAGStatus and getLTOStatus are stand-alone
 * predicates over a Properties map and the device counters.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.EntityExistsInOtherGroupsException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMGroup.MEMBER_TYPE;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.keyserver.ekm.datacollection.EKMKeyStoreInfoProvider;
import com.ibm.tklm.server.db.dao.DeviceTypeCache;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

import java.math.BigInteger;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Migrates EKM configuration properties into the configuration file, the
 * symmetric key set into a key group and the drive settings into device type
 * extended properties.
 */

public class ConfigPropertiesMigrate extends MigrateComp {
	/**
	 * Source map for every step; migrate does nothing at all when it is null or empty.
	 */
	private Properties ekmProperties;
	private Connection connection;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS = ConfigPropertiesMigrate.class.getName();
	private static PropertyResource propertyResource;
	/**
	 * Property names copied from ekmProperties into the configuration file by migrate; names
	 * missing from the map are skipped.
	 */
	private static String[] keysToMigrate;
	private static String[] keysToMigrateToDb;
	private static final String[] STRINGS;

	/**
	 * Instance initializer runs after the static block has filled STRINGS, so the entry is
	 * available here; used as the extended property name written for device types 1 and 2.
	 */
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = STRINGS[81];
	/**
	 * Set by migrate before migrateDeviceTypeAttributes runs, which copies it into device type 2;
	 * null when no group was reused or filled.
	 */
	String symKeySet = null;

	// Decodes the string table used by this class
	static {
		// Each loop pass cuts a segment of partLength characters from data and XORs every
		// character with key ^ mask. The mask cycles by position mod 7, e.g. at position 8 (8 % 7
		// = 1) mask 80 with key 127 gives 127 ^ 80 = 47. The segment is then interned into the
		// next slot.
		String[] decoded = new String[84];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0017';
		int index = -1;
		int key = 127;
		boolean lastPart = false;
		while (true) {
			char[] chars = data.substring(++index, index + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 23;
					break;
				default:
					mask = 37;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// While data has characters left, the one after the segment gives the next segment's
			// length; once data runs out, a second stage restarts with segment length 30 and key
			// 85, and lastPart stops the loop after that stage.
			if ((index += partLength) < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u001e';
			index = -1;
			key = 85;
			lastPart = true;
		}
		STRINGS = decoded;
		// Must follow the STRINGS assignment, since the resource and both name arrays are built
		// from its entries.
		propertyResource = new PropertyResource(STRINGS[74]);
		keysToMigrate = new String[] { STRINGS[62], STRINGS[26], STRINGS[21], STRINGS[8], STRINGS[75],
				STRINGS[6], STRINGS[76], STRINGS[16], STRINGS[40], STRINGS[5], STRINGS[71], STRINGS[57],
				STRINGS[60], STRINGS[31], STRINGS[11], STRINGS[27] };
		keysToMigrateToDb = new String[] { STRINGS[29], STRINGS[80], STRINGS[49] };
	}

	/**
	 * Constructor
	 * @param connection
	 * @param ekmProperties
	 * @throws Exception 
	 */
	public ConfigPropertiesMigrate(Connection connection, Properties ekmProperties) throws Exception {
		super();
		this.ekmProperties = ekmProperties;
		this.connection = connection;
		// Calling init here means the configuration is loaded before migrate can run; a load
		// failure makes the constructor throw.
		init();
	}

	/**
	 * Loads the configuration file
	 */
	@Override
	public void init() throws KLMException {
		debug.entry(STRINGS[54], CLASS, STRINGS[7]);
		try {
			// Any failure is printed and rethrown wrapped in KLMException.
			Config.getInstance(STRINGS[22]).init(TKLMUtil.getConfigFile());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		
		debug.exit(STRINGS[34], CLASS, STRINGS[66]);
	}

	/**
	 * Migrates the selected EKM properties into the configuration file, with
	 * range checking for the numeric ones, and then migrates the device type
	 * attributes
	 */
	@Override
	public void migrate() throws KLMException {
		debug.entry(STRINGS[34], CLASS, STRINGS[34]);
		
		try {			
			// With an empty or null map, neither the configuration file nor the device types are
			// touched and dumpStat is not called.
			if (ekmProperties != null && ekmProperties.size() > 0) {
				Properties mProperties = new Properties();
				// Resolved first so symKeySet is ready when migrateDeviceTypeAttributes runs
				// below.
				symKeySet = migrateSymmetricKeySetProeprty((String) ekmProperties
						.getProperty((STRINGS[24])));
				if (symKeySet != null){
				debug.trace(STRINGS[34], CLASS, STRINGS[34],
						STRINGS[37] + symKeySet);
				}

				for (int i = 0; i < keysToMigrate.length; i++) {
					int intValue = 0;
					if(ekmProperties.getProperty(keysToMigrate[i])!=null){
					// For these two keys the value is clamped: 1..120 is kept, anything else
					// becomes 120. E.g. "60" stays 60, while "0", "-5", "300" and non-numeric
					// "abc" all become 120.
					if (keysToMigrate[i].equals(STRINGS[45])
							|| keysToMigrate[i].equals(STRINGS[58])) {
						try {
							intValue = Integer.valueOf(ekmProperties
									.getProperty(keysToMigrate[i]));
							if ((intValue > 120 || intValue <= 0)) {
								intValue = 120;
							}
							
						} catch (NumberFormatException ex) {
							intValue = 120;
						}
						mProperties.setProperty(keysToMigrate[i],
								String.valueOf(intValue));
					} else
						mProperties.setProperty(keysToMigrate[i],
								(String) ekmProperties
										.getProperty(keysToMigrate[i]));
				}
				}

				debug.trace(STRINGS[34], CLASS, STRINGS[34], STRINGS[43]
						+ mProperties);
				// Write properties to the config file
				MigrateUtil.writeToTKLMConfigFile(mProperties);
							
				// Migrate device type extended properties
				migrateDeviceTypeAttributes();

				dumpStat();
			}

		} catch (Exception ex) {
			debug.trace(STRINGS[34], CLASS, STRINGS[34], ex);
			throw new KLMException(ex);
		}
		
		return;
	}

	
	/**
	 * Returns true if both drive properties are set and the drive type matches
	 * or JAG or unknown devices were counted
	 * @param mProps
	 * @return
	 */
	public boolean getJAGStatus(Properties mProps) 
	{
		// True only when both drive attributes are present and either the drive type equals
		// STRINGS[78] ignoring case, or countDevicesJag or countDevicesUnknown is non-zero.
		boolean isRequired = false;
		Object drivePropAttr_2 = mProps.get(STRINGS[36]);
		Object drivePropAttr_3 = mProps.get(STRINGS[12]);

		String driver_types = (String) mProps.get(STRINGS[68]);
		boolean keystoreUsateError = driver_types != null
				&& STRINGS[78].equalsIgnoreCase(driver_types);

		if (drivePropAttr_2 != null && drivePropAttr_3 != null) {
			if (keystoreUsateError || countDevicesJag != 0
					|| countDevicesUnknown != 0) {
				isRequired = true;
			}
		}

		return isRequired;
	}
	
	
	/* Returns true if the symmetric key set is set and the drive type matches or LTO or unknown devices were counted */
	public boolean getLTOStatus(Properties mProps) {
		boolean isRequired = false;
		boolean keystoreUsateError = false;
		String driver_types = null;
		String lto_attr_1=null;
		lto_attr_1 = (String) mProps.get(STRINGS[42]);

		// An empty key set string counts as absent, so the result is false whatever the counters
		// hold.
		boolean hasKeySet = lto_attr_1 != null && lto_attr_1.toString().length()>0;

		driver_types = (String) mProps.get(STRINGS[68]);

		// STRINGS[14] is the same drive type value that migrateDeviceTypeAttributes compares
		// driver_types against.
		keystoreUsateError = driver_types != null
				&& STRINGS[14].equalsIgnoreCase(driver_types);

		if (hasKeySet) {
			if (keystoreUsateError || countDevicesLTO != 0 || countDevicesUnknown != 0) {
				isRequired = true;
			}
		}

		return isRequired;
	}
	
	/**
	 * Validates symmetric key set property for format and existence in KMS
	 * database and creates a group for the keys with keys added into it
	 * 
	 * @param property
	 * @return
	 * @throws KLMException
	 */
	public String migrateSymmetricKeySetProeprty(String property)
			throws KLMException {
		String migratedValue = null;
		String arrayData1 = null;
		String arrayData2 = null;
		String label = STRINGS[50];
		BigInteger upperValue;
		BigInteger lowerValue;

		debug.entry(STRINGS[34], CLASS,
				STRINGS[82], new Object[] { property});

		try {
			// A null property yields null with no group lookup or creation.
			if (property == null) {
				debug.trace(STRINGS[34], CLASS,
						STRINGS[82],
						STRINGS[63]);
				return migratedValue;
			}

			String aliasValue[] = property.split("");

			// Look for an existing group with the same name
			GroupEntity groupEntity = GroupEntity.getInstance();
			KLMKeyGroup template = new KLMKeyGroup();
			// A template with no fields set is passed to the search; the groups found are compared
			// case-insensitively by name against the first split entry.
			Collection foundGroups = groupEntity.searchByTemplate(template);

			if (foundGroups != null) {
				debug.trace(STRINGS[34], CLASS,
						STRINGS[82],
						STRINGS[61] + foundGroups.size());
			} else {
				debug.trace(STRINGS[34], CLASS,
						STRINGS[82], STRINGS[0]);
			}
			
			boolean duplicateName=false;
			// With several entries, a name clash with an existing group returns null and no group
			// is made; each pass of the outer loop compares against the first entry.
			if (aliasValue.length > 1 && foundGroups != null) {
				for (int g=0; g<aliasValue.length ; g++){				
					for (Iterator itGroup = foundGroups.iterator(); itGroup
							.hasNext();) {
						KLMGroup group = (KLMGroup) itGroup.next();
						if (group.getGroupName() != null && group.getGroupName().equalsIgnoreCase(aliasValue[0])) {
							duplicateName=true;
							break;
						}
					}
					if (duplicateName){
						break;
					}
				}
				if (duplicateName)
				{
					debug.trace(STRINGS[34], CLASS,
							STRINGS[82], STRINGS[39]);					
					return null;
				}
			} else if(foundGroups != null){
				duplicateName=false;
				for (Iterator itGroup = foundGroups.iterator(); itGroup
						.hasNext();) {
					KLMGroup group = (KLMGroup) itGroup.next();
					if (group.getGroupName() != null && group.getGroupName().equalsIgnoreCase(aliasValue[0]))
					{
						duplicateName=true;
						break;
					}
				}
				if (duplicateName){
					migratedValue=aliasValue[0];
					return migratedValue;// return group name
				}
			}
			

			// Otherwise a new LTO key group with a fixed name is created, dated now for both
			// initialization and activation.
			KLMKeyGroup grp = new KLMKeyGroup();

			java.util.Date currentDate = new java.util.Date();

			grp.setGroupName(STRINGS[69]);
			grp.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			grp.setInitializationDate(currentDate);
			grp.setActivationDate(currentDate);

			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();

			debug.trace(STRINGS[34], CLASS,
					STRINGS[82], STRINGS[72]
							+ grp.toString());
			//Create a group 
			grp = (KLMKeyGroup) groupEntity.create(grp);

			debug.trace(STRINGS[34], CLASS,
					STRINGS[82], STRINGS[17]);

			// Create a list of keys for db
			ArrayList<String> keyMembersUUID = new ArrayList<String>();
			ArrayList<String> keyMembersNames = new ArrayList<String>();
			// Iterate over array to split into keys
			for (int t = 0; t < aliasValue.length; t++) {
				byte[] byteArray= null;
				// Entries are trimmed before measuring; those whose first split piece is longer
				// than 12 characters but not exactly 21 are skipped.
				aliasValue[t]=aliasValue[t].trim();
				String alSize[] = aliasValue[t].split("");
				int aliasLen = alSize[0].length();
				if (aliasLen>12 && aliasLen!=21){
					debug.trace(STRINGS[34], CLASS,
							STRINGS[82], propertyResource.getString(STRINGS[51]));
					
					continue;
				}
					

				try {
				// When aliasLen is over 3, the first three characters become arrayData1 and the
				// rest becomes arrayData2, except that aliasLen 4 gives an empty arrayData2. At 3
				// or less, the first aliasLen characters form arrayData1.
				if (aliasLen > 3) {
					arrayData1 = (String) aliasValue[t].subSequence(0, 3);
					if (aliasLen <= 4) {
						arrayData2="";
					}else{
						arrayData2 = (String) aliasValue[t].subSequence(3,
								aliasValue[t].length());
					}
				} else {
					arrayData1 = (String) aliasValue[t].subSequence(0,
							aliasLen);
					arrayData2 = "";
				}
				} catch (Exception ex) {
					debug.trace(STRINGS[34], CLASS,
							STRINGS[82], propertyResource.getFormattedString(STRINGS[9], new Object[] { aliasValue[t] }));
					
				}

				// A match of arrayData2 against pattern STRINGS[41] selects the range branch;
				// otherwise a single alias is looked up.
				Pattern p = Pattern.compile(STRINGS[41]);
				Matcher m = p.matcher(arrayData2);
				boolean b = m.matches();
				
				debug.trace(STRINGS[34], CLASS,
						STRINGS[82], STRINGS[83]
								+ b);

				if (b == true) { // Lower and upper KEYS
					KLMKey[] byIssuerKeys = null;
					String[] leftDigit = null;
					leftDigit = arrayData2.split("");

					// Both pieces are parsed as hex. The upper bound must be strictly greater than
					// the lower; otherwise the method returns null at once and the member adding
					// below is skipped.
					upperValue = new BigInteger(leftDigit[1], 16);
					lowerValue = new BigInteger(leftDigit[0], 16);

					if (upperValue.longValue() <= lowerValue.longValue()) {
						debug.trace(STRINGS[34], CLASS,
								STRINGS[82], propertyResource.getString(STRINGS[35]));
						migratedValue = null;
					
						return migratedValue;
					}

					String value = arrayData1
							+ leftDigit[0];
					
					// Every value from lower to upper inclusive becomes a 9-byte array. Its hex
					// form, prefixed with arrayData1, is looked up as an alias in the default
					// keystore, e.g. bounds 10 and 12 (hex) give three lookups.
					for(long holp=lowerValue.longValue() ; holp<=upperValue.longValue(); holp++) {
						
						try {
							byteArray = EKMKeyStoreInfoProvider.LongToByteArray(holp,9);
						} catch (Exception ie) {
						}

						String dbAlias = arrayData1
								+ TKLMUtil.byteArrayToHexString(byteArray);
						
						boolean isConstantHex = true;
						
						// For an 18-character arrayData2, lookups happen only when its third
						// character equals STRINGS[53]; otherwise every value in the range is
						// skipped.
						if (arrayData2.length() == 18) {
							if (!arrayData2.substring(2, 3).equals(STRINGS[53])) {
								isConstantHex = false;
							}
						}
						if (isConstantHex){
						byIssuerKeys = keyMetaDataEntity
								.lookupKeyByAlias(dbAlias,
										DEFAULT_KS_NAME);
						if (byIssuerKeys == null) {
							debug.trace(STRINGS[34], CLASS,
									STRINGS[82],
									STRINGS[2] + dbAlias
											+ STRINGS[77]);
							continue;
						}
							
						// An alias matching more than one key aborts the whole migration; a
						// missing alias only skips that value.
						if (byIssuerKeys.length > 1) {
							throw new KLMException(propertyResource.getFormattedString(STRINGS[3], new Object[] { dbAlias }));
						}
						if (byIssuerKeys != null) {
							debug.trace(STRINGS[34], CLASS,
									STRINGS[82],
									STRINGS[20] + byIssuerKeys[0].getUUID()
											+ STRINGS[47]
											+ grp.getGroupName());
							keyMembersUUID.add(byIssuerKeys[0].getUUID());
							keyMembersNames.add(byIssuerKeys[0].getAlias());
						}
						}
					}//for
				}else {//case for when b == false	
					// Looks up the alias of the first entry; unknown aliases are skipped and
					// ambiguous ones raise KLMException.
					KLMKey[] byIssuerKeys = keyMetaDataEntity
							.lookupKeyByAlias(aliasValue[0],
									DEFAULT_KS_NAME);
					if (byIssuerKeys == null) {
						debug.trace(STRINGS[34], CLASS,
								STRINGS[82], STRINGS[25]
										+ aliasValue[0] + STRINGS[4]);
						continue;
					}
					if (byIssuerKeys != null && (byIssuerKeys.length > 1)) {
					{	
						throw new KLMException(propertyResource.getFormattedString(STRINGS[28], new Object[] { aliasValue[0] }));
					}
					}
					if (byIssuerKeys != null) {
						debug.trace(STRINGS[34], CLASS,
								STRINGS[82],
								STRINGS[44] + byIssuerKeys[0].getUUID()
										+ STRINGS[46]
										+ grp.getGroupName());
						keyMembersUUID.add(byIssuerKeys[0].getUUID());
						keyMembersNames.add(byIssuerKeys[0].getAlias());
					}
				}
			}// for -each alias value

			debug.trace(STRINGS[34], CLASS,
					STRINGS[82], STRINGS[44]
							+ keyMembersUUID.size() + STRINGS[18]);

			int addCount = 0;

			// Add keys to groups
			ArrayList<String> member = new ArrayList<String>(1);

			for (int st = 0; st < keyMembersUUID.size(); st++) {
				member.clear();
				member.add((String) keyMembersUUID.get(st));
				try {
					groupEntity.addMembers(member, grp.getUuid(),
							MEMBER_TYPE.KEY.getMemberType());
					addCount++;
					debug.trace(STRINGS[34], CLASS,
							STRINGS[82], STRINGS[52] + (String) keyMembersNames.get(st)	+ STRINGS[67]);
				} catch (EntityExistsInOtherGroupsException eeigEx) {
					debug.trace(STRINGS[34], CLASS, STRINGS[82], eeigEx);
					debug.trace(STRINGS[34], CLASS, STRINGS[82], STRINGS[59]+(String) keyMembersNames.get(st)+STRINGS[32]);
				} catch (Exception ex) {
					ex.printStackTrace();
					debug.trace(STRINGS[34], CLASS, STRINGS[82],	ex);
					throw new KLMException(ex.getLocalizedMessage());
				}
			}
			debug.trace(STRINGS[34], CLASS, STRINGS[82], STRINGS[23] + addCount + STRINGS[1]);

			// When no key was added, the new group is deleted and null returned; otherwise the
			// fixed value STRINGS[15] is returned.
			if (addCount == 0) {
				debug.trace(STRINGS[34], CLASS,STRINGS[82], STRINGS[10]);
				debug.trace(STRINGS[34], CLASS,STRINGS[82], STRINGS[55]	+ grp.getUuid());
				groupEntity.delete(grp.getUuid());
				migratedValue = null;
			} else{
			
				migratedValue = STRINGS[15];
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			debug.trace(STRINGS[34], CLASS,
					STRINGS[82], ex);

			// Only the localized message is carried into the new KLMException.
			throw new KLMException(ex.getLocalizedMessage());
		}

		
		return migratedValue;
	}

	/**
	 * Rewrites extended properties of device types 1 to 3. Type 1 gets the accept-unknown value
	 * plus whichever drive attributes are present, type 2 gets it plus symKeySet when set, and
	 * type 3 only logs. Each update sends a fresh KLMDeviceType holding only these properties.
	 */
	private void migrateDeviceTypeAttributes() throws KLMException {
		String methodName = STRINGS[73];
		int rwMode = -1;
		debug.entry(STRINGS[34], CLASS, methodName);
		DeviceTypeCache cache = DeviceTypeCache.getInstance();
		String drivePropAttr_2 = null;
		String drivePropAttr_3 = null;
		String driver_types=null;
		driver_types = (String)ekmProperties.get(STRINGS[68]);

			drivePropAttr_2 = (String) ekmProperties.get(STRINGS[36]);
			drivePropAttr_3 = (String) ekmProperties.get(STRINGS[12]);
			String fval;
			if(driver_types == null || !driver_types.equalsIgnoreCase(STRINGS[14]) ) {
				
				fval = "";
				
			} else {
				fval = "";
			}
			
			debug.trace(STRINGS[34], CLASS, methodName, STRINGS[30]+ fval);

		// i doubles as the device type id passed to update.
		for(int i=1; i < 4; i++) {
				debug.trace(STRINGS[34], CLASS, methodName, STRINGS[33]+ i);
				DeviceTypeEntity typeEntity = DeviceTypeEntity.getInstance();	
				
				KLMDeviceType deviceType = new KLMDeviceType();
				Properties properties = new Properties();
				if (i == 1) {
					properties.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, fval);
					if (drivePropAttr_2 != null){						
						properties.put((STRINGS[36]), drivePropAttr_2);
					}
										
					if (drivePropAttr_3 != null){
						properties.put((STRINGS[12]), drivePropAttr_3);
					}
						
				} else if (i == 2) {
					properties.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, fval);
					if (symKeySet != null)
					{	
						properties.put((STRINGS[42]), symKeySet);
					}
				} else {
					debug.trace(STRINGS[34], CLASS, methodName,
							STRINGS[38]+ i + STRINGS[56]);
				}
				deviceType.setExtendedProperties(properties);
				debug.trace(STRINGS[34], CLASS, methodName,
						STRINGS[48] + deviceType.toString());				
				typeEntity.update(i, deviceType, false);
			}//for	 
		
		return;
	}

	
	
	
	@Override
	public void dumpStat() {
		
		String methodName = STRINGS[65];
		// The pieces below are joined with the value of the system property named STRINGS[64], and
		// the text is written to the debug trace only.
		String newLineSep = System.getProperty(STRINGS[64]);
		
		
		StringBuffer stat = new StringBuffer();
		stat.append(newLineSep + STRINGS[13]);
		stat.append(newLineSep + STRINGS[79] + newLineSep);
		stat.append(STRINGS[19] + newLineSep);
	debug.trace(STRINGS[34], CLASS, STRINGS[70], stat.toString());
	}

	/**
	 * Empty, so nothing written by migrate is undone through this method.
	 */
	@Override
	public void rollback() throws Exception {
	}
}
