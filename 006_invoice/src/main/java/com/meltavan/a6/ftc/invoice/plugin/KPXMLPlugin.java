/*
 * Makes and downloads an invoicing XML file. "generate" passes the bus's cGUIDs string and the
 * configured path to KPXMLUtils.deal and returns its count. "export" sends the file at that path
 * for download. setValue must set filePath (web root plus the configured value) before either
 * action.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.KPXMLUtils;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KPXMLPlugin implements SubmitListener ,ValueInf{
	
	private String filePath = null;
	private int rtnNum = 0;
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		if(bus.isAction("generate")){
			String cGUIDs = bus.getString("cGUIDs");
			rtnNum = KPXMLUtils.deal(cGUIDs,filePath);
			form.setReturn(rtnNum);
			// Reset so the count from one generate is not left in the shared field.
			rtnNum = 0;
		}else if(bus.isAction("export")){
			File file = new File(filePath);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// The download name is the current time as 14 digits (yyyyMMddHHmmss) plus ".xml".
			bus.send("filename",df.format(new Date())+".xml");
			bus.send("downloadXML",file);
		}
		
	}

	public void setValue(String name, String value) {
		if("filePath".equalsIgnoreCase(name)){
			filePath = ProductInfo.getWebRealPath()+value;
		}
	}

}
