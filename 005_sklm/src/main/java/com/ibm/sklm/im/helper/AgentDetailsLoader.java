/*
 * Registers a new key server instance during installation. A seed is taken from the local host's
 * MAC address, or from the clock if that fails, and is turned into a short lowercase hex instance
 * ID. The code then picks a free agent port and copies packet files from the tklmHome
 * configuration directory into wasHome. It writes the agent port into the WAS-side
 * SKLMConfig.properties, reads the key-serving ports from the tklmHome copy, passes the passwords
 * through the KEYSTORE password handler, and inserts two rows over one JDBC connection. run drives
 * every step in that order. The port fields are shared state: updateKeyservingPorts overwrites
 * them before run writes them into the instance row.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.misc.BASE64Decoder;
import com.ibm.sklm.common.installer.SKLMLogger;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;
import com.ibm.tklm.obfuscation.operations.Writers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

public class AgentDetailsLoader {

	/**
	 * Loaded by getDBConnection before DriverManager is asked for a connection, so the driver jar
	 * must be on the classpath.
	 */
	private static final String DB2Driver = "com.ibm.db2.jcc.DB2Driver";

	private final String CLASS_NAME = "AgentDetailsLoader";
	/**
	 * Key that writeAgentPortToSKLMConfig adds to, or replaces in, the wasHome properties file.
	 */
	private final String AGENT_PORT_PROPERTY = "AgentListener.ssl.port";

	protected final String PLUGIN_NAME = "INSTALL";
	protected SKLMLogger debug = SKLMLogger.getLogger();

	/**
	 * Holds 16 characters, so calculateInstanceID draws indexes 0 to 15 and every instance ID
	 * character is a lowercase hex digit.
	 */
	public static final String CHAR_LIST = "0123456789abcdef";
	/**
	 * run asks calculateInstanceID for IDs of this many characters.
	 */
	protected static final int INSTANCE_LENGTH = 7;
	protected static final int KS_PASS_LENGTH = 12;
	/**
	 * First port that getAgentPort probes; the search only counts upward from here.
	 */
	protected static final int AGENT_PORT_START = 60015;
	/**
	 * Nibble-to-character tables used by byteArrayToHexString, upper- and lowercase.
	 */
	private static final String HEX = "0123456789ABCDEF";
	private static final String LOWERHEX = "0123456789abcdef";

	/**
	 * Subdirectory name appended to both wasHome and tklmHome by copyEncPackets.
	 */
	private static final String OBF_LOC = "configuration";
	private static final String CONFIG_FILE_NAME = "wasconfig.ini";
	private static final String INI_FILE_NAME = "configwas.ini";
	/**
	 * Name suffixes that getTSF matches, case-insensitively, against the file paths in the
	 * tklmHome configuration directory.
	 */
	private static final String FE = "fts";
	private static final String TSSFE = "tss";

	/**
	 * Defaults stored in the instance row unless updateKeyservingPorts finds SKLMConfig.properties
	 * under tklmHome and replaces them.
	 */
	protected int ippTCPPort = 3801;
	protected int ippSSLPort = 1441;
	protected int kmipSSLPort = 5696;

	private static final int MIN_ALLOWED_PORT = 1024;

	/**
	 * Property keys read from the tklmHome SKLMConfig.properties by updateKeyservingPorts.
	 */
	static final String TCP_PORT = "TransportListener.tcp.port";
	static final String SSL_PORT = "TransportListener.ssl.port";
	static final String KMIP_SSL_PORT = "KMIPListener.ssl.port";

	/**
	 * Three placeholders, filled in run with the seed, the instance ID and the current time.
	 */
	private final String INSTID_INSERT_QRY = "INSERT INTO KMT_CFGT_INSTDETAILS "
			+ "(INPUTSEED, INSTANCEID, GENERATEDTIME) VALUES(?,?,?)";

	/**
	 * Twenty-two placeholders, bound by index in run; the column order here must match the setX
	 * indices there.
	 */
	private final String MM_INST_INSERT_QRY = "INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID,NAME,IP_HOSTNAME"
			+ ",TCP_PORT,HTTP_PORT,ADMIN_PORT,SSL_PORT,KMIP_PORT,DB_PORT,AGENT_PORT,HADR_TYPE,INSTANCE_TYPE,"
			+ "DB_NAME,DB_USERNAME,DB_PASSWORD,SKLM_USERNAME,SKLM_PASSWORD,WAS_USERNAME, "
			+ "WAS_PASSWORD, AGENT_KEYSTORE_PASSWORD, OWNER_EMAIL_ADDR1,LAST_UPDATE_TIMESTAMP)"
			+ " VALUES(?,?,?,?,?,?,?,?,?,?, ?, ?,?,?,?,?,?, ?, ?, ?,?,?)";

	/**
	 * Brackets Writers.op3 with entry and exit logs; any exception passes up to run, which logs it
	 * and rethrows it.
	 */
	protected void initObfuscator() throws Exception {
		String methodName = "initObfuscator";
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "entry");
		Writers.op3();
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "exit");
	}

	/**
	 * 
	 * Generates the instance ID seed from the MAC address of the network interface of the local host.
	 * 
	 * @return {@link long} Returns the seed built from the MAC address bytes
	 * @throws Exception
	 */
	private long generateMACSeed() throws Exception {
		String methodName = "generateSeed";
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "entry");
		NetworkInterface nic = null;
		String hexName = null;
		long inputSeed = 0;
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			// getByInetAddress returns null when no interface carries the address. The next line
			// then throws a NullPointerException, which the catch rethrows so that
			// generateInputSeed falls back to the clock.
			nic = NetworkInterface.getByInetAddress(localhost);
			// getHardwareAddress can return null, for example on loopback. Hex conversion then
			// yields null, getLongFromBytes throws, and the same fallback happens.
			byte[] mac = nic.getHardwareAddress();
			hexName = byteArrayToHexString(mac);

			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "MACAddres :" + hexName);

			inputSeed = getLongFromBytes(mac);
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "inputSeed :" + inputSeed);

		} catch (Exception ex) {
			debug.log(PLUGIN_NAME, CLASS_NAME, (methodName + " : UnknownHostException"), ex.getMessage(), ex);
			throw ex;
		}
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "exit");
		return inputSeed;
	}

	/**
	 * A null array returns null instead of throwing.
	 */
	private String byteArrayToHexString(byte in[]) {
		if (in == null)
			return null;
		return byteArrayToHexString(in, 0, in.length);
	}

	private String byteArrayToHexString(byte in[], int offset, int length) {
		return byteArrayToHexString(in, offset, length, false);
	}

	/**
	 * Turns each byte into two characters, high nibble first; for 0xAB, 171/16=10 gives 'A' and
	 * 171%16=11 gives 'B'. length is first capped at bytes.length-offset. The loop index runs from
	 * offset up to length, and the only caller here passes offset 0, so all bytes are covered.
	 */
	private String byteArrayToHexString(byte bytes[], int offset, int length, boolean lowerCase) {
		if (bytes == null)
			return null;
		String hex = lowerCase ? LOWERHEX : HEX;
		StringBuilder result = new StringBuilder();
		int diff = bytes.length - offset;
		if (length > diff)
			length = diff;
		for (int i = offset; i < length; i++) {
			// Masking removes the sign, so byte -1 becomes 255 and prints as "FF" instead of
			// giving a negative charAt index.
			int intValue = bytes[i] & 0xFF;
			char c1 = hex.charAt(intValue / 16);
			char c2 = hex.charAt(intValue % 16);
			result.append(c1).append(c2);
		}
		return result.toString();
	}

	/**
	 * 
	 * Generates the instance ID seed from the current timestamp.
	 * 
	 * @return {@link long} Returns the current time in milliseconds
	 * @throws Exception
	 */
	private long generateTimeSeed() throws Exception {
		String methodName = "generateSeed";
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "entry");

		long inputSeed = 0;
		try {
			Date dt = new Date();
			java.sql.Timestamp timeStamp = new java.sql.Timestamp(dt.getTime());
			// The seed is the current epoch time in milliseconds; the Timestamp wrapping does not
			// change the value.
			inputSeed = timeStamp.getTime();
		} catch (Exception te) {
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, te.getMessage());
			throw te;
		}
		return inputSeed;
	}

	/**
	 * 
	 * Generates a keyserver instance ID of the given length from the input seed.
	 * 
	 * @return {@link String} Returns the instance ID of lowercase hex characters
	 */
	protected String calculateInstanceID(long inputSeed, int instanceLength) {
		String methodName = "calculateInstanceID";
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "entry");
		String instanceID = null;

		int random = 0;
		// Construct secure random number generator
		SecureRandom random2 = new SecureRandom();
		// The seed makes the generator's output depend on the MAC or time value chosen by
		// generateInputSeed.
		random2.setSeed(inputSeed);
		// pick a nine digit number
		for (; random < 100000000; random = random2.nextInt(999999999)) {
		}
		debug.log(PLUGIN_NAME, CLASS_NAME, "inputseed number :" + random);

		StringBuilder instancId = new StringBuilder();
		long num1 = 0;
		int counter = 1;
		// digits is consumed one decimal digit per character from the low end, and is refilled
		// from random when it reaches zero.
		int digits = random;

		// For each position counter (1..instanceLength), the low digit times counter seeds a fresh
		// SecureRandom that picks one CHAR_LIST character. With random=123456789 the seeds are
		// 9*1=9, 8*2=16, 7*3=21 and so on. As a do-while, it emits at least one character even
		// when instanceLength is below 1.
		do {
			num1 = (long) (digits % 10) * counter;
			// A zero digit would give seed 0; it is bumped to 1 so every position gets a nonzero
			// seed.
			if (num1 == 0) {
				debug.log(PLUGIN_NAME, CLASS_NAME, "Incrementing NUM1", "");
				num1 += 1;
			}
			random2 = new SecureRandom();
			random2.setSeed(num1);
			char charval = CHAR_LIST.charAt(random2.nextInt(CHAR_LIST.length()));
			instancId.append(charval);
			digits /= 10;
			counter++;
			if (digits == 0) {
				// Restarting from random means IDs longer than nine characters reuse the same
				// digits with larger multipliers; at INSTANCE_LENGTH 7 only the low seven digits
				// are read.
				digits = random;
			}
		} while (counter < instanceLength + 1);

		instanceID = instancId.toString();

		debug.log(PLUGIN_NAME, CLASS_NAME, "instanceID :", instanceID);

		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "exit");
		return instanceID;
	}

	/**
	 * 
	 * Method to generate Long Seed using bytes
	 * 
	 * @return {@link long} Returns long value of seed
	 */
	private long getLongFromBytes(byte[] bytes) {
		// Packs bytes little-endian: {0x01,0x02,0x03} gives 0x030201 = 197121. A six-byte MAC
		// fills the low 48 bits. A null array throws, which is what drives the clock fallback.
		long retour = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Masking keeps negative bytes from sign-extending across the upper bits of the sum.
			retour += (long) (bytes[i] & 0xff) << (8 * i);
		}
		return retour;
	}

	/**
	 * Generate InputSeed based on MACAddress, falling back to the timestamp if that fails
	 * 
	 * @return long
	 * @throws Exception
	 */
	protected long generateInputSeed() throws Exception {
		debug.log(PLUGIN_NAME, CLASS_NAME, "generateInstanceId", "entry");
		long inputSeed = 0;
		try {
			// Any exception from the MAC path is swallowed here; an exception from the clock path
			// is not caught and reaches the caller.
			inputSeed = generateMACSeed();
		} catch (Exception e) {
			// MacID code failed. surpress
			debug.log(PLUGIN_NAME, CLASS_NAME, "Generarting SKLMInstance through Timestamp Becaue MAC ID failed: ", "");
			inputSeed = generateTimeSeed();
		}
		return inputSeed;
	}

	/**
	 * Get Hostname uses InetAddress to get local host name
	 * 
	 * @return {@link String}
	 * @exception {@link UnknownHostException}
	 */
	protected String getHostName() throws UnknownHostException {
		// run uses this name both as the host in the JDBC URL and as the IP_HOSTNAME column value.
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Finds and Returns free Port Starting from default port 60015
	 * 
	 * @return {@link Integer}
	 */
	protected int getAgentPort() {
		// Probes by binding a ServerSocket and closing it at once. A busy 60015 with a free 60016
		// returns 60016. The port is only known to be free at the moment of the probe. Every
		// exception just moves on to the next number, and no upper bound is checked.
		int startPort = AGENT_PORT_START;
		boolean isLoop = false;
		int str = 0;
		ServerSocket ss = null;
		while (isLoop == false) {
			try {
				ss = new ServerSocket(startPort);
				ss.close();
				isLoop = true;
				str = startPort;
			} catch (Exception e) {
				startPort++;
				continue;
			}
		}
		return str;
	}

	/**
	 * Generate a random alphanumeric keystore password
	 * 
	 * @param noOfPasswordDigit
	 * @return {@link String}
	 */
	protected String generateKSPassword(int noOfPasswordDigit) {
		// Each character is an independent draw from a 62-character alphabet of digits and both
		// letter cases. A count of 0 returns an empty string, and a negative count makes the
		// StringBuilder constructor throw.
		String ksPassword = null;
		long inputSeed = 0;
		SecureRandom random = null;
		random = new SecureRandom();
		random.setSeed(random.nextLong());
		StringBuilder ksPwd = new StringBuilder(noOfPasswordDigit);
		char charval = 0;
		for (int i = 0; i < noOfPasswordDigit; i++) {
			charval = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random
					.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length()));
			ksPwd.append(charval);
		}
		ksPassword = ksPwd.toString();
		return ksPassword;
	}

	/**
	 * Gets DB2 Jdbc connection
	 * 
	 * @param dbHostName
	 * @param dbName
	 * @param dbPort
	 * @param username
	 * @param password
	 * @return {@link Connection}
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private Connection getDBConnection(String dbHostName, String dbName, int dbPort, String username, String password)
			throws ClassNotFoundException, SQLException {
		String methodName = "getDBConnection";
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "entry");
		Connection dbConnection = null;
		
        Class.forName(DB2Driver);
        String jdbcURL = "jdbc:db2://" + dbHostName + ":" + dbPort + "/" + dbName;
        debug.log(PLUGIN_NAME, CLASS_NAME, methodName, jdbcURL);
        dbConnection = DriverManager.getConnection(jdbcURL, username, password);
		
		debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "exit");
		return dbConnection;
	}

	/**
	 * Persists agent port information in SKLMConfig.properties
	 * 
	 * @param wasHome
	 * @param agentPort
	 * @throws IOException
	 */
	private void writeAgentPortToSKLMConfig(String wasHome, int agentPort) throws IOException {
		// Read-modify-write of wasHome/products/sklm/config/SKLMConfig.properties. A missing or
		// unreadable file is logged and rethrown, so run stops before any database work.
		// Properties.store rewrites the whole file with a fresh header and drops any comments the
		// original file had.
		String methodName = "writeAgentPortToSKLMConfig";
		String configDir = wasHome + File.separator + "products/sklm/config";

		File configPropsFile = new File(configDir, "SKLMConfig.properties");
		FileInputStream fis = null;
		FileOutputStream fos = null;

		Properties props = new Properties();
		try {
			fis = new FileInputStream(configPropsFile);
			props.load(fis);
		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "Error while reading SKLMConfig.", e);
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		// add agent port information
		props.put(AGENT_PORT_PROPERTY, String.valueOf(agentPort));

		try {
			fos = new FileOutputStream(configPropsFile);
			props.store(fos, "");
		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "Error while writing SKLMConfig.", e);
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Copies the obfuscation packet files from the TKLM_HOME configuration directory to the WAS_HOME
	 * configuration directory.
	 * 
	 * @param wasHome
	 * @param tklmHome
	 */
	protected void copyEncPackets(String wasHome, String tklmHome) throws IOException {
		// Returns quietly when tklmHome is blank or its configuration directory lacks
		// wasconfig.ini. Otherwise it copies both ini files plus the fts and tss files if getTSF
		// finds them. Copy failures are thrown, but a failure while setting the timestamp is only
		// logged.
		String wasDir = null;
		String tklmDir = null;
		String fename = null;
		String tssfename = null;
		tklmDir = tklmHome;

		if (tklmDir == null || tklmDir.trim().length() == 0) {
			debug.log(PLUGIN_NAME, CLASS_NAME, "copyEncPackets", "tklmHome is empty, skipping copy packets.");
			return;
		}

		// Neither directory is created here, so a missing wasHome configuration directory makes
		// copyFile throw an IOException.
		wasDir = wasHome + java.io.File.separator + OBF_LOC;
		tklmDir += java.io.File.separator + OBF_LOC;
		File packetFile = new File(tklmDir + java.io.File.separator + CONFIG_FILE_NAME);
		if (!packetFile.exists()) {
			debug.log(PLUGIN_NAME, CLASS_NAME, "copyEncPackets", "Packet file doesnot exist, skipping copy packets.");
			return;
		}
		fename = getSpecialFileName(tklmDir, FE);
		tssfename = getSpecialFileName(tklmDir, TSSFE);
		debug.log(PLUGIN_NAME, CLASS_NAME, "copyEncPackets", "tsfFile=" + fename + " , tssFile=" + tssfename);

		// copyFile skips a missing source silently, so a missing configwas.ini does not stop the
		// copy.
		copyFile(tklmDir + java.io.File.separator + CONFIG_FILE_NAME, wasDir + java.io.File.separator + CONFIG_FILE_NAME,
				false);
		copyFile(tklmDir + java.io.File.separator + INI_FILE_NAME, wasDir + java.io.File.separator + INI_FILE_NAME,
				false);

		if (fename != null) {
			copyFile(tklmDir + java.io.File.separator + fename, wasDir + java.io.File.separator + fename, false);
		}

		if (tssfename != null) {
			copyFile(tklmDir + java.io.File.separator + tssfename, wasDir + java.io.File.separator + tssfename, false);
		}

		// The copies above were made with preserveFileDate false. The fts file's modification time
		// is then set from the decoded contents of the tss file.
		try {
			File configObj = new File(wasDir + java.io.File.separator + tssfename);
			File timestampObj = new File(wasDir + java.io.File.separator + fename);
			execute(configObj, timestampObj);
		} catch (Exception e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, "copyEncPackets", "Error While updating timestamp for packet file.", e);
		}
	}

	/**
	 * Reads the whole first file, Base64-decodes it, parses the decoded text as a decimal count of
	 * milliseconds, and sets that as the second file's modification time. A NumberFormatException
	 * is not an IOException, so it skips the catch here and is caught by copyEncPackets.
	 */
	private void execute(File configObj, File timestampObj) throws IOException {
		FileInputStream inStream = null;
		byte[] data = null;
		long lastModifiedTime = 0;
		try {
			inStream = new FileInputStream(configObj);
			data = new byte[inStream.available()];
			inStream.read(data);
			data = base64Decode(new String(data, "UTF-8"));
			lastModifiedTime = Long.parseLong(new String(data, "UTF-8"));
			timestampObj.setLastModified(lastModifiedTime);
		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, "execute", "Error While updating timestamp for packet file.", e);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
		}

	}

	/**
	 * Returns only the bare file name, not the path, so the caller can rebuild it under both
	 * directories. Any failure, such as a missing directory, maps to null.
	 */
	private String getSpecialFileName(String dir, String ext) {
		String fileName = null;
		File specialFile = null;

		debug.log(PLUGIN_NAME, CLASS_NAME, "getSpecialFileName", "location=" + dir + ", ext=" + ext);
		try {
			specialFile = getTSF(dir, ext);

			if (specialFile != null) {
				fileName = specialFile.getName();
			}
		} catch (Exception e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, "getSpecialFileName", e.getMessage(), e);
			fileName = null;
		}

		return fileName;
	}

	/**
	 * Get the TSF or TSS file location in the Obfuscation Directory.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected File getTSF(String location, String ext) throws Exception {

		File obfuscationDir = new File(location);
		File fe = null;
		// listFiles returns null when location is not a readable directory; the loop then throws,
		// and getSpecialFileName turns that into a null name.
		File[] children = obfuscationDir.listFiles();

		// The scan does not stop at the first match, so when several files match, the last one in
		// listing order wins, and that order is not specified by File.listFiles.
		for (int index = 0; index < children.length; index++) {
			if (children[index].getAbsolutePath().toLowerCase().endsWith(ext.toLowerCase())) {
				fe = children[index];
			}
		}
		return fe;
	}

	/**
	 * @param srcPath
	 * @param dstPath
	 * @param preserveFileDate
	 * @throws IOException
	 */
	private void copyFile(String srcPath, String dstPath, boolean preserveFileDate) throws IOException {
		// Overwrites the destination byte by byte; a missing source returns without error. Every
		// call in this class passes preserveFileDate false, so copies get the current time.
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		debug.log(PLUGIN_NAME, CLASS_NAME, "copyFile", "Copying file srcFile=" + srcPath + " ,destFile=" + dstPath);
		if (!srcFile.exists()) {
			return;
		}
		FileInputStream in = new FileInputStream(srcFile);
		FileOutputStream out = new FileOutputStream(dstFile);

		int c;
		while ((c = in.read()) != -1) {
			out.write(c);
		}

		in.close();
		out.close();

		if (preserveFileDate) {
			try {
				dstFile.setLastModified(srcFile.lastModified());
			} catch (Exception e) {
				debug.log(PLUGIN_NAME, CLASS_NAME, "copyFile", "Fail to update last modified time.", e);
			}
		}
		debug.log(PLUGIN_NAME, CLASS_NAME, "copyFile", "Complete Copying file srcFile=" + srcPath + " ,destFile="
				+ dstPath);
	}

	/**
	 * Run method Gives command line implementaion
	 * 
	 * @param invokeContext
	 * @param data
	 * @param logger
	 * @param progress
	 * @throws Exception
	 */
	public void run(IInvokeContext invokeContext, String[] data, PrintWriter logger, IProgressMonitor progress)
			throws Exception {
		// data must hold at least twelve entries in fixed order: HTTP port, admin port, DB port,
		// DB name, DB user and password, SKLM user and password, WAS user and password, wasHome,
		// tklmHome. Missing entries or non-numeric ports throw after the seed, ID and agent port
		// have already been computed.
		String methodName = "run";

		long inputSeed = 0;
		String instanceID = null;
		String hostname = null;
		int httpPort = 0;
		int adminPort = 0;
		int dbPort = 0;
		String dbName = null;
		String dbUsername = null;
		String dbPassword = null;
		String sklmUsername = null;
		String sklmPassword = null;
		String wasUsername = null;
		String wasPassword = null;
		String wasHome = null;
		String tklmHome = null;
		// Never assigned, so column 21 is always bound to null.
		String ownerEmail = null;


		Connection dbConnection = null;
		try {

			// Genearte InputSeed
			inputSeed = generateInputSeed();

			// Generate InstanceId
			instanceID = calculateInstanceID(inputSeed, INSTANCE_LENGTH);

			// get HostName
			hostname = getHostName();

			// Get a free port to start keyserver
			int agentPort = getAgentPort();

			// Set Port Number details into Arguments
			httpPort = Integer.parseInt(data[0]);
			adminPort = Integer.parseInt(data[1]);
			dbPort = Integer.parseInt(data[2]);
			dbName = data[3];
			dbUsername = data[4];
			dbPassword = data[5];
			sklmUsername = data[6];
			sklmPassword = data[7];
			wasUsername = data[8];
			wasPassword = data[9];
			wasHome = data[10];
			tklmHome = data[11];
			// Generate KSPassword for Crypto
			String ksPassword = generateKSPassword(KS_PASS_LENGTH);

			copyEncPackets(wasHome, tklmHome);

			System.setProperty("WAS_HOME", wasHome);
			// update agent port to was
			writeAgentPortToSKLMConfig(wasHome, agentPort);

			// update key serving ports to config file
			updateKeyservingPorts(tklmHome);

			// Call ob file
			initObfuscator();

			PasswordHandler password = PasswordHandlerFactory.getInstance().getPasswordHandler(
					PasswordHandlerType.KEYSTORE);

			// The values returned by operation1 replace the plaintext for every stored password
			// except the database one, whose result is kept separately.
			ksPassword = password.operation1(ksPassword);
			wasPassword = password.operation1(wasPassword);
			sklmPassword = password.operation1(sklmPassword);
			String encDbPassword = password.operation1(dbPassword);

			// Connect to DB with the plain password, store the obfuscated one
			dbConnection = getDBConnection(hostname, dbName, dbPort, dbUsername, dbPassword);

			// Both inserts share one connection, and the commit comes after the second; an
			// exception from either insert skips the commit and goes to the catch.
			PreparedStatement prepStatement1 = dbConnection.prepareStatement(INSTID_INSERT_QRY);
			prepStatement1.setLong(1, inputSeed);
			prepStatement1.setString(2, instanceID);
			prepStatement1.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			prepStatement1.executeUpdate();

			PreparedStatement prepStatement2 = dbConnection.prepareStatement(MM_INST_INSERT_QRY);
			prepStatement2.setString(1, instanceID);
			// The instance ID fills both the INSTANCE_ID and NAME columns.
			prepStatement2.setString(2, instanceID);
			prepStatement2.setString(3, hostname);
			prepStatement2.setInt(4, ippTCPPort);
			prepStatement2.setInt(5, httpPort);
			prepStatement2.setInt(6, adminPort);
			prepStatement2.setInt(7, ippSSLPort);
			prepStatement2.setInt(8, kmipSSLPort);
			prepStatement2.setInt(9, dbPort);
			prepStatement2.setInt(10, agentPort);
			int hadrType = 0;
			prepStatement2.setInt(11, hadrType);
			int instanceType = 0;
			prepStatement2.setInt(12, instanceType);
			prepStatement2.setString(13, dbName);
			prepStatement2.setString(14, dbUsername);
			prepStatement2.setString(15, encDbPassword);
			prepStatement2.setString(16, sklmUsername);
			prepStatement2.setString(17, sklmPassword);
			prepStatement2.setString(18, wasUsername);
			prepStatement2.setString(19, wasPassword);
			prepStatement2.setString(20, ksPassword);
			prepStatement2.setString(21, ownerEmail);
			// Bound with the UTC wall-clock time from formatDateToUTC, not the JVM's local time.
			prepStatement2.setTimestamp(22, formatDateToUTC(new Date()));
			prepStatement2.executeUpdate();

			dbConnection.commit();
		} catch (Exception e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, e.getMessage(), e);
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (dbConnection != null) {
					dbConnection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read ports from sklmconfig file. Override local port
	 * 
	 * @param tklmHome
	 */
	protected void updateKeyservingPorts(String tklmHome) throws IOException {
		// A blank tklmHome keeps the defaults 3801, 1441 and 5696. A missing file is logged and
		// rethrown, which stops run. A non-numeric string from getValidPort throws a
		// NumberFormatException that is not caught here.
		String methodName = "updateKeyservingPorts";
		String configDir;
		String tklmDir = tklmHome;

		if (tklmDir == null || tklmDir.trim().length() == 0) {
			return;
		}
		configDir = tklmDir + File.separator + "products/sklm/config";

		File configPropsFile = new File(configDir, "SKLMConfig.properties");
		FileInputStream fis = null;

		Properties props = new Properties();
		try {
			fis = new FileInputStream(configPropsFile);
			props.load(fis);

			ippSSLPort = Integer.parseInt(CommonMigrationHelper.getValidPort(props, SSL_PORT, ippSSLPort));
			ippTCPPort = Integer.parseInt(CommonMigrationHelper.getValidPort(props, TCP_PORT, ippTCPPort));
			kmipSSLPort = Integer.parseInt(CommonMigrationHelper.getValidPort(props, KMIP_SSL_PORT, kmipSSLPort));

		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, methodName, "Error while reading SKLMConfig.", e);
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Convert normal date to UTC Date time stamp
	 * 
	 * @param date
	 * @return {@link java.sql.Timestamp}
	 */
	public static java.sql.Timestamp formatDateToUTC(Date date) {
		// Formats the instant as a UTC wall-clock string, and Timestamp.valueOf then reads that
		// string in the JVM's default zone. At 12:00 local time in a UTC+2 zone, the string is
		// 10:00:00 and the result is 10:00 local. Milliseconds are dropped by the pattern.
		if (date == null) {
			return null;
		}
		DateFormat dateFormatDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatDB.setTimeZone(TimeZone.getTimeZone("UTC"));
		return java.sql.Timestamp.valueOf(dateFormatDB.format(date));

	}

	/**
	 * Decode Base 64
	 * 
	 * @param s
	 * @return
	 * @throws IOException
	 */
	public static final byte[] base64Decode(String s) throws IOException {
		// Used by execute to decode the tss file's contents before they are parsed as a number.
		BASE64Decoder decoder = new BASE64Decoder();
		return (decoder.decodeBuffer(s));
	}

}
