/*
 * Returns a copy of a string coloured throughout by one foreground span; resColor must be a
 * resolved colour value, not a resource id.
 */
package tw.norratec.gulu.util;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    public static CharSequence changeColor(String text, int resColor) {
        SpannableString spNotInterestingText = new SpannableString(text);
        spNotInterestingText.setSpan(new ForegroundColorSpan(resColor), 0, text.length(), 0);
        return spNotInterestingText;
    }
}
