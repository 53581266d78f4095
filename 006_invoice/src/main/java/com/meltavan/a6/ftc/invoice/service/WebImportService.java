/*
 * Reads invoice rows from a jxl spreadsheet into lists of field maps, turning tax numbers, voucher
 * type names and account codes into GUIDs through lookup maps loaded from the database.
 * getInstance picks the concrete importer by type. getTitleMap must run before either row reader,
 * since it supplies the field names per column and counts hiddenNum, which getImportDataTaxAmtDec
 * uses to size its column range. The sheet layout is fixed: zero-based row 1 flags imported
 * columns with y, row 2 holds field names, and data starts at row 3.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.encrypt.EncryptUtil;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;

/**
 * 工厂模式，用以导入xls数据
 */
public abstract class WebImportService {
	/**
	 * Target table: getAcctMap picks its tax-sign filter from it and hasSum queries it, so it must
	 * be set before either runs.
	 */
	protected String tableName; //数据导入到单据
	/**
	 * Source of every lookup map, and passed to Util.getTimeMap whenever a date column is read.
	 */
	protected DbSvr db;
	protected String cover; //当相同发票代码和发票号码覆盖原发票
	/**
	 * Only getTitleMap adds to it, once per named column not flagged y.
	 */
	protected  int hiddenNum; //隐藏列数
	/**
	 * Package-private, so only classes in this package can extend it; instances come from
	 * getInstance.
	 */
	WebImportService() {
	}
	/**
	 * The two invoice table names match in any letter case, but IMPORTFROMKP must appear in upper
	 * case: "tx_inputvatinvoice" gets an importer while "importfromkp" gets null, so callers must
	 * check the result.
	 */
	public static WebImportService getInstance(String type,String cover,DbSvr db) {
		if(type.equalsIgnoreCase("TX_InputVATInvoice")||type.equalsIgnoreCase("TX_OutputVATInvoice")||type.contains("IMPORTFROMKP")) {
			return new WebInvoImportService(type,cover,db);
		}else {
			return null;
		}
	}
	//第2行为字段名，第1行为y时该列导入，否则计为隐藏列
	protected Map getTitleMap(Sheet sheet){
		// Keys are Integer column indexes, which the row readers look up with their column
		// counter.
		Map titleMap = new HashMap();
		for(int i=0;i<sheet.getColumns();i++) {
			// Columns with a blank field name are ignored entirely and not counted as hidden.
			if(sheet.getCell(i, 2)!=null&&sheet.getCell(i, 2).getContents().trim().length()>0) {
			if(sheet.getCell(i, 1).getContents().equalsIgnoreCase("y")) {
				titleMap.put(i, sheet.getCell(i, 2).getContents().trim());
			}else {
				hiddenNum++;
			}
			}
		}
		return titleMap;
	}
	protected  List<Map> getImportData(Sheet sheet,Map titleMap){
		List<Map> datas = new ArrayList<Map>();
		// Covers every column of the sheet; columns without a field name are skipped below.
		int colNum = sheet.getColumns();
		// Lookups are loaded once per sheet; a tax number, voucher type name or account code with
		// no match yields a null GUID.
		Map custNoMap = getCustNoMap("CM_Customer");
		Map supNoMap = getCustNoMap("CM_Supplier");
		Map MaterialMap = null;
		Map vouTypeMap = getVouTypeMap();
		Map acctMap = getAcctMap();
		// The loop ends at the first row whose first cell is blank, so rows after a gap are never
		// read.
		for (int i = 3; i < sheet.getRows() ; i++) {
			if(sheet.getCell(0, i)==null||sheet.getCell(0, i).getContents().trim().length()<=0) {
				break;
			}
			Map m = new HashMap();
			for (int j = 0; j < colNum; j++) {
				// Flagged, named columns are copied under their field name as trimmed text; the
				// branches below add or replace derived values.
				if(sheet.getCell(j, 1).getContents().equalsIgnoreCase("y") && titleMap.get(j) != null) {
					m.put(titleMap.get(j), sheet.getCell(j,i).getContents().trim());
					if(titleMap.get(j).toString().equals("cCustTaxNo")) {
						m.put("cCustGUID", custNoMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("cSupTaxNo")) {
						m.put("cSupGUID", supNoMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("iCheckTime")) {//Excel 格式有iCheckTime 以iCheckTime为准取值
						// When iCheckTime is present, the dInvoiceDate branch is skipped, so the
						// check time alone sets the keys merged from Util.getTimeMap.
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("dInvoiceDate")&!titleMap.containsValue("iCheckTime")) {//当Excel无iCheckTime字段时，用dInvoiceDate字段筛选
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("dVouDate")) {
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("cVouTypeGUID")) { 
						m.put("cVouTypeGUID", vouTypeMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("cAcctGUID")) {
						m.put("cAcctGUID", acctMap.get(sheet.getCell(j, i).getContents().trim()));
					}
				}
			}
			// Each row gets its own generated key, replacing any cGUID column read from the sheet.
			m.put("cGUID", SimpleKey.getInstance().genKey());
			datas.add(m);
		}
		return datas;
	}
	
	//收销项发票导入，税额按税额小数位数保存
	@Deprecated    
	protected  List<Map> getImportDataTaxAmtDec(Sheet sheet,Map titleMap, String A6_TX_TaxAmtDecLen){
		// A setting that is not an integer throws NumberFormatException here.
		int TaxAmtDecLen = Integer.parseInt(A6_TX_TaxAmtDecLen);
		List<Map> datas = new ArrayList<Map>();
		// Unlike getImportData, only the first titles-plus-hidden columns are scanned, which
		// equals the count of named columns after one getTitleMap call on this sheet.
		int colNum = titleMap.size() + hiddenNum;
		Map custNoMap = getCustNoMap("CM_Customer");
		Map supNoMap = getCustNoMap("CM_Supplier");
		Map vouTypeMap = getVouTypeMap();
		Map acctMap = getAcctMap();
		Map<String,Map> matNameMap = getMaterialList("CM_Material");
		for (int i = 3; i < sheet.getRows(); i++) {
			// A row counts as blank only when every scanned cell is empty; the first such row ends
			// the import.
			boolean flagForNullRow = true;
			// Price, quantity and rate reset per row and fill in as their columns are reached, so
			// they must sit left of the iAMT and iTax columns to count there.
			double iPrice = 0d;
			double iQTY = 0d;
			double iTaxRate = 0d;
			double iAMT = 0d;
			double iTax = 0d;
			for(int col_b = 0;col_b < colNum;col_b++){
				if(sheet.getCell(col_b, i)!=null&& sheet.getCell(col_b, i).getContents().trim().length() > 0) {
					flagForNullRow = false;
				}
			}
			if(flagForNullRow == true){
				break;
			}
			Map m = new HashMap();
			String cCode = "";
			String cInvoiceCode = "";
			for (int j = 0; j < colNum; j++) {
				if(sheet.getCell(j, 1).getContents().equalsIgnoreCase("y")) {
					m.put(titleMap.get(j), sheet.getCell(j,i).getContents().trim());
					// Matched on the row-2 name ignoring case; a blank or non-numeric cell throws
					// NumberFormatException.
					if(sheet.getCell(j, 2).getContents().equalsIgnoreCase("iprice")){
						iPrice = Double.parseDouble(sheet.getCell(j,i).getContents().trim());
					}
					if(sheet.getCell(j, 2).getContents().equalsIgnoreCase("iqty")){
						iQTY = Double.parseDouble(sheet.getCell(j,i).getContents().trim());
					}
					if(sheet.getCell(j, 2).getContents().equalsIgnoreCase("itaxrate")){
						iTaxRate = Double.parseDouble(sheet.getCell(j,i).getContents().trim());
					}
					if(titleMap.get(j).toString().equals("cCustTaxNo")) {
						m.put("cCustGUID", custNoMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("iDataSource")) {
						m.put("iDataSource", "3");
					}else if(titleMap.get(j).toString().equals("iAMT")) {
						// Amounts are computed, not read: price 10, quantity 3, rate 0.13 give
						// iAMT 30, iTaxPrice 11.3 and iTotal 33.9, as doubles, so small binary
						// errors can appear.
						iAMT = iPrice * iQTY;
						m.put("iAMT", iAMT);
						m.put("iTaxPrice", iPrice*iTaxRate+iPrice);
						m.put("iTotal", iPrice*iQTY*iTaxRate+iPrice*iQTY);
						m.put("iNTaxAmount", iAMT);
					}else if(titleMap.get(j).toString().equals("iTax")) {
						// With the same inputs iTax is 3.9; the iTaxAmount set here is replaced if
						// an iTaxAmount column is read later in the row.
						iTax = iPrice*iQTY*iTaxRate;
						m.put("iTax", iTax);
						m.put("iTaxPrice", iPrice*iTaxRate+iPrice);
						m.put("iTotal", iPrice*iQTY*iTaxRate+iPrice*iQTY);
						m.put("iTaxAmount", iTax);
					}else if(titleMap.get(j).toString().equals("iTaxInvoCat")) {
						// The three category labels map to codes 0, 1 and 2; any other text keeps
						// the raw value stored above.
						if(sheet.getCell(j, i).getContents().trim().equals("专用发票")){
							m.put("iTaxInvoCat",0);
						}else if(sheet.getCell(j, i).getContents().trim().equals("废旧物资发票")){
							m.put("iTaxInvoCat",1);
						}else if(sheet.getCell(j, i).getContents().trim().equals("普通发票")){
							m.put("iTaxInvoCat",2);
						}
					}else if(titleMap.get(j).toString().equals("cSupTaxNo")) {
						m.put("cSupGUID", supNoMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("iCheckTime")) {//Excel 格式有iCheckTime 以iCheckTime为准取值
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("dInvoiceDate")&!titleMap.containsValue("iCheckTime")) {//当Excel无iCheckTime字段时，用dInvoiceDate字段筛选
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("dVouDate")) {
						m.putAll(Util.getTimeMap(db, sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("cVouTypeGUID")) { 
						// A blank cell skips further handling of this column only, leaving the
						// empty string in cVouTypeGUID.
						if(sheet.getCell(j, i).getContents().trim() == null || "".equals(sheet.getCell(j, i).getContents().trim())){
							continue;
						}
						// Text without the voucher keyword is kept as given; text containing it is
						// taken as a voucher type name and mapped to its GUID.
						if(sheet.getCell(j, i).getContents().trim().indexOf("凭证")== -1){
							m.put("cVouTypeGUID",sheet.getCell(j, i).getContents().trim());
						}else{
							m.put("cVouTypeGUID", vouTypeMap.get(sheet.getCell(j, i).getContents().trim()));
						}
					}else if(titleMap.get(j).toString().equals("cAcctGUID")) {
						m.put("cAcctGUID", acctMap.get(sheet.getCell(j, i).getContents().trim()));
					}else if(titleMap.get(j).toString().equals("iTaxAmount")){
						BigDecimal iTaxAmount = new BigDecimal(sheet.getCell(j,i).getContents().trim());
						// Rounding mode 4 is BigDecimal.ROUND_HALF_UP: with 2 decimals, 3.456 is
						// stored as the string 3.46.
						m.put("iTaxAmount", iTaxAmount.setScale(TaxAmtDecLen, 4).toString());
					}
				}else{
					// Unflagged cMatName columns fill the material fields from the material table,
					// matched by exact, untrimmed name.
					if(sheet.getCell(j, 2).getContents().equalsIgnoreCase("cMatName")){
						m.put("cMatCode", matNameMap.get(sheet.getCell(j,i).getContents()).get("cMatCode"));
						m.put("cMatName", matNameMap.get(sheet.getCell(j,i).getContents()).get("cMatName"));
						m.put("cSpec", matNameMap.get(sheet.getCell(j,i).getContents()).get("cSpec"));

						m.put("cUnitName", matNameMap.get(sheet.getCell(j,i).getContents()).get("cUnitName"));
						m.put("iTaxRate", matNameMap.get(sheet.getCell(j,i).getContents()).get("iTaxRate"));
						m.put("cChecker","1");
						m.put("cPayee", "1");
					}
					// One bill code a row, drawn at its first hidden column.
					if (m.get("cBillCode") == null) {
						m.put("cBillCode", getBillCode());
					}
				}
			}
			m.put("cGUID", SimpleKey.getInstance().genKey());
			datas.add(m);
		}
		return datas;
	}
	public abstract List<String> serviceimportData(List<Map> datas,DbSvr db) ;
	
	protected Map getCustNoMap(String tableName) {
		Map custNoMap = new HashMap();
		// Registration codes map to cGUID; duplicate codes keep the last row returned.
		List<Map> list = db.getListResult("select cRegCode,cGUID from "+tableName,new Object[] {});
		for (Map m : list) {
			custNoMap.put(m.get("cRegCode"), m.get("cGUID"));
		}
		return custNoMap;
	}

	protected Map<String,Map>  getMaterialList(String tableName){
		Map materMap = new HashMap();
		// Each row is kept whole and keyed by name, so duplicate names keep the last; cUnitName is
		// the cUnitGUID value under a second alias, and iTaxRate comes back as text.
		List<Map> list = db.getListResult("select cMatCode, cMatName, cSpec,cUnitGUID,cUnitGUID cUnitName,cast(iTaxRate AS varchar(max)) iTaxRate from "+tableName,new Object[]{});
		for(Map o : list){
			materMap.put(o.get("cMatName").toString(),o);
		}
		return materMap;
	}

	protected String getBillCode(){
		String billCode = "";
		// A static TO prefix and a yyyyMMdd date prefix, as the factory name states.
		BusinessKey kg = BusinessKey.initAsStaticAndDatePrefixKey("TO", "yyyyMMdd", 4);
		billCode = kg.genKey(null);
		return billCode;
	}

	protected String getInvoiceResult(String cCode, String cInvoiceCode) {
		String result = "";
		// Both numbers are stored encrypted, so they are compared after DecryptByKey through
		// EncryptUtil.query; with several matches the last cGUID wins, and no match returns the
		// empty string.
		Eso eso = new Eso("select cGUID from TX_OutputVATInvoice where cast (DecryptByKey(cCode) AS varchar(max))=? and cast (DecryptByKey(cInvoiceCode) AS varchar(max))=?",
				new String[]{cCode, cInvoiceCode});
		List<Map> list = EncryptUtil.query(db, eso);
		for (Map m : list) {
			result = m.get("cGUID").toString();
		}
		return result;
	}
	protected Map getVouTypeMap() {
		Map vouTypeMap = new HashMap();
		List<Map> list = db.getListResult("select cGUID,cName from GL_VoucherType",new Object[] {});
		for (Map m : list) {
			vouTypeMap.put(m.get("cName"), m.get("cGUID"));
		}
		return vouTypeMap;
	}
	protected Map getAcctMap() {
		Map acctMap = new HashMap();
		String iVatTaxSign = null;
		// Receiving vouchers read accounts with tax sign 6, payment vouchers sign 2; any other
		// table returns null rather than an empty map.
		if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
			iVatTaxSign = "6";
		} else if (tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
			iVatTaxSign = "2";
		} else {
			return null;
		}
		List<Map> list = db.getListResult("select cCode,cAcctGUID from TX_TXACCOUNT where iVatTaxSign = ?",
				new Object[]{iVatTaxSign});
		for (Map m : list) {
			acctMap.put(m.get("cCode"), m.get("cAcctGUID"));
		}
		return acctMap;
	}
	protected boolean hasSum(Object iYear,Object iMonth){
		// True when at least one row of tableName for that year and month has a non-blank
		// cSumOutVATID.
		return db.getNumberResult("select count(1) from "+tableName+" where iYear = ? and iMonth = ? and cSumOutVATID is not null and cSumOutVATID != ''",new Object[]{iYear,iMonth}).intValue()>0;
	}
}
