/*
 * Shows one Hafez poem read from the database as a one-column list of lines, with a numbered
 * title, share, back and ad buttons, and a banner. onCreate inflates and wires the views, then
 * setupPoetRecycler calls getHafezFaal, which replaces mHafez with the fetched poem. The language
 * branch in onCreate and share both read mHafez, so they must run after that call. Sharing sits
 * behind an interstitial, and share runs when the ad closes or fails to load. The banner is
 * rebuilt in onResume and removed in onPause.
 */
package com.zenromex.tafaolbehafez.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenromex.tafaolbehafez.AdMobManager;
import com.zenromex.tafaolbehafez.Adapters.PoemAdapterTabir;
import com.zenromex.tafaolbehafez.AppBrainManager;
import com.zenromex.tafaolbehafez.Apps;
import com.zenromex.tafaolbehafez.Cache.DBAdapter;
import com.zenromex.tafaolbehafez.Entities.Hafez;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.Statistics;
import com.zenromex.tafaolbehafez.TextViewEx;

public class ResultActivity extends MyActivity implements View.OnClickListener {
    private ResultActivity resultActivity;
    public static final String TAG = ResultActivity.class.getSimpleName();

    private RecyclerView mRecycler_poet;
    private ImageView mLayout_share;
    private TextViewEx mDesc_text;
    private TextView mDesc_title_text;
    private TextView title;
    private ImageView mBack_image, mAd_image;
    private ImageView logo;

    private LinearLayout mLayout_ad_type;

    private Hafez mHafez;
    private DBAdapter db;
    /**
     * Set only in getHafezFaal on the Persian path. On the English path it keeps whatever value it
     * held before.
     */
    public static String Tabir;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showfall_activity);

        resultActivity = this;
        db = DBAdapter.getInstance(resultActivity);
        // This is a placeholder until setupPoetRecycler fetches the real poem.
        mHafez = new Hafez();

        initView();
        setupPoetRecycler();

        // This runs after setupPoetRecycler, so mHafez already holds the fetched poem.
        if (isCurrentLanguageLocal()) {
            // In both languages the description view stays invisible. On the Persian path it is
            // still filled with the description in the Apps.txt typeface.
            mDesc_text.setVisibility(View.INVISIBLE);
            mDesc_text.setText(mHafez.getDescription(), true);
            mDesc_text.setTypeface(Apps.txt);
            logo.setImageResource(R.drawable.logo);
            mLayout_share.setImageResource(R.drawable.btn_share);
        } else {
            logo.setImageResource(R.drawable.logoen);
            mLayout_share.setImageResource(R.drawable.btn_shareen);
            mDesc_text.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        mRecycler_poet = findViewById(R.id.mRecycler_poet);
        mLayout_share = findViewById(R.id.mLayout_share);
        mDesc_text = findViewById(R.id.mDesc_text);
        mDesc_title_text = findViewById(R.id.mDesc_title_text);
        title = findViewById(R.id.title);
        mBack_image = findViewById(R.id.mBack_image);
        mAd_image = findViewById(R.id.mAd_image);
        logo = findViewById(R.id.logo);

        mLayout_ad_type = findViewById(R.id.layout_ad_type);

        setupClickListener();

        // The ad button is hidden when neither ad network is enabled.
        if (!(Statistics.IS_GOOGLE_APPBRAIN || Statistics.IS_GOOGLE_ADMOB)) {
            mAd_image.setVisibility(View.INVISIBLE);
        }
    }

    private void setupClickListener() {
        // Lets the description text scroll inside its own bounds.
        mDesc_text.setMovementMethod(new ScrollingMovementMethod());

        mLayout_share.setOnClickListener(resultActivity);
        mAd_image.setOnClickListener(resultActivity);
        mBack_image.setOnClickListener(resultActivity);
    }

    private void setupPoetRecycler() {
        // A span count of 1 gives a single column, so each poem line fills one row.
        GridLayoutManager layoutManager = new GridLayoutManager(resultActivity, 1);
        mRecycler_poet.setLayoutManager(layoutManager);

        // One getHafezFaal call: the rows, their count, the title and mHafez come from one poem.
        String[] poet = getHafezFaal();
        PoemAdapterTabir mAdapter_poet = new PoemAdapterTabir(resultActivity, poet,
                poet.length, isCurrentLanguageLocal());
        mRecycler_poet.setAdapter(mAdapter_poet);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is removed on pause and set up again in onResume, so each resume runs the
        // banner fallback logic afresh.
        adMobManager.removeBannerView(findViewById(R.id.layout_banner));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupBannerAd(resultActivity, findViewById(R.id.layout_banner));
    }


    /**
     * Reads a Persian or English poem depending on the language and stores it in mHafez. It then
     * sets the title to the poet_num string plus the poem id. On the Persian path it also stores
     * the description in Tabir and sets the interpretation heading.
     */
    private String[] getHafezFaal() {
        if (isCurrentLanguageLocal()) {
            mHafez = db.getHafezFal();
        } else {
            mHafez = db.getEnHafezFal();
        }

        title.setText(getString(R.string.poet_num) + " " + mHafez.getId());
        if(isCurrentLanguageLocal()) {
            title.setTypeface(Apps.title);
            Tabir = mHafez.getDescription();
            mDesc_title_text.setTypeface(Apps.title);
            mDesc_title_text.setText("تعبیر غزل");
        }else {
            title.setTypeface(Apps.number_en);
        }


        // The pattern splits on both \n and \r\n. For example, "a\r\nb\nc" gives ["a","b","c"].
        // Trailing empty strings are dropped, so a poem ending in a line break adds no empty row.
        return mHafez.getPoet().split("\\r?\\n");

    }


    /**
     * Persian shares the start of the description and English shares the start of the poem. Either
     * way the text is at most 100 characters, followed by "..." and then the app name with a store
     * link plus the package name.
     */
    private void share() {
        String shareTitle = getString(R.string.get_free)+" "+getString(R.string.app_name) +":\n"+ getString(R.string.app_link)+getPackageName();
        String text;

        if(isCurrentLanguageLocal()) {
            String description = mHafez.getDescription();
            // Math.min keeps substring within range. For example, a 40-character description is
            // shared whole, followed by "...".
            text = getString(R.string.share_title)+"\n" + description.substring(0, Math.min(100, description.length())) + "..." +
                    "\n" +shareTitle;
        } else {
            String poet = mHafez.getPoet();
            text = getString(R.string.result)+"\n" + poet.substring(0, Math.min(100, poet.length())) + "..." +
                    "\n" +shareTitle;
        }


        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser is given an empty title.
        startActivity(Intent.createChooser(sharingIntent, ""));

    }

    /**
     * Every branch ends in share, either from an ad callback or directly when no network is
     * enabled. Unlike showSplashAd, this ignores BTN_AD_LOADED.
     */
    private void showShareAd() {
        if (Statistics.IS_GOOGLE_ADMOB) {
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    share();
                }

                @Override
                public void onAdNotLoaded() {
                    // If AdMob has no ad loaded, AppBrain is tried next. Both AppBrain outcomes
                    // still share.
                    if (Statistics.IS_GOOGLE_APPBRAIN) {
                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager
                                .IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                share();
                            }

                            @Override
                            public void onAdNotLoaded() {
                                share();
                            }
                        }, resultActivity);
                    } else {
                        share();
                    }
                }
            }, resultActivity);

        } else if (Statistics.IS_GOOGLE_APPBRAIN) {
            appBrainManager.showAppBrainInterstitialAd(new AppBrainManager
                    .IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    share();
                }

                @Override
                public void onAdNotLoaded() {
                    share();
                }
            }, resultActivity);
        } else {
            share();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the three buttons do nothing.
        switch (v.getId()) {
            case R.id.mLayout_share:
                showShareAd();
                break;
            case R.id.mBack_image:
                onBackPressed();
                break;
            case R.id.mAd_image:
                showSplashAd();
                break;


        }
    }

    /**
     * Shows the ad type layout after the base call.
     */
    @Override
    public void showAppBrainAdButton() {
        super.showAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.VISIBLE);
    }

    /**
     * GONE hides the ad type layout and also removes its space from the layout.
     */
    @Override
    public void hideAppBrainAdButton() {
        super.hideAppBrainAdButton();
        mLayout_ad_type.setVisibility(View.GONE);
    }
}
