package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class DictService {

    private DictManager DictManager_2;
    private CommonDealing commonDealing;
    private GL_AccountDealing accountDealing;

    private String dictVersionChange = "";

    /**
     * 辅助核算部门类别增加科目
     */
    public Map addEditDadAccByFzhs(Map params) throws Exception {
        DbSvr dbsvr = DbSvr.getDbService(null);

        String AccountLine = params.get("AccountLine")+""; // 所属辅助核算类别
        String dict = params.get("dict")+""; // 表名
        dictVersionChange = dict;
        String[] dictItemArr = DictUtil.listToArray(params.get("dictItemArr")); // 前台所有数据
        String[] newItemArr = new String[dictItemArr.length];
        String flag = params.get("flag")+"";
        String sonId = params.get("sonId")+"";


        String sql = "select * from GL_Account where cGUID='" + sonId+"'";
        List lSon = commonDealing.getList(sql,dbsvr);


        Map<String, Object> rtnMap = new HashMap<String, Object>();

        // 1.获取当前表信息
        Table table = DictUtil.getTable("", dict);

        String GUID = "";
        String cTimeStamp = System.nanoTime() + "";

        // 自动获取编码
        Map mTemp = new HashMap();
        mTemp.put("id", dictItemArr[dictItemArr.length - 1]);
        mTemp.put("tableCname", "科目");
        Map mNextCode = accountDealing.autoNextCode(mTemp);

        Map newAcc = (Map)lSon.get(0);
        for (int j = 0; j < table.getField().size(); j++) { //准备插入的数据
            Field f = (Field)table.getField().get(j);
            if (f.getName().equalsIgnoreCase("cCode")) {
                newItemArr[j] = mNextCode.get("msg") + ""; //自动编码
            } else if (f.getName().equalsIgnoreCase("cName")) {
                newItemArr[j] = dictItemArr[j]+"辅助核算"; //名称
            } else if (f.getName().equalsIgnoreCase("iBalanceDir")) {
                newItemArr[j] = dictItemArr[j]; //余额方向
            } else if (f.getName().equalsIgnoreCase("iContact")) {
                newItemArr[j] = "1"; //往来科目
            } else if (f.getName().equalsIgnoreCase("iAcctItem")) {
                newItemArr[j] = "1"; //核算项目
            } else if (f.getName().equalsIgnoreCase("cTimeStamp")) {
                newItemArr[j] = cTimeStamp;
            } else if ("null".equals(newAcc.get(f.getName())+"")){
                newItemArr[j] = "";
            } else {
                newItemArr[j] = newAcc.get(f.getName()) + "";
            }
        }

        try {

            //流程附加方法
            if (table.getYwclass() != null && !table.getYwclass().equals("")) {
                IdictYwBus ywbus = null;
                try {
                    ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
                } catch (Exception e) {
                    rtnMap.put("sucflag", "false");
                    rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
                    return rtnMap;
                }
                // 1.调用业务类的方法
                HashMap ywMap = ywbus
                        .addItem(table, newItemArr, dbsvr);
                // 2.判断业务类中方法的返回结果
                String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
                String rtnmsg = (String) ywMap.get("rtnmsg");
                if (rtnflag.equals("FALSE")) {
                    rtnMap.put("sucflag", "false");
                    rtnMap.put("msg", rtnmsg);
                    return rtnMap;
                }
            }

            //在表中增加当前的记录 到gl_account中
            GUID = SimpleKey.getInstance().genKey();
            newItemArr[newItemArr.length-1] = GUID;  //设置guid

            //增加记录 到gl_accountbook中
            String nowPeriod = accountDealing.getNowPeriod();
            String[] strArr = nowPeriod.split("-");

            // 1.查出帐簿科目
            String sql_1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+dictItemArr[dictItemArr.length-1]+"'";
            String sql_2 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+dictItemArr[dictItemArr.length-1]+"'";

            List<Map> tea_1 = commonDealing.getList(sql_1,dbsvr);
            List<Map> tea_2 = commonDealing.getList(sql_2,dbsvr);

            // 2. 检查是否有正在使用过账簿和辅助核算的科目
            accountDealing.checkVouAndFzhs(tea_1,tea_2);

            //父节点都设为禁用状态
            StringBuffer sqlLeaf1 = new StringBuffer();
            StringBuffer sqlLeaf0 = new StringBuffer();
            for(int k=0;k<tea_1.size();k++){ //iLeaf==1
                Map mCruUom = tea_1.get(k);
                if(k!=tea_1.size()-1){
                    sqlLeaf1.append(mCruUom.get("cGUID")+",");
                }else {
                    sqlLeaf1.append(mCruUom.get("cGUID")+")");
                }
            }
            for(int z=0;z<tea_2.size();z++){ //iLeaf==0
                Map mCruUom = tea_2.get(z);
                if(z!=tea_2.size()-1){
                    sqlLeaf0.append(mCruUom.get("cGUID")+",");
                }else {
                    sqlLeaf0.append(mCruUom.get("cGUID")+")");
                }
            }

            StringBuffer sqlInvalid = new StringBuffer();
            sqlInvalid.append("update GL_Account set iStatus = '2' where cParentID in('"+dictItemArr[dictItemArr.length-1]+"'");
            if(tea_2.isEmpty()){
                sqlInvalid.append(")");
            }else {
                sqlInvalid.append(",").append(sqlLeaf0);
            }
            commonDealing.updateSql(sqlInvalid.toString(), dbsvr);

            // 3.1.查询当前已有辅助核算类别的数据汇总  用于更新
            StringBuffer sqlSumAmt = new StringBuffer();
            sqlSumAmt.append("select sum(glab.iInitAMT_F) iInitAMT_F,sum(glab.iInitAMT) iInitAMT,")
                    .append("sum(glab.iYearDebitAMT_F) iYearDebitAMT_F,sum(glab.iYearDebitAMT) iYearDebitAMT,")
                    .append("sum(glab.iYearCreditAMT_F) iYearCreditAMT_F,sum(glab.iYearCreditAMT) iYearCreditAMT,")
                    .append("sum(glab.iDebitAMT_F) iDebitAMT_F,sum(glab.iDebitAMT) iDebitAMT,")
                    .append("sum(glab.iCreditAMT_F) iCreditAMT_F,sum(glab.iCreditAMT) iCreditAMT")
                    .append(" from GL_AccountBook glab INNER JOIN GL_Account gla ON glab.cAcctGUID = gla.cGUID")
                    .append(" where glab.iYear = '"+strArr[0]+"' and glab.iMonth = '"+strArr[1]+"'")
                    .append(" and gla.cParentID in('"+dictItemArr[dictItemArr.length-1]+"'");
            if(tea_2.isEmpty()){
                sqlSumAmt.append(")");
            }else {
                sqlSumAmt.append(",").append(sqlLeaf0);
            }

            List<Map> lSum =  commonDealing.getList(sqlSumAmt.toString(), dbsvr);

            // 3.2.在账薄表gl_accountbook中删除数据
            String sqlDelAccBook = "delete from GL_AccountBook where cAcctGUID in("+sqlLeaf1.toString()+" and iYear = '"+strArr[0]+"' and iMonth = '"+strArr[1]+"'";
            commonDealing.updateSql(sqlDelAccBook, dbsvr);

            //3.3..在表中增加当前的记录 到gl_account中
            DictManager_2.GL_AccountAddOne(GUID, table, newItemArr, AccountLine, cTimeStamp);

            //更新账簿
            Map mSum =  lSum.get(0);

            StringBuffer sqlUpdAccBook = new StringBuffer();
            sqlUpdAccBook.append("update GL_AccountBook set iInitAMT_F = "+mSum.get("iInitAMT_F")).append(",iInitAMT = "+mSum.get("iInitAMT"))
                    .append(",iYearDebitAMT_F = "+mSum.get("iYearDebitAMT_F")).append(",iYearDebitAMT = "+mSum.get("iYearDebitAMT"))
                    .append(",iYearCreditAMT_F = "+mSum.get("iYearCreditAMT_F")).append(",iYearCreditAMT = "+mSum.get("iYearCreditAMT"))
                    .append(",iDebitAMT_F = "+mSum.get("iDebitAMT_F")).append(",iDebitAMT = "+mSum.get("iDebitAMT"))
                    .append(",iCreditAMT_F = "+mSum.get("iCreditAMT_F")).append(",iCreditAMT = "+mSum.get("iCreditAMT"))
                    .append(" where cAcctGUID = '"+GUID+"'");
            commonDealing.updateSql(sqlUpdAccBook.toString(), dbsvr);


            //增加辅助核算

            if(!flag.equals("yes")){

                if(flag.equals("no")){

                    AccountLine.split(",");

                    // 4.查询关联的辅助核算
                    String sqlIdFieldName = "select cIDFieldName from GL_AcctItemType where cGUID in("+AccountLine+")";
                    List lIdField = commonDealing.getList(sqlIdFieldName, dbsvr);

                    String[] cIdFieldArr = new String[lIdField.size()];
                    for(int i=0;i<lIdField.size();i++){
                        Map m = (Map)lIdField.get(i);
                        cIdFieldArr[i] = m.get("cIDFieldName")+"";
                    }

                    // 5.查询旧的辅助账薄信息
                    String sqlAssBook = "select glab.* from GL_AssistBook glab where glab.cAcctGUID in("+sqlLeaf1.toString()+" and glab.iYear = '"+strArr[0]+"' and glab.iMonth = '"+strArr[1]+"'";
                    List<Map> lAssBook = commonDealing.getList(sqlAssBook,dbsvr);

                    // 6.合并辅助核算账簿的旧数据
                    for(int i = 0;i<lAssBook.size();i++){
                        Map mAss =  lAssBook.get(i);
                        for(int j=i+1;j<lAssBook.size();j++){
                            boolean b = true;
                            Map mAssOther =  lAssBook.get(j);
                            for(String s:cIdFieldArr){
                                if(!((mAss.get(s)+"").equals(mAssOther.get(s)+""))){
                                    b = false;
                                    break;
                                }
                            }
                            if(b){
                                float iInitAMT_F = Float.parseFloat(mAss.get("iInitAMT_F")+"") + Float.parseFloat(mAssOther.get("iInitAMT_F")+"");
                                mAss.put("iInitAMT_F", iInitAMT_F);

                                float iInitAMT = Float.parseFloat(mAss.get("iInitAMT")+"") + Float.parseFloat(mAssOther.get("iInitAMT")+"");
                                mAss.put("iInitAMT", iInitAMT);

                                float iYearDebitAMT_F = Float.parseFloat(mAss.get("iYearDebitAMT_F")+"") + Float.parseFloat(mAssOther.get("iYearDebitAMT_F")+"");
                                mAss.put("iYearDebitAMT_F", iYearDebitAMT_F);

                                float iYearDebitAMT = Float.parseFloat(mAss.get("iYearDebitAMT")+"") + Float.parseFloat(mAssOther.get("iYearDebitAMT")+"");
                                mAss.put("iYearDebitAMT", iYearDebitAMT);

                                float iYearCreditAMT_F = Float.parseFloat(mAss.get("iYearCreditAMT_F")+"") + Float.parseFloat(mAssOther.get("iYearCreditAMT_F")+"");
                                mAss.put("iYearCreditAMT_F", iYearCreditAMT_F);

                                float iYearCreditAMT = Float.parseFloat(mAss.get("iYearCreditAMT")+"") + Float.parseFloat(mAssOther.get("iYearCreditAMT")+"");
                                mAss.put("iYearCreditAMT", iYearCreditAMT);

                                float iDebitAMT_F = Float.parseFloat(mAss.get("iDebitAMT_F")+"") + Float.parseFloat(mAssOther.get("iDebitAMT_F")+"");
                                mAss.put("iDebitAMT_F", iDebitAMT_F);

                                float iDebitAMT = Float.parseFloat(mAss.get("iDebitAMT")+"") + Float.parseFloat(mAssOther.get("iDebitAMT")+"");
                                mAss.put("iDebitAMT", iDebitAMT);

                                float iCreditAMT_F = Float.parseFloat(mAss.get("iCreditAMT_F")+"") + Float.parseFloat(mAssOther.get("iCreditAMT_F")+"");
                                mAss.put("iCreditAMT_F", iCreditAMT_F);

                                float iCreditAMT = Float.parseFloat(mAss.get("iCreditAMT")+"") + Float.parseFloat(mAssOther.get("iCreditAMT")+"");
                                mAss.put("iCreditAMT", iCreditAMT);

                                lAssBook.remove(j);
                                j--; // 删除后下一条记录前移到当前位置
                            }
                        }
                    }

                    // 7. 在账薄表gl_assistbook中插入辅助核算记录
                    for(Map m: lAssBook){
                        Set s = m.keySet();
                        Object[] oKey = s.toArray();

                        String assBookGUID = SimpleKey.getInstance().genKey();

                        StringBuffer sqlInsertAssBook = new StringBuffer();
                        StringBuffer sqlInsertAssBook1 = new StringBuffer();
                        sqlInsertAssBook.append("insert into GL_AssistBook(");

                        sqlInsertAssBook1.append(" values(");

                        for(int z=0;z<oKey.length;z++){
                            if(z!=oKey.length-1){
                                // 插入已有的辅助核算账簿记录
                                sqlInsertAssBook.append(oKey[z]+",");
                                if("cGUID".equals(oKey[z]+"")){ //生成辅助核算记录的Guid
                                    sqlInsertAssBook1.append(assBookGUID + ",");
                                }else if("cAcctGUID".equals(oKey[z]+"")){ //生成辅助核算的科目
                                    sqlInsertAssBook1.append(GUID+",");
                                }else {
                                    sqlInsertAssBook1.append(m.get(oKey[z])+ ",");
                                }
                            }else {
                                sqlInsertAssBook.append(oKey[z]+")");

                                sqlInsertAssBook1.append(m.get(oKey[z])+ ")");
                            }
                        }
                        sqlInsertAssBook.append(sqlInsertAssBook1);
                        commonDealing.updateSql(sqlInsertAssBook.toString(), dbsvr);

                    }

                    // 8.1.在账薄表gl_assistbook中删除数据
                    String sqlDelAssBook = "delete from GL_AssistBook where cAcctGUID in("+sqlLeaf1.toString()+" and iYear = '"+strArr[0]+"' and iMonth = '"+strArr[1]+"'";
                    commonDealing.updateSql(sqlDelAssBook, dbsvr);
                }
            }

            rtnMap.put("sucflag", "true");
            rtnMap.put("msg", "");
            rtnMap.put("cTimeStamp",cTimeStamp);
            rtnMap.put("AccountGUID", GUID);
        }
        catch (Exception e) {
            String msg = "数据项冲突，请确认后重新操作！";
            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", msg);
        }

        return rtnMap;

    }
}
