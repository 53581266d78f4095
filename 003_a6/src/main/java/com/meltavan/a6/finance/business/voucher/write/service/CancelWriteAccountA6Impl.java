/*
 * Reverses the posting of general-ledger vouchers. Given voucher IDs, it subtracts their amounts
 * from GL_AccountBook for each account and every parent account, and from GL_AssistBook for
 * accounts with auxiliary items, then clears each voucher's post date and poster.
 * minusGlAccountAndAssitBook(List) drives the work: it locks the data source through the shared
 * set fset, reads and stamps the voucher lines, sums them per period, account, currency and unit,
 * calls minusGlAccount for each sum, and batches the assist-book updates at the end.
 * minusGlAccount walks from one account up its parent chain and runs one update per level
 * together. ctimeStamp and scale are instance state shared by both methods.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CancelWriteAccountA6Impl implements ICancelWriteAccount {

	// 精度
	private int scale = 8;
	/**
	 * Taken once when the instance is built and written into the timestamp column of voucher
	 * lines, account book rows and vouchers, so every row updated through one instance gets the
	 * same value.
	 */
	private long ctimeStamp = System.nanoTime();
	/**
	 * Shared by all instances: it holds the data source IDs whose reverse posting is running. The
	 * synchronized wrapper makes the add and remove calls atomic.
	 */
	public static Set fset = Collections.synchronizedSet(new HashSet());

	// 反记账：按凭证ID反记科目账和辅助账，并清除凭证的记账信息
	public void minusGlAccountAndAssitBook(List voucherIdList) {
		// The service's data source ID, read on the next line, is the key used to lock concurrent
		// runs.
		DbSvr db = DbSvr.getDbService(null);
		// 统计标示号
		String flagacct = db.getDsId();
		// The size of the list as given is compared later with the count of posted vouchers, so a
		// duplicate ID in the list makes the counts differ and ends the run with
		// finance_pzjz.ex030.
		int tempsize = voucherIdList.size();
		// 同一数据源同时只允许一个反记账
		if (fset.add(flagacct)) {
			try {
				// 获取基础数据
				String cUnit = "";
				BigDecimal debt = null;
				BigDecimal credit = null;
				BigDecimal debtf = null;
				BigDecimal creditf = null;
				BigDecimal debtqty = null;
				BigDecimal creditqty = null;
				String kemuId = "";
				String currencyId = "";
				BigDecimal tempbig = new BigDecimal(0);
				String subSystem = "GL";
				// 辅助数据
				List<Map> row = null;
				List<Map> rowtemp = null;
				List<Map> kemutemp = null;
				StringBuffer selsql = new StringBuffer();
				StringBuffer voucherbf = new StringBuffer();
				Eso eso = null;

				String postdate = null;
				String poster = null;
				String cAImport = "0";
				BigDecimal iCheckAMT = null;
				BigDecimal iCheckAMT_F = null;
				String cCode = "";
				String reverse = null;
				String orignalvouid = null;
				String year = "";
				String month = "";
				String curyear = "";
				String curmonth = "";
				String voucherId = "";
				String voucherLineId = "";
				String cvoutypecode = "";
				String dTranDate = "";
				String tempdTranDate = "";
				// 判断是否初始化
				if (!GlVoucherWriteUtils.isInit()) {

					throw new CodeException("ex005", new String[] {});
				}

				// 获取总账参数小数位
				String tempscale = Prefer.get("GL_Param_CurrDecLen").trim();
				// A blank preference keeps the current scale, which is 8 on a new instance. A
				// non-numeric value makes parseInt throw, which the catch block wraps in a
				// RuntimeException.
				if (!GlVoucherWriteUtils.IsNull(tempscale).equals("")) {
					scale = Integer.parseInt(tempscale);
				}
				// 取得当前年月
				// 设置SQL
				StringBuffer sqlbuffer = new StringBuffer(
						"SELECT iYear year,iMonth month FROM CO_SysInit WHERE cSubSysCode='").append(
							subSystem).append("'");
				// dTranDate starts as the first day of the GL subsystem's current period, with the
				// month padded to two digits: month 3 gives "-03-01" after the year, and month 11
				// gives "-11-01".
				Map curmap = db.getOneRecorder(sqlbuffer.toString(), new Object[] {});
				if (curmap != null && !curmap.isEmpty()) {
					curyear = GlVoucherWriteUtils.IsNull(((Number) curmap.get("year")).toString());
					curmonth = GlVoucherWriteUtils.IsNull(((Number) curmap.get("month")).toString());
					dTranDate = curyear + "-" + (curmonth.length() < 2 ? "0" : "") + curmonth + "-01";
				}

				// 拼接凭证ID的in条件
				voucherbf.delete(0, voucherbf.length());
				voucherbf.delete(0, voucherbf.length());
				// Each ID has its single quotes doubled and is followed by "','", so IDs A and B
				// build A','B','. A null ID appends the text "null".
				if (voucherIdList != null && tempsize > 0) {
					for (int i = 0; i < tempsize; i++) {
						voucherId = (String) voucherIdList.get(i);
						voucherbf.append(voucherId == null ? null : voucherId.replace("'", "''")).append("','");
					}
				}
				StringBuffer voucherbfstr = new StringBuffer();
				voucherbfstr.delete(0, voucherbfstr.length());
				// Dropping the last two characters keeps the closing quote and removes "',". For
				// A','B',' this leaves A','B', which is wrapped as ('A','B') and reused as the IN
				// list in every later query.
				voucherbfstr.append("('").append(
					voucherbf.substring(0, voucherbf.length() - 2)).append(")");
				voucherbf = null;
				StringBuffer voucherline = new StringBuffer();
				// 去除重复的凭证ID（一个凭证可能有多行数据）
				Map<String, String> voucherIdM = new HashMap<String, String>();
				// 获取单据数据
				String strsql = "select b.cAcctGUID as kemuId,b.cAcctDispName as kemuName,b.cGUID as voucherLineId,"
				+"a.cguid as voucherId, b.cCurGUID as currencyId,b.cUOMGUID as cUOMGUID ,b.iDebitAMT as iDebitAMT,"
				+"b.iDebitAMT_F as iDebitAMT_F,b.iCreditAMT as iCreditAMT,b.iCreditAMT_F as iCreditAMT_F,b.iDebitQTY as iDebitQTY,"
				+"b.iCreditQTY as iCreditQTY,b.cSettleNo as cSettleNo,b.iCAImport as iCAImport,a.cCode as cCode,"
				+"a.dPostDate as dPostDate,a.cPosterGUID as cPosterGUID,b.iCheckAMT as iCheckAMT,b.iCheckAMT_F as iCheckAMT_F,"
				+"a.iAuditStatus as iAuditStatus,a.cCashierGUID as cCashierGUID,b.cTranNo as cTranNo,c.cCode as curCode,"
				+"d.cCode as kemuCode,d.iBalanceDir as iBalanceDir,d.iCash as iCash,d.iBank as iBank,d.iContact as iContact,"
				+"d.iAcctItem as iAcctItem,d.istatus as istatus,d.cUOMGUID as cUOMGUID,d.iLevel as iLevel,d.cParentID as cParentID,"
				+"a.iReverse as iReverse ,a.cOrignalVouGUID as cOrignalVouGUID,a.iStatus as voustatus,a.cAuditorGUID as cAuditorGUID,"
				+"a.iYear as year, a.iMonth month,a.cVouTypeGUID as cvouguid,a.iTranType as iTranType,b.cGenTranfVoucher as cGenTranfVoucher,"
				+"e.ccode cvoutypecode,a.dTranDate from gl_voucher a,gl_voucherline b,GL_Currency c,GL_Account d,"
				+"GL_VoucherType e where a.cVouTypeGUID=e.cguid and a.cguid=b.cvouguid and b.cCurGUID=c.cGUID and b.cAcctGUID=d.cGUID and a.cguid in " + voucherbfstr.toString();
				eso = new Eso(strsql, null);
				List<Map> lmap = db.executeQuery(eso);
				// The query uses inner joins to currency, account and voucher type, so IDs with no
				// lines, or lines missing any joined row, produce nothing here. An empty result
				// stops the run with ex023.
				if (lmap == null || lmap.size() == 0) {
					throw new CodeException("ex023", new String[] {});
				}
				// After this loop only voucherIdM and dTranDate are used, along with year and
				// month, which keep the last row's period and seed the assist-book cache further
				// down.
				for (Map temp : lmap) {
					voucherId = (String) temp.get("voucherId");
					voucherIdM.put(voucherId, "1");
					voucherLineId = (String) temp.get("voucherLineId");
					kemuId = (String) temp.get("kemuId");
					debt = (BigDecimal) temp.get("iDebitAMT");
					credit = (BigDecimal) temp.get("iCreditAMT");
					cCode = GlVoucherWriteUtils.IsNull((String) temp.get("cCode"));
					postdate = GlVoucherWriteUtils.IsNull((temp.get("dPostDate") + "").trim());
					poster = GlVoucherWriteUtils.IsNull((String) temp.get("cPosterGUID"));
					reverse = IsNull((Number) temp.get("iReverse"));
					orignalvouid = GlVoucherWriteUtils.IsNull((String) temp.get("cOrignalVouGUID"));
					iCheckAMT = (BigDecimal) temp.get("iCheckAMT");
					iCheckAMT_F = (BigDecimal) temp.get("iCheckAMT_F");
					cAImport = (Number) temp.get("iCAImport") != null ? ((Number) temp.get("iCAImport")).toString()
							: "0";
					year = ((Number) temp.get("year")).toString();
					month = ((Number) temp.get("month")).toString();
					cvoutypecode = (String) temp.get("cvoutypecode");
					tempdTranDate=IsNull(temp.get("dTranDate"));
					// dTranDate becomes the latest of the period start and every line's
					// transaction date. The comparison is lexical on the text forms.
					if(dTranDate.compareTo(tempdTranDate)<0){
						dTranDate=tempdTranDate;
					}
				}

				//更新凭证行的时间戳
				if (voucherIdM != null) {
					// Each distinct voucher ID adds "or cvouguid='X' ". The replaceFirst below
					// removes the leading "or", giving cvouguid='X' or cvouguid='Y', which stamps
					// every line of these vouchers with ctimeStamp.
					for (String vid : voucherIdM.keySet()) {
						voucherline.append("or cvouguid='").append(vid).append("' ");
					}
				}
				StringBuffer voucherlinestr = new StringBuffer();
				voucherlinestr.delete(0, voucherlinestr.length());
				voucherlinestr.append(voucherline);
				voucherline = null;
				String sqlvlines = "";
				sqlvlines = voucherlinestr.toString().replaceFirst("or", " ").trim();
				if (!"".equals(sqlvlines)) {
					sqlvlines = "update gl_voucherline set ctimestamp='" + ctimeStamp + "' where " + sqlvlines;
					eso = new Eso(sqlvlines, null);
					System.out.println("sql长度：" + sqlvlines.length());
					db.execute(eso);
				}

				// 取得科目账表汇总数据，并标出有辅助核算的科目
				selsql
				.append("select a.iYear as year,a.iMonth as month,d.cCode as cCode,d.cguid as cAcctGUID, c.cguid as cCurGUID ,b.cUOMGUID ,d.iContact,d.iAcctItem,d.iLevel,d.cParentID,e.cAcctGUID fuzhu,")
				.append("sum(b.iDebitAMT) as debt,sum(b.iCreditAMT) as credit,sum(b.iDebitAMT_F) as debtf,")
				.append(
				"sum(b.iCreditAMT_F) as creditf,sum(b.iDebitQTY) as debtqty,sum(b.iCreditQTY) as creditqty  from  GL_Voucher a,GL_VoucherLine b,GL_Currency c,GL_Account d")
				.append(" left join (select distinct a.cAcctGUID from GL_AccountLine a,GL_AcctItemType b,gl_account c where a.cAcctItemTypeGUID=b.cGUID  and a.cAcctGUID=c.cGUID) e on e.cAcctGUID= d.cGUID " )
				.append(" where b.cAcctGUID=d.cguid and a.cguid=b.cVouGUID and b.cCurGUID=c.cguid and a.cguid in ").append(voucherbfstr.toString()).append(
				"  group by  a.iYear,a.iMonth,d.cCode,d.cguid,c.cguid,b.cUOMGUID,d.iContact,d.iAcctItem,d.iLevel,d.cParentID,e.cAcctGUID order by a.iYear,a.iMonth");
				
				// The query sums lines per year, month, account, currency and unit. The left join
				// sets fuzhu to the account's GUID when it has a GL_AccountLine row with a
				// matching GL_AcctItemType, and to null otherwise. Rows arrive ordered by year and
				// month, so the assist-book cache reloads only when the period changes.
				eso = new Eso(selsql.toString(), null);
				kemutemp = db.executeQuery(eso);

				// The native currency ID. minusGlAccount uses it for a parent account that has no
				// currency of its own.
				String cCurNative = GlVoucherWriteUtils.getCurrency();

				//获取所有的辅助核算科目账
				Map assistbookMap=GlVoucherWriteUtils.getAssistBookMap(db,year,month);
				String assistbookPeriod=year+"-"+month;
				selsql = null;
				
				String fuzhu="";
				//存放需要批量处理的sql
				Map<String,Map<String,Object>> assistTypeSqlMap=new HashMap<String,Map<String,Object>>();
				// 逐个科目反记科目账和辅助账
				for (Map rowt : kemutemp) {
					// 每行按其凭证所在期间反记
					year = ((Number) rowt.get("year")).toString();
					month = ((Number) rowt.get("month")).toString();
					kemuId = (String) rowt.get("cAcctGUID");
					currencyId = GlVoucherWriteUtils.IsNull((String) rowt.get("cCurGUID"));
					cUnit = GlVoucherWriteUtils.IsNull((String) rowt.get("cUOMGUID"));
					// A null fuzhu becomes the text "null" through concatenation, and IsNull turns
					// that back into "", so accounts without auxiliary items take the plain branch
					// below.
					fuzhu=GlVoucherWriteUtils.IsNull(rowt.get("fuzhu")+"");
					// Each sum is copied through its string form, and a null sum becomes zero
					// (tempbig).
					debt = (BigDecimal) rowt.get("debt") != null ? MathUtil.getBigDecimal(rowt.get("debt")
							.toString()) : tempbig;
					credit = (BigDecimal) rowt.get("credit") != null ? MathUtil.getBigDecimal(rowt.get("credit")
							.toString()) : tempbig;
					debtf = (BigDecimal) rowt.get("debtf") != null ? MathUtil.getBigDecimal(rowt.get("debtf")
							.toString()) : tempbig;
					creditf = (BigDecimal) rowt.get("creditf") != null ? MathUtil
							.getBigDecimal(rowt.get("creditf").toString()) : tempbig;
					debtqty = (BigDecimal) rowt.get("debtqty") != null ? MathUtil
							.getBigDecimal(rowt.get("debtqty").toString()) : tempbig;
					creditqty = (BigDecimal) rowt.get("creditqty") != null ? MathUtil.getBigDecimal(rowt.get(
							"creditqty").toString()) : tempbig;
					
					
					// Accounts without auxiliary items need only the account book update.
					if(fuzhu.equals("")){
						//更新科目账
						minusGlAccount(cCurNative,rowt, db, year, month, kemuId, currencyId,debt,credit,debtf,creditf,debtqty,creditqty, cUnit, dTranDate);
						continue;
					}

					if (!assistbookPeriod.equals(year + "-" + month)) {
						assistbookMap = GlVoucherWriteUtils.getAssistBookMap(db, year, month);
						assistbookPeriod = year + "-" + month;
					}
					StringBuffer acctsql = new StringBuffer(" select ");
					StringBuffer rowstr = new StringBuffer();
					StringBuffer rowstrtemp = new StringBuffer();
					StringBuffer fieldSelectSql=new StringBuffer();
					StringBuffer fieldInsertSql=new StringBuffer();
					StringBuffer assistsql = new StringBuffer(" where ");
					StringBuffer selectsql=new StringBuffer();
					StringBuffer insertsql=new StringBuffer();
					StringBuffer updatesql=new StringBuffer();
					String acctstr = "";
					String assisttemp = "";
					List<String> tempList=new ArrayList<String>();
					// The named query gl_voucher_write_sql.assist returns this account's auxiliary
					// field names. Each name is used as a column of both GL_VoucherLine and
					// GL_AssistBook.
					rowtemp = db.queryIdForList("gl_voucher_write_sql.assist", new Object[] { kemuId });
					for (Map r : rowtemp) {
						// For fields F1 and F2, the loop builds "t.F1,t.F2," for the select and
						// group by, the list [F1, F2] for keys, and " where  t.F1 is not null and
						// t.F2 is not null and " as the filter.
						rowstr.append("t.").append((String) r.get("cIDFieldName")).append(",");
						rowstrtemp.append((String) r.get("cIDFieldName")).append(",");
						tempList.add((String) r.get("cIDFieldName"));
						assistsql.append(" t.").append((String) r.get("cIDFieldName")).append(" is not null and ");
					}
					// The trimmed filter ends in "and", so cutting its last three characters
					// leaves a valid condition. acctstr likewise loses its trailing comma for the
					// group by.
					assisttemp = assistsql.toString().trim();
					acctstr = rowstr.toString();
					rowtemp = null;
					assistsql = null;
					rowstr = null;
					rowstrtemp = null;

					acctsql.append(acctstr).append(" t.cAcctGUID,t.cCurGUID,t.cUOMGUID, sum(t.iDebitAMT) as debt, ")
							.append(" sum(t.iCreditAMT) as credit,").append("sum(t.iDebitAMT_F) as debtf, ")
							.append("sum(t.iCreditAMT_F) as creditf,sum(t.iDebitQTY) as debtqty,sum(t.iCreditQTY) as creditqty  from (select * from  GL_VoucherLine  where  cAcctGUID='")
							.append(kemuId).append("' and cCurGUID=? and isnull(cUOMGUID,'')=? and cVouGUID in ").append(voucherbfstr.toString())
							.append(" and cVouGUID in (select cGUID from GL_Voucher where iYear=? and iMonth=?)")
							.append(") t ").append(assisttemp.substring(0, assisttemp.length() - 3))
							.append(" group by ").append(acctstr.substring(0, acctstr.length() - 1)).append(
									",t.cAcctGUID,t.cCurGUID,t.cUOMGUID ");
					// The query sums this account's lines per combination of auxiliary values. It
					// is limited to the listed vouchers in this row's period, currency and unit,
					// where a line with a null unit matches an empty cUnit. Lines with any
					// auxiliary field null are left out.
					eso = new Eso(acctsql.toString(), new Object[] { currencyId, cUnit, year, month });
					row = db.executeQuery(eso);
					// A null result stops the run with ex029. An empty list just queues nothing.
					if (row == null) {
						throw new CodeException("ex029", new String[] {});
					}
					acctsql = null;
					//拼装辅助核算科目账
					int templength=tempList.size();
					//辅助科目账类型的科目账
					String assiststr="";
					for (Map m : row) {
						assiststr=GlVoucherWriteUtils.getAssistStr(m);
						// Only combinations whose getAssistStr key is found in the cached assist
						// book for this period are queued. The others get no assist-book update.
						if(assistbookMap.get(assiststr)!=null){
							// The key is the field names in configured order with a trailing
							// comma, for example "F1,F2,". It does not depend on m, so every row
							// of this account yields the same key.
							StringBuffer sbKey=new StringBuffer();
							for(int i=0;i<templength;i++){
								sbKey.append(tempList.get(i)).append(",");
							}
							
							Map<String,Object> value=null;
							Object vo=assistTypeSqlMap.get(sbKey.toString());
							
							//存放需要执行的sql设置的value值
							String[] values=new String[17+templength];
							values[0]=((BigDecimal)m.get("debt")).toString();
							values[1]=((BigDecimal)m.get("credit")).toString();
							values[2]=((BigDecimal)m.get("debt")).toString();
							values[3]=((BigDecimal)m.get("credit")).toString();
							values[4]=m.get("debtf")!=null?((BigDecimal)m.get("debtf")).toString():"0";
							values[5]=m.get("creditf")!=null?((BigDecimal)m.get("creditf")).toString():"0";
							values[6]=m.get("debtf")!=null?((BigDecimal)m.get("debtf")).toString():"0";
							values[7]=m.get("creditf")!=null?((BigDecimal)m.get("creditf")).toString():"0";
							values[8]=m.get("debtqty")!=null?((BigDecimal)m.get("debtqty")).toString():"0";
							values[9]=m.get("creditqty")!=null?((BigDecimal)m.get("creditqty")).toString():"0";
							values[10]=m.get("debtqty")!=null?((BigDecimal)m.get("debtqty")).toString():"0";
							values[11]=m.get("creditqty")!=null?((BigDecimal)m.get("creditqty")).toString():"0";
							
							// The first row for a field list creates the entry holding the SQL and
							// types. Later rows only append their parameter array.
							if(vo==null){
								//第一次初始化
								
								value=new HashMap<String,Object>();
								
								//sql默认字段
								StringBuffer sbSql=new StringBuffer();
								sbSql.append("update GL_AssistBook set iDebitAMT=iDebitAMT-?,iCreditAMT=iCreditAMT-?,")
								.append("iYearDebitAMT=iYearDebitAMT-?,iYearCreditAMT=iYearCreditAMT-?,")
								.append("iDebitAMT_F=iDebitAMT_F-?,iCreditAMT_F=iCreditAMT_F-?,")
								.append("iYearDebitAMT_F=iYearDebitAMT_F-?,iYearCreditAMT_F=iYearCreditAMT_F-?,")
								.append("iDebitQTY=iDebitQTY-?,iCreditQTY=iCreditQTY-?,iYearDebitQTY=iYearDebitQTY-?,")
								.append("iYearCreditQTY=iYearCreditQTY-? where ");
								
								// Amounts bind as NUMERIC; auxiliary values, account, currency and
								// unit as VARCHAR; year and month as INTEGER. All values are held
								// as strings.
								int[] types=new int[17+templength];
								for(int i=0;i<12;i++){
									types[i]=Types.NUMERIC;
								}
								
								boolean nullFlag=false;
								for(int i=0;i<templength;i++){
									// Each auxiliary field adds "field=? and" in the same order as
									// its value slot, ahead of the fixed period, account, currency
									// and unit conditions.
									sbSql.append(tempList.get(i)).append("=? and ");
									values[12+i]=m.get(tempList.get(i))==null?null:(String)m.get(tempList.get(i));
								}
								values[12+templength]=year;
								values[13+templength]=month;
								values[14+templength]=kemuId;
								values[15+templength]=currencyId;
								values[16+templength]=cUnit;
								for(int i=12;i<12+templength;i++){
									types[i]=Types.VARCHAR;
								}
								for(int i=12+templength;i<14+templength;i++){
									types[i]=Types.INTEGER;
								}
								for(int i=14+templength;i<17+templength;i++){
									types[i]=Types.VARCHAR;
								}
								sbSql.append(" iYear=? and iMonth=? and cAcctGUID=? and cCurGUID=? and isnull(cUomGUID,'')=? ");
								if(nullFlag){
									continue;
								}
								value.put("sql", sbSql.toString());
								List<String[]> valuesla=null;
								Object vlao=value.get("valuesla");
								if(vlao==null){
									valuesla=new ArrayList<String[]>();
								}else{
									valuesla=(List<String[]>)vlao;
								}
								valuesla.add(values);
								
								value.put("valuesla", valuesla);
								value.put("types", types);
								assistTypeSqlMap.put(sbKey.toString(), value);
							}else{
								// A later row with the same key appends its values. The remove and
								// put calls store the same objects back under the same key.
								value=(Map<String,Object>)vo;
								
								boolean nullFlag=false;
								
								for(int i=0;i<templength;i++){
									values[12+i]=m.get(tempList.get(i))==null?null:(String)m.get(tempList.get(i));
								}
								values[12+templength]=year;
								values[13+templength]=month;
								values[14+templength]=kemuId;
								values[15+templength]=currencyId;
								values[16+templength]=cUnit;
								
								if(nullFlag){
									continue;
								}
								
								List<String[]> valuesla=(List<String[]>)value.get("valuesla");
								valuesla.add(values);
								value.remove("valuesla");
								value.put("valuesla", valuesla);
								
								assistTypeSqlMap.remove(sbKey.toString());
								assistTypeSqlMap.put(sbKey.toString(), value);
							}
							
						}
						fieldSelectSql.delete(0, fieldSelectSql.length());
						fieldInsertSql.delete(0, fieldInsertSql.length());
						selectsql.delete(0, selectsql.length());
						insertsql.delete(0, insertsql.length());
						updatesql.delete(0, updatesql.length());
					}
					//更新科目账，
					minusGlAccount(cCurNative,rowt, db, year, month, kemuId, currencyId,debt,credit,debtf,creditf,debtqty,creditqty, cUnit, dTranDate);
					
				}
				
				for(String key:assistTypeSqlMap.keySet()){
					Map<String,Object> value=assistTypeSqlMap.get(key);
					String sql=(String)value.get("sql");
					List<Object[]> valuesla=(List<Object[]>)value.get("valuesla");
					int[] types=(int[])value.get("types");
					// Prints each group's key and parameter count to standard output; it changes
					// no state.
					System.out.println("key："+key+", valuesla:"+valuesla.size());
					
				}
				long t1=System.currentTimeMillis();
				
				

				int numm=0;
				//执行sql,每1000条为一个批次
				for(String key:assistTypeSqlMap.keySet()){
					Map<String,Object> value=assistTypeSqlMap.get(key);
					String sql=(String)value.get("sql");
					List<Object[]> valuesla=(List<Object[]>)value.get("valuesla");
					List<Object[]> valuesla2=null;
					// For a field list with a name containing "cust" (any case), rows whose first
					// such field is null, the text "null" or empty are dropped before running. Key
					// "cCustGUID,cDeptGUID," gives custIdx 12.
					if(key.toLowerCase().indexOf("cust")>-1){
						String[] keyFields=key.split(",");
						int custIdx=12;
						for(int k=0;k<keyFields.length;k++){
							if(keyFields[k].toLowerCase().indexOf("cust")>-1){
								custIdx=12+k;
								break;
							}
						}
						valuesla2=new ArrayList<Object[]>();
						for(Object[] oo:valuesla){
							if(oo[custIdx]!=null && !"null".equals(oo[custIdx]) && !"".equals(oo[custIdx])){
								valuesla2.add(oo);
							}
						}
					}
					int[] types=(int[])value.get("types");
					if(valuesla2!=null){
						valuesla=null;
						valuesla=valuesla2;
					}
					// Rows are sent in batches of 1000. For 2500 rows num is 2, so the loop sends
					// rows 0–999 and 1000–1999, and the final call sends 2000–2499.
					if(valuesla.size()>1000){
						int size=valuesla.size();
						int num=size/1000;
						List<Object[]> valueslaj=new ArrayList<Object[]>();
						int j=0;
						for(;j<num;j++){
							valueslaj=new ArrayList<Object[]>(valuesla.subList(1000*j, 1000*(j+1)));
							db.batchUpdate(sql, valueslaj, types);
						}
						db.batchUpdate(sql, new ArrayList<Object[]>(valuesla.subList(1000*j,size)), types);
					}else{
						db.batchUpdate(sql, valuesla, types);
					}
					
					// The total counts rows after the "cust" filter, so it can be lower than the
					// number queued.
					numm+=valuesla.size();
				}
				
				
				System.out.println("反记辅助账条数："+numm+",耗时："+(System.currentTimeMillis()-t1));

				// 修改单据的记帐字段
				StringBuffer selvoucher = new StringBuffer();
				selvoucher.append("select count(cguid) as numguid from gl_voucher where dPostDate is not null and cGUID in ").append(
						voucherbfstr.toString());
				// Counts the listed vouchers that still have a post date. The text of that count
				// must equal the list size, so an unposted voucher, an unknown ID or a repeated ID
				// ends the run with finance_pzjz.ex030. This check runs after the book updates
				// above.
				String temppzsize = IsNull(db.getStringResult(selvoucher.toString(), new Object[]{}));
				if(!temppzsize.equals(tempsize + "".trim())){
					//数据有脏数据
					throw new CodeException("finance_pzjz.ex030", new String[] {});
				}
				selvoucher = null;
				StringBuffer upvoucher = new StringBuffer();

				// Clearing the post date and poster marks the vouchers as unposted, and the
				// timestamp matches the one written to their lines.
				upvoucher.append("update GL_Voucher set dPostDate=null").append(",cPosterGUID=null").append(
						",cTimeStamp='").append(ctimeStamp).append("' where cGUID in ").append(
						voucherbfstr.toString());
				db.update(upvoucher.toString(), new Object[]{});
				upvoucher=null;
			} catch (Exception e) {
				// CodeException and BusinessException pass through unchanged. Any other exception
				// is printed and wrapped in a RuntimeException.
				if (e instanceof CodeException) {
					throw (CodeException) e;
				} else if(e instanceof BusinessException){
					throw (BusinessException) e;
				}else{
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			} finally {
				// 当统计完成一个数据源时，则将该数据源的标记删除掉
				fset.remove(flagacct);
			}

		} else {
			// Reached when another run already holds this data source ID in fset.
			throw new CodeException("finance_pzjz.ex031", new String[] {});
		}
	}

	// 反记科目账，并依次反记其所有上级科目的科目账
	public void minusGlAccount(String cCurNative,Map map,DbSvr db, String year, String month, String kemuId, String currencyId,
			BigDecimal debt, BigDecimal credit, BigDecimal debtf, BigDecimal creditf, BigDecimal debtqty, BigDecimal creditqty, String cUnit, String dTranDate) {
		
		// A null db is replaced with the default service, so the method can also be called on its
		// own.
		if(db==null){
			db= DbSvr.getDbService(null);
		}
		String parentId = "0";
		int level = 1;
		String operator = "";

		BigDecimal crate = null;
		Map tempmap = new HashMap();
		StringBuffer tempsql = new StringBuffer();
		Eso eso = null;
		BigDecimal tempbig = new BigDecimal(0);
		String currencyIdtemp = "";
		// 存放批量执行的sql语句
		List<Eso> listeso = new ArrayList<Eso>();
		String iFix = "";
		String cCode = "";
		// 对一条记录形成（更新）一条或多条科目账表汇总记录
		if (map != null && !map.isEmpty()) {
			// The loop runs level times: once for the account and once for each ancestor up to
			// level 1. Level 3 updates the account, its parent and its grandparent.
			level = ((Number) map.get("iLevel")).intValue();
			parentId = (String) map.get("cParentID");
			cCode = IsNull(map.get("cCode"));

			// 依次更新该科目所有上级科目的科目账表
			for (int i = level; i > 0; i--) {
				// 更新科目账 GL_AccountBook
				tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT-(").append(
						MathUtil.toPlainString(debt)).append("), iCreditAMT=iCreditAMT-(").append(
						MathUtil.toPlainString(credit)).append(")").// 未登账总账借方金额，余额，详细金额
						append(",iYearDebitAMT=iYearDebitAMT-(").append(MathUtil.toPlainString(debt)).append(
								"),iYearCreditAMT=iYearCreditAMT-(").append(MathUtil.toPlainString(credit))
						.append("),iDebitAMT_F=iDebitAMT_F-(").append(MathUtil.toPlainString(debtf)).append(
								"),iCreditAMT_F=iCreditAMT_F-(").append(MathUtil.toPlainString(creditf)).append(
								"),").// 未登账外币辅助金额
						append(
								"iYearDebitAMT_F=iYearDebitAMT_F-(").append(MathUtil.toPlainString(debtf)).append(
								"),iYearCreditAMT_F=iYearCreditAMT_F-(").append(
								MathUtil.toPlainString(creditf)).append("), ").append("iDebitQTY=iDebitQTY-(")
						.append(MathUtil.toPlainString(debtqty)).append("), iCreditQTY=iCreditQTY-(").append(
								MathUtil.toPlainString(creditqty)).append(")").// 未登账辅助金额（数量）
						append(",iYearDebitQTY=iYearDebitQTY-(").append(MathUtil.toPlainString(debtqty)).append(
								"),iYearCreditQTY=iYearCreditQTY-(").append(MathUtil.toPlainString(creditqty))
						.append(")").// 未登账辅助金额（数量）
						append(",ctimestamp='").append(ctimeStamp).append("'").append(" where ").append(
								"iYear=").append(year).append(" and iMonth=").append(month).append(
								" and ").append("cAcctGUID='").append(kemuId).append("' and ").append(
								"cCurGUID='").append(currencyId).append("' and isnull(cUomGUID,'')=?");

				// Amounts are inlined as plain strings inside parentheses, so a negative amount
				// still subtracts correctly. Only the unit is a bind parameter. Each statement
				// reduces both the period and the year totals of the matching period, account,
				// currency and unit row.
				eso = new Eso(tempsql.toString(), new Object[] { cUnit });
				// Statements are collected and run together after the loop, so none run if a rate
				// lookup fails partway up the chain.
				listeso.add(eso);

				// At level 1 there is no parent, so the loop ends after the current statement.
				if (level != 1) {
					// currencyIdtemp is the parent account's currency, empty when the parent is
					// kept in native currency.
					currencyIdtemp = GlVoucherWriteUtils.getCurrencyId(parentId);
					if (!currencyIdtemp.equals("")) {
						// When the parent's currency differs from the current one, the foreign
						// amounts are recomputed from the native amounts using the parent
						// currency's rate for this period and dTranDate.
						if (!currencyId.equals(currencyIdtemp)) {
							// 按币种表的记账汇率进行调整
							iFix = GlVoucherWriteUtils.getFix(db,currencyIdtemp);
							tempmap = GlVoucherWriteUtils.getCurMap(db,currencyIdtemp, year, month, dTranDate, iFix);

							if (tempmap == null || tempmap.isEmpty()) {
								// 科目存在外币，但没有取到汇率
								throw new CodeException("finance_pzjz.ex032",
										new String[] { cCode });
							}

							// With "*" the foreign amount is native divided by the rate; with "/"
							// it is native times the rate, rounded half up to scale. Native 700 at
							// rate 7 with "*" gives 100.00000000 at scale 8. Zero amounts, or any
							// other operator, keep the previous foreign values.
							operator = (String) tempmap.get("cOperator");
							crate = (BigDecimal) tempmap.get("iCurRate");
							// 外币
							if (operator.equals("*")) {
								if (debt.compareTo(tempbig) != 0) {
									debtf = debt.divide(crate,scale,BigDecimal.ROUND_HALF_UP);
								}
								if (credit.compareTo(tempbig) != 0) {
									creditf = credit.divide(crate,scale,BigDecimal.ROUND_HALF_UP);
								}
							} else if (operator.equals("/")) {
								if (debt.compareTo(tempbig) != 0) {
									debtf = debt.multiply(crate).setScale(scale, BigDecimal.ROUND_HALF_UP);
								}
								if (credit.compareTo(tempbig) != 0) {
									creditf = credit.multiply(crate).setScale(scale, BigDecimal.ROUND_HALF_UP);
								}
							}
						}
					} else {// 本位币
						// A native-currency parent takes the native amounts as its foreign
						// amounts.
						debtf = debt;
						creditf = credit;
					}

					// The parent row supplies the unit for the next statement and the next parent
					// ID. If the row is missing, the unit becomes empty and parentId does not
					// advance.
					Map parentKemuM = GlVoucherWriteUtils.getKemu(db,parentId);
					String ctempUnit = "";
					String ctempCur = "";
					if (parentKemuM != null) {
						ctempUnit = GlVoucherWriteUtils.IsNull(parentKemuM.get("cUOMGUID") + "");
						ctempCur = GlVoucherWriteUtils.IsNull(parentKemuM.get("cCurGUID") + "");
					}

					// 判断科目外币本位币或外币
					if (currencyIdtemp.equals("")) {// 本位币
						currencyId = cCurNative;
					} else {// 外币
						currencyId = currencyIdtemp;
					}

					// 计量单位不一致时不做处理
					if (!cUnit.equals(ctempUnit)) {
					}
					cUnit = ctempUnit;
					currencyIdtemp = ctempCur;
					kemuId = parentId;
					if (parentKemuM != null) {
						parentId = IsNull(parentKemuM.get("cParentID") + "");
					}
				}
				// Clears the buffer so each level starts a new statement.
				tempsql.delete(0, tempsql.length());
			}
			
			try {
				//批量处理
				db.executeAllEso(listeso);
				listeso = null;
			} catch (Exception e) {
				e.printStackTrace();
				throw new CodeException("ex017", new String[] {});
			}
		}

	}

	/**
	 * Returns "" for null or for a value whose trimmed text is "null" in any case; otherwise
	 * returns the untrimmed text. This undoes the "null" produced when a null is concatenated with
	 * "".
	 */
	private String IsNull(Object str) {
		if (str == null) {
			return "";
		}
		if (str.toString().trim().equalsIgnoreCase("null")) {
			return "";
		}
		return str.toString();
	}

	// 此实现不按sql反记账
	public void minusGlAccountAndAssitBook(String sql) {

	}


}
