/*
 * Welcome screen for a demo account. It shows the login name with the 24-hour notice in gray,
 * ignores the back key, and can only be left through its login button.
 */
package com.cybezo.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public class DemoUserGuid extends NoTitleBarBaseActivity {


    @Override
    public String getActivityName() {
        return DemoUserGuid.class.toString();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_user_guid);
        String userName = SettingProvider.getContact(this).getLogin();
        TextView guid_email = (TextView) findViewById(R.id.guid_email);
        String use24H = getString(R.string.demo_can_use_for_24h);
        // The formatted message contains userName followed by use24H, and use24H is passed to
        // setColorSpan as the part to color gray.
        SpannableHelper.setColorSpan(guid_email, use24H, getString(R.string.demo_user_email_tips, userName + use24H), getResources().getColor(R.color.txt_gray));
        ((TextView) findViewById(R.id.title)).setText(R.string.welcome_to_demo);
        findViewById(R.id.demo_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide flag is saved before the main screen opens. This screen then finishes
                // and replaces the transition with a right-in, left-out slide.
                SettingProvider.setGuidDemoUser(DemoUserGuid.this, true);
                CybezoRedirector.openMain(DemoUserGuid.this);
                supportFinishAfterTransition();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }


}
