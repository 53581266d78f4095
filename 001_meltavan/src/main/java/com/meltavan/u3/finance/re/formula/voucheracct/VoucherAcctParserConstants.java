/*
 * Numbers each token kind that the parser and the lexer share. tokenImage gives the display text
 * for each kind, indexed by that number, for parse error messages. DEFAULT is the lexical state.
 */
package com.meltavan.u3.finance.re.formula.voucheracct;

public interface VoucherAcctParserConstants
{

	int EOF = 0;
	int OR = 8;
	int CLOSE_PAR = 3;
	int COMMA = 13;
	int BOOLEAN = 12;
	int EOL = 14;
	int DEFAULT = 0;
	int STRNUM = 6;
	int AT = 9;
	int CHINESE = 4;
	int QUOTATIONMARK = 15;
	int COLNUM = 5;
	int COLON = 7;
	int DOUBLE = 10;
	int DOT = 11;
	int OPEN_PAR = 2;
	String tokenImage[] =
	{ "<EOF>", "\" \"", "\"(\"", "\")\"", "<CHINESE>", "<COLNUM>", "<STRNUM>", "\":\"", "\"|\"", "\"@\"",
			"<DOUBLE>", "\".\"", "<BOOLEAN>", "\",\"", "<EOL>", "\"\\\"\"" };
}
