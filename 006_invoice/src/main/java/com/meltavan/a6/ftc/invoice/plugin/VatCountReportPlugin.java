/*
 * Builds a VAT statistics grid when the form is submitted. doSubmitAction reads the tax-amount
 * scale preference, has createXListGrid define the columns, and then has getData assemble the rows
 * for the vatreportlist widget. getData calls getInputInvoiceValue and getOutputInvoiceValue once
 * per selected invoice category. It calls the two ...Sum methods once for all selected categories
 * together, and calls caculateVatAndRate last. Each of these methods builds its WHERE clause by
 * concatenating the same DataMsgBus filter fields, runs one query over the whole month range and
 * one query per month, and returns maps keyed by citemname, iyeartotle, imonthavg and one key per
 * month. The integer jingdu travels through every call and sets both the SQL numeric scale and the
 * BigDecimal rounding scale.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.MCol;
import com.meltavan.platform.view.MatrixCmd;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as a SqlPlugin and a submit listener. It declares no fields, so every call re-reads its
 * filters from the DataMsgBus and nothing is carried over between submits.
 */
public class VatCountReportPlugin extends SqlPlugin implements SubmitListener {


	public void setValue(String key, String value) {
		 
	}
	
	//转义字符串中的单引号，用于拼接到SQL字符串常量中
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the quoted SQL literal it is pasted
		// into; for example, a'b becomes a''b. Null passes through as null, so the callers'
		// null-or-empty checks still decide whether a filter is added. Percent and underscore are
		// left untouched, so inside the LIKE filters they still act as wildcards.
		return value == null ? null : value.replace("'", "''");
	}
	
	//校验以数字形式拼接到SQL中的条件值，必须为整数
	private static String checkInteger(String value) {
		// Long.parseLong is called only for its side effect. A value such as 12a throws
		// NumberFormatException, which ends the whole report before that value reaches any SQL.
		// Null and empty strings are returned unchanged, and callers treat them as no filter.
		// Leading or trailing spaces also fail, because parseLong does not trim.
		if (value != null && value.length() > 0) {
			Long.parseLong(value);
		}
		return value;
	}
	
	//校验以数字形式拼接到SQL中的条件值，必须为逗号分隔的整数
	private static String checkIntegerList(String value) {
		if (value != null && value.length() > 0) {
			// The -1 limit keeps trailing empty parts, so "1,2" passes but "1," and "1,,2" fail on
			// the empty piece. "1, 2" also fails because of the space. The joined category strings
			// built in getData use bare commas, so they pass.
			for (String part : value.split(",", -1)) {
				Long.parseLong(part);
			}
		}
		return value;
	}
	
	/*
	 *  提交动作：创建表头并查询数据
	 * @see com.meltavan.platform.view.listener.SubmitListener#doSubmitAction(com.meltavan.platform.view.AbstractForm, com.meltavan.platform.view.DataMsgBus)
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		// The preference is cast to int in SQL and read back as a Number. When the call returns
		// null, the scale stays at 2. A stored value of 4 would give every amount in the grid four
		// decimals, both in the cells and in the column precision.
		Number GL_Param_CurrDecLen = getDbService().getNumberResult("select cast(cValue as int) from AOS_PREF_VALUE where cCode='A6_TX_TaxAmtDecLen'", new Object[0]);	
		//系统税额精度   默认2位小数
		int jingdu=2;
		if(GL_Param_CurrDecLen!=null){
			// Integer.valueOf works on the Number's text because the SQL cast yields a whole
			// number. A text with a decimal point would throw NumberFormatException here.
			jingdu=Integer.valueOf(GL_Param_CurrDecLen.toString());
		}
		// 创建表头
		createXListGrid(form, bus,jingdu);
		//查询数据并赋值
		List<Map> allValueList = getData(form, bus,jingdu);
		// The columns are defined and flushed first, and only then is the row list handed to the
		// widget. Each row map holds month values under the same ids the month columns were given,
		// namely iYear followed by the month number.
		form.updateWidgetValue("vatreportlist", allValueList);
	}
	
	/**查询数据
	 * @param form
	 * @param bus
	 * @return
	 */
	public List getData(AbstractForm form, DataMsgBus bus,int jingdu){
		//进项票分类
		List<String> inputTypeList = bus.getList("inputtype");
		
		//该list对象存放进项、销项的所有集合数据
		List allValueList = new ArrayList();
		
		//获取月初、月末时间段
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		//查询进项合计数据
		StringBuffer inputtypeString = new StringBuffer();
		
		//遍历进项发票分类信息,查询进项详细时候以月份为单位，按月份多个查询
		for(int i=0; i<inputTypeList.size(); i++){
			//获取当前发票分类
			String inputtype = inputTypeList.get(i);
			
			//查询该月进项信息
			List list = getInputInvoiceValue(inputtype,form,bus,false,jingdu);
			
			// Every call returns exactly two maps, the amount row and then the tax row. The grid
			// therefore shows the selected categories in list order, each as a pair.
			allValueList.addAll(list);
			// The codes are joined with commas for the combined query and for caculateVatAndRate;
			// for example, ["1","3"] becomes "1,3". With an empty list the string stays empty.
			if(i==0){
				inputtypeString.append(inputtype);
			}else{
				inputtypeString.append(",").append(inputtype);
			}
		}
		//如果进项分类大于一类，则显示总的合计信息（进项价税合计）
		if(inputTypeList.size()>1){
			//进项发票合计信息
			List hejilist = getInputInvoiceValueSum(inputtypeString.toString(), form, bus,true,jingdu);
			// The combined pair is added only when more than one category was chosen. It comes
			// from getInputInvoiceValueSum, whose first row adds tax to the net amount instead of
			// showing the net amount alone.
			allValueList.addAll(hejilist);
		}
		
		
		// The output block mirrors the input block. The final row order is: input pairs, the
		// optional input total pair, output pairs, the optional output total pair, then the three
		// computed rows. With input categories 1 and 2 and output category 0, that is 4 + 2 + 2 +
		// 0 + 3 = 11 rows.
		List<String> outputTypeList = bus.getList("outputtype");
		//查询销项合计数据
		StringBuffer outputtypeString = new StringBuffer();
		//遍历销项发票分类信息,查询销项详细时候以月份为单位，按月份多个查询
		for(int i=0; i<outputTypeList.size(); i++){
			//获取当前发票分类
			String outputtype = outputTypeList.get(i);
						
			//查询该月销项信息
			List list = getOutputInvoiceValue(outputtype,form,bus,false,jingdu);
					
			allValueList.addAll(list);
			if(i==0){
				outputtypeString.append(outputtype);
			}else{
				outputtypeString.append(",").append(outputtype);
			}
		}
		//如果销项分类大于一类，则显示总的合计信息（销项价税合计）
		if(outputTypeList.size()>1){
			//销项发票合计信息
			List hejilist = getOutputInvoiceValueSum(outputtypeString.toString(), form, bus,true,jingdu);
			allValueList.addAll(hejilist);
		}
		
		
		//计算应交增值税,收入额，税负
		List vatAndRateList = caculateVatAndRate(inputtypeString.toString(), outputtypeString.toString(), form, bus,jingdu);
		// The computed rows come last. An empty category list reaches caculateVatAndRate as an
		// empty string, which it turns into in(null), so that side's invoices count as zero.
		allValueList.addAll(vatAndRateList);
		return allValueList;
	}
	
	/**
	 * 创建表头
	 * @param form
	 * @param bus
	 */
	public void createXListGrid(AbstractForm form, DataMsgBus bus,int jingdu) {
		//创建表头
		MatrixCmd mc = form.getMatrixCmd("vatreportlist", bus);
		
		
		// The scale is passed to each numeric column as a string precision for FloatRender. The
		// displayed decimals therefore match the BigDecimal scale used when the rows are built.
		String inputFormat = String.valueOf(jingdu);
		
		// The item-name column is left aligned and, like every column here, not sortable. It shows
		// the citemname text that each data method sets on its rows.
		MCol cItemName = new MCol("vatreportlist","cItemName");
		cItemName.setLabel("项目");
		cItemName.setWidth("150px");
		cItemName.setAlign("left");
		cItemName.setSort("false");
		mc.defMCol(cItemName);
		
		// Year-total column, filled from each row's iyeartotle value.
		MCol iYearTotle = new MCol("vatreportlist","iYearTotle");
		iYearTotle.setLabel("本年累计");
		iYearTotle.setAlign("right");
		iYearTotle.setSort("false");
		iYearTotle.setRenderer("FloatRender");
		iYearTotle.setPrec(inputFormat);
		mc.defMCol(iYearTotle);
		
		// Monthly-average column, filled from imonthavg. The tax-burden row built in
		// caculateVatAndRate sets no imonthavg, so its cell stays empty.
		MCol iMonthAvg = new MCol("vatreportlist","iMonthAvg");
		iMonthAvg.setLabel("月平均");
		iMonthAvg.setAlign("right");
		iMonthAvg.setSort("false");
		iMonthAvg.setRenderer("FloatRender");
		iMonthAvg.setPrec(inputFormat);
		mc.defMCol(iMonthAvg);
		
		//起止年份月
		String iYear = bus.getString("iYear");
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		// Makes one column per month from iMonthLow to iMonthUper inclusive; when iMonthUper is
		// below iMonthLow, no month columns are made. The id is the year string with the month
		// number appended unpadded, so months 3 and 11 give the year followed by 3 and by 11.
		// These are the same keys every data method puts into its rows.
		for(int i = iMonthLow; i<=iMonthUper; i++){
			String colid = iYear+String.valueOf(i);
			MCol monthCol = new MCol("vatreportlist",colid);
			monthCol.setLabel(iYear+"年"+i+"月");
			monthCol.setAlign("right");
			monthCol.setSort("false");
			monthCol.setRenderer("FloatRender");
			monthCol.setPrec(inputFormat);
			mc.defMCol(monthCol);
		}
		
		// flush is called once, after all columns have been defined, so doSubmitAction pushes the
		// rows only after the full header has been sent.
		mc.flush();
	}
	
	/**获取进项统计数据(以月份为单位)
	 * @param inputType 进项发票分类
	 * @param form  页面
	 * @param bus  页面内容对象
	 * @param heji  是否合计查询  true:合计 false：不合计
	 * @return list<map> 
	 */
	public List getInputInvoiceValue(String inputType,AbstractForm form, DataMsgBus bus,boolean heji,int jingdu){
		
		//查询月份期间
		String iYear = checkInteger(bus.getString("iYear"));
		// iYear and inputType are pasted into the SQL unquoted, so both are checked as digits
		// first, and a bad value throws before any query runs. inputType may be a comma list,
		// which fits only the heji path that wraps it in in(...).
		inputType = checkIntegerList(inputType);
		// The same month pair bounds both the range query and the per-month loop below. Both
		// values are appended as plain ints.
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		//iNtaxAmount 无税金额 、iTaxAmount 税额
		//存放值集合
		//存放月平均及总的累计金额、月度合计数据
		//第一条放无税金额的list
		//第二条放税额的list
		//二者key相同，使用时注意区分及判断
		
		List valueList = new ArrayList();
		
		//增加查询条件(统计时间)
		StringBuffer conditionTotleString =	new StringBuffer();
		// Base filter shared by every input query: iStatus not '2', iCheckResult equal to 1, the
		// chosen year and the month range. Each optional filter below is appended only when its
		// bus value is neither null nor empty.
		conditionTotleString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(供应商)
		String cSupGUID = escapeSql(bus.getString("cSupGUID"));
		
				
		// The value is matched as a substring of supplier names in CM_Supplier through a subquery,
		// not compared with cSupGUID directly. Any quotes in it were already doubled by escapeSql.
		if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cSupTaxNo = escapeSql(bus.getString("cSupTaxNo"));
		
		
		// Input invoices match the taxpayer number anywhere in cSupTaxNo, with % on both sides.
		// The output methods instead use a prefix match on the decrypted number.
		if(cSupTaxNo!=null&&!cSupTaxNo.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
		}
		
		//增加查询条件(发票代码)
		String cInInvoiceCodeLow = escapeSql(bus.getString("cInInvoiceCodeLow"));
		String cInInvoiceCodeUper = escapeSql(bus.getString("cInInvoiceCodeUper"));
		
		
		// The between clause is always written, and a missing bound is replaced by the column
		// itself. With no bounds it becomes cInvoiceCode between cInvoiceCode and cInvoiceCode,
		// which every row passes except rows whose cInvoiceCode is NULL. Given bounds are quoted,
		// so codes compare as strings; for example, '9' sorts after '10'.
		conditionTotleString.append(" and cInvoiceCode between ");
		
		if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
			conditionTotleString.append("'").append(cInInvoiceCodeLow).append("'");
		}else{
			conditionTotleString.append(" cInvoiceCode ");
		}
		
		if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
			conditionTotleString.append(" and '").append(cInInvoiceCodeUper).append("'");
		}else{
			conditionTotleString.append(" and cInvoiceCode");
		}
		
		//增加查询条件(正负发票)
		String iRedInvo = checkInteger(bus.getString("iRedInvo"));
		
		// iRedInvo is compared as a number, which is why it was digit-checked above. An empty
		// value adds no condition, so invoices with any iRedInvo value stay in.
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			conditionTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
		
		// With heji false, inputType is a single code compared with =. With heji true, it is a
		// comma list placed inside in(...), for example in(1,2).
		if(!heji){
			//查询条件 (进项发票分类)
			conditionTotleString.append(" and iTaxInvoCat=").append(inputType);
		}else{
			conditionTotleString.append(" and iTaxInvoCat in(").append(inputType).append(")");
		}
		
		StringBuffer querryiNTaxAmountString = new StringBuffer();
		querryiNTaxAmountString.append("select sum(isnull(iNTaxAmount,0)+isnull(iTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice");		
		
		Map iNTaxAmountMap = new HashMap();
		Map iTaxAmountMap =  new HashMap();

		//查询本年累计无税金额、税额	
		Map valueMap = new HashMap();
		// The range totals go through EncryptService.query wrapped in an Eso. The loop keeps the
		// last row returned; if no row comes back, valueMap stays an empty map, so both totals
		// read as 0 below.
		Eso eso = new Eso(
				"select sum(isnull(iNTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice" 
						+ conditionTotleString, new Object[0]);
		EncryptService es  = new EncryptService();
		List<Map> list = es.query(getDbService(), eso);
		for (Map o : list) {
			valueMap = o;
		}
		
		//本年累计无税金额
		BigDecimal iNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//计算相差月份
		int iMonths  = iMonthUper-iMonthLow+1;
		//月平均无税金额
		BigDecimal iNTaxAmountMonthAvgBig = iNTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);
		
		//进项发票的  本年累计
		iNTaxAmountMap.put("iyeartotle", iNTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		// The average divides the range total by the month count (iMonthUper - iMonthLow + 1),
		// rounding half up to jingdu places. For months 1 to 3 and a total of 100, that is 100 / 3
		// = 33.33 at jingdu 2. When iMonthUper is one below iMonthLow the count is 0, and divide
		// throws ArithmeticException.
		iNTaxAmountMap.put("imonthavg", iNTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));
		
		
		//本年累计税额
		BigDecimal iTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		//月平均税额
		BigDecimal iTaxAmountMonthAvgBig = iTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);

		//进项发票的  本年累计
		iTaxAmountMap.put("iyeartotle", iTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		// The tax row gets the same two summary keys. Both maps use identical keys and are told
		// apart only by their position in the returned list.
		iTaxAmountMap.put("imonthavg", iTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));

		
		//查询各月无税金额和税额
		for(int i=iMonthLow;i<=iMonthUper;i++){
			// Each month repeats the full filter with iMonth=i in place of the range, at the cost
			// of one query per month. Months 1 to 12 mean 13 queries per call, counting the range
			// query.
			StringBuffer conditionMonthString =	new StringBuffer();
			// This clause must stay in step with the range clause above apart from the month
			// condition. Otherwise the monthly cells would stop adding up to the year total, apart
			// from rounding.
			conditionMonthString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth=").append(i);
			if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
				conditionMonthString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
			}
			if(cSupTaxNo!=null&&!cSupTaxNo.equalsIgnoreCase("")){
				conditionMonthString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
			}
			conditionMonthString.append(" and cInvoiceCode between ");
			if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
				conditionMonthString.append("'").append(cInInvoiceCodeLow).append("'");
			}else{
				conditionMonthString.append(" cInvoiceCode ");
			}
			
			if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
				conditionMonthString.append(" and '").append(cInInvoiceCodeUper).append("'");
			}else{
				conditionMonthString.append(" and cInvoiceCode");
			}
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			if(!heji){
				conditionMonthString.append(" and iTaxInvoCat=").append(inputType);
			}else{
				conditionMonthString.append(" and iTaxInvoCat in(").append(inputType).append(")");
			}
			//查询各月无税金额和税额
			Map monthMap = getDbService().getOneRecorder("select sum(isnull(iNTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice"+conditionMonthString.toString(), new Object[0]);
			//无税金额
			iNTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iNTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iNTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
			//税额
			iTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
		}
			
		//放入不同的map中， 区分不同的发票分类
		if(inputType.equalsIgnoreCase("1")){
			// Labels are chosen by the category codes 1 to 6. Any other code, or a comma list,
			// leaves citemname unset unless the heji block below sets it.
			iNTaxAmountMap.put("citemname", "进项专用发票无税金额");
			iTaxAmountMap.put("citemname", "进项专用发票税额");
		}
		if(inputType.equalsIgnoreCase("2")){
			iNTaxAmountMap.put("citemname", "进项普通发票无税金额");
			iTaxAmountMap.put("citemname", "进项普通发票税额");
		}
		if(inputType.equalsIgnoreCase("3")){
			iNTaxAmountMap.put("citemname", "进项运输发票无税金额");
			iTaxAmountMap.put("citemname", "进项运输发票税额");
		}
		if(inputType.equalsIgnoreCase("4")){
			iNTaxAmountMap.put("citemname", "进项农副产品收购凭证无税金额");
			iTaxAmountMap.put("citemname", "进项农副产品收购凭证税额");
		}
		if(inputType.equalsIgnoreCase("5")){
			iNTaxAmountMap.put("citemname", "进项海关完税凭证无税金额");
			iTaxAmountMap.put("citemname", "进项海关完税凭证税额");
		}
		if(inputType.equalsIgnoreCase("6")){
			iNTaxAmountMap.put("citemname", "进项废旧物资发票无税金额");
			iTaxAmountMap.put("citemname", "进项废旧物资发票税额");
		}
		if(heji){
			//进项发票合计
			iNTaxAmountMap.put("citemname", "进项价税合计");
			// On the combined path the label is overwritten whatever the code was, so a total row
			// always carries the total names.
			iTaxAmountMap.put("citemname", "进项税额合计");
			
			// Inline style for the total rows, a background colour and bold text, passed through
			// the row map under the _style key.
			iNTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
			iTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
		}
			
		// The amount row goes first and the tax row second; getData appends them in this order, so
		// the pair must not be swapped.
		valueList.add(iNTaxAmountMap);
		valueList.add(iTaxAmountMap);
		
		return valueList;
	}
	
	/**获取进项统计合计数据(按月份为单位)
	 * @param inputType 发票分类
	 * @param form
	 * @param bus 页面内容对象
	 * @param heji  是否合计查询  true:合计  false:不合计
	 * @return list<map>
	 */
	public List getInputInvoiceValueSum(String inputType,AbstractForm form, DataMsgBus bus,boolean heji,int jingdu){
		
		//查询月份期间
		String iYear = checkInteger(bus.getString("iYear"));
		// Same validation as the per-category method. Here inputType is normally the comma list
		// joined in getData, for example "1,2".
		inputType = checkIntegerList(inputType);
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		//对应iNtaxAmount 无税金额 、iTaxAmount 税额
		//存放值集合
		List valueList = new ArrayList();
		
		//增加查询条件(统计时间)
		StringBuffer conditionTotleString =	new StringBuffer();
		// The filters are built exactly as in getInputInvoiceValue. The difference lies in the
		// selected amounts, where the first column sums net amount plus tax.
		conditionTotleString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(供应商)
		String cSupGUID = escapeSql(bus.getString("cSupGUID"));
		
				
		if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cSupTaxNo = escapeSql(bus.getString("cSupTaxNo"));
		
		
		if(cSupTaxNo!=null&&!cSupTaxNo.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
		}
		
		//增加查询条件(发票代码)
		String cInInvoiceCodeLow = escapeSql(bus.getString("cInInvoiceCodeLow"));
		String cInInvoiceCodeUper = escapeSql(bus.getString("cInInvoiceCodeUper"));
		
		
		conditionTotleString.append(" and cInvoiceCode between ");
		
		if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
			conditionTotleString.append("'").append(cInInvoiceCodeLow).append("'");
		}else{
			conditionTotleString.append(" cInvoiceCode ");
		}
		
		if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
			conditionTotleString.append(" and '").append(cInInvoiceCodeUper).append("'");
		}else{
			conditionTotleString.append(" and cInvoiceCode");
		}
		
		//增加查询条件(正负发票)
		String iRedInvo = checkInteger(bus.getString("iRedInvo"));
		
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			conditionTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
		
		if(!heji){
			//查询条件 (进项发票分类)
			conditionTotleString.append(" and iTaxInvoCat=").append(inputType);
		}else{
			conditionTotleString.append(" and iTaxInvoCat in(").append(inputType).append(")");
		}
		
		StringBuffer querryiNTaxAmountString = new StringBuffer();
		querryiNTaxAmountString.append("select sum(isnull(iNTaxAmount,0)+isnull(iTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice");		
		
		Map iNTaxAmountMap = new HashMap();
		Map iTaxAmountMap =  new HashMap();

		//查询本年累计价税合计、税额	
		Map valueMap = new HashMap();
		// The first total is sum(net + tax) over matching rows, each side wrapped in isnull so a
		// NULL amount counts as 0. A row with net 100 and tax 13 adds 113 to iNTaxAmount and 13 to
		// iTaxAmount.
		Eso eso = new Eso(
				"select sum(isnull(iNTaxAmount,0)+isnull(iTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice" 
						+ conditionTotleString, new Object[0]);
		EncryptService es  = new EncryptService();
		List<Map> list = es.query(getDbService(), eso);
		for (Map o : list) {
			valueMap = o;
		}
		
		//本年累计无税金额  +  本年累计  税额
		BigDecimal iNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//计算相差月份
		int iMonths  = iMonthUper-iMonthLow+1;
		//月平均价税合计
		BigDecimal iNTaxAmountMonthAvgBig = iNTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);
		
		//进项发票的  本年累计
		iNTaxAmountMap.put("iyeartotle", iNTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		// The gross figure is averaged over the same month count: 339 over 3 months at jingdu 2
		// gives 113.00.
		iNTaxAmountMap.put("imonthavg", iNTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));
		
		
		//本年累计税额
		BigDecimal iTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		//月平均税额
		BigDecimal iTaxAmountMonthAvgBig = iTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);

		//进项发票的  本年累计
		iTaxAmountMap.put("iyeartotle", iTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		iTaxAmountMap.put("imonthavg", iTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));

		
		//查询各月价税合计和税额
		for(int i=iMonthLow;i<=iMonthUper;i++){
			StringBuffer conditionMonthString =	new StringBuffer();
			// Mirrors the range clause except for iMonth=i, so the monthly gross amounts add up to
			// the range total before rounding.
			conditionMonthString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth=").append(i);
			if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
				conditionMonthString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
			}
			if(cSupTaxNo!=null&&!cSupTaxNo.equalsIgnoreCase("")){
				conditionMonthString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
			}
			conditionMonthString.append(" and cInvoiceCode between ");
			if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
				conditionMonthString.append("'").append(cInInvoiceCodeLow).append("'");
			}else{
				conditionMonthString.append(" cInvoiceCode ");
			}
			
			if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
				conditionMonthString.append(" and '").append(cInInvoiceCodeUper).append("'");
			}else{
				conditionMonthString.append(" and cInvoiceCode");
			}
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			if(!heji){
				conditionMonthString.append(" and iTaxInvoCat=").append(inputType);
			}else{
				conditionMonthString.append(" and iTaxInvoCat in(").append(inputType).append(")");
			}
			//查询各月价税合计和税额
			Map monthMap = getDbService().getOneRecorder("select sum(isnull(iNTaxAmount,0)+isnull(iTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice"+conditionMonthString.toString(), new Object[0]);
			//价税合计
			iNTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iNTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iNTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
			//税额
			iTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
		}
			
		//放入不同的map中， 区分不同的发票分类
		if(inputType.equalsIgnoreCase("1")){
			// getData calls this method only with heji true and a joined list. When the list holds
			// two or more codes, none of these single-code labels match and the heji block names
			// the rows. They would apply only if a caller passed a single code.
			iNTaxAmountMap.put("citemname", "进项专用发票无税金额");
			iTaxAmountMap.put("citemname", "进项专用发票税额");
		}
		if(inputType.equalsIgnoreCase("2")){
			iNTaxAmountMap.put("citemname", "进项普通发票无税金额");
			iTaxAmountMap.put("citemname", "进项普通发票税额");
		}
		if(inputType.equalsIgnoreCase("3")){
			iNTaxAmountMap.put("citemname", "进项运输发票无税金额");
			iTaxAmountMap.put("citemname", "进项运输发票税额");
		}
		if(inputType.equalsIgnoreCase("4")){
			iNTaxAmountMap.put("citemname", "进项农副产品收购凭证无税金额");
			iTaxAmountMap.put("citemname", "进项农副产品收购凭证税额");
		}
		if(inputType.equalsIgnoreCase("5")){
			iNTaxAmountMap.put("citemname", "进项海关完税凭证无税金额");
			iTaxAmountMap.put("citemname", "进项海关完税凭证税额");
		}
		if(inputType.equalsIgnoreCase("6")){
			iNTaxAmountMap.put("citemname", "进项废旧物资发票无税金额");
			iTaxAmountMap.put("citemname", "进项废旧物资发票税额");
		}
		if(heji){
			//进项发票合计
			iNTaxAmountMap.put("citemname", "进项价税合计");
			iTaxAmountMap.put("citemname", "进项税额合计");
			
			// Highlight style for the total rows, the same as on the per-category path.
			iNTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
			iTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
		}
			
		// Gross row first, tax row second.
		valueList.add(iNTaxAmountMap);
		valueList.add(iTaxAmountMap);
		
		return valueList;
	}
	
	/**获取销项统计数据(按月份为单位进行统计)
	 * @param inputType 发票分类
	 * @param form 页面
	 * @param bus 页面内容对象
	 * @param heji  是否是统计合计，true：统计合计数据   false：非合计
	 * @return list<Map> 
	 */
	public List getOutputInvoiceValue(String inputType,AbstractForm form, DataMsgBus bus,boolean heji,int jingdu){
		
		//查询月份期间
		String iYear = checkInteger(bus.getString("iYear"));
		// The caller passes output category codes through the parameter named inputType.
		inputType = checkIntegerList(inputType);
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		//对应iNtaxAmount 无税金额 、iTaxAmount 税额
		//存放值集合
		List valueList = new ArrayList();
		
		//增加查询条件(统计时间)
		StringBuffer conditionTotleString =	new StringBuffer();
		// Output base filter: iStatus not '2', the year and the month range. Unlike the input
		// queries, it has no iCheckResult condition.
		conditionTotleString.append(" where TX_OutputVATInvoice.iStatus!='2' and  iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(客户)
		String cCustGUID = escapeSql(bus.getString("cCustGUID"));
		
		if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
			// Customer names in CM_customer are matched by substring through a subquery.
			conditionTotleString.append(" and cCustGUID in(select cGUID from CM_customer where cName like '%").append(cCustGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cCustTaxNo = escapeSql(bus.getString("cCustTaxNo"));
		
		
		if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
			// The tax number column is decrypted with DecryptByKey and cast to text before a
			// prefix match ('value%'), so a partial number must be given from its start.
			// DecryptByKey yields NULL when the key is not open in the session, and such rows then
			// match nothing.
			conditionTotleString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
		}
		
		//增加查询条件(发票代码)
		String cOutInvoiceCodeLow = escapeSql(bus.getString("cOutInvoiceCodeLow"));
		String cOutInvoiceCodeUper = escapeSql(bus.getString("cOutInvoiceCodeUper"));
		
		// Same code-range rule as on the input side: an empty bound falls back to the column
		// itself.
		conditionTotleString.append(" and cInvoiceCode between ");
		
		if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
			conditionTotleString.append("'").append(cOutInvoiceCodeLow).append("'");
		}else{
			conditionTotleString.append(" cInvoiceCode ");
		}
		
		if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
			conditionTotleString.append(" and '").append(cOutInvoiceCodeUper).append("'");
		}else{
			conditionTotleString.append(" and  cInvoiceCode ");
		}
		
		//增加查询条件(正负发票)
		String iRedInvo = checkInteger(bus.getString("iRedInvo"));
		
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			conditionTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
		
		if(!heji){
			//查询条件 (销项发票分类)
			conditionTotleString.append(" and iTaxInvoCat=").append(inputType);
		}else{
			conditionTotleString.append(" and iTaxInvoCat in(").append(inputType).append(")");
		}
		
		StringBuffer querryiNTaxAmountString = new StringBuffer();
		querryiNTaxAmountString.append("select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),8)+isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice ");		
		
		Map iNTaxAmountMap = new HashMap();
		Map iTaxAmountMap =  new HashMap();

		//查询本年累计无税金额、税额	
		Map valueMap = new HashMap();
		// The amounts are stored encrypted. Each one is decrypted, cast to varchar and then to
		// numeric(38, jingdu) row by row before summing. isnull turns rows that fail to decrypt
		// into 0.
		Eso eso = new Eso(
				"select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice " 
						+ conditionTotleString, new Object[0]);
		EncryptService es  = new EncryptService();
		List<Map> list = es.query(getDbService(), eso);
		for (Map o : list) {
			valueMap = o;
		}
		
		//本年累计无税金额
		BigDecimal iNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//计算相差月份
		int iMonths  = iMonthUper-iMonthLow+1;
		//月平均无税金额
		BigDecimal iNTaxAmountMonthAvgBig = iNTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);
		
		//销项发票的  本年累计
		iNTaxAmountMap.put("iyeartotle", iNTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		// Summary keys are filled as on the input side. Here iNTaxAmount is the net amount only,
		// not net plus tax.
		iNTaxAmountMap.put("imonthavg", iNTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));
		
		
		//本年累计税额
		BigDecimal iTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		//月平均税额
		BigDecimal iTaxAmountMonthAvgBig = iTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);

		//销项发票的  本年累计
		iTaxAmountMap.put("iyeartotle", iTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		iTaxAmountMap.put("imonthavg", iTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));

		
		//查询各月无税金额和税额
		for(int i=iMonthLow;i<=iMonthUper;i++){
			StringBuffer conditionMonthString =	new StringBuffer();
			// Month clause. Apart from iMonth=i it must match the range clause, or the month cells
			// would not add up to the total.
			conditionMonthString.append(" where TX_OutputVATInvoice.iStatus!='2' and iYear="+iYear).append(" and iMonth=").append(i);
			if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
				conditionMonthString.append(" and cCustGUID in(select cGUID from cm_customer where cName like '%").append(cCustGUID).append("%')");
			}
			if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
				conditionMonthString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
			}
			conditionMonthString.append(" and cInvoiceCode between ");
			if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
				conditionMonthString.append("'").append(cOutInvoiceCodeLow).append("'");
			}else{
				conditionMonthString.append(" cInvoiceCode ");
			}
			
			if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
				conditionMonthString.append(" and '").append(cOutInvoiceCodeUper).append("'");
			}else{
				conditionMonthString.append(" and cInvoiceCode");
			}
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			if(!heji){
				conditionMonthString.append(" and iTaxInvoCat=").append(inputType);
			}else{
				conditionMonthString.append(" and iTaxInvoCat in(").append(inputType).append(")");
			}
			//查询各月无税金额和税额
			Map monthMap = new HashMap();
			// The monthly figures also go through EncryptService.query, using the same
			// decrypt-and-cast sums as the range query. The es instance created for the range
			// query is reused, and the last row returned replaces the empty monthMap.
			Eso monthEso = new Eso(
					"select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice " 
							+ conditionMonthString.toString(), new Object[0]);
			List<Map> monthList = es.query(getDbService(), monthEso);
			for (Map monthRow : monthList) {
				monthMap = monthRow;
			}			
		
			//无税金额
			iNTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iNTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iNTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
			//税额
			iTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
		}
			
		//放入不同的map中， 区分不同的发票分类
		if(inputType.equalsIgnoreCase("0")){
			// Output codes differ from input codes: 0, 2 and 1 select the labels here. Any other
			// code leaves citemname unset unless heji sets it.
			iNTaxAmountMap.put("citemname", "销项专用发票无税金额");
			iTaxAmountMap.put("citemname", "销项专用发票税额");
		}
		if(inputType.equalsIgnoreCase("2")){
			iNTaxAmountMap.put("citemname", "销项普通发票无税金额");
			iTaxAmountMap.put("citemname", "销项普通发票税额");
		}
		if(inputType.equalsIgnoreCase("1")){
			iNTaxAmountMap.put("citemname", "销项废旧物资发票无税金额");
			iTaxAmountMap.put("citemname", "销项废旧物资发票税额");
		}
		if(heji){
			//销项发票合计
			iNTaxAmountMap.put("citemname", "销项价税合计");
			iTaxAmountMap.put("citemname", "销项税额合计");
			
			// Highlight style for the total rows.
			iNTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
			iTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
		}
			
		
		// Net-amount row first, tax row second.
		valueList.add(iNTaxAmountMap);
		valueList.add(iTaxAmountMap);
		
		return valueList;
	}
	
	/**获取销项统计合计数据(按月份为单位)
	 * @param inputType 销项发票分类
	 * @param form 
	 * @param bus
	 * @param heji  是否合计查询
	 * @return List<Map>
	 */
	public List getOutputInvoiceValueSum(String inputType,AbstractForm form, DataMsgBus bus,boolean heji,int jingdu){
		
		//查询月份期间
		String iYear = checkInteger(bus.getString("iYear"));
		// getData calls this method with heji true and the joined output codes, for example "0,2".
		inputType = checkIntegerList(inputType);
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		//对应iNtaxAmount 无税金额 、iTaxAmount 税额
		//存放值集合
		List valueList = new ArrayList();
		
		//增加查询条件(统计时间)
		StringBuffer conditionTotleString =	new StringBuffer();
		// Same output filter as getOutputInvoiceValue; only the summed expression differs.
		conditionTotleString.append(" where TX_OutputVATInvoice.iStatus!='2' and  iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(客户)
		String cCustGUID = escapeSql(bus.getString("cCustGUID"));
		
		if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
			conditionTotleString.append(" and cCustGUID in(select cGUID from CM_customer where cName like '%").append(cCustGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cCustTaxNo = escapeSql(bus.getString("cCustTaxNo"));
		
		
		if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
			conditionTotleString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
		}
		
		//增加查询条件(发票代码)
		String cOutInvoiceCodeLow = escapeSql(bus.getString("cOutInvoiceCodeLow"));
		String cOutInvoiceCodeUper = escapeSql(bus.getString("cOutInvoiceCodeUper"));
		
		conditionTotleString.append(" and cInvoiceCode between ");
		
		if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
			conditionTotleString.append("'").append(cOutInvoiceCodeLow).append("'");
		}else{
			conditionTotleString.append(" cInvoiceCode ");
		}
		
		if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
			conditionTotleString.append(" and '").append(cOutInvoiceCodeUper).append("'");
		}else{
			conditionTotleString.append(" and  cInvoiceCode ");
		}
		
		//增加查询条件(正负发票)
		String iRedInvo = checkInteger(bus.getString("iRedInvo"));
		
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			conditionTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
		
		if(!heji){
			//查询条件 (发票分类)
			conditionTotleString.append(" and iTaxInvoCat=").append(inputType);
		}else{
			conditionTotleString.append(" and iTaxInvoCat in(").append(inputType).append(")");
		}
		
		StringBuffer querryiNTaxAmountString = new StringBuffer();
		querryiNTaxAmountString.append("select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),8)+isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice ");		
		
		Map iNTaxAmountMap = new HashMap();
		Map iTaxAmountMap =  new HashMap();

		//查询本年累计价税合计、税额	
		Map valueMap = new HashMap();
		// Gross total per matching row: the decrypted net plus the decrypted tax, each defaulting
		// to 0 when NULL, summed over the range. iTaxAmount is the decrypted tax alone, so gross
		// 1130 with tax 130 means a net of 1000.
		Eso eso = new Eso(
				"select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)+isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as "
						+ "iTaxAmount from TX_OutputVATInvoice " 
						+ conditionTotleString, new Object[0]);
		EncryptService es  = new EncryptService();
		List<Map> list = es.query(getDbService(), eso);
		for (Map o : list) {
			valueMap = o;
		}
		
		//本年累计无税金额  +  本年累计  税额
		BigDecimal iNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//计算相差月份
		int iMonths  = iMonthUper-iMonthLow+1;
		//月平均价税合计
		BigDecimal iNTaxAmountMonthAvgBig = iNTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);
		
		//销项发票的  本年累计
		iNTaxAmountMap.put("iyeartotle", iNTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		// The gross figure is averaged over the same month count as every other row.
		iNTaxAmountMap.put("imonthavg", iNTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));
		
		
		//本年累计税额
		BigDecimal iTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		//月平均税额
		BigDecimal iTaxAmountMonthAvgBig = iTaxAmountYearBigdecimal.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP);

		//销项发票的  本年累计
		iTaxAmountMap.put("iyeartotle", iTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
		iTaxAmountMap.put("imonthavg", iTaxAmountMonthAvgBig.setScale(jingdu, RoundingMode.HALF_UP));

		
		//查询各月价税合计和税额
		for(int i=iMonthLow;i<=iMonthUper;i++){
			StringBuffer conditionMonthString =	new StringBuffer();
			// Month clause. It must match the range clause apart from iMonth=i.
			conditionMonthString.append(" where TX_OutputVATInvoice.iStatus!='2' and iYear="+iYear).append(" and iMonth=").append(i);
			if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
				conditionMonthString.append(" and cCustGUID in(select cGUID from cm_customer where cName like '%").append(cCustGUID).append("%')");
			}
			if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
				conditionMonthString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
			}
			conditionMonthString.append(" and cInvoiceCode between ");
			if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
				conditionMonthString.append("'").append(cOutInvoiceCodeLow).append("'");
			}else{
				conditionMonthString.append(" cInvoiceCode ");
			}
			
			if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
				conditionMonthString.append(" and '").append(cOutInvoiceCodeUper).append("'");
			}else{
				conditionMonthString.append(" and cInvoiceCode");
			}
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			if(!heji){
				conditionMonthString.append(" and iTaxInvoCat=").append(inputType);
			}else{
				conditionMonthString.append(" and iTaxInvoCat in(").append(inputType).append(")");
			}
			//查询各月价税合计和税额
			Map monthMap = new HashMap();
			// Monthly gross and tax, decrypted and summed the same way as the range query, through
			// the shared es instance.
			Eso monthEso = new Eso(
					"select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)+isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount "
							+ ",sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice " 
							+ conditionMonthString.toString(), new Object[0]);
			List<Map> monthList = es.query(getDbService(), monthEso);
			for (Map monthRow : monthList) {
				monthMap = monthRow;
			}			
		
			//价税合计
			iNTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iNTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iNTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
			//税额
			iTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iTaxAmount")==null?new BigDecimal(0).setScale(jingdu, RoundingMode.HALF_UP):new BigDecimal((monthMap.get("iTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
		}
			
		//放入不同的map中，区分不同的发票分类
		if(inputType.equalsIgnoreCase("0")){
			// Output labels by single code. A joined list of two or more codes matches none, so
			// the heji block below names the rows.
			iNTaxAmountMap.put("citemname", "销项专用发票无税金额");
			iTaxAmountMap.put("citemname", "销项专用发票税额");
		}
		if(inputType.equalsIgnoreCase("2")){
			iNTaxAmountMap.put("citemname", "销项普通发票无税金额");
			iTaxAmountMap.put("citemname", "销项普通发票税额");
		}
		if(inputType.equalsIgnoreCase("1")){
			iNTaxAmountMap.put("citemname", "销项废旧物资发票无税金额");
			iTaxAmountMap.put("citemname", "销项废旧物资发票税额");
		}
		if(heji){
			//销项发票合计
			iNTaxAmountMap.put("citemname", "销项价税合计");
			iTaxAmountMap.put("citemname", "销项税额合计");
			
			// Highlight style for the total rows.
			iNTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
			iTaxAmountMap.put("_style", "background-color:#ffffcc;font-weight:bold");
		}
			
		
		// Gross row first, tax row second.
		valueList.add(iNTaxAmountMap);
		valueList.add(iTaxAmountMap);
		
		return valueList;
	}
	
	/**计算应交增值税(月和本年累计)
	 *  inputTypeString  用于查询进项发票时的发票分类条件
	 *  outputTypeString  用于查询销项发票时的发票分类条件
	 * @return
	 */
	public List caculateVatAndRate(String inputTypeString,String outputTypeString,AbstractForm form, DataMsgBus bus,int jingdu){
		//查询月份期间
		String iYear = checkInteger(bus.getString("iYear"));
		// Both lists are digit-checked before being placed inside in(...).
		inputTypeString = checkIntegerList(inputTypeString);
		outputTypeString = checkIntegerList(outputTypeString);
		//未选择分类时使用in(null)，不匹配任何发票
		if("".equals(inputTypeString)){
			// An empty selection becomes the literal null, so in(null) matches no row and that
			// side's sums come back NULL, which is read as 0 below. For example, with no output
			// categories the output tax is 0, so the VAT row clamps to 0.
			inputTypeString = "null";
		}
		if("".equals(outputTypeString)){
			outputTypeString = "null";
		}
		int iMonthLow = bus.getInteger("iMonthLow");
		int iMonthUper = bus.getInteger("iMonthUper");
		
		
		//对应iNtaxAmount 无税金额 、iTaxAmount 税额
		//存放值集合
		List valueList = new ArrayList();
		
		/*********************查询本年累计  进项税额 **********************************************/		
		//增加查询条件(统计时间)
		StringBuffer conditionTotleString =	new StringBuffer();
		// Range filter for the input side. It has the same conditions as getInputInvoiceValue but
		// always uses the in(...) form with every selected input category.
		conditionTotleString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(供应商)
		String cSupGUID = escapeSql(bus.getString("cSupGUID"));
		
				
		if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cSupTaxNo = escapeSql(bus.getString("cSupTaxNo"));
		
		
		if(cSupTaxNo!=null&&!cSupTaxNo.equalsIgnoreCase("")){
			conditionTotleString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
		}
		
		//增加查询条件(发票代码)
		String cInInvoiceCodeLow = escapeSql(bus.getString("cInInvoiceCodeLow"));
		String cInInvoiceCodeUper = escapeSql(bus.getString("cInInvoiceCodeUper"));
		
		
		conditionTotleString.append(" and cInvoiceCode between ");
		
		if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
			conditionTotleString.append("'").append(cInInvoiceCodeLow).append("'");
		}else{
			conditionTotleString.append(" cInvoiceCode ");
		}
		
		if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
			conditionTotleString.append(" and '").append(cInInvoiceCodeUper).append("'");
		}else{
			conditionTotleString.append(" and cInvoiceCode");
		}
		
		//增加查询条件(正负发票)
		String iRedInvo = checkInteger(bus.getString("iRedInvo"));
		
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			conditionTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
		
		//查询条件 (进项发票分类)
		conditionTotleString.append(" and iTaxInvoCat in(").append(inputTypeString).append(")");		
		
		//查询进项无税金额和税额
		StringBuffer querryiNTaxAmountString = new StringBuffer();
		// Input amounts are read directly, without decryption, unlike the output table.
		querryiNTaxAmountString.append("select sum(isnull(iNTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice");		
		
		Map iNTaxAmountMap = new HashMap();
		Map iTaxAmountMap =  new HashMap();

		//查询本年累计无税金额、税额	
		Map valueMap = getDbService().getOneRecorder(querryiNTaxAmountString.append(conditionTotleString).toString(), new Object[0]);
		
		//本年累计无税金额
		BigDecimal iInputNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//计算相差月份
		int iMonths  = iMonthUper-iMonthLow+1;
		//本年累计税额
		BigDecimal iInputTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		/**********************查询本年累计  进项税额****************************************/
		
		
		/*******************查询本年累计  销项税额*****************************************/
		
		//增加查询条件(统计时间)
		StringBuffer conditionOututTotleString =	new StringBuffer();
		// Range filter for the output side, with the customer, tax-number, code-range and
		// red-invoice filters taken from the same bus fields as the output methods.
		conditionOututTotleString.append(" where TX_OutputVATInvoice.iStatus!='2' and iYear="+iYear).append(" and iMonth between ").append(iMonthLow).append(" and ").append(iMonthUper);
		
		
		//增加查询条件(客户)
		String cCustGUID = escapeSql(bus.getString("cCustGUID"));
						
		if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
			conditionOututTotleString.append(" and cCustGUID in(select cGUID from CM_customer where cName like '%").append(cCustGUID).append("%')");
		}
		//增加查询条件(纳税人识别号)
		String cCustTaxNo = escapeSql(bus.getString("cCustTaxNo"));
			
			
		if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
			conditionOututTotleString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
		}
			
		//增加查询条件(发票代码)
		String cOutInvoiceCodeLow = escapeSql(bus.getString("cOutInvoiceCodeLow"));
		String cOutInvoiceCodeUper = escapeSql(bus.getString("cOutInvoiceCodeUper"));
		
		
		conditionOututTotleString.append(" and cInvoiceCode between ");
		
		if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
			conditionOututTotleString.append("'").append(cOutInvoiceCodeLow).append("'");
		}else{
			conditionOututTotleString.append(" cInvoiceCode ");
		}
		
		if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
			conditionOututTotleString.append(" and '").append(cOutInvoiceCodeUper).append("'");
		}else{
			conditionOututTotleString.append(" and cInvoiceCode");
		}
		
		
		//增加查询条件(正负发票)
		if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
			// The same digit-checked iRedInvo value filters both the input and the output tables.
			conditionOututTotleString.append(" and iRedInvo=").append(iRedInvo);
		}
			
		//查询条件 (销项发票分类)
		conditionOututTotleString.append(" and iTaxInvoCat in(").append(outputTypeString).append(")");		
			
		//查询销项无税金额 和 税额
		StringBuffer querryoutputiNTaxAmountString = new StringBuffer();
		// The output range query sums the decrypted net amount and the decrypted tax separately.
		// Gross income for the range is formed later in Java.
		querryoutputiNTaxAmountString.append("select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice ");		
		
		String outputYearSql = querryoutputiNTaxAmountString.append(conditionOututTotleString).toString();
		// valueMap is replaced by a fresh map first. If the output query returns no row, the input
		// figures read above therefore cannot stand in for the output totals, and both read as 0.
		valueMap =  new HashMap();
		
		Eso yearEso = new Eso(
				outputYearSql, new Object[0]);
		EncryptService es  = new EncryptService();
		List<Map> yearList = es.query(getDbService(), yearEso);
		for (Map o : yearList) {
			valueMap = o;
		}
		
		//销项本年累计无税金额
		BigDecimal iOutputNTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iNTaxAmount")==null?"0":valueMap.get("iNTaxAmount").toString());
		//销项本年累计税额
		BigDecimal iOutputTaxAmountYearBigdecimal = new BigDecimal(valueMap.get("iTaxAmount")==null?"0":valueMap.get("iTaxAmount").toString());
		/*******************查询本年累计  销项税额*****************************************/
		
		
		//存放月及累计增值税数据
		Map vatMap = new HashMap();
		//年度月度增值税（收入额数据）
		Map receivingMap = new HashMap();
		//年度月度增值税税负（税负率）
		Map rateMap = new HashMap();
			
		
		//计算本年累计增值税数据
		BigDecimal vatValue = iOutputTaxAmountYearBigdecimal.subtract(iInputTaxAmountYearBigdecimal);
		// VAT for the range is output tax minus input tax, clamped at zero. Output 30 and input 45
		// give -15, which is stored as 0; output 45 and input 30 give 15.
		if(vatValue.compareTo(new BigDecimal(0))<=0){
			vatValue =new BigDecimal("0");
		}
		vatMap.put("citemname", "应交增值税");
		vatMap.put("iyeartotle", vatValue.setScale(jingdu, RoundingMode.HALF_UP));
		// The monthly average of the clamped VAT divides by the same month count as the other
		// rows, rounding half up to jingdu places.
		vatMap.put("imonthavg", vatValue.divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP));
				
		//收入额
		receivingMap.put("citemname", "收入额");
		// Income for the range is output net plus output tax; for example, 1000 + 130 = 1130. The
		// average divides that gross figure by the month count.
		receivingMap.put("iyeartotle", iOutputNTaxAmountYearBigdecimal.add(iOutputTaxAmountYearBigdecimal).setScale(jingdu, RoundingMode.HALF_UP));
		receivingMap.put("imonthavg", iOutputNTaxAmountYearBigdecimal.add(iOutputTaxAmountYearBigdecimal).divide(new BigDecimal(iMonths),jingdu,RoundingMode.HALF_UP));
			
		//计算税负(本年度累计)
		//字段名称
		rateMap.put("citemname", "税负(%)");
		BigDecimal rate;
		//无税金额累计>0
		if(iOutputNTaxAmountYearBigdecimal.compareTo(new BigDecimal(0))>0){
			// The range tax burden divides the clamped VAT by the output net amount at 6 decimals
			// and then multiplies by 100. VAT 130 on a net of 1000 gives 0.130000 × 100 =
			// 13.000000, stored as 13.00. A zero or negative net total gives 0 instead of
			// dividing.
			rate = vatValue.divide(iOutputNTaxAmountYearBigdecimal,6,RoundingMode.HALF_UP).multiply(new BigDecimal(100));			
		}else{
			rate = new BigDecimal(0);
		}
		// This row receives no imonthavg key, so its monthly-average cell stays empty.
		rateMap.put("iyeartotle",  rate.setScale(jingdu, RoundingMode.HALF_UP));
			
			
		
		//月度数据
		for(int i=iMonthLow;i<=iMonthUper;i++){
			
			/******************按月 查询进项无税金额和税额**************************/
			//增加查询条件(统计时间)
			StringBuffer conditionInputMonthString =	new StringBuffer();
			// From here on, the variables named ...YearBigdecimal are reused to hold one month's
			// figures, so the range rows must already be complete before this loop. The input side
			// filters as in the range query but with iMonth=i, and is read through getOneRecorder.
			conditionInputMonthString.append(" where TX_InputVATInvoice.iStatus !='2' and TX_InputVATInvoice.iCheckResult = 1 and  iYear="+iYear).append(" and iMonth=").append(i);
			//增加查询条件(供应商)
			if(cSupGUID!=null&&!cSupGUID.equalsIgnoreCase("")){
				conditionInputMonthString.append(" and cSupGUID in(select cGUID from CM_Supplier where cName like '%").append(cSupGUID).append("%')");
			}
			//增加查询条件(纳税人识别号)
			if(cSupTaxNo!=null && !cSupTaxNo.equalsIgnoreCase("")){
				conditionInputMonthString.append(" and cSupTaxNo like '%").append(cSupTaxNo).append("%'");
			}
			conditionInputMonthString.append(" and cInvoiceCode between ");
			if(cInInvoiceCodeLow!=null&&!cInInvoiceCodeLow.equalsIgnoreCase("")){
				conditionInputMonthString.append("'").append(cInInvoiceCodeLow).append("'");
			}else{
				conditionInputMonthString.append(" cInvoiceCode ");
			}
			
			if(cInInvoiceCodeUper!=null&&!cInInvoiceCodeUper.equalsIgnoreCase("")){
				conditionInputMonthString.append(" and '").append(cInInvoiceCodeUper).append("'");
			}else{
				conditionInputMonthString.append(" and cInvoiceCode");
			}
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionInputMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			//查询条件 (进项发票分类)
			conditionInputMonthString.append(" and iTaxInvoCat in(").append(inputTypeString).append(")");
			//查询各月无税金额和税额
			Map monthMap = getDbService().getOneRecorder("select sum(isnull(iNTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_InputVATInvoice"+conditionInputMonthString.toString(), new Object[0]);
			//无税金额
			iInputNTaxAmountYearBigdecimal = new BigDecimal(monthMap.get("iNTaxAmount")==null?"0":monthMap.get("iNTaxAmount").toString());
			//税额
			iInputTaxAmountYearBigdecimal = new BigDecimal(monthMap.get("iTaxAmount")==null?"0":monthMap.get("iTaxAmount").toString());
			/******************按月 查询进项无税金额和税额**************************/
			
			
			/*********************按月 查询销项无税金额和税额*****************************/
			//增加查询条件(统计时间)
			StringBuffer conditionOutputMonthString =	new StringBuffer();
			// Output month filter. The month query below sums gross (net plus tax) into
			// iNTaxAmount, unlike the range query, which sums the net amount alone.
			conditionOutputMonthString.append(" where TX_OutputVATInvoice.iStatus!='2' and iYear="+iYear).append(" and iMonth=").append(i);
			if(cCustGUID!=null&&!cCustGUID.equalsIgnoreCase("")){
				conditionOutputMonthString.append(" and cCustGUID in(select cGUID from cm_customer where cName like '%").append(cCustGUID).append("%')");
			}
			if(cCustTaxNo!=null&&!cCustTaxNo.equalsIgnoreCase("")){
				conditionOutputMonthString.append(" and cast(DecryptByKey(cCustTaxNo)AS varchar(max)) like '").append(cCustTaxNo).append("%'");
			}
				
			conditionOutputMonthString.append(" and cInvoiceCode between ");
			if(cOutInvoiceCodeLow!=null&&!cOutInvoiceCodeLow.equalsIgnoreCase("")){
				conditionOutputMonthString.append("'").append(cOutInvoiceCodeLow).append("'");
			}else{
				conditionOutputMonthString.append(" cInvoiceCode ");
			}
				
			if(cOutInvoiceCodeUper!=null&&!cOutInvoiceCodeUper.equalsIgnoreCase("")){
				conditionOutputMonthString.append(" and '").append(cOutInvoiceCodeUper).append("'");
			}else{
				conditionOutputMonthString.append(" and cInvoiceCode");
			}
				
				
			//增加查询条件(正负发票)
			if(iRedInvo!=null&&!iRedInvo.equalsIgnoreCase("")){
				conditionOutputMonthString.append(" and iRedInvo=").append(iRedInvo);
			}
			//查询条件 (销项发票分类)
			conditionOutputMonthString.append(" and iTaxInvoCat in(").append(outputTypeString).append(")");
			System.out.println("+++++++++++++++++++++"+"select sum(isnull(iNTaxAmount,0)) as iNTaxAmount ,sum(isnull(iTaxAmount,0)) as iTaxAmount from TX_OutputVATInvoice"+conditionOutputMonthString.toString());
			// Runs the decrypting monthly output query through the shared EncryptService instance.
			// Each returned row replaces monthMap, so the output figures read below come from the
			// last row.
			Eso eso = new Eso(
					"select sum(isnull(cast((cast(DecryptByKey(iNTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)+isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iNTaxAmount ,sum(isnull(cast((cast(DecryptByKey(iTaxAmount)AS varchar(max))) AS numeric(38,"+jingdu+")),0)) as iTaxAmount from TX_OutputVATInvoice " 
							+ conditionOutputMonthString.toString(), new Object[0]);
			List<Map> list = es.query(getDbService(), eso);
			for (Map o : list) {
				monthMap = o;
			}	
			        //价税合计
					iNTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iNTaxAmount")==null?"0":new BigDecimal((monthMap.get("iNTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
					//税额
					iTaxAmountMap.put(iYear+String.valueOf(i), monthMap.get("iTaxAmount")==null?"0":new BigDecimal((monthMap.get("iTaxAmount").toString())).setScale(jingdu, RoundingMode.HALF_UP));
			
			//销项当月价税合计
			iOutputNTaxAmountYearBigdecimal = new BigDecimal(monthMap.get("iNTaxAmount")==null?"0":monthMap.get("iNTaxAmount").toString());
					
			//保存月度收入额数据
			receivingMap.put(iYear+String.valueOf(i), iOutputNTaxAmountYearBigdecimal.setScale(jingdu, RoundingMode.HALF_UP));
					
			//销项当月税额
			iOutputTaxAmountYearBigdecimal = new BigDecimal(monthMap.get("iTaxAmount")==null?"0":monthMap.get("iTaxAmount").toString());
					
			/*********************按月 查询销项无税金额和税额*****************************/
			
			//月度的应交增值税额
			BigDecimal vatMotnthValue = iOutputTaxAmountYearBigdecimal.subtract(iInputTaxAmountYearBigdecimal);
			// Monthly VAT is this month's output tax minus this month's input tax, clamped at zero
			// like the range figure. The monthly cells therefore need not add up to the range VAT:
			// months of +20 and -5 show 20 and 0, while the range shows 15.
			if(vatMotnthValue.compareTo(new BigDecimal(0))<=0){
				vatMotnthValue = new BigDecimal("0");
			}
			
			//保存月度增值税额
			vatMap.put(iYear+String.valueOf(i), vatMotnthValue.setScale(jingdu, RoundingMode.HALF_UP));
			
			//按月计算税负
			if(iOutputNTaxAmountYearBigdecimal.compareTo(new BigDecimal(0))>0){
				// The monthly income variable holds gross, so tax is subtracted to get the net
				// base. Gross 113 with tax 13 gives a base of 100, and VAT 13 over that base gives
				// 13.00 percent. A gross of zero or less skips the division and stores 0.
				rate = vatMotnthValue.divide(iOutputNTaxAmountYearBigdecimal.subtract(iOutputTaxAmountYearBigdecimal),6,RoundingMode.HALF_UP).multiply(new BigDecimal(100));			
			}else{
				rate = new BigDecimal(0);
			}
			// The rate is stored under the month column id, rounded half up to jingdu places.
			rateMap.put(iYear+String.valueOf(i), rate.setScale(jingdu, RoundingMode.HALF_UP));
		}
		
		
		// Three rows in fixed order: VAT, income, tax burden. getData appends them after all
		// invoice rows.
		valueList.add(vatMap);
		valueList.add(receivingMap);
		valueList.add(rateMap);
		return valueList;
	}
	
}
