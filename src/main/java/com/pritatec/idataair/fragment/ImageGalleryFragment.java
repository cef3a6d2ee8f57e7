/*
 * Displays one image in a zoomable PhotoView through Glide, taking it from a server path, a
 * MediaStore content URI or a local file path depending on urlType and the file id. onCreate reads
 * mf and urlType back from the arguments and initialises the Universal Image Loader singleton with
 * defaults. The static helpers decode a local file at a size fitted to an ImageView and turn it
 * upright using its EXIF orientation.
 */
package com.pritatec.idataair.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.imgutils.ImageSizeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one MyFile in a PhotoView. setImage must be called before onCreateView, which reads mf and
 * urlType. setImage keeps both in the arguments too, which a fragment recreated by the system
 * gets back.
 */
public class ImageGalleryFragment extends Fragment {
    private int urlType;
    private MyFile mf;
    private PhotoView photoView;

    public ImageGalleryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs setImage to have run first: without it getArguments() is null and this line
        // throws.
        mf = (MyFile) getArguments().getSerializable("mf");
        urlType = getArguments().getInt("urlType");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
    }

    public void setImage(MyFile mf,int urlType){
        this.mf = mf;
        this.urlType = urlType;
        Bundle args = new Bundle();
        args.putSerializable("mf", mf);
        args.putInt("urlType", urlType);
        setArguments(args);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img_gallery_item, container, false);
        photoView = (PhotoView) view.findViewById(R.id.id_photoView);
        final DisplayImageOptions options  = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();
        // urlType 1 loads the server image at MyConstants.DISK_URL plus the file's url. Otherwise,
        // a digits-only id on Android 10 or later goes through MediaStore, and anything else loads
        // from the file path.
        if(urlType == 1){
            //加载服务器图片
            Glide.with(getActivity())
                    .load(MyConstants.DISK_URL + mf.getUrl())
                    .placeholder(R.drawable.default_pic)
                    .into(photoView);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TextUtils.isDigitsOnly(mf.getId())){
            // This URI string is the same as MediaStore.Images.Media.EXTERNAL_CONTENT_URI, with
            // the _ID appended. Files listed by path (their id is the path) load from the path.
            Uri uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), mf.getId()+"");
            Glide.with(getActivity())
                    .load(uri)
                    .placeholder(R.drawable.default_pic)
                    .into(photoView);
        }else {
            //加载本地图片
            Glide.with(getActivity())
                    .load(mf.getUrl())
                    .placeholder(R.drawable.default_pic)
                    .into(photoView);
        }
        return view;
    }

    /**
     * @param imgpath 图片地址
     * @param imageVie 显示图片的 ImageView
     * @return Bitmap
     */
    public static Bitmap getLoacalBitmap(String imgpath,ImageView imageVie) {
        //防止OOM，对图片压缩，计算imageview的大小，按比例压缩
        ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageVie);
        int width = imageSize.width;
        int height = imageSize.height;
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the image bounds into opts, so the sample size can be
            // chosen without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgpath, opts);
            // BitmapFactory decodes at 1/inSampleSize of each dimension, so a value of 4 turns a
            // 4000x3000 file into 1000x750.
            opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, width, height);
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(imgpath,opts);
            //根据图片的路径，获取需要翻转的角度
            int angle = readPictureDegree(imgpath);
            // The bitmap is rotated only when EXIF gives 90, 180 or 270; 0 keeps the decoded
            // bitmap.
            if(Math.abs(angle) > 0){
                bmp = rotaingImageView(angle, bmp);
            }
        } catch (Exception e) {
            // Any exception is printed and bmp is returned as it stands: null if decoding failed,
            // or unrotated if the rotation threw.
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Returns a new bitmap rotated by angle, with filtering on, sized to the rotated bounds; e.g.
     * 90 turns 400x300 into 300x400, and the input bitmap is left unchanged.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Maps the EXIF orientation to an angle: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180 and
     * 270. Any other value, including mirrored orientations, or a file that cannot be read gives
     * 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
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
}
