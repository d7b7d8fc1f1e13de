package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import g.d0;
import g.w;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterGroup;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageId;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageIdAndFilter;

import j.y.e_2;
import j.y.i_2;
import j.y.j_2;
import j.y.m;
import j.y.o;
import j.y.v;

import java.util.Map;

public interface FilterService {
    @e_2
    j.b_2<Map<String, FilterGroup>> fetchFilters(@v String url);

    /**
     * The reply is kept as a raw d0 so FilterRepository can check its content type before use.
     */
    @i_2("Content-Type: application/json")
    @m("/transform")
    j.b_2<d0> transform(@j.y.a_2 ImageIdAndFilter imageIdAndFilter);

    /**
     * The part passed in is the one uploadImage builds, under the field name "file".
     */
    @j_2
    @m("/upload")
    j.b_2<ImageId> upload(@o w.b_2 file);
}
