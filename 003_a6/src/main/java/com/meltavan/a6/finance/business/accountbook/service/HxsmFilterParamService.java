/*
 * Handles a form submit that turns the chosen assist-accounting items into query parameters. It
 * reads the hsxm rows from the bus and looks up the matching active item types in GL_AcctItemType.
 * It copies each chosen start and end code onto the type rows and, when account codes were sent,
 * finds the lowest and highest full account code. hsxm, minNum and maxNum go back to the form
 * through setReturn.
 */
package com.meltavan.a6.finance.business.accountbook.service;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HxsmFilterParamService extends Plugin implements SubmitListener {

    public void setValue(String paramName, String value) { }

    /**
     * 核算项目范围的生成
     */
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        // Each row is read for name, start and end. A null or empty list is rejected before any
        // query runs.
        List<Map> list = (List) bus.get("hsxm");
        if (list == null || list.isEmpty()) {
            //无辅助核算
            throw new CodeException("finance_business_accountbook_exception.noAssist", new String[0]);
        }

        List<String> cAcctNameList = new ArrayList();
        Map itemMap = new HashMap();
        // Only non-blank names are collected, but every row is cached under its name so that its
        // start and end can be found later by type name.
        for (Map item : list) {
            String name = (String) item.get("name");
            if (StringUtil.isNotBlank(name)) {
                cAcctNameList.add(name);
            }
            itemMap.put(name, item);//缓存
        }

        // A list whose rows all lack a name is treated the same as no assist items.
        if (cAcctNameList.isEmpty()) {
            //无辅助核算
            throw new BusinessException("finance_business_accountbook_exception.noAssist");
        }

        //日记帐中可能包含各项辅助核算
        bus.send("cAcctNameList", cAcctNameList);
        DbSvr dbSvr = DbSvr.getDbService(null);
        List<Map> hsxm = dbSvr.executeQuery(new SqlInfo(getItemSql()).getEso(bus));
        if (hsxm == null || hsxm.isEmpty()) {
            throw new BusinessException("无辅助核算");
        }

        //及各辅助项目的起始值
        for (Map item : hsxm) {
            Map m = (Map) itemMap.get(item.get("chsxmlx"));
            if (m != null) {
                item.put("chsxmcode", m.get("start"));
                item.put("chsxmcodeto", m.get("end"));
            }
        }


        List<String> cAcctCodeList = (List) bus.get("cAcctCodeList");
        String minNum = null;
        String maxNum = null;

        //若查询时指定了科目，则相应科目范围在前台的录入中也是指定的
        if (cAcctCodeList != null) {
            //查询科目的范围
            List<Map> cFullCodeList = dbSvr.executeQuery(new SqlInfo(getAcctSql()).getEso(bus));
            if (cFullCodeList != null) {
                if (!cFullCodeList.isEmpty()) {
                    minNum = ((String) cFullCodeList.get(0).get("cfullcode"));
                    maxNum = ((String) cFullCodeList.get(cFullCodeList.size() - 1).get("cfullcode"));
                }
            }
        }
        Map param = new HashMap();
        param.put("hsxm", hsxm);
        param.put("minNum", minNum);
        param.put("maxNum", maxNum);
        //将参数返回给前台
        form.setReturn(param);
    }

    /**
     * 指定科目的全码，按全码排序
     */
    public String getAcctSql() {
        return "select cfullcode from gl_account where #in(cCode,cAcctCodeList) " +
                "order by cfullcode";
    }

    /**
     * 各核算项目的基项信息
     */
    public String getItemSql() {
        return
                "select distinct '1' assisttype, " +
                        "ait.cGUID cHsxmlxGUID, " +
                        "ait.cIDFieldName cHsxmFName, " +
                        "ait.cSQLTableName cHsxmTName " +
                        ",ait.cSearchUIName cHsxmUIName" +
                        ",ait.cCode cHsxmlxCode, ait.cName cHsxmlx " +
                        ",ait.cRemark " +
                        "from GL_AcctItemType ait " +
                        "where iStatus=1 and #in(ait.cName,cAcctNameList) and cVersion like '%{version:S}%' order by ait.cCode ";
    }
}
