/*
 * Small string helpers: reading an InputStream fully into text, masking a range of a string with a
 * repeated symbol, and a null-or-empty test.
 */
package com.dorrorio.swd.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * 根据输入流得到字符串
	 * 
	 * @param is
	 * @param charset
	 *            字符集
	 */
	public static String isToString(InputStream is, String charset) {
		// Returns null for a null stream or when a read fails, and a null or empty charset falls
		// back to UTF-8. Closing the stream is left to the caller.
		String result = null;
		String defaultCharset = "UTF-8";
		if (is != null) {
			if (charset == null || charset.equals("")) {
				charset = defaultCharset;
			}
			try {
				byte[] b = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = is.read(b)) != -1) {
					baos.write(b, 0, len);
				}
				// Bytes are decoded only after the whole stream is read, so a multi-byte character
				// split across two 1 KB chunks still decodes correctly.
				result = baos.toString(charset);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 字符串替换 例如：strReplace("abcdefghijk", 3, 7, "*")结果为
	 * abc****hijk
	 * 
	 * @param targetString
	 * @param startPosition
	 * @param endPosition
	 * @param strStyle
	 * 
	 */
	public static String strReplace(String targetString, int startPosition,
			int endPosition, String strStyle) {
		// Masks the characters from startPosition up to, but not including, endPosition by
		// repeating strStyle once per character. With 'abcdefghijk', 3 and 7, the four characters
		// defg become ****. Positions out of range throw StringIndexOutOfBoundsException.
		String result = targetString.substring(startPosition, endPosition);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length(); i++) {
			sb.append(strStyle);
		}
		return targetString.substring(0, startPosition) + sb.toString()
				+ targetString.substring(endPosition);
	}
	
	/**
	 * 判断字符串是否为空
	 */
	public static boolean idEmpty(String id){
		return id == null || id.length() <= 0;
	}

}
