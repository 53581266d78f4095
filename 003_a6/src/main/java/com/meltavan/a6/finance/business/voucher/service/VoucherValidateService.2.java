package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.platform.db.DbSvr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String simpleCheckVou(DbSvr dbSvr, Map vouM, Map p) {
		Map vouTypeMap = new HashMap();
		Map acctAssistMap = new HashMap();
		Map acctMap = new HashMap();
		Map csMap = new HashMap();
		Object vo = p.get("vouTypeMap");
		if (vo != null) {
			vouTypeMap = (Map) vo;
		}
		Object aco = p.get("acctAssistMap");
		if (aco != null) {
			acctAssistMap = (Map) aco;
		}
		Object accto = p.get("acctMap");
		if (accto != null) {
			acctMap = (Map) accto;
		}
		Object co = p.get("csMap");
		if (co != null) {
			csMap = (Map) co;
		}
		// csMap must contain all four settings, because a missing key fails on toString before any
		// line is checked.
		String GL_IsSettleTypeNotNull = csMap.get("GL_IsSettleTypeNotNull")
				.toString();
		String GL_IsCheckCodeNotNull = csMap.get("GL_IsCheckCodeNotNull")
				.toString();
		String GL_IsCashFItemNotNull = csMap.get("GL_IsCashFItemNotNull")
				.toString();
		String GL_IsCashFAtItemNotNull = csMap.get("GL_IsCashFAtItemNotNull")
				.toString();
		List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");// 分录
		if (vouLineList == null) {
			System.out.println(vouM);
		}
		Map vtM = new HashMap();
		if (vouM.get("vouTypeMap") != null) {
			vtM = (Map) vouM.get("vouTypeMap");
		} else {
			// With no type map on the voucher, cVouTypeGUID must be present to look one up in
			// vouTypeMap.
			vtM = (Map) vouTypeMap.get(vouM.get("cVouTypeGUID").toString());
		}
		String vouStr = "";
		if (vouLineList != null && vouLineList.size() > 0) {
			// True only when every line has no account GUID or is flagged bank or cash. The loop
			// stops at the first line that breaks this.
			boolean iCashOrBankAcct = true;// 是否都是现金或银行科目
			for (Map m : vouLineList) {
				if ("".equals(MapUtils.getString(m, "cAcctGUID", ""))
						|| "1".equals(
								MapUtils.getString(m, "iBank", ""))
						|| "1".equals(
								MapUtils.getString(m, "iCash", ""))) {
					iCashOrBankAcct = true;
				} else {
					iCashOrBankAcct = false;
					break;
				}
			}
			for (Map m : vouLineList) {// 分录
				// Every error message starts with the account name, or a blank when there is none,
				// so the user can see which line failed.
				vouStr = (m.get("cAcctName") == null) ? (" ") : (m.get(
						"cAcctName").toString() + " ");
				// For a line with assist data, every assist item type configured for its account
				// must have its ID field filled. The first empty one is reported by its type name.
				if (m.get("assist") != null && m.get("assist").toString().length() > 0) {
					List<Map> fzhsList = (List<Map>) acctAssistMap.get(m.get("cAcctGUID")
							.toString());
					if (fzhsList != null && fzhsList.size() > 0) {
						for (Map fzhsM : fzhsList) {
							String field = fzhsM.get("cIDFieldName")
									.toString();
							if (m.get(field) == null
									|| m.get(field).toString().length() == 0) {
								return vouStr
										+ fzhsM.get("cAcctItemTypeName")
												.toString() + " 为空";
							}
						}
					}
				}
				if (m.get("iBank") != null
						&& "1".equals(m.get("iBank").toString())) {
					int iBankR = 0;
					// The line's own bank flag is not enough. The account record in acctMap, keyed
					// "a" plus the GUID, must also have iBank "1" before a settlement number is
					// required.
					if (m.get("cAcctGUID") != null
							&& acctMap.get("a" + m.get("cAcctGUID")) != null
							&& ((Map) acctMap.get("a" + m.get("cAcctGUID")))
									.get("cGUID") != null
							&& ((Map) acctMap.get("a" + m.get("cAcctGUID")))
									.get("iBank") != null
							&& "1".equals(
									((Map) acctMap.get("a"
											+ m.get("cAcctGUID")))
											.get("iBank").toString())) {
						iBankR = 1;
					}
					// Only the setting value "2" makes the settlement number mandatory. Other
					// values skip this check.
					if ("2".equals(GL_IsSettleTypeNotNull)
							&& iBankR == 1
							&& (m.get("cSettleNo") == null || m
									.get("cSettleNo").toString().length() == 0)) {
						return vouStr + " 结算号为空";
					}
				}

				if (m.get("iContact") != null
						&& "1".equals(m.get("iContact").toString())
						&& ("y".equalsIgnoreCase(GL_IsCheckCodeNotNull) || "true".equalsIgnoreCase(GL_IsCheckCodeNotNull))
						&& (m.get("cTranNo") == null || m.get("cTranNo")
								.toString().length() == 0)) {
					return vouStr + " 往来业务号为空";
				}

				if (("y".equalsIgnoreCase(GL_IsCashFItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
						|| "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull) || "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
						&& m.get("iCashFlow") != null
						&& "1".equals(m.get("iCashFlow").toString())) {
					List<Map> xjllList = (List<Map>) m.get("XJLL");
					if (xjllList == null || xjllList.size() == 0) {
						// A missing cash-flow list is reported only when at least one line is
						// neither cash, bank, nor without an account.
						if(!iCashOrBankAcct){
							return vouStr + " 现金流量为空";
						}
						 
					} else {
						for (int i = 0; i < xjllList.size(); i++) {
							Map xjllM = xjllList.get(i);
							String cCashItemGUID = MapUtils.getString(xjllM,
									"cCashItemGUID", "").trim();//现金流量 项目
							if (("y".equalsIgnoreCase(GL_IsCashFItemNotNull)
									|| "true".equalsIgnoreCase(GL_IsCashFItemNotNull)
									|| "y".equalsIgnoreCase(GL_IsCashFAtItemNotNull)
									|| "true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
									&& cCashItemGUID.length() == 0) {
								return vouStr + " 现金流量 主表项目 为空";
							}
							String cCashSubItemGUID = MapUtils.getString(xjllM,
									"cCashSubItemGUID", "").trim();
							// The sub item is required only by the sub-item setting. The main item
							// is required by either setting.
							if (("y".equalsIgnoreCase(GL_IsCashFAtItemNotNull)||"true".equalsIgnoreCase(GL_IsCashFAtItemNotNull))
									&& cCashSubItemGUID.length() == 0) {
								return vouStr + " 现金流量 附表项目 为空";
							}
						}
					}
				}
			}
		}

		// 凭证类型的科目限制
		int iVoucherLimit = MapUtils.getIntValue(vtM, "iVoucherLimit", 0);
		// With no account limit on the voucher type, the limit check is skipped entirely.
		String cAcctLimit = MapUtils.getString(vtM, "cAcctLimit");
		if (cAcctLimit != null) {
			Map pa = new HashMap();
			pa.put("iVoucherLimit", iVoucherLimit);
			pa.put("cAcctLimit", cAcctLimit);
			pa.put("VL", vouLineList);
			pa.put("acctMap", acctMap);
			Map acctIdCodeM = new HashMap();
			Object acctIdo = p.get("acctIdCodeM");
			if (acctIdo != null) {
				acctIdCodeM = (Map) acctIdo;
			}
			pa.put("acctIdCodeM", acctIdCodeM);
			String checkPzlxLimitRtn = checkPzlxLimit(dbSvr, pa);
			if (checkPzlxLimitRtn != null) {
				return checkPzlxLimitRtn;
			}
		}

		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String checkPzlxLimit(Map p) {
		int iVoucherLimit = -1;
		String cAcctLimit = "";
		List<Map> VL = new ArrayList();
		Map acctMap = new HashMap();
		Map acctIdCodeM = new HashMap();

		// An absent limit stays -1, which matches no case, so the check returns null.
		String ss = MapUtils.getString(p, "iVoucherLimit", "");
		if (!"".equals(ss)) {
			iVoucherLimit = Integer.parseInt(ss);
		}
		cAcctLimit = MapUtils.getString(p, "cAcctLimit", "");
		Object vo = p.get("VL");
		if (vo != null) {
			VL = (List<Map>) vo;
		}

		Object ao = p.get("acctMap");
		if (ao != null) {
			acctMap = (Map) ao;
		}
		Object acctIdo = p.get("acctIdCodeM");
		if (acctIdo != null) {
			acctIdCodeM = (Map) acctIdo;
		}
		List<Map> VLL = new ArrayList();
		List<String> cAcctLimitCode = new ArrayList();// 只取科目
		// A limit string of one character or less after trimming is treated as no restricted
		// accounts.
		if (cAcctLimit != null && cAcctLimit.trim().length() > 1) {
			if(acctMap != null){
				String cAcctLimitGUID[] = cAcctLimit.split(",");
				if (cAcctLimitGUID != null && cAcctLimitGUID.length > 0) {
					for (int i = 0; i < cAcctLimitGUID.length; i++) {
						Object o = null;
						if (cAcctLimitGUID[i] != null) {
							// Restricted GUIDs are turned into account codes through acctMap.
							// GUIDs with no entry or an empty code are dropped.
							o = acctMap.get("a"
									+ cAcctLimitGUID[i].toString());
							if (o != null) {
								Map m = (Map) o;
								String cAcctCode_temp = MapUtils
										.getString(m, "ccode", "");
								if (!"".equals(cAcctCode_temp)) {
									cAcctLimitCode.add(cAcctCode_temp);
								}
							}
						}
					}
				}
			}else{
				String cAcctLimitGUID[] = cAcctLimit.split(",");
				if (cAcctLimitGUID != null && cAcctLimitGUID.length > 0) {
					for (int i = 0; i < cAcctLimitGUID.length; i++) {
						String guid = cAcctLimitGUID[i];
						cAcctLimitCode.add(MapUtils.getString(acctIdCodeM,
								"a" + guid, ""));
					}
				}
			}
		}
		Map allAccts = (Map) p.get("allAcctCodeFullM");
// 1 借方必有  2 贷方必有  3 借贷必有  4 借方必无  5 贷方必无  6 借贷必无
		String km_cCode = "";
		Double jfje = 0.00;
		Double dfje = 0.00;
		boolean pzlbFlag = false;
		boolean jf_flag;
		boolean df_flag;
		switch (iVoucherLimit) {
			case 1:
				pzlbFlag = false;
				// With no lines, "must have" limits (1 to 3) fail, while "must not have" limits (4
				// to 6) pass.
				if (VL == null || VL.size() == 0) {
					return "借方必有：此类凭证借方至少有一个限制科目有发生";
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.00);
						// Lines with no debit amount can neither satisfy nor break a debit rule.
						if (jfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									// Restriction is by prefix: a line's account matches when its
									// full code from allAccts, keyed "a" plus its code, starts
									// with a restricted account's full code. This means child
									// accounts of a restricted account are caught too.
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							// One matching debit line is enough to satisfy the rule.
							if (flag_temp) {
								pzlbFlag = true;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "借方必有：此类凭证借方至少有一个限制科目有发生";
					}
				}
				return null;
			case 2:
				pzlbFlag = false;
				if (VL == null || VL.size() == 0) {
					return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						dfje = MapUtils.getDouble(m, "icreditamt", 0.00);
						if (dfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = true;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "贷方必有：此类凭证贷方至少有一个限制科目有发生";
					}
				}
				return null;
			case 3:
				jf_flag = false;
				df_flag = false;
				if (VL != null && VL.size() != 0) {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
						dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
						// Because of the else-if, a line with both a debit and a credit amount is
						// tested only on the debit side here. Case 6 tests both sides
						// independently.
						if (jfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								jf_flag = true;
							}
						} else if (dfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								df_flag = true;
							}
						}
					}
					// This passes when either side has a restricted account. Both sides are not
					// needed.
					if (!jf_flag && !df_flag) {
						return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
					}
				} else {
					return "借贷必有：此类凭证无论借方还是贷方至少有一个限制科目有发生";
				}
				return null;
			case 4:
				pzlbFlag = true;
				if (VL == null || VL.size() == 0) {
					return null;
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.00);
						if (jfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							// One matching debit line is enough to reject the voucher.
							if (flag_temp) {
								pzlbFlag = false;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "借方必无：此类凭证借方不可有限制科目有发生";
					}
				}
				return null;
			case 5:
				pzlbFlag = true;
				if (VL == null || VL.size() == 0) {
					return null;
				} else {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						dfje = MapUtils.getDouble(m, "icreditamt", 0.00);
						if (dfje == 0.00) {
							continue;
						} else {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								pzlbFlag = false;
								break;
							}
						}
					}
					if (!pzlbFlag) {
						return "贷方必无：此类凭证贷方不可有限制科目有发生";
					}
				}
				return null;
			case 6:
				jf_flag = true;
				df_flag = true;
				if (VL != null && VL.size() != 0) {
					for (Map m : VL) {
						km_cCode = MapUtils.getString(m, "cacctcode", "");
						jfje = MapUtils.getDouble(m, "idebitamt", 0.0);
						dfje = MapUtils.getDouble(m, "icreditamt", 0.0);
						if (jfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								jf_flag = false;
							}
						}
						if (dfje != 0) {
							boolean flag_temp = false;
							if (cAcctLimitCode != null
									&& cAcctLimitCode.size() > 0) {
								for (String s : cAcctLimitCode) {
									if (MapUtils.getString(allAccts, "a"
											+ km_cCode,"").startsWith(MapUtils.getString(allAccts, "a"
													+ s,""))) {
										flag_temp = true;
										break;
									}
								}
							}
							if (flag_temp) {
								df_flag = false;
							}
						}

					}
					// Both sides must be free of restricted accounts. Otherwise execution falls
					// into case 0, which also returns null.
					if (!(jf_flag && df_flag)) {
						return "借贷必无：此类凭证无论借方还是贷方都不可有限制科目发生";
					}
				} else {
					return null;
				}
			case 0:
				return null;
		}
		return null;
	}
}
