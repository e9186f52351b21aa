package com.obterex.sdk.risk;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int fp_risk__level_high_tips=2131689715;
        public static final int fp_risk__sm_verify_tips=2131689716;
    }
}
