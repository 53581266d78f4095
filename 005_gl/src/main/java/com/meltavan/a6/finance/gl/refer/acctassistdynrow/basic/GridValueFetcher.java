/*
 * Supplies SQL-driven values for a grid search widget: getAcSql builds the query that lists
 * candidates, and getReferContent runs a detail query for a chosen code and writes that row's
 * columns into the grid. Both take SQL text from configuration, replace the tableName placeholder
 * with the table in cHsxmTName after checking its characters, and may add the cRemark condition.
 * The fields are filled through setValue before either method is used.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow.basic;

import com.meltavan.a6.common.dataRight.impl.RightConstructSqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import java.util.List;
import java.util.Map;

/**
 * 搜索控件取值类，可以传入sql
 * 
 */
public class GridValueFetcher implements ValueInf,GridReferGetter {
	private String referSql;
	private String dataSql;
	private String[] referCols;
	private String control;
	
	/**
	 * referSql and dataSql keys match case-insensitively, referCols and control exactly; referCols
	 * is a semicolon list of cell names.
	 */
	public void setValue(String key, String value) {
		if ("referSql".equalsIgnoreCase(key)) {
			this.referSql = value;
		}else if ("dataSql".equalsIgnoreCase(key)) {
			this.dataSql = value;
		}else if("referCols".equals(key)){
			referCols=value.split(";");
		}else if("control".equals(key)){
			control=value;
		}
	}

	public Object getReferContent(GridCommand gridCommand, DataMsgBus dataMsgBus){
		String rowId=dataMsgBus.getString("rowid");
		String code = dataMsgBus.getString("code");
		String cHsxmTName = checkTableName(dataMsgBus.getString("cHsxmTName"));
		String remark = dataMsgBus.getString("cRemark");
		DbSvr dbSvr  = (DbSvr)Context.getBean("dbsvr");
		String sql = dataSql.toString();
		// tableName is replaced only when a table name is given, e.g. "select cName from tableName
		// where cCode=?" with CM_Dept gives "select cName from CM_Dept where cCode=?"; otherwise a
		// cRemark placeholder may take the remark text.
		if(dataSql.contains("tableName")&&cHsxmTName != null && cHsxmTName.length() > 0){
			sql = dataSql.replace("tableName", cHsxmTName);
			// For the material table the first cName gets the spec appended in parentheses, or a
			// space when there is no spec.
			if(cHsxmTName.equalsIgnoreCase("cm_material")){
				sql = sql.replaceFirst("cName",
						"cName+case when cSpec is null then ' ' else '('+cSpec+')' end ");
			}
			if(remark != null && remark.length() > 0){
				sql = sql.concat(" and "+remark);
			}
		}else if(dataSql.contains("cRemark") && remark != null && remark.length() > 0){
				sql = dataSql.replace("cRemark", remark);
		}
		
		// The chosen code binds to the query's single parameter.
		List list = dbSvr.getListResult(sql, new Object[] { code});
		// Only the first row is used: each column goes into the cell of the same name in this row,
		// with null written as an empty string.
		if (list != null && !list.isEmpty()) {
			Map map = (Map) list.get(0);
			for (Object key : map.keySet()) {
				Object val =map.get(key);
				String valRow=val==null?"":val.toString();
				gridCommand.setCellValue(rowId, key.toString(), valRow);
			}
		}else if(referCols!=null&&referCols.length>0){
			for(String col:referCols){
				col=col.trim();
				if(col!=null&&!"".equalsIgnoreCase(col)){
					gridCommand.setCellValue(rowId, col, "");
				}
			}
		}
		
		// Returns the script the grid command built from the cells set above.
		return gridCommand.getScriptContent();
	}
	
	public String getAcSql(DataMsgBus bus) {
		Util.isTx(bus);
		String cHsxmTName = checkTableName(bus.getString("cHsxmTName"));
		String remark = bus.getString("cRemark");
		String ac = referSql;
		// Order matters here: the leaf filter and the remark go in before " order by " so the sort
		// stays at the end, and tableName is replaced last for the branches that did not do it.
		if (referSql.contains("tableName")) {
			// 处理一些截取物料规格的地方
			if(cHsxmTName.equalsIgnoreCase("cm_material")){
				ac = ac.replace("tableName", cHsxmTName).replaceFirst("cName","cName+case when cSpec is null then ' ' else '('+cSpec+')' end as cName");
			}
			// Departments and these item type tables list only leaf rows (iLeaf=1).
			if(cHsxmTName.equals("CM_Department") || cHsxmTName.startsWith("GL_AcctIItemType")){
				if(ac.contains(" order by ")){
					ac = ac.replace(" order by ", " and iLeaf=1 order by ");
				}else{
					ac = ac.concat(" and iLeaf=1");
				}
			}
			if(remark != null && remark.length() > 0){
				if(ac.contains(" order ")){
					ac = ac.replace("tableName", cHsxmTName).replace(" order ", " and "+remark+" order ");
				}else{
					ac = ac.replace("tableName", cHsxmTName).concat(" and "+remark);
				}
			}
			ac = ac.replace("tableName", cHsxmTName);
		}else if(remark != null && remark.length() > 0){
			ac = ac.replace("cRemark", remark);
		}
		// {code} and {top} take their values from Util before any join or rights filter is added.
		ac = ac.replace("{code}", Util.getREFStyle("{code}")).replace("{top}", Util.getREFMaxCount());
		String acctItemType = bus.getString("acctItemType");// 会计核算类别
		// In the multi-book setup form, only accounts carrying every listed item type remain: for
		// "A,B" the subquery selects lines with type 'A' or 'B', groups by account and keeps those
		// with count 2.
		if(StringUtil.isNotBlank(acctItemType) && "finance_gl_acctbook_multi_general_setup".equals(bus.getString("pt_formid"))){ // 套账时查询专用流程
			StringBuilder sbJoinSql = new StringBuilder();
			sbJoinSql.append("(select a.cAcctGUID from (select cAcctGUID from gl_accountline where ");
			String[] acctItemTypes = acctItemType.split(",");
			for(String aiType : acctItemTypes){
				// Quotes in each type are doubled so it stays inside its string literal.
				sbJoinSql.append(" or cAcctItemTypeGUID='").append(aiType.replace("'", "''")).append("'");
			}
			sbJoinSql.append(") a group by a.cAcctGUID having count(*)=").append(acctItemTypes.length).append(") al ");
			String joinSql = sbJoinSql.toString().replaceFirst("or", "");
			// The join goes in at every " where " and expects the account table under the alias
			// acct.
			ac = ac.replace(" where ", " join " + joinSql + " on al.cAcctGUID=acct.cGUID where ");
		}
		// The "control" flag is read from the bus, not the configured field, and passes the query
		// through the data-rights rewrite.
		if("true".equals(bus.getString("control"))){
			ac = RightConstructSqlPlugin.getInstance().getDataRightSqlBySql(ac);
		}
		return ac;
	}

	/**
	 * 表名只能由字母、数字、下划线、点和$组成，其他字符会拼进sql
	 */
	private static String checkTableName(String name){
		// null and an empty name pass this check, so callers still test the length themselves.
		if(name != null && !name.matches("[\\p{L}\\p{Nd}_.$]*")){
			throw new IllegalArgumentException("cHsxmTName");
		}
		return name;
	}
}
