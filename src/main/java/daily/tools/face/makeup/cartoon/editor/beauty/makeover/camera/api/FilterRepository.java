package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterGroup;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageId;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageIdAndFilter;

import g.b0;
import g.d0;
import g.v;
import g.w;

import j.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Static helpers over the shared client from ApiClient. Every call is asynchronous and reports
 * through a callback, which may be null.
 */
public class FilterRepository {

    public static void fetchFilterGroups(final Context context, final GroupsCallback callback) {
        j.b_2<Map<String, FilterGroup>> fetch = ApiClient.getRetrofit().a(FilterService.class).fetchFilters("https://service.example/cdn2/filters_with_without_cartoons.json");
        l.a.a_2.b("getFiltersInGroups request %s", fetch.a());
        // Built before the call so the handler can use it; it is only used when c() is false, e.g.
        // code 500 gives "Error code: 500".
        final com.github.johnpersano.supertoasts.library.e_2 toast = com.github.johnpersano.supertoasts.library.d_2.a(context, new Style(), 1);
        toast.c(3500);
        toast.d(2);
        toast.b(com.github.johnpersano.supertoasts.library.g.d_2.a("F44336"));//Red
        toast.a(4);

        fetch.a(new j.d_2<Map<String, FilterGroup>>() {
            @Override
            public void a(j.b_2<Map<String, FilterGroup>> call, r<Map<String, FilterGroup>> response) {
                int code = response.b();
                l.a.a_2.a("HTTP status code %s", code);
                // The callback gets the map only when c() is true and the body is non-null. On
                // transport failure below only a log entry is written, so the callback is never
                // called.
                if (response.c()) {
                    if (response.a() != null) {
                        if (callback != null) {
                            callback.onGroupsLoaded(response.a());
                        }
                    }
                } else {
                    String errorMessage = "Error code: " + code;
                    toast.a(errorMessage);
                    toast.k();
                }
            }

            @Override
            public void a(j.b_2<Map<String, FilterGroup>> call, Throwable t) {
                l.a.a_2.a(t, "getFiltersInGroups onFailure");
            }
        });
    }

    public static void uploadImage(final Context context, final Bitmap image, final UploadCallback callback) {
        FilterService service = ApiClient.getRetrofit().a(FilterService.class);
        // Starts empty so that, if compression throws, an empty body is still sent.
        byte[] encodeByte = new byte[0];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so the upload is as large as that format
            // allows for this bitmap.
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            encodeByte = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            l.a.a_2.a(e);
        }
        j.b_2<ImageId> upload = service.upload(w.b_2.a("file", "filename", b0.a(v.b("image/jpg"), encodeByte)));
        l.a.a_2.b("uploadImage request %s", upload.a());
        upload.a(new j.d_2<ImageId>() {
            @Override
            public void a(j.b_2<ImageId> call, r<ImageId> response) {
                // A reply with c() false is dropped here: no callback, toast or log.
                if (response.c()) {
                    if (response.a() != null) {
                        l.a.a_2.b("imageId %s", response.a().getId());
                        if (callback != null) {
                            callback.onUploaded(response.a());
                        }
                    }
                }

            }

            @Override
            public void a(j.b_2<ImageId> call, Throwable t) {
                l.a.a_2.a(t, "uploadImage onFailure");
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                // Only the transport failure path clears the shared label.
                FaceDataStore.getInstance().setLabel(""); // Reset label
            }
        });
    }

    public static void setFilter(final String imageId, final String filterId, final FilterCallback callback) {
        FilterService service = ApiClient.getRetrofit().a(FilterService.class);
        j.b_2<d0> transform = service.transform(new ImageIdAndFilter(imageId, filterId));
        l.a.a_2.b("setFilter request %s", transform.a());
        transform.a(new j.d_2<d0>() {
            @Override
            public void a(j.b_2<d0> call, r<d0> response) {
                l.a.a_2.a("response.isSuccessful() %s", response.c());
                if (response.c()) {
                    d0 body = response.a();
                    if (body != null) {
                        try {
                            v contentType = body.d();
                            if (contentType != null) {
                                final String contentTypeValue = contentType.toString();
                                // A reply whose type starts with application/json, parameters like
                                // charset included, is routed to onFilterError with a null
                                // Throwable and the text from f(); onFilterSuccess is skipped.
                                if (contentTypeValue.startsWith("application/json")) {
                                    // A JSON body is handed on as the error reason
                                    if (callback != null) {
                                        callback.onFilterError(null, body.f());
                                    }
                                    return;
                                }
                            }
                            // A body with no content type also counts as success.
                            if (callback != null) {
                                callback.onFilterSuccess(body);
                            }
                        } catch (IOException e) {
                            // If reading fails the error is only logged and neither callback runs.
                            l.a.a_2.a(e);
                        }
                    }
                } else {
                    l.a.a_2.b("response is not successful %s", response.toString());
                    // For 404 the requested address is logged; an exception while reading it is
                    // caught so the error callback below still runs.
                    if (response.b() == 404) {
                        try {
                            l.a.a_2.b("Page Not Found: %s", response.e().E().g());
                        } catch (Exception e) {
                            l.a.a_2.a(e, "response.raw().request().url()");
                        }
                    }
                    if (callback != null) {
                        // The reason carries the code, e.g. "response.code 500", and the Throwable
                        // is null.
                        callback.onFilterError(null, "response.code " + response.b());
                    }
                }
            }

            @Override
            public void a(j.b_2<d0> call, Throwable t) {
                l.a.a_2.a(t, "setFilter onFailure");
                if (callback != null) {
                    // The message passed as reason may be null.
                    callback.onFilterError(t, t.getMessage());
                }
            }
        });
    }

    public interface GroupsCallback {
        void onGroupsLoaded(Map<String, FilterGroup> groups);
    }
    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }
    /**
     * The first argument of onFilterError is null except on transport failure.
     */
    public interface FilterCallback {
        void onFilterSuccess(d0 response);
        void onFilterError(Throwable t, String reason);
    }
}
