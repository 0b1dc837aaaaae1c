package com.zalmevel.platform.util;

import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import weaver.fw.com.WeaverApplication;

/**
 * 服务器开启禁止截屏(and_no_screenshot)时，让PopupWindow也不能被截屏/录屏：
 * 代理PopupWindow内部的WindowManager，添加窗口时加上FLAG_SECURE。须在show之前调用。
 */
public class PopNoRecordProxy {
	private static PopNoRecordProxy instance;

	public static synchronized PopNoRecordProxy instance() {
		if (instance == null) {
			instance = new PopNoRecordProxy();
		}
		return instance;
	}

	public void noScreenRecord(PopupWindow popupWindow) {
		if (popupWindow == null || WeaverApplication.config == null || !WeaverApplication.config.and_no_screenshot) {
			return;
		}
		try {
			Field field = PopupWindow.class.getDeclaredField("mWindowManager");
			field.setAccessible(true);
			final WindowManager windowManager = (WindowManager) field.get(popupWindow);
			if (windowManager == null || Proxy.isProxyClass(windowManager.getClass())) {
				return;
			}
			Object proxy = Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class[] { WindowManager.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (args != null && args.length == 2 && args[1] instanceof WindowManager.LayoutParams
									&& ("addView".equals(method.getName()) || "updateViewLayout".equals(method.getName()))) {
								((WindowManager.LayoutParams) args[1]).flags |= WindowManager.LayoutParams.FLAG_SECURE;
							}
							try {
								return method.invoke(windowManager, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					});
			field.set(popupWindow, proxy);
		} catch (Exception e) {
			LogUtils.showErrorLog("PopNoRecordProxy", "noScreenRecord failed: " + e);
		}
	}
}
