/*
 * Adds a device from a serial number, an optional type and a set of attribute properties.
 * doCmdExecute first finds the base family, from the type or, when no type is given, from a
 * non-blank aliasOne or symAlias. It pads a 10-character LTO serial to 12 characters with "00",
 * validates the serial, checks the attribute names and resolves the type name to send. It then
 * calls deviceAdd on the shared client. Messages collect in one buffer: an invalid serial or a
 * failed add becomes result text, while a KLMException is rewrapped with the padding note and set
 * as the command exception.
 */
package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@ReadOnly
public class DeviceAdd extends AbstractDeviceCommand {

  private static final String DEVICE_ADD_SERIALNUM_PADDED = "CTGKM0254I";
  private static final String INVLAID_SERIALNO = "CTGKM0222E";
  private static final String INVLAID_LTO_SERIALNO = "CTGKM0253E";

  /**
   * Keys are the attribute names accepted in the attributes parameter; the map is handed to the
   * inherited name check in validatePropertyNames.
   */
  private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>(4);
  static {
    validAttributes.put("worldwideName", false);
    validAttributes.put("description", false);
    validAttributes.put("aliasOne", false);
    validAttributes.put("aliasTwo", false);
    validAttributes.put("symAlias", false);
    validAttributes.put("driveCert", false);
    validAttributes.put("autoPending", false);
    validAttributes.put("keyPrefix", false);
    validAttributes.put("numberOfKeys", false);
    validAttributes.put("deviceText", false);
    validAttributes.put("machineID", false);
  }

  public DeviceAdd(CommandMetadata metadata) throws CommandNotFoundException {
    super(metadata);
  }

  public DeviceAdd(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
    super(cmdData);
  }

  @Override
  public void doCmdExecute(CommandResultImpl result) {
    final String METHOD_NAME = "doCmdExecute";
    debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

    StringBuffer buf = new StringBuffer(512);
    boolean serialNumberPadded = false;
    String deviceSerialNumber = null;

    try {
      // Trimmed first, so surrounding whitespace does not count toward the length rules below.
      deviceSerialNumber = getParameterStringRequiredNonBlank("serialNumber").trim();
      Properties attrs = getParameterProperties("attributes");
      String deviceType = getParameterString("type");

      // Get the base device type
      int baseType = findBaseDeviceType(attrs, deviceType);
      boolean ltoBaseFamily = (baseType == BaseDeviceFamily.LTO.ordinal());

      // For example, "1234567890" becomes "001234567890", 12 characters long, and the flag makes
      // later messages mention the padding.
      if (ltoBaseFamily && deviceSerialNumber.length() == 10) {
        deviceSerialNumber = "00" + deviceSerialNumber;
        serialNumberPadded = true;
      }

      // An invalid serial is reported as result text, not as an exception, and the command returns
      // without contacting the device service.
      if (!validateSerialNumber(deviceSerialNumber, baseType)) {
        if (ltoBaseFamily) {
          if (serialNumberPadded) {
            buf.append(getMessage(DEVICE_ADD_SERIALNUM_PADDED,
              new Object[] {deviceSerialNumber})).append("\n");
          }
          buf.append(getMessage(INVLAID_LTO_SERIALNO, new Object[] {deviceSerialNumber}));
        } else {
          buf.append(getMessage(INVLAID_SERIALNO, new Object[] {deviceSerialNumber}));
        }
        result.setResult(buf.toString());
        return;
      }

      debug.trace("klmcli", CLASS_NAME, METHOD_NAME,
        "device Serial Number = " + deviceSerialNumber + ", device type = " + deviceType
          + ", attributes = " + attrs);

      // Yields the type name sent to deviceAdd: the TS3592 or LTO default name inferred from the
      // aliases when no type was given, otherwise the validated group name.
      deviceType = validatePropertyNames(deviceType, attrs, validAttributes, "attributes");

      boolean success = client.deviceAdd(deviceSerialNumber, deviceType, attrs);
      if (success) {
        buf.append(getMessage("CTGKM0001I", null)); //command complete
        if (serialNumberPadded) {
          buf.append(" ").append(getMessage(DEVICE_ADD_SERIALNUM_PADDED,
            new Object[] {deviceSerialNumber})).append("\n");
        }
      } else {
        // A false return from deviceAdd becomes an error message in the result text, with the
        // padding note when it applies.
        buf.append(getMessage(("CTGKM0002E"), null));
        if (serialNumberPadded) {
          buf.append(" ").append(getMessage(DEVICE_ADD_SERIALNUM_PADDED,
            new Object[] {deviceSerialNumber})).append("\n");
        }
      }
      result.setResult(buf.toString());

    } catch (KLMException e) {
      // The localized message and any padding note are joined into one new KLMException, so the
      // caller sees both.
      buf.append(e.getLocalizedMessage());
      if (serialNumberPadded) {
        buf.append(" ").append(getMessage(DEVICE_ADD_SERIALNUM_PADDED,
          new Object[] {deviceSerialNumber})).append("\n");
      }
      result.setException(new KLMException(buf.toString()));
      debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
    }
    debug.exit("klmcli", CLASS_NAME, METHOD_NAME);

  }

  /**
   * Because && binds tighter than ||, there are three length alternatives: exactly 12 characters
   * for any family except DS5K, 1 to 48 for DS5K, or 10, 12 or 24 for LTO. Each character must
   * then be a letter, a digit, whitespace, '.', ';', '_' or '-'. For example, "ABC-123_45.6"
   * passes for TS3592, while "ABC/12345678" fails on the '/'.
   */
  private boolean validateSerialNumber(String serialNum, int baseType) {

    if (((serialNum.length() == 12) && baseType != BaseDeviceFamily.DS5K.ordinal())
      || (baseType == BaseDeviceFamily.DS5K.ordinal()) && (serialNum.length() >= 1)
      && (serialNum.length() <= 48)
      || (baseType == BaseDeviceFamily.LTO.ordinal()) && (validLTOSerialNumLength(serialNum))) {
      final String METHOD_NAME = "validateSerialNumber";
      debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "serial number is "
        + serialNum.length() + " chars long");
      for (int i = 0; i < serialNum.length(); i++) {
        char c = serialNum.charAt(i);
        if (!Character.isLetter(c) && !Character.isDigit(c) && !Character.isWhitespace(c)
          && c != '.' && c != ';' && c != '_' && c != '-') {
          debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
            "serial number has invalid char:" + new Character(c).toString());
          return false;
        }
      }
      return true;
    } else {
      debug.trace("klmapi", CLASS_NAME, "validateSerialNumber",
        "is 12 char long(non-DS5K) or 1,48 char long(DS5K):[" + serialNum + ", "
          + baseType + "]");
      return false;
    }


  }

  /**
   * With no type, the same alias rules as findBaseDeviceType pick TS3592 or LTO; with a type, the
   * names are checked first and then the type is resolved through validateDeviceGroupName.
   */
  private String validatePropertyNames(String deviceType, Properties attrs,
    Map<String, Boolean> validAttributes, String name) throws KLMException {
    if (deviceType == null) {
      String alias1 = attrs.getProperty("aliasOne");
      if ((alias1 != null) && (alias1.trim().length() != 0)) {
        validatePropertyNames(attrs, validAttributes, name);
        return DefaultDeviceType.TS3592.getDeviceTypeName();
      }

      String symAlias1 = attrs.getProperty("symAlias");
      if ((symAlias1 != null) && (symAlias1.trim().length() != 0)) {
        validatePropertyNames(attrs, validAttributes, name);
        return DefaultDeviceType.LTO.getDeviceTypeName();
      }

      // Neither alias is set and no type was given, so the message is built with a null type
      // argument.
      throw new KLMException("CTGKM0830E", new Object[] {deviceType});
    } else {
      validatePropertyNames(attrs, validAttributes, name);
      return validateDeviceGroupName(deviceType);
    }
  }

  /**
   * Returns a family ordinal. A non-blank aliasOne is checked first, so when both aliases are set
   * the result is TS3592, not LTO.
   */
  private int findBaseDeviceType(Properties attrs, String deviceType) throws KLMException {
    if (deviceType == null) {
      String alias1 = attrs.getProperty("aliasOne");
      if ((alias1 != null) && (alias1.trim().length() != 0)) {
        // Throws CTGKM3088E, with the family's ordinal, if the inferred family has no name.
        if (BaseDeviceFamily.TS3592.getFamilyName() == null) {
          throw new KLMException("CTGKM3088E",
            new Object[] { new Integer(BaseDeviceFamily.TS3592.ordinal())});
        }
        return BaseDeviceFamily.TS3592.ordinal();
      }

      String symAlias1 = attrs.getProperty("symAlias");
      if ((symAlias1 != null) && (symAlias1.trim().length() != 0)) {
        if (BaseDeviceFamily.LTO.getFamilyName() == null) {
          throw new KLMException("CTGKM3088E",
            new Object[] { new Integer(BaseDeviceFamily.LTO.ordinal())});
        }
        return BaseDeviceFamily.LTO.ordinal();
      }

      throw new KLMException("CTGKM0830E", new Object[] {deviceType});

    } else {
      return getBaseFamily(deviceType);
    }

  }

  /**
   * Accepts 10 characters as well, although doCmdExecute pads 10-character LTO serials to 12
   * before validation.
   */
  private boolean validLTOSerialNumLength(String serialNum) {
    int length = serialNum.length();
    // LTO serial numbers are accepted with 10, 12 or 24 characters.
    if ((length == 10) || (length == 12) || (length == 24)) {
      return true;
    } else {
      return false;
    }
  }
}
