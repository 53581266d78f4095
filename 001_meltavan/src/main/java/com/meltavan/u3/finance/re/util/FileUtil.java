/*
 * File helpers rooted at the web application's real path, which is read once at class load.
 * createFile and deleteFile join that root and the relative path by plain concatenation, and every
 * failure surfaces as BusinessException.
 */
package com.meltavan.u3.finance.re.util;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.exception.BusinessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static final String root = ProductInfo.getWebRealPath();

    public static File createFile(String filePath) {
        File file = new File(root+filePath);
        try {
            // An existing file is returned as is, because createNewFile's false result is not
            // checked.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException("文件创建失败");
        }
        return file;
    }

    public static void deleteFile(String filePath) {
        if(!new File(root + filePath).delete()){
            throw new BusinessException("文件删除失败");
        }
    }

    public static void deleteFileByAbsPath(String absPath) {
        if(!new File(absPath).delete()){
            throw new BusinessException("文件删除失败");
        }
    }


    public static void writeFile(File file, byte[] bs) {
        // The stream opens in overwrite mode and is closed by try-with-resources even when the
        // write fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bs);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("数据写入文件失败");
        }
    }
}
