/*
 * Shows the signed-in user's profile (avatar, name, gender, nickname, email, birthday) from
 * WeaverApplication.config.contacts, and lets the user edit each field through dialogs when
 * config.enable_update_baseinfo is set. Each edit first writes the new value into its TextView.
 * modifyMeg then reads all those TextViews, plus the media_id and sexValue fields, and posts them
 * together to /api/baseuser/update. On success it copies the same values back into config.contacts
 * and writes config to a file. A new avatar goes through the picture selector: onActivityResult
 * uploads the cropped image, stores the returned media_id, refreshes the RongIM user cache and
 * then calls modifyMeg, so the on-screen TextViews are the state shared by every dialog and the
 * update request.
 */
package weaver.fw.com;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.InputListener;
import com.zalmevel.platform.listener.SelectedListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * onClick handles the avatar preview and every editable row; the QR code row uses its own listener
 * set in onCreate.
 */
public class MyMsgSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views hold the values modifyMeg sends, so a hidden row still contributes whatever text
     * it holds (empty if it was never filled) to each update.
     */
    private TextView user_name,email_name,birthday_name,
            nick_name, sex_name,
            tv_title;
    private ImageView ivHeader;
    private RoundText head_text;
    /**
     * Set only by a successful avatar upload in onActivityResult; the locals named media_id in
     * onCreate and onClick shadow it and never assign it, and modifyMeg reads it for the "avatar"
     * parameter.
     */
    private String media_id;
    /**
     * "1" means male and "2" female; it starts as "1" and only becomes "2" when the stored gender
     * is exactly "2" or the user picks female.
     */
    private String sexValue = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_setting);
        View head_layout = findViewById(R.id.head_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The caller must pass a Menu under the "menu" extra: it is dereferenced at once for the
        // header colours and later forwarded to the QR code screen.
        final Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        initHeadLayoutbg(head_layout, tv_title, menu.top_txtcolor, menu.top_bgcolor);

        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        head_text = (RoundText) findViewById(R.id.head_text);

        ivHeader.setOnClickListener(this);
        head_text.setOnClickListener(this);
        findViewById(R.id.user_head).setOnClickListener(this);
        // The stored avatar is a JSON string; with a media_id the image is loaded from the server,
        // otherwise a text avatar is drawn from show_name and show_color, and any parse failure
        // leaves the layout's default views as they are.
        try {
            String str = WeaverApplication.config.contacts.avatar;
            JSONObject jsonObject = new JSONObject(str);
            String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");//media_id
            if(StringUtil.isNotEmpty(media_id)){
                head_text.setVisibility(View.GONE);
                ivHeader.setVisibility(View.VISIBLE);
                String url = server+"/api/media/get?media_id="+media_id;
                GlideUtil.getInstance().loadCicle(this, ivHeader, url, R.drawable.rc_default_portrait);
            }else {
                String show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");//名字
                String show_color =  ActivityUtil.getDataFromJson(jsonObject, "show_color");//背景色

                head_text.setText(show_name);
                head_text.setBackgroundColor(show_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        user_name = (TextView) findViewById(R.id.user_name);
        findViewById(R.id.name_layout).setOnClickListener(this);
        try{
            user_name.setText(WeaverApplication.config.contacts.userName);
        }catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.sex_layout).setOnClickListener(this);
        sex_name = (TextView) findViewById(R.id.sex_name);
        // Any gender value other than "2", including null or a missing contacts object, leaves
        // sexValue at "1", so the label and the value sent to the server always agree.
        try {
            if("2".equals(WeaverApplication.config.contacts.gender)){
                sexValue = "2";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sex_name.setText(("2".equals(WeaverApplication.config.contacts.gender)?"女":"男"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout email_layout =  (RelativeLayout) findViewById(R.id.email_layout);
        email_layout.setOnClickListener(this);
        email_name = (TextView) findViewById(R.id.email_name);
        // The email row is hidden when the stored email is empty or reading it throws; birthday
        // and nickname below follow the same rule.
        try{
            if(TextUtils.isEmpty(WeaverApplication.config.contacts.email)){
                email_layout.setVisibility(View.GONE);
            }else {
                email_layout.setVisibility(View.VISIBLE);
                email_name.setText(WeaverApplication.config.contacts.email);
            }
        }catch (Exception e){
            email_layout.setVisibility(View.GONE);
            e.printStackTrace();
        }

        RelativeLayout birthday_layout =  (RelativeLayout) findViewById(R.id.birthday_layout);
        birthday_layout.setOnClickListener(this);
        birthday_name = (TextView) findViewById(R.id.birthday_name);
        try{
            if(TextUtils.isEmpty(WeaverApplication.config.contacts.birthday)){
                birthday_layout.setVisibility(View.GONE);
            }else {
                birthday_layout.setVisibility(View.VISIBLE);
                birthday_name.setText(WeaverApplication.config.contacts.birthday);
            }
        }catch (Exception e){
            birthday_layout.setVisibility(View.GONE);

            e.printStackTrace();
        }

        RelativeLayout nickName_layout =  (RelativeLayout) findViewById(R.id.nickName_layout);
        nickName_layout.setOnClickListener(this);
        nick_name = (TextView) findViewById(R.id.nick_name);
        try{
            if(TextUtils.isEmpty(WeaverApplication.config.contacts.nickName)){
                nickName_layout.setVisibility(View.GONE);
            }else {
                nickName_layout.setVisibility(View.VISIBLE);
                nick_name.setText(WeaverApplication.config.contacts.nickName);
            }
        }catch (Exception e){
            // Clearing the text makes a failed read send an empty nickname instead of the layout's
            // default text.
            nick_name.setText("");
            nickName_layout.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // Registered separately from onClick, so the QR screen opens even when profile editing is
        // disabled.
        findViewById(R.id.rel_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyMsgSettingActivity.this, MyQrCodeActivity.class);
                intent.putExtra("server",server);
                intent.putExtra("menu",menu);
                startActivity(intent);

            }
        });
        initMultiLanguage();

    }

    /**
     * Replaces the static labels with strings looked up by key through LanguageUtil, so the screen
     * follows the app's language setting.
     */
    private void initMultiLanguage(){
        String titile= LanguageUtil.getText(this,"my_information");
        tv_title.setText(titile);
        ((TextView)findViewById(R.id.tev_user_head)).setText(LanguageUtil.getText(this,"user_head"));
        ((TextView)findViewById(R.id.tev_user)).setText(LanguageUtil.getText(this,"user_name"));
        ((TextView)findViewById(R.id.tev_sex)).setText(LanguageUtil.getText(this,"sex"));
        ((TextView)findViewById(R.id.tev_nick)).setText(LanguageUtil.getText(this,"nick"));
        ((TextView)findViewById(R.id.tev_email)).setText(LanguageUtil.getText(this,"myemail"));
        ((TextView)findViewById(R.id.tev_birthday)).setText(LanguageUtil.getText(this,"birthday"));
        ((TextView)findViewById(R.id.tev_qr_code_hint)).setText(LanguageUtil.getText(this,"qr_code_hint"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result with CHOOSE_REQUEST is handled here; that path returns
        // early and skips super, while a cancelled pick, another request code or an exception
        // falls through to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    try{
                        // 图片选择结果回调
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        // The picker is opened in SINGLE mode with cropping, so the first item is
                        // the only one and getCutPath gives the cropped file.
                        final String path = selectList.get(0).getCutPath();

                        // The Callable performs the upload and returns whether it worked; its
                        // Boolean goes to the first callback and any thrown exception is shown by
                        // the Callback<Exception> through ExceptionWorkAndToast.
                        EMobileTask.doAsync(this, null, "图片上传中", new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                String url = server + "/api/media/upload?type=image";
                                //通过OKHttp上传图片
                                JSONObject jsonObject = OkHttpHelper.getInstance(MyMsgSettingActivity.this).uploadImage(url, new File(path), null, new HashMap<String, Object>());
                                String errorcodeReturn = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                // The server signals success with errcode "0"; only then is
                                // media_id stored and the selector's image cache cleared, and any
                                // other code makes the callback show the upload-failed toast.
                                if ("0".equals(errorcodeReturn)) {
                                    media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                                    PictureFileUtils.deleteCacheDirFile(MyMsgSettingActivity.this, PictureMimeType.ofImage());
                                    return true;
                                }
                                return false;
                            }
                        }, new Callback<Boolean>() {
                                    @Override
                                    public void onCallback(Boolean aBoolean) {
                                        if (aBoolean) {
                                            //上传成功
                                            head_text.setVisibility(View.GONE);
                                            ivHeader.setVisibility(View.VISIBLE);
                                            GlideUtil.getInstance().loadFileRound(MyMsgSettingActivity.this, ivHeader, new File(path), -1);
                                            //刷新融云用户信息缓存中的头像
                                            try {
                                                // Builds a copy of the avatar JSON with the new
                                                // media_id and a UserInfo for the user id kept under
                                                // "current_msg_userId", pointing its portrait at the
                                                // media URL on the Rong service URL. Only the chat
                                                // cache gets this copy; config.contacts.avatar
                                                // changes later in modifyMeg's success callback.
                                                if(StringUtil.isNotEmpty(media_id)){
                                                    String str = WeaverApplication.config.contacts.avatar;
                                                    JSONObject jsonObject = new JSONObject(str);
                                                    jsonObject.put("media_id",media_id);
                                                    String avatarWithHead = jsonObject.toString();
                                                    UserInfo userInfo = new UserInfo(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""), user_name.getText().toString(), Uri.parse(RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id="+media_id));
                                                    userInfo.work_cond_txt = WeaverApplication.config.contacts.work_status_text;
                                                    userInfo.work_cond_icon = WeaverApplication.config.contacts.work_status_icon;
                                                    RongIM.getInstance().refreshUserInfoCache(userInfo, avatarWithHead);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Persists the new avatar, together with every other
                                            // field's current value, through the same update
                                            // request the text edits use.
                                            modifyMeg();

                                        } else {
                                            ActivityUtil.DisplayToast(MyMsgSettingActivity.this, "图片上传失败");
                                        }

                                    }
                                }, new Callback<Exception>() {
                                    @Override
                                    public void onCallback(Exception e) {
                                        ExceptionWorkAndToast.ExceptionToast(MyMsgSettingActivity.this, e);
                                    }
                                }, false,
                                true);
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改信息
     */
    private void modifyMeg() {
        // Read into final locals because the anonymous Callable can only use effectively final
        // variables; the values are the TextViews' contents at the moment of the call.
        final String user_name_str = user_name.getText().toString();
        final String email_name_str = email_name.getText().toString();
        final String birthday_name_str = birthday_name.getText().toString();
        final String nick_name_str = nick_name.getText().toString();
        EMobileTask.doAsync(this, null, "修改中", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = server + "/api/baseuser/update";
                Map<String, Object> data = new HashMap<>();
                data.put("base_user_name", user_name_str);
                // Sends whatever the last successful upload on this screen stored in the field.
                data.put("avatar", media_id);
                data.put("gender", sexValue);
                data.put("base_nick_name", nick_name_str);
                data.put("email", email_name_str);
                data.put("birthday",birthday_name_str);
                JSONObject jsonObject = OkHttpHelper.getInstance(MyMsgSettingActivity.this).postJsonAndGetJson(url, data);
                String errorcodeReturn = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                // A non-"0" errcode becomes a ServerMessageException with message
                // "errmsg:errcode", for example errmsg "bad request" and errcode "40001" give "bad
                // request:40001", which reaches the error callback instead of the success one.
                if(!"0".equals(errorcodeReturn)){
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                    errmsg += ":"+errorcodeReturn;
                    throw  new ServerMessageException(errmsg);
                }
                return true;

            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean config) {
                //成功
                try{
                    // JSONException is caught here so a malformed avatar string still lets the
                    // other fields below be saved.
                    String str = WeaverApplication.config.contacts.avatar;
                    JSONObject jsonObject = new JSONObject(str);
                    // putOpt stores nothing when media_id is null, so an update that had no new
                    // upload keeps the media_id already in the avatar JSON.
                    jsonObject.putOpt("media_id",media_id);
                    WeaverApplication.config.contacts.avatar = jsonObject.toString();
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Mirrors the sent values into config.contacts so that the next onCreate shows
                // them without asking the server.
                WeaverApplication.config.contacts.userName = user_name_str;
                WeaverApplication.config.contacts.gender = sexValue;
                WeaverApplication.config.contacts.nickName = nick_name_str;
                WeaverApplication.config.contacts.email =email_name_str;
                WeaverApplication.config.contacts.birthday = birthday_name_str;

                // Writes the whole config object to storage under the name "config", so the edits
                // survive a restart.
                ObjectToFile.writeObject(MyMsgSettingActivity.this,
                        WeaverApplication.config,"config",null);
                ActivityUtil.DisplayToast(MyMsgSettingActivity.this,"操作成功");
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(MyMsgSettingActivity.this,e);
            }
        }, false, true);
    }

    @Override
    public void onClick(View view) {
        // Every branch runs inside this try, so a parse error or a missing view is only printed
        // and the click is ignored.
        try {
            // The avatar preview runs before the enable_update_baseinfo check, so viewing works
            // even when editing is disabled; the id matches none of the later branches, so nothing
            // else happens afterwards.
            if (view.getId() ==R.id.ivHeader || view.getId() ==R.id.head_text) {
                String str =WeaverApplication.config.contacts.avatar;
                JSONObject jsonObject = new JSONObject(str);
                String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");//media_id
                // Same choice as in onCreate: a stored media_id opens the server image, otherwise
                // the preview shows the text avatar built from its name and colour.
                if(StringUtil.isNotEmpty(media_id)){
                    head_text.setVisibility(View.GONE);
                    ivHeader.setVisibility(View.VISIBLE);
                    String url = server+"/api/media/get?media_id="+media_id;
                    ShowSinglePictureActivity.startActivity(this,url);
                }else {
                    String show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");//名字
                    String show_color =  ActivityUtil.getDataFromJson(jsonObject, "show_color");//背景色
                    ShowSinglePictureActivity.startActivity(this,show_name,show_color);
                }
            }

            // When editing is disabled by configuration, every row below ignores clicks.
            if(!WeaverApplication.config.enable_update_baseinfo) {
                return ;
            }

            if (view.getId() == R.id.btn_rtc) {
                modifyMeg();
            }else if(view.getId() == R.id.nickName_layout){
                //昵称
                String title = "修改昵称";
                // The dialog starts with the current nickname; unlike name and email an empty
                // entry is accepted and sent.
                ActivityUtil.createInputDialog(this,title,nick_name.getText().toString(),new InputListener() {
                    @Override
                    public void callBack(String s) {
                        nick_name.setText(s);
                        modifyMeg();
                    }
                }).show();
            }else if(view.getId() == R.id.birthday_layout){
                // The picker opens on today's date, not on the stored birthday.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker months are zero-based, hence the +1, and no zero padding is
                        // added: 1990, month 2, day 5 becomes "1990-3-5".
                        birthday_name.setText(i+"-"+(i1+1)+"-"+i2);
                        modifyMeg();
                    }
                },
                       c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }else if(view.getId() == R.id.email_layout){
                //邮箱
                String title = "修改邮箱";
                ActivityUtil.createInputDialog(this,title,email_name.getText().toString(),new InputListener() {
                    @Override
                    public void callBack(String s) {
                        // An empty email is rejected with a toast and neither the view nor the
                        // server is changed.
                        if(StringUtil.isEmpty(s)){
                            ActivityUtil.DisplayToast(MyMsgSettingActivity.this,"邮箱不能为空");
                        }else {
                            email_name.setText(s);
                            modifyMeg();
                        }
                    }
                }).show();
            }
            else if (view.getId() == R.id.sex_layout) {
                //性别
                List<HashMap<String, String>> sex_option = new ArrayList<HashMap<String, String>>();
                // Treats every value but "2" as male, matching how onCreate derived sexValue.
                boolean male = !"2".equals(sexValue);// 是否选中男


                HashMap<String, String> sex_option_male = new HashMap<String, String>();
                // "1" marks the option the select dialog should show as current and the empty
                // string marks the other.
                sex_option_male.put("selected", male?"1":"");
                sex_option_male.put("value", "1");
                sex_option_male.put("name", "男");
                HashMap<String, String> sex_option_female = new HashMap<String, String>();
                sex_option_female.put("name", "女");
                sex_option_female.put("selected", male?"":"1");
                sex_option_female.put("value", "2");

                sex_option.add(sex_option_male);
                sex_option.add(sex_option_female);

                ActivityUtil.createSelectDialog(this, "性别", sex_option, new SelectedListener() {
                    @Override
                    public void callBack(Map<String, String> select) {
                        // sexValue must be set before modifyMeg runs, because modifyMeg reads the
                        // field and not the label.
                        sexValue = select.get("value");
                        sex_name.setText(select.get("name"));
                        modifyMeg();
                    }
                }).show();

            }else if(view.getId() == R.id.name_layout){
                //姓名
                ActivityUtil.createInputDialog(this,"修改姓名",user_name.getText().toString(),new InputListener() {
                    @Override
                    public void callBack(String s) {
                        // An empty name is refused like an empty email, so a blank base_user_name
                        // is never sent from this dialog.
                        if(StringUtil.isEmpty(s)){
                            ActivityUtil.DisplayToast(MyMsgSettingActivity.this,"姓名不能为空");
                        }else {
                            user_name.setText(s);
                            modifyMeg();
                        }
                    }
                }).show();

            }else if(view.getId() == R.id.user_head){
                //头像
                int color = 0;
                try {
                    color = TopMenuManager.getManager().getBackGroundColor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //选择图片
                try{
                    // Passes the app's screenshot-blocking setting to the picker screen; a null
                    // config counts as false.
                    boolean secureScreenshot = (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot);
                    // Opens single-image selection with cropping; the result comes back to
                    // onActivityResult with CHOOSE_REQUEST, which uploads the cropped file.
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .setStatusBarColorPrimaryDark(color)
                            .enableCrop(true)
                            .NoSrceenShot(secureScreenshot)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private String errmsg;
}
