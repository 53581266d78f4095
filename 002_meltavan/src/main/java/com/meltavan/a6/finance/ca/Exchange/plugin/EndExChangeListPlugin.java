/*
 * Posts an exchange gain/loss list on submit. A grid_exchlist_ap row is posted only when its
 * voucher passes the audit query and its iExchAMT is non-zero. For such a row it inserts an
 * AP_Exchange row, then splits iExchAMT over the detail rows from
 * finance_ca_exchange.selExchDetail. Each share is inserted as a debit or credit AP_DetailAccount
 * row linked by cRelatingGUID and stamped through setTimeStamp. Every value reaches the inserts
 * and queries through the bus, so the order of bus.send and bus.sendout calls decides what a key
 * holds, and each row's keys are removed before the next row.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.bill.NameMappingInsertPlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataIntegrityViolationException;

/**
 * 功能: 汇兑损益表提交处理
 */

public class EndExChangeListPlugin extends Plugin implements SubmitListener {
    private Map<String, Object> settings = new HashMap<String, Object>();

    /**
     * 设置注入属性值
     */
    public void setValue(String name, String value) {
        settings.put(name, value);
    }

    /**
     * 提交动作处理函数 1. Insert AP_Exchange记录
     * 把AP_Detailaccount的记录Insert进去,作为调汇后的记录 2. Insert 调汇记录生成的序列到AP_Detailaccount
     */
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        bus.sendout(settings);
        // Running remainder of one row's iExchAMT while its shares are subtracted. It is reset at
        // the first detail row.
        BigDecimal amt = new BigDecimal(0);
        DbSvr ds = (DbSvr) Context.getBean("dbsvr");
        // 子系统代码
        String subSysCode = bus.getString("cSubSysCode");
        String flag = bus.getString("cFlag");

        Map curPeriod = ApUtil.getCurPeriod(subSysCode);
        bus.send("curPeriod", curPeriod.get("iPeriod"));
        bus.send("year", curPeriod.get("iYear"));
        bus.send("month", curPeriod.get("iMonth"));
        bus.send("cSubSysCode", subSysCode);
        String endBaCode = "";
        String rvCode = "";
        
        // A cFlag of "P" selects prefix CK and comparison code 808; any other flag selects CS and
        // 909. The code is later compared with cVouKind to choose debit or credit.
        if (flag.equalsIgnoreCase("P")) {
                endBaCode = "CK";
                rvCode = "808";
        }
        else {
        	endBaCode = "CS";
        	rvCode = "909";
        }
        bus.send("cCode", BusinessKey.initAsStaticAndDatePrefixKey(endBaCode,
                        "yyyyMM", 6).genKey(null)); 
        List itemList = (List) bus.getValue("grid_exchlist_ap");
        bus.send("cFlag", flag);
        bus.send("cRemark", "汇兑损益"); 
        // 子表记录
        // 1. Insert 调汇后的记录到AP_Exchange
        // 2. 插入AP_Detailaccount 调汇后的记录
        for(int i = 0; i < itemList.size(); i++){
	        Map item = (Map) itemList.get(i);
	        //只有已经审核了的业务才存在汇兑损益
	        List lstIsAudit = ds.queryForList("finance_ca_exchange.valid_audit",
	        				new Object[]{item.get("cVouGuid").toString()});
	        // Rows whose voucher gives no result from valid_audit are skipped and insert nothing.
	        if(lstIsAudit.size() == 0){
	        	continue;
	        }       
	        // 生成调汇记录的主键
	        String detailGUID = SimpleKey.getInstance().genKey().toString();
	        // 存入bus
	        bus.send("cGUID", detailGUID);
	        // A dDate of "0000" is replaced with the current date before the insert.
	        if ((bus.getString("dDate")).equalsIgnoreCase("0000"))
	                bus.send("dDate", new Date());
	        // Copies the row's fields onto the bus so the AP_Exchange insert and the selExchDetail
	        // query see them, together with the cGUID set just above.
	        bus.sendout(item);

	        if (ApUtil.getBigDecimal(item.get("iExchAMT")).compareTo(BigDecimal.ZERO) != 0){
	        	NameMappingInsertPlugin insert = new NameMappingInsertPlugin();
	        	insert.setTable("AP_Exchange");
	        	try{
	        		// A DataIntegrityViolationException is reported as a message naming the
	        		// 1-based row number.
	        		insert.doSubmitInTransaction(form, bus);
	        	}catch(DataIntegrityViolationException e){
	        		throw new MsgException("第"+(i+1)+"条数值过大,调汇不成功！");
	        	}
		        List mappings = ds.executeQuery(SqlInfo.createWithId("finance_ca_exchange.selExchDetail").getEso(bus));

		        // 准备insert到detailaccount的数据
		        for (int j = 0; j < mappings.size(); j++) { // 生成该币种和方向下的汇兑损益信息
		                        String strDetailGUID = SimpleKey.getInstance().genKey().toString(); 
		                        // 这里的GUID是作为detailaccount的ID。
		                        bus.send("cGUID", strDetailGUID); // 主键
		                        // 调汇记录的GUID作为detailaccount的Relation GUID。
		                        bus.send("cRelatingGUID", detailGUID); // 外键
		                        Map detailRow = (Map) mappings.get(j);
		                        Object detailAmt = new Object();
		                        Object blaAmt = new Object();
		                        BigDecimal ZERO = ApUtil.getBigDecimal(0);
		                        // When the original-currency balance iBlaAMT_F is zero, the share
		                        // is AMT over iBlaAMT in local currency. Otherwise it is AMT_F
		                        // over iBlaAMT_F.
		                        if (ApUtil.getBigDecimal(item.get("iBlaAMT_F")).compareTo(ZERO) == 0) {
		                             // 该货币方向金额(本币)被用来计算
		                             detailAmt = detailRow.get("AMT");
		                             blaAmt = item.get("iBlaAMT");
		                        }
		                        else {
		                        	     //该货币方向金额(原币)被用来计算
		                             detailAmt = detailRow.get("AMT_F");
		                             blaAmt = item.get("iBlaAMT_F");
		                        }
		                        // 该记录金额占余额的比例，取绝对值后使用
		                        BigDecimal bigRate = ApUtil.bigDiv(detailAmt, blaAmt);
		
		                        String cur = detailRow.get("cCurGUID").toString();
		                        String oper = ds.queryForString(
		                                        "finance_ca_exchange.getOper",
		                                        new Object[] { cur }); 
		                        // 该记录计算出来的汇兑损益 = 汇兑金额 * 比例
		                        BigDecimal exchAmt = ApUtil.bigMulti(bigRate.abs(), item.get("iExchAMT")); 
		                        // The last detail row takes whatever is left, so the shares add up
		                        // to iExchAMT exactly. Take iExchAMT 10 with each share coming out
		                        // as 3.33: amt goes 10, 6.67, 3.34, 0.01, and the last row gets
		                        // 0.01 + 3.33 = 3.34.
		                        if (j == 0) {
		                                amt = new BigDecimal(item.get("iExchAMT").toString());
		                        }
		                        amt = amt.subtract(exchAmt);
		                        BigDecimal tempAmt = new BigDecimal(0);
		                        if ((j + 1) == mappings.size())
		                                tempAmt = amt.add(exchAmt); // 该币种最后一条
		                        else {
		                                tempAmt = exchAmt; // 该币种下非最后一条或各方向首个币种
		                        }
		                        // 断定过账后的方向
		                        if (flag.equalsIgnoreCase("P")) {
		                             if (!bus.getString("cVouKind").equalsIgnoreCase(rvCode)) { 
		                                  bus.send("iDebitAMT", tempAmt);
		                             }
		                             else
		                                  bus.send("iCreditAMT", tempAmt);
		                        }
		                        else { 
		                        	if (!bus.getString("cVouKind").equalsIgnoreCase(rvCode)) {
		                            	 bus.send("iCreditAMT", tempAmt);
		                        	}
		                        	else
		                        		bus.send("iDebitAMT", tempAmt); 	
		                        }
		                        // insert
		                        bus.sendout(detailRow);
		                        NameMappingInsertPlugin detailInsert = new NameMappingInsertPlugin();
		                        detailInsert.setTable("AP_DetailAccount");
		                        // The timestamp is written separately by setTimeStamp after the
		                        // insert.
		                        detailInsert.setHasTimeStamp(false);
		                        // A row is inserted only when one side is non-zero. Afterwards
		                        // both sides are reset to 0, so the next detail row does not carry
		                        // over an amount set on the other side.
		                        if ((ApUtil.getBigDecimal(bus.getValue("iCreditAMT")).compareTo(new BigDecimal(0)) != 0)
		                           || (ApUtil.getBigDecimal(bus.getValue("iDebitAMT")).compareTo(new BigDecimal(
		                                                0)) != 0)) {
		                             try{
		                            	 detailInsert.doSubmitInTransaction(form, bus);
		                             }catch(DataIntegrityViolationException e){
		                            	 throw new MsgException("第"+(j+1)+"条数值过大,调汇不成功！");
		                             }
		                             // 将发生额清空
		                             bus.send("iCreditAMT", 0);
		                             bus.send("iDebitAMT", 0);
		                        }
		                        setTimeStamp(strDetailGUID);
		                }//end for
		
		        // 清空bus中的这个条记录，否则会影响到下次处理
		                for (Object key : item.keySet()){
		                	bus.remove(key.toString());
		                }
	        }//end if(item.amt!=0)
        }
        // Returns true to the form and logs an entry labelled by whether cFlag is P.
        form.setReturn("true");
        bus.log((("P"
                .equalsIgnoreCase(flag) ? "其他付款单" : "其他收款单"))
                + "汇兑损益");
    }

    /**
     * 设置时间戳
     * 
     */
    private void setTimeStamp(String detailGUID) {
        // Uses a fresh SimpleKey value as the timestamp and writes it, through the named statement
        // setTimeStamp, to the row with the given GUID.
        DbSvr ds = (DbSvr) Context.getBean("dbsvr");
        String timeStamp = SimpleKey.getInstance().genKey().toString();
        ds.execute("finance_ca_exchange.setTimeStamp", new Object[] { timeStamp,
                        detailGUID });
    }
}
