/*
 * Evaluates a formula string through the ReportDataProvider bean. getResult sends the formula and
 * its parameters in a DataMsgBus message under "params" and returns what getOneOrientData yields.
 * The constructors fetch the provider and, unless told otherwise, first re-register all formulas,
 * so the forge holds the current custom formulas before evaluation.
 */
package com.meltavan.a6.ftc.tr.formula.service;

import com.meltavan.a6.ftc.tr.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公式计算类
 */
public class TxFormulaCaculator {
	private ReportDataProvider provider;

	public TxFormulaCaculator() {
		provider = (ReportDataProvider) Context.getBean("reDataProvider");
		FormulaRegistor.regAllFormula();
	}

	/**
	 * Passing false skips regAllFormula and works with whatever the forge already holds.
	 */
	public TxFormulaCaculator(boolean firstRun) {
		provider = (ReportDataProvider) Context.getBean("reDataProvider");
		if (firstRun) {
			FormulaRegistor.regAllFormula();
		}
	}

	public List<Map> getList() {
		DataMsgBus bus = new DataMsgBus();

		bus.send("", "");
		return null;
	}

	public Object getResult(String cFormula, Map param) {
		DataMsgBus bus = new DataMsgBus();
		Map<String, Object> map = new HashMap<String, Object>();
		// The copy is taken before the two extra keys go in, so definedMap holds only the caller's
		// entries. The caller's own map gains definedMap and cFormula.
		map.putAll(param);
		param.put("definedMap", map);
		param.put("cFormula", cFormula);
		bus.send("params", param);
		return provider.getOneOrientData(bus);
	}

	public static void main(String[] args){
		Map map = new HashMap();
		map.put("test", "ttt");
		Map map2 = new HashMap();
		map2.putAll(map);
		map.put("definedMap", map2);
		map.put("cformula", "aaa");
		System.out.println(map.toString());
		BigDecimal bigDecimal1 = new BigDecimal(1234567890);
		BigDecimal bigDecimal2 = new BigDecimal("123456789011111111");
		System.out.println(bigDecimal1.multiply(bigDecimal2));
	}
}
