/*
 * Fills each journal row before it is saved. It derives year and period from dDate, checks the
 * date against the account's cash start date, copies account, currency, status and creator from
 * the bus, and assigns a new cGUID and a nanosecond timestamp. A row carrying a cVoucherGUID flags
 * the matching voucher lines as imported. When preference U3_CA_MakeAccount is "y" and the counter
 * account is an initialised bank account, it also inserts a counterpart bank journal in the
 * opposite direction, passing this row's cGUID as the last parameter.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MultiLineSave extends SqlPlugin implements IBeforeEach
{

	public boolean doBeforeEach(DataMsgBus bus, Map data)
	{
		// dDate must be a String. The date checks below compare strings, so every date must share
		// one sortable format.
		String date = (String)data.get("dDate");	//日期
		
		Map dateMap = CashUtil.getPeriodByDate(date);
		
		int iYear = Integer.parseInt(dateMap.get("iyear").toString());	//年
		int iPeriod = Integer.parseInt(dateMap.get("imonth").toString());	//期间
		data.put("iYear", iYear);
		data.put("iPeriod", iPeriod);
		
		//取出主界面的科目
		String cAccountGUID = bus.getString("cAccountGUID");	//科目
		
		//根据科目取启用日期
		String starDate =CashUtil.getCashStartDate(cAccountGUID);
		
		// A blank start date means the account's cash start record is gone, and the row is
		// refused. A row dated before the start date is refused too.
		if (StringUtils.isBlank(starDate))
		{
			throw new BusinessException("启用信息被删除，请重新进行现金期初录入");
		}
		if (date.compareTo(starDate)<0)
		{
			throw new BusinessException("日期不能小于启用日期！");
		}
		
    	//获取日记账输入中的币种
		String cCurGUID = bus.getString("currency");	//币种
		
		data.put("cAccountGUID", cAccountGUID);
		data.put("cCurGUID", cCurGUID);
		int iStatus = bus.getInteger("iStatus");//记账状态
		String cCreatorGUID = SecurityService.getId();//获取当前操作员ID
		
		data.put("iStatus", iStatus);
		data.put("cCreatorGUID", cCreatorGUID);
		
		// This key is both this row's cGUID and the last parameter of the counterpart insert. The
		// nanoTime value becomes the cTimeStamp that CashStatementPostingCheck compares to detect
		// concurrent edits.
		String id = SimpleKey.getInstance().genKey();
		data.put("cGUID", id);
		data.put("cTimeStamp", System.nanoTime());
		
		//凭证字号
		Object cGUID = data.get("cVouTypeCode");
		// A missing or empty voucher code is stored as a single space.
		if(cGUID==null|"".equals(cGUID))
		{
			data.put("cVouTypeCode", " ");
		}
		//判断是否来自于凭证的保存，如果是，则回写凭证
		if (data.get("cVoucherGUID") != null)
		{
			// A row saved from a voucher sets iCAImport=1 on that voucher's lines for this
			// account.
			DbSvr.getDbService(null).update("update GL_VoucherLine set iCAImport=1 where cVouGUID = ? and cAcctGUID = ?", 
					data.get("cVoucherGUID"), cAccountGUID);
		}
		
		//生成对方帐，如果没有设置该选项，则不会执行该代码
		if("y".equals(Prefer.get("U3_CA_MakeAccount")))
		{
			String cToAcctGUID = data.get("cToAcctGUID") == null?"":data.get("cToAcctGUID").toString();
			if (!cToAcctGUID.equals(""))
			{
				boolean isToAcctBank = CashUtil.isBankAccount(cToAcctGUID);
				
				//另一方科目是否银行科目
				if (isToAcctBank)
				{
					//另一方科目期初是否录入
					boolean isInited = CashUtil.isAccountInited(cToAcctGUID);
					
					if (isInited)
					{
						String cBankAcctGUID = data.get("cBankAcctGUID") == null?"":data.get("cBankAcctGUID").toString();//银行账户id
						
						// Once the counter account is a bank account with opening balances
						// entered, a bank account GUID is required, and saving fails without one.
						if (cBankAcctGUID.equals(""))
						{
							throw new BusinessException("银行账户不能为空");
						}
						
						String dDate = date;
						String startDate = CashUtil.getBankStartDate(cBankAcctGUID, cToAcctGUID);	//日期
						
						// The counterpart is written only when the row date is on or after the
						// bank journal's start date, compared as strings.
						if (dDate.compareTo(startDate)>=0)//如果日期不早于另一方银行账户日记账启用日期，则保存新对方记录
						{
							// The counterpart uses the counter account's currency and that
							// currency's rate on the row date. Its foreign amount is derived from
							// iAmount by CashUtil.getAMT_F.
							String cCurrGUID = CashUtil.getCurrency(cToAcctGUID);		//币种
							
							//汇率, 使用另一方币种的汇率
							BigDecimal iBankRate = CashUtil.getExchRate(cCurrGUID, dDate);
							
							//外币
							String iAmount = data.get("iAmount").toString();
							BigDecimal _iAMT_F = new BigDecimal(iAmount);
							BigDecimal iAMT_F = CashUtil.getAMT_F(_iAMT_F, cCurrGUID, dDate);
							
							
							String dVouDate = data.get("dVouDate") == null?"":data.get("dVouDate").toString();		//凭证日期
							
							String curId = SimpleKey.getInstance().genKey();
							
							String sql = createSqlWithId("finance_ca_corpstatement_singleline.MultiLineCashToSave").getRawSql();
							
							// Parameters follow the order of the MultiLineCashToSave statement.
							// The direction is flipped, so iDCDir "1" is stored as "-1" and any
							// other value as "1"; iDCDir must be present because equals is called
							// on it.
							DbSvr.getDbService(null).update(sql, 
									curId, //唯一标识符
									data.get("iYear"), //年
									data.get("iPeriod"), //月
									dDate, //日期
									cToAcctGUID, //科目代码
									cBankAcctGUID, //账户GUID
									cCurrGUID, //币种GUID
									data.get("iDCDir").equals("1") ? "-1" : "1", //借贷方向
									iBankRate, //汇率
									iAMT_F, //外币金额
									data.get("iAmount"), //金额
									data.get("cVouTypeGUID"), //凭证类别GUID
									data.get("cVouTypeCode"), //凭证字号
									dVouDate, //凭证日期
									data.get("cSummary"), //摘要：
									cAccountGUID, //科目
									data.get("cVouTypeID"), //凭证类型
									data.get("cVouCode"), //凭证编号
									data.get("iDataSource"), //数据来源
									iStatus, //记账状态
									cCreatorGUID, //创建人
									System.nanoTime(), //时间戳
									id);
							// When no voucher date was given, a second statement updates the new
							// counterpart row's voucher date, identified by its key.
							if(dVouDate.equals(""))
							{
								sql=createSqlWithId("finance_ca_corpstatement_singleline.MultiLineCashToUpdateVouDate").getRawSql();
								DbSvr.getDbService(null).update(sql, 
									curId);
							}
						}
						
						
					}
					
					
				}
			}
		}
		
		
		// Always returns true; failures are raised as BusinessException instead.
		return true;
	}
	
	public void setValue(String key, String value)
	{
		
	}
	
}
