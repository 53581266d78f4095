/*
 * Writes one AP_DetailAccount ledger row for the submitted voucher. It sends the configured
 * parameters onto the bus, runs the named query finance_ca_voucher.selectDetail, and copies the
 * first result row onto the bus. It then adds the year and period from the voucher date, swaps in
 * a new key for the ledger row, and puts the pay amounts on the debit or credit side by cFlag.
 * NameMappingInsertPlugin then inserts the bus fields inside a transaction.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.bill.NameMappingInsertPlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertDetailPlugin extends Plugin implements SubmitListener{

	private Map<String, Object> map = new HashMap<String, Object>();
	
	//存储配置参数
	public void setValue(String name, String value) {
		map.put(name, value);
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		bus.sendout(map);
		insertDetail(form, bus);

	}


	
	private void insertDetail(AbstractForm form, DataMsgBus bus){
		
		// A date that fails to parse leaves vouDate null, and that null is what
		// ApUtil.getPeriodByDate receives.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date vouDate=null;
        String flag = bus.getString("cFlag");
        try {  
        	vouDate = format.parse(bus.getString("dVouDate"));  
                  
        } catch (Exception e) {  
                  
        } 
        //定义 明细账guid
    	String detailGUID = SimpleKey.getInstance().genKey().toString();
    	DbSvr dbsvr = ((DbSvr) Context.getBean("dbsvr"));

    	List list = dbsvr.queryForList("finance_ca_voucher.selectDetail", bus);
    	// The query must return at least one row, or get(0) throws; only the first row is used.
    	Map map = (Map) list.get(0);
    	// Copies every column of the row onto the bus so the insert can map them by name.
    	bus.sendout(map);
    	
    	Map periodMap = ApUtil.getPeriodByDate(vouDate);
    	String year = periodMap.get("iYear").toString();	//年份
    	bus.send("iPeriod", periodMap.get("iMonth").toString());//期
    	bus.send("cAcctGUID", map.get("cAcctGUID"));	//科目
    	bus.send("iYear", year);	//当前年份
    	// Must run before the next line, which overwrites cGUID with the new ledger key; reversed,
    	// cVouGUID would get the detail key.
    	bus.send("cVouGUID", bus.getValue("cGUID"));	//凭证guid
    	bus.send("cGUID",detailGUID);	//明细主键guid
    	// cFlag must be present; "P" in any case books the amounts as debit, and every other value
    	// books them as credit.
    	if(flag.equalsIgnoreCase("P")){			//付款
    		bus.send("iDebitAMT_F", map.get("iPayAMT_F"));	//借方金额
    		bus.send("iDebitAMT", map.get("iPayAMT"));	//借方金额
    		bus.send("cVoukind", "105");	//其他付款单
    	}else{
    		bus.send("iCreditAMT_F", map.get("iPayAMT_F"));	//贷方金额
    		bus.send("iCreditAMT", map.get("iPayAMT"));	//贷方金额
    		bus.send("cVoukind", "104");	//其他收款单
    	}
    	bus.send("cRemark", bus.getString("cRemark"));
    	
    	NameMappingInsertPlugin insert = new NameMappingInsertPlugin();
		insert.setTable("AP_DetailAccount");	// 向台账表插入数据
		insert.setHasTimeStamp(false);
		// The insert takes its column values from the bus fields set above.
		insert.doSubmitInTransaction(form, bus);
    	
		return;
	}
	
}
