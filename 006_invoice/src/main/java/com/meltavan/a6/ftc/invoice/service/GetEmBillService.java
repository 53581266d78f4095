/*
 * Builds a template data set for output VAT invoices from a list of bill ids. Header rows are
 * fetched one id at a time from encryptInvoice.loadMain, with intaxamount and itaxamount passed
 * through precisionDeal at 2. Material lines for all ids are fetched in one query from
 * encryptInvoice.autoLoadMaterialToVoucher. The result maps tx_outputvatinvoice and
 * tx_outputvatinvoiceline to those lists, all read between beforeQuery and afterQuery.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @see 取得emceipt模板数据结构
* 1.销项发票主表
* 2.销项发票物料行
**/
public class GetEmBillService implements IService {

	@Override
	public Object doService(Object... args) {
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es=new EncryptService();
		List<String> billIds = (List<String>) args[0];
		
		Map<String, List<Map>> map = new HashMap<String,List<Map>>();
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(db,null,"encryptInvoice.loadMain");
		es.beforeQuery(db);
		
		List<Map> list= new ArrayList();
		//精度处理
		SimpleExportPlugin sep=new SimpleExportPlugin();
		//通过ID批量提取主表数据
		for(int i=0;i<billIds.size(); i++){
			String sql = sqlinfo.getPureSql();
			// Each ? in the SQL is replaced by the quoted id, with embedded single quotes doubled:
			// id a'b becomes 'a''b'.
			sql = sql.replace("?", "'"+String.valueOf(billIds.get(i)).replace("'", "''")+"'");
			Map m = db.getOneRecorder(sql);
			//精度处理
			m = sep.precisionDeal(m, "intaxamount", 2);
			m = sep.precisionDeal(m, "itaxamount", 2);
			list.add(m);
		}
		map.put("tx_outputvatinvoice", list);
		
		//通过ID批量提取主表物料行数据
		StringBuffer quotedIds=new StringBuffer(100);
		for(int i=0;i<billIds.size();i++){
			quotedIds.append('\'').append(String.valueOf(billIds.get(i)).replace("'", "''")).append('\'').append(',');
		}
		// This removes the trailing comma, so ids x and y give 'x','y'. An empty id list makes the
		// start index -1 and StringBuffer throws, so at least one id is required.
		quotedIds.delete(quotedIds.length()-1, quotedIds.length());
		SqlInfo sqlinfoLine = SqlUtil.createSqlInfo(db,null,"encryptInvoice.autoLoadMaterialToVoucher");
		String sqlLine = sqlinfoLine.getPureSql();
		// Only the exact text "= ?" becomes the IN list, so the named SQL must keep that spacing.
		sqlLine = sqlLine.replace("= ?","in ("+quotedIds+")");
		List<Map> listLine = db.getListResult(sqlLine);
		map.put("tx_outputvatinvoiceline", listLine);
		
		es.afterQuery(db);
		return map;
	}

}
