// Stand-in for the dictionary library: makes every word of a TextView tappable for translation.
package com.welvotor.dictionarylibrary;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSpanWordUtils {

    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    public static void init(TextView textView, final TranslateWordListenner listener) {
        SpannableString text = new SpannableString(textView.getText());
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            final String word = m.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.translateWord(word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Words keep the text's own look.
                }
            }, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
