/*
 * Serializable holder of feature switches and UI settings. Its defaults enable the Openfire module
 * and withdrawal, hide the watermark, turn off forced update and use #017afd as the navigation
 * color.
 */
package com.zalmevel.platform.util;

import android.graphics.Color;

import java.io.Serializable;

public class Config implements Serializable {

    public boolean enable_msg;

    public String msg_token;

    public boolean enable_register_captcha;

    public boolean enable_login_captcha;

    public String watermark;

    public Contacts contacts = new Contacts();

    public boolean isOpenfireModule = true;

    public boolean isShowWaterMark = false;

    public boolean hasWithDraw = true;

    public int navcolor = Color.parseColor("#017afd");

    public boolean forceUpdate = false;

}
