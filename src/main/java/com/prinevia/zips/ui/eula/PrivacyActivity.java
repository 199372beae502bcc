/*
 * Shows the privacy policy from a string resource, parsed as HTML into one text view, and finishes
 * on close. It reuses the close button id from the EULA layouts, so the privacy layout must define
 * eula_close.
 */
package com.prinevia.zips.ui.eula;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_long_form);

        findViewById(R.id.eula_close).setOnClickListener(closeListener);
        TextView threatEULA = findViewById(R.id.privacy_body);
        threatEULA.setText(Html.fromHtml(getString(R.string.privacy_body)));
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
