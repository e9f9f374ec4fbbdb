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
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigPropertiesMigrate extends MigrateComp {
	
	private Properties ekmProperties = null;
	private Connection connection = null;
	private KMSDebug debug = KMSDebug.getInstance();
	private static final String CLASS;
	private static PropertyResource pr;

	private static String[] keysToMigrate;

	private static String[] keysToMigrateToDb;
	

	public ConfigPropertiesMigrate(Connection connection, Properties ekmProperties)throws Exception{
		this.ekmProperties = ekmProperties;
		this.connection = connection;
		this.init();
	}
	
	@Override
	public void init() throws KLMException {
		final String METHOD = stringTable[76];
		
		debug.entry(METHOD, CLASS, stringTable[71]);
		
		try{
			Config config = Config.getInstance(stringTable[25]);
			config.init(TKLMUtil.getConfigFile());
		}catch(Exception ex){
			ex.printStackTrace();
			throw new KLMException(ex);
		}
		
		debug.exit(METHOD, CLASS, stringTable[52]);
	}

	String ACCEPT_UNKNOWN_DRIVES_IN_DB = stringTable[69];
	String symKeySet = null;
	
	
	@Override
	public void migrate() throws KLMException {
		
		final String METHOD = stringTable[76];
		
		debug.entry(METHOD, CLASS, METHOD);
		
		try{
			if(ekmProperties == null || ekmProperties.size()<=0){
				return;
			}
			Properties  props = new Properties();
			
			try{
				symKeySet = this.migrateSymmetricKeySetProeprty(ekmProperties.getProperty(stringTable[0]));
				if(symKeySet != null){
					debug.trace(stringTable[76], CLASS, METHOD, stringTable[28]+symKeySet);
				}
			}catch(NumberFormatException e){

				throw asException(e);
			}
		
			for(int i=0; i<keysToMigrate.length; i++){
				try{
					if(ekmProperties.getProperty(keysToMigrate[i]) != null){
						if(keysToMigrate[i].equals(stringTable[5]) || keysToMigrate[i].equals(stringTable[59])){
							
							int migrationVal=120;
							try{
								migrationVal = Integer.valueOf(ekmProperties.getProperty(keysToMigrate[i]));
								
							
								if(migrationVal>120 || migrationVal <=0){
									migrationVal=120;
								}
								
							}catch(NumberFormatException e){
								migrationVal=120;
							}
							props.setProperty(keysToMigrate[i], String.valueOf(migrationVal));
							
						}else{
							props.setProperty(keysToMigrate[i], ekmProperties.getProperty(keysToMigrate[i]));
						}
					}
				}catch(NumberFormatException e){
					throw asException(e);
				}
			}
			
			
			
			
			
			
			
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[35]+props);
			
			MigrateUtil.writeToTKLMConfigFile(props);
			
			migrateDeviceTypeAttributes();
			
			this.dumpStat();
			
		}catch(Exception e){
			debug.trace(stringTable[76], CLASS, METHOD, e);
			throw new KLMException(e);
		}
	}

	@Override
	public void rollback() throws Exception {
		
	}

public boolean getJAGStatus(Properties ekmProperties){
	boolean ret = false;
	Object jagKeyObj = ekmProperties.get(stringTable[34]);
	Object jagDbObj = ekmProperties.get(stringTable[82]);
	boolean hasJagKey = (jagKeyObj != null)? true:false;
	boolean hasJagValue = (jagDbObj != null)? true:false;
	String sType = (String) ekmProperties.get(stringTable[1]);
	
	boolean isTypeForJag = (sType!=null && stringTable[3].equalsIgnoreCase(sType))? true :false;
	if(hasJagKey && hasJagValue){
		if(isTypeForJag || countDevicesJag!=0){
			ret = true;
		} else if (countDevicesUnknown !=0){
			ret = true;
		}
	}
	return ret;
}
	
public boolean getLTOStatus(Properties ekmProperties){
	boolean ret =false;
	String tmpSymKeySet = (String) ekmProperties.get(stringTable[0]);
	boolean hasSymKeyProp = (tmpSymKeySet != null && tmpSymKeySet.toString().length() > 0)? true : false;
	String sType = (String) ekmProperties.get(stringTable[1]);
	boolean isTypeForLto = (sType!=null && stringTable[3].equalsIgnoreCase(sType))? true :false;
	if(hasSymKeyProp){
		if(isTypeForLto || countDevicesLTO!=0){
			ret=true;
		} else if(countDevicesUnknown != 0){
			ret = true;
		}
	}
	return ret;
}

	public String migrateSymmetricKeySetProeprty(String symKeySet)throws KLMException{		
		String METHOD = stringTable[45];
		String kdbsPrefix = null;
		String kdbrsSuffix = null;
		String groupName = stringTable[50];
		debug.entry(stringTable[76], CLASS, METHOD, new Object[]{symKeySet});
		
		try{
			if(symKeySet==null){
				debug.trace(stringTable[76], CLASS, METHOD, stringTable[40]);
				return null;
			}
			String[] symKeyItems= symKeySet.split(""); 
			
			GroupEntity group_db = GroupEntity.getInstance();
			
			Collection<KLMGroup> groups = group_db.searchByTemplate(new KLMKeyGroup());
			
			if(groups!=null){
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[31]+groups.size());
			}else{
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[80]);
			}
			
			if(symKeyItems.length>1 && groups!=null){
				
				for(int i =0; i<symKeyItems.length;i++){
					
					for(KLMGroup kg: groups){
						if(kg.getGroupName()!=null && kg.getGroupName().equalsIgnoreCase(symKeyItems[0])){
							debug.trace(stringTable[76], CLASS, METHOD, stringTable[17]);
							return null;
						}
					}
				}
	
			}else{
				if(groups!=null)
				for(KLMGroup kg: groups){
					if(kg.getGroupName()!=null && kg.getGroupName().equalsIgnoreCase(symKeyItems[0])){
						return symKeyItems[0];
					}
				}
			}
	
	
			int  numberOfAdded = 0;
			Date dt = new Date();
			KLMKeyGroup glmGroup = new KLMKeyGroup();
			glmGroup.setGroupName(stringTable[29]);
			glmGroup.setDeviceType(KLMDeviceType.DefaultDeviceType.LTO.ordinal());
			glmGroup.setInitializationDate(dt);
			glmGroup.setActivationDate(dt);
			KeyMetaDataEntity kmdb = KeyMetaDataEntity.getInstance();
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[60]+glmGroup.toString() );
			
			KLMKeyGroup gch = (KLMKeyGroup) group_db.create(glmGroup);
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[66]);
			ArrayList<String> uuidArray = new ArrayList<String>();
			ArrayList<String> aliasArray = new ArrayList<String>();
			for(int i =0; i<symKeyItems.length;i++){
				
				symKeyItems[i]  = symKeyItems[i].trim();
				int letterAtTimeLength = symKeyItems[i].split("")[0].length();
				
				if(letterAtTimeLength>12 && letterAtTimeLength!=21){
					debug.trace(stringTable[76], CLASS, METHOD, pr.getString(stringTable[42]));
					continue;
				}
				
				try{
					if(letterAtTimeLength<=3){
						kdbsPrefix = symKeyItems[i].substring(0, letterAtTimeLength);
						kdbrsSuffix = "";
					} else if (letterAtTimeLength>3){
						
						kdbsPrefix = symKeyItems[i].substring(0, 3);
						
						if(letterAtTimeLength>4){kdbrsSuffix = symKeyItems[i].substring(3, symKeyItems[i].length());
						} else{
							kdbrsSuffix ="";
						}
						
					}
					
				}catch(Exception e){
					debug.trace(stringTable[76], CLASS, METHOD, pr.getFormattedString(stringTable[8], new Object[]{symKeyItems[i]}));
				}
				
				Pattern p = Pattern.compile(stringTable[56]);
				Matcher m = p.matcher(kdbrsSuffix);
				boolean b = m.matches();
				debug.trace(stringTable[76], CLASS, METHOD, stringTable[2]+b);
				if(b){
					byte[] tmpb=null;
					String[] newSymKeySuffixItems = kdbrsSuffix.split("");
					BigInteger tmpSuffix = new BigInteger(newSymKeySuffixItems[1], 16);
					
					BigInteger tmpSuffixNow =new BigInteger(newSymKeySuffixItems[0], 16);
					
					if(tmpSuffix.longValue() <=tmpSuffixNow.longValue() ){
						debug.trace(stringTable[76], CLASS, METHOD, pr.getString(stringTable[18]));
						return null;
					}
	
					String rangeStart = kdbsPrefix+newSymKeySuffixItems[0];
					for(long l = tmpSuffixNow.longValue(); l<=tmpSuffix.longValue();l++){
						try{
							tmpb = EKMKeyStoreInfoProvider.LongToByteArray(l,9);
						}catch(Exception ex){
						}
						String alias = kdbsPrefix+TKLMUtil.byteArrayToHexString(tmpb);
						boolean isValidKey= true;
						try{
							if( kdbrsSuffix.length()==18 && ( !kdbrsSuffix.substring(2, 3).equals(stringTable[36]))){
								isValidKey = false;
							}
						}catch(Exception ex){
							throw asException(ex);
						}
						
						if(isValidKey){
							
							KLMKey[] entries =  kmdb.lookupKeyByAlias(alias, DEFAULT_KS_NAME);
							
							if(entries==null){
								debug.trace(stringTable[76], CLASS, METHOD, stringTable[43]+alias+stringTable[44]);
							}else if(entries.length>1){
								throw new KLMException(pr.getFormattedString(stringTable[23], new Object[]{alias}));
							}
							
							if(entries!=null){
							debug.trace(stringTable[76], CLASS, METHOD, stringTable[26]+entries[0].getUUID()+stringTable[22]+gch.getGroupName());
							uuidArray.add(entries[0].getUUID());
							aliasArray.add(entries[0].getAlias());
							}
						}
					}
				}else{
					KLMKey[] entries =  kmdb.lookupKeyByAlias(symKeyItems[0], DEFAULT_KS_NAME);
					
					if(entries==null){
						debug.trace(stringTable[76], CLASS, METHOD, stringTable[74]+symKeyItems[0]+stringTable[9]);
					}else if(entries.length>1){
						throw new KLMException(pr.getFormattedString(stringTable[58], new Object[]{symKeyItems[0]}));
					}
					
					if(entries!=null){
					debug.trace(stringTable[76], CLASS, METHOD, stringTable[64]+entries[0].getUUID()+stringTable[83]+gch.getGroupName());
					uuidArray.add(entries[0].getUUID());
					aliasArray.add(entries[0].getAlias());
					
					}
		
				}
			}
	
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[64]+uuidArray.size()+stringTable[72]);
	
			ArrayList<String> uuids = new ArrayList<String>(1);
			
			for(int i =0; i<uuidArray.size(); i++){
				uuids.clear();
				uuids.add((String)uuidArray.get(i));
				
				try {
					group_db.addMembers(uuids, gch.getUuid(), MEMBER_TYPE.KEY.getMemberType());
					
					numberOfAdded++;
					debug.trace(stringTable[76], CLASS, METHOD, stringTable[12]+(String)aliasArray.get(i)+stringTable[30]);
	
				} catch (EntityExistsInOtherGroupsException e) {
					// the key already belongs to another group; it is skipped
					debug.trace(stringTable[76], CLASS, METHOD, e);
					debug.trace(stringTable[76], CLASS, METHOD, stringTable[68]+(String)aliasArray.get(i)+stringTable[48]);
				}catch(Exception e){
					e.printStackTrace();
					debug.trace(stringTable[76], CLASS, METHOD, e);
					throw new KLMException(e.getLocalizedMessage());
				}
			}
	
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[81]+numberOfAdded+stringTable[39]);
			
			if(numberOfAdded==0){
				debug.trace(stringTable[76], CLASS, METHOD, stringTable[10]);
				debug.trace(stringTable[76], CLASS, METHOD, stringTable[78]+gch.getUuid() );
				group_db.delete(gch.getUuid());
				return null;
			}
			
			return stringTable[61];
			
		}catch(Exception e){
			e.printStackTrace();
			debug.trace(stringTable[76], CLASS, METHOD, e);
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	private void migrateDeviceTypeAttributes()throws KLMException{
		final String METHOD=stringTable[47];
		debug.entry(stringTable[21], CLASS, METHOD);
		
		String acceptUnknownDrives = "";
		
		DeviceTypeCache deviceTypeCache = DeviceTypeCache.getInstance();
		
		String ekmAllDrives = (String) ekmProperties.get(stringTable[14]);

		if(ekmAllDrives != null && ekmAllDrives.equalsIgnoreCase(stringTable[46]))
			acceptUnknownDrives = "";
		
		debug.trace(stringTable[76], CLASS, METHOD, stringTable[19]+acceptUnknownDrives);
		
		String ekmJaggedKey = (String) ekmProperties.get(stringTable[53]);
		String ekmJaggedDB = (String) ekmProperties.get(stringTable[16]);
		
		
		for(int i =1; i<4; i++){
			
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[7]+i);
			
			DeviceTypeEntity  deviceTypeEntity = DeviceTypeEntity.getInstance();
				
			KLMDeviceType deviceType = new KLMDeviceType();
			
			Properties props = new Properties();
		
			if(i==1){
				props.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrives);
				if(ekmJaggedKey!=null){
					props.put(stringTable[34], ekmJaggedKey);
				}
				if(ekmJaggedDB!=null){
					props.put(stringTable[82], ekmJaggedDB);
				}
				
			}else if(i==2){
				props.put(ACCEPT_UNKNOWN_DRIVES_IN_DB, acceptUnknownDrives);
				if(symKeySet!=null){
					props.put(stringTable[67], symKeySet);
				}
				
			}else{
				debug.trace(stringTable[76], CLASS, METHOD, stringTable[51]+i+stringTable[38]);
			}
			
			deviceType.setExtendedProperties(props);
			debug.trace(stringTable[76], CLASS, METHOD, stringTable[24]+deviceType.toString());	
			deviceTypeEntity.update(i , deviceType, false);
		}
	}

	@Override
	public void dumpStat(){
		final String METHOD = stringTable[20];
		String lineSeparator = System.getProperty(stringTable[65]);
		StringBuffer sb = new StringBuffer();
		sb.append(lineSeparator+stringTable[70]);
		sb.append(lineSeparator+stringTable[33]+lineSeparator);
		sb.append(stringTable[15]+lineSeparator);
		debug.trace(stringTable[76], CLASS, stringTable[6], sb.toString());
	}

	private static Exception asException(Exception e){
		return e;
	}

	private static final String[] stringTable;
	// Decodes the string table: each chunk is XORed with a key and a rotating 7-entry mask
	static{
		String[] strings = new String[84];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000f';
		int position = -1;
		nextChunk:
		while (true) {
			int key = 39;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				boolean skipCheck = chars.length <= 1;
				while (skipCheck || index < chars.length) {
					skipCheck = false;
					int mask;
					switch (index % 7) {
						case 0: mask = 8; break;
						case 1: mask = 115; break;
						case 2: mask = 5; break;
						case 3: mask = 122; break;
						case 4: mask = 50; break;
						case 5: mask = 23; break;
						default: mask = 118; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				String decoded = new String(chars).intern();
				if (mode == 0) {
					strings[count++] = decoded;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
					} else {
						break nextChunk;
					}
				} else {
					strings[count++] = decoded;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue nextChunk;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkLength = '\u0014';
					position = -1;
				}
				key = 26;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		stringTable = strings;
		CLASS = ConfigPropertiesMigrate.class.getName();
		pr = new PropertyResource(stringTable[79]);
		keysToMigrate = new String[]{
			stringTable[32],
			stringTable[55],
			stringTable[57],
			stringTable[62],
			stringTable[54],
			stringTable[4],
			stringTable[75],
			stringTable[73],
			stringTable[63],
			stringTable[11],
			stringTable[13],
			stringTable[77],
			stringTable[49],
			stringTable[41],
			stringTable[37],
			stringTable[27]
		};
		keysToMigrateToDb = new String[]{
				stringTable[1],
				stringTable[34],
				stringTable[82]
		
			};
	}

	
}
