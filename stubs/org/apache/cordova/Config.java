/*
 * Stand-in for the customised Cordova host's Config: reads res/xml/config.xml, its start page
 * (<content src>), its preferences and the plug-in class of each <feature>.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Config {
    private static final String ASSET_WWW = "file:///android_asset/www/";
    private static String startUrl = ASSET_WWW + "index.html";
    static final Map<String, String> preferences = new HashMap<String, String>();
    static final Map<String, String> plugins = new HashMap<String, String>();

    public static void init(Activity activity) {
        // With no config.xml, getXml throws here; Cordova's own Config logs that case and keeps
        // its defaults.
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        XmlResourceParser xml = activity.getResources().getXml(id);
        String feature = null;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("content".equals(tag)) {
                    String src = xml.getAttributeValue(null, "src");
                    startUrl = src.contains("://") ? src : ASSET_WWW + src;
                } else if ("preference".equals(tag)) {
                    preferences.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("feature".equals(tag)) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    plugins.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // An unreadable config.xml stops the activity here, where Cordova's own Config logs
            // the error and keeps what it had read.
            throw new IllegalStateException("config.xml can't be read", e);
        } finally {
            xml.close();
        }
    }

    public static String getStartUrl() {
        return startUrl;
    }
}
