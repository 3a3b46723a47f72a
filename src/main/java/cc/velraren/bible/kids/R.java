package cc.velraren.bible.kids;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button4black=0x7f020000;
        public static final int button4blue=0x7f020001;
        public static final int button4drawing4black=0x7f020002;
        public static final int button4drawing4blue=0x7f020003;
        public static final int button4drawing4green=0x7f020004;
        public static final int button4drawing4red=0x7f020005;
        public static final int button4drawing4white=0x7f020006;
        public static final int button4drawing4yellow=0x7f020007;
        public static final int button4green=0x7f020008;
        public static final int button4red=0x7f020009;
        public static final int button4white=0x7f02000a;
        public static final int button4yellow=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int image4kbs00=0x7f02000d;
        public static final int image4kbs01=0x7f02000e;
        public static final int image4kbs02=0x7f02000f;
        public static final int image4kbs03=0x7f020010;
        public static final int image4kbs04=0x7f020011;
        public static final int image4kbs05=0x7f020012;
        public static final int image4kbs06=0x7f020013;
        public static final int image4kbs07=0x7f020014;
        public static final int image4kbs08=0x7f020015;
        public static final int image4kbs09=0x7f020016;
        public static final int image4kbs10=0x7f020017;
        public static final int image4kbs11=0x7f020018;
        public static final int image4kbs12=0x7f020019;
        public static final int image4kbs13=0x7f02001a;
        public static final int image4kbs14=0x7f02001b;
        public static final int image4kbs15=0x7f02001c;
        public static final int image4kbs16=0x7f02001d;
        public static final int image4kbs17=0x7f02001e;
        public static final int image4kbs18=0x7f02001f;
        public static final int image4kbs19=0x7f020020;
        public static final int image4kbs20=0x7f020021;
        public static final int image4kbs21=0x7f020022;
        public static final int image4kbs22=0x7f020023;
    }
    public static final class id {
        public static final int buttonBlack=0x7f060000;
        public static final int buttonBlue=0x7f060003;
        public static final int buttonCapture=0x7f060008;
        public static final int buttonGreen=0x7f060002;
        public static final int buttonHome=0x7f06000b;
        public static final int buttonLeft=0x7f06000c;
        public static final int buttonRecord=0x7f060009;
        public static final int buttonRecordPlay=0x7f06000a;
        public static final int buttonRed=0x7f060001;
        public static final int buttonRight=0x7f06000d;
        public static final int buttonWhite=0x7f060005;
        public static final int buttonYellow=0x7f060004;
        public static final int layout4canvas=0x7f060006;
        public static final int textStory=0x7f060007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int sound_button=0x7f040000;
        public static final int sound_camera=0x7f040001;
        public static final int sound_end=0x7f040002;
        public static final int sound_paper=0x7f040003;
    }
    public static final class string {
        public static final int string4kbs00=0x7f050000;
        public static final int string4kbs01=0x7f050001;
        public static final int string4kbs02=0x7f050002;
        public static final int string4kbs03=0x7f050003;
        public static final int string4kbs04=0x7f050004;
        public static final int string4kbs05=0x7f050005;
        public static final int string4kbs06=0x7f050006;
        public static final int string4kbs07=0x7f050007;
        public static final int string4kbs08=0x7f050008;
        public static final int string4kbs09=0x7f050009;
        public static final int string4kbs10=0x7f05000a;
        public static final int string4kbs11=0x7f05000b;
        public static final int string4kbs12=0x7f05000c;
        public static final int string4kbs13=0x7f05000d;
        public static final int string4kbs14=0x7f05000e;
        public static final int string4kbs15=0x7f05000f;
        public static final int string4kbs16=0x7f050010;
        public static final int string4kbs17=0x7f050011;
        public static final int string4kbs18=0x7f050012;
        public static final int string4kbs19=0x7f050013;
        public static final int string4kbs20=0x7f050014;
        public static final int string4kbs21=0x7f050015;
        public static final int string4kbs22=0x7f050016;
    }
}
