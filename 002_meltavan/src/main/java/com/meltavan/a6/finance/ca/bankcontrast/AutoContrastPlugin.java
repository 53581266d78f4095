/*
 * Runs automatic bank reconciliation on submit. It loads unreconciled bank rows, unreconciled
 * company rows and a parameter row, adds the account's balance direction, and passes them to
 * AutoContrastor.contrast. The matched rows are then written back through the two update
 * statements in one batch, and the date stamped on them is shown on the form. All six SqlInfo
 * fields are used without null checks, so setValue must configure each one first.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoContrastPlugin extends SqlPlugin implements SubmitListener{

	//SQL 企业未对帐记录
	public SqlInfo corpSql;
	//SQL 银行未对帐记录
	public SqlInfo bankSql;
	
	//SQL 对帐参数
	public SqlInfo contrastParamSql;
	//对帐参数默认值：对帐天数差 12；结算方式相同 是；结算号相同 是；摘要相同 是。
	
	//SQL 银行记录更新对帐标志及对帐日期
	public SqlInfo updBankSql;
	
	//SQL 企业记录更新对帐标志及对帐日期
	public SqlInfo updCorpSql;
	
	//SQL 账套科目方向(借方、贷方)
	public SqlInfo iBalanceDirSql;
	
	public void setValue(String param, String value) {
		if("corpSqlid".equals(param)) {
			this.corpSql=createSqlWithId(value);
		} else if("bankSqlid".equals(param)) {
			this.bankSql=createSqlWithId(value);
		} else if("contrastParamSqlid".equals(param)){
			this.contrastParamSql=createSqlWithId(value);
		} else if("updBankSqlid".equals(param)) {
			this.updBankSql=createSqlWithId(value);
		} else if("updCorpSqlid".equals(param)) {
			this.updCorpSql=createSqlWithId(value);
		} else if("iBalanceDirSqlid".equals(param)) {
			this.iBalanceDirSql=createSqlWithId(value);
		}
		
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		//银行未对帐查询
		Eso bankEso = this.bankSql.getEso(dataMsgBus);
		List<Map> bankRows=this.getDbService().executeQuery(bankEso);
		//企业未对帐查询
		Eso corpEso = this.corpSql.getEso(dataMsgBus);
		List<Map> corpRows=this.getDbService().executeQuery(corpEso);
		//对帐参数
		Eso paramSqlEso = this.contrastParamSql.getEso(dataMsgBus);
		List<Map> paramRows=this.getDbService().executeQuery(paramSqlEso);
		// A null or empty parameter result becomes an empty map. judge then finds no iDateDiffer
		// and fills in the defaults. Only the first parameter row is used.
		Map paramMap=null;
		if(paramRows==null) {
			paramMap=new HashMap();
		} else if(paramRows.isEmpty()) {
			paramMap=new HashMap();
		} else {
			//取第一行作为对帐参数
			paramMap=paramRows.get(0);
		}
				
		//向paramMap增加科目方向参数
		Eso iBalanceDirEso = this.iBalanceDirSql.getEso(dataMsgBus);
		// When parameter rows exist, this put writes into the first query row's own map.
		paramMap.put("iBalanceDir", this.getDbService().exeEsoForString(iBalanceDirEso));
		
		// The bus value dContrastDate becomes the date part of the stamp written on every matched
		// row.
		Map resultMap=(new AutoContrastor()).contrast(bankRows,corpRows,paramMap,dataMsgBus.getString("dContrastDate"));
		
		//更新银行、企业数据库操作
		this.updateDbInfo(resultMap);
		//更新对帐结果的对帐日期
		this.updateContrastDate(form,resultMap);
		
	}

	/**
	 * 更新银行、企业数据库操作
	 * @param resultMap
	 */
	public void updateDbInfo(Map<String,List<Map>> resultMap) {
		// Key "1" holds the matched bank rows and "2" the matched company rows; contrast always
		// puts both keys. Each row map supplies the parameters for its update statement, and all
		// statements go to the database in one executeAllEso call.
		List<Eso> eList=new ArrayList<Eso>();
		
		List<Map> bankList = resultMap.get("1");
		for(Map map : bankList) {
			Eso uBankEso = this.updBankSql.getEso(map);
			eList.add(uBankEso);
		}
		
		List<Map> corpList = resultMap.get("2");
		for(Map map : corpList) {
			Eso uCorpEso = this.updCorpSql.getEso(map);
			eList.add(uCorpEso);
		}
		
		this.getDbService().executeAllEso(eList);
		
	}
	
	/**
	 * 更新对帐结果的对帐日期
	 * @param form
	 * @param resultMap
	 */
	public void updateContrastDate(AbstractForm form,Map<String,List<Map>> resultMap) {
		// The first key of a HashMap may be "1" or "2". Both lists carry the same stamp because
		// each matched pair is stamped together, so either list gives the same value. With no
		// matches the widget is left unchanged.
		if(resultMap.isEmpty()) {
			return;
		}
		List<Map> mList=new ArrayList<Map>();
		Iterator<String> keyIt=resultMap.keySet().iterator();
		if(keyIt.hasNext()) {
			mList=resultMap.get(keyIt.next());
		}
		
		if(mList.size()>0) {
			Map map = mList.get(0);
			String dContrastDate=(String)map.get("dContrastDate");
			form.updateWidgetValue("dContrastDatetoString", dContrastDate);
		}
		
	}

}
