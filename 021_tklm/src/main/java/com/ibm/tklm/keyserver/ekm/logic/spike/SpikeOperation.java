/*
 * Declares no members; everything it holds or does comes from EkmHeader.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.keyserver.ekm.header.EkmHeader;

public class SpikeOperation extends EkmHeader {
}
