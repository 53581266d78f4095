/*
 * Turns a configured range query into year options. The SQL must return one row whose "code" is
 * the first year and "name" the last. One option is made per year in that range, with code and
 * name both set to the year as text.
 */
package com.meltavan.u3.finance.re.fetcher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterYearValueGetter extends SqlPlugin implements ValueInf, SelectOptionGetter{

	private SqlInfo sqlinfo;

	public List<Map> getOptions(DataMsgBus bus) {
		String sql = sqlinfo.getRawSql();
		Map data = this.getDbService().getOneRecorder(sql, null);
		// No row means null, not an empty list.
		if(data==null)
			return null;
		List<Map> result = new ArrayList<Map>();
		// Both columns must hold integer text, or parseInt throws NumberFormatException.
		int first = Integer.parseInt(data.get("code").toString());
		int last = Integer.parseInt(data.get("name").toString());
		String nowyear=null;
		// Inclusive: first 2019 and last 2021 give three options. If first is greater than last,
		// the list is empty.
		for(int i=first;i<=last;i++){
			Map map = new HashMap();
			map.put("code",i+"");
			map.put("name",i+"");
			result.add(map);
		}
		return result;
	}

	public void setValue(String name, String value) {
		if(name==null)
			return ;
		if("sql".equalsIgnoreCase(name)){
			sqlinfo = new SqlInfo(value);
		}
	}

}
