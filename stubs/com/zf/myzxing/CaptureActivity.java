// Stand-in for the QR scanner library's CaptureActivity (com.zf.myzxing): there is no camera or
// decoder; the scanned text is typed into a field, and "OK" hands it to the app as a scan would.
package com.zf.myzxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydenor.communication.NetWorkCmd;
import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureActivity extends Activity {
	// Mirror QR code: ip:<address>,port:<port>,code:<identification code>
	private static final Pattern MIRROR = Pattern.compile("ip:([^,]+),port:(\\d{1,5}),code:(.+)");
	private EditText edit_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		edit_result = new EditText(this);
		layout.addView(edit_result);
		Button bnt_ok = new Button(this);
		bnt_ok.setText(android.R.string.ok);
		bnt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(edit_result.getText().toString().trim());
			}
		});
		layout.addView(bnt_ok);
		setContentView(layout);
	}

	/**
	 * mode 1: a friend's code "mac:<id>" adds that friend; otherwise a mirror code connects to it.
	 */
	private void handleResult(String text) {
		Matcher m = MIRROR.matcher(text);
		if (getIntent().getIntExtra("mode", 0) == 1 && text.startsWith("mac:") && text.length() > 4) {
			new NetWorkCmd(getApplicationContext()).addFriend(text.substring(4));
		} else if (getIntent().getIntExtra("mode", 0) == 0 && m.matches()) {
			StaticData.ip_communication = m.group(1);
			StaticData.port_communication = Integer.parseInt(m.group(2));
			StaticData.qrcode = m.group(3);
			StaticData.mCommunication.ConnectTcp(m.group(3));
		} else {
			Toast.makeText(this, R.string.hint_scanning_exception, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
