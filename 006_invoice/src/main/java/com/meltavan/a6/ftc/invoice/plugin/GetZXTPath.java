/*
 * Builds the path to an Invoice.mdb file from the stored zxt program path and the company tax
 * number, and returns it to the form as a string.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class GetZXTPath extends SqlPlugin implements SubmitListener  {
	
	public void setValue(String key, String value) {	
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		
		String zxtPath = "";
		
		DbSvr db = this.getDbService();
		Map zxtPathMap = db.getOneRecorder("select top 1 cPath from TX_InputAuthInfo where cSystemType = 1 and cSubSysType='zxt'");
		if(zxtPathMap != null && zxtPathMap.get("cPath") != null){
			// Twelve characters are cut from the end, the length of "\Invoice.exe", so
			// "C:\zxt\Invoice.exe" becomes "C:\zxt". This assumes the file name ends the path.
			if(zxtPathMap.get("cPath").toString().contains("Invoice.exe")){
				zxtPath = zxtPathMap.get("cPath").toString().substring(0, zxtPathMap.get("cPath").toString().length() - 12);
			}else{
				zxtPath = zxtPathMap.get("cPath").toString();
			}
		}
		
		Map companyInfo = db.getOneRecorder("select top 1 cAccName,cTAXNo from co_corporationinfo");
		// Without a tax number the suffix is skipped. If neither row is found, an empty string is
		// returned. For "C:\zxt" and tax "123", the result is "C:\zxt\dat\123\Invoice.mdb".
		if(companyInfo != null && companyInfo.get("cTAXNo") != null){
			zxtPath += "\\dat\\"+companyInfo.get("cTAXNo").toString() + "\\Invoice.mdb";
		}
		 
		form.setReturn(zxtPath);
	}

	
}
