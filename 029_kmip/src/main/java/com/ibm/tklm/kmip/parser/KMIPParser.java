/*
 * The header has to be parsed first, because the parsing context and the request or response
 * direction both come from it. Every later element then goes to one batch item parser built for
 * that context.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Turns a decoded Request Message or Response Message structure into a KMIPMessage: the header
 * first, then every element after it as a batch item, each read by the parsers of the
 * configuration.
 */
public class KMIPParser {

	public KMIPMessage parseMessage(KMIPDataTypeObject message) throws KMIPException {
		if (message == null)
			throw new KMIPException(4, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_MESSAGE"));
		if (message.getType() != KMIPDataTypeObject.TYPE_STRUCTURE
				|| (message.getTag() != 0x420078 && message.getTag() != 0x42007B))
			throw new KMIPException(4, "Not a request or response message: " + Utilities.intToHex(message.getTag()));

		ArrayList<KMIPDataTypeObject> elements = ((KMIPDataStruct) message).getValue();
		if (elements == null || elements.isEmpty())
			throw new KMIPException(4, KMIPText.getErrorStructureIsEmpty("Message"));

		KMIPConfig config = KMIPConfig.getInstance();
		// No context exists yet, so the header parser is requested with null.
		KMIPHeader header = config.getHeaderParser(null).parseHeader(elements.get(0));
		ParsingContext context = config.getParsingContext(header);
		// Payload parsers choose request or response forms from this flag.
		context.setIsRequest(header.isRequest());

		int batchCount = header.getBatchCount();
		ArrayList<KMIPBatchItem> batchItems = null;
		// A batch count of zero or less leaves batchItems null and ignores any elements after the
		// header.
		if (batchCount > 0) {
			batchItems = new ArrayList<KMIPBatchItem>(batchCount);
			KMIPBatchItemParser batchItemParser = config.getBatchItemParser(context);
			// Every element after the header becomes an item, so a count of 2 with three elements
			// gives two items. batchCount only sizes the list and, through batchCount > 1, tells
			// the item parser whether the batch has several items.
			for (int i = 1; i < elements.size(); i++)
				batchItems.add(batchItemParser.parseBatchItem(header, batchCount > 1, elements.get(i)));
		}
		return new KMIPMessage(header, batchItems);
	}
}
