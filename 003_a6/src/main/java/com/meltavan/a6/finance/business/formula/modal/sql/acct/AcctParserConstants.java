package com.meltavan.a6.finance.business.formula.modal.sql.acct;

/**
 * Token kind ids index into tokenImage, so ids and array order must stay in step. For example,
 * tokenImage[COLON] is "\":\"". Index 1, the space literal, has no named constant. DEFAULT is a
 * lexical state, not a token kind, despite sharing 0 with EOF.
 */
public interface AcctParserConstants {

    /**
     * End of File.
     */
    int EOF = 0;
    /**
     * RegularExpression Id.
     */
    int OPEN_PAR = 2;
    /**
     * RegularExpression Id.
     */
    int CLOSE_PAR = 3;
    /**
     * RegularExpression Id.
     */
    int CHINESE = 4;
    /**
     * RegularExpression Id.
     */
    int COLNUM = 5;
    /**
     * RegularExpression Id.
     */
    int STRNUM = 6;
    /**
     * RegularExpression Id.
     */
    int COLON = 7;
    /**
     * RegularExpression Id.
     */
    int OR = 8;
    /**
     * RegularExpression Id.
     */
    int AT = 9;
    /**
     * RegularExpression Id.
     */
    int DOUBLE = 10;
    /**
     * RegularExpression Id.
     */
    int DOT = 11;
    /**
     * RegularExpression Id.
     */
    int COMMA = 12;
    /**
     * RegularExpression Id.
     */
    int EOL = 13;
    /**
     * Last token kind. Its image is the escaped double quote at tokenImage[14].
     */
    int QUOTATIONMARK = 14;

    /**
     * Lexical state.
     */
    int DEFAULT = 0;

    /**
     * Literal token values.
     */
    String[] tokenImage = {
            "<EOF>",
            "\" \"",
            "\"(\"",
            "\")\"",
            "<CHINESE>",
            "<COLNUM>",
            "<STRNUM>",
            "\":\"",
            "\"|\"",
            "\"@\"",
            "<DOUBLE>",
            "\".\"",
            "\",\"",
            "<EOL>",
            "\"\\\"\"",
    };
}
