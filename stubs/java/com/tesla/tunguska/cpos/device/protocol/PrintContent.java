// Stand-in for the Tesla/Tunguska CPOS SDK's print content (no registry serves the SDK): lines of
// text sections, built with Builder (addSectionContent adds to the line, addLine ends it).
package com.tesla.tunguska.cpos.device.protocol;

import java.util.ArrayList;
import java.util.List;

public class PrintContent {
    public final List<String> lines = new ArrayList<String>();

    public static class SectionContent {
        public String mText;
        public PrintStyle printStyle;
    }

    public static class Builder {
        private final PrintContent content = new PrintContent();
        private final StringBuilder line = new StringBuilder();

        public Builder addSectionContent(SectionContent section) {
            line.append(section.mText);
            return this;
        }

        public Builder addLine() {
            content.lines.add(line.toString());
            line.setLength(0);
            return this;
        }

        public PrintContent getPrintContent() {
            if (line.length() > 0) {
                addLine();
            }
            return content;
        }
    }
}
