/*
 * Lets the user pick either the located city or one of two fixed cities, and returns the choice to
 * the caller. A location request starts on open, and its listener records the located city in the
 * temp fields and selects it on success. Tap handlers move the check mark among the three rows and
 * set cityName and cityCode. Confirm needs a chosen code, stores it in ApplicationData.CityCode
 * and returns "Name" and "Code" extras with RESULT_OK. The back arrow and the Back key return
 * RESULT_CANCELED.
 */
package com.calbenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.uitl.LocationManager;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.custom.TitleBar;

public class SelectCityActivity extends BaseActivity {

    private TitleBar mTitleBar;

    private RelativeLayout gpsLayout;
    private RelativeLayout szLayout;
    private RelativeLayout gzLayout;
    private ImageView gpsIv, szIv, gzIv;

    private TextView gpsTv;

    /**
     * tempCityName and tempCityCode hold the last located city, while cityName and cityCode hold
     * the current selection; cityCode stays null until a row is selected.
     */
    private String tempCityName = "";

    private String cityName = "";

    private String tempCityCode;

    private String cityCode;

    /**
     * -1 while the first location is pending, then 1 or 0 after each result. A retry leaves it at
     * 0 until the new result arrives.
     */
    private int locatinState = -1; //1,成功，0失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_layout);
        initView();
        setData();
        setListener();
    }

    private void initView() {

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);

        gpsLayout = (RelativeLayout) findViewById(R.id.gps_layout);
        szLayout = (RelativeLayout) findViewById(R.id.sz_layout);
        gzLayout = (RelativeLayout) findViewById(R.id.gz_layout);

        gpsIv = (ImageView) findViewById(R.id.gps_iv);
        szIv = (ImageView) findViewById(R.id.sz_iv);
        gzIv = (ImageView) findViewById(R.id.gz_iv);

        gpsTv = (TextView) findViewById(R.id.gps_tv);
        gpsTv.setText("定位中...");
    }

    private void setData() {
        LocationManager.getInstance().setListener(new LocationManager.locationListener() {
            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                // Each success also selects the located city, replacing a preset the user picked
                // in the meantime.
                locatinState = 1;
                tempCityCode = aMapLocation.getCityCode();
                tempCityName = aMapLocation.getCity();
                gpsTv.setText(aMapLocation.getCity());
                cityName = tempCityName;
                gpsIv.setVisibility(View.VISIBLE);
                szIv.setVisibility(View.INVISIBLE);
                gzIv.setVisibility(View.INVISIBLE);
                cityCode = tempCityCode;
            }

            @Override
            public void locationFailure() {
                // Only the temp code is cleared. An existing selection in cityCode is kept, so
                // confirm can still succeed.
                tempCityCode = "";
                locatinState = 0;
                gpsTv.setText("定位失败,点击重新定位");
            }
        });
        LocationManager.getInstance().startLocation();
    }

    private void setListener() {
        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping before any result only shows a toast, tapping after a failure
                // restarts location, and tapping after a success selects the last located city
                // again.
                if (locatinState == -1) {
                    UtilComm.showToast(SelectCityActivity.this, "定位中...");
                }
                else if (locatinState == 0) {
                    gpsTv.setText("定位中...");
                    LocationManager.getInstance().startLocation();
                }
                else {
                    cityName = tempCityName;

                    gpsIv.setVisibility(View.VISIBLE);
                    szIv.setVisibility(View.INVISIBLE);
                    gzIv.setVisibility(View.INVISIBLE);

                    cityCode = tempCityCode;
                }
            }
        });

        szLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset row sets its own fixed name and code pair and marks only itself.
                cityName = "深圳";

                gpsIv.setVisibility(View.INVISIBLE);
                szIv.setVisibility(View.VISIBLE);
                gzIv.setVisibility(View.INVISIBLE);

                cityCode = "0755";
            }
        });

        gzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityName = "广州";
                cityCode = "020";

                gpsIv.setVisibility(View.INVISIBLE);
                szIv.setVisibility(View.INVISIBLE);
                gzIv.setVisibility(View.VISIBLE);
            }
        });

        mTitleBar.setTitle("选择城市");

        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mTitleBar.setRightTvItem("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both the initial null and a located city that came back
                // with an empty code, so confirm is refused in either case.
                if (TextUtils.isEmpty(cityCode)) {
                    UtilComm.showToast(SelectCityActivity.this, "您还没选位置");
                } else {
                    // The global city code is updated before the result is handed back.
                    ApplicationData.CityCode = cityCode;
                    Intent intent = new Intent();
                    intent.putExtra("Name", cityName);
                    intent.putExtra("Code", cityCode);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        // Back closes the screen with no city chosen. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);

            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
