/*
 * Keeps a linear list of snapshots with a cursor: addElement cuts off everything after the cursor
 * and appends, while back and forward move the cursor and return the entry there. Bitmaps are
 * stored by reference, and only the face results are deep-copied.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Bitmap;

import com.selfix.FaceDetectEngine.FaceResult;

import java.util.ArrayList;

/**
 * The editor's undo/redo history. Each entry is one state of the photo and its faces; the first
 * entry is the photo as loaded. back() and forward() move through the entries, and adding an
 * entry drops those ahead of the current one.
 */
public class EditHistory {

    public static class HistoryEntry {
        public Bitmap currentBitmap;
        public Bitmap sourceBitmap;
        public FaceResult[] faceResults;
        public int faceCount;
        public int selectedFace;
        public int rotationDegrees;
        public boolean mirrored;
    }

    private final ArrayList<HistoryEntry> entries = new ArrayList<>();
    /**
     * Index of the current entry; -1 means the history is empty, and the first addElement sets it
     * to 0.
     */
    private int position = -1;

    /**
     * Stores a new state after the current one. faceResults is copied, because the caller's
     * array is changed in place later. The last two arguments are not used.
     */
    public boolean addElement(Bitmap currentBitmap, Bitmap sourceBitmap, FaceResult[] faceResults,
                              int faceCount, int selectedFace, int rotationDegrees, boolean mirrored,
                              Object extra1, Object extra2) {
        // Drops the redo entries. With five entries and position 2, entries 3 and 4 are removed,
        // and the new entry lands at index 3.
        while (entries.size() > position + 1) {
            entries.remove(entries.size() - 1);
        }
        HistoryEntry entry = new HistoryEntry();
        entry.currentBitmap = currentBitmap;
        entry.sourceBitmap = sourceBitmap;
        // A null array stays null and null slots stay null, so the copy keeps the caller's length
        // and gaps.
        if (faceResults != null) {
            entry.faceResults = new FaceResult[faceResults.length];
            for (int i = 0; i < faceResults.length; i++) {
                if (faceResults[i] != null) {
                    entry.faceResults[i] = new FaceResult();
                    entry.faceResults[i].copyFrom(faceResults[i]);
                }
            }
        }
        entry.faceCount = faceCount;
        entry.selectedFace = selectedFace;
        entry.rotationDegrees = rotationDegrees;
        entry.mirrored = mirrored;
        entries.add(entry);
        // The new entry becomes current, so canGoForward is false until back is called.
        position = entries.size() - 1;
        return true;
    }

    /**
     * The state before the current one, or null at the first.
     */
    public HistoryEntry back() {
        // Refuses at position 0 as well as on an empty history, so back never steps past the
        // loaded photo.
        if (!canGoBackward()) {
            return null;
        }
        position--;
        return entries.get(position);
    }

    /**
     * The state after the current one, or null at the last.
     */
    public HistoryEntry forward() {
        if (!canGoForward()) {
            return null;
        }
        position++;
        return entries.get(position);
    }

    /**
     * Returns the redo entry without moving position.
     */
    public HistoryEntry peekForward() {
        return canGoForward() ? entries.get(position + 1) : null;
    }

    public boolean canGoBackward() {
        return position > 0;
    }

    public boolean canGoForward() {
        return position < entries.size() - 1;
    }

    /**
     * True when the current state has more than one face to choose from.
     */
    public boolean canChangeFace() {
        // False on an empty history, where position is -1.
        return position >= 0 && entries.get(position).faceCount > 1;
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
        position = -1;
    }
}
