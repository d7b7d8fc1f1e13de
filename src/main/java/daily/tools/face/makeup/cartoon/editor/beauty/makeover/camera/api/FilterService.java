/*
 * Declares the filter service's HTTP calls for Retrofit: a catalogue fetch from any absolute URL,
 * a JSON POST that applies a filter to an uploaded image, and a multipart image upload. Paths that
 * start with a slash resolve against the host of ApiClient's base address.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterGroup;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageId;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageIdAndFilter;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.Map;

public interface FilterService {
    @GET
    Call<Map<String, FilterGroup>> fetchFilters(@Url String url);

    /**
     * The reply is kept as a raw ResponseBody so FilterRepository can check its content type before use.
     */
    @Headers("Content-Type: application/json")
    @POST("/transform")
    Call<ResponseBody> transform(@Body ImageIdAndFilter imageIdAndFilter);

    @Multipart
    @POST("/upload")
    Call<ImageId> upload(@Part MultipartBody.Part file);
}
