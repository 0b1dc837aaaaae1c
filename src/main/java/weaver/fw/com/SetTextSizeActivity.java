/*
 * Lets the user preview a text size on a three-tick slider, then save the chosen step and signal
 * other screens to refresh. onCreate binds the views, reads the stored step index and font scale,
 * and derives unscaled base sizes for the three preview texts. Each slider move multiplies those
 * bases by a step factor. Both the back arrow and the back key go through saveCurrentIndex: it
 * closes at once if the index is unchanged, or asks for confirmation. Confirming runs refresh,
 * which stores the index, posts RefreshPage on EventBus and closes after two seconds. initView
 * must run before initSlideBar and initMultiLanguage, since both use the TextView fields it sets.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.talrilia.eventbus.RefreshPage;
import com.talrilia.imkit.widget.AlertDialog;

import org.greenrobot.eventbus.EventBus;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.view.fontsliderbar.FontSliderBar;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class SetTextSizeActivity extends BaseActivity{
    private FontSliderBar fontSliderBar;
    private TextView tvContent1, tvContent2, tvContent3;
    /**
     * Slider index stored when the screen opened; compared with the slider on exit to decide
     * whether a confirmation is needed.
     */
    private int currentIndex;
    /**
     * Font scale in effect when the screen opened, used only to derive the unscaled base sizes
     * below.
     */
    private float textSizef;
    /**
     * Pixel text sizes of the three previews with textSizef divided out, so each step factor
     * applies from the same base.
     */
    private float textsize1;
    private float textsize2;
    private float textsize3;
    /**
     * Guards refresh so that repeated taps on the confirm button during the two-second delay
     * before finish run it only once.
     */
    private boolean isClickable = true; //防止多次点击

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetTextSizeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_textsize);
        initView();
        initSlideBar();
        initMultiLanguage();
    }

    private void initMultiLanguage() {
        TextView center_Title = findViewById(R.id.tv_title);
        center_Title.setText(LanguageUtil.getText(this, "text_font_size"));
        tvContent1.setText(LanguageUtil.getText(this, "preview_text_font_size"));
        tvContent2.setText(LanguageUtil.getText(this, "slide_text_font_size"));
        tvContent3.setText(LanguageUtil.getText(this, "text_font_feed_back"));
    }

    private void initView() {
        fontSliderBar = (FontSliderBar) findViewById(R.id.fontSliderBar);
        tvContent1 = findViewById(R.id.tv_chatcontent1);
        tvContent2 = findViewById(R.id.tv_chatcontent2);
        tvContent3 = findViewById(R.id.tv_chatcontent3);
        fontSliderBar = (FontSliderBar) findViewById(R.id.fontSliderBar);
        fontSliderBar = (FontSliderBar) findViewById(R.id.fontSliderBar);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentIndex();
            }
        });

    }

    private void initSlideBar() {
        currentIndex = TextFontUtil.getCurrentIndex();
        textSizef = TextFontUtil.getFontScale();
        // Example: a preview shown at 18px with textSizef 1.2 gives a base of 15px, and a later
        // factor of 1.1 shows it at 16.5px.
        textsize1 = (tvContent1.getTextSize() / textSizef);
        textsize2 = (tvContent2.getTextSize() / textSizef);
        textsize3 = (tvContent3.getTextSize() / textSizef);

        fontSliderBar
                .setTickCount(3)                                    //总共多少个tick
                .setTickHeight(SizeUtils.dp2px(15))                 //每个tick的高度
                .setBarColor(Color.GRAY)                            //Bar的颜色
                .setTextColor(Color.BLACK)                              //字体颜色
                .setTextPadding(SizeUtils.dp2px(10))               //字体与bar间的距离
                .setTextSize(SizeUtils.dp2px(14))                 //字体大小
                .setThumbRadius(SizeUtils.dp2px(10))                //Thumb半径
                .setThumbColorNormal(Color.GRAY)                    //Thumb普通状态颜色
                .setThumbColorPressed(Color.GRAY)                   //Thumb按下状态颜色
                .setOnSliderBarChangeListener(new FontSliderBar.OnSliderBarChangeListener() {
                    @Override
                    public void onIndexChanged(FontSliderBar fontSliderBar, int index) { //当前滑到的tick下标
                        if (index > 4) {
                            return;
                        }
                        // Maps the tick to a factor: index 0 gives 0.9, 1 gives 1.0 and 2 gives
                        // 1.1.
                        float textSize = (index-1) *0.1f+1f;
                        setTextSize(textSize);
                    }
                })            //监听值的变化
                .setThumbIndex(currentIndex)
                .withAnimation(false)
                .applay();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so saveCurrentIndex, not the default handling, decides whether the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveCurrentIndex();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    private void saveCurrentIndex() {
        if (currentIndex != fontSliderBar.getCurrentIndex()) {
            final AlertDialog dialog = new AlertDialog(this).builder();
            dialog.setTitle("确认更改字体大小?");
            // The cancel action does nothing itself, so the activity stays open with the previewed
            // sizes and nothing is saved.
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable) {
                        isClickable = false;
                        refresh();
                    }
                }
            });
            dialog.show();
        } else
            {
            finish();
        }
    }

    private void setTextSize(float textSize) {
        // Pixel units match getTextSize, which the base sizes came from; a scaled unit such as sp
        // would apply the display density a second time.
        tvContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize1 * textSize);
        tvContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2 * textSize);
        tvContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize3 * textSize);
    }

    private void refresh() {
        PatternLockUtils.setThirdChangeSymb();
        // Persists the slider position, then posts RefreshPage so EventBus subscribers can redraw
        // with the new size before this screen closes.
        TextFontUtil.setCurrentIndex(fontSliderBar.getCurrentIndex());
        EventBus.getDefault().post(new RefreshPage());
        // The 2000 ms delay keeps the screen up after the refresh event is posted; isClickable
        // stays false for that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

}
