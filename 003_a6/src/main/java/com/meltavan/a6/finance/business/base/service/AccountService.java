/*
 * Reads and maintains general-ledger accounts in GL_Account and the rows tied to them: account
 * lines, account books, voucher types and voucher lines. Lookups run one SQL query or named
 * statement through DbSvr and mostly return raw row maps; the last few methods wrap rows in
 * Account and AccountLine objects. Account codes are built level by level from CodeLengthService
 * widths: getParentCode cuts a code into its levels, and getNewChildCode zero-pads the next
 * sibling number to the level width. Writes build Eso statements with Crud and run them as batches
 * through executeAllEso. changeAcctGUID chains three steps that move a parent account's books,
 * foreign-key columns and voucher limits over to a new child account.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.inf.IAccount;
import com.meltavan.a6.finance.business.base.model.Account;
import com.meltavan.a6.finance.business.base.model.AccountLine;
import com.meltavan.a6.finance.business.base.util.BaseUtil;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * @title: AccountService.java
 * @description: 科目业务处理类
 */
public class AccountService implements IAccount {
    /**
     * 全局DbSvr
     */
    private DbSvr conn = DbSvr.getDbService(null);

    /**
     * @param cGUID
     * @return
     * boolean    返回类型
     * @Title: isValid
     * @Description: return true if the iStatus not equal to 2
     */
    @Override
    public boolean isValid(String cGUID) {
        // The flag starts true, so an unknown cGUID with no row counts as valid. Only an iStatus
        // whose text is "2" makes it false. ObjectUtils.toString turns a null column into an empty
        // string, which also stays valid.
        boolean flag = true;
        String sql = "select iStatus from GL_Account where cGUID=?";
        Map m = DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{cGUID});
        if (null != m) {
            String status = ObjectUtils.toString(m.get("iStatus"));
            if ("2".equalsIgnoreCase(status)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns the account's own currency GUID. When that column is blank (null, empty or
     * whitespace) or the account has no row, it falls back to the currency flagged inative=1.
     */
    @Override
    public String currencyByAcct(String accountid) {
        String sql = "select cCurGUID from gl_account where cguid=?";
        String currency = DbSvr.getDbService(null).getStringResult(sql, new Object[]{accountid});
        if (StringUtils.isBlank(currency)) {
            String sql1 = "select cGUID from gl_currency where inative=1";
            return DbSvr.getDbService(null).getStringResult(sql1, new Object[]{});
        } else {
            return currency;
        }
    }

    /**
     * @param cGUID
     * @return
     * Map    返回类型
     * @Title: getCurInfo
     * @Description: 根据科目GUID返回当前科目的币别信息
     */
    public Map getCurInfo(String cGUID) {
        // The subquery resolves the account's cCurGUID, and the outer query fetches that whole
        // currency row. An account with no currency, or no such account, gives the outer equality
        // nothing to match, so no row is found.
        String sql = "select * from GL_Currency where cGUID=(select cCurGUID from GL_Account where cGUID=?)";
        return DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{cGUID});
    }

    /**
     * @param cGUID
     * @return
     * boolean    返回类型
     * @Title: isBankAccount
     * @Description: 判断是否为银行存款科目
     */
    @Override
    public boolean isBankAccount(String cGUID) {
        // Only an iBank value whose text is "1" gives true. A missing row or a null column gives
        // false.
        boolean flag = false;
        String sql = "select iBank from GL_Account where cGUID=?";
        Map m = DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{cGUID});
        if (null != m) {
            String bank = ObjectUtils.toString(m.get("iBank"));
            if ("1".equalsIgnoreCase(bank)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @param cGUID
     * @return
     * boolean    返回类型
     * @Title: isCashAccount
     * @Description: return true if the iCash equal to 1
     */
    @Override
    public boolean isCashAccount(String cGUID) {
        // Same pattern as isBankAccount, applied to iCash. The local named bank holds the iCash
        // text; only "1" gives true.
        boolean flag = false;
        String sql = "select iCash from GL_Account where cGUID=?";
        Map m = DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{cGUID});
        if (null != m) {
            String bank = ObjectUtils.toString(m.get("iCash"));
            if ("1".equalsIgnoreCase(bank)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @param @param  cGUID
     * @param @return
     * @return boolean
     * @title: isJournalAcc
     * @package: AccountService.java
     * @description:判断科目是否启用银行日记账
     */
    public boolean isJournalAcc(String cGUID) {

        // Same pattern applied to iJournal: only "1" gives true, and a missing row or null gives
        // false.
        boolean flag = false;
        String sql = "select iJournal from GL_Account where cGUID=?";
        Map m = DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{cGUID});
        if (null != m) {
            String bank = ObjectUtils.toString(m.get("iJournal"));
            if ("1".equalsIgnoreCase(bank)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @param cGUID
     * @return
     * List    返回类型
     * @Title: getAcctItemInfo
     * @Description: 获取账户核算项目的信息
     */
    public List getAcctItemInfo(String cGUID) {
        // Starts from GL_AccountLine and left-joins the item types, so a line whose type GUID has
        // no match still yields a row with null type columns. The where clause on acc.cGUID keeps
        // only the lines of the given account, one map per line.
        String sql = "select ty.cGUID,ty.cCode,ty.cName,ty.cSQLTableName," +
                "ty.cIDFieldName,ty.cRefrenceData from GL_AccountLine line " +
                "left JOIN GL_AcctItemType ty ON line.cAcctItemTypeGUID=ty.cGUID " +
                "left JOIN GL_Account acc ON line.cAcctGUID=acc.cGUID where acc.cGUID=?";
        return DbSvr.getDbService(null).getListResult(sql, new Object[]{cGUID});
    }

    /**
     * @param cGUID
     * @param cTimeStamp
     * @return
     * boolean    返回类型
     * @Title: canBeModified
     * @Description: 判断按String对象记录的时间戳和数据库的时间戳判断
     */
    public boolean canBeModified(String cGUID, String cTimeStamp) {
        // Optimistic-lock check. The caller passes the timestamp it read earlier, and the account
        // may be changed only while the stored value still equals it. Two nulls count as a match:
        // no stored timestamp with none passed, or no such account with none passed. A stored null
        // against a non-null argument, or any difference, returns false.
        String time = DbSvr.getDbService(null).getStringResult("select top 1 cTimeStamp from GL_Account where cGUID=?", new Object[]{cGUID});
        if (time == null && cTimeStamp == null) {
            return true;
        }
        if (null != time && time.equals(cTimeStamp)) {
            return true;
        }
        return false;
    }

    /**
     * @param cGUID
     * @return
     * Map    返回类型
     * @Title: queryAccountDetailForChild
     * @Description: 查询指定科目的父科目信息，主要用于新增科目时作为选择父科目信息来构建新科目
     */
    public Map queryAccountDetailForChild(String cGUID) {
        // Turns the parent's detail row into a template for a new child account. A null detail is
        // handed back unchanged.
        Map detail = queryAccountDetail(cGUID);
        if (detail == null) {
            return detail;
        }
        // The parent GUID moves into cParentID, and cName and cGUID are dropped so the caller
        // supplies its own. cCode is kept here, whereas queryParentByChCode removes it.
        detail.put("cParentID", detail.get("cGUID"));
        detail.remove("cName");
        detail.remove("cGUID");
        return detail;
    }

    /**
     * @param cGUID
     * @return
     * Map    返回类型
     * @Title: queryAccountDetail
     * @Description: 查询指定科目信息
     */
    public Map queryAccountDetail(String cGUID) {
        // Runs the named statement account_search.queryAcctDetail and keeps only its first row.
        // queryAccountDetailForChild builds on this result.
        return DbSvr.getDbService(null).queryIdFirstRow("account_search.queryAcctDetail", new Object[]{cGUID});
    }

    /**
     * Hands the GUID list to the named statement through a DataMsgBus under the key treeguidlist,
     * rather than as positional parameters. One map comes back per matching account.
     */
    public List queryAccountDetailByList(List cGUIDs) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("treeguidlist", cGUIDs);
        return DbSvr.getDbService(null).queryIdForList("account_search.queryListAcctDetail", bus);
    }

    /**
     * @param cCode
     * @return
     * Map    返回类型
     * @Title: queryAccountDetailByCode
     * @Description: 根据帐户编码查帐户详细信息
     */
    public Map queryAccountDetailByCode(String cCode) {
        // Same first-row lookup as queryAccountDetail, keyed by account code instead of GUID.
        return DbSvr.getDbService(null).queryIdFirstRow("account_search.queryAcctDetailByCode", new Object[]{cCode});
    }

    /**
     * @param chCode
     * @return String    返回类型
     * @Title: getParentCode
     * @Description: 根据科目编码获取父帐户的编码
     */
    public String getParentCode(String chCode) {
        // 以1为起始级数，因为一级的科目一定存在
        int iLevel = 1;
        // Level lengths start at level 1, and iLevel is post-incremented, so each pass reads the
        // width of the next deeper level.
        int iLength = 0;
        String parentCode = "";
        String leftCode = chCode;
        // Consumes the code level by level. Example with level widths 4, 2, 2 and chCode 41010203:
        // level 1 takes 4101 and leaves 0203; level 2 adds 02, so the parent is 410102 and 03 is
        // left. The level 3 width 2 equals what is left, so the loop stops and returns 410102. A
        // one-level code such as 4101 stops on the first pass and returns an empty string. An
        // empty chCode skips the loop entirely.
        while (leftCode.length() > 0) {
            iLength = new CodeLengthService().getCodeLength(iLevel++);
            // 说明编码规则表中应该继续拥有这个级数的编码长度信息，但是并未存在
            if (iLength <= 0 || iLength > leftCode.length()) {
                // A missing level width, or a code too short for the next width, yields an empty
                // string. queryParentByChCode treats that as having no parent.
                return "";
            } else if (iLength == leftCode.length()) {
                // The remaining piece is exactly one level, so the pieces gathered so far form the
                // parent code.
                break;
            }
            parentCode += leftCode.substring(0, iLength);
            leftCode = leftCode.substring(iLength);
        }
        return parentCode;
    }

    /**
     * @param chCode
     * @return Map    返回类型
     * @Title: queryParentByChCode
     * @Description: 根据它的编码赖查询上级帐户的详细信息
     */
    public Map queryParentByChCode(String chCode) {
        // An empty parent code, from a top-level code or from widths that do not fit, is returned
        // as null.
        String parentCode = getParentCode(chCode);
        if (parentCode.length() == 0) {
            return null;
        }
        Map detail = queryAccountDetailByCode(parentCode);
        // Strips identity columns so the map serves as a template for a child. Unlike
        // queryAccountDetailForChild, cCode is removed here as well as cName and cGUID.
        if (detail != null) {
            detail.put("cParentID", detail.get("cGUID"));
            detail.remove("cCode");
            detail.remove("cName");
            detail.remove("cGUID");
        }
        return detail;
    }

    /**
     * @param iCur
     * @param iUnit
     * @return List    返回类型
     * @Title: getBookType
     * @Description: 根据科目的外币和数量信息获得科目可以选择的所有账簿格式
     */
    public List<Map> getBookType(boolean iCur, boolean iUnit) {
        // Builds the list of book formats. Code 1 is always present; 2 is added with foreign
        // currency, 3 with quantity, and 4 only when both are set. The list stays in code order.
        // Example: iCur true and iUnit false gives codes 1 and 2.
        List<Map> l = new ArrayList<Map>();
        // 基本的金额式不用变动
        Map m1 = new HashMap();
        m1.put("code", 1);
        m1.put("name", "金额式");
        l.add(m1);
        // 判断外币
        if (iCur) {
            Map m2 = new HashMap();
            m2.put("code", 2);
            m2.put("name", "外币金额式");
            l.add(m2);
        }
        // 判断是否是数量式
        if (iUnit) {
            Map m3 = new HashMap();
            m3.put("code", 3);
            m3.put("name", "数量金额式");
            l.add(m3);
        }
        // 判断是否是外币数量式
        if (iUnit && iCur) {
            Map m4 = new HashMap();
            m4.put("code", 4);
            m4.put("name", "外币数量式");
            l.add(m4);
        }
        return l;
    }

    /**
     * @param cAcctTypeGUID
     * @return String    返回类型
     * @Title: getAcctTypeByGUID
     * @Description: 根据科目类型的GUID查询科目类型的名称
     */
    public String getAcctTypeByGUID(String cAcctTypeGUID) {
        // Looks up the type name through the named statement account_search.queryAcctTypeName.
        return DbSvr.getDbService(null).queryIdForString("account_search.queryAcctTypeName", new Object[]{cAcctTypeGUID});
    }

    /**
     * @param cAcctGUID
     * @return
     * List    return type
     * @Title: getAllItems
     * @Description: 获得当前帐户的核算项目列表
     */
    public List<Map> getAllItems(String cAcctGUID) {
        // Returns the account's item list from the named statement
        // account_search.queryAllAcctItems, one map per row.
        return DbSvr.getDbService(null).queryIdForList("account_search.queryAllAcctItems", new Object[]{cAcctGUID});
    }

    /**
     * @param cAcctGUID
     * @return String    返回类型
     * @Title: getAcctCur
     * @Description: 获得指定科目的币别GUID
     */
    public String getAcctCur(String cAcctGUID) {
        // Unlike currencyByAcct, this has no fallback to the native currency; it returns what the
        // named statement yields.
        return DbSvr.getDbService(null).queryIdForString("account_search.queryAcctCurGUID", new Object[]{cAcctGUID});
    }

    /**
     * @param cAcctGUID
     * @return
     * int    return type
     * @Title: getChildCount
     * @Description: 获得子科目数量
     */
    public int getChildCount(String cAcctGUID) {
        // The count comes back as a Number and is narrowed with intValue.
        return DbSvr.getDbService(null).queryIdForNumber("account_search.queryChildCount", new Object[]{cAcctGUID}).intValue();
    }

    /**
     * @param cCode
     * @param cName
     * @param cParentFullCode
     * @param cParentFullName
     * @return
     * Map    返回类型
     * @Title: getFullCodeName
     * @Description: 通过父层帐户的编码和科目编码生成
     */
    public Map getFullCodeName(String cCode, String cName, String cParentFullCode, String cParentFullName) {
        // The dots in the parent full code are stripped to find the plain parent code length. Only
        // the part of cCode past that length is appended, followed by a dot. Example: parent full
        // code "4101." with cCode "410102" gives cParentCode "4101", suffix "02" and full code
        // "4101.02.". If cCode is no longer than the parent code, the whole cCode is appended. The
        // full name joins the parent full name and cName with a hyphen.
        Map<String, String> rtn = new HashMap<String, String>();
        String cParentCode = cParentFullCode.replace(".", "");
        rtn.put("cFullCode",
                cParentFullCode + cCode.substring(
                        cParentCode.length() >= cCode.length() ? 0 : cParentCode.length())
                        + ".");
        rtn.put("cFullName", cParentFullName + "-" + cName);
        return rtn;
    }

    /**
     * Builds the next child code under parentCode. The width comes from the level length for
     * parentLevel+1, the number from the last existing child through BaseUtil.getCode, and the
     * result is zero-padded to that width. When no length is configured for that level (length <=
     * 0), parentCode itself is returned.
     */
    public String getNewChildCode(String parentCode, int parentLevel) {
        String ncCode = parentCode;
        int length = new CodeLengthService().getCodeLength(parentLevel + 1);
        if (length > 0) {
            String newCode = "";
            String lastChildCode = getLastChildCode(parentCode);
            int lastNum = 0;
            // With an existing last child, its suffix after parentCode is handed to
            // BaseUtil.getCode. A suffix wider than the configured width raises the padding
            // target, so existing wider codes keep their width.
            if (lastChildCode != null && lastChildCode.length() > 0) {
                String lastCode = lastChildCode.substring(parentCode.length());
                if (lastCode.length() > length) {
                    length = lastCode.length();
                }
                if (!"".equals(lastCode)) {
                    newCode = BaseUtil.getCode(lastCode, "科目");
                }
            } else {
                // With no children yet, the first number is 1. Example: parentCode 4101 with a
                // level width of 2 gives subLength 1, one zero of padding, and the code 410101.
                newCode = (lastNum + 1) + "";
            }
            // subLength is how many zeros are needed. substring(50 - subLength) keeps exactly that
            // many from the end of the zero run. When the number is already wider than the width,
            // subLength is negative and ncCode stays parentCode.
            int subLength = length - newCode.length();
            if (subLength >= 0) {
                // 用前导零补足到编码长度
                ncCode = parentCode + "00000000000000000000000000000000000000000000000000".substring(50 - subLength) + newCode;
            }
        }

        return ncCode;
    }

    /**
     * @param parentCode
     * @return string    返回类型
     * @Title: getLastChildCode
     * @Description: 获得指定包及的最后一个子帐户的编码
     */
    public String getLastChildCode(String parentCode) {
        // getNewChildCode cuts parentCode's length off the front of this value, so it expects the
        // child's full code, prefixed by the parent code.
        return DbSvr.getDbService(null).queryIdForString("account_search.queryLastChild", new Object[]{parentCode});
    }

    /**
     * @param acctMap    设定文件
     * void    返回类型
     * @Title: saveAccount
     * @Description: 数据发生新增或修改时调用
     */
    public void saveAccount(Map acctMap) {
        // The addeditflag entry selects the operation. Without it, a CodeException with the key
        // base_account_notEditFlag is thrown.
        if (!acctMap.containsKey("addeditflag")) {
            throw new CodeException("base_account_notEditFlag", new String[0]);
        }
        // The flag is lower-cased, so "ADD", "Copy" or "Modify" also match. Any other value writes
        // nothing.
        String addeditflag = acctMap.get("addeditflag").toString().toLowerCase();
        // Column list for GL_Account, in order. Values are filled by position, so a column absent
        // from acctMap keeps a null slot rather than being left out of the statement.
        String insertFields = "cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cParentID;cAcctTypeGUID;cHelpCode;cCurGUID;iAdjustRate;iProfitLoss;cUOMGUID;iCash;iBank;iJournal;iContact;iCashFlow;iAcctItem;iBudget;iSpecFlag;cCtrlAcct;iBookType;cVersion;iStatus;cDefine1;iDefine2;iDefine3;cDefine4;iCashFlowDir;cTimeStamp;cFullCode;cPrintGatherGUID";
        // add and copy both insert a full row, including the cGUID the caller placed in the map.
        if (addeditflag.equals("add") || addeditflag.equals("copy")) {
            String[] fieldsArray = insertFields.split(";");
            Object[] insertValues = new Object[fieldsArray.length];
            int i = 0;
            for (String field : fieldsArray) {
                if (acctMap.containsKey(field)) {
                    insertValues[i] = acctMap.get(field);
                }
                i++;
            }
            Crud crud = new Crud("GL_Account");
            crud.define(insertFields, insertValues);
            DbSvr.getDbService(null).execute(crud.getInsertEso());
        } else if (addeditflag.equals("modify")) {
            // Dropping the first six characters removes "cGUID;". The update then sets every other
            // column, and cGUID is used only in the where condition.
            insertFields = insertFields.substring(6);
            String[] fieldsArray = insertFields.split(";");
            Object[] insertValues = new Object[fieldsArray.length];
            int i = 0;
            for (String field : fieldsArray) {
                if (acctMap.containsKey(field)) {
                    insertValues[i] = acctMap.get(field);
                }
                i++;
            }
            Crud crud = new Crud("GL_Account");
            crud.define(insertFields, insertValues);
            // The row to update is found by the cGUID entry of the same map.
            crud.defineCondition("cGUID", new Object[]{acctMap.get("cGUID")});
            DbSvr.getDbService(null).execute(crud.getUpdateEso());
        }
    }

    /**
     * 保存科目数据
     *
     * @param accountList
     * @param delete
     */
    public void saveAccounts(List<Map> accountList, boolean delete) {
        // With delete set, the named statement account_delete.deleteAllAccounts runs on its own
        // first, before the inserts are built.
        if (delete) {
            DbSvr.getDbService(null).execute("account_delete.deleteAllAccounts");
        }
        List<Eso> esos = new ArrayList<Eso>();
        String insertFields = "cGUID;cCode;cName;cFullName;iLevel;iBalanceDir;iLeaf;cParentID;cAcctTypeGUID;cHelpCode;cCurGUID;iAdjustRate;iProfitLoss;cUOMGUID;iCash;iBank;iJournal;iContact;iCashFlow;iAcctItem;iBudget;iSpecFlag;cCtrlAcct;iBookType;cVersion;iStatus;cDefine1;iDefine2;iDefine3;cDefine4;iCashFlowDir;cTimeStamp;cFullCode;cPrintGatherGUID";
        String[] fieldsArray = insertFields.split(";");
        // Builds one insert per map, with the same column order and null-slot rule as saveAccount.
        // All inserts are sent in a single executeAllEso call.
        for (Map m : accountList) {
            Object[] insertValues = new Object[fieldsArray.length];
            int i = 0;
            for (String field : fieldsArray) {
                if (m.containsKey(field)) {
                    insertValues[i] = m.get(field);
                }
                i++;
            }
            Crud crud = new Crud("GL_Account");
            crud.define(insertFields, insertValues);
            esos.add(crud.getInsertEso());
        }
        DbSvr.getDbService(null).executeAllEso(esos);
    }

    /**
     * @param cAcctGUID
     * @param items
     * @Description: 保存科目线信息
     */
    public void saveAccountLine(String cAcctGUID, List items) {
        // 需要首先清空该账户对应的帐户行信息
        DbSvr.getDbService(null).executeId("account_delete.deleteAccountLine", new Object[]{cAcctGUID});
        // 将当前的帐户GUID存入的项目存入数据库
        Crud crud = new Crud("GL_AccountLine");
        // Each line gets a fresh key, the account GUID, the list element itself as the item-type
        // GUID, cRelView 0 and iStatus 1.
        String insertFields = "cGUID;cAcctGUID;cAcctItemTypeGUID;cRelView;iStatus";
        List<Eso> esos = new ArrayList<Eso>();
        // A single Crud object is redefined for each item before its insert Eso is taken. An empty
        // list still removes the old lines and inserts none.
        for (Object o : items) {
            Object[] values = new Object[5];
            values[0] = SimpleKey.getInstance().genKey();
            values[1] = cAcctGUID;
            values[2] = o;
            values[3] = 0;
            values[4] = 1;
            crud.define(insertFields, values);
            esos.add(crud.getInsertEso());
        }
        DbSvr.getDbService(null).executeAllEso(esos);
    }

    /**
     * @param cGUID
     * @param iLeaf void    返回类型
     * @Description: 设置iLeaf
     */
    public void setLeaf(String cGUID, int iLeaf) {
        // Parameter order is the new value first, then the account GUID.
        DbSvr.getDbService(null).executeId("account_update.setLeaf", new Object[]{iLeaf, cGUID});
    }

    /**
     * @param cGUID
     * @param status void    返回类型
     * @Description: 设置状态
     */
    public void setStatus(String cGUID, int status) {
        // Same order as setLeaf: the status value, then the account GUID.
        DbSvr.getDbService(null).executeId("account_update.setStatus", new Object[]{status, cGUID});
    }

    /**
     * @param oldName
     * @param newName
     * @param cFullCode
     * @param cGUID     void    返回类型
     * @Title: updateChildFullName
     * @Description: 更新下级科目的名称
     */
    public void updateChildFullName(String oldName, String newName, String cFullCode, String cGUID) {
        // The full code gets a trailing % so the named statement can match by prefix. The old and
        // new names come first in the parameter array, followed by the pattern and cGUID.
        DbSvr.getDbService(null).executeId("account_update.updateChildFullName", new Object[]{oldName, newName, cFullCode + "%", cGUID});
    }

    /**
     * @param cAcctGUID
     * @param cCurGUID void    返回类型
     * @Description: 更新指定科目的币别，未指定时使用本位币
     */
    public void updateCurrencyData(String cAcctGUID, String cCurGUID) {
        // A null currency is replaced by the native currency (iNative=1), read through the conn
        // field.
        if (cCurGUID == null) {
            cCurGUID = conn.getStringResult("select cGUID from GL_Currency where iNative=1", new Object[]{});
        }
        // Four named statements run one after another, each with the same (currency, account)
        // parameters and each as its own call.
        DbSvr.getDbService(null).executeId("account_update.updateCurGUID1", new Object[]{cCurGUID, cAcctGUID});
        DbSvr.getDbService(null).executeId("account_update.updateCurGUID2", new Object[]{cCurGUID, cAcctGUID});
        DbSvr.getDbService(null).executeId("account_update.updateCurGUID3", new Object[]{cCurGUID, cAcctGUID});
        DbSvr.getDbService(null).executeId("account_update.updateCurGUID4", new Object[]{cCurGUID, cAcctGUID});
    }

    /**
     * @param cAcctGUID
     * @param cUomGUID void    返回类型
     * @Description: 更新指定科目的单位
     */
    public void updateUnitData(String cAcctGUID, String cUomGUID) {
        // Unlike updateCurrencyData, a null unit GUID is passed to the three named statements as
        // is.
        DbSvr.getDbService(null).executeId("account_update.updateUomGUID1", new Object[]{cUomGUID, cAcctGUID});
        DbSvr.getDbService(null).executeId("account_update.updateUomGUID2", new Object[]{cUomGUID, cAcctGUID});
        DbSvr.getDbService(null).executeId("account_update.updateUomGUID3", new Object[]{cUomGUID, cAcctGUID});
    }

    /**
     * @param cAcctGUID void    返回类型
     * @Description: 取消科目的核算项目并删除其科目线信息
     */
    public void setNoItem(String cAcctGUID) {
        // Clears the item setting first, then deletes the account lines with the same statement
        // saveAccountLine runs before re-inserting.
        DbSvr.getDbService(null).executeId("account_update.setNoItem", new Object[]{cAcctGUID});
        DbSvr.getDbService(null).executeId("account_delete.deleteAccountLine", new Object[]{cAcctGUID});
    }

    /**
     * @desc: 把父科目的账簿数据、其他表中的科目字段和凭证类型的科目限定替换成新科目的GUID
     */
    public void changeAcctGUID(Document doc, Map acctInfo) {
        //1、变更科目下的账簿信息
        changeAccountBookAcctGUID(acctInfo);
        //2、变更科目在其他表里出现过额科目字段
        changeOtherAcctGUID(doc, acctInfo.get("cParentID").toString(), acctInfo.get("cGUID").toString());
        //3、科目限定的改变
        changeVoucherType_AcctLimit(acctInfo);
    }

    /**
     * 把税务科目表中用到的科目标记为税务科目
     */
    public void updataTaxAccount() {
        // Only sets itaxaccount to 1. An account no longer listed in tx_txaccount keeps any
        // earlier 1.
        DbSvr.getDbService(null).update("update gl_account  set itaxaccount=1 where cguid in(select distinct cacctguid from tx_txaccount)", new Object[]{});
    }

    /**
     * 变更科目下的账簿信息
     * cGUID; // cGUID
     * cAcctGUID; // 科目GUID
     * cCurGUID; // 本币
     * cUomGUID; // 数量单位
     * iYear; // 年度
     * iMonth; // 月份
     * iYearDebitQTY; // 本年借方累计数量
     * iYearDebitAMT_F; // 本年借方累计本币
     * iYearDebitAMT; // 本年借方累计原币
     * iYearCreditQTY; // 本年贷方累计数量
     * iYearCreditAMT_F; // 本年贷方累计本币
     * iYearCreditAMT; // 本年贷方累计原币
     * iInitQTY; // 期初数量
     * iInitAMT_F; // 期初本币
     * iInitAMT; // 期初原币
     * iDebitAMT_F; // 借方金额(本位币)
     * iDebitAMT; // 借方金额(原币)
     * iCreditAMT_F; // 贷方金额(本位币)
     * iCreditAMT; // 贷方金额(原币)
     * iDebitQTY; // 借方数量
     * iCreditQTY; // 贷方数量
     */
    public void changeAccountBookAcctGUID(Map acctInfo) {
        // Reads every book row of the parent (cParentID) and copies its period and amount columns
        // into new rows for the child cGUID, each with a new key. The parent's rows themselves are
        // not touched here.
        StringBuffer sqlParentBookData = new StringBuffer();    // 根据父科目GUID获取其下所有账簿数据
        sqlParentBookData.append("select iYear,iMonth,iYearDebitQTY,iYearDebitAMT_F,iYearDebitAMT,")
                .append("iYearCreditQTY,iYearCreditAMT_F,iYearCreditAMT,iInitQTY,iInitAMT_F,iInitAMT,")
                .append("iDebitAMT_F, iDebitAMT, iCreditAMT_F, iCreditAMT,iDebitQTY,iCreditQTY")
                .append(" from GL_AccountBook where cAcctGUID = ?");
        List<Map> parentBookData = conn.getListResult(sqlParentBookData.toString(), new Object[]{acctInfo.get("cParentID")});

        // The native currency is read once up front and used for every copied row when acctInfo
        // has no cCurGUID.
        String nativeCur = conn.getStringResult("select top 1 cGUID from GL_Currency where iNative = 1", new Object[]{});
        String fields = "cGUID;cAcctGUID;cCurGUID;cUomGUID;iYear;iMonth;iYearDebitQTY;iYearDebitAMT_F;iYearDebitAMT;iYearCreditQTY;iYearCreditAMT_F;iYearCreditAMT;iInitQTY;iInitAMT_F;iInitAMT;iDebitAMT_F;iDebitAMT;iCreditAMT_F;iCreditAMT;iDebitQTY;iCreditQTY";
        List<Eso> esos = new ArrayList<Eso>();
        // With no parent books, esos stays empty, and that empty batch is still passed to
        // executeAllEso.
        if (parentBookData != null && !parentBookData.isEmpty()) {
            for (Map m : parentBookData) {
                // Slots follow the order of fields: 0 is the key, 1 the account, 2 the currency, 3
                // the unit (read under the key cUOMGUID), and 4 to 20 the copied columns. Changing
                // fields means changing this array with it.
                Object[] values = new Object[21];
                values[0] = SimpleKey.getInstance().genKey();    // cGUID
                values[1] = acctInfo.get("cGUID");                // cAcctGUID
                if (acctInfo.get("cCurGUID") == null) {
                    values[2] = nativeCur;                        // cCurGUID
                } else {
                    values[2] = acctInfo.get("cCurGUID");        // cCurGUID
                }
                values[3] = acctInfo.get("cUOMGUID");            // cUomGUID
                values[4] = m.get("iYear");                        // iYear
                values[5] = m.get("iMonth");                    // iMonth
                values[6] = m.get("iYearDebitQTY");                // iYearDebitQTY
                values[7] = m.get("iYearDebitAMT_F");            // iYearDebitAMT_F
                values[8] = m.get("iYearDebitAMT");                // iYearDebitAMT
                values[9] = m.get("iYearCreditQTY");            // iYearCreditQTY
                values[10] = m.get("iYearCreditAMT_F");            // iYearCreditAMT_F
                values[11] = m.get("iYearCreditAMT");            // iYearCreditAMT
                values[12] = m.get("iInitQTY");                    // iInitQTY
                values[13] = m.get("iInitAMT_F");                // iInitAMT_F
                values[14] = m.get("iInitAMT");                    // iInitAMT
                values[15] = m.get("iDebitAMT_F");                // iDebitAMT_F
                values[16] = m.get("iDebitAMT");                // iDebitAMT

                values[17] = m.get("iCreditAMT_F");                // iCreditAMT_F
                values[18] = m.get("iCreditAMT");                // iCreditAMT

                values[19] = m.get("iDebitQTY");                // iDebitQTY
                values[20] = m.get("iCreditQTY");                // iCreditQTY
                Crud crud = new Crud("GL_AccountBook");
                crud.define(fields, values);
                esos.add(crud.getInsertEso());
            }
        }
        DbSvr.getDbService(null).executeAllEso(esos);
    }

    /**
     * 变更科目在其他表里出现过额科目字段
     *
     * @param doc   xml文档对象
     * @param oldID 原科目GUID
     * @param newID 新科目GUID
     */
    public void changeOtherAcctGUID(Document doc, String oldID, String newID) {
        // 将所有的table节点需要更新的字段取出来组装成sql
        Element root = doc.getRootElement();
        String sql = "update tableName set fieldName = ? where fieldName = ?";
        List<Eso> esos = new ArrayList<Eso>();
        // Expects table elements under the root, each with a name attribute and field children
        // whose text is a column name. Every field yields one update that changes that column from
        // oldID to newID.
        Iterator t = root.elementIterator("table");
        while (t.hasNext()) {
            Element table = (Element) t.next();
            String tableName = table.attributeValue("name");
            Iterator f = table.elementIterator("field");
            while (f.hasNext()) {
                Element field = (Element) f.next();
                String fieldName = field.getText();
                // A new Crud per field, so each update sets and filters only its own column.
                Crud crud = new Crud(tableName);
                crud.define(fieldName, new Object[]{newID});
                crud.defineCondition(fieldName, new Object[]{oldID});
                esos.add(crud.getUpdateEso());
            }
        }
        DbSvr.getDbService(null).executeAllEso(esos);
    }

    // 凭证类型的科目改变
    public void changeVoucherType_AcctLimit(Map acctInfo) {
        // All four keys must be present; calling toString on a missing one throws
        // NullPointerException.
        String parentId = acctInfo.get("cParentID").toString();
        String id = acctInfo.get("cGUID").toString();
        String cCodeMod = acctInfo.get("cCode").toString();
        String cNameMod = acctInfo.get("cFullName").toString();
        //将凭证类型表中涉及父科目ID的科目限定字段全部取出来，然后替换掉其中的老GUID
        //cAcctLimit
        String sql_8 = "select cAcctLimit,cGUID from gl_VoucherType";
        List list = DbSvr.getDbService(null).getListResult(sql_8, new Object[]{});
        if (!list.isEmpty()) {
            boolean use = false;
            for (int i = 0; i < list.size(); i++) {
                Map m = (Map) list.get(i);
                // cAcctLimit is a comma list of account GUIDs. A null value becomes the string
                // "null" and matches no GUID.
                String[] accArr = (m.get("cAcctLimit") + "").split(",");
                StringBuffer accLimit = new StringBuffer();
                for (int j = 0; j < accArr.length; j++) {
                    // Matching ignores case, and every occurrence of the parent is replaced.
                    // Example: "A,P,B" with parent P and child C becomes "A,C,B".
                    if (accArr[j].equalsIgnoreCase(parentId)) {
                        use = true;
                        accArr[j] = id;
                    }
                }
                // Only voucher types where a replacement happened are written back. use is reset
                // inside this branch so the next voucher type starts unmarked.
                if (use) {
                    //{如果有一级替换了，就将新的string重新保存}
                    boolean first = true;
                    for (int j = 0; j < accArr.length; j++) {
                        if (first) {
                            accLimit.append(accArr[j]);
                            first = false;
                        } else {
                            accLimit.append(",").append(accArr[j]);
                        }
                    }
                    use = false;
                    String sql_9 = "update gl_VoucherType set cAcctLimit =?" + " where cGUID= ?";
                    DbSvr.getDbService(null).update(sql_9.toString(), new Object[]{accLimit.toString(), String.valueOf(m.get("cGUID"))});
                }
            }
        }
        // Voucher lines of the child account get their display text rewritten: occurrences of the
        // parent's code-hyphen-full-name text become the child's code and full name.
        String parentDispName = getParentDispName(parentId);
        String cAcctDispName = cCodeMod + "-" + cNameMod;
        String sql = "update gl_voucherline set cAcctDispName=REPLACE(cAcctDispName,?,?) " +
                "where cAcctGUID=?";
        DbSvr.getDbService(null).update(sql.toString(), new Object[]{String.valueOf(parentDispName), cAcctDispName, id});

        // cOppAcctGUID is text that may contain the parent GUID among others. LIKE finds such
        // rows, and REPLACE swaps every occurrence for the child GUID.
        String sql1 = "update gl_voucherline set cOppAcctGUID=REPLACE(cOppAcctGUID,?,?) where cOppAcctGUID like ?";
        DbSvr.getDbService(null).update(sql1.toString(), new Object[]{parentId, id, "%" + parentId + "%"});
    }

    /**
     * 增加账簿数据
     *
     * @param acctInfo 科目数据
     */
    public void addAccountBook(Map acctInfo) {
        // 获取最小账簿日期、最大账簿日期
        Map periodMap = DbSvr.getDbService(null).getOneRecorder("select top 1 iInitYear,iInitMonth,iYear,iMonth from CO_SysInit where cSubSysCode = 'GL'", new Object[]{});
        //如果没有期初系统设置信息，那么就不用执行下面后续的语句了
        if (periodMap == null || periodMap.size() == 0) {
            // Without a GL row in CO_SysInit there is no period range, so no book rows are
            // created.
            return;
        }
        // Each period value is parsed from its string form. A null column becomes "null", and
        // Integer.parseInt then throws NumberFormatException.
        int iInitYear = Integer.parseInt(periodMap.get("iInitYear") + "");
        int iInitMonth = Integer.parseInt(periodMap.get("iInitMonth") + "");
        int iYear = Integer.parseInt(periodMap.get("iYear") + "");
        int iMonth = Integer.parseInt(periodMap.get("iMonth") + "");
        // 取默认币别
        String nativeCur = DbSvr.getDbService(null).getStringResult("select top 1 cGUID from GL_Currency where iNative = 1", new Object[]{});

        String fields = "cGUID;cAcctGUID;cCurGUID;cUomGUID;iYear;iMonth;iYearDebitQTY;iYearDebitAMT_F;iYearDebitAMT;iYearCreditQTY;iYearCreditAMT_F;iYearCreditAMT;iInitQTY;iInitAMT_F;iInitAMT";
        List<Eso> esos = new ArrayList<Eso>();
        // A single values array is refilled for every month before its insert is defined.
        Object[] values = new Object[15];
        // Creates one zero-balance row per month, from the initial period through the current
        // period. Example: initial year Y month 11 and current year Y+1 month 2 give months 11 and
        // 12 of Y and months 1 and 2 of Y+1, four rows.
        for (int i = iInitYear; i <= iYear; i++) {
            int sMonth = iInitMonth;
            int eMonth = iMonth;
            // When the initial and current years are the same, none of the branches applies. The
            // loop then runs from the initial month to the current month.
            if (i == iInitYear && i != iYear) {
                eMonth = 12;
            } else if (i > iInitYear && i < iYear) {
                sMonth = 1;
                eMonth = 12;
            } else if (i != iInitYear && i == iYear) {
                sMonth = 1;
                eMonth = iMonth;
            }
            for (int j = sMonth; j <= eMonth; j++) {
                values[0] = SimpleKey.getInstance().genKey();    	// cGUID
                values[1] = acctInfo.get("cGUID");                // cAcctGUID
                if (acctInfo.get("cCurGUID") == null) {
                    values[2] = nativeCur;                        // cCurGUID
                } else {
                    values[2] = acctInfo.get("cCurGUID");		    // cCurGUID
                }
                values[3] = acctInfo.get("cUOMGUID"); // cUomGUID
                values[4] = i;                    // iYear
                values[5] = j;                    // iMonth
                values[6] = 0;                    // iYearDebitQTY
                values[7] = 0;                    // iYearDebitAMT_F
                values[8] = 0;                    // iYearDebitAMT
                values[9] = 0;                    // iYearCreditQTY
                values[10] = 0;                    // iYearCreditAMT_F
                values[11] = 0;                    // iYearCreditAMT
                values[12] = 0;                    // iInitQTY
                values[13] = 0;                    // iInitAMT_F
                values[14] = 0;                    // iInitAMT
                Crud crud = new Crud("GL_AccountBook");
                crud.define(fields, values);
                esos.add(crud.getInsertEso());
            }
        }
        DbSvr.getDbService(null).executeAllEso(esos);
    }

    /**
     * 删除当前科目
     *
     * @param cGUID
     */
    public void deleteAccount(String cGUID) {
        // 首先取出来的是所有子目的GUID
        String cFullCode = conn.getStringResult("select cFullCode from GL_Account where cGUID=?", new Object[]{cGUID});
        // LIKE on the full code plus % selects the account and every account whose full code
        // begins with it, which is the whole subtree.
        List<Map> accounts = conn.getListResult("select cGUID,cCode,cUomGUID,iAcctItem,iContact from GL_Account where cFullCode like ?", new Object[]{cFullCode + "%"});
        List<Eso> deleteAccountEsos = new ArrayList<Eso>();
        List<Eso> deleteAccountLineEsos = new ArrayList<Eso>();
        List<Eso> deleteAccountBookEsos = new ArrayList<Eso>();
        List<Eso> deleteAssistBookEsos = new ArrayList<Eso>();
        List<Eso> deleteAcctCheckInitEsos = new ArrayList<Eso>();
        SqlInfo deleteAccountSql = conn.getSQLInfo("account_delete.deleteAccount");
        SqlInfo deleteAccountLineSql = conn.getSQLInfo("account_delete.deleteAccountLine");
        SqlInfo deleteAccountBookSql = conn.getSQLInfo("account_delete.deleteAccountBook");
        SqlInfo deleteAssistBookSql = conn.getSQLInfo("account_delete.deleteAssistBook");
        SqlInfo deleteAcctCheckInitSql = conn.getSQLInfo("account_delete.deleteAcctCheckInit");
        // The usage check runs for each account before any delete batch. The first account in use
        // throws BusinessException carrying the usage text, and no delete batch has run by then.
        for (Map m : accounts) {
            //被使用的科目不能删除
            //1、先检测科目是否已被使用
            String msg = AccountValidator.checkAccountUsed(conn, m.get("cGUID").toString());
            if (msg.length() > 0) {
                throw new BusinessException("选中科目或下级科目已经在" + msg + "中使用过，不能删除。");
            }
            deleteAccountEsos.add(deleteAccountSql.getEso(m));
            deleteAccountBookEsos.add(deleteAccountBookSql.getEso(m));
            // Line and assist-book deletes are queued only for accounts with a unit, with items
            // (iAcctItem 1) or with a contact flag (iContact 1). Check-init deletes additionally
            // need iContact 1.
            if (m.get("cUomGUID") != null || m.get("iAcctItem").toString().equals("1") || m.get("iContact").toString().equals("1")) {
                deleteAccountLineEsos.add(deleteAccountLineSql.getEso(m));
                deleteAssistBookEsos.add(deleteAssistBookSql.getEso(m));
                if (m.get("iContact").toString().equals("1")) {
                    deleteAcctCheckInitEsos.add(deleteAcctCheckInitSql.getEso(m));
                }
            }
            //在删除会计科目的之前将科目汇总表中的已删除科目id置空
            conn.update("update gl_summary set crelaacct=null where crelaacct=?", new Object[]{m.get("cGUID")});
        }
        // The batches run in a fixed order: accounts, books, lines, assist books, then check-init
        // rows.
        conn.executeAllEso(deleteAccountEsos);
        conn.executeAllEso(deleteAccountBookEsos);
        conn.executeAllEso(deleteAccountLineEsos);
        conn.executeAllEso(deleteAssistBookEsos);
        conn.executeAllEso(deleteAcctCheckInitEsos);
    }

    /**
     * 删除当前科目及子级科目
     *
     * @param cGUID void    return type
     */
    public void deleteAccounts(String cGUID) {
        //1、获取GUID对应的如果存在的子科目们
        String cFullCode = conn.getStringResult("select cFullCode from GL_Account where cGUID=?", new Object[]{cGUID});
        //2、根据父包编码，得所有的子账户
        //如果非叶子结点存在，那么删除科目的话就需要连带着将其下的叶子结点全部删除
        //为了方便在后续之中删除关联的科目明细，这里取了GUID、编码、计量单位、核算项目和往来标志字段
        List<Map> accounts = conn.getListResult("select cGUID,cCode,cUomGUID,iAcctItem,iContact from GL_Account where cFullCode like ?", new Object[]{cFullCode + "%"});
        List<Eso> deleteAccountEsos = new ArrayList<Eso>();
        List<Eso> deleteAccountLineEsos = new ArrayList<Eso>();
        List<Eso> deleteAccountBookEsos = new ArrayList<Eso>();
        List<Eso> deleteAssistBookEsos = new ArrayList<Eso>();
        List<Eso> deleteAcctCheckInitEsos = new ArrayList<Eso>();
        SqlInfo deleteAccountSql = conn.getSQLInfo("account_delete.deleteAccount");
        SqlInfo deleteAccountLineSql = conn.getSQLInfo("account_delete.deleteAccountLine");
        SqlInfo deleteAccountBookSql = conn.getSQLInfo("account_delete.deleteAccountBook");
        SqlInfo deleteAssistBookSql = conn.getSQLInfo("account_delete.deleteAssistBook");
        SqlInfo deleteAcctCheckInitSql = conn.getSQLInfo("account_delete.deleteAcctCheckInit");
        // Unlike deleteAccount, there is no usage check here, and a null list skips straight to
        // the empty batches.
        if (accounts != null) {
            for (Map m : accounts) {
                deleteAccountEsos.add(deleteAccountSql.getEso(m));
                deleteAccountBookEsos.add(deleteAccountBookSql.getEso(m));
                if (m.get("cUomGUID") != null || m.get("iAcctItem").toString().equals("1") || m.get("iContact").toString().equals("1")) {
                    deleteAccountLineEsos.add(deleteAccountLineSql.getEso(m));
                    deleteAssistBookEsos.add(deleteAssistBookSql.getEso(m));
                    if (m.get("iContact").toString().equals("1")) {
                        deleteAcctCheckInitEsos.add(deleteAcctCheckInitSql.getEso(m));
                    }
                }
                //在删除会计科目的之前将科目汇总表中的已删除科目id置空
                conn.update("update gl_summary set crelaacct=null where crelaacct=?", new Object[]{m.get("cguid")});
            }
        }
        conn.executeAllEso(deleteAccountEsos);
        conn.executeAllEso(deleteAccountBookEsos);
        conn.executeAllEso(deleteAccountLineEsos);
        conn.executeAllEso(deleteAssistBookEsos);
        conn.executeAllEso(deleteAcctCheckInitEsos);
    }

    /**
     * 按最深一级科目的全编码重新设置科目编码的各级长度
     */
    public void testFresh_2() {
        // The count of distinct iLevel values is used as the deepest level number in sqlLevel.
        String sql = "select iLevel from gl_account group by iLevel";
        List list = conn.getListResult(sql, new Object[]{});
        if (BaseUtil.isBlank(list)) {
            return;
        }
        String sqlLevel = "select cFullCode from gl_account where iLevel=" + list.size();
        String sqlParameter = "select iLevel,iLength,CO_ClassDataCodeLength.cGUID from CO_ClassDataCodeLength,CO_ClassData " +
                "where CO_ClassData.cGUID=CO_ClassDataCodeLength.cClassDataGUID  and CO_ClassData.cName='科目' order by iLevel";
        String sqlGetClassGUID = "select cGUID from CO_ClassData where CO_ClassData.cName='科目'";
        String sqlParameterInsert = "insert into CO_ClassDataCodeLength (cGUID,cClassDataGUID,iLevel,iLength,iStatus)values(?,?,?,?,?)";
        List ListClassGUID = conn.getListResult(sqlGetClassGUID, new Object[]{});
        List listLevel = conn.getListResult(sqlLevel, new Object[]{});
        List listParameter = conn.getListResult(sqlParameter, new Object[]{});
        // Works only when the class row whose cName is 科目 exists; its first GUID owns the length
        // rows.
        if (!BaseUtil.isBlank(ListClassGUID)) {
            Map mapClassGUID = (Map) ListClassGUID.get(0);
            String classGUID = mapClassGUID.get("cGUID") + "";
            if (!BaseUtil.isBlank(listLevel)) {
                // Only the first account at that level is used. Its dotted full code is split, and
                // the piece lengths become the per-level widths. Example: "4101.02.03." splits
                // into 4101, 02 and 03, giving widths 4, 2 and 2, since split drops the trailing
                // empty piece.
                String fullLevel = ((Map) listLevel.get(0)).get("cFullCode") + "";
                String[] LevelArr = fullLevel.split("\\.");
                for (int i = 1; i <= LevelArr.length; i++) {
                    // With no length rows yet, every level is inserted. Otherwise, levels up to
                    // the existing row count are updated in place and deeper levels are inserted.
                    if (BaseUtil.isBlank(listParameter)) {
                        String[] valueArr = new String[5];
                        valueArr[0] = SimpleKey.getInstance().genKey();
                        valueArr[1] = classGUID;
                        valueArr[2] = i + "";
                        valueArr[3] = LevelArr[i - 1].length() + "";
                        valueArr[4] = "1";
                        conn.update(sqlParameterInsert, valueArr);
                    } else {
                        int size = listParameter.size();
                        if (i <= size) {
                            String sqlUpadte = " update CO_ClassDataCodeLength set iLength=" + LevelArr[i - 1].length() + " where cClassDataGUID =  '" + classGUID + "' and iLevel=" + i;
                            conn.update(sqlUpadte.toString(), new Object[]{});
                        } else {
                            String[] valueArr = new String[5];
                            valueArr[0] = SimpleKey.getInstance().genKey();
                            valueArr[1] = classGUID;
                            valueArr[2] = i + "";
                            valueArr[3] = LevelArr[i - 1].length() + "";
                            valueArr[4] = "1";
                            conn.update(sqlParameterInsert, valueArr);
                        }
                    }
                }
            }

        }
    }

    /**
     * 获取科目的“编码-全名”显示名称
     */
    public String getParentDispName(String id) {
        // + concatenates strings in SQL Server syntax, giving the code-hyphen-full-name text that
        // changeVoucherType_AcctLimit replaces in voucher lines.
        String sql = "select cCode+'-'+cFullName from GL_Account where cGUID = ?";
        return conn.getStringResult(sql, new Object[]{id});
    }

    public Account getAccountByCGUID(String cGUID) {
        // The inner join with GL_AccountType means an account without a matching type yields no
        // row. The map from getOneRecorder goes to Account as is.
        Map acctMap = conn.getOneRecorder("select acct.*, acctType.* from GL_Account acct join GL_AccountType acctType " +
                "on acctType.cGUID=acct.cAcctTypeGUID where acct.cGUID=?", new Object[]{cGUID});
        return new Account(acctMap);
    }

    public Account getAccountByCCode(String code) {
        // Only acct.* is selected. The type join limits results to accounts that have a type,
        // while the currency left join adds no columns.
        Map acctMap = conn.getOneRecorder("select acct.* from GL_Account acct join GL_AccountType acctType on " +
                "acctType.cGUID=acct.cAcctTypeGUID left join GL_Currency cur on cur.cGUID=acct.cCurGUID where acct.cCode=?", new Object[]{code});
        return new Account(acctMap);
    }

    public List<AccountLine> getAccountLineByAcctGUID(String cAcctGUID) {
        // One AccountLine per row of the account's lines, in the order returned.
        List<Map> acctLines = conn.getListResult("select * from GL_AccountLine where cAcctGUID=?", new Object[]{cAcctGUID});
        List<AccountLine> result = new ArrayList<AccountLine>();
        for (Map acctLine : acctLines) {
            result.add(new AccountLine(acctLine));
        }
        return result;
    }

    public List<Account> getAllLeafChildren(String cAcctGUID) {
        // Selects active leaf accounts (iLeaf=1, iStatus=1) whose full code begins with the given
        // account's. The account itself is included when it is an active leaf.
        List<Map> leafList = conn.getListResult("select * from GL_Account where cFullCode like (select cFullCode from GL_Account where cGUID=?)+'%' and iLeaf=1 and iStatus=1", new Object[]{cAcctGUID});
        List<Account> result = new ArrayList<Account>();
        // Returns null rather than an empty list when nothing matches.
        if (leafList == null || leafList.isEmpty()) {
            return null;
        }
        for (Map leaf : leafList) {
            result.add(new Account(leaf));
        }
        return result;
    }

}
