/*
 * Contrast service contract: contrast takes parameters, a left-hand Eso and a right-hand source
 * map and reports success as a boolean, while checkBank and checkCorp each test an Eso against a
 * named table.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.platform.db.Eso;

import java.util.Map;

/**
 * IContrast .
 *			核对接口
 */
public interface IContrast extends IService {
    public boolean contrast(Eso params, Eso tbleft, Map<String, Object> tbrightsrc);

    public boolean checkBank(Eso eso, String tablename);

    public boolean checkCorp(Eso eso, String tablename);

    public void canelContrast(Map<String, String> paramMap);
}
