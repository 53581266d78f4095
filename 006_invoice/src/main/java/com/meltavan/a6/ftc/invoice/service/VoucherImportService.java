/*
 * Imports tax voucher rows into the table given at construction, either read from the first sheet
 * of a spreadsheet or passed in through a context map, and saves them in batches. The spreadsheet
 * and context entry points all end in importData, which calls checkData on each row and builds a
 * composite key that it looks up in the map from getVouKeyMap of existing records. The cover flag
 * decides whether a row whose key already exists is rejected or turned into an update, and rows
 * with new keys become inserts. All inserts, then all updates, run only after every row has been
 * handled. The success and failure counters are instance fields that are never reset, so they keep
 * counting across calls on one instance.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.dom4j.Document;

public class VoucherImportService extends ImportService implements ImportProcess {

	/**
	 * Package-private; cover is compared case-insensitively with "true" and "false" in importData,
	 * and tableName decides whether a supplier or a customer GUID joins the voucher key.
	 */
	VoucherImportService(String tableName, String cover, DbSvr db) {
		this.tableName = tableName;
		this.cover = cover;
		this.db = db;
	}

	/* 记录成功数量 */
	private int importOKNum = 0;
	/* 记录失败数量 */
	private int importErrorNum = 0;

	@Override
	public Map<String, Object> importFromTemplate(Workbook rwb, String formid) {
		// Only the first sheet is read; the rest of the workbook is ignored.
		Sheet sheet = rwb.getSheet(0);
		Map titleMap = getTitleMap(sheet, formid);
		List<Map> datas = getImportData(sheet, titleMap);
		return importData(datas);

	}

	@Override
	public Map<String, Object> importData(List<Map> datas) {
		// One-based position of the current row, used in error messages and in the exception
		// thrown when a row fails.
		int rowNum = 1;
		List<String> errors = new ArrayList<String>();
		String updateFields = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, Map> custSupMap = new HashMap<String, Map>();

		try {
			// Empty or null input returns null rather than a result map; process checks for this.
			if (datas == null || datas.size() == 0) {
				return null;
			}

			Map<String, String> vouKeyMap = this.getVouKeyMap();
			List<Eso> insertEsos = new ArrayList<Eso>();// 存储插入语句
			List<Eso> updateEsos = new ArrayList<Eso>();// 存储修改语句
			Map firstRow = null;
			// The first row whose keys contain iYear and iMonth (substring match) fixes the column
			// list used for every row.
			for (int i = 0, size = datas.size(); i < size; i++) {
				if (checkKeyisExist(datas.get(i), "iYear") && checkKeyisExist(datas.get(i), "iMonth")) {
					firstRow = datas.get(i);
					break;
				}
			}
			if (firstRow == null) {
				errors.add("凭证模板中凭证日期均没有对应的会计期间！");
			} else {
				// fieldArray keeps the key iteration order of firstRow, and the value arrays below
				// are filled in the same order, so field names and values stay aligned.
				int colSize = firstRow.size();//列的个数 默认
				String[] fieldArray = new String[colSize];
				int fieldIndex = 0;
				for (Object key : firstRow.keySet()) {
					fieldArray[fieldIndex] = key.toString();
					fieldIndex++;
				}
				// For example keys cGUID, cCode, iRows give "cGUID;cCode;iRows".
				String insertFields = StringUtil.join(fieldArray, ';');

				/*
				 * 列“cBillCode”“cCustName”和“materErrorFlag”不做为插入的列
				 */
				if ("TX_PaymentVoucher".equals(this.tableName) || "TX_ReceivingVoucher".equals(this.tableName)) {
					// Each removed name also lowers colSize, so the value arrays sized from it
					// match the remaining field list.
					if (insertFields.contains("cBillCode;")) {
						insertFields = insertFields.replace("cBillCode;", "");
						colSize--;
					}
					if (insertFields.contains("materErrorFlag;")) {
						insertFields = insertFields.replace("materErrorFlag;", "");
						colSize--;
					}
					if (insertFields.contains("cCustName")) {
						insertFields = insertFields.replace("cCustName;", "");
						colSize--;
					}
				}

				// cGUID is left out of the update fields because it becomes the update condition;
				// the three patterns cover it leading, trailing or alone, e.g. "cGUID;cCode" and
				// "cCode;cGUID" both give "cCode".
				if (insertFields.contains("cGUID;")) {
					updateFields = insertFields.replace("cGUID;", "");
				} else if (insertFields.contains(";cGUID")) {
					updateFields = insertFields.replace(";cGUID", "");
				} else if (insertFields.contains("cGUID")) {
					updateFields = insertFields.replace("cGUID", "");
				}

				for (Map row : datas) {
					try {
						// The rebuilt row is the one validated and saved, and checkData may write
						// iRedVoucher into it.
						row = new NoCaseProxyMap(row);
						List<String> rowErrors = checkData(row);
						StringBuffer sBuffer = new StringBuffer(100);
						// Same format as getVouKeyMap: year,month,type,code,row, plus the supplier
						// or customer GUID when present, so existing records can be matched.
						sBuffer.append(row.get("iYear")).append(",").append(row.get("iMonth")).append(",")
								.append(row.get("cVouTypeGUID")).append(",").append(row.get("cCode")).append(",")
								.append(row.get("iRows"));
						Object showCustSupName = "无/或无基础数据";
						if (this.tableName.equalsIgnoreCase("TX_PaymentVoucher") && row.get("cSupGUID") != null
								&& !row.get("cSupGUID").equals("")) {
							sBuffer.append(",").append(row.get("cSupGUID"));
							if (row.get("cSupGUID") != null) {
								// The GUID must be in the loaded map; otherwise the lookup fails
								// and the catch below aborts the import with this row number.
								custSupMap = Util.getCustSupMap("CM_Supplier");
								showCustSupName = custSupMap.get(row.get("cSupGUID")).get("cName");
							}
						} else if (this.tableName.equalsIgnoreCase("TX_ReceivingVoucher") && row.get("cCustGUID") != null
								&& !row.get("cCustGUID").equals("")) {
							sBuffer.append(",").append(row.get("cCustGUID"));
							if (row.get("cCustGUID") != null) {
								custSupMap = Util.getCustSupMap("CM_Customer");
								showCustSupName = custSupMap.get(row.get("cCustGUID")).get("cName");
							}
						}

						String voukey = sBuffer.toString();
						// Branch order matters: validation errors win, then duplicates are
						// rejected when cover is "false", updated when it is "true", and any other
						// cover value sends a duplicate to the insert branch.
						if (rowErrors != null && rowErrors.size() > 0) {
							importErrorNum++;
							errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsgReturn",
									new Object[] { rowNum, row.get("iYear"), row.get("iMonth"), row.get("cCode"),
											row.get("iRows"), showCustSupName }));
							errors.addAll(rowErrors);
							rowNum++;
							continue;
						} else if (this.cover.equalsIgnoreCase("false") && vouKeyMap.containsKey(voukey)) {// 不覆盖原始数据
							importErrorNum++;
							errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsgReturn",
									new Object[] { rowNum, row.get("iYear"), row.get("iMonth"), row.get("cCode"),
											row.get("iRows"), showCustSupName }));
							errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsg"));
							rowNum++;
							continue;
						} else if (this.cover.equalsIgnoreCase("true") && vouKeyMap.containsKey(voukey)) {
							// One slot fewer than colSize because cGUID is skipped here and used
							// as the condition instead.
							Object[] insertValues = new Object[colSize - 1];
							int colNum = 0;
							for (String col : fieldArray) {
								/* 列 “cBillCode”“cCustName”和“materErrorFlag”不需要传入 */
								if ("cBillCode".equalsIgnoreCase(col) || "materErrorFlag".equalsIgnoreCase(col)
										|| "cCustName".equalsIgnoreCase(col)) {
									continue;
								}
								if (col.equalsIgnoreCase("cGUID")) {
									continue;
								}
								if (col.equalsIgnoreCase("dVouDate")) {
									// Dates must match yyyy-MM-dd; a parse failure is caught below
									// and aborts the import.
									insertValues[colNum] = sdf.parse(row.get(col).toString());
								} else {
									insertValues[colNum] = row.get(col);
								}
								colNum++;
							}
							Crud crud = new Crud(tableName);
							crud.define(updateFields, insertValues);
							// The condition uses the cGUID stored for the existing record, not the
							// row's own cGUID.
							crud.defineCondition("cGUID", new Object[] { vouKeyMap.get(voukey) });
							updateEsos.add(crud.getUpdateEso());
						} else {
							Object[] insertValues = new Object[colSize];
							int colNum = 0;
							for (String col : fieldArray) {
								/* 列 “cBillCode”“cCustName”和“materErrorFlag”不需要传入 */
								if ("cBillCode".equalsIgnoreCase(col) || "materErrorFlag".equalsIgnoreCase(col)
										|| "cCustName".equalsIgnoreCase(col)) {
									continue;
								}
								if (col.equalsIgnoreCase("dVouDate")) {
									insertValues[colNum] = sdf.parse(row.get(col).toString());
								} else {
									insertValues[colNum] = row.get(col);
								}
								colNum++;
							}
							Crud crud = new Crud(tableName);
							crud.define(insertFields, insertValues);
							insertEsos.add(crud.getInsertEso());
							// Registering the new key means a later row with the same key in this
							// batch is rejected (cover "false") or becomes an update of this row
							// (cover "true").
							vouKeyMap.put(voukey, row.get("cGUID").toString());
						}
						importOKNum++;
						rowNum++;
					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ftcVaInvoiceException.invoiceDoInvTimeException",
								new String[] { rowNum + "" });
					}

				}
				// Inserts run before updates, so an update aimed at a row inserted in this same
				// batch finds it.
				db.executeAllEso(insertEsos); // 保存
				db.executeAllEso(updateEsos); // 修改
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
			}
			// Exceptions other than CodeException are replaced by one generic import error code.
			throw new CodeException("ftcVaInvoiceException.invoiceImportException");
		}
	}

	@Override
	public List<String> checkData(Map m) {
		List<String> errors = new ArrayList<String>();
		// Reloaded on every call, so each row triggers a voucher type query.
		Map vouTypeMap = this.getVouTypeMap();

		// 如果该凭证所在期间已经存在汇总记录，则不允许导入凭证

		if (hasSum(m.get("iYear"), m.get("iMonth"))) {
			errors.add("凭证所在期间已经存在汇总记录。");
			return errors;
		}

		Map<String, String> titleNameMap = new HashMap<String, String>();
		titleNameMap.put("dVouDate", "凭证日期");
		titleNameMap.put("cCode", "凭证号码");
		titleNameMap.put("iRows", "凭证行");
		titleNameMap.put("iYear", "年");
		titleNameMap.put("iMonth", "期间");
		titleNameMap.put("iTaxAmount", "发票税额");
		titleNameMap.put("cSupTaxNo", "供应商纳税人登记号");
		titleNameMap.put("cCustTaxNo", "客户纳税人登记号");
		titleNameMap.put("iRedVoucher", "红字凭证（1-是，0-否）");

		List<String> nnCols = new ArrayList<String>(); // 必须非空的字段
		nnCols.add("dVouDate");
		nnCols.add("cCode");
		nnCols.add("iRows");
		nnCols.add("iYear");
		nnCols.add("iMonth");
		nnCols.add("iTaxAmount");
		nnCols.add("iRedVoucher");

		List<String> numCols = new ArrayList<String>(); // 必须为数值的字段
		numCols.add("iTaxAmount");
		numCols.add("iRows");

		// Each required field that is null or blank adds one message; a failing iYear or iMonth
		// also means the period must be a preset one.
		for (String key : nnCols) {
			if (m.get(key) == null || m.get(key).toString().trim().length() == 0) {
				if (key.equalsIgnoreCase("cCode")) {
					errors.add("凭证号码" + "不能为空");
				} else if (key.equalsIgnoreCase("iRows")) {
					errors.add("凭证行" + "不能为空");
				} else if (key.equalsIgnoreCase("iYear")) {
					errors.add("会计年不能为空且必须在预置会计年中");
				} else if (key.equalsIgnoreCase("iMonth")) {
					errors.add("会计期间不能为空且必须在预置会计期间中");
				} else if (key.equalsIgnoreCase("cCustTaxNo")) {
					if (this.tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
						errors.add("客户纳税人登记号列不能为空");
						continue;
					}
				} else if (key.equalsIgnoreCase("cSupTaxNo")) {
					if (this.tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
						errors.add("供应商纳税人登记号列不能为空");
						continue;
					}
				} else {
					errors.add(titleNameMap.get(key.toString()) + "列不能为空");
				}

			} else {
				if (key.equalsIgnoreCase("iRows")) {
					if (Util.isNumeric(m.get(key).toString())) {

						// The length test runs first so parseInt never sees an overlong string;
						// "40000" passes it but exceeds 32767, and "0" fails the lower bound.
						if ((m.get(key).toString().length() > 5)
								|| (Integer.parseInt(m.get(key).toString()) < 1 || Integer.parseInt(
										m.get(key).toString()) > 32767)) {
							errors.add("凭证行只能在1-32767之间");
						}

					} else {
						errors.add("凭证行只能在1-32767之间,不能输入非数字字符");
					}
				}
			}
		}

		for (Object key : m.keySet()) {
			// Exact key comparison: only keys spelled iTaxAmount or iRows are checked as numbers.
			if (numCols.contains(key)) {
				try {
					// "("||前缀"$"||千分位","的情况测试

					if (m.get(key).toString().contains("(")) {
						String iNTaxAmount = "-"
								+ m.get(key).toString().trim().replace(",", "").replace("$", "").replace("(", "")
										.replace(")", "");
					} else if (!m.get(key).toString().trim().contains(",")
							&& !m.get(key).toString().trim().contains("$")) {
						m.get(key).toString().trim();
					} else {
						m.get(key).toString().trim().replace(",", "").replace("$", "");
					}
					// The value as read from the row must parse as a BigDecimal, otherwise a "must
					// be numeric" error is added.
					new BigDecimal(m.get(key).toString());
				} catch (Exception e) {
					errors.add(titleNameMap.get(key.toString()) + "列必须为数值");
				}
				if ("iTaxAmount".equalsIgnoreCase(key.toString())) {
					String iTaxAmount = "";
					if (m.get(key) == null || m.get(key).toString().trim().length() == 0) {
						errors.add("发票的税额不能为空");
						continue;
					}

					// Accounting notation is normalised: "(1,234.50)" becomes "-1234.50" and
					// "$1,200" becomes "1200".
					if (m.get(key).toString().trim().contains("(")) {
						iTaxAmount = "-"
								+ m.get(key).toString().trim().replace(",", "").replace("$", "").replace("(", "")
										.replace(")", "");
					} else if (!m.get(key).toString().trim().contains(",")
							&& !m.get(key).toString().trim().contains("$")) {
						iTaxAmount = m.get(key).toString().trim();
					} else {
						iTaxAmount = m.get(key).toString().trim().replace(",", "").replace("$", "");
					}

					BigDecimal iTaxAmountB = new BigDecimal(iTaxAmount);

					// A positive amount marks a blue voucher (0); zero or negative marks a red one
					// (1), overwriting any template value.
					if ((iTaxAmountB.compareTo(BigDecimal.ZERO)) == 1) {
						m.put("iRedVoucher", 0);
					} else {
						m.put("iRedVoucher", 1);
					}

				}
			}

			if ("dVouDate".equalsIgnoreCase(key.toString())) {
				if (m.get(key) != null) {
					String dVouDate = m.get(key).toString();
					// The date must fall inside a leaf accounting period, inclusive at both ends.
					Map periodM = db.getOneRecorder(
							"select * from GL_Period where iLeaf=1 and dBeginDate <=? and dEndDate >=?", dVouDate,
							dVouDate);
					if (periodM == null) {
						errors.add("该凭证的日期不在凭证表的会计年会计期间内");
						continue;
					}
				}
			}

			if ("iRedVoucher".equalsIgnoreCase(key.toString())) {
				// Only the strings "1" and "0" are accepted.
				if (m.get(key) != null && !m.get(key).toString().equals("1") && !m.get(key).toString().equals("0")) {
					errors.add("该凭证的红蓝单标识不符合规定");
					continue;
				}
			}

			if ("iStatus".equalsIgnoreCase(key.toString())) {
				// Only "1" and "2" are accepted.
				if (m.get(key) != null && !m.get(key).toString().equals("1") && !m.get(key).toString().equals("2")) {
					errors.add("该凭证的作废标识不符合规定");
					continue;
				}
			}

			if ("cVouTypeGUID".equalsIgnoreCase(key.toString())) {
				// Checked only when the voucher type table has rows; an empty table lets any type
				// through.
				if (m.get(key) != null && vouTypeMap != null && vouTypeMap.size() > 0
						&& vouTypeMap.get(m.get(key)) == null) {
					errors.add("凭证类型关联不到基础数据");
				}
			}

		}

		return errors;

	}

	/**
	 * Maps each existing record's composite key to its cGUID; when two records share a key, the
	 * later one read wins.
	 */
	private Map<String, String> getVouKeyMap() {
		Map<String, String> keyMap = new HashMap<String, String>();
		StringBuffer sqlBuffer = new StringBuffer(100);
		sqlBuffer.append("select cGUID,iYear,iMonth,cVouTypeGUID,cCode,iRows");
		if (this.tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
			sqlBuffer.append(",cSupGUID");
		} else if (this.tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
			sqlBuffer.append(",cCustGUID");
		}
		List<Map> l = db.getListResult(sqlBuffer.append(" from ").append(tableName).toString());
		if (l != null && l.size() > 0) {
			for (Map m : l) {
				StringBuffer sBuffer = new StringBuffer(100);
				sBuffer.append(m.get("iYear")).append(",").append(m.get("iMonth")).append(",")
						.append(m.get("cVouTypeGUID")).append(",").append(m.get("cCode")).append(",")
						.append(m.get("iRows"));
				// The party GUID is appended only when non-empty, mirroring how importData builds
				// row keys.
				if (this.tableName.equalsIgnoreCase("TX_PaymentVoucher") && m.get("cSupGUID") != null
						&& !m.get("cSupGUID").equals("")) {
					sBuffer.append(",").append(m.get("cSupGUID"));
				} else if (this.tableName.equalsIgnoreCase("TX_ReceivingVoucher") && m.get("cCustGUID") != null
						&& !m.get("cCustGUID").equals("")) {
					sBuffer.append(",").append(m.get("cCustGUID"));
				}
				keyMap.put(sBuffer.toString(), m.get("cGUID").toString());
			}
		}
		return keyMap;
	}

	/**
	 * 新导入流程的保存步骤: 导入取数步骤放在context中的凭证行
	 */
	@Override
	public Object process(Map context) {
		// Expects the rows under "invoices" and adds the template file name and the data source id
		// to a non-null result.
		Map<String, Object> result = importData((List<Map>) context.get("invoices"));
		if (result != null) {
			result.put("importTemplateFileName", context.get("importTemplateFileName"));
			result.put("accountId", db.getDsId());
		}
		return result;
	}

	@Override
	public Map importFromDocument(Document doc) {
		return null;
	}

	@Override
	public Map importFromTemplateTaxAmtDec(Workbook rwb, String formid) {
		Sheet sheet = rwb.getSheet(0);
		Map titleMap = getTitleMap(sheet, formid);
		// Same path as importFromTemplate, but rows come from getImportDataTaxAmtDec with false.
		List<Map> datas = getImportDataTaxAmtDec(sheet, titleMap, false);
		return importData(datas);
	}

	private Map getVouTypeMap() {
		Map vouTypeMap = new HashMap();
		List<Map> list = db.getListResult("select cGUID,cName from GL_VoucherType");
		if (list != null && list.size() > 0) {
			for (Map m : list) {
				// Keyed by cGUID so checkData can test voucher type references directly.
				vouTypeMap.put(m.get("cGUID"), m.get("cName"));
			}
		}

		return vouTypeMap;
	}

	private boolean checkKeyisExist(Map m, String onekey) {
		boolean flag = false;
		for (Object key : m.keySet()) {
			// Substring test, so a key such as "iYearX" also counts as containing "iYear".
			if (key.toString().contains(onekey)) {
				flag = true;
				break;
			}
		}
		return flag;

	}
}
