/*
 * Saves one cell's decimal-digit format. It deletes the re_format rows for the submitted report
 * and cell ids, then inserts a new row with a fresh key and the submitted "iDecimalDigits".
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.finance.re.util.DbUtil;

import java.util.HashMap;
import java.util.Map;

public class OneFormatCellSavePlugin extends SqlPlugin implements SubmitListener {
    public OneFormatCellSavePlugin() {
        super();
    }

    public void setValue(String key, String value) {
    }

    public void doSubmitAction(AbstractForm abstractForm, DataMsgBus dataMsgBus) {
        String cellid = dataMsgBus.getString("cCellId");
        String reportid = dataMsgBus.getString("cReportId");

        // 删除旧的数据
        String[] cName = new String[]{"cReportId", "cCellId"};
        // The same map serves both calls: the delete matches only the two columns named in cName,
        // and the insert reads the four named in nName.
        Map cValue = new HashMap();
        cValue.put("cReportId", reportid);
        cValue.put("cCellId", cellid);

        DbUtil.delete("re_format", cName, cValue);

        // 取得新的格式表缓存数据并保存
        String[] nName = new String[]{"cGUID", "cReportId", "cCellId", "iDecimalDigits"};
        cValue.put("cGUID", SimpleKey.getInstance().genKey());
        cValue.put("iDecimalDigits", dataMsgBus.get("iDecimalDigits"));

        DbUtil.insert("re_format", nName, cValue);
    }
}
