/*
 * Mirrors a WebView's load progress onto a progress bar looked up in the host activity's layout,
 * showing the bar while a page loads and hiding it once loading completes.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.ZLog;

public class ZWebChromeClient extends android.webkit.WebChromeClient {
	private Activity _activity;
	private ProgressBar progress;
	/**
	 * The bar is looked up only here. A null activity, or a layout without that view, leaves
	 * progress null, and every callback then stops right after the super call.
	 */
	public ZWebChromeClient(Activity activity) {
		_activity = activity;
		if(_activity != null) progress = (ProgressBar) _activity.findViewById(R.id.v_a_e_progressBar);

	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view,newProgress);
		if(progress==null) return;
		progress.setProgress(newProgress);

		if(newProgress ==100){
			progress.setVisibility(View.GONE);
		}else{
			progress.setVisibility(View.VISIBLE);
		}

		ZLog.log("WebView onProgress " + newProgress);
	}


}
