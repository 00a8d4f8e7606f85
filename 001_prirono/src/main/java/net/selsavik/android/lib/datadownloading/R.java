package net.selsavik.android.lib.datadownloading;

public final class R {
	public static final class attr {
		public static final int kwWindowContentOverlay=0x7f010002;
		public static final int kwWindowMinWidthMajor=0x7f010003;
		public static final int kwWindowMinWidthMinor=0x7f010004;
	}
	public static final class color {
		public static final int black=0x7f0d000a;
		public static final int holo_blue_light=0x7f0d0036;
		public static final int white=0x7f0d0062;
		public static final int white_transparent=0x7f0d0063;
	}
	public static final class dimen {
		public static final int convert_factor=0x7f090092;
		public static final int kw_dialog_divider=0x7f0900a7;
	}
	public static final class drawable {
		public static final int item_background=0x7f0200a0;
		public static final int list_focused=0x7f0200a9;
		public static final int list_longpressed=0x7f0200aa;
		public static final int list_pressed=0x7f0200ab;
		public static final int list_selector_background_transition=0x7f0200ac;
		public static final int list_selector_disabled=0x7f0200ad;
	}
	public static final class id {
		public static final int buttonPanel=0x7f0f01da;
		public static final int buttons=0x7f0f01e6;
		public static final int contentPanel=0x7f0f01e4;
		public static final int customPanel=0x7f0f01e3;
		public static final int dialog_input=0x7f0f01e7;
		public static final int dialog_progress=0x7f0f01e8;
		public static final int divider_hor=0x7f0f01db;
		public static final int divider_ver_one=0x7f0f01dc;
		public static final int divider_ver_two=0x7f0f01dd;
		public static final int icon=0x7f0f01e1;
		public static final int message=0x7f0f01e5;
		public static final int parentPanel=0x7f0f01de;
		public static final int scrollView=0x7f0f00b2;
		public static final int titleDivider=0x7f0f01e2;
		public static final int title_template=0x7f0f01e0;
		public static final int topPanel=0x7f0f01df;
	}
	public static final class layout {
		public static final int kw_button_panel=0x7f0300a8;
		public static final int kw_dialog=0x7f0300a9;
		public static final int kw_dialog_content=0x7f0300aa;
	}
	public static final class plurals {
		public static final int days_ago=0x7f080000;
		public static final int days_until=0x7f080001;
		public static final int days_until_num=0x7f080002;
		public static final int hours_ago=0x7f080003;
		public static final int hours_until=0x7f080004;
		public static final int hours_until_num=0x7f080005;
		public static final int minutes_ago=0x7f080006;
		public static final int minutes_until=0x7f080007;
		public static final int minutes_until_num=0x7f080008;
		public static final int months_ago=0x7f080009;
	}
	public static final class string {
		public static final int and=0x7f070022;
		public static final int btn_cancel=0x7f070026;
		public static final int distance_kilometer=0x7f070027;
		public static final int distance_kilometer_short=0x7f070028;
		public static final int distance_meter=0x7f070029;
		public static final int distance_meter_short=0x7f07002a;
		public static final int just_now=0x7f07002b;
		public static final int month_april=0x7f07002d;
		public static final int month_august=0x7f07002e;
		public static final int month_december=0x7f07002f;
		public static final int month_february=0x7f070030;
		public static final int month_january=0x7f070031;
		public static final int month_july=0x7f070032;
		public static final int month_june=0x7f070033;
		public static final int month_march=0x7f070034;
		public static final int month_may=0x7f070035;
		public static final int month_november=0x7f070036;
		public static final int month_october=0x7f070037;
		public static final int month_september=0x7f070038;
		public static final int no_activity=0x7f070039;
		public static final int today=0x7f07003c;
		public static final int yesterday=0x7f07003d;
	}
	public static final class styleable {
		public static final int[] KwDialogTheme={0x7f010002, 0x7f010003, 0x7f010004};
		public static final int KwDialogTheme_kwWindowContentOverlay=0;
		public static final int KwDialogTheme_kwWindowMinWidthMajor=1;
		public static final int KwDialogTheme_kwWindowMinWidthMinor=2;
	}
}
