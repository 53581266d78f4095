/*
 * Imports accounting vouchers from the first sheet of an uploaded .xls or .xlsx workbook.
 * importExcel reads data rows from sheet row index 2 on and treats consecutive rows with the same
 * type code, voucher code, year and month as one voucher; setVouMainFromExcel fills the voucher
 * header and setVouItemFromExcel adds one line map per row. Each finished voucher goes through
 * addExcelPz, which numbers its lines, totals them and calls validateVou; validateVou reports its
 * first failed rule in the voucher's "msg" entry and, on save, settles the voucher code through
 * setVouCode and getPzCode. Vouchers that pass are de-duplicated and given opposite-account data
 * when saving, then handed to VouSaveDirectService.savePz unless errors exist and failoptions is
 * "0".
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.PeriodUtil;
import com.meltavan.a6.finance.business.voucher.util.Tools;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.keygen.BusinessKeyMgr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 基于Poi的Excel2003/2007格式文件的表格数据的读取与分析
 */
public class VouImpFromExcelService {

    /**
     * Reads "ly", "fileupload", "saveoptions" and "failoptions" from paramM. Returns a map with
     * "successNum" (how many vouchers were handed to savePz) and "errors" (one message per
     * rejected voucher or short row). Problems with the upload itself are thrown before the
     * workbook is read. A CodeException raised while reading rows stops the whole import and is
     * rethrown with the file name and row attached.
     */
    public Map importExcel(DataMsgBus paramM) {
        // Row labels in these messages are the sheet row index minus 1. Sheet index 2, the first
        // data row, is reported as 第1行.
        List<String> errors = new ArrayList<String>();
        int successNum = 0;
        // ly－本系统标识
        String ly = "GL";
        // `ly` falls back to "GL" when the parameter is null or empty. It is later stamped into
        // cSysType and decides iTranType in addExcelPz.
        if ((paramM.getString("ly") != null) && (!"".equals(paramM.getString("ly")))) {
            ly = paramM.getString("ly");
        }
        Map rtnM = new HashMap();
        // Only the first entry of the upload map is used. Any further files in it are ignored.
        Map fileuploadM = (Map) paramM.getValue("fileupload");
        String fileName = "";
        String fileExtension = "";
        File file = null;
        if (fileuploadM != null && !fileuploadM.isEmpty()) {
            Iterator keyIt = fileuploadM.keySet().iterator();
            if (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                file = (File) fileuploadM.get(key);
                fileName = file.getName();
            }
        }
        // Covers three cases: an absent upload map, an empty upload map, and a file that no longer
        // exists on disk.
        if (file == null || !file.exists()) {
            throw new CodeException("finance_gl_voucher.import.fromexcel3", new String[]{});
        } else {
            int indexofPt = fileName.lastIndexOf(".");
            // Rejects names with no dot ("report") and names ending in a dot ("report.").
            // Otherwise the extension is the text after the last dot, so "a.b.xlsx" gives "xlsx".
            if (indexofPt == -1 || indexofPt == fileName.length() - 1) {
                throw new CodeException("finance_gl_voucher.import.fromexcel.fileTypeNotExcel", new String[]{});
            } else {
                fileExtension = fileName.substring(indexofPt + 1);
                // The comparison ignores case, so "XLS" and "Xlsx" are accepted.
                if (!"xls".equalsIgnoreCase(fileExtension) && !"xlsx".equalsIgnoreCase(fileExtension)) {
                    throw new CodeException("finance_gl_voucher.import.fromexcel.fileTypeNotExcel", new String[]{});
                }

                InputStream in = null;
                try {
                    // 这里的file是要解析的Excel文件
                    in = new FileInputStream(file);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }

                String saveType = paramM.getString("saveoptions");
                String failoptions = paramM.getString("failoptions");
                Workbook workbook = null;
                Object workbookObj;
                try {
                    // The extension alone picks the reader: HSSF for the binary .xls format and
                    // XSSF for the .xlsx format. A file whose content does not match its extension
                    // fails in the constructor.
                    if ("xls".equalsIgnoreCase(fileExtension)) {
                        workbookObj = new HSSFWorkbook(in);//.xls
                    } else {
                        workbookObj = new XSSFWorkbook(in);//.xlsx
                    }
                } catch (Exception e) {
                    // The try/finally below that closes the stream has not been entered yet, so
                    // the stream is closed here before the exception is thrown.
                    closeQuietly(in);
                    if ("xls".equalsIgnoreCase(fileExtension)) {
                        throw new CodeException("finance_gl_voucher.import.formexcel.excelVersionErr", new String[]{});
                    } else {
                        throw new CodeException("finance_gl_voucher.import.fromexcel.fileTypeNotExcel", new String[]{});
                    }
                }

                List<Map> vouList = new ArrayList<Map>();
                // Data starts at sheet row index 2, so rows 0 and 1 are never read. i is declared
                // outside the loop because the catch block uses it to report the row being
                // processed when a failure occurred.
                int i = 2;
                // "1" means a caught business message is wrapped together with a row number. The
                // tax-account check sets it to "2" because its message already names the voucher
                // position.
                String exceptionType = "1"; //异常类型为1，因为导入的报错信息共用了，截取出来要前后一致，所以异常类型为1，就要在最后错误提示里给出多余的【《rowNum》第？行】
                try {
                    Sheet sheet = ((Workbook) workbookObj).getSheetAt(0);//获得第一个工作表
                    // getLastRowNum is zero-based, so a sheet whose last row has index 9 gives
                    // totalRow 10.
                    int totalRow = sheet.getLastRowNum() + 1;//获得行数

                    Row lastRow = sheet.getRow(totalRow - 1);
                    Row nsecondRow = sheet.getRow(totalRow - 2);

                    int minRowIx = lastRow.getFirstCellNum();
                    int nsecondRowIx = nsecondRow == null ? -1 : nsecondRow.getFirstCellNum();

                    int nsecondRow_cellnum = nsecondRow == null ? 0 : nsecondRow.getPhysicalNumberOfCells();
                    int nnthRow_cellnum = lastRow.getPhysicalNumberOfCells();

                    // 去掉文件末尾的空行
                    for (int ii = totalRow - 1; ii > 1; ii--) {
                        // Walks upward from the last row and stops at the first non-blank one,
                        // never going below index 2. For example, with totalRow 10 and rows 8 and
                        // 9 blank, totalRow ends at 8, so the loop below stops at index 7.
                        Row tempRow = sheet.getRow(ii);
                        boolean isBlank = VouCommonTool.isRowBlank(tempRow);
                        if (isBlank) {//为空跳过
                            totalRow -= 1;
                        } else {//非空跳出
                            break;
                        }
                    }

                    System.out.println("解析：" + fileName + "，行数：" + totalRow);

                    Map v = new HashMap();

                    // This GUID becomes the currency of any line whose account has no currency of
                    // its own.
                    String bwbGUID = Util.getOneBwb().get("cGUID").toString();
                    String vou_pzlx_old = null;
                    String vou_code_old = null;
                    String vou_year_old = null;
                    String vou_month_old = null;
                    // Only when ly is "TX" (ignoring case) does each saved voucher have to contain
                    // at least one account flagged iTaxAccount = "1".
                    boolean itax = false;
                    if ("TX".equalsIgnoreCase(ly)) {
                        itax = true;
                    }

                    // Summary limit, measured with Tools.getStringCharLengh. A negative value
                    // would turn the check off.
                    int summaryColLength = 200;
                    //validate 参数
                    Map p = new HashMap();
                    // p carries the save type, ly and the account id-to-code map through
                    // addExcelPz into validateVou. validateVou forwards the map to checkPzlxLimit.
                    Map acctIdCodeM = new VouAcctService().getAcctIdCodeM();
                    p.put("acctIdCodeM", acctIdCodeM);
                    p.put("saveType", saveType);
                    p.put("ly", ly);
                    for (; i <= totalRow - 1; i++) {
                        int saveFlag = "tempsave".equals(saveType) ? 0 : 1;
                        // Each pass reads one sheet row. The row either adds a line to the current
                        // voucher map v or closes v and starts a new one. A voucher is only
                        // finalized when its key changes or when the last row is reached.
                        Row row = sheet.getRow(i);
                        // Rows that POI never created are skipped without any message.
                        if (row == null) {
                            continue;
                        }

                        // A row with fewer than 5 physical cells gets an error message, but
                        // processing continues. The required-cell checks below may still throw for
                        // it.
                        if (row.getPhysicalNumberOfCells() < 5) {
                            CodeException ce = new CodeException("finance_gl_voucher.import.fromexcel5", new String[]{(i + 1) + ""});
                            errors.add("第" + (i - 1) + "行" + ce.getMessage());
                        }

                        Cell vou_pzlx_cell = row.getCell(1);
                        //凭证类型
                        String vou_pzlx = VouCommonTool.getCell(row, 1);
                        // A missing type code, voucher code or date throws at once. The catch
                        // block turns that into a failure of the whole import, not a per-row
                        // error.
                        if (vou_pzlx == null || vou_pzlx.trim().length() == 0) {
                            throw new CodeException("finance_gl_voucher.import.fromexcel6", new String[]{(i + 1) + ""});
                        }

                        //凭证号
                        String vou_code = VouCommonTool.getCell(row, 2);
                        if (vou_code == null || vou_code.trim().length() == 0) {
                            throw new CodeException("finance_gl_voucher.import.fromexcel7", new String[]{(i + 1) + ""});
                        }


                        //凭证日期
                        String vou_pzrq = VouCommonTool.getCell(row, 4);
                        // Dates with three dash-separated parts are kept as they are. Anything
                        // else must parse as yyyy/MM/dd and is rewritten as yyyy-MM-dd, so both
                        // spellings give the same grouping key and period.
                        if (vou_pzrq.trim().length() == 0) {
                            throw new CodeException("finance_gl_voucher.import.fromexcel8", new String[]{(i + 1) + ""});
                        }
                        if (vou_pzrq.split("-").length != 3) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                            try {
                                Date vouDate = df.parse(vou_pzrq);
                                df = new SimpleDateFormat("yyyy-MM-dd");
                                vou_pzrq = df.format(vouDate);
                            } catch (Exception e) {
                                throw new CodeException("finance_gl_voucher.import.fromexcel9", new String[]{(i + 1) + ""});
                            }

                        }

                        // getPeriod returns a non-empty "msg" only when no accounting period
                        // covers the date. That case is fatal for the import.
                        Map vouDateM = getPeriod(vou_pzrq);
                        if (vouDateM.get("msg") != null && vouDateM.get("msg").toString().length() > 0) {
                            throw new CodeException("finance_gl_voucher.import.fromexcel10", new String[]{(i + 1) + "", vouDateM.get("msg").toString()});
                        }

                        String csummary = VouCommonTool.getCell(row, 8);
                        if (csummary != null) {
                            // The summary is checked here on every row, before the row is attached
                            // to a voucher. Square brackets are refused outright.
                            int summaryLength = Tools.getStringCharLengh(csummary);
                            if ((summaryColLength > -1) && (summaryLength > summaryColLength)) {
                                throw new CodeException("finance_gl_voucher.import.fromexcel.summarytoolong", new String[]{summaryColLength + ""});
                            }
                            if (csummary.indexOf("[") != -1 || csummary.indexOf("]") != -1) {
                                throw new CodeException("finance_gl_voucher.import.fromexcel.summaryhasbreak", new String[]{(i + 1) + ""});
                            }
                        }


                        String vou_year = vouDateM.get("iYear").toString();
                        String vou_month = vouDateM.get("iMonth").toString();


                        // A row continues the current voucher only when type code, voucher code,
                        // year and month all equal those of the previous header row. A change in
                        // any one of them starts a new voucher, even when the voucher code is the
                        // same.
                        if (vou_pzlx != null && vou_pzlx.equals(vou_pzlx_old) && vou_code != null && vou_code.equals(vou_code_old) && vou_year != null && vou_year.equals(vou_year_old) && vou_month != null && vou_month.equals(vou_month_old)) {
                            //是否为空行
                            if (isRowNull(row)) {
                                // A blank continuation row is skipped. When it is the last row,
                                // the pending voucher is finalized here and the loop ends.
                                if (i == totalRow - 1) {
                                    Map vou = addExcelPz(v, p);
                                    String msg = MapUtils.getString(vou, "msg", "");
                                    if (!"".equals(msg)) {
                                        errors.add("第" + (i - 1) + "行" + msg);
                                        continue;
                                    } else {
                                        vouList.add(vou);
                                    }
                                    break;
                                } else {
                                    continue;
                                }
                            }

                            // On the last row the line is added first and the voucher finalized
                            // right away, because no later header row will trigger it.
                            if (i == totalRow - 1) {
                                setVouItemFromExcel(row, v, bwbGUID);
                                Map vou = addExcelPz(v, p);
                                String msg = MapUtils.getString(vou, "msg", "");
                                if (!"".equals(msg)) {
                                    int rownum = 0;
                                    // Line-level messages from validateVou start with "凭证行 N ",
                                    // and addExcelPz puts " :" in front of them. The five
                                    // characters ":凭证行 " are skipped to read N, and rownum becomes
                                    // N-1, the offset of the failing line.
                                    if (msg.indexOf(":凭证行 ") > 0) {
                                        int index_msg = msg.indexOf(":凭证行 ");
                                        if (msg.length() > index_msg + 5) {
                                            String rownums = msg.substring(index_msg + 5);
                                            int rownumindex = rownums.indexOf(" ");
                                            if (rownumindex > 0) {
                                                rownum = Integer.parseInt(rownums.substring(0, rownumindex)) - 1;
                                            }
                                        }
                                    }
                                    errors.add("第" + (i - (vou.get("voucherLine") == null ? 0 : ((List) vou.get("voucherLine")).size()) + rownum) + "行" + msg);
                                    continue;
                                } else {
                                    vouList.add(vou);
                                }
                            } else {
                                setVouItemFromExcel(row, v, bwbGUID);
                            }
                        } else {
                            //此 else 为凭证头
                            vou_pzlx_old = vou_pzlx;
                            // Header branch: remember the new key so later rows can be matched
                            // against it.
                            vou_code_old = vou_code;
                            vou_year_old = vou_year;
                            vou_month_old = vou_month;
                            // At the first data row there is no previous voucher to close, so v is
                            // filled directly.
                            if (i == 2) {
                                setVouMainFromExcel(row, v, bwbGUID);
                            } else {
                                Map vou = addExcelPz(v, p);
                                String msg = MapUtils.getString(vou, "msg", "");
                                if (!"".equals(msg)) {
                                    int rownum = 0;
                                    if (msg.indexOf(":凭证行 ") > 0) {
                                        int index_msg = msg.indexOf(":凭证行 ");
                                        if (msg.length() > index_msg + 5) {
                                            String rownums = msg.substring(index_msg + 5);
                                            int rownumindex = rownums.indexOf(" ");
                                            if (rownumindex > 0) {
                                                rownum = Integer.parseInt(rownums.substring(0, rownumindex)) - 1;
                                            }
                                        }
                                    }
                                    errors.add("第" + (i - 1 - (vou.get("voucherLine") == null ? 0 : ((List) vou.get("voucherLine")).size()) + rownum) + "行" + msg);
                                } else {
                                    vouList.add(vou);
                                }
                                // Start a fresh map; the rejected or accepted previous voucher
                                // keeps its own map in vouList or nowhere.
                                v = new HashMap();
                                setVouMainFromExcel(row, v, bwbGUID);
                            }
                        }

                        if (totalRow == 2) {
                            Map vou = addExcelPz(v, p);
                            String msg = MapUtils.getString(vou, "msg", "");
                            if (!"".equals(msg)) {
                                errors.add("第" + (i - 1) + "行" + msg);
                            } else {
                                vouList.add(vou);
                            }
                        } else {
                            // Handles a last row that itself begins a new voucher. Such a v holds
                            // exactly one line, and size == 1 keeps this from finalizing a
                            // multi-line voucher twice, since the continuation branch has already
                            // done that.
                            if (i == totalRow - 1 && v != null) {
                                Object voucherLineObj = v.get("voucherLine");
                                if (voucherLineObj != null) {
                                    List<Map> voucherLine = (List<Map>) voucherLineObj;
                                    if (voucherLine != null && voucherLine.size() == 1) {
                                        Map vou = addExcelPz(v, p);
                                        String msg = MapUtils.getString(vou, "msg", "");
                                        if (!"".equals(msg)) {
                                            errors.add("第" + (i - 1) + "行" + msg);
                                        } else {
                                            vouList.add(vou);
                                        }
                                    }
                                }

                            }
                        }
                    }

                    //去除重复凭证号
                    List<Map> vouList_temp = new ArrayList<Map>();
                    // Only full saves are de-duplicated and enriched; other save types pass
                    // vouList through unchanged. The key joins the type GUID, year and month with
                    // no separator between year and month, then the code. For example, type T,
                    // year Y, month M and code 12 give "T_YM_12".
                    if (saveType.equals("save")) {
                        Map yxhm = new HashMap();
                        if (vouList != null && vouList.size() > 0) {
                            for (int vouNo = 0; vouNo < vouList.size(); vouNo++) {
                                Map m = vouList.get(vouNo);
                                if (m.get("cCode") != null) {
                                    String cCode = m.get("cCode").toString();
                                    String s = m.get("cVouTypeGUID").toString() + "_" + m.get("iYear").toString() + m.get("iMonth").toString() + "_" + cCode;
                                    // The second and later vouchers with the same key are dropped
                                    // with an error, and the first one is kept.
                                    if (yxhm.get(s) != null) {
                                        //凭证号重复
                                        errors.add("第" + (i - 1) + "行" + new CodeException("finance_gl_voucher.import.fromexcel11", new String[]{cCode}).getMessage());
                                        continue;
                                    }
                                    yxhm.put(s, 1);
                                }
                                //含税科目下增加校验，如含税科目，则要求必须在导入文件中上载对应科目的代码
                                if (itax) {
                                    // "itax" is set to "1" on the voucher map by
                                    // setVouItemFromExcel when any of its lines uses an account
                                    // with iTaxAccount "1". The thrown message carries the
                                    // voucher's 1-based position in vouList.
                                    String containTaxAcct = MapUtils.getString(m, "itax");
                                    if (!"1".equals(containTaxAcct)) {
                                        exceptionType = "2";//截取时不能多【《rowNum》第？行】
                                        throw new CodeException("finance_gl_voucher.import.fromexcel17", new String[]{(vouNo + 1 + "")});
                                    }
                                }
                                // For each line, collects the accounts of the other lines on the
                                // opposite side. Lines are read through lowercase-keyed copies, so
                                // key case does not matter. Results go back into the original line
                                // map.
                                Object oo = m.get("voucherLine");
                                if (oo != null) {
                                    List<Map> VL = (List<Map>) oo;
                                    for (int ii = 0; ii < VL.size(); ii++) {
                                        Map line = VL.get(ii);
                                        Map lowerLine = new HashMap();
                                        for (Object keyObj : line.keySet()) {
                                            String s = keyObj.toString();
                                            lowerLine.put(s.toLowerCase(), line.get(s));
                                        }
                                        Map oppM = new HashMap();
                                        int jfNum = 0;
                                        int dfNum = 0;
                                        for (int j = 0; j < VL.size(); j++) {
                                            // A line is never its own opposite. Each other line
                                            // counts once toward dfNum when it has a credit amount
                                            // and once toward jfNum when it has a debit amount.
                                            if (j != ii) {
                                                Map otherLine = VL.get(j);
                                                Map lowerOtherLine = new HashMap();
                                                for (Object keyObj : otherLine.keySet()) {
                                                    String s = keyObj.toString();
                                                    lowerOtherLine.put(s.toLowerCase(), otherLine.get(s));
                                                }
                                                Double iDebitAMT = Double.parseDouble(lowerLine.get("idebitamt").toString());
                                                Double iCreditAMT = Double.parseDouble(lowerLine.get("icreditamt").toString());
                                                Double iOtherDebitAMT = Double.parseDouble(lowerOtherLine.get("idebitamt").toString());
                                                Double iOtherCreditAMT = Double.parseDouble(lowerOtherLine.get("icreditamt").toString());
                                                // An other line is an opposite when this line is
                                                // debit and it is credit, or the reverse. Repeated
                                                // accounts are kept once through the map keys.
                                                if ((iDebitAMT != 0 && iOtherCreditAMT != 0) || (iCreditAMT != 0 && iOtherDebitAMT != 0)) {
                                                    String cAcctGUID = lowerOtherLine.get("cacctguid").toString();
                                                    if (!oppM.containsKey(cAcctGUID)) {
                                                        oppM.put(cAcctGUID, cAcctGUID);
                                                    }
                                                }
                                                if (iOtherCreditAMT != 0) {
                                                    dfNum++;
                                                }
                                                if (iOtherDebitAMT != 0) {
                                                    jfNum++;
                                                }
                                            }
                                        }
                                        // GUIDs are comma-joined in HashMap iteration order, so
                                        // their order is not fixed. The trailing comma is then
                                        // removed, and the result is cut to 2000 characters.
                                        StringBuffer cOppAcctGUID_SB = new StringBuffer();
                                        if (oppM != null && oppM.keySet() != null) {
                                            for (Object k : oppM.keySet()) {
                                                cOppAcctGUID_SB.append(k).append(",");
                                            }
                                        }
                                        String cOppAcctGUID = cOppAcctGUID_SB.toString();
                                        if (cOppAcctGUID.length() > 0) {
                                            cOppAcctGUID = cOppAcctGUID.substring(0, cOppAcctGUID.length() - 1);
                                        }
                                        if (cOppAcctGUID.length() > 2000) { //对方科目字段长度2000
                                            cOppAcctGUID = cOppAcctGUID.substring(0, 2000);
                                        }
                                        // Written under the camel-case key on the line map that
                                        // savePz receives.
                                        line.put("cOppAcctGUID", cOppAcctGUID);
                                        // iOppSign is 1 only for a one-to-many split. Example: A
                                        // debit 100, B credit 60, C credit 40. For A, dfNum=2 and
                                        // jfNum=0, so A gets 1. For B, jfNum=1 and dfNum=1 (C), so
                                        // B gets -1.
                                        int iOppSign = -1;
                                        if (Double.parseDouble(lowerLine.get("idebitamt").toString()) != 0 && dfNum > 1 && jfNum == 0) {
                                            iOppSign = 1;
                                        } else {
                                            if (Double.parseDouble(lowerLine.get("icreditamt").toString()) != 0 && jfNum > 1 && dfNum == 0) {
                                                iOppSign = 1;
                                            }
                                        }
                                        line.put("iOppSign", iOppSign);
                                    }
                                }
                                vouList_temp.add(m);
                            }
                            // vouList_temp holds only the vouchers not dropped as duplicates.
                            vouList = vouList_temp;
                        }
                    }
                    // With failoptions "0", any error cancels the whole batch. Otherwise the
                    // vouchers that passed are saved and the rejected ones are only reported.
                    if (errors.size() > 0 && "0".equals(failoptions)) {
                        successNum = 0;
                    }

                    if (errors.size() > 0 && "0".equals(failoptions)) {
                        //导入失败 不保存
                    } else {
                        // vouList contains only vouchers whose addExcelPz result had no message,
                        // so successNum counts saved vouchers.
                        new VouSaveDirectService().savePz(vouList);
                        successNum = vouList.size();
                    }

                    rtnM.put("successNum", successNum);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Business exceptions keep their message. A message that already contains 第 (a
                    // row label) is not given another row number. Other exceptions are reported
                    // only with file name and raw row index i.
                    if (e instanceof BusinessException) {
                        if ("1".equals(exceptionType)) {
                            if (e.getMessage().indexOf("第") == -1) {
                                // The file name passed on omits its first 19 characters. i-1
                                // follows the same row label convention as the errors list.
                                throw new CodeException("finance_gl_voucher.import.fromexcel16", new String[]{(fileName.substring(19)), (i - 1) + "", e.getMessage()});
                            } else {
                                throw new CodeException("finance_gl_voucher.import.fromexcel18", new String[]{fileName.substring(19), e.getMessage()});
                            }
                        } else {
                            throw new CodeException("finance_gl_voucher.import.fromexcel18", new String[]{fileName.substring(19), e.getMessage()});
                        }
                    } else {
                        throw new CodeException("finance_gl_voucher.import.fromexcel13", new String[]{fileName.substring(19), i + ""});
                    }
                } finally {
                    // Runs on success and on every rethrow from the catch block. Both calls ignore
                    // null and swallow close failures.
                    closeQuietly((Workbook) workbookObj);
                    closeQuietly(in);
                }
                // Errors are added after the finally block, so they are only returned when no
                // exception escaped.
                rtnM.put("errors", errors);
                return rtnM;
            }
        }
    }

    /**
     * Closes any Closeable and never throws. Null is ignored, and a failed close is only printed.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each merged region of the sheet. When (row, column) falls inside one, returns the
     * formatted value of that region's top-left cell. Returns null when the cell is in no merged
     * region.
     */
    private String getMergedRegionValue(Sheet sheet, int row, int column) {
        int sheetMergeCount = sheet.getNumMergedRegions();
        for (int i = 0; i < sheetMergeCount; i++) {
            CellRangeAddress ca = sheet.getMergedRegion(i);
            int firstColumn = ca.getFirstColumn();
            int lastColumn = ca.getLastColumn();
            int firstRow = ca.getFirstRow();
            int lastRow = ca.getLastRow();
            if (row >= firstRow && row <= lastRow) {
                if (column >= firstColumn && column <= lastColumn) {
                    Row fRow = sheet.getRow(firstRow);
                    Cell fCell = fRow.getCell(firstColumn);
                    return VouCommonTool.getCellValue(fCell);
                }
            }
        }
        return null;
    }

    /**
     * Fills voucher-level fields of v from a header row and then adds that same row as the
     * voucher's first line. Column 1 is type code, 2 voucher code, 4 date, 5 remark, 6 attachment
     * count and 7 creator code.
     */
    private void setVouMainFromExcel(Row row, Map v, String bwbGUID) {
        // An unknown type code throws, which aborts the import through importExcel's catch.
        Map vouTypeMap = Util.getVouTypeByCode(VouCommonTool.getCell(row, 1));
        if (vouTypeMap == null) {
            throw new CodeException("finance_gl_voucher.import.fromexcel14", new String[]{});
        }
        v.put("cVouTypeGUID", vouTypeMap.get("cGUID").toString());

        v.put("cCode", VouCommonTool.getCell(row, 2));

        // Same normalization as in importExcel: a non-dash date must parse as yyyy/MM/dd. The
        // error reports getRowNum()+1, the 1-based sheet row.
        String dVouDate = VouCommonTool.getCell(row, 4);
        if (dVouDate.split("-").length != 3) {
            try {
                dVouDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy/MM/dd").parse(dVouDate));
            } catch (ParseException e) {
                throw new CodeException("finance_gl_voucher.import.fromexcel9", new String[]{(row.getRowNum() + 1) + ""});
            }
        }
        v.put("dVouDate", dVouDate);
        SimpleDateFormat sdf = new SimpleDateFormat("", java.util.Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern(" HH:mm:ss.SSSS");
        // The current clock time is appended as " HH:mm:ss.SSSS", so dVouDate looks like the date
        // followed by " 09:15:30.0042". SSSS pads the milliseconds to four digits.
        v.put("dVouDate", v.get("dVouDate").toString() + sdf.format(new Date()));

        // The period read here uses lowercase keys "iyear" and "imonth". iYear and iMonth later
        // feed the duplicate key and the error prefix built in addExcelPz.
        Map periodM = Util.getPeriod(v.get("dVouDate").toString());

        v.put("iYear", periodM.get("iyear"));
        v.put("iMonth", periodM.get("imonth"));
        v.put("cRemark", VouCommonTool.getCell(row, 5));
        v.put("iAffix", VouCommonTool.getCell(row, 6));
        //制单人
        String cCreatorGUID = null;
        // A creator code that is empty or unknown, or whose user has no cGUID, falls back to the
        // current session user.
        if (VouCommonTool.getCell(row, 7).length() > 0) {
            Map userM = Util.getUserByCode(VouCommonTool.getCell(row, 7));
            if (userM != null) {
                cCreatorGUID = MapUtils.getString(userM, "cGUID", "");
            }
        }
        if (cCreatorGUID == null || "".equals(cCreatorGUID)) {
            cCreatorGUID = SessionHelper.getCurrentUserId();
        }
        v.put("cCreatorGUID", cCreatorGUID);

        // The header row is also a line, so a voucher with one row has one line.
        setVouItemFromExcel(row, v, bwbGUID);
    }

    /**
     * Null or empty counts as valid because the business date is optional. Otherwise the method
     * returns true as soon as yyyy-MM-dd or yyyy/MM/dd parses, trying them in that order.
     */
    public static boolean isValidDate(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
        try {
            dateFormat1.parse(s);
            return true;
        } catch (Exception e) {
            try {
                dateFormat2.parse(s);
            } catch (Exception ee) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one line map from the row and appends it to v's "voucherLine" list. The main columns
     * are 8 summary, 9 account code, 10 account name, 12 rate, 13 foreign amount, 14 debit, 15
     * credit, 17 quantity and 18 unit price; columns 19 to 43 are optional. Every guard on a
     * column beyond 13 compares it with getLastCellNum, which is one past the last cell index.
     */
    private void setVouItemFromExcel(Row row, Map v, String bwbGUID) {
        Map vl = new HashMap();
        int cellnum = row.getPhysicalNumberOfCells();
        cellnum = row.getLastCellNum();

        //数量单价保留位数
        int GL_Param_PriceDecLen = Integer.parseInt(Util.getCS("GL_Param_PriceDecLen"));
        // Both preferences must hold integers. Integer.parseInt throws on anything else, and that
        // aborts the import.
        int GL_Param_QtyDecLen = Integer.parseInt(Util.getCS("GL_Param_QtyDecLen"));


        //1.5摘要
        vl.put("cSummary", VouCommonTool.getCell(row, 8));
        // The display summary starts equal to the summary. validateVou later appends settlement
        // and contact details to it.
        vl.put("cSummDispName", VouCommonTool.getCell(row, 8));

        //1.6科目代码
        Map acctM = Util.getAcctByCode(VouCommonTool.getCell(row, 9));
        // One tax-flagged line is enough to mark the whole voucher with itax "1". importExcel
        // checks this flag on saves when ly is "TX".
        String iTaxAccount = acctM == null ? null : MapUtils.getString(acctM, "iTaxAccount");
        if ("1".equals(iTaxAccount)) {
            v.put("itax", "1");
        }
        // An unknown account code leaves cAcctGUID null. validateVou then rejects the line on save
        // or check.
        vl.put("cAcctGUID", acctM == null ? null : acctM.get("cGUID").toString());

        // cur_inative defaults to "1", and an unknown account also counts as "1". With "1" the
        // foreign amounts below equal the local ones.
        String inative = (acctM == null ? "1" : MapUtils.getString(acctM, "cur_inative", "1"));

        String cAcctDispName = VouCommonTool.getCell(row, 10);
        if (acctM != null) {
            // For a known account the name in column 10 is replaced by the account's code and full
            // name joined with "-".
            cAcctDispName = (acctM.get("cCode").toString() + "-" + acctM.get("cFullName").toString());
        }

        vl.put("cAcctDispName", cAcctDispName);

        //1.10 币种
        String cCurGUID = null;
        if (acctM != null) {
            // A blank or missing account currency means bwbGUID. Without an account the currency
            // stays null.
            cCurGUID = ((acctM.get("cCurGUID") == null || acctM.get("cCurGUID").toString().trim().length() == 0) ? bwbGUID : acctM.get("cCurGUID").toString());
        }
        vl.put("cCurGUID", cCurGUID);

        //1.11 汇率
        String hl = null;
        if (acctM != null) {
            // Accounts without a currency get rate "1". Only foreign-currency accounts take the
            // rate from column 12.
            hl = ((acctM.get("cCurGUID") == null || acctM.get("cCurGUID").toString().trim().length() == 0) ? "1" : VouCommonTool.getCell(row, 12));
        }
        vl.put("iCurRate", hl);

        //1.12,1.13
        vl.put("cUOMGUID", (acctM == null || acctM.get("cUOMGUID") == null) ? null : acctM.get("cUOMGUID").toString());

        //1.23 单价
        String iUnitPrice = "0";
        // Column 18 is read only when getLastCellNum exceeds 18, meaning index 18 exists, and only
        // when it is not blank. Otherwise the price is 0.
        if (row.getLastCellNum() > 18 && VouCommonTool.getCell(row, 18).trim().length() > 0) {
            iUnitPrice = VouCommonTool.getCell(row, 18).trim();
        }
        // Rounded to GL_Param_PriceDecLen decimals by VouCommonTool.round. A non-numeric cell
        // throws NumberFormatException.
        iUnitPrice = String.valueOf(VouCommonTool.round(Double.valueOf(Double.parseDouble(iUnitPrice)), GL_Param_PriceDecLen));
        vl.put("iUnitPrice", iUnitPrice);

        //1.14,1.15 借贷金额
        BigDecimal debit = new BigDecimal("0.0");
        // Amounts are kept to 2 decimals with HALF_UP, so "12.345" becomes 12.35 and "12.344"
        // becomes 12.34. An empty or absent cell leaves "0.0".
        if (row.getLastCellNum() > 14) {
            String cell_14 = VouCommonTool.getCell(row, 14);
            if (cell_14.length() > 0) {
                debit = new BigDecimal(cell_14).setScale(2, RoundingMode.HALF_UP);
            }
        }
        vl.put("iDebitAMT", debit.toPlainString());


        BigDecimal credit = new BigDecimal("0.0");
        if (row.getLastCellNum() > 15) {
            String cell_15 = VouCommonTool.getCell(row, 15);
            if (cell_15.length() > 0) {
                credit = new BigDecimal(cell_15).setScale(2, RoundingMode.HALF_UP);
            }
        }
        vl.put("iCreditAMT", credit.toPlainString());

        //1.13 外币金额
        String amt_f = VouCommonTool.getCell(row, 13);
        // An empty foreign amount becomes "0".
        if (amt_f.length() == 0) {
            amt_f = "0";
        }
        // A zero side gets 0. A non-zero side gets its local amount when inative is "1", and
        // otherwise the column 13 value. A line with both sides non-zero therefore gets the same
        // column 13 value on both.
        vl.put("iDebitAMT_F", (debit.compareTo(new BigDecimal("0.0")) == 0) ? 0 : ("1".equals(inative) ? debit : amt_f));//1.15.1
        vl.put("iCreditAMT_F", (credit.compareTo(new BigDecimal("0.0")) == 0) ? 0 : ("1".equals(inative) ? credit : amt_f));//1.16.1

        //1.16 1.17 数量
        String qty = VouCommonTool.getCell(row, 17);
        // Empty quantity is 0. The value is rounded to GL_Param_QtyDecLen decimals and placed only
        // on the side whose amount is non-zero.
        qty = qty.length() == 0 ? "0" : qty;
        qty = String.valueOf(VouCommonTool.round(Double.valueOf(Double.parseDouble(qty)), GL_Param_QtyDecLen));
        vl.put("iDebitQTY", (debit.compareTo(new BigDecimal("0.0")) == 0) ? 0 : qty);
        vl.put("iCreditQTY", (credit.compareTo(new BigDecimal("0.0")) == 0) ? 0 : qty);

        //1.18 结算方式
        if (row.getLastCellNum() > 19) {
            // An unknown settlement code stores null instead of throwing. validateVou then decides
            // whether a missing value is allowed.
            Map jsfsM = Util.getJsfsByCode(VouCommonTool.getCell(row, 19));
            String cSettleTypeGUID = null;
            if (jsfsM != null) {
                cSettleTypeGUID = jsfsM.get("cGUID").toString();
            }
            vl.put("cSettleTypeGUID", cSettleTypeGUID);
        }

        //1.19结算号 1.20 业务日期  1.21 往来业务号
        if (row.getLastCellNum() > 20) {
            // Columns 20 and 22 are copied as text. Column 21 must pass isValidDate or the import
            // aborts.
            vl.put("cSettleNo", VouCommonTool.getCell(row, 20));//1.19
        }
        if (row.getLastCellNum() > 21) {
            String dTranDate = VouCommonTool.getCell(row, 21);
            if (!isValidDate(dTranDate)) {
                throw new CodeException("finance_gl_voucher.common.pure", new String[]{"业务日期格式不正确"});
            }
            vl.put("dTranDate", dTranDate);//1.20
        }
        if (row.getLastCellNum() > 22) {
            vl.put("cTranNo", VouCommonTool.getCell(row, 22));//1.21
        }

        //客户
        if (row.getLastCellNum() > 23) {
            // Columns 23 to 42 share one pattern. A non-blank code is turned into a GUID with
            // Util.getGUIDfromCode against the named table, and a blank cell leaves the key unset.
            String cItemCode = VouCommonTool.getCell(row, 23);
            if (cItemCode.trim().length() > 0) {
                vl.put("cCustGUID", Util.getGUIDfromCode("CM_Customer", cItemCode));
            }
        }
        //部门
        if (row.getLastCellNum() > 24) {
            String cItemCode = VouCommonTool.getCell(row, 24);
            if (cItemCode.trim().length() > 0) {
                vl.put("cDeptGUID", Util.getGUIDfromCode("CM_Department", cItemCode));
            }
        }
        //职员
        if (row.getLastCellNum() > 25) {
            String cItemCode = VouCommonTool.getCell(row, 25);
            if (cItemCode.trim().length() > 0) {
                vl.put("cEmpGUID", Util.getGUIDfromCode("CM_Employee", cItemCode));
            }
        }
        //供应商
        if (row.getLastCellNum() > 26) {
            String cItemCode = VouCommonTool.getCell(row, 26);
            if (cItemCode.trim().length() > 0) {
                vl.put("cSupGUID", Util.getGUIDfromCode("CM_Supplier", cItemCode));
            }
        }
        //辅助项目1
        if (row.getLastCellNum() > 27) {
            String cItemCode = VouCommonTool.getCell(row, 27);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID1", Util.getGUIDfromCode("GL_AcctIItemType00001", cItemCode));
            }
        }
        //辅助项目2
        if (row.getLastCellNum() > 28) {
            String cItemCode = VouCommonTool.getCell(row, 28);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID2", Util.getGUIDfromCode("GL_AcctIItemType00002", cItemCode));
            }
        }
        //辅助项目3
        if (row.getLastCellNum() > 29) {
            String cItemCode = VouCommonTool.getCell(row, 29);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID3", Util.getGUIDfromCode("GL_AcctIItemType00003", cItemCode));
            }
        }
        //辅助项目4
        if (row.getLastCellNum() > 30) {
            String cItemCode = VouCommonTool.getCell(row, 30);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID4", Util.getGUIDfromCode("GL_AcctIItemType00004", cItemCode));
            }
        }
        //辅助项目5
        if (row.getLastCellNum() > 31) {
            String cItemCode = VouCommonTool.getCell(row, 31);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID5", Util.getGUIDfromCode("GL_AcctIItemType00005", cItemCode));
            }
        }
        //辅助项目6
        if (row.getLastCellNum() > 32) {
            String cItemCode = VouCommonTool.getCell(row, 32);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID6", Util.getGUIDfromCode("GL_AcctIItemType00006", cItemCode));
            }
        }
        //辅助项目7
        if (row.getLastCellNum() > 33) {
            String cItemCode = VouCommonTool.getCell(row, 33);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID7", Util.getGUIDfromCode("GL_AcctIItemType00007", cItemCode));
            }
        }
        //辅助项目8
        if (row.getLastCellNum() > 34) {
            String cItemCode = VouCommonTool.getCell(row, 34);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID8", Util.getGUIDfromCode("GL_AcctIItemType00008", cItemCode));
            }
        }
        //辅助项目9
        if (row.getLastCellNum() > 35) {
            String cItemCode = VouCommonTool.getCell(row, 35);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID9", Util.getGUIDfromCode("GL_AcctIItemType00009", cItemCode));
            }
        }
        //辅助项目10
        if (row.getLastCellNum() > 36) {
            String cItemCode = VouCommonTool.getCell(row, 36);
            if (cItemCode.trim().length() > 0) {
                vl.put("cAccItemGUID10", Util.getGUIDfromCode("GL_AcctIItemType00010", cItemCode));
            }
        }
        //物料
        if (row.getLastCellNum() > 37) {
            String cItemCode = VouCommonTool.getCell(row, 37);
            if (cItemCode.trim().length() > 0) {
                vl.put("cMateGUID", Util.getGUIDfromCode("CM_Material", cItemCode));
            }
        }
        //仓库
        if (row.getLastCellNum() > 38) {
            String cItemCode = VouCommonTool.getCell(row, 38);
            if (cItemCode.trim().length() > 0) {
                vl.put("cStorGUID", Util.getGUIDfromCode("CM_Storehouse", cItemCode));
            }
        }
        //项目
        if (row.getLastCellNum() > 39) {
            String cItemCode = VouCommonTool.getCell(row, 39);
            if (cItemCode.trim().length() > 0) {
                vl.put("cProjectGUID", Util.getGUIDfromCode("CM_Project", cItemCode));
            }
        }
        //收入自定义
        if (row.getLastCellNum() > 40) {
            String cItemCode = VouCommonTool.getCell(row, 40);
            if (cItemCode.trim().length() > 0) {
                // Columns 40, 41 and 42 all look up the same table but fill three different keys.
                vl.put("CRevenueGUID", Util.getGUIDfromCode("GL_ReveOutAcctType", cItemCode));
            }
        }
        //职能自定义
        if (row.getLastCellNum() > 41) {
            String cItemCode = VouCommonTool.getCell(row, 41);
            if (cItemCode.trim().length() > 0) {
                vl.put("CFuntionOutGUID", Util.getGUIDfromCode("GL_ReveOutAcctType", cItemCode));
            }
        }
        //经济自定义
        if (row.getLastCellNum() > 42) {
            String cItemCode = VouCommonTool.getCell(row, 42);
            if (cItemCode.trim().length() > 0) {
                vl.put("CEcomomicOutGUID", Util.getGUIDfromCode("GL_ReveOutAcctType", cItemCode));
            }
        }
        //项目
        if (row.getPhysicalNumberOfCells() > 43) {
            // Column 43 also fills cProjectGUID, so when it is present and non-blank it replaces
            // the value taken from column 39.
            String cItemCode = VouCommonTool.getCell(row, 43);
            if (cItemCode.trim().length() > 0) {
                vl.put("cProjectGUID", Util.getGUIDfromCode("CM_Project", cItemCode));
            }
        }

        // The list is created on the first line and reused afterwards, so line order follows row
        // order.
        List<Map> temp = null;
        if (v.get("voucherLine") == null) {
            temp = new ArrayList<Map>();
        } else {
            temp = (List<Map>) v.get("voucherLine");
        }
        temp.add(vl);
        v.put("voucherLine", temp);

    }

    /**
     * Finalizes voucher map v: gives it and every line new GUIDs, 1-based iRows, status and
     * totals, then runs validateVou. On failure, v comes back with a "msg" entry. On success it
     * also carries cGUID and DbAct "insert", and its code is cleared unless saving.
     */
    private Map addExcelPz(Map v, Map p) {
        if (p == null) {
            p = new HashMap();
        }
        String saveType = (MapUtils.getString(p, "saveType", ""));
        String ly = (MapUtils.getString(p, "ly", ""));
        // The voucher GUID is generated before validation but stored under "cGUID" only after it
        // passes. While validateVou runs, the voucher map has no cGUID.
        String cVouGUID = SimpleKey.getInstance().genKey();
        BigDecimal debitTotal = new BigDecimal("0.0");
        BigDecimal creditTotal = new BigDecimal("0.0");
        List<String> debitL = new ArrayList<String>();
        List<String> creditL = new ArrayList<String>();
        List<Map> VLList = (List<Map>) v.get("voucherLine");
        if (VLList != null && VLList.size() > 0) {
            for (int i = 0; i < VLList.size(); i++) {
                Map vl = VLList.get(i);
                String vl_cGUID = SimpleKey.getInstance().genKey();
                vl.put("cGUID", vl_cGUID);
                vl.put("cVouGUID", cVouGUID);
                // iRows is what validateVou puts into "凭证行 N ", and importExcel relies on it to
                // locate a failing row.
                vl.put("iRows", i + 1);
                vl.put("cSysType", ly);
                // Saved vouchers and their lines get status 1. Any other save type gives 0.
                vl.put("iStatus", (saveType.equals("save") ? 1 : 0));
                vl.put("DbAct", "insert");
                if (vl.get("iDebitAMT") != null) {
                    // Each amount is rounded again to 2 decimals before it is added. Example:
                    // lines with 100.00 and 50.5 give a debit total of "150.50".
                    debitTotal = debitTotal.add(new BigDecimal(vl.get("iDebitAMT").toString()).setScale(2, RoundingMode.HALF_UP));
                    if (!debitL.contains(vl_cGUID)) {
                        debitL.add(vl_cGUID);
                    }
                }
                if (vl.get("iCreditAMT") != null) {
                    creditTotal = creditTotal.add(new BigDecimal(vl.get("iCreditAMT").toString()).setScale(2, RoundingMode.HALF_UP));
                    if (!creditL.contains(vl_cGUID)) {
                        creditL.add(vl_cGUID);
                    }
                }
            }
        }
        v.put("iDebitTotal", String.valueOf(debitTotal.setScale(2, RoundingMode.HALF_UP)));
        v.put("iCreditTotal", String.valueOf(creditTotal.setScale(2, RoundingMode.HALF_UP)));
        v.put("cSysType", ly);
        // ly "TX" gives transaction type 90; every other value gives 10.
        if ("TX".equalsIgnoreCase(ly)) {
            v.put("iTranType", 90);
        } else {
            v.put("iTranType", 10);
        }


        v.put("iReverse", 0);
        v.put("iStatus", (saveType.equals("save") ? 1 : 0));
        v.put("saveWhat", saveType);
        // With act "new", setVouCode skips its branch for already saved vouchers. With noSetCode,
        // the supplied code must be numeric and unused.
        v.put("act", "new");
        //是否保存凭证号
        v.put("noSetCode", "1");
        //校验凭证借贷方合计,以及 凭证已保存,不保存凭证号
        String msg = this.validateVou(v, p);
        // validateVou returns null or an empty string when the voucher passes.
        if (msg != null && msg.length() > 0) {
            // The message has the form "期间Y.M 凭证号C :" followed by the validator text. importExcel
            // searches it for ":凭证行 ".
            v.put("msg", "期间" + v.get("iYear").toString() + "." + v.get("iMonth").toString() + " 凭证号" + v.get("cCode").toString() + " :" + msg);
            return v;
        }
        v.put("cGUID", cVouGUID);
        v.put("DbAct", "insert");

        // For non-save types the code is blanked, so these vouchers are stored without a number.
        if (!saveType.equals("save")) {
            v.put("cCode", "");
        }
        return v;
    }

    /**
     * True for a missing row and for a row whose cells are all empty or whitespace. Date cells
     * count through their Date value and numeric cells through their number, so a numeric 0 makes
     * the row non-blank.
     */
    private boolean isRowNull(Row row) {
        if (row == null) {
            return true;
        }
        boolean isNull = true;
        if (row != null && row.getPhysicalNumberOfCells() > 0) {
            int cellNum = row.getPhysicalNumberOfCells();
            // Cells are probed at indexes 0 to getPhysicalNumberOfCells()-1, and missing cells are
            // skipped.
            for (int i = 0; i < cellNum; i++) {
                Object cellValue = null;
                Cell cell = row.getCell(i);
                if (cell == null) {
                    continue;
                }
                if (cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
                    cellValue = cell.getDateCellValue();
                } else if (cell.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
                    cellValue = cell.getNumericCellValue();
                } else {
                    cellValue = cell.getStringCellValue();
                }
                if (row.getCell(i) != null && cellValue != null && cellValue.toString().trim().length() > 0) {
                    isNull = false;
                    break;
                }
            }
        }
        return isNull;
    }

    /**
     * Always returns a "msg" entry. It is empty with iYear and iMonth set when Util.getPeriodM
     * finds a period, and holds the uninitialized-period text otherwise.
     */
    public Map getPeriod(String dVouDate) {
        Map rtnM = new HashMap();
        Map periodM = Util.getPeriodM(dVouDate);
        String msg = "";
        if (periodM == null) {
            msg = "凭证日期对应的期间没有初始化，请先维护会计期间！";
        } else {
            rtnM.put("iYear", periodM.get("iYear"));
            rtnM.put("iMonth", periodM.get("iMonth"));
        }
        rtnM.put("msg", msg);
        return rtnM;
    }

    /**
     * Returns null or "" when the voucher passes, or the first failing rule as a message;
     * line-level messages start with "凭证行 N ". The checks run on vouM, a lowercase-keyed copy of
     * vouMM, and on lowercase copies of each line. Changes to those copies stay local, except
     * writes made through mm, which is the caller's own line map.
     */
    public String validateVou(Map vouMM, Map p) {
        if (p == null) {
            p = new HashMap();
        }
        // The save type comes from p, not from the voucher. An empty value is treated as "check".
        String saveWhat = MapUtils.getString(p, "saveType", "");
        Map vouM = new HashMap();
        if (vouMM != null && vouMM.keySet() != null) {
            for (Object keyObj : vouMM.keySet()) {
                String s = keyObj.toString();
                vouM.put(s.toLowerCase(), vouMM.get(s));
            }
        }

        String msg = "";
        if (saveWhat == null || "".equals(saveWhat)) {
            saveWhat = "check";
        }
        String iTranType = MapUtils.getString(vouM, "itrantype", "");
        String cSysType = MapUtils.getString(vouM, "csystype", "GL");
        // These preferences are read once per call. Their values decide which fields must be
        // filled for settlement, contact and cash-flow checks, and whether date order is enforced.
        String GL_IsSettleTypeNotNull = Prefer.get("GL_IsSettleTypeNotNull");
        String GL_IsCheckCodeNotNull = Prefer.get("GL_IsCheckCodeNotNull");
        String GL_IsCashFItemNotNull = Prefer.get("GL_IsCashFItemNotNull");
        String GL_IsCashFAtItemNotNull = Prefer.get("GL_IsCashFAtItemNotNull");
        //判断序时控制
        String GL_VCVoucherControl = Prefer.get("GL_VCVoucherControl");

        // Used below as the default currency of lines whose account has none.
        String bwbGUID = Util.getOneBwb().get("cguid").toString();
        int iVoucherLimit = 0;
        String cAcctLimit = null;
        List<Map> VL = new ArrayList<Map>();
        String cGUID = "";
        // An empty cGUID, as for every imported voucher, means the voucher has not been saved
        // before. It is passed to the order-control date lookups.
        if (vouM.get("cguid") != null) {
            cGUID = vouM.get("cguid").toString();
        }
        String dVouDate = "";
        // The date is required. Anything after the first space, such as the time suffix added in
        // setVouMainFromExcel, is dropped before the yyyy-MM-dd format check.
        if (vouM.get("dvoudate") == null || vouM.get("dvoudate").toString().length() == 0) {
            return "凭证日期为空";
        }
        dVouDate = vouM.get("dvoudate").toString();
        if (dVouDate.split(" ").length > 1) {
            dVouDate = dVouDate.split(" ")[0];
        }
        if (!VouCommonTool.isDate(dVouDate, "yyyy-MM-dd")) {
            return "凭证日期格式不正确";
        }
        String iYear = "";
        String iMonth = "";
        //检验总账是否启用
        Map<String, String> initM = PeriodUtil.getPeriod();
        // A null from PeriodUtil.getPeriod is treated as the general ledger not being in use yet.
        // No voucher can pass until then.
        if (initM == null) {
            return "总账尚未启用";
        }
        //业务期间对应的期间没有初始化，请先维护会计期间！
        Map periodM = Util.getPeriodM(dVouDate);
        // The year and month are always taken from the period lookup, replacing whatever the
        // caller stored.
        if (periodM == null) {
            return "凭证日期对应的期间没有初始化，请先维护会计期间！";
        }
        vouM.put("iyear", periodM.get("iyear"));
        vouM.put("imonth", periodM.get("imonth"));

        String cVouTypeGUID = "";
        //验证凭证期间
        if (saveWhat.equals("save") || saveWhat.equals("tempSave") || saveWhat.equals("check")) {
            // The period, type and limit checks run for "save", "tempSave" and "check"; any other
            // value skips them.
            if (vouM.get("iyear") == null || vouM.get("iyear").toString().length() == 0) {
                return "会计期间-年为空";
            }
            if (vouM.get("imonth") == null || vouM.get("imonth").toString().length() == 0) {
                return "会计期间-月为空";
            }
            iYear = vouM.get("iyear").toString();
            iMonth = vouM.get("imonth").toString();

            Boolean yjFlag = false;
            // A closed period blocks only full saves, so temporary saves and checks into a closed
            // month still pass.
            Map jzMap = Util.getAccCloseState(iYear, iMonth, "GL");
            if (jzMap != null) {
                yjFlag = true;
            }

            if (yjFlag && saveWhat.equals("save")) {
                return iYear + "." + iMonth + " 期间已经月结";
            }

            //判断是否小于启用期间
            Map initMap = Util.getAccState("GL");
            // A full save into a period before the start period is refused. Example: with start
            // period (Y, 4), (Y, 3) and (Y-1, 12) are both rejected and (Y, 4) passes.
            if (initMap != null) {
                int iInitYear = Integer.parseInt(initMap.get("iinityear").toString());
                int iInitMonth = Integer.parseInt(initMap.get("iinitmonth").toString());
                if ((Integer.parseInt(iYear) < iInitYear || ((Integer.parseInt(iYear) == iInitYear) && (Integer.parseInt(iMonth) < iInitMonth))) && saveWhat.equals("save")) {
                    String firstDate = Util.getFirstDateOfPeriod(iInitYear + "", iInitMonth + "");
                    if (firstDate == null) {
                        firstDate = "";
                    }
                    return "凭证日期不能小于建账日期 " + firstDate;
                }
            }


            //验证凭证字
            if (vouM.get("cvoutypeguid") == null || vouM.get("cvoutypeguid").toString().length() == 0) {
                return "凭证字为空";
            }
            cVouTypeGUID = vouM.get("cvoutypeguid").toString();
            // The voucher type must exist and have istatus "1". Its ivoucherlimit and cacctlimit
            // drive the checkPzlxLimit call after the line loop.
            Map vouTypeM = Util.getVouTypeByGUID(cVouTypeGUID);
            if (vouTypeM == null) {
                return "凭证字不存在";
            } else if (!vouTypeM.get("istatus").toString().equals("1")) {
                return "凭证字已经禁用";
            }
            iVoucherLimit = Integer.parseInt(vouTypeM.get("ivoucherlimit").toString());
            cAcctLimit = (vouTypeM.get("cacctlimit") == null ? null : vouTypeM.get("cacctlimit").toString());
        }

        //暂存时清空凭证号
        if (saveWhat.equals("tempSave")) {
            // A temporary save never keeps a code.
            vouM.put("ccode", "");
        }

        //2.2验证业务日期
        if (vouM.get("dtrandate") == null || vouM.get("dtrandate").toString().length() <= 0) {
            // An empty header business date takes the full voucher date string, including any time
            // suffix.
            vouM.put("dtrandate", vouM.get("dvoudate"));//业务日期
        } else {
            String dTranDate = vouM.get("dtrandate").toString();
            if (!VouCommonTool.isDate(dTranDate, "yyyy-MM-dd")) {
                return "凭证业务日期格式不正确";
            }
        }

        //2.3验证凭证备注长度
        if (vouM.get("cremark") != null && vouM.get("cremark").toString().getBytes().length > 200) {
            // The limit is 200 bytes in the platform's default encoding, not 200 characters.
            return "备注超长";
        }

        //2.4验证附件数
        if (vouM.get("iaffix") != null && vouM.get("iaffix").toString().length() > 0) {
            // The attachment count is optional. When given, it must be an integer from 0 to 9999.
            if (!VouCommonTool.isInt(vouM.get("iaffix").toString())) {
                return "附件数不合法";
            }
            int iAffix = Integer.parseInt(vouM.get("iaffix").toString());
            if (iAffix > 9999 || iAffix < 0) {
                return "附件数不合法";
            }
        }

        //2.7验证借贷合计
        if (vouM.get("idebittotal") == null || vouM.get("icredittotal") == null) {
            return "合计数为空";
        }
        // Both totals must pass VouCommonTool.checkNum even for temporary saves. The equality test
        // below uses BigDecimal.compareTo, so "10.00" equals "10.0".
        if (!(VouCommonTool.checkNum(vouM.get("idebittotal").toString()) && VouCommonTool.checkNum(vouM.get("icredittotal").toString()))) {
            return "借贷方金额合计数不合法或过大";
        }
        if (saveWhat.equals("save") || saveWhat.equals("check")) {
            BigDecimal iDebitTotal = new BigDecimal(vouM.get("idebittotal").toString());
            BigDecimal iCreditTotal = new BigDecimal(vouM.get("icredittotal").toString());
            if (iDebitTotal.compareTo(iCreditTotal) != 0) {
                return "借贷方金额合计数不等";
            }
        }
        // Foreign totals are checked only when present; addExcelPz never sets them.
        if (vouM.get("idebittotal_f") != null && !VouCommonTool.checkNum(vouM.get("idebittotal_f").toString())) {
            return "借方外币金额合计数不合法或过大";
        }
        if (vouM.get("icredittotal_f") != null && !VouCommonTool.checkNum(vouM.get("icredittotal_f").toString())) {
            return "贷方外币金额合计数不合法或过大";
        }
        //2.10验证制单人
        if (vouM.get("ccreatorguid") == null) {
            return "制单人为空";
        }
        // The creator must exist and must not have ienable "N".
        Map userM = Util.getUserByGUID(vouM.get("ccreatorguid").toString());
        if (userM == null) {
            return "制单人不存在";
        } else if (userM.get("ienable").toString().equals("N")) {
            return "制单人被禁用";
        }

        if (vouM.get("voucherline") == null || ((List) vouM.get("voucherline")).size() == 0) {
            return "没有凭证行数据";
        }
        List<Map> vlineList = (List<Map>) vouM.get("voucherline");
        Map cashFlowM = new HashMap();
        Map vouLineInfo = new HashMap();
        if (vlineList != null && vlineList.size() > 0) {
            for (Map vouLine : vlineList) {
                vouLineInfo.put(vouLine.get("iRows"), vouLine.get("cGUID"));
            }
        }
        if (vlineList != null && vlineList.size() > 0) {
            for (Map vl : vlineList) {
                // VL holds the caller's own line maps, not copies. Mutations made through mm later
                // in the loop therefore reach the caller.
                Map m = vl;
                String iRows_temp = MapUtils.getString(m, "irows", "");
                List<NoCaseMap> cf_temp = (List<NoCaseMap>) cashFlowM.get("irows" + iRows_temp);
                if (cashFlowM != null && m.get("irows") != null && cf_temp != null) {
                    m.put("XJLL", cf_temp);
                }
                VL.add(m);
            }
        }
        if (VL.size() == 0) {
            return "没有凭证行数据";
        }
        int iForeignCur = 0;
        if (VL != null && VL.size() > 0) {
            int i = 0;
            Map allAcctMaps = Util.getAllKm_Map();
            // Stays true unless some line's known account is neither bank nor cash. Lines without
            // an account or with an unknown account do not change it. When it stays true, the
            // missing cash-flow check further down is waived.
            boolean iCashOrBankAcct = true;//凭证行中科目全部为现金或银行科目时为true
            for (Map m : VL) {
                if (m.get("cacctguid") != null && m.get("cacctguid").toString().trim().length() > 0) {
                    Map acctM = (Map) allAcctMaps.get("a" + m.get("cacctguid").toString());
                    if (acctM != null && !"1".equals(MapUtils.getString(acctM, "ibank", "")) && !"1".equals(MapUtils.getString(acctM, "icash", ""))) {
                        iCashOrBankAcct = false;
                        break;
                    }
                }
            }
            // Each line is validated on a fresh lowercase-keyed copy m, so mixed-case keys from
            // the import resolve. Normalized values written to m do not reach the caller.
            for (Map mm : VL) {
                i++;
                Map m = new HashMap();
                for (Object keyObj : mm.keySet()) {
                    String s = keyObj.toString();
                    m.put(s.toLowerCase(), mm.get(s));
                }
                // iRows must be present and be an integer, because titleMsg, and through it
                // importExcel's row lookup, depends on it.
                if (m.get("irows") == null) {
                    return "凭证行号为空";
                }
                if (!VouCommonTool.isInt(m.get("irows").toString())) {
                    return "凭证行号不合法";
                }
                //2.14验证科目
                String titleMsg = "凭证行 " + m.get("irows") + " ";
                // An account and a summary are required only for save and check. A temporary save
                // may leave them empty.
                if (saveWhat.equals("save") || saveWhat.equals("check")) {
                    if (m.get("cacctguid") == null) {
                        return titleMsg + "科目 为空";
                    }
                }
                //2.17验证摘要
                if (saveWhat.equals("save") || saveWhat.equals("check")) {
                    if (m.get("csummary") == null || m.get("csummary").toString().length() == 0) {
                        return titleMsg + "摘要 为空";
                    }
                }
                if (m.get("csummary") != null) {
                    String cSummary = m.get("csummary").toString();

                    // A summary longer than 200 bytes is shortened with VouCommonTool.dochar
                    // instead of being rejected.
                    if (cSummary.getBytes().length > 200) {
                        cSummary = VouCommonTool.dochar(cSummary, 200);
                        m.put("csummary", cSummary);
                    }

                } else {
                    m.put("csummary", "");
                }


                //处理科目显示名称
                String cSummDispName = (m.get("csummary") == null ? "" : m.get("csummary").toString());
                String cAcctDispName = "";

                Map acctM = null;
                if (m.get("cacctguid") != null && m.get("cacctguid").toString().trim().length() > 0) {
                    // Accounts are looked up in the Util.getAllKm_Map result under "a" followed by
                    // the GUID. Missing, disabled (istatus not "1") and non-leaf accounts are
                    // rejected.
                    acctM = (Map) allAcctMaps.get("a" + m.get("cacctguid").toString());
                    if (acctM == null) {
                        return titleMsg + "科目 不存在";
                    } else {
                        if (!acctM.get("istatus").toString().equals("1")) {
                            return titleMsg + "科目" + acctM.get("cCode") + "【" + acctM.get("cname") + "】" + " 已经禁用";
                        }
                        if (!acctM.get("ileaf").toString().equals("1")) {
                            return titleMsg + "科目" + acctM.get("ccode") + "【" + acctM.get("cname") + "】" + " 不是明细节点";
                        }
                        m.put("cacctcode", acctM.get("ccode").toString());
                        cAcctDispName = acctM.get("ccode").toString() + "-" + acctM.get("cfullname").toString();
                        // A controlled account passes only when its cctrlacct equals the voucher's
                        // cSysType. For imported vouchers cSysType is ly.
                        if (acctM.get("cctrlacct") != null && acctM.get("cctrlacct").toString().length() > 0) {
                            String cCtrlAcct = acctM.get("cctrlacct").toString().trim();
                            if (cSysType != null && cSysType.length() > 0 && !cSysType.equals(cCtrlAcct)) {
                                return titleMsg + "科目" + acctM.get("ccode") + "【" + acctM.get("cname") + "】" + " 是受控科目";
                            }
                        }
                        List<Map> fzhsList = Util.getFzhsByKmGUID(acctM.get("cguid").toString());
                        //根据科目的余额的辅助核算，判断是否辅助核算更新职员和银行帐
                        if (acctM.get("ibank") != null && "1".equals(acctM.get("ibank").toString())) {
                            // ibankr records the account's original bank flag before the
                            // auxiliary-item check below can set ibank to 1.
                            acctM.put("ibankr", 1);
                        } else {
                            acctM.put("ibankr", 0);
                        }

                        //是否是职员 科目
                        int iEmp = 0;
                        if (fzhsList != null && fzhsList.size() > 0) {
                            Iterator fzhsIt = fzhsList.iterator();
                            while (fzhsIt.hasNext()) {
                                Map fzhsItem = (Map) fzhsIt.next();
                                // When any auxiliary item type attached to the account is named
                                // 职员, ibank is set to 1 on acctM. The settlement checks below then
                                // apply to it, but the mandatory settlement fields still depend on
                                // ibankr, which stays 0 for such accounts.
                                if (fzhsItem.get("cacctitemtypename") != null && "职员".equals(fzhsItem.get("cacctitemtypename"))) {
                                    iEmp = 1;
                                }
                            }
                        }
                        if (iEmp == 1) {
                            acctM.put("ibank", 1);
                        }

                    }
                }

                //外币 和 汇率
                if ((saveWhat.equals("save") || saveWhat.equals("check")) && m.get("ccurguid") == null && m.get("cacctguid") != null) {
                    // Reached only when the line has an account but no currency. It fails when
                    // Util.getAcctInfo finds that account without a currency.
                    Map acctMap = Util.getAcctInfo(m.get("cacctguid").toString());
                    if (acctMap != null && acctMap.get("ccurguid") == null) {
                        return titleMsg + "外币 为空";
                    }
                }

                // A line without a known account loses its currency, rate, unit, price and
                // settlement and contact fields.
                if (acctM == null) {
                    m.put("ccurguid", null);
                    m.put("icurrate", null);
                    m.put("cuomguid", null);
                    m.put("iunitprice", null);
                    m.put("csettletypeguid", null);
                    m.put("csettleno", null);
                    m.put("dtrandate", null);
                    m.put("icontact", null);
                }

                if (acctM != null) {
                    // Lines in the base currency get rate 1 and foreign amounts equal to local
                    // amounts. Any account with a non-blank currency marks the whole voucher as
                    // foreign-currency.
                    m.put("ccurguid", (acctM.get("ccurguid") == null ? bwbGUID : acctM.get("ccurguid")));
                    if (acctM.get("ccurguid") == null) {
                        //2.18验证本币金额和汇率
                        m.put("icurrate", 1);
                        m.put("idebitamt_f", m.get("idebitamt"));
                        m.put("icreditamt_f", m.get("icreditamt"));
                    } else if (acctM.get("ccurguid").toString().trim().length() > 0) {
                        iForeignCur = 1;
                    }

                }

                Double iDebitAMT = 0.0;
                // The amount is validated in two steps. checkNum1 false means too large. A
                // non-null result from checkNum2 replaces the value, and only when it returns null
                // is the amount parsed into iDebitAMT for the both-zero check below.
                String idebitamt = m.get("idebitamt").toString();
                if (m.get("idebitamt") != null) {
                    if (!VouCommonTool.checkNum1(idebitamt)) {
                        return titleMsg + "借方金额 过大";
                    }
                    if ((idebitamt = VouCommonTool.checkNum2(idebitamt)) != null) {
                        m.remove("idebitamt");
                        m.put("idebitamt", idebitamt);
                    } else {
                        iDebitAMT = Double.parseDouble(m.get("idebitamt").toString());
                    }
                    //类型102不校验外币金额是否为空
                    if (!"102".equals(iTranType) && m.get("idebitamt_f") == null) {
                        // Transaction type "102" does not need a foreign amount. All others must
                        // have one.
                        return titleMsg + "外币金额 为空";
                    }
                    String idebitamt_f = m.get("idebitamt_f").toString();
                    if (!VouCommonTool.checkNum1(idebitamt_f)) {
                        return titleMsg + "外币金额 过大";
                    } else if ((idebitamt_f = VouCommonTool.checkNum2(idebitamt_f)) != null) {
                        m.remove("idebitamt_f");
                        m.put("idebitamt_f", idebitamt_f);
                    }
                }
                Double iCreditAMT = 0.0;
                String icreditamt = m.get("icreditamt").toString();
                if (m.get("icreditamt") != null) {
                    if (!VouCommonTool.checkNum1(icreditamt)) {
                        return titleMsg + "贷方金额 过大";
                    }
                    if ((icreditamt = VouCommonTool.checkNum2(icreditamt)) != null) {
                        m.remove("icreditamt");
                        m.put("icreditamt", icreditamt);
                    } else {
                        iCreditAMT = Double.parseDouble(m.get("icreditamt").toString());
                    }
                    //类型102不校验外币金额是否为空
                    if (!"102".equals(iTranType) && m.get("icreditamt_f") == null) {
                        return titleMsg + "外币金额 为空";
                    }
                    String icreditamt_f = m.get("icreditamt_f").toString();
                    if (!VouCommonTool.checkNum1(icreditamt_f)) {
                        return titleMsg + "外币金额 过大";
                    } else if ((icreditamt_f = VouCommonTool.checkNum2(icreditamt_f)) != null) {
                        m.remove("icreditamt_f");
                        m.put("icreditamt_f", icreditamt_f);
                    }
                }

                // For save and check, a line must carry a non-zero amount on at least one side, as
                // measured by the parsed iDebitAMT and iCreditAMT.
                if ((saveWhat.equals("save") || saveWhat.equals("check")) && iDebitAMT == 0 && iCreditAMT == 0) {
                    return titleMsg + "借贷方金额 不能同时为空";
                }

                //2.19验证数量和单价（如果币种为空，则为0）
                if (m.get("idebitqty") != null) {
                    // Quantities go through the same checkNum1 and checkNum2 steps as amounts.
                    String idebitqty = m.get("idebitqty").toString();
                    if (!VouCommonTool.checkNum1(idebitqty)) {
                        return titleMsg + "借方数量 过大";
                    } else if ((idebitqty = VouCommonTool.checkNum2(idebitqty)) != null) {
                        m.remove("idebitqty");
                        m.put("idebitqty", idebitqty);
                    }
                }

                if (m.get("icreditqty") != null) {
                    String icreditqty = m.get("icreditqty").toString();
                    if (!VouCommonTool.checkNum1(icreditqty)) {
                        return titleMsg + "贷方数量 过大";
                    } else if ((icreditqty = VouCommonTool.checkNum2(icreditqty)) != null) {
                        m.remove("icreditqty");
                        m.put("icreditqty", icreditqty);
                    }
                }

                if (acctM != null) {
                    // The unit always comes from the account. Without a unit, price and both
                    // quantities are forced to 0.
                    m.put("cuomguid", acctM.get("cuomguid"));
                    if (acctM.get("cuomguid") == null) {
                        m.put("iunitprice", 0);
                        m.put("idebitqty", 0);
                        m.put("icreditqty", 0);
                    }
                }

                if (m.get("cuomguid") != null && m.get("cuomguid").toString().length() > 0) {
                    // With a unit, save and check need a unit price, which must also pass
                    // checkNum1.
                    if ((saveWhat.equals("save") || saveWhat.equals("check")) && (m.get("iunitprice") == null || m.get("iunitprice").toString().length() == 0)) {
                        return titleMsg + "单价 为空";
                    }
                    if (m.get("iunitprice") != null && m.get("iunitprice").toString().length() > 0) {
                        String iUnitPrice = m.get("iunitprice").toString();
                        if (!VouCommonTool.checkNum1(iUnitPrice)) {
                            return titleMsg + "单价 过大";
                        } else if ((iUnitPrice = VouCommonTool.checkNum2(iUnitPrice)) != null) {
                            m.remove("iunitprice");
                            m.put("iunitprice", iUnitPrice);
                        }
                    }
                }


                //3.2结算方式验证
                boolean needTranDate = false;
                String trandate_temp = "";
                // Settlement rules apply to accounts with ibank "1", which includes accounts
                // marked through the 职员 rule above.
                if (acctM != null && acctM.get("ibank").toString().equals("1")) {
                    if (saveWhat.equals("save") || saveWhat.equals("check")) {
                        // Settlement type, number and business date are all required only when
                        // GL_IsSettleTypeNotNull is "2" and the account is a real bank account
                        // (ibankr 1).
                        if (GL_IsSettleTypeNotNull.equals("2") && acctM.get("ibankr") != null && "1".equals(acctM.get("ibankr").toString())) {
                            if (m.get("csettletypeguid") == null || m.get("csettletypeguid").toString().length() == 0) {
                                return titleMsg + "结算方式 为空";
                            }
                            if (m.get("csettleno") == null || m.get("csettleno").toString().length() == 0) {
                                return titleMsg + "结算号 为空";
                            }
                            if (m.get("dtrandate") == null || m.get("dtrandate").toString().length() == 0) {
                                return titleMsg + "业务日期 为空";
                            }
                        }
                        if (m.get("dtrandate") != null && m.get("dtrandate").toString().length() > 0) {
                            String dTranDate = m.get("dtrandate").toString();
                            // Dates are compared as text. This works because both are zero-padded
                            // yyyy-MM-dd strings, where text order equals date order.
                            if (dTranDate.compareTo(dVouDate) > 0) {
                                return titleMsg + "结算业务日期不能大于凭证日期";
                            }
                        }
                    }

                    if (m.get("csettletypeguid") != null && m.get("csettletypeguid").toString().length() > 0) {
                        // A given settlement type must exist and be enabled. Its name, and the
                        // settlement number when present, are appended to the summary display
                        // name.
                        Map jsfsM = Util.getJsfsByGUID(m.get("csettletypeguid").toString());
                        if (jsfsM == null) {
                            return titleMsg + "结算方式 不存在";
                        } else if (!jsfsM.get("istatus").toString().equals("1")) {
                            return titleMsg + "结算方式 已经禁用";
                        }

                        cSummDispName += "-" + jsfsM.get("cname");
                        if (m.get("csettleno") != null) {
                            cSummDispName += "-" + m.get("csettleno");
                        }
                        if (m.get("dtrandate") != null) {
                            needTranDate = true;
                            trandate_temp = m.get("dtrandate").toString();
                        }
                    }
                }

                //结算号
                if (m.get("csettleno") != null && m.get("csettleno").toString().getBytes().length > 50) {
                    // The 50-byte limit applies to every line, whether or not the account is a
                    // bank account.
                    return titleMsg + "结算号 长度超长";
                }

                //3.3往来业务验证
                if ((saveWhat.equals("save") || saveWhat.equals("check")) && acctM.get("icontact").toString().equals("1")) {
                    // Contact rules run for save and check when the account has icontact "1". A
                    // contact number is required only when GL_IsCheckCodeNotNull is "y" or "true".
                    if (GL_IsCheckCodeNotNull.equals("y") || GL_IsCheckCodeNotNull.equals("true")) {
                        if (m.get("ctranno") == null || m.get("ctranno").toString().length() == 0) {
                            return titleMsg + "往来业务号 为空";
                        }
                        if (m.get("dtrandate") == null || m.get("dtrandate").toString().length() == 0) {
                            // An empty business date is filled with the voucher date in the
                            // caller's line map (camel-case key). The check below still reads the
                            // copy m, which stays empty.
                            mm.put("dTranDate", dVouDate);
                        }
                    } else {
                        if (m.get("dtrandate") == null || m.get("dtrandate").toString().length() == 0) {
                            mm.put("dTranDate", dVouDate);
                        }
                    }
                    String dTranDate = null;
                    if (m.get("dtrandate") != null && m.get("dtrandate").toString().length() != 0) {
                        dTranDate = m.get("dtrandate").toString();
                        // A contact business date later than the voucher date is refused.
                        if (dTranDate.compareTo(dVouDate) > 0) {
                            return titleMsg + "往来业务日期不能大于凭证日期";
                        }
                    }

                    if (m.get("ctranno") != null && m.get("ctranno").toString().length() > 0) {
                        cSummDispName += "-" + m.get("ctranno").toString();
                    }
                    if (m.get("dtrandate") != null && m.get("dtrandate").toString().length() > 0) {
                        needTranDate = true;
                        trandate_temp = m.get("dtrandate").toString();
                    }
                }

                // The business date is appended to the display summary once, even when both the
                // settlement and the contact rules set it.
                if (needTranDate && !"".equals(trandate_temp)) {
                    cSummDispName += "-" + trandate_temp;
                }

                //往来业务号
                if (m.get("ctranno") != null && m.get("ctranno").toString().getBytes().length > 50) {
                    return titleMsg + "往来业务号 长度超长";
                }

                //辅助核算验证
                if (acctM != null) {
                    // Every auxiliary type attached to the account is required for save and check.
                    // A given value must exist, be enabled and, when the item has ileaf, be a
                    // leaf.
                    List<Map> fzhsList = Util.getFzhsByKmGUID(acctM.get("cguid").toString());
                    if (fzhsList != null && fzhsList.size() > 0) {
                        for (Map fzhsM : fzhsList) {
                            String field = fzhsM.get("cidfieldname").toString();
                            String fieldName = fzhsM.get("cacctitemtypename").toString();
                            String cSQLTableName = fzhsM.get("csqltablename").toString();
                            if ((saveWhat.equals("save") || saveWhat.equals("check")) && (m.get(field.toLowerCase()) == null || m.get(field.toLowerCase()).toString().length() == 0)) {
                                return titleMsg + fieldName + " 为空";
                            }
                            if (m.get(field.toLowerCase()) != null && m.get(field.toLowerCase()).toString().length() > 0) {
                                // The field name comes from cidfieldname in lowercase, and the
                                // item is looked up in csqltablename.
                                Map fzhsItemM = Util.getOneFzhsItemByGUID(cSQLTableName, m.get(field.toLowerCase()).toString());
                                if (fzhsItemM == null) {
                                    return titleMsg + fieldName + " 不存在";
                                } else if (!fzhsItemM.get("istatus").toString().equals("1")) {
                                    return titleMsg + fieldName + " 已禁用";
                                } else if (fzhsItemM.get("ileaf") != null && !fzhsItemM.get("ileaf").toString().equals("1")) {
                                    return titleMsg + fieldName + " 不是明细节点";
                                }

                                // GL_ShowFAcItem chooses what is appended to the account display
                                // name. "short" adds code and short name (only when a short name
                                // exists), "full" adds code and name, and "cname" or "ccode" add
                                // one of them. Any other value adds nothing.
                                if (Prefer.get("GL_ShowFAcItem").equals("short") && fzhsItemM.get("cSName") != null) {
                                    cAcctDispName += "-" + fzhsItemM.get("cCode") + "-" + fzhsItemM.get("cSName");
                                } else if (Prefer.get("GL_ShowFAcItem").equals("full")) {
                                    cAcctDispName += "-" + fzhsItemM.get("cCode") + "-" + fzhsItemM.get("cName");
                                } else if ("cname".equalsIgnoreCase(Prefer.get("GL_ShowFAcItem"))) {
                                    cAcctDispName += "-" + fzhsItemM.get("cName");
                                } else if ("ccode".equalsIgnoreCase(Prefer.get("GL_ShowFAcItem"))) {
                                    cAcctDispName += "-" + fzhsItemM.get("cCode");
                                }

                            }
                        }
                    }
                    // For save and check, values for auxiliary types not attached to the account
                    // are cleared on the copy m.
                    List<Map> allFzhsList = Util.getAllFzhs();
                    if (allFzhsList != null && allFzhsList.size() > 0) {
                        for (Object fzhsTypeM : allFzhsList) {
                            String cGUID_fzhsType = ((Map) fzhsTypeM).get("cguid").toString();
                            String cIDFieldName = ((Map) fzhsTypeM).get("cidfieldname").toString();
                            boolean haveThisFzhs = false;
                            if (fzhsList != null && fzhsList.size() > 0) {
                                for (Object fzhsM : fzhsList) {
                                    if (((Map) fzhsM).get("cacctitemtypeguid").toString().equals(cGUID_fzhsType)) {
                                        haveThisFzhs = true;
                                        break;
                                    }
                                }
                            }
                            if (haveThisFzhs == false && (saveWhat.equals("save") || saveWhat.equals("check")) && m.get(cIDFieldName.toLowerCase()) != null && m.get(cIDFieldName.toLowerCase()).toString().trim().length() > 0) {
                                m.put(cIDFieldName.toLowerCase(), null);
                            }
                        }
                    }

                } else if (saveWhat.equals("tempSave")) {
                    // For a temporary save without an account, every auxiliary field is cleared
                    // under its original-case key.
                    List<Map> allFzhsList = Util.getAllFzhs();
                    if (allFzhsList != null && allFzhsList.size() > 0) {
                        for (Object fzhsM : allFzhsList) {
                            String cIDFieldName = ((Map) fzhsM).get("cidfieldname").toString();
                            m.put(cIDFieldName, null);
                        }
                    }

                }

                //检查行现金流量
                if ((saveWhat.equals("save") || saveWhat.equals("check"))
                        && (GL_IsCashFItemNotNull.equals("y") || GL_IsCashFItemNotNull.equals("true")
                        || GL_IsCashFAtItemNotNull.equals("y") || GL_IsCashFAtItemNotNull.equals("true"))
                        && acctM.get("icashflow") != null && "1".equals(acctM.get("icashflow").toString())) {
                    // Needs a cash-flow account, a cash-flow preference set to "y" or "true", and
                    // a save or check. Even then it fails only when the line lacks XJLL and the
                    // voucher contains some line that is neither cash nor bank.
                    if (m.get("XJLL") == null && (!iCashOrBankAcct)) { //科目全部为现金或银行科目时不校验现金流量
                        return titleMsg + "现金流量 为空";
                    }
                }
                //摘要显示名称超长截取
                if (cSummDispName.getBytes().length > 400) {
                    cSummDispName = VouCommonTool.dochar(cSummDispName, 400);
                }
                m.put("csummdispname", cSummDispName);
                //科目显示名称超长截取
                if (cAcctDispName.getBytes().length > 200) {
                    cAcctDispName = VouCommonTool.dochar(cAcctDispName, 200);
                }
                m.put("cacctdispname", cAcctDispName);

            }
        }

        // The voucher type's account limits are checked only when the type defines cacctlimit. Any
        // non-null reply is returned as the failure.
        if ((saveWhat.equals("save") || saveWhat.equals("check")) && cAcctLimit != null) {
            Map pa = new HashMap();
            pa.put("iVoucherLimit", iVoucherLimit);
            pa.put("cAcctLimit", cAcctLimit);
            pa.put("VL", VL);
            pa.put("acctMap", null);
            Map acctIdCodeM = new HashMap();
            Object acctIdo = p.get("acctIdCodeM");
            if (acctIdo != null) {
                acctIdCodeM = (Map) acctIdo;
            }
            pa.put("acctIdCodeM", acctIdCodeM);

            String checkPzlxLimit_rtn = new VoucherValidateService().checkPzlxLimit(pa);
            if (checkPzlxLimit_rtn != null) {
                return checkPzlxLimit_rtn;
            }
        }

        // Adds the current time to the header date for save and temporary save, in the same format
        // as setVouMainFromExcel.
        vouM.put("iforeigncur", iForeignCur);
        if (saveWhat.equals("save") || saveWhat.equals("tempSave")) {
            SimpleDateFormat sdf = new SimpleDateFormat("", java.util.Locale.SIMPLIFIED_CHINESE);
            sdf.applyPattern(" HH:mm:ss.SSSS");
            vouM.put("dvoudate", dVouDate + sdf.format(new Date()));
        }
        // For a full save, an empty original-voucher GUID is stored as null.
        if (saveWhat.equals("save") && vouM.get("corignalvouguid") != null && vouM.get("corignalvouguid").toString().length() == 0) {
            vouM.put("corignalvouguid", null);
        }


        // Same opposite-account rule as in importExcel: comma-joined opposite GUIDs cut to 2000
        // characters, and iOppSign 1 only for one line against several on the other side. Here the
        // result goes into the copy m.
        if (saveWhat.equals("save") && VL != null && VL.size() > 0) {
            for (int i = 0; i < VL.size(); i++) {
                Object line = VL.get(i);
                Map m = new HashMap();
                for (Object keyObj : ((Map) line).keySet()) {
                    String s = keyObj.toString();
                    m.put(s.toLowerCase(), ((Map) line).get(s));
                }
                Map oppM = new HashMap();
                int jfNum = 0;
                int dfNum = 0;
                for (int j = 0; j < VL.size(); j++) {
                    if (j != i) {
                        Object otherLine = VL.get(j);
                        Map lowerOtherLine = new HashMap();
                        for (Object keyObj : ((Map) otherLine).keySet()) {
                            String s = keyObj.toString();
                            lowerOtherLine.put(s.toLowerCase(), ((Map) otherLine).get(s));
                        }
                        Double iDebitAMT = Double.parseDouble(m.get("idebitamt").toString());
                        Double iCreditAMT = Double.parseDouble(m.get("icreditamt").toString());

                        Double iOtherDebitAMT = Double.parseDouble(lowerOtherLine.get("idebitamt").toString());
                        Double iOtherCreditAMT = Double.parseDouble(lowerOtherLine.get("icreditamt").toString());
                        if ((iDebitAMT != 0 && iOtherCreditAMT != 0) || (iCreditAMT != 0 && iOtherDebitAMT != 0)) {
                            String cAcctGUID = lowerOtherLine.get("cacctguid").toString();
                            if (!oppM.containsKey(cAcctGUID)) {
                                oppM.put(cAcctGUID, cAcctGUID);
                            }
                        }
                        if (iOtherCreditAMT != 0) {
                            dfNum++;
                        }
                        if (iOtherDebitAMT != 0) {
                            jfNum++;
                        }
                    }
                }
                StringBuffer cOppAcctGUID_SB = new StringBuffer();
                if (oppM != null && oppM.keySet() != null) {
                    for (Object k : oppM.keySet()) {
                        cOppAcctGUID_SB.append(k).append(",");
                    }
                }
                String cOppAcctGUID = cOppAcctGUID_SB.toString();
                if (cOppAcctGUID.length() > 0) {
                    cOppAcctGUID = cOppAcctGUID.substring(0, cOppAcctGUID.length() - 1);
                }
                //对方科目字段长度2000
                if (cOppAcctGUID.length() > 2000) {
                    cOppAcctGUID = cOppAcctGUID.substring(0, 2000);
                }
                m.put("coppacctguid", cOppAcctGUID);
                int iOppSign = -1;
                if (Double.parseDouble(m.get("idebitamt").toString()) != 0 && dfNum > 1 && jfNum == 0) {
                    iOppSign = 1;
                } else if (Double.parseDouble(m.get("icreditamt").toString()) != 0 && jfNum > 1 && dfNum == 0) {
                    iOppSign = 1;
                }
                m.put("ioppsign", iOppSign);
            }
        }
        // A present kp_redvoucher key skips the code assignment and the date-order checks.
        if (vouM.get("kp_redvoucher") != null) {
            //红字冲销的 就不需要再判断凭证号是否存在了
            return null;
        }

        if (saveWhat.equals("save")) {

            // Only full saves assign or check the code. A non-null result is the failure text.
            String codeR = setVouCode(vouM);

            if (codeR != null) {
                return codeR;
            }
        }
        // With GL_VCVoucherControl "y" or "true", the date must not fall before the date from
        // getLastDateOfVoucher or after the one from getSufDateOfVoucher, for the same type,
        // period and code. A date that cannot be parsed skips that bound after printing the error.
        if (saveWhat.equals("save") && GL_VCVoucherControl != null) {
            if (GL_VCVoucherControl.equals("y") || GL_VCVoucherControl.equals("true")) {
                SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
                String ccode = MapUtils.getString(vouM, "ccode", "");
                String preVouDate = Util.getLastDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
                try {
                    if (preVouDate != null && (sdFormat.parse(dVouDate).compareTo(sdFormat.parse(preVouDate)) < 0)) {
                        return "设置了序时控制,凭证日期不能早于" + preVouDate.substring(0, 10);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String sufVouDate = Util.getSufDateOfVoucher(iYear, iMonth, cVouTypeGUID, ccode, cGUID);
                try {
                    if (sufVouDate != null && (sdFormat.parse(dVouDate).compareTo(sdFormat.parse(sufVouDate)) > 0)) {
                        return "设置了序时控制,凭证日期不能晚于" + sufVouDate.substring(0, 10);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both dates must by now match the format Timestamp.valueOf accepts ("yyyy-mm-dd
        // hh:mm:ss[.f...]"). Otherwise valueOf throws IllegalArgumentException, which
        // importExcel's catch handles.
        String dVouDate2 = vouM.get("dvoudate").toString();
        String dTranDate = vouM.get("dtrandate").toString();
        SimpleDateFormat sdf = new SimpleDateFormat("", java.util.Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern(" HH:mm:ss");
        vouM.put("dvoudate", Timestamp.valueOf(dVouDate2));
        vouM.put("dtrandate", Timestamp.valueOf(dTranDate));
        vouM.put("voucherLine", VL);
        Map vouMNotNull = new HashMap();
        if (vouM != null && vouM.keySet() != null) {
            for (Object attr : vouM.keySet()) {
                if (attr != null && vouM.get(attr) != null) {
                    vouMNotNull.put(attr, vouM.get(attr));
                }
            }
        }
        // Reaching the end means the voucher passed every check.
        return null;
    }

    /**
     * 生成凭证号
     */
    private String setVouCode(Map vouM) {

        // Settles vouM's "ccode" for a full save and returns null, or returns a failure message.
        // Auto-numbering (U3_GL_AutoMark "y") replaces an unusable code with one from getPzCode;
        // otherwise a code already in use is an error. Imported vouchers reach the noSetCode
        // branch because they carry act "new" and a noSetCode entry.
        Object cGUID = vouM.get("cguid");
        String cVouTypeGUID = vouM.get("cvoutypeguid").toString();
        String iYear = vouM.get("iyear").toString();
        String iMonth = vouM.get("imonth").toString();
        // This preference is compared with .equals, so it must be present whenever this method
        // runs.
        String U3_GL_AutoMark = Prefer.get("U3_GL_AutoMark");
        if (vouM.get("ccode") != null && vouM.get("ccode").toString().length() > 0) {
            String cCode = vouM.get("ccode").toString();
            // At most 10 bytes. The length is measured in bytes, so multi-byte characters count
            // more than once.
            if (cCode.getBytes().length > 10) {
                return "凭证号不能超长10位";
            }
            //凭证已保存,不保存凭证号
            if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0 && vouM.get("act") == null) {
                // Applies to vouchers that have a GUID but no act. The stored voucher and the
                // holder of the requested code are compared, and a code already held by this same
                // voucher in the same type and period is kept.
                Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);
                Map yxVouM = Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode);
                if (oldVou == null) {
                    if (U3_GL_AutoMark.equals("y")) {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    } else {
                        if (yxVouM != null) {
                            return "凭证号重复";
                        }

                    }
                } else {
                    // When type, year or month changed, or the stored voucher had no code, the
                    // requested code is checked again as if it were new.
                    if (oldVou.get("cvoutypeguid").toString().equals(cVouTypeGUID) &&
                            oldVou.get("iyear").toString().equals(iYear) && oldVou.get("imonth").toString().equals(iMonth)) {
                        if (oldVou.get("ccode") != null && oldVou.get("ccode").toString().length() != 0) {
                            if (yxVouM != null) {
                                if (!yxVouM.get("cguid").equals(cGUID)) {
                                    if (U3_GL_AutoMark.equals("y")) {
                                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                    } else {
                                        if (yxVouM != null) {
                                            return "凭证号重复";
                                        }
                                    }
                                }
                            } else {
                                if (U3_GL_AutoMark.equals("y")) {
                                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                                } else {
                                    if (yxVouM != null) {
                                        return "凭证号重复";
                                    }
                                }
                            }
                        } else {
                            if (U3_GL_AutoMark.equals("y")) {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            } else {
                                if (yxVouM != null) {
                                    return "凭证号重复";
                                }
                            }
                        }
                    } else {
                        if (U3_GL_AutoMark.equals("y")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            if (yxVouM != null) {
                                return "凭证号重复";
                            }
                        }
                    }
                }
            } else {
                // A true insertVouFlag accepts the code unchecked. The key is looked up in camel
                // case on a lowercase-keyed map.
                if (vouM.get("insertVouFlag") != null && vouM.get("insertVouFlag").toString().equals("true")) {

                } else {

                    // With nosetcode present, as for imported vouchers, the code must be an
                    // integer and unused in its type and period; it is never renumbered.
                    if (vouM.get("nosetcode") != null) {
                        if (!VouCommonTool.isInt(cCode)) {
                            return "凭证号" + cCode + "必须是数字";
                        } else if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode) != null) {
                            return "凭证号" + cCode + "重复";
                        }
                    } else {
                        // Without nosetcode, a taken code is renumbered under auto-numbering or
                        // refused otherwise. Auto-numbering with no act renumbers even a free
                        // code.
                        if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, cCode) != null) {
                            if (U3_GL_AutoMark.equals("y")) {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            } else {
                                return "凭证号重复";
                            }
                        } else if (U3_GL_AutoMark.equals("y")) {
                            // Only vouchers without an act are renumbered here, so a free code on
                            // a voucher with an act is kept.
                            if (vouM.get("act") == null) {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            }
                        }
                    }
                }

            }
            //进行断号补齐校验
            if (Prefer.get("GL_BreakNumAutoFillUp") != null && "y".equalsIgnoreCase(Prefer.get("GL_BreakNumAutoFillUp"))
                    && ((Prefer.get("GL_VCVoucherControl") != null && "n".equalsIgnoreCase(Prefer.get("GL_VCVoucherControl"))))) {
                // With break-number fill-up on and order control "n", the computed code is written
                // only when the stored code is already taken. Otherwise the stored code stays.
                if (vouM.get("ccode") != null) {
                    if (Util.getVoucherCode(cVouTypeGUID, iYear, iMonth, vouM.get("ccode").toString()) != null) {
                        vouM.put("ccode", cCode);
                    }
                }
            } else {
                // In every other case the computed code replaces the one on vouM.
                vouM.put("ccode", cCode);
            }
        } else {
            // Without a code, an insert-flagged voucher fails. Under auto-numbering a code is
            // generated, unless a stored non-draft voucher in the same type and period keeps its
            // old one.
            if (vouM.get("insertvouflag") != null && vouM.get("insertvouflag").toString().equals("true")) {
                return "凭证号不能为空！";
            }
            if (U3_GL_AutoMark.equals("y")) {
                String cCode = "";
                if (vouM.get("cguid") != null && vouM.get("cguid").toString().length() > 0) {
                    Map oldVou = Util.getVoucherByGUID(vouM.get("cguid").toString(), null);
                    if (oldVou != null) {
                        // A stored voucher with istatus "0" always gets a new number.
                        if (oldVou.get("istatus").toString().equals("0")) {
                            cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                        } else {
                            if (oldVou.get("cvoutypeguid").toString().equals(cVouTypeGUID) &&
                                    oldVou.get("iyear").toString().equals(iYear) && oldVou.get("imonth").toString().equals(iMonth)) {
                                cCode = oldVou.get("ccode").toString();
                            } else {
                                cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                            }
                        }
                    } else {
                        cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                    }
                } else {
                    cCode = getPzCode(cVouTypeGUID, iYear, iMonth);
                }
                vouM.put("ccode", cCode);
            } else {
                //期末调汇类型的12月凭证取当前最大凭证号
                if (vouM.get("itrantype") != null && "104".equals(vouM.get("itrantype").toString()) && vouM.get("imonth") != null && "12".equals(vouM.get("imonth").toString()) && vouM.get("iyear") != null && vouM.get("cvoutypeguid") != null) {
                    // Without auto-numbering, only a transaction type 104 voucher in month 12 may
                    // omit its code. It takes the current value from getCurrPzCode, or "1" when
                    // there is none.
                    Map maxVouCodeM = new HashMap();
                    maxVouCodeM = Util.getCurrPzCode(vouM.get("iyear").toString(), vouM.get("imonth").toString(), vouM.get("cvoutypeguid").toString());
                    String cCode = null;
                    if (maxVouCodeM != null && maxVouCodeM.get("ccode") != null) {
                        cCode = maxVouCodeM.get("ccode").toString();
                    } else {
                        cCode = "1";
                    }
                    vouM.put("ccode", cCode);
                } else {
                    // Every other voucher without a code and without auto-numbering is refused.
                    return "凭证号不能为空！";
                }
            }
        }

        return null;
    }

    /**
     * 生成凭证号
     */
    private String getPzCode(String cVouTypeGUID, String iYear, String iMonth) {
        // Produces the next code for one type and period from a key sequence named "pzcode_" +
        // type GUID + "_" + year + month. The name has no separator between year and month.
        boolean genKFlag = false;
        String cCode = null;
        HttpSession session = SessUtil.getSession();
        // With "dbSvr_pz" on the session the key comes from a BusinessKeyMgr simple key. Otherwise
        // a static-prefix key is used.
        if (session != null && session.getAttribute("dbSvr_pz") != null) {
            BusinessKeyMgr kmgr = new BusinessKeyMgr();
            // The key is 9 characters wide. Only its last 9 characters are kept, and they are
            // parsed to drop leading zeros, so "000000017" becomes "17". Nine digits always fit in
            // an int, since 999999999 is below 2147483647.
            BusinessKey kg = new BusinessKey(kmgr.createSimpleKey("pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, 9));
            cCode = kg.genKey(null);
            genKFlag = true;
            cCode = cCode.substring(cCode.length() - 9, cCode.length());
            cCode = String.valueOf(Integer.parseInt(cCode));
        } else {
            //先记录基准日期最大流水号
            Map ccode_oldm = Util.getCurrPzCode(iYear, iMonth, cVouTypeGUID);
            // The current code from getCurrPzCode is read before the key is generated and written
            // back with Util.setVouCode afterwards when it was non-empty.
            String ccode_old = "";
            if (ccode_oldm != null) {
                ccode_old = MapUtils.getString(ccode_oldm, "ccode", "");
            }
            BusinessKey kg = BusinessKey.initAsStaticPrefixKey("pzcode_" + cVouTypeGUID + "_" + iYear + iMonth, 9);
            cCode = kg.genKey(null);
            if (!"".equals(ccode_old)) {
                Util.setVouCode(iYear, iMonth, cVouTypeGUID, ccode_old);
            }
            genKFlag = true;
            cCode = cCode.substring(cCode.length() - 9, cCode.length());
            cCode = String.valueOf(Integer.parseInt(cCode));
        }
        String U3_GL_AutoMark = Prefer.get("U3_GL_AutoMark");
        String GL_BreakNumAutoFillUp = Prefer.get("GL_BreakNumAutoFillUp");
        if (U3_GL_AutoMark.equals("y")) {
            //取下一个最小可用凭证号
            String nextMinCode = "1";
            // Under auto-numbering, a code returned by Util.getNextMinVouCode replaces the
            // generated one. When nothing is returned, the generated code is kept.
            Map pzcodeM = Util.getNextMinVouCode(iYear, iMonth, cVouTypeGUID, cCode);
            if (pzcodeM != null && pzcodeM.get("ccode") != null) {
                nextMinCode = pzcodeM.get("ccode").toString();
                cCode = nextMinCode;
            }
            if (GL_BreakNumAutoFillUp != null && !"".equals("GL_BreakNumAutoFillUp") && "y".equalsIgnoreCase(GL_BreakNumAutoFillUp)) {
                int curMaxPzCode = 0;
                Map currentPzCodeM = Util.getCurrPzCode(iYear, iMonth, cVouTypeGUID);
                if (currentPzCodeM == null || currentPzCodeM.get("ccode") == null || currentPzCodeM.get("ccode").toString().trim().length() == 0) {
                    curMaxPzCode = 1;
                } else {
                    curMaxPzCode = Integer.parseInt(currentPzCodeM.get("ccode").toString());
                }
            }
        }
        // The result is a plain decimal string without leading zeros.
        return cCode;
    }
}
