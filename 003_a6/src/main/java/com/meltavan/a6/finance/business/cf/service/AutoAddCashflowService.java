/*
 * Assigns cash-flow items to voucher lines. autoAddCashflow walks a batch of voucher ids. For each
 * one, autoAddOneVou loads the voucher and its lines, finds the opposite lines for each cash-flow
 * line, and picks a cash-flow item for each opposite line from that account's settings and their
 * assist-accounting filters. It then prorates the cash line's amount over them and lets addOneVou
 * replace the voucher's stored records. autoLoadCF runs the same matching and prorating on lines
 * passed in and returns them without storing anything. checkHasCF separately de-duplicates a batch
 * and reports which vouchers already carry cash-flow records.
 */
package com.meltavan.a6.finance.business.cf.service;

import com.meltavan.a6.finance.business.cf.cfbatchadd.util.CashflowUtils;
import com.meltavan.a6.finance.business.cf.cfbatchadd.util.VouUtils;
import com.meltavan.a6.finance.business.cf.cfoppacctset.util.AcctUtils;
import com.meltavan.a6.finance.business.cf.cfoppacctset.util.CashflowOppAcctUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Has no fields, so no state in this class carries from one call to the next; settings, assist
 * filters and the assist-type table are read again through the utility classes on each call.
 */
public class AutoAddCashflowService {

	/**
	 * Returns null for a null or empty list. Otherwise it returns a map with msg, a summary
	 * counting distinct vouchers selected and those assigned, and errMsg, where each failing
	 * voucher's message ends in CRLF. A failing voucher does not stop the loop, so later ids are
	 * still processed.
	 */
	public Map autoAddCashflow(List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return null;
		}
		Map rtnM = new HashMap();
		String msg = "";
		StringBuffer errMsgB = new StringBuffer("");
		int selNum = 0, okNum = 0;
		Map vidM = new HashMap();
		for (String id : ids) {
			// Keys carry an "a" prefix and the first occurrence wins, so ids [x, y, x] process x
			// and y once each and selNum ends at 2.
			if (vidM.get("a" + id) != null) {
				continue;
			}
			selNum++;
			vidM.put("a" + id, "1");
			Map m = autoAddOneVou(id);
			// A voucher counts as successful when its result has an empty or absent errMsg.
			// autoAddOneVou returns an empty map for a voucher with no lines, so that case also
			// lands in okNum.
			if (m != null && !"".equals(MapUtils.getString(m, "errMsg", ""))) {
				errMsgB.append(MapUtils.getString(m, "errMsg")).append("\r\n");
				continue;
			}

			okNum++;
		}
		// The summary reads as the number of vouchers selected and the number auto-assigned
		// successfully.
		rtnM.put("msg", "共选择了" + selNum + "张凭证，共有" + okNum + "张自动分配成功。");
		rtnM.put("errMsg", errMsgB.toString());
		return rtnM;
	}

	/**
	 * Returns a map holding errMsg on failure and an empty map on success. Stored cash-flow
	 * records change only when every cash-flow line passes all checks: each error path returns
	 * before addOneVou, so a failing voucher keeps whatever records it had.
	 */
	private Map autoAddOneVou(String id) {
		Map rtnM = new HashMap();
		String errMsg = "";
		// The line query takes a list, so the single id is wrapped in one.
		List<String> ids = new ArrayList();
		ids.add(id);
		/**
		 * 取凭证
		 */
		Map vou = VouUtils.getVouById(id);
		// A missing voucher is reported as deleted and nothing else is done for it.
		if (vou == null) {
			errMsg = "凭证已被删除。";
			rtnM.put("errMsg", errMsg);
			return rtnM;
		}
		/**
		 * 取凭证明细
		 */
		List<Map> vl = VouUtils.getVouLinesByVou(ids);
		int cfanum = 0;
		int oppnum = 0;
		List<Map> vl_cf = new ArrayList();
		List<Map> rzacctsets = new ArrayList();// 日志账核算项目
		String cfAcctGUID = "";
		String cfAcctGUID2 = "";
		// Assist types are keyed by "a" plus the type guid. Each entry's cidfieldname names the
		// voucher-line field that holds that assist value, and it is used below to test assist
		// filters against a line.
		Map allAssistTypeM = AcctUtils.getAllAssitTypeM();
		// A voucher with no lines skips all work and returns the empty map, which the caller
		// counts as success with nothing written.
		if (vl == null || vl.size() <= 0) {
		} else {
			/**
			 * 取当前凭证明细中现金流量科目
			 */
			int k = vl.size();
			// One value shared by every cash-flow record written for this voucher; it is passed to
			// addCFToVou for each cash line.
			String timeStamp = String.valueOf(System.nanoTime());
			for (Map m : vl) {
				// Only lines flagged icashflow "1" are cash lines; every other line takes part
				// only as a possible opposite line.
				if (!"1".equals(MapUtils.getString(m, "icashflow", ""))) {
					continue;
				}
				Map con = new HashMap();
				BigDecimal idebitamt = new BigDecimal(MapUtils.getString(m, "idebitamt", "0"));
				BigDecimal icreditamt = new BigDecimal(MapUtils.getString(m, "icreditamt", "0"));
				// The first nonzero side of the cash line sets its condition. oppdirection is the
				// side its opposite lines are read from (-1 credit, 1 debit), and opppositive is
				// -1 for a positive amount and 1 for a negative one. Debit 100 gives (-1, -1);
				// credit -20 gives (1, 1). Both amounts zero leave the condition empty, which
				// later reads as (1, 1) through the defaults.
				if (idebitamt.compareTo(new BigDecimal("0")) > 0) {
					con.put("oppdirection", "-1");
					con.put("opppositive", "-1");
				} else if (idebitamt.compareTo(new BigDecimal("0")) < 0) {
					con.put("oppdirection", "-1");
					con.put("opppositive", "1");
				} else if (icreditamt.compareTo(new BigDecimal("0")) > 0) {
					con.put("oppdirection", "1");
					con.put("opppositive", "-1");
				} else if (icreditamt.compareTo(new BigDecimal("0")) < 0) {
					con.put("oppdirection", "1");
					con.put("opppositive", "1");
				}
				// Condition and a zero running total are stored on the line map itself, so the
				// loaded line maps are changed and the second pass reads them back from there.
				m.put("condition", con);
				m.put("oppAmt", "0");
				vl_cf.add(m);
				cfanum++;
			}
			// With no cash lines the voucher fails with a message naming its year, month, voucher
			// type code and number.
			if (cfanum == 0) {
				errMsg = "期间" + MapUtils.getString(vou, "iyear", "") + "年"
						+ MapUtils.getString(vou, "imonth", "") + "【"
						+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
						+ MapUtils.getString(vou, "ccode", "") + "】号凭证中无现金流量科目.";
				rtnM.put("errMsg", errMsg);
			} else {
				Map<String, List<Map>> cfsetMap = new HashMap();
				Map<String, List<Map>> astsMap = new HashMap();
				Map oppSetMainIdMap = new HashMap();
				StringBuffer sb = new StringBuffer();

				Map acctMap_temp = new HashMap();
				// Distinct account guids of all lines, cash and non-cash, become a fragment such
				// as a.coppacct='g1' or a.coppacct='g2', with each guid's single quotes doubled
				// first.
				for (Map m : vl) {
					String cacctguid = MapUtils.getString(m, "cacctguid", "");
					acctMap_temp.put(cacctguid, "1");
				}
				for (Object o : acctMap_temp.keySet()) {
					sb.append("or a.coppacct='" + escapeSqlLiteral(o.toString()) + "' ");
				}
				String sbs = sb.toString();
				// Drops the leading "or". vl is nonempty here, so the map above has at least one
				// key and the buffer is never empty at this point.
				sbs = sbs.substring(2);
				// cfsetMap maps an account guid to its cash-flow settings. The keys of
				// oppSetMainIdMap become cmainid values for the assist-filter query, and astsMap
				// is then looked up by each setting's cguid.
				Map result = CashflowUtils.getCFSetMapAndOppSetMainIdByAccts(sbs);
				cfsetMap = (Map<String, List<Map>>) result.get("cfsetMap");// 现金流量项目设置
				oppSetMainIdMap = (Map) result.get("oppSetMainIdMap");// 设置的对方科目集合

				sb = new StringBuffer();
				for (Object o : oppSetMainIdMap.keySet()) {
					sb.append("or cmainid='" + escapeSqlLiteral(o.toString()) + "'");
				}
				sbs = sb.toString();
				if (!"".equals(sbs)) {
					sbs = sbs.substring(2);
				} else {
					// With no setting ids, " 1=2" is a condition no row satisfies, so the query
					// returns no assist filters instead of receiving an empty clause.
					sbs = " 1=2";
				}
				astsMap = CashflowOppAcctUtils.getAssistCFOppSetMap(sbs);
				/**
				 * 循环处理现金流量科目
				 */
				for (Map l : vl_cf) {
					BigDecimal idebitamtl = new BigDecimal(MapUtils.getString(l, "idebitamt", "0"));
					BigDecimal icreditamtl = new BigDecimal(MapUtils.getString(l, "icreditamt", "0"));
					Map mm = l.get("condition") == null ? null : (Map) l.get("condition");
					if (mm == null) {
						continue;// 无对方科目配置,跳过.
					}
					// Running total of the opposite amounts gathered for this cash line, starting
					// from the stored "0"; the proration step divides by it.
					BigDecimal oppAmt = new BigDecimal(MapUtils.getString(l, "oppAmt"));
					List<Map> oppVLs = new ArrayList();// 对方明细集合
					String oppdirection = MapUtils.getString(mm, "oppdirection", "1");
					String opppositive = MapUtils.getString(mm, "opppositive", "1");

					// icashflowdir "2" is read as -1, and an absent value stays 0. The value is
					// then multiplied by oppdirection times opppositive. With icashflowdir 1, a
					// debit 100 line gives 1 × (-1 × -1) = 1, while a debit -100 line gives 1 ×
					// (-1 × 1) = -1, so a negative amount turns inflow into outflow. A result
					// other than 1, -1 or 0 matches none of the branches below, so no item is
					// searched and no error is raised.
					String cashflowdir = MapUtils.getString(l, "icashflowdir", "0");
					if("2".equals(cashflowdir)){
						cashflowdir = "-1";
					}
					/**
					 * 取对方科目明细,并分配金额
					 */
					cashflowdir = new BigDecimal(cashflowdir).multiply(new BigDecimal(oppdirection).multiply(new BigDecimal(opppositive))).toString();
					// Every voucher line, the cash line itself included, is tested against this
					// cash line's condition as a possible opposite line.
					for (Map m : vl) {
						Map vlm = new HashMap();
						String vlid = MapUtils.getString(m, "cguid", "");
						BigDecimal idebitamt = new BigDecimal(MapUtils.getString(m, "idebitamt", "0"));
						BigDecimal icreditamt = new BigDecimal(MapUtils.getString(m, "icreditamt", "0"));
						// 借方有发生额时为1，否则为-1
						String vdirect = "";
						if (idebitamt.compareTo(new BigDecimal("0")) <= 0
								&& icreditamt.compareTo(new BigDecimal("0")) >= 0)
							vdirect = "-1";
						else
							vdirect = "1";
						// This assignment decides vdirect: "1" when the debit amount is nonzero,
						// else "-1". Debit 0 with credit 50 gives -1. The value is matched against
						// each setting's idirection.
						vdirect = idebitamt.compareTo(new BigDecimal("0")) != 0 ? "1" : "-1";
						String cacctguid = MapUtils.getString(m, "cacctguid", "");
						// Settings configured for this line's account; null means the account has
						// none.
						List<Map> cfset = cfsetMap.get(cacctguid);// 科目设置
						List<Map> cfmsetWithAssists = new ArrayList();
						List<Map> cfmsetWithNoAssists = new ArrayList();
						List<Map> cfssetWithAssists = new ArrayList();
						List<Map> cfssetWithNoAssists = new ArrayList();
						boolean assistFlag = false;
						if (cfset == null || cfset.size() <= 0) {
						} else {
							/**
							 * 筛选对方科目配置主表 允许无对方科目配置?
							 */
							for (Map cfsetM : cfset) {
								String cguid = MapUtils.getString(cfsetM, "cguid", "");
								String iappend = MapUtils.getString(cfsetM, "iappend", "");
								List<Map> asts = astsMap.get(cguid);
								if (asts == null || asts.size() == 0) {
									// 非辅助核算
									if ("0".equals(iappend)) {
										cfmsetWithNoAssists.add(cfsetM);
									} else if ("1".equals(iappend)) {
										cfssetWithNoAssists.add(cfsetM);
									}
								} else {
									// 辅助核算
									assistFlag = true;
									boolean flag = true;
									// A setting with filters is kept only if every usable filter
									// matches this line: the line field named by the type's
									// cidfieldname must equal cassistconguid, ignoring case.
									// Filters with a blank guid or an unknown type are skipped, so
									// a setting whose filters are all unusable is kept as a match.
									for (Map assist : asts) {
										if ("".equals(MapUtils.getString(assist, "cassisttypeguid", ""))) {
											continue;
										}
										if ("".equals(MapUtils.getString(assist, "cassistconguid", ""))) {
											continue;
										}
										String cassisttypeguid = MapUtils.getString(assist, "cassisttypeguid");
										String cassistconguid = MapUtils.getString(assist, "cassistconguid");
										if (allAssistTypeM.get("a" + cassisttypeguid) == null) {
											continue;
										}
										if (((Map) allAssistTypeM.get("a" + cassisttypeguid)).get("cidfieldname") == null) {
											continue;
										}
										if (!MapUtils
												.getString(m,
														((Map) allAssistTypeM.get("a" + cassisttypeguid))
																.get("cidfieldname"),
														"").equalsIgnoreCase(cassistconguid)) {
											flag = false;
											break;
										}
										// The matched assist value is written into the setting map
										// itself, which is the same map held in cfsetMap for later
										// lines.
										cfsetM.put(((Map) allAssistTypeM.get("a" + cassisttypeguid)).get("cidfieldname"),
												cassistconguid);
									}
									if (flag) {
										if ("0".equals(iappend)) {
											cfmsetWithAssists.add(cfsetM);
										} else if ("1".equals(iappend)) {
											cfssetWithAssists.add(cfsetM);
										}
									}
								}
							}
						}
						String cf = "";
						/**
						 * 给对方明细集合添加数据
						 */
						boolean flag = false;
						boolean flag2 = false;
						// With oppdirection 1 the debit side is read. Any nonzero debit is taken
						// with its sign, a credit below zero is taken negated when opppositive is
						// -1, and a credit above zero with opppositive 1 raises flag2. For a cash
						// line of credit 100: debit 60 is taken as 60, credit -40 as 40, and
						// credit 30 (the cash line included) is skipped.
						if ("1".equals(oppdirection)) {
							if (idebitamt.compareTo(new BigDecimal("0")) > 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt);
								flag = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) < 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt);
								flag = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) > 0 && "1".equals(opppositive)) {
								flag2 = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) < 0 && "-1".equals(opppositive)) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt.multiply(new BigDecimal("-1")));
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt.multiply(new BigDecimal("-1")));
								flag = true;
							}
						} else if ("-1".equals(oppdirection)) {
							if (icreditamt.compareTo(new BigDecimal("0")) > 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt);
								flag = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) < 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt);
								flag = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) > 0 && "1".equals(opppositive)) {
								flag2 = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) < 0 && "-1".equals(opppositive)) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt.multiply(new BigDecimal("-1")));
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt.multiply(new BigDecimal("-1")));
								flag = true;
							}
						}
						// The first flag2 line in vl order fails the whole voucher, with a message
						// saying no cash-flow item can be configured for that amount direction on
						// that row.
						if (flag2) {
							errMsg = "期间"
									+ (MapUtils.getString(vou, "iyear", "") + "年"
											+ MapUtils.getString(vou, "imonth", "") + "【"
											+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
											+ MapUtils.getString(vou, "ccode", "")
											+ "】号凭证第" + MapUtils.getString(m, "irows", "") + "行科目"
											+ (assistFlag ? "(及辅助核算)" : "") + "金额发生方向无法配置"
											+ "【" + ("1".equals(vdirect) ? "借方" : "贷方") + "流入】方向的现金流量项目.") ;
							rtnM.put("errMsg", errMsg);
							return rtnM;
						} else if (flag) {
							// An opposite line whose account has no settings at all fails the
							// voucher.
							if (cfset == null || cfset.size() == 0) {
								errMsg = "期间"
										+ (MapUtils.getString(vou, "iyear", "") + "年"
												+ MapUtils.getString(vou, "imonth", "") + "【"
												+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
												+ MapUtils.getString(vou, "ccode", "")) + "】号凭证第"
										+ MapUtils.getString(m, "irows", "") + "行科目还未设置对应的现金流量项目.";
								rtnM.put("errMsg", errMsg);
								return rtnM;
							}

							/**
							 * 寻找是否有相应的设置对方科目.
							 */
							boolean have = false;
							// Search order is settings with matching assist filters first, then
							// those without. The first setting whose iflowdirect equals the
							// computed direction and whose idirection equals vdirect supplies
							// ccashflowitem. It is written onto vlm, the same map already added to
							// oppVLs.
							if ("1".equals(cashflowdir)) {
								// 现金流入
								for (Map cfsetM : cfmsetWithAssists) {
									if (!"1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
										continue;
									}
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!"1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
											continue;
										}
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										break;
									}
								}
								// No matching inflow setting fails the voucher with a message
								// naming the row and the debit or credit side.
								if (!have) {
									errMsg = "期间"
											+ (MapUtils.getString(vou, "iyear", "") + "年"
													+ MapUtils.getString(vou, "imonth", "") + "【"
													+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
													+ MapUtils.getString(vou, "ccode", "")
													+ "】号凭证第" + MapUtils.getString(m, "irows", "") + "行科目"
													+ (assistFlag ? "(及辅助核算)" : "")
													+ "还未设置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方")
													+ "流入】方向的现金流量项目.");
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							} else if ("-1".equals(cashflowdir)) {
								// 现金流出
								for (Map cfsetM : cfmsetWithAssists) {
									if (!"-1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
										continue;
									}
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!"-1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
											continue;
										}
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										break;
									}
								}
								if (!have) {
									errMsg = "期间"
											+ (MapUtils.getString(vou, "iyear", "") + "年"
													+ MapUtils.getString(vou, "imonth", "") + "【"
													+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
													+ MapUtils.getString(vou, "ccode", "")
													+ "】号凭证第" + MapUtils.getString(m, "irows", "") + "行科目"
													+ (assistFlag ? "(及辅助核算)" : "")
													+ "还未设置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方")
													+ "流出】方向的现金流量项目.");
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							} else if("0".equals(cashflowdir)) {
								// 不区分流向，只匹配借贷方向
								for (Map cfsetM : cfmsetWithAssists) {
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										break;
									}
								}
								if (!have) {
									errMsg = "期间"
											+ (MapUtils.getString(vou, "iyear", "") + "年"
													+ MapUtils.getString(vou, "imonth", "") + "【"
													+ MapUtils.getString(vou, "cvoutypecode", "") + "-"
													+ MapUtils.getString(vou, "ccode", "")
													+ "】号凭证第" + MapUtils.getString(m, "irows", "") + "行科目"
													+ (assistFlag ? "(及辅助核算)" : "")
													+ "还未设置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方")
													+ "流入】方向的现金流量项目.");
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							}
						}
					}

					/**
					 * 循环处理完明细，再做分摊
					 */
					BigDecimal amt = null;
					// amt is the cash line's own amount on the side its condition came from:
					// oppdirection 1 means the cash line was a credit, so its credit is used. A
					// line with an empty condition defaults to 1 and uses its credit, which is 0.
					if ("1".equals(oppdirection)) {
						amt = icreditamtl;

					} else {
						amt = idebitamtl;

					}
					// With zero or one opposite line, or when the gathered total already equals
					// amt, amounts stay as collected. One opposite line of 90 against a cash line
					// of 100 therefore keeps 90.
					if (oppVLs.size() <= 1) {

					} else {
						// 平摊
						if (amt.compareTo(oppAmt) == 0) {
							// 无需平摊
						} else {
							// 平摊
							BigDecimal nowValue = new BigDecimal("0");
							for (int i = 0; i < oppVLs.size(); i++) {
								Map m = oppVLs.get(i);
								if (i < oppVLs.size() - 1) {
									BigDecimal iamt = new BigDecimal(MapUtils.getString(m, "amt", "0"));
									iamt = amt.multiply(iamt).divide(oppAmt, 2, RoundingMode.HALF_UP);
									m.put("amt", iamt);
									nowValue = nowValue.add(iamt);
								} else {
									m.put("amt", amt.subtract(nowValue));
								}
							}
						}
					}
					// The cash line map now carries its amount and opposite lines, which addOneVou
					// passes on for storing.
					l.put("amt", amt);
					l.put("oppVLs", oppVLs);
				}
				// Reached only after every cash line passed, so this is the single point where the
				// voucher's records are replaced.
				addOneVou(id, vl_cf, timeStamp);
			}
		}

		return rtnM;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; ab'c becomes
	 * ab''c.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Deletes the voucher's existing cash-flow records and then hands each cash line to addCFToVou
	 * with the shared timestamp. Deleting first means a rerun replaces the earlier assignment
	 * rather than adding to it.
	 */
	private void addOneVou(String id, List<Map> vl, String ctimestamp) {
		CashflowUtils.deleteVouCF(id);
		for (Map m : vl) {
			CashflowUtils.addCFToVou(m, ctimestamp);
		}
	}

	/**
	 * Returns null for null or empty input. Otherwise newids holds the distinct ids in first-seen
	 * order. dstids starts as the same ids and loses every id that getVsHaveCF reports as already
	 * having cash-flow records. When there are any, msg lists their vn values one per line.
	 */
	public Map checkHasCF(List<String> ids) {
		Map rtn = new HashMap();
		if (ids == null || ids.size() == 0) {
			return null;
		}

		// s is a comma-bracketed list of the ids seen so far. With s = ",a,b," a repeated "a"
		// finds ",a," and is skipped.
		String s = ",";
		List<String> dstids = new ArrayList();
		List<String> newids = new ArrayList();
		for (String ss : ids) {
			if (s.indexOf("," + ss + ",") == -1) {
				dstids.add(ss);
				newids.add(ss);
				s += ss + ",";
			}
		}
		rtn.put("newids", newids);

		List<Map> vs = CashflowUtils.getVsHaveCF(dstids);
		if (vs != null && vs.size() > 0) {
			List<String> idsNoCF = dstids;
			StringBuffer sb = new StringBuffer("");
			for (Map m : vs) {
				sb.append(MapUtils.getString(m, "vn", "")).append("\r\n");
				String cguid_temp = MapUtils.getString(m, "cguid", "");
				// Removes every copy of the reported guid, so dstids ends with only vouchers that
				// have no records.
				while (dstids.contains(cguid_temp)) {
					dstids.remove(cguid_temp);
				}
			}
			String msg = sb.toString();
			if (msg.length() == 0) {
				return null;
			}
			// The message lists the vouchers and asks whether their existing cash flow should be
			// overwritten.
			msg = "凭证\r\n" + msg + "已录入现金流量,是否覆盖？";
			rtn.put("msg", msg);
		}
		// With no reported vouchers, dstids keeps all distinct ids and msg is absent.
		rtn.put("dstids", dstids);
		return rtn;
	}

	/**
	 * Runs the matching and prorating of autoAddOneVou over lines supplied by the caller, without
	 * loading or writing any voucher. A failing row returns errMsg alone. With no cash lines,
	 * errMsg comes back together with an empty vl_cf. Otherwise vl_cf holds the cash lines, each
	 * carrying condition, oppAmt, amt and oppVLs, and each matched opposite line also carries the
	 * item name and code. Null or empty input returns just an empty vl_cf.
	 */
	public Map autoLoadCF(List<Map> vl) {
		Map rtnM = new HashMap();
		String errMsg = "";
		int cfanum = 0;
		int oppnum = 0;
		List<Map> vl_cf = new ArrayList();//要做刷新现金用的明细列表
		List<Map> rzacctsets = new ArrayList();// 日志账核算项目
		String cfAcctGUID = "";
		String cfAcctGUID2 = "";
		Map allAssistTypeM = AcctUtils.getAllAssitTypeM();
		if (vl == null || vl.size() <= 0) {
		} else {
			/**
			 * 取当前凭证明细中现金流量科目
			 */
			int k = vl.size();
			String timeStamp = String.valueOf(System.nanoTime());
			for (Map m : vl) {
				if (!"1".equals(MapUtils.getString(m, "icashflow", ""))) {
					continue;
				}
				Map con = new HashMap();
				BigDecimal idebitamt = new BigDecimal(MapUtils.getString(m, "idebitamt", "0"));
				BigDecimal icreditamt = new BigDecimal(MapUtils.getString(m, "icreditamt", "0"));
				// Same condition rules as in autoAddOneVou; a credit 80 line gives (1, -1).
				if (idebitamt.compareTo(new BigDecimal("0")) > 0) {
					con.put("oppdirection", "-1");
					con.put("opppositive", "-1");
				} else if (idebitamt.compareTo(new BigDecimal("0")) < 0) {
					con.put("oppdirection", "-1");
					con.put("opppositive", "1");
				} else if (icreditamt.compareTo(new BigDecimal("0")) > 0) {
					con.put("oppdirection", "1");
					con.put("opppositive", "-1");
				} else if (icreditamt.compareTo(new BigDecimal("0")) < 0) {
					con.put("oppdirection", "1");
					con.put("opppositive", "1");
				}
				m.put("condition", con);
				m.put("oppAmt", "0");
				vl_cf.add(m);
				cfanum++;
			}
			if (cfanum == 0) {
				errMsg = "凭证中无现金流量科目.";
				rtnM.put("errMsg", errMsg);
			} else {
				Map<String, List<Map>> cfsetMap = new HashMap();
				Map<String, List<Map>> astsMap = new HashMap();
				Map oppSetMainIdMap = new HashMap();
				StringBuffer sb = new StringBuffer();

				Map acctMap_temp = new HashMap();
				for (Map m : vl) {
					String cacctguid = MapUtils.getString(m, "cacctguid", "");
					acctMap_temp.put(cacctguid, "1");
				}
				for (Object o : acctMap_temp.keySet()) {
					sb.append("or a.coppacct='" + escapeSqlLiteral(o.toString()) + "' ");
				}
				String sbs = sb.toString();
				// The empty-clause guard here covers the account clause too, although a nonempty
				// vl always yields at least one key.
				if (!"".equals(sbs)) {
					sbs = sbs.substring(2);
				} else {
					sbs = " 1=2";
				}
				Map result = CashflowUtils.getCFSetMapAndOppSetMainIdByAccts(sbs);// 现金流量科目
				cfsetMap = (Map<String, List<Map>>) result.get("cfsetMap");// 现金流量项目设置
				oppSetMainIdMap = (Map) result.get("oppSetMainIdMap");// 设置的对方科目集合

				sb = new StringBuffer();
				for (Object o : oppSetMainIdMap.keySet()) {
					sb.append("or cmainid='" + escapeSqlLiteral(o.toString()) + "'");
				}
				sbs = sb.toString();
				if (!"".equals(sbs)) {
					sbs = sbs.substring(2);
				} else {
					sbs = " 1=2";
				}
				astsMap = CashflowOppAcctUtils.getAssistCFOppSetMap(sbs);
				/**
				 * 循环处理现金流量科目
				 */
				for (Map l : vl_cf) {
					BigDecimal idebitamtl = new BigDecimal(MapUtils.getString(l, "idebitamt", "0"));
					BigDecimal icreditamtl = new BigDecimal(MapUtils.getString(l, "icreditamt", "0"));
					Map mm = l.get("condition") == null ? null : (Map) l.get("condition");
					if (mm == null) {
						continue;// 无对方科目配置,跳过.
					}
					BigDecimal oppAmt = new BigDecimal(MapUtils.getString(l, "oppAmt"));
					List<Map> oppVLs = new ArrayList();// 对方明细集合
					String oppdirection = MapUtils.getString(mm, "oppdirection", "1");
					String opppositive = MapUtils.getString(mm, "opppositive", "1");
					/**
					 * 取对方科目明细,并分配金额
					 */
					
					String cashflowdir = MapUtils.getString(l, "icashflowdir", "0");
					if("2".equals(cashflowdir)){
						cashflowdir = "-1";
					}
					// Example: icashflowdir "2" becomes -1, and on a credit 80 line (1, -1) the
					// result is -1 × (1 × -1) = 1, so the inflow settings are searched.
					cashflowdir = new BigDecimal(cashflowdir).multiply(new BigDecimal(oppdirection).multiply(new BigDecimal(opppositive))).toString();
					for (Map m : vl) {
						Map vlm = new HashMap();
						String vlid = MapUtils.getString(m, "cguid", "");
						BigDecimal idebitamt = new BigDecimal(MapUtils.getString(m, "idebitamt", "0"));
						BigDecimal icreditamt = new BigDecimal(MapUtils.getString(m, "icreditamt", "0"));
						String vdirect = "";
						if (idebitamt.compareTo(new BigDecimal("0")) <= 0
								&& icreditamt.compareTo(new BigDecimal("0")) >= 0)
							vdirect = "-1";
						else
							vdirect = "1";
						vdirect = idebitamt.compareTo(new BigDecimal("0")) != 0 ? "1" : "-1";
						String cacctguid = MapUtils.getString(m, "cacctguid", "");
						List<Map> cfset = cfsetMap.get(cacctguid);// 科目设置
						List<Map> cfmsetWithAssists = new ArrayList();
						List<Map> cfmsetWithNoAssists = new ArrayList();
						List<Map> cfssetWithAssists = new ArrayList();
						List<Map> cfssetWithNoAssists = new ArrayList();
						boolean assistFlag = false;
						if (cfset == null || cfset.size() <= 0) {
						} else {
							/**
							 * 筛选对方科目配置主表 允许无对方科目配置?
							 */
							for (Map cfsetM : cfset) {
								String cguid = MapUtils.getString(cfsetM, "cguid", "");
								String iappend = MapUtils.getString(cfsetM, "iappend", "");
								List<Map> asts = null;
								// astsMap is checked for null before lookup; a null result means
								// every setting is treated as having no assist filters.
								if (astsMap != null) {
									asts = astsMap.get(cguid);
								}
								if (asts == null || asts.size() == 0) {
									// 非辅助核算
									if ("0".equals(iappend)) {
										cfmsetWithNoAssists.add(cfsetM);
									} else if ("1".equals(iappend)) {
										cfssetWithNoAssists.add(cfsetM);
									}
								} else {
									// 辅助核算
									assistFlag = true;
									boolean flag = true;
									for (Map assist : asts) {
										if ("".equals(MapUtils.getString(assist, "cassisttypeguid", ""))) {
											continue;
										}
										if ("".equals(MapUtils.getString(assist, "cassistconguid", ""))) {
											continue;
										}
										String cassisttypeguid = MapUtils.getString(assist, "cassisttypeguid");
										String cassistconguid = MapUtils.getString(assist, "cassistconguid");
										if (allAssistTypeM.get("a" + cassisttypeguid) == null) {
											continue;
										}
										if (((Map) allAssistTypeM.get("a" + cassisttypeguid)).get("cidfieldname") == null) {
											continue;
										}
										if (!MapUtils
												.getString(m,
														((Map) allAssistTypeM.get("a" + cassisttypeguid))
																.get("cidfieldname"),
														"").equalsIgnoreCase(cassistconguid)) {
											flag = false;
											break;
										}
										cfsetM.put(((Map) allAssistTypeM.get("a" + cassisttypeguid)).get("cidfieldname"),
												cassistconguid);
									}
									if (flag) {
										if ("0".equals(iappend)) {
											cfmsetWithAssists.add(cfsetM);
										} else if ("1".equals(iappend)) {
											cfssetWithAssists.add(cfsetM);
										}
									}
								}
							}
						}
						String cf = "";
						/**
						 * 给对方明细集合添加数据
						 */
						boolean flag = false;
						boolean flag2 = false;
						// Opposite lines are collected as in autoAddOneVou. For a cash line of
						// credit -50 (1, 1), any line with credit 30 raises flag2 and ends the
						// call.
						if ("1".equals(oppdirection)) {
							if (idebitamt.compareTo(new BigDecimal("0")) > 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt);
								flag = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) < 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt);
								flag = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) > 0 && "1".equals(opppositive)) {
								flag2 = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) < 0 && "-1".equals(opppositive)) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt.multiply(new BigDecimal("-1")));
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt.multiply(new BigDecimal("-1")));
								flag = true;
							}
						} else if ("-1".equals(oppdirection)) {
							if (icreditamt.compareTo(new BigDecimal("0")) > 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt);
								flag = true;
							} else if (icreditamt.compareTo(new BigDecimal("0")) < 0) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", icreditamt);
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(icreditamt);
								flag = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) > 0 && "1".equals(opppositive)) {
								flag2 = true;
							} else if (idebitamt.compareTo(new BigDecimal("0")) < 0 && "-1".equals(opppositive)) {
								vlm.put("vlid", vlid);
								vlm.put("acct", MapUtils.getString(m, "cacctguid", ""));
								vlm.put("irows", MapUtils.getString(m, "irows", ""));
								vlm.put("amt", idebitamt.multiply(new BigDecimal("-1")));
								oppVLs.add(vlm);
								oppAmt = oppAmt.add(idebitamt.multiply(new BigDecimal("-1")));
								flag = true;
							}
						}
						// Messages here name only the row, because there is no voucher period or
						// number to report.
						if (flag2) {
							errMsg = "凭证第" + MapUtils.getString(m, "irows", "") + "行科目"+(assistFlag?"(及辅助核算)":"")+"金额发生方向无法配置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方") + "流入】方向的现金流量项目.";
							rtnM.put("errMsg", errMsg);
							return rtnM;
						} else if (flag) {
							if (cfset == null || cfset.size() == 0) {
								errMsg = "凭证第" + MapUtils.getString(m, "irows", "") + "行科目还未设置对应的现金流量项目.";
								rtnM.put("errMsg", errMsg);
								return rtnM;
							}

							/**
							 * 寻找是否有相应的设置对方科目.
							 */
							boolean have = false;
							if ("1".equals(cashflowdir)) {
								// 现金流入
								for (Map cfsetM : cfmsetWithAssists) {
									if (!"1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
										continue;
									}
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
									vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!"1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
											continue;
										}
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
										vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
										break;
									}
								}
								if (!have) {
									errMsg = new StringBuilder().append("凭证第").append(MapUtils.getString(m, "irows", "")).append("行科目").append(
											assistFlag ? "(及辅助核算)" : "").append("还未设置").append("【").append("1".equals(vdirect) ? "借方" : "贷方").append("流入】方向的现金流量项目.").toString();
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							} else if ("-1".equals(cashflowdir)) {
								// 现金流出
								for (Map cfsetM : cfmsetWithAssists) {
									if (!"-1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
										continue;
									}
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
									vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!"-1".equals(MapUtils.getString(cfsetM, "iflowdirect"))) {
											continue;
										}
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
										vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
										break;
									}
								}
								if (!have) {
									errMsg = "凭证第" + MapUtils.getString(m, "irows", "") + "行科目"+(assistFlag?"(及辅助核算)":"")+"还未设置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方")
											+ "流出】方向的现金流量项目.";
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							} else if("0".equals(cashflowdir)) {
								// 不区分流向，只匹配借贷方向
								for (Map cfsetM : cfmsetWithAssists) {
									if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
										continue;
									}
									have = true;
									vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
									vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
									vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
									break;
								}
								if (!have) {
									for (Map cfsetM : cfmsetWithNoAssists) {
										if (!vdirect.equals(MapUtils.getString(cfsetM, "idirection"))) {
											continue;
										}
										have = true;
										vlm.put("ccashitemguid", MapUtils.getString(cfsetM, "ccashflowitem"));
										vlm.put("ccashflowitemname", MapUtils.getString(cfsetM, "ccashflowitemname"));
										vlm.put("ccashflowitemcode", MapUtils.getString(cfsetM, "ccashflowitemcode"));
										break;
									}
								}
								// Direction 0 reports a missing item with the same inflow wording
								// as the inflow branch.
								if (!have) {
									errMsg = "凭证第" + MapUtils.getString(m, "irows", "") + "行科目"+(assistFlag?"(及辅助核算)":"")+"还未设置" + "【" + ("1".equals(vdirect) ? "借方" : "贷方")
											+ "流入】方向的现金流量项目.";
									rtnM.put("errMsg", errMsg);
									return rtnM;
								}
							}
						}
					}

					/**
					 * 循环处理完明细，再做分摊
					 */
					BigDecimal amt = null;
					// As in autoAddOneVou, a credit cash line (oppdirection 1) is prorated by its
					// credit and a debit one by its debit.
					if ("1".equals(oppdirection)) {
						
						amt = icreditamtl;

					} else {
						
						amt = idebitamtl;

					}
					if (oppVLs.size() <= 1) {

					} else {
						// 平摊
						if (amt.compareTo(oppAmt) == 0) {
							// 无需平摊
						} else {
							// 平摊
							BigDecimal nowValue = new BigDecimal("0");
							// Example: amt 50 over opposite amounts 10 and 30 (oppAmt 40) gives 50
							// × 10 / 40 = 12.50 and a last share of 50 - 12.50 = 37.50.
							for (int i = 0; i < oppVLs.size(); i++) {
								Map m = oppVLs.get(i);
								if (i < oppVLs.size() - 1) {
									BigDecimal iamt = new BigDecimal(MapUtils.getString(m, "amt", "0"));
									iamt = amt.multiply(iamt).divide(oppAmt, 2, RoundingMode.HALF_UP);
									m.put("amt", iamt);
									nowValue = nowValue.add(iamt);
								} else {
									m.put("amt", amt.subtract(nowValue));
								}
							}
						}
					}
					l.put("amt", amt);
					l.put("oppVLs", oppVLs);
				}
			}
		}
		// The annotated cash lines go back to the caller; nothing is stored and timeStamp is not
		// used on this path.
		rtnM.put("vl_cf", vl_cf);
		return rtnM;
	}

}
