/*
 * Plain mutable holder pairing a name with an int count and an int color.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern;

public class NamedCount {
    String name;
    int count;
    /**
     * Starts as 0 and is stored as given, with no checks on the value.
     */
    int color;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
