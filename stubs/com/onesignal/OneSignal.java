// Stand-in for the OneSignal push SDK: the builder keeps its settings and init() starts nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        /**
         * These fields only record the builder calls; unlike the SDK, which applies them at init,
         * nothing reads them.
         */
        private Context mContext;
        private boolean mPromptLocation;
        private OSInFocusDisplayOption mDisplayOption;
        private boolean mUnsubscribeWhenNotificationsAreDisabled;
        private boolean mFilterOtherGCMReceivers;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder autoPromptLocation(boolean enable) {
            mPromptLocation = enable;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            mUnsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public Builder filterOtherGCMReceivers(boolean set) {
            mFilterOtherGCMReceivers = set;
            return this;
        }

        /**
         * No push service is reachable here, so nothing is started.
         */
        public void init() {
        }
    }
}
