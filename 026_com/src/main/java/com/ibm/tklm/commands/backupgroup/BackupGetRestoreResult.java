/*
 * Reports the outcome of the last restore. It asks the shared backup client for an integer result
 * code and turns it into "(code) label", using label keys from the base class. It then prints that
 * line, underlined with '=', after a status message. Codes other than 0 and 1 print the
 * unknown-status label, and any KLMException goes into the command result.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Get the result of a restore
 */
@DelModRestricted
@DualClusterRestricted
@RestrictAdministration
public class BackupGetRestoreResult extends AbstractBackupCommand {

    public BackupGetRestoreResult(CommandMetadata cmdData)
        throws CommandNotFoundException {
        super(cmdData);
    }

    public BackupGetRestoreResult(CommandData cmdData)
        throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
    	// Every switch branch assigns status, so it is never null by the time it is printed.
    	String status = null;
    	
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
            // The call takes one argument, and null is passed here.
            int restoreResult = client.getRestoreResult(null);
            // 0 = success, 1 = failure
            switch (restoreResult) {
            case 0:
            	status = "(" + restoreResult + ") " + getLabel(LABEL_OPERATION_SUCCEEDED, null);
            	break;
            case 1:
            	status = "(" + restoreResult + ") " + getLabel(LABEL_OPERATION_FAILED, null);
            	break;
            default:
            	// For example, a code of 5 produces "(5) " followed by the unknown-status label.
            	status = "(" + restoreResult + ") " + getLabel(LABEL_OPERATION_STATUS_UNKNOWN, null);
            	break;
            }
            CharArrayWriter chWtr = new CharArrayWriter(40);
            PrintWriter wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));
            String hdr = status;
            wtr.println(status);
            // The underline has one '=' for each character of the status line.
            char[] ul = new char[hdr.length()];
            Arrays.fill(ul, '=');
            wtr.println(ul);
            wtr.println();
            // Closing flushes the PrintWriter into the char array before it is converted to text.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
