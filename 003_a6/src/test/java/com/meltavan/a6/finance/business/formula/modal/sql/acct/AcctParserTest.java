/*
 * Parses ACCT formula text with AcctParser and checks the Acct it builds. Type, currency, year and
 * periods are kept as the text written, and the account list is resolved against GL_Account. The
 * fixture has two level-1 accounts and one level-2 child, so both a range and an account with
 * assist conditions can be checked.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** ACCT formulas through the generated AcctParser, on accounts in GL_Account. */
public class AcctParserTest {

	@Before
	public void setUp() {
		HostDb.openFresh();
		DbSvr db = DbSvr.getDbService(null);
		String sql = "insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values (?, ?, ?, ?, ?)";
		db.update(sql, new Object[] { "a1", "1001", "1001", 1, 1 });
		db.update(sql, new Object[] { "a2", "1002", "1002", 1, 1 });
		// By code, 100201 lies inside 1001:1002, but it sits on level 2, so the range test expects
		// it to be left out.
		db.update(sql, new Object[] { "a3", "100201", "1002.100201", 1, 2 });
	}

	@Test
	public void parsesARangeOfAccountsOfOneLevel() throws Exception {
		Acct acct = new AcctParser("ACCT(\"1001:1002\",\"QC\",\"RMB\",2007,1,3)", null).getResult();

		assertEquals("QC", acct.getType());
		assertEquals("RMB", acct.getCCurrencyId());
		assertEquals("2007", acct.getIRptYear());
		assertEquals("1", acct.getIStartPeriod());
		assertEquals("3", acct.getIEndPeriod());
		assertEquals(2, acct.getAccountParam().size());
		assertEquals("1001", acct.getAccountParam().get(0).getCode());
		assertEquals("1002", acct.getAccountParam().get(1).getCode());
		// A plain code carries no assist conditions, so the list is null rather than empty.
		assertNull(acct.getAccountParam().get(0).getAssiParamList());
	}

	@Test
	public void parsesAnAccountWithAssistantConditions() throws Exception {
		// Conditions follow the code after |, each written as name@start:end; 部门@01: has no end,
		// which the parser returns as an empty string. The year -1 and the periods 9.10 and 9.20
		// come back unchanged as text.
		Acct acct = new AcctParser("ACCT(\"1002|客户@001:002|部门@01:\",\"JQM\",\"\",-1,9.10,9.20)", null).getResult();

		assertEquals("JQM", acct.getType());
		assertEquals("", acct.getCCurrencyId());
		assertEquals("-1", acct.getIRptYear());
		assertEquals("9.10", acct.getIStartPeriod());
		assertEquals("9.20", acct.getIEndPeriod());
		assertEquals(1, acct.getAccountParam().size());
		AccountParam account = acct.getAccountParam().get(0);
		assertEquals("1002", account.getCode());
		// The balance direction is not in the formula; it comes from the GL_Account row of 1002.
		assertEquals("1", account.getIBalanceDir());
		List<AssistantParam> assist = account.getAssiParamList();
		assertEquals(2, assist.size());
		assertEquals("客户", assist.get(0).getName());
		assertEquals("001", assist.get(0).getStart());
		assertEquals("002", assist.get(0).getEnd());
		assertEquals("部门", assist.get(1).getName());
		assertEquals("01", assist.get(1).getStart());
		assertEquals("", assist.get(1).getEnd());
	}
}
