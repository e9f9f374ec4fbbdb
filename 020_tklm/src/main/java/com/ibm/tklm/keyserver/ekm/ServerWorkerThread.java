/*
 * Runs the startup on its own thread. KeyServerClient.initialize must finish before getSession is
 * stored in the server's ekmKeyManager, and the outcome is written as an audit event either way.
 */
package com.ibm.tklm.keyserver.ekm;

/**
 * Starts the key server's transports in the mode that EKMServer picked (through
 * KeyServerClient) and hands the session it opened back to the server.
 */
class ServerWorkerThread extends Thread {
	private final EKMServer server;
	private final String configPath;
	private final String password;
	private final String mode;

	ServerWorkerThread(EKMServer server, String configPath, String password, String mode) {
		this.server = server;
		this.configPath = configPath;
		this.password = password;
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			KeyServerClient.initialize(configPath, password, mode);
			server.ekmKeyManager = KeyServerClient.getSession();
			server.writeAuditSuccessEvent(mode);
		} catch (Exception e) {
			// Any exception, including one from the success audit, is reported with the mode and
			// not rethrown, so the thread ends quietly.
			server.writeAuditException(e, mode);
		}
	}
}
