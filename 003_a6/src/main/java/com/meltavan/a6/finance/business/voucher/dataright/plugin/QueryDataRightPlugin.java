/*
 * Decides whether a user may see one voucher. It reads userID and pzGUID from the message bus,
 * falling back to the session user, and first checks that the voucher exists in GL_Voucher. It
 * then builds SQL from the user's enabled data-right rules and runs it. The SQL selects the
 * voucher only when one of its lines breaks a rule, so any returned row means no right. The form
 * receives a map with "exist" and "hasRight", and both form creation and submit run this same
 * path.
 */
package com.meltavan.a6.finance.business.voucher.dataright.plugin;

import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 判断传进来的凭证GUID是否存在 判断用户权限 根据用户数据权限判断传进来的凭证GUID是否超出权限范围
 * param:userID,pzGUID
 */
public class QueryDataRightPlugin extends SqlPlugin implements
		FormCreateListener, SubmitListener {

	/**
	 * hasRight is false whenever exist is false, so a caller can tell a missing voucher apart from
	 * a denied one by reading both keys.
	 */
	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		// 将参数存在map结构中
		Map rtnM = new HashMap();
		// pzGUID has no fallback, so a blank value makes checkExist return false and the form gets
		// exist=false, hasRight=false.
		String userID = bus.getString("userID");
		String pzGUID = bus.getString("pzGUID");
		//如果传过来的userID为空，则取当前session中的userID
		if (StringUtil.isBlank(userID)) {
			// The fallback user id is later matched against aos_dr_rule_user.cuserguid to pick
			// this user's own rules.
			userID = SessionHelper.getCurrentUserId();
		}
		//判断凭证是否存在
		boolean existFlag = checkExist(pzGUID);
		//如果凭证不存在，则无权限
		if (!existFlag) {
			// A missing voucher returns early, so no rule query runs for it.
			rtnM.put("exist", false);
			rtnM.put("hasRight", false);
			form.setReturn(rtnM);
			return;
		} else {
			boolean hasRight = false;
			//判断该用户是否有该权限
			hasRight = checkRight(userID, pzGUID);
			rtnM.put("exist", true);
			rtnM.put("hasRight", hasRight);
			form.setReturn(rtnM);
		}

	}
	
	/**
	 * 根据传进来的凭证GUID查询Gl_Voucher是否存在相应的凭证
	 */
	private boolean checkExist(String pzGUID) {
		//判断传进来的pzGUID是否存在
		if (pzGUID == null || "".equals(pzGUID))
			return false;
		else {
			DbSvr dbSvr = DbSvr.getDbService(null);
			//查询Gl_Voucher表
			String sql_queryVou = "select * from GL_Voucher where cGUID=?";
			// A voucher counts as existing only when a row comes back and its cGUID column is
			// non-null.
			Map vouM = dbSvr.getOneRecorder(sql_queryVou, new Object[] { pzGUID });
			//查不到记录或无cGUID，返回false
			if (vouM == null || vouM.get("cGUID") == null) {
				return false;
			} else {
				return true;
			}
		}
	}


	/**
	 * 构造查询语句：若查询结果包含该凭证，则该用户对该凭证无权限
	 */
	public static String getAllPzGUIDSbyUserGUID(String userGUID, String iYear,
			String iMonth, String pzGUID) {
		// Returns SQL text, not a result. The query lists the voucher's id only when some line of
		// it is outside the user's rights. An iYear and iMonth of "-1" drop the period filter; any
		// other value is spliced in unquoted after iYear= and iMonth=.
		DbSvr dbSvr = DbSvr.getDbService(null);
		// 凭证GUID拼入SQL前转义单引号
		if (pzGUID != null) {
			// Doubling quotes keeps pzGUID inside the '...' literals it is spliced into below; for
			// example, a'b is written as 'a''b'.
			pzGUID = pzGUID.replace("'", "''");
		}
		// 所取的数据权限SQL包含辅助中的gl_acctitem项的标志(true表示包含)
		// default false
		boolean assistItemFlag = false;
		// 科目权限条件未查到任何科目时置为true
		// default false
		boolean noRightAtAll = false;
		// 该用户的所有数据权限SQL(包括科目、辅助项目、制单人、凭证类型)
		String sql_R = "select d.cidfieldname cDataItem, c.centityguid tablename, b.cformula condition "
				+ " from AOS_DR_RULE b "
				+ " left join aos_dr_item c on c.cguid=b.citemguid "
				+ " left join gl_acctitemtype d on lower(d.csqltablename)=lower(c.centityguid) where b.ienable=1 and (b.iglobal=1 or b.cguid IN"
				+ "(select a.cruleguid from aos_dr_rule_user a where a.cuserguid=?"
				+ ")" + ")" + " order by b.iprior desc";

		List<Map> dataRightList_temp = dbSvr.getListResult(sql_R,
				new Object[] { userGUID });
		// 辅助项目中不同项目数据权限集合
		Map assistItemDataRightM = new HashMap();
		// 结构如下（例）
		// <cDataItem,<tablename:xxx,condition:xxx>>
		List<Map> assistItemDataRightList = new ArrayList();

		// 科目数据权限集合
		Map acctDataRightM = new HashMap();

		// 结构如下（例）
		// <condition:xxx>
		List<Map> acctDataRightList = new ArrayList();

		// 制单人数据权限集合
		Map operatorM = new HashMap();

		// 凭证类型权限集合
		Map cVouTypeM = new HashMap();

		// The rule query returns enabled rules that are global or linked to the user, highest
		// iprior first. cDataItem comes from the left join on gl_acctitemtype and is null when the
		// rule's entity table is not an assist-item type.
		List<Map> dataRightList = dbSvr.getListResult(sql_R,
				new Object[] { userGUID });

		// <列名，Flag>
		Map hasFlagM = new HashMap();

		// With no rules, every collection stays empty, acctGUIDS_R stays "" and assistItemFlag
		// stays false. The no-assist branch then ends with flag false and returns the fixed "where
		// 1=2" query, which finds nothing and so grants the right.
		if (dataRightList != null && dataRightList.size() > 0) {
			for (Map m : dataRightList) {
				// Incomplete rules are skipped before the dedupe below, so they never block a
				// complete lower-priority rule for the same key.
				if ("".equals(MapUtils.getString(m, "condition", ""))
						|| "".equals(MapUtils.getString(m, "tablename", ""))) {
					continue;// 跳过设置不完整的规则
				}
				String tablename = MapUtils.getString(m, "tablename");
				String condition = MapUtils.getString(m, "condition");
				String cDataItem = MapUtils.getString(m, "cDataItem");
				// Rules arrive in descending iprior. The hasFlagM key (lower-cased table name for
				// plain rules, lower-cased cDataItem for assist items) lets only the first
				// complete rule per key through, and later ones are skipped.
				if (cDataItem == null
						&& (!"cm_project".equalsIgnoreCase(tablename))) {
					if ("1".equals(MapUtils.getString(hasFlagM,
							tablename.toLowerCase(), "")))// 忽略表名大小写
						continue;
					hasFlagM.put(tablename.toLowerCase(), "1");
				} else {
					// cm_project rules are treated as an assist item on column cProjectGUID even
					// when no gl_acctitemtype row matched, so their dedupe key is "cprojectguid".
					if ("cm_project".equalsIgnoreCase(tablename)) {
						cDataItem = "cProjectGUID";
					}
					if ("1".equals(MapUtils.getString(hasFlagM,
							cDataItem.toLowerCase(), ""))) {

						continue;
					}
					hasFlagM.put(cDataItem.toLowerCase(), "1");
				}
				// 非辅助项目的权限
				if ((cDataItem == null)
						&& (!"cm_project".equalsIgnoreCase(tablename))) {// 将科目或者用户等辅助简析成条件语句
					if (!"".equals(MapUtils.getString(m, "condition", ""))) {
						// 科目权限
						if ("gl_account".equalsIgnoreCase(tablename)) {
							if (acctDataRightM.get("conditon") == null) {
								// The stored condition is a raw SQL predicate on the rule's table,
								// later spliced directly after "where".
								acctDataRightM.put("condition",
										MapUtils.getString(m, "condition"));
							} else {
								if ("".equals(acctDataRightM.get("conditon")
										.toString())) {

									acctDataRightM.remove("condition");
									acctDataRightM.put("condition", MapUtils
											.getString(m, "condition"));
								} else {
									String c = acctDataRightM.get("conditon")
											.toString();
									c = c
											+ " or "
											+ MapUtils.getString(m, "condition");
									acctDataRightM.remove("condition");
									acctDataRightM.put("condition", c);
								}
							}
						}
						// 操作人员权限
						else if ("aos_rms_user".equalsIgnoreCase(tablename)) {
							if (operatorM.get("conditon") == null) {
								operatorM.put("condition",
										MapUtils.getString(m, "condition"));
							} else {
								if ("".equals(operatorM.get("conditon")
										.toString())) {

									operatorM.remove("condition");
									operatorM.put("condition", MapUtils
											.getString(m, "condition"));
								} else {
									String c = operatorM.get("conditon")
											.toString();
									c = c
											+ " or "
											+ MapUtils.getString(m, "condition");
									operatorM.remove("condition");
									operatorM.put("condition", c);
								}
							}
						}
						// 凭证类型权限
						else if ("gl_vouchertype".equalsIgnoreCase(tablename)) {
							if (cVouTypeM.get("conditon") == null) {
								cVouTypeM.put("condition",
										MapUtils.getString(m, "condition"));
							} else {
								if ("".equals(cVouTypeM.get("conditon")
										.toString())) {

									cVouTypeM.remove("condition");
									cVouTypeM.put("condition", MapUtils
											.getString(m, "condition"));
								} else {
									String c = cVouTypeM.get("conditon")
											.toString();
									c = c
											+ " or "
											+ MapUtils.getString(m, "condition");
									cVouTypeM.remove("condition");
									cVouTypeM.put("condition", c);
								}
							}
						}
					}
					continue;
				}

				// Each entry maps an assist column name to the table and condition its values must
				// satisfy.
				if (assistItemDataRightM.get(cDataItem) == null) {
					Map mm = new HashMap();
					mm.put("tablename", tablename);
					mm.put("condition", condition);
					assistItemDataRightM.put(cDataItem, mm);
				} else {
					Map mm = (Map) assistItemDataRightM.get(cDataItem);
					String t = MapUtils.getString(mm, "tablename");
					String c = MapUtils.getString(mm, "condition");
					if (t == null) {
						mm.put("tablename", tablename);
					} else if ("".equals(t)) {
						mm.remove("tablename");
						mm.put("tablename", tablename);
					}
					if (c == null) {
						mm.put("condition", condition);
					} else if ("".equals(t)) {
						mm.remove("condition");
						mm.put("condition", condition);
					} else {
						c = c + " or " + condition;
						mm.remove("condition");
						mm.put("condition", c);
					}
				}
				// Set once any assist rule reaches here. It decides whether the generated query
				// tests assist columns at all.
				assistItemFlag = true;
			}
		}
		// 将assistItemDataRightM放入assistItemDataRightList中
		for (Object o : assistItemDataRightM.keySet()) {
			String key = o.toString();
			if (assistItemDataRightM.get(key) == null) {
				continue;
			} else {
				Map m = (Map) assistItemDataRightM.get(key);
				String t = MapUtils.getString(m, "tablename", "");
				String c = MapUtils.getString(m, "condition", "");

				if ("".equals(t) || "".equals(c)) {
					continue;
				} else {
					Map mm = new HashMap();
					mm.put("cDataItem", key);
					mm.put("tablename", t);
					mm.put("condition", c);
					assistItemDataRightList.add(mm);
				}
			}
		}

		Map acctGUIDS_RM = null;
		String acctGUIDS_R = "";
		// 若用户有科目数据权限，则拿到权限
		if (acctDataRightM != null
				&& (!"".equals(MapUtils.getString(acctDataRightM, "condition",
						"")))) {
			// The account condition is run against gl_account to turn it into a list of permitted
			// account ids. For example, rows g1 and g2 give acctGUIDS_R "(g1,g2)".
			String c = MapUtils.getString(acctDataRightM, "condition");
			String sql_acctquery = "select cguid from gl_account where " + c;

			acctDataRightList = dbSvr.getListResult(sql_acctquery,
					new Object[] {});
			if (acctDataRightList != null && acctDataRightList.size() > 0) {
				acctGUIDS_R = "(";
				StringBuffer sb = new StringBuffer("");
				for (Map m : acctDataRightList) {
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						sb.append(MapUtils.getString(m, "cguid")).append(",");
					}
				}
				acctGUIDS_R = acctGUIDS_R + sb.toString();
				// If every returned row had an empty cguid, the list is "()". The branch at 315
				// then treats it the same as having no account rule.
				if (acctGUIDS_R.endsWith(",")) {
					acctGUIDS_R = acctGUIDS_R.substring(0, acctGUIDS_R
							.length() - 1);
				}
				acctGUIDS_R = acctGUIDS_R + ")";
			} else {// 科目无权限
				// An account condition that matches no account marks the user as having no right
				// at all. The query built below is then replaced at 441.
				noRightAtAll = true;
			}
		}
		String sql_pzGUIDSWithR = "";
		// 查出辅助中的gl_acctitem与cacctguid不在所拥有科目权限属性内的数据
		if (acctGUIDS_R == null || "()".equals(acctGUIDS_R)
				|| "".equals(acctGUIDS_R)) {

			if (acctGUIDS_R != null && ("()".equals(acctGUIDS_R) || "".equals(acctGUIDS_R))) {
				// With assist rules the filter starts as "0=1" and adds OR clauses, each an
				// independent violation. For column X with table T and condition C, the clause is
				// "(X is not null and X not in (select cguid from T where C))". A null assist
				// value therefore never violates.
				if(assistItemFlag){
					sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where vgvline.cvouguid='" +pzGUID + "' ";
					// The period filter is added only when both year and month are given, limiting
					// lines to vouchers of that period.
					if(!"-1".equals(iYear) && !"-1".equals(iMonth)){
						sql_pzGUIDSWithR += " and vgvline.cvouguid in(select cguid from gl_voucher where iYear="+iYear+" and iMonth="+iMonth+") ";
					}
					sql_pzGUIDSWithR += "and (0=1  ";
					if(assistItemDataRightList!=null && assistItemDataRightList.size()>0){
						for (Map m : assistItemDataRightList) {
							if (!"".equals(MapUtils.getString(m, "cDataItem", ""))&&
									!"".equals(MapUtils.getString(m, "tablename", ""))&&
									!"".equals(MapUtils.getString(m, "condition", ""))) {
								// 权限过滤条件
								
								String cDataItem = m.get("cDataItem").toString();
								String t = m.get("tablename").toString();
								String c = m.get("condition").toString();
								
								sql_pzGUIDSWithR += " or (" + cDataItem
								+ " is not null and " + cDataItem+ " not in " 
								+ "(select cguid from " + t + " where "
								+ c + ")) ";
							}
						}
					}
					// Operator rule: the voucher violates when its creator is not among the users
					// matched by the condition.
					if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
						
						String c = MapUtils.getString(operatorM, "condition");
						
						sql_pzGUIDSWithR += " or cVouGUID not in"+
						"(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " 
						+ c + "))"; 
					}
					// Voucher-type rule: the voucher violates when its type is not among the types
					// matched by the condition.
					if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
						String c = MapUtils.getString(cVouTypeM, "condition");
						sql_pzGUIDSWithR += " or cVouGUID not in("+ 
						"select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " 
						+ c + "))"; 
						
					}
					sql_pzGUIDSWithR += ")";
				}else{//仅对用户及凭证类型进一步限制
					sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where vgvline.cvouguid='" +pzGUID + "' ";
					if(!"-1".equals(iYear) && !"-1".equals(iMonth)){
						sql_pzGUIDSWithR += " and vgvline.cvouguid in("+
						"select cguid from gl_voucher where iYear="+iYear+" and iMonth="+iMonth+") ";
					}
					sql_pzGUIDSWithR += "and (0=1  ";
					// flag records whether an operator or type clause was added. Without one, the
					// "0=1" filter alone would match nothing, so the fixed empty query at 382 is
					// used instead.
					boolean flag = false;
					if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
						flag = true;
						String c = MapUtils.getString(operatorM, "condition");
						sql_pzGUIDSWithR += " or cVouGUID not in"+
						"(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " 
						+ c + "))";
					}
					if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
						flag = true;
						String c = MapUtils.getString(cVouTypeM, "condition");
						sql_pzGUIDSWithR += " or cVouGUID not in("+ 
						"select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " 
						+ c + "))"; 
					}
					if(!flag){
						sql_pzGUIDSWithR = "select cguid from gl_voucher gv where 1=2";
					}else{
						sql_pzGUIDSWithR += ")";
					}
				}
			}
		}else{
			// With an account list, a line violates when its cAcctGUID is outside the list. If
			// assist rules exist, a line on a permitted account also violates when an assist
			// column breaks its rule. The operator and type clauses OR onto the same group.
			sql_pzGUIDSWithR = "select DISTINCT cVouGUID cguid from v_gl_voucherline vgvline where vgvline.cvouguid='" +pzGUID + "' and ";
			if(!"-1".equals(iYear) && !"-1".equals(iMonth)){
				// The period filter opens an extra parenthesis here, which the matching test at
				// 434 closes.
				sql_pzGUIDSWithR += " vgvline.cvouguid in("+
				"select cguid from gl_voucher where iYear="+iYear+" and iMonth="+iMonth+") and (";
			}
			sql_pzGUIDSWithR += " (cAcctGUID not in " + acctGUIDS_R;
			
			if(assistItemFlag){
				// The assist clauses added in the loop belong to this "(1=0" group only when
				// assistItemFlag is true, and 417 closes that group with "))".
				sql_pzGUIDSWithR += "or (cAcctGUID in " + acctGUIDS_R + " and (1=0 ";
			}
			
			if(assistItemDataRightList!=null && assistItemDataRightList.size()>0){
				for (Map m : assistItemDataRightList) {
					if (!"".equals(MapUtils.getString(m, "cDataItem", ""))&&
							!"".equals(MapUtils.getString(m, "tablename", ""))&&
							!"".equals(MapUtils.getString(m, "condition", ""))) {
						// 权限过滤条件
						String cDataItem = m.get("cDataItem").toString();
						String t = m.get("tablename").toString();
						String c = m.get("condition").toString();
						sql_pzGUIDSWithR += " or (" + cDataItem
						+ " is not null and " + cDataItem+ " not in " 
						+ "(select cguid from " + t + " where "
						+ c + ")) ";
					}
				}
			}
			if(assistItemFlag){
				sql_pzGUIDSWithR += "))";
			}
			if (!"".equals(MapUtils.getString(operatorM, "condition", ""))) {
				
				String c = MapUtils.getString(operatorM, "condition");
				
				sql_pzGUIDSWithR += " or cVouGUID not in"+
				"(select a.cguid from gl_voucher a where a.ccreatorguid in(select cguid from aos_rms_user where " 
				+ c + "))"; 
			}
			if (!"".equals(MapUtils.getString(cVouTypeM, "condition", ""))) {
				String c = MapUtils.getString(cVouTypeM, "condition");
				sql_pzGUIDSWithR += " or cVouGUID not in("+ 
				"select a.cguid from gl_voucher a where a.cvoutypeguid in(select cguid from gl_vouchertype where " 
				+ c + "))"; 
				
			}
			if(!"-1".equals(iYear) && !"-1".equals(iMonth)){
				sql_pzGUIDSWithR += ")";
			}
			sql_pzGUIDSWithR += ")";
		}

		if (noRightAtAll) {// 科目无权限：所有凭证均超出权限
			// Listing every voucher makes any existing voucher come back, so checkRight reports no
			// right.
			sql_pzGUIDSWithR = "select cguid from gl_voucher gv";
		}
		// unTagSql is applied on every path, including the fixed queries from 382 and 441.
		sql_pzGUIDSWithR = QueryUtil.unTagSql(sql_pzGUIDSWithR);
		return sql_pzGUIDSWithR;
	}

	/**
	 * 对于无辅助自定义项、制单人、凭证类型的输入凭证进行判断是否有权限可见
	 */
	public boolean checkRight(String userID, String pzGUID) {
		// true means the user may see the voucher, and a blank pzGUID returns false before any
		// query. The generated SQL already has its values inlined, so it runs with no parameters.
		// "-1" for year and month checks the voucher whatever its period.
		DbSvr dbSvr = DbSvr.getDbService(null);
		//默认true
		boolean rtn_b = true;
		// 数据权限的GUID集合
		Map rtnM_data = null;
		// 查询总表所返回指定凭证GUID集合
		Map rtnM_pz = null;

		// 判空
		if (pzGUID == null || pzGUID.trim().length() == 0) {
			rtn_b = false;
			return rtn_b;
		}

		// 查询该凭证中超出用户数据权限的记录
		String sqlWithNoDR = getAllPzGUIDSbyUserGUID(userID, "-1", "-1",
				pzGUID);
		List<Map> vou = dbSvr.getListResult(sqlWithNoDR, new Object[] {});
		// Any returned row denies access, whatever its content.
		if (vou != null && vou.size() > 0) {//若有相关凭证，则无权限。
			rtn_b = false;
		}

		return rtn_b;
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Submit repeats the full check, so the form's return map is recomputed from the bus
		// values at submit time.
		onFormCreate(form, bus);
	}

	/**
	 * Ignores both arguments. This plugin reads its parameters from the DataMsgBus in
	 * onFormCreate.
	 */
	@Override
	public void setValue(String arg0, String arg1) {

	}
}
