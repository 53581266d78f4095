/*
 * Maintains level-based code schemes (how many levels a classification code has and how many
 * characters each level adds) in CO_ClassDataCodeLength, whose rows link to one CO_ClassData row
 * through cClassDataGUID. A dictionary name is mapped to a class code by getTableCode. That class
 * code finds the CO_ClassData GUID and the length rows. The map-based entry points read string
 * keys from a request map and answer with a map carrying "sucflag", "msg" and extra keys. These
 * entry points check existing dictionary data against a proposed scheme, derive a scheme from
 * existing data, write or delete level rows, and propose the next child code. For the department
 * dictionary, reads and writes are narrowed to the current company GUID supplied by commonDealing.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides commonDealing; every method re-reads the database, so results always
 * reflect the rows present at call time.
 */
public class ParameterDealing {
	
	
	/**
	 * Source of the current company GUID. It must be injected through setCommonDealing before any
	 * Department, CM_Department or CM_Company path runs, because those paths call getComPany() on
	 * it directly and would throw NullPointerException otherwise.
	 */
	private CommonDealing commonDealing;
	
	
	
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

    /*
     根据字典名称获得档案的 CO_ClassData 中的代码 无记录返回-1
     */
    public  String getTableCode(String dict){
    	// Matching is case-insensitive, so "cm_matclass" yields "MeterialCategory". Any other name
    	// yields the sentinel "-1", which every caller compares against before going further. A
    	// null dict throws NullPointerException at the first equalsIgnoreCase.
    	String tableCode = "";
    	if (dict.equalsIgnoreCase("CM_Department")) {//部门档案
    		tableCode = "Department";
    	} else if (dict.equalsIgnoreCase("CM_CustomerClass")) {//客户分类
    		tableCode = "CustomerClass";
    	} else if (dict.equalsIgnoreCase("CM_SupplierClass")){//供应商分类
    		tableCode = "SupplierClass";
    	} else if (dict.equalsIgnoreCase("CM_MatClass")){//存货分类
    		tableCode = "MeterialCategory";
    	} else if (dict.equalsIgnoreCase("GL_Account")) { //会计科目
    		tableCode = "Account";
    	} else{
    		tableCode = "-1";
    	}
    	return tableCode;
    }
    
    
    /**
     * Dictionaries without a mapped class code are ignored silently; nothing is deleted and no
     * error is reported.
     */
    public void delParameter(String dict ,DbSvr dbsvr){
    	
    	String tableCode = getTableCode(dict);
    	
    	if (tableCode.equalsIgnoreCase("-1")) return;
    	
    	execDelParameter(tableCode,dbsvr);
    	
    }

    /**
     * Unlike delParameter, the class code is used as given, with no "-1" check.
     */
    public void  delParameterTableCode(String tableCode,DbSvr dbsvr ) {
    	
    	execDelParameter(tableCode,dbsvr);
    }

    /**
     * Removes every level row of the class. If getClassGuid finds no class it returns "-1", and
     * the delete then targets cClassDataGUID '-1'.
     */
    public void execDelParameter(String tableCode ,DbSvr dbsvr){
    	
    	// The lookup runs on the caller's dbsvr, so it sees the same connection the delete below
    	// uses.
    	String classGUID =  getClassGuid(tableCode,dbsvr);
    	
        StringBuffer sql = new StringBuffer();
    	sql.append("delete from CO_ClassDataCodeLength where cClassDataGUID =  '").append(classGUID).append("'");
        // For departments with a known company, only that company's rows are removed. With an
        // empty company GUID, the rows of all companies for the class are removed.
        if(tableCode.equalsIgnoreCase("Department")){//如果归档档案为部门档案
        	
            String cOrg = commonDealing.getComPany();
            if(!cOrg.equals("")){
                sql.append(" and ccompguid='").append(cOrg).append("' ");
            }
         }
        
       // Uses the dbsvr overload so the delete runs on the caller's service instead of a freshly
       // fetched one.
       updateSql(sql.toString(),dbsvr);
       
    }

    /**
     * Builds the data for the scheme grid in a fixed order: validate the table name, map dict to a
     * class code, let dealParameter derive and insert a scheme from existing data when none
     * exists, then read the level rows back into XML. The three comma lists from
     * getAccountParameterN are added last.
     */
    public Map getParameterXml(Map paramM){
    	  
    	DbSvr dbsvr = DbSvr.getDbService(null);
 		Map<String,Object> rtnMap = new HashMap<String,Object>();
  
 		StringBuffer tempSB = new StringBuffer() ;
 		
      	// A missing key becomes the string "null" through concatenation. "null" matches the
      	// table-name pattern, so a missing table passes the check below as the literal name null.
      	String dict = paramM.get("dict") + "";
      	String table = paramM.get("table") + "";
      	// The table name is concatenated into SQL further down, so it is restricted to identifier
      	// characters before any query runs.
      	if (!isValidTableName(table)){
      		rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "表名无效");
            return rtnMap;
      	}
 		
      	String tableCode = getTableCode(dict);
      	
      	if (tableCode.equalsIgnoreCase("-1")){
      		rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "没有编码方案");
            return rtnMap;
      	}

    	// dealParameter may insert level rows here. The read at getAccountParameterInfo below
    	// therefore already includes a scheme that was just derived.
    	Map checkMap =  dealParameter(table,tableCode,dbsvr) ;   
        String sucflag = checkMap.get("sucflag") + "";
        String msg = checkMap.get("msg") + "";
        
      	if (!sucflag.equalsIgnoreCase("true")){
      		rtnMap.put("sucflag", "false");
            rtnMap.put("msg", msg);
      		return rtnMap;
      	}
	

      	List list = getAccountParameterInfo(tableCode);
    	 
      	tempSB.append(getParameterText(list));
      	
        rtnMap.put("xml", tempSB.toString());
        rtnMap.put("sucflag", "true");
        rtnMap.put("msg", "");
        
        Map map = getAccountParameterN(tableCode,table);
        // When no level rows exist, getAccountParameterN returns without these keys, so each value
        // becomes the string "null".
        rtnMap.put("otherString_0", map.get("otherString_0") + "");
        rtnMap.put("otherString_1", map.get("otherString_1") + "");
        rtnMap.put("otherString_2", map.get("otherString_2") + "");
        
    	return rtnMap 	;
  
   }
    
    /**
     * Produces grid XML with two columns: a read-only level column ("ro") and an editable length
     * column ("ed"). Each row has id = the level row's cGUID. Cell values are wrapped in CDATA,
     * and SQL nulls, which arrive as "null" after concatenation, are blanked.
     */
    private String getParameterText(List datalist) {
   	 
    	StringBuffer tempSB = new StringBuffer() ;

   	 
   	 String[] title = {"级次","长度"};
	 String[] name = {"GRID_COLUMNNUM","iLength"};
	 String[] width = {"40","230"};
	 String[] type = {"ro","ed"};
   	 String[] align={"center","left","left"} ;
   	 

   	 tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("<rows>").append("<head>") ;
   	 
            for(int i=0; i<title.length; i++)
            {
            	
                String typeTem = type[i] ;
                	
                tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\"")
                      .append(" name=\"").append(name[i]).append("\"")
                      .append(" align=\"").append(align[i]).append("\" sort=\"na\"> ")
                      .append(title[i]) ;
                
                StringBuffer optionSB = new StringBuffer() ;

                tempSB.append(optionSB.toString()).append("</column>") ;

            }
         
	
            tempSB.append( " <settings><colwidth>px</colwidth></settings></head>") ;

            if (datalist != null && !datalist.isEmpty())	          
            {
            	for (int i=0; i < datalist.size(); i++) {
            		
            		
            		Map mapData =(Map) datalist.get(i) ;
            		
            		
            		  StringBuffer guidSB = new StringBuffer() ;
            		  
                      for(int j=0; j < name.length; j++)
                      {
                    	String value = "" ;
                    	
                    	// The level cell shows the 1-based row position, not the stored iLevel.
                    	// This is correct only because getAccountParameterInfo orders rows by
                    	// iLevel; for example, lengths 2,2,3 render as rows (1,2), (2,2), (3,3).
                    	if (j == 0) value = (i + 1) +"" ;
                    	else value = mapData.get(name[j])+"" ;
                    	
                    	if (value.equalsIgnoreCase("null"))
                    		 value = "" ;
                    	
                    	guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>") ;
                      }
                    

                      // A missing cGUID gives the row id "null".
                      String guidId = mapData.get("cGUID")+"" ;
                      tempSB.append("<row id=\"").append(guidId).append("\">") ;
                	  tempSB.append(guidSB) ;
                	  
                	  tempSB.append("</row>") ;
                	
                }
              
            }
            
    	 tempSB.append("</rows>") ;
    	
    	
    	return tempSB.toString() ;
	}
    
    /**
     * "lengths" is a comma list of per-level lengths, for example "2,2,3" for three levels. The
     * list is validated against existing data first and written only if validation passes. Any
     * exception from the write is turned into the "设置失败!" reply, and the log entry is skipped.
     */
    public Map initParameter(Map paramM){
    	
    	String lengths = paramM.get("lengths") + "";
    	DbSvr dbsvr = DbSvr.getDbService(null);
 		Map<String,Object> rtnMap = new HashMap<String,Object>();

 		String dict = paramM.get("dict") + "";
 		String tableCnName = paramM.get("tableCnName") + "";
 		
      	String tableCode = getTableCode(dict);
      	
      	if (tableCode.equalsIgnoreCase("-1")){
      		rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "没有编码方案");
            return rtnMap;
      	}
		
 		// dict is passed as the data-table argument, so the existing codes are read from the table
 		// named by the dictionary (for example CM_Department). Exceptions thrown here, such as
 		// NumberFormatException, are not caught.
 		Map checkMap = checkAccountParameterIns(lengths,tableCode,dict);
 		
 		String sucflag = checkMap.get("sucflag") + "";
 		if (!sucflag.equalsIgnoreCase("true")){
 			return checkMap;
 		}
 		
 		try {
 			initAccountParameter(lengths,tableCode,dbsvr);
 			
 			// Logged only after initAccountParameter returns normally.
 			LogService.log(tableCnName, "编码方案", "设置编码方案");
 			
		} catch (Exception e) {
			
			rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "设置失败!");
            return rtnMap;
		}
 		
 	    rtnMap.put("sucflag", "true");
        rtnMap.put("msg", "");
		
    	return rtnMap;
    }

/**
 * Accepts a proposed scheme only if it fits the existing codes. Rows are one per data level,
 * ascending. At each level, all codes must share one length, and the running sum of proposed
 * lengths must equal that length. Example: level 1 codes are 2 long and level 2 codes are 4 long;
 * "2,2,3" passes (2 == 2, then 4 == 4), while "3,1" fails at level 1 because 3 != 2. With no data,
 * the method answers true without parsing lengths.
 */
public Map checkAccountParameterIns(String lengths,String tableCode,String table){

   Map<String,Object> rtnMap = new HashMap<String,Object>();	
   String cOrg="";
   StringBuffer sql = new StringBuffer();
	
   // Groups the codes by iLevel and gets the longest and shortest code length at each level; the
   // order by iLevel makes list index i stand for level i+1.
   sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from ").append(table);	

   // Compared against the dictionary name CM_Department, not the class code Department.
   if(table.equalsIgnoreCase("CM_Department")){//如果取得分类的档案为部门档案        
       cOrg = commonDealing.getComPany();
       if(!cOrg.equals("")){
    	sql.append(" where ccompguid='").append(cOrg).append("' ");
       }
    }
	sql.append(" group by iLevel order by iLevel asc");

	StringBuffer msg = new StringBuffer();
	
   List list = getList(sql.toString());
   
   	if (!list.isEmpty()){
   		
	    // Each entry is parsed with Integer.parseInt, so a non-numeric entry, or an empty lengths
	    // string (which splits to [""]), throws NumberFormatException out of this method.
	    String[] lengthArr = lengths.split(",");
	    int[] length2Arr = new int[lengthArr.length];
	    
	    for (int i=0; i<lengthArr.length; i++) {
	    	
	    	length2Arr[i] = Integer.parseInt(lengthArr[i]);
	    }
	    
	    // If the data already uses more levels than the proposal defines, indexing length2Arr
	    // below would run past its end, so the proposal is rejected here first.
	    if (length2Arr.length < list.size()) {
        	rtnMap.put("sucflag", "false");
        	msg.append("现有数据已经改变，请您确认后再设置编码方案。");
        	rtnMap.put("msg", msg + "");

	    	return rtnMap;	    	
	    }
	    
	    int numTem = 0;
	    
	    for (int i=0; i<list.size(); i++) {
	    	Map map = (Map)list.get(i);
                // Codes carry their ancestors' digits, so a level's full code length is the
                // cumulative sum of the lengths up to that level, not its own entry alone.
                numTem = numTem+ length2Arr[i];
                int maxlen = Integer.parseInt(map.get("maxlength")+"");
                int minlen = Integer.parseInt(map.get("minlength")+"");
                if(maxlen!=minlen){
                     	rtnMap.put("sucflag", "false");
                    	msg.append("现有数据中第").append(i+1).append("级代码总长度最大为：").append(maxlen).append("位").
                    	              append("，最小为：").append(minlen).append("位不能新增编码方案，请您修改后再试。");
                    	rtnMap.put("msg", msg + "");
                         return rtnMap;
                     }
                 if(numTem!=maxlen){
                 	rtnMap.put("sucflag", "false");
                	msg.append("现有数据中第").append(i+1).append("级代码总长度为：").append( maxlen).append("位").append("，请您确认后再设置编码方案。");
                	rtnMap.put("msg", msg + "");
                	 return rtnMap;
                 }

                 
	    }
	    
   }

   rtnMap.put("sucflag", "true");
	
     return rtnMap;


}
 
/**
 * Deletes one level row, identified by "id", only when it is the deepest configured level and no
 * data sits at that level. On success, "otherString_0" holds the comma-joined cGUIDs of the
 * remaining levels. The "level" key is parsed outside the try block, so a non-numeric value throws
 * NumberFormatException to the caller.
 */
public Map delAccountParameter(Map paramM)  {
	 
	 Map<String,Object> rtnMap = new HashMap<String,Object>();	
 	 
	 String dict = paramM.get("dict") + "";
	 
	 String tableCode  = getTableCode(dict);
	 
	 int level = Integer.parseInt(paramM.get("level") + "");
	 String id = paramM.get("id") + "";
	 String table = paramM.get("table") + "";
	 
     String GUID = "";
     
    try{
     
    	// Confirms that the row still exists before any other check; a row already removed by
    	// someone else gets the concurrent-change message.
    	String sql_0 = "select * from  CO_ClassDataCodeLength where cGUID=?";
    	
    	List list_0 = getList(sql_0, new Object[]{id});
    	
    	// Read before the delete and ordered by iLevel; the GUID loop below depends on both facts.
    	List list_1 = getAccountParameterInfo(tableCode);

    	   if (list_0.isEmpty()){
    		   
    		   	rtnMap.put("sucflag", "false");
               	rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
               	
               	return rtnMap;
    	   }

    	if (list_1.isEmpty()){

    		   	rtnMap.put("sucflag", "false");
               	rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
                
               	return rtnMap;

    	}
    	
        // Only the last level may be removed. With three configured levels, deleting level 2 is
        // rejected because 3 > 2.
        if (list_1.size() > level){

            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "该级次参数的下级仍有数据,请确认后重新操作!");
           
            return rtnMap;

    	}
        
        // One row per distinct iLevel present in the data table, so size is the count of levels in
        // use. For example, data at levels 1 and 2 gives size 2: deleting level 2 is rejected,
        // deleting level 3 is allowed.
        List list = getAccountParameter(table);
         
        if(!list.isEmpty()){
        	if(level <= list.size()){
 	            
        		rtnMap.put("sucflag", "false");
                rtnMap.put("msg", "该级次有数据不能删除!");
               
                return rtnMap;
 	       }
                     
	           // delAccountParameter returns the update count. Anything other than exactly one
	           // removed row is reported as a concurrent change.
	           int r = delAccountParameter(id);
	           if (r != 1){
		           
	        	   rtnMap.put("sucflag", "false");
	               rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
	              
	               return rtnMap;
 	        	}
        }else{
 	        int r = delAccountParameter(id);
 	        
 	        if (r != 1){
 	        	
 	        	rtnMap.put("sucflag", "false");
                rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
               
                return rtnMap;

         	}
        }
      
      if(!list_1.isEmpty()){
	        boolean  first = true  ;
	        // Stops before the last element of the pre-delete list, which is the level just
	        // removed. From g1,g2,g3 with level 3 deleted, the result is "g1,g2".
	        for (int i=0; i<list_1.size()-1; i++) {
		        
	        	Map map =(Map) list_1.get(i) ; 
	        	
	    		 if (first){
	    			 
	    			 GUID = map.get("cGUID") + "";
	    			 first = false ;
	    		 }else{
	    			 
	    			 GUID = GUID + "," + map.get("cGUID")+"";
	    		 }
	        }
       rtnMap.put("otherString_0", GUID);

	   rtnMap.put("sucflag", "true");
       rtnMap.put("msg", "") ;
       
       return rtnMap;
        } 
      
        
     }catch(Exception e){
    	 
    	    // Any exception inside the try, including SQL failures, is reported with the
    	    // concurrent-change message after the stack trace is printed.
    	    rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
            e.printStackTrace();
            
            return rtnMap;
    }

	rtnMap.put("otherString_0", GUID);
	rtnMap.put("sucflag", "true");
	rtnMap.put("msg", "");
    
    return rtnMap;
	
 }

	 /**
	  * Writes the scheme from a comma list of lengths. An empty string deletes all level rows of
	  * the class. With no existing rows, levels 1..n are inserted. Otherwise, levels up to the
	  * current row count get their iLength updated, and higher levels are inserted. Existing rows
	  * above the new level count are not touched here.
	  */
	 public void initAccountParameter(String lengths,String tableCode,DbSvr dbsvr)  {
	  	
		List list = getAccountParameterInfo(tableCode);
	        
	        // Split runs before the empty check. "".split(",") yields [""], which is never used
	        // because the empty branch returns first.
	        String[] lengthArr = lengths.split(",");
	        
	        // If no CO_ClassData row matches, this is "-1", and that value is what the inserts
	        // store in cClassDataGUID.
	        String classGUID =  getClassGuid(tableCode,dbsvr);
	        
	        if(lengths.equals("")){
	         
	        delParameterTableCode(tableCode,dbsvr);
	        return;
	         
	        }
	              
	        String cOrg="";
	        
	         if(tableCode.equalsIgnoreCase("Department")){//如果操作的档案为部门档案
	         
	        	 cOrg = commonDealing.getComPany();
	         }            
	         
	         // cOrg is non-empty only for Department with a known company. Every other class takes
	         // the else branch, whose rows carry no ccompguid.
	         if(!cOrg.equals("")){//如果操作的档案为部门档案
	        
	         if(list.isEmpty()){
	        	 
	        	 
	        	 String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus,ccompguid)values(?,?,?,?,?,?)";
	             
	             for (int i=1; i<=lengthArr.length; i++) {
	                 String[] valueArr = new String[6];
	                 // Each new row gets a fresh key from SimpleKey and iStatus "1". Levels are
	                 // 1-based, so "2,2,3" inserts (1,2), (2,2), (3,3).
	                 valueArr[0] = SimpleKey.getInstance().genKey();
	                 valueArr[1] = classGUID;
	                 valueArr[2] = i + "";
	                 valueArr[3] = lengthArr[i-1];
	                 valueArr[4] = "1";
	                 valueArr[5] = cOrg;
	                 
	                 updateSql(sql,valueArr);    
	             }
	       }else {
	    	   
	    	   int size = list.size() ;
	    	   
	    	   for (int j=1; j<=lengthArr.length; j++) { 
	    	   
	    		   // Updates match rows by iLevel = j. Positions up to size are assumed to be
	    		   // levels 1..size already present, and anything beyond is inserted as a new
	    		   // level.
	    		   if(j<=size){
	    			   
	    			   
	    			   
	    			   String sqlUpadte = " update CO_ClassDataCodeLength set iLength=? where cClassDataGUID =  '"
	    			                       +classGUID+"' and iLevel="+j+" and ccompguid='"+cOrg+"'";
	    			   
	    			   // Only the new length is bound as a parameter; the class GUID, level and
	    			   // company are part of the SQL text.
	    			   updateSql(sqlUpadte.toString(), new Object[]{lengthArr[j-1]});
	    		   }else{
	    			  
	    			   String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus,ccompguid)values(?,?,?,?,?,?)";
		               String[] valueArr = new String[6];
		               valueArr[0] = SimpleKey.getInstance().genKey();
		               valueArr[1] = classGUID;
		               valueArr[2] = j + "";
		               valueArr[3] = lengthArr[j - 1];
		               valueArr[4] = "1";  
		               valueArr[5] = cOrg;
		               
		               updateSql(sql, valueArr)   ;
	    			   
	    		   }
	    		   
	    	   }
	       }
	        }else{ 
	        // Same insert-or-update logic as the company branch, but without ccompguid in the SQL,
	        // so the rows are not tied to a company.
	        if(list.isEmpty()){
	        	 
	        	 String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
	             
	             for (int i=1; i<=lengthArr.length; i++) {
	                 String[] valueArr = new String[5];
	                 valueArr[0] = SimpleKey.getInstance().genKey();
	                 valueArr[1] = classGUID;
	                 valueArr[2] = i + "";
	                 valueArr[3] = lengthArr[i - 1 ];
	                 valueArr[4] = "1";

	                 updateSql(sql,valueArr);    
	             }
	       }else {
	    	      	   
	    	   int size = list.size() ;
	    	   
	    	   for (int j=1; j<=lengthArr.length; j++) { 
	    	   
	    		   if(j<=size){
	    			   
	    			   // Without a company filter, every row of this class at level j gets the new
	    			   // length.
	    			   String sqlUpadte = " update CO_ClassDataCodeLength set iLength=? where cClassDataGUID =  '"
	    			                       +classGUID+"' and iLevel="+j;
	    			   
	    			   updateSql(sqlUpadte.toString(), new Object[]{lengthArr[j-1]});

	    		   }else{
	    			  
	    			   String sql = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
		               String[] valueArr = new String[5];
		               valueArr[0] = SimpleKey.getInstance().genKey();
		               valueArr[1] = classGUID;
		               valueArr[2] = j + "";
		               valueArr[3] = lengthArr[j - 1];
		               valueArr[4] = "1";  

		               updateSql(sql, valueArr)   ;  
	    			   
	    		   }
	    		   
	    	   }
	    	     	     }
	        	      }     
	}

	/**
	 * Derives a scheme from existing data when none is configured yet. It checks uniform code
	 * length per level and prefix consistency, then inserts one row per level with that level's
	 * added length. If a level-1 length already exists, or there is no data, it answers true
	 * without writing anything.
	 */
	private Map dealParameter(String table,String tableCode,DbSvr dbsvr) {
       
		Map rtnM = new HashMap();
		
		String sucflag = "";
		StringBuffer msg = new StringBuffer();

		StringBuffer sql = new StringBuffer();
		
	    String cOrg = "";
       
	    sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from ").append(table) ;
	    
	    if(table.equalsIgnoreCase("CM_Department")){//如果取得分类的档案为部门档案
	          
	         cOrg = commonDealing.getComPany();
	         if(!cOrg.equals("")){
	        	 
	        	 sql.append(" where ccompguid='").append(cOrg).append("' ") ;
	         }
	   	}
	    
	    sql.append(" group by iLevel order by iLevel asc");
	    
	    List list = getList(sql.toString());
	    
	    // An empty data table needs no scheme derived from it.
	    if (list.isEmpty()) {
	    	
	    	 sucflag = "true";
	    	 rtnM.put("sucflag", sucflag);
	    	 return rtnM;
	    }
	    
	    Map maptype =(Map) list.get(0);
	    
	    String codeMaxLength = maptype.get("maxlength") + "";
	    
	    // A SQL NULL maximum, for example when the first group's codes are all null, arrives as
	    // "null" after concatenation and is treated like no data.
	    if (codeMaxLength.equalsIgnoreCase("null") ){
	    	
	    	 sucflag = "true";
	    	 rtnM.put("sucflag", sucflag);
	    	 return rtnM;
	    }
	    
	    // -1 means no level-1 length is configured, which is the only case in which a scheme is
	    // derived and inserted.
	    int codeCount = getCodeLength(1,tableCode);
	    
	    if(codeCount==-1){
	        for (int i=0; i<list.size(); i++) {
	            
	        	Map map =(Map) list.get(i);
	        	
	            int maxlen = Integer.parseInt(map.get("maxlength")+"");
                int minlen = Integer.parseInt(map.get("minlength")+"");
	                // A derived scheme needs one fixed length per level, so mixed lengths such as
	                // 4 and 5 at the same level stop the derivation with an explanatory message.
	                if(maxlen !=minlen){
	                    sucflag = "false";
	                    rtnM.put("sucflag", sucflag);
	                    msg.append("现有数据中第").append(i+1).append("级代码长度最大为：").append(maxlen).append("位")
	                    .append("，最小为：").append(minlen).append("位不能新增编码方案，请您修改后再试。");
	                	rtnM.put("msg", msg + "");

	                	return rtnM;
	                }	     
	        	}

	        // Rejects data where some child code does not extend its parent's code, because
	        // lengths derived from such data would not split the codes correctly.
	        boolean bool  = checkContentParameter(table);
	        
	            if(!bool){
	                sucflag = "false";
	                rtnM.put("sucflag", sucflag);
	                msg.append("现有数据中存在不以上级代码开头的数据，不能新增编码方案，请您修改后再试。");
                	rtnM.put("msg", msg + "");
                    return rtnM;

	            }
	            
	            String classLengGuid = getClassGuid(tableCode,dbsvr);
	            int maxOldLen = 0;
	            
	            int maxlen = 0;
	            int leng = 0;

	        // cOrg is set only when table is CM_Department, so other tables always take the branch
	        // without ccompguid.
	        if(table.equalsIgnoreCase("CM_Department") && !cOrg.equals("")){//如果操作的档案为部门档案
	            
	        	for (int i=0; i<list.size(); i++) {
	        		
	        		Map map =(Map) list.get(i);
	                maxlen = Integer.parseInt(map.get("maxlength")+"");
	                // Each level's length is the growth over the previous level's maximum. Maxima
	                // 2, 4 and 7 give lengths 2, 2 and 3.
	                leng = maxlen - maxOldLen;
	                String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus,ccompguid)values(?,?,?,?,?,?)";
	                String[] levelValue = {SimpleKey.getInstance().genKey(),classLengGuid,(i+1)+"" ,leng+"", "1",cOrg};
	    	        
	                updateSql(sqlLevel, levelValue);
	            
	                maxOldLen = maxlen;
	            
	            }
	         }else{
	        	 for (int i=0; i<list.size(); i++) {
	        		 
	        		 Map map =(Map) list.get(i);
	                 maxlen = Integer.parseInt(map.get("maxlength")+"");
	                 leng = maxlen - maxOldLen;
	                 String sqlLevel = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
	                 String[] levelValue = {SimpleKey.getInstance().genKey(),classLengGuid,(i+1)+"" ,leng+"", "1"};
	    	        

	                 updateSql(sqlLevel, levelValue);
	                
	                 maxOldLen = maxlen;
	                 
	            }
	        
        }
	        
	        sucflag = "true";
	        rtnM.put("sucflag", sucflag);
	        
		    return rtnM;
	}else{
		sucflag = "true";
        rtnM.put("sucflag", sucflag);
	    return rtnM;
	}
	} 

	/**
	 * Starts one prefix check per level-1 record that has children (iLeaf != 1) and returns false
	 * at the first failing chain. An empty result, or null, counts as consistent.
	 */
	private boolean checkContentParameter(String table){
		StringBuffer sql = new StringBuffer();
		
		sql.append("select cCode,iLevel,iLeaf,cGUID from ").append(table).append(" where iLevel=1  and iLeaf!=1");

		if(table.equalsIgnoreCase("CM_Department")){//如果取得分类的档案为部门档案
			
			String cOrg = commonDealing.getComPany();
		    if(!cOrg.equals("")){
		         sql.append(" and ccompguid='").append(cOrg).append("' ");
		    }
		}

		List list2 = getList(sql.toString());
		
		if (null==list2||list2.isEmpty())	return true ;
		
		for (int j=0; j<list2.size(); j++) {
	        Map map =(Map) list2.get(j);
	        
		    String parentCode = map.get("cCode") + "";
	        String parentcGUID = map.get("cGUID") + "";
	        
	        boolean bool = checkContentParameterAll(table,parentCode,parentcGUID);
	       
	        if(!bool) return false;
		}
		
		return true;
	}

	/**
	 * Walks down from a parent by cParentID. Only the first child row returned is examined,
	 * because the loop skips j > 0 and returns on j == 0, so each call follows a single chain. The
	 * child code must be longer than the parent code and start with it: under "01", "0101"
	 * recurses, while "0201" and "01" fail. A record with no children ends the chain as true.
	 */
	private boolean checkContentParameterAll(String table,String parentCode,String parentcGUID){
		
		StringBuffer sql = new StringBuffer();
		
		// The query has no order by, so which child counts as first depends on the database's
		// return order.
		sql.append("select cCode,iLevel,iLeaf,cGUID from ").append(table).append(" where cParentID='").append(parentcGUID).append("'");
		
		List list2 = getList(sql.toString());
		
		if (null==list2||list2.isEmpty())	return true ;
		
		for (int j=0; j<list2.size(); j++) {
			
			if (j > 0 ) continue ;
				
		        Map map =(Map) list2.get(j);
		        
		        String cCode = map.get("cCode") + "";
		        String cGUID = map.get("cGUID") + "";
	            if(cCode.length()<=parentCode.length()) return false ;
		        
	            if(cCode.startsWith(parentCode)){
	            	// cCode 以 parentCode 开头
	                return checkContentParameterAll(table,cCode,cGUID);
                }else return false ;
		}
		
		return true;
				
	}
	  
	/**
	 * Splits the configured lengths by position. The first "size" entries, where size is the
	 * number of distinct levels used in the data, go to otherString_0, and the rest go to
	 * otherString_1. All level cGUIDs go to otherString_2. Example: scheme 2,2,3 with data at
	 * levels 1 and 2 gives "2,2", "3" and "g1,g2,g3".
	 */
	public Map getAccountParameterN(String tableCode,String table)  {
	 
		 Map<String,Object> rtnMap = new HashMap<String,Object>();	
		 List list = getAccountParameter(table);
		 
		 String realHava = "";
		 String addAddit = "";
		 String GUID = "";
		  
		 int size=0;
		 // One flag per output list, so that only the first value of each list is written without
		 // a leading comma.
		 boolean first =true;
		 boolean second =true;
		 boolean third =true;
		 
		 if(null!=list&&!list.isEmpty()){
			 size = list.size();
		 }
		 
		 List listInfor =getAccountParameterInfo(tableCode);
		 
		 // With no configured levels, the otherString keys are left out entirely.
		 if (null==listInfor||listInfor.isEmpty()){
	    	 
			 rtnMap.put("sucflag", "true");
			 rtnMap.put("msg", "") ;
			 
		     return rtnMap;
		 }
		 
		  for (int i=0; i<listInfor.size(); i++) {
	        	
			 Map map =(Map) listInfor.get(i) ; 
	        
			if(i<size){
				if(first){
					realHava = map.get("iLength") + "";
					first = false ;
				}else{
					realHava = realHava + ","+ map.get("iLength") + "";
				} 
			}else{ 
				  if(second){
					  addAddit =  map.get("iLength") + "";
					  second = false ;
				  }else{
					  addAddit =  addAddit + "," +  map.get("iLength") + "";
			      }
			     }
			  if(third){
				  GUID =  map.get("cGUID") + "";
				  third = false ;
			  }else{
				  GUID = GUID + "," + map.get("cGUID") + ""; 
			  }
			 }
		
		 rtnMap.put("sucflag", "true");
		 rtnMap.put("msg", "") ;
		 rtnMap.put("otherString_0", realHava);
		 rtnMap.put("otherString_1", addAddit);
		 rtnMap.put("otherString_2", GUID);
		 	 
		 return rtnMap;
 }

	/**
	 * Takes the first matching CO_ClassData row on the given dbsvr. "-1" is returned when none
	 * matches, and callers pass that value on unchecked.
	 */
	public  String getClassGuid(String tableCode,DbSvr dbsvr){
		
		 StringBuffer sqlGetClassGUID = new StringBuffer("select cGUID from CO_ClassData where CO_ClassData.cCode='") ;
		 
		 sqlGetClassGUID.append(tableCode).append("'");
		 
		 List ListClassGUID = getList(sqlGetClassGUID.toString(),dbsvr);
		 
		 if (null!=ListClassGUID&&!ListClassGUID.isEmpty()) {
			 
			 Map map =(Map) ListClassGUID.get(0) ; 
		     
			 return map.get("cGUID") +"";
		 }
		
		 return "-1" ;
		
	}

	 /**
	  * Reads the length configured for one level, or -1 if there is none. Calling it with level 1
	  * serves as the "is a scheme configured" test in dealParameter, autoNextCode and
	  * getAccDataAndCodeFun. A null iLength becomes "null", and Integer.parseInt then throws
	  * NumberFormatException.
	  */
	 public int getCodeLength(int level,String tableCode){
		 
		 StringBuffer sqlParameterIns = new StringBuffer();
		 
		 sqlParameterIns.append("select iLength from CO_ClassDataCodeLength,") 
		                .append("CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID ") ;
		 sqlParameterIns.append(" and CO_ClassData.cCode='").append(tableCode).append("' and CO_ClassDataCodeLength.iLevel =").append(level);
		 
		 if(tableCode.equalsIgnoreCase("Department")){//如果取得分类的档案为部门档案
		       
			 String cOrg = commonDealing.getComPany();
		         if(!cOrg.equals("")){
		        	 
		        	 sqlParameterIns.append(" and CO_ClassDataCodeLength.ccompguid='").append(cOrg).append("'");
		         }
		 }
		    
		 List list = getList(sqlParameterIns.toString());
		 
		 if (null==list||list.isEmpty()) return -1 ;
		 
		 Map map =(Map) list.get(0) ;
		 
		 return Integer.parseInt(map.get("iLength") +"") ;
		    
	}

	// 根据上级记录和编码方案生成下一个下级代码
	public Map autoNextCode(Map paramM)  {
		 
		 // Puts the proposed code in "msg" with sucflag "true". sucflag is "false" without a
		 // level-1 length, with an invalid table name, or when the parent id is not found.
		 // NumberFormatException or StringIndexOutOfBoundsException from the code arithmetic below
		 // is not caught.
		 Map rtnM = new HashMap();
		 
		 String dict = paramM.get("dict") +"" ;
		 String table =paramM.get("table") +"" ;
		 String id = paramM.get("id") +"" ;
		 
		 String tableCode = getTableCode(dict);
		
		 if(getCodeLength(1,tableCode)==-1){
			 
			 rtnM.put("sucflag", "false") ;
			 return rtnM ;
		 }
		 
		 if (!isValidTableName(table)){
			 rtnM.put("sucflag", "false") ;
			 return rtnM ;
		 }
		 StringBuffer sqlGet = new StringBuffer() ;
         String msg = "";
		 sqlGet.append("select cCode,iLevel from ").append(table).append(" where cGUID=?") ;
		 
		 List list = getList(sqlGet.toString(), new Object[]{id});
		 
		 if (null!=list&&!list.isEmpty()) {
			
			 String code =  ((Map)list.get(0)).get("cCode")+"" ;
			 
			 int iLevel = Integer.parseInt(((Map)list.get(0)).get("iLevel")+"");
			 
			 // Length of the level below the parent; -1 means the scheme defines no level deeper
			 // than the parent.
			 int iLevellen = getCodeLength(iLevel+1,tableCode);
			 
             if(iLevellen==-1){
                 // Beyond the configured levels, the suffix is a fixed "01", whatever lengths the
                 // scheme defines.
                 msg = code+"01";
                 
          		 rtnM.put("sucflag", "true") ;
          		 rtnM.put("msg", msg);
          		 
          		 return rtnM ;
             }
             
              StringBuffer sqlGetAccLa = new StringBuffer() ;
              
              sqlGetAccLa.append("select cCode from ").append(table).append(" where  cParentID=? order by cCode desc");
              
              // Children are sorted by cCode descending as strings, so the first row is the
              // highest code; this equals the numeric maximum only while every suffix has the same
              // width.
              List listAccLa = getList(sqlGetAccLa.toString(), new Object[]{id});
              
              if(null==listAccLa||listAccLa.isEmpty()){
            	  
                  StringBuffer temcode= new StringBuffer();
                  
                  // Builds L-1 zeros followed by "1". Parent "01" with child length 3 gives
                  // "01001".
                  for(int i=0;i<(iLevellen-1);){
                     temcode.append("0");
                        i++;
                    }
                    
                    temcode.append("1");
                    
                    msg = code + temcode ;
               	    rtnM.put("sucflag", "true") ;
               	    rtnM.put("msg", msg);
               	    return rtnM  ;
              }
              
             String codeTem =  ((Map)listAccLa.get(0)).get("cCode")+"" ;
             // Takes the child's last L characters as its serial. The child code must be at least
             // L long, and the serial must be digits for parseInt.
             String codeTes = codeTem.substring(codeTem.length()-iLevellen,codeTem.length()) ;
             
             int codeTet = Integer.parseInt(codeTes)+1;
             
            // Overflow case: with L = 3 and highest child "01999", 999+1 = 1000 has four digits.
            // The parent code itself is then returned, still with sucflag "true".
            if ((codeTet+"").length() >iLevellen){
            	msg = code ;
            	
            	rtnM.put("sucflag", "true") ;
                rtnM.put("msg", msg);
                return rtnM;
            	
            }
             
            StringBuffer temcode= new StringBuffer();
            
            // Left-pads the incremented serial to L digits. Highest child "01005" gives 5+1 = 6,
            // padded to "006", so the result is "01006".
            for(int i=0 ; i<(iLevellen-(codeTet+"").length());){
               temcode.append("0");
                  i++;
              }

       temcode.append(codeTet);
       
       msg = code + temcode ;
  	   rtnM.put("sucflag", "true") ;
  	   rtnM.put("msg", msg);		 
  	   
		 }else{
			 
			 rtnM.put("sucflag", "false") ;
			 return rtnM ; 
		 }
		 
		return rtnM ;                     
	}
	 
	 /**
	  * Returns iLevel, iLength and the level row's cGUID for the class. Departments are narrowed
	  * to the current company. The order by iLevel is what getParameterText and
	  * delAccountParameter rely on for positional access.
	  */
	 public List getAccountParameterInfo(String tableCode) {
		 
	    StringBuffer sql = new StringBuffer();
	    
	    sql.append("select iLevel,iLength,CO_ClassDataCodeLength.cGUID cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID ").
	        append(" and CO_ClassData.cCode='").append(tableCode).append("' ");
	    String cOrg = "";
	    if(tableCode.equalsIgnoreCase("Department")){//如果取得分类的档案为部门档案
	          
	          cOrg = commonDealing.getComPany();
	         if(!cOrg.equals("")){
	        	 
	        	 sql.append(" and CO_ClassDataCodeLength.ccompguid='").append(cOrg).append("' ");
	         }
	    }
	     
	    sql.append(" order by iLevel");
	    
	    return  getList(sql.toString());

	 }

 /**
  * One row per distinct iLevel in the data table, unordered. Callers use only the row count.
  */
 public List getAccountParameter(String table) {
             
		StringBuffer sql = new StringBuffer();
		
	     sql.append("select iLevel from ").append(table);	

	     if(table.equalsIgnoreCase("CM_Department")){//如果取得分类的档案为部门档案
		       
	    	 String cOrg = commonDealing.getComPany();
	         if(!cOrg.equals("")){
	        	 
	        	 sql.append(" where ccompguid='").append(cOrg).append("' ");
	         }
		   	}
		    
		sql.append(" group by iLevel");
		     
		return  getList(sql.toString());
	 }

	 /**
	  * The returned update count is compared to 1 by the map-based delAccountParameter to detect a
	  * row that is already gone.
	  */
	 public int delAccountParameter(String id) {

		String sql = "delete from  CO_ClassDataCodeLength where cGUID=?";
		return updateSql(sql.toString(), new Object[]{id});
	 }
	 
	/**
	 * Sums the lengths of levels 1..level, which is the full code length at that level. Lengths
	 * 2,2,3 at level 2 give 4.
	 */
	public int getCodeLengthTotal(int level,String tableCode)  {
	    	
		 StringBuffer sqlParameterIns = new StringBuffer();
		 
		 sqlParameterIns.append("select sum(iLength) sum from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID ")
	                    .append(" and CO_ClassData.cCode='").append(tableCode).append("' and CO_ClassDataCodeLength.iLevel <=").append(level);
	     
		 String cOrg ="";
		 
		 if(tableCode.equalsIgnoreCase("Department")){//如果操作的档案为部门档案
		    
			 cOrg = commonDealing.getComPany();
		    
		    if(!cOrg.equals("")){
		    	
		         sqlParameterIns.append(" and CO_ClassDataCodeLength.ccompguid='").append(cOrg).append("' ");
		    }
		 }
		    
	     List list = getList(sqlParameterIns.toString());
	     
	     if (null==list||list.isEmpty()) return -1 ;
	     
		 Map map =(Map) list.get(0) ;
	     
	     // An aggregate without group by yields one row even when nothing matches, with a null
	     // sum, so both the empty list and the null sum map to -1.
	     if (map.get("sum") == null) return -1 ;
	     return  Integer.parseInt( map.get("sum") + "") ;
	    }
	 
	 /**
	  * otherString_0 reports whether a level-1 length is configured. sucflag is "true" only when
	  * no scheme exists and the data table is empty, for example no scheme and 0 records. Every
	  * other case, including a configured scheme, ends with sucflag "false".
	  */
	 public Map getAccDataAndCodeFun(Map paramM) {
		 
	    Map rtnM = new HashMap();
	    
		String table = paramM.get("table") + "";
	    String dict = paramM.get("dict") + "";
	    
	    String tableCode = getTableCode(dict); 
	    if (tableCode.equals("-1")){
	    	rtnM.put("sucflag", "false");
	        return rtnM;
	    }
	    if(getCodeLength(1,tableCode)==-1){
	         
	    	rtnM.put("otherString_0", "false");
	            
            if (!isValidTableName(table)){
            	rtnM.put("sucflag", "false");
            	return rtnM;
            }
            StringBuffer sql = new StringBuffer("select count (*) count from ");
	        sql.append(table);
	        
	        List list = getList(sql.toString());

		     if (null==list||list.isEmpty()) {
		    	 
		    	 rtnM.put("sucflag", "true"); 
		    	 return rtnM ;
		     } 
	        // A null count would become "null" and make parseInt throw.
	        int num = Integer.parseInt(((Map)list.get(0)).get("count")+"");
	        
	        if (num == 0){
		    	 rtnM.put("sucflag", "true"); 
		    	 return rtnM ;
	        }
	   }else {
		   
		   rtnM.put("otherString_0", "true");	
	   }
	   
	    rtnM.put("sucflag", "false");
	    
	
		return rtnM;
     }

	 // 取得可选记录的 cGUID 与名称，以及当前记录的代码和级次
	 public Map dealParentAddInfo(Map paramM) {   
	 	 // Returns parallel arrays of selectable records, with cGUIDArr[i] belonging to
	 	 // cNameArr[i], plus the code and level of the record "id". A missing record gives cCode
	 	 // "" and iLevel "0". If DictUtil.getTable fails, only the two empty arrays are returned,
	 	 // without cCode or iLevel.
	 	 Map rtnM = new HashMap();
	   
	 	 String table = paramM.get("table") + "";
	   	 String id = paramM.get("id") + "";
	 
	 	 String dict = paramM.get("dict") + "";
	 	 Table tableObj = null;
	 	 String addeditflag = paramM.get("addeditflag") + "";
	     try{
	    	 tableObj = DictUtil.getTable("",dict);
	     }catch(Exception e){
	    	 e.printStackTrace();
	    	 String[] cGUIDArr={};
	 		 String[] cNameArr={}; 
	    	 rtnM.put("cGUIDArr", cGUIDArr);
	     	 rtnM.put("cNameArr", cNameArr); 
	     	 return rtnM; 
	     }
	                 
	                 
	     // Checked after the DictUtil lookup but before the table name is concatenated into the
	     // queries below.
	     if (!isValidTableName(table)){
	    	 rtnM.put("cGUIDArr", new String[]{});
	    	 rtnM.put("cNameArr", new String[]{});
	    	 return rtnM;
	     }
	     String iStatusField = paramM.get("iStatusField") + "";
	   
	     StringBuffer sql = new StringBuffer();
	       // For this table, the rows are filtered by whether cVersion contains the letter that
	       // DictManager.getVersion reports; any other version lists all rows.
	       if (table.equalsIgnoreCase("FA_CAlterMode")){
	       
	    	   if(DictManager.getVersion().equalsIgnoreCase("G")){
	        
	    		   sql.append("select cCode,cName,cGUID from ").append(table).append(" where cVersion like '%G%' order by cCode");
	        
	    	   }else if (DictManager.getVersion().equalsIgnoreCase("S")){
	    		   sql.append("select cCode,cName,cGUID from ").append(table).append(" where cVersion like '%S%' order by cCode"); 
	    	   }else{
	               sql.append("select cCode,cName,cGUID from ").append(table).append(" order by cCode");
	    	   }
	     }else {
	        
	        sql.append("select cCode,cName,cGUID from ").append(table);
	         if (table.equalsIgnoreCase("CM_Company")) {
	             
	        	 String cOrg = commonDealing.getComPany();
	        	 
                 StringBuffer sql22 = new StringBuffer() ;

	        	 // Looks up the current company's full code, so that the list can be limited to
	        	 // that company and the companies whose full code starts with it.
	        	 sql22.append("select cFullCode from CM_Company where cGUID ='").append(cOrg).append("'") ;
	        	 
	        	 List list22 = getList(sql22.toString());

	        	 // If the current company is not found, no where clause is added and every company
	        	 // is listed, active or not.
	        	 if (null!=list22&&!list22.isEmpty()) {
	        		 Map map22 =(Map) list22.get(0) ;
	        		 String cFullCode = map22.get("cFullCode") + "";
	        		 sql.append(" where (").append("cFullCode like '").append(cFullCode).append("%'").append(") and iStatus =1 ") ;
	        		 
	        	 } 
                          
             }else if (tableObj.getMultibranchcompany() !=null &&
             		  !(tableObj.getMultibranchcompany() + "").trim().equals("") ) {
                  //如果是多组织的情况
            	
                    String cOrg = commonDealing.getComPany();
                    if ( !cOrg.equals("") ){

                        // Tables whose metadata names a multi-company column are narrowed to the
                        // current company, but only when a company GUID is known.
                        sql.append(" where ").append(tableObj.getMultibranchcompany()).append(" = '").append(cOrg).append("'");
                    }
               }
         
             sql.append(" order by cCode");
	     }
	     List list = getList(sql.toString());
	   
	     
	     if (null==list||list.isEmpty()) {
	    	 
	    	 	 String[] cGUIDArr={};
		 		 String[] cNameArr={}; 
	    		 rtnM.put("cGUIDArr", cGUIDArr);
		     	 rtnM.put("cNameArr", cNameArr); 
	     }else {
	    	 	 String[] cGUIDArr = new String[list.size()];
		 		 String[] cNameArr =new String[list.size()];
		 		 
	    		 for (int i=0; i<list.size(); i++) {
	    	     		Map map =(Map) list.get(i); 
	    	     		// Display text is the code and the name joined by two spaces. Null fields
	    	     		// appear as "null".
	    	     		String name = map.get("cCode") + "  " + map.get("cName");
	    	     		String guid = map.get("cGUID") + "";
	    	     		
	    	     		cGUIDArr[i] = guid;
	    	     		cNameArr[i] = name;    	     		
	    		 }
	    	     		
	    		 rtnM.put("cGUIDArr", cGUIDArr);
	    	     rtnM.put("cNameArr", cNameArr);
	     }
	 	
	    StringBuffer sql_GetInfo = new StringBuffer() ;
	    sql_GetInfo.append("select cCode,iLevel from ").append(table).append(" where cGUID=?") ;
	     
	    List list_GetInfo = getList(sql_GetInfo.toString(), new Object[]{id});
	     
	     if (null==list_GetInfo||list_GetInfo.isEmpty()) {

	        String cCode = "";
	 		String iLevel = "0";
	 		 
		   	rtnM.put("cCode", cCode);
		 	rtnM.put("iLevel", iLevel);

	     }else {
	    	 	
	    		 Map map =(Map) list_GetInfo.get(0) ;
	    	     String cCode = map.get("cCode") + "";
	    	     String iLevel = map.get("iLevel") + "";
	    	    
	 		 
		   		 rtnM.put("cCode", cCode);
		 		 rtnM.put("iLevel", iLevel); 
	     }

		return rtnM;
	}
	 
	 
	 /**
	  * Allows identifier characters only, not starting with a digit: "CM_Department" passes, while
	  * "CM-Dept" and "1abc" fail. A null table yields false; the string "null" passes.
	  */
	 private static boolean isValidTableName(String table){
		 return table != null && table.matches("[A-Za-z_][A-Za-z0-9_]*");
	 }
	 
	 /**
	  * The overloads without a DbSvr argument fetch a service through DbSvr.getDbService(null) on
	  * every call. The overloads that take one use the caller's instance instead.
	  */
	 public List getList(String sql){
		 
		 return DbSvr.getDbService(null).getListResult(sql, new Object[]{});
	 }
	 
	 public List getList(String sql,Object[] obj){
		 
		 return DbSvr.getDbService(null).getListResult(sql, obj);
	 }
	 
	 public int updateSql(String sql){
		
		return DbSvr.getDbService(null).update(sql, new Object[]{});
		
	 }
	 
	 /**
	  * Parameters are passed through positionally to update. Callers such as initAccountParameter
	  * supply String arrays matching the placeholders in order.
	  */
	 public int updateSql(String sql,Object[] obj){
			
			return DbSvr.getDbService(null).update(sql, obj);
			
	 }
	 
	 public List getList(String sql,DbSvr dbsvr){
		 
		 return dbsvr.getListResult(sql, new Object[]{});
	 }
	 
	 public List getList(String sql,Object[] obj,DbSvr dbsvr){
		 
		 return dbsvr.getListResult(sql, obj);
	 }
	 
	 public int updateSql(String sql,DbSvr dbsvr){
		
		return dbsvr.update(sql, new Object[]{});
		
	 }
	 
	 public int updateSql(String sql,Object[] obj,DbSvr dbsvr){
			
			return dbsvr.update(sql, obj);
			
	 }
	 
	 /**
	  * The type array is passed to update together with the parameter values.
	  */
	 public int updateSql(String sql,Object[] obj,int[] type,DbSvr dbsvr){
			
			return dbsvr.update(sql, obj,type);
			
	 }
	 
	 /**
	  * Hands the whole list to the service in a single executeAllEso call.
	  */
	 public void updateBatchSql(List thelist,DbSvr dbsvr){
		 dbsvr.executeAllEso(thelist);
	 }
	 
	 
	 public void doSubmitInTransaction(AbstractForm form,DataMsgBus dataMsgBus) {
	    
	 }

}
