/*
 * Validates a submitted invoice history query by counting the periods its date range splits into,
 * and rejects ranges too long for the chosen cycle. It copies the date-from, date-to and cycle
 * fields from the bus into a filter map and calls EncryptService.beforeQuery on the database
 * service. It then reuses HistoryComIQueryPlanPlugin.getTable to build the periods.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询时间范围校验插件(监听器实现)
 * 
 */
public class HistroaryComCheckTime extends Plugin implements SubmitListener{
	public void setValue(String name, String value) {
		 
	}
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		 DbSvr db = DbSvr.getDbService(null);
		 EncryptService es = new EncryptService();
		 es.beforeQuery(db);
		Map<String,Object> common = new HashMap<String,Object>();
		common.put("dInvoiceDateFrom",bus.getString("dInvoiceDateFrom"));
		common.put("dInvoiceDateTo",bus.getString("dInvoiceDateTo"));
		common.put("cycle", bus.getString("cycle"));
		HistoryComIQueryPlanPlugin queryPlanPlugin=new HistoryComIQueryPlanPlugin();
		Map<String, Map> timeMap = queryPlanPlugin.getTable(bus, db, common); 
		// Limits are 20 weeks, 12 months, 8 quarters and 3 for anything else, and form.setReturn
		// carries the message back. A null map, meaning no rows matched, passes. An unknown or
		// blank cycle reaches the year branch with an empty map, so it passes too.
		if("week".equals(bus.getString("cycle"))){
			//按周维度
			if(timeMap!= null && timeMap.size()>20){
				form.setReturn("按周查询不能大于20周!");
			}
		}else if("month".equals(bus.getString("cycle"))){
			//按月维度
			if(timeMap!= null && timeMap.size()>12){
				form.setReturn("按月查询不能大于12个月!");
			}
		}else if("quarter".equals(bus.getString("cycle"))){
			//按季度维度
			if(timeMap!= null && timeMap.size()>8){
				form.setReturn("按季度查询不能大于8个季度!");
			}
		}else{
			//按年维度
			if(timeMap!= null && timeMap.size()>3){
				form.setReturn("按年查询不能大于3年!");
			}
		}
	}
}
