/*
 * Converts an HTML fragment to plain text with Android's Html.fromHtml.
 */
package com.valvoro.util;

import android.text.Html;

/**
 * HTML转为纯文本
 */
public class Html2Text {

	public String html2Text(String html) {
		return Html.fromHtml(html).toString();
	}
}
