package com.meltavan.a6.ftc.invoice.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 输出文件日志
 */
public class Logger {

	BufferedWriter logWriter;
	/**
	 * 默认的构造函数
	 *
	 * @param logPath 日志存放的路径
	 * @param logName 日志名称
	 */
	public Logger(String logPath,String logName) {
		// If the directory or file cannot be created, logWriter stays null and makeLog and closeLogger
		// then do nothing.
		boolean flag = true;

		try {
			//文件准备
			File file = new File(logPath);	
			if (!file.exists()){
				flag = file.mkdirs();
			}
				
			if (flag){
				// The name is joined to logPath with no separator, so logPath must end in one.
				// Passing false overwrites any existing file.
				logWriter = new BufferedWriter(new FileWriter(logPath + logName,false));
			}			

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成日志信息
	 *
	 * @param message　封装有信息的容器
	 */
	public void makeLog(StringBuffer message) {

		try {
			if (logWriter != null) logWriter.append(message);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭记录器
	 */
	public void closeLogger() {

		try {
			if (logWriter != null) logWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
