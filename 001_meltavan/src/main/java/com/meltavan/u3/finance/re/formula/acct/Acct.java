/*
 * Bundles accounts with a type, currency, report year and period range, and cacu renders them as
 * text. Each account yields one labelled line per AssistantParam entry, or a single line when its
 * list is null, and the shared fields are appended to every line.
 */
package com.meltavan.u3.finance.re.formula.acct;

import java.util.ArrayList;

public class Acct {
	private ArrayList<AccountParam> accountParam;
	private String type;
	private String iRptYear;				//报表归属年度
	private String iStartPeriod;			//开始期间
	private String iEndPeriod;			//结束期间
	private String cCurrencyId;

	public Acct(ArrayList<AccountParam> accountParam,String type, String cCurrencyId ,String iRptYear,String iStartPeriod, String iEndPeriod ){
		this.accountParam = accountParam;
		this.type = type;			
		this.iRptYear = iRptYear;
		this.iStartPeriod = iStartPeriod;
		this.iEndPeriod = iEndPeriod;
		this.cCurrencyId = cCurrencyId;
	}
	
	/**
	 * Prints a header to standard output and returns the lines; each line ends with a newline and
	 * a tab, and an empty account list gives an empty string.
	 */
	public String cacu(){
		
		String result = "";
		System.out.println("ACCT 参数：");
		for(int i=0 ;i <accountParam.size(); i++){
			AccountParam temp = accountParam.get(i);
			String code = temp.getCode();
			// The cast needs the stored list to be an ArrayList; a list set through setAssiparam
			// as another List type fails here with ClassCastException.
			ArrayList<AssistantParam> assiParamList = (ArrayList<AssistantParam>)temp.getAssiParamList();
			
			// A non-null but empty list adds no line for that account, unlike a null list.
			if(assiParamList != null){
				for(int j =0; j <assiParamList.size(); j++){
					AssistantParam assiTemp = assiParamList.get(j);
					String name = assiTemp.getName();
					String start= assiTemp.getStart();
					String end = assiTemp.getEnd();
					result += "my param: 科目代码" + code + " 辅助核算 " + name + " " + start + " " + end + " " 
								+ type + " " + cCurrencyId + " " + iRptYear + " " + iStartPeriod + " " + iEndPeriod + "\n\t";
				}
			}else{
				result+= "my param: 科目代码" + code + " "  
							+ type + " " + cCurrencyId + " " + iRptYear + " " + iStartPeriod + " " + iEndPeriod + "\n\t";
			}
		}
			
		return result;
	}
	
	

	public ArrayList<AccountParam> getAccountParam() {
		return accountParam;
	}

	public void setAccountParam(ArrayList<AccountParam> accountParam) {
		this.accountParam = accountParam;
	}

	public String getCCurrencyId() {
		return cCurrencyId;
	}

	public void setCCurrencyId(String currencyId) {
		cCurrencyId = currencyId;
	}

	public String getIEndPeriod() {
		return iEndPeriod;
	}

	public void setIEndPeriod(String endPeriod) {
		iEndPeriod = endPeriod;
	}

	public String getIRptYear() {
		return iRptYear;
	}

	public void setIRptYear(String rptYear) {
		iRptYear = rptYear;
	}

	public String getIStartPeriod() {
		return iStartPeriod;
	}

	public void setIStartPeriod(String startPeriod) {
		iStartPeriod = startPeriod;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


}
