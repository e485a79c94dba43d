/*
 * Wraps a StringRequest, starting it with execute() and then attaching a success listener whose
 * callback does nothing.
 */
package cn.zalsazo.baoxianguanjia.http;

/**
 * 请求构造类
 * 
 */
public class RequestBuilder {
	
	private StringRequest mRequest;
	
	public RequestBuilder(StringRequest request) {
		mRequest = request;
		
		mRequest.execute();
		mRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {

			@Override
			public void onRequestSuccessed(Object data) {
			}
			
		});
	}
}
