package com.garveno.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garveno.client.GarvenoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Common methods used when publishing an image.
 */
public final class PublishImageUtil
{
    /**
     * @param sourceFileUri Uri can have schemes: "file" "content"; other schemes give null
     */
    public static File getShareImageFile(Uri sourceFileUri)
    {
        // All files share the fixed name "publish_image_tmp.<extension>" under cache/share_tmp, so
        // each call overwrites the previous copy.
        Context context = GarvenoApplication.getContext();
        String extension = null;

        // Get extension
        if ("file".equals(sourceFileUri.getScheme()))
        {
            String sourceTmpFilePath = sourceFileUri.getPath();
            // Takes everything after the last dot of the file name, e.g. "/sdcard/a.photo.jpg" gives
            // "jpg". With no dot in the name, the whole name is used.
            extension = sourceTmpFilePath.substring(Math.max(sourceTmpFilePath.lastIndexOf('.'), sourceTmpFilePath.lastIndexOf('/')) + 1);
        }
        else if ("content".equals(sourceFileUri.getScheme()))
        {
            try
            {
                ContentResolver contentResolver = context.getContentResolver();
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimeType = contentResolver.getType(sourceFileUri);
                // An unknown or missing MIME type leaves extension null, and the name then ends in
                // "null".
                extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
            }
            catch (Exception e)
            {
                e.getMessage();
            }
        }
        else
        {
            return null; // Invalid URI
        }

        // Specify the destination file.
        File shareTmpDirFile = new File(context.getCacheDir(), "share_tmp");
        // The extension only names the file. The content is always written as JPEG by
        // rescaleStreamsToFile.
        final String shareDestFileName = "publish_image_tmp." + extension;
        File shareDestFile = null;

        // Create share_tmp directory
        if (shareTmpDirFile.exists() || shareTmpDirFile.mkdir())
        {
            shareDestFile = new File(shareTmpDirFile, shareDestFileName);
            String shareTmpFilePath = rescaleUriToFile(512, sourceFileUri, shareDestFile.getAbsolutePath());

            // For file uris a failed rescale returns the source path, so shareDestFile can end up
            // pointing at the original file rather than the copy.
            if (shareTmpFilePath != null)
            {
                shareDestFile = new File (shareTmpFilePath);
            }
        }

        return shareDestFile;
    }

    /**
     * Scales down the image at the uri so that its width is at most newWidthPx, saving it as JPEG to the destination file.
     *
     * @param sourceFileUri Image to scale [content uri, file uri]
     * @param destinationFilePath Path of the JPEG file to write
     */
    public static String rescaleUriToFile(int newWidthPx, Uri sourceFileUri, String destinationFilePath)
    {
        // Accepts only "file" and "content" uris. Any other scheme ends in the RuntimeException
        // below.
        Context context = GarvenoApplication.getContext();

        if (sourceFileUri == null)
        {
            return null;
        }
        else if ("file".equals(sourceFileUri.getScheme()))
        {
            return rescaleFilePath (newWidthPx, sourceFileUri.getPath(), destinationFilePath);
        }
        else if ("content".equals(sourceFileUri.getScheme()))
        {
            try
            {
                // Two independent streams are opened because the first is consumed and closed by
                // the bounds-only decode, and a content stream cannot be rewound.
                InputStream originalFileStreamOptions = context.getContentResolver().openInputStream(sourceFileUri);
                InputStream originalFileStream = context.getContentResolver().openInputStream(sourceFileUri);
                return rescaleStreamsToFile(newWidthPx, originalFileStreamOptions, originalFileStream, destinationFilePath);
            }
            catch (Exception e)
            {
                // A read or decode failure here falls through to the same "Uri scheme not handled"
                // exception as an unknown scheme.
                e.getMessage();
            }
        }

        throw new RuntimeException("Uri scheme not handled");
    }

    /**
     * Given file path, creates a scaled version of the file under outputFilePath, keeping the EXIF orientation, and returns its path.
     * If scaling fails, the original path is returned.
     * @param originalFilePath
     * @param outputFilePath
     */
    private static String rescaleFilePath (int newWidthPx, String originalFilePath, String outputFilePath)
    {
        // On success returns outputFilePath; on any exception returns originalFilePath. Only a
        // null output path gives null.
        if (outputFilePath == null)
        {
            return null;
        }

        File originalFile = new File(originalFilePath);

        try
        {
            FileInputStream originalFileStreamOptions = new FileInputStream(originalFile);
            FileInputStream originalFileStream = new FileInputStream(originalFile);

            new StringBuilder("Rescaling original file size: ").append(originalFile.length());

            String destinationFilePath = rescaleStreamsToFile(newWidthPx, originalFileStreamOptions, originalFileStream, outputFilePath);

            // Keep same orientation.
            if (destinationFilePath != null)
            {
                try
                {
                    // The re-encoded JPEG carries no EXIF from the source, so orientation is
                    // copied across; without it rotated photos would show sideways.
                    ExifInterface exif = new ExifInterface(originalFilePath);
                    String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if (orientation != null)
                    {
                        ExifInterface scaledExif = new ExifInterface(destinationFilePath);
                        scaledExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                        scaledExif.saveAttributes();

                    }
                }
                catch (IOException e)
                {
                    // A failed EXIF copy still returns the scaled file, just without orientation.
                    e.getMessage();
                }

                return destinationFilePath;
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return originalFilePath;
    }

    /**
     * Uses two input streams of the same image to scale it down to maxWidthPx and save it as JPEG to destinationFilePath.
     * The first stream is only used to read the bounds.
     *
     * @param maxWidthPx
     * @return destinationFilePath
     * @throws IOException
     */
    private static String rescaleStreamsToFile(int maxWidthPx, InputStream stream1, InputStream stream2, String destinationFilePath) throws IOException
    {
        // Both streams must hold the same image, since the sample size found from stream1 is
        // applied to stream2. Both streams are closed here on success.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
        // Unreadable data leaves outWidth at -1.
        BitmapFactory.decodeStream(stream1, null, options);
        stream1.close(); //do not use stream again, it will be closed
        System.gc();

        // Calculate an inSampleSize for downsampling.
        float widthSizePx = (options.outWidth / (float) maxWidthPx);

        // Example: outWidth 2000, maxWidthPx 512 gives 3.906, ceil gives 4, and the decoded width
        // is 500.
        int inSampleSize = (int) Math.ceil(widthSizePx);

        if (inSampleSize > 1)
        {
            new StringBuilder("Rescaling old:").append(options.outWidth).append(":").append(options.outHeight);
        }
        else
        {
            // Images no wider than maxWidthPx, and failed bounds reads, decode at full size.
            // Nothing is ever upscaled.
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Returns null for data the decoder can't read. That throws before the destination is
        // opened, and the caller's catch handles it.
        Bitmap scaledBitmap = BitmapFactory.decodeStream(stream2, null, options);
        stream2.close();
        if (scaledBitmap == null)
        {
            throw new IOException("Image data not decodable");
        }

        FileOutputStream scaledImageFileStream = new FileOutputStream(new File(destinationFilePath));
        // Quality 80 of 100.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, scaledImageFileStream);
        scaledImageFileStream.close();

        File scaledFile = new File (destinationFilePath);

        new StringBuilder("Rescaling new file size jpg: ").append(scaledFile.length());

        // The pixels are no longer needed once written, so their memory is released right away.
        scaledBitmap.recycle();
        System.gc();

        return destinationFilePath;
    }


    /**
     * Create round bitmap from squared bitmap.
     * @param diameter Assumes bitmap has the same width and height.
     */
    public static Bitmap createRoundBitmap(int diameter, Bitmap sourceBitmap)
    {
        // The result is always diameter x diameter ARGB_8888. Only the source's top-left diameter
        // x diameter area is used, unscaled.
        Bitmap output = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);
        final RectF rectF = new RectF(rect);
        // Integer division: a diameter of 101 gives a radius of 50. A radius of half the side
        // turns the round rect into a circle.
        final float roundPx = diameter/2;

        paint.setAntiAlias(true);
        // Clears to fully transparent, so the corners outside the circle stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the circle was drawn. Only the mask's alpha
        // counts, so its colour never appears.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);

        return output;
    }
}
