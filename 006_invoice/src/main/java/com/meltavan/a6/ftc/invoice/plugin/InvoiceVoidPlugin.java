/*
 * Voids and un-voids invoices, one at a time or in a batch, and reports whether an invoice has a
 * voucher or a summarised period. setValue stores the SQL text. Single actions run VoidInvSQL with
 * status 2 (void) or 1 (valid) and the cGUID. The check action returns a status code. Batch
 * actions load detail and summary lists once, screen each selected GUID against them, batch-update
 * the rows that pass and store a result message on the page bus.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作废发票插件
 *
 */
public class InvoiceVoidPlugin extends SqlPlugin implements SubmitListener {
	//作废发票SQL
	private String VoidInvSQL;
	//检查是否生成凭证的sql
	private String checkGenVouSQL;
	//检查该发票是否已经归入汇总表的SQL
	private String checkSumInvSQL;
	//检查是否存在已生成未归入汇总表的SQL
	private String needCheckSumSQL;
	
	private String getSumSQL;
	
	private String getDetailSQL;
	

	public void setValue(String name, String value) {
		// 发票作废归属
		if(name.equals("VoidInvSQL"))
			this.VoidInvSQL = value;
		//检查是否生成凭证
		if(name.equals("checkGenVouSQL"))
			this.checkGenVouSQL = value;
		//检查是已经汇总
		if(name.equals("checkSumInvSQL"))
			this.checkSumInvSQL = value;
		//是否存在已生成未归入汇总表
		if(name.equals("needCheckSumSQL"))
			this.needCheckSumSQL = value;
		
		// These two keys carry SQL ids that are resolved to text now, while the other keys carry
		// the SQL text itself.
		if(name.equals("getSumSQLID"))
			this.getSumSQL = createSqlWithId(value).getSql();
		
		if(name.equals("getDetailSQLID"))
			this.getDetailSQL = createSqlWithId(value).getSql();
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		Object cGUID = bus.getString("cGUID");
		if (bus.isAction("submitVoidInv")) {// 作废逻辑
			if(cGUID!=null&&!cGUID.toString().equals("")){
				// Parameter order is status then GUID. An empty cGUID means the record was never
				// saved, so the user is alerted and nothing is updated.
				db.update(VoidInvSQL, new Object[] { 2,cGUID });
				form.t("作废成功!");
			}else{
				form.alert("请先保存数据，再进行作废操作!");
			}
			
		} else if (bus.isAction("cancelVoidInv")) {// 取消作废逻辑
			if(cGUID!=null&&!cGUID.toString().equals("")){
				db.update(VoidInvSQL, new Object[] { 1, cGUID });
				form.t("取消作废成功!");
			}else{
				form.alert("请先保存数据，再进行取消作废操作!");
			}
			
		} else if (bus.isAction("checkSumInvGenVou")) {
			// 检查是否归属汇总以及生成凭证
			// 检查是否生成过凭证
			//检查是否相同期间的发票是否已经归入汇总表
			boolean genVouFlag = false;
			boolean sumInvFlag = false;
			Map needCheckSumMap = null;
			Map genVouMap = null;
			Map sumInvMap = null;
			if(needCheckSumSQL != null){
				needCheckSumMap = db.getOneRecorder(needCheckSumSQL,
					new Object[] { cGUID });
			}
			if(checkGenVouSQL != null){
				genVouMap = db.getOneRecorder(checkGenVouSQL,
					new Object[] { cGUID });
			}
			// The period summary lookup runs only if needCheckSumSQL returned no row or was not
			// configured. It is keyed by iYear and iMonth from the bus.
			if(needCheckSumMap == null && checkSumInvSQL != null){
				sumInvMap = db.getOneRecorder(checkSumInvSQL,
					new Object[] {bus.getString("iYear"),bus.getString("iMonth") });
			}

			if (genVouMap!=null&&genVouMap.get("genVoucherFlag").toString().equals("3"))// 已经生成凭证
				genVouFlag = true;
			if (sumInvMap!=null) {
				sumInvFlag = true;
			}
			// Return codes: "gs" means voucher and summary, "g" voucher only, "s" summary only,
			// "ngs" neither.
			if (genVouFlag && sumInvFlag) {
				form.setReturn("gs");
			} else if (genVouFlag && !sumInvFlag) {
				form.setReturn("g");
			} else if (!genVouFlag && sumInvFlag) {
				form.setReturn("s");
			} else if (!genVouFlag && !sumInvFlag) {
				form.setReturn("ngs");
			}
			
		} else if(bus.isAction("batchSubmitVoidInv")||bus.isAction("batchCancelVoidInv")){ //批量作废发票   批量取消作废发票
			List<Map> detailList = null;
			List<Map> sumList = null;
			StringBuffer rtnMessege = new StringBuffer(50);
			// If an SQL is not configured, its list stays null. checkDetail then returns defaults
			// and checkSum returns false.
			if(getDetailSQL != null){
				detailList = db.getListResult(getDetailSQL);
			}
			if(getSumSQL != null){
				sumList = db.getListResult(getSumSQL);
			}
			List<Object[]> listVoid = new ArrayList<Object[]>();
			
			int totalInvNum = 0;
			int okInvNum = 0;
			String tempGUID;
			//批量和单个公用的部分
			String totalMes;//总消息
			int zfFlag = 0;
			String zfMes;//作废失败的消息
			String gMes;//生成凭证失败的消息
			String sMes;//已汇总的消息
			String tempValueFlag;
			//批量处理
			List cGUIDs = (List) bus.get("cGUIDs");
			// tempValueFlag is the valueFlag that means the row is already in the target state:
			// voiding rejects "否" and cancelling rejects "是".
			if(bus.isAction("batchSubmitVoidInv")){//批量作废
				totalMes = "作废";
				zfMes = "已经作废，不能进行作废！";
				gMes = "已经生成凭证，不能进行作废！";
				sMes = "期间已汇总，不能进行作废！";
				zfFlag = 2;
				tempValueFlag = "否";
			}
			else{//批量取消作废
				totalMes = "取消作废";
				zfMes = "已经有效，不能进行取消作废！";
				gMes = "已经生成凭证，不能进行取消作废！";
				sMes = "期间已汇总，不能进行取消作废！";
				zfFlag = 1;
				tempValueFlag = "是";
			}
			
			// With no selected GUIDs nothing is updated and no message is stored.
			if (null != cGUIDs && cGUIDs.size() > 0) {
				totalInvNum = cGUIDs.size();
				for (int i = 0; i < cGUIDs.size(); i++) {
					tempGUID = cGUIDs.get(i).toString();
					Map map = checkDetail(tempGUID,detailList);
					String cCode = map.get("cCode").toString();
					String cInvoiceCode = map.get("cInvoiceCode").toString();
					String erroStart = "【发票代码:"+cCode+",发票号码:"+cInvoiceCode+"】：";
					// The first failing test wins, in this order: already in the target state,
					// voucher generated ("是"), summary GUID found in sumList. A failure adds an
					// error line and skips the row. Rows that pass are queued with the target
					// status.
					if(map.get("valueFlag").toString().equals(tempValueFlag)){//是否有效
						rtnMessege.append(erroStart).append(zfMes).append("\n");
					}
					else if(map.get("genVoucherFlag").toString().equals("是")){//是否生成	凭证
						rtnMessege.append(erroStart).append(gMes).append("\n");
					}
					else if(map.get("sumGUID")!=null&&!map.get("sumGUID").equals("")&&checkSum(map.get("sumGUID").toString(),sumList)){//是否已经汇总
						rtnMessege.append(erroStart).append(sMes).append("\n");
					}
					else{
						okInvNum++;
						Object[] one = {zfFlag,tempGUID};
						listVoid.add(one);
					}
				}
				// Example: 5 GUIDs selected and 3 pass; the 2 error lines are followed by the
				// total of 5 and the success count of 3.
				db.batchUpdate(VoidInvSQL, listVoid);
				rtnMessege.append("\n").append("共").append(totalInvNum).append("条，成功").append(totalMes).append(okInvNum).append("条");
				form.storeIntoPageBus("messeger", rtnMessege);
			}
			
			
		}
	}
	
	/**
	 * Linear scan. Gives false for a null or empty id or a null list, and true at the first row
	 * whose sumGUID string equals the id.
	 */
	public boolean checkSum(String sumGUID,List<Map> l){
		boolean flag = false;
		if(sumGUID != null && !sumGUID.equals("") && l != null){
			for(Map m : l){
				if(m.get("sumGUID").toString().equals(sumGUID)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Takes the fields of the first row with this cGUID, or defaults when none matches. An
	 * unmatched GUID therefore looks valid with no voucher: it passes a void but is rejected on
	 * cancel.
	 */
	public Map checkDetail(String cGUID,List<Map> l){
		Map map = new HashMap();
		
		String sumGUID = "";
		
		String valueFlag = "是";
		String genVoucherFlag = "否";
		String cCode = "";
		String cInvoiceCode = "";
		
		if(l != null){
			for(Map m:l){
				if(m.get("cGUID").toString().equals(cGUID)){
					valueFlag = m.get("valueFlag").toString();
					sumGUID = m.get("sumGUID").toString();
					genVoucherFlag = m.get("genVoucherFlag").toString();
					cCode = m.get("cCode").toString();
					cInvoiceCode = m.get("cInvoiceCode").toString();
					break;
				}
			}
		}
		map.put("sumGUID", sumGUID);
		map.put("valueFlag", valueFlag);
		map.put("genVoucherFlag", genVoucherFlag);
		map.put("cCode", cCode);
		map.put("cInvoiceCode", cInvoiceCode);
		return map;
	}

}
