/*
 * Maps each name to an int id. The 335 constants run without a gap from 2131230720 (ALT) to
 * 2131231054 (wrap_content). The value goes up by one at each name in character-code sort order,
 * so a name's sorted position alone fixes its id. Most fields are set where they are declared and
 * are compile-time constants. Forty are blank finals that the static initializer fills with the
 * values of the slots between their neighbours. The class has no methods or instance state, so the
 * only order that matters is that class initialization runs before those forty are read.
 */
package app.resources;

/**
 * Holds only static final ints and no instance fields; as a final class it cannot be subclassed.
 * Taking the declared values and the static block together, every integer in the range is used by
 * exactly one name. So an id minus 2131230720 gives the name's zero-based position in the sorted
 * list: CTRL, for example, gives 1.
 */
public final class ResourceIds {
    /**
     * The sort goes by character code and is case-sensitive. The six upper-case names take the
     * first six ids (2131230720 to 2131230725) because capitals sort before every lower-case
     * letter. accessibility_action_clickable_span follows at 2131230726.
     */
    public static final int ALT = 2131230720;

    public static final int CTRL = 2131230721;

    public static final int FUNCTION = 2131230722;

    public static final int META = 2131230723;

    public static final int SHIFT = 2131230724;

    public static final int SYM = 2131230725;

    /**
     * If the sequence is to stay gapless and sorted, inserting a new name means every later name
     * moves up by one. Adding an entry therefore changes the numbers of all the entries after it.
     */
    public static final int accessibility_action_clickable_span = 2131230726;

    /**
     * The 32 custom-action names, 0 through 31, are ordered as strings, not as numbers. Traced: _0
     * is 2131230727, _1 is 2131230728, _10 to _19 take 2131230729 to 2131230738, and only then
     * comes _2 at 2131230739. After that come _20 to _29, _3 at 2131230750, _30, _31, and _4 to _9
     * ending at 2131230758. The id of action n is therefore not the base plus n for any n above 1,
     * so each one has to be looked up by name.
     */
    public static final int accessibility_custom_action_0 = 2131230727;

    public static final int accessibility_custom_action_1 = 2131230728;

    public static final int accessibility_custom_action_10 = 2131230729;

    public static final int accessibility_custom_action_11 = 2131230730;

    public static final int accessibility_custom_action_12 = 2131230731;

    public static final int accessibility_custom_action_13 = 2131230732;

    public static final int accessibility_custom_action_14 = 2131230733;

    public static final int accessibility_custom_action_15 = 2131230734;

    public static final int accessibility_custom_action_16 = 2131230735;

    public static final int accessibility_custom_action_17 = 2131230736;

    public static final int accessibility_custom_action_18 = 2131230737;

    public static final int accessibility_custom_action_19 = 2131230738;

    public static final int accessibility_custom_action_2 = 2131230739;

    public static final int accessibility_custom_action_20 = 2131230740;

    public static final int accessibility_custom_action_21 = 2131230741;

    public static final int accessibility_custom_action_22 = 2131230742;

    public static final int accessibility_custom_action_23 = 2131230743;

    public static final int accessibility_custom_action_24 = 2131230744;

    public static final int accessibility_custom_action_25 = 2131230745;

    public static final int accessibility_custom_action_26 = 2131230746;

    public static final int accessibility_custom_action_27 = 2131230747;

    public static final int accessibility_custom_action_28 = 2131230748;

    public static final int accessibility_custom_action_29 = 2131230749;

    public static final int accessibility_custom_action_3 = 2131230750;

    public static final int accessibility_custom_action_30 = 2131230751;

    public static final int accessibility_custom_action_31 = 2131230752;

    public static final int accessibility_custom_action_4 = 2131230753;

    public static final int accessibility_custom_action_5 = 2131230754;

    public static final int accessibility_custom_action_6 = 2131230755;

    public static final int accessibility_custom_action_7 = 2131230756;

    public static final int accessibility_custom_action_8 = 2131230757;

    public static final int accessibility_custom_action_9 = 2131230758;

    /**
     * The seventeen action_ names, from action_bar to action_text, sit between
     * accessibility_custom_action_9 and actions (2131230776). The underscore (code 95) sorts
     * before the letter s (code 115), so every action_ name comes ahead of actions.
     */
    public static final int action_bar = 2131230759;

    public static final int action_bar_activity_content = 2131230760;

    public static final int action_bar_container = 2131230761;

    public static final int action_bar_root = 2131230762;

    public static final int action_bar_spinner = 2131230763;

    public static final int action_bar_subtitle = 2131230764;

    public static final int action_bar_title = 2131230765;

    public static final int action_container = 2131230766;

    public static final int action_context_bar = 2131230767;

    public static final int action_divider = 2131230768;

    public static final int action_image = 2131230769;

    public static final int action_menu_divider = 2131230770;

    public static final int action_menu_presenter = 2131230771;

    public static final int action_mode_bar = 2131230772;

    public static final int action_mode_bar_stub = 2131230773;

    public static final int action_mode_close_button = 2131230774;

    public static final int action_text = 2131230775;

    public static final int actions = 2131230776;

    public static final int activity_chooser_view_content = 2131230777;

    public static final int add = 2131230778;

    public static final int adjust_height = 2131230779;

    public static final int adjust_width = 2131230780;

    public static final int alertTitle = 2131230781;

    public static final int all = 2131230782;

    public static final int always = 2131230783;

    /**
     * arrow, at 2131230784, is the last initialized value before a run of four blank finals.
     * arrow1, arrow1_animation, arrow2 and arrow2_animation get 2131230785 to 2131230788 in the
     * static block, which is why async resumes at 2131230789.
     */
    public static final int arrow = 2131230784;

    /**
     * A blank final: the declaration has no value, and the compiler requires the static
     * initializer to assign it exactly once. Removing its assignment there, or assigning it twice,
     * is a compile error. Like the other blank finals, it cannot be used as a switch case label,
     * since a case label needs a constant expression.
     */
    public static final int arrow1;

    public static final int arrow1_animation;

    public static final int arrow2;

    public static final int arrow2_animation;

    /**
     * async picks up at 2131230789, one past arrow2_animation, so the four arrow blank finals hold
     * values that no initialized constant here uses.
     */
    public static final int async = 2131230789;

    public static final int auto = 2131230790;

    public static final int automatic = 2131230791;

    public static final int barrier = 2131230792;

    public static final int beginning = 2131230793;

    public static final int blocking = 2131230794;

    public static final int bottom = 2131230795;

    public static final int bottom_line = 2131230796;

    /**
     * button is given 2131230797 in the static block, between bottom_line (2131230796) and
     * buttonPanel (2131230798). A name that is a prefix of another sorts first, so the shorter
     * name takes the lower id.
     */
    public static final int button;

    public static final int buttonPanel = 2131230798;

    public static final int buy_amplifi;

    public static final int center = 2131230800;

    public static final int center_horizontal = 2131230801;

    public static final int center_label;

    public static final int center_vertical = 2131230803;

    public static final int chains = 2131230804;

    public static final int checkbox = 2131230805;

    public static final int checked = 2131230806;

    public static final int chronometer = 2131230807;

    /**
     * client_location_name is set to 2131230808 in the static block, between chronometer
     * (2131230807) and clip_horizontal (2131230809), which keeps the run gapless even though its
     * value is not written here.
     */
    public static final int client_location_name;

    public static final int clip_horizontal = 2131230809;

    public static final int clip_vertical = 2131230810;

    public static final int collapseActionView = 2131230811;

    public static final int connected_text;

    public static final int connection_diagram;

    public static final int connection_duration;

    public static final int container = 2131230815;

    public static final int content;

    public static final int contentPanel = 2131230817;

    public static final int coordinator = 2131230818;

    public static final int cross = 2131230819;

    public static final int cross_background = 2131230820;

    public static final int custom = 2131230821;

    public static final int customPanel = 2131230822;

    public static final int dark = 2131230823;

    public static final int dataBinding = 2131230824;

    public static final int debug_text;

    public static final int decor_content_parent = 2131230826;

    public static final int default_activity_button = 2131230827;

    public static final int description;

    public static final int design_bottom_sheet = 2131230829;

    public static final int design_menu_item_action_area = 2131230830;

    public static final int design_menu_item_action_area_stub = 2131230831;

    public static final int design_menu_item_text = 2131230832;

    public static final int design_navigation_view = 2131230833;

    public static final int dialog_button = 2131230834;

    public static final int dimensions = 2131230835;

    public static final int direct = 2131230836;

    public static final int disableHome = 2131230837;

    public static final int download_icon = 2131230838;

    public static final int download_label = 2131230839;

    public static final int download_rate;

    public static final int drawer_layout;

    public static final int edit_query = 2131230842;

    public static final int email = 2131230843;

    public static final int end = 2131230844;

    /**
     * enterAlways, enterAlwaysCollapsed and enter_code_button show the rule with mixed case.
     * Capital A (65) sorts before the underscore (95), so the two camel-case names take 2131230845
     * and 2131230846, and enter_code_button gets 2131230847.
     */
    public static final int enterAlways = 2131230845;

    public static final int enterAlwaysCollapsed = 2131230846;

    public static final int enter_code_button;

    public static final int error_background = 2131230848;

    public static final int error_title = 2131230849;

    public static final int exitUntilCollapsed = 2131230850;

    public static final int expand_activities_button = 2131230851;

    public static final int expanded_menu = 2131230852;

    public static final int fill = 2131230853;

    public static final int fill_horizontal = 2131230854;

    public static final int fill_vertical = 2131230855;

    public static final int filled = 2131230856;

    public static final int fixed = 2131230857;

    public static final int forever = 2131230858;

    public static final int full_name = 2131230859;

    public static final int ghost_view = 2131230860;

    public static final int glide_custom_view_target_tag = 2131230861;

    public static final int gone = 2131230862;

    public static final int group_divider = 2131230863;

    public static final int groups = 2131230864;

    public static final int hardware = 2131230865;

    public static final int header;

    public static final int home = 2131230867;

    public static final int homeAsUp = 2131230868;

    public static final int icon = 2131230869;

    public static final int icon_group = 2131230870;

    public static final int icon_only = 2131230871;

    public static final int idle_background = 2131230872;

    public static final int ifRoom = 2131230873;

    public static final int image = 2131230874;

    public static final int info = 2131230875;

    public static final int internet_icon = 2131230876;

    public static final int internet_label = 2131230877;

    public static final int internet_location_name;

    public static final int invisible = 2131230879;

    public static final int italic = 2131230880;

    public static final int item_touch_helper_previous_elevation = 2131230881;

    public static final int label = 2131230882;

    public static final int labeled = 2131230883;

    public static final int largeLabel = 2131230884;

    public static final int left = 2131230885;

    public static final int light = 2131230886;

    public static final int line = 2131230887;

    /**
     * line1 is 2131230888 and line3 is 2131230889, with no line2 between them. The sequence counts
     * declared names, not digits in a suffix, so a missing suffix leaves no hole in the numbers.
     */
    public static final int line1 = 2131230888;

    public static final int line3 = 2131230889;

    public static final int listMode = 2131230890;

    public static final int list_item = 2131230891;

    public static final int loading = 2131230892;

    public static final int loading_description = 2131230893;

    public static final int lottie_layer_name = 2131230894;

    public static final int masked = 2131230895;

    public static final int menu_background = 2131230896;

    public static final int message = 2131230897;

    public static final int middle = 2131230898;

    public static final int middle_line = 2131230899;

    public static final int mini = 2131230900;

    public static final int mtrl_child_content_container = 2131230901;

    public static final int mtrl_internal_children_alpha_tag = 2131230902;

    public static final int multiply = 2131230903;

    public static final int nav_acknowledgements = 2131230904;

    public static final int nav_debug_info = 2131230905;

    public static final int nav_evo_debug_file = 2131230906;

    public static final int nav_logout = 2131230907;

    public static final int nav_website = 2131230908;

    public static final int navigation_header_container = 2131230909;

    public static final int navigation_view = 2131230910;

    public static final int never = 2131230911;

    public static final int none = 2131230912;

    public static final int normal = 2131230913;

    public static final int notice;

    public static final int notice_view;

    public static final int notification_background = 2131230916;

    public static final int notification_main_column = 2131230917;

    public static final int notification_main_column_container = 2131230918;

    public static final int off = 2131230919;

    public static final int on = 2131230920;

    public static final int onAttachStateChangeListener = 2131230921;

    public static final int onDateChanged = 2131230922;

    public static final int outline = 2131230923;

    public static final int packed = 2131230924;

    public static final int parallax = 2131230925;

    public static final int parent = 2131230926;

    public static final int parentPanel = 2131230927;

    public static final int parent_matrix = 2131230928;

    public static final int percent = 2131230929;

    public static final int phone_icon;

    public static final int phone_name;

    public static final int pin = 2131230932;

    public static final int pin_input;

    public static final int ping_label;

    public static final int primary_button;

    public static final int profile_picture = 2131230936;

    public static final int progress_bar;

    public static final int progress_circular = 2131230938;

    public static final int progress_horizontal = 2131230939;

    public static final int radio = 2131230940;

    public static final int request_code;

    public static final int restart = 2131230942;

    public static final int retry = 2131230943;

    public static final int reverse = 2131230944;

    public static final int right = 2131230945;

    public static final int right_icon = 2131230946;

    public static final int right_side = 2131230947;

    public static final int root;

    public static final int router_icon;

    public static final int router_name;

    public static final int running_chart;

    public static final int save_image_matrix = 2131230952;

    public static final int save_non_transition_alpha = 2131230953;

    public static final int save_scale_type = 2131230954;

    public static final int screen = 2131230955;

    public static final int scroll = 2131230956;

    public static final int scrollIndicatorDown = 2131230957;

    public static final int scrollIndicatorUp = 2131230958;

    public static final int scrollView = 2131230959;

    public static final int scrollable = 2131230960;

    public static final int search_badge = 2131230961;

    public static final int search_bar = 2131230962;

    public static final int search_button = 2131230963;

    public static final int search_close_btn = 2131230964;

    public static final int search_edit_frame = 2131230965;

    public static final int search_go_btn = 2131230966;

    public static final int search_mag_icon = 2131230967;

    public static final int search_plate = 2131230968;

    public static final int search_src_text = 2131230969;

    public static final int search_voice_btn = 2131230970;

    public static final int select_dialog_listview = 2131230971;

    public static final int selected = 2131230972;

    public static final int shade = 2131230973;

    public static final int shortcut = 2131230974;

    public static final int showCustom = 2131230975;

    public static final int showHome = 2131230976;

    public static final int showTitle = 2131230977;

    public static final int smallLabel = 2131230978;

    public static final int snackbar_action = 2131230979;

    public static final int snackbar_text = 2131230980;

    public static final int snap = 2131230981;

    public static final int snapMargins = 2131230982;

    public static final int software = 2131230983;

    public static final int spacer = 2131230984;

    /**
     * speed_test gets 2131230985 in the static block, just below speed_test_label at 2131230986,
     * the same prefix-first order seen with button and buttonPanel.
     */
    public static final int speed_test;

    public static final int speed_test_label = 2131230986;

    public static final int split_action_bar = 2131230987;

    public static final int spread = 2131230988;

    public static final int spread_inside = 2131230989;

    public static final int src_atop = 2131230990;

    public static final int src_in = 2131230991;

    public static final int src_over = 2131230992;

    public static final int standard = 2131230993;

    public static final int start = 2131230994;

    public static final int stats_background = 2131230995;

    public static final int stretch = 2131230996;

    public static final int submenuarrow = 2131230997;

    public static final int submit_area = 2131230998;

    public static final int subtitle = 2131230999;

    public static final int summary_chart;

    public static final int tabMode = 2131231001;

    public static final int tag_accessibility_actions = 2131231002;

    public static final int tag_accessibility_clickable_spans = 2131231003;

    public static final int tag_accessibility_heading = 2131231004;

    public static final int tag_accessibility_pane_title = 2131231005;

    public static final int tag_screen_reader_focusable = 2131231006;

    public static final int tag_transition_group = 2131231007;

    public static final int tag_unhandled_key_event_manager = 2131231008;

    public static final int tag_unhandled_key_listeners = 2131231009;

    public static final int text = 2131231010;

    public static final int text2 = 2131231011;

    public static final int textSpacerNoButtons = 2131231012;

    public static final int textSpacerNoTitle = 2131231013;

    public static final int textStart = 2131231014;

    public static final int textWatcher = 2131231015;

    /**
     * text_input_password_toggle (2131231016) sorts before textinput_counter (2131231017) because
     * the underscore (95) is lower than i (105). textSpacerNoButtons through textWatcher come
     * earlier still, at 2131231012 to 2131231015, because their capitals are lower than the
     * underscore.
     */
    public static final int text_input_password_toggle = 2131231016;

    public static final int textinput_counter = 2131231017;

    public static final int textinput_error = 2131231018;

    public static final int textinput_helper_text = 2131231019;

    public static final int throughput_label = 2131231020;

    public static final int throughput_view;

    public static final int time = 2131231022;

    /**
     * title is assigned 2131231023 in the static block, between time (2131231022) and
     * titleDividerNoCustom (2131231024).
     */
    public static final int title;

    public static final int titleDividerNoCustom = 2131231024;

    public static final int title_template = 2131231025;

    public static final int toggle;

    public static final int toggle_background = 2131231027;

    public static final int toolbar;

    public static final int top = 2131231029;

    public static final int topPanel = 2131231030;

    public static final int top_line = 2131231031;

    public static final int touch_outside = 2131231032;

    public static final int transition_current_scene = 2131231033;

    public static final int transition_layout_save = 2131231034;

    public static final int transition_position = 2131231035;

    public static final int transition_scene_layoutid_cache = 2131231036;

    public static final int transition_transform = 2131231037;

    public static final int try_again_button;

    public static final int unchecked = 2131231039;

    public static final int uniform = 2131231040;

    public static final int unlabeled = 2131231041;

    public static final int up = 2131231042;

    public static final int upload_icon = 2131231043;

    public static final int upload_label = 2131231044;

    public static final int upload_rate;

    public static final int useLogo = 2131231046;

    public static final int view_offset_helper = 2131231047;

    public static final int visible = 2131231048;

    public static final int wave_left = 2131231049;

    public static final int wave_right = 2131231050;

    public static final int wide = 2131231051;

    public static final int withText = 2131231052;

    public static final int wrap = 2131231053;

    /**
     * wrap_content holds the largest value, 2131231054. Since 2131231054 − 2131230720 + 1 = 335,
     * which equals the number of fields, that sum is a quick check for gaps or repeats after an
     * edit.
     */
    public static final int wrap_content = 2131231054;

    // Assigned at class initialization, so these ids are not compile-time constants.
    static {
        // The assignments follow declaration order, so each value can be checked against the
        // fields declared just above and below it. For example, arrow1 must be one more than arrow
        // (2131230784) and one less than arrow2. Another class's first read of any of these forty
        // fields runs this block if it has not yet run. Reads of the initialized constants are
        // instead fixed when the reading class is compiled. So a changed constant reaches other
        // classes only when they are recompiled, while a change here takes effect at run time.
        arrow1 = 2131230785;
        arrow1_animation = 2131230786;
        arrow2 = 2131230787;
        arrow2_animation = 2131230788;
        button = 2131230797;
        buy_amplifi = 2131230799;
        center_label = 2131230802;
        client_location_name = 2131230808;
        connected_text = 2131230812;
        connection_diagram = 2131230813;
        connection_duration = 2131230814;
        content = 2131230816;
        debug_text = 2131230825;
        description = 2131230828;
        download_rate = 2131230840;
        drawer_layout = 2131230841;
        enter_code_button = 2131230847;
        header = 2131230866;
        internet_location_name = 2131230878;
        // notice (2131230914) and notice_view (2131230915) are consecutive, as are phone_icon and
        // phone_name below. On the initialized side, none (2131230912) and normal (2131230913)
        // fill the slots just before notice.
        notice = 2131230914;
        notice_view = 2131230915;
        phone_icon = 2131230930;
        phone_name = 2131230931;
        pin_input = 2131230933;
        ping_label = 2131230934;
        primary_button = 2131230935;
        progress_bar = 2131230937;
        request_code = 2131230941;
        root = 2131230948;
        router_icon = 2131230949;
        router_name = 2131230950;
        running_chart = 2131230951;
        // speed_test is given 2131230985, so the declared speed_test_label keeps the next slot,
        // 2131230986.
        speed_test = 2131230985;
        summary_chart = 2131231000;
        throughput_view = 2131231021;
        title = 2131231023;
        toggle = 2131231026;
        toolbar = 2131231028;
        try_again_button = 2131231038;
        // upload_rate, at 2131231045, is the highest value assigned in this block. It sits between
        // upload_label (2131231044) and useLogo (2131231046), so no id set here falls outside the
        // range of the declared constants.
        upload_rate = 2131231045;
    }
}
