/*
 * Switches the local node from a multi-master cluster member to a standalone server. It finds its
 * own row in the local database by host name, resets its cluster columns and deletes the other
 * masters' rows and agent trust-store entries. It re-encrypts the stored passwords, points the
 * application-server datasource at the database on this host, clears cluster configuration
 * entries, and stops or starts the application server. Each database method opens its own local
 * connection through MasterDBInstance and closes it in finally. The class does not enforce any
 * order between methods; the caller sequences them.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.sklm.agent.utilities.AbstractAgentCmdExecUtil;
import com.ibm.sklm.agent.utilities.SKLMAgentUtil;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.config.MMConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;

public class MasterToStandaloneDataModifier {

    /**
     * Runs the external application-server commands used by modifyWASDatasources, stopWAS and
     * startWAS; created once per object in the constructor.
     */
    private AbstractAgentCmdExecUtil cmdExecUtil= null;
    /**
     * Shared singleton whose WAS_USER_PWD entry supplies the application-server password for every
     * command run here.
     */
    private MasterUtilitiesConfig utilConfig;

    /**
     * Configuration key deleted by cleanSKLMConfigProperty.
     */
    private static final String SSL_CERT="config.keystore.ssl.certalias";
    /**
     * Configuration key that cleanSKLMConfigProperty sets to "true".
     */
    private static final String AGENT_INVOCATION_STATUS = "stopAgentInvocation";


    public MasterToStandaloneDataModifier()  throws AgentException{
        cmdExecUtil = AbstractAgentCmdExecUtil.newInstance();
        utilConfig = MasterUtilitiesConfig.getInstance();
    }


    /**
     * Diagnostic only: prints this node's cluster columns to stdout. A missing row is reported and
     * the method returns normally instead of throwing.
     */
    public void getSelfNodeInstance()  throws AgentException{

        String ipHostName = null;
        Connection conn = null;


        try {

            ipHostName = InetAddress.getLocalHost().getHostName();


            // The return value is discarded; every method in this class makes this call before
            // getLocalConnection.
            MasterDBInstance.getInstance();
            conn = MasterDBInstance.getLocalConnection();

            System.out.println("SelfIPHostname = " + ipHostName);

            KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

            // The lookup key is the unmodified string from getHostName, and the same key is used
            // by every method here.
            KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn, ipHostName);

            if(selfInstance == null){
                System.out.println("selfInstance not found. CheckIP value in DB with : " + ipHostName );

                return ;
            }
            else{

                System.out.println("selfInstance found");
                System.out.println("Instance Id : " + selfInstance.getInstanceId() );
                System.out.println("ACTING_PRIMARY value : " + selfInstance.getActingPrimary());
                System.out.println("CLUSTER_NAME value : " + selfInstance.getClusterName());
                System.out.println("INSTANCE_TYPE value : " + selfInstance.getInstanceType());
                System.out.println("HADR_TYPE value : " + selfInstance.getHadrType());
            }


        } catch (Exception e) {

            // Any failure, including the host-name lookup, becomes one AgentException with a fixed
            // message; the cause is visible only in the printed stack trace.
            e.printStackTrace();
            throw new AgentException("Failed to get SelfNodeInstance");
        }  finally {
            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    System.out.println("Failed to close the connection");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs three steps on one connection in this order: reset this node's cluster columns, delete
     * every other master row, then delete the other agents' trust-store entries. Returns the last
     * step's result, because res is overwritten each time; -1 is only the initial value, since any
     * failure throws.
     */
    public int resetSelfClusterPropertiesInDB()  throws AgentException{
        String ipHostName = null;
        Connection conn = null;
        int res = -1;
        try {

            ipHostName = InetAddress.getLocalHost().getHostName();

            MasterDBInstance.getInstance();
            conn = MasterDBInstance.getLocalConnection();

            KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

            res = ent.resetClusterPropertiesInDB(conn, ipHostName);

            // Only a result of 1 prints the success line. Any other value is silent and the
            // removals still run.
            if(res == 1){
                System.out.println( "Self instance cluster properties are SUCCESSFULLY reset");
            }

            // The host name identifies the row to keep; all other master rows are removed.
            res = ent.removeAllOtherMasterEntries(conn, ipHostName);

            // Both success messages print whenever the calls return, whatever count they report.
            System.out.println("All other instance details removed SUCCESSFULLY");

            res = ent.removeAllOtherAgentTrustStoreEntries(conn);

            System.out.println("All other instance details removed SUCCESSFULLY");


        } catch (Exception e) {

            e.printStackTrace();
            throw new AgentException("Failed to reset self cluster properties in DB");
        }  finally {
            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    System.out.println("Failed to close the connection");
                    e.printStackTrace();
                }
            }
        }


        return res;
    }


    /**
     * Ensures the stored passwords are in the packet-encrypted form a standalone instance expects,
     * converting them from the key-encrypted form when needed.
     */
    public void obfuscateSelfInstancePasswordsForStandalone() throws AgentException{

        String ipHostName = null;

        try {
            // A failed host-name lookup is reported separately, before any connection is opened.
            ipHostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            throw new AgentException("IPHostname not found");
        }


        MasterDBInstance.getInstance();
        Connection conn = MasterDBInstance.getLocalConnection();

        KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

        KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn, ipHostName);

        // The later try/finally has not been reached yet, so the connection must be closed here
        // before throwing.
        if (selfInstance == null) {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            throw new AgentException("selfInstance not found. CheckIP value in DB with : " + ipHostName);
        }

        String dbPassword = selfInstance.getDbPassword();

        boolean result = true;

        try {
            // Decrypting with the STANDALONE type returns non-null only when the password is
            // already packet-encrypted. A null result sets result to false, which selects the
            // conversion path below.
            String decryptedPassword = SKLMAgentUtil.decryptInstancePassword(dbPassword, KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());

            if(decryptedPassword != null){
                System.out.println("Self Instance passwords are CORRECTLY encrypted with packets !");

            }
            else{
                System.out.println("Self Instance password is excrypted with keys. ReObfuscating it !");
                result = false;
            }


        } catch (Exception e) {
            // The cause is kept inside the AgentException, and the finally still closes the
            // connection.
            throw new AgentException(e);
        }finally {
            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        //If not correctly encrypted with packets, re obfuscate it with packets
        if(!result){
            // Order matters: the key-encrypted values on selfInstance are decrypted before
            // encryptWithPackets re-encrypts them.
            SKLMAgentUtil.decryptWithKey(selfInstance);

            SKLMAgentUtil.encryptWithPackets(selfInstance);

            //update in DB newly obfuscated passwords !
            ent.updatePasswords(conn, selfInstance);

            System.out.println("Self Instance password are updated SUCCESSFULLY from keys to packet");
        }


    }


    public void modifyWASDatasources()  throws AgentException{

        String ipHostName;
        Connection conn = null;

        try {

            ipHostName = InetAddress.getLocalHost().getHostName();

            MasterDBInstance.getInstance();
            conn = MasterDBInstance.getLocalConnection();

            // This throw is caught by the catch below and rethrown with the same message.
            if (conn == null){

                System.out.println( "NOT getting local connection");

                throw new  AgentException("Failed to update WAS Datasource to local DB");
            }

            KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

            KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn, ipHostName);

            // If no row matches the host name, selfInstance is null and this line throws. The
            // catch reports that as the same AgentException.
            String dbName = selfInstance.getDbName();

            String primaryDbServerName = "127.0.0.1";
            String primaryDbportNumber = selfInstance.getDbPort() +"";
            String alternateServerName = "127.0.0.1";
            String alternatePortNumber = selfInstance.getDbPort() +"";
            String WAS_USERNAME = selfInstance.getWasUserName();
            System.out.println("WAS_USERNAME : " + WAS_USERNAME);
            String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
            System.out.println("WAS_PASSWORD : ********");

            // The application-server install path comes from the WAS_HOME environment variable.
            // The return code is only printed, never checked.
            int retCode = cmdExecUtil.updateWASConfiguration(SKLMAgentUtil.getAgentPath(), System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD, dbName, primaryDbServerName, primaryDbportNumber, alternateServerName, alternatePortNumber);

            System.out.println("Return Code after Updating WAS Config is : " + retCode);

        }catch (Exception e) {
            e.printStackTrace();
            throw new AgentException("Failed to update WAS Datasource to local DB");
        }finally {

            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Removes every entry from the multi-master configuration. Any failure is reported as a single
     * AgentException.
     */
    public void cleanMMConfigProperties()  throws AgentException{

        try {
            MMConfig mmConfig = MMConfig.getInstance();
            mmConfig.removeAll();
        } catch (KLMException e) {
            e.printStackTrace();
            throw new AgentException("Failed to clean MMConfig.properties");
        }

    }

    /**
     * All three edits are persisted only by write(). If a delete throws first, nothing is written
     * and the error message names only the certificate entry.
     */
    public void cleanSKLMConfigProperty()  throws AgentException{

        try {
            Config config = Config.getInstance();
            config.delete(SSL_CERT);
            config.delete("isSystemReadOnly");
            config.replace(AGENT_INVOCATION_STATUS, "true");
            config.write();
        } catch (KLMException e) {
            e.printStackTrace();
            throw new AgentException("Failed to clean Servert Certificate entry from SKLMConfig.properties");

        }

    }

    /**
     * Stops the application server using the credentials resolved as in modifyWASDatasources and
     * returns the command's exit code unchanged. The connection is used only to read this node's
     * application-server user name.
     */
    public int stopWAS()  throws AgentException{
        String methodName = "updateWasConfiguration()";



        String ipHostName;
        Connection conn = null;

        try {

            ipHostName = InetAddress.getLocalHost().getHostName();

            MasterDBInstance.getInstance();
            conn = MasterDBInstance.getLocalConnection();

            if (conn == null){

                System.out.println( "NOT getting local connection");

                throw new  AgentException("Failed to update WAS Datasource to local DB");
            }

            KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

            KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn, ipHostName);


            String WAS_USERNAME = selfInstance.getWasUserName();
            System.out.println("WAS_USERNAME : " + WAS_USERNAME);
            String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
            System.out.println("WAS_PASSWORD : ********");



            int retCode = cmdExecUtil.stopWAS(System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD);

            return retCode;

        }catch (Exception e) {

            // Unlike the first three database methods, this wraps the original exception as the
            // cause instead of a fixed message.
            throw new AgentException(e);
        }finally {

            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    System.out.println("Failed to close the connection");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Mirror of stopWAS that starts the application server. It returns the exit code and closes
     * the connection in finally after the value is computed.
     */
    public  int startWAS() throws AgentException{


        String methodName = "updateWasConfiguration()";



        String ipHostName;
        Connection conn = null;

        try {

            ipHostName = InetAddress.getLocalHost().getHostName();

            MasterDBInstance.getInstance();
            conn = MasterDBInstance.getLocalConnection();

            if (conn == null){

                System.out.println( "NOT getting local connection");

                throw new  AgentException("Failed to Start WAS");
            }

            KMTMultiMasterInstanceEntity ent =  KMTMultiMasterInstanceEntity.getInstance();

            KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn, ipHostName);


            String WAS_USERNAME = selfInstance.getWasUserName();
            System.out.println("WAS_USERNAME : " + WAS_USERNAME);
            String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
            System.out.println("WAS_PASSWORD : ********");


            int retCode = cmdExecUtil.startWAS(System.getenv("WAS_HOME"), WAS_USERNAME, WAS_PASSWORD);

            return retCode;

        }catch (Exception e) {

            throw new AgentException(e);
        }finally {

            if (conn != null){
                try {
                    conn.close();
                } catch (SQLException e) {
                    System.out.println("Failed to close the connection");
                    e.printStackTrace();
                }
            }
        }



    }


}
