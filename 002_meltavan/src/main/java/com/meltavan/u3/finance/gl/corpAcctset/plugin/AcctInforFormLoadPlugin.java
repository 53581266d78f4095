/*
 * Fills the account-set form when it opens or is submitted. updateWidget first asks isCanBeSave
 * whether the general ledger may still be edited, which picks edit or browse mode and sets the
 * message widget. It then writes into widgets the first currency row, the first
 * subsystem-initialisation row (or the login date when there is none) and the account-book count.
 * Hidden "Old" copies of the currency code and start period let the save plugin tell whether the
 * user changed them. All SQL statement ids come in through setValue.
 */
package com.meltavan.u3.finance.gl.corpAcctset.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AcctInforFormLoadPlugin extends SqlPlugin implements FormCreateListener,SubmitListener {

	private String cTradeFinCodeLoadSqlid;		//加载行业会计类别语句ID
	private String accountBookSqlid;			//加载账簿数目语句ID
	private String currencyLoadSqlid;			//加载币别语句ID
	private String sysInitLoadSqlid;			//加载子系统初始化语句ID
	private String voucherCountSqlid;			//加载凭证数目语句ID
	private String isAcctInitClosedSqlid;		//加载总账初始化结束状态语句ID
	
	/**
	 * A submit re-runs the whole load, so mode, message and book-count widgets reflect the data as
	 * it stands after the submit.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		onFormCreate(form, bus);
	}

	/**
	 * Exceptions are printed and swallowed, so a failing query never stops the form from opening.
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		try {
			updateWidget(form, bus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateWidget(AbstractForm form, DataMsgBus bus) {
		try {
			// Runs before any widget is filled because it also writes the message and star
			// widgets; any exception inside it yields browse mode.
			boolean bSave = isCanBeSave(form,bus);
			if (bSave) {
				form.setStateToShow("edit");
			} else {
				form.setStateToShow("browse");
			}
			
			/** 设置默认币别 **/
			List listCur = getDbService().queryForList(currencyLoadSqlid, bus);
			String cCurrencyGUID = "";
			String cCurrencyName = "";
			String cCurrencyCode = "";
			// Only the first row is used; an empty or null result leaves the currency widgets
			// untouched.
			if (listCur != null && listCur.size() > 0){
				Map mapCur = (Map) listCur.get(0);
				cCurrencyGUID = (String) mapCur.get("cCurrencyGUID");
				cCurrencyCode = (String) mapCur.get("cCurrencyCode");
				cCurrencyName = (String) mapCur.get("cCurrencyName");
				form.updateWidgetValue("cCurrencyGUID", cCurrencyGUID, bus);
				form.updateWidgetValue("cCurrencyCode", cCurrencyCode, bus);
				form.updateWidgetValue("cCurrencyName", cCurrencyName, bus);
				
				//设置修改币别时的保证该币别即时不更新也会有效的隐藏字段
				form.updateWidgetValue("cCurrencyCodeOld", cCurrencyCode, bus);
			}
			
			/** 设置初始期间 **/
			List list = getDbService().queryForList(sysInitLoadSqlid, bus);
			Map mapRet = new HashMap();
			// With a row, the stored initial and current periods are shown, and the hidden
			// cSysInitGUID makes the save update that record instead of inserting one.
			if (list != null && list.size() > 0){
				mapRet = (Map) list.get(0);
				String cSysInitGUID = (String) mapRet.get("cSysInitGUID");
				String cSubSysCode = (String) mapRet.get("cSubSysCode");
				Object iInitYear = mapRet.get("iInitYear");
				Object iInitMonth = mapRet.get("iInitMonth");
				Object iYear = mapRet.get("iYear");
				Object iMonth = mapRet.get("iMonth");
				
				//设置意外都会有效的隐藏字段
				form.updateWidgetValue("cSysInitGUID", cSysInitGUID, bus);
				form.updateWidgetValue("cSubSysCode", cSubSysCode, bus);
				
				form.updateWidgetValue("iInitYear", iInitYear, bus);
				form.updateWidgetValue("iInitMonth", iInitMonth, bus);
				
				form.updateWidgetValue("iYear", iYear, bus);	
				form.updateWidgetValue("iMonth", iMonth, bus);
				
				//添加两个隐藏字段，用来标注用户是否更新过期间
				form.updateWidgetValue("iInitYearOld", iInitYear, bus);
				form.updateWidgetValue("iInitMonthOld", iInitMonth, bus);
			} else {
				// No Old fields are set here; with cSysInitGUID blank, the save inserts a new
				// record and never compares periods.
				Date date = SecurityService.getLoginDate();
		        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		        String day = dayFormat.format(date);
		        // The "yyyy-MM-dd" pattern fixes the positions: characters 0-4 are the year and
		        // 5-7 the two-digit month, so March gives "03", not "3".
		        String iYear = day.substring(0, 4);
		        String iMonth = day.substring(5, 7);
				
				form.updateWidgetValue("iInitYear", iYear, bus);
				form.updateWidgetValue("iInitMonth", iMonth, bus);
				
				form.updateWidgetValue("iYear", iYear, bus);	
				form.updateWidgetValue("iMonth", iMonth, bus);
			}
			
			/** 查看账簿是否已经存在，用于隐藏重新初始化按钮 **/
			Number iCountNum = getDbService().queryForNumber(accountBookSqlid, bus);
			// The count is collapsed to a flag: any positive count gives 1, while null, zero or
			// negative gives 0.
			if (iCountNum != null && iCountNum.intValue() > 0) {
				form.updateWidgetValue("acctBookNum", Integer.valueOf(1), bus);
			} else {
				form.updateWidgetValue("acctBookNum", Integer.valueOf(0), bus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false once ledger initialisation is closed or a valid voucher exists. The closed
	 * check runs first, so its message takes priority. If a query throws, the result is false.
	 */
	private boolean isCanBeSave(AbstractForm form, DataMsgBus bus) {
		boolean bFlag = true;
		String vMess = "";
		try {
			//判断总账是否已经初始化结束
			Number iCountNum = getDbService().queryForNumber(isAcctInitClosedSqlid, bus);
			if (iCountNum != null && iCountNum.intValue() > 0) {
				vMess = "总账已经结束初始化";
				bFlag = false;
			} else {
				//判断是否已经有了有效的凭证
				iCountNum = getDbService().queryForNumber(voucherCountSqlid, new Object[]{ });
				if (iCountNum != null && iCountNum.intValue() > 0) {
					vMess = "已经存在有效凭证";
					bFlag = false;
				}
			}
			// On success the message widget is cleared; the star widget is only ever written on
			// the blocked path.
			if (bFlag) {
				form.updateWidgetValue("message", "", bus);
			} else {
				form.updateWidgetValue("star", "*", bus);
				form.updateWidgetValue("message", vMess, bus);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			bFlag = false;
		}
		return bFlag;
	}

	private String getCurrYear() {
    	String sYear = "";
    	Calendar ca=Calendar.getInstance();//得到一个Calendar的实例   
        int year = ca.get(Calendar.YEAR);//获取年份   
        sYear = String.valueOf(year);
    	return sYear;
    }
	
	/**
	 * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, with no zero padding: March gives
	 * "3".
	 */
	private String getCurrMonth() {
		String sMonth = "";
		Calendar ca=Calendar.getInstance();
		int month = 1 + ca.get(Calendar.MONTH);//获取月份
		sMonth = String.valueOf(month);
		return sMonth;
	}
	
	/**
	 * Names are matched without regard to case and unknown names are ignored; a blank value leaves
	 * the current id as it is.
	 */
	public void setValue(String sName, String sValue) {
		if (StringUtils.isBlank(sValue)) {
			return ;
		}	
		sValue = sValue.trim();
		//行业财务类别
		if ("cTradeFinCodeLoadSqlid".equalsIgnoreCase(sName)) {
			cTradeFinCodeLoadSqlid = sValue;
		//币别加载
		} else if ("currencyLoadSqlid".equalsIgnoreCase(sName)) {
			currencyLoadSqlid = sValue;
		//初始期间加载
		} else if("sysInitLoadSqlid".equalsIgnoreCase(sName)) {
			sysInitLoadSqlid = sValue;
		//有效凭证总数
		} else if("voucherCountSqlid".equalsIgnoreCase(sName)) {
			voucherCountSqlid = sValue;
		//总账初始化结束标记
		} else if("isAcctInitClosedSqlid".equalsIgnoreCase(sName)) {
			isAcctInitClosedSqlid = sValue;
		//账簿数量
		} else if("accountBookSqlid".equalsIgnoreCase(sName)) {
			accountBookSqlid = sValue;
		}
	}
}
