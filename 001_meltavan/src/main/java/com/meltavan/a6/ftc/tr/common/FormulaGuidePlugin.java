/*
 * Builds the formula guide dialog when the form is created. The custom formula is looked up by
 * cguid or, when that is blank, by formulaName. The OK button gets a script that assembles the
 * formula text from the parameter widgets' values. FormulaGuideWidgetFactory fills three layouts:
 * a preview of the formula made of labels, one input widget per parameter, and the note lines.
 * Each input widget's events copy its value into the preview label named "l" plus the widget name,
 * and the factory creates those labels from the same parameter list.
 */
package com.meltavan.a6.ftc.tr.common;

import com.meltavan.a6.ftc.tr.formula.custom.CustomFormula;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaParam;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaParamType;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.BasicWidget;
import com.meltavan.platform.view.basicWidget.DateChooser;
import com.meltavan.platform.view.basicWidget.Label;
import com.meltavan.platform.view.basicWidget.ReferEdit;
import com.meltavan.platform.view.layout.BandLayout;
import com.meltavan.platform.view.layout.TableLayout;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormulaGuidePlugin extends SqlPlugin implements
		FormCreateListener {

	/**
	 * Taken from the application context when the plugin is constructed.
	 */
	private CustomFormulaService service;

	public FormulaGuidePlugin() {
		service = (CustomFormulaService) Context
				.getBean("customFormulaService");
	}

	@Override
	public void setValue(String key, String value) {

	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus msgBus) {
		String cguid = msgBus.getString("cguid");
		CustomFormula formula = null;
		// A blank cguid means the caller identified the formula by name instead.
		if (StringUtils.isBlank(cguid)) {
			String formulaName = msgBus.getString("formulaName");
			formula = service.getFormulaByName(formulaName);
		} else {
			formula = service.getFormula(cguid);
		}
		// A lookup that finds no usable formula has already thrown its message.
		form.addEventToPageWidget("ok", "click", this.getOkJs(formula));
		// The same factory builds the preview labels and the parameter widgets, so the widget
		// names and the "l"-prefixed label names line up.
		FormulaGuideWidgetFactory widgetFactory = new FormulaGuideWidgetFactory();
		// 布局承载公式标签
		BandLayout formulaLabelLayout = new BandLayout();
		List<Label> formulaLabels = widgetFactory.buildFormulaLabels(formula);
		for (Label label : formulaLabels) {
			formulaLabelLayout.addEntry(label);
		}
		form.updateLayout("formulaLabelLayout", formulaLabelLayout, msgBus);
		// 布局展示参数
		TableLayout paramsLayout = new TableLayout();
		List<BasicWidget> widgets = widgetFactory.buildParamWidgets(formula);
		// The factory returns null when the formula has no parameter list, so the group size is
		// set only when widgets exist.
		if (widgets != null) {
			//控件数大于8个，切换2列布局，否则，1列布局
			if (widgets.size() > 8) {
				paramsLayout.setGroupSize(2);
			} else {
				paramsLayout.setGroupSize(1);
			}
		}
		for (BasicWidget widget : widgets) {
			paramsLayout.addEntry(widget);
			widget.setTopSpaceWidth("10px");
			String name = widget.getName();
			// The factory already sets onchange and onkeyup on every widget; reference and date
			// widgets also refresh their preview label on dochange and doblur.
			if (widget instanceof ReferEdit) {
				form.addEventToPageWidget(name, "dochange", widgetFactory
						.buildSetValueJs(widget));
			} else if (widget instanceof DateChooser) {
				form.addEventToPageWidget(name, "doblur", widgetFactory
						.buildSetValueJs(widget));
			}
		}
		paramsLayout.setAlign("center");
		form.updateLayout("paramsLayout", paramsLayout, msgBus);
		// 备注栏信息
		TableLayout notesLayout = new TableLayout();
		notesLayout.setGroupSize(1);
		List<Label> noteLabels = widgetFactory.buildNotes(formula);
		for (Label noteLabel : noteLabels) {
			notesLayout.addEntry(noteLabel);
		}
		form.updateLayout("notesLayout", notesLayout, msgBus);
	}

	/**
	 * Example: formula SUM with NUMBER param a and text param b yields var
	 * value="SUM("+wg('a')+","+"\""+wg('b')+"\""+")"; which evaluates to SUM(1,"x"). With no
	 * parameters the result is SUM().
	 */
	private String getOkJs(CustomFormula formula) {

		StringBuilder sBuilder = new StringBuilder();
		List<CustomFormulaParam> params = formula.getCustomParams();
		String formulaEnglishName = formula.getEnglishName();
		sBuilder.append("var value=");
		sBuilder.append("\"").append(formulaEnglishName).append("(\"");
		if (params != null && !params.isEmpty()) {
			for (CustomFormulaParam param : params) {
				if (param.getType() == CustomFormulaParamType.NUMBER) {
					sBuilder.append("+wg('").append(param.getEnglishName())
							.append("')");
				} else {
					sBuilder.append("+\"\\\"\"").append("+wg('")
							.append(param.getEnglishName()).append("')")
							.append("+\"\\\"\"");
				}
				// Each parameter ends with the four characters +"," so the trim below removes
				// exactly the last separator.
				sBuilder.append("+\",\"");
			}
			// 去掉最后多余的逗号拼接
			sBuilder = new StringBuilder(sBuilder.substring(0, sBuilder
					.length() - 4));
		}
		sBuilder.append("+\")\";");
		
		//去掉多余的null字符
		sBuilder.append("value = value.replace(/null/g,'');");
		
		// Without a report object on the parent page, the value is returned by closing the modal;
		// otherwise it is inserted into the report.
		sBuilder.append("if (window.parent.PT.ReportClass == null) {PT.closeModal(value);return;}");
		sBuilder.append("window.parent.PT.ReportClass.insertFormula(value);");
		return sBuilder.toString();
	}

}
