/*
 * Builds the rows for three invoice line lists, choosing one by the form id or print title on the
 * bus. The structure-analysis branch runs the same filter query twice, once paged and once
 * unpaged. It works out each row's share of total quantity and total amount over the unpaged rows,
 * filters the rows by share ranges from the bus, and keeps only rows whose cguid is on the current
 * page. The other two branches run their paged query and pass the price, amount, tax and total
 * fields through precision handling. EncryptService.beforeQuery runs before any query.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResultF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class QueryLineIDoResultFPlugin implements IDoResultF {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<Map> doResult(AbstractForm af, DataMsgBus bus, SqlInfo si, List<Map> mList) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		si.getEso(bus).getSql();
		EncryptService es=new EncryptService();
		// If beforeQuery fails, the error is raised and the queries below do not run.
		es.beforeQuery(dbSvr);
		List<Map> l=new ArrayList<Map>();
		String pt_control_c_fid = "pt_control_c_fid";
		//用于对表体里面的金额字段进行循环
		if(bus.getString(pt_control_c_fid).equals("ftc_bi_outputInvStructureList") || (null != bus.getString("printtitle") && bus.getString("printtitle").equals("销售结构分析"))) {
			// The paged rows only decide which cguids are returned; every share is computed from
			// the unpaged list below.
			List<Map> list = dbSvr.queryIdForListByPage("invSearch.getOutputInvStructureByFilter", bus);
			if(null != list && list.size() > 0)
			{
				//求商品数量的总数: over the filtered rows of every page, not only this page
				List<Map> allList = dbSvr.queryIdForList("invSearch.getOutputInvStructureByFilter", bus);
				// Totals start at zero, and null or empty iamt and iQTY values add nothing, so
				// such rows count as zero.
				BigDecimal sumiamt = new BigDecimal("0");
				BigDecimal sumiqty = new BigDecimal("0");
				for(Map row : allList)
				{
					if(row.get("iamt") != null && !row.get("iamt").toString().equals("")) sumiamt = sumiamt.add(new BigDecimal(row.get("iamt").toString()));
					if(row.get("iQTY") != null && !row.get("iQTY").toString().equals("")) sumiqty = sumiqty.add(new BigDecimal(row.get("iQTY").toString()));
				}
				Map sumRow = new HashMap();
				sumRow.put("sumiamt", sumiamt);
				sumRow.put("sumiqty", sumiqty);
				List<Map> sumList = new ArrayList<Map>();
				sumList.add(sumRow);
				// Shares are worked out over every row, so that the last row of the whole result
				// takes the remainder; only the rows of this page are returned.
				List<String> pageIds = new ArrayList<String>();
				for(Map row : list) pageIds.add(row.get("cguid").toString());
			    if(null != sumList && sumList.size() > 0)
			    {
					// Running sums of the rounded shares given to every row except the last, so
					// the last row can be given 100 minus them.
					BigDecimal iQTYP = new BigDecimal("0");
					BigDecimal iAMTP = new BigDecimal("0");
					for(Map row : allList)
					{
						// The last row of the unpaged list takes the remainder, so the shares add
						// up to exactly 100. For example, three rows of quantity 1 give 33.33 and
						// 33.33, and the last gets 100 - 66.66 = 33.34.
						if(!row.get("cguid").toString().equals(allList.get(allList.size()-1).get("cguid")))
						{
							//计算金额的百分比
							if(row.get("iQTY") != null && !row.get("iQTY").toString().equals("") && Float.parseFloat(sumList.get(0).get("sumiqty").toString()) != 0)
							{
								BigDecimal iQTY = new BigDecimal(row.get("iQTY").toString());
								 BigDecimal SumiQTY =  new BigDecimal(sumList.get(0).get("sumiqty").toString());
								 // Share = qty * 100 / total, to 2 decimals with rounding mode 4
								 // (half-up); qty 1 of a total of 3 gives 33.33.
								 iQTYP = iQTYP.add(iQTY.multiply(new BigDecimal("100")).divide(SumiQTY, 2, 4));
								 row.put("iqtyp", iQTY.multiply(new BigDecimal("100")).divide(SumiQTY, 2, 4));
							}else
							{
								// With no quantity or a zero total, the share is 0 and adds
								// nothing to the running sum.
								row.put("iqtyp", 0);
							}
							if(row.get("iamt") != null && !row.get("iamt").toString().equals("") && Float.parseFloat(sumList.get(0).get("sumiamt").toString()) != 0)
							{
								BigDecimal iAMT = new BigDecimal(row.get("iamt").toString());
								 BigDecimal SumiAMT =  new BigDecimal(sumList.get(0).get("sumiamt").toString());
								 iAMTP = iAMTP.add(iAMT.multiply(new BigDecimal("100")).divide(SumiAMT, 2, 4));
								 row.put("iamtp", iAMT.multiply(new BigDecimal("100")).divide(SumiAMT, 2, 4));
							}else
							{
								row.put("iamtp", 0);
							}
						}else
						{
							// These are remainder shares, so even when the total was zero they
							// come out as 100.
							row.put("iqtyp", new BigDecimal("100").subtract(iQTYP));
							row.put("iamtp", new BigDecimal("100").subtract(iAMTP));
						}
						// inflag checks the quantity share against invNumFrom..invNumTo, and
						// inflag2 checks the amount share against iTaxFrom..iTaxTo. Both bounds
						// are inclusive, and an empty or missing bound is open, so From 10 with To
						// empty keeps shares of 10 and above; with both empty every row passes.
						boolean inflag = false;
						boolean inflag2 = false;
						if(bus.getString("invNumFrom") != null && !bus.getString("invNumFrom").equals(""))
						{
							if(bus.getString("invNumTo") != null && !bus.getString("invNumTo").equals(""))
							{
								if(new BigDecimal(row.get("iqtyp").toString()).compareTo(new BigDecimal(bus.getString("invNumFrom"))) >= 0  &&  new BigDecimal(row.get("iqtyp").toString()).compareTo(new BigDecimal(bus.getString("invNumTo"))) <= 0 )
								{
									inflag = true;
								}
							}else
							{
								if(new BigDecimal(row.get("iqtyp").toString()).compareTo(new BigDecimal(bus.getString("invNumFrom"))) >= 0)
								{
									inflag = true;
								}
							}
						}else if(bus.getString("invNumTo") != null && !bus.getString("invNumTo").equals(""))
						{
							if(new BigDecimal(row.get("iqtyp").toString()).compareTo(new BigDecimal(bus.getString("invNumTo"))) <= 0)
							{
								inflag = true;
							}
						}else
						{
							inflag = true;
						}
						if(bus.getString("iTaxFrom") != null && !bus.getString("iTaxFrom").equals(""))
						{
							if(bus.getString("iTaxTo") != null && !bus.getString("iTaxTo").equals(""))
							{
								if(new BigDecimal(row.get("iamtp").toString()).compareTo(new BigDecimal(bus.getString("iTaxFrom"))) >= 0  &&  new BigDecimal(row.get("iamtp").toString()).compareTo(new BigDecimal(bus.getString("iTaxTo"))) <= 0 )
								{
									inflag2 = true;
								}
							}else
							{
								if(new BigDecimal(row.get("iamtp").toString()).compareTo(new BigDecimal(bus.getString("iTaxFrom"))) >= 0)
								{
									inflag2 = true;
								}
							}
						}else if(bus.getString("iTaxTo") != null && !bus.getString("iTaxTo").equals(""))
						{
							if(new BigDecimal(row.get("iamtp").toString()).compareTo(new BigDecimal(bus.getString("iTaxTo"))) <= 0)
							{
								inflag2 = true;
							}
						}else
						{
							inflag2 = true;
						}
						// A row is returned only if it passes both share ranges and belongs to the
						// current page, and rows come out in the order of the unpaged list.
						if(inflag == true && inflag2 == true && pageIds.contains(row.get("cguid").toString()))
						{
							SimpleExportPlugin sep = new SimpleExportPlugin();
							// Decimal lengths come from preference keys; a missing or non-numeric
							// value makes parseInt throw.
							Integer TaxAmtDecLen       =  Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
							Integer TaxRateDecLen      =  Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
							int NTaxAmtDecLen      =  Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
							int QtyDeclen          =  Integer.parseInt(Prefer.get("gl_param_qtydeclen"));
							int PriceDeclen        =  Integer.parseInt(Prefer.get("gl_param_pricedeclen"));
							row = sep.precisionDeal(row, "iqtyp", QtyDeclen);
							row = sep.precisionDeal(row, "iamt", NTaxAmtDecLen);
							// Shares are held at 2 decimals whatever the preferences say.
							row = sep.precisionDeal(row, "iamtp", 2);
							
							l.add(row);
						}
					}
			    }

			}
			
		//其他单据的表体
		} else if(bus.getString(pt_control_c_fid).equals("ftc_bi_otheroutputInvLineList") || (null != bus.getString("printtitle") && bus.getString("printtitle").equals("其他发票明细信息"))){
			// Other-invoice lines: a paged query, then each numeric field is passed through
			// precisionDeal with the decimal length from its preference key.
			List<Map> lineList = dbSvr.queryIdForListByPage("invSearch.getOtherOutputInvLineByFilter", bus);
			if(null!=lineList && lineList.size()>0){
				SimpleExportPlugin sep = new SimpleExportPlugin();
				Integer TaxAmtDecLen       =  Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
				Integer TaxRateDecLen      =  Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
				int NTaxAmtDecLen      =  Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
				int QtyDeclen          =  Integer.parseInt(Prefer.get("gl_param_qtydeclen"));
				int PriceDeclen        =  Integer.parseInt(Prefer.get("gl_param_pricedeclen"));
				for(Map line : lineList){
					line = sep.precisionDeal(line, "iprice", PriceDeclen);
					// The tax-included price uses the currency length, not the price length.
					line = sep.precisionDeal(line, "itaxprice", NTaxAmtDecLen);
					line = sep.precisionDeal(line, "iamt", NTaxAmtDecLen);
					line = sep.precisionDeal(line, "itaxrate", TaxRateDecLen);
					line = sep.precisionDeal(line, "itax", TaxAmtDecLen);
					line = sep.precisionDeal(line, "itotal", NTaxAmtDecLen);
					l.add(line);
				}	
			}
		} else {
			// Default branch: ordinary output invoice lines, handled the same way as the
			// other-invoice branch but with its own query id.
			List<Map> maps = dbSvr.queryIdForListByPage("invSearch.getOutputInvLineByFilter", bus);
			if( null!=maps && maps.size()>0){
				SimpleExportPlugin sep = new SimpleExportPlugin();
				Integer TaxAmtDecLen       =  Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
				Integer TaxRateDecLen      =  Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
				int NTaxAmtDecLen      =  Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
				int QtyDeclen          =  Integer.parseInt(Prefer.get("gl_param_qtydeclen"));
				int PriceDeclen        =  Integer.parseInt(Prefer.get("gl_param_pricedeclen"));
				for(Map line : maps){
					line = sep.precisionDeal(line, "iprice", PriceDeclen);
					line = sep.precisionDeal(line, "itaxprice", NTaxAmtDecLen);
					line = sep.precisionDeal(line, "iamt", NTaxAmtDecLen);
					line = sep.precisionDeal(line, "itaxrate", TaxRateDecLen);
					line = sep.precisionDeal(line, "itax", TaxAmtDecLen);
					line = sep.precisionDeal(line, "itotal", NTaxAmtDecLen);
					l.add(line);
				}
			}
		}
		// The list is empty when the chosen query returns nothing.
		return l;
		
	}

}
