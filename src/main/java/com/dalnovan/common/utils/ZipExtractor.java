package com.dalnovan.common.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies the first non-directory entry whose full name equals entryName into outDir, under its
 * base name only, replacing any existing file. With no match nothing is written and no error is
 * raised.
 */
public class ZipExtractor {
	
	/**
	 * @desc inZipFile에서 entryName 에 해당하는 zip entry를 찾아서 outDir로 저장한다.
	 */
	public static void extractZipEntry(final String inZipFile, final String entryName,
			final String outDir) throws IOException {
		
		// Open the ZIP file
	    ZipInputStream inputStream = new ZipInputStream(new FileInputStream(inZipFile));
	 
	    try {
		    // Get the first entry
		    ZipEntry entry = inputStream.getNextEntry();
	 
		    // Loop while there are entries
		    while (entry != null) {
	    	
		    	// Exact, case-sensitive match on the full path inside the archive.
		    	if (!entry.isDirectory() && entryName.equals(entry.getName())) {
		    		// Build destination file path
				      	String filePath = entry.getName();
		
						// Since entry.getName() will return the entire path of the entry (directory and filename),
						// make sure we get only the filename by finding its last index of the file separator
						int lastFileSeparator = filePath.lastIndexOf(File.separator);
		
						// Android's File.separator is "/", the same separator zip entry names use.
						if (lastFileSeparator > -1) {
							filePath = filePath.substring(lastFileSeparator + 1, filePath.length());
						}
		
						// Copy over the file
						copyStreamToFile(inputStream, outDir + File.separator + filePath);
					
						break;
		    	} else {
		    		// Close the current entry in order to get ready with the next one
		    		inputStream.closeEntry();
		      
		    		// Get the next entry
		    		entry = inputStream.getNextEntry();
		    	}
		    }
	 
	    } finally {
		    // Close the input stream
		    inputStream.close();
	    }
	    
	}
	private static void copyStreamToFile(ZipInputStream inputStream, String outputLocation)
			throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputLocation));
		try {
			byte[] buffer = new byte[4096];
			int len = 0;
			// read the entry from zip file and extract it to disk
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			// close the output stream
			bos.close();
		}
	}
	
}
