/*
 * Serves three unrelated roles through the same three untyped fields. As a crash log store it
 * keeps a queue file of single-line, timestamped messages capped by a byte limit: writeLog and
 * toJson open the queue lazily through openLog, readLog copies the filled bytes out, and closeLog
 * and deleteLog release it. The static inflate parses a gradient or selector color resource into
 * an instance holding a Shader or a ColorStateList. The list constructor backs lookups of the
 * current and previous QueueTrack and bitmap updates found by matching fields.
 */
package app.channel;

import app.buffer.ByteBlock;
import app.lifecycle.FabricDefaults;
import app.gradient.GradientColorStops;
import app.interceptor.Interceptor;
import app.lifecycle.Fabric;
import app.common.QueueFile;
import app.common.CommonUtils;
import app.ui.styleable.StyleableIds;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.content.res.ColorStateListInflaterCompat;
import crash.report.CrashLogStore;
import crash.report.ByteString;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each field's type depends on the constructor used: File, QueueFile and size limit for the log
 * methods; Shader, ColorStateList and color from inflate; and a QueueTrack list, text and index for
 * the item lookups. Calling a method meant for another role fails its cast.
 */
public final class FileLogStore implements CrashLogStore {
    public Object first;
    public Object second;
    public int number;

    @Override
    public final void closeLog() {
        // Nulling second after closing makes the next openLog build a new QueueFile instead of
        // reusing the closed one.
        CommonUtils.closeQuietly((QueueFile) this.second);
        this.second = null;
    }

    @Override
    public final ByteString readLog() {
        // toJson returns null when the log file is absent or the queue cannot be opened, and
        // readLog passes that null on.
        ByteBlock byteBlock = toJson();
        if (byteBlock == null) {
            return null;
        }
        // Only the filled prefix, length bytes, goes into the ByteString, not any unfilled tail of
        // the buffer.
        byte[] copy = new byte[byteBlock.length];
        System.arraycopy((byte[]) byteBlock.data, 0, copy, 0, byteBlock.length);
        return new ByteString(copy);
    }

    public final ByteBlock toJson() {
        // Checking existence first stops a read from going on when no log file is there.
        if (!((File) this.first).exists()) {
            return null;
        }
        openLog();
        QueueFile queueFile = (QueueFile) this.second;
        if (queueFile == null) {
            return null;
        }
        // The reader copies each queued entry into buffer and advances offset[0].
        final int[] offset = new int[1];
        // The buffer takes the queue's used byte count as its capacity before any entry is read.
        byte[] buffer = new byte[((QueueFile) this.second).usedBytes()];
        try {
            ((QueueFile) this.second).forEach(new app.lifecycle.KitHelper(18, buffer, offset, false));
        } catch (IOException e) {
            // A read failure is logged and the bytes read so far are still returned, since
            // offset[0] records how far the reader got.
            Fabric.getLogger().logError("CrashlyticsCore");
        }
        return new ByteBlock(offset[0], buffer);
    }

    public final boolean isStateful() {
        ColorStateList colorStateList;
        // Only a ColorStateList with no Shader can be stateful; a gradient result always reports
        // false.
        if (((Shader) this.first) != null || ((colorStateList = (ColorStateList) this.second) == null || !colorStateList.isStateful())) {
            return false;
        }
        return true;
    }

    public final void openLog() {
        File file = (File) this.first;
        // The queue is opened at most once; a failed open leaves second null, and then writeLog
        // skips its work and toJson returns null.
        if (((QueueFile) this.second) == null) {
            try {
                this.second = new QueueFile(file);
            } catch (IOException e) {
                FabricDefaults logger = Fabric.getLogger();
                Objects.toString(file);
                logger.logError("CrashlyticsCore");
            }
        }
    }

    /**
     * Used by inflate: a gradient passes its shader with null and 0, a selector passes null with
     * its list and default color.
     */
    public FileLogStore(Shader shader, ColorStateList colorStateList, int color) {
        this.first = shader;
        this.second = colorStateList;
        this.number = color;
    }

    @Override
    public final void writeLog(String message, long timestamp) {
        openLog();
        // number is read here as the byte cap for the whole queue file.
        int maxSize = this.number;
        QueueFile queueFile = (QueueFile) this.second;
        if (queueFile != null) {
            try {
                // A null message is written as the text null rather than failing.
                if (message == null) {
                    message = "null";
                }
                // Only the tail of an overly long message is kept.
                int keep = maxSize / 4;
                // With a cap of 65536, keep is 16384, so a 20000-character message becomes three
                // dots plus its last 16384 characters; the cut counts chars, not UTF-8 bytes.
                if (message.length() > keep) {
                    message = "..." + message.substring(message.length() - keep);
                }
                // Carriage returns and newlines become spaces so each entry stays on one line.
                String singleLine = message.replaceAll("\r", " ").replaceAll("\n", " ");
                // Each entry is the decimal timestamp, a space, the message and the platform line
                // separator, encoded as UTF-8.
                byte[] bytes = String.format(Locale.US, "%d %s%n", Long.valueOf(timestamp), singleLine).getBytes("UTF-8");
                ((QueueFile) this.second).add(bytes);
                // Drop the oldest entries until the file fits the size limit.
                while (!((QueueFile) this.second).isEmpty() && ((QueueFile) this.second).usedBytes() > maxSize) {
                    ((QueueFile) this.second).remove();
                }
            } catch (IOException e) {
                // Write failures are logged and dropped, so an IOException does not reach the
                // caller.
                Fabric.getLogger().logError("CrashlyticsCore");
            }
        }
    }

    @Override
    public final void deleteLog() {
        // Closing first releases the queue's handle before the file itself is deleted.
        closeLog();
        ((File) this.first).delete();
    }

    public Bitmap currentBitmap() {
        // Returns null when there is no valid current item; otherwise the item's bitmap, which may
        // itself be null.
        QueueTrack entry = currentItem();
        if (entry == null) {
            return null;
        }
        return entry.bitmap;
    }

    /**
     * number is the current index. The result is null when the list is null or the index is
     * outside it, as the -1 of an empty now playing list is.
     */
    public QueueTrack currentItem() {
        ArrayList list = (ArrayList) this.first;
        if (list != null) {
            int size = list.size();
            int index = this.number;
            if (0 <= index && size > index) {
                return (QueueTrack) ((ArrayList) this.first).get(index);
            }
        }
        return null;
    }

    public QueueTrack previousItem() {
        ArrayList list = (ArrayList) this.first;
        if (list != null) {
            int index = this.number;
            // Returns the entry just before number when number is above 0; at index 0 or below
            // there is no previous item and null is returned.
            if (index > 0) {
                index--;
                return (QueueTrack) list.get(index);
            }
        }
        return null;
    }

    /**
     * Only the first entry whose title, artist and startTime all match is updated. Each
     * item's ids must be non-null for the equals calls.
     */
    public void setBitmap(QueueTrack entry, Bitmap bitmap) {
        ArrayList list = (ArrayList) this.first;
        if (list == null) {
            return;
        }
        for (QueueTrack item : (ArrayList<QueueTrack>) list) {
            if (item.title.equals(entry.title) && item.artist.equals(entry.artist) && item.startTime.equals(entry.startTime)) {
                item.bitmap = bitmap;
                break;
            }
        }
    }

    /**
     * Item lookup role: list goes to first and the index to number, while text goes to second,
     * which the lookup methods do not read.
     */
    public FileLogStore(int number, String text, ArrayList list) {
        this.number = number;
        this.second = text;
        this.first = list;
    }

    /**
     * Stores the number, an Interceptor in first and FabricDefaults in second.
     */
    public FileLogStore(int number, Interceptor interceptor, FabricDefaults defaults) {
        this.number = number;
        this.first = interceptor;
        this.second = defaults;
    }

    /**
     * Leaves both object fields null and number 0, so currentItem returns null and setBitmap
     * returns at once.
     */
    public FileLogStore() {
    }

    // Parses a <gradient> or <selector> complex color resource.
    public static FileLogStore inflate(Resources resources, int id, Resources.Theme theme) throws IOException, XmlPullParserException {
        // The scan below leaves the parser on the root tag, which createFromXmlInner and the
        // gradient attribute reads rely on.
        XmlResourceParser xml = resources.getXml(id);
        AttributeSet attrs = Xml.asAttributeSet(xml);
        int next;
        // The loop skips to the first START_TAG or stops at END_DOCUMENT.
        do {
            next = xml.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
        // A resource with no elements at all throws here.
        if (next != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = xml.getName();
        if (!name.equals("gradient")) {
            if (!name.equals("selector")) {
                String positionDescription = xml.getPositionDescription();
                throw new XmlPullParserException(positionDescription + ": unsupported complex color tag " + name);
            }
            ColorStateList colorStateList = ColorStateListInflaterCompat.createFromXmlInner(resources, xml, attrs, theme);
            // A selector yields no shader, so isStateful then depends on the list; its default
            // color goes into number.
            return new FileLogStore(null, colorStateList, colorStateList.getDefaultColor());
        }
        String tagName = xml.getName();
        if (!tagName.equals("gradient")) {
            String positionDescription = xml.getPositionDescription();
            throw new XmlPullParserException(positionDescription + ": invalid gradient color tag " + tagName);
        }
        // Each value is read only if the XML names that attribute, and otherwise defaults to 0.
        // The indices follow the order of gradientColorAttrs.
        TypedArray gradientArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, StyleableIds.gradientColorAttrs);
        float startX = TypedArrayUtils.hasAttribute(xml, "startX") ? gradientArray.getFloat(8, 0.0f) : 0.0f;
        float startY = TypedArrayUtils.hasAttribute(xml, "startY") ? gradientArray.getFloat(9, 0.0f) : 0.0f;
        float endX = TypedArrayUtils.hasAttribute(xml, "endX") ? gradientArray.getFloat(10, 0.0f) : 0.0f;
        float endY = TypedArrayUtils.hasAttribute(xml, "endY") ? gradientArray.getFloat(11, 0.0f) : 0.0f;
        float centerX = TypedArrayUtils.hasAttribute(xml, "centerX") ? gradientArray.getFloat(3, 0.0f) : 0.0f;
        float centerY = TypedArrayUtils.hasAttribute(xml, "centerY") ? gradientArray.getFloat(4, 0.0f) : 0.0f;
        int gradientType = TypedArrayUtils.hasAttribute(xml, "type") ? gradientArray.getInt(2, 0) : 0;
        int startColor = TypedArrayUtils.hasAttribute(xml, "startColor") ? gradientArray.getColor(0, 0) : 0;
        // hasCenterColor decides later whether the fallback stops are two or three.
        boolean hasCenterColor = TypedArrayUtils.hasAttribute(xml, "centerColor");
        int centerColor = TypedArrayUtils.hasAttribute(xml, "centerColor") ? gradientArray.getColor(7, 0) : 0;
        int endColor = TypedArrayUtils.hasAttribute(xml, "endColor") ? gradientArray.getColor(1, 0) : 0;
        int tileMode = TypedArrayUtils.hasAttribute(xml, "tileMode") ? gradientArray.getInt(6, 0) : 0;
        float gradientRadius = TypedArrayUtils.hasAttribute(xml, "gradientRadius") ? gradientArray.getFloat(5, 0.0f) : 0.0f;
        gradientArray.recycle();
        // Stops are item tags that are direct children of gradient, one level below its depth.
        int innerDepth = xml.getDepth() + 1;
        ArrayList<Float> offsets = new ArrayList<>(20);
        ArrayList<Integer> colors = new ArrayList<>(20);
        while (true) {
            int itemType = xml.next();
            if (itemType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = xml.getDepth();
            // An END_TAG above the item depth closes <gradient> and ends the scan.
            if (depth < innerDepth && itemType == XmlPullParser.END_TAG) {
                break;
            }
            // depth <= innerDepth skips item tags nested inside other children; attrs wraps the
            // same parser, so the next call reads the current item's attributes.
            if (itemType == XmlPullParser.START_TAG && depth <= innerDepth && xml.getName().equals("item")) {
                TypedArray itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, StyleableIds.gradientColorItemAttrs);
                boolean hasColor = itemArray.hasValue(0);
                boolean hasOffset = itemArray.hasValue(1);
                // Both attributes are required; an item missing either one aborts the whole
                // inflate.
                if (!hasColor || !hasOffset) {
                    String message = xml.getPositionDescription()
                            + ": <item> tag requires a 'color' attribute and a 'offset' attribute!";
                    throw new XmlPullParserException(message);
                }
                int color = itemArray.getColor(0, 0);
                float offset = itemArray.getFloat(1, 0.0f);
                itemArray.recycle();
                // colors and offsets grow in step, so index i of each describes the same stop.
                colors.add(Integer.valueOf(color));
                offsets.add(Float.valueOf(offset));
            }
        }
        GradientColorStops gradientColorStops = null;
        // Any item stops replace the startColor, centerColor and endColor attributes entirely.
        if (colors.size() > 0) {
            gradientColorStops = new GradientColorStops();
            int size = colors.size();
            gradientColorStops.colors = new int[size];
            gradientColorStops.offsets = new float[size];
            for (int i = 0; i < size; i++) {
                ((int[]) gradientColorStops.colors)[i] = colors.get(i);
                ((float[]) gradientColorStops.offsets)[i] = offsets.get(i);
            }
        }
        if (gradientColorStops == null) {
            // Without items, start and end sit at 0 and 1, and a center color sits at 0.5, so red,
            // white and blue give stops red at 0, white at 0.5 and blue at 1.
            if (!hasCenterColor) {
                gradientColorStops = new GradientColorStops();
                gradientColorStops.colors = new int[]{startColor, endColor};
                gradientColorStops.offsets = new float[]{0.0f, 1.0f};
            } else {
                gradientColorStops = new GradientColorStops();
                gradientColorStops.colors = new int[]{startColor, centerColor, endColor};
                gradientColorStops.offsets = new float[]{0.0f, 0.5f, 1.0f};
            }
        }
        // Type 1 is radial, 2 is sweep, anything else is linear.
        Shader shader;
        if (gradientType != 1) {
            if (gradientType != 2) {
                // tileMode 1 maps to REPEAT, 2 to MIRROR, and any other value to CLAMP.
                Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR
                        : Shader.TileMode.REPEAT;
                shader = new LinearGradient(startX, startY, endX, endY, (int[]) gradientColorStops.colors, (float[]) gradientColorStops.offsets, mode);
            } else {
                // A sweep gradient takes no tile mode, so tileMode is ignored on this path.
                shader = new SweepGradient(centerX, centerY, (int[]) gradientColorStops.colors, (float[]) gradientColorStops.offsets);
            }
        } else {
            // gradientRadius defaults to 0 when absent, so a radial gradient without a positive
            // radius throws.
            if (gradientRadius <= 0.0f) {
                throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
            }
            Shader.TileMode mode = tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR
                    : Shader.TileMode.REPEAT;
            shader = new RadialGradient(centerX, centerY, gradientRadius, (int[]) gradientColorStops.colors, (float[]) gradientColorStops.offsets, mode);
        }
        // The gradient result carries no ColorStateList and number 0.
        return new FileLogStore(shader, null, 0);
    }
}
