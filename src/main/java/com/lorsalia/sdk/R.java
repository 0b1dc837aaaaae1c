package com.lorsalia.sdk;

public final class R {
	private R() {}
	public static final class anim {
		private anim() {}
		public static final int alpha_hide = 2130771982;
		public static final int alpha_show = 2130771983;
		public static final int pop_down_hide = 2130772024;
		public static final int pop_down_show = 2130772025;
		public static final int pop_up_hide = 2130772028;
		public static final int pop_up_show = 2130772029;
	}
	public static final class attr {
		private attr() {}
		public static final int alignment = 2130968642;
		public static final int idleDuaration = 2130968936;
		public static final int switchDuaration = 2130969437;
		public static final int switchOrientation = 2130969439;
	}
	public static final class color {
		private color() {}
		public static final int btn_disable_end = 2131099740;
		public static final int btn_disable_start = 2131099741;
		public static final int btn_disabled = 2131099742;
		public static final int btn_normal = 2131099747;
		public static final int btn_normal_end = 2131099748;
		public static final int btn_normal_start = 2131099749;
		public static final int btn_pressed = 2131099750;
		public static final int btn_pressed_end = 2131099751;
		public static final int btn_pressed_start = 2131099753;
		public static final int btn_stroke_normal_line = 2131099754;
		public static final int btn_stroke_normal_solid = 2131099755;
		public static final int btn_stroke_normal_text = 2131099756;
		public static final int button_common = 2131099759;
		public static final int colorAccent = 2131099780;
		public static final int colorPrimary = 2131099782;
		public static final int colorPrimaryDark = 2131099783;
		public static final int colorTranslucency = 2131099785;
		public static final int color_bg = 2131099805;
		public static final int color_divider = 2131099807;
		public static final int color_primary = 2131099817;
		public static final int text_primary = 2131100793;
	}
	public static final class drawable {
		private drawable() {}
		public static final int bg_rect_blue_top_5 = 2131230890;
		public static final int bg_rect_white_bottom_5 = 2131230891;
		public static final int bg_rect_white_top_5 = 2131230892;
		public static final int btn_common_selector_0 = 2131230929;
		public static final int btn_common_selector_2 = 2131230930;
		public static final int button_solid_disable_0 = 2131230970;
		public static final int button_solid_disable_2 = 2131230971;
		public static final int button_solid_normal_0 = 2131230972;
		public static final int button_solid_normal_2 = 2131230973;
		public static final int button_solid_pressed_0 = 2131230974;
		public static final int button_solid_pressed_2 = 2131230975;
		public static final int button_stroke_normal = 2131230976;
		public static final int button_stroke_pressed = 2131230977;
		public static final int button_stroke_selector = 2131230978;
		public static final int ic_launcher_background = 2131231562;
		public static final int ic_launcher_foreground = 2131231563;
		public static final int icon_bluetooth_seal_sdk = 2131231612;
		public static final int icon_close_seal_sdk = 2131231613;
		public static final int icon_error_seal_sdk = 2131231617;
		public static final int icon_seal_tips_big_seal_sdk = 2131231647;
		public static final int icon_seal_tong_seal_sdk = 2131231648;
		public static final int icon_zoom_in_seal_sdk = 2131231653;
		public static final int icon_zoom_out_seal_sdk = 2131231654;
		public static final int pic_close_blue_seal_sdk = 2131232071;
		public static final int pic_close_gray_seal_sdk = 2131232072;
		public static final int pic_close_white_seal_sdk = 2131232073;
		public static final int ripple_blue_20 = 2131232345;
		public static final int shape_photo_bg_normal = 2131232400;
		public static final int shape_photo_bg_red = 2131232401;
		public static final int shape_radius_white_bottom = 2131232402;
		public static final int shape_radius_white_top = 2131232403;
		public static final int shape_seal_use_circle = 2131232405;
		public static final int shape_white_r3 = 2131232408;
	}
	public static final class id {
		private id() {}
		public static final int btn_left = 2131296807;
		public static final int btn_right = 2131296828;
		public static final int button_holder = 2131296854;
		public static final int cameraview = 2131296867;
		public static final int center = 2131296890;
		public static final int down = 2131297192;
		public static final int fm_camera_holder = 2131297557;
		public static final int icon = 2131297693;
		public static final int icon_title = 2131297697;
		public static final int icon_title_holder = 2131297698;
		public static final int item_iv_photo = 2131297903;
		public static final int item_progress = 2131297904;
		public static final int item_rel_holder = 2131297905;
		public static final int item_tv_reupload = 2131297907;
		public static final int item_tv_upload_faild = 2131297908;
		public static final int iv_close = 2131297934;
		public static final int iv_zoom = 2131298032;
		public static final int left = 2131298102;
		public static final int ll_bottom_holder = 2131298234;
		public static final int ll_center_holder = 2131298239;
		public static final int massage_holder = 2131298411;
		public static final int message = 2131298458;
		public static final int negative = 2131298500;
		public static final int neutral = 2131298505;
		public static final int neutral_holder = 2131298506;
		public static final int photo_upload_view = 2131298967;
		public static final int positive = 2131299023;
		public static final int qiyuesuo_default_action_back = 2131299068;
		public static final int qiyuesuo_default_action_bar = 2131299069;
		public static final int qiyuesuo_default_action_function = 2131299070;
		public static final int qiyuesuo_default_action_title = 2131299071;
		public static final int rel_connected_holder = 2131299220;
		public static final int rel_head_holder = 2131299222;
		public static final int right = 2131299256;
		public static final int start_connect = 2131299582;
		public static final int surfaceview = 2131299608;
		public static final int title = 2131299787;
		public static final int title_holder = 2131299805;
		public static final int tv_desc_preview = 2131299936;
		public static final int tv_desc_preview_subcontent = 2131299937;
		public static final int tv_dialog_subtitle = 2131299939;
		public static final int tv_dialog_title = 2131299940;
		public static final int tv_negative = 2131300032;
		public static final int tv_position = 2131300059;
		public static final int tv_positive = 2131300060;
		public static final int tv_seal_name = 2131300090;
		public static final int tv_seal_use_count = 2131300091;
		public static final int tv_searching = 2131300094;
		public static final int up = 2131300519;
		public static final int vertical_switch_view = 2131300550;
		public static final int viewpage = 2131300603;
	}
	public static final class layout {
		private layout() {}
		public static final int qys_activity_photo_preview = 2131427933;
		public static final int qys_activity_qysbluetooth_seal = 2131427934;
		public static final int qys_camera_view = 2131427935;
		public static final int qys_dialog_bluetooth_search = 2131427936;
		public static final int qys_dialog_theme = 2131427937;
		public static final int qys_item_photo_upload = 2131427938;
		public static final int qys_view_action_bar = 2131427939;
		public static final int qys_view_seal_complete = 2131427940;
	}
	public static final class string {
		private string() {}
		public static final int app_name = 2131755182;
		public static final int bluetooth_search_content = 2131755273;
		public static final int bluetooth_search_tips = 2131755274;
		public static final int bluetooth_search_tips2 = 2131755275;
		public static final int bluetooth_search_tips3 = 2131755276;
		public static final int cancel = 2131755333;
		public static final int cancle = 2131755343;
		public static final int connecting_tips_ = 2131755511;
		public static final int dialog_seal_complete_subtitle = 2131755596;
		public static final int dialog_seal_complete_subtitle_this = 2131755597;
		public static final int dialog_seal_sure_complete = 2131755598;
		public static final int dialog_seal_sure_complete_this = 2131755599;
		public static final int ellipsis = 2131755676;
		public static final int intelligent_usage_battery_error = 2131756232;
		public static final int intelligent_usage_bluetooth_error = 2131756233;
		public static final int intelligent_usage_network_error = 2131756234;
		public static final int load_wait = 2131756494;
		public static final int notice = 2131756781;
		public static final int ok = 2131756791;
		public static final int photo_preview_lable = 2131756900;
		public static final int photo_reupload = 2131756901;
		public static final int photo_upload_faild = 2131756902;
		public static final int phy_seal_use_lable = 2131756903;
		public static final int progress_common = 2131757059;
		public static final int seal_use_complete = 2131757362;
		public static final int seal_use_left = 2131757363;
		public static final int seal_use_preview = 2131757364;
		public static final int seal_use_preview_subcontent = 2131757365;
		public static final int seal_use_start_connect = 2131757366;
		public static final int seal_use_stop = 2131757367;
		public static final int theme_dialog_ok = 2131757620;
	}
	public static final class style {
		private style() {}
		public static final int AppTheme = 2131820560;
		public static final int AppTheme_NoActionBar = 2131820561;
		public static final int BaseDialog = 2131820755;
		public static final int Common_Button = 2131820768;
		public static final int Common_Button_Radius = 2131820769;
		public static final int Common_Button_Radius_Frame = 2131820770;
		public static final int Common_Button_Radius_Frame_Small = 2131820771;
		public static final int Common_Button_Radius_Small = 2131820772;
		public static final int TransparentDialog = 2131821024;
		public static final int blueToolBar = 2131821351;
		public static final int dialogWindowAnim = 2131821354;
		public static final int pop_anim_style = 2131821386;
		public static final int pop_down_anim_style = 2131821388;
	}
	public static final class styleable {
		private styleable() {}
		public static final int[] VerticalSwitchTextView = {
			0x7f040042, 0x7f040168, 0x7f04035d, 0x7f04035f
		};
		public static final int VerticalSwitchTextView_alignment = 0;
		public static final int VerticalSwitchTextView_idleDuaration = 1;
		public static final int VerticalSwitchTextView_switchDuaration = 2;
		public static final int VerticalSwitchTextView_switchOrientation = 3;
	}
}
