/*
 * Hook that resolves one SQL placeholder into values appended to a caller's list.
 */
package com.meltavan.a6.ftc.tr.formula;

import java.util.List;
import java.util.Map;

public interface IBeforeTransfer {

    void doBeforeTransfer(String pattern, Map param, List<Object> result);

}
