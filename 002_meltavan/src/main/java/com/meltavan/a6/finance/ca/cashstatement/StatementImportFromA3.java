/*
 * Imports an uploaded statement file on submit. doSubmitAction takes the first uploaded file and
 * joins its lines into one string. It passes the text to ImportStatementFromA3WS, shows the
 * returned message in a browser alert and closes the window. Any exception is reported through the
 * same alert instead.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.webservice.service.impl.ImportStatementFromA3WS;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 银行对账，导入A3银行账
 * 
 */
public class StatementImportFromA3 extends Plugin implements FormListener {

	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		BufferedReader br = null;
		String line;
		StringBuffer content = new StringBuffer();
		try {
			Map<String, File> map = (Map<String, File>) bus.getValue("fileupload");
			if(null == map || map.isEmpty()){
				// With no upload, the form returns without any message.
				return ;
			}
			String uploadPath = ProductInfo.getWebRealPath(); // 获得项目绝对路径
			long time = System.currentTimeMillis();
			String timeStamp = time + "";
			uploadPath = uploadPath + "uploads\\" + timeStamp;
			File uploadPathFile = new File(uploadPath);
			if (!uploadPathFile.exists()) {
				uploadPathFile.mkdir();
			}
			// Only one file is read, the first value the map's iterator yields.
			File uploadFile = map.values().iterator().next();
			if (uploadFile == null){
				throw new BusinessException("没有找到上传文件。");
			}
			br = new BufferedReader(new FileReader(uploadFile));
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator. Each line is re-encoded with the default
				// charset and then decoded as UTF-8.
				content.append(new String(line.getBytes(),"UTF-8"));  
			}
			ImportStatementFromA3WS importer = new ImportStatementFromA3WS();
			// 去掉换行符和制表符
			String fromA3 = importer.importFromA3(content.toString().replaceAll("[\\n\\t\\r]", ""), "locale");
			// Escaping keeps quotes or newlines in the message from breaking the generated script.
			form.executeJs("alert('" + StringEscapeUtils.escapeJavaScript(fromA3) + "');");
			form.executeJs("PT.closeWin();");
		} catch (Exception e) {
		e.printStackTrace();
		// String.valueOf turns a null exception message into the text "null" rather than failing.
		form.executeJs("alert('" + StringEscapeUtils.escapeJavaScript(String.valueOf(e.getMessage())) + "');");
		} finally {
			// Runs on every path, including the early return, and closes the reader only if it was
			// opened.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
