package com.taldetor.android;

public final class R {
    public static final class anim {
        public static final int anim_left=0x7f040000;
        public static final int anim_play_button=0x7f040001;
        public static final int anim_right=0x7f040002;
        public static final int cycle=0x7f040003;
        public static final int exitinout=0x7f040004;
        public static final int moregamesinout=0x7f040005;
        public static final int moveleft=0x7f040006;
        public static final int moveright=0x7f040007;
        public static final int moveup=0x7f040008;
        public static final int shake=0x7f040009;
        public static final int sin_push_left_in=0x7f04000a;
        public static final int sin_push_left_out=0x7f04000b;
    }
    public static final class array {
        public static final int hi_score=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int txt_normal=0x7f060001;
        public static final int txt_title=0x7f060000;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int button_fast_normal=0x7f020001;
        public static final int button_fast_pressed=0x7f020002;
        public static final int button_off=0x7f020003;
        public static final int button_on=0x7f020004;
        public static final int button_pause_normal=0x7f020005;
        public static final int button_pause_pressed=0x7f020006;
        public static final int button_play_normal=0x7f020007;
        public static final int button_play_pressed=0x7f020008;
        public static final int button_sl_normal=0x7f020009;
        public static final int button_sl_pressed=0x7f02000a;
        public static final int button_soundoff_normal=0x7f02000b;
        public static final int button_soundoff_pressed=0x7f02000c;
        public static final int button_soundon_normal=0x7f02000d;
        public static final int button_soundon_pressed=0x7f02000e;
        public static final int button_zoomin_normal=0x7f02000f;
        public static final int button_zoomin_pressed=0x7f020010;
        public static final int button_zoomout_normal=0x7f020011;
        public static final int button_zoomout_pressed=0x7f020012;
        public static final int content_background=0x7f020035;
        public static final int header_background=0x7f020034;
        public static final int icon=0x7f020013;
        public static final int mbi=0x7f020014;
        public static final int mbi1=0x7f020015;
        public static final int menu_normal=0x7f020016;
        public static final int menu_pressed=0x7f020017;
        public static final int options_back=0x7f020018;
        public static final int sb_bonus=0x7f020019;
        public static final int sb_credit=0x7f02001a;
        public static final int sb_interest=0x7f02001b;
        public static final int sb_lifes=0x7f02001c;
        public static final int sb_score=0x7f02001d;
        public static final int sb_wave=0x7f02001e;
        public static final int scorebar=0x7f02001f;
        public static final int si_common_arrow_ico=0x7f020020;
        public static final int si_common_button_3=0x7f020021;
        public static final int si_common_button_3_normal=0x7f020022;
        public static final int si_common_button_3_pressed=0x7f020023;
        public static final int si_common_header=0x7f020024;
        public static final int si_common_ico_fan_already=0x7f020025;
        public static final int si_common_ico_fan_become=0x7f020026;
        public static final int si_common_list_button_separator=0x7f020027;
        public static final int si_common_load_icon=0x7f020028;
        public static final int si_common_separator=0x7f020029;
        public static final int si_common_separator_2=0x7f02002a;
        public static final int si_common_tab_3_normal=0x7f02002b;
        public static final int si_common_tab_3_pressed=0x7f02002c;
        public static final int si_common_tab_separator=0x7f02002d;
        public static final int spinner_normal=0x7f02002e;
        public static final int spinner_pressed=0x7f02002f;
        public static final int ts_body=0x7f020030;
        public static final int ts_bottom=0x7f020031;
        public static final int ts_top=0x7f020032;
        public static final int y=0x7f020033;
    }
    public static final class id {
        public static final int Help_play=0x7f090030;
        public static final int Sell_Tower=0x7f090044;
        public static final int Start_container=0x7f09002c;
        public static final int Start_play=0x7f09002d;
        public static final int Tower_Mode=0x7f090046;
        public static final int Tower_Mode_FC=0x7f090047;
        public static final int Upgrade_Range=0x7f090042;
        public static final int game_board1=0x7f090017;
        public static final int game_control=0x7f090011;
        public static final int game_finished=0x7f09001d;
        public static final int game_help=0x7f090016;
        public static final int game_help_=0x7f09001e;
        public static final int game_pause=0x7f090013;
        public static final int game_paused=0x7f09001c;
        public static final int game_scale_up=0x7f090015;
        public static final int game_slower=0x7f090014;
        public static final int game_sounds=0x7f090012;
        public static final int game_states=0x7f09001b;
        public static final int h_layout=0x7f09000c;
        public static final int header_left_title=0x7f09002a;
        public static final int header_right_title=0x7f09002b;
        public static final int help_view=0x7f09000d;
        public static final int hextd=0x7f090010;
        public static final int hextd_rl=0x7f09000f;
        public static final int id_opt=0x7f09001f;
        public static final int inf_b=0x7f09003b;
        public static final int inf_c=0x7f090041;
        public static final int inf_i=0x7f090039;
        public static final int inf_l=0x7f09003d;
        public static final int inf_s=0x7f09003f;
        public static final int inf_w=0x7f090037;
        public static final int iv_body=0x7f090049;
        public static final int iv_bottom=0x7f09004a;
        public static final int iv_top=0x7f090048;
        public static final int label_b=0x7f09003a;
        public static final int label_c=0x7f090040;
        public static final int label_i=0x7f090038;
        public static final int label_l=0x7f09003c;
        public static final int label_map=0x7f09002e;
        public static final int label_s=0x7f09003e;
        public static final int label_w=0x7f090036;
        public static final int layout_o=0x7f090004;
        public static final int level_list=0x7f09002f;
        public static final int list_item_image=0x7f090025;
        public static final int list_item_text=0x7f090026;
        public static final int main_board=0x7f09000e;
        public static final int measure=0x7f090034;
        public static final int menu=0x7f090002;
        public static final int music=0x7f090021;
        public static final int other_game=0x7f090003;
        public static final int other_games_list=0x7f090027;
        public static final int retry=0x7f090001;
        public static final int s1=0x7f09001a;
        public static final int sc0=0x7f090005;
        public static final int sc1=0x7f090006;
        public static final int sc2=0x7f090007;
        public static final int sc3=0x7f090008;
        public static final int sc4=0x7f090009;
        public static final int scm=0x7f09000b;
        public static final int score_b=0x7f09000a;
        public static final int scores=0x7f090032;
        public static final int screen_w=0x7f090000;
        public static final int sell_price=0x7f090045;
        public static final int settings=0x7f090031;
        public static final int si_app_category_icon_id=0x7f090028;
        public static final int si_app_category_list_view=0x7f090024;
        public static final int si_app_category_text_id=0x7f090029;
        public static final int si_banner=0x7f090035;
        public static final int sound=0x7f090020;
        public static final int starter_other_games=0x7f090033;
        public static final int status_bar=0x7f090018;
        public static final int tit1=0x7f09004b;
        public static final int tit2=0x7f09004d;
        public static final int top=0x7f090023;
        public static final int tower_action=0x7f090019;
        public static final int tower_at=0x7f09004c;
        public static final int tower_sp=0x7f09004e;
        public static final int upgrade_price=0x7f090043;
        public static final int vibr=0x7f090022;
    }
    public static final class layout {
        public static final int game_won=0x7f030000;
        public static final int help_layout=0x7f030001;
        public static final int hex_layout_n2=0x7f030002;
        public static final int prefs_layout=0x7f030003;
        public static final int si_common_othergames_layout=0x7f030004;
        public static final int si_common_othergames_list_item=0x7f030005;
        public static final int si_common_othergames_list_layout=0x7f030006;
        public static final int si_common_othergames_row_layout=0x7f030007;
        public static final int si_common_panel_header_default=0x7f030008;
        public static final int starter_view=0x7f030009;
        public static final int status_info=0x7f03000a;
        public static final int tower_action_panel=0x7f03000b;
        public static final int tower_selector=0x7f03000c;
    }
    public static final class raw {
        public static final int menu_theme=0x7f050000;
        public static final int theme=0x7f050001;
    }
    public static final class string {
        public static final int adsence_channel_id=0x7f070012;
        public static final int adsence_client_id=0x7f07000f;
        public static final int adsence_company_name=0x7f070010;
        public static final int adsence_keywords=0x7f070011;
        public static final int app_name=0x7f07000a;
        public static final int app_name_short=0x7f07000b;
        public static final int app_type=0x7f07000c;
        public static final int bh=0x7f070014;
        public static final int props_ad_provider=0x7f070013;
        public static final int si_app_uid=0x7f07000d;
        public static final int si_common_button_close=0x7f070009;
        public static final int si_common_fan_button_already_fan=0x7f070003;
        public static final int si_common_fan_button_became_a_fan=0x7f070002;
        public static final int si_common_fan_msg_failed_becoming_fan=0x7f070005;
        public static final int si_common_fan_msg_thanks_for_becoming_fan=0x7f070004;
        public static final int si_common_nonetwork_button_open_settongs=0x7f070008;
        public static final int si_common_nonetwork_msg=0x7f070007;
        public static final int si_common_nonetwork_title=0x7f070006;
        public static final int si_common_othergames_title=0x7f070000;
        public static final int si_common_title=0x7f070001;
        public static final int socialType=0x7f07000e;
    }
}
