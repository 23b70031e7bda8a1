/*
 * Carries a server error as a NetExcep type, an HTTP-style status code and an ErrorMsg, usually
 * built by parsing the server's JSON error body with fastjson. getMessage resolves user-facing
 * text lazily. A custom message wins. Otherwise a table keyed by NetExcep name, loaded through
 * initExceptionMessage, is used, and the server's own message is the fallback. The enum constant
 * names must match the server's "error" strings, because both parsing and the message table rely
 * on them.
 */
package com.cybezo.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cybezo.utils.AppDebug;

import java.io.Serializable;
import java.util.HashMap;

public class NetworkException extends Exception implements Serializable, INetworkException {
    public static final String TAG = "NetworkException";

    /**
     * Parses errorContent as ErrorMsg JSON. For example,
     * {"status_code":401,"error":"auth_token_expired"} gives type auth_token_expired and status
     * 401. If parsing fails or error isn't a constant name, the type becomes exception_unknow and
     * statusCode stays 0.
     */
    public NetworkException(int code, String errorContent) {
        super(errorContent);
        try {
            errorMsg = JSON.parseObject(errorContent, ErrorMsg.class);
            exceptionType = NetworkException.NetExcep.valueOf(errorMsg.error);
            statusCode = errorMsg.status_code;
            AppDebug.info(TAG, " ======>>>>>> exception: status_code " + errorMsg.status_code + " error " + errorMsg.error);
        } catch (Exception e) {
            exceptionType = NetworkException.NetExcep.exception_unknow;
        }
    }

    /**
     * Same parsing as the (int, String) constructor, keeping throwable as the cause and logging
     * nothing.
     */
    public NetworkException(String message, Throwable throwable) {
        super(message, throwable);
        try {
            errorMsg = JSON.parseObject(message, ErrorMsg.class);
            exceptionType = NetworkException.NetExcep.valueOf(errorMsg.error);
            statusCode = errorMsg.status_code;
        } catch (Exception e) {
            exceptionType = NetworkException.NetExcep.exception_unknow;
        }
    }

    public NetworkException(String message) {
        this(0, message);
    }

    public NetworkException() {
        this(NetExcep.exception_unknow);
    }

    public int getmStatusCode() {
        return statusCode;
    }

    private int statusCode;

    /**
     * No server body is involved. The ErrorMsg is named after the type, so getMessage takes its
     * text from the message table, and statusCode stays 0.
     */
    public NetworkException(NetExcep netExep) {
        this.exceptionType = netExep;
        if (netExep == NetExcep.exception_parse_json) {
            errorMsg = new ErrorMsg(NetExcep.exception_parse_json);
        } else
            errorMsg = new ErrorMsg(exceptionType);
    }

    /**
     * The message is marked custom, so getMessage returns it verbatim and skips the table.
     */
    public NetworkException(NetExcep netExep, String message) {
        this.exceptionType = netExep;
        errorMsg = new ErrorMsg(exceptionType);
        errorMsg.setMessage(message, true);
    }


    /**
     * Doesn't clear the custom flag. A message set here is used only when the table has no text
     * for the error name.
     */
    public void setMessage(String message) {
        if (this.errorMsg == null) {
            this.errorMsg = new ErrorMsg(exceptionType);
        }
        errorMsg.setMessage(message);
    }

    /**
     * Ends with the table text for normal_exception whenever the resolved message is null or
     * empty.
     */
    @Override
    public String getMessage() {
        if (this.errorMsg == null) {
            errorMsg = new ErrorMsg(exceptionType);
        }
        String message = errorMsg.getMessage();
        return TextUtils.isEmpty(message) ? lookupMessage(NetExcep.normal_exception) : message;
    }

    private NetExcep exceptionType = NetExcep.exception_unknow;

    public NetExcep getExceptionType() {
        return exceptionType;
    }

    private ErrorMsg errorMsg;

    /**
     * Changes only the type. An existing ErrorMsg keeps its error name, so getMessage still
     * resolves text for the original error.
     */
    public void setException(NetworkException.NetExcep netException) {
        this.exceptionType = netException;
    }

    /**
     * Returns null when the table has no entry for the name, for example before
     * initExceptionMessage has been called.
     */
    private static String lookupMessage(NetExcep netExceptionType) {
        return netExceptionType != null ? messageTable.get(netExceptionType.name()) : "";
    }

    /**
     * Maps NetExcep names to display text. It is shared by every instance and filled only through
     * initExceptionMessage.
     */
    private static final HashMap<String, String> messageTable = new HashMap<>();

    /**
     * Resolves from errorMsg.error, not from the exception's own type.
     */
    static String resolveMessage(ErrorMsg errorMsg) {
        // Returns null when error is missing or not a NetExcep name. enterprise_expired
        // keeps the message from the server instead of the table text.
        NetExcep netExcep;
        try {
            netExcep = NetExcep.valueOf(errorMsg.error);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return NetExcep.enterprise_expired.equals(netExcep) ? errorMsg.message : lookupMessage(netExcep);
    }

    /**
     * A null or empty map leaves the current table untouched. Otherwise the table is fully
     * replaced, not merged.
     */
    public static void initExceptionMessage(HashMap<String, String> messageHashMap) {
        if (messageHashMap != null && messageHashMap.size() > 0) {
            messageTable.clear();
            messageTable.putAll(messageHashMap);
        }
    }

    /**
     * Gives the status followed by the resolved text, for example "401 " plus the table entry for
     * auth_token_expired.
     */
    @Override
    public String toString() {
        return getmStatusCode() + " " + getMessage();
    }

    /**
     * Constant names are matched exactly against the server's "error" field through valueOf, and
     * they are the messageTable keys. Renaming or misspelling one makes matching responses fall
     * back to exception_unknow.
     */
    public enum NetExcep {
        department_not_found,
        service_not_found,
        invalid_login_info,
        invalid_request_data,
        invalid_refresh_token,
        resource_not_found,
        resource_access_denied,
        register_device_token_denied,
        service_error,
        refresh_auth_token_denied,
        bad_api_resource,
        bad_api_resource_action,
        bad_resource_id,
        authentication_failed,
        auth_token_expired,
        bad_api_query_param,
        failed_to_process_request,
        user_input_validation_error,
        item_name_conflicted,
        action_permission_denied,
        nothing_to_update,
        action_validation_error,
        share_link_alias_exists,
        share_link_invalid_due_time,
        comment_invalid_mentioned_users,
        user_profile_pic_upload_failure,
        user_profile_pic_invalid_type,
        commend_invalid_voice_data,
        preview_not_supported,
        review_name_too_long,
        item_parent_missing,
        share_link_not_found,
        share_link_expired,
        share_link_invalid_password,
        share_link_password_required,
        share_link_access_denied,
        collab_invitation_already_answered,
        invalid_share_link_verification_code,
        user_not_found,
        user_not_active,
        exception_unknow,
        exception_upload_access_denied,
        email_not_verified,
        exception_know_host,
        exception_parse_json,
        refresh_token_error,
        invalid_item_info,
        share_link_item_not_found,
        share_link_not_found_from_item,
        upload_wify_only,
        enterprise_expired,
        collab_operation_denied,
        failed_to_fetch_unused_demo_user,
        cannot_invite_item_owner,
        demo_user_login_disallowed_from_normal_login,
        invalid_demo_account,
        demo_aentication_failed,
        demo_need_gegister,
        generate_timeout,
        upload_file_has_error,//附件有错误

        invalid_email,
        user_email_not_empty,
        user_password_not_empty,
        user_registered,
        registered_as_personal_user,
        enterprise_seats_used_up,//企业座位已达上限
        invite_link_not_exist,
        user_already_deleted,
        invalid_password,
        invalid_user_name,
        incorrect_mobile_number,
        invalid_enterprise_name,
        exceed_receiver_space_limit,//空间不足
        enterprise_has_been_frozen,//企业已冻结
        account_not_exist,//个人账号不存在
        enterprise_external_collab_used_up,//企业外部成员上限已达上限
        file_locked,//文件已加锁
        api_version_notsupport,
        special_service_error,
        nomore_free_space,//空间不足
        cannot_delete_union_admin,
        cannot_delete_department_director,
        cannot_delete_admin,
        item_not_deleted,
        folder_not_deleted,
        copy_to_itself,
        copy_to_subfolders,
        move_item_out_of_collab_boundary,
        items_belong_to_different_folders,//存在不属于同一文件夹的文件
        cross_storage_copy_move_is_forbidden,
        copy_many_items_in_diff_enterprises,
        move_not_allowed_between_two_enterprises,
        exceed_user_space_limit,// 用户空间上限
        exceed_enterprise_space_limit,// 企业空间上限
        exceed_collab_user_space_limit,// 用户空间上限
        exceed_collab_enterprise_space_limit,// 企业空间上限
        not_support,
        empty,
        extension_not_correct,
        too_large,
        unknown,
        repretation_need_long_times,
        not_up_to_date,
        normal_exception,
        special_file_format_download_not_allowed,
        action_not_allowed_between_multi_enterprises,
        cannot_add_more_frequently_used_user,
        need_to_open_two_step_verification,
        force_to_open_two_step_verification,
        cannot_invite_more_external_collab,
        cannot_invite_more_collab,
        share_is_disabled,
        share_link_not_found_or_deleted;
    }


    /**
     * The JSON shape of a server error. fastjson fills status_code and error from the response,
     * and the constructors preset error from a NetExcep.
     */
    public static class ErrorMsg implements Serializable {
        public int status_code = 0;
        public String error;
        String message;

        /**
         * Set only by the two-argument setMessage. When true, getMessage returns message without
         * consulting the table.
         */
        private boolean customMessage;


        public ErrorMsg(NetExcep netExcep) {
            error = netExcep.name();
        }

        public ErrorMsg() {
            this(NetExcep.exception_unknow);
        }

        /**
         * The table text for error takes priority over the stored message, which is used only when
         * the lookup yields null or empty. enterprise_expired always uses the stored message.
         */
        public String getMessage() {
            String message = "";
            if (customMessage) {
                message = this.message;
            } else {
                message = resolveMessage(this);
                if (TextUtils.isEmpty(message)) {
                    message = this.message;
                }
            }
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessage(String message, boolean customMessage) {
            this.message = message;
            this.customMessage = customMessage;
        }
    }
}
