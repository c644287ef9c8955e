/*
 * Fetches temporary STS credentials from a remote endpoint, then uploads local files to object
 * storage with them through the OSS SDK. The constructor posts the user, device, package and
 * version to the endpoint and passes each returned credential set to an OnStsInitListener. The
 * caller gives those values to init to build an OSS client, then passes that client and an
 * UploadFile to CacheFiles. Upload progress, success and failure go to an optional OnFileUpload
 * listener.
 */
package com.altavik.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class OpenCloudSave {

	/**
	 * 初始化STS 用于获取Access，TOKEN等值
	 */
	public OpenCloudSave(OnStsInitListener onStsInitListener) {
		// The request is sent as soon as the object is built. The instance keeps no state, so
		// results arrive only through the listener, and a null listener means nothing is reported.
		final String urlStringBase = "https://yun.cloudsave.example/AndroidApplication/GetSTS";
		RequestParams params = new RequestParams(urlStringBase);
		params.addBodyParameter("clientUserId", Utils.getUserID(BasicHelper.getApplicationContext()));
		params.addBodyParameter("clientDeviceID", Application.deviceID);
		params.addBodyParameter("clientAplicationPackageName", Application.packageName);
		// versionCode becomes its decimal text through string concatenation, so a version code of
		// 57 is sent as "57".
		params.addBodyParameter("clientApplicatonVersion", "" + Application.versionCode);
		// onFinished is empty; a failed, cancelled or refused request reaches the listener's onError.
		RequestX.request(params, null, new RequestX.OnGetResultListener() {
			@Override
			public void onFinished() {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (onStsInitListener != null) {
					onStsInitListener.onError(cex);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (onStsInitListener != null) {
					onStsInitListener.onError(ex);
				}
			}

			@Override
			public void onResult(String result) {
				// The reply is parsed into a map and its code field is compared as text; it only
				// needs to contain "200", so a numeric 200 passes as "200".
				HashMap<String, Object> dMap = JSON.getResultMap(result);
				if (String.valueOf(dMap.get("code")).contains("200")) {
					// onInitialization is called once for each entry in the returned list. An
					// empty list means the listener hears neither success nor error, and several
					// entries produce several calls. A missing key arrives as the text "null",
					// because String.valueOf turns a null value into that string.
					List<HashMap<String, Object>> dList = JSON.list(dMap);
					for (HashMap<String, Object> map : dList) {
						if (onStsInitListener != null) {
							onStsInitListener.onInitialization(
									String.valueOf(map.get("AccessKeyId")),
									String.valueOf(map.get("AccessKeySecret")),
									String.valueOf(map.get("SecurityToken")),
									String.valueOf(map.get("requestTime")),
									String.valueOf(map.get("durationSeconds")),
									String.valueOf(map.get("bucketName"))
							);
						}
					}
				} else if (onStsInitListener != null) {
					// 服务器拒绝时也告诉调用方
					onStsInitListener.onError(new Exception(String.valueOf(dMap.get("message"))));
				}
			}
		});
	}

	/**
	 * 初始化OSS 用于获取OSS实例
	 */
	public static OSS init(String AccessKeyId, String SecretKeyId, String SecurityToken, String accessOssLink) {
		String endpoint = accessOssLink; // 访问域名，注意格式
		// The credentials are fixed when the client is built, so fresh STS values from a new
		// OpenCloudSave request need a new client from init.
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, SecurityToken);

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

		// Each call returns a new client, which the caller keeps and passes to CacheFiles.
		OSS oss = new OSSClient(BasicHelper.getApplicationContext(), endpoint, credentialProvider);
		return oss;
	}

	/**
	 * Starts an asynchronous put and returns at once. The object key joins the user id, the device
	 * id, the value of Utils.random(10) and objectName. For user 42 on device d1 with objectName
	 * a.jpg, the key is banyuereading/42-d1/ followed by that value and a.jpg. bucketName and
	 * uploadFilePath are used as given, and onFileUpload may be null.
	 */
	public static void CacheFiles(OSS oss, UploadFile uploadFile, OnFileUpload onFileUpload){
		// 对象路径: banyuereading/UserID-DeviceID/随机前缀+objectName
		PutObjectRequest put = new PutObjectRequest(uploadFile.bucketName, "banyuereading/"+Utils.getUserID(BasicHelper.getApplicationContext())+"-"+Application.deviceID+"/"+ Utils.random(10)+uploadFile.objectName, uploadFile.uploadFilePath);
		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				if (onFileUpload!=null){
					onFileUpload.onProgress(request, currentSize, totalSize);
				}
			}
		});
		// asyncPutObject returns immediately, and completion is reported later through onSuccess
		// or onFailure.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The ETag and request id are logged before the listener is told.
				Log.d("PutObject", "UploadSuccess");
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
				if (onFileUpload!=null){
					onFileUpload.onSuccess(request, result);
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (onFileUpload!=null){
					// The listener is told before any logging, and each exception argument is
					// checked for null below, so implementations should check both too.
					onFileUpload.onFailure(request, clientExcepion, serviceException);
				}
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	/**
	 * For one request, onInitialization may be called zero or more times, once per list entry.
	 * onError covers cancellation, transport errors and a reply whose code does not contain "200".
	 */
	public interface OnStsInitListener {
		/**
		 * accessKeyId STS临时授权ID
		 * accessKeySecret STS临时授权密钥
		 * securityToken STS临时授权TOKEN
		 * requestTime 授权时间
		 * durationSeconds 授权有效时间
		 * bucketName 允许访问的SpaName
		 */
		public void onInitialization(String accessKeyId, String accessKeySecret, String securityToken, String requestTime, String durationSeconds, String bucketName);

		/**
		 * STS请求失败或被取消
		 */
		public void onError(Throwable ex);
	}

	/**
	 * Receives the events that CacheFiles forwards; onProgress passes on the bytes sent so far and
	 * the total as the SDK reports them.
	 */
	public interface OnFileUpload {
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize);
		public void onSuccess(PutObjectRequest request, PutObjectResult result);
		public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException);
	}

	/**
	 * Holds one upload. CacheFiles reads the public fields directly, so a setter and direct
	 * assignment have the same effect.
	 */
	public static class UploadFile{

		public String bucketName;
		public String objectName;
		public String uploadFilePath;

		public String getBucketName() {
			return bucketName;
		}

		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getUploadFilePath() {
			return uploadFilePath;
		}

		public void setUploadFilePath(String uploadFilePath) {
			this.uploadFilePath = uploadFilePath;
		}
	}
}
