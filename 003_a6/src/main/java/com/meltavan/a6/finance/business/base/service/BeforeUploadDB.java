/*
 * Normalises numeric text in a grid of rows by columns before upload. Column i is handled
 * according to the i-th field of the table description: integer columns lose their fraction, and
 * decimal columns are rewritten as plain decimals. The grid is changed in place, and the same
 * array is returned.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BeforeUploadDB {
	public String[][] commonBD(String lp_HsCloudTbn, String[][] lp_DtCloudTbl,DbSvr lp_Dbs, Table lp_TblDsc, String[] lp_FldChInd){

			for (int i=0;i<lp_TblDsc.getField().size();i++) {
				Field fld = (Field)lp_TblDsc.getField().get(i);
				// The value is cut at the first dot with no rounding: "12.75" becomes "12" and
				// "-3.9" becomes "-3". Null cells are skipped.
				if ((fld.getDatatype()+"").equalsIgnoreCase("1")) {//整型
					for (int k=0;k<lp_DtCloudTbl.length;k++) {
						if (lp_DtCloudTbl[k][i]!=null)
							lp_DtCloudTbl[k][i] = lp_DtCloudTbl[k][i].split("\\.")[0];
					}
				}
				if ((fld.getDatatype()+"").equalsIgnoreCase("2")) {//浮点型
					// The format allows up to 9 fraction digits with US symbols, and the grouping
					// commas are removed below. For example, "1234567.5000" formats as
					// "1,234,567.5" and ends up as "1234567.5". Text that fails to parse is left
					// as it was.
					DecimalFormat df=new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
					df.setMaximumFractionDigits(9);
					for (int k=0;k<lp_DtCloudTbl.length;k++) {
						if (lp_DtCloudTbl[k][i]!=null) {
							try{
								Double dec = Double.parseDouble(lp_DtCloudTbl[k][i]);
								String temDB = df.format(dec);
								lp_DtCloudTbl[k][i] = temDB.replaceAll(",","");
							}catch(Exception ex){
								
							}
						}							
					}
				}

			}
		return lp_DtCloudTbl;
	}
	
	/**
	 * Splitting an empty string yields one empty element, so index 0 exists and an empty line is
	 * printed.
	 */
	public static void main(String[] args) {
		 String st="";
		 
	     System.out.println(st.split("\\.")[0]);
			
	}
}
