/*
 * Holds the shared groundwork for the default-rollover commands. It checks a usage (device type)
 * against the device types of one base family, checks the certificate-default-type code, parses a
 * yyyy-MM-dd effective date and tests that the date is today or later. Subclasses call these
 * helpers from doCmdExecute in that order and then pass a KLMKeyRollOver to the keyRolloverService
 * held here. That service is a static field shared by every command instance and is fetched lazily
 * by the first constructor that finds it null.
 */
package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.KeyRollOverService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public abstract class AbstractDefaultRolloverCommand extends AbstractTKLMCommand {

	/**
	 * Shared by all subclasses and instances. If KeyRollOverService.getInstance fails, the field
	 * stays null, the failure is kept in getSvcException, and the next command that is built tries
	 * the lookup again.
	 */
	protected static KeyRollOverService keyRolloverService;

	private static final String EXCPT_INVALID_DEVICE_TYPE = "CTGKM0830E";
	private static final String EXCPT_INVALID_CERT_DEFAULT_TYPE = "CTGKM0831E";
	private static final String EXCPT_INVALID_DATE_FORMAT = "CTGKM0835E";
	private static final String EXCPT_INVALID_DATE = "CTGKM0836E";
	private static final String EXCPT_INVALID_CERT = "CTGKM0839E";

	/**
	 * These are the accepted values of the certDefaultType parameter; "3" makes
	 * CertDefaultRolloverAdd create both a system and a partner rollover.
	 */
	protected static final String SYSTEM_DEFAULT = "1";
	protected static final String PARTNER_DEFAULT = "2";
	protected static final String SYSTEM_PARTNER_DEFAULT = "3";

	/**
	 * Base device family ids, passed to validateDeviceType and, for deletes, set as the rollover's
	 * device family id.
	 */
	protected static final int TS3592_BASE_FAMILY = 1;
	protected static final int LTO_BASE_FAMILY = 2;

	private static final String CLASS_NAME = AbstractDefaultRolloverCommand.class.getName();

	public AbstractDefaultRolloverCommand(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
		// The service is fetched only once per class load, unless an earlier attempt failed.
		if (keyRolloverService == null) {
			try {
				keyRolloverService = KeyRollOverService.getInstance();
			} catch (KLMException e) {
				getSvcException = e;
			}
		}
	}

	public AbstractDefaultRolloverCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		if (keyRolloverService == null) {
			try {
				keyRolloverService = KeyRollOverService.getInstance();
			} catch (KLMException e) {
				getSvcException = e;
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void validateDeviceType(int deviceFamily, String deviceType) throws KLMException {
		DeviceService deviceService = DeviceService.getInstance();
		KLMDeviceType klmDeviceTypeTemplate = new KLMDeviceType();
		klmDeviceTypeTemplate.setBaseDeviceFamily(deviceFamily);
		Collection<KLMDeviceType> klmDeviceTypes = deviceService.getDeviceTypeByTemplate(klmDeviceTypeTemplate);
		if (klmDeviceTypes != null && klmDeviceTypes.size() > 0) {
			Collection<String> deviceTypes = new Vector<String>(klmDeviceTypes.size());
			for (Iterator i = klmDeviceTypes.iterator(); i.hasNext();) {
				KLMDeviceType klmDeviceType = (KLMDeviceType) i.next();
				deviceTypes.add(klmDeviceType.getName());
			}
			// Only the input is uppercased; the stored names are compared exactly as returned.
			if (!deviceTypes.contains(deviceType.toUpperCase()))
				throw new KLMException(AbstractDefaultRolloverCommand.EXCPT_INVALID_DEVICE_TYPE,
						new Object[] { deviceType });
		}
	}

	protected void validateCertDefaultType(String certDefaultType, String deviceType) throws KLMException {
		if (!certDefaultType.equals(SYSTEM_DEFAULT) && !certDefaultType.equals(PARTNER_DEFAULT)
				&& !certDefaultType.equals(SYSTEM_PARTNER_DEFAULT))
			throw new KLMException(AbstractDefaultRolloverCommand.EXCPT_INVALID_CERT_DEFAULT_TYPE, new Object[] {
					certDefaultType, deviceType });
	}

	protected Date getRolloverDate(String effectiveDate) throws KLMException {
		Date rolloverDate;

		// The first dash must sit at index 4 and the last at index 7. With a single dash, indexOf
		// and lastIndexOf are equal and cannot be both 4 and 7, so the format error is thrown.
		if (effectiveDate.indexOf("-") != 4 || effectiveDate.lastIndexOf("-") != 7) {
			throw new KLMException(AbstractDefaultRolloverCommand.EXCPT_INVALID_DATE_FORMAT, new Object[] {
					"yyyy-MM-dd", effectiveDate });
		}

		String year = effectiveDate.substring(0, 4);
		String month = effectiveDate.substring(5, 7);
		String day = effectiveDate.substring(8);
		// The dashes are dropped so the digits parse as yyyyMMdd. An extra dash in between, for
		// example at index 5, is carried into the month and makes the parse fail with the
		// invalid-date error.
		String date = year + month + day;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// A non-lenient parse rejects out-of-range fields such as month 13 or day 32 instead of
		// rolling them into the next month or year.
		formatter.setLenient(false);

		rolloverDate = null;
		try {
			rolloverDate = formatter.parse(date);
		} catch (ParseException e) {
			throw new KLMException(AbstractDefaultRolloverCommand.EXCPT_INVALID_DATE, new Object[] { effectiveDate });
		}
		return rolloverDate;
	}

	/**
	 * Compares against midnight today in the default time zone. getRolloverDate yields midnight of
	 * its day in that same zone, so a rollover dated today returns true and only earlier days
	 * return false.
	 */
	protected boolean isRolloverCurrentOrFuture(Date rolloverDate) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		currentCal.set(Calendar.HOUR_OF_DAY, 0);
		currentCal.set(Calendar.MINUTE, 0);
		currentCal.set(Calendar.SECOND, 0);
		currentCal.set(Calendar.MILLISECOND, 0);

		Calendar rolloverCal = Calendar.getInstance();
		rolloverCal.setTime(rolloverDate);

		return !rolloverCal.before(currentCal);
	}

	@SuppressWarnings("unused")
	private boolean isCertificateActive(KLMCertificate cert) throws KLMException {
		// check if the certificate is expired
		Date now = new Date();
		Date expDate = cert.getDeactivationDate();
		if (expDate.getTime() <= now.getTime()) {
			debug.trace("klmcli", CLASS_NAME, "isCertificateActive", "Certificate is expired");
			return false;
		}

		// check if the certificate is activated
		Date actDate = cert.getActivationDate();
		if (actDate.getTime() > now.getTime()) {
			debug.trace("klmcli", CLASS_NAME, "isCertificateActive", "Certificate is not activated yet");
			return false;
		}

		// check if the certificate state is active or not
		int state = cert.getState();
		if (state == KeyState.ACTIVE) {
			return true;
		} else {
			return false;
		}
	}

}
