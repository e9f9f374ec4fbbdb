/*
 * Command that rejects one pending client certificate, named by the required non-blank "uuid"
 * parameter, through the client's rejectPendingClientCert call. No status code is checked: if the
 * call returns, the result gets message CTGKM0001I, and a KLMException is instead placed on the
 * result.
 */
package com.ibm.tklm.commands.pendingcertgroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Reject pending client certificates.
 */
@ReadOnly
public class PendingClientCertReject extends AbstractPendingClientCertCommand {

    public PendingClientCertReject(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public PendingClientCertReject(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {

            String UUID = getParameterStringRequiredNonBlank("uuid");
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "cert UUID = " + UUID);

            // A KLMException thrown here skips the success message, so this method puts either the
            // message or the exception on the result, not both.
            client.rejectPendingClientCert(UUID);
            String resultMsg = getMessage("CTGKM0001I", null);
            result.setResult(resultMsg);
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            // The error goes back on the result object instead of being thrown, so the caller
            // reads success or failure from one place.
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
