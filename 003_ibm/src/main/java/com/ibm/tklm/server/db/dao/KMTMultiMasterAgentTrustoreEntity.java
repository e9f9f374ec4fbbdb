/*
 * Stores and reads one table of certificate rows, each keyed by an instance id and alias name,
 * holding the certificate's DER bytes, a trusted flag kept as 1 or 0, and a last-update time. Each
 * method that takes a Connection uses it when non-null and otherwise opens its own from
 * ConnectionFactory, closing only the one it opened. Insert, update and delete roll back and
 * rethrow as KLMException on failure, and commit in their finally blocks. Read methods map every
 * row through processRow, which parses the stored bytes back into an X509Certificate.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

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

public class KMTMultiMasterAgentTrustoreEntity {

	private static final String CLASS_NAME = KMTMultiMasterAgentTrustoreEntity.class
			.getName();

	/**
	 * The table and column names build every SQL string here, and processRow reads result columns
	 * by these same names, so renaming one changes both the queries and the row mapping.
	 */
	public static final String TABLE_NAME = "KMT_MM_AGENT_TRUSTSTORE";
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
	public static final String COLUMN_ALIAS_NAME = "ALIAS_NAME";
	public static final String COLUMN_KEY_DATA = "KEY_DATA";
	public static final String COLUMN_TRUSTED = "TRUSTED";
	public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";

	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Created lazily on the first getInstance call; each later call returns that same object,
	 * whose only instance state is the final debug handle.
	 */
	private static KMTMultiMasterAgentTrustoreEntity theInstance = null;

	private KMTMultiMasterAgentTrustoreEntity() {
	}

	public static KMTMultiMasterAgentTrustoreEntity getInstance() {
		if (theInstance == null)
			theInstance = new KMTMultiMasterAgentTrustoreEntity();

		return theInstance;
	}

	/**
	 * Writes one row from the entry's fields and stamps it with the current time converted to UTC
	 * by TKLMUtil. The entry passed in is returned unchanged, since nothing is read back from the
	 * insert. getCert() must be non-null, or the encoding step throws and the code takes the
	 * rollback path.
	 */
	public TrustoreEntry create(Connection conn, TrustoreEntry trustore)
			throws KLMException {
		String methodName = "create";
		debug.entry("klmapi", CLASS_NAME, methodName);

		// Create the SQL statement...

		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			// isInternalConnection records that this method opened the connection, so the finally
			// block closes only that connection and leaves a caller's connection open.
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			String queryStr = "INSERT INTO " + TABLE_NAME + " ("
					+ COLUMN_INSTANCE_ID + "," + COLUMN_ALIAS_NAME + ","
					+ COLUMN_KEY_DATA + "," + COLUMN_TRUSTED + ","
					+ COLUMN_LASTUPDATETIMESTAMP + ") " + "VALUES ( ?,?,?,?,?)";
			ps = conn.prepareStatement(queryStr);

			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);

			ps.setString(1, trustore.getInstanceId());
			ps.setString(2, trustore.getAliasName());

			// The certificate is stored in its DER encoded form
			byte[] encrypted = trustore.getCert().getEncoded();
			ps.setObject(3, encrypted);

			// true is stored as 1 and false as 0, which matches the TRUSTED=1 filter and the == 1
			// test in processRow.
			ps.setInt(4, (trustore.isTrusted()) ? 1 : 0);
			Timestamp ts = TKLMUtil.formatDateToUTC((new Date()));
			ps.setTimestamp(5, ts);

			int result = ps.executeUpdate();
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Number of Record inserted=" + result);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("klmapi", CLASS_NAME, methodName, sqle);
			}

			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}
			// The commit runs on both the success and failure paths, and on a connection supplied
			// by the caller it also commits any other work the caller has pending on that
			// connection.
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
				try {
					// closed apart from the commit, which fails on an auto-commit connection
					if (isInternalConnection)
						conn.close();
				} catch (SQLException e) {
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}

		}
		debug.exit("klmapi", CLASS_NAME, methodName);
		return trustore;

	}

	/**
	 * Returns null when no row matches the instance and alias. If several rows match, only the
	 * first one read is mapped.
	 */
	public TrustoreEntry getTrustoreForInstance(Connection conn,
			String instanceId, String aliasName) throws KLMException {

		String methodName = "getTrustoreForInstance";
		debug.entry("klmapi", CLASS_NAME, methodName);
		TrustoreEntry trustore = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			// The last-update timestamp is not selected, so the entries returned carry no time,
			// and processRow must not read that column.
			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED FROM "
					+ TABLE_NAME + " WHERE " + COLUMN_INSTANCE_ID + "=? AND "
					+ COLUMN_ALIAS_NAME + "=?";
			ps = conn.prepareStatement(queryStr);

			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);

			ps.setString(1, instanceId);
			ps.setString(2, aliasName);

			rs = ps.executeQuery();
			if (rs.next()) {
				trustore = new TrustoreEntry();
				processRow(rs, trustore);
			}
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			throw new KLMException(e);
		} finally {
			// Cleanup reaches the statement through the result set and closes it first, then
			// closes the set, then closes the connection only if this method opened it.
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection)
							conn.close();
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("klmapi", CLASS_NAME, methodName,
								e);
					}
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return trustore;
	}

	/**
	 * Always opens its own connection and takes no caller transaction. For each instance it
	 * returns the rows whose timestamp equals that instance's maximum. For example, if instance A
	 * has alias x at 10:00 and aliases y and z both at 11:00, the method returns y and z. Rows
	 * come ordered by instance id.
	 */
	public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance()
			throws TklmDataStoreException {

		String methodName = "getLatestTrustoreEntitiesForAnInstance";
		debug.entry("klmapi", CLASS_NAME, methodName);
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		Statement statement = null;
		ResultSet rs = null;
		Connection conn = null;

		try {

			// Rows holding the most recent timestamp of each instance
			String queryStr = "SELECT * FROM " + TABLE_NAME + " t1 WHERE "
					+ "last_update_timestamp =  (SELECT MAX("
					+ "last_update_timestamp) FROM " + TABLE_NAME
					+ " t2 WHERE t1.instance_id = t2.instance_id)  ORDER BY "
					+ "instance_id, last_update_timestamp";

			conn = ConnectionFactory.getInstance().getConnection();
			statement = conn.createStatement();
			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);
			rs = statement.executeQuery(queryStr);

			while (rs.next()) {

				TrustoreEntry trustore = new TrustoreEntry();
				processRow(rs, trustore);
				trustores.add(trustore);
			}
		} catch (SQLException e) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
		} catch (EncryptionException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			throw new TklmDataStoreException(e.getMessageID(), e.getArguments(),
					e);
		} catch (CertificateException e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);
			throw new TklmDataStoreException(e);
		} finally {
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						conn.close();
						rs = null;
					} catch (SQLException e) {
						debug.trace("klmapi", CLASS_NAME, methodName,
								e);
					}
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return trustores;
	}

	/**
	 * Passing null makes the overload open and close its own connection.
	 */
	public List<TrustoreEntry> getAllTrustoreEntities() throws KLMException {
		return getAllTrustoreEntities(null);
	}

	/**
	 * Returns every row, trusted or not, as an empty list when the table has no rows.
	 */
	public List<TrustoreEntry> getAllTrustoreEntities(Connection conn)
			throws KLMException {
		String methodName = "getAllTrustoreEntities";
		debug.entry("klmapi", CLASS_NAME, methodName);
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		Statement statement = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED FROM "
					+ TABLE_NAME;

			statement = conn.createStatement();
			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);
			rs = statement.executeQuery(queryStr);

			while (rs.next()) {
				TrustoreEntry trustore = new TrustoreEntry();
				processRow(rs, trustore);
				trustores.add(trustore);
			}
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			throw new KLMException(e);
		} finally {
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection)
							conn.close();
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("klmapi", CLASS_NAME, methodName,
								e);
					}
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return trustores;
	}

	public List<TrustoreEntry> getAllTrustedTrustoreEntities(Connection conn)
			throws KLMException {
		String methodName = "getAllTrustedTrustoreEntities";
		debug.entry("klmapi", CLASS_NAME, methodName);
		List<TrustoreEntry> trustores = new ArrayList<TrustoreEntry>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}

			// The literal 1 matches the value written for a trusted entry by create and
			// setTrustoreTrusted, so every entry returned has isTrusted() true.
			String queryStr = "SELECT INSTANCE_ID, ALIAS_NAME, KEY_DATA, TRUSTED FROM "
					+ TABLE_NAME + " WHERE " + COLUMN_TRUSTED + "=1 ";

			ps = conn.prepareStatement(queryStr);
			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);
			rs = ps.executeQuery();

			while (rs.next()) {
				TrustoreEntry trustore = new TrustoreEntry();
				processRow(rs, trustore);
				trustores.add(trustore);
			}
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			throw new KLMException(e);
		} finally {
			if (rs != null) {
				if (rs != null) {
					try {
						rs.getStatement().close();
						rs.close();
						if (isInternalConnection)
							conn.close();
						rs = null;
					} catch (SQLException e) {
						e.printStackTrace();
						debug.trace("klmapi", CLASS_NAME, methodName,
								e);
					}
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, methodName);
		return trustores;
	}

	/**
	 * Fills the entry from the current row without moving the cursor. A null KEY_DATA leaves the
	 * certificate unset rather than failing. TRUSTED becomes true only for 1, so a stored 0 or 2
	 * both read as false.
	 */
	private void processRow(ResultSet rs, TrustoreEntry trustore)
			throws SQLException, EncryptionException, CertificateException {

		trustore.setInstanceId(rs.getString(COLUMN_INSTANCE_ID));
		trustore.setAliasName(rs.getString(COLUMN_ALIAS_NAME));

		byte[] arrKeyEnc = rs.getBytes(COLUMN_KEY_DATA);

		if (arrKeyEnc != null) {

			// An X.509 factory parses the DER bytes that create stored via getEncoded(), and
			// malformed bytes raise CertificateException to the caller.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			X509Certificate theCert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(arrKeyEnc));

			trustore.setCert(theCert);
		}
		trustore.setTrusted((rs.getInt(COLUMN_TRUSTED) == 1) ? true : false);

	}

	/**
	 * Marks one instance and alias as trusted. This method has no way to set the flag back to 0.
	 * If no row matches, the update counts zero rows and the method returns without error.
	 */
	public void setTrustoreTrusted(Connection conn, String instanceId,
			String aliasName) throws KLMException {

		String methodName = "setTrustoreTrusted";
		debug.entry("klmapi", CLASS_NAME, methodName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			String queryStr = "UPDATE " + TABLE_NAME + " SET "
					+ COLUMN_TRUSTED + "=?, " + COLUMN_LASTUPDATETIMESTAMP
					+ "=? WHERE " + COLUMN_INSTANCE_ID + "=? AND "
					+ COLUMN_ALIAS_NAME + "=?";
			ps = conn.prepareStatement(queryStr);

			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);

			// Refreshing the timestamp along with the flag can make this row the newest for its
			// instance, so it then appears in getLatestTrustoreEntitiesForAnInstance.
			ps.setInt(1, 1);
			Timestamp ts = TKLMUtil.formatDateToUTC((new Date()));
			ps.setTimestamp(2, ts);
			ps.setString(3, instanceId);
			ps.setString(4, aliasName);

			int result = ps.executeUpdate();
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Number of Record(s) updated=" + result);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("klmapi", CLASS_NAME, methodName, sqle);
			}

			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
				try {
					// closed apart from the commit, which fails on an auto-commit connection
					if (isInternalConnection)
						conn.close();
				} catch (SQLException e) {
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}

		}
		debug.exit("klmapi", CLASS_NAME, methodName);
	}

	/**
	 * Deletes only the row for the given instance and alias, so the instance's other aliases
	 * remain. Zero matched rows is not treated as an error.
	 */
	public void remove(Connection conn, String instanceId, String aliasName)
			throws KLMException {

		String methodName = "remove";
		debug.entry("klmapi", CLASS_NAME, methodName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInternalConnection = false;
		try {
			if (conn == null) {
				conn = ConnectionFactory.getInstance().getConnection();
				isInternalConnection = true;
			}
			String queryStr = "DELETE FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_INSTANCE_ID + "=? AND " + COLUMN_ALIAS_NAME
					+ "=?";
			ps = conn.prepareStatement(queryStr);

			debug.trace("klmapi", CLASS_NAME, methodName, queryStr);

			ps.setString(1, instanceId);
			ps.setString(2, aliasName);

			int result = ps.executeUpdate();
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Number of Record(s) deleted=" + result);
		} catch (Exception e) {
			debug.trace("klmapi", CLASS_NAME, methodName, e);

			try {
				conn.rollback();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				debug.trace("klmapi", CLASS_NAME, methodName, sqle);
			}

			throw new KLMException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}
			if (conn != null) {
				try {
					conn.commit();
				} catch (SQLException e) {
					e.printStackTrace();
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
				try {
					// closed apart from the commit, which fails on an auto-commit connection
					if (isInternalConnection)
						conn.close();
				} catch (SQLException e) {
					debug.trace("klmapi", CLASS_NAME, methodName, e);
				}
			}

		}
		debug.exit("klmapi", CLASS_NAME, methodName);
	}

	/**
	 * Removes every alias row for one instance. A null id returns early with nothing deleted. The
	 * delete goes through the Delete helper and takes no Connection argument, unlike the other
	 * write methods.
	 */
	public void removeByInstanceId(String instanceId) throws KLMException {

		String methodName = "removeByInstanceId";
		debug.entry("klmapi", CLASS_NAME, methodName);

		if (instanceId == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName,
					"Null Parameters");
			return;
		}
		Delete delete = new Delete();
		delete.delete(TABLE_NAME, "", COLUMN_INSTANCE_ID, instanceId);

		debug.exit("klmapi", CLASS_NAME, methodName);
	}

}
