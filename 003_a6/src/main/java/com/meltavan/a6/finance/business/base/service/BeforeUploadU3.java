/*
 * Cleans imported rows before upload, one public method per table or per kind of fix. All public
 * methods take the same argument list, so a caller can treat them alike. GL_ExchangRate compares
 * row dates with period end dates read from gL_period. GL_Currency and GL_Currency2 fill in or
 * expand the currency tolerance. commonStatusBDU3 forces status flags to "1". commonDealSmallNum
 * rounds decimal columns and sends every cell through getU3RightString, which checks code and name
 * fields against per-table character sets (IsCode, IsName) and repairs them (pinyin plus dealCode,
 * or dealName) before handing the value to commonDealing.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Adjusts imported rows before upload. Each public method takes rows as inArr, with fieldNames[i] naming
 * column i, changes cells in place and returns the same array.
 */
public class BeforeUploadU3 {

	/**
	 * Set through setCommonDealing; getU3RightString calls it for every non-null value, so it must
	 * be set before getU3RightString or commonDealSmallNum runs.
	 */
	private CommonDealing commonDealing;
	
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	/**
	 * 处理汇率：非期末日期的调整汇率置空，并统一汇率小数位
	 * */
	public String[][] GL_ExchangRate(String tableName,String[][] inArr,DbSvr dbsvr, Table table, String[] fieldNames,String importType){
		if(inArr.length==0){
			return inArr;
		}
		
		// Loaded once per call, not once per row. When gL_period has no rows this is null, and
		// every iFix "0" row with a date then has its adjusted rate cleared.
		String[] periodEndDate = getPeriodEndDate(dbsvr);
		
		int iFixIndex = -1;
		int dCurDateIndex = -1;
		int iAdjRateIndex = -1;
		int iCurRateIndex = -1;
		
		// Column names match case-insensitively; on duplicates the last one wins, and a missing
		// column stays -1.
		for(int i=0;i<fieldNames.length;i++){
			if(fieldNames[i].equalsIgnoreCase("iFix")){
				iFixIndex = i;
			}
			if(fieldNames[i].equalsIgnoreCase("dCurDate")){
				dCurDateIndex = i;
			}
			if(fieldNames[i].equalsIgnoreCase("iAdjRate")){
				iAdjRateIndex = i;
			}
			if(fieldNames[i].equalsIgnoreCase("iCurRate")){
				iCurRateIndex = i;
			}
		}
		
		// Rows change only when fieldNames has iFix, and dCurDate, iAdjRate and iCurRate are then
		// expected too. For iFix "0" rows with a date, the adjusted rate is kept only on a period
		// end date, filled from the current rate if empty; on any other date it is cleared.
		if(iFixIndex!=-1){
			for(int i=0;i<inArr.length;i++){
				// The +"" turns a null iFix into "null", so only a literal "0" takes this branch.
				if((inArr[i][iFixIndex]+"").equals("0")&&inArr[i][dCurDateIndex]!=null){
					if(getiAdjRate(inArr[i][dCurDateIndex],periodEndDate,dbsvr)==null){
						inArr[i][iAdjRateIndex] = null;
					}else{
						if(inArr[i][iAdjRateIndex]==null){
							inArr[i][iAdjRateIndex] = inArr[i][iCurRateIndex];
						}
					}
				}
				// Rate formatting runs for every row, whatever its iFix value.
				if(inArr[i][iCurRateIndex]!=null){
					inArr[i][iCurRateIndex] = dealRateNum(inArr[i][iCurRateIndex]);
				}
				if(inArr[i][iAdjRateIndex]!=null){
					inArr[i][iAdjRateIndex] = dealRateNum(inArr[i][iAdjRateIndex]);
				}
			}
		}
		return inArr;
	}
	
	private String dealRateNum(String iCurRate){
		// The whole value is rounded to exactly eight fraction digits, so a fraction that rounds
		// up carries into the integer part. "6.123456789" gives "6.12345679" and "6.5" gives
		// "6.50000000". A value without a dot is returned untouched.
		String[] parts = iCurRate.split("\\.");
		if(parts.length>1){
			// Ties round to the even digit, so "1.123456785" gives "1.12345678" and "1.123456795"
			// gives "1.12345680".
			return new BigDecimal(iCurRate).setScale(8, BigDecimal.ROUND_HALF_EVEN).toPlainString();
		}else{
			return iCurRate;
		}
	}
	/**
	 * 处理GL_Currency(U3币种)
	 */
	public String[][] GL_Currency(String tableName,String[][] inArr,DbSvr dbsvr, Table table, String[] fieldNames,String importType){
		if(inArr.length==0){
			return inArr;
		}

		int iPrecisionIndex = -1;
		int iMaxErrorIndex = -1;
		
		for(int i=0;i<fieldNames.length;i++){
			if(fieldNames[i].equalsIgnoreCase("iPrecision")){
				iPrecisionIndex = i;
			}
			if(fieldNames[i].equalsIgnoreCase("iMaxError")){
				iMaxErrorIndex = i;
			}
		}
		if(iMaxErrorIndex!=-1&&iPrecisionIndex!=-1){
			for(int i=0;i<inArr.length;i++){
				// Only a blank tolerance is filled, from the precision as "0." plus (precision -
				// 1) zeros plus "1". Precision 3 gives "0.001"; 0, 1 or a negative value gives
				// "0.1".
				if(inArr[i][iMaxErrorIndex]==null||inArr[i][iMaxErrorIndex].equalsIgnoreCase("")){
					int iPrecision = 0;
					String iMaxError = "";
					try {
						iPrecision = Integer.parseInt(inArr[i][iPrecisionIndex]);
						iMaxError +="0.";
						for(int j=1;j<iPrecision;j++){
							iMaxError+="0";
						}
						iMaxError+="1";
					} catch (Exception e) {
						e.printStackTrace();
						// A null or non-integer precision makes parseInt throw, and the row keeps
						// its blank tolerance.
						continue;
					}
					inArr[i][iMaxErrorIndex] = iMaxError;
				}
			}
			// Both branches return the same array; the rows are only changed when both columns
			// exist.
			return inArr;
		}else{
			return inArr;
		}
	}
	
	public String[][] GL_Currency2(String tableName,String[][] inArr,DbSvr dbsvr, Table table, String[] fieldNames,String importType){
		if(inArr.length==0){
			return inArr;
		}

		int iMaxErrorIndex = -1;
		
		for(int i=0;i<fieldNames.length;i++){
			if(fieldNames[i].equalsIgnoreCase("iMaxError")){
				iMaxErrorIndex = i;
			}
		}
		if(iMaxErrorIndex ==-1){
			return inArr;
		}
		String iMaxErrorStr = "";
		for(int i=0;i<inArr.length;i++){
			// Blank or null tolerances are skipped.
			if(inArr[i][iMaxErrorIndex]!=null&&!inArr[i][iMaxErrorIndex].equalsIgnoreCase("")){
				// 科学计数法转为普通数字
				if( inArr[i][iMaxErrorIndex].split("E").length >1 
						|| inArr[i][iMaxErrorIndex].split("e").length >1){
					// Reached only when text follows an E or e, because split drops trailing empty
					// parts, so "1E" is left alone. "1E-4" becomes "0.0001"; text that BigDecimal
					// rejects throws, and the cell stays as it was.
					try {
						iMaxErrorStr = new BigDecimal(inArr[i][iMaxErrorIndex]).toPlainString();
					} catch (Exception e) {
						continue;
					}
					inArr[i][iMaxErrorIndex] = iMaxErrorStr;
				}
			}
		}
		return inArr;
	}
	
	/**
	 * Returns the end date of each period in year and month order, or null when the query gives no
	 * rows.
	 */
	private String[] getPeriodEndDate(DbSvr dbsvr) {
		StringBuffer sql = new StringBuffer();
		sql.append("select dEndDate from gL_period order by iYear,iMonth");
		List list = dbsvr.getListResult(sql.toString(), new Object[]{});
		if(list!=null&&!list.isEmpty()){
			String[] returnArr = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				// Keeps the text before the first space, dropping a time part. A null column value
				// becomes the string "null".
				returnArr[i] = (map.get("dEndDate")+"").split(" ")[0];
			}
			return returnArr;
		}else{
			return null;
		}
	}
	/**
	 * Returns "1" when the date part of dCurDate equals some period end date, else null. The
	 * comparison is plain string equality, so both sides must share one text format.
	 */
	private String getiAdjRate(String dCurDate, String[] periodEndDate,DbSvr dbsvr) {
		if(periodEndDate == null){
			return null;
		}else{
			dCurDate = dCurDate.split(" ")[0];
			for(int i=0;i<periodEndDate.length;i++){
				if(dCurDate.equals(periodEndDate[i])){
					return "1";
				}
			}
			return null;
		}
	}

	public String[][] commonStatusBDU3(String tableName, String[][] inArr,DbSvr dbsvr, Table table, String[] fieldNames,String importType) {
		for(int i=0;i<fieldNames.length;i++){
			if ((fieldNames[i].equalsIgnoreCase("iCloseFlag") && 
					 tableName.equalsIgnoreCase("CM_BankLine"))
					 || fieldNames[i].equalsIgnoreCase("iStatus") 
					 || (fieldNames[i].equalsIgnoreCase("iValid") && 
					 ( tableName.equalsIgnoreCase("CM_Material")||tableName.equalsIgnoreCase("CM_MatClass") ) 						
					 ) ){
				 // Overwrites every row, even non-blank values. iStatus is forced for any table,
				 // iCloseFlag only for CM_BankLine, iValid only for CM_Material and CM_MatClass.
				 for(int j=0;j<inArr.length;j++){
					 inArr[j][i] = "1";
				 }				
			 }
		}
		return inArr;
	}
	
	
	
	public String[][] commonDealSmallNum(String tableName,String[][] inArr,DbSvr dbsvr, Table table, String[] fieldNames,String importType,int[] floagScal) {
		// Columns are addressed by their position in table.getField(), not through fieldNames, so
		// each row must follow that field order and be at least that wide.
		if(inArr.length==0){
			return inArr;
		}			
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			String fdatatype = field.getDatatype();
			String fname = field.getName();
			String fsize = field.getSize();
			// Datatype "2" marks decimal columns.
			if(fdatatype.equals("2")){//处理小数
				for(int j=0;j<inArr.length;j++){
					// The dot in this pattern is a regex wildcard, so "12a5" passes, but then
					// split yields one part and the cell stays unchanged. A null cell becomes
					// "null" and fails the pattern.
					if((inArr[j][i]+"").matches("\\d*.?\\d*")){
						String[] arr = (inArr[j][i]+"").split("\\.");
						if(arr.length>1&&arr[1].length()>6){
							// Only values with more than six fraction digits change, rounding half
							// up: "1.23456789" becomes "1.234568".
							inArr[j][i] = MathUtil.toBigDecimal(inArr[j][i]).setScale(6, java.math.BigDecimal.ROUND_HALF_UP).toString();
						}
						
					}
					
				}
				
			}
			for(int k=0;k<inArr.length;k++){				
				// Runs for every field, not only decimals. A trailing dot is then removed: "12."
				// becomes "12" and "A.b." becomes "A.b". GL_Currency
				// keeps it on ccode and cname.
				inArr[k][i] = getU3RightString(fname,tableName,inArr[k][i],fsize);
				if(StringUtil.isNotBlank(inArr[k][i]) && inArr[k][i].endsWith(".")){ /* 去掉末尾的小数点 */
					if(table.getName().equalsIgnoreCase("GL_Currency")){
						if(!fname.equalsIgnoreCase("ccode") && !fname.equalsIgnoreCase("cname")){
							inArr[k][i] = inArr[k][i].substring(0,inArr[k][i].length()-1);
						}
					}else{
						inArr[k][i] = inArr[k][i].substring(0,inArr[k][i].length()-1);
					}
				}
			}
		}
		return inArr;
	}

	/**
	 * Rounds only the fraction to num digits and keeps the integer text as given.
	 */
	private String dealRateNum(String iCurRate, int num){
		String[] parts = iCurRate.split("\\.");
		StringBuffer param = new StringBuffer();
		for(int i=0; i<num; i++){
			param.append("0");
		}
		if(parts.length>1){
			DecimalFormat df = new DecimalFormat("#."+param);
			// "3.14159" with num 2 formats 0.14159 as ".14" and returns "3.14". DecimalFormat
			// rounds half-even by default.
			double value = Double.parseDouble("0."+parts[1]);
			String actualTax = df.format(value);
			String[] formatted = actualTax.split("\\.");
			// The "#." pattern can print no leading zero, so the digits after the dot are taken
			// from the second part. If the output has no dot, the whole output is used.
			if(formatted.length>1){
				return parts[0]+"."+formatted[1];
			}else{
				return parts[0]+"."+formatted[0];
			}
		}else{
			return iCurRate;
		}
	}
	/**
	 * U3 校验并修正编码、名称类字段中的非法字符
	 * @param fieldName
	 * @param tableName
	 * @param value
	 * @param fsize
	 * @return
	 */
	public String getU3RightString(String fieldName, String tableName, String value, String fsize) {
		// Null stays null and skips dealXmlOther.
		if (value ==null) {
			return null;
		}
		
		String rtnStr = value;
		//判断是否有非法字符
		if(((fieldName.equalsIgnoreCase("cCode") && (!tableName.equalsIgnoreCase("gl_vouchertype"))) 
				|| fieldName.equalsIgnoreCase("cBankCode") 
				|| fieldName.equalsIgnoreCase("cMatCode"))){
			// A code that IsCode accepts is not rewritten here; only the shared dealXmlOther step
			// below applies to it.
			if(!IsCode(value,tableName)){
				//全部汉字转换成拼音
				StringBuffer codeStr = new StringBuffer();
				try {
					for (int i = 0;i < value.length();i++){
						String c = value.substring(i, i+1);			
						// A character that GB2312 cannot encode fails the two-byte test, is copied
						// as it is, and is left for dealCode.
						if (c.getBytes("gb2312").length==2 && PinyinHelper.toHanyuPinyinStringArray(c.charAt(0))!=null){//如果是中文
							// Characters taking two bytes in GB2312 and having a reading become the
							// pinyin of their first reading, with the trailing tone digit cut off. This runs
							// before dealCode so Chinese turns into letters instead of char codes.
							String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c.charAt(0));
							codeStr.append(pinyin[0].substring(0,pinyin[0].length()-1));									
						}else{
							codeStr.append(c);									
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// After the pinyin step, any character still outside the table's code set is
				// rewritten by dealCode.
				rtnStr = dealCode(codeStr.toString(),tableName);
				codeStr.setLength(0);
			}					
		}else if((fieldName.equalsIgnoreCase("cName") 
				|| fieldName.equalsIgnoreCase("cBankName") 
				|| fieldName.equalsIgnoreCase("cMatName") 
				|| (fieldName.equalsIgnoreCase("cCode") 
						&& tableName.equalsIgnoreCase("gl_vouchertype")))){
			// Name fields, and cCode for gl_vouchertype, are repaired by removing characters
			// rather than encoding them.
			if(!IsName(value,tableName)){
				rtnStr = dealName(value,tableName);				
			}
		}
		// Each non-null value reaches this call, whichever branch ran, with fsize passed through.
		rtnStr=commonDealing.dealXmlOther(rtnStr, fsize);
		return rtnStr;
	}
	/**
	 * 判断名称是否规范,提取合法汉字字母数字
	 * @param str
	 * @param dict
	 * @return boolean
	 */
	public boolean IsName(String str,String dict){
		// An empty string counts as valid.
		boolean r = true;
		if(str.equals("")){
			return true;
		}
		// Departments, employees, customers, suppliers, storehouses and the ten GL_AcctIItemType
		// tables get the narrowest set: letters, digits, ()#$, full-width parentheses, -/_.[],
		// whitespace and any character above 0xFF.
		if(!dict.equalsIgnoreCase("CM_Department") 
 	    		  && !dict.equalsIgnoreCase("CM_EmployeeWA") 
 	    		  && !dict.equalsIgnoreCase("CM_Employee")
 	    		  && !dict.equalsIgnoreCase("CM_CustomerNew")
 	    		  && !dict.equalsIgnoreCase("CM_Customer")
 	    		  && !dict.equalsIgnoreCase("CM_SupplierNew")
 	    		  && !dict.equalsIgnoreCase("CM_Supplier")
 	    		  && !dict.equalsIgnoreCase("CM_Storehouse")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00001")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00006")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00002")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00007")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00003")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00008")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00004")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00009")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00005")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00010")
 	    		  ){
			if(dict.equalsIgnoreCase("CM_Material")){
				// CM_Material also allows %*!,+: and GL_Account allows %*+!|. Any other table adds
				// only |.
				r = str.matches("([a-zA-Z0-9()#$%*!,+:（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		  	}else if(dict.equalsIgnoreCase("GL_Account")){
		  		r = str.matches("([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		  	}else{
		  		r = str.matches("([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		  	}
		}else{
			r = str.matches("([a-zA-Z0-9()#$（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))*");
		}
		return r;
	}
	/**
	 * 处理非法字符
	 */
	public String dealName(String str,String dict){
		// Each character is kept only if the lookahead finds it in the same set IsName uses for
		// this table, so the two methods must be changed together. For CM_Department, "R&D部"
		// becomes "RD部".
		String rtnStr = "";	
		if(!dict.equalsIgnoreCase("CM_Department") 
 	    		  && !dict.equalsIgnoreCase("CM_EmployeeWA") 
 	    		  && !dict.equalsIgnoreCase("CM_Employee")
 	    		  && !dict.equalsIgnoreCase("CM_CustomerNew")
 	    		  && !dict.equalsIgnoreCase("CM_Customer")
 	    		  && !dict.equalsIgnoreCase("CM_SupplierNew")
 	    		  && !dict.equalsIgnoreCase("CM_Supplier")
 	    		  && !dict.equalsIgnoreCase("CM_Storehouse")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00001")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00006")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00002")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00007")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00003")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00008")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00004")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00009")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00005")
 	    		  && !dict.equalsIgnoreCase("GL_AcctIItemType00010")
 	    		  ){
			if(dict.equalsIgnoreCase("CM_Material")){
				rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$%*!,+:（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		  	}else if(dict.equalsIgnoreCase("GL_Account")){
		  		rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$%*+!（）\\|/_\\-.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		  	}else{
		  		rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\|\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		  	}
		}else{
			rtnStr = str.replaceAll("(?!([a-zA-Z0-9()#$（）\\-/_.\\[\\]]|([^\\x00-\\xff])|([\\s]))).", "");
		}			
      	return rtnStr;
	}

	/**
	 * 判断编码是否规范
	 * @param str
	 * @param tableName
	 * @return boolean
	 */
	public boolean IsCode(String str,String tableName){
		// An empty string counts as valid. Unlike IsName, codes never allow whitespace, dots or
		// characters above 0xFF, except for GL_Currency.
		if(str.equals("")){
			return true;
		}
		boolean r = false;
		if(!tableName.equalsIgnoreCase("CM_Department") 
 	    		  && !tableName.equalsIgnoreCase("CM_EmployeeWA") 
 	    		  && !tableName.equalsIgnoreCase("CM_Employee")
 	    		  && !tableName.equalsIgnoreCase("CM_CustomerNew")
 	    		  && !tableName.equalsIgnoreCase("CM_Customer")
 	    		  && !tableName.equalsIgnoreCase("CM_SupplierNew")
 	    		  && !tableName.equalsIgnoreCase("CM_Supplier")
 	    		  && !tableName.equalsIgnoreCase("CM_Storehouse")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00001")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00006")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00002")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00007")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00003")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00008")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00004")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00009")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00005")
 	    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00010")
			){
			if(tableName.equalsIgnoreCase("CM_MatClass")){
				r = str.matches("([0-9a-zA-Z\\|/_\\[\\]])*");
			}else if(tableName.equalsIgnoreCase("GL_Currency")){
				// GL_Currency rejects only characters in the basic CJK range.
				r = str.matches("([^\\u4e00-\\u9fa5])*");
			}else if(tableName.equalsIgnoreCase("CM_Material")){
				r = str.matches("([0-9a-zA-Z/_\\[\\]])*");
		  	}else if(tableName.equalsIgnoreCase("GL_Account")){
		  		// GL_Account codes may hold only letters and digits.
		  		r = str.matches("([0-9a-zA-Z])*");
		  	}else{
		  		r = str.matches("([0-9a-zA-Z\\|/_\\[\\]])*");
		  	}
		}else{
			r = str.matches("([0-9a-zA-Z/_\\[\\]])*");
		}
		
		return r;
	}
	
	/**
	 * 替换编码中的非法字符
	 * @param str
	 * @param tableName
	 * @return String
	 */
	public String dealCode(String str,String tableName){
		// Each regex matches one disallowed character, mirroring the set IsCode uses for the
		// table; for GL_Currency it matches a CJK character directly.
		String rtnStr = "";	
		//按档案选择非法字符的正则，非法字符随后被替换为其哈希值
			String regex = "";
			if(!tableName.equalsIgnoreCase("CM_Department") 
		    		  && !tableName.equalsIgnoreCase("CM_EmployeeWA") 
		    		  && !tableName.equalsIgnoreCase("CM_Employee")
		    		  && !tableName.equalsIgnoreCase("CM_CustomerNew")
		    		  && !tableName.equalsIgnoreCase("CM_Customer")
		    		  && !tableName.equalsIgnoreCase("CM_SupplierNew")
		    		  && !tableName.equalsIgnoreCase("CM_Supplier")
		    		  && !tableName.equalsIgnoreCase("CM_Storehouse")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00001")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00006")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00002")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00007")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00003")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00008")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00004")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00009")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00005")
		    		  && !tableName.equalsIgnoreCase("GL_AcctIItemType00010")
		    		  ){
				if(tableName.equalsIgnoreCase("CM_MatClass")){
					regex="(?!([0-9a-zA-Z\\|/_\\[\\]])).";
				}else if(tableName.equalsIgnoreCase("GL_Currency")){
					regex="([\\u4e00-\\u9fa5])";
				}else if(tableName.equalsIgnoreCase("CM_Material")){
					regex="(?!([0-9a-zA-Z/_\\[\\]])).";
			  	}else if(tableName.equalsIgnoreCase("GL_Account")){
			  		regex="(?!([0-9a-zA-Z])).";
			  	}else{
			  		regex="(?!([0-9a-zA-Z\\|/_\\[\\]])).";
			  	}
			}else{
				regex="(?!([0-9a-zA-Z/_\\[\\]])).";
			}
			
			
			
			rtnStr = changeBadChar(str,regex);		
		return rtnStr;
	}
	/**
	 * Each character is tested alone. For CM_Material, "AB-C&D" becomes "ABUKC38D": a single "U"
	 * before the first bad character, "K" for the dash and the character code for "&".
	 */
	private String changeBadChar(String str, String regex) {
		StringBuffer rtnStr = new StringBuffer();
		boolean bad = false;
    	for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			String chTemp = Character.toString(ch);
			if(chTemp.matches(regex)){
				if(!bad){
					// The flag is never reset, so a string gets at most one "U", just before its
					// first bad character.
					rtnStr.append("U");
					bad = true;
				}
		    	if("-".equals(chTemp)){
		    		chTemp = "K";
		    	}else{
		    		// The hashCode of a one-character string equals that character's code, so "&"
		    		// becomes "38".
		    		chTemp = chTemp.hashCode()+"";
		    	}
			}
			rtnStr.append(chTemp);
		}
		return rtnStr.toString();
	}
	public static void main(String[] args) {
		String iCurRate = "1e-8";
		// Same conversion GL_Currency2 uses; "1e-8" becomes "0.00000001".
		String string = new BigDecimal(iCurRate).toPlainString();
		
	}
}
