package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.platform.keygen.SimpleKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;

public class GL_AccountDealing {
	
	private CommonDealing commonDealing;//公用数据处理
	
	/**
	 * 
	 * <p>校验导入的Excel数据</p>
	 * @param sheet
	 * @param id
	 * @return
	 */
	public Map checkExcel(Sheet sheet,String id){
		
		String sheetName="GL_Account页签";

		Map rtnM=new HashMap();
		//储存解析后的数据
		String[][] rtnArr=null;
		
		if(sheet.getRows()<4){
			// With fewer than four rows nothing is validated, and the result is success with an
			// empty array.
			rtnArr=new String[0][19];
		}else{
			// Data starts on the fourth row (index 3), so the result holds one row per sheet row
			// after the first three. For example, 10 sheet rows give 7 result rows. Each row has
			// 19 slots: 18 for the columns in useArr and one extra for the generated key.
			rtnArr=new String[sheet.getRows()-3][19];
		}
		
		// The order of this array is relied on by index later: 0 is cCode, 1 is cName, 3 to 5 are
		// iBank, iCash and iJournal, 9 is cParentID and 11 is cCurGUID. Reordering it breaks the
		// cross-column checks.
		String[] useArr=new String[]{"cCode","cName","iBalanceDir","iBank","iCash","iJournal","cAcctTypeGUID","iLevel",
				"cVersion","cParentID","cHelpCode","cCurGUID","iAdjustRate","cUOMGUID","iContact","iCashFlow","iAcctItem","iBookType"};
		// Only the first seven columns are mandatory. The rest may be empty and some receive
		// defaults below.
		boolean[] notNullArr=new boolean[]{true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false,false};
		int[] indexArr=new int[useArr.length];
		
		//校验第一行标题
		Cell[] cell00Arr=sheet.getRow(0);
		// Header names match case-insensitively. If several header cells match, the leftmost one
		// is used.
		boolean has=false;
		for(int j=0;j<useArr.length;j++){
			for(int i=0;i<cell00Arr.length;i++){
				if((cell00Arr[i].getContents()).equalsIgnoreCase(useArr[j])){
					has=true;
					indexArr[j]=i;
					break;
				}
			}
			if(!has){
				rtnM.put("sucflag", "false");
				rtnM.put("msg","找不到标题为"+useArr[j]+"的列，请将该列的标题正确写在"+sheetName+"第一行。");
				return rtnM;
			}
			has=false;
		}
		//循环遍历从第四行开始
		for(int i=3;i<sheet.getRows();i++){
			
			Cell[] cellOneRow=sheet.getRow(i);
			for(int j=0;j<useArr.length;j++){

				// A row shorter than the column's position is treated as an empty cell.
				String value=(indexArr[j]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[j]].getContents()+"").trim();
				
				if(notNullArr[j] && value.equals("")){
					rtnM.put("sucflag", "false");
					// Row and column numbers in the messages are 1-based, as shown in the
					// spreadsheet.
					rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能为空，请填写后再试。");
					return rtnM;
				}
				
				if(value.indexOf("&")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 & ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("'")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 ' ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf("<")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 < ，请填写后再试。");
					return rtnM;
				}
				if(value.indexOf(">")!=-1){
					rtnM.put("sucflag", "false");
					rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不能含有非法字符 > ，请填写后再试。");
					return rtnM;
				}
				
				
				if(useArr[j].equalsIgnoreCase("cCode")){
					
					if(!chacNum(value)){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须是数字/字母，请填写后再试。");
						return rtnM;
					}
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					// Only later rows are compared, and case is ignored. A duplicate pair is
					// therefore reported once, at its earlier row.
					for(int ii=i+1;ii<sheet.getRows();ii++){
						//列必须唯一
						Cell[] cellOneRowii=sheet.getRow(ii);
						String codeTem=(indexArr[j]>(cellOneRowii.length-1))?"":(cellOneRowii[indexArr[j]].getContents()+"").trim();
						if(value.equalsIgnoreCase(codeTem)){
							rtnM.put("sucflag", "false");
							rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列与"+
									"第"+(ii+1)+"行，第"+(indexArr[j]+1)+"列内容重复"+"请填写后再试。");
							return rtnM;
						}
					}
				}else if(useArr[j].equalsIgnoreCase("cName")){
					if(!chacName(value)){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列不符合规范，请填写后再试。");
						return rtnM;
					}
					if(commonDealing.length2(value)>50){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过50位，请填写后再试。");
						return rtnM;
					}
					
					//同一上级科目下的科目名称不能重复
					//取本行的上级科目编码
					String parentCode=(indexArr[9]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[9]].getContents()+"").trim();
					//判读本行与当前导入excel的其它行是否存在重复
					for(int jj=3;jj<sheet.getRows();jj++){
						Cell[] cellOneRowjj=sheet.getRow(jj);
						String parentCodeTem=(indexArr[9]>(cellOneRowjj.length-1))?"":(cellOneRowjj[indexArr[9]].getContents()+"").trim();
						if(jj!=i && parentCodeTem.equals(parentCode)){
							String cnameTem=(indexArr[j]>(cellOneRowjj.length-1))?"":(cellOneRowjj[indexArr[j]].getContents()+"").trim();
							if(value.equals(cnameTem)){
								rtnM.put("sucflag", "false");
								rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列与"+
										"第"+(jj+1)+"行，第"+(indexArr[j]+1)+"列内容重复"+"请填写后再试。");
								return rtnM;
							}
						}
					}
				}else if(useArr[j].equalsIgnoreCase("iBalanceDir")){
					if(!value.equalsIgnoreCase("-1") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者-1，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("iBank") ||useArr[j].equalsIgnoreCase("iCash") ||useArr[j].equalsIgnoreCase("iJournal") ){
					if(!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cAcctTypeGUID")){
					
					//值必须为数字/字母
					if(!Pattern.compile("[0-9a-zA-Z]*").matcher(value).matches()){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为数字或者字母，请填写后再试。");
						return rtnM;
					}
					//长度不能超过20位
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					//值必须能在数据库中找到
					if(!chaccAcctTypeGUID(value,id)){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列无法在数据库中找到对应的值，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cVersion")){
					// Whatever the sheet holds, the version is always stored as 1.0.
					value="1.0";
				}else if(useArr[j].equalsIgnoreCase("cParentID")){
					//值必须为数字
					if(!Pattern.compile("[0-9]*").matcher(value).matches()){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为数字，请填写后再试。");
						return rtnM;
					}
					//长度不能超过20位
					if(value.length()>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20位，请填写后再试。");
						return rtnM;
					}
					//上级科目代码不能和本科目代码一样
					if(value.equals(cellOneRow[indexArr[0]].getContents().trim())){
						rtnM.put("sucflag", "false");
						rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列内容不能与当前行第"+(indexArr[0]+1)+"列内容重复，请填写后再试。");
						return rtnM;
					}
					//值的一致性校验
					if(!value.equals("")){
						if(!chaccParentID(sheet,cellOneRow[indexArr[0]].getContents().trim(),value,indexArr[0],indexArr[j])){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":无法找到第"+(i+1)+"行对应的一级科目，请填写后再试。");
							return rtnM;
						}
						//长度校验
						if(!chacFullName(sheet,cellOneRow[indexArr[0]].getContents().trim(),value,
								cellOneRow[indexArr[1]].getContents().trim(),indexArr[0],indexArr[j],indexArr[1])){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[1]+1)+"列长度超长，请填写后再试。");
							return rtnM;
						}
					}
				}else if(useArr[j].equalsIgnoreCase("cHelpCode")){
					//长度不能超过20字节
					if(commonDealing.length2(value)>20){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列长度不能超过20字节，请填写后再试。");
						return rtnM;
					}
				}
				else if(useArr[j].equalsIgnoreCase("cCurGUID")){

					//值的映射关系 
					if(!value.equals("")){
						String cCurGUID=chaccCurGUID(value);
						if(cCurGUID.equals("")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列在系统中找不到该编码对应数据，请填写后再试。");
							return rtnM;
						}
						value=cCurGUID;
					}
				
				}else if(useArr[j].equalsIgnoreCase("iAdjustRate")){
					
					//币种编码
					String valuecCurGUID=(indexArr[11]>(cellOneRow.length-1))?"":(cellOneRow[indexArr[11]].getContents()+"").trim();
					
					// When the row has no currency code, the rate flag is forced to 0. When a
					// currency is given, an empty value is kept as empty.
					if(valuecCurGUID.equals("")){
						value="0";
					}else if(!value.equals("") && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
						rtnM.put("sucflag", "false");
						rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
						return rtnM;
					}
				}else if(useArr[j].equalsIgnoreCase("cUOMGUID")){
				
					//值的映射关系 
					if(!value.equals("")){
						String cUOMGUID=chaccUOMGUID(value);
						if(cUOMGUID.equals("")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列在系统中找不到该编码对应数据/对应数据被禁用，请填写后再试。");
							return rtnM;
						}
						value=cUOMGUID;
					}
					
				}
				
				else if(useArr[j].equalsIgnoreCase("iContact") || useArr[j].equalsIgnoreCase("iCashFlow") || useArr[j].equalsIgnoreCase("iAcctItem")){
					// An empty flag defaults to 0.
					if(!value.equals("")){
						if(!value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1或者0，请填写后再试。");
							return rtnM;
						}
					}else{
						value="0";
					}
				}else if(useArr[j].equalsIgnoreCase("iBookType")){
					if(!value.equals("")){
						if(!value.equalsIgnoreCase("1") && !value.equalsIgnoreCase("2")
								 && !value.equalsIgnoreCase("3") && !value.equalsIgnoreCase("4")){
							rtnM.put("sucflag", "false");
							rtnM.put("msg", sheetName+":第"+(i+1)+"行，第"+(indexArr[j]+1)+"列必须为1/2/3/4，请填写后再试。\n 1-金额式 2-外币金额式 3-数量金额式 4-外币数量式");
							return rtnM;
						}
					}else{
						// An empty book type defaults to 1.
						value="1";
					}
				}
				
				
				// The stored value is the normalised one, not always the cell text. cVersion,
				// cCurGUID, cUOMGUID, iAdjustRate and the flag columns may be replaced above.
				rtnArr[i-3][j]=value;
			}
			
			//最后一列放入新生成的主键
			rtnArr[i-3][rtnArr[i-3].length-1]=SimpleKey.getInstance().genKey();
			
			//每行校验
			String valueiBank=cellOneRow[indexArr[3]].getContents();
			String valueiCash=cellOneRow[indexArr[4]].getContents();
			String valueiJournal=cellOneRow[indexArr[5]].getContents();
			//iBank与iCash不能同时为1
			if(valueiBank.equals("1") && valueiCash.equals("1")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[3]+1)+"列和第"+(indexArr[4]+1)+"列不能同时为1，请填写后再试。");
				return rtnM;
			}
			//iBank为1时，iJournal必须为1
			if(valueiBank.equals("1") && valueiJournal.equals("0")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[5]+1)+"列必须为1，请填写后再试。");
				return rtnM;
			}
			//iCash为1时，iJournal必须为1
			if(valueiCash.equals("1") && valueiJournal.equals("0")){
				rtnM.put("sucflag", "false");
				rtnM.put("msg",sheetName+":第"+(i+1)+"行，第"+(indexArr[5]+1)+"列和第"+(indexArr[4]+1)+"列"+"必须为1，请填写后再试。");
				return rtnM;
			}
			
		}
		rtnM.put("rtnArr", rtnArr);
		rtnM.put("sucflag", "true");
		return rtnM;
	}
	
	/**
	 * <p>Excel数据校验，根据编码值在数据库中获取到对应的GUID值</p>
	 * @param code
	 * @return
	 */
	public String chaccCurGUID(String code){
		String rtnStr="";
		
		StringBuffer sql=new StringBuffer();
		// Native currencies are excluded, so a native currency's code is reported as not found.
		sql.append("select cGUID from GL_Currency where iNative!=1 and cCode=?");
		List list=this.getList(sql.toString(),new Object[]{code});
		// An empty string means no match. The caller checks for it instead of null.
		if(list==null || list.isEmpty()){
			return rtnStr;
		}else{
			// If several rows match, only the first one's GUID is used.
			return ((Map)list.get(0)).get("cGUID")+"";
		}
	}

}
