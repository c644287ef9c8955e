package com.altavik.app.banyuereading.tools;

import android.widget.PopupWindow;

/**
 * 筛选弹窗（借阅记录页在离开时关闭它）
 */
public class ScreenCustomerPopup extends PopupWindow {
}
