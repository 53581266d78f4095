/*
 * On submit, deletes the current user's export folder, <web root>export\<user name>, through
 * FileUtil.removeFile.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.FileUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;

public class DeleteFilePlugin extends Plugin implements SubmitListener{

	@Override
	public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		// The separator is a literal backslash, the same form DownloadPlugin uses when splitting
		// paths.
		String path = ProductInfo.getWebRealPath() + "export\\";
		
		String user = SessionHelper.getCurrentUserName();
		
		File dir = new File(path + user);
		
		FileUtil.removeFile(dir);
	}


}
