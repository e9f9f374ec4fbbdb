// Stand-in for com.ibm.security.x509.CertificateValidity (the maker's X.509 library), written from its callers.
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** The validity period; years 1950-2049 are written as UTCTime, others as GeneralizedTime. */
public class CertificateValidity {

	private final Date notBefore;
	private final Date notAfter;

	public CertificateValidity(Date notBefore, Date notAfter) {
		this.notBefore = new Date(notBefore.getTime());
		this.notAfter = new Date(notAfter.getTime());
	}

	public Date getNotBefore() {
		return new Date(notBefore.getTime());
	}

	public Date getNotAfter() {
		return new Date(notAfter.getTime());
	}

	public void encode(DerOutputStream out) throws IOException {
		DerOutputStream seq = new DerOutputStream();
		putTime(seq, notBefore);
		putTime(seq, notAfter);
		out.write(DerValue.tag_Sequence, seq);
	}

	private static void putTime(DerOutputStream out, Date d) throws IOException {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		// Dates before 1950 are written here as GeneralizedTime, while the library class writes
		// every date before 2050 as UTCTime.
		if (year >= 1950 && year < 2050) {
			out.putUTCTime(d);
		} else {
			out.putGeneralizedTime(d);
		}
	}
}
