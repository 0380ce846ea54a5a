package signin;

import android.app.Activity;
import android.provider.Settings;

/**
 * Stands in for the Google, Facebook and Instagram sign-in services, which can't be had here. It
 * answers as a provider does once the user has picked an account, without a sign-in screen: the
 * provider's user id for this device (one per provider and device ANDROID_ID) and a display name.
 */
public final class SignInService {

    public interface Callback {
        void onSignedIn(String openId, String name);
    }

    private SignInService() {
    }

    /**
     * Always succeeds and never reports a cancel or error, unlike the real providers.
     */
    public static void signIn(Activity activity, String provider, Callback callback) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = provider + "-" + device;
        activity.getWindow().getDecorView().post(() -> callback.onSignedIn(openId, provider + " user"));
    }
}
