/*
 * Loads a properties file into the public dbProps table when built with a path, serves lookups and
 * updates on it, and writes it to a chosen file with save. Failures are printed, not thrown.
 */
package com.fennozo.ematch.decode;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigReader {
	public Properties dbProps = new Properties();
	private String propFilename = "";
	public ConfigReader(String strFile) {
		InputStream is = null;
		try {
			is = new FileInputStream(strFile);
		} catch (FileNotFoundException ex) {
			System.out.println(ex.getMessage());
		}
		propFilename = strFile;
		try {
			// If the file was missing, is is null, so load throws, the catch below prints its
			// message, and dbProps stays empty.
			dbProps.load(is);
		} catch (Exception e) {
			System.err.println("Can't read the properties file. " +
							   "Make sure " + strFile + " is in the CLASSPATH");
		} finally {
			close(is);
		}
	}
	public ConfigReader() {	}

	public String getProperty(String strProp) {
		// An absent key returns "", never null.
		return dbProps.getProperty(strProp,"");
	}

	public void setProperty(String Key,String strProp) {
	
		dbProps.setProperty(Key,strProp);
	}

	/**
	 * @return 写入失败时为false
	 */
	public boolean save(String strFile) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(strFile); 
			dbProps.store(out,""); // save Properties to the output stream
			return true;
		}catch(Exception ex) {

			System.out.println("File not found for write");
			return false;
		} finally {
			close(out);
		}
	
	}

	/**
	 * Shared by the constructor and save; it ignores null and prints a close error instead of
	 * rethrowing it.
	 */
	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
