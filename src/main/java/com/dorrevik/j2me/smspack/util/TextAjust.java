/*
 * Computes a string's display width by adding the Font's width for each character; an empty string
 * gives 0.
 */
package com.dorrevik.j2me.smspack.util;

import javax.microedition.lcdui.Font;

/**
 * <p>
 * 文字按设备屏幕显示处理
 * </p>
 * 
 */
public class TextAjust {


	/** 根据字体返回字符串的长度 */
	public static int measureText(String str, Font font) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += font.charWidth(str.charAt(i));
		}
		return len;
	}

}
