/*
 * Offers a three-choice dialog (camera, gallery, cancel) and runs the picture flow that follows
 * through a host Activity set with setActivity. A click dismisses the dialog, makes a fresh
 * timestamped path and starts the camera or the gallery. Results come back through
 * setActivityResult, which checks the file size, decodes a downscaled copy, applies the EXIF
 * rotation and stores it in MyApplication before starting ZoomActivity. When ZoomActivity answers
 * with result code 88, the cropped bitmap is read back from MyApplication and handed, with the
 * path, to the ReturnBitmapPath listener. Each path reported that way is kept so deletePicture can
 * remove the files later.
 */
package com.galrotro.happy_freight_car.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选择照片或是拍照的DIALOG
 */

public class PictureDialog extends AlertDialog implements View.OnClickListener, PreferenceManager.OnActivityResultListener {
    private LinearLayout ly_cancel, ly_camera, ly_picture;

    /**
     * Must be set before any click, since every launch and the gallery query go through it; it is
     * also the context for decoding and toasts.
     */
    private Activity mActivity;
    /**
     * Collects path each time a crop result (code 88) arrives; deletePicture walks this list.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();
    /**
     * Notified only when result code 88 arrives; when null the crop result is still recorded in
     * imgPaths but reported to no one.
     */
    private ReturnBitmapPath listener;
    public interface ReturnBitmapPath {
        public void returnBitmapPath(String path, Bitmap bitmap);
    }

    /**
     * Request codes for startActivityForResult. ZoomActivity is also started with request code 0,
     * the same as TAKE_PICTURE; the two are told apart by result code, since ZoomActivity answers
     * 88 while the camera branch only runs on RESULT_OK.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP_PICTURE = 2;
    /**
     * Output file for the camera and the path reported with the crop result; replaced on every
     * camera or gallery click.
     */
    private String path;
    /**
     * Never read; the scaling in decodeFile uses its own 400 limit.
     */
    int zoomSize = 700;

    public PictureDialog(Context context) {
        super(context);

    }

    protected PictureDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PictureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 生成拍照或选图所用的图片路径
     */
    public void initImgPath() {
            // The millisecond timestamp gives each call a different file name unless two calls
            // fall in the same millisecond, so a new photo does not replace one already recorded
            // in imgPaths.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HappyFrientCar" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choose_picture);
        initView();
    }

    private void initView() {
        ly_camera = (LinearLayout) findViewById(R.id.ly_camera);
        ly_picture = (LinearLayout) findViewById(R.id.ly_picture);
        ly_cancel = (LinearLayout) findViewById(R.id.ly_cancel);
        ly_camera.setOnClickListener(this);
        ly_picture.setOnClickListener(this);
        ly_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == ly_camera) {
            // Dismissing first takes the dialog off screen before the other activity opens.
            dismiss();
            // path must be set before intentCamera, which builds the output Uri from it; new
            // File(null) would throw.
            initImgPath();
            intentCamera();
        } else if (v == ly_picture) {
            dismiss();
            initImgPath();
            intentPicture();
        } else if (v == ly_cancel) {
            dismiss();
        }
    }

    /**
     * 调用系统相机拍照,照片保存到path
     */
    private void intentCamera() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra("return-data", true);
        // The camera writes the full-size image to this file, and the TAKE_PICTURE handling later
        // reads it by path rather than from the returned Intent.
        Uri imageUri = Uri.fromFile(new File(path));
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(cameraintent, TAKE_PICTURE);
    }

    /**
     * 调用系统相册
     */
    private void intentPicture() {
        // ACTION_PICK on the MediaStore images URI returns a content Uri, which setActivityResult
        // turns back into a file path with getAbsoluteImagePath.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
        );
        mActivity.startActivityForResult(intent, CHOOSE_PICTURE);
    }

    /**
     * 裁剪系统相机或是相册拿到的路径
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 300x300 result, requests it inside the returned
        // Intent's extras, and uses request code CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX, outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

        mActivity.startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * 将SD卡内的图片按2的幂缩小后转换成DRAWABLE,宽高缩到不再都不小于800为止
     *
     * @param f 图片文件
     * @return 图片的DRAWABLE,文件不存在或不能解码时为null
     */
    private Drawable decodeFile(File f) {
        Drawable image_display = null;
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Find the correct scale value. It should be the power of 2.
            int REQUIRED_SIZE = 400;
            // Example: for a 3000x2000 image, scale 1 gives halves of 1500x1000, both at least
            // 400, so scale becomes 2; 750x500 also passes, so scale becomes 4; at 4 the width
            // half is 375, below 400, so the loop stops and the decode comes out near 750x500. An
            // image whose halves are already under 400 keeps scale 1.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize shrinks each side by this factor during decoding, so the full-size
            // pixels are never held in memory.
            o2.inSampleSize = scale;
            // A second stream is opened because the first was used up by the bounds pass.
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            // setImageBitmap wraps the bitmap in a BitmapDrawable, which is what lets
            // setActivityResult cast the result back to BitmapDrawable.
            ImageView iv = new ImageView(mActivity);
            iv.setImageBitmap(bitmap);
            // A null bitmap means the file could not be decoded. A missing file throws
            // FileNotFoundException, an IOException, so that case also ends with null.
            image_display = bitmap == null ? null : iv.getDrawable();
        } catch (IOException e) {

        }
        return image_display;
    }

    /**
     * 这里不处理结果,结果由setActivityResult处理
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    /**
     * Results reach this class only here, because this dialog's onActivityResult handles nothing;
     * the host activity's request code, result code and Intent must be passed through unchanged.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 88 is what ZoomActivity sets after a crop is confirmed, whatever the request
        // code; it stores the cropped bitmap in MyApplication just before.
        if (resultCode == 88) {
            imgPaths.add(path);
            if (listener != null){
                listener.returnBitmapPath(path, ((MyApplication) mActivity.getApplication()).getCropResultBitmap());
            }
        }
        // RESULT_OK is -1, so a result of 88 never also enters this switch.
        if (resultCode == Activity.RESULT_OK) {
            Drawable d ;
            int degree ;
            Intent i;
            switch (requestCode) {

                case TAKE_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                    }

                    // length is in bytes, and integer division by 1024 gives KiB. For example,
                    // 5,121,024 bytes gives 5001 and is rejected, while 5,120,000 bytes gives
                    // exactly 5000 and passes.
                    File f1 = new File(path);
                    if (5000 < f1.length() / 1024) {
                        Helper.showToast(mActivity, "图片不能大于5M");
                    } else {
                        d = decodeFile(f1);
                        if (d == null) {
                            Helper.showToast(mActivity, "图片读取失败");
                            break;
                        }
                        // The rotation is read from the original file's EXIF data, because a
                        // decoded Bitmap carries no EXIF tags.
                        degree = readPictureDegree(path);
                        System.out.println("请求拍照旋转："+degree);
                        // Rotating by 90 or 270 swaps the sides, so 750x500 becomes 500x750. The
                        // result goes to MyApplication because ZoomActivity reads its drawable
                        // from there.
                        d = new BitmapDrawable(rotateBitmap(degree, ((BitmapDrawable) d).getBitmap()));
                        ((MyApplication) mActivity.getApplication()).setCropDrawable(d);
                        i = new Intent(mActivity, ZoomActivity.class);
                        // ZoomActivity's answer comes back through setActivityResult with result
                        // code 88.
                        mActivity.startActivityForResult(i, 0);
                    }
                    break;
                case CHOOSE_PICTURE:
                    if (data != null) {
                        Uri u = data.getData();
                        // Null means the MediaStore query found no file path for the picked Uri.
                        // Each getAbsoluteImagePath call in this branch runs the query again.
                        if (getAbsoluteImagePath(u) == null) {
                            Helper.showToast(mActivity, "图片读取失败");
                            break;
                        }
                        File ff = new File(getAbsoluteImagePath(u));
                        System.out.println("请求 图片大小："+ff.length());
                        if(5000 < ff.length()/1024){
                            Helper.showToast(mActivity, "图片不能大于5M");
                        }else{
                        d = decodeFile(ff);
                        if (d == null) {
                            Helper.showToast(mActivity, "图片读取失败");
                            break;
                        }
                        degree = readPictureDegree(getAbsoluteImagePath(u));
                        System.out.println("请求相册旋转："+degree);
                        d = new BitmapDrawable(rotateBitmap(degree, ((BitmapDrawable)d).getBitmap()));
                        ((MyApplication) mActivity.getApplication()).setCropDrawable(d);

                        i = new Intent(mActivity, ZoomActivity.class);
                        mActivity.startActivityForResult(i, 0);
                        }
                    }
                    break;

            }
        }
    }
    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return角度
     */
    public static int readPictureDegree(String path) {
        // Orientations other than the three rotations, including flips, and any read failure all
        // give 0.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /**
     * 将图片按照某个角度进行旋转
     * @param angle 旋转角度
     * @param bitmap 需要旋转的图片
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(int angle , Bitmap bitmap) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // The true passed to createBitmap turns on filtering for the transformed copy.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    public static boolean savePic(Bitmap b, String filePath) {
        File f = new File(filePath);

        File directory = f.getParentFile();
        // A directory that cannot be created is only logged; opening the stream then throws
        // FileNotFoundException and the method returns false.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.d("WTM", "文件夹不存在不能用！");
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            if (fos != null) {
                // Quality 100 keeps the most detail but gives the largest files. If the stream
                // cannot be opened or written, false is returned.
                boolean saved = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                return saved;
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return false;
    }

    public ReturnBitmapPath getListener() {
        return listener;
    }

    public void setListener(ReturnBitmapPath listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 传入用来启动相机、相册和裁剪界面的Activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Deletes each file recorded by a crop result, skipping empty entries and files that no longer
     * exist; the list itself is left as it is.
     */
    public void deletePicture() {
        for (int i = 0; i < imgPaths.size(); i++) {
            if (!TextUtils.isEmpty(imgPaths.get(i))) {
                File compressFile = new File(imgPaths.get(i));
                if (compressFile.exists()) {
                    compressFile.delete();
                }
            }
        }
    }
    protected String getAbsoluteImagePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle. A null cursor, no row or a
        // row with no DATA value gives null.
        Cursor cursor = mActivity.managedQuery(uri, projection, null, null,
                null);
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        // column, and nothing here catches it.
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }


}
