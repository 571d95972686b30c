/*
 * Declares the Retrofit calls for favorites, app configuration, authentication, access checks,
 * audio, the user's profile and JWT, logout, favorite transfer and issue search. Completable calls
 * only report success or failure, while Single calls decode the body. RestApiFactory builds this
 * interface on the client without the context-token header.
 */
package se.synenia.prenlyapi.api

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.MeTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList

/**
 * The calls that are never served from a cache: configuration, session, user and search.
 */
interface PrenlyRestApi {

    /**
     * Adds a title to the favorites with PUT and expects no body back.
     */
    @PUT("api/me/favorites/{titleId}")
    fun addFavorite(@Path("titleId") titleId: Int): Completable

    /**
     * The caller passes request headers as a map; the client's interceptor runs afterwards and
     * sets X-Prenly-App-Version, so a map entry of that name is replaced.
     */
    @GET("api/app-configuration")
    fun getAppConfiguration(@HeaderMap headers: Map<String, String>): Single<AppConfigurationTO>

    /**
     * Sends the code and redirect URI as form fields; Retrofit omits a null redirect_uri.
     */
    @FormUrlEncoded
    @POST("api/authenticate/authorization-code")
    fun authenticateAuthorizationCode(
        @Field("code") authorizationCode: String,
        @Field("redirect_uri") redirectUri: String?,
    ): Single<AuthenticateAccessTokenResponseTO>

    /**
     * Takes no arguments, so the only credential it carries is the Authorization header the client
     * adds when a token is stored.
     */
    @GET("api/authenticate/token")
    fun authenticateToken(): Completable

    /**
     * Posts the username and password as form fields; askPolite is left out when null.
     */
    @FormUrlEncoded
    @POST("api/authenticate")
    fun authenticateUsername(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("ask_polite") askPolite: Boolean?,
    ): Single<AuthenticateAccessTokenResponseTO>

    /**
     * Completes when the server answers with a success status and fails with an HttpException
     * otherwise; a null issueId leaves the issue_id parameter out.
     */
    @GET("api/access")
    fun checkAccess(@Query("issue_id") issueId: String?): Completable

    /**
     * Fetches the audio for one article of an issue, with both ids in the path.
     */
    @GET("api/issues/{issueId}/articles/{articleId}/audio")
    fun getArticleAudio(@Path("issueId") issueId: String, @Path("articleId") articleId: Int): Single<ArticleAudioTO>

    /**
     * Returns the raw body as a String, read by the scalars converter that RestApiFactory adds
     * before the JSON one.
     */
    @GET("api/me/jwt")
    fun userDataJwt(): Single<String>

    /**
     * Fetches the profile of the user the Authorization header identifies.
     */
    @GET("api/me")
    fun me(): Single<MeTO>

    /**
     * Posts to logout and expects no body back.
     */
    @POST("api/logout")
    fun logout(): Completable

    /**
     * Removes a title from the favorites with DELETE on the same path that addFavorite uses with
     * PUT.
     */
    @DELETE("api/me/favorites/{titleId}")
    fun removeFavorite(@Path("titleId") titleId: Int): Completable

    /**
     * Fetches the audio of one episode, looked up by podcast and episode slugs.
     */
    @GET("api/podcasts/{podcast}/episodes/{episode}/audio")
    fun getPodcastEpisodeAudio(
        @Path("podcast") podcastSlug: String,
        @Path("episode") episodeSlug: String,
    ): Single<PodcastEpisodeAudioTO>

    /**
     * Reads the transfer list with GET; transferFavorites posts to the same path.
     */
    @GET("api/me/favorites/transfer")
    fun getTitleTransferList(): Single<TitleTransferListTO>

    /**
     * Searches the issues of several titles for query, paged by limit and offset; null from and to
     * dates drop those parameters.
     */
    @GET("api/issues/search")
    fun getSearchIssues(
        @Query("titles") titleIds: CommaSeparatedList<Int>,
        @Query("query") query: String,
        @Query("from_date") fromDate: String?,
        @Query("to_date") toDate: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Single<ArchiveSearchResultTO>

    /**
     * Posts to the transfer path and decodes the transferred favorites from the response.
     */
    @POST("api/me/favorites/transfer")
    fun transferFavorites(): Single<TransferredFavoritesTO>
}
