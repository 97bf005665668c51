package com.dorrorio.swd.activity.goods;

import android.widget.PopupWindow;

/**
 * 输入密码弹窗
 * @File EnterPasswd.java
 */
public class EnterPasswd extends PopupWindow {
}
