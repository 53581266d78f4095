package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.FlagValue;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DictService {
	
	private DictManager dictManager;
	private TreeCommonBus treeCommonBus;
		
	private String dictVersionChange="";
	 
	public Map delDictTreeItem(Map paramM) throws Exception{
		DbSvr dbsvr = DbSvr.getDbService(null);  
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String dict = paramM.get("dict")+"";
		 
		//G版本使用单独的字典
		if(dict.equalsIgnoreCase("FA_CardType") && dictManager.getVersion().equalsIgnoreCase("G")){
			dict = "FA_CardTypeG";
		}
		if(dict.equalsIgnoreCase("FA_UseStatus") && dictManager.getVersion().equalsIgnoreCase("G")){
			dict = "FA_UseStatusG";
		}
		// Holds the dictionary name of the latest delete on this instance, after the G remap.
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		Table table = DictUtil.getTable(path, dict);
		
		try {
			try {
				//做主要的操作
				HashMap hMap = treeCommonBus.delItem(table, dictArr, dbsvr);
				String hFlag = ((String)hMap.get("rtnflag")).toUpperCase();
				String hMsg = hMap.get("rtnmsg")+"";
				if(hFlag.equals("FALSE")){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", hMsg);
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//看有无继续操作
			if(table.getYwclass()!=null && !table.getYwclass().equals("")){
				//如果字典项存在特殊操作，交给配置的业务类处理
				IdictYwBus ywbus = null;
				try {//从容器中将配置的bean拿出来
					ywbus = (com.meltavan.a6.finance.business.base.service.IdictYwBus)Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				HashMap ywMap = ywbus.delItem(table, dictArr, dbsvr);
				// A missing rtnflag here throws, which the outer catch turns into the generic
				// conflict message.
				String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg =  ywMap.get("rtnmsg")+"";
				if(rtnflag.equals("FALSE")){
					//如果数据被调用，则直接返回
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			
			for(int m=0;m<dictArr.length;m++){
				if(table.getName().equalsIgnoreCase("GL_Period")){
					// Single quotes are doubled, so a'b becomes a''b inside the literal.
					String sql = "select iYear,iLeaf from GL_period where cGUID='"+quoteLiteral(dictArr[m])+"'";
					List list = dictManager.getList(sql);
					if(!list.isEmpty()){
						String iLeaf = ((Map)list.get(0)).get("iLeaf")+"";
						String iYear = ((Map)list.get(0)).get("iYear")+"";
						// For periods, a non-leaf item removes its whole year, while a leaf
						// removes only its own subtree. A GUID with no matching period row is
						// skipped.
						if(!iLeaf.equals("1")){
							//非叶子节点时删除整年
							dictManager.GL_Period_delOneYear(table,iYear);
						}else{
							//先删除下面的数据，递归删除树
							delTreeNode(table, dictArr[m]);
						}
					}
				}else{
						//先修改一下上一节点的结果，看整个树结构记录里面除掉这个点是否还有节点，没有修改本身为叶子节点
						dictManager.setiLeaf(table, dictArr[m]);
						//先删除下面的数据，递归删除树
						delTreeNode(table, dictArr[m]);
						// Initial cash flow amounts are removed only for the selected item's GUID,
						// after its subtree is gone.
						if(table.getName().equalsIgnoreCase("GL_CashFlowItem")){
							String sqlDelInit = "delete from GL_CashflowInitAmt where cCashFlowItemGUID = ?"; 
							dbsvr.update(sqlDelInit, new Object[]{dictArr[m]});
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}
	
	//字符串常量中的单引号转义
	private static String quoteLiteral(String value){
		return value == null ? "" : value.replace("'", "''");
	}
	
	//递归删除节点及其子节点
	private OperBean delTreeNode(Table table,String nodeId){
		// Deletes in post-order, so children are always removed before their parent. The result is
		// always null.
		OperBean operBean = null;
		List selList = dictManager.getDelSelData(table, nodeId);//查询子节点
		if(!selList.isEmpty()){
			for(int i =0;i<selList.size();i++){
				Map tempMap = (Map)selList.get(i);
				//如果存在子节点，则递归搜索，无子节点说明可以开始删除
				delTreeNode(table,(String)tempMap.get(table.getFieldkey()));
			}
				dictManager.delTreeData(table, nodeId);//子节点删完后删除本节点
		}else{
				dictManager.delTreeData(table, nodeId);//删除本节点
		}
		return operBean;
	}
	
	
	/**
	 * In the result, sucflag "true" means the items are referenced, so they must not be deleted.
	 * Only the first referencing row is used to build the message.
	 */
	public Map getRelaingItem(Table table,RelatingDelete relating,String[] item,DbSvr dbsvr){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List l = dictManager.getRelaingItem(table,relating,item,dbsvr);
		
		if(!l.isEmpty()){//判断其中的标识位
			//默认获取第一条数据
			Map m = (Map)l.get(0);
			//如果被引用，那么指定哪个数据被引用
			StringBuffer msg = new StringBuffer();
			if(relating.getShowfield()!=null && relating.getShowfield()!=""){
				if(relating.getFlagname()!=null && relating.getFlagname()!=""){
					boolean selFlag = true;
					for(int i=0;i<relating.getFlagvalues().size();i++){
						//遍历标识值list，如果一样的话，就生成对应的msg
						FlagValue fv = (FlagValue)relating.getFlagvalues().get(i);
						// A matching flag gives a message naming the display field's value and the
						// flag's label. If no flag matches, a generic message is used.
						if(fv.getFlagvalue().equalsIgnoreCase((m.get(relating.getFlagname()))+"")){
							msg.append("被").append(relating.getShowfieldcnname()).append("为【").append(m.get(relating.getShowfield())).append("】"+"的");
							msg.append(fv.getFlagshow());
							msg.append("引用");
							selFlag = false;
							break;
						}
					}
					//没有匹配的标识值
					if(selFlag){
						msg.append("被其他数据引用");
					}
					
					
				}else{
					msg.append("被").append(relating.getShowfieldcnname()).append("为【").append(m.get(relating.getShowfield())).append("】的").append(relating.getTablecnname()).append("引用");
				}
			}else{
				msg.append("被").append(relating.getTablecnname()).append("引用");
			}
			rtnMap.put("msg", msg.toString());
			rtnMap.put("sucflag", "true");
		}else{
			//为空表示没有被引用
			rtnMap.put("sucflag", "false");
		}
		return rtnMap;
	}
	
	//把datalist转换为表格用的xml
	private String getListXml(List datalist,Table table){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		int iPrecision = 0;
		
		if(datalist != null && !datalist.isEmpty()){
			// The precision comes from the currency of the first row only and is applied to every
			// row.
			if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
				Map map = (Map)datalist.get(0);
				String cCurGUID = (map.get("cCurGUID"))+"";
				List cCurList = dictManager.getiPrecision(cCurGUID);
				if(!cCurList.isEmpty()){
					Map mapPrecision = (Map)cCurList.get(0);
					// A null precision becomes "null" here and makes parseInt throw.
					iPrecision = Integer.parseInt((mapPrecision.get("iPrecision"))+"");
				}
			}
			for(int i=0;i<datalist.size();i++){
				// Without a guid field, row ids are 1-based positions. Cell order always follows
				// the map's key order.
				if(table.getGuidfield() == null || table.getGuidfield().trim().length()==0){
					tempSB.append("<row id=\"").append((i+1)).append("\">");
					Map tempMap = (Map)datalist.get(i);
					String value = "";
					Iterator iter = tempMap.keySet().iterator();
				     while (iter.hasNext()) { 
				    	 String key = (String) iter.next();
				    	 if(tempMap.get(key)!=null){
				    		 value = tempMap.get(key)+"";
				    	 }else{
				    		 value = "";  
				    	 }
				    	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				      } 
					tempSB.append("</row>");
				}else{
					//有guid字段时，用guid作为行id
					StringBuffer guidSB = new StringBuffer();
					Map tempMap = (Map)datalist.get(i);
					String value="";
					String guidId = "";
					boolean validatorNative = false;
				     Iterator iter = tempMap.keySet().iterator();
				     
				     while (iter.hasNext()) { 
				    	 String key = (String) iter.next();
				    	 if(key.equals(table.getGuidfield())){
				    		 // If the guid field is absent, the row id is empty; if its value is
				    		 // null, the id is "null".
				    		 guidId = tempMap.get(key)+"";
				    	 }
				    	 if(tempMap.get(key)!=null){
				    		 value = tempMap.get(key)+"";
				    	 }else{
				    		 value="";
				    	 }
				    	 // Every flag below that blanks a native currency depends on
				    	 // validatorNative, which is set only when the iNative key comes earlier
				    	 // in this map's iteration order than iPrecision, iFix, cOperator and
				    	 // iMaxError. It starts false again for each row.
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iNative")){
				    		//判断是否本位币
				    		 if(value.equals("1")){
				    			 validatorNative = true;
				    			 value = "是";
				    		 }else if(value.equals("0")){
				    			 value = "否";
				    			 validatorNative = false;
				    		 }
				    	 } 
				    	//如果本位币，则精度为空
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iPrecision") && validatorNative ){
				    		 value = "";
				    	 }
				    	 
				    	 //是否固定汇率，本位币不显示
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iFix")){
				    		 if(value.equals("1")){
				    			 value = "是";
				    		 }else if(value.equals("0")){
				    			 value = "否";
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 //外币算法：显示算法，有乘除
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("cOperator")){
				    		 if(value.equals("*")){
				    			 value = "外币*汇率=本位币";
				    		 }else if(value.equals("/")){
				    			 value = "外币/汇率=本位币";
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 
				    	 //日期只保留日期部分
				    	 if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate") && key.equalsIgnoreCase("dCurDate")){
				    		 String tem[] = value.split(" ");
				    		 value = tem[0];
				    	 }
				    	 
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iMaxError") ){
				    		 if(value.equals("")||value.equalsIgnoreCase("null")){
				    			 value = "";
				    		 }else{
				    			 // Expands a negative exponent into plain decimals, for example
				    			 // "1.5E-4" becomes "0." plus three zeros plus "1" plus "5",
				    			 // giving "0.00015", and "1.0E-4" gives "0.0001". Values without
				    			 // "E-" pass through unchanged.
				    			 String[] valueTemArr = value.split("E-");
				    			 if(valueTemArr.length>1){
				    				 //大于1表明底下有科学计数法
				    				 //根据科学计数法的最后一位，说明小数位应该是多少位，这样前面的位数去掉符号保留全部，自动补齐精度位数
				    				 value = "0.";
				    				 for(int k=0;k<(Integer.parseInt(valueTemArr[1]))-1;k++){
				    					 value += "0";
				    				 }
				    				 //先取第一位分割。分割后依然保存以前的小数点和精度
				    				 value += valueTemArr[0].split("\\.")[0];
				    				 String[] valueTemArrTem = valueTemArr[0].split("\\.");
				    				 if(valueTemArrTem.length>1 && Integer.parseInt(valueTemArr[0].split("\\.")[1])>0){
				    					 value += Integer.parseInt(valueTemArr[0].split("\\.")[1]);
				    				 }
				    			 }
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 
				    	 //如果类型是汇率，那么就要有精度位数控制
				    	 //这里要把iCurRate做一个科学计数法得值转换
				    	 if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate") && (key.equalsIgnoreCase("iCurRate") || key.equalsIgnoreCase("iAdjRate"))){
				    		 if(value.equals("")||value.equalsIgnoreCase("null")){
				    			 value = "";
				    		 }else{
				    			 String[] valueTemArr = value.split("E-");
				    			 if(valueTemArr.length>1){
				    				 //大于1表明底下有科学计数法
				    				 //根据科学计数法的最后一位，说明小数位应该是多少位，这样前面的位数去掉符号保留全部，自动补齐精度位数
				    				 value = "0.";
				    				 for(int k=0;k<(Integer.parseInt(valueTemArr[1]))-1;k++){
				    					 value += "0";
				    				 }
				    				 //先取第一位分割。分割后依然保存以前的小数点和精度
				    				 value += valueTemArr[0].split("\\.")[0];
				    				 String[] valueTemArrTem = valueTemArr[0].split("\\.");
				    				 if(valueTemArrTem.length>1 && Integer.parseInt(valueTemArr[0].split("\\.")[1])>0){
				    					 value += Integer.parseInt(valueTemArr[0].split("\\.")[1]);
				    				 }
				    			 }
				    			 //都转换成字符串，去截取小数点
				    			 String[] valueArr = value.split("\\.");
				    			 if(valueArr.length>1){
				    				 //判断在小数点下面，如果长度超出设定位数的话，可以截取，小于可以不办法动
				    				 if(iPrecision>valueArr[1].length()){
				    					 //设置位数大于实际数量
				    				 }else{
				    					 String valueTem = valueArr[1].substring(0, iPrecision);
				    					 value = valueArr[0]+"."+valueTem;
				    				 }
				    			 }
				    		 }  
				    	 }
				    	 
				    guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				      } 
				     
					tempSB.append("<row id=\"").append(guidId).append("\">");
					tempSB.append(guidSB);
					tempSB.append("</row>");
				}
				
			}
		}
		tempSB.append("</rows>"); 
		return tempSB.toString();
	}
	
}
