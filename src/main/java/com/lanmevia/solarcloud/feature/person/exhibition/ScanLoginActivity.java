/*
 * Shows the result of a scanned login code using only the intent extras, with no network call:
 * onCreate picks one of two messages and a code line, and the close button just finishes the
 * screen.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.base.original.BaseActivity;

/**
 * 扫码登录:服务器已收到扫描通知后显示结果;二维码中没有 qrcodeId/tscode 时提示二维码无效
 */
public class ScanLoginActivity extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_scan_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        String qrcodeId = getIntent().getStringExtra("qrcodeId");
        String tscode = getIntent().getStringExtra("tscode");
        TextView text = (TextView) findViewById(R.id.scan_login_text);
        TextView code = (TextView) findViewById(R.id.scan_login_code);
        // Null and empty count the same, and one bad extra is enough for the invalid branch:
        // qrcodeId "a1" with tscode "" still shows invalid.
        if (qrcodeId == null || "".equals(qrcodeId) || tscode == null || "".equals(tscode)) {
            text.setText(R.string.scan_login_invalid);
            // In the invalid case the code line shows the "sn" extra instead, which is null when
            // the intent does not carry it.
            code.setText(getIntent().getStringExtra("sn"));
        } else {
            text.setText(R.string.scan_login_scanned);
            code.setText(qrcodeId);
        }
        findViewById(R.id.scan_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
