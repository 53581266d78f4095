/*
 * Saves a report template and the report built from it in one transaction. A user's cells can
 * arrive over several submits and are buffered until the last one. doSave then puts derived
 * parameters, dates, user and labels on the message bus and refuses a report that is already
 * audited. It deletes the old cell and formula rows, writes the template, report, formula and cell
 * rows, and copies every cell into history. Table names, field lists and SQL come from setValue,
 * and hooks come from mountPlugin. After saving, the template id and report id are each added to a
 * permission list if they are missing.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.db.AbstractTransactionPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SQLTypeMapping;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.db.TableInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.FormulaUnit;
import com.meltavan.u3.finance.re.Report;
import com.meltavan.u3.finance.re.util.DbUtil;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.BadSqlGrammarException;

public class ReportSavePlugin extends AbstractTransactionPlugin implements ExtendPoint {

	/**
	 * Hooks run in mount order before any delete or write. The first one that returns false ends
	 * the save with nothing written. Stays null until mountPlugin adds one.
	 */
	protected List<IBeforeAction> beforesave = null;

	/**
	 * Listeners run after all rows and history cells are written, and before the permission lists
	 * are updated.
	 */
	protected List<SubmitListener> aftersave = null;

	/**
	 * Template table with comma-split column lists for insert, for update, and for the update's
	 * key condition.
	 */
	private String templateTable;
	private String[] templateInsFields;
	private String[] templateUpdFields;
	private String[] templateKeyFields;
	
	private String cellTable;
	private String[] cellFields;
	
	private String formulaTable;
	private String[] formulaFields;
	
	/**
	 * Both delete statements are evaluated against the bus before any insert, so a re-save
	 * replaces the detail rows instead of adding to them.
	 */
	private SqlInfo deleteCellSql;
	
	private SqlInfo deleteFormulaSql;
	
	/**
	 * Finds an existing report row. Its bChecked column can block the save, and its cGUID chooses
	 * which report row is updated.
	 */
	private SqlInfo matchSql;
	
	/**
	 * Report table and its column lists. Values are read from the reportvalue map built by
	 * setReport, not from the bus.
	 */
	private String reportTable;
	private String[] reportUpdFields;
	private String[] reportInsFields;
	private String[] reportKeyFields;

	/**
	 * Static buffer shared by every instance and thread, keyed by the current user's id. It holds
	 * cells of a chunked upload until the "end" chunk arrives, and all access synchronizes on the
	 * map itself.
	 */
	private static final Map<String,List<Map<String,Object>>> userCellsLists = new HashMap<String,List<Map<String,Object>>>();
	private static String userReportname = "";
	private static boolean sumitTimes = false;
	
	/**
	 * Any non-blank cellsFlag other than "end" only buffers celllist and returns without saving.
	 * "end" appends the last chunk and replaces celllist with the whole buffer. Example: flags
	 * part, part, end with 500, 500 and 200 cells give one save of 1200 cells.
	 */
	public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
		try {
			// cells may arrive in several chunks; collect them until the "end" chunk
			String flag = bus.getString("cellsFlag");
			if(StringUtils.isNotBlank(flag)){
				List<Map<String,Object>> cells = bus.getList("celllist");
				String cellsKey = SecurityService.getId();
				synchronized(userCellsLists){
					List<Map<String,Object>> pending = userCellsLists.get(cellsKey);
					if(pending == null){
						pending = new ArrayList<Map<String,Object>>();
						userCellsLists.put(cellsKey, pending);
					}
					if("end".equals(flag)){
						pending.addAll(cells);
						bus.put("celllist", pending);
						// Dropping the entry makes the user's next upload start from an empty
						// buffer.
						userCellsLists.remove(cellsKey);
					}else{
						pending.addAll(cells);
						return;
					}
				}
			}
			doSave(form, bus);
		}catch(BadSqlGrammarException e){
			throw new BusinessException("登陆超时，保存失败!");
		}catch(BusinessException e){
			throw e;
		} catch (Exception e) {
			throw new BusinessException("报表内容设置过多，保存失败！");
		}
	}

	/**
	 * setParams and setDateAndUser must run first, because matchSql, setReport and the delete
	 * statements read the cGUID, dates and periods they put on the bus.
	 */
	public void doSave(AbstractForm form, DataMsgBus bus) {
		//准备各种需要的数据
		setParams(bus);
		// A blank cGUID means a new template: a key is generated and cCreator is set, which later
		// chooses insert over update.
		setDateAndUser(bus);

		Eso pEso= matchSql.getEso(bus);
		Map<String,Object> data = getDbService().getOneRecorder(pEso.getSql(),pEso.getParams());
		if(data!=null){
			Number audit_flag = (Number) data.get("bChecked");
			// An audited report (bChecked equal to 1) gets a message, and nothing is deleted or
			// written.
			if(audit_flag!=null&&audit_flag.intValue()==1){
				form.sendMessage("报表已审核，不能保存！");
				return;
			}
			// Stored as cReportGUID so that setReport carries it into reportvalue.cGUID and
			// createReportDvo updates this row.
			bus.send("cReportGUID", data.get("cGUID").toString());
		}
		
		// setLabels can throw on over-long labels before any hook or write runs.
		setLabels(bus);
		setReport(bus);
		//按钮前的事件接口
		if(beforesave!=null&&!beforesave.isEmpty()){
			for(IBeforeAction action: beforesave){
				boolean isAllowdo = action.doBeforeAction(bus);
				if(!isAllowdo){
					return;
				}
			}
		}
		
		//删除之前的内容明细
		Eso eso = deleteCellSql.getEso(bus);
		// Old cell and formula rows are removed before the inserts below.
		getDbService().update(eso.getSql(), eso.getParams());
		eso = deleteFormulaSql.getEso(bus);
		getDbService().update(eso.getSql(), eso.getParams());
		//生成报表对象
		Eso main_dvo = null;
		// Only setDateAndUser sets cCreator, and only for a new template, so a non-blank value
		// here means insert.
		if(StringUtils.isNotBlank(bus.getString("cCreator"))){
			main_dvo = insertMainDvo(bus);
		}else{
			main_dvo = updateMainDvo(bus);
		}
		// Formulas and cells are read from the bus as ready-made row maps. When neither is
		// present, both lists are empty and no batch runs.
		List<Eso> programeformula_dvos = createFormulaDvos(bus);//编程
		List<Eso> cell_dvos = createCellDvos(bus);
		//处理新增还是修改的问题
		Eso reportEso = createReportDvo(bus);
		

		//先存后台
		if(main_dvo!=null){
			// The template row is written first, then the report row, then the formula and cell
			// batches.
			getDbService().execute(main_dvo);
		}
		if(reportEso != null){
			getDbService().execute(reportEso);
		}
		if(programeformula_dvos!=null&&!programeformula_dvos.isEmpty()){
			getDbService().batchExecute(programeformula_dvos);
		}
		if(!cell_dvos.isEmpty()){
			getDbService().batchExecute(cell_dvos);
		}
		
		//保存明细
		saveHistoryCell(bus);
		//按钮操作结束后的接口事件
		if(aftersave!=null&&!aftersave.isEmpty()){
			for(SubmitListener listener:aftersave){
				listener.doSubmitAction(form, bus);
			}
		}
		/**
		 * 检查是否隶属于新增的报表类别,若是,添加到授权表
		 */
		String rptPermissions = getDbService().queryForString("prireport.getPermission", bus);
		// The permission value is a comma-separated id string, and wrapping both sides in commas
		// matches whole ids only. Example: "a1,b2" with id "a" gives ",a1,b2," which lacks ",a,",
		// so it becomes "a1,b2,a". A null result leaves permissions unchanged.
		if(rptPermissions != null){
			boolean matches = ("," + rptPermissions + ",").contains("," + bus.getString("cGUID") + ",");
			if(!matches){
				rptPermissions += "," + bus.getString("cGUID");
				bus.send("rptPermissions",rptPermissions);
				getDbService().execute("prireport.updatePermission",bus);
			}
		}
		// The same whole-id check and append, this time for the report id in the history
		// permission list.
		String dataitem = getDbService().queryForString("historyreport.getPermission", bus);
		Map reportvalue = (Map) bus.getValue("reportvalue");
		// This is never null here, because createReportDvo fills in a generated key when it was
		// missing.
		String cReportId = (String) reportvalue.get("cGUID");
		if(dataitem != null){
			boolean matches = ("," + dataitem + ",").contains("," + cReportId + ",");
			if(!matches){
				dataitem += "," + cReportId;
				bus.send("hisDataItem", dataitem);
				getDbService().execute("historyreport.updatePermission",bus);
			}
		}
				
		
	}
	
	/**
	 * Replaces the report's history cells: it deletes by cHistoryReportId, then inserts one row
	 * per celllist entry, each with a new cGUID. One map is reused for every row, so
	 * cHistoryReportId stays set from the delete and the other columns are overwritten each time.
	 * An empty celllist leaves the report with no history cells.
	 */
	private void saveHistoryCell(DataMsgBus bus){
		Map value = (Map) bus.getValue("reportvalue");
		String cReportId = (String) value.get("cGUID");
		String[] delFields = new String[] { "cHistoryReportId" };
		Map map = new HashMap();
		map.put("cHistoryReportId", cReportId);
		DbUtil.delete("re_historycell", delFields, map);
		String[] cellFields = new String[] { "cGUID", "cHistoryReportId","cCellId", "cData", "col", "row", "sheet", "note", "formulaFlag", "formula" };
		List<Map> celllist = (List<Map>) bus.getList("celllist");
		for (int i = 0; i < celllist.size(); i++) {
			Map cell = celllist.get(i);
			map.put("cGUID",SimpleKey.getInstance().genKey());
			map.put("cCellId", cell.get("cCellId"));
			map.put("cData", cell.get("cData"));
			map.put("sheet", cell.get("sheet"));
			map.put("col", cell.get("col"));
			map.put("row", cell.get("row"));
			map.put("note", cell.get("note"));
			map.put("formula", cell.get("formula"));
			map.put("formulaFlag", cell.get("formulaFlag"));
			DbUtil.insert("re_historycell", cellFields, map);
		}
	}

	/**
	 * Chooses between insert and update by reportvalue.cGUID. Null, when matchSql found no report,
	 * generates a key, writes it back into reportvalue for later steps and inserts
	 * reportInsFields. Otherwise it updates reportUpdFields where reportKeyFields match.
	 */
	private Eso createReportDvo(DataMsgBus bus) {
		Map reportvalue = (Map) bus.getValue("reportvalue");
		String cGUID = (String) reportvalue.get("cGUID");
		if(cGUID == null){			
			String cReportId = SimpleKey.getInstance().genKey();
			reportvalue.put("cGUID", cReportId);
			TableInfo t = TableInfo.getTableInfo(reportTable, getDbService());
			Crud c = new Crud(reportTable);
			// defineParams returns the values at index 0 and the SQL types at index 1, both in
			// field-list order.
			Object[] pi = SQLTypeMapping.defineParams(t,reportInsFields,reportvalue);
			c.define(reportInsFields, (Object[]) pi[0], (int[]) pi[1]);
			return c.getInsertEso();
		}else{			
			reportvalue.put("cGUID", cGUID);
			TableInfo t = TableInfo.getTableInfo(reportTable, getDbService());
			Crud c = new Crud(reportTable);
			Object[] pi = SQLTypeMapping.defineParams(t,reportKeyFields,reportvalue);
			c.defineCondition(reportKeyFields, (Object[]) pi[0], (int[]) pi[1]);
			pi = SQLTypeMapping.defineParams(t,reportUpdFields,reportvalue);
			c.define(reportUpdFields, (Object[]) pi[0], (int[]) pi[1]);
			return c.getUpdateEso();
		}
	}

	/**
	 * Builds one insert per formula map, with values typed by batchDefine against formulaTable. A
	 * null or empty formulas value gives an empty list.
	 */
	private List<Eso> createFormulaDvos(DataMsgBus bus) {
		List<Eso> result = new ArrayList<Eso>();
		List formulas = (List) bus.getValue("formulas");
		if(formulas!=null&&!formulas.isEmpty()){
			List<Object[]> lp = SQLTypeMapping.batchDefine(formulaTable, formulaFields,formulas,getDbService());
			 Crud c;
			 for(Object[] params: lp){
				 c= new Crud(formulaTable);
				 c.define(formulaFields,(Object[]) params[0],(int[]) params[1]);
				 result.add(c.getInsertEso(false));
			 }
		}
		return result;
	}

	/**
	 * Same as the formula rows, but for the cells value and cellTable with cellFields.
	 */
	private List<Eso> createCellDvos(DataMsgBus bus) {
		List<Eso> result = new ArrayList<Eso>();
		List cells = (List) bus.getValue("cells");
		if(cells!=null&&!cells.isEmpty()){
			List<Object[]> lp = SQLTypeMapping.batchDefine(cellTable, cellFields, cells,getDbService());
			 Crud c;
			 for(Object[] params: lp){
				 c= new Crud(cellTable);
				 c.define(cellFields,(Object[]) params[0],(int[]) params[1]);
				 result.add(c.getInsertEso(false));
			 }
		}
		return result;
	}

	/**
	 * Template insert values are read straight from bus keys named as in templateInsFields.
	 */
	private Eso insertMainDvo(DataMsgBus bus) {
		Crud c = new Crud(templateTable);
		Object[] pi = SQLTypeMapping.defineParams(templateTable, templateInsFields, bus,getDbService());
		c.define(templateInsFields, (Object[]) pi[0], (int[]) pi[1]);
		return c.getInsertEso();
	}

	/**
	 * The condition uses templateKeyFields and the new values use templateUpdFields, both read
	 * from the bus.
	 */
	private Eso updateMainDvo(DataMsgBus bus) {
		Crud c = new Crud(templateTable);
		Object[] pi = SQLTypeMapping.defineParams(templateTable, templateKeyFields, bus,getDbService());
		c.defineCondition(templateKeyFields, (Object[]) pi[0], (int[]) pi[1]);
		pi = SQLTypeMapping.defineParams(templateTable, templateUpdFields, bus,getDbService());
		c.define(templateUpdFields, (Object[]) pi[0], (int[]) pi[1]);
		return c.getUpdateEso();
	}

	/**
	 * Blank values are ignored, so an earlier setting stays. Values are trimmed, and keys through
	 * deleteFormulaSql match case-insensitively while the last five must match exactly. Each
	 * delete has an id form and a raw-SQL form that set the same field, and the one applied last
	 * wins.
	 */
	public void setValue(String key, String value) {
		if(StringUtils.isBlank(value)) return;
		value = value.trim();
		if("templateTable".equalsIgnoreCase(key)){
			this.templateTable = value;
		}else if("templateInsFields".equalsIgnoreCase(key)){
			this.templateInsFields = CsUtil.splitString(value);
		}else if("templateUpdFields".equalsIgnoreCase(key)){
			this.templateUpdFields = CsUtil.splitString(value);
		}else if("templateKeyFields".equalsIgnoreCase(key)){
			this.templateKeyFields = CsUtil.splitString(value);
		}else if("cellTable".equalsIgnoreCase(key)){
			this.cellTable = value;
		}else if("cellFields".equalsIgnoreCase(key)){
			this.cellFields = CsUtil.splitString(value);
		}else if("formulaTable".equalsIgnoreCase(key)){
			this.formulaTable = value;
		}else if("formulaFields".equalsIgnoreCase(key)){
			this.formulaFields = CsUtil.splitString(value);
		}else if("deleteCellSqlId".equalsIgnoreCase(key)){
			deleteCellSql = createSqlWithId(value);
		}else if("deleteCellSql".equalsIgnoreCase(key)){
			deleteCellSql = createSql(value);
		}else if("deleteFormulaSqlId".equalsIgnoreCase(key)){
			deleteFormulaSql = createSqlWithId(value);
		}else if("deleteFormulaSql".equalsIgnoreCase(key)){
			deleteFormulaSql = createSql(value);
		}else if("matchSql".equals(key)){
			matchSql = createSql(value);
		}else if("reportUpdFields".equals(key)){
			this.reportUpdFields = CsUtil.splitString(value);
		}else if("reportInsFields".equals(key)){
			this.reportInsFields = CsUtil.splitString(value);
		}else if("reportTable".equals(key)){
			this.reportTable = value;
		}else if("reportKeyFields".equals(key)){
			this.reportKeyFields = CsUtil.splitString(value);
		}

	}


	/**
	 * Copies every entry of the params map onto the bus, so params must be present. It then makes
	 * dates and periods agree: mode "M" computes dates from the year and periods, and any other
	 * mode derives the periods from the dates.
	 */
	private void setParams(DataMsgBus bus) {
		Map params = (Map) bus.getValue("params");
		Set<String> keys = params.keySet();
		for(String key: keys){
			bus.send(key, params.get(key));
		}
		// iReportType is also exposed as iType.
		bus.send("iType", bus.getValue("iReportType"));
		if("M".equals(bus.getString("cInquireMode"))){
			String iRptYear = bus.getString("iRptYear");
			String iStartPeriod = bus.getString("iStartPeriod");
			String iEndPeriod = bus.getString("iEndPeriod");
			String dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod);
			String dEndDate = ReportUtil.getPeriodLastDay(iRptYear, iEndPeriod);
			bus.send("dStartDate",dStartDate);
			bus.send("dEndDate",dEndDate);
		}else{
			String dStartDate = bus.getString("dStartDate");
			String dEndDate = bus.getString("dEndDate");
			String iRptYear = bus.getString("iRptYear");
			String iStartPeriod = ReportUtil.getPeriodFromDate(dStartDate);
			String iEndPeriod = ReportUtil.getPeriodFromDate(dEndDate);
			bus.send("iRptYear", iRptYear);
			bus.send("iStartPeriod", iStartPeriod);
			bus.send("iEndPeriod", iEndPeriod);
		}
	}
	
	/**
	 * Sets the modification time to now and records the current user as creator for a new template
	 * or as mender otherwise. A new template gets two log entries.
	 */
	private void setDateAndUser(DataMsgBus bus){
		String cGUID = bus.getString("cGUID");
		bus.send("dMendDate", Calendar.getInstance().getTime());
		String user = SecurityService.getId();
		if(StringUtils.isBlank(cGUID)){
			bus.send("cGUID", SimpleKey.getInstance().genKey());
			bus.send("cCreator", user);
			bus.log("创建报表:"+bus.getString("dStartDate")+"到"+bus.getString("dEndDate")+bus.getString("cReportName"));
		}else{
			bus.send("cMender", user);
		}
		bus.log("保存报表:"+bus.getString("dStartDate")+"到"+bus.getString("dEndDate")+bus.getString("cReportName"));
	}
	
	private void setCellsAndFormulas(DataMsgBus bus){
		String cReportId = bus.getString("cGUID");
		Report report = Report.buildFromSheet((Map)bus.getValue("cells"),(Map)bus.getValue("labels"),(Map)bus.getValue("params") );
		Map<String,Cell> cells = report.getCells();
		Iterator<String> cellids = cells.keySet().iterator();
		String cellid = null;
		Map cellValues = new HashMap();
		while(cellids.hasNext()){
			cellid = cellids.next();
			Cell cell = cells.get(cellid);
			cellValues.put(cell.getId(), cell.getData()==null?"":cell.getData().toString());
		}
		report.compile();
		List<Map> formulas = new ArrayList<Map>();
		Map<String,FormulaUnit> formulaUnits = report.getProgrameformula();
		Iterator<String> ids = formulaUnits.keySet().iterator();
		Map fmap;
		while(ids.hasNext()){
			fmap = new HashMap();
			String formulaid = ids.next();
			fmap.put("cGUID", SimpleKey.getInstance().genKey());
			fmap.put("cFormulaId", formulaid);
			fmap.put("cReportId", cReportId);//编程
			fmap.put("cText",formulaUnits.get(formulaid).getText());
			fmap.put("iType", "1");
			fmap.put("cType", formulaUnits.get(formulaid).getId());
			formulas.add(fmap);
		}
		
		Map<String,FormulaUnit> sqls = report.getSqlformula();
		ids = sqls.keySet().iterator();
		while(ids.hasNext()){
			fmap = new HashMap();
			String formulaid = ids.next();
			fmap.put("cGUID", SimpleKey.getInstance().genKey());
			fmap.put("cFormulaId", formulaid);
			fmap.put("cReportId", cReportId);//报表id
			fmap.put("cText",sqls.get(formulaid).getText());
			fmap.put("iType", "0");
			fmap.put("cType", sqls.get(formulaid).getId());
			formulas.add(fmap);
		}
		bus.send("formulas", formulas);
		
		Map<String,Cell> celllist = report.getCells();
		ids = celllist.keySet().iterator();
		String key = null;
		List<Map> cellmaplist = new ArrayList<Map>();
		while(ids.hasNext()){
			key = ids.next();
			Cell cell = celllist.get(key);
			fmap = new HashMap();
			fmap.put("cGUID", SimpleKey.getInstance().genKey());
			fmap.put("cReportId", cReportId);
			fmap.put("cCellId", key);
			fmap.put("cFormula", cell.getOFormula());
			fmap.put("cBFormula", cell.getBFormula());
			fmap.put("cBFormula", cell.getBFormula());
			fmap.put("cBdcells", StringUtils.join(cell.getBdCells().iterator(),";"));
			fmap.put("cDcells", StringUtils.join(cell.getDCells().iterator(),";"));
			fmap.put("cData", cellValues.get(key));
			cellmaplist.add(fmap);
		}
		bus.send("cells", cellmaplist);
	}
	
	private void setLabels(DataMsgBus bus){
		Map labels = (Map)bus.getValue("labels");
		// getBytes uses the platform default charset, so multibyte label text hits the 1500-byte
		// limit with fewer characters.
		if(ReportUtil.getSheetAndLabel(labels).getBytes().length>1500){
			throw new CodeException("re.labelstoolong",new String[]{});
		}
		bus.send("cLabels", ReportUtil.getSheetAndLabel(labels));
	}

	/**
	 * Builds the report row. cGUID is the matched report's id, or null for a new report. cReportId
	 * links to the template's cGUID, and cData comes from cReportData.
	 */
	private void setReport(DataMsgBus bus){
		Map report = new HashMap();
		report.put("cGUID", bus.getString("cReportGUID"));
		report.put("iRptYear", bus.getString("iRptYear"));
		report.put("iStartPeriod", bus.getString("iStartPeriod"));
		report.put("iEndPeriod", bus.getString("iEndPeriod"));
		report.put("cInquireMode", bus.getString("cInquireMode"));
		report.put("dStartDate", bus.getString("dStartDate"));
		report.put("cLabels", bus.getString("cLabels"));
		report.put("dEndDate", bus.getString("dEndDate"));
		report.put("cReportName", bus.getString("cReportName"));
		report.put("cRptBuf", bus.getString("cRptBuf"));
		report.put("cReportId", bus.getString("cGUID"));
		report.put("cCurrencyID", bus.getString("cCurrencyID"));
		report.put("bIncludeVoucher", bus.getString("bIncludeVoucher"));
		report.put("bDataConvert", bus.getString("bDataConvert"));
		report.put("cOperSym", bus.getString("cOperSym"));
		report.put("iConvertRatio", bus.getString("iConvertRatio"));
		report.put("iDecimalDigit", bus.getString("iDecimalDigit"));
		report.put("bDecimalDigit", bus.getString("bDecimalDigit"));
		report.put("cData", bus.getString("cReportData"));
		bus.send("reportvalue", report);
	}

	/**
	 * A plugin that implements both interfaces goes into both lists, and each list is created when
	 * first needed.
	 */
	@Override
	public void mountPlugin(Object plugin) {
		if(plugin instanceof IBeforeAction){
			if(beforesave==null){
				beforesave = new ArrayList<IBeforeAction>();
			}
			beforesave.add((IBeforeAction)plugin);
		}
		if(plugin instanceof SubmitListener){
			if(aftersave == null){
				aftersave = new ArrayList<SubmitListener>();
			}
			aftersave.add((SubmitListener)plugin);
		}
		
	}

}
