/*
 * Static helpers for the general-ledger auto-transfer screens. They look up accounts in gl_account
 * by code, GUID or full code, collect leaf subaccounts and assist-item names, and compute opening
 * and closing balances, period movements and ratio indexes, and they also insert transfer-voucher
 * rows. Most methods take a DbSvr and switch to DbSvr.getDbService(null) when it is null; the rest
 * open the default service themselves. The balance path runs getInit plus getAcctBookByVoucher
 * into getQm, which getCalculateMap wraps; getCalculate then picks one figure by a sign code, and
 * getDiffIndexComp or getDiffIndexSepr combine two picks per side and divide. Callers can build
 * lookup maps once with getAcctIndex, getAcctAssistIndex, getAcctSubIndex or getCodeNameFuzhuIndex
 * and pass them to the Map-based overloads, which read from them without querying.
 */
package com.meltavan.a6.finance.business.autotrans.util;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.finance.business.voucher.util.QueryUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no state; every member is static, so calls need no set-up order beyond having a usable
 * database service and, for getQm without dataRightSql, a current session user.
 */
public class AcctUtil {

	
	/**
	 * 描述: 获取当前期间
	 *  
	 * @param db
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map getCurPeriod(DbSvr db){
		// A null db is replaced by the default service, the same rule that every db-taking method
		// in this class repeats.
		db=db==null?DbSvr.getDbService(null):db;
		Map map = new HashMap();
		// The empty HashMap made above is discarded; the result is whatever first row the named
		// statement returns, which may be null or empty when no current period exists.
		map = db.queryIdFirstRow(
				"finance_gl_autotrans.current.period");
		return map;
	}
	
	/**
	 * 描述: 获取大期间
	 *  
	 * @param db
	 * @return
	 */
	public static List<Map> getBigCurPeriod(DbSvr db){
		db=db==null?DbSvr.getDbService(null):db;
		Map<Object, Object> curMap = getCurPeriod(db);
		// No current-period row means the caller gets null rather than an empty list, so callers
		// must check for null.
		if(curMap!=null&&!curMap.isEmpty()){
		// The values are turned into text before parsing, so a null iYear becomes "null" and
		// parseInt throws NumberFormatException instead of defaulting.
		int iYear=Integer.parseInt(curMap.get("iYear")+"");
		int iMonth=Integer.parseInt(curMap.get("iMonth")+"");

		List<Map> listmap = new ArrayList<Map>();
		// The named statement receives the current year and month as its two positional
		// parameters, in that order.
		listmap = db.queryIdForList("finance_gl_autotrans.current.bigPeriod",iYear,iMonth);
		return listmap;
		}else{
			return null;
		}	
	}
	
	
	
	/**
	 * 描述: 根据选择的年月，查询大期间的结束日期
	 * @param db
	 * @param iYear 年
	 * @param iMonth 月
	 * @return
	 */
	public static String getDendDate(DbSvr db, String iYear, String iMonth) {
		db=db==null?DbSvr.getDbService(null):db;
		// isNullForBlank turns a missing end date into "" so callers can compare with equals
		// without a null check.
		return AcctUtil.isNullForBlank(
				db.queryIdForString("finance_gl_autotrans.bigEndDate", iYear, iMonth));
	}
	
	
	
	/**
	 * @Description 描述： 根据科目代码获取科目完整代码
	 * 
	 * @param ccode
	 * @return
	 */
	public static String getFullCode(String ccode) {
		// Always uses the default service and only matches active accounts (istatus=1); an unknown
		// or inactive code yields "", and callers that append "%" to this result then match every
		// full code.
		DbSvr db= DbSvr.getDbService(null);
		return AcctUtil.isNullForBlank(
				db.getStringResult(
						"select cfullcode from  gl_account where ccode=? and istatus=1",ccode));
	}
	
	/**
	 * @Description 描述： 根据科目guid获取科目名称
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getName(String cguid) {
		DbSvr db= DbSvr.getDbService(null);
		return AcctUtil.isNullForBlank(
				db.getStringResult(
						"select cName from  gl_account where cguid=? and istatus=1",cguid));
	}
	
	/**
	 * @Description 描述： 根据科目代码获取科目名称
	 * 
	 * @param code
	 * @return
	 */
	public static String getNameBycode(String code) {
		DbSvr db= DbSvr.getDbService(null);
		return AcctUtil.isNullForBlank(
				db.getStringResult(
						"select cName from  gl_account where ccode=? and istatus=1",code));
	}
	
	

	/**
	 * @Description 描述： 判断科目代码是否在以逗号分隔的科目代码串中
	 * @param codeList
	 * @param code
	 * @return
	 */
	public static boolean isSubcode(String codeList, String code) {
		boolean issub = false;
		// isNullForBlank guards against a null or "null" list; with an empty list the answer stays
		// false.
		if (!AcctUtil.isNullForBlank(codeList).equals("")) {
			String[] codes = codeList.split(",");
			if (codes != null && codes.length > 0) {
				for (int i = 0; i < codes.length; i++) {
					// Matching is exact on the split tokens with no trimming: for codeList
					// "1001,1002" the code "1002" is found, but for "1001, 1002" the token is "
					// 1002" and the same code is not.
					if (codes[i].equals(code)) {
						issub = true;
						break;
					}
				}
			}
		}
		return issub;
	}

	/**
	 * @Description 描述： 根据科目编码查询科目对应的cGUID
	 * 
	 * @param code
	 * @return
	 */
	public static String getCguid(String code) {	
		DbSvr db= DbSvr.getDbService(null);
	
		return AcctUtil.isNullForBlank(
				db.getStringResult(
						"select cguid  from  gl_account where cCode=? and istatus=1",code));
	}

	/**
	 * @Description 描述： 根据科目cguid查询科目对应的code
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getCode(String cguid) {
		DbSvr db= DbSvr.getDbService(null);
		return AcctUtil.isNullForBlank(
				db.getStringResult(
						"select cCode from  gl_account where cguid=? and istatus=1",cguid));
	}
	
	/**
	 * @Description 描述：根据科目代码获取末级细分科目代码，多个以逗号隔开
	 * @param gscode
	 * @return
	 */
	public static String getSubCode(String gscode){
		StringBuffer gsbuffer = new StringBuffer();
		DbSvr db=DbSvr.getDbService(null);
		// Stays "" unless at least one leaf row is found, and that "" is what is returned for no
		// matches.
		String gsb="";
		// 获取科目对应细分级科目的数组
		List<Map> gslist = db
				.getListResult(
						"select cguid,ccode,cfullcode from gl_account where cfullcode like ? and ileaf=1 and istatus=1 ",
						getFullCode(gscode) + "%");
		if (gslist != null && gslist.size() > 0) {
			for (Map gslismap : gslist) {
				// Each code is followed by a comma; for leaves 100101 and 100102 the buffer
				// becomes "100101,100102," before the trailing comma is cut.
				gsbuffer.append(isNullForBlank(gslismap.get("ccode"))).append(",");
			}
		}	
		// Length above 1 means at least one real code was written; a buffer holding only "," from
		// a blank code is left out and "" is returned.
		if (gsbuffer.length() > 1) {
			gsb = gsbuffer.substring(0, gsbuffer.length() - 1);
		}		
		return AcctUtil.isNullForBlank(gsb) ;
	}
	
	/**
	 * @Description 描述：根据科目代码获取末级细分科目的cguid集合
	 * @param gscode
	 * @return
	 */
	public static Set<String> getSubCode(DbSvr db,String gscode){
		// Same leaf query as the String overload, but this one honours the passed db for the leaf
		// query while getFullCode still uses the default service.
		db=db==null?DbSvr.getDbService(null):db;
		Set<String> set = new HashSet<String>();
		// 获取科目对应细分级末级科目的数组
		List<Map> gslist = db
				.getListResult(
						"select cguid,ccode,cfullcode from gl_account where cfullcode like ? and ileaf=1 and istatus=1 ",
						getFullCode(gscode) + "%");
		if (gslist != null && gslist.size() > 0) {
			for (Map gslismap : gslist) {
				// Collected into a HashSet, so duplicate GUIDs collapse and order is lost; a row
				// with no cguid adds the element "".
				set.add(isNullForBlank(gslismap.get("cguid")));
			}
		}	
		return set ;
	}

	/**
	 * 描述: 根据辅助核算的父ID，获取该辅助核算下面的所有子辅助核算名称，多个以逗号隔开
	 * 
	 * @param cguid
	 *            借方辅助核算记录的父ID，如果是没有父ID的，就是借方辅助核算guid
	 * @return
	 */
	public static String getFzhscguid(String cguid) {
		DbSvr db = DbSvr.getDbService(null);
		
		StringBuffer sb = new StringBuffer();
		String cname = "";
		// The named statement is given the parent assist GUID and must return rows with a cname
		// column, which are joined with commas.
		List<Map> fz = db.queryIdForList(
				"finance_gl_autotrans.19",
				cguid);
		if (fz != null && fz.size() > 0) {
			for (Map m : fz) {
				cname = isNullForBlank(m.get("cname"));
				sb.append(cname).append(",");
			}
		} else {
			// Appending "" changes nothing; the empty-list case is settled by the length check
			// below.
			sb.append("");
		}
		// Cuts the trailing comma when more than one character was written; if the only row had a
		// blank name the buffer is "," and that comma is returned as is.
		if (sb.length() > 1) {
			return isNullForBlank(sb.substring(0, sb.length() - 1));
		} else {
			return isNullForBlank(sb.toString().trim());
		}
	}
	
	/**
	 * 描述: 根据辅助核算的父ID，获取该辅助核算下面的所有子辅助核算名称，多个以逗号隔开
	 * 
	 * @param cguid
	 *            借方辅助核算记录的父ID，如果是没有父ID的，就是借方辅助核算guid
	 * @return
	 */
	public static String getFzhscguid(DbSvr db,String cguid) {
		// Same result as the single-argument overload, but runs on the given connection.
		db=db==null?DbSvr.getDbService(null):db;
		StringBuffer sb = new StringBuffer();
		String cname = "";
		List<Map> fz = db.queryIdForList(
				"finance_gl_autotrans.19",
				cguid);
		if (fz != null && fz.size() > 0) {
			for (Map m : fz) {
				cname = isNullForBlank(m.get("cname"));
				sb.append(cname).append(",");
			}
		} else {
			sb.append("");
		}
		if (sb.length() > 1) {
			return isNullForBlank(sb.substring(0, sb.length() - 1));
		} else {
			return isNullForBlank(sb.toString().trim());
		}

	}
	
	/**
	 * 描述: 根据科目代码获取科目对应辅助核算的名称，多个以逗号隔开
	 * 
	 * @param ccode
	 *            科目代码
	 * @return
	 */
	public static String getFzhscode(String ccode) {
		DbSvr db = DbSvr.getDbService(null);
		
		StringBuffer sb = new StringBuffer();
		String cname = "";
		// Statement "finance_gl_autotrans.18" is keyed by account code and returns that account's
		// assist-item names in cname.
		List<Map> fz = db.queryIdForList(
				"finance_gl_autotrans.18", ccode);
		if (fz != null && fz.size() > 0) {
			for (Map m : fz) {
				cname = isNullForBlank(m.get("cname"));
				sb.append(cname).append(",");
			}
		} else {
			sb.append("");
		}
		if (sb.length() > 1) {
			return isNullForBlank(sb.substring(0, sb.length() - 1));
		} else {
			return isNullForBlank(sb.toString().trim());
		}
	}

	/**
	 * @Description 描述：获取科目对应辅助核算的名称
	 * 
	 * @param acctAssistIndex
	 * @param ccode
	 * @return
	 */
	public static String getFzhscode(
			Map<String, List<Map>> acctAssistIndex, String ccode) {
		
		StringBuffer sb = new StringBuffer();
		String cname = "";
		// An account absent from the index gets no rows and the method returns "".
		List<Map> fz = acctAssistIndex.get(ccode);
		if (fz != null && fz.size() > 0) {
			for (Map m : fz) {
				cname = isNullForBlank(m.get("cname"));
				sb.append(cname).append(",");
			}
		} else {
			sb.append("");
		}
		if (sb.length() > 1) {
			return isNullForBlank(sb.substring(0, sb.length() - 1));
		} else {
			return isNullForBlank(sb.toString().trim());
		}
	}

	
	/**
	 * 描述: 根据科目代码获取科目对应辅助核算的名称，多个以逗号隔开
	 * 
	 * @param ccode
	 *            科目代码
	 * @return
	 */
	public static String getFzhscode(DbSvr db,String ccode) {
		// Same as the single-argument code overload, but runs on the given connection.
		db=db==null?DbSvr.getDbService(null):db;
		StringBuffer sb = new StringBuffer();
		String cname = "";
		List<Map> fz = db.queryIdForList(
				"finance_gl_autotrans.18", ccode);
		if (fz != null && fz.size() > 0) {
			for (Map m : fz) {
				cname = isNullForBlank(m.get("cname"));
				sb.append(cname).append(",");
			}
		} else {
			sb.append("");
		}
		if (sb.length() > 1) {
			return isNullForBlank(sb.substring(0, sb.length() - 1));
		} else {
			return isNullForBlank(sb.toString().trim());
		}
	}

	/**
	 * 
	 * 描述: 根据科目代码判断该科目是否是末级科目,如果是末级科目，返回true，如果不是末级，返回false
	 * 
	 * @param accountID
	 *            科目代码
	 * @return
	 */
	public static boolean IsLeafAcct(String accountID) {
		// No istatus filter here, unlike the name and code lookups; an unknown code gives "" and
		// so false.
		DbSvr db = DbSvr.getDbService(null);
		String re = AcctUtil.isNullForBlank(db
				.getStringResult(" SELECT a.iLeaf FROM GL_Account a where a.cCode=?",
						accountID));
		// Only the exact text "1" counts as a leaf; any other value, including a blank from a
		// missing row, returns false.
		if (!re.equals("1")) {

			return false;
		}
		return true;

	}

	/**
	 * 描述: 获取科目对应辅助核算名称,多个以_隔开
	 * 
	 * @param id
	 *            科目cguid
	 * @return String 多个结果会以_的形式进行隔开
	 */
	public static String getItemTypeName(String id) {
		StringBuffer name = new StringBuffer();
		DbSvr db = DbSvr.getDbService(null);
		StringBuffer sb = new StringBuffer();
		// Joins account lines to active assist types for one account GUID; each name is then
		// followed by an underscore.
		sb.append(
				"SELECT b.cName name FROM GL_AccountLine a,GL_AcctItemType b where a.cAcctItemTypeGUID=b.cGUID and a.iStatus=1 and b.iStatus=1 and a.cAcctGUID=?");
		List<Map> items = db.getListResult(sb.toString(), new Object[] { id });
		if (items != null && items.size() > 0) {
			for (Map typename : items) {

				name.append(isNullForBlank(typename.get("name"))).append("_");

			}
		}
		 // Drops the last underscore, so two names A and B come out as "A_B"; with no rows the
		 // buffer stays empty and "" is returned.
		 int leng=name.length();
		 if(leng>0){
		 name.deleteCharAt(leng-1);
		 }
		
		return isNullForBlank(name);
	}

	

	
	
	
	/**
	 * 
	 * 描述: 根据科目代码 ，查找辅助核算名称
	 * 
	 * @param code
	 *            科目代码
	 * @return String 多个结果会以_的形式进行隔开
	 */
	public static String getItemTypeNameBycode(String code) {
		// Same join as getItemTypeName but filtered by account code through GL_Account, whose
		// status is not checked.
		StringBuffer name = new StringBuffer();
		DbSvr db = DbSvr.getDbService(null);
					
		String str = "SELECT b.cName name FROM GL_AccountLine a,GL_AcctItemType b ,GL_Account c where a.cAcctGUID=c.cguid and a.cAcctItemTypeGUID=b.cGUID and a.iStatus=1 and b.iStatus=1 and c.ccode=?";

		List<Map> items = db.getListResult(str, new Object[] { code });
		if (items != null && items.size() > 0) {
			for (Map typename : items) {

				name.append(isNullForBlank(typename.get("name"))).append("_");

			}
		}

		// Removes the trailing underscore left by the loop; an empty buffer is left alone.
		int leng = name.length();
		if (leng > 0) {
			name.deleteCharAt(leng - 1);
		}

		return isNullForBlank(name);
	}
	
	/**
	 * 描述: 根据科目获取对照科目编号
	 * 
	 * @param sycguid
	 *            科目cguid
	 * @return
	 */
	public static String getProactId(String sycguid) {
		DbSvr db = DbSvr.getDbService(null);
		// Reads cDefine1 from the transfer-exception table for the account GUID; the Plpt list
		// methods treat this value as an account code and pass it to the code-based lookups.
		return AcctUtil.isNullForBlank(db.getStringResult(
				"select cDefine1 from  GL_TranferVoucherExc where cAcctGUID=? ",
				sycguid));
	}
	
	/**
	 * 描述: 根据科目代码拼接科目编号、科目名称及辅助核算（多个以_隔开）
	 * 
	 * @param code
	 *            科目代码
	 * @return
	 */
	
	public static String getCodeNameItem(String code) {
		StringBuilder strcode = new StringBuilder();
		// Produces code*name,itemtypes with three separate lookups; code X named Y with types A
		// and B gives "X*Y,A_B", and an account with no assist types keeps the trailing comma, as
		// in "X*Y,".
		strcode.append(code).append("*").append(getNameBycode(code)).append(",")
				.append(getItemTypeNameBycode(code));
		return AcctUtil.isNullForBlank(strcode.toString());
	}
	
	
	/**
	 * 描述: 获取科目余额
	 * 
	 * @param db
	 * @param code
	 * @return
	 */
	public static String getBalance(DbSvr db, String code) {
		db = db == null ? DbSvr.getDbService(null) : db;
		// Passes the account code as the only parameter and returns "" when the statement yields
		// nothing.
		return isNullForBlank(db.queryIdForString(
				"finance_gl_autotrans_plmonth.queryAcctBalance", code));
	}
	
	/**
	 * 
	 * 描述：获取科目的层次结构
	 * 
	 * @param db
	 * @param cCode
	 * @return
	 */
	public static String getAcctStructure(DbSvr db, String cCode) {
		db = db == null ? DbSvr.getDbService(null) : db;
		StringBuffer sb = new StringBuffer();
		// The prefix is the account's own full code plus "%", so the statement sees the account
		// and everything below it in the full-code tree.
		List<Map> listmap = db.queryIdForList("finance_gl_autotrans_plmonth.queryAcctSub", getFullCode(cCode) + "%");
		
		if (listmap != null && listmap.size() > 0) {
			// Output is the row count followed by "*", then one count per row; for 2 rows whose
			// own queries return 1 and 3 rows the result is "2*1*3*".
			sb.append(listmap.size()).append("*");
			String fullcode = "";
			List<Map> subAccts = null;
			for (Map map : listmap) {
				fullcode = isNullForBlank(map.get("cfullcode"));
				subAccts = db
						.queryIdForList(
								"finance_gl_autotrans_plmonth.queryAcctSub",
								fullcode + "%");
				// A row whose own query returns nothing adds no token, so the number of tokens
				// after the first can be smaller than the first count.
				if (subAccts != null && subAccts.size() > 0) {
					sb.append(subAccts.size()).append("*");
				}
			}
			
			
			subAccts = null;
		}
		
		
		listmap = null;
		
		return isNullForBlank(sb.toString());
	}

	/**
	 * 
	 * 描述: 获取科目的层次结构
	 * 
	 * @param acctCodeIndex
	 * @param cCode
	 * @return
	 */
	public static String getAcctStructure(Map<String, List<Map>> acctCodeIndex, String cCode) {
		// Expects acctCodeIndex to map an account code to its child account rows, as
		// getAcctSubIndex(db, "cCode") builds; an account with no entry gives "".
		StringBuffer sb = new StringBuffer();
		List<Map> listmap = acctCodeIndex.get(cCode);
		if(CollectionUtils.isNotEmpty(listmap)){
			sb.append(listmap.size()).append("*");
			for(Map map : listmap){
				String code = isNullForBlank(map.get("cCode"));
				// After the child count, each child is expanded with the levelled recursive form,
				// so this result carries iLevel markers for every descendant.
				sb.append(getAcctStructureWithLevel(acctCodeIndex, code));
			}
		}
		return isNullForBlank(sb.toString());
	}
	
	
	/**
	 * 描述: 获取科目的层次结构（含有级次）
	 * 
	 * @param db
	 * @param cCode
	 * @return
	 */
	public static String getAcctStructureWithLevel(DbSvr db, String cCode) {
		// Same queries as the non-levelled db version, but each row's iLevel followed by "|" is
		// written before its own sub-count.
		db = db == null ? DbSvr.getDbService(null) : db;
		StringBuffer sb = new StringBuffer();
		List<Map> listmap = db.queryIdForList("finance_gl_autotrans_plmonth.queryAcctSub", getFullCode(cCode) + "%");
		
		if (CollectionUtils.isNotEmpty(listmap)) {
			sb.append(listmap.size()).append("*");
			String fullcode = "";
			List<Map> subAccts = null;
			for (Map map : listmap) {
				// For two rows at level 2 whose own queries return 1 and 3 rows the result reads
				// "2*2|1*2|3*".
				sb.append(MapUtils.getString(map, "iLevel")).append("|");
				fullcode = isNullForBlank(map.get("cfullcode"));
				subAccts = db
						.queryIdForList(
								"finance_gl_autotrans_plmonth.queryAcctSub",
								fullcode + "%");
				if (subAccts != null && subAccts.size() > 0) {
					sb.append(subAccts.size()).append("*");
				}
			}
			
			
			subAccts = null;
		}
		
		return isNullForBlank(sb.toString());
	}
	
	/**
	 * 描述: 获取科目的层次结构（含有级次）
	 * 
	 * @param acctCodeIndex
	 * @param cCode
	 * @return
	 */
	public static String getAcctStructureWithLevel(Map<String, List<Map>> acctCodeIndex, String cCode) {
		// Walks the index depth first: each account writes its child count, and each child writes
		// its level, then recurses; a leaf with no index entry writes nothing.
		StringBuffer sb = new StringBuffer();
		List<Map> listmap = acctCodeIndex.get(cCode);
		if(CollectionUtils.isNotEmpty(listmap)){
			sb.append(listmap.size()).append("*");
			for(Map map : listmap){
				sb.append(MapUtils.getString(map, "iLevel")).append("|");
				String code = isNullForBlank(map.get("cCode"));
				// For A with children B and C at level 2, and B with child D at level 3, this
				// yields "2*2|1*3|2|"; a cycle in the parent links would recurse without end.
				sb.append(getAcctStructureWithLevel(acctCodeIndex, code));
			}
		}
		return isNullForBlank(sb.toString());
	}
	
	

	/**
	 * 
	 * 描述： 获取第一个未设置计量单位的末级科目
	 * 
	 * @param db
	 * @param cCode
	 * @return
	 */
	public static String getAcctLeafUnit(DbSvr db, String cCode) {
		db = db == null ? DbSvr.getDbService(null) : db;
		String acctcode = "";
		// The leaf statement is shared by the unit, contact and currency lookups and receives the
		// full-code prefix of the given account.
		List<Map> listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContact",
				getFullCode(cCode) + "%");
		if (listmap != null && listmap.size() > 0) {
			String unit = "";
			for (Map map : listmap) {
				unit = isNullForBlank(map.get("cUOMGUID"));
				// Stops at the first row with no unit, so the answer depends on the statement's
				// row order; "" means every leaf has a unit or none were found.
				if (unit.equals("")) {
					acctcode = isNullForBlank(map.get("codename"));
					break;
				}
			}

		}
		return acctcode;
	}
	
	
	/**
	 * 
	 * 描述： 获取第一个往来单位的末级科目
	 * 
	 * @param db
	 * @param cCode
	 * @return
	 */
	public static String getAcctLeafContact(DbSvr db, String cCode) {
		db = db == null ? DbSvr.getDbService(null) : db;
		String acctcode = "";
		List<Map> listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContact",
				getFullCode(cCode) + "%");
		if (listmap != null && listmap.size() > 0) {
			String contact = "";
			for (Map map : listmap) {
				contact = isNullForBlank(map.get("iContact"));
				// Only the text "1" in iContact counts; the first such leaf's codename is
				// returned, and "" means none qualified.
				if (contact.equals("1")) {
					acctcode = isNullForBlank(map.get("codename"));
					break;
				}
			}

		}
		return acctcode;
	}
	
	
	/**
	 * 
	 * 描述： 获取第一个核算外币的末级科目
	 * 
	 * @param db
	 * @param cCode
	 * @return
	 */
	public static String getAcctLeafCur(DbSvr db, String cCode) {
		db = db == null ? DbSvr.getDbService(null) : db;
		String acctcode = "";
		List<Map> listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContact",
				getFullCode(cCode) + "%");
		if (listmap != null && listmap.size() > 0) {
			String cCurGUID = "";
			for (Map map : listmap) {
				cCurGUID = isNullForBlank(map.get("cCurGUID"));
				// Any non-blank cCurGUID marks the first foreign-currency leaf; its codename is
				// returned, or "" when there is none.
				if (!cCurGUID.equals("")) {
					acctcode = isNullForBlank(map.get("codename"));
					break;
				}
			}

		}
		return acctcode;
	}

	/**
	 * 
	 * 描述：获取科目最底层的科目数组
	 * 
	 * @param db
	 * @param cFullode
	 * @return
	 */
	public static String[] getAcctGUIDLeafArray(DbSvr db, String cFullode) {
		// Takes a full code directly rather than an account code, so callers must pass cfullcode,
		// not ccode.
		db = db == null ? DbSvr.getDbService(null) : db;
		String[] cguidarray = null;
		List<Map> listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContact",
				cFullode + "%");
		// Returns null, not an empty array, when nothing matches; otherwise the array is exactly
		// as long as the row list.
		if (listmap != null && listmap.size() > 0) {
			String cguid = "";
			int count = 0;
			cguidarray = new String[listmap.size()];
			for (Map map : listmap) {
				cguid = isNullForBlank(map.get("cguid"));
				cguidarray[count++] = cguid;
			}
		}
		return cguidarray;
	}

	/**
	 * 
	 * 描述： 根据获取核算最底层
	 * 
	 * @param db
	 * @param storeacctFull
	 * @param profitacctFull
	 * @param costacctFull
	 * @return
	 */
	public static Map getPlMonthAccount(DbSvr db, String storeacctFull,
			String profitacctFull, String costacctFull) {
		db = db == null ? DbSvr.getDbService(null) : db;

		// Merges up to three leaf sets keyed by cguid; an account found under more than one prefix
		// keeps the row from the later query.
		Map<String, Map> acctMap = new HashMap<String, Map>();
		List<Map> listmap = db
				.queryIdForList(
						"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
						storeacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				// Concatenating "" turns a null cguid into the key "null".
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
				profitacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
				costacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		return acctMap;
	}
	
	/**
	 * 
	 * 描述： 根据获取核算最底层
	 * 
	 * @param db
	 * @param storeacctFull
	 * @param profitacctFull
	 * @param costacctFull
	 * @param diffacctFull
	 * @return
	 */
	public static Map getPlSaleAccount(DbSvr db, String storeacctFull,
			String profitacctFull, String costacctFull, String diffacctFull) {
		db = db == null ? DbSvr.getDbService(null) : db;

		// Same merge as getPlMonthAccount with a fourth prefix; later queries overwrite earlier
		// rows that share a cguid.
		Map<String, Map> acctMap = new HashMap<String, Map>();
		List<Map> listmap = db
				.queryIdForList(
						"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
						storeacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
				profitacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
				costacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContactName",
				diffacctFull + "%");
		if (listmap != null && listmap.size() > 0) {
			for (Map m : listmap) {
				acctMap.put(m.get("cguid") + "", m);
			}
		}

		return acctMap;
	}

	/**
	 * 
	 * 描述: 获取科目对应细分科目中非法定科目的辅助核算
	 * 
	 * @param db
	 *            查询参数
	 * @param cCode
	 *            科目编号
	 * @return
	 */
	public static String getAcctLeafFuzhu(DbSvr db, String cCode) {
		db = db == null ? DbSvr.getDbService(null) : db;

		StringBuffer sb = new StringBuffer();
		// The whole account-to-assist index is loaded once with account codes as keys, so each
		// leaf below costs a map lookup instead of a query.
		Map<String, List<Map>> acctAssistIndex = getAcctAssistIndex(db, "cCode");
		
		List<Map> listmap = db
				.queryIdForList(
						"finance_gl_autotrans_plmonth.queryAcctLeafUnitAndContact",
						getFullCode(cCode) + "%");
		if (listmap != null && listmap.size() > 0) {
			String code = "";
			String fuzhu = "";
			for (Map map : listmap) {
				code = isNullForBlank(map.get("ccode"));

				fuzhu = AcctUtil.getFzhscode(acctAssistIndex, code);
				// Leaves without assist items are skipped; each leaf that has them contributes its
				// comma list plus a comma, so leaves with names "A,B" and "C" give "A,B,C," with
				// duplicates kept.
				if (!fuzhu.equals("")) {
					sb.append(fuzhu).append(",");
				}
			}
		}
		return isNullForBlank(sb.toString());
	}

	

	/**
	 * 
	 * 描述： 更新科目的特殊标志
	 * 
	 * @param db
	 * @param iSpecFlag
	 * @param ccode
	 * @return
	 */
	public static int updateAcct(DbSvr db, String iSpecFlag, String ccode) {
		db = db == null ? DbSvr.getDbService(null) : db;

		// Parameters are bound in the order iSpecFlag then ccode; the return value is the update
		// count reported by db.update.
		return db.update(
				db.getPureSQL("finance_gl_autotrans_plmonth.updateAcctSpecFlag"),
				iSpecFlag, ccode);
	}

	/**
	 * 
	 * 描述： 增加主表
	 * 
	 * @param db
	 * @return
	 */
	public static int insertTranferVoucher(DbSvr db, String cguid,
			String iTranfType, String cRemark, String cPeriodRange,
			String iRowNo, String cVouTypeGUID) {
		db = db == null ? DbSvr.getDbService(null) : db;
		// Bind order follows the argument list exactly, so the statement's placeholders must be in
		// the same order.
		return db.update(
				db.getPureSQL("finance_gl_autotrans_plmonth.insertTransferVoucher"),
				cguid, iTranfType, cRemark, cPeriodRange, iRowNo, cVouTypeGUID);
	}

	/**
	 * 
	 * 描述： 增加从表
	 * 
	 * @param db
	 * @return
	 */
	public static int insertTranferVoucherLine(DbSvr db, String cguid,
			String cTranfVouGUID, String iRowNo, String iTranfType,
			String cVouTypeGUID, String cRemark, String cAcctGUID,
			String cSummary, String cDefine1) {
		db = db == null ? DbSvr.getDbService(null) : db;

		// As with the header insert, arguments map to placeholders strictly by position.
		return db.update(
				db.getPureSQL("finance_gl_autotrans_plmonth.insertTransferVoucherLine"),
				cguid, cTranfVouGUID, iRowNo, iTranfType, cVouTypeGUID, cRemark,
				cAcctGUID, cSummary, cDefine1);
	}

	/**
	 * Builds a role-to-code map from accounts returned by the spec-flag statement: flag 2 gives
	 * storeacct, 3 profitacct, 4 costacct and 5 diffacct; other flags are ignored, a missing role
	 * has no key, and when two accounts share a flag the later row wins.
	 */
	public static Map<String, Object> getCodeBySpecFlag(DbSvr db) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map> listmap = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAcctBySpecFlag");
		if (listmap != null && listmap.size() > 0) {
			String iSpecFlag = "";
			String cCode = "";
			for (Map m : listmap) {
				iSpecFlag = isNullForBlank(m.get("iSpecFlag"));
				cCode = isNullForBlank(m.get("cCode"));
				if (iSpecFlag.equals("2")) {
					map.put("storeacct", cCode);
				}
				if (iSpecFlag.equals("3")) {
					map.put("profitacct", cCode);
				}
				if (iSpecFlag.equals("4")) {
					map.put("costacct", cCode);
				}
				if (iSpecFlag.equals("5")) {
					map.put("diffacct", cCode);
				}
			}
		}
		return map;
	}

	public static String getTransferSetMonCost(DbSvr db) {
		db = db == null ? DbSvr.getDbService(null) : db;

		// Returns "" when the statement finds nothing.
		return isNullForBlank(db
				.queryIdForString("finance_gl_autotrans_plmonth.queryTransferVoucherMonthCost"));
	}

	
	
	/**
	 * 
	 * 描述： 获取科目的期初数据
	 * 
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @return
	 */
	public static Map getInit(DbSvr db, String cCodeGUID, String year,
			String month) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map map = new HashMap();
		// Bind order is year, month, then account GUID; the result may be null or empty when no
		// opening row exists.
		map = db.queryIdFirstRow(
				"finance_gl_autotrans_plmonth.queryAcctInit", year,month,cCodeGUID);
		return map;
	}

	/**
	 * 
	 * 描述： 获取科目计算比较表、区间科目比较表所用的期初数据
	 * 
	 * @param db
	 * @param cCode
	 * @param year
	 * @param month
	 * @param cTheCode
	 * @return
	 */
	public static Map getInitDiffComp(DbSvr db, String cCode, String year,
			String month, String cTheCode) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map map = new HashMap();
		// Here cCode is a full-code prefix ending in "%", as getQmDiffComp passes it, and cTheCode
		// is the plain account code; bind order is year, month, prefix, code.
		map = db.queryIdFirstRow(
				"finance_gl_autotrans_plmonth.queryAcctInit.diffComp", year,month,cCode,cTheCode);
		return map;
	}

	/**
	 * @Description 描述：获取科目发生额数据，排除数据权不可访问的凭证
	 * 
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @param dataRightSql
	 * @return
	 */
	public static Map getAcctBookByVoucher(DbSvr db, String cCodeGUID,
			String year, String month, boolean flag, String dataRightSql) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map map = new HashMap();
		String sql = "";
		// flag selects between the two statements, and the same flag is passed on by every balance
		// method that calls this one.
		if (flag) {
			sql = db.getSQL("finance_gl_autotrans_plmonth.queryAcctBookByVoucherTrue");
		} else {
			sql = db.getSQL("finance_gl_autotrans_plmonth.queryAcctBookByVoucherFalse");
		}
		// String.replace rewrites every occurrence, and it is case-sensitive, so only the exact
		// lower-case text v_gl_voucherline is wrapped in a subquery that drops vouchers returned
		// by dataRightSql; dataRightSql must be a SELECT returning one GUID column.
		sql = sql.replace("v_gl_voucherline",
				" (select * from v_gl_voucherline where cVouGUID not in (" + dataRightSql + ")) t ");
		// Parameters bind as year, month, account GUID after the text rewrite.
		map = db.getOneRecorder(sql, year, month, cCodeGUID);
		return map;
	}
	
	
	/**
	 * @Description 描述： 校验科目相关的凭证（该凭证是其数据权不可访问的凭证）与当前用户的数据过滤规则是否一致（如都为“是其所有”，或都为“已授权”）
	 * 
	 * @param db
	 * @param userGUID
	 *            当前用户的guid
	 * @param cAcctGUID
	 *            科目guid
	 * @param iYear
	 *            会计年度
	 * @param iMonth
	 *            会计期间
	 * @return 若不符，返回符合条件的凭证号，多个以逗号分隔；若全部符合，返回空字符串，
	 */
	public static String checkAcctVoucherDataRight(DbSvr db, String userGUID,
			String cAcctGUID, String iYear, String iMonth) {
		// Wraps the single GUID in a one-element array so both overloads share one implementation.
		return checkAcctVoucherDataRight(db, userGUID, new String[] { cAcctGUID }, iYear, iMonth);
	}
	
	/**
	 * @Description 描述： 校验科目相关的凭证（该凭证是其数据权不可访问的凭证）与当前用户的数据过滤规则是否一致（如都为“是其所有”，或都为“已授权”）
	 * 
	 * @param db
	 * @param userGUID
	 *            当前用户的guid
	 * @param cAcctGUID
	 *            科目guid
	 * @param iYear
	 *            会计年度
	 * @param iMonth
	 *            会计期间
	 * @return 若不符，返回符合条件的凭证号，多个以逗号分隔；若全部符合，返回空字符串，
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static String checkAcctVoucherDataRight(DbSvr db, String userGUID,
			String[] cAcctGUID, String iYear, String iMonth) {
		List cVoucherGUIDs = AcctUtil.extractListMap(db.getListResult("", new Object[0]),
				"cguid");

		StringBuffer result = new StringBuffer();
		StringBuffer cAcctGUIDs = new StringBuffer();
		// Year and month come first, then one "?" per account; three GUIDs give the list "?,?,?"
		// and parameters [year, month, g1, g2, g3].
		List<Object> params = new ArrayList<Object>();
		params.add(iYear);
		params.add(iMonth);
		for (String acct : cAcctGUID) {
			cAcctGUIDs.append("?").append(",");
			params.add(acct);
		}
		// Strips the trailing comma; an empty cAcctGUID array leaves the buffer empty, and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		cAcctGUIDs.deleteCharAt(cAcctGUIDs.length() - 1);
		
		List<Map> list = db.getListResult("select vou.cGUID, vouType.cCode vouTypeCode, vou.cCode vouCode from GL_Voucher vou join GL_VoucherType vouType on vou.cVouTypeGUID=vouType.cGUID where vou.iYear=? and vou.iMonth=? and vou.cGUID in (select distinct vouLine.cVouGUID from GL_VoucherLine vouLine where vouLine.cAcctGUID in ("
				+ cAcctGUIDs.toString() + "))", params.toArray());
		for (Map vou : list) {
			// A voucher is reported only when its GUID appears in cVoucherGUIDs; each appends
			// typeCode-vouCode and a comma, as in "A-12,B-7,".
			if (cVoucherGUIDs!=null&&cVoucherGUIDs.contains(vou.get("cGUID").toString())) {
				result.append(vou.get("vouTypeCode")).append("-").append(
						vou.get("vouCode")).append(",");
			}
		}
		if (result.length() == 0) {
			return "";
		}
		// Cuts the final comma; the empty case has already returned "".
		return result.deleteCharAt(result.length() - 1).toString();
	}
	

	/**
	 * @Description 描述：余额表等表获取科目余额表发生额的方法
	 * 
	 * @param db
	 * @param cCode
	 * @param year
	 * @param month
	 * @param flag
	 * @param dataRightSql
	 * @return
	 */
	public static Map getAcctBookByVoucherDiffComp(DbSvr db, String cCode,
			String year, String month, boolean flag, String dataRightSql) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map map = new HashMap();
		String sql = "";
		if (flag) {
			sql = db.getSQL("finance_gl_autotrans_plmonth.queryAcctBookByVoucherTrue.diffComp");
		} else {
			sql = db.getSQL("finance_gl_autotrans_plmonth.queryAcctBookByVoucherFalse.diffComp");
		}
		// Same rewrite as getAcctBookByVoucher but without the alias t, so the diffComp statements
		// must not refer to t.
		sql = sql.replace("v_gl_voucherline",
				" (select * from v_gl_voucherline where cVouGUID not in (" + dataRightSql + ")) ");
		// cCode here is the full-code prefix with "%", so movements are summed over the account
		// and its descendants.
		map = db.getOneRecorder(sql, year, month, cCode);
		return map;
	}
	
	
	/**
	 * 描述: 获取科目期末数量及期末余额：期初+（借方-贷方）*余额方向
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @param dataRightSql
	 * @return
	 */
	public static Map getQmNumCredit(DbSvr db, String cCodeGUID, String year,
			String month, boolean flag, String dataRightSql) {
		db = db == null ? DbSvr.getDbService(null) : db;
		Map<String, Object> nummap = new HashMap<String, Object>();
		BigDecimal creditNum = BigDecimal.ZERO;
		BigDecimal balanceQty = BigDecimal.ZERO;
		BigDecimal initQTY = BigDecimal.ZERO;
		BigDecimal initAMT = BigDecimal.ZERO;
		BigDecimal initAMT_F = BigDecimal.ZERO;
		BigDecimal balanceAMT = BigDecimal.ZERO;
		BigDecimal balanceAMT_F = BigDecimal.ZERO;
		String cUOMGUID = "";
		String cAcctCode = "";

		// Opening values default to zero and the unit and code to "" when there is no opening row.
		Map map = getInit(db, cCodeGUID, year, month);
		if (map != null && !map.isEmpty()) {
			initQTY = new BigDecimal(isNullForZero(map.get("iInitQty"))); // 期初数量
			cUOMGUID = isNullForBlank(map.get("cUOMGUID")); // 计量单位
			cAcctCode = isNullForBlank(map.get("cAcctCode")); // 科目完整代码
			initAMT = new BigDecimal(isNullForZero(map.get("iInitAMT"))); // 期初余额
			initAMT_F = new BigDecimal(MapUtils.getString(map, "iInitAMT_F", "0"));
		}
		Map acctmap = getAcctBookByVoucher(db, cCodeGUID, year, month, flag, dataRightSql);
		if (acctmap != null && !acctmap.isEmpty()) {
			BigDecimal debtqty = new BigDecimal(
					isNullForZero(acctmap.get("iDebitQTY")));
			BigDecimal creditqty = new BigDecimal(
					isNullForZero(acctmap.get("iCreditQTY")));
			String iBalanceDir = isNullForBlank(acctmap.get("iBalanceDir"));
			BigDecimal debtamt = new BigDecimal(isNullForZero(acctmap
					.get("iDebitAMT")));
			BigDecimal debtamt_F = new BigDecimal(
					MapUtils.getString(acctmap, "iDebitAMT_F", "0"));
			BigDecimal creditamt = new BigDecimal(isNullForZero(acctmap
					.get("iCreditAMT")));
			BigDecimal creditamt_F = new BigDecimal(
					MapUtils.getString(acctmap, "iCreditAMT_F", "0"));
			// Closing = opening + (debit - credit) × iBalanceDir; opening 100, debit 50, credit 20
			// and direction 1 give 130, and a blank direction makes new BigDecimal throw
			// NumberFormatException.
			balanceQty = initQTY.add(debtqty.subtract(creditqty).multiply(
					new BigDecimal(iBalanceDir)));
			balanceAMT = initAMT.add(debtamt.subtract(creditamt).multiply(
					new BigDecimal(iBalanceDir)));
			balanceAMT_F = initAMT_F.add(debtamt_F.subtract(creditamt_F).multiply(
					new BigDecimal(iBalanceDir)));
			creditNum = balanceQty;
		} else if (map != null && !map.isEmpty()) {
			balanceQty = initQTY;
			balanceAMT = initAMT;
			balanceAMT_F = initAMT_F;
			creditNum = balanceQty;
		}

		nummap.put("cUOMGUID", cUOMGUID);
		nummap.put("cAcctCode", cAcctCode);
		nummap.put("creditNum", creditNum); // 期末数量
		nummap.put("creditAMT", balanceAMT); // 期末余额
		nummap.put("creditAMT_F", balanceAMT_F); // 期末外币余额
		return nummap;
	}
	
	
	/**
	 * 当前期结束余额：期初+借方发生额-贷方发生额
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static Map getQm(DbSvr db,
			String cCodeGUID, String year, String month, boolean flag, String dataRightSql) {
		// Unlike getQmNumCredit, this also returns opening, debit, credit and net figures in home
		// and foreign currency, and it leaves cUOMGUID and cAcctCode null when there is no opening
		// row.
		Map<String, Object> mp = new HashMap<String, Object>();
		BigDecimal tempAMT = BigDecimal.ZERO;
		BigDecimal tempAMT_F = BigDecimal.ZERO;
		BigDecimal tempQTY = BigDecimal.ZERO;
		BigDecimal iInitAMT = BigDecimal.ZERO;
		BigDecimal iInitAMT_F = BigDecimal.ZERO;
		BigDecimal initQTY = BigDecimal.ZERO;
		String cUOMGUID = null;
		String cAcctCode = null;
		BigDecimal debitAMT = BigDecimal.ZERO; // 借方发生额
		BigDecimal debitAMT_F = BigDecimal.ZERO; // 借方发生额外币
		BigDecimal creditAMT = BigDecimal.ZERO; // 贷方发生额
		BigDecimal creditAMT_F = BigDecimal.ZERO; // 贷方发生额外币
		BigDecimal netAMT = BigDecimal.ZERO; // 净发生额
		BigDecimal netAMT_F = BigDecimal.ZERO; // 净发生额外币

		// getInit and getAcctBookByVoucher each apply the null-db fallback themselves, which is
		// why this method does not.
		Map map = getInit(db, cCodeGUID, year, month);
		if (map != null && !map.isEmpty()) {
			iInitAMT = new BigDecimal(isNullForZero(map.get("iInitAMT"))); // 期初余额
			iInitAMT_F = new BigDecimal(MapUtils.getString(map, "iInitAMT_F", "0"));
			initQTY = new BigDecimal(isNullForZero(map.get("iInitQty"))); // 期初数量
			cUOMGUID = isNullForBlank(map.get("cUOMGUID")); // 计量单位
			cAcctCode = isNullForBlank(map.get("cAcctCode")); // 科目完整代码
		}
		Map acctmap = getAcctBookByVoucher(db, cCodeGUID, year, month, flag, dataRightSql);
		if (acctmap != null && !acctmap.isEmpty()) {
			BigDecimal iDebitAMT = new BigDecimal(isNullForZero(acctmap
					.get("iDebitAMT"))); // 借方发生额
			BigDecimal iDebitAMT_F = new BigDecimal(
					MapUtils.getString(acctmap, "iDebitAMT_F", "0")); // 外币借方发生额
			BigDecimal iCreditAMT = new BigDecimal(isNullForZero(acctmap
					.get("iCreditAMT"))); // 贷方发生额
			BigDecimal iCreditAMT_F = new BigDecimal(
					MapUtils.getString(acctmap, "iCreditAMT_F", "0")); // 外币贷方发生额
			BigDecimal debtqty = new BigDecimal(
					isNullForZero(acctmap.get("iDebitQTY"))); // 期末借方数量
			BigDecimal creditqty = new BigDecimal(
					isNullForZero(acctmap.get("iCreditQTY"))); // 期末贷方数量
			String iBalanceDir = isNullForBlank(acctmap.get("iBalanceDir"));
			
			debitAMT = iDebitAMT;
			debitAMT_F = iDebitAMT_F;
			creditAMT = iCreditAMT;
			creditAMT_F = iCreditAMT_F;
			// With opening 200, debit 80, credit 30 and direction 1, tempAMT is 250 and netAMT is
			// 50; the quantity uses the same formula with the quantity columns.
			tempAMT = iInitAMT.add(iDebitAMT.subtract(iCreditAMT).multiply(
					new BigDecimal(iBalanceDir))); // 期末余额
			tempAMT_F = iInitAMT_F.add(iDebitAMT_F.subtract(iCreditAMT_F).multiply(
					new BigDecimal(iBalanceDir))); // 期末外币余额
			tempQTY = initQTY.add(debtqty.subtract(creditqty).multiply(
					new BigDecimal(iBalanceDir))); // 期末数量
			netAMT = debitAMT.subtract(creditAMT).multiply(new BigDecimal(iBalanceDir));
			netAMT_F = iDebitAMT_F.subtract(iCreditAMT_F).multiply(new BigDecimal(iBalanceDir));
		} else {
			// No movement row: closing copies opening, while debit, credit and net stay zero.
			tempAMT = iInitAMT;
			tempAMT_F = iInitAMT_F;
			tempQTY = initQTY;
		}

		mp.put("tempAMT", tempAMT); // 期末余额
		mp.put("tempAMT_F", tempAMT_F); // 期末外币余额
		mp.put("tempQTY", tempQTY); // 期末数量
		mp.put("cAcctCode", cAcctCode); // 科目完整代码
		mp.put("cUOMGUID", cUOMGUID); // 计量单位
		mp.put("iInitAMT", iInitAMT); // 期初余额
		mp.put("iInitAMT_F", iInitAMT_F); // 期初外币余额
		mp.put("debitAMT", debitAMT); // 借方发生额
		mp.put("debitAMT_F", debitAMT_F); // 外币借方发生额
		mp.put("creditAMT", creditAMT); // 贷方发生额
		mp.put("creditAMT_F", creditAMT_F); // 外币贷方发生额
		mp.put("netAMT", netAMT); // 净发生额
		mp.put("netAMT_F", netAMT_F); // 外币净发生额

		return mp;
	}
	
	
	/**
	 * 当前期结束余额：期初+借方发生额-贷方发生额
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static Map getQm(DbSvr db, String cCodeGUID,
			String year, String month, boolean flag) {
		// Builds the voucher-exclusion SQL for the current session user, so this overload needs a
		// logged-in session.
		String dataRightSql = QueryUtil.getAllPzGUIDSbyUserGUID(
				SessionHelper.getCurrentUserId(), year, month);
		return getQm(db, cCodeGUID, year, month, flag, dataRightSql);
	}

	/**
	 * @Description 描述： 科目计算比较表与区间科目比较表中计算公式预置的一些计算方式
	 *              （如期初、期末、借方、贷方的发生额计算）
	 * 
	 * @param db
	 * @param cCode
	 * @param year
	 * @param month
	 * @param flag
	 * @param acctCodeIndex
	 *            key为cCode
	 * @return
	 */
	public static Map getQmDiffComp(DbSvr db, String cCode, String year,
			String month, boolean flag, Map<String, Map> acctCodeIndex, String dataRightSql) {
		// Works on a code prefix rather than one GUID, and returns only home-currency amounts and
		// quantity, so foreign-currency keys are absent from its result.
		Map<String, Object> mp = new HashMap<String, Object>();
		BigDecimal zero = new BigDecimal(0);
		BigDecimal tempAMT = zero;
		BigDecimal tempQTY = zero;
		BigDecimal iInitAMT = zero; // 期初余额
		BigDecimal initQTY = zero;
		// 借方发生额
		BigDecimal debitAMT = zero;
		// 贷方发生额
		BigDecimal creditAMT = zero;
		// 净发生额
		BigDecimal netAMT = zero;
		String iBalanceDir = "";
		
		// cCode must be a key in acctCodeIndex; otherwise iBalanceDir is null and cFullCode
		// becomes the literal "null%".
		iBalanceDir = MapUtils.getString(acctCodeIndex.get(cCode), "iBalanceDir");
		
		String cTheCode = cCode;

		String cFullCode = MapUtils.getString(acctCodeIndex.get(cCode), "cFullCode");
		// Appending "%" makes both queries cover the account and all accounts beneath it in the
		// full-code tree.
		cFullCode = cFullCode + "%";
		Map map = getInitDiffComp(db, cFullCode, year,
				month, cTheCode);
		if (map != null && !map.isEmpty()) {
			// 期初余额
			iInitAMT = new BigDecimal(isNullForZero(map.get("iInitAMT")));
			initQTY = new BigDecimal(isNullForZero(map.get("iInitQty")));
		}
		Map acctmap = getAcctBookByVoucherDiffComp(db, cFullCode, year,
				month, flag, dataRightSql);
		if (acctmap != null && !acctmap.isEmpty()) {
			BigDecimal iDebitAMT = new BigDecimal(isNullForZero(acctmap
					.get("iDebitAMT")));
			BigDecimal iCreditAMT = new BigDecimal(isNullForZero(acctmap
					.get("iCreditAMT")));
			BigDecimal debtqty = new BigDecimal(
					isNullForZero(acctmap.get("iDebitQTY")));
			BigDecimal creditqty = new BigDecimal(
					isNullForZero(acctmap.get("iCreditQTY")));
			debitAMT = iDebitAMT;
			creditAMT = iCreditAMT;
			// Branches on the direction instead of multiplying by it: with opening 100, debit 40
			// and credit 10, "1" gives 130 and net 30, while any other value gives 70 and net -30.
			if (iBalanceDir.equals("1")) {
				// 期末余额
				tempAMT = iInitAMT.add(iDebitAMT).subtract(
						iCreditAMT);
				// 期末数量
				tempQTY = initQTY.add(debtqty).subtract(
						creditqty);
				// 净发生额
				netAMT = debitAMT.subtract(creditAMT);
			} else {
				// 期末余额
				tempAMT = iInitAMT.add(iCreditAMT).subtract(
						iDebitAMT);
				// 期末数量
				tempQTY = initQTY.add(creditqty).subtract(
						debtqty);
				// 净发生额
				netAMT = creditAMT.subtract(debitAMT);
			}
		} else {
			// Without movements the closing figures copy the opening ones and debit, credit and
			// net stay zero.
			tempAMT = iInitAMT;
			tempQTY = initQTY;
		}

		mp.put("tempAMT", tempAMT);
		mp.put("tempQTY", tempQTY); // 期末数量
		mp.put("iInitAMT", iInitAMT); // 期初余额

		mp.put("debitAMT", debitAMT);
		mp.put("creditAMT", creditAMT);
		mp.put("netAMT", netAMT);

		return mp;
	}

	/**
	 * @Description 描述：调用该处的前提是，若后面需要再该方法返回结果上计算指标，则该科目必须是末级有辅助核算的科目；
	 *              期末数量、余额及净发生额均按余额方向计算
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static List<Map> getQmNumAmtAssist(DbSvr db,
			String cCodeGUID, String year, String month, boolean flag, String dataRightSql) {
		// Unlike most methods here there is no null-db fallback, so db must be supplied.
		List<Map> listAssistMap = new ArrayList<Map>(); // 辅助核算记录（含外币）
		List<Map> listVonMap = new ArrayList<Map>(); // 未记账凭证
		List<Map> listTempMap = new ArrayList<Map>();
		BigDecimal zero = BigDecimal.ZERO;
		// Opening and posted figures per assist-item combination come from the raw SQL of the
		// statement, bound as year, month, account GUID.
		listAssistMap = db.getListResult(db.getSQLInfo("finance_gl_autotrans_plmonth.queryAcctAssist").getRawSql(null),
				year, month, cCodeGUID);
		if (flag) {
			// Only when flag is set are the extra voucher lines read, after the same
			// v_gl_voucherline rewrite that drops vouchers in dataRightSql.
			String sql = db.getSQL("finance_gl_autotrans_plmonth.queryAcctAssistVoucherNotIn")
					.replace("v_gl_voucherline", " (select * from v_gl_voucherline where cVouGUID not in ("
							+ dataRightSql + ")) t ");
			listVonMap = db.getListResult(sql, year, month, cCodeGUID);
			Set<Map> setmap = new HashSet<Map>();
			// 两条记录中的辅助核算如果相等，就将右边记录的发生额累加到左边的记录，并将右边记录存入set
			// 循环结束后，set中的记录不需要再添加到listTempMap中
			if (listAssistMap != null && listAssistMap.size() > 0
					&& listVonMap != null && listVonMap.size() > 0) {
				for (Map m : listAssistMap) {
					for (Map n : listVonMap) {
						// equalAssitItem compares all twenty assist columns case-insensitively; on
						// a match the six amounts of n are added into m in place.
						if (equalAssitItem(m, n)) {
							// These sums read each field with no zero default, so both rows need
							// all six amount and quantity fields present.
							m.put("iDebitAMT", new BigDecimal(MapUtils.getString(m, "iDebitAMT")).add(
											new BigDecimal(MapUtils.getString(n, "iDebitAMT"))));
							m.put("iDebitAMT_F", new BigDecimal(MapUtils.getString(m, "iDebitAMT_F")).add(
											new BigDecimal(MapUtils.getString(n, "iDebitAMT_F"))));
							m.put("iCreditAMT", new BigDecimal(MapUtils.getString(m, "iCreditAMT")).add(
											new BigDecimal(MapUtils.getString(n, "iCreditAMT"))));
							m.put("iCreditAMT_F", new BigDecimal(MapUtils.getString(m, "iCreditAMT_F")).add(
											new BigDecimal(MapUtils.getString(n, "iCreditAMT_F"))));
							m.put("iDebitQTY", new BigDecimal(MapUtils.getString(m, "iDebitQTY")).add(
											new BigDecimal(MapUtils.getString(n, "iDebitQTY"))));
							m.put("iCreditQTY", new BigDecimal(MapUtils.getString(m, "iCreditQTY")).add(
											new BigDecimal(MapUtils.getString(n, "iCreditQTY"))));
							// The HashSet uses Map equality, so a later row whose contents equal
							// one already recorded is treated as matched too.
							setmap.add(n);
						}
					}
					listTempMap.add(m);
				}
				for (Map n : listVonMap) {
					// add returns false for rows already matched, so only unmatched extra rows are
					// appended, each as a separate combination.
					if (setmap.add(n)) {
						listTempMap.add(n);
					}
				}

			} else {
				// If one list is empty the other is used unchanged; when both are empty the second
				// test wins and the assist list is returned.
				if (listAssistMap == null || listAssistMap.size() == 0) {
					listTempMap = listVonMap;
				}
				if (listVonMap == null || listVonMap.size() == 0) {
					listTempMap = listAssistMap;
				}
			}
		} else {
			listTempMap = listAssistMap;
		}
		if (listTempMap != null && listTempMap.size() > 0) {
			for (Map tm : listTempMap) {
				BigDecimal debtqty = new BigDecimal(isNullForZero(tm.get("iDebitQTY")));
				BigDecimal creditqty = new BigDecimal(isNullForZero(tm.get("iCreditQTY")));
				BigDecimal iInitAMT = new BigDecimal(isNullForZero(tm.get("iInitAMT"))); // 期初
				BigDecimal iInitAMT_F = new BigDecimal(isNullForZero(tm.get("iInitAMT_F")));
				BigDecimal iInitQty = new BigDecimal(isNullForZero(tm.get("iInitQty")));
				String iBalanceDir = isNullForBlank(tm.get("iBalanceDir"));
				BigDecimal tempDebitAMT = new BigDecimal(isNullForZero(tm.get("iDebitAMT")));
				BigDecimal tempDebitAMT_F = new BigDecimal(isNullForZero(tm.get("iDebitAMT_F")));
				BigDecimal tempiCreditAMT = new BigDecimal(isNullForZero(tm.get("iCreditAMT")));
				BigDecimal tempiCreditAMT_F = new BigDecimal(isNullForZero(tm.get("iCreditAMT_F")));
				// 期末 = 期初 + (借方 - 贷方) * 余额方向
				BigDecimal creditNum = iInitQty.add(debtqty.subtract(creditqty).multiply(
						new BigDecimal(iBalanceDir)));
				BigDecimal QmAMT = iInitAMT.add(tempDebitAMT.subtract(tempiCreditAMT).multiply(
						new BigDecimal(iBalanceDir)));
				BigDecimal QmAMT_F = iInitAMT_F.add(tempDebitAMT_F.subtract(tempiCreditAMT_F).multiply(
						new BigDecimal(iBalanceDir)));
				// 净发生额
				BigDecimal netAMT = tempDebitAMT.subtract(tempiCreditAMT).multiply(new BigDecimal(iBalanceDir));
				BigDecimal netAMT_F = tempDebitAMT_F.subtract(tempiCreditAMT_F).multiply(new BigDecimal(iBalanceDir));
				// creditNum and QmNum receive the same value, so callers may read either key.
				tm.put("creditNum", creditNum);
				tm.put("QmNum", creditNum);
				tm.put("QmAMT", QmAMT);
				tm.put("QmAMT_F", QmAMT_F);
				tm.put("iInitAMT", iInitAMT);
				tm.put("iInitAMT_F", iInitAMT_F);
				tm.put("debitAMT", tempDebitAMT);
				tm.put("debitAMT_F", tempDebitAMT_F);
				tm.put("creditAMT", tempiCreditAMT);
				tm.put("creditAMT_F", tempiCreditAMT_F);
				tm.put("netAMT", netAMT);
				tm.put("netAMT_F", netAMT_F);
			}
		}

		return listTempMap;
	}

	
	/**
	 * 描述: 获取表体分录的辅助核算，返回一个map对象，cFuzhu：表体分录对应的辅助核算，
	 * cFuzhucode：表体分录对应的辅助核算code，cFuzhuNmae：表体分录对应的辅助核算name
	 * 
	 * @param db
	 *            查询参数
	 * @param cGUID
	 *            表体分录的cGUID
	 * @return 含有返回值的map对象
	 */
	public static Map getCodeNameFuzhu(DbSvr db, String cGUID) {
		db = db == null ? DbSvr.getDbService(null) : db;
		// Returns the first row for the entry GUID; its columns, such as the assist text, are
		// defined by the named statement.
		return db.queryIdFirstRow(
				"finance_gl_autotrans_plmonth.queryAcctFuzhu", cGUID);
	}
	
	

	/**
	 * 描述: 表体分录的辅助核算数据记录以cGUID为key的索引
	 * 
	 * @param db
	 * @return
	 */
	public static Map getCodeNameFuzhuIndex(DbSvr db) {
		db = db == null ? DbSvr.getDbService(null) : db;
		List<Map> mapList = db.queryIdForList(
				"finance_gl_autotrans_plmonth.queryAllAcctFuzhu");
		// Keys the rows by cGUID; getDiffIndexComp and getDiffIndexSepr expect this map as
		// codeNameFuzhuIndex and read fuzhu and cParentID from it.
		return ListMapUtils.indexListMap(mapList, "cGUID");
	}

	/**
	 * Computes a ratio from two accounts: a numerator from two figures of the difference account
	 * joined by plus1, and a denominator from two figures of the store account joined by plus2,
	 * each figure picked by sign codes 1 to 5. When an account's index row has a cParentID other
	 * than "000000" and fuzhu is not "y", the figures are taken from its parent via
	 * getCalculateDiffCompMap; otherwise from the account itself via getQm. With diff1 5000, diff2
	 * 1000 and plus1 "2" the numerator is 4000; over a denominator of 20000 the index is 0.200000
	 * when scale is 6.
	 */
	public static BigDecimal getDiffIndexComp(DbSvr db, String diffcGUID,
			String storecGUID, String diff1, String plus1, String diff2,
			String store1, String plus2, String store2, String year,
			String month, boolean flag,  Map<String, Map> codeNameFuzhuIndex, Map<String, Map> acctIndex,
			Map<String, Map> acctCodeIndex, String dataRightSql) {
		int scale=10;
		// A missing preference defaults to "2"; a non-numeric value makes parseInt throw.
		int qtyscale = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen")!=null?Prefer.get("GL_Param_QtyDecLen"):"2");
		int pricescale = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen")!=null?Prefer.get("GL_Param_PriceDecLen"):"2");
		// The scale is the larger of the quantity and price decimal settings plus 2; settings 3
		// and 4 give 6.
		if(qtyscale>pricescale){
			scale=qtyscale+2;
		}else{
			scale=pricescale+2;
		}
		db = db == null ? DbSvr.getDbService(null) : db;

		// diffcGUID must be in codeNameFuzhuIndex, otherwise the next line throws
		// NullPointerException.
		Map diffCodemap = codeNameFuzhuIndex.get(diffcGUID);
		String fuzhu = isNullForBlank(diffCodemap.get("fuzhu"));
		
		// 差额1、2
		// 分子
		BigDecimal molecuDiff1 = BigDecimal.ZERO;
		BigDecimal molecuDiff2 = BigDecimal.ZERO;

			// 利用cParentID查找该科目的上级科目
			String diffcParentID = isNullForBlank(diffCodemap.get("cParentID"));

			if (!diffcParentID.equals("000000") && !fuzhu.equals("y")) {
				
				// 根据cParentID找上级科目
				String diffParentCode = MapUtils.getString(acctIndex.get(diffcParentID), "cCode");
				Map diffMap = getCalculateDiffCompMap(db,
						diffParentCode, year, month, flag, acctCodeIndex, dataRightSql);

				molecuDiff1 = getCalculateDiffComp(diffMap, diff1);

				molecuDiff2 = getCalculateDiffComp(diffMap, diff2);

			}else{
				Map diffCalMap = getCalculateMap(db, diffcGUID,
						year, month, flag, dataRightSql);
				molecuDiff1 = getCalculate(diffCalMap, diff1);
				molecuDiff2 = getCalculate(diffCalMap, diff2);
			}
			

			

		BigDecimal denoStore1 = BigDecimal.ZERO;
		BigDecimal denoStore2 = BigDecimal.ZERO;

			// 利用cParentID查找该科目的上级科目
			Map storeCodemap = codeNameFuzhuIndex.get(storecGUID);
			String storeParentID = isNullForBlank(storeCodemap.get("cParentID"));

			// Uses a "" default for fuzhu here, so a store row without that key takes the parent
			// branch when its parent ID is not "000000".
			if (!storeParentID.equals("000000") && !MapUtils.getString(storeCodemap, "fuzhu", "").equals("y")) {
				
				// 根据cParentID找上级科目
				String storeParentCode = MapUtils.getString(acctIndex.get(storeParentID), "cCode");
				Map storeMap = getCalculateDiffCompMap(db,
						storeParentCode, year, month, flag, acctCodeIndex, dataRightSql);

				denoStore1 = getCalculateDiffComp(
						storeMap, store1);
				denoStore2 = getCalculateDiffComp(
						storeMap, store2);

			}else{
				Map storeCalMap = getCalculateMap(db, storecGUID,
						year, month, flag, dataRightSql);
				denoStore1 = getCalculate(storeCalMap, store1);
				denoStore2 = getCalculate(storeCalMap, store2);
			}
			

			// 指标计算设置
			BigDecimal molecuDiffSum = BigDecimal.ZERO;
			BigDecimal denoStoreSum = BigDecimal.ZERO;
			// Codes other than "1" and "2" leave the sum at zero, which for the denominator forces
			// the index to zero.
			if (plus1.equals("1")) { // 分子运算表达式 正
				molecuDiffSum = molecuDiff1.add(molecuDiff2);
			} else if (plus1.equals("2")) { // 分子运算表达式 负
				molecuDiffSum = molecuDiff1.subtract(molecuDiff2);
			}
			if (plus2.equals("1")) { // 分母运算表达式 正
				denoStoreSum = denoStore1.add(denoStore2);
			} else if (plus2.equals("2")) { // 分母运算表达式 负
				denoStoreSum = denoStore1.subtract(denoStore2);
			}
			BigDecimal index = BigDecimal.ZERO; // 指标
			
			// compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not
			// equal ZERO and would reach divide.
			if(denoStoreSum.compareTo(BigDecimal.ZERO)!=0){
				index = molecuDiffSum.divide(denoStoreSum, scale,BigDecimal.ROUND_HALF_UP);
			// 如分母为0，则将指标置为0
			}else{
				index =  BigDecimal.ZERO;
			}

		return index;
	}

	/**
	 * Same ratio as getDiffIndexComp, but figures are always taken from the accounts themselves,
	 * and only when the difference account's index row has fuzhu "n"; for any other value all four
	 * figures stay zero and the result is zero.
	 */
	public static BigDecimal getDiffIndexSepr(DbSvr db, String diffcGUID,
			String storecGUID, String diff1, String plus1, String diff2,
			String store1, String plus2, String store2, String year,
			String month, boolean flag, Map<String, Map> codeNameFuzhuIndex, String dataRightSql) {
		BigDecimal zero = new BigDecimal(0);
		BigDecimal index = zero;
		
		BigDecimal molecuDiff1 = zero;
		BigDecimal molecuDiff2 = zero;
		BigDecimal molecuDiffSum = zero;

		BigDecimal denoStore1 = zero;
		BigDecimal denoStore2 = zero;
		BigDecimal denoStoreSum = zero;

		db = db == null ? DbSvr.getDbService(null) : db;
		Map diffCodemap = codeNameFuzhuIndex.get(diffcGUID);
		String fuzhu = isNullForBlank(diffCodemap.get("fuzhu"));
		// The store side is also computed only inside this test, so a non-"n" difference account
		// leaves the denominator at zero as well.
		if (fuzhu.equals("n")) {
			Map diffCalMap = getCalculateMap(db, diffcGUID,
					year, month, flag, dataRightSql);
			molecuDiff1 = getCalculate(diffCalMap, diff1);
			molecuDiff2 = getCalculate(diffCalMap, diff2);
			Map storeCalMap = getCalculateMap(db, storecGUID,
					year, month, flag, dataRightSql);
			denoStore1 = getCalculate(storeCalMap, store1);
			denoStore2 = getCalculate(storeCalMap, store2);
		}

		// 指标计算设置
		
		if (plus1.equals("1")) { // 分子运算表达式 正
			molecuDiffSum = molecuDiff1.add(molecuDiff2);
		} else if (plus1.equals("2")) { // 分子运算表达式 负
			molecuDiffSum = molecuDiff1.subtract(molecuDiff2);
		}
		if (plus2.equals("1")) { // 分母运算表达式 正
			denoStoreSum = denoStore1.add(denoStore2);
		} else if (plus2.equals("2")) { // 分母运算表达式 负
			denoStoreSum = denoStore1.subtract(denoStore2);
		}
		// Scale rule matches getDiffIndexComp: the larger decimal setting plus 2.
		int scale=10;
		int qtyscale = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen")!=null?Prefer.get("GL_Param_QtyDecLen"):"2");
		int pricescale = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen")!=null?Prefer.get("GL_Param_PriceDecLen"):"2");
		if(qtyscale>pricescale){
			scale=qtyscale+2;
		}else{
			scale=pricescale+2;
		}
		 
		 if (denoStoreSum.compareTo(zero)!=0) {
				index = molecuDiffSum.divide(denoStoreSum, scale,BigDecimal.ROUND_HALF_UP); // 指标
			} else {
				// 如分母为0，则将指标置为0
				index = zero;
			}
		

		return index;
	}

	/**
	 * 描述: 按辅助核算逐条计算差额科目与分母科目的指标，结果以index放入差额科目的记录中
	 * 
	 * @param db
	 * @param diffcGUID
	 * @param storecGUID
	 * @param diff1
	 * @param plus1
	 * @param diff2
	 * @param store1
	 * @param plus2
	 * @param store2
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static List<Map> getDiffIndexSeprAssist(DbSvr db, String diffcGUID,
			String storecGUID, String diff1, String plus1, String diff2,
			String store1, String plus2, String store2, String year,
			String month, boolean flag, String dataRightSql) {
		// Both accounts are expanded into per-combination rows with closing, net and movement
		// figures already attached by getQmNumAmtAssist.
		List<Map> listDiff = getQmNumAmtAssist(db, diffcGUID, year, month,
				flag, dataRightSql);
		List<Map> listStore = getQmNumAmtAssist(db, storecGUID, year, month,
				flag, dataRightSql);

		BigDecimal zero = new BigDecimal(0);

		// 分子
		BigDecimal molecuDiff1 = zero;
		BigDecimal molecuDiff2 = zero;
		BigDecimal molecuDiffSum = zero;

		BigDecimal denoStore1 = zero;
		BigDecimal denoStore2 = zero;
		BigDecimal denoStoreSum = zero;

		BigDecimal diffInitAMT = zero; // 期初
		BigDecimal diffQmAMT = zero; // 期末
		BigDecimal diffDebit = zero; // 借方发生额
		BigDecimal diffCredit = zero; // 贷方发生额
		BigDecimal diffNetAMT = zero; // 净发生额

		// 分母
		BigDecimal storeInitAMT = zero; // 期初
		BigDecimal storeQmAMT = zero; // 期末
		BigDecimal storeDebit = zero; // 借方发生额
		BigDecimal storeCredit = zero; // 贷方发生额
		BigDecimal storeNetAMT = zero; // 净发生额
		
		
		int scale=10;
		int qtyscale = Integer.parseInt(Prefer.get("GL_Param_QtyDecLen")!=null?Prefer.get("GL_Param_QtyDecLen"):"2");
		int pricescale = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen")!=null?Prefer.get("GL_Param_PriceDecLen"):"2");
		if(qtyscale>pricescale){
			scale=qtyscale+2;
		}else{
			scale=pricescale+2;
		}

		BigDecimal index = zero;

		// With either list empty nothing is computed and the difference rows come back without an
		// index key.
		if (listDiff != null && listDiff.size() > 0 && listStore != null
				&& listStore.size() > 0) {
			for (Map m : listDiff) {
				for (Map n : listStore) {
					// Pairs rows whose nineteen assist columns match after isNullForBlank
					// trimming; unlike equalAssitItem this ignores cProjectGUID and is
					// case-sensitive on keys, and the casts expect store values to be Strings.
					if (isNullForBlank(m.get("auxiliary_cCustGUID"))
							.equals(isNullForBlank((String) n
									.get("auxiliary_cCustGUID")))
							&& isNullForBlank(m.get("auxiliary_cDeptGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_cDeptGUID")))
							&& isNullForBlank(m.get("auxiliary_cEmpGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_cEmpGUID")))
							&& isNullForBlank (m.get("auxiliary_cSupGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_cSupGUID")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID1")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID1")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID2")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID2")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID3")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID3")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID4")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID4")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID5")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID5")))
							&& isNullForBlank(m
									.get("auxiliary_cAccItemGUID6")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID6")))
							&& isNullForBlank (m
									.get("auxiliary_cAccItemGUID7")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID7")))
							&& isNullForBlank(m
									.get("auxiliary_cAccItemGUID8")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID8")))
							&& isNullForBlank(m
									.get("auxiliary_cAccItemGUID9")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID9")))
							&& isNullForBlank(m
									.get("auxiliary_cAccItemGUID10")).equals(
									isNullForBlank((String) n
											.get("auxiliary_cAccItemGUID10")))
							&& isNullForBlank(m.get("auxiliary_cMateGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_cMateGUID")))
							&& isNullForBlank(m.get("auxiliary_cStorGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_cStorGUID")))
							&& isNullForBlank(m
									.get("auxiliary_CRevenueGUID")).equals(
									isNullForBlank((String) n
											.get("auxiliary_CRevenueGUID")))
							&& isNullForBlank(m
									.get("auxiliary_CFuntionOutGUID")).equals(
									isNullForBlank((String) n
											.get("auxiliary_CFuntionOutGUID")))
							&& isNullForBlank (m
									.get("auxiliary_CEcomomicOutGUID"))
									.equals(isNullForBlank((String) n
											.get("auxiliary_CEcomomicOutGUID")))) {

						// getQmNumAmtAssist has put all five of these keys on every row as
						// BigDecimal, so these parses see numbers.
						diffInitAMT = new BigDecimal(
								isNullForBlank(m.get("iInitAMT")));
						diffQmAMT = new BigDecimal(
								isNullForBlank(m.get("QmAMT")));
						diffDebit = new BigDecimal(
								isNullForBlank(m.get("debitAMT")));
						diffCredit = new BigDecimal(
								isNullForBlank(m.get("creditAMT")));
						diffNetAMT =  new BigDecimal(
								isNullForBlank(m.get("netAMT")));

						storeInitAMT = new BigDecimal(
								isNullForBlank(n.get("iInitAMT")));
						storeQmAMT = new BigDecimal( 
								isNullForBlank(n.get("QmAMT")));
						storeDebit = new BigDecimal(
								isNullForBlank(n.get("debitAMT")));
						storeCredit = new BigDecimal(
								isNullForBlank(n.get("creditAMT")));
						storeNetAMT = new BigDecimal(
								isNullForBlank(n.get("netAMT")));

						// 差额计算
						molecuDiff1 = getCalculateAssist(diffQmAMT, diffInitAMT, diffDebit, diffCredit, diffNetAMT, diff1);
						molecuDiff2 = getCalculateAssist(diffQmAMT, diffInitAMT, diffDebit, diffCredit, diffNetAMT, diff2);
						// 分母计算
						denoStore1 = getCalculateAssist(storeQmAMT, storeInitAMT, storeDebit, storeCredit, storeNetAMT,
								store1);
						
						denoStore2 = getCalculateAssist(storeQmAMT, storeInitAMT, storeDebit, storeCredit, storeNetAMT,
								store2);

						// 指标计算设置
						if (plus1.equals("1")) { // 分子运算表达式 正
							molecuDiffSum = molecuDiff1.add(molecuDiff2);
						} else if (plus1.equals("2")) { // 分子运算表达式 负
							molecuDiffSum = molecuDiff1.subtract(molecuDiff2);
						}
						if (plus2.equals("1")) { // 分母运算表达式 正
							denoStoreSum = denoStore1.add(denoStore2);
						} else if (plus2.equals("2")) { // 分母运算表达式 负
							denoStoreSum = denoStore1.subtract(denoStore2);
						}
						
						//BigDecimal判断分母是否为0需要用compareTo
						 if (denoStoreSum.compareTo(zero)!=0) {
								index = molecuDiffSum.divide(denoStoreSum, scale,BigDecimal.ROUND_HALF_UP); // 指标
							} else {
								// 如分母为0，则将指标置为0
								index = zero;
							}
						// Written onto the difference row itself; a difference row with no
						// matching store row gets no index key, and with several matches the last
						// one wins.
						m.put("index", index);
					}
				}
			}
		}
		return listDiff;
	}

	/**
	 * 
	 * 描述： 计算指标时取并算差的差额，对应未曾设置细分的指标设置
	 * 
	 * @param calQm
	 * @param sign
	 * @return
	 */
	public static BigDecimal getCalculate(Map calQm, String sign) {
		// Missing keys read as "0"; a sign outside 1 to 5 returns zero, and a null sign throws
		// NullPointerException.
		BigDecimal qmAMT = new BigDecimal(MapUtils.getString(calQm, "tempAMT", "0"));
		BigDecimal iInitAMT = new BigDecimal(MapUtils.getString(calQm, "iInitAMT", "0"));
		BigDecimal debitAMT = new BigDecimal(MapUtils.getString(calQm, "debitAMT", "0"));
		BigDecimal creditAMT = new BigDecimal(MapUtils.getString(calQm, "creditAMT", "0"));
		BigDecimal netAMT = new BigDecimal(MapUtils.getString(calQm, "netAMT", "0"));
		
		BigDecimal caclAMT = BigDecimal.ZERO;
		if (sign.equals("1")) { // 期初余额
			caclAMT = iInitAMT;
		} else if (sign.equals("2")) { // 期末余额
			caclAMT = qmAMT;
		} else if (sign.equals("3")) { // 借方发生额
			caclAMT = debitAMT;
		} else if (sign.equals("4")) { // 贷方发生额
			caclAMT = creditAMT;
		} else if (sign.equals("5")) { // 净发生额
			caclAMT = netAMT;
		}

		return caclAMT;
	}

	/**
	 * Thin wrapper over getQm with the db fallback, giving getCalculate the map keys it expects.
	 */
	public static Map getCalculateMap(DbSvr db, String acctcGUID,
			String year, String month, boolean flag, String dataRightSql) {
		db=db==null?DbSvr.getDbService(null):db;
		return AcctUtil.getQm(db, acctcGUID, year, month, flag, dataRightSql);

	}

	/**
	 * 
	 * 描述: 科目计算比较表、区间科目比较表获取数据取方法
	 * 
	 * @param calQm
	 * @param sign
	 * @return
	 */
	public static BigDecimal getCalculateDiffComp(Map calQm, String sign) {
		// Same selection as getCalculate, applied to the maps from getQmDiffComp, which carry the
		// same five keys.
		BigDecimal qmAMT = new BigDecimal(MapUtils.getString(calQm,"tempAMT","0"));
		BigDecimal iInitAMT = new BigDecimal(MapUtils.getString(calQm,"iInitAMT","0"));
		BigDecimal debitAMT = new BigDecimal( MapUtils.getString(calQm,"debitAMT","0"));
		BigDecimal creditAMT = new BigDecimal(MapUtils.getString(calQm,"creditAMT","0"));
		BigDecimal netAMT = new BigDecimal(MapUtils.getString(calQm,"netAMT","0"));
		
		BigDecimal caclAMT = BigDecimal.ZERO;
		if (sign.equals("1")) { // 期初余额
			caclAMT = iInitAMT;
		} else if (sign.equals("2")) { // 期末余额
			caclAMT = qmAMT;
		} else if (sign.equals("3")) { // 借方发生额
			caclAMT = debitAMT;
		} else if (sign.equals("4")) { // 贷方发生额
			caclAMT = creditAMT;
		} else if (sign.equals("5")) { // 净发生额
			caclAMT = netAMT;
		}

		return caclAMT;
	}

	/**
	 * 
	 * 描述: 科目计算比较表、区间科目比较表获取科目的期初、期末及发生额
	 * 
	 * @param db
	 * @param cCode
	 * @param year
	 * @param month
	 * @param flag
	 * @param acctCodeIndex
	 * @param dataRightSql
	 * @return
	 */
	public static Map getCalculateDiffCompMap(DbSvr db, String cCode,
			String year, String month, boolean flag, Map<String, Map> acctCodeIndex, String dataRightSql) {
		// Routes to getQmDiffComp, so acctCodeIndex must be keyed by account code and contain
		// cCode.
		db = db == null ? DbSvr.getDbService(null) : db;
		return AcctUtil.getQmDiffComp(db, cCode, year, month, flag, acctCodeIndex, dataRightSql);

	}

	/**
	 * 
	 * 描述: 计算科目余额与细分辅助核算的发生额或余额取值
	 * 
	 * @param qmAMT
	 * @param iInitAMT
	 * @param debitAMT
	 * @param creditAMT
	 * @param netAMT
	 * @param sign
	 * @return
	 */
	public static BigDecimal getCalculateAssist(BigDecimal qmAMT, BigDecimal iInitAMT,
			BigDecimal debitAMT, BigDecimal creditAMT, BigDecimal netAMT, String sign) {

		// Returns the same BigDecimal object that was passed in, not a copy; unknown sign codes
		// give zero.
		BigDecimal caclAMT = new BigDecimal(0);

		if (sign.equals("1")) { // 期初余额
			caclAMT = iInitAMT;
		} else if (sign.equals("2")) { // 期末余额
			caclAMT = qmAMT;
		} else if (sign.equals("3")) { // 借方发生额
			caclAMT = debitAMT;
		} else if (sign.equals("4")) { // 贷方发生额
			caclAMT = creditAMT;
		} else if (sign.equals("5")) { // 净发生额
			caclAMT = netAMT;
		}

		return caclAMT;
	}
	
	/**
	 * 
	 * 描述： 销售/出库配置查询
	 * 
	 * @param dbSvr
	 * @param isacctLeaf
	 * @param acctcode
	 * @param acctname
	 * @param accttype
	 * @param sql
	 * @return List<Map>
	 */
	public static List<Map> getPlptQeryList(DbSvr dbSvr,boolean isacctLeaf,String acctcode,String acctname,String accttype,String sql){
		//表体分录
				List<Map> resultList=new ArrayList<Map>();
				List<Map> lists = null;
				// A blank sql selects one of two named statements: the leaf one by default, or the
				// non-leaf one when an account code is given and it is not a leaf; otherwise the
				// given sql runs as is.
				if (AcctUtil.isNullForBlank(sql).equals("")) {
					lists = dbSvr
							.queryIdForList("finance_gl_autotrans_plpt.sunyi_leaf");
					// acctcode must not be null, since equals is called on it here and below.
					if (!acctcode.equals("") && !isacctLeaf) {
						lists = dbSvr
								.queryIdForList("finance_gl_autotrans_plpt.sunyi_notleaf");
					}
				} else {
					lists = dbSvr.getListResult(sql);
				}
				//向linkmap里面放入数据，如果key值重复则更新value值
				Map linkmap = new LinkedHashMap();
				if (lists != null && lists.size() > 0) {
					String  id =null;
					Map existingRow = new HashMap();
					StringBuffer sb = new StringBuffer();
					String type = "";
					String rowType = "";
					for (Map map : lists) {
						// Rows sharing an id are merged into the first one in place: types A then
						// B become "B_A", and the other columns of later duplicates are dropped.
						id = AcctUtil.isNullForBlank(map.get("id"));
						rowType = AcctUtil
								.isNullForBlank(map.get("type"));
						existingRow = (Map) linkmap.get(id);
						if (existingRow != null && !existingRow.isEmpty()) {
							type = AcctUtil.isNullForBlank(existingRow.get("type"));
							sb.delete(0, sb.length());
							sb.append(rowType).append("_").append(type);
							existingRow.put("type", sb.toString());
							linkmap.put(id, existingRow);
						} else {
							linkmap.put(id, map);
						}
					}
				}
				if (linkmap != null && !linkmap.isEmpty()) {
					Map row = new LinkedHashMap();
					String mappedAcctId ="";
					// LinkedHashMap keeps first-seen id order, so result rows follow the order of
					// the query.
					for (Object key : linkmap.keySet()) {
						// One extra query per row fetches the mapped account code for that id.
						mappedAcctId=getProactId(key+"");
						row = (Map) linkmap.get(key);
						// For a checked row with a leaf account chosen, the profit-account fields
						// take the caller's code, name and type text.
						if (AcctUtil.isNullForBlank(row.get("checked")).equals("1") && !acctcode.equals("")
								&& isacctLeaf) {
							row.put("profacctcode", acctcode);
							row.put("profacctname", acctname);
							row.put("profaccttype", accttype);
						}

						if (!acctcode.equals("")) {
							if(isacctLeaf){
								row.put("checked", "1");								
							}else if (!(mappedAcctId.equals(""))) {
								row.put("profacctcode", AcctUtil.getCodeNameItem(mappedAcctId));
								row.put("profacctname", AcctUtil.getNameBycode(mappedAcctId));
								row.put("profaccttype", AcctUtil.getItemTypeNameBycode(mappedAcctId));
							}
							
						}else{
							// With no account chosen every row is unchecked.
							row.put("checked", "0");
						}
						resultList.add(row);
					}
				}
				return resultList;
	}
	
	/**
	 * 
	 * 描述：刷新 销售/出库配置查询
	 * 
	 * @param dbSvr
	 * @param isacctLeaf
	 * @param acctcode
	 * @param acctname
	 * @param accttype
	 * @param sql
	 * @return List<Map>
	 */
	public static List<Map> getPlptFreshList(DbSvr dbSvr,boolean isacctLeaf,String acctcode,String acctname,String accttype,String sql,String change,String subCodeString){
		//表体分录
				List<Map> resultList=new ArrayList<Map>();
				List<Map> lists = null;
					// Always runs the given sql; there is no fallback to named statements as in
					// getPlptQeryList, so sql must be a valid query.
					lists = dbSvr.getListResult(sql);
				
				//向linkmap里面放入数据，如果key值重复则更新value值
				Map linkmap = new LinkedHashMap();
				if (lists != null && lists.size() > 0) {
					String  id =null;
					Map existingRow = new HashMap();
					StringBuffer sb = new StringBuffer();
					String type = "";
					String rowType = "";
					for (Map map : lists) {
						id = AcctUtil.isNullForBlank(map.get("id"));
						rowType = AcctUtil
								.isNullForBlank(map.get("type"));
						existingRow = (Map) linkmap.get(id);
						if (existingRow != null && !existingRow.isEmpty()) {
							type = AcctUtil.isNullForBlank(existingRow.get("type"));
							sb.delete(0, sb.length());
							sb.append(rowType).append("_").append(type);
							existingRow.put("type", sb.toString());
							linkmap.put(id, existingRow);
						} else {
							linkmap.put(id, map);
						}
					}
				}
				if (linkmap != null && !linkmap.isEmpty()) {
					Map row = new LinkedHashMap();
					String mappedAcctId ="";
					for (Object key : linkmap.keySet()) {
						mappedAcctId=getProactId(key+"");
						row = (Map) linkmap.get(key);
						if (AcctUtil.isNullForBlank(row.get("checked")).equals("1") && !acctcode.equals("")
								&& isacctLeaf) {
							row.put("profacctcode", acctcode);
							row.put("profacctname", acctname);
							row.put("profaccttype", accttype);
						}

						// Only a non-leaf choice touches rows here; a leaf choice keeps each row's
						// own checked value.
						if (!acctcode.equals("") &&!isacctLeaf) {
							// change "1" unchecks every row before the mapping test.
							if(change.equals("1")){
								row.put("checked", "0");
							}
							if (!(mappedAcctId.equals(""))) {
								// indexOf is a plain substring test on subCodeString, which
								// getSubCode builds as a comma list of leaf codes.
								if(subCodeString.indexOf(mappedAcctId)>=0){
									row.put("profacctcode", AcctUtil.getCodeNameItem(mappedAcctId));
									row.put("profacctname", AcctUtil.getNameBycode(mappedAcctId));
									row.put("profaccttype", AcctUtil.getItemTypeNameBycode(mappedAcctId));
									// Normalizes any value other than "1", including blank, to
									// "0".
									if(!isNullForBlank(row.get("checked")).equals("1")){
										row.put("checked", "0");
									}
								}else{
									// A mapped code outside the chosen subtree clears the
									// displayed account fields.
									row.put("profacctcode", "");
									row.put("profacctname", "");
									row.put("profaccttype", "");
								}
								
							}
						}
						resultList.add(row);
					}
				}
				return resultList;
	}
	
	
	/**
	 * @Description 描述： 利用平台方法隐藏进度条并提示消息
	 * 
	 * @param form
	 * @param alertstr
	 */
	public static void formReturn(AbstractForm form,String alertstr){
			StringBuffer sb=new StringBuffer();
			// escapeJavaScript keeps quotes and line breaks in the message from ending the
			// single-quoted alert literal early.
			sb.append("PT.hideLayout('pbar');").append("alert('").append(StringEscapeUtils.escapeJavaScript(alertstr)).append("')");
			JsCommand jc= new JsCommand();
			jc.addCommandSentence(sb.toString());
			form.sendCommand(jc);
	}
	/**
	 * @Description 描述：当需要输出单据的详细记录时，使用该方法；但不包含合计行，具体的合计需另写相应逻辑 
	 * 若后面需要再该方法返回结果上计算指标，则该科目必须是末级有辅助核算的科目；
	 * 且借贷方余额方向一致；该方法的实现就是根据该方法给出的该条件写的
	 * @param db
	 * @param cCodeGUID
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static List<Map> getAcctQmNumAmtAssistDetail(DbSvr db,
			String cCodeGUID, String year, String month, boolean flag) {
		// Like getQmNumAmtAssist but with no data-right filter, no foreign-currency fields, and
		// balances chosen by direction instead of multiplied; db must be non-null.
		List<Map> listAssistMap = new ArrayList<Map>(); // 辅助核算记录（含外币）
		List<Map> listVonMap = new ArrayList<Map>(); // 未记账凭证
		List<Map> listTempMap = new ArrayList<Map>();
		BigDecimal zero = new BigDecimal(0);
		listAssistMap = db.queryIdForList("finance_gl_autotrans_plmonth.queryAcctAssistDetail", 
				year,month,cCodeGUID);
		if (flag) {
			
			BigDecimal iDebitAMT = zero; // 借方发生额
			BigDecimal iCreditAMT = zero; // 贷方发生额
			BigDecimal iDebitQTY = zero; // 借方数量
			BigDecimal iCreditQTY = zero; // 贷方数量
			BigDecimal niDebitAMT = zero; // 未记账借方发生额
			BigDecimal niCreditAMT = zero; // 未记账贷方发生额
			BigDecimal niDebitQTY = zero; // 未记账借方数量
			BigDecimal niCreditQTY = zero; // 未记账贷方数量
			BigDecimal temDebit=zero; // 临时借方发生额
			BigDecimal temCredit = zero; // 临时贷方发生额
			BigDecimal temDebitQty=zero; // 临时借方数量
			BigDecimal temCreditQTY = zero; // 临时贷方数量
			
			listVonMap = db
					.queryIdForList("finance_gl_autotrans_plmonth.queryAcctAssistVoucherNotInDetail", 
							year,month,cCodeGUID);
			Set<Map> setmap = new HashSet<Map>();
			// 两条记录中的辅助核算如果相等，就将右边记录的发生额累加到左边的记录，并将右边记录存入set
			// 循环结束后，set中的记录不需要再添加到listTempMap中
			if (listAssistMap != null && listAssistMap.size() > 0
					&& listVonMap != null && listVonMap.size() > 0) {
				for (Map m : listAssistMap) {
					for (Map n : listVonMap) {
						// 逐项比较两条记录的辅助核算
						if (isNullForBlank(m.get("auxiliary_cCustGUID"))
								.equals(isNullForBlank((String) n
										.get("auxiliary_cCustGUID")))
								&& isNullForBlank(m.get("auxiliary_cDeptGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cDeptGUID")))
								&& isNullForBlank(m.get("auxiliary_cEmpGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cEmpGUID")))
								&& isNullForBlank(m.get("auxiliary_cSupGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cSupGUID")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID1"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID1")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID2"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID2")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID3"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID3")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID4"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID4")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID5"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID5")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID6"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID6")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID7"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID7")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID8"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID8")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID9"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID9")))
								&& isNullForBlank(m
										.get("auxiliary_cAccItemGUID10"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cAccItemGUID10")))
								&& isNullForBlank(m.get("auxiliary_cMateGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cMateGUID")))
								&& isNullForBlank(m.get("auxiliary_cStorGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_cStorGUID")))
								&& isNullForBlank(m
										.get("auxiliary_CRevenueGUID")).equals(
										isNullForBlank((String) n
												.get("auxiliary_CRevenueGUID")))
								&& isNullForBlank(
										m.get("auxiliary_CFuntionOutGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_CFuntionOutGUID")))
								&& isNullForBlank(
										m.get("auxiliary_CEcomomicOutGUID"))
										.equals(isNullForBlank((String) n
												.get("auxiliary_CEcomomicOutGUID")))

						) {

							iDebitAMT = new BigDecimal(
									isNullForZero(m.get("iDebitAMT"))); // 借方发生额
							iCreditAMT = new BigDecimal(isNullForZero(m
									.get("iCreditAMT"))); // 贷方发生额
							iDebitQTY = new BigDecimal(
									isNullForZero(m.get("iDebitQTY"))); // 借方数量
							iCreditQTY = new BigDecimal(isNullForZero(m
									.get("iCreditQTY"))); // 贷方数量

							niDebitAMT = new BigDecimal(isNullForZero(n
									.get("iDebitAMT"))); // 未记账借方发生额
							niCreditAMT = new BigDecimal(isNullForZero(n
									.get("iCreditAMT"))); // 未记账贷方发生额
							niDebitQTY = new BigDecimal(isNullForZero(n
									.get("iDebitQTY"))); // 未记账借方数量
							niCreditQTY = new BigDecimal(isNullForZero(n
									.get("iCreditQTY"))); // 未记账贷方数量

							// Sums are read back from m, so several extra rows matching one m
							// accumulate: debit 100 plus 20 plus 5 becomes 125.
							temDebit = iDebitAMT.add(niDebitAMT);
							temCredit = iCreditAMT.add(niCreditAMT);
							temDebitQty = iDebitQTY.add(niDebitQTY);
							temCreditQTY = iCreditQTY.add(niCreditQTY);

							m.put("iDebitAMT", temDebit);
							m.put("iCreditAMT", temCredit);
							m.put("iDebitQTY", temDebitQty);
							m.put("iCreditQTY", temCreditQTY);

							setmap.add(n);
						}
					}
					listTempMap.add(m);
				}
				for (Map n : listVonMap) {
					// As in getQmNumAmtAssist, only extra rows that matched nothing are appended.
					if (setmap.add(n)) {
						listTempMap.add(n);
					}
				}

			} else {
				if (listAssistMap == null || listAssistMap.size() == 0) {
					listTempMap = listVonMap;
				}
				if (listVonMap == null || listVonMap.size() == 0) {
					listTempMap = listAssistMap;
				}
			}
		} else {
			listTempMap = listAssistMap;
		}
		if (listTempMap != null && listTempMap.size() > 0) {
			BigDecimal debtqty = zero;
			BigDecimal creditqty = zero;
			BigDecimal iInitAMT = zero; //期初
			BigDecimal iInitQty = zero;
			BigDecimal balanceQty = zero;
			BigDecimal creditNum = zero; //期末剩余数量
			BigDecimal QmNum = zero; //期末数量
			BigDecimal QmAMT = zero; //期末余额
			BigDecimal netAMT = zero; //净发生额
			BigDecimal tempDebitAMT = zero;
			BigDecimal tempiCreditAMT = zero;

			String iBalanceDir = "";
			for (Map tm : listTempMap) {
				debtqty = new BigDecimal(isNullForZero(tm.get("iDebitQTY")));
				creditqty = new BigDecimal(isNullForZero(tm.get("iCreditQTY")));
				iInitAMT = new BigDecimal(isNullForZero(tm.get("iInitAMT"))); 
				iInitQty = new BigDecimal(isNullForZero(tm.get("iInitQty")));
				iBalanceDir = isNullForBlank(tm.get("iBalanceDir"));
				tempDebitAMT = new BigDecimal(isNullForZero(tm.get("iDebitAMT"))); 
				tempiCreditAMT = new BigDecimal(isNullForZero(tm.get("iCreditAMT"))); 
				// 借方向
				if (iBalanceDir.equals("1")) {
					balanceQty = iInitQty.add(debtqty).subtract(creditqty);
					if (balanceQty.compareTo(zero) < 0) {
						creditNum = balanceQty.negate();
					}
					QmNum = balanceQty;
					// 期末余额
					QmAMT = iInitAMT.add(tempDebitAMT).subtract(tempiCreditAMT);
					// 净发生额
					netAMT = tempDebitAMT.subtract(tempiCreditAMT);
				} else { // 贷方向
					// Credit direction: opening 5, credit 2 and debit 1 give 6, which becomes
					// creditNum; a balance of zero or below leaves creditNum at 0.
					balanceQty = iInitQty.add(creditqty).subtract(debtqty);
					if (balanceQty.compareTo(zero) > 0) {
						creditNum = balanceQty;
					}
					QmNum = balanceQty;
					// 期末余额
					QmAMT = iInitAMT.add(tempiCreditAMT).subtract(tempDebitAMT);
					netAMT = tempiCreditAMT.subtract(tempDebitAMT);
				}
				 tm.put("creditNum",creditNum);
				 tm.put("QmNum",QmNum);
				 tm.put("QmAMT",QmAMT);
				 tm.put("iInitAMT",iInitAMT);
				 tm.put("debitAMT",tempDebitAMT);
				 tm.put("creditAMT",tempiCreditAMT);
				 tm.put("netAMT",netAMT);

				// creditNum is set only under a sign test, so the reset keeps a row from
				// inheriting the previous row's value.
				balanceQty = zero;
				 creditNum=zero;
				 QmNum=zero; //期末数量
				 QmAMT=zero; //期末余额
				 netAMT=zero;
			}
		}

		return listTempMap;
	}
	/**
	 * 描述： 辅助核算记录中，判断每个辅助核算是对应哪个名称的字段
	 * @param db
	 * @param strItem 带辅助核算字段的字符串
	 * @return
	 */
	public static String getItemTypeName(DbSvr db,String strItem){
		// Matches by substring in a fixed order: four types get built-in labels, and the rest are
		// looked up by field name; db must be non-null for those lookups.
		if(strItem.indexOf("cDept")>=0){
			return "部门";
		}else if(strItem.indexOf("cCust")>=0){
			return "客户";
		}else if(strItem.indexOf("cEmp")>=0){
			return "职员";
		}else if(strItem.indexOf("cSup")>=0){
			return "供应商";
		}else if(strItem.indexOf("cCust")>=0){
			return "客户";
		}else if(strItem.indexOf("cAccItemGUID1")>=0&&strItem.indexOf("0")==-1){
			return getFzName(db,"cAccItemGUID1");
		}else if(strItem.indexOf("cAccItemGUID2")>=0){
			return getFzName(db,"cAccItemGUID2");
		}else if(strItem.indexOf("cAccItemGUID3")>=0){
			return getFzName(db,"cAccItemGUID3");
		}else if(strItem.indexOf("cAccItemGUID4")>=0){
			return getFzName(db,"cAccItemGUID4");
		}else if(strItem.indexOf("cAccItemGUID5")>=0){
			return getFzName(db,"cAccItemGUID5");
		}else if(strItem.indexOf("cAccItemGUID6")>=0){
			return getFzName(db,"cAccItemGUID6");
		}else if(strItem.indexOf("cAccItemGUID7")>=0){
			return getFzName(db,"cAccItemGUID7");
		}else if(strItem.indexOf("cAccItemGUID8")>=0){
			return getFzName(db,"cAccItemGUID8");
		}else if(strItem.indexOf("cAccItemGUID9")>=0){
			return getFzName(db,"cAccItemGUID9");
		}else if(strItem.indexOf("cAccItemGUID10")>=0&&strItem.indexOf("0")>=0){
			return getFzName(db,"cAccItemGUID10");
		}else if(strItem.indexOf("cMateGUID")>=0){
			return getFzName(db,"cMateGUID");
		}else if(strItem.indexOf("cStorGUID")>=0){
			return getFzName(db,"cStorGUID");
		}else if(strItem.toLowerCase().indexOf("cRevenueGUID".toLowerCase())>=0){
			return getFzName(db,"cRevenueGUID");
		}else if(strItem.toLowerCase().indexOf("cFuntionOutGUID".toLowerCase())>=0){
			return getFzName(db,"cFuntionOutGUID");
		}else if(strItem.toLowerCase().indexOf("cEcomomicOutGUID".toLowerCase())>=0){
			return getFzName(db,"cEcomomicOutGUID");
		}else if(strItem.toLowerCase().indexOf("cProjectGUID".toLowerCase())>=0){
			return getFzName(db,"cProjectGUID");
		}else{
			return "";
		}
	}
	
	/**
	 * 描述： 根据字段返回辅助核算项名称
	 * 
	 * @param db
	 * @param cfieldname
	 * @return
	 */
	public static String getFzName(DbSvr db,String cfieldname){
		// The assist type name is upper-cased, and "" comes back when no active type uses that ID
		// field.
		return AcctUtil.isNullForBlank(db
				.getStringResult(
						"select cName from GL_AcctItemType where iStatus=1 and cIDFieldName=?",
						cfieldname)).toUpperCase();
	}
	
	/**
	 * 描述： 获取查询科目的细分科目以及辅助核算明细，以细分科目+各辅助核算cguid
	 * 拼成key
	 * @param db
	 * @param cAcctGUIDStr 科目cguid，多个以逗号隔开
	 * @param year
	 * @param month
	 * @param flag
	 * @return
	 */
	public static Map<String,Map> getFuzhuDetail(DbSvr db,String cAcctGUIDStr,String year,
			String month, boolean flag){
		// For each account GUID in the comma list, detail rows are keyed by the GUID followed by
		// every non-blank assist GUID in a fixed order; with customer C1 and department D1 on
		// account G the key is "GC1D1".
		Map<String,Map> map=new HashMap<String,Map>();
		if(cAcctGUIDStr!=null&&cAcctGUIDStr.length()>0){
			String[] cAcctGUIDArray=cAcctGUIDStr.split(",");
			List<Map> listTempMap = new ArrayList<Map>();
			StringBuffer sb=new StringBuffer();
			StringBuffer sbcode=new StringBuffer();
			StringBuffer sbname=new StringBuffer();
			StringBuffer sbtempFz=new StringBuffer();
			String auxiliary_cCustGUID="";
			String auxiliary_cDeptGUID="";
			String auxiliary_cEmpGUID="";
			String auxiliary_cSupGUID="";
			String auxiliary_cAccItemGUID1="";
			String auxiliary_cAccItemGUID2="";
			String auxiliary_cAccItemGUID3="";
			String auxiliary_cAccItemGUID4="";
			String auxiliary_cAccItemGUID5="";
			String auxiliary_cAccItemGUID6="";
			String auxiliary_cAccItemGUID7="";
			String auxiliary_cAccItemGUID8="";
			String auxiliary_cAccItemGUID9="";
			String auxiliary_cAccItemGUID10="";
			String auxiliary_cMateGUID="";
			String auxiliary_cStorGUID="";
			String auxiliary_CRevenueGUID="";
			String auxiliary_CFuntionOutGUID="";
			String auxiliary_CEcomomicOutGUID="";
			String auxiliary_cProjectGUID = "";
			for(String cAcctGUID:cAcctGUIDArray){
				listTempMap=AcctUtil.getAcctQmNumAmtAssistDetail(db, cAcctGUID, year, month, flag);
				if(listTempMap!=null&&listTempMap.size()>0){
					for(Map m:listTempMap){
						// The four buffers are shared across rows, so they are cleared at the
						// start of each row.
						sb.delete(0, sb.length());
						sbtempFz.delete(0, sbtempFz.length());
						sbcode.delete(0, sbcode.length());
						sbname.delete(0, sbname.length());
						
						auxiliary_cCustGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cCustGUID"));
						auxiliary_cDeptGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cDeptGUID"));
						auxiliary_cEmpGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cEmpGUID"));
						auxiliary_cSupGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cSupGUID"));
						auxiliary_cAccItemGUID1 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID1"));
						auxiliary_cAccItemGUID2 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID2"));
						auxiliary_cAccItemGUID3 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID3"));
						auxiliary_cAccItemGUID4 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID4"));
						auxiliary_cAccItemGUID5 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID5"));
						auxiliary_cAccItemGUID6 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID6"));
						auxiliary_cAccItemGUID7 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID7"));
						auxiliary_cAccItemGUID8 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID8"));
						auxiliary_cAccItemGUID9 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID9"));
						auxiliary_cAccItemGUID10 = AcctUtil.isNullForBlank(m.get("auxiliary_cAccItemGUID10"));
						auxiliary_cMateGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cMateGUID"));
						auxiliary_cStorGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cStorGUID"));
						auxiliary_CRevenueGUID = AcctUtil.isNullForBlank(m.get("auxiliary_CRevenueGUID"));
						auxiliary_CFuntionOutGUID = AcctUtil.isNullForBlank(m.get("auxiliary_CFuntionOutGUID"));
						auxiliary_CEcomomicOutGUID = AcctUtil.isNullForBlank(m.get("auxiliary_CEcomomicOutGUID"));
						auxiliary_cProjectGUID = AcctUtil.isNullForBlank(m.get("auxiliary_cProjectGUID"));
						
						sb.append(cAcctGUID);
						
						
						
						if(!auxiliary_cCustGUID.equals("")){
							sb.append(auxiliary_cCustGUID);
							// Each non-blank assist adds its type label, code and name with a
							// trailing comma; the label lookup may hit the database for every row.
							sbtempFz.append(getItemTypeName(db, "auxiliary_cCustGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cCustCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cCustName"))).append(",");
						}
						
						if(!auxiliary_cDeptGUID.equals("")){
							sb.append(auxiliary_cDeptGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cDeptGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cDeptCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cDeptName"))).append(",");
						}
						
						if(!auxiliary_cEmpGUID.equals("")){
							sb.append(auxiliary_cEmpGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cEmpGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cEmpCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cEmpName"))).append(",");
						}
						
						if(!auxiliary_cSupGUID.equals("")){
							sb.append(auxiliary_cSupGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cSupGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cSupCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cSupName"))).append(",");
						}
						
						if(!auxiliary_cAccItemGUID1.equals("")){
							
							sb.append(auxiliary_cAccItemGUID1);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID1")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode1"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName1"))).append(",");
						}
						
						if(!auxiliary_cAccItemGUID2.equals("")){
							sb.append(auxiliary_cAccItemGUID2);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID2")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode2"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName2"))).append(",");
						}
						if(!auxiliary_cAccItemGUID3.equals("")){
							sb.append(auxiliary_cAccItemGUID3);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID3")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode3"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName3"))).append(",");
						}
						if(!auxiliary_cAccItemGUID4.equals("")){
							sb.append(auxiliary_cAccItemGUID4);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID4")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode4"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName4"))).append(",");
						}
						if(!auxiliary_cAccItemGUID5.equals("")){
							sb.append(auxiliary_cAccItemGUID5);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID5")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode5"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName5"))).append(",");
						}
						if(!auxiliary_cAccItemGUID6.equals("")){
							sb.append(auxiliary_cAccItemGUID6);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID6")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode6"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName6"))).append(",");
						}
						if(!auxiliary_cAccItemGUID7.equals("")){
							sb.append(auxiliary_cAccItemGUID7);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID7")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode7"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName7"))).append(",");
						}
						if(!auxiliary_cAccItemGUID8.equals("")){
							sb.append(auxiliary_cAccItemGUID8);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID8")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode8"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName8"))).append(",");
						}
						if(!auxiliary_cAccItemGUID9.equals("")){
							sb.append(auxiliary_cAccItemGUID9);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID9")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode9"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName9"))).append(",");
						}
						if(!auxiliary_cAccItemGUID10.equals("")){
							sb.append(auxiliary_cAccItemGUID10);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cAccItemGUID10")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cAccItemCode10"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cAccItemName10"))).append(",");
						}
						if(!auxiliary_cMateGUID.equals("")){
							sb.append(auxiliary_cMateGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cMateGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cMateCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cMateName"))).append(",");
						}
						if(!auxiliary_cStorGUID.equals("")){
							sb.append(auxiliary_cStorGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cStorGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cStorCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cStorName"))).append(",");
						}
						if(!auxiliary_CRevenueGUID.equals("")){
							sb.append(auxiliary_CRevenueGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_CRevenueGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("CRevenueCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("CRevenueName"))).append(",");
						}
						if(!auxiliary_CFuntionOutGUID.equals("")){
							sb.append(auxiliary_CFuntionOutGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_CFuntionOutGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("CFuntionOutCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("CFuntionOutName"))).append(",");
						}
						if(!auxiliary_CEcomomicOutGUID.equals("")){
							sb.append(auxiliary_CEcomomicOutGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_CEcomomicOutGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("CEcomomicOutCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("CEcomomicOutName"))).append(",");
						}
						if(StringUtils.isNotBlank(auxiliary_cProjectGUID)){
							sb.append(auxiliary_cProjectGUID);
							sbtempFz.append(getItemTypeName(db, "auxiliary_cProjectGUID")).append(",");
							sbcode.append(AcctUtil.isNullForBlank(m.get("cProjectCode"))).append(",");
							sbname.append(AcctUtil.isNullForBlank(m.get("cProjectName"))).append(",");
						}
						// Cuts the trailing comma from each buffer; a row with no non-blank assist
						// value leaves them empty, and substring(0, -1) then throws
						// StringIndexOutOfBoundsException.
						m.put("cFuzhu", sbtempFz.toString().substring(0,sbtempFz.length()-1));
						m.put("cFuzhuCode", sbcode.toString().substring(0,sbcode.length()-1));
						m.put("cFuzhuName", sbname.toString().substring(0,sbname.length()-1));
						// Rows that produce the same key overwrite one another, the later row
						// winning.
						map.put(sb.toString(), m);
					}
				}
								
			}
		}
		return map;
	}

	/**
	 * @Description 描述： 将返回结果为null的值转换为""
	 * 
	 * @param str
	 * @return
	 */
	public static String isNullForBlank(Object str) {

		// Also treats the text "null" in any case as missing, so " NULL " gives "" and " 12 "
		// gives "12".
		if (str == null) {
			return "";
		} else if (str.toString().trim().equalsIgnoreCase("null")) {
			return "";
		} else {
			return str.toString().trim();
		}
	}
	
	
	/**
	 * @Description 描述： 将返回结果为null的值转换为0
	 * 
	 * @param str
	 * @return
	 */
	public static String isNullForZero(Object str) {

		// Same rules as isNullForBlank but yields "0", so the result can go straight into new
		// BigDecimal for null inputs.
		if (str == null) {
			return "0";
		} else if (str.toString().trim().equalsIgnoreCase("null")) {
			return "0";
		} else {
			return str.toString().trim();
		}
	}
	
	/**
	 * @Description 描述：提示消息，从单据上打开明细表时同时关闭tab
	 * 
	 * @param bus
	 * @param message
	 */
	public static void sendMessageByAction(DataMsgBus bus,String message){
		String pldetail = AcctUtil
				.isNullForBlank(bus.getString("pldetail")); // 从单据上打开明细表
		// When opened from a document, the message is shown and the current tab is closed;
		// otherwise the progress bar is hidden and the message is shown.
		if (pldetail.equals("1")) {
			JsCommand jc = new JsCommand();
			StringBuffer js = new StringBuffer();
			js.append("alert('").append(StringEscapeUtils.escapeJavaScript(message)).append("');")
					.append("top.mainUI.closeTab(window.name);");
			jc.addCommandSentence(js.toString());
			bus.getForm().sendCommand(jc);
		} else {
			formReturn(bus.getForm(), message);
		}
	}
	

	/**
	 * 描述: 检查用户的数据权限是否支持所选科目下的辅助核算：
	 *  
	 * @param userId 当前用户的ID
	 * @param itemInfo 科目下的辅助核算信息，key为辅助核算项目的字段名；value为对应的cGUID
	 *                  若用户对该辅助核算项目没有设置数据权限，即认为权限验证通过
	 * @return  无权访问的辅助核算信息，key为辅助核算项目名称；value为对应的辅助核算项目guid
	 *         若权限验证通过，返回长度为0的map
	 */
	public static Map checkAcctItemDataRight(String userId, Map itemInfo) {
		DbSvr db = DbSvr.getDbService(null);
		Map dataRight = new HashMap();
		Map haveNoRight = new HashMap();
		// itemInfo maps an assist field name to the GUID being checked; dataRight caches, per
		// field, the permitted values and the type name under key plus "_name".
		Iterator<Map.Entry<String, String>> iter = itemInfo.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> item = iter.next();
			String itemType = item.getKey();
			// A cached "" means the user has no data-set row for this field, so any value passes.
			if ("".equals(dataRight.get(itemType))) {
				//未设置数据权限，不需再次验证
				continue;
			}
			if (dataRight.get(itemType) == null) {
				//未验证的辅助核算项，验证之后缓存下来
				Map itemMap = db.getOneRecorder(
						"select dataSet.cDataValues, ait.cName from pl_data_set dataSet join GL_AcctItemType ait on ait.cIDFieldName=dataSet.cDataItem where cDataItem=? and cUser=?", 
						itemType, userId);
				if (itemMap == null) {
					dataRight.put(itemType, "");
					continue;
				}
				String itemRight = itemMap.get("cDataValues").toString();
				String itemName = itemMap.get("cName").toString();
				dataRight.put(itemType, itemRight);
				dataRight.put(itemType + "_name", itemName);
			}
			// Permission is a substring test of the GUID within cDataValues; for cDataValues
			// "d1,d2" the GUID d9 is not found, so the type name maps to d9 in the result.
			if (dataRight.get(itemType).toString().indexOf(item.getValue()) == -1) {
				haveNoRight.put(dataRight.get(itemType + "_name"), item.getValue());
			}
		}
		return haveNoRight;
		
	}

	/**
	 * 描述: 从ListMap中获取特定字段的List
	 *  
	 * @param list 
	 * 			ListMap
	 * @param field
	 * 			字段名
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List extractListMap(List<Map> list, String field) {
		// Null values are kept in place, so the result has exactly one entry per row; a null list
		// throws.
		List result = new ArrayList();
		for (Map map : list) {
			result.add(map.get(field));
		}
		return result;
	}

	/**
	 * 描述: 获取科目对应辅助核算名称的索引，key为科目cguid，多个名称以breaker隔开
	 *  
	 * @param breaker
	 * @return
	 */
	public static Map<String, String> getAssistNameIndex(String breaker) {
		DbSvr db = DbSvr.getDbService(null);
		// Uses SQL Server STUFF with FOR XML PATH to join names per account; single quotes in
		// breaker are doubled so it fits the string literal.
		StringBuffer sql = new StringBuffer("SELECT cacctguid, ")
				.append("STUFF((SELECT '").append(StringUtils.replace(breaker, "'", "''")).append("' + t.cname ")
				.append("FROM GL_AccountLine T2 LEFT JOIN gl_acctItemType t ON t2.cAcctItemTypeGUID = t.cGUID ")
				.append("WHERE T2.cacctguid = T1.cacctguid FOR XML PATH ('')), 1, 1, '') cname ")
				.append("FROM GL_AccountLine T1 GROUP BY cacctguid ");
		List<Map> assistNameList = db.getListResult(sql.toString());
		Map<String, String> result = new HashMap<String, String>();
		if (CollectionUtils.isEmpty(assistNameList)) {
			return result;
		}
		for (Map assistName : assistNameList) {
			result.put(MapUtils.getString(assistName, "cacctguid"), MapUtils.getString(assistName, "cname"));
		}
		return result;
	}

	public static Map<String, Map> getCurInfoIndex() {
		DbSvr db = DbSvr.getDbService(null);
		// The inner join leaves out accounts with no currency, and each entry holds the currency
		// columns plus cAcctGUID.
		String sql = "select cur.*, acct.cGUID cAcctGUID from GL_Account acct join GL_Currency cur on acct.cCurGUID=cur.cGUID";
		List<Map> list = db.getListResult(sql);
		if (CollectionUtils.isEmpty(list)) {
			return new HashMap<String, Map>();
		}
		Map<String, Map> result = new HashMap<String, Map>();
		for (Map map : list) {
			result.put(MapUtils.getString(map, "cAcctGUID"), map);
		}
		return result;
	}
	
	/**
	 * 描述: 判断两条记录的辅助核算是否相同（key不区分大小写）
	 *  
	 * @param m1
	 * @param n1
	 * @return
	 */
	public static boolean equalAssitItem(Map m1, Map n1) {
		// Copying into CaseInsensitiveMap lets keys such as AUXILIARY_CCUSTGUID match
		// auxiliary_cCustGUID; a missing column counts as "".
		Map m = new CaseInsensitiveMap(m1);
		Map n = new CaseInsensitiveMap(n1);
		// All twenty columns, including cProjectGUID, must be equal as text; values are not
		// trimmed here, unlike the inline comparisons that use isNullForBlank.
		return MapUtils.getString(m, "auxiliary_cCustGUID", "").equals(MapUtils.getString(n, "auxiliary_cCustGUID", "")) &&
				MapUtils.getString(m, "auxiliary_cDeptGUID", "").equals(MapUtils.getString(n, "auxiliary_cDeptGUID", "")) &&
				MapUtils.getString(m, "auxiliary_cEmpGUID", "").equals(MapUtils.getString(n, "auxiliary_cEmpGUID", "")) &&
				MapUtils.getString(m, "auxiliary_cSupGUID", "").equals(MapUtils.getString(n, "auxiliary_cSupGUID", "")) &&
				MapUtils.getString(m, "auxiliary_cAccItemGUID1", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID1", "")) &&
				MapUtils.getString(m, "auxiliary_cAccItemGUID2", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID2", "")) &&
				MapUtils.getString(m, "auxiliary_cAccItemGUID3", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID3", "")) &&
				MapUtils.getString(m, "auxiliary_cAccItemGUID4", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID4", "")) &&
                MapUtils.getString(m, "auxiliary_cAccItemGUID5", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID5", "")) && 
                MapUtils.getString(m, "auxiliary_cAccItemGUID6", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID6", "")) && 
                MapUtils.getString(m, "auxiliary_cAccItemGUID7", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID7", "")) && 
                MapUtils.getString(m, "auxiliary_cAccItemGUID8", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID8", "")) && 
                MapUtils.getString(m, "auxiliary_cAccItemGUID9", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID9", "")) && 
                MapUtils.getString(m, "auxiliary_cAccItemGUID10", "").equals(MapUtils.getString(n, "auxiliary_cAccItemGUID10", "")) && 
                MapUtils.getString(m, "auxiliary_cMateGUID", "").equals(MapUtils.getString(n, "auxiliary_cMateGUID", "")) && 
                MapUtils.getString(m, "auxiliary_cStorGUID", "").equals(MapUtils.getString(n, "auxiliary_cStorGUID", "")) && 
                MapUtils.getString(m, "auxiliary_CRevenueGUID", "").equals(MapUtils.getString(n, "auxiliary_CRevenueGUID", "")) && 
                MapUtils.getString(m, "auxiliary_CFuntionOutGUID", "").equals(MapUtils.getString(n, "auxiliary_CFuntionOutGUID", "")) && 
                MapUtils.getString(m, "auxiliary_CEcomomicOutGUID", "").equals(MapUtils.getString(n, "auxiliary_CEcomomicOutGUID", ""))&& 
				MapUtils.getString(m, "auxiliary_cProjectGUID", "").equals(MapUtils.getString(n, "auxiliary_cProjectGUID", ""));
		
	}
	
	/**
	 * 描述: 获取科目的级联子科目Map
	 *  
	 * @param db
	 * @param indexKey 索引所用的key，cGUID或cCode或cFullCode
	 * @return
	 */
	public static Map<String, List<Map>> getAcctSubIndex(DbSvr db, String indexKey) {
		// db must be non-null; only active accounts are read.
		List<Map> acctList = db.getListResult("select * from GL_Account where iStatus=1");
		Map<String, Map> acctIndexMap = ListMapUtils.indexListMap(acctList, "cGUID");
		
		// Groups accounts under their parent GUID, so each key lists that account's direct
		// children.
		Map<String, List<Map>> acctSubIndex = ListMapUtils.groupListMap(acctList, "cParentID");
		if ("cGUID".equalsIgnoreCase(indexKey)) {
			return acctSubIndex;
		}
		Map<String, List<Map>> result = new HashMap<String, List<Map>>();
		Iterator<Map.Entry<String, List<Map>>> iter = acctSubIndex.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<Map>> entry = iter.next();
			String cAcctGUID = entry.getKey();
			// Parents that are not active accounts, including any top-level parent value, are
			// dropped when re-keying.
			if (acctIndexMap.get(cAcctGUID) == null) {
				continue;
			}
			// Re-keys each child list by the parent's chosen column: with indexKey "cCode", parent
			// P with code 1001 gives result["1001"] holding P's children.
			result.put(MapUtils.getString(acctIndexMap.get(cAcctGUID), indexKey), entry.getValue());
		}
		return result;
	}	
	
	/**
	 * 描述: 获取科目与辅助核算项目的对照Map
	 *  
	 * @param db
	 * @param indexKey 索引所用的key，cGUID或cCode或cFullCode
	 * @return
	 */
	public static Map<String, List<Map>> getAcctAssistIndex(DbSvr db, String indexKey) {
		// indexKey is inserted into the SQL as a column name; the inner joins leave out accounts
		// with no assist types, and no status filter applies.
		List<Map> acctList = db.getListResult("select acct." + indexKey + " cAcctIndexKey, ait.* "
				+ "from GL_Account acct "
				+ "join GL_AccountLine acctLine on acctLine.cAcctGUID=acct.cGUID "
				+ "join GL_AcctItemType ait on ait.cGUID=acctLine.cAcctItemTypeGUID "
				+ "order by acct." + indexKey + ",ait.cGUID");
		// Groups the assist-type rows by the selected account column; getFzhscode(Map, code) reads
		// cname from these lists.
		return ListMapUtils.groupListMap(acctList, "cAcctIndexKey");
	}
	
	/**
	 * 描述: 获取科目索引Map
	 *  
	 * @param db
	 * @param indexKey 索引所用的key，cGUID或cCode或cFullCode
	 * @return
	 */
	public static Map<String, Map> getAcctIndex(DbSvr db, String indexKey) {
		List<Map> acctList = db.getListResult("select * from GL_Account where iStatus=1");
		// Indexes active accounts by the chosen column; getQmDiffComp and getDiffIndexComp need
		// the cCode and cGUID forms of this map.
		return ListMapUtils.indexListMap(acctList, indexKey);
	}
	
}
