/*
 * Uploads a local file to the storage API as a signed multipart POST and reports the result
 * through UploadCallback. Each upload builds query parameters with addCommonParams plus an app
 * flag, the current time and the file name. It then passes a copy of the request's sign map and
 * the same time string to signParams, and appends the result as sign. Image uploads get a MIME
 * type chosen from the file's extension. The xUtils reply is parsed as JSON into BaseResultEntity
 * and then a FileEntity, ending in onUploaded or onUploadFailed; uploadFile also forwards upload
 * progress.
 */
package com.drabetro.reporter.api;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.helper.JsonUtils;
import com.drabetro.reporter.model.BaseResultEntity;
import com.drabetro.reporter.model.FileEntity;
import com.cytero.librarys.utils.Md5Utils;
import com.cytero.librarys.utils.NetworkUtils;
import com.cytero.librarys.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileUploader {
    /**
     * 上传文件
     */
    public static void uploadFile(String path, String fileType ,final UploadCallback callBack) {

        RequestParams params = new RequestParams();
        addCommonParams(params);
        // One time value is used both for the time parameter and for signParams, so the sent time
        // and the signed time always match.
        long time = System.currentTimeMillis();
        params.addQueryStringParameter("app", "1");
        params.addQueryStringParameter("time", time + "");
        // filename carries the path exactly as it was passed in.
        params.addQueryStringParameter("filename", path);

        // Copying into a new HashMap fixes the signed set before sign is added, so sign is never
        // part of its own input.
        HashMap signMap = new HashMap(params.getSignMap());
        String sign = signParams(signMap, time + "");

        params.addQueryStringParameter("sign", sign);

        // fileType must be non-null, and it also ends the URL, so "image" posts to
        // /v1/upload/image. Only "image" sends an explicit image MIME type.
        if(fileType.equals("image")) {

            String imgType = "jpeg";
            // 判断图片类型
            try {
                if (!StringUtils.isEmpty(path)) {

                    // The checks lowercase the path and test the bare ending, so "a.PNG" gives png
                    // and "a.jpg" gives jpeg. An empty path or any other ending keeps the jpeg
                    // default.
                    if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg")) {
                        imgType = "jpeg";
                    } else {
                        if (path.toLowerCase().endsWith("png")) {
                            imgType = "png";
                        }
                        if (path.toLowerCase().endsWith("gif")) {
                            imgType = "gif";
                        }
                    }
                }
            } catch (Exception e) {
            }

            params.addBodyParameter("file", new File(path), "image/" + imgType);
        }else{
            // Non-image files are added without a content type argument.
            params.addBodyParameter("file", new File(path));
        }

        HttpUtils http = new HttpUtils();

        // send runs the request in the background, so uploadFile returns at once. Every outcome
        // reaches the caller only through callBack, which may be null.
        http.send(HttpRequest.HttpMethod.POST,
                StorageConfig.apiHost + "/v1/upload/"+fileType,
                params, new RequestCallBack<String>() {


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                        if (callBack != null) {
                            // Passing the captured path lets one callback shared by several
                            // uploads tell their progress apart.
                            callBack.onProgress(total, current, isUploading, path);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A parse error or a false state reaches onUploadFailed, the same as a
                            // network failure.
                            BaseResultEntity result = JsonUtils.fromJson(responseInfo.result, BaseResultEntity.class);
                            if (result.isState() && result.getData() != null && result.getData() != null) {
                                FileEntity entity = new FileEntity();

                                // Image replies hold the file record as a JSON string in
                                // data.data. Other types hold it in data.common, whose nested data
                                // supplies the vid copied into id.
                                if(fileType.equals("image")) {
                                    entity = JsonUtils.fromJson(result.getData().getData(), FileEntity.class);
                                }else{
                                    entity = JsonUtils.fromJson(result.getData().getCommon(), FileEntity.class);
                                    // A common record without nested data throws here, and the
                                    // catch reports onUploadFailed.
                                    entity.setId(entity.getData().getVid());
                                }
                                // file_identifier is set to the fileType that chose the endpoint.
                                entity.setFile_identifier(fileType);
                                if (callBack != null) {
                                    callBack.onUploaded(entity);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onUploadFailed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onUploadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // error and msg are dropped, so the caller learns only that the upload
                        // failed.
                        if (callBack != null) {
                            callBack.onUploadFailed();
                        }
                    }
                });

    }


    /**
     * 上传封面
     */
    public static void uploadThumb(String memberid, String thumb ,final UploadCallback callBack) {

        // Builds and signs the request exactly like uploadFile, but always as an image sent to
        // /v1/upload/image.
        RequestParams params = new RequestParams();
        addCommonParams(params);
        long time = System.currentTimeMillis();
        params.addQueryStringParameter("app", "1");
        params.addQueryStringParameter("time", time + "");
        // thumb is both the signed filename value and the local file that is sent.
        params.addQueryStringParameter("filename", thumb);

        HashMap signMap = new HashMap(params.getSignMap());
        String sign = signParams(signMap, time + "");

        params.addQueryStringParameter("sign", sign);

        // Uses the same extension rule as uploadFile: "c.gif" gives gif, and unknown endings give
        // jpeg.
        String imgType = "jpeg";
        // 判断图片类型
        try {
            if (!StringUtils.isEmpty(thumb)) {

                if (thumb.toLowerCase().endsWith("jpg") || thumb.toLowerCase().endsWith("jpeg")) {
                    imgType = "jpeg";
                } else {
                    if (thumb.toLowerCase().endsWith("png")) {
                        imgType = "png";
                    }
                    if (thumb.toLowerCase().endsWith("gif")) {
                        imgType = "gif";
                    }
                }
            }
        } catch (Exception e) {
        }

        params.addBodyParameter("file", new File(thumb), "image/" + imgType);

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST,
                StorageConfig.apiHost + "/v1/upload/image",
                params, new RequestCallBack<String>() {


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress is not passed on to callBack.
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);


                        try {
                            BaseResultEntity result = JsonUtils.fromJson(responseInfo.result, BaseResultEntity.class);
                            if (result.isState() && result.getData() != null && result.getData() != null) {
                                if (callBack != null) {
                                    // The entity comes straight from data.data.
                                    callBack.onUploaded(JsonUtils.fromJson(result.getData().getData(), FileEntity.class));
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onUploadFailed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onUploadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callBack != null) {
                            callBack.onUploadFailed();
                        }
                    }
                });

    }

    /**
     * 添加公共参数
     * @param params
     */
    static void addCommonParams(RequestParams params) {
        // Both upload methods call this first, before the sign map is copied.
        params.addQueryStringParameter("appid", "YOUR_APP_ID");
        params.addQueryStringParameter("siteid", StorageConfig.appId);
        params.addQueryStringParameter("clientid", StorageConfig.appVersion);
        // getLocalIp comes from the imported library NetworkUtils, not from the helper class of
        // the same name in this code.
        params.addQueryStringParameter("ip", NetworkUtils.getLocalIp());
        params.addQueryStringParameter("system_name", "1.0.0");
        params.addQueryStringParameter("type", "mobile");
    }

    /**
     * 传入参数生成签名
     * @param paramsMap
     * @param timestamp
     * @return
     */
    static String signParams(HashMap<String, String> paramsMap, String timestamp) {
        // Arrays.sort orders the keys by String natural order, which is case-sensitive ("Time"
        // sorts before "app"). The LinkedHashMap keeps that order for the join.
        LinkedHashMap<String, String> sortParams = new LinkedHashMap<String, String>();
        Object[] key_arr = paramsMap.keySet().toArray();
        Arrays.sort(key_arr);
        for (Object key : key_arr) {
            try {
                // Values are URL-encoded as UTF-8, and keys are used as they are. A failed
                // encoding leaves that key out of the signed string.
                sortParams.put(key.toString(), URLEncoder.encode(paramsMap.get(key).toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : sortParams.entrySet()) {
            // Gives k1=v1&k2=v2 with no leading ampersand; an empty map gives an empty string.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        // URLEncoder uses form encoding, so these replacements turn its output into
        // percent-encoding: * becomes %2A, %7E goes back to ~, and + becomes %20. Example: {b="x
        // y", a="1"} joins as a=1&b=x+y and is hashed as a=1&b=x%20y.
        String resultMD5 = Md5Utils.md5(result.toString().replace("*", "%2A").replace("%7E", "~").replace("+", "%20"));

        // The sign is a second MD5 over the first hash, the two fixed strings and the timestamp,
        // so the request must send that same timestamp.
        String md5Result = Md5Utils.md5(resultMD5 + "YOUR_APP_ID" + "YOUR_APP_SECRET" + timestamp);

        return md5Result;
    }

    /**
     * onProgress is only called by uploadFile. onUploaded and onUploadFailed are called at most once
     * per request.
     */
    public interface UploadCallback {
        /**
         * From uploadFile, the entity's file_identifier is the fileType; from uploadThumb it is
         * left unset.
         */
        void onUploaded(FileEntity entity);

        void onUploadFailed();

        /**
         * path is the local path given to uploadFile.
         */
        void onProgress(long total, long current, boolean isUploading, String path);
    }
}
