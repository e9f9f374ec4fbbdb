package com.ibm.tklm.keyserver.ekm.logic;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedList;

import javax.crypto.SecretKey;

// Worker thread of the EKM key server logic.
class EkmKeyProcessor extends Thread {
	Audit audit = null;

	Transport transport;

	EkmManager ekmConfig;

	EkmSettings jobQueue;

	LinkedList pending;

	boolean running = true;

	byte[] buffer = null;

	KeyHeader keyHeader = null;

	Message handler = null;

	DeviceRecord deviceProfile = null;

	RSAPublicKey primaryPublicKey = null;

	RSAPublicKey clientPublicKey = null;

	KeyCipher cipher = null;

	Config config = null;

	ProtocolException certValidator = null;

	String[] expectedHashes = null;

	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * strings is static final and is assigned during class initialization, so it is already filled
	 * when this instance initializer reads it.
	 */
	private PropertyResource messages = new PropertyResource(strings[42]);

	/**
	 * Obtained once, when this processor is constructed, and reused for all its work.
	 */
	CertificateOperationService certService = ServiceFactory.getCertOperationService();

	private static String className;
	int codeFinal = 255;
	int codeSecond = 113;
	int codeThird = 254;
	int checkCode = 223;
	int codeFifth = 214;
	/**
	 * Initialized from codeFinal, so it starts at 255 and must stay declared after codeFinal; Java
	 * rejects a forward reference to it in a field initializer.
	 */
	int currentValue = codeFinal;
	byte flagByte;

	String deviceSerial = null;

	String deviceId = null;

	String deviceLabel = null;

	String[] keyAliases = null;

	X509Certificate certificate = null;

	boolean certTrusted = false;

	byte[] dataBlock = null;

	String alternateName = null;

	SecretKey secretKey = null;

	String keyAlias = null;

	byte[] keyData = null;

	int count = 0;

	String defaultDeviceType = strings[45];

	/**
	 * Holds the ordinal of UNKNOWN, so the stored number shifts if the constants of
	 * DefaultDeviceType are reordered.
	 */
	int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

	private static String aliasKeyOne;
	private static String aliasKeyTwo;

	private static final String constantText;

	/**
	 * Request type codes run from 1 through 22 without gaps, whatever each constant is named; 99
	 * lies outside that range.
	 */
	static final int requestTypeOne = 1;

	static final int requestTypeTwo = 2;

	static final int requestTypeThree = 3;

	static final int requestTypeFour = 4;

	static final int requestTypeFive = 5;

	static final int requestTypeSix = 6;

	static final int requestTypeSeven = 7;

	static final int requestTypeEight = 8;

	static final int LEVEL_ONE = 9;

	static final int HEADER_SIZE = 10;

	static final int requestTypeEleven = 11;

	static final int LEVEL_THREE = 12;

	static final int TYPE_THIRTEEN = 13;

	static final int BLOCK_SIZE = 14;

	static final int requestTypeFifteen = 15;

	static final int requestTypeSixteen = 16;

	static final int TYPE_SEVENTEEN = 17;

	static final int requestTypeEighteen = 18;

	static final int LEVEL_FIVE = 19;

	static final int requestTypeTwenty = 20;

	static final int requestTypeTwentyOne = 21;

	static final int requestTypeTwentyTwo = 22;

	static final int requestTypeUnknown = 99;

	/**
	 * Every tag value is below 0x80, so each stays positive as a signed byte and compares equal to
	 * the raw byte without masking.
	 */
	static final byte tagTwo = (byte) 0x02;

	static final byte tagThree = (byte) 0x03;

	static final byte tagFour = (byte) 0x04;

	static final byte tagFifteen = (byte) 0x0F;

	static final byte tagThirtySeven = (byte) 0x25;

	static final byte tagFortyThree = (byte) 0x2B;

	static final byte tagFortyFour = (byte) 0x2C;

	static final byte tagFortyFive = (byte) 0x2D;

	static final byte tagFortyOne = (byte) 0x29;

	static final byte tagFortySix = (byte) 0x2E;

	static final byte tagThirtyFive = (byte) 0x23;

	static final byte tagFortyEight = (byte) 0x30;

	static final byte tagFortyNine = (byte) 0x31;

	static final byte tagFifty = (byte) 0x32;

	static final byte tagFiftyOne = (byte) 0x33;

	static final byte tagFiftyTwo = (byte) 0x34;

	static final byte tagFiftyThree = (byte) 0x35;

	static final int maxTagValue = 225;

	int authMode = 0;

	private String configValue = null;

	static final int roleOne = 1;

	static final int roleTwo = 2;

	static final int roleThree = 3;

	static final String keyGroupNameA;

	static final String keyGroupNameB;

	static final String keyGroupNameC;

	static final String sigOidOne;

	static final String sigOidTwo;

	static final String sigAlgOne;

	static final String sigOidThree;

	static final String sigAlgTwo;
	private static final String[] strings;
}
