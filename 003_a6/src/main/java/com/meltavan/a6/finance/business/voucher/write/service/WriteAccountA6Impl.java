/*
 * Posts a batch of vouchers to the ledger. One joined query loads the vouchers' lines and checks
 * each line for period, closing, status, posted date, audit and cashier signature. A grouped query
 * then totals the amounts per account, currency and unit. Accounts without assist dimensions go
 * straight to addGlAccount, which inserts or increments GL_AccountBook rows for the account and
 * each ancestor level. Accounts with assist dimensions are split again by assist field values and
 * queued as parameterised GL_AssistBook batches grouped by statement shape, then their totals also
 * go to addGlAccount. Last, it confirms the vouchers are still unposted and stamps them, while the
 * static yset blocks a second batch for the same data source in this process.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.a6.finance.business.voucher.service.VouPostService;
import com.meltavan.a6.finance.business.voucher.service.VouQueryService;
import com.meltavan.a6.finance.business.voucher.write.util.PzJzUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 批量记账实现
 */
public class WriteAccountA6Impl implements IWriteAccount {
	/**
	 * Decimal places used by addGlAccount when it divides native amounts by an exchange rate. It
	 * starts at 8 and is replaced by GL_Param_CurrDecLen on each batch call when that preference
	 * is non-empty, so the value from the last call stays on this instance.
	 */
	private int scale = 8;
	/**
	 * Data-source ids that have a batch in progress. It is static and synchronized so concurrent
	 * calls in the same JVM see one another; add returns false when the id is already present.
	 */
	public static Set yset=Collections.synchronizedSet(new HashSet());//存储账套的
	
	/**
	 * 记账，批量，先记辅助，在记总账
	 */
	public void addGlAccountAndAssitBook(List<String> voucherIdList,String userId,DbSvr db) {
		// With no db given, the default service from DbSvr.getDbService(null) is used for every
		// query and update below.
		if(db==null){
			db=DbSvr.getDbService(null);
		}
		// The lock key is the data-source id, so two batches on different data sources can run at
		// the same time.
		String flagacct=db.getDsId();//给账套加锁
		StringBuffer voucherbfstr2=new StringBuffer();
		// The requested count is kept so the final unposted-count check can compare against it.
		int tempsize=voucherIdList==null?0:voucherIdList.size();
		if(voucherIdList!=null && tempsize!=0){
			// The lock is taken outside the try block. When add fails, the throw skips the finally
			// at the end, so another caller's entry is not removed.
			if(!yset.add(flagacct)){
				throw new CodeException("finance_pzjz.ex033", new String[]{});
			}
			try {
				// This nanoTime value is written into every queued GL_AssistBook row and into
				// GL_Voucher.cTimeStamp. addGlAccount takes its own value for GL_AccountBook.
				long ctimeStamp=System.nanoTime();
				String isCash="0",isBank="0";
				String cUnit="";

				BigDecimal debt=null,credit=null,debtf=null,creditf=null,debtqty=null,creditqty=null;
				String kemuId="",currencyId="",isReview = "",isChash="",cCashierGUID="";
			
				// Zero default that replaces null sums from the grouped queries.
				BigDecimal tempbig=new BigDecimal(0);
				String subSystem="GL";					
				List<Map> row=null;
				List<Map> rowtemp=null;
				List<Map> kemutemp=null;
				StringBuffer selsql=new StringBuffer();
				StringBuffer voucherbf=new StringBuffer("'");
				Eso eso=null;
				String cCode=null,postdate=null,voustatus=null;
				String cAuditorGUID=null;
				// Post date written to GL_Voucher.dPostDate for every voucher in the batch.
				Timestamp stime=new Timestamp(System.currentTimeMillis());

				//存储凭证的年月
				String year = "";
				String month = "";
				String curyear = "";
				String curmonth = "";
				String cvouguid="";
				String iTranType="";
				
				String isAuto="";
				String voucherId="";
				String msg="";
				StringBuffer msg1=new StringBuffer();
				String cvoutypecode="";
				String cAcctTimestamp="";
				
				String dTranDate="";			
				String tempdTranDate="";
				String cPosterId="";
				//如果用户id为空，取当前用户的id
				if (PzJzUtil.IsNull(userId).equals("")) {
					cPosterId=SessionHelper.getCurrentUserId();					
				}else{
					cPosterId=userId;
				}
				//判断会计核算参数是否初始化
				if (GlVoucherWriteUtils.isInit()==false) {
					throw new CodeException("ex005",new String[]{});
				}
				// A non-empty value must parse as an int. For example "2" sets scale to 2, so the
				// rate divisions in addGlAccount round to two places.
				String tempscale=Prefer.get("GL_Param_CurrDecLen").trim();
				if(!GlVoucherWriteUtils.IsNull(tempscale).equals("")){
					scale=Integer.parseInt(tempscale);
				}
				
				// Reads the GL subsystem's current period. If no row is found, curyear and
				// curmonth stay empty, so the period match at the ex011 check fails for any
				// voucher.
				StringBuffer sqlbuffer=new StringBuffer("SELECT iYear year,iMonth month FROM CO_SysInit WHERE cSubSysCode='");
				sqlbuffer.append(subSystem).append("'");
				eso=new Eso(sqlbuffer.toString(),null);
				Map curmap=db.load(eso);
				if(curmap!=null && !curmap.isEmpty()){
					curyear=GlVoucherWriteUtils.IsNull(((Number)curmap.get("year"))+"");
					curmonth=GlVoucherWriteUtils.IsNull(((Number)curmap.get("month"))+"");
					// Month is zero-padded, so month 3 gives "-03-01". The loop below raises
					// this to the greatest dTranDate among the lines, compared as strings. The
					// result is used for exchange-rate lookup.
					dTranDate=curyear+"-"+(curmonth.length()==1?"0"+curmonth:curmonth)+"-01";
			    }

				
				
			    
				Set<String> vouchererIdSet = new HashSet<String>(); 
				// The buffer was created holding a single quote. Clearing it lets the loop build
				// the list from scratch.
				voucherbf.delete(0, voucherbf.length());
				if (voucherIdList!= null&&tempsize>0) {
					for (int i = 0; i < tempsize; i++) {
						voucherId=voucherIdList.get(i);
						// Single quotes inside an id are doubled so the id stays inside its SQL
						// literal.
						voucherbf.append(voucherId.replace("'", "''")).append("','");
					}
				}
				voucherbfstr2.delete(0, voucherbfstr2.length());
				// Builds the IN list. For ids A and B the loop gives "A','B','", cutting two
				// characters gives "A','B'", and wrapping gives "('A','B')". The same text is
				// reused by the grouped, assist, count and update statements.
				voucherbfstr2.append("('").append(voucherbf.substring(0, voucherbf.length() -2)).append(")");		
				
				String tempyear="";
				String tempmonth="";
				String tempcode="";
				String tempVontype="";					
				
				// Inner joins to currency, account and voucher type, so a line missing any of them
				// is not returned. The columns feed both the grouping by voucher and the per-line
				// checks below.
				String strsql="select d.cName as cAcctName,b.cAcctGUID as assist,b.cAcctGUID as cAcctGUID,b.cDeptGUID,b.cCustGUID,b.cSupGUID,b.cEmpGUID,b.cMateGUID,b.cStorGUID,b.cAccItemGUID1,b.cAccItemGUID2,b.cAccItemGUID3,b.cAccItemGUID4,b.cAccItemGUID5,b.cAccItemGUID6,b.cAccItemGUID7,b.cAccItemGUID8,b.cAccItemGUID9,b.cAccItemGUID10,b.cProjectGUID,d.iCashFlow as iCashFlow,d.cCode as cAcctCode, "
							  +"b.cAcctGUID as kemuId,b.cAcctDispName as kemuName,b.cGUID as voucherLineId,a.cguid as voucherId, b.cCurGUID as currencyId,b.cUOMGUID as cUOMGUID ,"
							  +"b.iDebitAMT as iDebitAMT,b.iDebitAMT_F as iDebitAMT_F,b.iCreditAMT as iCreditAMT,b.iCreditAMT_F as iCreditAMT_F,b.iDebitQTY as iDebitQTY,b.iCreditQTY as iCreditQTY,b.cSettleNo as cSettleNo,b.iCAImport as iCAImport,a.cCode as cCode,a.dPostDate as dPostDate,a.cPosterGUID as cPosterGUID,"
							  +"b.iCheckAMT as iCheckAMT,b.iCheckAMT_F as iCheckAMT_F,a.iAuditStatus as iAuditStatus,a.cCashierGUID as cCashierGUID,b.cTranNo as cTranNo,c.cCode as curCode,d.cCode as kemuCode,d.iBalanceDir as iBalanceDir,d.iCash as iCash,d.iBank as iBank,"
							  +"d.iContact as iContact,d.iAcctItem as iAcctItem,d.istatus as istatus,d.cUOMGUID as cUOMGUID,d.iLevel as iLevel,"
							  +"d.cParentID as cParentID,a.iReverse as iReverse ,a.cOrignalVouGUID as cOrignalVouGUID,a.iStatus as voustatus,a.cAuditorGUID as cAuditorGUID,a.iYear as year, "
							  +"a.iMonth month,a.cVouTypeGUID as cvouguid,a.iTranType as iTranType,b.cGenTranfVoucher as cGenTranfVoucher,e.ccode cvoutypecode,a.dTranDate"
							   + " from gl_voucher a,gl_voucherline b,GL_Currency c,GL_Account d,GL_VoucherType e"
							  +" where a.cVouTypeGUID=e.cguid and a.cguid=b.cvouguid and b.cCurGUID=c.cGUID and b.cAcctGUID=d.cGUID and a.cguid in "+voucherbfstr2.toString();
				
				eso=new Eso(strsql, null);
				List<Map> lmap=db.executeQuery(eso);
				// No matching lines means ex023 before any check or write.
				if(lmap==null || lmap.size()==0){
					throw new CodeException("ex023", new String[]{});
				}	
				// The first row seeds the previous-type and previous-code values. The loop
				// compares against them so that isBreakVouType and checkVou run again only when
				// the type or voucher code changes.
				tempyear=lmap.get(0).get("year")+"";
				tempmonth=lmap.get(0).get("month")+"";
				tempcode=lmap.get(0).get("cCode")+"";
				tempVontype=lmap.get(0).get("cvouguid")+"";

				cvoutypecode=lmap.get(0).get("cvoutypecode")+"";
				voustatus=lmap.get(0).get("voustatus")+"";
				this.checkVou(db,tempyear,tempmonth,tempVontype,cvoutypecode,tempcode,voustatus);
				
				//判断凭证所在期间是否已结账
				if (db.queryIdHasResult("gl_voucher_write_sql.gl_close", new Object[]{tempyear,tempmonth,subSystem})) {
					throw new CodeException("ex010", new String[]{tempyear,tempmonth});
				}
				
				// The vouchers must belong to the subsystem's current period read above.
				if(!(curyear.equals(tempyear) && curmonth.equals(tempmonth))){
					throw new CodeException("ex011", new String[]{tempyear,tempmonth});
				}
				// p and vs are built once and passed to checkVoucher for each unaudited voucher.
				Map p = new  VouPostService().getParamDataForVouWriteCheck();//获取程护要求的 执行参数
				// the object of 'VouQueryService' is initialized out of the loop
				VouQueryService vs = new VouQueryService();
				//只经过一次大sql，map保存当前凭证的分录，忽略相同凭证的外层map
				
				Map allXJLLMap=vs.getAllXJLLMap();//组装现金流量状况
				// vousM maps a voucher id to a map holding cGUID, cVouTypeGUID and the list of its
				// line rows. checkVoucher receives this whole-voucher shape.
				Map vousM=new HashMap();
				Map vouM=new HashMap();
				List<Map> voucherLine=new ArrayList<Map>();
				// Grouping has to finish before the validation loop, because checkVoucher needs
				// every line of a voucher, not just the ones seen so far.
				for(Map temp:lmap){
					voucherId=(String)temp.get("voucherId");
					if(vousM.get(voucherId)!=null){
						vouM=(Map)vousM.get(voucherId);
					}else{
						vouM=new HashMap();
						vousM.put(voucherId, vouM);
						vouM.put("cGUID", voucherId);
						vouM.put("voucherLine", new ArrayList<Map>());
						vouM.put("cVouTypeGUID", (String)temp.get("cvouguid"));
					}
					voucherLine=(List<Map>)vouM.get("voucherLine");
					voucherLine.add(temp);
					//现金流量状况赋值
					if(allXJLLMap!=null && allXJLLMap.get(temp.get("voucherLineId"))!=null){
						temp.put("XJLL", allXJLLMap.get(temp.get("voucherLineId")));
					}
				}
				int i=0;
				// Per-line validation. Any failure throws before anything is written.
				for(Map temp:lmap){
					System.out.println("lmap:"+ (i++));
					cAuditorGUID=GlVoucherWriteUtils.IsNull((String)temp.get("cAuditorGUID"));
					cCashierGUID=GlVoucherWriteUtils.IsNull((String)temp.get("cCashierGUID"));
					currencyId=(String)temp.get("currencyId");
					kemuId=(String)temp.get("kemuId");
					isCash=temp.get("iCash")+"";
					isBank=temp.get("iBank")+"";
					cCode=GlVoucherWriteUtils.IsNull((String)temp.get("cCode"));
					postdate=PzJzUtil.IsNull((Timestamp) temp.get("dPostDate"));

					// The status, year and month columns are read as Number and turned into text,
					// so "1" and "3" compare equal to the current-period strings.
					voustatus=GlVoucherWriteUtils.IsNull(((Number) temp.get("voustatus")).toString());
					year=((Number)temp.get("year")).toString();
					month=((Number)temp.get("month")).toString();
					cvouguid=(String)temp.get("cvouguid");
					iTranType=((String)temp.get("iTranType")).toString();
					debt=(BigDecimal)temp.get("iDebitAMT");
					credit=(BigDecimal)temp.get("iCreditAMT");
					cvoutypecode=(String)temp.get("cvoutypecode");
					voucherId=(String)temp.get("voucherId");
					
					tempdTranDate=PzJzUtil.IsNull(temp.get("dTranDate"));
					if(dTranDate.compareTo(tempdTranDate)<0){
						dTranDate=tempdTranDate;
					}
					
					// The empty branch means lines in the first row's period were already checked
					// at the ex010 check above. Only lines in other periods trigger another
					// closing query.
					if(year.equals(tempyear) && month.equals(tempmonth)){
					}else if(db.queryIdHasResult("gl_voucher_write_sql.gl_close",  new Object[]{year,month,subSystem})){
						throw new CodeException("ex010", new String[]{year,month});
					}
					if(curyear.equals(year) && curmonth.equals(month)){//判断凭证的年月与当前年月一致性
					}else{
						throw new CodeException("ex011", new String[]{year,month});
					}
					// A change of voucher type from the previous row triggers isBreakVouType for
					// that type in this line's period.
					if(!(tempVontype.equals(cvouguid))){
							GlVoucherWriteUtils.isBreakVouType(db,year,month,cvouguid);
					}
					tempVontype=cvouguid;
					if(!(tempcode.equals(cCode))){
							checkVou(db,tempyear,tempmonth,tempVontype,cvoutypecode,cCode,voustatus);
					}
					tempcode=cCode;
                    //判断状态是否符合
					if(!postdate.equals("")){						
						throw new CodeException("ex014", new String[]{cvoutypecode,cCode});
					}
				    
					
					
					// vouchererIdSet.add returns false for later lines of the same voucher, so
					// checkVoucher runs at most once per unaudited voucher.
					if(cAuditorGUID.equals("") && vouchererIdSet.add(voucherId)){
	
						//若还未审核,用大sql返回的整个凭证的信息校验
						msg = GlVoucherWriteUtils.IsNull(
								vs.checkVoucher(voucherId, (Map)(vousM.get(voucherId)), p));
						if( !msg.equals("") ){
							msg1.delete(0, msg1.length());
							msg1.append(msg).append("，不允许记账！ ");
							throw new BusinessException(msg1.toString());
						}
					}
					//判断凭证是否别审核
					isAuto=Prefer.get("GL_IsAutoPos").trim();
					isReview = Prefer.get("GL_IsFVAuditPrePost").trim();//自动记账时凭证是否审核
					isChash =Prefer.get("GL_IsCasherSign").trim();
					
					// With automatic posting on, the audit and cashier requirements are waived for
					// iTranType 101, 102 and 103. With it off, they apply to every line. The
					// cashier signature is required only when the line's account has iCash or
					// iBank equal to 1.
					if(isAuto.equals("y") || isAuto.equalsIgnoreCase("true")){
						if((isReview.equals("y") || isReview.equalsIgnoreCase("true")) && !(iTranType.equals("102") || iTranType.equals("103") || iTranType.equals("101"))){
							if(cAuditorGUID.equals("")){
								throw new CodeException("ex006", new String[]{});
							}
						}
						if((isChash.equals("y") || isChash.equalsIgnoreCase("true")) && (isCash.trim().equals("1") || isBank.trim().equals("1")) && !(iTranType.equals("102") || iTranType.equals("103") || iTranType.equals("101"))){
								if(cCashierGUID.equals(""))
								throw new CodeException("ex007", new String[]{});
						}
					}else{
						if((isReview.equals("y") || isReview.equalsIgnoreCase("true"))){
							if(cAuditorGUID.equals("")){
								throw new CodeException("ex006", new String[]{});
							}
						}
						if((isChash.equals("y") || isChash.equalsIgnoreCase("true")) && (isCash.trim().equals("1") || isBank.trim().equals("1"))){
							if(cCashierGUID.equals(""))
							throw new CodeException("ex007", new String[]{});
						}
					}
				}

				// 插入总账表－ 批量操作
				selsql.append("select d.iBalanceDir,d.cCode as cCode,d.cguid as cAcctGUID, c.cguid as cCurGUID ,b.cUOMGUID ,d.iContact,d.iAcctItem,d.iLevel,d.cParentID,e.cAcctGUID fuzhu,")
				.append("sum(b.iDebitAMT) as debt,sum(b.iCreditAMT) as credit,sum(b.iDebitAMT_F) as debtf,sum(b.iCreditAMT_F) as creditf,sum(b.iDebitQTY) as debtqty,sum(b.iCreditQTY) as creditqty  from  GL_Voucher a,GL_VoucherLine b,GL_Currency c,GL_Account d left join ")
				.append("(select distinct a.cAcctGUID from GL_AccountLine a,GL_AcctItemType b,gl_account c where a.cAcctItemTypeGUID=b.cGUID  and a.cAcctGUID=c.cGUID) e on e.cAcctGUID= d.cGUID ")
				.append(" where b.cAcctGUID=d.cguid and a.cguid=b.cVouGUID and b.cCurGUID=c.cguid and a.cguid in ").append(voucherbfstr2.toString()).append("  ")
				.append("group by  d.cCode,d.cguid,c.cguid,b.cUOMGUID,d.iContact,d.iAcctItem,d.iLevel,d.cParentID,e.cAcctGUID,d.iBalanceDir");				
				eso=new Eso(selsql.toString(), null);
				kemutemp=db.executeQuery(eso);
				String fuzhu="";
				long l=0;
				String kemuDir="1";
				// year and month hold the last validated line's period. The checks above forced
				// every line into the current period, so the existing-book maps are loaded for
				// that period.
				String cCurNative =GlVoucherWriteUtils.getCurrency();
				Map accoutbookMap=GlVoucherWriteUtils.getAccountBookMap(db,year,month);//取已存在的总账
				Map assistbookMap=GlVoucherWriteUtils.getAssistBookMap(db,year,month);//取已存在的辅助账
				selsql=null;

				// 批量处理辅助账
				int j=0;
				// Batches keyed by statement shape. The key is "ii," (insert with unit), "in,"
				// (insert without unit) or "u," (update), followed by the assist field names. The
				// value holds the sql, the list of parameter arrays and the types, so same-shaped
				// rows from different accounts share one batch.
				Map<String,Map<String,Object>> assistTypeSqlMap=new HashMap<String,Map<String,Object>>();
				for(Map rowt:kemutemp){
					System.out.println("kemutemp:" + (j++));
					kemuId=(String)rowt.get("cAcctGUID");
					kemuDir=rowt.get("iBalanceDir")+"";//记录科目方向,辅助账使用
					currencyId=GlVoucherWriteUtils.IsNull((String)rowt.get("cCurGUID"));
					cUnit=GlVoucherWriteUtils.IsNull((String)rowt.get("cUOMGUID"));
					fuzhu=GlVoucherWriteUtils.IsNull(rowt.get("fuzhu")+"");
					// Null sums become zero. Non-null sums are rebuilt through
					// MathUtil.getBigDecimal from their text.
					debt=(BigDecimal)rowt.get("debt")!=null?MathUtil.getBigDecimal(rowt.get("debt").toString()):tempbig;
					credit=(BigDecimal)rowt.get("credit")!=null?MathUtil.getBigDecimal(rowt.get("credit").toString()):tempbig;
					debtf=(BigDecimal)rowt.get("debtf")!=null?MathUtil.getBigDecimal(rowt.get("debtf").toString()):tempbig;
					creditf=(BigDecimal)rowt.get("creditf")!=null?MathUtil.getBigDecimal(rowt.get("creditf").toString()):tempbig;
					debtqty=(BigDecimal)rowt.get("debtqty")!=null?MathUtil.getBigDecimal(rowt.get("debtqty").toString()):tempbig;
					creditqty=(BigDecimal)rowt.get("creditqty")!=null?MathUtil.getBigDecimal(rowt.get("creditqty").toString()):tempbig;
					
					if(fuzhu.equals("")){//无辅助补充, 直接汇总科目
						addGlAccount(accoutbookMap,cCurNative,rowt,db,cAcctTimestamp,year,month,kemuId,currencyId,debt,credit,debtf,creditf,debtqty,creditqty,cUnit,dTranDate);			
					}else{//有辅助账的 
						//*********************************************辅助账 begin
						StringBuffer acctsql=new StringBuffer(" select ");
						StringBuffer rowstr=new StringBuffer();
						StringBuffer rowstrtemp=new StringBuffer();	
						StringBuffer fieldSelectSql=new StringBuffer();
						StringBuffer fieldInsertSql=new StringBuffer();
						StringBuffer assistsql=new StringBuffer(" where ");
						StringBuffer selectsql=new StringBuffer();
						StringBuffer insertsql=new StringBuffer();
						StringBuffer updatesql=new StringBuffer();
						String tmep_fieldInsertSql = "";
						String acctstr="";
						String accttemp="";
						String assisttemp="";
						String cguid ="";
						List tempList=new ArrayList();
						// Assist field names configured for this account. Each becomes a select
						// and group-by column and a not-null filter on the lines.
						rowtemp=db.queryIdForList("gl_voucher_write_sql.assist", new Object[]{kemuId});
						for(Map r:rowtemp){
							rowstr.append("t.").append((String)r.get("cIDFieldName")).append(",");
							rowstrtemp.append((String)r.get("cIDFieldName")).append(",");
							tempList.add((String)r.get("cIDFieldName"));
							assistsql.append(" t.").append((String)r.get("cIDFieldName")).append(" is not null and ");
						}
						// The where clause ends with "and". After trim, cutting three characters
						// removes it, for example "where  t.cDeptGUID is not null and" becomes
						// "where  t.cDeptGUID is not null ".
						assisttemp=assistsql.toString().trim();
						accttemp=rowstrtemp.toString();
						acctstr=rowstr.toString();
						rowtemp=null;
						assistsql=null;
						rowstr=null;
						rowstrtemp=null;							
						acctsql.append(acctstr).append(" t.cAcctGUID,t.cCurGUID,t.cUOMGUID, sum(t.iDebitAMT) as debt, ");
						acctsql.append(" sum(t.iCreditAMT) as credit,");
						acctsql.append("sum(t.iDebitAMT_F) as debtf, ");
						acctsql.append("sum(t.iCreditAMT_F) as creditf,sum(t.iDebitQTY) as debtqty,sum(t.iCreditQTY) as creditqty  ");
						// Currency and unit are bound as parameters. isnull(cUOMGUID,'') lets an
						// empty unit match lines whose unit is null.
						acctsql.append("from (select * from  GL_VoucherLine  where  cAcctGUID='").append(kemuId).append("' and cCurGUID=? and isnull(cUOMGUID,'')=? and cVouGUID in ").append(voucherbfstr2.toString()).append(") t ");
						// The trailing comma of the field list is dropped so it can serve as the
						// group-by list.
						acctsql.append(assisttemp.substring(0,assisttemp.length()-3)).append(" group by ").append(acctstr.substring(0,acctstr.length()-1));
						acctsql.append(",t.cAcctGUID,t.cCurGUID,t.cUOMGUID ");
						eso=new Eso(acctsql.toString(), new Object[]{currencyId,cUnit});
						row=db.executeQuery(eso);//获取辅助账
						acctsql=null;	

						//-----------------------------拼装辅助账局---------------------------------start
 						int templength=tempList.size();
 						String[] values=null;
 						 
						List<Object[]> assistBookList=new ArrayList<Object[]>();
						String assiststr="";
						Date ctime=new Date();
						List updateList=new ArrayList();
						// Each row is one combination of assist values for this account, currency
						// and unit, with its summed amounts.
						for(Map m:row){												
							cUnit=PzJzUtil.IsNull(m.get("cUOMGUID"));
							for(String sumKey:new String[]{"debt","credit","debtf","creditf","debtqty","creditqty"}){
								if(m.get(sumKey)==null){
									m.put(sumKey, tempbig);
								}
							}
							// The assist key decides the path: no existing book row means insert,
							// otherwise increment.
							assiststr=GlVoucherWriteUtils.getAssistStr(m);
							StringBuffer sbKey=new StringBuffer();
							if(assistbookMap.get(assiststr)==null){//无已存在的辅助账,直接新增数据库记录(amt,amt_f,qty)
								if(!cUnit.equals("")){
							
									sbKey.append("ii,");	
								} else{
									sbKey.append("in,");
								}
								
							}else{//有已存在的辅助账
								sbKey.append("u,");
							}
							for(int i1=0;i1<templength;i1++){
								sbKey.append((String)tempList.get(i1)).append(",");
							}
							Map<String,Object> value=null;
							 
							Object vo=assistTypeSqlMap.get(sbKey.toString());
							int tempi=0;
							if(assistbookMap.get(assiststr)==null){//无已存在的辅助账,直接新增数据库记录(amt,amt_f,qty)
								if(!cUnit.equals("")){
									// Insert with unit: 23 fixed values plus one per assist field.
									// These are id, period, account, currency, then initial,
									// period and year-to-date amounts for native, foreign and
									// quantity (15 values), timestamp, balance direction and unit.
									// Initial amounts are 0, and period and year totals both start
									// at the batch sums.
									values=new String[21+templength+2];							
									values[tempi++]=SimpleKey.getInstance().genKey();
									values[tempi++]=year;									
									values[tempi++]=month;									
									values[tempi++]=kemuId;
									values[tempi++]=currencyId;
									values[tempi++]="0";									
									values[tempi++]=((BigDecimal)m.get("debt")).toString();																					
									values[tempi++]=((BigDecimal)m.get("credit")).toString();									
									values[tempi++]=((BigDecimal)m.get("debt")).toString();									
									values[tempi++]=((BigDecimal)m.get("credit")).toString();	
									values[tempi++]="0";									
									values[tempi++]=((BigDecimal)m.get("debtf")).toString();																					
									values[tempi++]=((BigDecimal)m.get("creditf")).toString();									
									values[tempi++]=((BigDecimal)m.get("debtf")).toString();									
									values[tempi++]=((BigDecimal)m.get("creditf")).toString();
									values[tempi++]="0";							
									values[tempi++]=((BigDecimal)m.get("debtqty")).toString();																					
									values[tempi++]=((BigDecimal)m.get("creditqty")).toString();									
									values[tempi++]=((BigDecimal)m.get("debtqty")).toString();									
									values[tempi++]=((BigDecimal)m.get("creditqty")).toString();
									values[tempi++]=ctimeStamp+"";
									values[tempi++]=kemuDir;
									values[tempi++]=cUnit;
							  	} else{
									// Without a unit the same layout drops cUomGUID, giving 22
									// fixed values plus the assist fields.
									values=new String[20+templength+2];					
									values[tempi++]=SimpleKey.getInstance().genKey();
									values[tempi++]=year;									
									values[tempi++]=month;									
									values[tempi++]=kemuId;
									values[tempi++]=currencyId;
									values[tempi++]="0";									
									values[tempi++]=((BigDecimal)m.get("debt")).toString();																					
									values[tempi++]=((BigDecimal)m.get("credit")).toString();									
									values[tempi++]=((BigDecimal)m.get("debt")).toString();									
									values[tempi++]=((BigDecimal)m.get("credit")).toString();	
									values[tempi++]="0";									
									values[tempi++]=((BigDecimal)m.get("debtf")).toString();																					
									values[tempi++]=((BigDecimal)m.get("creditf")).toString();									
									values[tempi++]=((BigDecimal)m.get("debtf")).toString();									
									values[tempi++]=((BigDecimal)m.get("creditf")).toString();
									values[tempi++]="0";							
									values[tempi++]=((BigDecimal)m.get("debtqty")).toString();																					
									values[tempi++]=((BigDecimal)m.get("creditqty")).toString();									
									values[tempi++]=((BigDecimal)m.get("debtqty")).toString();									
									values[tempi++]=((BigDecimal)m.get("creditqty")).toString();
									values[tempi++]=ctimeStamp+"";
									values[tempi++]=kemuDir;
								}
							}else{//有已存在的辅助账,更新sql,作账户的信息
								// Update layout: 13 increments and a timestamp, then the assist
								// field values, then year, month, account, currency and unit for
								// the where clause, which is 18 in total plus the fields.
								values=new String[18+templength];								
								values[tempi++]=((BigDecimal)m.get("debt")).toString();																					
								values[tempi++]=((BigDecimal)m.get("credit")).toString();									
								values[tempi++]=((BigDecimal)m.get("debt")).toString();									
								values[tempi++]=((BigDecimal)m.get("credit")).toString();									
								values[tempi++]=((BigDecimal)m.get("debtf")).toString();																					
								values[tempi++]=((BigDecimal)m.get("creditf")).toString();									
								values[tempi++]=((BigDecimal)m.get("debtf")).toString();									
								values[tempi++]=((BigDecimal)m.get("creditf")).toString();									
								values[tempi++]=((BigDecimal)m.get("debtqty")).toString();																					
								values[tempi++]=((BigDecimal)m.get("creditqty")).toString();									
								values[tempi++]=((BigDecimal)m.get("debtqty")).toString();									
								values[tempi++]=((BigDecimal)m.get("creditqty")).toString();
								values[tempi++]=ctimeStamp+"";

							
							}
							// Only the first row of a given key builds the sql and types. Later
							// rows of that key just add their arrays, which works because the key
							// fixes the operation and the column list.
							if(vo==null){//补充其他部分的信息。作账目的信息
								value=new HashMap<String,Object>();
								StringBuffer sbSql=new StringBuffer();
									for(int i1=0;i1<templength;i1++){
										// Assist values follow the fixed part, in the order of
										// tempList, matching the column order in the insert and
										// the where clause in the update.
										values[tempi+i1]=(String)m.get((String)tempList.get(i1));
									}
									tempi+=templength;
									if(assistbookMap.get(assiststr)==null){//无已存在的辅助账,直接新增数据库记录(amt,amt_f,qty)
										if(!cUnit.equals("")){								
										sbSql.append("insert into GL_AssistBook (cGUID,iYear,iMonth,cAcctGUID,cCurGUID,")
										.append("iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,ctimestamp,iBalanceDirSel,cUomGUID,")
										.append(accttemp.substring(0,accttemp.length()-1)).append(") values(");
										// 21+templength+1 placeholders with a comma plus a final
										// one give 23+templength, matching the value array.
										for(int ii=0;ii<(21+templength+1);ii++){
											sbSql.append("?,");
										}
										sbSql.append("?)");
										}else{
											
										sbSql.append("insert into GL_AssistBook (cGUID,iYear,iMonth,cAcctGUID,cCurGUID,")
										.append("iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,ctimestamp,iBalanceDirSel,")
										.append(accttemp.substring(0,accttemp.length()-1)).append(") values(");
										for(int ii=0;ii<(20+templength+1);ii++){
											sbSql.append("?,");
										}
										sbSql.append("?)");
										}
									}else{
										// The update adds the batch sums to both the period and
										// year-to-date columns, then matches on assist values,
										// period, account, currency and unit, with a null unit
										// treated as empty.
										sbSql.append("update GL_AssistBook set iDebitAMT=iDebitAMT+?,iCreditAMT=iCreditAMT+?,iYearDebitAMT=iYearDebitAMT+?,iYearCreditAMT=iYearCreditAMT+?,")
										.append("iDebitAMT_F=iDebitAMT_F+?,iCreditAMT_F=iCreditAMT_F+?,iYearDebitAMT_F=iYearDebitAMT_F+?,iYearCreditAMT_F=iYearCreditAMT_F+?,")
										.append("iDebitQTY=iDebitQTY+?,iCreditQTY=iCreditQTY+?,iYearDebitQTY=iYearDebitQTY+?,iYearCreditQTY=iYearCreditQTY+?,ctimestamp=? where ");
										for(int i1=0;i1<templength;i1++){
											sbSql.append((String)tempList.get(i1)).append("=? and " );
										}
										sbSql.append(" iYear=? and iMonth=? and cAcctGUID=? and cCurGUID=? and isnull(cUomGUID,'')=? ");
										values[tempi++]=year;
										values[tempi++]=month;
										values[tempi++]=kemuId;
										values[tempi++]=currencyId;
										values[tempi++]=cUnit;
									}	
							
									 
									 
									 
									int[] types=null;
									int itypes=0;	
									if(assistbookMap.get(assiststr)==null){//无已存在的辅助账,直接新增数据库记录(amt,amt_f,qty)
										if(!cUnit.equals("")){	
											// Insert types with unit: VARCHAR id, INTEGER year and
											// month, VARCHAR account and currency, NUMERIC for the
											// 15 amount columns, then VARCHAR timestamp, INTEGER
											// direction and VARCHAR unit, followed by the assist
											// fields.
											types=new int[23+templength];
											types[0]=Types.VARCHAR;																					
											types[1]=Types.INTEGER;									
											types[2]=Types.INTEGER;									
											types[3]=Types.VARCHAR;
											types[4]=Types.VARCHAR;
											int ij=5;
											for(;ij<20;ij++){
												types[ij]=Types.NUMERIC;
											}
											types[ij++]=Types.VARCHAR;									
											types[ij++]=Types.INTEGER;
											types[ij++]=Types.VARCHAR;
											itypes=ij;											
										}else{
											types=new int[22+templength];
											types[0]=Types.VARCHAR;																					
											types[1]=Types.INTEGER;									
											types[2]=Types.INTEGER;									
											types[3]=Types.VARCHAR;
											types[4]=Types.VARCHAR;
											int ij=5;
											for(;ij<20;ij++){
												types[ij]=Types.NUMERIC;
											}
											types[ij++]=Types.VARCHAR;									
											types[ij++]=Types.INTEGER;
											itypes=ij;
											
										}
										for(int i1=0;i1<templength;i1++){
											types[itypes+i1]=Types.VARCHAR;
										}
										// Once an insert is queued, the assist key is recorded as
										// existing in the shared map.
										assistbookMap.put(assiststr, "1");//辅助账存在
									}else{//有已存在的辅助账,更新sql,作账户的信息																
										// Update types: 12 NUMERIC increments, a VARCHAR
										// timestamp, the assist fields, two INTEGER values for
										// year and month, then three VARCHAR values for account,
										// currency and unit.
										types=new int[18+templength];
										for(int i1=0;i1<12;i1++){
											types[i1]=Types.NUMERIC;										
										}										

										types[12]=Types.VARCHAR;				
										itypes=13;
										for(int i1=0;i1<templength;i1++){
											types[itypes+i1]=Types.VARCHAR;
										}		
										itypes+=templength;									
										for(int i1=itypes;i1<itypes+2;i1++){
											types[i1]=Types.INTEGER;
										}
										
										for(int i1=(itypes+2);i1<(itypes+5);i1++){
											types[i1]=Types.VARCHAR;	
										}	
										
									}		
									value.put("sql", sbSql.toString());
									List<Object[]> valuesla=null;
									Object vlao=value.get("valuesla");
									if(vlao==null){
										valuesla=new ArrayList<Object[]>();
									}else{
										valuesla=(List)vlao;
									}
									valuesla.add(values);
									value.put("valuesla", valuesla);
									value.put("types", types);								 	
								assistTypeSqlMap.put(sbKey.toString(), value);		
							}else{							 
								// A later row of an existing key reuses the stored sql and types.
								// For the update shape it still has to append the where-clause
								// values after the assist values.
								value=(Map)vo;
								for(int i1=0;i1<templength;i1++){
									values[tempi+i1]=(String)m.get((String)tempList.get(i1));
								}
								tempi+=templength;
								
								if(assistbookMap.get(assiststr)!=null){//辅助账已经存在
									values[tempi++]=year;
									values[tempi++]=month;
									values[tempi++]=kemuId;
									values[tempi++]=currencyId;
									values[tempi++]=cUnit;
								}	
							 
								List<Object[]>     valuesla=null;
								Object vlao=value.get("valuesla");
								if(vlao==null){
									valuesla=new ArrayList<Object[]>();
								}else{
									valuesla=(List)vlao;
								}
								valuesla.add(values);
								value.remove("valuesla");
								value.put("valuesla", valuesla);			
								// The map entry is replaced under the same key. The list inside is
								// the same object, so the new array is already included.
								assistTypeSqlMap.remove(sbKey.toString());//刷新值.
								assistTypeSqlMap.put(sbKey.toString(), value);
								
							}
			
							fieldSelectSql.delete(0, fieldSelectSql.length());
							fieldInsertSql.delete(0,fieldInsertSql.length());
							selectsql.delete(0,selectsql.length());
							insertsql.delete(0,insertsql.length());
							updatesql.delete(0, updatesql.length());						
							 
					}//<<<<<<<<<<<<<<<end for row for(Map m:row)	 
						//总账局
					addGlAccount(accoutbookMap,cCurNative,rowt,db,cAcctTimestamp,year,month,kemuId,currencyId,debt,credit,debtf,creditf,debtqty,creditqty,GlVoucherWriteUtils.IsNull((String)rowt.get("cUOMGUID")),dTranDate);			
					}//辅助账 end	
					cAcctTimestamp="";
				}//<<<<<<<<<<<<<<<end for kemutemp
				
				// Prints each batch key and its array count before execution.
				for(String key:assistTypeSqlMap.keySet()){
					Map<String,Object> value=assistTypeSqlMap.get(key);
					String sql=(String)value.get("sql");
					List<Object[]> valuesla=(List<Object[]>)value.get("valuesla");
					int[] types=(int[])value.get("types");
					System.out.println("key：" + key + ", valuesla:"+valuesla.size()  );
				}
				
				
				long t1=System.currentTimeMillis();
				int numm=0;
				for(String key:assistTypeSqlMap.keySet()){//info 如果可以优化下,每次插入的数目需要限制范围
					Map<String,Object> value=assistTypeSqlMap.get(key);
					String sql=(String)value.get("sql");
					List<Object[]> valuesla=(List<Object[]>)value.get("valuesla");
					List<Object[]> valuesla2 = null;
					// For keys containing "cust" in any case, arrays whose element at index 16 is
					// null, the text "null" or empty are left out of the batch.
					if(key.toLowerCase().indexOf("cust")>-1){
						valuesla2 = new ArrayList<Object[]>();
						for(Object[] oo : valuesla){
						if(oo[16]!=null&&!"null".equals(oo[16])&&!"".equals(oo[16])){
							valuesla2.add(oo);
						}
						}
					}
					int[] types=(int[])value.get("types");
					
					if(valuesla2!=null){
						valuesla = null;
						valuesla = valuesla2;
					}
					// Large batches are sent 1000 arrays at a time. For 2500 arrays, num is 2, the
					// loop sends 0–999 and 1000–1999, and the last call sends 2000–2499.
					if(valuesla.size()>1000){//数据过大,分批插入辅助账
						int size=valuesla.size();
						int num=size/1000;
						List<Object[]> valueslaj=new ArrayList<Object[]>();
						int jj;
						for(jj=0;jj<num;jj++){
							valueslaj=null;
							valueslaj=new ArrayList<Object[]>(valuesla.subList(1000*jj, 1000*(jj+1)));
							
							db.batchUpdate(sql, valueslaj,types);
						}					
						//剩余的.
						db.batchUpdate(sql, new ArrayList<Object[]>(valuesla.subList(1000*jj, size)),types);
					}else{
						db.batchUpdate(sql, valuesla,types);
					}
					// numm counts the arrays actually sent, after the "cust" filtering.
					numm+=valuesla.size();
				}//辅助账 end
				System.out.println("记辅助账条数："+numm+",耗时："+(System.currentTimeMillis()-t1));
				System.out.println("l=" + l);
				StringBuffer selvoucher=new StringBuffer();
				//判断同一批的凭证，要都是未记账的	
				selvoucher.append("select count(cguid) as numguid from gl_voucher where dPostDate is  null and cGUID in ").append(voucherbfstr2.toString());
				String temppzsize=PzJzUtil.IsNull(db.getStringResult(selvoucher.toString(), new Object[]{}));
				if(!temppzsize.equals((tempsize+"").trim())){
					throw new CodeException("finance_pzjz.ex033", new String[]{});
				}
				selvoucher=null;
				StringBuffer upvoucher=new StringBuffer();
				// Marks every voucher as posted with the batch time, the poster with quotes
				// doubled, and the batch nanoTime stamp.
				upvoucher.append("update GL_Voucher set dPostDate='").append(stime).append("',cPosterGUID='").
				append(cPosterId == null ? null : cPosterId.replace("'", "''")).append("',cTimeStamp='").append(ctimeStamp).append("' where cGUID in ").append(voucherbfstr2.toString());
				db.update(upvoucher.toString(), new Object[]{});
				upvoucher=null;
				vouchererIdSet=null;
			}
			catch (Exception e) {
				// CodeException and BusinessException propagate. Any other exception is printed
				// and rethrown wrapped in a RuntimeException.
				if (e instanceof CodeException) {
					throw (CodeException)e;
				} else if(e instanceof BusinessException){
					throw (BusinessException)e;
				}
				e.printStackTrace();
				throw new RuntimeException(e);
			}finally{
				// Releases the data-source lock on success or failure, so a later batch on the
				// same data source can run.
				yset.remove(flagacct);
			}
		}else{
			// A null or empty voucher list is rejected with ex022 without taking the lock.
			throw new CodeException("ex022", new String[]{});
		}
		
	}
	
	
	
	public void addGlAccountAndAssitBook(String Sql,String userId,DbSvr db){

	}
	
	/**
	 * 记账-总账
	 */
	public void addGlAccount(Map<String,String> accoutbookMap,String cCurNative,Map map,DbSvr db,String cAcctTimestamp,String year,String month,String kemuId,String currencyId,BigDecimal debt,BigDecimal credit,BigDecimal debtf,BigDecimal creditf,BigDecimal debtqty,BigDecimal creditqty,String cUnit,String dTranDate){
		if(db==null){
			db=DbSvr.getDbService(null);
		}
		// Timestamp written into the GL_AccountBook rows touched by this call.
		long ctimeStamp=System.nanoTime();
		String parentId="0";
		int level=1;
		String operator="";
		BigDecimal crate=null;	
		Map tempmap=new HashMap();		
		Eso eso=null;
		Crud crud=null;
		StringBuffer tempsql=new StringBuffer();
		
		BigDecimal tempbig=new BigDecimal(0);
		String cguidkey=null;
		String iFix="";
		String cCode="";
		String currencyIdtemp="";
		List<Eso> listeso=new ArrayList<Eso>();
		// A null or empty account row queues and executes nothing.
		if(map!=null && !map.isEmpty()){
			level=((Number)map.get("iLevel")).intValue();
			parentId=(String)map.get("cParentID");
			cCode=PzJzUtil.IsNull(map.get("cCode"));
			
			crud=new Crud("GL_AccountBook");
			StringBuffer sb=new StringBuffer();
			Boolean des=true,src=true;
			//更新总账以及各级总账的方法
			for(int i=level;i>0;i--)
			{
				sb.delete(0,sb.length());
				sb.append(kemuId);
				sb.append(currencyId);
				sb.append(cUnit);
				// The key is plain concatenation, so account "a1", currency "c1" and no unit give
				// "a1c1".
				if(accoutbookMap.get(sb.toString())==null){
					cguidkey = SimpleKey.getInstance().genKey();
					String debtF=MathUtil.toPlainString(debt);
					String creditF=MathUtil.toPlainString(credit)	;
					String debtfF=MathUtil.toPlainString(debtf);
					String creditfF=MathUtil.toPlainString(creditf);
					String debtqtyF=MathUtil.toPlainString(debtqty);
					String creditqtyF=MathUtil.toPlainString(creditqty);
					if(!cUnit.equals("")){
						// The insert sets initial amounts and quantities to 0, iStatus to 1, and
						// both the period and year-to-date columns to the passed totals. The
						// cUomGUID column is included only when a unit is given.
						crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;cUomGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iStatus,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,ctimestamp", new Object[]{cguidkey,year,month,kemuId,currencyId,cUnit,0,debtF,creditF,debtF,creditF,0,debtfF,creditfF,debtfF,creditfF,1,0,debtqtyF,creditqtyF,debtqtyF,creditqtyF,ctimeStamp});
					}else{
						crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iStatus,iInitQTY,iDebitQTY,iCreditQTY,iYearDebitQTY,iYearCreditQTY,ctimestamp", new Object[]{cguidkey,year,month,kemuId,currencyId,0,debtF,creditF,debtF,creditF,0,debtfF,creditfF,debtfF,creditfF,1,0,debtqtyF,creditqtyF,debtqtyF,creditqtyF,ctimeStamp});
					}
					listeso.add(crud.getInsertEso());
					accoutbookMap.put(sb.toString(), cguidkey);
				}else{
					// The increment matches on period, account, currency and unit.
					tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT+(")
					.append(MathUtil.toPlainString(debt)).append("), iCreditAMT=iCreditAMT+(")
					.append(MathUtil.toPlainString(credit)).append(")")
					.append(",iYearDebitAMT=iYearDebitAMT+(")
					.append(MathUtil.toPlainString(debt)).append("),iYearCreditAMT=iYearCreditAMT+(")
					.append(MathUtil.toPlainString(credit))
					.append("),iDebitAMT_F=iDebitAMT_F+(").append(MathUtil.toPlainString(debtf))
					.append("),iCreditAMT_F=iCreditAMT_F+(").append(MathUtil.toPlainString(creditf)).append(")")
					.append(",iYearDebitAMT_F=iYearDebitAMT_F+(").append(MathUtil.toPlainString(debtf))
					.append("),iYearCreditAMT_F=iYearCreditAMT_F+(").append(MathUtil.toPlainString(creditf)).append("),")
					.append(" iDebitQTY=iDebitQTY+(").append(MathUtil.toPlainString(debtqty)).append("), iCreditQTY=iCreditQTY+(").append(MathUtil.toPlainString(creditqty)).append("),")
					.append("iYearDebitQTY=iYearDebitQTY+(").append(MathUtil.toPlainString(debtqty)).append("),iYearCreditQTY=iYearCreditQTY+(").append(MathUtil.toPlainString(creditqty))
					.append("),ctimestamp='").append(ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month).append(" and cAcctGUID='")
					.append(kemuId).append("' and cCurGUID='").append(currencyId).append("' and isnull(cUomGUID,'')=?");
					// Amounts are inlined in parentheses, so a negative value becomes "+(-5)".
					// Only the unit is bound, and it is compared with isnull so an empty unit
					// matches null.
					eso=new Eso(tempsql.toString(), new Object[]{cUnit});
					listeso.add(eso);
				}

				// For a non-top-level account, the figures for the parent level are derived from
				// the parent's currency before moving up.
				if(level!=1){			
					currencyIdtemp=GlVoucherWriteUtils.getCurrencyId(parentId);
					//外币在上级科目用本位币,涉及到兑换率
					if(!currencyIdtemp.equals("")){
						// When the parent keeps a different currency, foreign amounts are
						// recomputed from the native amounts using the rate found by getCurMap for
						// the period and dTranDate.
						if(!currencyId.equals(currencyIdtemp)){
							iFix=GlVoucherWriteUtils.getFix(db,currencyIdtemp); 
							tempmap=GlVoucherWriteUtils.getCurMap(db,currencyIdtemp,year,month,dTranDate,iFix);
							if(tempmap==null ||tempmap.isEmpty()){
								// No rate found for the parent's currency stops the whole batch,
								// reporting the account code.
								throw new CodeException("finance_pzjz.ex032", new String[]{cCode});
							}
							operator=(String)tempmap.get("cOperator");	
							crate=(BigDecimal)tempmap.get("iCurRate");
			                if(operator.equals("*")){
			                		// Operator "*" means foreign = native / rate. With rate 7 and
			                		// debt 700, debtf becomes 100 at the current scale. A zero
			                		// amount or zero rate leaves the previous foreign value
			                		// unchanged.
			                		if(debt.compareTo(tempbig)!=0 && crate.compareTo(tempbig)!=0){
			                			debtf=(debt.divide(crate,scale,BigDecimal.ROUND_HALF_UP));			                		
			                		}
			                		if(credit.compareTo(tempbig)!=0 && crate.compareTo(tempbig)!=0){
			                			creditf=(credit.divide(crate,scale,BigDecimal.ROUND_HALF_UP));			                		
			                		}
			                }  
		                    if(operator.equals("/")){
		                    	if(debt.compareTo(tempbig)!=0){
		                    		// Operator "/" means foreign = native × rate. The rounding
		                    		// mode 4 is BigDecimal.ROUND_HALF_UP.
		                    		debtf=(debt.multiply(crate).setScale(scale,4)); 
		                    	}
		                    	
		                    	if(credit.compareTo(tempbig)!=0){
		                    		creditf=(credit.multiply(crate).setScale(scale,4));
		                    	} 
		                     }			//涉及外币的原币计算一定在上级用本位币的基础上计算的		                    
						}					
					}else{
						// A parent without its own currency carries native amounts as foreign
						// amounts, and its currency becomes the native one at the next pass.
						debtf=debt;
						creditf=credit;
					}
					// The parent's unit becomes the unit for the next level, and its cParentID
					// becomes the next parent. A null parent row leaves the unit empty and
					// parentId unchanged.
					Map parentKemuM=GlVoucherWriteUtils.getKemu(db,parentId);	
					String ctempUnit="",ctempCur="";
					if(parentKemuM!=null){
						ctempUnit=GlVoucherWriteUtils.IsNull(parentKemuM.get("cUOMGUID")+"");
						ctempCur=GlVoucherWriteUtils.IsNull(parentKemuM.get("cCurGUID")+"");
					}
					if(currencyIdtemp.equals("")){
						currencyId=cCurNative;
					}else{
						currencyId=currencyIdtemp;
					}
					if(!cUnit.equals(ctempUnit)){
					}
					cUnit=ctempUnit;
					currencyIdtemp=ctempCur;
					kemuId=parentId;
					 
					if(parentKemuM!=null){			
					parentId=PzJzUtil.IsNull(parentKemuM.get("cParentID")+"");
					} 
				}
				// tempsql is cleared after each pass because the update branch appends to it.
				tempsql.delete(0, tempsql.length());
			}
			try {				
			 
			// All levels run in one executeAllEso call. Any failure is printed and reported as
			// ex017.
			db.executeAllEso(listeso);
			listeso=null;
			} catch (Exception e) {
				e.printStackTrace();
				throw new CodeException("ex017", new String[]{});
				
			}

		}
	}
	
	/**
	 * Runs isBreakVouType for the given period and voucher type, then rejects status "0" with
	 * ex012 and status "2" with ex013, reporting the type code and voucher number. Other statuses
	 * pass.
	 */
	public void checkVou(DbSvr db,String year,String month,String cvouguid,String cvoutypecode,String tempcode,String voustatus){
		GlVoucherWriteUtils.isBreakVouType(db,year,month,cvouguid);
		if(voustatus.trim().equals("0")){
			throw new CodeException("ex012", new String[]{cvoutypecode,tempcode});
		}else if(voustatus.trim().equals("2")){
			throw new CodeException("ex013", new String[]{cvoutypecode,tempcode});
		}
	}
	
	
	

}
