/*
 * Turns each CMS endpoint into one call to send. send builds signed query parameters, issues the
 * request with a new xUtils HttpUtils and routes the reply. Each endpoint supplies an Answer that
 * turns an accepted BaseResultEntity into a typed value and hands it to the matching Callbacks
 * method. Publish, create and member-edit calls share submitAnswer or resultAnswer, which pass the
 * whole result through. The only state shared between calls is the lazily created singleton.
 */
package com.drabetro.reporter.api;

import android.content.Context;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.model.AccountEntity;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.cytero.librarys.utils.JsonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Client of the CMS open API. Every request carries the common parameters and the signature that
 * FileUploader uses; results reach the callbacks on the main thread, and any failure, refused
 * answer or unreadable answer reaches onMessage.
 */
public class CmsApiClient {
    private static CmsApiClient instance;

    /**
     * Synchronized, so two first callers cannot each create their own instance.
     */
    public static synchronized CmsApiClient getInstance() {
        if (instance == null) {
            instance = new CmsApiClient();
        }
        return instance;
    }

    /**
     * Reads the payload of an accepted answer (an exception counts as a parse failure), then hands
     * it to the caller's callback.
     */
    private abstract static class Answer<T> {
        abstract T parse(BaseResultEntity result) throws Exception;

        abstract void deliver(T value);
    }

    public void login(Context context, String username, String password, final Callbacks.AccountCallback callback) {
        send(HttpRequest.HttpMethod.POST, "/v1/member/login", callback, new Answer<AccountEntity>() {
            @Override
            AccountEntity parse(BaseResultEntity result) throws Exception {
                // The login payload is read from data.member. A null result becomes an exception,
                // so send reports a data error instead of delivering null.
                AccountEntity account = JsonUtils.fromJson(result.getData().getMember(), AccountEntity.class);
                if (account == null) {
                    throw new Exception("no member");
                }
                return account;
            }

            @Override
            void deliver(AccountEntity account) {
                callback.onAccount(account);
            }
        }, "username", username, "password", password);
    }

    public void searchContents(Context context, final Callbacks.SearchTitleCallback callback) {
        send(HttpRequest.HttpMethod.GET, "/v1/content/searchtitles", callback, new Answer<List<SearchTitleEntity>>() {
            @Override
            List<SearchTitleEntity> parse(BaseResultEntity result) throws Exception {
                // The list endpoints read their array from data.data.
                return JsonUtils.fromJsonArray(result.getData().getData(), SearchTitleEntity.class);
            }

            @Override
            void deliver(List<SearchTitleEntity> titles) {
                callback.onSearchTitles(titles);
            }
        });
    }

    /**
     * type is the status to list: 3 pending, 6 published, 2 rejected. It goes out as "status",
     * because the common parameters already hold "type".
     */
    public void listContents(Context context, int type, int page, int pageSize, String memberid,
                             final Callbacks.ContentListCallback callback) {
        // Numbers go out as decimal text. For example, type 3, page 2 and pageSize 20 give
        // status=3, page=2 and pagesize=20.
        send(HttpRequest.HttpMethod.GET, "/v1/content/list", callback, new Answer<List<ContentEntity>>() {
            @Override
            List<ContentEntity> parse(BaseResultEntity result) throws Exception {
                return JsonUtils.fromJsonArray(result.getData().getData(), ContentEntity.class);
            }

            @Override
            void deliver(List<ContentEntity> contents) {
                callback.onContentList(contents);
            }
        }, "status", type + "", "page", page + "", "pagesize", pageSize + "", "memberid", memberid);
    }

    /**
     * attachment is the comma-separated list of uploaded image ids.
     */
    public void publishContent(Context context, String title, String content, String memberid, String location,
                               String lng, String lat, String attachment, Callbacks.SubmitResultCallback callback) {
        // Submit-style calls deliver the whole accepted result, and the caller reads any message
        // or data from it.
        send(HttpRequest.HttpMethod.POST, "/v1/content/publish", callback, submitAnswer(callback),
                "title", title, "content", content, "memberid", memberid, "location", location,
                "lng", lng, "lat", lat, "attachment", attachment);
    }

    /**
     * Sends a rejected item again; thumb is the item's server image when it was kept.
     */
    public void publishContentWithThumb(Context context, String title, String content, String memberid,
                                        String location, String lng, String lat, String attachment,
                                        String contentid, String thumb, Callbacks.SubmitResultCallback callback) {
        // Same fields as publish, plus contentid and thumb. A null thumb goes out as an empty
        // value, as send does for every null.
        send(HttpRequest.HttpMethod.POST, "/v1/content/republish", callback, submitAnswer(callback),
                "title", title, "content", content, "memberid", memberid, "location", location,
                "lng", lng, "lat", lat, "attachment", attachment, "contentid", contentid, "thumb", thumb);
    }

    public void createLive(Context context, String title, String description, String memberid, String location,
                           String lng, String lat, Callbacks.SubmitResultCallback callback) {
        send(HttpRequest.HttpMethod.POST, "/v1/live/create", callback, submitAnswer(callback),
                "title", title, "description", description, "memberid", memberid, "location", location,
                "lng", lng, "lat", lat);
    }

    /**
     * fileId is the id of an image already uploaded through FileUploader.
     */
    public void updateAvatar(Context context, String memberid, String fileId, Callbacks.BaseResultCallback callback) {
        // The server's thumb field carries the uploaded file id, not a local path.
        send(HttpRequest.HttpMethod.POST, "/v1/member/editthumb", callback, resultAnswer(callback),
                "memberid", memberid, "thumb", fileId);
    }

    public void editProfile(Context context, String memberid, String gender, String year, String month, String day,
                            Callbacks.BaseResultCallback callback) {
        send(HttpRequest.HttpMethod.POST, "/v1/member/editbasic", callback, resultAnswer(callback),
                "memberid", memberid, "gender", gender, "year", year, "month", month, "day", day);
    }

    public void updateName(Context context, String memberid, String nickname, Callbacks.BaseResultCallback callback) {
        send(HttpRequest.HttpMethod.POST, "/v1/member/editname", callback, resultAnswer(callback),
                "memberid", memberid, "nickname", nickname);
    }

    public void changePassword(Context context, String memberid, String oldPassword, String newPassword,
                               Callbacks.BaseResultCallback callback) {
        // The old password goes out as "password" and the new one as "newpassword".
        send(HttpRequest.HttpMethod.POST, "/v1/member/editpw", callback, resultAnswer(callback),
                "memberid", memberid, "password", oldPassword, "newpassword", newPassword);
    }

    /**
     * This parse cannot throw, so every accepted answer reaches onSubmit.
     */
    private static Answer<BaseResultEntity> submitAnswer(final Callbacks.SubmitResultCallback callback) {
        return new Answer<BaseResultEntity>() {
            @Override
            BaseResultEntity parse(BaseResultEntity result) {
                return result;
            }

            @Override
            void deliver(BaseResultEntity result) {
                callback.onSubmit(result);
            }
        };
    }

    private static Answer<BaseResultEntity> resultAnswer(final Callbacks.BaseResultCallback callback) {
        return new Answer<BaseResultEntity>() {
            @Override
            BaseResultEntity parse(BaseResultEntity result) {
                return result;
            }

            @Override
            void deliver(BaseResultEntity result) {
                callback.onResult(result);
            }
        };
    }

    /**
     * Signs the common parameters, the time and the given name/value pairs (a null value is sent
     * empty) and sends them as the query string.
     */
    private static <T> void send(HttpRequest.HttpMethod method, String path, final Callbacks.StringCallback callback,
                                 final Answer<T> answer, String... pairs) {
        // The common parameters go in first, then time, then the pairs. sign is added last, so it
        // covers all of them but not itself.
        RequestParams params = new RequestParams();
        FileUploader.addCommonParams(params);
        long time = System.currentTimeMillis();
        // The same millisecond value is sent as time and passed to signParams, so the signature
        // and the time parameter agree.
        params.addQueryStringParameter("time", time + "");
        // pairs is read as name, value, name, value and must have an even length, or pairs[i + 1]
        // runs past the end. For example ("page","1","memberid",null) adds page=1 and memberid=
        // with an empty value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.addQueryStringParameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        params.addQueryStringParameter("sign",
                FileUploader.signParams(new HashMap<String, String>(params.getSignMap()), time + ""));

        new HttpUtils().send(method, StorageConfig.apiHost + path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseResultEntity result;
                try {
                    // A body that cannot be parsed gives a fixed data-error message and stops
                    // here.
                    result = JsonUtils.fromJson(responseInfo.result, BaseResultEntity.class);
                } catch (Exception e) {
                    callback.onMessage("返回数据错误");
                    return;
                }
                // Refusal text falls back in order: message, then error, then a fixed
                // request-failed text. For example, state false with an empty message and error
                // "x" shows "x".
                if (result == null || !result.isState()) {
                    String text = result == null ? null : result.getMessage();
                    if (text == null || text.length() == 0) {
                        text = result == null || result.getError() == null ? "请求失败" : result.getError();
                    }
                    callback.onMessage(text);
                    return;
                }
                T value;
                try {
                    // Only parse is inside the try, so an exception thrown by a callback in
                    // deliver is not turned into a data-error message.
                    value = answer.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onMessage("返回数据错误");
                    return;
                }
                answer.deliver(value);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every transport failure gives one fixed network message. The library's error and
                // msg are not passed on.
                callback.onMessage("网络不给力，请稍后重试");
            }
        });
    }
}
