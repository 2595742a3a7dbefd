/*
 * Retrofit builds the implementation of this interface. Each method returns a Call that sends
 * nothing until it is executed or enqueued, and answers handed to an ApiCallback become EventBus
 * events. Replies typed ResponseBody are passed on raw, and the rest are converted into the named
 * model. The TOKEN constant keeps the header name in one place.
 */
package app.social;

import app.model.CommentRequest;
import app.model.CommentsResponse;
import app.model.ContentDetails;
import app.model.ContentFlag;
import app.model.ContentIdRequest;
import app.model.ContentPage;
import app.model.ContentRef;
import app.model.ContentRequest;
import app.model.FlagStatus;
import app.model.FriendList;
import app.model.HandleList;
import app.model.LikeRequest;
import app.model.LikeStatus;
import app.model.LikersResponse;
import app.model.PublisherPageRequest;
import app.model.PushRegistration;
import app.model.SearchRequest;
import app.model.SearchResponse;
import app.model.TimedPage;
import app.model.UserIdRequest;
import app.model.FollowRequest;
import app.model.UnfollowRequest;
import app.model.UserStats;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The photo API. Each method is a POST to the path named after it, with the auth token in the
 * X-Auth-Token header and its model as the JSON body.
 */
public interface SocialApi {
    /**
     * Annotation arguments must be compile-time constants, which this is; changing it renames the
     * header for every call.
     */
    String TOKEN = "X-Auth-Token";

    /** The avatar, as the multipart part "fileupload". */
    @Multipart
    @POST("uploadFile")
    Call<ResponseBody> uploadFile(@Header(TOKEN) String token, @Part MultipartBody.Part file);

    /** A photo, as the multipart parts "fileName" (the image) and "description" (the caption). */
    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(@Header(TOKEN) String token, @Part MultipartBody.Part file,
                              @Part("description") RequestBody description);

    /**
     * A call typed with a model, like this one, gets its reply converted into that model; with
     * ApiCallback the converted body reaches onSuccess.
     */
    @POST("getUserInfo")
    Call<UserStats> getUserInfo(@Header(TOKEN) String token, @Body UserIdRequest request);

    /**
     * ResponseBody means the reply is handed over unconverted, and a caller that reads it should
     * close it.
     */
    @POST("clientInfo")
    Call<ResponseBody> clientInfo(@Header(TOKEN) String token, @Body PushRegistration request);

    /** The only method without a body. */
    @POST("searchMine")
    Call<SearchResponse> searchMine(@Header(TOKEN) String token);

    /**
     * Returns the same SearchResponse type as searchMine and the search calls, so any of them can
     * fill a FeedPageQuery.
     */
    @POST("pubsubGetFeed")
    Call<SearchResponse> pubsubGetFeed(@Header(TOKEN) String token, @Body TimedPage request);

    @POST("search")
    Call<SearchResponse> search(@Header(TOKEN) String token, @Body SearchRequest request);

    @POST("searchByPublisher")
    Call<SearchResponse> searchByPublisher(@Header(TOKEN) String token, @Body PublisherPageRequest request);

    @POST("searchByContentId")
    Call<SearchResponse> searchByContentId(@Header(TOKEN) String token, @Body ContentRequest request);

    @POST("unpublish")
    Call<ResponseBody> unpublish(@Header(TOKEN) String token, @Body ContentRef request);

    @POST("likePhoto")
    Call<LikeStatus> likePhoto(@Header(TOKEN) String token, @Body LikeRequest request);

    @POST("getLikers")
    Call<LikersResponse> getLikers(@Header(TOKEN) String token, @Body ContentIdRequest request);

    @POST("flagContent")
    Call<FlagStatus> flagContent(@Header(TOKEN) String token, @Body ContentFlag request);

    @POST("commentRead")
    Call<CommentsResponse> commentRead(@Header(TOKEN) String token, @Body ContentPage request);

    @POST("commentPost")
    Call<ResponseBody> commentPost(@Header(TOKEN) String token, @Body CommentRequest request);

    /**
     * Follow and unfollow send bodies of the same shape, a single userId, and both take the reply
     * raw.
     */
    @POST("pubsubFollow")
    Call<ResponseBody> pubsubFollow(@Header(TOKEN) String token, @Body FollowRequest request);

    @POST("pubsubUnfollow")
    Call<ResponseBody> pubsubUnfollow(@Header(TOKEN) String token, @Body UnfollowRequest request);

    @POST("editContent")
    Call<ResponseBody> editContent(@Header(TOKEN) String token, @Body ContentDetails request);

    @POST("findFriends")
    Call<FriendList> findFriends(@Header(TOKEN) String token, @Body HandleList request);
}
