/*
 * Turns one selected journal row into a voucher map for the PrepareVoucher framework.
 * doPrepareVoucher loads the statement by cGUID, validates it with checkValid, fills the header
 * and calls buildEntries. buildEntries creates one debit and one credit entry for the same amount.
 * insertAcctInfo then decides which side carries the journal account and which the counter
 * account. insertOtherInfo and insertContractInfo add settlement data and auxiliary items such as
 * department, employee, customer, supplier and bank account. The source map is a grid row carrying
 * "type" "202" or "201".
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Voucher.plugin.PrepareVoucher;
import com.meltavan.u3Voucher.util.AuxiliaryUtil;
import com.meltavan.u3Voucher.util.TranVouchUtil;
import com.meltavan.u3Voucher.util.VouchUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class PrepareFromStatement extends Plugin implements PrepareVoucher {

	/**
	 * No configuration is read.
	 */
	@Override
	public void setValue(String key, String value) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public Map<String, Object> doPrepareVoucher(Map source, DataMsgBus bus) {
		/*
		 * source是前台传到后台进行生成的凭证的信息。以下Map参数从凭证中取得的信息，供之后制造凭证使用
		 * ptOper包含用户的名称、用户GUID
		 */
		
		
		String pk_id = source.get("cGUID").toString();
		//装载日记账信息
		Map cashstatement = ApUtil.loadMain("CA_CashStatement", "cGUID",pk_id);
		Map corpstatement = ApUtil.loadMain("CA_CorpStatement", "cGUID",pk_id);
		// The cash record is used when its lookup is non-null; otherwise the corporate record is
		// used.
		Map bill = cashstatement == null?corpstatement:cashstatement;
		//记录信息
		Map bills = new HashMap();
		bills.put("billGUID", pk_id);
		bills.put("billTimeStamp", bill.get("cTimeStamp") ==null?"":bill.get("cTimeStamp").toString());
		Map voucher = new HashMap();
		voucher.put("bills", bills);
		//取单据类型
		String sysName;
		// "type" must be a non-null String. "202" takes the corporate path and any other value the
		// cash path. checkValid runs before the header is filled, so an invalid statement aborts
		// with a BusinessException.
		if (((String)source.get("type")).equals("202")){
			//企业账
			sysName = "银行日记账生成凭证";
			checkValid(source, "ca_corpstatement");
		} else {
			//现金账
			sysName = "现金日记账生成凭证";
			checkValid(source, "ca_cashstatement");
		}
		
		// The statement's own voucher type wins; TranVouchUtil picks one by sysName only when it
		// is blank.
		String vouchType = bill.get("cVouTypeGUID")==null?"":bill.get("cVouTypeGUID").toString();
		if(StringUtils.isBlank(vouchType)){
			TranVouchUtil.setVoucherType(voucher, sysName);
		} else {
			voucher.put("cVouTypeGUID", vouchType);
		}
	    /*--------------------制单人设置---------------*/
        TranVouchUtil.setTranType(voucher, sysName);
        voucher.put("cCreatorGUID", bus.getString("user"));
        voucher.put("cCreatorName", bus.getString("userName"));
        //凭证日期
		Date vouDate = DateUtil.str2Date(ObjectUtils.toString(source.get("dDate")));
	    VouchUtil.setVouDate(voucher, vouDate);
        /*-------------------------------------------*/
		//设置业务系统
		voucher.put("sysName", sysName);
		//设置凭证的备注信息
		voucher.put("cRemark", sysName);
		voucher.put("cSysType", "CA");
		voucher.put("dTranDate",vouDate);
		List<Map> entries = new ArrayList<Map>();
		//生成分录，供之后生成凭证使用
		entries = buildEntries(source, bus);
		voucher.put("entries", entries);
		
		return voucher;
	}

	/**
	 * Always returns exactly two entries, debit first, with equal amounts. Missing summary or
	 * amounts become "0". For example, iAmount_F 100 and iAmount 650 give a debit of 100/650 and a
	 * credit of 100/650; insertAcctInfo may later replace one side's foreign amount. The entry
	 * date uses dVouDate, unlike the header's dDate.
	 */
	public List<Map> buildEntries(Map forMaster, DataMsgBus bus) {
		String summary;
		String iJF;
		String iAmount;
		List<Map> entries = new ArrayList<Map>();
		//分录中的摘要
		summary = forMaster.get("cSummary")==null?"0":forMaster.get("cSummary").toString();
		//分录中的原币金额
		iJF = forMaster.get("iAmount_F")==null?"0":forMaster.get("iAmount_F").toString();
		//分录中的金额
		iAmount = forMaster.get("iAmount")==null?"0":forMaster.get("iAmount").toString();
		Map entry1 = new HashMap();
		entry1.put("cSummary", summary);
		entry1.put("iDebitAMT_F", iJF);
		entry1.put("iDebitAMT", iAmount);
		Date date = DateUtil.str2Date(ObjectUtils.toString(forMaster.get("dVouDate")));
		entry1.put("dTranDate", date);
		entries.add(entry1);
		Map entry2 = new HashMap();
		entry2.put("cSummary", summary);
		entry2.put("iCreditAMT_F", iJF);
		entry2.put("iCreditAMT", iAmount);
		entry2.put("dTranDate", date);
		entries.add(entry2);
		//分别填入对应分录的信息
		insertAcctInfo(entry1, entry2, forMaster, bus.getString("methodOfMerge"));
		
		return entries;
	}
	
	/**
	 * 给借贷方分录的汇率和科目编码赋值
	 * 
	 * @param debit
	 *            借方分录
	 * @param credit
	 *            贷方分录
	 * @param source
	 *            日记账信息
	 * @param methodOfMerge
	 *            分录汇总方式
	 */
	public void insertAcctInfo(Map<String, Object> debit, Map<String, Object> credit, Map source,String methodOfMerge) {
		// journalCurrency is looked up from the counter account cToAcctGUID, and iRate is that
		// currency's rate on dDate.
		String cAccountGUID = source.get("cAccountGUID")==null?"":source.get("cAccountGUID").toString();
		String cToAcctGUID = source.get("cToAcctGUID")==null?"":source.get("cToAcctGUID").toString();
		String accountCurreny= ObjectUtils.toString(source.get("currency"));
		String journalCurrency = CashUtil.getCurrency(cToAcctGUID);
		String _kjDate = ObjectUtils.toString(source.get("dDate"));
		BigDecimal iRate = CashUtil.getExchRate(journalCurrency,_kjDate);
		String iAmount = source.get("iAmount")==null?"0":source.get("iAmount").toString();
		String iFJF = source.get("iAmount_F")==null?"0":source.get("iAmount_F").toString();
		
		//借方原币金额为零时，日记账科目记贷方
		BigDecimal flag=BigDecimal.ONE;
		// iAmountJF_F must be present. compareTo ignores scale, so "0.00" also counts as zero and
		// moves the journal account to the credit side.
		BigDecimal jieMountF=new BigDecimal(source.get("iAmountJF_F").toString());
		if(jieMountF.compareTo(BigDecimal.ZERO)==0){
			flag=new BigDecimal(-1);
		}
		//type,企业账单据为“202”;现金账单据为“201”
		String type=(String)source.get("type");
		
		// The journal-account side takes the statement currency and iExchRate. The counter side
		// takes journalCurrency. If the currencies match, it reuses the rate and foreign amount.
		// If they differ, it uses iRate and recomputes the foreign amount from the local iAmount,
		// so local amounts stay balanced while foreign amounts may differ.
		if(flag.compareTo(BigDecimal.ONE)==0){
			//借方 科目用的是日记账的 币别
			debit.put("cAcctGUID", cAccountGUID);
			debit.put("cCurGUID", accountCurreny);
			debit.put("iCurRate", source.get("iExchRate"));
			// Only corporate rows get settlement data through insertOtherInfo.
			if(type.equals("202")){
				insertOtherInfo(debit,source,methodOfMerge);
			}
			
			//贷方为对方科目
			credit.put("cAcctGUID", cToAcctGUID);
			credit.put("cCurGUID", journalCurrency);
			if(accountCurreny.equals(journalCurrency)){
				//两个币别相同
				credit.put("iCurRate", source.get("iExchRate"));
				credit.put("iCreditAMT_F", iFJF);
			}else{
				credit.put("iCurRate", iRate);
				credit.put("iCreditAMT_F",CashUtil.getAMT_F(new BigDecimal(iAmount), journalCurrency, _kjDate));
			}
			//赋予借贷各方，不同的往来单位and部门and职员and结算
			insertContractInfo(debit,source,true);
			
			insertContractInfo(credit,source,false);
		}else{
			//贷方 科目用的是日记账的 币别
			credit.put("cAcctGUID", cAccountGUID);
			credit.put("cCurGUID", accountCurreny);
			credit.put("iCurRate", source.get("iExchRate"));

			if(type.equals("202")){
				insertOtherInfo(credit,source,methodOfMerge);
			}
			//借方为对方科目
			debit.put("cAcctGUID", cToAcctGUID);
			debit.put("cCurGUID", journalCurrency);
			if(accountCurreny.equals(journalCurrency)){
				//两个币别相同
				debit.put("iCurRate", source.get("iExchRate"));
				debit.put("iDebitAMT_F", iFJF);
			}else{
				debit.put("iCurRate", iRate);
				debit.put("iDebitAMT_F",CashUtil.getAMT_F(new BigDecimal(iAmount), journalCurrency, _kjDate));
			}
			//赋予借贷各方，不同的往来单位and部门and职员and结算
			insertContractInfo(debit,source,false);
			insertContractInfo(credit,source,true);
		}
	}
	/**
	 * 向分录中填入结算方式和结算单号
	 * 
	 * @param key
	 * @param source
	 * @param methodOfMerge
	 */
	public void insertOtherInfo(Map<String, Object> key, Map source,String methodOfMerge) {
		// Applies only when methodOfMerge is the literal "不汇总" and judgeJournal or judgeAcctItem
		// accepts the account. The single | evaluates both checks every time.
		String cAcctGUID = source.get("cAccountGUID").toString();
		if((CashUtil.judgeJournal(cAcctGUID)|CashUtil.judgeAcctItem(cAcctGUID))&&"不汇总".equals(methodOfMerge)){
			//往来
			key.put("cSettleTypeGUID", source.get("cSettleModeGUID"));
			key.put("cSettleNo", source.get("cSettleNo"));
			// 分录的结算日期默认为单据日期
			key.put("dTranDate",DateUtil.str2Date(ObjectUtils.toString(source.get("dDate"))) );
		}
	}

	/**
	 * 给分录填入结算信息和往来单位、部门、职员等辅助项
	 * 
	 * @param key
	 *            需要赋值的Map
	 * @param source
	 *            相应的分录信息
	 * @param boo
	 *            如果是true则取日记账的银行账户，如果是false则从对应日记账查询银行账户
	 */
	public void insertContractInfo(Map<String, Object> key, Map source,boolean boo) {
		// key must already hold cAcctGUID, set by insertAcctInfo. A blank value skips all
		// auxiliary work.
		String journalAcctGUID = key.get("cAcctGUID").toString();
		if(StringUtils.isNotBlank(journalAcctGUID)){
			List<Map> fieldType = CashUtil.getContrat(journalAcctGUID);
			// These settlement fields are set regardless of type or methodOfMerge, so for
			// qualifying accounts they overwrite what insertOtherInfo wrote.
			if((CashUtil.judgeJournal(journalAcctGUID)|CashUtil.judgeAcctItem(journalAcctGUID))){
				//往来
				key.put("cSettleTypeGUID", source.get("cSettleModeGUID"));
				key.put("cSettleNo", source.get("cSettleNo"));
				// 分录的结算日期默认为单据日期
				key.put("dTranDate",DateUtil.str2Date(ObjectUtils.toString(source.get("dDate"))) );
			}
			
			// With no auxiliary fields configured for the account, only the settlement fields
			// above are applied.
			if(fieldType==null || fieldType.size()==0)
				return;

			Map servMap = new HashMap();
			Map other = ApUtil.loadMain("CA_OtherPayment", "cVouCode",source.get("cVouCode"));
			Map ap = ApUtil.loadMain("AP_Payment", "cVouCode",source.get("cVouCode"));
			// The CA_OtherPayment match, found by cVouCode, wins and supplies department and
			// employee. Otherwise an AP_Payment match supplies them, and its cSupGUID becomes the
			// customer when cFlag is AR or the supplier when cFlag is AP.
			if(other!=null&&other.size()>0){
				servMap.put("cDeptGUID", other.get("cDeptGUID"));
				servMap.put("cEmpGUID", other.get("cEmpGUID"));
			}else if(ap!=null&&ap.size()>0){
				String cFlag = ap.get("cFlag").toString();
				if("AR".equalsIgnoreCase(cFlag))
					servMap.put("cCustGUID",ap.get("cSupGUID"));
				else if("AP".equalsIgnoreCase(cFlag))
					servMap.put("cSupGUID",ap.get("cSupGUID"));
				servMap.put("cDeptGUID", ap.get("cDeptGUID"));
				servMap.put("cEmpGUID", ap.get("cEmpGUID"));
			}

			// 由于借贷只会有一个科目包含银行日记账，所以一次其中一个借贷方带有银行账户，就不用再遍历第二个
			// 判断是不是银行账
			boolean bankAccount = CashUtil.isBankAccount(journalAcctGUID);
			boolean firstAcctItem=true;
			List<Map> typeList=new ArrayList<Map>();
			// Only fields whose cIdFieldName starts with "cAccItemGUID" are handled below.
			for (Map colerValue : fieldType) {
				if(ObjectUtils.toString(colerValue.get("cIdFieldName")).startsWith("cAccItemGUID"))
					typeList.add(colerValue);
			}
			
			DbSvr dbSvr=DbSvr.getDbService(null);
			
			for(Map map:typeList){
				// 是银行账
				if(bankAccount && "CM_BankLine".equalsIgnoreCase(ObjectUtils.toString(map.get("cRefrenceData")))){
					if(boo){
						servMap.put(ObjectUtils.toString(map.get("cIdFieldName")),source.get("cBankAcctGUID"));
					}else{
						String table=null;
						if(CashUtil.isBankAccount(ObjectUtils.toString(source.get("cAccountGUID")))){
							table="ca_corpstatement";
						}else if(CashUtil.isCashAccount(ObjectUtils.toString(source.get("cAccountGUID")))){
							table="ca_cashstatement";
						}
						String sql1="select b.cBankAcctGUID from tableName a left outer join ca_corpstatement b on a.cguid = b.cToAccountRelation where a.cguid='"+ObjectUtils.toString(source.get("cGUID")).replace("'", "''")+"'";
						if(table!=null){
							String sSql=SqlUtil.exeForString(sql1.replace("tableName", table));
							servMap.put(ObjectUtils.toString(map.get("cIdFieldName")),sSql);
						}
					}
				}
				
				// firstAcctItem limits this to one put. It only runs inside the loop, so it needs
				// at least one cAccItemGUID field. The key is the field name returned by
				// getAcctContrat.
				if(other!=null&&other.size()>0&&other.get("cAccItemTypeGUID")!=null&&firstAcctItem){
					servMap.put(getAcctContrat(other.get("cAccItemTypeGUID").toString(),dbSvr),other.get("cAccItemTypeGUID"));
					firstAcctItem=false;
				}
				
			}
			
			// AuxiliaryUtil copies the collected servMap values onto the entry.
			AuxiliaryUtil.setAuxiliary(servMap, key);
			
		}
	}
	
	private String getAcctContrat(String cAccItemGUID,DbSvr dbSvr){
		
		DataMsgBus bus=new DataMsgBus();
		bus.send("cAcctItemGUID", cAccItemGUID);
		// Runs the named query finance_ca_voucher.getAcctType with cAcctItemGUID bound from a
		// fresh bus.
		return dbSvr.queryForString("finance_ca_voucher.getAcctType", bus);
	}

	@Override
	public String getName() {
		// The plugin name is stored in and read from the description.
		return this.getDesp();
	}

	@Override
	public void setName(String name) {
		this.setDesp(name);
	}
	
	public void checkValid(Map source ,String tableName){
		//查询具体单据
        Map mapResult = SqlUtil.getMapResult(tableName, "cguid", source.get("cGUID"));
        // The statement must exist with a non-null iStatus; "0" blocks voucher generation.
        String istatus = mapResult.get("iStatus").toString();
        if ("0".equals(istatus)) {
            throw new BusinessException("日记账状态为未过账，不能生成凭证！");
        }
		//参数查询 判断单据类型
        Prefer.reLoad("U3_CA_BillVoucher");
        if(Prefer.get("U3_CA_BillVoucher").equals("n")){
	        String idataSource = mapResult.get("iDataSource").toString();
	        if("2".equals(idataSource)){
	        	throw new BusinessException("请选择参数\"允许单据生成的日记账制作凭证\"");
	        }
        }
		
	}

}
