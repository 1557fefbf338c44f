/*
 * Builds OkHttp Request objects for the site's HTTP endpoints. Site info and app config come from
 * the app host. Navigation info, topic posting, video lookup and file upload use the main host,
 * and the Youku lookup uses its own full URL. Each static method fills a path template with
 * java.util.Formatter, adds its parameters or body, and returns the Request without sending it, so
 * the caller executes it. The methods share only constant strings, so they can be called in any
 * order.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Formatter;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.Constants;
import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkRequestFactory {

    private static final String KUAIZHAN_HOST = "http://www.sitebuilder.example";
    /**
     * In these path templates, Formatter fills each %s with a site or forum id, or with a type and
     * a Uri-encoded URL.
     */
    private static final String SEND_TOPIC_REQ="/apiv1/forums/%s/topics";
    private static final String GET_APP_CONFIG = "/app/%s/config-app";
    private static final String GET_SITE_INFO = "/app/%s/general-app";
    /**
     * This is a complete URL that is not joined to a host; its %s receives the Uri-encoded video
     * URL.
     */
    private static final String YOUKU_VIDEO_INFO="https://openapi.youku.com/v2/videos/show_basic.json?client_id=YOUR_YOUKU_CLIENT_ID&video_url=%s";
    private static final String CLUB_VIDEO_INFO="/club/apiv1/me/video-url?type=%s&url=%s";
    private static final String UPLOAD_URL="/club/apiv1/me/upload";
    private static final String GET_NAVI_INFO="/site/ajax-site-public-info?site_id=%s";
    private static final String BASE_URL =KUAIZHAN_HOST;

    private static final String T1_HOST = "http://www.staging.example";
    private static final String APP_T1_HOST = "http://app.sitebuilder-test.example";
    private static final String APP_KUAIZHAN_HOST = "http://app.sitebuilder.example";
    private static final String BASE_APP_URL = APP_KUAIZHAN_HOST;
    /**
     * A JSON object wrapping one audio URL, sent as a single audios[] form value.
     */
    private static final String AUDIO_JSON = "{\"url\":\"%s\"}";

    public static Request getSiteInfoRequest(String siteId){
        Formatter formatter = new Formatter();
        String requestUrl = formatter.format(BASE_APP_URL + GET_SITE_INFO, siteId).toString();

        Request request = new Request.Builder().url(requestUrl).get().build();
        return request;
    }

    public static Request getAppConfigRequest(String siteId){
        Formatter formatter = new Formatter();
        String requestUrl = formatter.format(BASE_APP_URL + GET_APP_CONFIG, siteId).toString();

        Request request = new Request.Builder().url(requestUrl).get().build();
        return request;
    }

    public static Request getNaviInfo(String siteId){
        Formatter formatter = new Formatter();
        // Uses the main host, not the app host, and puts siteId into the query string without
        // encoding it.
        String requestUrl = formatter.format(BASE_URL+ GET_NAVI_INFO, siteId).toString();

        Request request = new Request.Builder().url(requestUrl).get().build();
        return request;
    }

    public static Request getSendTopicRequest(
            String forumId,
            List<Tag> tagList,
            String title,
            String content,
            List<Photo> photoList,
            String videoUrl,
            String audioUrl,
            String longitude,
            String latitude,
            String address,
            int videoType,
            String videoInfo){
        Formatter formatter = new Formatter();
        String requestUrl = formatter.format(BASE_URL + SEND_TOPIC_REQ, forumId).toString();
        // Appends the current time in milliseconds, so every call produces a different URL, e.g.
        // .../topics?timestamp=<millis>.
        requestUrl+="?timestamp="+System.currentTimeMillis();


        FormBody.Builder body = new FormBody.Builder();
        // Each tag adds one tag_ids[] field, in list order. A null or empty list adds none.
        if(tagList!=null&&tagList.size()>0){
            for(int i=0;i<tagList.size();i++){
                body.add("tag_ids[]",tagList.get(i).tagId);
            }
        }

        // Title and content are always sent, as an empty string when null or empty, so both keys
        // are present in every request.
        if(!TextUtils.isEmpty(title)){
            body.add("title", title);
        }else{
            body.add("title", "");
        }

        if(!TextUtils.isEmpty(content)){
            body.add("content", content);
        }else{
            body.add("content", "");
        }

        // Each photo adds its remoteUrl as one attachment_urls[] field, in list order.
        if(photoList!=null&&photoList.size()>0){
            for(int i=0;i<photoList.size();i++){
                body.add("attachment_urls[]", photoList.get(i).remoteUrl);
            }
        }

        // Video is sent only when videoUrl is non-empty. TYPE_LOCAL_VIDEO sends videoUrl itself.
        // Any other type sends videoInfo instead, and sends nothing when videoInfo is empty even
        // though videoUrl is set.
        if(!TextUtils.isEmpty(videoUrl)){
            if(videoType== Constants.TYPE_LOCAL_VIDEO){
                body.add("video_urls[]", videoUrl);
            }else{
                if(!TextUtils.isEmpty(videoInfo)){
                    body.add("internet_videos[]", videoInfo);
                }
            }

        }

        if(!TextUtils.isEmpty(audioUrl)){
            Formatter audioFormat = new Formatter();
            // Example: audioUrl "a.mp3" becomes the field audios[] = {"url":"a.mp3"}.
            String jsonBody = audioFormat.format(AUDIO_JSON, audioUrl).toString();
            body.add("audios[]", jsonBody);
        }

        // Location is all or nothing. Longitude, latitude and address must all be non-empty, or no
        // geo field is sent.
        if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(address)){
            body.add("geo_longitude", longitude);
            body.add("geo_latitude", latitude);
            body.add("geo_address", address);
        }

        // FormBody sends the fields URL-encoded, in the order they were added.
        Request request = new Request.Builder().url(requestUrl).post(body.build()).build();
        return request;
    }

    public static Request getClubVideoInfoRequest(String type, String url){
        Formatter formatter = new Formatter();
        String requestUrl = formatter.format(BASE_URL + CLUB_VIDEO_INFO, type, Uri.encode(url)).toString();

        Request request = new Request.Builder().url(requestUrl).get().build();
        return request;
    }

    public static Request getYoukuVideoInfoRequest(String url){
        Formatter formatter = new Formatter();
        // The URL is encoded the same way as in getClubVideoInfoRequest, so its colons and slashes
        // become %3A and %2F.
        String requestUrl = formatter.format(YOUKU_VIDEO_INFO, Uri.encode(url)).toString();
        Request request = new Request.Builder().url(requestUrl).get().build();
        return request;
    }

    public static Request uploadFileRequest(File file, String mimeType){
        // MediaType.parse returns null for a malformed mimeType, and the file part then has no
        // content type.
        MediaType fileType = MediaType.parse(mimeType);
        RequestBody fileBody = RequestBody.create(fileType, file);

        // Builds one multipart form part named "file" that uses the file's own name. Its bytes are
        // read from disk when the request is written, not here.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        // Appends the current milliseconds as the time query parameter; there is no placeholder,
        // so plain concatenation is used.
        String requestUrl = BASE_URL+UPLOAD_URL+"?time="+System.currentTimeMillis();
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        return request;
    }





}
