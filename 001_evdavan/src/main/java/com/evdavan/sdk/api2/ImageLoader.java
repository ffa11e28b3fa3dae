/*
 * Loads head images from URLs into a shared cache, shows them in ImageViews, and saves downloaded
 * images to files. Each display method reads the cache entry for the URL. It either sets that
 * bitmap at once or, when the entry is missing or too old, starts a LoadImageTask. The task
 * fetches and decodes the bytes off the UI thread and caches them with a timestamp, then on the UI
 * thread updates a view, an adapter or the current account. The loadingUrls set, shared by every
 * caller of the single instance, gains a URL just before its task starts and loses it when that
 * task finishes, so one URL is not fetched twice at once.
 */
package com.evdavan.sdk.api2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.cache.StorageUtils;
import com.evdavan.sdk.datacache.CacheKeys;
import com.evdavan.sdk.datacache.CacheManager;
import com.evdavan.sdk.datacache.CacheManager.CacheType;
import com.evdavan.sdk.util.BitmapUtils;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class ImageLoader {

    private Context context;
    /**
     * URLs with a LoadImageTask in flight. A second call for such a URL starts nothing, so only
     * the first call's view or adapter receives that task's result.
     */
    private Set<String> loadingUrls = new HashSet<String>(20);
    /**
     * Saved files are named by the time of saving to the second, so two saves to one path within
     * the same second get the same name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    private ImageLoader(Context context) {
        // Only the application context is kept, so the singleton holds no Activity; contexts
        // passed to later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    // 优先显示缓存中的图片，没有缓存时异步加载
    public final void display(ImageView view, String url) {
        if (!TextUtils.isEmpty(url) && view != null) {
            BitmapWrapper wrapper = CacheManager.getCache(CacheType.TYPE_HEAD).get(CacheKeys.HEAD_IMAGE, url);
            // A cached bitmap is shown however old it is; only displayWithAdapter and
            // displayHourly check its age.
            if (wrapper != null) {
                view.setImageBitmap(BitmapUtils.prepare(context, wrapper.getBitmap()));
            } else {
                if (!loadingUrls.contains(url)) {
                    loadingUrls.add(url);
                    new LoadImageTask(view, url).start();
                }
            }
        }
    }

    // 缓存超过7天时重新加载，加载完成后刷新适配器
    public final void displayWithAdapter(ImageView view, String url, BaseAdapter adapter) {
        if (!TextUtils.isEmpty(url) && view != null) {
            BitmapWrapper wrapper = CacheManager.getCache(CacheType.TYPE_HEAD).get(CacheKeys.HEAD_IMAGE, url);
            long now = System.currentTimeMillis();
            // An entry written eight days ago is 691,200,000 ms old, above WEEK_IN_MILLIS of
            // 604,800,000, so it is fetched again; meanwhile the old bitmap is not set and the
            // view keeps whatever it shows.
            if (wrapper == null || now - wrapper.getLastUpdateTime() > DateUtils.WEEK_IN_MILLIS) {
                if (!loadingUrls.contains(url)) {
                    loadingUrls.add(url);
                    // On success the task only calls notifyDataSetChanged and never sets this view
                    // itself, leaving the view to the adapter's rebinding.
                    new LoadImageTask(view, url, adapter).start();
                }
            } else {
                view.setImageBitmap(BitmapUtils.prepare(context, wrapper.getBitmap()));
            }
        }
    }
    
    // 保存图片到本地
    public final void saveImage(String url, String path) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            // With no connection the save is dropped without a message.
            if (NetworkStatus.getInstance(context).isConnected()) {
                // Uses execute() rather than start(), so from Honeycomb on saves run one after
                // another on AsyncTask's serial executor.
                new SaveImageTask(url, path).execute();
            }
        }
    }

    // 预加载到单例缓存中
    public final void preload(ImageView view, String url) {
        if (!TextUtils.isEmpty(url) && view != null) {
            BitmapWrapper wrapper = CacheManager.getCache(CacheType.TYPE_HEAD).get(CacheKeys.HEAD_IMAGE, url);
            if (wrapper != null) {
                view.setImageBitmap(BitmapUtils.prepare(context, wrapper.getBitmap()));
            } else {
                if (!loadingUrls.contains(url)) {
                    loadingUrls.add(url);
                    // A miss here starts a task with no view; on success it calls
                    // notifyAccountUpdated with the current account instead of setting an image.
                    new LoadImageTask(url).start();
                }
            }
        }
    }

    // 缓存超过1小时时重新加载
    public final void displayHourly(ImageView view, String url) {
        if (!TextUtils.isEmpty(url) && view != null) {
            BitmapWrapper wrapper = CacheManager.getCache(CacheType.TYPE_HEAD).get(CacheKeys.HEAD_IMAGE, url);
            long now = System.currentTimeMillis();
            // With a one-hour limit, an entry cached two hours ago is 7,200,000 ms old, above
            // HOUR_IN_MILLIS of 3,600,000, and is fetched again; the task then sets this view
            // itself.
            if (wrapper == null || now - wrapper.getLastUpdateTime() > DateUtils.HOUR_IN_MILLIS) {
                if (!loadingUrls.contains(url)) {
                    loadingUrls.add(url);
                    new LoadImageTask(view, url).start();
                }
            } else {
                view.setImageBitmap(BitmapUtils.prepare(context, wrapper.getBitmap()));
            }
        }
    }

    // 保存图片临时任务
    private final class SaveImageTask extends AsyncTask<Object, Object, Integer> {

        private String url;
        private String path;

        public SaveImageTask(String url, String path) {
            this.url = url;
            this.path = path;
        }

        /**
         * Returns 1 whenever bytes came back and 0 for null or empty bytes; onPostExecute maps
         * these to the two toasts.
         */
        private Integer saveInBackground() {
            ApiClient client = new ApiClient(context);
            byte[] bytes = client.fetchBytes(url);
            if (bytes != null && bytes.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                StorageUtils.createDirectory(path);
                // The file name is appended to path with no separator, so path must end with one
                // for the file to land inside that directory.
                BitmapUtils.save(bitmap, path + dateFormat.format(new Date()) + ".jpg");
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return saveInBackground();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 0:
                    ToastUtil.show(context, "保存图片失败！");
                    break;
                case 1:
                    ToastUtil.show(context, "保存图片到" + path);
                    break;
            }
        }
    }
    
    // 加载图片临时任务
    private final class LoadImageTask extends AsyncTask<Object, Object, Bitmap> {

        private ImageView view;
        private String url;
        private BaseAdapter adapter;
        private boolean fromUrlOnly;

        public LoadImageTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        public LoadImageTask(ImageView view, String url, BaseAdapter adapter) {
            this.view = view;
            this.url = url;
            this.adapter = adapter;
        }

        public LoadImageTask(String url) {
            this.fromUrlOnly = true;
            this.url = url;
        }

        /**
         * From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor lets
         * several images download in parallel.
         */
        public final void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap bitmap = null;

            ApiClient client = new ApiClient(context);
            byte[] bytes = client.fetchBytes(url);

            if (bytes != null && bytes.length != 0) {
                // 获取bitmap对象
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // 保存缓存
                BitmapWrapper wrapper = new BitmapWrapper();
                wrapper.setBitmap(bitmap);
                wrapper.setLastUpdateTime(System.currentTimeMillis());
                // Bytes that decode to no image are not cached, so the next display tries again.
                if (bitmap != null) {
                    CacheManager.getCache(CacheType.TYPE_HEAD).put(CacheKeys.HEAD_IMAGE, url, wrapper);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Released before the result is checked, so a failed fetch leaves the URL free for the
            // next display call to retry.
            loadingUrls.remove(url);
            if (result != null) {
                // Only one target is updated, in this order of priority: adapter, then the
                // URL-only case from preload, then the view.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else if (fromUrlOnly) {
                    com.evdavan.sdk.cache.AccountManager.getInstance().notifyAccountUpdated(AccountManager.getInstance().getCurrentAccount(context));
                } else if (view != null) {
                    view.setImageBitmap(BitmapUtils.prepare(context, result));
                }
            }
        }
    }
}
