/*
 * Packs files into jar archives for backups and unpacks them on restore. Three plain writers share
 * a copy loop and differ only in where the jar goes and how entries are named. write adds per-item
 * encryption through encryptIfNecessary, which first packs database items into an inner jar with
 * compressBackupItem. On restore, readDBArchive unpacks a whole jar into a directory, while
 * extract copies one entry to its destination and decryptIfNecessary then replaces it with the
 * plain content, using decompressBackupItem for database items. I/O failures are traced and
 * rethrown as KLMException carrying a message id and arguments.
 */
package com.ibm.sklm.server.migrate.backup;

import com.ibm.sklm.server.export.ExportType;
import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

/**
 * This class extracts files from a jar archive and also creates the jar archive from a set of files.
 */
public class JarFileUtils implements BackupType {
	
	/**
	 * Set from BackupRestoreUtils at the start of every write call and shared by all callers; in
	 * this class it only decides whether a trace line is written.
	 */
	private static boolean disableDatabaseBackup = false;
	private static KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Class name passed to every debug entry, exit and trace call.
	 */
	private static String CLASS_NAME = JarFileUtils.class.getName();
	
	/**
	 * Message ids handed to KLMException: 0910E for failures while building a jar, 0912E for
	 * failures opening or extracting one, and 0913E for failures decrypting or decompressing an
	 * extracted entry. Unlike the other two, 0912E is package-visible.
	 */
	private final static String CTGKM0910E = "CTGKM0910E";
	final static String CTGKM0912E = "CTGKM0912E";
	private final static String CTGKM0913E = "CTGKM0913E";
	
	/**
	 * Writes files to a jar file
	 * @param listOfFiles files to store in the jar
	 * @param archiveDir destination directory for the jar file
	 * @param archiveFileName name of the jar file
	 * @return the path to the jar file
	 * @throws KLMException
	 */
	
	public static String createArchiveOfGivenFiles(List<String> listOfFiles,
			File archiveDir, String archiveFileName) throws KLMException {	
		String METHOD_NAME = "createArchiveOfGivenFiles";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "archiveDir :" + archiveDir);
		debug.trace("replication", CLASS_NAME, METHOD_NAME, "archiveFileName :" + archiveFileName);
	     
	     // The jar goes directly into archiveDir, and the same path is returned: archiveDir
	     // /tmp/bk with name a.jar gives /tmp/bk/a.jar. An existing file of that name is
	     // overwritten by the FileOutputStream.
	     String jarFileName = archiveDir.getAbsolutePath()
				+ File.separator + archiveFileName;
		
		writeFilesInJarFile(listOfFiles, jarFileName);
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		
		return jarFileName;
	}
	
	/**
	 * Same as createArchiveOfGivenFiles but with the fixed name tklmDbArchive.jar inside
	 * dbbackupDir. Because entries carry bare file names, readDBArchive restores them flat into
	 * its target directory.
	 */
	public static String writeDBArchive(List<String> filePaths,
			File dbbackupDir) throws KLMException {
		String METHOD_NAME = "writeDBArchive";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		String jarFileName = dbbackupDir.getAbsolutePath() + File.separator
				+ "tklmDbArchive.jar";

		writeFilesInJarFile(filePaths, jarFileName);
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
		return jarFileName;
	}
	
	/**
	 * Shared writer for the two methods above. Each file becomes one entry named only by its last
	 * path element, so /a/x.del and /b/x.del collide. JarOutputStream rejects the second with a
	 * duplicate-entry ZipException, which is reported as the 0910E KLMException. An empty list
	 * yields a jar holding only the manifest.
	 */
	private static void writeFilesInJarFile(
			List<String> filesToWrite, String jarFileName)
			throws KLMException {
		String METHOD_NAME = "writeFilesInJarFile";
		debug.entry("replication", CLASS_NAME, METHOD_NAME);
		JarOutputStream jos = null;
		byte buffer[] = new byte[1024];

		try {
			
			// Even an empty manifest makes JarOutputStream write a META-INF/MANIFEST.MF entry, and
			// readDBArchive skips that entry when unpacking.
			Manifest man = new Manifest();
			jos = new JarOutputStream(new FileOutputStream(jarFileName), man);

			for (String filePath : filesToWrite) {
				File f = new File(filePath);
				// A missing source file makes this constructor throw FileNotFoundException, which
				// ends the whole archive with a KLMException. The partly written jar is still
				// closed by the outer finally.
				FileInputStream fis = new FileInputStream(f);
				
				
				// Add jar entry
				JarEntry entry = new JarEntry(f.getName());
				jos.putNextEntry(entry);

				// Copy data into jar entry
				CRC32 crc32 = new CRC32();
				crc32.reset();
				int bytesRead;
				try {
					// read returns -1 at end of file, which ends the loop; with a 1024-byte buffer
					// it does not return 0 here.
					while ((bytesRead = fis.read(buffer)) >= 0) {
						jos.write(buffer, 0, bytesRead);
						crc32.update(buffer, 0, bytesRead);
					}
					entry.setCrc(crc32.getValue());
					jos.closeEntry();		
				} finally {

					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}		
			}

		} catch (IOException e) {
			String errorMsgId = CTGKM0910E;
			String errorMsg = "I/O error while creating backup jar file {0}\nError message: {1}";
			Object[] args = { jarFileName, e.getLocalizedMessage() };
			// The formatted English text goes only to the trace. The exception carries just the id
			// plus the jar name and the cause text as arguments.
			debug.trace("klmapi", CLASS_NAME, "writeDBArchive",
					MessageFormat.format(errorMsg, args), e);
			throw new KLMException(errorMsgId, args);
		} finally {
			// Closing writes the jar's central directory; an IOException from flush or close is
			// printed and not rethrown.
			if (jos != null) {
				try {
					jos.flush();
					jos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		debug.exit("replication", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Like writeDBArchive but writes tklmExportDbArchive.jar and keeps subdirectories: each entry
	 * name is the file's absolute path with the dbbackupDir prefix cut off. For dbbackupDir
	 * /tmp/db, the file /tmp/db/keys/a.del becomes entry keys/a.del. The cut is by length only, so
	 * every path must lie under dbbackupDir.
	 */
	public static String writeExportDBArchive(List<String> filePaths,
													File dbbackupDir) throws KLMException {	
		JarOutputStream jos = null;
		final String dbBackupDirPath = dbbackupDir.getAbsolutePath()+File.separator;
		String jarFileName = dbBackupDirPath + "tklmExportDbArchive.jar";
		byte buffer[] = new byte[1024];

		try {
			Manifest man = new Manifest();
			jos = new JarOutputStream(new FileOutputStream(jarFileName), man);

			for (String filePath : filePaths) {
				File f = new File(filePath);
				FileInputStream fis = new FileInputStream(f);
				// Add jar entry
				JarEntry entry = new JarEntry(f.getAbsolutePath().substring(dbBackupDirPath.length()));
				jos.putNextEntry(entry);

				// Copy data into jar entry
				CRC32 crc32 = new CRC32();
				crc32.reset();
				int bytesRead;
				try {
					while ((bytesRead = fis.read(buffer)) >= 0) {
						jos.write(buffer, 0, bytesRead);
						crc32.update(buffer, 0, bytesRead);
					}
					entry.setCrc(crc32.getValue());
					jos.closeEntry();		
				} finally {

					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}		
			}

		} catch (IOException e) {
			String errorMsgId = CTGKM0910E;
			String errorMsg = "I/O error while creating backup jar file {0}\nError message: {1}";
			Object[] args = { jarFileName, e.getLocalizedMessage() };
			debug.trace("klmapi", CLASS_NAME, "writeDBArchive",
					MessageFormat.format(errorMsg, args), e);
			throw new KLMException(errorMsgId, args);
		} finally {
			if (jos != null) {
				try {
					jos.flush();
					jos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	
		return jarFileName;
	}
	
	/**
	 * Unpacks every entry of backupFile under backupDir, creating subdirectories as needed, and
	 * returns the full paths written, in entry order. A failure opening the jar or extracting any
	 * entry raises the 0912E KLMException, and files extracted before that failure stay on disk.
	 */
	public static List<String> readDBArchive(String backupDir, String backupFile)
			throws KLMException {

		List<String> allFiles = new ArrayList<String>();

		JarFile jarFile = null;

		try {
			try {
				jarFile = new JarFile(backupFile);
			} catch (IOException e) {
				// The entry-name slot is empty because no entry has been read yet; this keeps the
				// three-argument form used for entry failures below.
				Object[] args = { backupFile, "", backupDir };
				debug.trace("klmapi", CLASS_NAME, "readDBArchive",
						"I/O error while opening jar file " + backupFile, e);
				throw new KLMException(CTGKM0912E, args);
			}

			InputStream fis = null;
			OutputStream fos = null;
			String jarEntryName = null;
			Enumeration<JarEntry> jarFileEntries = jarFile.entries();
			
			while (jarFileEntries.hasMoreElements()) {
				JarEntry jarEntry = jarFileEntries.nextElement();
				jarEntryName = jarEntry.getName();
				// Any entry whose name contains MANIFEST.MF is skipped, which drops the manifest
				// that the writers always add.
				if(jarEntryName.contains("MANIFEST.MF")) {
					continue;
				}
				try {
					fis = jarFile.getInputStream(jarEntry);
					// Backslash separators from archives written on Windows become the local
					// separator, so keys\a.del lands in backupDir/keys/a.del.
					jarEntryName = jarEntryName.replace("\\", File.separator);
					String filePath = backupDir + File.separator + jarEntryName;					
					File f = new File(filePath);
					// Names such as ../x resolve outside backupDir after canonicalisation. They
					// are refused before any file is created, and the IOException becomes the
					// 0912E KLMException.
					if (!isWithinDirectory(new File(backupDir + File.separator), f)) {
						throw new IOException("Jar file entry resolves outside of the destination directory: " + jarEntryName);
					}
					// A failed copy throws, so this list is returned only when every entry was
					// written.
					allFiles.add(filePath);
					// The parent is at least backupDir, so getParentFile is not null here.
					if(!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					// An existing file at the same path is overwritten.
					fos = new FileOutputStream(filePath);
					byte[] buffer = new byte[1024];
					int bytesRead;
					while ((bytesRead = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, bytesRead);
					}
				} catch (IOException e) {
					String errorMsg = "I/O error while extracting jar file entry.\nJar file: {0}\nEntry name: {1}\nDestination: {2}";
					String errorMsgId = CTGKM0912E;
					Object[] args = { jarFile.getName(), jarEntryName,
							backupDir };
					debug.trace("klmapi", CLASS_NAME, "readDBArchive",
							MessageFormat.format(errorMsg, args), e);
					throw new KLMException(errorMsgId, args);
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return allFiles;
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The trailing separator makes
	 * a sibling with a shared prefix fail: base /data/bk/ does not prefix /data/bk2/x, whereas
	 * /data/bk alone would.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Writes the files of a backup to a jar file
	 * @param backup
	 * @param man
	 * @param password
	 * @param key
	 * @param tempDirFile
	 * @throws KLMException
	 */
	
	public static void write(Backup backup, Manifest man, char[] password,
			Key key, File tempDirFile) throws KLMException {
		
		disableDatabaseBackup = 
				BackupRestoreUtils.isDatabaseBackupDisabled();
		
		JarOutputStream jos = null;
		// The jar is written to the path in the backup's info record and gets the caller's
		// manifest, unlike the other writers, which use an empty one.
		String jarFileName = backup.getInfo().getPath();
		Collection<FileType> fileItems = backup.getFiles();
		// Items are copied into a new list sized one larger than the backup's collection; only the
		// original items are added.
		Collection<FileType> allFileItems = new ArrayList<FileType>(fileItems.size() + 1);
		
		allFileItems.addAll(fileItems);
		
		if(disableDatabaseBackup) {
			debug.trace("klmapi", CLASS_NAME, "write",
					"-> Database write was disabled");
		}
		
		byte buffer[] = new byte[1024];
		try {
			jos = new JarOutputStream(new FileOutputStream(jarFileName), man);
			for (FileType fileItem : allFileItems) {
				// Each item may be replaced by an encrypted copy in tempDirFile. The entry still
				// takes the item's own name, which is how extract finds it later.
				File f = encryptIfNecessary(fileItem, password, tempDirFile, backup.getInfo().getAlgorithm(), key);
				FileInputStream fis = new FileInputStream(f);
				// Add jar entry
				JarEntry entry = new JarEntry(fileItem.getName());
				jos.putNextEntry(entry);

				// Copy data into jar entry
				CRC32 crc32 = new CRC32();
				crc32.reset();
				int bytesRead;
				try {
					while ((bytesRead = fis.read(buffer)) >= 0) {
						jos.write(buffer, 0, bytesRead);
						crc32.update(buffer, 0, bytesRead);
					}
					entry.setCrc(crc32.getValue());
					jos.closeEntry();		
				} finally {

					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}		
			}

		} catch (IOException e) {
			// I/O failures, including those inside encryptIfNecessary, become the 0910E
			// KLMException; a KLMException from encryption passes through unchanged.
			String errorMsgId = CTGKM0910E;
			String errorMsg = "I/O error while creating backup jar file {0}\nError message: {1}";
			Object[] args = { jarFileName, e.getLocalizedMessage() };
			debug.trace("klmapi", CLASS_NAME, "extract",
					MessageFormat.format(errorMsg, args), e);
			throw new KLMException(errorMsgId, args);
		} finally {
			if (jos != null) {
				try {
					jos.flush();
					jos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the file whose bytes go into the jar. With neither key nor password, and for
	 * keystore and keygroup items, this is the original file. Otherwise database items are first
	 * packed into a one-entry jar, and the result is encrypted into tempDirFile under the original
	 * file name. For example, database item /var/db/x.del becomes temp/compressed_x.del.jar and is
	 * then encrypted to temp/x.del.
	 */
	private static File encryptIfNecessary(FileType fileItem,
			char[] password, File tempDirFile, String pbeAlgorithm, Key backupKey) throws IOException, KLMException {
		
		String originalFilePath = fileItem.getPath();
		File f = new File(originalFilePath);

		if(backupKey == null && password == null) {
			return f;
		} else {
			if(fileItem.getType().equals(ITEM_TYPE.KEYSTORE.name())) {
				// Keystore items are not encrypted again
				return f;
			}
			else if(fileItem.getType().equals(ExportType.ITEM_TYPE.KEYGROUP.name())){
				// Keygroup items are not encrypted again
				return f;
			}
			File fileToEncrypt = null;
			// Here the type string is compared with BACKUP_TYPE.DATABASE.name(), while
			// decryptIfNecessary checks getBackupType against the enum value. Both tests must pick
			// out the same items for a round trip to restore the uncompressed file.
			if(fileItem.getType().equals(BACKUP_TYPE.DATABASE.name())) {
				// Database backup is compressed into a jar file before encryption
				fileToEncrypt = compressBackupItem(f, tempDirFile);
			} else {
				fileToEncrypt = f;
			}
			
			FileInputStream fis = new FileInputStream(fileToEncrypt);
			// Items with the same file name from different directories map to the same temp file.
			// Each is overwritten only after write has copied the previous one into the jar.
			String tempFileName = tempDirFile.getAbsoluteFile()
					+ File.separator + f.getName();
			File encryptedFile = new File(tempFileName);
			FileOutputStream fos = new FileOutputStream(encryptedFile);
			// The key takes precedence; the password with pbeAlgorithm is used only when no key is
			// given.
			if(backupKey == null) {
				EncryptionManager.encrypt(fis, fos, password, pbeAlgorithm);
			} else {
				EncryptionManager.encrypt(fis, fos, backupKey);
			}			
			// fos is flushed and closed before returning, so the encrypted file is complete when
			// write reads it.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return encryptedFile;
		}
	}
	
	/**
	 * Packs one file into a new jar in tempDirFile with no manifest, so its only entry is the data
	 * itself; decompressBackupItem relies on this by reading the first entry. The jar file and its
	 * entry share the name compressed_<name>.jar, so x.del gives compressed_x.del.jar.
	 */
	private static File compressBackupItem(File file, File tempDirFile) throws IOException {

		final byte buffer[] = new byte[1024];
	    int bytesRead = 0;
	    JarOutputStream jos = null;
		JarEntry entry = null;
		String entryName = "compressed_" + file.getName() + ".jar";
		final String jarFileName = tempDirFile.getAbsolutePath() + File.separator + entryName;
		FileInputStream fis =  new FileInputStream(file);
		
		try {
		    jos = new JarOutputStream(new FileOutputStream(jarFileName));
		    // Default compression level
		    jos.setLevel(-1);
	    	entry = new JarEntry(entryName);	    	
	    	jos.putNextEntry(entry);
			while ((bytesRead = fis.read(buffer)) >= 0) {
				jos.write(buffer, 0, bytesRead);
			}			
			jos.closeEntry();
		} finally {
			
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(jos != null) {
				try {
					jos.flush();
					jos.close();	
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
		
		return new File (jarFileName);
	}

	/**
	 * Restores one backup item. It copies the entry named by the item from jarFile to
	 * destinationPath, falling back to the item's own path when destinationPath is null, then
	 * hands that file to decryptIfNecessary. Copy failures raise 0912E, and decryption or
	 * decompression I/O failures raise 0913E.
	 */
	public static  void extract(JarFile jarFile, FileType backupItemToExtract, String destinationPath, char[] password, 
    		                      File tempDirFile, String pbeAlgorithm, Key key) throws KLMException {
		final String METHOD_NAME = "extract";
		debug.entry("klmapi", CLASS_NAME, "extract");
        
		InputStream fis = null;		
		OutputStream fos = null;
		
		String jarEntryName = backupItemToExtract.getName();
		JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);		
		if(destinationPath == null) {
		    destinationPath = backupItemToExtract.getPath();
		}
		try {
			fis = jarFile.getInputStream(jarEntry);
			// At first the destination holds the bytes as stored in the jar. Both streams are
			// closed in the finally before decryption reads the file back, which is why the two
			// steps sit in separate try blocks.
			fos = new FileOutputStream(destinationPath);
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			String errorMsg = "I/O error while extracting jar file entry.\nJar file: {0}\nEntry name: {1}\nDestination: {2}";
			String errorMsgId = CTGKM0912E;
			Object[] args = {jarFile.getName(), jarEntryName, destinationPath};
			debug.trace("klmapi", CLASS_NAME, "extract", MessageFormat.format(errorMsg, args), e);
			throw new KLMException(errorMsgId, args);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}		
		
		// Decrypt (and decompress) the extracted entry where needed
		try {
			debug.trace("klmapi", CLASS_NAME, "extract", "Invoking decryptIfNecessary*****");
			decryptIfNecessary(backupItemToExtract, destinationPath, password, tempDirFile, pbeAlgorithm, key);			
		} catch (IOException e) {
			String errorMsgId = CTGKM0913E;
			String errorMsg = "I/O error while decrypting and/or decompressing jar file entry.\nJar file: {0}\nEntry name: {1}\nDestination: {2}\nError: {3}";
			Object[] args = {jarFile.getName(), jarEntryName, destinationPath, e.getLocalizedMessage()};
			debug.trace("klmapi", CLASS_NAME, "extract", MessageFormat.format(errorMsg, args), e);
			throw new KLMException(errorMsgId, args);
		}
		
        debug.exit("klmapi", CLASS_NAME, "extract");		
	}
		
	/**
	 * Reverses encryptIfNecessary in place. It returns early, leaving the file as extracted, when
	 * neither key nor password is given and for keystore and keygroup items. Otherwise it decrypts
	 * destinationPath into tempDirFile as decrypted_<name>. Database items are then unpacked from
	 * that inner jar onto destinationPath and other items are copied back over it, so the caller's
	 * path ends up holding the plain file.
	 */
	private static void decryptIfNecessary(
			FileType fileItem, String destinationPath,
			char[] password, File tempDirFile, String pbeAlgorithm, Key backupKey) throws IOException, KLMException {
		if(backupKey == null && password == null) {
			// Items were stored unencrypted and uncompressed
			return;
		}
		
		if(fileItem.getType().equals(ITEM_TYPE.KEYSTORE.name())){
			// Keystore items are not encrypted again
			return;
		} else if(fileItem.getType().equals(ExportType.ITEM_TYPE.KEYGROUP.name())){
			// Keygroup items are not encrypted again
			return;
		}
		
		File encryptedFile = new File(destinationPath);
		File decryptedFile = null;
		FileInputStream fis = new FileInputStream(encryptedFile);		
		String tempFileName = tempDirFile.getAbsoluteFile()
				+ File.separator + "decrypted_" + encryptedFile.getName();
		decryptedFile = new File(tempFileName);
		FileOutputStream fos = new FileOutputStream(decryptedFile);
		
		// The key takes precedence over the password, matching the choice made in
		// encryptIfNecessary.
		if(backupKey == null) {
			EncryptionManager.decrypt(fis, fos, password, pbeAlgorithm);
		} else {
			EncryptionManager.decrypt(fis, fos, backupKey);
		}
		// fos must be flushed and closed before the decrypted file is opened as a jar or copied.
		try {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Copy file to destination
		
		File decompressedFile = null;
		if(fileItem.getBackupType().equals(BACKUP_TYPE.DATABASE)) {
			// Extract the entry from the jar file and copy it to 
			// destination path
			decompressedFile = decompressBackupItem(destinationPath, decryptedFile, tempDirFile);			
		} else {
			decompressedFile = new File(destinationPath);
			FileUtil.copy(decryptedFile, decompressedFile);
		}
	}	
	
	/**
	 * Same steps for the v2v manifest FileType, with entry and exit tracing. Unlike the other
	 * overload it has no early return when key and password are both null, so every item other
	 * than keystore and keygroup goes through decryption.
	 */
	private static void decryptIfNecessary(
			com.ibm.sklm.server.migrate.v2v.manifest.schema.FileType fileItem, String destinationPath,
			char[] password, File tempDirFile, String pbeAlgorithm, Key backupKey) throws IOException, KLMException {
		
		final String METHOD_NAME = "decryptIfNecessary";
		debug.entry("klmapi", CLASS_NAME, "decryptIfNecessary");
		
		if(fileItem.getType().equals(ITEM_TYPE.KEYSTORE.name())){
			// Keystore items are not encrypted again
			return;
		} else if(fileItem.getType().equals(ExportType.ITEM_TYPE.KEYGROUP.name())){
			// Keygroup items are not encrypted again
			return;
		}
		
		File encryptedFile = new File(destinationPath);
		File decryptedFile = null;
		FileInputStream fis = new FileInputStream(encryptedFile);		
		String tempFileName = tempDirFile.getAbsoluteFile()
				+ File.separator + "decrypted_" + encryptedFile.getName();
		decryptedFile = new File(tempFileName);
		FileOutputStream fos = new FileOutputStream(decryptedFile);
		
		if(backupKey == null) {
			debug.trace("klmapi", CLASS_NAME, "checkPreconditions", "Key is NOT NULL******");
			EncryptionManager.decrypt(fis, fos, password, pbeAlgorithm);
		} else {
			debug.trace("klmapi", CLASS_NAME, "checkPreconditions", "Key is NULL******");
			EncryptionManager.decrypt(fis, fos, backupKey);
		}
		try {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Copy file to destination
		
		File decompressedFile = null;
		if(fileItem.getBackupType().equals(BACKUP_TYPE.DATABASE)) {
			// Extract the entry from the jar file and copy it to 
			// destination path
			decompressedFile = decompressBackupItem(destinationPath, decryptedFile, tempDirFile);			
		} else {
			decompressedFile = new File(destinationPath);
			FileUtil.copy(decryptedFile, decompressedFile);
		}
		
		debug.exit("klmapi", CLASS_NAME, "decryptIfNecessary");
	}	
	
	/**
	 * Copies the first entry of the decrypted inner jar to destinationPath, overwriting the
	 * encrypted bytes that extract placed there, and returns that path as a File. An inner jar
	 * with no entries makes nextElement throw NoSuchElementException.
	 */
	private static File decompressBackupItem(String destinationPath,
			File compressedFile, File tempDirFile) throws IOException {
		
		final byte buffer[] = new byte[1024];
	    int bytesRead = 0;
	    JarFile jarFile = new JarFile(compressedFile);	    
	    JarEntry jarEntry = jarFile.entries().nextElement();		
		InputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = jarFile.getInputStream(jarEntry);
			fos = new FileOutputStream(destinationPath);
			while ((bytesRead = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}			
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File (destinationPath);		
	}

}
