/*
 * Uploads one license-metric record to an HTTPS REST endpoint configured through environment
 * variables, and on failure hands the task back to the EJB timer service for another attempt. run
 * increments the task's execution counter, calls callMethod, stores the outcome in a static flag
 * read through isLicenseUploaderServiceCallStatus, and calls reschedule on a false result or any
 * exception. reschedule limits retries by the age of the task's submit date and by its execution
 * counter. All messages go to KMSDebug, and log also echoes them to stdout.
 */
package com.ibm.tklm.server.licenseuploader.scheduler;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.vobjects.KLMLicenseMatricsUploaderTask;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.db.ejb.TimerServiceLocal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class LicenseMatricsUploaderTaskService implements Runnable {
	private static KMSDebug debug = KMSDebug.getDebug();
	private static final String CLASS_NAME = LicenseMatricsUploaderTaskService.class.getName();

	public static final String ATTR_LISTENER_PROTOCOLS = "TransportListener.ssl.protocols";
	public static final String DEFAULT_KMIP_PROTOCOLS = "TLSv1.2";
	KLMLicenseMatricsUploaderTask licenseMatricsUploaderTask;
	/**
	 * Static, so it is shared by every instance: whichever run finishes last sets it, whatever
	 * task it carried.
	 */
	private static boolean licenseUploaderServiceCallStatus = false;

	public LicenseMatricsUploaderTaskService(KLMLicenseMatricsUploaderTask licenseMatricsUploaderTask) {
		this.licenseMatricsUploaderTask = licenseMatricsUploaderTask;
	}

	@Override
	public void run() {
		try {
			// Incremented before the upload, so the count that reschedule checks already includes
			// the current attempt.
			licenseMatricsUploaderTask.incrementexEcutionCounter();
			String retryMessage = (licenseMatricsUploaderTask.getExecutionCounter() < 1) ? ""
					: " Retry: " + licenseMatricsUploaderTask.getExecutionCounter() + ".";
			debug("Running schedular for license metric update ." + retryMessage + " Usage Time:"
					+ licenseMatricsUploaderTask.getSubmitDate());
			// False means a mandatory value was missing or the status was not 200; SSL setup or
			// I/O errors are thrown and reach the catch below instead.
			boolean result = callMethod();
			if(!result) {
			    log("Failed to update license metric update.");
			    licenseUploaderServiceCallStatus = false;
			    reschedule();
			} else {
			    licenseUploaderServiceCallStatus=true;
			    log("Updated license metric data.");
			}
		} catch (Exception e) {
		    log("Failed to update license metric update..", e);
		    licenseUploaderServiceCallStatus = false;
		    reschedule();
		}
	}

	private void reschedule() {
	    // Only the value "false", in any case, turns retries off; an unset or any other value
	    // keeps them on.
	    if("false".equalsIgnoreCase(System.getenv("LICENSE_SERVICE_RESCHEDULE"))) {
	        log("Rescheduling failed license upload metric_upload REST is set to false.");
	        return;
	    }
		// 2 * 60 * 1000 = 120,000 ms.
		long rescheduleAfter = (2l * 60l * 1000); // 2 mins
		log("Rescheduling planned update scheduled on " + licenseMatricsUploaderTask.getSubmitDate() + " to "
				+ new Date(new Date().getTime() + rescheduleAfter) + " for license upload metric_upload REST");
		// Integer division gives whole days, so a task submitted 6.9 days ago yields 6 and may
		// still retry, while 7.0 days stops it.
		long daysDiff = (new Date().getTime() - licenseMatricsUploaderTask.getSubmitDate().getTime()) / (24 * 3600 * 1000);
		// With the counter reading 1 on the first run, attempts 1 to 3 are rescheduled and the
		// fourth is not, giving at most four attempts in all.
		if (daysDiff < 7 && licenseMatricsUploaderTask.getExecutionCounter() < 4) {
			try {
				TimerServiceLocal timerServiceLocal = APIUtil.getTimerService();
				// Hands the timer this same task object, together with its counter and submit
				// date.
				timerServiceLocal.createSingleActionTimer(rescheduleAfter, licenseMatricsUploaderTask);
			} catch (Exception e1) {
				// If the timer cannot be created, the failure is only logged and no further retry
				// is planned.
				log("Error submitting task.", e1);
			}
		} else
			debug("License data is old to re-submit or retry maximum limit reached.");
	}
	
	/**
	 * Returns false without any network call when a mandatory value is null or empty.
	 */
	public boolean callMethod() throws NoSuchAlgorithmException, KeyManagementException, IOException
	{
		System.out.println("Calling License upload");
		String host = System.getenv("LICENSE_SERVICE_HOST");
		String port = System.getenv("LICENSE_SERVICE_PORT");
		String version = System.getenv("LICENSE_SERVICE_VERSION");
		String token = System.getenv("LICENSE_SERVICE_TOKEN");
		String url = "metric_upload";
		String productId = "YOUR_PRODUCT_ID";
		String productMetric =  "INSTALL";
		String productName = "IBM Security Guardium Key Lifecycle Manager";
		int metricValue = 1;
        productMetric =  "INSTALL";
        productName = "IBM Security Guardium Key Lifecycle Manager";
		// The || chain short-circuits, so only the first missing property gets logged.
		if(isEmpty("LICENSE_SERVICE_HOST",host) || isEmpty("LICENSE_SERVICE_PORT",port)
		|| isEmpty("LICENSE_SERVICE_TOKEN",token)|| isEmpty("PRODUCT_ID",productId))
			return false;
		
		SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
		sslcontext.init(null, new TrustManager[] { new X509TrustManager() {

			public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

		} }, new java.security.SecureRandom());
	Client client =	 ClientBuilder.newBuilder()
    .sslContext(sslcontext)
    .hostnameVerifier((s1, s2) -> true)
    .build();
	String completeurl = "https://"+host+(port==null?"":(":"+port))+"/"+("2".equalsIgnoreCase(version)?"v2/":"");
	// The token travels in the query string and is masked before the URL is logged.
	url = url+"?token="+token;
	completeurl = completeurl+url;
	OrderedJSONObject obj = new OrderedJSONObject();
	
	// The V1 API expects "productID", the V2 API expects "productId".
	if("2".equalsIgnoreCase(version))
	{
		obj.put("productId", productId);
		debug("Using License service version : V2");
	}
	else
	{
		obj.put("productID", productId);
		debug("Using License service version : V1");
	}
	// The cloudpak fields are always sent as empty strings.
	obj.put("metricValue", Integer.valueOf(metricValue));
	obj.put("productMetric", productMetric);
	obj.put("productName",  productName);
    obj.put("cloudpakId", "");
    obj.put("cloudpakMetric", "");
    obj.put("cloudpakName", "");
    obj.put("productCloudpakRatio", "");
    
	debug(("Calling License Service URL:"+completeurl.replace("?token="+token, "?token=****")));
	debug(("Calling License Service with request parameters: "+obj));
	// The URI has no template parameters, so it is built with an empty argument array.
	WebTarget target = client.target(UriBuilder.fromUri(completeurl).build(new Object[0]));
	Response response = target.request().accept(new String[]{"application/json"}).
			post(Entity.entity(obj,
					 MediaType.APPLICATION_JSON));
	System.out.println("Calling License Request done");
	boolean returnVal = false;
	// Only an exact 200 counts as success; any other status, including another 2xx, returns false
	// and leads run to reschedule.
	if (Response.Status.OK.getStatusCode() == response.getStatus()) {
	    debug("Rest success response status:"+response.getStatus());
	    // The entity is cast to InputStream and read to the end so the body can be logged; the
	    // failure branch does the same.
	    debug("Rest success response data:"+convertInputStreamToString((InputStream)response.getEntity()));
	    debug("Rest success response meta data:"+response.getMetadata());
	    returnVal = true;
	}
	else { 
        debug("Rest failure response status:"+response.getStatus());
        debug("Rest failure response data:"+convertInputStreamToString((InputStream)response.getEntity()));
        debug("Rest failure response meta data:"+response.getMetadata());
        returnVal = false;
	 }
	debug("Result for call License service rest: "+(returnVal?"Success":"Failure"));
	return returnVal;
	}
	
	/**
	 * Logs the property name, never its value, and treats null and "" alike.
	 */
	private boolean isEmpty(String propertyName, String propertyValue) {
		if(propertyValue==null||propertyValue.isEmpty()) {
		log("Mandatory required property "+propertyName+" not set for calling License upload");
		return true;
		}
		else
			return false;
	}
	
	/**
	 * Copies the stream in 1 KB chunks until read returns -1 and decodes everything as UTF-8 only
	 * at the end, so a multibyte character split across two chunks still decodes correctly.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		return result.toString(StandardCharsets.UTF_8.name());
	} 
	
	/**
	 * stdout gets only e.getMessage(), while the full exception goes to debug.warning; a null
	 * exception falls back to an info entry.
	 */
	private void log(String message, Exception e) {
		if (e != null) {
			System.out.println("[WARNING ] " + message + " :" + e.getMessage());
			debug.warning("scheduler", CLASS_NAME, "run()", message, e);
		} else {
			System.out.println("[WARNING ] " + message);
			debug.info("scheduler", CLASS_NAME, "run()", message);
		}
	}

	/**
	 * Every log entry is tagged with "run()" as the method name, whichever method wrote it.
	 */
	private void log(String message) {
		System.out.println("[INFO    ] " + message);
		debug.info("scheduler", CLASS_NAME, "run()", message);
	}

	/**
	 * Writes only to KMSDebug, never to stdout.
	 */
	private void debug(String message) {
		debug.info("scheduler", CLASS_NAME, "run()", message);
	}

    /**
     * Reports the outcome of the last completed run in this JVM; it is false until one succeeds.
     */
    public static boolean isLicenseUploaderServiceCallStatus() {
        return licenseUploaderServiceCallStatus;
    }
}
