/*
 * Saves a public report template row and writes the same change as an SQL statement to a dated
 * text file; it also serves a getReport action that loads one template into the form. setValue
 * stores three configured statements by key (sql, updatesql and insertsql), and doSubmitAction
 * uses them. sql looks up the template, then either insertsql or updatesql runs against the
 * database, and a hand-built script of that change is written out. The configured statements must
 * be set before a submit, since each branch dereferences them.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.util.SqlScriptBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保存公共报表模板，并将对应的SQL脚本写入文件
 */
public class SavePubRpt extends SqlPlugin implements SubmitListener{

	public Log log = LogFactory.getLog(getClass());
	private SqlInfo insertsql;
	private SqlInfo updatesql;
    private SqlInfo sql;
	
	/**
	 * Keys are matched case-insensitively; an unknown key is ignored, and a repeated key replaces
	 * the earlier statement.
	 */
	public void setValue(String key, String value) {
		if("sql".equalsIgnoreCase(key)){
			sql = createSql(value);
		} else if("updatesql".equalsIgnoreCase(key)){
			updatesql = createSql(value);
		} else if("insertsql".equalsIgnoreCase(key)){
			insertsql = createSql(value);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// 取得指定报表的信息
		if("getReport".equals(bus.getCurrentAction())){
			// The getReport branch reads one row with the configured sql and copies its name,
			// buffer, type and parent id into the form widgets, then returns before any save.
			Eso eso = sql.getEso(bus);
			Map<String, Object> report = getDbService().getOneRecorder(eso.getSql(), eso.getParams());
			// 将取得的信息返回给widget
			form.updateWidgetValue("name", report.get("cReportName").toString());
			form.updateWidgetValue("cRptBuf", report.get("cRptBuf").toString());
			form.updateWidgetValue("itype", report.get("iType").toString());
			form.updateWidgetValue("trade", report.get("cFatherId").toString());
			return;
		}
		
		// 先判断是否在库中已经存在该报表，如果存在，就认为用户是要更新这张报表，否则插入
		// 生成id
		String itype = bus.getString("itype");
		String trade = bus.getString("trade");
		// The template id is built from trade and itype before the lookup, so sql can read cGUID
		// from the bus; for example, trade T and itype 3 give T.03.
		bus.send("cGUID", trade + ".0" + itype);
		Eso eso = sql.getEso(bus);			
		List<Map> list = getDbService().executeQuery(eso);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = Calendar.getInstance().getTime();
		// The file name carries the date in yyyy-MM-dd form, so every save on the same day passes
		// the same path to buildToFile.
		String filepath = "c:\\re_pubtemplate" + "更新" + dateFormat.format(date) + ".txt";
		// No matching row means a new template, inserted with iLevel fixed at 1; otherwise the
		// existing row is updated by cGUID.
		if(list == null || list.isEmpty()){
			getDbService().execute(insertsql.getEso(bus));
			// This local builder shadows the insertsql field; the field's statement has already
			// run against the database on the line above.
			StringBuilder insertsql = new StringBuilder();
			insertsql.append("insert into re_pubtemplate(cGUID,cReportName,iLevel,cRptBuf,iType,cFatherId,cLabels) values(");
			insertsql.append("'").append(literal(bus.getString("cGUID"))).append("',");
			insertsql.append("'").append(literal(bus.getString("name"))).append("',");
			insertsql.append("1,");
			insertsql.append("'").append(literal(bus.getString("cRptBuf"))).append("',");
			// itype is written without quotes, as a number literal.
			insertsql.append(bus.getString("itype")).append(",");
			insertsql.append("'").append(literal(bus.getString("trade"))).append("',");
			insertsql.append("'").append(literal(bus.getString("cLabels"))).append("')");
			SqlScriptBuilderUtil.buildToFile(insertsql.toString(), filepath);
		} else {
			getDbService().execute(updatesql.getEso(bus));
			StringBuilder updatesql = new StringBuilder();
			updatesql.append("update re_pubtemplate set cReportName ='");
			updatesql.append(literal(bus.getString("name"))).append("',");
			updatesql.append("cRptBuf='").append(literal(bus.getString("cRptBuf"))).append("',");
			updatesql.append("iType=").append(bus.getString("itype")).append(",");
			updatesql.append("cFatherId='").append(literal(bus.getString("trade"))).append("',");
			updatesql.append("cLabels='").append(literal(bus.getString("cLabels"))).append("'");
			updatesql.append(" where cGUID='").append(literal(bus.getString("cGUID"))).append("'");
			SqlScriptBuilderUtil.buildToFile(updatesql.toString(), filepath);
		}
		log.info("更新脚本已生成到文件：" + filepath);
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'K becomes
	 * O''K; a null value becomes the text null.
	 */
	private static String literal(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
