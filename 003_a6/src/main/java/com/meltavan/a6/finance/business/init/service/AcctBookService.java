/*
 * Saves opening ledger book rows and recomputes their totals through DbSvr. The three save methods
 * turn lists of row maps into parameterized statements (Eso) built from named SQL. The recalculate
 * methods rebuild account and assist rows from summed query results, and updateParent rolls child
 * account totals up into their parent accounts, deriving foreign-currency amounts from each
 * parent's rate. Every write method collects its statements in a list and sends them in one
 * executeAllEso call at its end. CheckRepeated is a standalone test for repeated key combinations
 * in a list of maps.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class holds no fields, so each call works only on its arguments
 * and the database.
 */
public class AcctBookService {
    /**
     * Builds one insert per map in bookList from the SQL named "finance_gl_fainit_insert.2" and
     * runs them together; an empty list yields an empty batch.
     */
    public static void saveAcctBook(List<Map> bookList, DbSvr db) {
        // The raw SQL is read once and reused for every row, so its placeholder order fixes the
        // order of para below.
        SqlInfo accountBookInsertSql = db.getSQLInfo("finance_gl_fainit_insert.2");
        List<Eso> esos = new ArrayList<Eso>();
        for (Map m : bookList) {
            // The first value is System.nanoTime() as a String, read anew for each row; the other
            // 21 are read from the map by key, and a missing key binds null.
            Object[] para = new Object[] {System.nanoTime()+"",m.get("cGUID"),
                    m.get("cAcctGUID"), m.get("cCurGUID"), m.get("iYear"), m.get("iMonth"), m.get("cUomGUID"),
                    m.get("iInitAMT_F"), m.get("iInitAMT"),
                    m.get("iYearDebitAMT_F"),m.get("iYearDebitAMT"),
                    m.get("iYearCreditAMT_F"), m.get("iYearCreditAMT"),
                    m.get("iDebitAMT_F"), m.get("iDebitAMT"),
                    m.get("iCreditAMT_F"), m.get("iCreditAMT"),
                    m.get("iInitQTY"),m.get("iYearDebitQTY"),m.get("iYearCreditQTY"),m.get("iDebitQTY"),m.get("iCreditQTY")
                     };
            // Must match para in length (22) and position: seven identity values (iYear and iMonth
            // as SMALLINT), ten paired foreign/local amounts, then five quantities.
            int[] type = new int[] {

                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT, Types.VARCHAR,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,Types.NUMERIC

            };
            Eso eso = new Eso(accountBookInsertSql.getRawSql(), para, type);
            esos.add(eso);
        }
        // Statements are sent only after the loop, so none is executed while the maps are still
        // being read.
        db.executeAllEso(esos);
    }

    /**
     * Same pattern as saveAcctBook, using "finance_gl_fainit_insert.1" and adding department,
     * partner, item, transaction and project keys to each row.
     */
    public static void saveAssistBook(List<Map> bookList, DbSvr db) {
        SqlInfo assistBookInsertSql = db.getSQLInfo("finance_gl_fainit_insert.1");
        List<Eso> esos = new ArrayList<Eso>();
        for (Map m : bookList) {
            // 46 values in order: seven identity values, six unit keys, three more keys, ten
            // cAccItemGUID keys, ten amounts, five quantities, then the constant 1 and the
            // transaction, direction and project values.
            Object[] para = new Object[] {System.nanoTime()+"",m.get("cGUID"),
                    m.get("cAcctGUID"), m.get("cCurGUID"), m.get("iYear"), m.get("iMonth"), m.get("cUomGUID"),
                    m.get("cDeptGUID"), m.get("cCustGUID"), m.get("cSupGUID"), m.get("cEmpGUID"), m.get("cMateGUID"), m.get("cStorGUID"),
                    m.get("CRevenueGUID"), m.get("CFuntionOutGUID"), m.get("CEcomomicOutGUID"),
                    m.get("cAccItemGUID1"), m.get("cAccItemGUID2"), m.get("cAccItemGUID3"), m.get("cAccItemGUID4"),
                    m.get("cAccItemGUID5"), m.get("cAccItemGUID6"), m.get("cAccItemGUID7"), m.get("cAccItemGUID8"),
                    m.get("cAccItemGUID9"), m.get("cAccItemGUID10"),
                    m.get("iInitAMT_F"), m.get("iInitAMT"),
                    m.get("iYearDebitAMT_F"),m.get("iYearDebitAMT"),
                    m.get("iYearCreditAMT_F"), m.get("iYearCreditAMT"),
                    m.get("iDebitAMT_F"), m.get("iDebitAMT"),
                    m.get("iCreditAMT_F"), m.get("iCreditAMT"),
                    m.get("iInitQTY"),m.get("iYearDebitQTY"),m.get("iYearCreditQTY"),m.get("iDebitQTY"),m.get("iCreditQTY"),
                    1,m.get("cTranNo"),m.get("dTranDate"),m.get("iBalanceDirSel"),m.get("cProjectGUID")
            };
            // 46 entries in the same positions as para; the constant 1 is bound as SMALLINT and
            // dTranDate as DATE.
            int[] type = new int[] {
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,

                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,

                    Types.SMALLINT,Types.VARCHAR,Types.DATE,Types.VARCHAR,Types.VARCHAR
            };
            Eso eso = new Eso(assistBookInsertSql.getRawSql(), para, type);
            esos.add(eso);
        }
        db.executeAllEso(esos);
    }

    /**
     * Same pattern again with "finance_gl_fainit_insert.4", one insert per map carrying voucher
     * and transaction references, one quantity, two amounts and the cAssistBookGUID link.
     */
    public static void saveAcctCheckBook(List<Map> bookList, DbSvr db) {
        SqlInfo acctCheckBookInsertSql = db.getSQLInfo("finance_gl_fainit_insert.4");
        List<Eso> esos = new ArrayList<Eso>();
        for (Map m : bookList) {
            // 35 values; unlike the other two inserts, only the opening quantity and opening
            // amounts are passed, with no debit or credit figures.
            Object[] para = new Object[] {System.nanoTime()+"",m.get("cGUID"),
                    m.get("cAcctGUID"), m.get("cCurGUID"), m.get("iYear"), m.get("iMonth"), m.get("cVouGUID"),
                    m.get("dVouDate"), m.get("cTranNo"), m.get("dTranDate"),
                    m.get("cDeptGUID"), m.get("cCustGUID"), m.get("cSupGUID"), m.get("cEmpGUID"), m.get("cMateGUID"), m.get("cStorGUID"),
                    m.get("CRevenueGUID"), m.get("CFuntionOutGUID"), m.get("CEcomomicOutGUID"),
                    m.get("cAccItemGUID1"), m.get("cAccItemGUID2"), m.get("cAccItemGUID3"), m.get("cAccItemGUID4"),
                    m.get("cAccItemGUID5"), m.get("cAccItemGUID6"), m.get("cAccItemGUID7"), m.get("cAccItemGUID8"),
                    m.get("cAccItemGUID9"), m.get("cAccItemGUID10"),
                    m.get("iInitQTY"),
                    m.get("iInitAMT_F"),m.get("iInitAMT"), m.get("cAssistBookGUID"),
                    m.get("iBalanceDirSel"),m.get("cProjectGUID")
            };
            // 35 entries: dVouDate and dTranDate are bound as DATE, iBalanceDirSel as VARCHAR.
            int[] type = new int[] {
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,Types.VARCHAR,
                    Types.DATE, Types.VARCHAR, Types.DATE,Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR,
                    Types.NUMERIC,
                    Types.NUMERIC, Types.NUMERIC,
                    Types.VARCHAR,Types.VARCHAR, Types.VARCHAR

            };
            Eso eso = new Eso(acctCheckBookInsertSql.getRawSql(), para, type);
            esos.add(eso);
        }
        db.executeAllEso(esos);
    }

    /**
     * Passes the literal "%" as the account key to the two-argument overload.
     */
    public static void recalculateAcctBook(DbSvr db){
        recalculateAcctBook(db,"%");
    }

    /**
     * Reads summed rows from "getAssistBookSum" for the key and writes each row's totals back by
     * its own cAcctGUID; with no rows it writes zeros under the key argument itself.
     */
    public static void recalculateAcctBook(DbSvr db,String cAcctGUID){
        List<Map> bookList = db.queryIdForList("finance_gl_fainit_search.getAssistBookSum", new Object[]{cAcctGUID});
        SqlInfo accountBookupdateSql = db.getSQLInfo("finance_gl_fainit_update.updateAcctBookByAcctGUID");
        List<Eso> esos = new ArrayList<Eso>();
        // A null and an empty result take the same path, so an account with no summed rows still
        // gets one update, setting its nine values to 0.
        if(bookList != null&&bookList.size()!=0){
            for (Map m : bookList) {
                // Order is opening, year debit, year credit, each as foreign amount, local amount,
                // quantity, then a fresh nanoTime string and the account key.
                Object[] para = new Object[] {
                        m.get("iInitAMT_F"),
                        m.get("iInitAMT"),
                        m.get("iInitQTY"),

                        m.get("iYearDebitAMT_F"),
                        m.get("iYearDebitAMT"),
                        m.get("iYearDebitQTY"),

                        m.get("iYearCreditAMT_F"),
                        m.get("iYearCreditAMT"),
                        m.get("iYearCreditQTY"),

                        System.nanoTime()+"",m.get("cAcctGUID")
                };
                int[] type = new int[] {
                        Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                        Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                        Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                        Types.VARCHAR,Types.VARCHAR
                };
                Eso eso = new Eso(accountBookupdateSql.getRawSql(), para, type);
                esos.add(eso);
            }
        }
        else
        {
            // Zeros stand for all nine totals, and the key bound is the method argument, so a call
            // through the "%" overload binds "%" here.
            Object[] para = new Object[] {
                    0,0,0,
                    0,0,0,
                    0,0,0,
                    System.nanoTime()+"",cAcctGUID
            };
            int[] type = new int[] {
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.VARCHAR,Types.VARCHAR
            };
            Eso eso = new Eso(accountBookupdateSql.getRawSql(), para, type);
            esos.add(eso);
        }
        db.executeAllEso(esos);
    }

    public static void recalculateAssisBook(DbSvr db){
        recalculateAssisBook(db,"%");
    }

    /**
     * Reads summed rows from "getContactBookSum" and writes the opening amounts and quantity of
     * each assist row back by its cAssistBookGUID.
     */
    public static void recalculateAssisBook(DbSvr db,String cAssistBookGUID){
        List<Map> bookList = db.queryIdForList("finance_gl_fainit_search.getContactBookSum",new Object[]{cAssistBookGUID});
        // One direction value is read for the given key and used by the else branch below; each
        // summed row reads its own. It is held as a String but bound as INTEGER.
        String acctDir = db.queryIdForString("finance_gl_fainit_search.getAcctByAssistBook",new Object[]{cAssistBookGUID});
        SqlInfo accountBookupdateSql = db.getSQLInfo("finance_gl_fainit_update.updateAssistBookByGUID");
        List<Eso> esos = new ArrayList<Eso>();
        if(bookList != null&&bookList.size()!=0){
            for (Map m : bookList) {
                // The direction query runs once per summed row, so a result of n rows makes n
                // extra queries besides the one made above the branch.
                Object[] para = new Object[] {
                        m.get("iInitAMT_F"),
                        m.get("iInitAMT"),
                        m.get("iInitQTY"),
                        System.nanoTime()+"",db.queryIdForString("finance_gl_fainit_search.getAcctByAssistBook",new Object[]{m.get("cAssistBookGUID")}),m.get("cAssistBookGUID")
                };
                int[] type = new int[] {
                        Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,Types.VARCHAR,Types.INTEGER,Types.VARCHAR
                };
                Eso eso = new Eso(accountBookupdateSql.getRawSql(), para, type);
                esos.add(eso);
            }
        }
        else
        {
            // With no summed rows, one update sets the three opening values to 0 for the key
            // argument, using the direction read before the branch.
            Object[] para = new Object[] {
                    0,0,0,
                    System.nanoTime()+"",acctDir,cAssistBookGUID
            };
            int[] type = new int[] {
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.VARCHAR,Types.INTEGER,Types.VARCHAR
            };
            Eso eso = new Eso(accountBookupdateSql.getRawSql(), para, type);
            esos.add(eso);
        }
        db.executeAllEso(esos);
    }

    /**
     * Passes an empty root code, which becomes the pattern "%" in the two-argument overload.
     */
    public  static void updateParent(DbSvr db){
        updateParent(db,"");
    }

    /**
     * Sums each account's book values into its parent and writes one GL_AccountBook update per
     * parent, limited to accounts whose code starts with cRootCode.
     */
    public  static void updateParent(DbSvr db,String cRootCode){
        // The root code plus "%" forms a prefix pattern; for root "1001" the pattern is "1001%".
        List<Map> datas = db.queryIdForList("finance_gl_fainit_search.getAccountDatas", new Object[]{cRootCode+"%"});
        List<Eso> esos = new ArrayList<Eso>();
        // Reads each account's direction, unit and currency with the same code prefix, so a parent
        // outside the prefix has no entry in the maps built below.
        List<Map> simpleAcctList = db.getListResult("select a.cGUID,a.iBalanceDir,a.cUomGUID,a.cCurGUID,c.cOperator,c.iCurRate from gl_account a left join v_gl_AC_Currency  c on a.cCurGUID=c.cGUID where cCode like ?",new Object[]{cRootCode+"%"});
        // The where clause holds only cAcctGUID, so every GL_AccountBook row of that parent
        // account is set to the same totals. Parameter order here must match the params array below.
        String updateSql = "update GL_AccountBook set iInitAMT=?,iInitAMT_F=?,iInitQTY=?,iDebitAMT=?,iDebitAMT_F=?,iDebitQTY=?,iCreditAMT=?,iCreditAMT_F=?,iCreditQTY=?,iYearDebitAMT=?,iYearDebitAMT_F=?,iYearDebitQTY=?,iYearCreditAMT=?,iYearCreditAMT_F=?,iYearCreditQTY=? where cAcctGUID=?";
        // Maps a parent account key to its running totals; the same map object is reused as the
        // child's book when that parent later appears as a child itself.
        Map<String,Map> parentData = new HashMap<>();
        Map<String,Map> curMap = new HashMap<>();
        // Account key to iBalanceDir; each book and its parent must both have an entry, since
        // their directions are read with toString() below.
        Map dirMap = new HashMap();
        // Accounts with a unit; only parents in this list get summed quantities.
        List<String> uomAccts = new ArrayList<>();
        if(simpleAcctList != null&&simpleAcctList.size()>0){
            for (Map acct : simpleAcctList) {
                dirMap.put(acct.get("cGUID"),acct.get("iBalanceDir"));
                if(acct.get("cUomGUID") != null)
                {
                    uomAccts.add(acct.get("cGUID").toString());
                }
                if(acct.get("cCurGUID") != null)
                {
                    curMap.put(acct.get("cGUID").toString(),acct);
                }
            }
        }
        // Totals climb more than one level only when every child of an account comes in datas
        // before the account itself, so the query's row order decides what reaches the
        // grandparents.
        for (Map book : datas) {
            String cAcctGUID = book.get("cAcctGUID").toString();
            String cParentID = book.get("cParentID").toString();
            // Rows whose parent is "000000" add to no parent and are skipped.
            if(cParentID.equals("000000"))
                continue;

            // Starts a new totals map on the first child of a parent; later children add into the
            // same map.
            Map dataMap;
            if(parentData.containsKey(cParentID)){
                dataMap = parentData.get(cParentID);
            }
            else
                dataMap = new HashMap();
            // An account that already has summed children contributes those sums in place of its
            // own row values, which is how a total passes up a level.
            if(parentData.containsKey(cAcctGUID))
            {
                book = parentData.get(cAcctGUID);
            }
            BigDecimal iInitAMT;
            BigDecimal iInitQTY;
            BigDecimal iDebitAMT;
            BigDecimal iDebitQTY;
            BigDecimal iCreditAMT;
            BigDecimal iCreditQTY;
            BigDecimal iYearDebitAMT;
            BigDecimal iYearDebitQTY;
            BigDecimal iYearCreditAMT;
            BigDecimal iYearCreditQTY;


            // Each value is read through toString(), so numbers and numeric strings both parse;
            // null or an empty string counts as 0.
            if(book.get("iInitAMT")!= null&&book.get("iInitAMT").toString().length()>0)
            {
                iInitAMT = new BigDecimal(book.get("iInitAMT").toString());
            }
            else
                iInitAMT = new BigDecimal(0);

            if(book.get("iInitQTY")!= null&&book.get("iInitQTY").toString().length()>0)
            {
                iInitQTY = new BigDecimal(book.get("iInitQTY").toString());
            }
            else
                iInitQTY = new BigDecimal(0);

            // child balance direction differs from the parent's: its opening balance counts negatively
            if(!dirMap.get(cAcctGUID).toString().equals(dirMap.get(cParentID).toString()))
            {
                iInitAMT = iInitAMT.multiply(new BigDecimal(-1));
                iInitQTY = iInitQTY.multiply(new BigDecimal(-1));
            }
            // Only the opening amount and quantity change sign for a direction mismatch; debit and
            // credit figures are always added as they are. Example: a child opening of 100 under a
            // parent of the other direction adds -100.
            if(book.get("iDebitAMT")!= null&&book.get("iDebitAMT").toString().length()>0)
            {
                iDebitAMT = new BigDecimal(book.get("iDebitAMT").toString());
            }
            else
                iDebitAMT = new BigDecimal(0);

            if(book.get("iDebitQTY")!= null&&book.get("iDebitQTY").toString().length()>0)
            {
                iDebitQTY = new BigDecimal(book.get("iDebitQTY").toString());
            }
            else
                iDebitQTY = new BigDecimal(0);

            if(book.get("iCreditAMT")!= null&&book.get("iCreditAMT").toString().length()>0)
            {
                iCreditAMT = new BigDecimal(book.get("iCreditAMT").toString());
            }
            else
                iCreditAMT = new BigDecimal(0);

            if(book.get("iCreditQTY")!= null&&book.get("iCreditQTY").toString().length()>0)
            {
                iCreditQTY = new BigDecimal(book.get("iCreditQTY").toString());
            }
            else
                iCreditQTY = new BigDecimal(0);

            if(book.get("iYearDebitAMT")!= null&&book.get("iYearDebitAMT").toString().length()>0)
            {
                iYearDebitAMT = new BigDecimal(book.get("iYearDebitAMT").toString());
            }
            else
                iYearDebitAMT = new BigDecimal(0);

            if(book.get("iYearDebitQTY")!= null&&book.get("iYearDebitQTY").toString().length()>0)
            {
                iYearDebitQTY = new BigDecimal(book.get("iYearDebitQTY").toString());
            }
            else
                iYearDebitQTY = new BigDecimal(0);

            if(book.get("iYearCreditAMT")!= null&&book.get("iYearCreditAMT").toString().length()>0)
            {
                iYearCreditAMT = new BigDecimal(book.get("iYearCreditAMT").toString());
            }
            else
                iYearCreditAMT = new BigDecimal(0);

            if(book.get("iYearCreditQTY")!= null&&book.get("iYearCreditQTY").toString().length()>0)
            {
                iYearCreditQTY = new BigDecimal(book.get("iYearCreditQTY").toString());
            }
            else
                iYearCreditQTY = new BigDecimal(0);

            // The first child sets the total and each later child adds to it, so the five local
            // amounts are plain sums over the children.
            if(dataMap.get("iInitAMT")!= null)
            {
                dataMap.put("iInitAMT",((BigDecimal) dataMap.get("iInitAMT")).add(iInitAMT));
            }
            else
                dataMap.put("iInitAMT",iInitAMT);

            if(dataMap.get("iDebitAMT")!= null)
            {
                dataMap.put("iDebitAMT", ((BigDecimal)dataMap.get("iDebitAMT")).add(iDebitAMT));
            }
            else
                dataMap.put("iDebitAMT", iDebitAMT);

            if(dataMap.get("iCreditAMT")!= null)
            {
                dataMap.put("iCreditAMT", ((BigDecimal)dataMap.get("iCreditAMT")).add(iCreditAMT));
            }
            else
                dataMap.put("iCreditAMT", iCreditAMT);

            if(dataMap.get("iYearDebitAMT")!= null)
            {
                dataMap.put("iYearDebitAMT", ((BigDecimal)dataMap.get("iYearDebitAMT")).add(iYearDebitAMT));
            }
            else
                dataMap.put("iYearDebitAMT", iYearDebitAMT);

            if(dataMap.get("iYearCreditAMT")!= null)
            {
                dataMap.put("iYearCreditAMT", ((BigDecimal)dataMap.get("iYearCreditAMT")).add(iYearCreditAMT));
            }
            else
                dataMap.put("iYearCreditAMT", iYearCreditAMT);

            // A parent with a unit sums its children's five quantities the same way as the
            // amounts.
            if(uomAccts.contains(cParentID))
            {
                if(dataMap.get("iInitQTY")!= null)
                {
                    dataMap.put("iInitQTY", ((BigDecimal)dataMap.get("iInitQTY")).add(iInitQTY));
                }
                else
                    dataMap.put("iInitQTY", iInitQTY);

                if(dataMap.get("iDebitQTY")!= null)
                {
                    dataMap.put("iDebitQTY", ((BigDecimal)dataMap.get("iDebitQTY")).add(iDebitQTY));
                }
                else
                    dataMap.put("iDebitQTY", iDebitQTY);

                if(dataMap.get("iCreditQTY")!= null)
                {
                    dataMap.put("iCreditQTY", ((BigDecimal)dataMap.get("iCreditQTY")).add(iCreditQTY));
                }
                else
                    dataMap.put("iCreditQTY", iCreditQTY);

                if(dataMap.get("iYearDebitQTY")!= null)
                {
                    dataMap.put("iYearDebitQTY", ((BigDecimal)dataMap.get("iYearDebitQTY")).add(iYearDebitQTY));
                }
                else
                    dataMap.put("iYearDebitQTY", iYearDebitQTY);

                if(dataMap.get("iYearCreditQTY")!= null)
                {
                    dataMap.put("iYearCreditQTY", ((BigDecimal)dataMap.get("iYearCreditQTY")).add(iYearCreditQTY));
                }
                else
                    dataMap.put("iYearCreditQTY", iYearCreditQTY);
            }
            else
            {
                // A parent without a unit has its quantities reset to 0 on every child, so any
                // quantity a child carries is dropped.
                dataMap.put("iInitQTY", new BigDecimal(0));
                dataMap.put("iDebitQTY", new BigDecimal(0));
                dataMap.put("iCreditQTY", new BigDecimal(0));
                dataMap.put("iYearDebitQTY", new BigDecimal(0));
                dataMap.put("iYearCreditQTY", new BigDecimal(0));
            }
            // Needed for the first child of a parent; for later children it stores the same map
            // again.
            parentData.put(cParentID,dataMap);
        }
        // One update per parent; HashMap gives no order, and each update touches only its own
        // parent's rows.
        for (String pid : parentData.keySet()) {
            Map totals = parentData.get(pid);
            BigDecimal iInitAMT_F;
            BigDecimal iDebitAMT_F;
            BigDecimal iCreditAMT_F;
            BigDecimal iYearDebitAMT_F;
            BigDecimal iYearCreditAMT_F;
            // The update writes every value with exactly 8 decimal places.
            int  scale = 8;
            if(curMap.containsKey(pid))
            {
                Map curInfo = curMap.get(pid);
                // Only parents with a currency reach this branch; the rate comes from the joined
                // currency row.
                BigDecimal iCurRate = new BigDecimal(curInfo.get("iCurRate").toString());
                if(curInfo.get("cOperator").toString().equals("*"))
                {
                    // Divide with only a rounding mode keeps the scale of the local total: 100.00
                    // / 6.5 gives 15.38, and setScale below then gives 15.38000000. A zero rate
                    // throws ArithmeticException here.
                    iInitAMT_F = ((BigDecimal) totals.get("iInitAMT")).divide(iCurRate, BigDecimal.ROUND_HALF_UP);
                    iDebitAMT_F = ((BigDecimal) totals.get("iDebitAMT")).divide(iCurRate, BigDecimal.ROUND_HALF_UP);
                    iCreditAMT_F = ((BigDecimal) totals.get("iCreditAMT")).divide(iCurRate, BigDecimal.ROUND_HALF_UP);
                    iYearDebitAMT_F = ((BigDecimal) totals.get("iYearDebitAMT")).divide(iCurRate, BigDecimal.ROUND_HALF_UP);
                    iYearCreditAMT_F = ((BigDecimal) totals.get("iYearCreditAMT")).divide(iCurRate, BigDecimal.ROUND_HALF_UP);
                }
                else
                {
                    // Any operator other than "*" multiplies instead: 100.00 × 6.5 gives 650.000,
                    // later widened to 8 decimals.
                    iInitAMT_F = ((BigDecimal) totals.get("iInitAMT")).multiply(iCurRate);
                    iDebitAMT_F = ((BigDecimal) totals.get("iDebitAMT")).multiply(iCurRate);
                    iCreditAMT_F = ((BigDecimal) totals.get("iCreditAMT")).multiply(iCurRate);
                    iYearDebitAMT_F = ((BigDecimal) totals.get("iYearDebitAMT")).multiply(iCurRate);
                    iYearCreditAMT_F = ((BigDecimal) totals.get("iYearCreditAMT")).multiply(iCurRate);
                }
            }
            else
            {
                // Without a currency, the foreign amounts equal the local ones.
                iInitAMT_F = ((BigDecimal) totals.get("iInitAMT"));
                iDebitAMT_F = ((BigDecimal) totals.get("iDebitAMT"));
                iCreditAMT_F = ((BigDecimal) totals.get("iCreditAMT"));
                iYearDebitAMT_F = ((BigDecimal) totals.get("iYearDebitAMT"));
                iYearCreditAMT_F = ((BigDecimal) totals.get("iYearCreditAMT"));
            }
            // Every value is written with 8 decimals. Foreign amounts are rounded half up; the
            // other values are set to 8 decimals without a rounding mode.
            Object[] params = {((BigDecimal)totals.get("iInitAMT")).setScale(scale),iInitAMT_F.setScale(scale, BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iInitQTY")).setScale(scale),
                    ((BigDecimal)totals.get("iDebitAMT")).setScale(scale),iDebitAMT_F.setScale(scale, BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iDebitQTY")).setScale(scale),
                    ((BigDecimal)totals.get("iCreditAMT")).setScale(scale),iCreditAMT_F.setScale(scale, BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iCreditQTY")).setScale(scale),
                    ((BigDecimal)totals.get("iYearDebitAMT")).setScale(scale),iYearDebitAMT_F.setScale(scale, BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iYearDebitQTY")).setScale(scale),
                    ((BigDecimal)totals.get("iYearCreditAMT")).setScale(scale),iYearCreditAMT_F.setScale(scale, BigDecimal.ROUND_HALF_UP),((BigDecimal)totals.get("iYearCreditQTY")).setScale(scale),
                    pid
            };
            // Sixteen entries, matching the fifteen values and the parent key in updateSql's
            // order.
            int[] type = new int[] {
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.NUMERIC,Types.NUMERIC,Types.NUMERIC,
                    Types.VARCHAR
            };
            Eso eso = new Eso(updateSql, params, type);
            esos.add(eso);
        }
        // All parent updates are sent together after every total has been computed, so no update
        // is executed while the sums are still changing.
        db.executeAllEso(esos);
    }
    public  static void RepairBook(){
    }

    /**
     * Returns false as soon as two maps share the same values for all the listed keys, and true
     * otherwise, including for an empty list. Example: keys "cAcctGUID,iMonth" split by "," with
     * two maps both holding (A, 3) returns false.
     */
    public static boolean CheckRepeated(List<Map> list,String keys,String split)
    {
        // String.split treats split as a regular expression, so a separator such as "." or "|"
        // matches differently from the plain character.
        String[] myKeys = keys.split(split);
        List<List<Object>> valueList = new ArrayList<>();
        for(Map m:list)
        {
            List<Object> value = new ArrayList<>();
            for(String key:myKeys)
            {
                if(m.containsKey(key))
                {
                    // Values are kept as separate list entries, so "ab"+"c" and "a"+"bc" differ.
                    // A key missing from a map adds nothing, and a null value adds a null entry.
                    value.add(m.get(key));
                }
            }
            // contains compares whole lists with equals, so each map is checked against every
            // earlier one and values must be equal objects; an Integer 3 and a Long 3 do not
            // match.
            if(valueList.contains(value))
                return false;
            valueList.add(value);
        }
        // Reached only when no combination repeated.
        return true;
    }
}
