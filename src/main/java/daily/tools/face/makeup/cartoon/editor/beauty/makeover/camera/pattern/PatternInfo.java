/*
 * Describes a pattern as an id string, a thumbnail string, a default color and a list of MaskInfo
 * entries. setMaskInfoList replaces the list contents with fresh MaskInfo copies built field by
 * field, while getMaskInfoList hands out the live internal list, so callers may edit it in place.
 * guid is written but read only by toString.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern;

import android.graphics.Color;

import java.util.ArrayList;

public class PatternInfo {
    private String guid = "";

    private String thumbnail = "";

    private ArrayList<MaskInfo> maskInfoList = new ArrayList<>();

    /**
     * Color.TRANSPARENT is 0, so an unset pattern reports fully transparent.
     */
    private int defaultColor = Color.TRANSPARENT;

    public void setGuid(String guid) {
        this.guid = guid;
    }
    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<MaskInfo> getMaskInfoList() {
        return this.maskInfoList;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }
    @Override
    public String toString() {
        // MaskInfo does not override toString, so list entries print as class name and hash code.
        return "PatternInfo{" +
            "guid='" + guid + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", maskInfoList=" + maskInfoList +
            ", defaultColor=" + defaultColor +
            '}';
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Each entry becomes a new MaskInfo, but its Points and strings are shared references; a null
     * argument throws before the list is touched, and a null element throws mid-loop, leaving only
     * the entries copied so far.
     */
    public void setMaskInfoList(ArrayList<MaskInfo> maskInfoList){
        maskInfoList = new ArrayList<>(maskInfoList); // it may be this.maskInfoList, cleared below
        if(this.maskInfoList != null)
            this.maskInfoList.clear();

        // Output keeps the input order; duplicate entries are copied as separate objects.
        for(int i = 0; i < maskInfoList.size(); i++){
            MaskInfo info = new MaskInfo();
            info.setTopRight(maskInfoList.get(i).topRight);
            info.setBottomRight(maskInfoList.get(i).bottomRight);
            info.setBottomLeft(maskInfoList.get(i).bottomLeft);
            info.setTopLeft(maskInfoList.get(i).topLeft);
            info.setMaskPath(maskInfoList.get(i).maskPath);
            info.setIconPath(maskInfoList.get(i).iconPath);
            info.setMaskId(maskInfoList.get(i).maskId);
            info.setMaskType(maskInfoList.get(i).maskType);
            info.setLeftCheek(maskInfoList.get(i).leftCheek);
            info.setChin(maskInfoList.get(i).chin);
            info.setRightCheek(maskInfoList.get(i).rightCheek);
            info.setNose(maskInfoList.get(i).nose);
            info.setLeftEar(maskInfoList.get(i).leftEar);
            info.setForehead(maskInfoList.get(i).forehead);
            info.setRightEar(maskInfoList.get(i).rightEar);
            info.setNoseTip(maskInfoList.get(i).noseTip);
            info.setMouth(maskInfoList.get(i).mouth);
            info.setTag(maskInfoList.get(i).tag);
            info.setCenter(maskInfoList.get(i).center);
            info.setPivot(maskInfoList.get(i).pivot);
            // Every field is copied, including those MaskInfo exposes no getter for.
            info.setLayerOrder(maskInfoList.get(i).layerOrder);

            this.maskInfoList.add(info);
        }
    }
}
