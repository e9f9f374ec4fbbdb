/*
 * Reports the current backup phase. It fetches an integer progress value from the shared backup
 * client, maps it to a BACKUP_PROGRESS constant, and prints a status message followed by "(n)
 * NAME" underlined with '='. Any KLMException is placed in the command result instead of being
 * thrown.
 */
package com.ibm.tklm.commands.backupgroup;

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
 * Prints the progress of a backup
 */
@RestrictAdministration
public class BackupGetProgress extends AbstractBackupCommand {

    public BackupGetProgress(CommandMetadata cmdData)
        throws CommandNotFoundException {
        super(cmdData);
    }

    public BackupGetProgress(CommandData cmdData)
        throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        try {
            // The value is used directly as an index into BACKUP_PROGRESS.values(), so it must be
            // a valid ordinal of that enum.
            int progress = client.getBackupProgress();
            CharArrayWriter chWtr = new CharArrayWriter(40);
            PrintWriter wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));
            // For example, progress 2 gives "(2) " followed by the name of the enum's third
            // constant.
            final String currentPhase = "(" + progress + ") " + KLMConstants.BACKUP_PROGRESS.values()[progress].name();
            String hdr = String.valueOf(currentPhase);
            wtr.println(currentPhase);
            // The underline has one '=' per character of the phase line.
            char[] ul = new char[hdr.length()];
            Arrays.fill(ul, '=');
            wtr.println(ul);
            wtr.println();
            // Closing flushes the PrintWriter into the char array before the text is taken.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
