/*
 * Token kind numbers for the voucher formula parser. tokenImage gives each kind's display text at
 * the same index, and index 1 holds a space token that has no named constant.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.voucheracct;

public interface VoucherAcctParserConstants {

  int EOF = 0;
  int OPEN_PAR = 2;
  int CLOSE_PAR = 3;
  int CHINESE = 4;
  int COLNUM = 5;
  int STRNUM = 6;
  int COLON = 7;
  int OR = 8;
  int AT = 9;
  int DOUBLE = 10;
  int DOT = 11;
  int BOOLEAN = 12;
  int COMMA = 13;
  int EOL = 14;
  int QUOTATIONMARK = 15;

  int DEFAULT = 0;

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
    "<BOOLEAN>",
    "\",\"",
    "<EOL>",
    "\"\\\"\"",
  };

}
