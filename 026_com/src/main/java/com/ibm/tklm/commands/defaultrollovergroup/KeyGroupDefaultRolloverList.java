/*
 * Lists the system default LTO rollovers for a given usage, optionally narrowed by rollover UUID,
 * key group name or both, and returns them as formatted text. doCmdExecute reads and validates the
 * parameters, fetches every rollover of the fixed default type from the rollover service and
 * filters them. It then fills the label map, computes the padding width and prints each match
 * through keyGroupRollover and displayAttribute into a shared PrintWriter. verbose, labels,
 * padLength, padChars and wtr are instance state set during a run and read by the helpers, so the
 * helpers work only after doCmdExecute has set them in the same run.
 */
package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.mbeanclient.GroupService;
import com.ibm.tklm.mbeanclient.KeyRollOverService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Retrieves all existing rollovers or those filtered by rollover UUID and/or key group name
 */

@DelModRestricted
public class KeyGroupDefaultRolloverList extends AbstractDefaultRolloverCommand {

  private static final String CLASS_NAME = KeyGroupDefaultRolloverList.class.getName();
  /**
   * Set from the command's verbose parameter on each run; it decides whether the count line is
   * printed and whether labels are padded or joined with " = ".
   */
  private boolean verbose = false;
  /**
   * Wraps a CharArrayWriter created fresh on each run; the helper methods print into it, and its
   * buffer becomes the result text.
   */
  private PrintWriter wtr = null;

  /**
   * Each run refills all three labels before anything is displayed.
   */
  private final Map<Keys, String> labels = new HashMap<Keys, String>(3);

  /**
   * Keys into the label map; the order of the printed lines comes from keyGroupRollover, not from
   * this enum.
   */
  private enum Keys {
    KEYGROUP_ROLLOVER_UUID, SYSTEM_DEFAULT, EFFECTIVE_DATE
  }

  /**
   * Per instance like labels. padLength is recomputed on every run from the current label texts.
   */
  private int padLength = 0;
  /**
   * Filled with spaces to padLength; displayAttribute appends only a prefix of it, sized to each
   * label.
   */
  private char[] padChars;

  /**
   * Message key for the line that reports how many rollovers matched.
   */
  private static final String HEADER_COUNT_MSG = "CTGKM0846I";

  public KeyGroupDefaultRolloverList(CommandMetadata metadata) throws CommandNotFoundException {
    super(metadata);
  }

  public KeyGroupDefaultRolloverList(CommandData cmdData) throws CommandNotFoundException,
    CommandLoadException {
    super(cmdData);
  }

  /**
   * The doCmdExecute method performs the actual work of the command (overriding the abstract base
   * command).
   */
  @Override
  public void doCmdExecute(CommandResultImpl result) {
    final String METHOD_NAME = "doCmdExecute";
    debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

    try {
      // get params
      String deviceType = getParameterStringRequiredNonBlank("usage");
      // Optional; null or empty means the rollovers are not filtered by UUID.
      String rolloverUuid = getParameterString("uuid");
      String keyGroupName = getParameterString("name");
      verbose = getVerboseParameter();

      // device family 2 is the LTO family
      validateDeviceType(LTO_BASE_FAMILY, deviceType);
      debug.trace("klmcli", CLASS_NAME, METHOD_NAME,
        "certificate rollover UUID = " + rolloverUuid + ", key group name = " + keyGroupName
          + ", usage = " + deviceType + ", verbose = " + verbose);

      GroupService groupService = GroupService.getInstance();
      KeyRollOverService keyRolloverService = KeyRollOverService.getInstance();

      // Every rollover of the fixed default type for this usage is fetched, and filtering happens
      // afterwards in memory.
      Collection<KLMKeyRollOver> rollovers = keyRolloverService
        .listRollOvers("LTO_DEFAULT_SYSTEM_ROLLOVER", deviceType);
      List<KLMKeyRollOver> filteredRollovers = new ArrayList<KLMKeyRollOver>();

      // With neither filter given, all rollovers are kept and no key group lookups are made.
      if (Utils.isEmptyOrNull(rolloverUuid) && Utils.isEmptyOrNull(keyGroupName)) {
        filteredRollovers.addAll(rollovers);
      } else {
        // Each rollover's key group is looked up by its target UUID to get the group name, even
        // when only the UUID filter was given.
        for (KLMKeyRollOver rollover : rollovers) {
          String uuid = rollover.getUuid();
          String keyGroupUuid = rollover.getTargetUuid();
          KLMGroup keyGroupTemplate = new KLMKeyGroup();
          keyGroupTemplate.setUuid(keyGroupUuid);
          KLMGroup keyGroup = groupService.getGroup(keyGroupTemplate);
          String groupName = keyGroup.getGroupName();

          // add rollover to list, using options specified
          if (!Utils.isEmptyOrNull(rolloverUuid) && !Utils.isEmptyOrNull(keyGroupName)) {
            if (uuid.equals(rolloverUuid) && groupName.equals(keyGroupName)) {
              filteredRollovers.add(rollover);
            }
          } else if (!Utils.isEmptyOrNull(rolloverUuid)) {
            if (uuid.equals(rolloverUuid)) {
              filteredRollovers.add(rollover);
            }
          } else if (!Utils.isEmptyOrNull(keyGroupName)) {
            if (groupName.equals(keyGroupName)) {
              filteredRollovers.add(rollover);
            }
          }
        }
      }

      // load the NLS strings for display
      labels.put(Keys.KEYGROUP_ROLLOVER_UUID, getMessage("CTGKM0844I", null));
      labels.put(Keys.SYSTEM_DEFAULT, getMessage("CTGKM0841I", new Object[] {deviceType}));
      labels.put(Keys.EFFECTIVE_DATE, getMessage("CTGKM0843I", null));
      // Reset first because the value still holds the width from any earlier run.
      padLength = 0;
      // Takes the widest label by display width rather than by character count; null labels are
      // skipped.
      for (String label : labels.values()) {
        if (label != null) {
          int length = Utils.charWidthLength(label);
          if (length > padLength) {
            padLength = length;
          }
        }
      }
      // Adds two columns of gap; for example, label widths of 20, 14 and 18 give a padLength of
      // 22.
      padLength += 2;
      padChars = new char[padLength];
      Arrays.fill(padChars, ' ');

      CharArrayWriter chWtr = new CharArrayWriter();
      wtr = new PrintWriter(chWtr);

      // display return code and count of rollover groups
      wtr.println(getMessage("CTGKM0001I", null)); // command complete
      if (verbose || filteredRollovers.size() == 0) { // always display the count when none found
        // In verbose mode the count is printed even when rollovers were found.
        wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] {filteredRollovers.size()}));
      }

      // collect info from the Rollover and key group and use that to display it
      for (KLMKeyRollOver rollover : filteredRollovers) {
        // A blank line separates each rollover's block from the lines above it.
        wtr.println();
        keyGroupRollover(groupService, rollover);
      }

      // Closing flushes the PrintWriter, so the buffer holds all the text before it is read.
      wtr.close();
      result.setResult(chWtr.toString());

    } catch (KLMException e) {
      debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
      result.setException(e);
    }

    debug.exit("klmcli", CLASS_NAME, METHOD_NAME);
  }

  private void keyGroupRollover(GroupService groupService, KLMKeyRollOver rollover)
    throws KLMException {

    String keyType = rollover.getType();
    String keyGroupUuid = rollover.getTargetUuid();
    KLMGroup keyGroupTemplate = new KLMKeyGroup();
    keyGroupTemplate.setUuid(keyGroupUuid);
    // The key group is fetched again here, for the name shown on the second line.
    KLMGroup keyGroup = groupService.getGroup(keyGroupTemplate);
    String keyGroupName = keyGroup.getGroupName();

    // display attributes
    displayAttribute(Keys.KEYGROUP_ROLLOVER_UUID, rollover.getUuid());
    displayAttribute(Keys.SYSTEM_DEFAULT, keyGroupName);
    displayAttribute(Keys.EFFECTIVE_DATE, getDateValue(rollover.getEffectiveDate()));
  }

  /**
   * Aligned display of attributes [name = value]
   */
  private void displayAttribute(Keys label, String value) {
    String nlsLabel = labels.get(label);

    if (nlsLabel != null) {
      // The capacity is only an estimate; 4 covers the "null" text that StringBuilder appends for
      // a null value.
      StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
      line.append(nlsLabel);
      // In verbose mode the value is aligned to the padLength column: a label 10 columns wide with
      // padLength 22 gets 12 spaces. Otherwise the label and value are joined by " = ".
      if (verbose && line.length() < padLength) {
        line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
      } else {
        line.append(" = ");
      }
      line.append(value);
      wtr.println(line);
    } else {
      // A missing label is traced at FINEST, and nothing is printed for that attribute.
      trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
    }
  }


}
