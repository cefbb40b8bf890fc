package com.calsarel.uhdiptvplayer.api;

import com.calsarel.uhdiptvplayer.api.model.AccountInfo;
import com.calsarel.uhdiptvplayer.api.model.ActionResponse;
import com.calsarel.uhdiptvplayer.api.model.AuthResponse;
import com.calsarel.uhdiptvplayer.api.model.ChannelPageResponse;
import com.calsarel.uhdiptvplayer.api.model.ImagesResponse;
import com.calsarel.uhdiptvplayer.api.model.LocaleResponse;
import com.calsarel.uhdiptvplayer.api.model.PlaylistListResponse;
import com.calsarel.uhdiptvplayer.api.model.ProgramListResponse;
import com.calsarel.uhdiptvplayer.api.model.PurchaseResponse;
import com.calsarel.uhdiptvplayer.api.model.RegisterResponse;
import com.calsarel.uhdiptvplayer.api.model.ScriptDetailResponse;
import com.calsarel.uhdiptvplayer.api.model.ScriptResponse;
import com.calsarel.uhdiptvplayer.api.model.TokenResponse;
import com.calsarel.uhdiptvplayer.api.model.UserInfo;
import com.calsarel.uhdiptvplayer.response.CheckVersionResponse;
import com.calsarel.uhdiptvplayer.response.StatusResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

// Retrofit interface for client's API calls
public interface ApiService {

    // Checks the status for a MAC address
    @GET
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<StatusResponse> checkStatus(@Url String url, @Query("mac") String macAddress);

    // Fetches auth token
    @GET
    Call<TokenResponse> fetchToken(@Url String url, @Query("mac") String macAddress);

    // Fetches locale settings
    @GET
    Call<LocaleResponse> fetchSettings(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie);

    // Fetches a command
    @GET
    Call<ScriptResponse> fetchCommand(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie, @Query("cmd") String cmd);

    // Fetches playlists
    @GET
    Call<PlaylistListResponse> fetchPlaylists(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie);

    // Fetches command details
    @GET
    Call<ScriptDetailResponse> fetchChannelCommand(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie, @Query("cmd") String cmd);

    // Fetches programs of a channel (epg)
    @GET
    Call<ProgramListResponse> fetchPrograms(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie, @Query("ch_id") String channelId, @Query("size") int count);

    // Fetches all channels
    @GET
    Call<ChannelPageResponse> fetchAllChannels(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie);

    // Fetches channels of a category
    @GET
    Call<ChannelPageResponse> fetchCategoryChannels(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie, @Query("category") String cat, @Query("p") int pageId);

    // Fetches genres
    @GET
    Call<PlaylistListResponse> fetchGenres(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie);

    // Fetches channels of a genre
    @GET
    Call<ChannelPageResponse> fetchGenreChannels(@Url String url, @Header("Authorization") String token, @Header("Cookie") String cookie, @Query("genre") String genre, @Query("p") int pageId);

    // Fetches the apk version
    @GET
    Call<CheckVersionResponse> checkVersion(@Url String url, @Query("check") String check);

    // Fetches account info
    @FormUrlEncoded
    @POST
    Call<AccountInfo> fetchAccountInfo(@Url String url, @Field("request") String request, @Field("mac") String macAddress);

    // Fetches images
    @FormUrlEncoded
    @POST
    Call<ImagesResponse> fetchImages(@Url String url, @Field("request") String request);

    // Authenticates a user
    @FormUrlEncoded
    @POST
    Call<AuthResponse> authenticate(@Url String url, @Field("request") String request, @Field("email") String username, @Field("password") String password, @Field("mac") String macAddress);

    // Retrieves details of a user
    @FormUrlEncoded
    @POST
    Call<UserInfo> loginWithEmail(@Url String url, @Field("request") String request, @Field("email") String userEmail, @Field("password") String userPassword);

    // Creates a user based on given params
    @FormUrlEncoded
    @POST
    Call<RegisterResponse> registerAccount(@Url String url, @Field("request") String request, @Field("email") String username,
                                           @Field("password") String password, @Field("confirm_password") String pwConfirm,
                                           @Field("name") String name, @Field("mobile") String phone,
                                           @Field("mac") String macAddress, @Field("img") String photo);

    // Sends report
    @FormUrlEncoded
    @POST
    Call<ActionResponse> sendReport(@Url String url, @Field("request") String request, @Field("report_title") String reportTitle,
                                    @Field("report_msg") String reportMsg, @Field("report_apk") String reportApk,
                                    @Field("report_location") String reportCountry, @Field("report_from") String reportUser);

    // Adds user to a pool
    @FormUrlEncoded
    @POST
    Call<ActionResponse> addUserToPool(@Url String url, @Field("request") String request, @Field("mac") String macAddress,
                                       @Field("user") int userId, @Field("pool") int poolId);

    // Purchases subscription
    @FormUrlEncoded
    @POST
    Call<PurchaseResponse> purchaseSubscription(@Url String url, @Field("request") String request, @Field("mac") String macAddress,
                                                @Field("user") String user, @Field("price") int price, @Field("googleid") String googleId);

    // Uploads a file
    @Multipart
    @POST
    Call<PurchaseResponse> uploadAvatar(@Url String url, @Part MultipartBody.Part request, @Part MultipartBody.Part user, @Part MultipartBody.Part file, @Part("upFile") RequestBody imageType);

    // Fetches a raw response
    @GET
    Call<Object> fetchRaw(@Url String url);

}
