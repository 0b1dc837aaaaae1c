/*
 * Shows the signed-in user's name, avatar and a QR code that carries their contact card. onCreate
 * styles the header from an optional "menu" extra and fills the name and avatar from the
 * application's stored contacts. It then fetches the user's profile in the background. The
 * callback picks the main tenant's entry, builds the card text and hands it to createQRImage,
 * whose bitmap is shown before the loading view is hidden. initMultiLanguage sets the screen texts
 * last and depends on title having been found earlier in onCreate.
 */
package weaver.fw.com;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.RoundText;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MyQrCodeActivity extends BaseActivity {
    private TextView title;
    private View rl_loading;

    /**
     * Encodes content as a QR matrix at exactly width by height pixels and copies it into an
     * ARGB_8888 bitmap. It returns null for null or empty content, and for any encoding failure,
     * which it only logs.
     */
    public Bitmap createQRImage(int width, int height,String content) {
        try {
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 is set so that non-ASCII text such as Chinese names is encoded as UTF-8 bytes,
            // not in the encoder's default character set.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了

            int[] pixels = new int[width * height];
            // The array is filled row by row, so module (x, y) lands at index y * width + x. For
            // width 500, the point x=3, y=2 is index 1003. Set bits become opaque black and clear
            // bits opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // The stride equals width because each row of the array holds exactly width pixels
            // with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qr_code_layout);
        rl_loading = findViewById(R.id.rl_loading);
        // The extra may be absent. Only the header and status bar colors depend on it here, and a
        // bad color value is caught so the screen still opens.
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        if(menu!=null){
            try {
                findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
                setStatusBarColorBg(menu.top_bgcolor);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        title = (TextView) findViewById(R.id.tv_title);
        try {
            // If menu is null, or top_txtcolor is not a color that Color.parseColor accepts, the
            // exception reaches the catch and the title falls back to black. An empty value uses
            // the black color resource.
            if(StringUtil.isEmpty(menu.top_txtcolor)){
                title.setTextColor(getResources().getColor(R.color.black));
            }else{
                title.setTextColor(Color.parseColor(menu.top_txtcolor));
            }
        }catch (Exception e){
            e.printStackTrace();
            title.setTextColor(Color.BLACK);
        }
        ((TextView)findViewById(R.id.name)).setText(WeaverApplication.config.contacts.userName);
        try {
            RoundText roundText = (RoundText) findViewById(R.id.head_text);
            ImageView imageView = (ImageView) findViewById(R.id.head_image);
            String avatar = WeaverApplication.config.contacts.avatar;
            // The stored avatar is a JSON string. If it does not parse, the catch leaves both the
            // text badge and the image as the layout defines them.
            JSONObject avatar_json = new JSONObject(avatar);
            String media_id = ActivityUtil.getDataFromJson(avatar_json, "media_id");
            // With a media id, the round text badge is hidden and the picture is loaded as a
            // circle from the media endpoint, with the default portrait as placeholder. Without
            // one, the image is hidden and the badge shows show_name on show_color.
            if(StringUtil.isNotEmpty(media_id)){
                roundText.setVisibility(View.GONE);
                final String url = server+"/api/media/get?media_id="+media_id;
                GlideUtil.getInstance().loadCicle(this,imageView,url,R.drawable.rc_default_portrait);
            }else{
                String show_name = ActivityUtil.getDataFromJson(avatar_json, "show_name");
                String show_color = ActivityUtil.getDataFromJson(avatar_json, "show_color");
                imageView.setVisibility(View.GONE);
                roundText.setText(show_name);
                roundText.setBackgroundColor(show_color);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The Callable requests the current user's profile by user id and returns the parsed JSON,
        // which the Callback uses to draw the code.
        EMobileTask.doAsync(this, null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = server + "/api/baseuser/get?id="+ WeaverApplication.config.contacts.userId;
                JSONObject jsonObject = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJson(url);
                return jsonObject;
            }
        }, new com.ecology.view.task.Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                // On a null response nothing is drawn and the loading view stays visible.
                if(jsonObject!=null){
                    String user_name = ActivityUtil.getDataFromJson(jsonObject, "base_user_name");
                    JSONArray user_list = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                    String main_tenant_id = ActivityUtil.getDataFromJson(jsonObject, "main_tenant_id");
                    String mobile = null;
                    String phone = null;
                    String email = null;
                    String position = null;
                    String company = null;
                    // Only entries whose tenant_id equals main_tenant_id are used. If several
                    // match, the last one's values overwrite the earlier ones. A malformed entry
                    // is logged and skipped.
                    for(int i=0;i<user_list.length();i++){
                        try {
                            JSONObject jsonUser = (JSONObject) user_list.get(i);
                            if(!ActivityUtil.getDataFromJson(jsonUser, "tenant_id").equals(main_tenant_id)){
                                continue;
                            }
                            company = ActivityUtil.getDataFromJson(jsonUser, "tenant_name");
                            mobile = ActivityUtil.getDataFromJson(jsonUser, "mobile");
                            phone = ActivityUtil.getDataFromJson(jsonUser, "telephone");
                            position = ActivityUtil.getDataFromJson(jsonUser, "position");
                            email = ActivityUtil.getDataFromJson(jsonUser, "email");
                            JSONArray dept_list = ActivityUtil.getArrDataFromJson(jsonUser, "deptlist");
                            if(dept_list.length()>0){
                                JSONObject dept = (JSONObject) dept_list.get(0);
                                ActivityUtil.getDataFromJson(dept, "name");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Any field still null is written as an empty value.
                    String qr_content = "";
                    // The user-id line sits before BEGIN:VCARD, so the encoded text is this prefix
                    // line followed by a vCard 3.0 block with newline separators.
                    qr_content += "em-userid:"+ WeaverApplication.config.contacts.userId+"\n";
                    qr_content += "BEGIN:VCARD"+"\n";
                    qr_content += "VERSION:3.0"+"\n";
                    qr_content += "N:"+StringUtils.defaultString(user_name)+"\n";
                    qr_content += "TEL;CELL;VOICE:"+StringUtils.defaultString(mobile)+"\n";
                    qr_content += "TEL;WORK;VOICE:"+StringUtils.defaultString(phone)+"\n";
                    qr_content += "EMAIL:"+StringUtils.defaultString(email)+"\n";
                    qr_content += "TITLE:"+StringUtils.defaultString(position)+"\n";
                    qr_content += "ORG:"+StringUtils.defaultString(company)+"\n";
                    // The work address is always written empty.
                    qr_content += "ADR;WORK:\n";
                    qr_content += "END:VCARD";
                    ImageView qr_image = (ImageView) findViewById(R.id.qr_image);
                    // The code is produced at 500 by 500 pixels, not scaled afterwards. A null
                    // bitmap here clears the image view.
                    Bitmap bitmap = createQRImage(500, 500, qr_content);
                    qr_image.setImageBitmap(bitmap);
                    hideLoadingView();
                }
            }
        });

        // Runs right after the request is started, so the labels are set without waiting for the
        // profile.
        initMultiLanguage();
    }

    private void hideLoadingView() {
        if (rl_loading != null) {
            rl_loading.setVisibility(View.GONE);
        }
    }

    private void initMultiLanguage(){
        // Needs title assigned earlier in onCreate; calling this before that assignment would
        // throw.
        title.setText(LanguageUtil.getText(this,"my_qr_code"));
        ((TextView)findViewById(R.id.tev_qr_code_hint)).setText(LanguageUtil.getText(this,"qr_code_hint"));
        ((TextView)findViewById(R.id.tev_scan_add_add)).setText(LanguageUtil.getText(this,"scan_add_add"));
    }
}
