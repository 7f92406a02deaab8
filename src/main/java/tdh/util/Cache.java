package tdh.util;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* This class implements a basic cache functions to store and retrieve images
*/
public class Cache {
    /** A cached version of the previously created hash table of arrays of Bitmaps */
    private Hashtable<String, Bitmap[]> cBufImgArr;
    /** A cached version of the previously created hash table of arrays of Paths */
    private Hashtable<String, Path[]> cShapeArr;
    /** A cached version of the previously created hash table of Path objects */
    private Hashtable<String, Path> cShape;
    /** A cached version of the previously created hash table of Bitmap objects */
    private Hashtable<String, Bitmap> cBufImg;

    /**
     * Hashtable locks each call, but a has-then-get pair is not atomic.
     */
    public Cache() {
        cBufImgArr = new Hashtable<String, Bitmap[]>();
        cShapeArr= new Hashtable<String, Path[]>();
        cShape= new Hashtable<String, Path>();
        cBufImg= new Hashtable<String, Bitmap>();
    }

    /**
     * Recycles every cached bitmap, so anyone still holding one must not draw it afterwards. A
     * null element in a cached array throws here. Paths are just dropped.
     */
    public void clearCache() {
        Enumeration<Bitmap[]> img_l = cBufImgArr.elements();
        while (img_l.hasMoreElements()) {
            Bitmap[] img_a = img_l.nextElement();
            for (Bitmap b : img_a) {
                b.recycle();
            }
        }
        cBufImgArr.clear();

        Enumeration<Bitmap> bm_l = cBufImg.elements();
        while (bm_l.hasMoreElements()) {
            Bitmap img = bm_l.nextElement();
            img.recycle();
        }
        cBufImg.clear();

        cShapeArr.clear();
        cShape.clear();
    }

    public boolean hasBufImgArr(String name) {
        return cBufImgArr.containsKey(name);
    }

    public void putBufImgArr(String name,  Bitmap[] a) {
        // A put replaces any earlier entry without recycling its bitmaps. Hashtable rejects null
        // names and values.
        cBufImgArr.put(name, a);
    }

    public Bitmap[] getBufImgArr(String name) {
        return cBufImgArr.get(name);
    }

    public boolean hasBufImg(String name) {
        return cBufImg.containsKey(name);
    }

    public void putBufImg(String name, Bitmap a) {
        cBufImg.put(name, a);
    }

    public Bitmap getBufImg(String name) {
        return cBufImg.get(name);
    }

    /**
     * Removes without recycling; the caller keeps ownership of the bitmap.
     */
    public void removeBufImg(String name) {
        cBufImg.remove(name);
    }
}
