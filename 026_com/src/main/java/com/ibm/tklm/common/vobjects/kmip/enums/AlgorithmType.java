package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/**
 * The cryptographic algorithm types.
 */
public enum AlgorithmType implements Serializable{
	
	/** 
	 * Not used. Required to define the first "1" index.
	 */
	UNUSED,
		
	/** 
	 * The Digital Encryption Standard symmetric crypto algorithm.
	 */
	 DES,
	 
	 /** 
	  * The Triple-LengthDigital Encryption Standard symmetric crypto algorithm.
 	 */
	 TRIPLE_DES,
	 
	 /** 
	 * The Advanced Encryption Standard symmetric crypto algorithm.
 	 */
	 AES,
	 
	 /** 
	 * The RSA asymmetric algorithm.
 	 */
	 RSA,
	 
	 /** 
	 * The Digital Signature Algorithm asymmetric algorithm.
 	 */
	 DSA,
	 
	 /** 
	 * The Digital Signature Algorithm with Elliptic Curves asymmetric algorithm.
 	 */
	 ECDSA,
	 
	 /** 
	 * The HMAC-SHA1keyed-Hashing for Message Authentication algorithm.
 	 */
	 HmacSHA1,
	 
	 /** 
	 * The HMAC-SHA224 algorithm.
 	 */
	 HmacSHA224, 
	 
	 /** 
	 * The HMAC-SHA256 algorithm.
 	 */
	 HmacSHA256,
	 
	 /** 
	 * The HMAC-SHA384 algorithm.
 	 */
	 HmacSHA384, 
	 
	 /** 
	 * The HMAC-SHA512 algorithm.
 	 */
	 HmacSHA512, 
	 
	 /** 
	 * The HMAC-MD5-128bit keyed-Hashing for Message Authentication algorithm.
 	 */
	 HmacMD5,
	 
	 /** 
	 * The Diffi Hellman asymmetric algorithm.
 	 */
	 DH,
	 
	 /** 
	 * The Elliptic Curve Diffi Hellman asymmetric algorithm.
 	 */
	 ECDH,
	 
	 /** 
	 * The Elliptic Curve Menezes, Qu, and Vanstone asymmetric algorithm.
 	 */
	 ECMQV,
	 
	 /** 
	 * The Blowfish symmetric crypto algorithm.
 	 */
	 Blowfish,
	 
	 /** 
	 * The Camellia symmetric crypto algorithm.
 	 */
	 Camellia,
	 
	 /** 
	 * The Carlisle Adams and Stafford Tavares symmetric crypto algorithm.
 	 */
	 CAST5,
	 
	 /** 
	 * The International Data Encrpyption algorithm.
 	 */
	 IDEA,
	 
	 /** 
	 * The MARS symmetric crypto algorithm.
 	 */
	 MARS,
	 
	 /** 
	 * The Ron's Code symmetric crypto algorithm.
 	 */
	 RC2,
	 
	 /** 
	 * The Ron's Code symmetric crypto algorithm.
 	 */
	 RC4,
	 
	 /** 
	 * The Ron's Code symmetric crypto algorithm.
 	 */
	 RC5,
	 
	 /** 
	 * The SKIPJACK symmetric crypto algorithm.
 	 */
	 SKIPJACK,
	 
	 /** 
	 * The TWOFISH symmetric crypto algorithm.
     */
	 Twofish,
	 
	 /** 
	 * The Non-specific Elliptic Curve asymmetric algorithm.
 	 */
	 EC, 
	 
	 /** 
	 * One-Time Pad symmetric cipher 
 	 */
	 ONE_TIME_PAD,
	 
	 /** 
	 * If an unknown algorithm is used.
	 */
	 EXTENDED
}
