/*
 * Keeps one shared XML DOM for configuration, loaded from a file whose location comes from a
 * config entry, with a built-in default URL when that entry is missing or malformed. getInstance
 * must be called first with non-null config and audit, because it sets the debug tracer and the
 * document builder that the constructor's load and parseDocument depend on. applyMapping rewrites
 * attributes in the shared document and then calls save. save stores a Base64 digest of selected
 * attribute values inside the document, writes the tree to a temporary file and moves that file
 * over the original. All of this state is static, so every caller sees the same document.
 */
package com.ibm.tklm.keyserver.ekm.keygroups.xmlconfig;

import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlConfigStore {
    private XmlConfigStore() throws KLMException
    {
	   	 // The document is static, so a new instance loads only when no earlier load has filled
	   	 // it.
	   	 if (document == null) load();
    }

   private static final String[] stringTable;
   private static final String encoding;
   private static final String defaultUrl;
   static final String configKey;

    /**
     * Static initializers run in textual order, so this block fills stringTable before any
     * constructor runs and before the logSource field initializer reads stringTable[0].
     */
    static 
    {
        // The three constants are decoded first, then the message table
        encoding = decode("");
        defaultUrl = decode("");
        configKey = decode("");
        stringTable = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
        };
    }

    // Each character is XORed with a key that repeats every five positions
    private static String decode(String encoded)
    {
        // XOR with the same key sequence is its own inverse, so encoding and decoding are the same
        // operation.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

   private static XmlConfigStore instance = null;
   public static final int LIMIT_SMALL = 100;
   public static final int LIMIT_LARGE = 200;
   public static final float SCALE_FACTOR = 0.75F;
   /**
    * Null until load runs; it is replaced whenever load finds and parses the file.
    */
   private static Document document = null;
   /**
    * Holds the raw value last read from config by getFilePath.
    */
   private static String configuredLocation;
   private static Config config;
   private static Audit audit;
   /**
    * Created lazily by the first save and reused after that.
    */
   private BASE64Encoder encoder;
   private String logSource = stringTable[0];
   /**
    * Opened by save and read by writeNode, so writeNode is only meaningful while a save is in
    * progress.
    */
   private PrintWriter writer;
   private static KMSDebug debug;
   /**
    * Rebuilt on every getInstance call with non-null arguments; load and parseDocument use it
    * through static access.
    */
   private static DocumentBuilder builder = null;
   private static DocumentBuilderFactory builderFactory;
   
   /**
    * Each call with non-null arguments replaces config, audit, debug and the builder, even when
    * the instance already exists. Only the first call constructs the instance. A null argument
    * throws instead.
    */
   public static XmlConfigStore getInstance(Config config, Audit audit) throws KLMException
   {
       if (config != null && audit != null)
       {
           XmlConfigStore.config = config;
           XmlConfigStore.audit = audit;
           XmlConfigStore.debug = KMSDebug.getInstance();

           builderFactory = DocumentBuilderFactory.newInstance();
           builderFactory.setNamespaceAware(true);
           // Keep external entities and DTDs out of the parsed configuration
           try
           {
               builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           }
           catch (Exception e)
           {
           }
           try
           {
               builder = builderFactory.newDocumentBuilder();
           }
           catch (Exception e)
           {
           }

       		// Construction happens only once, and that construction triggers the first load.
       		if(instance == null)
           		instance = new XmlConfigStore();
        
           return instance;
       }
       else
       {
           throw new KLMException(stringTable[14]);
       }
   }

   /**
    * Parse failures are only traced, so the shared document keeps its previous value.
    */
   private void parseStream(InputStream instream) throws IllegalStateException, KLMException
   {
       try
       {
           document = parseDocument(instream);
       }
       catch (Exception ioe)
       {
           debug.trace(stringTable[1], logSource, stringTable[9], stringTable[8], ioe);
       }
   }

    /**
     * Resolves the path through getFilePath and opens the file through a privileged action only
     * when the file exists. With no stream it keeps any existing document or creates an empty one.
     * Otherwise the parse result replaces the document, and that result may be an empty document.
     */
    public synchronized void load() throws KLMException {
        debug.entry(stringTable[1], logSource, stringTable[16]);

    	try {
            String fname = null;
            FileInputStream istream = null;
            fname = getFilePath();
            
            // get the document 
            File f = new File(fname);
            if (f.exists() && !fname.equals(""))
                istream =  (FileInputStream)AccessController.doPrivileged(new PrivilegedFileOpener(this, fname));
            
            if (istream == null)
            {
		        debug.trace(stringTable[1], logSource, stringTable[16], stringTable[18]);
                if (document == null)
                	document = builder.newDocument();
            }
            else
                parseStream(istream);
    	}
        catch (Exception ioe) {
            debug.trace(stringTable[1], logSource, stringTable[16], stringTable[17], ioe);
        }
        debug.exit(stringTable[1], logSource, stringTable[16]);
    }

    /**
     * Does not load. It returns null until load or the constructor has set the document.
     */
    public Document getDocument() throws Exception {
        debug.entry(stringTable[1], logSource, stringTable[2]);
        if (document != null){
            debug.exit(stringTable[1], logSource, stringTable[2]);
            return document;
        }
        debug.exit(stringTable[1], logSource, stringTable[2]);
        return null;
    }

    /**
     * The configured value is read as a URL and its file part is used. For example,
     * "file:/opt/conf/x.xml" gives "/opt/conf/x.xml". URL.getFile keeps any query part and percent
     * escapes as they are.
     */
    public String getFilePath() throws Exception {
        debug.entry(stringTable[1], logSource, stringTable[28]);

        try {
            // Load file
            String path = null;
            configuredLocation = (String)config.get(configKey);
            if (configuredLocation != null) {
            	// get file path from the uri 
            	try {
                    URL fileloc = new URL(configuredLocation);
                    path = fileloc.getFile();
                } 
            	catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }
            }
            if (path != null) 
                return path;
            else {
                URL furi = new URL(defaultUrl);
                path = furi.getFile();
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses doc when it is non-null and the shared document otherwise, and returns without writing
     * when both are null. The hash, the temporary file and the final rename all apply to whichever
     * document was chosen.
     */
    public synchronized void save(Document doc) throws KLMException 
    {
        debug.entry(stringTable[1], logSource, stringTable[21]);
        try
        {
            NodeList nodes = null;
            if (doc != null) 
            	nodes = doc.getElementsByTagName(stringTable[12]);
            else if (document != null) 
            	nodes = document.getElementsByTagName(stringTable[12]);
            else return;
            StringBuffer buffer =new StringBuffer();
            // Values are joined in document order with no separator. Under the DOM, getAttribute
            // returns an empty string for a missing attribute, so such elements add nothing.
            // Values "ab" and "c" hash the same as "a" and "bc".
            for (int j = 0; j < nodes.getLength(); j++)
            {
                buffer.append(((Element) nodes.item(j)).getAttribute(stringTable[10]));
            }

            // An unsupported charset name throws here and ends up as the KLMException below.
            byte[] bb=buffer.toString().getBytes(encoding);
            byte[] data = digest(stringTable[27], bb, 0, bb.length);
            if (encoder == null) encoder = new com.ibm.misc.BASE64Encoder();
            String finalHash = encoder.encode(data);

            NodeList nodes2 = null;
            if (doc != null) 
                nodes2 = doc.getElementsByTagName(stringTable[26]);
            else 
                nodes2 = document.getElementsByTagName(stringTable[26]);
            // The hash is stored only on the first matching element. If there is none, the file is
            // written without a hash.
            if (nodes2.getLength() != 0)
            	((Element)nodes2.item(0)).setAttribute(stringTable[25], finalHash);

            String filePath = getFilePath();
            File f = new File(filePath);
            File actualTmp = new File(filePath + stringTable[24]);
            // A creation failure while the parent directory exists is treated as final. Otherwise
            // the directories are created and creation is retried once.
            if (!actualTmp.exists()) { 
            	try { 
            		actualTmp.createNewFile(); 
            	}
            	catch (IOException e) {

            		File tmp = actualTmp.getAbsoluteFile().getParentFile();
            		if (tmp.exists())
            			throw (KLMException) new KLMException().initCause(e);
            		tmp.mkdirs();  // if this fails, the single createNewFile below will fail as well.
            		try { 
            			actualTmp.createNewFile(); }
            		catch (IOException ioe) { throw (KLMException) new KLMException().initCause(ioe); }
            	}
            }
            // FileWriter truncates the file, so a temporary file left over from an earlier run is
            // overwritten.
            writer = new PrintWriter(new FileWriter(actualTmp));
            try 
            {
                if (doc != null)
                {
                    // A fixed header line comes first. Then only the document's first child is
                    // written, and writeNode emits nothing unless that child is an element.
                    writer.println(stringTable[23]);
                    Node nd = doc.getFirstChild();
                    if (nd != null) 
                    	writeNode("", nd);
                }
                else
                {
                    writer.println(stringTable[23]);
                    Node nd = document.getFirstChild();
                    if (nd != null) 
                    	writeNode("", nd);
                }
            } 
            catch (Exception ee) { ee.printStackTrace(); }

            writer.flush();
            writer.close();
			// Replace the original file with the new file
            if (f.exists())
            	f.delete();
            actualTmp.renameTo(f);
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
            throw new KLMException(stringTable[22]);
        }
        debug.exit(stringTable[1], logSource, stringTable[21]);
    }

    /**
     * Outputs only element nodes, so text, comments and other node types are dropped. Each element
     * gives one line with its name and attributes, then its children indented one more tab, then a
     * closing line. An element at depth two is indented by two tabs.
     */
    private void writeNode(String indent, Node node)
    {
        int type;
        type = node.getNodeType();
        switch (type)
        {
            case Node.ELEMENT_NODE:
                writer.print(indent + "" + node.getNodeName());
                NamedNodeMap attrs= node.getAttributes();
                int n = attrs.getLength();
                for (int i=0; i<n; i++)
                {
                    Node attribute= attrs.item(i);
                    writer.print(" " + attribute.getNodeName() + stringTable[19]);
                    writer.print(attribute.getNodeValue() + "");
                }
                writer.println("");
                Node child = node.getFirstChild();
                while (child != null)
                {
                    writeNode(indent+"\t",child);
                    child = child.getNextSibling();
                }
                writer.println(indent + stringTable[20] +node.getNodeName()+ "");
                break;
        }
    }

    /**
     * Replaces config and audit only when the new values are non-null, and always refreshes debug.
     * For each matching element, the stringTable[10] value is looked up in map. On a hit,
     * stringTable[13] is set to the mapped value; for example, the map {"a" → "b"} sets "b" on an
     * element whose value is "a". A null map changes nothing but still saves.
     */
    public void applyMapping(Config config2, Audit audit2,HashMap map) throws KLMException
    {
        if (config2 != null)
            config = config2;
        if(audit2!=null)
            audit = audit2;
        debug = KMSDebug.getInstance();
    	
    	debug.entry(stringTable[1], logSource, stringTable[15]);
        try
        {
            if (document == null)
                return;
            else if (map != null)
                try
                {
                    NodeList nodes = document.getElementsByTagName(stringTable[12]);
                    for (int j = 0; j < nodes.getLength(); j++)
                    {
                        String old = ((Element) nodes.item(j)).getAttribute(stringTable[10]);
                        if (map.containsKey(old))
                        {
                            // A map value that is not a String causes a ClassCastException, which
                            // becomes a KLMException.
                            String newname = (String) map.get(old);
                            ((Element) nodes.item(j)).setAttribute(stringTable[13], newname);
                        }
                    }
                }
                catch (Exception e) { throw new KLMException(e); }
            // Passing null makes save write the shared document.
            save((Document) null);
        }
        catch (Exception e)
        {
            // Any failure, including the KLMException from the inner catch, is rewrapped with only
            // its toString text.
            throw new KLMException(e.toString());
        }
    	debug.exit(stringTable[1], logSource, stringTable[15]);
    }

    /**
     * Same mapping and save as the overload above, but it relies on the debug tracer that
     * getInstance already set.
     */
    public void applyMapping(HashMap map) throws KLMException {
        debug.entry(stringTable[1], logSource, stringTable[11]);
        try {
            if (document == null)
                return;
            else if (map != null)
                try {
                    NodeList nodes = document.getElementsByTagName(stringTable[12]);
                    for (int j = 0; j < nodes.getLength(); j++) {
                        String old = ((Element) nodes.item(j)).getAttribute(stringTable[10]);
                        if (map.containsKey(old)) {
                            String newname = (String) map.get(old);
                            ((Element) nodes.item(j)).setAttribute(stringTable[13], newname);
                        }
                    }
                } catch (Exception e) {
                    throw new KLMException(e);
                }
            save((Document) null);
        } catch (Exception e) {
            throw new KLMException(e.toString());
        }
        debug.exit(stringTable[1], logSource, stringTable[11]);
    }

    /**
     * Hashes plain[offset, offset+length) with the named algorithm.
     */
    public byte[] digest(String algo, byte[] plain, int offset, int length) throws KLMException {
        debug.entry(stringTable[1], logSource, stringTable[6]);
        MessageDigest digest = null;
        try                 {
            digest = MessageDigest.getInstance(algo, Crypto.getStaticProviderName());
        } catch (Exception providerEx) {
            debug.trace(stringTable[5], logSource, stringTable[6], stringTable[4] + providerEx.getMessage());
            // use JDK default
            try {
                digest = MessageDigest.getInstance(algo);
            } catch (NoSuchAlgorithmException ex) {
                debug.exit(stringTable[5], logSource, stringTable[6], stringTable[3] + ex.getMessage());
                throw new KLMException(providerEx);
            }
        }

        digest.update(plain, offset, length);

        byte[] hashCode = digest.digest();
        debug.exit(stringTable[1], logSource, stringTable[6]);
        return hashCode;
    }

    /**
     * Uses the static builder, so getInstance must have run first.
     */
    public static Document parseDocument(InputStream uri) throws SAXException, IOException, KLMException {
        // if it is an empty file
        Document doc = null;
        try {
            // For a file stream, available() reports the remaining bytes, so an empty file skips
            // parsing.
            if (uri.available() > 0)
                doc = builder.parse(uri);
        } catch (Throwable t) {
            doc = null;
        } 

        // Fall back to an empty document
        if (doc == null) {
        	doc = builder.newDocument();
        }

        if (doc == null) {
            throw new KLMException(stringTable[7]);
        }
        
        return doc;
    }
}
