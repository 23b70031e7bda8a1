/*
 * Shows one contact's details inside a ContactDetailFragment and offers a save button in the
 * toolbar. onCreate reads the contact and an optional folder id from the launching intent, passes
 * both to the fragment and registers this activity as its data listener, so the page and loading
 * views switch as loading succeeds or finds nothing. The save button first tries to load the
 * contact's avatar, then hands the bitmap, or null, to shareContact.
 */
package com.cybezo.contacts.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public class ContactDetailActivity extends BaseActivity implements ContactDetailFragment.DataLoadedListener {
    public Contact contact;
    protected ContactDetailFragment fragment;
    protected long folderId = -1;

    /**
     * The new Handler posts to the looper of the thread that calls this method, half a second
     * later. It dismisses any progress dialog, then passes the name, phone, login, the company
     * name from the stored settings contact and the bitmap to insertContact. A false result shows
     * an error toast.
     */
    protected void shareContact(final Bitmap bitmap) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MessageBoxFactory.dismissProgressDialog();
                if (!ThirdPartyRedirect.insertContact(ContactDetailActivity.this, contact.getName(), contact.getPhone(),
                        contact.getLogin(), SettingProvider.getContact(ContactDetailActivity.this).getCompany_name(), null, bitmap))
                    showToast(getString(R.string.save_failed), ToastType.error);

            }
        }, 500);
    }


    @Override
    public void onDataLoaded() {
        // The null checks keep this harmless when the current layout lacks either view.
        View page = findViewById(R.id.page);
        if (page != null)
            page.setVisibility(View.VISIBLE);
        View loading = findViewById(R.id.loading);
        if (loading != null)
            loading.setVisibility(View.GONE);
    }

    @Override
    public void onDataUpdated() {
    }

    /**
     * onCreate calls this before placing the fragment, so any layout used here must contain
     * R.id.conent.
     */
    protected void initLayout() {
        setContentView(R.layout.main_contactlist);
    }

    @Override
    public void onDataNotFound() {
        // The reverse of onDataLoaded: a contact that is not found leaves the loading view showing
        // and the page hidden.
        View page = findViewById(R.id.page);
        if (page != null)
            page.setVisibility(View.GONE);
        View loading = findViewById(R.id.loading);
        if (loading != null)
            loading.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean isCustomToolbar() {
        // Installs a titled toolbar with a save button, and the method returns true.
        ActionBarHelperNew.setTitleWithButton(this, getString(R.string.contact_detail), getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = contact.getProfile_pic_key();
                // A null or empty avatar key skips image loading. Otherwise the avatar is
                // requested as a square at the thumb dimension, and both the success and the
                // failure callbacks end in shareContact, so a save is always attempted.
                if (key != null && !"".equals(key)) {
                    ImageLoaderHelper.getInstance(ContactDetailActivity.this).loadAvatar(key, contact.getId()
                            , new ImageSize((int) (getResources().getDimension(R.dimen.page_item_thumb_size)),
                                    (int) getResources().getDimension(R.dimen.page_item_thumb_size)), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    shareContact(loadedImage);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    shareContact((Bitmap) null);
                                }
                            }
                    );
                } else {
                    shareContact((Bitmap) null);
                }
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        contact = (Contact) getIntent().getSerializableExtra("contact");
        if (getIntent().hasExtra("FolderID")) {
            // Without a "FolderID" extra, folderId keeps its initial -1.
            folderId = getIntent().getLongExtra("FolderID", -1);
        }
        // The fragment is built only when none exists yet, and the folder id is stored in its
        // arguments as a boxed Long.
        if (fragment == null) {
            fragment = new ContactDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("contact", contact);
            args.putSerializable("FolderID", folderId);
            fragment.setArguments(args);
            fragment.setDataLoadedListener(this);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is already in the container instead of stacking
        // another on top.
        ft.replace(R.id.conent, fragment);
        ft.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int itemId = item.getItemId();
        // The home button closes this activity, and any other item goes to the base class.
        if (itemId == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
