/*
 * A before-action hook that runs no checks and always returns true, so processing continues.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.view.DataMsgBus;

/**
 * 出口退税结转账簿,计算前处理
 * 	当前不做任何处理,始终继续
 *
 */
public class RegisterForgeBeforeCalcPlugin implements IBeforeAction {

	@Override
	public boolean doBeforeAction(DataMsgBus dmb) {
		return true;
	}

}
