/*
 * 文件工具: 建目录、复制文件、把目录树压缩成 zip、递归删除; 各方法之间无共享状态. 流都在 finally 中关闭, 私有的 copy 按缓冲区搬运字节, 被 copyOneFile 和
 * zip 共用.
 */
package com.meltavan.a6.ftc.invoice.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具: 建目录、复制文件、压缩目录、删除目录
 */
public class FileUtil {

	/** 建目录(含上级目录), 已有时不动 */
	public static void makeDir(String path) {
		File dir = new File(path);
		// 目录已存在时直接返回, 不重复创建.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 复制一个文件, 目标已有时覆盖 */
	public static void copyOneFile(String srcFile, String dstFile) throws IOException {
		InputStream in = new FileInputStream(srcFile);
		// 嵌套 try: 即使打开目标文件失败, 源文件流也会在外层 finally 中关闭.
		try {
			OutputStream out = new FileOutputStream(dstFile);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 把目录下的文件(含子目录)压缩成 zipName, 条目名为相对该目录的路径 */
	public static void zip(String dirPath, String zipName) throws IOException {
		// zip 文件在遍历之前就已创建, 条目路径从空前缀开始.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipName));
		try {
			addToZip(zos, new File(dirPath), "");
		} finally {
			zos.close();
		}
	}

	private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles 在 dir 不是目录或读取失败时返回 null, 这时不写任何条目.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// 目录条目以 "/" 结尾并立即关闭, 子项的前缀会接上它; 例如 a/b.txt 会得到 "a/" 和 "a/b.txt" 两个条目.
				zos.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zos.closeEntry();
				addToZip(zos, f, prefix + f.getName() + "/");
			} else {
				zos.putNextEntry(new ZipEntry(prefix + f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					// 文件内容写入当前条目; copy 不关闭 zos, 所以后续条目还能继续写入.
					copy(in, zos);
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		}
	}

	/** 删除文件或整个目录树 */
	public static void removeFile(File file) {
		// 先递归删除子项, 因为非空目录本身删不掉; 对普通文件 listFiles 返回 null, 于是直接删除.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				removeFile(f);
			}
		}
		file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// 每次只写出实际读到的 n 个字节; 两个流都不在这里关闭, 由调用方负责.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
