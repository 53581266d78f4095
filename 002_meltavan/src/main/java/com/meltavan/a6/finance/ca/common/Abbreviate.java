/*
 * Hides widgets when the form is created, choosing which ones from the data version read from the
 * database and the edition code. For the A3 version it always hides the import menu layout, and
 * for edition B it also hides the voucher-build widget. For the A6 version with edition B or I, it
 * hides the widget or widgets named in the configured dateField.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

public class Abbreviate extends SqlPlugin implements FormCreateListener {
	public String dateField;

	public void setValue(String beanId, String value) {
		if ("dateField".equals(beanId)) {
			this.dateField = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String a3_a6 = null;
		String code = EditionService.getCode();
		a3_a6 = getVersion();
		if ("A3".equals(a3_a6)) {
			form.hideLayout("btnImport_menu.xml");
			if (code.equalsIgnoreCase("B")) {
				form.hideWidget("voubuild");
			}
		} else if ("A6".equals(a3_a6)) {
			if (code.equalsIgnoreCase("B") || code.equalsIgnoreCase("I")) {
				// A comma at index 0 fails the "> 0" test, so such a value is passed whole to
				// hideWidget.
				if (dateField.indexOf(",") > 0) {
					String[] fieldarr = dateField.split(",");
					for (String field : fieldarr) {
						form.hideWidget(field);
					}
				} else {
					form.hideWidget(dateField);
				}
			}
			if (code.equalsIgnoreCase("G")) {
			}
		}
	}

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		doSubmitAction(form, bus);
	}

	/**
	 * "A6" is tested first, so a version string containing both A6 and A3 gives A6, and a string
	 * containing neither also falls back to A6.
	 */
	public static String getVersion() {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String result = dbSvr.getStringResult(
				"select top 1 cDataVersion from CO_VersionInfo", new Object[] {});
		if (result.indexOf("A6") != -1) {
			return "A6";
		} else if (result.indexOf("A3") != -1) {
			return "A3";
		} else {
			return "A6";
		}
	}
}
