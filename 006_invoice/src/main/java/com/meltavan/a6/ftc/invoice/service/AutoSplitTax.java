/*
 * Inspects a general-ledger voucher to decide whether, and how, its VAT amounts should be split
 * into input or output tax. judgeVoucherType classifies the voucher from the VAT signs of its
 * tax-flagged lines. isAutoSplitVoucher then finds the first tax line of a given type that has no
 * customer or supplier, and returns its account, row, amounts and directions as strings.
 * getAccountTaxCguid, judgeAccountContact and judgeCusSup examine the opposite account for party
 * accounting, and main chains these calls against a fixed voucher as a console test. All queries
 * use one database service, obtained when the object is created.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 判断凭证是否需要拆分进项、销项税额的工具类。
 * 
 * "voucherTaxDir" 税额所在的方向。
 */

public class AutoSplitTax {

    /**
     * Obtained once per instance and used by every query method in the class.
     */
    DbSvr db = DbSvr.getDbService(null);

    /**
     * 判断当前科目有没有设置往来核算。
     * 
     * @param cguid
     * @return true or false
     */
    public boolean judgeAccountContact(String cguid) {
        // Only an iContact value whose text is "1" gives true; when no row is found the result is
        // false.
        Boolean flag = false;
        String sql = "select iContact from gl_account where cguid = ?";
        Map m = db.getOneRecorder(sql, new Object[] { cguid });
        if (m != null && m.get("iContact").toString().equals("1")) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取凭证包含税额的对方科目
     * 
     * @param cguid
     * @return
     */
    public String getAccountTaxCguid(String cguid) {
        String rtnString = null;
        // Skips the query when judgeVoucherType reports no tax lines; when there are several
        // distinct opposite accounts, only the first record returned is used.
        if (judgeVoucherType(cguid) != 3) {
            String sql = "select distinct vl.cOppAcctGUID from GL_Voucher v inner join GL_VoucherLine vl on v.cguid = vl.cVouGUID inner join TX_TXAccount ta on vl.cAcctGUID = ta.cAcctGUID where v.cGUID= ? and v.iTaxSign=1";
            Map m = db.getOneRecorder(sql, new Object[] { cguid });
            if (m != null && m.get("cOppAcctGUID") != null) {
                rtnString = m.get("cOppAcctGUID").toString();
            }
        }
        return rtnString;
    }

    /**
     * 判断当前凭证是销项还是进项业务.
     * 
     * @param cguid
     * @return 2代表进项 6代表销项 0 既是进项又是销项 3 都不是
     */
    public int judgeVoucherType(String cguid) {
        int flag = 3;
        // Reads the distinct VAT signs of the voucher's tax-flagged lines. Exactly two distinct
        // signs give 0, exactly one gives that sign parsed as an integer (for example 6), and none
        // gives 3; more than two also leave 3.
        String sql = "select "
                + "distinct ta.iVatTaxSign iVatTaxSign from GL_Voucher v inner join GL_VoucherLine vl on v.cguid = vl.cVouGUID inner join TX_TXAccount ta on vl.cAcctGUID = ta.cAcctGUID where v.cGUID= ? and v.iTaxSign=1";
        List<Map> list = db.getListResult(sql, new Object[] { cguid });
        if (list != null && list.size() == 2) {
            flag = 0;
        } else if (list != null && list.size() > 0 && list.size() < 2) {
            flag = Integer.parseInt(list.get(0).get("iVatTaxSign").toString());
        }
        return flag;
    }

    /**
     * 判断凭证是否需要自动拆分税额，取第一条没有客户(销项)或供应商(进项)的税额分录。
     * 
     * @param cguid
     * @param voucherType
     * @return
     */
    public Map isAutoSplitVoucher(String cguid, int voucherType) {
        String flag = "false";
        String oppAcct = "";
        String iRows = "";
        String taxAcctGUID = "";
        String voucherTaxDir = "";
        String acctDir = "";
        String taxiCreditAMT = "";
        String taxiDebitAMT = "";
        Map<String, String> rtnMap = new HashMap<String, String>();
        // voucherDir is 1 when the line has a debit amount and -1 when it has only a credit
        // amount; acctDir is the account's balance direction from gl_account.
        String sql = "select "
                + "vl.cAcctGUID,vl.iRows,vl.cOppAcctGUID,vl.cCustGUID,vl.cSupGUID,iCreditAMT,iDebitAMT,case "
                + "when iDebitAMT!=0 then 1 "
                + "when iCreditAMT !=0 then -1 end as voucherDir,ga.iBalanceDir acctDir from GL_Voucher v inner join GL_VoucherLine vl on v.cguid = vl.cVouGUID inner join TX_TXAccount ta on vl.cAcctGUID = ta.cAcctGUID inner join gl_account ga on vl.cAcctGUID = ga.cguid where v.cGUID= ? and v.iTaxSign= 1 and ta.iVatTaxSign= ?";
        List<Map> list = db.getListResult(sql, new Object[] { cguid, voucherType });
        if (list != null) {
            for (Map m : list) {
                if (m == null) {
                    continue;
                }

                // A line is kept only when it is an output line (type 6) without a customer or an
                // input line (type 2) without a supplier; for any other type every line is
                // skipped, so flag stays "false".
                if (!(voucherType == 6 && m.get("cCustGUID") == null)
                        && !(voucherType == 2 && m.get("cSupGUID") == null)) {
                    continue;
                }

                // The first kept line wins and the loop stops; every field is stored as a string,
                // and when no line is kept they stay empty beside a flag of "false".
                oppAcct = m.get("cOppAcctGUID").toString();
                iRows = m.get("iRows").toString();
                taxAcctGUID = m.get("cAcctGUID").toString();
                voucherTaxDir = m.get("voucherDir").toString();
                acctDir = m.get("acctDir").toString();
                taxiCreditAMT = m.get("iCreditAMT").toString();
                taxiDebitAMT = m.get("iDebitAMT").toString();
                flag = "true";
                break;
            }
        }
        rtnMap.put("flag", flag);
        rtnMap.put("oppAcct", oppAcct);
        rtnMap.put("iRows", iRows);
        rtnMap.put("taxAcctGUID", taxAcctGUID);
        rtnMap.put("voucherTaxDir", voucherTaxDir);
        rtnMap.put("acctDir", acctDir);
        rtnMap.put("taxiCreditAMT", taxiCreditAMT);
        rtnMap.put("taxiDebitAMT", taxiDebitAMT);
        return rtnMap;
    }

    /**
     * 判断该科目辅助核算中有没有往来客户或供应商。
     * 
     * @param acctguid
     * @param voucherType 进,销项类型 2 6
     * @return
     */
    public boolean judgeCusSup(String acctguid, int voucherType) {
        boolean flag = false;
        String sql = "select cAcctItemTypeGUID from gl_accountline where cAcctGUID = ?";
        List<Map> list = db.getListResult(sql, new Object[] { acctguid });
        // Every record fetched for the account is compared, with a different item-type
        // GUID per side. Types other than 2 and 6 always give false.
        if (voucherType == 6) {
            if (hasItemType(list, "000000000000000001")) {
                flag = true;
            }
        } else {
            if (voucherType == 2) {
                if (hasItemType(list, "000000000000000002")) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Uses String.equals, so a match needs the column value to be a string equal to the given
     * GUID; returns at the first match, and a null list gives false.
     */
    private boolean hasItemType(List<Map> list, String typeGuid) {
        if (list != null) {
            for (Map m : list) {
                if (m != null && typeGuid.equals(m.get("cAcctItemTypeGUID"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 把汇总时可能出现的0E-20形式的串转换为标准0显示。
     * 
     * @param map
     * @param key
     * @return
     */
    public Map changeValue(Map map, String key) {
        // Replaces the value with "0" whenever its text contains "0E", so "0E-20" becomes "0"; the
        // same map is modified and returned.
        if (null != map.get(key)) {
            if (map.get(key).toString().contains("0E")) {
                map.put(key, "0");
            }
        }
        return map;
    }

    /**
     * 正负数转换.
     * @param one
     * @return
     */
    public double positiveAndNegativeNumber(double one) {
        // Negates the value, so 12.5 becomes -12.5; main uses it when the tax line's side differs
        // from the account's balance direction.
        return -one;
    }

    /**
     * 控制台测试.
     * @param args
     */
    public static void main(String[] args) {
        AutoSplitTax splitTax = new AutoSplitTax();
        String cguid = "342398402840818714";
        // A result of 3, or any other value without a case, prints nothing.
        int voucherType = splitTax.judgeVoucherType(cguid);
        switch (voucherType) {
        case 0:
            // For a voucher with both signs, each side is checked on its own, so both messages can
            // be printed.
            if (splitTax.isAutoSplitVoucher(cguid, 2).get("flag").equals("true")) {
                System.out.println("需要拆分进项税额");
            }
            if (splitTax.isAutoSplitVoucher(cguid, 6).get("flag").equals("true")) {
                System.out.println("需要拆分销项税额");
            }
            break;
        case 2:
            if (splitTax.isAutoSplitVoucher(cguid, voucherType).get("flag").equals("true")) {
                System.out.println("需要拆分进项税额");
            }
            break;
        case 6:
            Map taxMap = splitTax.isAutoSplitVoucher(cguid, voucherType);
            if (taxMap.get("flag").equals("true")) {
                System.out.println("发现该含税部分，没有客户。所以需要拆分销项税额……");
                String oppAcct = taxMap.get("oppAcct").toString();
                String irows = taxMap.get("iRows").toString();
                double taxTotal = 0;
                String voucherTaxDir = taxMap.get("voucherTaxDir").toString();// 税额所在的方向
                // The tax total comes from the debit column when the line's direction is "1",
                // otherwise from the credit column. Example: voucherTaxDir "-1", taxiCreditAMT
                // "30" and acctDir "1" give 30, which the next step negates to -30.
                if (voucherTaxDir.equals("1")) {
                    taxTotal = Double.parseDouble(taxMap.get("taxiDebitAMT").toString());
                } else {
                    taxTotal = Double.parseDouble(taxMap.get("taxiCreditAMT").toString());
                }

                if (!voucherTaxDir.equals(taxMap.get("acctDir").toString())) {// 方向不同
                    taxTotal = splitTax.positiveAndNegativeNumber(taxTotal);
                }

                System.out.println("对方科目【此处不严谨，可能是多个对方科目】是…………" + oppAcct);

                // The party check runs only on the opposite account, and only when that account
                // has contact accounting enabled.
                if (splitTax.judgeAccountContact(oppAcct)) {

                    boolean flag = splitTax.judgeCusSup(oppAcct, 6);
                    if (flag) {
                        System.out.println("需要将该科目的对应客户进行自动拆分");
                        String sql = " select cAcctGUID,iYear,iMonth,cCode,irows,cCustGUID,iDebitAMT,iCreditAMT,case "
                                +
                                "when iDebitAMT!=0 then 'borrow(借)' when iCreditAMT !=0 then 'loan(贷)' end as direction" +
                                "from gl_voucherline a inner join gl_voucher b" +
                                "on a.cVouGUID = b.cguidwhere cVouGUID = ? and cAcctGUID = ?";
                    }
                }
            }
            break;
        }
    }
}
