package com.meltavan.a6.common.corporation;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnFormPlugin extends SqlPlugin implements  SubmitListener {

	/**
	 * SQL for the yearly data, set through the "sql" property; it stays empty until configured.
	 */
	private String ss = "";
	public void setValue(String property, String sql) {
		if ("sql".equalsIgnoreCase(property)) {
			this.ss = sql;
		}
	}
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
	    String year = bus.getString("date");
	    String flag = bus.getString("changeYear");
	    Map map = new HashMap();
	    map.put("iYear", year);
	    // cAccName is passed as null alongside iYear.
	    map.put("cAccName", null);
	    // 填充数据
	    Eso eso404 = this.createSql(ss).getEso(map);
	    List <Map<String,Object>> maps404 = (List<Map<String,Object>>)this.getDbService().executeQuery(eso404);	    
	    
	    List <Map<String,Object>> maps405 = (List<Map<String,Object>>)this.getDbService().executeQuery
	    		(this.createSql("select cAccName from CO_CorporationInfo").getEso(map));
	    	    
	    // Needs at least one CO_CorporationInfo row with a non-null cAccName; otherwise get(0) or
	    // toString() throws.
	    form.updateWidgetValue("cAccName", maps405.get(0).get("cAccName").toString());
	    // No row for the year: amounts are cleared and option widgets reset to values that
	    // ExportPlugin turns into 开业, 无 and 否.
	    if (maps404.size() == 0) {
		    form.updateWidgetValue("iAssetAMT", null);
			form.updateWidgetValue("iLCapitalAMT", null);
			form.updateWidgetValue("iLiabilityAMT", null);
			form.updateWidgetValue("iLLiabilityAMT", null);
			form.updateWidgetValue("iProfitGenAMT", null);
			form.updateWidgetValue("iRetProfitAMT", null);
			form.updateWidgetValue("iYearRevAMT", null);
			form.updateWidgetValue("iServRevAMT", null);
			form.updateWidgetValue("iCapitalAMT", null);
			form.updateWidgetValue("iYearTAXAMT", null);
			form.updateWidgetValue("iEmppeopleGen", null);
			form.updateWidgetValue("iCounpeople", null);
			form.updateWidgetValue("iSTUpeople", null);
			form.updateWidgetValue("iUNemppeople", null);
			form.updateWidgetValue("iEXTpeopleGen", null);  
			form.updateWidgetValue("iEXTConpeople", null);
			form.updateWidgetValue("iEnterprise", "open");
			form.updateWidgetValue("iChangeREG", "nothing");
			form.updateWidgetValue("iBackup", "nothing");
			form.updateWidgetValue("iAudit", "nothing");
			form.updateWidgetValue("iCapEnough", "no");
			form.updateWidgetValue("iOffice", "no");
			form.updateWidgetValue("iContact", "no");
			// The message appears only when changeYear is true, so an ordinary load stays silent.
			if ("true".equalsIgnoreCase(flag)) {
				form.sendMessage("该年度没有数据");
			}
		} else {	
			
			// Each row overwrites the same widgets, so with several rows the last one wins.
			for (int i = 0; i < maps404.size(); i++) {
				Map iximap = maps404.get(i);
				form.updateWidgetValue("iAssetAMT", iximap.get("iAssetAMT"));
				form.updateWidgetValue("iLCapitalAMT", iximap.get("iLCapitalAMT"));
				form.updateWidgetValue("date", iximap.get("iYear"));
				form.updateWidgetValue("iCreateDate", iximap.get("iCreateDate"));
				form.updateWidgetValue("iLiabilityAMT", iximap.get("iLiabilityAMT"));
				form.updateWidgetValue("iLLiabilityAMT", iximap.get("iLLiabilityAMT"));
				form.updateWidgetValue("iProfitGenAMT", iximap.get("iProfitGenAMT"));
				form.updateWidgetValue("iRetProfitAMT", iximap.get("iRetProfitAMT"));
				form.updateWidgetValue("iYearRevAMT", iximap.get("iYearRevAMT"));
				form.updateWidgetValue("iServRevAMT", iximap.get("iServRevAMT"));
				form.updateWidgetValue("iCapitalAMT", iximap.get("iCapitalAMT"));
				form.updateWidgetValue("iYearTAXAMT", iximap.get("iYearTAXAMT"));
				form.updateWidgetValue("iEmppeopleGen", iximap.get("iEmppeopleGen"));
				form.updateWidgetValue("iCounpeople", iximap.get("iCounpeople"));
				form.updateWidgetValue("iSTUpeople", iximap.get("iSTUpeople"));				
				form.updateWidgetValue("iUNemppeople", iximap.get("iUNemppeople"));
				form.updateWidgetValue("iEXTpeopleGen", iximap.get("iEXTpeopleGen"));
				form.updateWidgetValue("iEXTConpeople", iximap.get("iEXTConpeople"));
				// Stored code 1 gives nothing, 2 open, 3 stop, and anything else clearing. A null
				// column throws here.
				String enterprise = iximap.get("iEnterprise").toString();
				String enter = "";
				if ("1".equalsIgnoreCase(enterprise)) {
					enter = "nothing";
				} else if ("2".equalsIgnoreCase(enterprise)) {
					enter = "open";
				} else if ("3".equalsIgnoreCase(enterprise)) {
					enter = "stop";
				} else {
					enter = "clearing";
				}
				form.updateWidgetValue("iEnterprise", enter);
				// 0 gives nothing, 1 yes, and anything else no. iBackup and iAudit follow the same
				// rule, and ExportPlugin turns nothing into 无.
				String changereg = iximap.get("iChangeREG").toString();
				String change = "";
				if ("0".equalsIgnoreCase(changereg)) {
					change = "nothing";
				} else if ("1".equalsIgnoreCase(changereg)) {
					change = "yes";
				} else {
					change = "no";
				}
				form.updateWidgetValue("iChangeREG", change);
				String cheng = bus.getString("iChangeREG");
				String backup = iximap.get("iBackup").toString();
				String back = "";
				if ("0".equalsIgnoreCase(backup)) {
					back = "nothing";
				} else if ("1".equalsIgnoreCase(backup)) {
					back = "yes";
				} else {
					back = "no";
				}
				form.updateWidgetValue("iBackup", back);
				
				String audit = iximap.get("iAudit").toString();
				String aud = "";
				if ("0".equalsIgnoreCase(audit)) {
					aud = "nothing";
				} else if ("1".equalsIgnoreCase(audit)) {
					aud = "yes";
				} else {
					aud = "no";
				}
				form.updateWidgetValue("iAudit", aud);
				
				String enough = iximap.get("iCapEnough").toString();
				String enoug = "";
				// 0 gives no and any other value yes; iOffice and iContact do the same.
				if ("0".equalsIgnoreCase(enough)) {
					enoug = "no";
				} else {
					enoug = "yes";
				}
				form.updateWidgetValue("iCapEnough", enoug);
				String office = iximap.get("iOffice").toString();
				String offic = "";
				if ("0".equalsIgnoreCase(office)) {
					offic = "no";
				} else {
					offic = "yes";
				}
				form.updateWidgetValue("iOffice", offic);
				
				String contact = iximap.get("iContact").toString();
				String contac = "";
				if ("0".equalsIgnoreCase(contact)) {
					contac = "no";
				} else {
					contac = "yes";
				}
				form.updateWidgetValue("iContact", contac);				
			}	     
		}
	}

}
