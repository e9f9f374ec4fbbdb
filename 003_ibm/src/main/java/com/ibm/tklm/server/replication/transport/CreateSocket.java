/*
 * openSocket reads the keystore name from Config and looks that keystore up through
 * KeyStoreServiceImpl to get its password. It then loads key and trust managers with a loader
 * created by reflection, and lets SocketConfigHelper supply the factory and the socket settings.
 * All the steps share one try block, so any failure returns null instead of throwing, and callers
 * must check for null.
 */
package com.ibm.tklm.server.replication.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.keystore.KeyStoreLoaderInterface;
import com.ibm.tklm.common.server.helper.SocketConfigHelper;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;

import java.net.InetAddress;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Opens the client side of a replication connection: an SSL socket to the given host and port,
 * with the key and trust managers of the configured keystore, the same ones the listener uses.
 */
public class CreateSocket {

	private static final String CONFIG_KS_NAME = "config.keystore.name";
	private static final String className = CreateSocket.class.getName();
	protected KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Returns the connected socket, or null when it cannot be opened; the cause is traced.
	 */
	public SSLSocket openSocket(int port, InetAddress host) {
		debug.entry("transport", className, "openSocket()");
		SSLSocket sslSock = null;
		try {
			// The loader class is found by name at run time; if it is not on the classpath, the
			// exception is caught below and null is returned.
			KeyStoreLoaderInterface ksloader = (KeyStoreLoaderInterface) Class
					.forName("com.ibm.tklm.keyserver.ekm.keystore.KeyStoreLoader").newInstance();
			Config config = Config.getInstance();
			KLMKeyStore tklmks = new KeyStoreServiceImpl().getKeyStoreByName((String) config.get(CONFIG_KS_NAME));
			KeyManager[] kms = ksloader.loadKeyManagers("TapeKS", tklmks.getKeyStorePwd());
			TrustManager[] tms = ksloader.loadTrustManagers("TapeKS");

			SocketConfigHelper helper = new SocketConfigHelper();
			SSLSocketFactory factory = helper.getSocketFactory(kms, tms);
			sslSock = (SSLSocket) factory.createSocket(host, port);
			helper.configureSocket(sslSock);
		} catch (Exception e) {
			debug.trace("transport", className, "openSocket()", "Unable to open socket to " + host + ":" + port, e);
			// Resetting to null here means a socket that connected but then failed in
			// configureSocket is not handed back.
			sslSock = null;
		}
		debug.exit("transport", className, "openSocket()");
		return sslSock;
	}
}
