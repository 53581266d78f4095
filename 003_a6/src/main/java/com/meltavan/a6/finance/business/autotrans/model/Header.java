/*
 * Holds a voucher's header values for toXML, which writes each field under the name registered in
 * the static block, for example type as voucher_type and affix as attachment_number. Every field
 * starts as an empty string, so unset fields give empty elements.
 */
package com.meltavan.a6.finance.business.autotrans.model;

@Deprecated
public class Header extends BaseXmlObj{

    public String type="";
    public String trantype="";
    public String enter="";
    //用友要加上CDATA标签
    public String date="";
    public String cashier="";
    public String affix="";
    public String remark="";
    public String genTranfVoucher="";
    public String systype="";

    static {
        map.put("type", "voucher_type");
        map.put("trantype", "tran_type");
        map.put("enter", "enter");
        map.put("systype", "systype");
        map.put("date", "date");
        map.put("cashier", "cashier");
        map.put("affix", "attachment_number");
        map.put("remark", "remark");
        map.put("genTranfVoucher", "genTranfVoucher");

    }

    public String getAffix() {
        return affix;
    }

    public void setAffix(String affix) {
        this.affix = affix;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEnter() {
        return enter;
    }

    /**
     * Stored already wrapped in CDATA, so toXML writes it unescaped: setEnter("a&b") is written as
     * <enter><![CDATA[a&b]]></enter>; a null argument throws.
     */
    public void setEnter(String enter) {
        this.enter = addCDataTag(enter);
    }

    public String getRemark() {
        return remark;
    }

    public String getGenTranfVoucher() {
        return genTranfVoucher;
    }

    public void setGenTranfVoucher(String genTranfVoucher) {
        this.genTranfVoucher = genTranfVoucher;
    }

    /**
     * Wrapped in CDATA like enter; a remark never passed through this setter keeps its empty
     * default, which toXML escapes like any plain value.
     */
    public void setRemark(String remark) {
        this.remark = addCDataTag(remark);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrantype() {
        return trantype;
    }

    public void setTrantype(String trantype) {
        this.trantype = trantype;
    }


    public String getSystype() {
        return systype;
    }

    public void setSystype(String systype) {
        this.systype = systype;
    }
}
