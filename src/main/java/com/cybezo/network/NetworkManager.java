/*
 * Wraps the server's REST API for an Android file-sharing client, turning method arguments into
 * request parameters or JSON bodies, sending them through NetUtils, and parsing the JSON replies
 * with fastjson into model types. The static authToken is the session state shared by every call:
 * login, saveSession, isLoggedIn and refreshAuthToken write it, clearSession nulls it, and the
 * getJSONString and postBodyAsString calls pass it along. A single instance is created by
 * initInstance, which must run before getInstance returns anything other than null and before
 * saveSession or refreshAuthToken can reach stored settings. Most methods report failures through
 * the ExceptionHandleCallBack and then return null, false or a fault value instead of throwing. A
 * NetworkException is forwarded as is, and in most methods any other exception is wrapped as
 * exception_parse_json.
 */
package com.cybezo.network;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.Collaber;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Folder;
import com.cybezo.model.ItemInfo;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.UserInfo;
import com.cybezo.model.access.Access;
import com.cybezo.model.access.AccessSerializer;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.collabrole.CollaberRoleDeserializer;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NetworkManager {
    /**
     * Session token shared by every instance and by the static helpers. It is passed explicitly to
     * getJSONString and postBodyAsString; calls made through sendRequest do not receive it from
     * this class.
     */
    public static String authToken = null;

    /**
     * Sent as the api_key name-value pair by getBaseUrl and login, the two calls that run before
     * any session token exists.
     */
    public static String apiKey = "YOUR_API_KEY";

    /**
     * Item attributes the server is asked to return with listings. joinFields turns them into one
     * comma-separated value for getFolderItems, getExternalFolderItems and getTrashList, and
     * getBookmarks appends the same list to its URL.
     */
    private String[] defaultFields = new String[] {
            "size",
            "created_at",
            "modified_at",
            "parent_folder_id",
            "shared",
            "in_trash",
            "permissions",
            "extension_category",
            "tags",
            "user_id",
            "description",
            "is_external_collab_folder",
            "lock_user",
            "comments_count",
            "owned_by",
            "deleted_at",
            "is_share_disabled"
    };


    /**
     * Set only by initInstance; getInstance hands back this reference, which stays null until
     * initInstance has run.
     */
    private static NetworkManager instance = null;

    /**
     * Used by saveSession and refreshAuthToken to read and write stored settings. Every
     * initInstance call replaces it.
     */
    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }


    /**
     * Shared body of searchContacts, searchAllContacts, searchDepartmentContacts and
     * searchGroupContacts, which differ only in which kinds of contact they include. Each set flag
     * is sent as the string "true", and a false flag is left out of the request entirely. The
     * caller's map is filled in place, and a null map is replaced by a new one.
     */
    private DataTypes.ContactsItemBundle searchContactsWithFlags(HashMap<String, Object> params, String searchString, boolean includeUsers,
                                                                 boolean includeDepartments, boolean includeGroups, boolean excludeInactive,
                                                                 int pageNumber, ExceptionHandleCallBack callBack) {
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            // A null or empty search string leaves the parameter out, so the server gets an
            // unfiltered page rather than a search for the empty text.
            if (searchString != null && !"".equals(searchString)) {
                params.put("search_string", searchString);
            }
            // The page number is sent as a string; pageNumber 2 becomes "2" and is passed through
            // without any offset.
            params.put("page_number", "" + pageNumber);
            if (includeUsers) {
                params.put("include_users", "true");
            }
            if (includeGroups) {
                params.put("include_groups", "true");
            }
            if (includeDepartments) {
                params.put("include_departments", "true");
            }
            if (excludeInactive) {
                params.put("exclude_inactive", "true");
            }
            String jsonStr = NetUtils.getJSONString(ServiceConfig.getApiUrl() + "/user/contacts", authToken, params);
            return JSON.parseObject(jsonStr, DataTypes.ContactsItemBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    /**
     * Shared body of getUserContacts, getAllContacts, getDepartmentContacts and getGroupContacts.
     * Unlike searchContactsWithFlags, it puts all four flags as Boolean values, false ones
     * included, and sends no page or search text. The caller's map is modified. A null map throws
     * inside the try, so it is reported as exception_parse_json and null is returned.
     */
    private DataTypes.ContactsItemBundle fetchContacts(Map<String, Object> params, boolean includeUsers, boolean includeDepartments,
                                                       boolean includeGroups, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        String url = ServiceConfig.getApiUrl() + "/user/contacts";
        DataTypes.ContactsItemBundle bundle;
        try {
            params.put("include_users", includeUsers);
            params.put("include_departments", includeDepartments);
            params.put("include_groups", includeGroups);
            params.put("exclude_inactive", excludeInactive);
            bundle = JSON.parseObject(NetUtils.getJSONString(url, authToken, params), DataTypes.ContactsItemBundle.class);
            // A reply that parses to null is replaced by an empty bundle, so null from this method
            // means an error was reported through the callback.
            if (bundle == null) {
                bundle = new DataTypes.ContactsItemBundle();
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
            bundle = null;
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
            bundle = null;
        }
        return bundle;
    }

    /**
     * Returns null until initInstance has created the instance.
     */
    public static NetworkManager getInstance() {
        if (instance != null) return instance;
        else return null;
    }

    /**
     * Creates the instance once. Later calls keep the same object but swap in the new context, so
     * the most recent context is the one saveSession and refreshAuthToken use.
     */
    public static NetworkManager initInstance(Context context) {
        if (instance == null) instance = new NetworkManager(context);
        instance.context = context;
        return instance;
    }

    /**
     * Joins the entries with commas and no trailing separator: {"size","tags","user_id"} gives
     * "size,tags,user_id", and an empty array gives an empty string.
     */
    private String joinFields(String[] fields) {
        StringBuilder fieldsString = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            fieldsString.append(fields[i]);
            if (i < fields.length - 1) {
                fieldsString.append(",");
            }
        }
        return fieldsString.toString();
    }

    public static String getToken() {
        return authToken;
    }


    /**
     * Clears the in-memory token and the share-link credentials held by CybezoOkHttpClient, then
     * blanks the stored auth and refresh tokens and the saved password.
     */
    public static void clearSession(Context context) {
        authToken = null;
        CybezoOkHttpClient.shareLinkToken = null;
        CybezoOkHttpClient.shareLinkVerificationCode = null;

        SettingProvider.clearPassword(context);
        SettingProvider.putString(context, "Auth-Token", "");
        SettingProvider.putString(context, "refresh_token", "");
    }

    public static void restoreToken(Context context) {
        // Loads the stored token only when none is held in memory, so a token just set by login or
        // refreshAuthToken is not replaced by an older stored value.
        if (authToken == null) {
            authToken = SettingProvider.getAuthToken(context);
            if (authToken == null)
                AppDebug.debug("NetworkManager", "===================>>>>> restoreToken success "+authToken);
        }
    }

    /**
     * Resolves the base URL from the chosen server host using only the API key, and does not depend on
     * the current API URL. Returns null unless the response reports success.
     */
    public DataTypes.BaseUrl getBaseUrl(ExceptionHandleCallBack callBack) {
        try {
            NameValuePair apiKeyPair = new NameValuePair("api_key", apiKey);
            // The path is appended to serverHost with no separator, so serverHost has to end with
            // a slash. The request carries no body; only the api_key pair is sent.
            String response = NetUtils.sendRequest(ServiceConfig.serverHost + "api/v1/client/get_base_url", null, new NameValuePair[]{apiKeyPair});
            DataTypes.BaseUrl baseUrl = JSON.parseObject(response, DataTypes.BaseUrl.class);
            // Both a null parse result and a reply whose success flag is false fall through to the
            // null return, and neither case calls the callback.
            if (baseUrl != null && baseUrl.success) {
                return baseUrl;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    /**
     * 用户登录
     */
    public Boolean login(String email, String password, ExceptionHandleCallBack callBack) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login", email);
        // A null or empty password sends is_from_demo_login instead of a password field, so the
        // same endpoint handles both password logins and demo logins.
        if (password != null && !"".equals(password)) {
            params.put("password", password);
        } else {
            params.put("is_from_demo_login", true);
        }
        NameValuePair apiKeyPair = new NameValuePair("api_key", apiKey);

        try {
            // The credentials go as a JSON body, and the API key goes as a separate name-value
            // pair rather than inside the body.
            String json = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/auth", JSON.toJSONString(params), new NameValuePair[]{apiKeyPair});
            DataTypes.LoginResponse response = JSON.parseObject(json, DataTypes.LoginResponse.class);
            // Any non-null parsed reply is treated as a successful login and its tokens and user
            // are stored. The method returns Boolean true or false and never null.
            if (response != null) {
                saveSession(response.auth_token, response.refresh_token, response.user);
                return true;
            }

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;
    }

    /**
     * Sets the in-memory token first and then persists both tokens and the user through the
     * instance context. The "Auth-Token" and "refresh_token" keys written here are the ones
     * isLoggedIn and refreshAuthToken read back, so initInstance must have supplied a context
     * beforehand.
     */
    public void saveSession(String authToken,String refreshToken,UserInfo user){
        NetworkManager.authToken = authToken;
        SettingProvider.putString(context, "Auth-Token", NetworkManager.authToken);
        SettingProvider.putString(context, "refresh_token", refreshToken);
        SettingProvider.saveContact(context, user);
    }


    /**
     * Null receiver or group lists are left out of the body. Success means only that the request
     * did not throw a NetworkException, because the reply is never parsed.
     */
    public boolean sendShareLink(long shareLinkId, ArrayList<Long> receiver_ids, ArrayList<Long> groupIds, String message_description,
                                 ExceptionHandleCallBack callBack) {

        boolean success = false;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("share_link_id", shareLinkId);
        if (receiver_ids != null) {
            params.put("receiver_ids", receiver_ids);
        }

        if (groupIds != null) {
            params.put("group_ids", groupIds);
        }

        params.put("message_description", message_description);
        String body = JSON.toJSONString(params);
        try {
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/share_link/send_to_users", body);
            success = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }


        return success;
    }




    /**
     * The local token, the stored tokens and the saved password are cleared only after the logout
     * request returns. If the request fails, the callback is told and the stored session stays
     * intact.
     */
    public boolean logout(Context context, ExceptionHandleCallBack callBack) {

        boolean success = false;

        try {

            NetUtils.sendRequest(ServiceConfig.getLogoutUrl(), null);
            SettingProvider.putString(context, "Auth-Token", "");
            NetworkManager.clearSession(context);
            success = true;

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return success;
    }


    /**
     * Sends one collaborator as a one-element collabs_roles array, pairing its collab_id with its
     * final_role, so a batch edit endpoint serves a single change.
     */
    public boolean updateCollabRole(Collaber collaber, ExceptionHandleCallBack callBack) {
        boolean result = false;

        Map<String, Object> params = new HashMap<String, Object>();
        DataTypes.CollaberEditer collabEdit = new DataTypes.CollaberEditer();
        collabEdit.collab_id = collaber.collab_id;
        collabEdit.role = collaber.final_role;
        params.put("collabs_roles", new DataTypes.CollaberEditer[]{collabEdit});
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/collab/edit", JSON.toJSONString(params));
            // The custom CollaberRole deserializer is registered on fastjson's global ParserConfig
            // before parsing, so it also applies to every later parse in the process.
            // inviteCollaborators registers it the same way.
            ParserConfig.getGlobalInstance().putDeserializer(CollaberRole.class, new CollaberRoleDeserializer());
            DataTypes.SimpleResponse simpleReponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            // A null parse result throws here, is caught below and reported as
            // exception_parse_json, and result stays false.
            result = simpleReponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return result;
    }

    /**
     * Wraps the single link in a one-element array so unshareLinks handles the request.
     */
    public boolean unshareLink(DataTypes.SharedLink link, ExceptionHandleCallBack callBack) {
        return unshareLinks(new DataTypes.SharedLink[]{link}, callBack);
    }


    /**
     * Sends the item's typed id, which is a string such as the ones other item methods pass, not a
     * numeric id.
     */
    public boolean addBookmark(String itemTypeId, ExceptionHandleCallBack callBack) {
        boolean success = false;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("item_typed_id", itemTypeId);

        try {
            String body = JSON.toJSONString(params);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/bookmark/add", body);
            // Success is judged by whether the raw reply text contains the substring "success";
            // the reply is not parsed.
            if (response.contains("success")) {
                success = true;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return success;
    }


    /**
     * 从组织中删除用户
     */
    public boolean deleteUsers(long[] userIds, ExceptionHandleCallBack callBack) {
        try {

            Map<String, Object> params = new HashMap<String, Object>();
            // The ids go as a JSON array under "users". The method returns the server's success
            // flag, and false when the reply parses to null or an error occurred.
            params.put("users", userIds);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/delete", JSON.toJSONString(params));
            DataTypes.SimpleResponse simpleReponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            if (simpleReponse != null) {
                return simpleReponse.success;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;

    }


    /**
     * Collects the link ids in array order, so links with ids 4 and 9 are sent as [4,9]. Success
     * means the request did not throw a NetworkException. Only that exception is caught, so a null
     * array or element throws to the caller.
     */
    public boolean unshareLinks(DataTypes.SharedLink[] links, ExceptionHandleCallBack callBack) {
        boolean success = false;
        try {
            long[] linkIds = new long[links.length];
            for (int i = 0; i < links.length; i++) {
                linkIds[i] = links[i].id;
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("share_link_ids", linkIds);
            String body = JSON.toJSONString(params);
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/share_link/multi_unshare", body);
            success = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return success;
    }


    //恢复废纸篓的文件
    public boolean restoreFromTrash(String[] items, ExceptionHandleCallBack callBack) {
        boolean success = false;

        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("items", items);
            // With restore_all false, only the listed items are restored. restoreFromTrashTo sends
            // the same body plus a recovery folder.
            params.put("restore_all", false);
            String body = JSON.toJSONString(params);
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/restore_from_trash", body);
            success = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }
        return success;
    }

    /**
     * Searches users only; departments and groups are left out of the request.
     */
    public DataTypes.ContactsItemBundle searchContacts(HashMap<String, Object> params, String searchString, boolean excludeInactive, int pageNumber, ExceptionHandleCallBack callBack) {
        return searchContactsWithFlags(params, searchString, true, false, false, excludeInactive, pageNumber, callBack);
    }

    /**
     * Lists users only, with the flags sent as explicit Booleans by fetchContacts.
     */
    public DataTypes.ContactsItemBundle getUserContacts(Map<String, Object> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        return fetchContacts(params, true, false, false, excludeInactive, callBack);
    }

    /**
     * Passes a fresh map, so no caller-owned map is modified by fetchContacts.
     */
    public DataTypes.ContactsItemBundle getAllUserContacts(boolean excludeInactive, ExceptionHandleCallBack callBack) {
        return getUserContacts(new HashMap<String, Object>(), excludeInactive, callBack);
    }


    /**
     * 审核发送语音
     */

    public DataTypes.CreateReviewResponse createReviewVoiceComment(long reviewId, String localPath, long timeLength, ExceptionHandleCallBack callBack) {

        try {
            File voiceFile = new File(localPath);
            // Builds a multipart form with empty text content, is_voice "1", the recording length,
            // and the file sent as an octet stream under its own name. The text variant posts to
            // the same endpoint, and the server tells the two apart by is_voice.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .addFormDataPart("content", "")
                    .addFormDataPart("review_id", "" + reviewId)
                    .addFormDataPart("is_voice", "1")
                    .addFormDataPart("voice_length", "" + timeLength)
                    .addFormDataPart("voice_data", voiceFile.getName(), RequestBody.create(
                            CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, voiceFile));
            RequestBody requestBody = builder.setType(MultipartBody.FORM).build();
            String jsonStr = NetUtils.postBodyAsString(ServiceConfig.getApiUrl() + "/review_comment/create", authToken, requestBody);
            return JSON.parseObject(jsonStr, DataTypes.CreateReviewResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * 审核发送文字评论
     */
    public DataTypes.CreateReviewResponse createReviewTextComment(long reviewId, String content, ExceptionHandleCallBack callBack) {
        DataTypes.CreateReviewResponse result = null;
        try {
            // Encodes with the platform default charset and decodes the bytes as UTF-8. The named
            // charset lookup can throw UnsupportedEncodingException, which is why the conversion
            // sits inside the try.
            String contentStr = new String(content.getBytes(), "UTF-8");
            // Text comments are sent as a url-encoded form rather than multipart because there is
            // no file part.
            RequestBody requestBody = new FormBody.Builder()
                    .add("content", contentStr)
                    .add("review_id", "" + reviewId)
                    .add("is_voice", "0")
                    .build();
            String jsonStr = NetUtils.postBodyAsString(ServiceConfig.getApiUrl() + "/review_comment/create", authToken, requestBody);
            result = JSON.parseObject(jsonStr, DataTypes.CreateReviewResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return result;
    }

    /**
     * 文件评论发送语音
     */
    public DataTypes.CreateReviewResponse createFileVoiceComment(Long itemTypedId, String localPath, long timeLength, ExceptionHandleCallBack callBack) {
        try {
            File mediaFile = new File(localPath);
            // Targets an item rather than a review, so the form carries item_id with item_type
            // "file" and posts to the comment endpoint instead of the review comment endpoint.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .addFormDataPart("content", "")
                    .addFormDataPart("item_id", "" + itemTypedId)
                    .addFormDataPart("item_type", "file")
                    .addFormDataPart("is_voice", "1")
                    .addFormDataPart("voice_length", "" + timeLength)
                    .addFormDataPart("voice_data", mediaFile.getName(), RequestBody.create(
                            CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, mediaFile));
            RequestBody requestBody = builder.setType(MultipartBody.FORM).build();
            String jsonStr = NetUtils.postBodyAsString(ServiceConfig.getApiUrl() + "/comment/create", authToken, requestBody);
            return JSON.parseObject(jsonStr, DataTypes.CreateReviewResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * 文件评论发送文字评论
     */
    public DataTypes.CreateReviewResponse createFileTextComment(Long itemTypedId, String content, ExceptionHandleCallBack callBack) {
        try {
            String contentStr = new String(content.getBytes(), "UTF-8");
            RequestBody requestBody = new FormBody.Builder()
                    .add("item_id", "" + itemTypedId)
                    .add("item_type", "file")
                    .add("content", contentStr)
                    .add("is_voice", "0")
                    .build();
            String jsonStr = NetUtils.postBodyAsString(ServiceConfig.getApiUrl() + "/comment/create", authToken, requestBody);
            return JSON.parseObject(jsonStr, DataTypes.CreateReviewResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (UnsupportedEncodingException e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * Sends the department id with the direct flag, and no_pagination false keeps the reply
     * paginated.
     */
    public DataTypes.DepartmentContactsBundle getDepartmentUsers(long departmentId, boolean direct, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("direct", direct);
            params.put("no_pagination", false);
            params.put("department_id", departmentId);
            String jsonString = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/department/user_list", JSON.toJSONString(params));
            return JSON.parseObject(jsonString, DataTypes.DepartmentContactsBundle.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    /**
     * The invited users and group roles are passed as preformatted strings; the group roles go
     * under the invited_groups key. A null or empty invitation message is left out of the body.
     */
    public DataTypes.FolderInsideCollaberBundle inviteCollaborators(long folderId, String invited_users, String group_roles, String invitaion_Message, ExceptionHandleCallBack callBack) {

        Map<String, Object> params = new HashMap<>();
        params.put("folder_id", folderId);

        if (invited_users != null) {
            params.put("invited_users", invited_users);
        }

        if (group_roles != null) {
            params.put("invited_groups", group_roles);
        }

        if (invitaion_Message != null && !"".equals(invitaion_Message)) {
            params.put("invitation_message", invitaion_Message);
        }

        try {
            String jsonString = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/collab/invite", JSON.toJSONString(params));
            ParserConfig.getGlobalInstance().putDeserializer(CollaberRole.class, new CollaberRoleDeserializer());
            return JSON.parseObject(jsonString, DataTypes.FolderInsideCollaberBundle.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * Requests defaultFields for one page and delegates to getFolderFileList. A type of "all"
     * sends no folder_type filter; any other value, null included, is sent as given.
     */
    public DataTypes.FolderItemBundle getFolderItems(long parentFolderId, String type, int pageNumber, int pageSize, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        String fields = joinFields(defaultFields);
        params.put("fields", fields);
        // The caller's page index is shifted by one, so pageNumber 0 requests page_number 1.
        params.put("page_number", pageNumber+1);
        params.put("page_size", pageSize);
        if (!"all".equals(type)) {
            params.put("folder_type", type);
        }

            return getFolderFileList(parentFolderId, defaultFields, params, callBack);

    }

    /**
     * Puts the folder id in the path, ends the URL with "?", and hands the parameter map to
     * getJSONString with the current token.
     */
    public DataTypes.FolderItemBundle getFolderFileList(long parentFolderId, String[] fields, Map<String,Object> params, ExceptionHandleCallBack callBack) {

        String base_url = ServiceConfig.getApiUrl() + "/folder/file_list/";
        String url = base_url + parentFolderId + "?";

        try {
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(jsonStr, DataTypes.FolderItemBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;


    }

    /**
     * Only NetworkException is caught, so a fastjson parse failure propagates to the caller. After
     * a network failure the result stays null.
     */
    public DataTypes.GetShareLinksResponse getFolderShareLinks(long folderId, int pageNumber, ExceptionHandleCallBack callBack) {
        DataTypes.GetShareLinksResponse result = null;

        Map<String, Object> params = new HashMap<>();
        params.put("page_number", pageNumber);

        try {
            String url = ServiceConfig.getApiUrl() + "/folder/share_links/" + folderId;
            String jsonStr = NetUtils.getJSONString(url, authToken, params);

            result = JSON.parseObject(jsonStr, DataTypes.GetShareLinksResponse.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return result;
    }


    /**
     * Sends the group id as a string and the direct argument as from_collab_context.
     */
    public DataTypes.GroupMemberListBundle getGroupMembers(long groupId, boolean direct, String search_string, ExceptionHandleCallBack callBack) {
        String url = ServiceConfig.getApiUrl() + "/group/user_list";

        Map<String, Object> params = new HashMap<>();
        params.put("group_id", String.valueOf(groupId));
        params.put("from_collab_context", direct);
        if (!TextUtils.isEmpty("search_string")) {
            params.put("search_string", search_string);
        }

        try {
            String response = NetUtils.sendRequest(url, JSON.toJSONString(params));
            DataTypes.GroupMemberListBundle bundle = JSON.parseObject(response, DataTypes.GroupMemberListBundle.class);
            // A reply that parses to null becomes an empty bundle, so null from this method means
            // an error was reported.
            return bundle == null ? new DataTypes.GroupMemberListBundle() : bundle;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    /**
     * Returns the parsed reply only when it is non-null and flags success; otherwise null, with
     * the callback called only for exceptions.
     */
    public DataTypes.InviteLinkResponse createInviteLink(long expireTime, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("expire_time", expireTime);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/invite", JSON.toJSONString(params));
            DataTypes.InviteLinkResponse simpleResponse = JSON.parseObject(response, DataTypes.InviteLinkResponse.class);
            if (simpleResponse != null && simpleResponse.success) {
                return simpleResponse;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * Takes typed item id strings and the destination folder; the reply is parsed as a move
     * response. moveItems sends the same body to the move endpoint.
     */
    public DataTypes.ItemMoveResponse copyItems(String[] items, long targetFolderId, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_typed_ids", items);
        params.put("target_folder_id", targetFolderId);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/copy", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.ItemMoveResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public DataTypes.MessageBundle getMessages(MessageType messageType, int pageNumber, ExceptionHandleCallBack callBack) {

        Map<String, Object> params = new HashMap<>();
        // Both a null type and MessageType.all leave the filter out, so every message type is
        // listed. Any other value is sent by its enum constant name.
        if (messageType != null && messageType != MessageType.all) {
            params.put("type", messageType.name());
        }

        // Page size is fixed at 100 messages; the page number is sent as a string without any
        // offset.
        params.put("messages_per_page", "100");
        params.put("page_number", "" + pageNumber);

        try {
            String url = ServiceConfig.getApiUrl() + "/message/get_list";

            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            // Parsing is delegated to the bundle's own readJson instead of fastjson's parseObject.
            return DataTypes.MessageBundle.readJson(jsonStr);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }


    /**
     * Sends the push token together with the installed app version and asks the server to register
     * the token.
     */
    public DataTypes.RegisterDeviceBundle registerDevice(Context context, String deviceToken, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("current_app_version", SystemHelper.getAppVersion(context));
        params.put("token_register_required", true);
        try {
            String json = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/device_register", JSON.toJSONString(params));
            DataTypes.RegisterDeviceBundle bundle;

            // A null reply returns null without calling the callback. Here the callback itself may
            // be null, which the catch blocks check.
            if (json != null) {
                bundle = JSON.parseObject(json, DataTypes.RegisterDeviceBundle.class);
                return bundle;
            }

        } catch (NetworkException e) {
            if (callBack != null)
                callBack.handleException(e);
        } catch (Exception e) {
            if (callBack != null)
                callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    /**
     * 获取文件版本的预览信息
     */
    public DataTypes.Representation getFileVersionRepresentation(long fileVersionId, long fileId, String kind, ExceptionHandleCallBack callBack) {
        try {
            String url = ServiceConfig.getApiUrl() + "/file/representation_info";
            Map<String, Object> params = new HashMap<>();
            params.put("kind", kind);
            // Both ids are sent as strings, and the version is identified by id rather than by the
            // version key the other representation lookups use.
            params.put("file_id", "" + fileId);
            params.put("file_version_id", "" + fileVersionId);

            String json = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(json, DataTypes.Representation.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        // After a caught exception a fault representation for the requested kind is returned
        // instead of null, once the callback has been told.
        return DataTypes.Representation.newFaultRepresentation(kind);
    }

    /**
     * Puts the file id in the path and the review id in the query. The version key is sent only
     * when it is non-null. Like the other representation lookups, it falls back to a fault
     * representation on error.
     */
    public DataTypes.Representation getReviewRepresentation(long fileId, long reviewId, String version, String kind, ExceptionHandleCallBack callBack) {
        try {
            String url = ServiceConfig.getApiUrl() + "/file/representation_info/" + fileId;
            Map<String, Object> params = new HashMap<>();
            params.put("kind", kind);
            params.put("from_review_id", String.valueOf(reviewId));
            if (version != null) {
                params.put("file_version_key", version);
            }
            String json = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(json, DataTypes.Representation.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return DataTypes.Representation.newFaultRepresentation(kind);

    }


    /**
     * Builds the representation lookup from the file id in the path, the kind, and an optional
     * version key. A null version asks for the file without naming a version.
     */
    public DataTypes.Representation getFileRepresentation(long fileId, String version, String kind, int size, ExceptionHandleCallBack callBack) {

        try {

            String url = ServiceConfig.getApiUrl() + "/file/representation_info/" + fileId;
            Map<String, Object> params = new HashMap<>();
            params.put("kind", kind);
            if (version != null) {
                params.put("file_version_key", version);
            }

            String json = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(json, DataTypes.Representation.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return DataTypes.Representation.newFaultRepresentation(kind);
    }

    public DataTypes.Representation getFileRepresentationDefault(long fileId, String version, String kind, ExceptionHandleCallBack callBack) {
        // Fills in 0 for the size argument of getFileRepresentation.
        return getFileRepresentation(fileId, version, kind, 0, callBack);
    }


    /**
     * Sends the originating review id as a string with the review id in the path.
     */
    public DataTypes.ReviewInfoBundle getReviewInfo(long reviewId, long fromReviewId, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("from_review_id", "" + fromReviewId);
        try {
            String url = ServiceConfig.getApiUrl() + "/review/info/" + reviewId;
            String response = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(response, DataTypes.ReviewInfoBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    /**
     * Only the non-null arguments are put into the body, so passing just a name sends {"name":...}
     * and leaves reviewers and due date untouched. Added and removed reviewers go as separate
     * arrays.
     */
    public DataTypes.ReviewInfoBundle editReview(long reviewId, String name, Long[] assigneeIds, Long[] deleteIds, String dueDate,
                                                 ExceptionHandleCallBack callBack) {

        Map<String, Object> reviewInfo = new HashMap<>();
        if (name != null) {
            reviewInfo.put("name", name);
        }

        if (assigneeIds != null) {
            reviewInfo.put("added_reviewers", assigneeIds);
        }

        if (deleteIds != null) {
            reviewInfo.put("deleted_reviewers", deleteIds);
        }

        if (dueDate != null) {
            reviewInfo.put("due_date", dueDate);
        }

        String body = JSON.toJSONString(reviewInfo);

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/review/edit/" + reviewId, body);
            return JSON.parseObject(response, DataTypes.ReviewInfoBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.ReviewResponse sendReviewAction(DataTypes.SendReviewAction action, ExceptionHandleCallBack callBack) {

        // The whole action object is serialized as the body, so its field names decide the JSON
        // keys.
        String body = JSON.toJSONString(action);

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/review", body);
            return JSON.parseObject(response, DataTypes.ReviewResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    /**
     * 搜索全局
     */
    public DataTypes.SearchResultBundle searchItems(String searchString, int pageNumber, long search_in_folder, ExceptionHandleCallBack
            callBack) {

        Map<String, Object> params = new HashMap<>();
        params.put("keywords", searchString);
        params.put("page_number", "" + pageNumber);
        // The folder restriction is sent only for values of zero or more, so passing -1 searches
        // without a folder restriction.
        if (search_in_folder >= 0) {
            params.put("search_in_folder", search_in_folder);
        }

        return searchItemsByParams(params, callBack);
    }

    /**
     * 搜索全局
     */
    public DataTypes.SearchResultBundle searchItemsByParams(Map<String, Object> params, ExceptionHandleCallBack callBack) {
        // The caller's map gets this fixed field list, replacing any "fields" entry already there.
        // The list is shorter than defaultFields.
        String fields = "size,created_at,modified_at,parent_folder_id,shared,in_trash,permissions,description,extension_category,tags,user_id,lock_user,comments_count";
        params.put("fields", fields);

        try {
            String url = ServiceConfig.getApiUrl() + "/item/search";
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(jsonStr, DataTypes.SearchResultBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.ShareResopnse shareFolder(long folderId, DataTypes.ShareAction shareAction, ExceptionHandleCallBack callBack) {
        SerializeConfig config = new SerializeConfig();
        config.put(Access.class, new AccessSerializer());
        String body = JSON.toJSONString(shareAction);
        // String.replace swaps every occurrence of the text "open" in the serialized body for
        // "public", so an access value serialized as open goes out as public.
        if (body.contains("open")) {
            body = body.replace("open", "public");
        }

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/folder/share/" + folderId, body);
            return JSON.parseObject(response, DataTypes.ShareResopnse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public Folder createFolder(DataTypes.FolderCreate folderCreate, ExceptionHandleCallBack callBack) {
        // The folder description object is serialized as the body, and the reply is parsed
        // straight into a Folder.
        String body = JSON.toJSONString(folderCreate);

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/folder/create", body);
            return JSON.parseObject(response, Folder.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }


    public UpdateResponse checkAppVersion(int versionCode, String version, String oldMD5, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("version_name", version);
        params.put("version_code", versionCode);
        // The channel comes from the static configuration, and the old MD5 is passed through
        // unchanged, null included.
        params.put("channel", CybezoConfiguration.umengChannel);
        params.put("old_md5", oldMD5);
        String url = ServiceConfig.getApiUrl() + "/device/version_check";

        try {
            String response = NetUtils.sendRequest(url, JSON.toJSONString(params));
            return JSON.parseObject(response, UpdateResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public boolean disinviteUser(ExceptionHandleCallBack callBack) {
        boolean result = false;
        try {

            // Sends no body and returns true only when the reply parses and flags success.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/disinvite", null);
            DataTypes.SimpleResponse baseResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            if (baseResponse != null && baseResponse.success) {
                result = true;
            }

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return result;
    }


    public DataTypes.ContactsItemBundle searchAllContacts(HashMap<String, Object> params, String searchString, boolean excludeInactive, int pageNumber, ExceptionHandleCallBack callBack) {
        // Searches users, departments and groups together.
        return searchContactsWithFlags(params, searchString, true, true, true, excludeInactive, pageNumber, callBack);
    }

    public DataTypes.ContactsItemBundle getAllContacts(Map<String, Object> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        // Lists users, departments and groups together.
        return fetchContacts(params, true, true, true, excludeInactive, callBack);
    }


    public DataTypes.FolderCollaberBundle inviteExternalUserByEmail(long folderId, String email, String role, String
            invitaion_message, ExceptionHandleCallBack callBack) {


        Map<String, Object> params = new HashMap<>();
        params.put("folder_id", folderId);
        // The address and role are joined with a colon into one invited_users value; for example,
        // role viewer gives "<address>:viewer".
        params.put("invited_users", email + ":" + role);
        // Sent as false, so the request is a new invitation rather than a resend.
        params.put("resend", false);

        if (invitaion_message != null && !"".equals(invitaion_message)) {
            params.put("invitation_message", invitaion_message);
        }

        String responseString;
        // Network and parse failures are caught in separate try blocks so each can be reported
        // with its own exception and return null at once.
        try {
            responseString = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/collab/invite_external_user_by_email", JSON.toJSONString(params));
        } catch (NetworkException e) {
            callBack.handleException(e);
            return null;
        }

        try {
            return JSON.parseObject(responseString, DataTypes.FolderCollaberBundle.class);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
            return null;
        }
    }

    /**
     * Same as getFolderShareLinks but for a file. Only NetworkException is caught, so a parse
     * failure propagates to the caller.
     */
    public DataTypes.GetShareLinksResponse getFileShareLinks(long fileId, int pageNumber, ExceptionHandleCallBack callBack) {
        DataTypes.GetShareLinksResponse result = null;

        Map<String, Object> params = new HashMap<>();
        params.put("page_number", pageNumber);

        try {
            String url = ServiceConfig.getApiUrl() + "/file/share_links/" + fileId;
            String jsonStr = NetUtils.getJSONString(url, authToken, params);

            result = JSON.parseObject(jsonStr, DataTypes.GetShareLinksResponse.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return result;
    }


    public DataTypes.ItemBundle renameFolder(String folderIdString, String folderName, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", folderName);
        String base_url = ServiceConfig.getApiUrl() + "/folder/update";
        // The folder id is passed as a string and the URL ends with "?"; the new name goes in the
        // JSON body.
        String url = base_url + "/" + folderIdString + "?";


        String responseString = null;
        try {

            responseString = NetUtils.sendRequest(url, JSON.toJSONString(params));

            return JSON.parseObject(responseString, DataTypes.ItemBundle.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;


    }

    /**
     * Same body as copyItems, sent to the move endpoint.
     */
    public DataTypes.ItemMoveResponse moveItems(String[] itemIds, long targetFolderId, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_typed_ids", itemIds);
        params.put("target_folder_id", targetFolderId);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/move", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.ItemMoveResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.MaterialInfo getEnterpriseMaterialInfo(long enterpriseId, ExceptionHandleCallBack callBack) {
        String url = ServiceConfig.getApiUrl() + "/enterprise/get_material_info";
        Map<String, Object> params = new HashMap<>();
        params.put("enterprise_id", String.valueOf(enterpriseId));
        try {
            // The request passes null where other calls pass authToken.
            DataTypes.MaterialInfo bundle = JSON.parseObject(NetUtils.getJSONString(url, null, params), DataTypes.MaterialInfo.class);
            if (bundle != null) return bundle;
            // A reply that parses to null is reported as a plain NetworkException, and null is
            // returned.
            callBack.handleException(new NetworkException());
            return bundle;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public DataTypes.ShareResopnse shareFile(long fileId, DataTypes.ShareAction shareAction, ExceptionHandleCallBack callBack) {
        SerializeConfig config = new SerializeConfig();
        config.put(Access.class, new AccessSerializer());
        String body = JSON.toJSONString(shareAction);
        // As in shareFolder, every "open" in the serialized text is replaced with "public" before
        // the body is sent to the file share endpoint.
        if (body.contains("open")) {
            body = body.replace("open", "public");
        }

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/file/share/" + fileId, body);
            return JSON.parseObject(response, DataTypes.ShareResopnse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.SharedLink getSharedLink(long shareId, String password, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // A null password is left out, so the first lookup can be made without one.
        if (password != null) {
            params.put("password", password);
        }

        try {
            String url = ServiceConfig.getApiUrl() + "/share_link/get/";

            String jsonStr = NetUtils.getJSONString(url + shareId, authToken, params);
            return JSON.parseObject(jsonStr, DataTypes.SharedLink.class);
        } catch (NetworkException e) {
            // For these four share-link errors, the callback is not called. The method returns a
            // placeholder link marked expired, whose share_link_verification_code field carries
            // the exception type's name so the caller can tell the cases apart.
            if (e.getExceptionType() == NetworkException.NetExcep.share_link_access_denied ||
                    e.getExceptionType() == NetworkException.NetExcep.share_link_expired ||
                    e.getExceptionType() == NetworkException.NetExcep.share_link_not_found ||
                    e.getExceptionType() == NetworkException.NetExcep.share_link_item_not_found) {

                DataTypes.SharedLink link = new DataTypes.SharedLink();
                link.setExpired();
                link.share_link_verification_code = e.getExceptionType().name();
                return link;
            }

            if (e.getExceptionType() != NetworkException.NetExcep.share_link_password_required
                    || e.getExceptionType() != NetworkException.NetExcep.share_link_invalid_password) {
                callBack.handleException(e);
            }

        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.UserDetailBundle getUserDetail(long userId, long folderId, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            // The folder context is sent only for ids of zero or more; getUserDetailDefault passes
            // -1 to leave it out.
            if (folderId >= 0) {
                params.put("folder_id", folderId);
            }
            String body = JSON.toJSONString(params);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/detail", body);
            return JSON.parseObject(response, DataTypes.UserDetailBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public boolean confirmLogout(ExceptionHandleCallBack callBack) {
        try {
            // Goes to the server root rather than the API base URL. Only NetworkException is
            // caught, so a parse failure propagates to the caller.
            String response = NetUtils.sendRequest(ServiceConfig.getServerUrl() + "/sso/api/confirm_logout", null);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            if (simpleResponse != null) {
                return simpleResponse.success;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        }
        return false;
    }

    public boolean removeBookmark(String item_typeId, ExceptionHandleCallBack callBack) {
        boolean success = false;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("item_typed_id", item_typeId);
        try {
            String body = JSON.toJSONString(params);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/bookmark/delete", body);
            // As in addBookmark, the result comes from a substring check on the raw reply, not
            // from parsing it.
            if (response.contains("success")) {
                success = true;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        }
        return success;
    }

    public boolean deleteMessages(long[] messages_ids, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("messages", messages_ids);
        String body = JSON.toJSONString(params);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/message/delete", body);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            // A reply that parses to null throws here and is reported as exception_parse_json, and
            // the method then returns false.
            return simpleResponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;
    }

    /**
     * 删除选择的文件
     */
    public boolean deleteItems(String[] item_typedIds, ExceptionHandleCallBack callBack) {
        boolean success = false;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("items", item_typedIds);

        try {
            String body = JSON.toJSONString(params);
            // Success means only that the request did not throw a NetworkException; the reply is
            // not read.
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/delete", body);
            success = true;

        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return success;
    }


    public DataTypes.ContactsItemBundle searchDepartmentContacts(HashMap<String, Object> params, String searchString, boolean excludeInactive, int
            pageNumber, ExceptionHandleCallBack callBack) {
        // Searches departments only.
        return searchContactsWithFlags(params, searchString, false, true, false, excludeInactive, pageNumber, callBack);
    }

    public DataTypes.ContactsItemBundle getDepartmentContacts(Map<String, Object> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        // Lists departments only.
        return fetchContacts(params, false, true, false, excludeInactive, callBack);
    }

    public DataTypes.DemoAccountBundle getDemoAccount(ExceptionHandleCallBack exceptionHandleCallBack) {
        String url = ServiceConfig.getApiUrl() + "/user/fetch_unused_demo_user";
        try {
            // Sends the current token, which is null when no session exists yet.
            String json = NetUtils.getJSONString(url, authToken, (Map<String, Object>) null);
            return JSON.parseObject(json, DataTypes.DemoAccountBundle.class);
        } catch (NetworkException e) {
            exceptionHandleCallBack.handleException(e);
        } catch (Exception e) {
            exceptionHandleCallBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));

        }
        return null;
    }

    public DataTypes.FolderCollaberBundle getCollabInfoOnItem(long folderId, ExceptionHandleCallBack callBack) {
        String base_url = ServiceConfig.getApiUrl() + "/folder/get_collab_info_on_item/";
        String url = base_url + folderId;

        try {

            String json = NetUtils.getJSONString(url, authToken, (Map<String, Object>) null);
            DataTypes.FolderCollaberBundle collaberBundle = JSON.parseObject(json, DataTypes.FolderCollaberBundle.class);
            // A null parse result becomes an empty bundle, so null from this method means an error
            // was reported.
            return collaberBundle != null ? collaberBundle : new DataTypes.FolderCollaberBundle();

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.FolderItemBundle getExternalFolderItems(long enterpriseId, long userId, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        String fields = joinFields(defaultFields);
        params.put("fields", fields);
        // The enterprise and user filters are sent only for positive ids, so 0 or a negative value
        // omits them.
        if (enterpriseId > 0) {
            params.put("enterprise_id", enterpriseId);
        }

        if (userId > 0) {
            params.put("user_id", userId);
        }

        String base_url = ServiceConfig.getApiUrl() + "/folder/file_list_for_external_enterprise";
        try {
            String json = NetUtils.getJSONString(base_url, authToken, params);
            return JSON.parseObject(json, DataTypes.FolderItemBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public DataTypes.ItemBundle renameFile(String fileIdString, String filename, ExceptionHandleCallBack callBack) {

        try {

            Map<String, Object> params = new HashMap<>();
            params.put("name", filename);
            String base_url = ServiceConfig.getApiUrl() + "/file/update";
            // Unlike renameFolder, this URL has no trailing "?"; the new name goes in the JSON
            // body.
            String url = base_url + "/" + fileIdString;
            String responseString = NetUtils.sendRequest(url, JSON.toJSONString(params));

            return JSON.parseObject(responseString, DataTypes.ItemBundle.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;


    }

    public boolean updateUserName(String username, ExceptionHandleCallBack callBack) {
        boolean success = false;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", username);

        try {
            String body = JSON.toJSONString(params);
            // Success means only that the request did not throw a NetworkException; the reply is
            // not read.
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/edit", body);
            success = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return success;


    }

    //恢复废纸篓的文件
    public boolean restoreFromTrashTo(String[] items, long folderId, ExceptionHandleCallBack callBack) {
        boolean success = false;

        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("items", items);
            // Names the folder that receives the restored items, which restoreFromTrash leaves to
            // the server.
            params.put("recovery_folder_id", folderId);
            params.put("restore_all", false);
            String body = JSON.toJSONString(params);
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/restore_from_trash", body);
            success = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }
        return success;
    }

    public boolean deleteFromTrash(String[] targetItemTypedIds, ExceptionHandleCallBack callBack) {
        boolean result = false;

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("items", targetItemTypedIds);
            // With clear_trash false, only the listed items are removed from the trash, not the
            // whole trash.
            params.put("clear_trash", false);

            String body = JSON.toJSONString(params);
            NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/delete_from_trash", body);
            result = true;
        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return result;
    }

    public DataTypes.CommentItemBundle getComments(long itemId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The item id goes in the path; the URL ends with "?" and the parameter map is empty.
        String url = ServiceConfig.getApiUrl() + "/file/comments/" + itemId + "?";
        DataTypes.CommentItemBundle result = null;
        try {
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            result = JSON.parseObject(jsonStr, DataTypes.CommentItemBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return result;
    }

    public DataTypes.ContactsItemBundle searchGroupContacts(HashMap<String, Object> params, String searchString, boolean excludeInactive, int
            pageNumber, ExceptionHandleCallBack callBack) {
        // Searches groups only.
        return searchContactsWithFlags(params, searchString, false, false, true, excludeInactive, pageNumber, callBack);
    }

    public DataTypes.ContactsItemBundle getGroupContacts(Map<String, Object> params, boolean excludeInactive, ExceptionHandleCallBack callBack) {
        // Lists groups only.
        return fetchContacts(params, false, false, true, excludeInactive, callBack);
    }

    public DataTypes.PreUploadResponse getPreUploadInfo(long parentFolderId, long fileId, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("folder_id", parentFolderId);
            // A non-negative file id targets an existing file; a negative id leaves it out, so the
            // request asks to upload into the folder without naming an existing file.
            if (fileId >= 0) {
                params.put("target_file_id", fileId);
            }
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/file/presign_upload", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.PreUploadResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public DataTypes.SimpleResponse setLanguage(String language, String token, ExceptionHandleCallBack callBack) {

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("language", language);
            // TextUtils.isEmpty covers both null and "", so the device token is sent only when it
            // has text.
            if (!TextUtils.isEmpty(token)) {
                params.put("device_token", token);
            }
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/user/language_setting", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.SimpleResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public DataTypes.SimpleResponse preMoveItems(String[] itemIds, long targetFolderId, ExceptionHandleCallBack callBack) {

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("item_typed_ids", itemIds);
            params.put("target_folder_id", targetFolderId);

            // Sends the same ids and target as moveItems, but to the pre-move endpoint, and
            // returns its simple response.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/item/pre_move", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.SimpleResponse.class);

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public boolean isLoggedIn(Context context) {
        // With keep-login set, the in-memory token is overwritten from storage. After
        // clearSession, that stored value is "", so the method reports false.
        if (SettingProvider.isKeepLoginState(context)) {
            authToken = SettingProvider.getString(context, "Auth-Token");
        }
        // True only for a non-null, non-empty token; an empty string counts as logged out.
        return authToken != null && !"".equals(authToken);
    }


    public DataTypes.RefreshTokenBundle refreshAuthToken(ExceptionHandleCallBack callBack) {
        String url = ServiceConfig.getApiUrl() + "/user/refresh_auth_token";

        Map<String, Object> params = new HashMap<>();
        // Reads the refresh token stored by saveSession under the same key.
        params.put("refresh_token", SettingProvider.getString(context, "refresh_token"));

        try {
            String response = NetUtils.sendRequest(url, JSON.toJSONString(params));
            DataTypes.RefreshTokenBundle bundle = JSON.parseObject(response, DataTypes.RefreshTokenBundle.class);
            // The stored tokens are updated before the in-memory token, so both hold the new auth
            // token. A null reply is reported as a plain NetworkException and returns null.
            if (bundle != null) {
                SettingProvider.saveTokens(context, bundle);
                authToken = bundle.auth_token;
                return bundle;
            } else callBack.handleException(new NetworkException());
            return bundle;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.SharedLink getFileSharedLinkInfo(long fileId, ExceptionHandleCallBack callBack) {
        String url = ServiceConfig.getApiUrl() + "/file/share_info/" + fileId;

        try {
            // Sends no body. The reply wrapper is unwrapped to its share_link, and a null wrapper
            // throws and is reported as exception_parse_json.
            String response = NetUtils.sendRequest(url, null);
            DataTypes.ShareLinkResponse reponse = JSON.parseObject(response, DataTypes.ShareLinkResponse.class);
            return reponse.share_link;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.FolderItemBundle getBookmarks(ExceptionHandleCallBack callBack) {

        try {

            // The field list is appended to the URL itself rather than passed as a parameter,
            // producing the same comma-separated text joinFields would.
            StringBuilder baseUrlBuilder = new StringBuilder(ServiceConfig.getApiUrl() + "/bookmark/get_list?fields=");
            for (int i = 0; i < defaultFields.length; i++) {
                baseUrlBuilder.append(defaultFields[i]);
                if (i < defaultFields.length - 1) {
                    baseUrlBuilder.append(",");
                }
            }
            String json = NetUtils.getJSONString(baseUrlBuilder.toString(), authToken, (Map<String, Object>) null);
            DataTypes.FolderItemBundle bundle = JSON.parseObject(json, DataTypes.FolderItemBundle.class);
            // children_count is set from the number of items returned, since the reply is not
            // relied on for it.
            if (bundle != null && bundle.items != null) {
                bundle.children_count = bundle.items.size();
            }
            return bundle;

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.SharedLink getFolderShareInfo(long parentFolderId, ExceptionHandleCallBack callBack) {
        // Same lookup as getFileSharedLinkInfo but for a folder id; the reply is unwrapped to its
        // share_link in the same way.
        String base_url = ServiceConfig.getApiUrl() + "/folder/share_info/";
        String url = base_url + parentFolderId;

        try {
            String response = NetUtils.sendRequest(url, null);
            DataTypes.ShareLinkResponse reponse = JSON.parseObject(response, DataTypes.ShareLinkResponse.class);
            return reponse.share_link;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.FolderItemBundle getTrashList(ExceptionHandleCallBack callBack) {
        DataTypes.FolderItemBundle result = null;

        Map<String, Object> params = new HashMap<>();
        params.put("fields", joinFields(defaultFields));
        try {
            String url = ServiceConfig.getApiUrl() + "/item/trash_list";
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            // Only NetworkException is caught here, so a parse failure propagates. children_count
            // is set from the item count, as in getBookmarks.
            result = JSON.parseObject(jsonStr, DataTypes.FolderItemBundle.class);

            if (result != null && result.items != null) {
                result.children_count = result.items.size();
            }

        } catch (NetworkException e) {
            callBack.handleException(e);
        }

        return result;
    }

    public boolean markMessageRead(long message_id, ExceptionHandleCallBack callBack) {
        // Wraps the single id in a one-element array, because the mark-read endpoint takes a list
        // of message ids.
        long[] messages_ids = new long[1];
        messages_ids[0] = message_id;
        Map<String, Object> params = new HashMap<>();
        params.put("messages", messages_ids);
        String body = JSON.toJSONString(params);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/message/mark_read", body);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            return simpleResponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;
    }

    public DataTypes.InviteLinkResponse getEnterpriseInviteLink(ExceptionHandleCallBack callBack) {
        try {
            String response = NetUtils.getJSONString(ServiceConfig.getApiUrl() + "/enterprise/get_invite_link", authToken, (Map<String, Object>) null);
            return JSON.parseObject(response, DataTypes.InviteLinkResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }


    public boolean deleteComment(long mCommentId, ExceptionHandleCallBack callBack) {
        try {
            // Any non-network failure, including a reply that parses to null, is reported as
            // NetExcep.unknown rather than exception_parse_json.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/comment/delete/" + mCommentId, null);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            return simpleResponse.success;

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.unknown));
        }
        return false;
    }

    public boolean deleteReviewComment(long mCommentId, ExceptionHandleCallBack callBack) {
        try {
            // As in deleteComment, non-network failures are reported as unknown. This targets the
            // review comment endpoint.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/review_comment/delete/" + mCommentId, null);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            return simpleResponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.unknown));
        }
        return false;

    }

    public boolean markAllMessagesRead(ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // Same endpoint as markMessageRead, but mark_all_read replaces the list of ids.
        params.put("mark_all_read", true);

        String body = JSON.toJSONString(params);
        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/message/mark_read", body);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            return simpleResponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;
    }

    public DataTypes.ReviewInfoComments getReviewComments(long bundleId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String url = ServiceConfig.getApiUrl() + "/review/comment_list/" + bundleId;
            // The id goes in the path and the parameter map is empty.
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(jsonStr, DataTypes.ReviewInfoComments.class);


        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;
    }

    public UserInfo getAccountInfo(ExceptionHandleCallBack callBack) {
        try {
            String json = NetUtils.getJSONString(ServiceConfig.getApiUrl() + "/user/account_info", authToken, (Map<String, Object>) null);
            UserInfo contactItem = JSON.parseObject(json, UserInfo.class);
            // A reply that parses to null returns null without calling the callback.
            if (contactItem != null) {
                return contactItem;
            }
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {

            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return null;

    }

    public DataTypes.DepartmentBundle getDepartmentsList(ExceptionHandleCallBack callBack) {
        try {
            // Sends no body and parses the reply as the department list.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/department/get_departments_list", null);
            return JSON.parseObject(response, DataTypes.DepartmentBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public boolean completeReview(long reviewId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String url = ServiceConfig.getApiUrl() + "/review/complete/" + reviewId;
            // Completion goes through getJSONString with an empty parameter map, not through
            // sendRequest. A null parse result throws and ends up as false.
            String jsonStr = NetUtils.getJSONString(url, authToken, params);
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(jsonStr, DataTypes.SimpleResponse.class);
            return simpleResponse.success;

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return false;
    }

    public DataTypes.CollabEnterpriseBundle getExternalEnterprises(ExceptionHandleCallBack exceptionHandleCallBack) {
        String url = ServiceConfig.getApiUrl() + "/enterprise/get_external_enterprises";
        try {
            // Sends the current token with no parameters and parses the list of external
            // enterprises.
            String json = NetUtils.getJSONString(url, authToken, (Map<String, Object>) null);
            return JSON.parseObject(json, DataTypes.CollabEnterpriseBundle.class);
        } catch (NetworkException e) {
            exceptionHandleCallBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionHandleCallBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public ItemInfo getFileInfo(long mFileId, ExceptionHandleCallBack callBack) {
        try {
            // Sends no body and parses the reply straight into an ItemInfo.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/file/info/" + mFileId, null);
            return JSON.parseObject(response, ItemInfo.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.UserMarkedListResponse getUserMarkedList(ExceptionHandleCallBack callBack) {
        try {
            String url = ServiceConfig.getApiUrl() + "/bookmark_user/get_list";
            // Sends the current token with no parameters and parses the list of bookmarked users.
            String json = NetUtils.getJSONString(url, authToken, (Map<String, Object>) null);
            return JSON.parseObject(json, DataTypes.UserMarkedListResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public Folder getFolderInfo(long mFolderId, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The folder id is sent twice, as a number in the path and as a string item_typed_id
            // in the body.
            params.put("item_typed_id", String.valueOf(mFolderId));
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/folder/info/" + mFolderId, JSON.toJSONString(params));
            return JSON.parseObject(response, Folder.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.CheckTwoStepResponse checkTwoStep(ExceptionHandleCallBack callBack) {
        try {
            // Sends the current token with no parameters and parses the two-step check reply.
            String json = NetUtils.getJSONString(ServiceConfig.getApiUrl() + "/user/check_two_step", authToken, (Map<String, Object>) null);
            return JSON.parseObject(json, DataTypes.CheckTwoStepResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.CollabInfo getCollabInfo(long collabId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String url = ServiceConfig.getApiUrl() + "/collab/get/" + collabId;
            String json = NetUtils.getJSONString(url, authToken, params);
            return JSON.parseObject(json, DataTypes.CollabInfo.class);
        } catch (NetworkException e) {
            // An action_validation_error returns null without calling the callback; other network
            // errors are reported.
            if (e.getExceptionType() == NetworkException.NetExcep.action_validation_error) {
                return null;
            }
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public boolean acceptCollab(long collabId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String url = ServiceConfig.getApiUrl() + "/collab/accept/" + collabId;
            String json = NetUtils.getJSONString(url, authToken, params);
            // A reply that parses to null throws here and is reported as exception_parse_json, and
            // the method returns false.
            return JSON.parseObject(json, DataTypes.SimpleResponse.class).success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }

        return false;
    }

    public DataTypes.UserDetailBundle getUserDetailDefault(long userId, ExceptionHandleCallBack callBack) {
        // Passes -1 as the folder id, which getUserDetail leaves out of the request.
        return getUserDetail(userId, -1, callBack);
    }

    public DataTypes.FileVersionBundle getFileVersions(long fileId, ExceptionHandleCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            String url = ServiceConfig.getApiUrl() + "/file/versions/" + fileId;
            String json = NetUtils.getJSONString(url, authToken, params);
            DataTypes.FileVersionBundle bundle = JSON.parseObject(json, DataTypes.FileVersionBundle.class);
            if (bundle != null) {
                // size is set from the length of file_versions; a null array throws and is
                // reported as exception_parse_json.
                bundle.size = bundle.file_versions.length;
                return bundle;
            }

        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public boolean deleteCollab(long collobId, ExceptionHandleCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // Wraps the single id in a one-element collab_ids array for the batch delete endpoint.
        params.put("collab_ids", new long[]{collobId});

        try {
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/collab/delete", JSON.toJSONString(params));
            DataTypes.SimpleResponse simpleResponse = JSON.parseObject(response, DataTypes.SimpleResponse.class);
            return simpleResponse.success;
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return false;
    }

    public DataTypes.DepartmentInfoBundle getDepartmentInfo(long departmentId, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The department id goes in the JSON body rather than in the path.
            params.put("department_id", departmentId);
            String body = JSON.toJSONString(params);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/department/info", body);
            return JSON.parseObject(response, DataTypes.DepartmentInfoBundle.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.SimpleResponse addBookmarkUser(long user_id, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", user_id);
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/bookmark_user/add", JSON.toJSONString(params));
            // Returns the parsed reply object itself, so the caller checks its success flag; null
            // means an error was reported.
            return JSON.parseObject(response, DataTypes.SimpleResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }

    public DataTypes.SimpleResponse removeBookmarkUser(long user_id, ExceptionHandleCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", user_id);
            // Mirrors addBookmarkUser against the delete endpoint and returns the same kind of
            // object or null.
            String response = NetUtils.sendRequest(ServiceConfig.getApiUrl() + "/bookmark_user/delete", JSON.toJSONString(params));
            return JSON.parseObject(response, DataTypes.SimpleResponse.class);
        } catch (NetworkException e) {
            callBack.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
        }
        return null;
    }
}
