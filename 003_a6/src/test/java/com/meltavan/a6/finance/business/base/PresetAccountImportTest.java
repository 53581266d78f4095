package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.base.service.InitImportAccountService;

/**
 * The preset chart of accounts of a regulation (InitImportAccountService).
 * Its last step, the tax voucher templates, reads named statements of the tax part
 * (ftc_it_accounting_sql_common) that are not here yet; the accounts are written before it.
 */
public class PresetAccountImportTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into CO_CorporationInfo (cGUID, cName, cTradeFinCode) values ('corp','Demo Ltd','00')",
                "insert into CO_AccountTypeInit (cGUID, cTradeFinCode, cCode, cName, cNameEn, iLeaf, iRight, iProLo) values ('t1','07','1','Assets','Assets',1,1,0), ('t2','07','2','Liabilities','Liabilities',1,1,0)",
                "insert into CO_AccountInit (cGUID, cTradeFinCode, cAcctTypeCode, cCode, cName, cParentCode, iLevel, iLeaf, iBalanceDir, iBank, iCash, iJournal, cVersion) values ('i1','07','1','1001','Cash',null,1,1,1,0,1,1,'1.0'),"
                        + " ('i2','07','1','1002','Bank',null,1,0,1,1,0,1,'1.0'), ('i3','07','1','100201','Bank A','1002',2,1,1,1,0,1,'1.0'),"
                        + " ('i4','07','2','2001','Loans',null,1,1,-1,0,0,0,'1.0')",
                "insert into GL_TransferVoucher (cGUID, iTranfType) values ('tv1','10'), ('tv2','20')");
    }

    @Test
    public void presetAccountsOfTheRegulationReplaceTheChart() {
        db.update("insert into GL_Account (cGUID,cCode,cName,cParentID,iLevel) values ('old','9999','Old','000000',1)");
        try {
            new InitImportAccountService().importAccount(db, "07");
        } catch (RuntimeException taxTemplatesNotHere) {
            // the tax voucher templates' statements belong to the tax part
        }
        assertEquals(4, rows("select * from GL_Account").size());
        assertEquals("Bank-Bank A", one("select cFullName from GL_Account where cCode='100201'"));
        assertEquals("1002.01.", one("select cFullCode from GL_Account where cCode='100201'"));
        assertEquals("07", one("select cTradeFinCode from CO_CorporationInfo"));
        assertEquals(1, rows("select * from GL_TransferVoucher").size());
    }
}
