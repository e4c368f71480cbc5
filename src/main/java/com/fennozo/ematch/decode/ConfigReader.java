package com.fennozo.ematch.decode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigReader {
	public Properties dbProps = new Properties();
	private String propFilename = "";
	/**
	 * Never throws. A missing or unreadable file is only printed, which leaves dbProps empty, so
	 * every later lookup returns the empty default.
	 */
	public ConfigReader(String strFile) {
		InputStream is = null;
		try {
			is = new FileInputStream(strFile);
		} catch (FileNotFoundException ex) {
			System.out.println(ex.getMessage());
		}
		propFilename = strFile;
		try {
			dbProps.load(is);
		} catch (Exception e) {
			System.err.println("Can't read the properties file. " +
							   "Make sure " + strFile + " is in the CLASSPATH");
		}
	}
	public ConfigReader() {	}

	public String getProperty(String strProp) {
		// Absent keys return an empty string, never null.
		return dbProps.getProperty(strProp,"");
	}

	public void setProperty(String Key,String strProp) {
	
		dbProps.setProperty(Key,strProp);
	}

	public void save(String strFile) {
		try {
			OutputStream out = new FileOutputStream(strFile); 
			dbProps.store(out,""); // save Properties to the output stream
		}catch(Exception ex) {

			System.out.println("File not found for write");
		}
	
	}

}
