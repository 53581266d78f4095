/*
 * Routes each submitted print request to one branch, picked by action name or, failing that, by
 * control info. Subclasses supply the print and assist data. Assist data is turned into a list by
 * CartesianUtil and sent on the bus or returned to the form. Configured defaults fill blank
 * template, type, accuracy and format values on the bus. setValue must store those defaults before
 * doSubmitAction runs for them to take effect.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.a6.finance.business.accountbook.util.CartesianUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 账簿打印插件基类：按提交动作返回打印数据、辅助数据及模板参数；
 * 模板参数（templateCode、typeCode、accuracy、format）可通过 setValue 配置默认值。
 */
public abstract class AbstractAccountPrintPlugin extends SqlPlugin implements
		SubmitListener {

	public static final String GET_PRINT_PARAM = "print_param";

	public static final String GET_ASSIST_PARAM = "assist_param";

	

	// 模板参数默认值
	private String templateCode = "";

	private String typeCode = "";

	private String accuracy = "";

	private String format = "";
	

	public abstract Map<String, Object> getPrintData(AbstractForm form,
			DataMsgBus bus);

	public abstract Map<String, Object> getAssistData(AbstractForm form,
			DataMsgBus bus);
	
	/**
	 * This does nothing by default, so a "getPage" request is consumed silently unless a subclass
	 * overrides it.
	 */
	public void getPage(AbstractForm form, DataMsgBus bus)
	{

	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Action names are tested before control info, so a request carrying both is handled by
		// the action branch.
		if(bus.isAction("getPage"))
		{
			getPage(form,bus);
			return;
		}
		else if (bus.isAction("getPrintList2")) {
			// 返回打印数据结果
			Map assistMap = this.getAssistData(form, bus);
			CartesianUtil cu = new CartesianUtil(assistMap);
			List<Map> printList = cu.execute();
			bus.send("printAssistList", printList);
			return;
		} else if (bus.isAction("getPrintList")) {
			// 返回打印数据结果
			Map assistMap = this.getAssistData(form, bus);
			CartesianUtil cu = new CartesianUtil(assistMap);
			List<Map> printList = cu.execute();
			// Unlike getPrintList2, the list goes back through form.setReturn rather than as a bus
			// message.
			form.setReturn(printList);
			return;
		} else if (bus.containControlInfo(GET_PRINT_PARAM)) {
			// 数据总线中有值的，不需要设置默认值
			if (StringUtil.isBlank(bus.getString("templateCode"))) {
				bus.put("templateCode", this.templateCode);
			}
			if (StringUtil.isBlank(bus.getString("typeCode"))) {
				bus.put("typeCode", this.typeCode);
			}
			return;
		} else if (bus.containControlInfo(GET_ASSIST_PARAM)) {
			// 如果辅助数据没有，直接终止，保持前端无附加信息
			Map assistMap = this.getAssistData(form, bus);
			if (CollectionUtil.isBlankMap(assistMap)) {
				return;
			}

			CartesianUtil cu = new CartesianUtil(assistMap);
			// 返回打印数据结果
			List<Map> printList = cu.execute();
			bus.send("printAssistList", printList);
			// Besides the sent list, the raw assist entries are also merged onto the bus.
			bus.putAll(assistMap);
			return;
		} else {
			// 如果返回没有，直接终止，保持前端无附加信息
			Map printData = this.getPrintData(form, bus);
			// If the print data is empty, the bus is left untouched and no accuracy or format
			// defaults are applied.
			if (CollectionUtil.isBlankMap(printData)) {
				return;
			}
			bus.putAll(printData);

			// 数据总线中有值的，不需要设置默认值
			if (StringUtil.isBlank(bus.getString("accuracy"))) {
				bus.put("accuracy", this.accuracy);
			}

			if (StringUtil.isBlank(bus.getString("format"))) {
				bus.put("format", this.format);
			}

			return;
		}
	}

	@Override
	public void setValue(String name, String value) {
		// Blank values are ignored, so a stored default cannot be reset to blank. Names match
		// case-insensitively, and unknown names are dropped.
		if (StringUtils.isBlank(value)) {
			return;
		}
		value = value.trim();

		if ("templateCode".equalsIgnoreCase(name)) {
			this.templateCode = value;
		} else if ("typeCode".equalsIgnoreCase(name)) {
			this.typeCode = value;
		} else if ("accuracy".equalsIgnoreCase(name)) {
			this.accuracy = value;
		} else if ("format".equalsIgnoreCase(name)) {
			this.format = value;
		}
	}
	
}
