/*
 * Collects version details for the running server and stores them in the shared Versions
 * singleton, but only for a caller who holds the Version_Info permission. Once Versions reports
 * itself complete, that instance is returned unchanged. Otherwise the method builds each value in
 * turn. The JRE comes from system properties and the database from JDBC metadata. The image level
 * is read from KMT_VERSIONINFO. The application-server version comes from running a version script
 * and scanning its output. Everything is then written in one call, and any failure while reading
 * becomes KLMException CTGKM0929E.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.InfoServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Pattern;

public class InfoServiceImpl extends InfoServiceSpi	{
	private static KMSDebug debug = APIUtil.getDebug();
	private static String className =  InfoServiceImpl.class.getName();
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();
	
	public InfoServiceImpl()	throws KLMException{
		
	}

	@Override
	public Versions getVersions(KLMUserSession user) throws KLMException {
		debug.serviceEntry("klmapi", className, "getVersions");
        
		// The permission check comes before the cache shortcut, so even a cached answer needs
		// Version_Info permission.
		authService.checkPermission(user,  KLMOperation.Version_Info, new KLMConfig());
		
		if (Versions.isComplete())	{
			return Versions.getInstance();
		}
		
		Versions v = Versions.getInstance();
		
		String javaVersion = "JRE " + System.getProperty("java.version") + " " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
		String DBVersion = "";
        String imageTag = ""; 
		String command;
		try {
			DatabaseMetaData dbMetdaData = ConnectionFactory.getInstance().getConnection().getMetaData();
			DBVersion = dbMetdaData.getDatabaseProductName() + " " + dbMetdaData.getDatabaseProductVersion();	
		}
		catch (Exception ex) {
			debug.trace("klmcli", className, "doCmdExecute", ex);
			throw new KLMException("CTGKM0929E");
		}
		
		try {
			Connection conn = ConnectionFactory.getInstance().getConnection();
			Statement stmt = conn.createStatement();
			// Only the first row is read; an empty table leaves imageTag as "".
			ResultSet rs = stmt.executeQuery("SELECT IMAGE_LEVEL FROM KMT_VERSIONINFO");
			if (rs.next()) {
				imageTag = rs.getString("IMAGE_LEVEL");
				
			}
			// A stored value equal to IMAGE_TAG_TOKEN is reported as an empty image tag.
			if (imageTag != null && imageTag.equals(IMAGE_TAG_TOKEN)) {
				imageTag = "";
			}
		} catch (Exception ex) {
			debug.trace("klmcli", className, "getting image tag", ex);
			throw new KLMException("CTGKM0929E");

		}
		
		String WASVersion = null;
		String agentVersion = "";
		try {
			
			// Inside a container, productInfo is run from a path relative to WAS_HOME; otherwise
			// the script chosen by generateCommand is used.
			if (PropertyChecker.isRunningInContainer())	{
				
				command = System.getenv("WAS_HOME") + "/../bin/productInfo";	
				Runtime r = Runtime.getRuntime();
				String line = null;
				Process proc = null;
				try {					
					proc = r.exec(new String[] { command, "version"} );
				} catch (Exception e) {
					debug.error("klmcli", className, "doCmdExecute", "error executing " + command + " version", e);
				}
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String versionLine = "";
				while ((line = reader.readLine()) != null) {
					if (line.contains("Product version:"))	{
						versionLine = new String(line);
						break;
					}
				}
				
				if (!versionLine.isEmpty())	{
					// Spaces are stripped first, then a 15-character prefix is cut off. For
					// example, "Product version: 1.2" becomes "Productversion:1.2", and
					// substring(15) gives "1.2".
					WASVersion = versionLine.replaceAll(" ", "").substring("Product version".length());
				} else	{
					WASVersion = "";
				}
				
			} else	{
				command = generateCommand();
				
				Runtime r = Runtime.getRuntime();
				Process proc = null;
				try {					
					proc = r.exec(command);
				} catch (Exception e) {
				    e.printStackTrace();
					// If the first exec throws, the same command is retried wrapped in double
					// quotes.
					proc = r.exec("\"" + command + "\"");
				}
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line;
				String versionLine = "";
				boolean isReadVersion = false;
				while ((line = reader.readLine()) != null) {
					
					// A "Name" line that names the server product arms isReadVersion. The next
					// line containing "Version" is then taken and the scan stops, so Version lines
					// for other products are skipped.
					if (line.contains("Name")) {
						if (line.contains("IBM WebSphere Application Server")){
							isReadVersion = true;
						}
						
					}
					
					if (line.contains("Version")){
						if (isReadVersion){
							versionLine = new String(line);
							isReadVersion = false;
							break;
						}
					}
				}
				
				if (!versionLine.isEmpty())	{
					
					// "Version 1.2" becomes "Version1.2", and dropping the first 7 characters
					// leaves "1.2". Any text after the word, such as a colon, stays in the result.
					WASVersion = versionLine.replaceAll(" ", "").substring("Version".length());
					
				} else	{
					WASVersion = "";
				}
			}
			
		} catch (Exception ex){
			debug.trace("klmcli", className, "doCmdExecute", ex);
			throw new KLMException("CTGKM0929E");
		}
		
		agentVersion = "2.0";					
		final String TKLMVersion = "4.1.0.4";
		final String TKLMBuild = "202201241246";			

		// All fields are written together only after every probe has succeeded. A thrown
		// KLMException therefore leaves Versions untouched by this call.
		v.setVersions(DBVersion, javaVersion, TKLMVersion, TKLMBuild, WASVersion, TKLMUtil.getOSDetails(), agentVersion, imageTag);
		
		debug.serviceExit("klmapi", className, "getVersions");
		
		return v;
	}

	/**
	 * Builds the path to versionInfo under WAS_HOME, using the .bat file when os.name starts with
	 * "Windows" and the .sh file otherwise. If WAS_HOME is unset, string concatenation puts the
	 * text "null" at the start of the path.
	 */
	private String generateCommand() {
		debug.entry("klmapi", className, "generateCommand");
		
		String wasHome = System.getenv("WAS_HOME");
		String command = "";
		if (System.getProperty("os.name").startsWith("Windows"))	{
			command = wasHome + "\\bin\\versionInfo.bat";
		} else	{
			command = wasHome + "/bin/versionInfo.sh";
		}
		
		debug.exit("klmapi", className, "generateCommand");
		return command;
	}
	/**
	 * The capture group takes the run of digits and dots that follows "Version: ".
	 */
	private final static String VERSION_PATTERN = ".*Version: ([0-9\\.]+).*";
	private static final Pattern PATTERN;
	static {
		PATTERN = java.util.regex.Pattern.compile(VERSION_PATTERN);
	}
	private static final String LINUX_COMMAND = "sh /usr/ibm/common/acsi/bin/listIU.sh";
	/**
	 * getVersions treats an image level equal to this value as empty.
	 */
	private static final String IMAGE_TAG_TOKEN = "@IMAGELEVEL@";
}
