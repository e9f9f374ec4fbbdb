/*
 * Runs one replication connection over an SSL socket, on its own thread, and its behaviour depends
 * on whether ReplicationConfigValidator reports this server as a clone or a master. On a clone,
 * run opens the socket, reads one framed backup message, writes the backup data to a jar file in
 * the restore directory, and has ReplicationScheduler restore it either now or at the configured
 * time. On a master, run reads the clone's framed reply, audits the result, records the last
 * successful replication date in the replication config, and may release keys. Callers construct
 * the object with the socket and call init before starting the thread, because open and run read
 * config, rconfig, rstat and rs. The two receive methods share the buffered input stream, and its
 * monitor serialises reads.
 */
package com.ibm.tklm.server.replication.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.ReplicationConfig;
import com.ibm.tklm.common.config.ReplicationConfigValidator;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.ReplicationAuditCollector;
import com.ibm.tklm.server.replication.ReplicationProtocol;
import com.ibm.tklm.server.replication.ReplicationStatus;
import com.ibm.tklm.server.replication.scheduler.ReplicationScheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * SSL transport between a replication master and a clone. On a clone it receives
 * a backup and schedules its restore; on a master it waits for the clone's response.
 */
public class ReplicationSSLTransport extends Thread {
    
    /**
     * Simple class name, passed as the source name on most debug trace calls.
     */
    private static String className = ReplicationSSLTransport.class.getSimpleName();
    
    /**
     * One audit collector, static and therefore shared by every transport instance, which records
     * success and failure events for the master's handling of clone replies.
     */
    private static ReplicationAuditCollector auditObject = new ReplicationAuditCollector();

    private boolean getFirstMsg;
    
    /**
     * Set to true only by close, and read back by isClosed; nothing else resets it.
     */
    private boolean isClosed;

    /**
     * Buffered wrapper over the socket input. It is created in open after the handshake succeeds,
     * stays null until then, and also serves as the lock for both receive methods.
     */
    private BufferedInputStream bis;

    /**
     * Buffered wrapper over the socket output, created in open. send locks on it, so concurrent
     * senders do not interleave their frames.
     */
    private BufferedOutputStream bos;

    /**
     * Server config set by init. open reads the socket timeout from it, and the master path reads
     * the key-release switches from it.
     */
    private Config config;

    /**
     * Replication config set by init. It supplies the restore directory, clone addresses and
     * backup.ReleaseKeys, and it receives the last successful replication date.
     */
    private ReplicationConfig rconfig;
    
    /**
     * Key management helper, static so all transports share it. It is created lazily the first
     * time keys must be released after a restore.
     */
    protected static KeyCertManagementMBeanHelper client;
    
    /**
     * The connected socket from the constructor, used for the handshake, the streams, timeouts and
     * the peer address in audits.
     */
    private SSLSocket sslSock;
    
    private ReplicationTransportMessage firstMsg;
    
    private KMSDebug debug = KMSDebug.getDebug(); 

    private ReplicationSSLTransport transport;

    /**
     * Protocol helper used by receive to validate headers and by the master path to decode the
     * clone's reply.
     */
    private ReplicationProtocol rp = new ReplicationProtocol();

    /**
     * Shared replication status singleton, fetched in init. Both paths read and set flags on it,
     * for example restoring-now and clone-restore-immediately.
     */
    private ReplicationStatus rstat = null;
    
    /**
     * Scheduler singleton fetched in init. The clone path uses it to schedule the restore of the
     * received backup.
     */
    private ReplicationScheduler rs = null;
    
    /**
     * Message bundle used to format the text of audit records from the CTGKM message keys.
     */
    private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    
    /**
     * Creates ReplicationSSLTransport with given connection.
     * 
     * @param connection the SSL socket used to create the transport.
     */
    public ReplicationSSLTransport(Object connection) {
        // Only an SSLSocket is kept; for any other object sslSock stays null.
        debug.entry("transport", className, "ReplicationSSLTransport()");
        if (connection instanceof SSLSocket) {
            this.sslSock = (SSLSocket) connection;
        }
        debug.exit("transport", className, "ReplicationSSLTransport()");
    }
    
    /**
     * Open transport to receive requests
     * @throws KLMException 
     */
    public void open() throws KLMException {
        // Sets the read timeout and linger on the socket, completes the SSL handshake, then wraps
        // the socket streams. init must already have set config, because initProp reads it.
        debug.entry("transport", className, "open()");
        // socket timeout is configured in minutes

        Object value = initProp(config, "TransportListener.ssl.timeout");
        // The configured value is in minutes and is turned into milliseconds for setSoTimeout. For
        // example "5" becomes 5 × 60 × 1000 = 300000 ms, and any fallback uses 600000 ms, which is
        // ten minutes.
        int timeout = 0;
        
        debug.trace("transport", className, "open()","Returned value being picked up as: " + value);
        
        if(value != null) {
            try {
                debug.trace("transport", className, "open()", "Timeout is not null");
                // The value is trimmed before parsing, so " 5 " is read as 5. A value that is not
                // an integer goes to the NumberFormatException branch and the ten-minute default.
                Integer val = new Integer(((String) value).trim());
                if(val.intValue() < 0)
                {
                    debug.trace("transport",className,"open", "Time out value less than zero, default time used.");
                    // A negative setting does not disable the timeout; it falls back to ten
                    // minutes. A setting of 0 gives 0 ms, which setSoTimeout treats as no timeout
                    // at all.
                    timeout = 600000;
                } else {
                    debug.trace("transport",className,"open()", "Timeout is null, defaulting");
                    timeout = val.intValue() * 60 * 1000;
                }
            } catch (NumberFormatException ex) {
                debug.trace("transport", className, "open", ex);
                debug.trace("transport",className,"open", "Invalid value for timeout, using default");
                timeout = 600000;
            }
        }
        else {
            debug.trace("transport", className, "open", "No value specified for timeout, using default");
            timeout = 600000;
        }
        try {
            debug.trace("transport",className,"open()", "Set timeout for socket");
            // A failure to set the timeout or linger is only traced, so the handshake below still
            // runs on a socket with default options.
            this.sslSock.setSoTimeout(timeout);
            // Linger on with a zero timeout makes a later close drop unsent data and reset the
            // connection at once instead of waiting for it to drain.
            this.sslSock.setSoLinger(true, 0);
        } catch (SocketException ex) {
            debug.trace("transport", className, "open", ex);
        } catch (IOException ex) {
            debug.trace("transport", className, "open", ex);
        }

        try {
            debug.trace("transport", className, "open()", "Socket handshake");
            // The handshake must finish before the streams are taken, so the first read and write
            // already run over the negotiated session.
            sslSock.startHandshake();
            debug.trace("transport","ReplicationSSLListener","open()", "Connected to master");
            this.bis = new BufferedInputStream(sslSock.getInputStream());
            this.bos = new BufferedOutputStream(sslSock.getOutputStream());
        } catch (IOException ex) {
            debug.entry("transport","ReplicationSSLListener","Error creating socket");
            // When the exception message mentions a reset, a timeout or a broken pipe, the error
            // is only traced and open returns normally with bis and bos still null, so receive
            // will return null. Any other IOException is rethrown wrapped in a KLMException.
            if (ex.getMessage().indexOf("reset") != -1){
                debug.trace("transport", className, "open", "Connection reset as it was closed by replication master TKLM server.");
             } else if (ex.getMessage().indexOf("timeout") != -1) {
                debug.trace("transport", className, "open", "Existing connection with replication master TKLM server timed out.");
             } else if (ex.getMessage().indexOf("Broken") != -1) {
                 debug.trace("transport", className, "open", "Connection broken pipe as it was closed by replication master TKLM server.");
            } else {
                debug.trace("transport", className, "open", ex);
                debug.exit("transport", className, "open()");
                throw (KLMException) new KLMException().initCause(ex);
            }
        }
        debug.exit("transport", className, "open()");
    }

    /**
     * Looks up key in config and returns its value, or null if it is missing under both names.
     */
    private Object initProp(Config config, String key) throws KLMException {
        debug.entry("transport", className, "initProp()" );
        debug.trace("transport",className,"initProp()", "Get key");
        debug.trace("transport",className,"initProp()", "Value (before) of key is: "+ key);
        Object value = null; 
        try {
            // A KLMException from this first lookup is traced and treated as a missing value, so
            // the fallback lookup still runs.
            value = config.get(key);
        } 
        
        catch (KLMException e) {
            debug.trace("transport",className,"initProp()", "exception reading from config", e);
        }
        debug.trace("transport",className,"initProp()", "Value (after) of key is: " + key);
        debug.trace("transport",className,"initProp()", "Value of value is: "+ value);
        
        // For "TransportListener.ssl.timeout" the fallback key is "ssl.timeout". Unlike the first
        // lookup, a KLMException from the fallback is not caught and reaches the caller of open.
        if (value == null) { 
            // fall back to the key without its first segment
            value = config.get(key.substring(key.indexOf(".")+1));
            if (value == null) {
                debug.trace("transport",getClass().getName(),"initProp", key + " value can not be found in config"); 
            } else {
                debug.trace("transport",getClass().getName(),"initProp", key + "=" + value); 
            }
        }
        debug.trace("transport",className,"initProp()", "Returning value = " + value);
        debug.exit("transport", className, "initProp()" );
        return value;
    }

    
    /**
     * Stores both configs and fetches the status and scheduler singletons; it must run before the
     * thread starts.
     */
    public void init(ReplicationConfig rconfig, Config config) {
        debug.entry("transport", className, "init()" );
        this.config = config;
        this.rconfig = rconfig;
       
        try{
            rstat = ReplicationStatus.getInstance();
        }catch(KLMException e){
            debug.trace("transport", className, "init()", "Error getting instance of ReplicationStatus", e);
            debug.exit("transport", className, "init()");
            // If the status singleton cannot be fetched, init returns before fetching the
            // scheduler, so both rstat and rs stay null.
            return;
        }
        
        try {
            rs = ReplicationScheduler.getInstance();
        } catch (KLMException e) {
            debug.trace("transport", className, "init()", "Error getting instance of ReplicationScheduler", e);
            debug.exit("transport", className, "init()");
            return;
        }
        
        debug.exit("transport", className, "init()" );
    }


    @Override
    public void run() {
        this.debug.entry("transport", getClass().getName(), "run");
        debug.trace("transport", "ReplicationSSLListener", "run()", "Read data from socket and schedule restore timmer thread started");
        boolean validated;
        // Which branch runs depends on the server's replication role; a server that is neither
        // clone nor master only logs entry and exit.
        if (ReplicationConfigValidator.isClone() ) {
            try {
               // On a clone the thread opens the connection itself, so the handshake and timeout
               // setup happen on this thread rather than on the listener that accepted the socket.
               this.open();
               debug.trace("transport", className, "run()", "Message incoming from master replication server.");

               debug.trace("transport", className, "run()", "Receive the message.");
               // receive already parses the frame and sets the status flags. Its result is the
               // whole frame, header included, which the decode calls below parse again.
               ReplicationTransportMessage tm = this.receive();
               debug.trace("transport", className, "run()", "Get the message header.");
               ReplicationMessageHeader mh = tm.getMessageHeader();
               
               debug.trace("transport", className, "run()", "Validate and parse message.");
               ReplicationProtocol rp = new ReplicationProtocol();
               // receive accepts a header from either a master or a clone, but this path goes on
               // only with a master header. On any other header the thread returns without writing
               // or scheduling anything.
               validated = rp.validateHeaderFromReplicationMaster(mh.getHeader());                
               if (!validated) {
                   debug.trace("transport", className, "run()", "Message was not valid.");
                   return;
               }
               debug.trace("transport", className, "run()", "Message was validated successfully.");
               
               // These decodes overwrite the values receive already stored in rstat with values
               // parsed again from the same frame bytes.
               rstat.setCloneRestoreImmediately(rp.decodeCloneRestoreImmediatelyFromMessage(tm.getMessage()));
               debug.trace("transport", className, "run()", "Parsed setCloneRestoreImmediately. Value is: "
                           + rstat.getCloneRestoreImmediately());

               rstat.setIsIncrementalReplication(rp.decodeCloneIsIncrementalReplication(tm.getMessage()));
               debug.trace("transport", className, "run()", "Parsed IsIncrementalReplication. Value is: "
                           + rstat.getIsIncrementalReplication());

               rstat.setBackupIdent(rp.decodeBackupIdentifierFromMessage(tm.getMessage()));
               debug.trace("transport", className, "run()", "Receivde file. Parsed backupIdentifier. Value is: "
                           + rstat.getBackupIdent());
               
               rstat.setBackupPW(rp.decodeBackupPasswordFromMessage(tm.getMessage()));
               debug.trace("transport", className, "run()", "Parsed backup password.");

               debug.trace("transport", className, "run()", "Writing received backup to file.");
               // Only the backup bytes are written to disk; the password stays in rstat and is
               // used later by whatever performs the restore.
               byte[] backupData = rp.decodeBackupDataFromMessage(tm.getMessage());
               debug.trace("transport", className, "run()", "Decoding received backup from message.");

               /*
                * Get restore directory.
                */
               String path = null;
               try {
                   debug.trace("transport", className, "run()", "extracting the dir name from the config file to restore the restore file.");
                   // Chooses the restore directory. The configured replication.BackupDestDir is
                   // used only if it exists and is a directory. When it is missing, null, empty,
                   // or not a directory, the default restore folder under the install root is
                   // used.
                   path = (String) this.rconfig.get("replication.BackupDestDir");
                   if (path != null) {
                       boolean exists = ((new File(path)).exists());
                       if (exists) {
                           File restoreDirFile = new File( path);
                           if (restoreDirFile.isDirectory()){
                               debug.trace("transport", className, "run()", "replication.BackupDestDir is : " +path);
                           } else {
                               debug.trace("transport", className, "run()", "Default value for the replication.BackupDestDir is using." );
                               // The configured path exists but is a file, so it cannot hold the
                               // backup and the default folder is used.
                               path = TKLMUtil.TKLM_ROOT+"/restore/";
                           }                    
                       }  
                       if (!exists){
                           debug.trace("transport", className, "run()", "replication.BackupDestDir: " + path + " in the config file does not exit. Default value is using.");
                           path = TKLMUtil.TKLM_ROOT+"/restore/";
                       }                
                   }
                   // A null value from the config means the key is not set, so the default folder
                   // is used.
                   if (path == null){
                       debug.trace("transport", className, "run()", "replication.BackupDestDir in the config file is not valid. Default value is using.");
                       path = TKLMUtil.TKLM_ROOT+"/restore/";
                   }
                   if (path.equalsIgnoreCase("")){
                       debug.trace("transport", className, "run()", "replication.BackupDestDir in the config file is not valid. Default value is using.");
                       path = TKLMUtil.TKLM_ROOT+"/restore/";
                   }
    
               } catch (KLMException e) {
                   debug.trace("transport", className, "run()", "Error reading replication.BackupDestDir from replication config file.", e);
               }
    
               /*
               * Write received master TKLM backup data to file. 
               */
               BufferedOutputStream bos;
               
               String strFileName="";
              // The file name depends on the incremental flag. With identifier "42" and a full
              // backup the file is path + "/restore_42.jar"; with an incremental one it is path +
              // "/incrementalrestore_42.jar".
              if (rstat.getIsIncrementalReplication()){
                  strFileName = path + "/incrementalrestore_" + rstat.getBackupIdent() + ".jar";
              }else{
                   strFileName = path + "/restore_" + rstat.getBackupIdent() + ".jar";
                 }
               // The identifier comes from the peer and is joined into a path. If canonicalising
               // the result escapes the restore directory, as an identifier like "../x" would, the
               // message is rejected before any file is created.
               if (!isInsideDirectory(new File(path), new File(strFileName))) {
                   debug.trace("transport", className, "run()", "Backup identifier does not resolve to a file in the restore directory.");
                   throw new KLMException("invalid backup identifier");
               }
               bos = null;
               boolean written = false;
               try {
                   File pathDirectory = new File( path);
                   // The default restore folder may not exist yet, so it is created with its
                   // parents before the file is opened.
                   if (pathDirectory.exists() == false){
                       pathDirectory.mkdirs();
                   }
                   // An existing file with the same name is overwritten. If the open or write
                   // fails, written stays false and the failure path below runs.
                   FileOutputStream fos = new FileOutputStream(new File(strFileName));
                   bos = new BufferedOutputStream(fos);
            
                   bos.write(backupData);
                   bos.flush();
                   written = true;
                   
                   debug.trace("transport", className, "run()", "Successfully wrote received backup to file as: " + strFileName);
    
               } catch (FileNotFoundException e) {
                   debug.trace("transport", className, "run()", "Specified file not found.", e);
               } catch (IOException e) {
                   debug.trace("transport", className, "run()", "Error while writing file.", e);
               }
               
               // The stream is closed whether or not the write succeeded, and errors from the
               // flush or close are ignored.
               if (bos != null) {
                   try {
                       bos.flush();
                       bos.close();
                   } 
                   catch (Exception e) { }
               }
               if (!written) {
                   // no restore is scheduled for this message, so the flag set on receipt is released
                   rstat.setRestoringNowFalse();
                   throw new KLMException("backup file not written");
               }
                debug.trace("transport", "className", "run()",  "File writtem to disk :"+strFileName);              
               debug.trace("transport", className, "run()", "Backup as received and written to file.");
               
               /*
                * Restore file.
                */
               rstat.setBackupFilename(strFileName);
               debug.trace("transport", className, "run()", "Schedule restore.");
    
               // secs only shows the branch taken: 1 for an immediate restore, or the scheduler's
               // countdown.
               int secs = -2;
               if (rstat.getCloneRestoreImmediately()) {
                   debug.trace("transport", className, "run()", "Restore from replication backup immediately.");
                   secs = 1;
                   // The restoring-now flag is set before the restore is scheduled, so the wait
                   // loop below cannot see it false before the restore has started.
                   this.rstat.setRestoringNowTrue();
                   debug.trace("transport", className, "run()", "Start importing file");
        
                   // After scheduling, this thread polls once a second until the flag is cleared,
                   // presumably by whoever runs the restore. The connection stays open all that
                   // time, so the reply to the master can go over it.
                   rs.scheduleRestoreOnlyOnce();
            
                   while (rstat.getRestoringNow()) {
                       Thread.sleep(1000);
                   }
                 
                   debug.trace("transport", className, "run()", "SSL transport thread complete as importing complete");
                                
               }   else { //schedule a restore at the appointed time
                   debug.trace("transport", className, "run()", "Schedule restore from replication backup.");                
                   
                   // The scheduler returns the seconds until the next daily restore time, or -1
                   // when the configured time is invalid or missing.
                   secs = rs.getRestoreTimeUntilNextScheduledEvent(); //seconds until the next scheduled restore
                   Calendar cal = Calendar.getInstance();
                   //if secs == -1, invalid restore time in the replication config properties file;
                   if (secs != -1) {
                       cal.add(Calendar.SECOND, secs);
                       debug.trace("transport", className, "run()", "Restoring in: " + secs + " secs.");                                           
                       // In the timed case the thread does not wait; it ends right after
                       // scheduling, and the restore runs later from the saved file name and rstat
                       // values.
                       rs.scheduleRestore(secs);
                   } else { //defaulting to immediate replication after receiving the backup
                       //secs will be -1
                       debug.trace("transport", className, "run()",
                               "Restore time not specified in replication config file."
                                       + " Defaulting to immediate replication upon receiving a backup.");
                       cal.add(Calendar.SECOND, secs);
                       this.rstat.setRestoringNowTrue();
                       // With no valid restore time the restore runs in one second, and this
                       // thread waits for it as in the immediate case.
                       rs.scheduleRestore(1);
                       
                       while (rstat.getRestoringNow()) {
                           Thread.sleep(1000);
                       }
                   }
               }               
          } catch (Exception ex) {
              debug.trace("transport", className, "run", ex);
              // Any failure on the clone path, including a rejected identifier or an unwritten
              // file, marks the listener as no longer running.
              rstat.setListenerRunning(false);
              // a message cut short schedules no restore: release the flag set on its receipt
              if (ex instanceof EOFException) {
                  rstat.setRestoringNowFalse();
              }
              
          }
        } else if (ReplicationConfigValidator.isMaster()){
            // On a master this thread only reads the clone's reply. The backup itself was sent
            // before the thread was started.
            debug.trace("replication", className, "run()", "Backup was sent successfully. Waiting for clone response. Should be immediately after restore has completed.");
            ReplicationTransportMessage tm = null;
            try {
                debug.trace("replication", className, "run()", "Checking for response from clone.");
                // receive may block until the socket read timeout that open set. It returns null
                // if the streams were never created.
                tm = this.receive();
                debug.trace("replication", className, "run()", "Successfully read response from clone.");
                
                auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "run() "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress());
                auditObject.auditSuccess_ResourceMng(this, "execute", "run() "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress());
                // The replicating-now flag is cleared only when a reply frame was read without
                // error. A read error leaves tm null and goes to the no-reply branch below.
                rstat.setReplicatingNowFalse();
            } catch(KLMException e) {
                auditObject.auditFailure_ResourceMng(this, "execute", "run(). "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress(), e);
                auditObject.auditFailure_Replication_ResourceMng(this, "execute", "run(). "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress(), e);
                debug.trace("replication", className, "run()", "Data format Exception on clone's response to backup. Clone IP: " + sslSock.getInetAddress().getHostAddress(), e);
            } catch(IOException e) {
                auditObject.auditFailure_ResourceMng(this, "execute", "run(). "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress(),e);
                auditObject.auditFailure_Replication_ResourceMng(this, "execute", "run(). "
                        + resource.getFormattedString("CTGKM2229I", null), sslSock.getInetAddress().getHostAddress(),e);
                debug.trace("replication", className,  "run()", "Error reading data from clone response. Clone IP: " + sslSock.getInetAddress().getHostAddress(), e);
            }

            // No reply was read. This counts as success only when the clone was not told to
            // restore at once, because then the clone restores later on its own schedule and sends
            // no reply now.
            if (tm == null){ //no response from clone
                if (!rstat.getCloneRestoreImmediately()){
                    debug.trace("replication", className, "run()", "Replication will be completed at the time specified by"
                            + "restore.DailyStartReplicationRestoreTime" + " on the clone system:");
                   
                    // Update lastSuccessfulReplicationDate in replication config file.
                    Date d = new Date();
                    // The current time is stored in rstat, then read back from it as text and
                    // written under lastSuccessfulReplicationDate. sync persists the change.
                    this.rstat.setLastSuccessfulReplication(d.getTime());
                    debug.trace("replication", className, "run()", "Update the replication config file with the last successful replication date.");
                    String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
                    try {
                        rconfig.replace("lastSuccessfulReplicationDate", lastSuccessDate);
                        rconfig.sync();
                    } catch (KLMException e) {
                        debug.trace("replication", className, "run()", "KLMException updating the replication config file with the lastSuccessfulReplicationDate.", e);
                    }
                    debug.trace("replication", className, "run()", "The replication config file updated with the last successful replication date.");
                    // *******************
                    // Release Keys
                    // *******************
                    try {     
                        // Keys are released only when enableKeyRelease is "true",
                        // backup.ReleaseKeys is "restore", and backup.keycert.before.serving is
                        // "true" (missing or empty counts as "true"), all compared ignoring case.
                        String ReleaseKeysEnable = (String)this.config.get("enableKeyRelease");
 
                        String backupKeycertBeforeServing = (String) config.get("backup.keycert.before.serving");
                        String bkpReleaseKeys = (String) rconfig.get("backup.ReleaseKeys");
                        if (backupKeycertBeforeServing == null){
                            backupKeycertBeforeServing = "true";
                        }
                        if (backupKeycertBeforeServing.equalsIgnoreCase("")){
                            backupKeycertBeforeServing = "true";
                        }
                        if (ReleaseKeysEnable != null) {
                            if (bkpReleaseKeys != null) {
                                if (backupKeycertBeforeServing.equalsIgnoreCase("true")
                                          && ReleaseKeysEnable.equalsIgnoreCase("true")
                                          && bkpReleaseKeys.equalsIgnoreCase("restore")){
                                    debug.trace("replication",className,"run()","keys are set to be released after restore.");
                                    // The helper is created at most once and then reused by all
                                    // transports through the static field.
                                    if (client == null) {
                                        try{
                                            client = new KeyCertManagementMBeanHelper();
                                        }catch(KLMException e){
                                            debug.trace("replication",className,"run()","Could not get instance for KeyCertManagement in order to release the keys.", e);
                                        }
                                    }
                                    
                                    debug.trace("replication",className,"run()","Release the keys");
                                    try{                            
                                        // A KLMException from releasing keys is traced and not
                                        // rethrown, so the replication date already saved is kept.
                                        client.releaseKeys();
                                        debug.trace("replication",className,"run()","all the keys have been released.");
                                    }catch(KLMException ex){
                                        debug.trace("replication",className,"run()","Error releasing the keys!." + ex);
                                    }
                                } else {
                                    debug.trace("replication",className,"run()","Either enableKeyRelease or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
                                }
                            } else {
                                debug.trace("replication",className,"run()","backup.ReleaseKeys was null.");
                            }
                        } else {
                            debug.trace("replication",className,"run()","enableKeyRelease was null.");
                        }
                    } catch (KLMException e) {
                            debug.trace("replication", className,"run()", "Exception when reading backup.ReleaseKeys from replication config file.", e);

                    }
                }
                debug.trace("replication",className,"run()","Message from clone is null.");
                debug.exit("replication",className,"run()");
                return;
            }
            // The reply payload is decoded into a success flag and the clone's own last successful
            // replication time.
            ReplicationProtocol.CloneResponse cloneResponse = rp.decodeCloneRestoreMessage(tm.getMessage());
            if (cloneResponse.success){
                auditObject.auditSuccess_ResourceMng(this, "execute", "run(). "
                        +  resource.getFormattedString("CTGKM2236I", null), sslSock.getInetAddress().getHostAddress());
                auditObject.auditSuccess_Replication_ResourceMng(this, "execute", "run(). "
                        +  resource.getFormattedString("CTGKM2236I", null), sslSock.getInetAddress().getHostAddress());
                
                debug.trace("replication",className,"run()","Clone replication response validated. Clone IP: " + sslSock.getInetAddress().getHostAddress());
                Date d = new Date();
                this.rstat.setLastSuccessfulReplication(d.getTime());
                debug.trace("replication", className, "run()", "Update the replication config file with the last successful replication date.");
                String lastSuccessDate = this.rstat.getLastSuccessfulReplication();
                try {
                    rconfig.replace("lastSuccessfulReplicationDate", lastSuccessDate);
                    // Finds which configured clone slot this peer fills. The clone's reported time
                    // is then written under backup.ClientStatusN; for example a clone matched in
                    // slot 2 updates backup.ClientStatus2 with Date.toString of that time.
                    int cloneNumber = getCloneNumber(rconfig, sslSock.getInetAddress().getHostAddress(), sslSock.getInetAddress().getHostName());
                    if (cloneNumber != -1) {
                        Date lastrep = new Date();
                        lastrep.setTime(cloneResponse.lastSuccessfulReplicationTime);
                        rconfig.replace("backup.ClientStatus" + cloneNumber, lastrep.toString());
                    } else {
                        debug.trace("replication", className, "run()", "Unable to find cloneNumber for clone with host address=" + sslSock.getInetAddress().getHostAddress() + ", host name="
                               + sslSock.getInetAddress().getHostName()); 
                    }
                    // Both replaced values are written to storage together by one sync. If any
                    // step throws, the sync is skipped and the exception is traced.
                    rconfig.sync();
                } catch (KLMException e) {
                    debug.trace("replication", className, "run()", "KLMException updating the replication config file with the lastSuccessfulReplicationDate.", e);
                }
                debug.trace("replication", className, "run()", "The replication config file updated with the last successful replication date.");

                // *******************
                // Release Keys
                // *******************                
                try {     
                    // This is the same key-release rule as in the no-reply branch, applied after a
                    // reply that reported success.
                    String ReleaseKeysEnable = (String)this.config.get("enableKeyRelease");
                    String backupKeycertBeforeServing = (String) config.get("backup.keycert.before.serving");
                    String bkpReleaseKeys = (String) rconfig.get("backup.ReleaseKeys");
                    if (backupKeycertBeforeServing == null){
                        backupKeycertBeforeServing = "true";
                    }
                    if (backupKeycertBeforeServing.equalsIgnoreCase("")){
                        backupKeycertBeforeServing = "true";
                    }                        
                    if (ReleaseKeysEnable != null) {
                            if (bkpReleaseKeys != null) {
                                if (backupKeycertBeforeServing.equalsIgnoreCase("true")
                                && ReleaseKeysEnable.equalsIgnoreCase("true")&& bkpReleaseKeys.equalsIgnoreCase("restore")){
                                    debug.trace("replication",className,"run()","keys are set to be released after restore.");
                                    if (client == null) {
                                        try{
                                            client = new KeyCertManagementMBeanHelper();
                                        }catch(KLMException e){
                                            debug.trace("replication",className,"run()","Could not get instance for KeyCertManagement in order to release the keys.", e);
                                        }
                                    }
                                    
                                    debug.trace("replication",className,"run()","Release the keys");
                                    try{                            
                                        client.releaseKeys();
                                        debug.trace("replication",className,"run()","all the keys have been released.");
                                    }catch(KLMException ex){
                                        debug.trace("replication",className,"run()","Error releasing the keys!." + ex);
                                    }
                                } else {
                                    debug.trace("replication",className,"run()","Either enableKeyRelease or backup.keycert.before.serving is not set to true or backup.ReleaseKeys was not 'backup'.");
                                }
                            } else {
                                debug.trace("replication",className,"run()","backup.ReleaseKeys was null.");
                            }
                        } else {
                            debug.trace("replication",className,"run()","enableKeyRelease was null.");
                        }
                } catch (KLMException e) {
                    debug.trace("replication", className,"run()", "Exception when reading backup.ReleaseKeys from replication config file.", e);

                }
                
            } else {
                // A reply whose success flag is false is only audited and traced; no date is
                // recorded and no keys are released.
                auditObject.auditFailure_ResourceMng(this, "execute", "run(). " 
                        +  resource.getFormattedString("CTGKM2237E", null), sslSock.getInetAddress().getHostAddress());
                auditObject.auditFailure_Replication_ResourceMng(this, "execute", "run(). " 
                        +  resource.getFormattedString("CTGKM2237E", null), sslSock.getInetAddress().getHostAddress());
                debug.trace("replication",className,"run()","Clone replication response failed validation. Clone IP: " + sslSock.getInetAddress().getHostAddress());
            }
            debug.exit("transport", className, "run");
          }

        debug.exit("transport", className, "run");
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so the check applies to the real
     * location. An IOException from resolving a path goes to the caller.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/restore2/x" from matching the base
        // "/data/restore".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Scans slots 1 to getMaxclones() for a backup.ClientIP entry equal to the peer's IP or its
     * host name, ignoring case, and returns the first matching slot or -1.
     */
    private int getCloneNumber(ReplicationConfig repConfig, String hostAddress, String hostName) {
        for (int i = 1; i < ReplicationStatus.getMaxclones()+1; i++) {
            try {
                debug.trace("replication", className, "getCloneNumber", "Read backup.ClientIP from config file.");
                String cloneHost = (String) repConfig.get("backup.ClientIP" + String.valueOf(i));
                // A missing entry reads as null, and equalsIgnoreCase(null) is false, so empty
                // slots are skipped without error.
                if (hostAddress.equalsIgnoreCase(cloneHost)) {
                    return i;
                } else if (hostName.equalsIgnoreCase(cloneHost)) {
                    return i;
                }                
            } catch (KLMException e) {
                debug.trace("replication", className, "getCloneNumber", "Exception reading backup.ClientIP" + i +" from replication config file. Skipping to next clone", e);
                continue;
            }
            
        }
        return -1;
    }

    /**
     * Blocks until exactly size bytes have arrived and returns them. It fails with EOFException if
     * the stream ends first and with IOException if the socket is already closed.
     */
    private byte[] receive(int size) throws IOException {
        synchronized (bis) {
            byte[] result = null;

            this.debug.entry("transport", className,"receive(int)");
            result = new byte[size];
            // The closed-socket check happens only once, before the first read; a close during the
            // reads shows up as an error or end of stream from the reads themselves.
            if (this.sslSock.isClosed()) {
                this.debug.trace("transport", className, "received(int)", "socket is closed");

                throw new IOException("Socket is closed");
            }
            int num = 0;
            int offset = 0;

            // One read may return fewer bytes than asked, for example as soon as one SSL record's
            // worth of data is available. The loop below keeps reading until the array is full.
            num = this.bis.read(result);
            // With size 0 the read into an empty array returns 0, so an empty array is returned
            // without waiting.
            if (num == -1 && size > 0) {
                throw new EOFException("Connection closed before all data was received");
            }
            if (num != -1 && num != size) {
                while (num < size) {
                    offset = num;

                    // num is the total read so far. For example, with size 10 and a first read of
                    // 4, this read asks for 6 bytes at offset 4; if it gets 6, num becomes 10 and
                    // the loop ends.
                    num = this.bis.read(result, offset, size - offset);
                    if (num == -1) {
                        throw new EOFException("Connection closed before all data was received");
                    }


                    num += offset;
                }
            }

            this.debug.exit("transport", className, "receive(int)");
            return result;
        }
    }

    /**
     * Returns the number of bytes that can be read without blocking, or 0 if the stream reports an
     * IOException.
     */
    public int available() {
        this.debug.entry("transport", className, "available()");
        try {
            this.debug.exit("transport", className, "available()");
            return this.bis.available();
        } catch (IOException ex) {
            this.debug.trace("transport", className, "available", ex);
        }
        
        this.debug.exit("transport", className, "available()");
        return 0;
    }

    
    /**
     * Receives the message from the transport channel.
     * 
     * @return the message received
     */
    public ReplicationTransportMessage receive() throws KLMException, IOException {
        // Reads one whole frame and returns it as a single byte array, header included. On a clone
        // it also stores the parsed fields in rstat and registers this transport as the channel
        // back to the master.
        this.debug.entry("transport", className, "receive()");
        // On the wire a flag byte of 0 means true and 1 means false. Any other byte is rejected.
        // The same coding is used for both flag bytes.
        Byte cloneRestoreImmediatelyTrue = 0;
        Byte cloneRestoreImmediatelyFalse = 1;
        
        ReplicationTransportMessage result = null;
        List<byte[]> readInBytes = new ArrayList<byte[]>();
        
        // bis is null when open was not called or the handshake failed in one of the reset,
        // timeout or broken-pipe ways; the method then returns null without reading.
        if (this.bis == null) {
            this.debug.trace("transport", className, "receive()", "Message header is null.");
            result = null;
        } else {
            synchronized (bis) {
                this.debug.trace("transport", className, "receive()", "Receiving the message header.");
                // Every frame begins with a 5-byte header. A header that is valid for neither a
                // master nor a clone stops the read with a KLMException before any further bytes
                // are taken.
                ReplicationMessageHeader mh = new ReplicationMessageHeader(this.receive(5));
                
                this.debug.trace("transport", className, "receive()", "Validate the message header.");
                if (!rp.validateHeaderFromReplicationMaster(mh.getHeader())
                        && !rp.validateHeaderFromReplicationClone(mh.getHeader())) {
                    this.debug.trace("transport", className, "receive()", "Invalid message header.");
                    throw new KLMException("invalid header");
                }
                // Each piece is added to readInBytes in wire order, so joining them gives back the
                // exact frame that the ReplicationProtocol decoders parse.
                readInBytes.add(mh.getHeader());
                
                // Clone frame layout: header, restore-immediately flag, incremental flag, 8-byte
                // data length, 4-byte identifier length, identifier, 4-byte password length,
                // password, then the backup data.
                if( ReplicationConfigValidator.isClone()) {
                    this.debug.trace("transport", className, "receive()", "Receive the cloneRestoreImmediately flag.");
                    byte[] byteCloneRestoreImmediately = this.receive(1);
                    if (byteCloneRestoreImmediately[0] == cloneRestoreImmediatelyTrue.byteValue()) {
                        this.debug.trace("transport", className, "receive()", "Setting clone restore now to true.");
                        rstat.setCloneRestoreImmediately(true);
                        // The restoring-now flag is set as soon as an immediate-restore frame is
                        // recognised, before the rest of the frame is read. This is why run clears
                        // it again when the frame ends early.
                        rstat.setRestoringNowTrue(); 
                    } else if (byteCloneRestoreImmediately[0] == cloneRestoreImmediatelyFalse.byteValue()) {
                        this.debug.trace("transport", className, "receive()", "Setting clone restore now to false.");
                        rstat.setCloneRestoreImmediately(false);
                        rstat.setRestoringNowFalse();
                    } else {
                        this.debug.trace("transport", className, "receive()", "Invalid cloneRestoreImmediately value parsed from message.");
                        throw new KLMException("invalid cloneRestoreImmediately value");
                    }
                    readInBytes.add(byteCloneRestoreImmediately);
                    
                    // The incremental flag uses the same 0 and 1 coding as the flag before it, and
                    // its error message names that flag too.
                    byte[] byteIsIncrementalReplication = this.receive(1);
                    if (byteIsIncrementalReplication[0] == cloneRestoreImmediatelyTrue.byteValue()) {
                        this.debug.trace("transport", className, "receive()", "Setting clone restore now to true.");
                        rstat.setIsIncrementalReplication(true);
                    } else if (byteIsIncrementalReplication[0] == cloneRestoreImmediatelyFalse.byteValue()) {
                        this.debug.trace("transport", className, "receive()", "Setting clone restore now to false.");
                        rstat.setIsIncrementalReplication(false);
                    } else {
                        this.debug.trace("transport", className, "receive()", "Invalid cloneRestoreImmediately value parsed from message.");
                        throw new KLMException("invalid cloneRestoreImmediately value");
                    }
                    readInBytes.add(byteIsIncrementalReplication);

                    byte[] length = this.receive(8);
                    // Big-endian 64-bit length of the backup data. For example, eight bytes ending
                    // in 01 00 give 256.
                    long msgsize = ((long) (length[0] & 0xff) << 56)
                    | ((long) (length[1] & 0xff) << 48)
                    | ((long) (length[2] & 0xff) << 40)
                    | ((long) (length[3] & 0xff) << 32)
                    | ((long) (length[4] & 0xff) << 24)
                    | ((long) (length[5] & 0xff) << 16)
                    | ((long) (length[6] & 0xff) << 8)
                    | ((long) (length[7] & 0xff) << 0);
                    this.debug.trace("transport", className,"receive()", "Received length of the message: " + msgsize + ".");

                    readInBytes.add(length);
                
                    byte[] backupidlength = this.receive(4);
                    readInBytes.add(backupidlength);
                
                    // This local bis shadows the field only while the length is decoded;
                    // receive(int) still reads from the socket stream in the field.
                    ByteArrayInputStream bis = new ByteArrayInputStream(backupidlength);
                    DataInputStream dis = new DataInputStream(bis);       
                    // The 4-byte big-endian count is doubled, so it is read as a count of two-byte
                    // units. A count of 3 reads 6 identifier bytes.
                    int backupidentifierLength = dis.readInt() * 2;   
                    this.debug.trace("transport", className,"receive()", "Received backupidentifier length: " + backupidentifierLength);

                    byte[] backupid = this.receive(backupidentifierLength);
                    readInBytes.add(backupid);
                    // The identifier bytes are turned into text with the platform default charset.
                    // That text names the restore file that run writes.
                    String backupIdentifier = new String(backupid);
                    this.debug.trace("transport", className,"receive()", "Received Backup Identifier: " + backupIdentifier);
                
                    rstat.setBackupIdent(backupIdentifier);
                
                     this.debug.trace("transport", className,"receive()", "Receiving the password length.");
                     byte[] passwordlengthbytearray = this.receive(4);
                     readInBytes.add(passwordlengthbytearray);
                     
                     bis = new ByteArrayInputStream(passwordlengthbytearray);
                     dis = new DataInputStream(bis);
                     
                     // The password length is doubled in the same way as the identifier length.
                     int passwordLength = dis.readInt() * 2;
                
                     this.debug.trace("transport", className,"receive()", "Receiving the password.");
                     
                     byte[] passwordbytearray = this.receive(passwordLength);
                     readInBytes.add(passwordbytearray);
                     
                     rstat.setBackupPW(new String(passwordbytearray));

                    int intMsgSize = (int) msgsize; //arrays are indexed by int
                    // The backup data is read into a single array, so the whole backup is held in
                    // memory.
                    byte[] bkpdata = this.receive(intMsgSize);
                    readInBytes.add(bkpdata);
               
                    this.debug.trace("transport", className,"receive()", "Received the rest of the data.");                
                    // The joined frame holds header, flags, lengths, identifier, password and data
                    // in one array.
                    byte[] entiremsg = joinByteArrays(readInBytes);
                    this.debug.trace("transport", className,"receive()", "Setting replication master transport for sending clone response.");
                    // Storing this transport in rstat keeps the connection reachable, so the
                    // clone's reply after the restore can be sent back over it.
                    rstat.setMasterSSLTransport(this);
                    rstat.setMasterAddress(sslSock.getInetAddress().getHostAddress());
                    this.debug.trace("transport", className,"receive()", "Save the all the data received as a replication transport message.");
               
                    result = new ReplicationTransportMessage(entiremsg);
               } else if( ReplicationConfigValidator.isMaster()) {
                    this.debug.trace("transport", className, "receive()", "Receiving the next 8 bytes which is the length of the message.");
                    byte[] length = this.receive(8);
               
                    long msgsize = ((long) (length[0] & 0xff) << 56)
                    | ((long) (length[1] & 0xff) << 48)
                    | ((long) (length[2] & 0xff) << 40)
                    | ((long) (length[3] & 0xff) << 32)
                    | ((long) (length[4] & 0xff) << 24)
                    | ((long) (length[5] & 0xff) << 16)
                    | ((long) (length[6] & 0xff) << 8) 
                    | ((long) (length[7] & 0xff) << 0);

                    this.debug.trace("transport", className, "receive()", "length of the message is" + msgsize + ".");
                    
                    this.debug.trace("transport", className, "receive()", "Copy in bytes for msg length.");
               
                    readInBytes.add(length);

                    byte[] restoreresults = receive((int)msgsize);
                    readInBytes.add(restoreresults);
                    
                    byte[] entiremsg = joinByteArrays(readInBytes);
                    
                    // If the server is neither clone nor master, no branch runs and result stays
                    // null.
                    result = new ReplicationTransportMessage(entiremsg);
                }
            }
        }

        this.debug.trace("transport", className, "receive()", "Returning the transport message.");

        this.debug.exit("transport", className, "receive()");

        return result;
    }

    /**
     * Transmit a transport message
     * 
     * @param message
     *            the {@link ReplicationTransportMessage}.
     */
    public void send(ReplicationTransportMessage message) throws IOException {
        // Writes the message's bytes and flushes them, holding the bos lock, so frames from
        // concurrent senders are never mixed.
        this.debug.entry("transport", className, "send()");
        this.debug.trace("transport", className, "send", "Synchronize bos");
        synchronized (this.bos) {
            this.debug.trace("transport", className, "send", "Get message data");
            byte[] data = message.getMessage();
            
            this.debug.trace("transport", className, "send", "Write data with bos");
            // A failed write is only traced. The flush after it can still throw IOException to the
            // caller.
            try{
                this.bos.write(data);
            }catch (Exception e) {
                this.debug.trace("transport", className, "send", "IO exception doing write" + e);
            }

            this.debug.trace("transport", className, "send", "Flush data with bos");
            this.bos.flush();
        }
        this.debug.exit("transport", className, "send()");
    }

    /**
     * Closes the transport.
     */
    public void close() throws IOException {
        // Closes the input stream, the output stream and then the socket, and marks the transport
        // closed.
        this.debug.entry("transport", className, "close()");

        this.debug.trace("transport", className, "close()", "Closing ReplicationSSLTransport.");
        
        if (bis != null) {
          this.bis.close();  
        }
        
        if (bos != null) {
            this.bos.close();
        }
        
        if (sslSock != null) {
            this.sslSock.close();
        }
        // The shutdown calls come after the socket is already closed. Any exception they throw is
        // traced, so isClosed is still set.
        try{
            if (this.sslSock != null)
                this.sslSock.shutdownInput();

            if (this.sslSock != null)
                this.sslSock.shutdownOutput();
        }catch(Exception e){
            // Ignore if shutdown throws an exception, this is just an extra to make sure things shutdown ok
            this.debug.trace("transport", className, "close()", "Ignoring Exception... " + e.getLocalizedMessage());
        }
        this.isClosed = true;

        this.debug.exit("transport", className, "close()");
    }

    /**
     * Reports whether close has completed on this transport.
     */
    public boolean isClosed() {
        this.debug.entry("transport", className, "isClosed()");
        this.debug.exit("transport", className, "isClosed()");
        return this.isClosed;
    }

    /**
     * Returns the port that the transport communicates through.
     * 
     * @return the port.
     */
    public int getPort() {
        // Returns the remote port of the socket, not the local one.
        this.debug.entry("transport", className, "getPort()");
        this.debug.exit("transport", className, "getPort()");
        return this.sslSock.getPort();
    }

    /**
     * Returns the address of the machine to which the transport is connected.
     * 
     * @return the address.
     */
    public String getInetAddress() {
        // The text follows InetAddress.toString, which gives the host name, a slash, then the
        // literal address; the name part may be empty.
        this.debug.entry("transport", className, "getInetAddress()");
        this.debug.exit("transport", className, "getInetAddress()");
        return this.sslSock.getInetAddress().toString();
    }
    
    /**
     * Concatenates the arrays in list order into one new array. An empty list gives an empty
     * array.
     */
    public byte[] joinByteArrays(List<byte[]> bytes) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for(byte[] b : bytes)
          os.write(b, 0, b.length);
        return os.toByteArray();
    }

}
