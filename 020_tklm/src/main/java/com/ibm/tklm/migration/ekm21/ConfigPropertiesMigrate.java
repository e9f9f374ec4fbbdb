/*
 * Migrates settings from an older key manager's properties into this server's configuration file
 * and database. The constructor stores the properties and connection, then calls init to load the
 * server Config from TKLMUtil.getConfigFile(). migrate first turns the symmetric key set property
 * into a key group and stores the result in symKeySet. It then copies selected properties into the
 * config file, writes extended properties for device types 1 to 3 (reading symKeySet), and traces
 * a short summary. getJAGStatus and getLTOStatus separately report from a properties object and
 * device counters that this class does not declare.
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
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Plugs into the migration framework through MigrateComp by overriding init, migrate, dumpStat and
 * rollback; the overridden rollback has an empty body.
 */
public class ConfigPropertiesMigrate extends MigrateComp {

	/**
	 * Source properties; when null or empty, migrate writes nothing to the config file and does
	 * not touch device types.
	 */
	private Properties ekmProperties = null;
	private Connection connection = null;
    private KMSDebug debug = KMSDebug.getInstance();
	private final static String CLASS;
	private static PropertyResource propertyResource;

	/**
	 * Property names copied into the config file; two of them are range-checked in migrate, and
	 * the rest are copied verbatim.
	 */
	private static String [] keysToMigrate;

	/**
	 * Index 0 holds the crypto provider path name, checked by both status methods; indexes 1 and 2
	 * are the same names migrateDeviceTypeAttributes writes for device type 1.
	 */
	private static String [] keysToMigrateToDb;

	/**
	 * An instance initializer can index STRINGS here because the static block has filled the table
	 * before any instance exists.
	 */
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = STRINGS[52];
	/**
	 * Shared between steps: migrate sets it before migrateDeviceTypeAttributes reads it for device
	 * type 2, and null means no key set is attached.
	 */
	String symKeySet = null;

	/**
	 * Every key name, method name and message in this class is read from this table by index.
	 */
	private static final String[] STRINGS;

	static {
		// decode the string table used throughout this class
		String[] table = new String[84];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0014';
		int position = -1;
		int blockKey = 100;
		boolean lastBlock = false;
		// Chunks are handled one after another, and the length of each following chunk is read
		// from the character right after the current one. A second source with its own block key
		// and first length is processed once, and then the loop stops.
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int charKey;
				switch (index % 7) {
					case 0:
						charKey = 3;
						break;
					case 1:
						charKey = 61;
						break;
					case 2:
						charKey = 124;
						break;
					case 3:
						charKey = 112;
						break;
					case 4:
						charKey = 42;
						break;
					case 5:
						charKey = 126;
						break;
					default:
						charKey = 74;
						break;
				}
				// Each character is XORed with the block key combined with a position key that
				// repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (blockKey ^ charKey));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\n';
			position = -1;
			blockKey = 94;
		}
		STRINGS = table;
		CLASS = ConfigPropertiesMigrate.class.getName();
		// Must run after STRINGS is assigned, because the resource name comes from the table.
		propertyResource = new PropertyResource(STRINGS[60]);
		keysToMigrate = new String [] {
		                                 STRINGS[63],
		                                 STRINGS[23],
		                                 STRINGS[29],
		                                 STRINGS[68],
		                                 STRINGS[77],
		                                 STRINGS[39],
		                                 STRINGS[38],
		                                 STRINGS[6],
		                                 STRINGS[22],
		                                 STRINGS[81],
		                                 STRINGS[11],
		                                 STRINGS[42],
		                                 STRINGS[19],
		                                 STRINGS[80],
		                                 STRINGS[36],
		                                 STRINGS[75]
		                               };
		keysToMigrateToDb = new String [] {
		                                     STRINGS[35],
		                                     STRINGS[34],
		                                     STRINGS[28]
		                                   };
	}

	/**
	 * Any failure in init reaches the caller as a KLMException, so no instance exists without a
	 * loaded config.
	 */
	public ConfigPropertiesMigrate ( Connection conn, 
			                         Properties prop ) throws Exception {
		ekmProperties = prop;
		connection = conn;
		init();
	}

	@Override
	public void init () throws KLMException {
		String methodName = STRINGS[17];
		debug.entry(methodName, CLASS, STRINGS[65]);
		try {
			// Any exception from loading the config is printed and wrapped in KLMException.
			Config.getInstance(STRINGS[4]).init(TKLMUtil.getConfigFile());
		} catch (Exception e) {
			e.printStackTrace();
			throw new KLMException (e);
		}
		debug.exit(methodName, CLASS, STRINGS[14]);		
	}

	@Override
	public void migrate () throws KLMException {
	    String methodName = STRINGS[17];
		debug.entry(methodName, CLASS, methodName);
		try {
			if ( ekmProperties  != null ) {
				if  (ekmProperties.size() > 0 ) {
					Properties npr = new Properties();

					try { 
					    // The key set is migrated before the copy loop so that symKeySet is ready
					    // for migrateDeviceTypeAttributes. A rethrown NumberFormatException is
					    // wrapped by the outer catch.
					    symKeySet = migrateSymmetricKeySetProeprty(ekmProperties.getProperty(STRINGS[48]));

					    if ( symKeySet != null ) {
					         debug.trace(methodName, CLASS, methodName, STRINGS[56] + symKeySet);
					    }
					} catch ( NumberFormatException nfe ){
						throw nfe;
					}


					for (int i=0; i<keysToMigrate.length; i++) {
						if ( ekmProperties.getProperty(keysToMigrate[i]) != null ) {
							// For these two keys, values outside 1 to 120 become 120. For example,
							// 45 stays 45, while 0, -3 and 200 all become 120.
							if ( ( keysToMigrate[i].equals(STRINGS[62]) ) || ( keysToMigrate[i].equals(STRINGS[59]) ) ) {
								try {
									int value = Integer.valueOf(ekmProperties.getProperty(keysToMigrate[i]));
									if ( (value > 120) || (value <= 0) ) {
										value = 120;
									} 
							    	npr.setProperty(keysToMigrate[i], String.valueOf(value));

								} catch (NumberFormatException nfe ) {
									// a non-numeric value falls back to the maximum
									npr.setProperty(keysToMigrate[i], String.valueOf(120));
								}
							} else {
								// Keys that are absent from the source are skipped, so they are
								// never written as empty values.
								npr.setProperty(keysToMigrate[i], ekmProperties.getProperty(keysToMigrate[i]));
							}
						}
					}

					debug.trace(methodName, CLASS, methodName, STRINGS[43] + npr);
					MigrateUtil.writeToTKLMConfigFile(npr);

					// Runs only after the config file has been written; any failure here reaches
					// the caller as a KLMException.
					migrateDeviceTypeAttributes();
					dumpStat();
				}
			} 
		} catch (Exception e) {
			debug.trace(methodName, CLASS, methodName, e);
			throw new KLMException (e);
		}
	}

	/**
	 * Returns true only when both keysToMigrateToDb[1] and [2] are present and either the provider
	 * path equals STRINGS[32] (ignoring case) or the JAG or unknown device counter is nonzero.
	 * Otherwise it returns false.
	 */
	public boolean getJAGStatus( Properties p ) {
		boolean found = false;

        boolean fips104 = false;
	boolean fipsMode = false;
	boolean crypt_provider_path = false;

	String t = null;

	// Only the presence of these keys is checked; their values are not read.
	fips104 = ( p.get(keysToMigrateToDb[1]) == null)? false : true;
	fipsMode = ( p.get(keysToMigrateToDb[2]) == null)? false :true ;

	t = (String) p.get(keysToMigrateToDb[0]);
	crypt_provider_path = ( t == null ) ? false:  ( (STRINGS[32]).equalsIgnoreCase(t) ) ? true:false;
	if ( ( fips104 ) &&
	     ( fipsMode ) ){
	     if (  ( crypt_provider_path ) || ( countDevicesJag != 0 ) || ( countDevicesUnknown != 0 ) ){
	       return true;
	     }
	}
	return found;
}
	
/**
 * Returns true when the symmetric key set property is non-empty and either the provider path
 * matches STRINGS[32] or the LTO or unknown device counter is nonzero; otherwise false.
 */
public boolean getLTOStatus( Properties p ){
  boolean sym_keyset = false;
	boolean crypt_provider_path = false;
	boolean found = false;

	String keyset = (String) p.get(STRINGS[48]);
	sym_keyset = ( keyset != null && keyset.length() > 0 );
	
	String t = null;
	
	t = (String) p.get(STRINGS[35]) ;
	crypt_provider_path = ( t == null ) ? false:  ( (STRINGS[32]).equalsIgnoreCase(t) ) ? true:false;
	if  ( sym_keyset ) {
		if ( ( crypt_provider_path ) || ( countDevicesLTO != 0 ) || ( countDevicesUnknown != 0 ) ) {
			return true;
		}
	}
	return found;
}

	/**
	 * Returns null for null input, when an existing group blocks migration, for an invalid range,
	 * or when no key could be added. In the single-token case it returns the name of an existing
	 * matching group. Otherwise it creates an LTO key group, adds the keys found by alias in
	 * DEFAULT_KS_NAME, and returns STRINGS[45]. Every failure is rethrown as a KLMException
	 * carrying the localized message.
	 */
	public String migrateSymmetricKeySetProeprty( String symmetricKeySet ) throws KLMException {
	    String methodName = STRINGS[69];
		debug.entry(STRINGS[17], CLASS, methodName, new Object[] { symmetricKeySet });
	    String keysetname = null;
	    String prefix = null;
	    String suffix = null;

		try {
			if ( symmetricKeySet == null ) {
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[76]);
				return null;
			}

			String [] grparr = symmetricKeySet.split("");
			GroupEntity groupEntity = GroupEntity.getInstance();
			KLMKeyGroup tmpl = new KLMKeyGroup();
			String name = STRINGS[24];
			// An empty template is passed so the search is not narrowed by any field; a null
			// result skips both group checks.
			Collection<KLMGroup> klmGroups = groupEntity.searchByTemplate(tmpl);
			if (klmGroups != null ) {
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[67] + klmGroups.size());
			} else { 
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[55]);
			}

			// With several tokens, any existing group whose name equals the first token (ignoring
			// case) makes the method return null before a group is created.
			if ( (grparr.length > 1 ) && (klmGroups != null) ) {
				for (int i = 0 ; i < grparr.length; i++ ) {
					for ( KLMGroup klmGroup : klmGroups ) { 
						if ( klmGroup.getGroupName() != null )   {
							if ( klmGroup.getGroupName().equalsIgnoreCase(grparr[0]) ) {
								debug.trace(STRINGS[17], CLASS, methodName, STRINGS[13]);
								return null;
							}
						}
					}
				}
			} else if ( klmGroups != null ) {
				for (KLMGroup klmgroup : klmGroups) {
					if (klmgroup.getGroupName() != null) {
						if (klmgroup.getGroupName().equalsIgnoreCase(grparr[0])) {
							return grparr[0];
						}
					}
				}
			}

			// The group is created before any key is found, so it is deleted further down if no
			// key ends up in it.
			Date date = new Date();
			KLMKeyGroup group = new KLMKeyGroup();
			group.setGroupName(STRINGS[46]);
			group.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			group.setInitializationDate(date);
			group.setActivationDate(date);

			KeyMetaDataEntity meta = KeyMetaDataEntity.getInstance();
			debug.trace(STRINGS[17], CLASS, methodName, STRINGS[16] + group.toString() );			

			KLMKeyGroup grpnew = (KLMKeyGroup) groupEntity.create(group);

			debug.trace(STRINGS[17], CLASS, methodName, STRINGS[70]);

			List<String> keyUUIDList = new ArrayList<String>();	
			List<String> keyAliasList = new ArrayList<String>();	
			// Tokens whose first piece is longer than 12 are skipped unless it is exactly 21 long.
			// For example, lengths 5 and 21 are kept, while 13 is skipped.
			for (int j=0; j<grparr.length; j++) {
				grparr[j] = grparr[j].trim();

				int lentok = grparr[j].split("")[0].length();
				if ((lentok > 12 ) && (lentok != 21)) {
					debug.trace(STRINGS[17], CLASS, methodName, propertyResource.getString(STRINGS[82]));
					continue;
				}

				// A first piece of 3 or fewer characters becomes the whole prefix with an empty
				// suffix. Otherwise the prefix is the first 3 characters, and the suffix is the
				// rest when the length is over 4, or empty when it is exactly 4. If substring
				// throws, prefix and suffix keep their earlier values.
				try {
					if (lentok <= 3 ) {
						prefix =  grparr[j].substring(0,lentok);
						suffix = "";
					} else {
						prefix =  grparr[j].substring(0,3);
						if ( lentok > 4) {
							suffix =  grparr[j].substring(3, grparr[j].length());
						} else {
							suffix = "";
						}
					}
				} catch ( Exception e ) {
						// an invalid symmetric alias in the config settings makes substring fail
						debug.trace(STRINGS[17], CLASS, methodName, propertyResource.getFormattedString(STRINGS[49], new Object[] { grparr[j] }));
				}
				
				String regex = STRINGS[1];
	            // A suffix that matches STRINGS[1] is treated as a start and end pair; any other
	            // token is treated as a single alias.
	            boolean matches = Pattern.compile(regex).matcher(suffix).matches();

				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[37] + matches);

				if ( matches ) {
					// the suffix describes a range of keys between a start and an end value
					byte[] c = null;
					String  [] hexaNum = suffix.split("");

					// Both parts are read as base-16 numbers, and the method returns null unless
					// end is greater than start. For example, start 0A and end 0F give values 10
					// to 15, so six aliases are tried.
					BigInteger enddigit = new BigInteger(hexaNum[1], 16);	
					BigInteger startdigit =  new BigInteger(hexaNum[0], 16);

					if ( !(( enddigit.longValue() > startdigit.longValue() )) ) {
						debug.trace(STRINGS[17], CLASS, methodName, propertyResource.getString(STRINGS[51]));
						return null;
					}
					String tempEnd = prefix + hexaNum[0];

					long st = startdigit.longValue();
					long ed = enddigit.longValue();
					for ( long i=st; (i<=ed); i++ ) {
						try {
							// Each value becomes a 9-byte array whose hex form, placed after the
							// prefix, is the alias that gets looked up.
							c = EKMKeyStoreInfoProvider. LongToByteArray(i, 9);
						} catch (Exception d) {
						}
						tempEnd = prefix + TKLMUtil.byteArrayToHexString(c);

						boolean avoidTheValidation = true;

						// an 18 character suffix is only looked up when it carries the expected marker
						if ( (suffix.length() == 18) && !( suffix.substring(2,3).equals(STRINGS[54]) ) )
							avoidTheValidation = false;

						if ( avoidTheValidation ) {
							// No match is traced and skipped. More than one match throws, because
							// an alias must identify a single key. A match adds its UUID and alias
							// at the same index of the two lists.
							KLMKey []  keyarr = meta.lookupKeyByAlias(tempEnd, DEFAULT_KS_NAME );
			
							if (keyarr == null )  {
								debug.trace(STRINGS[17], CLASS, methodName, STRINGS[78] + tempEnd + STRINGS[57] );
							} else if (keyarr.length > 1 ) {
								throw new KLMException(propertyResource.getFormattedString(STRINGS[27], new Object[] { tempEnd }));
							}
							if ( keyarr != null ) {
							    debug.trace(STRINGS[17], CLASS, methodName, STRINGS[40] + keyarr[0].getUUID() + STRINGS[41] + grpnew.getGroupName());
								keyUUIDList.add( keyarr[0].getUUID() );
								keyAliasList.add( keyarr[0].getAlias() );
							}
						}
					}

				} else {
					// In this branch the alias looked up is the first token, grparr[0].
					KLMKey []  keyarr = meta.lookupKeyByAlias(grparr[0], DEFAULT_KS_NAME );

					if (keyarr == null )  {
						debug.trace(STRINGS[17], CLASS, methodName, STRINGS[26] + grparr[0] + STRINGS[30] );
					} else if (keyarr.length > 1 ) {
						throw new KLMException(propertyResource.getFormattedString(STRINGS[8], new Object[] { grparr[0] }));
					}
					if ( keyarr != null ) {
						debug.trace(STRINGS[17], CLASS, methodName, STRINGS[64] + keyarr[0].getUUID() + STRINGS[71] + grpnew.getGroupName());
						keyUUIDList.add( keyarr[0].getUUID() );
						keyAliasList.add( keyarr[0].getAlias() );
					}
				}
			}

			debug.trace(STRINGS[17], CLASS, methodName, STRINGS[64] + keyUUIDList.size() + STRINGS[58]);

			// A one-element list is reused so that each key is added on its own. A key already in
			// another group is traced and skipped without being counted, and any other error
			// aborts with a KLMException. i counts the keys actually added.
			List<String> uuid = new ArrayList<String>(1);
			int i=0;

			for ( int j=0; j<keyUUIDList.size(); j++ ) {
				uuid.clear();
				uuid.add (keyUUIDList.get(j));
				try {
					try {

					 groupEntity.addMembers( uuid , grpnew.getUuid(), KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					}
					catch (EntityExistsInOtherGroupsException e) {
						debug.trace(STRINGS[17], CLASS, methodName, e);
						debug.trace(STRINGS[17], CLASS, methodName, STRINGS[3] + keyAliasList.get(j) + STRINGS[72]);
						continue;
					}
					i++;

					debug.trace(STRINGS[17], CLASS, methodName, STRINGS[33] + keyAliasList.get(j) + STRINGS[9]);
				} catch ( Exception e ) {
					e.printStackTrace();
					debug.trace(STRINGS[17], CLASS, methodName, e);
					throw new KLMException(e.getLocalizedMessage());
				}			
			}
			
			debug.trace(STRINGS[17], CLASS, methodName, STRINGS[44] + i + STRINGS[7]);
			// With no key added, the new group is deleted and null is returned, so symKeySet stays
			// null and device type 2 gets no key set.
			if ( i == 0 ) {
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[21]);
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[66] + grpnew.getUuid() );
				groupEntity.delete(grpnew.getUuid());
				return null;
			}
            keysetname = STRINGS[45];
		} catch ( Exception e ) {
			e.printStackTrace();
			debug.trace(STRINGS[17], CLASS, methodName, e);
			throw  new KLMException(e.getLocalizedMessage());
		} 

		return keysetname;
	}

	/**
	 * Overwrites the extended properties of device types 1, 2 and 3 in turn. Type 1 gets the
	 * accept-unknown value plus two optional settings, type 2 gets the accept-unknown value plus
	 * symKeySet when it is set, and type 3 gets an empty set.
	 */
	private void migrateDeviceTypeAttributes() throws KLMException {
		 String methodName = STRINGS[15];
		 debug.entry(STRINGS[25], CLASS, methodName);

		DeviceTypeCache deviceTypeCache = DeviceTypeCache.getInstance();
		String allow_enhanced_encryption = (String) ekmProperties.get(STRINGS[74]); 
		String use_padding_schemes = (String)ekmProperties.get(STRINGS[10]); 
		String secondary_setting = (String)ekmProperties.get(STRINGS[0]); 
		String accept_unknown_keys = "";
		if ( allow_enhanced_encryption != null ) {
			if ( allow_enhanced_encryption.equalsIgnoreCase(STRINGS[18]) ) {
				accept_unknown_keys = "";
			}
		}
		debug.trace(STRINGS[17], CLASS, methodName, STRINGS[79] + accept_unknown_keys);

		// Type ids 1 to 3 are used directly as the ids passed to update.
		for (int dtype =1; dtype<4; dtype++) {
	   		debug.trace(STRINGS[17], CLASS, methodName, STRINGS[61] + dtype);

			DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();

			KLMDeviceType deviceType = new KLMDeviceType();
			Properties deviceProperties = new Properties();

			if ( dtype == 1 ) {
				deviceProperties.put( ACCEPT_UNKNOWN_DRIVES_IN_DB, accept_unknown_keys);
				if ( use_padding_schemes != null ) {
					deviceProperties.put(STRINGS[34], use_padding_schemes);
				}
				if ( secondary_setting != null ) {
					deviceProperties.put(STRINGS[28], secondary_setting);
				}
			} else if ( dtype == 2) {
				deviceProperties.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, accept_unknown_keys);
				if ( symKeySet != null ) {
					deviceProperties.put(STRINGS[47], symKeySet);
				}
			} else {
				// Type 3 is still updated, with empty extended properties.
				debug.trace(STRINGS[17], CLASS, methodName, STRINGS[50] + dtype + STRINGS[20]);
			}

			deviceType.setExtendedProperties(deviceProperties);
	   		debug.trace(STRINGS[17], CLASS, methodName, STRINGS[12] + deviceType.toString());
			deviceTypeEntity.update(dtype, deviceType, false);
		}
		
	}

	@Override
	public void dumpStat () {
		 String methodName = STRINGS[5];
		 // The system property named by STRINGS[73] separates the three summary lines, which are
		 // traced as one message.
		 String newline = System.getProperty(STRINGS[73]);
		StringBuffer buf = new StringBuffer();
		buf.append(newline + STRINGS[2]);
		buf.append(newline + STRINGS[53] + newline);
		buf.append(STRINGS[31] + newline);

	    debug.trace(STRINGS[17], CLASS, STRINGS[83], buf.toString() );
	}

	@Override
	public void rollback() throws Exception {
	}

	
}
