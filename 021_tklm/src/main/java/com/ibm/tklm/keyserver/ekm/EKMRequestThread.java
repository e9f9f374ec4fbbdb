/*
 * Runs one transport start request on its own thread, choosing what to do by comparing action with
 * entries of the decoded string table. One action starts the TCP transport and then, in a separate
 * try, the SSL transport; another starts only TCP; a third starts only SSL. Each start calls
 * ServerListener.handleRequest with the stored alias and password, records 1 or -1 in the server's
 * static started flags, and writes an audit event or message. The TCP starts and the standalone
 * SSL start also copy the listener's manager, and that manager's debug, config and audit objects,
 * into the server. An action matching no entry does nothing.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.keyserver.ekm.transport.SslTransportException;
import com.ibm.tklm.keyserver.ekm.transport.TcpTransportException;

class EKMRequestThread extends Thread {
	private String[] parts;
	private String alias;
	private String password;
	private String action;
	/**
	 * Target of the start: its manager, debug, config and audit references are replaced after a
	 * successful request, and its messages and audit methods report each outcome.
	 */
	final EKMServer server;

	/**
	 * Filled once by the static block below; run reads it only by fixed index, both to match
	 * action and to get the lookup keys passed to getString and the trace arguments, so every
	 * index must stay in step with the packed order.
	 */
	private static final String[] stringTable;
	static {
		// Decodes the packed string table; every chunk after the first is
		// preceded by its length, and the table is packed in two parts
		String[] _tmp_table_ = new String[19];
		String _s_ = "";
		int _appendIndex_ = 0;
		int _l_ = _s_.length();
		int _increment_ = 15;
		int _key_ = 0x22;
		boolean _secondPart_ = false;
		int i = -1;
		while (true) {
			i++;
			char[] _result_ = _s_.substring(i, i + _increment_)
					.toCharArray();
			for (int _charIdx_ = 0; _charIdx_ < _result_.length; _charIdx_++) {
				// Each character is XORed with the current key combined with a mask chosen by its
				// index modulo 7, so the mask pattern repeats every seven characters.
				_result_[_charIdx_] = (char) (_result_[_charIdx_] ^ (_key_ ^ ((_charIdx_ % 7 == 0) ? 0x7A
						: (_charIdx_ % 7 == 1) ? 0x36
								: (_charIdx_ % 7 == 2) ? 0x43
										: (_charIdx_ % 7 == 3) ? 0x15
												: (_charIdx_ % 7 == 4) ? 0x1A
														: (_charIdx_ % 7 == 5) ? 0x4D
																: 0x1C)));
			}
			_tmp_table_[_appendIndex_++] = new String(_result_).intern();
			// Advancing i past the chunk lands on the next chunk's length character; the i++ at
			// the top of the loop then skips it before the next substring is taken.
			if ((i += _increment_) < _l_) {
				_increment_ = (int) _s_.charAt(i);
				continue;
			}
			if (_secondPart_)
				break;
			// The second part restarts the scan with its own first chunk length of 10 and key
			// 0x53, and appends to the same table after the first part's entries.
			_secondPart_ = true;
			_s_ = "";
			_l_ = _s_.length();
			_increment_ = 10;
			i = -1;
			_key_ = 0x53;
		}

		stringTable = _tmp_table_;
	}

	public EKMRequestThread(EKMServer server, String alias, String password,
			String action) {
		this.server = server;
		this.alias = alias;
		this.password = password;
		this.action = action;
	}

	/**
	 * At most one branch runs; if action is null, equals throws NullPointerException before any
	 * request is made.
	 */
	public synchronized void run() {
		if (action.equals(stringTable[18])) {
			try {
				// The request type here differs from the matched action value because this branch
				// issues two separate requests, one per transport, each with its own table entry.
				ServerListener.handleRequest(alias, password,
						EKMRequestThread.stringTable[14]);
				// The manager must be stored first, because the next three setters read debug,
				// config and audit back from it through getEkmManager.
				EKMServer.setEkmManager(server, ServerListener.getManager());
				EKMServer.setDebug(server, EKMServer.getEkmManager(server)
						.getDebug());
				EKMServer.setConfig(server, EKMServer
						.getEkmManager(server).getConfig());
				EKMServer.setAudit(server, EKMServer
						.getEkmManager(server).getAudit());
				// The flag is set through a static method, so it is shared rather than kept per
				// server; 1 marks success and the catch blocks below set -1.
				EKMServer.setTcpTransportStarted(1);
				server.writeAuditSuccessEvent(EKMServer
						.getMessages(server).getString(
								EKMRequestThread.stringTable[16]));
			} catch (TcpTransportException exn) {
				// If handleRequest threw, the manager, debug, config and audit setters above were
				// skipped.
				EKMServer.setTcpTransportStarted(-1);
				String tcpErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[2]);
				server.auditMessage(tcpErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[7],
								EKMRequestThread.stringTable[5],
								EKMRequestThread.stringTable[0],
								tcpErrorStr + " " + exn.getMessage());
			} catch (Exception exn) {
				EKMServer.setTcpTransportStarted(-1);
				String tcpErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[15]);
				server.auditError(exn, tcpErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								exn.getMessage());
			}
			// A separate try, so a TCP failure above still lets the SSL start be attempted.
			try {
				// SSL is started only when the count is exactly 1; for any other count an audit
				// message is written and the SSL started flag is left unchanged.
				if (EKMServer.sslKeyStoresLoadedCount() == 1) {
					// Unlike the TCP start above, this request does not refresh the server's
					// manager, debug, config or audit.
					ServerListener.handleRequest(alias, password,
							EKMRequestThread.stringTable[8]);
					EKMServer.setSslTransportStarted(1);
					server.writeAuditSuccessEvent(EKMServer
							.getMessages(server).getString(
									EKMRequestThread.stringTable[17]));
				} else {
					server.auditMessage(EKMServer
							.getMessages(server).getString(
									EKMRequestThread.stringTable[9]));
				}
			} catch (SslTransportException exn) {
				// SslTransportException gets a plain audit message and has its text appended in
				// the trace; any other exception goes through auditError with the exception
				// object.
				EKMServer.setSslTransportStarted(-1);
				String sslErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[13]);
				server.auditMessage(sslErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								sslErrorStr + " " + exn.getMessage());
			} catch (Exception exn) {
				EKMServer.setSslTransportStarted(-1);
				String sslErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[13]);
				server.auditError(exn, sslErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								exn.getMessage());
			}
		}
		else if (action.equals(stringTable[10])) {
			// Starts only the TCP transport, passing the matched action value itself as the
			// request type.
			try {
				ServerListener.handleRequest(alias, password,
						EKMRequestThread.stringTable[10]);
				EKMServer.setEkmManager(server, ServerListener.getManager());
				EKMServer.setDebug(server, EKMServer.getEkmManager(server)
						.getDebug());
				EKMServer.setConfig(server, EKMServer
						.getEkmManager(server).getConfig());
				EKMServer.setAudit(server, EKMServer
						.getEkmManager(server).getAudit());
				EKMServer.setTcpTransportStarted(1);
				server.writeAuditSuccessEvent(EKMServer
						.getMessages(server).getString(
								EKMRequestThread.stringTable[1]));
			} catch (TcpTransportException exn) {
				EKMServer.setTcpTransportStarted(-1);
				String tcpErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[15]);
				server.auditMessage(tcpErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								tcpErrorStr + " " + exn.getMessage());
			} catch (Exception exn) {
				EKMServer.setTcpTransportStarted(-1);
				String tcpErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[15]);
				server.auditError(exn, tcpErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								exn.getMessage());
			}
		}
		else if (action.equals(stringTable[6])) {
			// Starts only the SSL transport; unlike the SSL start in the first branch, it also
			// refreshes the manager, debug, config and audit from the listener.
			try {
				if (EKMServer.sslKeyStoresLoadedCount() == 1) {
					ServerListener.handleRequest(alias, password,
							EKMRequestThread.stringTable[6]);
					EKMServer.setEkmManager(server, ServerListener.getManager());
					EKMServer.setDebug(server, EKMServer.getEkmManager(server)
							.getDebug());
					EKMServer.setConfig(server, EKMServer
							.getEkmManager(server).getConfig());
					EKMServer.setAudit(server, EKMServer
							.getEkmManager(server).getAudit());
					server.writeAuditSuccessEvent(EKMServer
							.getMessages(server).getString(
									EKMRequestThread.stringTable[3]));
					EKMServer.setSslTransportStarted(1);
				} else {
					server.auditMessage(EKMServer
							.getMessages(server).getString(
									EKMRequestThread.stringTable[13]));
				}
			} catch (SslTransportException exn) {
				EKMServer.setSslTransportStarted(-1);
				String sslErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[13]);
				server.auditMessage(sslErrorStr);
				EKMServer
						.getDebug(server)
						.trace(EKMRequestThread.stringTable[4],
								EKMRequestThread.stringTable[12],
								EKMRequestThread.stringTable[11],
								sslErrorStr + " " + exn.getMessage());
			} catch (Exception exn) {
				EKMServer.setSslTransportStarted(-1);
				String sslErrorStr = EKMServer.getMessages(server)
						.getString(EKMRequestThread.stringTable[13]);
				server.auditError(exn, sslErrorStr);
				// This trace passes the exception object itself rather than its message text.
				EKMServer.getDebug(server).trace(
						EKMRequestThread.stringTable[4],
						EKMRequestThread.stringTable[12],
						EKMRequestThread.stringTable[11], exn);
			}
		}
	}
}
