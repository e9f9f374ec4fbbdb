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
import java.util.Properties;
import java.util.regex.Pattern;

public class ConfigPropertiesMigrate extends MigrateComp {
	private static final String[] strings;

	// Decodes the string table used throughout this class.
	static {
		String[] decoded = new String[84];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 75;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 22;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = ' ';
			position = -1;
			key = 34;
			lastPart = true;
		}
		strings = decoded;
	}

	private Properties ekmProperties;
	private Connection connection;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS = ConfigPropertiesMigrate.class.getName();
	private static PropertyResource pr=new PropertyResource(strings[ 56]);
	private static String[] keysToMigrate={  
			strings[ 3],
			strings[ 36],
			strings[ 17],
			strings[ 38],
			strings[ 80],
			strings[ 70],
			strings[ 23],
			strings[ 66],
			strings[ 51],
			strings[ 39],
			strings[ 55],
			strings[ 64],
			strings[ 79],
			strings[ 72],
			strings[ 47],
			strings[ 54],
	};
	private static String[] keysToMigrateToDb={  
		strings[ 71],
		strings[ 7],
		strings[ 75],
	}; 
	String ACCEPT_UNKNOWN_DRIVES_IN_DB = strings[ 41];
	String symKeySet = null;

	public ConfigPropertiesMigrate(Connection connection, Properties properties) throws Exception {
		ekmProperties = properties;
		this.connection = connection;
		this.init();
	}

	/*
	 * @see
	 * com.ibm.tklm.migration.ekm21.MigrateComp#init()
	 */
	@Override
	public void init() throws KLMException {
		debug.entry(strings[ 29], CLASS, strings[ 28]);
		try {
			Config config = Config.getInstance(strings[ 18]);
			config.init(TKLMUtil.getConfigFile());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		debug.exit(strings[ 29], CLASS, strings[ 2]);
	}

	/*
	 * @see
	 * com.ibm.tklm.migration.ekm21.MigrateComp#migrate()
	 */
	@Override
	public void migrate() throws KLMException {
		String methodName = strings[ 29];
		debug.entry(strings[ 29], CLASS, methodName);
		try {
			if (ekmProperties == null || ekmProperties.size() <= 0) {
				return;
			}
			Properties dbProperties = new Properties();
			symKeySet = migrateSymmetricKeySetProeprty(ekmProperties
					.getProperty(strings[ 40]));
			if (symKeySet!= null) {
				debug.trace(strings[ 29], CLASS, methodName,strings[ 67]
						+ symKeySet);
			}

			int back_up_timeOut = 60;
			for (int i = 0; i < keysToMigrate.length; i++) {
				if (ekmProperties.getProperty(keysToMigrate[i]) == null) continue;
				if (keysToMigrate[i].equals(strings[ 1])||keysToMigrate[i].equals(strings[ 14])) {
					try {
						back_up_timeOut = Integer
								.valueOf(ekmProperties.getProperty(keysToMigrate[i]));
						if (back_up_timeOut > 120 || back_up_timeOut <= 0) {
							back_up_timeOut = 120;
						}

					}
					catch (NumberFormatException nfe) {
						back_up_timeOut = 120;
					}
					
					
					dbProperties.setProperty(keysToMigrate[i], String
							.valueOf(back_up_timeOut));
					
				} else {
					dbProperties.setProperty(keysToMigrate[i], ekmProperties
							.getProperty(keysToMigrate[i]));
				}
			}

			debug.trace(strings[ 29], CLASS, methodName, strings[ 20] + dbProperties);
			MigrateUtil.writeToTKLMConfigFile(dbProperties);
			migrateDeviceTypeAttributes();
			dumpStat();
		}
		catch (Exception e) {
			debug.trace(strings[ 29], CLASS, methodName, e);
			throw new KLMException(e);
		}
	}

	public boolean getJAGStatus(Properties ekmProperties) {
		boolean status = false;
		boolean jagProvidersExist = ekmProperties
				.get(strings[ 7]) != null;
		boolean ltoProvidersExist = ekmProperties
				.get(strings[ 75]) != null;
		boolean isJAGTypeProperty = false;
		
		
		String jagTypeAttr = (String) ekmProperties
		.get(strings[ 71]);
		
		if(jagTypeAttr != null && strings[ 8].equalsIgnoreCase(jagTypeAttr))
		{
			isJAGTypeProperty = true;
		}
		

		if (jagProvidersExist && ltoProvidersExist) {
			if(isJAGTypeProperty || countDevicesJag != 0)
			{
				status = true;
			}
			else if(countDevicesUnknown != 0)
			{
				status = true;	
			}
		}

		return status;
	}

	public boolean getLTOStatus(Properties ekmProperties) {
		boolean status = false;
		boolean ltoProvidersExist = false;
		String keySet = (String) ekmProperties.get(strings[ 40]);

		if (keySet != null && keySet.toString().length() > 0) {
			ltoProvidersExist = true;
		}
		
		boolean isLTOTypeProperty = false;
		
		String ltoTypeAttr = (String) ekmProperties
		.get(strings[ 71]);
		
		if(ltoTypeAttr != null && strings[ 8].equalsIgnoreCase(ltoTypeAttr))
		{
			isLTOTypeProperty = true;
		}

		if (ltoProvidersExist) {
			if(isLTOTypeProperty || countDevicesLTO != 0)
			{
				status = true;
			}
			else if(countDevicesUnknown != 0)
			{
				status = true;	
			}
		}

		return status;
	}

	// Creates a key group holding the keys named by the symmetric key set property
	// and returns the group's property value, or null when nothing was added.
	public String migrateSymmetricKeySetProeprty(String symKeySetProperty)
		throws KLMException {
		String aliaspwa = null, aliasindex = null;
	
		String methodName = strings[ 32];
		debug.entry(strings[ 29], CLASS, strings[ 58],
				new Object[] { symKeySetProperty });
		try {
			if (symKeySetProperty == null) {
				debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 76]);
				return null;
			}

			String[] keySetList = symKeySetProperty.split("");
			GroupEntity ge = GroupEntity.getInstance();
			Collection<KLMGroup> keySetGroups = null;
			keySetGroups = ge.searchByTemplate(new KLMKeyGroup());
			if (keySetGroups == null) {
				{
					debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 60]);
				}
			} else {
				debug.trace(strings[ 29], CLASS, strings[ 58],
						strings[ 74] + keySetGroups.size());
			}

			if (keySetList.length > 1 && keySetGroups != null) {
				for (int i = 0; i < keySetList.length; i++) {
					for (KLMGroup kg : keySetGroups) {
						if (kg.getGroupName() != null
								&& kg.getGroupName().equalsIgnoreCase(
										(String) keySetList[0])) {
							debug.trace(strings[ 29], CLASS, strings[ 58],
									strings[ 35]);
							return null;
						}
					}
				}
			} else if (keySetGroups != null) {
				for (KLMGroup kg : keySetGroups) {
					if (kg.getGroupName() != null
							&& kg.getGroupName().equalsIgnoreCase(
									(String) keySetList[0])) {
						return keySetList[0];
					}
				}
			}

			Date currentDate = new Date();
			KLMKeyGroup group = new KLMKeyGroup();
			
			group.setGroupName(strings[ 77]);
			group.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			group.setInitializationDate(currentDate);
			group.setActivationDate(currentDate);
			

			KeyMetaDataEntity kme = KeyMetaDataEntity.getInstance();
			debug.trace(strings[ 29], CLASS, strings[ 58],
					strings[ 25] + group.toString());

			
				group = (KLMKeyGroup) ge.create(group);
			

			debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 44]);
			

			ArrayList ds = new ArrayList();
			ArrayList keyAliases = new ArrayList();
			for (int i = 0; i < keySetList.length; i++) {
				keySetList[i] = keySetList[i].trim();
				int keySetAliasLength = keySetList[i].split("")[0].length();
				if (keySetAliasLength > 12
						&& keySetAliasLength != 21) {
					debug.trace(strings[ 29], CLASS, strings[ 58],
							pr.getString(strings[ 11]));
					continue;
				}
				try {
					if (keySetAliasLength <= 3) {
						aliaspwa = keySetList[i].substring(0, keySetAliasLength);
						aliasindex = "";
					} else {
						aliaspwa = keySetList[i].substring(0, 3);
						if (keySetAliasLength > 4) {
							aliasindex = keySetList[i].substring(3, keySetList[i]
									.length());
						} else
							aliasindex = "";
					}
				}
				catch (Exception e1) {
					debug.trace(strings[ 29], CLASS, strings[ 58], pr
							.getFormattedString(strings[ 33],
									new Object[] { keySetList[i] }));
					
				}
		
				String regex = strings[ 62];
				boolean rangeAlias = Pattern.compile(regex).matcher(aliasindex)
						.matches();
				debug.trace(strings[ 29], CLASS, strings[ 58],
						strings[ 73] + rangeAlias);
				if (rangeAlias) {
					KLMKey[] keyslst = null;
					byte[] b = null;
					String[] hexStrings = aliasindex.split(""); 

					BigInteger endIndex = new BigInteger(hexStrings[1], 16);
					BigInteger startIndex = new BigInteger(hexStrings[0], 16);
					if (endIndex.longValue() <= startIndex.longValue()) {
						debug.trace(strings[ 29], CLASS, strings[ 58],
								pr.getString(strings[ 24]));
						return null;
					}
					String startAlias = aliaspwa + hexStrings[0];
					
					for (long l = startIndex.longValue(); l <= endIndex.longValue(); l++) {
						try {
							b = EKMKeyStoreInfoProvider.LongToByteArray(l, 9);
						}
						catch (Exception e) {
							
						}
						String aliasString = aliaspwa + TKLMUtil.byteArrayToHexString(b);
						
						boolean flag = true;	
						if (aliasindex.length() == 18 && (!aliasindex.substring(2,3).equals(strings[ 19]))) {
							flag = false;
						}
						
						if (flag) {						
								keyslst = kme.lookupKeyByAlias(aliasString,
										DEFAULT_KS_NAME);
								if (keyslst == null) {  
									debug.trace(strings[ 29], CLASS,
											strings[ 58],
											strings[ 48] + aliasString
													+ strings[ 63]);
								} else if (keyslst.length > 1) {
									throw (new KLMException(pr
											.getFormattedString(strings[ 53],
													new Object[] { aliasString })));
								}
								if (keyslst != null) {
									debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 42] + keyslst[0].getUUID() 
											+ strings[ 30]+ group.getGroupName());
									ds.add(keyslst[0].getUUID());
									keyAliases.add(keyslst[0].getAlias());
								}
							
						}
					}
				} else {
					KLMKey[] keylst = kme.lookupKeyByAlias(keySetList[0],
							DEFAULT_KS_NAME);
					if (keylst == null) {  
						debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 59] + keySetList[0] + strings[ 9]);
					} else if (keylst.length > 1) {
						throw (new KLMException(pr.getFormattedString(
								 strings[ 52], new Object[] { keySetList[0] })));
					}
					if (keylst != null) {
						debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 78] + keylst[0].getUUID() + strings[ 21]
								+ group.getGroupName());
						ds.add(keylst[0].getUUID());
						keyAliases.add(keylst[0].getAlias());
					}
				}
			}
			debug.trace(strings[ 29], CLASS, strings[ 58],
					strings[ 78] + ds.size() + strings[ 82]);
			ArrayList addlist = new ArrayList(1);
			int numAdded = 0;
			for (int j = 0; j < ds.size(); j++) {
				addlist.clear();
				addlist.add(ds.get(j));
				try {
					ge.addMembers(addlist, group.getUuid(),
							KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					numAdded++;
					debug.trace(strings[ 29], CLASS, strings[ 58],
							strings[ 10] + (String) keyAliases.get(j) + strings[ 43]);
				}
				catch (EntityExistsInOtherGroupsException e) {
					debug.trace(strings[ 29], CLASS, strings[ 58], e);
					debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 27] + (String) keyAliases.get(j) + strings[ 69]);
				}
				catch (Exception e) {
					e.printStackTrace();
					debug.trace(strings[ 29], CLASS, strings[ 58], e);
					throw new KLMException(e.getLocalizedMessage());
				}
			} 
			debug.trace(strings[ 29], CLASS, strings[ 58],
					strings[ 15] + numAdded + strings[ 16]);
			 
			if (numAdded == 0) {
				debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 49]);
				debug.trace(strings[ 29], CLASS, strings[ 58], strings[ 34]
						+ group.getUuid());
				ge.delete(group.getUuid());
				return null;
			}

			return strings[ 50];
		}
		catch (Exception e) {
			e.printStackTrace();
			debug.trace(strings[ 29], CLASS, strings[ 58], e);
			throw new KLMException(e.getLocalizedMessage());
		}
	}
	private void migrateDeviceTypeAttributes() throws KLMException {
		String methodName = strings[ 68];
		debug.entry(strings[ 81], CLASS, methodName);

		DeviceTypeCache.getInstance();


		String jagTypeAttr = (String) ekmProperties
		.get(strings[ 22]);
		
		String unknownJagDriveYes = (String) ekmProperties
		.get(strings[ 6]);
		
		String unknownJagDriveNo = (String) ekmProperties
		.get(strings[ 61]);
		
		boolean isJAGTypeProperty = false;
		
		if(jagTypeAttr != null && strings[ 26].equalsIgnoreCase(jagTypeAttr))
		{
			isJAGTypeProperty = true;
		}
		
		String acceptUnknownDrivesPropertyValue;
		if(isJAGTypeProperty)
		{
			acceptUnknownDrivesPropertyValue = "";
		}
		else
		{
			acceptUnknownDrivesPropertyValue = "";
		}
		
		
		debug.trace(strings[ 29], CLASS,
				methodName, strings[ 65] + acceptUnknownDrivesPropertyValue);
		for (int i = 1; i < 4; i++) {
			debug.trace(strings[ 29], CLASS, methodName,
					strings[ 13] + i);
			DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
			KLMDeviceType deviceType = new KLMDeviceType();
			Properties extProp = new Properties();
			
			if(i == 1)
			{
				extProp.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesPropertyValue);
				if(unknownJagDriveYes != null)
				{
					extProp.put(strings[ 7], unknownJagDriveYes);
				}
				if(unknownJagDriveNo != null)
				{
					extProp.put(strings[ 75], unknownJagDriveNo); 
				}

			}
			else if(i == 2 )
			{
				extProp.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrivesPropertyValue);
				
				if( symKeySet != null )
				{
					extProp.put(strings[ 31],symKeySet);   
				}
			}
			else
			{
				debug.trace(strings[ 29], CLASS, methodName,
						strings[ 4] + i + strings[ 45]);
			}
			deviceType.setExtendedProperties(extProp);
			debug.trace(strings[ 29], CLASS, methodName,
					strings[ 37]
							+ deviceType.toString());
			dte.update(Integer.valueOf(i), deviceType, false);
		} 

	}

	/*
	 * @see com.ibm.tklm.migration.ekm21.MigrateComp#dumpStat()
	 */
	@Override
	public void dumpStat() {
		String methodName = strings[ 46];
		String newLineChar = System.getProperty(strings[ 0]);
		StringBuffer sb = new StringBuffer();
		sb.append(newLineChar + strings[ 5]);
		sb.append(newLineChar + strings[ 83] + newLineChar);
		sb.append(strings[ 12] + newLineChar);

		debug.trace(strings[ 29], CLASS, strings[ 57],
				sb.toString());
	}

	/*
	 * @see
	 * com.ibm.tklm.migration.ekm21.MigrateComp#rollback()
	 */
	@Override
	public void rollback() throws Exception {
	}
}
