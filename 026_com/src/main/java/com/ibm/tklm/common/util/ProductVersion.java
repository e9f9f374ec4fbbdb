/*
 * Parses a dotted version string into four integer parts (major, minor, tiny, service pack) and
 * compares versions. equals accepts either another ProductVersion or a String, which it parses
 * first. hashCode packs the parts into one weighted number, and compareTo orders two
 * ProductVersion objects by the difference of those numbers.
 */
package com.ibm.tklm.common.util;

import java.util.StringTokenizer;

public class ProductVersion implements Comparable < Object > {

	private int major;
	private int minor;
	private int tiny;
	private int servicePack;

	public ProductVersion (String strVersion) {
		major = 0;
		minor = 0;
		tiny = 0;
		servicePack = 0;
		StringTokenizer st = new StringTokenizer(strVersion, ".");
		if (st.hasMoreTokens()) {
			String tok = st.nextToken();
			major = Integer.valueOf(tok).intValue();
		}
		if (st.hasMoreTokens()) {
			String tok = st.nextToken();
			minor = Integer.valueOf(tok).intValue();
		}
		if (st.hasMoreTokens()) {
			String tok = st.nextToken();
			tiny = Integer.valueOf(tok).intValue();
		}
		if (st.hasMoreTokens()) {
			String tok = st.nextToken();
			servicePack = Integer.valueOf(tok).intValue();
		}
	}
	
	public boolean equals(Object version) {
		if (version == null) {
			return false;
		}
		if (version instanceof String) {
			ProductVersion jv = new ProductVersion((String)version);
			return equals(jv);
		}
		if (version instanceof ProductVersion) {
			ProductVersion other = (ProductVersion)version;
			return major == other.major && minor == other.minor && tiny == other.tiny
					&& servicePack == other.servicePack;
		}
		return false;
	}

	public int compareTo(Object version) {
		if (version == null) {
			return -1;
		}
		if (version instanceof ProductVersion) {
			int thisHash = hashCode();
			int otherHash = version.hashCode();
			return (thisHash - otherHash);
		}
		return -1;
	}

	public int hashCode() {
		   return (major*10000000 + minor*100000 + tiny*1000 + servicePack);
	}

	public int getMajor() {
		   return major;
	}

	public int getMinor() {
		   return minor;
	}

	public int getTiny() {
		   return tiny;
	}

	public int getServicePack() {
		   return servicePack;
	}

	public String toString() {
		   return major + "." + minor	+ "." + tiny + "." + servicePack;
	}
	
	/**
	 * True when the argument's major is lower, or when the majors match and both its minor and its
	 * tiny are no higher than this one's; service packs are not compared. Example: for this 4.1.1,
	 * the argument 4.1.0 gives true and 4.2.0 gives false.
	 */
	public boolean isWithinServicePack(ProductVersion sklmVersion) {
		if ( sklmVersion.getMajor() < this.getMajor() )
			return true;
		else if ( sklmVersion.getMajor() == this.getMajor() && sklmVersion.getMinor() <= this.getMinor() && sklmVersion.getTiny() <= this.getTiny() )
			return true;
		else
			return false;
	}
}
