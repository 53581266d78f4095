/*
 * Serves report-designer requests as a form plugin: each submit, and form creation through the
 * same path, registers formulas, runs the mounted pre-actions on the message bus, then dispatches
 * on the bus's current action. Cell evaluation, batch cell calculation and whole-report
 * calculation go through the reportFactory bean, and the last two hand their rows to the mounted
 * IDoResult. Loading a current or historical report copies one database record's columns onto the
 * bus, fills a default period and currency when no report year is present, adds the formula and
 * variable lists, then returns a fixed set of bus values. setValue supplies the loading SQL and
 * mountPlugin supplies the result handler and pre-actions, so both must run before the actions
 * that use them.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.a6.ftc.tr.formula.service.FormulaRegistor;
import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.ReportFactory;
import com.meltavan.u3.finance.re.forge.FormulaForge;
import com.meltavan.u3.finance.re.util.ReportUtil;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ReportPlugin extends SqlPlugin implements ExtendPoint,
		SubmitListener, FormCreateListener{

	// SQL that fetches one saved report by the bus's cGUID; setValue sets it from raw text
	// ("reportsql") or from an SQL id ("reportsqlid"), and whichever key arrives last wins.
	private SqlInfo reportsql; // 装载
	// SQL for the history load; only the "historyreportsql" key of setValue sets it.
	private SqlInfo historyreportsql;//历史报表
	// Result handler set by mountPlugin; reportCalculate and cellCalculate call it directly, so it
	// must be mounted before those actions are submitted.
	private IDoResult doResult;
	// Pre-actions run in mount order before each dispatch; the list starts empty, so a submit
	// works even when none are mounted.
	private List<IBeforeAction> beforeActions = new ArrayList<IBeforeAction>();

	// Formula registration and the pre-actions run for every action, while an action matching none
	// of the five names stops after them and sets no return value.
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		FormulaRegistor.regAllFormula();// 注册公式
		
		// Pre-actions run before the dispatch, so any bus values they send are visible to the
		// handler chosen below.
		for(IBeforeAction action:beforeActions){
			action.doBeforeAction(bus);
		}

		// 按cellid计算单个单元格
		if (bus.getCurrentAction().equals("cellevaluate")) {
			cellEvaluate(form, bus);
		} else if (bus.getCurrentAction().equals("cellcalculate")) {
			// 批量计算单元格
			cellCalculate(form, bus);
		} else if (bus.getCurrentAction().equals("loadreport")) {
			loadPriReport(form, bus);
		} else if (bus.getCurrentAction().equals("loadhisreport")) {
			loadHistoryReport(form, bus);
		}else if (bus.getCurrentAction().equals("reportcalculate")) {
			reportCalculate(form, bus);
		}
		

	}
	// Form creation reuses the submit dispatch, so the bus's current action alone decides what
	// runs when the form opens.
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doSubmitAction(form, bus);
		
	}
	/**
	 * 计算表格
	 * 
	 * @param form
	 * @param bus
	 */
	private void reportCalculate(AbstractForm form, DataMsgBus bus) {
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		ArrayList cellRows = factory.reportCalculate(bus);

		// The rows are copied into a List<Object> only to fit the handler's parameter; the
		// handler's output, not the rows, becomes the form's return value.
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> celldata : (ArrayList<Map<String, Object>>) cellRows) {
			list.add(celldata);
		}
		form.setReturn(doResult.doResult(bus, null, (List) list));
	}

	/**
	 * 计算单元格
	 * 
	 * @param form
	 * @param bus
	 */
	private void cellEvaluate(AbstractForm form, DataMsgBus bus) {
		// The factory returns the cell's display text; null becomes an empty result, and a value
		// equal to the message of a new re.formulaerror CodeException becomes a fixed error
		// prompt.
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		String value = factory.cellEvaluate(bus);
		
		if(value==null){
			form.setReturn("");
			return;
		}
		if (value.equals(new CodeException("re.formulaerror").getMessage())) {
			form.setReturn("表达式有误，请检查");
			return;
		}
		// params.cellProperty maps cell ids to property maps; a cell with no entry, or with
		// numType 0, takes the numeric formatting path below, and any other numType returns the
		// value unchanged.
		Map params = (Map) bus.getValue("params");
		String cellid = bus.getString("cellid");
		Map cellProperties = (Map) params.get("cellProperty");
		Map cellProperty = null;
		Object entry = cellProperties.get(cellid);
		if(entry!=null)
			cellProperty = (Map)entry;
		if(cellProperty==null||(Integer)cellProperty.get("numType")==0){
			// dotModel "0" strips thousands separators, so "1,234.50" is returned as "1234.50".
			if("0".equals(bus.getString("dotModel"))){
				value = value.replaceAll(",", "");
			}
			
			String zeroModel = bus.getString("zeroModel");
			try {
				// zeroModel "0" blanks values that parse to zero, so "0.00" and "0,000" both come
				// back as "".
				if("0".equals(zeroModel)){
					// Commas are stripped again before parsing because dotModel may have left them
					// in the value.
					if(0d == Double.valueOf(value.replaceAll(",", "")).doubleValue()){
						value = "";
					}
				}
			} catch (Exception e) {
				// Text that does not parse as a number, such as "abc", throws here; the trace is
				// printed and the value is returned unchanged.
				e.printStackTrace();
			}
		}else{
			form.setReturn(value);
			return;
		}
		form.setReturn(value);
	}

	/**
	 * 批量计算单元格
	 * 
	 * @param form
	 * @param bus
	 */
	private void cellCalculate(AbstractForm form, DataMsgBus bus) {
		ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
		ArrayList cellRows = factory.cellCalculate(bus);

		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> celldata : (ArrayList<Map<String, Object>>) cellRows) {
			list.add(celldata);
		}
		// Unlike reportCalculate, the rows go through the result handler, but the raw rows
		// themselves become the form's return value.
		doResult.doResult(bus, null, (List) list);
		form.setReturn(cellRows);
	}

	/**
	 * 加载模板
	 * 
	 * @param form
	 * @param bus
	 */
	private void load(AbstractForm form, DataMsgBus bus) {
		// When cReportId is on the bus, a fixed template string is returned in a map under the key
		// "template"; otherwise no return value is set.
		if (bus.getValue("cReportId") != null) {
			String guid = bus.getString("cReportId".trim());
			String templatestr="AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHRhcC4yMDAwBgACAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAGADfAmgDDAWoAzoAdQHJAdQBeAL7/2gBxgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACoAwAAhgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAMAAAADAAAAeg8AAKIPAAC+DwAAJwwAABcAAABCDAAAAAAAAAAAAAAAAAAAAAAAAF8CAAAfiwgAAAAAAAIL7VjLSsNAFL0maR5NqkVEF7rQ2oWiQnVTKBW7EEG78RcULAhqoeLeX/AvBHciiKh7ceXGnR/gTwhO6gne+sy0TUzrDBxmbjpn7rm5p6HpIBENCQwArkCGPo9nnUgjbzz1xWcXAoNAMDbZmSPkc98wIaAD2wIGUBZIAVUBE3gSsIBTARs4FnCAB4E0cIoafFwJeMAN6vIxBY0LqD3NdM8z3WtM9wnTXYJmX+sq07rGtBJ0+rlXWO4yu1dF+n2MIlcG+TKIPcQeYhexiziNOI3YQewgthHbiC3EFmITscn6Eqx1zAbLmWKabJYrxfaamHXWd4Np9pg2g2kNcpqsBzo7y8XsYbYxO2yvhv1BPwewP+i1ieuE+LuR5YHBCJV3PuVjImh9QKD+J0h5iTo1YvQEVrRLYbqe/3R2lIRcGAIfefaslSIkqGiSLTp2I2a/ZH+oRwu25UPfgG4Slv2vd63e2D/a29ppNOqNrbntlrhSa067B7X61dn97fn148vdJbvYsbw/vgEhJJFshm4T+BhWLo6n68qIvWnEgmxPEkfQEi+JZDN0mxCvEWfe1bXs+7Ge6ZxkT3LTrYRRWQL1NqEQedHSGX4nEN624/uBWZB9cZE3Yt8QrP9DUEZURuw9IyoTKhMqEyoTKhMqEyoT9rYJ+VvyZNsmPA7f8WyTUImGYEVOcCInWEkhfDBhNta/ayJ9GjrJ6/pf1TAmcHi0P7NeLK0vLs1W2LqtczaKpY3gHKzbOqdaLFWDc7Du7EbE/6otT9AV4Z8QZIyo08/jFete7OAcJwAAEwIAAB+LCAAAAAAAAgvtmEtOAkEQhst5NfOCiTFsdKHAwoUm7EwMiSwMGzeewZNwBW/BAdyYeAgP4AG8BfbAP7FAHtOG0aGpSv60Ffubqur+QwZaRJRpHUGJVkg/49Mlcig59Vf870WrBRXxyJ45nebsXCdaLnSm5UFPWj400AqgBy0FfWg1oAn6zDXWiqB3rRiaYJ5cr1op9KbVhC7Q7zXOIWYzXK2ZYcRmeGYz3KL/vO971veI9U3oOe/jjvUxYGd4Q9ujjVpN1GsiT5GnyBPkCfIYeYw8Qh4hD5GHyBvIG8gVcsXuqPjbw+qzmgHrKWS1ArZXYfWYB3zWc8p681mvRU3F7sBjz0qwplhDrBHb62J/cZ8O9ju49wDrush44mEVQID9AYjZXU5LALH5f8wynHc3i94fAY4FANkPyKe5CcCONKYynur9eHaVQKcMwKPH3viNgBoNTaZDb73p/bF4tpJeOimn2NYrfbS1A5zat0SmFXYN8DgWi4vFxeJ2Wbxvetu1A5zat0SmFXYN2GLxy++5F/ZtPKlux/C2O91FoG0K0H4D/cqHNq6wHcjDteRdvG/67dHc4tYA6nAAsbhYXCwuFheLi8XF4mJxsbhYXCwuFt/VLyrnv7b4uLyfshkwrAZQlQNh5YCqC7Bk8cySHw0r/RQP6+cnG2aoCrDpRcUccAU4EKCsNVzaHF80tb9AfDEAAAUCAAAfiwgAAAAAAAIL7VhLTgJBFHzM/wdOjGGjC4VZuNCEnYkhkYVh48YzeBKu4C08gBsTD+EBPIDHsAdq4uMjTBsa2uG9pNJU6JpXb7oygekQ0ZFCC4gVElquL5fIoezUX/Hdq0IHqOqRXfOESu0MZwou8KTgAUMFH3hQCIBPhRB4UYiACbyW+IDnBHtS4E0hA94V2sAFPF5jdj7vFfM9Zr6fme9beC693jOvY+aV4LPsfcd6D9m9uqHN1UWvNvq1wTPwDDwFT8ET8AQ8Bo/BI/AIPAQPwQPwgJ1L9dnF6rGePvMUsV4+2xtgddm5e8xzxrx5zGvVM2Bn4LJrpVgzrBHWmO11sL86zxb2V2cdYP2tck48rCIQwd4ExJJs3tpo1mxaxY4ETgME1HyBxak1L2B3KKU6ESmWrm1S0Ksj4FWw3x1aAouGJt2h7U5tvlK9MLxTbStq3y3rBI71lki3w7YFvI4ltZJaSe0+UjvQPUDrBI71lki3w7YFWqndXWIvf8aY27d28H5P8/B6/XlBV1dA/1swMD60dofNAsLLrlpZ2u0zdqD7p0o/sY0RhIcjkMRKYiWxklhJrCRWEiuJlcRKYiWxRt4VnP85sZP68cingpEZQWhcEBsXhLYIFhKb2/l2y+gzNrYvHk2YwZTA4l8F+gJXBAciqBsNl9bXN4585IuqKwAAfgEAAB+LCAAAAAAAAgvjY2Bg4AdiD2YGigAjEFcyUAc8ZETlN2JxWySUXosm7svEwCALVT8Xj59uovELmRDsg0B9lizY9YmiuW0qkr6neOxzBeqbCNX7F0hfBOqzBKqPBWJRoF2RQFzLwkBzwAbEfEAsxjAyQSYw7I9C48EQGAeswPAHRSEXEAsBsRQV7GDHEBFwQKU50OgP9jBaG+g2QSDL0cDKw9XRJc7JyMrFNcTR04cBlLgs4wwZOID0ppM7d21buXUpODp3rry87OQZsA/2Pjz9ePveU3s5OcGO2LT/8FFOXi4GULq68GnXUQZWIGPXeYU9x8CmnHt/bPvGB4degwNg8VowtXAhXOrw783HYFIgE05cPXYLzNh46do1sHWcl7ae+3hlI8gKkKYLZ3cd3flsx0dwYaALMw6kY+vSc7vBjFN/D+5Hltj4AOgqEGP340OnwG7euOP6Ipibty7dcxvsb5jA3g/b3oFVnd5w6JSGqiZKZAAA5l5wZMsEAABuAQAAH4sIAAAAAAACC+NnYGAQAOIDzAwDDhiBuJKK5j1kROU34vBjJJReiybuy8TAIAvVM5dA+NxE4xcyIdgHgXotWXDrFUVz51QkvU8J2OsK1DsRqv8vkL4I1GsJ1BMLxKJAOyOBuJaF/nHJxzAKYCATGC9HoXFkCIwfVmDcgKKYDYi5gFiISvawkqBWG+geQSDtaGDl4eroEudkZOXiGuLo6cMASnCWcYYMHEB608mdu7at3LoU7NSdKy8vO3kG7OK9D08/3r731F5OTgZ2kLL9h49y8nIxgNLZhU+7joJdsuu8wp5jYFPOvT+2feODQ6/BAbB4LZhauBAudfj35mMwKZAJJ64euwVmbLx07RrYOs5LW899vLIRZAVI04Wzu47ufLbjI7gw0IUZB9Kxdem53WDGqb8H9yNLbHwAdBWIsfvxoVNgN2/ccX0RzM1bl+65DfY3TGDvh23vwKpObzh0SkNVEyWcAXmZyLTLBAAAFwAAAB+LCAAAAAAAAgtjYIAAAGnfImUIAAAANAMAAB+LCAAAAAAAAgvtlc9PE0EUx6dI6Y8tUKRGj2g4AMak3R5YepGWGtJfSy3UH6dm3a64sd012/Ir8VD/CRNvJnowBg/GGIgXG9GECCGG9ECIN4PExItHvdSZ3W3Z2d0BjT9OTDKdN+8789n3Zt9OHz0GahvUBlDTx/x0XB0v5XPgX7b1jbVvz7fJ+lq98fSw/e9WDtf/dP9x+39tY2tz7zDdC869dxzB8MPeqbMoOK682dgqTMbocIhG7le7mvv18uae7nbC6Tha7kOGYb0qoA2qYNjhhvNoaVZQRE5Ci6LQKFEtYyBW4vjbvvaU5RRFXuiF8xmxLFQGWGFhICeXOakLuqaXyjfkkgdaV0Vptgh7BbkzclFQJMdfO9najfT7GfxQOwAOgNj3qRE3ejSI3hsHwPXb1B59bDab4OuXHbD85AFofFgHtRq6RZqgXq/DX+1S2f+0D9RJE05q48fFftwA+kYovY4cekfzylx5KMVEUqHwsI8gp5lIGspegpxkIkld7oa9wyyPQpkepghyahQ+mx72EOTEaCRhkIG9TBFkHe4lyIbQ3IZn98H+cje8/eJsgjmvGUkGHY7HkL22iEba2IhmpMZaJIAtCqmkC5qRZL47tQUBfSGantDMt1nNeRL29NAp0LqUVpEjGrwSDDJBtsBnFXlehJdW6902Htbudui220pD1/THnUCbFvcbacXsVJyrCnYsysrqMUfWg0c2lYjbkZz6P4WB1GeKarUPI0V5Xp6TqqQUTbB+c1j9GExY5G8VJK5MzLLTmiUWG5aldLPEVUlZOq1ZYoHhWcaFOxPw74eUpQkWMIcVwA9fUCqyROJRVt4RLzMjlGU7EioJF046bY4MOWK0TprMJeKFial0PsOy+YwdstOKtD25NpJPSPOkTLvsYZZiw2AsoTpcVpjfHJnfDJuuFkmv1GUtXCywfjMrU8hLom25eaw424sjRrOhcJBmC+LlOU6qitUlO5r3l4Nr0VBcWUXkieVmwvWag+vFcBlZEmwj81lRtl9C+9hE+CXMcIs5wrXmOOChcFr113h25oCHHIPXYjRpf7d1PxaPuv+6df9PyU+35QMOAAAkAAAAMAEAAJMDAACqBQAAXwIAABMCAAAFAgAAAAAAAAEAAAACAAAAGAAAALMHAAA1CQAApwoAAH4BAABuAQAAfAEAABsAAAAFAAAAtdox0rMFAAAAtdoy0rMFAAAAtdoz0rM=";
					Map map = new HashMap();
					map.put("template", templatestr);
					form.setReturn(map);
		}
	}

	/**
	 * 加载底稿以及模板
	 * 
	 * @param form
	 * @param bus
	 */
	private void loadPriReport(AbstractForm form, DataMsgBus bus) {
		// 报表类型
		String iType = bus.getString("iType");
		// A present iType picks the report by industry code and report type; when iType is absent
		// the report is picked by cGUID through reportsql.
		if (iType != null) {

			// 获取当前行业编号
			String tradecode = getDbService().getStringResult(
					createSqlWithId("prireport.tradecode").getRawSql(), null);
			// The industry code comes from the prireport.tradecode SQL; with no result, loading
			// stops with re.import2.
			if (tradecode == null) {
				throw new CodeException("re.import2");
			}
			// The code is placed on the bus so the loadreport SQL can bind it together with iType.
			bus.send("tradecode", tradecode);
			// 根据当前行业编号和报表类型获得当前报表
			Eso eso = createSqlWithId("prireport.loadreport").getEso(bus);
			List list = getDbService().executeQuery(eso);
			// With zero or several matching rows, a message is shown and the method returns early,
			// skipping the defaults, the lists and setRtn below.
			if (list == null || list.size() == 0) {
				form.sendMessage("当前行业下报表尚未导入或已被删除,请重新导入！");
				return;
			}
			if (list.size() > 1) {
				form.sendMessage("同一行业类型和报表类型有多张报表！");
				return;
			}
			Map map = (Map) list.get(0);

			if (map == null) {
				throw new CodeException("re.tradereport");
			}
			// Every column of the row is copied onto the bus, which is how setRtn later finds
			// fields such as cRptBuf and cReportName.
			Set keySet = map.keySet();
			for (Object key : keySet) {
				bus.send(key.toString(), map.get(key));
			}
			// iType "0", "1" and "2" title the form as balance sheet, income statement and cash
			// flow statement; any other value leaves the title unchanged.
			if ("0".equals(iType)) {
				form.setFormTitle("资产负债表");
			} else if ("1".equals(iType)) {
				form.setFormTitle("利润表");
			} else if ("2".equals(iType)) {
				form.setFormTitle("现金流量表");
			}
		} else {
			// A blank cGUID sends an empty cRptBuf, so the client opens an empty report.
			if (StringUtils.isBlank(bus.getString("cGUID"))) {
				bus.send("cRptBuf", "");
			} else {
				// 根据guid找到对应表
				Eso eso = reportsql.getEso(bus);
				Map oneRecorder = getDbService().getOneRecorder(eso.getSql(),
						eso.getParams());
				// When no record matches, the bus is left as it was and loading still goes on to
				// the defaults and lists.
				if (oneRecorder != null && !oneRecorder.isEmpty()) {
					Set keySet = oneRecorder.keySet();
					for (Object key : keySet) {
						bus.send(key.toString(), oneRecorder.get(key));
					}
					// The record must hold cReportName. Angle brackets are escaped before it
					// becomes the title, so "A<B" shows as "A&lt;B".
					form.setFormTitle(oneRecorder.get("cReportName").toString().replace("<", "&lt;").replace(">", "&gt;").replace("'", "&acute"));
				}
			}

		}
		// Defaults are filled only when neither the request nor the loaded record supplied
		// iRptYear, so a stored report keeps its own period settings.
		if (StringUtils.isBlank(bus.getString("iRptYear"))) {
			initParam(bus);
		}

		// The formula and variable lists are rebuilt on every load, so they reflect what the
		// formulaForge bean holds at that moment.
		initCellFunction(bus);
		initReportvar(bus);

		setRtn(form, bus);

	}

	/**
	 * 加载历史底稿
	 * @param form
	 * @param bus
	 */
	private void loadHistoryReport(AbstractForm form, DataMsgBus bus) {
			// Follows the cGUID branch of loadPriReport, except that it reads through
			// historyreportsql and has no report-type branch.
			if (StringUtils.isBlank(bus.getString("cGUID"))) {
				bus.send("cRptBuf", "");
			} else {
				// 根据guid找到对应表
				Eso eso = historyreportsql.getEso(bus);
				Map oneRecorder = getDbService().getOneRecorder(eso.getSql(),
						eso.getParams());
				if (oneRecorder != null && !oneRecorder.isEmpty()) {
					Set keySet = oneRecorder.keySet();
					for (Object key : keySet) {
						bus.send(key.toString(), oneRecorder.get(key));
					}
					// The title is escaped the same way as in loadPriReport, so "A<B" shows as
					// "A&lt;B".
					form.setFormTitle(oneRecorder.get("cReportName").toString().replace("<", "&lt;").replace(">", "&gt;").replace("'", "&acute"));
				}
			}
			
		
		if (StringUtils.isBlank(bus.getString("iRptYear"))) {
			initParam(bus);
		}

		initCellFunction(bus);
		initReportvar(bus);

		setRtn(form, bus);
		
	}
	
	
	// Gathers the bus values the client needs into one map; a key absent from the bus is stored
	// with whatever bus.get returns for it.
	private void setRtn(AbstractForm form, DataMsgBus bus) {
		Map map = new HashMap();
		map.put("cCurrencyID", bus.get("cCurrencyID"));
		map.put("iRptYear", bus.get("iRptYear"));
		map.put("iEndPeriod", bus.get("iEndPeriod"));
		map.put("iStartPeriod", bus.get("iStartPeriod"));
		map.put("dEndDate", bus.get("dEndDate"));
		map.put("dStartDate", bus.get("dStartDate"));
		map.put("bChecked", bus.get("bChecked"));
		map.put("cellfunction", bus.get("cellfunction"));
		map.put("reportvar", bus.get("reportvar"));
		map.put("cRptBuf", bus.get("cRptBuf"));
		map.put("cPath", bus.get("cPath"));
		map.put("bChecked", bus.get("bChecked"));
		map.put("cReportName", bus.get("cReportName"));
		map.put("cGUID", bus.get("cGUID"));
		map.put("bIncludeVoucher", bus.get("bIncludeVoucher"));
		map.put("bDataConvert", bus.get("bDataConvert"));
		map.put("iConvertRatio", bus.get("iConvertRatio"));
		map.put("bDecimalDigit", bus.get("bDecimalDigit"));
		map.put("cInquireMode", bus.get("cInquireMode"));
		map.put("iDecimalDigit", bus.get("iDecimalDigit"));
		form.setReturn(map);
		
	}

	/**
	 * 初始化公式
	 * 
	 * @param bus
	 */
	private void initCellFunction(DataMsgBus bus) {
		// Joins each registered formula's cell-function text with ";", so two formulas "A" and "B"
		// give "A;B" and an empty list gives "".
		ArrayList formulas = ((FormulaForge) Context.getBean("formulaForge"))
				.getFormulas();
		String[] functions = new String[formulas.size()];
		for (int i = 0; i < formulas.size(); i++) {
			functions[i] = ((BasicFormula) formulas.get(i)).getCellfunction();
		}
		bus.send("cellfunction", StringUtils.join(functions, ";"));
	}

	/**
	 * 初始化变量
	 * 
	 * @param bus
	 */
	private void initReportvar(DataMsgBus bus) {
		// Joins the ids of the registered report variables with ";", the same way the cell
		// functions are joined.
		ArrayList reportvar = ((FormulaForge) Context.getBean("formulaForge"))
				.getReportvar();
		String[] varIds = new String[reportvar.size()];
		for (int i = 0; i < reportvar.size(); i++) {
			varIds[i] = ((IReportVar) reportvar.get(i)).getId();
		}
		bus.send("reportvar", StringUtils.join(varIds, ";"));
	}

	/**
	 * 初始化参数
	 */
	private void initParam(DataMsgBus bus) {
		// The accounting year and month come from the general-ledger row of co_sysinit; without
		// that row, ReportUtil.getPeriod and the current calendar year are used instead.
		Calendar c = Calendar.getInstance();
		// 会计期间
		Map oneRecorder = getDbService().getOneRecorder(
				"select iYear,iMonth from co_sysinit where csubsyscode='gl'");
		String period = "";
		String ryear = "";
		if (oneRecorder == null) {
			period = ReportUtil.getPeriod();
			ryear = c.get(Calendar.YEAR) + "";
		} else {
			period = oneRecorder.get("iMonth") + "";
			ryear = oneRecorder.get("iYear") + "";
		}
		// The day is set to 1 before the month changes, so a current day such as 31 cannot spill
		// into the next month. Example: period "2" and year 2024 give an end date of Feb 29 and a
		// start date of Feb 1.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, Integer.parseInt(ryear));
		// Calendar months are zero-based, hence the minus one; a period that is not an integer
		// throws NumberFormatException.
		c.set(Calendar.MONTH, Integer.parseInt(period) - 1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		String dEndDate = ReportUtil.dateToStr(c.getTime());
		c.set(Calendar.DATE, 1);
		String dStartDate = ReportUtil.dateToStr(c.getTime());
		// 本位币

		String cCurrencyID = getDbService().getStringResult(
				createSqlWithId("parameter.nativeCurrency").getSql(), null);
		// A missing native currency is sent as an empty string rather than null.
		bus.send("cCurrencyID", cCurrencyID == null ? "" : cCurrencyID);

		// The year is sent as a number read back from the calendar, while the period is sent as
		// text; the start and end periods are the same single month.
		bus.send("iRptYear", c.get(Calendar.YEAR));
		bus.send("iEndPeriod", period);
		bus.send("iStartPeriod", period);
		bus.send("dEndDate", dEndDate);
		bus.send("dStartDate", dStartDate);
		bus.send("bChecked", "0");

	}

	// Blank values are ignored, keys match without regard to case, and unknown keys are ignored.
	public void setValue(String key, String value) {
		if (StringUtils.isBlank(value)) {
			return;
		}
		if ("reportsql".equalsIgnoreCase(key)) {
			this.reportsql = createSql(value);
		}else if ("reportsqlid".equalsIgnoreCase(key)) {
			this.reportsql = createSqlWithId(value);
		} else if ("historyreportsql".equalsIgnoreCase(key)) {
			this.historyreportsql = createSql(value);
		}

	}

	public void mountPlugin(Object object) {
		// The IDoResult check comes first, so an object implementing both interfaces becomes only
		// the result handler, and each later IDoResult replaces the earlier one.
		if (object instanceof IDoResult) {
			this.doResult = (IDoResult) object;
		} else if(object instanceof IBeforeAction){
			beforeActions.add((IBeforeAction)object);
		}

	}

}
