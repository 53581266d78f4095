/*
 * Imports invoice data submitted from a form into temporary tables. doSubmitAction reads header
 * rows, header supplements and line rows from the message bus. It maps headers through dealData,
 * which decodes each buyer block with extend and getData and resolves or creates the customer, and
 * lines through dealLine, which matches materials and units and derives prices and precisions.
 * saveTempData then uses linesFilter to drop invoices whose lines match no material, optionally
 * creates the header and line tables, inserts the rows and sends a script listing rejected
 * invoices. The db field and both table flags are set at the start of each submit and read by the
 * later steps.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.AutoSysnchronizationKP;
import com.meltavan.a6.ftc.invoice.service.TempTableService;
import com.meltavan.platform.acs.service.SecurityService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class KPInvSavePlugin extends SqlPlugin implements SubmitListener {
	/**
	 * Set at the start of doSubmitAction and used by dealData, getUnitMap and saveTempData, so
	 * those must not run before a submit.
	 */
	private DbSvr db;
	/**
	 * When true, saveTempData creates the header table before inserting; the bus value "false"
	 * turns it off so rows go into an existing table.
	 */
	private boolean newDataTableFlag = true;
	/**
	 * Same as newDataTableFlag but for the table named with the "_line" suffix.
	 */
	private boolean newLineTableFlag = true;

	public void setValue(String key, String data) {
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		try {
			db = this.getDbService();
			// Any value other than the exact string "false", including a missing one, leaves the
			// flag true.
			if (null != msgBus.getString("newDataTableFlag") && "false".equals(msgBus.getString("newDataTableFlag"))) {
				this.newDataTableFlag = false;
			} else {
				this.newDataTableFlag = true;
			}
			if (null != msgBus.getString("newLineTableFlag") && "false".equals(msgBus.getString("newLineTableFlag"))) {
				this.newLineTableFlag = false;
			} else {
				this.newLineTableFlag = true;
			}
			List<Map> datas = (List<Map>) msgBus.get("datas");
			List<Map<String, String>> mainList = (List<Map<String, String>>) msgBus.get("mainDatas");
			List<Map<String, String>> mainDatas = dealmainDatas(mainList);
			List<Map> lineData = (List<Map>) msgBus.get("lineData");
			String tempTable = TempTableService.getTempTableName(form.getId());
			// Java evaluates arguments left to right, so dealData runs before dealLine; both
			// return null when their input is null or empty.
			this.saveTempData(form, tempTable, this.dealData(datas, mainDatas), this.dealLine(lineData));
			// The generated table name is written back to the form so later steps can find the
			// imported rows.
			form.updateWidgetValue("tableName", tempTable);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Renames the Chinese column keys of each supplement row to the internal keys that dealData
	 * compares on; a null or empty input gives an empty list.
	 */
	private List<Map<String, String>> dealmainDatas(List<Map<String, String>> mainList) {
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		if (mainList != null && mainList.size() > 0) {
			for (Map m : mainList) {
				Map m2 = new HashMap();
				Object cCode = m.get("类别代码"); // 发票代码
				Object cInvoiceCode = m.get("发票号码");
				Object iMachineNo = m.get("开票机号");
				Object cRemark = m.get("备注");
				Object cCreator = m.get("开票人");
				Object cChecker = m.get("复核人");
				Object cPayee = m.get("收款人");
				Object cSaBillCode = m.get("销售单据编号");
				m2.put("cCode", cCode);
				m2.put("cInvoiceCode", cInvoiceCode);
				m2.put("iMachineNo", iMachineNo);
				m2.put("cRemark", cRemark);
				m2.put("cCreator", cCreator);
				m2.put("cChecker", cChecker);
				m2.put("cPayee", cPayee);
				m2.put("cSaBillCode", cSaBillCode);
				returnList.add(m2);

			}

		}
		return returnList;
	}

	/**
	 * Builds one output row per kept line. Kept rows have line type "0" or "3", or type "4"
	 * directly after a type "3" row; every other type is dropped. Returns null for null or empty
	 * input.
	 */
	private List<Map> dealLine(List<Map> lineData) {
		if (lineData != null && lineData.size() >= 1) {
			List<Map> returnList = new ArrayList<Map>();
			// 获取物料的集合
			Map<String, Map> matCodeMap = new HashMap<String, Map>();
			Map<String, Map> matNameMap = new HashMap<String, Map>();
			Map<String, String> unitMap = new HashMap<String, String>();
			unitMap = this.getUnitMap();
			// 上一行的发票行性质，用于识别折扣行
			int lastLine = 0;
			BigDecimal iTaxRate = BigDecimal.ZERO;
			String cCode = "";
			String cInvoiceCode = "";
			// Materials are indexed twice: by code, and by name plus "_" plus spec, so a line
			// without a known code can still match on name and spec.
			List<Map> matList = DbSvr.getDbService(null).getListResult("select cGUID, cMatCode, cMatName, cSpec from CM_Material", new Object[0]);
			if ((matList != null) && (matList.size() > 0)) {
				for (Map map : matList) {
					matCodeMap.put(ObjectUtils.toString(map.get("cMatCode")), map);
					matNameMap.put(ObjectUtils.toString(map.get("cMatName")) + "_" + ObjectUtils.toString(map.get("cSpec")), map);
				}
			}
			for (Map map : lineData) {
				Map temp = new HashMap();
				temp.put("cGUID", SimpleKey.getInstance().genKey());
				// 获取含税标志
				int iTaxFlag = "true".equals(map.get("含税价标志").toString()) ? 1 : 0;
				// 获取发票行性质
				String iLineType = ObjectUtils.toString(map.get("发票行性质"));
				// 获取发票税率
				iTaxRate = MathUtil.getBigDecimal(map.get("税率"));
				cCode = ObjectUtils.toString(map.get("类别代码"));
				// Pads the invoice number to eight digits, e.g. "123" becomes "00000123"; a longer
				// number keeps only its last eight characters.
				cInvoiceCode = this.right("00000000" + ObjectUtils.toString(map.get("发票号码")), 8);

				temp.put("cCode", cCode);
				temp.put("cInvoiceCode", cInvoiceCode);
				if (("0".equals(iLineType) || "3".equals(iLineType) || ("4".equals(iLineType) && lastLine == 3))) {// 普通行
					temp.put("iAMT", MathUtil.getBigDecimal(map.get("金额")));
					temp.put("iTax", MathUtil.getBigDecimal(map.get("税额")));
					// The rate arrives as a fraction and is stored as a percentage, e.g. 0.13
					// becomes 13.00.
					temp.put("iTaxRate", MathUtil.getBigDecimal(map.get("税率")).multiply(new BigDecimal(100)));
					// The literal string "null" is treated as an empty spec so the name key still
					// matches a material with an empty spec.
					String cSpec = "null".equals(CollectionUtil.getStringFromMap(map, "规格型号")) ? ""
							: CollectionUtil.getStringFromMap(map, "规格型号");
					if ((matCodeMap != null) && (matCodeMap.size() > 0) && (map.get("商品编号") != null) && (matCodeMap.get(map.get("商品编号").toString()) != null)) {
						temp.put("cMatGUID", matCodeMap.get(map.get("商品编号").toString()).get("cGUID"));
						temp.put("cMatCode", matCodeMap.get(map.get("商品编号").toString()).get("cMatCode"));
						temp.put("cMatName", matCodeMap.get(map.get("商品编号").toString()).get("cMatName"));
						temp.put("cSpec", matCodeMap.get(map.get("商品编号").toString()).get("cSpec"));
					} else if ((matNameMap != null) && (matNameMap.size() > 0) && (map.get("商品名称") != null)
							&& (matNameMap.get(map.get("商品名称").toString() + "_" + cSpec) != null)) {
						temp.put("cMatGUID", matNameMap.get(map.get("商品名称").toString() + "_" + cSpec).get("cGUID"));
						temp.put("cMatCode", matNameMap.get(map.get("商品名称").toString() + "_" + cSpec).get("cMatCode"));
						temp.put("cMatName", matNameMap.get(map.get("商品名称").toString() + "_" + cSpec).get("cMatName"));
						temp.put("cSpec", matNameMap.get(map.get("商品名称").toString() + "_" + cSpec).get("cSpec"));
					} else {
						temp.put("cMatGUID", null);
						temp.put("cMatCode", map.get("商品编号"));
						temp.put("cMatName", map.get("商品名称"));
						temp.put("cSpec", map.get("规格型号"));
					}
					if (null == map.get("计量单位")) {
						temp.put("cUnitName", "");
					} else if ("null".equals(map.get("计量单位").toString())) {
						temp.put("cUnitName", "");
					} else if ((unitMap != null) && (unitMap.size() > 0)) {
						// The unit name is mapped to the CM_Unit GUID; an unknown name stores
						// null, and an empty unit table leaves cUnitName unset.
						temp.put("cUnitName", unitMap.get(map.get("计量单位")));
					}
					if (map.get("数量") != null && !"null".equals(map.get("数量").toString())) {
						// 数量精度最多9位小数
						int iscale = 0;
						if (map.get("数量").toString().indexOf(".") != -1) {
							iscale = map.get("数量").toString().length() - map.get("数量").toString().indexOf(".") - 1;
						}
						if (iscale > 9) {
							iscale = 9;
						}
						temp.put("iQTY", MathUtil.getBigDecimal(map.get("数量")));
						temp.put("iQTYPrcs", iscale);
					} else {
						temp.put("iQTY", BigDecimal.ZERO);
						temp.put("iQTYPrcs", BigDecimal.ZERO);
					}
					if (null != map.get("单价")) {
						String colValue = map.get("单价").toString();// 单价
						if (iTaxFlag == 0) {// 无税单价
							if (!"null".equals(colValue)) {
								int iscale = 0;
								if (map.get("单价").toString().indexOf(".") != -1) {
									iscale = colValue.length() - colValue.indexOf(".") - 1;
								}
								if (iscale > 9) {
									iscale = 9;
								}
								temp.put("iPricePrcs", iscale);
								temp.put("iPrice", MathUtil.getBigDecimal(colValue));
								// 含税单价可换算
								if (!"4".equals(iLineType)) {
									// 搞出含税单价
									BigDecimal iTaxPrice = MathUtil.getBigDecimal(colValue)
											.multiply(new BigDecimal(1).add(iTaxRate));
									temp.put("iTaxPrice", iTaxPrice);
									String tempPrice = this.trim(iTaxPrice.toString());
									if (tempPrice.indexOf(".") != -1) {
										iscale = tempPrice.length() - tempPrice.indexOf(".") - 1;

									}
									if (iscale > 9) {
										iscale = 9;
									}
									temp.put("iTaxPricePrcs", iscale);
								}
							}
						} else if (iTaxFlag == 1) {// 含税单价
							if (!"null".equals(colValue)) {
								int iscale = 0;

								if (colValue.indexOf(".") != -1) {
									iscale = colValue.length() - colValue.indexOf(".") - 1;
								}
								if (iscale > 9) {
									iscale = 9;
								}
								temp.put("iTaxPricePrcs", iscale);
								temp.put("iTaxPrice", MathUtil.getBigDecimal(colValue));
								// 含税单价可换算
								if (!"4".equals(iLineType)) {
									// Divides by one plus the rate at 9 decimals, half up, then
									// trims zeros, e.g. 11.3 at 0.13 gives 10.
									BigDecimal iPrice = new BigDecimal(0);
									// 搞出无税单价
									iPrice = new BigDecimal(this.trim(MathUtil.getBigDecimal(colValue).divide(new BigDecimal(1).add(iTaxRate),
											9, RoundingMode.HALF_UP).toPlainString()));
									temp.put("iPrice", iPrice);
									if (iPrice.toString().indexOf(".") != -1) {
										iscale = iPrice.toString().length() - iPrice.toString().indexOf(".") - 1;
									}
									if (iscale > 9) {
										iscale = 9;
									}
									temp.put("iPricePrcs", iscale);
								}
							}
							// Only rows with a tax-included price get the iTaxFlag key, which
							// saveTempData uses to pick the row that creates the line table.
							temp.put("iTaxFlag", iTaxFlag);
						}
					}

					// The discount columns start equal to the line values, and the total is amount
					// plus tax in both.
					BigDecimal iAMT = MathUtil.getBigDecimal(temp.get("iAMT"));
					BigDecimal iTax = MathUtil.getBigDecimal(temp.get("iTax"));
					temp.put("iAMT_discount", temp.get("iAMT"));
					temp.put("iTax_discount", temp.get("iTax"));
					temp.put("iTotal", iAMT.add(iTax));
					temp.put("iTotal_discount", iAMT.add(iTax));

					returnList.add(temp);
				}
				// Updated for dropped rows too, so a type "4" row is kept only when the row
				// directly before it, kept or not, was type "3"; a non-numeric type throws.
				lastLine = Integer.parseInt(iLineType);
			}
			return returnList;
		}
		return null;
	}

	/**
	 * Removes trailing zeros after a decimal point and then a bare trailing dot, e.g. "1.1300"
	 * becomes "1.13" and "2.000" becomes "2"; "100" has no dot and stays unchanged. It expects a
	 * non-empty string.
	 */
	private String trim(String str) {
		if (str.indexOf(".") != -1 && str.charAt(str.length() - 1) == '0') {
			return trim(str.substring(0, str.length() - 1));
		} else {
			return str.charAt(str.length() - 1) == '.' ? str.substring(0, str.length() - 1) : str;

		}
	}

	/**
	 * Returns the last pos characters by reversing, taking the first pos, and reversing back; the
	 * input must be at least pos characters long.
	 */
	private String right(String s, int pos) {
		String reversedTail = new StringBuffer(s).reverse().substring(0, pos);
		StringBuffer sb = new StringBuffer(reversedTail).reverse();
		return new String(sb);

	}

	/**
	 * Expects datas from dealData and lines from dealLine. Inserts only the filtered rows, and
	 * creates a table only when its flag is set and it has rows to insert.
	 */
	private void saveTempData(AbstractForm form, String tempTable, List<Map> datas, List<Map> lines) {
		try {
			Map<String, List> linesFilter = linesFilter(datas, lines);
			List<Map> linesF = new ArrayList<Map>();
			List<Map> datasF = new ArrayList<Map>();
			List<String> errorsF = new ArrayList<String>();
			if (null != linesFilter && linesFilter.size() > 0) {
				linesF = linesFilter.get("linesF");
				datasF = linesFilter.get("datasF");
				errorsF = linesFilter.get("errorsF");
			}
			if (datas != null && datas.size() > 0 && datasF != null && datasF.size() > 0) {
				if (this.newDataTableFlag) {
					// The first unfiltered header row is passed as the template when creating the
					// table, even if that row was filtered out.
					TempTableService.createTable(tempTable, datas.get(0), db);
				}
				TempTableService.insertData(tempTable, datasF, db);
			}
			if (lines != null && lines.size() > 0 && linesF != null && linesF.size() > 0) {
				if (this.newLineTableFlag) {
					// Scans from the last line backwards for a row that has iTaxFlag and a
					// material name without 折扣; if none is found, the first line is used as the
					// template.
					for (int i = lines.size() - 1; i >= 0; i--) {
						Map m = lines.get(lines.size() - 1);
						if (lines.get(i).get("iTaxFlag") != null && lines.get(i).get("cMatName") != null && !lines.get(i).get("cMatName").toString().contains("折扣")) {
							TempTableService.createTable(tempTable + "_line", lines.get(i), db);
							break;
						} else if (i == 0) {
							TempTableService.createTable(tempTable + "_line", lines.get(0), db);
						}
					}
				}
				TempTableService.insertData(tempTable + "_line", linesF, db);
			}
			JsCommand js = new JsCommand();
			if (null != errorsF && errorsF.size() > 0) {
				StringBuffer errorMessage = new StringBuffer(500);
				for (String error : errorsF) {
					// 转义后再放入JS字符串字面量
					errorMessage.append(error.replace("\\", "\\\\").replace("'", "\\'")).append("\\n");
				}
				js.addCommandSentence("PT.putBusValue('errorMessage','" + errorMessage.toString() + "');");
				js.addCommandSentence("PT.confirm('部分数据被过滤掉，是否查看详情？',function(){PT.showModalForm ('ftc_bi_errors');})");
			}
			// Sent even when no messages were added, in which case the command has no sentences.
			form.sendCommand(js);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills each header row in place and returns the same list. A failure in one row is printed
	 * and skipped, leaving that row partly filled and still in the list.
	 */
	private List<Map> dealData(List<Map> datas, List<Map<String, String>> mainDatas) {
		Calendar date = Calendar.getInstance();
		if (datas != null && datas.size() >= 1) {
			Map<String, String> getCustMapForTaxNo = this.getCustMapForTaxNo(db);// 按纳税人识别号的客户字典
			Map<String, String> getCustMapForName = this.getCustMapForName(db);// 按名称的客户字典
			for (Map m : datas) {
				try {
					String mXml = m.get("Buyer").toString();
					// The Buyer value is an encoded block; extend decodes it and getData reads
					// each field from the decoded text.
					String jLine = this.extend(mXml);
					m.put("cGUID", SimpleKey.getInstance().genKey());

					// 获取发票类型
					m.put("iTaxInvoCat", m.get("InvKind"));

					// 获取发票代码
					String cCode = this.getData("FPDM", jLine);
					m.put("cCode", cCode);

					// 获取发票号码
					String cInvoiceCode = this.getData("FPHM", jLine);
					m.put("cInvoiceCode", cInvoiceCode);

					// 获取客户
					String cCustTaxNo = this.getData("GFSBH", jLine);
					String cGFMC = this.getData("GFMC", jLine);
					m.put("cCustTaxNo", cCustTaxNo);
					// 客商地址
					m.put("cAddTel", this.getData("GFDZDH", jLine));
					m.put("cAccount", this.getData("GFYHZH", jLine));
					Boolean syncCustFlag = false;
					// 普票（类型2）按名称找客户，其他按纳税人识别号找
					if (!m.get("iTaxInvoCat").equals(2)) {
						if (cCustTaxNo != null && getCustMapForTaxNo != null && getCustMapForTaxNo.size() > 0) {
							if (null != getCustMapForTaxNo.get(cCustTaxNo)) {
								m.put("cCustGUID", getCustMapForTaxNo.get(cCustTaxNo));
							} else {
								syncCustFlag = true;
							}
						} else {
							syncCustFlag = true;
						}
					} else {
						if (cGFMC != null && getCustMapForName != null && getCustMapForName.size() > 0) {
							if (null != getCustMapForName.get(cGFMC)) {
								m.put("cCustGUID", getCustMapForName.get(cGFMC));
							} else {
								syncCustFlag = true;
							}
						} else {
							syncCustFlag = true;
						}
					}
					// 同步客户
					if (syncCustFlag) {
						AutoSysnchronizationKP custSync = new AutoSysnchronizationKP();
						// 发票类型
						Boolean OrdinaryInoviceflag = m.get("iTaxInvoCat").equals(2);
						// 传进去 返回客商
						String cCustGUID = custSync.addCustomer(OrdinaryInoviceflag, cGFMC, cCustTaxNo);
						m.put("cCustGUID", cCustGUID);
						if (!StringUtils.isBlank(cCustTaxNo)) {
							getCustMapForName.put(cGFMC, cCustGUID);
							getCustMapForTaxNo.put(cCustTaxNo, cCustGUID);
						} else {
							getCustMapForName.put(cGFMC, cCustGUID);
						}
					}

					// 发票日期
					String KPRQ = this.getData("KPRQ", jLine);
					// KPRQ is an eight-character date: the first four characters are the year,
					// then two for the month and two for the day, joined with hyphens.
					KPRQ = KPRQ.substring(0, 4) + "-" + KPRQ.substring(4, 6) + "-" + KPRQ.substring(6, 8);
					Date dInvoiceDate = DateUtil.str2Date(KPRQ);
					m.put("dInvoiceDate", dInvoiceDate);
					m.put("iNTaxAmount", new BigDecimal(this.getData("JE", jLine)));
					m.put("iTaxRate", new BigDecimal(this.getData("SL", jLine)));
					m.put("iTaxAmount", new BigDecimal(this.getData("SE", jLine)));

					// 作废标志
					if (this.getData("ZFBZ", jLine) != null && this.getData("ZFBZ", jLine).equals("0")) {
						m.put("iStatus", "1");
					} else {
						m.put("iStatus", "2");
					}
					m.put("vPassWord", "");
					m.put("iRebateLevied", "1");
					m.put("iDutiable", "1");
					date.setTime(new Date(Long.parseLong(this.getData("KPRQ", jLine))));
					String[] iYearMonthArray = KPRQ.split("-");
					m.put("iYear", Integer.parseInt(iYearMonthArray[0]));
					m.put("iMonth", Integer.parseInt(iYearMonthArray[1]));

					// A positive tax amount marks a blue invoice (0); zero or negative marks a red
					// invoice (1).
					if (((BigDecimal) m.get("iTaxAmount")).compareTo(BigDecimal.ZERO) > 0) {
						m.put("iRedInvo", 0);
					} else {
						m.put("iRedInvo", 1);
					}
					m.put("cChecker", null);
					m.put("cCreator", null);
					m.put("cRemark", null);
					// Invoice numbers are compared numerically, so "00001234" from the decoded
					// header matches "1234" in the supplement; the first match supplies checker,
					// creator and remark.
					for (Map map : mainDatas) {
						if ((map != null) && (map.get("cCode") != null) && (map.get("cInvoiceCode") != null) && (m.get("cCode").equals(map.get("cCode")))) {
							BigDecimal cInvCode = new BigDecimal(m.get("cInvoiceCode").toString());
							BigDecimal dCInvCode = new BigDecimal(map.get("cInvoiceCode").toString());
							if (cInvCode.compareTo(dCInvCode) == 0) {
								m.put("cChecker", map.get("cChecker"));
								m.put("cCreator", map.get("cCreator"));
								m.put("cRemark", map.get("cRemark"));
								break;
							}

						}

					}

					// Removed so the encoded block is not written to the temp table.
					m.remove("Buyer");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return datas;
		}
		return null;
	}

	// 以加密狗ID为密钥异或解码购方信息
	private String extend(String map) {
		// Each pair of characters gives one byte: each character minus 66 is one hex digit. That
		// byte is XORed with the dog ID bytes, cycling over ten positions, and positions past the
		// ID length are zero. The bytes are decoded with the platform default charset.
		String dogID = "123";
		dogID = SecurityService.getDogID();
		int i;
		int dogIDLength = dogID.length();
		byte[] pass = new byte[10];
		byte[] pass_temp = dogID.getBytes();
		for (i = 0; i < dogIDLength; i++) {
			pass[i] = pass_temp[i];
		}
		for (int j = 10; j > dogIDLength; j--) {
			pass[j - 1] = 0;
		}

		byte[] temp = new byte[1];
		byte[] out = new byte[80000];
		char[] tmpc1, tmpc2;
		for (i = 0; i < map.length() / 2 - 1; i++) {
			tmpc1 = map.substring(i * 2, i * 2 + 1).toCharArray();
			tmpc2 = map.substring(i * 2 + 1, i * 2 + 2).toCharArray();
			temp[0] = (byte) ((tmpc1[0] - 66) * 16 + (tmpc2[0] - 66));
			out[i] = (byte) (temp[0] ^ pass[i % 10]);
		}

		// 以系统默认编码去解析byte数组
		return new String(out);
	}

	/**
	 * Returns the text between the first opening and the first closing SB_FWSKKP_FPXX_ tag for the
	 * field.
	 */
	private String getData(String tag, String jLine) {
		int i = jLine.indexOf("<SB_FWSKKP_FPXX_" + tag + ">");
		i += ("<SB_FWSKKP_FPXX_" + tag + ">").length();

		int j = jLine.indexOf("</SB_FWSKKP_FPXX_" + tag + ">");
		return jLine.substring(i, j);
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private Map<String, String> getUnitMap() {
		Map<String, String> invUnitMap = new HashMap<String, String>();
		List<Map> l = db.getListResult("select u.cguid Code,u.cName Name from CM_Unit u", new Object[0]);
		/******************************* 计量单位名称到ID的字典 *************************************/
		if (null != l && l.size() > 0) {
			for (Map m : l) {
				if (null == m.get("Name") || m.get("Name").equals("")) {
					continue;
				}
				if (null == m.get("Code") || m.get("Code").equals("")) {
					continue;
				}
				invUnitMap.put(m.get("Name").toString(), m.get("Code").toString());
			}
		}
		return invUnitMap;
	}

	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private Map<String, List> linesFilter(List<Map> datas, List<Map> lines) {
		List<Map> linesF = new ArrayList<Map>();
		List<Map> linesN = new ArrayList<Map>();
		List<Map> datasF = new ArrayList<Map>();
		List<String> errorsF = new ArrayList<String>();
		Map<String, List> linesFilter = new HashMap<String, List>();
		if (lines != null && lines.size() > 0 && datas != null && datas.size() > 0) {
			for (Map m : lines) {
				if (null == m.get("cMatGUID") && null == m.get("cMatCode") && null == m.get("cMatName") && null == m.get("cSpec")) {
					linesN.add(m);
				} else {
					linesF.add(m);
				}
			}
			for (Map m : datas) {
				int flag = 0;
				if (linesN != null && linesN.size() > 0) {
					for (Map m2 : linesN) {
						if (m.get("cInvoiceCode").equals(m2.get("cInvoiceCode")) && m.get("cCode").equals(m2.get("cCode"))) {
							flag = 1;
						}
					}
				}
				if (flag == 0) {
					datasF.add(m);
				} else {
					String error = "发票代码为" + m.get("cCode") + ",发票号码为" + m.get("cInvoiceCode") + "读取失败,原因如下： ";
					errorsF.add(error);
					errorsF.add("发票商品明细在系统中没有基础档案！");
				}

			}
		} else if (datas != null && datas.size() > 0) {
			datasF = datas;
		} else if (lines != null && lines.size() > 0) {
			linesF = lines;
		}
		linesFilter.put("datasF", datasF);
		linesFilter.put("linesF", linesF);
		linesFilter.put("errorsF", errorsF);
		return linesFilter;
	}

	/**
	 * Maps customer registration (tax) number to GUID; blank numbers are skipped and a repeated
	 * number keeps the last row.
	 */
	private Map<String, String> getCustMapForTaxNo(DbSvr db) {
		Map<String, String> custMap = new HashMap<String, String>();

		List<Map> list = db.getListResult("select cGUID,cRegCode as cCustTaxNo from CM_Customer", new Object[0]);

		if (list != null && list.size() > 0) {
			for (Map m : list) {
				if (m.get("cCustTaxNo") == null || m.get("cCustTaxNo").equals("")) {
					continue;
				}
				custMap.put(m.get("cCustTaxNo").toString(), m.get("cGUID").toString());
			}
		}

		return custMap;
	}

	// 名称
	private Map<String, String> getCustMapForName(DbSvr db) {
		Map<String, String> custMap = new HashMap<String, String>();
		List<Map> list = db.getListResult("select cGUID,cName as cName from CM_Customer", new Object[0]);
		if (list != null && list.size() > 0) {
			for (Map m : list) {
				if (m.get("cName") == null || m.get("cName").equals("")) {
					continue;
				}
				custMap.put(m.get("cName").toString(), m.get("cGUID").toString());
			}
		}
		return custMap;
	}

}
