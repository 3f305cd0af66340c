/*
 * Shows a channel's info screen. It reads the channel, player name and source number from the
 * fragment arguments, then asks the web service for fresh stream links for that channel. The reply
 * reveals the extra source buttons and loads either an EPG page or a fallback message into the
 * WebView. Stream URLs in the reply are Base64-decoded and passed through the native Crypt method,
 * and a new Channels object replaces the one from the arguments. Source buttons and the player
 * dialog finish the hosting activity and start one of two player activities with whatever channel
 * is current at that moment.
 */
package com.live.taptv.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.live.taptv.R;
import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.ChannelDatabaseHelper;
import com.live.taptv.utils.Security;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves the change-player button, the three
 * source buttons and the ad button.
 */
public class InfoFragment extends Fragment implements View.OnClickListener {

    static {
        // Loads the native library behind Crypt and TokenURL; it runs once, when the class is
        // first initialized, before any native call can be made.
        System.loadLibrary("compression");
    }

    /**
     * Its bytes are passed as the key argument to Crypt in decryptStreamUrl.
     */
    String secretKey = "YOUR_SECRET_KEY_";
    Button adButton;
    private ChannelDatabaseHelper channelCache;
    /**
     * Starts as the parcelable from the arguments and is replaced by the channel built from the
     * link reply; later intents and the stream checks use whichever value is current.
     */
    private Channels channel;
    private WebView webView;
    /**
     * Read only by the browser switch in loadStreamLinks; it keeps Java's default of 0 unless
     * assigned, which selects the default branch.
     */
    private int sourceType;
    private ContentLoadingProgressBar loader;
    private Button changePlayerButton;
    private ImageButton source1Button, source2Button, source3Button;
    private AdSettings session;
    private LinearLayout sourceLayout;
    /**
     * Compared with "easyplayer" in onClick and showPlayerDialog by calling equals on it, so the
     * "playername" argument must be present.
     */
    private String playerName;
    private TextView channelNameView;
    /**
     * Defaults to "1" and is then taken from the arguments; it decides which source button is
     * tinted green and is forwarded unchanged by the player dialog.
     */
    private String sourceNumber = "1";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // getArguments must be non-null and hold a "channel" parcelable, because initViews reads
        // the channel name straight away.
        channel = getArguments().getParcelable("channel");
        playerName = getArguments().getString("playername");
        sourceNumber = getArguments().getString("source_number", "1");
        channelCache = new ChannelDatabaseHelper(getContext());
        session = new AdSettings(getActivity());
        // initViews uses channel, playerName, sourceNumber and session, so it runs only after all
        // of them are set.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds the views, marks the current source, wires the clicks and then starts the link
     * request; the loader shown here is hidden later by a failure path, a finished EPG page or the
     * fallback message.
     */
    private void initViews(View view) {
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        sourceLayout = (LinearLayout) view.findViewById(R.id.source_layout);
        channelNameView = (TextView) view.findViewById(R.id.channel_name);
        source1Button = (ImageButton) view.findViewById(R.id.source1);
        source2Button = (ImageButton) view.findViewById(R.id.source2);
        source3Button = (ImageButton) view.findViewById(R.id.source3);
        adButton = (Button) view.findViewById(R.id.webview_ad);
        channelNameView.setText(channel.getChannelName());
        // The ad button is shown and made to blink only when AdSettings enables the webview ad;
        // otherwise it keeps its layout visibility.
        if (session.isWebviewAdEnabled()) {
            // Animate banner
            adButton.setVisibility(View.VISIBLE);
            Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blinking_animation);
            adButton.startAnimation(startAnimation);
        }

        // Only one button is tinted; a source number other than "1", "2" or "3" leaves all three
        // in their default look.
        if (sourceNumber.equals("1")) {
            source1Button.setBackgroundResource(R.drawable.ic_source_one_green);
        } else if (sourceNumber.equals("2")) {
            source2Button.setBackgroundResource(R.drawable.ic_source_two_green);
        } else if (sourceNumber.equals("3")) {
            source3Button.setBackgroundResource(R.drawable.ic_source_three_green);
        }


        changePlayerButton = (Button) view.findViewById(R.id.changeplayer);
        webView = (WebView) view.findViewById(R.id.webView1);
        changePlayerButton.setOnClickListener(this);
        source1Button.setOnClickListener(this);
        source2Button.setOnClickListener(this);
        source3Button.setOnClickListener(this);
        adButton.setOnClickListener(this);

        // Passing true means a successful reply loads the EPG into the WebView rather than opening
        // a stream in the browser.
        loadStreamLinks(channel.getPkId(), true);
        loader.setVisibility(View.VISIBLE);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeplayer:
                showPlayerDialog(getActivity());
                break;
            // With player name easyplayer the IJK RTMP activity always starts. With any other
            // name, a link_to_play of "1" also picks the IJK activity, and any other value picks
            // ExoMediaPlayerHTTPActivity. For example, a name other than easyplayer with
            // link_to_play "2" starts the Exo activity with source "1". finish() only marks the
            // activity to close, so calling startActivity on it right afterwards still launches
            // the player.
            case R.id.source1:
                if (playerName.equals("easyplayer")) {
                    session.setUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel)
                            .putExtra("source_number", "1"));
                } else {
                    session.setUserOnPlayerActivity(true);
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "1"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "1"));
                    }
                }
                break;
            // Same player choice as source 1, but it passes source number "2".
            case R.id.source2:
                if (playerName.equals("easyplayer")) {
                    session.setUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel)
                            .putExtra("source_number", "2"));
                } else {
                    session.setUserOnPlayerActivity(true);
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "2"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "2"));
                    }
                }
                break;
            // Same player choice as source 1, but it passes source number "3".
            case R.id.source3:
                if (playerName.equals("easyplayer")) {
                    session.setUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel)
                            .putExtra("source_number", "3"));
                } else {
                    session.setUserOnPlayerActivity(true);
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "3"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel)
                                .putExtra("source_number", "3"));
                    }
                }
                break;
            case R.id.webview_ad:
                // Hands the redirect link stored in AdSettings to any app that handles
                // ACTION_VIEW.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(session.getWebviewAdRedirectLink())));
                break;
        }
    }

    /**
     * Opens the link in any app that handles ACTION_VIEW; this is how the External Player choice
     * ends up playing a stream.
     */
    private void openInBrowser(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Posts the AdSettings username and the channel id. The first argument to postRequest comes
     * from the native TokenURL applied to the app signature and then passed through
     * Security.decodeToken. The request URL is built by AppUtils.buildRequestUrl with "-1"
     * prefixed to the id. req_for_EPG decides what a good reply drives: true loads the EPG, false
     * opens the primary stream in the browser.
     */
    private void loadStreamLinks(final String channelId, final boolean req_for_EPG) {
        final Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", session.getValue());
        postParams.put("channel_id", channelId);
        try {
            // getAppSignature can throw NameNotFoundException, which the catch at the end takes.
            // In that case no request is posted and the loader keeps its current state.
            NetworkManager
                    .getInstance(getActivity()).postRequest(Security.decodeToken(TokenURL(AppUtils.getAppSignature(getActivity()))),
                    AppUtils.buildRequestUrl(getContext(), "http://streams.example/api1/index_new.php?case=update_channel_links", "-1" + channelId),
                    postParams, new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(Boolean isSuccess, JSONObject result) {

                            // A null isSuccess is read as no connection, false as a failed
                            // request, and true as a reply to parse. Every failure path hides the
                            // loader and shows a message.
                            if (isSuccess != null) {

                                if (isSuccess) {
                                    try {
                                        // Only the first entry of msg.channel is used. A missing
                                        // key or an empty array throws and lands in the catch
                                        // below.
                                        if (result.getInt("success") > 0) {
                                            JSONArray jsonArray = result.getJSONObject("msg").getJSONArray("channel");
                                            JSONObject jobj = jsonArray.getJSONObject(0);
                                            // The four stream fields are decrypted before the
                                            // Channels object is built, so the player intents and
                                            // openInBrowser receive the decrypted URLs.
                                            channel = new Channels(jobj.getString("pk_id"), jobj.getString("channel_name"),
                                                    jobj.getString("img"), decryptStreamUrl(jobj.getString("http_stream")),
                                                    decryptStreamUrl(jobj.getString("http_stream2")),
                                                    decryptStreamUrl(jobj.getString("http_stream3")),
                                                    decryptStreamUrl(jobj.getString("rtmp_stream")),
                                                    jobj.getString("cat_id"), jobj.getString("cat_name"),
                                                    jobj.getString("country"));

                                            // link_to_play is not a constructor argument, so it is
                                            // set afterwards; onClick compares it with "1".
                                            channel.setLinktoplay(jobj.getString("link_to_play"));
                                            Log.d("INFRAGMENT", channel.getHttpStream2() + channel.getHttpStream3());
                                            String EPGLinkUK = jobj.getString("epg_link"),
                                                    EPGLinkUSA = jobj.getString("epg_link_usa");

                                            // The value "dummytext" marks a missing alternate
                                            // source. The row is shown if either alternate exists,
                                            // and each button is shown only for its own stream.
                                            // For example, with stream2 set and stream3 equal to
                                            // "dummytext", the row and source 2 appear while
                                            // source 3 stays hidden.
                                            if (!channel.getHttpStream2().equals("dummytext") || !channel.getHttpStream3().equals("dummytext")) {
                                                sourceLayout.setVisibility(View.VISIBLE);
                                            }
                                            if (!channel.getHttpStream2().equals("dummytext")) {
                                                source2Button.setVisibility(View.VISIBLE);
                                            }
                                            if (!channel.getHttpStream3().equals("dummytext")) {
                                                source3Button.setVisibility(View.VISIBLE);
                                            }


                                            // Every case opens the primary HTTP stream, so
                                            // sourceType does not change which link is opened.
                                            if (!req_for_EPG) {

                                                switch (sourceType) {
                                                    case 1:
                                                        openInBrowser(channel.getHttpStream());

                                                        break;
                                                    case 2:
                                                        openInBrowser(channel.getHttpStream());
                                                        break;
                                                    default:
                                                        openInBrowser(channel.getHttpStream());
                                                        break;
                                                }
                                            } else {
                                                // The UK link wins when both are set, and the USA
                                                // link is used only if the UK one is empty. If both
                                                // are empty strings, the fallback text is shown
                                                // instead.
                                                if (!EPGLinkUK.equals("")) {
                                                    loadEpgPage(EPGLinkUK, "UK");
                                                } else if (!EPGLinkUSA.equals("")) {
                                                    loadEpgPage(EPGLinkUSA, "USA");
                                                } else {
                                                    showEpgUnavailable();
                                                }

                                            }

                                        } else {
                                            loader.setVisibility(View.GONE);
                                            AppUtils.showMessage(getView(), "No Channel to against this id!");

                                        }
                                    } catch (Exception e) {
                                        // Any JSON or decryption exception ends here. It hides the
                                        // loader and shows the not-authorized message.
                                        Log.e("UKTVINFOFragment", e.toString());
                                        loader.setVisibility(View.GONE);
                                        AppUtils.showMessage(getView(), "Not Authorized user. Please contact at contact@streams.example");

                                    }
                                } else {
                                    loader.setVisibility(View.GONE);
                                    AppUtils.showMessage(getView(), "Somthing went wrong. Please try again.");

                                }
                            } else {
                                loader.setVisibility(View.GONE);
                                AppUtils.showMessage(getView(), "No Internet.");
                            }
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Stops long presses and tap releases on the WebView, then loads the EPG. urltype decides both
     * the URL that is loaded and which page elements the finish hook hides.
     */
    private void loadEpgPage(final String url, final String urltype) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Loading the new URL in the same view and returning true
                                         // keeps link navigation inside the WebView instead of
                                         // handing it to another app.
                                         view.loadUrl(url);
                                         return true;
                                     }

                                     @Override
                                     public void onLoadResource(WebView wView, String oMessage) {
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, final String urls) {

                                         // Each javascript: URL hides one element, found by tag or
                                         // id, by setting an inline style. These run after every
                                         // page that finishes loading, because the client stays
                                         // attached to the view.
                                         if (urltype.equals("UK")) {
                                             webView.loadUrl("javascript:document.getElementsByTagName(\"h1\")[0].setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"rbm_preferences_region\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"rbm_mainNav\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"rbm_footer\").setAttribute(\"style\",\"display:none;\");");
                                         } else if (urltype.equals("USA")) {
                                             webView.loadUrl("javascript:document.getElementsByTagName(\"nav\")[0].setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"twc-header\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"twc-tophat\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"twc-utilitybar\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"twc-tophat-bg\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"wgridCalendarScroller\").setAttribute(\"style\",\"display:none;\");");
                                             webView.loadUrl("javascript:document.getElementById(\"watchtv-widget\").setAttribute(\"style\",\"display:none;\");");

                                             // After the USA elements are hidden, the view is
                                             // scrolled 300 pixels down.
                                             view.scrollTo(0, 300);
                                         }

                                         // The loader is hidden only when a page finishes loading,
                                         // so it stays visible until the first page completes.
                                         loader.setVisibility(View.GONE);
                                     }
                                 }
        );
        webView.setLongClickable(false);
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_UP consumes the release, so taps never reach the
                // page as clicks, while down and move events still pass through for scrolling.
                return (event.getAction() == MotionEvent.ACTION_UP);
            }
        });

        // JavaScript must be enabled for the javascript: URLs in onPageFinished to take effect.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(10);

        // A UK link is loaded directly. A USA link is URL-encoded and passed as the url query
        // parameter of the service's EPG page.
        if (urltype.equals("UK")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("http://streams.example/api1/epg_usa.php?url=" + Uri.encode(url));
        }

    }

    /**
     * Shows a fixed message in the WebView instead of an EPG. The loader is hidden here because no
     * page load will finish to hide it.
     */
    private void showEpgUnavailable() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // The format string wraps the message in spaces, and loadData renders the result as UTF-8
        // HTML.
        String htmlText = " %s ";
        String myData = "EPG of this channel is not available. Please check back later.!!!";
        webView.loadData(String.format(htmlText, myData), "text/html", "utf-8");
        loader.setVisibility(View.GONE);

    }

    /**
     * Builds the player chooser and preselects the current player: easyplayer checks player2, and
     * any other name checks player1.
     */
    public void showPlayerDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.choose_player_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        ImageButton btnClose = (ImageButton) dialogLayout.findViewById(R.id.btn_close);
        final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radios);
        final RadioButton RadioPlayer1 = (RadioButton) dialogLayout.findViewById(R.id.player1);
        final RadioButton RadioPlayer2 = (RadioButton) dialogLayout.findViewById(R.id.player2);
        Button btnplay = (Button) dialogLayout.findViewById(R.id.play);

        if (playerName.equals("easyplayer")) {
            RadioPlayer2.setChecked(true);
        } else {
            RadioPlayer1.setChecked(true);
        }

        btnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One radio button is always preselected, so the checked id resolves to a button.
                // The choice is matched by its label text, so the layout's labels must read
                // exactly "GO Player", "Smart Player" or "External Player"; any other label only
                // closes the dialog.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = (RadioButton) dialogLayout.findViewById(selectedId);
                String player_name = radioButton.getText().toString();
                if (player_name.equals("GO Player")) {
                    session.setUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                            .putExtra("channel", channel)
                            .putExtra("source_number", sourceNumber));
                } else if (player_name.equals("Smart Player")) {
                    session.setUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel)
                            .putExtra("source_number", sourceNumber));
                } else if (player_name.equals("External Player")) {
                    // External Player keeps this screen open and fetches the links again with
                    // req_for_EPG false, so the reply opens the primary stream in the browser.
                    session.setUserOnPlayerActivity(true);
                    loadStreamLinks(channel.getPkId(), false);
                }
                dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * Implemented in the native library loaded at class initialization. decryptStreamUrl calls it
     * with is_encode 0, the package name, the app signature and the security code.
     */
    public native static byte[] Crypt(byte[] str, byte[] secret_key, int is_encode, String send_enc_key, String receive_dec_key, int response_len);

    /**
     * Native method; loadStreamLinks passes it the app signature and hands the result to
     * Security.decodeToken.
     */
    public native static String TokenURL(String str);

    /**
     * Base64-decodes the text and replaces the bytes with Crypt's output. If reading the package
     * name or signature throws, the stack trace is printed and the Base64-decoded bytes are
     * returned unchanged. The bytes become a String in the default charset.
     */
    private String decryptStreamUrl(String enc) {
        byte[] bb = Base64.decode(enc, Base64.DEFAULT);
        try {

            bb = Crypt(bb, secretKey.getBytes(), 0, AppUtils.getAppPackageName(getActivity()), AppUtils.getAppSignature(getActivity()), Security.getSecurityCode(getActivity()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String(bb);
    }
}
