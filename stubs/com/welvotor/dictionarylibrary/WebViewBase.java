// Stand-in for the dictionary library: a WebView whose page reports the tapped or selected word.
package com.welvotor.dictionarylibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewBase extends WebView {

    static final String JS_NAME = "TextSelection";

    // On a tap, sends the selected text, or else the word under the finger, to the listener.
    private static final String SCRIPT = "javascript:(function(){if(window.__dicTap)return;window.__dicTap=1;"
            + "document.addEventListener('click',function(e){try{var w=String(window.getSelection()).trim();"
            + "if(!w){var r=document.caretRangeFromPoint(e.clientX,e.clientY);if(!r)return;"
            + "var t=r.startContainer.textContent||'',s=r.startOffset,n=s;"
            + "while(s>0&&/[\\w']/.test(t[s-1]))s--;while(n<t.length&&/[\\w']/.test(t[n]))n++;w=t.substring(s,n);}"
            + "if(w)" + JS_NAME + ".jsSelectWord(w);}catch(x){" + JS_NAME + ".jsError(String(x));}});})()";

    public WebViewBase(Context context) {
        super(context);
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void putTextSelectionListener(TextSelectionListener listener) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(listener, JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl(SCRIPT);
            }
        });
    }
}
