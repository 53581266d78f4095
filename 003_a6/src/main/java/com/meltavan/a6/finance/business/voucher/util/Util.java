/*
 * Looks up and changes general-ledger voucher data through static methods. Each method takes a
 * DbSvr, either passed in or from DbSvr.getDbService(null), and runs SQL on it: periods,
 * preference values, voucher numbers, accounts and their assistant-accounting items, currencies
 * and rates, balances and unposted sums, cash-flow rows and bill relations. Voucher numbering ties
 * getNewVouCode, getVouInitCode, setVouCode and getNextMinVouCode together through
 * PT_SequenceKeyTable rows named pzcode_ plus the voucher type GUID, an underscore, the year and
 * the month. The audit, cashier, delete and post methods chain into each other: an audit updates
 * headers, commits, may call the AutoCheck procedure and may then post through
 * WriteAccountService, while cashier marking may create CA statements through djrjzCheck and
 * djrjz. The class keeps no fields; many lookups return maps keyed by "a" plus a GUID or code, and
 * only the two getVouTypeLastVDate methods need an instance.
 */
package com.meltavan.a6.finance.business.voucher.util;
import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.a6.finance.business.voucher.service.GenVAPRVouService;
import com.meltavan.a6.finance.business.voucher.write.service.BeforeWriteAccountService;
import com.meltavan.a6.finance.business.voucher.write.service.CancelWriteAccountService;
import com.meltavan.a6.finance.business.voucher.write.service.GlVoucherWriteUtils;
import com.meltavan.a6.finance.business.voucher.write.service.WriteAccountService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.DataMsgBus;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

/**
 * Static helpers for voucher periods, codes, parameters, accounts, currencies and rates. Overloads
 * without a DbSvr argument take their own from DbSvr.getDbService(null); those with one use the
 * argument.
 */
public class Util {
    
    /**
	 * 根据日期返回会计期间信息<br>
	 * Map包含如下键: iYear,:会计年、iMonth:会计月<br>
	 * iPeriod:会计期间(yyyyMM)、dBeginDate:起始日期、dEndDate:结束日期
	 * 
	 * @param vouDate
	 *            凭证日期
	 * @return
	 */
    public static Map getPeriod(String vouDate) {
    	// A null date yields null without a query. A value with a time part, such as yyyy-MM-dd
    	// HH:mm:ss, is cut at the first space so only the date text is compared with dbegindate
    	// and denddate. The query then returns at most one leaf period (ileaf=1) whose range
    	// encloses that date.
    	if(vouDate == null) {
    		return null;
    	}
        DbSvr dbSvr = DbSvr.getDbService(null);
        if(vouDate.indexOf(" ")!=-1){
            vouDate = vouDate.substring(0,vouDate.indexOf(" "));
        }
        String sql = "select top 1 * from gl_period where ileaf=1 and dbegindate <= ? and denddate >= ?";
        return dbSvr.getOneRecorder(sql, new Object[]{vouDate, vouDate});
    } 
    
    /**
	 * 根据日期返回会计期间信息<br>
	 * Map包含如下键: iYear,:会计年、iMonth:会计月<br>
	 * iPeriod:会计期间(yyyyMM)、dBeginDate:起始日期、dEndDate:结束日期
	 * 
	 * @param vouDate
	 *            凭证日期
	 * @return
	 */
    public static Map getPeriod(DbSvr dbSvr,String vouDate) {
        // Unlike the one-argument overload, this one has no null guard, so a null date throws
        // NullPointerException at indexOf; otherwise the cutting and the query are the same.
        if(vouDate.indexOf(" ")!=-1){
            vouDate = vouDate.substring(0,vouDate.indexOf(" "));
        }
        String sql = "select top 1 * from gl_period where ileaf=1 and dbegindate <= ? and denddate >= ?";
        return dbSvr.getOneRecorder(sql, new Object[]{vouDate, vouDate});
    } 
    
   
    
    /**
     * Returns the next voucher number for a voucher type and period as an int. Both branches ask a
     * BusinessKey with the static prefix pzcode_<type>_<year><month> and width 9 for a new key.
     * The session branch does only that, while the other branch first reads the largest code
     * already saved and later moves the sequence to it. When preference U3_GL_AutoMark is y, the
     * smallest gap at or above that number replaces it.
     */
    public static int getNewVouCode(String iYear,String iMonth,String vouTypeGUID,String GL_VCVoucherControl,String GL_BreakNumAutoFillUp){
    	int rtnI = 0;
    	boolean genKFlag = false;//是否生成key
    	String cCode = null;
    	
    	// A session whose dbSvr_pz attribute is set takes the key straight from the sequence and
    	// does not look at the saved voucher codes.
    	HttpSession session = SessUtil.getSession();
    	if(session!=null&&session.getAttribute("dbSvr_pz")!=null){
    		BusinessKey bk = BusinessKey.initAsStaticPrefixKey("pzcode_" + vouTypeGUID + "_" + iYear + iMonth,9);
    		cCode = bk.genKey(null);
    		genKFlag = true;
    		// The generated key ends in nine digits. Taking the last nine and passing them through
    		// Integer.parseInt drops the leading zeros, so a key ending in 000000017 becomes "17".
    		// A key shorter than nine characters would make substring throw
    		// StringIndexOutOfBoundsException.
    		cCode = cCode.substring(cCode.length()-9,cCode.length());
    		cCode = String.valueOf(Integer.parseInt(cCode));
    	}else{
	    	// Without that session attribute, the current highest numeric code of this type and
	    	// period is read from gl_voucher first, through getCurrPzCode; a missing row or value
	    	// leaves ccode_old empty.
	    	Map ccode_oldm = getCurrPzCode(iYear, iMonth, vouTypeGUID);
	    	String ccode_old = "";
	    	if(ccode_oldm!=null){
	    		ccode_old = MapUtils.getString(ccode_oldm,"ccode","");
	    	}
	    	
	    	BusinessKey kg = BusinessKey.initAsStaticPrefixKey("pzcode_" + vouTypeGUID + "_" + iYear + iMonth,9);
	    	cCode = kg.genKey(null);
	    	// The key was generated before this call, so the returned number comes from the
	    	// sequence as it stood. setVouCode then calls updateSeqNumTo with the highest saved
	    	// code, which decides what the next call produces. With no saved voucher, ccode_old is
	    	// empty and the sequence is left as generated.
	    	if (!"".equals(ccode_old)){
	    		setVouCode(iYear, iMonth, vouTypeGUID, ccode_old);
	    	}
	    	genKFlag = true;
	    	cCode = cCode.substring(cCode.length()-9,cCode.length());
	    	cCode = String.valueOf(Integer.parseInt(cCode));
    	}
    	
    	// Gap reuse is controlled by preference U3_GL_AutoMark, and only the exact lower-case
    	// value y turns it on. If getCS finds neither a stored value nor a default it returns
    	// null, and equals then throws NullPointerException.
    	String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");	//凭证断号重用
    	if(U3_GL_AutoMark.equals("y")){
    		String nextMinCode = "1";
    		// getNextMinVouCode looks for the first missing number at or above the generated code.
    		// For saved codes 3, 4, 5 and 7 and a generated 3 it returns 6, which becomes the
    		// voucher number. When the query gives no cCode, for instance because no saved code
    		// reaches the generated one, the generated number stands.
    		Map pzcodeM = Util.getNextMinVouCode(iYear, iMonth, vouTypeGUID, cCode);
    		if(pzcodeM!=null&&pzcodeM.get("cCode")!=null){
    			nextMinCode = pzcodeM.get("cCode").toString();
    			cCode = nextMinCode;//取最小断号作为凭证号
    		}
    		if(GL_BreakNumAutoFillUp!=null&&!"".equals("GL_BreakNumAutoFillUp")&&"y".equalsIgnoreCase(GL_BreakNumAutoFillUp)){//断号自动填补时取当前最大凭证号
    			int curMaxPzCode = 0;
    			Map currentPzCodeM = Util.getCurrPzCode(iYear, iMonth, vouTypeGUID);
    			if(currentPzCodeM!=null&&currentPzCodeM.get("cCode")!=null&&currentPzCodeM.get("cCode").toString().trim().length()!=0){
    				curMaxPzCode = Integer.parseInt(currentPzCodeM.get("cCode").toString());
    			}else{
    				curMaxPzCode = 1;
    			}
    		}
    	}
    	if(cCode!=null){
    		// The chosen code string is parsed back to int; rtnI stays 0 only when cCode is null.
    		rtnI = Integer.parseInt(cCode);
    	}
		return rtnI;
	};
	
	/**
	 * 获取填充断号的最大凭证号<br>
	 * 一般即填充断号后的第一号(因为断号已经填满)<br>
	 * @return
	 */
	public static int getVouInitCode(String iYear,String iMonth,String vouTypeGUID,String GL_VCVoucherControl,String GL_BreakNumAutoFillUp) {
        // Reads the raw currvalue of the pzcode_ sequence row for this type and period and adds
        // one, so currvalue 12 yields 13 and a missing row or value yields 1. It only reads the
        // row and never advances the sequence, so repeated calls return the same number until the
        // row changes.
        Map pzcodeM = getNowVouCode(iYear, iMonth, vouTypeGUID);
        int nowpzcode = 0;
        if(pzcodeM!=null&&pzcodeM.get("currvalue")!=null){
        	nowpzcode = Integer.parseInt(pzcodeM.get("currvalue").toString());
        }
        nowpzcode = nowpzcode + 1;//当前值+1(currvalue是从BK表中取出的原始值)
        return nowpzcode;
    };
    
    /**
     * 取凭证sequence表中信息 
     * @param iYear
     * @param iMonth
     * @param cVouTypeGUID
     * @return
     */
     public static Map getNowVouCode(String iYear,String iMonth,String cVouTypeGUID)
    {
         // The row name is built as pzcode_ + type GUID + _ + year + month with no padding, so
         // month 5 and month 05 name different rows. addVouCodeToKeyTable, setVouCode and
         // getNewVouCode build the same text from their own arguments. A null year or month
         // becomes the text null.
         DbSvr dbSvr = DbSvr.getDbService(null);
         String sql = "select * from PT_SequenceKeyTable where cname=?";
         return dbSvr.getOneRecorder(sql, new Object[]{"pzcode_" + cVouTypeGUID + "_" + String.valueOf(iYear) + String.valueOf(iMonth)});
    }	
     
     /**
      * 取凭证sequence表中信息
      * @param dbSvr
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getNowVouCode(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID){
         // Same row-name rule as the overload without a service; only the DbSvr differs.
         String sql = "select * from PT_SequenceKeyTable where cname=?";
         return dbSvr.getOneRecorder(sql, new Object[]{"pzcode_" + cVouTypeGUID + "_" + String.valueOf(iYear) + String.valueOf(iMonth)});
     }
	 
	 /**
     * 获取参数值，未设置时取参数默认值
     * @param csCode
     * @return
     */
    public static String getCS(String csCode){
        // Returns a preference value: the stored AOS_Pref_Value.cValue for the code or, only when
        // that query returns null, the default from aos_pref_define. A stored empty string is
        // returned as it is and does not fall back. Null comes back when neither query yields a
        // value.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String rtnS = "";
        
        String sql = "select t.cValue realvalue from AOS_Pref_Value t where t.cCode= ?";
        rtnS = dbSvr.getStringResult(sql, new Object[]{csCode});
        
        // The default is consulted only on null, so an explicit empty value overrides a non-empty
        // default.
        if(rtnS==null){
        	sql = "select t.defaultvalue from aos_pref_define t where t.ccode=?";
        	rtnS = dbSvr.getStringResult(sql, new Object[]{csCode});
        }
        
        return rtnS;
     };
     
     /**
      * 获取变量
      * @param db
      * @param csCode
      * @return
      */
     public static String getCS(DbSvr db,String csCode){
         // Same two-step lookup as getCS(String). A null db is replaced by the default service, so
         // getCS(null, code) and getCS(code) behave alike.
         String rtnS = "";
         if(db==null){
         	db = DbSvr.getDbService(null);
         }
         String sql = "select t.cValue realvalue from AOS_Pref_Value t where t.cCode= ?";
         rtnS = db.getStringResult(sql, new Object[]{csCode});
         if(rtnS==null){
         	sql = "select t.defaultvalue from aos_pref_define t where t.ccode=?";
         	rtnS = db.getStringResult(sql, new Object[]{csCode});
         }
         return rtnS;
      };
    
    /**
      * 根据科目guid取得币种相关信息，取不到时取inative=1的币种
      * @param cAcctGUID
      * @return
      */
     public static Map getCurInfo(String cAcctGUID){
         // Reads the currency row of the account's own currency. When the account has no currency,
         // the left join gives a row with null gc columns; a missing account gives no row. Both
         // cases fall back to the currency with inative=1.
         DbSvr dbSvr = DbSvr.getDbService(null);
         Map rtnM = new HashMap();
         String sql = "select gc.* from gl_account ga " +
         		"left outer join gl_currency gc on gc.cguid=ga.ccurguid " +
         		"where ga.cguid=?";
         rtnM = dbSvr.getOneRecorder(sql, new Object[]{cAcctGUID});
         if(rtnM==null||rtnM.get("cguid")==null){
        	 sql = "select gc.* from gl_currency gc where gc.inative=1";
        	 rtnM = dbSvr.getOneRecorder(sql);
         }
         return rtnM;
     }
     /**
      * 根据币种Guid和日期获取当前汇率
      * @param WB_cGUID
      * @param iFix
      * @param dVouDate
      * @return
      */
     public static  Double getDqhl( String WB_cGUID,int iFix,String dVouDate){
     	// Finds the current exchange rate of a currency on a voucher date. The date's leaf period
     	// supplies year and month, getCurRateByCurGUID returns candidate rates newest first, and
     	// icurrate of the first row is converted to Double. Returns null when the date lies in no
     	// leaf period, when no rate row qualifies, or when the chosen row has no icurrate.
     	Double iCurRate = null;
     	Object rateO=null;
     	System.out.println();
     	Map periodM = Util.getPeriod(dVouDate);
     	if(periodM==null){
     	    return iCurRate;
     	}
     	String iYear = periodM.get("iyear").toString();
     	String iMonth = periodM.get("imonth").toString();
     	// iFix is passed through to the query. 0 restricts it to iFix 0 rates dated on or before
     	// dVouDate, 1 to iFix 1 rates, and any other value adds no iFix condition.
     	List curGlHlList = Util.getCurRateByCurGUID(WB_cGUID, iYear, iMonth,dVouDate,iFix);
     	if(curGlHlList!=null&&curGlHlList.size()>0){
     		Map curM = (Map)curGlHlList.get(0);
     		rateO=curM.get("icurrate");
     	}
     	if(rateO!=null){
     		iCurRate = Double.valueOf(rateO.toString());
     	}
     	return iCurRate;
     }
     
     /**
      * 取最近月份汇率
      * @param curGUID
      * @param iYear
      * @param iMonth
      * @return
      */
     public static List getCurRateByCurGUID(String curGUID,String iYear,String iMonth,Object dVouDate,int iFix){
         // Periods are compared through a single month index, year*12+month. For year Y and month
         // 5, every rate with an index up to Y*12+5 qualifies: a rate from month 3 of the same
         // year does, one from month 6 does not, and December of the previous year, (Y-1)*12+12 =
         // Y*12, does as well.
         DbSvr dbSvr = DbSvr.getDbService(null);
         List<Object> params = new ArrayList<Object>();
         String sql = "select * from GL_ExchangRate where ccurguid=? and iYear*12+iMonth<=?*12+?";
         params.add(curGUID);
         params.add(iYear);
         params.add(iMonth);
         // Parameters are appended in the same order as their placeholders: currency, year, month
         // and, for iFix 0, the voucher date. A new condition needs its value added at the
         // matching position.
         if(iFix==0){
             sql+= " and iFix=0 and dCurDate <=?";//非固定汇率
             params.add(dVouDate);
         }
		 if(iFix==1)
			 sql+=" and iFix =1";
         // The newest period comes first and, within it, the latest dCurDate, so a caller that
         // takes element 0 gets the most recent rate that qualifies.
         sql += " order by iYear*12+iMonth desc,dCurDate desc";
         return dbSvr.getListResult(sql, params.toArray());
     }
     
     /**
      * 根据科目GUID取得科目信息
      * @param cguid
      * @return
      */
     public static Map getAcctInfo(String cguid){
         DbSvr dbSvr = DbSvr.getDbService(null);
         // Adds cuomstatus, the status of the account's unit of measure, through a left join, so
         // an account without a unit still returns, with cuomstatus null. The DbSvr overload reads
         // the view alone and has no cuomstatus column.
         String sql = "select v.*,cu.istatus as cuomstatus from v_gl_account v left join cm_unit cu on cu.cguid=v.cuomguid where v.cguid=?";
         return dbSvr.getOneRecorder(sql, new Object[]{cguid});
     }
     
     /**
      * 根据科目GUID取得科目信息
      * @param cguid
      * @return
      */
     public static Map getAcctInfo(DbSvr dbSvr,String cguid){
         String sql = "select * from v_gl_account where cguid=?";
         return dbSvr.getOneRecorder(sql, new Object[]{cguid});
     }
     
     /**
      * 根据科目GUID取得科目核算信息
      * @param cguid
      * @return
      */
     public static List<Map> getAcctAssistInfo(String cguid){
         DbSvr dbSvr = DbSvr.getDbService(null);
         // Returns every assistant-accounting line of the account from v_gl_accountline, possibly
         // an empty list.
         String sql = "select * from v_gl_accountline where cacctguid=?";
         return dbSvr.getListResult(sql, new Object[]{cguid});
     }
     
     /**
      * 取得所有科目核算关联类型 key=a+科目cguid,values=核算列表
      * @return
      */
     public static Map getAcctsAssistInfo(DbSvr db){
         // Loads all account lines in one query and groups them by account. The key is "a" +
         // cacctguid and the value is the list of that account's rows in query order. A row with a
         // null cacctguid lands under key "a".
         Map rtn = new HashMap();
         List<Map> list = new ArrayList();
         String sql = "select * from v_gl_accountline";
         list = db.getListResult(sql);
         if(list!=null){
        	 for(Map m:list){
        		 String cacctguid = MapUtils.getString(m, "cacctguid", "");
        		 // The list for an account is created on its first row and reused afterwards; the
        		 // put repeats on every row but stores the same list object.
        		 Object o = rtn.get("a"+cacctguid);
        		 List<Map> lmm = null;
        		 if(o==null){
        			 lmm = new ArrayList<Map>();
        		 }else{
        			 lmm = (List<Map>)o;
        		 }
     			 lmm.add(m);
     			 rtn.put("a"+cacctguid, lmm);
        	 }
         }
         return rtn;
     }
     
     /**
      * 根据凭证类别、年度、月份，查询凭证最小断号
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getNextMinVouCode(String iYear,String iMonth,String cVouTypeGUID,String cCode){
         // Finds the smallest unused voucher number at or above cCode for one type and period. t1
         // and t2 are the same set of numeric codes, and the left join pairs each code with its
         // successor, so rows without a successor are the ends of consecutive runs. The smallest
         // run end plus one is the first gap: for codes 3, 4, 5, 7 and cCode 3, the run ends are 5
         // and 7, so cCode comes back as 6. With no code at or above cCode the result is null.
         DbSvr dbSvr = DbSvr.getDbService(null);
         StringBuffer sql = new StringBuffer();
         sql.append("select min(cast(t1.cCode as integer)) + 1 as cCode from ")
         	.append("(select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid=?")
         	.append(" and iyear=?").append(" and imonth=?")
         	.append(" and cast(ccode as integer)>=?").append(") t1 ")
         	.append("left join ")
         	.append("(select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid=?")
         	.append(" and iyear=?").append(" and imonth=?")
         	.append(" and cast(ccode as integer)>=?").append(") t2 ")
         	.append("on t1.cCode = t2.cCode - 1 ")
         	.append("where t2.cCode is null");
         // The eight parameters repeat type, year, month and lower bound, once for t1 and once for
         // t2, in placeholder order.
         return dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth, cCode, cVouTypeGUID, iYear, iMonth, cCode});
     }
     
     /**
      * 根据凭证类别、年度、月份，查询凭证最小断号
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getNextMinVouCode(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID,String cCode){
         StringBuffer sql = new StringBuffer();
         sql.append("select min(cast(t1.cCode as integer)) + 1 as cCode from ")
         	.append("(select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid=?")
         	.append(" and iyear=?").append(" and imonth=?")
         	.append(" and cast(ccode as integer)>=?").append(") t1 ")
         	.append("left join ")
         	.append("(select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid=?")
         	.append(" and iyear=?").append(" and imonth=?")
         	.append(" and cast(ccode as integer)>=?").append(") t2 ")
         	.append("on t1.cCode = t2.cCode - 1 ")
         	.append("where t2.cCode is null");
         // Same query and parameter order as the overload without a service, run on dbSvr.
         return dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth, cCode, cVouTypeGUID, iYear, iMonth, cCode});
     }
	
     /**
      * 添加凭证编码表中信息
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @param nowCode
      */
     public static void addVouCodeToKeyTable(String iYear,String iMonth,String cVouTypeGUID,String nowCode)
     {
         // Inserts a sequence row named pzcode_ + type + _ + year + month with nowCode as its
         // currvalue. It issues an insert only and does not update an existing row of the same
         // name.
         DbSvr dbSvr = DbSvr.getDbService(null);
         String sql_1 = "insert into PT_SequenceKeyTable(cname,currvalue)values(?,?)";
         dbSvr.update(sql_1, new Object[]{"pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, nowCode});
     }
     
     /**
      * 添加凭证编码表中信息
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @param nowCode
      */
     public static void addVouCodeToKeyTable(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID,String nowCode){
         String sql_1 = "insert into PT_SequenceKeyTable(cname,currvalue)values(?,?)";
         dbSvr.update(sql_1, new Object[]{"pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, nowCode});
     }
     
     /**
      * 修改凭证编码
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @param nowCode
      */
     public static void setVouCode(String iYear,String iMonth,String cVouTypeGUID,String nowCode)
     {
         // Moves the pzcode_ sequence for this type and period to nowCode. It creates a
         // BusinessKey with the same prefix and width 9 that getNewVouCode uses, calls readNextKey
         // with an empty map, then calls updateSeqNumTo. nowCode must parse as an int, or
         // NumberFormatException is thrown.
         BusinessKey bk= BusinessKey.initAsStaticPrefixKey("pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, 9);
         bk.readNextKey(new HashMap());
         
         bk.updateSeqNumTo(Integer.parseInt(nowCode));  	
     }
     /**
      * 修改凭证编码
      * @param dbSvr
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @param nowCode
      */
     public static void setVouCode(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID,String nowCode)
     {
         // Same prefix, width and call order as the overload without a service.
         BusinessKey bk= BusinessKey.initAsStaticPrefixKey("pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, 9);
         bk.readNextKey(new HashMap());
         
         bk.updateSeqNumTo(Integer.parseInt(nowCode)); 	
     }
     /**
      * 查询凭证最大编码
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getCurrPzCode(String iYear,String iMonth,String cVouTypeGUID)
     {
         // Returns one row whose cCode is the largest code of the type and period, cast to
         // integer. Because max is an aggregate, a period with no vouchers still gives a row, with
         // cCode null. A stored code that is not numeric makes the cast fail in the database.
         DbSvr dbSvr = DbSvr.getDbService(null);
         String sql = "select max(cast(cCode as integer)) as cCode from gl_voucher where cvoutypeguid=?" + " and iYear=?" + " and iMonth=?";
         return dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth});
     }
     
     /**
      * 查询凭证最大编码
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getCurrPzCode(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID){
         String sql = "select max(cast(cCode as integer)) as cCode from gl_voucher where cvoutypeguid=?" + " and iYear=?" + " and iMonth=?";
         return dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth});
     }
     
     //凭证页面公共方法
     /**
      * 根据核算类型guid,获得该核算项目可被选取的明细项（只允许选取叶子节点）
      * @param sdv
      * @return code/name列表
      */
     
     public static List<Map> getAcctItems(String sdv){
     	 // Finds the table behind an assistant item type and lists its active leaf rows as code
     	 // (the GUID) and name pairs. The @filter[table] marker stays in the SQL text, and SqlInfo
     	 // turns that text into an Eso before executeQuery. A type with no table, or an empty
     	 // table name, returns an empty list.
     	 DbSvr dbSvr = DbSvr.getDbService(null);
     	 List<Map> rtnL = new ArrayList();
     	 String sql = "select csqltablename from gl_acctitemtype where cguid=?";
     	 String tableName = dbSvr.getStringResult(sql, new Object[]{sdv});
     	 if (tableName != null && !"".equals(tableName)) {
             String sql2 = "select a.cguid code, a.cname name from "+tableName+" a where a.ileaf=1 and a.istatus=1 @filter["+tableName+"]";	
             Eso eso = new SqlInfo(sql2).getEso(null);
             rtnL = dbSvr.executeQuery(eso);
     	 } 	
     	 return rtnL;
     };
     //根据现金流标识iFlowDirect获取现金流信息
     public static List getCashFItems(String iFlowDirect){
         // Lists leaf cash-flow items with iappend=0, labelled code-name, in ccode order.
         // iFlowDirect narrows the list only when it is exactly "1" or "-1", the only two values
         // ever appended to the SQL. Anything else, null included, returns items whatever their
         // iflowdirect.
         DbSvr dbSvr = DbSvr.getDbService(null);
         String sql = "select cguid code,ccode+'-'+cname name,cname purename from gl_cashflowitem where iappend=0 and ileaf=1";
         if (iFlowDirect != null &&("1".equals(iFlowDirect)||"-1".equals(iFlowDirect)))
      	    sql+=" and iflowdirect="+iFlowDirect;
         sql+=" order by ccode asc";
         return dbSvr.getListResult(sql);
     
     };
     
     //获得现金流补资项目
     public static List getCashFSubItems(){
      	DbSvr dbSvr = DbSvr.getDbService(null);
      	// Counterpart of getCashFItems for leaf items with iappend=1, with the same code-name
      	// label and ordering and no direction filter.
      	String sql = "select cguid code,ccode+'-'+cname name,cname purename from gl_cashflowitem where iappend=1 and ileaf=1 order by ccode asc";
      	return dbSvr.getListResult(sql);
      	
      };
      
      //获得辅助核算类型
      public static List getCAIT(){
      	DbSvr dbSvr = DbSvr.getDbService(null);
      	// Returns every assistant item type row, with no status or @filter condition.
      	String sql = "select * from gl_acctitemtype";
      	return dbSvr.getListResult(sql);
      	
      };
      
      
      /**获取某个视图的SQL语句，从select开始，不包含create部分，并去掉dbo.前缀
       * 
       * @param viewName
       * @return
       */
      public static String getPureSQLOfView(String viewName,DbSvr dbSvr)
      {
          // Returns a view's definition from the SQL Server catalog, starting at its first SELECT,
          // so callers can append their own where clauses to the view body. The search for SELECT
          // runs on an upper-case copy, so select in any case is found, and every " dbo." preceded
          // by a space shrinks to a space. A view that does not exist gives null, and toUpperCase
          // then throws NullPointerException; text without SELECT makes indexOf return -1 and
          // substring throw.
          String rtn = "";
          
          rtn = dbSvr.getStringResult("select text from sysobjects t, syscomments m where type= 'V ' and m.id=t.id and t.name=?", new Object[]{viewName});
          String uv = rtn.toUpperCase();
          int si = uv.indexOf("SELECT");
          rtn = rtn.substring(si);
          return rtn.replaceAll(" dbo\\."," ");
      }
      
      /**根据科目GUID获取科目信息
      *
      * @param cGUID
      * @return
      */
     public static Map getKmByGUID_Map(String cGUID) {
         // Reads one account through the v_gl_account body with a where clause on alias A, which
         // therefore must exist in the view text. The GUID is embedded with single quotes doubled,
         // and String.valueOf turns a null GUID into the text null. The @filter marker is
         // processed by SqlInfo, and the first result row or null is returned.
         DbSvr dbSvr = DbSvr.getDbService(null);
         String sql = getPureSQLOfView("v_gl_account",dbSvr);
         sql+=" where A.cGUID='"+String.valueOf(cGUID).replace("'", "''")+"'";
         sql+=" @filter[GL_Account]";
         Eso eso = new SqlInfo(sql).getEso(null);
         
         List<Map> lm = dbSvr.executeQuery(eso);
         if (lm!=null&&lm.size()>0)
             return lm.get(0);
         else
             return null;
     }
     
     /**
      * 返回当前所有科目信息，以a+科目guid作为key
     *
     * @return
     */
    public static Map getAllKm_Map() {
        // Loads every account the @filter marker lets through and indexes them by "a" + cguid. A
        // row without cguid is stored under "a", and an empty result gives an empty map.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = getPureSQLOfView("v_gl_account",dbSvr);
        sql+=" @filter[GL_Account]";
        Eso eso = new SqlInfo(sql).getEso(null);
        List<Map> lm = dbSvr.executeQuery(eso);
        Map rtnM = new HashMap();
        if (lm!=null&&lm.size()>0){
        	for(Map m:lm){
        		rtnM.put("a"+MapUtils.getString(m, "cguid",""), m);
        	}
        }
        return rtnM;
    }
      
      
      /**根据科目GUID获取科目信息
      *
      * @param cGUID
      * @return
      */
     public static Map getKmByGUID_Map(DbSvr dbSvr,String cGUID) {
         // Binds the GUID as a parameter and runs the view body directly with getListResult, so no
         // @filter marker is applied here; returns the first row or null.
         String sql = getPureSQLOfView("v_gl_account",dbSvr);
         sql+=" where A.cguid=?";
         
         List<Map> lm = dbSvr.getListResult(sql, new Object[]{cGUID});
         if (lm!=null&&lm.size()>0)
             return lm.get(0);
         else
             return null;
     }
      
      /**
       * 根据结算号获得凭证信息(获得是对冲凭证的信息)
       * @param cSettleNo => 结算号
       * @param pzGUID => string => 当前凭证guid
       * @return
       */
     public static Map getVoucherBySettleNo(String cSettleNo, String pzGUID){
         // Finds a line from another voucher that carries the same settlement number. A null
         // pzGUID becomes an empty string so the cVouGUID!=? comparison still has a value, and no
         // line with a non-empty voucher GUID is then excluded.
         DbSvr dbSvr = DbSvr.getDbService(null);
         if (pzGUID == null){
             pzGUID = "";
         }
         String sql = "select * from gl_voucherline where cSettleNo=? and cVouGUID!=?";
         Object[] obj = {cSettleNo,pzGUID};
         return dbSvr.getOneRecorder(sql,obj);
     }
     /**
      * 根据GUID获得临时凭证信息
      * @param cGUID
      * @return
      */
     public static Map getTempVoucherByGUID(String cGUID){
         DbSvr dbSvr = DbSvr.getDbService(null);
         // Reads the temporary voucher view with the nolock hint, so rows that other transactions
         // are writing are read without waiting for their locks.
         String sql = "select * from v_gl_voucher_temp with(nolock) where cGUID=?";
         
         return dbSvr.getOneRecorder(sql, new Object[]{cGUID});
     }
     
     /**
      * 根据结算凭证guid获取其直接引用凭证的数据来源
      * @param cGUID
      * @return
      */
     public static Map getIDataSourceByGUID(String cGUID){
         DbSvr dbSvr = DbSvr.getDbService(null);
         // Returns only iDataSource of the corporate statement with this GUID.
         String sql = "select iDataSource from ca_corpstatement where cGUID=?";
         return dbSvr.getOneRecorder(sql, new Object[]{cGUID});
     }
     
     /**
      * 根据票据号查询支票登记表中的记录
      * @param checkNo
      * @return
      */
     public static Map checkCheque(String checkNo){
     	DbSvr dbSvr = DbSvr.getDbService(null);
     	// Looks up the cheque register row whose cChequeNo equals checkNo.
     	String sql = "select * from CA_ChequeMgt where cChequeNo=?";
     	Object[] obj = {checkNo};
     	return dbSvr.getOneRecorder(sql,obj);
     }
     
     /**
      * 根据cSubSysCode查找账套状况
      * @param cSubSysCode => 分系统标识
      * @return
      */
     public static Map getAccState(String cSubSysCode){
     	DbSvr dbSvr = DbSvr.getDbService(null);
     	// Returns the CO_SysInit row of a subsystem code. djrjzCheck throws when the GL or CA row
     	// is missing, and cashierVoucher skips the CA import when the CA row is missing.
     	String sql = "select * from CO_SysInit where cSubSysCode=?";
     	return dbSvr.getOneRecorder(sql, new Object[]{cSubSysCode});
     }

     /**
      * 根据cSubSysCode查找账套状况
      * @param cSubSysCode => 分系统标识
      * @return
      */
     public static Map getAccState(DbSvr dbSvr,String cSubSysCode){
     	String sql = "select * from CO_SysInit where cSubSysCode=?";
     	return dbSvr.getOneRecorder(sql, new Object[]{cSubSysCode});
     }


	/**
	 * 查询末级科目和辅助核算科目余额对象
	 */
	public static Map getAssistYe(String cGUID, List<Map> fzhsList, String iYear, String iMonth) {
		// Returns the balance of one leaf account for one period, limited to the assistant values
		// in fzhsList. It first reads iNative of the account's currency, then sums the
		// gl_assistbook rows of that account and period and derives balances and direction labels
		// from the account's iBalanceDir. An account with no currency leaves iNative empty, and
		// the _NF sums become 0 because only the literal '0' selects the foreign columns.
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		String sqlForCurrency = "select iNative from gl_currency where cGUID=(" + "select cCurGUID from gl_account where cGUID=?)";
		Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency, new Object[] { cGUID });
		String iNative = "";
		if(iNativeMap != null && iNativeMap.get("iNative") != null){
			iNative = iNativeMap.get("iNative").toString();
		}
		
		StringBuffer sql = new StringBuffer();
		// Balances follow the account's direction. With iBalanceDir 1 the balance is init + debit
		// - credit, otherwise init - debit + credit. For init 100, debit 30 and credit 50, that is
		// 80 on an iBalanceDir 1 account, labelled debit in balDir. On an iBalanceDir -1 account
		// it is 120, labelled credit, because only a negative value flips the label to debit. A
		// zero balance gets the balanced label. initDir labels the opening amount by the account's
		// direction whenever that amount is not zero.
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iInitAMT_F) else 0 end as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("case '" + iNative + "' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("case '" + iNative + "' when '0' then sum(iYearDebitAMT_F) else 0 end as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("case '" + iNative + "' when '0' then sum(iYearCreditAMT_F) else 0 end as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY")
				.append(" from gl_assistbook where cacctguid=? and iYear=?"
						+ " and iMonth=?");
		// The first three placeholders are account, year and month; each assistant condition
		// appended next adds its value in the same order.
		List<Object> params = new ArrayList<Object>();
		params.add(cGUID);
		params.add(iYear);
		params.add(iMonth);
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				// Only entries with a non-empty cAssistDataGUID add a condition, and only the part
				// before the first comma is used, so "g1,code,name" filters on g1. The column name
				// passes through sqlName, which throws IllegalArgumentException for anything that
				// is not a plain identifier.
				if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString()) && m.get("cAssistDataGUID").toString().split(",") != null && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
					sql.append(" and " + sqlName(m.get("cAssistFieldName")) + "=?");
					params.add(m.get("cAssistDataGUID").toString().split(",")[0]);
				}
			}
		}
		// Grouping by cacctguid alone collapses all matching assistant rows into one total, and
		// the outer join to GL_Account supplies iBalanceDir for the direction logic.
		sql.append(" group by cacctguid")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");
		return dbSvr.getOneRecorder(sql.toString(), params.toArray());
	}

	/**
	 * 获取当前本位币末级下级科目和辅助信息（管理辅助）
	 */
	public static List<Map> getAllAcctAssistBalanceLM() {
		// Lists balances of every account for every period in gl_assistbook. There is one row per
		// account, year, month and combination of the seventeen assistant GUID columns named in
		// the select. The currency join uses the account's own currency, or the currency with
		// inative '1' when the account has none, and the _NF sums take foreign amounts only where
		// c.inative is '0'.
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,iyear,imonth,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("sum(case c.inative when '0' then iInitAMT_F else 0 end) as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("sum(case c.inative when '0' then iDebitAMT_F else 0 end) as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("sum(case c.inative when '0' then iCreditAMT_F else 0 end) as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("sum(case c.inative when '0' then iYearDebitAMT_F else 0 end) as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("sum(case c.inative when '0' then iYearCreditAMT_F else 0 end) as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY,")
				.append("cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(" from gl_assistbook a inner join gl_account b on b.cguid=a.cacctguid inner join gl_currency c on ((b.ccurguid is null and c.inative='1') or c.cguid=b.ccurguid)");
		// The group-by list must repeat every column the inner select does not aggregate; adding
		// an assistant column to one list means adding it to the other.
		sql.append(" group by cacctguid,iyear,imonth,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");

		return dbSvr.getListResult(sql.toString(), new Object[] {});
	}

	/**
	 * 获取指定年月末级下级科目和辅助信息（管理辅助）
	 */
	public static List<Map> getAllAcctAssistBalanceLM(String iyear, String imonth) {
		// Same shape as the parameterless overload but filtered to one year and month, so the
		// inner select and the group-by drop iyear and imonth and each row covers one account and
		// assistant combination.
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select ab.*,")
				.append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ELSE '平' END) AS initDir,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) end) AS balance,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_NF + ab.iDebitAMT_NF) - ab.iCreditAMT_NF) ELSE ((ab.iInitAMT_NF - ab.iDebitAMT_NF) + ab.iCreditAMT_NF) end) AS balance_NF,")
				.append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) end) AS balanceQTY,")
				.append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) THEN '借' WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) THEN '平' ELSE '贷' END) AS balDir")
				.append(" from")
				.append("(select cacctguid,")
				.append("sum(iInitAMT) as iInitAMT,")
				.append("sum(case c.inative when '0' then iInitAMT_F else 0 end) as iInitAMT_NF,sum(iInitQTY) as iInitQTY,")
				.append("sum(iDebitAMT) as iDebitAMT,")
				.append("sum(case c.inative when '0' then iDebitAMT_F else 0 end) as iDebitAMT_NF,sum(iDebitQTY) as iDebitQTY,")
				.append("sum(iCreditAMT) as iCreditAMT,")
				.append("sum(case c.inative when '0' then iCreditAMT_F else 0 end) as iCreditAMT_NF,sum(iCreditQTY) as iCreditQTY,")
				.append("sum(iYearDebitAMT) as iYearDebitAMT,")
				.append("sum(case c.inative when '0' then iYearDebitAMT_F else 0 end) as iYearDebitAMT_NF,sum(iYearDebitQTY) as iYearDebitQTY,")
				.append("sum(iYearCreditAMT) as iYearCreditAMT,")
				.append("sum(case c.inative when '0' then iYearCreditAMT_F else 0 end) as iYearCreditAMT_NF,sum(iYearCreditQTY) as iYearCreditQTY,")
				.append("cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(" from gl_assistbook a inner join gl_account b on b.cguid=a.cacctguid inner join gl_currency c on ((b.ccurguid is null and c.inative='1') or c.cguid=b.ccurguid)");
		// Year and month are the only two parameters, bound to the where clause of the inner
		// select before grouping.
		sql.append(" where iyear=? and imonth=? group by cacctguid,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10")
				.append(") ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");

		return dbSvr.getListResult(sql.toString(), new Object[] { iyear, imonth });
	}

	/**
	 * 获取当前本位币末级下级科目和辅助信息
	 */
	public static List<Map> getAllAcctBalanceLM() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Reads account-book balances for every account and period from v_gl_ab_acctbook. The _NF
		// columns copy the foreign amounts whenever the account has any ccurguid and are 0 when it
		// has none. getKmYe differs here: it gives 0 for native-currency accounts as well.
		String sql = "select *,case when b.ccurguid is not null then iInitAMT_F else 0 end as iInitAMT_NF,case when b.ccurguid is not null then iDebitAMT_F else 0 end as iDebitAMT_NF,case when b.ccurguid is not null then iCreditAMT_F else 0 end as iCreditAMT_NF,case when b.ccurguid is not null then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,case when b.ccurguid is not null then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,case when b.ccurguid is not null then balance_F else 0 end as balance_NF from v_gl_ab_acctbook a inner join gl_account b on b.cguid=a.cacctguid";
		return dbSvr.getListResult(sql, new Object[] {});
	}

	/**
	 * 获取指定年月末级下级科目和辅助信息
	 */
	public static List<Map> getAllAcctBalanceLM(String iyear, String imonth) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Same columns as the parameterless overload, for a single year and month.
		String sql = "select *,case when b.ccurguid is not null then iInitAMT_F else 0 end as iInitAMT_NF,case when b.ccurguid is not null then iDebitAMT_F else 0 end as iDebitAMT_NF,case when b.ccurguid is not null then iCreditAMT_F else 0 end as iCreditAMT_NF,case when b.ccurguid is not null then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,case when b.ccurguid is not null then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,case when b.ccurguid is not null then balance_F else 0 end as balance_NF from v_gl_ab_acctbook a inner join gl_account b on b.cguid=a.cacctguid where iYear=? and iMonth=?";
		return dbSvr.getListResult(sql, new Object[] { iyear, imonth });
	}

	/**
	 * 查询末级科目余额
	 * 
	 * @param cGUID
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static Map getKmYe(String cGUID, String iYear, String iMonth) {
		// Returns one account-book row for an account and period, with _NF columns derived from
		// the account's currency. iNative is normalised first: "1", or an empty value (no currency
		// or no account), becomes "1", and anything else becomes "0". The CASE on that literal
		// then gives foreign amounts only for accounts whose currency is not native.
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		String sqlForCurrency = "select iNative from gl_currency where cGUID=(" + "select top 1 cCurGUID from gl_account where cGUID=?)";
		Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency, new Object[] { cGUID });
		String iNative = "";
		if(iNativeMap != null && iNativeMap.get("iNative") != null){
			iNative = iNativeMap.get("iNative").toString();
		}
		if ("1".equals(iNative) || "".equals(iNative)) {
			iNative = "1";
		} else {
			iNative = "0";
		}
		
		String sql = "select *,case '" + iNative + "' when '0' then iInitAMT_F else 0 end as iInitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iDebitAMT_F else 0 end as iDebitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iCreditAMT_F else 0 end as iCreditAMT_NF,"
				+ "case '" + iNative + "' when '0' then iYearDebitAMT_F else 0 end as iYearDebitAMT_NF,"
				+ "case '" + iNative + "' when '0' then iYearCreditAMT_F else 0 end as iYearCreditAMT_NF,"
				+ "case '" + iNative + "' when '0' then balance_F else 0 end as balance_NF "
				+ "from v_gl_ab_acctbook where cAcctGUID=?"
				+ " and iYear=? and iMonth=?";
		return dbSvr.getOneRecorder(sql, new Object[] { cGUID, iYear, iMonth });
	}

	/**
	 * 获取未记账借贷总额
	 * 
	 * @param cGUID
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static Map getWjzJe(String cGUID, List<Map> fzhsList, String iYear, String iMonth, String pzGUID) {
		// Sums unposted debits and credits of an account up to and including a period, optionally
		// leaving out one voucher and limited to assistant values. The where clause is a chain of
		// conditions that each end in "and", and the closing iStatus=1 tail completes it, so any
		// new condition must follow that pattern.
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select sum(iDebitAMT) as debit,sum(iCreditAMT) as credit from v_gl_voucherline where";
		List<Object> params = new ArrayList<Object>();

		// 除去当前修改凭证
		if (pzGUID != null && pzGUID.trim().length() > 0) {
			// Excluding pzGUID keeps that voucher's saved lines out of the sum. Its value is added
			// first because its placeholder comes first in the text.
			sql += " cVouGUID!=? and ";
			params.add(pzGUID);
		}

		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				// Here the whole cAssistDataGUID is bound, not its first comma part, and
				// String.valueOf makes a null value the text null; the column name still passes
				// through sqlName.
				sql += " " + sqlName(m.get("cAssistFieldName")) + "=? and ";
				params.add(String.valueOf(m.get("cAssistDataGUID")));
			}
		}

		// The period limit is computed in Java as year*12+month and written into the SQL: year Y
		// and month 5 give Y*12+5, so every earlier period counts as well. A non-numeric year or
		// month throws NumberFormatException. cPosterGUID null selects unposted lines, and the
		// account GUID is the last parameter.
		sql += " iStatus=1 and (cPosterGUID is null) " + "and cAcctGUID=? "
				+ "and iYear*12+iMonth<=" + (Integer.parseInt(iYear) * 12 + Integer.parseInt(iMonth)) + " " + "group by cAcctGUID";
		params.add(cGUID);
		return dbSvr.getOneRecorder(sql, params.toArray());

	}

	/**
	 * 获取未记账凭证按科目和辅助项汇总的借贷金额
	 * @param beginDate 起始日期
	 * @param dVouDate 修改凭证的制单日期
	 * @param pzGUID 修改凭证的GUID
	 * @param ccode 修改凭证的编号
	 * @param cvoutypeguid 修改凭证的凭证类型
	 * @return
	 */
	public static List<Map> getAllWjzJe(String beginDate,String dVouDate,String pzGUID,String ccode,String cvoutypeguid) {
		// Sums unposted lines per account and assistant combination, from beginDate up to the
		// voucher's place in the sequence, optionally without the voucher being edited. Dates are
		// compared as yyyy-mm-dd text produced by convert style 23, so beginDate and dVouDate must
		// use that format. The type and code arguments decide how far the sum reaches on the
		// voucher's own date.
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql = "select cAcctGUID, sum(iDebitAMT) as debit,sum(iCreditAMT) as credit,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10 from v_gl_voucherline where";

		List<Object> params = new ArrayList<Object>();

		// 除去当前修改凭证
		if (pzGUID != null && pzGUID.trim().length() > 0) {
			sql += " cVouGUID!=? and ";
			params.add(pzGUID);
		}

		sql += " iStatus=1 and (cPosterGUID is null) " + "and convert(varchar(100),dVouDate,23)>=? ";
		params.add(beginDate);
		
		// The strings "null" and "undefined" count as missing, as does an empty or blank value; a
		// Java null throws NullPointerException at trim. With both type and code present, lines
		// dated before dVouDate count. On dVouDate itself, lines of other types count, plus lines
		// of the same type with a smaller numeric code.
		if(!("".equals(cvoutypeguid.trim()))&&!("null".equals(cvoutypeguid))&&!("undefined".equals(cvoutypeguid))){
			if(!("".equals(ccode.trim()))&&!("null".equals(ccode))&&!("undefined".equals(ccode))){
				sql += " and (convert(varchar(100),dVouDate,23)<? ";
				sql += " or (convert(varchar(100),dVouDate,23)=? and ((cvoutypeguid=? and cast(cvoucode as integer)<?) or cvoutypeguid!=?)))";
				params.add(dVouDate);
				params.add(dVouDate);
				params.add(cvoutypeguid);
				params.add(ccode);
				params.add(cvoutypeguid);
			}else{
				sql += " and convert(varchar(100),dVouDate,23)<=? ";
				params.add(dVouDate);
			}
		}else{
			// With a code but no type, only the code orders vouchers on the same date, whatever
			// their type: for code 17, lines dated dVouDate whose voucher code is 16 or lower
			// count.
			if(!("".equals(ccode.trim()))&&!("null".equals(ccode))&&!("undefined".equals(ccode))){
				sql += " and (convert(varchar(100),dVouDate,23)<? ";
				sql += " or (convert(varchar(100),dVouDate,23)=? and cast(cvoucode as integer)<?))";
				params.add(dVouDate);
				params.add(dVouDate);
				params.add(ccode);
			}else{
				// Without a code, the whole voucher date is included through <=.
				sql += " and convert(varchar(100),dVouDate,23)<=? ";
				params.add(dVouDate);
			}
		}
		
		// The grouping keys match the assistant columns in the select list, so each result row is
		// one account and assistant combination with its debit and credit totals.
		sql += " group by cAcctGUID,cdeptguid,cempguid,ccustguid,csupguid,cmateguid,cstorguid,cprojectguid,caccitemguid1,caccitemguid2,caccitemguid3,caccitemguid4,caccitemguid5,caccitemguid6,caccitemguid7,caccitemguid8,caccitemguid9,caccitemguid10";
		return dbSvr.getListResult(sql, params.toArray());

	}

	/**
	 * 获取辅助核算字段名称对应的表名称
	 * 
	 * @param cIDFieldName
	 * @return
	 */
	public static String getTableNameByField(String cIDFieldName) {
		// Returns csqltablename of the item type whose cIDFieldName matches, or null when none
		// does.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String tableName="";
		String sql = "select csqltablename "
				+ "from GL_AcctItemType a where a.cIDFieldName=?";
		tableName=dbSvr.getStringResult(sql, new Object[] { cIDFieldName });
		return tableName;
	}
	
	
	/**
	 * 获取辅助核算信息
	 * 
	 * @param cSQLTableName 表名
	 * @param fk_cGUID 字段值（GUID）
	 * @return
	 */
	public static Map getFzhsInfoByCGUID(String cSQLTableName,String fk_cGUID) {
		// Reads one row by cguid from a table whose name is put into the SQL as given, so the name
		// must be a valid table reference; the GUID itself is bound.
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select * from "+cSQLTableName+" where cguid=?";
		rtnM=dbSvr.getOneRecorder(sql, new Object[] { fk_cGUID });
		return rtnM;
		
		
	}

/**
 * Static helpers for voucher data: voucher sums, account and assistant item
 * lookups, voucher and CA-related deletes, and a few query builders.
 */
	//sum voucher line amounts of an account
	public static Map getFs(String cGUID, List<Map> fzhsList, String iYear,
			String month, int isJz, String pzGUID) {
		//init dbservice
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Sums active voucher-line amounts, foreign amounts and quantities of an account for a
		// year and a set of months. month is placed after "in" as given, so it must already be a
		// parenthesised list such as (1,2,3); iYear is placed unquoted and must be numeric text.
		// isJz 1 keeps posted lines, 0 keeps unposted lines, and any other value keeps both.
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iCreditAMT_F) as iCreditAMT_F,sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY from v_gl_voucherline where iStatus=1 and cAcctGUID='")
				.append(sqlText(cGUID)).append("' and iYear=" + iYear + "").append(" and iMonth in " + month + " ");
		if (isJz == 1) {
			sql.append("and (cPosterGUID is not null) ");
		} else if (isJz == 0) {
			sql.append("and (cPosterGUID is null) ");
		}
		//skip the given voucher
		if (pzGUID != null && pzGUID.toString().length() > 0) {
			// A non-empty pzGUID leaves out that voucher's lines; sqlText doubles any single quote
			// inside the GUID.
			sql.append(" and cVouGUID!='").append(sqlText(pzGUID)).append("' ");
		}
		if (fzhsList != null && fzhsList.size() > 0) {
			for (Map m : fzhsList) {
				// Assistant values come in two shapes. A three-part "guid,code,name" value
				// contributes its first part, a single value is used whole, and any other number
				// of comma parts adds no condition. Column names go through sqlName and values
				// through sqlText.
				if (m.get("cAssistDataGUID") != null&&!"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",") != null&&m.get("cAssistDataGUID").toString().split(",").length==3) {
					sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
				}else if (m.get("cAssistDataGUID") != null &&!"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",") != null&&m.get("cAssistDataGUID").toString().split(",").length == 1) {
					sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString())).append("'");
				}
			}
		}
		return dbSvr.getOneRecorder(sql.toString());
	}
	//get parentaccount
	public static Map getParentAcct(String cGUID) {
		//init
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Selects the given account's own row (GUID, code, name and cParentID), not its parent's.
		// An account whose cParentID is '000000' returns null, as does an account the @filter
		// marker hides.
		String sql =
				"select a.cGUID,a.cCode,a.cName,a.cParentID from GL_account a "
						+ "where a.cGUID='" + sqlText(cGUID) + "' and a.cParentID!='000000'";
		sql += " @filter[GL_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0)
			return lm.get(0);
		else
			return null;
	}
	//get all sublaef account
	public static List getAllSubLeafAcctsLM(String cParentAcctGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Direct children of an account that are leaves, ordered by code. Grandchildren are not
		// included because only cparentid is compared.
		String sql = "select * from gl_account where cparentid='" + sqlText(cParentAcctGUID) + "' and iLeaf=1 order by cCode";
		return dbSvr.getListResult(sql);
	}
	//get all nosublaef account
	public static List getAllSubNoLeafAcctsLM(String cAcctGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// Direct children of the account that are not leaves, ordered by code.
		String sql = "select * from gl_account where cparentid='" + sqlText(cAcctGUID) + "' and iLeaf=0 order by cCode";
		return dbSvr.getListResult(sql);
	}
	//get voucode by date and voutype
	public static int getVouCodeByDT(String vouDate, String vouTypeGUID) {
		// Proposes a voucher number for a date and type. The date's leaf period gives year and
		// month, both preferences are read, and getVouInitCode returns the sequence value plus
		// one. A date outside every leaf period leaves year and month empty, so the row name is
		// pzcode_<type>_ and, when no such row exists, the result is 1.
		int vouCode = 1;
		//get period of the voucher date
		Map periodM = getPeriod(vouDate);
		String iYear = "";
		String iMonth = "";
		if (periodM != null && periodM.get("iyear") != null && periodM.get("imonth") != null) {
			iYear = periodM.get("iyear").toString();
			iMonth = periodM.get("imonth").toString();
		}
		//need vouchercontrol
		String GL_VCVoucherControl = getCS("GL_VCVoucherControl");
		String GL_BreakNumAutoFillUp = getCS("GL_BreakNumAutoFillUp");
		vouCode = getVouInitCode(iYear, iMonth, vouTypeGUID, GL_VCVoucherControl,
				GL_BreakNumAutoFillUp);
		return vouCode;
	}
	//delete voucher
	public static void deleteVou(String cVouGUID) {
		// Deletes a voucher's lines, header and line cash-flow rows, in that order, on the default
		// service without committing; the GUID is embedded with its quotes doubled.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "delete from gl_voucherline where cvouguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
		sql = "delete from gl_voucher where cguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
		sql = "delete from gl_voucherlinecashflow where cvouguid='" + sqlText(cVouGUID) + "'";
		dbSvr.update(sql);
	}
	//getvoucher by guid
	public static Map getVoucherByGUID(String cGUID, String tempF) {
		// tempF "1" reads the temporary voucher view with nolock; every other value, null
		// included, reads v_gl_voucher. Both return the first matching row.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "";
		if (!"1".equals(tempF)) {
			sql = "select * from v_gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		} else {
			sql = "select * from v_gl_voucher_temp with(nolock) where cGUID='" + sqlText(cGUID) + "'";
		}
		return dbSvr.getOneRecorder(sql);
	}
	//getvoucher by guid
	public static Map getVoucherByGUID(DbSvr dbSvr, String cGUID, String tempF) {
		// A null dbSvr falls back to the default service; after that, the same two views are used
		// as in the overload without a service.
		if(dbSvr==null){
			dbSvr = DbSvr.getDbService(null);
		}
		String sql = "";
		if (!"1".equals(tempF)) {
			sql = "select * from v_gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		} else {
			sql = "select * from v_gl_voucher_temp with(nolock) where cGUID='" + sqlText(cGUID) + "'";
		}
		return dbSvr.getOneRecorder(sql);
	}
	//check closing state
	public static Map getAccCloseState(String iYear, String iMonth, String cSubSysCode) {
		// Reads the closing record of a subsystem for one period, with the transaction-type name
		// joined on subsystem code. Year and month are placed unquoted, so they must be numeric
		// text.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "' and iyear=" + iYear + " and imonth=" + iMonth + "";
		return dbSvr.getOneRecorder(sql);
	}
	//get all closing states of a subsystem
	public static List<Map> getAccCloseState(String cSubSysCode) {
		// Lists every closing record of a subsystem, one per closed period and joined transaction
		// type.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "'";
		return dbSvr.getListResult(sql);
	}
	//check closing state
	public static Map getAccCloseState(DbSvr dbSvr,String iYear, String iMonth, String cSubSysCode) {
		if(dbSvr==null){
			dbSvr = DbSvr.getDbService(null);
		}
		String sql =
				"select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
						+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode "
						+ "where c.cSubSysCode='" + sqlText(cSubSysCode) + "' and iyear=" + iYear + " and imonth=" + iMonth + "";
		return dbSvr.getOneRecorder(sql);
	}
	//getall closing info
	public static List<Map> getAllAcctCloseLM() {
		// All closing records of all subsystems, on the default service.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
				+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode";
		return dbSvr.getListResult(sql);
	}
	//getall closing info
	public static List<Map> getAllAcctCloseLM(String accountID) {
		// Same list on the service chosen by accountID.
		DbSvr dbSvr = DbSvr.getDbService(accountID);
		String sql = "select c.cSubSysCode,c.iYear,c.iMonth,t.cTranName FROM co_sysclosing c "
				+ "LEFT OUTER JOIN gl_trantype t on c.cSubSysCode=t.cSubSysCode";
		return dbSvr.getListResult(sql);
	}
	//get ca method
	public static List<Map> getVouCaImport(String cGUID) {
		// Returns the GUIDs of the voucher's lines already imported into CA (iCAImport=1).
		// cashierVoucher starts an import only when this list is empty, and djrjz without a line
		// list deletes old statements only when it is not empty.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select cGUID from gl_voucherline where iCAImport=1 and cVouGUID='"
				+ sqlText(cGUID) + "'";
		return dbSvr.getListResult(sql);
	}
	//get ca method
	public static List<Map> getVouCaImport(DbSvr dbSvr,String cGUID) {
		String sql = "select cGUID from gl_voucherline where iCAImport=1 and cVouGUID='"
				+ sqlText(cGUID) + "'";
		return dbSvr.getListResult(sql);
	}
	//find voucher book-in ranges that contain the voucher code
	public static List vouBookIn(String cGUID) {
		// Finds book-in ranges of the same year, month and voucher type whose numeric cCodeFrom to
		// cCodeTo range contains the voucher's numeric code; a voucher with code 15 matches a
		// range from 10 to 20. A voucher with a null code matches nothing.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucherbookin b,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v where v.iYear=b.iYear and v.iMonth=b.iMonth and v.cVouTypeGUID=b.cVouTypeGUID "
				+ "and v.cCode is not null and cast(v.cCode as integer)>=cast(b.cCodeFrom as integer) and cast(v.cCode as integer)<=cast(b.cCodeTo as integer)";
		return dbSvr.getListResult(sql);
	}
	//find voucher book-in ranges that contain the voucher code
	public static List vouBookIn(DbSvr dbSvr,String cGUID) {
		String sql = "select * from gl_voucherbookin b,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v where v.iYear=b.iYear and v.iMonth=b.iMonth and v.cVouTypeGUID=b.cVouTypeGUID "
				+ "and v.cCode is not null and cast(v.cCode as integer)>=cast(b.cCodeFrom as integer) and cast(v.cCode as integer)<=cast(b.cCodeTo as integer)";
		return dbSvr.getListResult(sql);
	}
	//getbackvou hasdo
	public static List getBackVou_HaveDo(String cGUID) {
		// Lists active vouchers of the same type and period that have a larger numeric code and
		// are already posted or audited. The != '' tests are false for NULL in SQL, so a voucher
		// counts only when cPosterGUID or cAuditorGUID holds a non-empty value.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucher v,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v1 where "
				+ "cast(v.cCode as integer)>cast(v1.cCode as integer) and v.cVoutypeGUID=v1.cVoutypeGUID "
				+ "and (v.cPosterGUID!='' or v.cAuditorGUID!='') "
				+ " and v.iYear=v1.iYear and v.iMonth=v1.iMonth and v.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//getbackvou hasdo
	public static List getBackVou_HaveDo(DbSvr dbSvr,String cGUID) {
		String sql = "select * from gl_voucher v,(select * from gl_voucher where cGUID='"
				+ sqlText(cGUID) + "') v1 where "
				+ "cast(v.cCode as integer)>cast(v1.cCode as integer) and v.cVoutypeGUID=v1.cVoutypeGUID "
				+ "and (v.cPosterGUID!='' or v.cAuditorGUID!='') "
				+ " and v.iYear=v1.iYear and v.iMonth=v1.iMonth and v.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static Map deleteVoucher(String cGUID, String cOrignalVouGUID, String iTranType) {
		// Deletes a voucher header and its line cash flow, optionally clears iReverse on the
		// voucher named by cOrignalVouGUID, removes CA links and bill relations, and for an A6
		// data version deletes the matching VAPR voucher. deleteCAInfo must run before
		// deleteFapBillVouRel because it finds the CA statements through the fap_bill_vou_rel rows
		// that the second call removes. Returns the map from delVAPRVou, or an empty map
		// otherwise.
		Map rtnM = new HashMap();
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		// One nanoTime value stamps both the header and the lines of the named voucher, so they
		// share a timestamp. It is a counter relative to the JVM, not a clock time.
		String timeStamp = String.valueOf(System.nanoTime());
		
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		// iReverse is reset to 0, and the header and lines are restamped, only when
		// cOrignalVouGUID names a voucher.
		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='"
					+ timeStamp + "' where cGUID='"
					+ sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);

			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp
					+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除CA信息
		deleteCAInfo(cGUID);
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(cGUID);
		
		//A6版本删除对应的VAPR凭证
		String cProductVersion = dbSvr.getStringResult("select top 1 cDataVersion from co_versioninfo");//产品版本号
		// cDataVersion from the first co_versioninfo row is searched case-insensitively for a6; a
		// null version skips the VAPR deletion.
		if (cProductVersion!=null &&cProductVersion.toLowerCase().indexOf("a6")!=-1){
			rtnM = GenVAPRVouService.getInstance().delVAPRVou(cGUID);
		}
		return rtnM;
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static void deleteVoucher(String accountID, String cGUID, String cOrignalVouGUID, String iTranType) {
		// Performs the same header, cash-flow and iReverse steps on the service for accountID,
		// then only removes the bill relations. No CA statement or VAPR handling happens here, and
		// nothing is committed.
		DbSvr dbSvr = DbSvr.getDbService(accountID);
		
		String timeStamp = String.valueOf(System.nanoTime());
		
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);

		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='" + timeStamp + "' where cGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);

			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp	+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(accountID,cGUID);
	}
	//delete voucher, orignal voucher will be set field,reverse_original field to 0
	public static void deleteVoucher(DbSvr dbSvr,String cGUID, String cOrignalVouGUID, String iTranType) {
		// Runs the same steps as the accountID overload on the caller's service and then commits
		// that service, so whatever the caller did earlier on it is committed as well.
		String timeStamp = String.valueOf(System.nanoTime());
		// 删除凭证
		String sql = "delete gl_voucher where cGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);
		// 删除现金流量
		sql = "delete GL_VoucherLineCashFlow where cvouGUID='" + sqlText(cGUID) + "'";
		dbSvr.update(sql);
		if (cOrignalVouGUID != null && cOrignalVouGUID.length() > 0) {
			String sql_u = "update gl_voucher set iReverse=0,cTimeStamp='" + timeStamp + "' where cGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
			// 更新凭证分录的最后更新时间
			sql_u = "update gl_voucherline set cTimeStamp='" + timeStamp	+ "' where cVouGUID='" + sqlText(cOrignalVouGUID) + "'";
			dbSvr.update(sql_u);
		}
		//删除单据与凭证的关联关系
		deleteFapBillVouRel(dbSvr,cGUID);
		dbSvr.commit();
	}
	//delete CA info
	public static void deleteCAInfo(String vouGUID) {
		// Clears the voucher link on CA statements tied to a voucher. For every fap_bill_vou_rel
		// row of the voucher whose csyscode is CA in any case, deleteStatementVouInfo is called
		// with the bill GUID; relations of other systems are left alone.
		DbSvr dbSvr = DbSvr.getDbService(null);
		List<Map> billVouRelaList = new ArrayList<Map>();
		String sql = "select * from fap_bill_vou_rel where cvouguid='"+ sqlText(vouGUID) + "'";
		// 查询凭证关联单据情况
		billVouRelaList = dbSvr.getListResult(sql);
		if (billVouRelaList != null && billVouRelaList.size() > 0) {
			for (Map m : billVouRelaList) {
				if ("CA".equalsIgnoreCase(MapUtils.getString(m, "csyscode"))) {
					String cStatementGUID = MapUtils.getString(m, "cbillguid","");
					String cBillType = MapUtils.getString(m, "cbilltype","");
					deleteStatementVouInfo(cStatementGUID,cBillType);
				}
			}
		}
	}
	//clear voucher guid on CA statements
	public static void deleteStatementVouInfo(String cStatementGUID,String cBillType){
		// Sets cvoucherguid to null on cash and corporate statements whose cguid is the statement
		// GUID, and on those whose cToAccountRelation holds it. Each update is a separate call on
		// the default service.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String cashSql = "update ca_cashstatement set cvoucherguid=null where cguid='"+ sqlText(cStatementGUID) + "'";
		String cashtoSql = "update ca_cashstatement set cvoucherguid=null where cToAccountRelation='"+ sqlText(cStatementGUID) + "'";
		String corpSql = "update ca_corpstatement set cvoucherguid=null where cguid='"+ sqlText(cStatementGUID) + "'";
		String corptoSql = "update ca_corpstatement set cvoucherguid=null where cToAccountRelation='"+ sqlText(cStatementGUID) + "'";
		// 清空CA单据上存的凭证guid
		dbSvr.update(cashSql);
		dbSvr.update(corpSql);
		dbSvr.update(cashtoSql);
		dbSvr.update(corptoSql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(String vouGUID) {
		// Removes every bill-to-voucher relation row of the voucher.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(String accountID,String vouGUID) {
		// Same delete on the service chosen by accountID.
		DbSvr dbSvr = DbSvr.getDbService(accountID);
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete FapBillVouRel
	public static void deleteFapBillVouRel(DbSvr dbSvr,String vouGUID) {
		String sql = "delete fap_bill_vou_rel where cvouguid='" + sqlText(vouGUID) + "'";
		dbSvr.update(sql);
	}
	//delete corelation info
	public static void deleteCoRelation(String vouGUID, String tranType) {
		// Deletes CO_RelationMain rows and then CO_RelationDetail rows whose cDMainID is the
		// voucher and whose cCreateType equals tranType.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql1 = "delete from CO_RelationMain where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql1);
		String sql2 = "delete from CO_RelationDetail where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql2);
	}
	//delete corelation info
	public static void deleteCoRelation(DbSvr dbSvr, String vouGUID, String tranType) {
		String sql1 = "delete from CO_RelationMain where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql1);
		String sql2 = "delete from CO_RelationDetail where cDMainID='" + sqlText(vouGUID) + "' and cCreateType='" + sqlText(tranType) + "' ";
		dbSvr.update(sql2);
    }
    //renumber vouchers of a period by the configured tidy rule
    public static void tidyPzCode(String iYear, String iMonth,String pzlx) throws SQLException{
    	// Renumbers the vouchers of one period and type through a stored procedure chosen by
    	// preference GL_VouCodeTidyRule. A null, empty or "code" value in any case runs
    	// P_GL_VoucherCodeTidy; anything else runs P_GL_VoucherCodeTidy_d. Year and month are
    	// passed unquoted and must be numeric text, while the type is quoted with its quotes
    	// doubled.
    	DbSvr dbSvr = DbSvr.getDbService(null);
    	String tidyrule = getCS(null, "GL_VouCodeTidyRule");
    	if(tidyrule == null 
    			|| "code".equalsIgnoreCase(tidyrule)
    			|| "".equalsIgnoreCase(tidyrule)){
    		dbSvr.update("exec P_GL_VoucherCodeTidy " + iYear + "," + iMonth + ",'" + sqlText(pzlx) + "'");
    	}else{
    		dbSvr.update("exec P_GL_VoucherCodeTidy_d " + iYear + "," + iMonth + ",'" + sqlText(pzlx) + "'");
    	}
    }
	//escape single quotes for sql
	public static String tranSqlData(String text) {
		// Doubles every single quote for use inside a SQL literal, so it's becomes it''s. Unlike
		// sqlText, a null text throws NullPointerException.
		return text.replaceAll("'", "''");
	}
	//quote-escape a text value for a sql literal, null stays null
	private static String sqlText(String text) {
		// Doubles single quotes and keeps null as null. A null then concatenates into the SQL as
		// the word null inside the quotes, so the query compares with the text 'null'. Java picks
		// this overload for String arguments and sqlText(Object) for other types.
		return text == null ? null : text.replace("'", "''");
	}
	//getall assist info
	public static List getFzhsByKmGUID(String kmGUID) {
		// Lists the active assistant lines of an account that have active item types, using the
		// V_GL_AccountLine body, whose aliases AL and AIT the appended clause relies on. Rows are
		// ordered by AIT.iStatus, and the text goes through the @filter[GL_Account] marker.
		DbSvr dbSvr = DbSvr.getDbService(null);
		//list_AcctLineBy_CAcctGUID
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1 and  AL.cAcctGUID='"
				+ sqlText(kmGUID) + "' order by AIT.iStatus";
		sql += " @filter[GL_Account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}
	//getall assist info
	public static List getAllAcctAssistInfo() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// All active assistant lines of all accounts, without @filter processing.
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1";
		return dbSvr.getListResult(sql);
	}
	//getall assist info
	public static List getFzhsByKmGUID(DbSvr dbSvr,String kmGUID) {
		// Same selection for one account on the caller's service, ordered by AIT.cCode. No @filter
		// marker is added, although the text still goes through SqlInfo.
		String sql = getPureSQLOfView("V_GL_AccountLine", dbSvr);
		sql += " where AL.iStatus=1 and AIT.iStatus=1 and AL.cAcctGUID='"
				+ sqlText(kmGUID) + "' order by AIT.cCode";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}
	//getOneFzhsItemByGUID
	public static Map getOneFzhsItemByGUID(String fzhsTableName, String fzhsGUID) {
		// Reads one row of an assistant table by GUID, with that table's @filter marker applied.
		// The table name is used as given in both the from clause and the marker, and the first
		// row or null is returned.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select tb.* from " + fzhsTableName + " tb where tb.cGUID='"
				+ sqlText(fzhsGUID) + "'";
		sql += " @filter[" + fzhsTableName + "]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			return lm.get(0);
		} else
			return null;
	}
	//getOneFzhsItemByGUID
	public static Map getOneFzhsItemByGUID(DbSvr dbSvr, String fzhsTableName, 
			String fzhsGUID) {
		String sql = "select tb.* from " + fzhsTableName + " tb where tb.cGUID='"
				+ sqlText(fzhsGUID) + "'";
		sql += " @filter[" + fzhsTableName + "]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			return lm.get(0);
		} else
			return null;
	}


    /**
     * 获取科目辅助账余额
     *
     * @param cGUID      科目的GUID
     * @param fzhsList   该科目所记录的辅助账的GUID
     * @param iYear      年
     * @param iMonth     月
     * @return Map
     */
    public static Map getAssistYe_old(String cGUID, List<Map> fzhsList, String iYear, String iMonth) {
        // Variant of the assistant balance that embeds values as quoted literals and returns raw
        // foreign sums (_F) and balance_F for every account, without the native-currency switch of
        // getAssistYe.
        DbSvr dbSvr = DbSvr.getDbService(null);
        StringBuffer sql = new StringBuffer();
        sql.append("select ab.*,")
                .append("(case WHEN a.iBalanceDir>0 AND ab.iInitAMT<>0 THEN '借' ")
                .append("WHEN a.iBalanceDir<0 AND ab.iInitAMT<>0 THEN '贷' ")
                .append("ELSE '平' END) AS initDir,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT + ab.iDebitAMT) - ab.iCreditAMT) ")
                .append("ELSE ((ab.iInitAMT - ab.iDebitAMT) + ab.iCreditAMT) ")
                .append("end) AS balance,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitAMT_F + ab.iDebitAMT_F) - ab.iCreditAMT_F) ")
                .append("ELSE ((ab.iInitAMT_F - ab.iDebitAMT_F) + ab.iCreditAMT_F) ")
                .append("end) AS balance_F,")
                .append("(case WHEN (a.iBalanceDir = 1) THEN ((ab.iInitQTY + ab.iDebitQTY) - ab.iCreditQTY) ")
                .append("ELSE ((ab.iInitQTY - ab.iDebitQTY) + ab.iCreditQTY) ")
                .append("end) AS balanceQTY,")
                .append("(case WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT>0)) ")
                .append("OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT<0)) ")
                .append("THEN '借' ")
                .append("WHEN ((a.iBalanceDir = 1) AND (ab.iInitAMT + ab.iDebitAMT - ab.iCreditAMT=0)) ")
                .append("OR ((a.iBalanceDir = -1) AND (ab.iInitAMT - ab.iDebitAMT + ab.iCreditAMT=0)) ")
                .append("THEN '平' ")
                .append("ELSE '贷' END) AS balDir")
                .append(" from")
                .append("(select cacctguid,")
                .append("sum(iInitAMT) as iInitAMT,sum(iInitAMT_F) as iInitAMT_F,sum(iInitQTY) as iInitQTY,")
                .append("sum(iDebitAMT) as iDebitAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iDebitQTY) as iDebitQTY,")
                .append("sum(iCreditAMT) as iCreditAMT,sum(iCreditAMT_F) as iCreditAMT_F,sum(iCreditQTY) as iCreditQTY,")
                .append("sum(iYearDebitAMT) as iYearDebitAMT,sum(iYearDebitAMT_F) as iYearDebitAMT_F,sum(iYearDebitQTY) as iYearDebitQTY,")
                .append("sum(iYearCreditAMT) as iYearCreditAMT,sum(iYearCreditAMT_F) as iYearCreditAMT_F,sum(iYearCreditQTY) as iYearCreditQTY")
                .append(" from gl_assistbook")
                .append(" where cacctguid='")
                .append(sqlText(cGUID))
                .append("' and iYear='").append(sqlText(iYear))
                .append("' and iMonth='").append(sqlText(iMonth)).append("'");
        // Each entry with a non-empty cAssistDataGUID filters on its first comma part, so
        // "g1,c1,n1" filters on g1.
        if(fzhsList!=null&&fzhsList.size()>0) {
            for (Map m : fzhsList) {
                if(m.get("cAssistDataGUID")!=null&& !"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",")!=null&&m.get("cAssistDataGUID").toString().split(",")[0]!=null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }else if(m.get("cAssistDataGUID")!=null&& !"".equals(m.get("cAssistDataGUID").toString())&&m.get("cAssistDataGUID").toString().split(",")!=null&&m.get("cAssistDataGUID").toString().split(",").length==1) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString())).append("'");
                }
            }
        }
        // The inner query is grouped by account only and joined back to GL_Account for
        // iBalanceDir, the same arrangement as getAssistYe.
        sql.append(" group by cacctguid) ab LEFT OUTER JOIN GL_Account a ON ab.cAcctGUID = a.cGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 获取科目余额
     *
     * @param cGUID  科目的GUID
     * @param iYear  年
     * @param iMonth 月
     * @return Map
     */
    public static Map getKmYe_old(String cGUID, String iYear, String iMonth) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // Reads the account-book row of an account and period, with year and month quoted as text.
        String sql = "select * from v_gl_ab_acctbook where cAcctGUID='" + sqlText(cGUID) + "' and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取未记账金额
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证编号
     * @param cvoutypeguid 凭证类型GUID
     */
    public static Map getWjzJeBfVouDate_old(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        // Variant of the unposted sum for one account up to a voucher's position, with no period
        // lower bound and with values embedded as literals. It returns raw foreign sums whatever
        // the account's currency.
        DbSvr dbSvr = DbSvr.getDbService(null);
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT,sum(iDebitAMT_F) as iDebitAMT_F,sum(iCreditAMT_F) as iCreditAMT_F,sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY  from v_gl_voucherline where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        // The account GUID literal is left open here. Every branch that follows starts with a
        // quote that closes it, so a new branch must begin the same way or the SQL breaks.
        sql.append(" iStatus=1 and (cPosterGUID is null) and cAcctGUID='")
                .append(sqlText(cGUID));
        // Blank, "null" and "undefined" count as no type or no code, and a Java null throws at
        // trim. Without a code the whole voucher date counts. With a code, lines on that date need
        // a smaller numeric code; with a type as well, only lines of that type are compared by
        // code, while lines of other types on that date all count.
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                //以下代码为未记账金额根据编号排序
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and cast(cvoucode as integer)<'").append(sqlText(ccode)).append("'))");
            }
        }else {//以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 根据凭证日期获取未记账
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证编号
     * @param cvoutypeguid 凭证类型GUID
     */
    public static Map getWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        // Sums unposted amounts of one account from the start of the period containing dVouDate up
        // to the voucher's position on that date. getPeriodM supplies the period; a date outside
        // every leaf period makes periodM null, and the next line then throws
        // NullPointerException. Foreign sums are returned only for accounts whose currency is not
        // native.
        DbSvr dbSvr = DbSvr.getDbService(null);
        //获取选择日期所在的会计期间
        Map periodM = getPeriodM(dVouDate);
        // dbegindate is turned into text and cut at the first space, so a value like yyyy-mm-dd
        // hh:mm:ss becomes yyyy-mm-dd, matching the convert style 23 text it is compared with.
        String beginDate = periodM.get("dbegindate").toString().split(" ")[0];
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        // Anything other than "1" or empty becomes "0". An account without a currency, or with the
        // native one, stays "1", and the CASE on that literal then returns 0 for the foreign
        // columns.
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(iDebitAMT) as iDebitAMT,sum(iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(iDebitQTY) as iDebitQTY,sum(iCreditQTY) as iCreditQTY  from v_gl_voucherline where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        // The begin-date literal is left open and is closed by the leading quote of whichever
        // branch follows, as in getWjzJeBfVouDate_old.
        sql.append(" iStatus=1 and (cPosterGUID is null) and cAcctGUID='")
                .append(sqlText(cGUID)).append("' and convert(varchar(100),dVouDate,23)>='")
                .append(sqlText(beginDate));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据选择会计期间的开头到收取日期结束
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                //以下代码为未记账金额根据编号排序
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and cast(cvoucode as integer)<'").append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        if(fzhsList!=null&&fzhsList.size()>0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and ").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 根据凭证日期获取会计期间
     *
     * @param dVouDate  凭证日期
     * @return Map
     */
    public static Map getPeriodM(String dVouDate) {
        // Finds leaf periods whose range contains the date. Unlike getPeriod, there is no top 1
        // and no cutting of a time part, and the date is embedded with its quotes doubled.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from GL_Period where iLeaf=1 and dbegindate<='" + sqlText(dVouDate) + "' and denddate>='" + sqlText(dVouDate) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取当前凭证录入页面默认的会计期间
     *
     * @return Map
     */
    public static Map getCurrentPeriodM() {
        // Resolves the default period of the voucher entry page. Named query vouInit.getCurrPeriod
        // supplies year and month, and when either is missing a CodeException with key
        // finance_gl_voucher.common.glsystemnotopen is thrown. Otherwise the leaf GL_Period row of
        // that year and month is returned.
        DbSvr dbSvr = DbSvr.getDbService(null);
        Map currPeriodM = dbSvr.queryIdFirstRow("vouInit.getCurrPeriod", new Object[]{});
        String iYear = "";
        String iMonth = "";
        if (currPeriodM != null && currPeriodM.get("iyear") != null && currPeriodM.get("imonth") != null) {
            iYear = currPeriodM.get("iyear").toString();
            iMonth = currPeriodM.get("imonth").toString();
        } else {
            throw new CodeException("finance_gl_voucher.common.glsystemnotopen");
        }
        String sql = "select * from GL_Period where iLeaf=1 and iyear='" + sqlText(iYear) + "' and imonth='" + sqlText(iMonth) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证日期获取会计期间
     *
     * @param dbSvr     数据库服务
     * @param dVouDate  凭证日期
     * @return Map
     */
    public static Map getPeriodM(DbSvr dbSvr, String dVouDate) {
        // This overload uses the caller's service.
        String sql = "select * from GL_Period where iLeaf=1 and dbegindate<='" + sqlText(dVouDate) + "' and denddate>='" + sqlText(dVouDate) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 获取当前科目在该凭证之前的未记账合计，不限定会计期间
     *
     * @param cGUID  科目的guid
     * @param fzhsList  科目所记录的辅助guid的list
     * @param dVouDate  凭证的会计日期
     * @param pzGUID    凭证的GUID
     * @param ccode     凭证的凭证编号
     * @param cvoutypeguid  凭证类型GUID
     */
    public static Map getAllWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        // Like getWjzJeBfVouDate but with no period lower bound: every unposted line of the
        // account before the voucher's position counts, and the query joins gl_voucher as b.
        // Column references carry the a. prefix, the assistant columns included.
        DbSvr dbSvr = DbSvr.getDbService(null);
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        // Foreign sums come from the CASE on the normalised iNative literal, so they are 0 for
        // native-currency accounts and for accounts without a currency.
        sql.append("select sum(a.iDebitAMT) as iDebitAMT,sum(a.iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(a.iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(a.iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(a.iDebitQTY) as iDebitQTY,sum(a.iCreditQTY) as iCreditQTY  from v_gl_voucherline a left join gl_voucher b on b.cguid=a.cvouguid where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" a.cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        sql.append(" a.iStatus=1 and (a.cPosterGUID is null) and a.cAcctGUID='")
                .append(sqlText(cGUID));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据凭证编号排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate)).append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((a.cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or a.cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and a.").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append(" group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 获取当前科目的凭证本年未记账合计
     *
     * @param cGUID      科目的guid
     * @param fzhsList   科目所记录的辅助guid的list
     * @param dVouDate   凭证的会计日期
     * @param pzGUID     凭证的GUID
     * @param ccode      凭证的凭证编号
     * @param cvoutypeguid   凭证类型GUID
     */
    public static Map getAllBnWjzJeBfVouDate(String cGUID, List<Map> fzhsList, String dVouDate, String pzGUID, String ccode, String cvoutypeguid) {
        // Unposted sum of one account within the voucher's accounting year, up to its position on
        // its date. The year comes from getPeriod. When the date lies in no leaf period, the year
        // condition is left out and the sum covers all years, as in getAllWjzJeBfVouDate.
        DbSvr dbSvr = DbSvr.getDbService(null);
        Map periodM = getPeriod(dVouDate);
        String iYear = periodM == null ? "" : MapUtils.getString(periodM, "iyear", "");
        //查询科目的币种id  1:本币  0:外币
        String sqlForCurrency = "select iNative from gl_currency where cGUID=(select cCurGUID from gl_account where cGUID='" + sqlText(cGUID) + "')";
        Map iNativeMap = dbSvr.getOneRecorder(sqlForCurrency);
        String iNative = iNativeMap != null && iNativeMap.get("iNative") != null ? iNativeMap.get("iNative").toString() : "";
        if (!("1".equals(iNative)) && !("".equals(iNative))) {
            iNative = "0";
        }else {
            iNative = "1";
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select sum(a.iDebitAMT) as iDebitAMT,sum(a.iCreditAMT) as iCreditAMT," +
                "case '"+iNative+"' when '0' then sum(a.iDebitAMT_F) else 0 end as iDebitAMT_F," +
                "case '"+iNative+"' when '0' then sum(a.iCreditAMT_F) else 0 end as iCreditAMT_F," +
                "sum(a.iDebitQTY) as iDebitQTY,sum(a.iCreditQTY) as iCreditQTY  from v_gl_voucherline a left join gl_voucher b on b.cguid=a.cvouguid where");
        if (pzGUID != null && pzGUID.trim().length() > 0) {
            sql.append(" a.cVouGUID!='").append(sqlText(pzGUID)).append("' and");
        }
        sql.append(" a.iStatus=1 and (a.cPosterGUID is null) and a.cAcctGUID='")
                .append(sqlText(cGUID));
        if ("".equals(cvoutypeguid.trim()) || "null".equals(cvoutypeguid) || "undefined".equals(cvoutypeguid)) {
            //以下代码为未记账金额根据凭证编号排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            } else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate)).append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode)).append("'))");
            }
        }else {
            //以下代码为未记账金额根据凭证类型排序
            if ("".equals(ccode.trim()) || "null".equals(ccode) || "undefined".equals(ccode)) {
                sql.append("' and convert(varchar(100),a.dVouDate,23)<='")
                        .append(sqlText(dVouDate)).append("' ");
            }else {
                sql.append("' and (convert(varchar(100),a.dVouDate,23)<'")
                        .append(sqlText(dVouDate)).append("' ");
                sql.append(" or (convert(varchar(100),a.dVouDate,23)='")
                        .append(sqlText(dVouDate))
                        .append("' and ((a.cvoutypeguid='")
                        .append(sqlText(cvoutypeguid))
                        .append("' and cast(cvoucode as integer)<'")
                        .append(sqlText(ccode))
                        .append("') or a.cvoutypeguid!='")
                        .append(sqlText(cvoutypeguid))
                        .append("')))");
            }
        }

        // b.iyear belongs to the joined gl_voucher header, so lines are limited by their voucher's
        // year.
        if (!"".equals(iYear)) {
            sql.append(" and b.iyear='")
                    .append(sqlText(iYear)).append("' ");
        }

        if (fzhsList != null && fzhsList.size() > 0) {
            for (Map m : fzhsList) {
                if (m.get("cAssistDataGUID") != null && !"".equals(m.get("cAssistDataGUID").toString())
                        && m.get("cAssistDataGUID").toString().split(",") != null
                        && m.get("cAssistDataGUID").toString().split(",")[0] != null) {
                    sql.append(" and a.").append(sqlName(m.get("cAssistFieldName"))).append("='").append(sqlText(m.get("cAssistDataGUID").toString().split(",")[0])).append("'");
                }
            }
        }
        sql.append("group by cAcctGUID");
        return dbSvr.getOneRecorder(sql.toString());
    }

    /**
     * 判断选中的凭证类型能否断号 判断该账套该凭证类型下是否为首次做账 返回值大于0为非首次
     *
     * @param iYear 年
     * @param iMonth 月
     * @param pzlx 凭证类型guid
     * @return Map
     */
    public static Map ifVoucherBreak(String iYear, String iMonth, String pzlx) {
        // Counts status 1 and status 2 vouchers of one period and type and reports the largest
        // numeric code. A type with no such vouchers gives voucount 0 and a null maxcode; a
        // non-numeric cCode makes the cast fail in the database.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select count(*) as voucount,max(cast(cCode as integer)) as maxcode from gl_voucher where (iStatus=1 or iStatus=2)  and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "' and cVouTypeGUID='" + sqlText(pzlx) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 判断选中的凭证类型能否断号 判断该账套该凭证类型下是否为首次做账 返回值大于0为非首次
     *
     * @param dbSvr 数据库服务
     * @param iYear 年
     * @param iMonth 月
     * @param pzlx 凭证类型guid
     * @return Map
     */
    public static Map ifVoucherBreak(DbSvr dbSvr, String iYear, String iMonth, String pzlx) {
        String sql = "select count(*) as voucount,max(cast(cCode as integer)) as maxcode from gl_voucher where (iStatus=1 or iStatus=2)  and iYear='" + sqlText(iYear) + "' and iMonth='" + sqlText(iMonth) + "' and cVouTypeGUID='" + sqlText(pzlx) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证类型的GUID获取当前凭证类型
     *
     * @param cGUID 凭证类型的GUID
     * @return Map
     */
    public static Map getVouTypeByGUID(String cGUID) {
        // Reads a voucher type by GUID, with the GUID embedded as a quoted literal.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_voucherType where cGUID='" + sqlText(cGUID) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * 根据凭证类型的GUID获取当前凭证类型
     *
     * @param dbSvr 数据库服务
     * @param cGUID 凭证类型的GUID
     * @return Map
     */
    public static Map getVouTypeByGUID(DbSvr dbSvr, String cGUID) {
        String sql = "select * from gl_voucherType where cGUID='" + sqlText(cGUID) + "'";
        return dbSvr.getOneRecorder(sql);
    }

    /**
     * Object form of the quote doubler. String.valueOf turns null into the text null before quotes
     * are doubled, so unlike sqlText(String) it never returns null.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Accepts only identifiers made of letters, digits and underscores that do not start with a
     * digit, such as cdeptguid. Anything else, such as a name with a space or a dot, throws
     * IllegalArgumentException. A null name becomes the text null, which matches the pattern.
     */
    private static String sqlName(Object name) {
        String text = String.valueOf(name);
        if (!text.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException(text);
        }
        return text;
    }




    /**
     * 查找单据分录对应的现金流量
     *
     * @param vouLineGUID
     * @return
     */
    public static List<Map> getXjllOfVouLine(String vouLineGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // Lists the cash-flow rows of one voucher line with display names. cOppAcctGUID is read as
        // row numbers, a dash, then an account GUID: for 3-<guid>, iOppRows is 3 and the text
        // after the first dash is joined to gl_account. A charindex below 2 covers both no dash
        // (0) and a leading dash (1), giving iOppRows null. The sub-item name comes from a
        // correlated lookup, and iCashFlowAMT is cast to float.
        String sql = "select ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID " +
                " where cVouLineGUID=?";
        return dbSvr.getListResult(sql, new Object[]{vouLineGUID});
    }

    /**
     * 查找所有单据分录对应的现金流量
     * @return
     */
    public static List<Map> getXjllOfAllVL() {
        DbSvr dbSvr = DbSvr.getDbService(null);
        // Same columns for every cash-flow row of every line, plus cVouLineGUID, so callers such
        // as getVouLineList can group the rows by line.
        String sql = "select gvc.cVouLineGUID, ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID ";
        return dbSvr.getListResult(sql);
    }

    /**
     * 通过DBSVR查找单据分录对应的现金流量
     *
     * @param dbSvr
     * @param vouLineGUID
     * @return
     */
    public static List<Map> getXjllOfVouLine(DbSvr dbSvr, String vouLineGUID) {
        // Same query as getXjllOfVouLine(String), on the caller's service.
        String sql = "select ga.cName as cOppAcctName, gcf.cName as iCashItemName,case when gvc.cCashSubItemGUID is null then null else (select cName from GL_CashflowItem gcfim WHERE  gcfim.cguid=gvc.cCashSubItemGUID) end as iCashSubItemName,case when gvc.cOppAcctGUID is null then null when gvc.cOppAcctGUID='' then null " +
                "when charindex('-',gvc.cOppAcctGUID)<2 then null else substring(gvc.cOppAcctGUID,1,charindex('-',gvc.cOppAcctGUID)-1) end as iOppRows,gvc.iRows,gvc.cOppAcctGUID,gvc.cCashItemGUID,gvc.cCashSubItemGUID,cast (gvc.iCashFlowAMT as float) as iCashFlowAMT  from GL_VoucherLineCashflow gvc " +
                " left join gl_account ga on ga.cguid=  substring(gvc.cOppAcctGUID,charindex('-',gvc.cOppAcctGUID)+1,LEN(gvc.cOppAcctGUID)-charindex('-',gvc.cOppAcctGUID))" +
                " left join GL_CashflowItem gcf on gcf.cGUID=gvc.cCashItemGUID " +
                " where cVouLineGUID=?";
        return dbSvr.getListResult(sql, new Object[]{vouLineGUID});
    }

    public static List getKmCodeByGUIDList(String guidList) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select a.cCode from gl_account a where a.cGUID in(" + guidList + ")";
        sql += " @filter[gl_account]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }

    /**
     * Same query on the service chosen by accountID.
     */
    public static List getKmCodeByGUIDList(String accountID, String guidList) {
        DbSvr dbSvr = DbSvr.getDbService(accountID);
        String sql = "select a.cCode from gl_account a where a.cGUID in(" + guidList + ")";
        sql += " @filter[gl_account]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }


    /**
     * 单据审核
     */
    public static void auditVoucher(String userId, String date, String cGUID, String cAuditMemo,
                                    int auditPass, String GL_ChaqueControl,
                                    String GL_IsTimeCheck, String GL_IsVoucherAutoPost, String iTranType) {


        // Packs the audit arguments into a DataMsgBus under action audit and hands it to the
        // private overload, which reads them back by the same key names, so the keys must match on
        // both sides.
        DataMsgBus dataMsgBus = new DataMsgBus();
        dataMsgBus.setNewAction("audit");
        dataMsgBus.send("cAuditMemo", cAuditMemo);
        dataMsgBus.send("auditPass", auditPass);
        dataMsgBus.send("date", date);
        dataMsgBus.send("userId", userId);
        dataMsgBus.send("cGUID", cGUID);
        dataMsgBus.send("GL_ChaqueControl", GL_ChaqueControl);
        dataMsgBus.send("GL_IsTimeCheck", GL_IsTimeCheck);
        dataMsgBus.send("GL_IsVoucherAutoPost", GL_IsVoucherAutoPost);
        dataMsgBus.send("iTranType", iTranType);
        auditVoucher(dataMsgBus);

    }


    /**
     * Writes the audit result, restamps the voucher's lines and commits. When the audit passed, it
     * may then run automatic reconciliation per line and post the voucher. Every value is read
     * with toString, so a missing key throws NullPointerException.
     */
    private static void auditVoucher(DataMsgBus dataMsgBus) {
        DbSvr dbSvr = DbSvr.getDbService(null);

        // 从消息总线里获取
        String timeStamp = String.valueOf(System.nanoTime());
        String cAuditMemo = dataMsgBus.getValue("cAuditMemo").toString();
        int auditPass = Integer.parseInt(dataMsgBus.getValue("auditPass").toString());
        String date = dataMsgBus.getValue("date").toString();
        String userId = dataMsgBus.getValue("userId").toString();
        String cGUID = dataMsgBus.getValue("cGUID").toString();
        String GL_IsTimeCheck = dataMsgBus.getValue("GL_IsTimeCheck").toString();
        String GL_IsVoucherAutoPost = dataMsgBus.getValue("GL_IsVoucherAutoPost").toString();
        Prefer.get("GL_IsAutoPos");
        Integer.parseInt(dataMsgBus.getString("iTranType") == null ? "10" : dataMsgBus.getString("iTranType"));

        String sql = "update gl_voucher set cAuditorGUID=?,dAuditDate=?,cAuditMemo=?,iAuditStatus=?,cTimeStamp=? where cGUID=?";
        // The first slot starts as userId and is then reassigned: auditPass 1 keeps the user as
        // auditor, and any other value stores null. A failed audit therefore clears cAuditorGUID
        // while still writing date, memo and status.
        Object[] obj = {userId, VouCommonTool.getSqlDate(date), cAuditMemo, auditPass, timeStamp, cGUID};
        obj[0] = auditPass == 1 ? userId : null;   //审核未通过
        // The SQL types, in placeholder order, bind the date as DATE and the pass flag as
        // SMALLINT.
        int[] fieldType = {Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR};
        dbSvr.update(sql, obj, fieldType);

        String sql_l = "update gl_voucherline set cTimeStamp=?" +
                " where cVouGUID=?";
        dbSvr.update(sql_l, new Object[]{timeStamp, cGUID});
        // The audit is committed before reconciliation and posting, so a later failure in the
        // AutoCheck call does not undo the audit.
        dbSvr.commit();

        if (auditPass == 1) {
            if (GL_IsTimeCheck.equals("y") || GL_IsTimeCheck.equals("true")) {//选中”自动对账“,并且审核通过，自动核销
                // Reconciliation reloads the voucher's lines through getVoucherLineByGUID without
                // cash flow; that loader also supplies account flags such as iContact and
                // iBalanceDir.
                List<Map> VL = Util.getVoucherLineByGUID(cGUID, false);
                if (VL != null && VL.size() > 0) {
                    for (Map vlMap : VL) {
                        int iContact = Integer.parseInt(vlMap.get("iContact").toString());
                        int iBalanceDir = Integer.parseInt(vlMap.get("iBalanceDir").toString());
                        Double iDebitAMT = Double.parseDouble(vlMap.get("iDebitAMT").toString());
                        Double iCreditAMT = Double.parseDouble(vlMap.get("iCreditAMT").toString());
                        String vl_cGUID = vlMap.get("cGUID").toString();
                        String cAcctCode = vlMap.get("cAcctCode").toString();
                        String cCurGUID = vlMap.get("cCurGUID").toString();
                        String hxTime = new java.sql.Timestamp(System.currentTimeMillis()).toString();
                        String cTranNo = null;

                        if (vlMap.get("cTranNo") != null) {
                            cTranNo = (String) vlMap.get("cTranNo");
                        }

                        // Only lines with iContact 1 whose amount runs against the account's
                        // balance direction are reconciled. iBalanceDir 1 with debit 0 and credit
                        // 50 gives 1*(0-50) = -50, below zero, so that line qualifies; a debit on
                        // the same account gives a positive product and is skipped.
                        if (iContact == 1 && iBalanceDir * (iDebitAMT - iCreditAMT) < 0) {
                            String GL_IsCheckCodeEqu = Util.getCS("GL_IsCheckCodeEqu");
                            //取科目辅助核算
                            List fzhs = Util.getFzhsByKmGUID(vlMap.get("cAcctGUID").toString());

                            boolean first = true;
                            String fzhsStr = "";
                            // The account's assistant field names are joined with commas in query
                            // order, without a trailing comma.
                            if (fzhs != null && fzhs.size() > 0) {
                                for (int j = 0; j < fzhs.size(); j++) {
                                    Map fM = (Map) fzhs.get(j);
                                    if (first) {
                                        fzhsStr += fM.get("cIDFieldName");
                                        first = false;
                                    } else {
                                        fzhsStr += "," + fM.get("cIDFieldName");
                                    }
                                }
                            }
                            // Replacing GUID with Code turns x1GUID,x2GUID into x1Code,x2Code, the
                            // form passed to the procedure. The replacement is case-sensitive, so
                            // a lower-case guid suffix stays as it is.
                            fzhsStr = fzhsStr.replaceAll("GUID", "Code");
                            String hxcl = "";
                            String whereItem = "";
                            // With GL_IsCheckCodeEqu on (y or true) and a non-empty transaction
                            // number, the procedure is called with mode 31 and a cTranNo
                            // condition; otherwise it is called with mode 33 and a cEntryGUID
                            // condition on this line.
                            if ((GL_IsCheckCodeEqu.equals("y") || GL_IsCheckCodeEqu.equals("true")) && cTranNo != null && !cTranNo.equals("")) {
                                hxcl = "31";
                                // whereItem ends up inside a quoted procedure argument and is
                                // itself SQL, so its value is escaped twice and wrapped in doubled
                                // quotes. For cTranNo ab'c the value becomes ab''''c and whereItem
                                // becomes and cTranNo=''ab''''c''. The exec literal turns each
                                // pair back into one quote, so the procedure receives and
                                // cTranNo='ab''c', which compares with ab'c.
                                whereItem = " and cTranNo=''" + escapeSqlLiteral(escapeSqlLiteral(cTranNo)) + "''";
                            } else {
                                hxcl = "33";
                                whereItem = " and cEntryGUID=''" + escapeSqlLiteral(escapeSqlLiteral(vl_cGUID)) + "''"; //加/如果字段中包含单引号,则单引号需要再加单引号；
                            }
                            try {
                                StringBuffer sqltemp = new StringBuffer();
                                sqltemp.append("exec p_GL_AcctCheck_AutoCheck");
                                sqltemp.append(" '" + hxcl + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(cAcctCode) + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(cCurGUID) + "'");
                                // whereItem is appended without another escape because its quotes
                                // are already doubled for this literal.
                                sqltemp.append(",'" + whereItem + "'");
                                sqltemp.append(",'" + escapeSqlLiteral(fzhsStr) + "'");
                                sqltemp.append(",null");
                                sqltemp.append(",'" + "system" + "'");
                                sqltemp.append(",'" + hxTime + "'");
                                System.out.println("审核调用核销:" + sqltemp.toString());
                                dbSvr.update(sqltemp.toString());
                                dbSvr.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new CodeException("ex008", new String[]{cTranNo});
                            }
                        }
                    }
                }
            }
            //审核、记账一体: 审核通过后自动记账
            if (GL_IsVoucherAutoPost.equals("y") || GL_IsVoucherAutoPost.equals("true")) {
                postVoucher(cGUID, userId);
            }
        }
    }

    /**
     * 根据单据号码，获取分录
     *
     * @param cGUID
     * @param xjllFlag 是否查询分录对应的现金流量
     * @return
     */
    public static List getVoucherLineByGUID(String cGUID, boolean xjllFlag) {
        // Loads the lines of one voucher with account, currency, unit, settlement and assistant
        // names. The first query finds which assistant tables the voucher's accounts use. Each of
        // those tables gets its own LEFT JOIN and three output columns, and the finished SQL goes
        // through the @filter marker for GL_Account and every joined table.
        DbSvr dbSvr = DbSvr.getDbService(null);

        // 判断是否存在辅助核算
        StringBuffer acctItemTableSql = new StringBuffer()
                .append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
                .append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
                .append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
                .append(" where vl.cVouGUID=?");
        // Each distinct pair of table name and id field gives one join, so two fields that point
        // to the same table still get separate joins with different alias numbers.
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString(), new Object[]{cGUID});

        StringBuffer drs = new StringBuffer("");
        StringBuffer selectitems = new StringBuffer(
                " v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows," +
                        "  VL.cAcctGUID, VL.cAcctGUID as assist,  VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay," +
                        "  t4.cCode + '-' + V.cCode AS VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID," +
                        "  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F," +
                        "  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID," +
                        "  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  VL.dTranDate,  120) AS dTranDate," +
                        "  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  VL.cCashSubItemGUID,  VL.iStatus," +
                        "  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  VL.iSingle," +
                        "  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode," +
                        "  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,  A.iCash," +
                        "  A.iBank,  A.iContact,  A.iCashFlow,  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName," +
                        "  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative");

        // The base statement is written with SELECT * as a placeholder, and the * is later
        // replaced by the built column list, so no other * may appear in this text.
        StringBuffer sql = new StringBuffer(
                "SELECT * FROM  GL_VoucherLine VL INNER  JOIN GL_Voucher V" +
                        "  ON VL.cVouGUID = V.cGUID" +
                        "  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID" +
                        " LEFT  JOIN GL_Account A  ON VL.cAcctGUID = A.cGUID" +
                        " LEFT  JOIN GL_Currency C  ON VL.cCurGUID = C.cGUID" +
                        " LEFT  JOIN CM_Unit U  ON VL.cUOMGUID = U.cGUID" +
                        " LEFT  JOIN CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID" +
                        " LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID " +
                        "from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        drs.append("GL_Account");
        System.currentTimeMillis();
        int abbLabel = 0;
        // Rows without a table name are skipped and do not advance the counter, so aliases are
        // numbered 1, 2, 3 over the joined tables only.
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                // Each join aliases the table as its abbreviation plus the counter, for example
                // CM_DEPARTMENT as d1, and matches vl.<id field> to that alias's cGUID. Table
                // names are upper-cased here, and getAbbreviation compares without regard to case.
                sql.append(" LEFT JOIN ")
                        .append(tablename).append(" ").append(getAbbreviation(tablename))
                        .append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID");
                drs.append(",").append(tablename);
                // Three columns come from each joined table: its cGUID under the id field name,
                // its cCode under that name with GUID replaced by Code, and its cName with GUID
                // replaced by Name, giving for example x1GUID, x1Code and x1Name.
                selectitems.append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
            }
        }
        // String.replace swaps every * in the base SQL for the column list built above.
        String ssql = sql.toString().replace("*", selectitems.toString());
        // The voucher GUID is embedded with its quotes doubled, and lines come back in iRows
        // order.
        ssql += " where vl.cVouGUID='" + escapeSqlLiteral(cGUID) + "'";
        ssql += " order by vl.iRows";
        ssql += " @filter[" + drs.toString() + "]";
        Eso e = new SqlInfo(ssql).getEso(null);
        List<Map> vlList = dbSvr.executeQuery(e);
        // With xjllFlag, each line gets its cash-flow rows under XJLL, one query per line; lines
        // without cash flow get no XJLL key at all.
        if (xjllFlag) {
            if (vlList != null && vlList.size() > 0) {
                for (Map m : vlList) {
                    if (xjllFlag) {
                        List<Map> XJLL = Util.getXjllOfVouLine(m.get("cGUID").toString());
                        if (XJLL != null && XJLL.size() > 0) {
                            m.put("XJLL", XJLL);
                        }
                    }
                }
            }
        }

        return vlList;
    }


    /**
     * 根据单据号码，获取分录
     * 通过外部的dbSvr获取
     *
     * @param cGUID
     * @param xjllFlag 是否查询分录对应的现金流量
     * @return
     */
    public static List getVoucherLineByGUID(DbSvr dbSvr, String cGUID, boolean xjllFlag) {
        // Same construction as getVoucherLineByGUID(String, boolean) on a given service, with a
        // null service replaced by the default one; the cash-flow lookups also use that service.
        if (dbSvr == null)
            dbSvr = DbSvr.getDbService(null);

        // 判断是否存在辅助核算
        StringBuffer acctItemTableSql = new StringBuffer()
                .append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
                .append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
                .append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
                .append(" where vl.cVouGUID=?");
        List<Map> tables = dbSvr.getListResult(acctItemTableSql.toString(), new Object[]{cGUID});

        StringBuffer drs = new StringBuffer("");
        StringBuffer selectitems = new StringBuffer(
                " v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows," +
                        "  VL.cAcctGUID, VL.cAcctGUID as assist,  VL.cAcctDispName,  DATEPART([day],  V.dVouDate) AS iDay," +
                        "  t4.cCode + '-' + V.cCode AS VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID," +
                        "  VL.iCurRate,  VL.iCheckAMT_F,  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,  VL.iDebitAMT_F," +
                        "  VL.iDebitAMT,  VL.iCreditAMT,  VL.iCreditAMT_F,  VL.cUOMGUID,  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID," +
                        "  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,  CONVERT(varchar(10),  VL.dTranDate,  120) AS dTranDate," +
                        "  CONVERT(varchar(10),  VL.dExpDate,  120) AS dExpDate,  VL.cCashItemGUID,  VL.cCashSubItemGUID,  VL.iStatus," +
                        "  VL.cDefine1,  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,  VL.iCashFlowAMT,  VL.iSingle," +
                        "  VL.cCashAcctOpp,  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode," +
                        "  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,  A.iBalanceDir,  A.iCash," +
                        "  A.iBank,  A.iContact,  A.iCashFlow,  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName," +
                        "  C.cCode AS cCurCode,  C.cName AS cCurName,  C.iNative");

        StringBuffer sql = new StringBuffer(
                "SELECT * FROM  GL_VoucherLine VL INNER  JOIN GL_Voucher V" +
                        "  ON VL.cVouGUID = V.cGUID" +
                        "  INNER  JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID" +
                        " LEFT  JOIN GL_Account A  ON VL.cAcctGUID = A.cGUID" +
                        " LEFT  JOIN GL_Currency C  ON VL.cCurGUID = C.cGUID" +
                        " LEFT  JOIN CM_Unit U  ON VL.cUOMGUID = U.cGUID" +
                        " LEFT  JOIN CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID" +
                        " LEFT  JOIN(select DISTINCT(cAcctGUID) as cAcctGUID " +
                        "from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
        drs.append("GL_Account");
        System.currentTimeMillis();
        int abbLabel = 0;
        if (tables != null && tables.size() > 0) {
            for (Map m : tables) {
                if (m.get("cSQLTableName") == null) {
                    continue;
                }
                abbLabel++;
                String tablename = m.get("cSQLTableName").toString().toUpperCase();
                sql.append(" LEFT JOIN ")
                        .append(tablename).append(" ").append(getAbbreviation(tablename))
                        .append(abbLabel + " on vl.").append(m.get("cIDFieldName")).append("=").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID");
                drs.append(",").append(tablename);
                selectitems.append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cGUID as ").append(m.get("cIDFieldName"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cCode as ").append(m.get("cIDFieldName").toString().replace("GUID", "Code"))
                        .append(",").append(getAbbreviation(tablename))
                        .append(abbLabel + ".cName as ").append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
            }
        }
        String ssql = sql.toString().replace("*", selectitems.toString());
        ssql += " where vl.cVouGUID='" + escapeSqlLiteral(cGUID) + "'";
        ssql += " order by vl.iRows";
        ssql += " @filter[" + drs.toString() + "]";
        Eso e = new SqlInfo(ssql).getEso(null);
        List<Map> vlList = dbSvr.executeQuery(e);

        if (xjllFlag) {
            if (vlList != null && vlList.size() > 0) {
                for (Map m : vlList) {
                    if (xjllFlag) {
                        List<Map> XJLL = Util.getXjllOfVouLine(dbSvr, m.get("cGUID").toString());
                        if (XJLL != null && XJLL.size() > 0) {
                            m.put("XJLL", XJLL);
                        }
                    }
                }
            }
        }

        return vlList;
    }

    /**
     * Doubles single quotes and returns null unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }




    /**
     * Maps the listed assistant and base tables to the alias prefixes used by
     * getVoucherLineByGUID. The comparison ignores case, and any other name gets an empty prefix,
     * which leaves only the counter as the alias.
     */
    public static String getAbbreviation(String tablename) {
        if ("CM_Customer".equalsIgnoreCase(tablename)) {
            return "B";
        }
        if ("CM_Department".equalsIgnoreCase(tablename)) {
            return "d";
        }
        if ("CM_Employee".equalsIgnoreCase(tablename)) {
            return "e";
        }
        if ("CM_Supplier".equalsIgnoreCase(tablename)) {
            return "p";
        }
        if ("GL_AcctIItemType00001".equalsIgnoreCase(tablename)) {
            return "ait1";
        }
        if ("GL_AcctIItemType00002".equalsIgnoreCase(tablename)) {
            return "ait2";
        }
        if ("GL_AcctIItemType00003".equalsIgnoreCase(tablename)) {
            return "ait3";
        }
        if ("GL_AcctIItemType00004".equalsIgnoreCase(tablename)) {
            return "ait4";
        }
        if ("GL_AcctIItemType00005".equalsIgnoreCase(tablename)) {
            return "ait5";
        }
        if ("GL_AcctIItemType00006".equalsIgnoreCase(tablename)) {
            return "ait6";
        }
        if ("GL_AcctIItemType00007".equalsIgnoreCase(tablename)) {
            return "ait7";
        }
        if ("GL_AcctIItemType00008".equalsIgnoreCase(tablename)) {
            return "ait8";
        }
        if ("GL_AcctIItemType00009".equalsIgnoreCase(tablename)) {
            return "ait9";
        }
        if ("GL_AcctIItemType00010".equalsIgnoreCase(tablename)) {
            return "ait10";
        }
        if ("CM_Material".equalsIgnoreCase(tablename)) {
            return "aitM";
        }
        if ("CM_Storehouse".equalsIgnoreCase(tablename)) {
            return "aitS";
        }
        if ("GL_REVEOUTACCTTYPE".equalsIgnoreCase(tablename)) {
            return "R";
        }
        if ("CM_Project".equalsIgnoreCase(tablename)) {
            return "pro";
        }
        return "";
    }

    /**
     * Clears auditor, audit date, memo and status for a batch of vouchers and restamps their
     * lines. One timestamp and one parameter list serve both batch updates, because both
     * statements take the timestamp and the voucher GUID in that order. Nothing is committed here.
     */
    public static void unAuditVoucher(List<String> cGUIDs) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String mainSQL = "update gl_voucher set cAuditorGUID=null,dAuditDate=null,cAuditMemo=null,iAuditStatus=0,cTimeStamp=? where cGUID=?";
        String subSQL = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
        List<Object[]> param = new ArrayList<Object[]>();
        for (String cguid : cGUIDs) {
            Object[] p = { timeStamp, cguid };
            param.add(p);
        }
        dbSvr.batchUpdate(mainSQL, param);
        dbSvr.batchUpdate(subSQL, param);
    }

    /**
     * Settlement mode by GUID.
     */
    public static Map getJsfsByGUID(String cGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from CA_SettleMode where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { cGUID });
    }

    public static Map getJsfsByGUID(DbSvr dbSvr, String cGUID) {
        String sql = "select * from CA_SettleMode where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { cGUID });
    }

    /**
     * Marks a voucher as handled by the cashier and may then import it into CA. The import runs
     * when the bank or cash tally preference is y, the CA subsystem has a CO_SysInit row, the
     * voucher's cSysType is not CA, and none of its lines is imported yet.
     */
    public static void cashierVoucher(String userId, String cGUID,
            List voucherLine) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String sql = "update gl_voucher set cCashierGUID=?,cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { userId, timeStamp, cGUID });
        // Only the list's size matters here; the update stamps every line of the voucher in
        // gl_voucherline.
        if (voucherLine != null && voucherLine.size() > 0) {
            String vlSql = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
            dbSvr.update(vlSql, new Object[] { timeStamp, cGUID });
        }

        String U3_CA_TallyType = Util.getCS("U3_CA_TallyType");
        System.out.println(U3_CA_TallyType.equals("full"));
        String U3_CA_BankVoucherTally = Util
                .getCS("U3_CA_BankVoucherTally");
        String U3_CA_CashVoucherTally = Util
                .getCS("U3_CA_CashVoucherTally");
        // If getCS returns null for either preference, equals throws NullPointerException.
        if (U3_CA_BankVoucherTally.equals("y")
                || U3_CA_CashVoucherTally.equals("y")) {
            Map CAM = getAccState("CA");
            if (CAM != null) {
                // cSysType is read from v_gl_voucher; a missing voucher or a null cSysType throws
                // NullPointerException.
                String cSysType = getVoucherByGUID(cGUID, null).get("cSysType").toString();
                if (!cSysType.equals("CA")) {
                    List caImport = getVouCaImport(cGUID);
                    if (caImport == null || caImport.size() == 0) {
                        // djrjzCheck validates periods and posting state and returns the voucher
                        // with its lines. djrjz then gets 4 as iDataSource and a null line list,
                        // so it deletes earlier statements only when some line is CA-imported,
                        // which the preceding check has ruled out.
                        Map vouM = djrjzCheck(cGUID, null);
                        djrjz(userId, cGUID, vouM, null, 4);
                    }
                }
            }
        }
    }

    /**
     * Checks that a voucher can be imported into CA and returns it with its lines. GL and CA must
     * both have CO_SysInit rows. If any line is a cash or bank line, the GL period may not be
     * earlier than the CA period. The voucher must lie in the GL period and must not be posted.
     * Each failed check throws a CodeException.
     */
    public static Map djrjzCheck(String pzGUID, List<Map> vouLineList) {
        if (pzGUID == null) {
            pzGUID = "";
        }
        Map GLM = getAccState("GL");
        Map CAM = getAccState("CA");
        if (GLM == null)
            throw new CodeException(
                    "finance_gl_voucher.common.glsystemnotopen2", new String[] {});
        if (CAM == null)
            throw new CodeException(
                    "finance_gl_voucher.common.glsystemnotopen3", new String[] {});
        String iYear_GL = GLM.get("iYear").toString();
        String iMonth_GL = GLM.get("iMonth").toString();
        String iYear_CA = CAM.get("iYear").toString();
        String iMonth_CA = CAM.get("iMonth").toString();
        // importPZ returns null for an unknown GUID, and the following get or put then throws
        // NullPointerException. A vouLineList passed in replaces the loaded lines, so the checks
        // and the returned voucher use the caller's lines.
        Map vouM = importPZ(pzGUID, false, null);
        if (vouLineList == null)
            vouLineList = ((List) vouM.get("voucherLine"));
        else
            vouM.put("voucherLine", vouLineList);
        // type records the first cash line (1) or bank line (2) met, and the loop stops at that
        // line, so a voucher with both reports whichever comes first. iCash and iBank must be
        // present on every line checked, or toString throws.
        int type = 0;
        if ((vouLineList != null) && (vouLineList.size() > 0)) {
            for (Map vlm : vouLineList) {
                if (vlm.get("iCash").toString().equals("1")) {
                    type = 1;
                    break;
                }
                if (vlm.get("iBank").toString().equals("1")) {
                    type = 2;
                    break;
                }
            }
            if (type != 0) {
                int iYear_GLI = Integer.parseInt(iYear_GL);
                int iMonth_GLI = Integer.parseInt(iMonth_GL);
                int iYear_CAI = Integer.parseInt(iYear_CA);
                int iMonth_CAI = Integer.parseInt(iMonth_CA);
                // Periods are compared as year*12+month. GL at month 5 and CA at month 6 of the
                // same year give Y*12+5 < Y*12+6, so the check fails and the message carries the
                // cash or bank label.
                if (iYear_GLI * 12 + iMonth_GLI < iYear_CAI * 12
                        + iMonth_CAI) {
                    String cCashOrBank = type == 1 ? "现金" : "银行存款";
                    throw new CodeException("finance_gl_voucher.ca1",
                            new String[] { cCashOrBank });
                }
            }
        }
        String iYear_v = vouM.get("iYear").toString();
        String iMonth_v = vouM.get("iMonth").toString();
        // Year and month are compared as strings, so the voucher must carry exactly the GL
        // period's text.
        if ((!(iYear_GL.equals(iYear_v))) || (!(iMonth_GL.equals(iMonth_v)))) {
            throw new CodeException("finance_gl_voucher.ca2",
                    new String[] {});
        }
        // A non-empty cPosterGUID marks the voucher as posted, and import is refused.
        if (vouM.get("cPosterGUID") != null && vouM.get("cPosterGUID").toString().length() > 0) {
            throw new CodeException("finance_gl_voucher.ca3",
                    new String[] {});
        }
        return vouM;
    }

    /**
     * Loads a voucher header and its lines through QueryUtil. hasXJLL is set to the string true
     * when any line carries a non-empty XJLL list; otherwise the key is absent. A missing header
     * returns null before any line query.
     */
    public static Map importPZ(String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(cGUID, tempF);
        if (voucher == null) return null;
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(cGUID, xjllFlag, tempF);
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }


    /**
     * Loads the header and simple lines and always sets hasXJLL, here as a Boolean from a direct
     * existence check, unlike the string value set by importPZ.
     */
    public static Map importPZSimpleWithLine(String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(cGUID, tempF);
        if (voucher == null) return null;
        //判断表头是否有现金流量
        boolean hasXJLL = hasXJLL(cGUID);
        voucher.put("hasXJLL", hasXJLL);

        List<Map> voucherLine = QueryUtil.getVoucherLineByGUIDSimple(cGUID);
        voucher.put("voucherLine", voucherLine);
        return voucher;
    }

    /**
     * True when at least one cash-flow row belongs to the voucher.
     */
    public static boolean hasXJLL(String cguid) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        return dbSvr.isHasResult("select top 1 cguid from gl_voucherlinecashflow where cvouguid=?", new Object[]{ cguid });
    }


    /**
     * Reads only the header, straight from gl_voucher, without lines.
     */
    public static Map simpleImportVoucher(String cGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        return dbSvr.getOneRecorder("select * from gl_voucher where cguid=?", new Object[]{ cGUID });
    }

    /**
     * Same as importPZ(String, boolean, String), with the given service used for both header and
     * lines.
     */
    public static Map importPZ(DbSvr dbSvr, String cGUID, boolean xjllFlag, String tempF) {
        Map voucher = getVoucherByGUID(dbSvr, cGUID, tempF);
        if (voucher == null) return null;
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(dbSvr, cGUID, xjllFlag, tempF);
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }

    /**
     * Reads the header from the temporary view and loads lines with tempF "1", setting hasXJLL as
     * importPZ does.
     */
    public static Map importTempPZ(String cGUID, boolean xjllFlag) {
        Map voucher = getTempVoucherByGUID(cGUID);
        if (voucher == null) return null;
        List<Map> voucherLine = QueryUtil.getVoucherLineByGUID(cGUID, xjllFlag, "1");
        voucher.put("voucherLine", voucherLine);
        if (voucherLine != null && voucherLine.size() > 0) {
            for (Map m : voucherLine) {
                if (m.get("XJLL") != null && m.get("XJLL") instanceof List
                        && ((List) m.get("XJLL")).size() > 0) {
                    voucher.put("hasXJLL", "true");
                    break;
                }
            }
        }
        return voucher;
    }

    /**
     * Creates CA statements from a voucher. It first removes statements with iDataSource 4 linked
     * to pzGUID: always when a line list vl is given, otherwise only when some line is already
     * CA-imported. It then collects the account of every bank line when bank tallying is on, and
     * of every cash line when cash tallying is on. The map {pzGUID: accounts} goes to
     * CommonVoucherImporter, and the statements are saved under GL. The lines come from vouM; vl
     * only decides the delete.
     */
    public static void djrjz(String userId, String pzGUID, Map vouM,
            List<Map> vl, int iDataSource) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        if (pzGUID == null) {
            pzGUID = "";
        }
        if (vl != null) {
            String del_sql_1 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID=?";
            String del_sql_2 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID=?";
            dbSvr.update(del_sql_1, new Object[] { pzGUID });
            dbSvr.update(del_sql_2, new Object[] { pzGUID });
        } else {
            List l = getVouCaImport(pzGUID);
            if (l != null && l.size() > 0) {
                String del_sql_1 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID=?";
                String del_sql_2 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID=?";
                dbSvr.update(del_sql_1, new Object[] { pzGUID });
                dbSvr.update(del_sql_2, new Object[] { pzGUID });
            }
        }

        List<Map> vouLineList = (List<Map>) vouM.get("voucherLine");
        String U3_CA_BankVoucherTally = Util
                .getCS("U3_CA_BankVoucherTally");
        String U3_CA_CashVoucherTally = Util
                .getCS("U3_CA_CashVoucherTally");
        List<Object> accountList = new ArrayList<Object>();
        if (vouLineList != null && vouLineList.size() > 0) {
            for (Map map : vouLineList) {
                int iBank = Integer.parseInt(map.get("iBank").toString());
                int iCash = Integer.parseInt(map.get("iCash").toString());
                Object obj = map.get("cAcctGUID");
                // continue stops a line with both flags from adding its account twice; an account
                // used by several lines is still added once per line.
                if ((iBank == 1) && (U3_CA_BankVoucherTally.equals("y"))) {
                    accountList.add(obj);
                    continue;
                }
                if ((iCash == 1) && (U3_CA_CashVoucherTally.equals("y"))) {
                    accountList.add(obj);
                }
            }
        }
        Map accountMap = new HashMap();
        accountMap.put(pzGUID, accountList);
        // getStatementList builds statements from the map of voucher GUID to account list, and
        // convert only retypes the list before saveStatment.
        List<Map<String,Object>> statements = convert(CommonVoucherImporter.getInstance()
                .getStatementList(accountMap));
        CommonVoucherImporter.getInstance().saveStatment(statements,
                "GL");
    }
    /**
     * Returns a new list that holds the same map objects as source, typed as Map<String,Object>; a
     * null or empty source gives an empty list.
     */
    private static List<Map<String,Object>> convert(List<Map> source){
        List<Map<String,Object>> dest = new ArrayList<Map<String,Object>>();
        if(source != null && source.size()>0){
            for(Map m:source){
                Map<String,Object> map = new HashMap<String, Object>();
                map = m;
                dest.add(map);
            }
        }
        return dest;
    }

    /**
     * Clears the cashier, restamps header and lines with one timestamp, and removes the CA
     * statements created from the voucher through unDjrjz.
     */
    public static void unCashierVoucher(String cGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String sql = "update gl_voucher set cCashierGUID=null,cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherline set cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        Util.unDjrjz(cGUID);
    }

    /**
     * Deletes CA statements with iDataSource 4 whose cVoucherGUID is one of the voucher's line
     * GUIDs. Both tables are read before the deletes, so that when anything existed the lines'
     * iCAImport can be reset to 0 afterwards.
     */
    public static void unDjrjz(String pzGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        if (pzGUID == null) {
            pzGUID = "";
        }
        String sql_11 = "select * from ca_cashstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        String sql_12 = "select * from ca_corpstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        List cashStatements = dbSvr.getListResult(sql_11, new Object[] { pzGUID });
        List corpStatements = dbSvr.getListResult(sql_12, new Object[] { pzGUID });
        String sql_1 = "delete from ca_cashstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        String sql_2 = "delete from ca_corpstatement where iDataSource=4 and cVoucherGUID in(select cguid from gl_voucherline where cvouguid=?)";
        dbSvr.update(sql_1, new Object[] { pzGUID });
        dbSvr.update(sql_2, new Object[] { pzGUID });
        if ((cashStatements != null && cashStatements.size() > 0) || (corpStatements != null && corpStatements.size() > 0)) {
            String sql_3 = "update gl_voucherline set iCAImport=0 where cVouGUID=?";
            dbSvr.update(sql_3, new Object[] { pzGUID });
        }
    }

    /**
     * Corporate statements linked to any line of the voucher whose iBankContrast is 0 or 1.
     */
    public static List getCorpStatementDZ(String vouGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select a.cguid from ca_corpstatement a inner join gl_voucherline b on b.cguid=a.cvoucherguid where b.cvouguid=?"
                + " and (a.iBankContrast=1 or a.iBankContrast=0)";
        return dbSvr.getListResult(sql, new Object[] { vouGUID });
    }

    /**
     * Sets istatus to flag on the header, all lines and all line cash-flow rows, with one shared
     * timestamp. flag is written into the SQL as an int, while the timestamp and GUID are bound.
     */
    public static void zuofeiVoucher(String cGUID, int flag) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String timeStamp = String.valueOf(System.nanoTime());
        String sql = "update gl_voucher set istatus=" + flag
                + ",cTimeStamp=? where cGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherline set istatus=" + flag
                + ",cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
        sql = "update gl_voucherlinecashflow set istatus=" + flag
                + ",cTimeStamp=? where cvouGUID=?";
        dbSvr.update(sql, new Object[] { timeStamp, cGUID });
    }

    /**
     * Posts one voucher: addGlAccountAndAssitBook runs under A6 with a null service, then
     * GlVoucherWriteUtils runs exeCheck and exeExpned on the same one-element list.
     */
    public static void postVoucher(String cGUID, String userId) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new WriteAccountService();
        WriteAccountService.addGlAccountAndAssitBook(cGUIDList, userId,"A6", null);

        GlVoucherWriteUtils.exeCheck(cGUIDList);
        GlVoucherWriteUtils.exeExpned(cGUIDList);
    }

    /**
     * Same sequence with the caller's service passed to addGlAccountAndAssitBook; the two utility
     * calls receive only the GUID list.
     */
    public static void postVoucher(DbSvr dbSvr, String cGUID, String userId) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new WriteAccountService();
        WriteAccountService.addGlAccountAndAssitBook(cGUIDList, userId,"A6", dbSvr);
        GlVoucherWriteUtils.exeCheck(cGUIDList);
        GlVoucherWriteUtils.exeExpned(cGUIDList);
    }

    /**
     * Reverses the posting of one voucher through CancelWriteAccountService under A6, then runs
     * exeExpnedCancel.
     */
    public static void unPostVoucher(String cGUID) {
        List cGUIDList = new ArrayList();
        cGUIDList.add(cGUID);
        new CancelWriteAccountService();
        CancelWriteAccountService.addGlAccountAndAssitBook(cGUIDList,"A6");
        GlVoucherWriteUtils.exeExpnedCancel(cGUIDList);
    }

    /**
     * Voucher template whose cName equals name.
     */
    public static Map checkTplName(String name) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_vouchertpl where cName=?";
        Object[] obj = { name };
        return dbSvr.getOneRecorder(sql, obj);
    }

    /**
     * 税票模板
     */
    public static Map getTxTplByGUID(String tplGUID) {
        // Tax voucher template by GUID.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from TX_TaxVoucherTpl where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { tplGUID });
    }

    public static Map getTplByGUID(String tplGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_vouchertpl where cGUID=?";
        return dbSvr.getOneRecorder(sql, new Object[] { tplGUID });
    }

    /**
     * Tax template lines in iRowNumber order.
     */
    public static List getTxTplLineByGUID(String tplGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from V_GL_TX_VoucherTplLine where cTAXVTplGUID=?"
                + " order by iRowNumber";
        return dbSvr.getListResult(sql, new Object[] { tplGUID });
    }

    /**
     * Voucher template lines in iRowNumber order.
     */
    public static List getTplLineByGUID(String tplGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from v_gl_vouchertplline where cFVoucherTplGUID=?"
                + " order by iRowNumber";
        return dbSvr.getListResult(sql, new Object[] { tplGUID });
    }

    /**
     * Deletes the template header and then its lines, without committing.
     */
    public static void deleteTpl(String cGUID) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "delete gl_vouchertpl where cGUID=?";
        String sql_vl = "delete gl_vouchertplline where cFVoucherTplGUID=?";
        dbSvr.update(sql, new Object[] { cGUID });
        dbSvr.update(sql_vl, new Object[] { cGUID });
    }

    /**
     * 获取凭证类型
     */
    public static List getPzlx() {
        // Active voucher types in iNumber order, with the @filter[gl_vouchertype] marker applied.
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select a.* from gl_vouchertype a where a.iStatus=1 order by a.iNumber";
        // 数据权限控制
        sql += " @filter[gl_vouchertype]";
        Eso e = new SqlInfo(sql).getEso(null);
        return dbSvr.executeQuery(e);
    }

    /**
     * Lists leaf GL periods of a year from the GL start month in CO_SysInit onward. When the year
     * already has closed GL months, only the months after the last closed one are listed. With
     * start month 3 and months up to 5 closed, months 6 onward are returned.
     */
    public static List getPeriod_PassJZ(String iYear) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql1 = "select max(iMonth) as iMonth from CO_SysClosing where cSubSysCode='GL' and iYear=?";
        Map jzM = dbSvr.getOneRecorder(sql1, new Object[] { iYear });
        String sql = "select p.* from GL_Period p,(select * from CO_SysInit where cSubSysCode='GL' and iYear=?"
                + ") i where p.iLeaf=1 and p.iYear=?"
                + " and p.iMonth>=i.iMonth order by p.imonth";
        // A null iMonth means no GL month of the year is closed, and the first query stands.
        if (jzM.get("iMonth") != null) {
            int lastClosedMonth = Integer.parseInt(jzM.get("iMonth").toString());
            sql = "select p.* from GL_Period p,(select * from CO_SysInit where cSubSysCode='GL' and iYear=?"
                    + ") i where p.iLeaf=1 and p.iYear=?"
                    + " and p.iMonth>=i.iMonth and p.iMonth>"
                    + lastClosedMonth
                    + " order by p.imonth";
        }
        // Both parameters are the year, once for CO_SysInit and once for GL_Period.
        return dbSvr.getListResult(sql, new Object[] { iYear, iYear });
    }

    /**
     * First currency flagged inative 1.
     */
    public static Map getOneBwb() {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String sql = "select * from gl_currency where iNative=1";
        return dbSvr.getOneRecorder(sql, new Object[] {});
    }

    public static Map getOneBwb(DbSvr dbSvr) {
        String sql = "select * from gl_currency where iNative=1";
        return dbSvr.getOneRecorder(sql, new Object[] {});
    }



	/**
	 * 根据 凭证类型编码  查出 凭证类型详细信息
	 * @param cCode
	 * @return map
	 */
	public static Map getVouTypeByCode(String cCode){
		// Voucher type by its code.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucherType where cCode=?";
		return dbSvr.getOneRecorder(sql, new Object[] { cCode });
	}
	
	/**
	 *根据 员工姓名 查出 员工详细信息
	 *
	 */
	public static Map getUserByCode(String cName){
		// Looks up a user whose cRealName equals cName.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user where cRealName=?";
		return dbSvr.getOneRecorder(sql, new Object[] { cName });
	}
	
	/**
	 *根据 科目编码 查出 账户信息
	 * 
	 * @param cCode 科目编码
	 * @return
	 */
	public static Map getAcctByCode(String cCode){
		// Account by code through the v_gl_account body, whose alias A the where clause uses, with
		// quotes doubled and @filter[GL_Account] applied; returns the first row or null.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account",dbSvr);
		sql += " where A.cCode='"+escapeLiteral(cCode)+"'";
		sql += " @filter[GL_Account]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if(lm != null && lm.size()>0){
			return lm.get(0);
		}
		
		return null;
	}
	
	
	/**
	 * 根据科目guid获取一级科目Guid
	 * @param cAcctGUID
	 * @return 科目的一级科目的cGUID
	 */
	public static String getParentAcctBycGUID(String cAcctGUID){
		// Returns cParentID of the account after @filter[gl_account] processing; the GUID is
		// placed in the SQL as given.
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		StringBuffer sqlBuffer = new StringBuffer("select a.cParentID from gl_account a where a.cGUID='");
		sqlBuffer = sqlBuffer.append(cAcctGUID).append("' @filter[gl_account]");
		String sql = sqlBuffer.toString();
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.exeEsoForString(e);
	}
	
	
	/**
	 * 注意:不带任何过滤条件，谨慎使用
	 * 根据科目guid获取一级科目Guid
	 * @param cAcctGUID
	 * @return 科目的一级科目的cGUID
	 */
	public static String getParentAcctBycGUIDWithNoR(String cAcctGUID){
		// Same lookup without the @filter marker or SqlInfo processing.
		return DbSvr.getDbService(null).getStringResult("select a.cParentID from gl_account a where a.cGUID='"+cAcctGUID+"'");
	}
	
	
	
	/**
	 * 根据科目编码 或往来单位编码获取GUID
	 * @param table   表名，例如
				    CU_Dept 部门
				    CU_Project 项目 
				    CU_PersonalFilesType 个人
				    CA_Customer 客户 
				    CA_PST  供应商 
				    cm_Inventory 存货 
	 * @param cCode   编码
	 * @return GUID 
	 */
	public static String getGUIDfromCode(String table,String cCode){
		// Looks up cGUID by code in the given table, with that table's @filter marker, and returns
		// the first row's cGUID or null. The table name is used as given in both places.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String rtn = null;
		String sql = "select a.cGUID from "+table+" a where a.cCode='"+escapeLiteral(cCode)+"'";
		sql = sql + " @filter[" + table +"]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if(lm != null && lm.size() > 0 && lm.get(0) != null && MapUtils.getString(lm.get(0), "cGUID") != null){
			rtn =  MapUtils.getString(lm.get(0), "cGUID");
		}
		return rtn;
	}
	
	/**
	 *根据 结算方式编码 查找结算方式详细信息
	 * @param cCode 结算方式编码 
	 * @return 结算方式详细信息
	 */
	public static Map getJsfsByCode(String cCode){
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CA_SettleMode where cCode=?";
		return dbSvr.getOneRecorder(sql, new Object[] { cCode });
	}
	
	/**
	 * 根据 凭证GUID 查询 存在对照关系的 业务单据 信息
	 * @param pzGUID
	 * @return List 含有  单据GUID 、formid 、formname 、单据号所在列 信息 的 List<Map>
	 */
	public static List getPzRelation(String pzGUID){
		// Lists the bills linked to a voucher through fap_bill_vou_rel, with the voucher's source
		// system and transaction type. A null GUID becomes empty. The query is wrapped by
		// EncryptService.beforeQuery and afterQuery on the same service; an exception from
		// afterQuery is caught and ignored, and the list is still returned.
		DbSvr dbSvr = DbSvr.getDbService(null);
		if(pzGUID == null){
			pzGUID="";
		}
		String sql =  "select distinct gvb.billGUID,gvb.formid,gvb.formname,gvb.guidField,gvb.cCode,gvb.otherItem,gv.cSysType,gv.itrantype from v_voucher_billquery gvb,gl_voucher gv "
		+ "where gvb.relaGUID in (select cbillguid from fap_bill_vou_rel where cvouguid='"
		+ pzGUID + "') and gv.cGUID='"
		+ pzGUID + "'";
		
		List<Map> rtnLM = new ArrayList<Map>();
		EncryptService es = new EncryptService();
		es.beforeQuery(dbSvr);
		rtnLM =dbSvr.getListResult(sql);
		try{
			es.afterQuery(dbSvr);
			
		}catch(Exception e){
			
		}

		
		return rtnLM;
	}

	/**
	 * 获得凭证类型对应的所有已使用的凭证号
	 * @param iYear
	 * @param iMonth
	 * @param cVouTypeGUID
	 * @return
	 */
	public static List<Map> getAllVouCode(String iYear,String iMonth,String cVouTypeGUID){
		// All numeric codes of a type and period, except those of iStatus 0 vouchers, in ascending
		// numeric order; type, year and month are placed in the SQL as given.
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		// 凭证号转型为integer后排序
		sql.append("select t1.cCode as cCode from (select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid='").append(cVouTypeGUID)
		

		
		.append("' and iyear=").append(iYear).append(" and imonth=").append(iMonth).append(" and iStatus!=0) t1 order by cCode asc");
		
		return dbSvr.getListResult(sql.toString());
	}
	
	/**
	 * 根据传入的凭证判断后续的凭证都有哪些
	 */
	public static List<Map> getAfterThisVou(String vouGUID, String iYear, String iMonth, String cVouTypeGUID, String cCode){
		// Vouchers of the same type and period whose numeric code is at least cCode, excluding
		// vouGUID itself, in numeric order. cCode is written unquoted, so it must be numeric text.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select cGUID,cCode from gl_voucher where cGUID!='"+vouGUID+"' and iYear="+iYear+" and iMonth="+iMonth+" and cVouTypeGUID='"+cVouTypeGUID+"' and cast(cCode as integer)>="+cCode+" order by cast(cCode as integer)";
		return dbSvr.getListResult(sql);
	}
	public static List<Map> getAfterThisVou(DbSvr dbSvr,String vouGUID, String iYear, String iMonth, String cVouTypeGUID, String cCode){
		String sql = "select cGUID,cCode from gl_voucher where cGUID!='"+vouGUID+"' and iYear="+iYear+" and iMonth="+iMonth+" and cVouTypeGUID='"+cVouTypeGUID+"' and cast(cCode as integer)>="+cCode+" order by cast(cCode as integer)";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 获取一次录入多级科目
	 * @return String 
	 */
	public static String getNestFlag(){
		// Reads iflag of the CS_MODULE row with cGUID 10; a missing row or a null flag throws
		// NullPointerException.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_MODULE where cGUID=10";
		return dbSvr.getOneRecorder(sql).get("iflag").toString();
	}
	
	/**
	 * 获取模板信息
	 * @param templateGUID
	 * @return
	 */
	public static Map getPrintTemplate(String templateGUID){
		// Print template by GUID.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_TEMPLATE where cGUID='"+templateGUID+"'";
		return dbSvr.getOneRecorder(sql);
	}
	
	/**
	 * 根据分类查询所有模板
	 * @param typeGUID
	 * @return
	 */
	public static List getTplTypeList(String typeGUID){
		// Templates of one template type.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_TPLTABLE where CTPLTYPEGUID='"+typeGUID+"'";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 根据key值从List<Map> 中获得对应的值
	 * @param list
	 * @param key
	 * @return
	 */
	public static List getListStrFromListMap(List list,String key){
		// Takes one key from each map into a list of strings. A missing or null value adds null,
		// so positions stay aligned with the input list. A null or empty list gives an empty list.
		List result = new ArrayList();
		if(list!= null && list.size()>0){
			for(int i = 0 ; i < list.size();i++){
				Object obj = ((Map)list.get(i)).get(key);
				result.add(obj != null ? obj.toString() : null );
			}
		}
		return result;
	}
	
	/**
	 * 获得账套名称
	 * @return
	 */
	public static String getCorporationInfo(){
		// Account-set name from the first co_corporationinfo row.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select top 1 caccname from co_corporationinfo";
		return dbSvr.getStringResult(sql);
	}
	
	
	/**
	 * 根据凭证GUID获取打印所需的凭证明细凭证行数据
	 * @param vouGUID
	 * @param isCache
	 * @return
	 */
	public static List getVoucherLineByGUIDForPrint(String vouGUID,boolean isCache){
		// Lines of one voucher for printing, with the account's full name and code, the unit name
		// and the currency name.
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*,b.cguid as cacctguid,b.cfullname as acctfullname ,b.cFullCode as acctfullcode,b.cName as accountname,b.ccode as accountcode,c.cName as cuomname ,d.cname as ccurname,b.iacctitem from gl_voucherline a ")
		.append("left join gl_account b on a.cacctguid=b.cguid")
		.append(" left join cm_unit c on a.cUOMGUID=c.cGUID")
		.append(" left join gl_currency d on a.cCurGUID=d.cGUID")
		.append(" where a.cVouGUID='").append(escapeLiteral(vouGUID)).append("'");
		
		return dbSvr.getListResult(sql.toString());
	}
	
	/**
	 * 根据凭证GUID获取打印所需的凭证明细凭证头数据
	 * @param guidList
	 * @return
	 */
	public static List<Map> getVouList(List<String> guidList){
		// Reads headers for a list of vouchers in period, type and numeric code order. Each GUID
		// adds " or cguid = '...'", and replaceFirst then removes the first "or". That "or" is the
		// leading connector because the text before the loop contains no "or", so putting text
		// with "or" before the loop would break the query.
		if(guidList == null || guidList.size() == 0) return null;
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select * from v_gl_voucher where ");
		
		for(String guid : guidList){
			sql.append(" or cguid = '").append(escapeLiteral(guid)).append("'");
		}
		sql.append("order by iYear*12+iMonth,cVouTypeGUID,cast(cCode as integer)");
		
		return dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
	}
	
	
	/**
	 *  根据凭证GUID获取打印所需的凭证明细行数据
	 * @param guidList
	 * @return
	 */
	public static List<Map> getVouLineList(List<String> guidList){
		// Reads the lines of several vouchers and attaches cash flow without one query per line.
		// getXjllOfAllVL loads every cash-flow row once, the rows are grouped by "a" +
		// cvoulineguid, and each line whose GUID has rows gets them under XJLL. A null or empty
		// GUID list returns null.
		DbSvr dbSvr = DbSvr.getDbService(null);		
		if(guidList == null || guidList.size() == 0) return null;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select * from v_gl_voucherline where ");
		
		for(String guid : guidList){
			sql.append(" or cVouGUID='").append(escapeLiteral(guid)).append("'");
		}
		List<Map> vouLineList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		
		if(vouLineList != null && vouLineList.size() > 0){
			Map<String, List<Map>> xjllOfAllVL = new HashMap<String, List<Map>>();
			List<Map> allXjllLM = Util.getXjllOfAllVL();
			if(allXjllLM != null){
				for(Map m : allXjllLM){
					List<Map> oneVLXjllLM = new ArrayList<Map>();
					String cvlguid = MapUtils.getString(m, "cvoulineguid", "");
					Object o = xjllOfAllVL.get("a"+cvlguid);
					if(o != null){
						oneVLXjllLM = (List<Map>)o;
					}else{
						// A new list is registered on the first row of a line, and later rows
						// append to it because the map holds the same list object.
						xjllOfAllVL.put("a"+cvlguid, oneVLXjllLM);
					}
					
					oneVLXjllLM.add(m);
				}
			}
			
			for(Map m : vouLineList){
				String cvlguid = MapUtils.getString(m, "cGUID", "");
				
				List<Map> XJLL = new ArrayList<Map>();
				Object o = xjllOfAllVL.get("a"+cvlguid);
				if(o != null) XJLL = (List<Map>)o; 				
				if(XJLL != null && XJLL.size()>0){
					m.put("XJLL", XJLL);
				}
			}
		}
						
		return vouLineList;
	}
	
	/**
	 * 得到所有的凭证类型
	 * @return
	 */
	public static List getAllPzlx(){
		// Every voucher type, active or not.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_vouchertype";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 得到所有有效的凭证类型
	 * @return
	 */
	public static List getAllValidPzlx(){
		// Voucher types with istatus 1.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_vouchertype where istatus=1";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 批量取消记账
	 */
	public static void batchUnPostVoucher(List cGUIDList) {
		// Cancels posting of many vouchers in this order: the cancel service, exeExpnedCancel,
		// then beforeCancelWrite on the default service.
		new CancelWriteAccountService();
		CancelWriteAccountService.addGlAccountAndAssitBook(cGUIDList,"A6");
		GlVoucherWriteUtils.exeExpnedCancel(cGUIDList);
		BeforeWriteAccountService.beforeCancelWrite(DbSvr.getDbService(null));
	}
	
	/**
	 * 根据凭证类型显示所有的凭证用于打印，过滤凭证（即打印数量更改）
	 * @param paramM
	 * @return
	 */
	public static List getPzPrintList(Map paramM){
		// Lists voucher GUIDs for printing from the filters in paramM, in period, type and numeric
		// code order, leaving out the vouchers in the exclusion list from QueryUtil.
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		
		String GL_CanPrintDisabledVou = Util.getCS("GL_CanPrintDisabledVou");
		
		StringBuffer sql = new StringBuffer();
		sql.append("select gl_voucher.cGUID from gl_voucher gl_voucher inner join GL_VoucherType gvt on gl_voucher.cVouTypeGUID=gvt.cGUID ")
		   .append(" inner join aos_rms_user on gl_voucher.cCreatorGUID=aos_rms_user.cGUID");
		sql.append(" where 1=1 ");
		
		// GL_CanPrintDisabledVou y adds status 2 vouchers to the status 1 ones. n, empty or
		// missing prints status 1 only. Any other non-empty value adds no status condition.
		if (GL_CanPrintDisabledVou != null && !"".equals(GL_CanPrintDisabledVou)) {	
			if("y".equalsIgnoreCase(GL_CanPrintDisabledVou)){
				sql.append(" and (gl_voucher.iStatus=1 or gl_voucher.iStatus=2) ");
			}else if("n".equalsIgnoreCase(GL_CanPrintDisabledVou)){
				sql.append(" and gl_voucher.iStatus=1 ");
			}
		}else{
			sql.append(" and gl_voucher.iStatus=1 ");
		}
		if (paramM.get("pzlx") != null && !paramM.get("pzlx").equals("")) {
			sql.append(" and cVouTypeGUID='").append(
					escapeLiteral(paramM.get("pzlx"))).append("'");
		}
		
		// mincode and maxcode are parsed as long before being written in, so a non-numeric value
		// throws NumberFormatException instead of reaching the SQL.
		String minCode = MapUtils.getString(paramM,"mincode","");
		if(!"".equals(minCode)){
			sql.append(" and cast(gl_voucher.cCode as integer)>=").append(Long.parseLong(minCode.trim()));
		}
		
		String maxCode = MapUtils.getString(paramM,"maxcode","");
		if(!"".equals(maxCode)){
			sql.append(" and cast(gl_voucher.cCode as integer)<=").append(Long.parseLong(maxCode.trim()));
		}
	
		// Start and end periods use the year*12+month index, so year Y and month 3 give Y*12+3.
		// Only year_q and year_z are checked for null, so a missing month with a present year
		// throws NullPointerException at equals.
		if (paramM.get("year_q") != null && !paramM.get("year_q").equals("")
				&& !paramM.get("month_q").equals("")) {
			int year_q = Integer.parseInt(paramM.get("year_q").toString());
			int month_q = Integer.parseInt(paramM.get("month_q").toString());
			sql.append(" and iYear*12+iMonth>=").append(year_q * 12 + month_q);
		}
		if (paramM.get("year_z") != null && !paramM.get("year_z").equals("")
				&& !paramM.get("month_z").equals("")) {
			int year_z = Integer.parseInt(paramM.get("year_z").toString());
			int month_z = Integer.parseInt(paramM.get("month_z").toString());
			sql.append(" and iYear*12+iMonth<=")	.append(year_z * 12 + month_z);
		}
		// postStatus 1 keeps posted vouchers, 2 keeps unposted ones, and other values add no
		// condition.
		if (paramM.get("postStatus") != null && !paramM.get("postStatus").equals("")) {
			String postStatus = paramM.get("postStatus").toString();
			if(postStatus.equals("1")){
				sql.append(" and cPosterGUID is not null");
			}else if(postStatus.equals("2")){
				sql.append(" and cPosterGUID is null");
			}
		}
		if(paramM.get("Creator") != null && !paramM.get("Creator").equals("")){
			sql.append(" and cCreatorGUID='").append(escapeLiteral(paramM.get("Creator"))).append("'");
		}
		
		//凭证打印，凭证套打和凭证打印过滤含外币凭证以及非外币凭证		
		String templateType = (paramM.get("templateType") == null ? "" : paramM.get("templateType").toString());
		// fanwei is required and parsed as int, and only 0 applies the template split. pz_je keeps
		// vouchers with no foreign currency and no line with a unit; pz_slwb keeps vouchers with
		// either.
		int fanwei = Integer.parseInt(paramM.get("fanwei").toString());	
		if(fanwei == 0){
			if(templateType.equals("pz_je")){ //凭证打印只包含包含非外币亦非数量金额式的凭证
				sql.append(" and iForeignCur=0 and gl_voucher.cGUID not in (select Distinct cVouGUID from gl_voucherline where cUOMGUID!='')");
			}else if(templateType.equals("pz_slwb")){ //凭证套打只包含外币或数量金额式的凭证
				sql.append(" and (iForeignCur=1 or gl_voucher.cGUID in (select Distinct cVouGUID from gl_voucherline where cUOMGUID!=''))");
			}
		}
		
		//凭证打印，以及凭证套打，剔除辅助核算项不存在的凭证
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(null);
		// The exclusion list is placed inside not in( ) exactly as QueryUtil returns it.
		sql.append(" and gl_voucher.cguid not in(").append(pzGUIDSWithR).append(")");
		
		sql.append(" order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(gl_voucher.cCode as integer) asc");
		
		String sql_s = sql.toString();
		Eso e = new SqlInfo(sql_s).getEso(null);
		
		//执行查询
		return dbSvr.executeQuery(e);
	}
	
	/**
	 * Quote doubler for any object; null becomes the text null.
	 */
	private static String escapeLiteral(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出（销售业务除外）
	 * @param billList
	 * @return
	 */
	public static List inRelationMainExceptSaleA3(List<Map> billList) {
		// Collects relations of non-sale bills. billGUID may hold several comma-separated entries
		// of the form guid_suffix, and only the part before the first underscore is used, so
		// g1_t1,g2_t2 gives cbillguid='g1' or cbillguid='g2'. Relations of type sacost and
		// wrappage are excluded, and null comes back when no GUID was collected.
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				if(isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				
				if(billList.get(i).get("billGUID") == null) continue;

				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						guidStr.append("cbillguid=").append("'").append(s.split("_")[0]).append("' or ");
					}
				}
			}
		}
		if(guidStr.length() == 0) return null;
		String sql_temp = guidStr.toString();
		// Each condition ends in " or ", four characters, which are cut from the end.
		sql_temp = sql_temp.substring(0,sql_temp.length()-4);
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and ("+ sql_temp+")";
		return dbSvr.getListResult(sql);
	}
		
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出（销售业务除外）
	 * @param billList
	 * @return
	 */
	public static List inRelationMainExceptSaleA3(DbSvr db,List<Map> billList) {
		// Service variant that puts each non-sale bill's whole billGUID into one in( ) list,
		// without splitting on commas or underscores; a null billGUID throws NullPointerException.
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				if(isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				guidStr.append(guidStr.length()==0?"":",").append("'").append(billList.get(i).get("billGUID").toString()	).append("'");
			}
		}
		if(guidStr.length() == 0) return null;
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and cbillguid in (" + guidStr.toString() +")";
		return db.getListResult(sql);
	}	

	
	
	
	/** 判断是否是A3中的销售类型的单据
	 * @param obj
	 * @return
	 */
	public static boolean isSaleBillA3(Object obj){
		// True only for the six bill type codes listed; null and every other value give false.
		if(obj == null ) return false;
		if(!"020".equals(obj.toString())  //销售订单
				&& !"022".equals(obj.toString()) //退货单
				&& !"025".equals(obj.toString()) //发货单
				&& !"026".equals(obj.toString()) //销售召回单
				&& !"027".equals(obj.toString()) //销售受托代销单
				&& !"350".equals(obj.toString()) //寄售结算单
				){
			return false;
		}
		return true;
	}	
	
	/** 将销售业务与生成该批凭证的业务单据的关系取出 
	 * @param billList
	 * @return
	 */
	public static List inRelationMainSaleA3(List<Map> billList) {
		// Collects relations of sale bills, matching each bill's GUID together with its
		// billTypeCode. The GUID parts before the underscores are joined with commas into one
		// literal, so g1_t1,g2_t2 compares cbillguid with 'g1,g2' as a single value, and a bill
		// with one part compares with its GUID alone. Null comes back when no sale bill qualifies.
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from fap_bill_vou_rel ";
		StringBuffer condiStr = new  StringBuffer();
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				System.out.println(billList.get(i));
				if(!isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}				
				String cBillGUID = "";
				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						cBillGUID += s.split("_")[0]+",";
					}
				}
				// The trailing comma is removed; a single lone comma, produced by an empty
				// billGUID, adds no condition.
				if(cBillGUID.length() > 1 && cBillGUID.endsWith(",")){
					cBillGUID = cBillGUID.substring(0, cBillGUID.length()-1);
					condiStr.append(condiStr.length()==0 ? "" : " or ").append("(cbillguid='").append(cBillGUID).append("' and cbilltype='").append(billList.get(i).get("billTypeCode") == null ? "" : billList.get(i).get("billTypeCode").toString()).append("') ");
				}
			}
		}
		
		if(condiStr.length() == 0) return null;
		sql += " where "+condiStr;
		return dbSvr.getListResult(sql);
	}
	
	/** 将销售业务与生成该批凭证的业务单据的关系取出 
	 * @param billList
	 * @return
	 */
	public static List inRelationMainSaleA3(DbSvr db,List<Map> billList) {
		// Service variant that compares the whole billGUID string, without splitting.
		String sql = "select * from fap_bill_vou_rel ";
		StringBuffer condiStr = new  StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				System.out.println(billList.get(i));
				if(!isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				condiStr.append(condiStr.length()==0 ? "" : " or ").append("(cbillguid='").append(billList.get(i).get("billGUID").toString()).append("' and cbilltype='").append(billList.get(i).get("billTypeCode") == null ? "" : billList.get(i).get("billTypeCode").toString()).append("') ");
				
			}
		}
		
		if(condiStr.length() == 0) return null;
		sql += " where "+condiStr;
		return db.getListResult(sql);
	}		
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出
	 * @param billList
	 * @return
	 */
	public static List inRelationMain(List<Map> billList) {
		// Collects relations for all bills in the list, splitting billGUID as
		// inRelationMainExceptSaleA3 does. An empty or null list returns null, and a null billGUID
		// throws NullPointerException at split.
		if(billList== null || billList.size()==0) return null;
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						guidStr.append("cbillguid=").append("'").append(s.split("_")[0]).append("' or ");
					}
				}
			}
		}
		
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage')";
		if(!"".equals(guidStr.toString())){
			String sql_temp = guidStr.toString();
			sql_temp = sql_temp.substring(0,sql_temp.length()-4);
			sql += " and ("+ sql_temp+")";
		}
		return dbSvr.getListResult(sql);
	}	
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出
	 * @param dbSvr
	 * @param billList
	 * @return
	 */
	public static List inRelationMain(DbSvr dbSvr,List<Map> billList) {
		// Service variant that uses whole billGUID values without splitting; returns null when the
		// list is empty.
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				guidStr.append("cbillguid='").append(billList.get(i).get("billGUID").toString()	).append("' or ");
			}
		}
		String sql_temp = guidStr.toString();
		if("".equals(sql_temp)) return null;
		sql_temp = sql_temp.substring(0,sql_temp.length()-4);
		
		
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and ("+ sql_temp+")";
		return dbSvr.getListResult(sql);
	}	


	/**
	 * Doubles single quotes; null stays null.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Counts V_VouRelation rows that match bills by GUID and timestamp, in chunks of 1000
	 * conditions per query, and sums the counts; billGUID has the form guid_timestamp. With 2500
	 * bills there are two full chunks (0-999 and 1000-1999) and a rest chunk of 500. In full
	 * chunks, entries without a timestamp are skipped; in the rest chunk, an entry with only a
	 * GUID matches on cGUID alone. A chunk with no usable entry runs no query.
	 */
	public static int isYwModifyOrDelete(List<Map> billList) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		int rtnNum = 0;
		StringBuffer sql = new StringBuffer();
		int billNum = billList.size();
		int queryNum = billNum / 1000;
		int restBillNum = billNum % 1000;
		for (int i = 0; i < queryNum; i++) {
			sql.append("select count(*) from V_VouRelation where");
			boolean executableFlag = false;
			for (int j = 1000 * i; j < 1000 * (i + 1); j++) {
				String billGUID = MapUtils.getString(billList.get(j), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray == null || billGUIDArray.length < 2) {
					continue;
				}
				sql.append(executableFlag ? " or (" : "(").append(" cGUID='").append(escape(billGUIDArray[0]))
						.append("' and cTimeStamp='").append(escape(billGUIDArray[1])).append("'").append(")");
				executableFlag = true;
			}
			if (executableFlag) {
				// The result of getNumberResult is cast to Integer, so the count must come back as
				// an Integer instance.
				rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			}
			// A fresh buffer starts the next chunk.
			sql = new StringBuffer("");
		}
		if (restBillNum > 0) {
			sql.append("select count(*) from V_VouRelation where");
			boolean executableFlag = false;
			for (int k = 1000 * queryNum; k < billNum; k++) {
				String billGUID = MapUtils.getString(billList.get(k), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray != null && billGUIDArray.length >= 2) {
					sql.append(executableFlag ? " or (" : "(").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("' and cTimeStamp='").append(escape(billGUIDArray[1]))
							.append("'").append(")");
					executableFlag = true;
				} else if (billGUIDArray != null && billGUIDArray.length == 1) {
					sql.append(executableFlag ? " or (" : "(").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("')");
					executableFlag = true;
				}
			}
			if (executableFlag) {
				rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			}
		}
		return rtnNum;
	}


	/**
	 * Same chunking on the caller's service, except that in the rest chunk entries without a
	 * timestamp are skipped too, as in full chunks.
	 */
	public static int isYwModifyOrDelete(DbSvr dbSvr, List<Map> billList) {
		int rtnNum = 0;
		StringBuffer sql = new StringBuffer();
		int billNum = billList.size();
		int queryNum = billNum / 1000;
		int restBillNum = billNum % 1000;
		for (int i = 0; i < queryNum; i++) {
			sql.append("select count(*) from V_VouRelation where");
			boolean executableFlag = false;
			for (int j = 1000 * i; j < 1000 * (i + 1); j++) {
				String billGUID = MapUtils.getString(billList.get(j), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray == null || billGUIDArray.length < 2) {
					continue;
				}
				sql.append(executableFlag ? " or (" : "(").append(" cGUID='").append(escape(billGUIDArray[0]))
						.append("' and cTimeStamp='").append(escape(billGUIDArray[1])).append("'").append(")");
				executableFlag = true;
			}
			if (executableFlag) {
				rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			}
			sql = new StringBuffer("");
		}
		if (restBillNum > 0) {
			sql.append("select count(*) from V_VouRelation where");
			boolean executableFlag = false;
			for (int k = 1000 * queryNum; k < billNum; k++) {
				String billGUID = MapUtils.getString(billList.get(k), "billGUID", "");
				if ("".equals(billGUID)) {
					continue;
				}
				String[] billGUIDArray = billGUID.split("_");
				if (billGUIDArray != null && billGUIDArray.length >= 2) {
					sql.append(executableFlag ? " or (" : "(").append(" cGUID='")
							.append(escape(billGUIDArray[0])).append("' and cTimeStamp='").append(escape(billGUIDArray[1]))
							.append("'").append(")");
					executableFlag = true;
				}
			}
			if (executableFlag) {
				rtnNum += ((Integer) dbSvr.getNumberResult(sql.toString())).intValue();
			}
		}
		return rtnNum;
	}


	/**
	 * Latest voucher date among status 1 and 2 vouchers of the same type and period with a smaller
	 * numeric code, leaving out cGUID; returns its text form or null. ccode is written inside
	 * cast( ) unquoted, so it must be numeric text, as must the year and month.
	 */
	public static String getLastDateOfVoucher(String iYear, String iMonth, String cVouTypeGUID, String ccode,
			String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = new StringBuilder()
				.append("select max(dVouDate) as maxDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)<cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}

		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("maxDate") != null) {
			lastDateOfVoucher = m.get("maxDate").toString();
		}
		return lastDateOfVoucher;
	}

	/**
	 * Same query on the caller's service.
	 */
	public static String getLastDateOfVoucher(DbSvr dbSvr, String iYear, String iMonth,
			String cVouTypeGUID, String ccode, String cGUID) {
		String sql = new StringBuilder()
				.append("select max(dVouDate) as maxDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)<cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}

		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("maxDate") != null) {
			lastDateOfVoucher = m.get("maxDate").toString();
		}
		return lastDateOfVoucher;
	}

	/**
	 * Mirror of getLastDateOfVoucher: the earliest date among vouchers of the same type and period
	 * with a larger numeric code.
	 */
	public static String getSufDateOfVoucher(String iYear, String iMonth, String cVouTypeGUID, String ccode,
			String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = new StringBuilder()
				.append("select min(dVouDate) as minDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)>cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}
		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("minDate") != null) {
			lastDateOfVoucher = m.get("minDate").toString();
		}
		return lastDateOfVoucher;
	}

	public static String getSufDateOfVoucher(DbSvr dbSvr, String iYear, String iMonth, String cVouTypeGUID,
			String ccode, String cGUID) {
		String sql = new StringBuilder()
				.append("select min(dVouDate) as minDate from gl_voucher where iYear=").append(iYear)
				.append(" and iMonth=").append(iMonth).append("").append(" and cVouTypeGUID='")
				.append(escape(cVouTypeGUID)).append("'").append(" and (istatus=1 or istatus=2)")
				.append(" and cast(ccode as integer)>cast(").append(ccode).append(" as integer)").toString();
		if (cGUID != null && !"".equals(cGUID)) {
			sql += " and cguid!='" + escape(cGUID) + "'";
		}
		Map m = dbSvr.getOneRecorder(sql);
		String lastDateOfVoucher = null;
		if (m != null && m.get("minDate") != null) {
			lastDateOfVoucher = m.get("minDate").toString();
		}
		return lastDateOfVoucher;
	}

	/**
	 * User row by GUID.
	 */
	public static Map getUserByGUID(String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * All users, keyed by the raw cguid value without the "a" prefix used elsewhere.
	 */
	public static Map getAllUserM() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user";
		Map rtnM = new HashMap();
		List<Map> allUserLM = dbSvr.getListResult("select * from aos_rms_user");
		if (allUserLM != null && allUserLM.size() > 0) {
	        for(Map m : allUserLM) {
	        	rtnM.put(m.get("cguid"), m);
	        }
		}
		return rtnM;
	}

	/**
	 * All settlement modes, keyed by raw cguid.
	 */
	public static Map getAllJsfsM() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtnM = new HashMap();
		List<Map> allJsfsLM = dbSvr.getListResult("select * from CA_SettleMode");
		if (allJsfsLM != null && allJsfsLM.size() > 0) {
			for (Map m : allJsfsLM) {
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}

	public static Map getUserByGUID(DbSvr dbSvr, String cGUID) {
		String sql = "select * from aos_rms_user where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Assistant item types in code order.
	 */
	public static List getAllFzhs() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_AcctItemType order by cCode";
		return dbSvr.getListResult(sql);
	}

	public static List getAllFzhs(DbSvr dbSvr) {
		String sql = "select * from GL_AcctItemType order by cCode";
		return dbSvr.getListResult(sql);
	}

	/**
	 * Cash-flow item by GUID.
	 */
	public static Map getXjllXm(String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_CashFlowItem where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * All cash-flow items, keyed by raw cguid.
	 */
	public static Map getAllXjllXm() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtnM = new HashMap();
		List<Map> allJsfsLM = dbSvr.getListResult("select * from GL_CashFlowItem");
		if ((allJsfsLM != null) && (allJsfsLM.size() > 0)) {
			for (Map m : allJsfsLM) {
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}

	public static Map getXjllXm(DbSvr dbSvr, String cGUID) {
		String sql = "select * from GL_CashFlowItem where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Finds a status 1 or 2 voucher with exactly this code string in a type and period; year and
	 * month are written unquoted.
	 */
	public static Map getVoucherCode(String cVouTypeGUID, String iYear, String iMonth, String cCode) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucher where (iStatus=1 or iStatus=2) and cVouTypeGUID='" + escape(cVouTypeGUID)
				+ "' and iYear=" + iYear + " and iMonth=" + iMonth + " and cCode='" + escape(cCode) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getVoucherCode(DbSvr dbSvr, String cVouTypeGUID, String iYear, String iMonth, String cCode) {
		String sql = "select * from gl_voucher where (iStatus=1 or iStatus=2) and cVouTypeGUID='" + escape(cVouTypeGUID)
				+ "' and iYear=" + iYear + " and iMonth=" + iMonth + " and cCode='" + escape(cCode) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Active leaf settlement modes.
	 */
	public static List getJsfsList() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CA_SettleMode where iStatus=1 and iLeaf=1";
		return dbSvr.getListResult(sql);
	}

	/**
	 * Assistant item type by GUID.
	 */
	public static Map getAcctItemType(String cGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from GL_AcctItemType where cGUID='" + escape(cGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static Map getCurMapByGUID(String curGUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_currency where cGUID='" + escape(curGUID) + "'";
		return dbSvr.getOneRecorder(sql);
	}

	public static List<Map> getAllCurMap() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_currency";
		return dbSvr.getListResult(sql);
	}

	public static List getKmByGUID(String GUID) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		sql += " where A.cGUID='" + escape(GUID) + "'";
		sql += " @filter[gl_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}

	/**
	 * Finds accounts whose code, help code, name or full name equals kmCode, so one input can
	 * match several accounts.
	 */
	public static List getKmById(String kmCode) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map proVersionM = getProductVerInfo();
		String prov = "A6";
		if ((proVersionM != null) && (proVersionM.get("cDataVersion") != null)
				&& (proVersionM.get("cDataVersion").toString().indexOf("A3") == 0)) {
			prov = "A3";
		}
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		String code = escape(kmCode);
		sql = sql + " where A.cCode='" + code + "'" + " or A.cHelpCode='" + code + "'"
				+ " or A.cName='" + code + "'" + " or A.cFullName='" + code + "'";
		sql += " @filter[gl_account]";
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}

	/**
	 * First co_versioninfo row.
	 */
	public static Map getProductVerInfo() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select top 1 * from Co_versionInfo";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Same four-way match, limited to accounts with iTaxAccount 1.
	 */
	public static List getSsKmById(String kmCode) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account", dbSvr);
		String code = escape(kmCode);
		sql = sql + " where A.iTaxAccount=1 " + "and (A.cCode='" + code + "' " + "or A.cHelpCode='"
				+ code + "' " + "or A.cName='" + code + "' " + "or A.cFullName='" + code + "')";
		sql += " @filter[gl_account]";
		Eso eso = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(eso);
	}

	/**
	 * Formats the current time with milliseconds padded to four digits by the SSSS pattern, so 7
	 * ms prints as 0007.
	 */
	public static String getNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSSS");
		return sdf.format(new Date());
	}

	/**
	 * Lists the GUIDs of active vouchers in the current period from PeriodUtil, optionally by
	 * source: TX selects itaxsign '1', and any other non-empty ly selects cSysType. Vouchers in
	 * the current user's exclusion list from QueryUtil are left out, and with no current period
	 * the list is empty.
	 */
	public static List<String> getAllVouOfTP(String ly) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		List<String> rtnL = new ArrayList();
		List<Map> vouList = new ArrayList();
		Map periodM = PeriodUtil.getPeriod();
		if ((periodM != null) && (periodM.get("iYear") != null) && (periodM.get("iMonth") != null)) {
			String iYear = periodM.get("iYear").toString();
			String iMonth = periodM.get("iMonth").toString();
			String sql = new StringBuilder().append("select g.cguid from gl_voucher g where g.iyear=")
					.append(iYear).append(" and ").append("g.imonth=").append(iMonth)
					.append(" and g.istatus=1 ").toString();
			if ((ly != null) && (!"".equals(ly))) {
				if ("TX".equalsIgnoreCase(ly))
					sql += " and g.itaxsign='1'";
				else {
					sql = sql + " and g.cSysType='" + escape(ly) + "'";
				}
			}

			String userGUID = SessionHelper.getCurrentUserId();
			String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
			sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
			vouList = dbSvr.getListResult(sql);
			if ((vouList != null) && (vouList.size() > 0)) {
				if ((vouList != null) && (vouList.size() > 0)) {
					for (Map m : vouList) {
						if (m.get("cguid") == null)
							continue;
						rtnL.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}

		return rtnL;
	}

	/**
	 * Counts active vouchers of a period outside the current user's exclusion list; year and month
	 * are written unquoted.
	 */
	public static Map getAllYxVouNumOfThisPeriod(String iYear, String iMonth) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select count(a.cguid) as vouNum from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.iYear="
				+ iYear + " and a.iMonth=" + iMonth;
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and a.cguid not in(" + pzGUIDSWithR + ")";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Same count with the ly source rule of getAllVouOfTP.
	 */
	public static Map getAllYxVouNumOfThisPeriod(String iYear, String iMonth, String ly) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select count(*) as vouNum from gl_voucher where iStatus=1 and iYear=" + iYear
				+ " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if ("TX".equalsIgnoreCase(ly))
				sql += " and itaxsign='1'";
			else {
				sql = sql + " and cSysType='" + escape(ly) + "'";
			}
		}
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Same count, except that ly GL applies no source condition.
	 */
	public static Map getAllYxVouNumOfTPTM(String iYear, String iMonth, String ly) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select count(*) as vouNum from gl_voucher where iStatus=1 and iYear=" + iYear
				+ " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if (!"GL".equalsIgnoreCase(ly))
				if ("TX".equalsIgnoreCase(ly))
					sql += " and itaxsign='1'";
				else {
					sql = sql + " and cSysType='" + escape(ly) + "'";
				}
		}
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		return dbSvr.getOneRecorder(sql);
	}

	/**
	 * Lists audited, unposted active vouchers of a period that have no line with check amounts or
	 * CA import and are outside the exclusion list. unAuditVouOfThisPeriod selects its vouchers
	 * with the same conditions.
	 */
	public static List<Map> getCanUnAuditVouNumOfThisPeriod(String iYear, String iMonth) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear="
				+ iYear + " and iMonth=" + iMonth
				+ " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		return dbSvr.getListResult(sql);
	}

	/**
	 * Same list with the ly source rule.
	 */
	public static List<Map> getCanUnAuditVouNumOfThisPeriod(String iYear, String iMonth, String ly) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String sql = "select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear="
				+ iYear + " and iMonth=" + iMonth;
		if ((ly != null) && (!"".equals(ly))) {
			if ("TX".equalsIgnoreCase(ly))
				sql += " and itaxsign='1'";
			else {
				sql = sql + " and cSysType='" + escape(ly) + "'";
			}
		}
		sql = sql
				+ " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		sql = sql + " and cguid not in(" + pzGUIDSWithR + ")";
		return dbSvr.getListResult(sql);
	}


/**
 * Voucher helpers: query, audit, cashier and post vouchers by period and source system,
 * plus logging and user and bill-type lookups.
 */
	
	
	public static void unAuditVouOfThisPeriod(String iYear, String iMonth, String ly) {
		// Unaudits, in one update, the vouchers selected by the same conditions as
		// getCanUnAuditVouNumOfThisPeriod, then restamps their lines. The timestamp is written as
		// a literal, while year, month and a non-TX source are bound.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String timeStamp=String.valueOf(System.nanoTime());
		Object[] params=new Object[]{iYear,iMonth};
		String sql="update gl_voucher set cAuditorGUID=null,dAuditDate=null,cAuditMemo=null,iAuditStatus=0,cTimeStamp='"+timeStamp+"'"+
				   " where cGUID in(select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear=? and iMonth=?"+
				   " and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			// TX adds the tax flag; any other source adds a cSysType placeholder, and params grows
			// to three values to match.
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		// This parenthesis closes the in( subquery, so the exclusion condition that follows
		// applies to the outer update.
		sql+=")";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String sqlDefix= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, iYear, iMonth);
		// The exclusion list is added only when QueryUtil returns a non-empty string.
		if(!"".equals(sqlDefix)){
			sql+=" and cguid not in ("+sqlDefix+")";
		}
		dbSvr.update(sql, params);
		//更新明细的时间戳
		Object[] lineParams=new Object[]{iYear,iMonth};
		// Line timestamps get the same value as the headers; here any non-empty ly, TX included,
		// is bound as cSysType.
		sql="update gl_voucherline set cTimeStamp='"+timeStamp+"' where cVouGUID  in(select cguid from gl_voucher where iStatus=1 and cPosterGUID is null and cAuditorGUID is not null and iYear=? and iMonth=?"+
			" and cguid not in ( select DISTINCT(cvouguid) from gl_voucherline where icheckamt!=0 or icheckamt_f!=0 or icaimport=1 )";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			sql+=" and cSysType=?";
			lineParams=new Object[]{iYear,iMonth,ly};
		}
		sql+=")";
	 		if(!"".equals(sqlDefix)){
	 			sql+=" and cvouguid not in ("+sqlDefix+")";
	 		}
		 dbSvr.update(sql, lineParams);
	}
	
	/**
	 * Lists the GUIDs of every voucher of the period outside the exclusion list; the query has no
	 * audit condition.
	 */
	public static List<String> getAllAuditedVoucher(String userId,String iYear,String iMonth){
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> allAuditedVoucherLS = new ArrayList();
		List<Map> allAuditedVoucherLM = new ArrayList();
		String sql="select cguid from gl_voucher where iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allAuditedVoucherLM=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(allAuditedVoucherLM!=null && allAuditedVoucherLM.size()>0){
			for(Map m:allAuditedVoucherLM){
				if(m.get("cguid")!=null){
					allAuditedVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allAuditedVoucherLS;
	}
	
	
	/**
	 * Same list with the source rule in which empty or GL means every source.
	 */
	public static List<String> getAllAuditedVoucherOfTPTM(String userId,String iYear,String iMonth,String ly){
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> allAuditedVoucherLS = new ArrayList();
		List<Map> allAuditedVoucherLM = new ArrayList();
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cguid from gl_voucher where iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allAuditedVoucherLM=dbSvr.getListResult(sql, params);
		if(allAuditedVoucherLM!=null && allAuditedVoucherLM.size()>0){
			for(Map m:allAuditedVoucherLM){
				if(m.get("cguid")!=null){
					allAuditedVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allAuditedVoucherLS;
	}
	
	/**
	 * GUIDs of vouchers in the period with a non-empty cashier, outside the exclusion list.
	 */
	public static List<String> getAllCashieredVoucher(String userId,String iYear,String iMonth){
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> allCashieredVoucherLS = new ArrayList();
		List<Map> allCashieredVoucherLM = new ArrayList();
		String sql="select cguid from gl_voucher where cCashierGUID is not null and cCashierGUID!='' and iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allCashieredVoucherLM=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(allCashieredVoucherLM!=null && allCashieredVoucherLM.size()>0){
			for(Map m:allCashieredVoucherLM){
				if(m.get("cguid")!=null){
					allCashieredVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allCashieredVoucherLS;
	}
	
	
	/**
	 * Same list with the source rule in which empty or GL means every source.
	 */
	public static List<String> getAllCashieredVoucherOfTPTM(String userId,String iYear,String iMonth,String ly){
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> allCashieredVoucherLS = new ArrayList();
		List<Map> allCashieredVoucherLM = new ArrayList();
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cguid from gl_voucher where cCashierGUID is not null and cCashierGUID!='' and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		allCashieredVoucherLM=dbSvr.getListResult(sql, params);
		if(allCashieredVoucherLM!=null && allCashieredVoucherLM.size()>0){
			for(Map m:allCashieredVoucherLM){
				if(m.get("cguid")!=null){
					allCashieredVoucherLS.add(m.get("cguid").toString());
				}
			}
		}
		return allCashieredVoucherLS;
	}
	
	/**
	 * Counts unposted active vouchers by source and returns the count as a string; a null result
	 * becomes "0".
	 */
	public static String getUnPostedVouNumOfTPTM(String iYear, String iMonth, String ly) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select count(*) from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		String unPostedVouNum=dbSvr.getStringResult(sql, params);
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	/**
	 * Same count over all sources, with the exclusion list.
	 */
	public static String getUnPostedVouNumOfThisPeriod(String iYear, String iMonth) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select count(a.cguid) from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		String unPostedVouNum=dbSvr.getStringResult(sql, new Object[]{iYear,iMonth});
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	/**
	 * Same count, limited to audited vouchers.
	 */
	public static String getUnPostedVouNumOfThisPeriodAudit(String iYear, String iMonth) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select count(a.cguid) from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=? and a.cAuditorGUID is not null";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		String unPostedVouNum=dbSvr.getStringResult(sql, new Object[]{iYear,iMonth});
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}
	
	
	
	/**
	 * Returns the GUIDs of unposted active vouchers of the period outside the exclusion list,
	 * ordered by period, type number and numeric code. An empty result throws CodeException
	 * finance_gl_voucher.post1.
	 */
	public static List<String> postAllVoucherGUID(String userId,String iYear,String iMonth) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select a.cGUID from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		sql+=" group by a.iyear,a.imonth,b.inumber,a.ccode,a.cguid order by a.iyear*12+a.imonth,b.inumber,cast(a.ccode as integer)";
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
			List idList=new ArrayList();
			if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
				for(Map m:nowPeriodVouList){
					idList.add(m.get("cGUID"));
				}
			}
		return idList;
	}
	/**
	 * Same list, limited to audited vouchers.
	 */
	public static List<String> postAllVoucherGUIDAudit(String userId,String iYear,String iMonth) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select a.cGUID from gl_voucher a left join gl_vouchertype b on b.cguid=a.cvoutypeguid where a.iStatus=1 and a.cPosterGUID is null and a.iYear=? and a.iMonth=? and cAuditorGUID is not null";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and a.cguid not in("+pzGUIDSWithR+")";
		sql+=" group by a.iyear,a.imonth,b.inumber,a.ccode,a.cguid order by a.iyear*12+a.imonth,b.inumber,cast(a.ccode as integer)";
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
			List idList=new ArrayList();
			if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
				for(Map m:nowPeriodVouList){
					idList.add(m.get("cGUID"));
				}
			}
		return idList;
	}
	
	/**
	 * Posts the given list in one batch.
	 */
	public static void postAllVoucher(String userId,List<String> postAllVoucherGUIDL) {
		batchPostVoucher(postAllVoucherGUIDL, userId);
	}

	/**
	 * Posts a list: addGlAccountAndAssitBook under A6 with a null service, then exeCheck and
	 * exeExpned over the same list, as postVoucher does for one voucher.
	 */
	public static void batchPostVoucher(List<String> postAllVoucherGUIDL, String userId) {
		new WriteAccountService();
		WriteAccountService.addGlAccountAndAssitBook(postAllVoucherGUIDL, userId,"A6",null);
		//总账写决策分析凭证辅助信息数据
		GlVoucherWriteUtils.exeCheck(postAllVoucherGUIDL);
		GlVoucherWriteUtils.exeExpned(postAllVoucherGUIDL);
	}

	
	/**
	 * Counts unposted audited vouchers by source, as a string, with null turned into "0".
	 */
	public static String getUnPostedVouNumOfTPTMAudit(String iYear, String iMonth, String ly)
	{
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select count(*) from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=? and cAuditorGUID is not null";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		String unPostedVouNum=dbSvr.getStringResult(sql, params);
		if(unPostedVouNum==null){
			unPostedVouNum="0";
		}
		return unPostedVouNum;
	}

	/**
	 * Unposted vouchers by source, without the exclusion list. A source other than TX matches
	 * vouchers whose iTranType is one of that subsystem's codes in gl_trantype, not cSysType. An
	 * empty result throws post1.
	 */
	public static List<String> postAllVoucherGUIDTPTM(String userId,String iYear,String iMonth,String ly) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and iTranType in(select cCode from gl_trantype where cSubSysCode =?)";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, params);
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
		List idList=new ArrayList();
		if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
			for(Map m:nowPeriodVouList){
				idList.add(m.get("cGUID"));
			}
		}
		return idList;
	}

	/**
	 * Audited variant in which every source other than empty or GL, TX included, uses the
	 * iTranType subsystem match.
	 */
	public static List<String> postAllVoucherGUIDTPTMAudit(String userId,String iYear,String iMonth,String ly) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1 and cPosterGUID is null and iYear=? and iMonth=? and cAuditorGUID is not null";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly) && !"GL".equalsIgnoreCase(ly)){//总账系统全部包括在内
			sql+=" and iTranType in(select cCode from gl_trantype where cSubSysCode =?)";
			params=new Object[]{iYear,iMonth,ly};
		}
		List<Map> nowPeriodVouList=dbSvr.getListResult(sql, params);
		if(nowPeriodVouList!=null && nowPeriodVouList.size()!=0){
		}else{
			throw new CodeException("finance_gl_voucher.post1",new String[]{});
		}
		List idList=new ArrayList();
		if(nowPeriodVouList!=null && nowPeriodVouList.size()>0){
			for(Map m:nowPeriodVouList){
				idList.add(m.get("cGUID"));
			}
		}
		return idList;
	}

	/**
	 * Posts the given list, the same way postAllVoucher does.
	 */
	public static void postAllVoucherOfTPTM(String userId,List<String> postAllVoucherGUIDL) {
		batchPostVoucher(postAllVoucherGUIDL, userId);
	}

	/**
	 * Posted active vouchers outside the exclusion list.
	 */
	public static List<Map> getAllPosted(String iYear, String iMonth) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select cGUID from gl_voucher where iStatus=1  and cPosterGUID is not null and iYear=? and iMonth=?";
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		return dbSvr.getListResult(sql, new Object[]{iYear,iMonth});
	}
	
	/**
	 * Posted vouchers by source; here GL gets no special treatment and becomes cSysType GL.
	 */
	public static List<Map> getAllPostedOfTPTM(String iYear, String iMonth, String ly) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		Object[] params=new Object[]{iYear,iMonth};
		String sql="select cGUID from gl_voucher where iStatus=1  and cPosterGUID is not null and iYear=? and iMonth=?";
		//根据凭证来源系统获取凭证标识
		if(ly!=null && !"".equals(ly)){
			if("TX".equalsIgnoreCase(ly)){
				sql+=" and itaxsign='1'";
			}else{
				sql+="and cSysType=?";
				params=new Object[]{iYear,iMonth,ly};
			}
		}
		//去除有业务人员审核权限的凭证
		String userGUID=SessionHelper.getCurrentUserId();
		String pzGUIDSWithR= QueryUtil.getAllPzGUIDSbyUserGUID(userGUID,iYear, iMonth);
			sql+=" and cguid not in("+pzGUIDSWithR+")";
		return dbSvr.getListResult(sql, params);
	}
	/**
	 * Writes an operation log. A session carrying selfDL logs with the user, login IP and account
	 * key read from the session; otherwise LogService.log is called with module, action and
	 * description only. No session throws NullPointerException.
	 */
	public static void log(String module, String act, String desc) {
		HttpSession session=SessUtil.getSession();
		if(session.getAttribute("selfDL")!=null)
		{
			//第三方登录
			String ip=SessionHelper.getUserLoginIPAddr();
			String userID=session.getAttribute("userID").toString();
			//账套号
			String accountID=session.getAttribute("pt_U3AccountDataSource_account_key").toString();
			LogService.logWithoutType(module, act, desc, userID, ip, accountID, null);
		}
		else
			LogService.log(module, act, desc);
	}
	
	/**
	 * Real name of a user, or empty when not found, since MapUtils.getString returns the default
	 * for a null map.
	 */
	public static String getUserRealName(String userId){
		DbSvr dbSvr=DbSvr.getDbService(null);
		String cUserRealName="";
		String sql="select crealname from aos_rms_user where cguid=?";
		Map userM=dbSvr.getOneRecorder(sql, new Object[]{userId});
		cUserRealName = MapUtils.getString(userM, "crealname", "");
		return cUserRealName;
	}
	
	/**
	 * Deletes lines by GUID with one placeholder per GUID: three GUIDs build ?,?,? and the
	 * trailing comma is trimmed. A null or empty list deletes nothing.
	 */
	public static void deleteVouLineList(List<String> cVouLineGUIDLToDel) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		if(cVouLineGUIDLToDel!=null && cVouLineGUIDLToDel.size()>0){
			String cVouLineGUIDs="";
			StringBuffer sb=new StringBuffer("");
			List<Object> guidParams=new ArrayList<Object>();
			if(cVouLineGUIDLToDel!=null && cVouLineGUIDLToDel.size()>0){
				for(String s:cVouLineGUIDLToDel){
					sb.append("?,");
					guidParams.add(s);
				}
			}
			cVouLineGUIDs=sb.toString();
			if(cVouLineGUIDs.endsWith(",")){
				cVouLineGUIDs=cVouLineGUIDs.substring(0, cVouLineGUIDs.length()-1);
				String sql="delete gl_voucherline where cguid in("+cVouLineGUIDs+")";
				dbSvr.update(sql, guidParams.toArray());
			}
		}
	}
	
	/**
	 * Sets icaimport on one line to the given value, bound as text.
	 */
	public static void vouDoCAImport(String cVouLineGUID,String iCAImport){
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="update gl_voucherline set icaimport=? where cguid=?";
		dbSvr.update(sql, new Object[]{iCAImport, cVouLineGUID});
	}
	
	/**
	 * System code of the bill type's class, or null.
	 */
	public static String getSysTypeByBillType(String cBillType) {
		DbSvr dbSvr=DbSvr.getDbService(null);
		String cSysType="";
		String sql="select ccode from V_AOS_FAP_SYSTEM a inner join bill_bills b on b.cclass=a.cguid where b.cguid=?";
		cSysType=dbSvr.getStringResult(sql, new Object[]{cBillType});
		return cSysType;
	}
	
	/**
	 * Maps "a" + bill type GUID to its system code, for all bills.
	 */
	public static Map getSysTypeByBillTypeM(DbSvr db) {
		String sql="select b.cguid as cbilltype, ccode as csystype from V_AOS_FAP_SYSTEM a inner join bill_bills b on b.cclass=a.cguid";
		Map rtn=new HashMap();
		List<Map> lm=db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String cbilltype=MapUtils.getString(m, "cbilltype");
				String csystype=MapUtils.getString(m, "csystype");
				rtn.put("a"+cbilltype, csystype);
			}
		}
		return rtn;
	}


	/**将逗号分隔的值列表转为SQL字符串常量列表**/
	private static String sqlTextList(String values){
		// Turns a comma-separated list into quoted SQL literals. Each item is trimmed, one pair of
		// surrounding quotes is removed, inner quotes are doubled and the item is quoted again, so
		// a,'b', c'd becomes 'a','b','c''d'. Null returns the word null, and an empty string gives
		// ''.
		if(values==null){
			return "null";
		}
		StringBuilder sb=new StringBuilder();
		for(String item:values.split(",")){
			String v=item.trim();
			if(v.length()>=2&&v.startsWith("'")&&v.endsWith("'")){
				v=v.substring(1, v.length()-1);
			}
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append("'").append(v.replace("'", "''")).append("'");
		}
		return sb.toString();
	}
	/**根据科目获取币种**/
	public static Map getCcurGUIDByAcct(String cAcctGUID){
		// Returns the account's currency GUID and its inative flag, falling back to the native
		// currency when the account has none; a CodeException is thrown when neither exists.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String cCurGUID="",iNative="";
		String sql="select ccurguid from gl_account where cguid='"+sqlText(cAcctGUID)+"'";
		cCurGUID=dbSvr.getStringResult(sql);
		if(cCurGUID==null||"".equals(cCurGUID)){
			sql="select cguid from gl_currency where inative=1";
			cCurGUID=dbSvr.getStringResult(sql);
		}
		if(cCurGUID==null||"".equals(cCurGUID)){
			throw new CodeException("finance_gl_voucher.common.currency");
		}else{
			sql="select inative from gl_currency where cguid='"+sqlText(cCurGUID)+"'";
			iNative=dbSvr.getStringResult(sql);
			rtnM.put("ccurguid", cCurGUID);
			rtnM.put("inative", iNative);
		}
		return rtnM;
	}
	/**获取默认的凭证类别**/
	public static String getDefaultVouType(){
		// Voucher type with the lowest inumber; throws CodeException when no type exists.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		String sql="select top 1 cguid from gl_vouchertype order by inumber";
		rtnS=dbSvr.getStringResult(sql);
		if(rtnS==null){
			throw new CodeException("finance_gl_voucher.common.novoutype");
		}
		return rtnS;
	}
	
	/**获取所有参数值**/
	public static List<Map> getAllParams(){
		// All stored preference codes and values; defaults from aos_pref_define are not included.
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<Map> rtnLM=new ArrayList<Map>();
		String sql="select ccode, cvalue from aos_pref_value";
		rtnLM=dbSvr.getListResult(sql);
		return rtnLM;
	}
	/**获取所有人员部门对照**/
	public static Map getAllEmpAndDeptRelaM(){
		// Maps "k" + employee GUID to "v" + department code; a missing department gives the value
		// vnull because null is concatenated.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> allRelaLM=new ArrayList<Map>();
		String sql="select a.cguid cempguid,b.ccode cdeptcode from cm_employee a left join cm_department b on b.cguid=a.cdeptguid";
		allRelaLM=dbSvr.getListResult(sql);
		if(allRelaLM!=null && allRelaLM.size()>0){
			for(Map m:allRelaLM){
				if(m.get("cempguid")!=null&&!"".equals(m.get("cempguid"))){
					rtnM.put("k"+m.get("cempguid"), "v"+m.get("cdeptcode"));
				}
			}
		}
		return rtnM;
	}
	
	/**根据人员获取部门**/
	public static Map getDepartByEmp(String cEmpGUID){
		// Department value, code and name of an employee, with @filter[cm_department] applied;
		// null when no row comes back.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM = null;
		String sql="select b.cguid value,b.ccode code,b.cname name from cm_employee a left join cm_department b on b.cguid=a.cdeptguid where a.cguid='"+sqlText(cEmpGUID)+"' @filter[cm_department]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> result = dbSvr.executeQuery(e);
		if(result!=null&&!result.isEmpty())
			return result.get(0);
		return rtnM;
	}
	
	/**
	 * 检验人员和部门是否匹配，iAgree=1时为匹配，iAgree=0时为不匹配
	 */
	public static int checkEmpAndDept(String cEmpGUID,String cDeptGUID){
		// Returns 0 only when the employee exists and has a department, and cDeptGUID is non-null
		// and differs from it ignoring case. Every other case, an unknown employee included,
		// returns 1.
		DbSvr dbSvr=DbSvr.getDbService(null);
		int iAgree=1;
		String sql="select cdeptguid from cm_employee where cguid='"+sqlText(cEmpGUID)+"'";
		Map m=dbSvr.getOneRecorder(sql);
		if(m!=null){
			if(m.get("cdeptguid")!=null){
				if(cDeptGUID!=null&&!cDeptGUID.equalsIgnoreCase(m.get("cdeptguid").toString())){
					iAgree=0;
				}
			}
		}
		return iAgree;
	}
	
	/**
	 * 根据凭证中涉及科目GUIDs获取科目信息
	 * */
	public static Map getAcctsMapByCGUIDS(String cAccts){
		// Builds a map from "a" + account GUID to the account row, for a comma-separated GUID
		// list. Each row gets acctassistguids from getAcctAssists when the account has assistant
		// types, and an empty cur_iprecision is replaced by the native currency precision, or 0
		// when that is missing too. A null or blank input returns null.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		if(cAccts!=null&&!"".equals(cAccts.trim())){
			List<Map> acctLM=new ArrayList<Map>();
			String sql="select * from v_gl_account where cguid in("+sqlTextList(cAccts)+")";
			acctLM=dbSvr.getListResult(sql);
			// getAcctAssists reads every gl_accountline row; only the listed accounts then pick up
			// their entry.
			Map acctAssists = getAcctAssists(cAccts);
			String nativeCurPrec = getNativeCurPrec();
			if(nativeCurPrec == null || "".equals(nativeCurPrec)) nativeCurPrec = "0";
			if(acctLM!=null && acctLM.size()>0){
				for(Map m:acctLM){
					if(m.get("cguid")!=null){
						if (acctAssists != null && acctAssists.get("a"+m.get("cguid").toString()) != null) {
							m.put("acctassistguids", acctAssists.get("a"+m.get("cguid").toString()));
						}
						// remove followed by put replaces the key with the native precision as a
						// string.
						if("".equals(MapUtils.getString(m, "cur_iprecision",""))) {
							m.remove("cur_iprecision");
							m.put("cur_iprecision", nativeCurPrec);
						}
						rtnM.put("a"+m.get("cguid"), m);
					}
				}
			}
			return rtnM;
		}
		return null;
	}
	
	/**获取本位币精度**/
	public static String getNativeCurPrec() {
		// Precision of the native currency as text, or null.
		DbSvr dbSvr = DbSvr.getDbService(null);
		return dbSvr.getStringResult("select iprecision from gl_currency where inative=1");
	}
	
	/**获取各科目的辅助核算类别，key为"a"+科目guid，value为逗号结尾拼接的辅助核算类别guid**/
	public static Map getAcctAssists(String cAccts) {
		// Maps "a" + account GUID to its assistant type GUIDs, each followed by a comma, so types
		// t1 then t2 give t1,t2,. Every gl_accountline row is read, and rows missing either value
		// are skipped.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql = "select cacctguid,cacctitemtypeguid from gl_accountline";
		List<Map> acctAssitLM = dbSvr.getListResult(sql);
		if (acctAssitLM != null && acctAssitLM.size() > 0) {
			for (Map m : acctAssitLM) {
				if (!"".equals(MapUtils.getString(m, "cacctguid", ""))
						&& !"".equals(MapUtils.getString(m, "cacctitemtypeguid", ""))) {
					if(rtnM.get("a"+MapUtils.getString(m, "cacctguid"))==null){
						rtnM.put("a"+MapUtils.getString(m, "cacctguid"), MapUtils.getString(m, "cacctitemtypeguid")+",");
					}else{
						rtnM.put("a"+MapUtils.getString(m, "cacctguid"), rtnM.get("a"+MapUtils.getString(m, "cacctguid")).toString()
									+MapUtils.getString(m, "cacctitemtypeguid")+",");
					}					
				}
			}
		}
		return rtnM;
	}
	/**根据辅助核算类别和值获取对应信息**/
	public static Map getAssistItemInfo(String cAssistType,String cguid){
		// Finds the table of an assistant field name, compared in lower case, and reads the row
		// with that GUID. An unknown field gives an empty map, and a null field throws
		// NullPointerException.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select csqltablename from gl_acctitemtype where lower(cidfieldname)='"+sqlText(cAssistType.toLowerCase())+"'";
		String tableName=dbSvr.getStringResult(sql);
		if(tableName!=null&&!"".equals(tableName)){
			sql="select * from "+tableName+" where cguid='"+sqlText(cguid)+"'";
			rtnM=dbSvr.getOneRecorder(sql);
		}
		return rtnM;
	}
	/**获取所有的结算方式信息**/
	public static Map getAllSettleModeInfo(){
		// Maps "a" + settlement mode GUID to its name.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cguid,cname from ca_settlemode";
		List<Map> settLM=dbSvr.getListResult(sql);
		if(settLM!=null&&settLM.size()>0){
			for(Map m:settLM){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnM.put("a"+MapUtils.getString(m, "cguid"), MapUtils.getString(m, "cname"));
				}
			}
		}
		return rtnM;
	}
	/**回写现金流流量记录**/
	public static void rewriteCashStmt(String cCashStmt,String cVouGUID,String cVouTypeGUID,String cVouCode){
		// Links cash statements to a voucher. The listed statements get cvoucherguid, and so do
		// cash and corporate statements whose cToAccountRelation is one of them. cCashStmt is a
		// comma list passed through sqlTextList.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
						 +" where cguid in("+sqlTextList(cCashStmt)+")";
		String sqltocash="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCashStmt)+")";
		String sqltocorp="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCashStmt)+")";
		dbSvr.update(sql);
		dbSvr.update(sqltocash);
		dbSvr.update(sqltocorp);
	}
	/**回写企业资金流量记录**/
	public static void rewriteCorpStmt(String cCorpStmt,String cVouGUID,String cVouTypeGUID,String cVouCode){
		// Same three updates for a list of corporate statements: the direct update targets
		// ca_corpstatement, and the two relation updates cover both tables.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
						 +" where cguid in("+sqlTextList(cCorpStmt)+")";
		String sqltocash="update ca_cashstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCorpStmt)+")";
		String sqltocorp="update ca_corpstatement set cvoucherguid='"+sqlText(cVouGUID)+"'"
				+" where cToAccountRelation in("+sqlTextList(cCorpStmt)+")";
		dbSvr.update(sql);
		dbSvr.update(sqltocash);
		dbSvr.update(sqltocorp);
	}
	/**根据摘要编码获取对应科目**/
	public static Map getSummRelaAcctByCode(String cSummCode){
		// Related account of the summary with this code.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select crelaacct from gl_summary where ccode='"+sqlText(cSummCode)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**根据摘要助记码获取对应科目**/
	public static Map getSummRelaAcctByHelpCode(String cSummHelpCode){
		// Related account of the summary with this help code.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select crelaacct from gl_summary where chelpcode='"+sqlText(cSummHelpCode)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**
	 * 根据摘要编码获取摘要
	 * */
	public static Map getSummaryByCode(String cSummCode){
		// Name of the active summary with this code.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cname from gl_summary where ccode='"+sqlText(cSummCode)+"' and istatus=1";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**
	 * 根据摘要名称获取摘要对应科目
	 * */
	public static Map getSummRelaAcctByName(String cSummName){
		// A null name returns null; quotes are doubled with replaceAll before the name is
		// embedded.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		if(cSummName==null)
			return null;
		cSummName=cSummName.replaceAll("'","''");
		String sql="select crelaacct from gl_summary where cname='"+cSummName+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**根据摘要助记码获取摘要信息**/
	public static Map getSummaryByHelpCode(String cSummHelpCode){
		// Name of the active summary with this help code.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select cname from gl_summary where chelpcode='"+sqlText(cSummHelpCode)+"' and istatus=1";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	
	/**获取所有科目对应币种**/
	public static Map getAllAcctCurInfo(){
		// Maps "a" + account GUID to its currency GUID. Accounts without a currency, where the
		// left join gives null, get the native currency GUID through MapUtils' default, or empty
		// when there is no native currency.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select a.cguid acctguid,b.cguid curguid from gl_account a left join gl_currency b on a.ccurguid=b.cguid";
		List<Map> lm=dbSvr.getListResult(sql);
		Map nativeM=dbSvr.getOneRecorder("select cguid from gl_currency where inative=1");
		String nativeCurGUID=MapUtils.getString(nativeM, "cguid","");
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				rtnM.put("a"+m.get("acctguid"), MapUtils.getString(m, "curguid",nativeCurGUID));
			}
		}
		return rtnM;
	}
	/**获取所有凭证类别--返回guid和code（gl_vouchertype）**/
	public static Map getAllVouTypeM(){
		// Maps raw voucher type GUID to its code.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> vouTypeLM=dbSvr.getListResult("select cguid,ccode from gl_vouchertype");
		if(vouTypeLM!=null&&vouTypeLM.size()>0){
			for(Map m:vouTypeLM){
				rtnM.put(m.get("cguid"), m.get("ccode"));
			}
		}
		return rtnM;
	}
	/**获取所有凭证类别-返回map（gl_vouchertype）**/
	public static Map getAllVouTypeMM(){
		// Maps raw voucher type GUID to the full row.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		List<Map> vouTypeLM=dbSvr.getListResult("select * from gl_vouchertype");
		if(vouTypeLM!=null&&vouTypeLM.size()>0){
			for(Map m:vouTypeLM){
				rtnM.put(m.get("cguid"), m);
			}
		}
		return rtnM;
	}
	/**根据期间和凭证类别获取所有凭证code**/
	public static List<String> getVouNosByYearMonthType(String iVouYear,String iVouMonth,String cVouTypeGUID){
		// Codes of status 1 and 2 vouchers of a type and period, skipping empty codes.
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> rtnL=new ArrayList<String>();
		String sql="select a.ccode from gl_voucher a where iyear='"+sqlText(iVouYear)+"' and imonth='"+sqlText(iVouMonth)+"' and cvoutypeguid='"+sqlText(cVouTypeGUID)+"' and (istatus=1 or istatus=2)";
		List<Map> vouNoL=dbSvr.getListResult(sql);
		if(vouNoL!=null&&vouNoL.size()>0){
			for(Map m:vouNoL){
				if(!"".equals(MapUtils.getString(m, "ccode",""))){
					rtnL.add(MapUtils.getString(m, "ccode"));
				}				
			}
		}
		return rtnL;
	}
	
	/**根据业务单据类型获取凭证类型**/
	public static String getTranTypeByBillType(String cBillType){
		// Finds the transaction type whose name, cut before a constant marker text, equals the
		// bill type's name; a name without the marker is compared on its first 100 characters. An
		// empty or null bill type returns an empty string.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		if(cBillType==null||"".equals(cBillType)){
			return "";
		}
		String sql="select a.ccode from gl_trantype a where substring(a.ctranname,1,case when CHARINDEX('生成凭证',a.ctranname)>0 then CHARINDEX('生成凭证',a.ctranname)-1 else 100 end)=(select top 1 cbillname from bill_bills where cguid='"+sqlText(cBillType)+"')";
		rtnS=dbSvr.getStringResult(sql);
		return rtnS;
	}
	
	/**获取所有单据类型对应的凭证类型，key为"a"+单据类型guid**/
	public static Map getTranTypeByBillTypeM(DbSvr db) {
		// Same name match for all bill types at once, mapping "a" + bill type GUID to the
		// transaction code.
		String sql="select b.cguid as cbilltype, a.ccode as trantype from gl_trantype a inner join bill_bills b on substring(a.ctranname,1,case when CHARINDEX('生成凭证',a.ctranname)>0 then CHARINDEX('生成凭证',a.ctranname)-1 else 100 end)=b.cbillname";
		Map rtn = new HashMap();
		List<Map> lm = db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String cbilltype = MapUtils.getString(m, "cbilltype", "");
				String trantype = MapUtils.getString(m, "trantype", "");
				rtn.put("a" + cbilltype, trantype);
			}
		}
		return rtn;
	}
	
	/**根据业务子系统编码获取凭证类型**/
	public static String getTranTypeBySysType(String cSysType){
		// First two characters of a transaction code of the subsystem, from whichever row top 1
		// returns without an order by.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		if(cSysType==null||"".equals(cSysType)){
			return "";
		}
		String sql="select top 1 substring(a.ccode,1,2) from gl_trantype a where a.csubsyscode='"+sqlText(cSysType)+"'";
		rtnS=dbSvr.getStringResult(sql);
		return rtnS;
	}
	
	/**获取所有业务子系统对应的凭证类型，key为"a"+子系统编码**/
	public static Map getTranTypeBySysTypeM(DbSvr db) {
		// Maps "a" + subsystem code to the first two characters of a transaction code; with
		// several rows per subsystem, the last one read wins.
		String sql="select substring(a.ccode,1,2) as trantype, a.csubsyscode as csystype from gl_trantype a";
		Map rtn = new HashMap();
		List<Map> lm = db.getListResult(sql);
		if(lm!=null){
			for(Map m:lm){
				String csystype = MapUtils.getString(m, "csystype", "");
				String trantype = MapUtils.getString(m, "trantype", "");
				rtn.put("a" + csystype, trantype);
			}
		}
		return rtn;
	}
	/**获取所有现金流量记录的guid**/
	public static List<String> getAllCashStmtGUIDs(){
		// GUIDs of every cash statement, skipping empty ones.
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> rtnLS=new ArrayList<String>();
		String sql="select cguid from ca_cashstatement";		
		List<Map> lm=dbSvr.getListResult(sql);
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnLS.add(MapUtils.getString(m, "cguid"));
				}
				
			}
		}
		return rtnLS;
	}
	/**获取所有企业资金流量记录的guid**/
	public static List<String> getAllCorpStmtGUIDs(){
		// GUIDs of every corporate statement, skipping empty ones.
		DbSvr dbSvr=DbSvr.getDbService(null);
		List<String> rtnLS=new ArrayList<String>();
		String sql="select cguid from ca_corpstatement";		
		List<Map> lm=dbSvr.getListResult(sql);
		if(lm!=null&&lm.size()>0){
			for(Map m:lm){
				if(!"".equals(MapUtils.getString(m, "cguid",""))){
					rtnLS.add(MapUtils.getString(m, "cguid"));
				}				
			}
		}
		return rtnLS;
	}
	/**获取本位币信息**/
	public static Map getNativeCurInfo(){
		// GUID, code and name of the native currency.
		DbSvr dbSvr=DbSvr.getDbService(null);
		return dbSvr.getOneRecorder("select cguid,ccode,cname from gl_currency where inative=1");
	}
	/**获取当前登录企业名称**/
	public static String getCorpName(){
		// Account-set name from the first co_corporationinfo row, as getCorporationInfo returns
		// it.
		DbSvr dbSvr=DbSvr.getDbService(null);
		return dbSvr.getStringResult("select top 1 caccname from co_corporationinfo");
	}
	/**根据科目汇总表模式获取打印模板**/
	public static String getAcctSumPrintTemplt(String cPatternGUID){
		// cPatternGUID "1" chooses print type kmhzb and anything else kmhzbslwb; returns the code
		// of that type's default template.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String rtnS="";
		String cPatternCode="";
		if("1".equals(cPatternGUID)){
			cPatternCode="kmhzb";
		}else{
			cPatternCode="kmhzbslwb";
		}
		rtnS=dbSvr.getStringResult("select ccode from aos_print_template where ctype=(select top 1 cguid from aos_print_type where ccode='"+cPatternCode+"') and idefault=1");
		return rtnS;
	}
	/**根据辅助信息及基础表名获取档案信息**/
	public static Map getAssistItemInfoByTable(String cSQLTableName,String cAssistItemGUID){
		// Row of an assistant table by GUID; the table name is used as given.
		DbSvr dbSvr=DbSvr.getDbService(null);
		Map rtnM=new HashMap();
		String sql="select * from "+cSQLTableName+" where cguid='"+sqlText(cAssistItemGUID)+"'";
		rtnM=dbSvr.getOneRecorder(sql);
		return rtnM;
	}
	/**获取所有一级科目信息**/
	public static List<Map> getFirstLevelAccts(){
		// Level-1 accounts.
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ilevel=1");
	}
	/**获取所有科目信息**/
	public static List<Map> getAllAccts(){
		// Active accounts only.
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where istatus=1");
	}
	/**获取所有科目信息(包括禁用科目)**/
	public static List<Map> getAllAcctsWithDisabled(){
		// All accounts, disabled ones included.
		return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account");
	}
	/**获取所有科目信息(包括禁用科目)**/
	public static List<Map> getAllAcctsWithDisabled(DbSvr dbSvr){
		return dbSvr.getListResult("select cguid,ccode,cname from gl_account");
	}
	
	
	/**获取所有科目详细信息(从视图)**/
	public static List<Map> getAllAcctLMFromView(){
		// All accounts through the v_gl_account body, without @filter.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql=getPureSQLOfView("v_gl_account",dbSvr);
		return dbSvr.getListResult(sql);
	}
	
	/**获取所有科目详细信息**/
	public static List<Map> getAllAcctDetailInfo(){
		// All accounts from the view, with the unit status as cuomstatus.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select v.*,cu.istatus as cuomstatus from v_gl_account v left join cm_unit cu on cu.cguid=v.cuomguid";
		return dbSvr.getListResult(sql);
	}
	/**根据科目编码获取所有相关科目信息**/
	public static List<Map> getAllSubAcctsByCode(String ccode){
		// Accounts whose code starts with ccode; LIKE also treats any _ or % inside ccode as
		// wildcards. An empty ccode returns null.
		if(ccode==null||"".equals(ccode)){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ccode like '"+sqlText(ccode)+"%'");
		}
	}
	/**根据科目guid集合获取科目编码**/
	public static List<Map> getAcctCodes(String cAccts){
		// Code and full code of the listed accounts, shallowest level first.
		if(cAccts==null||"".equals(cAccts.trim())){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select ccode,cfullcode from gl_account where cguid in("+sqlTextList(cAccts)+") order by ilevel asc");
		}
	}
	/**根据科目编码集合获取科目信息**/
	public static List<Map> getAcctsByCodes(String cpcodes){
		// Accounts by code list, deepest level first.
		if(cpcodes==null||"".equals(cpcodes.trim())){
			return null;
		}else{
			return DbSvr.getDbService(null).getListResult("select cguid,ccode,cname from gl_account where ccode in("+sqlTextList(cpcodes)+") order by ilevel desc");
		}
	}
	/**获取设置了打印汇总科目的科目及其汇总科目**/
	public static List<Map> getGatherAcctSets() {
		// Accounts that have a print-gather account, with both sides labelled [code]name, in code
		// order with @filter[gl_account] applied.
		DbSvr dbSvr=DbSvr.getDbService(null);
		String sql="select g1.cGUID as cacctid,'['+g1.cCode+']'+g1.cName as cacctname,"
				+"g1.cPrintGatherGUID as cgatheracctid,'['+g2.cCode+']'+g2.cName as cgatheracctname "
				+"from gl_account g1 LEFT OUTER JOIN gl_account g2 on g1.cPrintGatherGUID = g2.cGUID "
				+"where (g1.cPrintGatherGUID is not null and g1.cPrintGatherGUID!='') "
				+"order by g1.cCode";
		sql += " @filter[gl_account]";//科目过滤
		Eso e = new SqlInfo(sql).getEso(null);
		return dbSvr.executeQuery(e);
	}

/**
 * 
 * 凭证功能中可能用到的相关方法
 * 
 */
	public static void saveGatherAccts(List<Map> gridData) {
		// Rewrites all print-gather settings. The first update clears cPrintGatherGUID on every
		// account. Then one Eso per grid row is built from the named SQL
		// gatherAcctSet.saveGatherInfo, with the row map as its values, and all of them run
		// together. Nothing is committed here.
		DbSvr dbSvr = DbSvr.getDbService(null);

		String sql_delete = "update gl_account set cPrintGatherGUID=null";
		dbSvr.update(sql_delete, new Object[] {});

		if (gridData != null) {
			List<Eso> es = new ArrayList<Eso>();
			for (Map m : gridData) {
				String sql = "update gl_account set cPrintGatherGUID='"
						+ MapUtils.getString(m, "cgatheracctid", "")
						+ "' where cGUID='"
						+ MapUtils.getString(m, "cacctid", "") + "'";
				Eso e = dbSvr.getSQLInfo("gatherAcctSet.saveGatherInfo")
						.getEso(m);
				es.add(e);
			}

			// executeAllEso runs only when at least one row was given; an empty grid leaves every
			// account cleared.
			if (es.size() > 0) {
				dbSvr.executeAllEso(es);
			}
		}
	}
	
	/** 查询数据转换的辅助核算默认的id
	 * @param field 辅助核算的字段名
	 */
	public static String getDataTransAssistInfo(String field) {
		// GUID of the first row with code detail in the table of the given assistant field; null
		// for an empty field or an unknown table.
		String rtn = null;
		if(field != null && !"".equals(field)) {
			String tablename = getAssistTableNameByField(field);
			
			if(tablename == null)
				return null;
			
			rtn = DbSvr.getDbService(null).getStringResult("select top 1 cguid from " + tablename + " where ccode='detail'");
		}
		return rtn;
	}
	
	/** 获得默认的辅助核算id
	 * @return Map
	 */
	public static Map getDefaultAssitInfoM() {
		// Maps each assistant field name to the GUID of the row with code detail in its table, or
		// to null where the table has none.
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtn = new HashMap();
		
		List<Map> allAssistType = getAllFzhs();
		if(allAssistType != null) {
			for(Map m : allAssistType) {
				String cidfieldname = MapUtils.getString(m, "cidfieldname", "");
				String tablename = MapUtils.getString(m, "csqltablename", "");
				String guid = dbSvr.getStringResult("select top 1 cguid from " + tablename + " where ccode='detail'");
				
				rtn.put(cidfieldname, guid);
			}
		}
		
		return rtn;
	}
	
	/**通过某一个辅助核算的字段名，查询出这个字段对应的核算项目的数据表。
	 * @param field
	 * @return
	 */
	public static String getAssistTableNameByField(String field) {
		// Table of an assistant field, compared in lower case; null for empty input.
		if(field != null && !"".equals(field)) {
			return DbSvr.getDbService(null).getStringResult("select csqltablename from gl_acctitemtype where lower(cidfieldname)='" + sqlText(field.toLowerCase()) + "'");	
		}
		return null;
	}
	
	
	
	
	/**
	 * 查询一个期间内的所有单据列表
	 * 
	 * @param currenty
	 * @param currentm
	 * @return
	 */
	public static List<Map> getVouListByYM(String currenty, String currentm) {
		// GUIDs of every voucher of a period outside the current user's exclusion list.
		String sql = "select cguid from gl_voucher where iyear='" + sqlText(currenty)
				+ "' and imonth='" + sqlText(currentm) + "'";
		// 用户可能有多个角色
		String userGUID = SessionHelper.getCurrentUserId();
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(userGUID, currenty, currentm);
		sql += " and cguid not in(" + pzGUIDSWithR +")";
		
		return DbSvr.getDbService(null).getListResult(sql);
	}

	/**
	 * 删除参数
	 * 
	 * @param css
	 */
	public static void deleteCSs(String css) {
		// Deletes preference definitions and values for the given codes; css is placed inside in(
		// ) as given and must already be a quoted, comma-separated list.
		if (css != null && !"".equals(css.trim())) {
			DbSvr db = DbSvr.getDbService(null);

			db.execute("delete aos_pref_define where ccode in(" + css + ")");
			db.execute("delete aos_pref_value where ccode in(" + css + ")");
		}
	}

	/**
	 * 通过凭证的guid字符串，查询凭证行的字符串
	 * 
	 * @param cguids
	 * @return
	 */
	public static List<String> getVouLineIdsByVouIds(String cguids) {
		// Line GUIDs of the vouchers in cguids, which must already be a quoted comma list; empty
		// values are skipped.
		List<String> rtn = new ArrayList<String>();

		if (cguids != null && cguids.length() > 0) {
			DbSvr db = DbSvr.getDbService(null);

			List<Map> clinems = db.getListResult("select cguid from gl_voucherline where cvouguid in("
					+ cguids + ")");
			if (clinems != null && clinems.size() > 0) {
				for (Map m : clinems) {
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						rtn.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}
		return rtn;
	}

	/** 通过凭证guid查询出凭证的行的guid列表
	 * @param cguid
	 * @return List<String>
	 */
	public static List<String> getVouLineGUIDSByVouGUID(String cguid) {
		// Line GUIDs of one voucher, skipping empty values.
		List<String> rtn = new ArrayList<String>();

		if (cguid != null && cguid.length() > 0) {
			DbSvr db = DbSvr.getDbService(null);

			List<Map> clinems = db.getListResult("select cguid from gl_voucherline where cvouguid ='"
					+ sqlText(cguid) + "'");
			if (clinems != null && clinems.size() > 0) {
				for (Map m : clinems) {
					if (!"".equals(MapUtils.getString(m, "cguid", ""))) {
						rtn.add(MapUtils.getString(m, "cguid"));
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * 凭证创建者GUID
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getVouCreatorById(String cguid) {
		// Creator GUID of a voucher.
		return DbSvr.getDbService(null).getStringResult(
				"select ccreatorguid from gl_voucher where cguid='" + sqlText(cguid)
						+ "'");
	}

	/**
	 * 通过结算单位类型（cust或sup）和guid，查询出该客户或供应商的相关部门和职员
	 * 
	 * @param param
	 * @return
	 */
	public static Map getDeptInfoOfCustOrSup(Map param) {
		// Returns the department and employee of a customer (type cust) or supplier (type sup),
		// each as _value, _code, _name and _csname columns, with @filter applied on both tables.
		// Any other type, or an empty GUID, gives null; a customer or supplier that is missing or
		// filtered out gives an empty map.
		Map rtnM = new HashMap();
		String type = MapUtils.getString(param, "type", "");

		String tableName = "";
		if ("".equals(type)) {
			return null;
		} else if ("cust".equalsIgnoreCase(type)) {
			tableName = "cm_customer";
		} else if ("sup".equalsIgnoreCase(type)) {
			tableName = "cm_supplier";
		} else {
			return null;
		}

		String cguid = MapUtils.getString(param, "cguid", "");
		if ("".equals(cguid)) {
			return null;
		}

		String sql = "select a.cdeptguid as cdeptguid_value," + // 查询出客户单位的部门id
				"b.ccode as cdeptguid_code," + "b.cname as cdeptguid_name,"
				+ "b.csname as cdeptguid_csname," + "a.cempguid as cempguid_value,"
				+ "c.ccode as cempguid_code," + "c.cname as cempguid_name,"
				+ "c.csname as cempguid_csname from " + tableName
				+ " a left join cm_department b on b.cguid=a.cdeptguid "
				+ "left join cm_employee c on c.cguid=a.cempguid "
				+ "where a.cguid='" + sqlText(cguid) + "' @filter[cm_department,cm_employee]";//按部门和职员过滤

		DbSvr dbSvr = DbSvr.getDbService(null);
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if (lm != null && lm.size() > 0) {
			rtnM = lm.get(0);
		}

		return rtnM;
	}

	/**
	 * 通过表名和字段名字，查询字段可接受的最大长度
	 * 
	 * @param tn 表名
	 * @param c 字段名
	 * @return 字段可接受的长度，-1为没找到
	 */
	public static int getSqltableColLength(String tn, String c) {
		// Reads max_length of a column from sys.columns. SQL Server reports it in bytes and as -1
		// for max types, so an nvarchar(50) column gives 100. A max column gives -1, the same
		// value returned for empty input or a missing column.
		if (tn == null || "".equals(tn) || c == null || "".endsWith(c)) {
			return -1;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);

		String maxLength = dbSvr
				.getStringResult("select max_length from sys.columns where object_id=object_id('"
						+ sqlText(tn) + "') and name='" + sqlText(c) + "'");

		if (maxLength == null || "".equals(maxLength)
				|| "null".equalsIgnoreCase(maxLength)) {
			return -1;
		}

		return Integer.parseInt(maxLength);
	}

	/**
	 * 通过材料guid，查询材料的规格型号
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getMaterialSpec(String cguid) {
		// Spec text of a material; null for empty input.
		if (cguid == null || "".equals(cguid)) {
			return null;
		}

		return DbSvr.getDbService(null).getStringResult(
				"select cspec from cm_material where cguid='" + sqlText(cguid) + "'");
	}

	/**
	 * 通过类型获得默认打印格式
	 * 
	 * @param iforeignamount
	 *            1数量金额，0金额
	 * @return 默认打印模板的编码
	 */
	public static String getDefaultPrintTpl(String iforeignamount) {
		// iforeignamount "1" picks template type pz_slwb and anything else pz_je, the same names
		// getPzPrintList uses; returns the default template's code.
		String rtn = "";
		DbSvr dbSvr = DbSvr.getDbService(null);

		String type = "1".equals(iforeignamount) ? "pz_slwb" : "pz_je";

		String sql = "select top 1 ccode from aos_print_template where ctype='"
				+ type + "' and idefault=1";

		rtn = dbSvr.getStringResult(sql);

		return rtn;
	}

	/** 查询期间首日
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public static String getFirstDateOfPeriod(String iYear, String iMonth) {
		String sql = "select top 1 convert(varchar(10),dbegindate,120) as dbegindate from gl_period where iyear='"
				+ sqlText(iYear) + "' and imonth='" + sqlText(iMonth) + "' and ileaf=1";
		Map tempM = DbSvr.getDbService(null).getOneRecorder(sql);
		if(tempM != null && tempM.get("dbegindate") != null) {
			return tempM.get("dbegindate").toString();
		}
		return null;
	}

	/** 获得每一个凭证类型的最后一张凭证的日期
	 */
	public Map getVouTypeLastVDateMTP(String iYear, String iMonth,DbSvr dbSvr) {
		Map rtn = new HashMap();

		List<Map> vouTypeLastVDates= dbSvr.queryIdForList("vouInit.getVouTypeLastVDatesTP", new Object[]{iYear,iMonth});
		if(vouTypeLastVDates != null) {
			for(Map m : vouTypeLastVDates){
				String cvoutypeguid = MapUtils.getString(m, "cvoutypeguid", "");
				String lastvoudate = MapUtils.getString(m, "lastvoudate", "");
				
				rtn.put("a" + cvoutypeguid, lastvoudate);
			}
		}

		return rtn;
	}
	
	/** 获得每一个凭证类型的最后一张凭证的日期
	 */
	public Map getVouTypeLastVDateMTS(DbSvr dbSvr) {
		Map rtn = new HashMap();

		
		List<Map> vouTypeLastVDates = dbSvr.queryIdForList("vouInit.getVouTypeLastVDatesTS",new Object[]{});
		if(vouTypeLastVDates != null) {
			for(Map m : vouTypeLastVDates){
				String cvoutypeguid = MapUtils.getString(m, "cvoutypeguid", "");
				String lastvoudate = MapUtils.getString(m, "lastvoudate", "");
				
				rtn.put("a" + cvoutypeguid, lastvoudate);
			}
		}

		return rtn;
	}

	/**
	 * 获得一个凭证的版本号
	 * 
	 * @param cGUID 凭证的guid
	 * @return 凭证的时间戳
	 */
	public static String getVoucherTimeStamp(String cGUID) {
		return DbSvr.getDbService(null).getStringResult(
				"select ctimestamp from gl_voucher where cguid='" + sqlText(cGUID)
						+ "'");
	}

	/**
	 * 通过查询的科目编码，从科目表里面查询一行科目信息
	 * 
	 * @param cCode 要查询的科目信息的科目编码
	 * @return
	 */
	public static Map getKmByCode_Map_simple(String cCode) {
		String sql = "select * from gl_account where cCode='" + sqlText(cCode) + "'";

		return DbSvr.getDbService(null).getOneRecorder(sql);
	}

	/**
	 * 获得系统的版本
	 * 
	 * @return
	 */
	public static String getEdition() {
		String rtn = DbSvr.getDbService(null).getStringResult("select top 1 cabbreviate from acc_sys.dbo.versioninfo");

		return rtn;
	}

	/**
	 * 通过配置的参数格式化凭证编码：按长度左补0，再加前缀
	 * 
	 * @param cVouCode凭证编码
	 * @param GL_VouCodePrefix编码前缀
	 * @param GL_VouCodeLength编码的长度
	 * @return
	 */
	public static String getFormatVouCode(String cVouCode,
			String GL_VouCodePrefix, String GL_VouCodeLength) {
		if (cVouCode == null) {
			cVouCode = "";
		}

		if (GL_VouCodeLength != null && !"".equals(GL_VouCodeLength)) {
			int num = Integer.parseInt(GL_VouCodeLength);
			int codeLength = cVouCode.length();
			if (num > 0) {
				if (codeLength > num) {
					throw new CodeException("finance_gl_voucher.common.voucode");
				} else {
					for (int i = 0; i < num - codeLength; i++) {
						cVouCode = "0" + cVouCode;
					}
				}
			}
		}
		if (GL_VouCodePrefix != null) {
			cVouCode = GL_VouCodePrefix + cVouCode;
		}
		return cVouCode;
	}

	/**
	 * 通过某一个辅助核算的字段名字，查询出这个核算项目的名字
	 * 
	 * @param cIDFieldName 某一个辅助核算的字段名
	 * @return 核算项目名字（如客户单位、供应商单位、部门、项目），没找到返回null
	 */
	public static String getAcctItemNameByField(String cIDFieldName) {
		if (cIDFieldName == null) {
			return null;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);
		return dbSvr.getStringResult("select top 1 cname from gl_acctitemtype where lower(cidfieldname)='"
						+ sqlText(cIDFieldName.toLowerCase()) + "'");
	}

	/**
	 * 
	 * 得到凭证的来源系统
	 * 
	 * @param guid
	 * @return
	 */
	public static String getVouSystem(String guid) {
		if (guid == null || "".equals(guid)) {
			return null;
		}

		DbSvr dbSvr = DbSvr.getDbService(null);
		return dbSvr.getStringResult("select csystype from gl_voucher where cguid='"
						+ sqlText(guid) + "'");
	}

	
	/**
	 * 批量获得凭证状态
	 * @param guidList
	 * @return Map<status,List<guid>>
	 */
	public static Map<String, List<String>> getVouStatus(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		Map<String, List<String>> rtm = new HashMap<String, List<String>>();
		List<String> caList = new ArrayList<String>();
		List<String> checkList = new ArrayList<String>();
		rtm.put("ca", caList);
		rtm.put("check", checkList);
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("SELECT DISTINCT CVOUGUID, ICAIMPORT CA, ");
		sql.append("CASE WHEN ICHECKAMT<>0 OR ICHECKAMT_F<>0 THEN 1 ELSE 0 END CHECKS FROM GL_VOUCHERLINE ").append("WHERE (ICAIMPORT=1 OR ICHECKAMT<>0 OR ICHECKAMT_F<>0) AND (");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		sql.append(")");
		List<Map> vouList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		if (vouList != null) {
			for (Map map : vouList) {
				String guid = CollectionUtil.getStringFromMap(map, "cvouguid");
				String ca = CollectionUtil.getStringFromMap(map, "ca");
				String check = CollectionUtil.getStringFromMap(map, "checks");
				if ("1".equals(ca)) {
					caList.add(guid);
				}
				if ("1".equals(check)) {
					checkList.add(guid);
				}
			}
		}
		return rtm;
	}
	
	public static void auditVoucherList(List<Map> canList, Map param) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		SimpleDateFormat sdf = new SimpleDateFormat("", java.util.Locale.SIMPLIFIED_CHINESE);
		sdf.applyPattern("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String userId = CollectionUtil.getStringFromMap(param, "userId");
		int auditPass = 1;
		String cAuditMemo = "审核通过";
		int iTranType = 10; /******************* 业务类型 **********************/
		String GL_IsVoucherAutoPost = Prefer.get("GL_IsVoucherAutoPost");
		String GL_ChaqueControl = Prefer.get("GL_ChaqueControl");
		String GL_IsTimeCheck = Prefer.get("GL_IsTimeCheck");
		String GL_IsCheckCodeEqu = Prefer.get("GL_IsCheckCodeEqu");
		String timeStamp = String.valueOf(System.nanoTime());
		String GL_IsAutoPos = Prefer.get("GL_IsAutoPos");
		Map<String, List<Map>> assistMap = (Map<String, List<Map>>) param.get("acctAssistMap");
		List<Object[]> mainParam = new ArrayList<Object[]>();
		List<Object[]> subParam = new ArrayList<Object[]>();
		List<Eso> list =new ArrayList<Eso>();
		
		for (Map vouM : canList) {
			String cGUID = MapUtils.getString(vouM, "cguid", "");
			Object[] mp = new Object[]{userId, VouCommonTool.getSqlDate(date), cAuditMemo, auditPass, timeStamp, cGUID};
			mainParam.add(mp);
			Object[] sp = new Object[]{timeStamp, cGUID};
			subParam.add(sp);
			
			// 行核销
			if (auditPass == 1
					&& (GL_IsTimeCheck.equals("y") || GL_IsTimeCheck.equals("true"))) {
				List<Map> VL = (List<Map>) vouM.get("voucherLine");
				if (VL != null && VL.size() > 0){
					for(Map vlMap:VL){
						int iContact = Integer.parseInt(vlMap.get("iContact").toString());
						int iBalanceDir = Integer.parseInt(vlMap.get("iBalanceDir").toString());
						Double iDebitAMT = Double.parseDouble(vlMap.get("iDebitAMT").toString());
						Double iCreditAMT = Double.parseDouble(vlMap.get("iCreditAMT").toString());
						String vl_cGUID = vlMap.get("cGUID").toString();
						String cAcctCode = vlMap.get("cAcctCode").toString();
						String cAcctGUID = vlMap.get("cAcctGUID").toString();
						String cCurGUID = vlMap.get("cCurGUID").toString();
						String hxTime = new Timestamp(System.currentTimeMillis()).toString();
						String cTranNo = null;
						if (vlMap.get("cTranNo") != null){
							cTranNo = (String) vlMap.get("cTranNo");
						}
						
						// 财务金额非余额方向
						if (iContact == 1 && iBalanceDir * (iDebitAMT - iCreditAMT) < 0) {
							String fzhsStr = "";
							List fzhs = assistMap.get(vlMap.get("cAcctGUID").toString());
							boolean first = true;
							if(fzhs != null && fzhs.size() > 0){
								for (int j = 0; j < fzhs.size(); j++) {
									Map fM = (Map) fzhs.get(j);
									if (first) {
										fzhsStr += fM.get("cIDFieldName");
										first = false;
									} else {
										fzhsStr += ("," + fM.get("cIDFieldName"));
									}
								}
							}
							String hxcl;
							String whereItem;
							if(!GL_IsCheckCodeEqu.equals("y") && !GL_IsCheckCodeEqu.equals("true") || cTranNo == null || cTranNo.equals("")){
								hxcl = "33";
								whereItem = " and cEntryGUID='"+sqlText(vl_cGUID)+"'";
							}else{
								hxcl = "31";
								whereItem = " and cTranNo='"+sqlText(cTranNo)+"'";
							}
							StringBuffer sqltemp = new StringBuffer();
			                sqltemp.append("exec p_GL_AcctCheck_AutoCheck ")
					                .append("'").append(hxcl).append("','")
					                .append(sqlText(cAcctCode)).append("','")
					                .append(sqlText(cCurGUID)).append("','")
					                .append(sqlText(whereItem)).append("','")
					                .append(sqlText(fzhsStr)).append("',null,'")
					                .append("system").append("','")
					                .append(hxTime).append("'");
							Eso eso = new SqlInfo(sqltemp.toString()).getEso(null);
							list.add(eso);
						}
					}
				}
			}
		}
		
		String mainSQL = "update gl_voucher set cAuditorGUID=?,dAuditDate=?,cAuditMemo=?,iAuditStatus=?,cTimeStamp=? where cGUID=?";
		String subSQL = "update gl_voucherline set cTimeStamp=? where cVouGUID=?";
		int[] mainFieldType = new int[]{Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR};
		dbSvr.batchUpdate(mainSQL, mainParam, mainFieldType);
		dbSvr.batchUpdate(subSQL, subParam);
		try {
			dbSvr.executeAllEso(list);
		} catch (RuntimeException e) {
			throw new CodeException("ex008");
		}
		
		dbSvr.commit();
		//审核后自动记账
		if (GL_IsVoucherAutoPost.equals("y") || GL_IsVoucherAutoPost.equals("true")) {
			List<String> guids = new ArrayList<String>();
			for (Map vouM : canList) {
				guids.add(MapUtils.getString(vouM, "cguid", ""));
			}
			batchPostVoucher(guids, userId);
		}
	}
	
	/* 获得所有科目的code和code的全长
	 * 账簿使用
	 */
	public static Map getAcctCodeFullM() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map rtn = new HashMap();
		
		String sql = "select ccode, cfullcode from gl_account";
		List<Map> allAccts = dbSvr.getListResult(sql);
		if(allAccts != null){
			for(Map m : allAccts){
				String ccode = MapUtils.getString(m, "ccode", "");
				String ccfullcode = MapUtils.getString(m, "cfullcode", "");
				
				rtn.put("a" + ccode, ccfullcode);
			}
		}
		
		return rtn;
	}
	
	
	/** 根据表名，查找出所有的辅助核算，其中key是"a"加guid，value是name
	 * @param tn 核算项目表名，如：cm_customer
	 * @return
	 */
	public static Map getOneAssistInfo(String tn){
		DbSvr dbSvr = DbSvr.getDbService(null);
		if(tn == null || "".equals(tn.trim())){
			return null;
		}
		tn = tn.trim();
		
		Map rtn = new HashMap();
		String sql = "select cguid, cname from " + tn;
		List<Map> allAssists = dbSvr.getListResult(sql);
		if(allAssists != null){
			for(Map m : allAssists){
				String cguid = MapUtils.getString(m, "cguid", "");
				String cname = MapUtils.getString(m, "cname", "");
				
				rtn.put("a" + cguid, cname);
			}
		}
		
		return rtn;
	}
	
	/** 读取表PT_SequenceKeyTable中凭证编码的当前值
	 * @return Map，key是cname，value是currvalue
	 */
	public static Map getPtsequencekeytableMap_db(){
		DbSvr dbSvr = DbSvr.getDbService(null);
		
		Map rtn = new HashMap();
		String sql = "select * from PT_SequenceKeyTable where cname like 'pzcode_%'";
		List<Map> allAssists = dbSvr.getListResult(sql);
		if(allAssists != null){
			for(Map m : allAssists){
				String currvalue = MapUtils.getString(m, "currvalue", "");
				String cname = MapUtils.getString(m, "cname", "");
				
				rtn.put(cname, currvalue);
			}
		}
		
		return rtn;
	}
	
	/**
	 * 批量获得凭证行对帐信息
	 * @param guidList
	 * @return List<cvouguid,icheckamt,icheckamt_f>
	 */
	public static List<Map> getVouLineCheckAMTList(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("select cvouguid,icheckamt,icheckamt_f from gl_voucherline where ");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		return dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
	}
	
	/**
	 * 批量获得凭证行科目的现金、银行标志
	 * @param guidList
	 * @return List<cvouguid,icash,ibank>
	 */
	public static List<Map> getVouLineJsFlagList(List<String> guidList) {
		if(guidList == null || guidList.size() == 0){
			return null;
		}
		
		DbSvr dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer("select a.cvouguid,b.icash,b.ibank  from gl_voucherline a "
				+ "left join gl_account b on b.cguid=a.cacctguid  where ");
		for (String guid : guidList) {
			sql.append(" or cvouguid = '").append(sqlText(guid)).append("'");
		}
		return dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
	}
	
}
