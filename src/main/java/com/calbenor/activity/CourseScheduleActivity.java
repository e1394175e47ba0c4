/*
 * Shows the class schedule screen from its layout, with a title bar whose back icon closes it.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.view.View;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.view.custom.TitleBar;

public class CourseScheduleActivity extends BaseActivity {

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_schedule_layout);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("课表");
        // Nothing is loaded here; the back icon only finishes the activity.
        mTitleBar.setLeftIvItem(R.drawable.icon_back,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
    }

}
