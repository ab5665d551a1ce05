/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which Retrofit implements at run
 * time, so no code here runs by itself. Each method maps to one request and returns a Call, which
 * the caller executes or enqueues once. The converter set on the Retrofit instance turns each
 * response body into the declared type. Ids go into path templates through @Path arguments, list
 * filters travel as a where query holding a JSON object, and sort, skip and limit order and page
 * the lists.
 */
package co.beltenor.core.engine;

import androidx.annotation.Nullable;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.engine.models.Auth;
import co.beltenor.core.engine.models.BookingArea;
import co.beltenor.core.engine.models.CloudinaryAuth;
import co.beltenor.core.engine.models.Comment;
import co.beltenor.core.engine.models.Coordinates;
import co.beltenor.core.engine.models.Device;
import co.beltenor.core.engine.models.DeviceSessionSearchResult;
import co.beltenor.core.engine.models.Driver;
import co.beltenor.core.engine.models.Employee;
import co.beltenor.core.engine.models.Favorite;
import co.beltenor.core.engine.models.Feedback;
import co.beltenor.core.engine.models.IncentiveProgress;
import co.beltenor.core.engine.models.LocationLog;
import co.beltenor.core.engine.models.MessageThread;
import co.beltenor.core.engine.models.Notification;
import co.beltenor.core.engine.models.Organization;
import co.beltenor.core.engine.models.Places;
import co.beltenor.core.engine.models.Promo;
import co.beltenor.core.engine.models.Request;
import co.beltenor.core.engine.models.Room;
import co.beltenor.core.engine.models.Session;
import co.beltenor.core.engine.models.Settings;
import co.beltenor.core.engine.models.Spot;
import co.beltenor.core.engine.models.TripPoint;
import co.beltenor.core.engine.models.Unit;
import co.beltenor.core.engine.models.User;
import co.beltenor.core.engine.models.Wallet;
import co.beltenor.core.engine.models.WalletInvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface BeltenorService {



    /**
     * The fixed limit=100000&skip=0 requests the whole result as one page; for lng=120.98,
     * lat=14.6, maxDistance=5000 the request becomes
     * spots/search?limit=100000&skip=0&lng=120.98&lat=14.6&maxDistance=5000.
     */
    @GET("spots/search?limit=100000&skip=0")
    Call<List<Spot>> findSpots(@Query("lng") double lng,
                               @Query("lat") double lat, @Query("maxDistance") double maxDistance);


    /**************************************** GET *************************************************************/
    @GET("messages")
    Call<List<Message>> getMessages(@Query("where") JSONObject condition, @Query("skip") @Nullable Integer skip, @Query("limit") @Nullable Integer limit);

    @GET("messages")
    Call<List<Message>> getMessages(@Query("where") JSONObject condition, @Query("sort") @Nullable String sort, @Query("skip") @Nullable Integer skip, @Query("limit") @Nullable Integer limit);

    /**
     * isNative is a primitive, so native=true or native=false is always sent, unlike the nullable
     * parameters before it.
     */
    @GET("messages")
    Call<List<Message>> getMessages(@Query("where") JSONObject condition, @Query("sort") @Nullable String sort, @Query("skip") @Nullable Integer skip, @Query("limit") @Nullable Integer limit,@Query("native") boolean isNative);


    /**
     * populate=to,from,room is fixed in the path, so every call asks for those three references to
     * be populated, whatever sort and paging are passed.
     */
    @GET("messages/threads?populate=to,from,room")
    Call<List<MessageThread>> getThreads(@Query("sort") @Nullable String sort, @Query("skip") @Nullable Integer skip, @Query("limit") @Nullable Integer limit);

    @GET("rooms")
    Call<List<Room>> getRooms(@Query("where") JSONObject condition,  @Query("sort") @Nullable String sort, @Query("skip") @Nullable Integer skip, @Query("limit") @Nullable Integer limit);

    @GET("drivers")
    Call<List<Driver>> findDriver(@Query("where") JSONObject condition);

    /**
     * condition is typed Object rather than JSONObject, so any value the string converter can turn
     * into text may be passed as the filter.
     */
    @GET("units")
    Call<List<Unit>> findUnit(@Query("where") Object condition);

    @GET("passengerstats/{id}")
    Call<User.PassengerStats> getPassengerStats(@Path("id") String id);

    @GET("requests/{id}")
    Call<Request> getRequest(@Path("id") String id);

    /**
     * sort is not marked nullable here, yet Retrofit still drops it from the query when null is
     * passed.
     */
    @GET("requests")
    Call<List<Request>> getRequests(@Query("where") JSONObject condition,
                                    @Query("sort") String sort);

    /**
     * skip and limit are primitive ints, so both are always sent; skip=40 with limit=20 asks for
     * the records from position 40 onward, twenty at most.
     */
    @GET("requests")
    Call<List<Request>> getRequests(@Query("where") Object condition,
                                    @Query("sort") String sort, @Query("skip") int skip,
                                    @Query("limit") int limit);

    @GET("accounts")
    Call<ArrayList<Wallet>> getWalletBalance(@Query("username") String id);

    @GET("units/{id}")
    Call<Unit> getUnit(@Path("id") String id);

    @GET("apps/{appName}")
    Call<Settings> getAppSettings(@Path("appName") String appName);

    /**
     * Same endpoint as getAppSettings, but the body stays a raw HashMap, so callers read keys
     * directly without the Settings model.
     */
    @GET("apps/{appName}")
    Call<HashMap> getAppSettingss(@Path("appName") String appName);

    @GET("areas")
    Call<List<BookingArea>> getBookingAreas();

    /**
     * A null distance, duration or area is left out of the query; the raw ArrayList leaves the
     * element type to the converter.
     */
    @GET("fares/compute")
    Call<ArrayList> getComputedFare(@Query("distance") Integer distance, @Query("duration") Integer duration, @Query("area") String area);

    @GET("devices/{id}")
    Call<Device> getDevice(@Path("id") String id);

    @GET("users/{id}?populate=walletId")
    Call<User> getUser(@Path("id") String id);

    @GET("organizations/{id}?populate=adPlaylist,rooms")
    Call<Organization> getOrg(@Path("id") String id);

    /**
     * Overload that also sends organization; Retrofit tells the two apart by their parameter
     * lists.
     */
    @GET("fares/compute")
    Call<ArrayList> getComputedFare(@Query("distance") Integer distance,
                                    @Query("duration") Integer duration,
                                    @Query("organization") String organization,
                                    @Query("area") String area);


    @GET("places/search")
    Call<List<TripPoint>> searchLocation(@Query("currentLocation") JSONObject currentLocation, @Query("keyword") @Nullable String keyword);

    /**
     * The sort is fixed in the path, so results always come newest first; this overload adds no
     * paging.
     */
    @GET("notifications?sort=createdAt+desc")
    Call<List<Notification>> getNotifications();

    /**
     * skip and limit are Strings here, passed as text such as "0" and "20", and currentLocation
     * goes out as JSON text like the where filters.
     */
    @GET("notifications?sort=createdAt+desc")
    Call<List<Notification>> getNotifications(@Query("skip") String skip,
                                              @Query("limit") String limit,
                                              @Query("currentLocation") JSONObject currentLocation);

    @GET("organizations/getOrganizationName/{id}")
    Call<Organization> getOrganization(@Path("id") String id);

    /**
     * Adds a fixed order by updatedAt, newest first; getFavorite below sends the same filter with
     * no sort.
     */
    @GET("requestaddresses?sort=updatedAt+desc")
    Call<List<Favorite>> getFavorites(@Query("where") JSONObject conditions);

    @GET("requestaddresses")
    Call<List<Favorite>> getFavorite(@Query("where") JSONObject conditions);

    @GET("places/findPlaces")
    Call<List<TripPoint>> getLocation(@Query("currentLocation") JSONObject currentLocation);

    @GET("places/findPlaces")
    Call<List<Places>> searchLocations(@Query("currentLocation") JSONObject currentLocation, @Query("keyword") @Nullable String keyword);

    @GET("deviceSessions/search")
    Call<List<DeviceSessionSearchResult>> findNearDevices(@Query("lng") double lng,
                                                          @Query("lat") double lat,
                                                          @Query("maxDistance") double maxDistance,
                                                          @Query("where") JSONObject conditions);

    @GET("employees?populate=organizationId")
    Call<List<Employee>> findEmployee(@Query("where") JSONObject conditions);

    /**
     * Call<Void> reads no body, so the caller learns the result only from the HTTP status, through
     * Response.isSuccessful.
     */
    @GET("users/exists")
    Call<Void> exists(@Query("username") String username);

    @GET("presets")
    Call<List<Comment>> getPresetComments();

    /**
     * The body is turned into a String by whichever converter the Retrofit instance has for
     * String.
     */
    @GET("releases/{appName}/version")
    Call<String> getUploadedVersion(@Path("appName") String appName);

    @GET("walletinvoices?sort=createdAt+desc")
    Call<List<WalletInvoice>> getWalletInvoices(@Query("where") JSONObject condition,
                                                @Query("skip") @Nullable Integer skip,
                                                @Query("limit") @Nullable Integer limit);

    @GET
    Call<HashMap<String, Object>> getSnappedPoints(@Url String url);

    @GET("promos")
    Call<List<Promo>> findPromo(@Query("where") JSONObject conditions);

    /**
     * Coordinates objects become query text through the string converter; the String overload
     * below lets the caller format them, and the two-argument one sends only code and populate.
     */
    @GET("promos/checkpromo")
    Call<Promo> checkPromo(@Query("code") String code, @Query("pickupLocation") Coordinates pickupLocation,
                           @Query("dropoffLocation") Coordinates dropoffLocation, @Query("populate") String populate);

    @GET("promos/checkpromo")
    Call<Promo> checkPromo(@Query("code") String code, @Query("pickupLocation") String pickupLocation,
                           @Query("dropoffLocation") String dropoffLocation, @Query("populate") String populate);

    @GET("promos/checkpromo")
    Call<Promo> checkPromo(@Query("code") String code, @Query("populate") String populate);

    @GET("incentiveprogresses")
    Call<List<IncentiveProgress>> getIncentiveProgress(@Query("where") JSONObject conditions);
    /************************************* DELETE **************************************************************/

    @DELETE("requestaddresses/{id}")
    Call<ResponseBody> deleteFavorite(@Path("id") String id);



    @POST("users")
    Call<User> register(@Body User user);

    @POST("devices")
    Call<Device> createDevice(@Body Device device);

    @POST("sessions")
    Call<Session> login(@Body Auth auth);

    @POST("requests")
    Call<Request> createRequest(@Body Request request);

    @POST("ads/sendPlayback")
    Call<Void> sendAdPlayback(@Body JSONObject adPlayback);

    @POST("requestaddresses")
    Call<Favorite> addBookmark(@Body Favorite favorite);


    /**
     * Call<Void>: success or failure shows only in the status code, as with exists.
     */
    @POST("users/check-password")
    Call<Void> checkPassword(@Body HashMap<String, Object> body);

    @POST("coins/buyorder")
    Call<HashMap<String, Object>> buyCredits(@Body HashMap<String, Object> credits);

     /**
      * A map body sends only the keys put into it, so a partial update lists just the fields to
      * change; the same holds for updateDevice, updateRequest and updateUnit.
      */
     @PUT("users/{id}")
     Call<User> updateUser(@Path("id") String id, @Body HashMap<String, Object> params);

    @PUT("devices/{id}")
    Call<Device> updateDevice(@Path("id") String id, @Body HashMap<String, Object> params);

    @POST("feedbacks")
    Call<Feedback> createFeedback(@Body Feedback feedback);

    @POST("locationLogs")
    Call<Void> createLocationLog(@Body LocationLog locationLog);

    @PUT("requests/{id}")
    Call<Request> updateRequest(@Path("id") String id, @Body HashMap<String, Object> params);

    @POST("drivers")
    Call<Driver> createDriver(@Body Driver driver);

    /**
     * POST with no body; only the id in the path selects the notification.
     */
    @POST("notifications/markasread/{id}")
    Call<Notification> markNotificationAsRead(@Path("id") String id);

    /**
     * Sends a PUT to an existing requestaddresses record by id, while addBookmark POSTs a new one.
     */
    @PUT("requestaddresses/{id}")
    Call<Favorite> addFavorite(@Path("id") String id, @Body HashMap<String, String> params);

    @PUT("units/{id}")
    Call<Unit> updateUnit(@Path("id") String id, @Body HashMap<String, Object> condition);

    @POST("units")
    Call<Unit> createUnit(@Body Unit unit);


    /**
     * Sent as GET with the username as a path segment, which Retrofit URL-encodes by default.
     */
    @GET("users/request-change-password/{username}")
    Call<Void> requestChangePassword(@Path("username") String username);


    /**
     * The map is serialized as the request body and the reply is converted into CloudinaryAuth.
     */
    @POST("cloudinary-key-v2")
    Call<CloudinaryAuth> getCloudinaryCredentials(@Body HashMap<String, String> params);
}
