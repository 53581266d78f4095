package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.SessUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {
	/**
	 * Returns null on success or an error message otherwise. On success the final voucher code is
	 * written into vouM under "ccode".
	 */
	public String setVouCode(Map vouM, DbSvr dbSvr) {
		// 取凭证信息
		Object cGUID = vouM.get("cguid");
		// cvoutypeguid, iyear and imonth must be present, because toString on a missing value
		// throws.
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		String iYear = vouM.get("iyear").toString();
		String iMonth = vouM.get("imonth").toString();
		String U3_GL_AutoMark = Util.getCS(dbSvr, "U3_GL_AutoMark");
		if (vouM.get("ccode") != null
				&& vouM.get("ccode").toString().length() > 0) {
			String cCode = vouM.get("ccode").toString();
			// The limit counts bytes in the platform default charset, not characters, so
			// "12345678901" (11 bytes) is rejected, and so is a 4-character Chinese code under
			// UTF-8 (12 bytes).
			if (cCode.getBytes().length > 10) {
				return "凭证号不能超长10位";
			}
			// This path applies only when a cguid is given and no act is set. Otherwise the
			// insert, nosetcode and plain checks below apply.
			if (vouM.get("cguid") != null
					&& vouM.get("cguid").toString().length() > 0
					&& vouM.get("act") == null) {
				Map oldVou = Util.getVoucherByGUID(dbSvr, vouM.get("cguid")
						.toString(), null);
				Map yxVouM = null;
				yxVouM = Util.getVoucherCode(dbSvr, cVouTypeGUID, iYear,
						iMonth, cCode);
				if (oldVou == null) {// 新增凭证
					if (U3_GL_AutoMark.equals("y")) {// 自动生成凭证号
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					} else {
						// 手工输入凭证号，校验是否重复
						if (yxVouM != null) {
							return "凭证号重复";
						}
					}
				} else {// oldVou != null
					if (oldVou.get("cVouTypeGUID").toString().equals(
							cVouTypeGUID)
							&& oldVou.get("iYear").toString().equals(iYear)
							&& oldVou.get("iMonth").toString().equals(iMonth)) {
						if (oldVou.get("cCode") == null
								|| oldVou.get("cCode").toString().length() == 0) {
							if (U3_GL_AutoMark.equals("y")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (yxVouM != null) {
									return "凭证号重复";
								}
							}
						} else {
							if (yxVouM != null) {
								// A matching code that belongs to this same voucher is not a
								// duplicate. The comparison is equals on the raw map values, so
								// both GUIDs must be of the same type to match.
								if (!yxVouM.get("cGUID").equals(cGUID)) {
									if (U3_GL_AutoMark.equals("y")) {
										cCode = getPzCode(cVouTypeGUID, iYear,
												iMonth);
									} else {
										if (yxVouM != null) {
											return "凭证号重复";
										}
									}
								}
							} else {
								if (U3_GL_AutoMark.equals("y")) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					} else {// 凭证类型/年/月份 不一致
						if (U3_GL_AutoMark.equals("y")) {
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (yxVouM != null) {
								return "凭证号重复";
							}
						}
					}
				}
			} else {
				// When insertvouflag is "true", no duplicate or numeric check runs and the
				// submitted code is kept.
				if (vouM.get("insertvouflag") == null
						|| !vouM.get("insertvouflag").toString().equals("true")) {
					if (vouM.get("nosetcode") != null) {
						if (!VouCommonTool.isInt(cCode)) {
							return "凭证号" + cCode + "必须是数字";
						}
						// With nosetcode the code must be numeric. A code that already exists is
						// rejected only when act is "insert" (case-insensitive).
						if (Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, cCode) != null) {
							if (vouM.get("act") != null
									&& "insert".equalsIgnoreCase(vouM.get("act")
											.toString())) {
								return "凭证号" + cCode + "重复";
							}
						}
					} else {
						if (Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, cCode) != null) {
							if (!U3_GL_AutoMark.equals("y")) {
								return "凭证号重复";
							}
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (U3_GL_AutoMark.equals("y")) {
								// When the code is free, auto-numbering replaces it only if act is
								// absent, so a caller-supplied act keeps the submitted code.
								if (vouM.get("act") == null) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					}
				}
			}
			// With break-number fill-up on and voucher control off, ccode is overwritten only when
			// the submitted code already exists in the period. Otherwise the submitted code stays
			// in the map even if cCode was regenerated above.
			if (Util.getCS("GL_BreakNumAutoFillUp") != null
					&& "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
					&& Util.getCS("GL_VCVoucherControl") != null
					&& "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {
				if (vouM.get("ccode") != null
						&& Util.getVoucherCode(cVouTypeGUID, iYear,
								iMonth, vouM.get("ccode").toString()) != null) {
					vouM.put("ccode", cCode);
				}
			} else {
				vouM.put("ccode", cCode);
			}
		} else {
			if (vouM.get("insertvouflag") != null
					&& vouM.get("insertvouflag").toString().equals("true")) {
				return "凭证号不能为空！";
			} else {
				if (U3_GL_AutoMark.equals("y")) {
					String cCode = "";
					if (vouM.get("cguid") != null
							&& vouM.get("cguid").toString().length() > 0) {
						Map oldVou = Util.getVoucherByGUID(vouM.get("cguid")
								.toString(), null);
						if (oldVou != null) {
							// A voucher with iStatus "0" always gets a new code. Otherwise it
							// keeps its old code while type, year and month are unchanged.
							if (oldVou.get("iStatus").toString().equals("0")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (oldVou.get("cVouTypeGUID").toString()
										.equals(cVouTypeGUID)
										&& oldVou.get("iYear").toString()
												.equals(iYear)
										&& oldVou.get("iMonth").toString()
												.equals(iMonth)) {
									cCode = oldVou.get("cCode").toString();
								} else {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						} else {// 新增
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						}
					} else {// 新增
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					}
					vouM.put("ccode", cCode);
				} else {
					// 未自动编号时使用 ino_id 作为凭证号
					if ("".equals(MapUtils.getString(vouM, "ino_id", ""))) {
						return "凭证号不能为空！";
					} else {
						String cCode = MapUtils.getString(vouM, "ino_id");
						vouM.put("ccode", cCode);
					}

				}
			}
		}
		return null;
	}

	/**
	 * 与 setVouCode 相同的校验，但不启用自动编号。
	 */
	public String setVouCodeWithNoAutoCode(Map vouM) {
		// 取凭证信息
		Object cGUID = vouM.get("cguid");
		String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
		String iYear = vouM.get("iyear").toString();
		String iMonth = vouM.get("imonth").toString();
		// Auto-numbering is fixed off here, so every "y" branch is skipped and getPzCode is not
		// reached from this method. A blank ccode always ends in an error.
		String U3_GL_AutoMark = "n";
		if (vouM.get("ccode") != null
				&& vouM.get("ccode").toString().length() > 0) {
			String cCode = vouM.get("ccode").toString();
			if (cCode.getBytes().length > 10) {
				return "凭证号不能超长10位";
			}
			if (vouM.get("cguid") != null
					&& vouM.get("cguid").toString().length() > 0
					&& vouM.get("act") == null) {
				Map oldVou = Util
						.getVoucherByGUID(vouM.get("cguid").toString(), null);
				Map yxVouM = null;
				yxVouM = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);
				if (oldVou == null) {// 新增凭证
					if (U3_GL_AutoMark.equals("y")) {// 自动生成凭证号
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					} else {
						// 手工输入凭证号，校验是否重复
						if (yxVouM != null) {
							return "凭证号重复";
						}
					}
				} else {// oldVou != null
					if (oldVou.get("cVouTypeGUID").toString().equals(
							cVouTypeGUID)
							&& oldVou.get("iYear").toString().equals(iYear)
							&& oldVou.get("iMonth").toString().equals(iMonth)) {
						if (oldVou.get("cCode") == null
								|| oldVou.get("cCode").toString().length() == 0) {
							if (U3_GL_AutoMark.equals("y")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (yxVouM != null) {
									return "凭证号重复";
								}
							}
						} else {
							if (yxVouM != null) {
								if (!yxVouM.get("cGUID").equals(cGUID)) {
									if (U3_GL_AutoMark.equals("y")) {
										cCode = getPzCode(cVouTypeGUID, iYear,
												iMonth);
									} else {
										if (yxVouM != null) {
											return "凭证号重复";
										}
									}
								}
							} else {
								if (U3_GL_AutoMark.equals("y")) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					} else {// 凭证类型/年/月份 不一致
						if (U3_GL_AutoMark.equals("y")) {
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (yxVouM != null) {
								return "凭证号重复";
							}
						}
					}
				}
			} else {
				if (vouM.get("insertvouflag") == null
						|| !vouM.get("insertvouflag").toString().equals("true")) {
					if (vouM.get("nosetcode") != null) {
						if (!VouCommonTool.isInt(cCode)) {
							return "凭证号" + cCode + "必须是数字";
						}
						if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								cCode) != null) {
							if (vouM.get("act") != null
									&& "insert".equalsIgnoreCase(vouM.get("act")
											.toString())) {
								return "凭证号" + cCode + "重复";
							}
						}
					} else {
						if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								cCode) != null) {
							if (!U3_GL_AutoMark.equals("y")) {
								return "凭证号重复";
							}
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						} else {
							if (U3_GL_AutoMark.equals("y")) {
								if (vouM.get("act") == null) {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						}
					}
				}
			}
			if (Util.getCS("GL_BreakNumAutoFillUp") != null
					&& "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
					&& Util.getCS("GL_VCVoucherControl") != null
					&& "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {
				if (vouM.get("ccode") != null
						&& Util.getVoucherCode(cVouTypeGUID, iYear, iMonth,
								vouM.get("ccode").toString()) != null) {
					vouM.put("ccode", cCode);
				}
			} else {
				vouM.put("ccode", cCode);
			}
		} else {
			if (vouM.get("insertvouflag") != null
					&& vouM.get("insertvouflag").toString().equals("true")) {
				return "凭证号不能为空！";
			} else {
				if (U3_GL_AutoMark.equals("y")) {
					String cCode = "";
					if (vouM.get("cguid") != null
							&& vouM.get("cguid").toString().length() > 0) {
						Map oldVou = Util.getVoucherByGUID(vouM.get("cguid")
								.toString(), null);
						if (oldVou != null) {
							if (oldVou.get("iStatus").toString().equals("0")) {
								cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
							} else {
								if (oldVou.get("cVouTypeGUID").toString()
										.equals(cVouTypeGUID)
										&& oldVou.get("iYear").toString()
												.equals(iYear)
										&& oldVou.get("iMonth").toString()
												.equals(iMonth)) {
									cCode = oldVou.get("cCode").toString();
								} else {
									cCode = getPzCode(cVouTypeGUID, iYear,
											iMonth);
								}
							}
						} else {// 新增
							cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
						}
					} else {// 新增
						cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
					}
					vouM.put("ccode", cCode);
				} else {
					return "凭证号不能为空！";
				}
			}
		}
		return null;
	}

	// 获取凭证号
	private String getPzCode(String cVouTypeGUID, String iYear, String iMonth) {
		boolean genKFlag = false;
		String cCode = null;
		// 会话中存在 dbSvr_pz 时直接生成凭证号
		HttpSession session = SessUtil.getSession();
		if (session != null && session.getAttribute("dbSvr_pz") != null) {
			BusinessKey bk = BusinessKey.initAsStaticPrefixKey("pzcode_"
					+ cVouTypeGUID + "_" + iYear + iMonth, 9);
			cCode = bk.genKey(null);
			genKFlag = true;
			// Only the last 9 characters of the generated key are kept, and parsing as int drops
			// leading zeros, so a key ending in "000000042" becomes the code "42". The substring
			// assumes the key has at least 9 characters.
			cCode = cCode.substring(cCode.length() - 9, cCode.length());
			cCode = String.valueOf(Integer.parseInt(cCode));
		} else {
			Map ccode_oldm = Util.getCurrPzCode(iYear, iMonth, cVouTypeGUID);
			String ccode_old = "";
			if (ccode_oldm != null) {
				ccode_old = MapUtils.getString(ccode_oldm, "ccode", "");
			}
			BusinessKey kg = BusinessKey.initAsStaticPrefixKey("pzcode_"
					+ cVouTypeGUID + "_" + iYear + iMonth, 9);
			cCode = kg.genKey(null);
			// The current code is read before the key is generated and is written back afterwards,
			// but only when it is non-empty.
			if (!"".equals(ccode_old)) {
				Util.setVouCode(iYear, iMonth, cVouTypeGUID, ccode_old);
			}
			genKFlag = true;
			cCode = cCode.substring(cCode.length() - 9, cCode.length());
			cCode = String.valueOf(Integer.parseInt(cCode));
		}

		String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");
		String GL_BreakNumAutoFillUp = Util.getCS("GL_BreakNumAutoFillUp");
		if (U3_GL_AutoMark.equals("y")) {
			String nextMinCode = "1";
			// 传入iYear, iMonth, cVouTypeGUID, cCode 获取最小的可用凭证号
			Map pzcodeM = Util.getNextMinVouCode(iYear, iMonth, cVouTypeGUID,
					cCode);
			// The smallest available code replaces the generated number whenever the lookup
			// returns a cCode. Otherwise the generated number is returned.
			if (pzcodeM != null && pzcodeM.get("cCode") != null) {
				nextMinCode = pzcodeM.get("cCode").toString();
				cCode = nextMinCode;
			}
			if (GL_BreakNumAutoFillUp != null
					&& !"".equals("GL_BreakNumAutoFillUp")
					&& "y".equalsIgnoreCase(GL_BreakNumAutoFillUp)) {
				// 如果参数开启，则获取当前凭证号
				int curMaxPzCode = 0;
				Map currentPzCodeM = Util.getCurrPzCode(iYear, iMonth,
						cVouTypeGUID);
				if (currentPzCodeM != null
						&& currentPzCodeM.get("cCode") != null
						&& currentPzCodeM.get("cCode").toString().trim()
								.length() != 0) {
					curMaxPzCode = Integer.parseInt(currentPzCodeM.get("cCode")
							.toString());
				} else {
					curMaxPzCode = 1;
				}
			}
		}
		return cCode;

	}

	public Map getAcctAssistInfo(Map paramM) {
		Map rtnM = new HashMap();
		List jsfsList = Util.getJsfsList();
		rtnM.put("jsfsList", jsfsList);

		// 返回系统参数
		Map<String, Object> csMap = new HashMap<String, Object>();
		csMap.put("GL_IsAutoCheckCode", Util.getCS("GL_IsAutoCheckCode"));
		csMap.put("GL_IsCheckCodeNotNull", Util.getCS("GL_IsCheckCodeNotNull"));
		csMap.put("GL_IsSettleTypeNotNull", Util
				.getCS(("GL_IsSettleTypeNotNull")));
		rtnM.put("CS", csMap);

		// A fresh ywh key is generated on every call.
		String ywh = SimpleKey.getInstance().genKey();
		rtnM.put("ywh", ywh);
		String cGUID = paramM.get("cGUID").toString();
		// 取科目信息
		Map KM = Util.getKmByGUID_Map(cGUID);
		// 取辅助项
		List fzhsList = Util.getFzhsByKmGUID(cGUID);
		// iBankR is taken before iBank may be overwritten below, so it keeps the account's own
		// bank flag.
		if (KM.get("iBank") != null && "1".equals(KM.get("iBank").toString())) {
			KM.put("iBankR", 1);
		} else {
			KM.put("iBankR", 0);
		}
		int iEmp = 0;
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Object m : fzhsList) {
				// Any auxiliary item of type "职员" forces iBank to 1, whatever the account stored.
				if ((((Map) m).get("cAcctItemTypeName") != null)
						&& "职员".equals(((Map) m).get("cAcctItemTypeName"))) {
					iEmp = 1;
				}
			}
		}
		if (iEmp == 1) {
			KM.put("iBank", 1);
		}
		KM.put("FZHS", fzhsList);
		rtnM.put("KM", KM);
		return rtnM;
	}

	public Map getKmById(Map paramM) {
		String cGUID = paramM.get("cGUID") == null ? "" : paramM.get("cGUID")
				.toString();
		String kmCode = MapUtils.getString(paramM, "kmCode", "");
		String dVouDate = MapUtils.getString(paramM, "dVouDate", "");
		String ftc = paramM.get("ftc") == null ? "false" : paramM.get("ftc")
				.toString();
		List kmList = new ArrayList();
		// cGUID不空时按cGUID取
		if (cGUID != null && cGUID.trim().length() > 0) {
			kmList = Util.getKmByGUID(cGUID);
		} else {
			// Only the exact value "false" (also the default when ftc is absent) looks up ordinary
			// accounts. Any other value uses the tax-related lookup.
			if ("false".equals(ftc)) {
				kmList = Util.getKmById(kmCode);
			} else {
				kmList = Util.getSsKmById(kmCode);
			}
		}
		Map rtnMap = doKmOper(kmList, dVouDate, ftc);
		return rtnMap;
	}

	private Map doKmOper(List kmList, String dVouDate, String ftc) {
		Map rtnMap = new HashMap();
		rtnMap.put("msg", "");
		if (kmList != null) {

			if (kmList.size() == 0) {
				// Only the exact value "true" gives the tax-specific message. Other non-"false"
				// values get the generic one.
				if ("true".equals(ftc)) {
					rtnMap.put("msg", "无此涉税科目");
				} else {
					rtnMap.put("msg", "无此科目");
				}
				return rtnMap;
			}
			// Exactly one match is required, so a code shared by several accounts is refused
			// rather than picking one.
			if (kmList.size() > 1) {
				rtnMap.put("msg", "该代码对应了多个科目,请先进行维护");
				return rtnMap;
			}
			if (kmList.size() >= 1) {
				// 取第一个科目
				Map KM = (Map) kmList.get(0);
				// iLeaf and iStatus must be present and numeric, because parseInt throws
				// otherwise. Only leaf, enabled accounts (value 1) pass.
				if (Integer.parseInt(KM.get("iLeaf").toString()) != 1) {
					rtnMap.put("msg", "该科目不是明细科目，不能引用");
					return rtnMap;
				}
				if (Integer.parseInt(KM.get("iStatus").toString()) != 1) {
					rtnMap.put("msg", KM.get("cName") + " 是禁用科目，不能引用");
					return rtnMap;
				}
				if (dVouDate != null) {
					// 取汇率
					System.out.println("test");
					if (KM.get("cCurGUID") != null
							&& KM.get("cCurGUID").toString().length() > 0) {
						String cCurGUID = KM.get("cCurGUID").toString();
						// -1 is passed when the currency has no Cur_iFix.
						int iFix = -1;
						if (KM.get("Cur_iFix") != null) {
							iFix = Integer.parseInt(KM.get("Cur_iFix")
									.toString());
						}
						Double iCurRate = Util.getDqhl(cCurGUID, iFix, dVouDate);
						// A foreign-currency account with no rate for the date is refused.
						if (iCurRate == null
								|| "".equals(iCurRate.toString())) {
							rtnMap.put("msg", "该科目有外币核算,目前没有汇率,请先进行维护");
							return rtnMap;
						}
						KM.put("iCurRate", iCurRate);
						// The currency name stays empty when the currency record or its name is
						// missing.
						String cCurName = "";
						Map curM = Util.getCurMapByGUID(cCurGUID);
						if (curM != null && curM.get("cName") != null) {
							cCurName = curM.get("cName").toString().trim();
						}
						KM.put("cCurName", cCurName);
					}
				} else {
					KM.put("iCurRate", 1);
				}

				// 取辅助项
				List fzhsList = Util.getFzhsByKmGUID((String) KM.get("cGUID"));
				KM.put("FZHS", fzhsList);
				if (KM.get("iBank") != null && "1".equals(KM.get("iBank").toString())) {
					KM.put("iBankR", 1);
				} else {
					KM.put("iBankR", 0);
				}

				int iEmp = 0;
				if (fzhsList != null && fzhsList.size() > 0) {
					for (Object m : fzhsList) {
						if ((((Map) m).get("cAcctItemTypeName") != null)
								&& "职员".equals(((Map) m)
										.get("cAcctItemTypeName"))) {
							iEmp = 1;
						}
					}
				}
				if (iEmp == 1) {
					KM.put("iBank", 1);
				}
				rtnMap.put("KM", KM);
				return rtnMap;
			}
		} else {
			// A null list gets the same message as an empty one.
			rtnMap.put("msg", "无此科目");
			return rtnMap;
		}
		return rtnMap;
	}

}
