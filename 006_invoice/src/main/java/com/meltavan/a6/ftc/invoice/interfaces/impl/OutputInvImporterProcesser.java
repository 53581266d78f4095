/*
 * Imports output VAT invoices from two uploaded tables, a header table and a detail table, by
 * pairing rows on invoice code plus invoice number. parseInvoiceList builds one map per invoice
 * with its detail rows under "_list". Each invoice is then validated, and every failure adds a key
 * to a shared error set. An invoice is written only if validating it added no new key. Inserts use
 * SQL holding @Encrypt(field) markers, which processEncryptSql and processEncryptParams turn into
 * encryption expressions and a matching parameter array. The result map reports successes,
 * distinct error keys and the message list.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.service.EncryptContext;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Context keys read here are "invoices" (with "mainTable" and "detailTable" lists), "cover" and
 * "importTemplateFileName". The keys "sumIndex" and "_fail" are written into the same context
 * during the import.
 */
public class OutputInvImporterProcesser implements ImportProcess {

	@Override
	public Object process(Map context) {
		return importOutputInvList(context);
	}

	/**
	 * These five lists are the accepted string values that checkValue compares against with exact
	 * matching, so a value such as "1.0" or " 1" fails.
	 */
	List<String> l_iTaxInvoCat = new ArrayList<String>(Arrays.asList("0", "1", "2"));// 发票类型可选值
	List<String> l_iRedInvo = new ArrayList<String>(Arrays.asList("0", "1")); // 红字发票 0：否，1：是
	List<String> l_iStatus = new ArrayList<String>(Arrays.asList("1", "2")); // 作废发票可选值
	List<String> l_iDutiable = new ArrayList<String>(Arrays.asList("1", "2", "3"));//货物、加工修理劳务、应税服务标志可选值
	List<String> l_iRebateLevied = new ArrayList<String>(Arrays.asList("1", "2"));//即征即退可选值

	/**
	 * 导入销项发票
	 */
	@SuppressWarnings("unchecked")
	private Map importOutputInvList(Map context) {

		Map invoices = (Map) context.get("invoices"); // 主表和明细表数据
		Map resultMsg = new HashMap(); // 导入结果
		List<String> errors = new ArrayList<String>(); // 导入错误信息
		Set errorSet = new HashSet();  // 出错发票标识
		int succ = 0; // 导入成功条数
		int fail = 0; // 导入失败条数
		// 1.解析为发票list<Map>
		List<Map> invoiceList = parseInvoiceList((List<Map>) invoices
				.get("mainTable"), (List<Map>) invoices.get("detailTable"),
				errors, errorSet, context);
		// 2.逐个进行校验
		DbSvr db = DbSvr.getDbService(null);
		// Built once before the loop and shared through the context. It holds the year-months that
		// already have a summary id, keyed by year and month concatenated as text, e.g. iYear 2023
		// and iMonth 11 give "202311". validate builds its key from the invoice the same way.
		context
				.put(
						"sumIndex",
						ListMapUtils
								.indexListMap(
										db
												.getListResult(
														"select cast(t.iYear as varchar)+CAST(t.iMonth as varchar) yearmonth from (select iYear,iMonth from TX_OutputVATInvoice where  cSumOutVATID !='' and cSumOutVATID is not null group by iYear,iMonth) t",
														new Object[] {}),
										"yearmonth"));
		for (int i = 0; i < invoiceList.size(); i++) {
			Map invoice = invoiceList.get(i);
			// validate reports failure only by growing errorSet, so comparing sizes before and
			// after is the sole signal that this invoice must be skipped.
			int oldSize = errorSet.size();
			validate(invoice, context, errors, errorSet, db);
			int newSize = errorSet.size();
			if (oldSize == newSize) {// 未新增错误,进行导入
				List<Eso> esos = new ArrayList<Eso>();
				StringBuffer sql = new StringBuffer();
				// The header id is assigned here so it can be reused below as cHeadGUID for every
				// detail line.
				invoice.put("cGUID", Guid.g());
				// The encrypted header columns read _iNTaxAmount, _iTaxAmount and _iTaxRate, which
				// checkDetail computed, plus cCustTaxNo and cCustName from the header row. The 20
				// bare placeholders must line up with the 20 plain values below, in order.
				sql
						.append(
								"insert into TX_OutputVATInvoice(cGUID,dInvoiceDate,iYear,iMonth,cCode,cInvoiceCode,cCustGUID,cCustTaxNo,iNTaxAmount,iTaxRate,iTaxAmount,iTaxInvoCat,iRedInvo,iStatus,cBillCode,iDataSource,iTaxMonth,cCustName,cCreator,cChecker,cPayee,dCreatorTime,cTimeStamp,iDutiable,iRebateLevied) ")
						.append(
								"values(?,?,?,?,?,?,?,@Encrypt(cCustTaxNo),@Encrypt(_iNTaxAmount),@Encrypt(_iTaxRate),@Encrypt(_iTaxAmount),?,?,?,?,?,?,@Encrypt(cCustName),?,?,?,?,?,?,?)");// @Encrypt(字段)由processEncryptSql替换为加密表达式
				// Order follows the bare ? marks in the SQL. cTimeStamp gets a fresh Guid,
				// separate from cGUID.
				Object[] values = new Object[] {
								MapUtils.getString(invoice,
										"cGUID"),
										MapUtils.getString(
												invoice,
												"dInvoiceDate"),
										MapUtils.getString(invoice,
												"iYear"),
										MapUtils.getString(
												invoice,
												"iMonth"),
										MapUtils.getString(invoice,
												"cCode"),
										MapUtils
												.getString(
														invoice,
														"cInvoiceCode"),
										MapUtils
												.getString(
														invoice,
														"cCustGUID"),

										MapUtils.getString(
												invoice,
												"iTaxInvoCat"),
										MapUtils.getString(
												invoice, "iRedInvo"),
										MapUtils.getString(
												invoice, "iStatus"),
										MapUtils.getString(
												invoice,
												"cBillCode"),
										MapUtils.getString(
												invoice,
												"iDataSource"),
										MapUtils.getString(
												invoice,
												"iTaxMonth"),
										MapUtils.getString(
												invoice,
												"cCreator"),
										MapUtils.getString(
												invoice,
												"cChecker"),
										MapUtils.getString(
												invoice, "cPayee"),
										MapUtils
												.getString(
														invoice,
														"dCreatorTime"),
										Guid.g(),
										MapUtils.getString(
												invoice, "iDutiable"),
										MapUtils

										.getString(invoice,
												"iRebateLevied") };
				// Both helpers get the same SQL text and map, so they agree on each marker. A
				// blank field becomes a literal null in the SQL and adds no parameter.
				esos
						.add(new Eso(
								processEncryptSql(sql.toString(), invoice),
								processEncryptParams(sql.toString(), invoice,
										values)));
				// 导入明细表
				succ++;
				// succ was raised once for this invoice, however many detail lines it has.
				String cguid = MapUtils.getString(invoice, "cGUID");
				// Set by parseInvoiceList, which keeps only headers that have an entry in the
				// detail index.
				List<Map> list = (List<Map>) invoice.get("_list");
				for (Map invoiceDetail : list) {
					StringBuffer sqldetail = new StringBuffer();
					invoiceDetail.put("cGUID", Guid.g());
					// Of the 26 values, 13 are bare placeholders filled from detailValues and 13
					// are @Encrypt markers filled from this detail row's own fields.
					sqldetail
							.append("insert into TX_OutputVATInvoiceLine(cGUID,cHeadGUID,iNumber,iLineType,iAMT,iAMT_discount,iTaxRate,iTax,iTax_discount,iTotal,iTotal_discount,cMatGUID,cMatCode,cMatName,cSpec,cUnitName,iQTY,iPrice,iTaxPrice,iTaxFlag,iDisGUID,iDataSource,iQTYPrcs,iPricePrcs,iTaxPricePrcs,cTimeStamp)")
							.append(
									" values(?,?,?,?,@Encrypt(iAMT),@Encrypt(iAMT_discount),@Encrypt(iTaxRate),@Encrypt(iTax),@Encrypt(iTax_discount),@Encrypt(iTotal),@Encrypt(iTotal_discount),?,@Encrypt(cMatCode),@Encrypt(cMatName),@Encrypt(cSpec),?,@Encrypt(iQTY),@Encrypt(iPrice),@Encrypt(iTaxPrice),?,?,?,?,?,?,?)");
					// Second element is the header cGUID, tying each line to the header inserted
					// in the same batch.
					Object[] detailValues = new Object[] {
											MapUtils.getString(
													invoiceDetail,
													"cGUID"), cguid,
											MapUtils.getString(
													invoiceDetail,
													"iNumber"),
											MapUtils.getString(
													invoiceDetail,
													"iLineType"),

											MapUtils.getString(
													invoiceDetail,
													"cMatGUID"),
											MapUtils.getString(
													invoiceDetail,
													"cUnitName"),
											MapUtils.getString(
													invoiceDetail,
													"iTaxFlag"),
											MapUtils.getString(
													invoiceDetail,
													"iDisGUID"),
											MapUtils.getString(
													invoiceDetail,
													"iDataSource"),
											MapUtils.getString(
													invoiceDetail,
													"iQTYPrcs"),
											MapUtils.getString(
													invoiceDetail,
													"iPricePrcs"),
											MapUtils.getString(
													invoiceDetail,
													"iTaxPricePrcs"),
											Guid.g() };
					esos
							.add(new Eso(processEncryptSql(sqldetail
									.toString(), invoiceDetail),
									processEncryptParams(sqldetail
											.toString(), invoiceDetail,
											detailValues)));

				}
				// 如果覆盖，先删除已有发票
				if (MapUtils.getBooleanValue(context, "cover", false)) {
					// Runs in its own execute call before the insert batch. Under cover,
					// checkInvoiceDup has already rejected invoices that an existing voucher links
					// to.
					deleteInvoiceANDInvoiceLine(invoice, db);
				}

				// The header insert and all of its line inserts go to the database in one execute
				// call.
				EncryptService es = new EncryptService();
				es.execute(db, esos);
			}
		}
		// Counts distinct error keys, not messages. Detail rows with no matching header add
		// messages but no key, so they are not counted here.
		fail = errorSet.size();
		resultMsg.put("importOKNum", succ);
		resultMsg.put("importErrorNum", fail);
		resultMsg.put("errors", errors);
		resultMsg.put("importTemplateFileName", context
				.get("importTemplateFileName"));
		resultMsg.put("accountId", db.getDsId());
		return resultMsg;

	}

	/**
	 * 将sql中的@Encrypt(字段)替换为加密表达式，字段为空时替换为null
	 */
	private String processEncryptSql(String sql, Map param) {
		// The lazy group stops each field name at the first closing parenthesis, e.g.
		// "@Encrypt(iTax)" gives the key "iTax".
		Pattern p = Pattern.compile("@Encrypt\\((.+?)\\)");
		Matcher m = p.matcher(sql);
		// Keyed by the whole marker text, so a marker that appears twice is handled once;
		// String.replace then rewrites every occurrence.
		Map replaceMap = new HashMap();
		while (m.find()) {
			String replaceStr = m.group(0);
			String key = m.group(1);
			replaceMap.put(replaceStr, key);
		}

		Iterator<Map.Entry<String, String>> iter = replaceMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String value = MapUtils.getString(param, entry.getValue());
			if (StringUtils.isNotBlank(value)) {
				// The non-blank case puts a ? inside the SQL Server EncryptByKey call, named by
				// EncryptContext.invoiceKey. processEncryptParams supplies the field value for
				// that ? in the same position.
				sql = sql.replace(entry.getKey(),
						"EncryptByKey(Key_GUID('" + EncryptContext.invoiceKey
								+ "'), cast(? as varchar(max)))");
			} else {
				sql = sql.replace(entry.getKey(), "null");
			}
		}
		return sql;
	}

	/**
	 * 按sql中占位符的顺序合并普通参数与@Encrypt(字段)的参数，字段为空时不占位
	 */
	private Object[] processEncryptParams(String sql, Map param, Object[] args) {
		// Scans the raw SQL, before any marker is expanded, for markers and bare ? marks from left
		// to right. For example, "values(?,@Encrypt(a),?)" with args [x,y] yields [x,"5",y] when a
		// is "5", and [x,y] when a is blank.
		Matcher m = Pattern.compile("@Encrypt\\((.+?)\\)|\\?").matcher(sql);
		List<Object> result = new ArrayList<Object>();
		int index = 0;
		while (m.find()) {
			// A null group 1 means a bare ?, which takes the next plain argument. args needs one
			// element per bare ?, or indexing past its end throws.
			if (m.group(1) == null) {
				result.add(args[index++]);
			} else {
				String value = MapUtils.getString(param, m.group(1));
				if (StringUtils.isNotBlank(value)) {
					result.add(value);
				}
			}
		}
		return result.toArray();
	}

	/**
	 * 对单条发票进行校验
	 */
	@SuppressWarnings("unchecked")
	private void validate(Map invoice, Map context, List<String> errors,
			Set errorSet, DbSvr db) {
		// A blank iYear never counts as summarized, so the full checks run and checkNotNull
		// reports the blank year.
		Map sumIndex = (Map) context.get("sumIndex");
		// 判断发票所在期间是否已存在汇总记录
		if (!(StringUtils.isNotBlank(MapUtils.getString(invoice, "iYear")) && sumIndex
				.containsKey(MapUtils.getString(invoice, "iYear")
						+ MapUtils.getString(invoice, "iMonth")))) {// 所在期间未汇总
			// All three checks run even after an earlier one fails, so one invoice can collect
			// several messages but still adds a single "all" key.
			checkNotNull(invoice, context, errors, errorSet, db);
			checkDetail(invoice, context, errors, errorSet);
			checkInvoiceDup(invoice, errors, errorSet, db, context);
		} else {
			invoicePrompt(invoice, errors);
			errors.add("            发票所在期间已经存在汇总记录！");
			// A summarized period rejects the invoice without running any other check.
			RecordErrorInvoice(invoice, errorSet, false);
		}
	}

	/**
	 * 校验明细表，并将金额、税额合计写入发票
	 */
	@SuppressWarnings("unchecked")
	private void checkDetail(Map invoice, Map context, List<String> errors,
			Set errorSet) {
		List<Map> invoiceDetailList = (List<Map>) invoice.get("_list");
		// MapUtils.getIntValue reads a missing value as 0, which sends the invoice down the
		// blue-invoice branch below.
		int iRedInvo = MapUtils.getIntValue(invoice, "iRedInvo");
		BigDecimal iqty = BigDecimal.ZERO;
		BigDecimal itotal = BigDecimal.ZERO;
		BigDecimal iNTaxAmount = BigDecimal.ZERO;
		BigDecimal iTaxAmount = BigDecimal.ZERO;
		if (invoiceDetailList != null) {
			for (int i = 0; i < invoiceDetailList.size(); i++) {
				// A missing quantity counts as "0" toward the sum.
				Map invoiceDetail = invoiceDetailList.get(i);
				// qty
				iqty = iqty.add(new BigDecimal(MapUtils.getString(invoiceDetail,
						"iQTY", "0")));
				// amt
				String amt = MapUtils.getString(invoiceDetail, "iNTaxAmount");
				// The line amount comes from iNTaxAmount when present, otherwise from iAMT.
				if (StringUtils.isBlank(amt)) {
					amt = MapUtils.getString(invoiceDetail, "iAMT");
				}
				BigDecimal lineAmt = Util.parseAmount(amt);
				iNTaxAmount = iNTaxAmount.add(lineAmt);
				// tax
				BigDecimal lineTax = Util.parseAmount(MapUtils.getString(
						invoiceDetail, "iTax"));
				iTaxAmount = iTaxAmount.add(lineTax);
				// Only lines with a blank iTotal add to the total. For example, a line with amount
				// 100 and tax 13 and no iTotal, plus a line carrying iTotal 56.5, gives itotal
				// 113.
				if (StringUtils.isBlank(MapUtils.getString(invoiceDetail,
						"iTotal"))) {// total为空，进行求和
					itotal = itotal.add(lineAmt).add(lineTax);
				}
				// 物品
				if (StringUtils.isBlank(MapUtils.getString(invoiceDetail,
						"cMatGUID"))) {// 无法匹配,报错！
					invoicePrompt(invoice, errors);
					errors.add("            明细表信息中，第"
							+ MapUtils.getString(invoiceDetail, "lineNum")
							+ "行，发票代码" + MapUtils.getString(invoiceDetail, "cCode")
							+ " 发票号码"
							+ MapUtils.getString(invoiceDetail, "cInvoiceCode")
							+ "物品无法匹配：");
					errors.add("            基础数据中：物品名称为\""
							+ MapUtils.getString(invoiceDetail, "cMatName")
							+ "\",规格为\""
							+ MapUtils.getString(invoiceDetail, "cSpec")
							+ "\"的信息不存在！");
					RecordErrorInvoice(invoice, errorSet, false);
				}
				// 发票税率
				if (StringUtils.isNotBlank(MapUtils.getString(invoiceDetail,
						"iTaxRate"))) {
					invoice.put("_iTaxRate", MapUtils.getString(invoiceDetail,
							"iTaxRate"));
				}
			}
		}
		// 蓝红字校验
		if (iRedInvo == 0) {// 蓝字
			if (iqty.compareTo(BigDecimal.ZERO) <= 0) {
				invoicePrompt(invoice, errors);
				errors.add("            蓝字单据数量和为正！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (iNTaxAmount.compareTo(BigDecimal.ZERO) <= 0) {
				invoicePrompt(invoice, errors);
				errors.add("            蓝字单据金额和为正！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (iTaxAmount.compareTo(BigDecimal.ZERO) < 0) {
				invoicePrompt(invoice, errors);
				errors.add("            蓝字单据税额和为非负！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (itotal.compareTo(BigDecimal.ZERO) < 0) {
				invoicePrompt(invoice, errors);
				errors.add("            蓝字单据价税合计和为非负！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
		} else if (iRedInvo == 1) {// 红字
			if (iqty.compareTo(BigDecimal.ZERO) >= 0) {
				invoicePrompt(invoice, errors);
				errors.add("            红字单据数量和为负！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (iNTaxAmount.compareTo(BigDecimal.ZERO) >= 0) {
				invoicePrompt(invoice, errors);
				errors.add("            红字单据金额和为负！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (iTaxAmount.compareTo(BigDecimal.ZERO) > 0) {
				invoicePrompt(invoice, errors);
				errors.add("            红字单据税额和为非正！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (itotal.compareTo(BigDecimal.ZERO) > 0) {
				invoicePrompt(invoice, errors);
				errors.add("            红字单据价税合计和为非正！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
		}
		// These BigDecimal sums become the header's encrypted amount and tax. MapUtils.getString
		// turns them into text when the insert is built.
		invoice.put("_iNTaxAmount", iNTaxAmount);
		invoice.put("_iTaxAmount", iTaxAmount);
	}

	/**
	 * 校验发票唯一性
	 */
	@SuppressWarnings("unchecked")
	private void checkInvoiceDup(Map invoice, List<String> errors,
			Set errorSet, DbSvr db, Map context) {
		// When covering, an existing invoice with the same code and number is expected and will be
		// replaced. The test is against a linked voucher instead (the left joins give a row for
		// every existing invoice, so the voucher column decides).
		if (MapUtils.getBooleanValue(context, "cover", false)) {
			Map vou = db
					.getOneRecorder(
							"select top 1 gv.cGUID vou_guid from TX_OutputVATInvoice t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid left join CO_RelationMain cr on cr.cSMainID = t.cGUID left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?",
							new Object[] {
									MapUtils.getString(invoice, "cCode"),
									MapUtils.getString(invoice, "cInvoiceCode") });
			if (vou != null && vou.get("vou_guid") != null) {
				invoicePrompt(invoice, errors);
				errors.add("            该发票已经生成凭证,不允许覆盖！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
		} else {
			// Without cover, any stored invoice with the same code and number is a duplicate.
			if (db.isHasResult(
					"select 1 from TX_OutputVATInvoice where cCode=? and cInvoiceCode=?",
					new Object[] { MapUtils.getString(invoice, "cCode"),
							MapUtils.getString(invoice, "cInvoiceCode") })) {// 发票编码唯一
				invoicePrompt(invoice, errors);
				errors.add("            发票编码重复！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
		}
	}

	/**
	 * 发票日期与会计期间校验
	 */
	private boolean checkDate(Map invoice, DbSvr db) {
		boolean flag = false;
		// 发票日期
		String dInvoiceDate = MapUtils.getString(invoice, "dInvoiceDate");
		// The invoice date is passed as a parameter. The check passes when the database finds a
		// leaf period whose begin and end dates enclose it.
		if (db.isHasResult(
				"select * from GL_Period where iLeaf=1 and ? between dBeginDate and dEndDate",
				new Object[] { dInvoiceDate })) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 数字类型校验，目前只取表头
	 */
	private void checkNum(Map invoice, List<String> errors, DbSvr db) {
		getTitleMap();
	}

	/**
	 * 校验必填列
	 */
	@SuppressWarnings("unchecked")
	private void checkNotNull(Map invoice, Map context, List<String> errors,
			Set errorSet, DbSvr db) {
		// 必填列
		List<String> nnCols = new ArrayList<String>();
		// Header columns that must be non-blank. Non-blank values are then checked against the
		// allowed-value lists.
		nnCols.add("dInvoiceDate");
		nnCols.add("cInvoiceCode");
		nnCols.add("iTaxInvoCat");
		nnCols.add("iRedInvo");
		nnCols.add("iStatus");
		nnCols.add("cCode");
		nnCols.add("cCustTaxNo");
		nnCols.add("iDutiable");
		nnCols.add("iRebateLevied");

		Map titleMap = getTitleMap();
		for (String key : nnCols) {
			if (StringUtils.isBlank(MapUtils.getString(invoice, key))) {// 必填列为空，报错
				// The customer tax number may be blank only when the invoice type is "2".
				if (key.equals("cCustTaxNo") && "2".equals(MapUtils.getString(invoice, "iTaxInvoCat"))) {
					continue;
				}
				invoicePrompt(invoice, errors);
				errors.add("            " + MapUtils.getString(titleMap, key)
						+ "列不能为空！");
				RecordErrorInvoice(invoice, errorSet, false);
			} else {
				checkValue(key, invoice, errors, errorSet);
			}
		}
		// 发票日期与会计期间校验
		if (!checkDate(invoice, db)) {
			invoicePrompt(invoice, errors);
			errors.add("            本系统中不存在该发票日期所对应的会计期间！");
			RecordErrorInvoice(invoice, errorSet, false);
		} else {// 会计年，会计期间校验
			if (StringUtils.isBlank(MapUtils.getString(invoice, "iYear"))) {
				invoicePrompt(invoice, errors);
				errors.add("            会计年不能为空且必须在预置会计年中！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
			if (StringUtils.isBlank(MapUtils.getString(invoice, "iMonth"))) {
				invoicePrompt(invoice, errors);
				errors.add("            会计期间不能为空且必须在预置会计期间中！");
				RecordErrorInvoice(invoice, errorSet, false);
			}
		}
		// 客户
		if (StringUtils.isBlank(MapUtils.getString(invoice, "cCustGUID"))) {// 无法匹配,报错！
			invoicePrompt(invoice, errors);
			errors.add("            基础数据中：客户名称为\""
					+ MapUtils.getString(invoice, "cCustName")
					+ "\",纳税识别号为\""
					+ MapUtils.getString(invoice, "cCustTaxNo")
					+ "\"的信息不存在！");
			RecordErrorInvoice(invoice, errorSet, false);
		}

	}

	/**
	 * 将主表和明细表数据组装成发票列表
	 *
	 * @return List<Map> [ {//主表数据 cGUID:xx, ..., //主表辅助项 _list:[ {//明细表数据
	 *         cGUID:xx, ...//明细表辅助项 }] }]
	 */
	@SuppressWarnings("unchecked")
	private List<Map> parseInvoiceList(List<Map> invoiceList,
			List<Map> invoiceLineList, List<String> errors, Set errorSet,
			Map context) {
		// 1 构建主表和附表索引
		Map<String, List<Map>> invoiceMainIndex = ListMapUtils.groupListMap(
				invoiceList, new String[] { "cCode", "cInvoiceCode" });
		// Lookups below concatenate code and number without a separator, e.g. code "3100" and
		// number "0001" look up "31000001".
		Map<String, List<Map>> invoiceLineIndex = ListMapUtils.groupListMap(
				invoiceLineList, new String[] { "cCode", "cInvoiceCode" });
		List<Map> result = new ArrayList<Map>();
		int fail = 0;
		// 2 遍历主表
		if (invoiceList != null) {
			Set invoiceSet = new HashSet();
			for (int i = 0; i < invoiceList.size(); i++) {
				Map invoice = invoiceList.get(i);
				// 大小写不敏感Map
				Map line = new NoCaseMap();
				line.putAll(invoice);
				String cCode = MapUtils.getString(invoice, "cCode");
				String cInvoiceCode = MapUtils.getString(invoice, "cInvoiceCode");
				// A repeat of an already accepted pair gets a row-specific key (code_number_row),
				// so it counts apart from any "all" key on the first occurrence, which stays in
				// the result.
				if (invoiceSet.contains(cCode + cInvoiceCode)) {
					if (!errors.contains("\r\n--错误类型：主表或明细表不匹配--")) {
						errors.add("\r\n--错误类型：主表或明细表不匹配--");
					}
					errors.add("主  表第" + MapUtils.getString(invoice, "invoiceNum")
							+ "行-发票代码" + cCode + " 发票号码"
							+ cInvoiceCode + " 发票编码重复(模板中已存在)！");
					RecordErrorInvoice(invoice, errorSet, true);
					fail++;
				} else if (invoiceLineIndex.containsKey(cCode + cInvoiceCode)) {
					// Only matched headers mark the pair as seen, so an unmatched header does not
					// make a later one a duplicate.
					invoiceSet.add(cCode + cInvoiceCode);
					line.put("_list", invoiceLineIndex.get(cCode + cInvoiceCode));
					result.add(line);
				} else {
					if (!errors.contains("\r\n--错误类型：主表或明细表不匹配--")) {
						errors.add("\r\n--错误类型：主表或明细表不匹配--");
					}
					errors.add("主  表第" + MapUtils.getString(invoice, "invoiceNum")
							+ "行-发票代码" + cCode + " 发票号码"
							+ cInvoiceCode + " 无法匹配到明细表，请添加明细信息。");
					RecordErrorInvoice(invoice, errorSet, false);
					fail++;
				}
			}
		}
		// 3遍历明细表，找出无法匹配的
		if (invoiceLineList != null) {
			for (int i = 0; i < invoiceLineList.size(); i++) {
				Map invoiceLine = invoiceLineList.get(i);
				// Detail rows with no header are only reported. They get no error key because no
				// invoice is built for them.
				if (!invoiceMainIndex.containsKey(MapUtils.getString(invoiceLine,
						"cCode")
						+ MapUtils.getString(invoiceLine, "cInvoiceCode"))) {
					if (!errors.contains("\r\n--错误类型：主表或明细表不匹配--")) {
						errors.add("\r\n--错误类型：主表或明细表不匹配--");
					}
					errors.add("明细表第" + MapUtils.getString(invoiceLine, "lineNum")
							+ "行-发票代码" + MapUtils.getString(invoiceLine, "cCode")
							+ " 发票号码"
							+ MapUtils.getString(invoiceLine, "cInvoiceCode")
							+ " 无法匹配到主表，请添加主表信息。");
					fail++;
				}
			}
		}
		// Failures found while pairing, including orphan detail rows, are stored under "_fail".
		context.put("_fail", fail);
		return result;
	}

	/**
	 * 表头
	 */
	private Map<String, String> getTitleMap() {
		// Display names used in the "column cannot be empty" message. A new map is built on each
		// call.
		Map<String, String> titleNameMap = new HashMap<String, String>();
		titleNameMap.put("dInvoiceDate", "开票日期");
		titleNameMap.put("iCheckTime", "认证日期");
		titleNameMap.put("iYear", "年");
		titleNameMap.put("iMonth", "期间");
		titleNameMap.put("cCode", "发票代码");
		titleNameMap.put("cInvoiceCode", "发票号码");
		titleNameMap.put("iNTaxAmount", "无税金额");
		titleNameMap.put("iTaxRate", "税率");
		titleNameMap.put("iTaxAmount", "发票税额");
		titleNameMap.put("iTaxInvoCat", "发票类型");
		titleNameMap.put("iRedInvo", "红字发票");
		titleNameMap.put("iStatus", "作废发票");
		titleNameMap.put("iRebateLevied", "即征即退");
		titleNameMap.put("iDutiable", "货物、加工修理劳务、应税服务标志");
		titleNameMap.put("cSupTaxNo", "供应商纳税登记号");
		titleNameMap.put("cCustTaxNo", "客户纳税登记号");
		titleNameMap.put("iCheckResult", "认证结果");
		titleNameMap.put("FixedAssets", "固定资产");
		return titleNameMap;
	}

	private void invoicePrompt(Map invoice, List<String> errors) {
		// The section heading and each invoice's heading are added only once. An invoice's later
		// messages then appear under a single heading, as long as it is still in the list.
		if (!errors.contains("\r\n--错误类型：规则校验不通过--")) {
			errors.add("\r\n--错误类型：规则校验不通过--");
		}
		String errortemp = CodeMsg
				.getInstance()
				.getMsg(
						"ftcVaInvoiceException.invoiceImportErrorMsgReturn",
						new Object[] {
								MapUtils.getString(invoice, "invoiceNum"),
								MapUtils.getString(invoice, "cCode"),
								MapUtils.getString(invoice, "cInvoiceCode") });
		if (!errors.contains(errortemp)) {
			errors.add(errortemp);
		}
	}

	/**
	 * 将不能导入的发票号记录下来
	 *
	 * @param recordRow
	 *            是否记录行
	 */
	private void RecordErrorInvoice(Map invoice, Set errorSet,
			Boolean recordRow) {
		// Keys look like "3100_12_all" for a whole invoice or "3100_12_5" for row 5. Repeated
		// failures of one invoice add nothing new, so the error count tracks invoices, not
		// messages.
		String cCode = MapUtils.getString(invoice, "cCode");
		String cInvoiceCode = MapUtils.getString(invoice, "cInvoiceCode");
		String row = MapUtils.getString(invoice, "invoiceNum");
		if (recordRow) {// 按行记录
			errorSet.add(cCode + "_" + cInvoiceCode + "_" + row);
		} else {
			errorSet.add(cCode + "_" + cInvoiceCode + "_" + "all");
		}
	}

	/**
	 * 如果覆盖，删除发票
	 */
	private void deleteInvoiceANDInvoiceLine(Map invoice, DbSvr db) {
		EncryptService es = new EncryptService();
		List<Eso> esos = new ArrayList<Eso>();
		// Lines are deleted first, found by a subquery that uses =, which expects at most one
		// stored header for the code and number pair. The header is deleted in the same execute
		// call.
		esos
				.add(new Eso(
						"delete from TX_OutputVATInvoiceLine where cHeadGUID=(select cGUID from TX_OutputVATInvoice where cCode=? and cInvoiceCode=? )",
						new Object[] {
								MapUtils.getString(invoice, "cCode"),
								MapUtils.getString(invoice, "cInvoiceCode") }));
		esos
				.add(new Eso(
						"delete from TX_OutputVATInvoice where cCode=? and cInvoiceCode=?",
						new Object[] {
								MapUtils.getString(invoice, "cCode"),
								MapUtils.getString(invoice, "cInvoiceCode") }));
		es.execute(db, esos);
	}

	/**
	 * 校验指定字段合法性
	 */
	private void checkValue(String key, Map invoice, List<String> errors,
			Set errorSet) {
		// Each key reaches at most one branch. Required columns without an allowed-value list,
		// such as cCode or dInvoiceDate, pass unchecked here; for example, iStatus "0" fails.
		String value = MapUtils.getString(invoice, key);
		if (key.equals("iTaxInvoCat") && !l_iTaxInvoCat.contains(value)) {// 发票类型
			invoicePrompt(invoice, errors);
			errors.add("            发票类型列输入不合法");
			RecordErrorInvoice(invoice, errorSet, false);
		} else if (key.equals("iRedInvo") && !l_iRedInvo.contains(value)) {// 红字发票
			invoicePrompt(invoice, errors);
			errors.add("            红字发票列输入不合法");
			RecordErrorInvoice(invoice, errorSet, false);
		} else if (key.equals("iStatus") && !l_iStatus.contains(value)) {// 作废发票，
			invoicePrompt(invoice, errors);
			errors.add("            作废发票列输入不合法");
			RecordErrorInvoice(invoice, errorSet, false);
		}else if (key.equals("iDutiable") && !l_iDutiable.contains(value)) {//货物、加工修理劳务、应税服务标志
			invoicePrompt(invoice, errors);
			errors.add("            货物、加工修理劳务、应税服务标志列输入不合法");
			RecordErrorInvoice(invoice, errorSet, false);
		}else if (key.equals("iRebateLevied") && !l_iRebateLevied.contains(value)) {// 即征即退，
			invoicePrompt(invoice, errors);
			errors.add("            即征即退列输入不合法");
			RecordErrorInvoice(invoice, errorSet, false);
		}
	}

}
