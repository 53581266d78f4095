/*
 * Parses a VOUCHERACCT(...) formula string into a VoucherAcct by recursive descent: expression
 * checks the function name, fpara collects eleven argument values in a fixed order, and the
 * account rules look codes up in GL_Account through a DbSvr chosen by accountId. Tokens are pulled
 * lazily from VoucherAcctParserTokenManager and chained through Token.next. jj_consume_token
 * advances the shared token cursor and jj_ntk peeks one token ahead. jj_la1 and jj_gen record
 * which choice points failed so that generateParseException can list the expected token kinds. An
 * account lookup that finds no rows throws CodeException rather than ParseException.
 */
package com.meltavan.u3.finance.re.formula.voucheracct;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.formula.acct.AccountParam;
import com.meltavan.u3.finance.re.formula.acct.AssistantParam;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VoucherAcctParser implements VoucherAcctParserConstants
{

	/**
	 * Chooses the database for account lookups: null uses DbSvr.getDbService(null), and any other
	 * value uses U3C.getAccountDbSvr(accountId).
	 */
	String accountId;

	public VoucherAcctParser(String strParam)
	{
		this(new StringReader(strParam));
		// Set to null here so that lookups go to the default database.
		accountId = null;
	}

	public VoucherAcctParser(String strParam, String accountId)
	{
		this(new StringReader(strParam));
		this.accountId = accountId;
	}

	public final VoucherAcct getResult() throws ParseException
	{
		return expression();
	}

	/**
	 * The argument indices read below must match the order in which fpara appends values, so a
	 * change to one needs the same change in the other. The VoucherAcct is built before CLOSE_PAR
	 * is checked, so a missing close paren still throws.
	 */
	public final VoucherAcct expression() throws ParseException
	{
		new String();
		fname();
		jj_consume_token(OPEN_PAR);
		ArrayList args = fpara();
		String voucherType = (String) args.get(0);
		String voucherStartNum = (String) args.get(1);
		String voucherEndNum = (String) args.get(2);
		String rptYear = (String) args.get(3);
		String startPeriod = (String) args.get(4);
		String endPeriod = (String) args.get(5);
		ArrayList account = (ArrayList) args.get(6);
		String fetchType = (String) args.get(7);

		String auditStatus = (String) args.get(8);
		String postStatus = (String) args.get(9);
		String redStatus = (String) args.get(10);

		VoucherAcct voucherAcct = new VoucherAcct(account, fetchType, voucherType, rptYear, startPeriod, endPeriod, voucherStartNum, voucherEndNum,
				auditStatus, postStatus, redStatus);
		jj_consume_token(CLOSE_PAR);
		return voucherAcct;
	}

	public final String fname() throws ParseException
	{
		Token t;
		// The function name is lexed as a CHINESE token and must equal VOUCHERACCT exactly; any
		// other text gives a bare ParseException.
		t = jj_consume_token(CHINESE);
		if (t.image.equals("VOUCHERACCT"))
			return t.image;
		else
			throw new ParseException();
	}

	/**
	 * Returns eleven entries in this order: voucher type, start and end voucher number, year,
	 * start and end period, the account list of AccountParam, fetch type, and three status
	 * strings.
	 */
	public final ArrayList fpara() throws ParseException
	{
		ArrayList list = new ArrayList();
		ArrayList tmplist = new ArrayList();
		jj_consume_token(QUOTATIONMARK);
		Token t1 = jj_consume_token(CHINESE);
		list.add(t1.image);

		jj_consume_token(QUOTATIONMARK);
		t1 = jj_consume_token(STRNUM);
		String tmp = t1.image;
		// Each STRNUM image loses its first two characters and its last one, so an image of length
		// 7 leaves 4 characters.
		tmp = tmp.substring(2, tmp.length() - 1);
		list.add(tmp);
		t1 = jj_consume_token(STRNUM);
		tmp = t1.image;
		tmp = tmp.substring(2, tmp.length() - 1);
		list.add(tmp);
		jj_consume_token(COMMA);
		t1 = jj_consume_token(CHINESE);
		list.add(t1.image);
		jj_consume_token(COMMA);
		// Periods come either as two CHINESE tokens or as two DOUBLE tokens; stamping jj_la1[0]
		// makes an error report list both kinds.
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
		case CHINESE:
			tmplist = case1();
			list.add(tmplist.get(0));
			list.add(tmplist.get(1));
			break;
		case DOUBLE:
			tmplist = case2();
			list.add(tmplist.get(0));
			list.add(tmplist.get(1));
			break;
		default:
			jj_la1[0] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// A leading COMMA selects the quoted account form with a range or assistant items; a
		// STRNUM selects a single account code.
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
		case COMMA:
			tmplist = firstParam();
			list.add(tmplist);
			break;
		case STRNUM:
			tmplist = oneAccount();
			list.add(tmplist);
			break;
		default:
			jj_la1[1] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		t1 = jj_consume_token(STRNUM);
		String fetchType = t1.image;
		fetchType = fetchType.substring(2, fetchType.length() - 1);
		list.add(fetchType);
		jj_consume_token(COMMA);
		t1 = jj_consume_token(CHINESE);
		list.add(t1.image);
		jj_consume_token(COMMA);
		t1 = jj_consume_token(CHINESE);
		list.add(t1.image);
		jj_consume_token(COMMA);
		t1 = jj_consume_token(CHINESE);
		list.add(t1.image);
		return list;
	}

	/**
	 * Reads one account code from a STRNUM token and returns every GL_Account row matching it as
	 * an AccountParam with no assistant list.
	 */
	public final ArrayList oneAccount() throws ParseException
	{
		AccountParam accountparam;
		ArrayList account;
		account = new ArrayList();
		accountparam = new AccountParam();
		ArrayList assistList;
		assistList = new ArrayList();
		String type;
		type = "0";
		List list;
		AccountParam acc1 = null;
		DbSvr dbsvr;
		if (accountId == null)
		{
			dbsvr = DbSvr.getDbService(null);
		}
		else
			try
			{
				dbsvr = U3C.getAccountDbSvr(accountId);
			}
			catch (Exception e)
			{
				// A failure to obtain the account database becomes a ParseException whose message
				// starts with accountId.
				throw new ParseException(accountId + "\u7490\ufe40\ue6b3\u6d93\u5d85\u74e8\u9366\ufffd");
			}
		Token t1 = jj_consume_token(STRNUM);
		String code = t1.image;
		code = code.substring(2, code.length() - 1);
		// escapeSql stops a quote inside the code from ending the SQL literal early.
		String sql = "select cCode,cFullCode,iBalanceDir from GL_Account where cCode='" + escapeSql(code) + "'";
		list = dbsvr.getListResult(sql, null);
		// An unknown code is reported as CodeException "re.noaccount", which callers must handle
		// apart from ParseException.
		if (list == null || list.isEmpty())
			throw new CodeException("re.noaccount", new String[]
			{});
		else
		{
			Map map;
			// The update clause of this for loop adds the AccountParam after each row has been
			// read into map.
			for (Iterator iter = list.iterator(); iter.hasNext(); account.add(new AccountParam(map.get("cCode").toString(), map
					.get("cFullCode").toString(), map.get("iBalanceDir").toString(), null)))
				map = (Map) iter.next();

			return account;
		}
	}

	/**
	 * Parses the quoted account form: a start code, then optionally a COLNUM end code that gives a
	 * range, or one or more OR-prefixed assistant items, then the closing quote.
	 */
	public final ArrayList firstParam() throws ParseException
	{
		AccountParam accountparam;
		ArrayList account;
		String type;
		String mode;
		account = new ArrayList();
		type = "0";
		mode = "0";
		accountparam = new AccountParam();
		ArrayList assistList;
		assistList = new ArrayList();
		AssistantParam assistParam;
		assistParam = new AssistantParam();
		List list;
		AccountParam acc1 = null;
		DbSvr dbsvr;
		if (accountId == null)
		{
			dbsvr = DbSvr.getDbService(null);
		}
		else
			try
			{
				dbsvr = U3C.getAccountDbSvr(accountId);
			}
			catch (Exception e)
			{
				throw new ParseException(accountId + "\u7490\ufe40\ue6b3\u6d93\u5d85\u74e8\u9366\ufffd");
			}
		jj_consume_token(COMMA);
		jj_consume_token(QUOTATIONMARK);
		Token t1 = jj_consume_token(CHINESE);
		String startCode = t1.image;
		String sql = "select cCode,cFullCode,iBalanceDir from GL_Account where cCode='" + escapeSql(startCode) + "'";
		list = dbsvr.getListResult(sql, null);
		if (list == null || list.isEmpty())
			throw new CodeException("re.noaccount", new String[]
			{});
		else
		{
			Map map;
			for (Iterator iter = list.iterator(); iter.hasNext(); account.add(new AccountParam(map.get("cCode").toString(), map
					.get("cFullCode").toString(), map.get("iBalanceDir").toString(), null)))
				map = (Map) iter.next();

			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
			{
			case OR:
			case COLNUM:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
				case COLNUM:
					Token t2 = jj_consume_token(COLNUM);
					String endCode = t2.image;
					// The COLNUM image loses its first character to give the end code.
					endCode = endCode.substring(1);
					// The end code must exist on its own before the range query runs, just as the
					// start code was checked above.
					sql = "select cCode,cFullCode,iBalanceDir from GL_Account where cCode='" + escapeSql(endCode) + "'";
					list = dbsvr.getListResult(sql, null);
					if (list == null || list.isEmpty())
						throw new CodeException("re.noaccount", new String[]
						{});
					// The start-code rows are dropped so that the result holds only the range
					// rows, selected by string comparison on cCode.
					account.clear();
					sql = "select cCode,cFullCode,iBalanceDir from GL_Account where cCode>='" + escapeSql(startCode)
							+ "' and cCode<='" + escapeSql(endCode) + "'";
					list = dbsvr.getListResult(sql, null);
					if (list == null || list.isEmpty())
						throw new CodeException("re.noaccount", new String[]
						{});
					Map ap;
					for (Iterator iter = list.iterator(); iter.hasNext(); account
							.add(new AccountParam(ap.get("cCode").toString(), ap.get("cFullCode").toString(), ap.get("iBalanceDir")
									.toString(), null)))
					{
						ap = (Map) iter.next();
					}

					jj_consume_token(QUOTATIONMARK);
					return account;

				// Each pass consumes one OR and one assistant item, and the loop stops at the
				// first following token that is not OR.
				case OR:
					do
					{
						jj_consume_token(OR);
						assistParam = assistant();
						assistList.add(assistParam);
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
						case OR:
							break;

						default:
							jj_la1[2] = jj_gen;
							// Every assistant item is attached to the first start-code row, and
							// any other rows are discarded.
							accountparam = (AccountParam) account.get(0);
							accountparam.setAssiparam(assistList);
							account.clear();
							account.add(accountparam);
							jj_consume_token(QUOTATIONMARK);
							return account;
						}
					} while (true);

				default:
					jj_la1[3] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}

			// No range or assistant items follow, so the start-code rows are returned as they are.
			default:
				jj_la1[4] = jj_gen;
				break;
			}
			jj_consume_token(QUOTATIONMARK);
			return account;
		}
	}

	/**
	 * Reads two CHINESE tokens separated by a comma, which fpara stores as the start and end
	 * period.
	 */
	public final ArrayList case1() throws ParseException
	{
		ArrayList pair = new ArrayList();
		Token token = jj_consume_token(CHINESE);
		pair.add(token.image);
		token = jj_consume_token(COMMA);
		token = jj_consume_token(CHINESE);
		pair.add(token.image);
		return pair;
	}

	public final ArrayList case2() throws ParseException
	{
		ArrayList pair = new ArrayList();
		Token token = jj_consume_token(DOUBLE);
		pair.add(token.image);
		token = jj_consume_token(COMMA);
		token = jj_consume_token(DOUBLE);
		pair.add(token.image);
		return pair;
	}

	/**
	 * Parses name@code with an optional suffix. With no suffix the code is passed as both start
	 * and end. A COLON uses the two-argument constructor. A COLNUM supplies the end code from its
	 * image minus the first character.
	 */
	public final AssistantParam assistant() throws ParseException
	{
		new String();
		AssistantParam assistParam = new AssistantParam();
		Token nameToken = jj_consume_token(CHINESE);
		jj_consume_token(AT);
		Token codeToken = jj_consume_token(CHINESE);
		assistParam = new AssistantParam(nameToken.image, codeToken.image, codeToken.image);
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
		case COLON:
			jj_consume_token(COLON);
			assistParam = new AssistantParam(nameToken.image, codeToken.image);
			return assistParam;

		default:
			// Both lookahead choices missed, so jj_la1[6] and then jj_la1[5] are stamped for the
			// error report.
			jj_la1[6] = jj_gen;
			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
			{
			case COLNUM:
				Token colnum = jj_consume_token(COLNUM);
				String endCode = colnum.image;
				endCode = endCode.substring(1);
				assistParam = new AssistantParam(nameToken.image, codeToken.image, endCode);
				return assistParam;

			default:
				jj_la1[5] = jj_gen;
				return assistParam;
			}
		}
	}

	// Doubles single quotes so a parsed code cannot end the SQL literal.
	private static String escapeSql(String value)
	{
		return value.replace("'", "''");
	}

	/**
	 * Each entry is a bitmask of the token kinds expected at choice point i; for example, 0x410
	 * sets bits 4 and 10, which are CHINESE and DOUBLE, the two period forms.
	 */
	private static void jj_la1_0()
	{
		jj_la1_0 = (new int[]
		{ 0x410, 0x2040, 0x100, 0x120, 0x120, 0x20, 128 });
	}

	public VoucherAcctParser(InputStream stream)
	{
		this(stream, null);
	}

	public VoucherAcctParser(InputStream stream, String encoding)
	{
		try
		{
			jj_input_stream = new JavaCharStream(stream, encoding, 1, 1);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		token_source = new VoucherAcctParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		// jj_gen starts at 0, so a -1 entry never matches it, and no choice point counts as failed
		// until it is stamped.
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(InputStream stream)
	{
		ReInit(stream, null);
	}

	/**
	 * Resets the token cursor so the same parser can read new input; accountId keeps its value.
	 */
	public void ReInit(InputStream stream, String encoding)
	{
		try
		{
			jj_input_stream.ReInit(stream, encoding, 1, 1);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	public VoucherAcctParser(Reader stream)
	{
		jj_input_stream = new JavaCharStream(stream, 1, 1);
		token_source = new VoucherAcctParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(Reader stream)
	{
		jj_input_stream.ReInit(stream, 1, 1);
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	public VoucherAcctParser(VoucherAcctParserTokenManager tm)
	{
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(VoucherAcctParserTokenManager tm)
	{
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 7; i++)
			jj_la1[i] = -1;

	}

	/**
	 * Advances the cursor, fetching from token_source only when no token is cached. On a kind
	 * mismatch it restores the previous token and records the expected kind, so the error reports
	 * the position before the bad token.
	 */
	private final Token jj_consume_token(int kind) throws ParseException
	{
		Token oldToken;
		if ((oldToken = token).next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		if (token.kind == kind)
		{
			jj_gen++;
			return token;
		}
		else
		{
			token = oldToken;
			jj_kind = kind;
			throw generateParseException();
		}
	}

	/**
	 * Advances the cursor by one token without checking its kind, and counts it as a consumed
	 * token through jj_gen.
	 */
	public final Token getNextToken()
	{
		if (token.next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		jj_gen++;
		return token;
	}

	/**
	 * Walks index tokens ahead of the cursor without moving it, fetching any that are missing;
	 * index 0 returns the current token.
	 */
	public final Token getToken(int index)
	{
		Token t = token;
		for (int i = 0; i < index; i++)
			if (t.next != null)
				t = t.next;
			else
				t = t.next = token_source.getNextToken();

		return t;
	}

	/**
	 * Peeks at the kind of the next token and caches it in jj_ntk; each consume resets the cache
	 * to -1.
	 */
	private final int jj_ntk()
	{
		if ((jj_nt = token.next) == null)
			return jj_ntk = (token.next = token_source.getNextToken()).kind;
		else
			return jj_ntk = jj_nt.kind;
	}

	/**
	 * Gathers the expected kinds from jj_kind and from every choice point stamped in the current
	 * generation, then reports each kind as a one-token sequence.
	 */
	public ParseException generateParseException()
	{
		jj_expentries.removeAllElements();
		// The size 16 matches the number of token kinds in tokenImage.
		boolean la1tokens[] = new boolean[16];
		if (jj_kind >= 0)
		{
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}
		for (int i = 0; i < 7; i++)
			if (jj_la1[i] == jj_gen)
			{
				for (int j = 0; j < 32; j++)
					if ((jj_la1_0[i] & (1 << j)) != 0)
						la1tokens[j] = true;

			}

		for (int i = 0; i < 16; i++)
			if (la1tokens[i])
			{
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.addElement(jj_expentry);
			}

		int exptokseq[][] = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++)
			exptokseq[i] = (int[]) jj_expentries.elementAt(i);

		return new ParseException(token, exptokseq, tokenImage);
	}

	public final void enable_tracing()
	{
	}

	public final void disable_tracing()
	{
	}

	public VoucherAcctParserTokenManager token_source;
	JavaCharStream jj_input_stream;
	public Token token;
	public Token jj_nt;
	private int jj_ntk;
	private int jj_gen;
	private final int jj_la1[] = new int[7];
	private static int jj_la1_0[];
	private Vector jj_expentries;
	private int jj_expentry[];
	/**
	 * A value of -1 means that no expected kind is pending for the next error report.
	 */
	private int jj_kind;
	static
	{
		jj_la1_0();
	}
	{
		jj_expentries = new Vector();
		jj_kind = -1;
	}

}
