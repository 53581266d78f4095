/*
 * Inserts a list of maps into a table with a single batchUpdate call and then commits, using the
 * first map's keys as the column list.
 */
package com.meltavan.a6.finance.business.service;

import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class DbBatchService {

	/**
	 * A single database service obtained when the object is created and reused for every batch.
	 */
	private DbSvr dbsvr = DbSvr.getDbService(null);

	public void batchInsert(String table, List<Map> list) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		// Column order comes from the first record only. Later records are read by those keys, so
		// their extra keys are ignored.
		Object[] fieldNames = list.get(0).keySet().toArray();
		String fieldList = StringUtils.join(fieldNames, ",");
		List<Object[]> values = new ArrayList<Object[]>();
		for (Map record : list) {
			Object[] row = {};
			for (int i = 0; i < fieldNames.length; i++) {
				row = ArrayUtils.add(row, record.get(fieldNames[i]));
			}
			values.add(row);
		}

		// One ? is added per column; three columns a, b, c give "insert into t(a,b,c) values
		// (?,?,?)".
		int fieldCount = fieldNames.length;
		Object[] params = {};
		for (int i = 0; i < fieldCount; i++) {
			params = ArrayUtils.add(params, "?");
		}
		String placeholders = StringUtils.join(params, ",");
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(table).append("(").append(fieldList).append(") values (").append(placeholders)
				.append(")");
		String sql = sb.toString();
		this.dbsvr.batchUpdate(sql, values);
		this.dbsvr.commit();
	}
}
