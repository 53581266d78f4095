package com.meltavan.a6.finance.business.ca.model;

/**
 * CashStatement .
 *			现金对账单
 */
public class CashStatement extends Statement {

}
