package tv.danmaku.ijk.media.a;

public final class R {

    public static final class a_2 {
        public static final int ijkplayer_dummy = 2131624029;

        private a_2() {
        }
    }

    private R() {
    }
}
