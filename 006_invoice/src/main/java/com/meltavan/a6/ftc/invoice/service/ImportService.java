/*
 * Turns rows of a jxl spreadsheet into lists of field maps for importing VAT invoices and tax
 * vouchers, and uses a table name to choose the subclass that runs the import. A caller first
 * calls getTitleMap, which maps column indexes to field names and counts hidden columns in the
 * shared hiddenNum field. It then passes that map to getImportData or getImportDataTaxAmtDec,
 * whose column count depends on hiddenNum. The row readers load lookup maps from the database once
 * per call and use them to replace codes and names with GUIDs. They also convert amounts, rates,
 * dates and Chinese labels into numbers and codes. Each row map gets a new cGUID, and in the
 * invoice path a row that cannot be matched gets a materErrorFlag or keeps its raw text.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;

/**
 * Instances carry state between calls: hiddenNum is written by getTitleMap and read by the row
 * readers, so getTitleMap must run on the same sheet just before each row reader.
 */
public abstract class ImportService {
	
	/**
	 * Target table of the import. It selects the subclass, the account sign in getAcctMap, the
	 * table counted by hasSum, the TI/TO bill code prefix, and whether an iCheckResult column also
	 * sets iDeduction.
	 */
	protected String tableName;
	/**
	 * Connection used by every lookup query except getUserMap, which opens its own service.
	 */
	protected DbSvr db;
	protected String cover;
	/**
	 * Number of titled columns left out of the title map. Row readers add it to the map size to
	 * know how many columns to scan.
	 */
	protected int hiddenNum;
	
	/**
	 * Package-private, so only classes in this package can extend ImportService.
	 */
	ImportService() {
		
	}
	
	/**
	 * Chooses the implementation from the table name. Invoice tables and any name containing
	 * IMPORTFROMKP go to InvoImportService, and the two voucher tables go to VoucherImportService.
	 */
	public static ImportService getInstance(String tableName, String cover, DbSvr db) {
		// The equality tests ignore case, but the IMPORTFROMKP test is case-sensitive. tableName
		// must not be null, because the contains call dereferences it once the equality tests
		// fail.
		if ("TX_InputVATInvoice".equalsIgnoreCase(tableName)
				|| ("TX_OutputVATInvoice".equalsIgnoreCase(tableName)) 
				|| (tableName.contains("IMPORTFROMKP"))) {
			return new InvoImportService(tableName, cover, db);
		} else if ("TX_ReceivingVoucher".equalsIgnoreCase(tableName)
				|| "TX_PaymentVoucher".equalsIgnoreCase(tableName)) {
			return new VoucherImportService(tableName, cover, db);
		}
		// Any other table gives null, so callers have to check the result.
		return null;
	}

	/**
	 * These five entry points are implemented by the subclasses that getInstance returns. The
	 * protected helpers below are there for them to use.
	 */
	public abstract Map<String, Object> importFromTemplate(Workbook wb, String formid);
	public abstract Map<String, Object> importFromTemplateTaxAmtDec(Workbook wb, String formid);
	public abstract Map<String, Object> importFromDocument(Document doc);
	public abstract Map<String, Object> importData(List<Map> data);
	public abstract List<String> checkData(Map<String, Object> data);
	
	protected Map getTitleMap(Sheet sheet, String formid) {
		// Reset first because the field is an accumulator; without the reset, each call on the
		// same instance would add to the last count and widen colNum.
		hiddenNum = 0;
		Map titleMap = new HashMap();
		if (StringUtils.isNotBlank(formid)){
			// The two voucher forms use a fixed layout. Column 3 has no entry, and hiddenNum
			// becomes 1, so colNum is 9 + 1 = 10 and covers columns 0 to 9.
			if ("ftc_bi_payVoucher_importFromTemplate".equals(formid)){
				titleMap.put(0, "cCode");
				titleMap.put(1, "iRows");
				titleMap.put(2, "iTaxAmount");
				titleMap.put(4, "cSupTaxNo");
				titleMap.put(5, "cVouTypeGUID");
				titleMap.put(6, "cAcctGUID");
				titleMap.put(7, "dVouDate");
				titleMap.put(8, "iRedVoucher");
				titleMap.put(9, "iStatus");
				hiddenNum++;
				return titleMap;
			} else if ("ftc_bi_receivingVoucher_importFromTemplate".equals(formid)){
				titleMap.put(0, "cCode");
				titleMap.put(1, "iRows");
				titleMap.put(2, "iTaxAmount");
				titleMap.put(4, "cCustTaxNo");
				titleMap.put(5, "cVouTypeGUID");
				titleMap.put(6, "cAcctGUID");
				titleMap.put(7, "dVouDate");
				titleMap.put(8, "iRedVoucher");
				titleMap.put(9, "iStatus");
				hiddenNum ++;
				return titleMap;
			}
		}
		// Worked case: A has y/cCode, B has n/cMemo, C has y/iAMT. The map becomes {0:cCode,
		// 2:iAMT}, hiddenNum becomes 1, and colNum comes to 3.
		for (int col = 0; col < sheet.getColumns(); ++col) {
			// A column whose field name in row 2 is blank is neither mapped nor counted as hidden.
			if (sheet.getCell(col,2) != null && sheet.getCell(col,2).getContents().trim().length() > 0) {
				// The import flag in row 1 is compared case-insensitively, so "Y" also selects the
				// column.
				if("y".equalsIgnoreCase(sheet.getCell(col,1).getContents())) {
					titleMap.put(col, sheet.getCell(col,2).getContents().trim());
				} else {
					hiddenNum ++;
				}
			}
		}
		return titleMap;
	}
	protected List<Map> getImportData(Sheet sheet, Map titleMap) {
		
		List<Map> datas = new ArrayList<Map>();
		// Columns at or past this count are never read, even if they hold data.
		int colNum = titleMap.size() + hiddenNum;
		// Each lookup runs one query per call, before any row is read. These maps are keyed by
		// registration code, voucher type name or account code.
		Map custNoMap = getCustNoMap("CM_Customer");
		Map supNoMap = getCustNoMap("CM_Supplier");
		Map vouTypeMap = getVouTypeMap();
		Map acctMap = getAcctMap();
		// Row 1 holds the "y" flags and row 2 the field names (getTitleMap), so data starts at row 3.
		for (int row = 3; row < sheet.getRows(); ++row) {
			// Reading stops at the first row whose first cell is blank, so any rows below a gap
			// are ignored.
			if (sheet.getCell(0, row) == null || sheet.getCell(0, row).getContents().trim().length() <= 0) {
				break;
			}
			Map m = new HashMap();
			for (int col = 0; col < colNum; ++col) {
				// Row 1 flags decide here even when the title map came from a fixed voucher
				// layout, so those sheets still need "y" in row 1.
				if("y".equalsIgnoreCase(sheet.getCell(col,1).getContents())) {
					// The trimmed text is stored under the field name first. The branches below
					// add GUIDs or period fields beside it, or overwrite it.
					m.put(titleMap.get(col), sheet.getCell(col, row).getContents().trim());
					if ("cCustTaxNo".equals(titleMap.get(col).toString())) {
						// The tax number is matched against customer registration codes. An
						// unknown number puts a null cCustGUID rather than leaving the key out.
						m.put("cCustGUID", custNoMap.get(sheet.getCell(col, row).getContents().trim()));
					} else if ("cSupTaxNo".equals(titleMap.get(col).toString())) {
						m.put("cSupGUID", supNoMap.get(sheet.getCell(col, row).getContents().trim()));
					} else if ("iCheckTime".equals(titleMap.get(col).toString())) {
						m.putAll(Util.getTimeMap(db, sheet.getCell(col, row).getContents().trim()));
					} else if ("dInvoiceDate".equals(titleMap.get(col).toString()) && !titleMap.containsValue("iCheckTime")) {
						m.putAll(Util.getTimeMap(db, sheet.getCell(col, row).getContents().trim()));
					} else if ("dVouDate".equals(titleMap.get(col).toString())) {
						m.putAll(Util.getTimeMap(db, sheet.getCell(col, row).getContents().trim()));
					} else if ("cVouTypeGUID".equals(titleMap.get(col).toString())) {
						// The voucher type name is replaced by its GUID, so an unknown name ends
						// up as null.
						m.put("cVouTypeGUID", vouTypeMap.get(sheet.getCell(col,row).getContents().trim()));
					} else if ("cAcctGUID".equals(titleMap.get(col).toString())) {
						m.put("cAcctGUID", acctMap.get(sheet.getCell(col,row).getContents().trim()));
					}
				}
			}
			
			// Every row gets a freshly generated key, so importing the same sheet twice yields
			// different cGUIDs.
			m.put("cGUID", SimpleKey.getInstance().genKey());
			
			datas.add(m);
			
		}
		return datas;
	}
	//（发票，凭证）for导入数据
	protected List<Map> getImportDataTaxAmtDec(Sheet sheet, Map titleMap, boolean removeFlag) {//removeFlag是区分仅仅：是否为发票的导入
		
		// Both decimal lengths come from preferences and are parsed as integers. A missing or
		// non-numeric value makes the whole import throw before any row is read.
		int TaxAmtDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
		int NTaxAmtDecLen = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		List<Map> datas = new ArrayList<Map>();
		int colNum = titleMap.size() + hiddenNum;
		Map custNoMap = getCustNoMap("CM_Customer");// 客户编号map
		Map supNoMap = getCustNoMap("CM_Supplier");// 供应商编号map
		Map custTaxNoMap = getCustTaxNoMap("CM_Customer");
		Map supTaxNoMap = getCustTaxNoMap("CM_Supplier");
		getUserMap();
		Map vouTypeMap = getVouTypeMap();// 凭证类型map
		Map acctMap = getAcctMap();// 税务科目map
		Map CreatorMap = getCreatorMap();// 开票人编号map
		Map unitMap = getUnitMap();
		// The material lookup is filled only for invoices; for vouchers it stays empty.
		Map<String,Map> matNameMap = new HashMap<String,Map>();
		if(removeFlag){
			matNameMap = getMaterialList("CM_Material");
		}
		Map<String,String> custNameMap = getCustList("CM_Customer");//客户编号map
		Map<String,String> supNameMap = getCustList("CM_Supplier");//供应商编号map
		// Reading stops at the first row whose first colNum cells are all blank. An invoice sheet
		// keeps its "y" flags in row 1 and field names in row 2 (getTitleMap), so its data starts
		// at row 3; a voucher sheet has one header row.
		for (int row = removeFlag ? 3 : 1; row <sheet.getRows(); ++row) {
			boolean flagForNullRow=true;
			// These values start at zero on every row and are set while walking the columns left
			// to right. An amount or tax column sees price, quantity and rate only if their
			// columns come earlier in the sheet.
			BigDecimal iPrice = new BigDecimal("0");
			BigDecimal iQTY  = new BigDecimal("0");
			BigDecimal iTaxRate = new BigDecimal("0");
			BigDecimal iAMT = new BigDecimal("0");
			BigDecimal iTax = new BigDecimal("0");
			// A row counts as blank only if all colNum cells are empty, unlike getImportData,
			// which looks only at the first cell.
			for(int col_b = 0;col_b<colNum;col_b++){
				if(sheet.getCell(col_b, row) != null && sheet.getCell(col_b, row).getContents().trim().length() > 0){
					flagForNullRow=false;
				}
			}
			if(flagForNullRow){
				break;
			}
			Map m = new HashMap();
			boolean supCustFlag = true;
			for (int col = 0; col < colNum; ++col) {
				try {
					// Row 0 holds group headings. Columns under the supplier or customer heading
					// are marked so that voucher imports skip them. If reading the heading fails,
					// the flag keeps its value from the previous column.
					supCustFlag = "供应商".equals(sheet.getCell(col, 0).getContents()) || "客户".equals(sheet.getCell(col, 0).getContents());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// 凭证导入时，供应商、客户以外的列也导入
				if (!removeFlag && !supCustFlag || "y".equalsIgnoreCase(sheet.getCell(col, 1).getContents())) {
				// The condition above groups as (!removeFlag && !supCustFlag) || row1 is "y". For
				// vouchers, every column outside the supplier/customer group is read whatever its
				// flag; for invoices, only "y" columns are read. Unmatched conversions below keep
				// this raw text.
				m.put(titleMap.get(col), sheet.getCell(col, row).getContents().trim());
				// 单价[红字] < 商品信息 
				if (removeFlag && "iprice".equalsIgnoreCase(sheet.getCell(col, 2).getContents())) {
					// Price text is cleaned before parsing: "$1,234.50" gives 1234.50, and the
					// quoted yen sign and commas are stripped the same way. Blank or unparsable
					// text leaves the price at zero.
					try {
						if ( sheet.getCell(col, row).getContents().trim() != null && !(sheet.getCell(col, row).getContents().trim()).equals("")) {
							if (sheet.getCell(col, row).getContents().trim().contains("$")) {
								if (sheet.getCell(col, row).getContents().trim().contains(",")) {
									iPrice = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("$", "").replace(",", ""));
								} else {
									iPrice = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("$", ""));
								}
							} else if (sheet.getCell(col, row).getContents().trim().contains("\"￥\"")) {
								iPrice = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("\"￥\"", "").replace(",", ""));
							} else if (sheet.getCell(col, row).getContents().trim().contains(",")) {
								iPrice = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace(",", ""));
							} else {
								iPrice = new BigDecimal(sheet.getCell(col, row).getContents().trim());
							}
						} else {
							iPrice = new BigDecimal("0");
						}
					} catch (NumberFormatException e) {
						iPrice = new BigDecimal("0");
					}
					// A zero price is stored as null, but the local value stays zero for the
					// amount formulas.
					if (iPrice.compareTo(new BigDecimal("0")) == 0) {
						m.put("iPrice", null);
					} else {
						m.put("iPrice", iPrice);
					}
				}
				
				// 数量[红字] < 商品信息
				if (removeFlag && "iqty".equalsIgnoreCase(sheet.getCell(col, 2).getContents())) {
					// Quantity in parentheses is negative: "(1,000)" and "$(1,000)" both give
					// -1000. Zero, blank or unparsable text is stored as null.
					try {
						if ( sheet.getCell(col, row).getContents().trim() != null && !(sheet.getCell(col, row).getContents().trim()).equals("")) {
							if (sheet.getCell(col, row).getContents().trim().contains("$") && !sheet.getCell(col, row).getContents().trim().contains("(")) {
								if (sheet.getCell(col, row).getContents().trim().contains(",")) {
									iQTY = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("$", "").replace(",", ""));
								} else {
									iQTY = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("$", ""));
								}
							} else if (sheet.getCell(col, row).getContents().trim().contains("(")) {
								iQTY = ((new BigDecimal(sheet.getCell(col, row).getContents().trim().replace("(", "").replace(")", "").replace(",","").replace("$",""))).multiply(new BigDecimal("-1")));
							} else if (sheet.getCell(col, row).getContents().trim().contains(",")) {
								iQTY = new BigDecimal(sheet.getCell(col, row).getContents().trim().replace(",", ""));
							} else {
								iQTY = new BigDecimal(sheet.getCell(col, row).getContents().trim());
							} 
						} else {
							iQTY = new BigDecimal("0");
						}
					} catch (NumberFormatException e) {
						iQTY = new BigDecimal("0");
					}
					if (iQTY.compareTo(new BigDecimal("0")) == 0) {
						m.put("iQTY", null);
					} else {
						m.put("iQTY", iQTY);
					}
				}
				
				// 税率[红字] < 商品信息
				if (removeFlag && "itaxrate".equalsIgnoreCase(sheet.getCell(col, 2).getContents())) {
					try {
						if ( sheet.getCell(col, row).getContents().trim() != null && !(sheet.getCell(col, row).getContents().trim()).equals("")) {
							// "13%" gives 0.13. The plain number 13 (strictly between 1 and 100)
							// is divided by 100 and also gives 0.13, while 0.13 is kept as it is.
							// Exactly 0, exactly 1, 100 or more, or a negative value stores
							// nothing and leaves the local rate at zero.
							if (sheet.getCell(col, row).getContents().trim().contains("%")) {
								iTaxRate = new BigDecimal(sheet.getCell(col, row).getContents().trim().substring(0, sheet.getCell(col, row).getContents().trim().indexOf("%"))).divide(new BigDecimal("100"));
								m.put("iTaxRate", iTaxRate);
							} else if (Float.parseFloat(sheet.getCell(col, row).getContents().trim()) > 1 & Float.parseFloat(sheet.getCell(col, row).getContents().trim()) < 100) {
								iTaxRate = (new BigDecimal(sheet.getCell(col, row).getContents().trim())).divide(new BigDecimal("100"));
								m.put("iTaxRate", iTaxRate);
							} else if (Float.parseFloat(sheet.getCell(col, row).getContents().trim()) < 1 & Float.parseFloat(sheet.getCell(col, row).getContents().trim()) > 00) {
								iTaxRate = new BigDecimal(sheet.getCell(col, row).getContents().trim());
								m.put("iTaxRate", iTaxRate);
							}
						} else {
							// Blank or unparsable rates are stored as the string "0", not as a
							// BigDecimal.
							m.put("iTaxRate", "0");
						}
					} catch (NumberFormatException e) {
						m.put("iTaxRate", "0");
					}
				}
				
				// （税号，名称，商品）的问题
				if ("cCustTaxNo".equals(titleMap.get(col) ) ) {
					// The lookup test uses the untrimmed text but fetches with the trimmed text,
					// so a cell with stray spaces finds no GUID.
					if (!sheet.getCell(col, row).getContents().equals("")){
						if (null != sheet.getCell(col, row).getContents() && !"".equals(sheet.getCell(col, row).getContents()) &&null != custNoMap.get(sheet.getCell(col, row).getContents())) {
							m.put("cCustGUID", custNoMap.get(sheet.getCell(col, row).getContents().trim()));
						}else{
							m.put("cCustGUID", null);
						}
					}
					// An empty tax number can still be filled from a customer GUID found earlier
					// in the row by the customer-name column.
					if (m.get("cCustGUID") != null) {
						if (sheet.getCell(col, row).getContents().equals("")) {
							m.put("cCustTaxNo",custTaxNoMap.get(m.get("cCustGUID")));
						}
					} else {
						// With no match, the row is flagged "2" and the name is taken from the
						// column to the left, so the customer name column must sit just before the
						// tax number column.
						m.put("materErrorFlag", "2");
						m.put("cCustName",sheet.getCell(col-1, row).getContents().trim());
						m.put("cCustTaxNo",sheet.getCell(col, row).getContents().trim());
					}
					
				} else if (removeFlag && "iAMT".equals(titleMap.get(col).toString())) {//未税金额[红字] //为了导入模板的红字是负数。
					// With no quantity, the amount is copied from the cell with currency signs and
					// commas removed and parentheses read as a minus sign, so "(1,500.00)" becomes
					// "-1500.00". With a quantity, price 10, qty 3 and rate 0.13 give iAMT 30,
					// iTaxPrice 11.3 and iTotal 33.9, at scale 6 with rounding mode 4 (HALF_UP).
					if (iQTY.compareTo(new BigDecimal("0")) == 0) {
						m.put("iAMT", (sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", ""))
								.replace("(", "-").replace(")", ""));
						m.put("iNTaxAmount",(sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", ""))
								.replace("(", "-").replace(")", ""));
						m.put("iTaxPrice", (iPrice.multiply(iTaxRate).add(iPrice)).setScale(6 ,4));
						// The raw-text branch sets iTotal only when an iTax column came earlier in
						// the row. The sum needs both cells to parse as numbers, or a
						// NumberFormatException escapes.
						if (m.get("iTax") != null) {
							String iAMTStr = sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", "").replace("(", "-").replace(")", "");
							m.put("iTotal", (new BigDecimal(iAMTStr)).add(new BigDecimal((m.get("iTax")).toString())));
						}
					} else {
						iAMT = iPrice.multiply(iQTY);
						m.put("iAMT", iAMT.setScale(6 ,4));
						m.put("iTaxPrice", (iPrice.multiply(iTaxRate).add(iPrice)).setScale(6 ,4));
						m.put("iTotal", (iPrice.multiply(iQTY))
								.multiply(iTaxRate).add(iPrice.multiply(iQTY)).setScale(6 ,4));
						m.put("iNTaxAmount", iAMT.setScale(6 ,4));
					}
				} else if (removeFlag && "iTax".equals(titleMap.get(col).toString())) {//税额[红字]
					// Mirrors the amount branch. With no quantity, the cleaned tax text is stored
					// as both iTax and iTaxAmount, and iTotal is set only if iAMT was already
					// read.
					if (iQTY.compareTo(new BigDecimal("0")) == 0) {
						m.put("iTax", (sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", ""))
								.replace("(", "-").replace(")", ""));
						m.put("iTaxPrice", (iPrice.multiply(iTaxRate).add(iPrice)).setScale(6 ,4));
						m.put("iTaxAmount", (sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", ""))
								.replace("(", "-").replace(")", ""));
						if (m.get("iAMT") != null) {
							String iTaxStr = sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", "").replace("(", "-").replace(")", "");
							m.put("iTotal", (new BigDecimal(iTaxStr)).add(new BigDecimal((m.get("iAMT")).toString())));
						}
					} else {
						// With a quantity: price 10, qty 3 and rate 0.13 give iTax 3.9, stored as
						// 3.900000, while iTotal is recomputed as 33.9.
						iTax =iPrice.multiply(iQTY).multiply(iTaxRate);
						m.put("iTax", iTax.setScale(6 ,4));
						m.put("iTaxPrice", (iPrice.multiply(iTaxRate).add(iPrice)).setScale(6 ,4));
						m.put("iTotal", (iPrice.multiply(iQTY))
								.multiply(iTaxRate).add(iPrice.multiply(iQTY)).setScale(6 ,4));
						m.put("iTaxAmount", iTax.setScale(6 ,4));
					}
				} else if (removeFlag && "iTotal".equals(titleMap.get(col).toString())) {
					// 价税合计 [红字]: the cell's total, read like the amounts. Amount or tax columns
					// after it replace it with the total they compute.
					m.put("iTotal", sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace("$", "").replaceAll(",", "").replace("(", "-").replace(")", ""));
				} else if (removeFlag && "iTaxInvoCat".equals(titleMap.get(col).toString())) {
					// 发票类型导入
					if("专用发票".equals(sheet.getCell(col, row).getContents().trim())){
						// Exact labels are tested before the contains tests, so the exact text
						// "废旧物资发票" gives 1. Only longer text that contains it reaches the later
						// test and gives 6. Unmatched text stays as the raw string.
						m.put("iTaxInvoCat", 0);
					}else if("废旧物资发票".equals(sheet.getCell(col, row).getContents().trim())){
						m.put("iTaxInvoCat", 1);
					}else if("普通发票".equals(sheet.getCell(col, row).getContents().trim())){
						m.put("iTaxInvoCat", 2);
					}else if("增值税专用票".equals(sheet.getCell(col, row).getContents().trim())){
						m.put("iTaxInvoCat", 1);
					}else if("增值税普通票".equals(sheet.getCell(col, row).getContents().trim())){
						m.put("iTaxInvoCat", 2);
					}else if("运输发票".equals(sheet.getCell(col, row).getContents().trim())){
						m.put("iTaxInvoCat", 3);
					}else if(sheet.getCell(col, row).getContents().trim().contains("农副产品收购凭证")){
						m.put("iTaxInvoCat", 4);
					}else if(sheet.getCell(col, row).getContents().trim().contains("海关进口增值税专用缴款书")){
						m.put("iTaxInvoCat", 5);
					}else if(sheet.getCell(col, row).getContents().trim().contains("废旧物资发票")){
						m.put("iTaxInvoCat", 6);
					}
				} else if ("iStatus".equals(titleMap.get(col))) {
					// 是否作废 导入
					if ("正常".equals(sheet.getCell(col, row).getContents().trim())
							|| "否".equals(sheet.getCell(col, row).getContents().trim())) {
						// Applies to vouchers too. "正常" or "否" gives 1, "作废" or "是" gives 2, and
						// any other text is kept raw.
						m.put("iStatus", 1);
					} else if ("作废".equals(sheet.getCell(col, row).getContents().trim())
							|| "是".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iStatus", 2);
					} else {
						m.put("iStatus", sheet.getCell(col, row).getContents().trim());
					}
				} else if (removeFlag && "iRebateLevied"
						.equals(titleMap.get(col).toString())) {
					// 即征即退，1（或文字“一般货物加工修理修配劳务及应税服务”）：否，2（“即征即退”）：是
					if ("1".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRebateLevied", 1);
					} else if ("2".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRebateLevied", 2);
					} else if ("一般货物加工修理修配劳务及应税服务".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRebateLevied", 1);
					} else if ("即征即退".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRebateLevied", 2);
					} else {
						// The fallback is the string "1", while matched values are integers, so
						// consumers see two types for the same code.
						m.put("iRebateLevied", "1");
					}
				} else if (removeFlag && "iDutiable"
						.equals(titleMap.get(col).toString())) {
					// 应税类型：1 货物加工修理修配劳务，2 有形动产租赁，3 应税服务
					if ("1".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 1);
					} else if ("2".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 2);
					} else if ("3".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 3);
					} else if ("货物加工修理修配劳务".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 1);
					} else if ("有形动产租赁".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 2);
					} else if ("应税服务".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iDutiable", 3);
					} else {
						// As above, unrecognised text falls back to the string "1".
						m.put("iDutiable", "1");
					}

				} else if (removeFlag && "iCheckResult"
						.equals(titleMap.get(col).toString())) {
					// "通过":"1","不通过":"-1"
					if (tableName.equals("TX_InputVATInvoice")) {
						m.put("iDeduction", -1);
					}
					if ("通过".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iCheckResult", 1);
					} else if ("不通过".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iCheckResult", -1);
					} else {
						m.put("iCheckResult", sheet.getCell(col, row).getContents().trim());
					}

				} else if (removeFlag && "iRedInvo"
						.equals(titleMap.get(col).toString())) {
					// 是否红字
					if ("是".equals(sheet.getCell(col, row).getContents().trim())
							|| "红字".equals(sheet.getCell(col, row).getContents().trim())) {
						// "是" or "红字" gives 1, "否" or "蓝字" gives 0, and anything else is kept raw.
						m.put("iRedInvo", 1);
					} else if ("否".equals(sheet.getCell(col, row).getContents().trim())
							|| "蓝字".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRedInvo", 0);
					} else {
						m.put("iRedInvo", sheet.getCell(col, row).getContents().trim());
					}

				} else if ("iRedVoucher"
						.equals(titleMap.get(col))) {
					// 是否红字
					if ("是".equals(sheet.getCell(col, row).getContents().trim())
							|| "红字".equals(sheet.getCell(col, row).getContents().trim())) {
						// Same mapping as iRedInvo, but it also runs for vouchers.
						m.put("iRedVoucher", 1);
					} else if ("否".equals(sheet.getCell(col, row).getContents().trim())
							|| "蓝字".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("iRedVoucher", 0);
					} else {
						m.put("iRedVoucher", sheet.getCell(col, row).getContents().trim());
					}

				} else if (removeFlag && "FixedAssets"
						.equals(titleMap.get(col).toString())) {
					// 固定资产
					if ("固定资产".equals(sheet.getCell(col, row).getContents().trim())) {
						// "固定资产" gives 1, and both negative wordings give -1.
						m.put("FixedAssets", 1);
					} else if ("不是固定资产".equals(sheet.getCell(col, row).getContents().trim())
							|| "非固定资产".equals(sheet.getCell(col, row).getContents().trim())) {
						m.put("FixedAssets", -1);
					} else {
						m.put("FixedAssets", sheet.getCell(col, row).getContents().trim());
					}

				} else if (removeFlag && "cCreator".equals(titleMap.get(col).toString())) {
					// 导入开票人
					if (sheet.getCell(col, row).getContents().trim() != null
							&& !"".equals(sheet.getCell(col, row).getContents().trim())) {
						// The creator name is matched against user names. An unknown name stores
						// null, and a blank cell keeps the empty string stored earlier.
						m.put("cCreator", CreatorMap.get(sheet.getCell(col, row).getContents().trim()));
					}
				} else if ("cSupTaxNo".equals(titleMap.get(col))) {
					// Runs for vouchers too. As with customers, the test uses the untrimmed text
					// and the fetch uses the trimmed text; an unknown code stores null but raises
					// no error flag.
					if (!sheet.getCell(col,row).getContents().equals("")){
						if(null != supNoMap.get(sheet.getCell(col, row).getContents())){
							m.put("cSupGUID", supNoMap.get(sheet.getCell(col, row).getContents().trim()));
						}else{
							m.put("cSupGUID", null);
						}
					}else{
						// An empty tax number is filled only when the supplier-name column has
						// already set cSupGUID earlier in the row.
						if (m.get("cSupGUID") != null) {
							m.put("cSupTaxNo",supTaxNoMap.get(m.get("cSupGUID")));
						}
					}
				
				} else if (removeFlag &&"dInvoiceDate".equals(titleMap.get(col).toString()) && !titleMap.containsValue("iCheckTime")) {
					// 转换时间格式“2008．03．31”
					String dInvoiceDate = sheet.getCell(col, row).getContents().trim().replace("/", "-").replace(".", "-");
					

					// Slashes and dots are turned into dashes first: "2008.3.31" becomes
					// "2008-3-31", then "2008-03-31". Text that does not parse becomes "" and is
					// stored that way.
					dInvoiceDate = this.transferTimeFormat(dInvoiceDate);

					m.put("dInvoiceDate",dInvoiceDate);
					m.putAll(Util.getTimeMap(db,dInvoiceDate));
				}
				else if (removeFlag && "dInvoiceDate".equals(titleMap.get(col).toString())) {
					// 转换时间格式“2008．03．31”
					String dInvoiceDate = sheet.getCell(col, row).getContents().trim().replace("/", "-").replace(".", "-");
					
					// When the sheet has an iCheckTime column, the invoice date is only
					// normalised, and the period fields come from the check time.
					dInvoiceDate = this.transferTimeFormat(dInvoiceDate);

					m.put("dInvoiceDate",dInvoiceDate);
					
				} else if (removeFlag && "iCheckTime".equals(titleMap.get(col).toString())) {
					// 转换时间格式“2008．03．31”
					String iCheckTime = sheet.getCell(col, row).getContents().trim().replace("/", "-").replace(".", "-");

					// The check time has its separators replaced but is not reformatted, so
					// "2008/3/31" is passed on as "2008-3-31".
					m.put("iCheckTime", iCheckTime);
					m.putAll(Util.getTimeMap(db,iCheckTime));
				}
				else if ("dVouDate".equals(titleMap.get(col))) {
					// 转换时间格式“2008．03．31”
					String dVouDate = sheet.getCell(col, row).getContents().trim().replace("/", "-").replace(".", "-");
					
					// Voucher dates get the same normalisation and period fields as invoice dates
					// without a check time.
					dVouDate = this.transferTimeFormat(dVouDate);

					m.put("dVouDate",dVouDate);
					m.putAll(Util.getTimeMap(db,dVouDate));
				}
				else if ("cVouTypeGUID".equals(titleMap.get(col))) {
					// 凭证类型
					if ((sheet.getCell(col, row).getContents().trim() != null)&& !"".equals(sheet.getCell(col, row).getContents().trim())) {
						// When voucher types exist but the name is unknown, the raw name is kept
						// in place of a GUID. If the lookup is empty, the result is null.
						if( vouTypeMap != null && vouTypeMap.size() > 0 && (vouTypeMap.get(sheet.getCell(col, row).getContents().trim())) == null){
							m.put("cVouTypeGUID", sheet.getCell(col, row).getContents().trim());
						}else{
							m.put("cVouTypeGUID", vouTypeMap.get(sheet.getCell(col, row).getContents().trim()));
						}
					}else{
						m.put("cVouTypeGUID",null);
					}
				}
				else if ("cAcctGUID".equals(titleMap.get(col))) {
					// The account code is replaced by the account GUID from the sign-filtered tax
					// account list.
					m.put("cAcctGUID", acctMap.get(sheet.getCell(col,row).getContents().trim()));
				}else if(removeFlag && "iNTaxAmount".equals(titleMap.get(col).toString())){//导入时，未税金额做一下处理负数和千位符
					String iNTaxAmount;
					// "(1,500.00)" gives "-1500.00", and "$1,500" or text with the quoted yen sign
					// is stripped to the bare number.
					if(sheet.getCell(col, row).getContents().trim().contains("(")){
						iNTaxAmount = "-"+(sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace(",", "").replace("$", "").replace("(", "").replace(")",""));
					} else if(sheet.getCell(col, row).getContents().trim().contains(",") || sheet.getCell(col, row).getContents().trim().contains("$")){
						iNTaxAmount = (sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", "").replace(",", "").replace("$",""));
					}else if (sheet.getCell(col, row).getContents().trim().contains("\"￥\"")) {
						iNTaxAmount = (sheet.getCell(col, row).getContents().trim().replaceAll("\"￥\"", ""));
					}else{
							iNTaxAmount = sheet.getCell(col, row).getContents().trim();
					}
					try{
						// Rounded half-up to the currency decimal length and stored as a string;
						// unparsable text becomes "0". An iAMT column later in the row overwrites
						// this value.
						m.put("iNTaxAmount",new BigDecimal(iNTaxAmount).setScale(NTaxAmtDecLen, 4).toString());
					} catch (NumberFormatException e) {
						m.put("iNTaxAmount", "0");
					}			
				} else if("iTaxAmount".equals(titleMap.get(col))){
					BigDecimal sITaxAmount = null;
					try {
						
						// Parentheses are read as a minus sign: "(1,200)" and "$(1,200)" give -1200.
						if (!(sheet.getCell(col, row).getContents().trim().contains(",")) && !(sheet.getCell(col, row).getContents().trim().contains("$"))) {
							if (sheet.getCell(col, row).getContents().trim().contains("(")) {
								sITaxAmount = new BigDecimal("-" + ((sheet.getCell(col, row)
										.getContents().trim().replaceAll("\"￥\"", "").replace(",", "").replace("$", "").replace("(", ""))
												.replace(")", "")));
							} else if (sheet.getCell(col, row).getContents().trim().contains("\"￥\"")) {
								sITaxAmount = new BigDecimal((sheet.getCell(col, row)
										.getContents().trim().replaceAll("\"￥\"", "")));
							} else {
								sITaxAmount = new BigDecimal(sheet.getCell(col, row).getContents().trim());
							}
						} else {
							sITaxAmount = new BigDecimal(
									(sheet.getCell(col,row).getContents().trim().replaceAll("\"￥\"", "").replace(",", "").replace("$", "").replace("(", "-").replace(")", "")));

						}

						// Rounded half-up to the tax decimal length and stored as a string, with
						// "0" on parse failure. An iTax column can also write iTaxAmount, and
						// whichever column comes later wins.
						m.put("iTaxAmount", (sITaxAmount.setScale(TaxAmtDecLen, 4).toString()));
					} catch (NumberFormatException e) {
						m.put("iTaxAmount", "0");
					}						
				}
			}else{//不导入的表头
				// Columns that are not imported are still read for invoices, to match material,
				// customer and supplier, and to assign a bill code.
				if(removeFlag){//获取不导入的表头----商品信息的 （名称+规格 等）
					if("cMatName".equalsIgnoreCase(sheet.getCell(col, 2).getContents())){
						//商品信息 （名称+规格 等）
						if(null != matNameMap.get(sheet.getCell(col, row).getContents()+sheet.getCell(col+1, row).getContents())){
							// The key is the name cell plus the next cell, the spec, which matches
							// getMaterialList's name+spec key. An empty spec leaves just the name.
							// On a match, the material's own tax rate replaces any rate read from
							// the sheet.
							Map tempMap = matNameMap.get(sheet.getCell(col, row).getContents()+sheet.getCell(col+1, row).getContents());
							m.put("materErrorFlag", "0");
							m.put("cMatGUID", tempMap.get("cGUID"));
							m.put("cMatCode", tempMap.get("cMatCode"));
							m.put("cMatName", tempMap.get("cMatName"));
							m.put("cSpec", tempMap.get("cSpec"));
							m.put("cUnitName", tempMap.get("cUnitName"));
							m.put("iTaxRate", tempMap.get("iTaxRate"));
						}else{
							// Flag "1" marks a material that could not be matched, keeping the
							// sheet's name and spec for display. A later customer failure in the
							// same row overwrites it with "2".
							m.put("materErrorFlag", "1");//物资匹配出错
							m.put("cMatName", sheet.getCell(col, row).getContents());
							m.put("cSpec", sheet.getCell(col+1, row).getContents());
						}
					}
				} else if(removeFlag && "cMatCode".equalsIgnoreCase(sheet.getCell(col, 2).getContents()) && m.get("cMatCode") == null){
					m.put("cMatCode", sheet.getCell(col, row).getContents());	
				} else if(removeFlag && "cMatName".equalsIgnoreCase(sheet.getCell(col, 2).getContents()) && m.get("cMatName") == null){
					m.put("cMatName", sheet.getCell(col, row).getContents());	
				} else if(removeFlag && "cSpec".equalsIgnoreCase(sheet.getCell(col, 2).getContents()) && m.get("cSpec") == null){
					m.put("cSpec", sheet.getCell(col, row).getContents());	
				} else if(removeFlag && "cUnitName".equalsIgnoreCase(sheet.getCell(col, 2).getContents()) && m.get("cUnitName") == null){
					if(unitMap == null || unitMap.size() <=0){
						m.put("cUnitName", null);	
					}else{
						m.put("cUnitName", unitMap.get(sheet.getCell(col, row).getContents()));	
					}
				}else if(removeFlag && "iTaxRate".equalsIgnoreCase(sheet.getCell(col, 2).getContents()) && m.get("iTaxRate") == null){
					m.put("iTaxRate", sheet.getCell(col, row).getContents());	
				}
				//（客户名称+税号，供应商）
				if(removeFlag && "cCustName".equalsIgnoreCase(sheet.getCell(col, 2).getContents())
						){
					// A customer name is matched against the customer list.
					if(null != sheet.getCell(col, row).getContents() && !"".equals(sheet.getCell(col, row).getContents()) && null != custNameMap.get(sheet.getCell(col, row).getContents())){
						m.put("cCustGUID", custNameMap.get(sheet.getCell(col, row).getContents().trim()));
					}
					// The row is flagged "2" only when the next column, the tax number, is empty.
					// A non-empty tax number is left to the cCustTaxNo branch.
					if((m.get("cCustGUID") == null || sheet.getCell(col, row).getContents().equals("")) && sheet.getCell(col+1, row).getContents().equals("")){
						m.put("materErrorFlag", "2");
						m.put("cCustName",sheet.getCell(col, row).getContents().trim());
						m.put("cCustTaxNo",sheet.getCell(col+1, row).getContents().trim());
					}
				} 
				if(removeFlag && "cSupName".equalsIgnoreCase(sheet.getCell(col, 2).getContents())
					){
					// A supplier matched by name also gets its registration code as cSupTaxNo,
					// looked up through the GUID.
					if(null != supNameMap.get(sheet.getCell(col, row).getContents())){
						m.put("cSupGUID", supNameMap.get(sheet.getCell(col, row).getContents().trim()));
						m.put("cSupTaxNo",supTaxNoMap.get(supNameMap.get(sheet.getCell(col, row).getContents().trim())));
					}
				} 
				// One code a row, drawn at its first column that is not imported: "TI" for input
				// invoices, "TO" otherwise.
				if(removeFlag && m.get("cBillCode") == null){//自己增加的表头
					if("TX_InputVATInvoice".equalsIgnoreCase(tableName)){
						m.put("cBillCode", getBillCode("TI"));	
					}else{
						m.put("cBillCode", getBillCode("TO"));	
					}
				}
				// Set on every non-imported column, so any row with at least one such column
				// carries it.
				m.put("iDataSource", "3");
			}
			}
			// Each invoice or voucher row map gets a newly generated cGUID.
			m.put("cGUID", SimpleKey.getInstance().genKey());
			datas.add(m);
			
		}
		return datas;
	}
	/**
	 * Maps each user's login name to their real name, using a service obtained here rather than
	 * the db field.
	 */
	private Map getUserMap() {
		Map<String,String> returnMap = new HashMap<String,String>();
		DbSvr db = DbSvr.getDbService(null);
		String sql = "select cname,crealname as cpkid from AOS_RMS_USER";
		List<Map> userList = db.getListResult(sql);
		for (Map map : userList) {
			returnMap.put(CollectionUtil.getStringFromMap(map, "cname"), CollectionUtil.getStringFromMap(map, "cpkid"));
		}
		return returnMap;
	}
	/**
	 * Maps registration code to GUID. A null or empty result gives an empty map, and with
	 * duplicate codes the last row read wins.
	 */
	protected Map getCustNoMap(String tableName) {
		Map custNoMap = new HashMap();
		List<Map> list = db.getListResult(
				"select cRegCode,cGUID from " + tableName);
		if ( null != list && list.size() > 0) {
			for (Map m : list) {
				custNoMap.put(m.get("cRegCode"),m.get("cGUID"));
			}
		}
		return custNoMap;
	}
	/**
	 * The inverse of getCustNoMap, from GUID to registration code, used to fill in a tax number
	 * once the partner is known.
	 */
	protected Map getCustTaxNoMap(String tableName) {
		Map custNoMap = new HashMap();
		List<Map> list = db.getListResult(
				"select cRegCode,cGUID from " + tableName);
		if ( null != list && list.size() > 0) {
			for (Map m : list) {
				custNoMap.put(m.get("cGUID"),m.get("cRegCode"));
			}
		}
		return custNoMap;
	}
	/**
	 * Keys each material by name+spec, or by name alone when the spec is null. The cUnitName
	 * column is cUnitGUID under another name, so matched rows carry the unit GUID as cUnitName.
	 * iTaxRate is cast to text.
	 */
	protected Map<String,Map> getMaterialList(String tableName) {
		Map<String,Map> materMap = new HashMap<String,Map>();
		List<Map> list = db.getListResult(
				"select cGUID, cMatCode, cMatName, cSpec,cUnitGUID,cUnitGUID cUnitName,cast(iTaxRate AS varchar(max)) iTaxRate from " + tableName);
		if ( null != list && list.size() > 0) {
			for (Map o : list) {
				// Materials that share a name and spec collapse to the last one read.
				if(o.get("cSpec") != null && o.get("cSpec") !=""){
					materMap.put(o.get("cMatName").toString()+o.get("cSpec").toString(),o);
				}else{
					materMap.put(o.get("cMatName").toString(),o);
				}
			}
		}
		return materMap;
	}
	
	/**
	 * Maps partner name to GUID for matching by name. Partners with the same name collapse to the
	 * last one read.
	 */
	protected Map<String,String> getCustList(String partnerTable) {
		Map<String,String> nameMap = new HashMap<String,String>();
		List<Map> list = db.getListResult(
				"select cGUID, cName from " + partnerTable);
		if ( null != list && list.size() > 0) {
			for (Map o : list) {
				nameMap.put(o.get("cName").toString(),o.get("cGUID").toString());
			}
		}
		return nameMap;
	}
	//生成单据编号
	protected String getBillCode(String TX){
		String billCode = "";
		// A key generator is built with the given prefix and the yyyyMMdd date pattern, and each
		// call returns a newly generated code.
		BusinessKey kg = BusinessKey.initAsStaticAndDatePrefixKey(TX, "yyyyMMdd", 4);
		billCode = kg.genKey(null);
		return billCode;
	}
	/**
	 * 凭证类型
	 */
	private Map getVouTypeMap() {
		Map vouTypeMap = new HashMap();
		
		List<Map> list = db.getListResult(
				"select cGUID,cName from GL_VoucherType");
		// Maps voucher type name to GUID, and gives an empty map when the query returns null.
		if (list != null) {
			for (Map m : list) {
				vouTypeMap.put(m.get("cName"), m.get("cGUID"));
			}
		}
		return vouTypeMap;
	}
	/**
	 * 开票人编号map
	 */
	protected Map getCreatorMap() {
		Map CreatorMap = new HashMap();
		List<Map> list = db.getListResult("select cguid as cPKID,cNAME from AOS_RMS_USER");

		// Maps user name to user GUID, for replacing the creator name with an id.
		for (Map m : list) {
			CreatorMap.put(m.get("cNAME"), m.get("cPKID"));
		}
		return CreatorMap;
	}
	/**
	 * Only the voucher tables have accounts: receiving vouchers use sign 6 and payment vouchers
	 * sign 2. Any other table gets null rather than an empty map.
	 */
	protected Map getAcctMap() {
		Map acctMap = new HashMap();
		String iVatTaxSign = null;
		if ("TX_ReceivingVoucher".equalsIgnoreCase(tableName)) {
			iVatTaxSign = "6";
		} else if ("TX_PaymentVoucher".equalsIgnoreCase(tableName)) {
			iVatTaxSign = "2";
		} else {
			return null;
		}
		
		List<Map> list = db.getListResult(
				"select cCode,cAcctGUID from TX_TXACCOUNT where iVatTaxSign = ?", iVatTaxSign);
		if (list != null && list.size() > 0) {
			for (Map m : list) {
				acctMap.put(m.get("cCode"), m.get("cAcctGUID"));
			}
		}
		return acctMap;
	}
	
	/**
	 * True when the target table has at least one row in that year and month whose cSumOutVATID is
	 * neither null nor empty.
	 */
	protected boolean hasSum(Object iYear, Object iMonth) {
		int num = db.getNumberResult("select count(1) from " + tableName
				+ " where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null", 
				iYear, iMonth).intValue();
		return num > 0;
	}
	/**
	 * 获取单位map
	 */
	protected Map getUnitMap(){
		Map unitMap = new HashMap();
		List<Map> unitlist = db.getListResult(
				"select u.cguid code,u.cName name from CM_Unit u");
		if (unitlist != null && unitlist.size() > 0) {
			for (Map m : unitlist) {
				// Units with a null name are skipped, and the GUID is stored as a string keyed by
				// name.
				if(m.get("name") != null){
					unitMap.put(m.get("name"), m.get("code").toString());
				}
			}
		}
		return unitMap;
	}
	/**
	 * Normalises "2008-3-31" to "2008-03-31". The parsers are lenient, so "2008-02-30" becomes
	 * "2008-03-01". Blank input, or input that has no separator or does not parse, gives "".
	 */
	private String transferTimeFormat(String timeStr){
		
		SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// The row readers have already turned slashes into dashes, so in practice the dash
			// branch does the parsing.
			if(null != timeStr && !timeStr.equals("") && timeStr.contains("/")){
				date = slashDateFormat.parse(timeStr);
			}else if(null != timeStr && !timeStr.equals("") && timeStr.contains("-")){
				date = dashDateFormat.parse(timeStr);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String retTime = "";
		if(null != date)
			retTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
		else
			retTime = "";
		return retTime;
	}
}
