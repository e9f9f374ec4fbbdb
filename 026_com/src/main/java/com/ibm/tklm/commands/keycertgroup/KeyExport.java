package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Command used to export a given key pair or Secret key.
 * <p>
 * Bnf format:
 * <p>
 * 
 * <pre>
 * keyExport type=[privatekey|secretkey] alias=[alias] fileName=[export file name] password=[password of exported key]
 * </pre>
 * 
 * type - privatekey or secretkey.
 * 
 * alias - Alias of key pair.
 * 
 * fileName - export file name.
 * 
 * password - Password used to export key pair, required for privatekey
 * 
 * Example:
 * <p>
 * keyExport type=privatekey alias="mykeypair" fileName="keypairFile.p12" password=<"password">
 * <p>
 */

@DelModRestricted
public class KeyExport extends AbstractKeyCertCommand {

    /*
     * Exception keys
     */
    private static final String EXCPT_INVALID_KEY_TYPE = "CTGKM0742E";
    private static final String EXCPT_PRIVATE_KEY_RANGE = "CTGKM0743E";
    private static final String EXCPT_PRIVATE_KEY_ALIAS_REQUIRED = "CTGKM0744E";
    private static final String EXCPT_SECRET_KEY_EITHER_ALIAS_RANGE = "CTGKM0745E";
    private static final String EXCPT_PRIVATE_KEY_PASSWORD_REQUIRED = "CTGKM0748E";
    /**
     * This uses the same message key as EXCPT_SECRET_KEY_EITHER_ALIAS_RANGE, so both conditions
     * show the same message.
     */
    private static final String EXCPT_KEY_EITHER_ALIAS_RANGE = "CTGKM0745E";
    private static final String EXCPT_KEY_ALIAS_CONFLICT = "CTGKM3305E";
    private static final String EXCPT_KEY_ALIASRANGE_CONFLICT = "CTGKM3307E";
    private static final String EXCPT_FIPS_ON = "CTGKM0775E";

    /**
     * Constructor for the KeyExport command.
     * 
     * @param metadata command metadata supplied by the framework
     * @throws CommandNotFoundException error thrown by the Command Framework
     */
    public KeyExport(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    /**
     * Constructor for the KeyExport command.
     * 
     * @param cmdData command data supplied by the framework
     * @throws CommandNotFoundException error thrown by the Command Framework
     * @throws CommandLoadException error thrown by the Command Framework
     */
    public KeyExport(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    /**
     * validate() is called explicitly before any parameter is read. The key store is always
     * "defaultKeyStore", whatever the caller passes. Validation and KLM failures are both stored
     * on the result.
     */
    protected void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {
            validate();

            // Get parameter string values
            String aliasesToExport = null;
            String aliasesToExportRange = null;
            String keyType = getParameterStringRequiredNonBlank("type");
            String alias = getOrigParameterString("alias"); // can be null
            String aliasRange = getParameterString("aliasRange"); // can be
                                                                  // null
            String aliasGroup = getParameterString("aliases"); // can be
                                                               // null
            String keyAlias = getOrigParameterString("keyAlias"); // can be
                                                                  // null
            String keyStoreName = "defaultKeyStore";
            String exportFileName = getParameterStringRequiredNonBlank("fileName");
            String pwd = getParameterString("password");
            boolean isSecretKeyWithRange = false;

            // For a private key, aliasRange is not allowed, a password is required, and exactly
            // one of aliases or alias must be given. The password length is checked before the
            // export call.
            if ("privatekey".equalsIgnoreCase(keyType)) {
                if (!Utils.isEmptyOrNull(aliasRange)) {
                    throw new KLMException(EXCPT_PRIVATE_KEY_RANGE);
                }
                if (Utils.isEmptyOrNull(pwd)) {
                    throw new KLMException(EXCPT_PRIVATE_KEY_PASSWORD_REQUIRED);
                }

                // aliases is tested only for null. Even an empty aliases value takes this branch,
                // and then alias must be empty.
                if (aliasGroup != null) {
                    if (!Utils.isEmptyOrNull(alias)) {
                        throw new KLMException(EXCPT_KEY_ALIAS_CONFLICT);
                    }
                    aliasesToExport = aliasGroup;
                } else {
                    if (Utils.isEmptyOrNull(alias)) {
                        throw new KLMException(EXCPT_KEY_EITHER_ALIAS_RANGE);
                    }
                    aliasesToExport = alias;
                }

                validateExportPassword(pwd);
                this.client.exportPrivateKey(aliasesToExport, "defaultKeyStore", exportFileName, pwd);
            } else if ("secretkey".equalsIgnoreCase(keyType)) {
                // For a secret key the precedence is aliases, then aliasRange, then alias. aliases
                // excludes both alias and aliasRange, and aliasRange excludes alias.
                if (aliasGroup != null) {
                    if (!Utils.isEmptyOrNull(alias)) {
                        throw new KLMException(EXCPT_KEY_ALIAS_CONFLICT);
                    }
                    if (!Utils.isEmptyOrNull(aliasRange)) {
                        throw new KLMException(EXCPT_KEY_ALIASRANGE_CONFLICT);
                    }
                    aliasesToExport = aliasGroup;

                } else if (!Utils.isEmptyOrNull(aliasRange)) {
                    if (!Utils.isEmptyOrNull(alias)) {
                        throw new KLMException(EXCPT_SECRET_KEY_EITHER_ALIAS_RANGE);
                    }
                    aliasesToExportRange = aliasRange;
                    isSecretKeyWithRange = true;

                } else if (!Utils.isEmptyOrNull(aliasRange)) {
                    if (!Utils.isEmptyOrNull(aliasGroup)) {
                        throw new KLMException(EXCPT_KEY_EITHER_ALIAS_RANGE);
                    }
                    aliasesToExportRange = aliasRange;
                    isSecretKeyWithRange = true;
                } else {
                    if (Utils.isEmptyOrNull(alias)) {
                        throw new KLMException(EXCPT_KEY_EITHER_ALIAS_RANGE);
                    }
                    aliasesToExport = alias;
                }
                // With a range, aliasesToExport stays null and the range is passed instead.
                // Without a range, the range argument is null. keyAlias is passed unchanged in
                // both cases and may be null.
                if (isSecretKeyWithRange) {
                    this.client.exportSecretKey(aliasesToExport, keyAlias, "defaultKeyStore",
                                                exportFileName, aliasesToExportRange);
                } else {
                    this.client.exportSecretKey(aliasesToExport, keyAlias, "defaultKeyStore",
                                                exportFileName, null);
                }

            } else {
                throw new KLMException(EXCPT_INVALID_KEY_TYPE, new Object[] { keyType });
            }

        } catch (CommandValidationException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

    /**
     * Checks that the export password has at least 6 characters and at most 175 bytes.
     * 
     * @param pwd export password, may be null
     * @throws KLMException if the password length is out of range
     */
    private void validateExportPassword(String pwd) throws KLMException {
        // A null password passes here. The private-key path has already rejected null and empty
        // passwords.
        if (pwd != null) {
            int passwordLength = pwd.length();
            // The lower bound counts characters, but the upper bound counts bytes in the platform
            // default charset. Under UTF-8, for example, 60 three-byte characters make 180 bytes
            // and are rejected even though they are only 60 characters.
            if (passwordLength < 6 || pwd.getBytes().length > 175) {
                throw new KLMException("CTGKM0749E");
            }
        }
    }
}
