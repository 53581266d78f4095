/*
 * Posts statement entries for a submitted payment voucher. It uses the rows returned by a named
 * query, or builds one row from the form fields when that query returns nothing. saveStatment
 * checks every row against the account's start date, then fills in period, currency and new keys.
 * It queues a bank or cash insert depending on the account, and when the U3_CA_MakeAccount
 * preference is "y" it also queues a mirrored entry on the opposite account. All queued inserts
 * run together at the end, so a validation exception on any row stops the whole batch.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 去日记帐
 *
 */
public class AutoSaveStatement extends SqlPlugin implements SubmitListener{
	/**
	 * Named insert statements: inscorp is used for bank accounts and inscash for cash accounts.
	 */
	private static SqlInfo inscorp = SqlInfo.createWithId("finance_ca_aprvoucher.inscorp");
	private static SqlInfo inscash = SqlInfo.createWithId("finance_ca_aprvoucher.inscash");
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Rows already prepared by the named query take priority; only an empty result makes the
		// code build a row from the form.
		List list = this.getDbService().queryForList("finance_ca_aprvoucher.autoSaveStatment",bus);
		
		if(list.size() == 0){
			Map map = new HashMap();
			map.put("dDate", bus.getDate("dVouDate"));
			// The form's dVouDate becomes the posting date dDate, and its dOrgDate becomes the
			// voucher date.
			map.put("dVouDate", bus.getDate("dOrgDate"));
			map.put("iDataSource", "3");
			// A trimmed cFlag of "E" gives direction 1 with voucher type 087; any other value,
			// including null, gives -1 with type 082.
			if("E".equals(StringUtils.trim(bus.getString("cFlag")))){
				map.put("iDcDir", 1);
				map.put("cVouTypeId", "087");
			}else{
				map.put("iDcDir", -1);
				map.put("cVouTypeId", "082");
			}
			map.put("iAmount", bus.getString("iPayAMT") );
			map.put("iAmount_f", bus.getString("iPayAMT_F"));
			map.put("cSummary", bus.getString("cRemark"));
			map.put("cCreatorGUID", bus.getString("cCreatorGUID"));
			map.put("cAcctGUID", bus.getString("cAcctGUID"));
			// The bank account comes from the form field cRBankAcctNub.
			map.put("cBankAcctGUID", bus.getString("cRBankAcctNub"));//账户
			map.put("iExchRate", bus.getString("iExchRate"));
			map.put("cVouCode", bus.getString("cVouCode"));
			map.put("cVouGUID", bus.getString("cGUID"));
			list.add(map);
		}
		this.saveStatment(list);

	}

	@Override
	public void setValue(String key, String value) {

	}
	
	/**
	 * 保存日记帐
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	public void saveStatment(List<Map> list){
		List slist = new ArrayList();
		for (Map map : list) {
			// When no bank account is given but an account is, the first bank account valid on the
			// voucher date is used; this may still be null if none is valid.
			if(StringUtils.isBlank(ObjectUtils.toString(map.get("cBankAcctGUID")))&& map.get("cAcctGUID")!=null)
				map.put("cBankAcctGUID", this.getBankAcctGUID(map.get("cAcctGUID").toString(), ObjectUtils.toString(map.get("dVouDate"))));//设置账户
			// Validation runs before anything is queued, so a thrown BusinessException leaves no
			// insert executed.
			this.checkStatment(map);//校验启用期间
			String sAcctGUID = ObjectUtils.toString(map.get("cAcctGUID"));// 科目ID
			String sToAcctGUID = ObjectUtils.toString(map.get("cToAcctGUID"));// 科目ID
			String dDate = ObjectUtils.toString(map.get("dDate"));// 登账日期
			String dVouDate = ObjectUtils.toString(map.get("dVouDate"));// 凭证日期
			// iDcDir must parse as an integer; it is kept so the mirrored entry can negate it.
			int iDcDir  = Integer.parseInt(ObjectUtils.toString(map.get("iDcDir")));
			// Year and period are derived from the voucher date, not the posting date.
			Map mPeriod = CashUtil.getPeriodByDate(dVouDate);
			map.put("cCurGUID", CashUtil.getCurrency(sAcctGUID));//币种
			map.put("iYear", Integer.parseInt(mPeriod.get("iyear").toString()));
			map.put("iPeriod", Integer.parseInt(mPeriod.get("imonth").toString()));
			map.put("cGUID", SimpleKey.getInstance().genKey());
			map.put("cTimeStamp", SimpleKey.getInstance().genKey());
			map.put("loginDate", CashUtil.getLoginDate("CA"));
			map.put("iStatus", 1);
			
			// An account that is not a bank account goes to the cash insert.
			if(CashUtil.isBankAccount(sAcctGUID)){
				slist.add(inscorp.getEso(map));
			}else{
				slist.add(inscash.getEso(map));
			}
			//自动生成对应账户
			if("y".equals(Prefer.get("U3_CA_MakeAccount"))
					&&CashUtil.isAccountValid(sToAcctGUID)
					&&CashUtil.isAccountInited(sAcctGUID)){
				if(CashUtil.isBankAccount(sToAcctGUID)){
					String sBankAcctGUID = ObjectUtils.toString(map.get("cToBankAcctGUID"));
					String bStartDate = CashUtil.getBankStartDate(sBankAcctGUID,sToAcctGUID);
					// Unlike checkStatment, failing these conditions skips the mirrored entry
					// silently instead of throwing.
					if(!CashUtil.isBankAccountClosed(sBankAcctGUID)
							&&StringUtils.isNotBlank(bStartDate)
							&&dDate.compareTo(bStartDate)>=0
							&&dVouDate.compareTo(bStartDate)>=0){
						// The mirror flips the direction (1 becomes -1), points cToRelationGUID at
						// the first entry's key and swaps the source and target accounts.
						map.put("iDcDir", -iDcDir);
						map.put("cToRelationGUID", map.get("cGUID"));
						map.put("cGUID", SimpleKey.getInstance().genKey());
						map.put("cTimeStamp", SimpleKey.getInstance().genKey());
						map.put("cAcctGUID", sToAcctGUID);
						map.put("cToAcctGUID", sAcctGUID);
						map.put("cBankAcctGUID", sBankAcctGUID);
						slist.add(inscorp.getEso(map));
					}
				}else if(CashUtil.isCashAccount(sToAcctGUID)){
					String cStartDate = CashUtil.getCashStartDate(sToAcctGUID);
					if(StringUtils.isNotBlank(cStartDate)
							&&dDate.compareTo(cStartDate)>=0
							&&dVouDate.compareTo(cStartDate)>=0){
						map.put("iDcDir", -iDcDir);
						map.put("cToRelationGUID", map.get("cGUID"));
						map.put("cGUID", SimpleKey.getInstance().genKey());
						map.put("cTimeStamp", SimpleKey.getInstance().genKey());
						map.put("cAcctGUID", sToAcctGUID);
						map.put("cToAcctGUID", sAcctGUID);
						slist.add(inscash.getEso(map));
					}
				}
			}
		}
		// All queued inserts are executed in a single call after the loop.
		DbSvr.getDbService(null).executeAllEso(slist);

		
	}
	/**
	 * 日记帐启用期间校验
	 * @param bmap
	 */
	private void checkStatment(Map<String,Object> bmap){
		String sAcctGUID = ObjectUtils.toString(bmap.get("cAcctGUID"));// 科目ID
		String dVouDate = ObjectUtils.toString(bmap.get("dVouDate"));// 凭证日期
		String dDate = ObjectUtils.toString(bmap.get("dDate"));// 登账日期
		if(!CashUtil.isAccountValid(sAcctGUID)){
			throw new BusinessException("科目被禁用，或者科目无效，无法生成日记账。");
		}
		if(!CashUtil.isAccountInited(sAcctGUID)){
			throw new BusinessException("科目未启用或启用信息被删除，无法生成日记账。");
		}
		if(CashUtil.isCashAccount(sAcctGUID)){
			String cStartDate = CashUtil.getCashStartDate(sAcctGUID);
			if(StringUtils.isBlank(cStartDate)){
				throw new BusinessException("现金科目未启用或启用信息被删除，无法生成日记账。");
			}else if(dDate.compareTo(cStartDate)<0){
				throw new BusinessException("登账日期不能小于现金科目启用日期("+cStartDate+")，无法生成日记账。");
			}else if(dVouDate.compareTo(cStartDate)<0){
				throw new BusinessException("凭证日期不能小于现金科目启用日期("+cStartDate+")，无法生成日记账。");
			}
		}else if(CashUtil.isBankAccount(sAcctGUID)){
			String sBankGuid = ObjectUtils.toString(bmap.get("cBankAcctGUID"));
			String bStartDate = CashUtil.getBankStartDate(sBankGuid,sAcctGUID);
			// A closed bank account is rejected before its start date is examined.
			if(CashUtil.isBankAccountClosed(sBankGuid))
				throw new BusinessException("银行账户被禁用，无法生成日记账。");
			if(StringUtils.isBlank(bStartDate)){
				throw new BusinessException("银行未启用或启用信息被删除，无法生成日记账。");
			}else if(dDate.compareTo(bStartDate)<0){
				throw new BusinessException("登账日期不能小于银行启用日期("+bStartDate+")，无法生成日记账。");
			}else if(dVouDate.compareTo(bStartDate)<0){
				throw new BusinessException("凭证日期不能小于银行启用日期("+bStartDate+")，无法生成日记账。");
			}
		}
	}
	/**
	 * Returns the first bank account valid up to the voucher date, or null when the list is null
	 * or empty.
	 */
	private String getBankAcctGUID(String sAcctGUID,String dVouDate){//获得银行账户
		List vlist = CashUtil.getValidBankAccountsToDate(sAcctGUID,dVouDate);
		return vlist!=null&&!vlist.isEmpty()?(String)vlist.get(0):null;
	}
}
