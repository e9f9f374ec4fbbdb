/*
 * Turns the local node from a cluster member into a standalone instance, one step per public
 * method. Each database step resolves the local host name, opens a local DB2 connection through
 * MasterDBInstance, and finds this node's row through KMTMultiMasterInstanceEntity by that name.
 * It then prints, rewrites or reads the row, and it uses the row's WAS user name to drive WAS
 * commands through the command executor. Config-file steps clear MMConfig and edit Config
 * directly. Each method closes the connection it opened and reports failure as AgentException.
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
	 * Runs the WAS update, stop and start commands.
	 */
	private AbstractAgentCmdExecUtil cmdExecUtil = null;
	/**
	 * Supplies WAS_USER_PWD, which is used with the stored WAS user name for every WAS command.
	 */
	private MasterUtilitiesConfig utilConfig ;
	
	private static final String SSL_CERT                 =   "config.keystore.ssl.certalias";
	/**
	 * Config key that cleanSKLMConfigProperty sets to true.
	 */
	private static final String AGENT_INVOCATION_STATUS  =   "stopAgentInvocation";
	
	public MasterToStandaloneDataModifier() throws AgentException {
		this.cmdExecUtil                 =   AbstractAgentCmdExecUtil.newInstance();
		this.utilConfig                  =   MasterUtilitiesConfig.getInstance();
	}
	
	/**
	 * Diagnostic only: it prints the row found for the local host name and changes nothing.
	 */
	public void getSelfNodeInstance() throws AgentException {
		Connection conn = null;
		try {
			String ipHostName = InetAddress.getLocalHost().getHostName();
			conn = MasterDBInstance.getInstance().getLocalConnection();
			System.out.println("SelfIPHostname = " + ipHostName);
			KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
			KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn,ipHostName);
			if(selfInstance == null) {
				System.out.println("selfInstance not found. CheckIP value in DB with : " + ipHostName);
			} else {
				System.out.println("selfInstance found");
				System.out.println("Instance Id : " + selfInstance.getInstanceId());
				System.out.println("ACTING_PRIMARY value : " + selfInstance.getActingPrimary());
				System.out.println("CLUSTER_NAME value : " + selfInstance.getClusterName());
				System.out.println("INSTANCE_TYPE value : " + selfInstance.getInstanceType());
				System.out.println("HADR_TYPE value : " + selfInstance.getHadrType());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AgentException("Failed to get SelfNodeInstance");
		} finally {
			if(conn != null) {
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
	 * Resets this node's own cluster columns, then deletes the other master rows, then deletes the
	 * other trust store entries, in that order. The returned value comes from the last call only,
	 * and the reset count is used just to pick a log line. The success lines for the two removals
	 * print whatever count comes back, and any exception stops the remaining steps.
	 */
	public int resetSelfClusterPropertiesInDB() throws AgentException {
		int res = -1;
		Connection conn = null;
		try {
			String ipHostName = InetAddress.getLocalHost().getHostName();
			conn = MasterDBInstance.getInstance().getLocalConnection();
			KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
			res = ent.resetClusterPropertiesInDB(conn, ipHostName);
			if(res == 1) {
				System.out.println("Self instance cluster properties are SUCCESSFULLY reset");
			}
			res = ent.removeAllOtherMasterEntries(conn,ipHostName);
			System.out.println("All other instance details removed SUCCESSFULLY");
			res = ent.removeAllOtherAgentTrustStoreEntries(conn);
			System.out.println("All other instance details removed SUCCESSFULLY");
		} catch (Exception e) {
			e.printStackTrace();
			throw new AgentException("Failed to reset self cluster properties in DB");
		} finally {
			if(conn != null) {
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
	 * Leaves the stored DB password alone when the packet-based decryption can already read it.
	 * Otherwise it decrypts the password with keys, re-encrypts it with packets and writes it
	 * back.
	 */
	public void obfuscateSelfInstancePasswordsForStandalone() throws AgentException {
		String ipHostName;
		try {
			ipHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			throw new AgentException("IPHostname not found");
		}
		// A null connection is not checked here, unlike in the WAS methods.
		Connection conn = MasterDBInstance.getInstance().getLocalConnection();
		KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
		KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn,ipHostName);
		if(selfInstance == null) {
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			throw new AgentException("selfInstance not found. CheckIP value in DB with : " + ipHostName);
		}
		String dbPassword = selfInstance.getDbPassword();
		// true means no rewrite is needed. It also tells the finally block below whether it may
		// close the connection.
		boolean result = true;
		try {
			// A non-null result means the password is already in packet form. For example, a
			// password the call returns as plain text keeps result true and the method ends after
			// closing the connection.
			String decryptedPassword = SKLMAgentUtil.decryptInstancePassword(dbPassword,KMTMultiMasterInstance.INSTANCE_TYPE.STANDALONE.ordinal());
			if(decryptedPassword != null) {
				System.out.println("Self Instance passwords are CORRECTLY encrypted with packets !");
			} else {
				System.out.println("Self Instance password is excrypted with keys. ReObfuscating it !");
				result = false;
			}
			
		} catch (Exception e) {
			// result is still true when this throws, so the finally block closes the connection
			// before the wrapped exception leaves.
			throw new AgentException(e);
		} finally {
			// keep the connection open when the passwords still have to be updated
			if(conn != null && result) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The decryption must run before the re-encryption so selfInstance holds key-free values
		// before updatePasswords writes them. There is no catch here, so exceptions leave as
		// thrown, after the connection is closed.
		if(result == false) {
			try {
				SKLMAgentUtil.decryptWithKey(selfInstance);
				SKLMAgentUtil.encryptWithPackets(selfInstance);
				ent.updatePasswords(conn,selfInstance);
				System.out.println("Self Instance password are updated SUCCESSFULLY from keys to packet");
			} finally {
				if(conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	public void modifyWASDatasources() throws AgentException {
		Connection conn = null;
		try {
			String ipHostName = InetAddress.getLocalHost().getHostName();
			conn = MasterDBInstance.getInstance().getLocalConnection();
			// Without this check a null connection would go into the lookup below.
			if(conn == null) {
				System.out.println("NOT getting local connection");
				throw new AgentException("Failed to update WAS Datasource to local DB");
			}
			KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
			KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn,ipHostName);
			// A missing row makes this throw NullPointerException, which the catch below turns
			// into the generic AgentException.
			String dbName = selfInstance.getDbName();
			String primaryDbServerName = "127.0.0.1";
			String primaryDbportNumber = "" + selfInstance.getDbPort();
			String alternateServerName = "127.0.0.1";
			String alternatePortNumber = "" + selfInstance.getDbPort();

			String WAS_USERNAME = selfInstance.getWasUserName();
			System.out.println("WAS_USERNAME : " + WAS_USERNAME);
			String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
			System.out.println("WAS_PASSWORD : ********");
			// The return code is only printed, so the method returns normally whatever the command
			// reports.
			int retCode  =  cmdExecUtil.updateWASConfiguration(SKLMAgentUtil.getAgentPath(),System.getenv("WAS_HOME"),WAS_USERNAME,WAS_PASSWORD,dbName,primaryDbServerName,primaryDbportNumber,alternateServerName,alternatePortNumber);
			System.out.println("Retrun Code after Updating WAS Config is : " + retCode);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AgentException("Failed to update WAS Datasource to local DB");
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Every MMConfig entry is removed. A KLMException is rethrown with a fixed message.
	 */
	public void cleanMMConfigProperties() throws AgentException {
		try {
			MMConfig mmConfig = MMConfig.getInstance();
			mmConfig.removeAll();
			
		} catch (KLMException e) {
			e.printStackTrace();
			throw new AgentException("Failed to clean MMConfig.properties");
		}
	}
	
	/**
	 * Drops the SSL certificate alias and isSystemReadOnly and sets the agent invocation flag to
	 * true. write() runs after all three edits, so a failure in any edit skips the write.
	 */
	public void cleanSKLMConfigProperty() throws AgentException {
		try {
			Config config = Config.getInstance();
			config.delete(SSL_CERT);
			config.delete("isSystemReadOnly");
			config.replace(AGENT_INVOCATION_STATUS,"true");
			config.write();
		} catch (KLMException e) {
			e.printStackTrace();
			throw new AgentException("Failed to clean Servert Certificate entry from SKLMConfig.properties");
		}
	}

	/**
	 * Returns the command's exit code as is. The finally block still closes the connection after
	 * the return value has been computed.
	 */
	public int stopWAS() throws AgentException {
		final String methodName = "updateWasConfiguration()";
		Connection conn = null;
		try {
			String ipHostName = InetAddress.getLocalHost().getHostName();
			conn = MasterDBInstance.getInstance().getLocalConnection();
			if(conn == null) {
				System.out.println("NOT getting local connection");
				// The message names the datasource update even though this path stops WAS.
				throw new AgentException("Failed to update WAS Datasource to local DB");
			}
			KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
			KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn,ipHostName);

			String WAS_USERNAME = selfInstance.getWasUserName();
			System.out.println("WAS_USERNAME : " + WAS_USERNAME);
			String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
			System.out.println("WAS_PASSWORD : ********");
			return cmdExecUtil.stopWAS(System.getenv("WAS_HOME"),WAS_USERNAME,WAS_PASSWORD);
		} catch (Exception e) {
			// Unlike the datasource method, this wraps the original exception, so its cause stays
			// visible.
			throw new AgentException(e);
		} finally {
			if(conn != null) {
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
	 * Mirrors stopWAS: it looks up the WAS user name through the local row and returns the start
	 * command's exit code.
	 */
	public int startWAS() throws AgentException {
		final String methodName = "updateWasConfiguration()";
		Connection conn = null;
		try {
			String ipHostName = InetAddress.getLocalHost().getHostName();
			conn = MasterDBInstance.getInstance().getLocalConnection();
			if(conn == null) {
				System.out.println("NOT getting local connection");
				throw new AgentException("Failed to Start WAS");
			}
			KMTMultiMasterInstanceEntity ent = KMTMultiMasterInstanceEntity.getInstance();
			KMTMultiMasterInstance selfInstance = ent.getMultiMasterInstance(conn,ipHostName);

			String WAS_USERNAME = selfInstance.getWasUserName();
			System.out.println("WAS_USERNAME : " + WAS_USERNAME);
			String WAS_PASSWORD = utilConfig.getProperty("WAS_USER_PWD");
			System.out.println("WAS_PASSWORD : ********");
			return cmdExecUtil.startWAS(System.getenv("WAS_HOME"),WAS_USERNAME,WAS_PASSWORD);
		} catch (Exception e) {
			// The original exception becomes the cause, including the AgentException thrown for a
			// null connection.
			throw new AgentException(e);
		} finally {
			if(conn != null) {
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
