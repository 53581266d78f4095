/*
 * Fills a voucher from one or more chosen source bills (types 001, 002 or 003). The value "data"
 * is split into bill ids. For each id, updateHeadInfo loads the bill's head and merges it with the
 * heads seen so far. A type-specific query then loads the bill's detail rows, whose local amounts
 * are computed from the foreign amounts and the currency's rate operator. The detail rows of all
 * the bills are then written to the "list" widget together.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ChooseApVoucherOADetailPlugin extends SqlPlugin implements SubmitListener{

	/**
	 * Holds key/value settings passed in through setValue.
	 */
	private Map<String, Object> map=new HashMap<String, Object>();		
	@Override
	public void setValue(String key, String value) {
		map.put(key, value);
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

// data must contain a colon; the text before the first colon is discarded, and the rest is split
// on commas, so "h:a,b" yields bill ids a and b.
String data =(String) bus.getValue("data");
int headindex=data.indexOf(":");
data.substring(0,headindex);
//表身部分
String bodyPart=data.substring(headindex+1);
//数据结构不同，要把表体id分离出来
String billGuid[]=bodyPart.split(",");
List<Map> list=new ArrayList<Map>();
if(bus.getValue("list")!=null)
{
	for(Iterator i =((List<Map>)bus.getValue("list")).iterator();i.hasNext();)
	{
		Map map=(Map)i.next();
		list.add(map);
	}
}
// Emptying the list means the result holds only the detail rows of the bills chosen now.
list.clear();
String cType="";
String id="";
// cType selects the detail query: 001 loan bill, 002 expense bill, 003 return bill.
cType=bus.getString("cType")==null?"":bus.getString("cType").toString();

//如果选择的借款单 保存借款单的id
if(cType.equals("001")){
	id="finance_ca_voucher.detailjieorder";
}
//如果选择的报销单 保存报销单的id
else if(cType.equals("002")){
	id="finance_ca_voucher.detailbaoorder";
}else if("003".equals(cType)){
	id="finance_ca_voucher.detailhuanorder";
}
 
Map head=null;
for (int j = 0; j < billGuid.length; j++) {
	/**
	 *根据选择的单据id 更新表头并查询表体
	 */
	String billId = billGuid[j];
	 // With several bills the head takes their total amount and keeps only the fields they share.
	 head=updateHeadInfo(cType,billId,form,head);
	// The bill id is sent on the bus so the named detail query can read it as billGUID.
	bus.send("billGUID", billId);
    List detailList=this.getDbService().queryForList(id,bus);
    
    // 进行表体的处理
    
    for (int i = 0; i < detailList.size(); i++) {
		Map detailmap=(Map)detailList.get(i);
		//外币计算转换
		String sOperator =  ApUtil.loadMain("GL_Currency", "cGUID", detailmap.get("cCurGUID").toString()).get("cOperator").toString();
	 
		//保存小数点
		int num=Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		ApUtil.setPre(num);
		BigDecimal b_iPayAMT_F=ApUtil.getBigDecimal(detailmap.get("iPayAMT_F").toString());
		BigDecimal b_iCheckAMT_F=ApUtil.getBigDecimal(detailmap.get("iCheckAMT_F").toString());
		// A missing exchange rate defaults to 1.
		BigDecimal b_iExchRate=ApUtil.getBigDecimal(ObjectUtils.toString(detailmap.get("iExchRate"), "1"));
		BigDecimal b_PayByCheckAMT=new BigDecimal(0);
		BigDecimal b_checkAMT=new BigDecimal(0);
		//"除法" 币种汇率,本币金额=外币金额/汇率
		if("/".equals(sOperator)){
			b_PayByCheckAMT =ApUtil.getBigDecimal(ApUtil.division(ApUtil.getBigDecimal(b_iPayAMT_F),b_iExchRate));
			b_checkAMT =ApUtil.getBigDecimal(ApUtil.division(ApUtil.getBigDecimal(b_iCheckAMT_F),b_iExchRate));
		}
		//"乘法" /币种汇率,本币金额=外币金额*汇率
		if("*".equals(sOperator)){
			b_PayByCheckAMT =ApUtil.getBigDecimal(ApUtil.multiple(ApUtil.getBigDecimal(b_iPayAMT_F),b_iExchRate));
			b_checkAMT =ApUtil.getBigDecimal(ApUtil.multiple(ApUtil.getBigDecimal(b_iCheckAMT_F),b_iExchRate));
		}
		detailmap.put("iCheckAMT", b_checkAMT);
		detailmap.put("iPayAMT", b_PayByCheckAMT);
		list.add(detailmap);
	}
}
form.updateWidgetValue("list", list);
	
	}
	/**
	 * 根据单据的类型id  查询出表头的
	 * 信息，然后将其设置到表头里面
	 * @param type
	 * @param billGuid
	 * @param form
	 * @param head the head of the bills chosen before, or null
	 */
	
	private Map  updateHeadInfo(String type,String billGuid,AbstractForm form,Map head)
	{
		String id =null;
		if(type.equals("001"))
		{
			id="finance_ca_voucher.loadloanBillById";
		}else if(type.equals("002"))
		{
			id="finance_ca_voucher.loadExpenseBillById";
		}
		else if("003".equals(type))
		{
			id="finance_ca_voucher.loadtReturnBillById";
		}
		// Loads the bill head with the load query that matches the type.
		Map map=this.getDbService().queryFirstRow(id, new Object[]{billGuid});
		if(head!=null)
		{
			// For example, heads of 100 and then 50 give 150.
			map.put("iPayAMT_F", ApUtil.getBigDecimal(head.get("iPayAMT_F")).add(ApUtil.getBigDecimal(map.get("iPayAMT_F"))));
			for(String key : new String[]{"cEmpGUID","cDeptGUID","cAcctGUID","cAccItemTypeGUID","cSettleAcctGUID"})
			{
				// A field cleared to null stays null unless a later bill also has null there,
				// since null matches only null.
				if(!ObjectUtils.equals(head.get(key), map.get(key)))
				{
					map.put(key, null);
				}
			}
		}
		// The form is rewritten on every bill, so it ends up showing the head merged across all
		// the bills.
		form.updateWidgetValue("iPayAMT_F", map.get("iPayAMT_F"));
		form.updateWidgetValue("cEmpGUID", map.get("cEmpGUID"));
		form.updateWidgetValue("cDeptGUID", map.get("cDeptGUID"));
		form.updateWidgetValue("cAcctGUID", map.get("cAcctGUID"));
		form.updateWidgetValue("cAccItemTypeGUID", map.get("cAccItemTypeGUID"));
		//结算方式取自单据的cSettleAcctGUID
		form.updateWidgetValue("cSettleTypeGUID", map.get("cSettleAcctGUID"));
		
	
		return map;
	}


}
