/*
 * Holds one voucher entry for toXML: ids, summary, account, currency, rate, amount, quantity,
 * price, settlement and business reference fields, all as strings, plus an ordered map of
 * auxiliary accounting items. The static block registers each field's element name in the shared
 * map, for example id as entry_id and accItems as auxiliary_accounting. addAccItems copies
 * auxiliary_ keys from an outer map into accItems, which toXML then writes as item elements.
 */
package com.meltavan.a6.finance.business.autotrans.model;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.ListOrderedMap;

@Deprecated
public class VoucherLine extends BaseXmlObj{

    
    /**
     * Text fields default to an empty string, so an unset value gives an empty element rather than
     * a null failure in toXML.
     */
    public String id="";            //分录ID      ys.entry_id
    public String summary="";       //摘要      ys.abstract
    public String acct="";          //科目      ys.account_code
    public String curr="";          //币种      ys.currency
    public String rate="";          //汇率      ys.exchange_rate2
    /**
     * Amounts and quantities are strings defaulting to "0", so toXML writes them exactly as set,
     * with no number formatting or rounding.
     */
    public String debitMon="0";     //原币借方   ys.natural_debit_currency
    public String creditMon="0";    //原币贷方   ys.natural_credit_currency
    public String debitMonF="0";    //本位币借方  ys.primary_debit_amount
    public String creditMonF="0";    //本位币贷方  ys.primary_credit_amount
    public String debitQty="0";     //借方数量   ys.debit_quantity
    public String creditQty="0";    //贷方数量   ys.credit_quantity
    public String price="0";        //单价    ys.price
    public String settlement="";    //结算号    ys.settlement
    
    public String document_id="";    //业务流水号  ys.document_id
    public String document_date="";    //业务日期  ys.document_date
    public String acctcheck_ywh="";    //核销号  ys.acctcheck_ywh
    public String acctcheck_ywrq="";    //核销日期  ys.acctcheck_ywrq
    
    /**
     * ListOrderedMap keeps insertion order, so items come out in the order they were added;
     * setAccItems may replace it with any Map, whose values must be Strings.
     */
    public Map accItems = new ListOrderedMap();

    static {
        // Tags go into the map shared with every BaseXmlObj subclass, keyed by field name, when
        // this class is first initialized.
        map.put("id", "entry_id");
        map.put("summary", "abstract");
        map.put("acct", "account_code");
        map.put("curr", "currency");
        map.put("rate", "exchange_rate2");
        map.put("debitMon", "natural_debit_currency");
        map.put("creditMon", "natural_credit_currency");
        map.put("debitMonF", "primary_debit_amount");
        map.put("creditMonF", "primary_credit_amount");
        map.put("debitQty", "debit_quantity");
        map.put("creditQty", "credit_quantity");
        map.put("price", "price");
        map.put("settlement", "settlement");
        
        map.put("document_id", "document_id");
        map.put("document_date", "document_date");
        map.put("acctcheck_ywh", "acctcheck_ywh");
        map.put("acctcheck_ywrq", "acctcheck_ywrq");
        
        map.put("accItems", "auxiliary_accounting");
    }

    public Map getAccItems() {
        return accItems;
    }

    public void setAccItems(Map accItems) {
        this.accItems = accItems;
    }

    public String getAcct() {
        return acct;
    }

    public void setAcct(String acct) {
        this.acct = acct;
    }

    public String getCreditMon() {
        return creditMon;
    }

    public void setCreditMon(String creditMon) {
        this.creditMon = creditMon;
    }

    public String getCreditMonF() {
        return creditMonF;
    }

    public void setCreditMonF(String creditMonF) {
        this.creditMonF = creditMonF;
    }

    public String getCreditQty() {
        return creditQty;
    }

    public void setCreditQty(String creditQty) {
        this.creditQty = creditQty;
    }

    public String getCurr() {
        return curr;
    }

    public void setCurr(String curr) {
        this.curr = curr;
    }

    public String getDebitMon() {
        return debitMon;
    }

    public void setDebitMon(String debitMon) {
        this.debitMon = debitMon;
    }

    public String getDebitMonF() {
        return debitMonF;
    }

    public void setDebitMonF(String debitMonF) {
        this.debitMonF = debitMonF;
    }

    public String getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(String debitQty) {
        this.debitQty = debitQty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAcctcheck_ywh() {
        return acctcheck_ywh;
    }

    public void setAcctcheck_ywh(String acctcheckYwh) {
        acctcheck_ywh = acctcheckYwh;
    }

    public String getAcctcheck_ywrq() {
        return acctcheck_ywrq;
    }

    public void setAcctcheck_ywrq(String acctcheckYwrq) {
        acctcheck_ywrq = acctcheckYwrq;
    }

    public String getDocument_date() {
        return document_date;
    }

    public void setDocument_date(String documentDate) {
        document_date = documentDate;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String documentId) {
        document_id = documentId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    //添加项目自己的auxiliary_1,auxiliary_2
    public void addAccItems(Map outeritems) {
    	// Walks the outer map's keys, which must be Strings; only keys starting with auxiliary_
    	// are copied, and their values must be Strings or null.
    	Set<String> keys = outeritems.keySet();
    	for(String k:keys) {
    		if(k.startsWith("auxiliary_")) {
    			String v=(String)outeritems.get(k);
    			// A null value, or the text null in any case, becomes an empty string, so toXML
    			// writes an empty item instead of the word null.
    			if(v==null||v.equalsIgnoreCase("null")) v="";
    			// The key is cut after its first underscore, and an existing entry with that key
    			// is replaced: {auxiliary_1=A01, auxiliary_2=null, memo=x} adds 1=A01 and 2="",
    			// later written as <item name="1">A01</item><item name="2"></item>.
    			this.accItems.put(k.substring(k.indexOf("_")+1), v);
    		}
    	}
   }
}
