/*
 * Sends the app's social requests to a REST backend through one Retrofit client that is built once
 * in this enum singleton's constructor: avatar and photo uploads, the feed, searches, likes,
 * likers, flags, comments, follows, profile stats and push registration. Each public request
 * method reads the current auth token from UserSession, builds a call on the api proxy and
 * enqueues it. Answers are delivered on the main thread, and the result is published as an
 * EventBus event for screens to receive. All request methods except loadFeedPage use ApiCallback,
 * which is handed up to two event objects tagged with a content or user id, and some override
 * onSuccess to post their own result event or record analytics. Shared state lives in
 * publishingPhotos, for uploads in flight, and in UserSession's follower and followee caches.
 */
package app.social;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.PhotoInput;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.NetworkUtils;
import com.garveno.client.utils.PublishImageUtil;

import app.request.PublishPhotoCommand;
import app.request.PublishStarted;
import app.request.PublishPhotoQuery;
import app.request.CommentCommand;
import app.request.CommentQuery;
import app.request.CommentsQuery;
import app.request.CommentsCommand;
import app.request.ContentFlagCommand;
import app.request.ContentDescriptionQuery;
import app.request.LikersCommand;
import app.request.ContentIdCommand;
import app.request.ContentLikeCommand;
import app.request.ContentEditCommand;
import app.request.ContentRefCommand;
import app.request.ContentRefQuery;
import app.request.ContentResponseQuery;
import app.request.DefaultCommand;
import app.request.EmptyCommand;
import app.request.EmptyQuery;
import app.request.FriendFinderQuery;
import app.request.FlagStatusQuery;
import app.request.LikeStatusQuery;
import app.request.LikersQuery;
import app.request.AvatarUploadCommand;
import app.request.AvatarUploadQuery;
import app.request.PublisherCommand;
import app.request.UserStatsCommand;
import app.request.PublisherResponseQuery;
import app.request.ResponseQuery;
import app.request.FeedPageQuery;
import app.request.SearchResponseQuery;
import app.request.StatusResult;
import app.request.FollowCommand;
import app.request.UnfollowCommand;
import app.request.UnfollowQuery;
import app.request.FollowQuery;
import app.request.UserStatsQuery;
import app.request.BasicCommand;

import app.model.ContentDetails;
import app.model.ContentPage;
import app.model.CommentsResponse;
import app.model.ContentFlag;
import app.model.FlagStatus;
import app.model.ContentIdRequest;
import app.model.LikeRequest;
import app.model.LikeStatus;
import app.model.LikersResponse;
import app.model.TimedPage;
import app.model.SearchResponse;
import app.model.CommentRequest;
import app.model.PublisherPageRequest;
import app.model.SearchRequest;
import app.model.ContentRequest;
import app.model.PushRegistration;
import app.model.UserIdRequest;
import app.model.UnfollowRequest;
import app.model.ContentRef;
import app.model.HandleList;
import app.model.FriendList;
import app.model.FollowRequest;
import app.model.UserStats;
import app.model.UserSummary;

import contacts.ContactSyncManager;
import contacts.ContactUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * As an enum with one constant, the JVM creates INSTANCE once, on first use of the type. The
 * OkHttp client and api proxy are therefore built once and shared by every caller through
 * PhotoSocialService.INSTANCE.
 */
public enum PhotoSocialService {
    INSTANCE;

    /**
     * Retrofit proxy for SocialApi. Every network method in this class sends its request through
     * it, passing the auth token as the first argument.
     */
    private final SocialApi api;

    /**
     * Set-like map in which each key is also its own value. publishPhoto adds the Uri before
     * anything else, and only that upload's onSuccess removes it, so a Uri that is present has
     * started publishing and has not yet succeeded.
     */
    public final ConcurrentHashMap<Uri, Uri> publishingPhotos;

    PhotoSocialService() {
        publishingPhotos = new ConcurrentHashMap<>();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines with their headers but no bodies, so image bytes
        // and JSON payloads never reach the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // The write timeout is twice the connect and read timeouts, which gives more time for
        // sending request bodies such as multipart photo uploads.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // The interceptor is always created but is attached only when the application reports that
        // logging is enabled. Otherwise requests go out unlogged.
        if (GarvenoApplication.isLoggingEnabled()) {
            builder.addInterceptor(interceptor);
        }
        OkHttpClient client = builder.build();

        // The base URL comes from a JVM system property, with a built-in default. Retrofit rejects
        // a base URL that does not end in '/', so an override must keep the trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("garveno.api.url", "https://api.backend.example/"))
                .client(client)
                // Answers on the main thread, as Retrofit does on Android (on a plain JVM it would
                // answer on OkHttp's threads, before a screen has registered for the answer).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(SocialApi.class);
    }

    /**
     * Uploads a new avatar as a multipart part named fileupload. The result is reported only
     * through the AvatarUploadQuery and AvatarUploadCommand handed to ApiCallback.
     */
    public void uploadProfilePhoto(Uri uri) {
        new StringBuilder("uploadProfilePhoto uri: ").append(uri);
        // A null uri only posts an AvatarUploadCommand and returns, so nothing is copied or sent.
        if (uri == null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new AvatarUploadCommand());
            return;
        }
        // Asks the content resolver for the Uri's MIME type, which can be null for Uris it does
        // not know. In that case the type defaults to image/jpeg.
        String mimeType = GarvenoApplication.getContext().getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        // This check runs after the null default, so a res Uri is always sent as image/png,
        // whatever the resolver reported.
        if (uri.getScheme().equals("res")) {
            mimeType = "image/png";
        }
        // The image is copied into a cache file under the chosen MIME type, so the request body
        // reads a plain File rather than the content Uri.
        File file = AvatarUtils.copyAvatarToCache(uri, mimeType);
        new StringBuilder("file size: ").append(file.length());

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(mimeType), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("fileupload", file.getName(), requestFile);

        // finally, execute the request
        String token = UserSession.INSTANCE.getAuthToken();
        // The token is read when the call is made, so a token refreshed in UserSession takes
        // effect on the next upload.
        Call<ResponseBody> call = api.uploadFile(token, body);
        call.enqueue(new ApiCallback(new AvatarUploadQuery(), new AvatarUploadCommand()));
    }

    /**
     * Publishes a shared photo with its description. The retry flag only reaches analytics and
     * does not change the request.
     */
    public void publishPhoto(PhotoInput photoInput, boolean retry) {
        // Recorded before the file lookup, so the Uri counts as publishing even if no share file
        // is found and no request is sent.
        publishingPhotos.put(photoInput.uri, photoInput.uri);
        // The PublishStarted event goes out before the share file is looked up, even when no upload
        // follows.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PublishStarted(photoInput));
        new StringBuilder("publishing photo: ").append(photoInput.uri);
        File outFile = PublishImageUtil.getShareImageFile(photoInput.uri);
        // Size is whole kilobytes by integer division, so a 1536-byte file reports 1, and -1 marks
        // that no share file was found.
        long size = -1;
        if (outFile != null) {
            size = outFile.length() / 1024;
        }
        AnalyticsTracker.INSTANCE.trackPhotoUploadAttempt(photoInput.origin, size, retry);
        if (outFile != null) {
            String outType = outFile.getPath();
            // The MIME subtype is taken from the text after the last dot, so a file ending in .png
            // is sent as image/png.
            String extension = outType.substring(outType.lastIndexOf('.') + 1);
            new StringBuilder("outFile: ").append(outFile.getPath());

            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/" + extension), outFile);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("fileName", outFile.getName(), requestFile);

            // add another part within the multipart request
            RequestBody description =
                    RequestBody.create(
                            MediaType.parse("text/plain"), photoInput.description);

            // finally, execute the request
            String token = UserSession.INSTANCE.getAuthToken();
            Call<ResponseBody> call = api.upload(token, body, description);
            // Only success is overridden: it clears the in-flight entry and records the upload.
            // Other outcomes are left to the two events handed to ApiCallback.
            call.enqueue(new ApiCallback<ResponseBody>(new PublishPhotoQuery(photoInput), new PublishPhotoCommand(photoInput)) {
                @Override
                public void onSuccess(ResponseBody result) {
                    publishingPhotos.remove(photoInput.uri);
                    AnalyticsTracker.INSTANCE.trackPhotoUploaded(photoInput.origin);
                }
            });
        }
    }

    /**
     * Loads a user's profile counts and follower and followee lists. The query slot is null, and
     * the result goes out as a UserStatsQuery tagged with the requested userId.
     */
    public void loadUserProfile(UserIdRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String userId = request.userId;
        Call<UserStats> call = api.getUserInfo(token, request);
        call.enqueue(new ApiCallback<UserStats>(
                 null, new UserStatsCommand(userId)) {
             @Override
             public void onSuccess(UserStats result) {
                 // The profile counts as the user's own when the requested id equals the session's
                 // user hash id. Only then are analytics counts and the session caches updated.
                 final boolean isMe = userId.equals(UserSession.INSTANCE.getUserHashId());
                 if (isMe) {
                     new StringBuilder("updating my super properties. followers: ").append(result.followerCount)
                             .append(" following: ").append(result.followeeCount).append(" photos: ").append(result.photoCount);
                     AnalyticsTracker.INSTANCE.trackFollowerCount(result.followerCount);
                     AnalyticsTracker.INSTANCE.trackFollowingCount(result.followeeCount);
                     AnalyticsTracker.INSTANCE.trackPostedPhotosCount(result.photoCount);
                 }
                 // Custom display names are stored for every followee, but followees go into
                 // followees only on the user's own profile.
                 for (UserSummary followeeInfo : result.followeeInfo) {
                     // A null display name is skipped, so an existing custom name for that handle
                     // is kept rather than cleared.
                     if (followeeInfo.displayName != null) {
                         ContactUtils.putCustomName(followeeInfo.userHandle, followeeInfo.displayName);
                     }
                     if (isMe) {
                         UserSession.INSTANCE.followees.put(followeeInfo.userHandle, followeeInfo.userHandle);
                     }
                 }
                 // Followers go into followers, not followees, so the two caches keep
                 // followees and followers apart.
                 for (UserSummary followerInfo : result.followerInfo) {
                     if (followerInfo.displayName != null) {
                         ContactUtils.putCustomName(followerInfo.userHandle, followerInfo.displayName);
                     }
                     if (isMe) {
                         UserSession.INSTANCE.followers.put(followerInfo.userHandle, followerInfo.userHandle);
                     }
                 }
                 // Posted after the caches and custom names are updated, so receivers of
                 // UserStatsQuery already see the new session state.
                 org.greenrobot.eventbus.EventBus.getDefault().post(new UserStatsQuery(userId, result));
            }
         });
    }

    /**
     * Sends push registration details. Both outcomes are reported only as the generic EmptyQuery
     * and EmptyCommand.
     */
    public void postClientInfo(PushRegistration action) {
        String token = UserSession.INSTANCE.getAuthToken();
        Call<ResponseBody> call = api.clientInfo(token, action);
        call.enqueue(new ApiCallback<ResponseBody>(new EmptyQuery(), new EmptyCommand()));
    }

    /**
     * Searches the signed-in user's own photos and posts the result as a ResponseQuery, with
     * DefaultCommand handed to ApiCallback.
     */
    public void loadMyPhotos() {
        String token = UserSession.INSTANCE.getAuthToken();
        Call<SearchResponse> call = api.searchMine(token);
        call.enqueue(new ApiCallback<SearchResponse>(null, new DefaultCommand()) {
            @Override
            public void onSuccess(SearchResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ResponseQuery(result));
            }
         });
    }

    /**
     * Uses a plain Retrofit Callback instead of ApiCallback so the background flag can travel with
     * both the FeedPageQuery and the StatusResult.
     */
    public void loadFeedPage(final TimedPage query, final boolean background) {
        String token = UserSession.INSTANCE.getAuthToken();
        Call<SearchResponse> call = api.pubsubGetFeed(token, query);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                // Success needs exactly status 200 and a body. Any other status, such as 204,
                // falls to the error branch.
                if (response != null && response.code() == 200 && response.body() != null) {
                    SearchResponse body = response.body();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FeedPageQuery(body, background));
                } else {
                    AnalyticsTracker.INSTANCE.trackApiFailure(
                            "/pubsubGetFeed", response.code(), NetworkUtils.isConnected(), null);
                    StatusResult.ErrorKind result;
                    // A 404 is reported as EMPTY, meaning no feed page. Every other non-200 status
                    // is reported as SERVER_ERROR.
                    if (response != null && response.code() == 404) {
                        result = StatusResult.ErrorKind.EMPTY;
                    } else {
                        result = StatusResult.ErrorKind.SERVER_ERROR;
                    }
                    // The flag is passed on unchanged, so a receiver can tell a background load
                    // from a screen's load.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new StatusResult(result, background));
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // A transport failure has no HTTP status, so -1 is logged in its place, and the
                // failure is reported as SERVER_ERROR, the same as a bad status.
                AnalyticsTracker.INSTANCE.trackApiFailure("/pubsubGetFeed", -1, NetworkUtils.isConnected(), t);
                org.greenrobot.eventbus.EventBus.getDefault().post(new StatusResult(StatusResult.ErrorKind.SERVER_ERROR, background));
            }
        });
    }

    /**
     * Runs a general photo search and posts the result as a SearchResponseQuery, with BasicCommand
     * handed to ApiCallback.
     */
    public void searchPhotos(SearchRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        Call<SearchResponse> call = api.search(token, request);
        call.enqueue(new ApiCallback<SearchResponse>(null, new BasicCommand()) {
            @Override
            public void onSuccess(SearchResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResponseQuery(result));
            }
        });
    }

    /**
     * The publisher is captured before the call so the result event says whose photos it holds,
     * letting receivers match pages to profiles.
     */
    public void loadPublisherPhotos(PublisherPageRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String publisher = request.publisher;
        Call<SearchResponse> call = api.searchByPublisher(token, request);
        call.enqueue(new ApiCallback<SearchResponse>(null, new PublisherCommand(publisher)) {
            @Override
            public void onSuccess(SearchResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new PublisherResponseQuery(publisher, result));
            }
        });
    }

    /**
     * Loads a single photo by content id. Both the ContentIdCommand and the ContentResponseQuery
     * carry that id.
     */
    public void loadPhoto(ContentRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<SearchResponse> call = api.searchByContentId(token, request);
        call.enqueue(new ApiCallback<SearchResponse>(null, new ContentIdCommand(contentId)) {
            @Override
            public void onSuccess(SearchResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ContentResponseQuery(contentId, result));
            }
        });
    }

    /**
     * Removes a published photo. The contentId tags both events, and only success records the
     * unpublish in analytics.
     */
    public void unpublishPhoto(final ContentRef request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<ResponseBody> call = api.unpublish(token, request);
        call.enqueue(new ApiCallback<ResponseBody>(new ContentRefQuery(contentId), new ContentRefCommand(contentId)) {
            @Override
            public void onSuccess(ResponseBody result) {
                AnalyticsTracker.INSTANCE.trackPhotoUnpublished(contentId);
            }
        });
    }

    /**
     * On success the server's LikeStatus is reposted as a LikeStatusQuery and the like is counted
     * in analytics.
     */
    public void likePhoto(LikeRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<LikeStatus> call = api.likePhoto(token, request);
        call.enqueue(new ApiCallback<LikeStatus>(null, new ContentLikeCommand(contentId)) {
            @Override
            public void onSuccess(LikeStatus result) {
                AnalyticsTracker.INSTANCE.trackPhotoLiked();
                org.greenrobot.eventbus.EventBus.getDefault().post(new LikeStatusQuery(result));
            }
        });
    }

    /**
     * Fetches who liked a photo. The result is reposted whole as a LikersQuery.
     */
    public void loadLikers(ContentIdRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<LikersResponse> call = api.getLikers(token, request);
        call.enqueue(new ApiCallback<LikersResponse>(null, new LikersCommand(contentId)) {
            @Override
            public void onSuccess(LikersResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new LikersQuery(result));
            }
        });
    }

    /**
     * Reports a photo. On success the server's FlagStatus is reposted as a FlagStatusQuery and the
     * flag is counted in analytics.
     */
    public void flagContent(ContentFlag request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<FlagStatus> call = api.flagContent(token, request);
        call.enqueue(new ApiCallback<FlagStatus>(null, new ContentFlagCommand(contentId)) {
            @Override
            public void onSuccess(FlagStatus result) {
                AnalyticsTracker.INSTANCE.trackPhotoFlagged();
                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagStatusQuery(result));
            }
        });
    }

    /**
     * Reads one page of comments for the content id given in the ContentPage request. The result
     * is reposted as a CommentsQuery.
     */
    public void loadComments(ContentPage request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        Call<CommentsResponse> call = api.commentRead(token, request);
        call.enqueue(new ApiCallback<CommentsResponse>(null, new CommentsCommand(contentId)) {
            @Override
            public void onSuccess(CommentsResponse result) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CommentsQuery(result));
            }
        });
    }

    /**
     * Posts a comment. Both events carry the contentId and commentId, so a receiver can match the
     * outcome to one comment.
     */
    public void postComment(CommentRequest request) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = request.contentId;
        final String commentId = request.commentId;
        Call<ResponseBody> call = api.commentPost(token, request);
        call.enqueue(new ApiCallback<ResponseBody>(new CommentQuery(contentId, commentId),
                         new CommentCommand(contentId, commentId)));
    }

    /**
     * This follows a user through pubsubFollow. On success the userId joins followees, the same
     * cache that loadUserProfile fills with followee handles.
     */
    public void followUser(final FollowRequest query) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String userId = query.userId;
        Call<ResponseBody> call = api.pubsubFollow(token, query);
        call.enqueue(new ApiCallback<ResponseBody>(new FollowQuery(userId),
                        new FollowCommand(userId)) {
            @Override
            void onSuccess(ResponseBody result) {
                AnalyticsTracker.INSTANCE.trackFollowUser(null);
                UserSession.INSTANCE.followees.put(userId, userId);
            }
        });
    }

    /**
     * This unfollows through pubsubUnfollow. On success the userId leaves followees, which
     * undoes followUser.
     */
    public void unfollowUser(final UnfollowRequest query) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String userId = query.userId;
        Call<ResponseBody> call = api.pubsubUnfollow(token, query);
        call.enqueue(new ApiCallback<ResponseBody>(new UnfollowQuery(userId),
                             new UnfollowCommand(userId)) {
            @Override
            public void onSuccess(ResponseBody result) {
                AnalyticsTracker.INSTANCE.trackUnfollowUser(null);
                UserSession.INSTANCE.followees.remove(userId);
            }
        });
    }

    /**
     * Sends an edited description. The query event carries both the contentId and the new
     * description text.
     */
    public void editDescription(ContentDetails query) {
        String token = UserSession.INSTANCE.getAuthToken();
        final String contentId = query.contentId;
        final String description = query.description;
        Call<ResponseBody> call = api.editContent(token, query);
        call.enqueue(new ApiCallback<ResponseBody>(new ContentDescriptionQuery(contentId, description),
                         new ContentEditCommand(contentId)));
    }

    /**
     * Contact sync is handled entirely by ContactSyncManager. These two methods only pass calls
     * through to it.
     */
    public void startContactSync() {
        ContactSyncManager.start();
    }

    public void syncContact(String userHandle) {
        ContactSyncManager.uploadContact(userHandle);
    }

    /**
     * Joda formatters are immutable and thread-safe, so one static instance is shared. A zero
     * offset prints as Z instead of +00:00.
     */
    private static DateTimeFormatter dateFormat = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .appendTimeZoneOffset("Z", true, 2, 4).toFormatter();

    /**
     * Formats the current moment after moving it to UTC. Because the offset is then zero, the text
     * always ends in Z.
     */
    public String serializeDefaultQuery() {
        final DateTimeZone TO_ZONE = DateTimeZone.UTC;
        DateTime now = new DateTime().withZone(TO_ZONE);
        return dateFormat.print(now);
    }

    /**
     * Keeps the cursor's instant but prints it in UTC, so cursors from any time zone serialize in
     * the same form.
     */
    public String serializeQuery(DateTime cursor) {
        final DateTimeZone TO_ZONE = DateTimeZone.UTC;
        DateTime localizedDt = cursor.withZone(TO_ZONE);
        return dateFormat.print(localizedDt);
    }

    /**
     * Sends a list of handles to the friend finder. Only a success posts anything from here, and
     * it carries whether the FriendList counts as a successful response by ContactSyncManager's
     * test.
     */
    public void findFriends(HandleList query) {
        String token = UserSession.INSTANCE.getAuthToken();
        Call<FriendList> call = api.findFriends(token, query);
        // Both slots are null, so only a success produces a FriendFinderQuery.
        call.enqueue(new ApiCallback<FriendList>(null, null) {
            @Override
            public void onSuccess(FriendList result) {
                // The FriendFinderQuery carries a yes/no verdict on the response, not the FriendList
                // itself.
                boolean hasContent = ContactSyncManager.isSuccessfulResponse(result);
                org.greenrobot.eventbus.EventBus.getDefault().post(new FriendFinderQuery(hasContent));
            }
        });
    }
}
