/*
 * Runs the client side of a key-exchange handshake as a state machine. Each feed call parses the
 * incoming bytes according to the current state, checks them, and records them in a shared
 * Transcript. Any reply is left in currentMessage for getMessage or getPayload. The
 * EcdhKeyExchange context collects the negotiated parameters, exponent, peer key and lengths, and
 * later steps read what earlier ones stored, so messages must be fed in order. Certificates that
 * verifyServerResponse loads from the cipher are kept in a static field for buildClientRequest.
 * Once the finish message passes, a KeyParams built from the context becomes the secure channel.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Random;

/**
* Client side of the key exchange handshake. Each call to feed
* processes the next incoming message, builds the reply where one
* is due and advances the state.
*/
public class Handshake {
  /**
   * Counter shared by every instance; it is read and advanced only inside the synchronized
   * nextSessionId.
   */
  protected static int sessionCount = 1;
  /**
   * One SecureRandom shared by all instances, used for the client exponent and for the generated
   * key bytes.
   */
  protected static final Random random = new SecureRandom();
  
  /**
   * Static, so every Handshake in the JVM shares it; verifyServerResponse writes it and
   * buildClientRequest reads it.
   */
  private static Certificate[] peerCertificates = null;
  
  /**
   * feed acts only on START, SERVER_HELLO, CERT_CHECK, CLIENT_FINAL, VERIFY and FINISHED. The
   * other codes are set while a step runs, so a step that throws after moving to one of them
   * leaves feed ignoring all later input.
   */
  private static final int STATE_START = 100;
  private static final int STATE_CONFIG_SENT = 101;
  private static final int STATE_SERVER_HELLO = 102;
  private static final int STATE_CLIENT_HELLO = 103;
  private static final int STATE_CERT_CHECK = 104;
  private static final int STATE_KEY_EXCHANGE = 105;
  private static final int STATE_CLIENT_FINAL = 106;
  private static final int STATE_ACK = 107;
  private static final int STATE_VERIFY = 108;
  private static final int STATE_RESULT = 109;
  private static final int STATE_FAILED_LOW = 110;
  private static final int STATE_FINISHED = 120;
  private static final int STATE_DONE = 130;
  private static final int ERROR_FATAL = 199;
  /**
   * Assigned in the static block from entry 2 of the string table.
   */
  private static final byte[] labelBytes;
  
  public static final boolean ENABLED = true;
  
  protected BigInteger modulus;
  protected int cryptoMode;
  
  protected int state;
  protected int lastIndex = -1;
  
  protected ProtocolRecord currentMessage = null;// message to be sent next
  
  /**
   * Stays null until the STATE_VERIFY step builds it from the context.
   */
  protected KeyParams secureChannel;
  
  protected EcdhKeyExchange context;
  /**
   * Reset after the server hello and after the client key message; isTimedOut measures the wait
   * from here.
   */
  protected long lastActivityTime;
  protected Transcript transcript;
  
  private ConfigSource config = ConfigSource.getDefault();
  
  /**
   * Integer division truncates elapsed milliseconds to whole seconds, and the check is strict. For
   * example, 2500 ms gives 2, which is not over a pending length of 2; the wait must reach 3000 ms
   * to count as a timeout.
   */
  private boolean isTimedOut() {
    long now = System.currentTimeMillis();
    
    return ((now - lastActivityTime) / 1000L) > context.getPendingLength();
  }
  
  /**
  * Sets the client exponent.
  */
  private void sendNonce(EcdhKeyExchange exchange) throws Exception {
    // The buffer length is the length of table entry 20 after ByteUtil decoding. new BigInteger(1,
    // ...) reads the bytes as an unsigned magnitude, so the loop only redraws on an all-zero draw,
    // which would give exponent zero.
    byte[] exponentBytes = new byte[ByteUtil.decode(strings[20]).length];
    BigInteger exponent;
    
    do {
      random.nextBytes(exponentBytes);
      exponent = new BigInteger(1, exponentBytes);
    } while (exponent.signum() == 0);
    
    exchange.setExponent(exponent);
  }
  
  /**
  * Applies the parameters of the server hello to the key exchange.
  */
  private void buildServerHello(EcdhKeyExchange exchange, EkmKeyFile serverHello) throws Exception {
    // agree is given the sender info first and the key packet data later, once the algorithm
    // parameters and the exponent are set.
    exchange.agree(serverHello.getSenderInfo().getBytes());
    EkmRecord2 limits = serverHello.getLimits();
    
    // This pending length is replaced further down by the options data; isTimedOut uses the later
    // value.
    exchange.setPendingLength(limits.getPendingLength());
    exchange.setPendingCount(limits.getPendingCount());
    KeyBlock2 algorithms = serverHello.getAlgorithms();
    
    exchange.setEcParams(algorithms.getEcParams());
    exchange.setCipherParams(algorithms.getCipherParams());
    exchange.setDigestParams(algorithms.getDigestParams());
    exchange.setModulusParams(algorithms.getModulusParams());
    exchange.setMacParams(algorithms.getMacParams());
    exchange.setPaddingParams(algorithms.getPaddingParams());
    
    this.sendNonce(exchange);
    TypedPacket keyPacket = serverHello.getKeyPacket();
    try {
      // The key packet's type must equal the modulus parameter type named in the same hello's
      // algorithm block.
      if (keyPacket.getType() != exchange.getModulusParams().getType()) {
        throw new RecordException(strings[16] + keyPacket.getType() + strings[25] +
                                  exchange.getModulusParams() + "", (byte)0x7F, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    exchange.agree(serverHello.getKeyPacket().getData());
    exchange.setPendingLength(serverHello.getOptions().getData());
    // half the key length in bytes, at least 16, as a bit count
    int bitLength = 8 *
      Math.max(16, exchange.getKeyLength() / 2);
    
    // The bit count is at least 128 and may not exceed 256, so key lengths up to 64 pass. For
    // example, key length 48 gives 24 bytes, or 192 bits; 80 gives 40 bytes, or 320 bits, and
    // throws; 20 gives 10 bytes, which is raised to 16, or 128 bits.
    try {
      if (bitLength >
            256) {
        throw new RecordException(strings[15] + bitLength + strings[11] + 256, strings[12], strings[29], (byte)0x56);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    // 192 bits gives 24 random bytes, which are passed on through stripLeadingZeros.
    exchange.stripLeadingZeros(generateKeyBytes(bitLength));
  }
  
  /**
  * Checks the server's key message, its certificate chain and its
  * signature over the messages exchanged so far.
  */
  private void verifyServerResponse(EcdhKeyExchange exchange, KeyBlob response, Transcript history) throws Exception {
    try {
      // The response header's first length must match the one held in the context, or the
      // handshake fails fatally.
      if (exchange.getLengthA() != response.getHeader().getLengthA()) {
        throw new RecordException(strings[1], (byte)0x7F, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    // Builds the data the server's signature must cover, in this order: the encoded start message,
    // the encoded hello, the key packet type, and the key exchange data encrypted under the peer
    // tag. write(int) keeps only the low 8 bits of the type.
    byte[] keyData = response.getKeyExchange().getData();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(history.getStart().encode());
    bos.write(history.getHello().encode());
    bos.write(history.getFinish().getKeyPacket().getType());
    bos.write(exchange.encrypt(exchange.getPeerTag(), keyData, 0, keyData.length));
    exchange.setPeerKey(response.getServerKey().getValue());
    CertificateEntry[] entries = response.getCertificates();
    
    try {
      if (entries == null || entries.length == 0) {
        throw new RecordException(strings[21], (byte)0x59, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    
    // Each entry must have type 4 and is parsed by a CertificateFactory whose type is table entry
    // 19. chain[0] later supplies the key that verifies the signature.
    X509Certificate[] chain = new X509Certificate[entries.length];
    for (int i = 0; i < entries.length; i++) {
      if (entries[i].getType() != 4) {
        throw new RecordException(strings[26] + entries[i].getType() + "", (byte)0x70, ERROR_FATAL);
      }
      chain[i] = (X509Certificate)CertificateFactory.getInstance(strings[19])
                   .generateCertificate(new ByteArrayInputStream(entries[i].getData()));
    }
    
    try {
      // Any nonzero result from validateChain rejects the chain.
      if (exchange.getCipher().validateChain(chain) != 0) {
        throw new RecordException(strings[27], (byte)0x5A, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    
    // The optional entries are only required to be present and non-empty; their contents are not
    // read here.
    OptionalEntry[] optionalEntries = response.getOptionalEntries();
    
    try {
      if (optionalEntries == null || optionalEntries.length == 0) {
        throw new RecordException(strings[8], (byte)0x59, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    
    // The static certificate array is replaced with what the cipher loads for a null argument, not
    // with the parsed chain.
    peerCertificates = exchange.getCipher().loadCertificates((byte[][])null);
    DataRecord signature = response.getSignature();
    
    // The signature's type must equal the low byte of the MAC parameter type; otherwise the final
    // throw reports the type with code 100. The verify algorithm name also comes from that MAC
    // type.
    if (signature.getType() == (byte)(exchange.getMacParams().getType() & 0xFF)) {
      byte[] signatureBytes = signature.getData();
      
      try {
        if (!exchange.getCipher().verify(KeyRecord3.describeCode(exchange.getMacParams().getType()),
                                         bos.toByteArray(), signatureBytes, chain[0].getPublicKey())) {
          throw new RecordException(strings[22], (byte)0x70, 100);
        }
      } catch (Exception _x) {
        
        if (true)
          throw unwrapException(_x);
        
      }
      System.out.println(strings[7]);
      return;
    }
    throw new RecordException(strings[10] + signature.getType() + "", (byte)0x70, 100);
  }
 
  /**
  * Processes the next incoming message.
  */
  public void feed(byte[] b) throws Exception {
    // Same as feed(b, 0): parsing starts at the first byte.
    feed(b, 0);
  }
  
  /**
  * Processes the next incoming message, starting at the given offset.
  */
  public void feed(byte[] b,
                   int offset) throws Exception {
    // Each case parses b from offset with the message class expected in that state. State codes
    // after DONE, and the intermediate codes, fall to default.
    switch (state) {
    case STATE_START:
      {
        StartMessage startMessage = new StartMessage(b, offset);
        
        state = STATE_CONFIG_SENT;
        EnvelopeBlob configMessage = buildConfigMessage(config);
        
        try {
          // The length advertised by the start message is read as unsigned 32 bits, so getLength()
          // of -1 allows up to 4294967295 bytes.
          if (configMessage.encode().length >
            (startMessage.getLength() & 0xFFFFFFFFL)) {
            throw new RecordException(strings[0] + configMessage.encode().length + strings[5] + startMessage.getLength() + "", (byte)0x70, ERROR_FATAL);
          }
        } catch (Exception _x) {
          
          if (true)
            throw unwrapException(_x);
          
        }
        
        transcript.record(configMessage);
        currentMessage = configMessage;
        
        state = STATE_SERVER_HELLO;
      }
      break;
    case STATE_SERVER_HELLO:
      {
        // The server hello produces no reply, so currentMessage is cleared after the hello is
        // applied.
        EkmKeyFile serverHello = new EkmKeyFile(b, offset);
        
        state = STATE_CLIENT_HELLO;
        buildServerHello(context, serverHello);
        transcript.record(serverHello);
        // initKeys runs after buildServerHello, so the negotiated parameters, exponent and peer
        // key data are already in the context.
        context.initKeys();
        currentMessage = null;
        
        state = STATE_CERT_CHECK;
        lastActivityTime = System.currentTimeMillis();
      }
      break;
    case STATE_CERT_CHECK:
      {
        HelloMessage helloMessage = new HelloMessage(b, offset);
        
        try {
          // The state moves on before the timeout check, so a timeout leaves KEY_EXCHANGE, which
          // feed then ignores.
          state = STATE_KEY_EXCHANGE;
          if (isTimedOut()) {
            throw new RecordException(strings[23] + (System.currentTimeMillis() - lastActivityTime) + strings[4] + state + "", (byte)0x72, ERROR_FATAL);
          }
        } catch (Exception _x) {
          
          if (true)
            throw unwrapException(_x);
          
        }
        KeyBlock keyMessage = buildClientFinished(context);
        
        try {
          currentMessage = keyMessage;
          
          // The encoded client key message must fit within the hello's advertised length, read as
          // unsigned.
          if ((helloMessage.getLength() & 0xFFFFFFFFL) <
                currentMessage.encode().length) {
            throw new RecordException(strings[18] + currentMessage.encode().length + strings[17] + helloMessage.getLength() + "", (byte)0x70, 100);
          }
        } catch (Exception _x) {
          
          if (true)
            throw unwrapException(_x);
          
        }
        
        transcript.record(keyMessage);
        state = STATE_CLIENT_FINAL;
        lastActivityTime = System.currentTimeMillis();
      }
      break;
    case STATE_CLIENT_FINAL:
      {
        try {
          // The wait is measured from when the client key message was recorded; the state is
          // unchanged if this throws.
          if (isTimedOut()) {
            throw new RecordException(strings[13] + (System.currentTimeMillis() - lastActivityTime) + strings[3] + state + "", (byte)0x72, ERROR_FATAL);
          }
        } catch (Exception _x) {
          
          if (true)
            throw unwrapException(_x);
          
        }
        
        // The response is parsed with the context's cipher, key state, peer IV and peer nonce.
        KeyBlob response = new KeyBlob(context.getCipher(), b, offset,
                                       context.getKeyState(), context.getPeerIv(),
                                       context.getPeerNonce());
        
        state = STATE_ACK;
        verifyServerResponse(context, response, transcript);
        currentMessage = null;
        
        state = STATE_VERIFY;
      }
      break;
    case STATE_VERIFY:
      {
        FinishMessage finishMessage = new FinishMessage(b, offset);
        
        state = STATE_RESULT;
        // The request's encoded size is checked against the finish message's advertised length
        // before the channel is built.
        EkmRecord request = buildClientRequest(context, transcript);
 
        try {
          currentMessage = request;
          
          if ((finishMessage.getLength() & 0xFFFFFFFFL) <
                currentMessage.encode().length) {
            throw new RecordException(strings[14] + currentMessage.encode().length + strings[17] + finishMessage.getLength() + "", (byte)0x70, 100);
          }
        } catch (Exception _x) {
          
          if (true)
            throw unwrapException(_x);
          
        }
        
        // FAILED_LOW is held only while KeyParams is constructed; if the constructor throws, the
        // handshake stays there.
        state = STATE_FAILED_LOW;
        secureChannel = new KeyParams(context);
        state = STATE_FINISHED;
      }
      break;
    case STATE_FINISHED:
      {
        // Parsed with the same peer IV and nonce as the earlier server response.
        SealedBlob sealed = new SealedBlob(context.getCipher(), b, offset,
                                           context.getKeyState(), context.getPeerIv(),
                                           context.getPeerNonce());
        
        verifyFinished(context, sealed);
        System.out.println(strings[6]);
        
        state = STATE_DONE;
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Both lengths in the sealed header must match the context; a mismatch throws with code 120, the
   * STATE_FINISHED value.
   */
  private void verifyFinished(EcdhKeyExchange exchange, SealedBlob sealed) throws Exception {
    KeyRecord4 header = sealed.getHeader();
    
    try {
      if (exchange.getLengthA() !=
        header.getLengthA() || exchange.getLengthB() != header.getLengthB()) {
        throw new RecordException(strings[28], (byte)0x7F, STATE_FINISHED);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
  }
  
  /**
  * Get the message to be sent next, or null if there is none.
  */
  public ProtocolRecord getMessage() {
    return currentMessage;
  }
  
  /**
   * Any exception is swallowed and yields null, including the NullPointerException raised when
   * there is no current message.
   */
  public byte[] getPayload() {
    byte[] b = null;
    
    try {
      b = currentMessage.encode();
    } catch (Exception _x) {
      
    }
    return b;
  }
  
  /**
  * Get the latest state code.
  */
  public int getState() {
    return state;
  }
  
  /**
   * Get the key params created once the handshake has completed.
   */
  public KeyParams getSecureChannel() {
    return secureChannel;
  }
  
  /**
   * Starts in STATE_START with a context built from the default config and the given cipher, and
   * takes a fresh session id.
   */
  public Handshake(BlockCipher cipher) throws Exception {
    state = STATE_START;
    context = new EcdhKeyExchange(config, cipher);
    context.setSessionId(nextSessionId());
    transcript = new Transcript();
  }

  /**
   * Returns its argument unchanged, so each catch block rethrows the original exception.
   */
  private static Exception unwrapException(Exception _x) {
    return _x;
  }
  
  // Ids below 256 are skipped; -1 resets the counter.
  private static synchronized int nextSessionId() throws Exception {
    // x & 0 is always zero, so only -1 takes the reset path. It returns -1, and the next call
    // starts from 1, which the following check raises to 256.
    if (sessionCount == -1 || (sessionCount & 0) != 0) {
      sessionCount = 1;
      return -1;
    }
    // For example, a counter of 1 becomes 256, the call returns 256 and leaves 257; a counter of
    // 300 returns 300 unchanged.
    if ((sessionCount & ~0xFF) == 0) {
      sessionCount = 256;
    }
    return sessionCount++;
  }

  private byte[] generateKeyBytes(int bitLength) {
    // Rounds up to whole bytes; 130 bits gives 17 bytes.
    byte[] keyBytes = new byte[(bitLength + 7) / 8];
    random.nextBytes(keyBytes);
    return keyBytes;
  }
  
  /**
   * Copies the config source's records into one set, grouped by kind in a fixed order: names,
   * certificates, keys, access, policy, links. A null array throws, and the exception is rethrown
   * unchanged.
   */
  private EnvelopeBlob buildConfigMessage(ConfigSource source) throws Exception {
    RecordSet2 records = new RecordSet2();
    ConfigEntry[] nameRecords = source.getNameRecords();
    CertRecord[] certRecords = source.getCertRecords();
    AlgorithmAttribute[] keyRecords = source.getKeyRecords();
    AccessRecord[] accessRecords = source.getAccessRecords();
    MacParams[] policyRecords = source.getPolicyRecords();
    LinkRecord[] linkRecords = source.getLinkRecords();
    
    try {
      for (int i = 0; i < nameRecords.length; i++) {
        records.addNameRecord(nameRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    try {
      for (int i = 0; i < certRecords.length; i++) {
        records.addCertRecord(certRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    try {
      for (int i = 0; i < keyRecords.length; i++) {
        records.addKeyRecord(keyRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    try {
      for (int i = 0; i < accessRecords.length; i++) {
        records.addAccessRecord(accessRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    try {
      for (int i = 0; i < policyRecords.length; i++) {
        records.addPolicyRecord(policyRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    try {
      for (int i = 0; i < linkRecords.length; i++) {
        records.addLinkRecord(linkRecords[i]);
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    EnvelopeBlob envelope = new EnvelopeBlob(records);
    
    return envelope;
  }
  
  private KeyBlock buildClientFinished(EcdhKeyExchange exchange) throws Exception {
    KeyBlock keyMessage = new KeyBlock();
    TypedPacket keyPacket;
    
    keyMessage.setSequence(exchange.getLengthA());
    keyMessage.setChecksum(exchange.getLengthB());
    keyMessage.setSequence(exchange.toParameters());
    keyPacket = new TypedPacket();
    // Type 14 marks the packet that carries the client's public key bytes.
    keyPacket.setType((short)14);
    keyPacket.setData(exchange.getPublicKeyBytes());
    keyMessage.setBlobHeader(keyPacket);
    BlobPacket resource = new BlobPacket();
    
    resource.setData(exchange.getSuffix());
    keyMessage.setResource(resource);
    OptionalEntry optional = new OptionalEntry();
    
    optional.setType((byte)0x04);
    // The cipher's chunks are joined in list order into one type 4 optional entry; a null list
    // fails fatally.
    ArrayList list = exchange.getCipher().getChunks();
    
    try {
      if (list == null) {
        throw new RecordException(strings[9], (byte)0x56, ERROR_FATAL);
      }
    } catch (Exception _x) {
      
      if (true)
        throw unwrapException(_x);
      
    }
    
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    
    try {
      for (int i = 0; i < list.size(); i++) {
        bos.write((byte[])list.get(i));
      }
    } catch (Exception _x) {
      if (true)
        throw unwrapException(_x);
    }
    
    optional.setData(bos.toByteArray());
    keyMessage.addOptional(optional);
    
    return keyMessage;
  }
  
  private EkmRecord buildClientRequest(EcdhKeyExchange exchange, Transcript history) throws Exception {
    // Outgoing data uses the local IV B and nonce C, whereas incoming messages are parsed with the
    // peer IV and nonce.
    EkmRecord request = new EkmRecord(exchange.getCipher(),
                                      exchange.getKeyState(),
                                      exchange.getIvB(),
                                      exchange.getNonceC());
    
    request.setLength(exchange.getLengthA());
    request.setOffset(exchange.getLengthB());
    // issuer of the peer's first certificate
    CertificateRecord issuer = new CertificateRecord();
    
    issuer.setType((byte)0x09);
    // Needs at least one certificate in the static array; its issuer name, DER-encoded, goes into
    // a type 9 record.
    issuer.setData(((X509Certificate)peerCertificates[0]).
              getIssuerX500Principal().getEncoded());
    request.setCertificate(issuer);
    byte[] issuerData = issuer.getData();
    KeyRecord label = KeyRecord.createDefault();
    
    label.setVersion((short)0x81);
    label.setData(labelBytes);
    request.setSignature(label);
    // Every stored certificate is added as a type 4 extension, in array order.
    for (int i = 0; i < peerCertificates.length; i++) {
      CertificateEntry entry = new CertificateEntry();
      entry.setType((byte)0x04);
      entry.setData((
                 (X509Certificate)peerCertificates[i]).getEncoded());
      request.addExtension(entry);
    }
    // data covered by the signature
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Signed data, in order: the encoded start, the encoded finish, the hello's options data, and
    // the issuer bytes encrypted under tag B. The signature type comes from the MAC parameters,
    // but the sign algorithm comes from the padding parameters.
    bos.write(history.getStart().encode());
    bos.write(history.getFinish().encode());
    bos.write(history.getHello().getOptions().getData());
    bos.write(exchange.encrypt(exchange.getTagB(), issuerData, 0, issuerData.length));
    DataRecord signature = new DataRecord();
    signature.setType((byte)(exchange.getMacParams().getType() & 0xFF));
    signature.setData(
            exchange.getCipher().sign(
                      KeyRecord3.
                             describeCode(
                                  exchange.getPaddingParams().getType()),
                                         bos.toByteArray(),
                                         peerCertificates[0]));
    request.setAttributes(signature);
    
    return request;
  }
  
  private static final String[] strings;
  
  // decodes the string table
  static {
    // Fills a 30-entry table by reading chunks whose length is the character just before them.
    // Each character is XORed with a key and a 7-value mask cycled by position, and each chunk is
    // interned in read order. A second pass with a new key and starting length follows the first;
    // entries are used by index throughout the class.
    String[] decoded = new String[30];
    int[] mask = {37, 89, 77, 78, 8, 114, 99};
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 'G';
    int pos = -1;
    int key = 59;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        chars[j] ^= key ^ mask[j % 7];
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
      } else if (lastPart) {
        break;
      } else {
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u001f';
        pos = -1;
        key = 113;
        lastPart = true;
      }
    }
    strings = decoded;
    // The no-argument getBytes uses the platform's default charset.
    labelBytes = strings[2].getBytes();
  }
}
