/*
 * Answers currency questions for the general ledger by querying GL_Currency, GL_ExchangRate,
 * GL_Account, GL_AccountBook and related tables, almost always through the DbSvr stored at
 * construction. The check methods return a Map whose flag holds the string "true" or "false"
 * rather than a Boolean, sometimes with a "msg" entry. checkInativeChang finds the native currency
 * and hands it to checkEditMore, which refuses edits once ledger amounts exist. iNativeDo rewires
 * accounts and native flags when a currency becomes native. getExchRate looks up a rate for a date
 * and can fall back to getCurDateMap, which chains getCurYear, getCurPeriod and getDateMap.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class CurrencyInfoService {
	/**
	 * Used by every method except setRate, which takes its own DbSvr argument, and the first
	 * lookup in getExchRate, which calls DbSvr.getDbService(null) again.
	 */
	private DbSvr dbsvr;

	public CurrencyInfoService  () {
		this.dbsvr=DbSvr.getDbService(null);
	}

	/**
	 * 删除本位币相关的数据验证
	@param cguid 主键
	@return 判断验证是否可以删除
	 */
	@SuppressWarnings("unchecked")
	public  Map checkGL_currencyOperator(String cguid){
		// Four tables are probed in order: voucher lines, account books, accounts, exchange rates.
		// The first one that returns a row for this currency ends the check with sucflag "false",
		// and the later queries are skipped. Only when all four come back null or empty is sucflag
		// "true".
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		//业务验证：(1)在单据录入中已经使用了此币种，则不允许修改。(2)在期初余额录入中已经使用了此币种，则不允许修改。(3)已经录入科目汇总后的基本科目，则不允许修改。
		String sqlVoucherLine="select cGUID from GL_VoucherLine where cCurGUID=?";
		String sqlAccountBook="select cGUID from GL_AccountBook where cCurGUID=?";
		String sqlAccount="select cGUID from GL_Account where cCurGUID=?";
		String sqlExchangRate="select cGUID from GL_ExchangRate where cCurGUID=?";

		List VoucherLine=this.dbsvr.getListResult(sqlVoucherLine, new Object[]{cguid});
		if( VoucherLine!=null &&  !VoucherLine.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}else{
			List AccountBook=this.dbsvr.getListResult(sqlAccountBook, new Object[]{cguid});
			if( AccountBook!=null &&  !AccountBook.isEmpty()){
				rtnMap.put("sucflag", "false");
				return rtnMap;
			}else{
				List Account=this.dbsvr.getListResult(sqlAccount, new Object[]{cguid});
				if( Account!=null &&  !Account.isEmpty()){
					rtnMap.put("sucflag", "false");
					return rtnMap;
				}else{
					List ExchangRate=this.dbsvr.getListResult(sqlExchangRate, new Object[]{cguid});
					if( ExchangRate!=null &&  !ExchangRate.isEmpty()){
						rtnMap.put("sucflag", "false");
						return rtnMap;
					}
				}
			}
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	/**
	 * 币种修改时验证
	 */

	public  Map checkInativeChang(String addeditflag){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		//如果已经录入“科目总帐”的期初余额后，则不允许修改本位币相关信息，如：本位币名称、本位币小数。
		String iNativeId = "";
		// If more than one currency is flagged native, only the first row returned is used.
		String sql = "select cGUID from GL_Currency where iNative=1";
		List list = dbsvr.getListResult(sql, new Object[0]);
		if(list!=null && !list.isEmpty()){
			iNativeId = ((Map)list.get(0)).get("cGUID") + "";
			// A refusal from checkEditMore is returned as is, with rtnflag "false" and its msg. A
			// pass falls through to the map built here, which carries rtnflag "true" but no msg
			// key, unlike the no-native branch, which sets msg to "".
			Map addMap = checkEditMore(iNativeId, "原本位币");
			if((addMap.get("rtnflag")+"").equalsIgnoreCase("false")){
				return addMap;
			}
		}else{	//初始无本位币可修改
			rtnMap.put("rtnflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}
	/**
	 * 具体判断方法
	 */
	public  Map checkEditMore(String iNativeId,String MsgInfo){
		// The query has no WHERE clause, so every GL_AccountBook row is scanned. The first row
		// with any non-zero foreign (_F) or native amount stops the scan with rtnflag "false". A
		// null column concatenates to the text "null" and counts as 0; any other text must parse
		// as a double. Example: a row with iInitAMT_F null and iDebitAMT 100.5 passes the five
		// foreign checks and fails on debitAmt. Only an empty table, or rows that are all zero or
		// null, yield "true".
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		//如果已经录入“科目总帐”模块的期末余额（校正前余额的可能不一致：1、这里没有区分辅助核算的情况；2、不是最末级非辅助核算的明细科目的余额没有相加）前，则不允许修改外币相关信息，如：小数位、外币记账科目；已录入非本位币信息，不允许停用本位币。
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F," +
				"  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook ";
		List list = dbsvr.getListResult(sql.toString(), new Object[0]);
		if(list!=null && !list.isEmpty()){
			for ( int i=0;i<list.size();i++) {
				Map map = (Map)list.get(i);
				Double initAmtF = (map.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iInitAMT_F")+"");
				Double yearDebitAmtF = (map.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iYearDebitAMT_F")+"");
				Double yearCreditAmtF = (map.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iYearCreditAMT_F")+"");
				Double debitAmtF = (map.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iDebitAMT_F")+"");
				Double creditAmtF = (map.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iCreditAMT_F")+"");
				if(initAmtF!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				if(yearDebitAmtF!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				if(yearCreditAmtF!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				if(debitAmtF!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				if(creditAmtF!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				//比较金额
				Double initAmt = (map.get("iInitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iInitAMT")+"");
				Double yearDebitAmt = (map.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iYearDebitAMT")+"");
				Double yearCreditAmt = (map.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iYearCreditAMT")+"");
				Double debitAmt = (map.get("iDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iDebitAMT")+"");
				Double creditAmt = (map.get("iCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(map.get("iCreditAMT")+"");
				//比较金额
				if(initAmt!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				//比较金额
				if(yearDebitAmt!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				//比较金额
				if(yearCreditAmt!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				//比较金额
				if(debitAmt!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
				//比较金额
				if(creditAmt!=0.00){
					rtnMap.put("rtnflag", "false");
					rtnMap.put("msg", "科目总账中存在数据，本位币不能修改!");
					return rtnMap;
				}
			}
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * 本位币时需要进行的操作
	 */

	public void iNativeDo(String iNative,String cguid){
		//如果已经存在其他本位币，则将“非本位币”对应的“GL_Account”币种字段设置为“本位币”
		if(iNative.equalsIgnoreCase("1")){ 
			// The outgoing native currency must be read before the iNative flags are cleared
			// below, because after that update no row has iNative=1 and this lookup would find
			// nothing.
			String cGUID=this.dbsvr.getStringResult("select cGUID from GL_Currency where iNative=1",new Object[]{});
			StringBuffer sqlSetNativeAccounts = new StringBuffer();
			sqlSetNativeAccounts.append("update GL_Account set cCurGUID=? where (GL_Account.cCurGUID is null) or (GL_Account.cCurGUID ='')");
			StringBuffer sqlClearAccounts = new StringBuffer();
			sqlClearAccounts.append("update GL_Account set cCurGUID=null where cCurGUID=?");
			// Order matters here. Accounts with a null or blank currency are first given the
			// outgoing native currency. Then accounts that pointed to the currency being promoted
			// (cguid) are set to null, following the convention that a blank account currency
			// means the native one.
			this.dbsvr.update(sqlSetNativeAccounts.toString(),new Object[]{cGUID});
			this.dbsvr.update(sqlClearAccounts.toString(),new Object[]{cguid});
			//如果设置当前的币种为本位币，则将所有其他币种设置为“非本位币”
			StringBuffer sqlClearNative = new StringBuffer();
			sqlClearNative.append("update GL_Currency set iNative=0 where iNative=1");
			this.dbsvr.update(sqlClearNative.toString(),new Object[]{});
			//被设置为本位币时删除其币种转换信息
			StringBuffer sqlDeleteExchangRate = new StringBuffer();
			sqlDeleteExchangRate.append("delete from GL_ExchangRate where cCurGUID=?");
			// The promoted currency loses all its exchange-rate rows. When iNative is anything
			// other than "1" (case-insensitive), the method changes nothing.
			this.dbsvr.update(sqlDeleteExchangRate.toString(),new Object[]{cguid});
		}

	}

	/**
	 * 获取参照生单时选择货币档案的汇率
	 * @param cCurGUID
	 * @param dDate
	 * @return
	 */
	public BigDecimal getExchRate(String cCurGUID, String dDate) {
		// A rate of 1 comes back for a null currency id without any query. It also comes back when
		// the currency is missing from GL_Currency or when a rate lookup returns no row.
		if(cCurGUID == null)
			return BigDecimal.ONE;
		BigDecimal retVal = null;
		int iPrecision = 0;
		Map currMain = DbSvr.getDbService(null).load("GL_Currency", "cGUID", cCurGUID);
		if(currMain!=null && !currMain.isEmpty()){
			//如果是定长
			String iFix = currMain.get("iFix").toString();
			if("1".equals(iFix)){
				//取最后定长日期
				if(StringUtils.isBlank(dDate)){
					// A blank date is replaced by a far-future date string before the lookup.
					dDate="2100-12-31";
				}
				Map info = dbsvr.queryIdFirstRow("meltavan_common_GL_Currency.lastFixCurRate", new Object[]{dDate, cCurGUID});
				if(info == null || info.isEmpty())
					return BigDecimal.ONE;
				String rate = ObjectUtils.toString(info.get("iCurRate"));
				iPrecision = Integer.parseInt(ObjectUtils.toString(info.get("iPrecision")));
				if(StringUtils.isBlank(rate)){
					//找不到则取启用日期时的汇率
					dDate = getCurDateMap().get("dBeginDate").toString();
					info = dbsvr.queryIdFirstRow("meltavan_common_GL_Currency.lastFixCurRate", new Object[]{dDate, cCurGUID});
					if(info == null || info.isEmpty())
						return BigDecimal.ONE;
					rate = ObjectUtils.toString(info.get("iCurRate"));
					iPrecision = Integer.parseInt(ObjectUtils.toString(info.get("iPrecision")));
				}
				retVal = new BigDecimal(rate);
			}else{
				//取参数日期，为空则取最后一条汇率
				if(StringUtils.isBlank(dDate)){
					dDate="2100-12-31";
				}
				// Floating-rate currencies use the same named query with the same blank-date
				// substitution but have no begin-date fallback.
				Map info = dbsvr.queryIdFirstRow("meltavan_common_GL_Currency.lastFixCurRate", new Object[]{dDate, cCurGUID});
				if(info == null || info.isEmpty())
					return BigDecimal.ONE;
				String rate = ObjectUtils.toString(info.get("iCurRate"));
				iPrecision = Integer.parseInt(ObjectUtils.toString(info.get("iPrecision")));
				retVal = new BigDecimal(rate);
			}
			String iNative = currMain.get("iNative").toString();
			// A non-native currency whose rate is 0 returns 0. Any other zero rate becomes 1.
			// Otherwise precision 0 leaves the rate unscaled, and a positive precision rounds with
			// mode 4, ROUND_HALF_UP. Example: rate 6.12345 with iPrecision 4 gives 6.1235, and
			// rate 0 on the native currency gives 1.
			if(iNative.equals("0") && retVal.compareTo(BigDecimal.ZERO) == 0)
				return BigDecimal.ZERO;
			if(iPrecision == 0)
				return retVal.compareTo(BigDecimal.ZERO) == 0 ?BigDecimal.ONE : retVal;
			return (retVal.compareTo(BigDecimal.ZERO) == 0 ?BigDecimal.ONE : retVal.setScale(iPrecision, 4));
		}
		return BigDecimal.ONE;
	}
	/**
	 * 获取当前月的会计日期(开始日期，结束日期)
	 * @return Map
	 */
	public Map getCurDateMap() {
		// Both lookups throw CodeException when co_sysinit has no GL year or month, so this method
		// never reaches gl_period for an uninitialised system.
		return getDateMap(getCurYear(), getCurPeriod());
	}

	/**
	 * 获取当前年度
	 * 
	 * @return
	 */
	public String  getCurYear() {
		String sql="select iYear from co_sysinit where csubsyscode='GL'";
		String curYear = dbsvr.getStringResult(sql,new Object[]{});// 当前会计年
		// A blank or missing year raises CodeException with key common_gl_year_info instead of
		// returning an empty string.
		if (StringUtils.isBlank(curYear)) 
			throw new CodeException("common_gl_year_info", new String[0]);
		return curYear;
	}

	/**
	 * 获取当前期间
	 * 
	 * @return
	 */
	public String  getCurPeriod() {
		String sql="select iMonth from co_sysinit where csubsyscode='GL'";
		String curPeriod = dbsvr.getStringResult(sql,new Object[]{});// 当前会计月
		// Same rule as the year, with key common_gl_month_info.
		if (StringUtils.isBlank(curPeriod)) 
			throw new CodeException("common_gl_month_info", new String[0]);
		return curPeriod;
	}

	/**
	 * 根据年度期间获取指定的会计日期(开始日期，结束日期)
	 * 
	 * @param iyear
	 * @param iperiod
	 * @return
	 */
	public  Map getDateMap(String iyear, String iperiod) {		
		// CONVERT style 23 formats both dates as yyyy-mm-dd strings, the form that getExchRate
		// feeds back into the rate query. The ileaf=1 filter keeps only leaf periods of the given
		// year and month.
		String sql="select CONVERT(varchar(100),dBeginDate, 23) dBeginDate,CONVERT(varchar(100),dEndDate, 23) dEndDate from gl_period where ileaf=1 and iyear=? and imonth=?";
		return dbsvr.getOneRecorder(sql, new Object[]{iyear, iperiod});
	}

	/**
	 *  判断是否是定长汇率	true是定长		false不是定长
	 */
	public boolean isFix(String cCurGUID)
	{
		String sql = "select ifix from GL_Currency where cGUID=?";
		String ifix =dbsvr.getStringResult(sql, new Object[]{cCurGUID});
		boolean isF=false;
		// A null or missing ifix is not equal to "1", so unknown currencies count as not fixed.
		if("1".equalsIgnoreCase(ifix)){
			isF=true;
		}else{
			isF=false;
		}
		return isF;
	}
	/**
	 * 获取本位币信息
	 * @return
	 */
	public Map getNativCur() {
		// Returns the whole GL_Currency row of the native currency, with all its columns.
		return dbsvr.getOneRecorder("select * from GL_Currency where iNative=1", new Object[]{});
	}
	/**
	 * 保存之前控制数据长度
	@param id 主键
	@param iCurRate 日汇率
	@param iAdjRate 调整汇率
	@param cCurGUID 币种
	@param number 最大小数位数
	@param dbsvr
	 */
	public void setRate(String id,String iCurRate, String iAdjRate, String cCurGUID,String number,DbSvr dbsvr){
			// number sets how many zeros follow the point in the DecimalFormat pattern. With "4"
			// the pattern is "#.0000", so "1.234567" is stored as "1.2346" and "0.5" as ".5000",
			// because the optional # drops the leading zero. Both rate strings must be non-null,
			// and one that is blank after trimming leaves its column untouched.
			int num = Integer.parseInt(number);
			//格式话日汇率
			if(!iCurRate.trim().equals("")){
				//动态拼出写死数据最大格式 ,,,如：#.0000
				StringBuffer defStr = new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				DecimalFormat df = new DecimalFormat("#."+defStr);
				double value=Double.parseDouble(iCurRate);
				String actualTax = df.format(value);
				//更新
				StringBuffer updateSql =new StringBuffer();
				updateSql.append("update GL_ExchangRate set iCurRate='").append(actualTax)
				.append("'").append(" where cGUID=?");
				// Updates the GL_ExchangRate row keyed by id through the dbsvr argument, not
				// through the service's own field.
				dbsvr.update(updateSql.toString(), new Object[]{id});
			}
			//格式话调整汇率
			if(!iAdjRate.trim().equals("")){
				//动态拼出写死数据最大格式 ,,,如：#.0000
				StringBuffer defStr = new StringBuffer();
				for(int i=0;i<num;i++){
					defStr.append("0");
				}
				DecimalFormat df = new DecimalFormat("#."+defStr);
				double value=Double.parseDouble(iAdjRate);
				String actualTax = df.format(value);
				//更新
				StringBuffer updateSql =new StringBuffer();
				updateSql.append("update GL_ExchangRate set iAdjRate='").append(actualTax)
				.append("'").append(" where cGUID=?");
				// The adjustment rate gets the same formatting as the daily rate, written to
				// iAdjRate in a separate update.
				dbsvr.update(updateSql.toString(), new Object[]{id});
			}

	}
}
