// Stand-in for the app's onekeyshare PlatformListFakeActivity, written for this app: only its cancel callback type.
package cn.sharesdk.onekeyshare;

public class PlatformListFakeActivity {
    /** Told when the share panel is closed without sharing. */
    public interface OnCancelCallBack {
        void cacelCallBack();
    }
}
