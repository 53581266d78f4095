/*
 * Stores and reads the invoicing login password, kept encrypted with PasswordUtil in the
 * preference A6_TAX_Kp_CertPWD. doSubmitAction sends the setCertPWD action to setCertPWD and the
 * getCertPWD action to getCertPWD, and ignores any other action. Reads decrypt the stored value.
 * Writes encrypt the new value first, then either insert a new preference row or update the
 * existing one.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.PasswordUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

/**
 * 销项发票开票 设置登陆密码
 */
public class KpCertPWDPlugin implements SubmitListener{

	private static final long serialVersionUID = 9001311146602701266L;

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        if (bus.isAction("setCertPWD")) {
        	setCertPWD(form,bus);
        } else if(bus.isAction("getCertPWD")){
        	getCertPWD(form,bus);
        }
	}

	/** 获取开票登陆密码 */
	private void getCertPWD(AbstractForm form, DataMsgBus bus) {
		String pwd=Prefer.get("A6_TAX_Kp_CertPWD");
		// A missing preference returns an empty string rather than null, so the form always
		// receives a string.
		if(pwd!=null){
			pwd = PasswordUtil.decrypt(pwd);
		}else{
			pwd ="";
		}
		form.setReturn(pwd);
	}

	/** 保存开票登陆密码 */
	private void setCertPWD(AbstractForm form, DataMsgBus bus) {
		String pwd=bus.getString("certPwd");
		pwd = PasswordUtil.encrypt(pwd);
		String storedPwd = Prefer.get("A6_TAX_Kp_CertPWD");
		// A blank stored value means no preference row is assumed to exist, so the row is inserted
		// directly into AOS_PREF_VALUE for organisation '1'. Prefer.reLoad then refreshes the
		// cached preferences so later Prefer.get calls see the new value.
		if(StringUtils.isBlank(storedPwd)){
		  DbSvr db= DbSvr.getDbService(null);
		  db.execute(new Eso("INSERT INTO [AOS_PREF_VALUE] ([cGUID],[cCode],[cValue],[cOrgnID]) VALUES(?,'A6_TAX_Kp_CertPWD',?,'1')",
				  										 new Object[] {Guid.g(),pwd}));
		  Prefer.reLoad();
		}else{
		  Prefer.setValue("A6_TAX_Kp_CertPWD", pwd);
		}
		// The form receives the value read before this save, which is the stored encrypted form or
		// blank, not the new password.
		form.setReturn(storedPwd);
		
	}

}
