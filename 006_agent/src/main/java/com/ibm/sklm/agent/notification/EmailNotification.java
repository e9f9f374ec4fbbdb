package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text notices through an SMTP server that requires login. Each call builds its own
 * mail session from the values given at construction.
 */
public class EmailNotification {

	private static AgentLogger debug = AgentLogger.getInstance();
	private final static String CLASS_NAME = EmailNotification.class.getName();

	private String SMTP_HOST;
	private String SMTP_PORT;
	private String SENDER_EMAIL_ADDRESS;
	private String SENDER_EMAIL_PASSWORD;
	private String RECIPIENT_MAIL_ADDRESS;

	/**
	 * Creates a notification service that sends mails through the given SMTP
	 * server from the sender to the recipient.
	 */
	public EmailNotification(String smtpHost, String smtpPort, String senderEmailAddress, String senderEmailPassword,
			String recipientMailAddress) {
		SMTP_HOST = smtpHost;
		SMTP_PORT = smtpPort;
		SENDER_EMAIL_ADDRESS = senderEmailAddress;
		SENDER_EMAIL_PASSWORD = senderEmailPassword;
		RECIPIENT_MAIL_ADDRESS = recipientMailAddress;
	}

	// If the E Mail configuration is not valid, the user is not notified
	private boolean isEMailDetailsValid() {
		String methodName = "isEMailDetailsValid()";
		debug.entry("all", CLASS_NAME, methodName);
		// TODO: Check for valid values.
		boolean isValid = true;
		debug.exit("all", CLASS_NAME, methodName);
		return isValid;
	}

	/**
	 * Notifies the SKLM user (administrator) by email.
	 */
	public boolean notifyUser(String messageSubject, String messageText) {
		String methodName = "notifyUser()";
		debug.entry("all", CLASS_NAME, methodName);

		if (!isEMailDetailsValid()) {
			debug.trace("all", CLASS_NAME, methodName, "Email configuration values are not valid.");
			return false;
		}

		Properties emailProperties = new Properties();
		emailProperties.put("mail.smtp.host", SMTP_HOST);
		emailProperties.put("mail.smtp.port", SMTP_PORT);
		// With this socket factory the SMTP connection is SSL from the first byte, so SMTP_PORT
		// must be a port that expects implicit TLS.
		emailProperties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		// With auth on, the session asks the authenticator below for credentials, and the sender
		// address also serves as the login name.
		emailProperties.put("mail.smtp.auth", "true");

		emailProperties.put("mail.debug", "true");

		Session userAuthSession = Session.getInstance(emailProperties, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(SENDER_EMAIL_ADDRESS, SENDER_EMAIL_PASSWORD);
			}
		});

		try {
			// MimeMessage is subclass of Message
			// Let us use MimeMessage to represent the email contents
			Message mimeMessage = new MimeMessage(userAuthSession);
			// set from field in the email from the constructor
			mimeMessage.setFrom(new InternetAddress(SENDER_EMAIL_ADDRESS));
			// set to field in the email from the constructor
			mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(RECIPIENT_MAIL_ADDRESS));
			// add subject
			mimeMessage.setSubject(messageSubject);
			// add text
			mimeMessage.setText(messageText);
			// finally send the Email using the Transport Class
			Transport.send(mimeMessage);
			debug.trace("all", CLASS_NAME, methodName, "Notified '" + RECIPIENT_MAIL_ADDRESS
					+ "' over email by '" + SENDER_EMAIL_ADDRESS + "'.");
		} catch (MessagingException e) {
			// Send failures are only logged. The caller gets false, nothing is rethrown, and the
			// exit trace is skipped.
			debug.trace("all", CLASS_NAME, methodName, e);
			return false;
		}

		debug.exit("all", CLASS_NAME, methodName);
		return true;
	}

}
