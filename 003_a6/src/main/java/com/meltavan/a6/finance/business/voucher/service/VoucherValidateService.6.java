package com.meltavan.a6.finance.business.voucher.service;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VoucherValidateService {

    /**
     * Validates one voucher line's cash-flow entries against the lookup maps in p. It returns the
     * first error message, or null when every entry passes. Both required flags must be present in
     * p.
     */
    private String checkVouLineCashflow(Map m, String saveWhat,
            boolean iCashOrBankAcct, Map p) {
        String GL_IsCashFItemNotNull = MapUtils.getString(p, "GL_IsCashFItemNotNull");
        String GL_IsCashFAtItemNotNull = MapUtils.getString(p, "GL_IsCashFAtItemNotNull");

        Map allAcctsM = (Map) p.get("allAcctsM");
        Map acctM = (Map) allAcctsM.get("a" + m.get("cacctguid").toString());

        String titleMsg = "凭证行 " + m.get("irows") + " ";

        // 检查现金流量
        if (!((saveWhat.equals("save") || saveWhat.equals("check")))
                || !(GL_IsCashFItemNotNull.equals("y")
                        || GL_IsCashFItemNotNull.equals("true")
                        || GL_IsCashFAtItemNotNull.equals("y")
                        || GL_IsCashFAtItemNotNull.equals("true"))
                || !(acctM.get("iCashFlow").equals("1")) || m.get("xjll") != null
                || iCashOrBankAcct) { // 保存、审核时只有必输才要求填写；已有 xjll 时也要检查
            if (m.get("xjll") == null) { // 没有现金流量就不检查
                return null;
            }

            String rtnS = null;
            List<Map> xjllList = (List<Map>) m.get("xjll");
            if (xjllList != null && xjllList.size() > 0) {
                for (int i = 0; i < xjllList.size(); i++) {
                    Map xjllM = xjllList.get(i);
                    String cCashItemGUID = xjllM.get("cCashItemGUID") == null ? ""
                            : xjllM.get("cCashItemGUID").toString().trim();

                    // Requiring sub items also makes the main item required, so either flag
                    // triggers this check.
                    if ((GL_IsCashFItemNotNull.equals("y")
                            || GL_IsCashFItemNotNull.equals("true")
                            || GL_IsCashFAtItemNotNull.equals("y")
                            || GL_IsCashFAtItemNotNull.equals("true"))
                            && cCashItemGUID.length() == 0) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不能为空";
                    }

                    if (cCashItemGUID.length() > 0) { // 只有填了才检查
                        Map allXjllXm = (Map) p.get("allXjllXm");
                        // A main item must exist, be enabled (iStatus 1), belong to the main table
                        // (iAppend 0) and be a leaf.
                        Map zbM = (Map) allXjllXm.get(cCashItemGUID);
                        if (zbM == null) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不存在";
                        } else {
                            if (!zbM.get("iStatus").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 已经禁用";
                            }
                            if (!zbM.get("iAppend").toString().equals("0")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不属于主表项目";
                            }
                            if (!zbM.get("iLeaf").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不是明细节点";
                            }
                        }
                    }

                    // 附表项目
                    String cCashSubItemGUID = null;
                    // The sub item is read only when the sub-item flag is on. Otherwise any sub
                    // item on the entry is left unchecked and the loop moves on.
                    if (GL_IsCashFAtItemNotNull.equals("y")
                            || GL_IsCashFAtItemNotNull.equals("true")) {
                        if (xjllM.get("cCashSubItemGUID") == null
                                || xjllM.get("cCashSubItemGUID").toString().trim().toString().length() == 0) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不能为空";
                        }
                        cCashSubItemGUID = xjllM.get("cCashSubItemGUID").toString().trim();
                    }

                    if (cCashSubItemGUID == null || cCashSubItemGUID.length() <= 0) {
                        continue;
                    }

                    Map allXjllXm = (Map) p.get("allXjllXm");
                    Map fbM = (Map) allXjllXm.get(cCashSubItemGUID);
                    if (fbM == null) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不存在";
                    } else {
                        if (!fbM.get("iStatus").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 已经禁用";
                        }
                        // Sub items must have iAppend 1, which is the reverse of the main-item
                        // rule.
                        if (!fbM.get("iAppend").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不属于附表项目";
                        }
                        if (!fbM.get("iLeaf").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不是明细节点";
                        }
                    }

                }
            }
            // This is still null here, so an empty XJLL list also passes.
            return rtnS;
        } else {
            return titleMsg + "现金流量 为空";
        }
    }

    // 检查现金流量
    private String checkVouLineCashflow(DbSvr dbSvr, Map m, String saveWhat,
            boolean iCashOrBankAcct) {
        String GL_IsCashFItemNotNull = Util.getCS(dbSvr, "GL_IsCashFItemNotNull");
        String GL_IsCashFAtItemNotNull = Util.getCS(dbSvr, "GL_IsCashFAtItemNotNull");

        Map acctM = Util.getKmByGUID_Map(dbSvr, m.get("cAcctGUID").toString());

        String titleMsg = "凭证行 " + m.get("iRows") + " ";

        // 检查现金流量
        if (!((saveWhat.equals("save") || saveWhat.equals("check")))
                || !(GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true")
                        || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true"))
                || !"1".equals(acctM.get("iCashFlow")) || m.get("XJLL") != null || iCashOrBankAcct) { // 保存、审核时只有必输才要求填写；已有 XJLL 时也要检查
            if (m.get("XJLL") == null) { // 没有现金流量就不检查
                return null;
            }

            String rtnS = null;
            List<Map> xjllList = (List<Map>) m.get("XJLL");
            if (xjllList != null && xjllList.size() > 0) {
                for (int i = 0; i < xjllList.size(); i++) {
                    Map xjllM = xjllList.get(i);
                    String cCashItemGUID = xjllM.get("cCashItemGUID") == null ? ""
                            : xjllM.get("cCashItemGUID").toString().trim();

                    if ((GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true")
                            || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true"))
                            && cCashItemGUID.length() == 0) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不能为空";
                    }

                    if (cCashItemGUID.length() > 0) { // 只有填了才检查
                        Map zbM = Util.getXjllXm(dbSvr, cCashItemGUID);
                        if (zbM == null) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不存在";
                        } else {
                            if (!zbM.get("iStatus").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 已经禁用";
                            }
                            if (!zbM.get("iAppend").toString().equals("0")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不属于主表项目";
                            }
                            if (!zbM.get("iLeaf").toString().equals("1")) {
                                return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的主表项目 不是明细节点";
                            }
                        }
                    }

                    // 附表项目
                    String cCashSubItemGUID = null;
                    if (GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true")) {
                        if (xjllM.get("cCashSubItemGUID") == null
                                || xjllM.get("cCashSubItemGUID").toString().trim().toString().length() == 0) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不能为空";
                        }
                        cCashSubItemGUID = xjllM.get("cCashSubItemGUID").toString().trim();
                    }

                    if (cCashSubItemGUID == null || cCashSubItemGUID.length() <= 0) {
                        continue;
                    }

                    Map fbM = Util.getXjllXm(dbSvr, cCashSubItemGUID);
                    if (fbM == null) {
                        return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不存在";
                    } else {
                        if (!fbM.get("iStatus").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 已经禁用";
                        }
                        if (!fbM.get("iAppend").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不属于附表项目";
                        }
                        if (!fbM.get("iLeaf").toString().equals("1")) {
                            return titleMsg + "现金流量中，第" + (i + 1) + "条对方科目的附表项目 不是明细节点";
                        }
                    }

                }
            }
            return rtnS;
        } else {
            return titleMsg + "现金流量 为空";
        }
    }

    // 检查凭证主表规则
    private String checkVouMain(Map vouM, String saveWhat, Map p) {
        String rtnS = null;

        String GLVoucherControl = MapUtils.getString(p, "GL_VCVoucherControl", "n");

        String cGUID = "";
        if (vouM.get("cguid") != null) {
            cGUID = vouM.get("cguid").toString();
        }

        // 检查原始单据
        if (saveWhat.equals("save") || saveWhat.equals("tempSave")) {
            // Source bills are checked only on save and tempSave, before any date rules.
            rtnS = this.checkSourceBill((List<Map>) vouM.get("billlist"));
            if (rtnS != null) {
                return rtnS;
            }
        }

        String dVouDate = "";
        if (vouM.get("dvoudate") == null || vouM.get("dvoudate").toString().length() == 0) {
            return "凭证日期为空";
        } else {
            dVouDate = vouM.get("dvoudate").toString();
            // Keeps the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
            // "yyyy-MM-dd". Only the local copy is trimmed; vouM keeps its original value.
            if (dVouDate.split(" ").length > 1) { // 去掉时间部分，只留 yyyy-MM-dd
                dVouDate = dVouDate.split(" ")[0];
            }
            if (!VouCommonTool.isDate(dVouDate, "yyyy-MM-dd")) {
                return "凭证日期格式不正确";
            }
        }

        String iYear = "", iMonth = "";
        Map<String, String> initM = (Map<String, String>) p.get("initM");
        // A missing initM means the general ledger has not been enabled.
        if (initM == null) {
            return "总账尚未启用";
        }
        Map periodM = Util.getPeriodM(dVouDate);
        if (periodM == null) {
            return "凭证日期对应的期间没有初始化，请先维护会计期间！";
        }

        // Year and month always come from the period of the voucher date, replacing any values
        // passed in.
        vouM.put("iyear", periodM.get("iYear"));
        vouM.put("imonth", periodM.get("iMonth"));

        String cVouTypeGUID = "";
        // Other saveWhat values skip the period and voucher-type checks entirely.
        if (saveWhat.equals("save") || saveWhat.equals("tempSave") || saveWhat.equals("check")) { // 保存、暂存、审核时检查期间和凭证字

            // 检查会计期间
            if (vouM.get("iyear") == null || vouM.get("iyear").toString().length() == 0) {
                return "会计期间-年为空";
            }

            if (vouM.get("imonth") == null || vouM.get("imonth").toString().length() == 0) {
                return "会计期间-月为空";
            }

            iYear = vouM.get("iyear").toString();
            iMonth = vouM.get("imonth").toString();

            Boolean yjFlag = false; // 预结标志 标识 当前期间 之前
            Map currentPeriodM = (Map) p.get("currentPeriodM"); // 当前期间
            int currentYear = MapUtils.getInteger(currentPeriodM, "iyear");
            int currentMonth = MapUtils.getInteger(currentPeriodM, "imonth");
            // Periods are compared as year*12+month so that order holds across years, e.g. 2023.12
            // gives 24288, which is less than 2024.1 at 24289.
            if ((Integer.parseInt(iYear) * 12 + Integer.parseInt(iMonth)) < (currentYear * 12 + currentMonth)) { // 预结期间
                yjFlag = true;
            }

            // 保存时凭证期间不能早于当前期间
            if (yjFlag && (saveWhat.equals("save"))) {
                return iYear + "." + iMonth + " 期间已经月结";
            }

            // 保存时凭证期间不能小于建账期间
            Map initMap = (Map) p.get("initM");
            if (initMap != null) {
                int iInitYear = Integer.parseInt(initMap.get("iInitYear").toString());
                int iInitMonth = Integer.parseInt(initMap.get("iInitMonth").toString());
                if (Integer.parseInt(iYear) < iInitYear
                        || (Integer.parseInt(iYear) == iInitYear && Integer.parseInt(iMonth) < iInitMonth)) {
                    // Dates before the opening period are likewise rejected only on save.
                    if (saveWhat.equals("save")) {
                        String firstDate = MapUtils.getString(initMap, "firstDate", "");
                        rtnS = "凭证日期不能小于建账日期 " + firstDate;
                        return rtnS;
                    }
                }
            }

            // 凭证字
            if (vouM.get("cvoutypeguid") == null || vouM.get("cvoutypeguid").toString().length() == 0) {
                return "凭证字为空";
            }

            cVouTypeGUID = vouM.get("cvoutypeguid").toString();
            Map allVouTypeMM = (Map) p.get("allVouTypeMM");
            Map vouTypeM = (Map) allVouTypeMM.get(cVouTypeGUID);
            if (vouTypeM == null) {
                return "凭证字不存在";
            }
            if (!vouTypeM.get("iStatus").toString().equals("1")) {
                return "凭证字已经禁用";
            }

        }

        // 暂存时清空凭证号
        if (saveWhat.equals("tempSave")) {
            // A temporarily saved voucher carries no voucher number.
            vouM.put("ccode", "");

        }

        // 检查业务日期
        if (vouM.get("dtrandate") == null || vouM.get("dtrandate").toString().length() <= 0) { // 如果没输入业务日期，就与凭证日期一样
            // The copied value is the untrimmed dvoudate and skips the format check below.
            vouM.put("dtrandate", vouM.get("dvoudate"));
        } else {
            String dTranDate = vouM.get("dtrandate").toString();
            if (!VouCommonTool.isDate(dTranDate, "yyyy-MM-dd")) {
                return "凭证业务日期格式不正确";
            }
        }

        // 检查备注
        if (vouM.get("cremark") != null && vouM.get("cremark").toString().getBytes().length > 200) {
            return "备注超长";
        }

        // 检查附件
        if (vouM.get("iaffix") != null && vouM.get("iaffix").toString().length() > 0) {
            // Checking the format first keeps parseInt from throwing. The accepted range is 0 to
            // 9999.
            if (!VouCommonTool.isInt(vouM.get("iaffix").toString())) {
                return "附件数不合法";
            }
            int iAffix = Integer.parseInt(vouM.get("iaffix").toString());
            if (iAffix > 9999 || iAffix < 0) {
                return "附件数不合法";
            }
        }


        // 合计数
        if (vouM.get("idebittotal") == null || vouM.get("icredittotal") == null) {
            return "合计数为空";
        } else {
            if (!(VouCommonTool.checkNum(vouM.get("idebittotal").toString()) // 检查长度
                    && VouCommonTool.checkNum(vouM.get("icredittotal").toString()))) {
                return "借贷方金额合计数不合法或过大";
            }

            // compareTo ignores scale, so "100.00" and "100" count as balanced. The totals are
            // compared with each other only, not with the line amounts.
            if (saveWhat.equals("save") || saveWhat.equals("check")) { // 临时文件不做校验
                // 借贷方平
                BigDecimal iDebitTotal = new BigDecimal(vouM.get("idebittotal").toString());
                BigDecimal iCreditTotal = new BigDecimal(vouM.get("icredittotal").toString());
                if (iDebitTotal.compareTo(iCreditTotal) != 0) {
                    return "借贷方金额合计数不等";
                }

            }

            // 外币合计数须合法
            if (vouM.get("idebittotal_f") != null && !VouCommonTool.checkNum(vouM.get("idebittotal_f").toString())) {
                return "借方外币金额合计数不合法或过大";
            }
            if (vouM.get("icredittotal_f") != null && !VouCommonTool.checkNum(vouM.get("icredittotal_f").toString())) {
                return "贷方外币金额合计数不合法或过大";
            }

            // 制单人
            if (vouM.get("ccreatorguid") == null) {
                return "制单人为空";
            }
            // A missing user table is reported the same way as an unknown creator.
            Map allUserM = (Map) p.get("allUserM");
            if (allUserM == null) {
                return "制单人不存在";
            }
            Map userM = (Map) allUserM.get(vouM.get("ccreatorguid").toString());
            if (userM == null) {
                return "制单人不存在";
            }
            // Only the exact value "N" counts as disabled.
            if (userM.get("iENABLE").toString().equals("N")) {
                return "制单人被禁用";
            }

            // Reaching here means every check passed, so rtnS is still null.
            return rtnS;

        }
    }

}
