/*
 * Holds the name and attribute entries of a template-attribute structure as already encoded
 * KMIPDataStruct values, filled either by parsing an incoming struct or through the add methods.
 * The getters turn the stored structs back into Name and KMIPAttribute objects on each call.
 * getKMIPDataTypeObject re-encodes them under the stored tag. Both lists stay null until a first
 * entry arrives, and every reader checks for that.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * KMIP Template Attribute Structure
 * 
 * The Template Attribute Structure contains a list of attributes that are to be used to construct another object.
 * One or more Names may be included in the Template Attribute Structure.
 * 
 *         <TemplateAttribute
 *         {
 *              Name(0..N),
 *              Attribute (0..N)       [advanced structure]   > see KMIPAttribute.java
 *         }   />
 * 
 */
public class KMIPTemplateAttribute {
    private static Logger logger = Logger.getLogger(KMIPTemplateAttribute.class.getName());

    /**
     * The tag copied from a parsed struct or given by the caller, so getKMIPDataTypeObject writes
     * the structure back under the same tag it was built with.
     */
    private int tag;
    private ArrayList<KMIPDataStruct> templateNames; // 0..N => can be not specified or specified several times
    private ArrayList<KMIPDataStruct> attributes; // 0 .. N => can be not specified or specified several times

    /**
     * Null arrays and null elements are skipped, so passing null for either argument leaves that
     * list null.
     */
    public KMIPTemplateAttribute(int tag, Name[] templateNames, KMIPAttribute[] attributes) {
        this.tag = tag;
        addTemplateName(templateNames);
        addAttribute(attributes);
    }

    /**
     * Each list element goes through the varargs add method one at a time, so null elements are
     * dropped there.
     */
    public KMIPTemplateAttribute(int tag, ArrayList<Name> templateNames, ArrayList<KMIPAttribute> attributes) throws KMIPException {
        this.tag = tag;
        addTemplateName(templateNames);
        addAttribute(attributes);
    }

    /**
     * Parses the Template Attribute from the specified KMIPDataStruct.
     * 
     * @param struct
     * @throws KMIPException
     */
    public KMIPTemplateAttribute(KMIPDataStruct struct) throws KMIPException {
        // Check KMIPDataStruct
        if (struct == null) {
            throw new KMIPException(7, KMIPText.getErrorStructureIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
        }
        // The children are read in order, and each is sorted only by its tag. Repeated Name or
        // Attribute entries are all appended, because the structure allows any number of each.
        tag = struct.getTag();

        ArrayList<KMIPDataTypeObject> data = struct.getValue();
        for (int i = 0, size = data.size(); i < size; i++) {
            KMIPDataTypeObject dto = data.get(i);

            // Null children are logged and skipped, so they never reach either list.
            if (dto == null) {
                logger.debug(KMIPText.getParsedObjectIsNullText());
                continue;
            }

            int dtotag = dto.getTag();
            switch (dtotag) {
            case 4325384: // Attribute
                if (attributes == null) {
                    attributes = new ArrayList<KMIPDataStruct>();
                }
                attributes.add(dto.getDataStruct(dtotag));
                break;
            case 4325459: // Name
                if (templateNames == null) {
                    templateNames = new ArrayList<KMIPDataStruct>();
                }
                templateNames.add(dto.getDataStruct(dtotag));
                break;
            // Any other tag is passed to Utilities.handleUnrecognized, which decides what happens
            // to it. The loop keeps going afterwards unless that call throws.
            default:
                Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
                break;
            }
        }
    }

    /**
     * A null or empty list is ignored. For example, a list of [n1, null] adds only n1, because the
     * null check lives in the varargs overload.
     */
    public void addTemplateName(ArrayList<Name> names) {
        if (names != null && names.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
                addTemplateName(names.get(i));
            }
        }
    }

    /**
     * The list is created on the first non-empty call and sized to that call's array; later calls
     * append to it.
     */
    public void addTemplateName(Name... names) {
        if (names != null && names.length > 0) {
            if (templateNames == null) {
                templateNames = new ArrayList<KMIPDataStruct>(names.length);
            }
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null) {
                    templateNames.add(names[i].getKMIPData());
                }
            }
        }
    }

    /**
     * Nothing in this body throws, so the declared KMIPException can come only from changes made
     * elsewhere.
     */
    public void addAttribute(ArrayList<KMIPAttribute> attributes) throws KMIPException {
        if (attributes != null && attributes.size() > 0) {
            // Add the Attributes.
            for (int i = 0; i < attributes.size(); i++) {
                addAttribute(attributes.get(i));
            }
        }
    }

    /**
     * Each attribute is stored as the struct returned by getAttributeStruct, not as the object
     * itself. Later changes to the passed attribute show up here only if that method returns a
     * shared instance.
     */
    public void addAttribute(KMIPAttribute... attributes) {
        if (attributes != null && attributes.length > 0) {
            // Add the Attributes.
            if (this.attributes == null) {
                this.attributes = new ArrayList<KMIPDataStruct>(attributes.length);
            }
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i] != null) {
                    this.attributes.add(attributes[i].getAttributeStruct());
                }
            }
        }
    }

    /**
     * Returns the template names, or null if none are set.
     */
    public Name[] getTemplateNames() throws KMIPException {
        // An empty list is treated the same as an unset one, so callers get null and never a
        // zero-length array.
        if (templateNames == null || templateNames.size() == 0) {
            return null;
        }
        Name[] names = new Name[templateNames.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new Name(templateNames.get(i));
        }
        return names;
    }

    /**
     * A new KMIPAttribute is parsed from each stored struct on every call, so a malformed stored
     * entry throws here and not when it was added.
     */
    public KMIPAttribute[] getAttributes() throws KMIPException {
        if (attributes == null || attributes.size() == 0) {
            return null;
        }
        // Create list of attributes.
        KMIPAttribute[] attrs = new KMIPAttribute[attributes.size()];
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = new KMIPAttribute(attributes.get(i));
        }
        return attrs;
    }

    public KMIPDataStruct getKMIPDataTypeObject() {
        KMIPDataStruct struct = new KMIPDataStruct(tag);

        // All names are written before all attributes. A parsed struct that interleaved them comes
        // back out reordered.
        struct.addAll(templateNames);
        struct.addAll(attributes);

        return struct;
    }

    /**
     * 
     * Get the meaning of the specified Attribut´s tag.
     * 
     * @param tag
     * @return Description of Template Attribute Tag.
     */
    private String getTemplateAttributeString(int tag) {

        String ids = "";

        // Only four tags get a fixed message. Any other value is reported through the fallback
        // message, with the tag formatted by Utilities.intToHex.
        switch (tag) {
        case 4325407:
            ids = Messages.getString("KMIPTemplateAttribute.3"); //$NON-NLS-1$
            break;
        case 4325477:
            ids = Messages.getString("KMIPTemplateAttribute.4"); //$NON-NLS-1$
            break;
        case 4325521:
            ids = Messages.getString("KMIPTemplateAttribute.2"); //$NON-NLS-1$
            break;
        case 4325486:
            ids = Messages.getString("KMIPTemplateAttribute.5"); //$NON-NLS-1$
            break;
        default:
            ids = MessageFormat.format(Messages.getString("KMIPTemplateAttribute.6"), Utilities.intToHex(tag)); //$NON-NLS-1$
            break;
        }

        return ids;
    }

    public String toOnelineString() {
        StringBuilder builder = new StringBuilder();

        builder.append("KMIPTemplateAttribute"); //$NON-NLS-1$
        builder.append(" ("); //$NON-NLS-1$
        builder.append(getTemplateAttributeString(tag));
        builder.append(")"); //$NON-NLS-1$
        builder.append(" { "); //$NON-NLS-1$

        // The first name uses the overload taking an extra empty-string argument, and later ones
        // use the two-argument form.
        if (templateNames != null) {
            for (int i = 0; i < templateNames.size(); i++) {
                if (i == 0) {
                    builder.append(Utilities.getVariableValueAsString(4325459, templateNames.get(i), "")); //$NON-NLS-1$
                } else {
                    builder.append(Utilities.getVariableValueAsString(4325459, templateNames.get(i)));
                }
            }
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                // The first attribute takes the first-entry form only when no name list exists, so
                // it is treated as the leading item of the whole block.
                if (templateNames == null && i == 0) {
                    builder.append(Utilities.getVariableValueAsString(4325384, attributes.get(i), "")); //$NON-NLS-1$
                } else {
                    builder.append(Utilities.getVariableValueAsString(4325384, attributes.get(i)));
                }
            }
        }
        builder.append(" } "); //$NON-NLS-1$

        return builder.toString();
    }

    /**
     * Return formatted String consisting of meaning of Template Attribute Structure field.
     * 
     * @param tabLevel
     * @return String
     */
    public String toString(int tabLevel) {
        String returnMessage = null;
        // Any exception from building or formatting the struct is logged at debug level, and the
        // simpler one-line form is returned instead, so this method does not throw.
        try {
            returnMessage = Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), tabLevel);
        } catch (Exception e) {
            logger.debug(Messages.getString("KMIPTemplateAttribute.14"), e); //$NON-NLS-1$
            returnMessage = toOnelineString();
        }
        return returnMessage;
    }

    /**
     * Return formatted String consisting of meaning of Template Attribute Structure field.
     */
    @Override
    public String toString() {
        // A tab level of 0 means the top-level, unindented layout.
        return toString(0);
    }
}
