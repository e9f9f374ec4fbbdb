/*
 * Holds a LengthPrefixedBlock, a KeyRecord2 and a TaggedRecordSet behind protected accessors. It
 * does no checking, and each part stays null until it is set.
 */
package com.ibm.tklm.keyserver.ekm.header;

public class RecordBundle
{
	private LengthPrefixedBlock primaryPart;
	private KeyRecord2 mainRecord;
	private TaggedRecordSet extraPart;

	protected LengthPrefixedBlock getPrimaryPart()
	{
		return primaryPart;
	}

	protected void setPrimaryPart(LengthPrefixedBlock primaryPart)
	{
		this.primaryPart = primaryPart;
	}

	protected KeyRecord2 getMainRecord()
	{
		return mainRecord;
	}

	protected void setMainRecord(KeyRecord2 mainRecord)
	{
		this.mainRecord = mainRecord;
	}

	protected TaggedRecordSet getExtraPart()
	{
		return extraPart;
	}

	protected void setExtraPart(TaggedRecordSet extraPart)
	{
		this.extraPart = extraPart;
	}
}
