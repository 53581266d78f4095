/*
 * Selects ledger vouchers whose lines pair an account with a cashflow line on the opposite side,
 * and answers per-line cashflow questions for a single voucher line. getVouLines loads vouchers by
 * query parameters, groups their lines by voucher guid, keeps the vouchers that getVByOppAcct and
 * checkLines accept, then reloads and formats their lines. getOppVls, getVlCFDirection and
 * checkLines share one rule: the sign of a cashflow line's debit or credit fixes an opposite
 * direction and polarity. getOppData routes a field name to row-number or cashflow-item options
 * built from those results. Records are untyped maps from VouUtils, changed in place, and no state
 * outlives a call.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.service;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.AcctUtils;
import com.meltavan.a6.finance.gl.cashflowoppacct.util.CashflowUtils;
import com.meltavan.a6.finance.gl.cashflowoppacct.util.VouUtils;
import com.meltavan.platform.preference.Prefer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no fields, so one instance can serve any number of calls; every method reloads what it
 * needs through VouUtils, AcctUtils, CashflowUtils or Prefer.
 */
public class VoucherService {

    public VoucherService() {
    }

    /**
     * Returns the lines of every selected voucher that passes the account check, or null when the
     * parameters select no voucher; an empty cAcctCode keeps every selected voucher. The same
     * parameter map feeds VouUtils.getVouByParam and, through cAcctCode, cCashflowAcct and hsxm,
     * the checks in checkLines.
     */
    public List<Map> getVouLines(Map params) {
        ArrayList seenVouGuids = new ArrayList();
        List hsxm = params.get("hsxm") == null?null:(List)params.get("hsxm");
        List vouchers = VouUtils.getVouByParam(params);
        // A null or empty voucher list ends the call with null rather than an empty list.
        if(vouchers != null && vouchers.size() != 0) {
            ArrayList vouGuids = new ArrayList();

            for(Iterator voucherIt = vouchers.iterator(); voucherIt.hasNext(); ) {
                Map voucher = (Map)voucherIt.next();
                // Vouchers without a cguid are skipped, so they contribute no lines to the filter.
                if(!"".equals(MapUtils.getString(voucher, "cguid", ""))) {
                    vouGuids.add(MapUtils.getString(voucher, "cguid"));
                }
            }

            // These lines serve only the filter below; the returned lines are loaded again for the
            // matching vouchers alone.
            List lines = VouUtils.getVouLinesByVou(vouGuids);
            // lines grouped by voucher, keyed by "a" + voucher guid
            HashMap linesByVou = new HashMap();
            Iterator lineIt;
            Map line;
            if(lines != null && lines.size() > 0) {
                lineIt = lines.iterator();

                while(lineIt.hasNext()) {
                    line = (Map)lineIt.next();
                    // getVByOppAcct strips this one-character prefix to recover the voucher guid
                    // and ignores any key that is only the prefix.
                    if(linesByVou.get("a" + MapUtils.getString(line, "cvouguid", "")) == null) {
                        ArrayList group = new ArrayList();
                        group.add(line);
                        linesByVou.put("a" + MapUtils.getString(line, "cvouguid"), group);
                    } else {
                        ((List)linesByVou.get("a" + MapUtils.getString(line, "cvouguid", ""))).add(line);
                    }
                }
            }

            // Matched guids are collected in HashMap key order, so the order of the voucher query
            // is not carried over.
            List matchedVouGuids = this.getVByOppAcct(linesByVou, params);
            List result = VouUtils.getVouLinesByVou(matchedVouGuids);
            // Formatting runs over every line before the header pass, so each line gets
            // fixed-scale amounts and an assistCon text whether or not it keeps its header fields.
            if(result != null) {
                lineIt = result.iterator();

                Map vouLine;
                while(lineIt.hasNext()) {
                    vouLine = (Map)lineIt.next();
                    this.setAccurate(vouLine);
                    this.addAssistCon(vouLine);
                }

                // voucher header fields are shown only on the first line of each voucher
                lineIt = result.iterator();

                // The first line met for a cvouguid in result order keeps the header, even when a
                // voucher's lines are not adjacent; seenVouGuids is a list, so each lookup is
                // linear in the number of vouchers seen.
                while(lineIt.hasNext()) {
                    vouLine = (Map)lineIt.next();
                    String vouGuid = MapUtils.getString(vouLine, "cvouguid", "");
                    if(seenVouGuids.contains(vouGuid)) {
                        vouLine.remove("dvoudate");
                        vouLine.remove("cvoucode");
                        vouLine.remove("cvoutypename");
                        vouLine.remove("iyear");
                        vouLine.remove("imonth");
                    } else {
                        seenVouGuids.add(vouGuid);
                    }
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Replaces the four amount strings with BigDecimals: base debit and credit at scale 2, foreign
     * ones at the scale read from preference GL_Param_CurrDecLen. A missing amount becomes zero,
     * so no idebitamt gives 0.00. setScale has no rounding mode, so an amount with more nonzero
     * decimals than the scale, such as 1.234 at scale 2, throws ArithmeticException, and a
     * non-numeric preference throws NumberFormatException.
     */
    private void setAccurate(Map line) {
        int currDecLen = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
        BigDecimal debit = (new BigDecimal(MapUtils.getString(line, "idebitamt", "0"))).setScale(2);
        BigDecimal credit = (new BigDecimal(MapUtils.getString(line, "icreditamt", "0"))).setScale(2);
        line.remove("idebitamt");
        line.put("idebitamt", debit);
        line.remove("icreditamt");
        line.put("icreditamt", credit);
        // With GL_Param_CurrDecLen 4, a foreign debit of 12.5 becomes 12.5000.
        BigDecimal debitForeign = (new BigDecimal(MapUtils.getString(line, "idebitamt_f", "0"))).setScale(currDecLen);
        BigDecimal creditForeign = (new BigDecimal(MapUtils.getString(line, "icreditamt_f", "0"))).setScale(currDecLen);
        line.remove("idebitamt_f");
        line.put("idebitamt_f", debitForeign);
        line.remove("icreditamt_f");
        line.put("icreditamt_f", creditForeign);
    }

    /**
     * Writes assistCon by appending one bracketed label and value segment for each non-empty
     * field, in the fixed order kh, bm, zy, gys, i1 to i10, wp, ck; a line with none of them gets
     * an empty string. For example kh X and ck Y give 【客户：X】【仓库：Y】.
     */
    private void addAssistCon(Map line) {
        String text = "";
        StringBuffer buffer = new StringBuffer("");
        if(!"".equals(MapUtils.getString(line, "kh", ""))) {
            buffer.append("【客户：").append(MapUtils.getString(line, "kh")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "bm", ""))) {
            buffer.append("【部门：").append(MapUtils.getString(line, "bm")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "zy", ""))) {
            buffer.append("【职员：").append(MapUtils.getString(line, "zy")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "gys", ""))) {
            buffer.append("【供应商：").append(MapUtils.getString(line, "gys")).append("】");
        }

        // The ten numbered fields take their label from the paired title field, so i1 V with i1t T
        // gives 【T：V】.
        if(!"".equals(MapUtils.getString(line, "i1", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i1t")).append("：").append(MapUtils.getString(line, "i1")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i2", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i2t")).append("：").append(MapUtils.getString(line, "i2")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i3", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i3t")).append("：").append(MapUtils.getString(line, "i3")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i4", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i4t")).append("：").append(MapUtils.getString(line, "i4")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i5", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i5t")).append("：").append(MapUtils.getString(line, "i5")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i6", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i6t")).append("：").append(MapUtils.getString(line, "i6")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i7", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i7t")).append("：").append(MapUtils.getString(line, "i7")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i8", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i8t")).append("：").append(MapUtils.getString(line, "i8")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i9", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i9t")).append("：").append(MapUtils.getString(line, "i9")).append("】");
        }

        if(!"".equals(MapUtils.getString(line, "i10", ""))) {
            buffer.append("【").append(MapUtils.getString(line, "i10t")).append("：").append(MapUtils.getString(line, "i10")).append("】");
        }

        // The wp segment stays open until its optional cspec is added, so wp W with cspec S gives
        // 【物品：W(S)】 and without cspec 【物品：W】.
        if(!"".equals(MapUtils.getString(line, "wp", ""))) {
            buffer.append("【物品：").append(MapUtils.getString(line, "wp"));
            if(!"".equals(MapUtils.getString(line, "cspec", ""))) {
                buffer.append("(").append(MapUtils.getString(line, "cspec")).append(")");
            }

            buffer.append("】");
        }

        if(!"".equals(MapUtils.getString(line, "ck", ""))) {
            buffer.append("【仓库：").append(MapUtils.getString(line, "ck")).append("】");
        }

        line.put("assistCon", buffer.toString());
    }

    /**
     * Returns the voucher guids of the groups that pass the account check; with an empty cAcctCode
     * every group passes without calling checkLines. The result is never null and is empty for an
     * empty map.
     */
    private List<String> getVByOppAcct(Map linesByVou, Map params) {
        ArrayList vouGuids = new ArrayList();
        String acctCode = MapUtils.getString(params, "cAcctCode", "");
        Iterator keyIt = linesByVou.keySet().iterator();

        // The only exit is the return once the key iterator runs out; the inner do-while skips any
        // key of one character or less, since nothing is left after the prefix.
        while(true) {
            String key;
            do {
                if(!keyIt.hasNext()) {
                    return vouGuids;
                }

                Object keyObj = keyIt.next();
                key = keyObj.toString();
            } while(key.length() <= 1);

            if("".equals(acctCode)) {
                vouGuids.add(key.substring(1));
            } else if(this.checkLines((List)linesByVou.get(key), params)) {
                vouGuids.add(key.substring(1));
            }
        }
    }

    /**
     * Decides whether one voucher's lines hold a line of the account named by cAcctCode that sits
     * opposite a cashflow line and carries the assist values listed in hsxm. Returns false when
     * the account code resolves to no record or to one without a cguid, when lines is null or
     * empty, or when no cashflow line is found.
     */
    private boolean checkLines(List<Map> lines, Map params) {
        String cashflowAcct = MapUtils.getString(params, "cCashflowAcct", "");
        Map acct = AcctUtils.getAcctByCode(MapUtils.getString(params, "cAcctCode", ""));
        String acctGuid = "";
        if(acct == null) {
            return false;
        } else if(!"".equals(MapUtils.getString(acct, "cguid", ""))) {
            acctGuid = MapUtils.getString(acct, "cguid");
            if("".equals(acctGuid)) {
                return true;
            } else {
                if(lines != null && lines.size() != 0) {
                    // First pass: each cashflow line records the side an opposite line must take.
                    // A cashflow line is one whose cacctguid equals cCashflowAcct ignoring case,
                    // or, when cCashflowAcct is empty, one whose icashflow is 1.
                    ArrayList oppDirections = new ArrayList();

                    HashMap oppDirection;
                    Iterator lineIt;
                    for(lineIt = lines.iterator(); lineIt.hasNext(); ) {
                        Map line = (Map)lineIt.next();
                        if(cashflowAcct.equalsIgnoreCase(MapUtils.getString(line, "cacctguid", "")) || "".equals(cashflowAcct) && "1".equals(MapUtils.getString(line, "icashflow"))) {
                            oppDirection = new HashMap();
                            BigDecimal debit = new BigDecimal(MapUtils.getString(line, "idebitamt", "0"));
                            BigDecimal credit = new BigDecimal(MapUtils.getString(line, "icreditamt", "0"));
                            // Debit 100 records direction -1 and polarity -1, debit -100 gives -1
                            // and 1, credit 100 gives 1 and -1, credit -100 gives 1 and 1. Debit
                            // is tested first, and a line with both amounts zero still adds an
                            // empty map, which matches nothing in the second pass.
                            if(debit.compareTo(new BigDecimal("0")) > 0) {
                                oppDirection.put("oppdirection", "-1");
                                oppDirection.put("opppositive", "-1");
                            } else if(debit.compareTo(new BigDecimal("0")) < 0) {
                                oppDirection.put("oppdirection", "-1");
                                oppDirection.put("opppositive", "1");
                            } else if(credit.compareTo(new BigDecimal("0")) > 0) {
                                oppDirection.put("oppdirection", "1");
                                oppDirection.put("opppositive", "-1");
                            } else if(credit.compareTo(new BigDecimal("0")) < 0) {
                                oppDirection.put("oppdirection", "1");
                                oppDirection.put("opppositive", "1");
                            }
                            oppDirections.add(oppDirection);
                        }
                    }

                    // Second pass over the same lines: only lines of the resolved account are
                    // tested, against the recorded sides and the hsxm conditions.
                    if(oppDirections != null && oppDirections.size() != 0) {
                        List hsxm = params.get("hsxm") == null?null:(List)params.get("hsxm");
                        boolean directionMatched = false;
                        boolean assistMatched = false;
                        lineIt = lines.iterator();

                        while(lineIt.hasNext()) {
                            Map line = (Map)lineIt.next();
                            // Both flags are reset for every line that does not end the loop, so
                            // the loop stops on the line after the first full match, and a match
                            // on the last line survives because the loop ends there. The method
                            // therefore returns true exactly when some account line passes both
                            // tests.
                            if(directionMatched && assistMatched) {
                                break;
                            }

                            directionMatched = false;
                            assistMatched = false;
                            // Account guids compare ignoring case, so the cguid from AcctUtils and
                            // the line's cacctguid may differ in case.
                            if(acctGuid.equalsIgnoreCase(MapUtils.getString(line, "cacctguid", ""))) {
                                BigDecimal debit = new BigDecimal(MapUtils.getString(line, "idebitamt", "0"));
                                BigDecimal credit = new BigDecimal(MapUtils.getString(line, "icreditamt", "0"));
                                Iterator oppIt = oppDirections.iterator();

                                while(oppIt.hasNext()) {
                                    Map opp = (Map)oppIt.next();
                                    String direction = MapUtils.getString(opp, "oppdirection", "");
                                    String positive = MapUtils.getString(opp, "opppositive", "");
                                    // Direction 1 accepts any nonzero debit, and a credit only
                                    // when its sign agrees with the polarity: positive credit with
                                    // polarity 1, negative credit with polarity -1. A cashflow
                                    // credit of 100 records 1 and -1, so an account debit of 100
                                    // matches and an account credit of -100 matches too.
                                    if("1".equals(direction)) {
                                        if(debit.compareTo(new BigDecimal("0")) > 0) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(debit.compareTo(new BigDecimal("0")) < 0) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(credit.compareTo(new BigDecimal("0")) > 0 && "1".equals(positive)) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(credit.compareTo(new BigDecimal("0")) < 0 && "-1".equals(positive)) {
                                            directionMatched = true;
                                            break;
                                        }
                                    } else if("-1".equals(direction)) {
                                        if(credit.compareTo(new BigDecimal("0")) > 0) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(credit.compareTo(new BigDecimal("0")) < 0) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(debit.compareTo(new BigDecimal("0")) > 0 && "1".equals(positive)) {
                                            directionMatched = true;
                                            break;
                                        }

                                        if(debit.compareTo(new BigDecimal("0")) < 0 && "-1".equals(positive)) {
                                            directionMatched = true;
                                            break;
                                        }
                                    }
                                }

                                // Every hsxm entry that names a field, a code and a table must
                                // hold on the line: the line's value in that field must equal the
                                // cguid of the record that AcctUtils.getAssitConByTblAndCode finds
                                // for the table and code. Entries missing any of those three are
                                // ignored, and an absent or empty hsxm list passes every line.
                                if(hsxm != null && hsxm.size() != 0) {
                                    assistMatched = true;
                                    Iterator hsxmIt = hsxm.iterator();

                                    while(hsxmIt.hasNext()) {
                                        Map item = (Map)hsxmIt.next();
                                        if(!"".equals(MapUtils.getString(item, "cHsxmFName", "")) && !"".equals(MapUtils.getString(item, "cHsxmCode", "")) && !"".equals(MapUtils.getString(item, "cHsxmTName", "")) && !"".equals(MapUtils.getString(item, "cHsxmCode", ""))) {
                                            String fieldName = MapUtils.getString(item, "cHsxmFName");
                                            // A line with an empty value in the named field fails
                                            // at once, before the record lookup.
                                            if("".equals(MapUtils.getString(line, fieldName, ""))) {
                                                assistMatched = false;
                                                break;
                                            }

                                            String lineValue = MapUtils.getString(line, fieldName);
                                            // This lookup runs once for each account line and
                                            // entry, not once per call.
                                            Map assistCon = AcctUtils.getAssitConByTblAndCode(MapUtils.getString(item, "cHsxmTName"), MapUtils.getString(item, "cHsxmCode"));
                                            String assistGuid = assistCon == null || "".equals(MapUtils.getString(assistCon, "cguid", ""))?null:MapUtils.getString(assistCon, "cguid");
                                            // An assist code with no record matches no line.
                                            if(assistGuid == null) {
                                                assistMatched = false;
                                                break;
                                            }

                                            // The comparison is exact and case-sensitive, unlike
                                            // the equalsIgnoreCase checks on account guids.
                                            if(!lineValue.equals(assistGuid)) {
                                                assistMatched = false;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    assistMatched = true;
                                }
                            }
                        }

                        return directionMatched && assistMatched;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the lines of the same voucher that stand opposite a cashflow line, each as a map of
     * vlid, acct, acctname, irows and amt. Returns null for a null id, for a line not found, for a
     * line whose icashflow is empty or 0, and when its voucher yields no lines.
     */
    public List<Map> getOppVls(String vlId) {
        if(vlId == null) {
            return null;
        } else {
            Map vouLine = VouUtils.getVouLineById(vlId);
            if(vouLine != null && !"".equals(MapUtils.getString(vouLine, "icashflow", "")) && !"0".equals(MapUtils.getString(vouLine, "icashflow", ""))) {
                Map opp = new HashMap();
                BigDecimal debit = new BigDecimal(MapUtils.getString(vouLine, "idebitamt", "0"));
                BigDecimal credit = new BigDecimal(MapUtils.getString(vouLine, "icreditamt", "0"));
                // the opposite lines lie on the other side of the cashflow line
                if(debit.compareTo(new BigDecimal("0")) > 0) {
                    opp.put("oppdirection", "-1");
                    opp.put("opppositive", "-1");
                } else if(debit.compareTo(new BigDecimal("0")) < 0) {
                    opp.put("oppdirection", "-1");
                    opp.put("opppositive", "1");
                } else if(credit.compareTo(new BigDecimal("0")) > 0) {
                    opp.put("oppdirection", "1");
                    opp.put("opppositive", "-1");
                } else if(credit.compareTo(new BigDecimal("0")) < 0) {
                    opp.put("oppdirection", "1");
                    opp.put("opppositive", "1");
                }

                String vouGuid = MapUtils.getString(vouLine, "cvouguid", "");
                ArrayList vouGuids = new ArrayList();
                vouGuids.add(vouGuid);
                // All lines of the voucher are scanned, the cashflow line itself included; its own
                // amounts never pass the test for the side it set, since debit 100 sets -1 and -1,
                // and its zero credit and positive debit fail every branch.
                List lines = VouUtils.getVouLinesByVou(vouGuids);
                if(lines != null && lines.size() != 0) {
                    if(opp == null) {
                        return null;
                    } else {
                        ArrayList result = new ArrayList();
                        // These defaults of 1 apply only when both amounts of the cashflow line
                        // are zero and opp was left empty.
                        String oppDirection = MapUtils.getString(opp, "oppdirection", "1");
                        String oppPositive = MapUtils.getString(opp, "opppositive", "1");
                        String cashflowDir = MapUtils.getString(vouLine, "icashflowdir", "0");
                        if("2".equals(cashflowDir)) {
                            cashflowDir = "-1";
                        }

                        (new BigDecimal(cashflowDir)).multiply((new BigDecimal(oppDirection)).multiply(new BigDecimal(oppPositive))).toString();
                        Iterator lineIt = lines.iterator();

                        while(true) {
                            while(lineIt.hasNext()) {
                                Map line = (Map)lineIt.next();
                                HashMap oppLine = new HashMap();
                                String lineGuid = MapUtils.getString(line, "cguid", "");
                                BigDecimal lineDebit = new BigDecimal(MapUtils.getString(line, "idebitamt", "0"));
                                BigDecimal lineCredit = new BigDecimal(MapUtils.getString(line, "icreditamt", "0"));
                                CashflowUtils.getCFSetByAcct(MapUtils.getString(line, "cacctguid", ""));
                                // Direction 1 keeps every nonzero debit at its own amount, and
                                // keeps credits of the sign the polarity allows with the amount
                                // negated. A cashflow credit of 100 gives 1 and -1, so a debit of
                                // 40 yields amt 40 and a credit of -20 yields amt 20.
                                if("1".equals(oppDirection)) {
                                    if(lineDebit.compareTo(new BigDecimal("0")) > 0) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineDebit);
                                        result.add(oppLine);
                                    } else if(lineDebit.compareTo(new BigDecimal("0")) < 0) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineDebit);
                                        result.add(oppLine);
                                    } else if(lineCredit.compareTo(new BigDecimal("0")) > 0 && "1".equals(oppPositive)) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineCredit.multiply(new BigDecimal("-1")));
                                        result.add(oppLine);
                                    } else if(lineCredit.compareTo(new BigDecimal("0")) < 0 && "-1".equals(oppPositive)) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineCredit.multiply(new BigDecimal("-1")));
                                        result.add(oppLine);
                                    }
                                } else if("-1".equals(oppDirection)) {
                                    if(lineCredit.compareTo(new BigDecimal("0")) > 0) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineCredit);
                                        result.add(oppLine);
                                    } else if(lineCredit.compareTo(new BigDecimal("0")) < 0) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineCredit);
                                        result.add(oppLine);
                                    } else if(lineDebit.compareTo(new BigDecimal("0")) > 0 && "1".equals(oppPositive)) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineDebit.multiply(new BigDecimal("-1")));
                                        result.add(oppLine);
                                    } else if(lineDebit.compareTo(new BigDecimal("0")) < 0 && "-1".equals(oppPositive)) {
                                        oppLine.put("vlid", lineGuid);
                                        oppLine.put("acct", MapUtils.getString(line, "cacctguid", ""));
                                        oppLine.put("acctname", MapUtils.getString(line, "cacctname", ""));
                                        oppLine.put("irows", MapUtils.getString(line, "irows", ""));
                                        oppLine.put("amt", lineDebit.multiply(new BigDecimal("-1")));
                                        result.add(oppLine);
                                    }
                                }
                            }

                            // Order follows the lines VouUtils returned, and amt stays a
                            // BigDecimal.
                            return result;
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Passes the line id straight to VouUtils.getVlCashflow and returns its records unchanged.
     */
    public List<Map> getVlCFInfo(String vlId) {
        return VouUtils.getVlCashflow(vlId);
    }

    /**
     * Turns the opposite lines from getOppVls into code and name options: code is the opposite
     * line's guid and name is irows, a dash and the account name, so irows 3 with acctname Cash
     * gives 3-Cash. Entries with an empty irows or vlid are skipped, field is not read, and no
     * opposite lines give an empty list, never null.
     */
    public List<Map> getOppVlRowNums(String vlId, String field) {
        ArrayList result = new ArrayList();
        List oppVls = this.getOppVls(vlId);
        if(oppVls != null && oppVls.size() != 0) {
            Iterator oppIt = oppVls.iterator();

            while(oppIt.hasNext()) {
                Map oppVl = (Map)oppIt.next();
                if(!"".equals(MapUtils.getString(oppVl, "irows", "")) && !"".equals(MapUtils.getString(oppVl, "vlid", ""))) {
                    HashMap option = new HashMap();
                    option.put("code", MapUtils.getString(oppVl, "vlid"));
                    option.put("name", MapUtils.getString(oppVl, "irows") + "-" + MapUtils.getString(oppVl, "acctname", ""));
                    result.add(option);
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Lists the cashflow items CashflowUtils.getCFItems returns for the line's sign from
     * getVlCFDirection and the given item type, as options whose code is cGUID and name is cCode,
     * a dash and cName. That sign is null when the line is missing or not a cashflow line, and
     * null is passed on as is. The result is never null.
     */
    public List<Map> getOppCFItems(String vlId, String itemType) {
        ArrayList result = new ArrayList();
        List cfItems = CashflowUtils.getCFItems(this.getVlCFDirection(vlId), itemType);
        if(cfItems != null) {
            Iterator itemIt = cfItems.iterator();

            while(itemIt.hasNext()) {
                Map item = (Map)itemIt.next();
                HashMap option = new HashMap();
                option.put("code", MapUtils.getString(item, "cGUID", ""));
                option.put("name", MapUtils.getString(item, "cCode", "") + "-" + MapUtils.getString(item, "cName", ""));
                result.add(option);
            }
        }

        return result;
    }

    /**
     * Returns the line's cashflow sign as a string, or null when the line is missing or its
     * icashflow is 0; an absent icashflow counts as 0 here.
     */
    public String getVlCFDirection(String vlId) {
        String result = null;
        Map vouLine = VouUtils.getVouLineById(vlId);
        if(vouLine != null && !"0".equals(MapUtils.getString(vouLine, "icashflow", "0"))) {
            String cashflowDir = MapUtils.getString(vouLine, "icashflowdir", "0");
            cashflowDir = "2".equals(cashflowDir) ? "-1" : cashflowDir;
            BigDecimal debit = new BigDecimal(MapUtils.getString(vouLine, "idebitamt", "0"));
            BigDecimal credit = new BigDecimal(MapUtils.getString(vouLine, "icreditamt", "0"));
            // These starting values cover a line with both amounts zero, where the product of -1
            // and -1 leaves icashflowdir itself: 1 gives 1, 2 gives -1.
            String oppDirection = "-1";
            String oppPositive = "-1";
            if(debit.compareTo(new BigDecimal("0")) > 0) {
                oppDirection = "-1";
                oppPositive = "-1";
            } else if(debit.compareTo(new BigDecimal("0")) < 0) {
                oppDirection = "-1";
                oppPositive = "1";
            } else if(credit.compareTo(new BigDecimal("0")) > 0) {
                oppDirection = "1";
                oppPositive = "-1";
            } else if(credit.compareTo(new BigDecimal("0")) < 0) {
                oppDirection = "1";
                oppPositive = "1";
            }

            // The result is icashflowdir (2 read as -1) × oppDirection × oppPositive. With icashflowdir 1, debit
            // 100 gives 1, debit -100 gives -1, credit 100 gives -1 and credit -100 gives 1.
            // icashflowdir must be numeric or BigDecimal throws NumberFormatException.
            result = (new BigDecimal(cashflowDir)).multiply((new BigDecimal(oppDirection)).multiply(new BigDecimal(oppPositive))).toString();
        }

        return result;
    }

    /**
     * Routes a field name, matched ignoring case, to its option list: irows gives opposite row
     * numbers, ccashflowitem cashflow items of type 0, and cashflowsubitem those of type 1. Any
     * other field gets an empty list, so the result is never null.
     */
    public List<Map> getOppData(String vlId, String field) {
        List result = new ArrayList();
        if("irows".equalsIgnoreCase(field)) {
            result = this.getOppVlRowNums(vlId, field);
        } else if("ccashflowitem".equalsIgnoreCase(field)) {
            result = this.getOppCFItems(vlId, "0");
        } else if("cashflowsubitem".equalsIgnoreCase(field)) {
            result = this.getOppCFItems(vlId, "1");
        }

        return result;
    }

    /**
     * Groups cashflow records by "a" + voucher line guid, each under "vlcf_temp". Records without
     * a line guid are dropped. Every record gets the alias keys irows, ccashflowitem,
     * cashflowsubitem and iamt. The result is never null.
     */
    public Map getVouCFs(String vouGuid) {
        HashMap result = new HashMap();
        List vouCFs = VouUtils.getVouCFs(vouGuid);
        if(vouCFs != null && vouCFs.size() > 0) {
            Iterator cfIt = vouCFs.iterator();

            while(cfIt.hasNext()) {
                Map cf = (Map)cfIt.next();
                if(!"".equals(MapUtils.getString(cf, "cvoulineguid", ""))) {
                    // The alias keys are written into the records VouUtils returned, and iamt
                    // holds the amount as a string, so icashflowamt 50.00 gives iamt 50.00 as
                    // text.
                    cf.put("irows", MapUtils.getString(cf, "coppvlid", ""));
                    cf.put("ccashflowitem", MapUtils.getString(cf, "ccashitemguid", ""));
                    cf.put("cashflowsubitem", MapUtils.getString(cf, "ccashsubitemguid", ""));
                    cf.put("iamt", MapUtils.getString(cf, "icashflowamt", ""));
                    // Keys have the same "a" plus guid form as those built by getVls.
                    if(result.get("a" + MapUtils.getString(cf, "cvoulineguid")) != null) {
                        Map lineEntry = (Map)result.get("a" + MapUtils.getString(cf, "cvoulineguid"));
                        // Each entry is created with a vlcf_temp list, so this check holds for
                        // every entry made here.
                        if(lineEntry.get("vlcf_temp") != null) {
                            ((List)lineEntry.get("vlcf_temp")).add(cf);
                        }
                    } else {
                        HashMap lineEntry = new HashMap();
                        ArrayList cfList = new ArrayList();
                        cfList.add(cf);
                        lineEntry.put("vlcf_temp", cfList);
                        result.put("a" + MapUtils.getString(cf, "cvoulineguid"), lineEntry);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps "a" plus line cguid to each line of the voucher and adds amt: the debit as a string
     * unless it compares equal to zero, then the credit. Debit 0.00 with credit 250.00 gives
     * 250.00, debit 80 gives 80. Returns null only for a null guid; lines without a cguid are
     * dropped, a repeated cguid keeps the later line, and no lines give an empty map.
     */
    public Map getVls(String vouGuid) {
        Map result = new HashMap();
        if(vouGuid == null) {
            return null;
        } else {
            ArrayList vouGuids = new ArrayList();
            vouGuids.add(vouGuid);

            List lines = VouUtils.getVouLinesByVou(vouGuids);
            if(lines != null && lines.size() > 0) {
                Map line;
                for(Iterator lineIt = lines.iterator(); lineIt.hasNext(); ) {
                    line = (Map)lineIt.next();
                    if(!"".equals(MapUtils.getString(line, "cguid", ""))) {
                        BigDecimal debit = new BigDecimal(MapUtils.getString(line, "idebitamt", "0"));
                        BigDecimal credit = new BigDecimal(MapUtils.getString(line, "icreditamt", "0"));
                        String amt = debit.compareTo(new BigDecimal("0")) == 0?credit.toString():debit.toString();
                        line.put("amt", amt);
                        result.put("a" + MapUtils.getString(line, "cguid"), line);
                    }
                }
            }

            return result;
        }
    }
}
