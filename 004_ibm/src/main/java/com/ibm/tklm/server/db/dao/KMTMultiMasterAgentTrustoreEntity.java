/*
 * Stores and reads trust-store rows for multi-master agents in KMT_MM_AGENT_TRUSTSTORE, each keyed
 * by instance id and alias and holding an encoded X.509 certificate, a 0/1 trusted flag and an
 * update timestamp. Every JDBC method takes an optional Connection. With null it gets one from
 * ConnectionFactory and closes it afterwards; otherwise it leaves the caller's connection open.
 * The write methods roll back on failure and issue a commit in their finally block. The read
 * methods share processRow to turn a row back into a TrustoreEntry, and removeByInstanceId hands
 * its delete to the Delete helper instead of using JDBC directly.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The MultiMaster Agents can talk to each other. The trustore entity entry will
 * hold the trusted agent certificate information.
 */
public class KMTMultiMasterAgentTrustoreEntity {

	private static final String CLASS_NAME = KMTMultiMasterAgentTrustoreEntity.class.getName();
	public static final String TABLE_NAME = "KMT_MM_AGENT_TRUSTSTORE";
	/**
	 * processRow reads columns by these names, so every SELECT in this class must list
	 * INSTANCE_ID, ALIAS_NAME, KEY_DATA and TRUSTED under exactly these names.
	 */
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
	public static final String COLUMN_ALIAS_NAME = "ALIAS_NAME";
	public static final String COLUMN_KEY_DATA = "KEY_DATA";
	public static final String COLUMN_TRUSTED = "TRUSTED";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private final AgentLogger debug = AgentLogger.getDebug();
	/**
	 * Created by getInstance on its first call and returned on every later call; the private
	 * constructor keeps other code from making further instances.
	 */
	private static KMTMultiMasterAgentTrustoreEntity theInstance = null;

	private KMTMultiMasterAgentTrustoreEntity() {
	}

	public static KMTMultiMasterAgentTrustoreEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KMTMultiMasterAgentTrustoreEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the TrustoreEntry.
	 * 
	 * @param conn The database connection.
	 * @param trustore
	 * @throws KLMException
	 */
	public TrustoreEntry create(Connection conn, TrustoreEntry trustore) throws KLMException {
		String methodName = "create";
		debug.entry("all", CLASS_NAME, methodName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		// True only when this method opened the connection itself; the finally block uses it to
		// decide whether to close the connection, so a caller's connection stays open for further
		// work.
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			String queryStr = "INSERT INTO KMT_MM_AGENT_TRUSTSTORE (INSTANCE_ID,ALIAS_NAME,KEY_DATA,TRUSTED,LAST_UPDATE_TIMESTAMP) VALUES ( ?,?,?,?,?)";

			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);

			ps.setString(1, trustore.getInstanceId());
			ps.setString(2, trustore.getAliasName());
			// KEY_DATA receives the certificate's getEncoded bytes, which processRow later parses
			// back with an X.509 CertificateFactory; an entry with no certificate fails here and
			// surfaces as KLMException through the catch below.
			byte[] encrypted = trustore.getCert().getEncoded();
			ps.setObject(3, encrypted);
			// Trusted is written as 1 and untrusted as 0, matching the TRUSTED=1 filter in
			// getAllTrustedTrustoreEntities and the ==1 test in processRow.
			ps.setInt(4, trustore.isTrusted() ? 1 : 0);

			// LAST_UPDATE_TIMESTAMP is taken from the current time at insert; setTrustoreTrusted
			// refreshes it the same way when it changes the flag.
			Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
			ps.setTimestamp(5, ts);

			int result = ps.executeUpdate();
			debug.trace("all", CLASS_NAME, methodName, "Number of Record inserted=" + result);

		} catch (Exception e) {
			// Any exception from obtaining the connection through executeUpdate is logged, the
			// connection is rolled back, and the cause is rethrown wrapped in KLMException.
			debug.trace("all", CLASS_NAME, methodName, e);
			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("all", CLASS_NAME, methodName, sqle);
			}
			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, e);
				}
			}
			// The commit runs on every path, after success or after the rollback above, and also
			// on a caller-supplied connection, so it commits any of the caller's uncommitted work
			// on that connection too.
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, e);
				}
				if (isInternalConnection) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
		// Returns the same entry it was given; nothing is read back from the database after the
		// insert.
		return trustore;
	}

	/**
	 * Retrieves a particular TrustoreEntry based on given 'instanceId' and alias name.
	 * 
	 * @param conn The database connection.
	 * @return TrustoreEntry The matching entry, or null if none exists.
	 * @throws KLMException
	 */
	public TrustoreEntry getTrustoreForInstance(Connection conn, String instanceId, String aliasName)
			throws KLMException {
		String methodName = "getTrustoreForInstance";
		debug.entry("all", CLASS_NAME, methodName);
		// Stays null when no row matches, and that null is what the caller receives.
		TrustoreEntry trustore = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED "+
								"FROM KMT_MM_AGENT_TRUSTSTORE "+
								"WHERE INSTANCE_ID=? AND ALIAS_NAME=?";

			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);

			ps.setString(1, instanceId);
			ps.setString(2, aliasName);
			rs = ps.executeQuery();
			// Only the first matching row is used; any further rows with the same instance id and
			// alias are ignored.
			if (rs.next()) {
				trustore = new TrustoreEntry();
				processRow(rs, trustore);
			}
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		} finally {
			// Cleanup hangs off the result set: its statement is closed first, then the set, then
			// the connection only if this method opened it.
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection) {
							conn.close();
						}
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
		return trustore;
	}

	/**
	 * Retrieves all certificates from KMT_MM_AGENT_TRUSTSTORE.
	 * 
	 * @param conn The database connection.
	 * @return List<TrustoreEntry> The trustore entries from the database.
	 * @throws KLMException
	 */
	public List<TrustoreEntry> getAllTrustoreEntities(Connection conn) throws KLMException {
		String methodName = "getAllTrustoreEntities";
		debug.entry("all", CLASS_NAME, methodName);
		// Starts empty, so a table with no rows yields an empty list rather than null.
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		Statement statement = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED "+
                              "FROM KMT_MM_AGENT_TRUSTSTORE";

			statement = conn.createStatement();
			debug.trace("all", CLASS_NAME, methodName, queryStr);
			rs = statement.executeQuery(queryStr);
			while (rs.next()) {
				TrustoreEntry trustore = new TrustoreEntry();
				// A row whose certificate bytes cannot be parsed aborts the whole call with
				// KLMException; no partial list is returned.
				processRow(rs, trustore);
				trustores.add(trustore);
			}
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		} finally {
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection) {
							conn.close();
						}
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
		return trustores;
	}

	/**
	 * Retrieves all certificates from KMT_MM_AGENT_TRUSTSTORE where certificates are marked as 'trusted'.
	 * 
	 * @param conn The database connection.
	 * @return List<TrustoreEntry> The trusted entries from the database.
	 * @throws KLMException
	 */
	public List<TrustoreEntry> getAllTrustedTrustoreEntities(Connection conn) throws KLMException {
		String methodName = "getAllTrustedTrustoreEntities";
		debug.entry("all", CLASS_NAME, methodName);
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED "+
                              "FROM KMT_MM_AGENT_TRUSTSTORE "+
                              "WHERE TRUSTED=1 ";

			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);
			rs = ps.executeQuery();
			while (rs.next()) {
				TrustoreEntry trustore = new TrustoreEntry();
				processRow(rs, trustore);
				trustores.add(trustore);
			}
		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			throw new KLMException(e);
		} finally {
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection) {
							conn.close();
						}
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
		return trustores;
	}

	/**
	 * @param rs
	 * @param trustore
	 * @throws SQLException
	 * @throws EncryptionException
	 * @throws CertificateException 
	 */
	private void processRow(ResultSet rs, TrustoreEntry trustore)
			throws SQLException, EncryptionException, CertificateException {
		// Columns are read by name, so the column order of the calling SELECT does not matter,
		// only that all four are present.
		trustore.setInstanceId(rs.getString(COLUMN_INSTANCE_ID));
		trustore.setAliasName(rs.getString(COLUMN_ALIAS_NAME));
		// A null KEY_DATA leaves the entry's certificate unset instead of failing; non-null bytes
		// must be a valid X.509 encoding, or CertificateException propagates and the caller wraps
		// it in KLMException.
		byte[] arrKeyEnc = rs.getBytes(COLUMN_KEY_DATA);
		if (arrKeyEnc != null) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate theCert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(arrKeyEnc));
			trustore.setCert(theCert);
		}
		// Any stored value other than 1 reads as untrusted, e.g. 0 gives false and so would 2.
		trustore.setTrusted(rs.getInt(COLUMN_TRUSTED)==1);
	}

	/**
	 * Update the MM AgentTrustoreEntity to Trusted state
	 * 
	 * @throws KLMException
	 */
	public void setTrustoreTrusted(Connection conn, String instanceId, String aliasName) throws KLMException {
		String methodName = "setTrustoreTrusted";
		debug.entry("all", CLASS_NAME, methodName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			
			String queryStr = "UPDATE KMT_MM_AGENT_TRUSTSTORE "+
			                  "SET TRUSTED=?, LAST_UPDATE_TIMESTAMP=? "+
			                  "WHERE INSTANCE_ID=? AND ALIAS_NAME=?";

			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);

			// The flag is always set to 1; no method in this class updates a row back to 0.
			ps.setInt(1, 1);

			Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
			ps.setTimestamp(2, ts);

			ps.setString(3, instanceId);
			ps.setString(4, aliasName);

			// If no row has this instance id and alias, zero rows are updated and that is only
			// logged, not reported as an error.
			int result = ps.executeUpdate();
			debug.trace("all", CLASS_NAME, methodName, "Number of Record(s) updated=" + result);

		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("all", CLASS_NAME, methodName, sqle);
			}
			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, e);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, e);
				}
				if (isInternalConnection) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
	}

	/**
	 * Deletes the MM AgentTrustoreEntity from KMT_MM_AGENT_TRUSTSTORE table with the given instanceId
	 * and the aliasName.
	 * 
	 * @param conn
	 *            The database connection
	 * @param instanceId
	 *            The agent instance
	 * @param aliasName
	 *            The alias name
	 * @throws KLMException
	 */
	public void remove(Connection conn, String instanceId, String aliasName) throws KLMException {
		String methodName = "remove";
		debug.entry("all", CLASS_NAME, methodName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			String queryStr = "DELETE FROM KMT_MM_AGENT_TRUSTSTORE WHERE INSTANCE_ID=? AND ALIAS_NAME=?";

			ps = conn.prepareStatement(queryStr);
			debug.trace("all", CLASS_NAME, methodName, queryStr);

			ps.setString(1, instanceId);
			ps.setString(2, aliasName);

			// Deleting a pair that does not exist removes zero rows and still returns normally.
			int result = ps.executeUpdate();
			debug.trace("all", CLASS_NAME, methodName, "Number of Record(s) deleted=" + result);

		} catch (Exception e) {
			debug.trace("all", CLASS_NAME, methodName, e);
			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("all", CLASS_NAME, methodName, sqle);
			}
			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException x) {
					x.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, x);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("all", CLASS_NAME, methodName, e);
				}
				if (isInternalConnection) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("all", CLASS_NAME, methodName, e);
					}
				}
			}
		}
		debug.exit("all", CLASS_NAME, methodName);
	}

	/**
	 * Deletes the Multi Master Agent Trustore Entity from KMT_MM_AGENT_TRUSTSTORE table with the given instanceId.
	 * This method only makes a DELETE DB call with the given instance Id.
	 * 
	 * @param instanceId The instance Id
	 * @throws KLMException
	 */
	public void removeByInstanceId(String instanceId) throws KLMException {
		String methodName = "removeByInstanceId";
		debug.entry("all", CLASS_NAME, methodName);
		// A null instance id returns without deleting anything and without raising an error.
		if (instanceId == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return;
		}
		// Removes every row for the instance whatever its alias, through the Delete helper, so
		// this method neither takes a connection nor commits or closes one; the helper's returned
		// count is ignored, so an unknown instance is not an error.
		Delete delete = new Delete();
		delete.delete(TABLE_NAME, "", COLUMN_INSTANCE_ID, instanceId);
		debug.exit("all", CLASS_NAME, methodName);
	}
}
