/*
 * Holds the negotiation and key-derivation state of one session. Each select method matches the
 * locally configured choices from the Defaults source against the list the peer offered, stores
 * the result, and rejects values or pairings it does not support. A shared secret is then set,
 * either by elliptic-curve agreement (agreeSecret) or by modular exponentiation (computeSecret).
 * deriveKeys turns that secret and the two salts into an authentication key, then cuts seeds and
 * directional keys from one counter-driven MAC stream. Calls must come in order: primary before
 * curve, all relevant parameters, salts and sizes before deriveKeys, and group plus exponent
 * before the modPow methods.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.crypto.provider.ECNamedCurve;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

public class EkmSession {
    /**
     * Assigned at the end of the static initializer from table entry 67, the same entry
     * getPublicKeyBytes uses to build its curve.
     */
    public static final String CURVE_NAME;
    private static final String className = EkmSession.class.getName();
    /**
     * Bundle named by table entry 28; every RecordException message in this class is formatted
     * through it.
     */
    protected PropertyResource resources = new PropertyResource(s[28]);
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Starts false; when true, findMatch narrows usedSlots instead of returning a match.
     */
    private boolean ready = false;

    private Defaults paramSource;
    private SessionContext cipher;
    private KeyProvider keyProvider;
    /**
     * One flag per row of EkmRecord.emptyTable; a row stays true only while every registry
     * findMatch narrows against contains that row's entry for the column chosen.
     */
    private boolean[] usedSlots;

    /**
     * The six negotiated records stay null until their select method runs; createSnapshot refuses
     * to build while any is null.
     */
    private AccessEntry primaryParam;
    private AttributeEntry curveParam;
    private CertRecord groupParam;
    private ConfigEntryG keyAgreementParam;
    private ConfigEntryI hashParam;
    private CipherParam cipherParam;

    /**
     * Operands of the modPow path: generator and modulus come from selectGroupParam, exponent from
     * setExponent.
     */
    private BigInteger generator;
    private BigInteger modulus;
    private ECPrivateKey privateKey;
    private ECPublicKey publicKey;
    private BigInteger exponent;

    /**
     * Filled by agreeSecret or computeSecret; deriveKeys passes it as MAC data and reads its
     * length, so one of them must run first.
     */
    private byte[] sharedSecret;
    private byte[] authKey;
    /**
     * sizeA and sizeB are serialized into nonceBlock, so both sides must hold the same values for
     * the stream to match.
     */
    private int sizeA;
    private int sizeB;
    private byte[] saltA;
    private byte[] saltB;
    private byte[] combinedSalt;

    private short shortG;
    /**
     * sizeH and sizeJ come from selectKeyAgreementParam (64 or 32); sizeI comes from
     * selectCurveParam (64 or 0). Zero means not yet set.
     */
    private short sizeH;
    private short sizeI;
    private short sizeJ;
    private byte[] sendKey;
    private byte[] recvKey;
    private byte[] finalKeyA;
    private byte[] finalKeyB;
    private int lengthA;
    private int lengthB;

    /**
     * Layout is combinedSalt, then sizeA bytes, then sizeB bytes, then one counter byte that
     * readPipeBytes rewrites before each MAC.
     */
    private byte[] nonceBlock;
    private byte[] seedX;
    private byte[] seedY;
    private byte[] seedZ;
    /**
     * The pipe buffers MAC output, so bytes left over from one block serve the next readPipeBytes
     * request instead of being discarded.
     */
    private PipedInputStream pipeIn;
    private PipedOutputStream pipeOut;
    private DataInputStream dataIn;
    private DataOutputStream dataOut;
    /**
     * Pre-incremented, so the first stream block uses 1; only its low 8 bits reach nonceBlock.
     */
    private int counter;

    public EkmSession(Defaults paramSource, SessionContext context) {
        final String methodName = s[9];
        this.debug.entry(methodName, className, className);

        this.paramSource = paramSource;
        cipher = context;
        keyProvider = new KeyProvider();
        // Every row starts as a candidate; findMatch can only clear flags, never set them again.
        usedSlots = new boolean[EkmRecord.emptyTable.length];
        for (int i = 0; i < usedSlots.length; i++)
            usedSlots[i] = true;

        this.debug.exit(methodName, className, className);
    }

    public KeyProvider getState() {
        return this.keyProvider;
    }

    public AccessEntry getPrimaryParam() {
        return this.primaryParam;
    }

    public void selectPrimaryParam(AccessEntry[] instanceList) throws Exception {
        final String methodName = s[72];
        // The local list is passed first and the peer's list second, so local preference order
        // decides and the peer's record is returned. A null peer list makes findMatch return null,
        // and the check below then throws code 88 rather than failing inside the match.
        AccessEntry userSetting = (AccessEntry) findMatch(paramSource.getPrimaryParams(),
                instanceList);
        // Stored before validation, so a value rejected below still remains in primaryParam after
        // the exception.
        this.primaryParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[17], s[41] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[4], s[27] }), className, methodName,
                    (byte) 87);
        int keySize;
        int blockSize;
        // This value is allowed only with curve value -268238847 (if a curve is already chosen)
        // and gives key size 8 with block size 0. The next branch forbids that curve and gives 16
        // and 16. selectCurveParam checks the same pairing from the other side, so either call
        // order enforces it.
        if (userSetting.getValue() == -2147418092) {
            if (curveParam != null && curveParam.getValue() != -268238847)
                throw new RecordException(this.resources.getFormattedString(
                        s[49],
                        new Object[] { s[40], s[23] }), className, methodName,
                        (byte) 87);
            keySize = 8;
            blockSize = 0;
        } else if (userSetting.getValue() == -2147418100) {
            if (curveParam != null && curveParam.getValue() == -268238847)
                throw new RecordException(this.resources.getFormattedString(
                        s[49],
                        new Object[] { s[78], s[21] }), className, methodName,
                        (byte) 87);
            keySize = 16;
            blockSize = 16;
        } else
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[78], s[65] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        // Argument order is value, then blockSize, then keySize.
        this.keyProvider.setPrimaryParam(userSetting.getValue(), blockSize, keySize);
    }

    // Returns the first record of instanceList that the peer also offers in registry.
    private EkmRecord findMatch(EkmRecord[] instanceList, EkmRecord[] registry) {
        // Null or empty lists on either side mean no match.
        if (instanceList == null || instanceList.length == 0 || registry == null)
            return null;
        if (registry.length == 0)
            return null;
        if (this.ready) {
            // The first registry record's type byte, read unsigned, picks a column of emptyTable.
            // Values up to 4 are used as is, 249 maps to 5, 250 maps to 6, and any other value
            // above 4 is reduced by one: type 7 selects column 6.
            int j = registry[0].type & 0xFF;
            if (j > 4) {
                if (j == 249) {
                    j = 5;
                } else if (j == 250) {
                    j = 6;
                } else {
                    if (j == 0)
                        return null;
                    j--;
                }
            }
            for (int i = 0; i < EkmRecord.emptyTable.length; i++)
                if (this.usedSlots[i]) {
                    // A still-true slot survives only if that row's entry in column j is among the
                    // registry's values. In this mode the method always returns null.
                    this.usedSlots[i] = hasType(EkmRecord.emptyTable[i][j], registry);
                }
            return null;
        }
        // Outer loop over the local list, so the first local entry the peer also offers wins,
        // whatever order the peer sent.
        for (int i = 0; i < instanceList.length; i++)
            for (int k = 0; k < registry.length; k++)
                if (instanceList[i].compareTo(registry[k]) == 0)
                    return registry[k];
        return null;
    }

    /**
     * Linear scan comparing the key with each record's getValue(); an empty registry returns
     * false.
     */
    private boolean hasType(int key, EkmRecord[] registry) {
        for (int i = 0; i < registry.length; i++)
            if (key == registry[i].getValue())
                return true;
        return false;
    }

    public ConfigEntryG getKeyAgreementParam() {
        return this.keyAgreementParam;
    }

    public void selectKeyAgreementParam(ConfigEntryG[] instanceList) throws Exception {
        final String methodName = s[74];
        ConfigEntryG userSetting = (ConfigEntryG) findMatch(paramSource.getKeyAgreementParams(),
                instanceList);
        this.keyAgreementParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[54], s[60] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[52], s[62] }), className, methodName,
                    (byte) 87);
        // Both sizes are set together. sizeH later fixes the lengths of seedX, finalKeyA and
        // finalKeyB.
        switch (userSetting.getValue()) {
        case -2147352569:
            this.sizeH = this.sizeJ = 64;
            break;
        case -2147352571:
            this.sizeH = this.sizeJ = 32;
            break;
        default:
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[52], s[62] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        }
    }

    public AttributeEntry getCurveParam() {
        return this.curveParam;
    }

    public void selectCurveParam(AttributeEntry[] instanceList) throws Exception {
        final String methodName = s[51];
        AttributeEntry userSetting = (AttributeEntry) findMatch(
                paramSource.getCurveParams(), instanceList);
        this.curveParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[37], s[33] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[33], s[7] }), className, methodName,
                    (byte) 87);
        // Value -2147287026 gives 64-byte seedY and seedZ. Value -268238847 gives sizeI 0, so both
        // seeds come out empty, and deriveKeys accepts sizeI 0 only for this value.
        switch (userSetting.getValue()) {
        case -2147287026:
            this.sizeI = 64;
            break;
        case -268238847:
            // Dereferences primaryParam, so selectPrimaryParam must have succeeded before this
            // call.
            if (this.primaryParam.getValue() == -2147418100)
                throw new RecordException(this.resources.getFormattedString(s[49],
                        new Object[] { s[33], s[13] }), className, methodName, (byte) 126);
            this.sizeI = 0;
            break;
        default:
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[33], s[39] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        }
        // The second argument is 32 for every accepted curve.
        this.keyProvider.setCurveParam(userSetting.getValue(), 32);
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public CertRecord getGroupParam() {
        return this.groupParam;
    }

    public void selectGroupParam(CertRecord[] instanceList) throws Exception {
        final String methodName = s[11];
        CertRecord userSetting = (CertRecord) findMatch(paramSource.getGroupParams(),
                instanceList);
        this.groupParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[12],
                    new Object[] { s[20], s[68] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[26],
                    new Object[] { s[18], s[36] }), className, methodName,
                    (byte) 87);
        // Only one group value is accepted; any other throws code 87 and leaves generator and
        // modulus unchanged.
        switch (userSetting.getValue()) {
        case -2147221483:
            this.generator = new BigInteger("");
            // Signum 1 reads the table bytes as an unsigned magnitude, so a high first byte cannot
            // make the modulus negative.
            this.modulus = new BigInteger(1, CertRecord.MODULUS);
            break;
        default:
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[18], s[6] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        }
    }

    public ConfigEntryI getHashParam() {
        return this.hashParam;
    }

    public void selectHashParam(ConfigEntryI[] instanceList) throws Exception {
        final String methodName = s[50];
        ConfigEntryI userSetting = (ConfigEntryI) findMatch(
                paramSource.getHashParams(), instanceList);
        this.hashParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[30], s[77] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[49],
                    new Object[] { s[32], s[15] }), className, methodName,
                    (byte) 87);
        // Exactly one value is accepted, and no size state depends on it.
        switch (userSetting.getValue()) {
        case 16318475:
            break;
        default:
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[32], s[55] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        }
    }

    public CipherParam getCipherParam() {
        return this.cipherParam;
    }

    public void selectCipherParam(CipherParam[] instanceList) throws Exception {
        final String methodName = s[76];
        CipherParam userSetting = (CipherParam) findMatch(
                paramSource.getCipherParams(), instanceList);
        this.cipherParam = userSetting;
        if (instanceList == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[38],
                    new Object[] { s[71], s[43] }), className, methodName,
                    (byte) 88);
        if (userSetting == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[49],
                    new Object[] { s[3], s[44] }), className, methodName,
                    (byte) 87);
        // The same single accepted value as the hash check, and no state beyond cipherParam is
        // set.
        switch (userSetting.getValue()) {
        case 16318475:
            break;
        default:
            throw new RecordException(this.resources.getFormattedString(s[49],
                    new Object[] { s[3], s[34] + userSetting.getValue() }),
                    className, methodName, (byte) 87);
        }
    }

    // Expands the key stream block by block until enough bytes are buffered.
    private byte[] readPipeBytes(int length) throws Exception {
        // The pipe pair is created on first use and lives for the session, so every later call
        // continues the same stream.
        if (this.pipeIn == null) {
            this.pipeIn = new PipedInputStream();
            this.pipeOut = new PipedOutputStream(this.pipeIn);
            this.dataIn = new DataInputStream(this.pipeIn);
            this.dataOut = new DataOutputStream(this.pipeOut);
        }
        // Each pass rewrites the counter byte and appends one MAC of nonceBlock keyed with
        // authKey, until enough bytes are buffered. If one MAC gave 32 bytes, a first request for
        // 64 would write the blocks for counters 1 and 2. Requires deriveKeys to have set
        // nonceBlock and authKey.
        while (this.dataIn.available() < length) {
            this.nonceBlock[this.nonceBlock.length - 1] = (byte) (++this.counter);
            this.dataOut.write(this.cipher.computeMac(
                    EkmRecord.describeType(this.keyAgreementParam.getValue()),
                    this.authKey, this.nonceBlock, 0, this.nonceBlock.length));
        }
        byte[] block = new byte[length];
        this.dataIn.read(block);
        return block;
    }

    public void deriveKeys() throws Exception {
        final String methodName = s[66];
        // combinedSalt is saltA followed by saltB, so both setters must run first and both sides
        // must use the same order.
        this.combinedSalt = new byte[this.saltA.length + this.saltB.length];
        System.arraycopy(this.saltA, 0, this.combinedSalt, 0, this.saltA.length);
        System.arraycopy(this.saltB, 0, this.combinedSalt, this.saltA.length, this.saltB.length);
        // The MAC type follows the negotiated key-agreement value, with combinedSalt as the key
        // argument and the whole shared secret as data, the same argument pattern readPipeBytes
        // uses.
        this.authKey = this.cipher.computeMac(EkmRecord.describeType(this.keyAgreementParam.getValue()),
                this.combinedSalt, this.sharedSecret, 0, this.sharedSecret.length);
        byte[] sizeABytes = ByteUtils.toBytes(this.sizeA);
        byte[] sizeBBytes = ByteUtils.toBytes(this.sizeB);
        // The extra byte is the counter slot; it stays zero until readPipeBytes fills it.
        this.nonceBlock = new byte[this.combinedSalt.length + sizeABytes.length + sizeBBytes.length + 1];
        System.arraycopy(this.combinedSalt, 0, this.nonceBlock, 0, this.combinedSalt.length);
        System.arraycopy(sizeABytes, 0, this.nonceBlock, this.combinedSalt.length, sizeABytes.length);
        System.arraycopy(sizeBBytes, 0, this.nonceBlock, this.combinedSalt.length + sizeABytes.length, sizeBBytes.length);
        // Rejects missing sizes before any stream output: sizeH 0 means no key agreement was
        // selected, and sizeI 0 is valid only with curve value -268238847.
        if (this.sizeH == 0 || this.primaryParam.getLength() == 0
                || (this.sizeI == 0 && this.curveParam.getValue() != -268238847))
            throw new RecordException(s[16], className, methodName, (byte) 85);
        this.debug.trace(s[64], className, s[59], s[46] + this.sizeH);
        this.debug.trace(s[9], className, s[59], s[56] + this.sizeI);
        this.debug.trace(s[9], className, s[59], s[25] + this.sizeI);
        // Every value is cut in order from one stream, so reordering these reads changes every
        // derived value. With sizeH 32, sizeI 64 and primary length 16: seedX takes bytes 0–31,
        // seedY 32–95, seedZ 96–159, sendKey 160–175, recvKey 176–191, finalKeyA 192–223,
        // finalKeyB 224–255.
        this.seedX = readPipeBytes(this.sizeH);
        this.seedY = readPipeBytes(this.sizeI);
        this.seedZ = readPipeBytes(this.sizeI);
        // Only this curve-and-primary pair adds 4 extra bytes to each directional key and reports
        // that length to keyProvider. Every other pair reports 0.
        if (this.curveParam.getValue() == -268238847
                && this.primaryParam.getValue() == -2147418092) {
            this.debug.trace(s[9], className, s[59], s[57]);
            this.debug.trace(s[9], className, s[59], s[5]);
            this.debug.trace(s[9], className, s[59], s[45]
                    + AccessEntry.describeType(this.primaryParam.getValue()));
            this.debug.trace(s[9], className, s[59], s[47]
                    + AttributeEntry.describeType(this.curveParam.getValue()));
            this.keyProvider.setExtraLength(4);
            this.sendKey = readPipeBytes((int) (this.primaryParam.getLength() + 4));
            this.recvKey = readPipeBytes((int) (this.primaryParam.getLength() + 4));
        } else {
            this.debug.trace(s[9], className, s[59], s[35]);
            this.keyProvider.setExtraLength(0);
            this.sendKey = readPipeBytes((int) this.primaryParam.getLength());
            this.recvKey = readPipeBytes((int) this.primaryParam.getLength());
        }
        // Both final keys have the same length as seedX.
        this.finalKeyA = readPipeBytes((int) this.sizeH);
        this.finalKeyB = readPipeBytes((int) this.sizeH);
        if (this.debug.isOn(s[9])) {
        }
    }

    public void setExponent(BigInteger value) throws Exception {
        final String methodName = s[1];
        // Only the low 16 bits of the group value are tested. For 14 the exponent may equal the
        // modulus but not exceed it. groupParam must already be selected.
        int value2 = groupParam.getValue() & 0xFFFF;
        if (value2 == 14) {
            BigInteger modulus = new BigInteger(1, CertRecord.MODULUS);
            if(modulus.compareTo(value) < 0) {
                throw new RecordException(s[2],
                    className, methodName, (byte) 85);
            }
        }
        
        this.exponent = value;
    }

    public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
        // Rounds the field size up to whole bytes: a 256-bit field gives 32, so the result is 65
        // bytes.
        int bytes = curve.getField().getFieldSize() + 7 >> 3;
        // toByteArray can add a leading zero sign byte, which is removed so a full-width
        // coordinate fits in the byte count.
        byte[] xBytes = stripLeadingZeros(point.getAffineX().toByteArray());
        byte[] yBytes = stripLeadingZeros(point.getAffineY().toByteArray());
        if (xBytes.length > bytes || yBytes.length > bytes)
            throw new RuntimeException(s[42]);
        byte[] result = new byte[1 + (bytes << 1)];
        // Tag 4 marks the uncompressed point form of the SEC 1 encoding, which decodePoint
        // requires.
        result[0] = 4;
        // x is right-aligned after the tag and y is right-aligned at the end, so shorter
        // coordinates are left-padded with zeros.
        System.arraycopy(xBytes, 0, result, bytes - xBytes.length + 1,
                xBytes.length);
        System.arraycopy(yBytes, 0, result, result.length - yBytes.length,
                yBytes.length);
        return result;
    }

    public static ECPoint decodePoint(byte[] value, EllipticCurve curve)
            throws IOException {
        // Only the uncompressed form is accepted, and the length must be exactly one tag byte plus
        // two full coordinates.
        if (value.length == 0 || value[0] != 4)
            throw new IOException(s[61]);
        int bytes = curve.getField().getFieldSize() + 7 >> 3;
        if (value.length != (bytes << 1) + 1)
            throw new IOException(s[31]);
        byte[] xBytes = new byte[bytes];
        byte[] yBytes = new byte[bytes];
        System.arraycopy(value, 1, xBytes, 0, bytes);
        System.arraycopy(value, bytes + 1, yBytes, 0, bytes);
        // Signum 1 reads each coordinate as unsigned, matching the zero-padded layout encodePoint
        // writes.
        return new ECPoint(new BigInteger(1, xBytes), new BigInteger(1,
                yBytes));
    }

    static byte[] stripLeadingZeros(byte[] a) {
        int i;
        // The loop stops at the last byte, so an all-zero array keeps one byte: {0,0,5} becomes
        // {5} and {0,0} becomes {0}. With no leading zero the same array is returned uncopied.
        for (i = 0; i < a.length - 1; i++)
            if (a[i] != 0)
                break;
        if (i == 0)
            return a;
        byte[] result = new byte[a.length - i];
        System.arraycopy(a, i, result, 0, result.length);
        return result;
    }

    public byte[] getPublicKeyBytes() throws Exception {
        final String methodName = s[19];
        // setPublicKey must have been called; otherwise this throws code 85.
        if (this.publicKey == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[0] }), className, methodName,
                    (byte) 85);
        ECPoint publicPoint = this.publicKey.getW();
        new ECGenParameterSpec(s[67]);
        // Uses the same curve table entry as CURVE_NAME, so the encoding width matches the curve
        // agreeSecret decodes against.
        ECNamedCurve nc = new ECNamedCurve(s[67]);
        EllipticCurve curve = nc.getECParameterSpec().getCurve();
        byte[] result = encodePoint(publicPoint, curve);
        this.debug
                .trace(s[9], className, className, s[63] + result.length);
        return result;
    }

    public byte[] computeSharedValue() throws Exception {
        final String methodName = s[53];
        // Needs selectGroupParam and setExponent first. Returns generator^exponent mod modulus,
        // serialized by ByteUtils.
        if (this.generator == null || this.exponent == null
                || this.modulus == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[14],
                    new Object[] { s[29] }), className, methodName,
                    (byte) 85);
        BigInteger value = this.generator.modPow(this.exponent, this.modulus);
        return ByteUtils.toBytes(value);
    }

    public void agreeSecret(byte[] otherValue) throws Exception {
        String KA = s[58];
        // The algorithm name comes from table entry 58, and setPrivateKey must have supplied the
        // key first.
        KeyAgreement ka = KeyAgreement.getInstance(KA);
        ka.init(privateKey);
        new ECGenParameterSpec(s[75]);
        ECNamedCurve nc = new ECNamedCurve(CURVE_NAME);
        EllipticCurve curve = nc.getECParameterSpec().getCurve();
        // The peer value must be in the uncompressed form decodePoint accepts, or an IOException
        // ends the agreement here.
        ECPoint otherPoint = decodePoint(otherValue, curve);
        ECPublicKey otherKey = new ECPublicKey(otherPoint, nc.getECParameterSpec());

        // One phase marked as last, since only one peer key takes part.
        ka.doPhase(otherKey, true);
        // The raw agreement output becomes sharedSecret, which deriveKeys then MACs with the
        // combined salt.
        this.sharedSecret = ka.generateSecret();
    }

    public void computeSecret(byte[] otherValue) throws IOException {
        BigInteger other = new BigInteger(1, otherValue);
        // Accepts only values from 2 to modulus−2. With modulus 23, 2 through 21 pass, while 0, 1,
        // 22 and anything larger throw. The modulus and exponent must already be set.
        if (other.compareTo(BigInteger.ONE) <= 0
                || other.compareTo(this.modulus.subtract(BigInteger.ONE)) >= 0)
            throw new IOException("Peer public value is out of range");
        BigInteger value = other.modPow(this.exponent, this.modulus);
        this.sharedSecret = ByteUtils.toBytes(value);
    }

    public byte[] transform(byte[] cookie, byte[] payload, int offset, int length) throws Exception {
        // Same MAC type as the key stream; the cookie goes in the key position and only payload
        // bytes offset to offset+length are covered.
        return this.cipher.computeMac(
                EkmRecord.describeType(this.keyAgreementParam.getValue()),
                cookie, payload, offset, length);
    }

    public short getPrimaryLength() {
        // Throws NullPointerException until selectPrimaryParam has stored a record.
        return this.primaryParam.getLength();
    }

    public short getSizeH() {
        return this.sizeH;
    }

    public short getSizeI() {
        return this.sizeI;
    }

    public byte[] getSeedX() {
        // Every byte-array getter returns a copy, so callers cannot alter session keys. All of
        // them fail before deriveKeys has filled their fields.
        return (byte[]) this.seedX.clone();
    }

    public byte[] getSeedY() {
        return (byte[]) this.seedY.clone();
    }

    public byte[] getSeedZ() {
        return (byte[]) this.seedZ.clone();
    }

    public byte[] getSendKey() {
        return (byte[]) this.sendKey.clone();
    }

    public byte[] getRecvKey() {
        return (byte[]) this.recvKey.clone();
    }

    public byte[] getFinalKeyA() {
        return (byte[]) this.finalKeyA.clone();
    }

    public byte[] getFinalKeyB() {
        return (byte[]) this.finalKeyB.clone();
    }

    public int getSizeA() {
        return this.sizeA;
    }

    public void setSizeA(int value) {
        this.sizeA = value;
    }

    public int getSizeB() {
        return this.sizeB;
    }

    public void setSizeB(int value) {
        this.sizeB = value;
    }

    public byte[] getSaltA() {
        return (byte[]) this.saltA.clone();
    }

    public void setSaltA(byte[] value) {
        // The salt setters copy their input, so later changes to the caller's array do not affect
        // the salts used in deriveKeys.
        this.saltA = (byte[]) value.clone();
    }

    public byte[] getSaltB() {
        return (byte[]) this.saltB.clone();
    }

    public void setSaltB(byte[] value) {
        this.saltB = (byte[]) value.clone();
    }

    public int getLengthA() {
        return this.lengthA;
    }

    public void setLengthA(int value) {
        this.lengthA = value;
    }

    public int getLengthB() {
        return this.lengthB;
    }

    public void setLengthB(int value) {
        this.lengthB = value;
    }

    public short getShortG() {
        return this.shortG;
    }

    public void setShortG(short value) {
        this.shortG = value;
    }

    public KeyTable createSnapshot() throws Exception {
        KeyTable ids = new KeyTable();
        final String methodName = s[48];
        // The six checks run in a fixed order, and the first missing parameter throws code 127
        // before anything is added.
        if (this.primaryParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[69] }), className, methodName,
                    (byte) 127);
        if (this.keyAgreementParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[8] }), className, methodName,
                    (byte) 127);
        if (this.curveParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[24] }), className, methodName,
                    (byte) 127);
        if (this.groupParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[22] }), className, methodName,
                    (byte) 127);
        if (this.hashParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[70] }), className, methodName,
                    (byte) 127);
        if (this.cipherParam == null)
            throw new RecordException(this.resources.getFormattedString(
                    s[10],
                    new Object[] { s[73] }), className, methodName,
                    (byte) 127);
        // Each negotiated record goes through its own adder, so the table keeps the six kinds
        // apart.
        ids.addEntry(this.primaryParam);
        ids.addGroup(this.keyAgreementParam);
        ids.addFolder(this.curveParam);
        ids.addDescriptor(this.groupParam);
        ids.addItem(this.hashParam);
        ids.addHandle(this.cipherParam);
        return ids;
    }

    public SessionContext getCipher() {
        return this.cipher;
    }

    public void setPrivateKey(ECPrivateKey value) {
        this.privateKey = value;
    }

    public void setPublicKey(ECPublicKey value) {
        this.publicKey = value;
    }

    private static final String s[];
    // Decodes the string table: length-prefixed chunks, each XOR-ed with a per-pass key.
    static {
        // Holds 79 entries; index 78 is the highest the class reads.
        String[] table = new String[79];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 9;
        int pos = -1;
        int key = 67;
        boolean secondPass = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int count = chars.length;
            int i = 0;
            do {
                int mask;
                // The mask repeats every 7 characters by position within the chunk and is combined
                // with the current pass key.
                switch (i % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 110;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < count);
            // Entries are interned, and index keeps counting across both passes, so the second
            // pass fills the slots after the first.
            table[index++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                // The character just after a chunk gives the length of the next one.
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second pass the table is complete and the loop ends.
            if (secondPass)
                break;
            secondPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = ' ';
            pos = -1;
            key = 5;
        }
        s = table;
        // Must follow the assignment of s, since the constant is read from the table.
        CURVE_NAME = s[67];
    }
}
