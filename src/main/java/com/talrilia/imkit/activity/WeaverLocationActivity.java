package com.talrilia.imkit.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.BaseActivity;

import java.util.Locale;

import weaver.fw.com.util.LanguageUtil;

/**
 * 位置. 带 "location_module"=true 时查看一条位置消息("mlat", "mlng", "poi"), 可以在地图应用中打开;
 * 否则取本机当前位置, 确认后以 "latitude", "longitude", "address" 返回(RESULT_OK, 会话界面读这三项发位置消息).
 */
public class WeaverLocationActivity extends BaseActivity {

    private TextView mText;
    private double mLat;
    private double mLng;
    private String mPoi;
    private boolean mHasLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LanguageUtil.getText(this, "rc_plugins_location"));
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15 * dp, 15 * dp, 15 * dp, 15 * dp);
        mText = new TextView(this);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button button = new Button(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 15 * dp;
        layout.addView(button, params);
        setContentView(layout);

        final boolean viewMode = getIntent().getBooleanExtra("location_module", false);
        if (viewMode) {
            mLat = getIntent().getDoubleExtra("mlat", 0);
            mLng = getIntent().getDoubleExtra("mlng", 0);
            mPoi = getIntent().getStringExtra("poi");
            mHasLocation = true;
            button.setText(LanguageUtil.getText(this, "open_with_other_app"));
        } else {
            readCurrentLocation();
            button.setText(LanguageUtil.getText(this, "sure"));
        }
        showLocation();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode) {
                    openInMap();
                } else if (mHasLocation) {
                    Intent data = new Intent();
                    data.putExtra("latitude", mLat);
                    data.putExtra("longitude", mLng);
                    data.putExtra("address", mPoi);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void readCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                mLat = best.getLatitude();
                mLng = best.getLongitude();
                mPoi = String.format(Locale.US, "%.6f, %.6f", mLat, mLng);
                mHasLocation = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void showLocation() {
        if (!mHasLocation) {
            mText.setText(LanguageUtil.getText(this, "location_failure"));
            return;
        }
        String coordinates = String.format(Locale.US, "%.6f, %.6f", mLat, mLng);
        mText.setText(mPoi == null || mPoi.equals(coordinates) ? coordinates : mPoi + "\n" + coordinates);
    }

    private void openInMap() {
        String label = mPoi == null ? "" : Uri.encode(mPoi);
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", mLat, mLng, mLat, mLng, label));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
