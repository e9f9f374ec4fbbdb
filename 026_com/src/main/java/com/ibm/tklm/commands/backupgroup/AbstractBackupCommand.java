/*
 * Base class for backup commands. Both constructors fetch the BackupService singleton once into a
 * static client that every subclass shares. If that lookup fails, the exception is stored in the
 * inherited getSvcException instead of being thrown, so construction still succeeds.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.BackupService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

/*
 * Base class for backup commands.
 */
@RestrictAdministration
public abstract class AbstractBackupCommand extends AbstractTKLMCommand {
	 /**
	  * Shared by all backup subclasses; once set, later constructions skip the lookup.
	  */
	 protected static BackupService client;
	/**
	 * Label keys that result-reporting subclasses pass to getLabel.
	 */
	public static final String LABEL_OPERATION_SUCCEEDED = "tklm.commands.operation.succeeded";
	public static final String LABEL_OPERATION_PARTIAL_SUCCESS = "tklm.commands.operation.partial.success";
	public static final String LABEL_OPERATION_FAILED = "tklm.commands.operation.failed";
	public static final String LABEL_OPERATION_STATUS_UNKNOWN = "tklm.commands.operation.unknownStatus";

    /**
     * @param cmdData
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
	public AbstractBackupCommand(CommandData cmdData)
	throws CommandNotFoundException, CommandLoadException {

		super(cmdData);
        // The client is fetched only while it is still null, so a failed lookup is retried by the
        // next command that is constructed.
        if (client == null) {
            try {
            	client =  BackupService.getInstance();
            } catch (com.ibm.tklm.common.exception.KLMException e) {
            	getSvcException = e;
            }
        }
	}

    public AbstractBackupCommand(CommandMetadata cmdData)
    throws CommandNotFoundException {
        super(cmdData);
        if (client == null) {
            try {
            	client = BackupService.getInstance();
            } catch (KLMException e) {
            	getSvcException = e;
            }
        }
    }
}
