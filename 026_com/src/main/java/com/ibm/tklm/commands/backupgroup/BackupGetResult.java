/*
 * Reports the outcome of the last backup. It asks the shared backup client for an integer result
 * code and turns it into "(code) label": 0 succeeded, 1 failed, 2 partial success, anything else
 * unknown status. It prints that line, underlined with '=', after a status message. Any
 * KLMException is recorded in the command result instead of being thrown.
 */
package com.ibm.tklm.commands.backupgroup;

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
 * Get the result of a backup
 */
@RestrictAdministration
public class BackupGetResult extends AbstractBackupCommand {

    public BackupGetResult(CommandMetadata cmdData)
        throws CommandNotFoundException {
        super(cmdData);
    }

    public BackupGetResult(CommandData cmdData)
        throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        // Every switch branch assigns status before it is printed.
        String status = null;
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
            // The call takes one argument, and null is passed here.
            int backupResult = client.getBackupResult(null );
            // 0 = success, 1 = failure, 2 = partial success
            switch (backupResult) {
            case 0:
            	status = "(" + backupResult + ") " + getLabel(LABEL_OPERATION_SUCCEEDED, null);
            	break;
            case 1:
            	status = "(" + backupResult + ") " + getLabel(LABEL_OPERATION_FAILED, null);
            	break;
            case 2:
            	// In this branch no space follows the closing parenthesis, so code 2 prints "(2)"
            	// directly followed by the label, and the underline is one character shorter than
            	// in the other cases.
            	status = "(" + backupResult + ")" + getLabel(LABEL_OPERATION_PARTIAL_SUCCESS, null);
            	break;
            default:
            	// For example, a code of 7 gives "(7) " plus the unknown-status label.
            	status = "(" + backupResult + ") " + getLabel(LABEL_OPERATION_STATUS_UNKNOWN, null);
            	break;
            }
            CharArrayWriter chWtr = new CharArrayWriter(40);
            PrintWriter wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));
            String hdr = status;
            wtr.println(status);
            // The underline matches the status line's length.
            char[] ul = new char[hdr.length()];
            Arrays.fill(ul, '=');
            wtr.println(ul);
            wtr.println();
            // Closing flushes buffered output so that chWtr.toString() holds the full text.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
