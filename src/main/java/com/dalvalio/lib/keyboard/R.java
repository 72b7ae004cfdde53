package com.dalvalio.lib.keyboard;

public final class R {
    public static final class drawable {
        public static final int btn_kbd_qwerty=0x7f060065;

        public static final int btn_kbd_qwerty_normal=0x7f060066;

        public static final int btn_kbd_qwerty_press=0x7f060067;

        public static final int btn_kbd_symbol=0x7f060068;

        public static final int kbd_key_delete=0x7f0600f1;

        public static final int key_bg=0x7f0600f2;

        public static final int keybord_bg=0x7f0600f3;

    }

    public static final class string {
        public static final int action_settings=0x7f0b00aa;

        public static final int app_name=0x7f0b00af;

        public static final int hello_world=0x7f0b012d;

        public static final int kbd_clear=0x7f0b0137;

        public static final int kbd_clear_qwerty=0x7f0b0138;

        public static final int kbd_complete=0x7f0b0139;

        public static final int kbd_switch_abc=0x7f0b013a;

        public static final int kbd_switch_num=0x7f0b013b;

    }

    public static final class color {
        public static final int kbd_candidate_bg = 0x7f040045;

        public static final int kbd_qwerty_bg=0x7f040046;

        public static final int kbd_qwerty_text=0x7f040047;

        public static final int kbd_symbol_bg=0x7f040048;

        public static final int kbd_symbol_key_bg=0x7f040049;

        public static final int kbd_symbol_key_press_bg=0x7f04004a;

        public static final int kbd_symbol_text=0x7f04004b;

    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f05004b;

        public static final int activity_vertical_margin=0x7f05004c;

        public static final int kbd_qwerty_key_margin=0x7f050068;

        public static final int kbd_symbol_divider=0x7f050069;

        public static final int qwerty_key_height=0x7f05007e;

        public static final int qwerty_margin_hor=0x7f05007f;

        public static final int qwerty_margin_ver=0x7f050080;

        public static final int qwerty_padding_hor=0x7f050081;

        public static final int qwerty_padding_ver=0x7f050082;

        public static final int symbol_delete_size=0x7f050085;

        public static final int symbol_key_height=0x7f050086;

        public static final int tv_kbd_candidate_height = 0x7f050094;

        public static final int tv_kbd_height = 0x7f050095;

        public static final int tv_kbd_margin_content=0x7f050096;

    }

    public static final class style {
        public static final int TvKbdQwertyKey=0x7f0c0184;

        public static final int TvKbdQwertyKeyDelete=0x7f0c0185;

        public static final int TvKbdQwertyKey_Layout=0x7f0c0186;

        public static final int TvKbdSymbolKey=0x7f0c0187;

    }

    public static final class layout {
        public static final int layout_kbd_candidate=0x7f090054;

    }
}
