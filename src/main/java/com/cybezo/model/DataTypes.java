/*
 * Nested classes, so callers name them as DataTypes members; most hold only public fields. A few
 * add helpers that derive values: flattening the department tree, merging enterprises and users
 * into one list, converting file versions and items, building link addresses through joinUrl, and
 * moving link settings between SharedLink and ShareAction. The enums at the end name transfer
 * states, preview kinds, preview statuses and file types.
 */
package com.cybezo.model;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.model.access.Access;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.user.UserDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request and response bodies of the server API. Public fields carry the JSON keys as they are
 * sent, so fastjson maps them directly.
 */
public class DataTypes {

    public static class SimpleResponse implements Serializable {
        public boolean success;
    }

    public static class BaseUrl implements Serializable {
        public boolean success;
        public String base_api_url;
        public String base_login_url;
    }

    public static class LoginResponse implements Serializable {
        public boolean success;
        public String auth_token;
        public String refresh_token;
        public UserInfo user;
    }

    public static class RefreshTokenBundle implements Serializable {
        public String auth_token;
        public String refresh_token;
        /**
         * expires_at is kept as the text it arrives as; nothing here parses it.
         */
        public String expires_at;
    }

    public static class CheckTwoStepResponse implements Serializable {
        public boolean two_step_verification;
    }

    public static class DemoAccountBundle implements Serializable {
        public User user;
    }

    public static class RegisterDeviceBundle implements Serializable {
    }

    public static class UserDetailBundle implements Serializable {
        public boolean success;
        public UserDetail user;
    }

    public static class UserMarkedListResponse implements Serializable {
        public boolean success;
        public ArrayList<Contact> users;
    }

    public static class ContactsItemBundle implements Serializable {
        public ArrayList<Contact> contacts;
        /**
         * page_number and page_count place this page among all pages of the listing.
         */
        public int contacts_count;
        public ArrayList<Department> departments;
        public ArrayList<Group> groups;
        public int page_number;
        public int page_count;
    }

    public static class GroupMemberListBundle implements Serializable {
        public ArrayList<GroupContact> users;
    }

    /**
     * departments is the root of the tree; each node holds its children.
     */
    public static class DepartmentBundle implements Serializable {
        /**
         * The whole tree sits in this one field; getDepartmentList flattens it.
         */
        public Department departments;

        /**
         * The root followed by every descendant, parents before their children.
         */
        public ArrayList<Department> getDepartmentList() {
            ArrayList<Department> list = new ArrayList<>();
            // A missing root yields an empty list, not null.
            if (departments != null) {
                list.add(departments);
                // A breadth-first walk in which the list itself serves as the queue: i keeps
                // reading as children are appended, so each level follows the one above it.
                // Example: root A with children B and C, where B has child D, gives A, B, C, D.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getChildren() != null) {
                        list.addAll(list.get(i).getChildren());
                    }
                }
            }
            return list;
        }
    }

    public static class DepartmentContactsBundle implements Serializable {
        public boolean success;
        public ArrayList<Contact> users;
        public boolean has_more;
    }

    public static class DepartmentInfoBundle implements Serializable {
        public boolean success;
        public Department department;
    }

    /**
     * invite_link carries the link's unique_name and due_time (seconds), as a shared link does.
     */
    public static class InviteLinkResponse implements Serializable {
        public boolean success;
        public SharedLink invite_link;

        public String getInviteLink(String baseUrl) {
            // invite_link must be present. Example: base "h" and unique_name "abc" give
            // "h/invite/abc", and a base of "h/" gives the same.
            return joinUrl(baseUrl, "invite/" + invite_link.unique_name);
        }
    }

    public static class MaterialInfo implements Serializable {
        public String material_version;
        public String material_url;
        public String launch_url;
        // Local time of the last save, written by SettingProvider.saveMaterialInfo.
        public long latestUpdate;
    }

    public static class Enterprise implements Serializable {
        public long id;
        public String name;
    }

    /**
     * A party outside the user's enterprise who shares folders: another enterprise, or a personal
     * user when enterprise is null.
     */
    public static class ExternalCoactor implements Serializable {
        public Enterprise enterprise;
        public Contact user;

        /**
         * A public no-argument constructor lets the JSON mapper create instances.
         */
        public ExternalCoactor() {
        }

        /**
         * Used by getList, which fills exactly one of the two fields for each entry.
         */
        ExternalCoactor(Enterprise enterprise, Contact user) {
            this.enterprise = enterprise;
            this.user = user;
        }

        public String getName() {
            // The enterprise name wins when both are set; the result is null when neither is set.
            return enterprise != null ? enterprise.name : (user != null ? user.getName() : null);
        }

        @Override
        public boolean equals(Object o) {
            // Any other type, null included, is unequal.
            if (!(o instanceof ExternalCoactor)) {
                return false;
            }
            ExternalCoactor other = (ExternalCoactor) o;
            // If either side has an enterprise, both must have one and the ids must match; users
            // are compared only when neither side has an enterprise. Example: enterprise 7 equals
            // enterprise 7 but never a user entry, even one whose id is 7.
            if (enterprise != null || other.enterprise != null) {
                return enterprise != null && other.enterprise != null && enterprise.id == other.enterprise.id;
            }
            // Two entries with neither a user nor an enterprise are never equal, not even an entry
            // to itself.
            return user != null && other.user != null && user.getId() == other.user.getId();
        }
    }

    public static class CollabEnterpriseBundle implements Serializable {
        public boolean success;
        public ArrayList<Enterprise> enterprises;
        public ArrayList<Contact> users;

        /**
         * The enterprises first, then the personal users.
         */
        public List<ExternalCoactor> getList() {
            List<ExternalCoactor> list = new ArrayList<>();
            // A missing array just adds nothing, so both arrays null give an empty list.
            if (enterprises != null) {
                for (Enterprise enterprise : enterprises) {
                    list.add(new ExternalCoactor(enterprise, null));
                }
            }
            if (users != null) {
                for (Contact user : users) {
                    list.add(new ExternalCoactor(null, user));
                }
            }
            return list;
        }
    }

    // ---------------- items ----------------

    public static class BaseItems implements Serializable {
        public int children_count;
        public ArrayList<JSONItem> items;

        /**
         * Each JSONItem goes through convertItem, so the list holds whatever BaseItem that
         * produces; a null items list gives an empty list.
         */
        public ArrayList<BaseItem> getItems() {
            ArrayList<BaseItem> list = new ArrayList<>();
            if (items != null) {
                for (JSONItem item : items) {
                    list.add(item.convertItem());
                }
            }
            return list;
        }
    }

    /**
     * One page of a folder listing; the flags describe the listed folder itself.
     */
    public static class FolderItemBundle extends BaseItems {
        public boolean is_invited_collab_folder;
        public boolean is_owned_collab_folder;
        public boolean is_external_collab_folder;
    }

    public static class FolderChildren implements Serializable {
    }

    /**
     * An item as the server returns it after an update, with the request's result.
     */
    public static class ItemBundle extends JSONItem {
        public boolean success;
    }

    public static class ItemMoveResponse implements Serializable {
        public boolean success;
        public ArrayList<JSONItem> files_and_folders;
    }

    /**
     * The new folder's name and the id of the folder it is created in.
     */
    public static class FolderCreate implements Serializable {
        public String name;
        public long parent_id;
    }

    public static class SearchResultBundle implements Serializable {
        public SearchItem[] items;
        public int page_number;
        public int page_count;
    }

    public static class PreUploadResponse implements Serializable {
        public String upload_url;
    }

    public static class FileVersion implements Serializable {
        public long id;
        public long file_id;
        public String file_version_key;
        public String name;
        public long size;
        public long modified_at;
        public User updater;
        public String remark;

        /**
         * The FileItem takes file_id and not this version's own id, so it names the file;
         * file_version_key tells the versions apart, and the type is fixed to "file". The updater
         * and remark are not carried over.
         */
        public FileItem convertItem() {
            FileItem item = new FileItem();
            item.setId(file_id);
            item.setName(name);
            item.setSize(size);
            item.setModified_at(modified_at);
            item.setFile_version_key(file_version_key);
            item.setType("file");
            return item;
        }
    }

    public static class FileVersionBundle implements Serializable {
        public FileVersion[] file_versions;
        public int size;
    }

    public static class Representation implements Serializable {
        public String kind;
        public String status;
        public boolean has_2048;

        /**
         * Builds an entry for a preview that could not be made, with has_2048 left false.
         */
        public static Representation newFaultRepresentation(String kind) {
            Representation representation = new Representation();
            representation.kind = kind;
            // status holds the constant's name as text, the same form a parsed status string has.
            representation.status = Repertation_Status.generating_failed.name();
            return representation;
        }

        public static Representation newSuccessRepresentation(String kind, boolean has2048) {
            Representation representation = new Representation();
            representation.kind = kind;
            representation.status = Repertation_Status.generated.name();
            // has_2048 is set only here; an entry built by newFaultRepresentation keeps false.
            representation.has_2048 = has2048;
            return representation;
        }
    }

    // ---------------- comments and reviews ----------------

    public static class CommentItemBundle implements Serializable {
        public Review[] comments;
        public int comment_count;
        // Whether the file lies in a collaboration folder, so comments may mention collaborators.
        public boolean is_collab_file;

        public boolean isCollaberFile() {
            return is_collab_file;
        }

        public static boolean isVoice(Review review) {
            // A null review counts as not a voice comment.
            return review != null && review.is_voice;
        }
    }

    public static class ReviewInfoComments implements Serializable {
        public Review[] review_comments;
        public int review_comment_count;
    }

    /**
     * The mention receivers left out because they cannot see the item.
     */
    public static class CreateReviewResponse implements Serializable {
        public String content;
        public ArrayList<User> filtered_out_message_receivers;
        public ArrayList<Group> filtered_out_message_groups;

        public boolean hasAccessException() {
            // && binds tighter than ||, so this is true when either list is non-empty; for
            // example, no receivers and one group gives true.
            return filtered_out_message_receivers != null && !filtered_out_message_receivers.isEmpty()
                    || filtered_out_message_groups != null && !filtered_out_message_groups.isEmpty();
        }
    }

    public static class ReviewInfoBundle implements Serializable {
        public long id;
        public String name;
        // Seconds; 0 means no due date.
        public long due_time;
        public Contact inviter;
        public Contact[] reviewers;
        public ArrayList<JSONItem> items;
        public boolean is_complete;
        public boolean is_expired;

        @Override
        public ReviewInfoBundle clone() {
            // A shallow copy: the new bundle shares the inviter, the reviewers array and the items
            // list with this one, so changes to those objects show in both.
            ReviewInfoBundle clone = new ReviewInfoBundle();
            clone.id = id;
            clone.name = name;
            clone.due_time = due_time;
            clone.inviter = inviter;
            clone.reviewers = reviewers;
            clone.items = items;
            clone.is_complete = is_complete;
            clone.is_expired = is_expired;
            return clone;
        }
    }

    public static class ReviewResponse implements Serializable {
        public boolean success;
    }

    /**
     * A new review: files as "file_<id>", reviewer ids, and an optional name and remark.
     */
    public static class SendReviewAction implements Serializable {
        public String name;
        public String description;
        public ArrayList<String> item_typed_ids;
        public ArrayList<Long> reviewers;
    }

    // ---------------- sharing ----------------

    /**
     * due_time is seconds as text, or "never_expire"; access is "public" or "company".
     */
    public static class SharedLink implements Serializable {
        public long id;
        public String unique_name;
        public String customized_page_title;
        public JSONItem item;
        public String access;
        public boolean disable_download;
        public String due_time;
        public boolean password_protected;
        public long created_at;
        public int view_count;
        public int download_count_total;
        public boolean has_access_already;
        // Set locally: the failure that stands in for the link, or the code sent with its requests.
        public String share_link_verification_code;
        /**
         * False until setExpired is called; nothing here sets it back.
         */
        private boolean expired;

        public String getUrl(String baseUrl) {
            // Example: base "h" and unique_name "abc" give "h/s/abc".
            return joinUrl(baseUrl, "s/" + unique_name);
        }

        public boolean isExpired() {
            return expired;
        }

        public void setExpired() {
            expired = true;
        }

        /**
         * Applies an action's access, download flag, due time and password flag to this link; the
         * password text itself is not stored.
         */
        public void updateByAction(ShareAction action) {
            access = Access.value(action.access);
            // Any positive flag counts as disabled; 0 or a negative value allows downloads.
            disable_download = action.disable_download > 0;
            // the action holds a day ("yyyy-MM-dd") or never_expire, the link epoch seconds or null
            due_time = action.due_time == null || "never_expire".equals(action.due_time) ? null
                    : String.valueOf(com.cybezo.utils.Utils.parseDate(action.due_time) / 1000);
            password_protected = action.password_protected;
        }
    }

    /**
     * The settings sent when a link is created or changed.
     */
    public static class ShareAction implements Serializable {
        /**
         * A new action starts with open access, no download limit and no due time.
         */
        public Access access = Access.open;
        public int disable_download;
        public String due_time;
        public String password;
        public boolean password_protected;

        /**
         * Builds the action that reproduces a link's current settings.
         */
        public static ShareAction Instanceof(SharedLink link) {
            ShareAction action = new ShareAction();
            // Only an exact "company" becomes company; "public", null or any other text becomes
            // open.
            action.access = Access.company.name().equals(link.access) ? Access.company : Access.open;
            // The link's boolean becomes the numeric flag the action carries, 1 or 0.
            action.disable_download = link.disable_download ? 1 : 0;
            // A missing or non-numeric due time becomes never_expire. Otherwise the seconds are
            // turned into milliseconds and formatted as a day in the device's default zone; for
            // example, "86400" becomes 86400000 milliseconds, one day after the epoch.
            action.due_time = link.due_time == null || !TextUtils.isDigitsOnly(link.due_time) ? "never_expire"
                    : new org.joda.time.DateTime(Long.parseLong(link.due_time) * 1000L).toString("yyyy-MM-dd");
            // The password stays null, since the link holds only whether a password is set.
            action.password_protected = link.password_protected;
            return action;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ShareAction)) {
                return false;
            }
            ShareAction other = (ShareAction) o;
            // Every field the action carries takes part, the password included; TextUtils.equals
            // treats two nulls as equal.
            return access == other.access && disable_download == other.disable_download
                    && TextUtils.equals(due_time, other.due_time) && TextUtils.equals(password, other.password)
                    && password_protected == other.password_protected;
        }
    }

    public static class ShareResopnse implements Serializable {
        public boolean success;
        public long id;
        public String unique_name;
        public String customized_page_title;

        public String getShareUrl(String host) {
            // Same form as SharedLink.getUrl, built from the reply's unique_name.
            return joinUrl(host, "s/" + unique_name);
        }
    }

    public static class ShareLinkResponse implements Serializable {
        public SharedLink share_link;
    }

    public static class GetShareLinksResponse implements Serializable {
        public SharedLink[] share_links;
        public int share_links_count;
    }

    // ---------------- collaboration ----------------

    public static class CollabInfo implements Serializable {
        public long id;
        // 0 pending, 1 accepted, 2 refused
        public int accepted;
        public JSONItem item;
        public String owner_enterprise_name;
        public long owner_enterprise_id;
        public long user_enterprise_id;
    }

    public static class CollaberEditer implements Serializable {
        public long collab_id;
        public String role;
    }

    public static class FolderInsideCollaberBundle implements Serializable {
        public boolean success;
        public int invited_successed_count;
        // Names of the invitees who were collaborators already.
        public ArrayList<String> accepted_collaborated_list;
    }

    /**
     * The collaborators of a folder. After an invitation by email, existed_collab_users_info holds
     * the invitees who were collaborators already.
     */
    public static class FolderCollaberBundle implements Serializable {
        public ArrayList<Collaber> collab_users_info;
        public ArrayList<Collaber> existed_collab_users_info;

        public Collaber getCollaberOwner() {
            if (collab_users_info != null) {
                for (Collaber collaber : collab_users_info) {
                    // The first entry whose final_role equals the owner constant's name is
                    // returned; null when there is none or the list is missing.
                    if (CollaberRole.owner.name().equals(collaber.final_role)) {
                        return collaber;
                    }
                }
            }
            return null;
        }

        /**
         * The entry the server marks as the signed-in user.
         */
        public Collaber getCurrentUserCollaber(Context context) {
            if (collab_users_info != null) {
                for (Collaber collaber : collab_users_info) {
                    // The first flagged entry wins; null when no entry is flagged.
                    if (collaber.current_user) {
                        return collaber;
                    }
                }
            }
            return null;
        }

        /**
         * An inside contact is a user, group or department of the owner's enterprise.
         */
        public boolean isInsideContact(Collaber collaber) {
            Collaber owner = getCollaberOwner();
            // False when either side is missing, since without an owner there is no enterprise to
            // compare against.
            return collaber != null && owner != null && collaber.getEnterprise_id() == owner.getEnterprise_id();
        }

        public boolean hasExistInInsideCollaber(long enterpriseId) {
            return hasExisted(enterpriseId, true);
        }

        public boolean hasExistInOutsideCollaber(long enterpriseId) {
            return hasExisted(enterpriseId, false);
        }

        private boolean hasExisted(long enterpriseId, boolean inside) {
            // With no list of existing collaborators, both questions answer false.
            if (existed_collab_users_info != null) {
                for (Collaber collaber : existed_collab_users_info) {
                    // The id comparison is matched against inside, so one loop serves both
                    // questions, and entries without a user are skipped. Example: existing users
                    // of enterprises 3 and 5; asking inside for 3 finds the first, and asking
                    // outside for 3 finds the second.
                    if (collaber.user != null && (collaber.user.getEnterprise_id() == enterpriseId) == inside) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Whether the collaborator invited under this email works in the owner's enterprise.
         */
        public boolean isInsideCollaber(String email, Collaber owner) {
            // The owner is passed in rather than looked up with getCollaberOwner, and it must
            // carry a user for the check to run.
            if (collab_users_info != null && email != null && owner != null && owner.user != null) {
                for (Collaber collaber : collab_users_info) {
                    // Logins are matched ignoring case and the first match decides; no match gives
                    // false.
                    if (collaber.user != null && email.equalsIgnoreCase(collaber.user.getLogin())) {
                        return collaber.user.getEnterprise_id() == owner.user.getEnterprise_id();
                    }
                }
            }
            return false;
        }
    }

    // ---------------- messages ----------------

    public static class MessageBundle implements Serializable {
        /**
         * Starts empty, so a bundle built without data has an empty list.
         */
        public ArrayList<Message> messages = new ArrayList<>();

        public static MessageBundle readJson(String json) throws JSONException {
            MessageBundle bundle = new MessageBundle();
            // A missing messages key gives an empty bundle instead of an error, while malformed
            // JSON or an entry that is not an object still throws JSONException.
            JSONArray array = new JSONObject(json).optJSONArray("messages");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is built by Message.createMessage, in the order of the array.
                    bundle.messages.add(Message.createMessage(array.getJSONObject(i)));
                }
            }
            return bundle;
        }
    }

    // ---------------- enums ----------------

    public enum Transport_State {
        upload_waitting, upload_ready, uploading, upload_success, upload_fault,
        download_waitting, download_ready, downloading, download_success, download_fault,
        generating, generated
    }

    public enum Representation_Kind {
        image, image_128, image_1024, image_2048, pdf
    }

    public enum Repertation_Status {
        /**
         * Representation stores its status as one of these constant names.
         */
        generated, generating, generating_failed, file_not_in_final_storage
    }

    /**
     * Item kinds for icons: folder kinds, then lower-case file extensions.
     */
    public enum FileTypes {
        others, folder, collab_folder, external_collab_folder, shared_folder, department_folder,
        cad, dwg, dwf, dxf,
        jpeg, jpg, gif, png, bmp, aix, ico, JPG, PNG, tiff, svg, eps, ps, ai, tif, psd,
        ppt, pptx, odp, doc, docx, rtf, odt, xls, xlsx, ods, csv, tsv, pdf, mdf,
        html, htm, xhtml, jsp, asp,
        avi, mp4, rm, rmvb, mov, m4v, m2ts, m2v, qtx, wmv, mkv, vob, f4v, video, flv, ogg, swf, mpg, qt, mpeg, mts, dat,
        acc, wav, wma, mp3, ape, m4a, amr, aif, aifc, maiff, au, flac, ra, ram,
        rar, zip, gz, uue, tar, jar,
        txt, xml, plist, properties, scala, sass, sql, as, as3, asm, bat, c, cc, cmake, cpp, cs, csh, css, cxx,
        diff, groovy, h, haml, hh, java, js, less, m, make, md, mdown, markdown, ml, mm, pl, sml, vi, vim,
        xsl, xslt, xsd, sh, rb, py, erb, scm, php, yaml, script,
        ydoc, yxls, vsd, vsdx, vdw, vsdm, mpp, rvt, rfa
    }

    static String joinUrl(String base, String path) {
        // Adds exactly one slash between the parts unless base already ends with one. A path that
        // starts with a slash is not trimmed, and base must not be null.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
