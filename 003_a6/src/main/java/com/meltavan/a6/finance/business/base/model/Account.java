/*
 * Holds one account record as bean properties, built either empty or from a row map. The Map
 * constructor lower-cases the row's keys, lets BeanUtils copy matching values into the fields
 * below, and then passes the untouched row to setExtendFieldMap, so columns with no matching field
 * can still be reached there. The related AccountLine list and the AccountType are passed to set
 * under the keys "_accountLine" and "_accountType", and their getters read them back from
 * getExtendFieldMap under the same keys. The is* methods read int flag fields and count only the
 * value 1 as true.
 */
package com.meltavan.a6.finance.business.base.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class Account extends BaseModel{
	
	/**
	 * Field names must equal the lower-cased row keys, because the Map constructor fills a field
	 * only through a setter whose property name matches a key.
	 */
	private String ccode;
	private String cname;
	private int ibalancedir;
	private String cfullname;
	private int ilevel;
	/**
	 * Only the value 1 makes isLeafAcct return true.
	 */
	private int ileaf;
	private String cparentid;
	private String caccttypeguid;
	private String chelpcode;
	private String ccurguid;
	private int iadjustrate;

	private int iprofitloss;
	private String cuomguid;
	/**
	 * isCash and isBank read icash and ibank and compare them against exactly 1.
	 */
	private int icash;

	private int ibank;
	private int ijournal;
	/**
	 * isContact and isCashFlow read icontact and icashflow. As with every flag here, a value such
	 * as 2 or -1 reads as false.
	 */
	private int icontact;
	private int icashflow;

	/**
	 * isAcctItem, declared at the end of the class, reads this flag.
	 */
	private int iacctitem;
	private int ibudget;
	private int ispecflag;
	private String cctrlacct;

	private int ibooktype;
	private int cversion;
	private int istatus;
	private int icashflowdir;

	private String ctimestamp;
	private String cfullcode;
	private String cprintgatherguid;
	private int itaxaccount;

	public boolean isLeafAcct(){
		return getIleaf() == 1 ;
	}
	
	public boolean isCash(){
		
		return getIcash()==1;
		
	}
	
	public boolean isBank(){
		
		return getIbank()==1;
		
	}
	
	public boolean isCashFlow(){
		
		return getIcashflow()==1;
		
	}
	
	@SuppressWarnings("unchecked")
	public List<AccountLine> getAccountLine(){
		
		return (List<AccountLine>)getExtendFieldMap().get("_accountLine");
		
	}
		
	/**
	 * The key must stay identical to the one getAccountLine reads.
	 */
	public void setAccountLine(List<AccountLine> accountLine){
		
		this.set("_accountLine", accountLine);
		
	}

	/**
	 * The cast throws ClassCastException if "_accountType" holds anything other than an
	 * AccountType.
	 */
	public AccountType getAccountType() {
		return (AccountType)getExtendFieldMap().get("_accountType");
	}

	public void setAccountType(AccountType at) {
		this.set("_accountType", at);
		
	}

	public String getCcode() {
		return ccode;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public int getIbalancedir() {
		return ibalancedir;
	}

	public void setIbalancedir(int ibalancedir) {
		this.ibalancedir = ibalancedir;
	}

	public String getCfullname() {
		return cfullname;
	}

	public void setCfullname(String cfullname) {
		this.cfullname = cfullname;
	}

	public int getIlevel() {
		return ilevel;
	}

	public void setIlevel(int ilevel) {
		this.ilevel = ilevel;
	}

	public int getIleaf() {
		return ileaf;
	}

	public void setIleaf(int ileaf) {
		this.ileaf = ileaf;
	}

	public String getCparentid() {
		return cparentid;
	}

	public void setCparentid(String cparentid) {
		this.cparentid = cparentid;
	}

	public String getCaccttypeguid() {
		return caccttypeguid;
	}

	public void setCaccttypeguid(String caccttypeguid) {
		this.caccttypeguid = caccttypeguid;
	}

	public String getChelpcode() {
		return chelpcode;
	}

	public void setChelpcode(String chelpcode) {
		this.chelpcode = chelpcode;
	}

	public String getCcurguid() {
		return ccurguid;
	}

	public void setCcurguid(String ccurguid) {
		this.ccurguid = ccurguid;
	}

	public int getIadjustrate() {
		return iadjustrate;
	}

	public void setIadjustrate(int iadjustrate) {
		this.iadjustrate = iadjustrate;
	}

	public int getIprofitloss() {
		return iprofitloss;
	}

	public void setIprofitloss(int iprofitloss) {
		this.iprofitloss = iprofitloss;
	}

	public String getCuomguid() {
		return cuomguid;
	}

	public void setCuomguid(String cuomguid) {
		this.cuomguid = cuomguid;
	}

	public int getIcash() {
		return icash;
	}

	public void setIcash(int icash) {
		this.icash = icash;
	}

	public int getIbank() {
		return ibank;
	}

	public void setIbank(int ibank) {
		this.ibank = ibank;
	}

	public int getIjournal() {
		return ijournal;
	}

	public void setIjournal(int ijournal) {
		this.ijournal = ijournal;
	}

	public int getIcontact() {
		return icontact;
	}

	public void setIcontact(int icontact) {
		this.icontact = icontact;
	}

	public int getIcashflow() {
		return icashflow;
	}

	public void setIcashflow(int icashflow) {
		this.icashflow = icashflow;
	}

	public int getIacctitem() {
		return iacctitem;
	}

	public void setIacctitem(int iacctitem) {
		this.iacctitem = iacctitem;
	}

	public int getIbudget() {
		return ibudget;
	}

	public void setIbudget(int ibudget) {
		this.ibudget = ibudget;
	}

	public int getIspecflag() {
		return ispecflag;
	}

	public void setIspecflag(int ispecflag) {
		this.ispecflag = ispecflag;
	}

	public String getCctrlacct() {
		return cctrlacct;
	}

	public void setCctrlacct(String cctrlacct) {
		this.cctrlacct = cctrlacct;
	}

	public int getIbooktype() {
		return ibooktype;
	}

	public void setIbooktype(int ibooktype) {
		this.ibooktype = ibooktype;
	}

	public int getCversion() {
		return cversion;
	}

	public void setCversion(int cversion) {
		this.cversion = cversion;
	}

	public int getIstatus() {
		return istatus;
	}

	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}

	public int getIcashflowdir() {
		return icashflowdir;
	}

	public void setIcashflowdir(int icashflowdir) {
		this.icashflowdir = icashflowdir;
	}

	public String getCtimestamp() {
		return ctimestamp;
	}

	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}

	public String getCfullcode() {
		return cfullcode;
	}

	public void setCfullcode(String cfullcode) {
		this.cfullcode = cfullcode;
	}

	public String getCprintgatherguid() {
		return cprintgatherguid;
	}

	public void setCprintgatherguid(String cprintgatherguid) {
		this.cprintgatherguid = cprintgatherguid;
	}

	public int getItaxaccount() {
		return itaxaccount;
	}

	public void setItaxaccount(int itaxaccount) {
		this.itaxaccount = itaxaccount;
	}
	
	/**
	 * Every int field starts at 0, so all the is* checks return false until the setters run.
	 */
	public Account(){
		
	}

    /**
     * BeanUtils.populate copies each key that matches a bean property through its setter; keys
     * are lower-cased first, as the properties are (a row gives cGUID for property cguid).
     * Reflection failures are printed and swallowed, so the object may be only partly filled.
     */
    public Account(Map fields){
        try {
            // Copying into a new map leaves the caller's keys as they are for setExtendFieldMap
            // below. Lower-casing uses the default locale. Two keys that differ only in case, such
            // as CCODE and cCode, collapse into one entry, and the one iterated last wins.
            Map props = new HashMap();
            // A null fields map throws NullPointerException here, before any field is set.
            for (Object key : fields.keySet()) {
                props.put(String.valueOf(key).toLowerCase(), fields.get(key));
            }
            BeanUtils.populate(this, props);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // This runs even when populate failed, and it gets the original-case map, not props.
        setExtendFieldMap(fields);
    }

    public boolean isAcctItem() {
        return getIacctitem() == 1;
    }

    public boolean isContact() {
        return getIcontact() == 1;
    }
}
