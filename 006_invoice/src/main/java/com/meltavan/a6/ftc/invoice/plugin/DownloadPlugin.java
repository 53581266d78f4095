/*
 * Sends a file under the web root to the client. The path comes from the filePath setting or, when
 * that is blank, from the bus, with xxdsIdxx replaced by the data source id. Files outside the web
 * root, or inside WEB-INF or META-INF, are refused. Otherwise the file name and the File go onto
 * the bus under a key chosen by the action.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class DownloadPlugin implements SubmitListener, ValueInf{
	
	/**
	 * Once filled and rewritten it stays set, so later calls on this instance no longer read the
	 * bus.
	 */
	private String filePath;

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try{
			DbSvr db = DbSvr.getDbService(null);
			String path = ProductInfo.getWebRealPath();

			if(StringUtils.isBlank(this.filePath)) {
				this.filePath = bus.getString("filePath");
			}

			this.filePath = filePath.replace("xxdsIdxx", db.getDsId());

			File file = new File(path+filePath);
			if(!isWithin(new File(path), file) || isWithin(new File(path, "WEB-INF"), file) || isWithin(new File(path, "META-INF"), file)){
				return;
			}

			String fileName = "\u6a21\u7248";
			// The name is the text after the last backslash; a path with no backslash, or one
			// ending in a backslash, keeps the default.
			if(filePath.indexOf("\\")!=-1 &&!filePath.endsWith("\\")){
				fileName = filePath.substring(filePath.lastIndexOf("\\")+1);
			}
			bus.send("filename",fileName);
			if(bus.isAction("download")){
				bus.send("downloadaa",file);
			}else if(bus.isAction("downloadLog")){
				bus.send("downloadLog",file);
			}
		}catch(Exception e){
			// Any failure is printed and nothing is sent on the bus.
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved before the prefix test. The added
	 * separator stops a base of C:\app from matching C:\app2\x.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	@Override
	public void setValue(String name, String value) {
		if("filePath".equalsIgnoreCase(name)){
			this.filePath = value;
		}
	}

}
