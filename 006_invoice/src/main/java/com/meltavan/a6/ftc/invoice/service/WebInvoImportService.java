/*
 * Imports spreadsheet rows as VAT invoices into either TX_OutputVATInvoice or TX_InputVATInvoice,
 * chosen by the tableName given at construction. serviceimportData strips template-only columns,
 * scales the tax rate, and groups rows by invoice code and number into one header map that carries
 * its lines. It passes each header to checkData. checkData queries the database for duplicate
 * lines, accounting periods and linked vouchers; when an input invoice passes every check, it
 * deletes the stored invoice with the same code and number before the new one is written. Output
 * invoices are saved with their lines through EncryptUtil; input invoices are written by a
 * generated insert and committed one invoice at a time.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SQLTypeMapping;
import com.meltavan.platform.encrypt.EncryptUtil;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Works on tableName and db inherited from WebImportService, so tableName must be set before any
 * method runs, since almost every branch below compares against it.
 */
public class WebInvoImportService extends WebImportService {

	public WebInvoImportService() {
	}

	/**
	 * Binds the target table name and the database handle that every query in this class uses.
	 */
	public WebInvoImportService(String tableName, String cover, DbSvr db) {
		this.tableName = tableName;
		this.cover = cover;
		this.db = db;
	}

	/**
	 * Returns the error messages, where each rejected invoice adds a heading line followed by its
	 * reasons, and returns null for a null or empty input. Any exception that is not a
	 * CodeException ends the whole import as ftcVaInvoiceException.invoiceImportException, for
	 * example a row with no iTaxRate; invoices committed before that point stay in the database.
	 */
	@Override
	public List<String> serviceimportData(List<Map> datas, DbSvr db) {
		int rowNum = 1;
		List<String> errors = new ArrayList<String>();// 校验的错误信息
		String updateFields = ""; // 更新修改的字段
		// 客户注册码对应基础客户数据
		List<Map> cCustListMap = new ArrayList<Map>();
		// Maps a customer registration code to its cGUID; output invoices use it below to fill
		// cCustGUID from each row's cCustTaxNo.
		cCustListMap=db.getListResult("select cGUID,cRegCode from cm_customer where cRegCode is not null", new Object[]{});
		Map cCustMap = new HashMap();
		List<NoCaseProxyMap> importData = new ArrayList<NoCaseProxyMap>();// 待插入的数据集合
		for (Map m : cCustListMap) {
			cCustMap.put(m.get("cRegCode"), m.get("cGUID"));
		}
		try {
			if (datas == null || datas.size() == 0) {
				return null;
			}
			getInvCodeList();
			// 过滤掉客户端依据模板导入时的额外列
			String[] cols = new String[] { "cEmpName", "iCheckAMT_F", "cAuditStatusName", "cAuditorName", "iRedFlag",
					"cCurName", "iTotal_F", "cCreatorName", "iAMT_F", "cSInvTypeName", "cDeptName", "iPaymentTotal_F",
					"cPayMentName", "cDefine13", "iRedFlagName", "iLastAMT_F", "cInvalidName", "cDepName",
					"auditStatusName", "cCusName", "iLastTotal_F", "redName", "iTotal_F", "cCreatorName", "iAMT_F",
					"iPaymentTotal_F", "iPayTotal_F", "settleState", "cInvType" };
			for (Map map : datas) {
				for (String key : cols) {
					map.remove(key);
				}
				// The rate arrives as a fraction and is kept as a percentage, so 0.13 becomes
				// about 13.0; a null rate throws here and ends the import.
				if ("TX_InputVATInvoice".equalsIgnoreCase(tableName)) {
					map.put("iTaxRate", map.get("iTaxRate"));
					map.put("iTaxRate", Float.valueOf(map.get("iTaxRate").toString())*100);
				} else {
					map.put("iTaxRate", Float.valueOf(map.get("iTaxRate").toString()) * 100);
				}
			}
			// 拼出所有key
			Map firstRow = datas.get(0);
			// Only the first row's keys make up the field list.
			int colSize = firstRow.size();
			String[] fieldArray = new String[colSize];
			int i = 0;
			for (Object key : firstRow.keySet()) {
				fieldArray[i] = key.toString();
				i++;
			}
			String insertFields = StringUtil.join(fieldArray, ';');
			// 销项导入时补充客户GUID字段
			if (!insertFields.contains("cCustGUID")) {
				if (tableName != null && !"".equals(tableName) && "TX_OutputVATInvoice".equalsIgnoreCase(tableName)) {
					insertFields += ";" + "cCustGUID";
					// The customer is found by its tax number; an unknown number leaves it null.
					for (Map row : datas) {
						row.put("cCustGUID", cCustMap.get(row.get("cCustTaxNo")));
					}
				}
			}
			// Removes cGUID and one neighbouring separator from the field list, covering cGUID
			// first or in the middle, cGUID last, and cGUID as the only field.
			if (insertFields.contains("cGUID;")) {
				updateFields = insertFields.replace("cGUID;", "");
			}else if(insertFields.contains(";cGUID")){
				updateFields = insertFields.replace(";cGUID", "");
			}else if(insertFields.contains("cGUID")){
				updateFields = insertFields.replace("cGUID", "");
			}
			float iAMT = 0;
			float iTax = 0;
			String cHeadGUID = "";
			Map lineMap = new LinkedHashMap();
			for (Map row : datas) {
				String cCode = ObjectUtils.toString(row.get("cCode"));
				String cInvoiceCode = ObjectUtils.toString(row.get("cInvoiceCode"));
				try {
					// The tax is the net amount times the percentage rate over 100, so 1000 at 13
					// gives 130. Division by 100 always terminates, so BigDecimal needs no
					// rounding mode.
					BigDecimal iNTaxAmount = new BigDecimal(row.get("iNTaxAmount").toString());
					BigDecimal iTaxRate = new BigDecimal(row.get("iTaxRate").toString());
					row.put("iTaxAmount", (iNTaxAmount.multiply(iTaxRate)).divide((new BigDecimal("100"))));
				} catch (Exception e) {
					// 金额为空或非数值时由checkData逐条给出错误信息
				}
				// Rows with the same invoice code and number become lines of one invoice. The
				// LinkedHashMap keeps invoices in the order they first appear, so rowNum in the
				// error messages counts invoices, not spreadsheet rows.
				String key = cCode + "-" + cInvoiceCode;// 主子拆分更新数据
				if (lineMap.get(key) != null) {
					((List) lineMap.get(key)).add(row);
				} else {
					List<Map> lineList = new ArrayList<Map>();
					lineList.add(row);
					lineMap.put(key, lineList);
				}
			}
			// 重新组装入库数据，插入主表一条记录对应插入子表多条记录，key:发票代码-发票号码;value:行数据组成的list
			List<Map> fapiaoList = new ArrayList<Map>();
			for (Object lineKey : lineMap.keySet()) {
				Map fapiao = new HashMap();
				// 主表数据(实际上就是先拿到每个list的第一个map的所有值，接着包裹list，为放入主表做准备)
				fapiao.putAll((Map) ((List) lineMap.get(lineKey)).get(0));
				fapiao.put("list", lineMap.get(lineKey));
				// 将主表对应多个子表数据添加到集合
				fapiaoList.add(fapiao);

			}
			for (Map map : fapiaoList) {
				// A fresh cGUID and bill code are set before checkData because checkData requires
				// cBillCode to be non-empty.
				map.put("cGUID", SimpleKey.getInstance().genKey());
				map.put("cBillCode", getInvBillCode("TI"));
				BigDecimal iNTaxAmount = BigDecimal.ZERO;
				BigDecimal iTaxAmount = BigDecimal.ZERO;
				// When this returns no errors for an input invoice, checkData has already deleted
				// any stored input invoice with the same code and number.
				List<String> error = checkData(map); // 校验，返回错误信息
				if (error.size() == 0) {
					String key = ObjectUtils.toString(map.get("cCode")) + "-" + ObjectUtils.toString(map.get("cInvoiceCode"));
					map.put("list", lineMap.get(key));
					importData.add(new NoCaseProxyMap(map));
					// importData is cleared after each save, so here it holds only the current
					// invoice. The sums therefore cover just this invoice's lines, adding each
					// line's iNTaxAmount and iTax; a line without iTax throws and ends the import.
					if (this.tableName.equals("TX_OutputVATInvoice")) {
						for (NoCaseProxyMap proxy : importData) {
							ArrayList array = new ArrayList();
							array = (ArrayList) proxy.get("list");
							for (int j = 0; j < array.size(); j++) {
								Map lineItem = new HashMap();
								lineItem = (Map) array.get(j);
								iNTaxAmount = iNTaxAmount.add(new BigDecimal(lineItem.get("iNTaxAmount").toString()));
								iTaxAmount = iTaxAmount.add(new BigDecimal(lineItem.get("iTax").toString()));
							}
						}
						map.put("iTaxAmount", iTaxAmount);
						map.put("iNTaxAmount", iNTaxAmount);
						EncryptUtil.betchSave(db, importData, "TX_OutputVATInvoice", "TX_OutputVATInvoiceLine");// 导入数据插入数据库
					} else {
						List<Eso> list = new ArrayList<Eso>();
						String insertSQL = "insert into TX_InputVATInvoice (tableFields) values (fieldValues)";
						StringBuffer field = new StringBuffer();
						StringBuffer value = new StringBuffer();
						List<String> params = new ArrayList<String>();
						// The insert columns come from the table definition, and each value is
						// read from the header map; a missing value becomes an empty string
						// through ObjectUtils.toString.
						String[] fields = SQLTypeMapping.blindDefine("TX_InputVATInvoice", db);
						String cSupTaxNo = "";
						for (NoCaseProxyMap proxy : importData) {
							for (int x = 0; x < fields.length; x++) {
								field.append(fields[x]).append(",");
								value.append("?,");
								params.add(ObjectUtils.toString(map.get(fields[x])));
							}
							insertSQL = insertSQL.replace("tableFields", field.toString().replaceAll(",$", ""));
							insertSQL = insertSQL.replace("fieldValues", value.toString().replaceAll(",$", ""));
							list.add(new Eso(insertSQL, params.toArray(new String[0])));
						}
						// Each input invoice is executed and committed on its own, so a failure in
						// a later invoice does not undo earlier ones.
						db.executeAllEso(list);
						db.commit();
					}
					importData.clear();
				} else {
					errors.add("第" + rowNum + "条数据被过滤掉，原因如下：");
					errors.addAll(error);
				}
				rowNum++;
			}

			return errors;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CodeException)
				throw (CodeException) e;
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[] {});
		}
	}

	/* 获取发票交易信息 */
	public Map getInvoiceMap(String cGUID){
		// Reads the decrypted net and tax amounts, as strings, of the output invoice with this
		// cGUID. With no match the map is empty; with several matches the last row wins.
		Map getInvoiceMap = new HashMap();
		Eso eso = new Eso(
				"select cast (DecryptByKey(iNTaxAmount) AS varchar(max)) iNTaxAmount,cast (DecryptByKey(iTaxAmount) AS varchar(max)) iTaxAmount from TX_OutputVATInvoice where cGUID=?",
				new String[] { cGUID });
		List<Map> list = EncryptUtil.query(db, eso);
		for (Map m : list) {
			getInvoiceMap.put("iNTaxAmount", m.get("iNTaxAmount"));
			getInvoiceMap.put("iTaxAmount", m.get("iTaxAmount"));
		}
		return getInvoiceMap;
	}
	
	
	/* 获取重复的数据 */
	@Override
	public String getInvoiceResult(String cCode, String cInvoiceCode) {
		// Returns the cGUID of the last output invoice whose decrypted code and number match, or
		// an empty string when none matches.
		String result = "";
		Eso eso = new Eso(
				"select cGUID from TX_OutputVATInvoice where cast (DecryptByKey(cCode) AS varchar(max))=? and cast (DecryptByKey(cInvoiceCode) AS varchar(max))=?",
				new String[] { cCode, cInvoiceCode });
		List<Map> list = EncryptUtil.query(db, eso);
		for (Map m : list) {
			result = m.get("cGUID").toString();
		}
		return result;
	}
	
	/* 进项发票重复数据校验，已存在时删除原记录 */
	public boolean getInputInvoiceResult(String cCode, String cInvoiceCode) {
		// Matches on the unencrypted cCode and cInvoiceCode columns. When a match exists, the last
		// matching header row is deleted and true is returned.
		String result = "";	
		boolean res = false;
		List<Map> list = db.getListResult("select cGUID from TX_InputVATInvoice where cCode = ? and cInvoiceCode = ?", new String[]{cCode,cInvoiceCode});
		if(list!=null&&list.size()>0){
			for (Map m : list) {
				result = m.get("cGUID").toString();
			}
		}		
		if (result.length() > 0) {
			res = true;
			Eso eso = new Eso("delete from TX_InputVATInvoice where cGUID=?",
					new String[] {result });
			db.execute(eso);
		}
		return res;
	}
	// 校验是否存在重复的商品编码
	public boolean getInvoiceLineResult(String cCode, String cInvoiceCode,
			String cMatCode) {
		// First finds the output invoice header by decrypted code and number, then reports whether
		// any of its lines has this commodity code. With no matching header, the line query runs
		// with an empty cHeadGUID.
		boolean result = false;
		String cGUID = "";
		Eso eso = new Eso(
				"select cGUID from TX_OutputVATInvoice where cast (DecryptByKey(cCode) AS varchar(max))=? and cast (DecryptByKey(cInvoiceCode) AS varchar(max))=?",
				new String[] { cCode, cInvoiceCode });
		List<Map> list = EncryptUtil.query(db, eso);
		for (Map m : list) {
			cGUID = m.get("cGUID").toString();
		}
		Eso e = new Eso(
				"select cGUID from TX_OutputVATInvoiceLine where cHeadGUID=? and cast (DecryptByKey(cMatCode) AS varchar(max))=?",
				new String[] { cGUID, cMatCode });
		List<Map> resultlist = EncryptUtil.query(db, e);
		if (resultlist.size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 
	 *方法描述： 数据校验
	 *
	 */
	@SuppressWarnings("unused")
	public List<String> checkData(Map m) {
		// Collects every failure rather than stopping at the first, except when hasSum reports a
		// summary for the year and month, which returns that single message at once.
		List<String> errors = new ArrayList<String>();
		String dInvoiceDateS = "";
		String iCheckTimeS = "";
		if (hasSum(m.get("iYear"), m.get("iMonth"))) {
			errors.add("发票所在期间已经存在汇总记录。");
			return errors;
		}
		Map<String, String> titleNameMap = new HashMap<String, String>();
		titleNameMap.put("dInvoiceDate", "开票日期");
		titleNameMap.put("iCheckTime", "认证日期");
		titleNameMap.put("iYear", "年");
		titleNameMap.put("iMonth", "期间");
		titleNameMap.put("cCode", "发票代码");
		titleNameMap.put("cInvoiceCode", "发票号码");
		titleNameMap.put("cCustTaxNo", "客户纳税人登记号");
		titleNameMap.put("cSupTaxNo", "供应商纳税人登记号");
		titleNameMap.put("iNTaxAmount", "无税金额");
		titleNameMap.put("iTaxRate", "税率");
		titleNameMap.put("iTaxAmount", "发票税额");
		titleNameMap.put("iTaxInvoCat", "发票类型");
		titleNameMap.put("iRedInvo", "红字发票");
		titleNameMap.put("iStatus", "作废发票");
		titleNameMap.put("iDataSource", "数据来源");
		titleNameMap.put("cBillCode", "单据号");
		titleNameMap.put("cMatCode", "商品编码");

		// 检验不能为空的列
		List<String> nnCols = new ArrayList<String>();

		nnCols.add("dInvoiceDate");
		nnCols.add("iCheckTime");
		nnCols.add("iYear");
		nnCols.add("iMonth");
		nnCols.add("cInvoiceCode");
		nnCols.add("cCustTaxNo");
		nnCols.add("cSupTaxNo");
		nnCols.add("iNTaxAmount");
		nnCols.add("iTaxRate");
		nnCols.add("iTaxAmount");
		nnCols.add("iTaxInvoCat");
		nnCols.add("iRedInvo");
		nnCols.add("iStatus");
		nnCols.add("iDataSource");
		nnCols.add("cBillCode");
		nnCols.add("cMatCode");
		nnCols.add("cCode");

		List<String> numCols = new ArrayList<String>();
		numCols.add("iNTaxAmount");
		numCols.add("iTaxRate");
		numCols.add("iTaxAmount");

		String cCode = "";
		String cInvoiceCode = "";
		String cMatCode = "";
		boolean deleteInput = false;
		// Picks up code, number and commodity code only when they are present and non-empty; the
		// duplicate checks below run only when these are filled.
		for (String key : nnCols) {
			if (m.get(key) != null) {
				if (!"".equals(m.get(key)) && key.trim().equals("cCode")) {
					cCode = m.get(key).toString();
				}
				if (!"".equals(m.get(key)) && key.trim().equals("cInvoiceCode")) {
					cInvoiceCode = m.get(key).toString();
				}
				if (!"".equals(m.get(key)) && key.trim().equals("cMatCode")) {
					cMatCode = m.get(key).toString();
				}
			}
		}
		// For output invoices, an existing line with the same commodity code under the same
		// invoice rejects the row.
		if (tableName.equals("TX_OutputVATInvoice")) {
			if (!cCode.equals("") && !cInvoiceCode.equals("")
					&& !cMatCode.equals("")) {
				if (getInvoiceLineResult(cCode, cInvoiceCode, cMatCode)) {
					errors.add("商品编码重复");
				}
			}
		}

		/* 进项发票批量导入重复数据校验 */
		if (tableName.equals("TX_InputVATInvoice")) {
			if (!cCode.equals("") && !cInvoiceCode.equals("")){
				// A linked voucher blocks the overwrite; otherwise getInputInvoiceResult deletes
				// the stored invoice with the same code and number once all checks have passed.
				Map vouRecord = db.getOneRecorder("select top 1 t.cGUID,gv.cGUID vou_guid,t.cCode,t.cInvoiceCode "+
						"from TX_InputVATInvoice t "+
						"left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid "+
						 "left join CO_RelationMain cr on cr.cSMainID = t.cGUID "+ 
						 "left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid "+
						 "where t.cCode=? and t.cInvoiceCode=?", new Object[]{cCode,cInvoiceCode});
				if(vouRecord!=null && vouRecord.get("vou_guid")!=null){
					errors.add("该发票已经生成凭证,不允许覆盖");				
				}else{
					// 未生成凭证时，校验全部通过后删除同号的原进项发票
					deleteInput = true;
				}			
			}
		}
		
		// Each required column that is null or blank adds one message, apart from the per-table
		// exemptions. Output invoices, and tables whose name contains IMPORTFROMKP, may leave
		// cSupTaxNo empty; output invoices may also leave iCheckTime empty. Input invoices may
		// leave cCustTaxNo and cMatCode empty but must carry iCheckTime.
		for (String key : nnCols) {
			if(m.get(key) == null || m.get(key).toString().trim().length() == 0){
				if(tableName.equalsIgnoreCase("TX_InputVATInvoice") && key.equalsIgnoreCase("iCheckTime")){
					errors.add(titleNameMap.get(key.toString())+"列不能为空");
					continue;
				}else if(key.equalsIgnoreCase("iNTaxAmount")){
					errors.add(titleNameMap.get(key.toString())+"列不能为空");
					continue;
				}else if(key.equalsIgnoreCase("iYear")){
					errors.add("会计年不能为空且必须在预置会计年中");
					continue;
				}else if(key.equalsIgnoreCase("iMonth")){
					errors.add("会计期间不能为空且必须在预置会计期间中");
					continue;
				}else if((tableName.equalsIgnoreCase("TX_OutputVATInvoice") ||tableName.contains("IMPORTFROMKP")) && key.equalsIgnoreCase("cSupTaxNo")){//销项发票批量导入是可以为空，不做此校验
				}else if((tableName.equalsIgnoreCase("TX_InputVATInvoice") && key.equalsIgnoreCase("cCustTaxNo"))){//进项发票批量导入是可以为空，不做此校验
				}else if((tableName.equalsIgnoreCase("TX_OutputVATInvoice") && key.equalsIgnoreCase("iCheckTime"))){//销项发票批量导入是可以为空，不做此校验
				}else if((tableName.equalsIgnoreCase("TX_InputVATInvoice") && (key.equalsIgnoreCase("cCustTaxNo")||key.equalsIgnoreCase("cMatCode")))){//进项发票批量导入是可以为空，不做此校验
				}else if((tableName.equalsIgnoreCase("TX_OutputVATInvoice") && (key.equalsIgnoreCase("cSupTaxNo")))){//销项发票批量导入是可以为空，不做此校验
				}else{
					errors.add(titleNameMap.get(key.toString()) + "列不能为空");
					continue;
				}
			}
		}

		// The numeric checks run only for keys spelled exactly as in numCols, because
		// List.contains is case-sensitive. A non-numeric value adds one message and skips the sign
		// checks for that key.
		for (Object key : m.keySet()) {
			if (numCols.contains(key)) {
				try {
					new BigDecimal(m.get(key).toString());
				} catch (Exception e) {
					errors.add(titleNameMap.get(key.toString()) + "列必须为数值");
					continue;
				}
				if ("iNTaxAmount".equalsIgnoreCase(key.toString())) {
					if (m.get(key) == null || m.get(key).toString().trim().length() == 0) {
						continue;
					}
					BigDecimal iNTaxAmountB = new BigDecimal(m.get(key).toString());
					String iRedInvoS = "";
					if((m.get("iRedInvo")) == null)
						continue;
					iRedInvoS = m.get("iRedInvo").toString();
					// A red invoice (iRedInvo "1") needs a strictly negative net amount and a blue
					// one ("0") a strictly positive one, so zero fails both. Any other iRedInvo
					// value skips this check.
					if ("1".equals(iRedInvoS)) {
						if (iNTaxAmountB.compareTo(new BigDecimal("0.0")) != -1) {
							errors.add("红字发票的无税金额必须为负数");
						}
					} else if ("0".equals(iRedInvoS)) {
						if (iNTaxAmountB.compareTo(new BigDecimal("0.0")) != 1)
							errors.add("蓝字发票的无税金额必须为正数");
					}
				}
				if ("iTaxAmount".equalsIgnoreCase(key.toString())) {
					if (m.get(key) == null || m.get(key).toString().trim().length() == 0) {
						errors.add("发票的税额不能为空");
						continue;
					}
					BigDecimal iTaxAmountB = new BigDecimal(m.get(key).toString());
					String iRedInvoS = ObjectUtils.toString(m.get("iRedInvo"));
					// The tax allows zero on either side: a red invoice needs zero or less, a blue
					// one zero or more.
					if ("1".equals(iRedInvoS)) {
						if (iTaxAmountB.compareTo(new BigDecimal("0.0")) == 1)
							errors.add("红字发票的税额必须为非正数");
					} else if ("0".equals(iRedInvoS)) {
						if (iTaxAmountB.compareTo(new BigDecimal("0.0")) == -1)
							errors.add("蓝字发票的税额必须为非负数");
					}
				}
				if ("iTaxRate".equalsIgnoreCase(key.toString())) {
					if (m.get(key) == null
							|| m.get(key).toString().trim().length() <= 0) {
						continue;
					}
					BigDecimal iTaxRateB = new BigDecimal(m.get(key).toString());
					// The rate is already a percentage here, so an imported 0.13 passes as 13,
					// while an imported 1.5 becomes 150 and fails.
					if (iTaxRateB.compareTo(new BigDecimal("0.0")) < 0) {
						errors.add("税率不能为负数");
					} else if (iTaxRateB.compareTo(new BigDecimal("100.0")) > 0) {
						errors.add("税率(%)不能大于100");
					}
				}
			}
			
			// Each date must fall inside a leaf period in GL_Period. The order check can only fire
			// at whichever of the two dates comes second in the map's key order, because the other
			// date's string stays empty until its key has been seen.
			if ("dInvoiceDate".equalsIgnoreCase(key.toString())) {
				if(m.get(key) != null){
					dInvoiceDateS = m.get(key).toString();
					Map periodM = db.getOneRecorder(
							"select * from GL_Period where iLeaf=1 and dBeginDate <=? and dEndDate >=?",
									new Object[] { dInvoiceDateS, dInvoiceDateS });
					if(periodM == null){
						errors.add("本系统中不存在该发票日期所对应的会计期间");
					}else if(!"".equals(dInvoiceDateS) && !"".equals(iCheckTimeS) && compDate(dInvoiceDateS, iCheckTimeS) >0){
						errors.add("发票认证日期不能早于开票日期");
					}
				}else{
					continue;
				}
			}
			if ("iCheckTime".equalsIgnoreCase(key.toString())) {
				if(m.get(key) != null){
					iCheckTimeS = m.get(key).toString();
					Map periodM = db.getOneRecorder(
							"select * from GL_Period where iLeaf=1 and dBeginDate <=? and dEndDate >=?",
									new Object[] { iCheckTimeS, iCheckTimeS });
					if(periodM == null){
						errors.add("本系统中不存在该发票认证日期所对应的会计期间");
					}else if(!"".equals(dInvoiceDateS) && !"".equals(iCheckTimeS) && compDate(dInvoiceDateS, iCheckTimeS) >0){
						errors.add("发票认证日期不能早于开票日期");
					}
				}else{
					continue;
				}
			}
		}
		// The stored input invoice is deleted only after this row has passed every check, so a
		// rejected row leaves it in place.
		if (deleteInput && errors.size() == 0) {
			getInputInvoiceResult(cCode, cInvoiceCode);
		}
		return errors;
	}

	/**
	 * 
	 *方法描述： 获取当前表中的发票号码列表
	 *
	 */
	private List<String> getInvCodeList() {
		List<String> invCodeList = new ArrayList<String>();
		// Reads the invoice number of every row in the current table; a row with a null
		// cInvoiceCode throws.
		List<Map> l = db
				.getListResult("select cInvoiceCode from " + tableName,
						new Object[] {});
		for (Map m : l) {
			invCodeList.add(m.get("cInvoiceCode").toString());
		}
		return invCodeList;
	}

	/**
	 * 
	 *方法描述： 获取单据号
	 *
	 */
	public String getInvBillCode(String name) {
		Date dt = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String billCode = name + dateFormat.format(dt);
		// The code is the prefix, the day and the day's running number, as the part's other bill
		// codes are drawn.
		billCode = Util.getBillCode(name);
		return billCode;
	}
	
	/**
	 * 
	 *方法描述： 比较日期大小
	 *
	 */
	public int compDate(String dInvoiceDate,String chickDate) {
		// Negative, zero or positive as the invoice date is before, equal to or after the check
		// date. Text after the day part is ignored by the parse. An unparsable date gives zero.
		int flag = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dInvoiceTime = null;
		Date chickTime = null;

		try {
			dInvoiceTime = sdf.parse(dInvoiceDate);
			chickTime = sdf.parse(chickDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return flag;
		}
		Calendar dInvoiceCal = Calendar.getInstance();
		Calendar chickCal = Calendar.getInstance();
		dInvoiceCal.setTime(dInvoiceTime);
		chickCal.setTime(chickTime);
		// Calendar.compareTo gives -1, 0 or 1. Both dates parse to midnight in the default time
		// zone, so two equal days compare as zero.
		flag = dInvoiceCal.compareTo(chickCal);
		return flag;
	}
}
