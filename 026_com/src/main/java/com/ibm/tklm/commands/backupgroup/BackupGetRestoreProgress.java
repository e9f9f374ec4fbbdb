/*
 * Reports the current restore phase. It fetches an integer progress value from the shared backup
 * client, maps it to a RESTORE_PROGRESS constant, and prints a status message followed by "(n)
 * NAME" underlined with '='. Any KLMException is stored in the command result rather than thrown.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Prints the progress of a restore
 */
@DelModRestricted
@RestrictAdministration
public class BackupGetRestoreProgress extends AbstractBackupCommand {

    public BackupGetRestoreProgress(CommandMetadata cmdData)
        throws CommandNotFoundException {
        super(cmdData);
    }

    public BackupGetRestoreProgress(CommandData cmdData)
        throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
            // The returned value indexes RESTORE_PROGRESS.values() directly, so it must be a valid
            // ordinal of that enum.
            int progress = client.getRestoreProgress();
            CharArrayWriter chWtr = new CharArrayWriter(40);
            PrintWriter wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));
            // For example, progress 0 gives "(0) " followed by the name of the first restore
            // phase.
            final String currentPhase = "(" + progress + ") " + KLMConstants.RESTORE_PROGRESS.values()[progress].name();
            String hdr = String.valueOf(currentPhase);
            wtr.println(currentPhase);
            // The underline matches the phase line's length, one '=' per character.
            char[] ul = new char[hdr.length()];
            Arrays.fill(ul, '=');
            wtr.println(ul);
            wtr.println();
            // Closing flushes buffered output into chWtr before toString reads it.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            // The exception is reported through the result, and the exit trace below still runs.
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
