/*
 * Reverses the posting of one voucher in the ledger books and then marks the voucher as unposted.
 * minusGlAccountAndAssitBook(List) reads the voucher's lines and validates each one. For each line
 * it subtracts the amounts from matching GL_AssistBook rows where the account has assist fields.
 * It then calls minusGlAccount, which subtracts the same amounts from GL_AccountBook for the
 * account and each ancestor, converting foreign amounts when an ancestor's currency differs. Two
 * instance fields carry state across both methods: the decimal scale, set from a preference before
 * any conversion, and one timestamp written to every row the instance updates.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.Urud;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of ICancelWriteAccount whose List overload does the work and whose String
 * overload has an empty body; because scale and ctimeStamp are instance fields, every call on the
 * same instance stamps rows with the same ctimeStamp value.
 */
public class CancelWriteAccountA6CloseImpl implements ICancelWriteAccount {
    /**
     * Number of decimal places used when minusGlAccount converts local amounts to foreign ones; it
     * starts at 8 and is replaced by the GL_Param_CurrDecLen preference when that preference is
     * not blank, and the new value stays for later calls on this instance.
     */
    private int scale = 8;
    /**
     * Taken once from System.nanoTime() when the object is built and written as ctimestamp into
     * every GL_AssistBook, GL_AccountBook, gl_voucherline and GL_Voucher row this instance
     * updates.
     */
    private long ctimeStamp = System.nanoTime();

    @Override
    public void minusGlAccountAndAssitBook(List voucherIdList) {
        DbSvr db = DbSvr.getDbService(null);
        String voucherId = (String)voucherIdList.get(0);
        String cUnit = "";
        BigDecimal debt = null;
        BigDecimal credit = null;
        BigDecimal debtf = null;
        BigDecimal creditf = null;
        BigDecimal debtqty = null;
        BigDecimal creditqty = null;
        String kemuId = "";
        String currencyId = "";
        String voucherLineId = "";
        String iCAImport = "0";
        String cCode = "";
        String postdate = null;
        String poster = null;
        String subSystem = "GL";
        BigDecimal iCheckAMT = null;
        BigDecimal iCheckAMT_F = null;
        // Zero, used both as the default for any missing amount column and as the value the check
        // amounts and converted amounts are compared against.
        BigDecimal tempbig = new BigDecimal(0.0D);
        List<Map> row = null;
        List<Map> rowtemp = null;
        List<Map> kemutemp = null;
        Eso eso = null;
        String reverse = null;
        String orignalvouid = null;
        StringBuffer sqlvline = new StringBuffer();
        String year = "";
        String month = "";
        String cvoutypecode = "";
        StringBuffer voucherline = new StringBuffer();
        List<Object> voucherLineIds = new ArrayList();
        // Nothing is read or written unless GlVoucherWriteUtils reports that initialisation is
        // done; otherwise ex005 is thrown at once.
        if (!GlVoucherWriteUtils.isInit()) {
            throw new CodeException("ex005", new String[0]);
        } else {
            String tempscale = Prefer.get("GL_Param_CurrDecLen").trim();
            if (!GlVoucherWriteUtils.IsNull(tempscale).equals("")) {
                this.scale = Integer.parseInt(tempscale);
            }

            // One row per voucher line, carrying the account, currency, unit, amounts, posting
            // fields, reversal fields and the line's year and month that the loop below reads.
            kemutemp = db.queryIdForList("gl_voucher_write_sql.kemuAndCurrenyguid", new Object[]{voucherId});
            Iterator kemuIterator = kemutemp.iterator();

            // The outer while(true) runs once in practice, because the inner loop consumes every
            // line and the code after it ends with return.
            while(true) {
                while(kemuIterator.hasNext()) {
                    Map temp = (Map)kemuIterator.next();
                    kemuId = (String)temp.get("kemuId");
                    currencyId = (String)temp.get("currencyId");
                    voucherLineId = (String)temp.get("voucherLineId");
                    // Adds one "?," placeholder per line and keeps the id in voucherLineIds in the
                    // same order, so the final gl_voucherline update can bind all ids to an IN
                    // list.
                    voucherline.append("?,");
                    voucherLineIds.add(voucherLineId);
                    iCAImport = temp.get("iCAImport") != null ? ((Number)temp.get("iCAImport")).toString() : "0";
                    cCode = (String)temp.get("cCode");
                    // String concatenation turns a null column into the text "null", which is why
                    // the posting test below compares against "null" as well as the empty string.
                    postdate = "" + temp.get("dPostDate");
                    poster = "" + temp.get("cPosterGUID");
                    iCheckAMT = temp.get("iCheckAMT") != null ? MathUtil.getBigDecimal(temp.get("iCheckAMT").toString()) : tempbig;
                    iCheckAMT_F = temp.get("iCheckAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iCheckAMT_F").toString()) : tempbig;
                    cUnit = GlVoucherWriteUtils.IsNull((String)temp.get("cUOMGUID"));
                    // Uses this class's IsNull, so a null or "null" iReverse becomes "", and only
                    // the exact text "1" counts as a reversal below.
                    reverse = this.IsNull((Number)temp.get("iReverse"));
                    orignalvouid = GlVoucherWriteUtils.IsNull((String)temp.get("cOrignalVouGUID"));
                    debt = temp.get("iDebitAMT") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT").toString()) : tempbig;
                    credit = temp.get("iCreditAMT") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT").toString()) : tempbig;
                    debtf = temp.get("iDebitAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT_F").toString()) : tempbig;
                    creditf = temp.get("iCreditAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT_F").toString()) : tempbig;
                    debtqty = temp.get("iDebitQTY") != null ? MathUtil.getBigDecimal(temp.get("iDebitQTY").toString()) : tempbig;
                    creditqty = temp.get("iCreditQTY") != null ? MathUtil.getBigDecimal(temp.get("iCreditQTY").toString()) : tempbig;
                    year = ((Number)temp.get("year")).toString();
                    month = ((Number)temp.get("month")).toString();
                    cvoutypecode = (String)temp.get("cvoutypecode");
                    // Each line is checked against its own year and month with subsystem "GL"; any
                    // result from the gl_close query throws ex001 before that line's books are
                    // touched.
                    if (db.queryIdHasResult("gl_voucher_write_sql.gl_close", new Object[]{year, month, subSystem})) {
                        throw new CodeException("ex001", new String[0]);
                    }

                    // A line counts as posted only when both the post date and the poster are
                    // present and are not the text "null"; otherwise ex002 is thrown with the
                    // voucher type code and number.
                    if (!postdate.equals("") && !poster.equals("") && postdate != null && poster != null && !postdate.equalsIgnoreCase("null") && !poster.equalsIgnoreCase("null")) {
                        // Both check amounts must be exactly zero, compared by value so 0 and 0.00
                        // are equal; a non-zero amount leads to ex003.
                        if (iCheckAMT.compareTo(tempbig) == 0 && iCheckAMT_F.compareTo(tempbig) == 0) {
                            if (iCAImport.equals("1")) {
                                throw new CodeException("ex004", new String[]{cvoutypecode, cCode});
                            }

                            // A line marked as a reversal (iReverse "1") must name its original
                            // voucher; a blank cOrignalVouGUID throws ex015.
                            if (reverse.equals("1") && orignalvouid.equals("")) {
                                throw new CodeException("ex015", new String[]{cvoutypecode, cCode});
                            }

                            int tempsize;
                            int i;
                            List tempList;
                            Map m;
                            String assisttemp;
                            String acctstr;
                            Iterator rowIterator;
                            // When the isFuzhu query finds nothing for the account, only
                            // GL_AccountBook is changed; otherwise assist-book rows are reduced
                            // first, with or without unit and quantity columns depending on cUnit.
                            if (!db.queryIdHasResult("gl_voucher_write_sql.isFuzhu", new Object[]{kemuId})) {
                                this.minusGlAccount(year, month, kemuId, currencyId, debt, credit, debtf, creditf, debtqty, creditqty, cUnit);
                            } else if (!cUnit.equals("")) {
                                StringBuffer acctsql = new StringBuffer(" select ");
                                StringBuffer rowstr = new StringBuffer();
                                StringBuffer fieldSelectSql = new StringBuffer();
                                StringBuffer fieldInsertSql = new StringBuffer();
                                StringBuffer assistsql = new StringBuffer(" where ");
                                StringBuffer selectsql = new StringBuffer();
                                StringBuffer updatesql = new StringBuffer();
                                acctstr = "";
                                assisttemp = "";
                                tempList = new ArrayList();
                                List<Eso> ls = new ArrayList();
                                // Yields the assist field column names for this account; their
                                // order fixes both the column order of the select and the order of
                                // the bind values added to bookParams later.
                                rowtemp = db.queryIdForList("gl_voucher_write_sql.assist", new Object[]{kemuId});
                                rowIterator = rowtemp.iterator();

                                while(rowIterator.hasNext()) {
                                    m = (Map)rowIterator.next();
                                    rowstr.append("t.").append((String)m.get("cIDFieldName")).append(",");
                                    tempList.add((String)m.get("cIDFieldName"));
                                    assistsql.append(" t.").append((String)m.get("cIDFieldName")).append(" is not null and ");
                                }

                                // For fields F1 and F2 this gives "where  t.F1 is not null and
                                // t.F2 is not null and", and the substring on the next statement
                                // drops the trailing "and" so only rows with every assist field
                                // filled are read.
                                assisttemp = assistsql.toString().trim();
                                acctstr = rowstr.toString();
                                rowtemp = null;
                                assistsql = null;
                                rowstr = null;
                                // Builds, for example, "select t.F1,t.F2, t.iDebitAMT as debt,
                                // ..." from the single voucher line, aliasing the amount and
                                // quantity columns so each row map can be read by those short
                                // keys.
                                acctsql.append(acctstr).append(" t.iDebitAMT as debt, ").append(" t.iCreditAMT as credit,").append(" t.iDebitAMT_F as debtf, ").append(" t.iCreditAMT_F as creditf,t.iDebitQTY as debtqty,t.iCreditQTY as creditqty").append(" from (select * from  GL_VoucherLine where cGUID in (?)) t ").append(assisttemp.substring(0, assisttemp.length() - 3));
                                eso = new Eso(acctsql.toString(), new Object[]{voucherLineId});
                                acctsql = null;
                                row = db.executeQuery(eso);
                                tempsize = tempList.size();
                                rowIterator = row.iterator();

                                while(rowIterator.hasNext()) {
                                    m = (Map)rowIterator.next();

                                    List<Object> bookParams = new ArrayList();
                                    bookParams.add(kemuId);
                                    bookParams.add(currencyId);
                                    bookParams.add(cUnit);
                                    // For each assist field, adds " and F=?" to the filter and the
                                    // row's value to bookParams in the same position, so
                                    // placeholders and values stay aligned after the fixed
                                    // account, currency and unit parameters.
                                    for(i = 0; i < tempsize; ++i) {
                                        fieldSelectSql.append(" and ").append((String)tempList.get(i)).append("=?");
                                        bookParams.add((String)m.get(tempList.get(i)));
                                        fieldInsertSql.append((String)m.get(tempList.get(i))).append("','");
                                    }

                                    // year and month are written into the text, while the account,
                                    // currency, unit and field values are bound; the resulting
                                    // filter is reused unchanged in the update so both statements
                                    // target the same assist-book row.
                                    selectsql.append("select  cGUID  from GL_AssistBook where iYear=").append(year).append(" and  iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=? and cUomGUID=? ").append(fieldSelectSql.toString());
                                    // Only an assist-book row that already exists is reduced; a
                                    // combination with no row produces no statement and no error.
                                    if (db.isHasResult(selectsql.toString(), bookParams.toArray())) {
                                        // Subtracts each amount from both the period and year
                                        // columns; the parentheses around each inlined value keep
                                        // the sign intact, so a debt of -5 gives iDebitAMT-(-5),
                                        // which adds 5.
                                        updatesql.append("update GL_AssistBook set iDebitAMT=iDebitAMT-(").append(((BigDecimal)m.get("debt")).toString()).append("),iCreditAMT=iCreditAMT-(").append(((BigDecimal)m.get("credit")).toString()).append("),iYearDebitAMT=iYearDebitAMT-(").append(((BigDecimal)m.get("debt")).toString()).append("),iYearCreditAMT=iYearCreditAMT-(").append(((BigDecimal)m.get("credit")).toString()).append("),iDebitAMT_F=iDebitAMT_F-(").append(((BigDecimal)m.get("debtf")).toString()).append("),iCreditAMT_F=iCreditAMT_F-(").append(((BigDecimal)m.get("creditf")).toString()).append("),iYearDebitAMT_F=iYearDebitAMT_F-(").append(((BigDecimal)m.get("debtf")).toString()).append("),iYearCreditAMT_F=iYearCreditAMT_F-(").append(((BigDecimal)m.get("creditf")).toString()).append(")," + "iDebitQTY=iDebitQTY-(" + ((BigDecimal)m.get("debtqty")).toString() + ")," + "iCreditQTY=iCreditQTY-(" + ((BigDecimal)m.get("creditqty")).toString() + ")," + "iYearDebitQTY=iYearDebitQTY-(" + ((BigDecimal)m.get("debtqty")).toString() + ")," + "iYearCreditQTY=iYearCreditQTY-(" + (BigDecimal)m.get("creditqty") + ")" + ",ctimestamp='").append(this.ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=? and cUomGUID=? ").append(fieldSelectSql.toString());
                                        eso = new Eso(updatesql.toString(), bookParams.toArray());
                                        ls.add(eso);
                                    }

                                    // Reloads the amounts from the voucher line after each assist
                                    // row, so the values later passed to minusGlAccount are the
                                    // line's own totals, not those aliased in the assist query.
                                    debt = temp.get("iDebitAMT") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT").toString()) : tempbig;
                                    credit = temp.get("iCreditAMT") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT").toString()) : tempbig;
                                    debtf = temp.get("iDebitAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT_F").toString()) : tempbig;
                                    creditf = temp.get("iCreditAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT_F").toString()) : tempbig;
                                    debtqty = temp.get("iDebitQTY") != null ? MathUtil.getBigDecimal(temp.get("iDebitQTY").toString()) : tempbig;
                                    creditqty = temp.get("iCreditQTY") != null ? MathUtil.getBigDecimal(temp.get("iCreditQTY").toString()) : tempbig;
                                    // The four buffers are shared across rows; clearing them here
                                    // stops the next row's filter and update from being appended
                                    // after this row's text.
                                    fieldSelectSql.delete(0, fieldSelectSql.length());
                                    fieldInsertSql.delete(0, fieldInsertSql.length());
                                    selectsql.delete(0, selectsql.length());
                                    updatesql.delete(0, updatesql.length());
                                }

                                // All assist-book updates for this line run as one batch before
                                // the account book is changed for the same line.
                                db.executeAllEso(ls);
                                ls = null;
                                this.minusGlAccount(year, month, kemuId, currencyId, debt, credit, debtf, creditf, debtqty, creditqty, cUnit);
                            } else {
                                // Same flow as the unit branch, but neither the select nor the
                                // GL_AssistBook update uses quantities or cUomGUID; the line's
                                // quantities still go to minusGlAccount.
                                StringBuffer acctsql = new StringBuffer(" select ");
                                StringBuffer rowstr = new StringBuffer();
                                StringBuffer fieldSelectSql = new StringBuffer();
                                StringBuffer fieldInsertSql = new StringBuffer();
                                StringBuffer assistsql = new StringBuffer(" where ");
                                StringBuffer selectsql = new StringBuffer();
                                StringBuffer updatesql = new StringBuffer();
                                acctstr = "";
                                assisttemp = "";
                                tempList = new ArrayList();
                                List<Eso> ls = new ArrayList();
                                rowtemp = db.queryIdForList("gl_voucher_write_sql.assist", new Object[]{kemuId});
                                rowIterator = rowtemp.iterator();

                                while(rowIterator.hasNext()) {
                                    m = (Map)rowIterator.next();
                                    rowstr.append("t.").append((String)m.get("cIDFieldName")).append(",");
                                    assistsql.append(" t.").append((String)m.get("cIDFieldName")).append(" is not null and ");
                                    tempList.add((String)m.get("cIDFieldName"));
                                }

                                assisttemp = assistsql.toString().trim();
                                acctstr = rowstr.toString();
                                rowtemp = null;
                                assistsql = null;
                                rowstr = null;
                                acctsql.append(acctstr).append("t.iDebitAMT as debt, ").append(" t.iCreditAMT as credit,").append(" t.iDebitAMT_F as debtf, ").append(" t.iCreditAMT_F as creditf").append(" from (select * from  GL_VoucherLine where cGUID in (?)) t ").append(assisttemp.substring(0, assisttemp.length() - 3));
                                eso = new Eso(acctsql.toString(), new Object[]{voucherLineId});
                                acctsql = null;
                                row = db.executeQuery(eso);
                                tempsize = tempList.size();
                                rowIterator = row.iterator();

                                while(rowIterator.hasNext()) {
                                    m = (Map)rowIterator.next();

                                    List<Object> bookParams = new ArrayList();
                                    bookParams.add(kemuId);
                                    bookParams.add(currencyId);
                                    for(i = 0; i < tempsize; ++i) {
                                        fieldSelectSql.append(" and ").append((String)tempList.get(i)).append("=?");
                                        bookParams.add((String)m.get(tempList.get(i)));
                                        fieldInsertSql.append((String)m.get(tempList.get(i))).append("','");
                                    }

                                    // Unlike the unit branch, the filter matches only year, month,
                                    // account, currency and the assist fields, so bookParams holds
                                    // two fixed values before the field values.
                                    selectsql.append("select cGUID  from GL_AssistBook where iYear=").append(year).append(" and  iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=?").append(fieldSelectSql.toString());
                                    if (db.isHasResult(selectsql.toString(), bookParams.toArray())) {
                                        updatesql.append("update GL_AssistBook set iDebitAMT=iDebitAMT-(").append(((BigDecimal)m.get("debt")).toString()).append("),iCreditAMT=iCreditAMT-(").append(((BigDecimal)m.get("credit")).toString()).append("),iYearDebitAMT=iYearDebitAMT-(").append(((BigDecimal)m.get("debt")).toString()).append("),iYearCreditAMT=iYearCreditAMT-(").append(((BigDecimal)m.get("credit")).toString()).append("),iDebitAMT_F=iDebitAMT_F-(").append(((BigDecimal)m.get("debtf")).toString()).append("),iCreditAMT_F=iCreditAMT_F-(").append(((BigDecimal)m.get("creditf")).toString()).append("),iYearDebitAMT_F=iYearDebitAMT_F-(").append(((BigDecimal)m.get("debtf")).toString()).append("),iYearCreditAMT_F=iYearCreditAMT_F-(").append(((BigDecimal)m.get("creditf")).toString()).append(")").append(",ctimestamp='").append(this.ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=?").append(fieldSelectSql.toString());
                                        eso = new Eso(updatesql.toString(), bookParams.toArray());
                                        ls.add(eso);
                                    }

                                    debt = temp.get("iDebitAMT") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT").toString()) : tempbig;
                                    credit = temp.get("iCreditAMT") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT").toString()) : tempbig;
                                    debtf = temp.get("iDebitAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iDebitAMT_F").toString()) : tempbig;
                                    creditf = temp.get("iCreditAMT_F") != null ? MathUtil.getBigDecimal(temp.get("iCreditAMT_F").toString()) : tempbig;
                                    fieldSelectSql.delete(0, fieldSelectSql.length());
                                    fieldInsertSql.delete(0, fieldInsertSql.length());
                                    selectsql.delete(0, selectsql.length());
                                    updatesql.delete(0, updatesql.length());
                                }

                                db.executeAllEso(ls);
                                ls = null;
                                this.minusGlAccount(year, month, kemuId, currencyId, debt, credit, debtf, creditf, debtqty, creditqty, cUnit);
                            }
                        } else {
                            // Reached when either check amount is non-zero; the line is refused
                            // with ex003.
                            throw new CodeException("ex003", new String[]{cvoutypecode, cCode});
                        }
                    } else {
                        throw new CodeException("ex002", new String[]{cvoutypecode, cCode});
                    }
                }

                // Turns "?,?,?," into "(?,?,?)"; at least one line must have been read, since with
                // none the substring end is -1 and substring throws
                // StringIndexOutOfBoundsException.
                StringBuffer voucherlinestr = new StringBuffer();
                voucherlinestr.delete(0, voucherlinestr.length());
                voucherlinestr.append("(").append(voucherline.substring(0, voucherline.length() - 1)).append(")");
                voucherline = null;
                // Stamps every line of the voucher with ctimeStamp in one statement, binding the
                // ids gathered in the loop in the same order as the placeholders.
                sqlvline.append("update gl_voucherline set ctimestamp='").append(this.ctimeStamp).append("' where cguid in ").append(voucherlinestr.toString());
                eso = new Eso(sqlvline.toString(), voucherLineIds.toArray());
                db.execute(eso);
                sqlvline = null;
                // Last step: clears dPostDate and cPosterGUID on the voucher header and stamps
                // cTimeStamp, so the voucher reads as unposted only after every line's books were
                // reduced.
                Crud crud = new Crud("GL_Voucher");
                crud.define("dPostDate,cPosterGUID,cTimeStamp", new Object[]{null, null, this.ctimeStamp});
                crud.defineCondition("cGUID", new Object[]{voucherId});
                eso = crud.getUpdateEso();
                db.execute(eso);
                return;
            }
        }
    }

    /**
     * Subtracts one line's amounts from GL_AccountBook for kemuId and then for each ancestor,
     * climbing through cParentID; every update is queued and sent in one batch at the end, and
     * nothing happens when the kemu query returns no row.
     */
    public void minusGlAccount(String year, String month, String kemuId, String currencyId, BigDecimal debt, BigDecimal credit, BigDecimal debtf, BigDecimal creditf, BigDecimal debtqty, BigDecimal creditqty, String cUnit) {
        DbSvr db = DbSvr.getDbService(null);
        String parentId = "0";
        int level = 1;
        String operator = "";
        BigDecimal crate = null;
        Map tempmap = new HashMap();
        Map map = new HashMap();
        StringBuffer tempsql = new StringBuffer();
        Eso eso = null;
        BigDecimal tempbig = new BigDecimal(0.0D);
        Urud u1 = null;
        String currencyIdtemp = "";
        List<Eso> listeso = new ArrayList();
        map = db.queryIdFirstRow("gl_voucher_write_sql.kemu", new Object[]{kemuId});
        if (map != null && !map.isEmpty()) {
            // The loop runs iLevel times, one pass per level from the given account upward; level
            // itself is not changed, so whether each pass climbs depends only on the starting
            // account's level.
            level = ((Number)map.get("iLevel")).intValue();
            parentId = (String)map.get("cParentID");

            for(int i = level; i > 0; --i) {
                // A non-empty unit picks the book row that also matches cUomGUID; an empty unit
                // matches on year, month, account and currency only. Either way a missing book row
                // is skipped.
                if (!cUnit.equals("")) {
                    if (db.queryIdHasResult("gl_voucher_write_sql.gl_accountbook_unit", new Object[]{year, month, kemuId, currencyId, cUnit})) {
                        tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT-(").append(debt.toString()).append("), iCreditAMT=iCreditAMT-(").append(credit.toString()).append("),iYearDebitAMT=iYearDebitAMT-(").append(debt.toString()).append("),iYearCreditAMT=iYearCreditAMT-(").append(credit.toString()).append("),iDebitAMT_F=iDebitAMT_F-(").append(debtf.toString()).append("),iCreditAMT_F=iCreditAMT_F-(").append(creditf.toString()).append("),iYearDebitAMT_F=iYearDebitAMT_F-(").append(debtf.toString()).append("),iYearCreditAMT_F=iYearCreditAMT_F-(").append(creditf.toString()).append(")," + " iDebitQTY=iDebitQTY-(" + debtqty.toString() + ")," + " iCreditQTY=iCreditQTY-(" + creditqty.toString() + ")," + "iYearDebitQTY=iYearDebitQTY-(" + debtqty.toString() + ")," + "iYearCreditQTY=iYearCreditQTY-(" + creditqty.toString() + ")" + ",ctimestamp='").append(this.ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=? and  cUomGUID=?");
                        eso = new Eso(tempsql.toString(), new Object[]{kemuId, currencyId, cUnit});
                        listeso.add(eso);
                    }
                } else if (db.queryIdHasResult("gl_voucher_write_sql.gl_accountbook", new Object[]{year, month, kemuId, currencyId})) {
                    tempsql.append("update GL_AccountBook set iDebitAMT=iDebitAMT-(").append(debt.toString()).append("), iCreditAMT=iCreditAMT-(").append(credit.toString()).append("),iYearDebitAMT=iYearDebitAMT-(").append(debt.toString()).append("),iYearCreditAMT=iYearCreditAMT-(").append(credit.toString()).append("),iDebitAMT_F=iDebitAMT_F-(").append(debtf.toString()).append("),iCreditAMT_F=iCreditAMT_F-(").append(creditf.toString()).append("),iYearDebitAMT_F=iYearDebitAMT_F-(").append(debtf.toString()).append("),iYearCreditAMT_F=iYearCreditAMT_F-(").append(creditf.toString()).append(")," + " iDebitQTY=iDebitQTY-(" + debtqty.toString() + ")," + " iCreditQTY=iCreditQTY-(" + creditqty.toString() + ")," + "iYearDebitQTY=iYearDebitQTY-(" + debtqty.toString() + ")," + "iYearCreditQTY=iYearCreditQTY-(" + creditqty.toString() + ")" + ",ctimestamp='").append(this.ctimeStamp).append("' where iYear=").append(year).append(" and iMonth=").append(month).append(" and cAcctGUID=? and cCurGUID=? ");
                    eso = new Eso(tempsql.toString(), new Object[]{kemuId, currencyId});
                    listeso.add(eso);
                }

                // For a level-1 account no parent lookup is done, so the single pass updates only
                // that account's own row.
                if (level != 1) {
                    // An empty currency for the parent makes the foreign amounts equal the local
                    // ones, and the next level then uses GlVoucherWriteUtils.getCurrency() as its
                    // currency.
                    currencyIdtemp = GlVoucherWriteUtils.getCurrencyId(parentId);
                    if (!currencyIdtemp.equals("")) {
                        if (!currencyId.equals(currencyIdtemp)) {
                            // If the parent's currency differs, its rate row is read; without a
                            // rate row the foreign amounts from the previous level are reused as
                            // they are.
                            tempmap = db.queryIdFirstRow("gl_voucher_write_sql.crate", new Object[]{currencyIdtemp});
                            if (tempmap != null && !tempmap.isEmpty()) {
                                operator = (String)tempmap.get("cOperator");
                                crate = (BigDecimal)tempmap.get("iCurRate");
                                // With operator "*" the foreign amount is local divided by the
                                // rate, rounded half up (mode 4) to scale places: debt 130 at rate
                                // 6.5 gives 20.00000000 when scale is 8.
                                if (operator.equals("*")) {
                                    // A zero local amount is not converted, so its foreign amount
                                    // keeps the value the previous level used.
                                    if (debt.compareTo(tempbig) != 0) {
                                        debtf = debt.divide(crate, this.scale, 4);
                                    }

                                    if (credit.compareTo(tempbig) != 0) {
                                        creditf = credit.divide(crate, this.scale, 4);
                                    }
                                } else if (operator.equals("/")) {
                                    if (debt.compareTo(tempbig) != 0) {
                                        debtf = debt.multiply(crate).setScale(this.scale, 4);
                                    }

                                    if (credit.compareTo(tempbig) != 0) {
                                        creditf = credit.multiply(crate).setScale(this.scale, 4);
                                    }
                                }
                            }
                        }
                    } else {
                        debtf = debt;
                        creditf = credit;
                    }

                    if (currencyIdtemp.equals("")) {
                        currencyId = GlVoucherWriteUtils.getCurrency();
                    } else {
                        currencyId = currencyIdtemp;
                    }

                    if (!cUnit.equals(GlVoucherWriteUtils.getUnitId(parentId))) {
                    }

                    // The parent's unit replaces cUnit, so the next pass picks the unit or
                    // non-unit update according to the parent's own unit.
                    cUnit = GlVoucherWriteUtils.getUnitId(parentId);
                    kemuId = parentId;
                    // Moves to the parent and reads its cParentID; if the parent has no kemu row,
                    // parentId stays unchanged and the next pass climbs from the same value again.
                    tempmap = db.queryIdFirstRow("gl_voucher_write_sql.kemu", new Object[]{kemuId});
                    if (tempmap != null && !tempmap.isEmpty()) {
                        parentId = (String)tempmap.get("cParentID");
                    }
                }

                // tempsql is reused on every pass; clearing it keeps each queued statement to a
                // single update.
                tempsql.delete(0, tempsql.length());
            }

            // Any exception from the batch is printed and turned into ex017, so callers see one
            // code whichever statement failed.
            try {
                db.executeAllEso(listeso);
                listeso = null;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodeException("ex017", new String[0]);
            }
        }

    }

    /**
     * Returns "" for null or for text that, once trimmed, equals "null" in any case; other values
     * come back untrimmed, so " NULL " gives "" while " 1 " stays " 1 ".
     */
    public String IsNull(Object str) {
        if (str == null) {
            return "";
        } else {
            return str.toString().trim().equalsIgnoreCase("null") ? "" : str.toString();
        }
    }

    /**
     * The String overload required by the interface has an empty body, so calling it reads and
     * writes nothing.
     */
    @Override
    public void minusGlAccountAndAssitBook(String sql) {
    }
}
