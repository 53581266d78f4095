/*
 * Carries three flags that toXML writes as elements named like their fields; each starts as "0",
 * so an unset flag still writes 0 instead of failing on a null value.
 */
package com.meltavan.a6.finance.business.autotrans.model;

@Deprecated
public class Config extends BaseXmlObj {
    
    public String bvouchedit="0";
    public String bvouchaddordele="0";
    public String curcheck="0";
    
    static {
        map.put("bvouchedit", "bvouchedit");
        map.put("bvouchaddordele", "bvouchaddordele");
        map.put("curcheck", "curcheck");
    }

    public String getBvouchaddordele() {
        return bvouchaddordele;
    }

    public void setBvouchaddordele(String bvouchaddordele) {
        this.bvouchaddordele = bvouchaddordele;
    }

    public String getBvouchedit() {
        return bvouchedit;
    }

    public void setBvouchedit(String bvouchedit) {
        this.bvouchedit = bvouchedit;
    }

    public String getCurcheck() {
        return curcheck;
    }

    public void setCurcheck(String curcheck) {
        this.curcheck = curcheck;
    }

}
