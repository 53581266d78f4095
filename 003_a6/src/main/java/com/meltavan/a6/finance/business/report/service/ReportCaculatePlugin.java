/*
 * Handles a report form submit by building a Report from the bus's "report" map and running the
 * step named by the bus's current action. "evaluate" evaluates one cell. "reportcalculate"
 * compiles and calculates the whole report, then checks it against rules stored in RE_Report_Rule.
 * "confirm" marks the report confirmed and recalculates from one cell's dependants. The report is
 * handed back to the form in a one-element list. The finally block clears the AcctInfoThread
 * holder whether or not the step succeeded.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.formula.service.FormulaRegistor;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ReportCaculatePlugin extends SqlPlugin implements SubmitListener {

	private static final String COMPARE = "icompileflag";
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		// Any exception goes on to the caller, which shows it; no return list is set then.
		try {
			FormulaRegistor.regAllFormula();
			Map map = bus.getMapObject("report");
			ReportFactory reportFac = new ReportFactory();
			Report report = reportFac.buildReport(map);
			// The SQL and program formula maps start empty on each submit before any compile step
			// runs.
			report.setSqlformula(new HashMap());
			report.setProgrameformula(new HashMap());

			List list = new ArrayList();
			// An action matching none of the three names still returns the built report,
			// uncompiled and uncalculated.
			if (bus.getCurrentAction().equals("evaluate")) {
				this.cellEvaluate(report, bus);
			} else if (bus.getCurrentAction().equals("reportcalculate")) {
				report.compile();
				report.calculate();
				// Rules are checked only after calculate, so their formulas are evaluated against
				// the calculated report.
				this.checkRegular(report);
			} else if (bus.getCurrentAction().equals("confirm")) {
				// The confirm flag is set before compile, so compile already sees the report as
				// confirmed.
				report.setConfirm(true);
				report.compile();
				this.cellConfirm(report, bus);
			}

			list.add(report);
			form.setReturn(list);

		} catch (Exception e) {
			throw e;
		} finally {
			AcctInfoThread.getAcctThread().remove();
		}

	}

	
	
	/**
	 * 审核逻辑
	 * @param report
	 */
	private void checkRegular(Report report) {
		//返回界面的提示信息
		Map<String, String> resultMap = new HashMap<String, String>();
		//第一个返回值 信息提示
		String alertInfo = "";
		
		DbSvr db = DbSvr.getDbService(null);
		// Rules match by report guid or report name, with the highest icheckstep first, so
		// blocking rules (1) are checked before prompt-only rules (0).
		String sql = "select * from RE_Report_Rule where creportguid =? or  creportname=? order by icheckstep desc";
		List<Map> list = db.getListResult(sql, new Object[]{report.getParams().getCguid(),report.getParams().getCreportname()});
		// Defaults to "1". After the loop it holds the step of the last rule read, and that value
		// decides at the later check whether a rule line is written.
		String iCheckStep = "1";
		if (list != null && !list.isEmpty()) {
			for (Map dbMap : list) {
				String cLeftRule = MapUtils.getString(dbMap, "cleftrule");
				String cRightRule = MapUtils.getString(dbMap, "crightrule");
				//审核标记 数据库返回值为String 
				iCheckStep = MapUtils.getString(dbMap, "icheckstep");

				// 计算公式左边 获得数值
				CalculateFormula cal = new CalculateFormula(cLeftRule, report);
				Object left_Res = null;
				try {
					left_Res = cal.calculate();
				} catch (Exception e) {
					alertInfo += cLeftRule + "公式计算出错;";
					// A formula error on either side stops checking all remaining rules.
					break;
				}

				// 计算公式右边 获得数值
				cal = new CalculateFormula(cRightRule, report);
				Object right_Res = null;
				try {
					right_Res = cal.calculate();
				} catch (Exception e) {
					alertInfo += cRightRule + "公式计算出错;";
					break;
				}

			    //比较符
				String iCompileFlag = MapUtils.getString(dbMap,
						"icompileflag");
				// Unlisted codes fall back to "=". A null or non-numeric icompileflag makes
				// parseInt throw, and the exception goes on from doSubmitAction to the caller.
				switch (Integer.parseInt(iCompileFlag)) {
				case 0:
					iCompileFlag = "=";
					break;
				case 1:
					iCompileFlag = ">";
					break;
				case 2:
					iCompileFlag = "<";
					break;
				case 3:
					iCompileFlag = ">=";
					break;
				case 4:
					iCompileFlag = "<=";
					break;
				default:
					iCompileFlag = "=";
					break;
				}

				// Only two numeric results are compared. Any other result adds an error text and
				// stops the loop.
				if (Number.class.isInstance(left_Res)
						&& Number.class.isInstance(right_Res)) {

					// For example, left 100, right 90 and flag ">=" give the formula
					// "if(100>=90,1,0)".
					cal = new CalculateFormula("if(" + left_Res + iCompileFlag
							+ right_Res + ",1,0)", report);
					// 审核信息
					try {

						String result = cal.calculate().toString();
						// The rule fails only when the result prints exactly "0E-9". Any other
						// string, such as a 1 result, counts as passed and goes on to the next
						// rule.
						if("0E-9".equals(result)){
							// 计步(1:阻断错误;0:提示错误;)
							if ("1".equals(MapUtils.getString(dbMap,"icheckstep"))) {
								// 删除RE_Report_History 历史数据								
								SqlInfo delSqlInfo = db.getSQLInfo("rule.deletereport");
								// For a blocking rule, the "rule.deletereport" statement runs with
								// the report's params before the rule's note is added.
								db.execute(delSqlInfo.getEso(ReportParams.getParamsMap(report.getParams())));
								
								// 返回RE_Report_Rule_Line的cprompt 一条信息
								alertInfo += MapUtils.getString(dbMap, "cnote");
								
							} else {
								alertInfo += MapUtils.getString(dbMap, "cnote");
							}
							
							
						} else {
							// 规则通过，继续校验下一条
							continue;
						}


					} catch (Exception e) {

						alertInfo += left_Res + iCompileFlag + right_Res
								+ "报表规则计算出错;";

					}
					// Reached only by a failing rule or a comparison error, so alertInfo holds the
					// message of at most one rule.
					break;
				}else{
					alertInfo += left_Res + iCompileFlag
					+ right_Res + "报表规则计算出错;";
					break;
				}

			}
			
			// A rule line is stored only when the last rule read has step "0". This also happens
			// when every rule passed, and cprompt is then empty. Existing lines for the same
			// report name and period are deleted first, so one line remains.
			if("0".equals(iCheckStep)){
				// 如果报表规则验证出错 向RE_Report_Rule_Line 添加RE_Report_Rule 的错误验证信息
				SqlInfo sqlInfo = new SqlInfo("delete RE_Report_Rule_Line where creportname={creportname} and irptyear={irptyear} and istartperiod={istartperiod} and iendperiod={iendperiod} and dstartdate={dstartdate} and denddate={denddate} ");
				Map insertMap = new HashMap();
				insertMap.put("cguid", SimpleKey.getInstance().genKey());
				//错误级别
				insertMap.put("icheckstep", iCheckStep);
				//报表id
				insertMap.put("creportguid", report.getParams().getCguid());
				//报表名称、
				insertMap.put("creportname", report.getParams().getCreportname());
				// 填入cprompt 一条提示信息
				insertMap.put("cprompt",alertInfo);
				insertMap.put("irptyear",report.getParams().getIrptyear());
				insertMap.put("istartperiod",report.getParams().getIstartperiod());
				insertMap.put("iendperiod",report.getParams().getIendperiod());
				insertMap.put("dstartdate",report.getParams().getDstartdate());
				insertMap.put("denddate",report.getParams().getDenddate());
				
				db.execute(sqlInfo.getEso(insertMap));
				
				sqlInfo = new SqlInfo("insert into RE_Report_Rule_Line (cguid,creportguid,creportname,cprompt,icheckstep,irptyear,istartperiod,iendperiod,dstartdate,denddate) values ({cguid},{creportguid},{creportname},{cprompt},{icheckstep},{irptyear},{istartperiod},{iendperiod},{dstartdate},{denddate})");
				db.execute(sqlInfo.getEso(insertMap));
			}
		
			
			// An empty alert is replaced by the success message.
			if(StringUtils.isBlank(alertInfo)){
				alertInfo = "计算成功!";
			}
			resultMap.put("alertInfo", alertInfo);
			// resultMap gets entries only in this branch. With no rules, the report receives an
			// empty map.
			resultMap.put("iCheckStep", iCheckStep);
		}else{
			// With no rules, the history row for the same report name and period is looked up.
			// Rule lines of both that history guid and the current report id are then deleted.
			String checkSql = "select cguid from re_reporthistory where creportname=? and istartperiod=? and iendperiod=?";

			String historyReportGUId = db.getStringResult(checkSql, new Object[]{report.getParams().getCreportname(),report.getParams().getIstartperiod(),report.getParams().getIendperiod()});
			if(StringUtils.isNotBlank(historyReportGUId)){
				SqlInfo delInfo = new SqlInfo("delete from re_report_rule_line where creportguid in({historyguid},{reportguid})");
				Map delMap = new HashMap();
				delMap.put("historyguid", historyReportGUId);
				delMap.put("reportguid", report.getId());
				db.execute(delInfo.getEso(delMap));
			}
			

		}
		// 向实体插入信息
		report.getDefineMap().put("alertInfo", resultMap);

	}

	/**
	 * The cell is flagged "1" and its children and dependent cells are compiled with "11". The
	 * whole report is then recalculated.
	 */
	private void cellConfirm(Report report, DataMsgBus bus) {

		String cellId = bus.getString("cellid");
		Cell cell = report.getCell(cellId);
		cell.setCompileFlag("1");
		cell.compileChilds(report, "11");
		cell.compileDcells(report, "11");
		report.calculate();

	}

	/**
	 * Compiles the cell and its dependent cells, then evaluates the report's SQL formulas against
	 * the bus. Only after that are the cell itself evaluated and formatted.
	 */
	private void cellEvaluate(Report report, DataMsgBus bus) {

		String cellId = bus.getString("cellid");
		Cell cell = report.getCell(cellId);
		cell.compile(report);
		cell.compileDcells(report);
		report.evalueSqlFormula(bus);
		cell.evaluate(report);
		cell.format(report);
	}

}
