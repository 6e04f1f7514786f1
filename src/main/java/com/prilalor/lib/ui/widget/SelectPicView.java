/*
 * Shows a bottom dialog that lets the user pick a picture from the gallery or take one with the
 * camera. Whichever image comes back is sent to the system crop activity, and the cropped 320x320
 * bitmap is handed to the registered ClickPic callback. Every step is launched with
 * startActivityForResult on the host activity, so that activity must forward its onActivityResult
 * calls here. The camera branch writes to a file built from the static directory and file name,
 * and onActivityResult rebuilds that same path to read the photo back.
 */
package com.prilalor.lib.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.prilalor.lib.R;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;

import java.io.File;

public class SelectPicView {
    /* 头像文件 */
    private static String IMAGES_DIR = "prilalor/images";
    /**
     * Both the directory and the file name are static, so the setters below change them for every
     * SelectPicView in the process, not just this one.
     */
    private static String IMAGE_FILE_NAME = "modifyImage.jpg";
    /* 请求识别码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * The three codes tag the gallery, camera and crop results so onActivityResult can route each
     * one; the host activity's own request codes share this space.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Must be set before a crop result arrives, since getImageToView calls it without a null
     * check.
     */
    private ClickPic clickPic;
    private Activity activity;
    private SetHeadPortraitDialogView setHeadPortraitDialogView;

    public SelectPicView(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置路径
     *
     * @param imagesPath
     */
    public void setImagesPath(String imagesPath) {
        // The path is relative to the external storage root; showPic and onActivityResult both
        // append it there.
        IMAGES_DIR = imagesPath;
    }

    /**
     * 设置文件名称
     *
     * @param imagesName
     */
    public void setImagesName(String imagesName) {
        IMAGE_FILE_NAME = imagesName;
    }

    public void setClickPic(ClickPic clickPic) {
        this.clickPic = clickPic;
    }

    public void showPic() {

        // A new dialog is built on each call, and the listener below closes over this instance.
        setHeadPortraitDialogView = new SetHeadPortraitDialogView(activity);
        setHeadPortraitDialogView.show();
        setHeadPortraitDialogView.setCanceledOnTouchOutside(true);
        setHeadPortraitDialogView
                .setClicklistener(new SetHeadPortraitDialogView.ClickListenerInterface() {

                    @Override
                    public void doConfirm(String operationType) {
                        // Only "album" and "photograph" launch anything; any other value just
                        // dismisses the dialog.
                        if (operationType.equals("album")) {
                            Intent intentFromGallery = new Intent();
                            intentFromGallery.setType("image/*");
                            intentFromGallery
                                    .setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(intentFromGallery,
                                    IMAGE_REQUEST_CODE);
                        } else if (operationType.equals("photograph")) {
                            Intent intentFromCapture = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            // Without an SD card, no EXTRA_OUTPUT is set, and the camera result is
                            // later answered with a toast instead of a crop.
                            if (Utils.hasSdcard()) {
                                String strPath = Environment
                                        .getExternalStorageDirectory()
                                        .getPath() + File.separator + IMAGES_DIR;
                                // The directory has to exist before the camera app can write the
                                // output file into it.
                                StringUtils.mkFile(strPath);
                                intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(strPath,
                                                IMAGE_FILE_NAME)));
                            }
                            activity.startActivityForResult(intentFromCapture,
                                    CAMERA_REQUEST_CODE);
                        }
                        setHeadPortraitDialogView.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        setHeadPortraitDialogView.dismiss();
                    }
                });
        // Gravity and animation go on the window after show(), so the dialog slides in at the
        // bottom of the screen.
        setHeadPortraitDialogView.getWindow().setGravity(Gravity.BOTTOM);
        // 设置弹出动画
        setHeadPortraitDialogView.getWindow().setWindowAnimations(R.style.add_address_animstyle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only cancellation is filtered out; any other result code falls through to the switch.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery returns a content URI in data, which is passed straight to the crop
                // step.
                startPhotoZoom(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                if (Utils.hasSdcard()) {
                    // Must match the path built in showPic, or the crop step opens a file the
                    // camera never wrote.
                    String strPath = Environment.getExternalStorageDirectory()
                            .getPath() + File.separator + IMAGES_DIR + File.separator + IMAGE_FILE_NAME;
                    File tempFile = new File(strPath);
                    startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(activity, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }

                break;
            case RESULT_REQUEST_CODE:
                // A crop result with no Intent is ignored, so the callback is not invoked.
                if (data != null) {
                    getImageToView(data);
                }
                break;
        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true 是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // The aspect ratio of 1:1 and the 320x320 output size make a square image; return-data
        // asks for the bitmap inside the result extras rather than a file.
        intent.putExtra("return-data", true);
        // 裁剪结果通过 onActivityResult 返回
        activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Reads the bitmap under the "data" key that return-data produces; if the extras are
            // missing, the callback is skipped.
            Bitmap photo = extras.getParcelable("data");
            clickPic.getPic(photo);
        }
    }

    public interface ClickPic {
        void getPic(Bitmap bitmap);
    }

}
