/*
 * Closes ledger initialization for a given year and month. It first runs reconciliation and
 * trial-balance checks and throws a coded exception if any of them reports a difference. When
 * qizhong is positive, it loads insert SQL and source rows into the instance fields and copies the
 * rows into the general and auxiliary ledgers as batched inserts. It then disables five preference
 * codes and writes state 1 for two system codes. The fields carry data from terminate to the
 * private insert helpers, so those helpers work only after terminate has assigned them.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.a6.finance.business.init.util.Constants;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 结束初始化：
 * 校验对账及试算平衡，需要时生成总账、辅助账数据，
 * 隐藏相关系统参数并更新初始化状态
 */
public class TerminateInitService {
    /**
     * Rows for the general-ledger insert. They are assigned in terminate and read only by
     * insertAccountBook, which calls size() on them without a null check.
     */
    private List<Map> accountBookList;
    /**
     * Rows for the auxiliary-ledger insert, also assigned in terminate. insertAssistBook skips its
     * loop when this is null but still runs an empty batch.
     */
    private List<Map> assistBookList;
    /**
     * SQL for the general-ledger insert. Its raw text is fetched once and shared by every row's
     * statement.
     */
    private SqlInfo accountBookInsertSql;
    private SqlInfo assistBookInsertSql;
    /**
     * Reloaded on each setInitState call and used for both system-code updates.
     */
    private SqlInfo updateSql;


    /**
     * Any failing check stops the run before any ledger row, preference or state is changed.
     * qizhong > 0 adds the ledger generation step.
     */
    @SuppressWarnings( { "unchecked", "static-access" })
	public void terminate( int qizhong, int iYear, int iMonth, DbSvr db ) {
        String errorMessage = "";
        // These four results are appended without filtering, so any non-empty text they return
        // ends in the exception below.
        errorMessage += CheckService.checkZZAndFZ(iYear, iMonth, db);                    // 对账 总账与辅助账
        errorMessage += CheckService.checkZZAndWL(iYear, iMonth, db);                    // 对账 总账与往来账
        errorMessage += CheckService.checkFZAndWL(iYear, iMonth, db);                    // 对账 辅助账与往来账
        errorMessage += BalanceService.fcBalance(iYear, iMonth, db);                     // 试算平衡 外币作为一种币种处理
        String formulaResult = BalanceService.formulaBalance(iYear, iMonth, db);               // 试算平衡 资产=负债+权益
        String yearDcResult = BalanceService.dcYearBalance(iYear, iMonth, db);              // 试算平衡 年发生借贷
        String initDcResult = BalanceService.dcMonthInitBalance(iYear, iMonth, db);      // 试算平衡 期初借贷
        // The three trial-balance results count only when they contain an unequal marker: the ≠
        // sign, or the year or opening difference prefixes from Constants. Any other text they
        // return does not block termination.
        if (formulaResult.indexOf("≠") >= 0) errorMessage += formulaResult;
        if (yearDcResult.indexOf(Constants.STR_BALANCE_YEARDC_UNEQUAL) >= 0) errorMessage += yearDcResult;
        if (initDcResult.indexOf(Constants.STR_BALANCE_INITDC_UNEQUAL) >= 0) errorMessage += initDcResult;
        if (errorMessage.length() > 0) {
            // Only the fixed message code reaches the exception. The gathered texts are discarded.
            throw new CodeException("finance_gl_fainit_12");
        }
        // With qizhong zero or negative, only the preference and state updates below run.
        if (qizhong > 0) {		// 需要生成总账、辅助账数据
        	
            // Each step's elapsed milliseconds go to standard output. startTime is moved to
            // endTime after each print, so every figure covers one step only.
            long startTime=System.currentTimeMillis();   //获取开始时间
            // Both SQL infos and both row lists must be assigned before the insert helpers run,
            // because the helpers read them from the fields.
            accountBookInsertSql = db.getSQLInfo("finance_gl_fainit_insert.2");
            long endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("search1:" + (endTime-startTime) );
            startTime=endTime;	//初始化开始时间为查询结束时间
            
            assistBookInsertSql = db.getSQLInfo("finance_gl_fainit_insert.1");
            endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("search2:" + (endTime-startTime) );
            startTime=endTime;	//初始化开始时间为查询结束时间
            
            // Both queries bind year first, then month.
            accountBookList = db.queryIdForList("finance_gl_fainit_search.14", new Object[] {
                            iYear, iMonth});
            endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("search3:" + (endTime-startTime) );
            startTime=endTime;	//初始化开始时间为查询结束时间
            
            assistBookList = db.queryIdForList("finance_gl_fainit_search.15", new Object[] {
                        iYear, iMonth});
            endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("search4:" + (endTime-startTime) );
            startTime=endTime;	//初始化开始时间为查询结束时间
            
            // General-ledger rows go in first, then auxiliary rows. Each helper sends all of its
            // rows in one executeAllEso call.
            insertAccountBook(db);
            endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("insertAccountBook:" + (endTime-startTime) );
            startTime=endTime;	//初始化开始时间为查询结束时间
            
            insertAssistBook(db);
            endTime=System.currentTimeMillis();     //获取结束时间
            System.out.println("insertAssistBook:" + (endTime-startTime) );
            
        }
        // 将如下系统参数设为无效，即隐藏
        setIsValid("0", "GL_Param_UseCussent", db);
        // Passing "0" disables each named code through Prefer. Three of these codes equal the
        // Constants parameter names, two of which MathUtil reads as decimal lengths.
        setIsValid("0", "GL_Param_IsIniCheckDetail", db);
        setIsValid("0", "GL_Param_CurrDecLen", db);
        setIsValid("0", "GL_Param_PriceDecLen", db);
        setIsValid("0", "GL_Param_QtyDecLen", db);
        // State 1 is written for both the GL and TX system codes.
        setInitState(1, db); // 更新初始化状态

    }


    /**
     * Builds one insert per accountBookList row and sends them all together. The 22 SQL types must
     * line up, position by position, with the 22 parameters and the placeholders in the loaded
     * SQL. An empty list sends an empty batch.
     */
    @SuppressWarnings("unchecked")
	private void insertAccountBook( DbSvr db ) {

        List<Eso> esos = new ArrayList<Eso>();
        int[] type = new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,
            Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
            Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
            Types.NUMERIC, Types.NUMERIC};
        String sql = accountBookInsertSql.getRawSql();
        for (int i = 0; i < accountBookList.size(); i++) {
            Map aBItem = accountBookList.get(i);
            // Position 1 is System.nanoTime() as a decimal string, position 2 a key from
            // SimpleKey, and position 6 the fixed literal 1 sent as SMALLINT. The rest are copied
            // from the row by column name; a missing key gives null.
            Object[] para = new Object[]{System.nanoTime() + "", SimpleKey.getInstance().genKey(),
                aBItem.get("cAcctGUID"), aBItem.get("cCurGUID"), aBItem.get("iYear"), 1, aBItem.get("cUomGUID"),
                aBItem.get("iInitAMT_F"), aBItem.get("iInitAMT"), aBItem.get("iYearDebitAMT_F"),
                aBItem.get("iYearDebitAMT"), aBItem.get("iYearCreditAMT_F"), aBItem.get("iYearCreditAMT"),
                aBItem.get("iDebitAMT_F"), aBItem.get("iDebitAMT"), aBItem.get("iCreditAMT_F"),
                aBItem.get("iCreditAMT"), aBItem.get("iInitQTY"), aBItem.get("iYearDebitQTY"),
                aBItem.get("iYearCreditQTY"), aBItem.get("iDebitQTY"), aBItem.get("iCreditQTY")};
            Eso eso = new Eso(sql, para, type);
            esos.add(eso);
        }
        db.executeAllEso(esos);
    }

    /**
     * Follows the insertAccountBook pattern with 46 columns. The type array and parameter list
     * must stay the same length and in the same order.
     */
    @SuppressWarnings("unchecked")
	private void insertAssistBook( DbSvr db ) {

        List<Eso> esos = new ArrayList<Eso>();
        int[] type = new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.NUMERIC,
            Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
            Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
            Types.SMALLINT, Types.VARCHAR, Types.DATE, Types.VARCHAR, Types.VARCHAR};
        if (assistBookList != null) {
            for (int i = 0; i < assistBookList.size(); i++) {
                Map aBItem = assistBookList.get(i);
                // Layout: positions 8 to 26 are VARCHAR (department through cAccItemGUID10), 27 to
                // 41 are NUMERIC amounts and quantities, then iStatus SMALLINT, cTranNo VARCHAR,
                // dTranDate DATE, iBalanceDirSel VARCHAR and cProjectGUID VARCHAR.
                Object[] para = new Object[]{System.nanoTime() + "", SimpleKey.getInstance().genKey(),
                    aBItem.get("cAcctGUID"), aBItem.get("cCurGUID"), aBItem.get("iYear"), 1, aBItem.get("cUomGUID"),
                    aBItem.get("cDeptGUID"), aBItem.get("cCustGUID"), aBItem.get("cSupGUID"), aBItem.get("cEmpGUID"),
                    aBItem.get("cMateGUID"), aBItem.get("cStorGUID"), aBItem.get("CRevenueGUID"),
                    aBItem.get("CFuntionOutGUID"), aBItem.get("CEcomomicOutGUID"), aBItem.get("cAccItemGUID1"),
                    aBItem.get("cAccItemGUID2"), aBItem.get("cAccItemGUID3"), aBItem.get("cAccItemGUID4"),
                    aBItem.get("cAccItemGUID5"), aBItem.get("cAccItemGUID6"), aBItem.get("cAccItemGUID7"),
                    aBItem.get("cAccItemGUID8"), aBItem.get("cAccItemGUID9"), aBItem.get("cAccItemGUID10"),
                    aBItem.get("iInitAMT_F"), aBItem.get("iInitAMT"), aBItem.get("iYearDebitAMT_F"),
                    aBItem.get("iYearDebitAMT"), aBItem.get("iYearCreditAMT_F"), aBItem.get("iYearCreditAMT"),
                    aBItem.get("iDebitAMT_F"), aBItem.get("iDebitAMT"), aBItem.get("iCreditAMT_F"),
                    aBItem.get("iCreditAMT"), aBItem.get("iInitQTY"), aBItem.get("iYearDebitQTY"),
                    aBItem.get("iYearCreditQTY"), aBItem.get("iDebitQTY"), aBItem.get("iCreditQTY"),
                    aBItem.get("iStatus"), aBItem.get("cTranNo"), aBItem.get("dTranDate"),
                    aBItem.get("iBalanceDirSel"), aBItem.get("cProjectGUID")};
                Eso eso = new Eso(assistBookInsertSql.getRawSql(), para, type);
                esos.add(eso);
            }
        }
        db.executeAllEso(esos);
    }

    /**
     * Runs the same update twice with one state value, first for GL and then for TX. The parameter
     * order (state, then code) must match the SQL placeholders.
     */
    public void setInitState( int state, DbSvr db ) {

        updateSql = db.getSQLInfo("finance_gl_fainit_update.5");
        Object[] para = new Object[]{state, Constants.STR_SYSCODE_GL};
        Eso eso = new Eso(updateSql.getRawSql(), para);
        db.execute(eso);
        // para is changed only after the first execute has run. Moving this line earlier would run
        // both updates with TX.
        para[1] = Constants.STR_SYSCODE_TX;
        eso = new Eso(updateSql.getRawSql(), para);
        db.execute(eso);
    }

    /**
     * "0" disables and "1" enables the code. Any other value, including null, does nothing, and db
     * is never read.
     */
    public void setIsValid( String isValid, String code, DbSvr db ) {

        if ("0".equals(isValid)) Prefer.disablePrefer(code);
        else if ("1".equals(isValid)) Prefer.enablePrefer(code);
    }

}
