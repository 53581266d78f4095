/*
 * Holds a department share of depreciation: department, account, amount and an iSrcType code taken
 * from the SRC_TYPE constants, tied to a head record by cHeadGUID. It exposes setters only and,
 * having no constructors of its own, is created empty and filled field by field.
 */
package com.meltavan.a6.finance.business.fa.model;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.math.BigDecimal;
import java.util.List;

public class DeprLineDept extends BaseModel {
    public static List<String> defaultFields = Arrays.asList(new String[] { "cGUID",
                                                                             "cHeadGUID", 
                                                                             "cDeptGUID",
                                                                             "cAcctGUID",
                                                                             "iDeptVDepr", 
                                                                             "cDefine1",
                                                                             "cDefine2",
                                                                             "iSrcType" });
    
    /**
     * Codes 0 to 4 stored in iSrcType by setSrc; setSrc accepts any int, so only these values
     * carry a meaning defined here.
     */
    public static final int SRC_TYPE_CARD = 0;
    public static final int SRC_TYPE_DEPR = 1;
    public static final int SRC_TYPE_MODIFY = 2;
    public static final int SRC_TYPE_CLEAR = 3;
    public static final int SRC_TYPE_OTHER = 4;
    
    public List<String> getDbFields()
    {
        return defaultFields;
    }

    public void setDeptVDepr(BigDecimal deprAmount)
    {
        this.set("iDeptVDepr", deprAmount);
    }
    
    public void setDept(String cDeptGUID)
    {
        this.set("cDeptGUID", cDeptGUID);
    }
    public void setAcct(String cAcctGUID)
    {
        this.set("cAcctGUID", cAcctGUID);
    }
    /**
     * Stores the int as given, e.g. setSrc(SRC_TYPE_CLEAR) writes 3.
     */
    public void setSrc(int src)
    {
        this.set("iSrcType", src);
    }
    public void setHeadGUID(String cHeadGUID)
    {
        this.set("cHeadGUID", cHeadGUID);
    }
}
