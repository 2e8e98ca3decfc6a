/*
 * Turns a list of HTML meta elements into an OGData by matching each element's property attribute
 * against Open Graph and Twitter keys and copying its content attribute into the matching field.
 */
package com.rallatec.widget.view;

import com.rallatec.widget.view.model.OGData;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OGPaser {
    private final static String PROPERTY = "property";
    private final static String CONTENT = "content";
    private final static String TITLE = "og:title";
    private final static String TWITTER_TITLE = "twitter:title";
    private final static String URL = "og:url";
    private final static String TWITTER_URL = "twitter:url";
    private final static String IMAGE = "og:image";
    private final static String TWITTER_IMAGE = "twitter:image";
    private final static String DESC = "og:description";
    private final static String TWITTER_DESC = "twitter:description";
    private static OGData mOGdata;

    /**
     * Each call builds a fresh OGData and scans in document order, so a later match overwrites an
     * earlier one: og:title "A" then twitter:title "B" leaves the title "B".
     */
    public static OGData parse(Elements elements) {
        mOGdata = new OGData();

        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            // An element without a property attribute yields an empty string here, which matches
            // no key and is skipped.
            String property = e.attr(PROPERTY);

            if (property.equals(TITLE) || property.equals(TWITTER_TITLE)) mOGdata.setTitle(e.attr(CONTENT));
            else if (property.equals(URL) || property.equals(TWITTER_URL)) mOGdata.setUrl(e.attr(CONTENT));
            else if (property.equals(IMAGE) || property.equals(TWITTER_IMAGE)) mOGdata.setImage(e.attr(CONTENT));
            else if (property.equals(DESC) || property.equals(TWITTER_DESC)) mOGdata.setDescription(e.attr(CONTENT));
        }

        return mOGdata;
    }


}
