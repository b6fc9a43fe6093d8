/*
 * Stand-in for the camera QR scanner com.dtr.zxing.activity.CaptureActivity, which no registry
 * serves: there is no camera here, so the screen shows the decoded text in a field (what the
 * camera would read from the code held in front of it) and a "Scan" button. A scan returns
 * result code 1221 with the text under extra "sn", as the callers read it; back returns nothing.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final int RESULT_SCAN = 1221;
    public static final String EXTRA_TEXT = "sn";

    private EditText mDecoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDecoded = new EditText(this);
        mDecoded.setId(android.R.id.text1);
        mDecoded.setHint(getIntent().getIntExtra("key_scan_login", 0) == 1 ? "QR code (login)" : "QR code");
        Button scan = new Button(this);
        scan.setId(android.R.id.button1);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mDecoded.getText().toString();
                if (text.length() == 0) {
                    return;
                }
                setResult(RESULT_SCAN, new Intent().putExtra(EXTRA_TEXT, text));
                finish();
            }
        });
        layout.addView(mDecoded);
        layout.addView(scan);
        setContentView(layout);
    }
}
