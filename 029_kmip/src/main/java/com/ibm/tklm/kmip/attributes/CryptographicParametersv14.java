/*
 * Holds a cryptographic-parameters structure that adds five optional items to the parent's block
 * cipher mode, padding, hashing and key role values: salt length, a P source byte string, mask
 * generator, mask generator hash algorithm and tag length. Each extra item is wrapped in a tagged
 * KMIP data object, either by the value constructor or during decoding by handleUnrecognized. An
 * item stays null when it is absent. The getters unwrap these objects to plain values or null, and
 * equals, hashCode, getKMIPData and toOnelineString combine the extra items with the parent's.
 * Each item uses the same numeric tag in every method, so building, parsing and printing agree.
 */
package com.ibm.tklm.kmip.attributes;

import java.util.Arrays;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import org.apache.log4j.Logger;

public class CryptographicParametersv14 extends CryptographicParametersv12 {

    /**
     * Used only for the debug message written when handleUnrecognized runs.
     */
    private static Logger logger = Logger.getLogger(CryptographicParametersv14.class.getName());
    /**
     * These five fields stay null when the item is not supplied or not found in parsed input; the
     * getters, equals and hashCode treat null as absent.
     */
    protected KMIPDataInteger saltLength;
    protected KMIPDataOctetString pSource;
    protected KMIPDataEnumeration maskGenerator;
    protected KMIPDataEnumeration maskGenHashAlgo;
    protected KMIPDataInteger tagLength;

    /**
     * Leaves all five extra items null.
     */
    public CryptographicParametersv14(Integer aBlockCipherMode, Integer aPaddingMethod, Integer aHashingAlgorithm,
            Integer aKeyRoleType) {
        super(aBlockCipherMode, aPaddingMethod, aHashingAlgorithm, aKeyRoleType);
    }

    public CryptographicParametersv14(Integer aBlockCipherMode, Integer aPaddingMethod, Integer aHashingAlgorithm,
            Integer aKeyRoleType, boolean randomIV, Integer cryptographicAlgorithm) {
        super(aBlockCipherMode, aPaddingMethod, aHashingAlgorithm, aKeyRoleType, randomIV, cryptographicAlgorithm);
    }

    /**
     * Chains to the six-argument constructor first so the parent's fields are set, then wraps each
     * non-null extra argument with its tag. A null argument leaves its field null: for example,
     * saltLength 20 with the other four null gives getSaltLength() 20 and null from the other four
     * getters.
     */
    public CryptographicParametersv14(Integer aBlockCipherMode, Integer aPaddingMethod, Integer aHashingAlgorithm,
            Integer aKeyRoleType, boolean randomIV, Integer cryptographicAlgorithm,
            Integer saltLength, byte[] pSource,
            Integer maskGenerator, Integer maskGenHashAlgo,
            Integer tagLength) {

        this(aBlockCipherMode, aPaddingMethod, aHashingAlgorithm, aKeyRoleType, randomIV, cryptographicAlgorithm);
        if (saltLength != null) {
            this.saltLength = new KMIPDataInteger(4325632, saltLength);
        }
        if (pSource != null) {
            this.pSource = new KMIPDataOctetString(4325635, pSource);
        }
        if (maskGenerator != null) {
            this.maskGenerator = new KMIPDataEnumeration(4325633, maskGenerator);
        }
        if (maskGenHashAlgo != null) {
            this.maskGenHashAlgo = new KMIPDataEnumeration(4325634, maskGenHashAlgo);
        }
        if (tagLength != null){
            this.tagLength = new KMIPDataInteger(4325582, tagLength);
        }
    }

    /**
     * Decoding is left to the parent constructor; in this class the five extra fields are assigned
     * from parsed data only inside handleUnrecognized.
     */
    public CryptographicParametersv14(ParsingContext context, KMIPDataStruct s) throws KMIPException {
        super(context, s);
    }

    /**
     * Receives an element whose tag the parent did not match. Each of the five tags this class
     * owns is stored into its field only when Utilities.writeValue returns true for the current
     * field value and tag. Any other tag goes back to the parent's handler, so the parent still
     * handles tags it does not know.
     */
    @Override
    protected void handleUnrecognized(ParsingContext context, int attributeTag, KMIPDataTypeObject unknown) throws KMIPException {

        logger.debug("Parsing CryptographicParametersv14 field");
        int tag = unknown.getTag();
        switch (tag) {
            case 4325632:
                if (Utilities.writeValue(saltLength, tag))
                    saltLength = unknown.getDataInteger(tag);
                break;
            case 4325635:
                if (Utilities.writeValue(pSource, tag))
                    pSource = unknown.getDataOctetString(tag);
                break;
            case 4325633:
                if (Utilities.writeValue(maskGenerator, tag))
                    maskGenerator = unknown.getDataEnum(tag);
                break;
            case 4325634:
                if (Utilities.writeValue(maskGenHashAlgo, tag))
                    maskGenHashAlgo = unknown.getDataEnum(tag);
                break;
            case 4325582:
                if (Utilities.writeValue(tagLength, tag))
                    tagLength = unknown.getDataInteger(tag);
                break;
            default:
                super.handleUnrecognized(context, attributeTag, unknown);
                break;
        }
    }

    @Override
    public void checkAllFields() throws KMIPException {
    }

    /**
     * Unwraps the enumeration and returns null, not a default, when the item was never set.
     */
    @Override
    public Integer getMaskGenerator() {
        if (maskGenerator != null) {
            return maskGenerator.getValue();
        }
        return null;
    }

    @Override
    public Integer getMaskGenHashAlgorithm() {
        if (maskGenHashAlgo != null) {
            return maskGenHashAlgo.getValue();
        }
        return null;
    }

    @Override
    public Integer getSaltLength() {
        if (saltLength != null) {
            return saltLength.getValue();
        }
        return null;
    }

    @Override
    public Integer getTagLength(){
        if (tagLength != null){
            return tagLength.getValue();
        }
        return null;
    }

    /**
     * Returns the data object's byte array as it gives it, or null when the item is absent.
     */
    @Override
    public byte[] getPSource() {
        if (pSource != null) {
            return pSource.getValue();
        }
        return null;
    }

    @Override
    public KMIPDataStruct getKMIPData() {
        // Builds the outer structure with its own tag, then adds the parent's four items and the
        // five extra ones in a fixed order; fields that are null are passed to add unchanged.
        KMIPDataStruct s = new KMIPDataStruct(4325419);
        s.add(blockCipherMode);
        s.add(paddingMethod);
        s.add(hashingAlgorithm);
        s.add(keyRoleType);
        s.add(saltLength);
        s.add(pSource);
        s.add(maskGenerator);
        s.add(maskGenHashAlgo);
        s.add(tagLength);
        return s;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and adds the hash of each present item, so an absent item
        // adds nothing.
        int h = super.hashCode();
        if (saltLength != null)
            h += saltLength.hashCode();
        if (pSource != null)
            h += pSource.hashCode();
        if (maskGenerator != null)
            h += maskGenerator.hashCode();
        if (maskGenHashAlgo != null)
            h += maskGenHashAlgo.hashCode();
        if (tagLength != null)
            h += tagLength.hashCode();

        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Only another CryptographicParametersv14 or a subclass can be equal. The other object's
        // items are read through its getters, so a subclass that overrides them is compared by
        // what those getters return.
        if (o instanceof CryptographicParametersv14) {
            CryptographicParametersv14 c = ((CryptographicParametersv14) o);
            // For each item, both sides must be absent, or both present with the same value; the
            // first mismatch returns false.
            if (saltLength == null) {
                if ((c.getSaltLength() != null))
                    return false;
            } else {
                if (c.getSaltLength() == null || saltLength.getValue() != c.getSaltLength().intValue())
                    return false;
            }

            if (pSource == null) {
                if ((c.getPSource() != null))
                    return false;
            } else {
                // Compared by content with Arrays.equals, so two distinct arrays that hold the
                // same bytes match.
                if (!Arrays.equals(pSource.getValue(), c.getPSource()))
                    return false;
            }

            if (maskGenerator == null) {
                if ((c.getMaskGenerator() != null))
                    return false;
            } else {
                if (c.getMaskGenerator() == null || maskGenerator.getValue() != c.getMaskGenerator().intValue())
                    return false;
            }

            if (maskGenHashAlgo == null) {
                if ((c.getMaskGenHashAlgorithm() != null))
                    return false;
            } else {
                if (c.getMaskGenHashAlgorithm() == null
                        || maskGenHashAlgo.getValue() != c.getMaskGenHashAlgorithm().intValue())
                    return false;
            }

            if (tagLength == null) {
                if ((c.getTagLength() != null))
                    return false;
            } else {
                if (c.getTagLength() == null || tagLength.getValue() != c.getTagLength().intValue())
                    return false;
            }

            // The parent compares its own fields only after all five extra items match.
            return super.equals(o);
        }
        return false;
    }

    @Override
    public String toOnelineString() {
        // Prints a localized name from Messages, then each item with the same tag used to build
        // and parse it, between braces.
        StringBuilder sb = new StringBuilder();
        sb.append(" - ");
        sb.append(Messages.getString("CryptographicParametersv14"));
        sb.append(" { ");
        sb.append(Utilities.getVariableValueAsString(4325393, blockCipherMode));
        sb.append(Utilities.getVariableValueAsString(4325471, paddingMethod));
        sb.append(Utilities.getVariableValueAsString(4325432, hashingAlgorithm));
        sb.append(Utilities.getVariableValueAsString(4325507, keyRoleType));
        sb.append(Utilities.getVariableValueAsString(4325632, saltLength));
        sb.append(Utilities.getVariableValueAsString(4325635, pSource));
        sb.append(Utilities.getVariableValueAsString(4325633, maskGenerator));
        sb.append(Utilities.getVariableValueAsString(4325634, maskGenHashAlgo));
        sb.append(Utilities.getVariableValueAsString(4325582, tagLength));
        sb.append(" } ");
        return sb.toString();
    }

}
