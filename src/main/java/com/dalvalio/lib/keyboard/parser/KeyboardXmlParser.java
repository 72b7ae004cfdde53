/*
 * Walks the pull events of one XML layout in document order and fills the given Keyboard in place.
 * A Keyboard tag sets its defaults, each Row tag appends a new row, and each Key or ImageKey tag
 * builds a key view and appends it to the most recent row. Sizes, colours and texts go through
 * small helpers that take either a resource reference or a literal value. Parse errors and bad
 * literals propagate to the caller; the parser is closed either way.
 */
package com.dalvalio.lib.keyboard.parser;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.TypedValue;

import com.dalvalio.lib.keyboard.core.Key;
import com.dalvalio.lib.keyboard.core.Keyboard;
import com.dalvalio.lib.keyboard.f.view.ImageKeyView;
import com.dalvalio.lib.keyboard.f.view.TextKeyView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a keyboard layout from res/xml into a Keyboard. Attributes are read by name, with no
 * namespace: Keyboard (height rowHeight keyWidth keyPadding keyMargin background keyBackground
 * keyTextColor keyTextSize), Row (width topMargin bottomMargin), Key (code text width background
 * textColor textSize) and ImageKey (code image width height background). Sizes are resource
 * references or values such as "32dp"; a key's code is what it sends.
 */
public class KeyboardXmlParser {

    public void parse(Keyboard keyboard, int xml) throws XmlPullParserException, IOException {
        Resources res = keyboard.getContext().getResources();
        XmlResourceParser parser = res.getXml(xml);
        try {
            Keyboard.Row row = null;
            // Only start tags matter; text, end tags and unknown tags are passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    // An absent size keeps the Keyboard's current value, while the resource ids
                    // and colour below fall back to -1 and 0 and so overwrite any earlier setting.
                    keyboard.height = size(res, parser, "height", keyboard.height);
                    keyboard.rowHeight = size(res, parser, "rowHeight", keyboard.rowHeight);
                    keyboard.defaultWidth = size(res, parser, "keyWidth", keyboard.defaultWidth);
                    keyboard.keyPadding = size(res, parser, "keyPadding", keyboard.keyPadding);
                    keyboard.keyMargin = size(res, parser, "keyMargin", keyboard.keyMargin);
                    keyboard.backgroundResId = parser.getAttributeResourceValue(null, "background", -1);
                    keyboard.defaultBackgroundResId = parser.getAttributeResourceValue(null, "keyBackground", -1);
                    keyboard.defaultTextColor = color(res, parser, "keyTextColor");
                    // Read as a plain integer, not through size(), so no dp conversion is applied;
                    // -1 when absent.
                    keyboard.defaultTextSize = parser.getAttributeIntValue(null, "keyTextSize", -1);
                } else if ("Row".equals(tag)) {
                    row = new Keyboard.Row();
                    row.width = size(res, parser, "width", -1);
                    row.topMargin = size(res, parser, "topMargin", 0);
                    row.bottomMargin = size(res, parser, "bottomMargin", 0);
                    keyboard.rows.add(row);
                } else if (("Key".equals(tag) || "ImageKey".equals(tag)) && row != null) {
                    Key key;
                    if ("Key".equals(tag)) {
                        TextKeyView textKey = new TextKeyView();
                        textKey.text = text(res, parser, "text");
                        textKey.textColor = color(res, parser, "textColor");
                        textKey.textSize = parser.getAttributeIntValue(null, "textSize", -1);
                        key = textKey;
                    } else {
                        ImageKeyView imageKey = new ImageKeyView();
                        imageKey.imageResId = parser.getAttributeResourceValue(null, "image", -1);
                        imageKey.height = size(res, parser, "height", -1);
                        key = imageKey;
                    }
                    // Set for both kinds of key; code is null when the attribute is absent.
                    key.code = parser.getAttributeValue(null, "code");
                    key.width = size(res, parser, "width", -1);
                    key.backgroundResId = parser.getAttributeResourceValue(null, "background", -1);
                    row.keys.add(key);
                }
            }
        } finally {
            parser.close();
        }
    }

    private int size(Resources res, XmlResourceParser parser, String name, int defaultValue) {
        // 0 is never a valid resource id, so it marks a literal or missing attribute.
        int id = parser.getAttributeResourceValue(null, name, 0);
        if (id != 0) {
            return res.getDimensionPixelSize(id);
        }
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        // For "12.3dp" at density 2.0, the part before the first 'd' is 12.3, which becomes 24.6
        // and is cut to 24 pixels by the int cast; "12dip" is read the same way.
        if (value.endsWith("dp") || value.endsWith("dip")) {
            float dp = Float.parseFloat(value.substring(0, value.indexOf('d')));
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        }
        // "10px" and "10" both give 10; a fractional pixel value or any other suffix, such as
        // "10sp", throws NumberFormatException.
        if (value.endsWith("px")) {
            return Integer.parseInt(value.substring(0, value.length() - 2));
        }
        return Integer.parseInt(value);
    }

    private int color(Resources res, XmlResourceParser parser, String name) {
        int id = parser.getAttributeResourceValue(null, name, 0);
        if (id != 0) {
            return res.getColor(id);
        }
        String value = parser.getAttributeValue(null, name);
        // Absent gives 0, the colour keys treat as not set, so a literal fully transparent colour
        // reads the same way; Color.parseColor throws IllegalArgumentException on strings it
        // cannot read.
        return value == null ? 0 : Color.parseColor(value);
    }

    private String text(Resources res, XmlResourceParser parser, String name) {
        int id = parser.getAttributeResourceValue(null, name, 0);
        // The string resource when referenced, otherwise the literal, or null when the attribute
        // is absent.
        return id != 0 ? res.getString(id) : parser.getAttributeValue(null, name);
    }
}
