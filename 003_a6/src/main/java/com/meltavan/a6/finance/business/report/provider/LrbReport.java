/*
 * Fills the report template for one stored report and turns the result into an LrbModel.
 * getXmlString finds the report row through datasql, gathers its cells with getDataMap and
 * substitutes them into the template named by cPath. getModel then unmarshalls that text through
 * the mapping file.
 */
package com.meltavan.a6.finance.business.report.provider;

import com.meltavan.a6.finance.business.base.util.MappingUtil;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LrbReport extends AbstractReport {

    /**
     * Throws CodeException re.noreportdata when no row matches, building the message from
     * iRptYear, iStartPeriod and iEndPeriod, so those keys must be present. Throws re.noreportpath
     * when cPath is blank. Any failure while filling gives an empty string.
     */
    public String getXmlString(Map param) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        Eso eso = getDatasql().getEso(param);
        Map<String, Object> map = dbSvr.getOneRecorder(eso.getSql(), eso.getParams());
        if (map == null) {
            //提示没有数据
            throw new CodeException("re.noreportdata", new String[]{param.get("iRptYear").toString() + "-" + param.get("iStartPeriod").toString(), param.get("iRptYear").toString() + "-" + param.get("iEndPeriod").toString(), "利润表"});
        }
        String cguid = map.get("cguid").toString();
        // The cells are fetched before the template path is checked.
        Map m = getDataMap(cguid);
        String cPath = (String) map.get("cPath");
        if (StringUtils.isBlank(cPath)) {
            //提示没有模板
            throw new CodeException("re.noreportpath", new String[]{"利润表"});
        }
        String realpath = ProductInfo.getWebRealPath();
        try {
            //加载模板xml
            String fileName = realpath + cPath;
            return getString(fileName, m.get("cData").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * Returns null when the loaded template is empty or when unmarshalling fails. The CodeException
     * from getXmlString is passed on to the caller.
     */
    public LrbModel getModel(Map param) {
        LrbModel info = null;
        String realpath = ProductInfo.getWebRealPath();
        try {
            String data = getXmlString(param);
            // An empty result from getXmlString means filling failed, so no unmarshalling is
            // tried.
            if (StringUtils.isBlank(data)) {
                return null;
            }
            //加载模板xml
            info = (LrbModel) MappingUtil.unmarshall(realpath + getMappingpath(), data);
        } catch (CodeException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            return info;
        }
        return info;
    }

}
