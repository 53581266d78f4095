/*
 * Sends the pre-operation check for one voucher-list row to the service that matches the "act"
 * value, and returns that service's result map unchanged.
 */
package com.meltavan.a6.finance.business.voucher.service;

import java.util.Map;

public class VouListManageService{

    /**
     * 单条凭证操作前检查
     *
     * <p>说明：paramM中存放本条凭证的记录</p>
     * @param paramM
     * @return
     */
    public Map checkOnePzlbVoucher(Map paramM){
        // act must be present. An unrecognized value leaves rtnM null, and null is what the caller
        // receives.
        String act = paramM.get("act").toString();
        Map rtnM = null;
        if(act.equals("auditor")){
            // 审核
            rtnM = new VouAuditService().auditVoucherPre(paramM);
        }
        else if(act.equals("un_auditor")){
            // 取消审核
            rtnM = new VouAuditService().unAuditVoucherPre(paramM);
        }
        else if(act.equals("cashier")){
            // 复核
            rtnM = new VouCashierService().cashierVoucherPre(paramM);
        }
        else if(act.equals("un_cashier")){
            // 取消复核
            rtnM = new VouCashierService().unCashierVoucherPre(paramM);
        }
        else if(act.equals("poster")){
            // 记账
            rtnM = new VouPostService().postVoucherPre(paramM);
        }
        else if(act.equals("un_poster")){
            // 取消记账
            rtnM = new VouPostService().unPostVoucherPre(paramM);
        }
        else if(act.equals("zuofei")){
            // 禁用
            rtnM = new VouDisableService().zuofeiVoucherPre(paramM);
        }
        else if(act.equals("un_zuofei")){
            // 启用
            rtnM = new VouDisableService().unZuofeiVoucherPre(paramM);
        }
        else if(act.equals("red")){
            // 红冲
            rtnM = new VouRedService().redVoucherPre(paramM);
        }
        else if(act.equals("modify")){
            // 修改
            paramM.put("flag", 1);
            // The modify check receives flag 1, which is added to the caller's own paramM, so the
            // caller's map changes too.
            rtnM = new VouCrudExcludeRService().modifyVoucherPre(paramM);
        }

        return rtnM;
    }

}
