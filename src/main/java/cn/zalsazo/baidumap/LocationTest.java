/*
 * Shows the current city in a toast whenever the LocationService created in onCreate reports a
 * location. The listener is registered and the service started in onStart, and both are undone in
 * onStop, so reports are handled only while the activity is started.
 */
package cn.zalsazo.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class LocationTest extends Activity implements BDLocationListener {

	private LocationService mLocService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_location);
		mLocService = new LocationService(getApplicationContext());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// -----------register location service ------------
		mLocService.registerListener(this);
		mLocService.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// --------------- unregister location service ----------------
		mLocService.unregisterListener(this); // unregister
		// Undoes the two onStart calls in the same pairing, so each start/stop cycle registers
		// this listener once and removes it once.
		mLocService.stop(); // stop
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A null report is ignored, so no toast appears for it.
		if (bdLocation != null) {
			Toast.makeText(getApplicationContext(), bdLocation.getCity(), Toast.LENGTH_SHORT).show();
		}
	}

}
