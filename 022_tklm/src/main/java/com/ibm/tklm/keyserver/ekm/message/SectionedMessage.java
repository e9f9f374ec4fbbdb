/*
 * Builds and parses a message made of an EkmHeader followed by a section payload that a
 * SecureMessage encodes or decodes. The parsing constructors accept only headers with sealed flag
 * 0, compressed flag 1 and metadata length 1, then parseSections hands the bytes to a
 * SecureMessage and walks its plaintext as a chain in which each element gives the type of the
 * next, stopping at type 0. Types 36, 39 and 130 fill the single certificate, secret and signature
 * fields and reject repeats, type 37 appends to the attribute list, and any other type is skipped
 * unless marked critical. toBytes reverses this: it gathers the present sections in the order
 * certificate, signature, attributes, secret, links them, appends them to a new SecureMessage,
 * sets format type 46 and the payload length, and writes header then data. The context, key and
 * wrapped-key/MAC arrays given to a constructor are reused for every SecureMessage this object
 * creates.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A message whose payload (format type 46) is split into sections: at most
 * one certificate, one signature and one secret block, plus any number of
 * attribute blocks.
 */
public class SectionedMessage
    extends BinaryBlock
{

    /* ----------------------------------------
     * Constants.
     * ---------------------------------------- */

    private final static String CLASS_NAME = SectionedMessage.class.getName();
    private final static int VERSION = 1;

    // Internationalization messages, decoded in the static block below.
    final static private String[] messages;

    // Decode the packed message strings.
    static
    {

        // Room for 21 entries, filled in order by the chunk loop below.
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // First chunk length of the first part; later lengths come from the character ahead of
        // each chunk.
        int chunkLength = 10;
        // Pre-incremented at the top of each pass, which steps over the length character between
        // chunks.
        int position = -1;
        // Base key of the first part, varied per character by one of seven constants.
        int key_beacon = 94;
        boolean secondPart = false;
        while (true)
        {

            position++;
            char[] chars = encoded.substring(position, position + chunkLength)
                .toCharArray();
            int i = 0;
            do
            {

                int key = key_beacon;
                // Index modulo 7 picks the constant, so the per-character key cycles every seven
                // characters.
                switch(i % 7)
                {

                case 0:
                    key = key ^ 0x79;
                    break;
                case 1:
                    key = key ^ 0x21;
                    break;
                case 2:
                    key = key ^ 0x16;
                    break;
                case 3:
                    key = key ^ 0x47;
                    break;
                case 4:
                    key = key ^ 0x54;
                    break;
                case 5:
                    key = key ^ 0x34;
                    break;
                default:
                    key = key ^ 0x0b;
                    break;
                }
                chars[i] = (char) (key ^ chars[i]);
                i++;

            }
            while (i < chars.length);
            // Interned so repeated entries share one instance.
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            // Another chunk follows while position is still inside the current part.
            if (position < encodedLength)
            {
                // Each further chunk is preceded by its length.
                chunkLength = encoded.charAt(position);
                continue;
            }
            // The second part ends the loop; otherwise the state switches to the second part's
            // first chunk length and base key.
            if (secondPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 5;
            position = -1;
            key_beacon = 43;
            secondPart = true;

        }
        messages = decoded;

    }

    /* ----------------------------------------
     * Member variables.
     * ---------------------------------------- */

    private byte[] wrappedKey, mac;
    /**
     * Key protector handed to every SecureMessage, both when parsing and in toBytes.
     */
    private CryptoKey keyWrapper;
    /**
     * Crypto context shared with the same SecureMessage instances.
     */
    private CryptoContext context;

    /**
     * Payload object: certificate block.
     */
    private CertificateBlock certificate;

    /**
     * Payload object: signature block.
     */
    private EkmIndexRecord signature;

    /**
     * Payload object:
     * Collection of attribute blocks.
     */
    private Vector          attributes;

    /**
     * Payload object: secret block.
     */
    private DataRecord secret;

    /* ----------------------------------------
     * Constructors.
     * ---------------------------------------- */

    /**
     * Construct a <i>sectioned</i> message type.
     * This constructor will fill in all <b>Metadata</b> header values.
     */
    public SectionedMessage(CryptoContext context, CryptoKey keyProtector,
                            byte[] wrappedKey,byte[] mac)
    {

        // Only references are stored; the arrays are not copied.
        this.wrappedKey = wrappedKey;
        this.mac = mac;
        keyWrapper = keyProtector;
        this.context = context;

        // A fresh header gets sealed flag 0, metadata length 1 and compressed flag 1, the same
        // values the parsing constructor demands.
        header = new EkmHeader();
        header.setSealedFlag((byte) 0); // not encrypted.
        header.setMetadataLength(1);
        header.setCompressedFlag((byte) 1); // compressed.

    }

    /**
     * Deserialization constructor.
     */
    public SectionedMessage(CryptoContext context, byte[] source,
                            CryptoKey keyProtector, byte[] wrappedKey,byte[] mac)
        throws Exception
    {

        // Parsing from the start of the array.
        this(context, source, 0, keyProtector, wrappedKey, mac);

    }


    /**
     * Deserialization constructor with root offset.
     * Reconstruct an existing message object from a byte array.
     */
    public SectionedMessage(CryptoContext context,byte[] source,
                            long rootOffset, CryptoKey keyProtector,
                            byte[] wrappedKey,byte[] mac)
        throws Exception
    {

        super(source,rootOffset);

        this.wrappedKey = wrappedKey;
        this.mac = mac;
        keyWrapper = keyProtector;
        this.context = context;

        // The EkmHeader sits after the BinaryBlock header, at rootOffset plus getHeaderLength().
        header = new EkmHeader(source,rootOffset + this.getHeaderLength());
        // A nonzero sealed flag is rejected with code 127 before any other check.
        if (header.getSealedFlag() != 0)
            {
                throw new ProtocolException(
                                            this.resources.getFormattedString(
                                                                              messages[1],
                                                                              new Object[]
                                                                              {
                                                                                  messages[6],
                                                                                  messages[19]
                                                                                      + header.getSealedFlag()
                                                                              }),
                                            messages[15], messages[15],
                                            (byte) 127);

            }

        try
            {

                // The compressed flag must be exactly 1; 0 or any other value fails with code 127.
                if (header.getCompressedFlag() != 1)
                    {
                        throw new ProtocolException(
                                                    this.resources
                                                        .getFormattedString(
                                                                            messages[7],
                                                                            new Object[]
                                                                            {
                                                                                messages[15],
                                                                                messages[11]
                                                                                    + header
                                                                                    .getCompressedFlag()
                                                                            }),
                                                    messages[15],
                                                    messages[15], (byte) 127);

                    }

            }
        catch (Exception exception34)
            {
                throw Unwrap(exception34);
            }

        try
            {

                // Metadata length must be exactly 1.
                if (header.getMetadataLength() != 1)
                    {
                        throw new ProtocolException(
                                                    this.resources
                                                        .getFormattedString(
                                                                            messages[7],
                                                                            new Object[]
                                                                            {
                                                                                messages[15],
                                                                                messages[3]
                                                                                    + header
                                                                                    .getMetadataLength()
                                                                            }),
                                                    messages[15],
                                                    messages[15], (byte) 127);

                    }

            }
        catch (Exception exception40)
            {
                throw Unwrap(exception40);
            }

        // Sections start 28 bytes past where the EkmHeader was read; with rootOffset 0 and a
        // header length of 8 they start at 36.
        this.parseSections(source,rootOffset + this.getHeaderLength() + 28);

    }

    /**
     * Private helper method:
     * Helper method to interpret EKM Message payload.<BR>
     * The given byte array is expected to contain the EKM Message payload in
     * serialized form, following the header.
     *
     * @param source The raw byte array that should contain some EKM Message
     * blocks.
     * @param offset The index in the byte array to start reading data from.
     */
    private void parseSections(byte[] source, long offset)
        throws Exception
    {

        /*
         * Any number of attribute blocks may appear, and element types without
         * a dedicated class are accepted unless they are flagged as critical.
         */

        ProtocolElement element = null;

        try
            {

                // The payload length counts 28 header bytes, as toBytes sets it, so the bytes left
                // from offset must cover payload length minus 28; a payload length of 128 needs at
                // least 100.
                if ((source.length - offset) < (header.getPayloadLength() - 28))
                    {
                        throw new ProtocolException(
                                                    this.resources
                                                        .getString(messages[0]),
                                                    CLASS_NAME, messages[12],
                                                    (byte) 80);

                    }

            }
        catch (Exception exception50)
            {
                throw Unwrap(exception50);
            }

        // Format type 46 is the only one parsed; any other throws with code 124.
        if (header.getFormatType() == 46)
            {

                // The SecureMessage reads from offset in source, using the header and key
                // material, and yields the plaintext plus the type of the first element.
                SecureMessage wrapper = new SecureMessage(context,
                                                             source, offset,
                                                             keyWrapper,
                                                             wrappedKey,mac,
                                                             header);

                byte[] decrypted = wrapper.getPlaintext();
                // Element addresses index into the decrypted plaintext, not into source.
                long elementAddress = 0;
                byte nextType = wrapper.getFirstType();

                // Iterate through child nodes, filtering data.
                do 
                    {

                        // Type 0 ends the chain and returns, keeping every section parsed so far;
                        // the loop has no other normal exit.
                        switch (nextType)
                            {
                            case (byte) 0:
                                return;
                            case (byte) 36:

                                /* Single certificate. */
                                try
                                    {

                                        // A second certificate is rejected with code 116 rather
                                        // than replacing the first.
                                        if (certificate != null)
                                            {
                                                throw new ProtocolException(
                                                                            this
                                                                                .resources
                                                                                .getFormattedString(
                                                                                                    messages[17],
                                                                                                    new Object[]
                                                                                                    {
                                                                                                        messages[13],
                                                                                                        messages[15]
                                                                                                    }),
                                                                            CLASS_NAME,
                                                                            messages[2],
                                                                            (byte) 116);

                                            }

                                    }
                                catch (Exception exception122)
                                    {
                                        throw Unwrap(exception122);
                                    }

                                certificate = new CertificateBlock(
                                                                   decrypted,
                                                                   elementAddress);

                                element = certificate;
                                break;
                            case (byte) 37:

                                /* Attribute block. */
                                try
                                    {

                                        // The list is created on the first attribute block, so it
                                        // stays null when none occur.
                                        if (attributes == null)
                                            {
                                                attributes = new Vector();
                                            }

                                    }
                                catch (Exception exception140)
                                    {
                                        throw Unwrap(exception140);
                                    }

                                element = new AttributeBlock(
                                                             decrypted,
                                                             elementAddress);

                                // Attributes keep their order of appearance, and repeats are
                                // allowed.
                                attributes.add(element);
                                break;
                            case (byte) 39:

                                /* Single secret block. */
                                try
                                    {

                                        // A second secret block is rejected with code 116.
                                        if (secret != null)
                                            {
                                                throw new ProtocolException(
                                                                            this
                                                                                .resources
                                                                                .getFormattedString(
                                                                                                    messages[5],
                                                                                                    new Object[]
                                                                                                    {
                                                                                                        messages[16],
                                                                                                        messages[15]
                                                                                                    }),
                                                                            CLASS_NAME,
                                                                            messages[2],
                                                                            (byte) 116);

                                            }

                                    }
                                catch (Exception exception86)
                                    {
                                        throw Unwrap(exception86);
                                    }

                                secret = new DataRecord(decrypted,
                                                           elementAddress);

                                element = secret;
                                break;
                            // The cast makes 130 fit a byte case label; it matches the raw byte
                            // 0x82, which is -126 as a signed byte.
                            case (byte) 130:

                                /* Single signature record. */
                                try
                                    {

                                        // A second signature record is rejected with code 116.
                                        if (signature != null)
                                            {
                                                throw new ProtocolException(
                                                                            this
                                                                                .resources
                                                                                .getFormattedString(
                                                                                                    messages[5],
                                                                                                    new Object[]
                                                                                                    {
                                                                                                        messages[14],
                                                                                                        messages[15]
                                                                                                    }),
                                                                            CLASS_NAME,
                                                                            messages[2],
                                                                            (byte) 116);

                                            }

                                    }
                                catch (Exception exception104)
                                    {
                                        throw Unwrap(exception104);
                                    }

                                signature = new EkmIndexRecord(
                                                               decrypted,
                                                               elementAddress);

                                element = signature;
                                break;
                            default:

                                /*
                                 * Element type without a dedicated class:
                                 * skipped unless it is flagged as critical.
                                 */
                                element = new ProtocolElement(decrypted,
                                                              elementAddress);
                                try
                                    {

                                        // Only a critical value of exactly 1 aborts; any other
                                        // value lets the element be skipped, though it is still
                                        // parsed to find the next type and length.
                                        if (element.critical == 1)
                                            {
                                                throw new ProtocolException(
                                                                            this
                                                                                .resources
                                                                                .getFormattedString(
                                                                                                    messages[5],
                                                                                                    new Object[]
                                                                                                    {
                                                                                                        messages[15],
                                                                                                        messages[9]
                                                                                                            + element.critical
                                                                                                    }),
                                                                            CLASS_NAME,
                                                                            messages[2],
                                                                            (byte) 116);

                                            }

                                    }
                                catch (Exception exception68)
                                    {
                                        throw Unwrap(exception68);
                                    }

                                break;

                            }

                        // Each element names the type of the one after it, and its length, masked
                        // to unsigned 32 bits, moves the address on; an element at 0 with length
                        // 40 puts the next at 40.
                        nextType = element.getType();
                        elementAddress += element.getLength() & 0xFFFFFFFFL;

                    }
                while (true);

            } else
            {

                /*
                 * Whoops. A format type was encountered that we don't
                 * understand.
                 */
                throw new ProtocolException(
                                            this.resources
                                                .getString(messages[10]),
                                            CLASS_NAME, messages[2],
                                            (byte) 124);

            }

    }

    /* ----------------------------------------
     * Conversion utility methods.
     * ---------------------------------------- */

    /**
     * Convert the object to a byte array.
     */
    @Override
    public byte[] toBytes()
        throws Exception
    {

        // Entry is logged under messages[4], while the trace and exit below use messages[18].
        debugLog.entry(messages[4], CLASS_NAME, messages[20]);

        // Create a "child" EKM to hold our enveloped data.
        SecureMessage wrapper = new SecureMessage(context,
                keyWrapper, wrappedKey, mac, header);

        // Array of message elements.
        Vector message = new Vector();

        // The order sections are added here (certificate, signature, attributes, secret) is the
        // order they are linked and written.
        try
            {

                if (certificate != null)
                    {
                        message.add(certificate);
                    }

            }
        catch (Exception exception217)
            {
                throw Unwrap(exception217);
            }

        try
            {

                if (signature != null)
                    {
                        message.add(signature);
                    }

            }
        catch (Exception exception229)
            {
                throw Unwrap(exception229);
            }

        if (attributes != null)
            {

                Object[] attributeElements = attributes.toArray();

                for (int i = 0; i < attributeElements.length; i++)
                    try
                        {

                            // Null entries, which addAttribute accepts, are left out of the
                            // output.
                            if (attributeElements[i] == null)
                                {
                                    continue;
                                }

                            message.add((AttributeBlock) attributeElements[i]);

                        }
                    catch (Exception exception248)
                        {
                            throw Unwrap(exception248);
                        }

            }
        try
            {

                if (secret != null)
                    {
                        message.add(secret);
                    }

            }
        catch (Exception exception259)
            {
                throw Unwrap(exception259);
            }

        // Bind the message in the correct order.
        ProtocolElement[] messageElements = ProtocolElement
            .linkAll(message);
        // The wrapper's header is set from the child type of the first linked element, the one
        // that comes first in the chain.
        wrapper.parseHeader(messageElements[0].getChildType());

        try
            {

                // Elements are appended in linked order, so the chain read back by parseSections
                // follows the same sequence.
                for (int i = 0; i < messageElements.length; i++)
                    {
                        // Append to the parent message.
                        wrapper.appendMessage(messageElements[i]);
                    }

            }
        catch (Exception exception289)
            {
                throw Unwrap(exception289);
            }

        // encode produces the section data that follows the header in the output.
        byte[] messageData = wrapper.encode();

        // Set the message type and other values.
        header.setFormatType((byte) 46);
        // The payload length also counts the 28 header bytes.
        header.setPayloadLength((messageData.length + 28));

        // Set the header and output the result.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(output);
        // The header is serialized only after format type and payload length are set, so both
        // reach the output; 100 data bytes give a payload length of 128.
        stream.write(header.toBytes());
        stream.write(messageData);

        byte[] result = output.toByteArray();

        try
            {

                // The full output is traced only when that trace level is on.
                if (debugLog.isOn(messages[18]))
                    {
                        debugLog.trace(messages[18], CLASS_NAME,
                                       messages[8], result);

                    }

            }
        catch (Exception exception297)
            {
                throw Unwrap(exception297);
            }

        debugLog.exit(messages[18], CLASS_NAME, messages[8]);
        // The result is header bytes followed directly by the section data.
        return result;

    }

    /* ----------------------------------------
     * Accessor methods.
     * ---------------------------------------- */

    /**
     * Return the secret block, if present.
     */
    public DataRecord getSecret()
    {
        // Null when no secret was parsed or set.
        return secret;
    }

    /**
     * Set the secret block.
     */
    public void setSecret(DataRecord secret)
    {
        // Replaces any existing secret without the duplicate check that parsing applies.
        this.secret = secret;
    }

    /**
     * Return the embedded certificate, if present.
     */
    public CertificateBlock getCertificate()
    {
        return certificate;
    }

    /**
     * Set the embedded certificate.
     */
    public void setCertificate(CertificateBlock certificate)
    {
        // Replaces any existing certificate; null removes it from toBytes output.
        this.certificate = certificate;
        return;
    }

    /**
     * Return the embedded signature, if present.
     */
    public EkmIndexRecord getSignature()
    {
        return signature;
    }

    /**
     * Sets the embedded signature for the our object.
     */
    public void setSignature(EkmIndexRecord signature)
    {
        // Replaces any existing signature; null leaves it out of toBytes output.
        this.signature = signature;
        return;
    }

    /**
     * Return array of all present attribute block elements, or null.
     */
    public AttributeBlock[] getAttributes()
    {

        // Null when no attribute was parsed or added, distinct from an empty array.
        if (attributes == null)
            return null;
        Object[] attributeArray = attributes.toArray();
        AttributeBlock[] toArray = new AttributeBlock[attributeArray.length];
        // Entries are cast one by one into a new array in insertion order; the array is a fresh
        // copy, the blocks are shared.
        for (int x = 0; x < attributeArray.length; x++)
            toArray[x] = (AttributeBlock) attributeArray[x];
        return (toArray);

    }

    /**
     * Add an attribute block type element to our collection of elements.
     */
    public void addAttribute(AttributeBlock element)
    {

        // The same lazy creation as in parseSections.
        if (attributes == null)
            attributes = new Vector();
        // Null is accepted here and later skipped by toBytes.
        attributes.add(element);

    }

    /**
     * Set the <i>format type</i> in the header.
     */
    public void setType(byte type)
    {
        // toBytes always overwrites the format type with 46, so a value set here does not reach
        // its output.
        header.setFormatType(type);
    }

    /**
     * Set the <i>key count</i> in the header.
     */
    public void setCode(int code)
        throws Exception
    {
        // Passes straight to the header's key count.
        header.setKeyCount(code);
    }

    /**
     * Set the <i>attributes</i> in the header.
     */
    public void setFlags(int flags)
        throws Exception
    {
        // Passes straight to the header's attributes field.
        header.setAttributes(flags);
    }

    /* ----------------------------------------
     * Diagnostic methods.
     * ---------------------------------------- */

    /**
     * Print the title of this object.
     */
    @Override
    public void reset()
    {

        // Prints only the class name as a title; no state is cleared.
        printTitle(CLASS_NAME);

    }

    /**
     * Dump the contents of this object.
     */
    @Override
    public void dump()
    {

        super.dump();

    }

    //----------------------------------------
    // Unwrap method.
    //----------------------------------------
    /**
     * Return the given exception unchanged.
     */
    private static Exception Unwrap(Exception trial)
    {
        // Each catch in this class rethrows through this, so exceptions pass through unchanged.
        return (trial);
    }

}
