/*
 * Stand-in for the import framework's hook (the framework is not here): the importer hands it each
 * row read from the import file, to check or complete before the row is written.
 */
package com.meltavan.importer.abstracts;

import java.util.Map;

import com.meltavan.importer.common.BizException;

public interface DataAppendable {
    void appendData(Map data) throws BizException;
}
