/*
 * Receives OneSignal's ids once they are available and sets the user id as the token on the shared
 * API client; the registration id is only received.
 */
package li.mytv.android;

import com.onesignal.OneSignal;

import timber.log.Timber;
import li.mytv.mytvcommon.api.ApiClient;

class OneSignalUserListener implements OneSignal.IdsAvailableHandler
{
    final MyTV app;

    OneSignalUserListener(MyTV app)
    {
        this.app = app;
    }

    @Override
    public void idsAvailable(String userId, String registrationId)
    {
        Timber.d("OneSignal User: %s", userId);
        ApiClient client = ApiClient.getInstance();
        client.setToken(userId);
    }
}
