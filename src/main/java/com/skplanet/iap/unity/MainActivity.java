/*
 * Bridges a Unity game to an in-app purchase plugin. Unity calls PaymentRequest or CommandRequest,
 * which build a request string with the helper utils and pass it to mPlugin together with a
 * callback. The callbacks post every result as a Message to mUiHandler, and the what code selects
 * the AndroidBridge method on the Unity side or a Toast. A payment response that carries a txid is
 * also posted with code 101; the handler packs appId, txid and receipt into JSON and runs
 * ReceiptConfirm, which POSTs that JSON to a verification server in the background. onCreate must
 * run before any request, because it creates mPlugin.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity  extends UnityPlayerNativeActivity
{
    private IapPlugin mPlugin = null; // Unity 버전 통합 Jar는 release로 사용
    private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
    private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();
    public Activity mActivity;
    /**
     * Holds the PaymentRequest result code; it is static and is also written by the payment
     * onError callback.
     */
    static int ret_code;
    /**
     * Stored by PaymentRequest so that the 101 handler can add it to the receipt verification JSON
     * later.
     */
    static String appId;

    /**
     * The Handler is built without a Looper, so it binds to the thread that creates the activity;
     * the what codes are 100 payment result, 110 command result, 101 receipt verification and 200
     * toast text.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) { //결제 전문 리턴 메시지
                UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", (String)msg.obj);
            }else if(msg.what == 110) {// 징수 전문 리턴 메시지
                UnityPlayer.UnitySendMessage("AndroidBridge", "CommandComplete", (String)msg.obj);
            }else if(msg.what == 101) {//e영수증 검증 요청 메시지
                // For code 101, obj is the parsed Response, which is posted only when result.txid
                // is non-empty.
                Response res = (Response)msg.obj;
                JSONObject json= new JSONObject();
                try {
					json.put("appid",appId);
					json.put("txid",res.result.txid);
					json.put("signdata",res.result.receipt);
				} catch (JSONException e) {
					e.printStackTrace();
					UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", "Purchase fail");
				}

                // A new task is created for each message because an AsyncTask instance can be
                // executed only once.
                ReceiptConfirm reconf = new ReceiptConfirm();
                reconf.execute(json.toString());
            }else if(msg.what == 200) { //Toast 표시 메시지
				// mActivity is assigned in onCreate, so this case needs onCreate to have run.
				Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PaymentRequest and CommandRequest both dereference mPlugin, so this must happen before
        // either is called.
        mPlugin = IapPlugin.getPlugin(this, "release");
        mActivity = this;
    }

    /**
     * 결제요청 함수
     * 각 파라매터 설명
     * @param appid 개발사의 APP의 ID 값
     * @param pid 결제하고자하는 Product ID 값
     * @param pname 결제하고자하는 Product 이름
     * @param transactionid 결제요청에서 매칭하는 고유값
     * @param bpid 결제시 사용할 BP 정보
     * @return 결제 요청의 실패 여부에 대한 요청 결과값
     */
    int PaymentRequest(String appid, String pid, String pname, String transactionid, String bpid)
    {
        // Reset so that a code left by an earlier call does not leak into this one.
        ret_code = 0;
        appId = appid;
        String requestPdu = mPaymentRequestUtil.makePaymentRequest(appid, pid, pname, transactionid, bpid);

        // The returned Bundle is only checked for a req.id below; the purchase outcome reaches
        // Unity later through this callback.
        Bundle apiReturn = this.mPlugin.sendPaymentRequest(requestPdu,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse iapResponse) {
                        // A missing response or a content length of zero or less still produces a
                        // PurchaseComplete, carrying an error text instead of data.
                        if (iapResponse == null || iapResponse.getContentLength() <= 0) {
                            mUiHandler.obtainMessage(100, "onResponse() response data is null").sendToTarget();
                        } else {
                            String content = iapResponse.getContentToString();
                            if (content == null) {
                                mUiHandler.obtainMessage(100, "onResponse() invalid response data").sendToTarget();
                            } else {
                                // The raw content goes to Unity before parsing, so a purchase with
                                // a txid produces two messages: 100 with the raw JSON, then 101,
                                // which starts verification.
                                mUiHandler.obtainMessage(100, content).sendToTarget();
                                Response res = ConverterFactory.getConverter().fromJson(content);
                                if (res != null && res.result != null && !TextUtils.isEmpty(res.result.txid)) {
                                    mUiHandler.obtainMessage(101, res).sendToTarget();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String identifier, String code, String message) {
                        ret_code = -3;
                        mUiHandler.obtainMessage(200, message).sendToTarget();
                    }
                }
        );

        // Return codes are 0 when the request was accepted, -1 when there is no Bundle and -2 when
        // the Bundle lacks req.id; -3 is set only by onError.
        if (apiReturn == null) {
            ret_code = -1;
        } else {
            String mRequestId = apiReturn.getString("req.id");
            if (mRequestId == null || mRequestId.length() == 0) {
                //request identifier가 없음
                ret_code = -2;
            }
        }
        return ret_code;
    }

    /**
     *
     * @param appid 개발사의 APP ID 값
     * @param productid 상품의 고유 PID 값
     * @param method 징수 전문 요청 method 값
     * @param cancel_flag 징수 전문 요청 cancel flag 값
     * @return 징수 전문 성공, 실패 여부
     */
    int CommandRequest(String appid, String productid, String method, int cancel_flag)
    {
        // Unlike PaymentRequest, this method returns its code directly, and both callbacks report
        // to Unity through code 110 as CommandComplete.
        String requestPdu = mCommandRequestUtil.makeCommandRequest(appid, productid, method, cancel_flag);
        Bundle apiReturn = this.mPlugin.sendCommandRequest(requestPdu,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onResponse(IapResponse iapResponse) {
                        // A missing or zero-length response returns without posting, so Unity gets
                        // no CommandComplete for it, while errors are formatted into a single
                        // line.
                        if(iapResponse == null || iapResponse.getContentLength() == 0) {
                            return;
                        }

                        mUiHandler.obtainMessage(110, iapResponse.getContentToString()).sendToTarget();
                    }

                    @Override
                    public void onError(String identifier, String code, String message) {
                        mUiHandler.obtainMessage(110, "onError() identifier:" + identifier + " code:" + code + " msg:" + message).sendToTarget();
                    }
                }
        );

        if (apiReturn == null) {
            return -1;
        } else {
            String mRequestId = apiReturn.getString("req.id");
            if (mRequestId == null || mRequestId.length() == 0) {
                //request identifier가 없음
                return -2;
            }
        }
        return 0;
    }

    //e영수증 확인을 위한 AsyncTask
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {
        //전문 결과 String으로 변경
    	final String convertStreamToString(java.io.InputStream is)throws IOException {
    		// Copies the stream one byte at a time until read returns -1, then decodes the bytes
    		// with the platform default charset.
    		final ByteArrayOutputStream output = new ByteArrayOutputStream();
    		int _byte = is.read();
    		while( _byte != -1 ) {
    			output.write( _byte );
    			_byte = is.read();
    		}
    		return output.toString();
	    }

		@Override
        protected void onPostExecute(String result) {
			// An empty or null result means doInBackground got no HTTP 200 body or hit an
			// exception, and Unity is told that verification failed.
			if(TextUtils.isEmpty(result)) {
                UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", "E-receipt verification fail" );
            }
			else{
                VerifyReceipt recResult = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
                // Unity receives the toString of the verification result only when status is 0 and
                // detail equals "0000", ignoring case.
                if(recResult.status == 0) { //결제성공
                    if(recResult.detail.equalsIgnoreCase("0000")) {//REAL
                    	UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", recResult.toString());
                    }
                } else {
                    if (recResult.status == 9 && !recResult.detail.equalsIgnoreCase("1000")) {
                        if (recResult.detail.equalsIgnoreCase("9100"))
                            ;
                        else
                            ;
                    } else//결제실패
                        ;
                }
			}
			
		}
	
		@Override
		protected String doInBackground(String... in) {		
			HttpClient mHttpClient =  new DefaultHttpClient();
    		HttpPost mHttpPostReq = null;
    		HttpResponse mHttpResp = null;
    		HttpEntity mHttpEntity = null;
    		InputStream mInputStream = null;

    		// The iap.verify.url system property can override the target; otherwise the hard-coded
    		// development endpoint is used.
    		String DEV_SERVER_URL = System.getProperty("iap.verify.url", "https://iapdev.tstore.co.kr/digitalsignconfirm.iap");
			mHttpPostReq = new HttpPost(DEV_SERVER_URL);

    		StringEntity se;
		
			try {
				// in[0] is the JSON string built by the 101 handler, containing appid, txid and
				// signdata.
				se = new StringEntity( in[0], "UTF-8");
				mHttpPostReq.setEntity(se);
				mHttpPostReq.setHeader("Content-type", "application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				mHttpResp = mHttpClient.execute(mHttpPostReq);
				// Only a 200 status with a non-null entity yields a string; every other path ends
				// at return null, which onPostExecute reports as a failure.
				if (mHttpResp.getStatusLine().getStatusCode() == 200) {
					mHttpEntity = mHttpResp.getEntity();
					if (mHttpEntity != null) {
						try {
							mInputStream = mHttpEntity.getContent();
							return convertStreamToString( mInputStream );
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
