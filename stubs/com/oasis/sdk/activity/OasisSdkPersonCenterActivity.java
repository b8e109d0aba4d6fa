// Stand-in for the OASIS sign-in, billing and Facebook service: its account page.
package com.oasis.sdk.activity;

import android.app.Activity;

public class OasisSdkPersonCenterActivity extends Activity {
}
