/*
 * Saves the account-set form through one ordered chain of checks and writes that all share the
 * data bus. It stamps cTimeStamp, then stops with a message when the company lookup is empty, no
 * period is set, or the currency name is already taken. Next it inserts, swaps or updates the
 * currency depending on whether a currency GUID exists and whether the code differs from its
 * hidden load-time copy. Then it inserts the subsystem-initialisation record, or updates it when
 * the start period changed. Both a currency change and a period change delete the account-book
 * data. Any exception shows failMsg and returns false.
 */
package com.meltavan.u3.finance.gl.corpAcctset.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

public class AcctInforFormSavePlugin extends SqlPlugin implements SubmitListener {

	private String periodSqlid;					//期间和开始年月获取语句ID
	private String corpInfoSqlid;				//公司信息语句ID
	private String currencyInsertSqlid;			//初始币别插入语句ID
	private String sysInitInsertSqlid;			//初始子系统插入语句ID
	private String currencyUpdateSqlid;			//币别更新语句ID
	private String sysInitUpdateSqlid;			//初始子系统更新语句ID
	private String accountBookDelSqlid;			//账簿表删除语句ID
	private String assistBookDelSqlid;			//辅助账簿表删除语句ID
	private String acctCheckInitDelSqlid;		//验证初始化语句ID列表删除语句ID
	
	private String succMsg;						//成功消息体
	private String failMsg;						//失败消息体
	private String noPeriodMsg;					//未设置系统区间消息体
	private String noCorpMsg;					//未设置公司消息体
	private String sameNameMsg;					//币别名称重复消息体
	private String forbidMsg;					//初始币别修改禁用消息体

	private String curNameCountSqlid;			//币别名称存在数目语句ID
	private String curStatusSqlid;				//币别禁用状态语句ID
	private String currencyGUIDNewSqlid;		//需要启用币别信息语句ID
	private String currency1to0UpdateSqlid;		//币别从启用状态到未启用状态更新语句ID
	private String currency0to1UpdateSqlid;		//币别从未启用状态到启用状态更新语句ID
	private String currencyInsertNewSqlid;		//新币别添加语句ID
	
    DbSvr dbsvr = DbSvr.getDbService(null);
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			//时间戳记录逻辑
			long timeStamp = System.nanoTime();
			// nanoTime is a relative counter, not wall-clock time, so the stamp only orders or
			// distinguishes saves and does not record when one happened.
			bus.send("cTimeStamp", String.valueOf(timeStamp));
			
			//查询公司GUID信息
			String cCorpGUID = getDbService().queryForString(corpInfoSqlid, bus);
			// Null or empty stops the save before any write; otherwise the GUID is put on the bus
			// for the statements that follow.
			if (cCorpGUID == null || "".equalsIgnoreCase(cCorpGUID)) {
				//未设置公司信息
				form.sendMessage(noCorpMsg);
				form.setReturn(false);
				return;
			} else {
				//设置公司信息
				bus.send("cCorpGUID", cCorpGUID);
			}
			
			//验证是否设置了系统区间
			Number iCountNum = getDbService().queryForNumber(periodSqlid, bus);
			// Only a positive count passes; null or zero sends noPeriodMsg and stops before any
			// write.
			if (iCountNum != null && iCountNum.intValue() > 0) {
				//已设置系统区间
			} else {
				//未设置系统区间
				form.sendMessage(noPeriodMsg);
				form.setReturn(false);
				return;
			}
			
			//币别名称已存在时不允许保存
			Number iCountNumAu = getDbService().queryForNumber(curNameCountSqlid, bus);
			// There is no null check here: a null count throws and ends in the catch block with
			// failMsg.
			if (iCountNumAu.intValue() > 0) {
				form.sendMessage(sameNameMsg);
				form.setReturn(false);
				return;
			}
			
			//判断币别是否已经存在，并给出处理
			String cCurrencyGUID = (String) bus.getValue("cCurrencyGUID");
			if (StringUtils.isBlank(cCurrencyGUID)) {
				//币别GUID为空，需要重新添加，并设置0/1状态为1
				String cCurrencyGUIDNew = SimpleKey.getInstance().genKey();
				bus.send("cCurrencyGUID", cCurrencyGUIDNew);
				
				//完成判断后，新币别现于已存在，进行添加处理
				getDbService().execute(currencyInsertSqlid, bus);
				
				//设置页面中的币别GUID字段
				form.updateWidgetValue("cCurrencyGUID", cCurrencyGUIDNew, bus);
			} else {
				//币别GUID不为空，判断币别编码是否有变动
				String cCurrencyCodeOld = bus.getValue("cCurrencyCode") == null ? "" : (String) bus.getValue("cCurrencyCode");
				String cCurrencyCodeNew = bus.getValue("cCurrencyCodeOld") == null ? "" : (String) bus.getValue("cCurrencyCodeOld");
				
				if (!cCurrencyCodeOld.equalsIgnoreCase(cCurrencyCodeNew)) {
					//查看想要启用的币别数据
					String cCurrencyGUIDNew = getDbService().queryForString(currencyGUIDNewSqlid, bus);
					
					//检查币别禁用状态
					Number iCurStatus = getDbService().queryForNumber(curStatusSqlid, bus);
					// Status 2 blocks switching currency before any book data is deleted.
					if(iCurStatus != null && iCurStatus.intValue()==2){
						form.sendMessage(forbidMsg);
						form.setReturn(false);
						return;
					}
					
					//删除账簿数据
					getDbService().execute(accountBookDelSqlid, bus);
					getDbService().execute(assistBookDelSqlid, bus);
					getDbService().execute(acctCheckInitDelSqlid, bus);
					
					// A non-empty GUID means a row for the chosen currency already exists and is
					// re-enabled by the swap; otherwise a fresh key is generated and a new row is
					// inserted.
					if (cCurrencyGUIDNew != null && !"".equalsIgnoreCase(cCurrencyGUIDNew)) {
						//币别表中已有相互轮换的数据存在，进行数据操作
						bus.send("cCurrencyGUIDNew", cCurrencyGUIDNew);
						
						//当前已启用的币别转换为未启用状态，之前未启用的币别转换为已启用状态
						getDbService().execute(currency1to0UpdateSqlid, bus);
						getDbService().execute(currency0to1UpdateSqlid, bus);
						
						//设置页面中的币别GUID字段
						form.updateWidgetValue("cCurrencyGUID", cCurrencyGUIDNew, bus);
					} else {
						String cCurrencyGUIDT = SimpleKey.getInstance().genKey();
						bus.send("cCurrencyGUIDNew", cCurrencyGUIDT);
						
						//当前已启用的币别转换为未启用状态，并更新插入新币别数据
						getDbService().execute(currency1to0UpdateSqlid, bus);
						getDbService().execute(currencyInsertNewSqlid, bus);
						
						//设置页面中的币别GUID字段
						form.updateWidgetValue("cCurrencyGUID", cCurrencyGUIDT, bus);
					}
					
					// Resetting the hidden copy to the code just saved means a second submit with
					// no edits takes the plain update branch and deletes nothing.
					form.updateWidgetValue("cCurrencyCodeOld", cCurrencyCodeOld, bus);
				} else {
					//没有变更币别名称录入,更新原始数据
					getDbService().execute(currencyUpdateSqlid, bus);
				}
			}
			
			//判断子系统初始化中期间设置以否变动，来判定期间初始化标记是否要突破
			String cSysInitGUID = (String) bus.getValue("cSysInitGUID");
			if (StringUtils.isBlank(cSysInitGUID)) {
				//初始子系统GUID为空，插入
				String cSysInitGUIDNew = SimpleKey.getInstance().genKey();
				bus.send("cSysInitGUID", cSysInitGUIDNew);
				
				getDbService().execute(sysInitInsertSqlid, bus);
				
				//设置页面中的子系统GUID字段
				form.updateWidgetValue("cSysInitGUID", cSysInitGUIDNew, bus);
			} else {
				//初始子系统GUID不为空，
				String iInitYearNew = bus.getValue("iInitYear") == null ? "" : (String) bus.getValue("iInitYear");
				String iInitMonthNew = bus.getValue("iInitMonth") == null ? "" : (String) bus.getValue("iInitMonth");
				
				String iInitYearOld = bus.getValue("iInitYearOld") == null ? "" : (String) bus.getValue("iInitYearOld");
				String iInitMonthOld = bus.getValue("iInitMonthOld") == null ? "" : (String) bus.getValue("iInitMonthOld");
				
				// Strings are compared, so a month that comes back as "03" against a stored "3"
				// counts as a change and deletes the book data.
				if (!iInitYearNew.equalsIgnoreCase(iInitYearOld) || !iInitMonthNew.equalsIgnoreCase(iInitMonthOld)) {
					//初始化期间有所变动，更新初始化基本信息
					//执行子系统基本信息更新语句
					getDbService().execute(sysInitUpdateSqlid, bus);
					
					//删除账簿数据
					getDbService().execute(accountBookDelSqlid, bus);
					getDbService().execute(assistBookDelSqlid, bus);
					getDbService().execute(acctCheckInitDelSqlid, bus);
				}
			}
			
			//及时更新账簿数量状态，来设置重新初始化账簿按钮是否显示
			String bShowSuccMess = bus.getValue("showSuccMsg") == null ? "false" : (String) bus.getValue("showSuccMsg");
			// The book-count flag is set to 0 whichever branches ran above.
			form.updateWidgetValue("acctBookNum", Integer.valueOf(0), bus);
			if ("true".equalsIgnoreCase(bShowSuccMess)) {
				form.sendMessage(succMsg);
			}
			
			form.setReturn(true);
		} catch (Exception e) {
            // Any exception from a query, a cast or an execute ends here, after whatever
            // statements had already run.
            form.sendMessage(failMsg);
            form.setReturn(false);
			e.printStackTrace();
        }
	}

	/**
	 * Names are matched without regard to case and unknown names are ignored; a blank value leaves
	 * the current setting as it is.
	 */
	public void setValue(String sName, String sValue) {
		if (StringUtils.isBlank(sValue)) {
			return ;
		}	
		sValue = sValue.trim();
		//期间语句ID
		if ("periodSqlid".equalsIgnoreCase(sName)) {
			periodSqlid = sValue;
		//公司信息语句ID
		} else if ("corpInfoSqlid".equalsIgnoreCase(sName)) {
			corpInfoSqlid = sValue;
		//初始币别插入语句ID
		} else if("currencyInsertSqlid".equalsIgnoreCase(sName)) {
			currencyInsertSqlid = sValue;
		//初始子系统插入语句ID
		} else if("sysInitInsertSqlid".equalsIgnoreCase(sName)) {
			sysInitInsertSqlid = sValue;
		//币别更新语句ID
		} else if("currencyUpdateSqlid".equalsIgnoreCase(sName)) {
			currencyUpdateSqlid = sValue;
		//初始子系统更新语句ID
		} else if("sysInitUpdateSqlid".equalsIgnoreCase(sName)) {
			sysInitUpdateSqlid = sValue;
		//成功提示消息体
		} else if("succMsg".equalsIgnoreCase(sName)) {
			succMsg = sValue;
		//失败提示消息体
		} else if("failMsg".equalsIgnoreCase(sName)) {
			failMsg = sValue;
		//无系统日期消息体
		} else if("noPeriodMsg".equalsIgnoreCase(sName)) {
			noPeriodMsg = sValue;
		//无公司信息消息体
		} else if("noCorpMsg".equalsIgnoreCase(sName)) {
			noCorpMsg = sValue;
		//初始币别修改禁用消息提示体
		} else if("forbidMsg".equalsIgnoreCase(sName)){
			forbidMsg = sValue;
		//币别名称重复消息提示体
		} else if("sameNameMsg".equalsIgnoreCase(sName)){
			sameNameMsg = sValue;			
		//突破账簿表语句ID
		} else if("accountBookDelSqlid".equalsIgnoreCase(sName)) {
			accountBookDelSqlid = sValue;
		//突破辅助账簿表语句ID
		} else if("assistBookDelSqlid".equalsIgnoreCase(sName)) {
			assistBookDelSqlid = sValue;
		//突破验证初始化语句List表语句ID
		} else if("acctCheckInitDelSqlid".equalsIgnoreCase(sName)) {
			acctCheckInitDelSqlid = sValue;
		//需要启用的币别信息语句ID
		} else if("currencyGUIDNewSqlid".equalsIgnoreCase(sName)) {
			currencyGUIDNewSqlid = sValue;
		//币别从启用状态到未启用状态更新语句ID
		} else if("currency1to0UpdateSqlid".equalsIgnoreCase(sName)) {
			currency1to0UpdateSqlid = sValue;
		//币别从未启用状态到启用状态更新语句ID
		} else if("currency0to1UpdateSqlid".equalsIgnoreCase(sName)) {
			currency0to1UpdateSqlid = sValue;
		//新币别添加语句ID
		} else if("currencyInsertNewSqlid".equalsIgnoreCase(sName)) {
			currencyInsertNewSqlid = sValue;
		//币别名称存在数目语句ID
		} else if("curNameCountSqlid".equalsIgnoreCase(sName)) {
			curNameCountSqlid = sValue;
		//币别禁用状态语句ID
		} else if("curStatusSqlid".equalsIgnoreCase(sName)) {
			curStatusSqlid = sValue;
		}
	}
}
