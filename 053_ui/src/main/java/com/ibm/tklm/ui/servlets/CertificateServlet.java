/*
 * Serves the certificate pages of the web console over HTTP. doGet answers read-only listing and
 * lookup actions, and doPost carries out creation, import, modification, trust, accept, reject and
 * delete actions; the actionRequest parameter picks the action in both. Each action creates a
 * fresh MBean helper (key-certificate management, device, configuration or template service),
 * calls it, and turns the result into a JSON string, usually wrapped in a JSONResult. The listing
 * methods share getNotificationDays, getStatus and the alias lookups, so status codes and default
 * or in-use markers are worked out the same way everywhere. Failures are caught per action and
 * written by writeException under a message ID from the messages bundle.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUITemplate;
import com.ibm.tklm.mbeanclient.KLMConstants;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.DeviceServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.TemplateServiceMBeanHelper;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Apart from static constants the servlet keeps no fields, so nothing carries over between
 * requests; every helper object is created inside the call that uses it.
 */
public class CertificateServlet extends HttpServlet implements Servlet {

  private static final long serialVersionUID = -1086129086623030525L;
  private static final String CLASS_NAME =
  CertificateServlet.class.getName();
  private static final KMSDebug debug = KMSDebug.getDebug();
  /**
   * Values of the actionRequest parameter, compared ignoring case. In doGet a value matching none
   * leaves the body empty; in doPost it falls through to the plain success result.
   */
  private static final String ACTION_GET_CERTIFICATES = "getCertificates";
  private static final String ACTION_GET_DS8K_CERTIFICATES = "getDS8KCertificates";
  private static final String ACTION_GET_EXPIRING_CERTIFICATES = "getExpiringCertificates";
  private static final String ACTION_GET_COUNT_EXPIRING_CERTIFICATES = "getExpiringCertificatesCount";
  private static final String ACTION_GET_PENDING_CERTIFICATES = "getPendingCertificates";
  private static final String ACTION_GET_COUNT_PENDING_CERTIFICATES = "getPendingCertificatesCount";
  private static final String ACTION_GET_COUNT_PENDING_CLIENT_CERTS = "getPendingClientCertCount";
  private static final String ACTION_GET_PENDING_CLIENT_CERTS = "getPendingClientCerts";
  private static final String ACTION_ACCEPT_PENDING_CLIENT_CERT = "acceptPendingClientCert";
  private static final String ACTION_ACCEPT_PENDING_CLIENT_CERT_DVC_TYPE = "acceptPendingClientCertWithDeviceType";
  private static final String ACTION_REJECT_PENDING_CLIENT_CERT = "rejectPendingClientCert";
  private static final String ACTION_GET_X509_CERT = "getX509ClientCertificate";
  private static final String ACTION_GET_COMMUNICATION_CERTIFICATES = "getCommunicationCertificates";
  private static final String ACTION_GET_CLIENT_CERTIFICATES = "getClientCertificates";
  private static final String ACTION_GET_CERT_NOTIFY_DAYS = "getCertNotifyDays";
  private static final String ACTION_GET_DEFAULT_TEMPLATE = "getDefaultTemplate";
  private static final String ACTION_GET_DEVICES_REF_CERT = "getDevicesRefCert";
  private static final String ACTION_GET_CERT_VALIDATE_PROPERTY = "getCertValidateProperty";
  private static final String ACTION_CREATE_CERTIFICATE = "createCertificate";
  private static final String ACTION_CREATE_COMMUNICATION_CERTIFICATE = "createCommunicationCertificate";
  private static final String ACTION_MODIFY_CERTIFICATE = "modifyCertificate";
  private static final String ACTION_MODIFY_CLIENT_CERTIFICATE = "modifyClientCert";
  private static final String ACTION_CERT_EXPIRE_NO_NOTIFY = "markCertificateNoNotify";
  private static final String ACTION_DELETE_CERTIFICATES = "deleteCertificates";
  private static final String ACTION_IMPORT_CERTIFICATE = "importCertificate";
  private static final String ACTION_IMPORT_CLIENT_CERT = "importClientCert";
  private static final String PARAM_TEMPLATE = "template";
  private static final String ITEMS = "items";
  private static final String _DEFAULT = "_DEFAULT";
  /**
   * Value a checked form checkbox sends. Callers test with contains, so any field value holding on
   * counts as checked.
   */
  private static final String CHECKED = "on";
  private static final String CERT_RADIO = "cert_radio";
  private static final String DEFAULT_ALIAS1 = "default_alias1";
  private static final String DEFAULT_ALIAS2 = "default_alias2";
  private static final String IN_USE = "in_use";
  /**
   * Codes written to the defaults field by getCertificates: 1 when the alias is default alias 1, 2
   * when it is default alias 2, and 3 when it is both.
   */
  private static final String DEFAULT = "1";
  private static final String PARTNER = "2";
  private static final String DEFAULT_AND_PARTNER = "3";
  private static final String KS_ALIAS= "ks_alias";
  private static final String KS_UUID= "ks_uuid";
  private static final String PRIVATE_KEY = "private_key";
  private static final String DEFAULTS = "defaults";
  private static final String EXPIRES = "expires";
  private static final String STATUS = "status";
  private static final String UUID="uuid";
  private static final String VERSION="version";
  private static final String VALIDITY="validity";
  private static final String CN = "cn";
  private static final String OU = "ou";
  private static final String ORG = "org";
  private static final String C_ALIAS = "c_alias";
  private static final String S_ALIAS = "s_alias";
  private static final String CO_ALIAS = "co_alias";
  private static final String SUBJECT_DISTINGUISHED_NAME = "subjectDN";
  private static final String ISSUER_DISTINGUISHED_NAME = "issuerDN";
  private static final String TRUSTED = "trusted";
  private static final String NOT_TRUSTED = "notTrusted";
  /**
   * Values of the cert_radio form field: 1 generates a self-signed certificate and 2 a certificate
   * request.
   */
  private static final String SELF_SIGNED = "1";
  private static final String REQUEST_CERT = "2";
  private static final String ROWS_DATA = "rows";
  private static final String CERT_ALIAS = "cert";
  private static final String KEYSTORE = "keystoreName";
  private static final String ALGORITHM = "algorithm";
  /**
   * Configuration key read by certValidateProperty; only the text true, in any letter case, turns
   * it on.
   */
  private static final String CERT_VALIDATE_PROPERTY = "cert.valiDATE";
  /**
   * Configuration keys holding the default and partner certificate aliases per device type.
   * getDefaultAliases reads the same keys through literal strings.
   */
  private static final String DEFAULT_ALIAS1_PROPERTY = "drive.default.alias1";
  private static final String DEFAULT_ALIAS2_PROPERTY = "drive.default.alias2";
  private static final String CERT_NOTIFY_EXPIRE_IN_DAYS = "certNotifyExpireInDays";
  private static final String SSL_CERTALIAS = "config.keystore.ssl.certalias";
  private static final String SPIKE_CERTALIAS = "config.keystore.IKEV2SERVER.certalias";
  private static final String KEYSTORE_NAME = "config.keystore.name";
  private static final String USER_INIT_CONFIG = "user.gui.init.config";
  /**
   * Keys into the map from getSubjectNameComponents. The JSON output uses the names above instead,
   * so l is sent as c_alias, st as s_alias and c as co_alias.
   */
  private static final String CN_PARAM = "cn";
  private static final String OU_PARAM = "ou";
  private static final String ORG_PARAM = "o";
  private static final String LOCALITY_PARAM = "l";
  private static final String STATE_PARAM = "st";
  private static final String COUNTRY_PARAM = "c";
  /**
   * Milliseconds in a day, held as a float so getStatus gets fractional days: a 36-hour gap
   * divides to 1.5.
   */
  private static final float DAY = 86400000;
  /**
   * Status codes returned by getStatus. They are checked in the order pending, inactive,
   * compromised, expired, warning, and normal last.
   */
  private static final String NORMAL_STATUS = "1";
  private static final String WARNING_STATUS = "2";
  private static final String EXPIRED_STATUS = "3";
  private static final String INACTIVE_STATUS = "4";
  private static final String PENDING_STATUS = "5";
  private static final String COMPROMISED_STATUS = "6";

  /**
   * Used when certNotifyExpireInDays is missing, blank or not an integer, and when
   * getCertNotifyDays cannot read the setting at all.
   */
  private static final int NOTIFICATION_DAYS_DEFAULT = 30;
  /**
   * Device type labels the client sends and receives. createCommunicationCertificate and
   * importClientCertificate map them to the internal names from KLMDeviceType.DefaultDeviceType,
   * and getCommunicationDeviceType maps internal ordinals back to them.
   */
  private static final String SSL = "SSL/KMIP";
  private static final String SPIKE = "IKEv2-SCSI";
  private static final String SSLCLIENT = "SSL/KMIPClient";
  private static final String SPIKECLIENT = "IKEv2-SCSIClient";
  private static final String SSLUNKNOWN = "SSLUNKNOWN";
  private static final String SSLCONFLICTED = "SSLCONFLICTED";
  /**
   * Form field naming the device type that modifyCertificate falls back to when the chosen type is
   * unknown or conflicted.
   */
  private static final String ORIGINAL_DEVICE_TYPE = "originalDeviceType";

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) 
                 throws ServletException, IOException {String actionRequest = "";
      String templateName = "";
      Locale locale = request.getLocale();

      // These headers keep clients and proxies from storing certificate data. They are set before
      // the output stream is fetched and the first byte is written.
      response.setHeader("Cache-Control", "no-store");
      response.setDateHeader("Expires", 0);
      request.setCharacterEncoding("UTF-8");
      response.setCharacterEncoding("UTF-8");
      response.setContentType("text/plain");
      ServletOutputStream out = response.getOutputStream();

      //Get parameter if exists. GetDevicesRefCert has two parameters in the URL string, others do not.
      String requestURL = request.getQueryString();
      // getDevicesRefCert is read by position from the raw query string. For
      // actionRequest=getDevicesRefCert&deviceType=X&alias=Y, split gives three parts, and the
      // text after the first = in each yields getDevicesRefCert, X and Y, so the query must keep
      // that order. Only the split result is ever read from this array.
      String[] parameters = new String[requestURL.length()];
      if (requestURL.contains(ACTION_GET_DEVICES_REF_CERT)) {
          parameters = requestURL.split("&");
          if (parameters.length>0) {
              actionRequest = parameters[0].substring(parameters[0].indexOf("=")+1);
          }
      }
      else {
          // All other actions use the container's parameter parsing. The template parameter is
          // only used by getDefaultTemplate.
          actionRequest = request.getParameter("actionRequest");
          templateName = request.getParameter(PARAM_TEMPLATE);
      }

      if (ACTION_GET_DEFAULT_TEMPLATE.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getDefaultTemplate(request, templateName)
                     + "*/");
          } catch (KLMException e) {
              // Every error branch below follows this pattern. It traces the exception, reads the
              // summary for the branch's message ID from the messages bundle in the request
              // locale, and passes the detail to writeException. A KLMException gives its detail
              // localized through getMessage(locale); other exceptions give plain getMessage.
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0205E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0205E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0205E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0205E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getCertificates(request) + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              if(e instanceof SQLException){
                ServletUtil.handleException(CLASS_NAME, "doGet", new KLMException(e.getMessage()), request, response);
              }
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request,response);
              return;
          }
      } else if (ACTION_GET_DS8K_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
	  try {
	      out.print("/*" + getDS8KCertificates(request) + "*/");
	  } catch (KLMException e) {
	      debug.trace("console", CLASS_NAME, "doGet", e);
	      String messageId = "CTGKM0206E";
	      String messageType = "error";
	      PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
	      String message = pr.getString("CTGKM0206E");
	      writeException(messageId, messageType, message, e.getMessage(locale), request, response);
	      return;
	  } catch (Exception e) {
	      debug.trace("console", CLASS_NAME, "doGet", e);
	      String messageId = "CTGKM0206E";
	      String messageType = "error";
	      PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
	      String message = pr.getString("CTGKM0206E");
	      writeException(messageId, messageType, message, e.getMessage(), request, response);
	      return;
	  }
      } else if (ACTION_GET_EXPIRING_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getExpiringCertificates() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_COUNT_EXPIRING_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getExpiringCertificatesCount() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_PENDING_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getPendingCertificates() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_COUNT_PENDING_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getPendingCertificatesCount() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_PENDING_CLIENT_CERTS.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getPendingClientCerts() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_COUNT_PENDING_CLIENT_CERTS.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getPendingClientCertCount() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_X509_CERT.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getX509ClientCertificate(request) + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0259E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0259E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0259E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0259E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_COMMUNICATION_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getCommunicationCertificates() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_CLIENT_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + getClientCertificates() + "*/");
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0206E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0206E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_GET_CERT_NOTIFY_DAYS.equalsIgnoreCase(actionRequest)) {
              // No try block is needed here, because getCertNotifyDays catches its own failures
              // and falls back to the default of 30.
              out.print("/*" + getCertNotifyDays() + "*/");
      } else if (ACTION_GET_DEVICES_REF_CERT.equalsIgnoreCase(actionRequest)) {
          try {
              // Both parameters[1] and parameters[2] must exist. A shorter query raises an index
              // error, which the generic catch reports under CTGKM1208E.
              String deviceType = parameters[1].substring(parameters[1].indexOf("=")+1);
              String alias = parameters[2].substring(parameters[2].indexOf("=")+1);

              out.print("/*" + getDevicesRefCert(deviceType, alias) + "*/");
          } catch (KLMException e) {
              ServletUtil.handleException(CLASS_NAME, "doGet",e,request, response);
              return;
          } catch (Exception e) {
              KLMException ex = new KLMException("CTGKM1208E", e);
              ServletUtil.handleException(CLASS_NAME, "doGet",ex,request,response);
              return;
          }
      } else if (ACTION_GET_CERT_VALIDATE_PROPERTY.equalsIgnoreCase(actionRequest)) {
          // Reports whether the cert.valiDATE setting is true; a failure to read the setting
          // reports false.
          JSONObject data = new JSONObject();
          data.put("certValidate", this.certValidateProperty());
          JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
          out.print("/*" + result.toString() + "*/");
      }

      // Reached after a successful action or an unknown action; an unknown action leaves the body
      // empty.
      out.flush();
      out.close();
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
                 throws ServletException, IOException {
      Locale locale = request.getLocale();

      response.setHeader("Cache-Control", "no-store");
      response.setDateHeader("Expires", 0);
      request.setCharacterEncoding("UTF-8");
      response.setCharacterEncoding("UTF-8");
      response.setContentType("application/json");
      ServletOutputStream out = response.getOutputStream();

      String actionRequest = request.getParameter("actionRequest");

      if (ACTION_CREATE_CERTIFICATE.equalsIgnoreCase(actionRequest)) {
          try {
              // createCertificate returns false only after ServletUtil.handleException has already
              // written the error. Returning here keeps the success result from being added to the
              // same response.
              if (!createCertificate(request, response)){
		  return;
	      }
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0207E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0207E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0207E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0207E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_CREATE_COMMUNICATION_CERTIFICATE.equalsIgnoreCase(actionRequest)) {
          try {
              createCommunicationCertificate(request, response);
          } catch(KLMAuthorizationException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM3460E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM3460E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;  
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doGet", e);
              String messageId = "CTGKM0207E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0207E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0207E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0207E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_MODIFY_CERTIFICATE.equalsIgnoreCase(actionRequest)) {
          try {
              modifyCertificate(request);
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0208E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0208E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0208E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0208E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_MODIFY_CLIENT_CERTIFICATE.equalsIgnoreCase(actionRequest)) {
          try {
	      out.print("/*" + modifyClientCertificate(request, response).toString() + "*/");
	      out.flush();
	      out.close();
	      return;
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0208E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0208E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0208E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0208E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_DELETE_CERTIFICATES.equalsIgnoreCase(actionRequest)) {
          try {
              deleteCertificates(request,response);
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0209E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0209E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0209E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0209E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_CERT_EXPIRE_NO_NOTIFY.equalsIgnoreCase(actionRequest)) {
          try {
              // Any exception from marking a certificate is reported under one message ID, without
              // a localized detail.
              certExpireNoNotify(request);
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0208E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0208E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_IMPORT_CERTIFICATE.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + importCertificate(request).toString() + "*/");
              out.flush();
              out.close();
              return;
          } catch (KLMException e) {
               debug.trace("console", CLASS_NAME, "doPost", e);
               String messageId = "CTGKM0106E";
               String messageType = "error";
               PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
               String message = pr.getString("CTGKM0106E");
               writeException(messageId, messageType, message, e.getMessage(locale), request, response);
               return;
           } catch (Exception e) {
               debug.trace("console", CLASS_NAME, "doPost", e);
               String messageId = "CTGKM0106E";
               String messageType = "error";
               PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
               String message = pr.getString("CTGKM0106E");
               writeException(messageId, messageType, message, e.getMessage(), request, response);
               return;
          }
      } else if (ACTION_IMPORT_CLIENT_CERT.equalsIgnoreCase(actionRequest)) {
	  try {
	      out.print("/*" + importClientCertificate(request).toString() + "*/");
	      out.flush();
	      out.close();
	      return;
          } catch (KLMException e) {
	      debug.trace("console", CLASS_NAME, "doPost", e);
	      String messageId = "CTGKM0106E";
	      // The exception's own message ID is used when it has one, but the summary text always
	      // comes from CTGKM0106E.
	      if( e.getMessageID() != null) {
		  messageId = e.getMessageID();
	      }
	      String messageType = "error";
	      PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
	      String message = pr.getString("CTGKM0106E");
	      // When a database exception lies underneath, its text is not shown. A fixed
	      // internal-error message goes through ServletUtil.handleException instead.
	      if (e.getCause() instanceof SQLException) {
                ServletUtil.handleException(CLASS_NAME, "doPost", new KLMException("Internal Error, Please contact Example Corp support."), request, response);
              } else {
                 writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              }
	      return;
          } catch (Exception e) {
	      debug.trace("console", CLASS_NAME, "doPost", e);
	      String messageId = "CTGKM0106E";
	      String messageType = "error";
	      PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
	      String message = pr.getString("CTGKM0106E");
	      if(e.getCause() instanceof SQLException || e instanceof SQLException){
		  ServletUtil.handleException(CLASS_NAME, "doPost", new KLMException("Internal Error, Please contact Example Corp support."), request, response);
	      } else {
		  writeException(messageId, messageType, message, e.getMessage(), request, response);
	      }
	      return;
          }
      } else if (ACTION_ACCEPT_PENDING_CLIENT_CERT.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + acceptPendingClientCert(request).toString() + "*/");
              out.flush();
              out.close();
              return;
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0257E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0257E");
              // When the message text holds CTGKM3496E, the exception's own ID and localized text
              // are shown with an empty summary, in place of the generic accept-failure summary.
              if (e.getMessage().contains("CTGKM3496E")) {
            	  writeException(e.getMessageID(), messageType, "", e.getMessage(locale), request, response);
            	  return;
              } else {
                  writeException(messageId, messageType, message, e.getMessage(locale), request, response);
                  return;
              }
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0257E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0257E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_ACCEPT_PENDING_CLIENT_CERT_DVC_TYPE.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + acceptPendingClientCertWithDeviceType(request).toString() + "*/");
              out.flush();
              out.close();
              return;
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0257E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0257E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0257E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0257E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      } else if (ACTION_REJECT_PENDING_CLIENT_CERT.equalsIgnoreCase(actionRequest)) {
          try {
              out.print("/*" + rejectPendingClientCert(request).toString() + "*/");
              out.flush();
              out.close();
              return;
          } catch (KLMException e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0258E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0258E");
              writeException(messageId, messageType, message, e.getMessage(locale), request, response);
              return;
          } catch (Exception e) {
              debug.trace("console", CLASS_NAME, "doPost", e);
              String messageId = "CTGKM0258E";
              String messageType = "error";
              PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
              String message = pr.getString("CTGKM0258E");
              writeException(messageId, messageType, message, e.getMessage(), request, response);
              return;
          }
      }
      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
      out.print(result.toString());
      out.flush();
      out.close();
  }

  /**
   * Lists the certificates with private keys for the device type named by the deviceType
   * parameter, marking which ones are the configured default (alias 1) and partner (alias 2)
   * certificates. Aliases are matched ignoring case, since the stored defaults are lowercased when
   * written. The expires field joins the deactivation date and the status with $, so a certificate
   * in its warning window gives the date text followed by $2.
   */
  @SuppressWarnings("unchecked")
  private String getCertificates(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      String deviceType = request.getParameter("deviceType");
      JSONArray certificates = new JSONArray();
      KLMCertificate searchParams = new KLMCertificate();
      KLMDeviceType klmDeviceType = new DeviceServiceMBeanHelper().lookupDeviceType(deviceType);
      searchParams.setDeviceType(klmDeviceType.getInstanceId());

      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      Collection klmCertList = keyCertManagement.searchCertificatesWithPrivateKey(searchParams);
      int notificationDays = getNotificationDays();
      Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
      Map defaultAliases = getDefaultAliases(deviceType);
      Iterator klmCertIte = klmCertList.iterator();
      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate)klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          Iterator hasPrivateKeyIte = klmCertificate.getHasPrivateKey().iterator();
          // Only the first element of the private-key collection is read, so each certificate must
          // carry at least one entry.
          Integer hasPrivateKey = (Integer)hasPrivateKeyIte.next();
          String defaultAlias1 = "";
          String defaultAlias2 = "";
          String defaultType = "";
          // getDefaultAliases puts an empty string in the map when no default is configured, so no
          // checkbox is set for that slot.
          if (certAlias.equalsIgnoreCase((String)defaultAliases.get(DEFAULT_ALIAS1))) {
              defaultAlias1 = CHECKED;
              defaultType = DEFAULT;
          }
          if (certAlias.equalsIgnoreCase((String)defaultAliases.get(DEFAULT_ALIAS2))) {
              defaultAlias2 = CHECKED;
              // An alias that is both default and partner gets 1 from the step above and then 3
              // here; a partner-only alias gets 2.
              if (defaultType.length() > 0) {
                  defaultType = DEFAULT_AND_PARTNER;
              } else {
                  defaultType = PARTNER;
              }
          }
          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put(KS_ALIAS, certAlias);
          certificate.put(DEFAULTS, defaultType);
          String status = getStatus(notificationDays, currentDate, klmCertificate);
          certificate.put(EXPIRES,klmCertificate.getDeactivationDate().toString()+"$"+status);
          certificate.put(PRIVATE_KEY, hasPrivateKey == KLMCertificate.HAS_PRIVATE_KEY ?  Boolean.TRUE : Boolean.FALSE);
          certificate.put("validity", Integer.toString(klmCertificate.getValidityDays()));
          Map optionalParams = klmCertificate.getSubjectNameComponents();
          certificate.put(CN, (String)optionalParams.get(CN_PARAM));
          certificate.put(OU, (String)optionalParams.get(OU_PARAM));
          certificate.put(ORG, (String)optionalParams.get(ORG_PARAM));
          certificate.put(C_ALIAS, (String)optionalParams.get(LOCALITY_PARAM));
          certificate.put(S_ALIAS, (String)optionalParams.get(STATE_PARAM));
          certificate.put(CO_ALIAS, (String)optionalParams.get(COUNTRY_PARAM));
          certificate.put(DEFAULT_ALIAS1, defaultAlias1);
          certificate.put(DEFAULT_ALIAS2, defaultAlias2);
          certificate.put(ALGORITHM, klmCertificate.getDigitalSignatureAlgorithm());
          // The name sent is always the certificate's own device type. When that type is unknown
          // or conflicted, only deviceTypeVersion is taken from the requested device type instead.
          KLMDeviceType devType = new DeviceServiceMBeanHelper().lookupDeviceType(Integer.valueOf(klmCertificate.getDeviceType()));
          certificate.put("deviceType", devType.getName());
          if (devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())|| devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())) {
            devType = new DeviceServiceMBeanHelper().lookupDeviceType(deviceType);
          }
          certificate.put("deviceTypeVersion", devType.getVersion());
          certificate.put(VERSION,klmCertificate.getVersion());
          certificate.put(UUID, klmCertificate.getUUID());
          certificates.add(certificate);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      return result.toString();
  }

  /**
   * Builds the same rows as getCertificates for the requested device type, with both default alias
   * checkboxes. It omits the combined defaults code field.
   */
  @SuppressWarnings("unchecked")
  private String getDS8KCertificates(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      String deviceType = request.getParameter("deviceType");
      JSONArray certificates = new JSONArray();
      KLMCertificate searchParams = new KLMCertificate();
      KLMDeviceType klmDeviceType = new DeviceServiceMBeanHelper().lookupDeviceType(deviceType);
      searchParams.setDeviceType(klmDeviceType.getInstanceId());

      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      Collection klmCertList = keyCertManagement.searchCertificatesWithPrivateKey(searchParams);
      int notificationDays = getNotificationDays();
      Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
      Map defaultAliases = getDefaultAliases(deviceType);
      Iterator klmCertIte = klmCertList.iterator();
      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate) klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          Iterator hasPrivateKeyIte = klmCertificate.getHasPrivateKey().iterator();
          Integer hasPrivateKey = (Integer) hasPrivateKeyIte.next();
          String defaultAlias1 = "";
          String defaultAlias2 = "";
          if (certAlias.equalsIgnoreCase((String) defaultAliases.get(DEFAULT_ALIAS1))) {
              defaultAlias1 = CHECKED;
          }
          if (certAlias.equalsIgnoreCase((String) defaultAliases.get(DEFAULT_ALIAS2))) {
              defaultAlias2 = CHECKED;
          }
          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put(KS_ALIAS, certAlias);
          String status = getStatus(notificationDays, currentDate, klmCertificate);
          certificate.put(EXPIRES, klmCertificate.getDeactivationDate().toString() + "$" + status);
          certificate.put(PRIVATE_KEY,
                  hasPrivateKey == KLMCertificate.HAS_PRIVATE_KEY ? Boolean.TRUE : Boolean.FALSE);
          certificate.put("validity", Integer.toString(klmCertificate.getValidityDays()));
          Map optionalParams = klmCertificate.getSubjectNameComponents();
          certificate.put(CN, (String) optionalParams.get(CN_PARAM));
          certificate.put(OU, (String) optionalParams.get(OU_PARAM));
          certificate.put(ORG, (String) optionalParams.get(ORG_PARAM));
          certificate.put(C_ALIAS, (String) optionalParams.get(LOCALITY_PARAM));
          certificate.put(S_ALIAS, (String) optionalParams.get(STATE_PARAM));
          certificate.put(CO_ALIAS, (String) optionalParams.get(COUNTRY_PARAM));
          certificate.put(DEFAULT_ALIAS1, defaultAlias1);
          certificate.put(DEFAULT_ALIAS2, defaultAlias2);
          certificate.put(ALGORITHM, klmCertificate.getDigitalSignatureAlgorithm());
          KLMDeviceType devType = new DeviceServiceMBeanHelper().lookupDeviceType(Integer.valueOf(klmCertificate.getDeviceType()));
          certificate.put("deviceType", devType.getName());
	  if (devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal())|| devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())) {
            devType = new DeviceServiceMBeanHelper().lookupDeviceType(deviceType);
          }
          certificate.put("deviceTypeVersion", devType.getVersion());
          certificate.put(VERSION, klmCertificate.getVersion());
          certificate.put(UUID, klmCertificate.getUUID());
          certificates.add(certificate);
      }
      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      return result.toString();
  }

  /**
   * Lists the certificates chosen by queryExpiredCertificates. Here the deactivation date is
   * formatted by getDateValue, and status gets its own field instead of being joined to the date.
   * Each row also carries the base device family of the certificate's device type and its UUID.
   */
  @SuppressWarnings("unchecked")
  private String getExpiringCertificates() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getExpiringCertificates()");
      int notificationDays = getNotificationDays();
      Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
      DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
      JSONArray certificates = new JSONArray();
      List expiredCertList = queryExpiredCertificates();
      Iterator klmCertIte = expiredCertList.iterator();
      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate)klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put(KS_ALIAS, certAlias);
          KLMDeviceType devGroup = deviceService.lookupDeviceType(Integer.valueOf(klmCertificate.getDeviceType()));
          String deviceType = devGroup.getName();
          certificate.put("deviceType", deviceType);
          certificate.put(EXPIRES,getDateValue(klmCertificate.getDeactivationDate()));
          certificate.put("status", getStatus(notificationDays, currentDate,klmCertificate));
          certificate.put("deviceFamilyId",devGroup.getBaseDeviceFamily());
          certificate.put(UUID,klmCertificate.getUUID());
          certificates.add(certificate);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      debug.trace("console", CLASS_NAME, "getExpiringCertificates", result.toString());
      debug.exit("console", CLASS_NAME, "getExpiringCertificates");
      return result.toString();
  }

  /**
   * Reports whether queryExpiredCertificates found any certificates, and how many. A null list,
   * which that method returns when the restricted query is refused, counts as none.
   */
  @SuppressWarnings("unchecked")
  private String getExpiringCertificatesCount() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getExpiringCertificatesCount()");

      JSONObject data = new JSONObject();
      boolean haveExpiringCerts = false;
      int countExpiringCerts = 0;
      List expiredCertList = queryExpiredCertificates();
      if (expiredCertList != null && expiredCertList.size() > 0) {
          haveExpiringCerts = true;
          countExpiringCerts = expiredCertList.size();
      }

      data.put("haveExpiringCerts", haveExpiringCerts);
      data.put("countExpiringCerts", countExpiringCerts);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "getExpiringCertificatesCount", result.toString());
      debug.exit("console", CLASS_NAME, "getExpiringCertificatesCount");
      return result.toString();
  }

  /**
   * Asks the key-certificate service for certificates within the notification window that are
   * still marked ToNotify, so certificates passed through certExpireNoNotify drop out. With
   * cert.valiDATE true, all device types are queried. Otherwise only the four communication types
   * are queried, and an authorization refusal there yields null instead of an exception.
   */
  private List queryExpiredCertificates() throws KLMException {
      debug.entry("console", CLASS_NAME, "queryExpiredCertificates()");
      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      boolean expirationSet = certValidateProperty();
      int notificationDays = getNotificationDays();
      List klmExpiredCertList = null;
      if (expirationSet) {
          // Get the set of certificates about to expire - those that have not been marked with NotToNotify
          klmExpiredCertList = keyCertManagement.getToBeExpiredCertificates(Integer.valueOf(notificationDays), null, KLMCertificate.ToNotify);
      } else {
          //Check that only certain device types are queried for expiration
          String[] deviceTypes = {KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()};
          try {
              klmExpiredCertList = keyCertManagement.getToBeExpiredCertificates(Integer.valueOf(notificationDays), null, KLMCertificate.ToNotify, deviceTypes);
          } catch (KLMAuthorizationException e) {
              // the list stays null
          }
      }

      debug.exit("console", CLASS_NAME, "queryExpiredCertificates()");
      return klmExpiredCertList;
  }

  /**
   * Searches with a template whose only criterion is the pending flag. Returns the alias, device
   * type name and keystore name for each match.
   */
  @SuppressWarnings("unchecked")
  private String getPendingCertificates() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getPendingCertificates()");
      DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
      JSONArray certificates = new JSONArray();

      KLMCertificate klmCertTemp = new KLMCertificate();
      klmCertTemp.setPending(true);
      KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();

      Collection kcmCol = kcm.searchCertificates(klmCertTemp);

      Iterator klmCertIte = kcmCol.iterator();

      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate)klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          debug.trace("console", CLASS_NAME, "getPendingCertificates", "CERT Key Alias: " + certAlias);
          KLMDeviceType devGroup = deviceService.lookupDeviceType(Integer.valueOf(klmCertificate.getDeviceType()));
          String deviceType = devGroup.getName();
          OrderedJSONObject cert = new OrderedJSONObject();
          cert.put(CERT_ALIAS,certAlias);
          cert.put("deviceType", deviceType);
          cert.put(KEYSTORE, klmCertificate.getKeyStoreName());
          certificates.add(cert);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      debug.trace("console", CLASS_NAME, "getPendingCertificates", result.toString());
      debug.exit("console", CLASS_NAME, "getPendingCertificates");
      return result.toString();
  }

  /**
   * Counts the pending certificates by walking the search result. A null result leaves the flag
   * false and the count at 0.
   */
  @SuppressWarnings("unchecked")
  private String getPendingCertificatesCount() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getPendingCertificatesCount()");

      JSONObject data = new JSONObject();
      boolean havePendingCerts = false;
      int countPendingCerts = 0;
	  
      KLMCertificate klmCertTemp = new KLMCertificate();
      klmCertTemp.setPending(true);
      KeyCertManagementMBeanHelper kcm = new KeyCertManagementMBeanHelper();
      Collection<KLMCertificate> pendingCertList = kcm.searchCertificates(klmCertTemp);
	  
      if (pendingCertList != null) {
    	  Iterator<KLMCertificate> klmCertIte = pendingCertList.iterator();
          while (klmCertIte.hasNext()) {
              KLMCertificate klmCertificate = klmCertIte.next();
	      havePendingCerts = true;
	      countPendingCerts++;
	  }
      }

      data.put("havePendingCerts", havePendingCerts);
      data.put("countPendingCerts", countPendingCerts);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "getPendingCertificatesCount", result.toString());
      debug.exit("console", CLASS_NAME, "getPendingCertificatesCount");
      return result.toString();
  }

  /**
   * Lists the pending client certificates from the configuration service. pendingDate is the
   * activation time in milliseconds. The subject DN is rebuilt from name components by
   * formSubjectDistinguishedName, and the issuer DN gets a space after each comma.
   */
  @SuppressWarnings("unchecked")
  private String getPendingClientCerts() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getPendingClientCerts()");
      JSONArray certificates = new JSONArray();

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();

      Collection<KLMClientCertificate> ccCol = configService.listPendingClientCertificates(null);
      
      Iterator ccCertIte = ccCol.iterator();

      while (ccCertIte.hasNext()) {
          KLMClientCertificate ccCertificate = (KLMClientCertificate)ccCertIte.next();
          boolean expired = false;
          Date certExpDate = new Date(ccCertificate.getDeactivationDate().getTime());
          // Compared with the current local time rather than the UTC-adjusted date that getStatus
          // receives elsewhere. Any certificate past its deactivation instant is flagged expired.
          Date currentDate = Calendar.getInstance().getTime();
          if (currentDate.after(certExpDate)) {
              expired = true;
          }

          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put("pendingDate", ccCertificate.getActivationDate().getTime());
          certificate.put(SUBJECT_DISTINGUISHED_NAME, formSubjectDistinguishedName(ccCertificate));
          certificate.put(ISSUER_DISTINGUISHED_NAME, formatIssuerDistinguishedName(ccCertificate.getIssuerName()));
          certificate.put(EXPIRES,getDateValue(ccCertificate.getDeactivationDate()));
          certificate.put(UUID, ccCertificate.getUUID());
          certificate.put("expired", expired);
          certificate.put(VERSION, ccCertificate.getVersion());
          certificate.put(VALIDITY, Integer.toString(ccCertificate.getValidityDays()));
          certificates.add(certificate);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      debug.trace("console", CLASS_NAME, "getPendingClientCerts", result.toString());
      debug.exit("console", CLASS_NAME, "getPendingClientCerts");
      return result.toString();
  }

  /**
   * Same answer shape as the other count actions: a flag and a size taken from the configuration
   * service's pending client list, with null or empty giving false and 0.
   */
  @SuppressWarnings("unchecked")
  private String getPendingClientCertCount() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getPendingClientCertCount()");

      JSONObject data = new JSONObject();
      boolean havePendingClientCerts = false;
      int countPendingClientCerts = 0;
	  
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      Collection<KLMClientCertificate> clientCertList = configService.listPendingClientCertificates(null);
	  
      if (clientCertList != null && clientCertList.size() > 0) {
	  havePendingClientCerts = true;
	  countPendingClientCerts = clientCertList.size();
      }

      data.put("havePendingClientCerts", havePendingClientCerts);
      data.put("countPendingClientCerts", countPendingClientCerts);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "getPendingClientCertCount", result.toString());
      debug.exit("console", CLASS_NAME, "getPendingClientCertCount");
      return result.toString();
  }

  /**
   * Returns the toString text of the client X.509 certificate found by the uuid parameter, placed
   * under the key cert for display.
   */
  @SuppressWarnings("unchecked")
  private String getX509ClientCertificate(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getX509ClientCertificate()");

      String uuid = request.getParameter(UUID);
      debug.trace("console", CLASS_NAME, "getX509ClientCertificate", "Request X509 Certificate for uuid: " + uuid);

      JSONObject data = new JSONObject();

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      X509Certificate clientCert = configService.fetchClientX509Cert(uuid);
      String viewClient = clientCert.toString();
      data.put("cert", viewClient);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "getX509ClientCertificate", result.toString());
      debug.exit("console", CLASS_NAME, "getX509ClientCertificate");
      return result.toString();
  }

  /**
   * Lists server-side communication certificates, meaning the SSL and SPIKE default types matched
   * by ordinal. in_use is set when the alias equals either configured communication alias,
   * ignoring case. Aliases, subject components and the UUID are HTML-escaped before sending;
   * deleteCertificates converts some entities back with convertHtmlCharacters before it uses a
   * posted alias.
   */
  @SuppressWarnings("unchecked")
  private String getCommunicationCertificates() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getCommunicationCertificates()");
      JSONArray certificates = new JSONArray();
      KLMCertificate searchParams = new KLMCertificate();
      Vector deviceTypes = new Vector();
      deviceTypes.add(Integer.valueOf(KLMDeviceType.DefaultDeviceType.SSL.ordinal()));
      deviceTypes.add(Integer.valueOf(KLMDeviceType.DefaultDeviceType.SPIKE.ordinal()));
      searchParams.setDeviceTypes(deviceTypes);
      debug.trace("console", CLASS_NAME, "getCommunicationCertificates()", "Device types to search for: " + deviceTypes.toString());
      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
      int notificationDays = getNotificationDays();
      Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
      Map inUseAliases = getInUseCommunicationAliases();
      Iterator klmCertIte = klmCertList.iterator();
      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate)klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          Boolean inUse = false;
          if (certAlias.equalsIgnoreCase((String)inUseAliases.get(SSL_CERTALIAS))) {
              inUse = true;
          }
          if (certAlias.equalsIgnoreCase((String)inUseAliases.get(SPIKE_CERTALIAS))) {
              inUse = true;
          }
          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put(KS_ALIAS, TKLMUtil.escapeHtmlCharacters(certAlias));//Sanitize input
          certificate.put("deviceType", getCommunicationDeviceType(klmCertificate.getDeviceType()));
          certificate.put(IN_USE, inUse);
          certificate.put(EXPIRES,getDateValue(klmCertificate.getDeactivationDate()));
          certificate.put("status", getStatus(notificationDays, currentDate, klmCertificate));
          certificate.put(VALIDITY, Integer.toString(klmCertificate.getValidityDays()));
          // The algorithm field is left out, rather than sent as null, when the certificate has no
          // second algorithm value.
          if(klmCertificate.getAlgorithm2() != null) {
              certificate.put(ALGORITHM,klmCertificate.getAlgorithm2().toString());
          }
          Map optionalParams = klmCertificate.getSubjectNameComponents();
          certificate.put(CN, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(CN_PARAM)));//Sanitize input
          certificate.put(OU, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(OU_PARAM)));//Sanitize input
          certificate.put(ORG, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(ORG_PARAM)));//Sanitize input
          certificate.put(C_ALIAS, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(LOCALITY_PARAM)));//Sanitize input
          certificate.put(S_ALIAS, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(STATE_PARAM)));//Sanitize input
          certificate.put(CO_ALIAS, TKLMUtil.escapeHtmlCharacters((String)optionalParams.get(COUNTRY_PARAM)));//Sanitize input
          certificate.put(KS_UUID, TKLMUtil.escapeHtmlCharacters(klmCertificate.getUUID()));//Sanitize input
          certificates.add(certificate);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      // The full result goes to the trace only when PropertyChecker allows secret tags to be
      // shown; otherwise it is masked.
      if (PropertyChecker.shouldDisplaySecretTags()) {
          debug.trace("console", CLASS_NAME, "getCommunicationCertficates", "Result: " + result.toString());
      } else {
          debug.trace("console", CLASS_NAME, "getCommunicationCertficates", "Result: ******");
      }
      debug.exit("console", CLASS_NAME, "getCommunicationCertificates()");
      return result.toString();
  }

 /**
  * Formats in the JVM default time zone on a 24-hour clock. A null date becomes the text null, not
  * JSON null. A new formatter is built on each call, so no SimpleDateFormat, which is not
  * thread-safe, is shared between request threads.
  */
 protected String getDateValue(Date date){
      if (date == null)
          return "null";
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      return dateFormat.format(date).toString();
  }

  /**
   * Lists SSLClient and SPIKEClient certificates with the subject DN and a trust label from
   * getTrustedStatus. The status appears both joined to the expiry date and as its own status
   * field.
   */
  @SuppressWarnings("unchecked")
  private String getClientCertificates() throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "getClientCertificates()");
      JSONArray certificates = new JSONArray();
      KLMCertificate searchParams = new KLMCertificate();
      Vector deviceTypes = new Vector();
      deviceTypes.add(Integer.valueOf(KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()));
      deviceTypes.add(Integer.valueOf(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal()));
      searchParams.setDeviceTypes(deviceTypes);
      debug.trace("console", CLASS_NAME, "getClientCertificates()", "Device types to search for: " + deviceTypes.toString());
      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      Collection klmCertList = keyCertManagement.searchCertificates(searchParams);
      int notificationDays = getNotificationDays();
      Date currentDate = TKLMUtil.formatDateToUTC(Calendar.getInstance().getTime());
      Iterator klmCertIte = klmCertList.iterator();
      while (klmCertIte.hasNext()) {
          KLMCertificate klmCertificate = (KLMCertificate)klmCertIte.next();
          String certAlias = klmCertificate.getAlias();
          OrderedJSONObject certificate = new OrderedJSONObject();
          certificate.put(KS_ALIAS, certAlias);
          certificate.put("deviceType", getCommunicationDeviceType(klmCertificate.getDeviceType()));
          certificate.put(SUBJECT_DISTINGUISHED_NAME, formSubjectDistinguishedName(klmCertificate));
          String status = getStatus(notificationDays, currentDate, klmCertificate);
          certificate.put(EXPIRES,klmCertificate.getDeactivationDate().toString()+"$"+status);
          certificate.put(TRUSTED, getTrustedStatus(klmCertificate.getTrusted()));
          certificate.put(VERSION,klmCertificate.getVersion());
          certificate.put(VALIDITY,Integer.toString(klmCertificate.getValidityDays()));
	  certificate.put(STATUS, status);
          certificates.add(certificate);
      }

      JSONObject result = new JSONObject();
      result.put(ITEMS, certificates);
      debug.trace("console", CLASS_NAME, "getClientCertficates", "Result: " + result.toString());
      debug.exit("console", CLASS_NAME, "getClientCertificates()");
      return result.toString();
  }

  /**
   * Any failure while reading the setting is swallowed and 30 is reported, so this action always
   * returns a success result.
   */
  private String getCertNotifyDays() {
      debug.entry("console", CLASS_NAME, "getCertNotifyDays()");
      int notificationDays = NOTIFICATION_DAYS_DEFAULT;
      try {
          notificationDays = getNotificationDays();
      } catch (Exception e) {
      }

      JSONObject data = new JSONObject();
      data.put("notificationDays", notificationDays);
      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(), "", "");
      debug.trace("console", CLASS_NAME, "getCertNotifyDays()", result.toString());
      return result.toString();
  }

  /**
   * Returns the named template's default values keyed by attribute name with the _DEFAULT suffix
   * removed: a key validity_DEFAULT becomes validity, and a key without the suffix is kept as it
   * is. Since indexOf finds the first occurrence, everything from the first _DEFAULT onward is
   * cut. Each default alias checkbox is pre-set to on only when the device type has no such
   * default yet.
   */
  private String getDefaultTemplate(HttpServletRequest request,String templateName) throws KLMException, IOException {
      debug.entry("console","CertificateServlet", "getDefaultTemplate()");

      String deviceType = request.getParameter("deviceType");
      JSONObject prop = new JSONObject();
      TemplateServiceMBeanHelper templateService = new TemplateServiceMBeanHelper();
      // The cast goes through Object because a direct cast from the service's declared return type
      // would not compile. It still fails at run time if the object is of another kind.
      KLMUITemplate template = (KLMUITemplate)(Object)templateService.getTemplate(templateName);
      Map defaults = template.getDefaults();
      Iterator itr = defaults.keySet().iterator();
      while (itr.hasNext()) {
          String key = (String)itr.next();
          String attr = key.endsWith(_DEFAULT) ? key.substring(0, key.indexOf(_DEFAULT))
                                          : key;
          prop.put(attr,defaults.get(key));
      }
      Map defaultAliases = getDefaultAliases(deviceType);
      String defaultAlias1 = (String)defaultAliases.get(DEFAULT_ALIAS1);

      if (defaultAlias1 == null || defaultAlias1.trim().length() == 0 ) {
          prop.put(DEFAULT_ALIAS1, CHECKED);
      }
      String defaultAlias2 = (String)defaultAliases.get(DEFAULT_ALIAS2);
      if (defaultAlias2 == null || defaultAlias2.trim().length() == 0 ) {
          prop.put(DEFAULT_ALIAS2, CHECKED);
      }

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, prop.toString(), "", "");
      return result.toString();
  }

  /**
   * Resolves the device type name to its instance ID, then asks for the number of devices
   * referencing the certificate with this alias under that type. Returns the number as count.
   */
  private String getDevicesRefCert(String deviceType, String alias) throws KLMException, IOException {
      debug.entry("console","CertificateServlet", "getDevicesRefCert()");

      DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
      int deviceTypeId = deviceService.lookupDeviceType(deviceType).getInstanceId();

      JSONObject prop = new JSONObject();

      KLMCertificate certTemplate = new KLMCertificate();
      certTemplate.setDeviceType(deviceTypeId);
      certTemplate.setAlias(alias);
      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      int count = keyCertManagement.countDevicesReferencingCert(certTemplate);
      prop.put("count", count);
      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, prop.toString(), "", "");
      return result.toString();
  }

  /**
   * Returns the field's toString value, or an empty string when the field is absent or null, so
   * callers test against an empty string and never get null. For example, a numeric 365 comes back
   * as 365 in text.
   */
  private String getPropertyFromJSONObject(JSONObject jsonObj, String propertyName) {
      String propertyVal = "";
      Object propObj = jsonObj.get(propertyName);
      if (propObj != null) {
          propertyVal = propObj.toString();
      }
      return propertyVal;
  }

  /**
   * Generates a self-signed certificate or a certificate request in the configured keystore. Then,
   * for device types outside one base family and other than the SSL and SPIKE labels, it stores
   * the new alias, lowercased, as default or partner alias when those boxes are checked. Returns
   * false only when such an update failed and the error response has already been written.
   */
  private boolean createCertificate(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException{
      debug.entry("console","CertificateServlet", "createCertificate()");
 
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String deviceType = request.getParameter("deviceType");
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
      String certType = getPropertyFromJSONObject(formData, CERT_RADIO);
      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
      String commonName = getPropertyFromJSONObject(formData, CN);
      String validity = getPropertyFromJSONObject(formData, VALIDITY);
      String algorithm = getPropertyFromJSONObject(formData, ALGORITHM);
      // Blank optional subject fields are passed as null instead of empty strings.
      String ou = (getPropertyFromJSONObject(formData, OU).equals("")) ? null : getPropertyFromJSONObject(formData, OU);
      String org = (getPropertyFromJSONObject(formData, ORG).equals("")) ? null : getPropertyFromJSONObject(formData, ORG);
      String city = (getPropertyFromJSONObject(formData, C_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, C_ALIAS);
      String state = (getPropertyFromJSONObject(formData, S_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, S_ALIAS);
      String country = (getPropertyFromJSONObject(formData, CO_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, CO_ALIAS);

      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();

      if (certType.equals(SELF_SIGNED)) {
          keyCertManagement.generateSelfSignedCertificate(deviceType, certAlias, commonName, ou, org, city,
                                                          state, null, country, validity, keyStoreName,algorithm);
      } else if (certType.equals(REQUEST_CERT)) {
          keyCertManagement.generateCertificateRequest(deviceType, certAlias, commonName, ou, org, city,
                                                       state, null, country, validity, keyStoreName, null,algorithm);
      }

      // Do not change the defaults for DS8K device families or SSL/SPIKE device types
      DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
      int deviceFamilyId = deviceService.lookupDeviceType(deviceType).getBaseDeviceFamily();
      // The device type is looked up again after generation to decide whether default aliases
      // apply.
      if (KLMDeviceType.BaseDeviceFamily.DS8K.ordinal() != deviceFamilyId
	  && !CertificateServlet.SSL.equals(deviceType)
	  && !CertificateServlet.SPIKE.equals(deviceType)) { 
	  String defaultAlias1 = getPropertyFromJSONObject(formData, DEFAULT_ALIAS1);
	  if (defaultAlias1.contains(CHECKED)) {
	      try {
		  // Stored lowercased, which is why the listing methods compare aliases ignoring case.
		  configService.updateConfigEntry(CertificateServlet.DEFAULT_ALIAS1_PROPERTY, certAlias.toLowerCase(), deviceType);
	      } catch (KLMException e) {
                  ServletUtil.handleException(CLASS_NAME, "createCertificate()", new KLMException("CTGKM1213E", e), request, response);
		  // The certificate generated above is not removed; only the default setting failed.
		  return false;
	      }
	  }
      
	  String defaultAlias2 = getPropertyFromJSONObject(formData, DEFAULT_ALIAS2);
	  if (defaultAlias2.contains(CHECKED)) {
	      try {
		  configService.updateConfigEntry(CertificateServlet.DEFAULT_ALIAS2_PROPERTY, certAlias.toLowerCase(), deviceType);
	      } catch (KLMException e) {
                  ServletUtil.handleException(CLASS_NAME, "createCertificate()", new KLMException("CTGKM1214E", e), request, response);
		  return false; 
	      }
	  }
      }
      debug.exit("console", CLASS_NAME, "createCertificate()");
      return true; 
 }

  /**
   * Generates the server certificate for the SSL/KMIP or IKEv2-SCSI label, then records its alias
   * as the configured in-use alias of that type.
   */
  private void createCommunicationCertificate(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException, KLMAuthorizationException{
      debug.entry("console", CLASS_NAME, "createCommunicationCertificate()");
      
      // The session attribute isXSRFTokenValid must have been set earlier in the session. When it
      // is false, the status is set to 403 and an exception is thrown before any form data is
      // read.
      boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
      debug.trace("console", CLASS_NAME, "createCommunicationCertificate()", "isXSRFTokenValid :" + isXSRFTokenValid);

      if (!isXSRFTokenValid) {
          response.setStatus(403);
          throw new KLMAuthorizationException();
      }
      
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String deviceType = request.getParameter("deviceType");
      // Labels the client sends are mapped to internal type names; any other value is passed
      // through unchanged.
      if (deviceType.equalsIgnoreCase(CertificateServlet.SSL)) {
          deviceType = KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName();
      } else if (deviceType.equalsIgnoreCase(CertificateServlet.SPIKE)) {
          deviceType = KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName();
      }
      debug.trace("console", CLASS_NAME, "createCommunicationCertificate()",  "Create a " + deviceType + " certificate");
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
      String certType = getPropertyFromJSONObject(formData, CERT_RADIO);
      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
      String commonName = getPropertyFromJSONObject(formData, CN);
      String ou = (getPropertyFromJSONObject(formData, OU).equals("")) ? null : getPropertyFromJSONObject(formData, OU);
      String org = (getPropertyFromJSONObject(formData, ORG).equals("")) ? null : getPropertyFromJSONObject(formData, ORG);
      String city = (getPropertyFromJSONObject(formData, C_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, C_ALIAS);
      String state = (getPropertyFromJSONObject(formData, S_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, S_ALIAS);
      String country = (getPropertyFromJSONObject(formData, CO_ALIAS).equals("")) ? null : getPropertyFromJSONObject(formData, CO_ALIAS);
      String validity = getPropertyFromJSONObject(formData, VALIDITY);
      String algorithm = getPropertyFromJSONObject(formData, ALGORITHM);

      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      if (certType.equals(SELF_SIGNED)) {
          keyCertManagement.generateSelfSignedCertificate(deviceType, certAlias, commonName, ou, org, city,
                                                          state, null, country, validity, keyStoreName, algorithm);
      } else if (certType.equals(REQUEST_CERT)) {
          keyCertManagement.generateCertificateRequest(deviceType, certAlias, commonName, ou, org, city,
                                                       state, null, country, validity, keyStoreName, null,algorithm);
      }

      if (deviceType.equals(KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName())) {
          // Checked before the alias is written, so configuring the first SSL certificate also
          // sets user.gui.init.config to true; later replacements leave it alone.
          if (configService.getConfigEntry(SSL_CERTALIAS) == null) {
              configService.updateConfigEntry(USER_INIT_CONFIG, true);
          }
          configService.updateConfigEntry(SSL_CERTALIAS, certAlias, null);
      } else if (deviceType.equals(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())) {
          configService.updateConfigEntry(SPIKE_CERTALIAS, certAlias, null);
      }
      debug.exit("console", CLASS_NAME, "createCommunicationCertificate()");
  }

  /**
   * Imports a certificate file into the keystore named in the form, under the given alias and
   * device group. The client sends a masked path, which is unmasked before the existence check. A
   * missing path or a directory raises CTGKM3506E carrying the masked form again.
   */
  private String importCertificate(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "importCertificate()");
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String certAlias = (String)formData.get(CERT_ALIAS);
      String certFile = getPropertyFromJSONObject(formData, "import_path_id_browsetext");
      String keystore = (String)formData.get(KEYSTORE);
      String deviceGroup = (String)formData.get("deviceType");
      debug.trace("console", CLASS_NAME, "importCertificate","Import for " + certAlias + "; File: " + certFile);
      // The unmasked path is what is checked and handed to the import; only the error message uses
      // the masked form.
      certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
      File importFile = new File(certFile);
      if(importFile.exists() && !importFile.isDirectory()){
        KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
        keyCertManagement.importCertificate(certFile, null, certAlias, keystore, deviceGroup, null);
        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
        debug.exit("console", CLASS_NAME, "importCertificate()");
        return result.toString();
      } else{
        throw new KLMException("CTGKM3506E", new Object[] {SKLMDataPathMaskHandler.getInstance().mask(certFile)});
      }
  }

  /**
   * Imports a client certificate into the configured keystore, then looks it up by alias to get
   * its UUID and sets its trust from the trusted checkbox. The path is unmasked and checked the
   * same way as in importCertificate.
   */
  private String importClientCertificate(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "importClientCertificate()");
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      
      String deviceType = request.getParameter("deviceType");
      if (deviceType.equalsIgnoreCase(CertificateServlet.SSLCLIENT)) {
          deviceType = KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName();
      } else if (deviceType.equalsIgnoreCase(CertificateServlet.SPIKECLIENT)) {
          deviceType = KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName();
      }

      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
      String certFile = getPropertyFromJSONObject(formData, "import_path_id_browsetext");
      debug.trace("console", CLASS_NAME, "importClientCertificate", "Import Client Certificate, " + certAlias + ", of type: " + deviceType);

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);

      certFile = SKLMDataPathMaskHandler.getInstance().unmask(certFile);
      File importFile = new File(certFile);
      if (importFile.exists() && !importFile.isDirectory()){
	  KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
	  debug.trace("console", CLASS_NAME, "importClientCertificate","Import for " + certAlias + "; File: " + certFile + "; Device TYpe: " + deviceType);

	  keyCertManagement.importCertificate(certFile, null, certAlias, keyStoreName, deviceType, null);
	  JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

	  // Get UUID and set Trust
	  KLMCertificate cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);
	  // The search runs against the same keystore and alias just used for the import, so the new
	  // certificate is the one found.
	  String uuid = cert.getUUID();
	  debug.trace("console", CLASS_NAME, "importClientCertificate", "Client import created cert, " + certAlias + ", with UUID: " + uuid);
	  // Gives 1 when the box is checked and 0 otherwise; the number is compared with the int value
	  // of TRUSTED to choose between the two flags.
	  int trust = getPropertyFromJSONObject(formData, TRUSTED).contains(CHECKED) ? 1 : 0;
	  try {
	      debug.trace("console", CLASS_NAME, "importClientCertificate", "Set trust for " + certAlias + ": " + trust);
	      KLMCertificate certTemplate = new KLMCertificate();
	      if (trust == KLMCertificate.TRUSTED.intValue()) {
		  certTemplate.setTrusted(KLMCertificate.TRUSTED);
	      } else {
		  certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
	      }
	      keyCertManagement.updateCertificate(uuid, certTemplate);
	  } catch (Exception e) {
	      debug.trace("console", CLASS_NAME, "importClientCertificate", "Setting Trust failed with" + e);
	      // The import is not undone. The client gets a warning result with key trustSetError and
	      // the exception text instead of a failure.
	      result = new JSONResult(JSONResult.RESULT_CODE_WARNING, "", "trustSetError", e.getMessage());
	      debug.exit("console", CLASS_NAME, "importClientCertificate()");
	      return result.toString();
	  }
	  debug.exit("console", CLASS_NAME, "importClientCertificate()");
	  return result.toString();
      } else {
	  throw new KLMException("CTGKM3506E", new Object[] {SKLMDataPathMaskHandler.getInstance().mask(certFile) });
      }
  }

  /**
   * Handles two kinds of edit. For the SSL, SPIKE, SSL unknown and SSL conflicted labels, it may
   * retype an unknown certificate that is marked in use to SSL, and then records the in-use alias.
   * For other device types, it moves the certificate to the device type chosen in the form,
   * keeping the current one when that field is blank, and passes the posted version. When the
   * resulting type belongs to one base family, it also updates the default and partner aliases
   * through updateConfigProperties.
   */
  @SuppressWarnings("deprecation")
  private void modifyCertificate(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console","CertificateServlet", "modifyCertificate()");
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String deviceType = request.getParameter("deviceType");
      debug.trace("console", "CertificateServlet", "modifyCertificate()", "formData: " + formData);
      debug.trace("console", "CertificateServlet", "modifyCertificate()", "current DeviceType: " + deviceType);

      if (deviceType.equalsIgnoreCase(CertificateServlet.SSL)
	  || deviceType.equalsIgnoreCase(CertificateServlet.SSLUNKNOWN)
	  || deviceType.equalsIgnoreCase(CertificateServlet.SSLCONFLICTED)
	  || deviceType.equalsIgnoreCase(CertificateServlet.SPIKE)) {
	  // Only an SSLUNKNOWN certificate with in_use checked is retyped. It is found by alias in the
	  // configured keystore, and nothing changes if the search returns null.
	  String inUse = getPropertyFromJSONObject(formData, IN_USE);
	  if (deviceType.equalsIgnoreCase(CertificateServlet.SSLUNKNOWN)
	      && inUse.contains(CHECKED)) {
	      // An SSLUNKNOWN certificate marked as in use becomes an SSL server certificate.
	      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
	      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
	      
	      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);

	      String keyStoreName = configService.getConfigEntry(KEYSTORE_NAME).toString();
	      KLMCertificate klmCertificate = keyCertManagement.searchCertificate(certAlias, keyStoreName);

	      if (klmCertificate != null) {
		  String uuid = klmCertificate.getUUID();

		  // A new template that carries only the device type and is sent with the UUID of the
		  // certificate found above.
		  klmCertificate = new KLMCertificate();
		  klmCertificate.setDeviceType(KLMDeviceType.DefaultDeviceType.SSL.ordinal());
		  debug.trace("console", "CertificateServlet", "modifyCertificate()", "Set cert " + certAlias + " to deviceType SSLSERVER");
		  keyCertManagement.updateCertificate(uuid, klmCertificate);
	      }
	  }
	  updateCommunicationCertProperty(deviceType, formData);
      } else {
	  KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      
	  String newDeviceType = getPropertyFromJSONObject(formData, "deviceType");
	  if (newDeviceType != null && !"".equals(newDeviceType)) {
	      deviceType = newDeviceType;
	  }

	  String uuid = getPropertyFromJSONObject(formData, UUID);
	  String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
	  // The version must be an integer string. An empty or missing field throws
	  // NumberFormatException, which doPost reports as a modify failure.
	  int version = Integer.valueOf(getPropertyFromJSONObject(formData, VERSION)).intValue();
      
	  // Set new device type
	  KLMDeviceType devType = new DeviceServiceMBeanHelper().lookupDeviceType(deviceType);
	  // Unknown and conflicted are never written as a new type. In that case the type posted in
	  // originalDeviceType decides, below, whether default aliases are updated.
	  if (devType.getInstanceId() != (KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) 
	      && devType.getInstanceId() != (KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())) {
	      KLMCertificate klmCertificate = new KLMCertificate();
	      klmCertificate.setAlias(certAlias);
	      klmCertificate.setVersion(version);
	      klmCertificate.setDeviceType(devType.getInstanceId());
	      debug.trace("console", "CertificateServlet", "modifyCertificate()", "Set cert " + certAlias + " to deviceType " + newDeviceType);
	      keyCertManagement.updateCertificate(uuid, klmCertificate);
	  }

	  // Look up current deviceType
	  if (devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) 
	      || devType.getInstanceId() == (KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal())) {
	      String origDeviceType = getPropertyFromJSONObject(formData, CertificateServlet.ORIGINAL_DEVICE_TYPE);
	      devType = new DeviceServiceMBeanHelper().lookupDeviceType(origDeviceType);
	  }

	  // Compared by family name, so only device types of that one base family store default and
	  // partner aliases through this path.
	  if (devType.getBaseDeviceFamilyName().equals(KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName())) {
	      updateConfigProperties(devType.getName(), formData);
	  }
      }
      debug.exit("console", CLASS_NAME, "modifyCertificate()");
  }

    /**
     * After the XSRF check, sets the trusted flag of an SSLClient or SPIKEClient certificate,
     * found by alias in the configured keystore. Other device types skip the change but still get
     * a success result.
     */
    @SuppressWarnings("deprecation")
    private String modifyClientCertificate(HttpServletRequest request, HttpServletResponse response) throws JMRuntimeException, KLMException, IOException {
	debug.entry("console", "CertificateServlet", "modifyClientCertificate()");
	JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
	String deviceType = request.getParameter("deviceType");

	// CSRF check
	boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
      	debug.trace("console", CLASS_NAME, "deleteCertificates()", "isXSRFTokenValid :" + isXSRFTokenValid);
	if (!isXSRFTokenValid) {
	    response.setStatus(403);
	    throw new KLMAuthorizationException();
	}

	// Only the client labels change trust; the checkbox value decides between TRUSTED and
	// NOT_TRUSTED, as in importClientCertificate.
	if (deviceType.equalsIgnoreCase(CertificateServlet.SSLCLIENT)
	    || deviceType.equalsIgnoreCase(CertificateServlet.SPIKECLIENT)) {
	    String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);

	    ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
	    String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
	    KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
	    KLMCertificate cert = keyCertManagement.searchCertificate(certAlias, keyStoreName);

	    String uuid = cert.getUUID();
	    int trust = getPropertyFromJSONObject(formData, TRUSTED).contains(CHECKED) ? 1 : 0;
	    debug.trace("console", CLASS_NAME, "modifyClientCertificate", "Set trust for " + certAlias + ": " + trust);
	    KLMCertificate certTemplate = new KLMCertificate();
	    if (trust == KLMCertificate.TRUSTED.intValue()) {
		certTemplate.setTrusted(KLMCertificate.TRUSTED);
	    } else {
		certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
	    }
	    keyCertManagement.updateCertificate(uuid, certTemplate);
	} 

	JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

	debug.exit("console", CLASS_NAME, "modifyClientCertificate()");
	return result.toString();
    }

  /**
   * Accepts the pending client certificate identified by the uuid parameter and names it with the
   * ks_alias value from the form.
   */
  private String acceptPendingClientCert(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "acceptPendingClientCert()");

      String uuid = request.getParameter(UUID);
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
      debug.trace("console", CLASS_NAME, "acceptPendingClientCert", "Accept Pending Client Certificate, giving it the name of " + certAlias);

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      configService.acceptPendingClientCert(uuid, certAlias);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

      debug.exit("console", CLASS_NAME, "acceptPendingClientCert()");
      return result.toString();
  }

  /**
   * Same as acceptPendingClientCert, but also passes the deviceType request parameter to the
   * configuration service.
   */
  private String acceptPendingClientCertWithDeviceType(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "acceptPendingClientCert()");

      String uuid = request.getParameter(UUID);
      String deviceType = request.getParameter("deviceType");
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
      debug.trace("console", CLASS_NAME, "acceptPendingClientCertWithDeviceType", "Accept Pending Client Certificate, giving it the name of " + certAlias);

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      configService.acceptPendingClientCertWithDeviceType(uuid, certAlias, deviceType);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

      debug.exit("console", CLASS_NAME, "acceptPendingClientCert()");
      return result.toString();
  }

  /**
   * Rejects the pending client certificate identified by the uuid parameter; no form data is read.
   */
  private String rejectPendingClientCert(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "rejectPendingClientCert()");

      String uuid = request.getParameter(UUID);
      debug.trace("console", CLASS_NAME, "rejectPendingClientCert", "Reject Pending Client Certificate for " + uuid);

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      configService.rejectPendingClientCert(uuid);

      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");

      debug.exit("console", CLASS_NAME, "rejectPendingClientCert()");
      return result.toString();
  }

  /**
   * After the XSRF check, deletes from the configured keystore each alias listed in the form's
   * rows array, one call per row. A failure stops the loop, so earlier rows stay deleted and later
   * ones are left untouched.
   */
  @SuppressWarnings("deprecation")
  private void deleteCertificates(HttpServletRequest request,HttpServletResponse response) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "deleteCertificates()");
      
      boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute("isXSRFTokenValid");
      debug.trace("console", CLASS_NAME, "deleteCertificates()", "isXSRFTokenValid :" + isXSRFTokenValid);

      if (!isXSRFTokenValid) {
          response.setStatus(403);
          throw new KLMAuthorizationException();
      }
      
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String keyStoreName = (String)configService.getConfigEntry(KEYSTORE_NAME);
      JSONObject formData = JSONObject.parse(request.getParameter("form_data"));
      // rows must be present and must be a JSON array whose elements are objects carrying
      // ks_alias.
      JSONArray tableRows = (JSONArray)formData.get(ROWS_DATA);
      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      Iterator tableRowsIte = tableRows.iterator();
      while (tableRowsIte.hasNext()) {
          JSONObject rowData = (JSONObject)tableRowsIte.next();
          // Listings may send aliases HTML-escaped, so some entities are turned back into
          // characters before the alias is used.
          String certAlias = convertHtmlCharacters(getPropertyFromJSONObject(rowData, KS_ALIAS));
          debug.trace("console", CLASS_NAME, "deleteCertificates", "Cert Alias: " + certAlias);
          KLMCertificate klmCert = new KLMCertificate();
          klmCert.setAlias(certAlias);
          klmCert.setKeyStoreName(keyStoreName);
          keyCertManagement.destroyCertificate(klmCert);
      }
      debug.exit("console", CLASS_NAME, "deleteCertificates()");
  }

  /**
   * Marks the certificate with the uuid parameter as NotToNotify. queryExpiredCertificates asks
   * only for ToNotify certificates, so this one no longer appears in expiry lists or counts.
   */
  @SuppressWarnings("deprecation")
  private void certExpireNoNotify(HttpServletRequest request) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "certExpireNoNotify()");

      String uuid = request.getParameter("uuid");

      KeyCertManagementMBeanHelper keyCertManagement = new KeyCertManagementMBeanHelper();
      KLMCertificate klmCert = new KLMCertificate();
      klmCert.setNotify(KLMCertificate.NotToNotify);
      keyCertManagement.updateCertificate(uuid, klmCert);

      debug.exit("console", CLASS_NAME, "certExpireNoNotify()");
  }

  /**
   * Sets or clears the default (alias 1) and partner (alias 2) entries for a device type, passing
   * deviceTypeVersion with each write. A checked box stores the alias lowercased. An unchecked box
   * deletes the entry only when it currently names this certificate, so unchecking one certificate
   * never clears another's default. A ConcurrentUpdateException becomes KLMException CTGKM1209E.
   */
  @SuppressWarnings("deprecation")
  private void updateConfigProperties(String deviceType, JSONObject formData) throws JMRuntimeException, KLMException, IOException {
      debug.entry("console", CLASS_NAME, "updateConfigProperties()");

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);

      String defaultAlias1 = getPropertyFromJSONObject(formData, DEFAULT_ALIAS1);
      int deviceTypeVersion = Integer.parseInt(getPropertyFromJSONObject(formData, "deviceTypeVersion"));
      try {
	  if (defaultAlias1.contains(CHECKED)) {
	      debug.trace("console", CertificateServlet.CLASS_NAME, "updateConfigProperties()", "Set " + certAlias + " as system default cert for deviceGroup " + deviceType);
	      if (configService.updateConfigEntry(Integer.valueOf(deviceTypeVersion), CertificateServlet.DEFAULT_ALIAS1_PROPERTY, certAlias.toLowerCase(), deviceType)) {
		  // Each successful write raises the version by one, so the next write passes the updated
		  // value. Starting at 7, the alias 1 write uses 7 and the alias 2 write then uses 8.
		  deviceTypeVersion++;
	      }
	  } else {
	      String existingDefaultAlias1 = (String)configService.getConfigEntry(CertificateServlet.DEFAULT_ALIAS1_PROPERTY, deviceType);
	      if (existingDefaultAlias1 != null && existingDefaultAlias1.equalsIgnoreCase(certAlias)) {
		  debug.trace("console", CertificateServlet.CLASS_NAME, "updateConfigProperties()", "Set " + certAlias + " to no longer be system default cert for deviceGroup " + deviceType);
		  if (configService.deleteConfigEntry(Integer.valueOf(deviceTypeVersion), CertificateServlet.DEFAULT_ALIAS1_PROPERTY, deviceType)) {
		      deviceTypeVersion++;
		  }
	      }
	  }
      
	  String defaultAlias2 = getPropertyFromJSONObject(formData, DEFAULT_ALIAS2);     
	  if (defaultAlias2.contains(CHECKED)) {
	      debug.trace("console", CertificateServlet.CLASS_NAME, "updateConfigProperties()", "Set " + certAlias + " as system partner cert for deviceGroup " + deviceType);
	      if (configService.updateConfigEntry(Integer.valueOf(deviceTypeVersion), CertificateServlet.DEFAULT_ALIAS2_PROPERTY, certAlias.toLowerCase(), deviceType)) {
		  deviceTypeVersion++;
	      }
	  } else {
	      String existingDefaultAlias2 = (String)configService.getConfigEntry(CertificateServlet.DEFAULT_ALIAS2_PROPERTY, deviceType);
	      if (existingDefaultAlias2 != null && existingDefaultAlias2.equalsIgnoreCase(certAlias)) {
		  debug.trace("console", CertificateServlet.CLASS_NAME, "updateConfigProperties()", "Set " + certAlias + " to no longer be system partner cert for deviceGroup " + deviceType);
		  // This is the last possible write, so its result no longer affects the version.
		  configService.deleteConfigEntry(Integer.valueOf(deviceTypeVersion), CertificateServlet.DEFAULT_ALIAS2_PROPERTY, deviceType);
	      }
	  }
      } catch (ConcurrentUpdateException e) {
	  throw new KLMException("CTGKM1209E", e);
      }
      debug.exit("console", CLASS_NAME, "updateConfigProperties()");
  }

  /**
   * When in_use is checked, stores the lowercased alias as the SSL alias for the SSL, SSLUNKNOWN
   * and SSLCONFLICTED labels, or as the SPIKE alias for the SPIKE label. An unchecked box does
   * nothing, so this path replaces an in-use alias but never clears it.
   */
  private void updateCommunicationCertProperty(String type, JSONObject formData) throws JMRuntimeException, KLMException, IOException {
      String inUse = getPropertyFromJSONObject(formData, IN_USE);
      if (inUse.contains(CHECKED)) {
          ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
          String certAlias = getPropertyFromJSONObject(formData, KS_ALIAS);
	  if (type.equalsIgnoreCase(CertificateServlet.SSL)
	      || type.equalsIgnoreCase(CertificateServlet.SSLUNKNOWN)
	      || type.equalsIgnoreCase(CertificateServlet.SSLCONFLICTED)) {
	      configService.updateConfigEntry(CertificateServlet.SSL_CERTALIAS, certAlias.toLowerCase(), null);
	  } else if (type.equalsIgnoreCase(CertificateServlet.SPIKE)) {
	      configService.updateConfigEntry(CertificateServlet.SPIKE_CERTALIAS, certAlias.toLowerCase(), null);
	  }
      }
  }
  
  /**
   * Returns a map with default_alias1 and default_alias2, each holding the configured alias or an
   * empty string when unset or blank. The SSL and SPIKE labels have no defaults and return both
   * empty without any lookup. A device type the service cannot find throws CTGKM1209E.
   */
  private Map getDefaultAliases(String deviceType) throws JMRuntimeException, KLMException, IOException {
      Map prop = new HashMap();
      prop.put(DEFAULT_ALIAS1, "");
      prop.put(DEFAULT_ALIAS2, "");
      if (CertificateServlet.SSL.equals(deviceType)
	  || CertificateServlet.SPIKE.equals(deviceType)) {
	  return prop;
      }
      DeviceServiceMBeanHelper deviceService = new DeviceServiceMBeanHelper();
      KLMDeviceType deviceTypeObj = deviceService.lookupDeviceType(deviceType);
      if (deviceTypeObj == null) {
          throw new KLMException("CTGKM1209E");
      }
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String defaultAlias1 = (String)configService.getConfigEntry("drive.default.alias1", deviceType);
      String defaultAlias2 = (String)configService.getConfigEntry("drive.default.alias2", deviceType);
      if (defaultAlias1 != null && defaultAlias1.trim().length() > 0) {
          prop.put(DEFAULT_ALIAS1,defaultAlias1);
      }
      if (defaultAlias2 != null && defaultAlias2.trim().length() > 0) {
          prop.put(DEFAULT_ALIAS2,defaultAlias2);
      }

      return prop;
  }

  /**
   * Returns the configured SSL and SPIKE in-use aliases keyed by their configuration keys. An
   * unset or blank alias is stored as an empty string, so callers can compare without null checks.
   */
  private Map getInUseCommunicationAliases() throws JMRuntimeException, KLMException, IOException {
      Map prop = new HashMap();
      prop.put(SSL_CERTALIAS, "");
      prop.put(SPIKE_CERTALIAS, "");

      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String sslCertAlias = (String)configService.getConfigEntry(SSL_CERTALIAS);
      String spikeCertAlias = (String)configService.getConfigEntry(SPIKE_CERTALIAS);

      if (sslCertAlias != null && sslCertAlias.trim().length() > 0) {
          prop.put(SSL_CERTALIAS, sslCertAlias);
      }
      if (spikeCertAlias != null && spikeCertAlias.trim().length() > 0) {
          prop.put(SPIKE_CERTALIAS, spikeCertAlias);
      }

      return prop;
  }

  /**
   * Maps a device type ordinal to the label the client uses; an ordinal other than these six gives
   * an empty string.
   */
  private String getCommunicationDeviceType(int type) {
      String certType = "";
      if (type == KLMDeviceType.DefaultDeviceType.SSL.ordinal()) {
          certType = CertificateServlet.SSL;
      } else if (type == KLMDeviceType.DefaultDeviceType.SPIKE.ordinal()) {
          certType = CertificateServlet.SPIKE;
      } else if (type == KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()) {
          certType = CertificateServlet.SSLCLIENT;
      } else if (type == KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal()) {
          certType = CertificateServlet.SPIKECLIENT;
      } else if (type == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
          certType = CertificateServlet.SSLCONFLICTED;
      } else if (type == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
          certType = CertificateServlet.SSLUNKNOWN;
      }
      return certType;
  }

  /**
   * Any state other than TRUSTED, including unexpected values, yields notTrusted.
   */
  private String getTrustedStatus(int state) {
      String trusted = NOT_TRUSTED;
      if (state == KLMCertificate.TRUSTED.intValue()) {
          trusted = TRUSTED;
      } else if (state == KLMCertificate.NOT_TRUSTED.intValue()) {
          trusted = NOT_TRUSTED;
      }
      return trusted;
  }

  /**
   * Status rules in priority order: pending, then preactive (inactive), then compromised, then
   * expiry. With 30 notification days, a deactivation date 45 days ahead gives 1, one 10.5 days
   * ahead gives 2 because 10.5 is at most 30, and one already past gives 3. A certificate with no
   * deactivation date is normal unless an earlier rule applied.
   */
  private String getStatus(int notificationDays, Date currentDate,
                         KLMCertificate klmCertificate) {
    // First, check if the cert is pending
    if (klmCertificate.getPending() == 1) {
        return PENDING_STATUS;
    }

    // Next check if the key is inactive.
    if (klmCertificate.getState() == KLMConstants.KeyState_PREACTIVE) {
        return INACTIVE_STATUS;
    }

 if (klmCertificate.getState() == KLMConstants.KeyState_COMPROMISED) {
        return COMPROMISED_STATUS;
    }

    Date certExpDate = klmCertificate.getDeactivationDate();
    if (certExpDate != null) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(certExpDate);
        Date expirationDate = calendarDate.getTime();
        if (currentDate.after(expirationDate)) {
            return EXPIRED_STATUS;
        } else {
            // Float division keeps the fraction, so a gap of exactly 30.0 days still gives a
            // warning while 30.2 days does not.
            float expirationDays = ((expirationDate.getTime() -currentDate.getTime())/DAY);
            if(expirationDays <= notificationDays) {
                return WARNING_STATUS;
            }
        }
    }
    return NORMAL_STATUS;
  }

      /**
       * Reads certNotifyExpireInDays. A blank, missing or non-numeric value such as abc gives 30;
       * a negative number is returned unchanged.
       */
      private int getNotificationDays() throws KLMException {
      ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
      String notificationDays = (String)configService.getConfigEntry(CERT_NOTIFY_EXPIRE_IN_DAYS);
      if (notificationDays != null && notificationDays.trim().length() > 0) {
          try{
            return Integer.parseInt(notificationDays);
          } catch(NumberFormatException e){
            return NOTIFICATION_DAYS_DEFAULT;
          }
      } else {
          return NOTIFICATION_DAYS_DEFAULT;
      }
  }

  /**
   * Builds a DN from the non-empty subject components in the order CN, OU, O, L, ST, C, separated
   * by a comma and a space. For example, cn a and c b give CN=a, C=b, and no components give an
   * empty string. Values are joined as they are, without escaping.
   */
  private String formSubjectDistinguishedName(KLMCertificate cert) {
      String dn = "";
      Map dnParts = cert.getSubjectNameComponents();
      String CN = (String)dnParts.get("cn");
      if (CN != null && CN.length() > 0) {
          dn = "CN=" + CN;
      }
      String OU = (String)dnParts.get("ou");
      if (OU != null && OU.length() > 0) {
          if (dn.length() > 0) {
              dn += ", ";
          }
          dn += "OU=" + OU;
      }
      String O = (String)dnParts.get("o");
      if (O != null && O.length() > 0) {
          if (dn.length() > 0) {
              dn += ", ";
          }
          dn += "O=" + O;
      }
      String L = (String)dnParts.get("l");
      if (L != null && L.length() > 0) {
          if (dn.length() > 0) {
              dn += ", ";
          }
          dn += "L=" + L;
      }
      String ST = (String)dnParts.get("st");
      if (ST != null && ST.length() > 0) {
          if (dn.length() > 0) {
              dn += ", ";
          }
          dn += "ST=" + ST;
      }
      String C = (String)dnParts.get("c");
      if (C != null && C.length() > 0) {
          if (dn.length() > 0) {
              dn += ", ";
          }
          dn += "C=" + C;
      }

      return dn;
  }

  /**
   * Puts a space after every comma, including one that is already followed by a space: CN=a,O=b
   * becomes CN=a, O=b.
   */
  private String formatIssuerDistinguishedName(String issuerName) {
      String patternStr = ",";
      String replaceStr = ", ";

      Pattern pattern = null;
      Matcher matcher = null;

      pattern = Pattern.compile(patternStr);
      matcher = pattern.matcher(issuerName);

      return matcher.replaceAll(replaceStr);
  }

  /**
   * True only when cert.valiDATE reads true in any letter case. A KLMException while reading is
   * traced and counts as false.
   */
  private boolean certValidateProperty() {
      String certValidate = null;
      try {
          ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
          certValidate = (String)configService.getConfigEntry(CertificateServlet.CERT_VALIDATE_PROPERTY);
      } catch (KLMException e) {
          //Property could not be read
          debug.trace("console", CLASS_NAME, "validateCert", "Unable to read cert.valiDATE property");
      }
      return certValidate != null && certValidate.equalsIgnoreCase("true");
  }
  
  private void writeException(String messageId, String messageType, String message, String detailledMessage, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setHeader("Cache-Control", "no-store");
      response.setDateHeader("Expires", 0);
      ServletOutputStream out = response.getOutputStream();
      JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId, message + "<br/>" + ServletUtil.escapeHtmlCharacters(detailledMessage));
      out.print("/*" + result.toString() + "*/");
      out.flush();
      out.close();
  }

  /**
   * Turns &nbsp;, &lt;, &gt; and &quot; back into a space, a less-than sign, a greater-than sign
   * and a single quote; other entities are left as they are. The value must not be null.
   */
  protected static String convertHtmlCharacters(String value) {
      String returnValue = value.replace("&nbsp;", " ");
      returnValue = returnValue.replace("&lt;", "<");
      returnValue = returnValue.replace("&gt;", ">");
      returnValue = returnValue.replace("&quot;", "\'");
      return returnValue;
  }
}
