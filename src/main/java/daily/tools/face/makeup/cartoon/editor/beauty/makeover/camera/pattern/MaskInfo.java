/*
 * Mutable record for one mask: fourteen named points, a pivot, five strings and an int layer
 * order. Fields are package-private, so PatternInfo in the same package reads them directly,
 * including those that have only setters. Setters assign references, so a Point passed in and
 * later changed by the caller changes this object too.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern;

import android.graphics.Point;

public class MaskInfo {
    Point topLeft;
    Point topRight;
    Point bottomLeft;
    Point bottomRight;
    Point leftCheek;
    Point rightCheek;
    Point chin;
    Point center;
    Point nose;
    Point leftEar;
    Point rightEar;

    /**
     * Like every Point here these start null, and these three have no getter; only same-package
     * code reads them.
     */
    Point mouth;
    Point noseTip;
    Point forehead;

    /**
     * Strings stay null until set; nothing here checks paths or ids.
     */
    String maskPath;
    String maskId;
    String maskType;
    String iconPath;
    String tag;

    /**
     * Defaults to 0 when never set; readable only by same-package code.
     */
    int layerOrder;

    Point pivot;

    public Point getTopLeft(){
        return topLeft;
    }

    public void setTopLeft(Point topLeft){
        this.topLeft = topLeft;
    }

    public Point getTopRight() {
        return topRight;
    }

    public void setTopRight(Point topRight) {
        this.topRight = topRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(Point bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public Point getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(Point bottomRight) {
        this.bottomRight = bottomRight;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getMaskId() {
        return maskId;
    }

    public void setMaskId(String maskId) {
        this.maskId = maskId;
    }

    public Point getLeftCheek() {
        return leftCheek;
    }

    public void setLeftCheek(Point leftCheek) {
        this.leftCheek = leftCheek;
    }

    public Point getRightCheek() {
        return rightCheek;
    }

    public void setRightCheek(Point rightCheek) {
        this.rightCheek = rightCheek;
    }

    public Point getChin() {
        return chin;
    }

    public void setChin(Point chin) {
        this.chin = chin;
    }

    /**
     * Nose, both ears, center, pivot, mouth, forehead, noseTip, iconPath and layerOrder have
     * setters only.
     */
    public void setNose(Point nose) {
        this.nose = nose;
    }

    public void setLeftEar(Point leftEar) {
        this.leftEar = leftEar;
    }

    public void setRightEar(Point rightEar) {
        this.rightEar = rightEar;
    }

    public String getMaskType() {
        return maskType;
    }

    public void setMaskType(String maskType) {
        this.maskType = maskType;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public void setPivot(Point pivot) {
        this.pivot = pivot;
    }

    public void setMouth(Point mouth) {
        this.mouth = mouth;
    }

    public void setForehead(Point forehead){
        this.forehead = forehead;
    }

    public void setNoseTip(Point noseTip) {
        this.noseTip = noseTip;
    }

    public void setLayerOrder(int layerOrder){
        this.layerOrder = layerOrder;
    }
}
