/*
 * Each call arrives on the WebView's JavaScript thread and is moved to the main thread. There it
 * is parsed into a Call envelope and one flat Value, and dispatch routes it by action name.
 * Results return through answer(), which loads a javascript: URL in the same web view. Speech
 * results come back later, through the web view's stored callback. The class also acts as the web
 * view's ad container listener, moving the floating button whenever the ad area changes.
 */
package com.Renrivo.android.slitte.web;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The page's call bridge (window.ChaynsCalls). A page calls
 * ChaynsCalls.call('{"action": NAME, "value": {...}, "callback": JSFUNCTION}'); the action runs on
 * the main thread, mostly through the UiActionFactory method of the same name, and a result is
 * answered with javascript:JSFUNCTION(value). Bad JSON and unknown actions are logged and ignored.
 */
public class ChaynsCalls implements IChaynsWebView.AdContainerListener
{
    /**
     * The activity matches this code in its result handling to route recognised speech back to the
     * web view.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 684;

    private final Gson m_gson = new Gson();
    private final ChaynsWebView m_webView;
    private final FloatingActionButton m_fab;
    private final IChaynsWebView.CallBridge m_callBridge;
    private final UiActionFactory m_factory;

    ChaynsCalls(ChaynsWebView _webView, FloatingActionButton _fab, IChaynsWebView.CallBridge _callBridge)
    {
        m_webView = _webView;
        m_fab = _fab;
        m_callBridge = _callBridge;
        m_factory = new ChaynsUIActionFactory(_webView);
    }

    @JavascriptInterface
    public void call(final String _json)
    {
        // JavascriptInterface methods run off the main thread, while every action here touches
        // views.
        m_webView.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Gson failures on bad JSON, the NullPointerException from switching on a
                    // missing action, and exceptions thrown by an action all end in the catch
                    // below.
                    dispatch(m_gson.fromJson(_json, Call.class));
                }
                catch (RuntimeException e)
                {
                    Logger.e("call " + _json + " failed: " + e);
                }
            }
        });
    }

    private void dispatch(final Call _call)
    {
        // A value that is absent or not an object, such as a bare number, gives an empty Value, so
        // its ids read 0 and its texts null. For example
        // {"action":"removeSubTapp","value":{"id":7}} gives v.id 7 and calls removeSubTapp(7).
        Value v = _call.value != null && _call.value.isJsonObject() ? m_gson.fromJson(_call.value, Value.class) : new Value();
        // Binds the page's callback name; only actions that answer later take this object.
        Callback<String> callback = new Callback<String>()
        {
            @Override
            public void callback(String _value)
            {
                answer(_call.callback, _value);
            }
        };
        switch (_call.action)
        {
            case "selectAlbumById": m_factory.selectAlbumById(v.id); break;
            case "selectAlbumByName": m_factory.selectAlbumByName(v.name); break;
            // The id is read as a long and cast, so only its low 32 bits reach the factory.
            case "selectTappById": m_factory.selectTappById((int) v.id, v.params); break;
            case "selectTappByName": m_factory.selectTappByName(v.name, v.params); break;
            case "selectTappByShowName": m_factory.selectTappByShowName(v.showName, v.params); break;
            case "selectTappByPositition": m_factory.selectTappByPositition(v.position, v.params); break;
            // These calls parse the raw value themselves instead of using the shared Value fields.
            case "showImageViewer": ShowPictureCall.execute(_call.value, m_factory); break;
            case "closeCurrentView": CloseInternalURLCall.execute(_call.value, m_factory); break;
            case "removeSubTapp": m_factory.removeSubTapp((int) v.id); break;
            // The whole value object is read as a Tapp.
            case "createOrUpdateSubTapp": m_factory.createOrUpdateSubTapp(m_gson.fromJson(_call.value, Tapp.class)); break;
            case "createTappShortcut": m_factory.createTappShortcut(v.name, v.imageUrl); break;
            case "openExternalUrl": m_factory.openExternalUrl(v.url); break;
            case "openInternalURL": ShowInternalURL.execute(_call.value, m_factory, callback); break;
            case "showVideo": m_factory.showVideo(v.url); break;
            case "vibrate": m_factory.vibrate(v.pattern); break;
            case "speechToText": startSpeechToText(callback); break;
            // The callback name is kept as the button's click handler rather than being answered
            // now.
            case "setFloatingButton": setFloatingButton(v.show, v.text, _call.callback); break;
            default: Logger.e("unknown call " + _call.action);
        }
    }

    private void answer(String _function, String _value)
    {
        // Calls without a callback name get no answer. The value is pasted into the script as is,
        // so a null value yields "fn(null)" and the text 3 yields "fn(3)".
        if (_function != null)
            m_webView.loadUrl("javascript:" + _function + "(" + _value + ")");
    }

    /** The activity hands the recognised phrases on to ChaynsWebView.fireSpeechToTextCallback. */
    private void startSpeechToText(final Callback<String> _callback)
    {
        // The receiver is stored before the recognizer starts, so a result has somewhere to go.
        m_webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, new IValueCallback<String>()
        {
            @Override
            public void callback(String Value)
            {
                _callback.callback(Value);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        m_webView.getActivity().startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /** Shows the floating button with a text; a click on it calls the page's function. */
    private void setFloatingButton(boolean _show, String _text, final String _function)
    {
        // The text becomes the button's accessibility description, not a visible label.
        m_fab.setContentDescription(_text);
        // The listener is replaced on each call, so a click answers only the most recent function.
        m_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                answer(_function, null);
            }
        });
        m_fab.setVisibility(_show ? View.VISIBLE : View.GONE);
        recalculateFABMargin();
    }

    /** Keeps the floating button above the ad area. */
    @Override
    public void recalculateFABMargin()
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_fab.getLayoutParams();
        // 16 dp in pixels plus the ad area's margin from the bridge. At density 2.0 with a 100 px
        // ad margin, the bottom margin becomes 32 + 100 = 132 px.
        int margin = (int) (16 * m_fab.getResources().getDisplayMetrics().density);
        params.bottomMargin = margin + m_callBridge.getFABMargin();
        m_fab.setLayoutParams(params);
    }

    /**
     * The JSON envelope; Gson fills the fields by their JSON names.
     */
    private static class Call
    {
        String action;
        JsonElement value;
        String callback;
    }

    /**
     * One shared shape for every action's value; each action reads only its own fields, and absent
     * keys keep Java defaults (0, null, false).
     */
    private static class Value
    {
        long id;
        String name;
        String showName;
        int position;
        String params;
        String url;
        String imageUrl;
        long[] pattern;
        boolean show;
        String text;
    }
}
