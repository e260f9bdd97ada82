/*
 * Holds one promoted app entry built by NativeListJSONParser: its name, app link, icon URL,
 * description and three ad identifiers. Each is a plain string with a getter and setter. Nothing
 * is validated or defaulted, so any field left unset reads back as null.
 */
package brarinex.livemicrophone.splash.pubAd;

public class PubAdsList {
    /*-------------PROPERTIES-----------------------*/
    private String adsInterstitial;
    /**
     * As filled by NativeListJSONParser, this field, adsBanner and adsInterstitial hold
     * Globals.strBanner joined to the server value. The other four fields hold the raw server
     * strings.
     */
    private String adsNative;
    private String adsBanner;
    private String adsDescription;
    private String adsAppName;
    private String adsAppUrl;
    private String adsAppImage;

    /*-------------METHODS--------------------------*/
    public PubAdsList() {
    }

    /*-------------GETTER SETTER--------------------*/
    public String getAdsInterstitial() {
        return adsInterstitial;
    }

    public void setAdsInterstitial(String adsInterstitial) {
        this.adsInterstitial = adsInterstitial;
    }

    public String getAdsNative() {
        return adsNative;
    }

    public void setAdsNative(String adsNative) {
        this.adsNative = adsNative;
    }

    public String getAdsBanner() {
        return adsBanner;
    }

    public void setAdsBanner(String adsBanner) {
        this.adsBanner = adsBanner;
    }

    public String getAdsDescription() {
        return adsDescription;
    }

    public void setAdsDescription(String adsDescription) {
        this.adsDescription = adsDescription;
    }

    public String getAdsAppName() {
        return adsAppName;
    }

    public void setAdsAppName(String adsAppName) {
        this.adsAppName = adsAppName;
    }

    public String getAdsAppUrl() {
        return adsAppUrl;
    }

    public void setAdsAppUrl(String adsAppUrl) {
        this.adsAppUrl = adsAppUrl;
    }

    public String getAdsAppImage() {
        return adsAppImage;
    }

    public void setAdsAppImage(String adsAppImage) {
        this.adsAppImage = adsAppImage;
    }

}
