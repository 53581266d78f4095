/*
 * Assigns cash-flow items automatically to accounting vouchers, and reports which vouchers already
 * carry cash-flow data. autoAddCashflow removes duplicate ids and hands each voucher to
 * autoAddOneVou. That method reads the voucher's lines and pairs each line flagged as a cash-flow
 * line with the opposite-side lines of the same voucher. For every accepted opposite line it looks
 * up a cash-flow item from the account's correspondence settings, filtered by assist-accounting
 * values. addOneVou replaces the voucher's stored cash-flow rows only when every cash line
 * resolves; any failure returns one error message and leaves the stored data as it was. checkHasCF
 * works on its own, splitting unique ids into those that already have cash flow, listed in a
 * confirmation prompt, and the rest.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.service;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.AcctUtils;
import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowOppAcctUtils;
import com.meltavan.a6.finance.gl.cashflowoppacct.util.CashflowUtils;
import com.meltavan.a6.finance.gl.cashflowoppacct.util.VouUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no fields, so instances carry no state between calls. Every method works only on its
 * arguments and on static utility calls.
 */
public class AutoAddCashflowService {

    /**
     * 自动分配现金流量
     *
     * @param list 凭证ID列表
     * @return ret.msg ret.errMsg
     */
    public Map autoAddCashflow(List<String> list) {
        // Null or empty input yields null instead of a result map, so a caller must check for null
        // before reading msg or errMsg.
        if (list == null || list.size() == 0) {
            return null;
        }
        Map ret = new HashMap();
        String msg = "";

        // 处理所有选择的凭证，去重
        StringBuffer errMsg = new StringBuffer("");
        int numChecked = 0; // 需处理的张数
        int numDeal = 0; // 处理成功的张数
        // Ids are stored under keys prefixed with "a". A repeated id is skipped before numChecked
        // is incremented, so ["v1","v2","v1"] counts as 2 vouchers.
        Map precessedIds = new HashMap();
        for (String voId : list) {
            if (precessedIds.get("a" + voId) != null) {
                continue;
            }
            numChecked++;
            precessedIds.put("a" + voId, "1");
            // Vouchers are handled one by one. A failure does not stop the loop: its message is
            // kept and the next id is processed.
            Map vouResult = autoAddOneVou(voId);
            // 出错处理
            if (vouResult != null && !"".equals(MapUtils.getString(vouResult, "errMsg", ""))) {
                errMsg.append(MapUtils.getString(vouResult, "errMsg")).append("\r\n");
                continue;
            }
            // 处理成功
            numDeal++;

        }

        // 返回处理结果
        msg += "共选择了" + numChecked + "张凭证，共有" + numDeal + "张自动分配成功。";
        // msg is set even when every voucher failed. errMsg holds one CRLF-terminated line per
        // failed voucher, or is an empty string.
        ret.put("msg", msg);
        ret.put("errMsg", errMsg.toString());
        return ret;

    }

    /**
     * 处理一张凭证的自动生成逻辑。
     *
     * @param voucherId 凭证ID
     * @return ret.errMsg
     */
    private Map autoAddOneVou(String voucherId) {

        // An empty map means the voucher was processed or had no lines. Each failure sets errMsg
        // and returns at once, before addOneVou runs, so stored cash-flow rows are deleted and
        // rewritten only after all cash lines are resolved.
        Map ret = new HashMap();
        String msg = "";
        // The line query takes a list of ids, so the single id is wrapped in one.
        List voucherIds = new ArrayList();
        voucherIds.add(voucherId);
        Map voucher = VouUtils.getVouById(voucherId);
        if (voucher == null) {
            ret.put("errMsg", "凭证已被删除。");
            return ret;
        }
        // 查出当前凭证行
        List lines = VouUtils.getVouLinesByVou(voucherIds);
        int cashLineCount = 0;
        int lineid = 0;
        List lineList = new ArrayList();
        List lineListSave = new ArrayList();
        String journalGuid = ""; // 凭证行单据Guid
        String businessGuid = ""; // 凭证行业务Guid
        // 查出所有辅助核算字段
        Map acctAssis = AcctUtils.getAllAssitTypeM();
        if (lines != null && lines.size() > 0) {
            int cLines = lines.size();
            // 判断是否匹配现金流量取数规则
            String now = System.nanoTime() + "";
            // ts is taken once per voucher from System.nanoTime, so every cash-flow row written
            // for this voucher gets the same value.
            String ts = now;
            for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
                Map vr = (Map) iterator.next();
                // Only lines with icashflow "1" are treated as cash lines. They are collected into
                // lineList; all other lines are used only as possible opposite lines later.
                if (!"1".equals(MapUtils.getString(vr, "icashflow", ""))) {
                    continue;
                }
                // 获得对方科目方向
                Map condition = new HashMap(); // condition.oppdirection方向
                                               // condition.opppositive正负
                BigDecimal idebit = new BigDecimal(MapUtils.getString(vr, "idebitamt", "0"));
                BigDecimal icredit = new BigDecimal(MapUtils.getString(vr, "icreditamt", "0"));
                // Debit is tested first, so a line with both amounts set is classified by its
                // debit. The sign pairs are: debit>0 gives -1/-1, debit<0 gives -1/1, credit>0
                // gives 1/-1, credit<0 gives 1/1. A line with both amounts zero gets an empty
                // condition, which the second pass reads as 1/1 through the defaults.
                if (idebit.compareTo(new BigDecimal("0")) > 0) { // 借方大于0
                    condition.put("oppdirection", "-1");
                    condition.put("opppositive", "-1");
                } else if (idebit.compareTo(new BigDecimal("0")) < 0) { // 借方小于0
                    condition.put("oppdirection", "-1");
                    condition.put("opppositive", "1");
                } else if (icredit.compareTo(new BigDecimal("0")) > 0) { // 贷方大于0
                    condition.put("oppdirection", "1");
                    condition.put("opppositive", "-1");
                } else if (icredit.compareTo(new BigDecimal("0")) < 0) { // 贷方小于0
                    condition.put("oppdirection", "1");
                    condition.put("opppositive", "1");
                }
                // condition and the running total are stored on the line map itself, and that same
                // map is later passed to addOneVou. oppAmt starts as the string "0" and is parsed
                // back into a BigDecimal in the second pass.
                vr.put("condition", condition);

                vr.put("oppAmt", "0");
                lineList.add(vr);
                cashLineCount++;
            }

            // A voucher that has lines but no cash line is reported as an error and nothing is
            // written.
            if (cashLineCount == 0) {
                msg = "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                        + MapUtils.getString(voucher, "imonth", "") + "【"
                        + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                        + MapUtils.getString(voucher, "ccode", "") + "】号凭证中无现金流量科目.";
                ret.put("errMsg", msg);
            } else {
                /**
                 * 按照对方科目判断现金流量项目
                 */
                for (Iterator iterator = lineList.iterator(); iterator.hasNext();) {
                    Map vr = (Map) iterator.next();
                    BigDecimal idebit = new BigDecimal(MapUtils.getString(vr, "idebitamt", "0"));
                    BigDecimal icredit = new BigDecimal(MapUtils.getString(vr, "icreditamt", "0"));

                    // 处理条件
                    Map condition = vr.get("condition") == null ? null : (Map) vr.get("condition");
                    if (condition == null) {
                        continue;
                    }
                    // Starts from the "0" stored in the first pass and sums the amounts of every
                    // accepted opposite line of this cash line.
                    BigDecimal oppAmt = new BigDecimal(MapUtils.getString(vr, "oppAmt"));
                    List oppValueList = new ArrayList();

                    String oppdirection = MapUtils.getString(condition, "oppdirection", "1");
                    String opppositive = MapUtils.getString(condition, "opppositive", "1");
                    // icashflowdir "2" is read as -1, then the value is multiplied by oppdirection
                    // × opppositive. For icashflowdir 1 with cash credit 100, that is 1 × (1 × -1)
                    // = "-1"; with cash debit 100 it is 1 × (-1 × -1) = "1"; "0" stays "0". Other
                    // values, such as "3", become "3" or "-3" and match none of the item lookups
                    // below.
                    String ir = MapUtils.getString(vr, "icashflowdir", "0");
                    ir = "2".equals(ir) ? "-1" : ir;

                    ir = (new BigDecimal(ir)).multiply((new BigDecimal(oppdirection)).multiply(new BigDecimal(
                            opppositive))).toString(); // 根据方向确定正负
                    // 处理对方科目
                    for (Iterator iterator2 = lines.iterator(); iterator2.hasNext();) {
                        Map vll = (Map) iterator2.next();
                        Map oppValue = new HashMap();
                        String oppLineGuid = MapUtils.getString(vll, "cguid", "");
                        BigDecimal oppDebit = new BigDecimal(MapUtils.getString(vll, "idebitamt", "0"));
                        BigDecimal oppCredit = new BigDecimal(MapUtils.getString(vll, "icreditamt", "0"));
                        // zd is the opposite line's side, compared with the idirection of
                        // correspondence rows. It is "-1" when debit <= 0 and credit >= 0, else
                        // "1". So debit 0 with credit 50 gives "-1", debit 30 gives "1", debit -20
                        // with credit 0 gives "-1", and both zero gives "-1".
                        String zd = "1";
                        if (oppDebit.compareTo(new BigDecimal("0")) <= 0
                                && oppCredit.compareTo(new BigDecimal("0")) >= 0) {
                            zd = "-1";
                        }

                        // 获得设置对应关系
                        List cfsetList = CashflowUtils.getCFSetByAcct(MapUtils.getString(vll, "cacctguid", ""));
                        // 按是否有辅助核算及iappend分类的对应关系
                        List cfSetWithAssits0 = new ArrayList();
                        List cfSetNoAssits0 = new ArrayList();
                        List cfSetWithAssits1 = new ArrayList();
                        List cfSetNoAssits1 = new ArrayList();
                        boolean isAssit = false;
                        if (cfsetList != null && cfsetList.size() > 0) {
                            // 循环取现金流量对应科目
                            for (Iterator iterator3 = cfsetList.iterator(); iterator3.hasNext();) {
                                Map cfset = (Map) iterator3.next();
                                String cfguid = MapUtils.getString(cfset, "cguid", "");
                                String append = MapUtils.getString(cfset, "iappend", "");
                                // 获得辅助核算对应关系
                                List oppAssists = CashflowOppAcctUtils.getAssistCFOppSet(cfguid);
                                // A row without assist rules always qualifies for this line.
                                if (oppAssists == null || oppAssists.size() == 0) {
                                    if ("0".equals(append)) {
                                        cfSetNoAssits0.add(cfset);
                                    } else if ("1".equals(append)) {
                                        cfSetNoAssits1.add(cfset);
                                    }

                                } else {
                                    // isAssit becomes true as soon as any row has assist rules,
                                    // whether they match or not. It only changes the wording of
                                    // the error messages.
                                    isAssit = true;
                                    boolean isAssitTrue = true;
                                    // 判断辅助核算对应关系
                                    for (Iterator iterator4 = oppAssists.iterator(); iterator4.hasNext();) {
                                        Map oppAs = (Map) iterator4.next();
                                        // 判断辅助核算类型是否符合
                                        if ("".equals(MapUtils.getString(oppAs, "cassisttypeguid", "")) ||
                                                "".equals(MapUtils.getString(oppAs, "cassistconguid", ""))) {
                                            continue;
                                        }
                                        String cassistconguid = MapUtils.getString(oppAs, "cassistconguid");
                                        String cassisttypeguid = MapUtils.getString(oppAs, "cassisttypeguid");
                                        // 有此辅助核算类型
                                        if (!(acctAssis.get("a" + cassisttypeguid) == null || ((Map) acctAssis
                                                .get("a" + cassisttypeguid)).get("cidfieldname") == null)) {

                                            String lineAssistValue = MapUtils.getString(
                                                    vll,
                                                    ((Map) acctAssis.get("a" + cassisttypeguid))
                                                            .get("cidfieldname"), "");
                                            // Comparison ignores case, and the first mismatching
                                            // rule rejects the whole row. On a match, the value is
                                            // written into the cfset map under the line's field
                                            // name.
                                            if (!lineAssistValue.equalsIgnoreCase(cassistconguid)) {
                                                isAssitTrue = false;
                                                break;
                                            } else {
                                                cfset.put(((Map) acctAssis.get("a" + cassisttypeguid))
                                                        .get("cidfieldname"), cassistconguid);
                                            }

                                        }
                                    }
                                    if (isAssitTrue) {
                                        if ("0".equals(append))
                                            cfSetWithAssits0.add(cfset);
                                        else if ("1".equals(append))
                                            cfSetWithAssits1.add(cfset);
                                    }
                                }
                            }
                        }

                        String zyt2 = "";

                        boolean hasValue = false;

                        /**
                         * 流入方向
                         */
                        if ("1".equals(oppdirection)) {
                            // ***借方大于0******
                            if (oppDebit.compareTo(new BigDecimal("0")) > 0) {
                                // For an inflow cash line (cash credit, or both amounts zero), any
                                // nonzero debit on another line is taken with its own sign and
                                // added to oppAmt.
                                oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                oppValue.put("acct", MapUtils.getString(vll, "cacctguid", "")); // 对方科目
                                oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                oppValue.put("amt", oppDebit);
                                oppValueList.add(oppValue);
                                oppAmt = oppAmt.add(oppDebit);
                                hasValue = true;
                                // 借方小于0
                            } else if (oppDebit.compareTo(new BigDecimal("0")) < 0) {
                                oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                oppValue.put("acct", MapUtils.getString(vll, "cacctguid", ""));// 对方科目
                                oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                oppValue.put("amt", oppDebit);
                                oppValueList.add(oppValue);
                                oppAmt = oppAmt.add(oppDebit);
                                hasValue = true;

                                // ******贷方**********
                            } else if (oppCredit.compareTo(new BigDecimal("0")) > 0) {
                                // A positive credit is an error only when opppositive is "1", that
                                // is, when the cash credit is negative or both cash amounts are
                                // zero. Against a positive cash credit such a line, the cash line
                                // itself included, is ignored.
                                if ("1".equals(opppositive)) {
                                    ret.put("errMsg",
                                            ("期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                                    + MapUtils.getString(voucher, "imonth", "")
                                                    + "【"
                                                    + MapUtils.getString(voucher, "cvoutypecode", "")
                                                    + "-" + MapUtils.getString(voucher, "ccode", "") + "】"
                                                    + "号凭证" + "第" + MapUtils.getString(vll, "irows", "")
                                                    + "行科目" + (isAssit ? "(及辅助核算)" : "")
                                                    + "金额发生方向无法配置【"
                                                    + ("1".equals(zd) ? "借方" : "贷方") + "流入】方向的现金流量项目."));
                                    return ret;
                                }
                            } else if (oppCredit.compareTo(new BigDecimal("0")) < 0) {

                                // A negative credit is taken only against a positive cash credit,
                                // and is negated so it enters oppAmt as positive: a credit of -30
                                // adds 30.
                                if (!"-1".equals(opppositive)) {

                                } else {
                                    oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                    oppValue.put("acct", MapUtils.getString(vll, "cacctguid", "")); // 对方科目
                                    oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                    oppValue.put("amt", oppCredit.multiply(new BigDecimal("-1")));
                                    oppValueList.add(oppValue);
                                    oppAmt = oppAmt.add(oppCredit.multiply(new BigDecimal("-1")));
                                    hasValue = true;
                                }
                            }

                        }
                        /**
                         * 流出方向
                         */
                        else if ("-1".equals(oppdirection)) {
                            // For an outflow cash line (cash debit), any nonzero credit on another
                            // line is taken with its own sign.
                            if (oppCredit.compareTo(new BigDecimal("0")) > 0) {
                                oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                oppValue.put("acct", MapUtils.getString(vll, "cacctguid", "")); // 对方科目
                                oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                oppValue.put("amt", oppCredit);
                                oppValueList.add(oppValue);
                                oppAmt = oppAmt.add(oppCredit);
                                hasValue = true;

                            } else if (oppCredit.compareTo(new BigDecimal("0")) < 0) {
                                oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                oppValue.put("acct", MapUtils.getString(vll, "cacctguid", ""));// 对方科目
                                oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                oppValue.put("amt", oppCredit);
                                oppValueList.add(oppValue);
                                oppAmt = oppAmt.add(oppCredit);
                                hasValue = true;

                            } else if (oppDebit.compareTo(new BigDecimal("0")) > 0) {
                                // A positive debit is an error only when the cash debit is
                                // negative. Against a positive cash debit such a line is ignored,
                                // which also skips the cash line itself.
                                if ("1".equals(opppositive)) {
                                    ret.put("errMsg",
                                            ("期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                                    + MapUtils.getString(voucher, "imonth", "")
                                                    + "【"
                                                    + MapUtils.getString(voucher, "cvoutypecode", "")
                                                    + "-" + MapUtils.getString(voucher, "ccode", "") + "】"
                                                    + "号凭证" + "第" + MapUtils.getString(vll, "irows", "")
                                                    + "行科目" + (isAssit ? "(及辅助核算)" : "")
                                                    + "金额发生方向无法配置【"
                                                    + ("1".equals(zd) ? "借方" : "贷方") + "流入】方向的现金流量项目."));
                                    return ret;
                                }
                            } else if (oppDebit.compareTo(new BigDecimal("0")) < 0) {
                                // A negative debit is taken only against a positive cash debit,
                                // and is negated: a debit of -40 adds 40.
                                if (!"-1".equals(opppositive)) {

                                } else {
                                    oppValue.put("vlid", oppLineGuid); // 对方凭证行ID
                                    oppValue.put("acct", MapUtils.getString(vll, "cacctguid", ""));// 对方科目
                                    oppValue.put("irows", MapUtils.getString(vll, "irows", "")); // 对方凭证行号
                                    oppValue.put("amt", oppDebit.multiply(new BigDecimal("-1")));
                                    oppValueList.add(oppValue);
                                    oppAmt = oppAmt.add(oppDebit.multiply(new BigDecimal("-1")));
                                    hasValue = true;
                                }
                            }
                        }

                        // 对此对方科目取现金流量科目的优先顺序为：先辅助核算后金额发生方向
                        if (hasValue) {
                            // 如果没有对应
                            if (cfsetList == null || cfsetList.size() == 0) {
                                // Reached only for accepted opposite lines. An account with no
                                // correspondence rows fails the whole voucher here. An account
                                // with rows, none of which qualify, passes this check and fails in
                                // the lookup below.
                                ret.put("errMsg", "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                        + MapUtils.getString(voucher, "imonth", "") + "【"
                                        + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                                        + MapUtils.getString(voucher, "ccode", "") + "】"
                                        + "号凭证" + "第" + MapUtils.getString(vll, "irows", "") + "行科目"
                                        + "还未设置对应的现金流量项目.");
                                return ret;
                            }
                            boolean hasCashItem = false;
                            // Rows matched on assist values are tried first, then rows without
                            // assist rules; only the iappend "0" groups are searched. The first
                            // row, in the order getCFSetByAcct returned them, whose iflowdirect
                            // equals ir and whose idirection equals zd supplies ccashflowitem.
                            // oppValue is already in oppValueList, so the list entry receives the
                            // item. If ir is none of "1", "-1" or "0", no item is set and no error
                            // is raised.
                            if ("1".equals(ir)) {
                                // 查询所有流入方向的现金流量项目
                                for (Iterator iterator3 = cfSetWithAssits0.iterator(); iterator3.hasNext();) {
                                    Map as = (Map) iterator3.next();
                                    if ("1".equals(MapUtils.getString(as, "iflowdirect")) && zd.equals(MapUtils.getString(as, "idirection"))) {
                                        hasCashItem = true;
                                        oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                        break;
                                    }
                                }

                                // 如果没有
                                if (!hasCashItem) {
                                    for (Iterator iterator3 = cfSetNoAssits0.iterator(); iterator3.hasNext();) {
                                        Map as = (Map) iterator3.next();
                                        if ("1".equals(MapUtils.getString(as, "iflowdirect")) && zd.equals(MapUtils.getString(as, "idirection"))) {
                                            hasCashItem = true;
                                            oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                            break;
                                        }
                                    }
                                }
                                if (!hasCashItem) {
                                    ret.put("errMsg", "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                            + MapUtils.getString(voucher, "imonth", "") + "【"
                                            + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                                            + MapUtils.getString(voucher, "ccode", "") + "】"
                                            + "号凭证" + "第" + MapUtils.getString(vll, "irows", "") + "行科目"
                                            + (isAssit ? "(及辅助核算)" : "") + "还未设置【"
                                            + ("1".equals(zd) ? "借方" : "贷方") + "流入】方向的现金流量项目.");
                                    return ret;
                                }

                            } else if ("-1".equals(ir)) {
                                // 查询所有流出方向的现金流量项目
                                for (Iterator iterator3 = cfSetWithAssits0.iterator(); iterator3.hasNext();) {
                                    Map as = (Map) iterator3.next();
                                    if ("-1".equals(MapUtils.getString(as, "iflowdirect")) && zd.equals(MapUtils.getString(as, "idirection"))) {
                                        hasCashItem = true;
                                        oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                        break;
                                    }
                                }
                                // 如果没有
                                if (!hasCashItem) {
                                    for (Iterator iterator3 = cfSetNoAssits0.iterator(); iterator3.hasNext();) {
                                        Map as = (Map) iterator3.next();
                                        if ("-1".equals(MapUtils.getString(as, "iflowdirect")) && zd.equals(MapUtils.getString(as, "idirection"))) {
                                            hasCashItem = true;
                                            oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                            break;
                                        }
                                    }
                                }
                                if (!hasCashItem) {
                                    ret.put("errMsg", "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                            + MapUtils.getString(voucher, "imonth", "") + "【"
                                            + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                                            + MapUtils.getString(voucher, "ccode", "") + "】"
                                            + "号凭证" + "第" + MapUtils.getString(vll, "irows", "") + "行科目"
                                            + (isAssit ? "(及辅助核算)" : "") + "还未设置【"
                                            + ("1".equals(zd) ? "借方" : "贷方") + "流出】方向的现金流量项目.");
                                    return ret;
                                }

                            } else if ("0".equals(ir)) {
                                // 不区分流向，按金额发生方向查询现金流量项目
                                for (Iterator iterator3 = cfSetWithAssits0.iterator(); iterator3.hasNext();) {
                                    // With ir "0" the flow direction of the row is not checked;
                                    // only idirection must equal zd.
                                    Map as = (Map) iterator3.next();
                                    if (zd.equals(MapUtils.getString(as, "idirection"))) {
                                        hasCashItem = true;
                                        oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                        break;
                                    }
                                }
                                // 如果没有
                                if (!hasCashItem) {
                                    for (Iterator iterator3 = cfSetNoAssits0.iterator(); iterator3.hasNext();) {
                                        Map as = (Map) iterator3.next();
                                        if (zd.equals(MapUtils.getString(as, "idirection"))) {
                                            hasCashItem = true;
                                            oppValue.put("ccashitemguid", MapUtils.getString(as, "ccashflowitem"));
                                            break;
                                        }
                                    }
                                }
                                if (!hasCashItem) {
                                    ret.put("errMsg", "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                            + MapUtils.getString(voucher, "imonth", "") + "【"
                                            + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                                            + MapUtils.getString(voucher, "ccode", "") + "】"
                                            + "号凭证" + "第" + MapUtils.getString(vll, "irows", "") + "行科目"
                                            + (isAssit ? "(及辅助核算)" : "") + "还未设置【"
                                            + ("1".equals(zd) ? "借方" : "贷方") + "流入】方向的现金流量项目.");
                                    return ret;
                                }
                            }

                        }
                    }
                    // 判断金额是否一致
                    if (!"1".equals(oppdirection)) { // 流出为借方
                        // icredit becomes the cash line's own amount: its credit for inflow
                        // (oppdirection "1"), otherwise its debit.
                        icredit = idebit;
                    }

                    // The sum is checked only when several opposite lines were taken; a single
                    // opposite line is accepted whatever its amount. compareTo ignores scale, so
                    // 100 and 100.00 match. A cash debit of 100 against credits of 60 and 40 gives
                    // oppAmt 100 and passes; against 60 and 50 it gives 110 and fails.
                    if (oppValueList.size() > 1 && icredit.compareTo(oppAmt) != 0) {
                        msg = "期间" + MapUtils.getString(voucher, "iyear", "") + "年"
                                + MapUtils.getString(voucher, "imonth", "") + "【"
                                + MapUtils.getString(voucher, "cvoutypecode", "") + "-"
                                + MapUtils.getString(voucher, "ccode", "") + "】"
                                + "号凭证现金流量科目与对方科目对应关系不唯一，无法自动分配现金流量.";
                        ret.put("errMsg", msg);
                        return ret;
                    }
                    // The cash line carries amt plus oppVLs into addOneVou. Each oppVLs entry has
                    // vlid, acct, irows and amt, and ccashitemguid when an item was found.
                    vr.put("amt", icredit);
                    vr.put("oppVLs", oppValueList);
                }
                // 完成计算,写入库
                addOneVou(voucherId, lineList, ts);
            }

        }

        // Holds errMsg only when the voucher had no cash line; the per-line failures returned
        // earlier.
        return ret;
    }

    /**
     * Deletes all stored cash-flow rows of the voucher before writing, so a rerun replaces them
     * instead of adding to them. Each cash line is then written with the shared ts.
     */
    private void addOneVou(String voucherId, List vrl, String ts) {
        CashflowUtils.deleteVouCF(voucherId);
        for (Iterator iterator = vrl.iterator(); iterator.hasNext();) {
            Map vr = (Map) iterator.next();
            CashflowUtils.addCFToVou(vr, ts);
        }
    }

    /**
     * Returns null for null or empty input. Otherwise the result holds newids (unique ids in input
     * order), dstids (unique ids with no cash flow yet) and, when some already have cash flow, a
     * msg prompt.
     */
    public Map checkHasCF(List<String> list) {
        Map ret = new HashMap();
        if (list == null || list.size() == 0)
            return null;
        // Duplicates are found with a comma-delimited string: after "A" and "B" it reads ",A,B,",
        // so a later "A" finds ",A," and is skipped.
        String testHistVoGuid = ","; // 去重准备
        List newids = new ArrayList();// 过滤掉重复id
        List dstids = new ArrayList();// 需要查询现金流量的id
        for (Iterator iterator1 = list.iterator(); iterator1.hasNext();) {
            String s = (String) iterator1.next();
            if (testHistVoGuid.indexOf("," + s + ",") != -1) {
                continue;
            } else {
                dstids.add(s);
                newids.add(s);
                testHistVoGuid += s + ","; // 重新记录符合条件的凭证id
            }
        }
        ret.put("newids", newids);
        // 查出所有已经生成现金流量的凭证
        List vsHasCF = CashflowUtils.getVsHaveCF(dstids);
        if (vsHasCF != null && vsHasCF.size() > 0) {
            StringBuffer msg = new StringBuffer("");
            for (Iterator iterator = vsHasCF.iterator(); iterator.hasNext();) {
                Map vr = (Map) iterator.next();
                msg.append(MapUtils.getString(vr, "vn", "")).append("\r\n");
                String cg = MapUtils.getString(vr, "cguid", "");
                // Removes every occurrence of that guid, so dstids ends up holding only vouchers
                // with no cash flow yet.
                for (; dstids.contains(cg);) {
                    dstids.remove(cg);
                }
            }
            String msgStr = msg.toString();
            // If rows came back but every vn was empty, null is returned and newids is discarded
            // with the rest.
            if (msgStr.length() == 0) {
                return null;
            } else {
                ret.put("msg", "凭证\r\n" + msgStr + "已录入现金流量,是否覆盖？");
            }
        }
        // When no voucher has cash flow there is no msg key, and dstids holds the same ids as
        // newids.
        ret.put("dstids", dstids);
        return ret;
    }
}
