package com.google.android.gms.plus;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_plusone_medium_off_client = 2131165305;

        public static final int ic_plusone_small_off_client = 2131165306;

        public static final int ic_plusone_standard_off_client = 2131165307;

        public static final int ic_plusone_tall_off_client = 2131165308;

        private drawable() {
        }

    }
}
