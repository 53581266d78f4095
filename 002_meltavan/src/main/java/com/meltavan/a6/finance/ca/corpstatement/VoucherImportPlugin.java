/*
 * Builds a cash journal import grid from vouchers and caches the built rows in a per-form temp
 * table between submits. doSubmitAction first applies the action: delete drops the table and
 * stops, refresh drops it, and truncate empties it. It rebuilds the rows through getList only when
 * the table is missing or empty, then points the inherited paging query at the table and reports a
 * row count. getList asks CommonVoucherImporter for the chosen account's statements and maps each
 * one onto the grid's column names, amounts, direction and dDate, following the
 * U3_CA_BankTallyDate preference.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.query.CommonGridQueryPlugin;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.DBUtil;
import com.meltavan.u3Common.busutil.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VoucherImportPlugin extends CommonGridQueryPlugin {
    private Logger logger = Logger.getLogger(VoucherImportPlugin.class);

    /**
     * Column template handed to rapidBatchInsert as SqlInfo; every amount column aliases iAmount,
     * and the voucher type name from GL_VoucherType is selected under cVouTypeGUID.
     */
    public String sqlinfo = "select "
        + "CONVERT(varchar(10), dDate, 120) dDate, "
        + "CONVERT(varchar(10), dDate, 120) dVouDate,ca.cVouTypeCode "
        + ",ca.cVouTypeID,"
        + "ca.cVouCode ,ca.cSettleModeGUID, ca.cSettleNo,ca.cToAcctGUID,'a' cToAcctRefer,ca.iExchRate,"
        + "iAmount iAmountJF_F,iAmount iAmountJF,iAmount iAmountDF_F,iAmount iAmountDF,"
        + "cSummary,iDCDir,gl.cName cVouTypeGUID, iAmount,iAmount_F,iInitFlag,iDataSource,"
        + "cVouGUID,cVoucherGUID,ca.cTimeStamp ,ca.cCreatorGUID from "
        + "ca_corpstatement ca left join GL_VoucherType gl on ca.cVouTypeGUID = gl.cCode";

    @Override
    public void setValue(String key, String value) {

    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        // 导入的数据先写入临时表
        List<Map> list = new ArrayList<Map>();
        // The name is derived from the form id, so repeated submits of the same form reuse the
        // same cached rows.
        String tempTableName = DBUtil.getTempTableName(form.getId());
        String actionType = bus.getString("action");

        // 删除与刷新  模式一致，都是删除临时表
        if ("delete".equals(actionType) || "refresh".equals(actionType)) {
            // 先删除再重新导入
            if (DBUtil.isTableExists(tempTableName)) {
                Date tDelete = new Date();
                // 删除临时表
                DBUtil.dropTable(tempTableName);
                logger.debug("删除临时表:" + DateUtil.getDistance(tDelete, new Date()) + "ms");
            }

            // Delete ends after dropping the table; refresh falls through and rebuilds, because
            // the table is now gone.
            if ("delete".equals(actionType)) {
                return;
            }
        }
        // 清空重新导入数据
        else if ("truncate".equals(actionType)) {
            if (DBUtil.isTableExists(tempTableName)) {
                Date tTunrcate = new Date();
                // 清空临时表
                DBUtil.truncateTable(tempTableName);
                logger.debug("清空临时表:" + DateUtil.getDistance(tTunrcate, new Date()) + "ms");
            }
        }

        // 若是不存在则先进行导入再查询
        if (!DBUtil.isTableExists(tempTableName) || DBUtil.getRecordCount(tempTableName) == 0) {
            // 访问业务逻辑获取结果集
            Date businessStart = new Date();
            list = getList(form, bus);
            logger.debug("执行业务逻辑:" + DateUtil.getDistance(businessStart, new Date()) + "ms");
            Date insertStart = new Date();
            // 快速批量插入到临时表
            DBUtil.rapidBatchInsert(tempTableName, list, new SqlInfo(sqlinfo), !DBUtil.isTableExists(tempTableName), true);
            logger.debug("插入业务数据到临时表:" + DateUtil.getDistance(insertStart, new Date()) + "ms");
        }
        // 分页查询sql
        String valueSql = "select  * from [tempdb].." + tempTableName;
        // 临时表不存在或为空时使用占位查询
        if (!DBUtil.isTableExists(tempTableName) || DBUtil.getRecordCount(tempTableName) == 0) {
            // When getList produced nothing, the table can still be missing or empty, so a one-row
            // query with cGUID 'NULL' is paged instead.
            valueSql = "select 'NULL' as cGUID";
        }
        // The sql must be set before super.doSubmitAction, which runs the paged query.
        super.setValue("sql", valueSql);

        // 调用父类的分页查询
        Date queryStart = new Date();
        super.doSubmitAction(form, bus);
        logger.debug("分页查询:" + DateUtil.getDistance(queryStart, new Date()) + "ms");
        // Rows built in this call, or the cached rows when they were reused.
        form.updateWidgetValue("importcount", list.isEmpty() && DBUtil.isTableExists(tempTableName) ? DBUtil.getRecordCount(tempTableName) : list.size());
    }

    /**
     * @param form 表单对象
     */
    public List<Map> getList(AbstractForm form, DataMsgBus bus) {
        // 业务逻辑
        Prefer.reLoad("U3_CA_BankTallyDate");
        // reLoad comes before get, so the preference value is current on each import.
        String tallyDateMode = Prefer.get("U3_CA_BankTallyDate");
        String accountGuid = bus.getString("cAccountGUID");

        List<Map> list = new ArrayList<Map>();
        // If check fails, the list stays empty with no message. If the bank account mapping check
        // fails, a message is sent and nothing is imported.
        if (CommonVoucherImporter.getInstance().check(accountGuid)) {
            if (CommonVoucherImporter.getInstance().checkBankAcctGUID(accountGuid)) {
                list = CommonVoucherImporter.getInstance().getStatements(bus, new String[]{accountGuid});
            } else {
                form.sendMessage("辅助核算项的银行科目和银行账号对应关系有误！");
            }
        }
        for (Map map : list) {
            // Every statement must carry cAcctGUID, or toString fails here.
            String acctGuid = map.get("cAcctGUID").toString();
            map.put("cCode", map.get("cVouTypeCode"));
            map.put("cCreatorGUID", SecurityService.getId());
            map.put("cAcctCode", CashUtil.getAcctCode(acctGuid));
            map.put("iDataSource", "1");
            map.put("iInitFlag", "2");
            map.put("cVoucherGUID", map.get("cGUID"));
            map.put("iExchRate", map.get("iCurRate"));
            map.put("iAmountJF_F", map.get("iDebitAMT_F"));
            map.put("iAmountJF", map.get("iDebitAMT"));
            map.put("iAmountDF_F", map.get("iCreditAMT_F"));
            map.put("iAmountDF", map.get("iCreditAMT"));
            // Debit wins unless it is zero: debit 0 with credit 250 gives iAmount 250 and iDCDir
            // -1, while debit 80 gives 80 and 1 whatever the credit.
            map.put("iAmount_F", (ApUtil.getBigDecimal(map.get("iDebitAMT_F")).compareTo(BigDecimal.ZERO) == 0 ?
                map.get("iCreditAMT_F") : map.get("iDebitAMT_F")));
            map.put("iAmount", (ApUtil.getBigDecimal(map.get("iDebitAMT")).compareTo(BigDecimal.ZERO) == 0 ?
                map.get("iCreditAMT") : map.get("iDebitAMT")));
            map.put("iDCDir", ApUtil.getBigDecimal(map.get("iDebitAMT")).compareTo(BigDecimal.ZERO) == 0 ? -1 : 1);
            map.put("cToAcctRefer", CashUtil.getAcctName(map.get("cToAcctGUID") == null ? null : map.get("cToAcctGUID").toString()));
            // getBankAccount is called once for the account id and again to look up its name.
            map.put("cBankAcctGUID", CashUtil.getBankAccount(acctGuid));
            map.put("cBankAcctName", CashUtil.getBankAcctName(CashUtil.getBankAccount(acctGuid)));
            map.put("cSettleModeGUID", map.get("cSettleTypeGUID"));
            // sys uses the CA login date, new leaves dDate empty, and vou copies the voucher date;
            // any other value keeps dDate as getStatements returned it.
            if ("sys".equals(tallyDateMode)) {
                map.put("dDate", CashUtil.getLoginDate("CA"));
            } else if ("new".equals(tallyDateMode)) {
                map.put("dDate", "");
            } else if ("vou".equals(tallyDateMode)) {
                map.put("dDate", map.get("dVouDate").toString());
            }
        }
        return list;
    }
}
