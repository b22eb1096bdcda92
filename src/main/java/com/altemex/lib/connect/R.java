package com.altemex.lib.connect;

public final class R {

	public static final class string {
		public static final int app_name = 2131165263;
		public static final int check_box_connect_state_fail = 2131165283;
		public static final int check_box_connect_state_ok = 2131165284;
		public static final int check_box_connect_state_timeout = 2131165285;
		public static final int connect_ap_fail = 2131165304;
		public static final int connect_ap_success = 2131165305;
		public static final int connect_ap_timeout = 2131165306;
		public static final int connect_normal_wifi_fail = 2131165315;
		public static final int connect_normal_wifi_success = 2131165316;
		public static final int connect_normal_wifi_timeout = 2131165317;
		public static final int search_not_find_ap_hot = 2131165516;
		public static final int searched_ap_hot = 2131165517;
		public static final int send_info_conenct_timeout = 2131165524;
		public static final int send_info_data_error = 2131165525;
		public static final int send_info_other_exception = 2131165526;
		public static final int send_info_received_timeout = 2131165527;
		public static final int stop_wifi_config = 2131165546;
		public static final int wifi_not_open = 2131165619;

	}

}
