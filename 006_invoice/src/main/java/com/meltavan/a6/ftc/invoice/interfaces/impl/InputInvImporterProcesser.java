/*
 * Validates a list of input VAT invoice rows taken from the context and inserts each row that
 * passes into TX_InputVATInvoice, then returns success and failure counts with the error texts.
 * process passes the context to importList. importList first stores the set of periods that
 * already have a summary ID in the context as "sumIndex", which validate reads. Each row then runs
 * through validate: a summarized period stops the checks early, and otherwise the date,
 * not-null/enum, numeric and duplicate checks all run. A row fails when these add any error, and
 * with "cover" set a passing row replaces the stored invoice with the same cCode and cInvoiceCode.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.info.CodeMsg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 进项发票的导入处理
 */
public class InputInvImporterProcesser implements ImportProcess{

	@Override
	public Object process(Map context) {
		// A null context yields null rather than an empty result map.
		if(context==null){
			return null;
		}
		return importList(context);
	}

	/**
	 * Allowed codes for the enumerated columns, matched by checkValue against the row's string
	 * value; for example iCheckResult "2" passes and "0" fails.
	 */
	List<String> l_iCheckResult = new ArrayList<String>(Arrays.asList(new String[]{"2","1","-1"})) ;
	List<String> l_iTaxInvoCat = new ArrayList<String>(Arrays.asList(new String[]{"1","2","3","4","5","6"})) ;
	List<String> l_iRedInvo = new ArrayList<String>(Arrays.asList(new String[]{"0","1"})) ;
	List<String> l_iStatus = new ArrayList<String>(Arrays.asList(new String[]{"1","2"})) ;

	List<String> l_FixedAssets = new ArrayList<String>(Arrays.asList(new String[]{"-1","1"})) ;


	private Map importList(Map context) {
		// A missing or empty list returns an empty map, with no counts or errors keys.
		List<Map> invList = (List<Map>) context.get("invoices") ; //拿出发票信息集合
		Map resultMsg = new HashMap();
		if(CollectionUtils.isEmpty(invList)){
			return resultMsg;
		}
		List<String> errors = new ArrayList<String>();
		int succ = 0;  //成功数量
		int fail=0;  //失败数量
		DbSvr db = DbSvr.getDbService(null) ;
		// Year and month are concatenated without padding, so year 2023 month 1 gives key "20231".
		// validate builds its key from the row's iYear and iMonth strings, so a match needs them
		// written the same way.
		context.put("sumIndex", ListMapUtils.indexListMap(db.getListResult("select cast(t.iYear as varchar)+CAST(t.iMonth as varchar) yearmonth from (select iYear,iMonth from TX_InputVATInvoice where  cSumOutVATID !='' and cSumOutVATID is not null group by iYear,iMonth) t", new Object[]{}),"yearmonth"));
		for(Map invoice :invList){
			// validate returns nothing, so a row's failure is detected by the error list growing
			// during its validation.
			int oldSize = errors.size();
			validate(invoice, context, errors, db); //执行可能有的校验
			int newSize = errors.size();
			if(oldSize!=newSize){
				fail++;
				continue;
			}
			Crud crud = new Crud("TX_InputVATInvoice");
			// The semicolon-separated column list is filled from the invoice map's values.
			crud.defineValue("cGUID;dInvoiceDate;iYear;iMonth;cCode;cInvoiceCode;cSupGUID;cSupTaxNo;" +
					"iNTaxAmount;iTaxAmount;iTaxRate;iCheckTime;iTaxInvoCat;iRedInvo;iCheckResult;cSumOutVATID;iStatus;cBillCode;iDataSource;vPassWord;FixedAssets;iDeduction", invoice);
			Eso eso = crud.getInsertEso() ;
			//判断是否覆盖
			if(MapUtils.getBooleanValue(context, "cover", false)){
				deleteInvoice(invoice,db);
			}
			db.execute(eso);
			succ++;  //成功记录+1
		}

		resultMsg.put("importOKNum", succ);
		resultMsg.put("importErrorNum", fail);
		resultMsg.put("errors", errors);
		resultMsg.put("importTemplateFileName", context.get("importTemplateFileName"));
		resultMsg.put("accountId", db.getDsId());

		return resultMsg;
	}

	/**
	 * A row in a summarized period gets only that one error and skips every other check. A blank
	 * iYear skips this period test.
	 */
	private void validate(Map invoice, Map context, List<String> errors, DbSvr db) {
		Map sumIndex = (Map) context.get("sumIndex");
		if(StringUtils.isNotBlank(MapUtils.getString(invoice, "iYear")) && sumIndex.containsKey(MapUtils.getString(invoice, "iYear")+MapUtils.getString(invoice, "iMonth"))){
			invoicePrompt(invoice, errors);
			errors.add("            发票所在期间已经存在汇总记录。") ;
			return ;
		}

		checkDate(invoice,errors,db) ; // 日期检查
		checkNotNull(invoice,errors) ;	//  非空检查
		checkNum(invoice,errors,db) ; //  数字检查
		checkInvoiceDup(invoice,errors,db,context) ; // 判重检查
	}

	private void checkInvoiceDup(Map invoice, List<String> errors, DbSvr db, Map context) {
		// In cover mode a duplicate is allowed unless this voucher lookup finds a voucher (the left
		// joins give a row for every existing invoice). Without cover, any existing row is an error.
		if(MapUtils.getBooleanValue(context, "cover", false)){
			Map vou = db.getOneRecorder("select top 1 gv.cGUID vou_guid from TX_InputVATInvoice t left join FAP_BILL_VOU_REL fbvr on t.cGUID=fbvr.cBillGuid " +
					"left join CO_RelationMain cr on cr.cSMainID = t.cGUID " +
					"left join GL_Voucher gv on  gv.cGUID =fbvr.cVouGuid where t.cCode=? and t.cInvoiceCode=?"
								,new Object[]{MapUtils.getString(invoice, "cCode"),MapUtils.getString(invoice, "cInvoiceCode")});
			if(vou != null && vou.get("vou_guid") != null){
					invoicePrompt(invoice, errors);
					errors.add("            该发票已经生成凭证,不允许覆盖") ;
					return;
			}

		}else{
			if(db.isHasResult("select 1 from TX_InputVATInvoice where cCode=? and cInvoiceCode=?",new Object[]{MapUtils.getString(invoice, "cCode"),MapUtils.getString(invoice, "cInvoiceCode")})){
				invoicePrompt(invoice, errors);
				errors.add("            发票编码重复") ;
			}
		}
	}

	/**
	 * Both dates are checked against leaf periods in GL_Period. The date order check compares
	 * strings, so it holds only when both use the same fixed-width form, e.g. "2023-05-09" <
	 * "2023-05-10". The year and month blank checks run only when a check date is present.
	 */
	private void checkDate(Map invoice, List<String> errors, DbSvr db) {
		String dInvoiceDate = MapUtils.getString(invoice, "dInvoiceDate") ; //拿到开票日期
		if(!db.isHasResult("select * from GL_Period where iLeaf=1 and ? between dBeginDate and dEndDate",new Object[]{dInvoiceDate})){
			invoicePrompt(invoice, errors);
			errors.add("            本系统中不存在该发票日期所对应的会计期间") ;
		}
		String iCheckTime = MapUtils.getString(invoice, "iCheckTime") ; // 认证日期
		if(!StringUtils.isBlank(iCheckTime)){
			if(!db.isHasResult("select * from GL_Period where iLeaf=1 and ? between dBeginDate and dEndDate",new Object[]{iCheckTime})){
				invoicePrompt(invoice, errors);
				errors.add("            本系统中不存在该发票认证日期所对应的会计期间") ;
			}
			if(dInvoiceDate != null && dInvoiceDate.compareTo(iCheckTime)>0){
				invoicePrompt(invoice, errors);
				errors.add("            发票认证日期不能早于开票日期") ;
			}
			if(StringUtils.isBlank(MapUtils.getString(invoice, "iYear"))){
				invoicePrompt(invoice, errors);
				errors.add("            会计年不能为空且必须在预置会计年中") ;
			}
			if(StringUtils.isBlank(MapUtils.getString(invoice, "iMonth"))){
				invoicePrompt(invoice, errors);
				errors.add("            会计期间不能为空且必须在预置会计期间中") ;
			}
		}
	}

	/**
	 * Amount text is normalised before parsing: "(1,234.50)" becomes "-1234.50" and "$1,200"
	 * becomes "1200". The parsed value is thrown away. A missing value throws on toString and is
	 * caught, so it gets the same "must be numeric" message that checkNotNull's blank error also
	 * reports.
	 */
	private void checkNum(Map invoice, List<String> errors , DbSvr db) {
		Map titleMap = this.getTitleMap();
		try {
			String iNTaxAmount_str = MapUtils.getString(invoice, "iNTaxAmount");
			if(iNTaxAmount_str.toString().contains("(")){
				iNTaxAmount_str = new String("-" + iNTaxAmount_str.toString().trim().replace(",", "").replace("$", "").replace("(", "").replace(")", ""));
			} else if(iNTaxAmount_str.toString().trim().contains(",")||iNTaxAmount_str.toString().trim().contains("$")) {
				iNTaxAmount_str = new String(iNTaxAmount_str.toString().trim().replace(",", "").replace("$", ""));
			}else{
				iNTaxAmount_str = new String(iNTaxAmount_str.toString().trim());
			}
			// 仅用于校验能否转换为数值
			new BigDecimal(iNTaxAmount_str.toString());


		} catch (Exception e){
			e.printStackTrace();
			invoicePrompt(invoice, errors);
			errors.add(titleMap.get("iNTaxAmount")+"列必须为数值");
		}

		try {
			String iTaxRate_str = MapUtils.getString(invoice, "iTaxRate");
			BigDecimal iTaxRate ;
			// A "%" value is divided by 100: "13%" gives 0.13, while "13" stays 13. Rates are
			// fractions, so the bound of 100 percent is 1 for both forms.
			if(iTaxRate_str.contains("%")){
				// Dividing by 100 always gives a terminating decimal, so divide without a scale
				// cannot throw here.
				iTaxRate = new BigDecimal(iTaxRate_str.trim().replace("%", "")).divide(new BigDecimal(100));
			}else{
				iTaxRate = new BigDecimal(iTaxRate_str);
			}
			if(iTaxRate.signum()<0){
				invoicePrompt(invoice, errors);
				errors.add("            税率不能为负数") ;
			}else if(iTaxRate.compareTo(BigDecimal.ONE)>0) {
				invoicePrompt(invoice, errors);
				errors.add("            税率(%)不能大于100") ;
			}
		} catch (Exception e){
			e.printStackTrace();
			invoicePrompt(invoice, errors);
			errors.add("            "+titleMap.get("iTaxRate")+"列必须为数值");
		}
	}

	/**
	 * A blank value adds an error. The one exception is iCheckTime, which may be blank when
	 * iCheckResult is "2"; for "1" or "-1" it gets a specific message, and for any other result
	 * the general one. Each non-blank value goes to checkValue for its enum check.
	 */
	private void checkNotNull(Map invoice, List<String> errors) {
		Map titleMap = this.getTitleMap();
		List<String> nnCols = new ArrayList<String>() ;
		nnCols.add("dInvoiceDate") ;
		nnCols.add("iCheckResult") ;
		nnCols.add("iCheckTime") ;
		nnCols.add("cInvoiceCode") ;
		nnCols.add("iNTaxAmount") ;
		nnCols.add("iTaxRate") ;
		nnCols.add("iTaxAmount") ;
		nnCols.add("iTaxInvoCat") ;
		nnCols.add("iRedInvo") ;
		nnCols.add("iStatus") ;
		nnCols.add("cCode") ;
		nnCols.add("cSupTaxNo") ;
		nnCols.add("FixedAssets") ;
		// Keys are checked in list order, which sets the order of messages in the error list.
		for(String key :nnCols){
			//是否为空
			if(StringUtils.isBlank(MapUtils.getString(invoice, key))){
				if(key.equals("iCheckTime") && "2".equals(MapUtils.getString(invoice, "iCheckResult"))){
					continue;
				} else if(key.equals("iCheckTime") && "1".equals(MapUtils.getString(invoice, "iCheckResult"))){
					invoicePrompt(invoice, errors);
					errors.add("            已经认证通过的发票，"+titleMap.get(key) + "列不能为空");
				} else if(key.equals("iCheckTime") && "-1".equals(MapUtils.getString(invoice, "iCheckResult"))){
					invoicePrompt(invoice, errors);
					errors.add("            认证不通过的发票，"+titleMap.get(key) + "列不能为空");
				}else{
					invoicePrompt(invoice, errors);
					errors.add("            "+titleMap.get(key) + "列不能为空");
				}
			}else{ //不为空
				this.checkValue(key,invoice, errors);
			}
		}

	}

	/**
     * title映射
     */
	private Map<String, String> getTitleMap() {
		// Rebuilt on every call; it maps column keys to the column titles used in messages.
		Map<String, String> titleNameMap= new HashMap<String, String>();
		titleNameMap.put("dInvoiceDate", "开票日期");
		titleNameMap.put("iCheckTime", "认证日期");
		titleNameMap.put("iYear", "年");
		titleNameMap.put("iMonth", "期间");
		titleNameMap.put("cCode", "发票代码");
		titleNameMap.put("cInvoiceCode", "发票号码");
		titleNameMap.put("iNTaxAmount", "无税金额");
		titleNameMap.put("iTaxRate", "税率");
		titleNameMap.put("iTaxAmount", "发票税额");
		titleNameMap.put("iTaxInvoCat", "发票类型");
		titleNameMap.put("iRedInvo", "红字发票");
		titleNameMap.put("iStatus", "作废发票");
		titleNameMap.put("iRebateLevied", "即征即退");
		titleNameMap.put("iDutiable", "货物、加工修理劳务、应税服务标志");
		titleNameMap.put("cSupTaxNo", "供应商纳税登记号");
		titleNameMap.put("cCustTaxNo", "客户纳税登记号");
		titleNameMap.put("iCheckResult", "认证状态");
        titleNameMap.put("FixedAssets", "固定资产");
		return titleNameMap;
	}

	/**
	 * Builds a header line from invoiceNum, cCode and cInvoiceCode and adds it only if an equal
	 * line is not already present. Several errors on one row therefore share one header, and so do
	 * two rows with the same three values.
	 */
	private void invoicePrompt(Map invoice,List<String> errors){
		String errortemp=CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportErrorMsgReturn",
				new Object[]{MapUtils.getString(invoice, "invoiceNum"),MapUtils.getString(invoice, "cCode"),MapUtils.getString(invoice, "cInvoiceCode")});
		if (!errors.contains(errortemp)){
			errors.add(errortemp);
		}
	}

	private void deleteInvoice(Map invoice, DbSvr db) {
		// Removes every stored row with this code and number pair, not just one.
		db.update("delete from TX_InputVATInvoice where cCode=? and cInvoiceCode=?",new Object[]{MapUtils.getString(invoice, "cCode"),MapUtils.getString(invoice, "cInvoiceCode")});
	}

	/**
	 * 枚举值固定检查
	 */
	private void checkValue(String key, Map invoice, List<String> errors) {
		// Called only for non-blank values; a key matches at most one of the checks below.
		String value = MapUtils.getString(invoice, key);
		if(key.equals("iCheckResult") && !l_iCheckResult.contains(value)){
			invoicePrompt(invoice, errors);
			errors.add("            认证状态列输入不合法");
		}
		if(key.equals("iTaxInvoCat") && !l_iTaxInvoCat.contains(value)){
			invoicePrompt(invoice, errors);
			errors.add("            发票类型列输入不合法");
		}
		if(key.equals("iRedInvo") && !l_iRedInvo.contains(value)){
			invoicePrompt(invoice, errors);
			errors.add("            红字发票列输入不合法");
		}
		if(key.equals("iStatus") && !l_iStatus.contains(value)){
			invoicePrompt(invoice, errors);
			errors.add("            作废发票列输入不合法");
		}

		if(key.equals("FixedAssets") && !l_FixedAssets.contains(value)){
			invoicePrompt(invoice, errors);
			errors.add("            固定资产列输入不合法");
		}



	}


}
