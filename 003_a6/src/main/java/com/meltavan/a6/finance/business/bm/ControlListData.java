/*
 * When the current action is the empty string, runs the form's "getlinesql" query once for each
 * row of the bus's "list", using that row as the query parameters. It then puts the combined
 * result rows back on the bus under "list", replacing the input. Each input row's fields are also
 * merged into the bus.
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对列表表体做预算控制时，获取数据。仅支持查询一次，不支持分页、升序、降序等其他方式
 */
public class ControlListData implements SubmitListener {

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String action = bus.getCurrentAction();
		DbSvr svr = DbSvr.getDbService(null);
		
		String sql="";       
		String cBusCode="";
		List<Map> list=new ArrayList();
		List<Map> lines=new ArrayList();
		Map<String,Object> line=new HashMap();
		int len=0;
		if("".equals(action)){
			sql=form.getAttribute("getlinesql");
			cBusCode=form.getAttribute("cBusCode");
			list=bus.getList("list");
			// A null "list" leaves len at 0, so no query runs and the bus is left unchanged.
			if(list!=null) len=list.size();
			for(int i=0;i<len;i++)
			{
				line=list.get(i);
				List<Map> lineList=new ArrayList();
				lineList=svr.executeQuery(new SqlInfo(sql).getEso(line));
				// Later rows overwrite earlier keys, so after the loop the bus carries the last
				// row's fields.
				bus.putAll(line);
				// Each pass adds its query's rows, so after the loop "list" holds the rows of
				// every row's query.
				lines.addAll(lineList);
				// Only the bus entry is replaced; the local list still refers to the input rows,
				// so the loop keeps walking them.
				bus.put("list", lines);
			}
			}
	}	
}
