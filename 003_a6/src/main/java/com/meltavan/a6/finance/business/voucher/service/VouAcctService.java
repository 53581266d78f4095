/*
 * Turns account, balance and unposted-amount rows fetched through the voucher utilities into
 * lookup maps, keyed by "a" plus the account GUID or, for the all-period variants, by
 * year_month_GUID. The grouping methods collect several rows under one key in a list, while the
 * single-row methods let a later row with the same key replace an earlier one. getAssistKmye and
 * getWjzJe then sum amounts from such a list, keeping only rows whose assist columns match the
 * given assist values. No state is kept between calls: each method builds and returns a new
 * HashMap.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.AcctAssistUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Description:会计凭证科目相关类
 */
public class VouAcctService {

    /**
     * 功能描述:获取所有科目以及对于的辅助项,分组形式返回
     * @return
     */
    public Map getAllAccts(){
        // Each fetched row is one account paired with at most one assist type, so rows are folded
        // per account. For example, rows (G1, T1) and (G1, T2) produce one entry "aG1" whose
        // "assists" list holds T1 and T2.
        Map rtnM = new HashMap();

        //最外层以"a"+科目guid为key, 值为科目数据, 其辅助项列表放在assists中
        List<Map> accts = AcctAssistUtil.getAllAcctsWithAssists();
        if(accts != null){
            for(Map m : accts){
                String cguid = MapUtils.getString(m,"cguid","");
                String key = "a"+cguid;
                Map am = new HashMap();
                if(rtnM.get(key) == null){
                    rtnM.put(key,m);
                    // The first row for an account is stored as the account entry itself, so the
                    // "assists" list is added to that row map and its own assist columns stay on
                    // it.
                    am = m;
                }else{
                    am = (Map)rtnM.get(key);
                }

                // The new list is used only when the entry has none yet, so an account whose rows
                // carry no assist type still ends up with an empty "assists" list.
                List<Map> assists = new ArrayList<Map>();
                if(am.get("assists") == null){
                    am.put("assists",assists);
                }else{
                    assists = (List<Map>)am.get("assists");
                }

                String cacctitemtypeguid = MapUtils.getString(m,"cacctitemtypeguid","");
                // A row with an empty assist type GUID adds no assist but still creates or reuses
                // the account entry.
                if(!"".equals(cacctitemtypeguid)){
                    Map as = new HashMap();
                    as.put("cacctitemtypeguid",cacctitemtypeguid);
                    as.put("cacctitemtypecode",MapUtils.getString(m,"cacctitemtypecode",""));
                    as.put("cacctitemtypename",MapUtils.getString(m,"cacctitemtypename",""));
                    as.put("csqltablename",MapUtils.getString(m,"csqltablename",""));
                    as.put("cidfieldname",MapUtils.getString(m,"cidfieldname",""));
                    assists.add(as);
                }
            }
        }
        return rtnM;
    }

    /**
     * 功能描述:获取所有科目,key-->acctguid
     * @return
     */
    public Map getAllAcctMFromView(){
        Map rtnM = new HashMap();

        List<Map> allAccts = Util.getAllAcctLMFromView();
        if(allAccts != null){
            for(Map m : allAccts){
                // The GUID is read without a default, so a row lacking "cguid" is stored under
                // "anull". Duplicate GUIDs keep the last row.
                rtnM.put("a"+MapUtils.getString(m,"cguid"),m);
            }
        }

        return rtnM;
    }

    /**
     * 获取所有科目的code, key : acctGuid , value :acctCode
     */
    public Map getAcctIdCodeM(){
        Map rtnM = new HashMap();

        List<Map> accts = Util.getAllAcctsWithDisabled();
        if(accts != null){
            for(Map m : accts){
                // Only the code string is kept as the value. A missing GUID maps to the key "a"
                // and a missing code maps to "".
                rtnM.put("a"+MapUtils.getString(m,"cguid",""),MapUtils.getString(m,"ccode",""));
            }
        }

        return rtnM;
    }

    /**
     * 获取所有科目的code, key : acctGuid , value :acctCode
     */
    public Map getAcctIdCodeM(DbSvr db){
        Map rtnM = new HashMap();

        // Same as the no-argument overload, except that the given DbSvr is passed on to the fetch.
        List<Map> accts = Util.getAllAcctsWithDisabled(db);
        if(accts != null){
            for(Map m : accts){
                rtnM.put("a"+MapUtils.getString(m,"cguid",""),MapUtils.getString(m,"ccode",""));
            }
        }

        return rtnM;
    }

    /**
     * 获取所有科目辅助项额初期金额, key : 年+月+科目guid , value : list ：辅助项期初余额
     */
    public Map getAllAcctAssistBalanceM(){
        Map rtnM = new HashMap();

        List<Map> allAcctAssistBalanceLM = Util.getAllAcctAssistBalanceLM();
        if(allAcctAssistBalanceLM != null){
            for(Map m : allAcctAssistBalanceLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");
                String iyear = MapUtils.getString(m,"iyear","");
                String imonth = MapUtils.getString(m,"imonth","");

                List<Map> one = new ArrayList<Map>();
                // The key joins year, month and GUID with underscores, for example year Y, month M
                // and account G give "Y_M_G", with no "a" prefix. All rows for one period and
                // account go into one list.
                Object o = rtnM.get(iyear+"_"+imonth+"_"+cacctguid);
                if(o != null){
                    one = (List<Map>)o;
                }else{
                    rtnM.put(iyear+"_"+imonth+"_"+cacctguid,one);
                }
                one.add(m);
            }
        }

        return rtnM;
    }

    /**
     * 获取指定年月所有科目辅助项额初期金额, key : 科目guid , value : list ：辅助项期初余额
     * @param iyear 年
     * @param imonth 月
     * @return
     */
    public Map getAllAcctAssistBalanceM(String iyear,String imonth){
        Map rtnM = new HashMap();

        List<Map> allAcctAssistBalanceLM = Util.getAllAcctAssistBalanceLM(iyear,imonth);
        if(allAcctAssistBalanceLM != null){
            for(Map m : allAcctAssistBalanceLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");

                List<Map> one = new ArrayList<Map>();
                // With the period fixed by the arguments, only the account GUID remains in the
                // key, prefixed with "a" like the other per-account maps.
                Object o = rtnM.get("a"+cacctguid);
                if(o != null){
                    one = (List<Map>)o;
                }else{
                    rtnM.put("a"+cacctguid,one);
                }
                one.add(m);
            }
        }

        return rtnM;
    }

    /**
     * 获取指定年月所有科目期初余额, key : 科目guid , 无辅助项的
     * @param iyear 年
     * @param imonth 月
     * @return
     */
    public Map getAllAcctBalanceM(String iyear,String imonth){
        Map rtnM = new HashMap();

        List<Map> allAccttBalanceLM = Util.getAllAcctBalanceLM(iyear,imonth);
        if(allAccttBalanceLM != null){
            for(Map m : allAccttBalanceLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");
                // One row per account. A second row with the same GUID replaces the first.
                rtnM.put("a"+cacctguid,m);
            }
        }

        return rtnM;
    }

    /**
     * 获取所有科目期初余额, key : 年+月+科目guid , 无辅助项的
     * @return
     */
    public Map getAllAcctBalanceM(){
        Map rtnM = new HashMap();
        List<Map> allAccttBalanceLM = Util.getAllAcctBalanceLM();

        if(allAccttBalanceLM != null){
            for(Map m : allAccttBalanceLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");
                String iyear = MapUtils.getString(m,"iyear","");
                String imonth = MapUtils.getString(m,"imonth","");
                // Keyed like the all-period assist balances, as year_month_GUID, but holding a
                // single row rather than a list.
                rtnM.put(iyear+"_"+imonth+"_"+cacctguid,m);
            }
        }

        return rtnM;
    }

    /**
     * 获取科目辅助项余额
     * @param one  辅助项期初金额集合
     * @param fzhs 辅助项数据集合
     * @return
     */
    public BigDecimal getAssistKmye(List<Map> one,List<Map> fzhs){
        // Sums the "balance" of each row in one whose assist columns match every entry in fzhs,
        // and returns 0 when either list is null or empty. For example, with fzhs
        // [{cAssistFieldName: cdeptguid, cAssistDataGUID: D1}] and rows {cdeptguid: d1, balance:
        // 100} and {cdeptguid: D2, balance: 50}, the result is 100.
        BigDecimal rtn = new BigDecimal("0");
        if(one == null || one.size() == 0) return rtn;
        if(fzhs == null || fzhs.size() == 0) return rtn;

        for(Map mm : one){
            BigDecimal b = new BigDecimal("0");
                for(Map m : fzhs){
                    String cAssistFieldName = MapUtils.getString(m,"cAssistFieldName","");
                    String data = MapUtils.getString(m,"cAssistDataGUID","");
                    String data2 = MapUtils.getString(mm,cAssistFieldName,"");
                    // The comparison ignores case. A column missing on both sides reads as "" and
                    // so counts as a match, while one mismatch zeroes the row and stops checking
                    // it.
                    if(!data.equalsIgnoreCase(data2)){
                        b = new BigDecimal("0");
                        break;
                    }
                    String amt = MapUtils.getString(mm,"balance","");
                    if(!"".equals(amt)){
                        // The amount is assigned rather than added on each matching assist, so a
                        // row counts once however many assists it has. An empty balance leaves 0,
                        // and text BigDecimal cannot parse throws NumberFormatException.
                        b = new BigDecimal(amt);
                    }
                }
            rtn = rtn.add(b);
        }
        return rtn;
    }

    /**
     * 获取科目未记账额
     * @param one  科目未记账
     * @param fzhs 辅助项数据集合
     * @return
     */
    public Map getWjzJe(List<Map> one,List<Map> fzhs){
        // Returns a map that always holds BigDecimal "debit" and "credit". The row filtering is
        // the same as in getAssistKmye, but an empty fzhs means every row counts instead of the
        // result being 0.
        Map rtnM = new HashMap();

        BigDecimal debit = new BigDecimal("0");
        BigDecimal credit = new BigDecimal("0");

        if(one == null || one.size() == 0) {
            rtnM.put("debit",debit);
            rtnM.put("credit",credit);
            return rtnM;
        }


        for(Map mm : one){
            BigDecimal bd = new BigDecimal("0");
            BigDecimal bc =  new BigDecimal("0");
            String amtd = MapUtils.getString(mm,"debit","");
            String amtc = MapUtils.getString(mm,"credit","");
            // When assist values are given, a row contributes its debit and credit only if every
            // assist matches, and zeroes both on the first mismatch.
            if(fzhs != null && fzhs.size() > 0){
                for(Map m : fzhs){
                    String cAssistFieldName = MapUtils.getString(m,"cAssistFieldName","");
                    String data = MapUtils.getString(m,"cAssistDataGUID","");
                    String data2 = MapUtils.getString(mm,cAssistFieldName,"");
                    if(!data.equalsIgnoreCase(data2)){
                        bd = new BigDecimal("0");
                        bc = new BigDecimal("0");
                        break;
                    }
                    if(!"".equals(amtd)){
                        bd = new BigDecimal(amtd);
                    }
                    if(!"".equals(amtc)){
                        bc = new BigDecimal(amtc);
                    }
                }
            }else{
                if(!"".equals(amtd)){
                    // With no assist filter, the row's amounts are taken as they are, and empty
                    // strings count as zero.
                    bd = bd.add(new BigDecimal(amtd));
                }
                if(!"".equals(amtc)){
                    bc = bc.add(new BigDecimal(amtc));
                }
            }


            debit = debit.add(bd);
            credit = credit.add(bc);
        }
        rtnM.put("debit",debit);
        rtnM.put("credit",credit);
        return rtnM;
    }

    /**
     * 获取科目未记账额金额, key : 科目guid, value : list : 未记账金额集合
     * @param iYear 年
     * @param iMonth 月
     * @param pzGUID 凭证guid
     * @return
     */
    public Map getAllWjzJeM(String iYear,String iMonth,String pzGUID){
        Map rtnM = new HashMap();
        // The period is given as year and month: its first and last days bound the dates; the
        // voucher number and type filters are passed empty.
        String endDate = DbSvr.getDbService(null).getStringResult("select convert(varchar(10),dEndDate,23) from GL_Period where iYear=? and iMonth=? and iLeaf=1", iYear, iMonth);
        // The end date comes from the GL_Period leaf row for that year and month, formatted by SQL
        // Server style 23. The rows are then grouped per "a"+account GUID in the same way as the
        // other overload.
        List<Map> allWjzJeLM = Util.getAllWjzJe(Util.getFirstDateOfPeriod(iYear,iMonth),endDate,pzGUID,"","");
        if(allWjzJeLM != null){
            for(Map m : allWjzJeLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");

                List<Map> one = new ArrayList<Map>();
                Object o = rtnM.get("a"+cacctguid);
                if(o != null){
                    one = (List<Map>)o;
                }else{
                    rtnM.put("a"+cacctguid,one);
                }
                one.add(m);
            }
        }
        return rtnM;
    }

    /**
     * 获取科目未记账额金额, key : 科目guid, value : list : 未记账金额集合
     * @param dVouDate  凭证日期
     * @param pzGUID 凭证guid
     * @param cCode 凭证号
     * @param flag 标志位
     * @return
     */
    public Map getAllWjzJeM(String dVouDate,String pzGUID,String cCode,int flag,String cvoutypeguid){
        Map rtnM = new HashMap();
        //获取当前帐期
        Map currPeriodM = Util.getCurrentPeriodM();
        String beginDate = MapUtils.getString(currPeriodM,"dbegindate","");
        if("".equals(beginDate)){
            // The range start is required, so a current period without a begin date stops the
            // lookup with a CodeException instead of querying an open range.
            throw new CodeException("finance_gl_voucher.common.pure", new String[] { "请检查期间数据是否完整" });
        }
        // Keeps only the text before the first space, dropping any time part so the value is a
        // plain date like dVouDate.
        beginDate = beginDate.split(" ")[0];

        // Unposted rows run from the current period's start through the voucher date and are
        // passed the voucher GUID, code and type for filtering.
        List<Map> allWjzJeLM = Util.getAllWjzJe(beginDate,dVouDate,pzGUID,cCode,cvoutypeguid);
        if(allWjzJeLM != null){
            for(Map m : allWjzJeLM){
                String cacctguid = MapUtils.getString(m,"cacctguid","");

                List<Map> one = new ArrayList<Map>();
                Object o = rtnM.get("a"+cacctguid);
                if(o != null){
                    one = (List<Map>)o;
                }else{
                    rtnM.put("a"+cacctguid,one);
                }
                one.add(m);
            }
        }
        return rtnM;
    }
}
