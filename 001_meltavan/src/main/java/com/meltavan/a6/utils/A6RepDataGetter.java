/*
 * Fills an XML report template with cell values from the database. The string entry point
 * unmarshals the request through the mapping file into an NssbParam and takes its template file
 * name from reportID2FileName. The NssbParam entry point chooses the account database, runs the
 * sqlMap query for the report type, and replaces each placeholder with a two-decimal amount. The
 * filled XML is written under export and returned with tabs and line breaks removed. sqlMap and
 * reportID2FileName come only through the setters and must be set before any call.
 */
package com.meltavan.a6.utils;

import com.meltavan.a6.IReportService;
import com.meltavan.a6.ftc.tr.util.Utils;
import com.meltavan.a6.nssb.NssbParam;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.util.MappingUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class A6RepDataGetter implements IReportService{
    private static Logger log = Logger.getLogger(A6RepDataGetter.class);
    private String mappingpath = "nssb//mapping_reportdata.xml";
    private Map<String,String> sqlMap;
    private Map<String,String> reportID2FileName;


    @Override
    public String getReportData(String param) {
	String webRealPath = ProductInfo.getWebRealPath();
	NssbParam np;
	String reportData = "";
	try {
	    np = (NssbParam) MappingUtil.unmarshall(webRealPath + mappingpath, param);
	    np.setFileName(reportID2FileName.get(np.getReportName()));
	    reportData = getReportData(np, webRealPath);
	} catch (BusinessException e) {
	    log.error("获取报表数据失败", e);
	    throw e;
	} catch (Exception e) {
	    log.error("获取报表数据失败", e);
	    throw new BusinessException("获取报表数据失败");
	}
	return reportData;
    }

    public String getReportData(NssbParam np, String path){
	DbSvr dbService;
	try {
	    // A blank account id uses the default database; otherwise the account's own database is
	    // used, and a SQLException while getting it becomes a BusinessException.
	    if (StringUtils.isBlank(np.getAccountId())) {
		dbService = DbSvr.getDbService(null);
	    } else {
		dbService = U3C.getAccountDbSvr(np.getAccountId());
	    }
	} catch (SQLException e) {
	    log.debug("获取账套号:" + np.getAccountId() + "不存在");
	    throw new BusinessException("账套信息获取不到");
	}

	List businesses = new ArrayList();
	List cellRows;
	// The IN type binds only year and report name. Every other type binds year, start month,
	// report name and end month in that order, so each sqlMap query must have matching
	// placeholders.
	if("IN".equals(np.getReportType())){
	    cellRows = dbService.getListResult(sqlMap.get(np.getReportType()), new Object[] {np.getYear(), np.getReportName()});
	}else{
	    cellRows = dbService.getListResult(
		    sqlMap.get(np.getReportType()),
		    new Object[] { np.getYear(), np.getStartMonth(), np.getReportName(), np.getEndMonth() });
	}

	// 单元格ID=>值的映射
	Map cellValues = Utils.getMapFromList(cellRows);

	// XML文件路径
	String xmlName =   np.getFileName();
	String tempXMLPath = path + xmlName;
	log.debug("xml文件的路径是--" + tempXMLPath);
	// Refuses a file name that resolves outside the base path, such as one containing "../".
	if (!isWithin(path, tempXMLPath)) {
	    throw new BusinessException("请预置xml报表模板!");
	}
	String doc = Utils.getDoc(tempXMLPath);
	// Matches placeholders such as _1_2_3_; the matched text itself is the cCellId looked up in
	// cellValues.
	String regex = "_\\d+_\\d+_\\d+_";
	Pattern pattern = Pattern.compile(regex);
	Matcher matcher = pattern.matcher(doc);
	StringBuffer sBuffer = new StringBuffer();
	String val = "";
	while (matcher.find()) {
	    val = (String) cellValues.get(matcher.group());
	    // A missing or blank value becomes 0.00. Otherwise commas are removed and the number is
	    // rounded half up to two places, so "1,234.567" gives "1234.57". Text that does not parse
	    // also gives 0.00.
	    if (StringUtils.isBlank(val)) {
		val = "0.00";
	    } else {
		val = val.replaceAll(",", "");
		try {
		    val = new BigDecimal(val).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
		    val = "0.00";
		}
	    }
	    matcher.appendReplacement(sBuffer, val);
	}
	matcher.appendTail(sBuffer);
	String exportName = np.getReportName() + "_" + np.getReportType() + "_"
		+ np.getStartMonth() + ".xml";
	// Report name, type and start month form the export name, for example R1_IN_3.xml; a slash or
	// backslash is refused so the file stays in the export folder.
	if (exportName.indexOf('/') >= 0 || exportName.indexOf('\\') >= 0) {
	    throw new BusinessException("报表名称不合法");
	}
	Utils.createXMLFile(path + "export\\" + exportName, sBuffer.toString());

	return Utils.replaceBlank(sBuffer.toString());
    }

    /**
     * Compares canonical paths and adds a separator to the base, so /web/rootX does not count as
     * inside /web/root. An I/O error while resolving counts as outside.
     */
    private static boolean isWithin(String base, String target) {
	try {
	    String b = new File(base).getCanonicalPath();
	    String t = new File(target).getCanonicalPath();
	    return t.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
	} catch (IOException e) {
	    return false;
	}
    }

    public Map<String, String> getSqlMap() {
	return sqlMap;
    }

    public void setSqlMap(Map<String, String> sqlMap) {
	this.sqlMap = sqlMap;
    }

    public Map<String, String> getReportID2FileName() {
	return reportID2FileName;
    }

    public void setReportID2FileName(Map<String, String> reportID2FileName) {
	this.reportID2FileName = reportID2FileName;
    }

}
