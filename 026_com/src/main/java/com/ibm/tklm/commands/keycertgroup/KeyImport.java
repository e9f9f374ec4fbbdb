/*
 * Imports a key from a file into the key store named "defaultKeyStore", choosing the path from the
 * "type" parameter. Private keys need a non-blank password and go through importPrivateKey. Secret
 * keys go through importSecretKey, which returns per-alias outcomes that are summarised in the
 * result message. Validation and KLMException failures are stored on the command result rather
 * than thrown, so callers read failures from the result.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.List;

@ReadOnly
@DelModRestricted
public class KeyImport extends AbstractKeyCertCommand {

    private static final String EXCPT_INVALID_KEY_TYPE = "CTGKM0742E";
    private final static String EXCPT_FIPS_ON = "CTGKM0775E";

    public KeyImport(CommandMetadata cmdMetadata) throws CommandNotFoundException {
        super(cmdMetadata);
    }

    public KeyImport(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {
            validate();

            String keyType = getParameterString("type");
            String importFileName = getParameterString("fileName");
            String keyPassword = getParameterString("password");
            String keyAlias = getParameterString("keyAlias");
            String oldAlias = getParameterString("alias");
            String newAlias = getParameterString("newAlias");
            String keyStoreName = "defaultKeyStore";

            String usage = getParameterString("usage");
            // The raw usage parameter is converted to the usage set before either import path
            // runs, so both paths receive the same converted value.
            String usageSet = validateDeviceProtocolName(usage);

            if (newAlias != null) {
                Utils.checkAliasLength(newAlias);

                // Runs after the length check, so a newAlias made only of spaces passes
                // Utils.checkAliasLength but is still rejected here with CTGKM0932E.
                if (newAlias.trim().length() <= 0) {
                    throw new KLMException("CTGKM0932E");
                }
            }
            // The comparison ignores case, so "PrivateKey" also matches; a null type matches
            // neither name and reaches the invalid-type branch.
            if ("privatekey".equalsIgnoreCase(keyType)) {
                if (keyPassword == null || keyPassword.trim().length() == 0) {
                    throw new KLMException("CTGKM0501E");
                }
                // When oldAlias is given it is forwarded as the last argument; otherwise null is
                // passed.
                if (oldAlias != null) {
                    client.importPrivateKey(keyStoreName, importFileName, keyPassword, newAlias, usageSet, oldAlias);
                } else {
                    client.importPrivateKey(keyStoreName, importFileName, keyPassword, newAlias, usageSet, null);
                }
            } else if ("secretkey".equalsIgnoreCase(keyType)) {
                KeyOpStatus opStatus;
                // With no existing alias, the four-argument import is used; with one, the
                // six-argument overload receives both aliases, and newAlias may be null.
                if (Utils.isEmptyOrNull(oldAlias)) {
                    if (Utils.isEmptyOrNull(newAlias)) {

                        opStatus = client.importSecretKey(keyStoreName, keyAlias, importFileName, usageSet);
                    } else {
                        // A new alias is only allowed when an existing alias is given
                        throw new KLMException("CTGKM0935E");
                    }
                } else {
                    opStatus = client.importSecretKey(keyStoreName, keyAlias, importFileName, oldAlias, newAlias, usageSet);
                }

                List<KLMException> excpts = opStatus.getExceptions();

                // Only the first reported exception is thrown, and the alias counts are then not
                // reported.
                if (!excpts.isEmpty()) {

                    KLMException e = excpts.iterator().next();
                    throw e;
                }

                List<String> dup = opStatus.getDuplicatedAliasList();
                List<String> suc = opStatus.getSuccessfulAliasList();
                List<String> fail = opStatus.getFailedAliasList();

                // The arguments are three counts followed by the three lists, e.g. successes [a,
                // b], duplicates [c] and no failures give {2, 1, 0, [a, b], [c], []}.
                result.setResult(getMessage("CTGKM0936I",
                        new Object[] { suc.size(), dup.size(), fail.size(), suc, dup, fail }));

            } else {

                // Reached for any other type string, including null, which then appears as the
                // message argument.
                throw new KLMException(EXCPT_INVALID_KEY_TYPE, new Object[] { keyType });
            }

        } catch (CommandValidationException validationExcpt) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", validationExcpt);
            // Both caught exception types are stored on the result, and debug.exit still runs
            // afterwards.
            result.setException(validationExcpt);

        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
