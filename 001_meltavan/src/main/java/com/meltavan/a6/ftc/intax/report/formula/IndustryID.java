/*
 * Report variable that gives the company type. It reads iIndustryId from CO_CorporationInfotaxInfo
 * through the dbsvr bean. The value 1 gives the industrial-enterprise text and any other value the
 * other-enterprise text. A blank value raises BusinessException asking for the type to be entered.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 企业类型（工业企业、其他企业）
 */
public class IndustryID  implements IReportVar {
    
    private String id;

    /** {@inheritDoc} */
    @Override
    public String getValue(String arg0, ReportParams arg1) {
        // The service comes from the bean context, not from DbSvr.getDbService as in the formula
        // classes.
        DbSvr syncDsBase = (DbSvr) Context.getBean("dbsvr");  
        //取iIndustryId工业企业，其他企业
        String iIndustryId =  syncDsBase.exeEsoForString(new SqlInfo("select iIndustryId from CO_CorporationInfotaxInfo").getEso(new HashMap<String, Object>()));
        if(StringUtils.isBlank(iIndustryId)){
            throw new BusinessException("请录入企业的类型!");
        }
        //1 为工业企业，其余为其他企业
        return String.valueOf("1".equals(iIndustryId)?"工业企业":"其他企业");
    }

    
    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    
    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }

}
