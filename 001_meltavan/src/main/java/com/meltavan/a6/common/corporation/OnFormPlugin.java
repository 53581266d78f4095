/*
 * Fills the annual inspection form for the year in the bus's date field. The configured SQL loads
 * that year's rows, the company name comes from the first company info row, and each stored code
 * becomes the option value the widgets use. When the year has no rows, the amount and count
 * widgets are cleared and the options reset to defaults, with a message only if changeYear is
 * true. The option values set here are the ones the export plugin later maps to display text.
 */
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
	 * Set through setValue under the property name sql, case-insensitively; it is run with iYear
	 * and a null cAccName as parameters.
	 */
	private String yearDataSql = "";
	public void setValue(String property, String sql) {
		if ("sql".equalsIgnoreCase(property)) {
			this.yearDataSql = sql;
		}
	}
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
	    String year = bus.getString("date");
	    String changeYear = bus.getString("changeYear");
	    Map map = new HashMap();
	    map.put("iYear", year);
	    map.put("cAccName", null);
	    // 填充数据
	    Eso yearEso = this.createSql(yearDataSql).getEso(map);
	    // The year query and the company name query are built from the same parameter map.
	    List <Map<String,Object>> yearRows = (List<Map<String,Object>>)this.getDbService().executeQuery(yearEso);	    
	    
	    List <Map<String,Object>> corporationRows = (List<Map<String,Object>>)this.getDbService().executeQuery
	    		(this.createSql("select cAccName from CO_CorporationInfo").getEso(map));
	    	    
	    // Reads the name from the first row, so the info table must hold at least one row with a
	    // non-null name.
	    form.updateWidgetValue("cAccName", corporationRows.get(0).get("cAccName").toString());
	    if (yearRows.size() == 0) {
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
			// Defaults are open status, nothing for the three-way fields and no for the yes/no
			// ones; date and iCreateDate keep their current values.
			form.updateWidgetValue("iEnterprise", "open");
			form.updateWidgetValue("iChangeREG", "nothing");
			form.updateWidgetValue("iBackup", "nothing");
			form.updateWidgetValue("iAudit", "nothing");
			form.updateWidgetValue("iCapEnough", "no");
			form.updateWidgetValue("iOffice", "no");
			form.updateWidgetValue("iContact", "no");
			// The empty year is reported only when changeYear is true; otherwise the form is reset
			// without a message.
			if ("true".equalsIgnoreCase(changeYear)) {
				form.sendMessage("该年度没有数据");
			}
		} else {	
			
			// Every row writes the same widgets, so with several rows the form shows the last
			// row's values.
			for (int i = 0; i < yearRows.size(); i++) {
				Map row = yearRows.get(i);
				form.updateWidgetValue("iAssetAMT", row.get("iAssetAMT"));
				form.updateWidgetValue("iLCapitalAMT", row.get("iLCapitalAMT"));
				form.updateWidgetValue("date", row.get("iYear"));
				form.updateWidgetValue("iCreateDate", row.get("iCreateDate"));
				form.updateWidgetValue("iLiabilityAMT", row.get("iLiabilityAMT"));
				form.updateWidgetValue("iLLiabilityAMT", row.get("iLLiabilityAMT"));
				form.updateWidgetValue("iProfitGenAMT", row.get("iProfitGenAMT"));
				form.updateWidgetValue("iRetProfitAMT", row.get("iRetProfitAMT"));
				form.updateWidgetValue("iYearRevAMT", row.get("iYearRevAMT"));
				form.updateWidgetValue("iServRevAMT", row.get("iServRevAMT"));
				form.updateWidgetValue("iCapitalAMT", row.get("iCapitalAMT"));
				form.updateWidgetValue("iYearTAXAMT", row.get("iYearTAXAMT"));
				form.updateWidgetValue("iEmppeopleGen", row.get("iEmppeopleGen"));
				form.updateWidgetValue("iCounpeople", row.get("iCounpeople"));
				form.updateWidgetValue("iSTUpeople", row.get("iSTUpeople"));				
				form.updateWidgetValue("iUNemppeople", row.get("iUNemppeople"));
				form.updateWidgetValue("iEXTpeopleGen", row.get("iEXTpeopleGen"));
				form.updateWidgetValue("iEXTConpeople", row.get("iEXTConpeople"));
				// Each code column must be non-null, since toString is called on it directly.
				String enterprise = row.get("iEnterprise").toString();
				String enterpriseOption = "";
				// Status codes: 1 nothing, 2 open, 3 stop; any other value, such as 4, gives
				// clearing.
				if ("1".equalsIgnoreCase(enterprise)) {
					enterpriseOption = "nothing";
				} else if ("2".equalsIgnoreCase(enterprise)) {
					enterpriseOption = "open";
				} else if ("3".equalsIgnoreCase(enterprise)) {
					enterpriseOption = "stop";
				} else {
					enterpriseOption = "clearing";
				}
				form.updateWidgetValue("iEnterprise", enterpriseOption);
				String changereg = row.get("iChangeREG").toString();
				String changeRegOption = "";
				// Three-way codes for change, backup and audit: 0 nothing, 1 yes, anything else
				// no.
				if ("0".equalsIgnoreCase(changereg)) {
					changeRegOption = "nothing";
				} else if ("1".equalsIgnoreCase(changereg)) {
					changeRegOption = "yes";
				} else {
					changeRegOption = "no";
				}
				form.updateWidgetValue("iChangeREG", changeRegOption);
				String iChangeREG = bus.getString("iChangeREG");
				String backup = row.get("iBackup").toString();
				String backupOption = "";
				if ("0".equalsIgnoreCase(backup)) {
					backupOption = "nothing";
				} else if ("1".equalsIgnoreCase(backup)) {
					backupOption = "yes";
				} else {
					backupOption = "no";
				}
				form.updateWidgetValue("iBackup", backupOption);
				
				String audit = row.get("iAudit").toString();
				String auditOption = "";
				if ("0".equalsIgnoreCase(audit)) {
					auditOption = "nothing";
				} else if ("1".equalsIgnoreCase(audit)) {
					auditOption = "yes";
				} else {
					auditOption = "no";
				}
				form.updateWidgetValue("iAudit", auditOption);
				
				String enough = row.get("iCapEnough").toString();
				String capEnoughOption = "";
				// Two-way codes for capital, office and contact: only 0 means no; any other value,
				// such as 1 or 2, means yes.
				if ("0".equalsIgnoreCase(enough)) {
					capEnoughOption = "no";
				} else {
					capEnoughOption = "yes";
				}
				form.updateWidgetValue("iCapEnough", capEnoughOption);
				String office = row.get("iOffice").toString();
				String officeOption = "";
				if ("0".equalsIgnoreCase(office)) {
					officeOption = "no";
				} else {
					officeOption = "yes";
				}
				form.updateWidgetValue("iOffice", officeOption);
				
				String contact = row.get("iContact").toString();
				String contactOption = "";
				if ("0".equalsIgnoreCase(contact)) {
					contactOption = "no";
				} else {
					contactOption = "yes";
				}
				form.updateWidgetValue("iContact", contactOption);				
			}	     
		}
	}

}
