package com.prinevia.zips.ui.activation.camerax;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * QR code scanner. Started for a result (request 9001) by ActivationFragment and
 * SiteInsightFragment, optionally with "title" and "message" extras. A decoded code is returned as
 * the extra "barcode_raw_value" with result code 0, which both callers treat as a scan; with no
 * frame the result is RESULT_FIRST_USER without data, which both treat as a failed scan.
 */
public class CameraActivity extends AppCompatActivity {

    private CameraFrameSource frameSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        TextView messageView = new TextView(this);
        messageView.setText(getIntent().getStringExtra("message"));
        root.addView(messageView);
        setContentView(root);

        frameSource = new CameraFrameSource(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String barcode = frameSource.nextBarcode();
        if (barcode != null) {
            Intent data = new Intent();
            data.putExtra("barcode_raw_value", barcode);
            // 0 is the success code the callers test for.
            setResult(0, data);
        } else {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}
