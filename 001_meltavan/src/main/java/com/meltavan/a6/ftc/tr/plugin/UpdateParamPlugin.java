/*
 * On submit, requires a tax category and a fetch type and demands exactly one rate id for the
 * category. It sends that id as cTaxRateGUID and then fills seachParam. SHM uses
 * taxCategoryRate1.getTaxItem1, and any other non-empty fetch type uses getItemNumber. The
 * messages speak of tax rates, and the SHM result goes to the widget even when it is empty.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * 更改方法参数或方法参考,更新参数构件
 */
public class UpdateParamPlugin  extends SqlPlugin  implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmb) {

			
		String taxCategoryCode = dmb.getString("taxCategoryCode");

		if (taxCategoryCode == null || "".equals(taxCategoryCode)) {
			throw new BusinessException("请选择税种!!");
		}
	String strFetchType = dmb.getString("fetchtype");
	if (strFetchType != null && !"".equals(strFetchType)) {
		
		// Zero rows and more than one row both throw, so the single row at index 0 is the only
		// rate id.
		List<?> rateIdList = getDbService().queryForList("taxCategoryRate1.getUniqRateId", dmb); 
		if (rateIdList == null || rateIdList.size() == 0) {
			throw new BusinessException("该税种未设置税率!!");
		}else if(rateIdList.size()>1){
			throw new BusinessException("同一税种多种税率!!");
		}
		dmb.send("cTaxRateGUID", ((Map<String, String>)rateIdList.get(0)).get("cguid"));
		
		if (strFetchType.equals("SHM")) {
			//页面数据
			Eso eso = createSqlWithId("taxCategoryRate1.getTaxItem1")
					.getEso(dmb);
			// This result is passed on unchecked, so an empty list still replaces the widget's
			// data, unlike the branch below.
			List<?> list=getDbService().executeQuery(eso);
			// 更新表习征收品目单元格
			form.updateWidgetLocalData("seachParam", list);
		}else{
			//如果取数类型是计算数,获取参数集
			Eso eso = createSqlWithId("taxCategoryRate1.getItemNumber").getEso(dmb);
			List<?> list=getDbService().executeQuery(eso);
			// An empty or null result returns early and leaves seachParam as it was.
			if(list == null || list.size() ==0){
				return;
			}
			// 更新表习征收品目单元格
			form
					.updateWidgetLocalData("seachParam",list);
		}
		}else {
			throw new BusinessException("请选择取数类型!!");
		}

	}
}
