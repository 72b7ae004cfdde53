/*
 * Lays out receipt text in fixed-width columns by padding with spaces, measuring width with
 * displayWidth so that any character above U+00FF takes two columns and the rest take one. Each
 * formatter pads its fields separately and concatenates them. Only the name in the two name-value
 * methods is cut, through truncateToWidth. Any other field wider than its column stays whole and
 * shifts the rest of the line right.
 */
package com.pelribex.print.receipt;

/**
 *  小票列格式化
 */

public class ColumnFormatter {

    /**
     * 计算字符串的显示宽度，非ASCII字符按两个宽度计算
     */
    public static int displayWidth(String s) {
        // Each character outside \x00-\xff becomes two asterisks and the resulting length is the
        // width: "鱼a" becomes "**a", width 3, while "é" still counts as one column.
        return s.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * 名称补齐到24个宽度（过长则截断），数值右对齐补齐到8个宽度
     */
    public static String formatNameValue(String itemName, String qty) {
        // For example "Tea" gets 21 trailing spaces; a name of exactly 24 columns matches neither
        // branch and is kept as is.
        if (displayWidth(itemName) < 24) {
            String empty = "";
            for (int i = 0; i < (24 - displayWidth(itemName)); i++) {
                empty = empty + " ";
            }
            itemName = itemName + empty;
        } else if (displayWidth(itemName) > 24) {
            // Keeps as many leading characters as fit in 24 columns. A space fills a column left
            // over when a double-width character does not fit.
            itemName = truncateToWidth(itemName, 24);
        }
        // Padding goes before the value to right-align it: qty "2" gets seven spaces, so with a
        // 24-column name the line is 32 columns.
        if (displayWidth(qty) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(qty)); i++) {
                empty = empty + " ";
            }
            qty = empty + qty;
        }
        itemName = itemName + qty;
        return itemName;
    }

    /**
     * 三列各补齐到8个宽度，第一列补齐时前置8个空格
     */
    public static String formatThreeColumns(String name, String qty, String total) {
        // With name "A", qty "2" and total "10" the line is 8 spaces, then "A" and 7 spaces, "2"
        // and 7, "10" and 6, for 32 columns; a name of 8 or more columns gets no leading spaces.
        if (displayWidth(name) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(name)); i++) {
                empty = empty + " ";
            }
            name = "        " + name + empty;
        }
        if (displayWidth(qty) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(qty)); i++) {
                empty = empty + " ";
            }
            qty = qty + empty;
        }
        if (displayWidth(total) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(total)); i++) {
                empty = empty + " ";
            }
            total = total + empty;
        }
        return name + qty + total;
    }

    /**
     * 四列分别补齐到6、6、8、4个宽度，第一列补齐时前置8个空格
     */
    public static String formatFourColumns(String name, String qty, String total, String rerarks) {

        // Short fields fill 8+6+6+8+4 = 32 columns, the first 8 being the leading spaces; a name
        // of 6 or more columns gets none.
        if (displayWidth(name) < 6) {
            String empty = "";
            for (int i = 0; i < (6 - displayWidth(name)); i++) {
                empty = empty + " ";
            }
            name = "        " + name + empty;
        }
        if (displayWidth(qty) < 6) {
            String empty = "";
            for (int i = 0; i < (6 - displayWidth(qty)); i++) {
                empty = empty + " ";
            }
            qty = qty + empty;
        }
        if (displayWidth(total) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(total)); i++) {
                empty = empty + " ";
            }
            total = total + empty;
        }
        if (displayWidth(rerarks) < 4) {
            String empty = "";
            for (int i = 0; i < (4 - displayWidth(rerarks)); i++) {
                empty = empty + " ";
            }
            rerarks = rerarks + empty;
        }
        return name + qty + total + rerarks;
    }

    /**
     * 名称补齐到24个宽度（过长则截断），数值右对齐补齐到8个宽度
     */
    public static String formatNameValueWide(String itemName, String qty) {
        // Runs the same steps as formatNameValue, so both give the same line for the same input.
        if (displayWidth(itemName) < 24) {
            String empty = "";
            for (int i = 0; i < (24 - displayWidth(itemName)); i++) {
                empty = empty + " ";
            }
            itemName = itemName + empty;
        } else if (displayWidth(itemName) > 24) {
            itemName = truncateToWidth(itemName, 24);
        }
        if (displayWidth(qty) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(qty)); i++) {
                empty = empty + " ";
            }
            qty = empty + qty;
        }
        itemName = itemName + qty;
        return itemName;
    }

    /**
     * 三列分别补齐到18、8、10个宽度
     */
    public static String formatThreeColumnsWide(String name, String qty, String total) {
        // No leading spaces here; short fields fill 18+8+10 = 36 columns.
        if (displayWidth(name) < 18) {
            String empty = "";
            for (int i = 0; i < (18 - displayWidth(name)); i++) {
                empty = empty + " ";
            }
            name = name + empty;
        }
        if (displayWidth(qty) < 8) {
            String empty = "";
            for (int i = 0; i < (8 - displayWidth(qty)); i++) {
                empty = empty + " ";
            }
            qty = qty + empty;
        }
        if (displayWidth(total) < 10) {
            String empty = "";
            for (int i = 0; i < (10 - displayWidth(total)); i++) {
                empty = empty + " ";
            }
            total = total + empty;
        }
        return name + qty + total;
    }

    /**
     * Steps by code point so a surrogate pair is never split, adding characters while the running
     * width stays within width.
     */
    private static String truncateToWidth(String s, int width) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            String c = new String(Character.toChars(cp));
            int cw = displayWidth(c);
            // With width 24, 23 columns already used and a two-column character next, the loop
            // stops at 23.
            if (w + cw > width) {
                break;
            }
            sb.append(c);
            w += cw;
            i += Character.charCount(cp);
        }
        // Pads to exactly width columns; in that example one space brings it to 24.
        while (w < width) {
            sb.append(' ');
            w++;
        }
        return sb.toString();
    }
}
