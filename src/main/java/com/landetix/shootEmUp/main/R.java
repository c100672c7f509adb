package com.landetix.shootEmUp.main;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int alipay=0x7f060056;
        public static final int btn_selector=0x7f06005a;
        public static final int checked=0x7f06005b;
        public static final int uncheck=0x7f0600a1;
        public static final int wechatpay=0x7f0600a2;
    }

    public static final class id {
        private id() {}

        public static final int AliPayRadioButton=0x7f070001;
        public static final int PayButton=0x7f070005;
        public static final int RadioGroup=0x7f070006;
        public static final int Subject=0x7f070009;
        public static final int TitleText=0x7f07000a;
        public static final int TotalFee=0x7f07000b;
        public static final int WechatRadioButton=0x7f07000c;
        public static final int all=0x7f070047;
        public static final int imageView=0x7f070082;
        public static final int imageView2=0x7f070083;
        public static final int none=0x7f0700a1;
        public static final int textView=0x7f0700de;
        public static final int textView2=0x7f0700df;
        public static final int textView7=0x7f0700e0;
        public static final int textView8=0x7f0700e1;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_payment=0x7f09001c;
        public static final int activity_wxentry=0x7f09001d;
    }

    public static final class string {
        private string() {}

        public static final int app_name=0x7f0b002d;
    }
}
