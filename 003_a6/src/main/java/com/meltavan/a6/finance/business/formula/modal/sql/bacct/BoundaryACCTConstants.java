/*
 * Numbers each token kind of an ACCT formula lexer, and tokenImage gives each kind's printable
 * form at the matching index.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.bacct;

public interface BoundaryACCTConstants {
    int EOF = 0;
    int CHINESE = 4;
    int COLNUM = 5;
    int STRNUM = 6;
    int COLON = 7;
    int OR = 8;
    int AT = 9;
    int DOUBLE = 10;
    int DOT = 11;
    int COMMA = 12;
    int EOL = 13;
    int QUOTATIONMARK = 14;
    int OPEN_PAR = 2;
    int CLOSE_PAR = 3;
    int DEFAULT = 0;
    /**
     * Index equals kind, e.g. tokenImage[7] is the colon; index 1, a space, has no named constant.
     */
    String[] tokenImage = new String[]{"<EOF>", "\" \"", "\"(\"", "\")\"", "<CHINESE>", "<COLNUM>", "<STRNUM>", "\":\"", "\"|\"", "\"@\"", "<DOUBLE>", "\".\"", "\",\"", "<EOL>", "\"\\\"\""};
}
