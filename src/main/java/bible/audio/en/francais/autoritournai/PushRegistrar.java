/*
 * Posts the FCM token, together with app and device details, as JSON to the app's server on an
 * AsyncTask. The server's reply goes to a RegistrationCallback on the main thread. doInBackground
 * builds the endpoint from a string resource, forces https, collects fields from preferences and
 * AppHelper, and returns the response body. Any exception makes it return null.
 */
package bible.audio.en.francais.autoritournai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AppHelper;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum PushRegistrar {
    INSTANCE;

    void sendRegistration(String token, RegistrationCallback callback) {
        // Each call creates and runs a new task, since an AsyncTask instance can execute only
        // once.
        new RegisterTask(token, callback).execute();
    }

    static class RegisterTask extends AsyncTask<String, Void, String> {
        private final String token;
        private final RegistrationCallback callback;

        RegisterTask(String token, RegistrationCallback callback) {
            this.token = token;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            AppHelper appHelper = AppHelper.INSTANCE;

            // Reads the static application context, so the application's onCreate must have run
            // before this.
            Context context = MpnoxAchev.getAppContext();

            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String purchaseInfo = prefs.getString("purchaseInfo", "");
            int removeAds = prefs.getInt("removeAds", 0);

            String api = context.getResources().getString(R.string.rtribuAmalek) + "push";

            if (!api.endsWith("\\") && !api.endsWith("/")) {
                api += "/";
            }

            // A plain http scheme is rewritten to https, and a value with no scheme gets https
            // prepended.
            if (api.startsWith("http://")) {
                api = "https://" + api.substring("http://".length());
            } else if (!api.startsWith("https://")) {
                api = "https://" + api;
            }

            JSONObject json = new JSONObject();

            try {
                json.put("gcm_regid", token);
                json.put("name", appHelper.getAppName());
                json.put("package", context.getPackageName());
                json.put("version", appHelper.getVersion());
                json.put("language", Locale.getDefault().toString());
                json.put("country", appHelper.getCountry(context));
                json.put("ver_code", appHelper.getVersionCode(context));
                json.put("ver_name", appHelper.getVersionName(context));
                json.put("source", appHelper.getInstallSource(context));
                json.put("billing", purchaseInfo);
                json.put("fb", appHelper.getSocialLink(1, context));
                json.put("tw", appHelper.getSocialLink(2, context));
                json.put("ig", appHelper.getSocialLink(3, context));
                json.put("wa", appHelper.getSocialLink(4, context));
                json.put("ch", appHelper.getSocialLink(5, context));
                // Sends the stored removeAds value, or 0 when none is stored; the referrer field
                // below defaults to "0" the same way.
                json.put("ads", removeAds);
                json.put("uid", appHelper.getDeviceId(context));
                json.put("ref", prefs.getString("installReferer", "0"));
                json.put("debug", (appHelper.isDebug(context) ? 1 : 0));
                json.put("emulator", (appHelper.isEmulator(context) ? 1 : 0));

                BasicHttpParams httpParams = new BasicHttpParams();
                // Connecting and reading each give up after 10 seconds, which then ends in the
                // catch below and a null result.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost request;
                HttpResponse response;

                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                String url = api + "api-user/";

                request = new HttpPost(url);
                request.setEntity(se);

                response = client.execute(request);
                String answer = null;

                try {
                    // A failure while reading the body leaves answer null, which the callback
                    // treats as no answer.
                    answer = EntityUtils.toString(response.getEntity());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                return answer;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the callback can log without switching
            // threads.
            callback.onResult(result);
        }
    }
}
