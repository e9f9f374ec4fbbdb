package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RawDataRecord extends EkmRecord2 {
	protected static final int ZERO = 0;
	private static final String className3 = RawDataRecord.class.getName();
	protected byte[] payload;

	/**
	 * creates an empty record to be used with the I/O methods.
	 */
	public RawDataRecord() throws Exception {
		super();
		this.flags = ZERO;
		this.payload = null;
		this.length = 4;
	}

	/**
	 * creates the record, parsing the given buffer.
	 * 
	 * @param buf the buffer to parse from. Must not be <code>null</code>.
	 * @throws Exception if the buffer does not hold a valid record
	 */
	public RawDataRecord(byte[] buf) throws Exception {
		super(buf);
		parse3(buf, 4L);
	}

	/**
	 * creates the record, parsing the given buffer, starting at <code>offset</code>.
	 * 
	 * @param buf the buffer to parse from. Must not be <code>null</code>.
	 * @param offset the offset to start parsing at.
	 * @throws Exception if the buffer does not hold a valid record
	 */
	public RawDataRecord(byte[] buf, long offset) throws Exception {
		super(buf,offset);
		parse3(buf, offset + 4L);
	}

  /**
   * parsing routine for the record type.
   * @param buf The buffer to parse from.
   * @param offset the offset that starts the record.
   * @throws Exception if the buffer does not hold a valid record
   */
  private void parse3(byte[] buf, long offset)
  throws Exception
  {
    String methodName = strings3[0];

    try
    {
      if (this.flags != 0) {
        throw new RecordException(Messages.getFormattedString(strings3[6], 
          new Object[] {strings3[7], strings3[12] + this.flags}), className3, 
          methodName, (byte)127);
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(buf);
      DataInputStream dais = new DataInputStream(bais);

      if (dais.skip(offset) < offset) {
        throw new RecordException(Messages.getString(strings3[9]), className3, 
          methodName, (byte)80);
      }

      int n = this.length - 4;
      if (n > 0) {
        this.payload = new byte[n];
        if (dais.read(this.payload, 0, this.payload.length) < n)
          throw new RecordException(Messages.getString(strings3[2]), className3, 
            methodName, (byte)80);
      }
    }
    catch (Exception e)
    {
      throw wrap3(e);
    }
  }

	/**
	 * sets the payload of the record.
	 * 
	 * @param payload the payload to set. May be <code>null</code>.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
		if (payload == null)
			this.length = 4;
		else
			this.length = (short) (4 + this.payload.length);
	}

	/**
	 * @return the encoded payload. This may be <code>null</code>.
	 */
	public byte[] getPayload() {
		return this.payload;
	}

	@Override
	public byte[] toBytes() throws Exception {
		debug.entry(strings3[1], className3, strings3[10]);
	
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			byte[] x = super.toBytes();
			dos.write(x);
	
			if (this.payload != null)
				baos.write(this.payload);
	
			x = baos.toByteArray();
			if (debug.isOn(strings3[8]))
				debug.trace(strings3[8], className3, strings3[3], x);
			debug.exit(strings3[8], className3, strings3[3]);
	
			return x;
		} catch (Exception e){
			throw wrap3(e);
		}
	}

	@Override
	public void reportHeader() {
		ReportPrinter.printTitle(strings3[4]);
	}

	@Override
	public void report() {
		super.report();
		reportHeader();
		ReportPrinter.printByteField(4, strings3[5], this.payload[0]);
		ReportPrinter.printByteField(3 + this.payload.length, strings3[11],
				this.payload[(this.payload.length - 1)]);
	}

	@Override
	public byte getChainMarker() {
		return (byte) 0x2B;
	}
	
	private static final String[] strings3;
	static {
		String[] as = new String[13];
		int i = 0;
		// the strings are kept in two encoded blocks; each segment after the
		// first one is preceded by a char holding its length
		String str = "";
		int j = str.length();
		int m = 10;
		int k = -1;
		int n = 14;
		boolean lastBlock = false;
		while (true) {
			k++;
			char[] arrayOfChar = str.substring(k, k + m).toCharArray();
			int ii = 0;
			do {
				arrayOfChar[ii] = ((char) (arrayOfChar[ii] ^ (n ^ "s*/~O!\016".charAt(ii % 7))));
				ii++;
			} while (ii < arrayOfChar.length);
			as[(i++)] = new String(arrayOfChar).intern();
			k += m;
			if (k < j) {
				m = str.charAt(k);
			} else if (!lastBlock) {
				lastBlock = true;
				str = "";
				j = str.length();
				m = 3;
				k = -1;
				n = 58;
			} else {
				break;
			}
		}
		strings3 = as;
	}

  /**
   * Returns the given exception unchanged.
   */
  private static Exception wrap3(Exception e)
  {
    return e;
  }

}
