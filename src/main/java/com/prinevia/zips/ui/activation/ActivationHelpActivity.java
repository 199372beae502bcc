/*
 * Shows an activation help screen whose domain, Microsoft and QR code sections are each shown or
 * hidden by a boolean intent extra, with a fast fade when the screen opens and closes.
 */
package com.prinevia.zips.ui.activation;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;

public class ActivationHelpActivity extends AppCompatActivity {

    /**
     * A missing extra counts as true, so a caller that passes no extras sees all three sections;
     * only an explicit false, such as "qrcode"=false, gives GONE, which also removes that section
     * from the layout.
     */
    private int visibilityFromExtra(String extra) {
        boolean flag = getIntent().getBooleanExtra(extra, true);
        int extraVisibility = flag ? View.VISIBLE : View.GONE;
        return extraVisibility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);

        setContentView(R.layout.activation_help_activity);

        findViewById(R.id.help_domain_container).setVisibility(visibilityFromExtra("domain"));
        findViewById(R.id.help_microsoft_container).setVisibility(visibilityFromExtra("microsoft"));
        findViewById(R.id.help_qrcode_container).setVisibility(visibilityFromExtra("qrcode"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The fade is applied to the closing transition only when the screen is leaving for good,
        // not when it is merely paused.
        if (isFinishing())
        {
            overridePendingTransition(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        findViewById(R.id.back_arrow).setOnClickListener(this::onBackClick);
        findViewById(R.id.activation_help_title_container).requestFocus();
    }

    private void onBackClick(View view)
    {
        finish();
    }
}
