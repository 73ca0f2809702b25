/*
 * Stand-in for RxPaparazzo 2 (com.miguelbcr.ui.rx_paparazzo2, not served): picks one image through
 * Android's own intents, the gallery (ACTION_GET_CONTENT) or the camera (ACTION_IMAGE_CAPTURE into
 * a cache file shared through the FileProvider "<package>.file_provider", which the manifest
 * declares with res/xml/file_provider_paths). A headless fragment takes the activity result; the
 * gallery's image is copied into the cache folder "rx_paparazzo", its own, apart from the
 * "images" folder that Compressor writes to. The Observable gives one Response with the file.
 * Crop options are kept as set; no cropping is done.
 */
package com.miguelbcr.ui.rx_paparazzo2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Pair;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Options;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxPaparazzo {

    /**
     * Needs no RxPaparazzo.register(application) first and asks for no runtime permissions,
     * whereas RxPaparazzo needs that registration and requests camera and storage permissions
     * itself.
     */
    public static <T extends Activity> SingleSelectionBuilder<T> single(T activity) {
        return new SingleSelectionBuilder<>(activity);
    }

    public static class SingleSelectionBuilder<T extends Activity> {
        private final T activity;
        private Options options;

        SingleSelectionBuilder(T activity) {
            this.activity = activity;
        }

        public SingleSelectionBuilder<T> crop(Options options) {
            this.options = options;
            return this;
        }

        public Observable<Response<T, FileData>> usingGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            return pick(intent, null);
        }

        public Observable<Response<T, FileData>> usingCamera() {
            File file = newImageFile();
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file_provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return pick(intent, file);
        }

        private Observable<Response<T, FileData>> pick(Intent intent, File cameraFile) {
            return Observable.<Pair<Integer, Intent>>create(emitter -> {
                ResultFragment fragment = new ResultFragment();
                fragment.request = intent;
                fragment.emitter = emitter;
                activity.getFragmentManager().beginTransaction().add(fragment, "rx_paparazzo_result").commit();
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(result -> {
                        if (result.first != Activity.RESULT_OK) {
                            return new Response<>(activity, null, result.first);
                        }
                        File file = cameraFile != null ? cameraFile : copyToCache(result.second.getData());
                        return new Response<>(activity, new FileData(file), result.first);
                    });
        }

        private File newImageFile() {
            File dir = new File(activity.getCacheDir(), "rx_paparazzo");
            dir.mkdirs();
            return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        }

        private File copyToCache(Uri uri) throws IOException {
            File file = newImageFile();
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        }
    }

    public static class ResultFragment extends Fragment {
        Intent request;
        ObservableEmitter<Pair<Integer, Intent>> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(request, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            emitter.onNext(new Pair<>(resultCode, data));
            emitter.onComplete();
        }
    }
}
