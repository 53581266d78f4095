/*
 * Validates a submitted cash count form and saves it as one main row plus one detail row per grid
 * cell. doSubmitAction checks the document date against the account's cash start date and sends an
 * edit straight to exeUpdate. Other saves must also fall in the current period, be the only count
 * for that date and not precede the latest count, and then go to exeInsert when cguid is blank or
 * exeUpdate otherwise. The SQL texts arrive through setValue and are bound from the DataMsgBus, so
 * values are sent onto the bus before each statement is built.
 */
package com.meltavan.a6.finance.ca.cashcheck;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewFormSavePlugin extends SqlPlugin implements SubmitListener {
	public String selectSql;
	public String insMainSql;
	public String insDetailSql;
	public String updMainSql;
	public String updDetailSql;
	/**
	 * Stores configured SQL text by property name and ignores any other name, so a statement that
	 * is never configured stays null.
	 */
	public void setValue(String property, String value) {
		if("insMainSql".equals(property))
			insMainSql=value;
		else if("insDetailSql".equals(property))
			insDetailSql=value;
		else if("updMainSql".equals(property))
			updMainSql=value;
		else if("updDetailSql".equals(property))
			updDetailSql=value;
		else if("selectSql".equals(property))
			selectSql=value;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String dDate=bus.getString("dDate");//单据日期
		String cguid = bus.getString("cguid");//单据Guid
		String cAccountGUID = bus.getString("cAccountGUID");//科目guid
		//如果未进行期初录入，则不能盘点保存
		String cashStartDate=CashUtil.getCashStartDate(cAccountGUID);
		if (StringUtils.isBlank(cashStartDate)) {
			throw new BusinessException("\u8bf7\u5148\u8fdb\u884c\u73b0\u91d1\u671f\u521d\u5f55\u5165\uff01");
		}
		// Dates are compared as strings, which orders them correctly only when both share the same
		// zero-padded, year-first form.
		if (dDate.compareTo(cashStartDate)<0) {
			throw new BusinessException("\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u542f\u7528\u65e5\u671f\uff01");
		}
		// Edits skip the period, duplicate-date and latest-date checks and the cguid widget
		// refresh below, so only the start-date rule applies to them.
		if("edit".equals(bus.getString("state"))){		
			String srcSQL = "select cAccountGUID from ca_cashcheck where cguid='"+StringUtils.replace(cguid, "'", "''")+"'";
			String storedAcctGUID = SqlUtil.exeForString(srcSQL);
			// The account may change only to one CashUtil reports valid, while keeping the stored
			// account passes even if that account has since been disabled.
			if(!(storedAcctGUID.equals(cAccountGUID)) && !CashUtil.isAccountValid(cAccountGUID)){
				throw new BusinessException("\u79d1\u76ee\u5df2\u88ab\u7981\u7528\uff0c\u76d8\u70b9\u5355\u79d1\u76ee\u4e0d\u80fd\u4fee\u6539\u4e3a\u6b64\u79d1\u76ee");
			}
			exeUpdate(bus);
			return;
		}
		
		// New or re-saved documents must lie between the first and last day of the current period.
		Map curDateMap = CashUtil.getCurDateMap();
		String dBeginDate = curDateMap.get("dBeginDate").toString();
		String dEndDate = curDateMap.get("dEndDate").toString();
		if (dDate.compareTo(dBeginDate)<0) {
			throw new BusinessException("\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u671f\u95f4\u7684\u7b2c\u4e00\u5929\uff01");	
		}
		if (dDate.compareTo(dEndDate)>0) {
			throw new BusinessException("\u65e5\u671f\u4e0d\u80fd\u5927\u4e8e\u5f53\u524d\u671f\u95f4\u7684\u6700\u540e\u4e00\u5929\uff01");
		}
		//同一日期，现金盘点单只能保存一次
		Eso eso = new SqlInfo(selectSql).getEso(bus);
		if(StringUtils.isNotBlank(this.getDbService().exeEsoForString(eso))){
			throw new BusinessException("\u672c\u65e5\u671f\u7684\u73b0\u91d1\u76d8\u70b9\u5355\u5df2\u7ecf\u4fdd\u5b58\uff0c\u4e0d\u80fd\u76d8\u70b9\u4e24\u6b21\uff01");
		}
		//单据日期不能小于最大日期
		Eso esoMaxDate = createSqlWithId("finance_ca_cashcheck.maxdate").getEso(bus);
		String maxDate =this.getDbService().exeEsoForString(esoMaxDate);
		// A blank result means there is no earlier count, so the check is skipped; a date equal to
		// the latest count still passes.
		if(StringUtils.isNotBlank(maxDate)){
			if(dDate.compareTo(maxDate)<0){
				throw new BusinessException("\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u4e0a\u6b21\u76d8\u70b9\u7684\u65e5\u671f\uff01");
			}
		}
		// A blank cguid marks a new document, so exeInsert generates its key.
		if (StringUtils.isBlank(cguid)) {
			if(!CashUtil.isAccountValid(cAccountGUID)){
				throw new BusinessException("\u79d1\u76ee\u5df2\u88ab\u7981\u7528\uff0c\u4e0d\u80fd\u65b0\u589e\u6b64\u79d1\u76ee\u76d8\u70b9\u5355");
			}
			exeInsert(bus);
		} else {
			String srcSQL = "select cAccountGUID from ca_cashcheck where cguid='"+StringUtils.replace(cguid, "'", "''")+"'";
			String storedAcctGUID = SqlUtil.exeForString(srcSQL);
			if(!(storedAcctGUID.equals(cAccountGUID)) && !CashUtil.isAccountValid(cAccountGUID)){
				throw new BusinessException("\u79d1\u76ee\u5df2\u88ab\u7981\u7528\uff0c\u76d8\u70b9\u5355\u79d1\u76ee\u4e0d\u80fd\u4fee\u6539\u4e3a\u6b64\u79d1\u76ee");
			}
			exeUpdate(bus);
		}
		// After an insert the bus holds the newly generated cguid, so the form learns the key it
		// must use on its next save.
		form.updateWidgetValue("cguid", bus.get("cguid"));
	}
	public void exeInsert(DataMsgBus bus) {
		
		// Both keys go onto the bus before insMainSql is bound, because the statement takes its
		// parameters from the bus.
		bus.send("ctimestamp", SimpleKey.getInstance().genKey());
		bus.send("cguid", SimpleKey.getInstance().genKey());

		Eso eso = new SqlInfo(insMainSql).getEso(bus);		
		getDbService().execute(eso);
		
		List esos=new ArrayList();
		// Each grid cell other than cguid, unit, GRID_ROWID and GRID_COLUMNNUM becomes one detail
		// row. For example, 2 rows with 3 value columns give 6 statements.
		// With no grid, only the main row is inserted.
		if(bus.get("grid")==null)return;
		for (Map pojo : (List<Map>) bus.get("grid")) {
			// Each grid row's own cguid is used as crowid, so every detail row is keyed by grid
			// row and column name (ccolid).
			String iccashcheckguid = pojo.get("cguid").toString();
			for (Object k : pojo.keySet()) {
				if(!k.equals("cguid") && !k.equals("unit") && !k.equals("GRID_ROWID") && !k.equals("GRID_COLUMNNUM")){
					bus.send("clineguid", SimpleKey.getInstance().genKey());
					bus.send("crowid", iccashcheckguid);
					bus.send("ccolid", k);
					Object ivalue=pojo.get(k);
					// A null or empty cell is stored as 0.
					ivalue=ivalue==null?"":ivalue;
					if(ivalue.toString().equals("")){
						ivalue=0;
					}
					bus.send("ivalue", ivalue);
					
					esos.add(new SqlInfo(insDetailSql).getEso(bus));				
				}	
						
			}
		}
		// Detail statements run together only after the main row has been inserted.
		getDbService().executeAllEso(esos);
	}
	/**
	 * Refreshes ctimestamp but keeps the existing cguid, and unlike exeInsert sends no clineguid,
	 * so updDetailSql finds each detail row by crowid and ccolid.
	 */
	public void exeUpdate(DataMsgBus bus) {
		bus.send("ctimestamp", SimpleKey.getInstance().genKey());
		Eso eso = new SqlInfo(updMainSql).getEso(bus);		
		getDbService().execute(eso);
		
		List esos=new ArrayList();
		List grid = (List) bus.get("grid");
		// Without a grid, only the main row is updated.
		if(grid==null)return;
		for (Map pojo : (List<Map>) grid) {
			String crowid = pojo.get("cguid").toString();
			for (Object k : pojo.keySet()) {
				if(!k.equals("cguid") && !k.equals("unit") && !k.equals("GRID_ROWID") && !k.equals("GRID_COLUMNNUM")){
					bus.send("crowid", crowid);
					bus.send("ccolid", k);
					Object value = pojo.get(k)==null?"":pojo.get(k);					
					if(value==null | value.toString().equals("")){
						value = 0;
					}
					bus.send("ivalue", value);					
					esos.add(new SqlInfo(updDetailSql).getEso(bus));				
				}	
						
			}
		}	
		getDbService().executeAllEso(esos);
	}
	
}
