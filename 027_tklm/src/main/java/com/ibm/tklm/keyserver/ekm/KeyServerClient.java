package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.transport.TransportConfigException;
import com.ibm.tklm.keyserver.ekm.transport.TransportException;

public class KeyServerClient {
	private static KeyServerClient instance;
	private static EkmManager session;
	private EkmServer connection;
	private KMSDebug debug = KMSDebug.getInstance();

	private static String serverHost;
	private static String serverPort;

	// String resources
	private static PropertyResource messages;
	private static PropertyResource errorMessages;
	
	private static String lookupKey;
	private static String mode;

	private static final String strings[] = {
		/* 0 */ "",
		/* 1 */ "",
		/* 2 */ "",
		/* 3 */ "",
		/* 4 */ "",
		/* 5 */ "",
		/* 6 */ "",
		/* 7 */ "",
		/* 8 */ ""
	};
	
	static {
		lookupKey = "";
		messages = new PropertyResource(strings[8]);
		errorMessages = new PropertyResource(strings[7]);
	}


	
	
	/*
	 * @return An instance of the KeyServerClient (singleton) 
	 * @throws Exception in case something goes wrong in the creation of the 
	 * 			object.
	 */
	synchronized static KeyServerClient getInstance() throws Exception{
		session = EkmManager.create( 
				instance,
		serverHost, serverPort);

		if(instance != null) {
			return instance;
		}

		instance = new KeyServerClient();

		return instance;
	}

	/*
	 * @return Returns the session object if it exists otherwise returns null.
	 */
	public static EkmManager getSession() {
		return session != null ? session : null;
	}
	
	
	/*
	 * Creates the server connection and starts it as selected by the mode.
	 * 
	 * @throws Exception
	 */
	void start() throws Exception {
		connection = EkmServer.create( session, messages.getString(strings[1]));
		if(mode.equals(strings[0])) {
			connection.startPrimaryService();
		} else if(mode.equals(strings[3])){
			connection.startSecondaryService();
		}else if(mode.equals(strings[2])) {
			connection.startPrimaryService();
			connection.startSecondaryService();
		}
	}

	/*
	 * @param serverAddress KMS server address
	 * @param port Port used to connect to the KMS server address/host
	 * @param mode Mode that selects what is started
	 * 
	 * @throws TransportException
	 * @throws TransportConfigException
	 * @throws Exception
	 */
	public static void initialize(String serverAddress, String port, String mode) throws 
		TransportException, TransportConfigException, Exception
	{
		try {
			storeSettings(serverAddress, port, mode);
			getInstance().start();
		} catch (Exception e) {
			throw e;
		}
	}


	/*
	 * Send a request to the KMS.
	 * 
	 * @param request The actual request
	 * @return An int that indicates the result of the operation.
	 * @throws Exception if the client instance could not be obtained.
	 * 
	 */
	static int request(String request) throws Exception {
		return getInstance().dispatch(request);
	}
	/*
	 * Implementation of the communication with the KMS.
	 * 
	 * @param request The actual request
	 * @return An int that indicates the result of the operation, -1 on error.
	 * 
	 */
	private int dispatch(String request) {
		try {
			return connection.processRequest(request);
		} catch (Exception e) {
			debug.trace( strings[5], strings[4], strings[6], e);
		}
		return -1;
	}
	/*
	 * Utility that stores KMS server address, port and mode.
	 * 
	 *@param serverAddress  KMS server address
	 * @param port Port used to connect to the KMS server address/host
	 * @param mode Mode that selects what is started
	 * @throws KLMException
	 */
	private static void storeSettings(String serverAddress, String port, String mode) throws KLMException {

		serverPort = port;
		serverHost = serverAddress;
		KeyServerClient.mode = mode;

	}
	/*
	 * Shuts down the client terminating the connection.
	 */
	public void shutdown() {
		if (connection != null) {
			connection.shutdown();
		}
		instance = null;
	}

}
