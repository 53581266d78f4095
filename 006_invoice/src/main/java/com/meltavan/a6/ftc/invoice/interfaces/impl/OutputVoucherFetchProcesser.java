/*
 * Converts rows of an output voucher template into voucher rows whose names and codes are replaced
 * by ids. process fetches the data through the ImporterFetcher and accepts either a flat row list
 * or a list of sheets, of which only the first is used. processData loads customers, voucher types
 * and accounts once. It then builds a fresh NoCaseMap for each input row, holding only the fields
 * it maps, plus year and month from the voucher date and a new cGUID.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 对外接口文件处理类
 */
public class OutputVoucherFetchProcesser implements ImportProcess {
    /**
     * 数据来源: 模板导入
     */
    private String iDataSource = "3";

    ImporterFetcher imf;

    public OutputVoucherFetchProcesser(ImporterFetcher imf) {
        this.imf = imf;
    }

    @Override
    public Object process(Map context) {
        Object data = imf.getImportData(context);
        // Anything that is not a List yields null, and so does an empty list.
        if (data instanceof List) {
            if (CollectionUtils.isEmpty((List) data)) {
                return null;
            }
            // Excel模板取第一个sheet
            if (((List) data).get(0) instanceof List) {
                // Only the first sheet is converted; further sheets are ignored.
                return processData((List) ((List) data).get(0));
            } else {
                return processData((List) data);
            }
        } else {
            return null;
        }
    }

    /**
     * 模板行转换为凭证行: 名称、编码转换为id, 日期转换为会计年/期间
     */
    public List<Map> processData(List<Map> data) {
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        DbSvr db = DbSvr.getDbService(null);
        List<Map> custList = db.getListResult("select cRegCode,cGUID,cName from CM_Customer", new Object[0]);
        Map custRegCodeMapIndex = ListMapUtils.indexListMap(custList, "cRegCode");
        Map custNameMapIndex = ListMapUtils.indexListMap(custList, "cName");
        Map vouTypeMapIndex = ListMapUtils.indexListMap(db.getListResult("select cGUID,cName from GL_VoucherType", new Object[0]), "cName");
        // Only accounts whose iVatTaxSign equals "6" are indexed, by code. An account code outside
        // that set resolves to a null cAcctGUID.
        Map acctMapIndex = ListMapUtils.indexListMap(db.getListResult("select cCode,cAcctGUID from TX_TXACCOUNT where iVatTaxSign = ?", new Object[] { "6" }), "cCode");

        List<Map> result = new ArrayList<Map>();
        for (Map row : data) {
            // The output row holds only the keys set below, so other template columns are dropped.
            Map m = new NoCaseMap();
            m.put("cCode", Util.trimStr(MapUtils.getString(row, "cCode")));
            m.put("iRows", Util.trimStr(MapUtils.getString(row, "iRows")));
            m.put("iTaxAmount", Util.parseAmount(MapUtils.getString(row, "iTaxAmount")));

            // 客商: 税号转换为id, 有名称时按名称
            m.put("cCustTaxNo", Util.trimStr(MapUtils.getString(row, "cCustTaxNo")));
            // The tax number is tried first. A non-blank name then overwrites cCustGUID, with null
            // if the name matches no customer. When no tax number was given, the name also fills
            // it from the matched customer.
            if (StringUtils.isNotBlank(MapUtils.getString(row, "cCustTaxNo"))) {
                m.put("cCustGUID", MapUtils.getString((Map) custRegCodeMapIndex.get(MapUtils.getString(row, "cCustTaxNo").trim()), "cGUID"));
            }
            if (StringUtils.isNotBlank(MapUtils.getString(row, "cCustName"))) {
                m.put("cCustGUID", MapUtils.getString((Map) custNameMapIndex.get(MapUtils.getString(row, "cCustName").trim()), "cGUID"));
                if (StringUtils.isEmpty(MapUtils.getString(m, "cCustTaxNo"))) {
                    m.put("cCustTaxNo", MapUtils.getString((Map) custNameMapIndex.get(MapUtils.getString(row, "cCustName").trim()), "cRegCode"));
                }
            }

            // 凭证类型: 名称转换为id, 找不到的保留名称(保存时校验)
            String vouType = Util.trimStr(MapUtils.getString(row, "cVouTypeGUID"));
            // Blank becomes null, a known type name becomes its cGUID, and an unknown name is kept
            // as text.
            if (StringUtils.isBlank(vouType)) {
                m.put("cVouTypeGUID", null);
            } else if (vouTypeMapIndex.get(vouType) != null) {
                m.put("cVouTypeGUID", MapUtils.getString((Map) vouTypeMapIndex.get(vouType), "cGUID"));
            } else {
                m.put("cVouTypeGUID", vouType);
            }

            // 科目: 编码转换为id
            m.put("cAcctGUID", MapUtils.getString((Map) acctMapIndex.get(Util.trimStr(MapUtils.getString(row, "cAcctGUID"))), "cAcctGUID"));

            // 凭证日期, 会计年, 期间
            String dVouDate = Util.transferTimeFormat(MapUtils.getString(row, "dVouDate", "").trim().replace("/", "-").replace(".", "-"));
            m.put("dVouDate", dVouDate);
            // Year and month come from Util.getTimeMap on the normalized date; other entries of
            // that map are not copied.
            Map timeMap = Util.getTimeMap(db, dVouDate);
            m.put("iYear", timeMap.get("iYear"));
            m.put("iMonth", timeMap.get("iMonth"));

            // 红字凭证
            String iRedVoucher = MapUtils.getString(row, "iRedVoucher", "").trim();
            // Yes or red give Integer 1, and no or blue give 0. Any other text, including empty,
            // is kept as a string.
            if ("是".equals(iRedVoucher) || "红字".equals(iRedVoucher)) {
                m.put("iRedVoucher", 1);
            } else if ("否".equals(iRedVoucher) || "蓝字".equals(iRedVoucher)) {
                m.put("iRedVoucher", 0);
            } else {
                m.put("iRedVoucher", iRedVoucher);
            }

            // 作废凭证
            String iStatus = MapUtils.getString(row, "iStatus", "").trim();
            // Normal or no give 1, and voided or yes give 2; other text is kept as written.
            if ("正常".equals(iStatus) || "否".equals(iStatus)) {
                m.put("iStatus", 1);
            } else if ("作废".equals(iStatus) || "是".equals(iStatus)) {
                m.put("iStatus", 2);
            } else {
                m.put("iStatus", iStatus);
            }

            m.put("iDataSource", iDataSource);
            // Each row gets a newly generated id, so importing the same file twice creates
            // distinct rows.
            m.put("cGUID", Guid.g());
            result.add(m);
        }
        return result;
    }
}
