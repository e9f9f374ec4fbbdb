/*
 * Runs one key server setup task on its own thread and records the outcome in the server's audit
 * log and debug trace. The run method compares the operation string with entries of a decoded
 * string table and picks one of three branches, or does nothing if none match. Each branch calls
 * ConfigReader.load and copies the debug, config and audit objects from the server's controller
 * into the server. It then sets a static TCP or SSL started flag to 1 on success or -1 on failure.
 * All exceptions are caught and logged, never rethrown.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.transport.KeyTransferException;
import com.ibm.tklm.keyserver.ekm.transport.KeyTransportException;

class KeyTaskThread extends Thread 
	{
		/**
		 * My owning Key Server.
		 * */
		final EKMServer server;
		/**
		 * My key name.
		 * */
		private String keyName;

		/**
		 * My key group name.
		 * */
		private String keyGroup;

		/**
		 * My operation.
		 * */
		private String operation;

		/**
		 * Filled once at class load; its entries serve as operation names, load modes, message
		 * keys and trace arguments, chosen by index.
		 */
		private static final String[] strings;

		static
		{
			String[] table = new String[19];
			// The second call starts writing at the slot the first call returns, so both literals
			// share one table of 19 slots.
			int count = unpack("", 9, 71, table, 0);
			unpack("", 10, 89, table, count);
			strings = table;
		}

		/**
		 * Splits an encoded literal into length-prefixed chunks and
		 * decodes each chunk into the table, starting at the given count.
		 * @return the next free slot in the table.
		 * */
		private static int unpack(String packed, int firstLength, int seed,
				String[] table, int count)
		{
			// Only the first chunk's length comes from the caller; each later chunk is preceded by
			// one char holding its length. For example, with a first length of 3 and an 8-char
			// literal, chars 0 to 2 form one chunk, char 3 gives length 4, chars 4 to 7 form the
			// next, and the method returns count plus 2.
			int length = firstLength;
			int pos = 0;
			while (true)
			{
				char[] chars = packed.substring(pos, pos + length).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					// The index i restarts at 0 for each chunk, so the mask cycle restarts too;
					// XOR with the same key undoes itself.
					chars[i] = (char) (chars[i] ^ (seed ^ mask(i)));
				}
				table[count++] = new String(chars).intern();
				pos += length;
				// The loop ends only when a chunk ends exactly at or past the literal's end, so
				// the table must have a slot for every chunk.
				if (pos >= packed.length())
				{
					return count;
				}
				length = packed.charAt(pos);
				pos++;
			}
		}

		private static int mask(int index)
		{
			// Gives a key that repeats every 7 characters, depending only on the position within a
			// chunk.
			switch (index % 7)
			{
				case 0:
					return 113;
				case 1:
					return 3;
				case 2:
					return 31;
				case 3:
					return 8;
				case 4:
					return 72;
				case 5:
					return 31;
				default:
					return 65;
			}
		}

		/**
		 * Constructor to create a Key task thread.
		 * @param EKMServer, the Key Server instance.
		 * @param String, the key name.
		 * @param String, the key group.
		 * @param String, the operation name.
		 * */	
		public KeyTaskThread(EKMServer server, String keyName, String keyGroup,
				String operation) 
		{
			this.server = server;
			this.keyName = keyName;
			this.keyGroup = keyGroup;
			// The run method calls operation.equals, so operation must not be null.
			this.operation = operation;
		}

		/**
		 * The run method that performs the action of a key task thread.
		 * */
		@Override
		public synchronized void run() 
		{
			// This branch runs both the TCP and the SSL setup, each in its own try block.
			if (operation.equals(strings[6])) 
			{

				try 
				{
					// Unlike the other two branches, this one passes a load mode that is not its
					// own operation string.
					ConfigReader.load(keyName, keyGroup, strings[14]);
					EKMServer.setConfig(server, ConfigReader.getConfig());
					EKMServer.setDebug(server, EKMServer.getKmsController(server).getDebug());
					EKMServer.setConfig(server, EKMServer.getKmsController(server).getConfig());
					EKMServer.setAudit(server, EKMServer.getKmsController(server).getAudit());
					// This is reached only if every earlier call in the block succeeds; any
					// exception sends control to a handler that sets -1 instead.
					EKMServer.setTcpTransportStarted(1);
					PropertyResource messages = EKMServer.getMessages(server);
					String upMessage = messages.getString(strings[10]); 
					server.writeAuditSuccessEvent(upMessage);
				} 
				catch (KeyTransportException ex) 
				{
					EKMServer.setTcpTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[7]);
					server.auditMessage(errMessage);
					EKMServer.getDebug(server).trace(strings[15], strings[0],
							strings[11], errMessage + " " + ex.getMessage());
				} 
				
				catch (Exception ex) 
				{
					EKMServer.setTcpTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[1]);
					server.auditError(ex, errMessage);
					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16], ex.getMessage());

				}
				
				// The SSL step runs whatever the TCP step's outcome was.
				try
				{
					// Any other count, such as 0 or 2, takes the else path, which audits a message
					// and leaves the SSL flag unchanged.
					if(EKMServer.getSslKeyStoresLoadedCount() == 1)
					{
						ConfigReader.load(keyName, keyGroup, strings[12]);
						EKMServer.setSslTransportStarted(1);
						PropertyResource messages = EKMServer.getMessages(server);
						String sslMessage = messages.getString(strings[17]); 
						server.writeAuditSuccessEvent(sslMessage);					
					}
					else
					{
						PropertyResource messages = EKMServer.getMessages(server);
						String errMessage = messages.getString(strings[8]);
						server.auditMessage(errMessage);						
					}
				}
				catch(KeyTransferException ex)
				{
					EKMServer.setSslTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[5]);
					server.auditMessage(errMessage);

					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16],
							errMessage + " " + ex.getMessage()); 					
				}				
				catch(Exception ex)
				{
					EKMServer.setSslTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[5]);
					server.auditError(ex, errMessage);
					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16], ex.getMessage());  					
				}
					
			}
			
			
			else if(operation.equals(strings[13]))
			{
				try
				{
					ConfigReader.load(keyName, keyGroup, strings[13]);
					EKMServer.setConfig(server, ConfigReader.getConfig());
					EKMServer.setDebug(server, EKMServer.getKmsController(server).getDebug());
					EKMServer.setConfig(server, EKMServer.getKmsController(server).getConfig());
					EKMServer.setAudit(server, EKMServer.getKmsController(server).getAudit());
					EKMServer.setTcpTransportStarted(1);
					PropertyResource messages = EKMServer.getMessages(server);
					String upMessage = messages.getString(strings[3]);
					server.writeAuditSuccessEvent(upMessage);
				}
				catch (KeyTransportException ex) 
				{
					EKMServer.setTcpTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[1]);
					server.auditMessage(errMessage);
					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16],
							errMessage + " " + ex.getMessage()); 
				}

				catch (Exception ex) 
				{
					EKMServer.setTcpTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[1]);
					server.auditError(ex, errMessage);
					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16], ex.getMessage());	
				}
			}
			
			else if(operation.equals(strings[9]))
			{
				try
				{
					if(EKMServer.getSslKeyStoresLoadedCount() == 1)
					{
						ConfigReader.load(keyName, keyGroup, strings[9]);
						EKMServer.setConfig(server, ConfigReader.getConfig());
						EKMServer.setDebug(server, EKMServer.getKmsController(server).getDebug());
						EKMServer.setConfig(server, EKMServer.getKmsController(server).getConfig());
						EKMServer.setAudit(server, EKMServer.getKmsController(server).getAudit());
					
						PropertyResource messages = EKMServer.getMessages(server);
						String upMessage = messages.getString(strings[18]); 
						server.writeAuditSuccessEvent(upMessage);
						// The flag is set after the audit event, so if writing the event throws,
						// the flag ends up at -1 rather than 1.
						EKMServer.setSslTransportStarted(1);
					}
					else
					{
						PropertyResource messages = EKMServer.getMessages(server);
						String errMessage = messages.getString(strings[5]);
						server.auditMessage(errMessage);
					}							
				}
				catch(KeyTransferException ex)
				{
					EKMServer.setSslTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[5]);
					server.auditMessage(errMessage);

					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16],
							errMessage + " " + ex.getMessage()); 
				}				
				catch(Exception ex)
				{
					EKMServer.setSslTransportStarted(-1);
					PropertyResource messages = EKMServer.getMessages(server);
					String errMessage = messages.getString(strings[5]);
					server.auditError(ex, errMessage);
					// This trace call passes the exception object itself, whereas the other
					// handlers pass its message text.
					EKMServer.getDebug(server).trace(strings[2], strings[4],
							strings[16], ex);
				}				
			}
		}
	}
