package com.meltavan.a6.finance.business.voucher.util;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.util.SessUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;

/**
 * Static helpers for voucher periods, codes, parameters, accounts, currencies and rates. Overloads
 * without a DbSvr argument reassign the static dbSvr field from DbSvr.getDbService(null); those
 * with one use the argument.
 */
public class Util {
    private static DbSvr dbSvr = null;
    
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
    	// A null date returns null. The overload that takes a DbSvr has no such check.
    	if(vouDate == null) {
    		return null;
    	}
        dbSvr = DbSvr.getDbService(null);
        Map rtnM = new HashMap();
        // Everything from the first space on is cut, so a "date time" string compares as a plain
        // date. ileaf=1 keeps leaf periods only, and top 1 returns at most one of them.
        if(vouDate.indexOf(" ")!=-1){
            vouDate = vouDate.substring(0,vouDate.indexOf(" "));
        }
        String sql = "select top 1 * from gl_period where ileaf=1 and dbegindate <= ? and denddate >= ?";
        rtnM = dbSvr.getOneRecorder(sql, new Object[]{vouDate, vouDate});
        return rtnM;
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
        Map rtnM = new HashMap();
        if(vouDate.indexOf(" ")!=-1){
            vouDate = vouDate.substring(0,vouDate.indexOf(" "));
        }
        String sql = "select top 1 * from gl_period where ileaf=1 and dbegindate <= ? and denddate >= ?";
        rtnM = dbSvr.getOneRecorder(sql, new Object[]{vouDate, vouDate});
        return rtnM;
    } 
    
   
    
    /**
     * Returns the next voucher code for a type and month as an int, or 0 if no code was produced.
     */
    public static int getNewVouCode(String iYear,String iMonth,String vouTypeGUID,String GL_VCVoucherControl,String GL_BreakNumAutoFillUp){
    	int rtnI = 0;
    	boolean genKFlag = false;//是否生成key
    	String cCode = null;
    	
    	HttpSession session = SessUtil.getSession();
    	if(session!=null&&session.getAttribute("dbSvr_pz")!=null){
    		BusinessKey bk = BusinessKey.initAsStaticPrefixKey("pzcode_" + vouTypeGUID + "_" + iYear + iMonth,9);
    		cCode = bk.genKey(null);
    		genKFlag = true;
    		// The last nine characters are parsed as an integer, which drops leading zeros:
    		// "000000042" becomes "42". The sequence name must stay in the "pzcode_" + type + "_"
    		// + year + month form used by getNowVouCode and addVouCodeToKeyTable. The month is
    		// appended as given, so "3" and "03" name different sequences.
    		cCode = cCode.substring(cCode.length()-9,cCode.length());
    		cCode = String.valueOf(Integer.parseInt(cCode));
    	}else{
	    	Map ccode_oldm = getCurrPzCode(iYear, iMonth, vouTypeGUID);
	    	String ccode_old = "";
	    	if(ccode_oldm!=null){
	    		ccode_old = MapUtils.getString(ccode_oldm,"ccode","");
	    	}
	    	
	    	// The key is generated before the sequence is moved to the current maximum code. So
	    	// this call returns the next value of the old sequence, and only later calls follow
	    	// the reset. The reset is skipped when the month has no voucher code.
	    	BusinessKey kg = BusinessKey.initAsStaticPrefixKey("pzcode_" + vouTypeGUID + "_" + iYear + iMonth,9);
	    	cCode = kg.genKey(null);
	    	if (!"".equals(ccode_old)){
	    		setVouCode(iYear, iMonth, vouTypeGUID, ccode_old);
	    	}
	    	genKFlag = true;
	    	cCode = cCode.substring(cCode.length()-9,cCode.length());
	    	cCode = String.valueOf(Integer.parseInt(cCode));
    	}
    	
    	String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");	//凭证断号重用
    	// With gap reuse set to "y", the first gap at or above the sequence value replaces that
    	// value. If there is no gap, the sequence value is kept.
    	if(U3_GL_AutoMark.equals("y")){
    		String nextMinCode = "1";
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
        int rtnI = 0;
        Map pzcodeM = getNowVouCode(iYear, iMonth, vouTypeGUID);
        int nowpzcode = 0;
        if(pzcodeM!=null&&pzcodeM.get("currvalue")!=null){
        	nowpzcode = Integer.parseInt(pzcodeM.get("currvalue").toString());
        }
        // currvalue is the raw sequence value, so the next code is one more. Example: 41 gives 42.
        // With no sequence row the result is 1.
        nowpzcode = nowpzcode + 1;//当前值+1(currvalue是从BK表中取出的原始值)
        rtnI = nowpzcode;
        return rtnI;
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
         dbSvr = DbSvr.getDbService(null);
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
         String sql = "select * from PT_SequenceKeyTable where cname=?";
         return dbSvr.getOneRecorder(sql, new Object[]{"pzcode_" + cVouTypeGUID + "_" + String.valueOf(iYear) + String.valueOf(iMonth)});
     }
	 
	 /**
     * 获取参数值，未设置时取参数默认值
     * @param csCode
     * @return
     */
    public static String getCS(String csCode){
        dbSvr = DbSvr.getDbService(null);
        String rtnS = "";
        
        // The stored value wins. The definition default is read only when the stored query yields
        // null, and null is returned when neither table has the code.
        String sql = "select t.cValue realvalue from AOS_Pref_Value t where t.cCode= ?";
        rtnS = dbSvr.getStringResult(sql, new Object[]{csCode});
        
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
         String rtnS = "";
         // A null connection falls back to the default service.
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
         dbSvr = DbSvr.getDbService(null);
         Map rtnM = new HashMap();
         String sql = "select gc.* from gl_account ga " +
         		"left outer join gl_currency gc on gc.cguid=ga.ccurguid " +
         		"where ga.cguid=?";
         rtnM = dbSvr.getOneRecorder(sql, new Object[]{cAcctGUID});
         // Falls back to the currency with inative=1 when the account is not found or its currency
         // join is empty.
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
     	Double iCurRate = null;
     	Object temp=null;
     	System.out.println();
     	// Returns null when no leaf period covers the date, or when no rate row or rate value is
     	// found. Only the first, newest row is used.
     	Map periodM = Util.getPeriod(dVouDate);
     	if(periodM==null){
     	    return iCurRate;
     	}
     	String iYear = periodM.get("iyear").toString();
     	String iMonth = periodM.get("imonth").toString();
     	List curGlHlList = Util.getCurRateByCurGUID(WB_cGUID, iYear, iMonth,dVouDate,iFix);
     	if(curGlHlList!=null&&curGlHlList.size()>0){
     		Map curM = (Map)curGlHlList.get(0);
     		temp=curM.get("icurrate");
     	}
     	if(temp!=null){
     		iCurRate = Double.valueOf(temp.toString());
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
         dbSvr = DbSvr.getDbService(null);
         List<Object> params = new ArrayList<Object>();
         // iYear*12+iMonth turns a year and month into one month count, so a single comparison
         // spans year ends. Example: year 10 month 3 gives 123, and year 9 month 12 gives 120, so
         // the latter is earlier.
         String sql = "select * from GL_ExchangRate where ccurguid=? and iYear*12+iMonth<=?*12+?";
         params.add(curGUID);
         params.add(iYear);
         params.add(iMonth);
         // iFix 0 keeps floating rates dated on or before the voucher date. 1 keeps fixed rates
         // with no date limit. Any other value adds no iFix filter.
         if(iFix==0){
             sql+= " and iFix=0 and dCurDate <=?";//非固定汇率
             params.add(dVouDate);
         }
		 if(iFix==1)
			 sql+=" and iFix =1";
         // Newest month first, then newest date, so callers that take the first row get the latest
         // applicable rate.
         sql += " order by iYear*12+iMonth desc,dCurDate desc";
         return dbSvr.getListResult(sql, params.toArray());
     }
     
     /**
      * 根据科目GUID取得科目信息
      * @param cguid
      * @return
      */
     public static Map getAcctInfo(String cguid){
         dbSvr = DbSvr.getDbService(null);
         Map rtnM = new HashMap();
         String sql = "select v.*,cu.istatus as cuomstatus from v_gl_account v left join cm_unit cu on cu.cguid=v.cuomguid where v.cguid=?";
         rtnM = dbSvr.getOneRecorder(sql, new Object[]{cguid});
         
         return rtnM;
     }
     
     /**
      * 根据科目GUID取得科目信息
      * @param cguid
      * @return
      */
     public static Map getAcctInfo(DbSvr dbSvr,String cguid){
         Map rtnM = new HashMap();
         String sql = "select * from v_gl_account where cguid=?";
         rtnM = dbSvr.getOneRecorder(sql, new Object[]{cguid});
         
         return rtnM;
     }
     
     /**
      * 根据科目GUID取得科目核算信息
      * @param cguid
      * @return
      */
     public static List<Map> getAcctAssistInfo(String cguid){
         dbSvr = DbSvr.getDbService(null);
         List rtnList = new ArrayList();
         String sql = "select * from v_gl_accountline where cacctguid=?";
         rtnList = dbSvr.getListResult(sql, new Object[]{cguid});
         return rtnList;
     }
     
     /**
      * 取得所有科目核算关联类型 key=a+科目cguid,values=核算列表
      * @return
      */
     public static Map getAcctsAssistInfo(DbSvr db){
         Map rtn = new HashMap();
         List<Map> list = new ArrayList();
         String sql = "select * from v_gl_accountline";
         list = db.getListResult(sql);
         if(list!=null){
        	 // Groups assist lines by account under the key "a" + cacctguid, keeping query order
        	 // within each list.
        	 for(Map m:list){
        		 String cacctguid = MapUtils.getString(m, "cacctguid", "");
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
         dbSvr = DbSvr.getDbService(null);
         StringBuffer sql = new StringBuffer();
         // Self-join that finds the first gap in the codes at or above cCode. For each code n, t2
         // looks for n+1, and only codes whose successor is missing survive. Their minimum plus
         // one is the first free code. Example: codes 3,4,5,7 with cCode 3 leave 5 and 7, so the
         // result is 6. Gaps below cCode are never returned. If no voucher reaches cCode, the
         // column is null.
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
         // Same first-gap query as the other overload, run on the given connection. Example: codes
         // 3,4,5,7 from 3 give 6.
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
         dbSvr = DbSvr.getDbService(null);
         String sql_1 = "insert into PT_SequenceKeyTable(cname,currvalue)values(?,?)";
         // Uses the same sequence name format as genKey callers, so the row is found by
         // getNowVouCode.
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
         BusinessKey bk= BusinessKey.initAsStaticPrefixKey("pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, 9);
         // nowCode must parse as an integer, or parseInt throws before the sequence is updated.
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
         dbSvr = DbSvr.getDbService(null);
         Map rtnM = new HashMap();
         // The cast makes the maximum numeric. As text, "9" would rank above "10".
         String sql = "select max(cast(cCode as integer)) as cCode from gl_voucher where cvoutypeguid=?" + " and iYear=?" + " and iMonth=?";
         rtnM = dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth});
         return rtnM;
     }
     
     /**
      * 查询凭证最大编码
      * @param iYear
      * @param iMonth
      * @param cVouTypeGUID
      * @return
      */
     public static Map getCurrPzCode(DbSvr dbSvr,String iYear,String iMonth,String cVouTypeGUID){
         Map rtnM = new HashMap();
         String sql = "select max(cast(cCode as integer)) as cCode from gl_voucher where cvoutypeguid=?" + " and iYear=?" + " and iMonth=?";
         rtnM = dbSvr.getOneRecorder(sql.toString(), new Object[]{cVouTypeGUID, iYear, iMonth});
         return rtnM;
     }
     
     //凭证页面公共方法
     /**
      * 根据核算类型guid,获得该核算项目可被选取的明细项（只允许选取叶子节点）
      * @param sdv
      * @return code/name列表
      */
     
     public static List<Map> getAcctItems(String sdv){
     	 dbSvr = DbSvr.getDbService(null);
     	 List<Map> rtnL = new ArrayList();
     	 String sql = "select csqltablename from gl_acctitemtype where cguid=?";
     	 String tableName = dbSvr.getStringResult(sql, new Object[]{sdv});
     	 if (tableName != null && !"".equals(tableName)) {
             // Only leaf rows with istatus=1 are listed, as code/name pairs. An unknown type or
             // blank table name gives an empty list.
             String sql2 = "select a.cguid code, a.cname name from "+tableName+" a where a.ileaf=1 and a.istatus=1 @filter["+tableName+"]";	
             Eso eso = new SqlInfo(sql2).getEso(null);
             rtnL = dbSvr.executeQuery(eso);
     	 } 	
     	 return rtnL;
     };
     //根据现金流标识iFlowDirect获取现金流信息
     public static List getCashFItems(String iFlowDirect){
         dbSvr = DbSvr.getDbService(null);
         List rtnL = null;
         String sql = "select cguid code,ccode+'-'+cname name,cname purename from gl_cashflowitem where iappend=0 and ileaf=1";
         if (iFlowDirect != null &&("1".equals(iFlowDirect)||"-1".equals(iFlowDirect)))
      	    sql+=" and iflowdirect="+iFlowDirect;
         sql+=" order by ccode asc";
         rtnL = dbSvr.getListResult(sql);
         return rtnL;
     
     };
     
     //获得现金流补资项目
     public static List getCashFSubItems(){
      	dbSvr = DbSvr.getDbService(null);
      	List rtnL = null;
      	String sql = "select cguid code,ccode+'-'+cname name,cname purename from gl_cashflowitem where iappend=1 and ileaf=1 order by ccode asc";
      	rtnL = dbSvr.getListResult(sql);
      	return rtnL;
      	
      };
      
      //获得辅助核算类型
      public static List getCAIT(){
      	dbSvr = DbSvr.getDbService(null);
      	List rtnL = null;
      	String sql = "select * from gl_acctitemtype";
      	rtnL = dbSvr.getListResult(sql);
      	return rtnL;
      	
      };
      
      
      /**获取某个视图的SQL语句，从select开始，不包含create部分，并去掉dbo.前缀
       * 
       * @param viewName
       * @return
       */
      public static String getPureSQLOfView(String viewName,DbSvr dbSvr)
      {
          String rtn = "";
          
          rtn = dbSvr.getStringResult("select text from sysobjects t, syscomments m where type= 'V ' and m.id=t.id and t.name=?", new Object[]{viewName});
          String uv = rtn.toUpperCase();
          // The view text is cut at the first SELECT, found case-insensitively, and " dbo."
          // becomes " ". The view must exist and its text must contain SELECT. Callers append
          // their own where clause on alias A, so the view text must end where such a clause can
          // follow.
          int si = uv.indexOf("SELECT");
          rtn = rtn.substring(si);
          rtn = rtn.replaceAll(" dbo\\."," ");
          return rtn;
      }
      
      /**根据科目GUID获取科目信息
      *
      * @param cGUID
      * @return
      */
     public static Map getKmByGUID_Map(String cGUID) {
         dbSvr = DbSvr.getDbService(null);
         String sql = getPureSQLOfView("v_gl_account",dbSvr);
         // Single quotes are doubled so cGUID stays one SQL literal. A null cGUID becomes the text
         // "null".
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
        dbSvr = DbSvr.getDbService(null);
        String sql = getPureSQLOfView("v_gl_account",dbSvr);
        sql+=" @filter[GL_Account]";
        Eso eso = new SqlInfo(sql).getEso(null);
        List<Map> lm = dbSvr.executeQuery(eso);
        Map rtnM = new HashMap();
        if (lm!=null&&lm.size()>0){
        	for(Map m:lm){
        		// Keys are "a" + account cguid. A later row with the same cguid overwrites an
        		// earlier one.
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
         dbSvr = DbSvr.getDbService(null);
         // A null GUID is replaced because SQL comparison with NULL never matches, which would
         // make the query return no row.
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
         dbSvr = DbSvr.getDbService(null);
         // with(nolock) reads without shared locks, so uncommitted rows may be returned.
         String sql = "select * from v_gl_voucher_temp with(nolock) where cGUID=?";
         
         return dbSvr.getOneRecorder(sql, new Object[]{cGUID});
     }
     
     /**
      * 根据结算凭证guid获取其直接引用凭证的数据来源
      * @param cGUID
      * @return
      */
     public static Map getIDataSourceByGUID(String cGUID){
         dbSvr = DbSvr.getDbService(null);
         String sql = "select iDataSource from ca_corpstatement where cGUID=?";
         return dbSvr.getOneRecorder(sql, new Object[]{cGUID});
     }
     
     /**
      * 根据票据号查询支票登记表中的记录
      * @param checkNo
      * @return
      */
     public static Map checkCheque(String checkNo){
     	dbSvr = DbSvr.getDbService(null);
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
     	dbSvr = DbSvr.getDbService(null);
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
}
