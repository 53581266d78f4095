/*
 * When a material is chosen on a row, fills the row with the material's code, name, specification,
 * unit and tax rate from CM_Material joined to CM_Unit. If an amount is present, it also computes
 * the tax, the total including tax and, given a nonzero quantity, the unit price including tax.
 * doSubmitAction does nothing; all the work happens in fillRow.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.template.bill.plugin.DRI;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.platform.view.wtool.RowCmd;

import java.math.BigDecimal;
import java.util.Map;

/**
 *   物料选择后自动带出物料信息
 *
 */
public class MaterialFillRowPlugin extends DRI implements SubmitListener {

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
	}

   @Override
   public void fillRow(AbstractForm form, DataMsgBus bus, RowCmd cmd, Map<String, Object> row) {
       // Rows are filled only when the bus carries an "update" value.
       if (null == bus.getString("update")) return;

       DbSvr db = DbSvr.getDbService(null);
       Map matmap = db
               .getOneRecorder(
                       "select cm.cGUID as cMatGUID,cm.cMatCode as cMatCode,cm.cMatName as cMatName, cm.cSpec as cSpec,cu.cGUID as cUnitGUID,cu.cName as cUnitName,cast(cm.iTaxRate AS varchar(max)) iTaxRate from CM_Material cm left join CM_Unit cu on cm.cUnitGUID = cu.cguid where cm.cguid = ?",
                       new Object[]{bus.getString("cmatguid")});
       row.put("cmatguid", (matmap.get("cmatguid") == null) ? "" : (matmap.get("cmatguid").toString()));
       row.put("cmatcode", (matmap.get("cmatcode") == null) ? "" : (matmap.get("cmatcode").toString()));
       row.put("cmatname", (matmap.get("cmatname") == null) ? "" : (matmap.get("cmatname").toString()));
       row.put("cunitguid", (matmap.get("cUnitGUID") == null) ? "" : (matmap.get("cUnitGUID").toString()));
       row.put("cunitname", (matmap.get("cUnitName") == null) ? "" : (matmap.get("cUnitName").toString()));
       row.put("cspec", (matmap.get("cSpec") == null) ? "" : (matmap.get("cSpec").toString()));
       // The tax rate is passed on exactly as the query returned it, as text, and it may be null.
       row.put("itaxrate", matmap.get("iTaxRate"));
       if (bus.getString("iamt") != null && !bus.getString("iamt").equals("") && (matmap.get("iTaxRate")) != null) {
           BigDecimal iAMT = new BigDecimal(bus.getString("iamt"));
           BigDecimal iTaxRate = new BigDecimal(matmap.get("iTaxRate").toString());
           // Tax is the amount times rate/100, and the total is the amount plus that tax. For
           // example, amount 100 and rate 13 give itax 13.00 and itotal 113.00. Dividing by 100
           // always terminates, so the unscaled divide cannot throw.
           row.put("itax", iAMT.multiply((iTaxRate.divide(new BigDecimal("100")))));
           row.put("itotal", iAMT.add(iAMT.multiply((iTaxRate.divide(new BigDecimal("100"))))));
           // A zero or missing quantity skips the price, which avoids dividing by zero. With total
           // 113.00 and quantity 4, itaxprice is 28.250000000, rounded half-up to nine places.
           if (bus.getString("iqty") != null && !bus.getString("iqty").equals("") && new BigDecimal(bus.getString("iqty")).signum() != 0) {
               row.put("itaxprice", iAMT.add(iAMT.multiply((iTaxRate.divide(new BigDecimal("100"))))).divide(new BigDecimal(bus.getString("iqty")), 9, BigDecimal.ROUND_HALF_UP));
           }
       }
       // Reached whether or not the amounts were computed, after all row values are set.
       cmd.flush(form);
   }
}
