// Stand-in for the membership purchase screen: billing is not rebuilt here, so it always answers unpaid.
package com.ixlarel.alsfw.zhaopian.loginAndVip.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("未开通会员：支付暂不可用");
        setContentView(text);
    }
}
