/*
 * Token kind numbers used by AcctParser, plus tokenImage, whose entry k is the display text for
 * kind k; generateParseException passes it to ParseException.
 */
package com.meltavan.u3.finance.re.formula.acct;

public interface AcctParserConstants {

	int EOF = 0;
	int OPEN_PAR = 2;
	int CLOSE_PAR = 3;
	int CHINESE = 4;
	int COLNUM = 5;
	int STRING = 6;
	int STRNUM = 7;
	int COLON = 8;
	int OR = 9;
	int AT = 10;
	int DOUBLE = 11;
	int DOT = 12;
	int COMMA = 13;
	int EOL = 14;
	int QUOTATIONMARK = 15;
	int DEFAULT = 0;
	String tokenImage[] = { "<EOF>", "\" \"", "\"(\"", "\")\"", "<CHINESE>",
			"<COLNUM>", "<STRING>", "<STRNUM>", "\":\"", "\"|\"", "\"@\"",
			"<DOUBLE>", "\".\"", "\",\"", "<EOL>", "\"\\\"\"" };

}
