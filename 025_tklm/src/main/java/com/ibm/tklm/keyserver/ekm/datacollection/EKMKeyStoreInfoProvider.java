package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupEntry;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;

import java.util.Vector;

public class EKMKeyStoreInfoProvider{
    static private final String[] strings;

    // String constants are stored XOR-encoded in two packed blocks of length-prefixed chunks
    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0015';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 67);
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0005';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 42);
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static final VectorPoolManager EKMVectorPool = new VectorPoolManager(25);
    private static EKMKeyStoreInfoProvider instance;
    private static KeyServerManager sparams;
    private static KMSDebug dbg = KMSDebug.getInstance();
    private static Config config;
    private Audit audit = Audit.getInstance();
    private final String className = EKMKeyStoreInfoProvider.class.getName();

    private final PropertyResource propertyResource;
    private static String symmetricKeySet = null;
    private static long CurrentDKIinUse = 0;
    public static long NumberofDKIaliases =0;
    static Vector vectorOfAliases=EKMVectorPool.getVector();

    public String appendString(int i){
        dbg.entry(strings[1], className, strings[28]);
        String aa = java.lang.Integer.toString(i,16);
        dbg.exit(strings[22], className, strings[14]);
        return aa;
    }

    public static EKMKeyStoreInfoProvider getInstance( KeyServerManager sparams)
    {
        if (instance != null) return instance;
        instance= new EKMKeyStoreInfoProvider(sparams);
        return instance;
    }
    private EKMKeyStoreInfoProvider ()
    {
        propertyResource = new PropertyResource(strings[23]);
        dbg.entry(strings[22], className, strings[17]);
        config = sparams.getConfig();
        audit = sparams.getAudit();
        dbg.exit( strings[22], className, strings[11]);

    }

    public EKMKeyStoreInfoProvider ( KeyServerManager sparams){
        propertyResource = new PropertyResource(strings[31]);
        dbg.entry( strings[22], className, strings[2]+sparams);
        this.sparams = sparams;
        if (vectorOfAliases==null) {
            vectorOfAliases=EKMVectorPool.getVector();
        }
        new EKMKeyStoreInfoProvider();
        dbg.exit( strings[22], className, strings[11]);
    }


    /** This function will find out which DKI needs to be used next
     *
     */
    public String chooseDKI()throws NoKeyToServeException
    {


        dbg.entry( strings[22], className, strings[15]);
        String newDKI;

        if (vectorOfAliases.size()==0){
            try{
                KeyManager2 keyManager = KeyManager2.getInstance();
                String firstLTOaliasName = keyManager.getKeyAlias(strings[18], KLMDeviceType.DefaultDeviceType.LTO.ordinal());
                if (firstLTOaliasName == null) {
                    newDKI = strings[9];
                    dbg.trace( strings[22], className, strings[21],
                            (strings[4]+propertyResource.getString(strings[30])));
                    try {
                        if (audit.isOn(strings[3], strings[19])) {

                            Runtime_Event auditEvent = new Runtime_Event(
                                    this,
                                    strings[7],
                                    propertyResource
                                            .getString(strings[29]),
                                    false);
                            audit.record(auditEvent);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return newDKI;
                }
                KeyGroupEntry firstEntry = sparams.getKeyGroupManager().getNextKey(firstLTOaliasName, sparams.getPassword(), KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName());
                if (firstEntry == null) {
                    newDKI = strings[26];
                    dbg.trace(strings[22], className, strings[21], (strings[10]));
                    dbg.trace(strings[22], className, strings[21], (propertyResource.getString(strings[6])));
                    try {
                        if (audit.isOn(strings[27], strings[25])) {
                            // create the event
                            Runtime_Event auditEvent = new Runtime_Event(
                                    this, strings[32],
                                    propertyResource.getString(strings[13]),
                                    false);
                            audit.record(auditEvent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return newDKI;
                } else {
                    newDKI = firstEntry.getName();
                    dbg.exit(strings[22], className, strings[21], (strings[33]+newDKI ));
                }
            }catch(NoKeyToServeException nostkse){
                //rethrow
                throw nostkse;
            }catch(Exception ex){
                dbg.trace(strings[22], className, strings[21], ( ex));
                newDKI = strings[26];
            }
        }else {
            //DEBUG TRACES HERE
            dbg.trace( strings[22], className, strings[21], (strings[0]+
                            vectorOfAliases.elementAt((int)CurrentDKIinUse % (int)NumberofDKIaliases ))
            );
            newDKI = (String)vectorOfAliases.elementAt((int)CurrentDKIinUse++ % (int)NumberofDKIaliases);
        }
        return newDKI;
    }

    /** This function will find out which DKI needs to be used next
     *
     */
    public KeyGroupEntry chooseDKI( int deviceTypeIndex)throws NoKeyToServeException
    {
        dbg.entry(strings[22], className,(strings[8]));
        KeyGroupEntry groupEntry = null;
        String newDKI;
        try {

            String keyAlias = null;

            KeyManager2 keyManager = KeyManager2.getInstance();
            keyAlias = keyManager.getKeyAlias( strings[16], deviceTypeIndex);
            KeyManager2 key = KeyManager2.getInstance();
            String deviceType = null;

            if (keyAlias != null){
                deviceType = key.getAliasForIndex(deviceTypeIndex);
            }

            dbg.trace(strings[22], className, strings[12],
                    strings[5] + deviceType);

            if ((keyAlias != null) &&(deviceType != null) ) {
	    	    KeyGroupEntry firstEntry = sparams.getKeyGroupManager().getNextKey(keyAlias, sparams.getPassword(), deviceType);
                if (firstEntry == null) {
                    dbg.trace(strings[22], className, strings[21], (strings[24]));
                    dbg.trace(strings[22], className, strings[21], (propertyResource.getString(strings[13])));
                    try {
                        if (audit.isOn(strings[27], strings[25])) {
                            // create the event
                            Runtime_Event auditEvent = new Runtime_Event(
                                    this, strings[32],
                                    propertyResource.getString(strings[13]),
                                    false);
                            audit.record(auditEvent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    throw new NoKeyToServeException();
                } else {
                    groupEntry = firstEntry;
                    newDKI = groupEntry.getName();
                    dbg.exit(strings[22], className, strings[21], (strings[0]+newDKI ));
                }
            } else {
                String logMESSAGE = propertyResource.getFormattedString(strings[29], new Object[] {key.getAliasForIndex(deviceTypeIndex)});
                dbg.trace(strings[22], className, strings[21], (logMESSAGE ));
                try {
                    if (audit.isOn(strings[27], strings[25])) {
                        // create the event
                        Runtime_Event auditEvent = new Runtime_Event(
                                this, strings[32],
                                logMESSAGE,
                                false);
                        audit.record(auditEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw new NoKeyToServeException(logMESSAGE);
            }
        }catch(NoKeyToServeException nostkse){

            throw nostkse;

        } catch (Exception ex){
            dbg.trace(strings[22], className, strings[21], ( ex));
            throw new NoKeyToServeException();
        }

        return groupEntry;
    }

    public static byte[] LongToByteArray(long value, int bytes) throws Exception
    {
        int i;
        byte[] result = new byte[bytes];
        String ll = java.lang.Long.toHexString(value);
        if (ll.length() % 2 == 1) ll = "0" + ll;
        if (ll.length() / 2 > bytes) throw new Exception(strings[20]);

        int offset = bytes - ll.length() / 2;
        for (i = 0; i < ll.length(); i ++) {
            result[offset + i/2 ] = (byte)((java.lang.Character.digit(ll.charAt(i), 16) << 4) |
                    (java.lang.Character.digit(ll.charAt(++i), 16)));
        }

        return result;
    }
}
