/*
 * Hooks budget control into a bill's lifecycle and submit actions, with BMUtil doing the actual
 * checking and writing of budget execution rows. Saving a bill in "saved" status adds execution
 * rows and deleting it removes them. Before a delete, and for the submit actions "bmDeleteCheck",
 * "checkList" and "bmControl", the bill is checked and BMUtil's result map is read for "error" and
 * "msg" keys. A check needs the bill's header and line data on a DataMsgBus; these are loaded by
 * queries the form configures, usually into a copy of the bus so each bill is checked on its own.
 * Whether a business code is under control comes from the preference "A6_BM_Bill_" plus the code
 * being "y".
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.aos.bill.interfaces.BCI;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.template.bill.plugin.HI;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 预算控制插件</p>
 * <p>Description: 基础插件继承</p>
 */
public class ControlPlugin implements HI, BCI, SubmitListener {
    public void afterBatchDelete(AbstractForm form, DataMsgBus bus) {
    }

    /**
     * No isControled check is made here, so the removal runs whatever the business code.
     */
    public void afterDelete(AbstractForm form, DataMsgBus bus) {
        // 在删除的时候，删除预算执行表数据
        BMUtil util = new BMUtil();
        DbSvr db = DbSvr.getDbService(null);
        util.deleteBMBook(db, bus);
    }

    public void afterDo(AbstractForm form, DataMsgBus bus) {
    }

    public void afterLoad(AbstractForm form, DataMsgBus bus) {
    }

    /**
     * 表执行保存之后，写入预算执行表
     * @param form
     * @param bus
     */
    public void afterSave(AbstractForm form, DataMsgBus bus) {
        CommonMethod.sendBusValue(form, bus);
        // The status field's name is itself stored on the bus: if "StatusField" holds "cstatus",
        // the status is the value under "cstatus".
        String status = bus.getString(bus.getString("StatusField"));
        if ("saved".equals(status)) {
            BMUtil util = new BMUtil();
            DbSvr db = DbSvr.getDbService(null);
            util.addBMBook(db, bus);
        }
    }

    public void beforeDelete(AbstractForm form, DataMsgBus bus) {
        DbSvr db = DbSvr.getDbService(null);
        // Working on a copy keeps the "deletecheck" flag and the loaded bill data off the caller's
        // bus.
        DataMsgBus tempBus = new DataMsgBus();
        tempBus.putAll(bus);
        tempBus.put("deletecheck", "y");
        CommonMethod.sendBusValue(form, tempBus);

        // 判断此系统是否做预算控制
        boolean isControled = isControled(tempBus.getString("cbuscode"));

        if (!isControled) {
            return;
        }

        String alertMsg = null;
        BMUtil util = new BMUtil();
        Map result = new HashMap();

        // 获取单据的信息
        putBillDataToBus(tempBus, db, form, tempBus);
        // The bus copy also serves as the parameter map for the bill queries, so its own fields
        // fill the SQL parameters.
        result = this.checkSingleBill(db, form, util, tempBus);
        if (result.get("error") != null) {
            alertMsg = result.get("error").toString();
            // The error text becomes the argument of the message code, and the throw stops the
            // delete. A result with only "msg" just alerts, and the delete goes on.
            throw new CodeException("finance_bm_ctrl.bm_moretrhandata",
                new String[] { alertMsg });
        }
        if (result.get("msg") != null) {
            form.alert(result.get("msg").toString());
        }
    }

    public boolean beforeDo(AbstractForm form, DataMsgBus bus) {
        return true;
    }

    public void beforeSave(AbstractForm form, DataMsgBus bus) {
    }

    public void onNew(AbstractForm form, DataMsgBus bus) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        DbSvr db = DbSvr.getDbService(null);
        // 发送预算方案code
        CommonMethod.sendBusValue(form, bus);
        BMUtil util = new BMUtil();
        String action = bus.getCurrentAction();
        // 装载结果
        Map result = new HashMap();
        // 系统方案名称
        String busCode = bus.getString("cbuscode");
        if("gl".equals(busCode) && !"checkList".equals(action)){
        	// For the general ledger, each line's "assistdetail" string is expanded into separate
        	// keys before any action runs, except "checkList".
        	paraseAssistToMap(bus);
        }
        
        String a=null;
        // 如果是带融合添加点击保存操作
        if ("bmAdd".equals(action)) {
            util.addBMBook(db, bus);
        } else if ("bmDelete".equals(action)) {
            util.deleteBMBook(db, bus);
        } else if ("bmDeleteCheck".equals(action)) { // 如果是控制审核删除和批量删除ing
            // Set on the shared bus before the per-bill copies are made, so every copy carries the
            // flag.
            bus.put("deletecheck", "y");
            // 判断此系统是否做预算控制
            boolean isControled = isControled(bus.getString("cbuscode"));

            if (!isControled) {
                return;
            }

            // 列表数据
            List<Map> listBill = new ArrayList<Map>();

            // listData 为逗号分隔的单据 guid 时逐条校验，否则校验当前单据
            String listGuidStr = bus.getString("listData");

            if (listGuidStr != null) {
                // For example, "g1,g2" becomes two rows, {idArr=g1} and {idArr=g2}; "idArr" is the
                // only parameter the configured bill queries get here.
                String[] guidArr = listGuidStr.split(",");
                for (String guid : guidArr) {
                    Map row = new HashMap();
                    row.put("idArr", guid);
                    listBill.add(row);
                }

                int len = 0;
                if (listBill != null) {
                    len = listBill.size();
                }
                for (int i = 0; i < len; i++) {
                    Map<String, Object> line = listBill.get(i);

                    //需要每条执行一下
                    DataMsgBus tempBus = new DataMsgBus();
                    // A fresh copy per bill keeps one bill's loaded fields from leaking into the
                    // next.
                    tempBus.putAll(bus);

                    putBillDataToBus(tempBus, db, form, line);
                    result = this.checkSingleBill(db, form, util, tempBus);

                    // 遇到错误即停止
                    if (result.get("error") != null) {
                        // The failing bill's result is kept and later bills are skipped. With no
                        // error, result ends as the last bill's map, so an earlier bill's "msg" is
                        // lost.
                        break;
                    }
                }
            } else {
                // Without "listData", the current bus is checked as it stands and no bill data is
                // loaded.
                result = this.checkSingleBill(db, form, util, bus);
            }
            if (result.get("error") != null) {
                throw new CodeException("finance_bm_ctrl.bm_moretrhandata",
                    new String[] { result.get("error").toString() });
            }
            if (result.get("msg") != null) {
                form.alert(result.get("msg").toString());
            }
        } else if ("checkList".equals(action)) {
            // Here "listData" is a list of row maps rather than a comma string. This branch
            // neither checks isControled nor throws, so an error only reaches the caller through
            // the returned map.
            List<Map> listBill = bus.getList("listData");

            int len = 0;
            if (listBill != null) {
                len = listBill.size();
            }
            for (int i = 0; i < len; i++) {
                Map<String, Object> line = listBill.get(i);

                //需要每条执行一下
                DataMsgBus tempBus = new DataMsgBus();
                tempBus.putAll(bus);

                putBillDataToBus(tempBus, db, form, line);
                result = this.checkSingleBill(db, form, util, tempBus);

                // 遇到错误即停止
                if (result.get("error") != null) {
                    break;
                }
            }
        } else if ("bmControl".equals(action)) {
            result = this.checkSingleBill(db, form, util, bus);
        }

        // For "bmAdd", "bmDelete" and any action matched by no branch, the returned map is empty.
        form.setReturn(result);
    }

    /**
    * 分系统进行预算比较
    * 
    * @param db
    * @param form
    * @param util
    * @param bus
    * @return
    */
    private Map checkSingleBill(DbSvr db, AbstractForm form, BMUtil util,
        DataMsgBus bus) {
        String sysCode = bus.getString("cbuscode");
        // Callers read only the "error" and "msg" keys of this map.
        Map result = new HashMap();
        if ("gl".equals(sysCode)) {
            result = util.checkBill(db, form, bus);
        } else {
            result = util.checkBill(db, form, bus);
        }
        return result;
    }

    /**
     * 校验列表表体数据
     * 
     * @param form
     * @param bus
     * @param svr 
     * @param util
     * @param sql
     * @param billList
     * @return
     */
    private Map checkListBudData(AbstractForm form, DataMsgBus bus, DbSvr svr,
        BMUtil util, SqlInfo sql, List<Map> billList) {
        Map result = new HashMap();
        // Line rows for each bill are sent under "linelist", which "listname" now names.
        bus.send("listname", "linelist");

        // 逐行校验
        for (Map<String, Object> line : billList) {
            List<Map> lineData = svr.executeQuery(sql.getEso(line));

            bus.send("linelist", lineData);
            // 分系统进行预算比较
            result = util.checkBill(svr, form, bus);
            // Any non-empty result stops the loop, including one that holds only "msg". An empty
            // billList returns an empty map.
            if (!result.isEmpty()) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns true in every case; a failed check is signalled by the CodeException instead.
     */
    private boolean checkBudData(DbSvr db, AbstractForm form, DataMsgBus bus,
        String billStatus) {
        CommonMethod.sendBusValue(form, bus);
        boolean retBool = true;
        String buscode = bus.getString("cBusCode");
        if ("y".equals(Prefer.get("A6_BM_Bill_" + buscode))) {
            String bmParam = Prefer.get("A6_BM_Status_" + buscode);
            boolean canDoCheck = false;
            // The check runs only when the status preference is set and is not "checked", and the
            // caller passes "checking". For example, a preference of "saved" with "checking" runs
            // it, while "checked" skips it.
            if (bmParam != null && "checking".equals(billStatus)) {
                if (!"checked".equals(bmParam)) {
                    canDoCheck = true;
                }
            }

            if (canDoCheck) {
                Map<String,Object> result = checkBillExe(db,form,bus);
                if(!result.isEmpty()){
    				String alertMsg = null;
    				
    				if (result.get("error") != null) {
    					// The message is shown before the exception is thrown, so the user sees it
    					// as well as the error.
    					if (result.get("msg") != null) {
    						form.alert(result.get("msg").toString());
    					}
    					alertMsg = result.get("error").toString();
    					throw new CodeException("bm_moretrhandata",
    							new String[] { alertMsg });
    				}
    				if (result.get("msg") != null) {
    					alertMsg = result.get("msg").toString();
    					form.alert(alertMsg);
    				}
            	}
            }
        }
        return retBool;
    }
    
    private Map<String,Object> checkBillExe(DbSvr db, AbstractForm form, DataMsgBus bus) {

        Map<String,Object> result = new HashMap<String,Object>();
        
        String buscode = bus.getString("cbuscode");
        BMUtil util = new BMUtil();
        	/** 为了可以处理一条分录对应多条辅助项信息的情况，总账系统的预算控制时传过来的是逐行的信息 */
        	if("gl".equals(buscode)){	
        		// Each general-ledger row is merged into the bus and checked in turn. Fields from
        		// earlier rows stay unless a later row overwrites them, and the first non-empty
        		// result stops the loop.
        		List<Map> vl = bus.getList("list");
    			if(vl != null && vl.size()>0){
    				for (Iterator iterator = vl.iterator(); iterator.hasNext();) {
    					Map map = (Map) iterator.next();
    					bus.putAll(map);
    					result = util.checkBill(db, form, bus);
    					if(!result.isEmpty()){
    						break;
    					}
    				}
    			}
        	} else {
	        	if("checklistline".equals(bus.getCurrentAction())){
	        		// 如果是表体数据的校验，就传进来一个数据集合
	        		List<Map> billList = bus.getList("list");
	        		// A configured SQL id takes precedence over raw SQL text; with neither, an
	        		// error entry is returned and the bill-level check below is skipped.
	        		if (form.getAttribute("getlinesqlid") != null) {
	        			SqlInfo sqlId = db.getSQLInfo(form.getAttribute("getlinesqlid"));
			            result = checkListBudData(form, bus, db, util, sqlId, billList);
		            } else if (form.getAttribute("getlinesql") != null) {
		            	String sql = form.getAttribute("getlinesql");
		            	SqlInfo sqlId = new SqlInfo(sql);
		            	result = checkListBudData(form, bus, db, util, sqlId, billList);
		            } else {
		            	result.put("error", "\u6ca1\u6709\u5355\u636e\u660e\u7ec6");
		            }
	        	}
	        	
	        	// The whole bill is checked when the action is not "checklistline" or when every
	        	// line passed.
	        	if (result.isEmpty()) {
	        		result = util.checkBill(db, form, bus);
	        	}
				// 分系统进行预算比较
        	}
        return result;
    }

    public void afterCancelCheck(AbstractForm form, DataMsgBus bus) {
    }

    public void afterCheck(AbstractForm form, DataMsgBus bus) {
    }

    public void afterCommit(AbstractForm form, DataMsgBus bus) {
    }

    public void beforeCancelCheck(AbstractForm form, DataMsgBus bus) {
    }

    public void beforeCheck(AbstractForm form, DataMsgBus bus) {
    }

    /**
     * 判断是否审核单据之前做预算处理，如果做，则处理，否则不处理。
     * @param form
     * @param bus
     */
    public void beforeCommit(AbstractForm form, DataMsgBus bus) {
        // Only bills in a workflow, marked by a non-null "businessKey", are loaded and checked
        // here.
        if (isInWorkFlow(form, bus)) {
            DbSvr db = DbSvr.getDbService(null);
            // 如果在工作流中的单据，直接用businessKey来取单据数据
            String cguid = bus.getString("businessKey");

            // 如果有单据数据先放入
            setBillAndLineData(db, form, bus, cguid);

            // 逐个校验制单单据的数据
            checkBudData(db, form, bus, "checking");
        }
    }

    private boolean isInWorkFlow(AbstractForm form, DataMsgBus bus) {
        if (bus.getString("businessKey") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 放单据数据信息，根据业务单据类型编码不同，放不同的数据
     * @param svr
     * @param form
     * @param bus
     * @param cguid
     */
    private void setBillAndLineData(DbSvr svr, AbstractForm form,
        DataMsgBus bus, String cguid) {
        List<Map> mainBill = new ArrayList<Map>();
        List<Map> lineBill = new ArrayList<Map>();

        // 取表单的主表名
        String maimTable = form.getAttribute("H1");
        String lineTable = null;
        String foriegnKey = null;
        String sql = "select * from ";
        // The main table name comes from the form's "H1" attribute. At least one row must match
        // cguid, since get(0) on an empty result throws IndexOutOfBoundsException.
        String mainSql = sql + maimTable + " where cguid=?";
        mainBill = svr.executeQuery(mainSql, new Object[] { cguid });
        bus.putAll(mainBill.get(0));
        // 如果有界面上有D,list的表体数据
        if (form.getAttribute("D.list") != null) {
            lineTable = form.getAttribute("D.list");
            foriegnKey = form.getAttribute("D.list.fk");
            String lineSql = sql + lineTable + " where " + foriegnKey + "=?";
            lineBill = svr.executeQuery(lineSql, new Object[] { cguid });
            // Line rows are stored under the key named by the form's "listname" attribute, and
            // only when "D.list" is configured.
            bus.put(form.getAttribute("listname"), lineBill);
        }
    }

    /**
     * 支持xml style,即：通过控制节点处理自定义数据格式，支持单表与双表
     * 获取xml文件属性的方法:form.getAttribute("billMainSql")
     * 或者直接在DataMsgBus里发送要取得H1,D.list与相关的字段
     * @param retBus
     * @param db
     * @param form
     * @param line
     */
    private void putBillDataToBus(DataMsgBus retBus, DbSvr db,
        AbstractForm form, Map<String, Object> line) {
        // 先查表头数据
        String mainSql = form.getAttribute("billMainSql");
        String mainSqlID = form.getAttribute("billMainSqlID");
        SqlInfo mainInfo = null;

        // 拿每条单据数据的表头数据用于校验,如果是批量审核，则同时需要再次取表体的相关数据
        if (mainSql != null && !"".equals(mainSql)) {
            mainInfo = new SqlInfo(mainSql);
        } else if (mainSqlID != null && !"".equals(mainSqlID)) {
            mainInfo = db.getSQLInfo(mainSqlID);
        }
        if (mainInfo != null) {
            List<Map> list = db.executeQuery(mainInfo.getEso(line));
            if (list != null && !list.isEmpty()) {
                retBus.putAll(list.get(0));
            }
        }

        // 查表体数据
        // 取表体具体的数据
        String lineSql = form.getAttribute("billLineSql");
        String lineSqlID = form.getAttribute("billLineSqlID");
        SqlInfo lineInfo = null;

        if (lineSql != null && !"".equals(lineSql)) {
            lineInfo = new SqlInfo(lineSql);
        } else if (lineSqlID != null && !"".equals(lineSqlID)) {
            lineInfo = db.getSQLInfo(lineSqlID);
        }
        if (lineInfo != null) {
            List<Map> lineList = db.executeQuery(lineInfo.getEso(line));
            if (lineList != null) {
                // The list key is read from retBus after the header row has been merged into it. A
                // null result stores nothing.
                retBus.put(retBus.getString("listname"), lineList);
            }
        }
    }
    
    private void paraseAssistToMap(DataMsgBus bus) {
    	String listName = bus.getString("listname");
    	List<Map> allData = bus.getList(listName);
    	if(allData == null || allData.isEmpty()){
    		return;
    	}
    	int len = 0;
        len = allData.size();
        for (int i = 0; i < len; i++) {
            Map<String, Object> line = allData.get(i);
            if(line == null || line.isEmpty()){
            	continue;
            }
            // For example, "G1:A,B^G2:C" puts g1=A and g2=C on the line. Each "^" entry needs a
            // colon followed by text, or the index 1 access throws ArrayIndexOutOfBoundsException.
            if(line.get("assistdetail") != null){
            	String assistdetail = line.get("assistdetail").toString();
            	if(assistdetail==null||"".equals(assistdetail)){
            		continue;
            	}
            	String[] assista = assistdetail.split("\\^"); 
            	
            	for (int j = 0; j < assista.length; j++) {
    				String oneAssistGUID = assista[j].split(":")[0];
    				// Lines are changed in place, so the new keys show up in the list held on the
    				// bus.
    				line.put(oneAssistGUID.toLowerCase(), assista[j].split(":")[1].split(",")[0]);
    			}
            }
        }
    }

    /**
     * 判断此系统是否做预算控制
     */
    private boolean isControled(String buscode) {
        boolean canDoCheck = false;
        // Returns true only when the preference is exactly "y"; a missing preference gives false.
        if (canDoCheck = "y".equals(Prefer.get("A6_BM_Bill_" + buscode))) {
            return canDoCheck;
        } else {
            return canDoCheck;
        }
    }
}
