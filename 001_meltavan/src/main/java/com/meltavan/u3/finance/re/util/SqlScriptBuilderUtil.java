package com.meltavan.u3.finance.re.util;

import com.meltavan.platform.exception.BusinessException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Collects SQL statements into a script file, so that what was done on one database can be run
 * on another.
 */
public class SqlScriptBuilderUtil {

    /**
     * Appends the statement as one line to the script file (UTF-8), which is created when it does
     * not exist yet. Any failure becomes BusinessException.
     */
    public static void buildToFile(String sql, String filePath) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8");
            try {
                writer.write(sql);
                writer.write(System.getProperty("line.separator", "\n"));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException("脚本文件写入失败");
        }
    }
}
