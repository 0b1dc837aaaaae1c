/*
 * Screen shown while a PC session is logged in. It can log that PC session out and turn mobile
 * push on or off. Both actions go through XmppClient and only change local state in their success
 * callbacks. Push state is kept in shared preferences under "pushStatus" ("1" on, "0" off),
 * written to the "push_Status" file, and copied into pushDialogtag, which is true when push is
 * off. Leaving with the back button or the back key posts OnPCLoginMessageEvent("true"). A
 * successful PC logout posts "false" and closes the screen.
 */
package com.talrilia.imkit.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.widget.LeftArrowView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ShowPCLoginMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_mobile_push_tip;

    /**
     * These ints are sent to the server as the strings "1" and "0" and checked again in the
     * success callback.
     */
    private static final int ALL_OPEN_APP_PUSH = 1;
    private static final int CLOSE_APP_PUSH = 0;
    /**
     * Shared preferences taken from RongContext in initView, where the "pushStatus" key is read
     * and later written.
     */
    private SharedPreferences mPref;
    private ImageView iv_pc;
    private ImageView iv_click_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_login_msgservice);
        initView();
    }

    private void initView() {
        setStatusBarColorBg(getResources().getColor(R.color.grey4));
        findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.grey4));

        TextView tv_closepc_push = (TextView) findViewById(R.id.tv_closepc_push);
        tv_closepc_push.setText(LanguageUtil.getText(this, "off_pc_e_message"));
        tv_closepc_push.setOnClickListener(this);

        TextView tv_pc_tip = (TextView) findViewById(R.id.tv_pc_tip);
        tv_pc_tip.setText(LanguageUtil.getText(this, "pc_login_has_notify"));

        this.findViewById(R.id.iv_back).setOnClickListener(this);
        ((LeftArrowView) this.findViewById(R.id.back_image)).setColor("#2196F3");
        ((TextView) this.findViewById(R.id.back_text)).setTextColor(getResources().getColor(R.color.blue));

        iv_pc = (ImageView) findViewById(R.id.iv_pc);
        iv_click_open = (ImageView) findViewById(R.id.iv_click_open);
        iv_click_open.setOnClickListener(this);
        tv_mobile_push_tip = (TextView) findViewById(R.id.tv_mobile_push_tip);

        mPref = RongContext.getInstance().sharedPreferences;
        // "1" means push is on: open icons, and the dialog offers to close. Any other non-empty
        // value means off. An empty value sets the flag to off but leaves the layout's own icons.
        String pushStatus = mPref.getString("pushStatus", "");
        if (StringUtil.isNotEmpty(pushStatus)) {
            if ("1".equals(pushStatus)) {
                pushDialogtag = false;
                setNotifyViewIcon(true);
            } else {
                pushDialogtag = true;
                setNotifyViewIcon(false);
            }
        } else {
            pushDialogtag = true;
        }
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.iv_back) {
            // Posts "true" when leaving without logging out the PC; onBackPressed posts the same.
            RongContext.getInstance().getEventBus().post(new Event.OnPCLoginMessageEvent("true"));
            finish();
        } else if (viewid == R.id.tv_closepc_push) {
            IosDialog iosDialog = new IosDialog(this).builder();
            iosDialog.setCanceledOnTouchOutside(true);
            List<SheetItem> lists = new ArrayList<>();
            // Two sheet items. Only the one built with 2 triggers an action in the callback below;
            // tapping the other does nothing.
            SheetItem sheetItem = new SheetItem(LanguageUtil.getText(this, "exit_e_message"), "#808080", 1);
            SheetItem sheetItem2 = new SheetItem(LanguageUtil.getText(this, "is_exit"), "#ffff0000", 2);
            lists.add(sheetItem);
            lists.add(sheetItem2);

            iosDialog.setSheetItems(lists, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int position) {

                    // On success the activity posts "false" and finishes. On failure nothing
                    // happens, and the screen stays open with no message.
                    if (position == 2) {
                        XmppClient.getInstance().setPCloginstatus("close", new OnMessageSendStatueCallBack() {
                            @Override
                            public void onScuccess(String type, Object data) {
                                RongContext.getInstance().getEventBus().post(new Event.OnPCLoginMessageEvent("false"));
                                finish();
                            }

                            @Override
                            public void onFailed(String type, Object data) {

                            }
                        });
                    }
                }
            });
            iosDialog.show();
        } else if (viewid == R.id.iv_click_open) {
            createShowDialog();
        }
    }

    /**
     * True means push is off or unknown, so the dialog offers to turn it on. It is assigned in
     * initView before any click can read it.
     */
    private boolean pushDialogtag = false;

    private void createShowDialog() {
        // Skips showing a dialog on a destroyed activity, since there would be no window to show
        // it in.
        if (ActivityUtil.isActivityDestory(this)) {
            return;
        }
        IosDialog iosDialog = new IosDialog(this).builder();
        iosDialog.setCanceledOnTouchOutside(true);
        List<SheetItem> lists = new ArrayList<>();
        // Only one option is offered, chosen by the current state. Its code, 2 or 4, picks which
        // setting setapppush sends.
        if (pushDialogtag) {
            lists.add(new SheetItem(LanguageUtil.getText(this, "open_mobile_notify"), "#ffff0000", 2));
        } else {
            lists.add(new SheetItem(LanguageUtil.getText(this, "close_mobile_notify"), "#ffff0000", 4));
        }

        iosDialog.setSheetItems(lists, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                if (position == 2) {
                    setapppush(ALL_OPEN_APP_PUSH);
                } else if (position == 4) {
                    setapppush(CLOSE_APP_PUSH);
                }
            }
        });
        iosDialog.show();
    }

    /**
     * true shows the "push on" icons and tip text; false shows the "push off" ones.
     */
    private void setNotifyViewIcon(boolean is_un_close) {
        if (is_un_close) {
            iv_click_open.setImageResource(R.drawable.open_mobile_push);
            iv_pc.setImageResource(R.drawable.computer_open_icon);
            tv_mobile_push_tip.setText(LanguageUtil.getText(this, "mobile_notify_isopen"));
        } else {
            iv_click_open.setImageResource(R.drawable.close_mobile_push);
            iv_pc.setImageResource(R.drawable.computer_icon);
            tv_mobile_push_tip.setText(LanguageUtil.getText(this, "mobile_notify_isclose"));
        }
    }

    private void setapppush(final int type) {
        // The type goes out as a decimal string, for example ALL_OPEN_APP_PUSH becomes "1".
        XmppClient.getInstance().setAppMessagePushSetting(type + "", new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object data) {
                String pushStatus = null;
                SharedPreferences.Editor mEdit = mPref.edit();
                // The flag, preferences and file change only after the server confirms. commit
                // writes the preferences at once.
                if (ALL_OPEN_APP_PUSH == type) {
                    pushDialogtag = false;
                    pushStatus = "1";
                    mEdit.putString("pushStatus", "1");
                } else if (type == CLOSE_APP_PUSH) {
                    pushDialogtag = true;
                    pushStatus = "0";
                    mEdit.putString("pushStatus", "0");
                }
                mEdit.commit();
                try {
                    // If the file write fails, the error is printed and the preference change
                    // stays.
                    ObjectToFile.writeObject(pushStatus, "push_Status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Negated because pushDialogtag true means push is off. For example, after
                // CLOSE_APP_PUSH the flag is true, so setNotifyViewIcon(false) shows the closed
                // icons.
                setNotifyViewIcon(!pushDialogtag);
            }

            @Override
            public void onFailed(String s, Object data) {
                // The stored state and icons stay as they were; only a toast reports the failure.
                ActivityUtil.DisplayToast(ShowPCLoginMessageActivity.this, LanguageUtil.getText(ShowPCLoginMessageActivity.this, "cal_failed"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The event is still posted after that, and any
        // exception from posting is printed.
        super.onBackPressed();
        try {
            RongContext.getInstance().getEventBus().post(new Event.OnPCLoginMessageEvent("true"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
