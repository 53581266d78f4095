/*
 * Groups invoice or voucher detail rows into summary rows and links each detail row to its summary
 * row. For each group map in sumList, a new key becomes the summary row's cGUID and is written
 * into the matching detail rows' cSumOutVATID. The tax amount is rounded to two places before it
 * is stored. makeInvSum runs each detail update at once and writes the summary inserts in one
 * batch at the end; makeInputInvSum and makeVouSum queue both and run the inserts before the
 * updates. unSum and inputUnSum undo a merge, but only after MatchService.isMatched is false for
 * every given id.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SumService {

    //合并输出
	public static void makeInvSum(DbSvr db,String detailTable, String sumTable, String cItemTaxNo, String fields, String CSumMethod, List<Map> sumList){   	
		
		// Summary inserts are only queued here and run after the loop, so in this method each
		// detail update runs before its summary row is written.
		List<Eso> insertEsos = new ArrayList<Eso>();

        // 销项合并表
        String insertFields = "cGUID;iYear;iMonth;CSumMethod;cItemTaxNo;iTaxAmount;iStatus".replace("cItemTaxNo", cItemTaxNo);
		
        // Slots follow insertFields order, so slot 4 holds the column named by cItemTaxNo, for
        // example cCustTaxNo.
        Object[] values = new Object[7];
		
        // Accepts either separator, so "cCustTaxNo,iTaxRate" and "cCustTaxNo;iTaxRate" give the
        // same two grouping columns.
        fields = fields.replace(",", ";");
        String[] fieldArray = fields.split(";");  	
        String fieldString = "";
		
        DataMsgBus bus = new DataMsgBus();
		
        for(Map m : sumList){
			
            Crud crud = new Crud(sumTable);
			
            // One key per group serves both as the summary row's cGUID and as the cSumOutVATID
            // value set on its detail rows.
            String cGUID = SimpleKey.getInstance().genKey();
			
            values[0]= cGUID;
            values[1]= m.get("iYear");
            values[2]= m.get("iMonth");
            values[3]= CSumMethod;
			
            // A missing or empty tax number is stored as a single space.
            if(!"".equals(m.get(cItemTaxNo)) && null != m.get(cItemTaxNo)){
                values[4]= m.get(cItemTaxNo);
            }else{
                values[4]= " ";
            }
			
            SimpleExportPlugin sep = new SimpleExportPlugin();
            // precisionDeal returns the map it adjusts, so m is reassigned before iTaxAmount is
            // read.
            m = sep.precisionDeal(m, "iTaxAmount", 2);
            values[5]= m.get("iTaxAmount");                    
            values[6]= 1;
			
            crud.define(insertFields, values);
            insertEsos.add(crud.getInsertEso());

            StringBuffer fieldStringBuffer = new StringBuffer("");
            List<Object> updateParams = new ArrayList<Object>();
            // The key goes first because the SET placeholder comes before the WHERE placeholders;
            // values are added only for "= ?" terms, so the counts match.
            updateParams.add(cGUID);
			
            // A row added on its own (no group, e.g. without a customer) is linked by its cGUID.
            for(String field : (m.containsKey("cGUID") ? new String[]{"cGUID"} : fieldArray)){
				
                // These two columns are compared after DecryptByKey. A null group value
                // uses IS NULL, because "= ?" never matches NULL in SQL.
                if(field.equals("cCustTaxNo") || field.equals("iTaxRate")){
                    if(m.get(field) == null){
                        fieldStringBuffer=fieldStringBuffer.append("and cast(DecryptByKey("+field+") AS varchar(max)) is NULL ");
                    }else{
                        fieldStringBuffer=fieldStringBuffer.append("and cast(DecryptByKey("+field+") AS varchar(max)) = ? ");
                        updateParams.add(String.valueOf(m.get(field)));
                    }
                }else if(m.get(field) == null){
                    fieldStringBuffer=fieldStringBuffer.append("and "+field+" is NULL ");
                }else{
                    fieldStringBuffer=fieldStringBuffer.append("and "+field+"=? ");
                    updateParams.add(String.valueOf(m.get(field)));
                }
            }
            // substring(3) drops the leading "and", so "and a=? and b is NULL " becomes " a=? and
            // b is NULL ". Rows with iStatus 2 or iTaxInvoCat -1 are never linked.
            fieldString = fieldStringBuffer.substring(3)+" and iStatus != '2' and iTaxInvoCat != '-1'";
            
            if(bus!=null){
            	EncryptService eService = new EncryptService();
            	eService.beforeQuery(db);
	            // The update runs between beforeQuery and afterQuery, the same bracket UnitService
	            // uses around its tax-rate statement.
	            db.update("update "+detailTable+" set cSumOutVATID=? where "+fieldString, updateParams.toArray());
	            eService.afterQuery(db);
            }
        }
        
        db.executeAllEso(insertEsos);
        
    }
	
	
    /**
     * Same steps as makeInvSum, but every grouping column is compared directly, and the detail
     * updates are queued and run after all the inserts.
     */
    public static void makeInputInvSum(DbSvr db,String detailTable, String sumTable, String cItemTaxNo, String fields, String CSumMethod, List<Map> sumList){   	
		
        List<Eso> insertEsos = new ArrayList<Eso>();
		List<Eso> updateEsos = new ArrayList<Eso>();

        // 合并表
		String insertFields = "cGUID;iYear;iMonth;CSumMethod;cItemTaxNo;iTaxAmount;iStatus".replace("cItemTaxNo", cItemTaxNo);
		
        Object[] values = new Object[7];
		
        fields = fields.replace(",", ";");
        String[] fieldArray = fields.split(";");  	
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        
        
        for(Map m : sumList){
			
            Crud crud = new Crud(sumTable);
			
            String cGUID = SimpleKey.getInstance().genKey();
			
            values[0]= cGUID;
            values[1]= m.get("iYear");
            values[2]= m.get("iMonth");
            values[3]= CSumMethod;
			
            if(!"".equals(m.get(cItemTaxNo)) && null != m.get(cItemTaxNo)){
                values[4]= m.get(cItemTaxNo);
            }else{
                values[4]= " ";
            }
			
            SimpleExportPlugin sep = new SimpleExportPlugin();
            m = sep.precisionDeal(m, "iTaxAmount", 2);
            values[5]= m.get("iTaxAmount");                    
            values[6]= 1;
			
            crud.define(insertFields, values);
            insertEsos.add(crud.getInsertEso());

			
			Crud updateCrud = new Crud(detailTable);
			updateCrud.define("cSumOutVATID", new Object[]{ cGUID});
			
			// Each term ends with "and ", and the last one is cut off before "and " is appended to
			// the SQL, so " a = ? and  b is NULL and " becomes " a = ? and  b is NULL ".
			StringBuffer conditionBf = new StringBuffer(" ");
			List<Object> updateParams = new ArrayList<Object>();
			updateParams.add(cGUID);
			// A row added on its own (no group, e.g. without a supplier) is linked by its cGUID.
			for(String field : (m.containsKey("cGUID") ? new String[]{"cGUID"} : fieldArray)){
               fieldMap.put(field, m.get(field));
               if(m.get(field) == null){
                   conditionBf = conditionBf.append(" " + field + " is NULL and ");
               }else{
                   conditionBf = conditionBf.append(" " + field + " = ? and ");
                   updateParams.add(String.valueOf(m.get(field)));
               }
			}
			updateCrud.defineCondition(fieldMap);
			
			String condition = conditionBf.substring(0, conditionBf.lastIndexOf("and "));			
			String sql = "update " + detailTable + " set cSumOutVATID = ? where ";
            //进项接口表需要审核，并且未作废的
            
            if(detailTable.equalsIgnoreCase("TX_InputVATInvoice")){
            	// Only for TX_InputVATInvoice are the filters added after "where", giving "...
            	// where iCheckResult = 1 and iStatus != 2 and  a = ? ...".
            	sql = sql.replace("where", "where iCheckResult = 1 and iStatus != 2 and ");
            }
			sql = sql + condition;
			updateEsos.add(new Eso(sql, updateParams.toArray()));

          
        }
        // Inserts go first, so each summary row exists before detail rows point to it.
        db.executeAllEso(insertEsos);
		db.executeAllEso(updateEsos);
	}

	public static void makeVouSum(DbSvr db,
			String detailTable, String sumTable, String cItemTaxNo,
			String fields, String CSumMethod, List<Map> sumList) {

		List<Eso> insertEsos = new ArrayList<Eso>();
		List<Eso> updateEsos = new ArrayList<Eso>();

		// The id column is derived from the tax-number column, so "cSupTaxNo" gives "cSupGUID",
		// and both are stored on the summary row.
		String cItemGUID = cItemTaxNo.replace("TaxNo", "GUID");

		// 汇总表
		String insertFields = "cGUID;iYear;iMonth;CSumMethod;cItemTaxNo;cItemGUID;iTaxAmount;iStatus"
				.replace("cItemTaxNo", cItemTaxNo).replace("cItemGUID",
						cItemGUID);
		Object[] values = new Object[8];

		fields = fields.replace(",", ";");
		String[] fieldArray = fields.split(";");
		Map<String, Object> fieldMap = new HashMap<String, Object>();

		for (Map m : sumList) {

			// 产生汇总表insert SQL
			Crud crud = new Crud(sumTable);
			String cGUID = SimpleKey.getInstance().genKey();
			values[0] = cGUID;
			values[1] = m.get("iYear");
			values[2] = m.get("iMonth");
			values[3] = CSumMethod;
			// Unlike the invoice methods, a missing tax number is stored as it is, not as a space.
			values[4] = m.get(cItemTaxNo); // 税号
			values[5] = m.get(cItemGUID); // 对应ID

			SimpleExportPlugin sep = new SimpleExportPlugin();
			m = sep.precisionDeal(m, "iTaxAmount", 2);
			values[6] = m.get("iTaxAmount"); // 合计税额
			values[7] = 1; // 数据状态默认为1正常数据

			crud.define(insertFields, values);
			insertEsos.add(crud.getInsertEso());

			// 产生待汇总发票detailTableupdate SQL，设置cSumOutVATID
			Crud updateCrud = new Crud(detailTable);
			updateCrud.define("cSumOutVATID", new Object[] { cGUID });
			// A single added row is matched by its own cGUID, and all other rows by equality on
			// every grouping column, built through Crud.
			if(m.containsKey("cGUID")){//有cGUID时按cGUID更新单条记录
				updateCrud.defineCondition("cGUID",new Object[] { m.get("cGUID")});
			}else{
				for (String field : fieldArray) {
					fieldMap.put(field, m.get(field));
				}
				updateCrud.defineCondition(fieldMap);
			}
			updateEsos.add(updateCrud.getUpdateEso());
        }
        db.executeAllEso(insertEsos);
		db.executeAllEso(updateEsos);
	}
	
	/**
	 * 获取输出汇总表的数据
	 * @return
	 */
	public static Map<String,Map> getOutputSumMap(){
		Map outputSumMap = new HashMap();
		// Uses the default database service rather than a passed DbSvr, and reads every row of
		// TX_OutputSumVATInvoice.
		List<Map> list = DbSvr.getDbService(null).getListResult("select cGUID,iYear,iMonth,cCustTaxNo,iTaxAmount,iStatus from TX_OutputSumVATInvoice",new Object[]{});
		if(list!=null){
			for(int i=0; i<list.size();i++){
				// Keys are row positions as strings ("0", "1", ...); a null result gives an empty
				// map.
				outputSumMap.put(""+i, list.get(i));
			}
		}
		return outputSumMap;
	}

	/*
	 * 解除合并销项发票
	 * param detailTable 合并之前的表
	 * param sumTable 合并之后的表
	 * param guidList 需要恢复的合并表的ID
	 */
	public static void unSum(DbSvr db,String detailTable/*合并之前的表*/, String sumTable/*合并之后的表*/, List<String> guidList) {
		//判断是否已匹配，如果有，则不允许解除合并
		for (String cGUID : guidList)
			if(MatchService.isMatched(db,sumTable, cGUID))
				throw new CodeException("ftcVaInvoiceException.invoiceHasCompareException",new String[0]);
		
		// The match check above covers every id before any row changes, so one matched id leaves
		// all of them merged.
		List<Eso> sumDeleteEsos = new ArrayList<Eso>();
		DataMsgBus bus=new DataMsgBus();
		for (String guid : guidList) {
			Crud sumCrud = new Crud(sumTable);
			sumCrud.defineCondition("cGUID", new Object[]{guid});
			sumDeleteEsos.add(sumCrud.getDeleteEso());

		bus.put("cSumOutVATID", null);	
		String fieldString ="";	
		fieldString = fieldString + "cSumOutVATID = ? ";
		// Detail rows are cleared at once for each id, while the summary deletes are queued and
		// run after the loop.
		db.update("update "+detailTable+" set  cSumOutVATID = null where "+fieldString, new Object[]{guid});			
		}
		db.executeAllEso(sumDeleteEsos);
	}
	public static void inputUnSum(DbSvr db,String detailTable/*合并之前的表*/, String sumTable/*合并之后的表*/, List<String> guidList) {
		//判断是否已匹配，如果有，则不允许解除合并
		for (String cGUID : guidList)
			if(MatchService.isMatched(db,sumTable, cGUID))
				throw new CodeException("ftcVaInvoiceException.invoiceHasCompareException",new String[0]);

		// Both delete and clear statements are queued; the summary deletes run first, then the
		// detail cSumOutVATID values are set back to null.
		List<Eso> sumDeleteEsos = new ArrayList<Eso>();
		List<Eso> detailUpdateEsos = new ArrayList<Eso>();				
		for (String guid : guidList) {
			Crud sumCrud = new Crud(sumTable);
			sumCrud.defineCondition("cGUID", new Object[]{guid});
			sumDeleteEsos.add(sumCrud.getDeleteEso());

			// 清空明细表中的cSumOutVATID
            Crud detailCrud = new Crud(detailTable);
            detailCrud.define("cSumOutVATID", new String[]{null});
            detailCrud.defineCondition("cSumOutVATID", new Object[]{guid});
            detailUpdateEsos.add(detailCrud.getUpdateEso());
		}
		db.executeAllEso(sumDeleteEsos);
		db.executeAllEso(detailUpdateEsos);
	}
}
