package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Checks voucher main data, source bills and voucher numbers before they are saved.
 */
public class VoucherValidateService {

    private String product_num;
	private String module_type;
	
    /**
     * Returns the first error message, or null when every check passes. saveWhat selects the
     * checks: "save" is the strictest, "tempSave" blanks the code and allows unbalanced totals,
     * and "check" skips the source-bill check. This method also rewrites dVouDate, iYear, iMonth,
     * dTranDate and cCode in vouM.
     */
    private String checkVouMain(DbSvr db, Map vouM, String saveWhat) {

        String rtnS = null;

        // 读取系统参数 GL_VCVoucherControl（结果未使用）
        Util.getCS(db, "GL_VCVoucherControl");

        String cGUID = "";
        if (vouM.get("cGUID") != null) {
            cGUID = vouM.get("cGUID").toString();
        }

        // 检查业务单据生成信息
        if (saveWhat.equals("save") || saveWhat.equals("tempSave")) {
            // Source bills are checked before the date, so a bill conflict is reported even when
            // the date is empty.
            rtnS = this.checkSourceBill(
                    db, (List<Map>) vouM.get("billList"));
            if (rtnS != null) {
                return rtnS;
            }
        }

        String dVouDate = "";

        //判断凭证日期是否为空
        if (vouM.get("dVouDate") != null && vouM.get("dVouDate").toString().length() != 0) {
            //凭证日期不为空
            dVouDate = vouM.get("dVouDate").toString();

            // 去掉时间部分
            if (dVouDate.split(" ").length > 1) {
                // Only the part before the first space is checked. "yyyy-MM-dd HH:mm:ss" is
                // checked as "yyyy-MM-dd", but vouM keeps the full value unless the slash form is
                // converted below.
                dVouDate = dVouDate.split(" ")[0];
            }
            //判断时间格式是否 yyyy-MM-dd
            if (!VouCommonTool.isDate(dVouDate, "yyyy-MM-dd")) {
                //判断时间格式是否 yyyy/MM/dd
                if (!VouCommonTool.isDate(dVouDate, "yyyy/MM/dd")) {
                    return "凭证日期格式不正确";
                }
                //新建老的时间格式
                vouM.remove("dVouDate");
                SimpleDateFormat sdfnew = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat sdfold = new SimpleDateFormat("yyyy-MM-dd");
                //格式化
                try {
                    // The value is parsed with slashes and formatted with dashes, so vouM then
                    // holds the yyyy-MM-dd form.
                    String newVouDate = sdfold.format(sdfnew.parse(dVouDate));
                    //格式化后的时间覆盖之前的凭证日期
                    vouM.put("dVouDate", newVouDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String iYear = "";
            String iMonth = "";

            // 获取总账初始化信息
            Map<String, String> initM = PeriodUtil.getPeriod(db);
            if (initM == null) {
                return "总账尚未启用";
            }

            //确定会计期间
            Map periodM = Util.getPeriodM(db, dVouDate);
            if (periodM == null) {
                return "凭证日期对应的期间没有初始化，请先维护会计期间！";
            } else {
                // The period found for the date overwrites any iYear and iMonth sent by the
                // caller. The empty checks below catch a period row lacking either value.
                vouM.put("iYear", periodM.get("iYear"));
                vouM.put("iMonth", periodM.get("iMonth"));
            }

            String cVouTypeGUID = "";

            // 检查会计期间时间
            if (saveWhat.equals("save") || saveWhat.equals("tempSave") || saveWhat.equals("check")) {

                if (vouM.get("iYear") == null || vouM.get("iYear").toString().length() == 0) {
                    return "会计期间-年为空";
                }
                if (vouM.get("iMonth") == null || vouM.get("iMonth").toString().length() == 0) {
                    return "会计期间-月为空";
                }

                iYear = vouM.get("iYear").toString();
                iMonth = vouM.get("iMonth").toString();

                Boolean yjFlag = false;
                Map jzMap = Util.getAccCloseState(db, iYear, iMonth, "GL");
                if (jzMap != null) {
                    yjFlag = true;
                }
                // A closed period blocks only "save". "tempSave" and "check" still pass.
                if (yjFlag && saveWhat.equals("save")) {
                    return iYear + "." + iMonth + " 期间已经月结";
                }

                Map initMap = Util.getAccState(db, "GL");
                if (initMap != null) {
                    int iInitYear = Integer.parseInt(initMap.get("iInitYear").toString());
                    int iInitMonth = Integer.parseInt(initMap.get("iInitMonth").toString());
                    // The comparison orders by year, then month. With an opening month of 6, month
                    // 5 of the opening year is rejected, while month 1 of the next year passes.
                    // This also blocks only "save".
                    if (Integer.parseInt(iYear) < iInitYear
                            || (Integer.parseInt(iYear) == iInitYear && Integer.parseInt(iMonth) < iInitMonth)) {
                        if (saveWhat.equals("save")) {
                            String firstDate = Util.getFirstDateOfPeriod(iInitYear + "", iInitMonth + "");
                            if (firstDate == null) {
                                firstDate = "";
                            }
                            return "凭证日期不能小于建账日期 " + firstDate;
                        }
                    }
                }
                // 检查凭证字
                if (vouM.get("cVouTypeGUID") == null || vouM.get("cVouTypeGUID").toString().length() == 0) {
                    return "凭证字为空";
                }
                cVouTypeGUID = vouM.get("cVouTypeGUID").toString();
                Map vouTypeM = Util.getVouTypeByGUID(db, cVouTypeGUID);
                if (vouTypeM == null) {
                    return "凭证字不存在";
                }
                // Any status other than "1" counts as disabled.
                if (!vouTypeM.get("iStatus").toString().equals("1")) {
                    return "凭证字已经禁用";
                }
            }

            // 临时保存不保存凭证号
            if (saveWhat.equals("tempSave")) {
                vouM.put("cCode", "");
            }

            // 检查业务日期格式
            if (vouM.get("dTranDate") != null && vouM.get("dTranDate").toString().length() > 0) {
                String dTranDate = vouM.get("dTranDate").toString();
                if (!VouCommonTool.isDate(dTranDate, "yyyy-MM-dd")) {
                    return "凭证业务日期格式不正确";
                }
            } else {
                // A missing business date takes the voucher date as stored in vouM.
                vouM.put("dTranDate", vouM.get("dVouDate"));
            }

            // 检查备注长度
            if (vouM.get("cRemark") != null && vouM.get("cRemark").toString().getBytes().length > 200) {
                return "备注超长";
            }

            // 检查附件数
            int iAffix = 0;
            if (vouM.get("iAffix") != null && vouM.get("iAffix").toString().length() > 0) {
                if (!VouCommonTool.isInt(vouM.get("iAffix").toString())) {
                    return "附件数不合法";
                }
                iAffix = Integer.parseInt(vouM.get("iAffix").toString());
                // The inclusive range is 0 to 9999. An empty value leaves the count at 0.
                if (iAffix > 9999 || iAffix < 0) {
                    return "附件数不合法";
                }
            }

            // 检查借贷方合计数
            if (vouM.get("iDebitTotal") == null || vouM.get("iCreditTotal") == null) {
                return "合计数为空";
            }
            if (!VouCommonTool.checkNum(vouM.get("iDebitTotal").toString())
                    || !VouCommonTool.checkNum(vouM.get("iCreditTotal").toString())) {
                return "借贷方金额合计数不合法或过大";
            }

            if (saveWhat.equals("save") || saveWhat.equals("check")) {
                BigDecimal iDebitTotal
                        = new BigDecimal(vouM.get("iDebitTotal").toString());
                BigDecimal iCreditTotal
                        = new BigDecimal(vouM.get("iCreditTotal").toString());
                // compareTo ignores scale, so "100.0" and "100.00" count as equal. equals would
                // not treat them as equal.
                if (iDebitTotal.compareTo(iCreditTotal) != 0) {
                    return "借贷方金额合计数不等";
                }
            }

            // 检查外币金额借方合计数
            if (vouM.get("iDebitTotal_F") != null
                    && !VouCommonTool.checkNum(vouM.get("iDebitTotal_F").toString())) {
                return "借方外币金额合计数不合法或过大";
            }
            // 检查外币金额贷方合计数
            if (vouM.get("iCreditTotal_F") != null
                    && !VouCommonTool.checkNum(vouM.get("iCreditTotal_F").toString())) {
                return "贷方外币金额合计数不合法或过大";
            }

            // 检查制单人
            if (vouM.get("cCreatorGUID") == null) {
                return "制单人为空";
            }
            Map userM = Util.getUserByGUID(db, vouM.get("cCreatorGUID").toString());
            if (userM == null) {
                return "制单人不存在";
            }
            // Only "N" blocks the creator. Any other value passes.
            if (userM.get("iENABLE").toString().equals("N")) {
                return "制单人被禁用";
            }
        } else {
            return "凭证日期为空";
        }

        return rtnS;
    }

    private String checkSourceBill(List<Map> billList) {

        if (billList == null || billList.size() == 0) {
            return null;
        }

        /*根据传过来的业务单据与凭证的对应关系，判断业务凭证是否已经生成，以及该业务单据是否被删除或修改
        如果业务单据被删除或修改
        那么连续保存或再次保存则会报出“业务数据被删除或修改，请重新生成”*/

        List haveList = null;

        // Only the first bill's billGUID is examined. A null value or "00" skips the whole check.
        if (billList.get(0).get("billGUID") != null
                && !"00".equals(billList.get(0).get("billGUID"))) {

            // 每 200 条一组检查
            int listSize = billList.size();
            int groupSize = listSize / 200;
            int i = 0;
            int ron = listSize % 200;
            for (i = 0; i < groupSize; i++) {
                List<Map> billList_temp = billList.subList(i * 200, (i + 1) * 200);
                if ("A3".equalsIgnoreCase(this.product_num)) {
                    haveList = Util.inRelationMainExceptSaleA3(billList_temp);
                    if ((haveList == null || haveList.size() == 0)) {
                        haveList = Util.inRelationMainSaleA3(billList_temp);
                    }
                } else {
                    haveList = Util.inRelationMain(billList_temp);
                }

                if (haveList != null && haveList.size() > 0) {
                    return "业务凭证已经生成，不能再次生成";
                } else {
                    // module_type 为空时校验业务数据
                    if(module_type == null || "".equals(module_type)){
                        int delList = Util.isYwModifyOrDelete(billList_temp);
                        if (delList != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }else{
                        // module_type 不是 ET、SC 时校验业务数据
                        if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                            int delList = Util.isYwModifyOrDelete(billList_temp);
                            if (delList != billList_temp.size()) {
                                return "业务数据被删除或修改，请重新生成";
                            }
                        }
                    }
                }
            }

            if (ron > 0) {
                List<Map> billList_temp = billList.subList(i * 200, i * 200 + ron);
                if ("A3".equalsIgnoreCase(this.product_num)) {
                    haveList = Util.inRelationMainExceptSaleA3(billList_temp);
                    if ((haveList == null || haveList.size() == 0)) {
                        haveList = Util.inRelationMainSaleA3(billList_temp);
                    }
                } else {
                    haveList = Util.inRelationMain(billList_temp);
                }

                if (haveList != null && haveList.size() > 0) {
                    return "业务凭证已经生成，不能再次生成";
                } else {
                    // module_type 为空时校验业务数据
                    if(module_type == null || "".equals(module_type)){
                        int delList = Util.isYwModifyOrDelete(billList_temp);
                        if (delList != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }else{
                        // module_type 不是 ET、SC 时校验业务数据
                        if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                            int delList = Util.isYwModifyOrDelete(billList_temp);
                            if (delList != billList_temp.size()) {
                                return "业务数据被删除或修改，请重新生成";
                            }
                        }
                    }
                }
            }

        }

        return null;
    }
    
    /**
     * Unlike the overload without db, this one has no billGUID guard, so every non-empty list is
     * checked. Bills are sent in groups of 200, and the first failing group ends the check.
     */
    private String checkSourceBill(DbSvr db, List<Map> billList) {

        if (billList == null || billList.size() == 0) {
            return null;
        }

        /*根据传过来的业务单据与凭证的对应关系，判断业务凭证是否已经生成，以及该业务单据是否被删除或修改
        如果业务单据被删除或修改
        那么连续保存或再次保存则会报出“业务数据被删除或修改，请重新生成”*/

        List haveList = null;

        // 每 200 条一组检查
        int listSize = billList.size();
        int groupSize = listSize / 200;
        int i = 0;
        int ron = listSize % 200;
        // 450 bills give groupSize 2 and ron 50: the groups are [0,200) and [200,400), then the
        // remainder is [400,450). After the loop, i equals groupSize, which is where the remainder
        // starts.
        for (i = 0; i < groupSize; i++) {
            List<Map> billList_temp = billList.subList(i * 200, (i + 1) * 200);
            // For product "A3", the non-sale relation is queried first and the sale relation only
            // when that finds nothing.
            if ("A3".equalsIgnoreCase(this.product_num)) {
                haveList = Util.inRelationMainExceptSaleA3(db, billList_temp);
                if ((haveList == null || haveList.size() == 0)) {
                    haveList = Util.inRelationMainSaleA3(db, billList_temp);
                }
            } else {
                haveList = Util.inRelationMain(billList_temp);
            }

            if (haveList != null && haveList.size() > 0) {
                return "业务凭证已经生成，不能再次生成";
            } else {
                // module_type 为空时校验业务数据
                if("".equals(module_type) || module_type == null){
                    // Each bill in the group must be counted by isYwModifyOrDelete. Any shortfall
                    // means a bill was deleted or changed. Module types ET and SC skip this check;
                    // a null or empty module_type does not.
                    int delList = Util.isYwModifyOrDelete(billList_temp);
                    if (delList != billList_temp.size()) {
                        return "业务数据被删除或修改，请重新生成";
                    }
                }else{
                    // module_type 不是 ET、SC 时校验业务数据
                    if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                        int delList = Util.isYwModifyOrDelete(billList_temp);
                        if (delList != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }
                }
            }
        }

        if (ron > 0) {
            List<Map> billList_temp = billList.subList(i * 200, i * 200 + ron);
            if ("A3".equalsIgnoreCase(this.product_num)) {
                haveList = Util.inRelationMainExceptSaleA3(db, billList_temp);
                if ((haveList == null || haveList.size() == 0)) {
                    haveList = Util.inRelationMainSaleA3(db, billList_temp);
                }
            } else {
                haveList = Util.inRelationMain(billList_temp);
            }

            if (haveList != null && haveList.size() > 0) {
                return "业务凭证已经生成，不能再次生成";
            } else {
                // module_type 为空时校验业务数据
                if("".equals(module_type) || module_type == null){
                    int delList = Util.isYwModifyOrDelete(billList_temp);
                    if (delList != billList_temp.size()) {
                        return "业务数据被删除或修改，请重新生成";
                    }
                }else{
                    // module_type 不是 ET、SC 时校验业务数据
                    if(!("".equals(module_type)) && module_type !=null && !"ET".equalsIgnoreCase(module_type) && !"SC".equalsIgnoreCase(module_type)) {
                        int delList = Util.isYwModifyOrDelete(billList_temp);
                        if (delList != billList_temp.size()) {
                            return "业务数据被删除或修改，请重新生成";
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keys here are lower case, unlike in checkVouMain. cvoutypeguid, iyear and imonth must be
     * non-null, and so must U3_GL_AutoMark, because equals is called on it. Returns null on
     * success and leaves the final code in "ccode". With U3_GL_AutoMark "y", a conflicting code is
     * replaced by getPzCode instead of being rejected.
     */
    public String setVouCode(Map vouM) {

        // 取出凭证的关键字段
        Object cGUID = vouM.get("cguid");
        String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
        String iYear = vouM.get("iyear").toString();
        String iMonth = vouM.get("imonth").toString();

        String U3_GL_AutoMark = Util.getCS("U3_GL_AutoMark");

        // 判断是否手工输入凭证号
        if (vouM.get("ccode") != null && vouM.get("ccode").toString().length() > 0) {

            // 获取输入的凭证号
            String cCode = vouM.get("ccode").toString();

            // 检查凭证号长度
            if (cCode.getBytes().length > 10) {
                return "凭证号不能超长10位";
            }

            if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0
                    && vouM.get("act") == null) {

                // 检查原单据是否存在
                Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);

                // 有效凭证的判断，用于检查凭证号重复的问题
                Map yxVouM = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);

                // 新凭证
                if (oldVou == null) {
                    if (U3_GL_AutoMark.equals("y")) {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    } else {
                        if (yxVouM != null) {
                            return "凭证号重复";
                        }
                    }
                } else {

                    // 凭证字和期间未改变
                    if ((oldVou.get("cVouTypeGUID").toString().equals(cVouTypeGUID)
                            && oldVou.get("iYear").toString().equals(iYear)
                            && oldVou.get("iMonth").toString().equals(iMonth))) {

                        // 如果原有凭证没有编号，按新凭证处理
                        if (oldVou.get("cCode") == null || oldVou.get("cCode").toString().length() == 0) {
                            if (U3_GL_AutoMark.equals("y")) {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            } else {
                                if (yxVouM != null) {
                                    return "凭证号重复";
                                }
                            }
                        } else {
                            if (yxVouM != null) {
                                // A duplicate counts only when the matching voucher is a different
                                // one. An edited voucher keeping its own code passes.
                                if (!yxVouM.get("cGUID").equals(cGUID)) {
                                    if (U3_GL_AutoMark.equals("y")) {
                                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                    } else {
                                        if (yxVouM != null) {
                                            return "凭证号重复";
                                        }
                                    }
                                }
                            } else {
                                if (U3_GL_AutoMark.equals("y")) {
                                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                }
                            }
                        }

                        // 凭证字或期间改变，按新凭证处理
                    } else {
                        if (U3_GL_AutoMark.equals("y")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            if (yxVouM != null) {
                                return "凭证号重复";
                            }
                        }
                    }
                }
            } else if (vouM.get("insertvouflag") == null || !vouM.get("insertvouflag").toString().equals("true")) {

                // 检查凭证号是否重复
                if (vouM.get("nosetcode") != null) {
                    if (!VouCommonTool.isInt(cCode)) {
                        return "凭证号" + cCode + "必须是数字";
                    } else {
                        //检查凭证号是否重复
                        Map repVou = null;
                        repVou = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);
                        // With nosetcode set, the code must be numeric. A duplicate is an error
                        // only when act is "insert".
                        if (repVou != null && vouM.get("act") != null && "insert".equalsIgnoreCase(vouM.get("act").toString())) {
                            return "凭证号" + cCode + "重复";
                        }
                    }
                } else {
                    // 凭证号重复
                    if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode) != null) {
                        if (U3_GL_AutoMark.equals("y")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            return "凭证号重复";
                        }
                    } else {
                        // 没有重复时，自动编号则重新取号
                        if (U3_GL_AutoMark.equals("y") && vouM.get("act") == null) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        }
                    }
                }
            }

            // When gap fill-up is "y" and voucher control is "n", the computed code is written
            // back only if the typed code already exists. Otherwise the typed code stays as
            // entered.
            if (Util.getCS("GL_BreakNumAutoFillUp") != null
                    && "y".equalsIgnoreCase(Util.getCS("GL_BreakNumAutoFillUp"))
                    && Util.getCS("GL_VCVoucherControl") != null
                    && "n".equalsIgnoreCase(Util.getCS("GL_VCVoucherControl"))) {

                // 只有输入的凭证号已存在时才写回新凭证号
                if (vouM.get("ccode") != null
                        && Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, vouM.get("ccode").toString()) != null) {
                    vouM.put("ccode", cCode);
                }

            } else {
                vouM.put("ccode", cCode);
            }

        } else {

            // An insert with insertvouflag "true" must carry a typed code.
            if (vouM.get("insertvouflag") != null && vouM.get("insertvouflag").toString().equals("true")) {
                return "凭证号不能为空！";
            } else if (U3_GL_AutoMark.equals("y")) {

                String cCode = "";
                if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0) {

                    Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);

                    if (oldVou != null) {
                        // 原凭证状态为 0
                        if (oldVou.get("iStatus").toString().equals("0")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {

                            // 凭证字和期间未改变时沿用原凭证号
                            if ((oldVou.get("cVouTypeGUID").toString().equals(cVouTypeGUID)
                                    && oldVou.get("iYear").toString().equals(iYear)
                                    && oldVou.get("iMonth").toString().equals(iMonth))) {
                                cCode = oldVou.get("cCode").toString();
                            } else {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            }
                        }

                    } else {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    }
                } else {
                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                }
                vouM.put("ccode", cCode);
            } else {
                // With manual numbering and no typed code, ino_id is used as the code. If ino_id
                // is empty, the call fails.
                if("".equals(MapUtils.getString(vouM,"ino_id",""))){
                    return "凭证号不能为空！";
                } else {
                    String cCode = MapUtils.getString(vouM,"ino_id");
                    vouM.put("ccode", cCode);
                }
            }
        }

        return null;
    }


}
