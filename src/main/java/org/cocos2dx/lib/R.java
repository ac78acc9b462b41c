package org.cocos2dx.lib;

public final class R {

    private R() {
    }

    /**
     * String resources used by Cocos2d-x.
     */
    public static final class string {

        private string() {
        }

        public static final int done = 2131492904;
        public static final int go = 2131492905;
        public static final int next = 2131492939;
        public static final int search = 2131492940;
        public static final int send = 2131492942;
    }
}
