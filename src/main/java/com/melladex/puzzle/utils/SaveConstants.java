/*
 * Preference key strings kept as interface constants. Every field is implicitly public static
 * final, so the explicit modifiers on SIGN_IN_TIME add nothing. Lookups match on the string value,
 * so renaming a field is harmless, but changing a value points it at a different entry.
 */
package com.melladex.puzzle.utils;

public interface SaveConstants {
    //splash广告策略
    String SPLASH_AD_STRATEGY = "splash_ad_strategy";
    String SILENT_STRATEGY = "silent_strategy";
    String ENTER_TIME = "enter_time";
    String CLEAN_AD_TIME = "clean_ad_time";
    String SPLASH_PERMISSION_REQUEST = "splash_permission_request";
    //是否阅读协议
    String READ_PROTOCOL = "read_protocol";
    //设备审核状态
    String AUDIT_INFO = "audit_info";
    public final String SIGN_IN_TIME = "sign_in_time";
    String RECORD_SIGN_IN = "record_sign_in";
    String THUMBUP_SWITCH = "thumbup_switch";
    String STATE_CUSTOM_SERVICE = "state_custom_service";
    String USER_GROUP_INFO = "user_group_info";
    String SHOW_RESULT_COUNT = "show_result_count";
    String SHARE_ADDRESS = "SHARE_ADDRESS";
    String LAST_COMMENT_TIME = "last_comment_time";
    String TEMPLATE_CACHE = "template_cache";
    String TEMPLATE_CACHE_TIME = "template_cache_time";


}
