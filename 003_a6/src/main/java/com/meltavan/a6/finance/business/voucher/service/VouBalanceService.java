/*
 * Works out account balance figures for the voucher entry screen. It flags whether a voucher is
 * posted and whether an account carries foreign-currency or quantity auxiliary accounting, and it
 * builds an account's opening, period, year-to-date and closing figures. getKmYe is the main path:
 * it strips the voucher-code prefix in the caller's map and calls getKmYe_old on that same map for
 * the legacy closing figures. It then reads ledger totals through Util, can add unposted and
 * on-page amounts, signs the balance by the account's direction and renders a six-row XML grid.
 * Every method takes and returns raw maps, so callers must supply each key a method reads.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * @ClassName: VouBalanceService
 * @Description: 会计科目余额计算
 */
public class VouBalanceService {

    /**
     * Returns msg, msg2 and msg3, each either empty or a warning text, so the caller can test each
     * flag for emptiness. msg tells whether the voucher named by pzGUID is posted, and msg2 and
     * msg3 describe the account named by kmCGUID.
     */
    public Map getVoucherPostStatus(Map paramM) {
        Map rtnMap = new HashMap();
        // pzGUID and kmCGUID must both be present, because toString on a missing key throws
        // NullPointerException before any lookup happens.
        String cGUID = paramM.get("pzGUID").toString(); //凭证GUID
        Map vouM = Util.getVoucherByGUID(cGUID, null);
        String msg = "";
        String msg2 = "";
        String msg3 = "";
        // A voucher that cannot be found stops the call with a coded exception, so no partial
        // result map is ever returned.
        if (vouM == null) {
            throw new CodeException("finance_gl_voucher.common.notexist", new String[0]);
        }
        // The empty branch is the unposted case: a null or zero-length poster GUID leaves msg
        // empty, and any other value marks the voucher as posted.
        if (vouM.get("cPosterGUID") == null || vouM.get("cPosterGUID").toString().length() == 0) {
        } else {
            msg = "凭证已记账！";
        }
        rtnMap.put("msg", msg);
        String kmCGUID = paramM.get("kmCGUID").toString(); //科目GUID
        // The account map is read without a null check, so the account GUID is expected to resolve
        // to an existing account.
        Map accountMap = Util.getKmByGUID_Map(kmCGUID);
        // A currency GUID that is null or an empty string means the account has no
        // foreign-currency auxiliary accounting.
        String cCurGUID = accountMap.get("cCurGUID") == null ? null : accountMap.get("cCurGUID").toString();
        if (cCurGUID == null || "".equals(cCurGUID)) {
        } else {
            msg2 = "该科目有外币辅助核算";
        }
        // The unit-of-measure GUID follows the same rule as the currency GUID: only a non-empty
        // value sets msg3.
        String cUOMGUID = accountMap.get("cUOMGUID") == null ? null : accountMap.get("cUOMGUID").toString();
        if (cUOMGUID == null || "".equals(cUOMGUID)) {
        } else {
            msg3 = "该科目有物品数量辅助核算";
        }
        rtnMap.put("msg2", msg2);
        rtnMap.put("msg3", msg3);

        return rtnMap;
    }

    /**
     * 获得科目是否有外币辅助核算和物品数量辅助核算
     *
     * @return
     */
    public Map getKMAssitStatus(Map paramM) {
        // Repeats the account half of getVoucherPostStatus without looking up a voucher, so only
        // kmCGUID is needed and the result never contains a msg key.
        Map rtnMap = new HashMap();
        String msg2 = "";
        String msg3 = "";

        // kmCGUID must be present; a null value throws NullPointerException on toString.
        String kmCGUID = paramM.get("kmCGUID").toString(); //科目GUID
        Map accountMap = Util.getKmByGUID_Map(kmCGUID);

        String cCurGUID = accountMap.get("cCurGUID") == null ? null : accountMap.get("cCurGUID").toString();
        if (cCurGUID == null || "".equals(cCurGUID)) {
        } else {
            msg2 = "该科目有外币辅助核算";
        }
        String cUOMGUID = accountMap.get("cUOMGUID") == null ? null : accountMap.get("cUOMGUID").toString();
        if (cUOMGUID == null || "".equals(cUOMGUID)) {
        } else {
            msg3 = "该科目有物品数量辅助核算";
        }
        rtnMap.put("msg2", msg2);
        rtnMap.put("msg3", msg3);

        return rtnMap;
    }

    /**
     * 获取科目余额信息
     * ccode --科目编码
     * cGUID --科目GUID
     * fzhsList --辅助核算项列表
     * dVouDate --1990-01-01(日期)
     * bhwjzpz --true/false 是否包含未记账凭证
     * pzGUID --voucher.cGUID
     * cvoutypeguid -- 弹出科目余额界面选的凭证类型的guid
     *
     * @param paramM
     * @return balDir--方向, balance--余额，balance_F--原币余额，balanceQTY--数量余额，xml--合计行xml，iYear，iMonth, iInitAMT--期初金额 等；需要保证给上述输入参数，另外运行环境中有 GL_Param_QtyDecLen 参数
     */
    public Map getKmYe(Map paramM) {
        // ccode defaults to an empty string, and an empty string can never pass the prefix test
        // below.
        String ccode = MapUtils.getString(paramM, "ccode", "");
        String GL_VouCodePrefix = Prefer.get("GL_VouCodePrefix");//凭证号补0前缀，没有补0前缀则为null
        // The prefix is stripped only when ccode starts with it and is strictly longer than it.
        // With prefix "00", "0012" becomes "12", while "00" on its own is kept as it is, so ccode
        // never ends up empty here.
        if (GL_VouCodePrefix != null && (!("".equals(GL_VouCodePrefix))) && ccode.indexOf(GL_VouCodePrefix) == 0 && ccode.length() > GL_VouCodePrefix.length()) {//当补0前缀有值并且输入的凭证号是以该刚才获得的补0前缀开头时
            ccode = ccode.substring(GL_VouCodePrefix.length());//剔除前缀并且存入ccode
            // The stripped code is written back into the caller's map. getKmYe_old, called next
            // with the same map, and the Util queries therefore see the shortened code, and so
            // does the caller after this method returns.
            paramM.remove("ccode");
            paramM.put("ccode", ccode);
        }//end 续处理凭证号前面的0

        // The legacy figures are computed first from the same parameters. Only their four closing
        // values are kept, and they are copied unchanged into the result under the _old keys.
        Map ye_old = getKmYe_old(paramM);
        String balDir_old = ye_old.get("balDir_old").toString();
        String balance_old = ye_old.get("balance_old").toString();
        String balance_F_old = ye_old.get("balance_F_old").toString();
        String balanceQTY_old = ye_old.get("balanceQTY_old").toString();
        //凭证数量保留的小数位数
        int qtyDecLen = Integer.parseInt(Util.getCS("GL_Param_QtyDecLen"));

        // cGUID, dVouDate and bhwjzpz must be present, because toString on a missing key throws
        // NullPointerException. fzhsList and pzGUID may be null.
        String cGUID = paramM.get("cGUID").toString(); //科目GUID
        List<Map> fzhsList = (List<Map>) paramM.get("fzhsList");
        String dVouDate = paramM.get("dVouDate").toString();
        String bhwjzpzFlag = paramM.get("bhwjzpz").toString();
        String pzGUID = paramM.get("pzGUID") == null ? null : paramM.get("pzGUID").toString();
        // Only the exact string "true" turns on unposted amounts; "TRUE" or "1" leave bhwjzpz
        // false.
        boolean bhwjzpz = bhwjzpzFlag.equals("true") ? true : false;
        String cvoutypeguid = MapUtils.getString(paramM, "cvoutypeguid", "");
        //会计期间，防止跨期
        Map<String, String> initM = PeriodUtil.getPeriod();
        // iYear and iMonth are the current accounting period from PeriodUtil, while iYear_vou and
        // iMonth_vou come from the voucher date. The comparison below needs both pairs to be
        // numeric strings.
        String iYear = initM.get("iYear");
        String iMonth = initM.get("iMonth");
        Map periodM = Util.getPeriod(dVouDate);
        String iYear_vou = periodM.get("iYear").toString();
        String iMonth_vou = periodM.get("iMonth").toString();
        // inPeriod is true when the voucher period is not after the current period. With a current
        // month of 6 in the same year, voucher month 5 or 6 gives true and month 7 gives false,
        // and any earlier year gives true.
        boolean inPeriod = true;
        if (Integer.parseInt(iYear_vou) <= Integer.parseInt(iYear)) {
            if (!(Integer.parseInt(iYear_vou) == Integer.parseInt(iYear))) {
                //年不等
                inPeriod = true;
            } else {
                //年等
                if (Integer.parseInt(iMonth_vou) <= Integer.parseInt(iMonth)) {
                    //年等，月等
                    inPeriod = true;
                } else {
                    //年等，月不等
                    inPeriod = false;
                }
            }
        } else {
            inPeriod = false;
        }
        /**
         * 0 -- NONE 1 -- Debit 借 -1 -- Credit 贷
         */
        Map accountMap = Util.getKmByGUID_Map(cGUID);
        // The direction stays 0 when the account cannot be found. Zero cancels every unposted and
        // on-page contribution to the balance below and forces the closing direction to 平.
        int iBalanceDir = 0;
        if (accountMap != null) {
            iBalanceDir = Integer.parseInt(accountMap.get("iBalanceDir").toString());
        }
        //获取科目余额信息
        Map kmMap = new HashMap();
        // A non-empty auxiliary list asks for the balance of the account combined with those
        // items; a null or empty list asks for the account alone. Both queries use the current
        // period, not the voucher's.
        if (fzhsList != null && fzhsList.size() > 0) {
            //getAssistYe -- 以and方式组合辅助项，获取科目+辅助项的余额
            kmMap = Util.getAssistYe(cGUID, fzhsList, iYear, iMonth);
        } else {
            //获取非辅助项目的金额
            kmMap = Util.getKmYe(cGUID, iYear, iMonth);
        }
        /**
         * 余额方向 0 -- NONE 1 -- Debit 借 -1 -- Credit 贷
         */

        /**
         * 期初
         */
        BigDecimal iInitAMT = new BigDecimal("0.0");
        BigDecimal iInitAMT_F = new BigDecimal("0.0");
        BigDecimal iInitQTY = new BigDecimal("0.0");
        /**
         * 本期
         */
        BigDecimal iDebitAMT = new BigDecimal("0.0");
        BigDecimal iDebitAMT_F = new BigDecimal("0.0");
        BigDecimal iDebitQTY = new BigDecimal("0.0");
        BigDecimal iCreditAMT = new BigDecimal("0.0");
        BigDecimal iCreditAMT_F = new BigDecimal("0.0");
        BigDecimal iCreditQTY = new BigDecimal("0.0");
        /**
         * 累计
         */
        BigDecimal iYearDebitAMT = new BigDecimal("0.0");
        BigDecimal iYearDebitAMT_F = new BigDecimal("0.0");
        BigDecimal iYearDebitQTY = new BigDecimal("0.0");
        BigDecimal iYearCreditAMT = new BigDecimal("0.0");
        BigDecimal iYearCreditAMT_F = new BigDecimal("0.0");
        BigDecimal iYearCreditQTY = new BigDecimal("0.0");
        /**
         * 余额
         */
        BigDecimal balance = new BigDecimal("0.0");
        BigDecimal balance_F = new BigDecimal("0.0");
        BigDecimal balanceQTY = new BigDecimal("0.0");
        /**
         * 有方向
         */
        BigDecimal balanceD = new BigDecimal("0.0");
        BigDecimal balance_FD = new BigDecimal("0.0");
        BigDecimal balanceQTYD = new BigDecimal("0.0");
        // 平 is the direction shown when kmMap is null; in that case every figure also stays zero.
        String initDir = "平";
        String balDir = "平";
        if (kmMap != null) {
            // When kmMap is present, initDir, balDir and each amount key read here must be present
            // too, because toString or the BigDecimal constructor would otherwise throw. The
            // balDir read here is always replaced further down.
            initDir = kmMap.get("initDir").toString();
            balDir = kmMap.get("balDir").toString();
            iInitAMT = iInitAMT.add(new BigDecimal(kmMap.get("iInitAMT").toString()));
            // The ledger map uses _NF keys for original-currency figures, while the unposted maps
            // read below use _F keys.
            iInitAMT_F = iInitAMT_F.add(new BigDecimal(kmMap.get("iInitAMT_NF").toString()));
            iInitQTY = iInitQTY.add(new BigDecimal(kmMap.get("iInitQTY").toString()));
            //本期合计，是否跨期
            if (inPeriod) {
                // Period totals from the ledger are taken only when the voucher falls in or before
                // the current period. A voucher dated in a later period starts with zero period
                // totals.
                iDebitAMT = iDebitAMT.add(new BigDecimal(kmMap.get("iDebitAMT").toString()));
                iDebitAMT_F = iDebitAMT_F.add(new BigDecimal((kmMap.get("iDebitAMT_NF").toString())));
                iDebitQTY = iDebitQTY.add(new BigDecimal(kmMap.get("iDebitQTY").toString()));
                iCreditAMT = iCreditAMT.add(new BigDecimal(kmMap.get("iCreditAMT").toString()));
                iCreditAMT_F = iCreditAMT_F.add(new BigDecimal(kmMap.get("iCreditAMT_NF").toString()));
                iCreditQTY = iCreditQTY.add(new BigDecimal(kmMap.get("iCreditQTY").toString()));
            }
            //累计
            if (iYear_vou.equals(iYear)) {
                // Year-to-date totals are kept only when the voucher year equals the current year;
                // a voucher in another year starts them at zero.
                iYearDebitAMT = iYearDebitAMT.add(new BigDecimal(kmMap.get("iYearDebitAMT").toString()));
                iYearDebitAMT_F = iYearDebitAMT_F.add(new BigDecimal(kmMap.get("iYearDebitAMT_NF").toString()));
                iYearDebitQTY = iYearDebitQTY.add(new BigDecimal(kmMap.get("iYearDebitQTY").toString()));
                iYearCreditAMT = iYearCreditAMT.add(new BigDecimal(kmMap.get("iYearCreditAMT").toString()));
                iYearCreditAMT_F = iYearCreditAMT_F.add(new BigDecimal(kmMap.get("iYearCreditAMT_NF").toString()));
                iYearCreditQTY = iYearCreditQTY.add(new BigDecimal(kmMap.get("iYearCreditQTY").toString()));
            }
            //余额
            boolean balance_fs = false;
            if (kmMap.get("balance") != null && kmMap.get("balance").toString().length() > 0) {
                // The ledger balance is used with its stored sign; the direction sign is applied
                // later.
                balance = balance.add(new BigDecimal(kmMap.get("balance").toString()));
                if (balance.doubleValue() < 0) {
                    balance_fs = true;
                }
            } else {
                balance = new BigDecimal("0.0");
            }
            // A missing balance, balance_NF or balanceQTY leaves the matching value at zero.
            if (kmMap.get("balance_NF") != null && kmMap.get("balance_NF").toString().length() > 0) {
                balance_F = balance_F.add(new BigDecimal(kmMap.get("balance_NF").toString()));
            } else {
            }
            if (kmMap.get("balanceQTY") != null && kmMap.get("balanceQTY").toString().length() > 0) {
                balanceQTY = balanceQTY.add(new BigDecimal(kmMap.get("balanceQTY").toString()));
            } else {
                balanceQTY = new BigDecimal("0.0");
            }
        }
        // Set once the final signed balance is known, and used to flip the signs of the currency
        // and quantity balances when the amount balance is shown as its absolute value.
        boolean changeDirFlag = false;//按照借贷方向，改变balance,blance_F,balanceQTY的正负值

        //获取未记账金额
        if (bhwjzpz) {
            // All three unposted queries receive the same filters. Their results feed period
            // totals, the balance and year totals in turn, as the inline comments describe. A null
            // map leaves its zero defaults in place.
            Map bqfsMap = Util.getWjzJeBfVouDate(cGUID, fzhsList, dVouDate, pzGUID, ccode, cvoutypeguid);//本期异动+年初+以前
            Map fsMap = Util.getAllWjzJeBfVouDate(cGUID, fzhsList, dVouDate, pzGUID, ccode, cvoutypeguid);//年初+以前
            Map bnfsMap = Util.getAllBnWjzJeBfVouDate(cGUID, fzhsList, dVouDate, pzGUID, ccode, cvoutypeguid);//本年初至本期
            //本期合计-未记账部分
            BigDecimal iDebitAMT_wjz = new BigDecimal("0.0");
            BigDecimal iDebitAMT_F_wjz = new BigDecimal("0.0");
            BigDecimal iDebitQTY_wjz = new BigDecimal("0.0");
            BigDecimal iCreditAMT_wjz = new BigDecimal("0.0");
            BigDecimal iCreditAMT_F_wjz = new BigDecimal("0.0");
            BigDecimal iCreditQTY_wjz = new BigDecimal("0.0");
            //辅助核算累计-开始时间+至本期
            BigDecimal iDebitAMT_wjza = new BigDecimal("0.0");
            BigDecimal iDebitAMT_F_wjza = new BigDecimal("0.0");
            BigDecimal iDebitQTY_wjza = new BigDecimal("0.0");
            BigDecimal iCreditAMT_wjza = new BigDecimal("0.0");
            BigDecimal iCreditAMT_F_wjza = new BigDecimal("0.0");
            BigDecimal iCreditQTY_wjza = new BigDecimal("0.0");
            //辅助核算累计-本年至本期
            BigDecimal iDebitAMT_bnwjza = new BigDecimal("0.0");
            BigDecimal iDebitAMT_F_bnwjza = new BigDecimal("0.0");
            BigDecimal iDebitQTY_bnwjza = new BigDecimal("0.0");
            BigDecimal iCreditAMT_bnwjza = new BigDecimal("0.0");
            BigDecimal iCreditAMT_F_bnwjza = new BigDecimal("0.0");
            BigDecimal iCreditQTY_bnwjza = new BigDecimal("0.0");

            //将页面上编辑中的数据也要算进去
            BigDecimal iDebitAMTOnPage = new BigDecimal(paramM.get("iDebitAMTOnPage") == null ? "0" : "".equals(paramM.get("iDebitAMTOnPage").toString()) ? "0" : paramM.get("iDebitAMTOnPage").toString());
            BigDecimal iCreditAMTOnPage = new BigDecimal(paramM.get("iCreditAMTOnPage") == null ? "0" : "".equals(paramM.get("iCreditAMTOnPage").toString()) ? "0" : paramM.get("iCreditAMTOnPage").toString());
            BigDecimal iDebitAMT_FOnPage = new BigDecimal(paramM.get("iDebitAMT_FOnPage") == null ? "0" : "".equals(paramM.get("iDebitAMT_FOnPage").toString()) ? "0" : paramM.get("iDebitAMT_FOnPage").toString());
            BigDecimal iCreditAMT_FOnPage = new BigDecimal(paramM.get("iCreditAMT_FOnPage") == null ? "0" : "".equals(paramM.get("iCreditAMT_FOnPage").toString()) ? "0" : paramM.get("iCreditAMT_FOnPage").toString());
            BigDecimal iDebitQTYOnPage = new BigDecimal(paramM.get("iDebitQTYOnPage") == null ? "0" : "".equals(paramM.get("iDebitQTYOnPage").toString()) ? "0" : paramM.get("iDebitQTYOnPage").toString());
            BigDecimal iCreditQTYOnPage = new BigDecimal(paramM.get("iCreditQTYOnPage") == null ? "0" : "".equals(paramM.get("iCreditQTYOnPage").toString()) ? "0" : paramM.get("iCreditQTYOnPage").toString());

            if (bqfsMap != null) {
                // Each missing key keeps its zero, so a partly filled map still adds cleanly.
                // These maps are read with _F keys, not the _NF keys of the ledger map.
                if (bqfsMap.get("iDebitAMT") != null) {
                    iDebitAMT_wjz = new BigDecimal(bqfsMap.get("iDebitAMT").toString());
                }
                if (bqfsMap.get("iDebitAMT_F") != null) {
                    iDebitAMT_F_wjz = new BigDecimal(bqfsMap.get("iDebitAMT_F").toString());
                }
                if (bqfsMap.get("iDebitQTY") != null) {
                    iDebitQTY_wjz = new BigDecimal(bqfsMap.get("iDebitQTY").toString());
                }
                if (bqfsMap.get("iCreditAMT") != null) {
                    iCreditAMT_wjz = new BigDecimal(bqfsMap.get("iCreditAMT").toString());
                }
                if (bqfsMap.get("iCreditAMT_F") != null) {
                    iCreditAMT_F_wjz = new BigDecimal(bqfsMap.get("iCreditAMT_F").toString());
                }
                if (bqfsMap.get("iCreditQTY") != null) {
                    iCreditQTY_wjz = new BigDecimal(bqfsMap.get("iCreditQTY").toString());
                }
            }
            if (fsMap != null) {
                if (fsMap.get("iDebitAMT") != null) {
                    iDebitAMT_wjza = new BigDecimal(fsMap.get("iDebitAMT").toString());
                }
                if (fsMap.get("iDebitAMT_F") != null) {
                    iDebitAMT_F_wjza = new BigDecimal(fsMap.get("iDebitAMT_F").toString());
                }
                if (fsMap.get("iDebitQTY") != null) {
                    iDebitQTY_wjza = new BigDecimal(fsMap.get("iDebitQTY").toString());
                }
                if (fsMap.get("iCreditAMT") != null) {
                    iCreditAMT_wjza = new BigDecimal(fsMap.get("iCreditAMT").toString());
                }
                if (fsMap.get("iCreditAMT_F") != null) {
                    iCreditAMT_F_wjza = new BigDecimal(fsMap.get("iCreditAMT_F").toString());
                }
                if (fsMap.get("iCreditQTY") != null) {
                    iCreditQTY_wjza = new BigDecimal(fsMap.get("iCreditQTY").toString());
                }
            }
            if (bnfsMap != null) {
                if (bnfsMap.get("iDebitAMT") != null) {
                    iDebitAMT_bnwjza = new BigDecimal(bnfsMap.get("iDebitAMT").toString());
                }
                if (bnfsMap.get("iDebitAMT_F") != null) {
                    iDebitAMT_F_bnwjza = new BigDecimal(bnfsMap.get("iDebitAMT_F").toString());
                }
                if (bnfsMap.get("iDebitQTY") != null) {
                    iDebitQTY_bnwjza = new BigDecimal(bnfsMap.get("iDebitQTY").toString());
                }
                if (bnfsMap.get("iCreditAMT") != null) {
                    iCreditAMT_bnwjza = new BigDecimal(bnfsMap.get("iCreditAMT").toString());
                }
                if (bnfsMap.get("iCreditAMT_F") != null) {
                    iCreditAMT_F_bnwjza = new BigDecimal(bnfsMap.get("iCreditAMT_F").toString());
                }
                if (bnfsMap.get("iCreditQTY") != null) {//分别计算本年初至本期的各个元素
                    iCreditQTY_bnwjza = new BigDecimal(bnfsMap.get("iCreditQTY").toString());
                }
            }

            //本期=本期账套数 + 未记账未过账
            iDebitAMT = iDebitAMT.add(iDebitAMT_wjz).add(iDebitAMTOnPage);
            // Period debit and credit totals, in amount, original currency and quantity, are each
            // the ledger figure plus the unposted figure from bqfsMap plus the on-page figure.
            // With ledger debit 100, unposted 30 and on page 20, iDebitAMT becomes 150.
            iDebitAMT_F = iDebitAMT_F.add(iDebitAMT_F_wjz).add(iDebitAMT_FOnPage);
            iDebitQTY = iDebitQTY.add(iDebitQTY_wjz).add(iDebitQTYOnPage);
            iCreditAMT = iCreditAMT.add(iCreditAMT_wjz).add(iCreditAMTOnPage);
            iCreditAMT_F = iCreditAMT_F.add(iCreditAMT_F_wjz).add(iCreditAMT_FOnPage);
            iCreditQTY = iCreditQTY.add(iCreditQTY_wjz).add(iCreditQTYOnPage);
            //本年累计=上期累计+至本期异动
            iYearDebitAMT = iYearDebitAMT.add(iDebitAMT_bnwjza).add(iDebitAMTOnPage);
            // Year-to-date totals add the bnfsMap figures, which run from the start of the year to
            // the current period, plus the on-page amounts. They do not use the bqfsMap period
            // figures.
            iYearDebitAMT_F = iYearDebitAMT_F.add(iDebitAMT_F_bnwjza).add(iDebitAMT_FOnPage);
            iYearDebitQTY = iYearDebitQTY.add(iDebitQTY_bnwjza).add(iDebitQTYOnPage);
            iYearCreditAMT = iYearCreditAMT.add(iCreditAMT_bnwjza).add(iCreditAMTOnPage);
            iYearCreditAMT_F = iYearCreditAMT_F.add(iCreditAMT_F_bnwjza).add(iCreditAMT_FOnPage);
            iYearCreditQTY = iYearCreditQTY.add(iCreditQTY_bnwjza).add(iCreditQTYOnPage);

            // The account direction is used as a signed multiplier: 1 for debit, -1 for credit and
            // 0 for none.
            BigDecimal acctOri = new BigDecimal(iBalanceDir);//科目方向
            // The net unposted and on-page movement, debit minus credit, is added to the balance
            // after being turned by the account direction. For a credit account with unposted
            // debit 100, credit 300 and nothing on the page, the balance rises by -1 × (100 − 300)
            // = 200.
            balance = balance.add(acctOri.multiply((iDebitAMT_wjza.subtract(iCreditAMT_wjza).add(iDebitAMTOnPage).subtract(iCreditAMTOnPage))));
            balance_F = balance_F.add(acctOri.multiply((iDebitAMT_F_wjza.subtract(iCreditAMT_F_wjza).add(iDebitAMT_FOnPage).subtract(iCreditAMT_FOnPage))));
            balanceQTY = balanceQTY.add(acctOri.multiply((iDebitQTY_wjza.subtract(iCreditQTY_wjza).add(iDebitQTYOnPage).subtract(iCreditQTYOnPage))));
        }
        // The balance is held relative to the account's normal side, so multiplying by the
        // direction gives the debit-positive sign. A credit account with balance 200 gives -200,
        // which means 贷; a debit account with balance -50 also gives 贷. A direction of 0 always
        // gives 平.
        if (balance.doubleValue() * iBalanceDir > 0) {
            balDir = "借";
        } else if (balance.doubleValue() * iBalanceDir < 0) {
            balDir = "贷";
        } else {
            balDir = "平";
        }

        // The signed balances are kept before the absolute value is taken, because the
        // opening-balance back-calculation below needs the signs.
        balanceD = balance;
        balance_FD = balance_F;
        balanceQTYD = balanceQTY;
        // Only the amount balance decides whether signs flip. A negative currency or quantity
        // balance paired with a non-negative amount balance keeps its own sign.
        if (balance.compareTo(new BigDecimal("0")) < 0) {
            changeDirFlag = true;
        } else {
            changeDirFlag = false;
        }
        // The amount balance is shown as a magnitude next to balDir. When it was negative, the
        // currency and quantity balances are negated so they stay consistent with it. For example,
        // balance -50 with balance_F 10 becomes 50 and -10.
        balance = balance.abs();
        if (changeDirFlag) {
            balance_F = (new BigDecimal("-1")).multiply(balance_F);
            balanceQTY = (new BigDecimal("-1")).multiply(balanceQTY);
        }
        // 期初=期末-借方发生额+贷方发生额
        if ((12 * Integer.parseInt(iYear_vou) + Integer.parseInt(iMonth_vou)) > (12 * Integer.parseInt(iYear) + Integer.parseInt(iMonth))) {
            // When the voucher period is later than the current period, the same case in which
            // inPeriod was false if months run from 1 to 12, the opening amount is worked back
            // from the closing one as opening = closing − debit + credit, in debit-positive terms.
            // For a debit account with signed balance 500, debit 200 and credit 50, that gives
            // 350. The ledger period totals were left at zero in this case, so only unposted and
            // on-page movement is backed out.
            iInitAMT = balanceD.multiply(new BigDecimal(iBalanceDir)).subtract(iDebitAMT).add(iCreditAMT);
            // The currency and quantity openings use the signed balances as they stand, without
            // multiplying by the account direction.
            iInitAMT_F = balance_FD.subtract(iDebitAMT_F).add(iCreditAMT_F);
            iInitQTY = balanceQTYD.subtract(iDebitQTY).add(iCreditQTY);
        }

        // Each figure shown in the XML grid is also returned as a BigDecimal under its own key, so
        // callers can use either form.
        Map<String, Object> rtnM = new HashMap();

        StringBuffer XML = new StringBuffer();
        // The grid has six rows, with ids 1 to 6 in fixed order. Each row holds a label, a
        // direction cell, an amount, an original-currency amount and a quantity; amounts get 2
        // decimals and quantities get qtyDecLen.
        XML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
        // The opening row shows initDir as read from the ledger map, even when the opening amounts
        // were recalculated above.
        XML.append("<row id=\"1\"><cell>").append("期初余额").append("</cell>").append(VouCommonTool.getXML("cell", initDir)).append(VouCommonTool.getNumXML("cell", iInitAMT, 2)).append(VouCommonTool.getNumXML("cell", iInitAMT_F, 2)).append(VouCommonTool.getNumXML("cell", iInitQTY, qtyDecLen)).append("</row>");
        rtnM.put("initDir", initDir);
        rtnM.put("iInitAMT", iInitAMT);
        rtnM.put("iInitAMT_F", iInitAMT_F);
        rtnM.put("iInitQTY", iInitQTY);
        rtnM.put("qtyDecLen", qtyDecLen);
        // The period and year-to-date rows carry an empty direction cell so their number cells
        // line up with the columns of the opening and closing rows.
        XML.append("<row id=\"2\"><cell>").append("本期借方发生").append("</cell><cell></cell>").append(VouCommonTool.getNumXML("cell", iDebitAMT, 2)).append(VouCommonTool.getNumXML("cell", iDebitAMT_F, 2)).append(VouCommonTool.getNumXML("cell", iDebitQTY, qtyDecLen)).append("</row>");
        rtnM.put("iDebitAMT", iDebitAMT);
        rtnM.put("iDebitAMT_F", iDebitAMT_F);
        rtnM.put("iDebitQTY", iDebitQTY);
        XML.append("<row id=\"3\"><cell>").append("本期贷方发生").append("</cell><cell></cell>").append(VouCommonTool.getNumXML("cell", iCreditAMT, 2)).append(VouCommonTool.getNumXML("cell", iCreditAMT_F, 2)).append(VouCommonTool.getNumXML("cell", iCreditQTY, qtyDecLen)).append("</row>");
        rtnM.put("iCreditAMT", iCreditAMT);
        rtnM.put("iCreditAMT_F", iCreditAMT_F);
        rtnM.put("iCreditQTY", iCreditQTY);
        XML.append("<row id=\"4\"><cell>").append("借方累计").append("</cell><cell></cell>").append(VouCommonTool.getNumXML("cell", iYearDebitAMT, 2)).append(VouCommonTool.getNumXML("cell", iYearDebitAMT_F, 2)).append(VouCommonTool.getNumXML("cell", iYearDebitQTY, qtyDecLen)).append("</row>");
        rtnM.put("iYearDebitAMT", iYearDebitAMT);
        rtnM.put("iYearDebitAMT_F", iYearDebitAMT_F);
        rtnM.put("iYearDebitQTY", iYearDebitQTY);
        XML.append("<row id=\"5\"><cell>").append("贷方累计").append("</cell><cell></cell>").append(VouCommonTool.getNumXML("cell", iYearCreditAMT, 2)).append(VouCommonTool.getNumXML("cell", iYearCreditAMT_F, 2)).append(VouCommonTool.getNumXML("cell", iYearCreditQTY, qtyDecLen)).append("</row>");
        rtnM.put("iYearCreditAMT", iYearCreditAMT);
        rtnM.put("iYearCreditAMT_F", iYearCreditAMT_F);
        rtnM.put("iYearCreditQTY", iYearCreditQTY);
        // The closing row shows the recomputed direction and the absolute amount balance, together
        // with the currency and quantity balances as possibly negated above.
        XML.append("<row id=\"6\"><cell>").append("期末余额").append("</cell>").append(VouCommonTool.getXML("cell", balDir)).append(VouCommonTool.getNumXML("cell", balance, 2)).append(VouCommonTool.getNumXML("cell", balance_F, 2)).append(VouCommonTool.getNumXML("cell", balanceQTY, qtyDecLen)).append("</row>");
        XML.append("</rows>");
        rtnM.put("balDir", balDir);
        rtnM.put("balance", balance);
        rtnM.put("balance_F", balance_F);
        rtnM.put("balanceQTY", balanceQTY);
        rtnM.put("xml", XML.toString());
        // iYear and iMonth are the current accounting period from PeriodUtil, not the period of
        // the voucher date.
        rtnM.put("iYear", iYear);
        rtnM.put("iMonth", iMonth);


        // old版本，用于自动升级期末余额到新版的暂存字段（保留两位小数，库存保留小数由GL_Param_QtyDecLen参数定义），含原币。
        rtnM.put("balDir_old",balDir_old);
        // The legacy closing figures from getKmYe_old are passed through unchanged alongside the
        // new ones.
        rtnM.put("balance_old",balance_old);
        rtnM.put("balance_F_old",balance_F_old);
        rtnM.put("balanceQTY_old",balanceQTY_old);
        return rtnM;
    }


    /**
     * @param paramM 含：科目cGUID，fzhsList，dVouDate，bhwjzpz，pzGUID，ccode，cvoutypeguid
     * @return
     * @Description 获取旧版科目余额（方向、余额、原币余额、数量余额）
     */
    public Map getKmYe_old(Map paramM) {
        //凭证数量保留的小数位数
        int qtyDecLen = Integer.parseInt(Util.getCS("GL_Param_QtyDecLen"));//凭证上数量金额显示的小数位数

        // Reads the same keys as getKmYe and has the same null preconditions, but it does not
        // strip the voucher-code prefix, so a direct caller passes ccode as it is. Only the
        // rounded closing balances, the closing direction and the current period reach the result.
        String cGUID = paramM.get("cGUID").toString(); //科目GUID
        List<Map> fzhsList = (List<Map>) paramM.get("fzhsList");
        String dVouDate = paramM.get("dVouDate").toString();
        String bhwjzpzFlag = paramM.get("bhwjzpz").toString();
        String pzGUID = paramM.get("pzGUID") == null ? null : paramM.get("pzGUID").toString();
        // As in getKmYe, only the exact string "true" includes unposted amounts.
        boolean bhwjzpz = bhwjzpzFlag.equals("true") ? true : false;
        String ccode = MapUtils.getString(paramM, "ccode", "");
        String cvoutypeguid = MapUtils.getString(paramM, "cvoutypeguid", "");//弹出科目余额界面选的凭证类型的guid


        //会计期间，防止跨期
        Map<String, String> initM = PeriodUtil.getPeriod();
        // The current accounting period drives the ledger query; the voucher date is passed only
        // to the unposted query.
        String iYear = initM.get("iYear");
        String iMonth = initM.get("iMonth");

        /**
         * 0 -- NONE
         * 1 -- Debit 借
         * -1 -- Credit 贷
         */
        Map accountMap = Util.getKmByGUID_Map(cGUID);
        // The direction defaults to 0 when the account is not found; the unposted branch below
        // then treats the account as debit-normal.
        int iBalanceDir = 0;
        if (accountMap != null) {
            iBalanceDir = Integer.parseInt(accountMap.get("iBalanceDir").toString());
        }

        //获取科目余额信息
        Map kmMap = new HashMap();
        // The legacy Util queries are used here, with the same choice between an account combined
        // with auxiliary items and the account alone.
        if (fzhsList != null && fzhsList.size() > 0) {
            kmMap = Util.getAssistYe_old(cGUID, fzhsList, iYear, iMonth);//以and方式组合辅助项
        } else {
            kmMap = Util.getKmYe_old(cGUID, iYear, iMonth);//非辅助项目的金额
        }


        /**
         * 余额方向        0 -- NONE  1 -- Debit 借 -1 -- Credit 贷
         */
        /**
         * 期初
         */
        BigDecimal iInitAMT = new BigDecimal("0.0");
        BigDecimal iInitAMT_F = new BigDecimal("0.0");
        BigDecimal iInitQTY = new BigDecimal("0.0");
        /**
         * 本期
         */
        BigDecimal iDebitAMT = new BigDecimal("0.0");        //科目账套数借方金额
        BigDecimal iDebitAMT_F = new BigDecimal("0.0");
        BigDecimal iDebitQTY = new BigDecimal("0.0");
        BigDecimal iCreditAMT = new BigDecimal("0.0");
        BigDecimal iCreditAMT_F = new BigDecimal("0.0");
        BigDecimal iCreditQTY = new BigDecimal("0.0");
        /**
         * 累计
         */
        BigDecimal iYearDebitAMT = new BigDecimal("0.0");
        BigDecimal iYearDebitAMT_F = new BigDecimal("0.0");
        BigDecimal iYearDebitQTY = new BigDecimal("0.0");
        BigDecimal iYearCreditAMT = new BigDecimal("0.0");
        BigDecimal iYearCreditAMT_F = new BigDecimal("0.0");
        BigDecimal iYearCreditQTY = new BigDecimal("0.0");
        /**
         * 余额
         */
        BigDecimal balance = new BigDecimal("0.0");
        BigDecimal balance_F = new BigDecimal("0.0");
        BigDecimal balanceQTY = new BigDecimal("0.0");
        // 平 is the fallback direction when kmMap is null.
        String initDir = "平";
        String balDir = "平";
        if (kmMap != null) {
            // The legacy ledger map uses _F keys for original-currency figures, and every key read
            // here must be present once kmMap is non-null.
            initDir = kmMap.get("initDir").toString();
            balDir = kmMap.get("balDir").toString();
            iInitAMT = iInitAMT.add(new BigDecimal(kmMap.get("iInitAMT").toString()));
            iInitAMT_F = iInitAMT_F.add(new BigDecimal(kmMap.get("iInitAMT_F").toString()));
            iInitQTY = iInitQTY.add(new BigDecimal(kmMap.get("iInitQTY").toString()));
            //本期合计
            iDebitAMT = iDebitAMT.add(new BigDecimal(kmMap.get("iDebitAMT").toString()));
            // Unlike getKmYe, period and year-to-date totals are always taken, with no test
            // against the voucher's period or year.
            iDebitAMT_F = iDebitAMT_F.add(new BigDecimal((kmMap.get("iDebitAMT_F").toString())));
            iDebitQTY = iDebitQTY.add(new BigDecimal(kmMap.get("iDebitQTY").toString()));
            iCreditAMT = iCreditAMT.add(new BigDecimal(kmMap.get("iCreditAMT").toString()));
            iCreditAMT_F = iCreditAMT_F.add(new BigDecimal(kmMap.get("iCreditAMT_F").toString()));
            iCreditQTY = iCreditQTY.add(new BigDecimal(kmMap.get("iCreditQTY").toString()));
            //累计
            iYearDebitAMT = iYearDebitAMT.add(new BigDecimal(kmMap.get("iYearDebitAMT").toString()));
            iYearDebitAMT_F = iYearDebitAMT_F.add(new BigDecimal(kmMap.get("iYearDebitAMT_F").toString()));
            iYearDebitQTY = iYearDebitQTY.add(new BigDecimal(kmMap.get("iYearDebitQTY").toString()));
            iYearCreditAMT = iYearCreditAMT.add(new BigDecimal(kmMap.get("iYearCreditAMT").toString()));
            iYearCreditAMT_F = iYearCreditAMT_F.add(new BigDecimal(kmMap.get("iYearCreditAMT_F").toString()));
            iYearCreditQTY = iYearCreditQTY.add(new BigDecimal(kmMap.get("iYearCreditQTY").toString()));
            //余额
            boolean balance_fs = false;
            if (kmMap.get("balance") != null && kmMap.get("balance").toString().length() > 0) {
                balance = balance.add(new BigDecimal(kmMap.get("balance").toString()));
                if (balance.doubleValue() < 0) {
                    balance_fs = true;
                }
            } else {
                // A null balance marks a missing ledger balance, as distinct from zero. It is kept
                // null until the unposted branch or the final defaulting replaces it.
                balance = null;
            }
            if (kmMap.get("balance_F") != null && kmMap.get("balance_F").toString().length() > 0) {
                balance_F = balance_F.add(new BigDecimal(kmMap.get("balance_F").toString()));
            } else {
                balance_F = null;
            }
            if (kmMap.get("balanceQTY") != null && kmMap.get("balanceQTY").toString().length() > 0) {
                balanceQTY = balanceQTY.add(new BigDecimal(kmMap.get("balanceQTY").toString()));
                // The quantity balance takes its sign from the amount balance. A negative amount
                // balance negates the quantity, so -100 with quantity 5 gives quantity -5.
                if (balance_fs) {
                    balanceQTY = (new BigDecimal("0.0")).subtract(balanceQTY);//数量方向同余额方向
                }
            } else {
                balanceQTY = null;
            }
        }

        //获取未记账金额
        if (bhwjzpz) {
            // Only one unposted query is made here, and its figures are added to both the period
            // and the year-to-date totals.
            Map bqfsMap = Util.getWjzJeBfVouDate_old(cGUID, fzhsList, dVouDate, pzGUID, ccode, cvoutypeguid);//本期异动+年初+以前
            //本期合计-未记账部分
            BigDecimal iDebitAMT_wjz = new BigDecimal("0.0");
            BigDecimal iDebitAMT_F_wjz = new BigDecimal("0.0");
            BigDecimal iDebitQTY_wjz = new BigDecimal("0.0");
            BigDecimal iCreditAMT_wjz = new BigDecimal("0.0");
            BigDecimal iCreditAMT_F_wjz = new BigDecimal("0.0");
            BigDecimal iCreditQTY_wjz = new BigDecimal("0.0");
            if (bqfsMap != null) {
                if (bqfsMap.get("iDebitAMT") != null) {
                    iDebitAMT_wjz = new BigDecimal(bqfsMap.get("iDebitAMT").toString());
                }
                if (bqfsMap.get("iDebitAMT_F") != null) {
                    iDebitAMT_F_wjz = new BigDecimal(bqfsMap.get("iDebitAMT_F").toString());
                }
                if (bqfsMap.get("iDebitQTY") != null) {
                    iDebitQTY_wjz = new BigDecimal(bqfsMap.get("iDebitQTY").toString());
                }
                if (bqfsMap.get("iCreditAMT") != null) {
                    iCreditAMT_wjz = new BigDecimal(bqfsMap.get("iCreditAMT").toString());
                }
                if (bqfsMap.get("iCreditAMT_F") != null) {
                    iCreditAMT_F_wjz = new BigDecimal(bqfsMap.get("iCreditAMT_F").toString());
                }
                if (bqfsMap.get("iCreditQTY") != null) {
                    iCreditQTY_wjz = new BigDecimal(bqfsMap.get("iCreditQTY").toString());
                }
            }

            //本期=本期账套数 + 未记账未过账
            iDebitAMT = iDebitAMT.add(iDebitAMT_wjz);
            iDebitAMT_F = iDebitAMT_F.add(iDebitAMT_F_wjz);
            iDebitQTY = iDebitQTY.add(iDebitQTY_wjz);
            iCreditAMT = iCreditAMT.add(iCreditAMT_wjz);
            iCreditAMT_F = iCreditAMT_F.add(iCreditAMT_F_wjz);
            iCreditQTY = iCreditQTY.add(iCreditQTY_wjz);
            // Year-to-date totals get the same unposted figures as the period totals, since no
            // separate year-range query is made.
            iYearDebitAMT = iYearDebitAMT.add(iDebitAMT_wjz);
            iYearDebitAMT_F = iYearDebitAMT_F.add(iDebitAMT_F_wjz);
            iYearDebitQTY = iYearDebitQTY.add(iDebitQTY_wjz);
            iYearCreditAMT = iYearCreditAMT.add(iCreditAMT_wjz);
            iYearCreditAMT_F = iYearCreditAMT_F.add(iCreditAMT_F_wjz);
            iYearCreditQTY = iYearCreditQTY.add(iCreditQTY_wjz);
            // Missing balances are treated as zero before unposted movement is added, so a ledger
            // gap followed by unposted entries still yields a number.
            balance = (balance == null) ? new BigDecimal("0") : balance;
            balance_F = (balance_F == null) ? new BigDecimal("0") : balance_F;
            balanceQTY = (balanceQTY == null) ? new BigDecimal("0") : balanceQTY;
            // Accounts with direction 1 or 0 add debit minus credit, and credit accounts add
            // credit minus debit. With direction 0, unposted debit 80 and credit 30 add 50,
            // whereas getKmYe adds nothing in that case.
            if (iBalanceDir >= 0) {
                balance = balance.add(iDebitAMT_wjz.subtract(iCreditAMT_wjz));
                balance_F = balance_F.add(iDebitAMT_F_wjz.subtract(iCreditAMT_F_wjz));
                balanceQTY = balanceQTY.add(iDebitQTY_wjz.subtract(iCreditQTY_wjz));
            } else {
                balance = balance.add(iCreditAMT_wjz.subtract(iDebitAMT_wjz));
                balance_F = balance_F.add(iCreditAMT_F_wjz.subtract(iDebitAMT_F_wjz));
                balanceQTY = balanceQTY.add(iCreditQTY_wjz.subtract(iDebitQTY_wjz));
            }


        }

        // A balance that is still null, meaning no ledger value and no unposted branch, gets
        // direction 平. Otherwise the sign test matches the one in getKmYe.
        if (balance != null) {
            if (balance.doubleValue() * iBalanceDir > 0) {
                balDir = "借";
            } else if (balance.doubleValue() * iBalanceDir < 0) {
                balDir = "贷";
            } else {
                balDir = "平";
            }
        } else {
            balDir = "平";
        }

        //按照余额方向，余额为负转变余额

        boolean dirChangeFlag = false;
        // Null becomes zero here, so the null check on the next abs line never finds null.
        balance = (balance == null) ? new BigDecimal("0") : balance;
        if (balance.compareTo(new BigDecimal("0")) < 0) {
            dirChangeFlag = true;
        } else {
            dirChangeFlag = false;
        }
        balance = (balance == null) ? new BigDecimal("0") : balance.abs();
        // A missing currency or quantity balance becomes zero. Otherwise it is negated when the
        // amount balance was negative, matching the flip in getKmYe.
        balance_F = (balance_F == null) ? new BigDecimal("0") : dirChangeFlag ? (new BigDecimal("-1")).multiply(balance_F) : balance_F;
        balanceQTY = (balanceQTY == null) ? new BigDecimal("0") : dirChangeFlag ? (new BigDecimal("-1")).multiply(balanceQTY) : balanceQTY;

        // The result is limited to the current period and four closing values; the opening, period
        // and year totals built above do not reach it.
        Map rtnM = new HashMap();
        rtnM.put("iYear", iYear);
        rtnM.put("iMonth", iMonth);

        // old版本，用于自动升级期末余额到新版的暂存字段（保留两位小数，库存保留小数由GL_Param_QtyDecLen参数定义），含原币。
        rtnM.put("balDir_old", balDir);
        // Amount and currency balances are rounded to 2 decimals and the quantity balance to
        // GL_Param_QtyDecLen decimals, which must parse as an integer at the start of the method.
        rtnM.put("balance_old", VouCommonTool.round(balance, 2));
        rtnM.put("balance_F_old", VouCommonTool.round(balance_F, 2));
        rtnM.put("balanceQTY_old", VouCommonTool.round(balanceQTY, qtyDecLen));

        return rtnM;

    }
}
