/*
 * Rewrites source SQL, storing the resulting SQL and arguments in a TransferResult.
 */
package com.meltavan.a6.ftc.tr.formula;

public interface ITransfer {

    void doTransfer(String sourceSql, TransferResult dest);

}
