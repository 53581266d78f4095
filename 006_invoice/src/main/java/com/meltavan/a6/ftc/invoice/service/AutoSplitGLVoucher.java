/*
 * Turns a general-ledger voucher that carries VAT lines into per-line tax records for either the
 * receiving (output) or the payment (input) tax table. doService unpacks the voucher id and table
 * name and passes them to getSpiltGLResult. That method picks the matching split service and
 * customer or supplier lookup, uses isHasTax to check that the voucher has tax-flagged account
 * lines, and maps each split row to a new record. isEqual gives, per account, the voucher's debit
 * or credit side and whether it agrees with the account direction, which sets the sign of the tax
 * amount. isExist and checkSum are separate checks on the target table for a period.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSplitGLVoucher extends SqlPlugin implements IService {

    /**
     * Expects at least two arguments, the voucher id and then the table name; returns null when
     * either is null, otherwise whatever getSpiltGLResult returns, which may also be null.
     */
    @Override
    public List<Map> doService(Object... args) {

        Object voucherId = args[0];
        Object tabName = args[1];

        List<Map> list = null;

        if (voucherId == null || tabName == null) {
            return list;
        }
        list = getSpiltGLResult(voucherId.toString(), tabName.toString());

        return list;
    }

    /**
     * Returns null when the table name is neither of the two known tables, when the voucher has no
     * tax-flagged line of the matching type, or when the split yields no rows; otherwise it
     * returns one new record per split row, each with a fresh cGUID.
     */
    public List<Map> getSpiltGLResult(String voucherId, String tabName) {

        List<Map> list_new = new ArrayList<Map>();
        // 根据表名实例化对应的进项或销项拆分服务
        IVoucherSplitService service = null;

        Map<String, Map> CustSupMap = new HashMap<String, Map>();

        boolean flag = false;

        // The codes 6 and 2 passed to isHasTax select output-tax and input-tax accounts, the same
        // codes AutoSplitTax.judgeVoucherType reports.
        if (tabName.equals("TX_ReceivingVoucher")) { // 销项
            service = new OutVoucherSplitService();
            CustSupMap = Util.getCustSupMap("CM_Customer");
            flag = isHasTax(6, voucherId);
        } else if (tabName.equals("TX_PaymentVoucher")) { // 进项
            service = new InVoucherSplitService();
            CustSupMap = Util.getCustSupMap("CM_Supplier");
            flag = isHasTax(2, voucherId);

        }
        if (service == null) {
            return null;
        }
        if (!flag) {
            return null;
        }

        List<Map> list_split = service.doSplit(voucherId);
        if (list_split != null && list_split.size() != 0) {
            for (Map map_split : list_split) {
                map_split = Util.setNormalData(map_split);

                Map<String, Object> map_new = new HashMap<String, Object>();
                Object iTaxAmount = null;
                BigDecimal iTaxAmountTemp = new BigDecimal(0);

                map_new.put("cGUID", Guid.g());
                map_new.put("iYear", map_split.get("iYear"));
                map_new.put("iMonth", map_split.get("iMonth"));
                map_new.put("cVouGUID", map_split.get("cVouGUID"));
                map_new.put("cCode", map_split.get("cCode"));
                map_new.put("iRows", map_split.get("iRows"));
                map_new.put("cAcctGUID", map_split.get("cAcctGUID"));
                map_new.put("dVouDate", map_split.get("dVouDate"));
                map_new.put("iStatus", map_split.get("iStatus"));
                map_new.put("cVouTypeGUID", map_split.get("cVouTypeGUID"));

                // Without an account GUID the amount stays zero, so the record is still emitted
                // and is marked red (iredvoucher 1).
                if (map_split.get("cAcctGUID") != null) {
                    Map<String, Object> map_jd = isEqual(voucherId, map_split.get("cAcctGUID").toString());
                    // The side named by jd_glvoucher picks the amount column: "1" takes the debit
                    // amount and any other value takes the credit amount.
                    if (map_jd.get("jd_glvoucher").toString().equals("1")) {
                        iTaxAmount = map_split.get("iDebitAMT");
                    } else {
                        iTaxAmount = map_split.get("iCreditAMT");
                    }

                    // A flag of "1" keeps the amount's sign and any other value negates it; a null
                    // or empty amount counts as 0. Example: iDebitAMT 100 with jd_glvoucher "1"
                    // and flag "0" gives -100.
                    if (map_jd.get("flag").toString().equals("1")) {
                        iTaxAmountTemp = new BigDecimal(
                                iTaxAmount != null && !"".equals(iTaxAmount.toString()) ? iTaxAmount.toString()
                                        : "0");
                    } else {
                        iTaxAmountTemp = new BigDecimal(
                                iTaxAmount != null && !"".equals(iTaxAmount.toString()) ? iTaxAmount.toString()
                                        : "0").negate();
                    }
                }

                Object cCustSupGUID = null;
                if (tabName.equals("TX_ReceivingVoucher")) {
                    iTaxAmount = map_split.get("iCreditAMT");
                    cCustSupGUID = map_split.get("cCustGUID");

                    map_new.put("cCustGUID", cCustSupGUID);
                    // The tax number falls back to an empty string when the party GUID is missing,
                    // empty, or not a key of the lookup map, which is keyed by that GUID and holds
                    // cRegCode.
                    if (cCustSupGUID == null || cCustSupGUID.equals("") || CustSupMap.get(cCustSupGUID) == null) {
                        map_new.put("cCustTaxNo", "");
                    } else {
                        map_new.put("cCustTaxNo", CustSupMap.get(cCustSupGUID).get("cRegCode"));
                    }
                } else if (tabName.equals("TX_PaymentVoucher")) {
                    iTaxAmount = map_split.get("iDebitAMT");
                    cCustSupGUID = map_split.get("cSupGUID");

                    map_new.put("cSupGUID", cCustSupGUID);
                    if (cCustSupGUID == null || cCustSupGUID.equals("") || CustSupMap.get(cCustSupGUID) == null) {
                        map_new.put("cSupTaxNo", "");
                    } else {
                        map_new.put("cSupTaxNo", CustSupMap.get(cCustSupGUID).get("cRegCode"));
                    }
                }

                map_new.put("iTaxAmount", iTaxAmountTemp);
                // Only a strictly positive amount gives 0; zero and negative amounts give 1, so
                // the -100 above is marked as a red voucher.
                map_new.put("iredvoucher",
                        iTaxAmountTemp.compareTo(new BigDecimal(0)) > 0 ? 0 : 1);

                list_new.add(map_new);
            }

        } else {
            return null;
        }

        return list_new;
    }

    /**
     * 判断所要保存的凭证在数据库中是否已存在。
     *
     * @param m        :
     * @param tabname: 这里是 TX_ReceivingVoucher?TX_PaymentVoucher?
     * @return
     */
    public boolean isExist(Map m, String tabname) {

        StringBuffer sBuffer = new StringBuffer(100);

        // Builds the key "iYear,iMonth,cVouTypeGUID,cCode,iRows,party", with the party GUID taken
        // from cSupGUID or cCustGUID according to the table; a missing value appends the text
        // "null", and an unrecognised table leaves a trailing comma.
        sBuffer.append(m.get("iYear")).append(",").append(m.get("iMonth")).append(",").append(m.get("cVouTypeGUID"))
                .append(",").append(m.get("cCode")).append(",").append(m.get("iRows")).append(",");

        if (tabname.equals("TX_PaymentVoucher")) {
            sBuffer.append(m.get("cSupGUID"));
        } else if (tabname.equals("TX_ReceivingVoucher")) {
            sBuffer.append(m.get("cCustGUID"));
        }

        // The voucher counts as existing only when that exact string is a key of the map
        // Util.getVouKeyMap returns for the table.
        if (Util.getVouKeyMap(tabname).get(sBuffer.toString()) != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkSum(String iYear, String iMonth, String tabname) {

        // True when at least one row of the given table for that year and month already has a
        // cSumOutVATID value.
        Number n = DbSvr.getDbService(null).getNumberResult(
                "select count(1) from " + tabname + " where iYear = ? and iMonth = ? and cSumOutVATID is not null",
                new Object[]{iYear, iMonth});

        return n.intValue() > 0;
    }

    /**
     * 判断凭证是否含税，条件为：是否凭证分录带税标志的科目
     *
     * @param taxType  进项,销项类型
     * @param voucherID
     * @return
     */
    public boolean isHasTax(int taxType, String voucherID) {
        Number n = null;
        // Counts the voucher's lines whose account appears in TX_TXAccount with the given VAT
        // sign; true when there is at least one.
        String sql = "select  count(*) from GL_Voucher t inner join GL_VoucherLine s on t.cGUID = s.cVouGUID inner join TX_TXAccount a on s.cAcctGUID = a.cAcctGUID and a.iVatTaxSign=? where t.cguid=?";
        n = DbSvr.getDbService(null).getNumberResult(sql, new Object[]{taxType, voucherID});
        return n.intValue() > 0;
    }

    /**
     * 判断借贷方向和凭证借贷方向是否相同。
     * @param cVouGUID
     * @param cAcctGUID
     * @return
     */
    public Map<String, Object> isEqual(String cVouGUID, String cAcctGUID){
        boolean flag = true;
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        // The statement text comes from the SQL registered as deal_TXVoucher.judgeAcctDirection
        // and is bound with the voucher GUID and then the account GUID. Its isEqual and
        // jd_glvoucher columns are copied under the keys flag and jd_glvoucher, and the map stays
        // empty when no record is found.
        String sql = createSqlWithId("deal_TXVoucher.judgeAcctDirection").getSql();
        Map map = DbSvr.getDbService(null).getOneRecorder(sql, new Object[] {cVouGUID, cAcctGUID});
        if (map!=null){
            rtnMap.put("flag", map.get("isEqual"));
            rtnMap.put("jd_glvoucher", map.get("jd_glvoucher"));
        }
        return rtnMap;
    }
}
