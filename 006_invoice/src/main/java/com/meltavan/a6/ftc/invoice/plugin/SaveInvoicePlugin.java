/*
 * Deprecated save hook for an output VAT invoice. It copies header fields from the bus into one
 * map, turns each row of the bus list into a line map tied to the header GUID, and puts the lines
 * under list so EncryptService.betchSave writes TX_OutputVATInvoice and TX_OutputVATInvoiceLine.
 * The form state decides between replacing an existing invoice and inserting a new one, and the
 * form gets 1 only for a new one.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据保存插件
 * 保存销项发票数据
 */
@Deprecated
public class SaveInvoicePlugin extends Plugin implements SubmitListener{

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		List<NoCaseProxyMap> importData = new ArrayList<NoCaseProxyMap>();
		EncryptService es=new EncryptService();
		DbSvr db = DbSvr.getDbService(null);
		Map row = new HashMap<String,String>();
		int res = 0;//修改保存返回0，新增保存返回1
		
		row.put("cGUID", bus.getString("cGUID"));
		// A new invoice without cGUID gets a generated GUID, which every line then uses as
		// cHeadGUID.
		if(null == row.get("cGUID")){
			row.put("cGUID", Guid.g());
		}
		row.put("cCode", bus.getString("cCode"));
		row.put("iRedInvo",bus.getString("iRedInvo"));
		row.put("dInvoiceDate", bus.getString("dInvoiceDate"));
		row.put("iYear", bus.getString("iYear"));
		row.put("cAddTel", bus.getString("cAddTel"));
		row.put("iTaxAmount", bus.getString("iTaxAmount"));//表体税额合计
		row.put("iTaxInvoCat", bus.getString("iTaxInvoCat"));//销售发票类别
		row.put("cCustGUID", bus.getString("cCustGUID"));//销售客户
		row.put("iTaxRate", bus.getString("iTaxRate"));//表体税率(百分比)
		row.put("cCreator", bus.getString("cCreator"));
		row.put("cCustTaxNo", bus.getString("cCustTaxNo"));//销售客户税号
		row.put("iMonth", bus.getString("iMonth"));
		row.put("iDataSource", bus.getString("iDataSource"));
		row.put("iStatus", bus.getString("iStatus"));
		row.put("iNTaxAmount", bus.getString("iNTaxAmount"));//表体金额合计
		row.put("cInvoiceCode", bus.getString("cInvoiceCode"));
		row.put("cTimeStamp", bus.getString("cTimeStamp"));
		row.put("cRemark", bus.getString("cRemark"));
		row.put("cBillCode", bus.getString("cBillCode"));
		row.put("cAccount", bus.getString("cAccount"));
		row.put("iRebateLevied", bus.getString("iRebateLevied"));//是否即征即退
		row.put("iDutiable", bus.getString("iDutiable"));//是否差额征收
		//发票表头数据获取完毕
		
		//发票表体数据获取开始
		List<Map> lineList = new ArrayList<Map>();
		// Lines are read from the bus list with lowercase keys, and each gets its own fresh GUID.
		for (int i=0; i<bus.getList("list").size(); i++) {
			Map map = (Map) bus.getList("list").get(i);
			Map lineMap = new HashMap<String,String>();
			lineMap.put("cGUID", Guid.g());
			// cmatguid, cmatcode, cunitname, itaxprice, itax, itaxrate, itotal, iqty, iamt and
			// iprice are required, since a null value throws on toString; cmatname and cspec fall
			// back to an empty string.
			lineMap.put("cMatGUID", map.get("cmatguid").toString());
			lineMap.put("cMatCode", map.get("cmatcode").toString());
			if(null != map.get("cmatname")){
				lineMap.put("cMatName", map.get("cmatname").toString());
			}else{
				lineMap.put("cMatName", "");
			}
			lineMap.put("cUnitName", map.get("cunitname").toString());
			lineMap.put("cHeadGUID", row.get("cGUID").toString());
			lineMap.put("iTaxPrice", map.get("itaxprice").toString());//含税价
			lineMap.put("iTax", map.get("itax").toString());//税额
			lineMap.put("iTaxRate", map.get("itaxrate").toString());//表体税率(百分比)
			lineMap.put("itotal", map.get("itotal").toString());//价税合计
			lineMap.put("iQTY", map.get("iqty").toString()); //数量
			if(null != map.get("cspec")){
				lineMap.put("cSpec", map.get("cspec").toString());//规格型号
			}else{
				lineMap.put("cSpec", "");
			}
			lineMap.put("iAMT", map.get("iamt").toString());//合计金额
			lineMap.put("iPrice", map.get("iprice").toString());//不含税单价           
			// Clears the source row on the bus after its values are copied, so the bus list holds
			// empty maps afterwards.
			map.clear();
			lineList.add(lineMap);
		}
		//发票表体数据获取结束
		row.put("list", lineList);
		importData.add(new NoCaseProxyMap(row));
		// Any state other than editold or editnew saves nothing and returns 0.
		if(bus.getString("pt_control_f_cstate").equals("editold")) {//修改页面操作进行的保存
			List<Eso> deleso = new ArrayList<Eso>();
			// Edit saves first delete the stored header and lines by the bus cGUID, so betchSave
			// can insert the edited invoice under the same key without duplicates.
			Eso maindeleso = new Eso("delete from TX_OutputVATInvoice where cGUID= ? ",new String[]{bus.getString("cGUID")});
			Eso subdeleso = new Eso("delete from TX_OutputVATInvoiceLine where cHeadGUID= ? ", new String[]{bus.getString("cGUID")});
			deleso.add(maindeleso);
			deleso.add(subdeleso);
			es.execute(db, deleso);
			es.betchSave(db, importData, "TX_OutputVATInvoice", "TX_OutputVATInvoiceLine");//将数据插入数据库
		}else if(bus.getString("pt_control_f_cstate").equals("editnew")) {//新增页面进行的保存操作
			es.betchSave(db, importData, "TX_OutputVATInvoice", "TX_OutputVATInvoiceLine");//将数据插入数据库
			res = 1;
		}
		// 0 for an edit save or an unknown state, 1 for a new save.
		form.setReturn(res);
	
	}
	@Override
	public void setValue(String name, String value) {
	}
}
