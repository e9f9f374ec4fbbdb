/*
 * Builds one batch item from its parsed object, carrying the message header along.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;

/**
 * Reads one batch item of a message; unique tells whether the header declared more than one item.
 */
public class KMIPBatchItemParser {

	/**
	 * All reading is done by the KMIPBatchItem constructor.
	 */
	public KMIPBatchItem parseBatchItem(KMIPHeader header, boolean unique, KMIPDataTypeObject batchItem) throws KMIPException {
		return new KMIPBatchItem(header, unique, batchItem);
	}
}
