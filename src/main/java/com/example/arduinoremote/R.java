package com.example.arduinoremote;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int cancel=0x7f070011;
        public static final int ipAdress=0x7f07000b;
        public static final int linearLayout1=0x7f07000f;
        public static final int maxinlist=0x7f07000e;
        public static final int menu_settings=0x7f070012;
        public static final int pin3Off=0x7f070002;
        public static final int pin3On=0x7f070001;
        public static final int pin4Off=0x7f070004;
        public static final int pin4On=0x7f070003;
        public static final int pin5Off=0x7f070006;
        public static final int pin5On=0x7f070005;
        public static final int pin6Off=0x7f070008;
        public static final int pin6On=0x7f070007;
        public static final int pin7Off=0x7f07000a;
        public static final int pin7On=0x7f070009;
        public static final int port=0x7f07000c;
        public static final int save=0x7f070010;
        public static final int textView1=0x7f070000;
        public static final int wwwroot=0x7f07000d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int preferenses=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
