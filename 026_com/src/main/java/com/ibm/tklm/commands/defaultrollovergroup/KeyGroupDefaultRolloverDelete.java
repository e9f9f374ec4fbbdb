/*
 * Deletes one default LTO key group rollover, named by a required UUID. The command reads the uuid
 * parameter, validates it, and builds a rollover template that carries the LTO base family and
 * that UUID. It passes the template to the rollover service's delete call and, on success, returns
 * the completion message. A KLMException from any of these steps becomes the command's exception,
 * and no result text is set.
 */
package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class KeyGroupDefaultRolloverDelete extends AbstractDefaultRolloverCommand {

  private static final String CLASS_NAME = KeyGroupDefaultRolloverDelete.class.getName();

  public KeyGroupDefaultRolloverDelete(CommandMetadata metadata) throws CommandNotFoundException {
    super(metadata);
  }

  public KeyGroupDefaultRolloverDelete(CommandData cmdData) throws CommandNotFoundException,
    CommandLoadException {
    super(cmdData);
  }

  @Override
  protected void doCmdExecute(CommandResultImpl result) {
    final String METHOD_NAME = "doCmdExecute";
    debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

    try {
      String rolloverUuid = getParameterStringRequiredNonBlank("uuid");
      debug.trace("klmcli", CLASS_NAME, METHOD_NAME,
        "key group rollover UUID = " + rolloverUuid);

      // Validation runs before the template is built, so the input check comes before any call
      // that reaches the rollover service.
      Utils.validateUuid(rolloverUuid);

      KLMKeyRollOver klmRollover = new KLMKeyRollOver();
      // device family 2 is the LTO family
      klmRollover.setDeviceFamilyId(LTO_BASE_FAMILY);
      klmRollover.setUuid(rolloverUuid);
      // The template carries only the family and the UUID, so the service identifies the rollover
      // to remove from those two values.
      keyRolloverService.deleteRollOver(klmRollover);

      String resultMsg = getMessage("CTGKM0001I", null);
      result.setResult(resultMsg);

    } catch (KLMException e) {
      debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
      // On failure only the exception is recorded, so the caller sees an error rather than the
      // completion message.
      result.setException(e);
    }
    debug.exit("klmcli", CLASS_NAME, METHOD_NAME);

  }
}
