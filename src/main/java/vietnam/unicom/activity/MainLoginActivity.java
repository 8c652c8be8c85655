package vietnam.unicom.activity;

import android.os.Bundle;

/**
 * The login tab: the login form, started by MainActivity with no extras, gets the ones the account
 * page's login button gives it.
 */
public class MainLoginActivity extends MoreLoginActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be set before super.onCreate, which reads them. Any extras at all skip
		// these defaults.
		if (getIntent().getExtras() == null) {
			getIntent().putExtra("obj", "MoreActivity");
			getIntent().putExtra("tagIndx", 3);
		}
		super.onCreate(savedInstanceState);
	}
}
