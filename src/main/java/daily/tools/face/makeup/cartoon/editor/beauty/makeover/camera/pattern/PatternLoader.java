/*
 * Parses the pattern JSON asset into PatternInfo objects, each filled with MaskInfo entries whose
 * corner and face points come from the point helper. load reads and parses the whole file on every
 * call, keeps no cache, and picks only the array under the tool's enum name.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern;

import android.content.Context;
import android.graphics.Point;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the pattern list shipped in assets/selfix/patterns.json: one array of patterns per
 * BeautyTool name, each with a guid, a thumbnail and its masks. File names are relative to
 * assets/selfix/, points are [x, y] in mask pixels.
 */
public class PatternLoader {

    /**
     * Path inside the assets folder, passed to FileUtils.readAsset.
     */
    public static final String PATTERNS_FILE = "selfix/patterns.json";

    /**
     * Patterns of the given tool, in file order; empty when the tool has none.
     */
    public static ArrayList<PatternInfo> load(Context context, BeautyTool tool) {
        ArrayList<PatternInfo> patterns = new ArrayList<>();
        // Any exception, whether from reading the asset, parsing it or a missing masks array, is
        // logged and ends parsing. The list returned then holds the patterns completed before it,
        // possibly none.
        try {
            JSONArray list = new JSONObject(FileUtils.readAsset(context, PATTERNS_FILE)).optJSONArray(tool.name());
            if (list == null) {
                return patterns;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                PatternInfo pattern = new PatternInfo();
                // optString gives "" for a missing guid or thumbnail. The mask strings below pass
                // null as the fallback and stay null when missing.
                pattern.setGuid(item.optString("guid"));
                pattern.setThumbnail(item.optString("thumbnail"));
                // getJSONArray throws when masks is absent, which stops the whole load at this
                // pattern.
                JSONArray masks = item.getJSONArray("masks");
                for (int j = 0; j < masks.length(); j++) {
                    JSONObject maskJson = masks.getJSONObject(j);
                    MaskInfo mask = new MaskInfo();
                    mask.setMaskPath(maskJson.optString("maskPath", null));
                    mask.setMaskId(maskJson.optString("maskId", null));
                    mask.setTag(maskJson.optString("tag", null));
                    mask.setTopLeft(point(maskJson, "topLeft"));
                    mask.setTopRight(point(maskJson, "topRight"));
                    mask.setBottomRight(point(maskJson, "bottomRight"));
                    mask.setBottomLeft(point(maskJson, "bottomLeft"));
                    mask.setLeftCheek(point(maskJson, "leftCheek"));
                    mask.setChin(point(maskJson, "chin"));
                    mask.setRightCheek(point(maskJson, "rightCheek"));
                    pattern.getMaskInfoList().add(mask);
                }
                patterns.add(pattern);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return patterns;
    }

    /**
     * A missing point is (0, 0), so the tools never read a null anchor.
     */
    private static Point point(JSONObject mask, String key) {
        JSONArray xy = mask.optJSONArray(key);
        if (xy == null) {
            return new Point(0, 0);
        }
        // optInt gives 0 for a missing or non-numeric entry: [12, 34] becomes (12, 34) and [5]
        // becomes (5, 0).
        return new Point(xy.optInt(0), xy.optInt(1));
    }
}
