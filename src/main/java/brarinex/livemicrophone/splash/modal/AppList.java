package brarinex.livemicrophone.splash.modal;

/**
 * Plain holder filled by AppListJSONParser and shown by the three app list adapters.
 */
public class AppList {
    /*-------------PROPERTIES-----------------------*/
    private String appName;
    /**
     * Opened when the app's row is tapped.
     */
    private String appUrl;
    private String appImage;

    /*-------------GETTER SETTER--------------------*/
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }
}
