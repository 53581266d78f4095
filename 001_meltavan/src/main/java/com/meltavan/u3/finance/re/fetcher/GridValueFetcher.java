/*
 * Serves grid reference lookups from two SQL templates, one for each setting. Both paths append
 * any "cRemark" condition after " and ", then replace the literal "tableName" with "cHsxmTName",
 * which is checked first. getAcSql only returns the finished text. getReferContent runs the data
 * template with "code" as its parameter and copies the first row into the grid row named by
 * "rowid".
 */
package com.meltavan.u3.finance.re.fetcher;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 表格参照组件,sql中绝对不允许写表名，只能写tablename；
 * 具体的表名由传入参数cHsxmTName确定
 *
 */
public class GridValueFetcher implements ValueInf ,GridReferGetter {
	private String referSql;

	private String dataSql;
	
	public void setValue(String name, String value) {
		if("referSql".equalsIgnoreCase(name)){
			this.referSql = value;
		}else if("dataSql".equalsIgnoreCase(name)){
			this.dataSql = value;
		}
	}
	
	public Object getReferContent(GridCommand command, DataMsgBus bus) {
		// The local shadows the field: lookups run dataSql, not referSql.
		String referSql = this.dataSql;
		
		String rowid = bus.getString("rowid");
		String code = bus.getString("code");
		String HsxmTName = bus.getString("cHsxmTName");
		
		String cRemark = bus.getString("cRemark");
		if(StringUtils.isNotBlank(cRemark))
		{
			// The template must end where another condition can follow, such as inside a where
			// clause.
			referSql+=" and "+cRemark;
		}
		// Literal, case-sensitive replacement of every "tableName".
		referSql = referSql.replace("tableName", checkTableName(HsxmTName));
		
		DbSvr db = (DbSvr)Context.getBean("dbsvr");
		// "code" is the only bound value, so dataSql needs exactly one placeholder.
		List<Map> results = db.getListResult(referSql,new Object[]{code});
		
		// Only the first row is used; each column fills the same-named cell, with null shown as
		// "".
		if(results!=null&&!results.isEmpty())
		{
			Map result = results.get(0);
			Iterator iterator = result.keySet().iterator();
			while(iterator.hasNext())
			{
				Object key = iterator.next();
				Object value = result.get(key);
				String showValue = value==null?"":value.toString();
				
				command.setCellValue(rowid, key.toString(), showValue);
			}
		}
		
		return command.getScriptContent();
	}

	public String getAcSql(DataMsgBus bus) {
		String referSql = this.referSql;
		
		String cRemark = bus.getString("cRemark");
		if(StringUtils.isNotBlank(cRemark))
		{
			referSql+=" and "+cRemark;
		}
		referSql = referSql.replace("tableName", checkTableName(bus.getString("cHsxmTName")));
		return referSql ;
	}

	/**
	 * Allows letters, digits, '_', '.' and '$', so "gl.acc_sum" passes and a space or quote
	 * throws. Null comes back unchanged, and the caller's String.replace then throws
	 * NullPointerException.
	 */
	private static String checkTableName(String name) {
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
					throw new IllegalArgumentException("cHsxmTName");
				}
			}
		}
		return name;
	}
}
