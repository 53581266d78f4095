/*
 * Reads up to 5000 lines of a text log into a StringBuffer, and checks whether a file exists. The
 * path and file name are joined by plain concatenation, so path must end with a separator.
 */
package com.meltavan.a6.ftc.invoice.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtils {
    public static StringBuffer readFile(String path,String fileName){
        File file = new File(path);
        // If the file is missing, the reader's exception is caught and an empty buffer is
        // returned.
        if (file.exists() == false)           //如果目录不存在,创建
            file.mkdirs();
        StringBuffer rtn = new StringBuffer();
        BufferedReader input =null;
        try {

            input = new BufferedReader(new FileReader(path+fileName));
            String line;
            int i=0;
            // readLine runs before the i<5000 test, so when 5000 lines are already stored, the
            // next line is read but not appended.
            while((line = input.readLine()) != null && i<5000){
                rtn.append(line+"\r\n");
                i++;
            }
            // line is non-null only when the file has more than 5000 lines; that case appends the
            // truncation notice.
            if(line!=null){
            	rtn.append("......由于日志文件大小限制,日志信息未能显示完整，请下载日志文件查看......"+"\r\n");
            }
        }catch(Exception e){
            System.out.println("读取文件失败!");
            e.printStackTrace();
        }finally {
            try {
                input.close();
            } catch (Exception e) {
                System.out.println("关闭BufferedReader失败！");
                e.printStackTrace();
            }
        }
        return rtn;
    }

    public static boolean isExist(String path,String fileName)  {
        File file = new File(path+fileName);
        return file.exists();
    }
}
