package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Full;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictManager extends SqlPlugin {
  private List thelist2 = null;
  private List thelist3 = null;

  /*
   * 功能：点击启用同步修改本级全称和本级以下的全称
   */
  public void editFull(Table table,String GUID,String[] dictItemArr){
    List list_sub=table.getFull();
    if(list_sub==null) return;
    for(int i=0;i<list_sub.size();i++){
      String temp_value="";
      Full f=(Full)list_sub.get(i);
      for(int j=0;j<table.getField().size();j++){
        Field fie=(Field)table.getField().get(j);
        if(f.getSingle().equalsIgnoreCase(fie.getName())){
          temp_value=dictItemArr[j];
          break;
        }
      }
      String sql_cx="select "+f.getSingle()+" from "+table.getName()+" where "+table.getGuidfield()+" = ?";
      List list=getList(sql_cx,new Object[]{GUID});
      if(!list.isEmpty()){
        Map map=(Map)list.get(0);
        // A null column value becomes the text "null" here, which then compares as different from
        // the new item value.
        String strv=map.get(f.getSingle())+"";
        // Full names are rewritten only when the single value changed, since that value is the
        // only part being replaced.
        if(!strv.equals(temp_value)){
          //取本级全称
          String sql="select "+f.getName()+" from "+table.getName()+" where "+table.getGuidfield()+"=?" ;
          List list1=getList(sql,new Object[]{GUID});
          if(!list1.isEmpty()){
            Map map1=(Map)list1.get(0);
            String Arr=map1.get(f.getName())+"";
            String temp_str="";
            // split takes a regular expression, so "." is escaped here; unescaped, it would match
            // every character and leave no parts. Any other separator is passed to split exactly
            // as stored.
            if(f.getSeparator().equals(".")){
              temp_str="\\.";
            }else{
              temp_str=f.getSeparator();
            }
            String[] tem_cf=Arr.split(temp_str);
            // This is the index of this record's own segment in its full name. For example,
            // "1001.01.02" splits into 3 parts, so number is 2.
            int number=tem_cf.length-1;
            this.editFullDown(number, GUID, temp_value, table, f);
          }
        }
        
      }
    }
    
  }
  public void editFullDown(int number,String GUID,String Itemvalue,Table table, Full f){
    String ownSql = "select "+table.getGuidfield()+", "+f.getName()+","+f.getSingle()+" from "+table.getName()+" where "+table.getGuidfield()+"=?";
    String childSql = "select "+table.getGuidfield()+", "+f.getName()+","+f.getSingle()+" from "+table.getName()+" where "+table.getRalfield()+"=?";
    List ownRows = getList(ownSql,new Object[]{GUID});
    List childRows = getList(childSql,new Object[]{GUID});
    String oldValue = "",newValue ="";
    String childGuid = "";
    boolean first = true;
    if(!ownRows.isEmpty()){
      Map ownRow = (Map)ownRows.get(0);

      oldValue = ownRow.get(f.getName()+"")+"";
      String temp_str="";
      if(f.getSeparator().equals(".")){
        temp_str="\\.";
      }else{
        temp_str=f.getSeparator();
      }
      String[] temp_arr = oldValue.split(temp_str+"");
      // The same index is reused for every descendant, so position number stays this record's
      // segment inside their longer full names. With number 2 and Itemvalue "03", the child
      // "1001.01.02.05" becomes "1001.01.03.05".
      temp_arr[number] = Itemvalue;
      // The parts are joined back with the stored separator, not the escaped pattern, so the
      // separator in the saved value is unchanged.
      for (int k = 0; k < temp_arr.length; k++) {
        if(first){
          newValue = newValue + temp_arr[k];
          first = false;
        }else{
          newValue = newValue + f.getSeparator()+""+temp_arr[k];
        }
      }
      String updateStatement="update "+table.getName()+" set "+f.getName()+"=?"+" where "+table.getGuidfield()+"=?";
      updateSql(updateStatement,new Object[]{newValue,GUID});
    }
    if(!childRows.isEmpty()){
      for(int i=0;i<childRows.size();i++){
        //改cguid递归
        Map childRow = (Map)childRows.get(i);
        childGuid = childRow.get(table.getGuidfield()+"")+"";
        // Recursion follows the parent-link field depth-first. Every level passes the same number
        // and Itemvalue, so the whole subtree is rewritten.
        editFullDown(number, childGuid, Itemvalue, table,f);
      }
    }
    
  }
  /*
   * 功能：提供给版本更新的在原始表科目全称 字段更新fullcode 字段
   */
  public void testFresh(){
    // Root rows are those whose cParentID matches no cGUID in the same table.
    String sql="select cGUID,cFullCode,cCode from GL_Account where cParentID not in (select cGUID from GL_Account )";
    List list=this.getList(sql);
    if(!list.isEmpty()){
      for(int i=0;i<list.size();i++){
        Map map=(Map)list.get(i);
        String sqlstr="update GL_Account set cFullCode=? where cGUID=?";
        // A root's full code is its code plus a trailing ".". For example, "1001" becomes "1001.".
        this.updateSql(sqlstr,new Object[]{map.get("cCode")+".",map.get("cGUID")+""});
        this.testFreshAll(map.get("cGUID")+"", map.get("cCode")+"", map.get("cCode")+".");
      }
    }
  }
  public void testFreshAll(String GUID,String cCode,String cFullCode){
    String sql="select cGUID,cFullCode,cCode from GL_Account where cParentID=?";
    List listDown=this.getList(sql,new Object[]{GUID});
    if(listDown.isEmpty()){
      return;
    }else{
      for(int i=0;i<listDown.size();i++){
        Map map=(Map)listDown.get(i);
        int begLength=cCode.length();
        int lasLength=(map.get("cCode")+"").length();
        String sqlstr="update GL_Account set cFullCode=? where cGUID=?";
        // Child codes are expected to begin with the parent code, and only the extra characters
        // become a new segment. Parent "1001" with full "1001." and child "100101" gives
        // "1001.01.".
        this.updateSql(sqlstr,new Object[]{cFullCode+(map.get("cCode")+"").substring(begLength, lasLength)+".",map.get("cGUID")+""});
        this.testFreshAll(map.get("cGUID")+"", map.get("cCode")+"", cFullCode+(map.get("cCode")+"").substring(begLength, lasLength)+".");
      }
    }
    
  }
  
  /*
   * 功能：提供给版本更新的在原始表 科目全称 字段填充
   */
  public void testFresh_1(String table){
    String sql="select cGUID,cFullName,cName from "+table+" where cParentID not in (select cGUID from "+table+" )";
    List list=this.getList(sql);
    if(!list.isEmpty()){
      for(int i=0;i<list.size();i++){
        Map map=(Map)list.get(i);
        String sqlstr="update "+table+" set cFullName=? where cGUID=?";
        // A root's full name is just its own name.
        this.updateSql(sqlstr,new Object[]{map.get("cName")+"",map.get("cGUID")+""});
        this.testFreshAll_1(map.get("cGUID")+"", map.get("cName")+"",table);
      }
    }
  }
  public void testFreshAll_1(String GUID,String cFullName,String table){
    String sql="select cGUID,cFullName,cName from "+table+" where cParentID=?";
    List listDown=this.getList(sql,new Object[]{GUID});
    if(listDown.isEmpty()){
      return;
    }else{
      for(int i=0;i<listDown.size();i++){
        Map map=(Map)listDown.get(i);
        String sqlstr="update "+table+" set cFullName=? where cGUID=?";
        // Full names are joined with "-". A root named "A" with a child "B" gives "A-B".
        this.updateSql(sqlstr,new Object[]{cFullName+"-"+map.get("cName"),map.get("cGUID")+""});
        this.testFreshAll_1(map.get("cGUID")+"", cFullName+"-"+map.get("cName"), table);
        
      }
    }
    
    
  }
  /*
   * 功能：提供给版本更新的在原始表增加参数
   */
  public void testFresh_2(){
    String sql="select iLevel from gl_account group by iLevel";
    List list=this.getList(sql);
    if(list.isEmpty()){return;}else{
      
      //取最大级次的科目cFullCode字段值拆分其长度，与现有参数计较，
      String sqlLevel ="select cFullCode from gl_account where iLevel="+list.size();
      //如果没有参数插入之，有参数对比之，
      String sqlParameter="select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
      String sqlGetClassGUID="select cGUID from CO_ClassData where CO_ClassData.cName='科目'";
      String sqlParameterInsert="insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
      List ListClassGUID=this.getList(sqlGetClassGUID);
      List listLevel=this.getList(sqlLevel);
      List listParameter=this.getList(sqlParameter);
      
      if(!ListClassGUID.isEmpty()){
        Map mapClassGUID = (Map) ListClassGUID.get(0);
        String classGUID = mapClassGUID.get("cGUID") + "";
        if(!listLevel.isEmpty()){
          Map map=(Map)listLevel.get(0);
          String fullLevel=(map.get("cFullCode")+"");
          // split drops trailing empty strings, so "1001.01.02." gives lengths 4, 2, 2 and no
          // extra level for the trailing ".". Only the first row at that level is measured.
          String[] LevelArr=fullLevel.split("\\.");
          for(int i=1;i<=LevelArr.length;i++){
            // When there are no parameter rows, one is inserted for every level found.
            if(listParameter.isEmpty()){
              Object[] ZZ_=new Object[]{SimpleKey.getInstance().genKey(),classGUID,i+"",LevelArr[i-1].length()+"","1"};
              this.updateSql(sqlParameterInsert,ZZ_);
            }else{
              int size = listParameter.size();
              //当前级次不超过参数级次数时update，否则插入
              if(i<=size){
                String sqlUpadte = " update CO_ClassDataCodeLength set iLength="+LevelArr[i-1].length()+" where cClassDataGUID =  ? and iLevel="+i;
                this.updateSql(sqlUpadte.toString(),new Object[]{classGUID});
              }else{
                Object[] ZZ_=new Object[]{SimpleKey.getInstance().genKey(),classGUID,i+"",LevelArr[i-1].length()+"","1"};
                this.updateSql(sqlParameterInsert,ZZ_);
              }
            }
          }
        }
        
      }
    }
  }
  
  /*
   * 功能：填充相应的字段-新增时对增加的值进行判断及全称的填充
   * table:表，GUID:本记录cGUID,dictItemArr：值属性
   */
  
  public void addFull(Table table,String GUID,String[] dictItemArr){
    List full=table.getFull();
    List list=table.getField();
    String[] fullArr=new String[full.size()];
    if(list!=null){
      int j=0;
      String parentGUID="";
      for(int i=0;i<list.size();i++){
        Field fie=(Field)list.get(i);
        if(fie.getName().equalsIgnoreCase(table.getRalfield())){
          parentGUID=dictItemArr[i];
        }
        // Full entries are matched in the same order as the fields. A Full is picked up only after
        // the previous one has matched, so fullArr[j] holds the value of the j-th Full's single
        // field.
        if(j<table.getFull().size()){
          Full f=(Full)full.get(j);
          if(f.getSingle().equalsIgnoreCase(fie.getName())){
            //取到全称的单值清单dictItemArr[i]
            fullArr[j]	=dictItemArr[i];
            j++;
          }
        }
      }
      
      //判断父级GUID，是否为 根节点
      if(parentGUID.equals("000000")){
        //直接填充全称
        for(int i=0;i<full.size();i++){
          Full f=(Full) full.get(i);
          String sql="update "+table.getName()+" set "+f.getName()+"=? where "+table.getGuidfield()+"=?";
          
          this.updateSql(sql,new Object[]{fullArr[i],GUID});
        }
      }else{
        //取父级属性连接填充
        StringBuffer sql_0 = new StringBuffer();
        StringBuffer temFullName = new StringBuffer();
        StringBuffer temString = new StringBuffer();
        sql_0.append("select ");
        boolean first=true;
        String[] Arr=new String[fullArr.length];
        for(int i=0;i<full.size();i++){
          Full f=(Full) full.get(i);
          if(first){
            temFullName.append(f.getName());
            first=false;
          }else{
            temFullName.append(",").append(f.getName());
          }
        }
        sql_0.append(temFullName).append(" from ").append(table.getName()).append(" where ").append(table.getGuidfield()).append("=?");
        List parentRows = this.getList(sql_0.toString(),new Object[]{parentGUID});
        // If the parent row is not found, no full column is written.
        if(!parentRows.isEmpty()){
          //取父级的第一行
          first=true;
          Map parentRow = (Map)parentRows.get(0);
          StringBuffer temSql = new StringBuffer();
          List temParams = new ArrayList();
          for(int i=0;i<full.size();i++){
            Full f=(Full) full.get(i);
            Arr[i]=parentRow.get(f.getName())+"";
            if(first){
              temString.append(f.getName()).append("=?");
              first=false;
            }else{
              temString.append(",").append(f.getName()).append("=?");
            }
            // Each full value is the parent's full value plus the separator plus this record's
            // value. Parent "1001", separator "." and own value "01" give "1001.01".
            temParams.add(Arr[i]+f.getSeparator()+fullArr[i]);
          }
          temSql.append("update ").append(table.getName()).append(" set ").append(temString).append(" where ").append(table.getGuidfield()).append("=?");
          temParams.add(GUID);
          this.updateSql(temSql.toString(),temParams.toArray());
        }
      }
    }
  }
  
  /*
   * 查询使用该科目的凭证的审核人和记账人
   */
  public List checkVoucherAccount(String id){
    String sql="select  cAuditorGUID,cPosterGUID from GL_Voucher where cGUID in (select cVouGUID from GL_VoucherLine where cAcctGUID=?)";
    return this.getList(sql,new Object[]{id});
  }
  /*
   * 判断当前科目在科目总账中是否存在非零金额
   */
  public Map checkVoucherAccount_0(String id){
    Map rtnMap = new HashMap();
    boolean ifUse = false;
    String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F, iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT  from GL_AccountBook where cAcctGUID=?";
    List books  = this.getList(sql,new Object[]{id});
    // With no account-book rows, the loop is skipped and rtnflag is "true".
    ifUse = books.isEmpty()?false:true;
    if(ifUse){
      for (int i = 0; i < books.size(); i++) {
        Map book = (Map)books.get(i);
        // A null amount reads as the text "null" after concatenation, so it is treated as 0
        // instead of being parsed.
        Double iInitAMT_F = (book.get("iInitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iInitAMT_F")+"");
        Double iYearDebitAMT_F = (book.get("iYearDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearDebitAMT_F")+"");
        Double iYearCreditAMT_F = (book.get("iYearCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearCreditAMT_F")+"");
        Double iDebitAMT_F = (book.get("iDebitAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iDebitAMT_F")+"");
        Double iCreditAMT_F = (book.get("iCreditAMT_F")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iCreditAMT_F")+"");
        // The first nonzero amount in any row returns "false". The check order changes only which
        // check returns first, because every failure gives the same message.
        if(iInitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearDebitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearCreditAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iDebitAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iCreditAMT_F != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        Double iInitAMT = (book.get("iInitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iInitAMT")+"");
        Double iYearDebitAMT = (book.get("iYearDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearDebitAMT")+"");
        Double iYearCreditAMT = (book.get("iYearCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iYearCreditAMT")+"");
        Double iDebitAMT = (book.get("iDebitAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iDebitAMT")+"");
        Double iCreditAMT = (book.get("iCreditAMT")+"").equalsIgnoreCase("null")?0:Double.parseDouble(book.get("iCreditAMT")+"");
        if(iInitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearDebitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iYearCreditAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iDebitAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        if(iCreditAMT != 0){
          rtnMap.put("rtnflag","false");
          rtnMap.put("rtnmsg","该科目在科目总账中已使用！");
          return rtnMap ;
        }
        
      }
    }
    
    rtnMap.put("rtnflag","true");
    return rtnMap;
  }
  


  /*
   * 按行业财务代码重建现金流量项目，非末级项目再初始化其下级
   */
  public String setInit_GL_CashFlowItem(String id, DbSvr dbsvr) {
    String sql = "select * from CO_CashflowItemInit where (cTradeFinCode=?) and (cParentCode is NULL) order by cCode";
    
    // All existing items are deleted before the template is read. If no template row matches id,
    // GL_CashflowItem is left empty.
    String sql_0 = "delete from GL_CashflowItem";
    updateSql(sql_0,dbsvr);
    
    List list = getList(sql,new Object[]{id},dbsvr);  

    try {
      String GUID = "";
      if(!list.isEmpty()){
        // These lists are fields and are recreated on each call that finds template rows.
        thelist2=new ArrayList();
        thelist3=new ArrayList();
        for (int i = 0; i < list.size(); i++) {
          int iLevel = 1;
          Map map = (Map)list.get(i);
          Object CashFlowArr[] = null;
          String insInfo = "";
          // Rows with no iflowDirect get 10 columns, and the rest get 11 with iflowDirect last.
          if((map.get("iflowDirect")+"").equals("null")||(map.get("iflowDirect")+"").equals("")){
            CashFlowArr = new Object[10];
            insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow";
          }else{
            CashFlowArr = new Object[11];
            CashFlowArr[10] = map.get("iflowDirect")+"";
            insInfo = "cGUID;cCode;cName;iAppend;iLeaf;cParentID;iStatus;iLevel;cFullName;iCashFlow;iflowDirect";
          }
          GUID = SimpleKey.getInstance().genKey();
          CashFlowArr[0] = GUID;
          CashFlowArr[1] = map.get("cCode")+"";
          CashFlowArr[2] = map.get("cName")+"";
          CashFlowArr[3] = map.get("iAppend")+"";
          CashFlowArr[4] = map.get("iLeaf")+"";
          // Top-level items get "000000" as parent, level 1, status 1, and their own name as full
          // name.
          CashFlowArr[5] = "000000";
          CashFlowArr[6] = "1";
          CashFlowArr[7] = "1";
          CashFlowArr[8] = CashFlowArr[2]+"";
          CashFlowArr[9] = map.get("iCashFlow")+"";
          
          Crud crud = new Crud("GL_CashflowItem");
          crud.define(insInfo,CashFlowArr);
          Eso eso=crud.getInsertEso();
          // Inserts are kept in separate lists by column set, so each batch holds inserts of one
          // column layout.
          if(!(map.get("iflowDirect")+"").equals("null")&&!(map.get("iflowDirect")+"").equals("")){
            thelist3.add(eso);            
          }else{
            thelist2.add(eso);
          }
          
          // An iLeaf of "0" marks a non-leaf item, so its lower-level items are set up from the
          // template.
          if(CashFlowArr[4].toString().equals("0")){
            setCashFlowInit(CashFlowArr[0]+"",id,CashFlowArr[1]+"",iLevel,CashFlowArr[8]+"",dbsvr);
          }
        }
          
          // A failure in either batch is only printed. The method still logs and returns "true".
          try {
            updateBatchSql(thelist2,dbsvr);
            updateBatchSql(thelist3,dbsvr);
          } catch (Exception e) {
            e.printStackTrace();
          }          
          
        LogService.log("现金流量项目", "导入","导入现金流量项目");
      }
      
      // The result is reported as the strings "true" or "false", not as an exception.
      return "true";
    } catch (Exception e) {
      e.printStackTrace();
      return "false";
    }
    
  }
  
}
