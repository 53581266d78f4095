/*
 * A form plugin that pairs start and end widgets so filling one triggers client-side auto-fill of
 * the other. `setValue` reads the "referEdit" and "combox" settings into maps from start id to end
 * id. `onFormCreate` then adds a script event to both widgets of each pair, so `setValue` has to
 * run before the form is created for any binding to happen. Both ids are passed to the `CW` script
 * functions, so either side can fill the other.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.Map;

/**
 * 控件值自动匹配插件，可以控件设计时配置需要自动匹配控件
 */
public class WidgetValueAutoMatching extends Plugin implements FormCreateListener {

    private Map<String,String> referEdit;

    private Map<String,String> combox;

	@Override
	public void onFormCreate(AbstractForm abstractForm, DataMsgBus dataMsgBus) {
		// A map that was not set by setValue is skipped.
		if (referEdit != null) bindReferEdit(abstractForm);
		if (combox != null) bindComboxWidget(abstractForm);
	}
	/**
	 * Combo boxes fire on "change". Each pair calls the start handler on the start widget and the
	 * end handler on the end widget.
	 */
	public void bindComboxWidget(AbstractForm form){
		for(String sId:combox.keySet()){
			String eId=combox.get(sId);
			
			form.addEventToPageWidget(sId, "change", "CW.autoFillComboxForStart('"+sId+"','"+eId+"');");
			form.addEventToPageWidget(eId, "change", "CW.autoFillComboxForEnd('"+sId+"','"+eId+"');");
			
		}
	}
	/**
	 * 返回值事件绑定[触发自动匹配]
	 * @param form
	 */
	public void bindReferEdit(AbstractForm form){
		// Reference edits fire on "dochange" rather than "change", with the same pairing as the
		// combo boxes.
		for(String sId:referEdit.keySet()){
			String eId=referEdit.get(sId);
			
			form.addEventToPageWidget(sId, "dochange", "CW.autoFillReferEditForStart('"+sId+"','"+eId+"');");
			form.addEventToPageWidget(eId, "dochange", "CW.autoFillReferEditForEnd('"+sId+"','"+eId+"');");
		}
	}
    /**
     * 读取需要自动匹配的参照控件和下拉控件配置
     * @see ValueInf#setValue(String, String)
     */
	public void setValue(String name, String value) {
		// A later call with the same name replaces the whole map, and other names are ignored.
		if ("referEdit".equals(name)) {
            referEdit = CsUtil.buildAttributeMap(value);
		}else if("combox".equals(name)){
			combox=CsUtil.buildAttributeMap(value);
		}
	}

}
