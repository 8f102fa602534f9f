package cn.melnotec.app.traindd;

public final class R {
    public static final class anim {
        /** 本页加载中动画
         */
        public static final int common_loading=0x7f040000;
        /** 淡入
         */
        public static final int enteralpha=0x7f040001;
        /** 淡出
         */
        public static final int exitalpha=0x7f040002;
        public static final int expand=0x7f040003;
        /** 本页加载中动画
         */
        public static final int loading=0x7f040004;
        /** 主题下动画
         */
        public static final int main_topic_transition_down=0x7f040005;
        /** 主题上动画
         */
        public static final int main_topic_transition_up=0x7f040006;
        public static final int pophidden_anim=0x7f040007;
        public static final int popshow_anim=0x7f040008;
        /** 刷新动画
         */
        public static final int refreshan=0x7f040009;
        /** 由底部滑入动画
         */
        public static final int slide_in_from_bottom=0x7f04000a;
        /** 由顶部滑入动画
         */
        public static final int slide_in_from_top=0x7f04000b;
        /** 左滑进入动画
         */
        public static final int slide_in_left=0x7f04000c;
        /** 右滑进入动画
         */
        public static final int slide_in_right=0x7f04000d;
        /** 左滑退出动画
         */
        public static final int slide_out_left=0x7f04000e;
        /** 右滑退出动画
         */
        public static final int slide_out_right=0x7f04000f;
        /** 滑出至底部动画
         */
        public static final int slide_out_to_bottom=0x7f040010;
        /** 滑出至顶部动画
         */
        public static final int slide_out_to_top=0x7f040011;
    }
    public static final class array {
        public static final int acitivity_sort=0x7f0b0003;
        public static final int club_report=0x7f0b0008;
        public static final int club_sort=0x7f0b0000;
        public static final int course_report=0x7f0b0009;
        public static final int course_sort=0x7f0b0001;
        public static final int experience_sort=0x7f0b0005;
        public static final int ik_question_report=0x7f0b0007;
        public static final int image_report=0x7f0b000a;
        public static final int my_growup_select=0x7f0b000d;
        public static final int new_experience_camp=0x7f0b0002;
        public static final int question_sort=0x7f0b0006;
        public static final int search_type=0x7f0b0004;
        public static final int teacher_select=0x7f0b000c;
        public static final int vip_report=0x7f0b000b;
    }
    public static final class attr {
        /** 最大旋转角度
         */
        public static final int maxRotation=0x7f010003;
        /** 未选中的透明度
         */
        public static final int unselectedAlpha=0x7f010000;
        /** 未选中的饱和度
         */
        public static final int unselectedSaturation=0x7f010001;
        /** 为选中的缩放比例
         */
        public static final int unselectedScale=0x7f010002;
        /** 位置调整 参考Gravity
         */
        public static final int scaleDownGravity=0x7f010004;
        /** 滑动关闭最小距离
         */
        public static final int actionDistance=0x7f010005;
        /** 滑动边缘大小
         */
        public static final int edge_size=0x7f010006;
        /** 边缘标志位
         */
        public static final int edge_flag=0x7f010007;
        /** 左侧阴影
         */
        public static final int shadow_left=0x7f010008;
        /** 右侧阴影
         */
        public static final int shadow_right=0x7f010009;
        /** 底部阴影
         */
        public static final int shadow_bottom=0x7f01000a;
        /** SwipeBackLayout style.
         */
        public static final int SwipeBackLayoutStyle=0x7f01000b;
        /** Background drawable for the Refreshable View
         */
        public static final int ptrRefreshableViewBackground=0x7f01000c;
        /** Default Header background (only used when Pull-to-Refresh View is wrapping an AdapterView)
         */
        public static final int ptrHeaderBackground=0x7f01000d;
        /** Default Text color for Header/Footer (Text and Icons)
         */
        public static final int ptrHeaderTextColor=0x7f01000e;
        /** Default Text color for Header/Footer Sub-Header
         */
        public static final int ptrHeaderSubTextColor=0x7f01000f;
        /** Mode of Pull-to-Refresh that should be used
         */
        public static final int ptrMode=0x7f010010;
        /** Whether to draw Indicator Arrow
         */
        public static final int ptrShowIndicator=0x7f010011;
        /** Drawable for the 'Flip' Drawable. Only used if ptrMode=flip.
         */
        public static final int ptrDrawable=0x7f010012;
        /** Drawable to use as start of Pull-to-Refresh Indicator
         */
        public static final int ptrDrawableStart=0x7f010013;
        /** Drawable to use as end of Pull-to-Refresh Indicator
         */
        public static final int ptrDrawableEnd=0x7f010014;
        /** Whether Android's built-in Over Scroll should be utilised for Pull-to-Refresh.
         */
        public static final int ptrOverScroll=0x7f010015;
        /** Base text color for Header and Footer Loading Views
         */
        public static final int ptrHeaderTextAppearance=0x7f010016;
        /** Base text color for Header and Footer Loading Views Sub Header
         */
        public static final int ptrSubHeaderTextAppearance=0x7f010017;
        /** Style of Animation should be used displayed when pulling.
         */
        public static final int ptrAnimationStyle=0x7f010018;
        /** Whether the user can scroll while the View is Refreshing
         */
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010019;
        /** Whether PullToRefreshListView has it's extras enabled. This allows the user to be interact with the PullToRefreshListView  once it has been set to refreshing
         */
        public static final int ptrListViewExtrasEnabled=0x7f01001a;
        /** Whether the Drawable should be continually rotated as you pull. This only takes effect when using the 'Rotate' Animation Style.
         */
        public static final int ptrRotateDrawableWhilePulling=0x7f01001b;
        /** BG of the Top AdapterView
         */
        public static final int ptrAdapterViewBackground=0x7f01001c;
        /**  Drawable to display at the Top of the list. Only used if  ptrMode=pullFromEnd.
         */
        public static final int ptrDrawableTop=0x7f01001d;
        /**  Drawable to display at the Bottom of the list. Only used if ptrMode=pullFromEnd.
         */
        public static final int ptrDrawableBottom=0x7f01001e;
        public static final int zoomRatio=0x7f01001f;
        public static final int scale_size=0x7f010020;
        public static final int pstsIndicatorColor=0x7f010021;
        /** 下划线颜色
         */
        public static final int pstsUnderlineColor=0x7f010022;
        /** 分割线颜色
         */
        public static final int pstsDividerColor=0x7f010023;
        /** 底部粗线高度
         */
        public static final int pstsIndicatorHeight=0x7f010024;
        /** Sets the thickness of the underline in pixels.
         */
        public static final int pstsUnderlineHeight=0x7f010025;
        /** 分隔线边距，分割线top与bottom距TabLayout边界的距离
         */
        public static final int pstsDividerPadding=0x7f010026;
        /** paddingleft与paddingRight
         */
        public static final int pstsTabPaddingLeftRight=0x7f010027;
        /** 指示器距离左边位置
         */
        public static final int pstsScrollOffset=0x7f010028;
        /** Sets the tab background from the specified resource.
         */
        public static final int pstsTabBackground=0x7f010029;
        /** Set whether the tabs should expand to fill the available space.
         */
        public static final int pstsShouldExpand=0x7f01002a;
        /** Sets whether titles in each tab should be displayed in all caps
         */
        public static final int pstsTextAllCaps=0x7f01002b;
        public static final int actionSheetStyle=0x7f01002c;
        /** 整个actionSheet的背景色
         */
        public static final int actionSheetBackground=0x7f01002d;
        /** 取消按钮背景
         */
        public static final int cancelButtonBackground=0x7f01002e;
        /** other第一项
         */
        public static final int otherButtonTopBackground=0x7f01002f;
        /** other按钮非第一非最后一项
         */
        public static final int otherButtonMiddleBackground=0x7f010030;
        /** other只有一项的背景色
         */
        public static final int otherButtonSingleBackground=0x7f010032;
        /** other最后一项的背景色
         */
        public static final int otherButtonBottomBackground=0x7f010031;
        /** 取消按钮的字体颜色
         */
        public static final int cancelButtonTextColor=0x7f010033;
        /** other按钮的字体颜色
         */
        public static final int otherButtonTextColor=0x7f010034;
        /** 取消按钮的marginTop
         */
        public static final int cancelButtonMarginTop=0x7f010037;
        /** other按钮的间隔
         */
        public static final int otherButtonSpacing=0x7f010036;
        /** 整个actionSheet的padding
         */
        public static final int actionSheetPadding=0x7f010035;
        /** 文字的大小
         */
        public static final int actionSheetTextSize=0x7f010038;
        public static final int maxCollapsedLines=0x7f010039;
        public static final int animDuration=0x7f01003a;
        public static final int animAlphaStart=0x7f01003b;
        public static final int expandDrawable=0x7f01003c;
        public static final int collapseDrawable=0x7f01003d;
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f0a0025;
        public static final int capture_text_cover_bg=0x7f0a000b;
        public static final int color_314c83=0x7f0a002a;
        public static final int color_333333=0x7f0a0014;
        public static final int color_3dc7a6=0x7f0a0012;
        public static final int color_666666=0x7f0a0017;
        public static final int color_999999=0x7f0a0018;
        public static final int color_bg=0x7f0a000d;
        public static final int color_bule_zan=0x7f0a0022;
        public static final int color_cccccc=0x7f0a0023;
        public static final int color_clubcategory=0x7f0a001f;
        public static final int color_clubmember=0x7f0a0020;
        public static final int color_e5e5e5=0x7f0a0026;
        public static final int color_e9df76=0x7f0a0027;
        public static final int color_fab2a8=0x7f0a001d;
        public static final int color_gray0=0x7f0a0013;
        public static final int color_green=0x7f0a0024;
        public static final int color_header_bg=0x7f0a0010;
        public static final int color_lightbule=0x7f0a0021;
        public static final int color_lightgray=0x7f0a0028;
        public static final int color_my=0x7f0a0029;
        public static final int color_red=0x7f0a001a;
        public static final int color_red6=0x7f0a001b;
        public static final int color_red_vip=0x7f0a001e;
        public static final int color_red_zan=0x7f0a001c;
        public static final int color_search_bg=0x7f0a0011;
        public static final int color_white=0x7f0a0019;
        public static final int contents_text=0x7f0a0000;
        public static final int encode_view=0x7f0a0001;
        public static final int possible_result_points=0x7f0a0002;
        public static final int result_minor_text=0x7f0a0003;
        public static final int result_points=0x7f0a0004;
        public static final int result_text=0x7f0a0005;
        public static final int result_view=0x7f0a0006;
        public static final int status_text=0x7f0a0007;
        public static final int transparent=0x7f0a0008;
        public static final int viewfinder_laser=0x7f0a0009;
        public static final int viewfinder_mask=0x7f0a000a;
        public static final int seek_bar_text=0x7f0a000c;
        public static final int vip_list_bg=0x7f0a000e;
        public static final int vip_corner=0x7f0a000f;
        public static final int text_category=0x7f0a0015;
        public static final int text_color=0x7f0a0016;
        public static final int top_category_scroll_text_color_day=0x7f0a002b;
    }
    public static final class dimen {
        public static final int indicator_right_padding=0x7f080000;
        public static final int indicator_corner_radius=0x7f080001;
        public static final int indicator_internal_padding=0x7f080002;
        public static final int header_footer_left_right_padding=0x7f080003;
        public static final int header_footer_top_bottom_padding=0x7f080004;
        public static final int header_height=0x7f080005;
        public static final int footer_height=0x7f080006;
        public static final int btn_footer_height=0x7f080007;
        public static final int select_item_height=0x7f080008;
        public static final int report_item_height=0x7f080009;
        public static final int toast_hover=0x7f08000a;
        public static final int layout_medium_padding=0x7f08000b;
        public static final int textview_medium_padding=0x7f08000c;
    }
    public static final class drawable {
        public static final int ab=0x7f020000;
        public static final int abc=0x7f020001;
        public static final int actionsheet_bottom_normal=0x7f020002;
        public static final int actionsheet_bottom_pressed=0x7f020003;
        public static final int actionsheet_middle_normal=0x7f020004;
        public static final int actionsheet_middle_pressed=0x7f020005;
        public static final int actionsheet_single_normal=0x7f020006;
        public static final int actionsheet_single_pressed=0x7f020007;
        public static final int actionsheet_top_normal=0x7f020008;
        public static final int actionsheet_top_pressed=0x7f020009;
        public static final int activity_detail_sign=0x7f02000a;
        public static final int activity_detail_sign_no_shape=0x7f02000b;
        public static final int activity_detail_sign_normal_shape=0x7f02000c;
        public static final int activity_detail_sign_num_bg=0x7f02000d;
        public static final int activity_indent_business_bg=0x7f02000e;
        public static final int add1=0x7f02000f;
        public static final int add_category=0x7f020010;
        public static final int add_vip_bg=0x7f020011;
        public static final int add_vip_enddate_icon=0x7f020012;
        public static final int add_vip_input_bg=0x7f020013;
        public static final int addgold=0x7f020014;
        public static final int answer_bg_shape=0x7f020015;
        public static final int answer_correct_shape=0x7f020016;
        public static final int answer_error_shape=0x7f020017;
        public static final int answer_normal_shape=0x7f020018;
        public static final int answer_ok_shape=0x7f020019;
        public static final int answer_press_shape=0x7f02001a;
        public static final int answer_result_again_shape=0x7f02001b;
        public static final int answer_result_question_shape=0x7f02001c;
        public static final int app_share_logo=0x7f02001d;
        public static final int arrow_right=0x7f02001e;
        public static final int arrow_right_yellow=0x7f02001f;
        public static final int arrow_up=0x7f020020;
        public static final int as_bg_ios6=0x7f020021;
        public static final int as_cancel_bt_bg=0x7f020022;
        public static final int as_other_bt_bg=0x7f020023;
        public static final int auth_follow_cb_chd=0x7f020024;
        public static final int auth_follow_cb_unc=0x7f020025;
        public static final int auth_title_back=0x7f020026;
        public static final int b1=0x7f020027;
        public static final int b2=0x7f020028;
        public static final int b3=0x7f020029;
        public static final int b4=0x7f02002a;
        public static final int background_kitkat_black=0x7f02002b;
        public static final int background_kitkat_blue=0x7f02002c;
        public static final int background_kitkat_gray=0x7f02002d;
        public static final int background_kitkat_green=0x7f02002e;
        public static final int background_kitkat_orange=0x7f02002f;
        public static final int background_kitkat_purple=0x7f020030;
        public static final int background_kitkat_red=0x7f020031;
        public static final int background_kitkat_white=0x7f020032;
        public static final int background_standard_black=0x7f020033;
        public static final int background_standard_blue=0x7f020034;
        public static final int background_standard_gray=0x7f020035;
        public static final int background_standard_green=0x7f020036;
        public static final int background_standard_orange=0x7f020037;
        public static final int background_standard_purple=0x7f020038;
        public static final int background_standard_red=0x7f020039;
        public static final int background_standard_white=0x7f02003a;
        public static final int background_tab=0x7f02003b;
        public static final int bg_check_false=0x7f02003c;
        public static final int bg_check_true=0x7f02003d;
        public static final int blue_bg_shape=0x7f02003e;
        public static final int blue_point=0x7f02003f;
        public static final int btn_add_bg=0x7f020040;
        public static final int btn_add_normal=0x7f020041;
        public static final int btn_add_press=0x7f020042;
        public static final int btn_back=0x7f020043;
        public static final int btn_back_disable=0x7f020044;
        public static final int btn_back_nor=0x7f020045;
        public static final int btn_back_normal=0x7f020046;
        public static final int btn_back_press=0x7f020047;
        public static final int btn_cancel_back=0x7f020048;
        public static final int btn_club_acitivity_shape=0x7f020049;
        public static final int btn_club_cancel=0x7f02004a;
        public static final int btn_club_enter=0x7f02004b;
        public static final int btn_club_help=0x7f02004c;
        public static final int btn_create_club=0x7f02004d;
        public static final int btn_enter=0x7f02004e;
        public static final int btn_enter_ik=0x7f02004f;
        public static final int btn_expression=0x7f020050;
        public static final int btn_forward=0x7f020051;
        public static final int btn_forward_disable=0x7f020052;
        public static final int btn_forward_normal=0x7f020053;
        public static final int btn_forward_press=0x7f020054;
        public static final int btn_free_normal=0x7f020055;
        public static final int btn_free_press=0x7f020056;
        public static final int btn_go_back=0x7f020057;
        public static final int btn_go_back2=0x7f020058;
        public static final int btn_go_back_normal=0x7f020059;
        public static final int btn_go_back_press=0x7f02005a;
        public static final int btn_login_bg=0x7f02005b;
        public static final int btn_login_bg_normal=0x7f02005c;
        public static final int btn_login_bg_press=0x7f02005d;
        public static final int btn_no_collect=0x7f02005e;
        public static final int btn_no_collect2=0x7f02005f;
        public static final int btn_no_collect_normal=0x7f020060;
        public static final int btn_no_collect_normal2=0x7f020061;
        public static final int btn_no_collect_press=0x7f020062;
        public static final int btn_no_collect_press2=0x7f020063;
        public static final int btn_publish=0x7f020064;
        public static final int btn_publish_activity=0x7f020065;
        public static final int btn_publish_cancel=0x7f020066;
        public static final int btn_publish_custom=0x7f020067;
        public static final int btn_publish_topic=0x7f020068;
        public static final int btn_refresh=0x7f020069;
        public static final int btn_refresh_disable=0x7f02006a;
        public static final int btn_refresh_normal=0x7f02006b;
        public static final int btn_refresh_press=0x7f02006c;
        public static final int btn_report_bg=0x7f02006d;
        public static final int btn_report_bg_normal=0x7f02006e;
        public static final int btn_report_bg_press=0x7f02006f;
        public static final int btn_search=0x7f020070;
        public static final int btn_search2=0x7f020071;
        public static final int btn_search_back=0x7f020072;
        public static final int btn_search_back_normal=0x7f020073;
        public static final int btn_search_back_press=0x7f020074;
        public static final int btn_search_normal2=0x7f020075;
        public static final int btn_search_press2=0x7f020076;
        public static final int btn_send=0x7f020077;
        public static final int btn_send_normal=0x7f020078;
        public static final int btn_send_press=0x7f020079;
        public static final int btn_setting=0x7f02007a;
        public static final int btn_share=0x7f02007b;
        public static final int btn_share2=0x7f02007c;
        public static final int btn_share3=0x7f02007d;
        public static final int btn_share_normal=0x7f02007e;
        public static final int btn_share_normal2=0x7f02007f;
        public static final int btn_share_normal3=0x7f020080;
        public static final int btn_share_press=0x7f020081;
        public static final int btn_share_press2=0x7f020082;
        public static final int btn_share_press3=0x7f020083;
        public static final int btn_subrtact_bg=0x7f020084;
        public static final int btn_subrtact_normal=0x7f020085;
        public static final int btn_subrtact_press=0x7f020086;
        public static final int btn_yes_collect=0x7f020087;
        public static final int btn_yes_collect_normal=0x7f020088;
        public static final int btn_yes_collect_press=0x7f020089;
        public static final int bule_coupon=0x7f02008a;
        public static final int c1=0x7f02008b;
        public static final int c2=0x7f02008c;
        public static final int c3=0x7f02008d;
        public static final int category_list_bg_normal_shape=0x7f02008e;
        public static final int category_list_bg_press_shape=0x7f02008f;
        public static final int category_list_bg_shape=0x7f020090;
        public static final int category_more=0x7f020091;
        public static final int category_point=0x7f020092;
        public static final int channel_leftblock=0x7f020093;
        public static final int channel_rightblock=0x7f020094;
        public static final int chatfrom_bg=0x7f020095;
        public static final int chatfrom_bg_focused=0x7f020096;
        public static final int chatfrom_bg_normal=0x7f020097;
        public static final int chatting_bg_shape=0x7f020098;
        public static final int chatto_bg=0x7f020099;
        public static final int chatto_bg_focused=0x7f02009a;
        public static final int chatto_bg_normal=0x7f02009b;
        public static final int check_invite_true=0x7f02009c;
        public static final int checkbox_bg=0x7f02009d;
        public static final int checkbox_bg2=0x7f02009e;
        public static final int checkbox_checked_style=0x7f02009f;
        public static final int checkbox_false=0x7f0200a0;
        public static final int checkbox_false2=0x7f0200a1;
        public static final int checkbox_true=0x7f0200a2;
        public static final int checkbox_true2=0x7f0200a3;
        public static final int child_lable=0x7f0200a4;
        public static final int cl1=0x7f0200a5;
        public static final int cl2=0x7f0200a6;
        public static final int cl3=0x7f0200a7;
        public static final int cl4=0x7f0200a8;
        public static final int classic_platform_corners_bg=0x7f0200a9;
        public static final int club_add=0x7f0200aa;
        public static final int club_add_manager_normal=0x7f0200ab;
        public static final int club_add_manager_press=0x7f0200ac;
        public static final int club_addlogo_icon=0x7f0200ad;
        public static final int club_admin=0x7f0200ae;
        public static final int club_category_press_shape=0x7f0200af;
        public static final int club_create_bg_shape=0x7f0200b0;
        public static final int club_del=0x7f0200b1;
        public static final int club_detail_bg_shape=0x7f0200b2;
        public static final int club_detail_broadcast=0x7f0200b3;
        public static final int club_detail_exitbtn=0x7f0200b4;
        public static final int club_detail_exitbtn_normal_shape=0x7f0200b5;
        public static final int club_detail_exitbtn_press_shape=0x7f0200b6;
        public static final int club_detail_good=0x7f0200b7;
        public static final int club_detail_guest=0x7f0200b8;
        public static final int club_detail_ik=0x7f0200b9;
        public static final int club_detail_item_bg=0x7f0200ba;
        public static final int club_detail_joinbtn=0x7f0200bb;
        public static final int club_detail_joinbtn_no_shape=0x7f0200bc;
        public static final int club_detail_joinbtn_normal_shape=0x7f0200bd;
        public static final int club_detail_joinbtn_press_shape=0x7f0200be;
        public static final int club_detail_photo=0x7f0200bf;
        public static final int club_detail_pk=0x7f0200c0;
        public static final int club_edittext_bg=0x7f0200c1;
        public static final int club_invite_bg_shape=0x7f0200c2;
        public static final int club_invite_search_bg_shape=0x7f0200c3;
        public static final int club_manager=0x7f0200c4;
        public static final int club_member_press_shape=0x7f0200c5;
        public static final int club_member_vip_icon=0x7f0200c6;
        public static final int club_number_num=0x7f0200c7;
        public static final int club_photo_shape=0x7f0200c8;
        public static final int club_rank_press_shape=0x7f0200c9;
        public static final int club_sort=0x7f0200ca;
        public static final int club_vip_list_item_shape=0x7f0200cb;
        public static final int commentlist_cai_select=0x7f0200cc;
        public static final int commentlist_cai_unselect=0x7f0200cd;
        public static final int commentlist_delete=0x7f0200ce;
        public static final int commentlist_ping_select=0x7f0200cf;
        public static final int commentlist_ping_unselect=0x7f0200d0;
        public static final int commentlist_unzan=0x7f0200d1;
        public static final int commentlist_zan=0x7f0200d2;
        public static final int common_loading3_0=0x7f0200d3;
        public static final int common_loading3_1=0x7f0200d4;
        public static final int common_loading3_10=0x7f0200d5;
        public static final int common_loading3_11=0x7f0200d6;
        public static final int common_loading3_2=0x7f0200d7;
        public static final int common_loading3_3=0x7f0200d8;
        public static final int common_loading3_4=0x7f0200d9;
        public static final int common_loading3_5=0x7f0200da;
        public static final int common_loading3_6=0x7f0200db;
        public static final int common_loading3_7=0x7f0200dc;
        public static final int common_loading3_8=0x7f0200dd;
        public static final int common_loading3_9=0x7f0200de;
        public static final int common_loading4_0=0x7f0200df;
        public static final int common_loading4_1=0x7f0200e0;
        public static final int common_loading4_2=0x7f0200e1;
        public static final int coupon_background=0x7f0200e2;
        public static final int coupon_background_nomal=0x7f0200e3;
        public static final int coupon_background_press=0x7f0200e4;
        public static final int coupon_background_shape_selector=0x7f0200e5;
        public static final int coupon_overdue=0x7f0200e6;
        public static final int coupon_tvcheck_bule_background=0x7f0200e7;
        public static final int coupon_tvcheck_gray_background=0x7f0200e8;
        public static final int coupon_tvcheck_red_background=0x7f0200e9;
        public static final int coupon_use=0x7f0200ea;
        public static final int course_default=0x7f0200eb;
        public static final int course_distance_icon=0x7f0200ec;
        public static final int course_distance_icon2=0x7f0200ed;
        public static final int course_list_tab=0x7f0200ee;
        public static final int custom__message_shape_bg=0x7f0200ef;
        public static final int custom_detail_bg_shape=0x7f0200f0;
        public static final int custom_detail_left_bg_shape=0x7f0200f1;
        public static final int custom_namol=0x7f0200f2;
        public static final int custom_normal_shape=0x7f0200f3;
        public static final int custom_press=0x7f0200f4;
        public static final int custom_press_shape=0x7f0200f5;
        public static final int default_image=0x7f0200f6;
        public static final int default_ptr_flip=0x7f0200f7;
        public static final int default_ptr_rotate=0x7f0200f8;
        public static final int delete_expression=0x7f0200f9;
        public static final int detail_address=0x7f0200fa;
        public static final int detail_check_more=0x7f0200fb;
        public static final int detail_comment=0x7f0200fc;
        public static final int detail_everybody_speak=0x7f0200fd;
        public static final int detail_get_certificate=0x7f0200fe;
        public static final int detail_hotspot=0x7f0200ff;
        public static final int detail_lecturer_introduction=0x7f020100;
        public static final int detail_live_broadcast=0x7f020101;
        public static final int detail_pageview=0x7f020102;
        public static final int detail_phone=0x7f020103;
        public static final int detail_programme_competition=0x7f020104;
        public static final int detail_score_search=0x7f020105;
        public static final int detail_title_bg=0x7f020106;
        public static final int divide_line=0x7f020107;
        public static final int divide_line2=0x7f020108;
        public static final int divide_line3=0x7f020109;
        public static final int divide_vertical=0x7f02010a;
        public static final int dot=0x7f02010b;
        public static final int dot_enable_false=0x7f02010c;
        public static final int dot_enable_true=0x7f02010d;
        public static final int down_arrow=0x7f02010e;
        public static final int edittext_back=0x7f02010f;
        public static final int edittext_search_bg=0x7f020110;
        public static final int emoji_1f3ae=0x7f020111;
        public static final int emoji_1f44d=0x7f020112;
        public static final int emoji_1f44e=0x7f020113;
        public static final int emoji_1f44f=0x7f020114;
        public static final int emoji_1f47b=0x7f020115;
        public static final int emoji_1f47c=0x7f020116;
        public static final int emoji_1f47d=0x7f020117;
        public static final int emoji_1f4a9=0x7f020118;
        public static final int emoji_1f4aa=0x7f020119;
        public static final int emoji_1f4b0=0x7f02011a;
        public static final int emoji_1f607=0x7f02011b;
        public static final int emoji_1f608=0x7f02011c;
        public static final int emoji_1f60a=0x7f02011d;
        public static final int emoji_1f60b=0x7f02011e;
        public static final int emoji_1f60d=0x7f02011f;
        public static final int emoji_1f60e=0x7f020120;
    }
}
