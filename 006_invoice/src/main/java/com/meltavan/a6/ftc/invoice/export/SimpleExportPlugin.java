/*
 * Supplies export rows only for the VAT statistics query. When the bus's control id or print title
 * identifies that report, orgData delegates to VatCountReportPlugin, passing the tax-amount
 * decimal length from the A6_TX_TaxAmtDecLen preference. Otherwise it returns an empty list, and
 * the template is exported with no data rows. precisionDeal and precisionDeals round named amount
 * fields in a record to a given scale and store them as strings.
 */
package com.meltavan.a6.ftc.invoice.export;

import com.meltavan.a6.ftc.invoice.plugin.VatCountReportPlugin;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 简单的导出
 */

public class SimpleExportPlugin extends AbstractExportPlugin {
	
	/**
	 * sql
	 */
	private String sqlid;
	
	/**
	 * Matched case-insensitively, unlike sqlid.
	 */
	private String sumsqlid;

	@Override
	public void setValue(String name, String value) {
		// The base class is called first so that fileName, keyRow and startRow still reach it.
		super.setValue(name, value);
		if("sqlid".equals(name)) {
			this.sqlid = value;
		}
		// 查询合计
		if (name.equalsIgnoreCase("sumsqlid")){
			this.sumsqlid = value;
		}
	}

	@Override
	public List<Map> orgData(AbstractForm form, DataMsgBus bus) {
		// 保留小数位数
		int TaxAmtDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
		
		List<Map> result = new ArrayList<>();


		// 增值税统计查询
		if(bus.getString("pt_control_c_fid").equals("ftc_bi_vatcountreport_list") 
				|| null != bus.getString("printtitle") && bus.getString("printtitle").equals("增值税统计查询")) {
			
			VatCountReportPlugin reportPlugin = new VatCountReportPlugin();
			
			List<Map> res = new ArrayList<>();
			int jingdu = TaxAmtDecLen; // 精确度
			
			res = reportPlugin.getData(form, bus,jingdu);
			
			return res;

		}
		
		// An empty list means the base writes no rows but still copies and zips the template.
		return result;
	}


	/**
	 * 精确度处理
	 */
	public Map precisionDeal(Map m, String iTaxAmount, int TaxAmtDecLen) {
		
		BigDecimal sITaxAmount ;
		
		if( m.get(iTaxAmount) != null ) {
			
			sITaxAmount = new BigDecimal(m.get(iTaxAmount).toString());
		} else {
			
			sITaxAmount= new BigDecimal("0");
		}
		
		// A zero in exponent form, such as "0E-8", is reset to a plain 0 before rounding.
		if(sITaxAmount.toString().contains("0E")) {
			sITaxAmount= new BigDecimal("0");
		}
		
		m.remove(iTaxAmount);
		
		// 四舍五入
		m.put(iTaxAmount, sITaxAmount.setScale(TaxAmtDecLen, BigDecimal.ROUND_HALF_UP).toString());
		
		return m;
	}
	
	/**
	 * 精确度处理
	 */
	public Map precisionDeals(Map m, String[] iTaxAmounts, int TaxAmtDecLen) {
		 
		// The record is wrapped so field names match regardless of case. Callers must use the
		// returned wrapper.
		m = new NoCaseProxyMap(m);
		
		if (m != null && m.size() > 0) {
			
			if (iTaxAmounts != null && iTaxAmounts.length > 0) {
				
				for (int i = 0; i < iTaxAmounts.length; i++) {
					
					BigDecimal sITaxAmount;
					
					if (m.get(iTaxAmounts[i]) != null) {
						
						sITaxAmount = new BigDecimal(m.get(iTaxAmounts[i]).toString());
					} else {
						
						sITaxAmount= new BigDecimal("0");
					}
					
					if(sITaxAmount.toString().contains("0E")) {
						sITaxAmount= new BigDecimal("0");
					}
					
					m.remove(iTaxAmounts[i]);
					
					// 四舍五入
					m.put(iTaxAmounts[i], sITaxAmount.setScale(TaxAmtDecLen, BigDecimal.ROUND_HALF_UP).toString());
				}
			}
		}

		return m;
	}
	
}
