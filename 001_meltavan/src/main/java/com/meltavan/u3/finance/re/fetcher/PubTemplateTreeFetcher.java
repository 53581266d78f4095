/*
 * Loads tree nodes from a configured SQL id and puts a made-up root node in front. The root's
 * "_id" and "_fatherid" are "-1", and its "_text" is the configured "root" value.
 */
package com.meltavan.u3.finance.re.fetcher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.TreeGetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubTemplateTreeFetcher extends SqlPlugin implements TreeGetter , ValueInf {

	SqlInfo sql;
	
	String root;
	
	public void setValue(String name, String value) {
		if("sqlid".equals(name)){
			sql = createSqlWithId(value);
		}else if("root".equals(name)){
			root = value;
		}
	}
	
	public List<Map> getTreeNodes(DataMsgBus databus) {
		// Only the SQL text is taken from the Eso, and it runs with no bound parameters.
		String s = sql.getEso(databus).getSql();
		List<Map> result = this.getDbService().getListResult(s, new Object[]{});
		Map map = new HashMap();
		map.put("_id","-1");
		map.put("_fatherid","-1");
		map.put("_text",root);
		// The root is inserted at index 0, so the returned list must be modifiable.
		result.add(0,map);
		return result;
	}

}
