/*
 * Stand-in for the platform's bill-voucher relation service (MS "AOS.FAP.SaveBillVouRelation"):
 * records which business bills each generated voucher was made from, one FAP_BILL_VOU_REL row a
 * bill (voucher, bill, bill type, source system).
 */
package com.meltavan.aos.fap.service;

import java.util.List;

import com.meltavan.aos.fap.vo.VoucherVo;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;

public class SaveBillVouRelation implements IService {

    /** args[0]: the List of VoucherVo of the vouchers just saved. */
    public Object doService(Object... args) {
        DbSvr db = DbSvr.getDbService(null);
        int n = 0;
        for (Object o : (List) args[0]) {
            VoucherVo vo = (VoucherVo) o;
            if (vo.getcBillList() == null) {
                continue;
            }
            for (String bill : vo.getcBillList()) {
                n += db.update("insert into FAP_BILL_VOU_REL (cGUID, cVouGUID, cBillGUID, cBillType, cSysCode) values (?, ?, ?, ?, ?)",
                        SimpleKey.getInstance().genKey(), vo.getcGuid(), bill, vo.getcBillTypeGuid(), vo.getcSysCode());
            }
        }
        return Integer.valueOf(n);
    }
}
