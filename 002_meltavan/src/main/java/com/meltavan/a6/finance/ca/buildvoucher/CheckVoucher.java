/*
 * Before vouchers are generated, rechecks every selected bank and cash journal row against the
 * database. setValue supplies the two check SQLs by id, and doSubmitAction runs them once for each
 * comma-separated id. The first row that is missing, unposted, already vouchered or not allowed by
 * preference stops the submit with an error.
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**  
 * <p>Description:校验待生成凭证的数据
 */
public class CheckVoucher extends SqlPlugin implements SubmitListener {
	
	/**
	 * Check query for ids in corpGUID; it reads the single id from the bus key "corpcguid".
	 */
	private SqlInfo CorpcheckSql;
	/**
	 * Check query for ids in cashGUID, read from "cashcguid".
	 */
	private SqlInfo CashcheckSql;
	
	@Override
	public void setValue(String key, String value) {
		//sql语句--配置文件传入值
		if("corpsqlid".equals(key)){
			CorpcheckSql = createSqlWithId(value);
		}
		if("cashsqlid".equals(key)){
			CashcheckSql = createSqlWithId(value);
		}
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		// Null is turned into an empty string, which skips the loop below.
		String corpcashGUID = dataBus.getString("corpGUID") == null?"":dataBus.getString("corpGUID");
		String cashGUID = dataBus.getString("cashGUID") == null?"":dataBus.getString("cashGUID");
		if(!corpcashGUID.equals("")){
			
			// For "a,b", two queries run, each after the id is put on the bus under the key the
			// SQL reads.
			String [] corpGUID =corpcashGUID.split(",");
			for(int i = 0; i < corpGUID.length;i++){
				dataBus.send("corpcguid", corpGUID[i]);
				Eso eso = CorpcheckSql.getEso(dataBus);
				List<Map> result = (List<Map>)this.getDbService(null).executeQuery(eso);
				if(result.isEmpty()){
					throw new BusinessException("选择的记录不存在，已经被其他用户并发修改。");
				}
				
				// Only the first returned row is checked, in the order missing, unposted, already
				// vouchered, then source 2 without the U3_CA_BillVoucher preference set to "y".
				String ivouchcguid = result.get(0).get("cVoucherGUID") == null?"":result.get(0).get("cVoucherGUID").toString();
				String isrccode = result.get(0).get("iDataSource").toString();
				if(result.get(0).get("iStatus").toString().equals("0")){
					throw new BusinessException("选择的记录存在未过账，已经被其他用户并发修改。");
				}else if(!ivouchcguid.equals("")){
					throw new BusinessException("选择的记录存在已经生成凭证，已经被其他用户并发修改。");
				}else if(isrccode.equals("2") && !"y".equals(Prefer.get("U3_CA_BillVoucher"))){
					throw new BusinessException("未设置允许单据生成的日记账制作凭证，不能生成凭证。");
				}
			}	
		}
		if(!cashGUID.equals("")){
			
			// Same checks as the bank loop, with the cash SQL and the "cashcguid" key.
			String [] cashcGUID =cashGUID.split(",");
			for(int i = 0; i < cashcGUID.length;i++){
				System.out.print(cashcGUID[i]);
				dataBus.send("cashcguid", cashcGUID[i]);
				Eso eso = CashcheckSql.getEso(dataBus);
				List<Map> result = (List<Map>)this.getDbService(null).executeQuery(eso);
				if(result.isEmpty()){
					throw new BusinessException("选择的记录不存在，已经被其他用户并发修改。");
				}
				
				String ivouchcguid = result.get(0).get("cVoucherGUID") == null?"":result.get(0).get("cVoucherGUID").toString();
				String isrccode = result.get(0).get("iDataSource").toString();
				if(result.get(0).get("iStatus").toString().equals("0")){
					throw new BusinessException("选择的记录存在未过账，已经被其他用户并发修改。");
				}else if(!ivouchcguid.equals("")){
					throw new BusinessException("选择的记录存在已经生成凭证，已经被其他用户并发修改。");
				}else if(isrccode.equals("2") && !"y".equals(Prefer.get("U3_CA_BillVoucher"))){
					throw new BusinessException("未设置允许单据生成的日记账制作凭证，不能生成凭证。");
				}
			}	
		}	
		
		
	}

}
