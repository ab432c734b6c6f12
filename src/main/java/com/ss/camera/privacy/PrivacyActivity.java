/*
 * Gates the first launch before MainActivity. A boolean in the "AppStartFirstActions" preferences
 * defaults to true. While it is true, the screen shows agreement text in which the terms and
 * privacy phrases are clickable spans that open HelpActivity on the matching page. Tapping the
 * start view opens MainActivity and clears the flag through markFirstRunDone. On later launches,
 * or if anything in onCreate throws, the activity goes straight to MainActivity and finishes.
 * agreementText is built in onCreate, applied again in onResume and stripped of spans in
 * onDestroy.
 */
package com.ss.camera.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.ss.camera.MainActivity;

public class PrivacyActivity extends AppCompatActivity {

    private TextView privacyTextView;
    private TextView privacyStartView;
    private SpannableStringBuilder agreementText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // With this entry removed before super.onCreate, the support library finds no saved
            // fragment state under that key when the activity is recreated.
            if (savedInstanceState != null) {
                savedInstanceState.remove("android:support:fragments");
            }

            super.onCreate(savedInstanceState);

            float w = getResources().getDisplayMetrics().widthPixels * 1.0f;
            float h = getResources().getDisplayMetrics().heightPixels * 1.0f;
            // Uses the tall layout when height/width exceeds 1.9. For example, 1080x2220 gives
            // about 2.06 and uses activity_privacy_s8, while 1080x1920 gives about 1.78 and uses
            // activity_privacy.
            if (h / w > 1.9) {
                setContentView(R.layout.activity_privacy_s8);
            } else {
                setContentView(R.layout.activity_privacy);
            }

            Context context = getApplicationContext();
            // The flag defaults to true when absent, so a fresh install shows
            // the agreement.
            SharedPreferences customSharedPreference =
                    context.getSharedPreferences("AppStartFirstActions", Context.MODE_PRIVATE);
            boolean isFirstRun = customSharedPreference.getBoolean("IsFirstRunWelcome", true);
            if (isFirstRun) {
                privacyTextView = (TextView) findViewById(R.id.privacy_text);
                privacyStartView = (TextView) findViewById(R.id.privacy_start);
                privacyStartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        boolean isPrimeMonth = PreferenceManager.getDefaultSharedPreferences
                                (PrivacyActivity.this).getBoolean(
                                "is_prime_month", false);

                        Intent intent = new Intent(PrivacyActivity.this, MainActivity.class);
                        startActivity(intent);

                        finish();

                        // The flag is cleared only here, after the tap. Leaving the screen any
                        // other way keeps it true, so the agreement shows again on the next
                        // launch.
                        markFirstRunDone(PrivacyActivity.this);
                    }
                });

                try {
                    String serviceTerms = getResources().getString(R.string.teams_service_text);
                    String privacyPolicy = getResources().getString(
                            R.string.privacy_policy_text);
                    String privacyText = getResources().getString(
                            R.string.teams_service_detail);
                    agreementText = new SpannableStringBuilder(privacyText);
                    // indexOf finds the first occurrence of the phrase, and the spans cover
                    // [start, start + length). For example, a 16-character phrase at index 30
                    // spans 30 to 46. If the phrase is absent, indexOf returns -1, setSpan throws
                    // IndexOutOfBoundsException, and the outer catch opens MainActivity instead.
                    int indexTermsStart = privacyText.indexOf(serviceTerms);
                    int indexTermsEnd = indexTermsStart + serviceTerms.length();
                    ClickableSpan termsClickSpan = new ClickableSpan() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(PrivacyActivity.this, HelpActivity.class);
                            intent.putExtra(HelpActivity.KEY_SHOW_OR_HIDE_TITLE, 101);
                            // HelpActivity reads this selector. With 206 it titles the screen as
                            // terms and loads terms.html.
                            intent.putExtra(HelpActivity.KEY_SWITCH_WEBVIEW_SELECT,
                                    HelpActivity.WEBVIEW_TEAMS_SERVICE);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    };
                    // The click, color and underline spans share one range. EXCLUSIVE_EXCLUSIVE
                    // keeps text inserted at either edge out of them.
                    agreementText.setSpan(termsClickSpan, indexTermsStart, indexTermsEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementText.setSpan(new ForegroundColorSpan(0xFF333333), indexTermsStart,
                            indexTermsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementText.setSpan(new UnderlineSpan(), indexTermsStart, indexTermsEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int indexPrivacyStart = privacyText.indexOf(privacyPolicy);
                    int indexPrivacyEnd = indexPrivacyStart + privacyPolicy.length();
                    ClickableSpan privacyClickSpan = new ClickableSpan() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(PrivacyActivity.this, HelpActivity.class);
                            intent.putExtra(HelpActivity.KEY_SHOW_OR_HIDE_TITLE, 101);
                            intent.putExtra(HelpActivity.KEY_SWITCH_WEBVIEW_SELECT,
                                    HelpActivity.WEBVIEW_PRIVACY_POLICY);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    };
                    agreementText.setSpan(privacyClickSpan, indexPrivacyStart, indexPrivacyEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementText.setSpan(new ForegroundColorSpan(0xFF333333), indexPrivacyStart,
                            indexPrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementText.setSpan(new UnderlineSpan(), indexPrivacyStart,
                            indexPrivacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod routes taps on the TextView to the ClickableSpans, so
                    // without it the phrases would not respond.
                    privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    privacyTextView.setText(agreementText);
                } catch (Resources.NotFoundException e) {
                }
            } else {
                // Once the flag is false, the agreement is skipped and the launch hands off to
                // MainActivity.
                boolean isPrimeMonth = PreferenceManager.getDefaultSharedPreferences
                        (PrivacyActivity.this).getBoolean(
                        "is_prime_month", false);

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                finish();
            }

            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            // Any exception during setup, including a bad span range, still leads to MainActivity.
            // The first-run flag stays true in that case.
            boolean isPrimeMonth = PreferenceManager.getDefaultSharedPreferences
                    (PrivacyActivity.this).getBoolean(
                    "is_prime_month", false);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Writes false under the same preferences file and key that onCreate reads. apply() commits
     * the change asynchronously.
     */
    public static void markFirstRunDone(Context context) {
        SharedPreferences customSharedPreference =
                context.getSharedPreferences("AppStartFirstActions", Context.MODE_PRIVATE);
        customSharedPreference.edit().putBoolean("IsFirstRunWelcome", false).apply();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // privacyTextView is set only on the first-run path. This reapplies the text and link
            // handling on each resume, for example after returning from HelpActivity, and does
            // nothing otherwise.
            if (privacyTextView != null) {
                privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTextView.setText(agreementText);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            if (agreementText != null) {
                // Clearing the spans drops the click handlers, which hold this activity, before
                // the builder itself is released.
                agreementText.clearSpans();
                this.agreementText = null;
            }
        } catch (Exception e) {
        }

    }
}
