/*
 * Collects regex rules, each with an optional style and click listener, and turns matches in a
 * text into clickable spans. linkify copies the text and, for every rule in the order added, sets
 * a LinkSpan over each match. applyTo replaces a TextView's text with the result and installs
 * LinkMovementMethod so taps reach the spans. Each span keeps its rule and reads the style and
 * listener from it at draw and click time.
 */
package app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyBuilder {

    ArrayList<LinkRule> rules = new ArrayList<>();

    public interface LinkClickListener{
        void onLinkClick(String linkText);
    }

    public LinkifyBuilder addColoredLink(Pattern pattern, final int color, LinkClickListener clickCallback){
        addRule(pattern, new LinkStyle(color) {
            @Override
            void applyStyle(TextPaint textPaint) {
                textPaint.linkColor = color;
            }
        }, clickCallback);
        return this;
    }

    public LinkifyBuilder addRule(Pattern pattern, LinkStyle linkStyle, LinkClickListener listener){
        rules.add(new LinkRule(pattern, linkStyle, listener));
        return this;
    }

    public SpannableStringBuilder linkify(CharSequence text){
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // Rules run in insertion order on the same builder, and overlapping matches from different
        // rules each get their own span.
        for(LinkRule rule : rules){
            Matcher matcher = rule.pattern.matcher(sb);
            while (matcher.find()){
                int start = matcher.start();
                int end = matcher.end();
                sb.setSpan(new LinkSpan(rule), start, end, 0);
            }
        }
        return sb;
    }

    public void applyTo(TextView tv){
        tv.setText(linkify(tv.getText()));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public static abstract class LinkStyle{
        public int color;

        public LinkStyle(int color) {
            this.color = color;
        }

        abstract void applyStyle(TextPaint ds);
    }

    public class LinkSpan extends ClickableSpan{
        LinkRule rule;
        public LinkSpan(LinkRule rule) {
            this.rule = rule;
        }

        @Override
        public void onClick(View widget) {
            if (rule.listener != null){
                // The clicked text is read back from the widget using this span's current bounds,
                // so the listener gets the matched text as it now appears.
                Spanned spanned = (Spanned) ((TextView) widget).getText();
                CharSequence linkTextSequence = spanned.subSequence(spanned.getSpanStart(LinkSpan.this), spanned.getSpanEnd(LinkSpan.this));
                String linkText = linkTextSequence.toString();
                rule.listener.onLinkClick(linkText);
            }
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (rule.style != null){
                rule.style.applyStyle(ds);
            }
            // Runs after the rule's style so the base ClickableSpan copies the chosen linkColor
            // into the text color and underlines it.
            super.updateDrawState(ds);
        }
    }

    public class LinkRule {
        public Pattern pattern;
        public LinkStyle style;
        public LinkClickListener listener;

        public LinkRule(Pattern pattern, LinkStyle style, LinkClickListener listener) {
            this.pattern = pattern;
            this.style = style;
            this.listener = listener;
        }
    }

}
