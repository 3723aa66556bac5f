package vn.synovo.gamedt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.synovo.gamedt.R;

/**
 * Saves the bitmap given to execute() as a PNG file and opens the chooser to share it.
 */
public class ShareBitmap extends AsyncTask<Bitmap, Void, File> {
    private Context context;

    public ShareBitmap(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        // The external cache dir is readable by the app that receives the share; the internal
        // cache dir is used only when there is no external storage.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, "share_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, R.string.text_error_share, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Intent chooser = Intent.createChooser(intent, "Chia sẻ");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
