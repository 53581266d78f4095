/*
 * Parses an ACCT(...) formula into an Acct, looking up account codes in the GL_Account table while
 * parsing. getResult calls expression, which checks the ACCT name and the parentheses around
 * fpara. fpara gathers six values in a fixed order, calling firstParam for the quoted account part
 * and assistant for each item after it. All parsing shares one token cursor: token is the last
 * consumed token in a linked list that is filled on demand from token_source, and jj_ntk caches
 * the next token's kind. jj_gen and jj_la1 record where a choice failed, so that
 * generateParseException can list the expected tokens.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AcctParser implements AcctParserConstants {
	/**
	 * Null makes firstParam use the default DbSvr; otherwise U3C supplies the database for this
	 * account id.
	 */
	String accountId;
	private Vector jj_expentries;

	public AcctParser(String sForm) {
		this(new StringReader(sForm));
		accountId = null;
	}

	public AcctParser(String sForm, String accountId) {
		this(new StringReader(sForm));
		this.accountId = accountId;
	}

	/**
	 * Stops right after the closing parenthesis, so any text that follows it is never read.
	 */
	public final Acct getResult() throws ParseException {
		return expression();
	}

	public final Acct expression() throws ParseException {
		String sAcctType = new String();
		Acct acct;
		String sFname = fname();
		jj_consume_token(OPEN_PAR);
		ArrayList fparam = fpara();
		// Positions are fixed by fpara: 0 holds the account list, 1 and 2 the two trimmed STRNUM
		// values, 3 the CHINESE token, and 4 and 5 the value pair.
		ArrayList paramAcc = (ArrayList) fparam.get(0);
		String type = (String) fparam.get(1);
		String currencyId = (String) fparam.get(2);
		String rptYear = (String) fparam.get(3);
		String startPeriod = (String) fparam.get(4);
		String endPeriod = (String) fparam.get(5);
		acct = new Acct(paramAcc, type, currencyId, rptYear, startPeriod,
				endPeriod);
		jj_consume_token(CLOSE_PAR);
		return acct;
	}

	public final String fname() throws ParseException {
		Token t = null;
		String sAcct = "";
		// Only a CHINESE token whose image is exactly ACCT passes; any other name throws a
		// ParseException that carries no expected-token details.
		t = jj_consume_token(CHINESE);
		if (t.image.equals("ACCT"))
			return t.image;
		throw new ParseException();
	}

	/**
	 * Expects a quoted account part, two STRNUM tokens, a comma, a CHINESE token, a comma, then
	 * two text or two numeric values.
	 */
	public final ArrayList fpara() throws ParseException {
		ArrayList all = new ArrayList();
		ArrayList pair = new ArrayList();
		ArrayList assilist = new ArrayList();
		String value = null;
		ArrayList accparam = new ArrayList();
		jj_consume_token(QUOTATIONMARK);
		accparam = firstParam();
		all.add(accparam);
		jj_consume_token(QUOTATIONMARK);
		String str = jj_consume_token(STRNUM).image;
		// Drops the first two characters and the last one of the image. A 7-character image keeps
		// indices 2 to 5, a 3-character image gives an empty string, and a shorter image makes
		// substring throw.
		value = str.substring(2, str.length() - 1);
		all.add(value);
		value = null;
		str = jj_consume_token(STRNUM).image;
		value = str.substring(2, str.length() - 1);
		all.add(value);
		value = null;
		jj_consume_token(COMMA);
		value = jj_consume_token(CHINESE).image;
		all.add(value);
		value = null;
		jj_consume_token(COMMA);
		// Peeks without consuming. CHINESE selects case1 and DOUBLE selects case2, and either one
		// fills positions 4 and 5.
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
		case CHINESE:
			pair = case1();
			value = (String) pair.get(0);
			all.add(value);// case value1
			value = null;
			value = (String) pair.get(1);
			all.add(value);// case value2
			break;
		case DOUBLE:
			pair = case2();
			value = (String) pair.get(0);
			all.add(value);// case value1
			value = null;
			value = (String) pair.get(1);
			all.add(value);// case value2
			value = null;
			break;
		default:
			// Records the current generation for this choice point, so the error lists the kinds
			// it accepts; -1 is none of the declared kinds, so the consume throws.
			jj_la1[0] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		return all;
	}

	/**
	 * Builds the AccountParam list for one code, for a code range, or for a code plus assistant
	 * items.
	 */
	public final ArrayList firstParam() throws ParseException {
		ArrayList accparam = new ArrayList();
		AssistantParam assistItem = null;
		String sBdir = "0", sIdir = "0";
		AccountParam parameter = new AccountParam();
		ArrayList assist = new ArrayList();
		AssistantParam assiparam = new AssistantParam();
		DbSvr ds = null;
		// The database has to be chosen before the first token is read, because the lookup runs as
		// soon as the code is consumed.
		if (accountId == null) {
			ds = DbSvr.getDbService(null);
		} else {
			try {
				ds = U3C.getAccountDbSvr(accountId);
			} catch (Exception e) {
				// Any failure while getting the account database becomes a ParseException whose
				// message begins with the account id.
				throw new ParseException(accountId + "\u7490\ufe40\ue6b3\u6d93\u5d85\u74e8\u9366\ufffd");
			}
		}

		// 参数的第一个科目
		String sAcctcode = jj_consume_token(CHINESE).image;
		// 如果科目不存在，直接退出
		StringBuilder sql = new StringBuilder();
		sql.append("select cCode,cFullCode,iBalanceDir from GL_Account ");
		sql.append("where cCode='").append(quoteLiteral(sAcctcode)).append("'");
		List<Map<String, Object>> list = ds.getListResult(sql.toString(), null);
		if (list == null || list.isEmpty()) {
			throw new CodeException("re.noaccount", new String[0]);
		}

		// Adds one AccountParam per matching row, passing null as the fourth argument.
		for (Map<String, Object> map : list) {
			parameter = new AccountParam(map.get("cCode").toString(), map.get(
					"cFullCode").toString(), map.get("iBalanceDir").toString(),
					null);
			accparam.add(parameter); // 这里只加了第一个科目
		}
		// COLNUM after the code makes a range and OR starts assistant items; with anything else,
		// the rows already found are returned.
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
		case COLNUM:
		case OR:

			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case COLNUM:
				String colnumImage = jj_consume_token(COLNUM).image;
				// The COLNUM image without its first character is the end code; for example, a
				// 5-character image leaves its last 4.
				String endCode = colnumImage.substring(1);
				// 科目区间
				accparam.clear();
				StringBuilder metaSql = new StringBuilder();
				metaSql.append("select cCode,cFullCode,iBalanceDir");
				metaSql.append(" from GL_Account ");
				// Takes codes from the start code to the end code inclusive, but only at the start
				// code's iLevel. The clear above discards the rows from the single-code query.
				metaSql.append(" where cCode>='").append(quoteLiteral(sAcctcode)).append(
						"' and cCode<='").append(quoteLiteral(endCode)).append(
						"' and iLevel=( select iLevel from GL_Account where cCode='")
						.append(quoteLiteral(sAcctcode)).append("')");
				List<Map<String, Object>> newList = ds.getListResult(metaSql
						.toString(), null);
				if (newList == null || newList.isEmpty()) {
					throw new CodeException("re.noaccount", new String[0]);
				}
				for (Map<String, Object> map : newList) {
					parameter = new AccountParam(map.get("cCode").toString(),
							map.get("cFullCode").toString(), map.get(
									"iBalanceDir").toString(), null);
					accparam.add(parameter);
				}
				return accparam;
			case OR:
				// Each OR brings one assistant item, and the loop ends at the first following
				// token that is not OR.
				do {
					jj_consume_token(OR);
					assistItem = assistant();
					assist.add(assistItem);
					switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case OR:
						break;
					default:
						jj_la1[1] = jj_gen;
						// The items go only onto the first row of the single-code query, and the
						// list is cut down to that row.
						AccountParam acctparam = (AccountParam) accparam.get(0);
						acctparam.setAssiparam(assist);
						accparam.clear();
						accparam.add(acctparam); // 这里只加了第一个科目
						return accparam;
					}
				} while (true);
			default:
				jj_la1[2] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		default:
			jj_la1[3] = jj_gen;
		}
		return accparam;
	}

	/**
	 * Returns the images of two CHINESE tokens that are separated by a comma, in input order.
	 */
	public final ArrayList case1() throws ParseException {
		ArrayList valuePair = new ArrayList();
		String value = null;
		value = jj_consume_token(CHINESE).image;
		valuePair.add(value);
		value = null;
		jj_consume_token(COMMA);
		value = jj_consume_token(CHINESE).image;
		valuePair.add(value);
		return valuePair;
	}

	/**
	 * Returns the images of two DOUBLE tokens that are separated by a comma, in input order.
	 */
	public final ArrayList case2() throws ParseException {
		ArrayList valuePair = new ArrayList();
		String value = null;
		value = jj_consume_token(DOUBLE).image;
		valuePair.add(value);
		value = null;
		jj_consume_token(COMMA);
		value = jj_consume_token(DOUBLE).image;
		valuePair.add(value);
		return valuePair;

	}

	/**
	 * Parses name@code, which may be followed by a colon or by a COLNUM end code.
	 */
	public final AssistantParam assistant() throws ParseException {
		String sParaLabel = new String();
		ArrayList paramAcc = null;
		AssistantParam assparam = new AssistantParam();
		String sParaName = jj_consume_token(CHINESE).image;
		jj_consume_token(AT);
		Token sParaCode = jj_consume_token(CHINESE);
		// Without a suffix, the code is passed as both the second and the third argument.
		assparam = new AssistantParam(sParaName, sParaCode.image,
				sParaCode.image);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
		case COLON:
			jj_consume_token(COLON);
			// A colon replaces the item with the two-argument form.
			assparam = new AssistantParam(sParaName, sParaCode.image);
			break;
		default:
			jj_la1[5] = jj_gen;
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case COLNUM:
				String colnumImage = jj_consume_token(COLNUM).image;
				// Same trimming as in firstParam: the image minus its first character becomes the
				// third argument.
				String endCode = colnumImage.substring(1);
				assparam = new AssistantParam(sParaName, sParaCode.image,
						endCode);
				break;
			default:
				jj_la1[4] = jj_gen;
			}
		}
		return assparam;
	}

	/**
	 * Doubles every single quote so that it appears as a quote character inside the '...' SQL
	 * literal; null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each entry is a bit mask for one of the six choice points, where bit k set means token kind
	 * k is accepted there.
	 */
	private static void jj_la1_0() {
		jj_la1_0 = (new int[] { 2064, 512, 544, 544, 32, 256 });
	}

	public AcctParser(InputStream stream) {
		this(stream, null);
	}

	/**
	 * An unsupported encoding name is rethrown unchecked. The rest resets the cursor, so that no
	 * choice point counts as failed.
	 */
	public AcctParser(InputStream stream, String encoding) {
		jj_expentries = new Vector();
		jj_kind = -1;
		try {
			jj_input_stream = new JavaCharStream(stream, encoding, 1, 1);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		token_source = new AcctParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(InputStream stream) {
		ReInit(stream, null);
	}

	/**
	 * Reuses the existing stream and token manager on new input and clears all parse state.
	 */
	public void ReInit(InputStream stream, String encoding) {
		try {
			jj_input_stream.ReInit(stream, encoding, 1, 1);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	public AcctParser(Reader stream) {
		jj_expentries = new Vector();
		jj_kind = -1;
		jj_input_stream = new JavaCharStream(stream, 1, 1);
		token_source = new AcctParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(Reader stream) {
		jj_input_stream.ReInit(stream, 1, 1);
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	/**
	 * Leaves jj_input_stream unset and reads tokens only from tm.
	 */
	public AcctParser(AcctParserTokenManager tm) {
		jj_expentries = new Vector();
		jj_kind = -1;
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	public void ReInit(AcctParserTokenManager tm) {
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 6; i++)
			jj_la1[i] = -1;

	}

	/**
	 * On a match, advances and bumps jj_gen. On a mismatch, restores the previous token and
	 * records the expected kind so the exception can name it.
	 */
	private final Token jj_consume_token(int kind) throws ParseException {
		Token oldToken;
		if ((oldToken = token).next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		if (token.kind == kind) {
			jj_gen++;
			return token;
		} else {
			token = oldToken;
			jj_kind = kind;
			throw generateParseException();
		}
	}

	/**
	 * Advances one token with no kind check.
	 */
	public final Token getNextToken() {
		if (token.next != null)
			token = token.next;
		else
			token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		jj_gen++;
		return token;
	}

	/**
	 * Looks ahead without moving token; index 0 returns the current token, and index 1 returns the
	 * next one.
	 */
	public final Token getToken(int index) {
		Token t = token;
		for (int i = 0; i < index; i++) {
			if (t.next != null)
				t = t.next;
			else
				t = t.next = token_source.getNextToken();
		}

		return t;
	}

	/**
	 * Fetches the next token if needed and caches its kind in jj_ntk until the next consume.
	 */
	private final int jj_ntk() {
		if ((jj_nt = token.next) == null)
			return (jj_ntk = (token.next = token_source.getNextToken()).kind);
		else
			return (jj_ntk = jj_nt.kind);
	}

	public ParseException generateParseException() {
		jj_expentries.removeAllElements();
		// Has one slot for each of the 16 kinds, from 0 to 15, to match tokenImage.
		boolean la1tokens[] = new boolean[16];
		if (jj_kind >= 0) {
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}
		// Only choice points that failed at the current generation add their masks, so choices
		// made earlier are ignored.
		for (int i = 0; i < 6; i++) {
			if (jj_la1[i] != jj_gen)
				continue;
			for (int j = 0; j < 32; j++)
				if ((jj_la1_0[i] & 1 << j) != 0)
					la1tokens[j] = true;

		}

		for (int i = 0; i < 16; i++)
			if (la1tokens[i]) {
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.addElement(jj_expentry);
			}

		int exptokseq[][] = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++)
			exptokseq[i] = (int[]) jj_expentries.elementAt(i);

		// Each expected kind becomes its own single-element sequence.
		return new ParseException(token, exptokseq, tokenImage);
	}

	/**
	 * Both bodies are empty, so calling them has no effect.
	 */
	public final void enable_tracing() {}

	public final void disable_tracing() {}

	public AcctParserTokenManager token_source;
	JavaCharStream jj_input_stream;
	/**
	 * The last consumed token; before any parsing it is a blank Token whose next link starts the
	 * chain.
	 */
	public Token token;
	public Token jj_nt;
	/**
	 * -1 means the next kind has not been peeked yet.
	 */
	private int jj_ntk;
	/**
	 * Counts consumed tokens, and jj_la1 entries are compared against it.
	 */
	private int jj_gen;
	private final int jj_la1[] = new int[6];
	private static int jj_la1_0[];
	/**
	 * The expected kind of the last failed consume, or -1.
	 */
	private int jj_kind;
	private int jj_expentry[];

	static {
		// Fills the mask table once, when the class loads.
		jj_la1_0();
	}

}
