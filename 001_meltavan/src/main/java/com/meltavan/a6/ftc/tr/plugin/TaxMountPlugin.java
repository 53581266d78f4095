/*
 * On submit, checks that a tax category and a fetch type are chosen and requires exactly one rate
 * id for the category. It sends that rate id to the page as cTaxRateGUID and then loads rows for
 * the seachParam widget. Fetch type SHM loads taxCategoryRate1.getTaxItem, and any other non-empty
 * value loads getItemByTaxid. Failures throw BusinessException.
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
 * 税额计算公式改变时 查询计算类型
 */
public class TaxMountPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmb) {

		String taxCategoryCode = dmb.getString("taxCategoryCode");

		if (taxCategoryCode == null || "".equals(taxCategoryCode)) {
			throw new BusinessException("请选择税种!!");
		}
		String strFetchType = dmb.getString("fetchtype");
		if (strFetchType != null && !"".equals(strFetchType)) {
			
			// queryForList runs the named SQL id against the bus; zero rows and more than one row
			// both throw, so only a unique rate reaches send.
			List<?> rateIdList = getDbService().queryForList("taxCategoryRate1.getUniqRateId", dmb); 
			if (rateIdList == null || rateIdList.size() == 0) {
				throw new BusinessException("该税种未设置税额!!");
			}else if(rateIdList.size()>1){
				throw new BusinessException("同一税种多种税额!!");
			}
			dmb.send("cTaxRateGUID", (String)((Map<?, ?>)rateIdList.get(0)).get("cguid"));

			if (strFetchType.equals("SHM")) {
				// 页面数据
				Eso eso = createSqlWithId("taxCategoryRate1.getTaxItem")
						.getEso(dmb);
				List<?> list = getDbService().executeQuery(eso);
				// A null or empty result leaves seachParam unchanged instead of clearing it, and
				// the same holds in the other branch.
				if (list != null && list.size() != 0) {
					// 更新表习征收品目单元格
					form.updateWidgetLocalData("seachParam", list);
				}
			} else {
				// 如果取数类型是计算数,获取参数集
				Eso eso = createSqlWithId("taxCategoryRate1.getItemByTaxid")
						.getEso(dmb);
				List<?> list = getDbService().executeQuery(eso);
				if (list != null && list.size() != 0) {
					// 更新表习征收品目单元格
					form.updateWidgetLocalData("seachParam", list);
				}

			}
		} else {
			throw new BusinessException("请选择取数类型!!");
		}

	}
}
