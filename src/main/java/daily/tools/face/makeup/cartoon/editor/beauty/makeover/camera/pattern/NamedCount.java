package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern;

public class NamedCount {
    String name;
    int count;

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
}
