/*
 * Posts a batch of vouchers into the general-ledger balance tables. addGlAccountAndAssitBook reads
 * every line of the given vouchers and checks each one: the period must be open and current, the
 * voucher audited and not yet posted, and the review and cashier-signature preferences met. It
 * then stamps the vouchers with a post date and sums their lines per account, currency and unit.
 * Accounts with auxiliary items first get GL_AssistBook rows inserted or incremented per
 * combination of item values, and every account group then goes through addGlAccount. addGlAccount
 * does the same for GL_AccountBook on the account and on each of its ancestors. The instance field
 * scale is shared state: the posting method overwrites it from a preference, and addGlAccount
 * reads it when it rounds converted amounts.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.a6.finance.business.voucher.write.util.PzJzUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WriteAccountU3Impl implements IWriteAccount {

	 // 精度设定
	 int scale=8;
    /**
     * 更新总账余额表及辅助表
     */
	@Override
	public void addGlAccountAndAssitBook(List<String> voucherIdList,String userId,DbSvr db) {
		// A null or empty id list fails with ex022 before any database work. Without this guard,
		// the id-list trimming further down would reduce "('" to ")" and produce an invalid IN
		// clause.
		if (voucherIdList == null || voucherIdList.isEmpty()) {
		 throw new CodeException("ex022", new String[] {});
		}
		// A missing service is replaced by the one DbSvr.getDbService(null) returns, and that
		// service is used for every query and update in this call.
		if(db==null){
			db=DbSvr.getDbService(null);
		}
        // Posting is refused with ex005 whenever GlVoucherWriteUtils.isInit reports false for this
        // database.
        boolean isintit = GlVoucherWriteUtils.isInit(db);	
	    if(!isintit){
	    	throw new CodeException("ex005", new String[] {});
	    }
	    // 记账时间
        long ctimeStamp = System.nanoTime();
        // These locals are overwritten on each pass of the voucher-line loop. After the loop, year
        // and month hold the last line's values, which the checks below force to equal the current
        // accounting period.
        String isCash="0",isBank="0";
        String cUnit = "";
        BigDecimal debt = null, credit = null,debtf=null,creditf=null,debtqty=null,creditqty=null;
        String kemuId = "",currencyId = "",isReview="",isChash="",cCashierGUID="";
        BigDecimal tempbig = new BigDecimal(0);
        String subSystem="GL";
        List<Map> row = null;
        List<Map> rowtemp=null;
        List<Map> kemutemp = null;
        StringBuffer selsql=new StringBuffer();
        Eso eso = null;
        Map tempmap =new HashMap();
        String cCode=null,postdate=null,voustatus=null,cAuditorGUID=null;
        // The post date stored on the vouchers is the moment this method started, not the moment
        // the update runs.
        Timestamp stime = new Timestamp(System.currentTimeMillis());
        String year="",month="",curyear="",curmonth="",cvouguid="",iTranType="",isAuto="";
        String dTranDate = "", tempdTranDate = "";
        String cPosterId ="";
        if(GlVoucherWriteUtils.IsNull(userId).equals("")){
        	cPosterId = SessionHelper.getCurrentUserId();
        }else{
        	cPosterId = userId;
        }
        String cvoutypecode="";
        // 精度设定
    	String tempscale= Prefer.get("GL_Param_CurrDecLen");
        if (!GlVoucherWriteUtils.IsNull(tempscale).equals("")) {
           scale=Integer.parseInt(tempscale);
        }
        // 取得会计月信息
        Map curmap=GlVoucherWriteUtils.getYearMonth(db,subSystem);
        if (curmap != null && !curmap.isEmpty()) {
        	curyear=GlVoucherWriteUtils.IsNull(((Number)curmap.get("iyear")+""));
        	curmonth=GlVoucherWriteUtils.IsNull(((Number)curmap.get("imonth")+""));
        	dTranDate = curyear + "-" + (curmonth.length() == 1 ? "0" + curmonth : curmonth) + "-01";
        }
        // Builds the IN list. Each id has its quotes doubled and is followed by "','". For ids A
        // and B this gives "('A','B','"; dropping the last two characters and appending ")" gives
        // "('A','B')".
        StringBuffer voucherbf=new StringBuffer("('");
        // 凭证再次拼接
        if (voucherIdList != null && !voucherIdList.isEmpty()) {
  	      for(int i=0;i<voucherIdList.size();i++){
  		      voucherbf.append(String.valueOf(voucherIdList.get(i)).replace("'", "''")).append("','");
  	      }
        }
        // 凭证ids:('','',...)
        String voucherbfstr=voucherbf.substring(0,voucherbf.length()-2)+")";
        StringBuffer voucherSql=new StringBuffer();
        // 记账取得凭证信息
        voucherSql.append("select b.cAcctGUID as kemuId,b.cAcctDispName as kemuName,b.cGUID as voucherLineId,")
                  .append("b.cCurGUID as currencyId,b.cUOMGUID as cUOMGUID ,b.iDebitAMT as iDebitAMT,b.iDebitAMT_F as iDebitAMT_F,")
                  .append("b.iCreditAMT as iCreditAMT,b.iCreditAMT_F as iCreditAMT_F,b.iDebitQTY as iDebitQTY,b.iCreditQTY as iCreditQTY,")
                  .append("b.cSettleNo as cSettleNo,b.iCAImport as iCAImport,a.cCode as cCode,a.dPostDate as dPostDate,a.cPosterGUID as cPosterGUID,")
                  .append("b.iCheckAMT as iCheckAMT,b.iCheckAMT_F as iCheckAMT_F,a.iAuditStatus as iAuditStatus,a.cCashierGUID as cCashierGUID,")
                  .append("b.cTranNo as cTranNo,c.cCode as curCode,d.cCode as kemuCode,d.iBalanceDir as iBalanceDir,d.iCash as iCash,d.iBank as iBank,")
                  .append("d.iContact as iContact,d.iAcctItem as iAcctItem,d.istatus as istatus,d.cUOMGUID as cUOMGUID,d.iLevel as iLevel,d.cParentID as cParentID,")
                  .append("a.iReverse as iReverse ,a.cOrignalVouGUID as cOrignalVouGUID,a.iStatus as voustatus,a.cAuditorGUID as cAuditorGUID,a.iYear as year,")
                  .append("a.iMonth month,a.cVouTypeGUID as cvouguid,a.iTranType as iTranType,b.cGenTranfVoucher as cGenTranfVoucher,e.ccode cvoutypecode,a.dTranDate")
            
                  .append(" from gl_voucherline b ")
                  .append(" left join gl_voucher a on a.cguid=b.cvouguid ")
                  .append(" left join GL_Currency c on b.cCurGUID=c.cGUID ")
                  .append(" left join GL_Account d on b.cAcctGUID=d.cGUID ")
                  .append(" left join GL_VoucherType e on a.cVouTypeGUID=e.cguid ")
               
                  .append(" where a.cguid in ").append(voucherbfstr);
        // Returns one row per voucher line, joined with its voucher header, currency, account and
        // voucher type. The where clause on a.cguid keeps only lines of the listed vouchers, and
        // an empty result ends in ex023.
        List<Map> lmap = db.getListResult(voucherSql.toString());
        if(lmap != null && lmap.size() != 0){
         Iterator<Map> strIT = lmap.iterator();
         while(strIT.hasNext()){
           Map temp = strIT.next();
           cAuditorGUID=GlVoucherWriteUtils.IsNull((String)temp.get("cAuditorGUID"));
           cCashierGUID=GlVoucherWriteUtils.IsNull((String)temp.get("cCashierGUID"));
           currencyId = (String) temp.get("currencyId");
           kemuId= (String) temp.get("kemuId");
           isCash=temp.get("iCash")+"";
           isBank=temp.get("iBank")+"";
           cCode=GlVoucherWriteUtils.IsNull((String)temp.get("cCode"));
           postdate=PzJzUtil.IsNull((Timestamp)temp.get("dPostDate"));
           voustatus=GlVoucherWriteUtils.IsNull(((Number)temp.get("voustatus")).toString());
           year=((Number)temp.get("year")).toString();
           month=((Number)temp.get("month")).toString();
           cvouguid=(String)temp.get("cvouguid");
           iTranType=((String)temp.get("iTranType")).toString();
           debt = (BigDecimal) temp.get("iDebitAMT");
           credit = (BigDecimal) temp.get("iCreditAMT");
           cvoutypecode=(String)temp.get("cvoutypecode");
           tempdTranDate = PzJzUtil.IsNull(temp.get("dTranDate"));
           // Keeps the greatest transaction date seen, compared as strings and never below the
           // first day of the current month. That value is later handed to addGlAccount for the
           // exchange-rate lookup.
           if (dTranDate.compareTo(tempdTranDate) < 0) {
        	   dTranDate = tempdTranDate;
           }
           // 判断结帐状态
           boolean  isgl_close = db.queryIdHasResult("gl_voucher_write_sql.gl_close",new Object[]{year,month,subSystem});
            if(isgl_close){
                throw new CodeException("ex010", new String []{year,month});
            }
            // 是否当前月凭证
            if(!curyear.equals(year)||!curmonth.equals(month)){
            	 throw new CodeException("ex011", new String []{year,month});
            }
            // 判断凭证类型
            GlVoucherWriteUtils.isBreakVouType(db,year,month,cvouguid);
            // 审核判断
            if (voustatus.trim().equals("0")) {
               throw new CodeException("ex012", new String[] { cvoutypecode,cCode});
            } else if (voustatus.trim().equals("2")) {
               throw new CodeException("ex013", new String[] { cvoutypecode,cCode });
            }
            // 该凭证已记账
            if (!postdate.equals("")) {
              throw new CodeException("ex014", new String[] { cvoutypecode,cCode  });
            }
            //是否自动记账
            isAuto=GlVoucherWriteUtils.getPrefer(db,"GL_IsAutoPos").trim(); 
            // 是否记账前审核
            isReview=GlVoucherWriteUtils.getPrefer(db,"GL_IsFVAuditPrePost").trim(); 
            //是否出纳签字
            isChash=GlVoucherWriteUtils.getPrefer(db,"GL_IsCasherSign").trim(); 
            // 判断是否自动记账
            if(isAuto.equals("y")||isAuto.equalsIgnoreCase("true")){
              if((isReview.equals("y")||isReview.equalsIgnoreCase("true"))){
	              if((!iTranType.equals("102")&&!iTranType.equals("103")&&!iTranType.equals("101"))&&cAuditorGUID.equals("")){
	                throw new CodeException("ex006", new String[] {});
	              }
              }
              // A cashier signature is demanded only when this line's account has iCash or iBank
              // equal to "1".
              if((isChash.equals("y")||isChash.equalsIgnoreCase("true"))&&(isCash.trim().equals("1")||isBank.trim().equals("1"))){
                  if((!iTranType.equals("102")&&!iTranType.equals("103")&&!iTranType.equals("101"))&&cCashierGUID.equals("")){
                    throw new CodeException("ex007", new String[] {});
                  }
              } 
            }else{
            	// 是否必须审核
                if((isReview.equals("y")||isReview.equalsIgnoreCase("true"))){
                  if(cAuditorGUID.equals("")){
                    throw new CodeException("ex006", new String[] {});
                  }
                }
                // 是否必须签字
                if((isChash.equals("y")||isChash.equalsIgnoreCase("true"))&&(isCash.trim().equals("1")||isBank.trim().equals("1"))){
                  if(cCashierGUID.equals("")){
                    throw new CodeException("ex007", new String[] {});
                  }
                }

            }
                
               	
          }
         // 设置记账日期
         StringBuffer upvoucher=new StringBuffer();
         // Runs only after every line has passed the checks. All listed vouchers get the same post
         // date and timestamp in one update.
         upvoucher.append("update GL_Voucher set dPostDate='").append(stime).append("',").append("cTimeStamp='").append(ctimeStamp).append("' where cGUID in ").append(voucherbfstr.toString()); 
         db.update(upvoucher.toString());
         upvoucher=null;
         // Sums voucher lines per account, currency and unit, keeping the balance direction. These
         // are inner joins, so a line without a matching currency or account row contributes to no
         // group.
         selsql.append("select d.iBalanceDir,d.cCode as cCode,d.cguid as kemuId, c.cguid as currencyId ,b.cUOMGUID as cunit,sum(b.iDebitAMT) as debt,sum(b.iCreditAMT) as credit,sum(b.iDebitAMT_F) as debtf,sum(b.iCreditAMT_F) as creditf,sum(b.iDebitQTY) as debtqty,sum(b.iCreditQTY) as creditqty  from  GL_Voucher a,GL_VoucherLine b,GL_Currency c,GL_Account d where b.cAcctGUID=d.cguid and a.cguid=b.cVouGUID and b.cCurGUID=c.cguid and a.cguid in ")
             .append(voucherbfstr.toString()).append("  group by  d.cCode,d.cguid,c.cguid,b.cUOMGUID,d.iBalanceDir");
         eso = new Eso(selsql.toString(),null);
         kemutemp = db.executeQuery(eso);
         selsql=null;
         // Replaced from each group's iBalanceDir and written into iBalanceDirSel on new
         // assist-book rows.
         String kemuDir = "1";
         // 取科目余额表，并把记账科目金额加入余额表。
         for(Map rowt :kemutemp){
        	kemuId= (String) rowt.get("kemuId");
        	kemuDir = rowt.get("iBalanceDir")+"";
            currencyId = GlVoucherWriteUtils.IsNull((String) rowt.get("currencyId"));
            cUnit= GlVoucherWriteUtils.IsNull((String)rowt.get("cunit"));
            debt = (BigDecimal) rowt.get("debt") != null ? MathUtil.getBigDecimal(rowt.get("debt").toString()) : tempbig;
            credit = (BigDecimal) rowt.get("credit") != null ? MathUtil.getBigDecimal(rowt.get("credit").toString())  : tempbig;
            debtf = (BigDecimal) rowt.get("debtf") != null ? MathUtil.getBigDecimal(rowt.get("debtf").toString())  : tempbig;
            creditf = (BigDecimal) rowt.get("creditf") != null ? MathUtil.getBigDecimal(rowt.get("creditf").toString())  : tempbig;
            debtqty = (BigDecimal) rowt.get("debtqty") != null ? MathUtil.getBigDecimal(rowt.get("debtqty").toString())  : tempbig;
            creditqty = (BigDecimal) rowt.get("creditqty") != null ? MathUtil.getBigDecimal(rowt.get("creditqty").toString())  : tempbig;
            // 判断是否辅助核算
			boolean isfuzhu =db.queryIdHasResult("gl_voucher_write_sql.isFuzhu",new Object[]{kemuId});
			// 非辅助核算科目
			if(!isfuzhu){
			   addGlAccount(db,year, month, kemuId, currencyId, debt, credit,debtf,creditf,debtqty,creditqty,cUnit,dTranDate);
			}else{
				// 有计量单位
	            if(!cUnit.equals("")){
	            	StringBuffer acctsql=new StringBuffer(" select ");
	            	StringBuffer rowstr=new StringBuffer();
	            	StringBuffer rowstrtemp=new StringBuffer();
	            	StringBuffer fieldSelectSql = new StringBuffer();
	            	StringBuffer fieldInsertSql = new StringBuffer();
	            	StringBuffer assistsql=new StringBuffer(" where ");
	            	StringBuffer selectsql = new StringBuffer();
	            	StringBuffer insertsql = new StringBuffer();
	            	StringBuffer updatesql = new StringBuffer();
	            	String tmep_fieldInsertSql = "",acctstr="",accttemp="",assisttemp="",cguid="";    
	            	List tempList = new ArrayList();
	            	StringBuffer UpAssistBookSql=new StringBuffer();
	            	// 科目辅助项
	            	rowtemp=db.queryIdForList("gl_voucher_write_sql.assist",new Object[]{kemuId});
	            	for(Map r :rowtemp){
			            rowstr.append("t.").append((String)r.get("cIDFieldName")).append(",");
			            rowstrtemp.append((String)r.get("cIDFieldName")).append(",");
			            tempList.add((String)r.get("cIDFieldName"));
			            assistsql.append(" t.").append((String)r.get("cIDFieldName")).append(" is not null and ");
		            }
	            	assisttemp = assistsql.toString().trim();
	            	accttemp = rowstrtemp.toString();
	            	acctstr=rowstr.toString();
	            	rowtemp=null;assistsql=null;rowstr=null;rowstrtemp=null;
	            	//join或group条件
		            acctsql.append(acctstr)
		                   .append("sum(t.iDebitAMT) as debt, ")
		                   .append(" sum(t.iCreditAMT) as credit,")
		                   .append("sum(t.iDebitAMT_F) as debtf, ")
		                   .append("sum(t.iCreditAMT_F) as creditf,sum(t.iDebitQTY) as debtqty,sum(t.iCreditQTY) as creditqty  from (select * from  GL_VoucherLine where cAcctGUID='").append(kemuId)
		                   .append("' and cCurGUID=? and cUOMGUID=?")
		                   .append(" and cVouGUID in ").append(voucherbfstr.toString()).append(") t ")
		                   .append(assisttemp.substring(0,assisttemp.length()-3)).append(" group by ")
		                   .append(acctstr.substring(0, acctstr.length()-1));
		            // Currency and unit are bound as parameters; the account and the voucher id
		            // list are inlined in the text.
		            eso = new Eso(acctsql.toString(),new Object[]{currencyId,cUnit});
		            row = db.executeQuery(eso);
		            acctsql=null;
		            int templength = tempList.size();
		            // Collects one insert or update per auxiliary combination so that all of them
		            // run in a single executeAllEso call after the loop.
		            List<Eso> ls = new ArrayList<Eso>();
		            //循环遍历assistbook 如果需要的数据在assitbook里边没有数据则进行insert操作，如果有数据则update；
			        for(Map m :row){
			            for(int i = 0;i<templength;i++){
			            	fieldSelectSql.append(" and ").append((String)tempList.get(i)).append("='").append((String)m.get((String)tempList.get(i))).append("'");
			            	fieldInsertSql.append((String)m.get((String)tempList.get(i))).append("','");
			            }
			            tmep_fieldInsertSql = fieldInsertSql.toString();
			            selectsql.append("select  cGUID  from GL_AssistBook where iYear=").append(year)
			                     .append(" and  iMonth=").append(month)
			                     .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId).append("' and cUomGUID='").append(cUnit)
			                     .append("' ").append(fieldSelectSql.toString());
			            // The existence check uses the year, month, account, currency, unit and
			            // auxiliary values, and chooses between inserting a row and adding to an
			            // existing one.
			            if(!db.isHasResult(selectsql.toString())){
			                cguid=SimpleKey.getInstance().genKey();
			                // A new row starts with zero opening amounts. Its period and
			                // year-to-date columns both receive the group sums in local currency,
			                // foreign currency and quantity.
			                insertsql.append("insert into GL_AssistBook (cGUID,iYear,iMonth,cAcctGUID,cCurGUID,cUomGUID,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,")
			                         .append(accttemp.substring(0,accttemp.length()-1)).append(",ctimestamp,iBalanceDirSel) values('")
			                         .append(cguid).append("',").append(year).append(",").append(month)
			                         .append(",'").append(kemuId) .append("','").append(currencyId) .append("','").append(cUnit)
			                         .append("',0,").append(((BigDecimal)m.get("debt")).toString()).append(",")
			                         .append(((BigDecimal)m.get("credit")).toString()).append(",")
			                         .append(((BigDecimal)m.get("debt")).toString()).append(",")
			                         .append(((BigDecimal)m.get("credit")).toString()).append(",0,")
			                         .append(((BigDecimal)m.get("debtf")).toString()).append(",")
			                         .append(((BigDecimal)m.get("creditf")).toString()).append(",")
			                         .append(((BigDecimal)m.get("debtf")).toString()).append(",")
			                         .append(((BigDecimal)m.get("creditf")).toString()).append(",0,")
			                         .append(((BigDecimal)m.get("debtqty")).toString()).append(",")
			                         .append(((BigDecimal)m.get("creditqty")).toString()).append(",")
			                         .append(((BigDecimal)m.get("debtqty")).toString()).append(",")
			                         .append(((BigDecimal)m.get("creditqty")).toString()).append(",'")
			                         .append(tmep_fieldInsertSql.substring(0, tmep_fieldInsertSql.length() - 3))
			                         .append("','").append(ctimeStamp).append("','").append(kemuDir).append("')");
			                eso = new Eso(insertsql.toString(),null);
			                ls.add(eso);
			            }else{
			                // An existing row has the sums added to both its period and
			                // year-to-date columns under the same key used in the existence check.
			                updatesql.append("update GL_AssistBook set iDebitAMT=iDebitAMT+(").append(((BigDecimal)m.get("debt")).toString())
			                         .append("),iCreditAMT=iCreditAMT+(").append(((BigDecimal)m.get("credit")).toString())
			                         .append("),iYearDebitAMT=iYearDebitAMT+(").append(((BigDecimal)m.get("debt")).toString())
			                         .append("),iYearCreditAMT=iYearCreditAMT+(").append(((BigDecimal)m.get("credit")).toString())
			                         .append("),iDebitAMT_F=iDebitAMT_F+(").append(((BigDecimal)m.get("debtf")).toString())
			                         .append("),iCreditAMT_F=iCreditAMT_F+(").append(((BigDecimal)m.get("creditf")).toString())
			                         .append("),iYearDebitAMT_F=iYearDebitAMT_F+(") .append(((BigDecimal)m.get("debtf")).toString())
			                         .append("),iYearCreditAMT_F=iYearCreditAMT_F+(").append(((BigDecimal)m.get("creditf")).toString())
			                         .append("),iDebitQTY=iDebitQTY+(") .append(((BigDecimal)m.get("debtqty")).toString())
			                         .append("),iCreditQTY=iCreditQTY+(").append(((BigDecimal)m.get("creditqty")).toString())
			                         .append("),iYearDebitQTY=iYearDebitQTY+(").append(((BigDecimal)m.get("debtqty")).toString())
			                         .append("),iYearCreditQTY=iYearCreditQTY+(").append((BigDecimal)m.get("creditqty"))
			                         .append("),ctimestamp='").append(ctimeStamp).append("' where iYear=").append(year)
			                         .append(" and iMonth=").append(month)
			                         .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId).append("' and cUomGUID='").append(cUnit)
			                         .append("' ").append(fieldSelectSql.toString());
			                eso = new Eso(updatesql.toString(),null);
			                ls.add(eso);
			            }
			            // The buffers are reused for every grouped row, so they must be emptied
			            // here or the next row's filter and values would accumulate onto this one.
			            fieldSelectSql.delete(0, fieldSelectSql.length());
			            fieldInsertSql.delete(0, fieldInsertSql.length());
			            selectsql.delete(0, selectsql.length());
			            insertsql.delete(0, insertsql.length());
			            updatesql.delete(0, updatesql.length());
		            }
			        // Any failure in the batch is printed and replaced by ex017; the original
			        // exception is not attached.
			        try{
			        	 db.executeAllEso(ls);
			        }
			        catch(Exception e){
			        	e.printStackTrace();
			        	throw new CodeException("ex017",new String[]{});
			        }
			        ls=null;
	                //开始更新AccountBook
			        addGlAccount(db,year, month, kemuId, currencyId, debt, credit,debtf,creditf,debtqty,creditqty,cUnit,dTranDate);
	           }else{//没有单位
	            	// Same flow as the unit branch, but lines must have a null or empty unit, and
	            	// quantities are neither summed nor written.
	            	StringBuffer acctsql=new StringBuffer(" select ");
	            	StringBuffer rowstr=new StringBuffer();
	            	StringBuffer rowstrtemp=new StringBuffer();
	            	StringBuffer fieldSelectSql = new StringBuffer();
	            	StringBuffer fieldInsertSql = new StringBuffer();
	            	StringBuffer assistsql=new StringBuffer(" where ");
	            	StringBuffer selectsql = new StringBuffer();
	            	StringBuffer insertsql = new StringBuffer();
	            	StringBuffer updatesql = new StringBuffer();
	            	String tmep_fieldInsertSql = "",acctstr="",accttemp="",assisttemp="",cguid="";
	            	List tempList = new ArrayList();
	            	List<Eso> ls = new ArrayList<Eso>();
	            	rowtemp=db.queryIdForList("gl_voucher_write_sql.assist",new Object[]{kemuId});
			        for(Map r :rowtemp){
				       rowstr.append("t.").append((String)r.get("cIDFieldName")).append(",");
				       assistsql.append(" t.").append((String)r.get("cIDFieldName")).append(" is not null and ");
			           rowstrtemp.append((String)r.get("cIDFieldName")).append(",");
			           tempList.add((String)r.get("cIDFieldName"));
			        }
			        assisttemp = assistsql.toString().trim();
			        accttemp = rowstrtemp.toString().trim();
			        acctstr=rowstr.toString();
			        rowtemp=null;assistsql=null;rowstr=null;rowstrtemp=null;
		            //join或group条件
			        acctsql.append(acctstr)
		                   .append("sum(t.iDebitAMT) as debt, ")
		                   .append(" sum(t.iCreditAMT) as credit,")
		                   .append("sum(t.iDebitAMT_F) as debtf, ")
		                   .append("sum(t.iCreditAMT_F) as creditf from (select * from  GL_VoucherLine where cAcctGUID='").append(kemuId)
		                   .append("' and cCurGUID=? and isnull(cUOMGUID,'')=''")
		                   .append(" and cVouGUID in ").append(voucherbfstr.toString()).append(") t ")
		                   .append(assisttemp.substring(0,assisttemp.length()-3)).append(" group by ")
		                   .append(acctstr.substring(0, acctstr.length()-1));
		            eso = new Eso(acctsql.toString(),new Object[]{currencyId});
			        acctsql=null;
			        row = db.executeQuery(eso);
			        int templength = tempList.size();
			        //循环遍历assistbook 如果需要的数据在assitbook里边没有数据则进行insert操作，如果有数据则update；
			        for(Map m :row){
		                for(int i = 0;i<templength;i++){
		                   fieldSelectSql.append(" and ").append((String)tempList.get(i)).append("='").append((String)m.get((String)tempList.get(i))).append("'");
		                   fieldInsertSql.append((String)m.get((String)tempList.get(i))).append("','");
		                }
		                tmep_fieldInsertSql = fieldInsertSql.toString();
		                // This existence check does not filter on cUomGUID, so it matches
		                // assist-book rows whatever their unit column holds.
		                selectsql.append("select cGUID  from GL_AssistBook where iYear=").append(year)
		                         .append(" and  iMonth=").append(month)
		                         .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId).append("'")
		                         .append(fieldSelectSql.toString());
		                if(!db.isHasResult(selectsql.toString())){
			               cguid=SimpleKey.getInstance().genKey();
			               // The new row leaves cUomGUID and every quantity column out of the
			               // insert.
			               insertsql.append("insert into GL_AssistBook (cGUID,iYear,iMonth,cAcctGUID,cCurGUID,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,")
		                        .append(accttemp.substring(0,accttemp.length()-1)).append(",ctimestamp,iBalanceDirSel) values('")
		                        .append(cguid).append("',").append(year).append(",").append(month)
				                .append(",'").append(kemuId) .append("','").append(currencyId)
				                .append("',0,").append(((BigDecimal)m.get("debt")).toString()).append(",")
				                .append(((BigDecimal)m.get("credit")).toString()).append(",")
				                .append(((BigDecimal)m.get("debt")).toString()).append(",")
				                .append(((BigDecimal)m.get("credit")).toString()).append(",0,")
				                .append(((BigDecimal)m.get("debtf")).toString()).append(",")
				                .append(((BigDecimal)m.get("creditf")).toString()).append(",")
				                .append(((BigDecimal)m.get("debtf")).toString()).append(",")
				                .append(((BigDecimal)m.get("creditf")).toString()).append(",'")
				                .append(tmep_fieldInsertSql.substring(0, tmep_fieldInsertSql.length() - 3))
				                .append("','").append(ctimeStamp).append("','").append(kemuDir).append("')");
		                    eso = new Eso(insertsql.toString(),null);
		                    ls.add(eso);
		                }
		                else{
		                    updatesql.append("update GL_AssistBook set iDebitAMT=iDebitAMT+(").append(((BigDecimal)m.get("debt")).toString())
		                             .append("),iCreditAMT=iCreditAMT+(").append(((BigDecimal)m.get("credit")).toString())
		                             .append("),iYearDebitAMT=iYearDebitAMT+(").append(((BigDecimal)m.get("debt")).toString())
		                             .append("),iYearCreditAMT=iYearCreditAMT+(").append(((BigDecimal)m.get("credit")).toString())
		                             .append("),iDebitAMT_F=iDebitAMT_F+(").append(((BigDecimal)m.get("debtf")).toString())
		                             .append("),iCreditAMT_F=iCreditAMT_F+(").append(((BigDecimal)m.get("creditf")).toString())
		                             .append("),iYearDebitAMT_F=iYearDebitAMT_F+(").append(((BigDecimal)m.get("debtf")).toString())
		                             .append("),iYearCreditAMT_F=iYearCreditAMT_F+(").append(((BigDecimal)m.get("creditf")).toString())
		                             .append("),ctimestamp='")
		                             .append(ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month)
		                             .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId).append("'")
		                             .append(fieldSelectSql.toString());
		                    eso = new Eso(updatesql.toString(),null);
		                    ls.add(eso);
		                }
		                fieldSelectSql.delete(0, fieldSelectSql.length());
		                fieldInsertSql.delete(0, fieldInsertSql.length());
		                selectsql.delete(0, selectsql.length());
		                insertsql.delete(0, insertsql.length());
		                updatesql.delete(0, updatesql.length());
		            }
			        try{
			        	db.executeAllEso(ls);
			        }
			        catch(Exception e){
			        	e.printStackTrace();
			        	throw new CodeException("ex017",new String[]{});
			        }
			        ls=null;
	                //开始更新AccountBook
	                addGlAccount(db,year, month, kemuId, currencyId, debt, credit,debtf,creditf,debtqty,creditqty,cUnit,dTranDate);
		    }
		  }
         }
        }else{
        	// Reached when the voucher-line query returns nothing for the listed ids.
        	throw new CodeException("ex023", new String[] {});
        }
	}

	/**
	 * This overload has an empty body, so calling it changes nothing.
	 */
	@Override
	public void addGlAccountAndAssitBook(String Sql,String userId, DbSvr db) {
	}
	
	/**
	 * Updates GL_AccountBook for kemuId and then for each ancestor, making as many passes as the
	 * account's iLevel. A level-3 account touches its own row, its parent's and its grandparent's.
	 * The existence checks run as the passes go, but the statements are only collected. They all
	 * execute together at the end, and only when the account lookup returned a row.
	 */
	public void addGlAccount(DbSvr db,String year,String month,String kemuId,String currencyId,BigDecimal debt,BigDecimal credit,BigDecimal debtf,BigDecimal creditf,BigDecimal debtqty,BigDecimal creditqty,String cUnit,String dTranDate){
	    if(db==null){
	      db=DbSvr.getDbService(null);
	    }
		// This timestamp is separate from the posting method's value, so account-book rows carry a
		// different ctimestamp from the vouchers and assist-book rows.
		long ctimeStamp = System.nanoTime();
    	// 父id
	    String parentId ="0";
	    //科目级次
	    int level = 1;
	    String operator = "";
	    BigDecimal crate = null;
    	Map tempmap = new HashMap(),map = new HashMap();
    	Eso eso = null;
    	Crud crud=null;
    	StringBuffer tempsql=new StringBuffer();
    	BigDecimal tempbig = new BigDecimal(0);
    	String cguidkey=null;
    	String currencyIdtemp="";
    	List<Eso> listeso=new ArrayList<Eso>();
    	// 固定汇率
    	String iFix = "";
    	String cCode = "";
    	// 循环科目
	    map =db.queryIdFirstRow("gl_voucher_write_sql.kemu",new Object[]{kemuId});
	    if (map != null && !map.isEmpty()) {
	    	level = ((Number)map.get("iLevel")).intValue();
	    	parentId = (String) map.get("cParentID");
	    	cCode = PzJzUtil.IsNull(map.get("cCode"));
	    	//总账余额表循环更新
	        crud=new Crud("GL_AccountBook");
	        Boolean isunit=true;
	        // Counts down from the starting level to 1, moving kemuId to the parent at the end of
	        // each pass. The number of passes is fixed by the starting level, not by how many
	        // parents are actually found.
	        for(int i = level; i >0; i--){
	        	// 数量核算
	           if(!cUnit.equals("")){
	              // With a unit, the row key includes cUomGUID. A missing row is inserted with
	              // zero opening values, iStatus 1 and quantities; an existing row has the amounts
	              // and quantities added.
	              isunit=db.queryIdHasResult("gl_voucher_write_sql.gl_accountbook_unit",new Object[]{year,month,kemuId,currencyId,cUnit});
	              if(!isunit){
	                cguidkey=SimpleKey.getInstance().genKey();
	                crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;cUomGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iStatus,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,ctimestamp",
			    	                  new Object []{cguidkey,year,month,kemuId,currencyId,cUnit,0,debt,credit,debt,credit,0,debtf,creditf,debtf,creditf,1,0,debtqty,creditqty,debtqty,creditqty,ctimeStamp},
			    	                  new int []{Types.VARCHAR,Types.SMALLINT,Types.SMALLINT,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.SMALLINT,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.VARCHAR});
			    	  listeso.add(crud.getInsertEso());
			      }else{
	                  // The amounts are appended unrounded via toString and added to both the
	                  // period and year-to-date columns.
	                  tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT+(").append(debt.toString())
		                     .append("), iCreditAMT=iCreditAMT+(").append(credit.toString())
		                     .append("),iYearDebitAMT=iYearDebitAMT+(").append(debt.toString())
		                     .append("),iYearCreditAMT=iYearCreditAMT+(").append(credit.toString())
		                     .append("),iDebitAMT_F=iDebitAMT_F+(").append(debtf.toString())
		                     .append("),iCreditAMT_F=iCreditAMT_F+(").append(creditf.toString())
		                     .append("),iYearDebitAMT_F=iYearDebitAMT_F+(").append(debtf.toString())
		                     .append("),iYearCreditAMT_F=iYearCreditAMT_F+(").append(creditf.toString())
		                     .append("), iDebitQTY=iDebitQTY+(").append(debtqty.toString())
		                     .append("), iCreditQTY=iCreditQTY+(").append(creditqty.toString())
		                     .append("),iYearDebitQTY=iYearDebitQTY+(").append(debtqty.toString())
		                     .append("),iYearCreditQTY=iYearCreditQTY+(").append(creditqty.toString())
		                     .append("),ctimestamp='")
		                     .append(ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month)
		                     .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId).append("' and cUomGUID='").append(cUnit)
		                     .append("'");
		          eso = new Eso(tempsql.toString(),null);
		          listeso.add(eso);
			      }
	         // 无数量核算
	       }
	       else{
		      // Without a unit, the key is year, month, account and currency. The update still
		      // adds the quantity arguments to the quantity columns, but the insert omits them.
		      isunit=db.queryIdHasResult("gl_voucher_write_sql.gl_accountbook",new Object[]{year,month,kemuId,currencyId});
		      if(!isunit){
				    cguidkey=SimpleKey.getInstance().genKey();
				    crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iStatus,ctimestamp",
			    	              new Object []{cguidkey,year,month,kemuId,currencyId,0,debt,credit,debt,credit,0,debtf,creditf,debtf,creditf,1,ctimeStamp},
			    	              new int []{Types.VARCHAR,Types.SMALLINT,Types.SMALLINT,Types.VARCHAR,Types.VARCHAR,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.SMALLINT,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.SMALLINT,Types.VARCHAR});
			    	       listeso.add(crud.getInsertEso());
		      }else{
                 tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT+(").append(debt.toString())
		             .append("), iCreditAMT=iCreditAMT+(").append(credit.toString())
		             .append("),iYearDebitAMT=iYearDebitAMT+(").append(debt.toString())
		             .append("),iYearCreditAMT=iYearCreditAMT+(").append(credit.toString())
		             .append("),iDebitAMT_F=iDebitAMT_F+(").append(debtf.toString())
		             .append("),iCreditAMT_F=iCreditAMT_F+(").append(creditf.toString())
		             .append("),iYearDebitAMT_F=iYearDebitAMT_F+(").append(debtf.toString())
		             .append("),iYearCreditAMT_F=iYearCreditAMT_F+(").append(creditf.toString())
		             .append("), iDebitQTY=iDebitQTY+(").append(debtqty.toString())
		             .append("), iCreditQTY=iCreditQTY+(").append(creditqty.toString())
		             .append("),iYearDebitQTY=iYearDebitQTY+(").append(debtqty.toString())
		             .append("),iYearCreditQTY=iYearCreditQTY+(").append(creditqty.toString())
		             .append("),ctimestamp='")
		             .append(ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month)
		             .append(" and cAcctGUID='").append(kemuId).append("' and cCurGUID='").append(currencyId)
		             .append("'");
                 eso = new Eso(tempsql.toString(),null);
		         listeso.add(eso);
		      }
	       }
	       // Before moving to the parent, the amounts and currency are reshaped to match the
	       // parent account. Top-level accounts skip this because they have no parent to roll
	       // into.
	       if(level!=1){
	            // 父科目币种
				currencyIdtemp = GlVoucherWriteUtils.getCurrencyId(parentId);
				// 是否启用币种
				if(!currencyIdtemp.equals("")){
					 // 是否相同币种
					if(!currencyId.equals(currencyIdtemp)){
						// 固定汇率
				           iFix = GlVoucherWriteUtils.getFix(db,currencyIdtemp);
				           // Used only when the parent has its own currency that differs from the
				           // current one. The foreign amounts are then recomputed from the local
				           // ones. With operator "*" and rate 7, a debit of 70 gives 70 / 7 =
				           // 10.00000000 at scale 8; with "/" the local amount is multiplied by
				           // the rate. Zero amounts, a zero rate under "*", or any other operator
				           // leave the previous foreign value in place.
				           tempmap = GlVoucherWriteUtils.getCurMap(db, currencyIdtemp, year, month, dTranDate, iFix);
				           if (tempmap != null && !tempmap.isEmpty()) {
				        	   operator = (String) tempmap.get("cOperator");
				        	   crate = (BigDecimal) tempmap.get("iCurRate");
				        	   // 运算符
				        	   if (operator.equals("*")) {					        		   
					        	   if (debt.compareTo(tempbig) != 0) {
						        	   if(crate.compareTo(tempbig) != 0)
						               debtf = debt.divide(crate, scale, BigDecimal.ROUND_HALF_UP);
				        	   }
				        	   if (credit.compareTo(tempbig) != 0) {
				        		  if(crate.compareTo(tempbig) != 0)
					              creditf = credit.divide(crate, scale, BigDecimal.ROUND_HALF_UP);
				        	   }
				        	 } else if (operator.equals("/")) {
				        		 if(debt.compareTo(tempbig) != 0)
					             debtf = debt.multiply(crate).setScale(scale, BigDecimal.ROUND_HALF_UP);  
				        		 if(credit.compareTo(tempbig) != 0)
					             creditf = credit.multiply(crate).setScale(scale, BigDecimal.ROUND_HALF_UP);  
				        	}
				        }else{
				        	// No rate found for the parent's currency stops the whole account
				        	// update with finance_pzjz.ex032, reporting the starting account's
				        	// code.
				        	throw new CodeException("finance_pzjz.ex032", new String []{cCode});
				        }
					}
				}else{
					// A parent with no currency of its own gets its foreign amounts equal to the
					// local amounts.
					debtf = debt;
					creditf = credit;
				}
			   // 是否启用币种
			   if(currencyIdtemp.equals("")){
				   // The parent's row is keyed by its own currency, or by
				   // GlVoucherWriteUtils.getCurrency() when the parent has none.
				   currencyId = GlVoucherWriteUtils.getCurrency();
			   }else{
				   currencyId = currencyIdtemp;
			   }
			   // 是否启用数量核算
			   if(!cUnit.equals(GlVoucherWriteUtils.getUnitId(parentId))){
				   
			   }
				// The parent's unit decides whether the next pass takes the unit path or the
				// no-unit path.
				cUnit = GlVoucherWriteUtils.getUnitId(parentId);
				// parentId继续执行循环
		        kemuId = parentId;
				// Fetches the new account's parent for the following pass. If the lookup is empty,
				// parentId keeps its old value.
				tempmap=db.queryIdFirstRow("gl_voucher_write_sql.kemu",new Object[]{kemuId});
		        if(tempmap!=null&&!tempmap.isEmpty()){
		          parentId=(String)tempmap.get("cParentID");
		        }
		  }
	      // Cleared on every pass because the update branches append to this buffer; without this
	      // the next pass's statement would follow the previous one's text.
	      tempsql.delete(0, tempsql.length());
	     }
		 try{
			 // Every collected insert and update runs in one call. Any failure is printed and
			 // rethrown as ex017.
			 db.executeAllEso(listeso);
			 listeso = null;
		 }
		 catch(Exception e){
			 e.printStackTrace();
			 throw new CodeException("ex017",new String[]{});
		 }
	   }
	}
	
}
