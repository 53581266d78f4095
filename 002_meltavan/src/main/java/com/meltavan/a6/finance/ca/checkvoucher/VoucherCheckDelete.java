/*
 * Deletes voucher postings, but only while the posting-mode preference is "short". The preference
 * is reloaded before it is read, and the comma-split voucher GUIDs and the "type" value from the
 * bus go to CommonVoucherImporter.exeDelete. setValue only stores the raw "updsql" value.
 * getVouGUID expands line GUIDs to every line of the same vouchers with the same accounts.
 */
package com.meltavan.a6.finance.ca.checkvoucher;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *   <strong>【最大原子功能】</strong>凭证过账删除
 * </p>
 * <pre>
 *  <strong>业务说明：</strong>  	进行凭证过账的删除操作
 *  <strong>使用说明：</strong>  	无
 *  <strong>实现说明：</strong>
 * </pre>
 */
public class VoucherCheckDelete extends SqlPlugin implements SubmitListener
{
	/**删除的sql语句*/
	public String updsql ;
	/**
	 * @param key：插件属性 value：插件属性值
	 */
	@Override
	public void setValue(String key, String value)
	{
		// Only the "updsql" key is kept, and its value is stored as raw text, not resolved as an
		// SQL id.
		if ("updsql".equals(key))
			updsql = value;
	}

	/**
	 * 
	 * @param form：表格类
	 * @param bus：内容
	 * @see com.meltavan.platform.view.listener.SubmitListener#doSubmitAction(com.meltavan.platform.view.AbstractForm,
	 *      com.meltavan.platform.view.DataMsgBus)
	 */
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		// 再次判断凭证过账模式
		Prefer.reLoad("U3_CA_TallyType");
		//获取准过账的模式
		String iCAModuleVaule = Prefer.get("U3_CA_TallyType");
		//判断准过账的模式，若不是短过账方式，则抛出异常
		if(!iCAModuleVaule.equals("short")){
			// A null preference value would throw NullPointerException at the equals call above
			// instead of reaching this message.
			throw new BusinessException("参数已经被修改，不是凭证过账，不能进行删除的处理！");
		}
		// The deletion runs only after the mode check, using the split voucher GUIDs and the
		// "type" value from the bus.
		CommonVoucherImporter.getInstance().exeDelete(CsUtil.splitString(bus.getString("cVouGUID")), bus.getString("type"));
	}

	private String[] getVouGUID(String ids)
	{
		String[] id = ids.split(",");
		StringBuffer sb = new StringBuffer();

		// The placeholder list is used twice in the query, so the ids fill both halves. For
		// "g1,g2" the placeholders are "?,?" and the params are g1, g2, g1, g2.
		Object[] params = new Object[id.length * 2];
		for (int k = 0; k < id.length; k++)
		{
			sb.append("?,");
			params[k] = id[k];
			params[id.length + k] = id[k];
		}
		// Removes the trailing comma. An empty string still gives one id, because split returns a
		// single empty element.
		sb.deleteCharAt(sb.length() - 1);
		StringBuffer sql = new StringBuffer();
		// Finds every line that belongs to a voucher of the given lines and also uses one of their
		// accounts.
		sql.append("select cGUID from GL_VoucherLine where cVouGUID in (select cVouGUID from GL_VoucherLine where cGUID in (").append(sb)
				.append(")) and cAcctGUID in (select cAcctGUID from GL_VoucherLine where cGUID in (").append(sb).append("))");
		List<Map> lines = getDbService().getListResult(sql.toString() , params);
		String[] strArray = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
		{
			// The cast assumes cGUID comes back as a String.
			strArray[i] = (String) lines.get(i).get("cGUID");
		}
		return strArray;
	}
}
