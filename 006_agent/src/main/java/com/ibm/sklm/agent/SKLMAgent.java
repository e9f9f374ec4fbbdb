/*
 * Runs the agent process. main validates the configuration, starts an SSL listener on the agent
 * port, schedules each configured service at its own fixed interval, and then starts a thread that
 * executes this singleton's run method. startAgentServer first makes the database trust records
 * match the local keystore, skipping that step when no connection can be opened, and then hands
 * key and trust managers to the listener. run blocks on the listener's monitor until some thread
 * notifies it, then lets requests finish, shuts the scheduler down and exits with status 0. Each
 * start-up stage is reported through updateAgentStatus and written to agentStarter.log.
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

public class SKLMAgent implements Runnable {

    private final String PLUGIN_NAME = "AGENT";

    AgentLogger debug = AgentLogger.getInstance();
    private AgentListener listener = AgentListener.getInstance();
    private static final String CLASS_NAME = SKLMAgent.class.getName();
    private ScheduledExecutorService scheduler = null;
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static SKLMAgent _instance = null;

    /**
     * Set to true only after the listener has started, and back to false just before run ends the
     * process.
     */
    private boolean isRunning = false;

    private SKLMAgent() {
    }

    public boolean isRuning() {
        return this.isRunning;
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized SKLMAgent getInstance() {
        if (_instance == null) {
            _instance = new SKLMAgent();
        }
        return _instance;
    }

    /**
     * main sets this before starting the agent thread, so run finds it when it reaches its
     * shutdown step.
     */
    public void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Any failure in key loading, keystore sync or listener start is thrown as AgentException. A
     * missing database connection on its own does not fail this method.
     */
    public void startAgentServer() throws AgentException {

        String methodName = "startAgentServer";
        debug.entry(PLUGIN_NAME, CLASS_NAME, methodName);
        int agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;

        Connection conn = null;
        KeyManager[] kms = null;
        TrustManager[] tms = null;
        KMTMultiMasterInstance mmInst = null;

        // Limits each JDBC login attempt to 10 seconds, so an unreachable database cannot stall
        // start-up for long.
        DriverManager.setLoginTimeout(10);

        try {
            // On failure this is only logged: conn stays null and the keystore checks below are
            // skipped.
            conn = SKLMAgentUtil.getConnection();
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
            // read from the server config, fall back to the default port
            try {
                // For example, "9443" gives 9443, while "0" or "-5" fall back to the default. A
                // missing key passes null to parseInt and non-numeric text fails to parse; either
                // way the catch also falls back to the default.
                agentPort = Integer.parseInt((String) TKLMUtil.getConfig(true).get("AgentListener.ssl.port"));
                if (agentPort <= 0) {
                    agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
                }
            } catch (Exception e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error reading the config property AgentListener.ssl.port", e);
                agentPort = SKLMAgentConstants.DEFAULT_AGENT_PORT;
            }
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "loacl AgentPort : " + agentPort);
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Initializing Agent listener");
            // init must come before startAgentListener. isRunning becomes true only when both
            // return without throwing.
            listener.init(agentPort, kms, tms);
            debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Starting Agent listener");
            listener.startAgentListener();
            this.isRunning = true;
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
            throw new AgentException("Unable to load Keystore OR KeyManager for Agent ssl listener. ",
                    e);
        } finally {
            // Runs on both success and failure, so the connection opened above is released before
            // the method returns or throws.
            if (conn != null)
                SKLMAgentUtil.closeConnection(conn);
        }
        debug.exit(PLUGIN_NAME, CLASS_NAME, methodName);

    }

    /**
     * Checks the validity dates of every keystore entry against the current time. Expired and
     * not-yet-valid certificates are only logged, so start-up continues.
     */
    private void validateServerCertificate(Connection conn, KeyManager[] kms) throws AgentException, KeyStoreException {
        KeyStore ks = SKLMAgentUtil.loadKeyStore();
        Enumeration<String> aliases = ks.aliases();
        String alias = null;
        while (aliases.hasMoreElements()) {
            alias = aliases.nextElement();
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            try {
                cert.checkValidity();
            } catch (CertificateExpiredException e) {
                debug.trace("all", CLASS_NAME, "validateServerCertiifcate", e.getMessage(), e);

            } catch (CertificateNotYetValidException e) {
                debug.trace("all", CLASS_NAME, "validateServerCertiifcate", e.getMessage(), e);
            }
        }

    }

    /**
     * For each keystore alias, looks up this instance's trust record by instance id and alias. A
     * missing record is inserted with the certificate and marked trusted; existing records are
     * left unchanged. A lookup or insert error is rethrown as AgentException, which stops
     * startAgentServer.
     */
    private void updateTrustoreEntities(Connection conn, KeyManager[] kms) throws AgentException {
        String methodName = "updateTrustoreEntities";
        // The instance id is read once, before the loop, and shared by every alias.
        String instanceId = SKLMAgentUtil.getLocalMMInstanceObj().getInstanceId();
        KeyStore ks = SKLMAgentUtil.loadKeyStore();
        Enumeration<String> aliases = null;
        String alias = null;
        TrustoreEntry trustore = null;
        debug.trace("all", CLASS_NAME, methodName, "checking if certificate exist.");

        try {
            aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                trustore = KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(conn, instanceId, alias);
                if (trustore == null) {
                    trustore = new TrustoreEntry();
                    trustore.setAliasName(alias);
                    trustore.setCert(cert);
                    trustore.setInstanceId(instanceId);
                    trustore.setTrusted(true);
                    KMTMultiMasterAgentTrustoreEntity.getInstance().create(conn, trustore);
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
            synchronized (listener) {
                // Blocks until another thread calls notify or notifyAll on the listener object;
                // the monitor must be held to call wait.
                listener.wait();
            }
            // Passes 10 as the limit for letting in-flight requests finish before the services
            // stop.
            getAgentListener().waitForRequestsToComplete(10L);

            try {
                // shutdown stops further runs of the periodic services; awaitTermination then
                // waits up to 10 seconds for runs already in progress.
                if (scheduler != null && !scheduler.isShutdown()) {
                    scheduler.shutdown();
                }
                scheduler.awaitTermination(10L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                debug.trace(PLUGIN_NAME, CLASS_NAME, methodName, "Error while waiting for scheduled services to complete.", e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            debug.trace("all", CLASS_NAME, "main", e);
        }

        debug.exit("all", CLASS_NAME, "main");

        this.isRunning = false;
        // Exit status is 0 even when a step above threw, because those exceptions were caught and
        // only logged.
        System.exit(0);
    }

    /**
     * Writes one line, plus a newline, to agentStarter.log in the working directory. append=false
     * truncates the file first. IO errors are printed and then ignored.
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
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public static void main(String[] args) {
        String methodName = "main";

        AgentConfigHelper agentConfig = null;

        SKLMAgent agent = getInstance();
        ScheduledExecutorService scheduler = null;

        Thread agentTh = null;

        AgentLogger debug = AgentLogger.getInstance();

        try {
            // This first write truncates the file, so it holds only the latest start attempt.
            writeLog("#" + TKLMUtil.formatDateToUTC(new Date()), false);
            writeLog("debug log file : agent.log", true);
            if (agent.isRuning()) {
                debug.trace("all", CLASS_NAME, methodName, "Agent already running.");
                SKLMAgentUtil.updateAgentStatus("1.0", "AGENT_ALREADY_RUNNING", null);
                writeLog("Agent is already running.", true);
                System.exit(1);
            }

            // The thread is created here but started only after the listener and services are
            // running.
            agentTh = new Thread(agent);

            agentConfig = AgentConfigHelper.getInstance();
            debug.entry("all", CLASS_NAME, methodName);

            SKLMAgentValidator.getInstance().validate(agentConfig);

            SKLMAgentUtil.updateAgentStatus("1.0", "STARTING_AGENT", null);

            agent.startAgentServer();
            debug.trace("all", CLASS_NAME, methodName, "Agent listener started.");
            writeLog("Agent listener started.", true);

            List<AbstractAgentService> services = ServiceManager.getServices(agentConfig);

            // Start other Agent service. (scheduler, time jobs, etc)
            scheduler = Executors.newScheduledThreadPool(services.size());
            agent.setScheduler(scheduler);

            for (AbstractAgentService agentService : services) {
                // Each service first runs at once (delay 0) and then every getInterval() seconds.
                // An interval of zero or less makes scheduleAtFixedRate throw
                // IllegalArgumentException, which the catch below turns into exit code -1.
                scheduler.scheduleAtFixedRate(agentService, 0L, agentService.getInterval(),
                        TimeUnit.SECONDS);
                debug.trace("all", CLASS_NAME, methodName, agentService.getName() + " scheduled.");
                writeLog(agentService.getName() + " scheduled.", true);
            }
            // Started last. The agent thread is not a daemon, and it keeps the JVM alive after
            // main returns until run is notified and exits.
            agentTh.start();
            SKLMAgentUtil.updateAgentStatus(null, "AGENT_STARTED", null);
            writeLog("Agent started.", true);

        } catch (Throwable e) {

            // Any Throwable, including Errors, is written to the starter log and reported as a
            // failed status, and the process then exits with -1. A failure to report that status
            // is only logged.
            writeLog(e.toString(), true);
            try {
                SKLMAgentUtil.updateAgentStatus("1.0", "AGENT_INVOCATION_FAILED", null);
            } catch (AgentException e1) {
                debug.trace("all", CLASS_NAME, methodName, e1);
            }

            debug.trace("all", CLASS_NAME, methodName, e);
            System.exit(-1);
        }
    }
}
