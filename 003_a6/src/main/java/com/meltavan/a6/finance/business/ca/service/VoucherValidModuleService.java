/*
 * Blocks changes to bills that have already produced downstream records. Each check runs a
 * single-value query and throws a CodeException when it finds a row. Two helpers map the bill type
 * code to a source table, ap_payment for 087 and 082 and AP_MiscPay for 310 and 320. They return
 * the guid of the cash or bank journal entry whose cVouGuid is that bill, and any other code or a
 * null argument gives null without a query. The validators combine these lookups with
 * FAP_BILL_VOU_REL, which links bills to vouchers.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/**
 * 单据校验服务
 */
public class VoucherValidModuleService {

    /**
     * 根据传入的关联GUID和单据类型，对该业务流水的上游单据是否做了修改或删除操作进行校验
     *
     * @param cguid     当前流水关联的GUID
     * @param cTypeGuid 当前流水相关联的单据类型
     */
    public void billtoStatementValid(String cguid, String cTypeGuid) {
        // 检验关联现金账生产单据是否有修改
        String billToCash = this.getBilltoCashStatGuid(cguid, cTypeGuid);
        // The cash entry is checked first, so a bill linked to both cash and bank entries raises
        // exception_25.
        if (null != billToCash) {
            throw new CodeException("finance_ca_service_exception_25", new String[0]);
        }
        // 校验关联银行账生产单据是否有修改
        String billToCorp = this.getBilltoCorpStatGuid(cguid, cTypeGuid);
        if (null != billToCorp) {
            throw new CodeException("finance_ca_service_exception_26", new String[0]);
        }
    }

    /**
     * 根据传入的应收单、应付单的单据GUID，对该业务流水流向的下游业务及凭证是否做了修改或删除操作进行校验
     *
     * @param vouguid   当前流水的单据GUID
     * @param cTypeGuid 当前流水相关联的单据类型
     */
    public void billtoStateVouValid(String vouguid, String cTypeGuid) {
        // 获取关联的银行账、现金账的GUID
        String cacguid = this.getBilltoCashStatGuid(vouguid, cTypeGuid);
        // Uses the cash entry if there is one and falls back to the bank entry, so only one
        // journal guid is checked for vouchers.
        if (null == cacguid) {
            cacguid = this.getBilltoCorpStatGuid(vouguid, cTypeGuid);
        }

        // 根据日记账GUID，查询对应的生产凭证GUID
        if (cacguid != null) {
            // The same guid is bound to both halves of the UNION ALL, so a voucher link through
            // either journal table counts.
            String billStaToVouSql = " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
                    " inner join CA_CorpStatement co on fa.cBillGuid = co.cguid " +
                    " where co.cguid = ? " +
                    "UNION all  " +
                    " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
                    " inner join CA_CashStatement ca on fa.cBillGuid = ca.cguid " +
                    " where ca.cguid = ?";
            String billStaToVou = DbSvr.getDbService(null).getStringResult(billStaToVouSql, new Object[]{cacguid, cacguid});
            if (null != billStaToVou) {
                throw new CodeException("finance_ca_service_exception_27", new String[0]);
            }
        }
    }

    /**
     * Checks a payment bill directly. First a non-empty cInvGUID on its ap_payment row raises
     * exception_39; isnull maps a NULL column to '', and a missing row returns null and passes.
     * Then any FAP_BILL_VOU_REL row for the bill raises exception_28.
     */
    public void billvoucherValid(String cguid) {
        //cInvGUID如果此字段不为空，则表示凭证已被生成，并不能删除或者作废
        String cInvGUID = DbSvr.getDbService(null).getStringResult("select isnull(cInvGUID,'') cInvGUID from ap_payment where cguid=?", new Object[]{cguid});
        if (!"".equals(cInvGUID) && cInvGUID != null) {
            throw new  CodeException("finance_ca_service_exception_39", new String[0]);
        }

        // 校验单据是否已关联凭证
        String billStaToVouSql = " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
                " where fa.cBillGuid = ?";
        String billStaToVou = DbSvr.getDbService(null).getStringResult(billStaToVouSql, new Object[]{cguid});
        if (null != billStaToVou) {
            throw new CodeException("finance_ca_service_exception_28", new String[0]);
        }
    }

    /**
     * @param billGuid  应收单、应付单、杂费单对应的单据GUID
     * @param cTypeGuid 应收单、应付单、杂费单对应的单据类型GUID
     * @return
     */
    public String getBilltoCashStatGuid(String billGuid, String cTypeGuid){
        String billToCash = null;
        // A null guid or type skips the query and returns null.
        if (billGuid != null && cTypeGuid != null) {
            // 应收单、应付单生成的为现金账
            if ("087".equals(cTypeGuid)
                    || "082".equals(cTypeGuid)) {
                String billToCashSql = "select ca.cguid from ca_cashstatement ca "
                                     + "inner join ap_payment ap on ap.cguid = ca.cVouGuid "
                                     + "where ap.cguid = ? ";
                billToCash = DbSvr.getDbService(null).getStringResult(billToCashSql, new Object[]{billGuid});
            } else if ("310".equals(cTypeGuid)
                    || "320".equals(cTypeGuid)) {
                // 杂费单生成的为现金账
                String billToCashSql = " select ca.cguid from ca_cashstatement ca "
                                     + " inner join AP_MiscPay ap on ap.cguid = ca.cVouGuid "
                                     + " where ap.cguid = ?";
                billToCash = DbSvr.getDbService(null).getStringResult(billToCashSql, new Object[]{billGuid});
            }
        }
        return billToCash;
    }

    /**
     * 根据相关联的单据类型取相应单据的GUID
     *
     * @param billGuid  应收单、应付单、杂费单对应的单据GUID
     * @param cTypeGuid 应收单、应付单、杂费单对应的单据类型GUID
     * @return
     */
    public String getBilltoCorpStatGuid(String billGuid, String cTypeGuid) {
        // Same type mapping as getBilltoCashStatGuid, but reads ca_corpstatement.
        String billToCorp = null;
        if (null != billGuid && cTypeGuid != null) {
            // 应收单、应付单生成的为银行现金账
            if ("087".equals(cTypeGuid)
                    || "082".equals(cTypeGuid)) {
                String billToCashSql = " select co.cguid from ca_corpstatement co "
                        + " inner join ap_payment ap on ap.cguid = co.cVouGuid "
                        + " where ap.cguid = ? ";
                billToCorp = DbSvr.getDbService(null).getStringResult(billToCashSql, new Object[]{billGuid});
            } else if ("310".equals(cTypeGuid)
                    || "320".equals(cTypeGuid)) {
                // 杂费单生成的为银行账
                String billToCashSql = " select co.cguid from ca_corpstatement co "
                        + " inner join AP_MiscPay ap on ap.cguid = co.cVouGuid "
                        + " where ap.cguid = ?";
                billToCorp = DbSvr.getDbService(null).getStringResult(billToCashSql, new Object[]{billGuid});
            }
        }
        return billToCorp;
    }
}
