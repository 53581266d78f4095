/*
 * Seeds template tables and checks that initialising the general-ledger chart from them builds the
 * accounts, their types, their hierarchy and the code-length rows. The first test runs the
 * dictionary service's has-code check before and after the init, so its answer shows whether any
 * accounts exist. The second test switches the corporation to another regulation through
 * GL_AccountDealing and checks that a code with no type templates fails, while a chosen code
 * replaces the report rows.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The chart of accounts initialised from a regulation's templates. (The
 * report templates that follow read another database and stop the run on the stand-in database,
 * after the accounts are written.)
 */
public class TemplateInitTest extends BaseDataCalls {

    @Before
    public void setUp() {
        // Account class data allows 3 levels of up to 8 characters in all. The templates under
        // code 07 hold two account types and four accounts: 1001, parent 1002 with child 100201,
        // and 2001 under type 2. The corporation starts on code 00.
        freshDb("insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdAcc','Account','\u79d1\u76ee',3,8)",
                "insert into CO_CorporationInfo (cGUID, cName, cTradeFinCode) values ('corp','Demo Ltd','00')",
                "insert into CO_AccountTypeInit (cGUID, cTradeFinCode, cCode, cName, cNameEn, iLeaf, iRight, iProLo) values ('t1','07','1','Assets','Assets',1,1,0), ('t2','07','2','Liabilities','Liabilities',1,1,0)",
                "insert into CO_AccountInit (cGUID, cTradeFinCode, cAcctTypeCode, cCode, cName, cParentCode, iLevel, iLeaf, iBalanceDir, iBank, iCash, iJournal, cVersion) values ('i1','07','1','1001','Cash',null,1,1,1,0,1,1,'1.0'),"
                        + " ('i2','07','1','1002','Bank',null,1,0,1,1,0,1,'1.0'), ('i3','07','1','100201','Bank A','1002',2,1,1,1,0,1,'1.0'),"
                        + " ('i4','07','2','2001','Loans',null,1,1,-1,0,0,0,'1.0')");
    }

    @Test
    public void accountsTypesRegulationAndSchemeComeFromTheTemplates() {
        // Before the init the account table is empty, so the has-code check answers true.
        assertEquals("true", call("dictService_zzx", "check_GL_Account_HasCode", "dict", "GL_Account").get("sucflag"));
        // The id is the trade code whose templates are copied.
        Map r = call("dictService_zzx", "setInit_GL_Account", "id", "07");
        assertEquals("true", r.get("sucflag"));
        // All four template accounts of code 07 are written.
        assertEquals(4, rows("select * from GL_Account").size());
        // The full name joins the parent and child names with '-': 'Bank' and 'Bank A' give
        // 'Bank-Bank A'.
        assertEquals("Bank-Bank A", one("select cFullName from GL_Account where cCode='100201'"));
        // The full code closes each level with a dot: 1002 plus 01 gives '1002.01.'.
        assertEquals("1002.01.", one("select cFullCode from GL_Account where cCode='100201'"));
        // cParentCode '1002' in the template is resolved to the GUID of the newly written parent
        // account.
        assertEquals(one("select cGUID from GL_Account where cCode='1002'"), one("select cParentID from GL_Account where cCode='100201'"));
        // cAcctTypeCode '2' is resolved to the GUID of the written GL_AccountType row with that
        // code.
        assertEquals(one("select cGUID from GL_AccountType where cCode='2'"), one("select cAcctTypeGUID from GL_Account where cCode='2001'"));
        // The init also moves the corporation from code 00 to the chosen 07.
        assertEquals("07", one("select cTradeFinCode from CO_CorporationInfo"));
        // Two code-length rows are written for the account class; the templates use two levels, of
        // 4 and 6 characters.
        assertEquals(2, rows("select * from CO_ClassDataCodeLength where cClassDataGUID='cdAcc'").size());
        // Now that accounts exist, the same check answers false.
        assertEquals("false", call("dictService_zzx", "check_GL_Account_HasCode", "dict", "GL_Account").get("sucflag"));
    }

    @Test
    public void aRegulationWithoutTypesFailsAndAChosenOneReplacesTheOldRegulationsReports() {
        // The version row and both report templates carry the same abbreviation, 'A6', in
        // cAbbreviate and in cNote.
        db.update("insert into acc_sys.versionInfo (cAbbreviate) values ('A6')");
        // There is one Balance template for the current regulation 00 and one for 07.
        db.update("insert into RE_ReportTemplate (cGUID, cReportName, cFatherID, cNote) values ('r00','Balance','00','A6'), ('r07','Balance','07','A6')");
        // The report table starts with the 00 report, whose GUID equals its template's GUID.
        db.update("insert into RE_REPORT (cGUID, cReportName, cTradeCode) values ('r00','Balance','00')");
        // Code 99 has no account-type templates, so the switch must not report success.
        Map none = call("GL_AccountDealing", "setEnterpriseExit", "id", "99");
        assertTrue(none.toString(), !"true".equals(none.get("sucflag")));

        // Switching to 07 succeeds with the same report templates in place.
        assertEquals("true", call("GL_AccountDealing", "setEnterpriseExit", "id", "07").get("sucflag"));
        // The corporation's trade code follows the switch.
        assertEquals("07", one("select cTradeFinCode from CO_CorporationInfo"));
        // The 07 template's report is now the one in RE_REPORT.
        assertEquals("r07", one("select cGUID from RE_REPORT"));
        // It replaces the 00 report rather than being added beside it.
        assertEquals(1, rows("select * from RE_REPORT").size());
    }
}
