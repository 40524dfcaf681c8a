package org.telbenor.basiclauncher;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034869;
        public static int purple_500 = 2131034870;
        public static int purple_700 = 2131034871;
        public static int teal_200 = 2131034884;
        public static int teal_700 = 2131034885;
        public static int white = 2131034888;

        private color() {
        }
    }

    public static final class drawable {
        public static int basic_launcher_background = 2131165306;
        public static int basiclauncher_512x512 = 2131165307;
        public static int basiclauncher_512x512_rounded = 2131165308;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;

        private drawable() {
        }
    }

    public static final class id {
        public static int about = 2131230734;
        public static int actionBarColor = 2131230769;
        public static int actionBarTextSize = 2131230770;
        public static int actionBarTitleTextView = 2131230771;
        public static int app_icon = 2131230798;
        public static int app_icon2 = 2131230799;
        public static int app_name = 2131230800;
        public static int app_name2 = 2131230801;
        public static int chooseDefaultLauncher = 2131230827;
        public static int help = 2131230912;
        public static int packages_recyclerview_layout = 2131231033;
        public static int pinnedAppColor = 2131231046;
        public static int recyclerview = 2131231055;
        public static int row_container = 2131231063;
        public static int scrollHandleLeft = 2131231071;
        public static int scrollHandleRight = 2131231072;
        public static int showActionBarWhenScrolling = 2131231091;
        public static int showBlackBackground = 2131231092;
        public static int showGoogleOnRightSwipe = 2131231094;
        public static int showTwoColumnDisplay = 2131231097;
        public static int startHidingApps = 2131231117;
        public static int unpinnedAppColor = 2131231176;

        private id() {
        }
    }

    public static final class layout {
        public static int action_bar_title_layout = 2131427356;
        public static int packages_recyclerview_layout = 2131427432;
        public static int recyclerview_row = 2131427433;
        public static int simple_dropdown_item_1line_18sp = 2131427437;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int basic_launcher = 2131623936;
        public static int basic_launcher_foreground = 2131623937;
        public static int basic_launcher_round = 2131623938;
        public static int ic_launcher = 2131623939;
        public static int ic_launcher_round = 2131623940;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Basiclauncher = 2131821089;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
