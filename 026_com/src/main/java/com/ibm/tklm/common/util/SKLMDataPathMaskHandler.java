/*
 * Converts file paths between absolute form and placeholder form, where the data folder is written
 * as ${SKLM_DATA} and the product home as ${SKLM_HOME}; TKLMUtil supplies both roots. mask and
 * unmask work on whole paths by prefix, while maskInMessageString and replaceMask replace every
 * occurrence inside arbitrary text. Each method returns null for null input.
 */
package com.ibm.tklm.common.util;

import java.io.File;

public class SKLMDataPathMaskHandler {
	private static SKLMDataPathMaskHandler sklmDataPathMaskHandler = new SKLMDataPathMaskHandler();
	public static final String SKLMDATA = "${SKLM_DATA}";
	public static final String SKLMHOME = "${SKLM_HOME}";

	private SKLMDataPathMaskHandler() {
	}

	public static SKLMDataPathMaskHandler getInstance() {
		return sklmDataPathMaskHandler;
	}

	public String mask(String filePathStr) {
		if (filePathStr != null) {
			File filePath = new File(filePathStr);
			String dataFolderPath = TKLMUtil.getJustDataFolderPath();
			// The data folder is tried first, so a path under both roots gets ${SKLM_DATA}.
			// Example: with the data folder /opt/x/data, the path /opt/x/data/keys/a.jks becomes
			// ${SKLM_DATA}/keys/a.jks.
			if (filePath.getAbsolutePath().startsWith(dataFolderPath)) {
				return SKLMDATA
						+ filePath.getAbsolutePath().substring(
								dataFolderPath.length());
			} else {
				String sklmHomeFolderPath = TKLMUtil.getJustSKLMHomePath();
				if (filePath.getAbsolutePath().startsWith(sklmHomeFolderPath)) {
					return SKLMHOME
							+ filePath.getAbsolutePath().substring(
									sklmHomeFolderPath.length());
				}
			}
			// A path under neither root is returned as given, not made absolute.
			return filePathStr;
		}
		return null;
	}

	public String maskInMessageString(String message) {
		if (message != null) {
			String dataFolderPath = TKLMUtil.getJustDataFolderPath();
			// Only the data folder is replaced here, so home-folder paths in the message are left
			// as they are.
			message = message.replace(dataFolderPath, SKLMDATA);
			return message;
		}

		return null;
	}

	public String replaceMask(String filePathStr) {
		if (filePathStr != null) {
			String dataFolderPath = TKLMUtil.getJustDataFolderPath();
			String filePathModified = filePathStr.replace(dataFolderPath,
					SKLMDATA);
			String sklmHomeFolderPath = TKLMUtil.getJustSKLMHomePath();
			// The data folder is replaced first, so when it lies inside the home folder its
			// occurrences become ${SKLM_DATA} instead of being broken up by the home mask.
			filePathModified = filePathModified.replace(sklmHomeFolderPath, SKLMHOME );
			return filePathModified;
		}

		return null;
	}

	public String unmask(String filePathStr) {
		if (filePathStr != null) {
			if (filePathStr.startsWith(SKLMDATA)) {
				String filePathStrModified = TKLMUtil.getJustDataFolderPath()
						+ filePathStr.substring(SKLMDATA.length());

				// The regex \\\\ matches one backslash; each is turned into a forward slash before
				// File resolves the path.
				filePathStrModified = filePathStrModified.replaceAll("\\\\",
						"/");
				File filePath = new File(filePathStrModified);
				return filePath.getAbsolutePath();
			} else if (filePathStr.startsWith(SKLMHOME)) {
				String filePathStrModified = TKLMUtil.getJustSKLMHomePath()
						+ filePathStr.substring(SKLMHOME.length());

				filePathStrModified = filePathStrModified.replaceAll("\\\\",
						"/");
				File filePath = new File(filePathStrModified);
				return filePath.getAbsolutePath();
			}

			return filePathStr.replaceAll("\\\\", "/");
		}

		return null;
	}

}
