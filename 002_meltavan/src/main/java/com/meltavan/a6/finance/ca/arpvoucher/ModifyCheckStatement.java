/*
 * Runs before an other receipt or payment voucher is modified and throws a BusinessException at
 * the first rule it breaks; if none is broken, it returns normally. cType "ar" picks receipt
 * wording and the receipt preference, and any other value, including empty, picks payment. In
 * order, the checks are: the record still exists, the user is its creator when the preference is
 * "y", it is not yet received or paid, it is not audited, its date is in the current period, no
 * journal entry exists for it, and no voucher has been generated from it.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class ModifyCheckStatement extends SqlPlugin implements SubmitListener{

	//在XML中配置参数
	public void setValue(String name, String value) {
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		String cGUID = bus.getString("cGUID");//单据GUID
		String cType = bus.getString("cType") == null ? "" : bus.getString("cType");//ar 其他收款单 ，ap 其他付款单
		String docType = "";
		String action = "";
		String iModiUpdate= "";
		if(cType.equals("ar")){
			docType = "其他收款单";
			action = "收款";
			iModiUpdate = Prefer.get("U3_CA_ArAltSelfVoucherModify");
		}else{
			docType = "其他付款单";
			action = "付款";
			iModiUpdate = Prefer.get("U3_CA_ApAltSelfVoucherModify");
		}
		// Runs the raw SQL for finance_ca_voucher.vaild with values from the bus; a null or empty
		// result means the document was deleted.
		String sql = createSqlWithId("finance_ca_voucher.vaild").getRawSql();
		Eso eso = new SqlInfo(sql).getEso(bus);
		List list = this.getDbService().executeQuery(eso);
		if(list == null || list.size() == 0){
			throw new BusinessException("该单据已被删除，不能修改。");
		}
		Map map = (Map)list.get(0); 
		// cVouCode, cCreatorGUID and dVouDate are read with toString, so the query must return
		// them non-null.
		String cVouCode = map.get("cVouCode").toString();//单据编号
		String iPandEStatus = map.get("iPandEStatus") == null ? "" : map.get("iPandEStatus").toString();//0：未收付  1：已收付
		String iAuditStatus = map.get("iAuditStatus") == null ? "" : map.get("iAuditStatus").toString();//审核状态
		// The creator check applies only when the preference is exactly "y" and compares with
		// SecurityService.getId().
		if(iModiUpdate.equals("y")){
			String creatorGUID = map.get("cCreatorGUID").toString();
			String userId = SecurityService.getId();
			if(!creatorGUID.equals(userId)){
				throw new BusinessException("不是"+docType+"的创建人不能修改");
			}
		}
		// The statuses are compared as text: iPandEStatus "1", the audit label "已审核", and the
		// voucher label "已生成" further down.
		if(iPandEStatus.equals("1")){
			throw new BusinessException(cVouCode+docType+"已经"+action+"，不能在进行修改操作！");
		}
		if(iAuditStatus.equals("已审核")){//查看该单据是否已经审核
			throw new BusinessException(cVouCode+docType+"已经审核！不能修改！");
		}
		
		String VDate = map.get("dVouDate").toString();//单据日期
		// The document date must fall in CashUtil's current year and period.
		if(!CashUtil.dateInPeriod(VDate, CashUtil.getCurYear(), CashUtil.getCurPeriod())){
			throw new BusinessException(docType+"日期不在当前期间，不能修改！");
		}
		
		// A non-empty result from APVoucherUtil.vaildStatement means a journal entry already
		// refers to this document.
		String statementVouGUID = APVoucherUtil.vaildStatement(cGUID);
		if(!statementVouGUID.equals("")){
			throw new BusinessException(cVouCode+docType+"已经生成日记账，不能修改！");
		}
		
		String VSta = map.get("VSta") == null ? "" : map.get("VSta").toString();//凭证生成状态
		if(VSta.equals("已生成")){//查看该单据是否已经生成了凭证
			throw new BusinessException(cVouCode+docType+"已经生成凭证，不能修改！");
		}

	}



}
