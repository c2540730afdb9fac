package com.brirotra.library;

public final class R {
    private R() { }

    public final static class string {
        private string() { }

        public static int app_name = 2131886136;
    }
}
