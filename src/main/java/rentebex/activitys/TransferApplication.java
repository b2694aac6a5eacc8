package rentebex.activitys;

import com.sf.sdk.app.SFApplication;

/**
 * 中转Application
 */
public class TransferApplication extends SFApplication{
}
