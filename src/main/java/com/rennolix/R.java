package com.rennolix;


public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int b=0x7f020001;
        public static final int c=0x7f020002;
        public static final int camera=0x7f020003;
        public static final int centure1=0x7f020004;
        public static final int centure2=0x7f020005;
        public static final int d=0x7f020006;
        public static final int dial=0x7f020007;
        public static final int down=0x7f020008;
        public static final int guide_dot_orange=0x7f020009;
        public static final int guide_dot_white=0x7f02000a;
        public static final int guide_round=0x7f02000b;
        public static final int home=0x7f02000c;
        public static final int ic_action_search=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int jiesuan=0x7f02000f;
        public static final int light=0x7f020010;
        public static final int lock=0x7f020011;
        public static final int message=0x7f020012;
        public static final int qiandao=0x7f020013;
        public static final int sms=0x7f020014;
        public static final int suoping=0x7f020015;
        public static final int sys_message=0x7f020016;
    }
    public static final class id {
        public static final int FxView=0x7f0a0006;
        public static final int ProgressBar01=0x7f0a0007;
        public static final int TextView01=0x7f0a0008;
        public static final int action_settings=0x7f0a000b;
        public static final int am_pm=0x7f0a0002;
        public static final int artist=0x7f0a0004;
        public static final int date=0x7f0a0003;
        public static final int linerLayoutID=0x7f0a000a;
        public static final int lockview=0x7f0a0000;
        public static final int music=0x7f0a0005;
        public static final int switchLayoutID=0x7f0a0009;
        public static final int time=0x7f0a0001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int notification=0x7f030002;
        public static final int remoteview=0x7f030003;
        public static final int switch_layout=0x7f030004;
    }
    public static final class menu {
        public static final int remote_view=0x7f090000;
    }
    public static final class raw {
        public static final int androidpn=0x7f050000;
    }
    public static final class string {
        public static final int action_settings=0x7f070006;
        public static final int app_name=0x7f070001;
        public static final int hello_world=0x7f070002;
        public static final int menu_settings=0x7f070003;
        public static final int month_day_year=0x7f070000;
        public static final int title_activity_main=0x7f070004;
        public static final int title_activity_remote_view=0x7f070005;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int style_xxx_launch_add_account=0x7f080001;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
