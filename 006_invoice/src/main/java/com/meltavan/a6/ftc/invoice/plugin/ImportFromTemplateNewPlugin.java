/*
 * Handles a submit for the newer template import: ImporterService.importProcess works from the bus
 * and returns a result map. When the map is non-empty, this builds a plain-text log with the total
 * and success counts, the import time, the template file name and any error lines. Logger writes
 * it under importtempletelog and the accountId folder in the web root, using a name from
 * Util.getLogFileName for this form. The alert callback enables and shows 'downloadLog'. With a
 * null or empty map nothing is logged and no command is sent.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.ImporterService;
import com.meltavan.a6.ftc.invoice.service.Logger;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ImportFromTemplateNewPlugin implements SubmitListener {
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Time is taken when the submit starts, before the import runs, so the log records the
		// start of the request.
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
		String date = sDateFormat.format(new   Date());
		StringBuffer messeger = new StringBuffer(500);				
		String logFileName = Util.getLogFileName(form.getId());
		ImporterService importer = new ImporterService();
		 Map messegerMap = (Map)importer.importProcess(bus);
		 if(MapUtils.isNotEmpty(messegerMap)){
			 List<String> errors = (List<String>)messegerMap.get("errors");
			 // MapUtils returns 0 for a missing or non-numeric count, so a partial map still gives
			 // a summary, e.g. 5 OK and no error count prints a total of 5.
			 int importOKNum = MapUtils.getIntValue(messegerMap,"importOKNum",0);
			 int importErrorNum = MapUtils.getIntValue(messegerMap,"importErrorNum",0);
			 String templateFileName = MapUtils.getString(messegerMap,"importTemplateFileName");
			 String accountId = MapUtils.getString(messegerMap,"accountId");
				JsCommand js = new JsCommand();
				messeger.append("共").append((importOKNum + importErrorNum)).append("条，成功").append(importOKNum)
				.append("条！").append("\r\n");
				messeger.append("导入时间：").append(date).append("\r\n");
				messeger.append("导入文件名称：").append(templateFileName).append("\r\n");
				if(!CollectionUtils.isEmpty(errors)){
					messeger.append("----------------详细信息如下--------------").append("\r\n");
					for (String error : errors) {
						messeger.append(error).append("\r\n");
					}
				}
				// Separators are backslashes, and a missing accountId becomes the folder name
				// "null".
				String path = ProductInfo.getWebRealPath()+"importtempletelog\\"+accountId+"\\"; 
				Logger logger = new Logger(path,logFileName);
				// The log is written and closed before the alert is sent, so the download button
				// is enabled only after the file exists.
				logger.makeLog(messeger);
				logger.closeLogger();
				js.addCommandSentence("PT.alert('"+ CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn", new Object[]{(importOKNum + importErrorNum),importOKNum,importErrorNum})+"',null,null,function(){PT.ns('readlog');w('downloadLog').setDisabled(false);w('downloadLog').showing();});");
				form.sendCommand(js);
			
		 }
	}

}
