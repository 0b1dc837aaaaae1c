package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.zalmevel.platform.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读取手机通讯录：在后台线程查询，结果（按拼音排序，firstLetter为A~Z或#）回到主线程交给监听
 */
public class GetSysContactHelper {
	/**
	 * 通讯录有变化，需要重新读取
	 */
	public static boolean isDataChanged = false;
	private static ContentObserver contactObserver;
	private static GetSysContactHelper instance;
	private OnGetContactListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnGetContactListener {
		void complte(List<UserInfo> listdata);

		void error();
	}

	public static synchronized GetSysContactHelper getInstance() {
		if (instance == null) {
			instance = new GetSysContactHelper();
		}
		return instance;
	}

	/**
	 * 监听系统通讯录变化（只注册一次）
	 */
	public static synchronized void registerDataChange(Context context) {
		if (contactObserver != null) {
			return;
		}
		contactObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				isDataChanged = true;
			}
		};
		try {
			context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
		} catch (Exception e) {
			LogUtils.showErrorLog("GetSysContactHelper", "registerContentObserver failed: " + e);
			contactObserver = null;
		}
	}

	public GetSysContactHelper setOnGetContactListener(OnGetContactListener listener) {
		this.listener = listener;
		return this;
	}

	public void getSystemContacts(final Activity activity) {
		final OnGetContactListener callback = listener;
		final ContentResolver resolver = activity.getContentResolver();
		new Thread() {
			@Override
			public void run() {
				try {
					final List<UserInfo> list = queryContacts(resolver);
					isDataChanged = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.complte(list);
							}
						}
					});
				} catch (Exception e) {
					LogUtils.showErrorLog("GetSysContactHelper", "read contacts failed: " + e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.error();
							}
						}
					});
				}
			}
		}.start();
	}

	private List<UserInfo> queryContacts(ContentResolver resolver) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				if (StringUtil.isEmpty(number)) {
					continue;
				}
				number = number.replace(" ", "").replace("-", "");
				if (StringUtil.isEmpty(name)) {
					name = number;
				}
				UserInfo userInfo = new UserInfo();
				userInfo.setUsername(name);
				userInfo.setPhoneNumber(number);
				String pinyin = ChineseToPinyinHelper.getInstance().getPinyin(name).toUpperCase();
				userInfo.setPinyin(pinyin);
				String firstLetter = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
				userInfo.setFirstLetter(firstLetter.matches("[A-Z]") ? firstLetter : "#");
				list.add(userInfo);
			}
		} finally {
			cursor.close();
		}
		// 字母在前，#在最后
		Collections.sort(list, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo o1, UserInfo o2) {
				boolean s1 = "#".equals(o1.getFirstLetter());
				boolean s2 = "#".equals(o2.getFirstLetter());
				if (s1 != s2) {
					return s1 ? 1 : -1;
				}
				return o1.getPinyin().compareTo(o2.getPinyin());
			}
		});
		return list;
	}
}
