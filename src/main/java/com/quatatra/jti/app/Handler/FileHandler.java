/*
 * Moves bitmaps and asset files to and from the external storage root, and turns bitmaps into JPEG
 * bytes or Base64 text. Paths join the storage root with the given name, so callers pass names
 * relative to that root; only deleteFile takes a full path. Most I/O failures are printed or
 * logged rather than thrown.
 */
package com.quatatra.jti.app.Handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {

    public Bitmap bitmapFromExternalSorageFile(String Name) {
        String path = Environment.getExternalStorageDirectory().getPath();
        Bitmap bitmap = null;
        try {
            // A missing file is caught as FileNotFoundException, so null is returned; decodeStream
            // also yields null for data it cannot decode.
            InputStream inputStream = new FileInputStream(path + "/" + Name);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 to root/Name and returns Name unchanged, whether or not the
     * write succeeded.
     */
    public String bitmapToExternalSorage(String Name, Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path, Name);

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Name;
    }

    // convert from bitmap to base64 string and byte array

    public String encodeTobase64(Bitmap image) {
        // Base64.DEFAULT inserts line breaks into the output, which encodes the same full-quality
        // JPEG bytes.
        return Base64.encodeToString(encodeToByte(image), Base64.DEFAULT);
    }

    public byte[] encodeToByte(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public boolean createFolderIfNotExistOnExternalSorage(String Name) {
        String path = Environment.getExternalStorageDirectory().getPath();
        // No separator is added here, so Name must start with a slash; for example, root R and
        // "/Images" give R/Images. mkdir creates only the last level, so a missing parent ends in
        // false.
        File file = new File(path + Name);
        if (!file.exists()) {
            file.mkdir();
        }
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            return;
        }
    }


    // To Copy Images Folder From Internal To External

    public void CopyFolderFromInternalToExternal(Context context, String FromFolder, String ToFolder) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            File file1 = new File(path + ToFolder);
            String[] fileNames = context.getAssets().list(FromFolder);
            // list() is null when the destination is missing or is not a directory. Copying
            // happens only into an existing empty folder, so nothing is created and a non-empty
            // folder is left as is.
            if (file1.list() != null) {
                if (file1.list().length == 0) {
                    for (String s : fileNames) {
                        File file2 = new File(file1.getPath() + "/" + s);
                        try (InputStream in = context.getAssets().open(FromFolder + "/" + s); OutputStream out = new FileOutputStream(file2)) {
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            out.flush();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // One IOException ends the whole copy and leaves the files copied so far in place.
            Log.w("FileHandl:CopCig_images", "Error Msg:" + e.getMessage());
        }
    }
}
