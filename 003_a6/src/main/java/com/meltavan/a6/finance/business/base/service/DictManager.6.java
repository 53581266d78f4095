package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each checkUse method returns a map whose "rtnflag" is the string "true" or "false". "rtnmsg" is
 * set only on "false" and names the first table found to reference the account.
 */
public class DictManager  extends  SqlPlugin {


	/**
	 * 根据科目余额表 判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_3(String id){
		// Checks run in a fixed order: balances, then voucher lines, then bank-book opening
		// parameters. The first hit decides the message, so reordering changes what the caller
		// sees when several tables reference the account.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用
		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";
		//银行账期初参数
		String sql_10="select cGUID from CA_InitBankBookPara where cAccountGUID=?";

		List tea=this.getList(sql, new Object[]{id});
		// Balance rows alone do not block. A row counts only when one of its ten amounts is
		// nonzero.
		ifUse=!tea.isEmpty();

		if(ifUse)
		{
			Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
			for(int i=0;i<tea.size();i++)
		    {
				Map map=(Map)tea.get(i);
				// Concatenating with "" turns a SQL null or absent key into the text "null", which
				// is read as 0.0. Any other non-numeric text makes parseDouble throw
				// NumberFormatException. For example, null, "0" and "0.00" all pass, while 12.5 or
				// -3 return "false".
				db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
				db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
				db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
				db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
				db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
				// Any nonzero amount in any row, in either the _F columns or the plain ones, marks
				// the account as used.
				if(db_0!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_1!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_2!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_3!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_4!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
				db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
				db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
				db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
				db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
				if(db_5!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_6!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_7!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_8!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_9!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
		 }

	  }

		List tea_1=this.getList(sql_1, new Object[]{id});
		ifUse=!tea_1.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被凭证引用");
			return rtnMap ;
		}

		// This table keys the account by cAccountGUID, not cAcctGUID.
		List tea_10=this.getList(sql_10, new Object[]{id});
		ifUse=!tea_10.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账期初参数引用");
			return rtnMap ;
		}
			  rtnMap.put("rtnflag","true");
			  return rtnMap ;

	}


	/**
	 * 科目总账中是否可设置为无数据可以修改
	 * @param accID 科目id
	 * @param dbsvr
	 * @param year  年
	 * @param month 月
	 * @param type   id: 表示根据科目id 查 ; table:表示根据GL_AccountBook 查 ;    year: 表示根据GL_AccountBook  查  ;  month :表示根据GL_AccountBook 查
	 * @return
	 */
	public  boolean  check_GL_Account_GL_AccountBook_NoZero(String accID,
			DbSvr dbsvr,String year , String month ,String type  ){
		 StringBuffer sql0=new StringBuffer();
		 // params stays empty for "table" and for any unrecognised type, so both scan the whole
		 // table with no extra filter.
		 Object[] params=new Object[0];
		 // The OR terms sit inside one pair of parentheses so a filter appended below applies to
		 // the whole group. Without them, " and cAcctGUID=?" would bind only to the last term.
		 sql0.append("select cGUID from GL_AccountBook where (");
         // Null amounts are excluded explicitly, matching the null-as-zero reading in the checkUse
         // methods.
         sql0.append("(iInitAMT_F is not null and iInitAMT_F !=0) ").append(" or ");
         sql0.append("(iYearDebitAMT_F is not null and iYearDebitAMT_F !=0) ").append(" or ");
         sql0.append("(iYearCreditAMT_F is not null and iYearCreditAMT_F !=0) ").append(" or ");
         sql0.append("(iDebitAMT_F is not null and iDebitAMT_F !=0) ").append(" or ");
         sql0.append("(iCreditAMT_F is not null and iCreditAMT_F !=0) ").append(" or ");
         sql0.append("(iInitAMT is not null and iInitAMT !=0) ").append(" or ");
         sql0.append("(iYearDebitAMT is not null and iYearDebitAMT !=0) ").append(" or ");
         sql0.append("(iYearCreditAMT is not null and iYearCreditAMT !=0) ").append(" or ");
         sql0.append("(iDebitAMT is not null and iDebitAMT !=0) ").append(" or ");
         sql0.append("(iCreditAMT is not null and iCreditAMT !=0) ")
         	 .append(")  ");

         //id: 表示根据科目id 查
         if( type.equalsIgnoreCase("id") ){
        	 // type is compared ignoring case, and a null type throws NullPointerException at the
        	 // first comparison. Only the values for the chosen type are bound, so accID, year and
        	 // month are otherwise ignored.
        	 sql0.append(" and  cAcctGUID=?");
        	 params=new Object[]{accID};
         }else if(type.equalsIgnoreCase("table")){//table:表示根据GL_AccountBook 查,不加条件
         }else if(type.equalsIgnoreCase("year")){ //year:表示根据GL_AccountBook 查
        	 sql0.append(" and  iYear=?");
        	 params=new Object[]{year};
         }else if(type.equalsIgnoreCase("month")){ //month :表示根据GL_AccountBook 查
        	 sql0.append(" and  iYear=?")
        	 .append(" and  iMonth=?") ;
        	 params=new Object[]{year, month};
         }

         // Runs on the supplied dbsvr, unlike the two-argument getList calls elsewhere in this
         // class. true means no row has a nonzero amount, so the account's balances may be
         // changed.
         List list=this.getList(sql0.toString(), params, dbsvr);
         if(list.isEmpty())//true 表示无数据 可以修改
         {
        	 return true;
         }else{//false表示有数据 不可以修改
        	 return false;
         }
	}


	/**
	 * 根据科目总账判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_4(String id){
		// dbsvr is used only by the balance check below; the bank queries use the two-argument
		// getList.
		DbSvr dbsvr = DbSvr.getDbService(null);
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;

		//科目总账中是否可设置为无数据可以修改
		 if(!this.check_GL_Account_GL_AccountBook_NoZero(id, dbsvr, "","", "id" )){
			 // Here the balance check is done in SQL, with the same ten columns and null-as-zero
			 // rule as checkUse_GL_Account_3.
			 rtnMap.put("rtnflag","false");
			 rtnMap.put("rtnmsg","被科目总账引用");
			 return rtnMap ;
		 }

		//被期初银行账户参数引用
		String sql_10="select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		List tea_10=this.getList(sql_10, new Object[]{id});
		ifUse=!tea_10.isEmpty();
		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账期初参数引用");
			return rtnMap ;
		}

		//被银行账号引用
		String sql_11="select cGUID from CM_BankLine where cAcctGUID=?";
		// CM_BankLine links the account through cAcctGUID, while CA_InitBankBookPara above uses
		// cAccountGUID.
		List tea_11=this.getList(sql_11, new Object[]{id});
		ifUse=!tea_11.isEmpty();
		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被银行账号引用");
			return rtnMap ;
		}

		rtnMap.put("rtnflag","true");
		return rtnMap ;
	}

	/**
	 * 根据科目总账判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_5(String id){
		// Unlike checkUse_GL_Account_3, this method does not look at bank-book opening parameters.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用

		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";

		    // When getcheckLogAndNow() returns true, every check is skipped and the account is
		    // reported unused.
		    if(this.getcheckLogAndNow()){
		    	rtnMap.put("rtnflag","true");
				return rtnMap ;
	    	}else{
	     	List tea=this.getList(sql, new Object[]{id});
			ifUse=!tea.isEmpty();

			if(ifUse)
			{
				Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
				for(int i=0;i<tea.size();i++)
			    {
					Map map=(Map)tea.get(i);
					db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
					db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
					db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
					db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
					db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
					if(db_0!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_1!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_2!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}

					if(db_3!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_4!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}

					db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
					db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
					db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
					db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
					db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
					if(db_5!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_6!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_7!=0)
					{
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_8!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
					if(db_9!=0){
						rtnMap.put("rtnflag","false");
						rtnMap.put("rtnmsg","被科目总账引用");
						return rtnMap ;
					}
			 }

		  }

	   }

		List tea_1=this.getList(sql_1, new Object[]{id});
		ifUse=!tea_1.isEmpty();

		if(ifUse){
			rtnMap.put("rtnflag","false");
			rtnMap.put("rtnmsg","被凭证引用");
			return rtnMap ;
		}

		rtnMap.put("rtnflag","true");
		return rtnMap ;

	}

	/**
	 * 根据科目余额表判断科目是否被使用
	 * @param id
	 * @return
	 */
	public HashMap checkUse_GL_Account_6(String id){
		// Same tables, column rules and order as checkUse_GL_Account_3, so a given account gets
		// the same flag and message from both.
		HashMap<String , String >  rtnMap=new HashMap<String,String>();
		boolean ifUse = false;//是否使用
		//初始余额
		String sql="select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,"+
							 " iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT "+
				    "from GL_AccountBook where cAcctGUID=?";
		//凭证分录
		String sql_1="select cGUID from gl_voucherline where cAcctGUID=?";
		//银行账期初参数
		String sql_4="select cGUID from CA_InitBankBookPara where cAccountGUID=?";

	 	List tea=this.getList(sql, new Object[]{id});
		ifUse=!tea.isEmpty();

		if(ifUse)
		{
			Double db_0,db_1, db_2,db_3,db_4,db_5,db_6,db_7,db_8,db_9;
			for(int i=0;i<tea.size();i++)
			{
				Map map=(Map)tea.get(i);
				db_0 = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT_F")+"");
				db_1 = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
				db_2 = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
				db_3 = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT_F")+"");
				db_4 = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT_F")+"");
				if(db_0!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_1!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_2!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				if(db_3!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_4!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}

				db_5 = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iInitAMT")+"");
				db_6 = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearDebitAMT")+"");
				db_7 = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iYearCreditAMT")+"");
				db_8 = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iDebitAMT")+"");
				db_9 = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0.0:Double.parseDouble(map.get("iCreditAMT")+"");
			 	if(db_5!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_6!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_7!=0)
				{
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_8!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
				if(db_9!=0){
					rtnMap.put("rtnflag","false");
					rtnMap.put("rtnmsg","被科目总账引用");
					return rtnMap ;
				}
		 	}

	   }
	   List tea_1=this.getList(sql_1, new Object[]{id});
	   ifUse=!tea_1.isEmpty();

	   if(ifUse){
		  rtnMap.put("rtnflag","false");
		  rtnMap.put("rtnmsg","被凭证引用");
		  return rtnMap ;
	   }
	   List tea_4=this.getList(sql_4, new Object[]{id});
	   ifUse=!tea_4.isEmpty();

	   if(ifUse){
		  rtnMap.put("rtnflag","false");
		  rtnMap.put("rtnmsg","被银行账期初参数引用");
		  return rtnMap ;
	   }
	   rtnMap.put("rtnflag","true");
	   return rtnMap ;

}
}
