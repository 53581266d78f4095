/*
 * Checks for, and reads, the import error log of the current form. The file lives under the web
 * root in importtempletelog\<data source id>\ and is named by Util.getLogFileName from the form
 * id. The init action returns "file_not_exist" when the file is missing. The readlog action writes
 * the file contents into the logMesseger widget.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.FileUtils;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 错误信息日志查看
 * 
 */
public class LogPlugin extends SqlPlugin implements
		SubmitListener {

	/**
	 * 检查日志文件是否存在，或读取日志内容
	 */
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db= DbSvr.getDbService(null);
		String fileNameDownload = null;
		if (bus.isAction("init")) {
			String path = ProductInfo.getWebRealPath()+"importtempletelog\\"+db.getDsId()+"\\";
			fileNameDownload = Util.getLogFileName(form.getId());// 错误信息列表
			boolean fileExists = FileUtils.isExist(path, fileNameDownload);
			// When the file exists, init sets no return value, so the caller tells the two cases
			// apart by the presence of "file_not_exist".
			if (!fileExists) {
				form.setReturn("file_not_exist");
			}
		}
		if (bus.isAction("readlog")) {
			String path = ProductInfo.getWebRealPath()+"importtempletelog\\"+db.getDsId()+"\\";
			String fileName = Util.getLogFileName(form.getId());
			form.updateWidgetValue("logMesseger", FileUtils.readFile(path,fileName));
		}
		
	}

}
