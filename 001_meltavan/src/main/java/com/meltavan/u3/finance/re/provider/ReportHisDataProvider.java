/*
 * Holds a parameterised query that joins RE_Report to re_prireport on the report id to fetch a
 * report's template path (cPath) and saved data (cData) for one year, report GUID and start/end
 * period in inquire mode 'M'. It also offers readTemplate, which loads an XML file as compact text
 * through DataProviderUtil.
 */
package com.meltavan.u3.finance.re.provider;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.util.DataProviderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class ReportHisDataProvider {

    private SqlInfo datasql;

    private String mappingpath = "nssb//mapping_report.xml";

    public ReportHisDataProvider() {
        // Each {name} in the text is a key the parameter map must hold: iRptYear, cGUID,
        // iStartPeriod and iEndPeriod.
        datasql = new SqlInfo("SELECT b.cPath,a.cData FROM RE_Report a "
                        + "inner join re_prireport b on a.cReportId=b.cGUID  "
                        + "WHERE a.iRptYear ={iRptYear} AND b.cGUID={cGUID} AND a.iStartPeriod = {iStartPeriod} "
                        + "AND a.iEndPeriod = {iEndPeriod} and a.cInquireMode='M'");

    }

    public List<Map> getData(DataMsgBus msg) {
        return null;
    }
    
    public static String readTemplate(String xmlpath) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("GB2312");
        Document doc;
        try {
            doc = reader.read(new File(xmlpath));
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file or a parse error is printed and turned into null, so callers must
            // check the result.
            return null;
        }
        return DataProviderUtil.document2XMLCompact(doc);
    }

    public static void main(String[] args) {
        ReportHisDataProvider bean = new ReportHisDataProvider();
        DataMsgBus msg = new DataMsgBus();
        Map params = new HashMap();
        params.put("iRptYear", "2008");
        params.put("iStartPeriod", "2");
        params.put("iEndPeriod", "3");
        // The demo map sets year 2008 with periods 2 to 3 but supplies no cGUID.
        msg.send("params", params);
        List cells = new ArrayList();
        Map cell = new HashMap();
        cell.put("cItem", "abc");
        cell.put("cFormula", "1+3");
        cells.add(cell);
        cell = new HashMap();
        cell.put("cItem", "abc");
        cell.put("cFormula", "13*34");
        cells.add(cell);
        msg.send("cells", cells);
        bean.getData(msg);
    }
}
