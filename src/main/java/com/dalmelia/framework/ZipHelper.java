/*
 * Reads entries from a single zip archive, which is opened once and kept in static fields together
 * with a map from entry name to entry. Each public method first calls init and then answers from
 * that map. It can list names, match an exact name or a prefix, and read an entry's bytes into
 * memory as a stream, a string or an array.
 */
package com.dalmelia.framework;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {
	private static ZipFile zip = null;
	private static Map<String, ZipEntry> files = new HashMap<String, ZipEntry>();
	
	private static void init(String path)
	{
		// Once an archive is open, the path given to later calls is ignored and the first archive
		// stays in use.
		if(zip != null)
			return;
		
		try {		
			zip = new ZipFile(path);
			Enumeration<?> e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String entryName = entry.getName();
				files.put(entryName, entry);
			} 
		} catch (Exception e) {
            // Only logs the error. If opening the archive failed, zip stays null and the next call
            // tries again.
            Log.d("logging", "init: error getting file list from zip: " + path);
        }
	}
	
	public static List<String> getAllFiles(String path)
	{
		init(path);
		
		List<String> outfiles = new ArrayList<String>();
		// The order comes from the HashMap, so it is not the order of entries in the archive.
		for (Entry<String, ZipEntry> file : files.entrySet()) {
			outfiles.add(file.getKey());
		}
		return outfiles;
	}
	
	public static boolean isFileInZip(String zipFile, String relativePath)
	{
		init(zipFile);

		List<String> files = getAllFiles(zipFile);
		for (String file : files) {
			if (file.equals(relativePath)) 
			{
				return true;
			}
		}
		
		return false;
	}
	

	public static boolean isDirInZip(String zipFile, String relativePath)
	{
		init(zipFile);

		List<String> files = getAllFiles(zipFile);
		for (String file : files) {
			// Matches by plain prefix: "img" matches "img/a.png" and also "images/b.png". An empty
			// path matches whenever the archive has any entry.
			if (file.length() >= relativePath.length()) 
			{
				String part = file.substring(0, relativePath.length());
				if (part.equals(relativePath)) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	
    public static ByteArrayOutputStream readFile(String zipFile, String relativePath)
    {
        init(zipFile);
        
        // This stream is returned even when no entry matches or reading fails, so callers then get
        // an empty or partial stream rather than null.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        
        try {	
    		Set<Entry<String, ZipEntry>> entries = files.entrySet();
    		for (Entry<String, ZipEntry> file : entries) {
    			if (file.getKey().equals(relativePath)) 
    			{
    				InputStream inStream = zip.getInputStream(file.getValue());

    	            int read = 0;
    	            byte[] bytes = new byte[16384];

    	            while ((read = inStream.read(bytes, 0, bytes.length)) != -1) {
    	                outStream.write(bytes, 0, read);
    	            }
    	            outStream.flush();
    	            inStream.close();
    			}
    		}
        } catch (Exception e) {
            Log.d("logging", "readFile: error getting file list from zip: " + zipFile);
        }
        
        return outStream;
    }
    
    
    public static String readFileToString(String zipFile, String relativePath)
    {
    	ByteArrayOutputStream stream = readFile(zipFile, relativePath);
    	if (stream == null)
    		return "";
    	
    	String str = "";

		try {
	    	// Decodes the bytes as UTF-8, so a missing entry gives "".
	    	str = stream.toString("UTF-8");
		} catch (Exception e) {}
		return str;
    }
    
   
    public static byte [] readFileToByteArray(String zipFile, String relativePath)
    {
    	ByteArrayOutputStream stream = readFile(zipFile, relativePath);
    	if (stream == null)
    		return null;
    	
    	byte[] byteArray = null;

		try {
			// A missing entry gives an empty array.
			byteArray = stream.toByteArray();
		} catch (Exception e) {}
		
		return byteArray;
    }
}
