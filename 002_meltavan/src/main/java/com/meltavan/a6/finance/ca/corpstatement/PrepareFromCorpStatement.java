/*
 * Builds the source data for voucher generation from one bank journal entry, using the entry id
 * and data source taken from the message bus. For data source "2" it first rejects the entry when
 * its originating payment or that payment's write-off already has a voucher, or when the payment's
 * voucher type matches a fixed constant. It then queries the journal rows, choosing between a
 * single row and all rows sharing the entry's voucher id, and passes them with typeName to
 * VoucherPreparor. Each rejection throws BusinessException.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.ca.buildvoucher.VoucherPreparor;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Voucher.plugin.PrepareVoucher;

import java.util.List;
import java.util.Map;

/**
 * 生成会计凭证（日记账）
 *
 */
public class PrepareFromCorpStatement extends Plugin implements PrepareVoucher {

    /**
     * Label passed to buildDataMapByStatement to name the kind of source data.
     */
    public static String typeName = "银行日记账生成凭证";

    @Override
    public void setValue(String key, String value) {

    }

    @Override
    public Map<String, Object> doPrepareVoucher(Map data, DataMsgBus msgBus) {
        String cguid = msgBus.getString("cguid");
        String dataSource = msgBus.getString("iDataSource");
        DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");


        // 银行日记账数据来源为预付，不允许生成凭证
        if ("2".equals(dataSource)) {
            checkBill(dbSvr, cguid);
        }


        // The self join keeps only main rows, those with a null cToAccountRelation, and brings in
        // as cToBankAcctGUID the bank account of any row whose cToAccountRelation points at them.
        StringBuffer sql = new StringBuffer("select co1.*, co2.cBankAcctGUID cToBankAcctGUID from ca_corpstatement co1 left join ca_corpstatement co2 on co1.cguid=co2.cToAccountRelation where co1.cToAccountRelation is null and ");
        // 自由收付数据来源为同时付款/收款，应该同时查询另一条相关联的日记账信息
        if ("2".equals(dataSource) || "5".equals(dataSource)) {
            // For sources 2 and 5 every main row sharing the entry's voucher id is selected, so
            // both sides of a simultaneous receipt and payment come back together.
            sql.append("co1.cVouGUID = (select cVouGUID from ca_corpstatement where cGUID = ?)");
        } else {
            sql.append("co1.cGUID = ?");
        }
        // Both branches take the same single parameter, the entry id.
        List list = dbSvr.getListResult(sql.toString(), new Object[]{cguid});

        return VoucherPreparor.getInstance().buildDataMapByStatement(list, typeName);
    }

    private void checkBill(DbSvr dbSvr, String cguid) {
        List returnList;
        // 是否已经生成凭证
        returnList = dbSvr.getListResult("select cGUID from Co_RelationMain where cSMainID in (select cGUID from AP_Payment where iPrePay = 1 and iPreDevolveGUID is not null and iPreDevolveGUID = (select cVouGUID from ca_corpstatement where cGUID = ?) UNION (select cVouGUID from ca_corpstatement where cGUID = ?))",
                new Object[]{cguid, cguid});
        // A relation row pointing at a prepaid payment tied to the entry's voucher, or at the
        // voucher id itself, means a voucher already exists.
        if (null != returnList && !returnList.isEmpty()) {
            throw new BusinessException("日记账对应的原始收付款单已经生成凭证, 不允许生成凭证.");
        }

        // 核销单是否已经生成凭证
        returnList = dbSvr.getListResult("select 1 from CO_RelationMain inner join GL_TranType on GL_TranType.cCode = CO_RelationMain.cCreateType inner join " +
                        "AP_APCheck on CO_RelationMain.cSMainID = AP_APCheck.cCode where AP_APCheck.cVouGUID = (select cVouGUID from ca_corpstatement where cGUID = ?) ",
                new Object[]{cguid});
        // Looks for write-off records whose voucher id is the entry's voucher and which appear as
        // a relation source joined to a transaction type.
        if (null != returnList && !returnList.isEmpty()) {
            throw new BusinessException("日记账对应的原始收付款单的核销单已经生成凭证, 不允许生成凭证.");
        }

        //判断凭证类型
        String cVouTypeGUID = dbSvr.getStringResult("select cVouTypeGUID from AP_Payment " +
                "where cguid=(select cVouGUID from ca_corpstatement where cGUID = ?)", new Object[]{cguid});

        // Writing the constant first also covers a null result, which simply does not match.
        if ("U3A00000000000000M".equals(cVouTypeGUID)) {
            throw new BusinessException("日记账对应的原始收付款单的收付款类型是“现结”, 不允许生成凭证.");
        }
    }

    @Override
    public String getName() {
        // The name comes from the base class description.
        return getDesp();
    }

    @Override
    public void setName(String name) {

    }
}
