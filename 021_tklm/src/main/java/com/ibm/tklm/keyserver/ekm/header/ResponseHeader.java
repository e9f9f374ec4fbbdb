package com.ibm.tklm.keyserver.ekm.header;

public class ResponseHeader extends BaseRecord {

    public static final short TAG_LENGTH  = 14;
    public static final short TAG_VERSION = 21;
  
    protected static final byte[] TABLE;
    private static final String[]  strings9;
    
    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int pos = -1;
        int key = 75;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < charCount);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0003';
            pos = -1;
            key = 60;
            lastPart = true;
        }
        strings9 = decoded;
        TABLE = com.ibm.tklm.keyserver.ekm.logic.ByteUtils.parseBytes(strings9[6]);
    }
    
    public static final byte MARKER = 2;
    
	public ResponseHeader() {
		this.type = 4;
	}

	public ResponseHeader(byte[] bytes) throws Exception {
		super(bytes);
 
		debug.trace(strings9[5], strings9[3], strings9[2],
				com.ibm.tklm.keyserver.ekm.logic.ByteUtils.toHexString(bytes));

		String resName = strings9[1];
		if ( this.type != 4 )
			throw new EkmException(strings9[0], strings9[1], resName, (byte)127);
		
		if ( this.subCode != 0 ) 
			throw new EkmException(strings9[4] + this.subCode + "", strings9[1], resName, (byte)127);
		
	}
	
	public short getLength() {
		return (short) (this.code & 0xFFFF);
	}
}
