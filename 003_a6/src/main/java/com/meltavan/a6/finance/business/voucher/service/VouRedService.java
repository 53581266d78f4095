/*
 * Decides whether a voucher may be reversed by red entry, returning the first failing reason or an
 * empty string. redVoucherPre runs this check with no DbSvr for screen use.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

public class VouRedService {
    /**
     * 凭证红冲预处理
     * @param paramM
     * @return
     */
    public Map redVoucherPre(Map paramM) {
        Map rtnM = new HashMap();
        String cGUID = paramM.get("cGUID").toString();
        String msg = checkRedVoucher(cGUID, null);
        rtnM.put("msg", msg);
        return rtnM;
    }

    /**
     * 检查凭证是否满足红冲条件
     * @param cGUID
     * @param dbSvr
     * @return
     */
    public String checkRedVoucher(String cGUID, DbSvr dbSvr) {
        Map vouM = Util.getVoucherByGUID(dbSvr, cGUID, null);
        String msg = "";

        if(vouM == null){
            msg = "凭证已经被删除";
        }
        else if(vouM.get("cPosterGUID") == null || vouM.get("cPosterGUID").toString().length() == 0){
            msg = "凭证未记账，不需要红冲！";
        }
        else if(vouM.get("iReverse") != null && "1".equals(vouM.get("iReverse").toString())){
            // For a reversed voucher, a non-empty cOrignalVouGUID means it is itself a reversing
            // voucher; otherwise it has already been reversed once.
            if(vouM.get("cOrignalVouGUID") != null && !"".equals(vouM.get("cOrignalVouGUID").toString())){
                msg = "凭证是冲销凭证,不能进行红冲！";
            }
            else{
                msg = "凭证已经被冲销过,不能重复冲销！";
            }
        }
        // 检查凭证是否已经核销
        else if(new VoucherValidateService().isVouCheck(dbSvr, cGUID)) {
            msg = "凭证已经核销，不允许冲销！";
        }
        else if(vouM.get("cSysType") != null && dbSvr == null){
            if( vouM.get("cSysType").toString().equals("TI")){
                msg = "开票生成的凭证只能从开票系统冲销";
            }
            else if( vouM.get("cSysType").toString().equals("RZ")){
                msg = "网上认证生成的凭证只能从认证系统冲销";
            }
        }
        return msg;
    }
}
