package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.platform.util.SessUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Builds a preview of an uploaded account workbook. It reads the GL_Account and GL_AccountLine
 * sheets and renders the accounts as an XML tree, grouped by the account types the system returns
 * for the given id.
 */
public class GL_AccountDealing {
    private DictManager dictManager;

    /**
     * Every failure comes back as sucflag "false" plus a msg, rather than as an exception. On
     * success the XML text is returned under "otherString_0".
     */
    @SuppressWarnings("unchecked")
    public Map previewExcel(Map paramM) {
        Map rtnM = new HashMap();
        String fileName = paramM.get("fileName").toString();
        Workbook workbook = null;
        String url = SessUtil.getSession().getServletContext().getRealPath("/");
        File uploadDir = new File(url + "uploads\\");
        url = url + "uploads\\" + fileName;
        try {
            File file = new File(url);
            // Before the file is opened, the name must resolve inside the uploads folder and name
            // an existing regular file. A fileName containing "..\" that leads out of the folder
            // is refused here.
            if (file == null || !isInsideFolder(uploadDir, file) || !file.isFile()) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "没有找到上传文件");
                return rtnM;
            }
            workbook = Workbook.getWorkbook(file);
        } catch (Exception e) {
            e.printStackTrace();
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
            return rtnM;
        }
        Sheet sheet = workbook.getSheet("GL_Account");
        Sheet sheetLine = workbook.getSheet("GL_AccountLine");
        // Both sheets are required. GL_AccountLine is checked first, so a workbook missing both
        // sheets reports that one.
        if (sheetLine == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_AccountLine页签，请确认传入的EXCEL中含有该页签！");
            return rtnM;
        }
        if (sheet == null) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "找不到GL_Account页签，请确认传入的EXCEL中含有该页签！");
            return rtnM;
        }
        String id = paramM.get("id") + "";
        // 页面上显示的列
        String[] showArr = new String[]{"cCode", "cName", "iBalanceDir",
                "iBank", "iCash", "iJournal"};
        String[] useArr = new String[]{"cCode", "cName", "iBalanceDir",
                "iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel",
                "cVersion", "cParentID", "cHelpCode", "cCurGUID",
                "iAdjustRate", "cUOMGUID", "iContact", "iCashFlow",
                "iAcctItem", "iBookType"};
        // There is one slot per entry in useArr, so this length must change whenever useArr does.
        // Later code reads indexArr[6] (cAcctTypeGUID) and indexArr[9] (cParentID) by position.
        int[] indexArr = new int[18];
        // 检查前18个标题是否存在,并寻求标题对应的列序号
        Cell[] cell00Arr = sheet.getRow(0);// 读取第0行
        // Headers are matched without regard to case, and the first matching column wins. If row 0
        // is empty, the very first header already fails.
        for (int j = 0; j < useArr.length; j++) {
            boolean has = false;
            for (int i = 0; i < cell00Arr.length; i++) {
                if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
                    has = true;
                    indexArr[j] = i;
                    break;
                }
            }
            if (!has) {
                rtnM.put("sucflag", "false");
                rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在第一行。");
                return rtnM;
            }
        }
        Map chacmap = checkExcel(sheet, id);
        String chacSucFlag = chacmap.get("sucflag") + "";
        if (!chacSucFlag.equalsIgnoreCase("true")) {
            return chacmap;
        }
        // 得到了18个标题对应的列号，并检查完了GL_Account页签中的所有数据，可以显示到页面上了
        String[][] rtnArr = (String[][]) chacmap.get("rtnArr");
        // 检查了GL_AccountLine页签中的所有数据，可以显示到页面上了
        Map chacLinemap = checkExcelLine(sheetLine, rtnArr, indexArr);
        String chacLineSucFlag = chacLinemap.get("sucflag") + "";
        if (!chacLineSucFlag.equalsIgnoreCase("true")) {
            return chacLinemap;
        }
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
        try {
            // Any exception while the tree is built is caught below and reported only as "预览失败".
            List typeNode = dictManager.getAccountTypeViewRoot(id);
            if (typeNode == null || typeNode.isEmpty()) {
            } else {
                for (int i = 0; i < typeNode.size(); i++) {
                    Map map = (Map) typeNode.get(i); // 遍历
                    String cName = map.get("cName") + "";
                    String typeCode = map.get("cCode") + "";
                    tempSB.append("<row id=\"").append("GL_AccountType")
                            .append(i + "").append("\">");
                    // An account type gets the folder icon only when at least one top-level
                    // account (empty cParentID) carries its code.
                    if (checkAccountViewRoot(id, typeCode, sheet, indexArr)) {
                        tempSB
                                .append(
                                        "<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\">")
                                .append("<![CDATA[").append(cName)
                                .append("]]></cell>");
                    } else {
                        tempSB.append("<cell image=\"leaf.gif\">").append(
                                "<![CDATA[").append(cName).append("]]></cell>");
                    }
                    // The five empty cells pad a type row to the six columns of showArr.
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append("<cell>").append("<![CDATA[").append("")
                            .append("]]></cell>");
                    tempSB.append(
                            viewAccountXml(id, typeCode, sheet, indexArr,
                                    showArr, useArr)).append("</row>");
                }
            }
        } catch (Exception e) {
            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", "预览失败!");
            return rtnMap;
        }
        tempSB.append("</rows>");
        rtnMap.put("sucflag", "true");
        rtnMap.put("msg", "");
        rtnMap.put("otherString_0", tempSB.toString());
        return rtnMap;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the prefix test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // The trailing separator keeps a sibling such as "uploadsOld\a.xls" from passing as being
        // inside "uploads".
        if (!base.endsWith(File.separator) && !base.endsWith("\\")) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns true when some data row has an empty cParentID and an account type equal to
     * typeCode.
     */
    @SuppressWarnings("unchecked")
    public boolean checkAccountViewRoot(String id, String typeCode,
                                        Sheet sheet, int[] indexArr) {
        // Data rows start at sheet row index 3, which is the fourth spreadsheet row. Rows 0 to 2
        // are not read as data.
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            if (cellOneRow[indexArr[9]].getContents().trim().equals("")
                    && cellOneRow[indexArr[6]].getContents().trim().equals(
                    typeCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any data row has cParentID equal to parentCode. Of useArr, only the
     * cParentID column is compared.
     */
    @SuppressWarnings("unchecked")
    public boolean checkAccountView(String id, String typeCode,
                                    Cell[] OldcellOneRow, Sheet sheet, int[] indexArr,
                                    String[] showArr, String[] useArr, String parentCode) {
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            for (int j = 0; j < useArr.length; j++) {
                String value = cellOneRow[indexArr[j]].getContents().trim();
                if (useArr[j].equalsIgnoreCase("cParentID")
                        && value.equals(parentCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Emits one subtree for each top-level account of the type, in sheet order.
     */
    @SuppressWarnings("unchecked")
    public String viewAccountXml(String id, String typeCode, Sheet sheet,
                                 int[] indexArr, String[] showArr, String[] useArr) {
        StringBuffer tempSB = new StringBuffer();
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            if (cellOneRow[indexArr[9]].getContents().trim().equals("")
                    && cellOneRow[indexArr[6]].getContents().trim().equals(
                    typeCode)) {
                tempSB.append(viewAccountAllXml(id, typeCode, cellOneRow,
                        sheet, indexArr, showArr, useArr));
            }
        }
        return tempSB.toString();
    }

    /**
     * Emits one row element for the given account, then nests every row whose cParentID equals
     * this account's trimmed code. The parent links must form a tree: a row that is its own
     * ancestor keeps recursing.
     */
    @SuppressWarnings("unchecked")
    public String viewAccountAllXml(String id, String typeCode,
                                    Cell[] OldcellOneRow, Sheet sheet, int[] indexArr,
                                    String[] showArr, String[] useArr) {
        StringBuffer tempSB = new StringBuffer();
        String parentCode = OldcellOneRow[indexArr[0]].getContents().trim();
        tempSB.append("<row id=\"").append(parentCode).append("\" >");
        for (int i = 0; i < showArr.length; i++) {
            // jxl returns cells only up to the last filled one, so a column past the end of a
            // short row reads as "".
            String value = (indexArr[i] > OldcellOneRow.length - 1) ? ""
                    : OldcellOneRow[indexArr[i]].getContents() + "";
            value = value.trim();
            if (showArr[i].equalsIgnoreCase("cCode")) {
                value = value.toUpperCase();
            } else if (showArr[i].equalsIgnoreCase("cName")) {
                // 名称原样显示
            } else if (showArr[i].equalsIgnoreCase("iBalanceDir")) {
                // "1" means 借方. Any other value, including an empty cell, shows as 贷方.
                if (value.equals("1")) {
                    value = "借方";
                } else {
                    value = "贷方";
                }
            } else if (showArr[i].equalsIgnoreCase("iBank")) {
                // For the flag columns, only "1" shows as 是; everything else shows as 否.
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            } else if (showArr[i].equalsIgnoreCase("iCash")) {
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            } else if (showArr[i].equalsIgnoreCase("iJournal")) {
                if (value.equals("1")) {
                    value = "是";
                } else {
                    value = "否";
                }
            }
            if (showArr[i].equalsIgnoreCase("cCode")) {
                // The uppercased code is what gets passed here. The folder icon therefore needs
                // cParentID cells to match it in upper case, while the children nested below are
                // matched against the code as typed.
                if (checkAccountView(id, typeCode, OldcellOneRow, sheet,
                        indexArr, showArr, useArr, value)) {
                    tempSB
                            .append(
                                    "<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\">")
                            .append("<![CDATA[").append(value).append(
                            "]]></cell>");
                } else {
                    tempSB.append("<cell image=\"leaf.gif\">").append(
                            "<![CDATA[").append(value).append("]]></cell>");
                }
            } else {
                tempSB.append("<cell>").append("<![CDATA[").append(value)
                        .append("]]></cell>");
            }
        }
        for (int i = 3; i < sheet.getRows(); i++) {
            Cell[] cellOneRow = sheet.getRow(i);
            for (int j = 0; j < useArr.length; j++) {
                String value = cellOneRow[indexArr[j]].getContents().trim();
                if (useArr[j].equalsIgnoreCase("cParentID")
                        && value.equals(parentCode)) {
                    tempSB.append(viewAccountAllXml(id, typeCode, cellOneRow,
                            sheet, indexArr, showArr, useArr));
                }
            }
        }
        tempSB.append("</row>");
        return tempSB.toString();
    }

    /**
     * 检查Excel中GL_AccountLine页签中的数据
     *
     * @param sheet   中GL_AccountLine页签
     * @param rtnArr  在GL_Account中校验完成后，正确的科目数据
     */
    @SuppressWarnings("unchecked")
    public Map checkExcelLine(Sheet sheet, String[][] rtnArr, int[] indexArr) {
        String sheetName = "GL_AccountLine页签";
        String versionCode = DictManager.getVersion();
        Map rtnM = new HashMap();
        String[] useArrLine = new String[]{"cAcctGUID", "cAcctItemTypeGUID"};// 系统的对应列
        String[][] rtnArrLine = null;// 校验完毕后的科目辅助核算数据
        // One output row per data row, indexed i - 3. Sheets with fewer than four rows give an
        // empty array.
        if (sheet.getRows() < 4) {
            rtnArrLine = new String[0][2];
        } else {
            rtnArrLine = new String[sheet.getRows() - 3][2];
        }
        int[] indexArrLine = new int[2];
        // 得到系统中客户和供应商辅助核算分类的编码，供稍候使用
        String cusCode = "";
        String supCode = "";
        List listSupAndCus = getSupAndCusCode();
        // Both codes are required. Which row is the customer and which the supplier does not
        // matter, because checkAccItemTypeCanIns only tests for either one.
        if (listSupAndCus == null || listSupAndCus.size() < 2) {
            rtnM.put("sucflag", "false");
            rtnM.put("msg", "系统中缺少客户/供应商辅助核算分类，请您联系我们的服务人员！");
            return rtnM;
        }
        cusCode = ((Map<String, String>) listSupAndCus.get(0)).get("cCode")
                + "";
        supCode = ((Map<String, String>) listSupAndCus.get(1)).get("cCode")
                + "";
        // If GL_Account yielded no accounts, header and row checks are skipped, and success is
        // returned with an all-null rtnArrLine.
        if (rtnArr != null && rtnArr.length != 0) {
            // 检查标题
            Cell[] cell00Arr = sheet.getRow(0);// 读取第0行
            for (int j = 0; j < useArrLine.length; j++) {
                boolean has = false;
                for (int i = 0; i < cell00Arr.length; i++) {
                    if (cell00Arr[i].getContents().equalsIgnoreCase(useArrLine[j])) {
                        has = true;
                        indexArrLine[j] = i;
                        break;
                    }
                }
                if (!has) {
                    rtnM.put("sucflag", "false");
                    rtnM
                            .put("msg", "找不到标题为" + useArrLine[j]
                                    + "的列，请将该列的标题正确写在" + sheetName
                                    + "第一行。");
                    return rtnM;
                }
            }
            Cell[] cellOneRow = null;
            for (int i = 3; i < sheet.getRows(); i++) {
                cellOneRow = sheet.getRow(i);
                for (int j = 0; j < useArrLine.length; j++) {
                    String value = (indexArrLine[j] > cellOneRow.length - 1) ? ""
                            : cellOneRow[indexArrLine[j]].getContents() + "";
                    value = value.trim();
                    if (value.equals("")) {
                        rtnM.put("sucflag", "false");
                        rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                + (indexArrLine[j] + 1) + "列不能为空，请填写后再试。");
                        return rtnM;
                    } else {
                        // The account code is replaced by the last column of its GL_Account row.
                        if (useArrLine[j].equalsIgnoreCase("cAcctGUID")) {// 科目
                            String accInExcel = checkAccInExcel(value, rtnArr,
                                    indexArr);
                            if (accInExcel.equals("")) {
                                rtnM.put("sucflag", "false");
                                rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                        + (indexArrLine[j] + 1)
                                        + "列在GL_Account页签中无法找到对应数据项，请填写后再试。");
                                return rtnM;
                            } else {
                                value = accInExcel;
                            }
                        }
                        if (useArrLine[j].equalsIgnoreCase("cAcctItemTypeGUID")) {
                            String GL_AcctItemTypeGUID = getGL_AcctItemTypeGUID(
                                    value, versionCode);
                            if (GL_AcctItemTypeGUID.equals("")) {
                                rtnM.put("sucflag", "false");
                                rtnM.put("msg", sheetName + ":第" + (i + 1) + "行，第"
                                        + (indexArrLine[j] + 1)
                                        + "列在系统中找不到该编码对应数据，请填写后再试。");
                                return rtnM;
                            } else {
                                String cAcctGUID = (indexArrLine[0] > cellOneRow.length - 1) ? ""
                                        : cellOneRow[indexArrLine[0]].getContents()
                                        + "";
                                // The raw code is read again from the cell, because the checks
                                // below compare it with rtnArr[.][0] and rtnArr[.][9] and not with
                                // the resolved value. The duplicate check also still receives the
                                // item type code, not its GUID.
                                cAcctGUID = cAcctGUID.trim();
                                // 检查是不是重复
                                String accRepeatMsg = checkAccRepeat(cAcctGUID,
                                        value, i, sheet, indexArrLine, sheetName);
                                if (!accRepeatMsg.equals("")) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put("msg", accRepeatMsg);
                                    return rtnM;
                                }
                                // 检查是不是明细科目
                                int num = checkAccLeaf(cAcctGUID, rtnArr, indexArr);
                                // -1 means no GL_Account row names this account as its parent.
                                if (num != -1) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put(
                                            "msg",
                                            sheetName + ":第"
                                                    + (i + 1)
                                                    + "行，在GL_Account页签第"
                                                    + num
                                                    + "行中对应数据为非明细科目不能设置辅助核算，请修改后再试。");
                                    return rtnM;
                                }
                                // 检查客户/供应商辅助核算分类
                                String acctItemMsg = checkAccItemTypeCanIns(
                                        cAcctGUID, value, cusCode, supCode, rtnArr,
                                        indexArr, sheetName, i);
                                if (!acctItemMsg.equals("")) {
                                    rtnM.put("sucflag", "false");
                                    rtnM.put("msg", acctItemMsg);
                                    return rtnM;
                                }
                                // Only after every check passes is the item type code replaced by
                                // its GUID.
                                value = GL_AcctItemTypeGUID;
                            }
                        }
                    }
                    // Column order follows useArrLine: 0 is the account, 1 is the item type.
                    rtnArrLine[i - 3][j] = value;// 校验完毕后的科目辅助核算数据
                }
            }
        }
        rtnM.put("rtnArrLine", rtnArrLine);
        rtnM.put("indexArrLine", indexArrLine);
        rtnM.put("sucflag", "true");
        return rtnM;
    }

    /**
     * 得到系统中客户和供应商辅助核算分类的编码，供稍候使用
     */
    @SuppressWarnings("unchecked")
    private List getSupAndCusCode() {
        // Takes the codes of the item types bound to the customer and supplier tables. An empty
        // result becomes null.
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select  cCode from GL_AcctItemType where ")
                .append(
                        "cSQLTableName='CM_Customer' or  cSQLTableName='CM_Supplier'");
        List list = getList(sql.toString());
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * 检查客户/供应商辅助核算分类，是否有往来核算标识，否则不能设置GL_AcctItemType为客户或者供应商 return
     * String 为空表示没有问题
     */
    private String checkAccItemTypeCanIns(String cAcctGUID,
                                          String cAcctItemTypeGUID, String cusCode, String supCode,
                                          String[][] rtnArr, int[] indexArr, String sheetName, int i) {
        String rtnStr = "";
        // Rows of rtnArr are read in useArr order: 13 is cUOMGUID, 14 is iContact and 16 is
        // iAcctItem. An account with no matching row passes. Every matching row is checked.
        for (int j = 0; j < rtnArr.length; j++) {
            String value = rtnArr[j][0];
            if (value.equalsIgnoreCase(cAcctGUID)) {
                String cUOMGUID = rtnArr[j][13];
                String iContact = rtnArr[j][14];
                String iAcctItem = rtnArr[j][16];
                // The account needs at least one of these: a cUOMGUID, an iContact other than "0",
                // or an iAcctItem other than "0".
                if (cUOMGUID.equals("") && iContact.equals("0")
                        && iAcctItem.equals("0")) {// 没有设置任何辅助核算
                    // j + 1 + 3 turns an array index into a spreadsheet row number. For example, j
                    // = 0 gives row 4.
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第"
                            + (j + 1 + 3) + "行对应数据没有设置辅助核算，请修改后再试。";
                }
                // Customer or supplier items additionally require iContact to be exactly "1".
                if ((cAcctItemTypeGUID.equals(cusCode) || cAcctItemTypeGUID
                        .equals(supCode))
                        && !iContact.equals("1")) {// 若是客户和供应商，必须有往来核算
                    return sheetName + ":第" + (i + 1) + "行，在GL_Account页签中第"
                            + (j + 1 + 3) + "行对应数据没有往来核算，\n"
                            + "不能设置核算项目为客户/供应商，请修改后再试。";
                }
            }
        }
        return rtnStr;
    }

    /**
     * 检查科目是否明细科目
     * return int 为-1表示是明细科目 其它值为在GL_Account页签中的行号
     */
    private int checkAccLeaf(String cAcctGUID, String[][] rtnArr, int[] indexArr) {
        int num = -1;
        for (int i = 0; i < rtnArr.length; i++) {
            String value = rtnArr[i][9];
            if (value.equalsIgnoreCase(cAcctGUID)) {// 是非明细科目
                // Converts the index to a spreadsheet row number: index 0 is data row index 3,
                // which is row 4.
                return 4 + i;
            }
        }
        return num;
    }

    /**
     * 检查表格重复
     *
     * @param cAcctItemTypeGUID
     * @param i
     * @param sheet
     * @param indexArrLine
     * @param sheetName
     * @return String 为空表示没有问题
     */
    private String checkAccRepeat(String cAcctGUID, String cAcctItemTypeGUID,
                                  int i, Sheet sheet, int[] indexArrLine, String sheetName) {
        String rtnStr = "";
        Cell[] cellOneRow = null;
        String value = "";
        String value1 = "";
        // Only rows after i are scanned, so each duplicate pair is reported once, at its first
        // occurrence.
        for (int j = i + 1; j < sheet.getRows(); j++) {
            cellOneRow = sheet.getRow(j);
            value = (indexArrLine[0] > cellOneRow.length - 1) ? ""
                    : cellOneRow[indexArrLine[0]].getContents() + "";
            value = value.trim();
            value1 = (indexArrLine[1] > cellOneRow.length - 1) ? ""
                    : cellOneRow[indexArrLine[1]].getContents() + "";
            value1 = value1.trim();
            if (value.equals(cAcctGUID) && value1.equals(cAcctItemTypeGUID)) {
                return sheetName + ":第" + (j + 1) + "行，与" + "第" + (i + 1)
                        + "行，内容重复"
                        + "请填写后再试。";
            }
        }
        return rtnStr;
    }

    /**
     * 在GL_Account页签校验后的科目数据中按科目编码查找，找到则返回该行最后一列的值;
     * 没有找到返回""。
     */
    private String checkAccInExcel(String cAcctGUID, String[][] rtnArr,
                                   int[] indexArr) {
        String rtnStr = "";
        String value = "";
        // The match is exact and case-sensitive, unlike the equalsIgnoreCase comparisons in
        // checkAccLeaf and checkAccItemTypeCanIns.
        for (int i = 0; i < rtnArr.length; i++) {
            value = rtnArr[i][0];
            if (value.equals(cAcctGUID)) {
                return rtnArr[i][rtnArr[i].length - 1];
            }
        }
        return rtnStr;
    }

    /**
     * 根据系统中辅助核算分类编码得到辅助核算分类GUID。 return 返回系统中辅助核算分类GUID。 找不到返回""。
     */
    @SuppressWarnings("unchecked")
    public String getGL_AcctItemTypeGUID(String code, String versionCode) {
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select  cGUID from GL_AcctItemType where iStatus=1 and  cCode=?")
                .append(" and cVersion like ?");
        // Only active types (iStatus=1) are considered, and cVersion only has to contain
        // versionCode. When several rows match, the first one returned is used.
        List list = getList(sql.toString(), new Object[]{code, "%" + versionCode + "%"});
        if (list == null || list.isEmpty()) {
            return "";
        }
        return ((Map<String, String>) list.get(0)).get("cGUID") + "";
    }

}
