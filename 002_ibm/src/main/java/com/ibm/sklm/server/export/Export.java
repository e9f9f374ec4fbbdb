/*
 * Describes one key group export; ExportHandler fills it while writing a file, and ImportHandler
 * rebuilds it from a jar manifest. All fields are set through setters with no checks. Only the
 * item list is created on demand, so getFiles never returns null while the other getters may.
 */
package com.ibm.sklm.server.export;

import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.sklm.server.migrate.manifest.schema.InfoType;
import com.ibm.sklm.server.migrate.manifest.schema.KLMType;
import com.ibm.sklm.server.migrate.manifest.schema.SourceOSType;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The descriptor of one key group export file: its id, general information, the product and
 * operating system it came from, the exported key group and the file's items.
 */
public class Export implements Cloneable {

	/**
	 * The export id; ExportHandler sets a random UUID here, and ImportHandler reads it back from
	 * the manifest's main attributes.
	 */
	private String uuid;
	private InfoType info;
	private KLMType klmInfo;
	private SourceOSType sourceOS;
	/**
	 * Held by reference; ExportHandler passes the key group it looked up, after setting its base
	 * family id.
	 */
	private KMTKeyGroup keyGroupInfo;
	private List<FileType> files;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public InfoType getInfo() {
		return info;
	}

	public void setInfo(InfoType info) {
		this.info = info;
	}

	public KLMType getKLMInfo() {
		return klmInfo;
	}

	public void setKLMInfo(KLMType klmInfo) {
		this.klmInfo = klmInfo;
	}

	public SourceOSType getSourceOS() {
		return sourceOS;
	}

	public void setSourceOS(SourceOSType sourceOS) {
		this.sourceOS = sourceOS;
	}

	public KMTKeyGroup getKeyGroupInfo() {
		return keyGroupInfo;
	}

	public void setKeyGroupInfo(KMTKeyGroup keyGroupInfo) {
		this.keyGroupInfo = keyGroupInfo;
	}

	/**
	 * The live list, created empty on first use; items are added to it directly.
	 */
	public List<FileType> getFiles() {
		if (files == null) {
			files = new ArrayList<FileType>();
		}
		return files;
	}

	/**
	 * A shallow copy: the clone shares the info objects and the item list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
