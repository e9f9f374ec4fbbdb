/*
 * Represents the certificate digital signature algorithm attribute, holding one
 * DigitalSignatureAlgorithmType inside a nested value object. The value can be built from an
 * enumeration number, which indexes straight into the enum, or from a loose algorithm name matched
 * by substring tests. Both paths set the enum, its ordinal and its name together. The value's
 * equality and hashing use only the name, while the outer attribute keeps that value in slot 0 of
 * the inherited values list and compares through it.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.DigitalSignatureAlgorithmType;

import java.io.Serializable;

/**
 * This class implements the Digital Signature Algorithm attribute. It contains
 * a static class holding the attribute value and the class definition.
 * 
 */
public class DigitalSignatureAlgorithm extends Attribute {

	private static final long serialVersionUID = -3983131311253854433L;
	private final KMSDebug debug = KMSDebug.getDebug();

	public static class DigitalSignatureAlgorithmValue implements Serializable,
			AttributeValueInterface {

		private static final long serialVersionUID = 7467897718873149649L;
		/**
		 * Enum constant name of the chosen type, and the sole input to equals and hashCode.
		 */
		private String alg;

		/**
		 * Ordinal of the chosen type, which both constructors treat as the enumeration number.
		 */
		private int value;
		private DigitalSignatureAlgorithmType type;
		private final KMSDebug debug = KMSDebug.getDebug();

		/**
		 * Builds the value from its KMIP enumeration number.
		 * 
		 * @param kmipValue
		 */
		public DigitalSignatureAlgorithmValue(int kmipValue) {
			// Accepts numbers from 1 up to one below the EXTENDED ordinal. A 0, or EXTENDED or
			// higher, throws before the enum is indexed, so values()[kmipValue] stays in range
			// here.
			this.value = kmipValue;
			if (kmipValue < 1
					|| kmipValue >= DigitalSignatureAlgorithmType.EXTENDED.ordinal()) {
				throw new RuntimeException(new InvalidAttributeValueException(
						Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM
								.name(), "TYPE_ENUM"));
			}
			// If we trust the enum to match the value, we can simplify with this
			this.type = DigitalSignatureAlgorithmType.values()[kmipValue];
			alg = type.name();

		}

		/**
		 * A null name gives IllegalArgumentException, and a name that matches no branch gives a
		 * RuntimeException carrying InvalidValueException's message.
		 */
		public DigitalSignatureAlgorithmValue(String typeName)
				throws IllegalArgumentException {
			if (typeName == null) {
				throw new IllegalArgumentException(
						"need non-null typeName");
			}

			// So we don't have to worry about case at all
			typeName = typeName.toUpperCase();

			debug.trace("klmapi",
					"DigitalSignatureAlgorithmValue", "DigitalSignatureAlgorithmValue",
					typeName);
			// Match loosely on the parts of the algorithm name
			if (typeName.contains("MD2") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.MD2_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("MD5") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.MD5_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("SHA1") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.SHA1_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("SHA224") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.SHA224_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("SHA256") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.SHA256_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("SHA384") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.SHA384_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("SHA512") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.SHA512_WITH_RSA_ENCRYPTION;
			} else if (typeName.contains("DSA") && !typeName.contains("EC") && typeName.contains("SHA1")) {
				type = DigitalSignatureAlgorithmType.DSA_WITH_SHA1;
			} else if (typeName.contains("DSA") && !typeName.contains("EC") && typeName.contains("SHA224")) {
				type = DigitalSignatureAlgorithmType.DSA_WITH_SHA224;
			} else if (typeName.contains("DSA") && !typeName.contains("EC") && typeName.contains("SHA256")) {
				type = DigitalSignatureAlgorithmType.DSA_WITH_SHA256;
			} else if (typeName.contains("EC") && typeName.contains("SHA1")) {
				type = DigitalSignatureAlgorithmType.ECDSA_WITH_SHA1;
			} else if (typeName.contains("EC") && typeName.contains("SHA224")) {
				type = DigitalSignatureAlgorithmType.ECDSA_WITH_SHA224;
			} else if (typeName.contains("EC") && typeName.contains("SHA256")) {
				type = DigitalSignatureAlgorithmType.ECDSA_WITH_SHA256;
			} else if (typeName.contains("EC") && typeName.contains("SHA384")) {
				type = DigitalSignatureAlgorithmType.ECDSA_WITH_SHA384;
			} else if (typeName.contains("EC") && typeName.contains("SHA512")) {
				type = DigitalSignatureAlgorithmType.ECDSA_WITH_SHA512;
			} else if (typeName.contains("PSS") && typeName.contains("RSA")) {
				type = DigitalSignatureAlgorithmType.RSASSA_PSS;
			} else {
				throw new RuntimeException(
						new InvalidValueException().getMessage());
			}

			// Uses the ordinal as the integer value, the same numbering the int constructor
			// indexes by.
			value = type.ordinal();
			alg = type.name();

			debug.trace("klmapi",
					"DigitalSignatureAlgorithmValue", "DigitalSignatureAlgorithmValue",
					type + " " + value);

		}

		public String getValue() {
			return alg;
		}

		public int getIntValue() {
			return value;
		}

		/**
		 * The int value is not consulted; two values are equal when their enum names match.
		 */
		public boolean equals(Object o) {
			boolean ans = false;
			if (o != null && o instanceof DigitalSignatureAlgorithmValue) {
				ans = ((DigitalSignatureAlgorithmValue) o).alg.equals(alg);
			}
			return ans;
		}

		public int hashCode() {
			// Seed plus 31 times the name hash, in step with equals comparing only the name.
			int hash = 531568;

			// add each significant value to the hash
			if (alg != null) {
				hash += 31 * alg.hashCode();
			}
			return hash;
		}

	
	}

	public DigitalSignatureAlgorithm(DigitalSignatureAlgorithmValue value) {
		super(Attribute.Types.DIGITAL_SIGNATURE_ALGORITHM.getName());
		setValue(value);
	}

	/**
	 * Runs the name matcher first, so an unmatched name throws before the attribute is created.
	 */
	public DigitalSignatureAlgorithm(String algorithm) {
		this(new DigitalSignatureAlgorithmValue(algorithm));
	}

	/**
	 * Rejects any other value type with a RuntimeException carrying the localized
	 * GeneralFailureException message. It then keeps the value alone in slot 0, adding it to an
	 * empty list or replacing the first entry.
	 */
	public void setValue(AttributeValueInterface value) {
		if (!(value instanceof DigitalSignatureAlgorithmValue)) {
			GeneralFailureException exception = new GeneralFailureException(
					"CTGKM1547E",
					new Object[] {
							this.getClass().getSimpleName(),
							DigitalSignatureAlgorithmValue.class
									.getSimpleName()
									+ value });
			throw new RuntimeException(exception.getLocalizedMessage());
		}
		if (values.size() == 0) {
			values.add(new IndexedAttributeValue(null, value));
		} else {
			values.set(0, new IndexedAttributeValue(null, value));
		}
	}

	/**
	 * Attributes match when their inherited value lists are equal.
	 */
	public boolean equals(Object o) {
		boolean answer = false;
		if (o != null && o instanceof DigitalSignatureAlgorithm) {
			answer = values.equals(((DigitalSignatureAlgorithm) o).values);
		}
		return answer;
	}

	public int hashCode() {
		int hash = 301004;

		// add each significant value to the hash
		if (values != null) {
			hash += values.hashCode();
		}
		return hash;
	}

	/**
	 * Returns 0 for every argument, so all instances order as equal.
	 */
	public int compareTo(Attribute o) {
		return 0;
	}

	public String toString() {
		// Prints the enum name; for example, an input of sha256WithRSA prints
		// SHA256_WITH_RSA_ENCRYPTION.
		DigitalSignatureAlgorithmValue algValue = (DigitalSignatureAlgorithmValue) getValue();
		return algValue.getValue();
	}

}
