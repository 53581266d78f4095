/*
 * Token kind numbers for the formula lexer and parser. tokenImage is indexed by kind and gives the
 * text used to display a token.
 */
package com.meltavan.a6.finance.business.formula.cal;

public interface SPLParserConstants {

	int EOF = 0;
	int CELL = 40;
	int MAX = 23;
	int MIN = 24;
	int CONTINUECELL = 41;
	int TEXT = 35;
	/**
	 * POSITIVE and NEGATIVE are the kinds of the "+" and "-" literals, entries 7 and 6 in
	 * tokenImage.
	 */
	int POSITIVE = 7;
	int DATE = 34;
	int LETTER = 36;
	int ACCTOPPIND = 17;
	int INDICATOR = 18;
	int ACCTWORKSHEET = 12;
	int ROUND = 26;
	int ORTOKEN = 9;
	int ACCTIND = 14;
	int CASE = 20;
	int SUM = 22;
	int AVG = 25;
	int IF = 10;
	int INTEGER = 33;
	int CHARACTERS = 43;
	int CE = 11;
	int NEGATIVE = 6;
	int ACCT = 19;
	int ABS = 21;
	int ANDTOKEN = 8;
	int FALSE = 32;
	int CHARACTER = 42;
	int CURCOMPANY = 15;
	int FLAG = 39;
	int OPPCOMPANY = 16;
	int ACCTREPORT = 13;
	int END = 29;
	int ELSE = 30;
	int DIGIT = 38;
	int WHEN = 27;
	int THEN = 28;
	int TRUE = 31;
	int ITEM = 37;
	/**
	 * In JavaCC-style constants, DEFAULT names lexical state 0, which is numbered separately from
	 * token kinds, so its equality with EOF does not clash.
	 */
	int DEFAULT = 0;
	/**
	 * Entry i is the display form for kind i, with quoted text for fixed literals and
	 * angle-bracketed names for pattern tokens. Entries 1 to 5 are the whitespace characters, and
	 * the entries after CHARACTERS (43) are the comparison, arithmetic and punctuation operators,
	 * none of which has a named constant here.
	 */
	String[] tokenImage = {
			"<EOF>",
			"\" \"",
			"\"\\t\"",
			"\"\\n\"",
			"\"\\r\"",
			"\"\\f\"",
			"\"-\"",
			"\"+\"",
			"<ANDTOKEN>",
			"<ORTOKEN>",
			"<IF>",
			"<CE>",
			"<ACCTWORKSHEET>",
			"<ACCTREPORT>",
			"<ACCTIND>",
			"<CURCOMPANY>",
			"<OPPCOMPANY>",
			"<ACCTOPPIND>",
			"<INDICATOR>",
			"<ACCT>",
			"<CASE>",
			"<ABS>",
			"<SUM>",
			"<MAX>",
			"<MIN>",
			"<AVG>",
			"<ROUND>",
			"<WHEN>",
			"<THEN>",
			"<END>",
			"<ELSE>",
			"<TRUE>",
			"<FALSE>",
			"<INTEGER>",
			"<DATE>",
			"<TEXT>",
			"<LETTER>",
			"<ITEM>",
			"<DIGIT>",
			"<FLAG>",
			"<CELL>",
			"<CONTINUECELL>",
			"<CHARACTER>",
			"<CHARACTERS>",
			"\"=\"",
			"\"!=\"",
			"\"<\"",
			"\">\"",
			"\"<=\"",
			"\">=\"",
			"\"*\"",
			"\"/\"",
			"\"%\"",
			"\"!\"",
			"\"(\"",
			"\")\"",
			"\",\"", };
}
