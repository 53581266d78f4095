/*
 * Rejects a voucher on submit when its date falls outside the current year and period. It also
 * checks the sign of the foreign amount: a blue voucher (iRedFlag "0") must be positive. Any other
 * flag value, including null, is treated as red and must be negative. A zero amount fails both
 * checks.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

public class CheckSavePeriod extends SqlPlugin implements SubmitListener{

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		//校验日期
		if(!CashUtil.dateInPeriod(bus.getString("dVouDate"),CashUtil.getCurYear(),CashUtil.getCurPeriod()))
			throw new CodeException("finance_ca_voucher.datecheck");
		// For example, an amount of 50 passes as blue but fails as red, and -50 does the opposite.
		if("0".equals(bus.getString("iRedFlag"))){
			if(ApUtil.getBigDecimal(bus.getString("iPayAMT_F")).compareTo(ApUtil.getBigDecimal(0))<=0)
				throw new BusinessException("蓝单的金额必须大于零！");
		}else{
			if(ApUtil.getBigDecimal(bus.getString("iPayAMT_F")).compareTo(ApUtil.getBigDecimal(0))>=0)
				throw new BusinessException("红单的金额必须小于零！");
		}
		
	}
	@Override
	public void setValue(String key, String value) {
		
	}

}
