/*
 * Rewrites a list query before it runs so that invoice line figures appear side by side, one group
 * of columns per period (week, month, quarter or year). doBeforeQuery first resolves the filter
 * map through getCommonQueryPlan. getResultSqlAndTable then splits the filter's date range into
 * periods, defines on the form's "list" matrix one header column with five hidden child columns
 * per period, and returns the periods keyed "1", "2", and so on. getSql turns that map into one
 * UNION ALL branch per period, and the shared numeric key is what ties each branch's column
 * aliases to its column group. The getNextDateBy* helpers each return the end of the period that
 * starts on a given day, replaced by the range end once that is reached.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQueryF;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.template.vo.EditType;
import com.meltavan.platform.template.vo.WidgetStyle;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.MCol;
import com.meltavan.platform.view.MatrixCmd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistoryComIBeforeQueryFPlugin implements IBeforeQueryF {
	
	
	/**
	 * Runs the steps in a fixed order: the filter map must exist before periods can be derived
	 * from it, and the periods must exist before the SQL is built from them.
	 */
	public SqlInfo doBeforeQuery(SqlInfo sqlInfo, AbstractForm form,
			DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		es.beforeQuery(db);
		
		Map<String, Object> common = getCommonQueryPlan(form, bus, db);
		// timeMap is null when the filter query finds no rows or a date fails to parse, and empty
		// when no usable cycle is set; getSql turns both cases into a zero-row query.
		Map<String, Map> timeMap = getResultSqlAndTable(form, bus, db, common);
		
		String sql = sqlInfo.getSql();
		StringBuffer sql2 = getSql(db, timeMap);
		
		return new SqlInfo(sql2.toString());
	}
	
	/**
	 * Builds a summable float column style; getColMap starts from it and then overrides several of
	 * its settings in the resulting map.
	 */
	private WidgetStyle getNumWidgetStyle(String Code, String Name, String DisName, String parentName) {
		WidgetStyle widget=new WidgetStyle();
		widget.setCode(Code);
		widget.setName(Name);
		widget.setDisplayName(DisName);
    	widget.setZeroAsBlank("true");
    	widget.setRender("FloatQfwRender");
    	widget.setShow(true);
    	widget.setSum(true);
    	widget.setPrecEditable(true);
    	widget.setParent(parentName);
    	widget.setSumEditable(true);
    	widget.setDataType(EditType.Float);

    	widget.setHiddenInConfig(false);
    	return widget;
	}

	
	/**
	 * Produces five column descriptors per period, in the order quantity, amount, tax rate, tax,
	 * total. Each is parented to a label such as "从 start 到 end" and takes its decimal places from
	 * preferences. Entries follow timeMap's iteration order, which is insertion order when the map
	 * comes from getResultSqlAndTable. Null or empty input yields an empty list.
	 */
	public List<Map> getScfList(Map<String, Map> timeMap) {
		List<Map> list = new ArrayList<Map>();
		if(timeMap != null && timeMap.size() >0){
			//打印指定的金额、税额等小数位数
			String iTaxAmtDecLen = Prefer.get("A6_TX_TaxAmtDecLen");
			String iTaxRateDecLen = Prefer.get("A6_TX_TaxRateDecLen");
			String iNTaxAmtDecLen = Prefer.get("GL_Param_CurrDecLen");
			String iQtyDeclen = Prefer.get("gl_param_qtydeclen");

			Iterator ite = timeMap.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry<String, Map> enrty = (Map.Entry)ite.next();
				String key = enrty.getKey();
				
				Map value = enrty.getValue();	

				String timeStr = "从 "+value.get("startime") + " 到 " + value.get("endtime");
				list.add(getColMap("invnum"+key, "数量",timeStr, iQtyDeclen));
				list.add(getColMap("iamt"+key, "金额",timeStr, iNTaxAmtDecLen));
				list.add(getColMap("itaxrate"+key, "税率",timeStr, iTaxRateDecLen));
				list.add(getColMap("itax"+key, "税额",timeStr, iTaxAmtDecLen));
				list.add(getColMap("itotal"+key, "价税合计",timeStr, iTaxAmtDecLen));
			}
		}
		return list;

	}
	
	/**
	 * The map produced by toMap is patched afterwards: the zeroAsBlank entry put here is "false"
	 * although getNumWidgetStyle set "true", and sum and subsum are stored as the number 1 while
	 * the edit flags are strings.
	 */
	private Map getColMap(String invnum, String name, String parent, String prec) {
		WidgetStyle invnumStyle = getNumWidgetStyle(invnum, name,name,parent);
		Map invnumMap = invnumStyle.toMap();
		invnumMap.put("_subsum_edit", "true");
		invnumMap.put("sum",1);
		invnumMap.put("_groupsum_edit","false");
		invnumMap.put("_sum_edit","true");
		invnumMap.put("subsum",1);
		invnumMap.put("zeroAsBlank","false");
		invnumMap.put("prec",prec);

		return invnumMap;
	}


	private StringBuffer getSql(DbSvr db, Map<String, Map> timeMap) {
		
		StringBuffer sql = new StringBuffer();
		sql = sql.append("select top 999999999 * @field[cGUID] from (");
		if(timeMap != null && timeMap.size() >0){
			Iterator ite = timeMap.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry<String, String> enrty = (Map.Entry)ite.next();
				String key = enrty.getKey();
				// The template is fetched anew for each period so that every branch starts from
				// the unmodified text.
				String sql2 = db.getSQL("invSearch.getOutputInvHistroaryComByFilter3");

				StringBuffer valueBF = new StringBuffer("");
				String value = "";
				// Zero columns are listed for every period, the current one included, so all
				// branches share one column order.
				Iterator ite2 = timeMap.entrySet().iterator();
				while(ite2.hasNext()){
					Map.Entry<String, String> enrty2 = (Map.Entry)ite2.next();
					String key2 = enrty2.getKey();
					valueBF = valueBF.append(", 0 as invNum"+key2);
					valueBF = valueBF.append(", 0 as iAMT"+key2);
					valueBF = valueBF.append(", 0 as iTaxRate"+key2);
					valueBF = valueBF.append(", 0 as iTax"+key2);
					valueBF = valueBF.append(", 0 as iTotal"+key2);
				}
				// substring(1) drops the leading comma, so the list starts " 0 as invNum1". It
				// then takes the place of the template's single decrypted quantity column.
				value = valueBF.substring(1);
				sql2 = sql2.replace("cast(cast(DecryptByKey(tl.iQTY) AS varchar(max)) AS money) invNum", value);

				if(key !=null){
					// The \b stops key 1 from also matching invNum10, and " 0 as iTax1" cannot
					// match iTaxRate1 because letters follow iTax there. Only the current period's
					// zeros become decrypted values, and the pattern's leading space is replaced
					// along with them.
					sql2 = sql2.replaceAll(" 0 as invNum"+key+"\\b", "cast(cast(DecryptByKey(tl.iQTY) AS varchar(max)) AS money) invNum"+key);
					sql2 = sql2.replaceAll(" 0 as iAMT"+key+"\\b","cast(cast(DecryptByKey(tl.iAMT) AS varchar(max)) AS money) iAMT"+key);
					sql2 = sql2.replaceAll(" 0 as iTaxRate"+key+"\\b", "cast(cast(DecryptByKey(tl.iTaxRate) AS varchar(max)) AS money) iTaxRate"+key);
					sql2 = sql2.replaceAll(" 0 as iTax"+key+"\\b", "cast(cast(DecryptByKey(tl.iTax) AS varchar(max)) AS money) iTax"+key);
					sql2 = sql2.replaceAll(" 0 as iTotal"+key+"\\b", "cast(cast(DecryptByKey(tl.iTotal) AS varchar(max)) AS money) iTotal"+key);
					
					// Swaps the template's parameterised date condition for this period's literal
					// start and end, so each branch reads only invoices dated in its period. The
					// match is on exact text, so nothing changes unless the template contains that
					// condition verbatim.
					sql2 = sql2.replace("ISNULL(t.dInvoiceDate,'') between {dInvoiceDateFrom2:ISNULL(t.dInvoiceDate,'')} and {dInvoiceDateTo2:ISNULL(t.dInvoiceDate,'')} and", "ISNULL(t.dInvoiceDate,'') between '"+timeMap.get(key).get("startime")+" ' and '"+timeMap.get(key).get("endtime")+" ' and ");
					sql = sql.append(sql2);
					sql = sql.append(" UNION ALL ");
				}
			}
			// Cuts the last 10 characters, which is the "UNION ALL " after the final branch; the
			// space before it stays.
			sql = sql.delete(sql.length()-10, sql.length());
		}else{
			// A top 0 select gives the outer query its column shape while returning no rows.
			String sql2 = "select top 0  t.*,tl.cmatcode,tl.cmatname,tl.cspec,tl.cunitname,tl.iqty,tl.iprice,tl.itaxprice from TX_OutputVATInvoice t join TX_OutputVATInvoiceline tl on tl.cheadguid = t.cguid ";
			sql = sql.append(sql2);
		}
		sql = sql.append(") tabl @table[tabl ] @where[and] @order[]");
		return sql;
	}
	
	/**
	 * Takes the filter map from the first source that is set: the form's entry in the bus, whose
	 * "common" map is also saved in the session as "commonPlan"; then a saved plan whose id is the
	 * bus's "commonPlan" string, read as JSON from PT_QueryPlan.cv1; otherwise the session copy.
	 * Only the first source refreshes the session. An unknown plan id leaves an empty map, and the
	 * session fallback can give null.
	 */
	public Map<String, Object> getCommonQueryPlan(AbstractForm form,DataMsgBus bus, DbSvr db) {
		String formId = form.getId();
		Map common = new HashMap();
	    if (bus.get(formId) != null) {
	    	Map id = bus.getMapObject(formId);
	    	common = (Map)id.get("common");
	    	SessUtil.setAttribute("commonPlan",common);
	    } else if (null != bus.getString("commonPlan") && !bus.getString("commonPlan").equals("")) {
	    	String sql = "select cv1 from PT_QueryPlan where cguid = ?";
	    	List<Map> plan = db.getListResult(sql,new Object[]{bus.getString("commonPlan")});
	      if (plan != null && !plan.isEmpty()) {
	    	  Map cv = plan.get(0);
	    	  Map<String, Map> commonMap = CsUtil.unserializeJson((String)cv.get("cv1"));
	    	  common = commonMap.get("common");
	      }
	    }
	    else{
	    	common = (Map)SessUtil.getAttribute("commonPlan");
	    }
		return common;
	}

	/**
	 * The range start is dInvoiceDateFrom, or failing that the first row's dinvoicedate. The end
	 * is dInvoiceDateTo or the last row's, so without the filter dates the range depends on the
	 * order in which the query returns its rows. Returns null when the query finds no rows or
	 * either date does not parse as yyyy-MM-dd.
	 */
	public Map<String, Map> getResultSqlAndTable(AbstractForm form,
			DataMsgBus bus, DbSvr db, Map<String, Object> common) {

		//金额、税额等小数位数
		String TaxAmtDecLen = Prefer.get("A6_TX_TaxAmtDecLen");
		String TaxRateDecLen = Prefer.get("A6_TX_TaxRateDecLen");
		String NTaxAmtDecLen = Prefer.get("GL_Param_CurrDecLen");
		String QtyDeclen = Prefer.get("gl_param_qtydeclen");
		String PriceDeclen = Prefer.get("gl_param_pricedeclen");
		
		int i=0;
		Map<String, Map> timeMap = new LinkedHashMap<String, Map>();
		List<Map> list = db.queryIdForList("invSearch.getOutputInvHistroaryComByFilter", common);//查询
		String datestr = "";
		String enddatestr = "";
		if(null != list && list.size() >0){
			if(common != null && common.get("dInvoiceDateFrom")!=null){ 
				datestr = common.get("dInvoiceDateFrom").toString();
			}else{
				datestr = list.get(0).get("dinvoicedate").toString();
			}
			if(common != null && common.get("dInvoiceDateTo")!=null){
				enddatestr = common.get("dInvoiceDateTo").toString();
			}else{
				enddatestr = list.get(list.size()-1).get("dinvoicedate").toString();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null, enddate = null;
			try {
				date = sdf.parse(datestr);
				enddate = sdf.parse(enddatestr);
				// Re-formatting reduces the end date to plain yyyy-MM-dd. The helpers split it on
				// '-' and call parseInt on each part, which any trailing time text would break.
				enddatestr = sdf.format(enddate);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
			Calendar cal = Calendar.getInstance();
			Calendar endcal = Calendar.getInstance();
			cal.setTime(date);
			endcal.setTime(enddate);
			
			//定义一个动态矩阵命令，用于生成动态列
			MatrixCmd mc =  form.getMatrixCmd("list", bus);
			//处理开票历史数据
			if(common != null && null != common.get("cycle") && !common.get("cycle").equals("")){
				// Each pass yields one period. cal holds the previous period's end, and from the
				// second pass on it moves one day forward to become the new start. For a month
				// cycle running from the 15th of a 31-day month to the 10th two months later, the
				// periods are the 15th to the 31st, then the whole next month, then the 1st to the
				// 10th, keyed 1 to 3.
				while(true){
					if(i!=0){
						cal.add(Calendar.DAY_OF_MONTH , 1);
					}
	        	  	Calendar cal2 = Calendar.getInstance();
	        	  	cal2.setTime(cal.getTime());
	        	  	String startime = sdf.format(cal.getTime());
	        	  	if(common.get("cycle").equals("month")){
	        	  		try {
	        	  			cal.setTime(sdf.parse(getNextDateByMonth(startime, enddatestr)));
	        	  		} catch (ParseException e) {
	        	  			e.printStackTrace();
	        	  		}
	        	  	}else if(common.get("cycle").equals("week")){
	        	  		try {
	        	  			String thisdate = startime;
	        	  			cal.setTime(sdf.parse(getNextDateByWeek(thisdate, enddatestr)));
	        	  		} catch (ParseException e) {
	        	  			e.printStackTrace();
	        	  		}
	        	  	}else if(common.get("cycle").equals("year")){
	        	  		try {
	        	  			cal.setTime(sdf.parse(getNextDateByYear(startime, enddatestr)));
	        	  		} catch (ParseException e) {
	        	  			e.printStackTrace();
	        	  		}
	        	  	}else if(common.get("cycle").equals("quarter")){
	        	  		try {
	        	  			cal.setTime(sdf.parse(getNextDateByQuarter(startime, enddatestr)));
	        	  		} catch (ParseException e) {
	        	  			e.printStackTrace();
	        	  		}
	        	  	}else{
	        	  		 break;
	        	  	}
	        	  	// i is incremented before it is used, so period keys and column suffixes start
	        	  	// at 1.
	        	  	i=i+1;
	        	  	Calendar cal3 = Calendar.getInstance();
	        	  	Calendar cal2end = Calendar.getInstance();
	        	  	cal3.setTime(cal.getTime());
	        	  	String endtime = sdf.format(cal.getTime());
	               	// A period that ends before the range end gets its columns and the loop goes
	               	// on. When a helper returns the range end, cal equals endcal and the final
	               	// branch runs instead.
	               	if(cal.compareTo(endcal)<0){
		        	  	System.out.println("从"+startime+"到"+endtime);
		        	  	// Each header is labelled with its dates. Its five children are hidden and
		        	  	// carry the period number, the same suffix getSql puts on its column
		        	  	// aliases.
		        	  	MCol IParent =  new MCol("list", "从"+startime+"到"+endtime);
		        	  	IParent.setLabel("从"+startime+"到"+endtime);
		        	  	Map StartAndEndTime = new HashMap();
		        	  	StartAndEndTime.put("startime", startime);
		        	  	StartAndEndTime.put("endtime", endtime);
		        	  	List<MCol> mcols = new ArrayList<MCol>();
		        	  	MCol invnum =  new MCol("list", "invnum"+i);
			        	invnum.setLabel("数量");
			        	invnum.setSort("num");
			        	invnum.setSum("true");
			        	invnum.setPrec(QtyDeclen);
			        	invnum.setHidden("true");
			        	mcols.add(invnum);
	
			        	MCol iAMT =  new MCol("list", "iAMT"+i);
			   	        iAMT.setLabel("金额");
			   	        iAMT.setPrec(NTaxAmtDecLen);
			   	        iAMT.setHidden("true");
			        	mcols.add(iAMT);
	
			        	MCol iTaxRate =  new MCol("list", "iTaxRate"+i);
			   	        iTaxRate.setLabel("税率");
			   	        iTaxRate.setPrec(TaxRateDecLen);
			   	        iTaxRate.setHidden("true");
			        	mcols.add(iTaxRate);
	
			        	MCol iTax =  new MCol("list", "iTax"+i);
			   	        iTax.setLabel("税额");
			   	        iTax.setPrec(TaxAmtDecLen);
			   	        iTax.setHidden("true");
			        	mcols.add(iTax);
	
			        	MCol iTotal =  new MCol("list", "iTotal"+i);
			   	        iTotal.setLabel("价税合计");
			   	        iTotal.setPrec(TaxAmtDecLen);
			   	        iTotal.setHidden("true");
			        	mcols.add(iTotal);
	
			        	IParent.setChildren(mcols);
			        	mc.defMCol(IParent);
			            // timeMap is a LinkedHashMap, so getSql writes its branches in period
			            // order.
			            timeMap.put(i+"", StartAndEndTime);
	            	}else{//最后一次
	            		System.out.println("从"+startime+"到"+enddatestr);
		        	  	MCol IParent =  new MCol("list", "从"+startime+"到"+endtime);
		        	  	Map StartAndEndTime = new HashMap();
		        	  	StartAndEndTime.put("startime", startime);
		        	  	StartAndEndTime.put("endtime", enddatestr);
		        	  	IParent.setLabel("从"+startime+"到"+enddatestr);
		        	  	List<MCol> mcols = new ArrayList<MCol>();
		        	  	MCol invnum =  new MCol("list", "invnum"+i);
			        	invnum.setLabel("数量");
			        	invnum.setSort("num");
			        	invnum.setSum("true");
			        	invnum.setPrec(QtyDeclen);
			        	invnum.setHidden("true");
			        	mcols.add(invnum);
	
			        	MCol iAMT =  new MCol("list", "iAMT"+i);
			   	        iAMT.setLabel("金额");
			   	        iAMT.setPrec(NTaxAmtDecLen);
			   	        iAMT.setHidden("true");
			        	mcols.add(iAMT);
	
			        	MCol iTaxRate =  new MCol("list", "iTaxRate"+i);
			   	        iTaxRate.setLabel("税率");
			   	        iTaxRate.setPrec(TaxRateDecLen);
			   	        iTaxRate.setHidden("true");
			        	mcols.add(iTaxRate);
	
			        	MCol iTax =  new MCol("list", "iTax"+i);
			   	        iTax.setLabel("税额");
			   	        iTax.setPrec(TaxAmtDecLen);
			   	        iTax.setHidden("true");
			        	mcols.add(iTax);
	
			        	MCol iTotal =  new MCol("list", "iTotal"+i);
			   	        iTotal.setLabel("价税合计");
			   	        iTotal.setPrec(TaxAmtDecLen);
			   	        iTotal.setHidden("true");
			        	mcols.add(iTotal);
	
			        	IParent.setChildren(mcols);
			        	mc.defMCol(IParent);
		        	  	timeMap.put(i+"", StartAndEndTime);
		        	  	break;
	            	}
				}
			}
			// flush runs whenever rows were found, even when no cycle was set and no columns were
			// defined.
			mc.flush();
		}else{
			return null;
		}
		return timeMap;
	}
	
	/**
	 *根据指定日期获取同一星期时间内的下个日期(周)
	 * @param date
	 * @param newDate
	 * @return
	 */
	public String getNextDateByWeek(String date,String newDate)  
	{  
		// Returns the Sunday on or after date as zero-padded yyyy-MM-dd, or newDate if the end
		// test is met first. That test needs each of year, month and day to be at or past
		// newDate's. A Sunday comes back unchanged and a Wednesday moves four days, both within
		// the seven steps. A null or empty date is returned as given.
		int year = 0,month = 0,day = 0;  
	    String newMonth = null,newDay = null;  
	    int newYear = 0,newMon = 0,newD = 0;  
	     
	    if(date != null && !"".equals(date))  
	    {  
	    	String[] dateSplit = date.split("-");  
	        year = Integer.parseInt(dateSplit[0]);  
	        month = Integer.parseInt(dateSplit[1]);  
	        day = Integer.parseInt(dateSplit[2]);  
	         
	        String[] newDateSplit = newDate.split("-");  
	        newYear = Integer.parseInt(newDateSplit[0]);  
	        newMon = Integer.parseInt(newDateSplit[1]);  
	        newD = Integer.parseInt(newDateSplit[2]);  
	        
	        for(int i=0;i<7;i++){ 
	        	if((year >= newYear && month>=newMon&&day>=newD)){//边界
	        		year=newYear;
	        		month=newMon;
	        		day=newD;
	        		break;
	        	}
	        	if(getWeekValue(year, month, day)==1){//星期天
	        		break;
	        	}
	        	day++;
        		// Rolls into the next month, and past December into January of the next year.
        		if (day > maxDay(year,month)) {   
        			month++;  if (month>12) {month=1;year++;}  
	                day = 1;  
        		}  
	        }
	        newMonth = formatData(month);  
	        newDay = formatData(day);  
	        date = year+"-"+newMonth+"-"+newDay;//组装新日期 
	         
	    }  
	    return date;  
	}  
	
	/**
	 *  根据指定日期获取同一月份时间内的下个日期(月)
	 * @param date
	 * @param newDate
	 * @return
	 */
	public String getNextDateByMonth(String date,String newDate)  
	{  
		// Moves to the last day of date's month, so the 10th of a 30-day month gives the 30th. If
		// that meets newDate in year, month and day, newDate's parts are returned instead.
		int year = 0,month = 0,day = 0;  
	    String newMonth = null,newDay = null;  
	    int newYear = 0,newMon = 0,newD = 0;  
	     
	    if(date != null && !"".equals(date))  
	    {  
	    	String[] dateSplit = date.split("-");  
	        year = Integer.parseInt(dateSplit[0]);  
	        month = Integer.parseInt(dateSplit[1]);  
	        day = Integer.parseInt(dateSplit[2]);  
	         
	        String[] newDateSplit = newDate.split("-");  
	        newYear = Integer.parseInt(newDateSplit[0]);  
	        newMon = Integer.parseInt(newDateSplit[1]);  
	        newD = Integer.parseInt(newDateSplit[2]);  
	        
	        if(day<maxDay(year,month))
	        	{day = maxDay(year,month);}
	        if((year >= newYear && month>=newMon&&day>=newD)){//边界
        		year=newYear;
        		month=newMon;
        		day=newD;
        	}
	        
	        newMonth = formatData(month);  
	        newDay = formatData(day);  
	        date = year+"-"+newMonth+"-"+newDay;//组装新日期 
	    }  
	    return date;  
	}  
	
	/**
	 *  根据指定日期获取同一季度时间内的下个日期(季度)
	 * @param date
	 * @param newDate
	 * @return
	 */
	public String getNextDateByQuarter(String date,String newDate){  
		// Moves to the last day of the quarter's final month. Months 1, 4, 7 and 10 add two,
		// months 2, 5, 8 and 11 add one, and months 3, 6, 9 and 12 stay, so month 5 gives the last
		// day of month 6. The end test here compares only year and month.
		int year = 0,month = 0,day = 0;  
	    String newMonth = null,newDay = null;  
	    int newYear = 0,newMon = 0,newD = 0;  
	     
	    if(date != null && !"".equals(date))  
	    {  
	    	String[] dateSplit = date.split("-");  
	        year = Integer.parseInt(dateSplit[0]);  
	        month = Integer.parseInt(dateSplit[1]);  
	        day = Integer.parseInt(dateSplit[2]);  
	         
	        String[] newDateSplit = newDate.split("-");  
	        newYear = Integer.parseInt(newDateSplit[0]);  
	        newMon = Integer.parseInt(newDateSplit[1]);  
	        newD = Integer.parseInt(newDateSplit[2]);  
	        
	        if(month==1 || month==4 || month==7 || month==10){
	        	month=month+2;
        		day = maxDay(year,month);  
	        }else if(month==2 || month==5 || month==8 || month==11){
	        	month++;
        		day = maxDay(year,month);  
	        }else{
	        	day = maxDay(year,month);  
	        }
	    	if((year >= newYear && month>=newMon)){//边界
	    		year=newYear;
	    		month=newMon;
	    		day=newD;
	    	}
	        
	        newMonth = formatData(month);  
	        newDay = formatData(day);  
	        date = year+"-"+newMonth+"-"+newDay;//组装新日期 
	    }  
	    return date;  
	}  
	

	/**
	 * 根据指定日期获取同一年份时间内的下个日期(年)
	 * @param date
	 * @param newDate
	 * @return
	 */
	public String getNextDateByYear(String date,String newDate){  
		// Moves to the last day of month 12 of date's year, and returns newDate's parts instead
		// when the end test is met.
		int year = 0,month = 0,day = 0;  
	    String newMonth = null,newDay = null;  
	    int newYear = 0,newMon = 0,newD = 0;  
	     
	    if(date != null && !"".equals(date))  
	    {  
	    	String[] dateSplit = date.split("-");  
	        year = Integer.parseInt(dateSplit[0]);  
	        month = Integer.parseInt(dateSplit[1]);  
	        day = Integer.parseInt(dateSplit[2]);  
	         
	        String[] newDateSplit = newDate.split("-");  
	        newYear = Integer.parseInt(newDateSplit[0]);  
	        newMon = Integer.parseInt(newDateSplit[1]);  
	        newD = Integer.parseInt(newDateSplit[2]);  
	        
	        if(month<12){
	        	month=12;
	        	day = maxDay(year,month);
	        }
	        else if(month==12){
	        	day = maxDay(year,month); 
	        }
	        if((year >= newYear && month>=newMon&&day>=newD)){//边界
        		year=newYear;
        		month=newMon;
        		day=newD;
        	}
	        newMonth = formatData(month);  
	        newDay = formatData(day);  
	        date = year+"-"+newMonth+"-"+newDay;//组装新日期 
	    }  
	    return date;  
	}  
	
	/**
	 * 格式化至两位数  
	 * @param data
	 * @return
	 */
    private String formatData(int data)  
    {  
        // Pads single digits to two characters, so 7 becomes "07"; 10 and above are returned as
        // plain digits.
        if(data < 10)  
        {  
            return "0"+data;  
        }  
        return data+"";  
    }  
	
    /**
     * 返回一个日期的下一天
     * @param date
     * @return
     */
    private String nextDayAfterDate(String date)  
    {  
        // Expects yyyy-MM-dd and steps one day by hand, so the last day of month 12 becomes the
        // 1st of month 1 of the next year.
        String[] parts = date.split("-");  
        int year = Integer.parseInt(parts[0]);  
        int month = Integer.parseInt(parts[1]);  
        int day = Integer.parseInt(parts[2]);  
        if (day < maxDay(year,month)) {   
                day++;  
        }  
        else  
        {  
                if (month < 12) {  
                    month++;  
                }  
                else {  
                    month = 1;  
                    year++;  
                }  
                    day = 1;  
        }  
        date = year+"-"+this.formatData(month)+"-"+this.formatData(day);  
        return date;  
    }  

    /**
     * 返回当年，月份最大的天数
     * @param year
     * @param month
     * @return
     */
    private int maxDay(int year,int month)  
    {  
            // Index month-1 picks the length. The 0 stored for February is never read because
            // month 2 goes through the leap test. A month outside 1 to 12 throws
            // ArrayIndexOutOfBoundsException.
            int[] months = new int[]{31,0,31,30,31,30,31,31,30,31,30,31};  
            if (month != 2) {  
                    return months[month-1];  
            }  
            else {  
                    if (this.isLeap(year)) {  
                            return 29;  
                    }  
                    else {return 28;}  
            }  
    }  

    /**
     * 判断是否闰年
     * @param year
     * @return
     */
    private boolean isLeap(int year)  
    {  
            // A year divisible by 4 but not by 100 is leap, or one divisible by 400; a year
            // divisible by 100 but not by 400 is not.
            if ((year%4==0 && year%100!=0) || year%400==0)  
                    return true;  
            else  
                    return false;  
    }  

    /**
     * 根据某年某月某天判断是什么星期
     * @param year  
     * @param month 
     * @param day
     * @return Calendar.DAY_OF_WEEK 的值，1表示星期日，2表示星期一，以此类推。
     */
    private int getWeekValue(int year,int month,int day)  
    {  
        // Starts from the current time and overwrites the year, month and day. Calendar months
        // count from zero, hence month-1.
        Calendar now = Calendar.getInstance();  
        now.set(Calendar.YEAR, year);  
        now.set(Calendar.MONTH, month-1);  
        now.set(Calendar.DAY_OF_MONTH, day);  
        return now.get(Calendar.DAY_OF_WEEK);    
    }  
    
}
