/*
 * Prepares the save of a cash account's initial balance. The steps run in this order. checkValid
 * rejects a start date after the earliest journal entry, or changed amounts once such entries
 * exist. The account's ca_initbankbookpara row with iflag 0 is inserted, or its start date is
 * updated. A new record (blank cGUID) gets an account check, a duplicate check on account and
 * currency, a fresh cGUID and an initial ca_cashstatement row, while an existing record updates
 * that row. Last, the formatted amount strings on the bus are replaced with BigDecimal values,
 * year, period and the init flag are added, and true lets the save go on.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.NumberUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MaintainerSavePlugin implements IBeforeAction {
	
	/**
	 * One DbSvr bean is fetched from Context when the class loads and is shared by all instances.
	 */
	private static final DbSvr dbSvr = ((DbSvr)Context.getBean("dbsvr"));
	
	@Override
	public boolean doBeforeAction(DataMsgBus msgBus) {
		checkValid(msgBus);//初始数据校验
		// A blank result means the account has no parameter row with iflag 0 yet.
		String initGuid = dbSvr.exeEsoForString(new SqlInfo("select cguid from ca_initbankbookpara where cAccountGUID={cAccountGUID} and iflag=0").getEso(msgBus));
		// A new key is always put on the bus, but only the insert branch uses it. The update
		// targets the existing initGuid.
		msgBus.send("initguid", SimpleKey.getInstance().genKey());//初始表参数GUID
		if(StringUtils.isBlank(initGuid)){
			Eso insertinitPara=  new SqlInfo("insert into ca_initbankbookpara (cguid,caccountguid,ibalancedir,dstartdate,iflag)" +
					"values ({initguid},{cAccountGUID},1,{dStartDate},0)").getEso(msgBus);
			dbSvr.execute(insertinitPara);
		}else{
			String updatePara="update ca_initbankbookpara set dstartdate={dStartDate} where cguid='"+initGuid+"'";	
			Eso insertinitPara=  new SqlInfo(updatePara).getEso(msgBus);
			dbSvr.execute(insertinitPara);
		}
		
		String judgeSql = "select cguid from ca_cashbalance where cAccountGUID={cAccountGUID} and cCurGUID={cCurGUID}";
		// A blank cGUID marks a new record.
		if(StringUtils.isBlank(msgBus.getString("cGUID"))){
			if (!CashUtil.isAccountValid(msgBus.getString("cAccountGUID"))){
				throw new BusinessException("科目已被禁用，不能新增初始化信息");
			}
			// Only one balance may exist per account and currency. An existing row blocks a second
			// insert.
			String judgeGuid = dbSvr.exeEsoForString(new SqlInfo(judgeSql).getEso(msgBus));
			if (StringUtils.isNotBlank(judgeGuid)){
				throw new CodeException("finance_ca_init_cashinit.save", new String[0]);
			}
			// The generated key goes on the bus as cGUID. insertStatement generates its own
			// separate key for the statement row.
			msgBus.send("cGUID", SimpleKey.getInstance().genKey());
			insertStatement(msgBus);
		}else{
			updateStatement(msgBus);
		}
		// These strings are replaced only after insertStatement or updateStatement has run, so
		// those methods still parse the original formatted text.
		String idebit = msgBus.getString("iYDebitAMT");
		String icredit = msgBus.getString("iYCreditAMT");
		String init = msgBus.getString("iInitAMT");
		String init_f = msgBus.getString("iInitAMT_F");
		String icredit_f = msgBus.getString("iYCreditAMT_F");
		String idebit_f = msgBus.getString("iYDebitAMT_F");
		BigDecimal idebit_BG = NumberUtil.unFormat(idebit);
		BigDecimal icredit_BG = NumberUtil.unFormat(icredit);
		BigDecimal init_BG = NumberUtil.unFormat(init);
		BigDecimal init_BGf = NumberUtil.unFormat(init_f);
		BigDecimal icredit_BG_f = NumberUtil.unFormat(icredit_f);
		BigDecimal idebit_BG_f = NumberUtil.unFormat(idebit_f);
		msgBus.send("iYDebitAMT", idebit_BG);
		msgBus.send("iYCreditAMT", icredit_BG);
		msgBus.send("iInitAMT", init_BG);
		msgBus.send("iInitAMT_F", init_BGf);
		msgBus.send("iYCreditAMT_F", icredit_BG_f);
		msgBus.send("iYDebitAMT_F", idebit_BG_f);
		msgBus.send("iYear", msgBus.getInteger("curYear"));
		msgBus.send("iPeriod", msgBus.getInteger("curPeriod"));
		msgBus.send("iinitflag", 1 );//插入初始化标识
		return true;
	}
	
	/**
	 * 校验启用日期,已有日记账时不允许修改金额
	 * **/
	public void checkValid(DataMsgBus actionParam){
		// Finds the earliest journal entry (iinitflag 2) for the account. Dates are compared as
		// strings, so both must share a format whose text order is date order.
		String ddate = SqlUtil.exeForString("select top 1 ddate from ca_cashstatement "
				+ "where iinitflag=2 and cAccountGUID={cAccountGUID} order by ddate", actionParam);
				String dstart = actionParam.getString("dStartDate");
				if (StringUtils.isNotBlank(ddate)) {
					if(dstart.compareTo(ddate)>0){//启用日期
						throw new BusinessException("启用日期不能大于日记账的最小日期" + ddate);
					}
					 // Applies only once journal entries exist. Each stored amount column must
					 // equal the submitted value for the key of the same name.
					 Map map = SqlUtil.exeForMap("select iYDebitAMT,iYCreditAMT,iInitAMT,iInitAMT_F,iYCreditAMT_F,iYDebitAMT_F from ca_cashbalance where cAccountGUID={cAccountGUID} and cCurGUID={cCurGUID} and iinitflag=1", actionParam);
					for (Object key :map.keySet()){
						 // BigDecimal.compareTo ignores scale, so 100 and 100.00 count as equal
						 // and do not throw.
						 if (new BigDecimal(map.get(key).toString()).compareTo(NumberUtil.unFormat(actionParam.get(key).toString()))!=0){
							 throw new BusinessException("启用日期后已发生业务，不能修改金额");
						 }
					 }
				}
	} 
	
	/**
	 * 新增ca_cashstatement初始流水
	 * *****/
	public void insertStatement(DataMsgBus actionParam){
		// Builds the initial statement row with a fresh key, debit/credit direction 1 and
		// iinitflag 0.
		Map map = new HashMap();
		map.put("statementguid", SimpleKey.getInstance().genKey());
		map.put("iyear", actionParam.get("curYear"));
		map.put("iperiod", actionParam.get("curPeriod"));
		String ddate =actionParam.get("dStartDate").toString();
		String account =actionParam.get("cAccountGUID").toString();
		String curguid =actionParam.get("cCurGUID").toString();
		map.put("ddate", ddate);
		map.put("caccountguid", account);
		map.put("ccurguid", curguid);
		BigDecimal exchrate = CashUtil.getExchRate(curguid, ddate);//汇率
		// A zero rate is taken as no rate being set, and the check runs for every currency before
		// anything is written.
		if (exchrate.compareTo(BigDecimal.ZERO)==0){
			throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
		}
		map.put("iexchrate", exchrate);
		// The bus still holds the formatted text at this point, hence unFormat.
		map.put("iamount_f", NumberUtil.unFormat(actionParam.get("iInitAMT_F").toString()));
		map.put("iamount",NumberUtil.unFormat(actionParam.get("iInitAMT").toString()));
		Eso insertstatement=  new SqlInfo("insert into ca_cashstatement" +
				"(cguid,iyear,iperiod,ddate,caccountguid,ccurguid,idcdir,iexchrate,iamount_f,iamount,iinitflag)" +
				" values ({statementguid},{iyear},{iperiod},{ddate},{caccountguid},{ccurguid},1,{iexchrate},{iamount_f},{iamount},0)").getEso(map);//idcdir借贷方向
		dbSvr.execute(insertstatement);
	}
	
	/**
	 * 更新ca_cashstatement初始流水
	 * *****/
	public void updateStatement(DataMsgBus actionParam){
		// Sets the same fields as insertStatement except the key, and finds the row by account,
		// currency and iinitflag 0.
		Map map = new HashMap();
		map.put("iyear", actionParam.get("curYear"));
		map.put("iperiod", actionParam.get("curPeriod"));
		String ddate=actionParam.get("dStartDate").toString();
		String account=actionParam.get("cAccountGUID").toString();
		String curguid=actionParam.get("cCurGUID").toString();
		BigDecimal exchrate =CashUtil.getExchRate(curguid, ddate);//汇率
		if (exchrate.compareTo(BigDecimal.ZERO)==0){
			throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
		}
		  
		map.put("ddate",ddate);
		map.put("caccountguid", account);
		map.put("ccurguid", curguid);
		map.put("iexchrate", exchrate);
		map.put("iamount_f", NumberUtil.unFormat(actionParam.get("iInitAMT_F").toString()));
		map.put("iamount",NumberUtil.unFormat(actionParam.get("iInitAMT").toString()));
		// Targets the single iinitflag 0 statement for the account and currency. The rate is
		// checked above and written here.
		Eso insertstatement=  new SqlInfo("update ca_cashstatement set iyear={iyear},iperiod={iperiod},ddate={ddate},iexchrate={iexchrate},iamount_f={iamount_f},iamount={iamount} where cguid=(select cguid from ca_cashstatement where caccountguid={caccountguid} and ccurguid={ccurguid} and iinitflag=0)").getEso(map);
		dbSvr.execute(insertstatement);
	}
}
