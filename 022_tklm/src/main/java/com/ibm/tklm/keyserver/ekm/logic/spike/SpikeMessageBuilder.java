/*
 * Frames a wrapped key blob as an outbound protocol packet protected by the session's cipher and
 * MAC. The constructor fixes the inherited header fields, then buildPacket concatenates the
 * serialized header, a two-byte type marker, a two-byte body length and the body produced by
 * buildBody. buildBody pads the wrapped key and encrypts it with the session key and algorithm. It
 * MACs the session id, next sequence number, encryption extra value and plaintext with that same
 * key, and lays them out in one array. Callers read the result through getPacket and getLength2
 * after construction; failures surface as KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.message.KeyHeader;
import com.ibm.tklm.keyserver.ekm.message.Session;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * This class is responsible for building the packet that wraps the EKM 
 * Message.
 */
class SpikeMessageBuilder extends KeyHeader {
	
	private KMSDebug logger = KMSDebug.getInstance();
	private static String className10;
    
	/**
	 * Both constants are written into the inherited KeyHeader fields by the constructor;
	 * PROTOCOL_TYPE is also the second byte of the type marker in buildPacket.
	 */
	private static final byte PROTOCOL_VERSION = 0x20;
	private static final byte PROTOCOL_TYPE = 0x11;

	/**
	 * Number of counting pad bytes appended before encryption; set to 10 in the static block,
	 * giving a 12-byte trailer once the length byte and zero byte are added.
	 */
	private static int padLength;
	private static final String[] messages3;
	
	/**
	 * Total packet size set by buildPacket: body length plus the serialized KeyHeader plus four
	 * framing bytes.
	 */
	int length3;
	/**
	 * Two-byte type marker, filled as {0, PROTOCOL_TYPE} during buildPacket.
	 */
	byte[] header = new byte[2];
	byte[] packet;

	static {
		// Decodes the message table.
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 5;
		int position = -1;
		int key = 112;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 55;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 70;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 5;
			position = -1;
			key = 61;
			lastPart = true;
		}
		messages3 = decoded;
		// Set after the table decode; buildBody sizes its padding trailer from this value.
		padLength = 10;
		className10 = messages3[9];
	}
	
   /**
    * Build a packet for the wrapped key using the outbound session.
    * @param eB The wrapped key blob
    * @param c The Crypto interface
    * @param o The outbound session to use
    * @throws KLMException
    */
    SpikeMessageBuilder(WrappedKeyBlob eB,
                             EkmCryptoUtil c,
                             Session o)
    throws KLMException {
    	final String m = messages3[0];
        // These must be set before buildPacket, because super.toBytes() serializes them as the
        // packet's leading bytes.
        super.flags = PROTOCOL_VERSION ;
        super.length = PROTOCOL_TYPE;

        logger.entry(m, className10,
                messages3[5]);

        buildPacket(eB, c, o);

        logger.exit(m, className10,
                messages3[8]);
    }

    /**
     * Builds the Msg packet.
     * Builds an outer packet and embeds the Msg as the body.
     * @param eB
     * @param c
     * @param o
     * @throws KLMException
     */
    private void buildPacket(WrappedKeyBlob eB,
                             EkmCryptoUtil c, Session o) throws KLMException {
        byte[] head = null;
        byte[] b;
        try {
            // Serializing the header can fail; the cause is rewrapped so callers see only
            // KLMException.
            head = super.toBytes();
        } catch (Exception e) {
            KLMException ee = new KLMException(e);
            throw ee;
        }

        int index = 0;
        b = buildBody(eB, c, o);

        // The 4 covers the two-byte type marker plus the two-byte body length. Example: if toBytes
        // returned 6 bytes and the body is 110 bytes, the packet is 120 bytes.
        this.length3 = b.length + 4 + head.length;

        this.packet = new byte[length3];

        System.arraycopy(head, 0, this.packet, index, head.length);
        index += head.length;

        this.header[0] = 0;
        this.header[1] = PROTOCOL_TYPE;
        System.arraycopy(this.header, 0, this.packet, index, header.length);
        index += header.length;

        // Body length is written in two bytes directly after the type marker, followed by the body
        // itself.
        byte[] len = ByteCodec.toBytes(b.length,
                2);
        System.arraycopy(len, 0, this.packet, index, 2);

        index += 2;
        System.arraycopy(b, 0, this.packet, index, b.length);

        index += b.length;
    }

    /**
     * Returns the packet length. 
     * @return packet length
     */
    int getLength2() {
        return this.length3;
    }

    /**
     * Returns the packet.
     * @return a byte array containing the packet data.
     */
    byte[] getPacket() {
        // Returns the internal array itself, so changes made by the caller alter this builder's
        // packet.
        return this.packet;
    }



    /**
     * Builds the body portion of the msg.
     *
     * @param eblob input
     * @param c input
     * @param o: Outbound session
     * @throws KLMException on failure
     */
    private byte[] buildBody (WrappedKeyBlob eblob,
                              EkmCryptoUtil c,
                              Session o)
    throws KLMException {
        final String m = messages3[7];

        try {
            byte[] wrapped = eblob.getWrapped();

            int dataLen = wrapped.length;
            byte[] toEncrypt = null;

            // Padding trailer: bytes 1 to padLength, then padLength itself, then a zero byte; with
            // padLength 10 this is 1,2,...,10,10,0, twelve bytes.
            toEncrypt = new byte[padLength + 2];

            byte val = 1;
            for (int i = 0; i < padLength; i++) {
                toEncrypt[i] = val++;
            }
            toEncrypt[padLength] = (byte) padLength;
            toEncrypt[padLength + 1] = 0;


            // Plaintext is the wrapped key followed by the trailer; a 32-byte wrapped key gives 44
            // bytes to encrypt.
            byte[] results = new byte[dataLen + toEncrypt.length];
            System.arraycopy(wrapped, 0, results, 0, wrapped.length);
            System.arraycopy(toEncrypt, 0, results, wrapped.length,
                    toEncrypt.length);

            long id = o.getSessionId();
            //remove the first 4 bytes
            byte[] ids = new byte[4];

            // The packet and MAC carry the next sequence number, one past the session's current
            // value.
            long seqnum = o.getSequenceNumber() + 1;

            BigInteger b1 = new BigInteger(id + "");
            byte[] seq;
            try {
                byte[] fullId = ByteCodec.toBytes(id, 8);
                logger.trace(messages3[13], className10,
                        m, messages3[3] + fullId.length);
                // Only the last four of the eight encoded session-id bytes go into the packet and
                // the MAC.
                System.arraycopy(fullId, 4, ids, 0, 4);
                seq = ByteCodec.toBytes(seqnum, 8);

            } catch (Exception e) {
                logger.trace(messages3[0], className10, m, e);
                KLMException ee = new KLMException(e);
                throw ee;

            }
            logger.trace(messages3[0], className10,
                    m,
                    messages3[11]
                    + o.getEncryptionAlgorithm() + messages3[6] + o.getMacAlgorithm());

            byte[] aad = null;
            byte[][] eParamWithIV = null;

            SecretKey k1 = o.getSecretKey();
            try {
                // encryptWithIv returns two arrays: element 0 is the ciphertext and element 1 is
                // placed before it in the body; element 1 is checked for null before being MACed
                // or copied.
                eParamWithIV = c.encryptWithIv(o.getEncryptionAlgorithm(),
                        k1, results, false);

                aad = null;
                results = null;

            } catch (KLMException ee) {
                logger.trace(messages3[0], className10, m, ee);
                throw ee;
            }

            byte[] mac = null;
            try {
                Mac mac2 = null;
                try {
                    mac2 = Mac.getInstance(o.getMacAlgorithm(), Crypto.getStaticProviderName());
                } catch (Exception e) {
                    throw e;
                }
                try {
                    // The MAC is keyed with the same session secret key used for encryption.
                    mac2.init(k1, null);
                } catch (Exception t) {
                    throw t;
                }

                // Input order is id bytes, sequence bytes, element 1 of the encryption result,
                // then the wrapped key and trailer, so the MAC covers the plaintext rather than
                // the ciphertext.
                mac2.update(ids);
                mac2.update(seq);
                if (eParamWithIV[1] != null) {
                    mac2.update(eParamWithIV[1]);
                }
                mac2.update(wrapped);
                mac2.update(toEncrypt);
                mac = mac2.doFinal();
                mac2 = null;
            } catch (Exception e1) {

                logger.exit(messages3[0], className10,
                        m, messages3[2]
                        + e1);

                throw new KLMException(e1.getMessage());
            }

            k1 = null;
            
            logger.trace(messages3[0], className10, m,
                    messages3[12] + mac.length);

            logger.trace(messages3[0],
                    className10, m,
                    messages3[4] + eParamWithIV[0].length);
            logger.trace(messages3[0],
                    className10, m,
                    messages3[1] + eParamWithIV[1].length);

            // Body layout: 2 zero bytes, 4 id bytes, 8 sequence bytes, element 1, ciphertext, MAC.
            // Example: a 16-byte element 1, 48-byte ciphertext and 32-byte MAC give 14 + 96 = 110
            // bytes.
            int totalLen = 2 + 4 + 8
                    + eParamWithIV[1].length
                    + eParamWithIV[0].length
                    + mac.length;

            logger.trace(messages3[0],
                    className10, m,
                    messages3[14]
                    + totalLen);

            byte[] outbuff = new byte[totalLen];

            int index = 0;

            // The first two bytes stay zero from array allocation.
            index += 2;

            System.arraycopy(ids, 0, outbuff, index,
                    4);
            
            ids = null;
            
            index += 4;

            System.arraycopy(seq, 0, outbuff, index,
                    8);
            seq = null;
            index += 8;

            if (eParamWithIV[1] != null) {
                System.arraycopy(eParamWithIV[1], 0, outbuff,
                        index, eParamWithIV[1].length);
                index += eParamWithIV[1].length;
            }
            System.arraycopy(eParamWithIV[0], 0, outbuff, index,
                    eParamWithIV[0].length);
            index += eParamWithIV[0].length;

            System.arraycopy(mac, 0, outbuff, index,
                    mac.length);
            index += mac.length;
            mac = null;

            return outbuff;

        } catch (Exception e) {
            logger.trace(messages3[0], className10,
                    messages3[10],
                    e);
            KLMException ee = new KLMException (e);
            throw ee;
        }
    }
}
