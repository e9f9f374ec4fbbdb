package com.ibm.tklm.kmip.parser;

/**
 * Base objects of KMIP 1.2: read as in 1.1.
 */
public class KMIPv12BaseObjectParser extends KMIPv11BaseObjectParser {
}
