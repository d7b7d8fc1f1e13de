/*
 * Wraps the three FilterService calls in static helpers. Each one builds a request from
 * ApiClient's shared Retrofit instance, enqueues it, and turns the reply into a callback, a toast,
 * or both. Because ApiClient posts callbacks through the main Looper, every handler here runs on
 * the main thread and may show toasts directly. fetchFilterGroups reads the catalogue, uploadImage
 * sends a bitmap and returns its ImageId, and setFilter applies a filter to an uploaded image by
 * id. A null callback is allowed, and its result is then dropped.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterGroup;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageId;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.ImageIdAndFilter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import timber.log.Timber;

public class FilterRepository {

    /** The catalogue address: the system property "selfix.filters.catalogueUrl" if set, else the given one. */
    private static String catalogueUrl = System.getProperty("selfix.filters.catalogueUrl", "https://service.example/cdn2/filters_with_without_cartoons.json");

    public static void setCatalogueUrl(String url) {
        catalogueUrl = url;
    }

    /**
     * Fetches the catalogue as a map from string keys to FilterGroup, using catalogueUrl in place
     * of the Retrofit base address. A successful reply with a null body ends silently, and so does
     * a null callback; only failures become visible, through the red toast.
     */
    public static void fetchFilterGroups(final Context context, final GroupsCallback callback) {
        Call<Map<String, FilterGroup>> fetch = ApiClient.getRetrofit().create(FilterService.class).fetchFilters(catalogueUrl);
        // request() only builds the Request for logging; nothing is sent until enqueue.
        Timber.e("getFiltersInGroups request %s", fetch.request());
        // Built before the call so the handlers can use it; it is used when isSuccessful() is false, e.g.
        // code 500 gives "Error code: 500", and on transport failure with the failure's message.
        final SuperToast toast = SuperActivityToast.create(context, new Style(), 1);
        // The toast is set up once and shown by whichever handler fires, and only one of them runs
        // per call.
        toast.setDuration(3500);
        toast.setFrame(2);
        toast.setColor(PaletteUtils.getSolidColor("F44336"));//Red
        toast.setAnimations(4);

        fetch.enqueue(new Callback<Map<String, FilterGroup>>() {
            @Override
            public void onResponse(Call<Map<String, FilterGroup>> call, Response<Map<String, FilterGroup>> response) {
                // The code is read before the branch so it can be logged for every reply and
                // reused in the error text.
                int code = response.code();
                Timber.d("HTTP status code %s", code);
                // The callback gets the map only when isSuccessful() is true and the body is non-null.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onGroupsLoaded(response.body());
                        }
                    }
                } else {
                    String errorMessage = "Error code: " + code;
                    toast.setText(errorMessage);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<Map<String, FilterGroup>> call, Throwable t) {
                Timber.e(t, "getFiltersInGroups onFailure");
                // Transport failures arrive here, such as no connection or a timeout, and so does
                // a body that Gson cannot convert.
                toast.setText(t.getLocalizedMessage());
                toast.show();
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG in memory and posts it as the multipart part named "file". On
     * success the callback gets the parsed ImageId. On an unsuccessful status or a transport
     * failure, a short toast is shown and FaceDataStore's label is set to "".
     */
    public static void uploadImage(final Context context, final Bitmap image, final UploadCallback callback) {
        FilterService service = ApiClient.getRetrofit().create(FilterService.class);
        // Starts empty, so if compress throws, the upload still goes out with a zero-length body.
        byte[] jpegBytes = new byte[0];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. The encoded image is held both in the
            // stream buffer and in the array copied from it.
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            jpegBytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            Timber.e(e);
        }
        Call<ImageId> upload = service.upload(MultipartBody.Part.createFormData("file", "filename", RequestBody.create(MediaType.parse("image/jpg"), jpegBytes)));
        Timber.e("uploadImage request %s", upload.request());
        upload.enqueue(new Callback<ImageId>() {
            @Override
            public void onResponse(Call<ImageId> call, Response<ImageId> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Timber.e("imageId %s", response.body().getId());
                        if (callback != null) {
                            callback.onUploaded(response.body());
                        }
                    }
                } else {
                    Timber.e("uploadImage response is not successful %s", response.toString());
                    // The toast text comes from ArtBotErrorCode for the status code, not from the
                    // response body.
                    Toast.makeText(context, ArtBotErrorCode.fromCode(response.code()).getMessage(), Toast.LENGTH_SHORT).show();
                    FaceDataStore.getInstance().setLabel(""); // Reset label
                }
            }

            @Override
            public void onFailure(Call<ImageId> call, Throwable t) {
                Timber.e(t, "uploadImage onFailure");
                // Both failure paths end the same way: a toast, then the label reset.
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                FaceDataStore.getInstance().setLabel(""); // Reset label
            }
        });
    }

    /**
     * Posts the two ids as JSON to /transform and answers with at most one callback call. A
     * non-JSON body is passed unread to onFilterSuccess, so the receiver is left to read and close
     * it. A successful reply with a null body calls nothing.
     */
    public static void setFilter(final String imageId, final String filterId, final FilterCallback callback) {
        FilterService service = ApiClient.getRetrofit().create(FilterService.class);
        // The constructor takes the image id first and the filter id second.
        Call<ResponseBody> transform = service.transform(new ImageIdAndFilter(imageId, filterId));
        Timber.e("setFilter request %s", transform.request());
        transform.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Timber.d("response.isSuccessful() %s", response.isSuccessful());
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            MediaType contentType = body.contentType();
                            // A body with no declared content type skips the JSON check and is
                            // treated as a success.
                            if (contentType != null) {
                                final String contentTypeValue = contentType.toString();
                                // A reply whose type starts with application/json, parameters like
                                // charset included, is routed to onFilterError with a null
                                // Throwable and the text from string(); onFilterSuccess is skipped.
                                if (contentTypeValue.startsWith("application/json")) {
                                    // A JSON body is handed on as the error reason
                                    if (callback != null) {
                                        // string() reads the whole body and closes it. An
                                        // IOException there is caught below and becomes a second
                                        // kind of error report.
                                        callback.onFilterError(null, body.string());
                                    }
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onFilterSuccess(body);
                            }
                        } catch (IOException e) {
                            // A body that cannot be read is reported as an error.
                            Timber.e(e);
                            if (callback != null) {
                                callback.onFilterError(e, e.getMessage());
                            }
                        }
                    }
                } else {
                    Timber.e("response is not successful %s", response.toString());
                    // Only 404 gets the extra URL log. The try keeps a logging problem from
                    // stopping the error callback below.
                    if (response.code() == 404) {
                        try {
                            Timber.e("Page Not Found: %s", response.raw().request().url());
                        } catch (Exception e) {
                            Timber.e(e, "response.raw().request().url()");
                        }
                    }
                    if (callback != null) {
                        // A 502 reply, for example, gives the reason "response.code 502". The
                        // Throwable is null here, as in the JSON case, so callers can tell
                        // transport failures apart by a non-null t.
                        callback.onFilterError(null, "response.code " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "setFilter onFailure");
                if (callback != null) {
                    // The message may be null for some Throwables, so reason is not guaranteed to
                    // be non-null.
                    callback.onFilterError(t, t.getMessage());
                }
            }
        });
    }

    /**
     * Called on the main thread, and only for a successful reply with a non-null body.
     */
    public interface GroupsCallback {
        void onGroupsLoaded(Map<String, FilterGroup> groups);
    }
    /**
     * Not called on failure; a toast is shown in its place.
     */
    public interface UploadCallback {
        void onUploaded(ImageId imageId);
    }
    /**
     * At most one of the two methods runs per setFilter. t is null for HTTP errors and JSON
     * replies, and non-null for unreadable bodies and transport failures.
     */
    public interface FilterCallback {
        void onFilterSuccess(ResponseBody response);
        void onFilterError(Throwable t, String reason);
    }
}
