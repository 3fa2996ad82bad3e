/*
 * Reads, writes, tests and deletes files by name in the app's internal files directory, with each
 * path built by joining that directory and the name with a slash. It also supplies dot-prefixed
 * random file names and the .nomedia name. I/O failures are printed and turned into false or null
 * instead of being thrown.
 */
package com.veltarel.utils;

import android.content.Context;

import com.veltarel.app.Consts;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FilesHelper implements Consts {
	
	private static final int FILE_NAME_LENGTH = 19;
	private static final RandomString randomString = new RandomString(FILE_NAME_LENGTH);
	private static final String NO_MEDIA = ".nomedia";

	private FilesHelper() {
		// utility class
	}
	
	/**
	 * Overwrites any existing content, since the writer opens in non-append mode, and returns
	 * false on any IOException, such as when the file cannot be created.
	 */
	public static Boolean write(Context context, String fileName, String content) {   
	    try {
	    	String completeFileName = context.getFilesDir() + "/" + fileName;
	    	File file = new File(completeFileName);

	    	if (!file.exists()) file.createNewFile();

	    	FileWriter filewriter = new FileWriter(file.getAbsoluteFile(), false);
	    	try (BufferedWriter bufferedWriter = new BufferedWriter(filewriter)) {
	    		bufferedWriter.write(content);
	    	}

	    	return true;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	
	public static boolean isFileExist(Context context, String fileName) {
		String completeFileName = context.getFilesDir() + "/" + fileName;
		File file = new File(completeFileName);
		return file.exists();
	}
	
	public static boolean deleteFile(Context context, String fileName) {
		String completeFileName = context.getFilesDir() + "/" + fileName;
		File file = new File(completeFileName);
	    // Returns false when the file is absent as well as when deletion fails.
	    return file.delete();
	}

	/**
	 * Each line is appended with a newline, so the result ends with one even when the file does
	 * not; a missing file yields null.
	 */
	public static String read(Context context, String fileName) {
	    try {         
	    	StringBuffer stringBuffer = new StringBuffer();
	    	String completeFileName = context.getFilesDir() + "/" + fileName;
	    	
	    	try (BufferedReader bufferedReader = new BufferedReader(new FileReader(completeFileName))) {
	    		String line;
	    		while ((line = bufferedReader.readLine()) != null) stringBuffer.append(line + "\n");
	    	}
	        return stringBuffer.toString();
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public static String generateFileName() {
		return "." + randomString.nextString();
	}
	
	public static String getNoMediaFile() {
		return NO_MEDIA;
	}
	
}
