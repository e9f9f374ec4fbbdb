package com.ibm.tklm.common.audit.file;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>XMLFileHandler</code> class manages an xml audit file of key usage events.<br>
 * 	<p>
 * <b>Following are the steps to follow to use this class :</b><br>
 * First get the <code>XMLFileHandler</code> instance by passing xml file name as input to it.<br>
 * <code>XMLFileHandler.getInstance(filename)</code><br>
 * OR<br>
 * By passing , filename , file maximum size and records in memory as input to it.<br>
 * <code>XMLFileHandler.getInstance(filename, maxFileSize, maxRecordsInMemory)</code><br>
 * <p>
 * e.g.<br>
 * If you call it using <code>XMLFileHandler.getInstance</code> (which demands xml file name as a argument),<br>
 * default values of file size and records in memory would be taken.<br>
 * <br>
 * default maxFileSize       = 1000000 bytes (<code>defMaxFileSize</code>)<br>
 * default maxRecordsInMemory= 100 (<code>defNumRecords</code>)<br>
 * <br>
 * To set those values on your own use<br>
 * <code>XMLFileHandler.getInstance(filename, maxFileSize, maxRecordsInMemory)</code>.<br>
 * <p>
 * When you set maxRecordsInMemory = 200 then,records would be written in to file when buffer "dataQueue"<br>
 * contains 200 elements in it.<br>
 * When you set maxRecordsInMemory = 0 then,records would be written in to file as soon as you hit 
 * <code>setData()</code><br>
 * Records still buffered are written when <code>shutdown()</code> is called.<br>
 * <p>
 * <b>Note:</b><br>
 * If maxFileSize is &lt;= 0 then <code>defMaxFileSize</code> is used, and if maxRecordsInMemory is &lt; 0
 * then <code>defNumRecords</code> is used.<br>
 * <p>
 * When the file would grow beyond <code>fileMaxSize</code> it is archived and a new file is started.
 * <p>
 * Actual writing occurs in <code>WriteThread</code>.
 * Here are details for the same:
 * <p>
 * When an event occurs ,
 * <code>setData(Properties)</code> would be called on the instance.
 * Then <code>prepareData(Properties[])</code> is called from <code>writeData()</code> -> 
 * <code>run()</code> -> <code>prepareData(Properties[])</code>
 * <p>
 */

public class XMLFileHandler {
	/** Naming of XML elements*/
	private static final String EVENT_ELEMENT = "KeyUsageEvent";	
	private static final String ROOT_ELEMENT = "KeyUsageEvents";
	private final static String pattern = "</" + ROOT_ELEMENT + ">";
	private  static  byte[] patbytes = null;
	

	private  static  String fileName;
	private  static  long fileSize;
	private  static  long fileMaxSize;
	private  static  File xmlFile;
	private  static  int maxNumRecordsInMemory;
	
	public static long defMaxFileSize = 1000000; /** default file size if one is not given*/
	public static int defNumRecords =100; /** default number of records in memory if one is not given*/
	private static ArrayList dataQueue  = new ArrayList();
	private static LinkedList xmlfilesList = new LinkedList();
	private static int MAX_DATA_FILES = 2;
	private static boolean useMultiThreads;
	private static long threadLifespan;
	private static DocumentBuilderFactory thedomFactory;
	private static DocumentBuilder thedomBuilder;
	private static TransformerFactory thetranFactory;
	private static Transformer theTransformer;
	public static String OS_NAME_ZOS = "z/OS";
	public static String OS_NAME_OS390 = "OS/390";
	public static String CURRENT_OS;
	private static KMSDebug debug = KMSDebug.getInstance();
	private static ArrayList threadQueue = new ArrayList();
	private static String CLASS = XMLFileHandler.class.getSimpleName();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.common.nls.");
	private Object writeLock = new Object();

	static{
		CURRENT_OS = System.getProperty("os.name");
		if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390) ) {
			try {
				// patbytes must match the bytes of the closing tag as stored in the file, so it
				// uses the same charset as the written records.
				patbytes = pattern.getBytes("IBM-1047");
			}  catch ( Exception e ) {
				debug.trace("audit", CLASS, "ERROR:could not get IBM-1047; getting default",e);
				patbytes = pattern.getBytes();
			}
		} else {
			try {
				patbytes = pattern.getBytes("8859_1");
			}  catch ( Exception e ) {
				patbytes = pattern.getBytes();
			}
		}
		try {
			thedomFactory = DocumentBuilderFactory.newInstance();
			thedomBuilder = thedomFactory.newDocumentBuilder();
			thetranFactory = TransformerFactory.newInstance();		
			theTransformer = thetranFactory.newTransformer();
			if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390)) {
				theTransformer.setOutputProperty(OutputKeys.ENCODING, "IBM-1047");
			}
			theTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Records are appended inside an existing root element, so they must not carry their
			// own XML declaration.
			theTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}catch (Exception e) {
			debug.trace("audit", CLASS, "static", e);
		}
	}
	private XMLFileHandler(String configXMLFileName, long maxFileSize, int numRecords) throws Exception {
			// These fields are static, so the first constructed instance sets them for the whole
			// class.
			this.fileName = configXMLFileName;

			// A size of 0 or less falls back to the default, while a record count of 0 is kept,
			// because it means write at once.
			if ( maxFileSize <= 0 ) {
				maxFileSize = defMaxFileSize;
			}
			this.fileMaxSize = maxFileSize;

			if ( numRecords < 0 ) {
				numRecords = defNumRecords;
			}			
			this.maxNumRecordsInMemory = numRecords;	

			try {			
				this.init();
			}  catch ( Exception e ) {
				debug.trace("audit", CLASS, "XMLFileHandler:ctor", e);
				throw e;
			}
		}

		/**
         * Initializes the FileHandler and the xml audit file it writes to.
         */
		private void init() throws Exception {
			this.useMultiThreads = true;
			// The lifespan is in milliseconds and is used by shutdown to decide when to interrupt
			// a write thread.
			this.threadLifespan = 10*1000;
			this.initFile(fileName);
			debug.trace("audit", CLASS, "init", "XMLFileHandler Successfully initd.");
		}

		private static XMLFileHandler instance;

		/**
		 * The only way to get an XMLFileHandler instance.
		 *
		 * @return somehandler  - XMLFileHandler instance.
		 */
		public synchronized static XMLFileHandler getInstance(String dataFile)throws Exception {
				if(dataFile==null){
					throw new Exception(pr.getString("xmldatafile"));
				}
			// Once an instance exists, later calls return it and their arguments are ignored.
			if(instance!=null)
				return instance;
			else
				instance=new XMLFileHandler(dataFile,defMaxFileSize,defNumRecords);
			return instance;
		}

		/**
		 * The only way to get an XMLFileHandler instance with max values as input.
		 *
		 * @return somehandler  - XMLFileHandler instance.
		 */
		public synchronized static XMLFileHandler getInstance(String dataFile,long fileSize,int defNumRecords)throws Exception {
				if(dataFile==null){
					throw new Exception(pr.getString("xmldatafile"));
				}
			// The size and record limits apply only to the first call, because later calls return
			// the existing instance unchanged.
			if(instance!=null)
				return instance;
			else
				instance=new XMLFileHandler(dataFile,fileSize,defNumRecords);
			return instance;
		}
		/**
		 * Initializes the xml audit file that is written by this FileHandler. It archives the
		 * existing file if the currently configured maximum file size has been exceeded.
		 *
		 * @return void.
		 */
		private void initFile(String filename) throws IOException, Exception {
			String methodName = "initFile";
			debug.entry("audit", CLASS, methodName);
			debug.trace("audit", CLASS, methodName, "Input:filename=" + filename);
			File tempfile = new File(filename);
			// At start-up an existing file over fileMaxSize is archived and replaced, and a
			// smaller one is appended to only if it is writable.
			if (tempfile.exists()) {
				fileSize = tempfile.length();
				if (fileSize > fileMaxSize) {
					debug.trace("audit", CLASS, methodName, "Archiving the file. fileSize=" + fileSize + " fileMaxSize=" + fileMaxSize);
					archive(tempfile);
					createNewFile();
					xmlFile = new File(filename);
					fileSize = xmlFile.length();
				} else {
					xmlFile = tempfile;
					if ( !xmlFile.canWrite() ) {
						throw new Exception(filename+": "+pr.getString("xmlfileread"));
					}
					fileSize = xmlFile.length();
				}
			} else {
				debug.trace("audit", CLASS, methodName, "Creating the new xml file.");
				createNewFile();
				xmlFile = new File(filename);
				fileSize = xmlFile.length();
			}
			debug.exit("audit", CLASS, methodName);
		}

		/**
         * Creates a new xml audit file.
		 * 
		 * @return void.
		 */
		private void createNewFile() throws Exception {
			try {
				Document doc = null;

				debug.trace("audit", CLASS, "createNewFile", "fileName="+fileName);

				// The parent directory is found from either separator, so a name with no separator
				// is created in the working directory.
				int sepIndex = fileName.lastIndexOf("/");
				if ( sepIndex == -1 ) {
					sepIndex = fileName.lastIndexOf("\\");
				}
				if ( sepIndex != -1 ) {
					String dirName = fileName.substring(0, sepIndex);
					debug.trace("audit", CLASS, "createNewFile", "directory="+dirName); 
					if ( dirName != null ) {
						File dir = new File(dirName);
						if (!dir.exists()) {
							boolean mkdirs = dir.mkdirs();
							if(!mkdirs){
								throw new KLMException(pr.getString("specdir")+" "+dirName+" "+pr.getString("noexist"));
							}
						}
					}
				}
				// A separate transformer is used here, so the new file keeps its XML declaration,
				// while appended records omit theirs.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
				Element root = doc.createElement(ROOT_ELEMENT);
				doc.appendChild(root); 
				// The new file holds only the root element and this comment, so the first append
				// finds the closing tag at its end.
				Comment comment = doc.createComment("This file is generated by EKM server. Do not modify this file manually."); 
				root.appendChild(comment);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390)) {
					transformer.setOutputProperty(OutputKeys.ENCODING, "IBM-1047");
				}
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(new File(fileName));
				transformer.transform(source, result);
			} catch(Exception e) {
				debug.trace("audit", CLASS, "createNewFile", e);
				throw e;
			}
		}

		/**
		 * Archives an audit file. The archived filename is built by incorporating a timestamp 
         * using the current time.
		 *
		 * @param File The file to be archived.
		 * @return void.
		 */
		private void archive(File thefile) throws Exception {
			String methodName = "archive";
			debug.trace("audit", CLASS, methodName, " Entry params:filename="+thefile.getName());
			Calendar cal = java.util.Calendar.getInstance();
			// The archive name holds year_month_day_hour_minute. One is added to the month because
			// Calendar.MONTH is 0-based.
			String timestamp = ""+cal.get(Calendar.YEAR)+"_"+(cal.get(Calendar.MONTH)+1)
							   +"_"+cal.get(Calendar.DAY_OF_MONTH)
							   +"_"+cal.get(Calendar.HOUR_OF_DAY)+"_"+cal.get(Calendar.MINUTE);
			String newFilename = thefile.getAbsolutePath();
			String fileext = null;
			// The timestamp goes before the last extension, so a name like audit.xml keeps its
			// .xml ending.
			int dotIndex = newFilename.lastIndexOf(".");
			if ( dotIndex > -1 ) {
				newFilename = thefile.getAbsolutePath().substring(0, dotIndex);
				fileext = thefile.getAbsolutePath().substring(dotIndex+1);
			}
			File newFile = null;
			if ( fileext != null ) {
				newFile = new File(newFilename+"."+timestamp+"."+fileext);
			} else {
				newFile = new File(newFilename+"."+timestamp);
			}

			debug.trace("audit", CLASS, methodName, " :Renaming "+ thefile.getName() + " to " + newFile.getName());

			//Rename the existing file to archive file
			boolean isrenamed = thefile.renameTo(newFile);

			if (isrenamed) {
				debug.trace("audit", CLASS, methodName, "adding file"+newFile.getName());
				xmlfilesList.add(newFile);
			} else {
				// If the rename fails, the archive stops with an exception, so no old archive is
				// deleted.
				throw new Exception(pr.getString("failarchivexml"));
			}

			// With MAX_DATA_FILES = 2 at most one archive is kept. The second archive deletes the
			// first. Only archives made by this process are tracked.
			if ( xmlfilesList.size() > (MAX_DATA_FILES - 1) ) {
				File toBeDeletedFile = (File) xmlfilesList.removeFirst();
				debug.trace("audit", CLASS, methodName, " :deleting old file:"+ toBeDeletedFile.getName());
				try{
					toBeDeletedFile.delete();
				}catch(Exception e){
					debug.trace("audit", CLASS, methodName, e.getMessage());
				}
			}

			boolean isreadonly;
			isreadonly = thefile.setReadOnly();
			debug.trace("audit", CLASS, methodName, " :set file read only? "+ isreadonly);
		}

		// format data
		private String prepareData(Properties props) {
			String data = null;
			try {
				Document document = thedomBuilder.newDocument();
				Element eventElement = document.createElement(EVENT_ELEMENT);
				// Each key becomes an element name and its value becomes the element text. Keys
				// must therefore be String and valid XML names, or the record fails to format.
				Enumeration list = props.keys();
				while (list.hasMoreElements()) {
					String key = (String)list.nextElement();
					String value = props.get(key).toString();
					if (value != null) {
						Element factoryElement = document.createElement(key);
						factoryElement.appendChild(document.createTextNode(value));
						eventElement.appendChild(factoryElement);
					}
				}
				document.appendChild(eventElement);
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult();
				StringWriter sw = new StringWriter();
				result.setWriter(sw);
				theTransformer.transform(source,result);
				data = result.getWriter().toString();
			}catch(Exception e) {
				debug.trace("audit", CLASS, "prepareData", e);
			}
			return data;
		}

	/**
	 * Puts a properties file to the dataQueue if it is non-empty. Conditionaly this properties
	 * object is immediately put to a xml file if the maxNumRecordsInMemory variable is '0'.
	 *
	 * @param  props  the properties object to be written to the xml file.
	 */
	public void setData(Properties props) {
		// Empty property sets are dropped and never reach the file.
		if (props.size() > 0) {
			synchronized(dataQueue) { /** to set the record in the buffer*/
				// With 0 records in memory every record is written at once as a batch of one.
				if(maxNumRecordsInMemory == 0)
				{
					/** if maxNumRecordsInMemory = 0 , just write the properties to the file*/
					dataQueue.add(props);
					writeData();
				}
				else
				{
					/** if buffer limit not reached ,just add record to the buffer*/
					if(dataQueue.size() < maxNumRecordsInMemory )
						dataQueue.add(props);
					else /** buffer is full, write out all records*/
					{
						/**using WriteThread for write op*/
						writeData();		
						dataQueue.add(props); /** add the new rec from which overflow occured*/
					}
				}
			}// end sync dataQueue
		}
	} // end setData()

	/**
	 * The caller must hold the dataQueue lock. The queue is left empty and the records keep their
	 * insertion order.
	 */
	private Properties[] emptyQueue() {
		Properties[] propsarray = new Properties[dataQueue.size()];
		int _i = 0;
		while (dataQueue.size() != 0) {
			propsarray[_i++] = (Properties)dataQueue.remove(0);
		}
		return propsarray;
	}

	// format data
	private String[] prepareData(Properties[] propsarray) {
		String[] data = new String[propsarray.length];

		int o = 0;
		for (int i = 0; i < propsarray.length; i++) {
			StringBuffer dataSB = new StringBuffer();
			dataSB.append(prepareData(propsarray[i]));
			data[o] = dataSB.toString();
			o++;
		}
		return data;
	}

	// write data to file
	private void writeData() {
		System.out.println("Writing data..1");
		Properties[] array = emptyQueue();
		if ( useMultiThreads ){
			WriteThread twt = null;
			// Wait until the earlier write threads have finished and drop them from the threadQueue
			synchronized (threadQueue) {
				while ( threadQueue.size() > 0 ) {
					WriteThread wt = (WriteThread)threadQueue.get(0);
					if(!wt.isAlive())
						threadQueue.remove(0);
				}
				
				
				// Add next write thread to the queue
				twt = new WriteThread(array);
				threadQueue.add(twt);
			}
			
			twt.start();
		} else {
			new WriteThread(array).run();
		}
	}


	/**
	 * This method should be called to ensure the graceful termination of the file handler.
	 *
	 */
	public void shutdown() {
		String methodName = "shutdown";		
		debug.entry("audit", CLASS, methodName);
		
		// Buffered records are flushed first, so their write thread is also among those waited for
		// below.
		synchronized(dataQueue) {
			if ( dataQueue.size() > 0 ) {
				writeData();
			}
		}
		
		synchronized(threadQueue) {
			while (threadQueue.size() > 0) {
				WriteThread wt =(WriteThread)threadQueue.get(0);
				int count = 0;
				
				// Each write thread is polled once a second. After its lifespan has passed it is
				// interrupted, and after four interrupts the wait for it is given up.
				while ( wt.isAlive() ) {
					try {
						Thread.sleep(1000);
					} catch ( InterruptedException ie ) {
						debug.trace("audit", CLASS, methodName, ie.getMessage());
					}

					if( (new Date()).getTime() - wt.getStartTime() >= threadLifespan) {
						if( count > 3 ) {
							break;
						}
						try {
							//Interrupt this WriteThread
							wt.interrupt();
							count++;
						} catch ( SecurityException se ){
							debug.trace("audit", CLASS, methodName, se);
						}
					}
				}
				threadQueue.remove(0);
			}
		}
	}//end shutdown()

	/***************************Inner_Class*********************************/


		/**
		 * Thread to parse the data information and write to xml file.
		 *
		 */
		class WriteThread extends Thread {
		private Properties[] props;
		private ByteBuffer[] fmtxmlbuf;
		private long startTime;

		/**
		 * The start time is taken at construction, not at start(), and shutdown measures the
		 * lifespan from it.
		 */
		public WriteThread(Properties[] propsarray) {
			this.props = propsarray;
			Date d = new Date();
			this.startTime = d.getTime();
		}

		public long getStartTime() {
			return this.startTime;
		}

		/** 
         * Opens up the file channel to the audit file for writing, positioned before the
         * closing root element, skipping trailing white space.
         */
		private FileChannel getFileChannel() throws Exception
		{
			FileChannel fc=null;
			RandomAccessFile raf=null;
			try {
				raf = new RandomAccessFile(xmlFile, "rw");
				long length = raf.length();
				// The write must start where the closing root tag begins, so new records replace
				// it. Example: a 1000-byte file ending in the 17-byte closing tag plus one newline
				// gives position 983 and offset 1, so the seek lands on 982.
				long position = length - patbytes.length;
				int offset = 0;
				int spacesread = 0;
				boolean continueSkipping;

				// Trailing white space is counted backwards from the end into offset so that the
				// seek still lands on the closing tag when the file ends with blank lines.
				if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390)) {
					/*
					 * On z/OS the file is in IBM-1047, where the new line character is byte 21,
					 * so it is skipped along with the white space.
					 */
					continueSkipping=true;
					while(continueSkipping){
						continueSkipping=false;
						// Skip all lines with white spaces
						raf.seek(length - (offset+1));
						byte currentPos = raf.readByte();
						char  currentChar= (char)currentPos;
						// Byte 21 cast to char is not white space for Character.isWhitespace, so
						// it needs its own check.
						if (!Character.isWhitespace(currentChar) && (currentPos != 21)) {
							continueSkipping=false;
						} 
						else {
							offset++;
							continueSkipping=true;
						}
					}
				} // if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS))
				else {
					continueSkipping=true;
					while(continueSkipping){
						continueSkipping=false;
						raf.seek(length - (offset+1));
						char currentPos = (char) raf.readByte();
						if (!Character.isWhitespace(currentPos)) {
							continueSkipping=false;
						} 
						else {
							offset++;
							continueSkipping=true;
						}
					}
				}
				// If the computed start is not positive, the seek falls back to position, or else
				// the channel stays at offset 0.
				if(position-offset>0){
					raf.seek(position - offset);
				}			
				else if(position>0){
					raf.seek(position);
				}

					fc = raf.getChannel();
			}
			catch(Exception e)
			{
				XMLFileHandler.debug.trace("audit", "WriteThread", "getFileChannel", e );
				throw e;
			}
			return fc;
		}
		/** 
         * This method performs transferring of parsed information of Properties[] objects 
         * into XMl format.Atlast,the parsed information is than written to file.
		 */
		@Override
		public void run() {
		System.out.println("XML - run ..1");
		if (props == null || props.length == 0) {
			return;
		}
		String[] fmtxml = prepareData(props);
		System.out.println("XML - run ..2");
		if (null == fmtxml || fmtxml.length == 0) {
			return;
		}

		/** Opens the file channel for xml file for writing operation*/
		FileChannel metadatadbchannel = null;
	
		// Size checks, archiving and writing form one unit, so two writer threads cannot
		// interleave their appends or their size updates.
		synchronized(writeLock) {
			//get the file size and add number of bytes to it to see if the new file size would cross the limit.
			long theProjectedSize = fileSize;
			int dataSize = 0;
			int bbufcount=0;

			for (int i=0; i< fmtxml.length ; i++)
			{
				dataSize += fmtxml[i].length();
			}

			System.out.println("XML - run ..3");
			
			// Only a batch that stays under the limit is written in one gathering write; otherwise
			// the batch is written record by record so that rollover can happen between records.
			if (theProjectedSize + dataSize < fileMaxSize ) {
				//there's enough to write all
				System.out.println("XML - run ..4");
				
				// The extra slot holds the closing root tag, which is written again after the
				// records because getFileChannel places the write over the old one.
				fmtxmlbuf = new ByteBuffer[fmtxml.length + 1 ]; //add an extra record
							
				if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390)) {
					for (bbufcount=0; bbufcount< fmtxml.length ; bbufcount++) {
						try {
							fmtxmlbuf[bbufcount] = ByteBuffer.wrap(fmtxml[bbufcount].getBytes("IBM-1047"));
						}catch ( Exception e) {
							debug.trace("audit", "WriteThread", "run", e);
							fmtxmlbuf[bbufcount] = ByteBuffer.wrap(fmtxml[bbufcount].getBytes());
						}
					}
				} else {
					for (bbufcount=0; bbufcount< fmtxml.length ; bbufcount++) {
						fmtxmlbuf[bbufcount]= ByteBuffer.wrap(fmtxml[bbufcount].getBytes());
					}
				}
				// fill the last element with the closing root element as the pattern ends the file
				fmtxmlbuf[bbufcount] = ByteBuffer.wrap(patbytes);
				
				try {
					try {
						//attempt to get channel
						metadatadbchannel = getFileChannel();
					} catch(Exception ex) {
						//log exception and move on with metadatadbchannel being null
						debug.trace("audit", "WriteThread", "run",ex);
					}
					debug.trace("audit", "WriteThread", "run", "file channel open?" + metadatadbchannel.isOpen()+", thread="+Thread.currentThread());
											
					// The closing tag is overwritten and then rewritten, so the net growth is the
					// record text only. dataSize counts characters, not encoded bytes.
					long calcFileSize = fileSize + dataSize;
					
					metadatadbchannel.write(fmtxmlbuf);
					// write okay so, release the file
					metadatadbchannel.close();
					fileSize = calcFileSize;
				} catch(Exception ex) {
					debug.trace("audit", "WriteThread", "run", ex);
					return;
				}
			} else {
				//have to break up the writes with max size in mind
				int j=0, k=0;
				StringBuffer data = new StringBuffer(300);
				fmtxmlbuf = new ByteBuffer[fmtxml.length ];
				for (k=0;k< fmtxml.length ;k++) {

					data.append(fmtxml[k].toString());
					// Each record carries its own closing tag, so the file is a complete document
					// after every single write, and a rollover between records leaves no file
					// unclosed.
					data.append("</"+ROOT_ELEMENT+">");
					byte[] databytes=null;
					if (CURRENT_OS.equalsIgnoreCase(OS_NAME_ZOS)||CURRENT_OS.equalsIgnoreCase(OS_NAME_OS390) ) { 
						try {
							databytes = data.toString().getBytes("IBM-1047");
						}catch (Exception ex1) {
							databytes = data.toString().getBytes();
						}
					} else {
						try {
							databytes = data.toString().getBytes("8859_1");
						}catch (Exception ex1) {
							databytes = data.toString().getBytes();
						}
					}

					fmtxmlbuf[j++] = ByteBuffer.wrap(databytes);

					data.delete(0,data.length());
				}
				//perform the writes
				for (int m=0; m < fmtxmlbuf.length; m++) {
					// A record that would push the file over fileMaxSize first archives the
					// current file and starts a fresh one, and the projected size is reset to it.
					if (theProjectedSize + fmtxmlbuf[m].remaining() > fileMaxSize) {
						//will exceed file size
						try {
							archive(xmlFile);
							createNewFile();
							xmlFile = new File(fileName);
							fileSize = xmlFile.length();
							theProjectedSize = fileSize;

						}catch (Exception ex2){
							debug.trace("audit", "WriteThread", "run", ex2);
						}
					} //end if
					try {
						try {
							//attempt to get channel
							metadatadbchannel = getFileChannel();
						} catch(Exception ex) { 
							//log exception and move on with metadatadbchannel being null
							debug.trace("audit", "WriteThread", "run","Could not get fileChannle" + ex);
						}
						debug.trace("audit", "WriteThread", "run", "file channel open?" + metadatadbchannel.isOpen()+", thread="+Thread.currentThread());
					
						// the closing pattern of the previous record is overwritten
						theProjectedSize  += (fmtxmlbuf[m].remaining() - patbytes.length);
						metadatadbchannel.write(fmtxmlbuf[m]);
						metadatadbchannel.close();
						fileSize = theProjectedSize;

						debug.trace("audit", "WriteThread", "run", "xml file size is "+ fileSize);
					} catch(Exception ex1) {
						debug.trace("audit", "WriteThread", "run", ex1);
						return;
					}
				} //end for performing writes
			} //end else
		}//end syncronized(writeLock)
	}// end run()
} // end of inner class WriteThread

}
