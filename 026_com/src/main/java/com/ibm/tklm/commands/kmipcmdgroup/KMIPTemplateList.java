/*
 * Lists KMIP templates as text. doCmdExecute validates parameters, reads an optional uuid and a
 * verbose flag, and fetches templates from the shared KMIP client. It writes two header messages
 * followed by one block per template into a character buffer, which becomes the result text.
 * displayKMIPTemplate and displayAttribute write through the wtr and verbose instance fields set
 * there, so they rely on doCmdExecute running first. Label text is loaded once per class load into
 * a static map, together with a pad width derived from the widest label; verbose output aligns
 * values in a column and adds many attributes, while plain output writes label = value.
 */
package com.ibm.tklm.commands.kmipcmdgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class KMIPTemplateList extends AbstractKMIPCommand {

   /******************************************************************************
    * CLASS VARIABLES
    ******************************************************************************/
    static final String CLASS_NAME = KMIPTemplateList.class.getName();
    
   /******************************************************************************
    * INSTANCE VARIABLES / PROPERTIES
    ******************************************************************************/
    private boolean verbose = false;
    /**
     * Created on each run in doCmdExecute; it is still null if the first run fails validation,
     * which is why the catch blocks test it before closing.
     */
    private PrintWriter wtr = null;

    /** 
     * Enumeration of all labels associated with attribute values. Each entry must have a corresponding 
     * text entry in the labels map below. 
     */
    private enum Labels {
        /**
         * The order of these constants does not drive output order; displayKMIPTemplate chooses
         * which labels print and in what sequence.
         */
        UNIQUE_IDENTIFIER,
        CRYPTOGRAPHIC_ALGORITHM,
        CRYPTOGRAPHIC_LENGTH,
        OPERATION_POLICY_NAME,
        CRYPTOGRAPHIC_USAGE_MASK,
        USAGE_LIMITS,
        ACTIVATION_DATE,
        PROCESS_START_DATE,
        PROTECT_STOP_DATE,
        DEACTIVATION_DATE,
        CONTACT_INFORMATION,
        NAME,
        CRYPTOGRAPHIC_PARAMS,
        OBJECT_GROUP,
        APP_SPECIFIC_INFO,
        CUSTOM_ATTRIBUTES,
        INITIAL_DATE,
        LAST_CHANGED_DATE,
        DESTROY_DATE,
        ARCHIVE_DATE,
        OWNER
    };

    /**
     * The text labels associated with each of the Labels enumerated values. In verbose output these
     * labels are padded on the right to a common width.
     */
    private static final Map<Labels,String> labels = new HashMap<Labels,String>(20);
    /**
     * Width of the widest non-null label as measured by Utils.charWidthLength, plus two, set once
     * in the static block; for example a widest label of 20 gives padLength 22.
     */
    private static int padLength = 0;
    /**
     * Holds padLength spaces, from which displayAttribute copies just enough to push each value to
     * column padLength.
     */
    private static final char[] padChars;
    
    static {
        // Each label is fetched once at class load by message key with a null argument array, so
        // every instance shares the same text.
        labels.put(Labels.UNIQUE_IDENTIFIER,         getMessage("CTGKM1600I", null));
        labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM,   getMessage("CTGKM1624I", null));
        labels.put(Labels.CRYPTOGRAPHIC_LENGTH,      getMessage("CTGKM1601I", null));
        labels.put(Labels.OPERATION_POLICY_NAME,     getMessage("CTGKM1602I", null));
        labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK,  getMessage("CTGKM1625I", null));
        labels.put(Labels.USAGE_LIMITS,              getMessage("CTGKM1628I", null));
        labels.put(Labels.ACTIVATION_DATE,           getMessage("CTGKM1603I", null));
        labels.put(Labels.PROCESS_START_DATE,        getMessage("CTGKM1626I", null));
        labels.put(Labels.PROTECT_STOP_DATE,         getMessage("CTGKM1627I", null));
        labels.put(Labels.DEACTIVATION_DATE,         getMessage("CTGKM1604I", null));
        labels.put(Labels.CONTACT_INFORMATION,       getMessage("CTGKM1605I", null));
        labels.put(Labels.NAME,                      getMessage("CTGKM1607I", null));
        labels.put(Labels.CRYPTOGRAPHIC_PARAMS,      getMessage("CTGKM1608I", null));
        labels.put(Labels.OBJECT_GROUP,              getMessage("CTGKM1609I", null));
        labels.put(Labels.APP_SPECIFIC_INFO,         getMessage("CTGKM1612I", null));
        labels.put(Labels.CUSTOM_ATTRIBUTES,         getMessage("CTGKM1613I", null));
        labels.put(Labels.INITIAL_DATE,              getMessage("CTGKM1616I", null));
        labels.put(Labels.LAST_CHANGED_DATE,         getMessage("CTGKM1617I", null));
        labels.put(Labels.DESTROY_DATE,              getMessage("CTGKM1618I", null));
        labels.put(Labels.ARCHIVE_DATE,              getMessage("CTGKM1615I", null));
        labels.put(Labels.OWNER,                     getMessage("CTGKM1623I", null));
        
        // Calculate the size of the longest label string and create the appropriate padding array
        for (String label : labels.values()) {
            // Null label text is skipped so it cannot break the width calculation;
            // displayAttribute later traces that attribute rather than printing it.
            if (label!=null) {
                // Width comes from Utils.charWidthLength rather than String.length, the same
                // measure displayAttribute subtracts when padding.
                int length = Utils.charWidthLength(label);
                if (length > padLength) {
                    padLength = length;
                }
            }
        }
        padLength += 2;  // two extra spaces between the longest label and its value
        // For example, labels of width 8, 15 and 20 give padLength 20 + 2 = 22 and a 22-space
        // array.
        padChars = new char[padLength];
        Arrays.fill(padChars,' ');
    }
    
   /****************************************************************************************************
    *
    * Constructors
    *
    ****************************************************************************************************/
    public KMIPTemplateList(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public KMIPTemplateList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

   /****************************************************************************************************
    *
    * AbstractAdminCommand Overridden Methods
    *
    ****************************************************************************************************/
    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        
        // Validation runs before the writer exists, so a failure there goes straight to the catch
        // with nothing written.
        try {
            // Validate command parameters
            super.validate();
            
            // Initialize result
            CharArrayWriter chWtr = new CharArrayWriter();
            // A PrintWriter over an in-memory CharArrayWriter collects all lines, so the result is
            // set once as a single string.
            wtr = new PrintWriter(chWtr);
            
            // Get uuid option
            String uuid = getParameterString("uuid");
            
            // Get verbose option
            this.verbose = getVerboseParameter();

            // Call backend
            Collection<KMIPTemplate> resSet = client.templateList(uuid);
            
            // The header is message CTGKM0001I, then CTGKM1519I with the template count as its
            // argument; with no templates only these two lines appear.
            wtr.println(getMessage("CTGKM0001I", null));
            wtr.println(getMessage("CTGKM1519I",new Object[]{resSet.size()}));

            // displayKMIPTemplate opens each block with a blank line and this loop closes it with
            // another, so consecutive templates are separated by two blank lines.
            for (KMIPTemplate kt : resSet) {

                displayKMIPTemplate(kt);
                wtr.println();
            }
            // Closed before toString; the CharArrayWriter keeps its contents after close, so
            // toString returns everything written.
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (CommandValidationException e) {
            // wtr is null if validation failed on the first run; on later runs it may be the
            // writer from an earlier run, and closing it again has no effect.
            if (wtr != null) {
                wtr.close();
            }
            // The exception is recorded on the result and any partial text is discarded, since
            // setResult is never reached.
            result.setException(e);
        } catch (KLMException e) {
            if (wtr != null) {
                wtr.close();
            }
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

   /****************************************************************************************************
    *
    * KMIPTemplateList Specific Private Methods
    *
    ****************************************************************************************************/

    private void displayKMIPTemplate(KMIPTemplate kt) {
        // The unique identifier and names always print; verbose inserts ten attributes before the
        // names and nine after them, in the order shown.
        debug.entry("klmcli", CLASS_NAME, "displayKMIPTemplate");

        wtr.println();
        
        displayAttribute(Labels.UNIQUE_IDENTIFIER,kt.getUUID());
        
        if(verbose) {
            displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM,kt.getAlgorithm2());
            displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH,kt.getLength2());
            displayAttribute(Labels.OPERATION_POLICY_NAME,kt.getOperationPolicyName());
            displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK,kt.getUsageMask());
            displayAttribute(Labels.USAGE_LIMITS,kt.getUsageLimits());
            displayAttribute(Labels.ACTIVATION_DATE,kt.getActivation());
            displayAttribute(Labels.PROCESS_START_DATE,kt.getProcessStart());
            displayAttribute(Labels.PROTECT_STOP_DATE,kt.getProtectStop());
            displayAttribute(Labels.DEACTIVATION_DATE,kt.getDeactivation());
            displayAttribute(Labels.CONTACT_INFORMATION,kt.getContactInformation());
        }
        
        displayAttribute(Labels.NAME,kt.getNames());
        
        if(verbose) {
            displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS,kt.getParameters());
            displayAttribute(Labels.OBJECT_GROUP,kt.getObjectGroups());
            displayAttribute(Labels.APP_SPECIFIC_INFO,kt.getApplicationSpecificInformation());
            displayAttribute(Labels.CUSTOM_ATTRIBUTES,kt.getCustoms());
            displayAttribute(Labels.INITIAL_DATE,kt.getInitial());
            displayAttribute(Labels.LAST_CHANGED_DATE,kt.getLastChanged());
            displayAttribute(Labels.DESTROY_DATE,kt.getDestroy());
            displayAttribute(Labels.ARCHIVE_DATE,kt.getArchive());
            displayAttribute(Labels.OWNER,kt.getOwner());
        }
        
        debug.exit("klmcli", CLASS_NAME, "displayKMIPTemplate");
    }
    
    /**
     * Display the given KMIP attribute value using the label associated with the given label enumeration value. If 
     * the given attribute value is null an empty string is substituted for it.
     * @param label the enumeration value whose label text is displayed
     * @param attr the attribute value to be displayed
     */
    private void displayAttribute(KMIPTemplateList.Labels label, Object attr) {
        // Looked up by enum key; null when the static block stored no text for this label.
        String labelString = labels.get(label);
        String value;
        if (attr==null) {
            value = "";  // if the attribute value is empty then display an empty string
        } else if ((attr instanceof HashMap)  &&  (label==Labels.CUSTOM_ATTRIBUTES)) {
            // special treatment of custom attributes: join them with ", "
            StringBuffer sb = new StringBuffer();
            // Only the map values are joined, in HashMap iteration order, which is not fixed; for
            // example customs A, B and C give A, B, C in some order, and an empty map gives an
            // empty string.
            Iterator<Custom> iter = ((HashMap)attr).values().iterator();
            while (iter.hasNext()) {
                sb.append(iter.next().toString());
                // The separator is written only between items, so there is no trailing comma.
                if (iter.hasNext()) {
                    sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
                }
            }
            value = sb.toString();
        } else {
            value = attr.toString();  // otherwise use it's toString representation
        }
        // Without label text nothing is printed for the attribute; only a FINEST trace records it.
        if (labelString!=null) {
            // The capacity is only a size hint; the builder grows if the label and value are
            // longer.
            StringBuilder line = new StringBuilder(padLength + value.length());
            line.append(labelString);
            // Check if verbose option was specified and if so add padding
            if(verbose && (line.length()<padLength)) {  
                line.append(padChars, 0, (padLength-Utils.charWidthLength(labelString)));
            } else {
                line.append(" = ");
            }
            line.append(value);
            wtr.println(line);
        } else {
            trace(Level.FINEST, "displayAttribute", "Label text not found for "+label);
        }        
    }
    
}
