/*
 * Supplies a grid reference: getAcSql hands out the configured referSql for the lookup list, and
 * getReferContent fills the current row from dataSql. The bus value code fills both parameters of
 * the data query. The first result row's code and name go into the reference column and
 * cToAcctRefer, and the resulting grid script is returned to the caller.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.GridReferGetter;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

import java.util.List;
import java.util.Map;

/**
 * 列表获取器<br>
 * 根据dataSql（两个参数均为当前的code值）取到以code和name为键的值，然后定位到当前行，
 * code写入referWidget指定的列（默认cToAcctGUID），name写入cToAcctRefer<br>
 * 参数名称	是否必填	说明<br>
 * referSql	是	参照sql<br>
 * dataSql	是	取值sql，name、code为结果键<br>
 * referWidget	否	写入编码的列，默认为cToAcctGUID<br>
 */
public class GridValueFetcher implements ValueInf, GridReferGetter {
	private String referSql;
	private String dataSql;
	private String toRefer;

	@Override
	public void setValue(String name, String value) {
		if ("referSql".equalsIgnoreCase(name)) {
			referSql = value;
		} else if ("dataSql".equalsIgnoreCase(name)) {
			dataSql = value;
		} else if ("referWidget".equalsIgnoreCase(name)) {
			toRefer = value;
		}
	}

	@Override
	public Object getReferContent(GridCommand command, DataMsgBus bus) {
		String currentSql = dataSql;
		// 表格当前行号
		String rec = bus.getString("rowid");
		// 业务代码字段值
		String code = bus.getString("code");
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String refer = toRefer == null ? "" : toRefer;
		// An unset or empty referWidget falls back to the cToAcctGUID column.
		String referWidget = refer.equals("") ? "cToAcctGUID" : refer;
		List<Map> listResult = dbSvr.getListResult(currentSql, new Object[] {
				code, code });
		// Only the first row is used. Extra rows are ignored, and columns other than code and name
		// are skipped.
		if (listResult != null && !listResult.isEmpty()) {
			Map firstRow = listResult.get(0);
			for (Object key : firstRow.keySet()) {
				Object value = firstRow.get(key);
				// A null column value is written as an empty string rather than null.
				String text = (value == null ? "" : value.toString());
				if ("code".equals(key)) {
					command.setCellValue(rec, referWidget, text);
				} else if ("name".equals(key)) {
					command.setCellValue(rec, "cToAcctRefer", text);
				}
			}
		} else {
			// With no match, both cells are cleared to null, so no earlier reference stays in the
			// row.
			command.setCellValue(rec, referWidget, null);
			command.setCellValue(rec, "cToAcctRefer", null);
		}
		return command.getScriptContent();
	}

	@Override
	public String getAcSql(DataMsgBus bus) {
		return referSql;
	}
}
