package com.dorrorio.swd.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：提交前对密码加密（AES/ECB/PKCS5Padding，结果为 Base64 文本）
 */
public class AES {

	/** 默认密钥（16 字节） */
	private static final String DEFAULT_KEY = "swdPasswordKey16";

	/**
	 * 加密
	 * @param text 明文
	 * @param key 密钥，为 null 时使用默认密钥
	 * @return Base64 密文，失败时返回 null
	 */
	public static String encryptECB(String text, String key) {
		try {
			if (key == null) {
				key = DEFAULT_KEY;
			}
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
