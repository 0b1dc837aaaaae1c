// Stand-in for Compressor 1.x (id.zelory:compressor; the served 2.x/3.x have another API): shrinks an
// image file. The picture is decoded with a power-of-two subsample, scaled down (never up) to the maximum
// width and height keeping its aspect ratio, turned upright by its EXIF orientation, and written in
// the chosen format and quality to the destination directory under the source file's name.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.compressFormat = builder.compressFormat;
        this.quality = builder.quality;
        this.destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /** Writes the compressed copy of the file and returns it; an unreadable image throws IllegalArgumentException. */
    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Not an image: " + file);
        }
        int orientation = readOrientation(file);
        boolean swapped = orientation == 90 || orientation == 270;
        int srcW = swapped ? bounds.outHeight : bounds.outWidth;
        int srcH = swapped ? bounds.outWidth : bounds.outHeight;
        float scale = 1f;
        if (maxWidth > 0 && srcW > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / srcW);
        }
        if (maxHeight > 0 && srcH > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / srcH);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (srcW / (opts.inSampleSize * 2) >= srcW * scale && srcH / (opts.inSampleSize * 2) >= srcH * scale) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (decoded == null) {
            throw new IllegalArgumentException("Not an image: " + file);
        }
        int targetW = Math.max(1, Math.round(srcW * scale));
        int targetH = Math.max(1, Math.round(srcH * scale));
        Matrix matrix = new Matrix();
        if (orientation != 0) {
            matrix.postRotate(orientation);
        }
        int decodedW = swapped ? decoded.getHeight() : decoded.getWidth();
        int decodedH = swapped ? decoded.getWidth() : decoded.getHeight();
        matrix.postScale((float) targetW / decodedW, (float) targetH / decodedH);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        File out = new File(dir, file.getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            result.compress(compressFormat, quality, fos);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + out, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (result != decoded) {
                result.recycle();
            }
            decoded.recycle();
        }
        return out;
    }

    private static int readOrientation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private int maxWidth;
        private int maxHeight;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int quality = 80;
        private String destinationDirectoryPath;

        /** Without a destination, compressed copies go to <cacheDir>/images. */
        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
