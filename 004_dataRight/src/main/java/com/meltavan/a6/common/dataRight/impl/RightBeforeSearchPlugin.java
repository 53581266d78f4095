/*
 * Ties the data-permission step to the query lifecycle. Before a query or a submit, fleshBus sends
 * each parameter's permitted value list to the DataMsgBus under its key. The query is then
 * rewritten through the shared RightConstructSqlPlugin instance. After the results come back,
 * doResult takes those keys off the bus again. All three steps share datarightsparam, whose
 * entries come from getFixedParams on every refresh and from setValue calls.
 */
package com.meltavan.a6.common.dataRight.impl;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.system.security.dataright.DataService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据权限查询前插件
 */
public class RightBeforeSearchPlugin extends Plugin implements
		IBeforeQuery, IDoResult, SubmitListener {
	
	/**
	 * Maps a bus key to "tabIndex;dataType", e.g. "right_cStorGUID" to "ASJQX;cStorGUID"; entries
	 * are only added or overwritten, so they stay for later refreshes.
	 */
	private Map<String, String> datarightsparam = new HashMap<String, String>();

	/**
	 * 提交时，将数据权限值add到dataMsgBus对象中
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		fleshBus(dataMsgBus);
	}

	public SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus dataMsgBus) {
		RightConstructSqlPlugin rightConstructPlugin = RightConstructSqlPlugin.getInstance();
		fleshBus(dataMsgBus);
		// The rewrite reads the user's permissions from the database itself, not from the values
		// just put on the bus.
		return  rightConstructPlugin.getDataRightSqlBySqlInfo(sqlInfo);
	}
	/**
	 * 查询结果发回后，将数据权限值从dataMsgBus对象中remove
	 */
	public List<Map> doResult(DataMsgBus dataMsgBus, SqlInfo sqlInfo,
			List<Map> list) {
		//清空bus
		if(null != datarightsparam && !datarightsparam.isEmpty()){
			// Only the bus is cleared; datarightsparam keeps its keys, so the next fleshBus sends
			// them again.
			for(String key:datarightsparam.keySet()){
				dataMsgBus.remove(key);
			}
		}
		return list;
	}

    /**
     * 设置数据权限参数
     */
    public void setValue(String key,String value){
        datarightsparam.put(key, value);
    }
    
    /**
     * bus刷新
     * @param dataMsgBus
     */
    private void fleshBus(DataMsgBus dataMsgBus){
        Map<String,String> map = getFixedParams();
        // The fixed entries from getFixedParams are put on every refresh, overwriting any setValue made
        // under the same key.
        if(!CollectionUtil.isBlankMap(map)){
            for(String key : map.keySet()){
                datarightsparam.put(key,CollectionUtil.getStringFromMap(map, key));
            }
        }
        
        if(!CollectionUtil.isBlankMap(datarightsparam)){
            String tabIndex = "";
            String dataType = "";
            List<String> datas = new ArrayList<String>();
            for(String key : datarightsparam.keySet()){
                // Each value must contain a ";" or vals[1] throws; extra parts after the second
                // are ignored.
                String[] vals = datarightsparam.get(key).split(";");
                tabIndex = vals[0];
                dataType = vals[1];
                // Looks up the permitted values for this pair, e.g. tabIndex "ASJQX" and dataType
                // "cDeptGUID".
                datas = DataService.getDataRightStringList(tabIndex.trim(), dataType.trim());
                dataMsgBus.send(key, datas);
            }
        }
    }

    /**
     * Builds a new map on each call; "BJEQX" is the only tabIndex other than "ASJQX".
     */
    private Map<String,String> getFixedParams(){
        Map<String,String> rm = new HashMap<String,String>();
        rm.put("right_cStorGUID","ASJQX;cStorGUID");//仓库GUID
        rm.put("right_cUserGUID","ASJQX;cUserGUID");//用户GUID
        rm.put("right_cBillGUID","BJEQX;cBillGUID");//账簿GUID
        rm.put("right_cDeptGUID","ASJQX;cDeptGUID");//部门GUID
        rm.put("right_cCustGUID","ASJQX;cCustGUID");//客户GUID
        rm.put("right_cSupGUID","ASJQX;cSupGUID");//供应商GUID
        rm.put("right_cMatGUID","ASJQX;cMatGUID");//存货GUID
        rm.put("right_cEmpGUID","ASJQX;cEmpGUID");//职员GUID
        rm.put("right_cAcctGUID","ASJQX;cAcctGUID");//科目基础数据GUID
        return rm;
    }

}
