/*
 * Creates a KeyboardPanel, fills it from an XML layout resource with a parser that is created on
 * first use and reused afterwards, then builds it.
 */
package com.dalvalio.lib.keyboard.core;

import android.content.Context;

import com.dalvalio.lib.keyboard.parser.KeyboardXmlParser;
import com.dalvalio.lib.keyboard.core.Keyboard;
import com.dalvalio.lib.keyboard.f.view.KeyboardPanel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class KeyboardLoader {
    private KeyboardXmlParser parser;
    public Keyboard loadKeyboard(Context context, int xml) {
        Keyboard keyboard = new KeyboardPanel(context);

        if (parser == null) {
            parser = new KeyboardXmlParser();
        }

        // On a parse or IO failure the stack trace is printed and the keyboard is still returned,
        // possibly unbuilt.
        try {
            parser.parse(keyboard, xml);
            keyboard.build();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return keyboard;
    }
}
