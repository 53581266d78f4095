/*
 * Supplies select options by running one configured SQL statement against the data bus and
 * returning its rows unchanged. The statement id arrives through setValue under the name "sqlid",
 * matched without regard to case.
 */
package com.meltavan.u3.finance.gl.corpAcctset.fetcher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TradeFinCodeFetcher extends SqlPlugin implements ValueInf,SelectOptionGetter {

	private String strSqlid;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Map> getOptions(DataMsgBus bus) {
		
		List list = new ArrayList();
		DbSvr db = DbSvr.getDbService(null);
		
		list = db.queryForList(strSqlid, bus);
		return list;
	}

	public void setValue(String sName, String sValue) {
		
		// Blank values are ignored, so a blank setting never clears an id already stored.
		if (StringUtils.isBlank(sValue)) {
			return ;
		}	
		sValue = sValue.trim();
		if ("sqlid".equalsIgnoreCase(sName)) {
			strSqlid = sValue;
		}
	}
}
