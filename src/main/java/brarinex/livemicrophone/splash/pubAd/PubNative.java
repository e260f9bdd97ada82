package brarinex.livemicrophone.splash.pubAd;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("ALL")
public class PubNative {

    private Context context;
    private OnPubAdListener objOnPubAdListener;
    /**
     * Must be filled by the caller before loadPubAd; loading shuffles it in place.
     */
    public static ArrayList<PubAdsList> pubNativeAdsList = new ArrayList<>();
    private static String adsAppUrl = "";

    private static Bitmap adsBannerBitmap;
    private static boolean isShow = false;
    private static boolean isAdLoad = false;

    /**
     * @param context of application
     */
    public PubNative(Context context) {
        this.context = context;
        clear();
    }

    /**
     * @param error message of failed to load ad
     */
    private void adLoadFailed(String error) {
        // State is reset before notifying, so isAdLoaded is already false inside
        // onPubAdFailedToLoad.
        clear();
        if (objOnPubAdListener != null) {
            objOnPubAdListener.onPubAdFailedToLoad(error);
        }
    }

    /**
     * clear ads properties
     */
    private static void clear() {
        adsAppUrl = "";
        adsBannerBitmap = null;
        isAdLoad = isShow = false;
    }

    /**
     * @param ad for instance of PubAd
     */
    private void loadDetails(PubAdsList ad) {
        try {
            // The bitmap arrives asynchronously, so setLoaded runs here and in the Glide callback;
            // whichever finds both the URL and the bitmap set fires onPubAdLoad. An earlier ad is
            // cleared first, so the new one reports loaded once its own bitmap arrives.
            clear();
            saveBanner(ad.getAdsNative());
            adsAppUrl = ad.getAdsAppUrl();
            setLoaded();
        } catch (Exception e) {
            adLoadFailed("" + e.getMessage());
        }
    }

    /**
     * @param url of banner
     */
    private void saveBanner(String url) {

        // Returns without any callback, so the ad never reports loaded or failed.
        if (context == null) {
            return;
        }

        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    adsBannerBitmap = resource;
                    setLoaded();
                } else {
                    adLoadFailed("Can't load ad try again");
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                adLoadFailed("Can't load ad try again");
            }
        });
    }

    /**
     * set ad load status
     */
    private void setLoaded() {
        // The guard makes onPubAdLoad fire at most once until clear resets the flag.
        if (!isAdLoad) {
            if (adsAppUrl.equalsIgnoreCase("") || adsBannerBitmap == null) {
                isAdLoad = false;
            } else {
                isAdLoad = true;
                if (objOnPubAdListener != null) {
                    objOnPubAdListener.onPubAdLoad();
                }
            }
        }
    }

    /*----------------PUBLIC METHODS--------------------*/

    /**
     * @param context of application
     * @return true if network available and false otherwise
     */
    public Boolean CheckNet(Context context) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();

    }

    /**
     * @return true if ad loaded otherwise false
     */
    public boolean isAdLoaded() {
        return isAdLoad;
    }

    /**
     * load Ads
     */
    public void loadPubAd() {

        // Both branches run the same load; offline only adds a log, so an image cached by Glide
        // can still yield an ad.
        if (CheckNet(context)) {
            if (objOnPubAdListener != null) {
                if (!isShow) {

                    // A null or empty list ends in "No Ads Found".
                    if (pubNativeAdsList != null && pubNativeAdsList.size() > 0) {

                        // Shuffling picks a random ad and reorders the shared static list.
                        Collections.shuffle(pubNativeAdsList);
                        try {
                            if (pubNativeAdsList.get(0) != null) {
                                loadDetails(pubNativeAdsList.get(0));
                            } else {
                                adLoadFailed("No Ads Found");
                            }
                        } catch (Exception e) {
                            adLoadFailed("" + e.getMessage());
                        }

                    } else if (pubNativeAdsList == null) {
                        adLoadFailed("No Ads Found");
                    } else if (pubNativeAdsList.size() <= 0) {
                        adLoadFailed("No Ads Found");
                    }
                } else {// Can't load while showing ad.
                    isAdLoad = false;
                    Log.v("PubAdInterstitial", "Can't load while showing ad.");
                }
            } else {// First you have to set PubAdListener.
                isAdLoad = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
            }
        } else {// Check your internet connection.
            isAdLoad = false;

            if (objOnPubAdListener != null) {
                if (!isShow) {

                    if (pubNativeAdsList != null && pubNativeAdsList.size() > 0) {

                        Collections.shuffle(pubNativeAdsList);
                        try {
                            if (pubNativeAdsList.get(0) != null) {
                                loadDetails(pubNativeAdsList.get(0));
                            } else {
                                adLoadFailed("No Ads Found");
                            }
                        } catch (Exception e) {
                            adLoadFailed("" + e.getMessage());
                        }

                    } else if (pubNativeAdsList == null) {
                        adLoadFailed("No Ads Found");
                    } else if (pubNativeAdsList.size() <= 0) {
                        adLoadFailed("No Ads Found");
                    }
                } else {// Can't load while showing ad.
                    isAdLoad = false;
                    Log.v("PubAdInterstitial", "Can't load while showing ad.");
                }
            } else {// First you have to set PubAdListener.
                isAdLoad = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
            }

            Log.v("PubAdInterstitial", "Check your internet connection.");
        }
    }

    /**
     * @param adView set the ads icon
     */
    public void setAdsIconView(ImageView adView) {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher-help.example/")));
            }
        });
    }

    /**
     * @param adView set the ads link click listener
     */
    public void setCallToActionView(View adView) {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only ActivityNotFoundException is caught; before a load adsAppUrl is "".
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adsAppUrl)));
                } catch (ActivityNotFoundException e) {
                    if (context != null)
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * set ads image
     *
     * @param adView the image view in which ads image will seted.
     */
    public void setImageView(ImageView adView) {
        // The bitmap is null until a load completes, which blanks the view.
        adView.setImageBitmap(adsBannerBitmap);
    }

    /**
     * set the ads listener.
     *
     * @param onPubAdListener for listening ad events.
     */
    public void setPubAdListener(OnPubAdListener onPubAdListener) {
        // Must be set before loadPubAd, otherwise the load is skipped and only logged.
        objOnPubAdListener = onPubAdListener;
    }

    /*---------------------------CLASSES--------------------------*/

    /**
     * ad listener
     */
    static public class OnPubAdListener {

        public void onPubAdLoad() {
        }

        public void onPubAdClosed() {
            // Resets the shared ad so the next loadPubAd starts fresh.
            clear();
        }

        public void onPubAdFailedToLoad(String error) {
        }
    }
}
