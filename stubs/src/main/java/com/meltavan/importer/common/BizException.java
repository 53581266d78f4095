/* Stand-in for the import framework's error (the framework is not here): a row that cannot be imported. */
package com.meltavan.importer.common;

public class BizException extends Exception {
}
