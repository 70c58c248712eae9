// Stand-in for the account screen: sign-in is a service that is not rebuilt here.
package com.ixlarel.alsfw.zhaopian.loginAndVip.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.alsfw.zhaopian.manager.UserManager;

public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(UserManager.getInstance().getUser().getNickName());
        setContentView(text);
    }
}
