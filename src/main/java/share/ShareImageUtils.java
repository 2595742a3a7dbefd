/*
 * Writes images to local files for sharing. getShareUri detects the stream's image format and
 * copies it into share_tmp under the app files directory with a matching extension. It then
 * returns a FileProvider content URI for that file. resolveToFile turns a file, content or res URI
 * into a File, copying or re-encoding into the given file when needed. The temp file has a fixed
 * name, so each share replaces the last one.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.garveno.client.GarvenoApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ShareImageUtils {

  private static File saveStreamToTempFile(InputStream stream) throws IOException {
    // The format check reads the header, and puts it back only where the stream can rewind.
    stream = stream.markSupported() ? stream : new BufferedInputStream(stream);
    ImageFormat format = ImageFormatChecker.getImageFormat(stream);
    final File shareDir = new File(GarvenoApplication.getContext().getFilesDir(), "share_tmp");
    if (!shareDir.exists()) {
      if (!shareDir.mkdir()) {
        // Returns null if the directory cannot be created.
        return null;
      }
    }
    //Now create the name of the photo file
    final File photoName = new File(shareDir, "share_image_tmp." + format.getFileExtension());
    return copyStreamToFile(stream, photoName);
  }

  private static File copyStreamToFile(InputStream stream, File photoName) throws IOException {
    // createNewFile returns false when the file already exists, and the FileOutputStream truncates
    // it either way.
    photoName.createNewFile();
    FileOutputStream fileOutputStream = new FileOutputStream(photoName);
    try {
      byte[] buffer = new byte[4096];
      int read;
      // Copies in 4 KB chunks until read returns -1. The caller owns the input stream and closes
      // it.
      while ((read = stream.read(buffer)) != -1)  {
        fileOutputStream.write(buffer, 0, read);
      }
      fileOutputStream.flush();
    } finally {
      fileOutputStream.close();
    }
    return photoName;
  }


    public static Uri getShareUri(InputStream stream) throws IOException {
      File imagePath = saveStreamToTempFile(stream);
      return FileProvider.getUriForFile(GarvenoApplication.getContext(),
          "com.garveno.client.shareprovider", imagePath);
  }

  // If possible, return the file. Otherwise temp copy.
  public static  File resolveToFile(Uri uri, File file) {
    if (uri == null) return null;
    Context context = GarvenoApplication.getContext();
    // A file URI returns its own path with no copy, and the file argument is not used.
    if ("file".equals(uri.getScheme()))
      return new File(uri.getPath());
    else if ("content".equals(uri.getScheme())) {
      try {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
          return copyStreamToFile(stream, file);
        } finally {
          stream.close();
        }
      } catch (Exception e) {
        e.getMessage();
      }
    } else if ("res".equals(uri.getScheme())) {
      // Get from resource.
      try {
        // The last path segment must be a decimal resource id. Non-numeric text throws, and the
        // method then returns null.
        int resId = Integer.valueOf(uri.getLastPathSegment());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        FileOutputStream out = new FileOutputStream(file);
        try {
          // Re-encodes the resource as PNG. PNG is lossless, so the quality value 100 has no
          // effect.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.flush();
        } finally {
          out.close();
        }
        return file;
      } catch (Exception e) {
        e.getMessage();
      }
    }
    // Returns null for any other scheme and after any failure above.
    return null;
  }
}
