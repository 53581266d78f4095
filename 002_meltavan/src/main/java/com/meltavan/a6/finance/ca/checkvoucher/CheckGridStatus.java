/*
 * Checks a voucher tick on a grid and returns which grid rows should be ticked with it. It first
 * requires the preference U3_CA_TallyType to be "short", a non-empty grid and a row giving the
 * current cashier period. With no rowId, it returns every row dated inside that period whose
 * iBankContrast is not "1". With a rowId, the clicked row must not have iBankContrast "1" and must
 * fall inside the period. Every other in-period row with the same voucher code and voucher type
 * GUID is then added, along with a toggled select value.
 */
package com.meltavan.a6.finance.ca.checkvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 凭证勾选时同步检验
 */
public class CheckGridStatus extends SqlPlugin implements SubmitListener {


    @Override
    public void setValue(String propName, String value) {
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
        if(!"short".equals(Prefer.get("U3_CA_TallyType"))){
            form.setReturn("{'msg':'当前未设置凭证过账，不能操作。'}");
            return;
        }
        Map caDate = null;
        // The first row's dbegindate and denddate are used below as inclusive period bounds; a
        // null result means the cashier module is not enabled.
        caDate = this.getDbService().queryFirstRow("finance_ca_buildvoucher.queryCADate");
        List<Map> grid = msgBus.getList("grid");
        // The grid is checked before the period, so an empty selection is reported even when the
        // cashier module is also not enabled.
        if (grid == null || grid.size() == 0) {
            form.setReturn("{'msg':'未选择凭证，不能操作。'}");
            return;
        }
        if (caDate == null) {
            form.setReturn("{'msg':'出纳未启用。'}");
            return;
        }
        String rowId = msgBus.getString("rowId");
        StringBuffer indexIds = new StringBuffer();
        Date dbegindate = (Date) caDate.get("dbegindate");
        Date denddate = (Date) caDate.get("denddate");
        // A blank rowId means the user ticked the select-all box rather than a single row.
        if (StringUtils.isBlank(rowId)) {
            Date dVouDate;
            int rowid;
            //全选
            for (Map m : grid) {
                // GRID_ROWID and dVouDate must be present; a non-numeric GRID_ROWID throws
                // NumberFormatException.
                rowid = Integer.parseInt(m.get("GRID_ROWID").toString());
                dVouDate = DateUtil.str2Date(ObjectUtils.toString(m.get("dVouDate")));
                // Both bounds are inclusive, and a row with iBankContrast "1" is left out. For
                // example, if rows 1, 3 and 4 qualify, the result is "1;3;4".
                if (dVouDate.compareTo(dbegindate) >= 0 && dVouDate.compareTo(denddate) <= 0&& !"1".equals(m.get("iBankContrast"))) {
                    if (indexIds.length() == 0) {
                        indexIds.append(rowid);
                    } else {
                        indexIds.append(";").append(rowid);
                    }
                }
            }
        } else {
            int grid_rowid = Integer.parseInt(rowId);
            // rowId is 1-based, and the row is looked up by list position, so grid order must
            // match GRID_ROWID.
            Map m = grid.get(grid_rowid - 1);
            if("1".equals(m.get("iBankContrast"))){
                form.setReturn("{'msg':'凭证已经对账，不能进行操作！'}");
                return;
            }
            Date dVouDate;
            String VouchercCode;
            String cVouTypeGUID;
            indexIds.append(grid_rowid);
            dVouDate = DateUtil.str2Date(ObjectUtils.toString(m.get("dVouDate")));
            VouchercCode = ObjectUtils.toString(m.get("VouchercCode"));
            cVouTypeGUID = ObjectUtils.toString(m.get("cVouTypeGUID"));
            if (dVouDate.compareTo(dbegindate) >= 0 && dVouDate.compareTo(denddate) <= 0) {

            } else {
                form.setReturn("{'msg':'凭证日期必须在出纳系统的当前期间内！'}");
                return;
            }
            String _vouchercCode;
            String icVouTypeGUID;
            Date _dVouDate;
            int rowid;
            // Toggles the select flag: "1" gives 0 and "0" gives 1, by way of abs(select - 1).
            int row = Math.abs(Integer.parseInt(ObjectUtils.toString(m.get("select"))) - 1);
            for (Map _m : grid) {
                rowid = Integer.parseInt(_m.get("GRID_ROWID").toString());
                // The clicked row is already first in indexIds, so it is skipped here to avoid
                // listing it twice.
                if (rowid == grid_rowid) {
                    continue;
                }
                _vouchercCode = ObjectUtils.toString(_m.get("VouchercCode"));
                icVouTypeGUID = ObjectUtils.toString(_m.get("cVouTypeGUID"));
                _dVouDate = DateUtil.str2Date(ObjectUtils.toString(_m.get("dVouDate")));
                if (VouchercCode.equals(_vouchercCode) && cVouTypeGUID.equals(icVouTypeGUID) && _dVouDate.compareTo(dbegindate) >= 0 && _dVouDate.compareTo(denddate) <= 0) {
                    indexIds.append(";").append(rowid);
                }
            }
            // Example: clicking row 2 when it was unselected, with row 5 sharing its code and
            // type, returns {'rows':'2;5','value':1}.
            form.setReturn("{'rows':'" + indexIds.toString() + "','value':" + row + "}");
            return;
        }
        // The select-all reply carries no value, and rows is an empty string when no row
        // qualifies.
        form.setReturn("{'rows':'" + indexIds.toString() + "'}");

    }
}
