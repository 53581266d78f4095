/*
 * Formats the submitted cells in "dataList" by the per-cell rules in "formatMap", which is keyed
 * by each cell's "id". It edits each cell map's "data" in place and hands the same list back to
 * the form. Each cell is first tried as a percent cell, and only when that returns false is it
 * rounded to its decimal places, so a percent cell's cellDigital is not applied twice. Cells with
 * no data, no format entry or an unparsable value are left unchanged.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class FormatCellPlugin extends SqlPlugin implements SubmitListener{

	public FormatCellPlugin() {
		super();
	}

	public void setValue(String key, String value) {

	}

	public void doSubmitAction(AbstractForm formListener, DataMsgBus msg) {
		// 从msg得到格式表
		Map fmap = msg.getMapObject("formatMap");
		List sourceData = msg.getList("dataList");
		for(int i = 0; i < sourceData.size(); i++){
			Map valMap = (Map)sourceData.get(i);
			// A cell whose hundredPercent is "1" is shown as a percent with its decimals; any other
			// cell gets its decimals (cellDigital).
			if(setHundredPercent(valMap,fmap)){
				continue;
			}
			if(!setDigital(valMap,fmap)){
				continue;
			}
		}
		formListener.setReturn(sourceData);
	}

	/**
	 * Rounds "data" HALF_UP to cellDigital places and returns true. It returns false, leaving data
	 * as it is, when data, the format entry or cellDigital is missing, or when parsing fails.
	 * Example: "1,234.5" with "2" contains a comma, so it becomes 1234.50 and is written as
	 * "1,234.50". "1234.567" with "1" has no comma and becomes "1234.6".
	 */
	private boolean setDigital(Map valMap,Map formatMap){
		// 判断使用逗号的存在
		boolean isContainComma = false;
		// 格式表的所检索到的内容
		Object formatkey = null;
		String cellId = valMap.get("id").toString();
		if (valMap.get("data") == null) {
			return false;
		}
		formatkey = formatMap.get(cellId);
		if (formatkey == null) {
			return false;
		}
		formatkey = ((Map)formatkey).get("cellDigital");
		if (formatkey == null) {
			return false;
		}
		String cellValue = valMap.get("data").toString();
		String formatValue = formatkey.toString();
		// Only a comma after the first character counts, and the flag decides whether grouping is
		// put back after rounding.
		if (cellValue.indexOf(",") > 0) {
			isContainComma = true;
			cellValue = cellValue.replaceAll(",", "");
		}
		try {
			BigDecimal value = new BigDecimal(cellValue);
			int scale = Integer.parseInt(formatValue);
			value = value.setScale(scale, RoundingMode.HALF_UP);
			String value_str = null;
			if(isContainComma){
				// The pattern grows with the scale: scale 2 gives "#,##0.00" and scale 0 gives
				// "#,##0".
				String format = "#,##0";
				if(scale !=0){
					format +=".";
				}
				for(int i = 0; i< scale; i++){
					format +="0";
				}
				DecimalFormat decimalFormat = new DecimalFormat(format);
				value_str = decimalFormat.format(value);
			}else{
				value_str = value.toString();
			}
			valMap.put("data", value_str);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * When hundredPercent is "1", multiplies by 100 and appends "%" with cellDigital decimals
	 * (default 2). Example: "0.1234" gives "12.34%". Any other value returns false.
	 */
	private boolean setHundredPercent(Map valMap,Map formatMap){
		// 格式表的所检索到的内容
		Object formatkey = null;
		String cellId = valMap.get("id").toString();

		if (valMap.get("data") == null) {
			return false;
		}
		formatkey = formatMap.get(cellId);
		if (formatkey == null) {
			return false;
		}
		Map cellFormat = (Map)formatkey;
		formatkey = cellFormat.get("hundredPercent");
		if (formatkey == null) {
			return false;
		}
		String cellValue = valMap.get("data").toString();
		String formatValue = formatkey.toString();
		// cellDigital sets the decimals shown in the percent; without it, 2 are used.
		Object digital = cellFormat.get("cellDigital");
		String digitalStr="2";
		if(digital!=null){
			digitalStr=digital.toString();
		}
		// Commas are always stripped here, but the cell is rewritten only when hundredPercent is
		// "1".
		cellValue = cellValue.replaceAll(",", "");
		try {
			BigDecimal value = new BigDecimal(cellValue);
			// Extra digits are rounded HALF_UP, so "0.12345" with 2 digits gives "12.35%".
			value = value.setScale(Integer.parseInt(digitalStr)+2, RoundingMode.HALF_UP);
			if (formatValue.equals("1")) {
				// 如果是百分比格式
				value = value.multiply(new BigDecimal(100)).setScale(Integer.parseInt(digitalStr));
				valMap.put("data", value + "%");
			}
		} catch (Exception e) {
			return false;
		}
		// Returning false for any value other than "1" passes the cell on to setDigital.
		return formatValue.equals("1");
	}
}
