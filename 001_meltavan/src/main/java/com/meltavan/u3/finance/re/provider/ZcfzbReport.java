/*
 * Produces one report's XML and converts it to a ZcfzbModel. getXmlString runs the inherited data
 * query with the caller's params, fetches the saved cell data by the found row's cguid, and merges
 * it into the template file at web root plus cPath. getModel then feeds that text and the mapping
 * file to Castor.
 */
package com.meltavan.u3.finance.re.provider;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.util.MappingUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ZcfzbReport extends AbstractReport {

    public String getXmlString(Map params) {
        DbSvr dbservice = (DbSvr) Context.getBean("dbsvr");
        Eso eso = this.getDatasql().getEso(params);
        Map row = dbservice.getOneRecorder(eso.getSql(), eso.getParams());
        // A missing row raises re.noreportdata with the period span: year 2008 with periods 2 and
        // 3 yields 2008-2 and 2008-3. The params must therefore hold iRptYear, iStartPeriod and
        // iEndPeriod.
        if (row == null) {
            throw new CodeException("re.noreportdata", new String[] {
                  params.get("iRptYear").toString() + "-"
                   + params.get("iStartPeriod").toString(),
                  params.get("iRptYear").toString() + "-"
                   + params.get("iEndPeriod").toString(), "资产负债表" });
        }
        Map dataMap = getDataMap(row.get("cguid").toString());
        String xmlpath = (String) row.get("cPath");
        if (StringUtils.isBlank(xmlpath)) {
            throw new CodeException("re.noreportpath", new String[] { "资产负债表" });
        }
        String webPath = ProductInfo.getWebRealPath();

        try {
            // A merge failure, including a data record without cData, is printed and becomes an
            // empty string, which getModel reads as no data.
            return getString(webPath + xmlpath, dataMap.get("cData")
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the XML is blank or when unmarshalling throws. The CodeException from
     * getXmlString is passed on to the caller.
     */
    public ZcfzbModel getModel(Map params) {
        ZcfzbModel zcfzbModel = null;
        String webRealPath = ProductInfo.getWebRealPath();

        try {
            String reportinfo = getXmlString(params);
            if (StringUtils.isBlank(reportinfo)) {
                return null;
            }
            zcfzbModel = (ZcfzbModel) MappingUtil.unmarshall(webRealPath
                    + getMappingpath(), reportinfo);
        } catch (CodeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zcfzbModel;
    }

}
