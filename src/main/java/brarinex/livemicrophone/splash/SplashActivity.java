package brarinex.livemicrophone.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talvovo.microphone.activities.MicActivity;

import brarinex.livemicrophone.R;
import brarinex.livemicrophone.splash.adapter.AppListAdapter;
import brarinex.livemicrophone.splash.adapter.AppListAdapterExit;
import brarinex.livemicrophone.splash.adapter.AppListAdapterSplash1;
import brarinex.livemicrophone.splash.global.Globals;
import brarinex.livemicrophone.splash.modal.AppList;
import brarinex.livemicrophone.splash.parser.AppListJSONParser;
import brarinex.livemicrophone.splash.parser.NativeListJSONParser;
import brarinex.livemicrophone.splash.pubAd.PubAdsList;
import brarinex.livemicrophone.splash.pubAd.PubNative;

import java.util.ArrayList;

/**
 * Start screen (launcher) with the splash app list and a native ad; the Start button opens
 * MicActivity, whose back (RESULT_OK) turns this activity into the exit screen.
 */
public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, NativeListJSONParser.NativeAdsListListener {

    /*-------------PROPERTIES-----------------------*/
    private static final int REQUEST_MIC = 1;

    AppListAdapter appListAdapter;
    AppListAdapterExit appListAdapterExit;
    RecyclerView splash1RecyclerView;

    PubNative pubNative;
    // Kept from the start layout, so an ad that loads after the switch to the exit layout
    // finds them.
    View nativeAdLayout, callToActionView;
    ImageView nativeAdImage, adsIconImage;

    /*-------------METHODS--------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RecyclerView appListRecyclerView = findViewById(R.id.rvAppList);
        appListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        appListAdapter = new AppListAdapter(this, new ArrayList<AppList>());
        appListRecyclerView.setAdapter(appListAdapter);

        splash1RecyclerView = findViewById(R.id.rvAppListSplash1);
        splash1RecyclerView.setLayoutManager(new LinearLayoutManager(this));
        splash1RecyclerView.setAdapter(new AppListAdapterSplash1(this, Globals.splashAppList));

        nativeAdLayout = findViewById(R.id.llNativeAd);
        nativeAdImage = findViewById(R.id.imgNativeAd);
        adsIconImage = findViewById(R.id.imgAdsIcon);
        callToActionView = findViewById(R.id.btnCallToAction);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SplashActivity.this, MicActivity.class), REQUEST_MIC);
            }
        });

        new AppListJSONParser().SelectAllApps(this, Globals.strURLToken + Globals.SPLASH_HALF, false);
        new NativeListJSONParser().SelectAdsAllApps(this, Globals.strURLToken + Globals.pubBannerNative);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MIC && resultCode == RESULT_OK) {
            // EXIT SCREEN
            setContentView(R.layout.activity_exit);

            RecyclerView exitRecyclerView = findViewById(R.id.rvExitAppList);
            exitRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            appListAdapterExit = new AppListAdapterExit(this, new ArrayList<AppList>());
            exitRecyclerView.setAdapter(appListAdapterExit);

            findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            new AppListJSONParser().SelectAllApps(this, Globals.strURLToken + Globals.EXIT_HALF, true);
        }
    }

    /*---------COMMUNICATION FROM PARSERS---------*/
    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit) {
        // null on every failure: the list stays empty.
        if (appLists == null) {
            return;
        }
        if (isExit) {
            Globals.exitAppList = appLists;
            appListAdapterExit.resetAppList(appLists);
        } else {
            Globals.splashAppList = appLists;
            appListAdapter.resetAppList(appLists);
            splash1RecyclerView.setAdapter(new AppListAdapterSplash1(this, appLists));
        }
    }

    @Override
    public void OnPubNativeAdsListReceived(ArrayList<PubAdsList> pubAdsList) {
        // null on every failure: no ad is loaded and its views stay hidden.
        if (pubAdsList == null) {
            return;
        }
        PubNative.pubNativeAdsList = pubAdsList;
        pubNative = new PubNative(this);
        pubNative.setPubAdListener(new PubNative.OnPubAdListener() {
            @Override
            public void onPubAdLoad() {
                pubNative.setImageView(nativeAdImage);
                pubNative.setAdsIconView(adsIconImage);
                pubNative.setCallToActionView(callToActionView);
                nativeAdLayout.setVisibility(View.VISIBLE);
            }
        });
        pubNative.loadPubAd();
    }
}
