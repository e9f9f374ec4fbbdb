/*
 * Removes the old TKLM data sources, web application and UI from the v1 TIP by running
 * platform-specific scripts. undeploy() reads three MigrateStatus flags. If any step is still
 * pending, it calls startStopTip for the v2 and then the v1 properties with false. It then runs
 * each pending step in turn. Each step builds a command from the v2 and v1 TIP homes and the v1
 * TIP admin credentials, runs it in the TKLMV2_ROOT migration directory, and sets its flag through
 * updateProgress only after the script returns without an exception. A step that fails is logged
 * as a CTGKS0148W warning and the remaining steps still run.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;

public class UndeployTKLMV1 {

    private MigrationProps v1MigrationProps;
    private MigrationProps v2MigrationProps;
    private static final KMSDebug debug = KMSDebug.getInstance(); 
    private final static String className = UndeployTKLMV1.class.getName();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    
	/**
	 * v1 properties supply the old TIP home and admin credentials; v2 properties supply the new
	 * TKLM home and TIP home.
	 */
	UndeployTKLMV1(MigrationProps v1MigrationProps, MigrationProps v2MigrationProps) {
		this.v1MigrationProps = v1MigrationProps;
		this.v2MigrationProps = v2MigrationProps;
	}

	// * Remove TKLM DataSources
	// * Remove TKLM war. 
	// * Remove TKLM UI.
    public void undeploy() throws KLMException{
       
		// A true flag means the step finished in an earlier run, so it is skipped now.
		boolean dsremoved =  MigrateStatus.getBoolean("migrate.removedds");
		boolean warremoved = MigrateStatus.getBoolean("migrate.removedwar");
		boolean uiremoved = MigrateStatus.getBoolean("migrate.removedui");
		
        // startStopTip is called only when at least one step is pending; when all three flags are
        // true, nothing is run at all.
        if(dsremoved ==  false ||
        		warremoved ==  false ||
        				uiremoved ==  false) {
            MigrateUtil.startStopTip(v2MigrationProps,0,false);
            MigrateUtil.startStopTip(v1MigrationProps,1,false);
        }
        
        if(dsremoved ==  false) {
            try {
            	// A failure here is logged and swallowed, leaving migrate.removedds false, so a
            	// later call to undeploy() tries this step again.
            	this.removeTKLMDataSources();
        	} catch(Exception e) {
        		MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0148W",new Object[]{"Datasources"}));
        	}
        }

        if(warremoved ==  false) {
            try {
            	this.undeployTKLMWar();
        	} catch(Exception e) {
        		MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0148W",new Object[]{"application"}));
        	}
        }
        
        if(uiremoved ==  false) {
            try {
            	this.undeployTKLMUi();
        	} catch(Exception e) {
        		MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0148W",new Object[]{"Graphical User Interface"}));
        	}
        }
        
        return;
    } 



    /**
     * Script arguments, in order, are the v2 TIP home, the v1 TIP home, the v1 admin user, the v1
     * admin password and the log file name; on Windows they are joined raw with spaces, elsewhere
     * each value is passed through quoteForShell.
     */
    public void undeployTKLMWar() throws KLMException {

    	final String methodName = "undeployTKLMWar";

    	String tklmV2Home = v2MigrationProps.getTklmHome();
        String migrationDirectory = tklmV2Home+File.separator+"migration";
        String operationMode  = null;
        String startStopTIP  = null;
        String tipHomeDirV1 = v1MigrationProps.getTipHomeDir();
        String tipHomeDirV2 = v2MigrationProps.getTipHomeDir();
        String removeWarParams = tipHomeDirV2 + " "+ tipHomeDirV1 + " " +  v1MigrationProps.getTipAdmin() + " " +  v1MigrationProps.getTipAdminPwd();
        String logFileName      = "removewar.log";
        String newLine = System.getProperty("line.separator");
 
    	 String cmd ="";
         String shall = "";
         if(MigrateUtil.isWindows()) {
           	 // The trailing quote closes the quoted script path, giving for example cmd /c
           	 // ""<dir>removewar.bat" args removewar.log "; cmd /c strips the outer pair of quotes
           	 // and keeps the quoted path.
           	 shall = MigrateUtil.SCRIPT_DIR +"removewar.bat"+"\"";
             cmd ="cmd /c \"\"" + shall + " " + removeWarParams + " "+ logFileName+" \"";
         } else {
        	 shall = MigrateUtil.SCRIPT_DIR +"removewar.sh";
             cmd =shall + " " + MigrateUtil.quoteForShell(tipHomeDirV2) + " " + MigrateUtil.quoteForShell(tipHomeDirV1) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdmin()) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdminPwd()) + " "+ logFileName;
         }
         
         String runDirectory = MigrateUtil.TKLMV2_ROOT + File.separator+"migration" + File.separator ;
         try {
        	 	// updateProgress is reached only if executeCmd returns normally, so a failed
        	 	// script leaves migrate.removedwar false.
        	 	MigrateUtil.executeCmd(cmd,  runDirectory,  logFileName, true);
				 debug.exit("migrate", className, methodName,"TKLM WAR removed successfully.");
				 this.updateProgress("migrate.removedwar");
				 
        }catch(Exception e) {
        	throw new KLMException(e);
        }
        return;
	}



	/**
	 * Follows the same command pattern as undeployTKLMWar but runs removeds, and sets
	 * migrate.removedds only after the script returns normally.
	 */
	public void removeTKLMDataSources() throws KLMException {

    	final String methodName = "removeTKLMDataSources";
         String tklmHome = v2MigrationProps.getTklmHome();
         String migrationDirectory = tklmHome+File.separator+"migration";
         String operationMode  = null;
         String startStopTIP  = null;
         String tipHomeDirV1 = v1MigrationProps.getTipHomeDir();
         String tipHomeDirV2 = v2MigrationProps.getTipHomeDir();
         String removeDataSourcesParams = tipHomeDirV2 + " "+ tipHomeDirV1 + " " +  v1MigrationProps.getTipAdmin() + " " +  v1MigrationProps.getTipAdminPwd();
         String logFileName      = "removedatasources.log";
         String newLine = System.getProperty("line.separator");
  
     	 String cmd ="";
        
         String shall = "";
         if(MigrateUtil.isWindows()) {
           	 shall = MigrateUtil.SCRIPT_DIR +"removeds.bat"+"\"";
             cmd ="cmd /c \"\"" + shall + " " + removeDataSourcesParams + " removeds.log \"";
         } else {
        	 shall = MigrateUtil.SCRIPT_DIR +"removeds.sh";
             cmd =shall + " " + MigrateUtil.quoteForShell(tipHomeDirV2) + " " + MigrateUtil.quoteForShell(tipHomeDirV1) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdmin()) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdminPwd()) + " removeds.log";
         }
         String runDirectory = MigrateUtil.TKLMV2_ROOT + File.separator+"migration" + File.separator ;
         try {
         		MigrateUtil.executeCmd(cmd,  runDirectory,  logFileName, true);
				 this.updateProgress("migrate.removedds");
				 debug.exit("migrate", className, methodName,"TKLM datasources removed successfully.");
         	}catch(Exception e) {
        	throw new KLMException(e);
         	}
         return;
 	}

	/**
	 * Runs removetklmui in the same way as the other two steps and sets migrate.removedui on
	 * success.
	 */
	private void undeployTKLMUi() throws KLMException {
       	final String methodName = "undeployTKLMUi";
        String tklmHome = v2MigrationProps.getTklmHome();
        String migrationDirectory = tklmHome+File.separator+"migration";
        String operationMode  = null;
        String startStopTIP  = null;
        String tipHomeDirV1 = v1MigrationProps.getTipHomeDir();
        String tipHomeDirV2 = v2MigrationProps.getTipHomeDir();
        String removeTKLMUiParams = tipHomeDirV2 + " "+ tipHomeDirV1 + " " +  v1MigrationProps.getTipAdmin() + " " +  v1MigrationProps.getTipAdminPwd();
        String logFileName      = "removetklmui.log";
        String newLine = System.getProperty("line.separator");
 
    	String cmd ="";
        String shall = "";
        if(MigrateUtil.isWindows()) {
          	 shall = MigrateUtil.SCRIPT_DIR +"removetklmui.bat"+"\"";
            cmd ="cmd /c \"\"" + shall + " " + removeTKLMUiParams + " "+ logFileName+" \"";
        } else {
       	 shall = MigrateUtil.SCRIPT_DIR +"removetklmui.sh";
            cmd =shall + " " + MigrateUtil.quoteForShell(tipHomeDirV2) + " " + MigrateUtil.quoteForShell(tipHomeDirV1) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdmin()) + " " + MigrateUtil.quoteForShell(v1MigrationProps.getTipAdminPwd()) + " "+ logFileName;
        }
        String runDirectory = MigrateUtil.TKLMV2_ROOT + File.separator+"migration" + File.separator ;
        try {
        	 	MigrateUtil.executeCmd(cmd,  runDirectory,  logFileName, true);
				 this.updateProgress("migrate.removedui");
				 debug.exit("migrate", className, methodName,"TKLM UI removed successfully.");
				 
        }catch(Exception e) {
        	throw new KLMException(e);
        }
        return;
	}
	
	/**
	 * Given a resource key, update the status of the resource to be done (true).
	 * @param key
	 * @throws KLMException
	 */
	public void updateProgress(String key) throws KLMException {
		
		// The flag is written to disk immediately after each step, so an interrupted undeploy
		// keeps the steps it already finished; a write failure is traced and rethrown as a
		// KLMException.
		final String methodName = "updateProgress";
		
		try {
			MigrateStatus status = MigrateStatus.getInstance();
			// set the status
			status.replace(key, "true");
			status.write();
		}  catch (Exception e1)  {
			debug.trace("migrate", className, methodName, "Cannot update the status for undeploying Tivoli Key Lifecycle Manager V1 application");
			debug.trace("migrate", className, methodName, e1);
			throw new KLMException (e1);
		}
		debug.exit("migrate", className, methodName);
	}


}
