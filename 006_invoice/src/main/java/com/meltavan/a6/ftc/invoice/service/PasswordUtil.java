/*
 * 把开票证书密码做可逆的 AES 加密并用 Base64 编码, 用于存入选项, 解密时再还原. encrypt 与 decrypt 共用同一把固定密钥和同一个 crypt 方法,
 * 只差密码模式.
 */
package com.meltavan.a6.ftc.invoice.service;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 开票证书密码的加密、解密(可逆), 密码以密文存在选项 A6_TAX_Kp_CertPWD 中: AES 加密后 Base64 编码
 */
public class PasswordUtil {

	/**
	 * 密钥为 16 个 UTF-8 字节, 所以用的是 AES-128.
	 */
	private static final byte[] KEY = "ftc.invoice.cert".getBytes(StandardCharsets.UTF_8);

	/** 加密; null 仍为 null */
	public static String encrypt(String pwd) {
		if (pwd == null) {
			return null;
		}
		byte[] bytes = crypt(Cipher.ENCRYPT_MODE, pwd.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** 解密 encrypt 的结果; null 仍为 null */
	public static String decrypt(String pwd) {
		if (pwd == null) {
			return null;
		}
		// 解码前先 trim, 可以容忍存储值两端的空白; Base64 格式不对时, 在进入 crypt 之前就抛出 IllegalArgumentException.
		byte[] bytes = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(pwd.trim()));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			// 每次调用都新建 Cipher, 因为 Cipher 实例不能在线程间共用.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// 受检异常(例如密文长度错误、填充错误)统一包装为非受检异常, 并保留原因.
			throw new IllegalStateException("证书密码加解密失败: " + e.getMessage(), e);
		}
	}
}
