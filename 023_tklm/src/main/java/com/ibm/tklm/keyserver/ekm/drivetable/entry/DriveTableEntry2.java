/*
 * Holds one drive table record as a map from a fixed set of entry-type keys to values (byte
 * arrays, strings or an X509Certificate), plus a timestamp and updated and deleted flags, and
 * converts it to and from a DER SEQUENCE. A record is set up either by init(wwName, sn, m), which
 * needs sn, or by init(der), which runs parseDer. One of these must run before any other method,
 * since they create both the debug handle and the map. Setters check the key with
 * isValidEntryType, store the value, refresh timeStamp and set updated. exportData writes
 * context-tagged elements 0 to 22 in a fixed order, parseDer reads them back in that same order,
 * and toEntryString renders the map as text.
 */
package com.ibm.tklm.keyserver.ekm.drivetable.entry;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DriveTableEntry2 extends com.ibm.tklm.keyserver.ekm.drivetable.DriveTableEntry2 {
    /**
     * Raw map keyed by the key constants below. It is null until init(wwName, sn, m) gets a
     * non-null sn or parseDer reads element 0, so any accessor called earlier fails on a null map.
     */
    public HashMap entries;
    /**
     * Set at construction and refreshed by every successful mutation. parseDer overwrites it from
     * element 18, and exportData writes it as a UTCTime.
     */
    public Date timeStamp;
    /**
     * Set to true by every mutation. init(wwName, sn, m) resets it to false at the end, so a
     * freshly built record is not marked updated. parseDer restores it from element 19.
     */
    public boolean updated;
    /**
     * Set only by setDeleted, or restored by parseDer from element 20. No method shown here clears
     * it.
     */
    public boolean deleted;
    
    /**
     * Entry-type names used as map keys. Those that exportData writes map to fixed context tags:
     * snKey 0, wwNameKey 1, generalKey1 to generalKey4 2 to 5, certificateKey 6, octetKey1 7,
     * octetKey2 8, textKey 9, dataKey16 16, dataKey17 17 and labelKey 21.
     */
    public static final String snKey;
    public static final String wwNameKey;
    public static final String generalKey1;
    public static final String generalKey2;
    public static final String generalKey3;
    public static final String generalKey4;
    public static final String certificateKey;
    public static final String labelKey;
    public static final String spareKey;
    public static final String octetKey1;
    public static final String octetKey2;
    public static final String textKey;
    public static final String dataKey16;
    public static final String dataKey17;
    public static final int INITIAL_CAPACITY = 12;
	/**
	 * Instance initializers run after the static block has filled strings, so reading strings[5]
	 * here is already valid.
	 */
	private String logName = strings[5];

    
    /**
     * Obtained in each init method. Every other method calls debug.isOn before tracing, which is a
     * second reason init must come first.
     */
    private KMSDebug debug;

    /**
     * Decoded once in the static block. It has 41 slots, and the highest index the methods use is
     * 40, in getWWName.
     */
    private static final String[] strings;
    
    /**
     * Only stamps the time. The map and the debug handle stay null until one of the init methods
     * runs.
     */
    public DriveTableEntry2() {
    		timeStamp = new Date();
    }
        
    @Override
    public void init(byte[] wwName, byte[] sn, Map m) throws KLMException {
    		debug = KMSDebug.getInstance();

        // sn is required. If it is null, a KLMException is thrown before the map is created.
        if(sn != null) {
        		// A new map is made on each call, so calling init again drops every earlier entry.
        		entries = new HashMap(INITIAL_CAPACITY);
            setSN(sn);
            
            if(wwName != null) {
                setWWName(wwName);
            }
            
            if(m != null) {
                // The keys of m pass the same check as any other key, including snKey and
                // wwNameKey, so values in m can replace the sn and wwName just set.
                putEntries(m);
            }

            // The setters above set updated to true, so it is cleared here to mark the record as
            // unchanged since it was built.
            updated = false;
            return;
        }
        throw new KLMException(strings[0]);        
    	}

    @Override
    public void init(byte[] der) throws KLMException {
    		debug = KMSDebug.getInstance();

        // This gives a separate message from parseDer's own null check, although parseDer would
        // also reject null.
        if(der == null) {
            throw new KLMException(strings[20]);
        }

        parseDer(der);
    }
    
    /**
     * Copies every key of m that passes isValidEntryType and silently skips the rest. Values are
     * stored unchecked, including null, so a value of the wrong type only fails later, in
     * exportData's casts, which come out wrapped in a KLMException.
     */
    public void putEntries(Map m) throws KLMException {
    		
    		if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[28]);
    		
    		if(m == null) {
            throw new KLMException(strings[27]);
        }

        String key = null;
        Set keys = m.keySet();
        Iterator keysI = keys.iterator();

        while(keysI.hasNext()) {
            try {
                key = (String) keysI.next();
            } catch(Exception e) {
            }
            // The check ignores case, but the value is stored under the caller's spelling. getSN,
            // getWWName and exportData look up the exact constants.
            if(isValidEntryType(key)) {
                Object o = m.get(key);
                entries.put(key, o);
                // timeStamp and updated change only when at least one key is accepted. An empty
                // map leaves both untouched.
                timeStamp = new Date();
                updated = true;
            }
        }
        
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[28]);
    	}
    
    @Override
    public byte[] getWWName() throws KLMException {
		if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[40]);
        // Returns the stored array itself, or null when no wwName is present. The same pattern is
        // used by getSN.
        if(entries.containsKey(wwNameKey)) {
    			if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[40]);
            return (byte[])entries.get(wwNameKey);
        }
        
		if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[40]);
    	
        return null;
    }

    @Override
    public void setWWName(byte[] wwName) throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[4]);
    	
    	// A null wwName throws strings[3] instead of removing the entry. To remove it, use
    	// removeObject(wwNameKey).
    	if(wwName != null) {
            entries.put(wwNameKey, wwName);
            timeStamp = new Date();
            updated = true;
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[4]);
            return;
        }
        throw new KLMException(strings[3]);
    }
        
    @Override
    public byte[] getSN() throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[19]);
        
        if(entries.containsKey(snKey)) {
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[19]);
            return (byte[])entries.get(snKey);
        }
        
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[19]);
        return null;
    }
    
    @Override
    public void setSN(byte[] sn) throws KLMException {
    		if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[14]);
        // A null sn is rejected. exportData also refuses to run without an sn entry.
        if(sn != null) {
            entries.put(snKey, sn);
            timeStamp = new Date();
            updated = true;
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[14]);
            return;
        }
        throw new KLMException(strings[13]);
    }

    @Override
    public boolean isUpdated() throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[26]);
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[26]);
        return updated;
    }
    
    @Override
    public boolean isDeleted() throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[6]);
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[6]);
        return deleted;
    }
    
    @Override
    public void setDeleted() throws KLMException {
        // Unlike setUpdated, this leaves timeStamp and updated as they were.
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[17]);
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[17]);
        deleted = true;
    }     
    @Override
    public void setUpdated() throws KLMException {
        // Marks the record as changed without touching any entry, and refreshes timeStamp as a
        // data change would.
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[18]);
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[18]);
        timeStamp = new Date();
        updated = true;
    }     
    
    @Override
    public boolean equalsEntry(String type, Object entryObj) throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[1]);
        
        // Returns false at once when both arguments are null. When only type is null, it falls
        // through to isValidEntryType, which rejects null.
        if(type == null && entryObj == null) {
            return false;
        }
        if(isValidEntryType(type)) {
            if(entries.containsKey(type)) {
                if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[1]);
                return entries.containsValue(entryObj);
            }
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[1]);
            return false;
        }
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[1]);
        return false;
    }

    @Override
    public Object getObject(String type) throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[16]);
        
        // The three outcomes let callers tell them apart: a null type gives null, a valid but
        // absent type gives null, and an unknown type throws strings[15].
        if(type == null) {
            
        		if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[16]);
        
        return null;
        }
        
        if(isValidEntryType(type)) {
            if(entries.containsKey(type)) {
            	if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[16]);
                return entries.get(type);
            }
            
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[16]);
            return null;
        }

        throw new KLMException(strings[15]);
    }
    		
    		@Override
    		public void setObject(String type, Object entryObj) throws KLMException {
    			
    			if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[11]);
    			
    			// Unlike putEntries, this rejects a null type (strings[10]), a null value
    			// (strings[9]) and an unknown type (strings[12]). So a null can never enter the
    			// map this way.
    			if(type == null) {
    				throw new KLMException(strings[10]);
    			}
    			
    	        if(isValidEntryType(type)) {
    	            if(entryObj != null) {
    	            	entries.put(type, entryObj);
    	            	timeStamp = new Date();
    	            	updated = true;
    	            	if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[11]);
    	            	return;
    	            }
    	            throw new KLMException(strings[9]);
    	        }
    	        throw new KLMException(strings[12]);	
    }
    
    @Override
    public void removeObject(String type) throws KLMException {

        if(debug.isOn(strings[2])) debug.entry(strings[2], logName,strings[11]);
        
        if(type == null) {
            throw new KLMException(strings[10]);
        }
        
        // Removing a type that is absent still refreshes timeStamp and sets updated.
        if(isValidEntryType(type)) {
            entries.remove(type);
            timeStamp = new Date();
            updated = true;
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName,strings[11]);
            return;
        }
        throw new KLMException(strings[12]);
    }

    @Override
    public Date getTimeStamp() throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[29]);
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[29]);
        return timeStamp;
    }
    
    @Override
    public String toEntryString() {
        // Gives the short form, which shows only the sn entry.
        return toEntryString(false);
    }

    @Override
    public String toEntryString(boolean details) {
    		if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[37]);
        String paddedError = "";
        String keyString;
        String valueString;

        if(details) {
            paddedError = strings[36];
        }

        boolean processThis = false;
        Iterator keys = entries.keySet().iterator();
        while(keys.hasNext()) {
            processThis = false;
            keyString = keys.next().toString();
            if(details) {
                paddedError += "\n";
                paddedError += (strings[34] + keyString + strings[35]);
                processThis = true;
            } else {
                if(keyString.equals(snKey)) {
                    paddedError += (keyString + strings[35]);
                    processThis = true;
                }
            }

            if(processThis) {
                Object o = entries.get(keyString);
                // A certificate uses its own toString, and the wwName array is shown as hex by
                // toHex. Any other byte array is decoded with the charset named by strings[33],
                // falling back to the platform default if that throws. Values of any other type
                // are cast to String.
                if(o instanceof X509Certificate) {
                    valueString = ((X509Certificate)o).toString();
                } else if(o instanceof byte[]) {
                    if(keyString.equals(wwNameKey)) {
                        valueString = toHex((byte[]) o);
                    } else {
                        try {
                            valueString = new String((byte[]) o, strings[33]);
                        } catch (Exception e) {
                            valueString = new String((byte[]) o);
                        }
                    }
                } else {
                    valueString = (String)o;
                }
                paddedError += valueString;
                if(details) {
                    paddedError += "\n";
                }
            }
        }

        // isDeleted, isUpdated and getTimeStamp declare KLMException, so the status lines sit in a
        // try block. If one throws, the lines not yet added are left out and the text is still
        // returned.
        try {
            if(details) {
                paddedError += (strings[32] + isDeleted() + "\n");
                paddedError += (strings[31] + isUpdated() + "\n");
                paddedError += (strings[30] + getTimeStamp() + "\n");
            }
        } catch (Exception e) {
        }

        if(details) {
            paddedError += "\n";
            paddedError += strings[36];
        }

		if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[37]); 
        return paddedError;
    }
    
    @Override
    public boolean isValidEntryType(String type) {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[7]);
        if(type != null) {
            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[7]);

            return (type.equalsIgnoreCase(snKey) ||
                    type.equalsIgnoreCase(wwNameKey) ||
                    type.equalsIgnoreCase(generalKey1) ||
                    type.equalsIgnoreCase(generalKey2) || 
                    type.equalsIgnoreCase(generalKey3) ||
                    type.equalsIgnoreCase(generalKey4) ||
                    type.equalsIgnoreCase(labelKey) ||
                    type.equalsIgnoreCase(certificateKey) ||
                    type.equalsIgnoreCase(octetKey1) ||
                    type.equalsIgnoreCase(octetKey2) ||
                    type.equalsIgnoreCase(textKey) ||
                    type.equalsIgnoreCase(dataKey16) ||
                    type.equalsIgnoreCase(dataKey17));
        }
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[7]); 
        return false;
    }

    /**
     * Expects a SEQUENCE whose elements come in ascending context-tag order. Element 0 is required
     * and must come first, otherwise strings[22] is thrown. Each later element is optional, but an
     * element found out of order matches none of the remaining checks, so it and everything after
     * it are left unread.
     */
    private void parseDer(byte[] encodedData) throws KLMException {
        if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[25]);
        if(encodedData == null) {
            throw new KLMException(strings[24]);
        }
        
        try {
            DerValue entry = new DerValue(encodedData);
            if(entry.getTag() != DerValue.tag_Sequence) {
                throw new KLMException(strings[23]);
            }

            // Each entry.getData().getDerValue() call reads the next element from the same
            // contents stream. That is how every branch below moves on to the element the next
            // check looks at.
            DerValue keyedValue = entry.getData().getDerValue();
            byte tag = keyedValue.getTag();

            // Only the low five bits carry the tag number. For example, the constructed context
            // tag [0] is 0xA0, and 0xA0 & 0x1F = 0. Likewise [16] is 0xB0, which gives 16.
            if((tag & 0x1F) == 0) {
                byte[] sn = keyedValue.getData().getOctetString();
                if(sn != null) {
                    // The map is created here, so the setters called for later elements can store
                    // values. The timeStamp and updated they set are overwritten afterwards if
                    // elements 18 and 19 are present.
                    entries = new HashMap(INITIAL_CAPACITY);
                    setSN(sn);
                } else {
                    throw new KLMException(strings[0]);
                }
                // Every branch reads the following element before the next check, so the sequence
                // must not end right after a consumed element. exportData always writes element
                // 21, which keeps this from happening for its own output.
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            } else {
                throw new KLMException(strings[22]);
            }

            if((tag & 0x1F) == 1) {
                byte[] wwName = keyedValue.getData().getOctetString();
                if(wwName != null) {
                    setWWName(wwName);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 2) {
                String genStringData = keyedValue.getData().getGeneralString();
                if(genStringData != null) {
                    setObject(generalKey1, genStringData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 3) {
                String genStringData = keyedValue.getData().getGeneralString();
                if(genStringData != null) {
                    setObject(generalKey2, genStringData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 4) {
                String genStringData = keyedValue.getData().getGeneralString();
                if(genStringData != null) {
                    setObject(generalKey3, genStringData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 5) {
                String genStringData = keyedValue.getData().getGeneralString();
                if(genStringData != null) {
                    setObject(generalKey4, genStringData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 6) {
                byte[] certBytes = null;
                X509Certificate cert = null;
                CertificateFactory cf = null;
                if((keyedValue.getTag() & 0x1F) == DerValue.tag_Null) {
                    keyedValue.getData().getNull();
                } else {
                    certBytes = keyedValue.getData().getOctetString();
                }
                
                // The certificate is rebuilt from the OCTET STRING contents with a
                // CertificateFactory of type strings[21], and is stored as an X509Certificate
                // object, not as bytes.
                if(certBytes != null) {
                    cf = null;
                    cf = CertificateFactory.getInstance(strings[21]);
                    cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
                    setObject(certificateKey, cert);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 7) {
                byte[] byteArrayData = keyedValue.getData().getOctetString();
                if(byteArrayData != null) {
                    setObject(octetKey1, byteArrayData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }
            
            if((tag & 0x1F) == 8) {
                byte[] byteArrayData = keyedValue.getData().getOctetString();
                if(byteArrayData != null) {
                    setObject(octetKey2, byteArrayData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 9) {
                String textKeydata = keyedValue.getData().getGeneralString();
                if(textKeydata != null) {
                    setObject(textKey, textKeydata);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 16) {
                byte[] tempByteArrayData = keyedValue.getData().getOctetString();
                if(tempByteArrayData != null) {
                    setObject(dataKey16, tempByteArrayData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 17) {
                byte[] tempByteArrayData = keyedValue.getData().getOctetString();
                if(tempByteArrayData != null) {
                    setObject(dataKey17, tempByteArrayData);
                }
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }
            
            if((tag & 0x1F) == 18) {
                // Replaces the construction-time timestamp with the stored UTCTime.
                timeStamp = keyedValue.getData().getUTCTime();
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 19) {
                // Elements 19 and 20 hold a BOOLEAN nested inside the context tag, so an extra
                // getDerValue is needed to reach it.
                updated = keyedValue.getData().getDerValue().getBoolean();
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            if((tag & 0x1F) == 20) {
                deleted = keyedValue.getData().getDerValue().getBoolean();
                keyedValue = entry.getData().getDerValue();
                tag = keyedValue.getTag();
            }

            // Element 21 holds either a GeneralString label or a NULL, matching the two endings
            // that exportData writes. Only the label form moves on to element 22.
            if((tag & 0x1F) == 21) {
                String certLabel = null;
                DerInputStream tempStream = keyedValue.getData();
                if(tempStream.peekByte() == DerValue.tag_Null) {
                    tempStream.getNull();
                } else {
                    certLabel = tempStream.getGeneralString();
                    keyedValue = entry.getData().getDerValue();
                    tag = keyedValue.getTag();
                }
                
                if(certLabel != null) {
                    setObject(labelKey, certLabel);
                }
            }
            // Element 22 is the NULL that exportData writes after a label, marking the end of the
            // data.
            if((tag & 0x1F) == 22) {
                //now no more data
                keyedValue.getData().getNull();
            }
        } catch (Throwable t) {
            // Any failure, including a KLMException from the setters above, is printed and then
            // wrapped in a new KLMException. The exit trace is not written on this path.
            t.printStackTrace();
            throw new KLMException(t);
        }
        if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[25]);
    }
    
    @Override
    public byte[] exportData() throws KLMException {
    		if(debug.isOn(strings[2])) debug.entry(strings[2], logName, strings[38]);
        try {
            DerOutputStream mainStream = new DerOutputStream();
            DerOutputStream entryStream = new DerOutputStream();
            DerOutputStream pieceStream = new DerOutputStream();
            
            // Without an sn entry, strings[39] is thrown. Inside this try block it is then wrapped
            // again by the catch at the end.
            if(entries.containsKey(snKey)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(snKey));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), pieceStream);
            } else {
                throw new KLMException(strings[39]);
            }

            if(entries.containsKey(wwNameKey)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(wwNameKey));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), pieceStream);
            }

            if(entries.containsKey(generalKey1)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(generalKey1));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2),
                                  pieceStream);
            }
            
            if(entries.containsKey(generalKey2)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(generalKey2));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 3),
                                  pieceStream);
            }
            
            if(entries.containsKey(generalKey3)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(generalKey3));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 4),
                                  pieceStream);
            }

            if(entries.containsKey(generalKey4)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(generalKey4));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 5),
                                  pieceStream);
            }

            if(entries.containsKey(certificateKey)) {
                pieceStream = new DerOutputStream();
                X509Certificate tempCert = (X509Certificate) entries.get(certificateKey);
                // A null can reach the map only through putEntries. It is written as NULL instead
                // of an OCTET STRING.
                if(tempCert == null) {
                    pieceStream.putNull();
                } else {
                    // The certificate's DER encoding is wrapped in an OCTET STRING, which is the
                    // form parseDer's element 6 branch reads back.
                    pieceStream.putOctetString(tempCert.getEncoded());
                }
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 6),
                                  pieceStream);
            }

            if(entries.containsKey(octetKey1)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(octetKey1));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 7),
                                  pieceStream);
            }
            
            if(entries.containsKey(octetKey2)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(octetKey2));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 8),
                                  pieceStream);
            }
            
            if(entries.containsKey(textKey)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(textKey));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 9),
                                  pieceStream);
            }

            if(entries.containsKey(dataKey16)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(dataKey16));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 16),
                                  pieceStream);
            }

            if(entries.containsKey(dataKey17)) {
                pieceStream = new DerOutputStream();
                pieceStream.putOctetString((byte[])entries.get(dataKey17));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 17),
                                  pieceStream);
            }
            
            pieceStream = new DerOutputStream();
            // Written as UTCTime, which parseDer's element 18 branch reads with getUTCTime.
            pieceStream.putUTCTime(timeStamp);
            entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 18),
                              pieceStream);

            pieceStream = new DerOutputStream();
            pieceStream.putBoolean(updated);
            entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 19),
                              pieceStream);

            pieceStream = new DerOutputStream();
            pieceStream.putBoolean(deleted);
            entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 20),
                              pieceStream);

            // With a label, element 21 carries it and element 22 is a closing NULL. Without one,
            // element 21 is itself a NULL and element 22 is left out. Both forms end parseDer
            // cleanly.
            if(entries.containsKey(labelKey)) {
                pieceStream = new DerOutputStream();
                pieceStream.putGeneralString((String)entries.get(labelKey));
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21),
                                  pieceStream);
                pieceStream = new DerOutputStream();
                pieceStream.putNull();
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 22),
                                  pieceStream);
                mainStream.write(DerValue.tag_Sequence, entryStream);
            } else {
                pieceStream = new DerOutputStream();
                pieceStream.putNull();
                entryStream.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 21),
                                  pieceStream);
                mainStream.write(DerValue.tag_Sequence, entryStream);
            }

            if(debug.isOn(strings[2])) debug.exit(strings[2], logName, strings[38]);
            return mainStream.toByteArray();
        } catch (Exception e) {
            throw new KLMException(e);
        }
    	}
    
    /**
     * Writes two characters per byte from the table in strings[8], high nibble first, so the table
     * needs at least 16 characters. For example, byte 0xAB gives current 171, and 171 / 16 = 10
     * and 171 % 16 = 11 pick table positions 10 and 11. A null array gives null.
     */
    private static String toHex(byte[] bytes) {
        char[] hexCharacters = null;
        int current = 0;
        StringBuffer s = null;
        
        if (bytes == null) {
            return null;
        }

        hexCharacters = strings[8].toCharArray();
        s = new StringBuffer();
        
        for (int i=0; i<bytes.length; i++) {
            current = bytes[i] & 0xFF;
            s.append(hexCharacters[current / 16]);
            s.append(hexCharacters[current % 16]);
        }

        return s.toString();
    }

    // XOR-decodes a string constant with a rotating five-value key
    private static String decode(String encoded) {
        char[] rCharacterArray = encoded.toCharArray();
        for (int i = 0; i < rCharacterArray.length; i++) {
            int keyChar;
            switch (i % 5) {
            case 0:
                keyChar = 24;
                break;
            case 1:
                keyChar = 85;
                break;
            case 2:
                keyChar = 35;
                break;
            case 3:
                keyChar = 72;
                break;
            default:
                keyChar = 86;
                break;
            }
            rCharacterArray[i] = (char) (rCharacterArray[i] ^ keyChar);
        }
        // Interning makes each decoded constant the canonical String instance for its value.
        return new String(rCharacterArray).intern();
    }

    /**
     * Runs once at class load, before any instance is built, so the key constants and strings are
     * ready for the field initializer of logName.
     */
    static
    {
        snKey = decode("");
        wwNameKey = decode("");
        octetKey1 = decode("");
        octetKey2 = decode("");
        textKey = decode("");
        generalKey4 = decode("");
        labelKey = decode("");
        dataKey16 = decode("");
        generalKey1 = decode("");
        certificateKey = decode("");
        generalKey3 = decode("");
        dataKey17 = decode("");
        generalKey2 = decode("");
        spareKey = decode("");

        String[] encodedStrings = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        // Sized 41 to match the encoded array. Every strings index the methods use lies between 0
        // and 40.
        String[] rStrings = new String[41];
        for (int i = 0; i < rStrings.length; i++) {
            rStrings[i] = decode(encodedStrings[i]);
        }
        strings = rStrings;
    } 

}
