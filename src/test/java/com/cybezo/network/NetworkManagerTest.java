/*
 * Calls NetworkManager directly against the stub server in the TestCloud rule. Every reported
 * NetworkException is collected in errors through the record callback, so each test can assert
 * exactly which errors were raised, if any. The tests cover refusing a wrong password, creating a
 * folder and round-tripping binary bytes through upload and download, and renewing a token the
 * server has expired. They also cover failing once the refresh token is unknown, and paging
 * through contact search.
 */
package com.cybezo.network;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Folder;
import com.cybezo.model.item.JSONItem;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.serverconfig.ServiceConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The client's network layer against the stub server: sign-in, listing, folders, upload and
 * download, and the refresh of an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;
    private NetworkManager manager;
    private final List<NetworkException> errors = new ArrayList<>();
    /**
     * A method reference that adds each exception to errors; passing it to every call keeps
     * failures recorded instead of lost.
     */
    private final ExceptionHandleCallBack record = errors::add;

    @Before
    public void setUp() throws Exception {
        manager = NetworkManager.initInstance(app);
    }

    private List<String> names(long folderId) {
        // Fetches the first 100 items of type all from offset 0. A null bundle, which a failed
        // call returns, gives an empty list, so a missing name shows up as a failed contains
        // check.
        DataTypes.FolderItemBundle bundle = manager.getFolderItems(folderId, "all", 0, 100, record);
        List<String> names = new ArrayList<>();
        if (bundle != null)
            for (JSONItem item : bundle.items) names.add(item.name);
        return names;
    }

    @Test
    public void logsInWithTheRightPasswordOnlyAndListsTheRoot() {
        assertFalse(manager.login("alice@acme.test", "wrong", record));
        // The error is removed so that the isEmpty check below covers only the successful sign-in
        // and listing.
        assertEquals(NetworkException.NetExcep.invalid_login_info, errors.remove(0).getExceptionType());

        assertTrue(manager.login("alice@acme.test", "alice123", record));
        assertTrue(names(0).contains("Docs"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void createsAFolderAndUploadsAndDownloadsTheSameBytes() throws Exception {
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        DataTypes.FolderCreate create = new DataTypes.FolderCreate();
        create.name = "Reports";
        Folder folder = manager.createFolder(create, record);
        assertTrue(names(0).contains("Reports"));

        // A zero byte, 0xff and a newline check that the body passes through upload and download
        // unchanged as binary.
        byte[] data = {0, 1, 2, (byte) 0xff, '\n', 'x'};
        // The folder id goes both into the pre-upload request and onto the returned upload URL as
        // a folder_id query parameter.
        String url = manager.getPreUploadInfo(folder.id, -1, record).upload_url + "?folder_id=" + folder.id;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "q1.bin", RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, data)).build();
        JSONItem file = JSON.parseObject(NetUtils.postBodyAsString(url, NetworkManager.getToken(), body), JSONItem.class);
        assertEquals(Collections.singletonList("q1.bin"), names(folder.id));

        String download = ServiceConfig.getDownloadUrlPrefix() + "/" + file.id;
        // The download address is the configured prefix, a slash and the new file's id, and the
        // returned bytes must match exactly.
        assertArrayEquals(data, NetUtils.sendRequest(download, NetworkManager.getToken(), false).body().bytes());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void refreshesAnExpiredTokenAndGivesUpWhenTheRefreshIsRejected() {
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        String expired = NetworkManager.getToken();
        // After the server expires the token, the listing still succeeds and the stored token
        // changes, so the renewal happened inside the call.
        cloud.server.expireToken("alice@acme.test");
        assertTrue(names(0).contains("Docs"));
        assertNotEquals(expired, NetworkManager.getToken());
        assertTrue(errors.isEmpty());

        // A rejected refresh ends in the expired-token error after the bounded retries.
        cloud.server.expireToken("alice@acme.test");
        // Overwriting the stored refresh token makes the server refuse the renewal.
        SettingProvider.putString(app, "refresh_token", "unknown");
        assertNull(manager.getFolderItems(0, "all", 0, 100, record));
        assertEquals(NetworkException.NetExcep.auth_token_expired, errors.get(0).getExceptionType());
    }

    @Test
    public void contactSearchReachesItsSecondPage() {
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        assertFalse(manager.searchContacts(null, "", false, 1, record).contacts.isEmpty());
        // Page 1 holds contacts and page 2 comes back empty, so the search stops at the end of the
        // stub's list.
        assertTrue(manager.searchContacts(null, "", false, 2, record).contacts.isEmpty());
        assertTrue(errors.isEmpty());
    }
}
