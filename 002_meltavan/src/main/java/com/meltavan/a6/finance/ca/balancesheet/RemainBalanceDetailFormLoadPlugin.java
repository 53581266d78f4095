/*
 * Shows four lists of unmatched items side by side in one grid. The lists come from the yhysSqlid,
 * yhyfSqlid, qyysSqlid and qyyfSqlid queries, and grid row i holds the i-th row of each list.
 * Opening the form and submitting it both run the same load through updateWidget. Any exception is
 * printed and swallowed, so a failed load leaves the grid without an update instead of stopping
 * the form. The query ids and the grid widget name all come from setValue.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RemainBalanceDetailFormLoadPlugin extends SqlPlugin implements FormCreateListener,SubmitListener{

	/**
	 * These fields hold raw query ids passed straight to queryForList, not SqlInfo objects.
	 * gridName is the widget that receives the merged rows.
	 */
	private String yhysSqlid;
	private String yhyfSqlid;
	private String qyysSqlid;
	private String qyyfSqlid;
	private String gridName;
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		// A submit repeats the full load, re-querying all four lists with the current bus values.
		this.onFormCreate(form, dataMsgBus);
	}
	
	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus dataMsgBus) {
		try {
			this.updateWidget(form, dataMsgBus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateWidget(AbstractForm form, DataMsgBus dataMsgBus) {
		try{
			List<Map> rows=new ArrayList<Map>();
			List<Map> yhysRows = this.getDbService().queryForList(yhysSqlid, dataMsgBus);
			List<Map> yhyfRows = this.getDbService().queryForList(yhyfSqlid, dataMsgBus);
			List<Map> qyysRows = this.getDbService().queryForList(qyysSqlid, dataMsgBus);
			List<Map> qyyfRows = this.getDbService().queryForList(qyyfSqlid, dataMsgBus);
			// The grid length is the longest of the four lists. For sizes 3, 5, 0 and 2 this gives
			// 5 rows.
			int size=yhysRows.isEmpty()?0:yhysRows.size();
			size=size<(yhyfRows.isEmpty()?0:yhyfRows.size())?(yhyfRows.isEmpty()?0:yhyfRows.size()):size;
			size=size<(qyysRows.isEmpty()?0:qyysRows.size())?(qyysRows.isEmpty()?0:qyysRows.size()):size;
			size=size<(qyyfRows.isEmpty()?0:qyyfRows.size())?(qyyfRows.isEmpty()?0:qyyfRows.size()):size;
			
			for(int i=0;i<size;i++){
				Map row=new HashMap();
				// A list shorter than size leaves its three columns null in later rows. With sizes
				// 3 and 5, rows 3 and 4 have null yhys columns.
				if(i<yhysRows.size()){
					Map yhysRow = yhysRows.get(i);
					String dDate = (String)yhysRow.get("dDate");
					// A missing settle number becomes an empty string, while dDate is taken as is.
					// iAmount must be a non-null BigDecimal, otherwise toString throws, the catch
					// below handles it, and no grid update happens.
					String cSettleNo = yhysRow.get("cSettleNo")==null?"":(String)yhysRow.get("cSettleNo");
					BigDecimal iAmount = (BigDecimal)yhysRow.get("iAmount");
					row.put("dYhysDate", dDate);
					row.put("cYhysSettleNo", cSettleNo);
					row.put("iYhysAmount", iAmount.toString());
				}else{
					row.put("dYhysDate", null);
					row.put("cYhysSettleNo",null);
					row.put("iYhysAmount",null);
				}
				if(i<yhyfRows.size()){
					Map yhyfRow = yhyfRows.get(i);
					String dDate = (String)yhyfRow.get("dDate");
					String cSettleNo = yhyfRow.get("cSettleNo")==null?"":(String)yhyfRow.get("cSettleNo");
					BigDecimal iAmount = (BigDecimal)yhyfRow.get("iAmount");
					row.put("dYhyfDate", dDate);
					row.put("cYhyfSettleNo", cSettleNo);
					row.put("iYhyfAmount", iAmount.toString());
				}else{
					row.put("dYhyfDate", null);
					row.put("cYhyfSettleNo",null);
					row.put("iYhyfAmount",null);
				}
				if(i<qyysRows.size()){
					Map qyysRow = qyysRows.get(i);
					String dDate = (String)qyysRow.get("dDate");
					String cSettleNo = qyysRow.get("cSettleNo")==null?"":(String)qyysRow.get("cSettleNo");
					BigDecimal iAmount = (BigDecimal)qyysRow.get("iAmount");
					row.put("dQyysDate", dDate);
					row.put("cQyysSettleNo", cSettleNo);
					row.put("iQyysAmount", iAmount.toString());
				}else{
					row.put("dQyysDate", null);
					row.put("cQyysSettleNo",null);
					row.put("iQyysAmount",null);
				}
				if(i<qyyfRows.size()){
					Map qyyfRow = qyyfRows.get(i);
					String dDate = (String)qyyfRow.get("dDate");
					String cSettleNo = qyyfRow.get("cSettleNo")==null?"":(String)qyyfRow.get("cSettleNo");
					BigDecimal iAmount = (BigDecimal)qyyfRow.get("iAmount");
					row.put("dQyyfDate", dDate);
					row.put("cQyyfSettleNo", cSettleNo);
					row.put("iQyyfAmount", iAmount.toString());
				}else{
					row.put("dQyyfDate", null);
					row.put("cQyyfSettleNo",null);
					row.put("iQyyfAmount",null);
				}
				
				rows.add(row);
			}
			// The grid is updated once, after all rows are built, so a failure on any row leaves
			// the whole grid unchanged.
			form.updateWidgetValue(gridName, rows, dataMsgBus);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Blank values are ignored, so an earlier setting survives. Other values are trimmed, and
	 * parameter names match ignoring case, unlike the exact matching in the other plugins.
	 */
	public void setValue(String param, String value) {
	    if (StringUtils.isBlank(value)) return;
        value = value.trim();
        if ("yhysSqlid".equalsIgnoreCase(param))
            this.yhysSqlid = value;
        else if ("yhyfSqlid".equalsIgnoreCase(param))
            this.yhyfSqlid = value; 
        else if ("qyysSqlid".equalsIgnoreCase(param))
            this.qyysSqlid = value;
        else if ("qyyfSqlid".equalsIgnoreCase(param))
            this.qyyfSqlid = value;
        else if ("gridName".equalsIgnoreCase(param))
            this.gridName = value;
        
    }



}
