/*
 * Converts imported purchase invoice rows into records ready to save. Each row is copied into a
 * NoCaseMap, and text labels (yes/no, pass/fail, category names, fixed-asset labels) are replaced
 * by codes. Dates are normalized, amounts are parsed and the tax rate is derived. The supplier
 * GUID and tax number are resolved against CM_Supplier, which is read once per processData call.
 * process takes its data from the injected ImporterFetcher; when that data is a list of sheets,
 * only the first sheet is processed.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 进项票数据处理
 */
public class InputInvFetchProcesser implements ImportProcess{

	/**
	 * Stored into every record; the default is "3" unless setiDataSource changes it.
	 */
	private String iDataSource = "3";
	
	ImporterFetcher imf;
	
	public InputInvFetchProcesser(ImporterFetcher imf) {
		super();
		this.imf = imf;
	}


	public  List<Map> processData(List<Map> data){
		if(CollectionUtils.isEmpty(data)){
			return null;
		}
		DbSvr db = DbSvr.getDbService(null);
		List<Map> supList = db.getListResult("select cRegCode,cGUID,cName from CM_Supplier", new Object[0]);
		// Supplier lookups are exact matches on registration code or name.
		Map supRegCodeMapIndex = ListMapUtils.indexListMap(supList, "cRegCode");
		Map supNameMapIndex = ListMapUtils.indexListMap(supList, "cName");
		
		List<Map> result = new ArrayList<Map>();
		
		
		for(int i = 0; i < data.size(); i ++){
			Map row = data.get(i);
			
			Map m = new NoCaseMap();
			row.put("invoiceNum", i + 2);
			m.putAll(row);
			
			//iStatus
			if("是".equals(MapUtils.getString(row, "iStatus","否").trim())){
				m.put("iStatus", 2);
			}else if("否".equals(MapUtils.getString(row, "iStatus","否").trim())){
				m.put("iStatus", 1);
			}else{
				m.put("iStatus", MapUtils.getString(row, "iStatus", "1"));
			}
			
			
			//iTaxInvoCat 发票种类名称转换为编码
			m.put("iTaxInvoCat", MapUtils.getString(getInputInvCatMap(),MapUtils.getString(row, "iTaxInvoCat") ,MapUtils.getString(row, "iTaxInvoCat")));
			
			
			//iDeduction
			if(StringUtils.isBlank(MapUtils.getString(row, "iDeduction"))){
				// A blank deduction flag becomes -1; any other value is copied unchanged.
				m.put("iDeduction", -1);
			}
			
			
			//iCheckResult
			if("通过".equals(MapUtils.getString(row, "iCheckResult", "通过").trim())){
				m.put("iCheckResult", 1);
			}else if("不通过".equals(MapUtils.getString(row, "iCheckResult", "通过").trim())){
				m.put("iCheckResult", -1);
			}else{
				m.put("iCheckResult", MapUtils.getString(row, "iCheckResult", "1").trim());
			}
			
			
			
			//FixedAssets
			if("固定资产".equals(MapUtils.getString(row, "FixedAssets", "").trim())){
				m.put("FixedAssets", 1);
			}else if("不是固定资产".equals(MapUtils.getString(row, "FixedAssets", "").trim()) 
					 || "非固定资产".equals(MapUtils.getString(row, "FixedAssets", "").trim())){
				m.put("FixedAssets", -1);
			}else{
				m.put("FixedAssets", MapUtils.getString(row, "FixedAssets","-1").trim());
			}
			
			
			//cSupGuid供应商id
			if(StringUtils.isNotBlank(MapUtils.getString(row, "cSupTaxNo"))){
				// The name lookup below runs later and overwrites this GUID when cSupName matches
				// a supplier.
				m.put("cSupGUID",  MapUtils.getString((Map)supRegCodeMapIndex.get(MapUtils.getString(row, "cSupTaxNo")), "cGUID"));
			}
			
			
			//dInvoiceDate开票日期
			m.put("dInvoiceDate",Util.transferTimeFormat(MapUtils.getString(row, "dInvoiceDate", "").replace("/", "-").replace(".", "-")) );
			
			//认证相关时间处理
			
			if(StringUtils.isNotBlank(MapUtils.getString(row, "iCheckTime"))){
				// Slashes and dots become dashes before formatting. The getTimeMap result is
				// merged in afterwards and may overwrite existing keys.
				m.put("iCheckTime", Util.transferTimeFormat( MapUtils.getString(row, "iCheckTime").replace("/", "-").replace(".", "-") ));
				m.putAll(Util.getTimeMap(db, MapUtils.getString(m, "iCheckTime")));
			}
			
			//iNTaxAmount, iTaxAmount 金额处理
			m.put("iNTaxAmount", Util.parseAmount(MapUtils.getString(row, "iNTaxAmount")));
			m.put("iTaxAmount", Util.parseAmount(MapUtils.getString(row, "iTaxAmount")));
			
			
			
			//iTaxRate			税率
			String str_taxrate = MapUtils.getString(row, "iTaxRate","0").trim();
			BigDecimal taxrate = BigDecimal.ZERO;
			
			// "13%" becomes 13 / 100 = 0.13, and "0.13" is used directly. A NumberFormatException
			// keeps the last value assigned, which is zero at the start.
			try {
			      //有百分号的按百分数处理
				if(str_taxrate.contains("%")){
					str_taxrate = str_taxrate.replace("%", "");
					taxrate = Util.invBigDecimal(str_taxrate).divide(new BigDecimal(100));
				}else{
					taxrate = Util.invBigDecimal(str_taxrate);
				}
				
				// 税率为0时按税额/金额计算
				if(taxrate.compareTo(BigDecimal.ZERO) == 0){
					BigDecimal iNTaxAmount = Util.invBigDecimal(MapUtils.getString(row, "iNTaxAmount"));
					BigDecimal iTaxAmount = Util.invBigDecimal(MapUtils.getString(row, "iTaxAmount"));
					if(iNTaxAmount.compareTo(BigDecimal.ZERO) != 0){
						String scale = Prefer.get("A6_TX_TaxRateDecLen") == null ? "2" : Prefer.get("A6_TX_TaxRateDecLen");	
						taxrate = iTaxAmount.divide(iNTaxAmount, Integer.parseInt(scale), BigDecimal.ROUND_HALF_UP);
					}
				}

			} catch (NumberFormatException e) {
				System.out.println("row " + (i + 1) + " taxrate is not number, default 0");
			}
			
			m.put("iTaxRate", taxrate);
			
			//iRedInvo红票
			
			if("是".equals(MapUtils.getString(row, "iRedInvo", "否").trim())){
				m.put("iRedInvo", 1);
			}else if("否".equals(MapUtils.getString(row, "iRedInvo", "否").trim())){
				m.put("iRedInvo", 0);
			}else if(Util.invBigDecimal(MapUtils.getString(row, "iNTaxAmount")).compareTo(BigDecimal.ZERO) < 0){
				m.put("iRedInvo", 1);
			}else{
				m.put("iRedInvo", 0);
			}
			
			
			//供应商名称
			if(StringUtils.isNotBlank(MapUtils.getString(row, "cSupName"))){
				// A name match replaces the GUID from the tax-number lookup. If that GUID is
				// blank, the name lookup result is used even when it is null.
				if(supNameMapIndex.get(MapUtils.getString(row, "cSupName")) != null
						|| StringUtils.isBlank(MapUtils.getString(m, "cSupGUID"))){
					m.put("cSupGUID",  MapUtils.getString((Map)supNameMapIndex.get(MapUtils.getString(row, "cSupName")), "cGUID"));
				}
				// The supplier's registration code fills the tax number only when the row had
				// none.
				if(StringUtils.isEmpty(MapUtils.getString(m, "cSupTaxNo"))){
					m.put("cSupTaxNo",  MapUtils.getString((Map)supNameMapIndex.get(MapUtils.getString(row, "cSupName")), "cRegCode"));
				}
			}
			
			//发票密码去空格
			if(StringUtils.isNotBlank(MapUtils.getString(m, "vPassWord"))){	
				m.put("vPassWord",  MapUtils.getString(m, "vPassWord").trim());
			}
			
			//单据编号
			m.put("cBillCode", Util.getBillCode("TI"));
			//数据来源
			m.put("iDataSource", iDataSource);
			
			//id
			m.put("cGUID", Guid.g());
			
			result.add(m);
		}
		
		return result;
		
	}


	@Override
	public Object process(Map context) {
		Object data = imf.getImportData(context);
		if(data instanceof List){
			if(CollectionUtils.isEmpty((List)data)){
				return null;
			}
			// Only the first sheet of a nested list is processed. An empty list or a non-list
			// result gives null.
			if(((List)data).get(0) instanceof List){
				return processData((List)((List)data).get(0));
			}else{
				return processData((List)data);
			}
		}else{
			return null;
		}
	    
	}
	
	

	public String getiDataSource() {
		return iDataSource;
	}


	public void setiDataSource(String iDataSource) {
		this.iDataSource = iDataSource;
	}

	
	/**
	 * Builds a new name-to-code map on every call, and processData calls it once per row.
	 */
	public Map getInputInvCatMap(){
		Map m = new HashMap();
		m.put("增值税专用票", 1);
		m.put("增值税普通票", 2);
		m.put("运输发票", 3);
		m.put("农副产品收购凭证", 4);
		m.put("海关进口增值税专用缴款书", 5);
		m.put("废旧物资发票", 6);
		
		return m;
	}
	
}
