/*
 * Writes key material into a folder: a blob of hex-encoded records, a file holding a digest of
 * that blob, and, when FileUtil.hasConfigFile() is false, a pair of randomly named files that
 * record a randomized modification time. op2 and op3 only choose the folder and pass null records,
 * so writeKeyFiles takes its records from RecordChain.buildSequence(). File names and messages
 * come from the strings table, which the static initializer fills when the class loads.
 */
package com.ibm.tklm.obfuscation.operations;

import com.ibm.tklm.obfuscation.factories.RecordChain;
import com.ibm.tklm.obfuscation.model.Record;
import com.ibm.tklm.obfuscation.util.ByteCodec;
import com.ibm.tklm.obfuscation.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

/**
 *	Utility class to write the encoded keys to a folder.
 */
public class Writers	implements	Operation
{
	/**
	 * Throws if the folder is missing. Returns false if the blob file or the hash file already
	 * exists, or if a config file is present; in that last case the blob and hash have still been
	 * written.
	 */
	static private boolean writeKeyFiles(String folderName, List<Record> descriptors) throws Exception
	{
		File folder = new File(folderName);
		try
		{
			if ( !folder.exists() )
			{
				System.out.println(strings[5] + folderName + strings[6]);
				throw(	new Exception(strings[9]) );
			}
		}
		catch(Exception e)
		{
			throw(	e );
		}

        // writing the keys blob file out.
        String fileNameBOut = folderName + File.separator + strings[1];
        File fileBOut = new File(fileNameBOut);

        try
		{
			if ( fileBOut.exists() )
			{
				// An existing blob is never overwritten, so a second call on the same folder
				// writes nothing and returns false.
				return false;
			}
		}
		catch(Exception e)
		{
			throw(	e );
		}

        if ( descriptors == null )
        {
            descriptors = RecordChain.buildSequence();
        }

        String keysBlob = concatenate( descriptors );

        fileBOut.createNewFile();
		FileWriter fwB = new FileWriter(fileBOut);
		fwB.write(keysBlob);
		fwB.flush(); fwB.close();

        // The digest is taken from the same string just written, so the hash file matches the blob
        // file's content.
        String keysHash = CryptoUtil.digest(keysBlob);

        // writing the hash file out.
        String fileNameCOut = folderName + File.separator + strings[3];
        File fileCOut = new File(fileNameCOut);
        try
		{
			if ( fileCOut.exists() )
			{
				System.out.println(strings[2]);
				return false;
			}
		}
		catch(Exception e)
		{
			throw(	e );
		}

        fileCOut.createNewFile();
		FileWriter fwC = new FileWriter(fileCOut);
		fwC.write(keysHash);
		fwC.flush(); fwC.close();

		// writing the system time recorder files.
		if ( FileUtil.hasConfigFile() )
		{
			return false;
		}
		else
		{
			String FOUT = folderName + File.separator + getRFN(12);
			String FSOUT = folderName + File.separator + getTSSFN(12);
			long writableTime = FileUtil.randomExpiry();
			// Creates an empty file, sets its modification time to the random expiry, then reads
			// that time back, because the filesystem may store it at a coarser resolution, for
			// example whole seconds.
			getCF(FOUT);
			File rFile = new File(FOUT);
			rFile.setLastModified(writableTime);
			// The stored time's decimal text is Base64-encoded and written to the companion file,
			// so the two files can later be compared.
			byte[] randomBytes = (  ByteCodec.toBase64( String.valueOf(rFile.lastModified() ).getBytes( strings[8] ) ) ).getBytes( strings[4] );
			FileUtil.writeFileByPath(FSOUT, randomBytes );
			return(	true );
		}
	}

	/**
	 *	Method to assist in the write of the keys blob and hash values.
	 */
    public static boolean op2(String folder) throws Exception
    {
    	return(	writeKeyFiles(folder, null) );
    }

	/**
	 *	Method to assist in the write of the keys blob and hash values.
	 */
	static public boolean op3() throws Exception
    {
    	String keysLocation = FileUtil.getConfigPath();
		return(	writeKeyFiles(keysLocation, null) );
    }


	static private String getRFN(int step)
	{
		// Twelve random bytes give 24 hex characters followed by strings[0], so each call yields a
		// new name.
		byte[] bytes = new byte[step];
		byte[] random = null;
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(bytes);
		StringBuffer buffer = new StringBuffer( ByteCodec.toHex(bytes) );
		buffer.append( "" + strings[0] );

		return( new String(buffer) );
	}


	static private String getTSSFN(int step)
	{
		// Same scheme as getRFN, but the suffix is strings[7].
		byte[] bytes = new byte[step];
		byte[] random = null;
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(bytes);
		StringBuffer buffer = new StringBuffer( ByteCodec.toHex(bytes) );
		buffer.append( "" + strings[7] );

		return( new String(buffer) );
	}


	static private void getCF(String fileNameMe) throws IOException
	{
		File f = new File(fileNameMe);
		try
		{
			// Creates the file only if absent; on failure it prints the name and stack trace, then
			// rethrows.
			if ( !f.exists() )
			{
				f.createNewFile();
			}
		}
		catch(IOException e)
		{
			System.out.println( fileNameMe );
			e.printStackTrace();
			throw(	e );
		}
	}


	/** concatenate the encoded descriptor bytes, so we can write it out to the file. */
	static private String concatenate(List<Record> descs) throws Exception
	{
		StringBuffer sbCom = new StringBuffer();

		// Each record becomes two hex characters per byte, appended with no separator; an empty
		// list gives an empty string.
		for(Record desc : descs)
		{
			byte[] raw_bin = desc.toBytes();
			String raw_c64 = ByteCodec.toHex(raw_bin);
			sbCom.append(raw_c64);
		}

		return( sbCom.toString() );
	}

    /**
     * Ten entries, indexed directly by the methods above.
     */
    private final static String[]	strings;

    static
    {
    	String[] init = new String[10];
		int index = 0;
		// two pages of XOR-masked entries; each entry after the first of a page is preceded by its length
		String data = "";
		int end = "".length();
		int width = 3;
		// Starting at -1 makes the first increment land on index 0; after each later entry the
		// increment skips that entry's length character.
		int start = -1;
		boolean lastPage = false;
		while ( true )
		{
			start++;
			String content = data.substring( start, start + width );
			char[] letters = content.toCharArray();
			int pos = 0;
			do
			{
				int mask;
				// The mask cycles through seven values by position, so position 7 reuses the mask
				// of position 0.
				switch ( pos % 7 )
				{
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 51;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 126;
						break;
				}
				letters[pos] = (char)( letters[pos] ^ mask );
				pos++;
			}
			while ( pos < letters.length );
			init[index++] = new String( letters ).intern();
			start += width;
			// While data remains, the character after an entry gives the next entry's width; the
			// first page's first entry is 3 wide, the second page's 5.
			if ( start < end )
			{
				width = data.charAt( start );
				continue;
			}
			if ( lastPage )
			{
				break;
			}
			data = "";
			end = "".length();
			width = 5;
			start = -1;
			lastPage = true;
		}
		strings = init;
	}

}
