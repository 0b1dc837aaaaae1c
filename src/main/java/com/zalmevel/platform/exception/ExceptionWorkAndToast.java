/*
 * Turns an exception into a toast: a 42001 code in the message from a BaseActivity also logs the
 * user out, network exceptions show the localized net_error text, and anything else shows the raw
 * message.
 */
package com.zalmevel.platform.exception;

import android.content.Context;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import weaver.fw.com.util.LanguageUtil;

public class ExceptionWorkAndToast {

	public static void ExceptionToast(Context context,Exception e) {
		try {
            String msg = e.getMessage();
            if(context instanceof BaseActivity){
                // The message is split on ':' and getStringFromArray is asked for position 1, so a
                // message shaped like "x:42001" is what triggers the logout branch.
                String result = ActivityUtil.getStringFromArray(msg.split(":"), 1);
                if("42001".equals(result)){
                    ActivityUtil.DisplayToast(context, msg);
                    ((BaseActivity)context).logOUt();
                    return;
                }
            }

            if((e instanceof UnknownHostException)  || (e instanceof TimeOutException) || (e instanceof SocketTimeoutException) || (e instanceof ConnectException)){
                ActivityUtil.DisplayToast(context,  LanguageUtil.getText(context,"net_error"));
            } else{
                ActivityUtil.DisplayToast(context, msg);
            }
		} catch (Exception e1) {
			e1.printStackTrace();
			ActivityUtil.DisplayToast(context, LanguageUtil.getText(context,"net_error"));
		}

	}
}
