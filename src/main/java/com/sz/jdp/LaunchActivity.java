/*
 * Splash screen that, on creation, fetches a remote version file on a background thread and
 * compares its Android version code with the installed one. If the remote code is higher, it shows
 * an upgrade dialog on the main thread. Otherwise, or when fetching or parsing fails, or when the
 * user ignores or cancels the dialog, it opens MainActivity after a two-second delay and finishes
 * itself. Choosing upgrade hands the download link to a viewer and ends the process.
 */
package com.sz.jdp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch2);
        // The request runs off the main thread because HttpURLConnection blocks, and Android
        // rejects network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result means the fetch or parse failed; the comparison is skipped and the
                // main screen starts.
                JSONObject jsonObject = getRemoteVersion();
                try {
                    if (jsonObject != null) {
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        int currentVersionCode = packageInfo.versionCode;
                        // Only the first element of the "Android" array is read; a missing key or
                        // an empty array throws JSONException, which the catch turns into
                        // startMain.
                        JSONObject androidObject = jsonObject.getJSONArray("Android").getJSONObject(0);
                        int versionCode = androidObject.getInt("VersionCode");
                        Log.e("SZJdp", "versionCode :" + versionCode);
                        Log.e("SZJdp", "currentVersionCode :" + currentVersionCode);
                        // The comparison is strictly greater, so equal codes count as current:
                        // remote 12 with installed 12 goes to startMain, while remote 13 shows the
                        // dialog.
                        if (versionCode > currentVersionCode) {
                            String versionName = androidObject.getString("VersionName");
                            String downloadURL = androidObject.getString("Download_URL");
                            appUpgrade(versionName, downloadURL);
                            // Returning skips startMain, so the next screen depends on the user's
                            // choice in the dialog.
                            return;
                        }
                    }
                    startMain();
                } catch (Exception e) {
                    e.printStackTrace();
                    startMain();
                }
            }
        }).start();
    }

    private void appUpgrade(String versionName, final String downloadURL) {
        // Dialogs must be built on the UI thread, so this is posted to a Handler on the main
        // looper from the background thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setTitle("升级提示");
                builder.setMessage("可用新版本，是否现在升级？");
                builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(downloadURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Ends the whole process after the viewer starts, so this path never
                        // reaches MainActivity.
                        System.exit(0);
                    }
                });
                builder.setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMain();
                    }
                });
                // Back press or an outside touch is handled like Ignore, so every way out of the
                // dialog except upgrade leads to startMain.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startMain();
                    }
                });

                builder.show();
            }
        });

    }

    /**
     * Waits 2000 ms on a Timer thread, then switches to the UI thread to start MainActivity and
     * finish this activity, so back navigation does not return to the splash; this lets it be
     * called from either thread.
     */
    private void startMain() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 2000);
    }

    private JSONObject getRemoteVersion() {
        try {
            URL url = new URL("http://apk.shop.example:8060/AppUpgrade.json");
            Log.e("SZJdp", "url:" + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Redirects are not followed; whatever body a redirect response has is read as is, and
            // if it is not JSON the parse throws and null is returned.
            conn.setInstanceFollowRedirects(false);
            InputStream inStream = conn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String temp;
            // readLine strips line breaks, which the JSON parser does not need.
            while ((temp = bufferedReader.readLine()) != null) {
                buffer.append(temp);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inStream.close();
            Log.e("SZJdp", "buffer:" + buffer);
            return new JSONObject(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
