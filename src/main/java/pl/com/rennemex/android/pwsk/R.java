package pl.com.rennemex.android.pwsk;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int pref_operating_mode_entries=0x7f030002;
        public static int pwsk_pref_device_type_entries=0x7f030005;
        public static int pwsk_pref_device_type_entries_rfid=0x7f030006;
        public static int pwsk_pref_device_values=0x7f030007;
        public static int pwsk_pref_device_values_rfid=0x7f030008;
        public static int pwsk_pref_operating_mode_values=0x7f030009;
        public static int pwsk_pref_uhf_reading_mode_entries=0x7f03000a;
        public static int pwsk_pref_uhf_reading_mode_values=0x7f03000b;
        public static int pwsk_pref_uhf_writing_mode_entries=0x7f03000c;
        public static int pwsk_pref_uhf_writing_mode_values=0x7f03000d;
    }
    public static final class color {
        private color() {
        }

        public static int pwsk_color_accent=0x7f0603c0;
        public static int pwsk_color_action_bar_background=0x7f0603c1;
        public static int pwsk_color_action_bar_text_color=0x7f0603c2;
        public static int pwsk_color_app_blue=0x7f0603c3;
        public static int pwsk_color_background_disabled=0x7f0603c4;
        public static int pwsk_color_border_default=0x7f0603c5;
        public static int pwsk_color_button_background=0x7f0603c6;
        public static int pwsk_color_button_disabled_background=0x7f0603c7;
        public static int pwsk_color_button_text=0x7f0603c8;
        public static int pwsk_color_button_text_disabled=0x7f0603c9;
        public static int pwsk_color_button_uhf_background=0x7f0603ca;
        public static int pwsk_color_button_uhf_disabled_background=0x7f0603cb;
        public static int pwsk_color_button_uhf_paused_background=0x7f0603cc;
        public static int pwsk_color_button_uhf_text=0x7f0603cd;
        public static int pwsk_color_button_uhf_text_disabled=0x7f0603ce;
        public static int pwsk_color_button_update_background=0x7f0603cf;
        public static int pwsk_color_error=0x7f0603d0;
        public static int pwsk_color_item_extra_default=0x7f0603d1;
        public static int pwsk_color_item_missed_default=0x7f0603d2;
        public static int pwsk_color_label_default=0x7f0603d3;
        public static int pwsk_color_list_item_accepted_default=0x7f0603d4;
        public static int pwsk_color_list_item_accepted_selected=0x7f0603d5;
        public static int pwsk_color_list_item_default=0x7f0603d6;
        public static int pwsk_color_list_item_null_default=0x7f0603d7;
        public static int pwsk_color_list_item_null_selected=0x7f0603d8;
        public static int pwsk_color_list_item_selected=0x7f0603d9;
        public static int pwsk_color_list_item_standard_selected=0x7f0603da;
        public static int pwsk_color_list_popup_background=0x7f0603db;
        public static int pwsk_color_list_popup_background_dark=0x7f0603dc;
        public static int pwsk_color_logo_background=0x7f0603dd;
        public static int pwsk_color_main_background=0x7f0603de;
        public static int pwsk_color_main_button_disabled_background=0x7f0603df;
        public static int pwsk_color_main_button_enabled_background=0x7f0603e0;
        public static int pwsk_color_main_button_text=0x7f0603e1;
        public static int pwsk_color_main_button_text_disabled=0x7f0603e2;
        public static int pwsk_color_main_button_warning_background=0x7f0603e3;
        public static int pwsk_color_nfc=0x7f0603e4;
        public static int pwsk_color_primary=0x7f0603e5;
        public static int pwsk_color_primary_dark=0x7f0603e6;
        public static int pwsk_color_progress=0x7f0603e7;
        public static int pwsk_color_progress_background=0x7f0603e8;
        public static int pwsk_color_swipe_accepted=0x7f0603e9;
        public static int pwsk_color_text_default=0x7f0603ea;
        public static int pwsk_color_text_problem=0x7f0603eb;
        public static int pwsk_color_text_underline=0x7f0603ec;
        public static int pwsk_color_touch_swipe=0x7f0603ed;
        public static int pwsk_color_touch_swipe2=0x7f0603ee;
        public static int pwsk_color_warning=0x7f0603ef;
    }
    public static final class dimen {
        private dimen() {
        }

        public static int pwsk_action_bar_height=0x7f07040e;
        public static int pwsk_action_bar_text_size=0x7f07040f;
        public static int pwsk_action_bar_width=0x7f070410;
        public static int pwsk_button_margin=0x7f070411;
        public static int pwsk_button_shape_radius=0x7f070412;
        public static int pwsk_button_text_size=0x7f070413;
        public static int pwsk_button_text_size_small=0x7f070414;
        public static int pwsk_data_field_divider=0x7f070415;
        public static int pwsk_data_field_min_size=0x7f070416;
        public static int pwsk_data_field_top=0x7f070417;
        public static int pwsk_divider_size=0x7f070418;
        public static int pwsk_icon_size=0x7f070419;
        public static int pwsk_input_icon_size=0x7f07041a;
        public static int pwsk_list_divider=0x7f07041b;
        public static int pwsk_list_item_card_radius=0x7f07041c;
        public static int pwsk_list_item_padding=0x7f07041d;
        public static int pwsk_logo_size=0x7f07041e;
        public static int pwsk_main_button_extra_margin=0x7f07041f;
        public static int pwsk_main_button_extra_padding=0x7f070420;
        public static int pwsk_main_button_margin=0x7f070421;
        public static int pwsk_main_button_start_padding=0x7f070422;
        public static int pwsk_main_button_text_size=0x7f070423;
        public static int pwsk_main_button_text_size_small=0x7f070424;
        public static int pwsk_main_label_text_size=0x7f070425;
        public static int pwsk_margin_default=0x7f070426;
        public static int pwsk_margin_single_char=0x7f070427;
        public static int pwsk_margin_view_separator=0x7f070428;
        public static int pwsk_nfc_icon_size=0x7f070429;
        public static int pwsk_nfc_locator_size=0x7f07042a;
        public static int pwsk_padding_card=0x7f07042b;
        public static int pwsk_padding_default=0x7f07042c;
        public static int pwsk_padding_popup=0x7f07042d;
        public static int pwsk_popup_text_size_normal=0x7f07042e;
        public static int pwsk_popup_text_size_small=0x7f07042f;
        public static int pwsk_progress_bar_margin=0x7f070430;
        public static int pwsk_progress_bar_margin_default=0x7f070431;
        public static int pwsk_progress_bar_size=0x7f070432;
        public static int pwsk_progress_bar_size_default=0x7f070433;
        public static int pwsk_progress_text_size=0x7f070434;
        public static int pwsk_text_size_label=0x7f070435;
    }
    public static final class drawable {
        private drawable() {
        }

        public static int pwsk_background_spinner=0x7f0800ff;
        public static int pwsk_border_bottom=0x7f080100;
        public static int pwsk_border_card_item_missed=0x7f080101;
        public static int pwsk_border_card_selector=0x7f080102;
        public static int pwsk_border_left=0x7f080103;
        public static int pwsk_border_lines=0x7f080104;
        public static int pwsk_border_top=0x7f080105;
        public static int pwsk_borderless_card_item_default=0x7f080106;
        public static int pwsk_borderless_card_item_extra=0x7f080107;
        public static int pwsk_borderless_card_selector=0x7f080108;
        public static int pwsk_button_selector=0x7f080109;
        public static int pwsk_button_uhf_selector=0x7f08010a;
        public static int pwsk_button_update=0x7f08010b;
        public static int pwsk_ic_arrow_back=0x7f08010c;
        public static int pwsk_ic_arrow_forward=0x7f08010d;
        public static int pwsk_ic_baseline_at_home_24=0x7f08010e;
        public static int pwsk_ic_baseline_outside_home_24=0x7f08010f;
        public static int pwsk_ic_check=0x7f080110;
        public static int pwsk_ic_clear=0x7f080111;
        public static int pwsk_ic_down_arrow=0x7f080112;
        public static int pwsk_ic_error=0x7f080113;
        public static int pwsk_ic_input=0x7f080114;
        public static int pwsk_ic_location=0x7f080115;
        public static int pwsk_ic_minus_1=0x7f080116;
        public static int pwsk_ic_nfc=0x7f080117;
        public static int pwsk_ic_output=0x7f080118;
        public static int pwsk_ic_plus_1=0x7f080119;
        public static int pwsk_ic_remove=0x7f08011a;
        public static int pwsk_ic_warning=0x7f08011b;
        public static int pwsk_main_button_selector=0x7f08011c;
        public static int pwsk_outline_cancel_24=0x7f08011d;
        public static int pwsk_outline_headset_24=0x7f08011e;
        public static int pwsk_outline_headset_off_24=0x7f08011f;
        public static int pwsk_outline_no_photography_24=0x7f080120;
        public static int pwsk_outline_photo_album_24=0x7f080121;
        public static int pwsk_outline_photo_camera_24=0x7f080122;
        public static int pwsk_outline_photo_library_24=0x7f080123;
        public static int pwsk_outline_pin_24=0x7f080124;
        public static int pwsk_outline_qr_code_scanner_24=0x7f080125;
        public static int pwsk_outline_report_24=0x7f080126;
        public static int pwsk_outline_rotate_90_degrees_cw_24=0x7f080127;
        public static int pwsk_outline_save_24=0x7f080128;
        public static int pwsk_outline_update_24=0x7f080129;
        public static int pwsk_photo_shape_border=0x7f08012a;
        public static int pwsk_selected_selector=0x7f08012b;
        public static int pwsk_shape_border=0x7f08012c;
        public static int pwsk_shape_locator=0x7f08012d;
    }
    public static final class id {
        private id() {
        }

        public static int camera_preview_unavailable=0x7f09008b;
        public static int empty=0x7f0900f0;
        public static int photo_item=0x7f090204;
        public static int popup_item=0x7f09020d;
        public static int pwsk_camera_preview=0x7f09021a;
        public static int recycler=0x7f090222;
        public static int take_photo=0x7f090295;
    }
    public static final class layout {
        private layout() {
        }

        public static int pwsk_camera=0x7f0c0098;
        public static int pwsk_camera_preview=0x7f0c0099;
        public static int pwsk_nfc_locator=0x7f0c009a;
        public static int pwsk_photo_item=0x7f0c009b;
        public static int pwsk_popup_item=0x7f0c009c;
        public static int pwsk_recycler_view=0x7f0c009d;
    }
    public static final class raw {
        private raw() {
        }

        public static int barcodebeep=0x7f110000;
        public static int beep_error=0x7f110001;
        public static int beep_ok=0x7f110002;
        public static int camera_shutter=0x7f110003;
    }
    public static final class string {
        private string() {
        }

        public static int pwsk_NFC_adapter_disabled=0x7f12015d;
        public static int pwsk_NFC_hold_hint=0x7f12015e;
        public static int pwsk_NFC_label=0x7f12015f;
        public static int pwsk_NFC_ndef_formatting_issue=0x7f120160;
        public static int pwsk_NFC_ndef_issue=0x7f120161;
        public static int pwsk_NFC_no_adapter=0x7f120162;
        public static int pwsk_NFC_slide_away_hint=0x7f120163;
        public static int pwsk_NFC_tag_ndef_data_issue=0x7f120164;
        public static int pwsk_NFC_tag_ndef_data_write_issue=0x7f120165;
        public static int pwsk_NFC_tag_ndef_formatted=0x7f120166;
        public static int pwsk_UHF_init_failure=0x7f120167;
        public static int pwsk_UHF_initialization=0x7f120168;
        public static int pwsk_UHF_inventory_failure=0x7f120169;
        public static int pwsk_UHF_label=0x7f12016a;
        public static int pwsk_UHF_lock_failure=0x7f12016b;
        public static int pwsk_UHF_ready=0x7f12016c;
        public static int pwsk_UHF_scanning=0x7f12016d;
        public static int pwsk_UHF_stop_scanning=0x7f12016e;
        public static int pwsk_UHF_write_failure=0x7f12016f;
        public static int pwsk_action_login=0x7f120170;
        public static int pwsk_action_login_barcode=0x7f120171;
        public static int pwsk_action_login_rfid=0x7f120172;
        public static int pwsk_action_login_title=0x7f120173;
        public static int pwsk_action_login_user=0x7f120174;
        public static int pwsk_action_qr_scanner_title=0x7f120175;
        public static int pwsk_api_version=0x7f120176;
        public static int pwsk_app_vendor=0x7f120177;
        public static int pwsk_barcode_characters=0x7f120178;
        public static int pwsk_camera_initialization=0x7f120179;
        public static int pwsk_cancel=0x7f12017a;
        public static int pwsk_clear=0x7f12017b;
        public static int pwsk_close=0x7f12017c;
        public static int pwsk_contact_www=0x7f12017d;
        public static int pwsk_copyright=0x7f12017e;
        public static int pwsk_data_tidy_up=0x7f12017f;
        public static int pwsk_database_failure=0x7f120180;
        public static int pwsk_digits_hexadecimal=0x7f120181;
        public static int pwsk_document_lt=0x7f120182;
        public static int pwsk_document_mmm=0x7f120183;
        public static int pwsk_document_pa=0x7f120184;
        public static int pwsk_document_pz=0x7f120185;
        public static int pwsk_document_rw=0x7f120186;
        public static int pwsk_document_rwz=0x7f120187;
        public static int pwsk_document_zw=0x7f120188;
        public static int pwsk_download_progress=0x7f120189;
        public static int pwsk_empty_list=0x7f12018a;
        public static int pwsk_empty_value_exception=0x7f12018b;
        public static int pwsk_error_title=0x7f12018c;
        public static int pwsk_export_completed=0x7f12018d;
        public static int pwsk_export_document_rejected=0x7f12018e;
        public static int pwsk_export_failure=0x7f12018f;
        public static int pwsk_export_started=0x7f120190;
        public static int pwsk_ftp_login_error=0x7f120191;
        public static int pwsk_ftp_transfer_error=0x7f120192;
        public static int pwsk_full_sync_warning_line_1=0x7f120193;
        public static int pwsk_full_sync_warning_line_2=0x7f120194;
        public static int pwsk_full_sync_warning_line_3=0x7f120195;
        public static int pwsk_full_sync_warning_title=0x7f120196;
        public static int pwsk_import_data_fetching=0x7f120197;
        public static int pwsk_import_failure=0x7f120198;
        public static int pwsk_import_start=0x7f120199;
        public static int pwsk_list_build_wait=0x7f12019a;
        public static int pwsk_log_title=0x7f12019b;
        public static int pwsk_login_progress=0x7f12019c;
        public static int pwsk_low_storage_error=0x7f12019d;
        public static int pwsk_no=0x7f12019e;
        public static int pwsk_no_camera_permission=0x7f12019f;
        public static int pwsk_no_request_install_packages_permission=0x7f1201a0;
        public static int pwsk_ok=0x7f1201a1;
        public static int pwsk_on_back_pressed=0x7f1201a2;
        public static int pwsk_photo_album=0x7f1201a3;
        public static int pwsk_photo_camera=0x7f1201a4;
        public static int pwsk_photo_deletion_failure=0x7f1201a5;
        public static int pwsk_photo_deletion_question=0x7f1201a6;
        public static int pwsk_photo_deletion_title=0x7f1201a7;
        public static int pwsk_photo_rotate=0x7f1201a8;
        public static int pwsk_pref_device_title=0x7f1201a9;
        public static int pwsk_pref_device_type_collector_chainway_c72=0x7f1201aa;
        public static int pwsk_pref_device_type_collector_chainway_mc51=0x7f1201ab;
        public static int pwsk_pref_device_type_collector_chainway_p80=0x7f1201ac;
        public static int pwsk_pref_device_type_collector_chainway_ura4=0x7f1201ad;
        public static int pwsk_pref_device_type_collector_sunmi_l2s_pro=0x7f1201ae;
        public static int pwsk_pref_device_type_collector_zebra_mc3300=0x7f1201af;
        public static int pwsk_pref_device_type_collector_zebra_rfd2000=0x7f1201b0;
        public static int pwsk_pref_device_type_mobile=0x7f1201b1;
        public static int pwsk_pref_device_type_title=0x7f1201b2;
        public static int pwsk_pref_operating_mode_barcode=0x7f1201b3;
        public static int pwsk_pref_operating_mode_nfc=0x7f1201b4;
        public static int pwsk_pref_operating_mode_qr_code=0x7f1201b5;
        public static int pwsk_pref_operating_mode_title=0x7f1201b6;
        public static int pwsk_pref_operating_mode_uhf=0x7f1201b7;
        public static int pwsk_pref_operating_mode_uhf_sequential=0x7f1201b8;
        public static int pwsk_pref_operating_mode_uhf_single=0x7f1201b9;
        public static int pwsk_pref_screen_group_key=0x7f1201ba;
        public static int pwsk_pref_screen_group_title=0x7f1201bb;
        public static int pwsk_pref_screen_orientation_key=0x7f1201bc;
        public static int pwsk_pref_screen_orientation_landscape=0x7f1201bd;
        public static int pwsk_pref_screen_orientation_portrait=0x7f1201be;
        public static int pwsk_pref_screen_orientation_title=0x7f1201bf;
        public static int pwsk_pref_screen_orientation_warning=0x7f1201c0;
        public static int pwsk_pref_uhf_reading_mode_EPC=0x7f1201c1;
        public static int pwsk_pref_uhf_reading_mode_TID=0x7f1201c2;
        public static int pwsk_pref_uhf_reading_mode_title=0x7f1201c3;
        public static int pwsk_pref_uhf_title=0x7f1201c4;
        public static int pwsk_pref_uhf_writing_mode_barcode=0x7f1201c5;
        public static int pwsk_pref_uhf_writing_mode_barcode_letters=0x7f1201c6;
        public static int pwsk_pref_uhf_writing_mode_standard=0x7f1201c7;
        public static int pwsk_pref_uhf_writing_mode_title=0x7f1201c8;
        public static int pwsk_rfid_no_device_chainway=0x7f1201c9;
        public static int pwsk_rfid_no_device_or_connection=0x7f1201ca;
        public static int pwsk_rfid_no_device_sunmi=0x7f1201cb;
        public static int pwsk_rfid_no_device_zebra=0x7f1201cc;
        public static int pwsk_rfid_no_tag_found=0x7f1201cd;
        public static int pwsk_rfid_too_many_tags=0x7f1201ce;
        public static int pwsk_save=0x7f1201cf;
        public static int pwsk_sdcard_failure=0x7f1201d0;
        public static int pwsk_sdcard_path_failure=0x7f1201d1;
        public static int pwsk_sdcard_permission_missing=0x7f1201d2;
        public static int pwsk_skip=0x7f1201d3;
        public static int pwsk_start=0x7f1201d4;
        public static int pwsk_stop=0x7f1201d5;
        public static int pwsk_sync_cancellation=0x7f1201d6;
        public static int pwsk_sync_cancelled=0x7f1201d7;
        public static int pwsk_sync_completed=0x7f1201d8;
        public static int pwsk_sync_completed_with_problems=0x7f1201d9;
        public static int pwsk_sync_failure_settings=0x7f1201da;
        public static int pwsk_sync_failure_unknown=0x7f1201db;
        public static int pwsk_sync_no_response=0x7f1201dc;
        public static int pwsk_sync_photo_starting=0x7f1201dd;
        public static int pwsk_sync_report_0=0x7f1201de;
        public static int pwsk_sync_report_1=0x7f1201df;
        public static int pwsk_sync_report_10=0x7f1201e0;
        public static int pwsk_sync_report_100=0x7f1201e1;
        public static int pwsk_sync_report_11=0x7f1201e2;
        public static int pwsk_sync_report_12=0x7f1201e3;
        public static int pwsk_sync_report_13=0x7f1201e4;
        public static int pwsk_sync_report_2=0x7f1201e5;
        public static int pwsk_sync_report_20=0x7f1201e6;
        public static int pwsk_sync_report_21=0x7f1201e7;
        public static int pwsk_sync_report_22=0x7f1201e8;
        public static int pwsk_sync_report_23=0x7f1201e9;
        public static int pwsk_sync_report_24=0x7f1201ea;
        public static int pwsk_sync_report_25=0x7f1201eb;
        public static int pwsk_sync_report_3=0x7f1201ec;
        public static int pwsk_sync_report_30=0x7f1201ed;
        public static int pwsk_sync_report_31=0x7f1201ee;
        public static int pwsk_sync_report_32=0x7f1201ef;
        public static int pwsk_sync_report_33=0x7f1201f0;
        public static int pwsk_sync_report_34=0x7f1201f1;
        public static int pwsk_sync_report_4=0x7f1201f2;
        public static int pwsk_sync_report_5=0x7f1201f3;
        public static int pwsk_sync_report_50=0x7f1201f4;
        public static int pwsk_sync_report_51=0x7f1201f5;
        public static int pwsk_sync_report_52=0x7f1201f6;
        public static int pwsk_sync_report_53=0x7f1201f7;
        public static int pwsk_sync_report_54=0x7f1201f8;
        public static int pwsk_sync_report_56=0x7f1201f9;
        public static int pwsk_sync_report_57=0x7f1201fa;
        public static int pwsk_sync_report_6=0x7f1201fb;
        public static int pwsk_sync_report_7=0x7f1201fc;
        public static int pwsk_sync_report_70=0x7f1201fd;
        public static int pwsk_sync_report_72=0x7f1201fe;
        public static int pwsk_sync_report_73=0x7f1201ff;
        public static int pwsk_sync_report_75=0x7f120200;
        public static int pwsk_sync_report_8=0x7f120201;
        public static int pwsk_sync_report_97=0x7f120202;
        public static int pwsk_sync_report_98=0x7f120203;
        public static int pwsk_sync_report_99=0x7f120204;
        public static int pwsk_sync_starting=0x7f120205;
        public static int pwsk_take_photo=0x7f120206;
        public static int pwsk_uhf_tag_repeated=0x7f120207;
        public static int pwsk_uhf_tag_unknown=0x7f120208;
        public static int pwsk_unknown_issue=0x7f120209;
        public static int pwsk_update=0x7f12020a;
        public static int pwsk_update_checking=0x7f12020b;
        public static int pwsk_update_download_issue=0x7f12020c;
        public static int pwsk_update_progress=0x7f12020d;
        public static int pwsk_user_login_failed=0x7f12020e;
        public static int pwsk_user_login_prompt=0x7f12020f;
        public static int pwsk_user_password_prompt=0x7f120210;
        public static int pwsk_user_title=0x7f120211;
        public static int pwsk_version=0x7f120212;
        public static int pwsk_wait=0x7f120213;
        public static int pwsk_warning_title=0x7f120214;
        public static int pwsk_web_service_awaiting=0x7f120215;
        public static int pwsk_web_service_host_error=0x7f120216;
        public static int pwsk_web_service_host_hint=0x7f120217;
        public static int pwsk_web_service_response_missing=0x7f120218;
        public static int pwsk_yes=0x7f120219;
    }
}
