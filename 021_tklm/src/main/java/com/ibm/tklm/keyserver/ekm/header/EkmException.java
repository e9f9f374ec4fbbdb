/*
 * Exception that carries either a severity with an optional numeric detail, or an error code with
 * a category and sub-code, plus optional source and target strings. Each constructor fills only
 * its own subset of fields, so the fields it leaves out stay at 0 or null. The text is kept in
 * description rather than passed to the superclass, and getMessage returns it.
 */
package com.ibm.tklm.keyserver.ekm.header;

public class EkmException extends Exception {

	private static final long serialVersionUID = -7543019920530793105L;

	public static final byte ERROR_CODE_0 = 0;
	public static final byte ERROR_CODE_1 = 1;
	public static final byte ERROR_CODE_4 = 4;
	public static final byte ERROR_CODE_5 = 5;
	public static final byte ERROR_CODE_7 = 7;
	public static final byte ERROR_CODE_9 = 9;
	public static final byte ERROR_CODE_11 = 11;
	public static final byte ERROR_CODE_14 = 14;
	
	public static final byte ERROR_CODE_17 = 17;
	public static final byte ERROR_CODE_24 = 24;

	
	/**
	 * These hold the same values as ERROR_CODE_5 and ERROR_CODE_11, as ERROR_CODE_17_B does for
	 * ERROR_CODE_17, so a comparison of codes cannot tell the pairs apart.
	 */
	public static final byte ERROR_CODE_5_B = 5;
	public static final byte ERROR_CODE_11_B = 11;
	
	public static final byte ERROR_CODE_48 = 48;
	public static final byte ERROR_CODE_16 = 16;
	
	public static final byte ERROR_CODE_17_B = 17;

	public static final byte ERROR_CODE_64 = 64;
	/**
	 * The values from 112 up to 127 fill the top of the byte range; 127 is Byte.MAX_VALUE, the
	 * largest value a byte constant can hold.
	 */
	public static final byte ERROR_CODE_112 = 112;
	public static final byte ERROR_CODE_113 = 113;
	public static final byte ERROR_CODE_114 = 114;
	public static final byte ERROR_CODE_115 = 115;

	public static final byte ERROR_CODE_116 = 116;

	public static final byte ERROR_CODE_117 = 117;
	public static final byte ERROR_CODE_118 = 118;

	public static final byte ERROR_CODE_119 = 119;
	public static final byte ERROR_CODE_120 = 120;
	public static final byte ERROR_CODE_121 = 121;
	public static final byte ERROR_CODE_122 = 122;
	public static final byte ERROR_CODE_123 = 123;
	public static final byte ERROR_CODE_124 = 124;
	public static final byte ERROR_CODE_125 = 125;
	public static final byte ERROR_CODE_126 = 126;
	public static final byte ERROR_CODE_127 = 127;

	public static final byte ERROR_CODE_80 = 80;
	public static final byte ERROR_CODE_81 = 81;
	public static final byte ERROR_CODE_82 = 82;
	public static final byte ERROR_CODE_83 = 83;
	public static final byte ERROR_CODE_84 = 84;
	public static final byte ERROR_CODE_85 = 85;
	public static final byte ERROR_CODE_86 = 86;
	public static final byte ERROR_CODE_87 = 87;
	public static final byte ERROR_CODE_88 = 88;
	public static final byte ERROR_CODE_89 = 89;
	public static final byte ERROR_CODE_90 = 90;
	public static final byte ERROR_CODE_91 = 91;
	public static final byte ERROR_CODE_92 = 92;
	public static final byte ERROR_CODE_93 = 93;

	/**
	 * Unlike the other constants this one is an int, so it needs a cast before it can be passed to
	 * any byte parameter such as severity.
	 */
	public static final int ERROR_CODE_99 = 99;

	private String source;
	private String target;
	private byte category;
	private byte subCode;
	private byte severity;
	private int detail;
	private int errorCode;

	public EkmException(String message, byte severity) {
		super();
		this.severity = severity;
		this.description = message;
	}

	/**
	 * The String parameter named detail becomes the message text; it is unrelated to the int
	 * detail field, which this constructor leaves at 0.
	 */
	public EkmException(String detail, String source, String target,
			byte severity) {
		super();
		this.source = source;
		this.target = target;
		this.severity = severity;
		this.description = detail;
	}

	public EkmException(String message, byte severity, int detail) {
		super();
		this.severity = severity;
		this.detail = detail;
		this.description = message;
	}

	public EkmException(String detail, String source, String target,
			int errorCode, byte category, byte subCode) {
		super();
		this.source = source;
		this.target = target;
		this.category = category;
		this.subCode = subCode;
		this.errorCode = errorCode;
		this.description = detail;
	}

	public EkmException(String detail, int errorCode, byte category, byte subCode) {
		super();
		this.category = category;
		this.subCode = subCode;
		this.errorCode = errorCode;
		this.description = detail;
	}

	/**
	 * Holds the text that getMessage returns. super() is called without a message, and the
	 * inherited getLocalizedMessage and toString read it through getMessage.
	 */
	private String description;

	@Override
	public String getMessage() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public byte getSeverity() {
		return severity;
	}

	public int getDetail() {
		return detail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte getCategory() {
		return category;
	}

	public byte getSubCode() {
		return subCode;
	}

	public String getTarget() {
		return target;
	}

}
