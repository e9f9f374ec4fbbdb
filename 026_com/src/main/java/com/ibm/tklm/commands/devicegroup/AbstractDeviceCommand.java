/*
 * Base for device commands. It keeps one static DeviceService client, which the first constructor
 * to succeed obtains and which all subclasses share. It also maps a device type name either to a
 * family name or to a base family number. The constructors store a failure to get the client in
 * getSvcException instead of throwing it. Both mapping methods first compare the name, ignoring
 * case, with the built-in default types, and only for other names ask the device service to look
 * the type up.
 */
package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractDeviceCommand extends AbstractTKLMCommand {

  /**
   * Static, so every instance of every subclass shares it; it is set only while still null, so a
   * failed lookup is retried by the next constructor.
   */
  protected static DeviceService client = null;

  public AbstractDeviceCommand(CommandMetadata metadata) throws CommandNotFoundException {
    super(metadata);
    if (client == null) {
      try {
        client = DeviceService.getInstance();
      } catch (KLMException e) {
        // The exception is stored rather than thrown, so construction still completes.
        getSvcException = e;
      }
    }
  }

  public AbstractDeviceCommand(CommandData cmdData) throws CommandNotFoundException,
    CommandLoadException {
    super(cmdData);
    if (client == null) {
      try {
        client = DeviceService.getInstance();
      } catch (KLMException e) {
        getSvcException = e;
      }
    }
  }

  /**
   * Returns the family name for a built-in type name, the given name unchanged for a custom type
   * whose base family is non-zero, and null for null input.
   */
  protected String validateDeviceGroupName(String deviceTypeName) throws KLMException {

    String deviceGroup = null;

    // First check for null
    if (deviceTypeName == null) {
      return deviceGroup;
    }
    // Check for DS5000 group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
      return BaseDeviceFamily.DS5K.getFamilyName();
    }

    // Check for DS8000 groups
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())) {
      return BaseDeviceFamily.DS8K.getFamilyName();
    }

    // "DS8K" is accepted as an alias only while the DS8K default type name is "DS8000".
    if (deviceTypeName.equalsIgnoreCase("DS8K") && DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
      return BaseDeviceFamily.DS8K.getFamilyName();
    }
    // Check for TS3592 groups
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
      return BaseDeviceFamily.TS3592.getFamilyName();
    }

    // Check for GENERIC group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
      return BaseDeviceFamily.GENERIC.getFamilyName();
    }

    // Check for LTO group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
      return BaseDeviceFamily.LTO.getFamilyName();
    }

    // Now look up the device type using the service
    DeviceService clientDev = DeviceService.getInstance();
    KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeName);
    if (devType == null) {
      throw new KLMException("CTGKM0830E", new Object[] {deviceTypeName});
    }

    // A known type with base family 0 is rejected with the same message as an unknown one.
    if (devType.getBaseDeviceFamily() == 0) {
      throw new KLMException("CTGKM0830E", new Object[] {deviceTypeName});
    }
    // A custom type keeps its own name instead of being mapped to a family name.
    return deviceTypeName;

  }

  /**
   * Returns the BaseDeviceFamily ordinal for built-in names, or the service's family number for
   * others. deviceTypeName must not be null, because the first comparison dereferences it.
   */
  protected int getBaseFamily(String deviceTypeName) throws KLMException {
    // Check for DS5000 group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
      return BaseDeviceFamily.DS5K.ordinal();
    }

    // Check for DS8000 groups
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())
        || ((deviceTypeName.equalsIgnoreCase("DS8K") || deviceTypeName.equalsIgnoreCase("DS8000"))
            && DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000"))) {
      return BaseDeviceFamily.DS8K.ordinal();
    }

    // Check for TS3592 groups
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
      return BaseDeviceFamily.TS3592.ordinal();
    }

    // Check for GENERIC group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
      return BaseDeviceFamily.GENERIC.ordinal();
    }

    // Check for LTO group
    if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
      return BaseDeviceFamily.LTO.ordinal();
    }

    // Now look up the device type using the service
    DeviceService clientDev = DeviceService.getInstance();
    KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeName);
    if (devType == null) {
      throw new KLMException("CTGKM0830E", new Object[] {deviceTypeName});
    }
    // Unlike validateDeviceGroupName, this method does not reject family 0 here; the number is
    // returned as the service reports it.
    return devType.getBaseDeviceFamily();
  }
}
