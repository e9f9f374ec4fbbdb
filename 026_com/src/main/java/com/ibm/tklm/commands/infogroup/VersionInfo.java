/*
 * Fetches component versions from the shared InfoService client and returns them as one text block
 * in the command result. doCmdExecute writes a header message, then one labelled line per version
 * through displayVersion. displayVersion reads the per-run writer field, so it works only after
 * doCmdExecute has set that writer. The labels come from a static map that is filled once, from
 * message codes, when the class loads.
 */
package com.ibm.tklm.commands.infogroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.Versions;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class VersionInfo extends AbstractInfoCommand {

    private static final String CLASS_NAME = VersionInfo.class.getName();

    /**
     * Only six constants get a map entry; TIP, EMBEDDED_WEBSPHERE and DEPLOYMENT_ENGINE have none,
     * and displayVersion prints nothing for a label without an entry.
     */
    private enum Labels {
        TKLM_VERSION,
        TKLM_BUILD,
        TIP,
        EMBEDDED_WEBSPHERE,
        DEPLOYMENT_ENGINE,
        DB,
        JAVA,
        WAS,
        OS
    };

    /**
     * Replaced on every execution, so it only holds the writer of the current run.
     */
    private PrintWriter wtr = null;

    private static final Map<Labels, String> labels = new HashMap<Labels, String>(7);

    static {
        labels.put(Labels.TKLM_VERSION, getMessage("CTGKM0860I", null));
        labels.put(Labels.TKLM_BUILD, getMessage("CTGKM0861I", null));
        labels.put(Labels.DB, getMessage("CTGKM0864I", null));
        labels.put(Labels.JAVA, getMessage("CTGKM0865I", null));
        labels.put(Labels.WAS, getMessage("CTGKM0868I", null));
        labels.put(Labels.OS, getMessage("CTGKM0869I", null));
    }

    public VersionInfo(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public VersionInfo(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        CharArrayWriter chWtr = new CharArrayWriter();
        this.wtr = new PrintWriter(chWtr);

        try {
            Versions info = client.getVersions();
            // A null Versions object leaves the result unset and writes no output.
            if(info != null) {
                wtr.println(getMessage("CTGKM0001I", null));
                wtr.println();
                displayVersion(Labels.TKLM_VERSION, info.getTKLMVersion());
                displayVersion(Labels.TKLM_BUILD, info.getBuildVersion());
                displayVersion(Labels.WAS, info.getWASVersion());
                displayVersion(Labels.DB, info.getDBVersion());
                displayVersion(Labels.JAVA, info.getJavaVersion());
                displayVersion(Labels.OS, info.getOSVersion());
                // isComplete is a static check on Versions, not a call on info; when it returns
                // false, a message follows the version list after a blank line.
                if (!Versions.isComplete()) {
                    wtr.println();
                    wtr.println(getMessage("CTGKM0931E", null));
                }
                result.setResult(chWtr.toString());
            }
        } catch (KLMException ex) {
            result.setException(ex);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

    /**
     * Prints "label = value", using message CTGKM0867I in place of a null value; for example,
     * label text L and value 8.0 give "L = 8.0".
     */
    private void displayVersion(Labels label, String value) {
        String labelString = labels.get(label);
        if (labelString != null) {
            wtr.println(labelString + " = " + (value == null ? getMessage("CTGKM0867I", null) : value));
        }
    }
}
