/*
 * Gives this host an instance identity in the multi-master instance table.
 * getSKLMInstance(String,int) looks up the row stored for the local host name. When no row exists
 * and no multimasterSetupState is configured, generateInstance creates one. It picks a seed from
 * the MAC or timestamp strategy and derives a hex id with calculateInstanceID. Ports and
 * credentials are read from environment variables, with defaults. Passwords go through the
 * KEYSTORE password handler, and both an SKLMInstance record and a KMTMultiMasterInstance row are
 * persisted. Both lookups copy the row's instance id into the shared SKLMInstance singleton, using
 * the data store obtained in the constructor.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.server.api.INPUTSEEDTYPE;
import com.ibm.tklm.server.api.ISeedGeneration;
import com.ibm.tklm.server.api.MACSeedGeneration;
import com.ibm.tklm.server.api.TimestampSeedGeneration;
import com.ibm.tklm.server.api.spi.InstanceServiceSPI;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

public class InstanceServiceImpl extends InstanceServiceSPI{
	private static String CLASS_NAME = InstanceServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * These are sixteen lowercase hex characters, and each character of a generated instance id is
	 * one pick from this list.
	 */
	public static final String CHAR_LIST ="0123456789abcdef";
	private DataStoreLocal store = null;
	private ISeedGeneration seedGeneration;
	
	/**
	 * These environment variable names are read by getEnvVariaable and also serve as the case
	 * labels in getDefaultValue.
	 */
	private static final String SKLM_HTTP_PORT = "SKLM_HTTP_PORT";
	private static final String WAS_ADMIN_PORT = "WAS_ADMIN_PORT";
	private static final String DB_PORT = "DB_PORT";
	private static final String DB_USER = "DB_USER";
	private static final String DB_NAME = "DBNAME";
	private static final String DB_PASS = "DB_PASSWORD";
	private static final String SKLM_USER = "SKLM_USER";
	private static final String SKLM_PASS = "SKLM_PASS";
	private static final String WAS_USER = "WAS_USER";
	private static final String WAS_PASS = "WAS_PASS";	

	protected static final int INSTANCE_LENGTH = 7;
	protected static final int KS_PASS_LENGTH = 12;
	/**
	 * This is the first port getAgentPort tries; it counts upward from here.
	 */
	protected static final int AGENT_PORT_START = 60015;
	
    /**
     * Obtains the data store used by this service.
     * @throws KLMException
     */
    public InstanceServiceImpl() throws KLMException{
    	store = APIUtil.getDataStore();
    }
	@Override
	public SKLMInstance getSKLMInstance(String inputSeedType, int instanceIdLength) throws KLMException {
		String methodName = "getSKLMInstance";
		debug.serviceEntry("kmipserver", CLASS_NAME, methodName);
		SKLMInstance sklmInstance = null;
		long inputSeed = -1;
		try {
			String localHostName = InetAddress.getLocalHost().getHostName();
			// Instance rows are keyed by the local host name, so each host maps to its own stored
			// row.
			KMTMultiMasterInstance mmInstance = store.getInstanceForIpHostName(localHostName);
			MMConfig mmConfig = MMConfig.getInstance();
			Object setupState = mmConfig.get("multimasterSetupState");
			// With no row but a multimasterSetupState present, the method refuses with CTGKM2991E
			// instead of generating a new instance. Generation only happens when no setup state
			// exists.
			if(mmInstance == null){
				if(setupState != null){
					throw new KLMException("CTGKM2991E");
				}
				mmInstance = generateInstance(inputSeedType, instanceIdLength);
			}
			
			sklmInstance = SKLMInstance.getSKLMInstance();
			sklmInstance.setInstanceId(mmInstance.getInstanceId());
			
			if(sklmInstance != null) {
				debug.trace("kmipserver", CLASS_NAME, "SKLMInstance Already Genenrated : ", sklmInstance.getInstanceId());
				return sklmInstance;
			}
		}catch (TklmDataStoreException e1) {
			throw new KLMException(e1.getMessage());
		} catch (UnknownHostException e) {
			throw new KLMException(e.getMessage());
		}
		debug.serviceExit("kmipserver", CLASS_NAME, methodName);
		return sklmInstance;
	}
	
	  /**
	   * The method first draws a number of at least 100000000 from 0..999999998, giving nine
	   * digits. It then walks the digits from least significant, multiplying each by its 1-based
	   * position and bumping a product of 0 to 1. That product seeds a new SecureRandom, whose
	   * nextInt(16) picks a CHAR_LIST character. For number 123456789, the first seeds are 9 and
	   * 16 (8×2). The do-while produces instanceIdLength characters and always at least one.
	   */
	  private String calculateInstanceID(long inputSeed, int instanceIdLength) {
	        String methodName = "calculateInstanceID";
	        debug.entry("kmipserver", CLASS_NAME, methodName);
	        String instanceID = null;
	        int number =0;
	        int limit = 999999999;
	        
	        //Keep drawing until the number has at least 9 digits
	        SecureRandom generator = new SecureRandom();
	        generator.setSeed(inputSeed);
	        // The loop redraws until the draw reaches 100000000, so the digit walk below always
	        // starts from nine digits.
	        while(number < 100000000){
	        	number = generator.nextInt(limit);
	        }
	        debug.trace("kmipserver", CLASS_NAME,"inputseed number :"+number,"");
	       int NUM2 = number;
	       int counter = 1;
	       StringBuilder sb = new StringBuilder();
	       do
	       {
	         int NUM11 = NUM2 % 10;
	         long num1 = NUM11*counter;
	         if(num1 == 0 ) {
	           debug.trace("kmipserver", CLASS_NAME, "Incrementing NUM1", "");
	           num1++;
	         }
	         generator = new SecureRandom();
	         debug.trace("kmipserver", CLASS_NAME, "NUM1 :" + num1, "");
	         generator.setSeed(num1);
	         int CharNum = generator.nextInt(CHAR_LIST.length());
	         debug.trace("kmipserver", CLASS_NAME, "CharNum :" + CharNum, "");
	         char generatedChar = CHAR_LIST.charAt(CharNum);
	         sb.append(generatedChar);
	         NUM2 = NUM2/10;
	         counter++;
	         
			// After all nine digits are used, the walk restarts from the full number with a
			// still-rising counter. With length 10, the tenth seed is 9×10 = 90.
			if (NUM2 == 0) {
				NUM2 = number;
			}
	       }while (counter < instanceIdLength+1);

	       instanceID = sb.toString();
	        debug.trace("kmipserver", CLASS_NAME, "instanceID :", instanceID);
	        debug.exit("kmipserver", CLASS_NAME, methodName);
	        return instanceID;
	    }

	/**
	 * Unlike the overload that takes a seed type, this one never generates a row. It only copies
	 * the stored instance id for the local host into the SKLMInstance singleton.
	 */
	@Override
	public SKLMInstance getSKLMInstance() throws KLMException {
		
		String localHostName = null;
		try {
			localHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new KLMException(e.getMessage());
		}
		KMTMultiMasterInstance mmInstance = store.getInstanceForIpHostName(localHostName);
		SKLMInstance sklmInstance = SKLMInstance.getSKLMInstance();
		sklmInstance.setInstanceId(mmInstance.getInstanceId());
		return sklmInstance;
	}

	
	public KMTMultiMasterInstance generateInstance(String inputSeedType, int instanceIdLength) throws KLMException {
		String methodName = "generateInstance";
		long inputSeed = 0L;
		String instanceId = null;
		String hostName = null;
		int agentPort = 0;
		int hadrType = 0;
		int instaceType = 0;

		// Every generated row gets these fixed protocol ports, and hadrType and instaceType stay
		// 0.
		int ippTCPPort=3801;
		int ippSSLPort=441;
		int kmipSSLPort=5696;

		int sklmHTTPPort = 0;
		int wasADMINPort = 0;
		int dbPort = 0;		
		String dbName = null;
		String dbUserName = null;
		String dbPass = null;
		String dbPassEnc = null;
		String sklmUser = null;
		String sklmPass = null;
		String wasUser = null;
		String wasPass = null;
		String ksPass = null;
		String ownerEmailId = null;
		Connection conn = null;
		PasswordHandler passHandler = null;
		try{

			// With the MAC type, a KLMException from the MAC strategy switches to the timestamp
			// strategy. In every case, the seed actually used is the one generated at the common
			// call below, so a MAC seed is generated twice.
			if(inputSeedType.equals(INPUTSEEDTYPE.MAC.getInputType())){
				seedGeneration = new MACSeedGeneration();
				try {
					inputSeed = seedGeneration.generateSeed();
				}catch (KLMException ex) {
					debug.trace("server", CLASS_NAME, "Generarting SKLMInstance through Timestamp Becaue MAC ID failed: ", "");
					seedGeneration = new TimestampSeedGeneration();
				}
			}else if (inputSeedType.equals(INPUTSEEDTYPE.TIMESTAMP.getInputType())) {
				seedGeneration = new TimestampSeedGeneration();
			}
			
			inputSeed = seedGeneration.generateSeed();
			instanceId  =calculateInstanceID(inputSeed, instanceIdLength);			
			hostName = InetAddress.getLocalHost().getHostName();
			agentPort = getAgentPort();

			// A non-numeric port value makes Integer.parseInt throw. The catch at the end wraps
			// that in a KLMException, so nothing is persisted.
			sklmHTTPPort = Integer.parseInt(getEnvVariaable(SKLM_HTTP_PORT));
			wasADMINPort = Integer.parseInt(getEnvVariaable(WAS_ADMIN_PORT));
			dbPort = Integer.parseInt(getEnvVariaable(DB_PORT));
			//If $DBNAME has a value, use it. Else fall back to the default value
			dbName = getEnvVariaable(DB_NAME);
			//If $DB_USER has a value, use it. Else fall back to the default value
			dbUserName = getEnvVariaable(DB_USER);
			//If $DB_PASSWORD has a value, use it. Else fall back to the default value
			dbPass = getEnvVariaable(DB_PASS);
			sklmUser = getEnvVariaable(SKLM_USER);
			sklmPass = getEnvVariaable(SKLM_PASS);
			wasUser = getEnvVariaable(WAS_USER);
			wasPass = getEnvVariaable(WAS_PASS);
			// A new keystore password is generated for every instance created.
			ksPass = generateKSPassword(KS_PASS_LENGTH);

			// The four passwords are replaced by the KEYSTORE handler's operation1 result before
			// storing. For the database, only dbPassEnc reaches the row; the raw dbPass is not
			// stored.
			passHandler = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE);
			ksPass = passHandler.operation1(ksPass);
			wasPass = passHandler.operation1(wasPass);
			sklmPass = passHandler.operation1(sklmPass);
			dbPassEnc = passHandler.operation1(dbPass);
			
			//Insert Instance details into KMTMultiMasterInstance table
			SKLMInstance sklmInstance = SKLMInstance.getSKLMInstance();
			sklmInstance.setInputSeed(inputSeed);
			sklmInstance.setInstanceId(instanceId);
			Date date = new Date();
			sklmInstance.setGeneratedTime(new Timestamp(date.getTime()));
			store.createSKLMInstance(sklmInstance);
			
			KMTMultiMasterInstance mmInstance = new KMTMultiMasterInstance();
			mmInstance.setInstanceId(instanceId);
			mmInstance.setName(instanceId);
			mmInstance.setIpHostname(hostName);
			mmInstance.setTcpPort(ippTCPPort);
			mmInstance.setSslPort(ippSSLPort);
			mmInstance.setHttpPort(sklmHTTPPort);
			mmInstance.setAdminPort(wasADMINPort);
			mmInstance.setKmipPort(kmipSSLPort);
			mmInstance.setDbPort(dbPort);
			mmInstance.setAgentPort(agentPort);
			mmInstance.setHadrType(hadrType);
			mmInstance.setInstanceType(instaceType);
			mmInstance.setDbName(dbName);
			mmInstance.setDbUserName(dbUserName);
			mmInstance.setDbPassword(dbPassEnc);
			mmInstance.setSklmUserName(sklmUser);
			mmInstance.setSklmPassword(sklmPass);
			mmInstance.setWasUserName(wasUser);
			mmInstance.setWasPassword(wasPass);
			mmInstance.setAgentKeyStorePassword(ksPass);
			mmInstance.setOwnerEmailAddress1(ownerEmailId);

			// The object returned by the store replaces the local one and is what callers receive.
			mmInstance = store.createInstanceEntry(mmInstance);
			return mmInstance;
		} catch (Exception e) {
			// Every exception is wrapped in a new KLMException, including a KLMException thrown
			// inside the try.
			debug.trace("server",CLASS_NAME,methodName,e.getMessage(),e);
			e.printStackTrace();
			throw new KLMException(e);
		} 
		
	}
	
	
	
	/*
	 * Find the first free port, starting at AGENT_PORT_START, for the agent.
	 */
	protected int getAgentPort(){
		// Each port from 60015 upward is tried by binding a ServerSocket; a bind failure moves on
		// to the next port. The first successful bind is closed at once, sets isNotAvailable to
		// true to end the loop, and that port is returned.
		int port = AGENT_PORT_START;
		ServerSocket ss = null;
		boolean isNotAvailable = false;
		
		while(!isNotAvailable){
			
			try {
				ss =  new ServerSocket(port);
				ss.close();
				isNotAvailable = true;
			}catch (Exception e) {
				port++;
			}
			
		}
		
		return port;
		
	}

	/**
	 * The value is returned whenever the variable is set. Only an unset variable, read as null,
	 * falls back to getDefaultValue.
	 */
	private String getEnvVariaable(String env) {
		String value = System.getenv(env);
		
		if(value != null) {
			return value;
		}
		
		return getDefaultValue(env);
	}
	
	private String getDefaultValue(String env) {
		switch (env) {
		case SKLM_HTTP_PORT: return "9443";
		case WAS_ADMIN_PORT: return "9083";
		case DB_PORT: return "50070";			
		case DB_USER: return "sklmdb41";
		case DB_NAME: return "SKLMDB41";
		case DB_PASS: return "<DB_PASSWORD>";
		case SKLM_USER: return "SKLMAdmin";
		case SKLM_PASS: return "<SKLM_PASSWORD>";			
		case WAS_USER: return "WASAdmin";
		case WAS_PASS: return "<WAS_PASSWORD>";
		// An unknown name has no default, so the name itself is returned as the value.
		default:	return env;
		}

	}

	/**
	 * Builds len characters from the 62 digits and letters, each chosen by nextInt over that set.
	 * The SecureRandom is reseeded with a long it drew itself; with KS_PASS_LENGTH 12 the result
	 * has 12 characters.
	 */
	protected String generateKSPassword(int len){
		String inp = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		long seed = 0;
		SecureRandom rnd = new SecureRandom();
		seed = rnd.nextLong();
		rnd.setSeed(seed);
		StringBuilder sb = new StringBuilder(len);
		for( int i = 0; i < len; i++ ){
			sb.append(inp.charAt(rnd.nextInt(inp.length())));
		}
		
		return sb.toString();
	}
	
	
}
