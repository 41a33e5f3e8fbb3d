package com.elvodex.livewallpaper.balloonsfree;

public final class R {
    public static final class array {
        public static final int balloon_count_values=0x7f060008;
        public static final int balloon_speed_values=0x7f060005;
        public static final int cloud_count_values=0x7f060009;
        public static final int cloud_speed_values=0x7f060006;
        public static final int count_entries=0x7f060007;
        public static final int refresh_interval_entries=0x7f060000;
        public static final int refresh_interval_values=0x7f060001;
        public static final int speed_entries=0x7f060004;
        public static final int widget_location_entries=0x7f060002;
        public static final int widget_location_values=0x7f060003;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int ad_upgrade=0x7f020000;
        public static final int bg_christmas=0x7f020001;
        public static final int bg_day=0x7f020002;
        public static final int bg_easter=0x7f020003;
        public static final int bg_night=0x7f020004;
        public static final int bg_valentines=0x7f020005;
        public static final int bn_btn=0x7f020006;
        public static final int bn_btn_normal=0x7f020007;
        public static final int bn_btn_pressed=0x7f020008;
        public static final int bn_main_bg=0x7f020009;
        public static final int bn_text_panel_bg=0x7f02000a;
        public static final int btn_sound_off=0x7f02000b;
        public static final int btn_sound_on=0x7f02000c;
        public static final int christmas_balloon_green=0x7f02000d;
        public static final int christmas_balloon_green_bell=0x7f02000e;
        public static final int christmas_balloon_green_candycane=0x7f02000f;
        public static final int christmas_balloon_green_gingerbreadman=0x7f020010;
        public static final int christmas_balloon_green_red=0x7f020011;
        public static final int christmas_balloon_green_red_holly=0x7f020012;
        public static final int christmas_balloon_green_red_white=0x7f020013;
        public static final int christmas_balloon_green_white=0x7f020014;
        public static final int christmas_balloon_pop_00=0x7f020015;
        public static final int christmas_balloon_pop_01=0x7f020016;
        public static final int christmas_balloon_pop_02=0x7f020017;
        public static final int christmas_balloon_pop_03=0x7f020018;
        public static final int christmas_balloon_pop_04=0x7f020019;
        public static final int christmas_balloon_red=0x7f02001a;
        public static final int christmas_balloon_red_bell=0x7f02001b;
        public static final int christmas_balloon_red_candycane=0x7f02001c;
        public static final int christmas_balloon_red_gingerbreadman=0x7f02001d;
        public static final int christmas_balloon_red_green=0x7f02001e;
        public static final int christmas_balloon_red_green_bell=0x7f02001f;
        public static final int christmas_balloon_red_green_white=0x7f020020;
        public static final int christmas_balloon_red_holly=0x7f020021;
        public static final int christmas_balloon_red_white=0x7f020022;
        public static final int christmas_balloon_white=0x7f020023;
        public static final int christmas_balloon_white_bell=0x7f020024;
        public static final int christmas_balloon_white_candycane=0x7f020025;
        public static final int christmas_balloon_white_gingerbreadman=0x7f020026;
        public static final int christmas_balloon_white_green=0x7f020027;
        public static final int christmas_balloon_white_green_candycane=0x7f020028;
        public static final int christmas_balloon_white_green_white=0x7f020029;
        public static final int christmas_balloon_white_holly=0x7f02002a;
        public static final int christmas_balloon_white_red=0x7f02002b;
        public static final int christmas_balloon_white_red_white=0x7f02002c;
        public static final int christmas_balloon_white_red_white_candycane=0x7f02002d;
        public static final int christmas_cloud_01=0x7f02002e;
        public static final int christmas_cloud_02=0x7f02002f;
        public static final int christmas_cloud_03=0x7f020030;
        public static final int christmas_theme_preview=0x7f020031;
        public static final int christmas_upsale_bg=0x7f020032;
        public static final int default_theme_balloon_blue=0x7f020033;
        public static final int default_theme_balloon_brown=0x7f020034;
        public static final int default_theme_balloon_green=0x7f020035;
        public static final int default_theme_balloon_pop_00=0x7f020036;
        public static final int default_theme_balloon_pop_01=0x7f020037;
        public static final int default_theme_balloon_pop_02=0x7f020038;
        public static final int default_theme_balloon_pop_03=0x7f020039;
        public static final int default_theme_balloon_pop_04=0x7f02003a;
        public static final int default_theme_balloon_purple=0x7f02003b;
        public static final int default_theme_balloon_red=0x7f02003c;
        public static final int default_theme_balloon_yellow=0x7f02003d;
        public static final int default_theme_cloud_01=0x7f02003e;
        public static final int default_theme_cloud_02=0x7f02003f;
        public static final int default_theme_cloud_03=0x7f020040;
        public static final int default_theme_preview=0x7f020041;
        public static final int easter_balloon_blue=0x7f020042;
        public static final int easter_balloon_blue_green_gradient=0x7f020043;
        public static final int easter_balloon_blue_green_wave=0x7f020044;
        public static final int easter_balloon_blue_pink_gradient=0x7f020045;
        public static final int easter_balloon_blue_pink_wacky=0x7f020046;
        public static final int easter_balloon_blue_pink_wave=0x7f020047;
        public static final int easter_balloon_blue_purple_gradient=0x7f020048;
        public static final int easter_balloon_blue_purple_wacky=0x7f020049;
        public static final int easter_balloon_blue_purple_wave=0x7f02004a;
        public static final int easter_balloon_pop_00=0x7f02004b;
        public static final int easter_balloon_pop_01=0x7f02004c;
        public static final int easter_balloon_pop_02=0x7f02004d;
        public static final int easter_balloon_pop_03=0x7f02004e;
        public static final int easter_balloon_pop_04=0x7f02004f;
        public static final int easter_balloon_yellow=0x7f020050;
        public static final int easter_balloon_yellow_blue_gradient=0x7f020051;
        public static final int easter_balloon_yellow_blue_wacky=0x7f020052;
        public static final int easter_balloon_yellow_blue_wave=0x7f020053;
        public static final int easter_balloon_yellow_green_gradient=0x7f020054;
        public static final int easter_balloon_yellow_green_wacky=0x7f020055;
        public static final int easter_balloon_yellow_green_wave=0x7f020056;
        public static final int easter_balloon_yellow_pink_flower=0x7f020057;
        public static final int easter_balloon_yellow_pink_gradient=0x7f020058;
        public static final int easter_balloon_yellow_pink_wacky=0x7f020059;
        public static final int easter_balloon_yellow_pink_wave=0x7f02005a;
        public static final int easter_balloon_yellow_purple_gradient=0x7f02005b;
        public static final int easter_balloon_yellow_purple_wacky=0x7f02005c;
        public static final int easter_balloon_yellow_purple_wave=0x7f02005d;
        public static final int easter_cloud_01=0x7f02005e;
        public static final int easter_cloud_02=0x7f02005f;
        public static final int easter_cloud_03=0x7f020060;
        public static final int easter_theme_preview=0x7f020061;
        public static final int easter_upsale_bg=0x7f020062;
        public static final int icon=0x7f020063;
        public static final int icon_lw_picker=0x7f020064;
        public static final int valentines_balloon_pink=0x7f020065;
        public static final int valentines_balloon_pink_heartpink=0x7f020066;
        public static final int valentines_balloon_pink_heartred=0x7f020067;
        public static final int valentines_balloon_pink_heartwhite=0x7f020068;
        public static final int valentines_balloon_pop_00=0x7f020069;
        public static final int valentines_balloon_pop_01=0x7f02006a;
        public static final int valentines_balloon_pop_02=0x7f02006b;
        public static final int valentines_balloon_pop_03=0x7f02006c;
        public static final int valentines_balloon_pop_04=0x7f02006d;
        public static final int valentines_balloon_red=0x7f02006e;
        public static final int valentines_balloon_red_heartshaped=0x7f02006f;
        public static final int valentines_balloon_red_heartwhite=0x7f020070;
        public static final int valentines_balloon_white=0x7f020071;
        public static final int valentines_balloon_white_heartpink=0x7f020072;
        public static final int valentines_balloon_white_heartred=0x7f020073;
        public static final int valentines_cloud_01=0x7f020074;
        public static final int valentines_cloud_02=0x7f020075;
        public static final int valentines_cloud_03=0x7f020076;
        public static final int valentines_theme_preview=0x7f020077;
        public static final int valentines_upsale_bg=0x7f020078;
        public static final int widget_black_bg=0x7f020079;
    }
    public static final class id {
        public static final int adContainer=0x7f090010;
        public static final int button_buy=0x7f090018;
        public static final int button_cancel=0x7f090019;
        public static final int button_close=0x7f090015;
        public static final int button_count=0x7f090012;
        public static final int button_full_version=0x7f090013;
        public static final int button_more_wallpapers=0x7f090014;
        public static final int button_select=0x7f090003;
        public static final int button_set_theme=0x7f090011;
        public static final int buttons_holder=0x7f09000c;
        public static final int gallery=0x7f090002;
        public static final int image_view=0x7f090001;
        public static final int middle_point_reference=0x7f090017;
        public static final int mm_banner_adview=0x7f090005;
        public static final int my_admob_banner_ad_view=0x7f090000;
        public static final int nook_main_close_button=0x7f09000f;
        public static final int nook_main_description_text=0x7f090009;
        public static final int nook_main_description_title=0x7f090008;
        public static final int nook_main_instructions_text=0x7f09000b;
        public static final int nook_main_instructions_title=0x7f09000a;
        public static final int nook_main_open_this_lw_settings_button=0x7f09000e;
        public static final int nook_main_open_wallpaper_menu_button=0x7f09000d;
        public static final int nook_main_panel=0x7f090006;
        public static final int text_holder=0x7f090007;
        public static final int tv_theme_description=0x7f090004;
        public static final int upsale_background=0x7f090016;
    }
    public static final class layout {
        public static final int admob_banner=0x7f030000;
        public static final int gallery_layout=0x7f030001;
        public static final int main=0x7f030002;
        public static final int mm_banner=0x7f030003;
        public static final int nook_main=0x7f030004;
        public static final int settings_activity_layout=0x7f030005;
        public static final int upsale_layout=0x7f030006;
    }
    public static final class raw {
        public static final int balloon_pop_01=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int balloon_count_summary_list_preference=0x7f070012;
        public static final int balloon_count_title_list_preference=0x7f070011;
        public static final int balloon_speed_summary_list_preference=0x7f070010;
        public static final int balloon_speed_title_list_preference=0x7f07000f;
        public static final int cat_project_specific_title=0x7f070008;
        public static final int cloud_count_summary_list_preference=0x7f07000e;
        public static final int cloud_count_title_list_preference=0x7f07000d;
        public static final int cloud_speed_summary_list_preference=0x7f07000c;
        public static final int cloud_speed_title_list_preference=0x7f07000b;
        public static final int description=0x7f070002;
        public static final int get_more_live_wallpapers_string=0x7f070004;
        public static final int get_more_live_wallpapers_url=0x7f070007;
        public static final int project_specific_summary_preference=0x7f07000a;
        public static final int project_specific_title_preference=0x7f070009;
        public static final int service_name=0x7f070001;
        public static final int settings_title=0x7f070003;
        public static final int sku_market_prefix=0x7f070006;
        public static final int sku_name=0x7f070005;
        public static final int sound_enabled_summary=0x7f070014;
        public static final int sound_enabled_title=0x7f070013;
        public static final int upsale_type_extra=0x7f070017;
        public static final int upsell_message=0x7f070015;
        public static final int upsell_message_part_2=0x7f070016;
    }
    public static final class style {
        public static final int MyFloatingWindow=0x7f080000;
    }
    public static final class styleable {
        public static final int[] GalleryTheme={
            android.R.attr.galleryItemBackground
        };
        public static final int GalleryTheme_android_galleryItemBackground=0;

        public static final int[] com_zestadz_android_ZestadzAd={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_zestadz_android_ZestadzAd_testing=0;
        public static final int com_zestadz_android_ZestadzAd_backgroundColor=1;
        public static final int com_zestadz_android_ZestadzAd_textColor=2;
        public static final int com_zestadz_android_ZestadzAd_keywords=3;
        public static final int com_zestadz_android_ZestadzAd_refreshInterval=4;
        public static final int com_zestadz_android_ZestadzAd_isGoneWithoutAd=5;
    }
    /**
     *  Xml references. Organized into a tree according to xml file name.
     */
    public static final class xml{
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
