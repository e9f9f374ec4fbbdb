/*
 * Holds the settings of one TIP installation for the migration. MigrateTKLMV1.main builds two: one
 * for the V1 home with the old TIP password and no TKLM admin password, and one for the V2 home
 * with the new TIP password and the TKLM admin password, both with the same JDBC password. The
 * later steps read these objects, some through the getters and some straight from the
 * package-private fields, as PostMigrationTasks does with dbInstOwner. Any field not passed to the
 * constructor stays null, or 0 for dbPort, until a step sets it, and no setter checks its value.
 */
package com.ibm.tklm.migration.tklmv1;

import java.sql.Connection;
import java.util.Properties;

/**
 * The purpose of this class is to hold the properties of the IBM Tivoli Key Lifecycle
 * Manager source and destination installations and also to provide getter and setter methods
 * for these properties. 
 */
public class MigrationProps {
	String keyStoreName;
	String hostname;
	String tipHomeDir;
	/**
	 * For the V2 object, setTKLMHome in main sets this to MigrateUtil.TKLMV2_ROOT, but only after
	 * it has checked that the TIP home is an existing directory.
	 */
	String tklmHome;
	String dataStoreFileName = null;
	PropsUtil dataStoreProps;

	String configFileName;
	/**
	 * Set only through setConfigFileNameSaved, which builds it from configFileName.
	 */
	String configFileNameSaved;
	PropsUtil configFileProps;
	PropsUtil db2SrcitProps;

	String tipsProsFileName;
	/**
	 * This default user name stays in place unless setTklmAdmin replaces it.
	 */
	String tklmAdmin = "TKLMAdmin";
	Properties tipProps;

	String keyStoreFileName;
	String trustStoreFileName;
	String masterKSFileName;

	String keyStorePath = null;

	String dbName = null;
	String dbInstOwnerHome = null;
	String dbInstOwner = null;
	String db2Location = null;
	String jdbcPwd = null;
	String tklmAdminPwd = null;

	/**
	 * 0 means no port has been set yet.
	 */
	int dbPort = 0;

	/**
	 * This class only stores whatever connection a step hands it; it never opens or closes it.
	 */
	Connection connection = null;

	String tipAdmin = null;
	/**
	 * Both the getTipPassword/setTipPassword pair and the getTipAdminPwd/setTipAdminPwd pair read
	 * and write this one field.
	 */
	String tipAdminPwd = null;

	public static MigrationProps theInst = null;

	/**
	 * There is no setter for tklmAdminPwd, so it is fixed here; the V1 object passes null for it.
	 */
	public MigrationProps(String tipHomeDir, String jdbcPwd, String tipAdminPwd, String tklmAdminPwd) {
		this.tipHomeDir = tipHomeDir;
		this.jdbcPwd = jdbcPwd;
		this.tipAdminPwd = tipAdminPwd;
		this.tklmAdminPwd = tklmAdminPwd;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection conn) {
		this.connection = conn;
	}

	public String getJdbcPwd() {
		return jdbcPwd;
	}

	public void setJdbcPwd(String jdbcPwd) {
		this.jdbcPwd = jdbcPwd;
	}

	public String getTipAdmin() {
		return tipAdmin;
	}

	public void setTipAdmin(String tipAdmin) {
		this.tipAdmin = tipAdmin;
	}

	/**
	 * Returns the same field as getTipAdminPwd, so a value set through either setter shows up in
	 * both getters.
	 */
	public String getTipPassword() {
		return tipAdminPwd;
	}

	public void setTipPassword(String tipPassword) {
		this.tipAdminPwd = tipPassword;
	}

	public String getTipAdminPwd() {
		return tipAdminPwd;
	}

	public void setTipAdminPwd(String tipAdminPwd) {
		this.tipAdminPwd = tipAdminPwd;
	}

	public String getTklmAdminPwd() {
		return tklmAdminPwd;
	}

	public PropsUtil getDataStoreProps() {
		return dataStoreProps;
	}

	public void setDataStoreProps(PropsUtil dataStoreProps) {
		this.dataStoreProps = dataStoreProps;
	}

	public String getKeyStoreFile() {
		return keyStoreFileName;
	}

	public void setKeyStoreFile(String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}

	public String getMasterKSFile() {
		return masterKSFileName;
	}

	public void setMasterKSFile(String masterKSFileName) {
		this.masterKSFileName = masterKSFileName;
	}

	public String getTipHomeDir() {
		return tipHomeDir;
	}

	public void setTipHomeDir(String tipHomeDir) {
		this.tipHomeDir = tipHomeDir;
	}

	public Properties getTipProps() {
		return tipProps;
	}

	public void setTipProps(Properties tipProps) {
		this.tipProps = tipProps;
	}

	public String getTipPropsFile() {
		return tipsProsFileName;
	}

	public void setTipPropsFile(String tipsProsFileName) {
		this.tipsProsFileName = tipsProsFileName;
	}


	public String getTrustStoreFileName() {
		return trustStoreFileName;
	}

	public void setTrustStoreFile(String trustStoreFileName) {
		this.trustStoreFileName = trustStoreFileName;
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	public PropsUtil getConfigFileProps() {
		return configFileProps;
	}

	public void setConfigFileProps(PropsUtil configFileProps) {
		this.configFileProps = configFileProps;
	}

	public void setDataStoreFileName(String dataStoreFileName) {
		this.dataStoreFileName = dataStoreFileName;
	}

	public String getTklmHome() {
		return tklmHome;
	}

	public void setTklmHome(String tklmHome) {
		this.tklmHome = tklmHome;
	}

	public String getDb2Location() {
		return db2Location;
	}

	public void setDb2Location(String db2Location) {
		this.db2Location = db2Location;
	}

	public String getDbInstOwnerHome() {
		return dbInstOwnerHome;
	}

	public void setDbInstOwnerHome(String dbInstOwnerHome) {
		this.dbInstOwnerHome = dbInstOwnerHome;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbInstOwner() {
		return dbInstOwner;
	}

	public void setDbInstOwner(String dbInstOwner) {
		this.dbInstOwner = dbInstOwner;
	}

	public int getDbPort() {
		return dbPort;
	}

	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public PropsUtil getDb2SrcitProps() {
		return db2SrcitProps;
	}

	public void setDb2SrcitProps(PropsUtil db2SrcitProps) {
		this.db2SrcitProps = db2SrcitProps;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getKeyStoreName() {
		return keyStoreName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public String getConfigFileNameSaved() {
		return configFileNameSaved;
	}

	/**
	 * Appends the suffix to configFileName as it is at call time, so setConfigFileName must run
	 * first. For example, "a.properties" becomes "a.properties.migrationInProgress". Called before
	 * that, it gives "null.migrationInProgress", and a later change to configFileName does not
	 * update it.
	 */
	public void setConfigFileNameSaved() {
		this.configFileNameSaved = configFileName + ".migrationInProgress";
	}

	public String getTklmAdmin() {
		return tklmAdmin;
	}

	public void setTklmAdmin(String tklmAdmin) {
		this.tklmAdmin = tklmAdmin;
	}
}
