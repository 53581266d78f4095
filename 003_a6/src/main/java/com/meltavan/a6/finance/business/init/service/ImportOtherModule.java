/*
 * Clears and re-imports general-ledger opening balances for the initial year and month, then rolls
 * child account balances up into their parents. importData is the entry point: it wipes existing
 * opening rows with clearInitData, writes account-book rows with saveAcctBook, and passes the
 * assist and detail rows to AcctBookService. saveAcctBook recomputes parent totals through
 * updateAccountBookParent for each imported account's root code. updAcctCheckInit relinks
 * detail-check rows to their assist book, and checkAcctBookInit reports whether non-zero opening
 * book data exists.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.a6.finance.business.init.util.Constants;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.SqlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ImportOtherModule {

	/**
	 * 获取财务初始年份、期
	 */
	 public Map getGlPeriod(DbSvr conn) {
			return conn.queryIdFirstRow("finance_gl_fainit_search.getInitTime", new Object[]{"GL"});		
	}
	
	/**
	 * 其他模块接口： 检查总账期初账簿是否已有非零数据
	 * 
	 * @return String
	 */
	 public String checkAcctBookInit(DbSvr conn) {
		// Counts non-zero book rows in the initial year and month; any count above zero gives
		// "true".
		Map glPeriod=getGlPeriod(conn);
		Number count = conn.queryIdForNumber("finance_gl_fainit_search.queryAccountBookCount_noZero", new Object[]{glPeriod.get("iInitYear"),glPeriod.get("iInitMonth")});

		if(count.intValue() > 0) {
			// 返回真，说明已有期初数据
			return "true";
		} else {
			// 返回假，说明没有期初数据
			return "false";
		}

	}
	
	 /**
	  * Removes opening data for the accounts about to be imported. Account-book rows of the
	  * initial period are kept, but nine year and opening fields are set to zero. Assist-book rows
	  * of that period are deleted, and detail-check rows of the account are deleted for every
	  * period. Each map's account key is read as "cacctguid", and a null or empty list skips its
	  * step.
	  */
	 public void clearInitData(DbSvr conn,List<Map> acctmaps,List<Map> assistmaps,List<Map> acctcheckmaps){
		 Map glPeriod=getGlPeriod(conn); //获取期初年、月
		 Crud crud;//AccountBook
		 List<Eso> esoList=new ArrayList();
		 //账簿期初余额清零
		 crud = new Crud("GL_AccountBook");
		 //账簿初始化
		 if(CollectionUtil.isNotEmpty(acctmaps)){
			for(Map m:acctmaps){
				   //对应币别的余额设为0：币别初始余额
				   String flds="iYearDebitQTY;iYearDebitAMT_F;iYearDebitAMT;"+//本年现币
						   "iYearCreditQTY;iYearCreditAMT_F;iYearCreditAMT;"+
						   "iInitQTY;iInitAMT_F;iInitAMT";
				   // One Crud is reused, and define and defineCondition are set again for each map
				   // before getUpdateEso, so each statement carries that map's account.
				   crud .define(flds,new Object[]{new Double(0),new Double(0),new Double(0),new Double(0),new Double(0),new Double(0),new Double(0),new Double(0),new Double(0)});
				   crud .defineCondition("cAcctGUID;iYear;iMonth",new Object[]{m.get("cacctguid"),glPeriod.get("iInitYear"),glPeriod.get("iInitMonth")});
				   esoList.add(crud.getUpdateEso());
			}
		 }
		 // The zeroing updates run together, before the assist and detail deletes, which issue one
		 // statement per map.
		 conn.executeAllEso(esoList);
		//辅助账簿初始化
		 if(CollectionUtil.isNotEmpty(assistmaps)){
			for(Map m:assistmaps){
				   String sql="delete from GL_AssistBook where cAcctGUID=? and iYear=? and iMonth=?";
				   conn.update(sql, new Object[]{m.get("cacctguid"),glPeriod.get("iInitYear"),glPeriod.get("iInitMonth")});
			}
		 }
		 //细目核算期初
		 if(CollectionUtil.isNotEmpty(acctcheckmaps)){
			 for(Map m:acctcheckmaps){
				   String sql="delete from GL_AcctCheckInit where cAcctGUID=?";
				   // Unlike the assist delete, this one has no year or month filter.
				   conn.update(sql, new Object[]{m.get("cacctguid")});
			 }
		 }
	 }

	/**
	 * 导入期初
	 */
	 public void importData(List<Map> acctmaps,List<Map> assistmaps,List<Map> acctcheckmaps,DbSvr conn) {
		
		// A null connection falls back to the default database service.
		if(conn==null){
			conn = DbSvr.getDbService(null);		
		}
		//清空已有的期初数据
		this.clearInitData(conn, acctmaps, assistmaps, acctcheckmaps);
		   //导入账簿
			if(acctmaps!=null&&acctmaps.isEmpty()==false){
				// Clearing runs before any save, so imported values land on zeroed or emptied
				// records for the same accounts.
				this.saveAcctBook(acctmaps,conn);
			}
			//导入辅助账簿
			if(assistmaps!=null&&assistmaps.isEmpty()==false){
				AcctBookService.saveAssistBook(assistmaps,conn);
			}
			//导入细目核算期初
			if("y".equalsIgnoreCase(Prefer.get(Constants.STR_PARAM_IsIniCheckDetail))||"true".equalsIgnoreCase(Prefer.get(Constants.STR_PARAM_IsIniCheckDetail))){
				if(acctcheckmaps!=null&&acctcheckmaps.isEmpty()==false){
					AcctBookService.saveAcctCheckBook(acctcheckmaps,conn);
					// Relinking follows the save because it rewrites cAssistBookGUID on
					// gl_acctcheckinit rows. The preference is then disabled so the detail flag
					// can no longer change.
					updAcctCheckInit(conn);
					//账表期初后，不允许在期初录入中再修改细目核算标识
					Prefer.disablePrefer("GL_Param_IsIniCheckDetail");
				}
			}
	}
	 
	 /**
	  * Writes each map as an update to the GL_AccountBook row matching its cAcctGUID, iYear and
	  * iMonth, then recomputes parent totals. Each caller map gains a fresh "cguid" entry. split
	  * drops the trailing ";", which leaves 21 field names whose values come from the map.
	  */
	 public void saveAcctBook(List<Map> maps,DbSvr conn){
		 List<Eso> esos = new ArrayList<Eso>();
		 StringBuffer flds=new StringBuffer();
		 flds.append("cguid;cAcctGUID;cCurGUID;cUomGUID;iYear;iMonth;")
		 .append("iYearDebitQTY;iYearDebitAMT_F;iYearDebitAMT;")
		 .append("iYearCreditQTY;iYearCreditAMT_F;iYearCreditAMT;")
		 .append("iInitQTY;iInitAMT_F;iInitAMT;")
		 .append("iDebitQTY;iDebitAMT_F;iDebitAMT;")
		 .append("iCreditQTY;iCreditAMT_F;iCreditAMT;");
		 for(Map m:maps){
			 m.put("cguid", SimpleKey.getInstance().genKey());
			 Object[] values=SqlUtil.defineParamsValues(flds.toString().split(";"), m);
			 Crud crud = new Crud("GL_AccountBook");
			 crud.define(flds.toString(), values);
			 crud.defineCondition("cAcctGUID;iYear;iMonth", new Object[]{m.get("cAcctGUID"),m.get("iYear"),m.get("iMonth")});
			 esos.add(crud.getUpdateEso());
		 }
         // All row updates run before any roll-up, so the roll-up queries see the new values.
         conn.executeAllEso(esos);
         //更新父科目余额
         for(Map m:maps){
        	// The root code is the part of cFullCode before its first '.', so "1001.01" gives
        	// "1001". A root shared by several maps is rolled up once per map.
        	String cRootCode = conn.getStringResult("select top 1 substring(cFullCode,0,charindex('.',cFullCode)) cRootCode from GL_Account where cGUID=?",new Object[]{m.get("cAcctGUID")});
        	updateAccountBookParent(conn,cRootCode);
         }
	 } 
	 
	/**
	 * Rebuilds opening, period and year totals for parent accounts under one root. Each book row
	 * whose code starts with cRootCode is added into its parent's entry in parentData. Each parent
	 * then gets one update of fifteen values keyed by its account GUID. A parent's new total is
	 * built only from its children, never from its own stored values.
	 */
	public void updateAccountBookParent(DbSvr conn, String cRootCode){
    	List<Map> datas = conn.queryIdForList("finance_gl_fainit_search.getAccountDatas", new Object[]{cRootCode+"%"});
		if(datas!=null&&datas.isEmpty()==false){
	    	List<Eso>esos=new ArrayList();
	    	String sql="update GL_AccountBook set iInitAMT=?,iInitAMT_F=?,iInitQTY=?,iDebitAMT=?,iDebitAMT_F=?,iDebitQTY=?,iCreditAMT=?,iCreditAMT_F=?,iCreditQTY=?,iYearDebitAMT=?,iYearDebitAMT_F=?,iYearDebitQTY=?,iYearCreditAMT=?,iYearCreditAMT_F=?,iYearCreditQTY=? where cAcctGUID=?";
	    	Map<String,Map> parentData=new HashMap();
	    	
	    	// These account attributes feed three lookups: the balance direction of each account,
	    	// the accounts with a unit of measure, and the currency rate details of accounts that
	    	// have a currency.
	    	List<Map> simpleAcctList=conn.getListResult("select a.cGUID,a.iBalanceDir,a.cUomGUID,a.cCurGUID,c.cOperator,c.iCurRate from gl_account a left join v_gl_AC_Currency  c on a.cCurGUID=c.cGUID where cCode like ?",new Object[]{cRootCode+"%"});
	    	Map<String,Map> curMap=new HashMap();
	    	Map dirMap=new HashMap();
	    	List<String> uomAccts=new ArrayList();
	    	if(simpleAcctList!=null&&simpleAcctList.size()>0){
		    	for(Map acct:simpleAcctList){
		    		dirMap.put(acct.get("cGUID"), acct.get("iBalanceDir"));
		    		if(acct.get("cUomGUID")!=null){
		    			uomAccts.add(acct.get("cGUID").toString());
		    		}
		    		if(acct.get("cCurGUID")!=null){
		    			curMap.put(acct.get("cGUID").toString(), acct);
		    		}
		    	}
	    	}
	    	for(Map book:datas){
		    	String cAcctGUID=book.get("cAcctGUID").toString();
		    	String cParentID=book.get("cParentID").toString();
		    	// Rows with parent "000000" add to no total.
		    	if(cParentID.equals("000000")){
		    		continue;
		    	}
		    	Map dataMap;
		    	if(parentData.containsKey(cParentID)){
		    		dataMap=parentData.get(cParentID);
		    	}else{
		    		dataMap=new HashMap();
		    	}
		    	
		    	// When this account has already collected totals as a parent, those totals replace
		    	// its own row, so grandchild amounts reach the grandparent. This happens only if
		    	// its children come before it in datas.
		    	if(parentData.containsKey(cAcctGUID)){
		    		book=parentData.get(cAcctGUID);
		    	}
		    	//期初金额、数量，余额方向与父科目不同时取反
		    	BigDecimal iInitAMT;
		    	// A null or empty value counts as zero, and all ten fields are parsed the same
		    	// way.
		    	if(book.get("iInitAMT")!=null&&book.get("iInitAMT").toString().length()>0){
		    		iInitAMT=new BigDecimal(book.get("iInitAMT").toString());
		    	}else{
		    		iInitAMT=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iInitQTY;
		    	if(book.get("iInitQTY")!=null&&book.get("iInitQTY").toString().length()>0){
		    		iInitQTY=new BigDecimal(book.get("iInitQTY").toString());
		    	}else{
		    		iInitQTY=new BigDecimal(0);
		    	}
		    	
		    	// Only the opening amount and quantity flip sign when child and parent directions
		    	// differ, so a child with an opening of 50 in the other direction adds -50. Debit
		    	// and credit activity is added unchanged.
		    	if(!dirMap.get(cAcctGUID).toString().equals(dirMap.get(cParentID).toString())){
		    		iInitAMT=iInitAMT.multiply(new BigDecimal(-1));
		    		iInitQTY=iInitQTY.multiply(new BigDecimal(-1));
		    	}
		    	
		    	
		    	//amt debitamt crediamt
		    	BigDecimal iDebitAMT;
		    	if(book.get("iDebitAMT")!=null&&book.get("iDebitAMT").toString().length()>0){
		    		iDebitAMT=new BigDecimal(book.get("iDebitAMT").toString());
		    	}else{
		    		iDebitAMT=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iDebitQTY;
		    	if(book.get("iDebitQTY")!=null&&book.get("iDebitQTY").toString().length()>0){
		    		iDebitQTY=new BigDecimal(book.get("iDebitQTY").toString());
		    	}else{
		    		iDebitQTY=new BigDecimal(0);
		    	}
		    	
		    	
		    	BigDecimal iCreditAMT;
		    	if(book.get("iCreditAMT")!=null&&book.get("iCreditAMT").toString().length()>0){
		    		iCreditAMT=new BigDecimal(book.get("iCreditAMT").toString());
		    	}else{
		    		iCreditAMT=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iCreditQTY;
		    	if(book.get("iCreditQTY")!=null&&book.get("iCreditQTY").toString().length()>0){
		    		iCreditQTY=new BigDecimal(book.get("iCreditQTY").toString());
		    	}else{
		    		iCreditQTY=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iYearDebitAMT;
		    	if(book.get("iYearDebitAMT")!=null&&book.get("iYearDebitAMT").toString().length()>0){
		    		iYearDebitAMT=new BigDecimal(book.get("iYearDebitAMT").toString());
		    	}else{
		    		iYearDebitAMT=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iYearDebitQTY;
		    	if(book.get("iYearDebitQTY")!=null&&book.get("iYearDebitQTY").toString().length()>0){
		    		iYearDebitQTY=new BigDecimal(book.get("iYearDebitQTY").toString());
		    	}else{
		    		iYearDebitQTY=new BigDecimal(0);
		    	}
		    	
		    	BigDecimal iYearCreditAMT;
		    	if(book.get("iYearCreditAMT")!=null&&book.get("iYearCreditAMT").toString().length()>0){
		    		iYearCreditAMT=new BigDecimal(book.get("iYearCreditAMT").toString());	
		    	}else{
		    		iYearCreditAMT=new BigDecimal(0);	
		    	}
		    	
		    	BigDecimal iYearCreditQTY;
		    	if(book.get("iYearCreditQTY")!=null&&book.get("iYearCreditQTY").toString().length()>0){
		    		iYearCreditQTY=new BigDecimal(book.get("iYearCreditQTY").toString());	
		    	}else{
		    		iYearCreditQTY=new BigDecimal(0);	
		    	}
		    	

	    		// Amounts are summed into the parent's entry, and the first child sets the
	    		// starting value.
	    		if(dataMap.get("iInitAMT")!=null){
			    	dataMap.put("iInitAMT" , ((BigDecimal)dataMap.get("iInitAMT")).add(iInitAMT));
		    	}else{
		    		dataMap.put("iInitAMT" , iInitAMT);
		    	}
	    		
	    		if(dataMap.get("iDebitAMT")!=null){
			    	dataMap.put("iDebitAMT" ,((BigDecimal)dataMap.get("iDebitAMT")).add(iDebitAMT));
			    }else{
			    	dataMap.put("iDebitAMT" , iDebitAMT);
			    }
	    		
	    		if(dataMap.get("iCreditAMT")!=null){
			    	dataMap.put("iCreditAMT" ,((BigDecimal)dataMap.get("iCreditAMT")).add(iCreditAMT));
			    }else{
			    	dataMap.put("iCreditAMT" , iCreditAMT);
			    }
	    		
	    		if(dataMap.get("iYearDebitAMT")!=null){
			    	dataMap.put("iYearDebitAMT" ,((BigDecimal)dataMap.get("iYearDebitAMT")).add(iYearDebitAMT));
			    }else{
			    	dataMap.put("iYearDebitAMT" , iYearDebitAMT);
			    }
	    		
	    		if(dataMap.get("iYearCreditAMT")!=null){
			    	dataMap.put("iYearCreditAMT" ,((BigDecimal)dataMap.get("iYearCreditAMT")).add(iYearCreditAMT));
			    }else{
			    	dataMap.put("iYearCreditAMT" , iYearCreditAMT);
			    }
	    		
		    	/***********************是否有数量核算**********************/
	    		if(uomAccts.contains(cParentID)){
			    	if(dataMap.get("iInitQTY")!=null){
				    	dataMap.put("iInitQTY" , ((BigDecimal)dataMap.get("iInitQTY")).add(iInitQTY));
			    	}else{
			    		dataMap.put("iInitQTY" , iInitQTY);
			    	}
		    		
		    		
		    		if(dataMap.get("iDebitQTY")!=null){
				    	dataMap.put("iDebitQTY" ,((BigDecimal)dataMap.get("iDebitQTY")).add(iDebitQTY));
				    }else{
				    	dataMap.put("iDebitQTY" , iDebitQTY);
				    }
		    		
		    		if(dataMap.get("iCreditQTY")!=null){
				    	dataMap.put("iCreditQTY" ,((BigDecimal)dataMap.get("iCreditQTY")).add(iCreditQTY));
				    }else{
				    	dataMap.put("iCreditQTY" , iCreditQTY);
				    }
			    	
			    	if(dataMap.get("iYearDebitQTY")!=null){
				    	dataMap.put("iYearDebitQTY" ,((BigDecimal)dataMap.get("iYearDebitQTY")).add(iYearDebitQTY));
				    }else{
				    	dataMap.put("iYearDebitQTY" , iYearDebitQTY);
				    }
		    		
		    		if(dataMap.get("iYearCreditQTY")!=null){
				    	dataMap.put("iYearCreditQTY" ,((BigDecimal)dataMap.get("iYearCreditQTY")).add(iYearCreditQTY));
				    }else{
				    	dataMap.put("iYearCreditQTY" , iYearCreditQTY);
				    }					   			    	    	    
	    		}else{
	    			dataMap.put("iInitQTY", new BigDecimal(0));
	    			dataMap.put("iDebitQTY", new BigDecimal(0));
	    			dataMap.put("iCreditQTY", new BigDecimal(0));
	    			dataMap.put("iYearDebitQTY", new BigDecimal(0));
	    			dataMap.put("iYearCreditQTY", new BigDecimal(0));	    			
	    		}
	    		
	    		// Storing the entry back is what registers a newly created one.
	    		parentData.put(cParentID, dataMap);
	    	}
	    	for(String pid:parentData.keySet()){
	    		Map totals=parentData.get(pid);
	    		int scale=8;//金额、数量保留8位小数

	    		//外币科目按汇率折算原币金额
	    		BigDecimal iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F;
	    		// Only amounts are converted with the parent's rate, not quantities.
	    		if(curMap.containsKey(pid)){
	    			Map curInfo=curMap.get(pid);
	    			BigDecimal iCurRate=new BigDecimal(curInfo.get("iCurRate").toString());
	    			// "*" means local = foreign × rate, so foreign is local ÷ rate: 700 at rate 7
	    			// gives 100. Rounding is half up, and the quotient keeps the
	    			// dividend's scale. A zero rate throws.
	    			if(curInfo.get("cOperator").toString().equals("*")){
			    		iInitAMT_F=((BigDecimal)totals.get("iInitAMT")).divide(iCurRate,BigDecimal.ROUND_HALF_UP);
			    		iDebitAMT_F=((BigDecimal)totals.get("iDebitAMT")).divide(iCurRate,BigDecimal.ROUND_HALF_UP);
			    		iCreditAMT_F=((BigDecimal)totals.get("iCreditAMT")).divide(iCurRate,BigDecimal.ROUND_HALF_UP);
			    		iYearDebitAMT_F=((BigDecimal)totals.get("iYearDebitAMT")).divide(iCurRate,BigDecimal.ROUND_HALF_UP);
			    		iYearCreditAMT_F=((BigDecimal)totals.get("iYearCreditAMT")).divide(iCurRate,BigDecimal.ROUND_HALF_UP);
			    	}else{
			    		// Any other operator multiplies, so 100 at rate 7 gives 700.
			    		iInitAMT_F=((BigDecimal)totals.get("iInitAMT")).multiply(iCurRate);
			    		iDebitAMT_F=((BigDecimal)totals.get("iDebitAMT")).multiply(iCurRate);
			    		iCreditAMT_F=((BigDecimal)totals.get("iCreditAMT")).multiply(iCurRate);
			    		iYearDebitAMT_F=((BigDecimal)totals.get("iYearDebitAMT")).multiply(iCurRate);
			    		iYearCreditAMT_F=((BigDecimal)totals.get("iYearCreditAMT")).multiply(iCurRate);
        			}
            		}else{
			    		// Without a currency, the foreign amounts equal the local totals.
			    		iInitAMT_F=((BigDecimal)totals.get("iInitAMT"));
			    		iDebitAMT_F=((BigDecimal)totals.get("iDebitAMT"));
			    		iCreditAMT_F=((BigDecimal)totals.get("iCreditAMT"));
			    		iYearDebitAMT_F=((BigDecimal)totals.get("iYearDebitAMT"));
			    		iYearCreditAMT_F=((BigDecimal)totals.get("iYearCreditAMT"));
	    		}
				
	    		// Every value is stored with 8 decimals. Foreign amounts are rounded half up; the
	    		// other values are set to 8 decimals without a rounding mode.
	    		Object[] params = new Object[]{
		    		((BigDecimal)totals.get("iInitAMT")).setScale(scale),iInitAMT_F.setScale(scale,BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iInitQTY")).setScale(scale),
		    		((BigDecimal)totals.get("iDebitAMT")).setScale(scale),iDebitAMT_F.setScale(scale,BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iDebitQTY")).setScale(scale),
		    		((BigDecimal)totals.get("iCreditAMT")).setScale(scale),iCreditAMT_F.setScale(scale,BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iCreditQTY")).setScale(scale),
		    		((BigDecimal)totals.get("iYearDebitAMT")).setScale(scale),iYearDebitAMT_F.setScale(scale,BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iYearDebitQTY")).setScale(scale),
		    		((BigDecimal)totals.get("iYearCreditAMT")).setScale(scale),iYearCreditAMT_F.setScale(scale,BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iYearCreditQTY")).setScale(scale),
		    		pid
	    		};
	    		// There is one type code per parameter: fifteen amounts, then the account key.
	    		// Keep it aligned with params and with the placeholders in sql.
	    		int[] type = new int[]{
	    			2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,12
	    		};
				// setScale(8) without a rounding mode throws ArithmeticException when a local
				// total or quantity has a non-zero digit beyond the eighth decimal.
				Eso eso = new Eso(sql, params, type);
				esos.add(eso);
	    	}
			// All parent updates run together after every total is built.
			conn.executeAllEso(esos);
		}
    }
	
	/**
	 * Points each gl_acctcheckinit row, matched on cGUID, at the assist-book GUID returned by the
	 * queryAssistBookGUID query. ObjectUtils.toString turns a null value into an empty string.
	 * Nothing runs when the query returns no rows.
	 */
	private void updAcctCheckInit(DbSvr conn){
		List<Map> acctCheck=conn.queryIdForList("finance_gl_fainit_search.queryAssistBookGUID", new Object[]{});
		if(acctCheck!=null&&!acctCheck.isEmpty()){
			List<Eso> changeEso=new ArrayList<Eso>();
			for(int i=0;i<acctCheck.size();i++){
				String newassitGUID=ObjectUtils.toString(acctCheck.get(i).get("cAssistBookGUID"));
				String oldassitGUID=ObjectUtils.toString(acctCheck.get(i).get("cGUID"));
				Crud crud=new Crud("gl_acctcheckinit");
				crud.define("cAssistBookGUID", new Object[]{newassitGUID});
				crud.defineCondition("cGUID", new Object[]{oldassitGUID});
				changeEso.add(crud.getUpdateEso());
			}
			conn.executeAllEso(changeEso);
		}
	}
}
