/*
 * Re-exposes layout and view id values from the package's R class as constants, grouped in nested
 * classes for the ads menu.
 */
package de.obvovan.vap;

public final class AdResources {

    public static final class Layout2 {
        public static final int adsvideoplayer_menu = R.layout.adsvideoplayer_menu;
    }

    public static final class Id {
        public static final int adsmenu_close_player_btn = R.id.adsmenu_close_player_btn;
        public static final int adsmenu_open_target_btn = R.id.adsmenu_open_target_btn;
        public static final int adsmenu_go_forward_btn = R.id.adsmenu_go_forward_btn;
        public static final int tag_adsmenu_button	=	R.id.tag_adsmenu_button;
    }
    
}
