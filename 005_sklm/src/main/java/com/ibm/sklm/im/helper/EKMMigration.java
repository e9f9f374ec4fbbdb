/*
 * Generates a platform-specific migration script from a template and fills in installation paths.
 * run checks that exactly four parameters were given, though it only reads the first three: a home
 * directory, a migration directory and a config file path. The first two must already exist. It
 * reads migratetemp.sh or migratetemp.bat under migration/bin of the migration directory and
 * writes migrate.sh or migrate.bat beside it. Lines that set the three known variables get the
 * matching path appended, and every other line is copied unchanged.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.sklm.common.installer.SKLMLogger;
import com.ibm.sklm.im.helper.internal.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class EKMMigration {
	ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());
	private final String CLASS_NAME = "EKMMigration";
	
	/**
	 * Tag passed with the class and method name to each debug log call, so these entries can be
	 * grouped by source.
	 */
	protected final String PLUGIN_NAME = "INSTALL";
	protected SKLMLogger debug = SKLMLogger.getLogger();

	/**
	 * Throws CoreException before touching any file when the parameter count is wrong or either of
	 * the first two paths is absent.
	 */
	public void run(IInvokeContext context, String[] parameters, PrintWriter writer, IProgressMonitor monitor) throws Exception 
	{
		final String strMethodName = "run()";
		int mcount=4;
		if( parameters==null || parameters.length != mcount )
		{
			// For null parameters the message reports 0 as the actual count, so the message is
			// still built without indexing a null array.
			String msg = Messages.bind( Messages.Message_InvalidNumberOfParameters$message,
					new Object[]{ CLASS_NAME, Integer.valueOf(mcount), Integer.valueOf(parameters != null ? parameters.length : 0) } );
			IStatus status = IMStatuses.ERROR.get( Messages.Message_InvalidNumberOfParameters$uuid, Messages.Message_InvalidNumberOfParameters$explanation, Messages.Message_InvalidNumberOfParameters$useraction, 0, msg, new Object[0] );
			throw new CoreException(status);
		}
		
		// exists() accepts a plain file as well as a directory, so this only guarantees the path
		// is present.
		File tip2Home = new File(parameters[0]);
		if(!tip2Home.exists()){
			String msg = Messages.bind( Messages.Message_FileDoesNotExist$message, parameters[0] );
			IStatus status = IMStatuses.ERROR.get( Messages.Message_FileDoesNotExist$uuid, Messages.Message_FileDoesNotExist$explanation, Messages.Message_FileDoesNotExist$useraction, 0, msg, new Object[0]);
			throw new CoreException(status);
		}
		
		File migrationDir = new File(parameters[1]);
		if(!migrationDir.exists()){
			String msg = Messages.bind( Messages.Message_FileDoesNotExist$message, parameters[1] );
			IStatus status = IMStatuses.ERROR.get( Messages.Message_FileDoesNotExist$uuid, Messages.Message_FileDoesNotExist$explanation, Messages.Message_FileDoesNotExist$useraction, 0, msg, new Object[0]);
			throw new CoreException(status);
		}
		
		// The config path is never checked; it is only written as text into the generated script.
		File configFileName = new File(parameters[2]);
		
		String ext = ".sh";
		if (Util.isWindows()) {
			ext = ".bat";
		}
		// Paths are built by plain concatenation with forward slashes: with a migration directory
		// of /opt/m on Linux, the template is /opt/m/migration/bin/migratetemp.sh.
		File inputFile = new File(migrationDir +	"/migration/bin/migratetemp" + ext);
		File tempscript = new File(migrationDir +	"/migration/bin/migrate" + ext);
		debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, "inputFile :" + inputFile + ", Exist :" + inputFile.exists());
		debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, "tempscript :" + tempscript + ", Exist :" + tempscript.exists());
	    BufferedReader br = null;
	    BufferedWriter out = null;
		try {
			br = new BufferedReader( new FileReader(inputFile));
		} catch (FileNotFoundException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, " Getting reader object for file " + inputFile.getAbsolutePath(), e);
			e.printStackTrace();		
			// A missing template is rethrown after logging, so no output script is created in that
			// case.
			throw e;
		}
		// A failure to open the writer is logged but not rethrown.
		try {
			out = new BufferedWriter(new FileWriter(tempscript));
		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, " Getting writer object for file " + tempscript.getAbsolutePath(), e);
			e.printStackTrace();		
		}
	    String TIP2_LINE = "export TIP2_HOME=";
	    String CFG_LINE = "export CONFIGFILENAME=";
		String MI_LINE = "export MIGRATION_HOME=";
		// The lines are matched case-sensitively, so on Windows the template must use exactly
		// these prefixes, including the capital S in Set for the config line.
		if (Util.isWindows()) {
			TIP2_LINE = "set TIP2_HOME=";
			CFG_LINE = "Set CONFIGFILENAME=";
			MI_LINE = "set MIGRATION_HOME=";
		}
	    String line = null;
	    try {
			// Copy the template, appending the actual paths to the variable assignment lines
			while ((line = br.readLine()) != null ) {
			    String trimmed = line.trim();
			    // The match uses the trimmed line but the original line is written, which keeps
			    // its indentation. The first matching branch wins, and the path is appended after
			    // the whole line, so "export TIP2_HOME=" becomes "export TIP2_HOME=/opt/tip".
			    if (trimmed.contains(TIP2_LINE)) {
			    	out.write(line + tip2Home + System.getProperty("line.separator"));
			    } else if (trimmed.contains(CFG_LINE)) {
			    	out.write(line + configFileName + System.getProperty("line.separator"));
			    } else if (trimmed.contains(MI_LINE)) {
			    	// MIGRATION_HOME gets the migration subdirectory: /opt/m becomes
			    	// /opt/m/migration.
			    	out.write(line + migrationDir + "/migration" + System.getProperty("line.separator"));
			    } else {
			    	// Every line is rewritten with the platform line separator, so the output uses
			    	// native line endings whatever the template used.
			    	out.write(line + System.getProperty("line.separator"));
			    }
			}
		} catch (IOException e) {
			debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, " Error ", e);
			e.printStackTrace();	
		}
	    
	    try
	    {
	      // Closing flushes the buffered writer; until then the generated script may be empty or
	      // partial on disk.
	      if (out != null) {
	    	  out.close();
	      }
	    }
	    catch(IOException ex)
	    {
	    	ex.printStackTrace();	
	    }	    
		debug.log(PLUGIN_NAME, CLASS_NAME, strMethodName, " File Exist " + tempscript.getAbsolutePath() + ", status : " + tempscript.exists());		
	}
}
