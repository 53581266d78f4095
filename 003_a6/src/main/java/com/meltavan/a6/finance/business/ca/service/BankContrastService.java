/*
 * Reconciles bank statement rows against book (corp) statement rows, and also checks off rows
 * within one statement that cancel each other. Each run loads rows through the injected
 * IBankStatement and ICorpStatement and groups candidates by amount text. It marks matched pairs
 * in memory by setting their reconcile flag, so later candidates skip them, then writes the
 * collected cguids back with batchUpdate. Both setters must be called before contrast, checkBank,
 * checkCorp or canelContrast, since those use the fields directly.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.ca.inf.IBankStatement;
import com.meltavan.a6.finance.business.ca.inf.IContrast;
import com.meltavan.a6.finance.business.ca.inf.ICorpStatement;
import com.meltavan.a6.finance.business.ca.model.Bank;
import com.meltavan.a6.finance.business.ca.model.BankStatement;
import com.meltavan.a6.finance.business.ca.model.CorpStatement;
import com.meltavan.a6.finance.business.model.BaseModel;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BankContrastService implements IContrast {

	private IBankStatement bankStatement;
	private ICorpStatement corpStatement;
	/**
	 * Reassigned to the default service at the start of each contrast and check call and handed to
	 * the loaders; nothing else here reads it.
	 */
	private DbSvr db;
	
	@Override
	public boolean save(BaseModel model) {
		// Always returns false without storing anything.
		return false;
	}

	@Override
	public boolean contrast(Eso bankEso, Eso corpEso, Map<String, Object> contrastParam) {
		
		db = DbSvr.getDefaultDbService();
		List<BankStatement> bankList = bankStatement.loadBankStatement(bankEso, db);
		List<CorpStatement> corpList = corpStatement.loadCorpStatement(corpEso, db);
		Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
		List<String> bankResultList = new ArrayList<String>();
		List<String> corpResultList = new ArrayList<String>();
		resultMap.put("bank", bankResultList);
		resultMap.put("corp", corpResultList);
		
		// Bank rows are keyed by BigDecimal.toPlainString, so a book row only meets bank rows
		// whose amount text is identical. Scale counts: 100.00 and 100.0 give different keys and
		// never pair.
		Map<String, List<BankStatement>> keyMap = buildBank(bankList);
		
		for(CorpStatement corp : corpList) {
			String iAmount = corp.getIamount().toPlainString();
			List<BankStatement> searchList = keyMap.get(iAmount);
			if(searchList == null)
				continue;
			// Takes the first bank row in load order that judge accepts, then stops. Because judge
			// rejects rows already flagged, a bank row serves at most one book row per run.
			for(BankStatement bank : searchList) {
				if(judge(bank, corp, contrastParam)) {
					// Flag 0 marks a bank-to-book match, as against the 1 used by the in-statement
					// checks.
					insertContrast(new Integer(0), bank, corp);
					bankResultList.add(bank.getCguid());
					corpResultList.add(corp.getCguid());
					break;
				}
			}
		}
		
		// Only the bank list is tested, but both lists grow together, so a non-empty list means at
		// least one pair. Returns false when nothing matched, whereas the check methods throw.
		// contrastParam must hold dContrastDate at this point.
		if(!resultMap.get("bank").isEmpty()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("iBankContrast", 0);
			params.put("dContrastDate", contrastParam.get("dContrastDate").toString());
			updateDbInfo(resultMap, params);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean checkBank(Eso eso, String contractDate) {
		db = DbSvr.getDefaultDbService();
		List<BankStatement> bankList = bankStatement.loadBankStatement(eso, db);
		Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
		List<String> bankResultList = new ArrayList<String>();
		resultMap.put("bank", bankResultList);
		
		Map<String, List<BankStatement>> keyMap = buildBank(bankList);
		
		//银收与银付金额相同匹配
		for(BankStatement bank : bankList) {
			// Each row looks for a partner in two ways: same amount with the opposite debit/credit
			// direction, or negated amount with the same direction. For example, a receipt of 50
			// pairs with a payment of 50, or with a receipt of -50.
			String iAmount = bank.getIamount().toPlainString();
			List<BankStatement> searchList = keyMap.get(iAmount);
			if(searchList != null) {
				for(BankStatement searchBank : searchList) {
					if(matchesSameAmount(searchBank, bank)) {
						insertContrast(new Integer(1), searchBank, bank);
						bankResultList.add(searchBank.getCguid());
						bankResultList.add(bank.getCguid());
						break;
					}
				}
			}
			//银收与银付金额相反匹配
			searchList = keyMap.get("-" + iAmount);
			// The key is always "-" plus the plain text, so for a row of -50 it is "--50", which
			// no row has; such pairs are found when the loop reaches the row of 50 instead.
			if(searchList == null)
				continue;
			// A row already matched in the same-amount step carries a flag, so
			// matchesOppositeAmount rejects it here and it is never paired twice.
			for(BankStatement searchBank : searchList) {
				if(matchesOppositeAmount(searchBank, bank)) {
					insertContrast(new Integer(1), searchBank, bank);
					bankResultList.add(searchBank.getCguid());
					bankResultList.add(bank.getCguid());
					break;
				}
			}
		}
		
		if(!resultMap.get("bank").isEmpty()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("iBankContrast", 1);
			params.put("dContrastDate", contractDate);
			params.put("iCheckFlag", 1);
			updateDbInfo(resultMap, params);
			return true;
		}
		// Reached when no pair was found, so the check reports failure rather than returning
		// false.
		throw new CodeException("finance_ca_service_exception_1");
	}

	
	@Override
	public boolean checkCorp(Eso eso, String contractDate) {
		db = DbSvr.getDefaultDbService();
		List<CorpStatement> bankList = corpStatement.loadCorpStatement(eso, db);
		Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
		List<String> bankResultList = new ArrayList<String>();
		resultMap.put("corp", bankResultList);
		
		Map<String, List<CorpStatement>> keyMap = buildCorp(bankList);
		
		//银收与银付金额相同匹配
		for(CorpStatement bank : bankList) {
			String iAmount = bank.getIamount().toPlainString();
			List<CorpStatement> searchList = keyMap.get(iAmount);
			if(searchList != null) {
				for(CorpStatement searchBank : searchList) {
					if(matchesSameAmount(searchBank, bank)) {
						insertContrast(new Integer(1), searchBank, bank);
						bankResultList.add(searchBank.getCguid());
						bankResultList.add(bank.getCguid());
						break;
					}
				}
			}
			//银收与银付金额相反匹配
			searchList = keyMap.get("-" + iAmount);
			if(searchList == null)
				continue;
			for(CorpStatement searchBank : searchList) {
				if(matchesOppositeAmount(searchBank, bank)) {
					insertContrast(new Integer(1), searchBank, bank);
					bankResultList.add(searchBank.getCguid());
					bankResultList.add(bank.getCguid());
					break;
				}
			}
		}
		
		if(!resultMap.get("corp").isEmpty()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("iBankContrast", 1);
			params.put("dContrastDate", contractDate);
			params.put("iCheckFlag", 1);
			updateDbInfo(resultMap, params);
			return true;
		}
		throw new CodeException("finance_ca_service_exception_1");
	}
	
	
	@Override
	public void canelContrast(Map<String, String> param) {
		bankStatement.canelContrast(param);
		corpStatement.canelContrast(param);
	}

	
	/**
	 * 对匹配的记录添加上标记
	 */
	private void insertContrast(Integer contrast, Bank bank1, Bank bank2) {
		// Only sets the in-memory flag; nothing reaches the database until updateDbInfo.
		bank1.setIbankcontrast(contrast);
		bank2.setIbankcontrast(contrast);
	}
	
	/**
	 * 判断两条流水是否满足  (比较金额) ：相同金额  
	 * @param searchBank
	 * @param bank
	 * @return
	 */
	private boolean matchesSameAmount(Bank searchBank, Bank bank) {
		if(searchBank == null || bank == null)
			return false;
		else if(searchBank.equals(bank))
			return false;
		else {
			// A row that equals the other by equals is never paired with itself. Both rows must
			// still be unflagged, and since the amounts are equal, their directions must differ.
			Object iBankContrast = searchBank.getIbankcontrast();
			Object anotherIBankContrast = bank.getIbankcontrast();
			if(iBankContrast == null && anotherIBankContrast == null) {
				// idcdir must be non-null on the search row, because equals is called on it.
				Integer dir = searchBank.getIdcdir();
				Integer otherDir = bank.getIdcdir();
				if(dir.equals(otherDir)) {
					return false;
				} else
					return true;
			} else
				return false;
		}
	}
	
	/**
	 * 判断两条流水是否满足  (比较金额) ：相反金额 
	 * @param searchBank
	 * @param bank
	 * @return
	 */
	private boolean matchesOppositeAmount(Bank searchBank, Bank bank) {
		if(searchBank == null || bank == null)
			return false;
		else if(searchBank.equals(bank))
			return false;
		else {
			Object iBankContrast = searchBank.getIbankcontrast();
			Object anotherIBankContrast = bank.getIbankcontrast();
			if(iBankContrast == null && anotherIBankContrast == null) {
				// With negated amounts, the two rows cancel only when their directions are equal.
				Integer dir = searchBank.getIdcdir();
				Integer otherDir = bank.getIdcdir();
				if(dir.equals(otherDir)) {
					return true;
				} else
					return false;
			} else
				return false;
		}
	}

	/**
	 * 更新与对账的标志
	 * @param resultMap
	 * @param params
	 */
	public void updateDbInfo(Map<String, List<String>> resultMap, Map<String, Object> params) {
		// A missing or empty list is skipped, so a map with only "bank" or only "corp" updates
		// just that side; both sides receive the same params.
		List<String> bankList = resultMap.get("bank");
		if(bankList != null && !bankList.isEmpty())
			bankStatement.batchUpdate(bankList, params);
		List<String> corpList = resultMap.get("corp");
		if(corpList != null && !corpList.isEmpty())
			corpStatement.batchUpdate(corpList, params);
	}
	
	/**
	 * 判断当前两条流水是否满足对账要求
	 * @param bank 银行流水
	 * @param corp 核算流水
	 * @return
	 */
	public boolean judge(BankStatement bank, CorpStatement corp, Map contrastParam) {
		if(bank == null || corp == null)
			return false;
		Integer iBankContrast = bank.getIbankcontrast(); //银行对账流水的对账标志
		Integer anotherIBankContrast = corp.getIbankcontrast(); //核算流水的对账标志
		if(iBankContrast == null && anotherIBankContrast == null) { //只有未对账的流水才能参与下一步判断
			
			// When iDateDiffer is absent, defaults are written into the caller's map: a 12-day
			// window, plus matching settle mode, settle number and remark. Later calls with that
			// map reuse them. If iDateDiffer is supplied, the three Same keys must be supplied
			// too.
			if (contrastParam.get("iDateDiffer") == null) {
				contrastParam.put("iDateDiffer", "12");
			    contrastParam.put("iSettleModeSame", "1");
			    contrastParam.put("iSettleNoSame", "1");
			    contrastParam.put("iRemarkSame", "1");
			    }
			
			Integer dir = bank.getIdcdir();
			Integer otherDir = corp.getIdcdir();
			// iBalanceDir must be present: "1" requires equal idcdir, and any other value requires
			// different directions.
			String iBalanceDir = contrastParam.get("iBalanceDir").toString();
			if(iBalanceDir.equals("1")) { //金额方向相同时：银收核收   银付核付
				if(!dir.equals(otherDir))
					return false;
			} else {
				if(dir.equals(otherDir))
					return false;
			}
			String sDateDiffer = contrastParam.get("iDateDiffer").toString();
			Date bankDate = bank.getDdate();
			Date corpDate = corp.getDdate();
			long diffMillis = bankDate.getTime() - corpDate.getTime();
			int iDateDiffer = Integer.parseInt(sDateDiffer);
			// Integer division truncates toward zero, so with the default 12 a gap of 12 days 23
			// hours counts as 12 and passes, while 13 days fails. The bound is inclusive on both
			// sides.
			long diffDay = diffMillis / 24 / 3600 / 1000;
			if(diffDay > iDateDiffer || diffDay < -iDateDiffer)
				return false;
			
			String iSettleModeSame = contrastParam.get("iSettleModeSame").toString();
			String iSettleNoSame = contrastParam.get("iSettleNoSame").toString();
			String iRemarkSame = contrastParam.get("iRemarkSame").toString();
			
			String bankSettleMode = bank.getCsettlemodeguid();
			String bankSettleNo = bank.getCsettleno();
			String bankRemark = bank.getCremark();
			
			String corpSettleMode = corp.getCsettlemodeguid();
			String corpSettleNo = corp.getCsettleno();
			String corpRemark = corp.getCsummary();
			
			// StringUtils.equals treats two nulls as equal, so rows that both lack a value still
			// pass. The bank remark is compared with the book csummary.
			if(iSettleModeSame.equals("1") && !StringUtils.equals(bankSettleMode, corpSettleMode))
				return false;
			if(iSettleNoSame.equals("1") && !StringUtils.equals(bankSettleNo, corpSettleNo))
				return false;
			if(iRemarkSame.equals("1") && !StringUtils.equals(bankRemark, corpRemark))
				return false;
		} else
			return false;
		return true;
	}
	
	/**
	 * Groups rows by plain amount text and keeps load order inside each group; that order decides
	 * which candidate contrast and checkBank try first.
	 */
	public Map<String, List<BankStatement>> buildBank(List<BankStatement> list){
		
		Map<String, List<BankStatement>> map = new HashMap<String, List<BankStatement>>();
		List<BankStatement> rtnList = new ArrayList<BankStatement>();
		
		for(BankStatement item : list){
			String iAmount = item.getIamount().toPlainString();
			if(map.get(iAmount)==null){
				rtnList = new ArrayList<BankStatement>();
				rtnList.add(item);
				map.put(iAmount, rtnList);
			}else {
				map.get(iAmount).add(item);
			}
		}
		
		return map;
	}

	public Map<String, List<CorpStatement>> buildCorp(List<CorpStatement> list){
		
		Map<String, List<CorpStatement>> map = new HashMap<String, List<CorpStatement>>();
		List<CorpStatement> rtnList = new ArrayList<CorpStatement>();
		
		for(CorpStatement item : list){
			String iAmount = item.getIamount().toPlainString();
			if(map.get(iAmount)==null){
				rtnList = new ArrayList<CorpStatement>();
				rtnList.add(item);
				map.put(iAmount, rtnList);
			}else {
				map.get(iAmount).add(item);
			}
		}
		
		return map;
	}
	
	public void setBankStatement(IBankStatement bankStatement) {
		this.bankStatement = bankStatement;
	}

	public void setCorpStatement(ICorpStatement corpStatement) {
		this.corpStatement = corpStatement;
	}
	
	
	/**
	 * Returns true when the stored flag is neither "0" nor "1", including null; a row flagged by
	 * either kind of match gives false.
	 */
	public boolean checkContrast(String cguid){
		String sql = "select iBankContrast from CA_BankStatement where cguid = ?";
		DbSvr db = DbSvr.getDbService(null);
		String iBankContrast = db.getStringResult(sql, new Object[]{cguid});
		if(!("0".equals(iBankContrast)) && !("1".equals(iBankContrast))){
			return true;
		}
		return false;
	}

}
