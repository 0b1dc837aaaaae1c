/*
 * Lets the user pick a bubble color from six preset swatches, a hue bar and a saturation/value
 * box, and returns it as a hex string. The starting color comes from the saved bubbleColorKey
 * preference. setCurrentColor splits a color into HSV, loads saturation and value into the box and
 * moves the hue bar. The bar's listeners pass the hue to HuePicker, whose pick listener redraws
 * the box, and the box's selection listener updates the preview and currorColor. Tapping the send
 * button puts currorColor in the result under selectColor and closes the screen.
 */
package com.zalmevel.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.CicleDrawImageView;
import com.zalmevel.platform.widget.ColorTextView;
import com.zalmevel.platform.widget.HuePicker;
import com.zalmevel.platform.widget.SatValPicker;
import com.talrilia.imkit.widget.RightPointView;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.weaverlibrary.R;

public class ColorPickActivity extends weaver.fw.com.BaseActivity implements View.OnClickListener {
    private CicleDrawImageView layout_one;
    private CicleDrawImageView layout_two;
    private CicleDrawImageView layout_three;
    private CicleDrawImageView layout_four;
    private CicleDrawImageView layout_five;
    private CicleDrawImageView layout_six;
    private RightPointView send;
    private ColorTextView showColor;
    /**
     * Last color shown in the preview, alpha included; it is what the send button returns.
     */
    private int currorColor;
    private HuePicker huePicker;
    private SatValPicker satValPicker;
    /**
     * True while the user drags the hue bar; progress changes are then not forwarded, and the hue
     * is applied once, on release.
     */
    private boolean isOnTouch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_layout);
        layout_one = (CicleDrawImageView) findViewById(R.id.layout_one);
        layout_one.setOnClickListener(this);
        layout_two = (CicleDrawImageView) findViewById(R.id.layout_two);
        layout_two.setOnClickListener(this);
        layout_three = (CicleDrawImageView) findViewById(R.id.layout_three);
        layout_three.setOnClickListener(this);
        layout_four = (CicleDrawImageView) findViewById(R.id.layout_four);
        layout_four.setOnClickListener(this);
        layout_five = (CicleDrawImageView) findViewById(R.id.layout_five);
        layout_five.setOnClickListener(this);
        layout_six = (CicleDrawImageView) findViewById(R.id.layout_six);
        layout_six.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        send = (RightPointView) findViewById(R.id.btn_rtc);
        send.setPointMode(false);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bubble_color_setting);

        showColor = (ColorTextView) findViewById(R.id.color);
        satValPicker = (SatValPicker) findViewById(R.id.satValBox);
        satValPicker.setOnColorSelectedListener(new SatValPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, String colorHex) {
                // Alpha is fixed at 255 here, the only call to refreshPreviewBox, so the returned
                // color is always opaque.
                refreshPreviewBox(color, 255, satValPicker.isCanUpdateHexVal());
                satValPicker.setCanUpdateHexVal(true);
            }
        });

        huePicker = (HuePicker) findViewById(R.id.hueBar);
        huePicker.setOnHuePickedListener(new HuePicker.OnHuePickedListener() {
            @Override
            public void onPicked(float hue) {
                satValPicker.refreshSatValPicker(hue);
            }
        });

        // The bar runs from 0 to 360 to match the hue degrees produced by Color.colorToHSV.
        huePicker.setMax(360);
        huePicker.setProgress(0);
        huePicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isOnTouch) {
                    huePicker.setHue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isOnTouch = true;
                // Dragging the hue means no preset applies any more, so every swatch is
                // deselected.
                layout_one.setSelected(false);
                layout_two.setSelected(false);
                layout_three.setSelected(false);
                layout_four.setSelected(false);
                layout_five.setSelected(false);
                layout_six.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isOnTouch = false;
                huePicker.setHue(seekBar.getProgress());
            }
        });

        // An empty preference, or a string that Color.parseColor rejects, falls back to the
        // default #A1D3FF.
        String currColorStr = WeaverApplication.mPref.getString("bubbleColorKey", "");
        if (StringUtil.isEmpty(currColorStr)) {
            setCurrentColor(Color.parseColor("#A1D3FF"), true);
        } else {
            try {
                setCurrentColor(Color.parseColor(currColorStr), true);
            } catch (Exception e) {
                setCurrentColor(Color.parseColor("#A1D3FF"), true);
                e.printStackTrace();
            }
        }
    }

    private void refreshPreviewBox(int color, int alpha, boolean updateHexTextView) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        currorColor = Color.argb(alpha, red, green, blue);
        showColor.setCtvBackgroundColor(currorColor);
        showColor.invalidate();

        // Weighted brightness picks the preview text color: for the default #A1D3FF, 161*0.299 +
        // 211*0.587 + 255*0.114 = 201, which is at least 125, so dark text is used. Pure blue
        // gives 29 and white text.
        int n = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
        if (n >= 125) {
            showColor.setTextColor(Color.parseColor("#364053"));
        } else {
            showColor.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void setCurrentColor(int color, boolean updateHexTextView) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);

        satValPicker.setCanUpdateHexVal(updateHexTextView);
        satValPicker.setSaturationAndValue(hsv[1], hsv[2], false);

        // Hue is truncated to an int. If the bar already holds that value, setProgress would not
        // fire onProgressChanged, so the box is redrawn directly with the current hue.
        if (huePicker.getProgress() != (int) hsv[0]) {
            huePicker.setProgress((int) hsv[0]);
        } else {
            satValPicker.refreshSatValPicker(huePicker.getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_rtc) {
            Intent intent = new Intent();
            // Integer.toHexString of an opaque ARGB int gives eight digits, so the default color
            // comes back as #ffa1d3ff.
            intent.putExtra("selectColor", "#" + Integer.toHexString(currorColor));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Only the six swatches reach this branch, since they, the back arrow and the send
            // button are the only views given this listener. The tapped swatch is marked selected
            // after the rest are cleared.
            layout_one.setSelected(false);
            layout_two.setSelected(false);
            layout_three.setSelected(false);
            layout_four.setSelected(false);
            layout_five.setSelected(false);
            layout_six.setSelected(false);
            v.setSelected(true);

            int color = 0;
            if (id == R.id.layout_one) {
                color = Color.parseColor("#ffe4fffe");
            } else if (id == R.id.layout_two) {
                color = Color.parseColor("#ffF1ffe5");
            } else if (id == R.id.layout_three) {
                color = Color.parseColor("#ffffe49D");
            } else if (id == R.id.layout_four) {
                color = Color.parseColor("#ffffc8d2");
            } else if (id == R.id.layout_five) {
                color = Color.parseColor("#ffffd3ed");
            } else if (id == R.id.layout_six) {
                color = Color.parseColor("#ffc5d5ff");
            }
            setCurrentColor(color, true);
        }
    }
}
