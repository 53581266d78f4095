/*
 * Imports VAT invoices into either the input or the output invoice table from three sources: one
 * Excel sheet, two Excel sheets (headers on the first and lines on the second, output table only),
 * or an XML document. Each source becomes a list of field maps, and importData or
 * importDataFromTemplate then passes each invoice through checkData before writing it. Throughout,
 * an invoice is identified by the key "cCode-cInvoiceCode", which groups line maps under their
 * header, detects duplicates and chooses between update and insert. The counters importOKNum and
 * importErrorNum are instance fields, so they keep growing across calls on the same object and are
 * returned with the error messages.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.plugin.InvAdjust;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SQLTypeMapping;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class InvoImportService extends ImportService {
	/**
	 * tableName selects the target table and the validation rules checkData applies. cover is
	 * compared as text with "true" and "false". db serves every query and write made here.
	 */
	InvoImportService(String tableName, String cover, DbSvr db) {
		this.tableName = tableName;
		this.cover = cover;
		this.db = db;
	}

	/**
	 * 导入成功的数量
	 */
	public int importOKNum = 0;

	/**
	 * 导入失败的数量
	 */
	public int importErrorNum = 0;

	/**
	 * Used only in checkData, where compDate above zero on the invoice date and check date adds an
	 * ordering message.
	 */
	InvAdjust iaj = new InvAdjust();

	/**
	 * 根据导入的模板导入发票
	 * 
	 * @param rwb
	 *            导入的工作簿
	 * @param formid
	 *            表单标识
	 * @return 导入结果
	 */
	@Override
	public Map<String, Object> importFromTemplate(Workbook rwb, String formid) {
		// Only sheet 0 is read. getTitleMap relates that sheet's column headings to field names
		// for formid, and getImportData builds one map per data row from them.
		Sheet sheet = rwb.getSheet(0);
		Map titleMap = getTitleMap(sheet, formid);
		List<Map> datas = getImportData(sheet, titleMap);
		return importData(datas);
	}

	/**
	 * Header rows come from sheet 0 and, for the output table only, line rows come from sheet 1.
	 * Each line is merged with its header by matching cCode and cInvoiceCode, so
	 * importDataFromTemplate receives one merged map per line and groups those maps back into
	 * invoices.
	 */
	@Override
	public Map importFromTemplateTaxAmtDec(Workbook rwb, String formid) {
		Sheet sheet = rwb.getSheet(0);
		Sheet lineSheet = null;
		Map titleMap = getTitleMap(sheet, formid);
		Map lineTitleMap = null;
		List<Map> datas = getImportDataTaxAmtDec(sheet, titleMap, true);
		List<Map> lineDatas = null;

		/** 合拼主子表后的数据 */
		List<Map> finaldatas = new ArrayList<Map>();
		// These three checks run in order: fetch sheet 1, then its title map, then its rows. For
		// any other table lineDatas stays null, and the header rows pass through unchanged at the
		// else-if below.
		if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
			lineSheet = rwb.getSheet(1);
		}
		if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
			lineTitleMap = getTitleMap(lineSheet, formid);
		}
		if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
			lineDatas = getImportDataTaxAmtDec(lineSheet, lineTitleMap, true);
		}
		// For each line the line's own fields are copied first, and the matching header's fields
		// then overwrite any shared keys. For example, if both maps have iTaxRate, the header
		// value wins. A header without cCode or cInvoiceCode never matches any line.
		if (null != datas && null != lineDatas) {
			for (Map line : lineDatas) {
				Map finaldataMap = new HashMap();
				finaldataMap.putAll(line);
				for (Map m : datas) {
					if (m.get("cCode") != null && m.get("cInvoiceCode") != null && line.get("cCode") != null
							&& line.get("cInvoiceCode") != null && line.get("cCode").equals(m.get("cCode"))
							&& line.get("cInvoiceCode").equals(m.get("cInvoiceCode"))) {
						// The header's cGUID is removed so that the merged map keeps the line's
						// own cGUID. This changes the header map inside datas, so a later line
						// that matches the same header also gets no header cGUID.
						m.remove("cGUID");
						finaldataMap.putAll(m);
						// Only the first matching header is used. A line with no match is still
						// added, carrying only its own fields.
						break;
					}
				}
				finaldatas.add(finaldataMap);
			}
		} else if (null != datas) {
			// Without line data the header rows are imported as they stand, one map per invoice.
			finaldatas.addAll(datas);
		}
		return importDataFromTemplate(finaldatas);
	}

	/**
	 * 根据导入的数据导入发票
	 * 
	 * @param doc
	 *            导入的XML文档
	 * @return 导入结果
	 */
	@Override
	public Map<String, Object> importFromDocument(Document doc) {
		Map<String, String> titleMap = getTitleMap();
		List<Map> datas = getImportData(doc, titleMap);
		// getImportData has already set iDataSource to "2". This loop overwrites it, so rows from
		// the XML path are stored with "4".
		for (Map m : datas) {
			m.put("iDataSource", "4");
		}
		return importDataFromTemplate(datas);
	}

	/**
	 * Fixed mapping from XML child element names to field names. getImportData ignores child
	 * elements with any other name.
	 */
	private Map<String, String> getTitleMap() {
		Map<String, String> titleMap = new HashMap<String, String>();
		titleMap.put("dm", "cCode");
		titleMap.put("hm", "cInvoiceCode");
		titleMap.put("xf", "cSupTaxNo");
		titleMap.put("kr", "dInvoiceDate");
		titleMap.put("je", "iNTaxAmount");
		titleMap.put("se", "iTaxAmount");
		titleMap.put("rq", "iCheckTime");
		titleMap.put("ds", "iDataSource");
		titleMap.put("bc", "cBillCode");
		titleMap.put("mw", "vPassWord");
		titleMap.put("gd", "FixedAssets");
		return titleMap;
	}

	/**
	 * Builds one map per XML row. Any exception while converting a row is only printed, and that
	 * row is skipped and counted as an error.
	 */
	private List<Map> getImportData(Document doc, Map<String, String> titleMap) {
		List<Map> datas = new ArrayList<Map>();
		// Rows are the "row" children of the root's "data" element. dom4j returns null when the
		// root has no such child, and the iterator call then throws before any row is read.
		Element data = doc.getRootElement().element("data");
		Calendar.getInstance();
		SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// dInvoiceDate arrives as compact yyyyMMdd text and is rewritten with dashes through these
		// two formats. iCheckTime may arrive in either form.
		SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
		// Used as a lookup from the supplier tax number to cSupGUID for each row.
		Map supNoMap = getCustNoMap("CM_Supplier");
		for (Iterator rowIt = data.elementIterator("row"); rowIt.hasNext();) {
			Element row = (Element) rowIt.next();
			Map m = new HashMap();
			for (Iterator fieldIt = row.elementIterator(); fieldIt.hasNext();) {
				Element field = (Element) fieldIt.next();
				// Each known element's text is stored under its mapped field name. If an element
				// name repeats within a row, the later text replaces the earlier.
				if (titleMap.containsKey(field.getName())) {
					m.put(titleMap.get(field.getName()), field.getText());
				}
			}
			// A bill code is drawn from the TO sequence for every row, including rows that the
			// catch below later drops.
			m.put("cBillCode", getBillCode("TO"));
			m.put("iDataSource", "2");
			try {
				// dInvoiceDate is parsed with the compact pattern only. A parse failure jumps to
				// the catch, where the row is counted as an error and skipped.
				if (m.containsKey("dInvoiceDate") && (m.get("dInvoiceDate") != null)
						&& (m.get("dInvoiceDate").toString().trim().length() > 0)) {
					m.put("dInvoiceDate", dashDateFormat.format(compactDateFormat.parse(m.get("dInvoiceDate").toString())));
				}
				if (m.containsKey("iCheckTime") && (m.get("iCheckTime") != null)
						&& (m.get("iCheckTime").toString().trim().length() > 0)) {
					// Text containing a dash is parsed with the dashed pattern; any other text
					// uses the compact pattern. Both cases are rewritten in dashed form, so
					// TaxUtil.getYearAndMonth always receives dashed text.
					if (m.get("iCheckTime").toString().contains("-")) {
						Date iCheckTime = dashDateFormat.parse(m.get("iCheckTime").toString());
						m.put("iCheckTime", dashDateFormat.format(iCheckTime));
					} else {
						Date iCheckTime = compactDateFormat.parse(m.get("iCheckTime").toString());
						m.put("iCheckTime", dashDateFormat.format(iCheckTime));
					}
					// iYear and iMonth come from the check date. Without a check date both are set
					// to empty strings, and checkData then reports them as missing.
					Map<String, Object> yearMonthMap = TaxUtil.getYearAndMonth(m.get("iCheckTime").toString());
					m.put("iYear", yearMonthMap.get("iYear"));
					m.put("iMonth", yearMonthMap.get("iMonth"));
				} else {
					m.put("iYear", "");
					m.put("iMonth", "");
				}
				if (m.containsKey("cSupTaxNo")) {
					m.put("cSupGUID", supNoMap.get(m.get("cSupTaxNo")));
				}
				if (m.containsKey("vPassWord") && (m.get("vPassWord") != null)
						&& (m.get("vPassWord").toString().trim().length() > 0)) {
					m.put("vPassWord", m.get("vPassWord").toString().trim());
				}
				if (m.containsKey("FixedAssets") && (m.get("FixedAssets") != null)
						&& (m.get("FixedAssets").toString().trim().length() > 0)) {
					// Two fixed texts become the codes "1" and "-1". Any other non-blank value is
					// kept trimmed, and checkData later rejects it unless it is already "1" or
					// "-1".
					if (m.get("FixedAssets").toString().trim().equals("\u56fa\u5b9a\u8d44\u4ea7")) {
						m.put("FixedAssets", "1");
					} else if (m.get("FixedAssets").toString().trim().equals("\u4e0d\u662f\u56fa\u5b9a\u8d44\u4ea7")) {
						m.put("FixedAssets", "-1");
					} else {
						m.put("FixedAssets", m.get("FixedAssets").toString().trim());
					}
				}
				BigDecimal iNTaxAmount = new BigDecimal("0");
				BigDecimal iTaxAmount = new BigDecimal("0");
				// The rate is derived only when both amounts are present: iTaxRate = iTaxAmount /
				// iNTaxAmount, rounded half-up to A6_TX_TaxRateDecLen digits, or to 2 digits when
				// that preference is null. For example, tax 13.00 over net 100.00 gives 0.13. A
				// zero net amount leaves iTaxRate unset.
				if (m.containsKey("iNTaxAmount") && (m.get("iNTaxAmount") != null) && (m.get("iNTaxAmount").toString().trim().length() > 0)
						&& m.containsKey("iTaxAmount") && (m.get("iTaxAmount") != null) && (m.get("iTaxAmount").toString().trim().length() > 0)) {
					iNTaxAmount = new BigDecimal(m.get("iNTaxAmount").toString());
					iTaxAmount = new BigDecimal(m.get("iTaxAmount").toString());
					if (iNTaxAmount.compareTo(BigDecimal.ZERO) != 0) {
						if (Prefer.get("A6_TX_TaxRateDecLen") != null) {
							m.put("iTaxRate",
									iTaxAmount.divide(iNTaxAmount, Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen")), BigDecimal.ROUND_HALF_UP));
						}else{
							m.put("iTaxRate",
									iTaxAmount.divide(iNTaxAmount, 2, BigDecimal.ROUND_HALF_UP));
						}
					}
					// The red flag is 0 for a positive tax amount and 1 for zero or a negative
					// amount; for example, tax 0 gives 1.
					if (iTaxAmount.compareTo(BigDecimal.ZERO) > 0)
						m.put("iRedInvo", 0);
					else
						m.put("iRedInvo", 1);
				}
				// This repeats the flag rule whenever iTaxAmount is present on its own, so
				// iRedInvo is set even when iNTaxAmount is blank.
				if (m.containsKey("iTaxAmount") && (m.get("iTaxAmount") != null)
						&& (m.get("iTaxAmount").toString().trim().length() > 0)) {
					iTaxAmount = new BigDecimal(m.get("iTaxAmount").toString());
					if (iTaxAmount.compareTo(BigDecimal.ZERO) > 0)
						m.put("iRedInvo", 0);
					else
						m.put("iRedInvo", 1);
				}
				// Every XML row gets these fixed values: invoice category 1, status 1, check
				// result 1, deduction -1 and a new cGUID.
				m.put("iTaxInvoCat", 1);
				m.put("iStatus", 1);
				m.put("iCheckResult", 1);
				m.put("iDeduction", -1);
				m.put("cGUID", SimpleKey.getInstance().genKey());
			} catch (Exception e) {
				e.printStackTrace();
				importErrorNum = importErrorNum + 1;
				continue;
			}
			datas.add(m);
		}
		return datas;
	}

	/**
	 * Imports rows whose keys are already field names. For the output table, every candidate
	 * invoice line is first loaded through the outputInit.getSaInvoice_line query and grouped by
	 * "cCode-cInvoiceCode". Each header row then receives its group as "list", is checked by
	 * checkData, and is either turned into an update statement or written at once.
	 */
	@Override
	public Map<String, Object> importData(List<Map> datas) {
		int rowNum = 1;
		List<String> errors = new ArrayList<String>();
		String updateFields = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		List<Map> cCustListMap = new ArrayList<Map>();

		List<NoCaseProxyMap> importData = new ArrayList<NoCaseProxyMap>();

		List<Map> lineData = new ArrayList<Map>();

		Map<String, List> lineMap = new HashMap<String, List>();

		/** 查询存货档案 */
		getMaterialList("CM_Material");

		if (tableName.equals("TX_OutputVATInvoice")) {
			// This named query takes no parameters, so all lines it returns are loaded, whichever
			// invoices are being imported.
			lineData = DbSvr.getDbService(null).queryIdForList("outputInit.getSaInvoice_line", new String[0]);
			if (null != lineData) {
				for (Map map : lineData) {
					// dealMap doubles single quotes and turns every non-null value into text.
					// changeValue then sets each listed field to "0" when its text contains "0E",
					// as a zero BigDecimal printed as 0E-8 does.
					map = dealMap(map);
					map = changeValue(map, "iTotal_F2");
					map = changeValue(map, "iTaxRate");
					map = changeValue(map, "iPrice");
					map = changeValue(map, "ipaymenttotal_f");
					map = changeValue(map, "icheckamt_f");
					map = changeValue(map, "iamt");
					map = changeValue(map, "itax");
					map = changeValue(map, "iamt_f");
					map = changeValue(map, "ilastamt_f");
					map = changeValue(map, "itotal_f");
					map = changeValue(map, "intaxamount");
					map = changeValue(map, "itaxamount");

					// Each loaded line gets a fresh cGUID and the fixed flags iRebateLevied and
					// iDutiable set to "1".
					map.put("cGUID", SimpleKey.getInstance().genKey());
					map.put("iRebateLevied", "1");
					map.put("iDutiable", "1");
					// ObjectUtils.toString turns null into "", so a line missing both fields is
					// filed under "-".
					String key = ObjectUtils.toString(map.get("cCode")) + "-" + ObjectUtils.toString(map.get("cInvoiceCode"));
					// The first line for a key starts a new list and the else branch appends to
					// it. Only the first line of each invoice also runs its computed iTaxPrice
					// through changeValue.
					if (lineMap.get(key) == null) {
						List<NoCaseProxyMap> lineList = new ArrayList<NoCaseProxyMap>();
						if (null != map.get("iTotal_F2")) {
							/** 始化价税合计 */
							map.put("iTotal", map.get("iTotal_F2"));
						}
						// iTaxPrice = iPrice × (1 + iTaxRate / 100). For example, price 10 at rate
						// 13 gives 10 + 10 × 0.13 = 11.30. It is computed only when iTotal_F2 is
						// also present.
						if (null != map.get("iTaxRate") && null != map.get("iPrice") && null != map.get("iTotal_F2")) {
							/** 初始化含税单价 */
							BigDecimal iPriceBigDecimal = new BigDecimal(map.get("iPrice").toString());// 单价
							BigDecimal iTaxRateBigDecimal = new BigDecimal(map.get("iTaxRate").toString());
							map.put("iTaxPrice",
									iPriceBigDecimal.add(iPriceBigDecimal.multiply(iTaxRateBigDecimal.divide(new BigDecimal("100")))));
							map = changeValue(map, "iTaxPrice");
						}
						// cUnitName is given the value of cunitguid.
						if (null != map.get(("cunitguid"))) {
							map.put("cUnitName", map.get("cunitguid"));
						}
						lineList.add(new NoCaseProxyMap(map));
						lineMap.put(key, lineList);
					} else {
						if (null != map.get("iTotal_F2")) {
							/** 始化价税合计 */
							map.put("iTotal", map.get("iTotal_F2"));
						}
						if (null != map.get("iTaxRate") && null != map.get("iPrice") && null != map.get("iTotal_F2")) {
							/** 初始化含税单价 */
							BigDecimal iPriceBigDecimal = new BigDecimal(map.get("iPrice").toString());// 单价
							BigDecimal iTaxRateBigDecimal = new BigDecimal(map.get("iTaxRate").toString());
							map.put("iTaxPrice",
									iPriceBigDecimal.add(iPriceBigDecimal.multiply(iTaxRateBigDecimal.divide(new BigDecimal("100")))));
						}
						if (null != map.get(("cunitguid"))) {
							map.put("cUnitName", map.get("cunitguid"));
						}
						lineMap.get(key).add(new NoCaseProxyMap(map));
					}
				}
			}
		}
		/*** 判断客户是否存在，并且获取客户的纳税登记号（供导入时赋值cCustGUID） **/
		cCustListMap = db.getListResult("select cGUID,cRegCode from cm_customer", new Object[0]);
		// Maps each customer's registration code to its cGUID; when two customers share a code,
		// the last one read wins. The insert branch below uses it to fill cCustGUID from a row's
		// cCustTaxNo.
		Map cCustMap = new HashMap();
		if (cCustListMap != null && cCustListMap.size() > 0) {
			for (Map m : cCustListMap) {
				cCustMap.put(m.get("cRegCode"), m.get("cGUID"));
			}
		}

		// A CodeException from a row is rethrown unchanged. Any other failure outside a row
		// becomes invoiceImportException.
		try {
			// Empty input returns the current counters and an empty error list without writing
			// anything.
			if (datas == null || datas.size() == 0) {
				Map<String, Object> errMap = new HashMap<String, Object>();
				errMap.put("importOKNum", importOKNum);
				errMap.put("importErrorNum", importErrorNum);
				errMap.put("errors", errors);
				return errMap;
			}

			Crud crud = null;
			/** 查询数据库中已经存在的发票号码 */
			List<String> invCodeList = getInvCodeList();
			// 保存修改数据时需要
			List<Eso> updateEsos = new ArrayList<Eso>();

			/** 获取头字段数组 */
			Map firstRow = datas.get(0);
			// The column list is taken from the first row's keys in their iteration order. Values
			// are then read from each row by those names, so a key missing from a later row is
			// written as null and extra keys are ignored.
			int colSize = firstRow.size();
			String fieldArray[] = new String[colSize];
			int i = 0;
			for (Object key : firstRow.keySet()) {
				fieldArray[i] = key.toString();
				i++;
			}
			// For example, keys cGUID, cCode and cInvoiceCode give "cGUID;cCode;cInvoiceCode".
			String insertFields = StringUtil.join(fieldArray, ';');
			/* 导入快票信息时,在插入字段中加cCustGUID */
			if (!insertFields.contains("cCustGUID") && tableName != null && !"".equals(tableName) && "TX_OutputVATInvoice".equalsIgnoreCase(tableName)) {
				// This extra last column lines up with the extra last slot of insertValuesForKP
				// below.
				insertFields += ";cCustGUID";
			}

			// 保存修改数据时需要以";"组合字段集合
			if (insertFields.contains("cGUID;")) {
				// updateFields is insertFields with cGUID removed. The three cases cover cGUID
				// followed by another field, cGUID last, and cGUID alone. For example,
				// "cCode;cGUID;cInvoiceCode" becomes "cCode;cInvoiceCode".
				updateFields = insertFields.replace("cGUID;", "");
			} else if (insertFields.contains(";cGUID")) {
				updateFields = insertFields.replace(";cGUID", "");
			} else if (insertFields.contains("cGUID")) {
				updateFields = insertFields.replace("cGUID", "");
			}

			// Rows are handled one at a time. Any exception inside a row stops the whole import
			// with invoiceDoInvTimeException carrying rowNum, and rows written before it stay
			// written.
			for (Map row : datas) {
				try {
					if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
						row = dealMap(row);
					}
					String key = ObjectUtils.toString(row.get("cCode")) + "-" + ObjectUtils.toString(row.get("cInvoiceCode"));
					// Input-table rows get a TI bill code and FixedAssets forced to "-1". All
					// other tables get a TO bill code.
					if (tableName.equals("TX_InputVATInvoice")) {
						row.put("cBillCode", getBillCode("TI"));
						row.put("FixedAssets", "-1");
					} else {
						row.put("cBillCode", getBillCode("TO"));
					}

					// The value of cDefine11 is moved to cAccount, and the old key is removed.
					row.put("cAccount", row.get("cDefine11"));
					row.remove("cDefine11");

					// MathContext(0) means unlimited precision, so a fraction 0.13 becomes 13.00.
					// A missing iTaxRate makes toString throw, which aborts the import through the
					// row catch.
					BigDecimal iTaxRate = new BigDecimal(row.get("iTaxRate").toString());
					row.put("iTaxRate", iTaxRate.multiply(new BigDecimal("100"), new MathContext(0)));
					row.put("iRebateLevied", "1");
					row.put("iDutiable", "1");
					// Attaches the lines loaded above for this key, or null when there are none or
					// the table is not the output table.
					row.put("list", lineMap.get(key));
					// When cover is exactly "true", checkData may already delete the stored
					// invoice with this key before this method writes anything.
					List<String> rowErrors = checkData(row);
					// The message built from the template carries the updated error count, cCode
					// and cInvoiceCode, and is followed by the row's own messages.
					if (rowErrors != null && rowErrors.size() > 0) {
						importErrorNum = importErrorNum + 1;
						errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn",
								new Object[] { Integer.valueOf(importErrorNum), row.get("cCode"), row.get("cInvoiceCode") }));
						errors.addAll(rowErrors);
						rowNum++;
						continue;
					} else {
						/* 如果不允许覆盖,则发票代码和号码不能重复 */
						if (cover.equalsIgnoreCase("false")
								&& invCodeList.contains(key)) {
							// invCodeList holds both the keys stored in the table and the keys
							// inserted earlier in this batch, so a repeated key is rejected here
							// with a fixed message.
							importErrorNum = importErrorNum + 1;
							errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn",
									new Object[] { Integer.valueOf(importErrorNum), row.get("cCode"), row.get("cInvoiceCode") }));
							errors.add("\u53d1\u7968\u53f7\u7801\u91cd\u590d");
							rowNum++;
							continue;
						}
						// With cover exactly "true" both tables take the insert branch, after
						// checkData has deleted the old row. Other spellings of true update the
						// output invoice keyed by cCode and cInvoiceCode.
						if (cover.equalsIgnoreCase("true") && !"true".equals(cover) && invCodeList.contains(key) && !tableName.equals("TX_InputVATInvoice")) {
							/**
							 * 设定插入参数值
							 */
							Object insertValues[] = new Object[colSize - 1];
							// The update values skip cGUID, so the array has colSize - 1 slots in
							// fieldArray order. dInvoiceDate is parsed into a Date using
							// yyyy-MM-dd.
							int colNum = 0;

							for (String col : fieldArray) {
								if (col.equalsIgnoreCase("cGUID"))
									continue;
								if (col.equalsIgnoreCase("dInvoiceDate")) {
									insertValues[colNum] = sdf.parse(row.get(col).toString());
								} else {
									insertValues[colNum] = row.get(col);
								}
								colNum++;
							}
							crud = new Crud(tableName);
							// When updateFields ends with the appended cCustGUID but the value
							// array has no slot for it, that last name is cut off so names and
							// values match in count.
							if (updateFields != null && (updateFields.split(";").length != insertValues.length) && (updateFields.endsWith(";cCustGUID"))) {
								updateFields = updateFields.substring(0, updateFields.lastIndexOf(";"));
							}
							crud.define(updateFields, insertValues);
							// The update matches on code and number rather than cGUID, and the
							// statement is only added to updateEsos.
							crud.defineCondition("cCode;cInvoiceCode", new Object[] { row.get("cCode"), row.get("cInvoiceCode") });
							updateEsos.add(crud.getUpdateEso());
						} else {

							/**
							 * 设定插入参数值
							 */
							Object insertValues[] = new Object[colSize];
							// insertValuesForKP has one more slot than the column count, and that
							// last slot takes cCustGUID for the output table.
							Object insertValuesForKP[] = new Object[colSize + 1];
							int colNum = 0;

							for (String col : fieldArray) {
								if (col.equalsIgnoreCase("dInvoiceDate")) {
									insertValues[colNum] = sdf.parse(row.get(col).toString());
									insertValuesForKP[colNum] = sdf.parse(row.get(col).toString());
								} else {
									insertValues[colNum] = row.get(col);
									insertValuesForKP[colNum] = row.get(col);
								}
								colNum++;
							}

							crud = new Crud(tableName);

							// 导入快票信息时,在参数最后赋值为与之对应的cCustGUID
							if (tableName != null && !"".equals(tableName) && "TX_OutputVATInvoice".equalsIgnoreCase(tableName)) {
								if (cCustMap != null && cCustMap.size() > 0) {
									// cCustGUID is looked up by the row's cCustTaxNo among
									// customer registration codes. An empty customer map gives
									// null.
									insertValuesForKP[colNum] = cCustMap.get(row.get("cCustTaxNo"));
								} else {
									insertValuesForKP[colNum] = null;
								}
								crud.define(insertFields, insertValuesForKP);
							} else {
								crud.define(insertFields, insertValues);
							}
							// importData holds only this row, because it is cleared after each
							// write below.
							importData.add(new NoCaseProxyMap(row));

							// The statement for the input table covers every column that
							// SQLTypeMapping.blindDefine returns for it. Each value is bound as
							// its text form, and ObjectUtils.toString gives "" for null.
							if (tableName.equals("TX_InputVATInvoice")) {
								List<Eso> list = new ArrayList<Eso>();
								String insertSQL = "insert into TX_InputVATInvoice (tableFields) values (fieldValues)";
								StringBuffer field = new StringBuffer();
								StringBuffer value = new StringBuffer();
								List<Object> params = new ArrayList<Object>();
								String[] fields = SQLTypeMapping.blindDefine("TX_InputVATInvoice", db);
								String cSupTaxNo = "";
								for (NoCaseProxyMap item : importData) {
									for (int x = 0; x < fields.length; x++) {
										field.append(fields[x]).append(",");
										value.append("?,");
										params.add(ObjectUtils.toString(row.get(fields[x])));
									}
									// The regex removes the trailing comma left by the append
									// loop, for example "a,b," becomes "a,b".
									insertSQL = insertSQL.replace("tableFields", field.toString().replaceAll(",$", ""));
									insertSQL = insertSQL.replace("fieldValues", value.toString().replaceAll(",$", ""));
									list.add(new Eso(insertSQL, params.toArray()));
								}
								db.executeAllEso(list);
							} else {
								// betchSave writes the header and its lines. Afterwards the
								// header's cBillCode is rewritten with a new cTimeStamp, and each
								// line's cHeadGUID, read back from the line map, is set with a new
								// timestamp, all matched by cGUID.
								EncryptService es = new EncryptService();
								es.betchSave(db, importData, "TX_OutputVATInvoice", "TX_OutputVATInvoiceLine");
								if (importData != null && importData.size() > 0) {
									Iterator it = importData.iterator();
									while (it.hasNext()) {
										NoCaseProxyMap m = (NoCaseProxyMap) it.next();
										db.execute(new Eso("update TX_OutputVATInvoice set cBillCode = ?,cTimeStamp=? where cGUID=?",
												new Object[] { m.get("cBillCode"), Guid.g(), m.get("cGUID") }));
										List<Map> listL = (List<Map>) m.get("list");
										if (listL != null && listL.size() > 0) {
											for (Map headLine : listL) {
												db.execute(new Eso("update TX_OutputVATInvoiceLine set cHeadGUID=?,cTimeStamp=? where cGUID=?", new Object[] {
														headLine.get("cHeadGUID"), Guid.g(), headLine.get("cGUID") }));
											}
										}
									}
								}
							}
							// The key is added only after a successful insert.
							importData.clear();
							// Records the code and number so that a repeat later in the same
							// batch is treated as existing.
							invCodeList.add(key);// 防止同一批中
																			// 有重复发票参入
						}
						// Both the update branch and the insert branch count as success.
						importOKNum = importOKNum + 1;
						rowNum++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new CodeException("ftcVaInvoiceException.invoiceDoInvTimeException", new String[] { rowNum + "" });
				}
			}
			// Same result shape as the empty-input return: the two counters and the error
			// messages.
			Map<String, Object> errMap = new HashMap<String, Object>();
			errMap.put("importOKNum", importOKNum);
			errMap.put("importErrorNum", importErrorNum);
			errMap.put("errors", errors);

			return errMap;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CodeException) {
				throw (CodeException) e;
			} else {
				throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
			}
		}

	}

	/**
	 * Imports rows in which each map may hold both header and line fields. Null or empty input
	 * returns null rather than a result map. Rows are grouped by key in first-seen order. Each
	 * group becomes one invoice whose header fields are copied from its first row and whose "list"
	 * holds all its rows. Each invoice is checked and, if valid, written straight away.
	 */
	public Map<String, Object> importDataFromTemplate(List<Map> datas) {
		if (CollectionUtils.isEmpty(datas))
			return null;
		int rowNum = 1;
		List<String> errors = new ArrayList<String>();
		// If Prefer.get returns null or non-integer text here, parseInt throws before the try, so
		// the caller gets a NumberFormatException instead of a CodeException.
		int TaxAmtDecLen = Integer.parseInt(Prefer.get("A6_TX_TaxAmtDecLen"));
		int NTaxAmtDecLen = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		/** 获取客户，纳税识别号，电话和账号的MAP */
		Map<String, Map> cCustTelAccMap = getCustTelAndAccountMap();

		List<NoCaseProxyMap> importData = new ArrayList<NoCaseProxyMap>();
		try {

			/**
			 * 去除不需要导入的列
			 */

			String[] cols = new String[] { "cEmpName", "iCheckAMT_F", "cAuditStatusName", "cAuditorName", "iRedFlag", "cCurName", "iTotal_F", "cCreatorName",
					"iAMT_F", "cSInvTypeName", "cDeptName", "iPaymentTotal_F", "cPayMentName", "cDefine13", "iRedFlagName", "iLastAMT_F", "cInvalidName",
					"cDepName", "auditStatusName", "cCusName", "iLastTotal_F", "redName", "iTotal_F", "cCreatorName", "iAMT_F", "iPaymentTotal_F",
					"iPayTotal_F", "settleState", "cInvType" };

			// Display-only columns are removed from every row. iTaxRate is then scaled by 100. A
			// non-numeric rate is printed and left as is. A missing rate throws a
			// NullPointerException, which this catch does not take, so the outer catch turns it
			// into invoiceImportException.
			for (Map map : datas) {
				for (String key : cols) {
					map.remove(key);
				}
				try {
					BigDecimal iTaxRate = new BigDecimal(map.get("iTaxRate").toString());
					map.put("iTaxRate", iTaxRate.multiply(new BigDecimal("100"), new MathContext(0)));

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			/** 获取头字段数组 */
			Map firstRow = datas.get(0);
			String fieldArray[] = new String[firstRow.size()];
			int i = 0;
			for (Object key : firstRow.keySet()) {
				fieldArray[i] = key.toString();
				i++;
			}
			Map lineMap = new LinkedHashMap();
			for (Map row : datas) {
				// Both parts of the key are required. A null value throws, and the outer catch
				// ends the import.
				String cCode = row.get("cCode").toString();// 发票代码
				String cInvoiceCode = row.get("cInvoiceCode").toString();// 发票号码
				BigDecimal iNTaxAmount = null;
				BigDecimal iTaxRate = null;
				// 计算发票税额
				try {
					// Each row's tax is recomputed from its net amount and the rate, which is now
					// a percentage. For example, net 200 at rate 13 gives 200 × 13 / 100 = 26.
					iNTaxAmount = new BigDecimal(row.get("iNTaxAmount").toString());
					iTaxRate = new BigDecimal(row.get("iTaxRate").toString());
					row.put("iTaxAmount", iNTaxAmount.multiply(iTaxRate).divide(new BigDecimal("100")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String key = cCode + "-" + cInvoiceCode;
				// 转义字符串中的单引号
				if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
					row = dealMap(row);
				}
				// LinkedHashMap keeps the invoices in the order their first row appears.
				if (lineMap.get(key) != null) {
					((List) lineMap.get(key)).add(row);
				} else {
					List<Map> lineList = new ArrayList<Map>();
					lineList.add(row);
					lineMap.put(key, lineList);
				}
			}
			List<Map> fapiaoList = new ArrayList<Map>();

			for (Object string : lineMap.keySet()) {
				Map combined = new HashMap();
				// The header is a copy of the group's first row, so header fields such as dates
				// and rates come from that first line.
				combined.putAll((Map) ((List) lineMap.get(string)).get(0));
				combined.put("list", lineMap.get(string));
				fapiaoList.add(combined);
			}

			for (Map map : fapiaoList) {
				if (tableName != null && tableName.equals("TX_OutputVATInvoice")) {
					// dealMap turns every value into text, including "list". The line list is
					// therefore put back from lineMap below before checkData casts it.
					map = dealMap(map);
				}
				map.put("cGUID", SimpleKey.getInstance().genKey());
				if (tableName.equals("TX_OutputVATInvoice")) {
					// Same key scheme as getBillCode, with prefix TO for the output table and TI
					// for any other table.
					map.put("cBillCode", BusinessKey.initAsStaticAndDatePrefixKey("TO", "yyyyMMdd", 4).genKey(null));
				} else {
					map.put("cBillCode", BusinessKey.initAsStaticAndDatePrefixKey("TI", "yyyyMMdd", 4).genKey(null));
				}
				BigDecimal iNTaxAmount = new BigDecimal("0");
				BigDecimal iTaxAmount = new BigDecimal("0");

				String key = ObjectUtils.toString(map.get("cCode")) + "-" + ObjectUtils.toString(map.get("cInvoiceCode"));
				map.put("list", lineMap.get(key));
				List<String> error = checkData(map);
				// Only the size of this list is used, to advance rowNum by the invoice's line
				// count.
				List l = (List) (map.get("list"));
				if ((error.size() == 0)) {
					// When cCustGUID matches a customer, cAddTel and cAccount are filled from that
					// customer's row.
					if (map.get("cCustGUID") != null && cCustTelAccMap.get(map.get("cCustGUID").toString()) != null) {
						map.put("cAddTel", cCustTelAccMap.get(map.get("cCustGUID").toString()).get("ckpfreightaddress"));
						map.put("cAccount", cCustTelAccMap.get(map.get("cCustGUID").toString()).get("caccount"));
					}
					importData.add(new NoCaseProxyMap(map));
					if (tableName.equals("TX_OutputVATInvoice")) {
						for (NoCaseProxyMap item : importData) {
							ArrayList lineArray = new ArrayList();
							lineArray = (ArrayList) item.get("list");
							for (int j = 0; j < lineArray.size(); j++) {
								Map lineRow = new HashMap();
								lineRow = (Map) lineArray.get(j);
								// Every line must have iNTaxAmount and iTax. A missing value
								// throws, and the outer catch ends the import.
								iNTaxAmount = iNTaxAmount.add(new BigDecimal(lineRow.get("iNTaxAmount").toString()));
								iTaxAmount = iTaxAmount.add(new BigDecimal(lineRow.get("iTax").toString()));
							}
						}
						/** 求和后四舍五入 */
						map.put("iTaxAmount", iTaxAmount.setScale(TaxAmtDecLen, BigDecimal.ROUND_HALF_UP));
						map.put("iNTaxAmount", iNTaxAmount.setScale(NTaxAmtDecLen, BigDecimal.ROUND_HALF_UP));
						EncryptService es = new EncryptService();
						es.betchSave(db, importData, "TX_OutputVATInvoice", "TX_OutputVATInvoiceLine");

						if (importData != null && importData.size() > 0) {
							Iterator it = importData.iterator();
							while (it.hasNext()) {
								NoCaseProxyMap m = (NoCaseProxyMap) it.next();
								db.execute(new Eso("update TX_OutputVATInvoice set cBillCode = ?,cTimeStamp=? where cGUID=?",
										new Object[] { m.get("cBillCode"), Guid.g(), m.get("cGUID") }));
								List<Map> listL = (List<Map>) m.get("list");
								if (listL != null && listL.size() > 0) {
									for (Map detailLine : listL) {
										db.execute(new Eso("update TX_OutputVATInvoiceLine set cHeadGUID=?,cTimeStamp=? where cGUID=?", new Object[] {
												detailLine.get("cHeadGUID"), Guid.g(), detailLine.get("cGUID") }));
										// A line with no iQTY has the column explicitly set to
										// null after the save.
										if (detailLine.get("iQTY") == null) {
											db.execute(new Eso("update TX_OutputVATInvoiceLine set iQTY=null where cGUID=?", new Object[] { detailLine
													.get("cGUID") }));
										}
									}
								}
							}
						}

					} else {
						List<Eso> list = new ArrayList<Eso>();
						String insertSQL = "insert into TX_InputVATInvoice (tableFields) values (fieldValues)";
						StringBuffer field = new StringBuffer();
						StringBuffer value = new StringBuffer();
						List<Object> params = new ArrayList<Object>();
						String[] fields = SQLTypeMapping.blindDefine("TX_InputVATInvoice", db);
						String cSupTaxNo = "";
						for (NoCaseProxyMap item : importData) {
							// Amounts are rounded with the same two preferences before the
							// input-table insert is built.
							item.put("iTaxAmount", new BigDecimal(item.get("iTaxAmount").toString()).setScale(TaxAmtDecLen, BigDecimal.ROUND_HALF_UP));
							item.put("iNTaxAmount", new BigDecimal(item.get("iNTaxAmount").toString()).setScale(NTaxAmtDecLen, BigDecimal.ROUND_HALF_UP));
							for (int x = 0; x < fields.length; x++) {
								field.append(fields[x]).append(",");
								value.append("?,");
								params.add(ObjectUtils.toString(item.get(fields[x])));
							}
							insertSQL = insertSQL.replace("tableFields", field.toString().replaceAll(",$", ""));
							insertSQL = insertSQL.replace("fieldValues", value.toString().replaceAll(",$", ""));
							list.add(new Eso(insertSQL, params.toArray()));
						}
						db.executeAllEso(list);
					}
					importData.clear();
					importOKNum = importOKNum + 1;
				} else {
					// A rejected invoice gets a header message with the updated error count, code
					// and number, followed by checkData's messages. Nothing is written for it.
					importErrorNum = importErrorNum + 1;
					errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn",
							new Object[] { Integer.valueOf(importErrorNum), map.get("cCode"), map.get("cInvoiceCode") }));
					errors.addAll(error);
				}
				// rowNum counts source rows, not invoices.
				rowNum = rowNum + l.size();
			}
			Map<String, Object> errMap = new HashMap<String, Object>();
			errMap.put("importOKNum", importOKNum);
			errMap.put("importErrorNum", importErrorNum);
			errMap.put("errors", errors);
			return errMap;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CodeException) {
				throw (CodeException) e;
			} else {
				throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
			}
		}
	}

	/**
	 * 导入数据验证
	 * 
	 * @param m
	 *            一张发票信息
	 * @return 错误信息
	 */
	@Override
	public List<String> checkData(Map<String, Object> m) {
		// Returns validation messages for one invoice; an empty list means it passed. The checks
		// run in this order: period summary (an early return), output-table line totals, a
		// duplicate lookup or the delete flag, required fields, per-field formats, and finally the
		// delete of a stored invoice. That delete is done inside validation, so it is executed
		// before the caller writes the new invoice.
		List<String> errors = new ArrayList<String>();
		String dInvoiceDateS = "";// 开票日期
		String iCheckTimeS = "";// 认证日期
		// 导入验证年、月
		if (StringUtils.isNotBlank(MapUtils.getString(m, "iYear"))) {
			// If a summary already exists for the invoice's year and month, a single fixed message
			// is returned at once and no other check runs. Lower-case iyear and imonth are tried
			// when iYear is blank.
			if (hasSum(m.get("iYear"), m.get("iMonth"))) {
				errors.add("\u53d1\u7968\u6240\u5728\u671f\u95f4\u5df2\u7ecf\u5b58\u5728\u6c47\u603b\u8bb0\u5f55\u3002");
				return errors;
			}
		} else if (null != m.get("iyear") && !m.get("iyear").equals("")) {
			if (hasSum(m.get("iyear"), m.get("imonth"))) {
				errors.add("\u53d1\u7968\u6240\u5728\u671f\u95f4\u5df2\u7ecf\u5b58\u5728\u6c47\u603b\u8bb0\u5f55\u3002");
				return errors;
			}
		}
		// 单据红字判断
		if (m != null && "TX_OutputVATInvoice".equals(tableName) && m.get("iRedInvo") != null && !m.get("iRedInvo").equals("")) {
			// Output-table totals are summed over all lines in "list" when iRedInvo is set.
			List<Map<String, Object>> list = (List<Map<String, Object>>) m.get("list");
			// A flag that is not an integer makes parseInt throw out of checkData.
			int iRedInvo = Integer.parseInt(m.get("iRedInvo").toString());
			// 数量总计
			BigDecimal iqty = new BigDecimal("0");
			// 价税合计总计
			BigDecimal itotal = new BigDecimal("0");
			// 无税金额总计
			BigDecimal iNTaxAmount = new BigDecimal("0");
			// 税额总计
			BigDecimal iTaxAmount = new BigDecimal("0");
			if (list != null && list.size() > 0) {
				for (Map map : list) {
					// Every line needs iNTaxAmount and iTax. A missing iTotal is replaced by net
					// plus tax, and a missing iQTY counts as 0.
					iNTaxAmount = iNTaxAmount.add(new BigDecimal(map.get("iNTaxAmount").toString()));
					iTaxAmount = iTaxAmount.add(new BigDecimal(map.get("iTax").toString()));
					if (map.get("iTotal") != null) {
						itotal = itotal.add(new BigDecimal(map.get("iTotal").toString()));
					} else {
						itotal = itotal.add((new BigDecimal(map.get("iNTaxAmount").toString())).add(new BigDecimal(map.get("iTax").toString())));
					}

					if (map.get("iQTY") != null) {
						iqty = iqty.add(new BigDecimal(map.get("iQTY").toString()));

					} else {
						iqty = iqty.add(new BigDecimal("0"));
					}
				}

				// 基础数据（客户、商品）缺失校验
				List<Map> lines = (List<Map>) m.get("list");
				for (Map line : lines) {
					// materErrorFlag "2" adds a missing-customer message with the line's customer
					// name and tax number. Flag "1" adds a missing-material message with the
					// material name and spec.
					Object materErrorFlag = line.get("materErrorFlag");
					if (materErrorFlag != null && "2".equals(materErrorFlag.toString())) {
						String cCustName = line.get("cCustName").toString();
						String cCustTaxNo = line.get("cCustTaxNo").toString();
						errors.add("\u57fa\u7840\u6570\u636e\u4e2d\uff1a\u5ba2\u6237\u540d\u79f0\u4e3a\"" + cCustName
								+ "\",\u7eb3\u7a0e\u8bc6\u522b\u53f7\u4e3a\"" + cCustTaxNo
								+ "\"\u7684\u4fe1\u606f\u4e0d\u5b58\u5728");
					}
					if (materErrorFlag != null && "1".equals(materErrorFlag.toString())) {
						String cMatName = line.get("cMatName").toString();
						String cSpec = line.get("cSpec").toString();
						errors.add("\u57fa\u7840\u6570\u636e\u4e2d\uff1a\u5546\u54c1\u540d\u79f0\u4e3a\"" + cMatName
								+ "\",\u89c4\u683c\u4e3a\"" + cSpec + "\"\u7684\u4fe1\u606f\u4e0d\u5b58\u5728");
					}
				}

				// Blue invoices (0) need positive quantity and net totals and non-negative tax and
				// gross totals. Red invoices (1) need negative quantity and net totals and
				// non-positive tax and gross totals. For example, a blue invoice whose quantities
				// sum to 0 is rejected. Other flag values skip these checks.
				if (iRedInvo == 0) {
					if (iqty.compareTo(new BigDecimal("0")) <= 0)// 蓝字单据数量和为正
						errors.add("\u84dd\u5b57\u5355\u636e\u6570\u91cf\u548c\u4e3a\u6b63");
					if (iNTaxAmount.compareTo(new BigDecimal("0")) <= 0)// 蓝字单据金额和为正
						errors.add("\u84dd\u5b57\u5355\u636e\u91d1\u989d\u548c\u4e3a\u6b63");
					if (iTaxAmount.compareTo(new BigDecimal("0")) < 0)// 蓝字单据税额和为非负
						errors.add("\u84dd\u5b57\u5355\u636e\u7a0e\u989d\u548c\u4e3a\u975e\u8d1f");
					if (itotal.compareTo(new BigDecimal("0")) < 0)// 蓝字单据价税合计和为非负
						errors.add("\u84dd\u5b57\u5355\u636e\u4ef7\u7a0e\u5408\u8ba1\u548c\u4e3a\u975e\u8d1f");

				} else if (iRedInvo == 1) {
					if (iqty.compareTo(new BigDecimal("0")) >= 0)// 红字单据数量和为负
						errors.add("\u7ea2\u5b57\u5355\u636e\u6570\u91cf\u548c\u4e3a\u8d1f");
					if (iNTaxAmount.compareTo(new BigDecimal("0")) >= 0)// 红字单据金额和为负
						errors.add("\u7ea2\u5b57\u5355\u636e\u91d1\u989d\u548c\u4e3a\u8d1f");
					if (iTaxAmount.compareTo(new BigDecimal("0")) > 0)// 红字单据税额和为非正
						errors.add("\u7ea2\u5b57\u5355\u636e\u7a0e\u989d\u548c\u4e3a\u975e\u6b63");
					if (itotal.compareTo(new BigDecimal("0")) > 0)// 红字单据价税合计和为非正
						errors.add("\u7ea2\u5b57\u5355\u636e\u4ef7\u7a0e\u5408\u8ba1\u548c\u4e3a\u975e\u6b63");
				}
			}
		}
		// 判断非空
		Map<String, String> titleNameMap = new HashMap<String, String>();
		// Column labels used to build the messages below.
		titleNameMap.put("dInvoiceDate", "\u5f00\u7968\u65e5\u671f");
		titleNameMap.put("iCheckTime", "\u8ba4\u8bc1\u65e5\u671f");
		titleNameMap.put("iYear", "\u5e74");
		titleNameMap.put("iMonth", "\u671f\u95f4");
		titleNameMap.put("cCode", "\u53d1\u7968\u4ee3\u7801");
		titleNameMap.put("cInvoiceCode", "\u53d1\u7968\u53f7\u7801");
		titleNameMap.put("iNTaxAmount", "\u65e0\u7a0e\u91d1\u989d");
		titleNameMap.put("iTaxRate", "\u7a0e\u7387");
		titleNameMap.put("iTaxAmount", "\u53d1\u7968\u7a0e\u989d");
		titleNameMap.put("iTaxInvoCat", "\u53d1\u7968\u7c7b\u578b");
		titleNameMap.put("iRedInvo", "\u7ea2\u5b57\u53d1\u7968");
		titleNameMap.put("iStatus", "\u4f5c\u5e9f\u53d1\u7968");
		titleNameMap.put("iRebateLevied", "\u5373\u5f81\u5373\u9000");
		titleNameMap.put("iDutiable",
				"\u8d27\u7269\u3001\u52a0\u5de5\u4fee\u7406\u52b3\u52a1\u3001\u5e94\u7a0e\u670d\u52a1\u6807\u5fd7");
		titleNameMap.put("cSupTaxNo", "\u4f9b\u5e94\u5546\u7eb3\u7a0e\u767b\u8bb0\u53f7");
		titleNameMap.put("cCustTaxNo", "\u5ba2\u6237\u7eb3\u7a0e\u767b\u8bb0\u53f7");
		titleNameMap.put("iCheckResult", "\u8ba4\u8bc1\u7ed3\u679c");
		titleNameMap.put("FixedAssets", "\u56fa\u5b9a\u8d44\u4ea7");
		// Fields that must be non-blank, though the loop below exempts several of them depending
		// on the table and the invoice category.
		List<String> nnCols = new ArrayList<String>();
		/* 不允许为空的字段 */
		nnCols.add("dInvoiceDate");
		nnCols.add("iCheckTime");
		nnCols.add("iYear");
		nnCols.add("iMonth");
		nnCols.add("cInvoiceCode");
		nnCols.add("iNTaxAmount");
		nnCols.add("iTaxRate");
		nnCols.add("iTaxAmount");
		nnCols.add("iTaxInvoCat");
		nnCols.add("iRedInvo");
		nnCols.add("iStatus");
		nnCols.add("cCode");
		nnCols.add("cSupTaxNo");
		nnCols.add("cCustTaxNo");
		nnCols.add("iCheckResult");
		nnCols.add("FixedAssets");
		List<String> numCols = new ArrayList<String>();
		// Fields that must parse as numbers after the cleanup in the entry loop.
		numCols.add("iNTaxAmount");
		numCols.add("iTaxRate");
		numCols.add("iTaxAmount");
		/* 是否为替换操作 */
		String cCode = "";
		String cInvoiceCode = "";
		String cMatCode = "";
		boolean deleteFlag = false;
		for (String key : nnCols) {
			if ("cCode".equals(key)) {
				cCode = CollectionUtil.getStringFromMap(m, key);
			}
			if ("cInvoiceCode".equals(key)) {
				cInvoiceCode = CollectionUtil.getStringFromMap(m, key);
			}
			if ("cMatCode".equals(key)) {
				cMatCode = CollectionUtil.getStringFromMap(m, key);
			}
		}
		// Only the exact, case-sensitive text "true" sets the delete flag. Any other cover value
		// queries the table for the same code and number and adds a fixed message if one is found.
		if ("true".equals(cover)) {
			deleteFlag = true;
		} else {
			Eso cESO = new Eso("select cGUID from " + tableName + " where cCode=? and cInvoiceCode=? ", new Object[] { cCode, cInvoiceCode });
			List existing = this.db.executeQuery(cESO);
			if (existing != null && existing.size() > 0) {
				errors.add("\u53d1\u7968\u7f16\u7801\u91cd\u590d");
			}
		}

		// A non-blank value passes. An empty iCheckTime on the input table, and an empty
		// iNTaxAmount, iYear or iMonth on any table, are always reported. Other fields are
		// reported only when not exempt for the table and when iTaxInvoCat is non-null and not the
		// string "2". For example, an output invoice of category 1 without cCustTaxNo is reported.
		for (String key : nnCols) {

			if ((m.get(key) != null) && (m.get(key).toString().trim().length() != 0))
				continue;
			if (tableName.equalsIgnoreCase("TX_InputVATInvoice") && key.equalsIgnoreCase("iCheckTime")) {
				/* 查看非空字段是否满足要求 */
				errors.add(titleNameMap.get(key.toString()) + "\u5217\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (key.equalsIgnoreCase("iNTaxAmount")) {
				errors.add(titleNameMap.get(key.toString()) + "\u5217\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (key.equalsIgnoreCase("iYear")) {
				errors.add("\u4f1a\u8ba1\u5e74\u4e0d\u80fd\u4e3a\u7a7a\u4e14\u5fc5\u987b\u5728\u9884\u7f6e\u4f1a\u8ba1\u5e74\u4e2d");
			} else if (key.equalsIgnoreCase("iMonth")) {
				errors.add("\u4f1a\u8ba1\u671f\u95f4\u4e0d\u80fd\u4e3a\u7a7a\u4e14\u5fc5\u987b\u5728\u9884\u7f6e\u4f1a\u8ba1\u671f\u95f4\u4e2d");
			} else if (!((tableName.equalsIgnoreCase("TX_OutputVATInvoice") || tableName.contains("IMPORTFROMKP")) && key
					.equalsIgnoreCase("cSupTaxNo"))
					&& !((tableName.equalsIgnoreCase("TX_InputVATInvoice") && key.equalsIgnoreCase("cCustTaxNo")))
					&& !((tableName.equalsIgnoreCase("TX_OutputVATInvoice") && key.equalsIgnoreCase("iCheckTime")))
					&& !((tableName.equalsIgnoreCase("TX_InputVATInvoice") && (key.equalsIgnoreCase("cMatCode") || key.equalsIgnoreCase("cCustTaxNo"))))
					&& !((tableName.equalsIgnoreCase("TX_OutputVATInvoice") && (key.equalsIgnoreCase("cSupTaxNo")
							|| key.equalsIgnoreCase("iCheckResult") || key.equalsIgnoreCase("FixedAssets"))))
					&& (m.get("iTaxInvoCat"))!=null && !(m.get("iTaxInvoCat")).equals("2")) {
				/* 查看非空字段是否满足要求 */
				errors.add(titleNameMap.get(key.toString()) + "\u5217\u4e0d\u80fd\u4e3a\u7a7a");
			}
		}

		// Numeric fields are cleaned up first: parentheses mean negative, and commas and dollar
		// signs are dropped, so "(1,234.50)" becomes "-1234.50". Text that still fails to parse,
		// or a null value, adds a must-be-numeric message and moves on to the next entry.
		Iterator ite = m.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> enrty = (Map.Entry<String, String>) ite.next();
			/**
			 * 数字列验证
			 */
			Object value = enrty.getValue();
			float itaxrate = 0;
			if (numCols.contains(enrty.getKey())) {
				try {
					StringBuffer iNTaxAmount;
					/**
					 * 无税金额处理
					 */
					if (value.toString().contains("(")) {
						iNTaxAmount = new StringBuffer("-"
								+ value.toString().trim().replace(",", "").replace("$", "").replace("(", "").replace(")", ""));
					} else if (value.toString().trim().contains(",") || value.toString().trim().contains("$")) {
						iNTaxAmount = new StringBuffer(value.toString().trim().replace(",", "").replace("$", ""));
					} else {
						iNTaxAmount = new StringBuffer(value.toString().trim());
					}
					BigDecimal b = new BigDecimal(iNTaxAmount.toString());
				} catch (Exception e) {
					errors.add(titleNameMap.get(enrty.getKey().toString()) + "\u5217\u5fc5\u987b\u4e3a\u6570\u503c");
					continue;
				}

				// The sign check applies only to tables other than the output table. A red net
				// amount must be below 0 and a blue one above 0. A missing iRedInvo skips the
				// check.
				if ("iNTaxAmount".equalsIgnoreCase(enrty.getKey().toString())) {
					StringBuffer iNTaxAmount;
					if (null == value || value.toString().trim().length() == 0) {
						continue;
					}

					/**
					 * 无税金额处理
					 */
					if (value.toString().contains("(")) {
						iNTaxAmount = new StringBuffer("-"
								+ value.toString().trim().replace(",", "").replace("$", "").replace("(", "").replace(")", ""));
					} else if (value.toString().trim().contains(",") || value.toString().trim().contains("$")) {
						iNTaxAmount = new StringBuffer(value.toString().trim().replace(",", "").replace("$", ""));
					} else {
						iNTaxAmount = new StringBuffer(value.toString().trim());
					}
					BigDecimal iNTaxAmountB = new BigDecimal(iNTaxAmount.toString());

					/**
					 * 判断无税金额的正负是否和红蓝字发票标志相对应
					 */
					String iRedInvoS = "";
					if (m.get("iRedInvo") == null) {
						continue;
					}
					iRedInvoS = m.get("iRedInvo").toString();
					// 判断金额的正负
					if ("1".equals(iRedInvoS) && !"TX_OutputVATInvoice".equals(tableName)) {
						// 如果是红字单据，金额必须为负
						if (iNTaxAmountB.compareTo(new BigDecimal("0.0")) != -1) {
							errors.add("\u7ea2\u5b57\u53d1\u7968\u7684\u65e0\u7a0e\u91d1\u989d\u5fc5\u987b\u4e3a\u8d1f\u6570");
							continue;
						}
					} else if ("0".equals(iRedInvoS) && !"TX_OutputVATInvoice".equals(tableName)) {
						// 如果是蓝字单据，金额必须为正
						if (iNTaxAmountB.compareTo(new BigDecimal("0.0")) != 1) {
							errors.add("\u84dd\u5b57\u53d1\u7968\u7684\u65e0\u7a0e\u91d1\u989d\u5fc5\u987b\u4e3a\u6b63\u6570");
							continue;
						}
					}
				}
				// A blank tax is reported. Outside the output table, red tax must be zero or below
				// and blue tax zero or above. A missing iRedInvo is reported.
				if ("iTaxAmount".equalsIgnoreCase(enrty.getKey().toString())) {

					StringBuffer iTaxAmount = new StringBuffer("");
					if (null == value || value.toString().trim().length() == 0) {
						errors.add("\u53d1\u7968\u7684\u7a0e\u989d\u4e0d\u80fd\u4e3a\u7a7a");
						continue;
					}
					/**
					 * 税额处理
					 */
					if (value.toString().trim().contains("(")) {
						iTaxAmount = new StringBuffer("-"
								+ value.toString().trim().replace(",", "").replace("$", "").replace("(", "").replace(")", ""));
					} else if (value.toString().trim().contains(",") || value.toString().trim().contains("$")) {
						iTaxAmount = new StringBuffer(value.toString().trim().replace(",", "").replace("$", ""));
					} else {
						iTaxAmount = new StringBuffer(value.toString().trim());
					}
					BigDecimal iTaxAmountB = new BigDecimal(iTaxAmount.toString());
					// 判断税额的正负是否和红蓝字发票标志相对应
					if (m.get("iRedInvo") == null) {
						errors.add("\u8be5\u53d1\u7968\u65e0\u7ea2\u84dd\u5355\u6807\u8bc6");
						continue;
					}
					String iRedInvoS = m.get("iRedInvo").toString();
					// 判断税额的正负
					if ("1".equals(iRedInvoS) && !"TX_OutputVATInvoice".equals(tableName)) {
						// 如果是红字单据，税额不能为正
						if (iTaxAmountB.compareTo(new BigDecimal("0.0")) == 1) {
							errors.add("\u7ea2\u5b57\u53d1\u7968\u7684\u7a0e\u989d\u5fc5\u987b\u4e3a\u975e\u6b63\u6570");
							continue;
						}
					} else if ("0".equals(iRedInvoS) && !"TX_OutputVATInvoice".equals(tableName)) {
						// 如果是蓝字单据，税额不能为负
						if (iTaxAmountB.compareTo(new BigDecimal("0.0")) == -1) {
							errors.add("\u84dd\u5b57\u53d1\u7968\u7684\u7a0e\u989d\u5fc5\u987b\u4e3a\u975e\u8d1f\u6570");
							continue;
						}
					}
				}
				// The rate is brought to a fraction: "13%" becomes 0.13, values strictly between 1
				// and 100 are divided by 100, and values strictly between 0 and 1 are kept. Both
				// import methods pass rates already multiplied by 100, so 0.13 arrives as 13.00
				// and becomes 0.13. The fraction times 100 must lie within 0 to 100; for example,
				// 150 stays 150, and 15000 is rejected.
				if ("iTaxRate".equalsIgnoreCase(enrty.getKey().toString())) {
					String headGuidString = null;

					if (value.toString().trim().contains("(")) {
						errors.add("\u7a0e\u7387\u4e0d\u80fd\u4e3a\u8d1f\u6570");
						continue;
					} else if (value.toString().trim().contains("%")) {
						itaxrate = Float.parseFloat((value.toString().trim().replace("%", ""))) / 100;// 如果是8%,8.5%格式
					} else if (Float.parseFloat(value.toString()) > 1 && Float.parseFloat(value.toString()) < 100) {
						itaxrate = Float.parseFloat(value.toString().trim()) / 100;// 如果
																				// 是小于100的数，如8,8.5
					} else if (Float.parseFloat(value.toString()) < 1 && Float.parseFloat(value.toString()) > 0) {
						itaxrate = Float.parseFloat(value.toString().trim());
					} else {
						if (value.toString().trim().contains("(")) {
							errors.add("\u7a0e\u7387\u4e0d\u80fd\u4e3a\u8d1f\u6570");
							continue;
						} else {
							itaxrate = Float.parseFloat(value.toString().trim());
						}
					}
					if (null != value && value.toString().trim().length() > 0) {
						BigDecimal iTaxRateB = new BigDecimal(itaxrate * 100);
						/**
						 * 税率不能为负数且不能大于100
						 */
						if (iTaxRateB.compareTo(new BigDecimal("0.0")) < 0) {
							errors.add("\u7a0e\u7387\u4e0d\u80fd\u4e3a\u8d1f\u6570");
							continue;
						} else if (iTaxRateB.compareTo(new BigDecimal("100.0")) > 0) {
							errors.add("\u7a0e\u7387(%)\u4e0d\u80fd\u5927\u4e8e100");
							continue;
						}
						/**
						 * 导入快票信息时,校验各明细行的税率
						 */
						if (tableName.equalsIgnoreCase("TX_OutputVATInvoice")) {
							// On the output table, each line's rate must be at most 100 and equal
							// the first line's rate under compareTo, so 13 and 13.00 count as
							// equal.
							List<Map> list = new ArrayList<Map>();
							list = (List<Map>) m.get("list");
							if (null != list && list.size() > 0) {
								BigDecimal iTaxRateLine = new BigDecimal(list.get(0).get("iTaxRate").toString());
								for (Map detailLine : list) {
									if (new BigDecimal(detailLine.get("iTaxRate").toString()).compareTo(new BigDecimal("100")) > 0) {
										errors.add("\u660e\u7ec6\u8868\u7a0e\u7387(%)\u4e0d\u80fd\u5927\u4e8e100");
										continue;
									} else if (iTaxRateLine.compareTo(new BigDecimal(detailLine.get("iTaxRate").toString())) != 0) {
										errors.add("\u660e\u7ec6\u8868\u7a0e\u7387\u4e0d\u76f8\u7b49");
									}
								}
							}
						}
					}
				}
			}
			/**
			 * 开票日期
			 */
			if ("dInvoiceDate".equalsIgnoreCase(enrty.getKey().toString()) && null != value) {
				// The date must fall inside a leaf GL_Period. The ordering check against
				// iCheckTime runs on whichever of the two entries the loop reaches second, because
				// each entry stores its own text before comparing.
				dInvoiceDateS = value.toString();
				Map periodM = db.getOneRecorder("select * from GL_Period where iLeaf=1 and dBeginDate <=? and dEndDate >=?",
						new Object[] { dInvoiceDateS, dInvoiceDateS });
				if (periodM == null) {
					errors.add("\u672c\u7cfb\u7edf\u4e2d\u4e0d\u5b58\u5728\u8be5\u53d1\u7968\u65e5\u671f\u6240\u5bf9\u5e94\u7684\u4f1a\u8ba1\u671f\u95f4");
					continue;
				} else if (!"".equals(dInvoiceDateS) && !"".equals(iCheckTimeS)) {
					if (iaj.compDate(dInvoiceDateS, iCheckTimeS) > 0) {
						errors.add("\u53d1\u7968\u8ba4\u8bc1\u65e5\u671f\u4e0d\u80fd\u65e9\u4e8e\u5f00\u7968\u65e5\u671f");
						continue;
					}
				}
			}
			/**
			 * 认证日期
			 */
			if ("iCheckTime".equalsIgnoreCase(enrty.getKey().toString()) && null != value) {
				// Same period lookup for the check date. The ordering test only takes effect once
				// dInvoiceDateS has been read from its own entry.
				iCheckTimeS = value.toString();
				Map periodM = db.getOneRecorder("select * from GL_Period where iLeaf=1 and dBeginDate <=? and dEndDate >=?",
						new Object[] { iCheckTimeS, iCheckTimeS });
				if (periodM == null) {
					errors.add("\u672c\u7cfb\u7edf\u4e2d\u4e0d\u5b58\u5728\u8be5\u53d1\u7968\u8ba4\u8bc1\u65e5\u671f\u6240\u5bf9\u5e94\u7684\u4f1a\u8ba1\u671f\u95f4");
					continue;
				} else if (!"".equals(dInvoiceDateS) && !"".equals(iCheckTimeS)) {
					if (iaj.compDate(dInvoiceDateS, iCheckTimeS) > 0) {
						errors.add("\u53d1\u7968\u8ba4\u8bc1\u65e5\u671f\u4e0d\u80fd\u65e9\u4e8e\u5f00\u7968\u65e5\u671f");
						continue;
					}
				}
			}
			/**
			 * 处理红蓝发票。蓝字：0,红字：1
			 */
			if ("iRedInvo".equalsIgnoreCase(enrty.getKey().toString()) && value!=null) {
				// Compared as text, so an Integer flag passes through toString. Only "0" and "1"
				// are accepted.
				if (null == value || "".equals(value)) {
					errors.add("\u8be5\u53d1\u7968\u7684\u7ea2\u84dd\u5355\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a");
				}
				if (null != value && !"".equals(value) && !value.toString().equals("1") && !value.toString().equals("0")) {
					errors.add("\u8be5\u53d1\u7968\u7684\u7ea2\u84dd\u5355\u6807\u8bc6\u4e0d\u7b26\u5408\u89c4\u5b9a");
					continue;
				}
			}

			/**
			 * 作废标识只允许为1或2
			 */
			if ("iStatus".equalsIgnoreCase(enrty.getKey().toString()) && value!=null) {
				// Only "1" or "2" is accepted.
				if (null == value || "".equals(value)) {
					errors.add("\u8be5\u53d1\u7968\u7684\u4f5c\u5e9f\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a");
					continue;
				}
				if (null != value && !"".equals(value) && !value.toString().equals("1") && !value.toString().equals("2")) {
					errors.add("\u8be5\u53d1\u7968\u7684\u4f5c\u5e9f\u6807\u8bc6\u4e0d\u7b26\u5408\u89c4\u5b9a");
					continue;
				}
			}
			/**
			 * 是否为固定资产验证
			 */
			if ("FixedAssets".equalsIgnoreCase(enrty.getKey().toString()) && value!=null) {
				// Only "1" or "-1" is accepted. Blank values are not reported here.
				if (null != value && !"".equals(value) && !value.toString().equals("1") && !value.toString().equals("-1")) {
					errors.add("\u8be5\u53d1\u7968\u7684\u56fa\u5b9a\u8d44\u4ea7\u6807\u8bc6\u4e0d\u7b26\u5408\u89c4\u5b9a");
					continue;
				}
			}

			/**
			 * 发票类型验证
			 */
			if ("iTaxInvoCat".equalsIgnoreCase(enrty.getKey().toLowerCase())) {
				// The output table accepts categories 0 to 2 and the input table 1 to 6. Any other
				// table is only checked for emptiness.
				if (null == value || "".equals(value)) {
					errors.add("\u8be5\u53d1\u7968\u7684\u53d1\u7968\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
					continue;
				} else if (tableName.equalsIgnoreCase("TX_OutputVATInvoice") && !value.toString().equals("0")
						&& !value.toString().equals("1") && !value.toString().equals("2")) {
					errors.add("\u8be5\u53d1\u7968\u7684\u53d1\u7968\u7c7b\u578b\u4e0d\u7b26\u5408\u89c4\u5b9a");
					continue;
				} else if (tableName.equalsIgnoreCase("TX_InputVATInvoice") && !value.toString().equals("1") && !value.toString().equals("2")
						&& !value.toString().equals("3") && !value.toString().equals("4") && !value.toString().equals("5") && !value.toString().equals("6")) {
					errors.add("\u8be5\u53d1\u7968\u7684\u53d1\u7968\u7c7b\u578b\u4e0d\u7b26\u5408\u89c4\u5b9a");
					continue;
				}
			}

		}
		// A delete happens only when cover is exactly "true" and no error was found. If the stored
		// invoice is linked to a GL_Voucher through FAP_BILL_VOU_REL, a fixed message is returned
		// and nothing is deleted.
		if (deleteFlag && errors.size() == 0) {
			List<Eso> list = new ArrayList<Eso>();
			Map vouRecord = null;
			EncryptService es = new EncryptService();
			if ("TX_InputVATInvoice".equalsIgnoreCase(tableName)) {
				vouRecord = db.getOneRecorder("select top 1 t.cGUID,gv.cGUID vou_guid,t.cCode,t.cInvoiceCode from " + tableName
						+ " t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid left join CO_RelationMain cr on cr.cSMainID = t.cGUID left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?",
						new Object[] { cCode, cInvoiceCode });

			} else {
				vouRecord = db.getOneRecorder("select top 1 t.cGUID,gv.cGUID vou_guid,t.cCode,t.cInvoiceCode from " + tableName
						+ " t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid left join CO_RelationMain cr on cr.cSMainID = t.cGUID left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?",
						new Object[] { cCode, cInvoiceCode });
			}
			if (vouRecord != null && vouRecord.get("vou_guid") != null) {
				errors.add("\u8be5\u53d1\u7968\u5df2\u7ecf\u751f\u6210\u51ed\u8bc1,\u4e0d\u5141\u8bb8\u8986\u76d6");
			} else {
				if ("TX_InputVATInvoice".equalsIgnoreCase(tableName)) {
					Eso dESO = new Eso("delete from TX_InputVATInvoice where cCode=? and cInvoiceCode=? ", new Object[] { cCode, cInvoiceCode });
					this.db.execute(dESO);
				} else {
					Eso dESO = new Eso("delete from TX_OutputVATInvoice where cCode=? and cInvoiceCode=? ", new Object[] { cCode, cInvoiceCode });
					// The lines are deleted first, because their subquery finds the header by code
					// and number; deleting the header first would leave the subquery with no
					// match.
					Eso dlESO = new Eso("delete from TX_OutputVATInvoiceLine where cHeadGUID=(select cGUID from TX_OutputVATInvoice where cCode=? and cInvoiceCode=? )",
							new Object[] { cCode, cInvoiceCode });
					list.add(dlESO);
					list.add(dESO);
					es.execute(db, list);
				}
			}

		}
		return errors;
	}

	/**
	 * "cCode-cInvoiceCode" keys of every row in the table. Null numbers are skipped.
	 */
	private List<String> getInvCodeList() {
		// Loaded once per importData call; that method then adds the key of each newly inserted
		// invoice in memory.
		List<String> invCodeList = new ArrayList<String>();
		List<Map> l = db.getListResult("select cCode,cInvoiceCode from " + tableName, new Object[0]);
		if (null != l && l.size() > 0) {
			for (Map m : l) {
				if (m.get("cInvoiceCode") != null)
					invCodeList.add(ObjectUtils.toString(m.get("cCode")) + "-" + m.get("cInvoiceCode").toString());
			}
		}
		return invCodeList;
	}

	/**
	 * Decrypts the rate of each line under the given header with SQL Server's DecryptByKey. The
	 * rates are returned keyed "0", "1" and so on in query order. A null rate throws.
	 */
	private Map<String, String> GetiTaxRate(String cHeadGUID) {
		Map<String, String> iTaxRateMap = new HashMap<String, String>();
		Eso eso = new Eso("select cast (DecryptByKey(iTaxRate) AS varchar(max)) iTaxRate from TX_OutputVATInvoiceLine where  cHeadGUID =?",
				new String[] { cHeadGUID });
		EncryptService es = new EncryptService();
		List<Map> list = es.query(db, eso);
		int i = 0;
		for (Map rate : list) {
			iTaxRateMap.put((i + "").trim(), rate.get("iTaxRate").toString());
			i++;
		}
		return iTaxRateMap;

	}

	@Override
	protected String getBillCode(String TX) {
		String billCode = "";
		BusinessKey kg = BusinessKey.initAsStaticAndDatePrefixKey(TX, "yyyyMMdd", 4);
		billCode = kg.genKey(null);
		return billCode;
	}

	/**************************************************************
	 * 
	 * @param 方法
	 *            : changeValue(Map map, String key) 说明 : 把0E+*统一转成0 参数 :
	 *            @param key 返回类型 : Map
	 ***************************************************************/
	public Map changeValue(Map map, String key) {
		// The test is a substring match, so any text containing "0E" is replaced by "0", not only
		// zero in exponent form. Null values are left as they are.
		if (null != map.get(key)) {
			if (map.get(key).toString().contains("0E")) {
				map.put(key, "0");
			}
		}
		return map;
	}

	/**************************************************************
	 * 
	 * @param 方法
	 *            : dealMap(Map map) 说明 : 处理map中的'字符串 参数 :
	 *            @param map 返回类型 : Map
	 ***************************************************************/
	public Map dealMap(Map map) {
		// Works in place and returns the same map. Existing keys are overwritten during iteration,
		// so the map's structure does not change. Every non-null value becomes a String with each
		// ' doubled; for example, O'Neil becomes O''Neil. A second call doubles the quotes again.
		Iterator ite = map.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> enrty = (Map.Entry<String, String>) ite.next();
			Object value = enrty.getValue();
			// 转'字符串
			if (null != value) {
				map.put(enrty.getKey(), value.toString().replace("'", "''"));
			}
		}
		return map;
	}

	/**************************************************************
	 * 
	 * @param 方法
	 *            : getCustTelAndAccountMap() 说明 : 获取客户的电话和账号 参数 : 无
	 *            @return 返回类型 : Map
	 ***************************************************************/
	public Map<String, Map> getCustTelAndAccountMap() {
		// Keyed by customer cGUID, with the whole query row as the value. A row with a null cGUID
		// would throw here.
		Map<String, Map> custMap = new HashMap<String, Map>();
		List<Map> list = db.getListResult("select cGUID, cName,ckpFreightAddress,cAccount from CM_Customer", new Object[0]);
		if (null != list && list.size() > 0) {
			for (Map cust : list) {
				custMap.put(cust.get("cGUID").toString(), cust);
			}
		}
		return custMap;
	}

}
