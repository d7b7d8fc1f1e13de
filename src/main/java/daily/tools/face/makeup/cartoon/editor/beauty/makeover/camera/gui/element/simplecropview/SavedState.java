/*
 * Keeps a crop view's settings and geometry across state saving and restore by writing them to a
 * Parcel. writeToParcel writes the parent view state first, then each field in a fixed sequence.
 * The private Parcel constructor, reached through CREATOR, reads the parent state and then the
 * fields in exactly that sequence. A Parcel is read by position, so adding, removing or reordering
 * a field in one method but not the other shifts every later value.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {
    /**
     * The framework looks up this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
    CropImageView.CropShape cropShape;
    int viewWidth;
    int viewHeight;
    int rotation;
    CropImageView.ScaleType scaleType;
    /**
     * guidelineMode is declared as ScaleType and the reader casts it back to ScaleType, so
     * changing its declared type also requires changing that cast.
     */
    CropImageView.ScaleType guidelineMode;
    boolean flipHorizontal;
    boolean flipVertical;
    int frameWidth;
    int frameHeight;
    float frameLeft;
    float frameTop;
    float frameRight;
    float frameBottom;
    float aspectRatio;
    boolean fixAspectRatio;
    int outputWidth;
    int outputHeight;
    float scale;
    float offsetX;
    boolean showGuideline;
    int maxWidth;
    int maxHeight;
    Uri sourceUri;
    Uri outputUri;
    Bitmap.CompressFormat compressFormat;
    int compressQuality;
    boolean gridVisible;
    int exifRotation;
    int sampleSize;
    int maxOutputWidth;
    int maxOutputHeight;
    boolean touchEnabled;
    int borderColor;
    int borderWidth;
    int guideColor;
    int guideWidth;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Enum values go through writeSerializable, so the reader must cast each one back to the
        // same enum type.
        out.writeSerializable(cropShape);
        out.writeInt(viewWidth);
        out.writeInt(viewHeight);
        out.writeInt(rotation);
        out.writeSerializable(scaleType);
        out.writeSerializable(guidelineMode);
        // Booleans are stored as the ints 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(flipHorizontal ? 1 : 0);
        out.writeInt(flipVertical ? 1 : 0);
        out.writeInt(frameWidth);
        out.writeInt(frameHeight);
        out.writeFloat(frameLeft);
        out.writeFloat(frameTop);
        out.writeFloat(frameRight);
        out.writeFloat(frameBottom);
        out.writeFloat(aspectRatio);
        out.writeInt(fixAspectRatio ? 1 : 0);
        out.writeInt(outputWidth);
        out.writeInt(outputHeight);
        out.writeFloat(scale);
        out.writeFloat(offsetX);
        out.writeInt(showGuideline ? 1 : 0);
        out.writeInt(maxWidth);
        out.writeInt(maxHeight);
        // Uris are written as Parcelables with the given flags and are read back with Uri's class
        // loader.
        out.writeParcelable(sourceUri, flags);
        out.writeParcelable(outputUri, flags);
        out.writeSerializable(compressFormat);
        out.writeInt(compressQuality);
        out.writeInt(gridVisible ? 1 : 0);
        out.writeInt(exifRotation);
        out.writeInt(sampleSize);
        out.writeInt(maxOutputWidth);
        out.writeInt(maxOutputHeight);
        out.writeInt(touchEnabled ? 1 : 0);
        out.writeInt(borderColor);
        out.writeInt(borderWidth);
        out.writeInt(guideColor);
        out.writeInt(guideWidth);
    }

    /**
     * Wraps a parent state; the fields are set afterwards and are written by writeToParcel.
     */
    SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        // Reads the parent state first, which matches the super.writeToParcel call that starts the
        // written data.
        super(in);
        cropShape = (CropImageView.CropShape) in.readSerializable();
        viewWidth = in.readInt();
        viewHeight = in.readInt();
        rotation = in.readInt();
        scaleType = (CropImageView.ScaleType) in.readSerializable();
        guidelineMode = (CropImageView.ScaleType) in.readSerializable();
        flipHorizontal = in.readInt() != 0;
        flipVertical = in.readInt() != 0;
        frameWidth = in.readInt();
        frameHeight = in.readInt();
        frameLeft = in.readFloat();
        frameTop = in.readFloat();
        frameRight = in.readFloat();
        frameBottom = in.readFloat();
        aspectRatio = in.readFloat();
        fixAspectRatio = in.readInt() != 0;
        outputWidth = in.readInt();
        outputHeight = in.readInt();
        scale = in.readFloat();
        offsetX = in.readFloat();
        showGuideline = in.readInt() != 0;
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        // readParcelable gives back null where null was written.
        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        compressFormat = (Bitmap.CompressFormat) in.readSerializable();
        compressQuality = in.readInt();
        gridVisible = in.readInt() != 0;
        exifRotation = in.readInt();
        sampleSize = in.readInt();
        maxOutputWidth = in.readInt();
        maxOutputHeight = in.readInt();
        touchEnabled = in.readInt() != 0;
        borderColor = in.readInt();
        borderWidth = in.readInt();
        guideColor = in.readInt();
        guideWidth = in.readInt();
    }
}
