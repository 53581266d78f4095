/*
 * Builds the cheque rows for a purchase, one for each number in the start to end range behind the
 * number rule prefix, and writes them to the grid widget. The configured query decides whether
 * numbers already exist. On a new purchase, or on an edit whose range matches no stored row, any
 * returned number with the same prefix aborts with a BusinessException; otherwise the full range
 * is generated. On an edit with stored rows, the stored list is kept and widened at either end.
 * Each row then gets account, type and password values, the password coming from the grid row at
 * the same position.
 */
package com.meltavan.a6.finance.ca.cheque.purchase;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.NumberUtil;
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

import org.apache.commons.lang.StringUtils;

public class ChequePwdPlugin extends SqlPlugin implements SubmitListener {

    // 自己的sql
    public SqlInfo sql;

    @Override
    public void doSubmitAction(AbstractForm absForm, DataMsgBus msgBus) {
        // These trims fail with a NullPointerException if a value is absent, so cNumberRule,
        // cStartNumber and cEndNumber must all be on the bus.
        String cNumberRule = msgBus.getString("cNumberRule").trim();
        String cStartNumber = msgBus.getString("cStartNumber").trim();
        String cEndNumber = msgBus.getString("cEndNumber").trim();
        String cGuid = msgBus.getString("cGuid");

        //首先判断是否为修改
        Eso eso = sql.getEso(msgBus);
        List<Map> isEdit = getDbService().executeQuery(eso);

        //如果为修改,比较原号码段
        if (StringUtils.isNotBlank(cGuid)) {
            //修改状态下，如果没有从数据库读到任何东西，说明修改出来的号码段，不在原来范围内
            if (isEdit == null || isEdit.size() == 0) {
                // Blanking cGuid on the bus means the repeated query below is built without the
                // edited record's key.
                msgBus.send("cGuid", "");

                eso = sql.getEso(msgBus);
                List<Map> toLength = getDbService().executeQuery(eso);
                for (Map temp : toLength) {
                    String cChequeNo = temp.get("cChequeNo").toString();
                    //只要有一个，它的前缀和设定的前缀相等，说明超出了重复号码范围
                    if (cNumberRule.equals(cChequeNo.substring(0, cNumberRule.length()))) {
                        throw new BusinessException("支票号码已存在！");
                    }
                }
                // 直接根据范围输出
                isEdit = new ArrayList<Map>();
                isEdit.addAll(getStartToEndList(cNumberRule, cStartNumber,
                        cEndNumber));

            } else {
                // The first and last rows are taken as the lowest and highest stored numbers, so
                // this relies on the query returning rows in ascending cChequeNo order.
                Map rangeMin = isEdit.get(0);
                Map rangeMax = isEdit.get(isEdit.size() - 1);
                //高级新增和修改的时候读的是同一份内容,修改出来的号码段,除了change中还有grid的
                //检查是否有变大变小,如果有,先算出来加到grid里.然后比较前缀
                String cStart = rangeMin.get("cChequeNo").toString();
                String cEnd = rangeMax.get("cChequeNo").toString();
                int len = cNumberRule.length();
                String sStart = cStart.substring(len);
                String sEnd = cEnd.substring(len);

                // Widening happens only when the new start has as many characters as the stored
                // start, and both comparisons are string comparisons. Example with prefix "AB",
                // stored AB0010 to AB0020, new range 0005 to 0025: 0005 < 0010 prepends 0005 up to
                // preString(0010), and 0025 > 0020 appends nextString(0020) up to 0025. A narrower
                // range removes nothing.
                if (cStartNumber.length() == sStart.length()) {
                    if (cStartNumber.compareTo(sStart) < 0) {
                        isEdit.addAll(0, getStartToEndList(cNumberRule, cStartNumber, NumberUtil.preString(sStart)));
                    }
                    if (cEndNumber.compareTo(sEnd) > 0) {
                        isEdit.addAll(getStartToEndList(cNumberRule, NumberUtil.nextString(sEnd), cEndNumber));
                    }
                }
            }
        } else {
            //高级新增
            if (isEdit == null || isEdit.size() == 0) {
                isEdit = new ArrayList<Map>();
                isEdit.addAll(getStartToEndList(cNumberRule, cStartNumber, cEndNumber));
            } else {
                for (Map temp : isEdit) {
                    String cChequeNo = temp.get("cChequeNo").toString();

                    //只要有一个，它的前缀和设定的前缀相等，说明超出了重复号码范围
                    if (cNumberRule.equals(cChequeNo.substring(0, cNumberRule.length()))) {
                        throw new BusinessException("支票号码已存在！");
                    }
                }
                //直接根据范围输出
                isEdit = new ArrayList<Map>();
                isEdit.addAll(getStartToEndList(cNumberRule, cStartNumber, cEndNumber));
            }
        }
        //到此处,所有的需要修改的内容列表都放在了isEdit里,且不重复
        //将领用部分相干的字段放入每个grid中
        String cBAccountGuid = msgBus.getString("cBAccountGuid");
        String isCheck = msgBus.getString("cancelTrue");
        String isGo = msgBus.getString("saveGO") == null ? "" : msgBus.getString("saveGO")
                .toString();
        String cAccountGUID = CashUtil.getAccount(cBAccountGuid);

        List<Map> grid = msgBus.getList("grid");
        // isEdit now holds one map per cheque number. These puts overwrite type, account and use
        // fields, with dUseDate, cUseDeptGUID and cUser set to a single space.
        for (Map temp : isEdit) {
            temp.put("cChequeTypeGuid", msgBus.get("cChequeTypeGuid"));
            temp.put("cAccountGUID", cAccountGUID);
            temp.put("dUseDate", " ");
            temp.put("cUseDeptGUID", " ");
            temp.put("cUser", " ");

            //判断由grid给出的密码
            String cPwd = getRowPassword(grid, isEdit.indexOf(temp));
            String cGridPwd = temp.get("cChequePassWord") == null ? ""
                    : temp.get("cChequePassWord").toString();

            // With cancelTrue set, a grid password is kept only if it equals the row's current
            // password, so generated rows, whose password is "", never take one here; otherwise
            // any non-blank grid password is used.
            if (isCheck.equals("true")) {
                //修改时,要判断传过来的密码是不是对应grid的密码,如果是,就对应加入
                if (StringUtils.isNotBlank(cPwd) && cPwd.equals(cGridPwd)) {
                    temp.put("cChequePassWord", cPwd);
                }
            } else {
                //新增时,只根据grid传过来的密码.
                if (StringUtils.isNotBlank(cPwd)) {
                    temp.put("cChequePassWord", cPwd);
                }
            }
            //在允许修改已领用支票号码段的情况下,所有的grid有密码的都加入
            if (isGo.equals("true") && StringUtils.isNotBlank(cPwd)) {
                temp.put("cChequePassWord", cPwd);
            }
        }

        absForm.updateWidgetValue("grid", isEdit);
    }

    /**
     * Returns one map per number from cStartNumber to cEndNumber, each holding head plus the
     * number and an empty password. The loop advances with NumberUtil.nextString and stops once
     * the current number compares greater than the end or differs from it in length. Example:
     * start "98" with end "100" gives an empty list, because "98" compares greater than "100" as
     * strings; start "0005" with end "0003" is empty too.
     */
    public List<Map> getStartToEndList(String head, String cStartNumber,
                                       String cEndNumber) {
        Map addOne;
        List<Map> returnList = new ArrayList<Map>();
        String show = cStartNumber;
        while ((show.compareTo(cEndNumber)) <= 0) {
            String showNext;
            // 号码位数与结束号码不同时停止
            if ((cEndNumber.length()) == show.length()) {
                addOne = new HashMap();
                addOne.put("cChequeNo", head + show);
                addOne.put("cChequePassWord", "");
                returnList.add(addOne);

                showNext = NumberUtil.nextString(show);
                show = showNext;
            } else {
                return returnList;
            }
        }
        return returnList;

    }

    /**
     * Returns the cChequePassWord of the given grid row as a string, or "" when the grid is null
     * or empty, the index is past the last row, or the row has no password.
     */
    public String getRowPassword(List<Map> grid, int rowId) {
        String returnStr = "";
        if (grid == null) {
            return returnStr;
        }
        if (grid.size() == 0) {
            return returnStr;
        }
        if (rowId >= grid.size()) {
            return returnStr;
        }
        if (grid.get(rowId).get("cChequePassWord") != null) {
            returnStr = grid.get(rowId).get("cChequePassWord").toString();
        }
        return returnStr;
    }

    @Override
    public void setValue(String key, String value) {
        if ("sql".equals(key)) {
            sql = createSql(value);
        }
    }

}
