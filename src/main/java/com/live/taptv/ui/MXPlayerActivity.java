/*
 * Opens a channel in an external player app once its stream link has been resolved; the screen
 * never sets a layout. onCreate reads the channel extra, and loadLinkAndOpen posts the username
 * and channel id to the link service. The callback takes the first channel entry's http_stream,
 * decrypts it and sends an ACTION_VIEW video intent to the player package. Every path ends in
 * finish, and failures first show a long toast. The token and decryption helpers come from
 * ExoMediaPlayerHTTPActivity, so this screen resolves the same link those players use.
 */
package com.live.taptv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.live.taptv.model.Channels;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.Security;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "MX Player" choice of the player setting: gets the channel's first stream link from the
 * server, as the players do, and hands it to the external MX Player app.
 */
public class MXPlayerActivity extends AppCompatActivity {

    /**
     * Passed to setPackage, so only that app is asked to handle the intent.
     */
    private static final String MX_PLAYER_PACKAGE = "com.mxtech.videoplayer.ad";

    private AdSettings settings;
    private String encryptionKey = "YOUR_ENCRYPTION_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AdSettings(this);
        Channels channel = getIntent().getParcelableExtra("channel");
        if (channel != null) {
            // The channel's pk id is the channel id sent to the server.
            loadLinkAndOpen(channel.getPkId());
        } else {
            showMessageAndFinish("Somthing went wrong. Please try again.");
        }
    }

    private void loadLinkAndOpen(String channelId) {
        Map<String, String> params = new HashMap<>();
        params.put("username", settings.getValue());
        params.put("channel_id", channelId);

        try {
            // The request token comes from the app signature through TokenURL and decodeToken. The
            // request URL gets "-1" followed by the channel id. If the signature cannot be read,
            // the screen closes without a message.
            NetworkManager.getInstance(this).postRequest(Security.decodeToken(ExoMediaPlayerHTTPActivity.TokenURL(AppUtils.getAppSignature(this))), AppUtils.buildRequestUrl(this, "http://media-host.example/app1/index_new.php?case=get_valid_link_revision", "-1" + channelId), params, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Boolean isSuccess, JSONObject result) {
                    // The callback has three states: null is treated as no connection, false as a
                    // failed request, and true as a response to parse.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            try {
                                // Requires success greater than 0. A missing key, or a missing msg
                                // or channel entry, throws JSONException, which is shown as an
                                // authorization message.
                                if (result.getInt("success") > 0) {
                                    // Only the first entry of the channel array is used.
                                    JSONObject jobj = result.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
                                    String link = decryptStreamUrl(jobj.getString("http_stream"));
                                    startActivity(new Intent(Intent.ACTION_VIEW)
                                            .setDataAndType(Uri.parse(link), "video/*")
                                            .setPackage(MX_PLAYER_PACKAGE));
                                    finish();
                                } else {
                                    showMessageAndFinish("No Channel to against this id!");
                                }
                            } catch (JSONException e) {
                                Log.i("Error", e.toString());
                                showMessageAndFinish("Not Authorized user. Please contact at contact@media-host.example");
                            }
                        } else {
                            showMessageAndFinish("Somthing went wrong. Please try again.");
                        }
                    } else {
                        showMessageAndFinish("No Internet.");
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    // A toast, because the screen closes right away.
    private void showMessageAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    private String decryptStreamUrl(String encryptedPath) {
        // The stream path is Base64-decoded, then passed through Crypt with the key bytes, 0, the
        // package name, the app signature and the security code.
        byte[] data = Base64.decode(encryptedPath, Base64.DEFAULT);
        try {
            data = ExoMediaPlayerHTTPActivity.Crypt(data, encryptionKey.getBytes(), 0, AppUtils.getAppPackageName(this), AppUtils.getAppSignature(this), Security.getSecurityCode(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String(data);
    }
}
