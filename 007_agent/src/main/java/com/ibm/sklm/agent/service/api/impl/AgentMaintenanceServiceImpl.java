/*
 * Runs as a periodic agent service whose only work is trimming the data synchronization folder.
 * performService calls purgeDataSynchronizationBackups, which reads the allowed backup count from
 * config. It then calls checkBackupFileNum to delete the oldest matching backup jar when there are
 * more than that count. getInstance hands out one shared instance, initService and destroyService
 * do nothing, and getInterval returns the interval from config or a default of 3600. Errors during
 * a purge are logged and surface only as a return code of -1.
 */
package com.ibm.sklm.agent.service.api.impl;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.service.api.AbstractAgentService;
import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Periodic maintenance service that purges old data synchronization backups.
 */
public class AgentMaintenanceServiceImpl extends AbstractAgentService
{
	// The debug object
	private static AgentLogger debug = AgentLogger.getInstance();

	// the class name
	private static final String CLASS_NAME = AgentMaintenanceServiceImpl.class
			.getName();

	// the service name
	private static final String SERVICE_NAME = "AgentMaintenanceService";

	// the default interval for this task
	private long interval = 1 * 3600;

	// The instance of this service
	private static AgentMaintenanceServiceImpl agentMaintenanceServiceImpl;

	/**
	 * Constructor.
	 */
	private AgentMaintenanceServiceImpl()
	{
	}

	/**
	 * Gets the single instance of AgentMaintenanceServiceImpl.
	 *
	 * @return single instance of AgentMaintenanceServiceImpl
	 * @throws KLMException
	 *             the KLM exception
	 */
	public static AgentMaintenanceServiceImpl getInstance() throws KLMException
	{
		// Created on the first call; every later call returns the same object.
		if (agentMaintenanceServiceImpl == null)
		{
			agentMaintenanceServiceImpl = new AgentMaintenanceServiceImpl();
		}

		return agentMaintenanceServiceImpl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#initService(com.ibm.sklm.agent.config
	 * .helper.AgentConfigHelper, java.util.Map)
	 */
	@Override
	public void initService(AgentConfigHelper agentConfig, Map customProps)
			throws AgentException
	{
		// Nothing to initialize for this service.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.sklm.agent.service.api.AbstractAgentService#performService(java
	 * .sql.Connection, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance)
	 */
	@Override
	public int performService(Connection conn, KMTMultiMasterInstance selfInst)
			throws AgentException
	{
		final String METHOD_NAME = "performService()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);

		// checks and purges the data sync backups.
		int returnCode = purgeDataSynchronizationBackups();
		// A non-zero code from the purge is passed straight back to the caller; otherwise the
		// service reports 0.
		if (returnCode != 0)
		{
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Error while purging the data synchronization backups");
			return returnCode;
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	private int purgeDataSynchronizationBackups()
	{
		final String METHOD_NAME = "purgeDataSynchronizationBackups";
		debug.entry("all", CLASS_NAME, METHOD_NAME);
		try
		{
			String dataSynchDir = TKLMUtil
					.getDataSynchronizationFolderPath();
			File dataSynchDirFile = new File(dataSynchDir);

			// No folder means there are no backups yet, so the purge is skipped and counts as
			// success.
			if (dataSynchDirFile.exists())
			{
				int backupNum = 2; // the default value
				String backupMaxNum = null;

				try
				{
					// A KLMException while reading config is only logged, which leaves
					// backupMaxNum null so the default of 2 applies.
					Config config = TKLMUtil.getConfig(true);
					backupMaxNum = (String) config
							.get("data.synchronizing.svc.MaxBackupNum");
				}
				catch (KLMException e)
				{
					debug.trace(
							"AGENT",
							CLASS_NAME,
							"checkBackupFileNum",
							"Exception when retrieving the data.synchronizing.svc.MaxBackupNum from the config file", e);
				}

				// The configured limit must lie within 2 to 10. For example, 5 is kept, while 1 or
				// 12 falls back to 2. A non-numeric value makes parseInt throw, and the outer
				// catch turns that into a return of -1.
				if (backupMaxNum != null)
				{
					backupNum = Integer.parseInt(backupMaxNum);
					if (backupNum < 2
							|| backupNum > 10)
					{
						backupNum = 2;
						debug.trace(
								"AGENT",
								CLASS_NAME,
								"checkBackupFileNum",
								"data.synchronizing.svc.MaxBackupNum in the config file is not valid. Defaulting to 2");
					}
					debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
							"data.synchronizing.svc.MaxBackupNum from the config file is: "
									+ backupNum + ".");
				}
				else
				{
					backupNum = 2;
					debug.trace(
							"AGENT",
							CLASS_NAME,
							"checkBackupFileNum",
							"data.synchronizing.svc.MaxBackupNum doesn't exist in config file. Defaulting to: "
									+ backupNum + ".");
				}

				String versionNumber = "4.0.0.5";
				String filePrefix = "sklm_v"
						+ versionNumber;

				String fileSuffix = "_backup.jar";

				// the backup timestamp sits at characters 14 to 28 of the file name
				checkBackupFileNum(dataSynchDirFile.getAbsolutePath(),
						backupNum, filePrefix, fileSuffix,
						14,
						28);
			}

		}
		catch (Exception e)
		{
			// Any failure in the purge ends here and is reported as -1, including a file name too
			// short for the timestamp field or a field that is not numeric.
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Error while taking the backup", e);
			return -1;
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return 0;
	}

	/**
	 * This method checks MaxBackupNum after appending the backup file.
	 * 
	 * 
	 * @return void
	 */
	private void checkBackupFileNum(String backupDir, int backupNum,
			String filePrefix, String fileSuffix, int dateStart, int dateEnd)
	{
		// Collects the timestamp field of every matching file and sorts those fields as numbers.
		// If there are more files than backupNum, it deletes the one file whose name, up to
		// dateEnd, equals the prefix, an underscore and the smallest timestamp. One call removes
		// at most one file, so with 4 backups and a limit of 2, a run leaves 3 and the next run
		// brings the count to 2.
		debug.entry("AGENT", CLASS_NAME, "checkBackupFileNum");

		File folder = new File(backupDir);
		// The filter keeps names with the given prefix and suffix; matching directories are
		// dropped later by the isFile checks.
		File[] listOfFiles = folder.listFiles(new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String name)
			{
				if (name.startsWith(filePrefix) && name.endsWith(fileSuffix))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});

		debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
				"The list of files is: " + listOfFiles);

		debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
				"The list of files lenght is: " + listOfFiles.length);

		ArrayList<String> backupDates = new ArrayList<String>();
		for (int i = 0; i < listOfFiles.length; i++)
		{
			if (listOfFiles[i].isFile())
			{
				String files = listOfFiles[i].getName();

				String backupDate = files.substring(dateStart, dateEnd);
				backupDates.add(backupDate);
			}
		}
		debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
				"Finding the oldest backup file.");

		ArrayList<Long> dates = new ArrayList<Long>();
		for (int i = 0; i < backupDates.size(); i++)
		{
			// Timestamps are compared as numbers, so the smallest value is the oldest backup as
			// long as every field has the same 14-digit width.
			dates.add(Long.valueOf(backupDates.get(i)));
		}
		Collections.sort(dates);

		int backNum = backupDates.size();
		// The count includes regular files only, and a count equal to the limit deletes nothing.
		if (backNum > backupNum)
		{
			debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
					"Found more replication backup files than specified in MaxBackupNum.");

			// Built from the prefix, an underscore and the oldest timestamp, this string equals
			// the first dateEnd characters of the oldest file's name.
			String filePrefixToSearch = filePrefix + "_" + dates.get(0);

			debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
					"The file prefix to found is: " + filePrefixToSearch);

			debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
					"The list of files is: " + listOfFiles);

			debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
					"The list of files lenght is: " + listOfFiles.length);

			for (int i = 0; i < listOfFiles.length; i++)
			{
				if (listOfFiles[i].isFile())
				{
					debug.trace(
							"AGENT",
							CLASS_NAME,
							"checkBackupFileNum",
							"The selected file name from the list of file is : "
									+ listOfFiles[i]);

					String files = listOfFiles[i].getName();

					debug.trace(
							"AGENT",
							CLASS_NAME,
							"checkBackupFileNum",
							"The file which compares with  the old file is : "
									+ files);

					// The comparison ignores case, and the loop stops at the first match, so only
					// one file is removed.
					if (files.toString().substring(0, dateEnd)
							.equalsIgnoreCase(filePrefixToSearch))
					{
						debug.trace("AGENT", CLASS_NAME,
								"checkBackupFileNum", "the file name to be deleted "
										+ files.toString());

						File oldestFile = new File(backupDir + "/" + files);
						debug.trace("AGENT", CLASS_NAME,
								"checkBackupFileNum",
								"the oldest file name to be deleted "
										+ oldestFile);
						// A failed delete is only logged; the file stays, is counted again on the
						// next run, and is picked again if it is still the oldest.
						boolean success = oldestFile.delete();

						debug.trace("AGENT", CLASS_NAME,
								"checkBackupFileNum",
								"the oldest file deleted.");

						if (!success)
						{
							debug.trace(
									"AGENT",
									CLASS_NAME,
									"checkBackupFileNum",
									"Error! deleting of the replication backup file: "
											+ oldestFile + "failed.");

						}

						break;
					}
				}// End of if (listOfFiles[i].isFile())

			}

		}
		else
		{
			debug.trace("AGENT", CLASS_NAME, "checkBackupFileNum",
					"Backup files are less than specified in MaxBackupNum.");
		}
		debug.exit("AGENT", CLASS_NAME, "checkBackupFileNum");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#destroyService()
	 */
	@Override
	public void destroyService() throws AgentException
	{
		// Nothing to clean up for this service.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#getName()
	 */
	@Override
	public String getName()
	{
		return AgentMaintenanceServiceImpl.SERVICE_NAME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.sklm.agent.service.api.AbstractAgentService#getInterval()
	 */
	@Override
	public long getInterval()
	{
		// When present, the config value overrides the 3600 default; a KLMException while reading
		// also falls back to the default.
		Config config = TKLMUtil.getConfig(true);
		String intervalStr = null;
		try
		{
			intervalStr = (String) config
					.get("data.synchronizing.svc.interval");
			if (intervalStr != null)
			{
				return Long.parseLong(intervalStr);
			}
		}
		catch (KLMException e)
		{
			debug.trace("AGENT", CLASS_NAME, "getInterval",
					"Error while reading the interval", e);
		}

		return interval;
	}


}
