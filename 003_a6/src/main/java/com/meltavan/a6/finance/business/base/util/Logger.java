/*
 * Buffered line writer to one file. The constructor truncates the file at path, each makeLog adds
 * message plus CRLF, and closeLogger must be called to flush the text to disk.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
	
	BufferedWriter logWriter;
	
	public Logger(String path) throws IOException{
		logWriter = new BufferedWriter(new FileWriter(path, false));

	}
	
	public void makeLog(String message) throws IOException{
		logWriter.append(message + "\r\n");
	}
	
	public void closeLogger() throws IOException{
		logWriter.close();
	}

}
