/*
 * Imports input VAT invoice records sent from the client as a delimited string into
 * TX_InputVATInvoice and reports the outcome back to the page as JavaScript. doSubmitAction drives
 * one fixed pipeline: getDataList parses the string into maps tagged with a 1-based rowNo,
 * filterData drops rows outside the requested date ranges or supplier tax number, and
 * filterUnimportable drops rows the database rules reject and records why. getSysDataList then
 * renames the source keys to table columns, save inserts or overwrites, and sendTipMessage builds
 * the reply. The fields importErrorMap and importOKNum carry the filtering outcome from
 * filterUnimportable to sendTipMessage, so that step must run first.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.GetZXTDatas;
import com.meltavan.a6.ftc.invoice.service.TaxUtil;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportFromZXTSysData extends SqlPlugin implements SubmitListener {

	/**
	 * Columns copied from the imported row onto the stored row when overwriting; cSumOutVATID and
	 * cBillCode are absent, so an overwrite keeps their stored values, while save copies iYear and
	 * iMonth separately.
	 */
	private final String[] cols = { "dInvoiceDate", "cCode", "cInvoiceCode",
			"cSupGUID", "cSupTaxNo", "iNTaxAmount", "iTaxRate", "iTaxAmount",
			"iCheckTime", "iCheckResult", "iTaxInvoCat", "iRedInvo", "iStatus",
			"iDataSource", "vPassWord", "FixedAssets", "iDeduction" };

	/**
	 * Reasons for rejected rows, keyed by the row's original 1-based position so messages point at
	 * the source data; LinkedHashMap keeps them in row order for getErrorTips.
	 */
	private Map<Integer, String> importErrorMap;
	/**
	 * Number of rows left after filterUnimportable, used as the success count in the reply.
	 */
	private int importOKNum = 0;

	/**
	 * Ignores every setting passed to the plugin.
	 */
	public void setValue(String name, String value) {
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		new GetZXTDatas();
		Map<String, String> filter = (Map<String, String>) dataMsgBus
				.getMapObject("filter");
		// A null or empty bound means no limit on that side, as getResult treats it; cSupTaxNo
		// likewise filters only when non-empty.
		String dInvoiceDateFrom = filter.get("dInvoiceDateFrom");
		String dInvoiceDateTo = filter.get("dInvoiceDateTo");
		String iCheckTimeFrom = filter.get("iCheckTimeFrom");
		String iCheckTimeTo = filter.get("iCheckTimeTo");
		String cSupTaxNo = filter.get("cSupTaxNo");
		String dataStr = dataMsgBus.getString("dataStr");
		List<Map<String, Object>> result = getDataList(dataStr);
		if (result == null || result.size() < 1) {
			form.sendMessage("没有需要导入的数据。");
			return;
		}
		new ImportAuthSysData();
		filterData(result, dInvoiceDateFrom, dInvoiceDateTo, iCheckTimeFrom,
				iCheckTimeTo, cSupTaxNo);
		List<Map<String, Object>> newDataList = getSysDataList(result);
		// The cover flag, read through TaxUtil.getCoverFlag, decides whether rows already in the
		// table are overwritten or skipped.
		save(newDataList, dataMsgBus.getString("cover"));
		sendTipMessage(form);
	}

	// Records are separated by '#', fields by ';', and key/value by ','.
	private List<Map<String, Object>> getDataList(String dataStr) {
		// String.split drops trailing empty strings, so a trailing '#' adds no empty record; an
		// empty field or one with no comma makes pair[1] throw ArrayIndexOutOfBoundsException.
		String[] dataArr = dataStr.split("#");
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (String record : dataArr) {
			String[] fields = record.split(";");
			Map<String, Object> map = new HashMap<String, Object>();
			for (String field : fields) {
				// A value containing a comma keeps only the text up to that comma, since pair[1]
				// is the second piece.
				String[] pair = field.split(",");
				map.put(pair[0], pair[1]);
			}
			// rowNo is the record's 1-based position, for example 3 for the third '#'-separated
			// record, and it survives the later removals.
			map.put("rowNo", dataList.size() + 1);
			dataList.add(map);
		}
		return dataList;
	}

	private String getZXTFilePath() {
		String zxtPath = "";
		DbSvr db = this.getDbService();
		Map zxtPathMap = db
				.getOneRecorder(
						"select top 1 cPath from TX_InputAuthInfo where cSystemType = 1 and cSubSysType='zxt'",
						new Object[] {});
		if (zxtPathMap != null && zxtPathMap.get("cPath") != null) {
			if (zxtPathMap.get("cPath").toString().contains("Invoice.exe")) {
				zxtPath = zxtPathMap
						.get("cPath")
						.toString()
						.substring(
								0,
								zxtPathMap.get("cPath").toString().length() - 12);
			} else {
				zxtPath = zxtPathMap.get("cPath").toString();
			}
		}
		Map companyInfo = db
				.getOneRecorder(
						"select top 1 cAccName,cTAXNo from co_corporationinfo",
						new Object[] {});
		if (companyInfo != null && companyInfo.get("cTAXNo") != null) {
			zxtPath = zxtPath + "\\dat\\" + companyInfo.get("cTAXNo").toString()
					+ "\\Invoice.mdb";
		}
		return zxtPath;
	}

	private void filterData(List<Map<String, Object>> result,
			String dInvoiceDateFrom, String dInvoiceDateTo,
			String iCheckTimeFrom, String iCheckTimeTo, String cSupTaxNo) {
		importErrorMap = new LinkedHashMap<Integer, String>();
		boolean inRange = true;
		List<Integer> numList = new ArrayList<Integer>();
		int i = 0;
		if (result != null && !result.isEmpty()) {
			for (Map m : result) {
				i++;
				// The certification time rzsj decides the accounting period; when it is absent the
				// invoice date fprq is used instead.
				String rzsj = m.get("rzsj") == null ? m.get("fprq").toString() : m
						.get("rzsj").toString();
				Map<String, Object> yearMonthMap = TaxUtil.getYearAndMonth(rzsj);
				// Rows whose date maps to no period are dropped here without an error entry.
				if (yearMonthMap == null || yearMonthMap.isEmpty()) {
					numList.add(i - 1);
					continue;
				}
				String dInvoiceDate = m.get("fprq").toString();
				String iCheckTime = rzsj;
				String csuptaxno = m.get("fpxf").toString();
				// Each getResult call yields 1 when its bound is empty or satisfied, so a row
				// stays only if it passes all four bounds.
				inRange = getResult(dInvoiceDateFrom, ">=", dInvoiceDate) == 1
						&& getResult(dInvoiceDateTo, "<=", dInvoiceDate) == 1
						&& getResult(iCheckTimeFrom, ">=", iCheckTime) == 1
						&& getResult(iCheckTimeTo, "<=", iCheckTime) == 1;
				if (!inRange) {
					numList.add(i - 1);
				} else {
					// The supplier filter compares the seller tax number fpxf for exact equality.
					if ((cSupTaxNo != null && !cSupTaxNo.equals(""))
							&& !cSupTaxNo.equals(csuptaxno)) {
						numList.add(i - 1);
					}
				}
			}
		}
		// Indices are removed from highest to lowest so each removal leaves the remaining indices
		// valid; removing 1 before 3 from five rows would shift the second target. The loop
		// variable is an unboxed int, so List.remove(int) removes by index rather than by value.
		Collections.sort(numList, Collections.reverseOrder());
		for (int num : numList) {
			result.remove(num);
		}
		filterUnimportable(result);
	}

	private void filterUnimportable(List<Map<String, Object>> result) {
		importErrorMap = new LinkedHashMap<Integer, String>();
		List<Integer> numList = new ArrayList<Integer>();
		int i = 0;
		if (result != null && !result.isEmpty()) {
			for (Map m : result) {
				i++;
				int rowNo = (Integer) m.get("rowNo");
				String rzsj = m.get("rzsj") == null ? m.get("fprq").toString() : m
						.get("rzsj").toString();
				Map<String, Object> yearMonthMap = TaxUtil.getYearAndMonth(rzsj);
				if (yearMonthMap == null || yearMonthMap.isEmpty()) {
					importErrorMap.put(rowNo, "该项发票认证日期不在任何会计期间，或者开票日期也不在任何会计期间。");
					numList.add(i - 1);
					continue;
				}
				// Checks run in order and the first failure records its message and skips the
				// rest: the row's period already has invoices with cSumOutVATID set, this invoice
				// code and number already have one, or the invoice is linked to a voucher.
				int num = Integer.parseInt(DbSvr.getDbService(null)
						.getNumberResult(
								"select count(1) from TX_InputVATInvoice where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null",
								new Object[] { yearMonthMap.get("iyear"),
										yearMonthMap.get("imonth") }) + "");
				if (num > 0) {
					importErrorMap.put(rowNo, "发票所在期间已经存在汇总记录。");
					numList.add(i - 1);
					continue;
				}

				// fpdm and fphm are the keys that getSysDataList stores as cCode and cInvoiceCode.
				num = Integer.parseInt(DbSvr.getDbService(null)
						.getNumberResult(
								"select count(1) from TX_InputVATInvoice where cCode = ? and cInvoiceCode = ? and cSumOutVATID !='' and cSumOutVATID is not null",
								new Object[] { m.get("fpdm"), m.get("fphm") })
						+ "");
				if (num > 0) {
					importErrorMap.put(rowNo, "发票已经汇总记录。");
					numList.add(i - 1);
					continue;
				}

				// The left joins keep the invoice row even without a voucher; only a non-null
				// vou_guid, a GL_Voucher joined through FAP_BILL_VOU_REL, rejects it.
				Map vouRecord = DbSvr
						.getDbService(null)
						.getOneRecorder(
								"select top 1 t.cGUID,gv.cGUID vou_guid,t.cCode,t.cInvoiceCode from TX_InputVATInvoice t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid left join CO_RelationMain cr on cr.cSMainID = t.cGUID left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?",
								new Object[] { m.get("fpdm"), m.get("fphm") });
				if (vouRecord != null && vouRecord.get("vou_guid") != null) {
					importErrorMap.put(rowNo, "该发票已经生成凭证,不允许覆盖");
					numList.add(i - 1);
					continue;
				}
			}
		}
		// Same descending removal as in filterData.
		Collections.sort(numList, Collections.reverseOrder());
		for (int num : numList) {
			result.remove(num);
		}
		if (result == null || result.size() <= 0) {
			importOKNum = 0;
		} else {
			importOKNum = result.size();
		}
	}

	private List<Map<String, Object>> getSysDataList(
			List<Map<String, Object>> result) {
		ArrayList<Map<String, Object>> newDataList = new ArrayList<Map<String, Object>>();
		for (Map m : result) {
			Map<String, Object> map = new HashMap<String, Object>();
			// fpid fills cGUID here, but save gives inserted rows a fresh Guid.g() and updates
			// target the stored row's GUID, so this value is not written.
			map.put("cGUID", m.get("fpid"));
			String checkTime = m.get("rzsj") == null ? "" : m.get("rzsj")
					.toString();
			// A missing rzsj becomes an empty string before DateUtil.str2Date, while the period
			// below still falls back to fprq.
			map.put("iCheckTime", DateUtil.str2Date(checkTime));

			map.put("cCode", m.get("fpdm"));
			map.put("cInvoiceCode", m.get("fphm"));
			map.put("dInvoiceDate", DateUtil.str2Date(m.get("fprq").toString()));
			String fpxf = m.get("fpxf").toString();
			map.put("cSupTaxNo", m.get("fpxf"));
			map.put("iNTaxAmount", m.get("fpje"));
			double fpje = Double.parseDouble(m.get("fpje").toString());
			double fpsl = Double.parseDouble(m.get("fpse").toString());
			// The rate arrives as the text "null" when absent; then it is derived from tax and
			// amount, e.g. fpje 200 and fpse 26 give 13.0, otherwise a fraction such as 0.13 is
			// scaled to about 13.
			if (m.get("fpsl").equals("null")) {
				map.put("iTaxRate", getTaxRate(fpje, fpsl));
			} else {
				map.put("iTaxRate",
						Double.parseDouble(m.get("fpsl").toString()) * 100);
			}
			map.put("iTaxAmount", m.get("fpse"));
			map.put("iTaxInvoCat", getInvoiceType(m.get("fplx")));
			// A negative amount marks the invoice as red (1), otherwise 0.
			map.put("iRedInvo", Double.parseDouble(m.get("fpje").toString()) < 0 ? 1
					: 0);
			// Imported rows get fixed status, check result and data source values of 1, and
			// iDeduction "-1".
			map.put("iStatus", 1);
			map.put("iCheckResult", 1);
			map.put("iDataSource", 1);
			String rzsj = m.get("rzsj") != null ? m.get("rzsj").toString() : m
					.get("fprq").toString();
			// filterUnimportable already dropped rows for which this lookup is null or empty.
			Map<String, Object> yearAndMonth = TaxUtil.getYearAndMonth(rzsj);
			map.put("iYear", yearAndMonth.get("iYear"));
			map.put("iMonth", yearAndMonth.get("iMonth"));
			map.put("cSupGUID", TaxUtil.getcSupGUID(fpxf));
			map.put("vPassWord", m.get("mw"));
			map.put("FixedAssets", m.get("gd"));
			map.put("iDeduction", "-1");
			newDataList.add(map);
		}
		return newDataList;
	}

	private double getTaxRate(double nTaxAmount, double taxAmount) {
		// With nTaxAmount 0 the double division gives Infinity, or NaN when taxAmount is 0 too,
		// rather than throwing.
		return taxAmount * 100 / nTaxAmount;
	}

	/**
	 * Maps fplx code "Z" to 1 and "P" to 2; any other value or null gives null.
	 */
	private Integer getInvoiceType(Object lxStr) {
		if (lxStr == null) {

			return null;
		}
		if ("Z".equals(lxStr.toString())) {
			return 1;
		} else if ("P".equals(lxStr.toString())) {
			return 2;
		} else {
			return null;
		}
	}

	private void save(List<Map<String, Object>> result, String cover) {
		DbSvr dbSvr = this.getDbService();
		// The column order here must match the order of the values array built for inserts below.
		String fields = "cGUID,dInvoiceDate,iTaxInvoCat,iYear,iMonth,cCode,cInvoiceCode,cSupGUID,cSupTaxNo,iNTaxAmount,iTaxAmount,iTaxRate,iCheckTime,iRedInvo,iCheckResult,iStatus,iDataSource,cBillCode,vPassWord,FixedAssets,iDeduction";

		for (Map<String, Object> m : result) {
			String num = m.get("cInvoiceCode").toString();
			Object code = m.get("cCode");
			// An existing row is found by invoice number and code together; that pair decides
			// update, skip or insert.
			boolean isExist = this
					.getDbService()
					.isHasResult(
							"select top 1 t.* from TX_InputVATInvoice t where cInvoiceCode=? and cCode=?",
							new Object[] { num, code });
			// Overwriting loads the stored row, replaces the cols values and the period, and
			// writes every column back by the stored cGUID, so columns outside cols keep what the
			// table held.
			if (TaxUtil.getCoverFlag(cover) && isExist) {
				Map<String, Object> invoiceMap = this
						.getDbService()
						.getOneRecorder(
								"select top 1 t.* from TX_InputVATInvoice t where cInvoiceCode=? and cCode=?",
								new Object[] { num, code });
				for (String col : cols) {
					invoiceMap.put(col, m.get(col));
				}
				invoiceMap.put("iYear", m.get("iYear"));
				invoiceMap.put("iMonth", m.get("iMonth"));
				getDbService()
						.update("update TX_InputVATInvoice set dInvoiceDate=?, iYear=?, iMonth=?, cCode=?, cInvoiceCode=?,cSupGUID=?, cSupTaxNo=?, iNTaxAmount=?, iTaxAmount=?, iTaxRate=?, iCheckTime=?, iRedInvo=?,iCheckResult=?, cSumOutVATID=?, iStatus=?, iDataSource=?, cBillCode=?, vPassWord=?,FixedAssets=?,iDeduction=?  where cGUID=?",
								new Object[] { invoiceMap.get("dInvoiceDate"),
										invoiceMap.get("iYear"),
										invoiceMap.get("iMonth"),
										invoiceMap.get("cCode"),
										invoiceMap.get("cInvoiceCode"),
										invoiceMap.get("cSupGUID"),
										invoiceMap.get("cSupTaxNo"),
										invoiceMap.get("iNTaxAmount"),
										invoiceMap.get("iTaxAmount"),
										invoiceMap.get("iTaxRate"),
										invoiceMap.get("iCheckTime"),
										invoiceMap.get("iRedInvo"),
										invoiceMap.get("iCheckResult"),
										invoiceMap.get("cSumOutVATID"),
										invoiceMap.get("iStatus"),
										invoiceMap.get("iDataSource"),
										invoiceMap.get("cBillCode"),
										invoiceMap.get("vPassWord"),
										invoiceMap.get("FixedAssets"),
										invoiceMap.get("iDeduction"),
										invoiceMap.get("cguid") });
			} else if (!TaxUtil.getCoverFlag(cover) && isExist) {
				// Without the cover flag an existing invoice is left untouched.
				continue;
			} else {
				// New rows get a fresh GUID and a cBillCode from a business key prefixed "TI" with
				// a yyyyMMdd date part.
				Object[] values = {
						Guid.g(),
						m.get("dInvoiceDate"),
						m.get("iTaxInvoCat"),
						m.get("iYear"),
						m.get("iMonth"),
						m.get("cCode"),
						m.get("cInvoiceCode"),
						m.get("cSupGUID"),
						m.get("cSupTaxNo"),
						m.get("iNTaxAmount"),
						m.get("iTaxAmount"),
						m.get("iTaxRate"),
						m.get("iCheckTime"),
						m.get("iRedInvo"),
						m.get("iCheckResult"),
						m.get("iStatus"),
						m.get("iDataSource"),
						BusinessKey.initAsStaticAndDatePrefixKey("TI",
								"yyyyMMdd", 4).genKey(null),
						m.get("vPassWord"),m.get("FixedAssets"),m.get("iDeduction") };
				dbSvr.insertRow("TX_InputVATInvoice", fields, values);
			}
		}
	}

	private String getErrorTips() {
		StringBuffer errorMessage = new StringBuffer(500);
		// Entries follow row order; the appended text is a backslash followed by n, which becomes
		// a line break once placed inside the JavaScript string literal.
		for (int num : importErrorMap.keySet()) {
			errorMessage.append("第" + num + "条数据: ")
					.append(importErrorMap.get(num)).append("\\n");
		}
		return errorMessage.toString();
	}

	private void sendTipMessage(AbstractForm form) {
		JsCommand js = new JsCommand();
		// With no rejections the success message gets total, imported and rejected counts as
		// importOKNum, importOKNum and 0.
		if (importErrorMap == null || importErrorMap.size() == 0) {
			js.addCommandSentence("alert('"
					+ CodeMsg
							.getInstance()
							.getMsg(
									"ftcVaInvoiceException.invoiceImportOKMsgReturn",
									new Object[] { importOKNum + 0, importOKNum,
											0 }) + "');");
		} else {
			// The error text is stored as bus value errorMessage, then confirm shows the counts,
			// e.g. 8 imported and 2 rejected give 10, 8, 2; the if has no body of its own, so the
			// next sentence, opening ftc_bi_errors, is what it governs.
			js.addCommandSentence("PT.putBusValue('errorMessage','"
					+ getErrorTips()
					+ "');");
			js.addCommandSentence("if(confirm('"
					+ CodeMsg.getInstance().getMsg(
							"ftcVaInvoiceException.invoiceImportMsgReturn",
							new Object[] { importOKNum + importErrorMap.size(),
									importOKNum, importErrorMap.size() }) + "'))");
			js.addCommandSentence("PT.showModalForm ('ftc_bi_errors');");
		}
		// Both branches end by clicking btnRefresh and hiding pbLayout.
		js.addCommandSentence("PT.wid('btnRefresh').click();"
				+ "PT.hideLayout('pbLayout');");
		form.sendCommand(js);
	}

	/**
	 * Returns 1 when the first argument is null or empty, or when dInvoiceDate satisfies op
	 * against it; otherwise 0, including for any op other than ">=" or "<=". Both strings are
	 * split on "-" as year-month-day.
	 */
	public int getResult(String dInvoiceDateFrom, String op,
			String dInvoiceDate) {
		int i = 0;
		int yearf = 0, dayf = 0, monthf = 0;
		if (dInvoiceDateFrom != null && !dInvoiceDateFrom.equals("")) {
			yearf = Integer.parseInt(dInvoiceDateFrom.split("-")[0]);
			dayf = Integer.parseInt(dInvoiceDateFrom.split("-")[2]);
			monthf = Integer.parseInt(dInvoiceDateFrom.split("-")[1]);
		}
		// The tested date is parsed even when there is no bound, so it must always have three
		// numeric parts.
		int year = Integer.parseInt(dInvoiceDate.split("-")[0]);
		int day = Integer.parseInt(dInvoiceDate.split("-")[2]);
		int month = Integer.parseInt(dInvoiceDate.split("-")[1]);

		// Compare whole dates as yyyyMMdd numbers
		int boundValue = yearf * 10000 + monthf * 100 + dayf;
		// Month times 100 plus day stays below 10000 because day is under 100, so numeric order
		// matches calendar order; an empty bound leaves boundValue at 0, but that case returns 1
		// before it is used.
		int dateValue = year * 10000 + month * 100 + day;

		if (dInvoiceDateFrom == null || dInvoiceDateFrom.equals("")) {
			i = 1;
		} else {
			if (op.equals(">=")) {
				if (dateValue >= boundValue) {
					i = 1;
				}
			} else if (op.equals("<=")) {
				if (dateValue <= boundValue) {
					i = 1;
				}
			}
		}
		return i;
	}
}
