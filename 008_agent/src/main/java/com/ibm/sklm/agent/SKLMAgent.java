/*
 * Runs the agent process. main validates the configuration, starts an SSL listener, schedules each
 * configured service and starts a thread that waits for the listener to signal shutdown.
 * startAgentServer opens a database connection when it can, checks the keystore's certificates and
 * records each chain certificate for the local instance. It then loads trust managers, picks the
 * listener port and starts the listener. run blocks on the listener's monitor, lets open requests
 * finish, shuts the scheduler down and exits the JVM with 0. Status updates through SKLMAgentUtil
 * and lines in agentStarter.log mark each start-up stage.
 */
package com.ibm.sklm.agent;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.listener.AgentListener;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.sklm.agent.service.api.ServiceManager;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.SKLMAgentConstants;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.util.MultiMasterAgentUtil;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Container to start and stop SKLM Agents.
 */
public class SKLMAgent implements Runnable {
	private final String PLUGIN_NAME = "AGENT";
	AgentLogger debug = AgentLogger.getInstance();
	private AgentListener listener = AgentListener.getInstance();
	private static final String CLASS_NAME = SKLMAgent.class.getName();
	/**
	 * Set by main before the waiting thread starts; run shuts it down once the listener has been
	 * notified.
	 */
	private ScheduledExecutorService scheduler = null;
	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls still share
	 * one object.
	 */
	private static SKLMAgent _instance = null;
	/**
	 * Set true only after the listener has started and reset to false at the end of run, just
	 * before the process exits.
	 */
	private boolean isRunning = false;

	private SKLMAgent() {

	}

	public boolean isRuning() {
		return isRunning;
	}

	public static synchronized SKLMAgent getInstance() {
		if (_instance == null) {
			_instance = new SKLMAgent();
		}
		return _instance;
	}

	public void setScheduler(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * This method initializes the agent SSL listener and starts it.
	 *
	 * @throws AgentException
	 */
	public void startAgentServer() throws AgentException {
		String methodName = "startAgentServer";
		debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
		// Used when the configured port is missing, unparsable or not positive.
		int agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
		Connection conn = null;
		KeyManager kms[] = null;
		TrustManager[] tms = null;
		KMTMultiMasterInstance mmInst = null;

		// Caps DriverManager logins at 10 seconds so an unreachable database cannot hold up
		// start-up for longer.
		DriverManager.setLoginTimeout(10);
		try {
			// A failed connection is only traced: the listener still starts, but the certificate
			// check and trustore update below are skipped because conn stays null.
			conn = SKLMAgentUtil.getConnection(10, true);
		} catch (AgentException ex) {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Unable to get DB connection..");
		}

		try {
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading KeyManager");
			kms = SKLMAgentUtil.loadKeyManager();
			if (conn != null) {
				validateServerCertificate(conn, kms);
				updateTrustoreEntities(conn, kms);
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loading TrustManager");
			tms = SKLMAgentUtil.loadTrustManager();
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "getting local AgentPort");
			try {
				// The property is cast to String and parsed. For example "0" or "-5" parse but
				// fall back to the default, while a null or "abc" value throws and the catch below
				// applies the default too.
				agentPort = Integer.parseInt((String) TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
				if(agentPort <= 0) {
					agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
				}
			} catch (Exception e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error reading the config property "
						+ "AgentListener.ssl.port", e);
				agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
			}
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loacl AgentPort : " + agentPort);
			// start the request listener
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Initializing Agent listener");
			// A port that is not available stops start-up with an AgentException before the
			// listener is initialised.
			if (!MultiMasterAgentUtil.isAgentPortAvailable(agentPort)) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error : Agent port " + agentPort + " may be already in use.");
				throw new AgentException("Error :  Agent port " + agentPort + " may be already in use.");
			}
			listener.init(agentPort, kms, tms);
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Starting Agent listener");
			listener.startAgentListener();
			isRunning = true;
			debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Agent listener started.");

		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException("Unable to get keys for SSL server. ", e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException("Unable to load Key manager, Trust manager objects. ", e);
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new AgentException("Unable to load Keystore OR KeyManager for Agent ssl listener. ", e);
		} finally {
			// The connection is closed on success and on every failure, since only the trustore
			// steps above use it.
			if (conn != null) {
				SKLMAgentUtil.closeConnection(conn);
			}
		}
		debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);
	}

	/**
	 * Calls checkValidity on the certificate of every keystore alias. An expired or not-yet-valid
	 * certificate is only traced and does not stop start-up. conn and kms are not used.
	 */
	private void validateServerCertificate(Connection conn, KeyManager[] kms)
			throws AgentException, KeyStoreException {
		KeyStore ks = SKLMAgentUtil.loadKeyStore();
		Enumeration<String> aliases = ks.aliases();
		String alias = null;
		while(aliases.hasMoreElements()) {
			alias = aliases.nextElement();			
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				debug.trace("all", CLASS_NAME, "validateServerCertiifcate",e.getMessage(), e);
			} catch (CertificateNotYetValidException e) {
				debug.trace("all", CLASS_NAME, "validateServerCertiifcate", e.getMessage(), e);
			}
		}
	}

	/**
	 * This method will update the trustore entities.
	 * 
	 * @throws AgentException
	 */
	private void updateTrustoreEntities(Connection conn, KeyManager kms[]) throws AgentException {
		// For each alias with a certificate chain, stores every chain certificate for the local
		// instance unless an entry under that name already exists. The first certificate uses the
		// alias itself and later ones get numbered suffixes. For example, alias "srv" with a
		// three-certificate chain yields "srv", "srv_1", "srv_2". Any failure inside the loop is
		// rethrown as AgentException, which startAgentServer wraps again.
		String methodName = "updateTrustoreEntities";
		String instanceId = SKLMAgentUtil.getLocalMMInstanceObj().getInstanceId();
		KeyStore ks = SKLMAgentUtil.loadKeyStore();
		Enumeration<String> aliases = null;
		String alias = null;
		debug.trace("all", CLASS_NAME, methodName, "checking if certificate exist.");
		try {
			aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				Certificate certs[] = ks.getCertificateChain(alias);				
				// KeyStore returns null for aliases without a certificate chain, such as
				// trusted-certificate entries, so those are skipped.
				if (certs == null) {
					continue;
				}
				String rootAlias = alias;
				int i = 1;// for chained keystore
				for(Certificate cert : certs){
					TrustoreEntry trustore = KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(conn, instanceId,
							alias);
					// An existing entry is left as it is, so repeated start-ups add no duplicates
					// and keep its stored trusted flag.
					if (trustore == null) {
						trustore = new TrustoreEntry();
						trustore.setAliasName(alias);
						trustore.setCert((X509Certificate) cert);
						trustore.setInstanceId(instanceId);
						trustore.setTrusted(true);
						KMTMultiMasterAgentTrustoreEntity.getInstance().create(conn, trustore);
					}					
					alias = rootAlias +  "_" + i;
					i++;
				}
			}
		} catch (Exception ex) {
			debug.trace("all", CLASS_NAME, methodName, "Error while checking certificate.", ex);
			throw new AgentException(ex);
		}
	}

	public AgentListener getAgentListener() {
		return listener;
	}

	@Override
	public void run() {
		String methodName = "run";
		try {
			// Blocks until another thread calls notify or notifyAll on the listener object; that
			// is what begins the shutdown sequence.
			synchronized (listener) {
				listener.wait();
			}
			// Requests still being handled get a chance to finish, with 10 passed as the limit,
			// before scheduled services are stopped.
			getAgentListener().waitForRequestsToComplete(10);
			try {
				// shutdown stops further periodic runs without interrupting running ones;
				// awaitTermination then waits up to 10 seconds for them.
				if (scheduler != null && !scheduler.isShutdown()) {
					scheduler.shutdown();
				}
				scheduler.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while waiting for scheduled services to complete.", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			debug.trace("all", CLASS_NAME, "main", e);
		}
		debug.exit("all", CLASS_NAME, "main");
		isRunning = false;
		// The JVM exits with 0 whether or not the shutdown steps above threw.
		System.exit(0);
	}

	/**
	 * Writes one line to agentStarter.log in the working directory, appending or truncating the
	 * file first when append is false. IO errors are printed and do not abort start-up.
	 */
	private static void writeLog(String content, boolean append) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream("agentStarter.log", append);

			fout.write(content.getBytes());
			fout.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		String methodName = "main";
		AgentConfigHelper agentConfig = null;
		SKLMAgent agent = SKLMAgent.getInstance();
		ScheduledExecutorService scheduler = null;
		Thread agentTh = null;
		AgentLogger debug = AgentLogger.getInstance();
		try {
			// The first write truncates the log, so each start begins a fresh file headed by the
			// UTC start time.
			writeLog("#" + TKLMUtil.formatDateToUTC(new Date()), false);
			writeLog("debug log file : agent.log", true);
			// Exit code 1 marks an agent already running in this process, separate from the -1
			// used for failures.
			if (agent.isRuning()) {
				debug.trace("all", CLASS_NAME, methodName, "Agent already running.");
				SKLMAgentUtil.updateAgentStatus("2.0",
						"AGENT_ALREADY_RUNNING", null);
				writeLog("Agent is already running.", true);
				System.exit(1);
			}
			// The thread is created here but started only at the end of the try block, once the
			// listener is up and every service is scheduled.
			agentTh = new Thread(agent);
			agentConfig = AgentConfigHelper.getInstance();
			debug.entry("all", CLASS_NAME, methodName);
			// Validation happens before STARTING_AGENT is reported; a failure goes to the catch
			// below.
			SKLMAgentValidator.getInstance().validate(agentConfig);
			SKLMAgentUtil.updateAgentStatus("2.0",
					"STARTING_AGENT", null);
			agent.startAgentServer();

			debug.trace("all", CLASS_NAME, methodName, "Agent listener started.");
			writeLog("Agent listener started.", true);
			List<AbstractAgentService> services = ServiceManager.getServices(agentConfig);
			// The pool gets one thread per service returned by ServiceManager.
			scheduler = Executors.newScheduledThreadPool(services.size());
			agent.setScheduler(scheduler);
			for (AbstractAgentService agentService : services) {
				// Each service runs at once and then every getInterval() seconds at a fixed rate.
				scheduler.scheduleAtFixedRate(agentService, 0, agentService.getInterval(), TimeUnit.SECONDS);
				debug.trace("all", CLASS_NAME, methodName, agentService.getName() + " scheduled.");
				writeLog(agentService.getName() + " scheduled.", true);
			}
			agentTh.start();
			SKLMAgentUtil.updateAgentStatus(null, "AGENT_STARTED", null);
			writeLog("Agent started.", true);
		} catch (Throwable e) {
			writeLog(e.toString(), true);
			try {
				SKLMAgentUtil.updateAgentStatus("2.0",
						"AGENT_INVOCATION_FAILED", null);
			} catch (AgentException e1) {
				debug.trace("all", CLASS_NAME, methodName, e1);
			}
			debug.trace("all", CLASS_NAME, methodName, e);
			System.exit(-1);
		}
	}
}
