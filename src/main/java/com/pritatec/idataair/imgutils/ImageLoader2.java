package com.pritatec.idataair.imgutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 异步加载本地图片（单例），带内存缓存
 */
public class ImageLoader2 {

    /**
     * Order in which waiting loads are taken: LIFO serves the most recent request first, so the
     * rows just scrolled into view load before the ones scrolled past.
     */
    public enum Type {
        LIFO
    }

    private static ImageLoader2 mInstance;

    private LruCache<String, Bitmap> mLruCache;
    private LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader2(int threadCount, Type type) {
        // 缓存占可用内存的1/8
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Runnable task = mTaskQueue.takeLast();
                            task.run();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The instance made by the first call; later calls get it whatever they pass. */
    public static ImageLoader2 getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader2.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader2(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    public static ImageLoader2 getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /**
     * Shows the local image at path in imageView once it is decoded, scaled down to the view's
     * size. The view is tagged with path, so a recycled view shows only its latest request. A file
     * that does not decode (a video, for example) leaves the view as it is. Only local paths are
     * loaded; every caller passes isFromNet false. May be called from any thread.
     */
    public void loadImage(final String path, final ImageView imageView, boolean isFromNet, Context context) {
        imageView.setTag(path);
        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            refreshBitmap(path, imageView, bm);
            return;
        }
        mTaskQueue.add(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(imageView.getTag())) {
                    return;
                }
                Bitmap bm = mLruCache.get(path);
                if (bm == null) {
                    ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
                    bm = decodeSampledBitmapFromPath(path, imageSize.width, imageSize.height);
                    if (bm == null) {
                        return;
                    }
                    mLruCache.put(path, bm);
                }
                refreshBitmap(path, imageView, bm);
            }
        });
    }

    private void refreshBitmap(final String path, final ImageView imageView, final Bitmap bm) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bm);
                }
            }
        });
    }

    private Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
