/*
 * Builds its layout in code, reads the URL and two flags from the Intent, and then starts one
 * ZDetection URL scan with itself as the listener. The scan result arrives through
 * onUrlScanResult, possibly on another thread. It is reduced to two booleans and handed to
 * showVerdict on the UI thread, which fills the verdict view and, when requested, shows the
 * continue button. An empty URL closes the screen before any scan starts.
 */
package com.prinevia.zips.insight;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;
import com.prinevia.zips.ui.util.UrlHelper;

import java.util.List;

/**
 * Checks one URL and shows the verdict. The URL comes in Intent.EXTRA_TEXT, from SiteInsightFragment
 * (typed or scanned) or from a shared text. "com.prinevia.phishing.show_continue" offers a button
 * that opens the URL; "com.prinevia.phishing.do_not_report" keeps the check from generating a
 * threat.
 */
public class SIUrlCheckActivity extends AppCompatActivity implements UrlScanResultIF {

    /**
     * Trimmed URL from EXTRA_TEXT; empty when the extra is missing.
     */
    private String url;
    private boolean showContinue;
    /**
     * Written only on the UI thread, through showVerdict.
     */
    private TextView verdictView;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Trimming means text made only of spaces counts as empty and closes the screen below.
        url = text != null ? text.toString().trim() : "";
        showContinue = getIntent().getBooleanExtra("com.prinevia.phishing.show_continue", false);
        boolean doNotReport = getIntent().getBooleanExtra("com.prinevia.phishing.do_not_report", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.site_insight_title);
        root.addView(titleView);
        TextView urlView = new TextView(this);
        urlView.setText(url);
        root.addView(urlView);
        verdictView = new TextView(this);
        verdictView.setText(R.string.scanning);
        root.addView(verdictView);
        continueButton = new Button(this);
        // Hidden until a verdict arrives; showVerdict makes it visible only when showContinue is
        // set.
        continueButton.setVisibility(View.GONE);
        continueButton.setOnClickListener(v -> {
            new UrlHelper(this, false, true).openUrl(url);
            finish();
        });
        root.addView(continueButton);
        Button closeButton = new Button(this);
        closeButton.setText(R.string.ok);
        closeButton.setOnClickListener(v -> finish());
        root.addView(closeButton);
        setContentView(root);

        // The layout is set before this check, so the screen is built even when it closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The second argument is the inverse of the do_not_report flag; this activity is the
        // result listener.
        ZDetection.scanUrl(url, !doNotReport, this);
    }

    /**
     * One URL is checked, so a non-empty list decides the verdict; with both lists empty it is
     * unknown. May be called off the main thread.
     */
    @Override
    public void onUrlScanResult(List<String> safeUrls, List<String> flaggedUrls) {
        // Flagged wins over safe: if the URL appears in both lists, as in safe=[u] and
        // flagged=[u], the verdict is flagged. Null lists count as empty.
        final boolean flagged = flaggedUrls != null && !flaggedUrls.isEmpty();
        final boolean safe = !flagged && safeUrls != null && !safeUrls.isEmpty();
        // The lists may arrive off the main thread, so only the two booleans cross to the UI
        // thread and the views are touched there.
        runOnUiThread(() -> showVerdict(flagged, safe));
    }

    private void showVerdict(boolean flagged, boolean safe) {
        if (flagged) {
            verdictView.setText(getString(R.string.phishing_page_title) + "\n" + getString(R.string.phishing_page_body));
        } else if (safe) {
            verdictView.setText(R.string.no_threats_detected);
        } else {
            verdictView.setText(R.string.unknown);
        }

        if (showContinue) {
            // A flagged page gets the intercept wording on the same button; the click still opens
            // the URL either way.
            continueButton.setText(flagged ? R.string.intercept_button_continue : R.string.continue_);
            continueButton.setVisibility(View.VISIBLE);
        }
    }
}
