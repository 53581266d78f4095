/*
 * Disables vouchers by setting status 2 and re-enables them by setting status 1, one at a time or
 * in batches, after a shared set of eligibility checks. zuofeiVoucher and unZuofeiVoucher first
 * run checkZuofeiVoucher or checkUnZuofeiVoucher. Only when that check returns an empty string do
 * they call Util.zuofeiVoucher, write a log entry and reload the voucher for the caller. The Pre
 * methods run only the check, and they take the user id from the parameter map instead of the
 * session. The batch methods split a comma-separated GUID list and check and update each GUID on
 * its own.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.aos.system.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class VouDisableService {
    /**
     * 凭证作废
     * @param paramM
     * @return
     */
    public Map zuofeiVoucher(Map paramM) {
        Map rtnM = new HashMap();
        // cGUID must be present in paramM, because a missing key fails at toString() before any
        // check runs.
        String cGUID = paramM.get("cGUID").toString();
        String userId = SessionHelper.getCurrentUserId();
        // An empty message means every rule passed; any other text is returned under "msg" and the
        // voucher is left unchanged.
        String msg = checkZuofeiVoucher(cGUID, userId);
        if (!msg.equals("")) {
            rtnM.put("msg", msg);
            return rtnM;
        }
        // Status 2 marks the voucher disabled, and checkZuofeiVoucher rejects status 2, so
        // repeating this call only returns a message.
        Util.zuofeiVoucher(cGUID, 2);
        VouCommonTool.log("凭证管理", "zuofei", "凭证禁用" + cGUID);
        // The voucher is reloaded after the status change and filled by
        // ImportVouService.fillVouMap, so the caller sees its new state; the "voucher" entry is
        // set even when the reload returns null.
        Map voucher = Util.importPZ(cGUID, true, null);
        if (voucher != null) {
            ImportVouService ivs = new ImportVouService();
            ivs.fillVouMap(cGUID, voucher);
        }
        rtnM.put("voucher", voucher);
        return rtnM;
    }

    /**
     * 检查作废记录
     * @param cGUID
     * @param userId
     * @return
     */
    private String checkZuofeiVoucher(String cGUID, String userId) {
        // Returns the first rule the voucher breaks, as a message that starts with its display
        // code, or an empty string when it may be disabled.
        String msg = "";
        Map vouM = Util.getVoucherByGUID(cGUID, null);
        if (vouM == null) {
            return "凭证已经被删除";
        }
        String GL_VouCodePrefix = Util.getCS(null, "GL_VouCodePrefix");
        String GL_VouCodeLength = Util.getCS(null, "GL_VouCodeLength");
        String cVouCode = MapUtils.getString(vouM, "cCode", "");
        cVouCode = Util.getFormatVouCode(cVouCode, GL_VouCodePrefix, GL_VouCodeLength);
        // The display code is the voucher type code, a hyphen, then cCode formatted with the
        // GL_VouCodePrefix and GL_VouCodeLength settings; it is used only to label messages.
        String voucode = MapUtils.getString(vouM, "cVouTypeCode", "") + "-" + cVouCode;

        // Vouchers that are already disabled (status 2) or only temporarily saved (status 0) are
        // rejected before the period and journal lookups.
        if("2".equals(vouM.get("iStatus").toString())) {
            return "【" + voucode + "】:已经禁用,不能再次禁用!";
        }
        if("0".equals(vouM.get("iStatus").toString())) {
            return "【" + voucode + "】:是暂存凭证,不能禁用!";
        }
        // 凭证所在期间
        String iYear_vou = vouM.get("iYear").toString();
        String iMonth_vou = vouM.get("iMonth").toString();
        String iTranType = vouM.get("iTranType").toString();
        // 检查凭证所在期间是否结账
        Map accCloseM = Util.getAccCloseState(iYear_vou, iMonth_vou, "GL");
        // If any journal import rows are linked to this voucher, disabling is blocked, but only
        // after every earlier rule in the chain has passed.
        List caImport = Util.getVouCaImport(cGUID);
        // 检查是否已保存生效，是否已经记账，是否已经审核，是否已经复核。是否是结转损益凭证。
        if (accCloseM != null) {
            // Any non-null close record for the voucher's year and month in the GL module means
            // the period is closed, and this outranks every later rule.
            msg = "【" + voucode + "】:本期已经结账,不能禁用凭证!";
        } else if (vouM.get("iStatus").toString().equals("0")) {
            msg = "【" + voucode + "】:没有保存生效，不能禁用凭证!";
        } else if (vouM.get("iStatus").toString().equals("2")) {
            msg = "【" + voucode + "】:已经禁用，不能再次禁用!";
        } else if(vouM.get("cPosterGUID") != null && vouM.get("cPosterGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经记账，不能禁用凭证!";
        } else if(vouM.get("cAuditorGUID") != null && vouM.get("cAuditorGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经审核,不能禁用凭证!";
        } else if(vouM.get("cCashierGUID") != null && vouM.get("cCashierGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经复核,不能禁用凭证!";
        } else if(vouM.get("iReverse") != null && vouM.get("iReverse").toString().equals("1")) {
            msg = "【" + voucode + "】:冲销的凭证不能禁用！";
        } else if ("102".equals(iTranType)) {
            msg = "【" + voucode + "】:汇兑损益凭证不能禁用";
        } else if ("103".equals(iTranType)) {
            msg = "【" + voucode + "】:期间损益凭证不能禁用";
        }
        else if(caImport != null && caImport.size() > 0) {
            msg = "【" + voucode + "】:被日记账引入，不能禁用凭证！";
        }
        if (!msg.equals("")) {
            return msg;
        }
        // When U3_GL_AltSelfVoucher is "y" or "true", only the voucher's creator may disable it,
        // except for the session user named "wbxtyh". The creator is compared with the userId
        // argument, while the exemption is checked against the session user name. Any other
        // setting value skips this rule.
        String U3_GL_AltSelfVoucher = Util.getCS("U3_GL_AltSelfVoucher");
        if (U3_GL_AltSelfVoucher.equals("y")
                || U3_GL_AltSelfVoucher.equals("true")) {
            if (!vouM.get("cCreatorGUID").toString().equals(userId)) {
                String userName = SessionHelper.getCurrentUserName();
                if(!"wbxtyh".equals(userName)){
                    return "【" + voucode + "】:不能禁用他人的凭证";
                }
            }
        }
        return msg;
    }

    /**
     * 凭证禁用前检查
     * @param paramM
     * @return
     */
    public Map zuofeiVoucherPre(Map paramM) {
        Map rtnM = new HashMap();
        String cGUID = paramM.get("cGUID").toString();
        // Unlike zuofeiVoucher, the user compared with the creator comes from paramM's userId,
        // which must be present. The result always holds "msg", and it is empty when disabling is
        // allowed.
        String userId = paramM.get("userId").toString();
        String msg = checkZuofeiVoucher(cGUID, userId);
        rtnM.put("msg", msg);
        return rtnM;
    }

    /**
     * 凭证启用前检查
     * @param paramM
     * @return
     */
    public Map unZuofeiVoucherPre(Map paramM) {
        Map rtnM = new HashMap();
        String cGUID = paramM.get("cGUID").toString();
        String userId = paramM.get("userId").toString();
        // Works like zuofeiVoucherPre but applies the enable rules.
        String msg = checkUnZuofeiVoucher(cGUID, userId);
        rtnM.put("msg", msg);
        return rtnM;
    }

    /**
     * 启用作废的凭证
     * @param paramM
     * @return
     */
    public Map unZuofeiVoucher(Map paramM) {
        Map rtnM = new HashMap();
        String cGUID = paramM.get("cGUID").toString();
        String userId = SessionHelper.getCurrentUserId();
        String msg = checkUnZuofeiVoucher(cGUID, userId);
        if (!msg.equals("")) {
            rtnM.put("msg", msg);
            return rtnM;
        }
        // Status 1 restores the voucher; the log entry and reload follow the same pattern as
        // zuofeiVoucher.
        Util.zuofeiVoucher(cGUID, 1);
        VouCommonTool.log("凭证管理", "unzuofei", "凭证启用" + cGUID);
        Map voucher = Util.importPZ(cGUID, true, null);
        if (voucher != null) {
            ImportVouService ivs = new ImportVouService();
            ivs.fillVouMap(cGUID, voucher);
        }
        rtnM.put("voucher", voucher);
        return rtnM;
    }

    /**
     * 检查启用作废的凭证是否符合启用条件
     * @param cGUID
     * @param userId
     * @return
     */
    private String checkUnZuofeiVoucher(String cGUID, String userId) {
        // Returns the first failing rule or an empty string. Unlike the disable check, it requires
        // status 2 and does not look at reversal, transaction type or journal import.
        String msg = "";
        Map vouM = Util.getVoucherByGUID(cGUID, null);
        if (vouM == null) {
            return "凭证已经被删除";
        }
        String GL_VouCodePrefix = Util.getCS(null, "GL_VouCodePrefix");
        String GL_VouCodeLength = Util.getCS(null, "GL_VouCodeLength");
        String cVouCode = MapUtils.getString(vouM, "cCode", "");
        cVouCode = Util.getFormatVouCode(cVouCode, GL_VouCodePrefix, GL_VouCodeLength);
        String voucode = MapUtils.getString(vouM, "cVouTypeCode", "") + "-" + cVouCode;
        // 凭证所在期间
        String iYear_vou = vouM.get("iYear").toString();
        String iMonth_vou = vouM.get("iMonth").toString();
        // 检查凭证所在期间是否结账
        Map accCloseM = Util.getAccCloseState(iYear_vou, iMonth_vou, "GL");
        // 检查是否被禁用，是否已经记账，是否已经审核，是否已经复核。
        if (accCloseM != null) {
            msg = "【" + voucode + "】:本期已经结账,不能启用凭证!";
        } else if (!vouM.get("iStatus").toString().equals("2")) {
            msg = "【" + voucode + "】:没有禁用，不能进行启用!";
        } else if (vouM.get("cPosterGUID") != null && vouM.get("cPosterGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经记账，不能进行启用!";
        } else if (vouM.get("cAuditorGUID") != null && vouM.get("cAuditorGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经审核,不能进行启用!";
        } else if (vouM.get("cCashierGUID") != null && vouM.get("cCashierGUID").toString().length() > 0) {
            msg = "【" + voucode + "】:已经复核,不能进行启用!";
        }
        if (!msg.equals("")) {
            return msg;
        }
        // Applies the same ownership rule as checkZuofeiVoucher, with its own message.
        String U3_GL_AltSelfVoucher = Util.getCS("U3_GL_AltSelfVoucher");
        if (U3_GL_AltSelfVoucher.equals("y")
                || U3_GL_AltSelfVoucher.equals("true")) {
            if (!vouM.get("cCreatorGUID").toString().equals(userId)) {
                String userName = SessionHelper.getCurrentUserName();
                if(!"wbxtyh".equals(userName)){
                    return "【" + voucode + "】:不能启用别人的凭证";
                }
            }
        }
        return msg;
    }

    /**
     * 凭证禁用批操作
     * @param paramM
     * @return
     */
    public Map batchZuofeiVoucher(Map paramM) {
        HashMap rtnM = new HashMap();
        String msg = "";
        int sucNum = 0;
        int failNum = 0;
        // cGUIDArr is one comma-separated string; for example, "a,b,c" gives three GUIDs that are
        // handled in that order.
        String cguids[] = paramM.get("cGUIDArr").toString().split(",");
        List<String> cGUIDArr = new ArrayList<String>();
        if(cguids != null && cguids.length > 0) {
            for(int i = 0 ; i < cguids.length ; i ++) {
                cGUIDArr.add(cguids[i]);
            }
        }

        String userId = SessionHelper.getCurrentUserId();
        if(cGUIDArr != null && cGUIDArr.size() > 0) {
            for(int i = 0 ; i < cGUIDArr.size() ; i++) {
                // Each GUID is checked and disabled independently, so one failure does not stop
                // the rest; unlike the single call, nothing is logged or reloaded here.
                String msg_temp = checkZuofeiVoucher(cGUIDArr.get(i).toString(), userId);
                if(msg_temp != null && !msg_temp.equals("")) {
                    // Failure messages are joined with newlines. For example, two passing GUIDs
                    // and one failing GUID give sucNum 2 and a single line in "msg".
                    msg += msg_temp + "\n";
                    failNum ++;
                } else {
                    Util.zuofeiVoucher(cGUIDArr.get(i).toString(), 2);
                    sucNum ++;
                }
            }
        }
        rtnM.put("msg", msg);
        rtnM.put("sucNum", sucNum);
        return rtnM;
    }
    /**
     * 凭证启用批操作
     * @param paramM
     * @return
     */
    public Map batchUnZuofeiVoucher(Map paramM) {
        HashMap rtnM = new HashMap();
        String msg = "";
        int sucNum = 0;
        int failNum = 0;
        String cguids[] = paramM.get("cGUIDArr").toString().split(",");
        List<String> cGUIDArr = new ArrayList<String>();
        if(cguids != null && cguids.length > 0) {
            for(int i = 0 ; i < cguids.length ; i ++) {
                cGUIDArr.add(cguids[i]);
            }
        }

        String userId = SessionHelper.getCurrentUserId();
        if(cGUIDArr != null && cGUIDArr.size() > 0) {
            for(int i = 0 ; i < cGUIDArr.size() ; i++) {
                // Follows batchZuofeiVoucher, using the enable check and status 1.
                String msg_temp = checkUnZuofeiVoucher(cGUIDArr.get(i).toString(), userId);
                if(msg_temp != null && !msg_temp.equals("")) {
                    msg += msg_temp + "\n";
                    failNum ++;
                } else {
                    Util.zuofeiVoucher(cGUIDArr.get(i).toString(), 1);
                    sucNum ++;
                }
            }
        }
        rtnM.put("msg", msg);
        rtnM.put("sucNum", sucNum);
        return rtnM;
    }

}
