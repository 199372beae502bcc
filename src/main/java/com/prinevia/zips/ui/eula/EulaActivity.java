/*
 * Shows the full license agreement as HTML taken from the app's EULA provider, and finishes when
 * the close button is tapped.
 */
package com.prinevia.zips.ui.eula;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;

public class EulaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eula_long_form);

        findViewById(R.id.eula_close).setOnClickListener(closeListener);
        TextView threatEULA = findViewById(R.id.eula_body_long);
        threatEULA.setText(Html.fromHtml(ZipsApp.getInstance().getEulaProvider().getEulaBody(getApplicationContext())));
        // The app-wide customizer runs only when it reports itself enabled. It runs after the
        // layout and text are in place.
        if (ZipsApp.getInstance().getActivityCustomizer().isEnabled()) {
            ZipsApp.getInstance().getActivityCustomizer().apply(this);
        }
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
