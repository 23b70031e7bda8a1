/*
 * Static helpers that hand data to other apps or system screens: link sharing through the Tencent
 * SDK objects, SMS, email, dialing, camera capture, contact insertion, clipboard and app settings.
 * The four share methods follow one path: they load a thumbnail (a file-type icon from
 * ImageLoaderHelper or the bundled icon.jpg asset), pass it through scaleBitmap, and draw it onto
 * white with withColorBackground or withColorBackgroundSized. The result is then attached to the
 * request, or saved under the image cache dir with its path put in the bundle. captureImage leaves
 * its new URI in the static captureUri for the caller to read later. Most intent launchers catch
 * failures and only log them or show a toast.
 */
package com.cybezo.baseutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.item.BaseItem;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 第三方应用跳转
 */
public class ThirdPartyRedirect {

    /**
     * 背景包装
     *
     * @param color  背景色
     * @param bitmap 要包装的Icon
     * @return
     */
    public static Bitmap withColorBackground(int color, Bitmap bitmap) {
        // Builds a fixed 60x60 bitmap in the source's config, fills it with the colour, then draws
        // the icon unscaled at the top-left corner. A larger icon is clipped and a smaller one
        // leaves coloured margin on the right and bottom. A null bitmap throws on getConfig.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The result is a new bitmap owned by the caller; shareItemToWeChat recycles it right
        // after sending.
        Bitmap result = Bitmap.createBitmap(60, 60, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawRect(0, 0, 60, 60, paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }


    /**
     * 带大小的背景包装
     *
     * @param color  背景色
     * @param bitmap 要包装的Icon
     * @param width  图片宽度
     * @param height 图片高度
     * @return
     */
    public static Bitmap withColorBackgroundSized(int color, Bitmap bitmap, int width, int height) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The output takes the requested width and height with the icon drawn at the origin; both
        // link-share callers pass 160x160 to match their scaleBitmap target.
        Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawRect(0, 0, 60, 60, paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
        Bitmap result = null;
        // A null input returns null without scaling, so a failed icon load or asset decode hands
        // null on to the background helpers.
        if (bitmap != null) {
            int before = bitmap.getWidth() > destWidth ? destWidth : bitmap.getWidth();
            int after = bitmap.getHeight() > destHeight ? destHeight : bitmap.getHeight();
            if (before > after) {
                result = Bitmap.createScaledBitmap(bitmap, destWidth, (int) (((float) (destHeight / after)) * destHeight), true);
            } else {
                result = Bitmap.createScaledBitmap(bitmap, destWidth, (int) (((float) (destWidth / before)) * destHeight), true);
            }
        }
        return result;

    }

    /**
     * Builds a request tag from the prefix plus the current epoch millis, e.g. prefix "img" at
     * 1234 ms gives "img1234"; a null prefix yields just the digits. Two calls in the same
     * millisecond give the same tag.
     */
    private static String appendTimestamp(String perfix) {
        if (perfix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return perfix + System.currentTimeMillis();
    }

    /**
     * 分享一条链接到微信
     *
     * @param iwxapi      微信SDK
     * @param url         链接
     * @param description 描述
     * @param item        链接指向的item
     */
    public static void shareItemToWeChat(Context context, IWXAPI iwxapi, String url, String description, BaseItem item) {
        // A message is only built when iwxapi.a() returns true; otherwise the
        // tips_to_install_wechat toast is shown and nothing is sent.
        if (iwxapi.a()) {
            // The icon size comes from the page_item_thumb_size_big dimension, truncated from
            // float pixels to int.
            int icon_size = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size_big);
            // getFileIcon may give null when no icon is loaded; scaleBitmap passes that null
            // through and withColorBackground would then throw.
            Bitmap thumb = ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(item), icon_size, icon_size);

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.a = url;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.b = description;
            msg.c = item.getName();

            // Scaled toward 60x60 and then flattened onto a 60x60 white canvas, the fixed size
            // withColorBackground always produces.
            Bitmap sizedBitmap = scaleBitmap(thumb, 60, 60);
            Bitmap wrapBitmap = withColorBackground(Color.WHITE, sizedBitmap);
            msg.a(wrapBitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Each request gets a fresh "img" plus timestamp tag.
            req.a = appendTimestamp("img");
            req.b = msg;
            req.c = 0;
            iwxapi.a(req);
            // The wrapped copy is recycled as soon as the send call returns; thumb and sizedBitmap
            // are not recycled here.
            wrapBitmap.recycle();
        } else {
            MessageBoxFactory.showInfoToast(context, context.getString(R.string.tips_to_install_wechat));
        }
    }

    /**
     * 分享一条链接到微信
     *
     * @param iwxapi      微信SDK
     * @param url         链接
     * @param name        标题
     * @param description 描述
     */
    public static void shareLinkToWeChat(Context context, IWXAPI iwxapi, String url, String name, String description) {
        if (iwxapi.a()) {
            try {
                // The thumbnail is decoded from icon.jpg, located through AssetUtils; if opening
                // the asset fails, the catch below logs it and nothing is sent, with no toast
                // shown.
                Bitmap thumb = BitmapFactory.decodeStream(context.getAssets().open(AssetUtils.getAssetPath(context, "icon.jpg")));
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.a = url;
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.b = description;
                msg.c = name;

                // Link shares use a 160x160 thumbnail, larger than the 60x60 used for item shares.
                Bitmap sizedBitmap = scaleBitmap(thumb, 160, 160);
                Bitmap wrapBitmap = withColorBackgroundSized(Color.WHITE, sizedBitmap, 160, 160);
                msg.a(wrapBitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.a = appendTimestamp("img");
                req.b = msg;
                req.c = 0;
                iwxapi.a(req);
                wrapBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            MessageBoxFactory.showInfoToast(context, context.getString(R.string.tips_to_install_wechat));
        }
    }

    /**
     * 分享给QQ好友
     */
    public static void shareItemToQq(Context context, Tencent mTencent, String url, String name, BaseItem item, IUiListener listener) {

        // There is no install check on this path; any exception from loading, saving or sending is
        // caught and only logged, and if it happens before the send the listener is never handed
        // to mTencent.
        Bundle params = new Bundle();
        try {
            int icon_size = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size_big);
            Bitmap thumb = ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(item), icon_size, icon_size);
            Bitmap sizedBitmap = scaleBitmap(thumb, 60, 60);
            Bitmap wrapBitmap = withColorBackground(Color.WHITE, sizedBitmap);
            // The file is named by the item's id, so sharing the same item again overwrites the
            // same cached image.
            String localFileName = CybezoFileCache.getImageCacheDir() + "/" + item.getId();

            // imageLocalUrl is only set when saveBitmap reports success; otherwise the request
            // goes out without an image path.
            if (Utils.saveBitmap(localFileName, wrapBitmap)) {
                params.putString("imageLocalUrl", localFileName);
            }
            // Bundle keys are fixed strings; title and summary come from the name argument and the
            // item's name, and cflag reuses the target URL.
            params.putInt("req_type", 1);
            params.putString("title", name);
            params.putString("targetUrl", url);
            params.putString("summary", item.getName());
            params.putString("appName", context.getString(R.string.app_name));
            params.putString("cflag", url);
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException, which the catch swallows.
            mTencent.a((Activity) context, params, listener);
            // Both the loaded icon and the wrapped copy are recycled once the request has been
            // handed over; sizedBitmap is not recycled here.
            thumb.recycle();
            wrapBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享给QQ好友
     */
    public static void shareLinkToQq(Context context, Tencent mTencent, String url, String title, String description, IUiListener listener) {

        Bundle params = new Bundle();
        try {
            // The logo is decoded from icon.jpg on each call; a failed open throws and is caught
            // and logged below.
            Bitmap thumb = BitmapFactory.decodeStream(context.getAssets().open(AssetUtils.getAssetPath(context, "icon.jpg")));
            Bitmap sizedBitmap = scaleBitmap(thumb, 160, 160);
            Bitmap wrapBitmap = withColorBackgroundSized(Color.WHITE, sizedBitmap, 160, 160);
            // The file name is fixed, so every link share rewrites the same cached logo image.
            String localFileName = CybezoFileCache.getImageCacheDir() + "/cybezo_share_logo.jpg";

            if (Utils.saveBitmap(localFileName, wrapBitmap)) {
                params.putString("imageLocalUrl", localFileName);
            }
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putString("summary", description);
            params.putString("appName", context.getResources().getString(R.string.app_name));//必填字段
            params.putString("cflag", url);
            mTencent.a((Activity) context, params, listener);
            thumb.recycle();
            wrapBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 短信发送
     *
     * @param context 当前Activity
     * @param phoneNo 需要发送的目标电话号码
     */
    public static void sendSms(Context context, String phoneNo) {
        try {
            // The number is appended unencoded to an smsto: URI; the empty sms_body extra opens
            // the composer with no prefilled text.
            Uri smsToUri = Uri.parse("smsto:" + phoneNo);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", "");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including no app handling ACTION_SENDTO, is logged and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    /**
     * 短信发送
     *
     * @param context 当前Activity
     * @param phoneNo 需要发送的目标电话号码
     */
    public static void sendSmsWithBody(Context context, String phoneNo, String body) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + phoneNo);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            // Same as sendSms except the composer is prefilled with body.
            intent.putExtra("sms_body", body);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * email发送
     *
     * @param context 当前Activity
     * @param email   需要发送的目标email号
     */
    public static void sendEmail(Context context, String email, String title, String content) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: data URI limits the choice to email apps; subject and
            // text come from title and content.
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MessageBoxFactory.showToastOfType(context, context.getString(R.string.exception_no_email_app), ToastType.error);
        }
    }

    /**
     * Holds the MediaStore URI from the most recent captureImage call; the caller reads it when
     * the result for its request code arrives, and a second capture before then replaces it.
     */
    public static Uri captureUri = null;

    public static void captureImage(BaseFragment fragment, int requestCode) {
        ContentValues values = new ContentValues();
        // An empty row is inserted first so there is a content URI to pass as EXTRA_OUTPUT, which
        // makes the camera app write the full-size image there.
        captureUri = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Started through the fragment so the result is delivered to that fragment with
        // requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static boolean insertContact(Context context, String fullName, String telephone, String email, String company, String title, Bitmap picture) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            // The name is also passed as the plain NAME extra, besides the structured name row
            // built below.
            intent.putExtra(ContactsContract.Intents.Insert.NAME, fullName);

            // Each non-empty field becomes one ContentValues row tagged by MIMETYPE, and the whole
            // list goes in as Insert.DATA so the contact editor opens prefilled; null or empty
            // name, phone, company and email are skipped.
            ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
            if (fullName != null && !fullName.equals("")) {
                ContentValues name = new ContentValues();
                name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fullName);
                contactData.add(name);
            }
            //手机
            if (telephone != null && !telephone.equals("")) {
                ContentValues phone = new ContentValues();
                phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telephone);
                phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                contactData.add(phone);
            }
            //公司
            if (company != null && !company.equals("")) {
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                cv.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
                cv.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                contactData.add(cv);
            }
            //邮件
            if (email != null && !email.equals("")) {
                ContentValues mail = new ContentValues();
                mail.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                mail.put(ContactsContract.CommonDataKinds.Email.DATA, email);
                mail.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                contactData.add(mail);
            }
            //QQ
            if (!"".equals(title)) {
                ContentValues IM = new ContentValues();
                IM.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                IM.put(ContactsContract.CommonDataKinds.Im.DATA, title);
                IM.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
                contactData.add(IM);
            }

            if (picture != null) {
                ContentValues IM = new ContentValues();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The photo is stored as PNG bytes; PNG is lossless, so the quality value of 100
                // has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] ImageDate = baos.toByteArray();

                IM.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                IM.put(ContactsContract.CommonDataKinds.Photo.PHOTO, ImageDate);
                contactData.add(IM);

            }


            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
            context.startActivity(intent);
            // true only means the editor activity was started, not that a contact was saved; any
            // exception yields false.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 拨打电话，跳转到拨号界面
     *
     * @param phoneNo 需要拨打的目标电话号码
     */
    public static void dialPhone(Context context, String phoneNo) {
        Pattern pattern = Pattern.compile("\\d+?");
        // matches() requires the whole string to be digits, so "12345" opens the dialer while
        // "+12345" or "123-45" shows the phone_number_not_correct toast; a null phoneNo throws.
        boolean isPhone = pattern.matcher(phoneNo).matches();
        if (isPhone) {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
            context.startActivity(intent);
        } else {
            MessageBoxFactory.showInfoToast(context, context.getString(R.string.phone_number_not_correct));
        }
    }

    /**
     * 撰写email,跳转到发送界面
     *
     * @param context 当前Activity
     * @param email   需要发送的目标email号
     */
    public static void composeEmail(Context context, String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            // Same as sendEmail but with no subject and empty text, leaving the user to write the
            // message.
            intent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MessageBoxFactory.showToastOfType(context, context.getString(R.string.exception_no_email_app), ToastType.error);
        }
    }

    /**
     * 复制文本到剪贴板
     *
     * @param context 当前Activity
     * @param text    需要复制的文本
     */
    public static void copyToClipboard(Context context, String text) {
        // From Honeycomb (API 11) on, the ClipData API is used with a fixed "label"; older
        // releases fall back to the text ClipboardManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * 打开app的详细设置界面
     *
     * @param context
     * @param packageName
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Builds a package: URI from parts, e.g. packageName com.example.app gives
        // package:com.example.app, which selects that app's details page.
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }
}
