/*
 * Picks one image through the system content picker, copies it into the cache directory, starts
 * ShopService with ACTION_ADD_PHOTO to upload it, and waits on EventBus for the matching result.
 * On success it returns the photo's url, id and type; on cancel, read failure or upload error it
 * finishes with the default canceled result.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solsalio.cardstore.bean.ShopPhoto;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择一张图片并上传到门店相册，返回 url、id、type
 */
public class ImageChooserActivity extends BaseActivity {

    /**
     * Request code used to match the picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private long mStoreid;
    private int mType;
    Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the upload starts, so the result event is received while the activity
        // lives; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Missing extras default to 0 and are passed to the upload unchanged.
        mStoreid = getIntent().getLongExtra(GalleryActivity.ARGS_STORE_ID, 0);
        mType = getIntent().getIntExtra(GalleryActivity.ARGS_GALLERY_TYPE, 0);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_PICK_IMAGE)
            return;
        // Cancel or an empty result ends the activity without setResult, so the caller sees the
        // default canceled result.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try {
            // The service is given only a file path, so the picked content is first copied to a
            // local file.
            File file = copyToCache(data.getData());
            loading = createLoadingDialog(this, "上传中...");
            loading.show();
            Intent upload = new Intent(this, ShopService.class);
            upload.setAction(ShopService.ACTION_ADD_PHOTO);
            upload.putExtra(ShopService.ARGS_STORE_ID, mStoreid);
            upload.putExtra(ShopService.ARGS_IMAGE_TYPE, mType);
            upload.putExtra(ShopService.ARGS_STORE_PHOTO, file.getAbsolutePath());
            startService(upload);
        } catch (IOException e) {
            Utils.toastMessage(this, "图片读取失败");
            finish();
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        // The timestamp gives each upload its own file name in the cache directory.
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        // Copies in 4 KB chunks until read reports the end of the stream.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
        return file;
    }

    /**
     * EventBus calls this on the main thread for every posted EventRet; only ACTION_ADD_PHOTO
     * events are handled.
     */
    public void onEventMainThread(Events.EventRet<?> event) {
        if (event != null && event.action.equals(ShopService.ACTION_ADD_PHOTO)) {
            if (loading != null)
                loading.dismiss();
            if (event.isSuccessful && event.retVal.Val != null) {
                // Val is cast to ShopPhoto; its Url, Id and Type become the result extras url, id
                // and type.
                ShopPhoto photo = (ShopPhoto) event.retVal.Val;
                Intent result = new Intent();
                result.putExtra("url", photo.Url);
                result.putExtra("id", photo.Id);
                result.putExtra("type", photo.Type);
                setResult(RESULT_OK, result);
            } else {
                Utils.toastMessage(this, event.getMessage());
            }
            // Finishes in both branches, so the activity never waits for a second event.
            finish();
        }
    }
}
