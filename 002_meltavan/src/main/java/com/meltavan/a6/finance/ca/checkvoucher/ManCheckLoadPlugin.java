/*
 * Serves a manual reconciliation window, with the action name choosing between three paths.
 * mancheckLoad sends iDataSource 0, fills the grid from the statement list for accountMap, hides
 * the counter bank account column when no row has cToBankAcctGUID, and attaches each row's
 * currency precision. checkModify throws when any state row for the selected entries has a
 * counter-account relation. Any other action runs one of two SQL templates, for bank or cash
 * journals, built from an OR condition over accountMap keys. setValue must have filled those
 * templates before that last path runs.
 */
package com.meltavan.a6.finance.ca.checkvoucher;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManCheckLoadPlugin extends SqlPlugin implements SubmitListener {

    public String voucherLineSql;

    /**
     * Holds raw SQL text in which each occurrence of the word condition is replaced by the voucher
     * filter built in statementLoad.
     */
    public String corpstatementSql;

    public String cashstatementSql;

    @Override
    public void setValue(String propName, String value) {
        // Each configured SQL id is resolved to plain SQL text once, when the property is set.
        if ("voucherLineSqlid".equals(propName)) {
            voucherLineSql = createSqlWithId(value).getPureSql();
        } else if ("corpstatementSqlid".equals(propName)) {
            corpstatementSql = createSqlWithId(value).getPureSql();
        } else if ("cashstatementSqlid".equals(propName)) {
            cashstatementSql = createSqlWithId(value).getPureSql();
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {

        String currentAction = msgBus.getCurrentAction();

        if ("mancheckLoad".equals(currentAction)) {
            msgBus.send("iDataSource", 0);
            this.manCheckLoad(form, msgBus);
        } else if ("checkModify".equals(currentAction)) {
            this.checkModify(form, msgBus);
        } else {
            this.statementLoad(form, msgBus);
        }
    }

    /**
     * 判断是否能够修改
     *
     * @param form
     * @param msgBus
     */
    private void checkModify(AbstractForm form, DataMsgBus msgBus) {
        Map<String, String> map = msgBus.getMapObject("accountMap");
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(entry.getKey().toString());
        }
        // The keys of accountMap are the ids passed on, and the map's values are ignored.
        List<Map<String, Object>> stateList = (List)CommonVoucherImporter.getInstance().getStateList(list, msgBus.getString("type"));
        for (Map<String, Object> tempMap : stateList) {
            // The first state row with a non-null cToAccountRelation aborts the whole check with
            // an exception.
            if (tempMap.get("cToAccountRelation") == null) {
                continue;
            }
            throw new BusinessException("所选日记账中有对方科目生成日记账，不能修改");
        }
    }

    /**
     * 手工勾兑窗口加载
     */
    public void manCheckLoad(AbstractForm form, DataMsgBus msgBus) {
        List<Map> statementList = null;
        statementList = CommonVoucherImporter.getInstance().
                getStatementList(msgBus.<Map<String, String>>getMapObject("accountMap"));

        // Set as soon as any statement row carries a counter bank account key; otherwise the grid
        // hides that column through JavaScript.
        boolean flag = false;
        for (Map m : statementList) {
            if (m.containsKey("cToBankAcctGUID")) {
                flag = true;
                break;

            }
        }
        if (!flag) {
            String jsstr = "PT.wid('grid').setColumnHidden('cToBankAcctName',true);";
            form.executeJs(jsstr);
        }
        addCurrencyPrecision(statementList);
        form.updateWidgetValue("grid", statementList);
    }
    private void addCurrencyPrecision(List<Map> list){
        // Builds a currency GUID to precision lookup, so a row whose cCurGUID is not found gets a
        // null iPrecision.
        List<Map> currencyList = getDbService().getListResult("select cGUID, iPrecision from GL_Currency");
        Map<Object, Object> map = new HashMap<Object, Object>();
        for(Map currency : currencyList){
            map.put(currency.get("cGUID"), currency.get("iPrecision"));
        }
        for(Map voucherMap : list){
            voucherMap.put("iPrecision", map.get(voucherMap.get("cCurGUID")));
        }
    }

    /**
     * 加载对账日记账 (银行/现金日记账)
     *
     * @param form
     * @param msgBus
     */
    public void statementLoad(AbstractForm form, DataMsgBus msgBus) {
        Map<String, String> map = msgBus.getMapObject("accountMap");
        StringBuilder condition = new StringBuilder();
        for (String voucherGuid : map.keySet()) {
            // Quotes each key. For example, the keys a and b give "cs.cVoucherGUID='a' or
            // cs.cVoucherGUID='b' or ".
            condition.append("cs.cVoucherGUID='").append(quoteLiteral(voucherGuid)).append("' or ");
        }
        // Removes the trailing four-character " or ". An empty accountMap makes this delete(-4,
        // 0), which throws StringIndexOutOfBoundsException.
        condition.delete(condition.length() - 4, condition.length());
        List<Map<String, Object>> listResult = new ArrayList<Map<String, Object>>();
        // A source other than bank or cash leaves listResult empty, so the grid is cleared.
        String source = msgBus.getString("source");

        if ("银行".equals(source)) {//银行
            String sql = corpstatementSql.replace("condition", condition);
            Eso eso = new SqlInfo(sql).getEso(msgBus);
            listResult = getDbService().executeQuery(eso);
        } else if ("现金".equals(source)) {//现金
            String sql = cashstatementSql.replace("condition", condition);
            Eso eso = new SqlInfo(sql).getEso(msgBus);
            listResult = getDbService().executeQuery(eso);
        }

        for (Map temp : listResult) {
            // cToAcctGUID, cGUID and dVouDate must be non-null here because toString is called on
            // them. Rows with a bank account get a default counter bank account GUID and name,
            // chosen per voucher and date.
            if(CashUtil.isBankAccount(temp.get("cToAcctGUID").toString())) {
                String defaultAcctGUID = CommonVoucherImporter.getInstance().getDefaultBankAcctGUID(temp.get("cGUID").toString(), temp.get("cToAcctGUID").toString(), temp.get("dVouDate").toString());
                temp.put("cToBankAcctGUID", defaultAcctGUID);
                temp.put("cToBankAcctName", CashUtil.getBankAcctName(defaultAcctGUID));
            }
        }
        form.updateWidgetValue("grid", listResult);
    }

    private static String quoteLiteral(String value) {
        // Doubles each single quote so the value stays one SQL string literal; null becomes an
        // empty string.
        return value == null ? "" : value.replace("'", "''");
    }
}
