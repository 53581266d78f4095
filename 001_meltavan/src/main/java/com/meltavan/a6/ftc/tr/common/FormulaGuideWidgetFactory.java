/*
 * Creates the widgets for the formula guide. The preview labels spell out NAME("p1",p2), with
 * quotes only around parameters that are not NUMBER. Each parameter gets one input widget chosen
 * by its type, and script handlers copy that widget's value into the preview label named "l" plus
 * the parameter's name. Note text is split into fixed-width label lines. The plugin calls
 * buildFormulaLabels, buildParamWidgets and buildNotes with the same formula, and it reuses
 * buildSetValueJs for extra events.
 */
package com.meltavan.a6.ftc.tr.common;

import com.meltavan.a6.ftc.tr.formula.custom.CustomFormula;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaParam;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaParamType;
import com.meltavan.platform.view.basicHelp.BasicWidget;
import com.meltavan.platform.view.basicWidget.Combox;
import com.meltavan.platform.view.basicWidget.DateChooser;
import com.meltavan.platform.view.basicWidget.Edit;
import com.meltavan.platform.view.basicWidget.Label;
import com.meltavan.platform.view.basicWidget.ReferEdit;
import com.meltavan.platform.view.basicWidget.fetcher.DbReferFetcher;
import com.meltavan.platform.view.basicWidget.fetcher.SqlValueGetter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 公式导航辅助类
 * 
 * 
 */
public class FormulaGuideWidgetFactory {

	/**
	 * Pixels per byte of caption when sizing a label; under UTF-8 "(" gets 10px and a Chinese
	 * character 30px.
	 */
	private static int ONE_WORD_LENGTH = 10;

	/**
	 * Characters per note line.
	 */
	private static int ONE_LINE_WORDS = 20;

	/**
	 * Example: formula F with a text param x and a NUMBER param y gives labels for 公式：F, (, ", an
	 * empty lx, ", a comma, an empty ly, and ).
	 */
	public List<Label> buildFormulaLabels(CustomFormula formula) {
		List<Label> labels = new ArrayList<Label>();
		String formulaEnglishName = formula.getEnglishName();
		Label label = new Label();
		String labelName = "l" + formulaEnglishName;
		label.setName("l" + formulaEnglishName);
		label.setCaption("公式：" + formulaEnglishName);
		labels.add(buildLabel(labelName, "公式：" + formulaEnglishName));
		labels.add(buildLabel("lLeftParentheses", "("));
		List<CustomFormulaParam> params = formula.getCustomParams();
		for (int i = 0; params != null && i < params.size(); i++) {
			// 開始引號
			CustomFormulaParam param = params.get(i);
			String paramName = param.getEnglishName();
			if (param.getType() != CustomFormulaParamType.NUMBER) {
				labels.add(buildLabel("lLeftQuotation" + i, "\""));
			}
			// An empty placeholder that the widget's handlers fill with its value.
			labels.add(buildLabel("l" + paramName, ""));
			// 結束引號
			if (param.getType() != CustomFormulaParamType.NUMBER) {
				labels.add(buildLabel("lRightQuotation" + i, "\""));
			}
			// Commas are added only between parameters, never after the last one.
			if (i != params.size() - 1) {
				labels.add(buildLabel("lDot" + i, ","));
			}
		}
		labels.add(buildLabel("lRightParentheses", ")"));
		return labels;
	}

	private Label buildLabel(String labelName, String caption) {
		Label label = new Label();
		label.setName(labelName);
		label.setCaption(caption);
		label.setWidth(caption.getBytes().length * ONE_WORD_LENGTH + "px");
		 label.setObjAttr("overflow","visible");
		return label;
	}

	/**
	 * Returns null when the formula has no parameter list, and an empty list when the list is
	 * empty.
	 */
	public List<BasicWidget> buildParamWidgets(CustomFormula formula) {
		List<BasicWidget> widgets = new ArrayList<BasicWidget>();
		List<CustomFormulaParam> params = formula.getCustomParams();
		if (params == null) {
			return null;
		}
		for (int i = 0; i < params.size(); i++) {
			CustomFormulaParam param = params.get(i);
			String wgName = param.getEnglishName();
			String wgCaption = param.getChineseName();
			BasicWidget currentWidget = buildWidget(param);
			// 设置onchange事件
			bindOnChangeEvent(currentWidget);
			// 设置onkeyup事件
			bindOnKeyUpEvent(currentWidget);
			widgets.add(currentWidget);
		}
		return widgets;
	}

	// 设置本区域的公式控件的onchange事件
	private void bindOnChangeEvent(BasicWidget widget) {
		widget.setOnchange(buildSetValueJs(widget));
	}

	/**
	 * For widget x this yields var value = wg('x');if (value != null)PT.setValue('lx', value);
	 * else PT.setValue('lx', '');
	 */
	public String buildSetValueJs(BasicWidget widget) {
		String wgName = widget.getName();
		String labelName = "l" + wgName;
		StringBuilder builder = new StringBuilder();
		builder.append("var value = ").append(buildGetValueJs(wgName));
		builder.append("if (value != null)")
		.append(buildSetValueJs(labelName, "value"));
		builder.append(" else ");
		builder.append(buildSetValueJs(labelName, "''"));
		return builder.toString();
	}

	// 设置本区域的公式控件的onkeyup事件
	private void bindOnKeyUpEvent(BasicWidget widget) {
		String wgName = widget.getName();
		String labelName = "l" + wgName;
		StringBuilder builder = new StringBuilder();
		builder.append("var value = ").append(buildGetValueJs(wgName));
		builder.append("if (value != null)")
		.append(buildSetValueJs(labelName, "value"));
		builder.append(" else ");
		builder.append(buildSetValueJs(labelName, "''"));
		widget.setOnkeyup(builder.toString());
	}

	// 构造js 获取控件当前的值
	private String buildGetValueJs(String wgName) {
		StringBuilder builder = new StringBuilder();
		builder.append("wg('").append(wgName).append("');");
		return builder.toString();
	}

	// 构造js 设置标签值
	private String buildSetValueJs(String labelName, String value) {
		StringBuilder builder = new StringBuilder();
		builder.append("PT.setValue('").append(labelName).append("', ").append(
				value).append(");");
		return builder.toString();
	}

	/**
	 * Any type other than the five listed falls back to a plain text Edit, like TXT.
	 */
	private BasicWidget buildWidget(CustomFormulaParam param) {
		// 1;字符输入 2:日期输入 3:带下拉多级表单..4:只带下拉..5:数值..
		/*
		 * TEXT:字符输入 DATE:日期输入 REFER:多级表单 COMBOX:普通下拉 NUMBER:数值控件
		 */
		int paramType = param.getType();
		String paramName = param.getEnglishName();
		String paramCaption = param.getChineseName();
		String formName = param.getReferForm();
		String tableName = param.getTableName();
		String comboxSql = param.getComboxSql();

		if (paramType == CustomFormulaParamType.TXT) {
			return buildEdit(paramName, paramCaption);
		} else if (paramType == CustomFormulaParamType.NUMBER) {
			return buildNumberWidget(paramName, paramCaption);
		} else if (paramType == CustomFormulaParamType.DATE) {
			return buildDateWidget(paramName, paramCaption);
		} else if (paramType == CustomFormulaParamType.REFER) {
			return buildRefer(paramName, paramCaption, formName, tableName);
		} else if (paramType == CustomFormulaParamType.COMBOX) {
			return buildCombox(paramName, paramCaption, comboxSql);
		} else {
			return buildEdit(paramName, paramCaption);
		}

	}

	private Edit buildEdit(String name, String caption) {
		Edit edit = new Edit();
		edit.setLabelWidth("70");
		edit.setName(name);
		edit.setCaption(caption);
		return edit;
	}

	private Edit buildNumberWidget(String name, String caption) {
		Edit number = new Edit();
		number.setLabelWidth("70");
		number.setName(name);
		number.setCaption(caption);
		// The number field starts at 0.
		number.setDefaultValue("0");
		return number;
	}

	private DateChooser buildDateWidget(String name, String caption) {
		DateChooser date = new DateChooser();
		date.setName(name);
		date.setLabelWidth("70");
		date.setCaption(caption);
		return date;
	}

	private ReferEdit buildRefer(String name, String caption, String formName,
			String tableName) {
		ReferEdit refer = new ReferEdit();
		refer.setName(name);
		refer.setLabelWidth("70");
		refer.setCaption(caption);
		refer.setReferForm(formName);
		refer.setPopbit(1);
		DbReferFetcher fetcher = new DbReferFetcher();
		// Offers up to ten code/name/GUID rows from the parameter's table.
		String dataSet = "select top 10 cCode code, cName name, cGUID value from " + tableName;
		fetcher.setValue("dataSet", dataSet);
		// Keeps leaf rows whose code or name starts with the typed {code}, or whose name ends with
		// it.
		fetcher.setValue("condition",
				"iLeaf=1 and (cCode like '{code}%' or cName like '{code}%' or cName like '%{code}')");
		fetcher.setValue("referForm", formName);
		refer.setPersistValueFetcher(formName, fetcher);
		refer.setSubmitCode(true);
		return refer;
	}

	private Combox buildCombox(String name, String caption, String comboxSql) {
		Combox cmb = new Combox();
		cmb.setName(name);
		cmb.setCaption(caption);
		cmb.setLabelWidth("70");
		SqlValueGetter fetcher = new SqlValueGetter();
		fetcher.setValue("sql", comboxSql);
		cmb.setPersistValueFetcher(name, fetcher);
		return cmb;
	}
	
	/**
	 * Example: a 45-character note gives len 2, so note1 holds characters 0 to 19 and note2 the
	 * remaining 25. A note shorter than 20 gives one label named note, and exactly 20 gives a
	 * single label named note1. A blank note or the text "null" gives no labels.
	 */
	public List<Label> buildNotes(CustomFormula formula) {
		List<Label> labels = new ArrayList<Label>();
		String note = formula.getNote();
		if (StringUtils.isBlank(note) || "null".equals(note)) {
			return labels;
		}
		int noteLength = note.length();
		if (noteLength < ONE_LINE_WORDS) {
			labels.add(buildLabel("note", note));
			return labels;
		}
		Label label = new Label();
		int len = noteLength / ONE_LINE_WORDS;
		// 按每行字数拆分备注，最后一行包含剩余全部文字
		for (int i = 1; i <= len; i++) {
			label = new Label();
			if(i < len){
				label = buildLabel("note" + i,note.substring((i - 1) * ONE_LINE_WORDS, i* ONE_LINE_WORDS));
			}else{
				label = buildLabel("note" + i,note.substring((i - 1) * ONE_LINE_WORDS));
			}
			labels.add(label);
		}
		return labels;
	}
	
	public static void main(String[] args) {
		String str = "123";
		System.out.println(str.substring(0, 5));
	}
}
