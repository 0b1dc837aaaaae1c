package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 群二维码：取群的分享信息（CommonRequest.GroupQrCodeRequest），把 share_info 生成二维码显示
 */
public class GroupQrCodeActivity extends BaseActivity {

    public static void startActivity(Context context, String targetId, String title) {
        Intent intent = new Intent(context, GroupQrCodeActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_group_qrcode"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("title"));
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        content.addView(name);
        qrImage = new ImageView(this);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.topMargin = padding / 2;
        content.addView(qrImage, params);
        ((FrameLayout) findViewById(R.id.wv_plain_content)).addView(content,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String targetId = getIntent().getStringExtra("targetId");
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        CommonRequest.GroupQrCodeRequest(this, targetId, new CommonRequestCallback<JSONObject, Exception>() {
            @Override
            public void onSuccess(JSONObject result) {
                String shareInfo = result.optString("share_info", "");
                if (!TextUtils.isEmpty(shareInfo)) {
                    qrImage.setImageBitmap(createQRImage(500, 500, shareInfo));
                }
            }

            @Override
            public void onFail(Exception error) {
                ExceptionWorkAndToast.ExceptionToast(GroupQrCodeActivity.this, error);
            }
        });
    }

    private static Bitmap createQRImage(int width, int height, String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
