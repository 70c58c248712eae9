// Stand-in for the sign-in screen: sign-in is a service that is not rebuilt here.
package com.ixlarel.alsfw.zhaopian.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {

    public static void start(Context context, boolean fromVip) {
        context.startActivity(new Intent(context, RegisterActivity.class).putExtra("fromVip", fromVip));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("登录/注册暂不可用");
        setContentView(text);
    }
}
