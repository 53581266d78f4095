/*
 * Feeds a dynamic grid from a per-form temporary table. The table is filled once from the mounted
 * grid plugin's data, later requests read from it, and the query is handed to the parent as
 * dataSql. mountPlugin must supply that grid plugin before any submit or form creation.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.DBUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;

public class SqlTempTableGridQueryPlugin extends CommonDynamicGridPlugin {
	// 排序表达式：列名（可带方括号或限定名）及可选的 asc/desc，多个以逗号分隔
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"\\s*[\\[\\]\\p{L}\\p{N}_.]+(\\s+(?i:asc|desc))?\\s*(,\\s*[\\[\\]\\p{L}\\p{N}_.]+(\\s+(?i:asc|desc))?\\s*)*");
	// 动态表格插件
	private CommonDynamicGridPlugin dynGridPlugin;
	// 其他设置：动态表格插件排序（不需要排序就配制为空）
	private String orderBy;
	// 查询临时表的语句
	public String sql;
	//其他设置：是否启用自定义排序方式
	private String booleanSort = null;

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		String tempTablelName = DBUtil.getTempTableName(form.getId());
		String action = dataMsgBus.getString("action");
		String curpage = dataMsgBus.getString("pt_control_currentpage");
		String currentPage = curpage == null ? "1" : curpage;
		// A delete, or a refresh of the first page, drops the table so it is rebuilt; delete stops
		// there. Truncate only empties the table.
		if ("delete".equals(action) || ("refresh".equals(action) && currentPage.equals("1"))) {
			if (DBUtil.isTableExists(tempTablelName))
				DBUtil.dropTable(tempTablelName);
			if ("delete".equals(action)) {
				return;
			}
		} else if ("truncate".equals(action)) {
			if (DBUtil.isTableExists(tempTablelName)) {
				DBUtil.truncateTable(tempTablelName);
			}
		}
		// The fourth argument asks rapidBatchInsert to create the table when it does not exist
		// yet.
		if (!DBUtil.isTableExists(tempTablelName) || DBUtil.getRecordCount(tempTablelName) == 0) {
			List dataList = dynGridPlugin.getDataList(form, dataMsgBus);
			DBUtil.rapidBatchInsert(tempTablelName, dataList, dynGridPlugin.getSqlAfterDobefore(dataMsgBus),
					!(DBUtil.isTableExists(tempTablelName)), true);
		}
		if("true".equals(booleanSort)){
			String sqlString = ObjectUtils.toString(dataMsgBus.getString("orderby"));
			// A request order that fails the pattern falls back to the configured orderBy. Without
			// a configured orderBy, no order clause is added at all.
			if (!ORDER_BY_PATTERN.matcher(sqlString).matches()) {
				sqlString = orderBy;
			}
			sql = "select top 99999 * from " + "[tempdb].." + tempTablelName + ((orderBy == null ? "" : " order by " + sqlString));
		}else{
			sql = "select top 99999 * from " + "[tempdb].." + tempTablelName + ((orderBy == null ? "" : " order by " + orderBy));
		}
		// If the table is still absent or empty, a one-row placeholder query is used instead.
		if (!DBUtil.isTableExists(tempTablelName) || DBUtil.getRecordCount(tempTablelName) == 0) {
			sql = "select 'NULL' as cGUID";
		}

		super.setValue("dataSql", sql);
		super.doSubmitAction(form, dataMsgBus);
	}

	public void onFormCreate(AbstractForm form, DataMsgBus dataMsgBus) {
		doSubmitAction(form, dataMsgBus);
	}

	@Override
	public void mountPlugin(Object point) {
		if (point instanceof CommonDynamicGridPlugin) {
			this.dynGridPlugin = (CommonDynamicGridPlugin) point;
		}
		super.mountPlugin(point);
	}

	@Override
	public void setValue(String key, String value) {
		if ("orderBy".equals(key))
			this.orderBy = value;

		if ("booleanSort".equals(key))
			this.booleanSort = value;
		
		super.setValue(key, value);
	}

}
